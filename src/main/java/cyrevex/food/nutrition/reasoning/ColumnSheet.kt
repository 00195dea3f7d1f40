/*
 * Works out one nutrient column for one item: its own value, or an estimate when the value is
 * absent. It also fills three StatCell comparisons against items in the same state: every item,
 * items in the same main category, and items in the same subcategory. Call buildSheet before
 * reading the fields; until then value and estValue are -1 and isMissing is true.
 */
package cyrevex.food.nutrition.reasoning

data class ColumnSheet(
    val colName: String,
    val itemCode: Int
) {
    var subCell: StatCell
    var mainCell: StatCell
    var allCell: StatCell

    var isMissing: Boolean = true
    var value: Float = -1f
    var estValue: Float = -1f

    init {
        subCell = StatCell("sub")
        mainCell = StatCell("main")
        allCell = StatCell("all")
    }

    fun buildSheet(helper: DataHelper, est: Float) {
        val mData = helper.mData
        val mNames = helper.mNames

        // Any negative result, including a key absent from the row, marks the column missing.
        value = mData[itemCode][colName] ?: -1f
        if (value >= 0) {
            isMissing = false
            estValue = -1f
        } else {
            isMissing = true
            estValue = est
            // Float equality also matches +0f, so either zero ends up stored as +0f.
            if (est == -0f) estValue = 0f
        }

        val state = mData[itemCode]["state"] ?: -1f

        for (k in 0 until mData.size()) {
            val key = mData.keyAt(k)

            val off = mData[key][colName] ?: -1f
            val statR = mData[key]["state"] ?: -1f
            val name = mNames[key] ?: ""
            // only items in the same state are compared
            if (state != statR) continue
            allCell.injectCompare(off, value, name)
            if (sameMain(key)) {
                mainCell.injectCompare(off, value, name)
                if (sameSub(key)) {
                    subCell.injectCompare(off, value, name)
                }
            }
        }

        // Ratios are computed only after every item has been injected.
        allCell.calcRatio()
        mainCell.calcRatio()
        subCell.calcRatio()
    }

    // item codes sharing the same thousands belong to one subcategory
    private fun sameSub(iKey: Int): Boolean =
        itemCode.div(1000) == iKey.div(1000)

    // item codes sharing the same millions belong to one main category
    private fun sameMain(iKey: Int): Boolean =
        itemCode.div(1000000) == iKey.div(1000000)

}
