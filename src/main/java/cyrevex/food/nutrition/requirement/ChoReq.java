/*
 * Supplies carbohydrate, fiber and glucose reference data: a per-age table of EAR and energy-share
 * bounds, gram bounds derived from a user's food energy, and fixed string grids for display. Age
 * lookups go through getPeriodIdx into the rows of cho, and the gram methods scale those rows or
 * fixed rates by Energy.getFoodEnergy.
 */
package cyrevex.food.nutrition.requirement;

import cyrevex.food.nutrition.fragment.user.user.UserInfo;

public class ChoReq {
    /**
     * EAR values for lactating and pregnant users, kept apart from the age table.
     */
    public static final float lactation_ear = 160;
    public static final float pregnant_ear = 130;

    public static String[][] getGlucoseTitles() {
        return new String[][]{{"年龄","体重","脑中葡萄糖消耗","总消耗"}};
    }

    public static String[][] getGlucoseValues() {
        return new String[][]{
                {"0~岁","3.2kg","11.5g/kg·d","37g"},
                {"1~岁","10kg","10.1g/kg·d","101g"},
                {"5~岁","19kg","6.8g/kg·d","129g"},
                {"青少年","50kg","2.7g/kg·d","135g"},
                {"成人","70kg","1.4g/kg·d","98g"},


        };
    }

    /**
     * Start ages of the rows of cho, ascending.
     */
    public static final float [] periods={
            1,//1
            4,//2
            7,//3
            11,//4
            14,//5
            18,//6
            50,//7
    };

    /**
     * Columns are EAR in grams and the lower and upper share of energy in percent, read through
     * ear, l_amdr and u_amdr.
     */
    public static final float[][] cho ={
            {120,50,65},
            {120,50,65},
            {120,50,65},
            {150,50,65},
            {150,50,65},
            {120,50,65},
            {120,50,65},
    };

    public static final int ear=0;
    public static final int l_amdr=1;
    public static final int u_amdr=2;

    public static final int NA=-1;

    public static String[][] getTitles(){

        // Second header row; above it sits a one-cell row naming the bound group.
        String [] tline=("年龄"+","+"EAR(g)"+","+"下限"+","+"上限").split(",");

        return new String[][]{{"AMDR(%E)"},tline};
    }

    public static String[][] getStringValues() {

        int idx=0;
        // Two slots beyond the age rows for the fixed lactation and pregnancy rows.
        String[][] strs = new String[periods.length+2][];
        int i;

        for (i=0; i< periods.length; i++) {
            float[] row= cho[i];
            strs[idx++]=((int)periods[i]+"岁~"+","+row[ear]+","+row[l_amdr]+","+row[u_amdr]).split(",");
        }

        // These rows carry their EAR as literal text, so changing lactation_ear or pregnant_ear
        // does not change them.
        strs[idx++]="乳母,160.0,——,——".split(",");
        strs[idx++]="孕妇,130.0,——,——".split(",");

        return strs;
    }

    public static int getPeriodIdx(int age){

        int idx= periods.length-1;

        // Returns the last row whose start age is at or below age; age 16 passes 50 and 18 and
        // stops at 14, giving 4, while ages under 1 give -1.
        for (; idx >=0; idx--) {

            if (age>= periods[idx]){

                break;
            }
        }

        return idx;
    }

    public static float getEAR(int age){

        int periodIdx=getPeriodIdx(age);

        return cho[periodIdx][ear];
    }

    public static float getRatioLowerBound(int age){

        int periodIdx=getPeriodIdx(age);

        return cho[periodIdx][l_amdr];
    }

    public static float getRatioUpperBound(int age){

        int periodIdx=getPeriodIdx(age);

        return cho[periodIdx][u_amdr];
    }

    public static float getLowerBound(UserInfo info){
        // Percent of food energy divided by 4 to get grams; with energy 2000 and the 50 percent
        // lower bound this is 2000*50/100/4 = 250, and the 65 percent upper bound gives 325.
        return Energy.getFoodEnergy(info)*getRatioLowerBound(info.mAge)/100/4;
    }
    public static float getUpperBound(UserInfo info){
        return Energy.getFoodEnergy(info)*getRatioUpperBound(info.mAge)/100/4;
    }


 private static final int NOT_FOUND=-404;

    public static float getLowerFiber(UserInfo info){
        int age=info.mAge;
        float totalEne=Energy.getFoodEnergy(info);

        // From age 14 the amount scales with energy per 2000 and from age 1 per 1000, capped at 25
        // either way; energy 1600 gives 20 for an adult and 40, capped to 25, for a child. Under
        // age 1 it returns NOT_FOUND.
        if (age>=14){

           float ret=totalEne/2000*25;

           return ret>25?25:ret;

        }else if (age>=1){
            float ret=totalEne/1000*25;
            return ret>25?25:ret;
        }


        return NOT_FOUND;
    }

    public static float getUpperFiber(UserInfo info){
        int age=info.mAge;
        float foodEner=Energy.getFoodEnergy(info);

        // Same scaling and age split as getLowerFiber, with a cap of 30.
        if (age>=14){

            float ret=foodEner/2000*30;

            return ret>30?30:ret;

        }else if (age>=1){
            float ret=foodEner/1000*30;
            return ret>30?30:ret;
        }

        return NOT_FOUND;
    }

    public static String getName(String cho) {
        switch (cho){
            case "dietary_fiber":
                return "膳食纤维";
            case "gi":
                return "升糖指数";
            case "cho":
                return "CHO";
            default: return "";

        }
    }

    /**
     * Only gi is unitless; every other key, known or not, reports grams.
     */
    public static Unit getUnit(String cho){
        switch (cho){
            case "gi":
                return Unit.NONE;
                default:return Unit.G;
        }
    }


    public static float getGlucose(int age) {
        // Same age brackets and per-kilogram rates as getGlucoseValues, with ages 14 to 17 taking
        // the adolescent rate and 18 up the adult one.
        if(age>=18){
            return 1.4F;
        }else if (age>=14){
            return (float)2.7;
        }else if (age>=5){
            return (float)6.8;
        }else if(age>=1){
            return (float)10.1;
        }else{
            return (float)11.5;
        }
    }
}
