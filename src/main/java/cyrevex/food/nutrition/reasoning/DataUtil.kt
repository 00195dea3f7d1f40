/*
 * Estimates the nutrient values missing from one food record and records the evidence and limits
 * behind each estimate. proceedItemEst resets every category map to -1 and copies the item's
 * non-negative values from data, listing the rest in missingColumns. It then fills the gaps group
 * by group. A gap is filled by subtraction from 100 when it is the only one, or from group
 * statistics or ratios to a parent value otherwise. The copyOf methods return the results and are
 * only meaningful after proceedItemEst, since all state lives in fields and is overwritten per
 * item.
 */
package cyrevex.food.nutrition.reasoning

import android.util.SparseArray
import cyrevex.food.nutrition.database.Nutrition

/**
 * All three arrays are keyed by numeric food or group code; as a data class, equality and hashCode
 * depend only on these three arrays, not on the estimation state below.
 */
data class DataUtil(
    private val names: SparseArray<String>,
    private val data: SparseArray<HashMap<String, Float>>,
    private val statistics: SparseArray<HashMap<String, FloatArray>>,
) {

    //未确定字段
    private val missingColumns = ArrayList<String>()

    // 成分字段按类别分组
    private val components = HashMap<String, Float>()
    /**
     * Like components, each category map is keyed by the data column names set in init and holds
     * -1 until injectValues copies a known value or an estimate replaces it.
     */
    private val lipids = HashMap<String, Float>()
    /**
     * Treated as percentages of total fatty acids: getMissingOne and the scaling in estFaPercents
     * assume they add up to 100, and copyOfMissingValues converts them to weights with tfa_weight.
     */
    private val faPercents = HashMap<String, Float>()
    /**
     * copyOfMissingValues also turns these into weights using tfa_weight, not a PUFA total.
     */
    private val pufaPercents = HashMap<String, Float>()
    private val chos = HashMap<String, Float>()
    /**
     * Values are per gram of protein; copyOfMissingValues multiplies them by the protein weight.
     */
    private val aaPerGrams = HashMap<String, Float>()
    private val vitamins = HashMap<String, Float>()
    private val elements = HashMap<String, Float>()

    /**
     * Column name to evidence: for statistical estimates a food-name-to-value map from
     * getEvidence, for subtraction a single entry whose key is the explanation text and whose
     * value is -1.
     */
    private val explanations = HashMap<String, HashMap<String, Float>>()    //解释
    /**
     * Column name to a note shown when an estimate was clamped, scaled or replaced by a fixed
     * value.
     */
    private val limitations = HashMap<String, String>()     //估计时使用的数值组合调整方案


    //营养评分的估计值
    private var score = 0f
    /**
     * Column name to a FloatArray holding four slots per state (two extremes, sum, count), as
     * indexed in estColumn; set per item in estMissingValues.
     */
    private var subStat = HashMap<String, FloatArray>()
    private var mainStat = HashMap<String, FloatArray>()

    /**
     * 当前具有营养成分数据缺失的食物编号
     */
    private var itemCode = -1

    /**
     * 推测的数值集合
     */
    private val missingValues = HashMap<String, Float>()

    /**
     * 解释类型
     * cause_evaluate 在满足限定条件的样本中按统计值估算出对应字段的估计值
     * cause_minus 仅剩一项缺失字段时，由总重量减去所有其他字段重量，计算出仅剩一项缺失字段的重量值
     */
    private val cause_evaluate = 1
    private val cause_minus = 0

    /**
     * 估算时，选择的参考范围
     * range_self:当前编码本身，即itemCode
     * range_sub:当前编号的子类分组
     * range_main:当前编码的主类分组
     * range_all:当前表单的全部编码
     */
    private val range_self = 0
    private val range_sub = 1
    private val range_main = 2
    private val range_all = 3

    /**
     * 使用推算方案，估计缺失的字段数值,同时给出解释，
     * 数据填入各分类, explanations, limitations 中
     *
     * @param code 用户指定当前正在处理的食物编号
     */
    fun proceedItemEst(code: Int): Int {
        // A repeated code returns at once and keeps the earlier results, so later changes to data
        // for the same code are not picked up; the return value is always 0.
        if (code == itemCode) {
            return 0
        }
        itemCode = code
        // Order matters: init restores the -1 sentinels that injectValues and the estimators test,
        // and estimation needs the values injected first.
        init()
        injectValues()
        estMissingValues()
        return 0
    }

    /**
     * score, subStat and mainStat are not reset here; score keeps its last value unless the new
     * item is missing it.
     */
    private fun init() {
        missingColumns.clear()
        explanations.clear()
        limitations.clear()
        missingValues.clear()
        // injectToMap only overwrites with non-negative values, so any key still at -1 afterwards
        // is missing, which is what the estimators check with < 0.
        components["water"] = -1F
        components["ash"] = -1F
        components["protein"] = -1F
        components["fat"] = -1F
        components["cho"] = -1F
        lipids["tfa_weight"] = -1F
        lipids["cholesterol"] = -1F
        faPercents["sfa"] = -1F
        faPercents["mufa"] = -1F
        faPercents["pufa"] = -1F
        pufaPercents["la"] = -1F
        pufaPercents["ala"] = -1F
        pufaPercents["aa"] = -1F
        pufaPercents["epa"] = -1F
        pufaPercents["dha"] = -1F
        chos["dietary_fiber"] = -1F
        chos["gi"] = -1F
        aaPerGrams["ile_per_gram"] = -1F
        aaPerGrams["leu_per_gram"] = -1F
        aaPerGrams["lys_per_gram"] = -1F
        aaPerGrams["saa_per_gram"] = -1F
        aaPerGrams["aaa_per_gram"] = -1F
        aaPerGrams["thr_per_gram"] = -1F
        aaPerGrams["trp_per_gram"] = -1F
        aaPerGrams["val_per_gram"] = -1F
        aaPerGrams["his_per_gram"] = -1F
        vitamins["vitamin_a"] = -1F
        vitamins["vitamin_b1"] = -1F
        vitamins["vitamin_b2"] = -1F
        vitamins["vitamin_b3"] = -1F
        vitamins["vitamin_c"] = -1F
        vitamins["vitamin_e"] = -1F
        elements["ca"] = -1F
        elements["na"] = -1F
        elements["mg"] = -1F
        elements["p"] = -1F
        elements["k"] = -1F
        elements["fe"] = -1F
        elements["zn"] = -1F
        elements["se"] = -1F
        elements["mn"] = -1F
        elements["cu"] = -1F
    }

    private fun estMissingValues() {
        // The item must have a "state" entry, or the !! throws.
        val state = data[itemCode]["state"] !!.toInt()
        // Integer division truncates, e.g. code 3012045 gives subCode 3012000 and mainCode
        // 3000000.
        val subCode = itemCode / 1000 * 1000
        val mainCode = itemCode / 1000000 * 1000000
        // statistics must hold entries for both group codes, or the !! throws.
        subStat = statistics[subCode] !!
        mainStat = statistics[mainCode] !!
        // estComponents must run first because estLipids reads the fat value and estCHO the cho
        // value it may have estimated.
        estComponents(state)
        estLipids(state)
        estFaPercents(state)
        estPufaPercents(state)
        estAaPerGram(state)
        estCHO(state)
        estScore(state)
        estElement(state)
        estVitamin(state)
    }

    /**
     * Builds a fresh map for the missing columns only, taking each value from whichever category
     * holds that key.
     */
    fun copyOfMissingValues(): HashMap<String, Float> {
        val map = HashMap<String, Float>()
        // Read after estimation, so both may themselves be estimates.
        val tfaWeight = lipids["tfa_weight"] ?: 0F
        val pro = components["protein"] ?: 0F
        for (key in missingColumns) {
            if (components.containsKey(key)) {
                map[key] = components[key] !!
            }
            if (lipids.containsKey(key)) {
                map[key] = lipids[key] !!
            }
            if (elements.containsKey(key)) {
                map[key] = elements[key] !!
            }
            if (vitamins.containsKey(key)) {
                map[key] = vitamins[key] !!
            }
            if (chos.containsKey(key)) {
                map[key] = chos[key] !!
            }
            //脂肪酸百分比字段另外添加对应的重量字段
            val weightSuffix = "_weight"
            // Example: sfa estimated at 40 with tfa_weight 8 adds sfa=40 and
            // sfa_weight=40/100*8=3.2.
            if (faPercents.containsKey(key)) {
                val concat = key + weightSuffix
                val value = faPercents[key] !!
                map[key] = value
                map[concat] = value / 100 * tfaWeight
            }
            if (pufaPercents.containsKey(key)) {
                val concat = key + weightSuffix
                val value = pufaPercents[key] !!
                map[key] = value
                map[concat] = value / 100 * tfaWeight
            }
            // Example: ile_per_gram 0.05 with protein 10 adds ile_per_gram=0.05 and ile=0.5.
            if (aaPerGrams.containsKey(key)) {
                val gram = "_per_gram"
                val concat = key.replace(gram, "")
                val value = aaPerGrams[key] !!
                map[key] = value
                map[concat] = value * pro
            }

            // Checked on every loop pass but only has effect when score itself is missing, which
            // also makes the loop run.
            if (missingColumns.contains("score")) {
                map["score"] = score
            }
        }
        return map
    }

    /**
     * Copies both levels so callers cannot change the stored explanations; an absent inner value
     * becomes -1.
     */
    fun copyOfExplanations(): HashMap<String, HashMap<String, Float>> {
        val map = HashMap<String, HashMap<String, Float>>()
        explanations.keys.forEach { key ->
            val hashMap = explanations[key] !!
            val innerCopy = HashMap<String, Float>()
            hashMap.keys.forEach {
                val value = hashMap[it] ?: - 1F
                innerCopy[it] = value
            }
            map[key] = innerCopy
        }
        return map
    }

    /**
     * One-level copy; the String values themselves are shared.
     */
    fun copyOfLimitations(): HashMap<String, String> {
        val map = HashMap<String, String>()
        limitations.keys.forEach {
            map[it] = limitations[it] !!
        }
        return map
    }

    /**
     * 设置推导解释：减法推导或按参考范围的统计估算
     */
    private fun addExplanation(colName: String, causeType: Int, range: Int = range_self) {
        // Any causeType other than the two constants adds no explanation.
        when (causeType) {
            cause_minus -> leftOneCause(colName)
            cause_evaluate -> evaluationCause(colName, range)
        }
    }

    /**
     * 统计估算的解释, 输入成分列名, 按参考范围取出数据库中对应列的数值作为依据
     */
    private fun evaluationCause(colName: String, range: Int) {
        //这里的范围限定是和用来此函数里计算范围限定相关的, 即输进去的range_self和range_sub,
        //是被转换成起止范围来在数据库中取数的, 然后相关函数才是直接根据起止范围来获取数据
        //而影响数据范围的主要条件, 则仅是食物分类居于那里,
        //在获取完数据后, 再根据营养成分的特性, 来决定是否进一步筛查, 可能存在非常分类的项, 也在上述筛查并判断的条件内
        var start = itemCode
        // The pair becomes an open-closed window for getEvidence: codes above start and up to end.
        // For range_self start equals end, so no code fits and the evidence map is empty.
        val end: Int
        if (range == range_sub) {
            //获取子类项目名
            start = start / 1000 * 1000
            end = start + 1000
        } else if (range == range_main) {
            //获取主类项目名
            start = start / 1000000 * 1000000
            end = start + 1000000
        } else if (range == range_all) {
            //获取全部项目名
            start = 0
            end = Integer.MAX_VALUE
        } else {
            //默认类型, 哪块比较特殊(获取自己本项)(目前没用到
            end = start
        }
        val list = getEvidence(colName, start, end)
        explanations[colName] = list
    }

    /**
     * 从数据库取出估算用数据，经过同分类与状态的筛选，然后进行一些简单的极值数据处理
     */
    private fun getEvidence(column: String, start: Int, end: Int): HashMap<String, Float> {
        // The item's own state, -1 if absent, compared against each candidate when the column
        // depends on state.
        val state = data[itemCode]["state"] ?: - 1.0F
        var max = -1F
        var min = Float.MAX_VALUE
        var maxKey = ""
        var minKey = ""
        val map = HashMap<String, Float>()
        val size = data.size()
        // SparseArray keys are in ascending order, which is what makes the early break valid.
        for (index in 0 until size) {
            val hisCode = data.keyAt(index)
            if (hisCode > end) {
                //比结束时的范围大, 那么就不看了, 主要是SparseArray是有序的, 可以这样搞
                break
            }
            if (hisCode <= start) {
                //比起始时的范围还小, 那么就跳过
                continue
            }
            // Only columns listed in isStateRelevant are limited to foods of the same state.
            if (isStateRelevant(column)) {
                //当前范围小于等于结束范围, 也大于起始范围, 那么检查状态
                val hisState = data[hisCode]["state"] ?: - 2.0F
                if (hisState != state) {
                    //此时状态不匹配, 那么跳过
                    continue
                }//状态匹配时, 继续检查其它指标
            }
            val name = names[hisCode]
            val value = data[hisCode][column]
            // The item itself may fall inside the window but adds nothing, since every column
            // explained here was missing or negative for it.
            if (name != null) {
                //以上命名及值都正常，那么记录这个名字和值的对应关系
                if (value != null && value >= 0) {
                    // Two codes with the same name share one entry and the later one wins.
                    map[name] = value
                    //此外，还需要额外去记录有效的最大最小值，并同时记录索引
                    if (value < min) {
                        //当前值比最小值还要小, 那么替换
                        min = value
                        minKey = name
                    }
                    if (value > max) {
                        max = value
                        maxKey = name
                    }
                }
            }
        }//没有数据的时候，返回一个数据集合——空的
        //如果有数据
        if (map.size > 3) {
            val maxValue = map[maxKey]
            val minValue = map[minKey]
            map.remove(maxKey)
            map["${maxKey}_max"] = maxValue !!
            map.remove(minKey)
            map["${minKey}_min"] = minValue !!
        }
        return map
    }

    /**
     * 仅缺失一项时的推导解释：由总重减去其他各项得出该项估计值
     */
    private fun leftOneCause(column: String) {
        // Nutrition.getName supplies the display name inserted into the text.
        val name = Nutrition.getName(column)
        var causing = "食材总重由水分、蛋白质、脂类、碳水化合物、灰分构成，其中仅缺失「${name}」一项，故由总重减去其他项得出估计值。"
        // Any non-component column reaching here is a fatty acid percentage from estFaPercents, so
        // the TFA wording is used.
        if (! components.keys.contains(column)) {
            //对于脂肪酸成分，其中百分比计算这仅一项存在, 故此时一定是百分比, 不用其它的重量加上计算
            //总脂肪酸的重量 减去各类型脂肪酸，将剩下的一类就作为以上的参数
            causing = "总脂肪酸(TFA)由饱和脂肪酸(SFA)、单不饱和脂肪酸(MUFA)以及多不饱和脂肪酸(PUFA)构成，其中仅缺失「${name}」，故由总重减去其他项得出估计值。"
        }
        val hashMap = HashMap<String, Float>()
        // The text itself is the key; -1 only marks that no number belongs to it.
        hashMap[causing] = - 1F
        explanations[column] = hashMap
    }

    /**
     * estColumn uses the state-0 slots for score because it is not state relevant.
     */
    private fun estScore(state: Int) {
        if (missingColumns.contains("score")) {
            val (range, average) = estColumn("score", state)
            score = average
            addExplanation("score", cause_evaluate, range)
        }
    }

    /**
     * Each missing vitamin is estimated on its own from group statistics, with no sum constraint.
     */
    private fun estVitamin(state: Int) {
        vitamins.keys.forEach {
            if (missingColumns.contains(it)) {
                val (range, average) = estColumn(it, state)
                vitamins[it] = average
                addExplanation(it, cause_evaluate, range)
            }
        }
    }

    /**
     * 估计矿物质含量缺失项
     */
    private fun estElement(state: Int) {
        elements.keys.forEach {
            if (missingColumns.contains(it)) {
                val (range, average) = estColumn(it, state)
                elements[it] = average
                addExplanation(it, cause_evaluate, range)
            }
        }
    }

    /**
     * 估计碳水化合物缺失项
     */
    private fun estCHO(state: Int) {
        // Falls back to 0 when cho is absent, which makes a ratio-based fiber estimate 0.
        val cHO = components["cho"] ?: 0F
        val dietaryFiber = chos["dietary_fiber"] !!
        if (dietaryFiber < 0) {
            // Example: code 3012045 gives main class 3, so fiber is estimated as the average
            // fiber-to-cho ratio of peers times this item's cho.
            val codeType = itemCode / 1_000_000
            //主类编号0~7之外视为动物性食材
            if (codeType in 0..7) {
                val (range, average) = estColWithParent("dietary_fiber", "cho", cHO, state)
                chos["dietary_fiber"] = average
                addExplanation("dietary_fiber", cause_evaluate, range)
            } else {
                chos["dietary_fiber"] = 0F      //替换为0
                limitations["dietary_fiber"] = "动物性食材中不含膳食纤维。"
            }
        }
        // gi is estimated directly from group statistics, not relative to cho.
        val gi = chos["gi"] !!
        if (gi < 0) {
            val (range, average) = estColumn("gi", state)
            chos["gi"] = average
            addExplanation("gi", cause_evaluate, range)
        }
    }

    /**
     * Each missing amino acid value is estimated independently per gram of protein.
     */
    private fun estAaPerGram(state: Int) {
        aaPerGrams.keys.forEach {
            if (missingColumns.contains(it)) {
                val (range, average) = estColumn(it, state)
                aaPerGrams[it] = average
                addExplanation(it, cause_evaluate, range)
            }
        }
    }

    private fun estPufaPercents(state: Int) {
        pufaPercents.keys.forEach {
            if (missingColumns.contains(it)) {
                val (range, average) = estColumn(it, state)
                pufaPercents[it] = average
                addExplanation(it, cause_evaluate, range)
            }
        }
    }

    /**
     * Mirrors estComponents on the three fatty acid percentages, whose total is taken as 100.
     */
    private fun estFaPercents(state: Int) {
        var countMinus = 0
        faPercents.forEach { (_, u) ->
            if (u < 0) {
                countMinus ++
            }
        }
        // Nothing to estimate when all three percentages are known.
        if (countMinus == 0) {
            return
        }
        var sumValue = 0F
        var knownSum = 0F
        val fullSum = 100F
        //记录缺失字段的键
        val keys = ArrayList<String>()
        faPercents.keys.forEach {
            if (missingColumns.contains(it)) {
                keys.add(it)
            }
        }
        // Example: sfa 40 and mufa 35 known leaves pufa = 100 - 40 - 35 = 25.
        if (countMinus == 1) {
            val key = keys[0]
            val value = getMissingOne(key, faPercents)
            faPercents[key] = value
            addExplanation(key, cause_minus)
        } else {
            //两项及以上缺失时，逐项按统计值估算后再按比例校正
            faPercents.keys.forEach {
                if (missingColumns.contains(it)) {
                    val (range, average) = estColumn(it, state)
                    faPercents[it] = average
                    sumValue += average
                    addExplanation(it, cause_evaluate, range)
                    // The note is added for every estimated percentage, whether or not the scaling
                    // changes it.
                    limitations[it] = "成分数据之和应等于总重，在估算「${Nutrition.getName(it)}」之余，亦做了适当调整限制。"
                } else {
                    knownSum += faPercents[it] !!
                }
            }
            //字段间比例校正
            val equip = sumValue / (fullSum - knownSum)
            // All estimates are 0, so dividing would gain nothing and they stay 0.
            if (equip == 0F) {
                return
            }
            // Only the estimates are scaled, so they fill what the known percentages leave of 100.
            faPercents.keys.forEach {
                if (missingColumns.contains(it)) {
                    val value = faPercents[it] !!
                    faPercents[it] = value / equip
                }
            }
        }
    }

    /**
     * 估计脂类缺失项
     */
    private fun estLipids(state: Int) {
        // May be an estimate from estComponents; 0 if absent.
        val fat = components["fat"] ?: 0F
        val cholesterol = lipids["cholesterol"] !!
        // Example: fat 2 and an estimate of 2500 give 2.5 after dividing by 1000, which is above
        // 2, so 2 is kept and 2000 stored.
        if (cholesterol < 0) {
            val (range, average) = estColWithParent("cholesterol", "fat", fat, state)
            //换算后不超过脂类总量
            val weight = average / 1000F
            val limited = if (weight > fat) fat else weight
            lipids["cholesterol"] = limited * 1000F
            addExplanation("cholesterol", cause_evaluate, range)
            // The note is written whenever cholesterol is estimated, clamped or not.
            limitations["cholesterol"] = "胆固醇重量应小于脂类总量，在估算之余亦做了调整限制。"
        }
        val cholesterolValue = lipids["cholesterol"] ?: 0F
        val tfa = lipids["tfa_weight"] !!
        // tfa_weight is estimated from the "tfa" statistics as a percentage of fat minus
        // cholesterol/1000, e.g. 90 with fat 10 and cholesterol 500 gives 90*9.5/100 = 8.55.
        if (tfa < 0) {
            val (range, average) = estColumn("tfa", state)
            lipids["tfa_weight"] = average * (fat - cholesterolValue / 1000F) / 100F
            addExplanation("tfa_weight", cause_evaluate, range)
        }
    }

    /**
     * 五项基本成分之间缺失
     */
    private fun estComponents(state: Int) {
        // The five basic components are taken as shares of 100, so their estimates are tied
        // together.
        var countMinus = 0
        components.forEach { (_, u) ->
            if (u < 0) {
                countMinus ++
            }
        }
        if (countMinus == 0) {
            return
        }
        var sumValue = 0F
        var knownSum = 0F
        val fullSum = 100F
        //记录缺失字段的键
        val keys = ArrayList<String>()
        components.keys.forEach {
            if (missingColumns.contains(it)) {
                keys.add(it)
            }
        }
        // Example: water 70, ash 1, protein 10, fat 5 known gives cho = 100 - 86 = 14.
        if (countMinus == 1) {
            val key = keys[0]
            val value = getMissingOne(key, components)
            components[key] = value
            addExplanation(key, cause_minus)
        } else if (countMinus > 1) {
            components.keys.forEach {
                if (missingColumns.contains(it)) {
                    val (range, average) = estColumn(it, state)
                    components[it] = average
                    sumValue += average
                    addExplanation(it, cause_evaluate, range)
                    limitations[it] = "成分数据之和应小于总重，「${Nutrition.getName(it)}」的估计值亦做了调整限制。"
                } else {
                    knownSum += components[it] !!
                }
            }
            //字段间比例校正
            val equip = if (fullSum - knownSum > 0F) sumValue / (fullSum - knownSum) else 1F
            if (equip == 0F) {
                return
            }
            components.keys.forEach {
                if (missingColumns.contains(it)) {
                    val value = components[it] !!
                    components[it] = value / equip
                }
            }
        }
    }

    /**
     * 按统计数据估计单一成分的值，优先使用子分类统计，无数据时使用主分类统计
     * 样本数量不少于3时剔除两个极值后取平均
     * @param column 待确定成分
     */
    private fun estColumn(column: String, state: Int): Pair<Int, Float> {
        //状态无关项的取同分类的所有样本，状态相关项目，按状态取样本
        val base = (if (! isStateRelevant(column)) 0 else state) * 4
        //每个状态占4个位置：两个极值、总和、数量
        val extremeIndex1 = base
        // base is 4 times the state for state-relevant columns and 0 otherwise, e.g. state 2 reads
        // slots 8, 9, 10 and 11.
        val extremeIndex2 = base + 1
        val sumIndex = base + 2
        val countIndex = base + 3
        //取子分类统计指标
        val subArray = subStat[column]
        var range = range_sub
        var valueEst: Float
        // The sub group is used only when it has a positive count for this slot; otherwise the
        // main group is tried.
        if (subArray != null && ! (subArray[countIndex] <= 0F)) {
            //子分类
            var count = subArray[countIndex]
            var total = subArray[sumIndex]
            valueEst = if (count == 0F) {
                0F
            } else {
                // Example: count 5, sum 50, extremes 2 and 18 give (50 - 20) / 3 = 10; with fewer
                // than 3 samples the plain mean is used.
                if (! (count < 3F)) {
                    //3个以上则剔除两个极值，并对数量减2
                    total = total - subArray[extremeIndex1] - subArray[extremeIndex2]
                    count -= 2F
                }
                total / count
            }
        } else {
            //子分类无，取主分类
            range = range_main
            // No main statistics for the column gives 0, reported as range_main.
            val mainArray = mainStat[column] ?: return Pair(range_main, 0F)
            var count = mainArray[countIndex]
            var total = mainArray[sumIndex]
            valueEst = if (count != 0F) {
                if (! (count < 3F)) {
                    //修正方案与子分类相同
                    total = total - mainArray[extremeIndex1] - mainArray[extremeIndex2]
                    count -= 2F
                }
                total / count
            } else {
                0F
            }
        }
        // A trimmed mean can fall below zero, so it is clamped to 0.
        if (valueEst < 0F) {
            valueEst = 0F
        }
        return Pair(range, valueEst)
    }

    /**
     * Estimates a child value as the mean ratio child/parent among peers times this item's parent
     * value, trying the sub group and then the main group.
     */
    private fun estColWithParent(column: String, parent: String, parentValue: Float, state: Int): Pair<Int, Float> {
        var range = range_sub
        val codeSub = itemCode / 1000 * 1000
        // The window is half-open: codeSub included, codeSub + 1000 excluded.
        var list = reverseData(state, column, parent, codeSub, codeSub + 1000)
        if (list.size == 0) {
            range = range_main
            val codeMain = itemCode / 1000000 * 1000000
            list = reverseData(state, column, parent, codeMain, codeMain + 1000000)
        }
        val size = list.size
        // No usable peers in either group gives 0, reported as range_main.
        if (size == 0) {
            return Pair(range_main, 0F)
        }
        var sum = 0F
        var max = 0F
        var min = 0F
        if (size >= 3) {
            max = list.maxOrNull() !!
            min = list.minOrNull() !!
        }
        // All ratios are averaged without dropping extremes, e.g. ratios 0.1, 0.2, 0.3 with parent
        // 20 give 0.2 * 20 = 4.
        sum += list.sum()
        val average = sum / (list.size * 1F) * parentValue
        return Pair(range, average)
    }

    /**
     * 取出范围内其它食物中子项与父项的比值, 状态相关项仅取同状态的食物
     */
    private fun reverseData(state: Int, column: String, parent: String, startPos: Int, endPos: Int):
            ArrayList<Float> {
        // Peers are scanned in ascending key order, so the loop stops at the first code at or past
        // endPos.
        val isStateEs = isStateRelevant(column)
        val size = data.size()
        val list = ArrayList<Float>()
        for (index in 0 until size) {
            val pos = data.keyAt(index)
            // The item itself is skipped so its own values never feed its estimate.
            if (pos < startPos || pos == itemCode) {
                continue
            } else if (pos >= endPos) {
                break
            }
            val hashMap = data[pos]
            if (hashMap[column] == null || hashMap[parent] == null) {
                continue
            }
            val temp = hashMap[column] !!
            // Needs a non-negative child and a positive parent so the ratio is defined and
            // meaningful.
            if (temp < 0F || hashMap[parent] !! <= 0F) {
                continue
            }
            if (isStateEs) {
                // 项目有状态相关项时，在此排除
                val stateTemp = hashMap["state"] ?: - 1F
                // Stored state is a Float, so the Int state is converted before comparing.
                if (stateTemp != state * 1F) {
                    //状态不符时
                    continue
                }
            }
            val currentValue = hashMap[column] !!
            val parentValue = hashMap[parent] !!
            if (parentValue <= 0F) {
                continue
            }
            list.add(currentValue / parentValue)
        }
        return list
    }

    /**
     * 从成分表中减去仅差一项的成分，得出差额，即该项成分重量
     */
    private fun getMissingOne(missingOne: String, map: HashMap<String, Float>): Float {
        // Only valid when every other key holds a known value, which holds when exactly one is
        // negative.
        var not = 100F
        map.keys.forEach {
            if (it != missingOne) {
                not -= map[it] !!
            }
        }
        return not
    }

    /**
     * 将当前食物已有的有效数值填入各分类中，缺失项记入missingColumns
     */
    private fun injectValues() {
        // Codes ending in 000 are group codes; for them nothing is injected, missingColumns stays
        // empty and every field stays at -1.
        if (! isItemCode(itemCode)) {
            return
        }
        val innerMap = data[itemCode] !!
        injectToMap(components, innerMap)
        injectToMap(lipids, innerMap)
        injectToMap(faPercents, innerMap)
        injectToMap(pufaPercents, innerMap)
        injectToMap(aaPerGrams, innerMap)
        injectToMap(chos, innerMap)
        injectToMap(elements, innerMap)
        injectToMap(vitamins, innerMap)
        // score is not in any category map, so its absence or negative value is recorded here
        // separately.
        if (innerMap["score"] == null || innerMap["score"] !! < 0F) {
            missingColumns.add("score")
        }
    }

    /**
     * 向提供成分数据的HashMap中添加数据
     */
    private fun injectToMap(
        map: HashMap<String, Float>,
        values: HashMap<String, Float>
    ) {
        // Iterates the category's own keys, so columns in values that no category names are
        // ignored.
        for (key in map.keys) {
            val value = values[key]
            if (value == null || value < 0F) {
                //数据有误，提供不全
                missingColumns.add(key)
            } else {
                //不应为负值，且非空，那么添加
                map[key] = value
            }
        }
    }

    private fun isItemCode(code: Int): Boolean {
        // Example: 3012045 is an item, while 3012000 and 3000000 are group codes.
        return code % 1000 != 0
    }

    /**
     * 与检测结果相关的状态，不含其它
     */
    private fun isStateRelevant(column: String): Boolean {
        // Only these columns are filtered by state; all others use the state-0 statistics slots
        // and peers of any state.
        return components.keys.contains(column) || vitamins.keys.contains(column) ||
                elements.keys.contains(column) || column == "gi"
    }

}
