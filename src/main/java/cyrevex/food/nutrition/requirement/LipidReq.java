/*
 * Holds fat-intake reference figures per age band, plus a final row for pregnancy, and exposes
 * them in three ways. Raw percent-of-energy or mg figures are read by age through getPeriodIdx.
 * Gram amounts come from scaling Energy.getFoodEnergy for the same user. Each display pair is a
 * titles method giving two header rows and a values method giving one row per band, built as
 * comma-joined text and then split into cells. NA (-1) marks figures that do not exist for a band.
 */
package cyrevex.food.nutrition.requirement;

import cyrevex.food.nutrition.fragment.user.user.UserInfo;

public class LipidReq {

    /**
     * Stored in the float table as -1.0; the display builders replace that text with a dash, while
     * getters return it unchanged.
     */
    public static final int NA = -1;
    /**
     * Used as the start of the final band, so getPeriodIdx reaches the pregnant row only for an
     * age of 1024 or more. Ordinary ages never select it, and the row is shown only by the display
     * builders.
     */
    public static final int PREGNANT = 1024;
    /**
     * Column indexes into each lipid row. The display builders use the same positions as literal
     * numbers, so reordering columns means updating both.
     */
    public static final int lipid_l_amdr = 0;  //脂类 下限
    public static final int lipid_u_amdr = 1;  //脂类 上限
    public static final int sfa_u_amdr = 2;  //饱和脂类 上限
    public static final int la_ai = 3;  //亚油酸 ai
    public static final int la_l_amdr = 4;  //亚油酸 下限
    public static final int la_u_amdr = 5;  //亚油酸 上限
    public static final int ala_ai = 6;  //Alpha-亚麻酸 ai
    public static final int ala_l_amdr = 7;  //Alpha-亚麻酸 下限
    public static final int ala_u_amdr = 8;  //Alpha-亚麻酸 上限
    public static final int epa_dha_ai = 9;  //EPA DHA ai
    public static final int epa_dha_l_amdr = 10;  //EPA DHA 下限
    public static final int epa_dha_u_amdr = 11;  //EPA DHA 上限

    /**
     * Rows line up with periods by index, and each trailing comment gives the band's start.
     * Figures are percent of total energy, except the EPA+DHA AI column, which is in mg according
     * to its display title.
     */
    public static final float[][] lipid = {
            {40, 40, NA, 6, NA, NA, 0.66f, NA, NA, 100, NA, NA},//0.5
            {35, 35, NA, 4, NA, NA, 0.6F, NA, NA, 100, NA, NA},   //1
            {20, 30, 8, 4, NA, NA, 0.6F, NA, NA, NA, NA, NA},     //4
            {20, 30, 8, 4, NA, NA, 0.6F, NA, NA, NA, NA, NA},     //7
            {20, 30, 10, 4, 2.5f, 9, 0.6F, 0.5f, 2, NA, 0.5f, 2},//18
            {20, 30, 10, 4, 2.5f, 9, 0.6F, 0.5f, 2, NA, 0.5f, 2},//60
            {20, 30, 10, 4, 2.5f, 9, 0.6F, 0.5f, 2, 250, 0.5f, 2} //孕妇

    };
    /**
     * Because getPeriodIdx takes an int age, it never returns row 0 (0.5): age 1 already matches
     * row 1, and age 0 returns -1.
     */
    public static float[] periods = {
            0.5F, 1, 4, 7, 18, 60, PREGNANT
    };

    /**
     * Uses the same downward scan as Energy.getPeriodIdx, but on these bands. e.g. 30 gives 4
     * (band 18) and 65 gives 5 (band 60); ages below 1 return -1, so getters need an age of at
     * least 1.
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

    /**
     * The first row is a grouped header over the second, and splitting on commas yields one cell
     * per column of the table from getStringValues.
     */
    public static String[][] getTitles() {
        return new String[][]{
                "脂类AMDR(%E),亚油酸AMDR(%E)".split(","),
                "年龄,下限,上限,SFA上限(%E),AI,下限,上限".split(",")
        };
    }

