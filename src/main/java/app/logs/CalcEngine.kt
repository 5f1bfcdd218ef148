/*
 * Runs a home-screen calculator widget. Each button press becomes an edit of an expression string,
 * and the widget views and a database log are updated from it. onButtonPressed is the only entry
 * point: it chooses a branch from the button label and the type of the previous action. The
 * helpers below edit display at the cursor or at the anchor, and each edit ends by pushing a
 * snapshot, which is what BACK restores. After every press both screen lines are formatted by
 * formatThousands, shortened, saved to preferences and sent to the widget, while evaluation itself
 * is left to WidgetCalculatorEngine.
 */
package app.logs

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import android.os.Vibrator
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import haptics.VibrationEffects
import java.util.Date
import java.util.Stack
import java.util.regex.Pattern
import norrerix.engine.WidgetCalculatorEngine
import app.preferences.AppPreferences
import ua.telratro.norrerix.R
import ua.telratro.norrerix.WidgetCalculator
import ua.telratro.norrerix.database.AppDatabase
import ua.telratro.norrerix.tables.Logs

/**
 * All input state lives in this singleton, so one expression persists between presses for as long
 * as the process lives and is shared by every instance of the widget.
 */
@SuppressLint("StaticFieldLeak")
object CalcEngine {
    /**
     * Function names the keypad can insert; insertBeforeOperand also pulls a name that directly
     * precedes a bracketed operand into that operand, moving the start of "sin(3)" from '(' back
     * to 's'.
     */
    private val FUNCTIONS = listOf("ln", "log", "sin", "sinh", "cos", "cosh", "tan", "tanh")
    /**
     * Optional minus, digits, and an optional fraction with at least one digit; "3." and ".5" do
     * not match, so the backward scans skip '.' and test the pattern only at other characters.
     */
    private val NUMBER_PATTERN = Regex("-?[0-9]+(\\.[0-9]+)?")
    private val DIGITS = listOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")
    /**
     * Binary operator labels; insertBeforeOperand also removes one of these when it is the
     * character just before the cursor.
     */
    private val OPERATORS = listOf("+", "-", "÷", "×", "^")
    /**
     * Set on every press; reset dereferences it with !!, while formatThousands accepts null and
     * then returns its input unformatted.
     */
    private var prefs: AppPreferences? = null

    /**
     * Counts of '(' inserted and of ')' stepped over; every '(' is written together with its ')',
     * so a ")" press only moves the cursor and is accepted while closeCount < openCount.
     */
    private var openCount = 0
    private var closeCount = 0

    /**
     * Undo stack of snapshots from pushSnapshot; insertText pops the top before pushing, so a
     * character replacement merges with the step that wrote that character.
     */
    private var history = Stack<List<Any>>()
    /**
     * Expression being edited or the last result; "0" stands for empty input and is replaced by
     * insertText instead of being extended.
     */
    private var display = "0"
    /**
     * Last evaluated expression followed by '=', or the error text after a failed evaluation; it
     * is not part of a snapshot.
     */
    private var topScreen = ""
    /**
     * Insertion index into display for appendToken; after a "()" pair it sits between the
     * brackets, and its start value 1 lets insertText replace the initial "0" through cursor - 1.
     */
    private var cursor = 1
    /**
     * -1 when no prefix is pending; otherwise the index of the last character of a prefix written
     * before an operand, and appendToken inserts right after it instead of at the cursor.
     */
    private var anchor = -1
    /**
     * Type of the last accepted action; each branch reads it to append, replace, insert an
     * implicit '×' or ignore the press.
     */
    private var state: ActionType = ActionType.START
    //-------------------------------------------------------------------------------
    fun onButtonPressed(
        db: AppDatabase,
        views: RemoteViews,
        context: Context,
        preferences: AppPreferences,
        button: String
    ) {
        // Entry point for every key: vibrates if enabled, edits the expression, evaluates on "=",
        // then renders and stores both screen lines and pushes the views to the widget.
        prefs = preferences
        val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val vib = prefs!!.preferences.getBoolean("Vibration", false)
        // Sonification content with alarm usage; these attributes are passed with the tap effect
        // on API 26 and later.
        val audioAttributes =
            AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM).build()

