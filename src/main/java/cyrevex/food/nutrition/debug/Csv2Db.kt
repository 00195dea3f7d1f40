/*
 * Fills each nutrition table from its CSV asset and reports the result as a short string, and also
 * copies the app's database file out to external storage. Every parseX method follows the same
 * steps: it runs the matching parser, which inserts through the content resolver, then queries the
 * same URI with no selection and reads row and column counts from the cursor before closing it.
 * The counts therefore cover every row now in the table, not just the rows this call inserted.
 * Failures come back as returned strings in copy2External and on a null cursor, but exceptions
 * thrown by the parsers are not caught.
 */
package cyrevex.food.nutrition.debug

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import cyrevex.food.nutrition.database.NutritionContract

class Csv2Db(val context: Context) {
    private val TAG = "Csv2Db"

    /**
     * Returns the absolute path of the copy, or a message string when storage is not writable or
     * anything throws; if the database file does not exist yet, no copy is made but the target
     * path is still returned.
     */
    fun copy2External(): String {
        try {
            val sd = Environment.getExternalStorageDirectory()

            // Without this check, opening the FileOutputStream below on unwritable storage would
            // throw and end in the catch.
            if (sd.canWrite()) {
                val backupDBPath = "nutrition_final.db" // From SD directory.
                // Where the app keeps its database, on a phone data/data/<package>/databases/.
                val currentDB = context.getDatabasePath("nutrition_final.db")
                val backupDB = File(sd, backupDBPath)
                if (currentDB.exists()) {
                    if (backupDB.exists()) backupDB.delete()
                    val src = FileInputStream(currentDB).channel
                    val dst = FileOutputStream(backupDB).channel
                    // Copies from position 0 for src.size() bytes, the length of the database file
                    // at this moment.
                    dst.transferFrom(src, 0, src.size())
                    src.close()
                    dst.close()
                }
                return backupDB.absolutePath
            } else {
                return "storage is not writable..."
            }
        } catch (e: Exception) {
            Log.e("copyDB", "something happened...")
            e.printStackTrace()
            return "copy DB failed..."
        }
    }

    fun parseInfo(): String {
        // The parser inserts first, so the query below sees the new rows through the same
        // provider.
        InfoParser(context).parse()

        val uri = NutritionContract.InfoEntry.CONTENT_URI
        val projection = NutritionContract.InfoEntry.SEARCH_PROJECTION
        val c = context.contentResolver.query(uri, projection, null, null, null)
        if (c == null) {
            Log.e("Csv2Db", "info parse got null cursor")
            return "info parse failed..."
        } else {
            // The getInt and getString reads below take their values from the row this moves to.
            c.moveToFirst()
            val rowCount = c.count
            val colCount = c.columnCount
            Log.e(TAG, "info table has $rowCount recorder and $colCount columns")
            Log.e(TAG, c.columnNames.toString())

            // Columns are looked up by name, so these strings must match the keys InfoParser puts:
            // code, state, name_zh, alias, name_en and en_main.
            val code = c.getInt(c.getColumnIndex("code"))
            val state = c.getString(c.getColumnIndex("state"))
            val nameZh = c.getString(c.getColumnIndex("name_zh"))
            val alias = c.getString(c.getColumnIndex("alias"))
            val nameEn = c.getString(c.getColumnIndex("name_en"))
            val enMain = c.getString(c.getColumnIndex("en_main"))

            Log.e(TAG, "$code  $state  $nameZh  $alias  $nameEn  $enMain")
            c.close()
            // Example: with 1500 rows in the table and a six-column projection, this returns "info
            // table has 1500 recorder and 6 columns".
            return "info table has $rowCount recorder and $colCount columns"
        }
    }

    fun parseBasics(): String {
        // Same steps as parseInfo, but only the counts and column names are logged, not any row
        // values.
        BasicsParser(context).parse()

        val uri = NutritionContract.BasicsEntry.CONTENT_URI
        val projection = NutritionContract.BasicsEntry.PROJECTION_ALL
        val c = context.contentResolver.query(uri, projection, null, null, null)
        if (c == null) {
            Log.e("Csv2Db", "basics parse got null cursor")
            return "basics parse failed..."
        } else {
            c.moveToFirst()
            val rowCount = c.count
            val colCount = c.columnCount
            Log.e(TAG, "basics table has $rowCount recorder and $colCount columns")
            Log.e(TAG, c.columnNames.toString())

            c.close()
            return "basics table has $rowCount recorder and $colCount columns"
        }
    }