    /**
     * The loop fills every band row except the last, then the pregnant row is built with its own
     * label. The first label uses Float.toString so 0.5 stays readable, while the rest are cast to
     * int, giving e.g. 4岁~. Row 2 becomes 4岁~,20.0,30.0,8.0,4.0,——,——.
     */
    public static String[][] getStringValues() {
        String[][] strs = new String[periods.length][];
        for (int i = 0, size = periods.length - 1; i < size; i++) {
            StringBuilder line = new StringBuilder(i == 0 ? Float.toString(periods[i]) + "岁~," : Integer.toString((int) periods[i]) + "岁~,");
            float[] lipids = lipid[i];
            line.append(lipids[0]).append(",")
                    .append(lipids[1]).append(",")
                    .append(lipids[2]).append(",")
                    .append(lipids[3]).append(",")
                    .append(lipids[4]).append(",")
                    .append(lipids[5]);
            // append(float) writes NA as -1.0, and this regex with its escaped dot matches only
            // that literal text and swaps it for a dash.
            line = new StringBuilder(line.toString().replaceAll("-1\\.0", "——"));
            strs[i] = line.toString().split(",");
        }
        //孕妇
        float[] pregnants = lipid[periods.length - 1];
        // None of the pregnant row's shown columns is NA, so it is appended without the dash
        // replacement.
        StringBuilder line = new StringBuilder("孕妇,");
        line.append(pregnants[0]).append(",")
                .append(pregnants[1]).append(",")
                .append(pregnants[2]).append(",")
                .append(pregnants[3]).append(",")
                .append(pregnants[4]).append(",")
                .append(pregnants[5]);
        strs[periods.length - 1] = line.toString().split(",");
        return strs;
    }

    /**
     * The trailing comma does no harm: String.split drops trailing empty strings, leaving a
     * one-cell group header.
     */
    public static String[][] getLipidTitles() {
        return new String[][]{
                "脂类AMDR(%E),".split(","),
                "年龄,下限,上限".split(",")
        };
    }

    /**
     * Works like getStringValues but keeps only the two total-fat columns, so each row has three
     * cells.
     */
    public static String[][] getLipidValues() {
        String[][] strs = new String[periods.length][];
        for (int i = 0, size = periods.length - 1; i < size; i++) {
            StringBuilder line = new StringBuilder(i == 0 ? Float.toString(periods[i]) + "岁~," : Integer.toString((int) periods[i]) + "岁~,");
            float[] lipids = lipid[i];
            line.append(lipids[0]).append(",")
                    .append(lipids[1]);
            line = new StringBuilder(line.toString().replaceAll("-1\\.0", "——"));
            strs[i] = line.toString().split(",");
        }
        //孕妇
        float[] pregnants = lipid[periods.length - 1];
        StringBuilder line = new StringBuilder("孕妇,");
        line.append(pregnants[0]).append(",")
                .append(pregnants[1]);
        strs[periods.length - 1] = line.toString().split(",");
        return strs;
    }

    public static String[][] getSfaTitles() {
        return new String[][]{
                "脂类AMDR(%E)".split(","),
                "年龄,下限,上限,SFA上限(%E)".split(",")
        };
    }

    /**
     * Adds the SFA upper bound (column 2) after the total-fat pair, e.g. the band 1 row reads
     * 1岁~,35.0,35.0,——.
     */
    public static String[][] getSfaValues() {
        String[][] strs = new String[periods.length][];
        for (int i = 0, size = periods.length - 1; i < size; i++) {
            StringBuilder line = new StringBuilder(i == 0 ? Float.toString(periods[i]) + "岁~," : Integer.toString((int) periods[i]) + "岁~,");
            float[] lipids = lipid[i];
            line.append(lipids[0]).append(",")
                    .append(lipids[1]).append(",")
                    .append(lipids[2]);
            line = new StringBuilder(line.toString().replaceAll("-1\\.0", "——"));
            strs[i] = line.toString().split(",");
        }
        //孕妇
        float[] pregnants = lipid[periods.length - 1];
        StringBuilder line = new StringBuilder("孕妇,");
        line.append(pregnants[0]).append(",")
                .append(pregnants[1]).append(",")
                .append(pregnants[2]);
        strs[periods.length - 1] = line.toString().split(",");
        return strs;
    }

    public static String[][] getLaTitles() {
        return new String[][]{
                "脂类AMDR(%E),亚油酸AMDR(%E)".split(","),
                "年龄,下限,上限,AI,下限,上限".split(",")
        };
    }

