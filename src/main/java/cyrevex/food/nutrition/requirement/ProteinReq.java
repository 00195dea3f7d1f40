/*
 * Computes a user's daily protein EAR and RNI from fixed reference tables, and renders those
 * tables as string rows for display. Both calculators scan periods from the top to find the age
 * band. They read the base value for the user's gender, and for women they add a lactation or
 * pregnancy-stage increment. getTitles and getStringValues give the header and body of one table
 * in matching column order. getName and getUnit turn nutrient key strings into a label and a Unit.
 */
package cyrevex.food.nutrition.requirement;

import cyrevex.food.nutrition.fragment.user.user.UserInfo;

public class ProteinReq {

    /**
     * Lower age bound of each band, in ascending order; entry i labels row i of male and female,
     * so all three need the same length (14), and the downward scan in getEAR/getRNI relies on the
     * ascending order.
     */
    public static final float[] periods = {0.5f, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 14, 18};

    public static final int idxEAR = 0;
    public static final int idxRNI = 1;

    public static final float[][] needs = null;

    /**
     * Rows are {EAR, RNI} per band; they equal male's rows up to the 10 band and differ from the
     * 11 band on.
     */
    public static final float[][] female = new float[][]{

            {15, 20},//0.5
            {20, 25},//1
            {20, 25},//2
            {25, 30},//3
            {25, 30},//4
            {25, 30},//5
            {25, 35},//6
            {30, 40},//7
            {30, 40},//8
            {40, 45},//9
            {40, 50},//10
            {45, 55},//11
            {50, 60},//14
            {50, 55},//18

    };

    public static final float[][] male = new float[][]{

            {15, 20},//0.5
            {20, 25},//1
            {20, 25},//2
            {25, 30},//3
            {25, 30},//4
            {25, 30},//5
            {25, 35},//6
            {30, 40},//7
            {30, 40},//8
            {40, 45},//9
            {40, 50},//10
            {50, 60},//11
            {60, 75},//14
            {60, 65},//18

    };

    /**
     * Increments {EAR, RNI} added for a lactating woman; being int, they print as "+20" rather
     * than "+20.0" in getStringValues.
     */
    public static final int[] lactation = new int[]{20, 25};

    /**
     * Rows are indexed by mPregnantStage (early, mid, late), with columns {EAR, RNI}; the early
     * stage adds nothing.
     */
    public static final int[][] pregnant = new int[][]{
            {0, 0},
            {10, 15},
            {25, 30}
    };

    /**
     * The loop stops at the highest bound the age reaches: age 12 fails 18 and 14 and stops at 11
     * (index 11), so a male gets 50. A 25-year-old woman in mid pregnancy gets 50 from row 13 plus
     * 10, which is 60. An age of 0 or below reaches no bound, leaves needIndex at -1, and the
     * table read throws ArrayIndexOutOfBoundsException.
     */
    public static float getEAR(UserInfo user) {

        int needIndex = periods.length - 1;
        int age = user.mAge;

        while (needIndex >= 0) {
            if (age >= periods[needIndex]) {
                break;
            }

            needIndex--;
        }

        float need = user.mIsFemale ? female[needIndex][idxEAR] : male[needIndex][idxEAR];

        float pregnant = 0;

        // Only women get an increment, and lactation is tested first, so a user flagged as both
        // lactating and pregnant gets only the lactation amount.
        if (user.mIsFemale) {
            if (user.mIsLactation) {
                pregnant = ProteinReq.lactation[idxEAR];
            } else if (user.mIsPregnant) {
                // pregnancy stage: 0 early, 1 mid, 2 late
                switch (user.mPregnantStage) {
                    case 0:
                        pregnant = ProteinReq.pregnant[0][idxEAR];
                        break;
                    case 1:
                        pregnant = ProteinReq.pregnant[1][idxEAR];
                        break;
                    case 2:
                        pregnant = ProteinReq.pregnant[2][idxEAR];
                        break;
                    // A stage outside 0–2 adds nothing, leaving the base value.
                    default:
                        break;
                }
            }
        }

        return need + pregnant;
    }

