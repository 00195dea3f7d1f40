/*
 * Reads a bundled CSV asset of lipid data line by line and inserts one record per row into the
 * FatEntry content URI through the context's content resolver. The index properties give the
 * column positions. For each fatty-acid column, parseFAValues yields a stored percentage plus a
 * weight derived from the row's tfa_weight. A single parse call skips the header, then loops until
 * readLine returns null.
 */
package cyrevex.food.nutrition.debug

import android.content.ContentValues
import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import cyrevex.food.nutrition.database.NutritionContract

class LipidParser(val context: Context) {

    private val lipidFileName = "04_lipid.csv"

    /**
     * These are zero-based column positions that index splits directly, so they must match the
     * CSV's column order.
     */
    var lipid_code: Int = 0
        private set
    val lipid_name_zh = 1
    val lipid_state = 2
    val lipid_fat = 3
    val lipid_tfa_weight = 4
    val lipid_cholesterol = 5
    val lipid_sfa_percent = 6
    val lipid_mufa_percent = 7
    val lipid_pufa_percent = 8
    val lipid_la_percent = 9
    val lipid_ala_percent = 10
    val lipid_aa_percent = 11
    val lipid_epa_percent = 12
    val lipid_dha_percent = 13
    val lipid_extra = 14

    @Throws(IOException::class)
    fun parse() {
        val uri = NutritionContract.FatEntry.CONTENT_URI
        val inputStream = context.assets.open(lipidFileName)
        val bufferReader = BufferedReader(InputStreamReader(inputStream))
        bufferReader.readLine() // skip first line
        // If the asset holds only the header or nothing, this is null and no rows are inserted.
        var line = bufferReader.readLine()
        while (line != null) {
            val values = ContentValues()
            // A row with fewer than 15 fields makes a later splits lookup throw
            // IndexOutOfBoundsException, which ends parse.
            val splits = line.split(",")
            values.put("code", splits[lipid_code].toInt())
            values.put("state", splits[lipid_state])
            val fat = splits[lipid_fat].parseFloat()
            values.put("fat", fat)
            values.put("cholesterol", splits[lipid_cholesterol].parseFloat())
            val tfaWeight = splits[lipid_tfa_weight].parseFloat()
            values.put("tfa_weight", tfaWeight)
            // This is stored as a percentage of fat: fat 20 and tfa_weight 10 give 50. With fat 0,
            // float division yields Infinity or NaN rather than throwing.
            values.put("tfa", tfaWeight / fat * 100) // keep %
            // sfa
            val sfa = parseFAValues(splits[lipid_sfa_percent], tfaWeight)
            values.put("sfa", sfa.first)
            values.put("sfa_weight", sfa.second)
            // mufa
            val mufa = parseFAValues(splits[lipid_mufa_percent], tfaWeight)
            values.put("mufa", mufa.first)
            values.put("mufa_weight", mufa.second)
            // pufa
            val pufa = parseFAValues(splits[lipid_pufa_percent], tfaWeight)
            values.put("pufa", pufa.first)
            values.put("pufa_weight", pufa.second)
            //la
            val la = parseFAValues(splits[lipid_la_percent], tfaWeight)
            values.put("la", la.first)
            values.put("la_weight", la.second)
            // ala
            val ala = parseFAValues(splits[lipid_ala_percent], tfaWeight)
            values.put("ala", ala.first)
            values.put("ala_weight", ala.second)
            // aa
            val aa = parseFAValues(splits[lipid_aa_percent], tfaWeight)
            values.put("aa", aa.first)
            values.put("aa_weight", aa.second)
            // epa
            val epa = parseFAValues(splits[lipid_epa_percent], tfaWeight)
            values.put("epa", epa.first)
            values.put("epa_weight", epa.second)
            // dha
            val dha = parseFAValues(splits[lipid_dha_percent], tfaWeight)
            values.put("dha", dha.first)
            values.put("dha_weight", dha.second)
            values.put("extra", splits[lipid_extra])
            context.contentResolver.insert(uri, values)
            line = bufferReader.readLine()
        }
        bufferReader.close()
    }

    /**
     * Returns the percentage as given and that share of tfaWeight, so 25 with tfaWeight 8 gives
     * (25, 2). Any negative input maps both values to -1, so no weight is computed from it.
     */
    private fun parseFAValues(strValue: String, tfaWeight: Float): Pair<Float, Float> {
        val value = strValue.parseFloat() // %
        return if (value < 0) {
            Pair(-1f, -1f)
        } else {
            Pair(value, value / 100 * tfaWeight)
        }
    }
}
