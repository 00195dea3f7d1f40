package cyrevex.food.nutrition.database.db2csv

import android.net.Uri

import java.util.Objects

import cyrevex.food.nutrition.database.NutritionContract

/**
 * Each entry ties a content URI and a csv file to its column types. allCols is both the query
 * projection and the csv column order.
 */
enum class Sheet(var uri: Uri, var fileName: String, var textCols: Array<String>, var intCols: Array<String>, var floatCols: Array<String>, var allCols: Array<String>) {
    ChoSheet(Objects.requireNonNull<Uri>(NutritionContract.CHOEntry.CONTENT_URI, "CONTENT_URI must not be null"),
            Data.CHO_FILE_NAME,
            Data.CHO_TEXT_COLS,
            Data.CHO_INT_COLS,
            Data.CHO_FLOAT_COLS,
            Objects.requireNonNull<Array<String>>(NutritionContract.CHOEntry.PROJECTION_ALL, "PROJECTION_ALL must not be null")),
    InfoSheet(Objects.requireNonNull<Uri>(NutritionContract.InfoEntry.CONTENT_URI, "CONTENT_URI must not be null"),
            Data.INFO_FILE_NAME,
            Data.INFO_TEXT_COLS,
            Data.INFO_INT_COLS,
            Data.INFO_FLOAT_COLS,
            Objects.requireNonNull<Array<String>>(NutritionContract.InfoEntry.SEARCH_PROJECTION, "SEARCH_PROJECTION must not be null")),
    BasicsSheet(Objects.requireNonNull<Uri>(NutritionContract.BasicsEntry.CONTENT_URI, "CONTENT_URI must not be null"),
            Data.BASICS_FILE_NAME,
            Data.BASICS_TEXT_COLS,
            Data.BASICS_INT_COLS,
            Data.BASICS_FLOAT_COLS,
            Objects.requireNonNull<Array<String>>(NutritionContract.BasicsEntry.PROJECTION_ALL, "PROJECTION_ALL must not be null")),
    VitaminSheet(Objects.requireNonNull<Uri>(NutritionContract.VitaminEntry.CONTENT_URI, "CONTENT_URI must not be null"),
            Data.VITAMIN_FILE_NAME,
            Data.VITAMIN_TEXT_COLS,
            Data.VITAMIN_INT_COLS,
            Data.VITAMIN_FLOAT_COLS,
            Objects.requireNonNull<Array<String>>(NutritionContract.VitaminEntry.PROJECTION_ALL, "PROJECTION_ALL must not be null")),
    ElementSheet(Objects.requireNonNull<Uri>(NutritionContract.MineralEntry.CONTENT_URI, "CONTENT_URI must not be null"),
            Data.ELEMENT_FILE_NAME,
            Data.ELEMENT_TEXT_COLS,
            Data.ELEMENT_INT_COLS,
            Data.ELEMENT_FLOAT_COLS,
            Objects.requireNonNull<Array<String>>(NutritionContract.MineralEntry.PROJECTION_ALL, "PROJECTION_ALL must not be null")),
    ProteinSheet(Objects.requireNonNull<Uri>(NutritionContract.ProteinEntry.CONTENT_URI, "CONTENT_URI must not be null"),
            Data.PROTEIN_FILE_NAME,
            Data.PROTEIN_TEXT_COLS,
            Data.PROTEIN_INT_COLS,
            Data.PROTEIN_FLOAT_COLS,
            arrayOf("code", "state", *Data.PROTEIN_FLOAT_COLS, "extra")),
    LipidSheet(Objects.requireNonNull<Uri>(NutritionContract.FatEntry.CONTENT_URI, "CONTENT_URI must not be null"),
            Data.LIPID_FILE_NAME,
            Data.LIPID_TEXT_COLS,
            Data.LIPID_INT_COLS,
            Data.LIPID_FLOAT_COLS,
            Data.LIPID_ALL_COLS),
}
