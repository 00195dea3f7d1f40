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
}
