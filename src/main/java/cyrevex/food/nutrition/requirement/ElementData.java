package cyrevex.food.nutrition.requirement;

/**
 * Static intake tables keyed by element. Each table lines up index by index with its *_period
 * array, and entries past that length are extra slots. NA marks a slot with no value, so readers
 * must check for it before using a number.
 */
public class ElementData {
    /**
     * Stored as -1.0f in the float arrays. Comparing a float entry with NA still matches.
     */
    public static final int NA = -1;
    /**
     * These are compile-time constants whose values are copied into the tables below. Some tables
     * repeat the same numbers as literals instead, for example se_ear ends with 15 and 4. Editing
     * a constant changes only the tables that name it.
     */
    public static final float ca_ear_lactation = 160;
    public static final float ca_rni_lactation = 160;
    public static final float cl_ai_lactation = 0;
    public static final float cl_ai_pregnant = 0;
    public static final float cr_ai_lactation = 7;
    public static final float cu_ear_lactation = 0.5f;
    public static final float cu_ear_pregnant = 0.1f;
    public static final float cu_rni_lactation = 0.6f;
    public static final float cu_rni_pregnant = 0.1f;
    public static final float f_ai_lactation = 0;
    public static final float f_ai_pregnant = 0;
    public static final float fe_ear_lactation = 3;
    public static final float fe_rni_lactation = 4;
    public static final float i_ear_lactation = 85;
    public static final float i_ear_pregnant = 75;
    public static final float i_rni_lactation = 120;
    public static final float i_rni_pregnant = 110;
    public static final float k_ai_lactation = 400;
    public static final float k_ai_pregnant = 0;
    public static final float mg_ear_lactation = 0;
    public static final float mg_ear_pregnant = 30;
    public static final float mg_rni_lactation = 0;
    public static final float mg_rni_pregnant = 40;
    public static final float mn_ai_lactation = 0.3f;
    public static final float mn_ai_pregnant = 0.4f;
    public static final float mo_ear_lactation = 3;
    public static final float mo_ear_pregnant = 7;
    public static final float mo_rni_lactation = 3;
    public static final float mo_rni_pregnant = 10;
    public static final float na_ai_lactation = 0;
    public static final float na_ai_pregnant = 0;
    public static final float se_ear_lactation = 15;
    public static final float se_ear_pregnant = 4;
    public static final float se_rni_lactation = 18;
    public static final float se_rni_pregnant = 5;
    public static final float zn_ear_lactation = 3.8f;
    public static final float zn_rni_lactation = 4.5f;
    //铁：铁
    public static final Unit fe_unit = Unit.MG;
    /**
     * Eight entries: one per age row of fe_ear and fe_rni, and one per entry of fe_ul.
     */
    public static final float[] fe_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18, 50};
    /**
     * This array object itself becomes the last row of fe_ear, so changing its contents changes
     * fe_ear[9]. It must stay declared above fe_ear, because a forward reference in a static
     * initializer does not compile.
     */
    public static final float[] fe_ear_pregnant = new float[]{0, 4, 7};//孕期，w4-w13 w14-w27 w28-w40
    /**
     * Rows 0 to 7 are {male, female} per age band. Row 8 holds a single value and row 9 is the
     * three-entry pregnancy row. Because the array is jagged, fe_ear[8][1] throws.
     */
    public static final float[][] fe_ear = new float[][]{//男，女
            {7, 7},//0-1岁
            {6, 6},//1-4岁
            {7, 7},//4-7岁
            {10, 10},//7-11岁
            {11, 14},//11-14岁
            {12, 14},//14-18岁
            {9, 15},//18-50岁
            {9, 9},//50-岁
            {3},//老年人
            fe_ear_pregnant,};//孕中期孕晚期
    public static final float[] fe_rni_pregnant = new float[]{0, 4, 9};//孕期，w4-w13 w14-w27 w28-w40
    public static final float[][] fe_rni = new float[][]{//男，女
            {10, 10},//0-1岁
            {9, 9},//1-4岁
            {10, 10},//4-7岁
            {13, 13},//7-11岁
            {15, 18},//11-14岁
            {16, 18},//14-18岁
            {12, 20},//18-50岁
            {12, 12},//50-岁
            {4},//老年人
            fe_rni_pregnant,};//孕中期孕晚期
    /**
     * Eight values, one per fe_period entry, with NA in the first slot.
     */
    public static final float[] fe_ul = new float[]{
            NA//0-3月
            , 25//4-12月
            , 30//1-3岁
            , 35//4-6岁
            , 40//7-10岁
            , 40//11-13岁
            , 42//14岁以上
            , 42};//孕妇

    //碘：碘
    public static final Unit i_unit = Unit.UG;
    /**
     * Seven entries. i_ear and i_rni add two slots after them, while i_ul has only these seven.
     */
    public static final float[] i_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18};
    /**
     * Flat array that is not split by sex. The last slot holds the value of i_ear_pregnant.
     */
    public static final float[] i_ear = new float[]{NA// 0-3月
            , 65// 4-12月
            , 65// 1-3岁
            , 65// 4-6岁
            , 75// 7-10岁
            , 85// 11-13岁
            , 85// 14-17岁
            , 85// 老年人
            , i_ear_pregnant};//孕妇
    public static final float[] i_rni = new float[]{115// 0-3月
            , 90// 4-12月
            , 90// 1-3岁
            , 90// 4-6岁
            , 110// 7-10岁
            , 120// 11-13岁
            , 120// 14-17岁
            , 120// 老年人
            , i_rni_pregnant};//孕妇
    public static final float[] i_ul = new float[]{NA// 0-3月
            , NA// 4-12月
            , 200// 1-3岁
            , 300// 4-6岁
            , 400// 7-10岁
            , 500// 11-13岁
            , 600};// 14岁以上（含成人）

    //锌：锌
    public static final Unit zn_unit = Unit.MG;
    public static final float[] zn_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18, 50};
    /**
     * All three pregnancy stages use the same value.
     */
    public static final float[] zn_ear_pregnant = new float[]{1.7f, 1.7f, 1.7f};//孕中后：4-13周、14-27周、28周及以上
    /**
     * Same layout as fe_ear: eight {male, female} rows, a one-value row 8, and zn_ear_pregnant
     * shared as row 9.
     */
    public static final float[][] zn_ear = new float[][]{//男，女
            {2.8f, 2.8f},//0-1岁
            {3.2f, 3.2f},//1-4岁
            {4.6f, 4.6f},//4-7岁
            {5.9f, 5.9f},//7-11岁
            {8.2f, 7.6f},//11-14岁
            {9.7f, 6.9f},//14-18岁
            {10.4f, 6.1f},//18-50岁
            {10.4f, 6.1f},//50-岁
            {3.8f},//老年人
            zn_ear_pregnant,};//孕中期孕晚期
    public static final float[] zn_rni_pregnant = new float[]{2f, 2f, 2f};//孕中后：4-13周、14-27周、28周及以上
    public static final float[][] zn_rni = new float[][]{//男，女
            {3.5f, 3.5f},//0-1岁
            {4, 4},//1-4岁
            {5.5f, 5.5f},//4-7岁
            {7, 7},//7-11岁
            {10, 9},//11-14岁
            {11.5f, 8.5f},//14-18岁
            {12.5f, 7.5f},//18-50岁
            {12.5f, 7.5f},//50-岁
            {4.5f},//老年人
            zn_rni_pregnant,};//孕中期孕晚期
    /**
     * Eight values to match zn_period, with NA in the first slot.
     */
    public static final float[] zn_ul = new float[]{
            NA//0-3月
            , 8//4-12月
            , 12//1-3岁
            , 19//4-6岁
            , 28//7-10岁
            , 35//11-13岁
            , 40//14岁以上
            , 40};//孕妇

    //硒：硒
    public static final Unit se_unit = Unit.UG;
    /**
     * se_ear and se_rni have nine entries, while se_ul has only the seven that match this array.
     */
    public static final float[] se_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18};
    public static final float[] se_ear = new float[]{NA// 0-3月
            , 20// 4-12月
            , 25// 1-3岁
            , 35// 4-6岁
            , 45// 7-10岁
            , 50// 11-13岁
            , 50// 14-17岁
            , 15// 老年人
            , 4};//孕妇
    public static final float[] se_rni = new float[]{20// 0-3月
            , 25// 4-12月
            , 30// 1-3岁
            , 40// 4-6岁
            , 55// 7-10岁
            , 60// 11-13岁
            , 60// 14-17岁
            , 18// 老年人
            , 5};//孕妇
    public static final float[] se_ul = new float[]{80// 0-3月
            , 100// 4-12月
            , 150// 1-3岁
            , 200// 4-6岁
            , 300// 7-10岁
            , 350// 11-13岁
            , 400};// 14岁以上（含成人）

    //铜：铜
    public static final Unit cu_unit = Unit.MG;
    public static final float[] cu_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18};
    public static final float[] cu_ear = new float[]{NA// 0-3月
            , 0.25f// 4-12月
            , 0.3f// 1-3岁
            , 0.4f// 4-6岁
            , 0.55f// 7-10岁
            , 0.6f// 11-13岁
            , 0.6f// 14-17岁
            , 0.5f// 老年人
            , 0.1f};//孕妇
    public static final float[] cu_rni = new float[]{0.3f// 0-3月
            , 0.3f// 4-12月
            , 0.4f// 1-3岁
            , 0.5f// 4-6岁
            , 0.7f// 7-10岁
            , 0.8f// 11-13岁
            , 0.8f// 14-17岁
            , 0.6f// 老年人
            , 0.1f};//孕妇
    public static final float[] cu_ul = new float[]{NA// 0-3月
            , 2// 4-12月
            , 3// 1-3岁
            , 4// 4-6岁
            , 6// 7-10岁
            , 7// 11-13岁
            , 8};// 14岁以上（含成人）

    //氟：氟
    public static final Unit f_unit = Unit.MG;
    public static final float[] f_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18};
    /**
     * Seven values follow f_period, then f_ai_lactation and f_ai_pregnant, both of which are 0.
     */
    public static final float[] f_ai = new float[]{0.23f
            , 0.6f
            , 0.7f
            , 1
            , 1.3f
            , 1.5f
            , 1.5f
            , f_ai_lactation
            , f_ai_pregnant};
    public static final float[] f_ul = new float[]{NA// 0-3月
            , 0.8f// 4-12月
            , 1.1f// 1-3岁
            , 1.7f// 4-6岁
            , 2.5f// 7-10岁
            , 3.1f// 11-13岁
            , 3.5f};// 14岁以上（含成人）

    //铬：铬
    public static final Unit cr_unit = Unit.UG;
    public static final float[] cr_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18, 50};
    /**
     * Twelve entries: eight follow cr_period, then four extra slots.
     */
    public static final float[] cr_ai = new float[]{4// 0-3月
            , 15// 4-12月
            , 20// 1-3岁
            , 25// 4-6岁
            , 30// 7-10岁
            , 35// 11-13岁
            , 30// 14-17岁
            , 30// >18岁
            , 7//孕
            , 1//乳
            , 4//泌
            , 6};//绝经

    //锰：锰
    public static final Unit mn_unit = Unit.MG;
    public static final float[] mn_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18};
    public static final float[] mn_ai = new float[]{0.7f// 0-3月
            , 1.5f// 4-12月
            , 2// 1-3岁
            , 3// 4-6岁
            , 4// 7-10岁
            , 4.5f// 11-13岁
            , 4.5f// 14-17岁
            , mn_ai_lactation// 乳母
            , mn_ai_pregnant};//孕妇
    /**
     * The first two slots are NA. The seven entries match mn_period.
     */
    public static final float[] mn_ul = new float[]{NA// 0-6月
            , NA// 7-12月
            , 3.5f// 1-3岁
            , 5// 4-6岁
            , 8// 7-10岁
            , 10// 11-13岁
            , 11};// 14岁以上

    //钼：钼
    public static final Unit mo_unit = Unit.UG;
    public static final float[] mo_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18};
    public static final float[] mo_ear = new float[]{NA// 0-3月
            , 35// 4-12月
            , 40// 1-3岁
            , 55// 4-6岁
            , 75// 7-10岁
            , 85// 11-13岁
            , 85// 14-17岁
            , mo_ear_lactation// 乳母
            , mo_ear_pregnant};// 孕妇
    public static final float[] mo_rni = new float[]{15// 0-3月
            , 40// 4-12月
            , 50// 1-3岁
            , 65// 4-6岁
            , 90// 7-10岁
            , 100// 11-13岁
            , 100// 14-17岁
            , mo_rni_lactation// 乳母
            , mo_rni_pregnant};// 孕妇
    public static final float[] mo_ul = new float[]{NA// 0-3月
            , 200// 4-12月
            , 300// 1-3岁
            , 450// 4-6岁
            , 650// 7-10岁
            , 800// 11-13岁
            , 900};// 14岁以上（含成人）

    //钙：钙
    public static final Unit ca_unit = Unit.MG;
    public static final float[] ca_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18, 50};
    /**
     * Twelve entries, of which eight follow ca_period. Among the four extra slots only index 10
     * reads ca_ear_lactation; the two 160s are literals.
     */
    public static final float[] ca_ear = new float[]{NA// 0-3月
            , 500// 4-12月
            , 650// 1-3岁
            , 800// 4-6岁
            , 1000// 7-10岁
            , 800// 11-13岁
            , 650// 14-17岁
            , 800// 老年人
            , 160//孕妇
            , 0//乳妇
            , ca_ear_lactation//泌乳期
            , 160};//绝经后
    public static final float[] ca_rni = new float[]{250// 0-3月
            , 600// 4-12月
            , 800// 1-3岁
            , 1000// 4-6岁
            , 1200// 7-10岁
            , 1000// 11-13岁
            , 800// 14-17岁
            , 1000// 老年人
            , 160//孕妇
            , 0//乳妇
            , 200//泌乳期
            , 200};//绝经后
    /**
     * Eight values, one per ca_period entry, with no NA slot.
     */
    public static final float[] ca_ul = new float[]{1500, 1500, 2000, 2000, 2000, 2000, 2000, 2000};

    //磷：磷
    public static final Unit p_unit = Unit.MG;
    /**
     * Ten entries, while p_ear and p_rni have twelve and p_ul has ten.
     */
    public static final float[] p_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18, 50, 65, 80};
    public static final float[] p_ear = new float[]{NA// 0-3月
            , 250// 4-12月
            , 290// 1-3岁
            , 400// 4-6岁
            , 540// 7-10岁
            , 590// 11-13岁
            , 600// 14-17岁
            , 600// 老年人
            , 590// 孕妇
            , 560// 乳母
            , 0//泌乳期
            , 0};//绝经后
    public static final float[] p_rni = new float[]{180// 0-3月
            , 300// 4-12月
            , 350// 1-3岁
            , 470// 4-6岁
            , 640// 7-10岁
            , 710// 11-13岁
            , 720// 14-17岁
            , 720// 老年人
            , 700// 孕妇
            , 670// 乳母
            , 0//泌乳期
            , 0//绝经后
    };
    public static final float[] p_ul = new float[]{NA// 0-3月
            , NA// 4-12月
            , NA// 1-3岁
            , NA// 4-6岁
            , NA// 7-10岁
            , NA// 11-13岁
            , 3500// 14-17岁
            , 3500// 老年人
            , 3000// 孕妇
            , 3000};// 乳母

    //钾：钾
    public static final Unit k_unit = Unit.MG;
    public static final float[] k_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18};
    public static final float[] k_ai = new float[]{550// 0-3月
            , 900// 4-12月
            , 1200// 1-3岁
            , 1500// 4-6岁
            , 1900// 7-10岁
            , 2200// 11-13岁
            , 2000// 14-17岁
            , k_ai_lactation//乳母
            , k_ai_pregnant};//孕妇
    /**
     * No value for the two youngest slots. The seven entries match k_period.
     */
    public static final float[] k_pi = new float[]{NA// 0-3月
            , NA// 4-12月
            , 2100// 1-3岁
            , 2800// 4-6岁
            , 3400// 7-10岁
            , 3900// 11-13岁
            , 3600};// 14岁以上（含成人）

    //钠：钠
    public static final Unit na_unit = Unit.MG;
    public static final float[] na_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18, 50, 65, 80};
    /**
     * Ten values follow na_period, then na_ai_lactation and na_ai_pregnant, both of which are 0.
     */
    public static final float[] na_ai = new float[]{350// 0-3月
            , 700// 4-12月
            , 900// 1-3岁
            , 1200// 4-6岁
            , 1400// 7-10岁
            , 1600// 11-13岁
            , 1500// 14-17岁
            , 1400// 老年人
            , 1400// 孕妇
            , 1300// 乳母
            , na_ai_lactation//孕妇
            , na_ai_pregnant};//乳母
    public static final float[] na_pi = new float[]{NA// 0-3月
            , NA// 4-12月
            , 1200// 1-3岁
            , 1500// 4-6岁
            , 1900// 7-10岁
            , 2200// 11-13岁
            , 2000// >=14岁
            , 1900// 老年人
            , 1800// 孕妇
            , 1700};// 乳母

    //氯：氯
    public static final Unit cl_unit = Unit.MG;
    public static final float[] cl_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18, 50, 65, 80};
    /**
     * Same shape as na_ai: ten values plus the two zero constants.
     */
    public static final float[] cl_ai = new float[]{550// 0-3月
            , 1100// 4-12月
            , 1400// 1-3岁
            , 1900// 4-6岁
            , 2200// 7-10岁
            , 2500// 11-13岁
            , 2300// 14-17岁
            , 2200// 老年人
            , 2200// 孕妇
            , 2000// 乳母
            , cl_ai_lactation//孕妇
            , cl_ai_pregnant};//乳母

    //镁：镁
    public static final Unit mg_unit = Unit.MG;
    public static final float[] mg_period = new float[]{0.5f, 1, 4, 7, 11, 14, 18, 50, 65, 80};
    /**
     * The last slot is a literal 30 that equals mg_ear_pregnant but is not linked to it. mg_rni
     * ends the same way with 40.
     */
    public static final float[] mg_ear = new float[]{NA// 0-3月
            , 110// 4-12月
            , 130// 1-3岁
            , 180// 4-6岁
            , 250// 7-10岁
            , 270// 11-13岁
            , 280// 14-17岁
            , 280// 老年人
            , 270// 孕妇
            , 260// 乳母
            , mg_ear_lactation//孕妇
            , 30};//乳母
    public static final float[] mg_rni = new float[]{65// 0-3月
            , 140// 4-12月
            , 160// 1-3岁
            , 220// 4-6岁
            , 300// 7-10岁
            , 320// 11-13岁
            , 330// 14-17岁
            , 330// 老年人
            , 320// 孕妇
            , 310// 乳母
            , mg_rni_lactation//孕妇
            , 40};//乳母

    /**
     * Returns the display name for a key, or "" for any key not listed. A null key throws
     * NullPointerException, as with any string switch.
     */
    public static String getName(String name) {
        switch (name) {
            case "ca":
                return "钙";
            case "mg":
                return "镁";
            case "k":
                return "钾";
            case "na":
                return "钠";
            case "p":
                return "磷";
            case "fe":
                return "铁";
            case "zn":
                return "锌";
            case "cu":
                return "铜";
            case "mn":
                return "锰";
            case "se":
                return "硒";
            case "ash":
                return "灰分";
            default:
                return "";
        }
    }

    /**
     * Only "se" gives UG; every other key, unknown ones included, gives MG regardless of the
     * *_unit constants above. A null key throws NullPointerException.
     */
    public static Unit getUnit(String colName) {
        switch (colName) {
            case "se":
                return Unit.UG;
            default:
                return Unit.MG;
        }
    }
}
