/*
 * Reads the bundled asset 01_basics.csv line by line, turns each data row into a ContentValues
 * keyed by column name, and inserts it through the content resolver at the basics URI. The integer
 * fields below are zero-based positions into each comma-split row, and parse() uses them in a
 * single pass before closing the reader.
 */
package cyrevex.food.nutrition.debug

import android.content.ContentValues
import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import cyrevex.food.nutrition.database.NutritionContract

class BasicsParser(val context: Context) {
    private val basicsFileName = "01_basics.csv"
    var basics_code = 0
        private set
    /**
     * Index 1 is never read by parse, so that column is not stored in the basics table.
     */
    val basics_name_zh = 1
    val basics_state = 2
    val basics_edible = 3
    val basics_water = 4
    val basics_energy_kcal = 5
    val basics_energy_kj = 6
    val basics_cho = 7
    val basics_fat = 8
    val basics_protein = 9
    val basics_ash = 10

    fun parse() {
        val uri = NutritionContract.BasicsEntry.CONTENT_URI

        val inStream = context.assets.open(basicsFileName)
        val inReader = BufferedReader(InputStreamReader(inStream))
        // skip the header row
        inReader.readLine()
        var line = inReader.readLine()
        while (line != null) {
            val content = ContentValues()
            // Splitting on every comma means no field may itself contain a comma, or every later
            // index shifts.
            val sep = line.split(",")
            // A non-integer code throws out of parse, while numeric columns that fail to parse are
            // stored as -1 by parseFloat; for example, a water field of "n/a" is logged and stored
            // as -1.
            content.put("code", sep[basics_code].toInt())
            content.put("state", sep[basics_state])
            content.put("edible", parseFloat(sep[basics_edible]))
            content.put("water", parseFloat(sep[basics_water]))
            content.put("energy_kcal", parseFloat(sep[basics_energy_kcal]))
            content.put("energy_kj", parseFloat(sep[basics_energy_kj]))
            content.put("cho", parseFloat(sep[basics_cho]))
            content.put("fat", parseFloat(sep[basics_fat]))
            content.put("protein", parseFloat(sep[basics_protein]))
            content.put("ash", parseFloat(sep[basics_ash]))

            context.contentResolver.insert(uri, content)
            line = inReader.readLine()
        }
        inReader.close()
    }

}