    /**
     * Skips column 2 (SFA) and shows the LA AI and bounds, columns 3 to 5, after the total-fat
     * pair.
     */
    public static String[][] getLaValues() {
        String[][] strs = new String[periods.length][];
        for (int i = 0, size = periods.length - 1; i < size; i++) {
            StringBuilder line = new StringBuilder(i == 0 ? Float.toString(periods[i]) + "岁~," : Integer.toString((int) periods[i]) + "岁~,");
            float[] lipids = lipid[i];
            line.append(lipids[0]).append(",")
                    .append(lipids[1]).append(",")
                    .append(lipids[3]).append(",")
                    .append(lipids[4]).append(",")
                    .append(lipids[5]);
            line = new StringBuilder(line.toString().replaceAll("-1\\.0", "——"));
            strs[i] = line.toString().split(",");
        }
        //孕妇
        float[] pregnants = lipid[periods.length - 1];
        StringBuilder line = new StringBuilder("孕妇,");
        line.append(pregnants[0]).append(",")
                .append(pregnants[1]).append(",")
                .append(pregnants[3]).append(",")
                .append(pregnants[4]).append(",")
                .append(pregnants[5]);
        strs[periods.length - 1] = line.toString().split(",");
        return strs;
    }

    public static String[][] getAlaTitles() {
        return new String[][]{
                "脂类AMDR(%E),α-亚麻酸(%E)".split(","),
                "年龄,下限,上限,AI,下限,上限".split(",")
        };
    }

    /**
     * Shows columns 6 to 8 (ALA AI and bounds); no band below 18 has bounds, so those rows end in
     * two dashes.
     */
    public static String[][] getAlaValues() {
        String[][] strs = new String[periods.length][];
        for (int i = 0, size = periods.length - 1; i < size; i++) {
            StringBuilder line = new StringBuilder(i == 0 ? Float.toString(periods[i]) + "岁~," : Integer.toString((int) periods[i]) + "岁~,");
            float[] lipids = lipid[i];
            line.append(lipids[0]).append(",")
                    .append(lipids[1]).append(",")
                    .append(lipids[6]).append(",")
                    .append(lipids[7]).append(",")
                    .append(lipids[8]);
            line = new StringBuilder(line.toString().replaceAll("-1\\.0", "——"));
            strs[i] = line.toString().split(",");
        }
        //孕妇
        float[] pregnants = lipid[periods.length - 1];
        StringBuilder line = new StringBuilder("孕妇,");
        line.append(pregnants[0]).append(",")
                .append(pregnants[1]).append(",")
                .append(pregnants[6]).append(",")
                .append(pregnants[7]).append(",")
                .append(pregnants[8]);
        strs[periods.length - 1] = line.toString().split(",");
        return strs;
    }

    public static String[][] getEpaDhaTitles() {
        return new String[][]{
                "脂类AMDR(%E),EPA与DHA(%E)".split(","),
                "年龄,下限,上限,AI(mg),下限,上限".split(",")
        };
    }

    /**
     * Shows columns 9 to 11. Only the 0.5, 1 and pregnant rows have an AI, and only bands 18 and
     * 60 plus pregnancy have bounds.
     */
    public static String[][] getEpaDhaValues() {
        String[][] strs = new String[periods.length][];
        for (int i = 0, size = periods.length - 1; i < size; i++) {
            StringBuilder line = new StringBuilder(i == 0 ? Float.toString(periods[i]) + "岁~," : Integer.toString((int) periods[i]) + "岁~,");
            float[] lipids = lipid[i];
            line.append(lipids[0]).append(",")
                    .append(lipids[1]).append(",")
                    .append(lipids[9]).append(",")
                    .append(lipids[10]).append(",")
                    .append(lipids[11]);
            line = new StringBuilder(line.toString().replaceAll("-1\\.0", "——"));
            strs[i] = line.toString().split(",");
        }
        //孕妇
        float[] pregnants = lipid[periods.length - 1];
        StringBuilder line = new StringBuilder("孕妇,");
        line.append(pregnants[0]).append(",")
                .append(pregnants[1]).append(",")
                .append(pregnants[9]).append(",")
                .append(pregnants[10]).append(",")
                .append(pregnants[11]);
        strs[periods.length - 1] = line.toString().split(",");
        return strs;
    }

    /**
     * Returns the raw percent of energy for the band; age must be at least 1, because getPeriodIdx
     * returns -1 below that.
     */
    public static float getLipidRatioLowerBound(int age) {
        int idx = getPeriodIdx(age);
        return lipid[idx][lipid_l_amdr];
    }

    public static float getLipidRatioUpperBound(int age) {
        int idx = getPeriodIdx(age);
        return lipid[idx][lipid_u_amdr];
    }

