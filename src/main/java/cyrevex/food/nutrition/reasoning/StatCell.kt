/*
 * Tracks the largest and smallest non-negative injected values with their names, and what share of
 * injections had a self value at least as large; call calcRatio after all injections.
 */
package cyrevex.food.nutrition.reasoning

/**统计注入值的最值及自身值不低于注入值的比例*/
data class StatCell(val name:String) {
    var count: Int = 0
    var overCnt: Int = 0

    /**注入值中的最大值与最小值*/
    var max: Float = -100f
    var min: Float = Int.MAX_VALUE.toFloat()
    /**最大值与最小值对应的名称*/
    var maxName = ""
    var minName = ""

    var ratio: Float = 1f


    fun injectCompare(injectValue: Float, selfValue: Float,name:String) {
        // Negative injections are dropped without being counted, so they affect neither the
        // extremes nor the ratio.
        if(injectValue<0)return
        if (injectValue > max){
            max = injectValue
            maxName = name
        }
        if (injectValue < min){
            min = injectValue
            minName =name
        }
        count++
        if (selfValue >= injectValue) overCnt++
    }


    /**
     * For example, 3 of 4 counted injections gives 0.75. With no injections the ratio stays 1 and
     * the sentinel extremes are reset to 0.
     */
    fun calcRatio(): Unit {
        if (count > 0) {
            ratio = (overCnt * 1f) / (count * 1f)
        }
        if(count==0){
            max = 0f
            min = 0f
        }
    }
}
