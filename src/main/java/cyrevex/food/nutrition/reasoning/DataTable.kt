/*
 * Builds one ColumnSheet per numeric column of an item for a named table. Each column gets its
 * estimate from the missing map, or -1 when the map has none. It then records the table's extra
 * text and whether the table is hidden.
 */
package cyrevex.food.nutrition.reasoning

data class DataTable(
    private val helper: DataHelper,
    val tableName: String,
    private val numeric: Array<String>,
    private val checkCols: Array<String>
) {
    lateinit var sheets: HashMap<String, ColumnSheet>
    var shouldHide: Boolean = true
    private var shouldShow = false
    var extraInfo: String = ""

    fun buildSheets(itemCode: Int, missing: HashMap<String, Float>) {
        extraInfo = helper.mExtras[itemCode]?.get(tableName) ?: ""
        sheets = hashMapOf()
        for (s in numeric) {
            val sheet = ColumnSheet(s, itemCode)
            sheet.buildSheet(helper, missing[s] ?: -1f)
            sheets[s] = sheet
        }

        // the table is shown when any of the check columns has a value
        shouldShow = false
        for (s in checkCols) {
            // Each check column must also be in numeric, otherwise this lookup throws.
            val value = sheets[s]!!.value
            shouldShow = shouldShow || value >= 0
        }
        shouldHide = !shouldShow
    }
}
