/*
 * Loads the 03_element.csv asset into the mineral table: each line after the header is split on
 * commas, its fields are picked by the fixed indexes below, and the row is inserted through the
 * content resolver. The code must parse as an integer, state is stored as text, and each numeric
 * column passes through parseFloat, so unparseable text becomes -1 instead of stopping the import.
 */
package cyrevex.food.nutrition.debug

import android.content.ContentValues
import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import cyrevex.food.nutrition.database.NutritionContract

class ElementParser(val context: Context) {
    private val elementFileName = "03_element.csv"
    var element_code = 0
        private set
    /**
     * Index 1 is never read by parse, so that column is not stored in the mineral table.
     */
    val element_name_zh = 1
    val element_state = 2
    /**
     * Ash sits at index 3 and the mineral values run from index 4 to 13, so each data line needs
     * at least 14 comma-separated fields, or the lookup throws IndexOutOfBoundsException.
     */
    val element_ash = 3
    val element_ca = 4
    val element_p = 5
    val element_k = 6
    val element_mg = 7
    val element_na = 8
    val element_fe = 9
    val element_se = 10
    val element_cu = 11
    val element_zn = 12
    val element_mn = 13

    fun parse() {
        val uri = NutritionContract.MineralEntry.CONTENT_URI

        val inStream = context.assets.open(elementFileName)
        val inReader = BufferedReader(InputStreamReader(inStream))
        // skip the header row
        inReader.readLine()
        var line = inReader.readLine()
        while (line != null) {
            val content = ContentValues()
            // A comma inside any field would shift all later indexes and put values in the wrong
            // columns.
            val sep = line.split(",")
            content.put("code", sep[element_code].toInt())
            content.put("state", sep[element_state])
            content.put("ash", parseFloat(sep[element_ash]))
            content.put("ca", parseFloat(sep[element_ca]))
            content.put("p", parseFloat(sep[element_p]))
            content.put("k", parseFloat(sep[element_k]))
            content.put("mg", parseFloat(sep[element_mg]))
            content.put("na", parseFloat(sep[element_na]))
            content.put("fe", parseFloat(sep[element_fe]))
            content.put("se", parseFloat(sep[element_se]))
            content.put("cu", parseFloat(sep[element_cu]))
            content.put("zn", parseFloat(sep[element_zn]))
            content.put("mn", parseFloat(sep[element_mn]))

            context.contentResolver.insert(uri, content)
            line = inReader.readLine()
        }
        inReader.close()
    }

}
