/*
 * Holds a fixed table of per-kilogram amino acid needs by age period and serves it two ways:
 * single values looked up by age, and string grids for display. Each lookup maps an age to a row
 * through getPeriodIdx and a three-letter symbol or fixed index to a column through getIndex, then
 * reads needs. The display methods walk periods and needs in step, so both arrays must keep the
 * same row count. aminoNames, ratios and the idx_ constants must keep the column order of needs.
 */
package cyrevex.food.nutrition.requirement;

import cyrevex.food.nutrition.fragment.user.user.UserInfo;

public class AminoAcidData {
    // start age of each period
    public static final float [] periods  ={0.5F, 1, 3,         11,           15,          18};
    /**
     * Rows follow periods in order; columns follow the idx_ constants below, nine values per row.
     */
    public static final float [][] needs={
            {22,36,73,64,31,59,34,9.5F,49},//0.5~
            {15,27,54,45,22,40,23,6.4F,36},//1~
            {12,23,44,35,18,30,18,4.8F,29},//3~
            { 12,22,44,35,17,30,18,4.8F,29},//11~
            { 11,21,42,33,16,28,17,4.5F,28},//15~
            { 10,20,39,30,15,25,15,4,26},//18~
    };

    /**
     * Display names in the same column order as needs, used for the header cells.
     */
    static String[] aminoNames={"组氨酸","异亮氨酸","亮氨酸","赖氨酸","含硫氨基酸","芳香族氨基酸","苏氨酸","色氨酸","缬氨酸"};

    public static final int idx_his=0;
    public static final int idx_ile=1;
    public static final int idx_leu=2;
    public static final int idx_lys=3;
    public static final int idx_saa=4;
    public static final int idx_aaa=5;
    public static final int idx_thr=6;
    public static final int idx_trp=7;
    public static final int idx_val=8;

    // index of the last period whose start age is not above the given age
    public static int getPeriodIdx(int age){
        int idx= periods.length-1;
        // Scans from the last period downward and stops at the first start age not above age; for
        // age 12 it passes 18 and 15 and stops at 11, returning 3. An age below every start age
        // runs the index down to -1.
        for (; idx >=0&&(age< periods[idx]); idx--);
        return idx;
    }

    /**
     * Each getter pair below reads one column of the age's row; the UserInfo form only forwards
     * mAge.
     */
    public static float getHis(UserInfo info){
        return getHis(info.mAge);
    }

    public static float getHis(int age){
        int periodIdx=getPeriodIdx(age);
        return needs[periodIdx][idx_his];
    }

    public static float getIle(UserInfo info){
        return getIle(info.mAge);
    }

    public static float getIle(int age){
        int periodIdx=getPeriodIdx(age);
        return needs[periodIdx][idx_ile];
    }

    public static float getLeu(UserInfo info){
        return getLeu(info.mAge);
    }

    public static float getLeu(int age){
        int periodIdx=getPeriodIdx(age);
        return needs[periodIdx][idx_leu];
    }

    public static float getLys(UserInfo info){
        return getLys(info.mAge);
    }

    public static float getLys(int age){
        int periodIdx=getPeriodIdx(age);
        return needs[periodIdx][idx_lys];
    }


    public static float getSaa(UserInfo info){
        return getSaa(info.mAge);
    }

    public static float getSaa(int age){
        int periodIdx=getPeriodIdx(age);
        return needs[periodIdx][idx_saa];
    }

    public static float getAaa(UserInfo info){
        return getAaa(info.mAge);
    }

    public static float getAaa(int age){
        int periodIdx=getPeriodIdx(age);
        return needs[periodIdx][idx_aaa];
    }


    public static float getThr(UserInfo info){
        return getThr(info.mAge);
    }

    public static float getThr(int age){
        int periodIdx=getPeriodIdx(age);
        return needs[periodIdx][idx_thr];
    }

    public static float getTrp(UserInfo info){
        return getTrp(info.mAge);
    }

    public static float getTrp(int age){
        int periodIdx=getPeriodIdx(age);
        return needs[periodIdx][idx_trp];
    }

    public static float getVal(UserInfo info){
        return getVal(info.mAge);
    }

    public static float getVal(int age){
        int periodIdx=getPeriodIdx(age);
        return needs[periodIdx][idx_val];
    }


    public static float getNeed(String symbol, int age) {
        // Combines getIndex and getPeriodIdx, so a symbol outside the nine known ones yields
        // column -1.
        int idx =getIndex(symbol);
        int periodIdx=getPeriodIdx(age);
        return needs[periodIdx][idx];
    }

    public static String getAminoAcidName(String symbol) {
        int idx =getIndex(symbol);
        return aminoNames[idx];
    }

    public static int getIndex(String symbol) {
        int idx ;
        // The switch on String is case-sensitive: only these lowercase symbols match, and any
        // other string, including another case, gives -1.
        switch (symbol){
           case "his":idx=idx_his;break;
           case "ile":idx=idx_ile;break;
           case "leu":idx=idx_leu;break;
           case "lys":idx=idx_lys;break;
           case "saa":idx=idx_saa;break;
           case "aaa":idx=idx_aaa;break;
           case "thr":idx=idx_thr;break;
           case "trp":idx=idx_trp;break;
           case "val":idx=idx_val;break;
           default:idx=-1;
       }
        return idx;
    }

    public static String[][] getAminoAcidTitles(String symbol) {
           int aaidx=getIndex(symbol);
           // One header row of two cells: the age label and the name of the symbol's amino acid.
           return new String[][]{{"年龄",aminoNames[aaidx]}};

       }

    public static String[][] getAminoAcidValues(String symbol) {
        int aaidx=getIndex(symbol);
        String[][] strs = new String[periods.length][];
        for (int i = 0; i< strs.length; i++) {
            float[] row= needs[i];
            // Joins the start age, cut to an int, and the column value with a comma, then splits
            // into two cells; for leu in row 3 this gives the cell for age 11 and "44.0 mg/kg",
            // since float concatenation prints a decimal.
            strs[i]=((int)periods[i]+"岁~"+","+(row[aaidx])+" mg/kg").split(",");
        }
        return strs;
    }

    /**
     * Per-symbol values read with the same column order as needs.
     */
    private static final int [] ratios={25,40,70,55,35,60,40,10,50};
    public static int getAminoAcidRatio(String symbol) {
        int idx=getIndex(symbol);
        return ratios[idx];
    }

    public static String[][] getAminoAcidAllTitles(){
        int idx=0;
        // One extra slot for the leading age cell, so the header row has ten cells.
        String [] s=new String[aminoNames.length+1];
        s[idx++]="年龄";
        for (int i = 0; i < aminoNames.length; i++) {
            s[idx++]=aminoNames[i];
        }
        return new String[][]{s};
    }

    public static String[][] getAminoAcidAllValues() {

        String[][] strs = new String[periods.length][];
        for (int i = 0; i< strs.length; i++) {
            float[] row= needs[i];
            String s="";
            for (int j=0;j<row.length;++j){
                // Every value is followed by a comma, and split drops the trailing empty string,
                // so each row ends up as the age cell plus nine value cells.
                s=s+row[j]+"mg/kg"+",";
            }
            strs[i]=((int)periods[i]+"岁~"+","+(s)).split(",");
        }
        return strs;
    }


}
