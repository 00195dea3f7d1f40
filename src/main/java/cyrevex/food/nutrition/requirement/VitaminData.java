/*
 * Holds vitamin and choline reference tables as static arrays, with a unit field per vitamin for
 * its figures. Each *_period array lists every band's lower age bound, and the matching tables
 * hold one entry per band in that order, often followed by lactation and pregnancy entries. There
 * are two layouts: flat arrays with one value per entry, and tables whose age rows have two gender
 * columns, ending in a one-element lactation row and a three-element pregnancy-stage row. getName
 * and getUnit map key strings to labels and units.
 */
package cyrevex.food.nutrition.requirement;

public class VitaminData {

    /*-----------------------------------------------------------------------------------*/

    public final static Unit va_unit = Unit.UG;
    /**
     * Marks a cell with no value, and every use here is in the 0.5-year band; -1 is not a real
     * amount, so a cell must be tested for it before any arithmetic.
     */
    public static final float NA = -1f;

    /**
     * 维生素A
     **/
    public final static float[] va_period = {0.5f, 1, 4, 7, 11, 14, 18};
    //乳母
    public final static float va_ear_lactation = 400;
    public final static float va_rni_lactation = 600;

    /**
     * These arrays themselves become the last rows of va_ear and va_rni, so the table row and the
     * field are the same array object.
     */
    public final static float[] va_ear_pregnant = {0, 50, 50};//孕妇 初、中、晚
    public final static float[] va_rni_pregnant = {0, 70, 70};//孕妇 初、中、晚

    /**
     * Rows 0–6 follow va_period with two gender columns, row 7 is the one-element lactation row,
     * and row 8 holds the three pregnancy stages. For example, age 15 falls in the 14 band, row 5,
     * {590, 450]. Row lengths differ, so a row's meaning has to be known before indexing it.
     */
    public final static float[][] va_ear = {
            {NA, NA},//0.5
            {220, 220},//1
            {260, 260},//4
            {360, 360},//7
            {480, 450},//11
            {590, 450},//14
            {560, 480},//18
            {va_ear_lactation},
            va_ear_pregnant
    };

    public final static float[][] va_rni = {
            {350, 350},//0.5
            {310, 310},//1
            {360, 360},//4
            {500, 500},//7
            {670, 630},//11
            {820, 630},//14
            {800, 700},//18
            {va_rni_lactation},
            va_rni_pregnant
    };

    //UL 顺序依次为：0.5、1、4、7、11、14、18
    public final static float[] va_ul = {600, 700, 900, 1500, 2100, 2700, 3000};

    /*-----------------------------------------------------------------------------------*/
    public final static Unit vd_unit = Unit.UG;

    /**
     * 维生素D
     **/
    public final static float[] vd_period = {0.5f, 1, 4, 7, 11, 14, 18, 50, 65};

    /**
     * Eleven entries against nine periods: the first nine follow vd_period, then two trailing
     * zeros, and vd_rni has the same shape.
     */
    public final static float[] vd_ear = {8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0};
    public final static float[] vd_rni = {10, 10, 10, 10, 10, 10, 10, 15, 15, 0, 0};
    /**
     * One UL per vd_period band, with no trailing entries.
     */
    public final static float[] vd_ul = {20, 20, 30, 45, 50, 50, 50, 50, 50};

    /*-----------------------------------------------------------------------------------*/
    public final static Unit ve_unit = Unit.MG;

    /**
     * 维生素E
     **/
    public final static float ve_ai_lactation = 3;

    public final static float[] ve_period = {0.5f, 1, 4, 7, 11, 14, 18};

    /**
     * Seven band values, then 3, which equals ve_ai_lactation but is written as a literal, so
     * editing that constant leaves this array unchanged, then a final 0.
     */
    public final static float[] ve_ai = {4, 6, 7, 9, 13, 14, 14, 3, 0};
    /**
     * UL per band, with none for the 0.5-year band.
     */
    public final static float[] ve_ul = {NA, 150, 200, 350, 500, 600, 700};

    /*-----------------------------------------------------------------------------------*/
    public final static Unit vk_unit = Unit.UG;

    /**
     * 维生素K
     **/
    public final static float vk_ai_lactation = 5;

    public final static float[] vk_period = {0.5f, 1, 4, 7, 11, 14, 18};