    /**
     * Same band search and increment rules as getEAR, but it reads the idxRNI column: the
     * 25-year-old in mid pregnancy gets 55 + 15 = 70.
     */
    public static float getRNI(UserInfo user) {

        int needIndex = periods.length - 1;
        int age = user.mAge;

        while (needIndex >= 0) {
            if (age >= periods[needIndex]) {
                break;
            }

            needIndex--;
        }

        float need = user.mIsFemale ? female[needIndex][idxRNI] : male[needIndex][idxRNI];

        float pregnant = 0;

        if (user.mIsFemale) {
            if (user.mIsLactation) {
                pregnant = ProteinReq.lactation[idxRNI];
            } else if (user.mIsPregnant) {
                // pregnancy stage: 0 early, 1 mid, 2 late
                switch (user.mPregnantStage) {
                    case 0:
                        pregnant = ProteinReq.pregnant[0][idxRNI];
                        break;
                    case 1:
                        pregnant = ProteinReq.pregnant[1][idxRNI];
                        break;
                    case 2:
                        pregnant = ProteinReq.pregnant[2][idxRNI];
                        break;
                    default:
                        break;
                }
            }
        }

        return need + pregnant;
    }

    /**
     * The first row spans the EAR and RNI groups. The second labels the age column and then
     * male/female under each group, in the cell order getStringValues uses.
     */
    public static String[][] getTitles() {
        return new String[][]{
                {"EAR(g)", "RNI(g)"},
                {"年龄", "男", "女", "男", "女"},
        };
    }

    public static String[][] getStringValues() {

        // One row per band, then four increment rows (lactation and three pregnancy stages) at
        // indices 14 to 17.
        String[][] values = new String[periods.length + 4][];

        for (int idx = 0; idx < periods.length; idx++) {

            // Only the first bound is fractional, so it keeps Float formatting ("0.5"), while the
            // others are cast so 1.0 prints as "1".
            String period = idx == 0 ? Float.toString(periods[idx]) + "岁~," : Integer.toString((int) periods[idx]) + "岁~,";

            // Cells go male EAR, female EAR, male RNI, female RNI; for example, index 12 gives
            // 14岁~, 60, 50, 75, 60.
            String value = period
                    + (int) male[idx][0] + ","
                    + (int) female[idx][0] + ","
                    + (int) male[idx][1] + ","
                    + (int) female[idx][1];

            // The row is joined with commas and split back into five cells, so no label or value
            // may contain a comma.
            values[idx] = value.split(",");
        }

        // Increment rows put the dash placeholder in the male columns and a "+" amount in the
        // female ones, since getEAR/getRNI add these only for women.
        String lac = "乳母"
                + ",——,"
                + "+" + lactation[0] + ","
                + "——,"
                + "+" + lactation[1]
                ;
        String pre1 = "孕妇(初)"
                + ",——,"
                + "+" + pregnant[0][0] + ","
                + "——,"
                + "+" + pregnant[0][1]
                ;
        String pre2 = "孕妇(中)"
                + ",——,"
                + "+" + pregnant[1][0] + ","
                + "——,"
                + "+" + pregnant[1][1]
                ;
        String pre3 = "孕妇(晚)"
                + ",——,"
                + "+" + pregnant[2][0] + ","
                + "——,"
                + "+" + pregnant[2][1]
                ;
        values[periods.length] = lac.split(",");
        values[periods.length + 1] = pre1.split(",");
        values[periods.length + 2] = pre2.split(",");
        values[periods.length + 3] = pre3.split(",");

        return values;
    }

    public static String getName(String name) {
        switch (name) {
            case "protein":
                return "蛋白质";
            case "lys":
                return "赖氨酸";
            case "saa":
                return "SAA";
            case "aaa":
                return "AAA";
            case "thr":
                return "苏氨酸";
            case "trp":
                return "色氨酸";
            case "val":
                return "缬氨酸";
            case "ile":
                return "异亮氨酸";
            case "leu":
                return "亮氨酸";
            case "score":
                return "评分";
            case "his":
                return "组氨酸";
        }

        return "";
    }

    /**
     * "protein" is in grams and "score" has no unit; every other name, listed in getName or not,
     * gets MG.
     */
    public static Unit getUnit(String name){
        if (name.equals("protein"))
            return Unit.G;
        else if (name.equals("score"))
            return Unit.NONE;
        else
            return Unit.MG;
    }
}
