/*
 * Reduces a list of values to candle bounds and places them inside a reference range as ratios
 * from 0 to 1. Callers fill values, range and cutRatio, may check validate(), and then call
 * calcCandleRatio, which fills the fields through calcRatio.
 */
package cyrevex.food.nutrition.statistics

import kotlin.math.roundToInt

data class CandleData(val name:String) {
    var date = 0L
    var ratioCandleMax=0f
    var ratioCandleMin=0f

    var values =ArrayList<Float>()

    /**切割比率，按排序后的位置取蜡烛图的上下边界*/
    var cutRatio = Pair(-1f, -1f)
    /**参考区间，用于把数值换算为 0~1 的比率*/
    var range =Pair(-1f,-1f)

    var onePoint=-1f
    var max=-1f
    var min=-1f

    var candleMax=-1f
    var candleMin=-1f

    var ratioMax=-1f
    var ratioMin=-1f

    fun calcCandleRatio(): Unit {
        // One value only sets onePoint. Two or three values use their extremes as the candle
        // bounds, with no sorting and without setting max or min.
        if (values.size == 0) {
            return
        } else if (values.size == 1) {
            onePoint = values[0]
            return
        } else if (values.size < 4) {
            candleMax = values.maxOrNull()!!
            candleMin = values.minOrNull()!!
            ratioCandleMax=calcRatio(candleMax)
            ratioCandleMin=calcRatio(candleMin)
            return
        }
        values.sort()

        max = values.maxOrNull()!!
        min = values.minOrNull()!!
        ratioMin=calcRatio(min)
        ratioMax=calcRatio(max)

        // For 10 values and a first cut of 0.25, round(2.5) gives 3, so indexMin is 2.
        var indexMin = (values.size * 1f * cutRatio.first).roundToInt() - 1


        // Candle bounds stay inside the extremes: index 0 (or -1 for a small ratio) moves to 1,
        // and the last index moves back one.
        if(indexMin<=0){indexMin=1}

        // For 10 values and a second cut of 0.75, round(7.5) gives 8, so indexMax is 7. A cut of
        // 1.0 gives 9, which the next line moves to 8.
        var indexMax =(values.size * 1f * cutRatio.second).roundToInt() - 1

        if(indexMax==values.size-1){indexMax=values.size-2}

        // indexMin is at least 1 here, so equal indices always step the lower bound down by one.
        if(indexMax==indexMin){
            if(indexMin>0) indexMin-- else if(indexMax<values.size*1f-1) indexMax++}

        candleMin = values[indexMin]
        ratioCandleMin=calcRatio(candleMin)

        candleMax =values[indexMax]
        ratioCandleMax=calcRatio(candleMax)
    }


    /**
     * Values outside the range clamp to 0 or 1. For a range of (10, 20), 15 maps to 0.5. A zero or
     * negative width is replaced by 1, so the division never divides by zero.
     */
    private fun calcRatio(value:Float):Float{
        val rangeMin=range.first
        val rangeMax=range.second
        var rangeRaw=rangeMax-rangeMin
        rangeRaw=if(rangeRaw<=0f)1f else rangeRaw

        return when{
            value>rangeMax-> 1.0f
            value<rangeMin->0.0f
            else->(value-rangeMin)/rangeRaw
        }
    }

    override fun toString(): String {
        return "value size: ${values.size}" +
                "\nrangeMin: ${range.first}, rangeMax: ${range.second}" +
                "\nmin: $min, max: $max" +
                "\nratio min: $ratioMin, ratio max: $ratioMax" +
                "\ncandleMin: $candleMin, candleMax: $candleMax" +
                "\nratio candle min: $ratioCandleMin, ratio candle max: $ratioCandleMax"
    }

    /**返回 true 表示区间、数据或切割比率不可用*/
    fun validate():Boolean{
        // Negative bounds fail because every default is -1.
        return range.first<0||range.second<0||range.second<=range.first||values.size==0|| cutRatio.second <= cutRatio.first
    }
}
