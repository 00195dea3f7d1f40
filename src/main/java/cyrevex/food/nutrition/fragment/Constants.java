/*
 * Holds shared keys and lookup tables, and turns numeric food codes into icons, categories and
 * avatars by integer division. getFoodRes and getFoodCat both read the code's top part as
 * code/1000/1000. getFoodRes uses that top part to pick a row of FOOD_ICONS. getFoodCat sorts the
 * top part into the six CAT_ values that index CAT_NAME. getAvatarRes picks a random picture from
 * one of four age tables, using FEMALE or MALE as the row index, while the string constants serve
 * as preference and intent extra keys.
 */
package cyrevex.food.nutrition.fragment;

import java.util.Random;

import cyrevex.food.nutrition.R;

/**
 * 存储用于Fragment之间跳转需要使用的Keys<br>
 * 以及在Activity间跳转时候需要使用的键值对(K,V)
 */
public class Constants {
    public static final String SEARCH_HISTORY= "SEARCH_HISTORY";
    public static final int HISTORY_SIZE=5;
    /**
     * Category indexes 0 to 5, matching the positions in CAT_NAME and the first six positions of
     * CAT_ICON.
     */
    public static final int CAT_1=0;
    public static final int CAT_2=1;
    public static final int CAT_3=2;
    public static final int CAT_4=3;
    public static final int CAT_5=4;
    public static final int CAT_6=5;
    public static final int FOOD_CATE_STATE_MASK = 100000000;          //需要通过除法来右移从而获得结果

    public static final int FOOD_LEVEL_MASK=1000;
    public static final String INTENT_FOOD_CODE = "cyrevex.food.nutrition.code";
    /**
     * Row indexes into every AVATAR_ table: row 0 holds the female pictures and row 1 the male
     * ones.
     */
    static final int FEMALE = 0;
    static final int MALE = 1;

    public static final String KEY_NUTRITION= "nutrition_description";
    public static final String KEY_NUTRITION_CARD= "nutrition_card";

    public static final String KEY_PREF_USER_COUNTER = "USER_COUNTER";
    public static final String KEY_PREF_USER_KEY_PREFIX = "USER_KEY_";
    public static final String KEY_PREF_USER_KEYS = "USER_KEY";
    public static final String PREF_SEARCH_HISTORY= "SEARCH_PREFERENCE";
    /**
     * Separator between entries of the search history string stored under SEARCH_HISTORY in the
     * PREF_SEARCH_HISTORY preferences.
     */
    public static final String SEARCH_SPLIT = "#";
    public static final String PREF_USER="USER_PREFERENCES";
    public static final String PREF_USER_INIT="USER_INIT";
    public static final String PREF_V_1_7_FIRST_UPDATE = "V_1_7_UPDATED";
    public static final String PREF_PRIVACY_SHOWN = "PRIVACY_V_1_8_2";
    public static final String INTENT_COMBINE_NAME = "cyrevex.food.nutrition.combine.name";
    public static final String INTENT_COMBINE_CONTENTS = "cyrevex.food.nutrition.combine.contents";
    public static final String INTENT_COMBINE_DATE = "cyrevex.food.nutrition.combine.date";
    public static final int STAGE_INITIAL=0;
    public static final int STAGE_META=1;
    public static final int STAGE_FINAL=2;

