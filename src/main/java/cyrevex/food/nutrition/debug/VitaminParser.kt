/*
 * Loads a bundled CSV asset of vitamin values into the VitaminEntry content URI, inserting one
 * record per line after the header. Each vitamin column is stored as parsed, with no derived
 * fields, unlike the lipid and protein parsers.
 */
package cyrevex.food.nutrition.debug

import android.content.ContentValues
import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import cyrevex.food.nutrition.database.NutritionContract

class VitaminParser(val context: Context) {
    private val vitaminFileName = "02_vitamin.csv"

    /**
     * These are zero-based positions into each split row. Rows with fewer than 10 fields throw
     * IndexOutOfBoundsException.
     */
    var vitamin_code: Int = 0
        private set
    val vitamin_name_zh = 1
    val vitamin_state = 2
    val vitamin_a = 3
    val vitamin_b1 = 4
    val vitamin_b2 = 5
    val vitamin_b3 = 6
    val vitamin_c = 7
    val vitamin_e = 8
    val vitamin_extra = 9

    @Throws(IOException::class)
    fun parse() {
        val uri = NutritionContract.VitaminEntry.CONTENT_URI
        val inputStream = context.assets.open(vitaminFileName)
        val bufferReader = BufferedReader(InputStreamReader(inputStream))
        bufferReader.readLine() // skip first line
        var line = bufferReader.readLine()
        while (line != null) {
            val values = ContentValues()
            val splits = line.split(",")
            // code must be an integer string. Otherwise toInt throws NumberFormatException and
            // stops parse, leaving earlier rows already inserted.
            values.put("code", splits[vitamin_code].toInt())
            values.put("state", splits[vitamin_state])
            values.put("vitamin_a", splits[vitamin_a].parseFloat())
            values.put("vitamin_b1", splits[vitamin_b1].parseFloat())
            values.put("vitamin_b2", splits[vitamin_b2].parseFloat())
            values.put("vitamin_b3", splits[vitamin_b3].parseFloat())
            values.put("vitamin_c", splits[vitamin_c].parseFloat())
            values.put("vitamin_e", splits[vitamin_e].parseFloat())
            values.put("extra", splits[vitamin_extra])
            // There is one insert per row, and the Uri it returns is not used.
            context.contentResolver.insert(uri, values)
            line = bufferReader.readLine()
        }
        bufferReader.close()
    }
}
