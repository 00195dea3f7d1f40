package cyrevex.food.nutrition.donate

/**
 * Values step by 100 and must stay distinct, since each names one state.
 */
private const val STATE_INIT = 0
private const val STATE_GREETING = 100
private const val STATE_GREETING_RATE = 200
private const val STATE_GO_INVISIBLE = 300
private const val STATE_GRATEFUL_INVISIBLE = 400
private const val STATE_BYE_INVISIBLE = 500
private const val STATE_BYE_READING = 600
private const val STATE_EXPLAIN_ALIPAY = 700
private const val STATE_EXPLAIN_WECHAT = 800
