package cyrevex.food.nutrition.debug

import android.util.Log

/**
 * Any value that cannot be parsed, such as an empty field, becomes -1 and is logged. So -1 marks a
 * missing value in every numeric column.
 */
fun parseFloat(value: String): Float {
    return try {
        value.toFloat()
    } catch (e: Exception) {
        Log.e("parseFloat", "this value cannot be parsed to float: $value")
        -1f
    }
}

/**
 * The same parse as parseFloat(value), for the parsers that call it on the string.
 */
@JvmName("parseFloatOf")
fun String.parseFloat(): Float = parseFloat(this)
