/*
 * Reads a bundled CSV asset of protein and amino-acid data and inserts one ProteinEntry record per
 * line through the content resolver, after skipping the header. For each of nine amino-acid
 * columns, parseAA returns the raw value and that value divided by the row's protein amount. These
 * are stored as the plain field and the matching _per_gram field. The index properties give the
 * column positions and must follow the CSV's order.
 */
package cyrevex.food.nutrition.debug

import android.content.ContentValues
import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import cyrevex.food.nutrition.database.NutritionContract

class ProteinParser(val context: Context) {

    private val proteinFileName = "05_protein.csv"

    /**
     * These are zero-based indexes into each comma-split row. A row with fewer than 14 fields
     * throws IndexOutOfBoundsException at the first out-of-range lookup.
     */
    var protein_code: Int = 0
        private set
    val protein_name_zh = 1
    val protein_state = 2
    val protein = 3
    val protein_ile = 4
    val protein_leu = 5
    val protein_lys = 6
    val protein_saa = 7
    val protein_aaa = 8
    val protein_thr = 9
    val protein_trp = 10
    val protein_val = 11
    val protein_his = 12
    val protein_extra = 13

    @Throws(IOException::class)
    fun parse() {
        val uri = NutritionContract.ProteinEntry.CONTENT_URI
        val inputStream = context.assets.open(proteinFileName)
        val bufferReader = BufferedReader(InputStreamReader(inputStream))
        // skip first line
        bufferReader.readLine()
        var line = bufferReader.readLine()
        while (line != null) {
            val values = ContentValues()
            val splits = line.split(",")
            values.put("code", splits[protein_code].toInt())
            values.put("state", splits[protein_state])
            // This amount is the divisor for every _per_gram value below, so it is parsed before
            // the amino-acid columns.
            val proteinGram = splits[protein].parseFloat()
            values.put("protein", proteinGram)
            val ile = parseAA(splits[protein_ile], proteinGram)
            values.put("ile", ile.first)
            values.put("ile_per_gram", ile.second)
            val leu = parseAA(splits[protein_leu], proteinGram)
            values.put("leu", leu.first)
            values.put("leu_per_gram", leu.second)
            val lys = parseAA(splits[protein_lys], proteinGram)
            values.put("lys", lys.first)
            values.put("lys_per_gram", lys.second)
            val saa = parseAA(splits[protein_saa], proteinGram)
            values.put("saa", saa.first)
            values.put("saa_per_gram", saa.second)
            val aaa = parseAA(splits[protein_aaa], proteinGram)
            values.put("aaa", aaa.first)
            values.put("aaa_per_gram", aaa.second)
            val thr = parseAA(splits[protein_thr], proteinGram)
            values.put("thr", thr.first)
            values.put("thr_per_gram", thr.second)
            val trp = parseAA(splits[protein_trp], proteinGram)
            values.put("trp", trp.first)
            values.put("trp_per_gram", trp.second)
            // val is a Kotlin keyword, so the local cannot take that name, but the column key is
            // still "val".
            val valine = parseAA(splits[protein_val], proteinGram)
            values.put("val", valine.first)
            values.put("val_per_gram", valine.second)
            val his = parseAA(splits[protein_his], proteinGram)
            values.put("his", his.first)
            values.put("his_per_gram", his.second)
            values.put("extra", splits[protein_extra])
            context.contentResolver.insert(uri, values)
            line = bufferReader.readLine()
        }
        bufferReader.close()
    }

    /**
     * Divides the amino-acid value by protein, so 400 with protein 20 gives (400, 20). Negative
     * input gives (-1, -1), and a protein of 0 yields Infinity or NaN under float division.
     */
    private fun parseAA(strValue: String, protein: Float): Pair<Float, Float> {
        val value = strValue.parseFloat()
        return if (value < 0) {
            Pair(-1f, -1f)
        } else {
            Pair(value, value / protein)
        }
    }
}
