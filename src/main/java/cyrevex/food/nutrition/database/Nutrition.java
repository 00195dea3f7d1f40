/*
 * Maps nutrient column keys to display labels, measurement units and adult reference amounts, and
 * picks a default preparation state for a numeric food code. The two key arrays list the numeric
 * columns and the smaller set used for recipes. The three lookups switch on a key string and
 * return "", Unit.NONE or -1 when the key has no case. Food codes are split into main and sub
 * category by integer division, and those indices select one of the private state constants.
 */
package cyrevex.food.nutrition.database;

import cyrevex.food.nutrition.requirement.Unit;

public class Nutrition {
    /**
     * Besides the base nutrient keys, this holds per-gram amino acid keys, _weight fatty acid
     * keys, ash and edible. Each key in recipeCols also appears here.
     */
    public static final String[] allNumericCols={
            "energy_kcal","water",
            "ash",
            "edible","protein","score","ile","leu",
            "lys","saa","aaa","thr","trp",
            "val","his","protein","score","ile_per_gram",
            "leu_per_gram","lys_per_gram","saa_per_gram","aaa_per_gram","thr_per_gram",
            "trp_per_gram","val_per_gram","his_per_gram","fat","cholesterol",
            "tfa_weight","sfa_weight","mufa_weight","pufa_weight","la_weight",
            "ala_weight","aa_weight","epa_weight","dha_weight","tfa",
            "sfa","mufa","pufa","la","ala",
            "aa","epa","dha","cho","dietary_fiber",
            "gi","vitamin_a","vitamin_b1","vitamin_b2","vitamin_b3",
            "vitamin_c","vitamin_e","ca","p","k",
            "mg","na","fe","se",
            "cu","zn","mn"
    };
    /**
     * Holds the recipe-level subset: it leaves out ash, edible, every _per_gram key and the plain
     * fatty acid keys tfa through dha, keeping only their _weight forms.
     */
    public static final String[] recipeCols={
            "energy_kcal","water",
            "protein","score","ile","leu",
            "lys","saa","aaa","thr","trp",
            "val","his","fat","cholesterol",
            "tfa_weight","sfa_weight","mufa_weight","pufa_weight","la_weight",
            "ala_weight","aa_weight","epa_weight","dha_weight","cho",
            "dietary_fiber","gi","vitamin_a","vitamin_b1","vitamin_b2",
            "vitamin_b3","vitamin_c","vitamin_e","ca","p",
            "k","mg",
            "na","fe",
            "se","cu",
            "zn","mn"
    };