    public static final int ACTIVITY_LEVEL_LIGHT=0;
    public static final int ACTIVITY_LEVEL_MEDIUM=1;
    public static final int ACTIVITY_LEVEL_HEAVY=2;
    /**
     * One row per top code part, from part 1 at row 0 to part 20 at row 19; rows differ in length,
     * and some rows repeat an icon in their trailing slots.
     */
    public static final int[][] FOOD_ICONS = {
            {R.drawable.food_1_1,R.drawable.food_1_2,R.drawable.food_1_3,R.drawable.food_1,R.drawable.food_1,R.drawable.food_1},
            {R.drawable.food_2_1,R.drawable.food_2_2},
            {R.drawable.food_3},
            {R.drawable.food_4_1,R.drawable.food_4_2,R.drawable.food_4_3,R.drawable.food_4_4,R.drawable.food_4_5,R.drawable.food_4_6,R.drawable.food_4_7,R.drawable.food_4_8},
            {R.drawable.food_5,R.drawable.food_5_2},
            {R.drawable.food_6_1,R.drawable.food_6_2,R.drawable.food_6_3,R.drawable.food_6_4,R.drawable.food_6_5,R.drawable.food_6_6},
            {R.drawable.food_7_1,R.drawable.food_7_2},
            {R.drawable.food_8_1,R.drawable.food_8_2,R.drawable.food_8_3,R.drawable.food_8,R.drawable.food_8,R.drawable.food_8},
            {R.drawable.food_9_1,R.drawable.food_9_2,R.drawable.food_9,R.drawable.food_9,R.drawable.food_9},
            {R.drawable.food_10,R.drawable.food_10_1,R.drawable.food_10_2,R.drawable.food_10_3,R.drawable.food_10_4,R.drawable.food_10_5},
            {R.drawable.food_11},
            {R.drawable.food_12_1,R.drawable.food_12_2,R.drawable.food_12_3,R.drawable.food_12_4,R.drawable.food_12_5},
            {R.drawable.food_1},
            {R.drawable.food_14},
            {R.drawable.food_15},
            {R.drawable.food_16},
            {R.drawable.food_17},
            {R.drawable.food_18},
            {R.drawable.food_19},
            {R.drawable.food_20}
    };

    /**
     * Returns the icon for code, using end to choose the position within the row. The position is
     * (end-code)/1000, counted from 1. A position of 9 means the row's last icon, and a position
     * the row lacks, such as 0 or one past its end, falls back to the row's first icon. Example:
     * code 1002000 with end 1005000 gives position 3 in row 0, food_1_3; with end 1011000 the
     * position is 9, giving row 0's sixth icon.
     */
    public static int getFoodRes(int code, int end){
        int index=(end-code)/1000;
        // The top part must lie in 1 to 20, because the fallback lookup in the catch reads the
        // same row without its own guard.
        int codeTop=code/1000/1000-1;
        if (index==9){
            index=FOOD_ICONS[codeTop].length;
        }
        try {
            return FOOD_ICONS[codeTop][index-1];
        }catch (Exception e){
            return FOOD_ICONS[codeTop][0];
        }
    }

