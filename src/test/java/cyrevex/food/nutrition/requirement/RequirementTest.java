/*
 * Checks requirement figures and requirement dialogs. Energy.getFoodEnergy is tested across age,
 * sex, activity level, pregnancy and lactation, and ProteinReq's EAR and names are checked too.
 * UserInfo's preference string must read back to the same string and must never keep an older
 * woman pregnant. The dialog tests host each dialog in a plain AppCompatActivity through show(),
 * which commits it with the tag "requirement" so that shown() can find it again after recreate()
 * or a dismiss.
 */
package cyrevex.food.nutrition.requirement;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.fragment.user.user.UserInfo;
import cyrevex.food.nutrition.view.TableData;

import static cyrevex.food.nutrition.Robo.settle;
import static cyrevex.food.nutrition.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w392dp-h820dp-port-mdpi")
public class RequirementTest {

    /**
     * Chains the UserInfo setters. The level is one of Energy's level constants, or a bare 1 in
     * the protein and pregnancy-flag checks.
     */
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
        // 70 here against 50 on the next line: lactation adds 20 to a woman's EAR.
        assertEquals(70f, ProteinReq.getEAR(user(true, 30, 1).setLactation(true)), 0f);
        assertEquals(50f, ProteinReq.getEAR(user(true, 30, 1)), 0f);
    }

    @Test
    public void storedUsersReadBackAndOlderWomenAreNeverPregnant() {
        // Key, name, sex, age, level, pregnancy and stage all differ from a blank UserInfo, so the
        // round trip exercises each of them.
        UserInfo saved = user(true, 28, Energy.level_heavy).setKey(3).setName("小李").setPregnant(true).setPregnantStage(1);
        UserInfo read = new UserInfo().parseToUserInfo(saved.parseToPreferenceString());
        // Strings are compared, because the test reads a user back only through parseToUserInfo.
        assertEquals(saved.parseToPreferenceString(), read.parseToPreferenceString());
        // Asked to be pregnant at 55, the user does not come out with that flag and stage together
        // in its text.
        assertFalse(user(true, 55, 1).setPregnant(true).parseToPreferenceString().contains("true,1"));
        // Even when read from stored text that says otherwise, the 55-year-old is written back
        // without a trailing true.
        assertFalse(new UserInfo().parseToUserInfo("4,阿姨,true,55,1,0,false,true,0,true").parseToPreferenceString().endsWith("true"));
    }

    @Test
    public void tryptophanHasItsOwnName() {
        assertEquals("色氨酸", ProteinReq.getName("trp"));
    }

    /**
     * Builds and starts a fresh activity, shows the dialog through a back-stacked transaction, and
     * settles so the fragment is attached before any lookup.
     */
    private static ActivityController<AppCompatActivity> show(DialogFragment dialog) {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        FragmentTransaction transaction = host.get().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        dialog.show(transaction, "requirement");
        settle(300);
        return host;
    }

    private static DialogFragment shown(ActivityController<AppCompatActivity> host) {
        // Gives null once the dialog has been dismissed or was not brought back after recreation.
        return (DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("requirement");
    }

    @Test
    public void aRecreatedTextDialogKeepsItsTextAndClosesAfterTheScreenStops() {
        DialogTextRequirement dialog = new DialogTextRequirement();
        dialog.setData("胆固醇 摄入量说明", "每日不超过300mg");
        ActivityController<AppCompatActivity> host = show(dialog);
        // recreate destroys and rebuilds the activity and its fragments, so the restored dialog is
        // a new instance that must get its text from saved state, not from the setData call above.
        host.recreate();
        settle(300);
        DialogFragment restored = shown(host);
        // Both strings are read from the restored dialog's own window views.
        assertEquals("胆固醇 摄入量说明", text(restored.getDialog().getWindow().getDecorView(), R.id.dialog_title));
        assertEquals("每日不超过300mg", text(restored.getDialog().getWindow().getDecorView(), R.id.dialog_contents));

        // OK and then straight away out of the screen: the dismiss comes after the state is saved.
        restored.getDialog().findViewById(R.id.dialog_ok).performClick();
        // Stopping right after the click puts the dismiss after the state save. The test needs
        // this to pass without an exception and to leave no dialog behind.
        host.pause().stop();
        settle(300);
        assertNull(shown(host));
    }

    @Test
    public void aRecreatedTableDialogCloses() {
        DialogRequirement dialog = new DialogRequirement();
        // The table dialog is given carbohydrate table data, a title and the cho key.
        dialog.setData(new TableData(TableData.CHO), "碳水化合物 参考摄入量", "cho");
        ActivityController<AppCompatActivity> host = show(dialog);
        host.recreate();
        settle(300);
        // Unlike the text dialog, this one is expected not to survive recreation, so nothing is
        // found under the tag afterwards.
        assertNull(shown(host));
    }
}
