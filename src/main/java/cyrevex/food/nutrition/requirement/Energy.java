/*
 * Looks up a person's daily energy need in kcal from fixed tables split by sex, indexed by age
 * band and then by activity level. getFoodEnergy turns age into a row through getPeriodIdx and the
 * activity level into a column. It falls back to the middle column where a cell is NA, and for
 * females adds a lactation or pregnancy-stage increment.
 */
package cyrevex.food.nutrition.requirement;

import cyrevex.food.nutrition.fragment.user.user.UserInfo;

public class Energy {
    //kcal

    public static final float NA = -1;
    /**
     * These are both the accepted codes of UserInfo.mLevel and the column indexes into each row of
     * male and female.
     */
    public static final int level_light = 0;
    public static final int level_mid = 1;
    public static final int level_heavy = 2;
    //periods
    public static final float[] periods = {
            1F, 2F, 3F, 4F, 5F, 6F, 7F, 8F, 9F, 10F, 11F, 14F, 18F, 50F, 65F, 80F
    };
    //每天所需热量
    public static final float[][] male = {
            {NA, 900, NA},
            {NA, 1100, NA},
            {NA, 1250, NA},
            {NA, 1300, NA},
            {NA, 1400, NA},
            {1400, 1600, 1800},
            {1500, 1700, 1900},
            {1650, 1850, 2100},
            {1750, 2000, 2250},
            {1800, 2050, 2300},
            {2050, 2350, 2600},
            {2500, 2850, 3200},
            {2250, 2600, 3000},
            {2100, 2450, 2800},
            {2050, 2350, NA},
            {1900, 2200, NA}
    };
    /**
     * Rows line up with periods by index; NA marks a level with no figure, which getFoodEnergy
     * replaces with the middle column.
     */
    public static final float[][] female = {
            {NA, 800, NA},
            {NA, 1000, NA},
            {NA, 1200, NA},
            {NA, 1250, NA},
            {NA, 1300, NA},
            {1250, 1450, 1650},
            {1350, 1550, 1750},
            {1450, 1700, 1900},
            {1550, 1800, 2000},
            {1650, 1900, 2150},
            {1800, 2050, 2300},
            {2000, 2300, 2550},
            {1800, 2100, 2400},
            {1750, 2050, 2350},
            {1700, 1950, NA},
            {1500, 1750, NA}
    };
    public static final float lactation = 500;
    /**
     * Indexed by mPregnantStage, so stages 0, 1 and 2 add 300, 450 or 500 kcal.
     */
    public static final float[] pregnant = {300, 450, 500};

    /**
     * Scans from the oldest band down and returns the first band whose start is at or below age,
     * e.g. 12 gives index 10 (band 11). Ages below 1 match nothing and return -1, so age must be
     * at least 1 for a usable row.
     */
    public static int getPeriodIdx(int age) {
        int idx = periods.length - 1;
        for (; idx >= 0; idx--) {
            if (age >= periods[idx]) {
                return idx;
            }
        }
        return idx;
    }

    public static float getFoodEnergy(UserInfo user) {
        int periodIdx = getPeriodIdx(user.mAge);
        // Stays 0, the light column, when mLevel is none of the three codes.
        int levelIdx = 0;
        switch (user.mLevel) {
            case level_light:
                levelIdx = Energy.level_light;
                break;
            case level_mid:
                levelIdx = Energy.level_mid;
                break;
            case level_heavy:
                levelIdx = Energy.level_heavy;
                break;
        }
        // Males return here, so pregnancy and lactation flags never add energy for them.
        if (!user.mIsFemale) {
            float energy = male[periodIdx][levelIdx];
            if (energy != NA) {
                return energy;
            } else {
                // e.g. a boy of 3 on the light level hits NA in male[2] and gets the middle value
                // 1250.
                return male[periodIdx][level_mid];
            }
        }
        float energy = female[periodIdx][levelIdx];
        if (energy == NA) {
            energy = female[periodIdx][level_mid];
        }
        float pregnantEnergy = 0;
        // Lactation is checked first, so when both flags are set only the 500 kcal lactation
        // increment applies. A stage outside 0 to 2 adds nothing.
        if (user.mIsLactation) {
            pregnantEnergy = lactation;
        } else if (user.mIsPregnant) {
            switch (user.mPregnantStage) {
                case 0:
                    pregnantEnergy = pregnant[0];
                    break;
                case 1:
                    pregnantEnergy = pregnant[1];
                    break;
                case 2:
                    pregnantEnergy = pregnant[2];
                    break;
            }
        }
        // e.g. a woman of 30 on the middle level at stage 1 gets female[12][1] = 2100 plus 450,
        // i.e. 2550.
        return energy + pregnantEnergy;
    }
}
