package app.logs

/**
 * Names and values that WidgetCalculatorEngine.evaluateExpression works with.
 */
object FunctionNames {
    /** Every function evaluateExpression rewrites, as it stands in the text: name and "(". */
    @JvmField
    val functions = arrayOf("factorial(", "ln(", "log(", "sin(", "cos(", "tan(", "sinh(", "cosh(", "tanh(")

    /**
     * Values for words still in the text when it is evaluated. The keypad's constants are replaced
     * before that, so none is named; a word left over (NaN, Infinity) evaluates to "Error".
     */
    @JvmField
    val variables = LinkedHashMap<String, String>()

    @JvmField
    val inputValidator = InputValidator()

    /**
     * Accepts only text made of what the keypad types: digits, operators, constants, functions,
     * and the spaces of a part evaluated on its own.
     */
    class InputValidator {
        private val keypadText = Regex("[0-9a-z.+\\-×÷^√%!()π? ]+")

        fun isValid(expression: String): Boolean = keypadText.matches(expression)
    }
}
