/*
 * Holds the fixed names the CSV export depends on: one output file name per table and, for each
 * table, the columns read as text, as int and as float. Sheet binds these arrays to a content URI
 * and a full column list. Db2Csv checks each name in that full list against the three arrays here
 * to choose a cursor getter. A name found in none of them leaves the row one field short of its
 * header, and a name placed in two arrays is written twice.
 */
package cyrevex.food.nutrition.database.db2csv

/**
 * Column names for each table, grouped by the cursor getter used to read them. Db2Csv writes a
 * value only for names that appear in one of these arrays.
 */
class Data {
    /**
     * Every member lives in the companion, so each array is a single shared instance, and Sheet
     * passes these same references on. Kotlin arrays are mutable, so writing into one changes what
     * every later export reads.
     */
    companion object {

        // csv 文件名
        const val CHO_FILE_NAME = "006_cho.csv"
        /**
         * In plain string order "006_cho.csv" sorts ahead of "00_info.csv", because the character
         * 6 comes before the underscore, so a sort by name lists the cho file first.
         */
        const val INFO_FILE_NAME = "00_info.csv"
        const val BASICS_FILE_NAME = "01_basics.csv"
        const val VITAMIN_FILE_NAME = "02_vitamin.csv"
        const val ELEMENT_FILE_NAME = "03_element.csv"
        const val PROTEIN_FILE_NAME = "04_protein.csv"
        const val LIPID_FILE_NAME = "05_lipid.csv"

        // --------------------------------------- table cho ---------------------------------------
        val CHO_TEXT_COLS = arrayOf(
                "name_zh",
                "state",
                "extra"
        )
        /**
         * In every table only "code" is read with getInt, so it is always written as a whole
         * number with no decimal part.
         */
        val CHO_INT_COLS = arrayOf(
                "code"
        )
        val CHO_FLOAT_COLS = arrayOf(
                "gi",
                "dietary_fiber",
                "cho"
        )
        // --------------------------------------- table info ---------------------------------------
        val INFO_TEXT_COLS = arrayOf(
                "name_zh",
                "name_en",
                "alias",
                "en_main",
                "state",
                "refer",
                "origin"
        )
        val INFO_INT_COLS = arrayOf(
                "code"
        )
        /**
         * Db2Csv compares exact names, so this entry counts only if InfoSheet's full column list
         * holds a column named exactly "NULL". Otherwise no info column is read with getFloat.
         */
        val INFO_FLOAT_COLS = arrayOf(
                "NULL"
        )
        // --------------------------------------- table basics ---------------------------------------
        val BASICS_TEXT_COLS = arrayOf(
                "name_zh",
                "state"
        )
        val BASICS_INT_COLS = arrayOf(
                "code"
        )
        val BASICS_FLOAT_COLS = arrayOf(
                "edible",
                "energy_kcal",
                "energy_kj",
                "water",
                "cho",
                "fat",
                "protein",
                "ash"
        )
        // --------------------------------------- table vitamin ---------------------------------------
        val VITAMIN_TEXT_COLS = arrayOf(
                "name_zh",
                "state",
                "extra"
        )
        val VITAMIN_INT_COLS = arrayOf(
                "code"
        )
        val VITAMIN_FLOAT_COLS = arrayOf(
                "vitamin_a",
                "vitamin_b1",
                "vitamin_b2",
                "vitamin_b3",
                "trp",
                "vitamin_c",
                "vitamin_e"
        )
        // --------------------------------------- table element ---------------------------------------
        val ELEMENT_TEXT_COLS = arrayOf(
                "name_zh",
                "state"
        )
        val ELEMENT_INT_COLS = arrayOf(
                "code"
        )
        val ELEMENT_FLOAT_COLS = arrayOf(
                "ash",
                "ca",
                "p",
                "k",
                "mg",
                "na",
                "fe",
                "se",
                "cu",
                "zn",
                "mn"
        )
        // --------------------------------------- table protein ---------------------------------------
        val PROTEIN_TEXT_COLS = arrayOf(
                "name_zh",
                "state",
                "extra"
        )
        val PROTEIN_INT_COLS = arrayOf(
                "code"
        )
        val PROTEIN_FLOAT_COLS = arrayOf(
                "protein",
                "ile",
                "lys",
                "leu",
                "saa",
                "aaa",
                "thr",
                "trp",
                "val",
                "his"
        )
        // --------------------------------------- table lipid ---------------------------------------
        val LIPID_TEXT_COLS = arrayOf(
                "name_zh",
                "state",
                "extra"
        )
        val LIPID_INT_COLS = arrayOf(
                "code"
        )
        val LIPID_FLOAT_COLS = arrayOf(
                "fat",
                "tfa_weight",
                "cholesterol",
                "sfa",
                "mufa",
                "pufa",
                "la",
                "ala",
                "aa",
                "epa",
                "dha"
        )

        /**
         * Gives the lipid file both its header and its field order, with 14 names and so 14 fields
         * per row and "extra" last. "name_zh" is absent, so that entry of LIPID_TEXT_COLS is never
         * written for this table.
         */
        val LIPID_ALL_COLS = arrayOf(
                "code",
        "state",
        "fat",
        "tfa_weight",
        "cholesterol",
        "sfa",
        "mufa",
        "pufa",
        "la",
        "ala",
        "aa",
        "epa",
        "dha",
        "extra"
        )
    }
}