    /**
     * A null col throws NullPointerException, as any switch on a String does. A key with no case,
     * such as "edible", gets the empty string. Each _per_gram key shares its label with the plain
     * amino acid key, and each _weight key with the plain fatty acid key, except tfa_weight, so a
     * label alone does not tell these columns apart.
     */
    public static String getName(String col){
        switch (col){
            case "energy_kcal":return "能量";
            case "fat":return "脂类";
            case "protein":return "蛋白质";
            case "cho":return "CHO";
            case "dietary_fiber":return "膳食纤维";
            case "water":return "水分";
            case "ash":return "灰分";
            case "score":return "评分";
            case "cholesterol":return "胆固醇";
            case "gi":return "升糖指数";
            case "vitamin_a":return "维A RE";
            case "vitamin_b1":return "硫胺素";
            case "vitamin_b2":return "核黄素";
            case "vitamin_b3":return "烟酸 NE";
            case "vitamin_b5":return "泛酸";
            case "vitamin_b6":return "维B6";
            case "vitamin_b12":return "维B12";
            case "vitamin_c":return "维生素C";
            case "vitamin_d":return "维D";
            case "vitamin_e":return "维生素E";
            case "vitamin_k":return "维K";
            case "choline":return "胆碱";
            case "vitamin_m":return "叶酸";
            case "ca":return "钙";
            case "p":return "磷";
            case "k":return "钾";
            case "mg":return "镁";
            case "na":return "钠";
            case "cl":return "氯";
            case "fe":return "铁";
            case "i":return "碘";
            case "zn":return "锌";
            case "se":return "硒";
            case "cu":return "铜";
            case "mn":return "锰";
            case "mo":return "钼";
            case "f":return "氟";
            case "cr":return "铬";
            case "ile":return "异亮氨酸";
            case "leu":return "亮氨酸";
            case "lys":return "赖氨酸";
            case "saa":return "SAA";
            case "aaa":return "AAA";
            case "thr":return "苏氨酸";
            case "trp":return "色氨酸";
            case "val":return "缬氨酸";
            case "his":return "组氨酸";
            case "tfa":return "脂肪酸";
            case "sfa":return "SFA";
            case "mufa":return "MUFA";
            case "pufa":return "PUFA";
            case "la":return "亚油酸";
            case "ala":return "18:3";
            case "aa":return "AA";
            case "epa":return "EPA";
            case "dha":return "DHA";
            case "ile_per_gram":return "异亮氨酸";
            case "leu_per_gram":return "亮氨酸";
            case "lys_per_gram":return "赖氨酸";
            case "saa_per_gram":return "SAA";
            case "aaa_per_gram":return "AAA";
            case "thr_per_gram":return "苏氨酸";
            case "trp_per_gram":return "色氨酸";
            case "val_per_gram":return "缬氨酸";
            case "his_per_gram":return "组氨酸";
            case "tfa_weight":return "TFA";
            case "sfa_weight":return "SFA";
            case "mufa_weight":return "MUFA";
            case "pufa_weight":return "PUFA";
            case "la_weight":return "亚油酸";
            case "ala_weight":return "18:3";
            case "aa_weight":return "AA";
            case "epa_weight":return "EPA";
            case "dha_weight":return "DHA";
            // The empty string is the only sign of an unknown key; callers get no exception.
            default: return "";
        }
    }
    /**
     * Units come from fall-through groups: consecutive cases with no return share the unit of the
     * next return. A null col throws NullPointerException.
     */
    public static Unit getUnit(String col){
        switch (col){
            case "water":
            case "ash":
            case "fat":
            case "tfa_weight":
            case "sfa_weight":
            case "tfa":
            case "sfa":
            case "mufa":
            case "pufa":
            case "aa":
            case "aa_weight":
            case "epa_weight":
            case "dha_weight":
            case "epa":
            case "dha":
            case "mufa_weight":
            case "pufa_weight":
            case "protein":
            case "dietary_fiber":
            case "la_weight":
            case "ala_weight":
            case "cho":
            case "la":
            case "ala":return Unit.G;

            case "ca":
            case "p":
            case "k":
            case "mg":
            case "na":
            case "fe":
            case "zn":
            case "cu":
            case "mn":
            case "thr":
            case "ile":
            case "leu":
            case "lys":
            case "aaa":
            case "saa":
            case "thr_per_gram":
            case "saa_per_gram":
            case "aaa_per_gram":
            case "ile_per_gram":
            case "leu_per_gram":
            case "lys_per_gram":
            case "trp":
            case "val":
            case "trp_per_gram":
            case "val_per_gram":
            case "his_per_gram":
            // Amino acid keys, with or without _per_gram, share the mineral group's milligram
            // unit.
            case "his":return Unit.MG;

            case "se":
            case "vitamin_a":return Unit.UG;

            case "energy_kcal": return Unit.KCAL;
            case "score":
            // score and gi get NONE explicitly, but so does any unknown key, e.g. "edible", so
            // NONE cannot separate unitless columns from unmatched ones.
            case "gi": return Unit.NONE;

            case "cholesterol":
            case "vitamin_c":
            case "vitamin_e":
            case "vitamin_b1":
            case "vitamin_b2":
            // This second milligram group returns the same Unit.MG as the mineral group above.
            case "vitamin_b3": return Unit.MG;

            default:return Unit.NONE;
        }
    }
    /**
     * Returns a fixed reference amount per key, or -1 when the key has no case. vitamin_b1 and
     * vitamin_b2 share 1.2 by fall-through, as saa and thr share 900.
     */
    public static float getAdultRequire(String col){
        switch (col){
            case "energy_kcal":return 2000f;
            case "protein":return 55f;
            case "la_weight":return 12f;
            case "ala_weight":return 1.8f;

            case "epa_weight":return 0.1f;
            case "dha_weight":return 0.1f;
            case "fat":return 60f;
            case "sfa_weight":return 30f;
            case "mufa_weight":return 60f;
            case "pufa_weight":return 60f;

            case "cho":return 120f;
            case "dietary_fiber":return 24f;
            case "vitamin_a":return 800f;
            case "vitamin_b1":
            case "vitamin_b2":return 1.2f;
            case "vitamin_b3":return 12f;
            case "vitamin_c":return 100f;
            case "vitamin_e":return 14f;

            case "fe":return 20f;
            case "ca":return 800f;
            case "se":return 60f;
            case "cu":return 0.8f;
            case "zn":return 7.5f;
            case "k":return 2000f;
            case "mg":return 330f;
            case "mn":return 11f;
            case "na":return 1500f;
            case "p":return 720f;

            case "cholesterol":return 300f;

            case "saa":
            case "thr":return 900f;
            case "ile":return 1200f;
            case "leu":return 2340f;
            case "lys":return 1800f;
            case "aaa":return 1500f;
            case "trp":return 240f;
            case "val":return 1560f;
            case "his":return 600f;

            case "score":return 100f;

            case "aa_weight":return 1.8f;

            case "ash":return 100f;
            case "gi":return 100f;

            // Keys such as "mufa", "tfa", "edible" and every _per_gram key reach this default. A
            // negative result therefore marks a column without a reference amount.
            default:return -1;
        }
    }
    // Default preparation state for a food code, chosen by its main (and sometimes sub) category.
    public static int getDefaultState(int code){
        // Main categories with no case, such as 13, 0 or anything above 20, fall through to -1.
        // For example, code 4012001 has main 4 and returns state_fresh.
        switch (getMainIdx(code)){
            case 1:return state_raw_dried;
            // Main category 2 is split by subcategory: 2001003 gives sub 2001 - 2000 = 1, so
            // state_fresh, while 2002003 gives sub 2 and falls to state_raw_dried.
            case 2:
                switch (getSubIdx(code)){
                    case 1:return state_fresh;
                    default:return state_raw_dried;
                }
            case 3:return state_raw_dried;
            case 4:return state_fresh;
            case 5:return state_raw_dried;
            case 6:return state_fresh;
            case 7:return state_dried;
            case 8:return state_fresh;
            case 9:return state_fresh;
            // Main category 10 is split the same way, but non-1 subs become cooked: 10003001 gives
            // sub 10003 - 10000 = 3, so state_cooked.
            case 10:
                switch (getSubIdx(code)){
                    case 1:return state_fresh;
                    default:return state_cooked;
                }
            case 11:return state_fresh;
            case 12:return state_fresh;
            case 14:return state_cooked;
            case 15:return state_cooked;
            case 16:return state_dried;
            case 17:return state_cooked;
            case 18:return state_cooked;
            case 19:return state_cooked;
            case 20:return state_cooked;
            default:return -1;
        }
    }


    /**
     * These are slot indices into a per-column statistics array. stat_size is derived as idx_cnt +
     * 1 = 4, so an array of that length holds the max, min, sum and count slots. Adding a slot
     * after count means changing this expression.
     */
    private static final int
            idx_max = 0,idx_min = 1;
    public static final int
            idx_sum = 2,
            idx_cnt = 3,stat_size = Nutrition.idx_cnt + 1;

    /**
     * getDefaultState never returns state_all (0); it signals no match with -1 instead.
     */
    private static final int state_all = 0,state_fresh = 1,
            state_raw_dried = 2,state_dried = 3,state_cooked = 4;

    // A food code is laid out as main * 1000000 + sub * 1000 + item.
    private static int getMainIdx(int code){
        // Integer division drops the sub and item parts, e.g. 12034056 / 1000000 = 12.
        return code / 1000000;
    }
    private static int getSubIdx(int code){
        // code / 1000 drops the item part, and subtracting main * 1000 strips the main part:
        // 12034056 / 1000 = 12034, minus 12000 gives 34. This holds only while sub stays below
        // 1000.
        return code / 1000 - getMainIdx(code) * 1000;
    }
}
