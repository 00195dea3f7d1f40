package cyrevex.food.nutrition.requirement;

import org.junit.Test;

import cyrevex.food.nutrition.fragment.user.user.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RequirementTest {

    private static UserInfo user(boolean female, int age, int level) {
        return new UserInfo().setSex(female).setAge(age).setALevel(level);
    }

    @Test
    public void energyFollowsAgeSexLevelAndState() {
        assertEquals(2100f, Energy.getFoodEnergy(user(true, 35, Energy.level_mid)), 0f);
        assertEquals(3000f, Energy.getFoodEnergy(user(false, 20, Energy.level_heavy)), 0f);
        // No heavy figure from 65 on: the middle level is used.
        assertEquals(2350f, Energy.getFoodEnergy(user(false, 70, Energy.level_heavy)), 0f);
        assertEquals(2050f, Energy.getFoodEnergy(user(false, 12, Energy.level_light)), 0f);
        assertEquals(2600f, Energy.getFoodEnergy(user(true, 30, Energy.level_mid).setPregnant(true).setPregnantStage(2)), 0f);
        // Lactation wins over pregnancy.
        assertEquals(2600f, Energy.getFoodEnergy(user(true, 30, Energy.level_mid).setPregnant(true)
                .setPregnantStage(0).setLactation(true)), 0f);
        // Men get no addition.
        assertEquals(2600f, Energy.getFoodEnergy(user(false, 30, Energy.level_mid).setLactation(true)), 0f);
    }

    @Test
    public void proteinNeedAddsLactationForWomenOnly() {
        assertEquals(70f, ProteinReq.getEAR(user(true, 30, 1).setLactation(true)), 0f);
        assertEquals(50f, ProteinReq.getEAR(user(true, 30, 1)), 0f);
    }

    @Test
    public void storedUsersReadBackAndOlderWomenAreNeverPregnant() {
        UserInfo saved = user(true, 28, Energy.level_heavy).setKey(3).setName("小李").setPregnant(true).setPregnantStage(1);
        UserInfo read = new UserInfo().parseToUserInfo(saved.parseToPreferenceString());
        assertEquals(saved.parseToPreferenceString(), read.parseToPreferenceString());
        assertFalse(user(true, 55, 1).setPregnant(true).parseToPreferenceString().contains("true,1"));
        assertFalse(new UserInfo().parseToUserInfo("4,阿姨,true,55,1,0,false,true,0,true").parseToPreferenceString().endsWith("true"));
    }
}
