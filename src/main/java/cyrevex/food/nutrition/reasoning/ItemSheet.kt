/*
 * Gathers what is shown for one food item: its row of values, estimates for missing values, its
 * names, category names, a readable state, and six DataTables, one per nutrient group. Run
 * buildDataSheet before reading any lateinit field. It builds each table in turn and indexes it in
 * dataSheets by table name.
 */
package cyrevex.food.nutrition.reasoning

import cyrevex.food.nutrition.database.NutritionContract

class ItemSheet(val itemCode: Int, private val helper: DataHelper) {
    var foodName: String = ""
    var alias: String = ""
    var stateStr: String = ""
    var stateInt: Int = 0

    var subCatName: String = ""
    var mainCatName: String = ""
    lateinit var data: HashMap<String, Float>

    lateinit var missing: HashMap<String, Float>

    /**
     * Filled only by buildDataSheet; a second call replaces entries that have the same table
     * names.
     */
    var dataSheets: HashMap<String, DataTable> = hashMapOf()
    lateinit var basicsSheet: DataTable
    lateinit var vitaminSheet: DataTable
    lateinit var elementSheet: DataTable
    lateinit var choSheet: DataTable
    lateinit var proteinSheet: DataTable
    lateinit var lipidSheet: DataTable

    fun buildDataSheet() {
        data = helper.mData[itemCode]
        missing = helper.getMissingValues(itemCode)
        foodName = helper.mNames[itemCode] ?: ""
        alias = helper.mAliases[itemCode] ?: ""
        subCatName = subName()
        mainCatName = mainName()
        // An absent state becomes 0, which falls to the default label, as do 2 and any other
        // unlisted number.
        stateInt = (data["state"] ?: 0f).toInt()
        stateStr = when (stateInt) {
            1 -> "fresh"
            3 -> "dried"
            4 -> "cooked"
            else -> "raw;dried"
        }

        basicsSheet = DataTable(
            helper,
            "item_basics",
            NutritionContract.BasicsEntry.HELPER_ALL,
            NutritionContract.BasicsEntry.HELPER_NUMBERS
        )
        vitaminSheet = DataTable(
            helper,
            "item_vitamin",
            NutritionContract.VitaminEntry.HELPER_ALL,
            NutritionContract.VitaminEntry.HELPER_NUMBERS
        )
        elementSheet = DataTable(
            helper,
            "item_mineral",
            NutritionContract.MineralEntry.HELPER_ALL,
            NutritionContract.MineralEntry.HELPER_NUMBERS
        )
        // Here the check columns are the full column list, so a value in any column shows the
        // table.
        choSheet = DataTable(
            helper,
            "item_cho",
            NutritionContract.CHOEntry.HELPER_ALL,
            NutritionContract.CHOEntry.HELPER_ALL
        )
        proteinSheet = DataTable(
            helper,
            "item_protein",
            NutritionContract.ProteinEntry.HELPER_ALL,
            NutritionContract.ProteinEntry.HELPER_NUMBERS
        )
        lipidSheet = DataTable(
            helper,
            "item_fat",
            NutritionContract.FatEntry.HELPER_ALL,
            NutritionContract.FatEntry.HELPER_NUMBERS
        )

        for (table in arrayOf(
            basicsSheet,
            vitaminSheet,
            elementSheet,
            choSheet,
            proteinSheet,
            lipidSheet
        )) {
            // All tables share one missing map; each column picks its own estimate from it by key.
            table.buildSheets(itemCode, missing)
            dataSheets[table.tableName] = table
        }
    }

    /**
     * Rounds the code down to its thousand, for example 12345678 to 12345000, and looks up that
     * code's name; mainName does the same with millions, giving 12000000.
     */
    private fun subName(): String =
        (itemCode.div(1000).times(1000)
            .let { helper.mNames[it] }) ?: ""

    private fun mainName(): String =
        (itemCode.div(1000000).times(1000000)
            .let { helper.mNames[it] }) ?: ""

}
