/*
 * Gathers the names that the schema builder and the content provider share: the provider
 * authority, the content URIs, the MIME type strings and, for each of the eight tables, its column
 * names plus one or more ordered column lists. Each nested entry appends its TABLE_NAME to
 * BASE_CONTENT_URI to form CONTENT_URI, and to the two MIME prefixes to form LIST_TYPE and
 * ITEM_TYPE. NutritionDbHelper builds its CREATE TABLE statements from these column constants, and
 * NutritionProvider matches URIs by the same TABLE_NAME values, so SQL, URIs and queries stay in
 * step while every name comes from here. An array used as a projection fixes the order of the
 * cursor's columns.
 */
package cyrevex.food.nutrition.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class NutritionContract {
    /**
     * Private so the class can't be instantiated; every member is reached statically through the
     * class or its nested entries.
     */
    private NutritionContract(){
    }

    /**
     * Authority part of every content URI built here; NutritionProvider registers its URI patterns
     * under this same string, so a URI with any other authority matches no table there.
     */
    static final String CONTENT_AUTHORITY = "cyrevex.food.nutrition";
    /**
     * Separator for the MIME type strings, and between the authority and the table name.
     */
    static final String SLASH = "/";
    /**
     * These are MIME type prefixes, and each entry appends its table name, for example
     * "vnd.android.cursor.dir/cyrevex.food.nutrition/item_info" for InfoEntry.
     */
    static final String BASE_LIST_TYPE = "vnd.android.cursor.dir" + SLASH + CONTENT_AUTHORITY + SLASH;
    /**
     * Single-row counterpart of BASE_LIST_TYPE; each entry's ITEM_TYPE and LIST_TYPE differ only
     * in this prefix.
     */
    static final String BASE_ITEM_TYPE = "vnd.android.cursor.item" + SLASH + CONTENT_AUTHORITY + SLASH;
    static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Every table here except recorders has an integer CODE column, so an item_info row can be
     * matched with rows in the nutrient tables by equal code values.
     */
    public static final class InfoEntry implements BaseColumns {
        /**
         * _ID re-declares BaseColumns._ID ("_id") so every column is reachable as InfoEntry.X; the
         * other values are the literal SQL column names.
         */
        public final static String
                TABLE_NAME = "item_info",
                _ID = BaseColumns._ID,
                CODE = "code"             // integer
                , NAME_ZH = "name_zh"    // text
                , ALIAS = "alias"         // text
                , NAME_EN = "name_en"     // text
                , STATE = "state"         // text

                , ORIGIN = "origin"
                , REFER = "refer"
                , EN_MAIN = "en_main"

                ;
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        /**
         * For example ITEM_TYPE is vnd.android.cursor.item/cyrevex.food.nutrition/item_info.
         */
        static final String LIST_TYPE = BASE_LIST_TYPE + TABLE_NAME;
        static final String ITEM_TYPE = BASE_ITEM_TYPE + TABLE_NAME;

        /**
         * Columns requested for a full item_info row, in the order a cursor built from this
         * projection returns them.
         */
        public static final String[] PROJECTION_ALL = {CODE,
                ALIAS,
                NAME_EN,
                STATE,
                ORIGIN,
                REFER,
                EN_MAIN};

        /**
         * Includes NAME_ZH and leaves out ORIGIN and REFER, unlike PROJECTION_ALL.
         */
        public static final String[] SEARCH_PROJECTION = {CODE, NAME_ZH
                , ALIAS
                , NAME_EN
                , STATE
                , EN_MAIN};
    }

    /**
     * Columns of item_basics; apart from CODE, NAME_ZH and STATE, each column is created as REAL
     * by NutritionDbHelper.
     */
    public static final class BasicsEntry implements BaseColumns {
        public static final String
                TABLE_NAME = "item_basics",
                _ID = BaseColumns._ID,

                CODE = "code",           // integer
                NAME_ZH = "name_zh",
                EDIBLE = "edible",       // real
                WATER = "water",         // real
                PROTEIN = "protein",      // real
                FAT = "fat",          // real
                CHO = "cho",            // real
                ASH = "ash",          // real
                ENERGY_KCAL = "energy_kcal", // real
                ENERGY_KJ = "energy_kj",   // real
                STATE = "state";         // text

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        static final String LIST_TYPE = BASE_LIST_TYPE + TABLE_NAME;
        static final String ITEM_TYPE = BASE_ITEM_TYPE + TABLE_NAME;

        /**
         * Lists every column the item_basics table is created with except _ID; ENERGY_KJ appears
         * only in this list, not in COMPARE, NUMBERS or either HELPER list.
         */
        public static final String[] PROJECTION_ALL = {
                CODE,
                EDIBLE,
                WATER,
                ENERGY_KCAL, ENERGY_KJ,
                CHO,
                FAT,
                PROTEIN,
                ASH,
                STATE
        };

        /**
         * COMPARE is CODE and STATE followed by the six entries of NUMBERS in the same order, so
         * NUMBERS[i] is COMPARE[i + 2]; for example NUMBERS[2] and COMPARE[4] are both PROTEIN.
         */
        public final static String[]
                COMPARE = {CODE, STATE, EDIBLE, WATER, PROTEIN, FAT, CHO, ENERGY_KCAL},
                NUMBERS = {EDIBLE, WATER, PROTEIN, FAT, CHO, ENERGY_KCAL};

        /**
         * HELPER_ALL is COMPARE with ASH appended, and HELPER_NUMBERS below is NUMBERS with ASH
         * appended, so the two-place offset between them still holds.
         */
        public final static String[] HELPER_ALL = {CODE,
                STATE,
                EDIBLE,
                WATER,
                PROTEIN,
                FAT,
                CHO,
                ENERGY_KCAL,
                ASH};
        public final static String[] HELPER_NUMBERS = {EDIBLE,
                WATER,
                PROTEIN,
                FAT,
                CHO,
                ENERGY_KCAL,
                ASH};
    }

    /**
     * Columns of item_fat; each fatty-acid group has a *_WEIGHT column and a *_PERCENT column
     * whose SQL name is the bare abbreviation, for example SFA_WEIGHT is "sfa_weight" and
     * SFA_PERCENT is "sfa".
     */
    public static final class FatEntry implements BaseColumns {
        public static final String
                TABLE_NAME = "item_fat",
                _ID = BaseColumns._ID,

                CODE = "code",          // integer
                NAME_ZH = "name_zh",
                STATE = "state",        // text
                EXTRA = "extra",                // text

                FAT = "fat",            // real 脂肪含量
                CHOLESTEROL = "cholesterol",        // real 胆固醇含量

                TFA_WEIGHT = "tfa_weight",      // real
                TFA_PERCENT = "tfa",     // real

                // 脂肪酸组成
                SFA_WEIGHT = "sfa_weight",      // real
                SFA_PERCENT = "sfa",     // real
                MUFA_WEIGHT = "mufa_weight",    // real
                MUFA_PERCENT = "mufa",   // real
                PUFA_WEIGHT = "pufa_weight",    // real
                PUFA_PERCENT = "pufa",   // real

                // 多不饱和脂肪酸
                LA_WEIGHT = "la_weight",        // real
                LA_PERCENT = "la",       // real
                ALA_WEIGHT = "ala_weight",      // real
                ALA_PERCENT = "ala",     // real

                AA_WEIGHT = "aa_weight",        // real
                AA_PERCENT = "aa",       // real

                EPA_WEIGHT = "epa_weight",      // real
                EPA_PERCENT = "epa",     // real
                DHA_WEIGHT = "dha_weight",
                DHA_PERCENT = "dha";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        static final String LIST_TYPE = BASE_LIST_TYPE + TABLE_NAME;
        static final String ITEM_TYPE = BASE_ITEM_TYPE + TABLE_NAME;

        /**
         * Each pair is listed percent first, then weight, except TFA, which is weight first; STATE
         * and EXTRA come last.
         */
        public static final String[] PROJECTION_ALL = {CODE,
                FAT,
                CHOLESTEROL,
                TFA_WEIGHT,
                TFA_PERCENT,
                SFA_PERCENT,
                SFA_WEIGHT,
                MUFA_PERCENT,
                MUFA_WEIGHT,
                PUFA_PERCENT,
                PUFA_WEIGHT,
                LA_PERCENT,
                LA_WEIGHT,
                ALA_PERCENT,
                ALA_WEIGHT,
                AA_PERCENT,
                AA_WEIGHT,
                EPA_PERCENT,
                EPA_WEIGHT,
                DHA_PERCENT,
                DHA_WEIGHT,
                STATE,
                EXTRA,
        };

        /**
         * COMPARE is CODE and STATE followed by NUMBERS in the same order; besides CHOLESTEROL and
         * TFA_WEIGHT, only percent columns are listed, and FAT and EXTRA are in neither array.
         */
        public final static String[]
                COMPARE = {CODE, STATE, CHOLESTEROL, TFA_WEIGHT, SFA_PERCENT, MUFA_PERCENT, PUFA_PERCENT,
                LA_PERCENT, ALA_PERCENT, AA_PERCENT, EPA_PERCENT, DHA_PERCENT},
                NUMBERS = {CHOLESTEROL, TFA_WEIGHT, SFA_PERCENT, MUFA_PERCENT, PUFA_PERCENT,
                        LA_PERCENT, ALA_PERCENT, AA_PERCENT, EPA_PERCENT, DHA_PERCENT};

        /**
         * Every numeric column of item_fat except FAT, in the same order as PROJECTION_ALL.
         */
        public final static String[] HELPER_NUMBERS = {
                CHOLESTEROL,
                TFA_WEIGHT,
                TFA_PERCENT,
                SFA_PERCENT,
                SFA_WEIGHT,
                MUFA_PERCENT,
                MUFA_WEIGHT,
                PUFA_PERCENT,
                PUFA_WEIGHT,
                LA_PERCENT,
                LA_WEIGHT,
                ALA_PERCENT,
                ALA_WEIGHT,
                AA_PERCENT,
                AA_WEIGHT,
                EPA_PERCENT,
                EPA_WEIGHT,
                DHA_PERCENT,
                DHA_WEIGHT
        };
        /**
         * CODE, STATE and FAT followed by HELPER_NUMBERS, so HELPER_NUMBERS[i] is HELPER_ALL[i +
         * 3], a three-place offset where COMPARE and NUMBERS have two.
         */
        public final static String[] HELPER_ALL = {
                CODE,
                STATE,
                FAT,
                CHOLESTEROL,
                TFA_WEIGHT,
                TFA_PERCENT,
                SFA_PERCENT,
                SFA_WEIGHT,
                MUFA_PERCENT,
                MUFA_WEIGHT,
                PUFA_PERCENT,
                PUFA_WEIGHT,
                LA_PERCENT,
                LA_WEIGHT,
                ALA_PERCENT,
                ALA_WEIGHT,
                AA_PERCENT,
                AA_WEIGHT,
                EPA_PERCENT,
                EPA_WEIGHT,
                DHA_PERCENT,
                DHA_WEIGHT
        };
    }

    /**
     * Columns of item_protein: PROTEIN, SCORE, and nine short-named columns from ILE to HIS, each
     * paired with a *_PER_GRAM column.
     */
    public static final class ProteinEntry implements BaseColumns {
        public static final String
                TABLE_NAME = "item_protein",
                _ID = BaseColumns._ID,

                CODE = "code",           // integer
                NAME_ZH = "name_zh",
                STATE = "state",         // text
                EXTRA = "extra",                // text

                PROTEIN = "protein",      // real total protein
                SCORE = "score",         // real
                ILE = "ile",          // real
                ILE_PER_GRAM = "ile_per_gram", // real
                LEU = "leu",          // real
                LEU_PER_GRAM = "leu_per_gram", // real
                LYS = "lys",          // real
                LYS_PER_GRAM = "lys_per_gram", // real
                SAA = "saa",          // real
                SAA_PER_GRAM = "saa_per_gram", // real
                AAA = "aaa",          // real
                AAA_PER_GRAM = "aaa_per_gram", // real
                THR = "thr",          // real
                THR_PER_GRAM = "thr_per_gram", // real
                TRP = "trp",          // real
                TRP_PER_GRAM = "trp_per_gram", // real
                VAL = "val",          // real
                VAL_PER_GRAM = "val_per_gram", // real
                HIS = "his",          // real
                HIS_PER_GRAM = "his_per_gram";  // real

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        static final String LIST_TYPE = BASE_LIST_TYPE + TABLE_NAME;
        static final String ITEM_TYPE = BASE_ITEM_TYPE + TABLE_NAME;

        /**
         * The nine base columns come before their nine *_PER_GRAM companions, then STATE and
         * EXTRA; SCORE is in COMPARE, NUMBERS and both HELPER lists but not here.
         */
        public static final String[] PROJECTION_ALL = {CODE,
                PROTEIN,
                ILE,
                LEU,
                LYS,
                SAA,
                AAA,
                THR,
                TRP,
                VAL,
                HIS,
                ILE_PER_GRAM,
                LEU_PER_GRAM,
                LYS_PER_GRAM,
                SAA_PER_GRAM,
                AAA_PER_GRAM,
                THR_PER_GRAM,
                TRP_PER_GRAM,
                VAL_PER_GRAM,
                HIS_PER_GRAM,
                STATE,
                EXTRA
        };

        /**
         * Unlike the other entries, COMPARE puts SCORE right after CODE and STATE last, so
         * NUMBERS[i] is COMPARE[i + 1] for i from 0 to 9; for example NUMBERS[0] and COMPARE[1]
         * are both SCORE.
         */
        public final static String[]
                COMPARE = {CODE, SCORE, ILE, LEU, LYS, SAA, AAA, THR, TRP, VAL, HIS, STATE},
                NUMBERS = {SCORE, ILE, LEU, LYS, SAA, AAA, THR, TRP, VAL, HIS};

        /**
         * SCORE, then the nine base columns, then their nine *_PER_GRAM companions; PROTEIN is
         * left out.
         */
        public final static String[] HELPER_NUMBERS = {SCORE,
                ILE,
                LEU,
                LYS,
                SAA,
                AAA,
                THR,
                TRP,
                VAL,
                HIS,
                ILE_PER_GRAM,
                LEU_PER_GRAM,
                LYS_PER_GRAM,
                SAA_PER_GRAM,
                AAA_PER_GRAM,
                THR_PER_GRAM,
                TRP_PER_GRAM,
                VAL_PER_GRAM,
                HIS_PER_GRAM
        };

        /**
         * CODE, SCORE and PROTEIN, then the eighteen columns of HELPER_NUMBERS from ILE onward,
         * then STATE.
         */
        public final static String[] HELPER_ALL = {
                CODE,
                SCORE,
                PROTEIN,
                ILE,
                LEU,
                LYS,
                SAA,
                AAA,
                THR,
                TRP,
                VAL,
                HIS,
                ILE_PER_GRAM,
                LEU_PER_GRAM,
                LYS_PER_GRAM,
                SAA_PER_GRAM,
                AAA_PER_GRAM,
                THR_PER_GRAM,
                TRP_PER_GRAM,
                VAL_PER_GRAM,
                HIS_PER_GRAM,
                STATE
        };
    }

    /**
     * Columns of item_vitamin; TRP has the same SQL name "trp" as ProteinEntry.TRP, so it is
     * qualified by entry class when both tables are used.
     */
    public static final class VitaminEntry implements BaseColumns {
        public static final String
                TABLE_NAME = "item_vitamin",
                _ID = BaseColumns._ID,

                CODE = "code",           // integer
                NAME_ZH = "name_zh",
                STATE = "state",         // text
                EXTRA = "extra",                // text

                VITAMIN_A = "vitamin_a",    // real
                VITAMIN_B1 = "vitamin_b1",  // real
                VITAMIN_B2 = "vitamin_b2",  // real
                VITAMIN_B3 = "vitamin_b3",  // real
                VITAMIN_C = "vitamin_c",    // real
                VITAMIN_E = "vitamin_e",    // real
                TRP = "trp";          // real

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        static final String LIST_TYPE = BASE_LIST_TYPE + TABLE_NAME;
        static final String ITEM_TYPE = BASE_ITEM_TYPE + TABLE_NAME;

        /**
         * TRP is projected here but is in neither COMPARE, NUMBERS nor either HELPER list.
         */
        public static final String[] PROJECTION_ALL = {CODE,
                VITAMIN_A,
                VITAMIN_B1,
                VITAMIN_B2,
                VITAMIN_B3,
                VITAMIN_C,
                VITAMIN_E,
                TRP,
                STATE,
                EXTRA};

        /**
         * COMPARE is CODE and STATE followed by NUMBERS; HELPER_ALL and HELPER_NUMBERS below hold
         * the same columns in the same order as these two.
         */
        public final static String[]
                COMPARE = {CODE, STATE, VITAMIN_A, VITAMIN_B1, VITAMIN_B2, VITAMIN_B3, VITAMIN_C, VITAMIN_E},
                NUMBERS = {VITAMIN_A, VITAMIN_B1, VITAMIN_B2, VITAMIN_B3, VITAMIN_C, VITAMIN_E};

        public final static String[] HELPER_ALL = {
                CODE,
                STATE,
                VITAMIN_A,
                VITAMIN_B1,
                VITAMIN_B2,
                VITAMIN_B3,
                VITAMIN_C,
                VITAMIN_E
        };

        public final static String[] HELPER_NUMBERS = {
                VITAMIN_A,
                VITAMIN_B1,
                VITAMIN_B2,
                VITAMIN_B3,
                VITAMIN_C,
                VITAMIN_E
        };
    }

    /**
     * Columns of item_mineral, one per short name from CA to CU plus ASH; this table has no EXTRA
     * column.
     */
    public static final class MineralEntry implements BaseColumns {
        public static final String
                TABLE_NAME = "item_mineral",
                _ID = BaseColumns._ID,

                CODE = "code",           // integer
                NAME_ZH = "name_zh",
                STATE = "state",         // text

                ASH = "ash",
                CA = "ca",
                NA = "na",
                MG = "mg",
                K = "k",
                P = "p",
                FE = "fe",
                MN = "mn",
                ZN = "zn",
                SE = "se",
                CU = "cu";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        static final String LIST_TYPE = BASE_LIST_TYPE + TABLE_NAME;
        static final String ITEM_TYPE = BASE_ITEM_TYPE + TABLE_NAME;

        /**
         * The order here differs from the CREATE TABLE order in NutritionDbHelper; a cursor built
         * from this projection follows this order.
         */
        public static final String[] PROJECTION_ALL = {
                CODE,
                ASH,
                CA,
                P,
                K,
                MG,
                NA,
                FE,
                SE,
                CU,
                ZN,
                MN,
                STATE
        };

        /**
         * COMPARE and HELPER_ALL below hold the same columns in the same order as PROJECTION_ALL,
         * with STATE last rather than second.
         */
        public final static String[] COMPARE = {
                CODE,
                ASH,
                CA,
                P,
                K,
                MG,
                NA,
                FE,
                SE,
                CU,
                ZN,
                MN,
                STATE
        };
        /**
         * NUMBERS starts with ASH and HELPER_NUMBERS below does not, so NUMBERS[i] is
         * HELPER_NUMBERS[i - 1] for i from 1 to 10.
         */
        public final static String[] NUMBERS = {
                ASH,
                CA,
                P,
                K,
                MG,
                NA,
                FE,
                SE,
                CU,
                ZN,
                MN
        };

        public final static String[] HELPER_ALL = {
                CODE,
                ASH,
                CA,
                P,
                K,
                MG,
                NA,
                FE,
                SE,
                CU,
                ZN,
                MN,
                STATE
        };

        public final static String[] HELPER_NUMBERS = {
                CA,
                P,
                K,
                MG,
                NA,
                FE,
                SE,
                CU,
                ZN,
                MN
        };
    }

    /**
     * Columns of item_cho; the Java name FIBER maps to the SQL column "dietary_fiber", which is
     * the name raw SQL has to use.
     */
    public static final class CHOEntry implements BaseColumns {
        public static final String
                TABLE_NAME = "item_cho",
                _ID = BaseColumns._ID,

                CODE = "code",           // integer
                NAME_ZH = "name_zh",
                STATE = "state",         // text
                EXTRA = "extra",                // String

                CHO = "cho",            // real
                FIBER = "dietary_fiber", // real
                GI = "gi";            // real

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
        static final String LIST_TYPE = BASE_LIST_TYPE + TABLE_NAME;
        static final String ITEM_TYPE = BASE_ITEM_TYPE + TABLE_NAME;

        public static final String[] PROJECTION_ALL = {
                CODE,
                CHO,
                FIBER,
                GI,
                STATE,
                EXTRA,
        };

        /**
         * COMPARE is CODE and STATE followed by NUMBERS; CHO is in neither and is added only to
         * HELPER_ALL, at the end.
         */
        public final static String[]
                COMPARE = {CODE, STATE, FIBER, GI},
                NUMBERS = {FIBER, GI};

        public final static String[] HELPER_ALL = {
                CODE,
                STATE,
                FIBER,
                GI,
                CHO
        };

        public final static String[] HELPER_NUMBERS = {
                FIBER, GI
        };
    }

    /**
     * Columns of the recorders table, which has no CODE or STATE column; TABLE_NAME and the MIME
     * types are package-private while the columns and CONTENT_URI are public.
     */
    public static final class RecorderEntry implements BaseColumns {
        static final String
                TABLE_NAME = "recorders",
                ITEM_TYPE = BASE_ITEM_TYPE + TABLE_NAME,
                LIST_TYPE = BASE_LIST_TYPE + TABLE_NAME;

        public static final String
                _ID = BaseColumns._ID,
                DATE = "date",
                NAME = "name",                 // text
                ICON = "icon",
                CONTENT = "content";                // text

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);

        /**
         * _ID is not listed, so a cursor queried with this projection has no _id column.
         */
        public static final String[] PROJECTION_ALL = {
                DATE,
                NAME,
                ICON,
                CONTENT,
        };
    }
}