    /**
     * Same shape as ve_ai: seven band values, then 5 written literally rather than read from
     * vk_ai_lactation, then 0.
     */
    public final static float[] vk_ai = {10, 30, 40, 50, 70, 75, 80, 5, 0};

    /*-----------------------------------------------------------------------------------*/
    public final static Unit vb1_unit = Unit.MG;

    /**
     * 维生素B1（硫胺素）
     **/
    //乳母
    public final static float vb1_ear_lactation = 0.2f;
    public final static float vb1_rni_lactation = 0.3f;


    public final static float[] vb1_period = {0.5f, 1, 4, 7, 11, 14, 18};

    public final static float[] vb1_ear_pregnant = {0, 0.1f, 0.2f};//孕妇 初、中、晚
    public final static float[] vb1_rni_pregnant = {0, 0.2f, 0.3f};//孕妇 初、中、晚

    /**
     * Same row layout as va_ear: seven gender rows, a lactation row, then vb1_ear_pregnant by
     * reference.
     */
    public final static float[][] vb1_ear = {
            {NA, NA},//0.5
            {0.5f, 0.5f},//1
            {0.6f, 0.6f},//4
            {0.8f, 0.8f},//7
            {1.1f, 1f},//11
            {1.3f, 1.1f},//14
            {1.2f, 1f},//18
            {vb1_ear_lactation},
            vb1_ear_pregnant
    };

    public final static float[][] vb1_rni = {
            {0.3f, 0.3f},//0.5
            {0.6f, 0.6f},//1
            {0.8f, 0.8f},//4
            {1f, 1f},//7
            {1.3f, 1.1f},//11
            {1.6f, 1.3f},//14
            {1.4f, 1.2f},//18
            {vb1_rni_lactation},
            vb1_rni_pregnant
    };

    /*-----------------------------------------------------------------------------------*/
    public final static Unit vb2_unit = Unit.MG;

    /**
     * 维生素B2（核黄素）
     **/
    //乳母
    public final static float vb2_ear_lactation = 0.2f;
    public final static float vb2_rni_lactation = 0.3f;


    public final static float[] vb2_period = {0.5f, 1, 4, 7, 11, 14, 18};

    public final static float[] vb2_ear_pregnant = {0, 0.1f, 0.2f};//孕妇 初、中、晚
    public final static float[] vb2_rni_pregnant = {0, 0.2f, 0.3f};//孕妇 初、中、晚

    public final static float[][] vb2_ear = {
            {NA, NA},//0.5
            {0.5f, 0.5f},//1
            {0.6f, 0.6f},//4
            {0.8f, 0.8f},//7
            {1.1f, 0.9f},//11
            {1.3f, 1f},//14
            {1.2f, 1f},//18
            {vb2_ear_lactation},
            vb2_ear_pregnant
    };

    public final static float[][] vb2_rni = {
            {0.5f, 0.5f},//0.5
            {0.6f, 0.6f},//1
            {0.7f, 0.7f},//4
            {1f, 1f},//7
            {1.3f, 1.1f},//11
            {1.5f, 1.2f},//14
            {1.4f, 1.2f},//18
            {vb2_rni_lactation},
            vb2_rni_pregnant
    };

    /*-----------------------------------------------------------------------------------*/
    public final static Unit vb6_unit = Unit.MG;

    /**
     * 维生素B6
     **/
    public final static float vb6_ear_lactation = 0.2f;
    /**
     * Single increments, not per stage; vb6_ear and vb6_rni repeat these values as literals, so
     * constants and arrays have to be edited together.
     */
    public final static float vb6_ear_pregnant = 0.7f;

    public final static float vb6_rni_lactation = 0.3f;
    public final static float vb6_rni_pregnant = 0.8f;

    /**
     * Eight bands, adding a 50 band after the usual seven.
     */
    public final static float[] vb6_period = {0.5f, 1, 4, 7, 11, 14, 18, 50};

    //顺序依次为：0.5、1、4、7、11、14、18、50、乳母、孕妇
    public final static float[] vb6_ear = {NA, 0.5f, 0.6f, 0.8f, 1.1f, 1.2f, 1.2f, 1.3f, 0.2f, 0.7f};
    public final static float[] vb6_rni = {0.4f, 0.6f, 0.7f, 1f, 1.3f, 1.4f, 1.4f, 1.6f, 0.3f, 0.8f};
    /**
     * UL has only the eight band entries, with no lactation or pregnancy values.
     */
    public final static float[] vb6_ul = {NA, 20, 25, 35, 45, 55, 60, 60};