        if (vib) // Вібрація при натисненні кнопки
        {
            // On API 26+ any running vibration is cancelled before the tap effect starts; older
            // versions get a fixed 50 ms pulse.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val vibe = VibrationEffects.tapEffect()
                v.cancel()
                v.vibrate(vibe, audioAttributes)
            } else {
                v.vibrate(50)
            }
        }
        // The stack is empty on the first press of the process, so the initial "0" state is
        // recorded; the first edit through insertText pops that entry.
        if (history.isEmpty())
            pushSnapshot()
        when {
            // Digits: in START a '0' is dropped so no leading zero appears, any other digit
            // replaces the "0"; after a constant, power, percent, factorial or ')' an implicit '×'
            // goes first, so π then 2 gives "π×2".
            button in DIGITS -> {
                when (state) {
                    ActionType.START, ActionType.RESULT -> {
                        // A digit after a result starts a new expression rather than extending the
                        // result.
                        if (state == ActionType.RESULT) reset()
                        if (button != "0") {
                            insertText(button, ActionType.INT)
                        }
                    }

                    ActionType.INT, ActionType.FLOAT, ActionType.SIGN, ActionType.OPEN -> {
                        // Digits after a point keep FLOAT, so a second point is not accepted.
                        appendToken(button, if (state == ActionType.FLOAT) ActionType.FLOAT else ActionType.INT)
                    }

                    ActionType.CONSTANT, ActionType.POWER, ActionType.PERCENT,
                    ActionType.FACTORIAL, ActionType.CLOSE,
                    -> {
                        appendToken("×$button", ActionType.INT)
                    }

                    // Pending root index: the digit replaces the '?' at anchor, so "?√27" then 3
                    // gives "3√27" with the cursor still after 27; further digits go in after
                    // anchor through appendToken.
                    ActionType.NSQR -> {
                        replaceAtAnchor(button, ActionType.INT)
                    }

                    else -> {}
                }
            }

            // Decimal point: at the start, after an operator or after '(' a leading "0." is
            // written; in FLOAT, after a constant or after ')' the press is ignored.
            button == "." -> {
                when (state) {
                    ActionType.START, ActionType.RESULT -> {
                        if (state == ActionType.RESULT) reset()
                        insertText("0.", ActionType.FLOAT)
                    }

                    ActionType.INT -> {
                        appendToken(button, ActionType.FLOAT)
                    }

                    ActionType.SIGN, ActionType.OPEN -> {
                        appendToken("0.", ActionType.FLOAT)
                    }

                    // The '?' becomes "0.", so "?√27" turns into "0.√27"; anchor moves onto the
                    // '.' and the cursor one place further right.
                    ActionType.NSQR -> {
                        replaceAtAnchor("0.", ActionType.FLOAT)
                    }

                    else -> {}
                }
            }

            button == "π" || button == "e" -> {
                // A number typed as a root index ends here: clearing the anchor makes the constant
                // go at the cursor after the radicand, not into the index; the operator, "(" and
                // ")" branches do the same.
                if (anchor != -1) {
                    if (state == ActionType.INT ||
                        state == ActionType.FLOAT ||
                        state == ActionType.PERCENT ||
                        state == ActionType.FACTORIAL
                    )
                        anchor = -1
                }
                when (state) {
                    ActionType.START, ActionType.RESULT -> {
                        if (state == ActionType.RESULT) reset()
                        insertText(button, ActionType.CONSTANT)
                    }

                    ActionType.INT, ActionType.FLOAT, ActionType.CONSTANT, ActionType.POWER,
                    ActionType.PERCENT, ActionType.FACTORIAL, ActionType.CLOSE,
                    -> {
                        // Implicit multiplication after a finished operand, so 2 then π gives
                        // "2×π".
                        appendToken("×$button", ActionType.CONSTANT)
                    }

                    ActionType.SIGN, ActionType.OPEN -> {
                        appendToken(button, ActionType.CONSTANT)
                    }

                    else -> {}
                }
            }

            // Operators: in START the operator follows the "0" ("0+"), after a result it extends
            // the result, after another operator it replaces it, and while "?√" waits for its
            // index the root is dropped.
            button in OPERATORS -> {
                if (anchor != -1) {
                    if (state == ActionType.INT ||
                        state == ActionType.FLOAT ||
                        state == ActionType.PERCENT ||
                        state == ActionType.FACTORIAL
                    )
                        anchor = -1
                }
                when (state) {
                    ActionType.START, ActionType.INT, ActionType.FLOAT, ActionType.CONSTANT, ActionType.RESULT, ActionType.POWER, ActionType.CLOSE, ActionType.PERCENT, ActionType.FACTORIAL -> {
                        appendToken(button, ActionType.SIGN)
                    }

                    ActionType.SIGN -> {
                        // "5+" then "-" gives "5-"; because insertText also drops the "5+"
                        // snapshot, BACK returns straight to "5".
                        insertText(button, ActionType.SIGN)
                    }

                    ActionType.NSQR -> {
                        // Appends the operator and removes "?√", so "?√27" then + gives "27+".
                        replaceBeforeCursor(button, ActionType.SIGN)
                    }

                    else -> {}
                }
            }

            // Functions are written with an empty bracket pair and the cursor inside; a function
            // press right after '(' is ignored.
            button in FUNCTIONS -> {
                when (state) {
                    ActionType.START, ActionType.RESULT -> {
                        if (state == ActionType.RESULT) reset()
                        // "sin()" replaces the "0": the cursor goes from 1 to 5 for the extra
                        // characters, then back to 4 between the brackets, and openCount rises.
                        insertText("$button()", ActionType.OPEN)
                    }

                    ActionType.INT, ActionType.FLOAT, ActionType.CONSTANT, ActionType.POWER, ActionType.PERCENT, ActionType.FACTORIAL, ActionType.CLOSE -> {
                        appendToken("×$button()", ActionType.OPEN)
                    }

                    ActionType.SIGN -> {
                        appendToken("$button()", ActionType.OPEN)
                    }

                    else -> {}
                }
            }

            button == "(" -> {
                if (anchor != -1) {
                    if (state == ActionType.INT ||
                        state == ActionType.FLOAT ||
                        state == ActionType.PERCENT ||
                        state == ActionType.FACTORIAL
                    )
                        anchor = -1
                }
                when (state) {
                    ActionType.START, ActionType.RESULT -> {
                        if (state == ActionType.RESULT) reset()
                        insertText("()", ActionType.OPEN)
                    }

                    ActionType.INT, ActionType.FLOAT, ActionType.CONSTANT, ActionType.CLOSE, ActionType.PERCENT, ActionType.POWER, ActionType.FACTORIAL -> {
                        appendToken("×()", ActionType.OPEN)
                    }

                    ActionType.SIGN -> {
                        appendToken("()", ActionType.OPEN)
                    }

                    else -> {}
                }
            }

            // The ')' already exists, so appendToken with empty text only steps the cursor over it
            // and counts it: "(5)" with cursor 2 moves to 3.
            button == ")" -> {
                when (state) {
                    ActionType.INT, ActionType.FLOAT, ActionType.CONSTANT, ActionType.CLOSE, ActionType.PERCENT, ActionType.FACTORIAL, ActionType.POWER -> {
                        if (closeCount < openCount) {
                            if (anchor != -1) {
                                if (state == ActionType.INT ||
                                    state == ActionType.FLOAT ||
                                    state == ActionType.PERCENT ||
                                    state == ActionType.FACTORIAL
                                )
                                    anchor = -1
                            }
                            appendToken("", ActionType.CLOSE)
                        }
                    }

                    // After a result ")" clears everything.
                    ActionType.RESULT -> reset()
                    else -> {}
                }
            }

            // Postfix marks follow the "0" in START; after a result the result is discarded first,
            // so the mark lands on a new "0"; after an operator or another mark they replace that
            // character, so "5+" then % gives "5%".
            button == "%" || button == "!" -> {
                val typeActionType = if (button == "%") ActionType.PERCENT else ActionType.FACTORIAL
                when (state) {
                    ActionType.START, ActionType.INT, ActionType.FLOAT, ActionType.CLOSE -> {
                        appendToken(button, typeActionType)
                    }

                    ActionType.RESULT -> {
                        reset()
                        appendToken(button, typeActionType)
                    }

                    ActionType.SIGN, ActionType.PERCENT, ActionType.FACTORIAL -> insertText(button, typeActionType)
                    ActionType.NSQR -> replaceBeforeCursor(button, typeActionType)
                    else -> {}
                }
            }

            // Square root is written as "√()" with the cursor inside, preceded by an implicit '×'
            // after a finished operand.
            button == "sqr" -> {
                when (state) {
                    ActionType.START, ActionType.RESULT -> {
                        if (state == ActionType.RESULT) reset()
                        insertText("√()", ActionType.OPEN)
                    }

                    ActionType.INT, ActionType.FLOAT, ActionType.CONSTANT, ActionType.CLOSE, ActionType.PERCENT, ActionType.POWER, ActionType.FACTORIAL -> {
                        appendToken("×√()", ActionType.OPEN)
                    }

                    ActionType.SIGN, ActionType.OPEN -> {
                        appendToken("√()", ActionType.OPEN)
                    }

                    else -> {}
                }
            }

            // Puts "?√" in front of the operand before the cursor; the '?' is the slot for the
            // root index typed next, and both branches make the same call.
            button == "nsqr" -> {
                when (state) {
                    ActionType.INT, ActionType.FLOAT, ActionType.CONSTANT, ActionType.CLOSE, ActionType.POWER, ActionType.RESULT, ActionType.PERCENT, ActionType.FACTORIAL -> {
                        insertBeforeOperand("?√", ActionType.NSQR)
                    }

                    ActionType.START,
                    ActionType.SIGN -> insertBeforeOperand("?√", ActionType.NSQR)

                    else -> {}
                }
            }

            // Puts "1÷" in front of the operand before the cursor, keeping a trailing postfix mark
            // inside, so "5%" becomes "1÷5%".
            button == "1/n" -> {
                when (state) {
                    ActionType.INT, ActionType.FLOAT, ActionType.CONSTANT, ActionType.RESULT -> insertBeforeOperand(
                        "1÷",
                        ActionType.INT
                    )

                    ActionType.POWER, ActionType.PERCENT,
                    ActionType.FACTORIAL -> insertBeforeOperand("1÷", ActionType.INT)

                    else -> {}
                }
            }

            button == "x^2" -> {
                when (state) {
                    ActionType.INT, ActionType.FLOAT, ActionType.CONSTANT,
                    ActionType.RESULT,
                    -> appendToken("^2", ActionType.POWER)

                    ActionType.SIGN -> {
                        // Removes the operator before the cursor, so "5+" becomes "5" with cursor
                        // 1; the top snapshot is swapped for one of the shortened text before
                        // applyPower reads it.
                        val number = display.substring(0, cursor - 1) +
                                display.substring(cursor)
                        display = number
                        cursor--
                        if (history.isNotEmpty()) history.pop()
                        pushSnapshot()
                        applyPower()
                    }

                    ActionType.CLOSE -> applyPower()

                    ActionType.START, ActionType.POWER,
                    ActionType.PERCENT,
                    ActionType.FACTORIAL,
                    -> appendToken("^2", ActionType.POWER)

                    else -> {}
                }
            }

            // "e^" is given state SIGN, so the next digit, constant or bracket is taken as the
            // exponent.
            button == "e^x" -> {
                when (state) {
                    ActionType.START, ActionType.RESULT -> {
                        if (state == ActionType.RESULT) reset()
                        insertText("e^", ActionType.SIGN)
                    }

                    ActionType.INT, ActionType.FLOAT, ActionType.CONSTANT, ActionType.CLOSE, ActionType.PERCENT, ActionType.POWER, ActionType.FACTORIAL -> {
                        appendToken("×e^", ActionType.SIGN)
                    }

                    ActionType.SIGN, ActionType.OPEN -> {
                        appendToken("e^", ActionType.SIGN)
                    }

                    else -> {}
                }
            }

            // Clears expression and history, paints previous_Math_Action dark grey and stores
            // "black" under "Fn"; commit writes synchronously.
            button == "CC" -> {
                reset()
                views.setInt(
                    R.id.previous_Math_Action,
                    "setBackgroundColor",
                    ContextCompat.getColor(
                        context,
                        R.color.colorDarkGray
                    )
                )
                // Записуємо значення в стирання виконаного дійства
                prefs?.editor?.also {
                    it.putString("Fn", "black")
                    it.commit()
                }
            }

            // BACK drops the current snapshot and restores all fields from the one below it;
            // topScreen has no snapshot, so only an error message is removed from it.
            button == "BACK" ->
                if (history.isNotEmpty()) {
                    history.pop()
                    if (topScreen == "Malformed expression") topScreen = ""
                    // When the dropped snapshot was the last one, reset returns to "0" and records
                    // a new START snapshot.
                    if (history.size != 0) {
                        display = history.peek()[5] as String
                        cursor = history.peek()[1] as Int
                        anchor = history.peek()[2] as Int
                        openCount = history.peek()[3] as Int
                        closeCount = history.peek()[4] as Int
                        state = history.peek()[0] as ActionType
                    } else
                        reset()
                }

            button == "=" -> {
                // "=" is ignored while nothing has been typed or a result is already shown.
                if (state != ActionType.START && state != ActionType.RESULT) {
                    // Зберігаємо останній вираз на верхньому рядку
                    topScreen = display + "="
                    display = WidgetCalculatorEngine.evaluateExpression(display)
                    // Returned text containing "expression" counts as a failed parse: the input is
                    // restored from topScreen without its trailing '=', state is left as it was so
                    // editing continues on that text, and the top line shows the message.
                    if (display.contains("expression")) {
                        display = topScreen.substring(
                            0, topScreen
                                .length
                                    - 1
                        )
                        topScreen = "Malformed expression"// Якщо помилка, гасимо останню введену операцію і вставляємо повідомлення
                    } else {
                        // EQUAL lasts only until the block after this when, which turns it into
                        // RESULT or resets.
                        state = ActionType.EQUAL
                        val logs = Logs()
                        logs.date = Date().time
                        logs.entry = ""
                        // topScreen "2+3=" and result "5" give "2+3 = 5"; the row is inserted
                        // before the "Error" check further down, so such results are logged as
                        // well.
                        logs.description = topScreen.replace("=", " = ") + display

                        db.logsDao().insert(logs)
                    }
                }
            }

            // Toggles the sign of the number or constant before the cursor and pushes a new
            // snapshot, so BACK undoes each toggle on its own.
            button == "minus" -> {
                var isNumberOrDecimal = true
                when (state) {
                    ActionType.INT, ActionType.FLOAT, ActionType.CONSTANT -> {
                        // start - початок числа перед курсором
                        var start = cursor - 1
                        // A constant is one character, so start stays at cursor - 1 and the sign
                        // goes directly before it.
                        if (display[cursor - 1] == 'e' || display[cursor - 1] == 'π') {
                            isNumberOrDecimal = false
                        }
                        if (isNumberOrDecimal) {
                            // Walks left while the text from i to the cursor is still a number; a
                            // '-' or a non-number ends the walk and start moves one right onto the
                            // first digit, so "5+12" with cursor 4 gives start 2.
                            for (i in cursor - 1 downTo 0) {
                                if (display[i] != '-') {
                                    if (display[i] != '.' && !NUMBER_PATTERN.matches(
                                            display.substring(i, cursor)
                                        )
                                    ) {
                                        start++
                                        break
                                    }
                                    // At i = 0 start is not lowered, so a number that begins the
                                    // display keeps start 0.
                                    if (i != 0) start--
                                } else {
                                    start++
                                    break
                                }
                            }
                        }
                        if (start > 0) {
                            // A '-' before the number is unary only after an operator or at index
                            // 0, and is then removed ("5+-12" back to "5+12"); after an operand it
                            // is binary, so another '-' is added and "5-3" becomes "5--3".
                            if (display[start - 1] == '-') {
                                if (start > 1) {
                                    val prev = display[start - 2]
                                    if (prev != '+' && prev != '-' &&
                                        prev != '÷' && prev != '×' &&
                                        prev != '^'
                                    ) {
                                        display =
                                            display.substring(0, start) + "-" + display.substring(start)
                                        cursor++
                                    } else {
                                        display =
                                            display.substring(0, start - 1) + display.substring(start)
                                        cursor--
                                    }
                                } else {
                                    // The sign is the display's first character, so "-3" becomes
                                    // "3".
                                    display = display.substring(start)
                                    cursor--
                                }
                            } else {
                                display =
                                    display.substring(0, start) + "-" + display.substring(start)
                                cursor++
                            }
                        } else {
                            // The number begins the display, so "3" becomes "-3".
                            display = "-" + display.substring(start)
                            cursor++
                        }
                        pushSnapshot()
                    }

                    // In START or RESULT this key only clears.
                    ActionType.START, ActionType.RESULT -> {
                        reset()
                    }

                    else -> {}
                }
            }
        }
        // The upper line keeps at most 60 characters by showing "<" and the last 59; the lower
        // line is capped at 50 the same way.
        var topScreenText = formatThousands(topScreen)
        if (topScreenText.length > 60) {
            topScreenText = "<" + topScreenText.substring(topScreenText.length - 59)
        }
        views.setTextViewText(R.id.word_top, topScreenText)
        // The raw texts, without separators or cutting, are saved with commit.
        prefs!!.editor.also {
            it.putString("Top_screen", topScreen)
            it.commit()
        }
        var bottomScreenText = formatThousands(display)
        if (bottomScreenText.length > 50) {
            bottomScreenText = "<" + bottomScreenText.substring(bottomScreenText.length - 49)
        }
        views.setTextViewText(R.id.word, bottomScreenText)
        prefs!!.editor.also {
            it.putString("Bottom_screen", display)
            it.commit()
        }

        // After a successful "=" the result becomes the only snapshot with the cursor at its end,
        // so further keys extend it and BACK clears to "0".
        if (state == ActionType.EQUAL) {
            // A result starting with "Error" is not kept: state is reset and the same view colour
            // and "Fn" value as CC are written.
            if (display.startsWith("Error")) {
                reset()
                views.setInt(
                    R.id.previous_Math_Action,
                    "setBackgroundColor",
                    ContextCompat.getColor(context, R.color.colorDarkGray)
                )
                prefs?.editor?.also {
                    it.putString("Fn", "black")
                    it.commit()
                }
            } else {
                history = Stack<List<Any>>()
                state = ActionType.RESULT
                cursor = display.length
                anchor = -1
                openCount = 0
                closeCount = 0
                pushSnapshot()
            }
        }

        // The ComponentName form of updateAppWidget applies these views to every placed instance
        // of the WidgetCalculator provider.
        val widget = ComponentName(context, WidgetCalculator::class.java)
        AppWidgetManager.getInstance(context).updateAppWidget(widget, views)
    }

    // -----------------------------------------------------------------------------------------------------------------------
    private fun insertText(text: String, actionType: ActionType) {
        // Replaces the one character before the cursor (the initial "0", an operator or a postfix
        // mark) with text and leaves the cursor after it; "0" with cursor 1 and "5" gives "5" with
        // cursor 1.
        if (history.isNotEmpty()) history.pop()
        display = display.substring(
            0,
            cursor - 1
        ) + text + display.substring(cursor)
        state = actionType
        // One character was replaced, so the cursor moves by length - 1.
        if (text.length > 1) cursor += text.length - 1

        // Text ending in "()" leaves the cursor between the brackets.
        if (state == ActionType.OPEN) {
            openCount++
            cursor--
        }

        pushSnapshot()
    }

    // -----------------------------------------------------------------------------------------------------------------------
    private fun replaceBeforeCursor(text: String, actionType: ActionType) {
        // Used while "?√" waits for its index: writes the one-character text at the cursor, then
        // removes the two characters at anchor, so the cursor ends one place left; "?√27" with
        // cursor 4 and "+" gives "27+" with cursor 3.
        display = display.substring(0, cursor) + text + display.substring(cursor)
        display = display.substring(0, anchor) + display.substring(anchor + 2)
        cursor--
        anchor = -1
        state = actionType
        pushSnapshot()
    }

    // -----------------------------------------------------------------------------------------------------------------------
    private fun replaceAtAnchor(text: String, actionType: ActionType) {
        // Replaces the '?' at anchor with text; anchor moves onto the last character written and
        // the cursor, which lies after it, shifts by the extra length.
        display = display.substring(0, anchor) + text + display.substring(anchor + 1)
        anchor += text.length - 1
        if (text.length > 1) cursor += text.length - 1
        state = actionType
        pushSnapshot()
    }

    /**
     * Adds the thousands separator from preferences to the integer part of each number; with no
     * prefs yet or an empty separator the input is returned unchanged. Symbols are padded with
     * spaces only to cut the text into tokens, and the tokens are joined back without them.
     */
    @JvmStatic
    fun formatThousands(str: String): String {
        var s = str
        val separator = prefs?.let {
            it.preferences.getString(
                "ThousandsSeparator",
                it.defaultThousandsSeparator
            )
        }
        if (!separator.isNullOrEmpty()) {
            // "--" becomes "+" and "+-" becomes "-" first, so the shown signs can differ from
            // display; each symbol is then padded with spaces.
            s = s.replace(" ", "")
                .replace("--", "+")
                .replace("+-", "-")
                .replace("(", "( ")
                .replace(")", " )")
                .replace("√", " √ ")
                .replace("+", " + ")
                .replace("×", " × ")
                .replace("÷", " ÷ ")
                .replace("-", " - ")
                .replace("^", " ^ ")
                .replace("e", " e ")
                .replace("π", " π ")
                .replace("%", " % ")
                .replace("!", " ! ")
                .replace("√", " √ ")
                .replace("=", " = ")
            val p = Pattern.compile("\\s+")
            val m1 = p.matcher(s)
            // Collapses runs of spaces and joins a '-' to the number after an operator, '√' or
            // '(', so "2 × - 5" becomes "2 × -5" and a negative number stays one token.
            s = m1.replaceAll(" ")
                .replace("× - ", "× -")
                .replace("+ - ", "+ -")
                .replace("÷ - ", "÷ -")
                .replace("- - ", "- -")
                .replace("^ - ", "^ -")
                .replace("√ - ", "√ -")
                .replace("( - ", "( -")
                .trim()
            val source = if (s.startsWith(" - ")) s.reversed() else s
            val list = source.split(" ").toMutableList()
            // Accepts an integer with an optional trailing point, a decimal, or a decimal with an
            // upper-case E exponent, each with an optional minus.
            val pattern1 = Pattern.compile(
                "-?\\d+(\\.)?|-?\\d+(\\.\\d+)?" +
                        "|-?\\d+(\\.\\d+)?[E][+-]?\\d+"
            )
            for (i in list.indices) {
                val m = pattern1.matcher(list[i])
                if (m.matches()) {
                    // Grouping covers only the integer part: len is the index of '.' or else the
                    // token length.
                    var len: Int = list[i].length
                    if (list[i].contains(".")) {
                        len = list[i].indexOf(".")
                    }
                    // розділювач вставляється після кожних трьох цифр цілої частини
                    while (len > (if (list[i].startsWith("-")) 4 else 3)) {
                        // A leading '-' counts in len, hence the limit 4 for negatives:
                        // "-1234567.5" has len 8, gets separators at 5 and then at 2, and with ','
                        // reads "-1,234,567.5".
                        list[i] = list[i].substring(0, len - 3) + separator + list[i].substring(len - 3)
                        len -= 3
                    }
                }
            }
            s = list.joinToString("")
        }
        return s
    }

    /**
     * Inserts text at the cursor, or right after anchor while a root index is typed, with anchor
     * advancing too; the cursor moves by the text length in both cases, since anchor lies before
     * it. OPEN text ends in "()", so the cursor steps back inside and openCount rises; CLOSE with
     * empty text only steps over the existing ')' and counts it.
     */
    fun appendToken(text: String, actionType: ActionType) {
        if (text.isNotEmpty()) {
            if (anchor != -1) {
                display = display.substring(0, anchor + 1) + text + display.substring(anchor + 1)
                anchor += text.length
            } else
                display =
                    display.substring(0, cursor) + text + display.substring(cursor)
            state = actionType
            cursor += text.length
        } else if (actionType == ActionType.CLOSE) {
            state = actionType
        }

        if (state == ActionType.OPEN) {
            openCount++
            cursor--
        } else if (state == ActionType.CLOSE) {
            closeCount++
            cursor++
        }
        pushSnapshot()
    }

    /**
     * Finds where the operand ending at the cursor starts, writes text there and stores that index
     * in anchor. A bracketed operand is found by bracket matching plus a preceding FUNCTIONS name;
     * otherwise the number is found with NUMBER_PATTERN, so "2+3.5" gives start 2 and "2+?√3.5".
     */
    private fun insertBeforeOperand(text: String, actionType: ActionType) {
        if (text.isNotEmpty()) {
            var sizeCB = 1
            // A trailing operator is removed before the scan, so "5+" is treated as "5".
            if (display[cursor - 1].toString() in OPERATORS) {
                display = display.substring(0, cursor - 1) + display.substring(cursor)
                cursor--
            }
            var str = display.substring(0, cursor)
            var value: Int
            value = str.length
            var start = cursor
            // якщо останній елемент - кінцева дужка
            if (str.last() == ')') { // рахуємо кількість дужок і знаходимо початок виразу молифікації
                // The final ')' is already counted in sizeCB, so the scan starts one left of it
                // with start moving in step; when the counts match at a '(', start -= 2 puts start
                // on that '(', so "(12)" with cursor 4 gives start 0.
                value -= 2
                var sizeOB = 0
                while (value > -1) {
                    if (str[value] == '(') {
                        sizeOB++
                    } else if (str[value] == ')') {
                        sizeCB++
                    }
                    if (sizeCB == sizeOB) {
                        start -= 2
                        break
                    }
                    value--
                    start--
                }
                str = str.substring(0, start)
                // endsWith picks the full name, so "sinh(" moves start back four places; '√' is
                // not in the list and stays outside the operand.
                for (e in FUNCTIONS) {
                    if (str
                            .endsWith(e)
                    ) {
                        start -= e.length
                        break
                    }
                }
            } else {
                // A trailing % or ! stays inside the operand, and the scan starts left of it.
                if (str.last() == '%' || str.last() == '!') {
                    value--
                    start--
                }
                for (i in value - 1 downTo 0) {
                    if (str[i] == '-') {
                        // знайшли знак '-' це перший елемент в виразі
                        break
                    }
                    // '.' is skipped in the test since a fragment such as ".5" does not match
                    // NUMBER_PATTERN.
                    if (str[i] != '.') {
                        if (!NUMBER_PATTERN
                                .matches(str.substring(i, value))
                        ) {
                            // знайшли не число за вказаним шаблоном regex_pattern
                            break
                        }
                    }
                    start--
                }
            }
            anchor = start
            display =
                display.substring(0, start) + text + display.substring(anchor)
            // All inserted text lies before the cursor, which therefore moves by its full length.
            cursor += text.length
            state = actionType
            pushSnapshot()
        }
    }

    /**
     * When the top snapshot's state is POWER, wraps the operand ending at that snapshot's cursor
     * in a new bracket pair and counts both brackets; in every case "^2" is then appended.
     */
    private fun applyPower() {
        if (history.peek()[0] == ActionType.POWER) {
            var anchorTmp = history.peek()[1].toString().toInt()
            var start = anchorTmp - 1
            // start is the operand's last character; a ')' is matched leftwards until the counts
            // agree, leaving start on its '('.
            if (display[start] == ')') {
                anchorTmp -= 2
                var sizeOB = 0
                var sizeCB = 1
                while (anchorTmp > -1) {
                    start--
                    if (display[anchorTmp] == ')') {
                        sizeCB++
                    } else if (display[anchorTmp] == '(') {
                        sizeOB++
                    }
                    if (sizeCB == sizeOB) break
                    anchorTmp--
                }
            } else { // якщо є число з усіма можливими ос. символам введеними в x
                var position = start
                var isFound = false
                while (start > -1) {
                    if (display[start] != '-' && display[start] != '.') {
                        if (!NUMBER_PATTERN
                                .matches(display.substring(start, anchorTmp))
                        ) {
                            // знайшли не число за вказаним шаблоном regex_pattern
                            isFound = true
                            break
                        }
                    }
                    if (start != 0) position--
                    start--
                }
                // position follows start but stays at 0, so after a hit the operand begins one
                // place right of it, and with no hit it begins at index 0.
                start = if (isFound) position + 1 else position
            }
            // add ')' at cursorPOSITION
            display = display.substring(0, cursor) + ")" + display.substring(cursor)
            // add '(' before 'x'
            display = display.substring(0, start) + "(" + display.substring(start)
            // The ')' went in at the old cursor and the '(' before it, so adding 2 puts the cursor
            // just past the new ')', and "^2" lands outside the brackets.
            cursor += 2
            state = ActionType.POWER
            openCount++
            closeCount++

            pushSnapshot()
        }
        appendToken("^2", ActionType.POWER)
    }

    /**
     * Clears both saved screen texts and all state back to "0" with cursor 1, then pushes that as
     * the only snapshot, which the next insertText pops when it replaces the "0".
     */
    private fun reset() {
        prefs!!.editor.also {
            it.putString("Top_screen", "")
            it.commit()
        }
        prefs!!.editor.also {
            it.putString("Bottom_screen", "0")
            it.commit()
        }
        history = Stack()
        state = ActionType.START
        cursor = 1
        anchor = -1
        openCount = 0
        closeCount = 0
        topScreen = ""
        display = "0"
        pushSnapshot()
    }

    private fun pushSnapshot() {
        // The order must match the indexes BACK reads: 0 state, 1 cursor, 2 anchor, 3 openCount, 4
        // closeCount, 5 display.
        val element = listOf(state, cursor, anchor, openCount, closeCount, display)
        history.push(element)
    }
}
