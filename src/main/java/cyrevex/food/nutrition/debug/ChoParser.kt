/*
 * Loads the 06_cho.csv asset into the table behind the CHO content URI, with one insert per data
 * line after the header. Each line is split on commas and read through the fixed index fields
 * below, and numeric columns go through parseFloat, which turns unparseable text into -1.
 */
package cyrevex.food.nutrition.debug

import android.content.ContentValues
import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import cyrevex.food.nutrition.database.NutritionContract

class ChoParser(val context: Context) {
    private val choFileName = "06_cho.csv"
    var cho_code = 0
        private set
    val cho_name_zh = 1
    val cho = 2
    val cho_dietary_fiber = 3
    val cho_gi = 4
    /**
     * In this file state is the last column (index 5), after the numeric values, unlike the basics
     * and element files where it sits at index 2.
     */
    val cho_state = 5

    fun parse() {
        val uri = NutritionContract.CHOEntry.CONTENT_URI

        val inStream = context.assets.open(choFileName)
        val inReader = BufferedReader(InputStreamReader(inStream))
        // skip the header row
        inReader.readLine()
        var line = inReader.readLine()
        while (line != null) {
            val content = ContentValues()
            val sep = line.split(",")
            content.put("code", sep[cho_code].toInt())
            content.put("state", sep[cho_state])
            content.put("cho", parseFloat(sep[cho]))
            content.put("gi", parseFloat(sep[cho_gi]))
            content.put("dietary_fiber", parseFloat(sep[cho_dietary_fiber]))
            content.put("state", sep[cho_state])

            context.contentResolver.insert(uri, content)
            line = inReader.readLine()
        }
        inReader.close()
    }

}