    public static float getSFARatioUpperBound(int age) {
        int idx = getPeriodIdx(age);
        return lipid[idx][sfa_u_amdr];
    }

    /**
     * Turns a percent of energy into grams at 9 kcal per gram of fat, e.g. a man of 30 on the
     * middle level gets 2600 × 10 / 100 / 9 ≈ 28.9 g. Where the band's figure is NA, the -1 is
     * scaled too, giving a negative result.
     */
    public static float getSFAUpperBound(UserInfo user) {
        return Energy.getFoodEnergy(user) * (getSFARatioUpperBound(user.mAge) / 100) / 9;
    }

    public static float getLaAIRatio(int age) {
        int idx = getPeriodIdx(age);
        return lipid[idx][la_ai];
    }

    /**
     * Same conversion using the LA AI, e.g. 2600 × 4 / 100 / 9 ≈ 11.6 g for the same man.
     */
    public static float getLaAI(UserInfo user) {
        return Energy.getFoodEnergy(user) * (getLaAIRatio(user.mAge) / 100) / 9;
    }

    public static float getLaRatioLowerBound(int age) {
        int idx = getPeriodIdx(age);
        return lipid[idx][la_l_amdr];
    }

    public static float getLaRatioUpperBound(int age) {
        int idx = getPeriodIdx(age);
        return lipid[idx][la_u_amdr];
    }

    public static float getAlaAIRatio(int age) {
        int idx = getPeriodIdx(age);
        return lipid[idx][ala_ai];
    }

    /**
     * ALA AI in grams; for that man, 2600 × 0.6 / 100 / 9 ≈ 1.7 g.
     */
    public static float getAlaAI(UserInfo user) {
        return Energy.getFoodEnergy(user) * (getAlaAIRatio(user.mAge) / 100) / 9;
    }

    public static float getAlaRatioLowerBound(int age) {
        int idx = getPeriodIdx(age);
        return lipid[idx][ala_l_amdr];
    }

    public static float getAlaRatioUpperBound(int age) {
        int idx = getPeriodIdx(age);
        return lipid[idx][ala_u_amdr];
    }

    /**
     * Returned as stored, not scaled by energy, so it is in mg rather than %E; bands 4 to 60 give
     * NA (-1).
     */
    public static float getEpaDhaAI(int age) {
        int idx = getPeriodIdx(age);
        return lipid[idx][epa_dha_ai];
    }

    /**
     * Returns the %E bound without conversion; bands below 18 give NA.
     */
    public static float getEpaDhaUpperBound(int age) {
        int idx = getPeriodIdx(age);
        return lipid[idx][epa_dha_u_amdr];
    }

    public static float getEpaDhaLowerBound(int age) {
        int idx = getPeriodIdx(age);
        return lipid[idx][epa_dha_l_amdr];
    }

    /**
     * Left-to-right evaluation gives (energy × percent) / 100 / 9, the same grams as the other
     * converters: 2600 × 30 / 100 / 9 ≈ 86.7 g for that man.
     */
    public static float getLipidUpperBound(UserInfo user) {
        return Energy.getFoodEnergy(user) * getLipidRatioUpperBound(user.mAge) / 100 / 9;
    }

    /**
     * With the 20 percent lower ratio, the same man gets about 57.8 g.
     */
    public static float getLipidLowerBound(UserInfo user) {
        return Energy.getFoodEnergy(user) * getLipidRatioLowerBound(user.mAge) / 100 / 9;
    }

    /**
     * Maps nutrient keys to display labels. Unknown keys give an empty string, and a null key
     * makes the String switch throw NullPointerException.
     */
    public static String getName(String key) {
        switch (key) {
            case "fat":
                return "脂类";
            case "sfa":
                return "SFA_PERCENT";
            case "mufa":
                return "MUFA_PERCENT";
            case "pufa":
                return "PUFA_PERCENT";
            case "tfa_weight":
                return "TFA_WEIGHT";
            case "cholesterol":
                return "胆固醇";
            case "epa":
                return "EPA_PERCENT";
            case "dha":
                return "DHA_PERCENT";
            case "la":
                return "亚油酸";
            case "ala":
                return "18:3";
            case "aa":
                return "花生四烯酸";
        }
        return "";
    }

    /**
     * Only cholesterol is in mg; every other key, known or not, falls through to grams, and a null
     * key throws as in getName.
     */
    public static Unit getUnit(String key) {
        switch (key) {
            case "cholesterol":
                return Unit.MG;
        }
        return Unit.G;
    }
}