    /*-----------------------------------------------------------------------------------*/
    public final static Unit vb12_unit = Unit.UG;

    /**
     * 维生素B12
     **/
    public final static float vb12_ear_lactation = 0.6f;
    public final static float vb12_ear_pregnant = 0.4f;

    public final static float vb12_rni_lactation = 0.8f;
    public final static float vb12_rni_pregnant = 0.5f;

    public final static float[] vb12_period = {0.5f, 1, 4, 7, 11, 14, 18};

    /**
     * Unlike vb6_ear, the lactation and pregnancy slots read the named constants, so editing them
     * updates this array.
     */
    public final static float[] vb12_ear = {NA, 0.8f, 1f, 1.3f, 1.8f, 2f, 2f, vb12_ear_lactation, vb12_ear_pregnant};//顺序依次为：0.5、1、4、7、11、14、18、乳母、孕妇
    public final static float[] vb12_rni = {0.6f, 1f, 1.2f, 1.6f, 2.1f, 2.4f, 2.4f, vb12_rni_lactation, vb12_rni_pregnant};//顺序依次为：0.5、1、4、7、11、14、18、乳母、孕妇

    /*-----------------------------------------------------------------------------------*/
    public final static Unit vc_unit = Unit.MG;

    /**
     * 维生素C
     **/
    public final static float vc_ear_lactation = 40;
    public final static float vc_rni_lactation = 50;

    /**
     * Seven bands, while vc_ear and vc_rni have eleven entries; indices 9 and 10 hold the
     * older-male and older-female values, which have no matching period.
     */
    public final static float[] vc_period = {0.5f, 1, 4, 7, 11, 14, 18};

    public final static float[] vc_ear = {NA, 35, 40, 55, 75, 85, 85, vc_ear_lactation, 0, 10, 10};//顺序依次为：0.5、1、4、7、11、14、18、乳母、孕妇、年老男、年老女
    public final static float[] vc_rni = {40, 40, 50, 65, 90, 100, 100, vc_rni_lactation, 0, 15, 15};//顺序依次为：0.5、1、4、7、11、14、18、乳母、孕妇、年老男、年老女
    /**
     * One entry per vc_period band, each 200.
     */
    public final static float[] vc_pi = {200, 200, 200, 200, 200, 200, 200};
    public final static float[] vc_ul = {NA, 400, 600, 1000, 1400, 1800, 2000};

    /*-----------------------------------------------------------------------------------*/
    public final static Unit vb5_unit = Unit.MG;

    /**
     * 维生素B5
     **/
    public final static float vb5_ai_lactation = 2;
    public final static float vb5_ai_pregnant = 1;

    public final static float[] vb5_period = {0.5f, 1, 4, 7, 11, 14, 18};

    /**
     * Indices 7 and 8 repeat vb5_ai_lactation and vb5_ai_pregnant as literals rather than reading
     * them.
     */
    public final static float[] vb5_ai = {1.9f, 2.1f, 2.5f, 3.5f, 4.5f, 5f, 5f, 2f, 1f};

    /*-----------------------------------------------------------------------------------*/
    public final static Unit vm_unit = Unit.UG;

    /**
     * 叶酸
     **/
    public final static float vm_ear_lactation = 130;
    public final static float vm_rni_lactation = 150;

    public final static float vm_ear_pregnant = 200;
    public final static float vm_rni_pregnant = 200;

    public final static float[] vm_period = {0.5f, 1, 4, 7, 11, 14, 18};

    public final static float[] vm_ear = {NA, 130, 150, 210, 290, 320, 320, vm_ear_lactation, vm_ear_pregnant};//顺序依次为：0.5、1、4、7、11、14、18、乳母、孕妇
    public final static float[] vm_rni = {100, 160, 190, 250, 350, 400, 400, vm_rni_lactation, vm_rni_pregnant};//顺序依次为：0.5、1、4、7、11、14、18、乳母、孕妇
    /**
     * UL per band only, with none for 0.5 years.
     */
    public final static float[] vm_ul = {NA, 300, 400, 600, 800, 900, 1000};

    /*-----------------------------------------------------------------------------------*/
    public final static Unit vpp_unit = Unit.MG;

