/*
 * Fills the info table from the 00_info.csv asset, inserting one row through the content resolver
 * for each line after the header. Unlike the other parsers, every column except code is stored as
 * raw text with no parseFloat step, so no -1 substitution happens here.
 */
package cyrevex.food.nutrition.debug

import android.content.ContentValues
import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import cyrevex.food.nutrition.database.NutritionContract

class InfoParser(val context: Context) {
    private val infoFileName = "00_info.csv"
    var info_code = 0
        private set
    val info_name_zh = 1
    val info_state = 2
    val info_alias = 3
    val info_name_en = 4
    val info_main_en = 5

    fun parse() {
        val uri = NutritionContract.InfoEntry.CONTENT_URI

        val inStream = context.assets.open(infoFileName)
        val inReader = BufferedReader(InputStreamReader(inStream))
        // skip the header row
        inReader.readLine()
        var line = inReader.readLine()
        while (line != null) {
            val content = ContentValues()
            val sep = line.split(",")
            // The code must be an integer or toInt throws and parse stops part way, with earlier
            // rows already inserted.
            content.put("code", sep[info_code].toInt())
            content.put("name_zh", sep[info_name_zh])
            content.put("state", sep[info_state])
            content.put("alias", sep[info_alias])
            content.put("name_en", sep[info_name_en])
            // Index 5 is stored under the key en_main, and Csv2Db.parseInfo reads it back by that
            // column name.
            content.put("en_main", sep[info_main_en])
            context.contentResolver.insert(uri, content)
            line = inReader.readLine()
        }
        inReader.close()
    }

}
