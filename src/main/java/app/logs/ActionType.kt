package app.logs

/**
 * What the last key put before the cursor; CalcEngine decides from it how the next key is typed.
 */
enum class ActionType {
    START, INT, FLOAT, SIGN, OPEN, CLOSE, CONSTANT, POWER, PERCENT, FACTORIAL, NSQR, EQUAL, RESULT
}