    fun parseVitamin(): String {
        VitaminParser(context).parse()

        val uri = NutritionContract.VitaminEntry.CONTENT_URI
        val projection = NutritionContract.VitaminEntry.PROJECTION_ALL
        val c = context.contentResolver.query(uri, projection, null, null, null)
        if (c == null) {
            Log.e("Csv2Db", "vitamin parse got null cursor")
            return "vitamin parse failed..."
        } else {
            c.moveToFirst()
            val rowCount = c.count
            val colCount = c.columnCount
            Log.e(TAG, "vitamin table has $rowCount recorder and $colCount columns")
            Log.e(TAG, c.columnNames.toString())

            c.close()
            return "vitamin table has $rowCount recorder and $colCount columns"
        }
    }

    /**
     * ElementParser writes to the mineral entry, so the read-back uses MineralEntry.
     */
    fun parseElement(): String {
        ElementParser(context).parse()

        val uri = NutritionContract.MineralEntry.CONTENT_URI
        val projection = NutritionContract.MineralEntry.PROJECTION_ALL
        val c = context.contentResolver.query(uri, projection, null, null, null)
        if (c == null) {
            Log.e("Csv2Db", "element parse got null cursor")
            return "element parse failed..."
        } else {
            c.moveToFirst()
            val rowCount = c.count
            val colCount = c.columnCount
            Log.e(TAG, "element table has $rowCount recorder and $colCount columns")
            Log.e(TAG, c.columnNames.toString())

            c.close()
            return "element table has $rowCount recorder and $colCount columns"
        }
    }

    fun parseLipid(): String {
        // The read-back goes through FatEntry's URI, which is where this method expects
        // LipidParser's rows.
        LipidParser(context).parse()

        val uri = NutritionContract.FatEntry.CONTENT_URI
        val projection = NutritionContract.FatEntry.PROJECTION_ALL
        val c = context.contentResolver.query(uri, projection, null, null, null)
        if (c == null) {
            Log.e("Csv2Db", "lipid parse got null cursor")
            return "lipid parse failed..."
        } else {
            c.moveToFirst()
            val rowCount = c.count
            val colCount = c.columnCount
            Log.e(TAG, "lipid table has $rowCount recorder and $colCount columns")
            Log.e(TAG, c.columnNames.toString())

            c.close()
            return "lipid table has $rowCount recorder and $colCount columns"
        }
    }

    fun parseProtein(): String {
        ProteinParser(context).parse()

        val uri = NutritionContract.ProteinEntry.CONTENT_URI
        val projection = NutritionContract.ProteinEntry.PROJECTION_ALL
        val c = context.contentResolver.query(uri, projection, null, null, null)
        if (c == null) {
            Log.e("Csv2Db", "protein parse got null cursor")
            return "protein parse failed..."
        } else {
            c.moveToFirst()
            val rowCount = c.count
            val colCount = c.columnCount
            Log.e(TAG, "protein table has $rowCount recorder and $colCount columns")
            Log.e(TAG, c.columnNames.toString())

            c.close()
            return "protein table has $rowCount recorder and $colCount columns"
        }
    }

    fun parseCho(): String {
        ChoParser(context).parse()

        val uri = NutritionContract.CHOEntry.CONTENT_URI
        val projection = NutritionContract.CHOEntry.PROJECTION_ALL
        val c = context.contentResolver.query(uri, projection, null, null, null)
        if (c == null) {
            Log.e("Csv2Db", "cho parse got null cursor")
            return "cho parse failed..."
        } else {
            c.moveToFirst()
            val rowCount = c.count
            val colCount = c.columnCount
            Log.e(TAG, "cho table has $rowCount recorder and $colCount columns")
            Log.e(TAG, c.columnNames.toString())

            c.close()
            return "cho table has $rowCount recorder and $colCount columns"
        }
    }
}