    public static final int[][] AVATAR_ADULT = {
            {R.mipmap.avatar_adult_f1,R.mipmap.avatar_adult_f2,R.mipmap.avatar_adult_f3,R.mipmap.avatar_adult_f4,
                    R.mipmap.avatar_adult_f5,R.mipmap.avatar_adult_f6,R.mipmap.avatar_adult_f7,},
            {R.mipmap.avatar_adult_m1,R.mipmap.avatar_adult_m2,R.mipmap.avatar_adult_m3,R.mipmap.avatar_adult_m4,
                    R.mipmap.avatar_adult_m5,}
    };
    public static final int[][] AVATAR_YOUNG = {
            {R.mipmap.avatar_young_f1,R.mipmap.avatar_young_f2,R.mipmap.avatar_young_f3,R.mipmap.avatar_young_f4,
                    R.mipmap.avatar_young_f5,R.mipmap.avatar_young_f6,R.mipmap.avatar_young_f7,R.mipmap.avatar_young_f8,
                    R.mipmap.avatar_young_f9,},
            {R.mipmap.avatar_young_m1,R.mipmap.avatar_young_m2,R.mipmap.avatar_young_m3,R.mipmap.avatar_young_m4,
                    R.mipmap.avatar_young_m5,R.mipmap.avatar_young_m6,R.mipmap.avatar_young_m7}
    };
    public static final int[][] AVATAR_CHILD = {
            {R.mipmap.avatar_child_f1,R.mipmap.avatar_child_f2,R.mipmap.avatar_child_f3,},
            {R.mipmap.avatar_child_m1,R.mipmap.avatar_child_m2,R.mipmap.avatar_child_m3}
    };
    public static final int[][] AVATAR_OLD = {
            {R.mipmap.avatar_old_f1,R.mipmap.avatar_old_f2},
            {R.mipmap.avatar_old_m1,R.mipmap.avatar_old_m2}
    };
    /**
     * Age bands: below 19 is child, 19 to 45 young, 46 to 70 adult, and 71 and above old. Example:
     * age 30 and female picks one of the nine pictures in AVATAR_YOUNG row 0. A new Random is made
     * on each call, so repeated calls for the same person can return different pictures.
     */
    public static int getAvatarRes(int age, boolean female){
        Random random = new Random();
        int genderIndex = female?FEMALE:MALE;
        if (age < 19){
            return AVATAR_CHILD[genderIndex][random.nextInt(AVATAR_CHILD[genderIndex].length)];
        }else if (age > 18 && age < 46){
            return AVATAR_YOUNG[genderIndex][random.nextInt(AVATAR_YOUNG[genderIndex].length)];
        }else if (age > 45 && age < 71){
            return AVATAR_ADULT[genderIndex][random.nextInt(AVATAR_ADULT[genderIndex].length)];
        }else {
            return AVATAR_OLD[genderIndex][random.nextInt(AVATAR_OLD[genderIndex].length)];
        }
    }

    /**
     * Display names indexed by CAT_1 to CAT_6, the values getFoodCat returns.
     */
    public static String[] CAT_NAME={
            "粮食类","蔬果等植物类食材","鱼肉蛋等动物类食材","奶类、豆类、坚果","油脂调料类","其他"
    };
    public static int CAT_SEA_FOOD = 6;
    /**
     * Seven icons: positions 0 to 5 follow the CAT_ values and position 6 matches CAT_SEA_FOOD;
     * being an instance field, it is read through a Constants object.
     */
    public int[] CAT_ICON = {
            R.mipmap.meal_rice,R.mipmap.meal_salad,R.mipmap.meal_meat,R.mipmap.meal_milk,R.mipmap.meal_default,R.mipmap.meal_default,R.mipmap.meal_sea_food
    };
    /**
     * Sorts a code into one of CAT_1 to CAT_6 by its top part, after one special case. Top parts
     * named in no case, such as 13 to 18, fall into CAT_6.
     */
    public static int getFoodCat(int code){
        int internalCode=(code/1000/1000);
        int internalMiddle=(code/1000);
        // Top part 4 whose middle three digits equal 7 counts as CAT_1 instead of CAT_2. Example:
        // 4007123 gives top 4 and middle 4007-4000 = 7, so CAT_1; 4008123 gives middle 8, reaches
        // the switch and returns CAT_2.
        if (internalCode==4&&(internalMiddle-internalCode*1000==7)){
            return CAT_1;
        }
        switch (internalCode){
            case 1:
            case 2:return CAT_1;
            case 4:
            case 5:
            case 6:return CAT_2;
            case 8:
            case 9:
            case 11:
            case 12:return CAT_3;
            case 3:
            case 7:
            case 10:return CAT_4;
            case 19:
            case 20:return CAT_5;
            default:return CAT_6;
        }
    }
    public static final String INTENT_RANK_URI = "cyrevex.food.nutrition.rank_uri";
    public static final String INTENT_RANK_TITLE = "cyrevex.food.nutrition.rank.title";
    public static final String INTENT_RANK_BY_COL = "ont3road.food.nutrition.rank.col";
    public static final String INTENT_RANK_UNIT = "cyrevex.food.nutrition.rank.unit";
    public static final String INTENT_RANK_STATE = "cyrevex.food.nutrition.rank.state";
}