    /**
     * 维生素PP（烟酸）
     **/
    public final static float vpp_ear_lactation = 2f;
    public final static float vpp_rni_lactation = 3f;

    /**
     * Every stage is 0 for both EAR and RNI, so pregnancy adds nothing here.
     */
    public final static float[] vpp_ear_pregnant = {0, 0, 0};//孕妇 初、中、晚
    public final static float[] vpp_rni_pregnant = {0, 0, 0};//孕妇 初、中、晚

    /**
     * Ten bands reaching 80, so vpp_ear and vpp_rni have ten age rows before the lactation row at
     * index 10 and the pregnancy row at 11.
     */
    public final static float[] vpp_period = {0.5f, 1, 4, 7, 11, 14, 18, 50, 65, 80};

    public final static float[][] vpp_ear = {
            {NA, NA},//0.5
            {5, 5},//1
            {7, 6},//4
            {9, 8},//7
            {11, 10},//11
            {14, 11},//14
            {12, 10},//18
            {12, 10},//50
            {11, 9},//65
            {11, 8},//80
            {vpp_ear_lactation},
            vpp_ear_pregnant//孕妇
    };

    public final static float[][] vpp_rni = {
            {3, 3},//0.5
            {6, 6},//1
            {8, 8},//4
            {11, 10},//7
            {14, 12},//11
            {16, 13},//14
            {15, 12},//18
            {14, 12},//50
            {14, 11},//65
            {13, 10},//80
            {vpp_rni_lactation},
            vpp_rni_pregnant
    };

    //顺序依次为：0.5、1、4、7、11、14、18、50、65、80岁
    public final static float[] vpp_ul = {NA, 10, 15, 20, 25, 30, 35, 35, 35, 30};

    /*-----------------------------------------------------------------------------------*/
    public final static Unit choline_unit = Unit.MG;

    /**
     * 胆碱
     **/
    public final static float choline_ai_lactation = 120;

    public final static float[] choline_period = {0.5f, 1, 4, 7, 11, 14, 18};

    /**
     * Unlike the other pregnancy arrays, the early stage here is not 0: each stage is 20.
     */
    public final static float[] choline_ai_pregnant = {20, 20, 20};//孕妇 初、中、晚

    /**
     * Same layout as va_ear: seven gender rows, a lactation row, then choline_ai_pregnant by
     * reference.
     */
    public final static float[][] choline_ai = {
            {150, 150},//0.5
            {200, 200},//1
            {250, 250},//4
            {300, 300},//7
            {400, 400},//11
            {500, 400},//14
            {500, 400},//18
            {choline_ai_lactation},
            choline_ai_pregnant
    };

    /*-----------------------------------------------------------------------------------*/

    public final static float[] choline_ul = {NA, 1000, 1000, 1500, 2000, 2500, 3000};

    /*-----------------------------------------------------------------------------------*/
    public final static Unit vb7_unit = Unit.UG;

    /**
     * 维生素B7
     **/
    public final static float vb7_ai_lactation = 10;
    public final static float vb7_ai_pregnant = 0;

    public final static float[] vb7_period = {0.5f, 1, 4, 7, 11, 14, 18};

    /**
     * The pregnancy slot reads vb7_ai_pregnant, which is 0.
     */
    public final static float[] vb7_ai = {9, 17, 20, 25, 35, 40, 40, vb7_ai_lactation, vb7_ai_pregnant};//顺序依次为：0.5、1、4、7、11、14、18、乳母、孕妇

    /*------------------------------  Name&Unit  gets  ----------------------------------*/

    public static String getName(String name) {

        // Covers six keys; any other key, including ones VitaminReq uses such as vitamin_d,
        // returns an empty string.
        switch (name) {
            case "vitamin_a":
                return "维A RE";
            case "vitamin_b1":
                return "硫胺素";
            case "vitamin_b2":
                return "核黄素";
            case "vitamin_b3":
                return "烟酸NE";
            case "vitamin_c":
                return "维C";
            case "vitamin_e":
                return "维E";
        }

        return "";
    }

    public static Unit getUnit(String name) {


        // Gives UG for vitamin_a and MG for every other key, known or not, without reading the
        // *_unit fields above.
        switch (name) {
            case "vitamin_a":
                return Unit.UG;
            default:
                return Unit.MG;
        }
    }
}
