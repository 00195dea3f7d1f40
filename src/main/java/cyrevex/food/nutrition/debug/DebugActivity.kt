/*
 * Debug screen that turns nutrition CSV data into the database, copies the database to external
 * storage, scores protein rows and exports the database back to CSV. Each resume checks storage
 * permissions, and the buttons are wired only once both read and write are granted. If they are
 * not yet granted, the request is made once and the grant result wires the buttons instead. All
 * buttons work through Csv2Db, Db2Csv and the protein content URI.
 */
package cyrevex.food.nutrition.debug

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import android.util.Log
import android.widget.TextView
import cyrevex.food.nutrition.R
import cyrevex.food.nutrition.database.NutritionContract
import cyrevex.food.nutrition.database.db2csv.Db2Csv
import kotlin.math.pow

class DebugActivity : AppCompatActivity() {

    // request code for the storage permissions
    private val _permissionCode = 101

    // set once the permissions have been asked for, so a refusal is not asked again on each resume
    private var _asked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_csv_2_db)
    }

    /**
     * Checking on every resume lets the buttons be wired after returning from the permission
     * dialog, but their click listeners are set again on each resume while access is granted.
     */
    override fun onPostResume() {
        super.onPostResume()
        checkPermission()
    }


    /**
     * check permission
     */
    private fun checkPermission() {
        val hasWP = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hasRP = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        if (hasWP == PackageManager.PERMISSION_GRANTED && hasRP == PackageManager.PERMISSION_GRANTED) {
            // setup views by permission
            setupCsv2DbViews()
        } else if (!_asked) {
            _asked = true
            // The result of this request arrives in onRequestPermissionsResult under
            // _permissionCode.
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE),
                    _permissionCode)
        }
    }

    /**
     * Permission result handler
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == _permissionCode && grantResults.isNotEmpty()) {
            // Only the first result, the write permission in the order requested, decides whether
            // the buttons are wired.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // setup views by permission
                setupCsv2DbViews()
            }
        }
    }

    private fun setupCsv2DbViews() {
        val csv2Db = Csv2Db(this)
        // parse csv data into db
        val parseButton = findViewById<AppCompatButton>(R.id.parse_button)
        val parseTextView = findViewById<TextView>(R.id.parse_result)
        parseButton.setOnClickListener {
            // Results are appended in a fixed order (info, basics, cho, vitamin, element, lipid,
            // protein), one line per parse call, and the text view is refreshed after each.
            var result = ""
            result += (csv2Db.parseInfo() + "\n")
            parseTextView.text = result
            result += (csv2Db.parseBasics() + "\n")
            parseTextView.text = result
            result += (csv2Db.parseCho() + "\n")
            parseTextView.text = result
            result += (csv2Db.parseVitamin() + "\n")
            parseTextView.text = result
            result += (csv2Db.parseElement() + "\n")
            parseTextView.text = result
            result += (csv2Db.parseLipid() + "\n")
            parseTextView.text = result
            result += (csv2Db.parseProtein() + "\n")
            parseTextView.text = result
        }


        // copy built-in database to external storage
        val copyButton = findViewById<AppCompatButton>(R.id.copy_button)
        val copyTextView = findViewById<TextView>(R.id.copy_result)
        copyButton.setOnClickListener {
            copyTextView.text = csv2Db.copy2External()
        }

        val btCalcScore = findViewById<AppCompatButton>(R.id.bt_calc_score)
        btCalcScore.setOnClickListener {
            updateScore()
        }

        setupDb2CsvViews()
    }

    private fun updateScore() {
        val athenaWeightAa = HashMap<String, Float>()    // reference amount of each amino acid per gram
        athenaWeightAa["trp_per_gram"] = 10f
        athenaWeightAa["aaa_per_gram"] = 60f
        athenaWeightAa["lys_per_gram"] = 55f
        athenaWeightAa["thr_per_gram"] = 40f
        athenaWeightAa["saa_per_gram"] = 35f
        athenaWeightAa["leu_per_gram"] = 70f
        athenaWeightAa["ile_per_gram"] = 40f
        athenaWeightAa["val_per_gram"] = 50f

        val projection = arrayListOf(
                "trp_per_gram",
                "aaa_per_gram",
                "lys_per_gram",
                "thr_per_gram",
                "saa_per_gram",
                "leu_per_gram",
                "ile_per_gram",
                "val_per_gram"
        )
        // A null cursor from the resolver ends scoring without any update.
        val cursor =
                contentResolver
                        .query(NutritionContract.ProteinEntry.CONTENT_URI, NutritionContract.ProteinEntry.HELPER_ALL, null, null, null)
                ?: return

        // Only the first row is scored, and the score is written back to the row with that code.
        // An empty table has no row to score.
        if (!cursor.moveToFirst()) {
            cursor.close()
            return
        }
        val code = cursor.getColumnIndex("code")

        val proteinAmountMap = HashMap<String, Float>()
        projection.forEach {
            val amount = cursor.getFloat(cursor.getColumnIndex(it))
            proteinAmountMap[it] = amount
        }
        // The code column is read as an integer and passed as a string because selection arguments
        // are strings.
        val codeInt = cursor.getInt(code).toString()

        val values = ContentValues()
        val score = calcScore(proteinAmountMap, athenaWeightAa)
        values.put("score", score)
        // The selection matches rows by code, so every row sharing that code receives the same
        // score.
        val updates = contentResolver.update(NutritionContract.ProteinEntry.CONTENT_URI, values, "code=?", arrayOf(codeInt))
        Log.e("Update Score", "$updates rows updated: " + "$codeInt, score = $score")
        Log.e("SCORE", "SCORE DONE!")
        cursor.close()
    }

    /**
     * Each ratio is the row's amount over the reference amount, times 100. The score is the
     * smallest positive ratio, halved once for each ratio that is exactly zero. Example: trp 5
     * gives 50, lys 44 gives 80, one acid at 0 and the rest above their references give 50 × 0.5 =
     * 25. A key missing from either map makes the score 0. If every ratio is 0, the score is 100 ×
     * 0.5^8 = 0.390625.
     */
    private fun calcScore(ratioMap: HashMap<String, Float>, ratioRef: HashMap<String, Float>): Float {
        // Starting at 100 caps the score, so amounts above their reference never raise it past
        // 100.
        var minRatio = 100f
        var gg = 0
        ratioMap.keys.forEach {
            val aaPerGram = ratioMap[it] ?: return 0f
            val ref = ratioRef[it] ?: return 0f
            val ratio = aaPerGram / ref * 100
            if (ratio == 0f)
                gg++

            if (ratio < minRatio && ratio > 0f)
                minRatio = ratio
        }
        // halve the score for each missing amino acid
        return minRatio * (0.5.pow(gg)).toFloat()
    }

    private fun setupDb2CsvViews() {
        // convert database to csv format
        val btConvert: AppCompatButton = findViewById(R.id.bt_2_csv)
        val resultView: TextView = findViewById(R.id.result_2_csv)
        btConvert.setOnClickListener {
            // A new Db2Csv is built on each click, and the path it reports is shown after writing.
            val db2Csv = Db2Csv(this)
            db2Csv.write2Csv()
            resultView.text = "csv files are stored in: ${db2Csv.folderPath()}"
        }
    }

}
