package app.logs

import java.math.BigDecimal
import java.math.MathContext

/**
 * Number helpers for WidgetCalculatorEngine.
 */
object MathFormatter {
    /** Precision of the continued fraction behind ln. */
    @JvmField
    val mathContext: MathContext = MathContext.DECIMAL128

    /** Depth of the continued fraction behind ln. */
    const val lnTerms: Long = 1000L

    /**
     * A whole number loses its fraction and exponent ("12.0" gives "12", "1E+3" gives "1000"),
     * another number is written out in full; text that is not a number is returned unchanged.
     */
    @JvmStatic
    fun checkIfInteger(value: String): String {
        val number = value.toBigDecimalOrNull() ?: return value
        return if (number.signum() == 0 || number.stripTrailingZeros().scale() <= 0) {
            number.toBigInteger().toString()
        } else {
            number.toPlainString()
        }
    }

    /** Base-10 logarithm; zero and negative numbers throw NumberFormatException. */
    @JvmStatic
    fun log10(value: BigDecimal): BigDecimal = BigDecimal(Math.log10(value.toDouble()), MathContext.DECIMAL64)
}
