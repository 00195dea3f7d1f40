/*
 * Pairs each table's content URI with its output file name, its text, int and float arrays from
 * Data, and the full column list. Db2Csv uses that list as the query projection, the header and
 * the field order. Db2Csv iterates values(), so the order of the entries here is the order in
 * which files are written.
 */
package cyrevex.food.nutrition.database.db2csv

import android.net.Uri

import cyrevex.food.nutrition.database.NutritionContract

/**
 * Every property is var, so reassigning one on an entry changes every later export of that table.
 */
enum class Sheet(var uri: Uri, var fileName: String, var textCols: Array<String>, var intCols: Array<String>, var floatCols: Array<String>, var allCols: Array<String>) {
    ChoSheet(NutritionContract.CHOEntry.CONTENT_URI,
            Data.CHO_FILE_NAME,
            Data.CHO_TEXT_COLS,
            Data.CHO_INT_COLS,
            Data.CHO_FLOAT_COLS,
            NutritionContract.CHOEntry.PROJECTION_ALL),
    InfoSheet(NutritionContract.InfoEntry.CONTENT_URI,
            Data.INFO_FILE_NAME,
            Data.INFO_TEXT_COLS,
            Data.INFO_INT_COLS,
            Data.INFO_FLOAT_COLS,
            NutritionContract.InfoEntry.SEARCH_PROJECTION),
    BasicsSheet(NutritionContract.BasicsEntry.CONTENT_URI,
            Data.BASICS_FILE_NAME,
            Data.BASICS_TEXT_COLS,
            Data.BASICS_INT_COLS,
            Data.BASICS_FLOAT_COLS,
            NutritionContract.BasicsEntry.PROJECTION_ALL),
    VitaminSheet(NutritionContract.VitaminEntry.CONTENT_URI,
            Data.VITAMIN_FILE_NAME,
            Data.VITAMIN_TEXT_COLS,
            Data.VITAMIN_INT_COLS,
            Data.VITAMIN_FLOAT_COLS,
            NutritionContract.VitaminEntry.PROJECTION_ALL),
    ElementSheet(NutritionContract.MineralEntry.CONTENT_URI,
            Data.ELEMENT_FILE_NAME,
            Data.ELEMENT_TEXT_COLS,
            Data.ELEMENT_INT_COLS,
            Data.ELEMENT_FLOAT_COLS,
            NutritionContract.MineralEntry.PROJECTION_ALL),
    /**
     * The spread builds 13 names: "code", "state", the ten protein float columns and "extra".
     * "name_zh" is left out, so that column never reaches the protein file.
     */
    ProteinSheet(NutritionContract.ProteinEntry.CONTENT_URI,
            Data.PROTEIN_FILE_NAME,
            Data.PROTEIN_TEXT_COLS,
            Data.PROTEIN_INT_COLS,
            Data.PROTEIN_FLOAT_COLS,
            arrayOf("code", "state", *Data.PROTEIN_FLOAT_COLS, "extra")),
    LipidSheet(NutritionContract.FatEntry.CONTENT_URI,
            Data.LIPID_FILE_NAME,
            Data.LIPID_TEXT_COLS,
            Data.LIPID_INT_COLS,
            Data.LIPID_FLOAT_COLS,
            Data.LIPID_ALL_COLS),
}
