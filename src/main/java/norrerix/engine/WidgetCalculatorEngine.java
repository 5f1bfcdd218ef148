/*
 * Evaluates the text typed on a calculator widget and redraws that widget from saved preferences.
 * evaluateExpression checks the raw input, spaces it into tokens and rewrites roots, percentages,
 * factorials and function calls into plain infix, calling itself on each function's parenthesized
 * argument and splicing the value back in. The rewritten text then goes through toPostfix, which
 * orders tokens by precedence, and evaluatePostfix, which computes them on a stack in BigDecimal
 * except for fractional powers and roots, which use double. Results and failures alike come back
 * as strings such as "Error" or "Malformed expression". updateWidget builds a fresh RemoteViews,
 * fills it with the stored screen text and colors through the helper methods, and hands it to
 * AppWidgetManager.
 */
package norrerix.engine;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

import app.logs.CalcEngine;
import app.logs.FunctionNames;
import app.logs.MathFormatter;
import app.widget.calculator.AlphaHex;
import logging.ErrorLog;
import app.preferences.AppPreferences;
import ua.telratro.norrerix.AllSettings;
import ua.telratro.norrerix.R;
import ua.telratro.norrerix.WidgetCalculator;

/**
 * Has only static methods and no fields, so calls share no state; what they read comes from their
 * arguments, from preferences, or from classes such as FunctionNames and MathFormatter.
 */
public final class WidgetCalculatorEngine {

    /**
     *   Processing expression string functions.
     */
    public static String evaluateExpression(String sum) {
        // Every branch below assigns result, and at the end it goes through
        // MathFormatter.checkIfInteger unless it begins with "Error" or contains "expression".
        String result;
        // The validator runs first, and it also runs on each function argument, because the
        // function stage calls this method again on that argument.
        if (!FunctionNames.inputValidator.isValid(sum)) {
            result = "Error";
        } else {
            // Only the totals of '(' and ')' are compared here, so ")(" passes this check;
            // toPostfix catches the wrong order later, and its empty list ends as "Error".
            int countOpen = 0;
            for (int i = 0; i < sum.length(); i++) {
                if (sum.charAt(i) == '(') {
                    countOpen++;
                }
            }
            int countClose = 0;
            for (int i2 = 0; i2 < sum.length(); i2++) {
                if (sum.charAt(i2) == ')') {
                    countClose++;
                }
            }
            // A doubled "××" or "//" anywhere is rejected before any rewriting.
            if (countOpen != countClose || sum.contains("××") || sum.contains("//")) {
                result = "Error";
            } else if (sum.endsWith("+") || sum.endsWith("-") || sum.endsWith("÷") || sum.endsWith("^") || sum.endsWith("×") || sum.contains("+)") || sum.contains("-)") || sum.contains("÷)") || sum.contains("^)") || sum.contains("×)") || sum.contains("?√") || sum.contains("()")) {
                // These checks run on the raw text before spacing, so "5+" or "(2×)" is caught
                // here and reported with this text rather than with "Error".
                result = "Malformed expression";
            } else {
                // expression receives the square-root insertions, while the scan reads its indexes
                // from the unchanged sum.
                String expression = sum;
                if (sum.contains("√")) {
                    // A root without an explicit index is a square root: insert the index 2
                    int length = sum.length();
                    // inserted counts the '2's already added, so position i3 in sum maps to i3 +
                    // inserted in expression. Example: "9+√16+√4" first becomes "9+2√16+√4"; the
                    // second '√', at 6 in sum, sits at 7 in expression, giving "9+2√16+2√4".
                    int inserted = 0;
                    for (int i3 = 0; i3 < length; i3++) {
                        if (sum.charAt(i3) == '√') {
                            if (i3 == 0) {
                                expression = "2" + expression;
                                inserted++;
                            } else {
                                int i4 = i3 - 1;
                                // A '.' or a digit before the root means a number already stands
                                // there as the index, so "3√8" is left alone and later reads as
                                // index 3 over radicand 8.
                                if (sum.charAt(i4) != '.') {
                                    if (Character.digit(sum.charAt(i4), 10) < 0) {
                                        int position = i3 + inserted;
                                        CharSequence head = expression.subSequence(0, position);
                                        CharSequence tail = expression.subSequence(position, expression.length());
                                        expression = head + "2" + tail;
                                        inserted++;
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs of plus signs collapse to one, so "2+++3" becomes "2+3".
                Pattern plusPattern = Pattern.compile("\\++");
                String collapsed = plusPattern.matcher(expression).replaceAll("+");

                // Spaces are removed first, so the padding added here is the only spacing. "--"
                // becomes "+" before "+-" becomes "-", so "5--3" turns into "5+3" and "5---3" goes
                // to "5+-3" and then "5-3". Each operator and parenthesis is then padded; "sin("
                // becomes "sin( ", so a function name stays joined to its parenthesis, which the
                // function stage depends on.
                String spaced = collapsed.replace(" ", "").replace("--", "+").replace("+-", "-").replace("(", "( ").replace(")", " )").replace("√", " √ ").replace("+", " + ").replace("×", " × ").replace("÷", " ÷ ").replace("-", " - ").replace("^", " ^ ");

                Pattern whitespacePattern = Pattern.compile("\\s+");
                // Adjacent padding leaves double spaces, for example "((" gives "(  (", and this
                // step reduces every run to a single space so that tokens are separated by exactly
                // one space.
                String normalized = whitespacePattern.matcher(spaced).replaceAll(" ");

                // A minus directly after an operator, a '(' or another minus is joined back to its
                // number so it becomes a negative literal: "2×-3", spaced to "2 × - 3", becomes "2
                // × -3". A minus at the very start is handled just before toPostfix.
                String expr = normalized.replace("× - ", "× -").replace("+ - ", "+ -").replace("÷ - ", "÷ -").replace("- - ", "- -").replace("^ - ", "^ -").replace("√ - ", "√ -").replace("( - ", "( -");
                // Percentages become operators marked with "#"
                if (expr.contains("%")) {
                    // Each pass takes the first '%'. When a branch assigns expr, that '%'
                    // disappears because before and after both exclude it, and the operand before
                    // it is tied to a "#" operator that evaluatePostfix computes.
                    while (expr.contains("%")) {
                        int percentIndex = expr.indexOf("%");
                        CharSequence before = expr.subSequence(0, percentIndex);
                        int afterStart = percentIndex + 1;
                        CharSequence after;
                        // When '%' is the last character, after is empty.
                        if (afterStart < expr.length()) {
                            after = expr.subSequence(afterStart, expr.length());
                        } else {
                            after = "";
                        }
                        // A ')' just before '%' means the operand is a group or a function call
                        // and needs the backward parenthesis scan below; otherwise the operand is
                        // the last space-separated token.
                        if (StringsKt.last(before) != ')') {
                            int lastSpace = before.toString().lastIndexOf(" ");
                            // lastSpace of 0 or -1 means no operator precedes the operand. Only a
                            // lone token (-1) that is a number, a constant or a factorial is
                            // rewritten.
                            if (lastSpace <= 0) {
                                // A lone operand is taken as a share of 1: "10%" becomes "1 ×#
                                // 10", which evaluates to 1 × 10 / 100 = 0.1. The ".*!" pattern
                                // lets "5!%" through, and the factorial stage then wraps the 5.
                                if (lastSpace == -1 && (StringsKt.toBigDecimalOrNull(before.toString()) != null || before.toString().matches("[πe]|.*!"))) {
                                    expr = "1 ×# " + before + after;
                                }
                            } else {
                                // Tokens are separated by single spaces, so the character just
                                // before that space is the operator preceding the operand.
                                char operator = before.charAt(lastSpace - 1);
                                // "#" is appended to the operator, which makes the percentage
                                // relative to the left side: "50+10%" becomes "50 +# 10" = 50 + 50
                                // × 10 / 100 = 55, "50-10%" gives 45, "50×10%" gives 5 and
                                // "50÷10%" gives 50 × (100 / 10) = 500.
                                if (operator == '+' || operator == '-' || operator == '×' || operator == '÷') {
                                    CharSequence head = before.subSequence(0, lastSpace);
                                    CharSequence tail = before.subSequence(lastSpace, before.length());
                                    expr = head + "#" + tail + after;
                                } else if (operator == '(') {
                                    CharSequence head = before.subSequence(0, lastSpace + 1);
                                    CharSequence tail = before.subSequence(lastSpace, before.length());
                                    expr = head + "1 ×#" + tail + after;
                                } else if (operator == '^' || operator == '√') {
                                    // The percentage is taken of the exponent or radicand alone:
                                    // "2 ^ 3" becomes "2 ^ ( 1 ×# 3 )".
                                    CharSequence head = before.subSequence(0, lastSpace + 1);
                                    CharSequence tail = before.subSequence(lastSpace, before.length());
                                    expr = head + "( 1 ×#" + tail + " )" + after;
                                }
                            }
                        } else {
                            // closeCount starts at 1 for the final ')', and the scan walks left
                            // from the character before it. The counts first match at the partner
                            // '(' and stay equal over following non-parenthesis characters, so
                            // when the character two places back is not an operator the scan keeps
                            // going over a function name joined to its '('. In "2 + sin( 30 )" it
                            // stops at 's', two places after '+', giving "2 +# sin( 30 )".
                            int index = before.length() - 2;
                            int openCount = 0;
                            int closeCount = 1;
                            for (; -1 < index; index--) {
                                if (before.charAt(index) == ')') {
                                    closeCount++;
                                } else if (before.charAt(index) == '(') {
                                    openCount++;
                                }
                                if (closeCount == openCount) {
                                    if (index == 0) {
                                        // The group or call starts the text, so it becomes a share
                                        // of 1: "( 50 )" turns into "1 ×# ( 50 )".
                                        expr = "1 ×# " + before + after;
                                        break;
                                    }
                                    if (index >= 2) {
                                        char operator = before.charAt(index - 2);
                                        // head stops before the space at index - 1, so "#" joins
                                        // the operator: "50 + ( 10 )" becomes "50 +# ( 10 )".
                                        if (operator == '+' || operator == '-' || operator == '×' || operator == '÷') {
                                            CharSequence head = before.subSequence(0, index - 1);
                                            CharSequence tail = before.subSequence(index - 1, before.length());
                                            expr = head + "#" + tail + after;
                                            break;
                                        } else if (operator == '(') {
                                            CharSequence head = before.subSequence(0, index - 1);
                                            CharSequence tail = before.subSequence(index - 1, before.length());
                                            expr = head + " 1 ×#" + tail + after;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (expr.contains("!")) {
                    // Each pass takes the first '!', drops it and wraps its operand in "factorial(
                    // ... )", a call that the function stage below computes through its
                    // "factorial" case.
                    while (expr.contains("!")) {
                        int bangIndex = expr.indexOf("!");
                        CharSequence before = expr.subSequence(0, bangIndex);
                        int afterStart = bangIndex + 1;
                        CharSequence after;
                        if (afterStart < expr.length()) {
                            after = expr.subSequence(afterStart, expr.length());
                        } else {
                            after = "";
                        }
                        // A group, or a function call joined to its '(', is found with the same
                        // backward parenthesis scan as for percentages.
                        if (StringsKt.last(before) == ')') {
                            int index = before.length() - 2;
                            int openCount = 0;
                            int closeCount = 1;
                            for (; -1 < index; index--) {
                                if (before.charAt(index) == ')') {
                                    closeCount++;
                                } else if (before.charAt(index) == '(') {
                                    openCount++;
                                }
                                if (closeCount == openCount) {
                                    if (index == 0) {
                                        // The whole of before is the operand, a group or a
                                        // function call. Example: "( 3 )" becomes "factorial( ( 3
                                        // ) )".
                                        expr = "factorial( " + before + " )" + after;
                                        break;
                                    }
                                    // Because the scan also runs over a function name, "2 × sin(
                                    // 30 )" becomes "2 × factorial( sin( 30 ) )".
                                    if (index >= 2) {
                                        char operator = before.charAt(index - 2);
                                        if (operator == '+' || operator == '-' || operator == '×' || operator == '÷' || operator == '(' || operator == '^' || operator == '√') {
                                            // Unlike the percentage branch, head ends at index
                                            // rather than index - 1, and the group or function
                                            // call is wrapped whole. Example: "2 × ( 3 )" becomes
                                            // "2 × factorial( ( 3 ) )".
                                            CharSequence head = before.subSequence(0, index);
                                            CharSequence tail = before.subSequence(index, before.length());
                                            expr = head + "factorial( " + tail + " )" + after;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Without a group, the operand is the last space-separated token.
                            int lastSpace = before.toString().lastIndexOf(" ");
                            if (lastSpace <= 0) {
                                if (lastSpace == -1) {
                                    BigDecimal number = StringsKt.toBigDecimalOrNull(before.toString());
                                    System.out.println(number);
                                    // A lone number, π or e is wrapped whole, so "5!" becomes
                                    // "factorial( 5 )".
                                    if (number != null || before.toString().matches("[πe]")) {
                                        expr = "factorial( " + before + " )" + after;
                                    }
                                }
                            } else {
                                char operator = before.charAt(lastSpace - 1);
                                // Besides the arithmetic operators, a '(', '^', '√' or '#' may
                                // precede the operand, so "2 + 3!" becomes "2 + factorial( 3 )",
                                // and an operand after a percent operator, as in "50 +# 3!", is
                                // wrapped too.
                                if (operator == '+' || operator == '-' || operator == '×' || operator == '÷' || operator == '(' || operator == '^' || operator == '√' || operator == '#') {
                                    CharSequence head = before.subSequence(0, lastSpace + 1);
                                    CharSequence operand = before.subSequence(lastSpace + 1, before.length());
                                    expr = head + "factorial( " + operand + " )" + after;
                                }
                            }
                        }
                    }
                }
                // list holds the names from FunctionNames.functions that occur anywhere in expr,
                // in the array's order; the first one in that order is evaluated next, which is
                // not always the leftmost call in the text.
                String[] functionNames = FunctionNames.functions;
                ArrayList list = new ArrayList<>();
                for (String name : functionNames) {
                    if (expr.contains(name)) {
                        list.add(name);
                    }
                }
                while (!list.isEmpty()) {
                    String function = (String) list.get(0);
                    System.out.println(function.replace("(", ""));
                    // The arithmetic treats the last character of each name as its opening
                    // parenthesis: nameLength excludes it, and argumentStart lands on it. For
                    // "sin( 30 )" with "sin(" at 0, nameLength is 3, argumentStart is 3 and rest
                    // is " 30 )".
                    int functionIndex = expr.indexOf(function);
                    int nameLength = function.length() - 1;
                    int argumentStart = functionIndex + nameLength;
                    CharSequence rest = expr.subSequence(argumentStart + 1, expr.length());
                    int end = argumentStart;
                    // openCount starts at 1 for the '(' at argumentStart. end advances once per
                    // character, so it stops on the matching ')': for " 30 )" it goes 4, 5, 6, 7,
                    // 8 and breaks at 8.
                    int openCount = 1;
                    int closeCount = 0;
                    for (int i9 = 0; i9 < rest.length(); i9++) {
                        char c = rest.charAt(i9);
                        end++;
                        if (String.valueOf(c).equals("(")) {
                            openCount++;
                        } else if (String.valueOf(c).equals(")")) {
                            closeCount++;
                        }
                        if (openCount == closeCount) {
                            break;
                        }
                    }
                    // argumentEnd is one past the ')', so the substring is "( 30 )" with its
                    // parentheses, and the recursive call puts the argument through the full
                    // validation and rewriting; a call nested in the argument is evaluated inside
                    // that inner call.
                    int argumentEnd = end + 1;
                    String argument = evaluateExpression(expr.subSequence(argumentStart, argumentEnd).toString());
                    String functionName = function.replace("(", "");
                    // Each case produces value as text. A failed argument such as "Error" makes
                    // the parse throw, so the case logs it and yields "Error".
                    String value;
                    switch (functionName) {
                        case "factorial": {
                            String factorial;
                            try {
                                // An empty argument counts as 0.
                                if (argument.equalsIgnoreCase("")) {
                                    argument = "0";
                                }
                                double number = Double.parseDouble(argument);
                                factorial = "NULL";
                                // Only whole-number values get a factorial; fractions give
                                // "Error", and a negative whole number keeps "NULL".
                                if (number == (int) number) {
                                    if (number == 0.0) {
                                        factorial = "1";
                                    } else if (number > 0.0) {
                                        // The product is exact in BigInteger: for 5 it runs 1, 2,
                                        // 6, 24, 120, and factorial keeps the last product.
                                        BigInteger product = BigInteger.ONE;
                                        factorial = "NULL";
                                        for (int i10 = 1; i10 <= number; i10++) {
                                            product = product.multiply(BigInteger.valueOf(i10));
                                            factorial = product.toString();
                                        }
                                    }
                                } else {
                                    factorial = "Error";
                                }
                            } catch (Exception e) {
                                ErrorLog.log("Calculate findFactorial: " + argument);
                                factorial = "Error";
                            }
                            value = MathFormatter.checkIfInteger(factorial);
                            break;
                        }
                        case "ln": {
                            String ln;
                            try {
                                BigDecimal number = new BigDecimal(argument);
                                BigDecimal one = BigDecimal.ONE;
                                // BigDecimal.equals also compares scale, so "1" takes this
                                // shortcut while "1.0" goes through the series.
                                if (number.equals(one)) {
                                    // value is set directly here and the break leaves the switch,
                                    // so this result skips checkIfInteger.
                                    value = BigDecimal.ZERO.toString();
                                    break;
                                }
                                // x is number - 1 for the continued fraction of ln(1 + x), that is
                                // x / (1 + 1²x / (2 + 1²x / (3 + 2²x / (4 + 2²x / (5 + …))))).
                                // Each pass builds one level, from the innermost outward: (term /
                                // 2 + 1)² times x over the previous fraction, plus term + 1.
                                // lnTerms sets the depth and mathContext the precision. Cut after
                                // two levels, number 2 (x = 1) gives 1 / (1 + 1/2) ≈ 0.667; deeper
                                // levels approach ln 2 ≈ 0.693.
                                BigDecimal x = number.subtract(one);
                                long term = MathFormatter.lnTerms;
                                BigDecimal fraction = new BigDecimal(term + 1L);
                                // Continued fraction for ln(1 + x), evaluated from the last term back
                                while (term >= 0L) {
                                    fraction = new BigDecimal(term / 2L + 1L).pow(2).multiply(x, MathFormatter.mathContext).divide(fraction, MathFormatter.mathContext).add(new BigDecimal(term + 1L), MathFormatter.mathContext);
                                    term -= 1L;
                                }
                                ln = String.valueOf(x.divide(fraction, MathFormatter.mathContext));
                            } catch (Exception e) {
                                ErrorLog.log("Calculate findLn: " + argument);
                                ln = "Error";
                            }
                            value = MathFormatter.checkIfInteger(ln);
                            break;
                        }
                        case "cos": {
                            String cos;
                            try {
                                if (argument.equalsIgnoreCase("")) {
                                    argument = "0";
                                }
                                double degrees = Double.parseDouble(argument);
                                double angle;
                                if (degrees > 0.0) {
                                    // The reduction keeps the sign: positive degrees land in [0,
                                    // 360) and negative ones in (-360, 0]. 420 gives 780 - 2 × 360
                                    // = 60, 360 gives 0, and -60 gives -420 - (-1 × 360) = -60.
                                    double shifted = degrees + 360.0;
                                    angle = shifted - ((int) (shifted / 360.0)) * 360;
                                } else if (degrees < 0.0) {
                                    double shifted = degrees - 360.0;
                                    angle = shifted - ((int) (shifted / 360.0)) * 360;
                                } else {
                                    angle = 0.0;
                                }
                                // Angles whose cosine is a simple value get that value exactly, so
                                // 90 gives 0.0 instead of the tiny nonzero double that Math.cos
                                // returns for a right angle. Other angles go to Math.cos on the
                                // unreduced degrees, converted to radians.
                                cos = String.valueOf(angle == 0.0 ? 1.0
                                        : (angle == 60.0 || angle == -60.0 || angle == -300.0 || angle == 300.0) ? 0.5
                                        : (angle == 90.0 || angle == -90.0 || angle == 270.0 || angle == -270.0) ? 0.0
                                        : (angle == 120.0 || angle == -120.0 || angle == 240.0 || angle == -240.0) ? -0.5
                                        : (angle == 180.0 || angle == -180.0) ? -1.0
                                        : Math.cos(Math.toRadians(degrees)));
                            } catch (Exception e) {
                                ErrorLog.log("Calculate findCos: " + argument);
                                cos = "Error";
                            }
                            value = MathFormatter.checkIfInteger(cos);
                            break;
                        }
                        case "log": {
                            try {
                                // log has no empty-argument guard, returns the text of
                                // MathFormatter.log10 without checkIfInteger, and on failure logs
                                // the whole expression rather than the argument.
                                value = MathFormatter.log10(new BigDecimal(argument)).toString();
                            } catch (Exception e) {
                                ErrorLog.log("Calculate findLog: ".concat(expr));
                                value = "Error";
                            }
                            break;
                        }
                        case "sin": {
                            String sin;
                            try {
                                if (argument.equalsIgnoreCase("")) {
                                    argument = "0";
                                }
                                double degrees = Double.parseDouble(argument);
                                double angle;
                                // The same reduction as in the cos case gives angle in [0, 360) or
                                // (-360, 0].
                                if (degrees > 0.0) {
                                    double shifted = degrees + 360.0;
                                    angle = shifted - ((int) (shifted / 360.0)) * 360;
                                } else if (degrees < 0.0) {
                                    double shifted = degrees - 360.0;
                                    angle = shifted - ((int) (shifted / 360.0)) * 360;
                                } else {
                                    angle = 0.0;
                                }
                                double sine;
                                // Angles with a sine of ±0.5, at 90-degree points, or at 0 and
                                // ±180 get exact values; every other angle goes to Math.sin on the
                                // unreduced degrees.
                                if (angle != 0.0) {
                                    if (angle == 30.0 || angle == 150.0 || angle == -210.0 || angle == -330.0) {
                                        sine = 0.5;
                                    } else if (angle == -30.0 || angle == -150.0 || angle == 210.0 || angle == 330.0) {
                                        sine = -0.5;
                                    } else if (angle == 90.0 || angle == -270.0) {
                                        sine = 1.0;
                                    } else if (angle == -90.0 || angle == 270.0) {
                                        sine = -1.0;
                                    } else if (angle != 180.0 && angle != -180.0) {
                                        sine = Math.sin(Math.toRadians(degrees));
                                    } else {
                                        sine = 0.0;
                                    }
                                } else {
                                    sine = 0.0;
                                }
                                sin = String.valueOf(sine);
                            } catch (Exception e) {
                                ErrorLog.log("Calculate findSin: " + argument);
                                sin = "Error";
                            }
                            value = MathFormatter.checkIfInteger(sin);
                            break;
                        }
                        case "tan": {
                            String tan;
                            try {
                                if (argument.equalsIgnoreCase("")) {
                                    argument = "0";
                                }
                                double degrees = Double.parseDouble(argument);
                                double angle;
                                if (degrees > 0.0) {
                                    double shifted = degrees + 360.0;
                                    angle = shifted - ((int) (shifted / 360.0)) * 360;
                                } else if (degrees < 0.0) {
                                    double shifted = degrees - 360.0;
                                    angle = shifted - ((int) (shifted / 360.0)) * 360;
                                } else {
                                    angle = 0.0;
                                }
                                // tangent starts at -1.0, and that value is kept for -45, -225,
                                // 135 and 315.
                                double tangent = -1.0;
                                // 0 and ±180 give 0.0; 45, 225, -135 and -315 give 1.0; other
                                // angles go to Math.tan on the unreduced degrees.
                                if (angle != 0.0 && angle != 180.0 && angle != -180.0 && angle != 360.0 && angle != -360.0) {
                                    if (angle != 45.0 && angle != 225.0) {
                                        if (angle != -45.0 && angle != -225.0 && angle != 135.0 && angle != 315.0) {
                                            if (angle != -135.0 && angle != -315.0) {
                                                tangent = Math.tan(Math.toRadians(degrees));
                                            } else {
                                                tangent = 1.0;
                                            }
                                        }
                                    } else {
                                        tangent = 1.0;
                                    }
                                } else {
                                    tangent = 0.0;
                                }
                                tan = String.valueOf(tangent);
                            } catch (Exception e) {
                                ErrorLog.log("Calculate findTan: " + argument);
                                tan = "Error";
                            }
                            value = MathFormatter.checkIfInteger(tan);
                            break;
                        }
                        case "cosh": {
                            String cosh;
                            try {
                                if (argument.equalsIgnoreCase("")) {
                                    argument = "0";
                                }
                                // The hyperbolic cases pass the number straight to Math without
                                // the degree handling used by the circular functions.
                                cosh = String.valueOf(Math.cosh(Double.parseDouble(argument)));
                            } catch (Exception e) {
                                ErrorLog.log("Calculate findCosH: " + argument);
                                cosh = "Error";
                            }
                            value = MathFormatter.checkIfInteger(cosh);
                            break;
                        }
                        case "sinh": {
                            String sinh;
                            try {
                                if (argument.equalsIgnoreCase("")) {
                                    argument = "0";
                                }
                                sinh = String.valueOf(Math.sinh(Double.parseDouble(argument)));
                            } catch (Exception e) {
                                ErrorLog.log("Calculate findSinH: " + argument);
                                sinh = "Error";
                            }
                            value = MathFormatter.checkIfInteger(sinh);
                            break;
                        }
                        case "tanh": {
                            String tanh;
                            try {
                                if (argument.equalsIgnoreCase("")) {
                                    argument = "0";
                                }
                                tanh = String.valueOf(Math.tanh(Double.parseDouble(argument)));
                            } catch (Exception e) {
                                ErrorLog.log("Calculate findTanH: " + argument);
                                tanh = "Error";
                            }
                            value = MathFormatter.checkIfInteger(tanh);
                            break;
                        }
                        default:
                            // A name from FunctionNames.functions with no case here is replaced by
                            // "Error".
                            value = "Error";
                            break;
                    }
                    // The call text, from its name through its ')', is replaced by value: with "2
                    // × sin( 30 )", prefix is "2 × " plus the value, and nothing follows it.
                    String prefix = expr.subSequence(0, argumentStart - nameLength).toString() + value;
                    if (argumentEnd < expr.length()) {
                        expr = prefix + expr.subSequence(argumentEnd, expr.length());
                    } else {
                        expr = prefix;
                    }
                    // Only an expression that has become exactly "Error", such as a lone failed
                    // call, stops here; an "Error" inside a longer expression stays in the text.
                    if (expr.equals("Error")) {
                        return expr;
                    }
                    // The names are searched again after each substitution, so the loop ends once
                    // no name from the array remains in expr.
                    String[] remainingNames = FunctionNames.functions;
                    list = new ArrayList<>();
                    for (String name : remainingNames) {
                        if (expr.contains(name)) {
                            list.add(name);
                        }
                    }
                }
                // Constants are substituted after the function stage. Exponent markers in Double
                // or BigDecimal text are an uppercase "E", which this lowercase replace leaves
                // untouched.
                String withConstants = expr.replace("e", "2.71828182846").replace("π", "3.14159265359");

                // A leading unary minus is joined to its number: "-5+3" is spaced to " - 5 + 3"
                // and passed on as "-5 + 3". FunctionNames.variables supplies the values of word
                // tokens.
                result = evaluatePostfix(toPostfix(withConstants.startsWith(" - ") ? "-" + withConstants.substring(3) : withConstants, FunctionNames.variables));
            }
        }
        if (!result.startsWith("Error") && !result.contains("expression")) {
            result = MathFormatter.checkIfInteger(result);
        }
        return result;
    }

    /**
     * Evaluates a postfix token list on a stack of strings: numbers are pushed, and any other
     * token pops two operands and pushes its result as text. Any exception, including a pop from
     * an empty stack, becomes "Error".
     */
    public static String evaluatePostfix(ArrayList list) {
        try {
            System.out.println("evaluatePostfix: !!!");
            Stack stack = new Stack<>();
            for (String token : (ArrayList<String>) list) {
                // A token that is not a number is treated as an operator.
                if (StringsKt.toBigDecimalOrNull(token) == null) {
                    // right is popped first because it was pushed last: for "8 2 ÷", right is 2
                    // and left is 8, giving 4.
                    String right = (String) stack.pop();
                    String left = (String) stack.pop();
                    switch (token) {
                        case "+": {
                            BigDecimal bigDecimal = new BigDecimal(left);
                            BigDecimal sumValue = bigDecimal.add(new BigDecimal(right));
                            token = sumValue.toString();
                            break;
                        }
                        case "-": {
                            BigDecimal bigDecimal = new BigDecimal(left);
                            BigDecimal difference = bigDecimal.subtract(new BigDecimal(right));
                            token = difference.toString();
                            break;
                        }
                        case "^": {
                            // An exponent without '.' is parsed as an int and applied with
                            // BigDecimal.pow, so "2 ^ 10" gives exactly 1024. Other exponents go
                            // through Math.pow, so "2 ^ 0.5" gives 1.4142135623730951.
                            if (right != null && !right.contains(".")) {
                                // A negative whole exponent divides one by the power with
                                // DECIMAL128, so 2 ^ -1 gives 0.5; otherwise the power is exact.
                                int exponent = Integer.parseInt(right);
                                token = new BigDecimal(left).pow(exponent, exponent < 0 ? MathContext.DECIMAL128 : MathContext.UNLIMITED).toString();
                            } else {
                                double base = Double.parseDouble(left);
                                token = String.valueOf(Math.pow(base, Double.parseDouble(right)));
                            }
                            break;
                        }
                        case "×": {
                            BigDecimal bigDecimal = new BigDecimal(left);
                            token = bigDecimal.multiply(new BigDecimal(right)).toString();
                            break;
                        }
                        case "÷": {
                            BigDecimal divisor = new BigDecimal(right);
                            // BigDecimal.equals compares scale, so only a divisor of scale 0, such
                            // as "0", returns this message; "0.0" reaches divide, whose
                            // ArithmeticException turns into "Error".
                            if (divisor.equals(BigDecimal.ZERO)) {
                                return "Error: division by zero";
                            }
                            // DECIMAL128 keeps 34 significant digits, so 1 ÷ 3 gives 0.333… with
                            // 34 threes instead of failing on a quotient that never terminates.
                            token = new BigDecimal(left).divide(divisor, MathContext.DECIMAL128).toString();
                            break;
                        }
                        // Adds right percent of left to left: 200 +# 10 gives 200 + 20 = 220.
                        case "+#": {
                            BigDecimal bigDecimal = new BigDecimal(left);
                            BigDecimal base = new BigDecimal(left);
                            BigDecimal percent = base.multiply(new BigDecimal(right)).divide(new BigDecimal(100), MathContext.DECIMAL128);
                            BigDecimal sumValue = bigDecimal.add(percent);
                            token = sumValue.toString();
                            break;
                        }
                        // Subtracts right percent of left from left: 200 -# 10 gives 200 - 20 =
                        // 180.
                        case "-#": {
                            BigDecimal bigDecimal = new BigDecimal(left);
                            BigDecimal base = new BigDecimal(left);
                            BigDecimal percent = base.multiply(new BigDecimal(right)).divide(new BigDecimal(100), MathContext.DECIMAL128);
                            BigDecimal difference = bigDecimal.subtract(percent);
                            token = difference.toString();
                            break;
                        }
                        // Takes right percent of left: 200 ×# 10 gives 20.
                        case "×#": {
                            BigDecimal bigDecimal = new BigDecimal(left);
                            token = bigDecimal.multiply(new BigDecimal(right)).divide(new BigDecimal(100), MathContext.DECIMAL128).toString();
                            break;
                        }
                        // Divides left by right percent: 200 ÷# 50 gives 200 × (100 / 50) = 400.
                        case "÷#": {
                            BigDecimal bigDecimal = new BigDecimal(left);
                            BigDecimal hundred = new BigDecimal(100);
                            token = bigDecimal.multiply(hundred.divide(new BigDecimal(right), MathContext.DECIMAL128)).toString();
                            break;
                        }
                        case "√": {
                            // left is the root index and right the radicand: "2 9 √" gives
                            // Math.pow(9, 0.5) = 3.0. A negative radicand gives "NaN", which stays
                            // as it is because NaN never equals its int cast.
                            double radicand = Double.parseDouble(right);
                            token = String.valueOf(Math.pow(radicand, 1.0 / Double.parseDouble(left)));
                            // "Infinity" and "-Infinity", for example from a zero index over a
                            // radicand above 1, are left as they are.
                            if (!token.endsWith("Infinity")) {
                                double root = Double.parseDouble(token);
                                // A root equal to its int cast is written without ".0", so 3.0
                                // becomes "3"; roots beyond the int range fail that comparison and
                                // keep their double text.
                                int whole = (int) root;
                                double wholeValue = whole;
                                if (root == wholeValue) {
                                    token = "" + whole;
                                }
                                if (root != wholeValue) {
                                    token = "" + root;
                                }
                            }
                            break;
                        }
                        default:
                            // Unknown operators leave nothing on the stack
                            continue;
                    }
                }
                // Numbers and computed results are both pushed as strings.
                stack.push(token);
            }
            // The top of the stack is the answer; any values left beneath it are ignored.
            return (String) stack.pop();
        } catch (Exception e) {
            System.out.println("evaluatePostfix exception: " + e);
            return "Error";
        }
    }

    /**
     * Converts space-separated infix into postfix with a shunting-yard pass: numbers and looked-up
     * words go straight to output, while operators wait on the stack until a later operator or ')'
     * moves them out. "2 + 3 × 4" gives 2 3 4 × +. An unbalanced parenthesis yields an empty list.
     */
    public static ArrayList toPostfix(String expression, LinkedHashMap variables) {
        Stack stack = new Stack<>();
        // The limit of -1 keeps empty strings produced by doubled or edge spaces instead of
        // dropping the trailing ones.
        List tokens = Arrays.asList(expression.split(" ", -1));
        Pattern wordPattern = Pattern.compile("[a-zA-Z]+");
        ArrayList output = new ArrayList<>();
        for (String token : (List<String>) tokens) {
            // A token that is neither a number nor a run of letters is treated as an operator or a
            // parenthesis.
            if (StringsKt.toBigDecimalOrNull(token) == null && !wordPattern.matcher(token).matches()) {
                if (!token.equals("(")) {
                    if (token.equals(")")) {
                        // Operators pushed since the matching '(' move to output, and the '('
                        // itself is then discarded.
                        while (!stack.isEmpty() && !"(".equals(stack.peek())) {
                            output.add(stack.peek());
                            stack.pop();
                        }
                        // A ')' with no '(' before it is unbalanced too: the empty list gives
                        // "Error".
                        if (stack.isEmpty()) {
                            return new ArrayList<>();
                        }
                        stack.pop();
                        continue;
                    }
                    // Waiting operators of equal or higher precedence leave first, so operators of
                    // one level group left to right, ^ included: "2 ^ 3 ^ 2" gives 2 3 ^ 2 ^,
                    // which is 64. "(" has precedence -1, so every operator with a known
                    // precedence stops there.
                    while (!stack.isEmpty()) {
                        int tokenPrecedence = precedence(token);
                        if (tokenPrecedence > precedence((String) stack.peek())) {
                            break;
                        }
                        output.add(stack.peek());
                        stack.pop();
                    }
                }
                stack.push(token);
                continue;
            }
            if (wordPattern.matcher(token).matches()) {
                // Words are replaced by their value in variables; a word missing from the map
                // becomes the text "null".
                token = String.valueOf(variables.get(token));
            }
            output.add(token);
        }
        // Remaining operators are emptied into output; a remaining '(' was never closed, and the
        // empty list ends as "Error".
        while (!stack.isEmpty()) {
            if ("(".equals(stack.peek())) {
                return new ArrayList<>();
            }
            output.add(stack.peek());
            stack.pop();
        }
        return output;
    }

    /**
     * Ranks operators: + and - are 1, × and ÷ are 2, the four percent forms are 3, ^ and √ are 4,
     * and anything else, "(" included, is -1. The case labels are String.hashCode values, for
     * example 31 × 43 + 35 = 1368 for "+#", and equals guards against another string with the same
     * hash.
     */
    public static int precedence(String str) {
        switch (str.hashCode()) {
            case 43:
                if (str.equals("+")) {
                    return 1;
                }
                break;
            case 45:
                if (str.equals("-")) {
                    return 1;
                }
                break;
            case 94:
                if (str.equals("^")) {
                    return 4;
                }
                break;
            case 215:
                if (str.equals("×")) {
                    return 2;
                }
                break;
            case 247:
                if (str.equals("÷")) {
                    return 2;
                }
                break;
            case 1368:
                if (str.equals("+#")) {
                    return 3;
                }
                break;
            case 1430:
                if (str.equals("-#")) {
                    return 3;
                }
                break;
            case 6700:
                if (str.equals("×#")) {
                    return 3;
                }
                break;
            case 7692:
                if (str.equals("÷#")) {
                    return 3;
                }
                break;
            case 8730:
                if (str.equals("√")) {
                    return 4;
                }
                break;
        }
        return -1;
    }

    /**
     * Points a view's click at a broadcast to WidgetCalculator that carries the given action.
     * Every button uses request code 0, and the PendingIntents stay distinct because the action is
     * part of the Intent comparison Android uses to match them. A failure is recorded to
     * Crashlytics and affects only this button.
     */
    public static void setButtonIntent(RemoteViews rv, Context context, int id, String action, int flags) {
        try {
            Intent intent = new Intent(context, WidgetCalculator.class);
            intent.setAction(action);
            rv.setOnClickPendingIntent(id, PendingIntent.getBroadcast(context, 0, intent, flags));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void bindButtonIntents(RemoteViews rv, Context context) {
        try {
            // FLAG_IMMUTABLE is used from Android M on; older versions get FLAG_UPDATE_CURRENT.
            int i = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            setButtonIntent(rv, context, 2131296376, "ActionReceiverWidget_0", i);
            setButtonIntent(rv, context, 2131296377, "ActionReceiverWidget_1", i);
            setButtonIntent(rv, context, 2131296378, "ActionReceiverWidget_2", i);
            setButtonIntent(rv, context, 2131296380, "ActionReceiverWidget_3", i);
            setButtonIntent(rv, context, 2131296363, "ActionReceiverWidget_4", i);
            setButtonIntent(rv, context, 2131296364, "ActionReceiverWidget_5", i);
            setButtonIntent(rv, context, 2131296366, "ActionReceiverWidget_6", i);
            setButtonIntent(rv, context, 2131296367, "ActionReceiverWidget_7", i);
            setButtonIntent(rv, context, 2131296368, "ActionReceiverWidget_8", i);
            setButtonIntent(rv, context, 2131296370, "ActionReceiverWidget_9", i);
            setButtonIntent(rv, context, 2131296387, "ActionReceiverWidget_10", i);
            setButtonIntent(rv, context, 2131296365, "ActionReceiverWidget_12", i);
            setButtonIntent(rv, context, 2131296369, "ActionReceiverWidget_16", i);
            setButtonIntent(rv, context, 2131296371, "ActionReceiverWidget_18", i);
            setButtonIntent(rv, context, 2131296372, "ActionReceiverWidget_19", i);
            setButtonIntent(rv, context, 2131296374, "ActionReceiverWidget_20", i);
            setButtonIntent(rv, context, 2131296389, "ActionReceiverWidget_24", i);
            setButtonIntent(rv, context, 2131296379, "ActionReceiverWidget_28", i);
            setButtonIntent(rv, context, 2131296373, "ActionReceiverWidget_32", i);
            setButtonIntent(rv, context, 2131296392, "ActionReceiverWidget_33", i);
            setButtonIntent(rv, context, 2131296386, "ActionReceiverWidget_EPower", i);
            setButtonIntent(rv, context, 2131296388, "ActionReceiverWidget_10", i);
            setButtonIntent(rv, context, 2131296394, "ActionReceiverWidget_RM", i);
            setButtonIntent(rv, context, 2131296384, "ActionReceiverWidget_C", i);
            setButtonIntent(rv, context, 2131296391, "ActionReceiverWidget_OPEN", i);
            setButtonIntent(rv, context, 2131296385, "ActionReceiverWidget_CLOSE", i);
            setButtonIntent(rv, context, 2131296393, "ActionReceiverWidget_33", i);
            setButtonIntent(rv, context, 2131296390, "ActionReceiverWidget_24", i);
            // The settings view opens the AllSettings activity with the action "StartActivity"
            // instead of sending a broadcast.
            Intent intent = new Intent(context, AllSettings.class);
            intent.setAction("StartActivity");
            rv.setOnClickPendingIntent(2131296375, PendingIntent.getActivity(context, 0, intent, i));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Applies one background color to a fixed set of views; an exception stops the remaining calls
     * in this method only and is recorded to Crashlytics.
     */
    public static void setButtonBackgrounds(RemoteViews rv, int color) {
        try {
            rv.setInt(2131296541, "setBackgroundColor", color);
            rv.setInt(2131296571, "setBackgroundColor", color);
            rv.setInt(2131296601, "setBackgroundColor", color);
            rv.setInt(2131296511, "setBackgroundColor", color);
            rv.setInt(2131296530, "setBackgroundColor", color);
            rv.setInt(2131296560, "setBackgroundColor", color);
            rv.setInt(2131296590, "setBackgroundColor", color);
            rv.setInt(2131296500, "setBackgroundColor", color);
            rv.setInt(2131296542, "setBackgroundColor", color);
            rv.setInt(2131296572, "setBackgroundColor", color);
            rv.setInt(2131296602, "setBackgroundColor", color);
            rv.setInt(2131296512, "setBackgroundColor", color);
            rv.setInt(2131296531, "setBackgroundColor", color);
            rv.setInt(2131296561, "setBackgroundColor", color);
            rv.setInt(2131296591, "setBackgroundColor", color);
            rv.setInt(2131296501, "setBackgroundColor", color);
            rv.setInt(2131296535, "setBackgroundColor", color);
            rv.setInt(2131296565, "setBackgroundColor", color);
            rv.setInt(2131296595, "setBackgroundColor", color);
            rv.setInt(2131296505, "setBackgroundColor", color);
            rv.setInt(2131296547, "setBackgroundColor", color);
            rv.setInt(2131296577, "setBackgroundColor", color);
            rv.setInt(2131296607, "setBackgroundColor", color);
            rv.setInt(2131296517, "setBackgroundColor", color);
            rv.setInt(2131296519, "setBackgroundColor", color);
            rv.setInt(2131296549, "setBackgroundColor", color);
            rv.setInt(2131296579, "setBackgroundColor", color);
            rv.setInt(2131296489, "setBackgroundColor", color);
            rv.setInt(2131296527, "setBackgroundColor", color);
            rv.setInt(2131296557, "setBackgroundColor", color);
            rv.setInt(2131296587, "setBackgroundColor", color);
            rv.setInt(2131296497, "setBackgroundColor", color);
            rv.setInt(2131296529, "setBackgroundColor", color);
            rv.setInt(2131296559, "setBackgroundColor", color);
            rv.setInt(2131296589, "setBackgroundColor", color);
            rv.setInt(2131296499, "setBackgroundColor", color);
            rv.setInt(2131296546, "setBackgroundColor", color);
            rv.setInt(2131296576, "setBackgroundColor", color);
            rv.setInt(2131296606, "setBackgroundColor", color);
            rv.setInt(2131296516, "setBackgroundColor", color);
            rv.setInt(2131296523, "setBackgroundColor", color);
            rv.setInt(2131296553, "setBackgroundColor", color);
            rv.setInt(2131296583, "setBackgroundColor", color);
            rv.setInt(2131296493, "setBackgroundColor", color);
            rv.setInt(2131296538, "setBackgroundColor", color);
            rv.setInt(2131296568, "setBackgroundColor", color);
            rv.setInt(2131296598, "setBackgroundColor", color);
            rv.setInt(2131296508, "setBackgroundColor", color);
            rv.setInt(2131296534, "setBackgroundColor", color);
            rv.setInt(2131296564, "setBackgroundColor", color);
            rv.setInt(2131296594, "setBackgroundColor", color);
            rv.setInt(2131296504, "setBackgroundColor", color);
            rv.setInt(2131296544, "setBackgroundColor", color);
            rv.setInt(2131296574, "setBackgroundColor", color);
            rv.setInt(2131296604, "setBackgroundColor", color);
            rv.setInt(2131296514, "setBackgroundColor", color);
            rv.setInt(2131296545, "setBackgroundColor", color);
            rv.setInt(2131296575, "setBackgroundColor", color);
            rv.setInt(2131296605, "setBackgroundColor", color);
            rv.setInt(2131296515, "setBackgroundColor", color);
            rv.setInt(2131296543, "setBackgroundColor", color);
            rv.setInt(2131296573, "setBackgroundColor", color);
            rv.setInt(2131296603, "setBackgroundColor", color);
            rv.setInt(2131296513, "setBackgroundColor", color);
            rv.setInt(2131296524, "setBackgroundColor", color);
            rv.setInt(2131296554, "setBackgroundColor", color);
            rv.setInt(2131296584, "setBackgroundColor", color);
            rv.setInt(2131296494, "setBackgroundColor", color);
            rv.setInt(2131296522, "setBackgroundColor", color);
            rv.setInt(2131296552, "setBackgroundColor", color);
            rv.setInt(2131296582, "setBackgroundColor", color);
            rv.setInt(2131296492, "setBackgroundColor", color);
            rv.setInt(2131296537, "setBackgroundColor", color);
            rv.setInt(2131296567, "setBackgroundColor", color);
            rv.setInt(2131296597, "setBackgroundColor", color);
            rv.setInt(2131296507, "setBackgroundColor", color);
            rv.setInt(2131296532, "setBackgroundColor", color);
            rv.setInt(2131296562, "setBackgroundColor", color);
            rv.setInt(2131296592, "setBackgroundColor", color);
            rv.setInt(2131296502, "setBackgroundColor", color);
            rv.setInt(2131296528, "setBackgroundColor", color);
            rv.setInt(2131296558, "setBackgroundColor", color);
            rv.setInt(2131296588, "setBackgroundColor", color);
            rv.setInt(2131296498, "setBackgroundColor", color);
            rv.setInt(2131296533, "setBackgroundColor", color);
            rv.setInt(2131296563, "setBackgroundColor", color);
            rv.setInt(2131296593, "setBackgroundColor", color);
            rv.setInt(2131296503, "setBackgroundColor", color);
            rv.setInt(2131296540, "setBackgroundColor", color);
            rv.setInt(2131296570, "setBackgroundColor", color);
            rv.setInt(2131296600, "setBackgroundColor", color);
            rv.setInt(2131296510, "setBackgroundColor", color);
            rv.setInt(2131296526, "setBackgroundColor", color);
            rv.setInt(2131296556, "setBackgroundColor", color);
            rv.setInt(2131296586, "setBackgroundColor", color);
            rv.setInt(2131296496, "setBackgroundColor", color);
            rv.setInt(2131296520, "setBackgroundColor", color);
            rv.setInt(2131296550, "setBackgroundColor", color);
            rv.setInt(2131296580, "setBackgroundColor", color);
            rv.setInt(2131296490, "setBackgroundColor", color);
            rv.setInt(2131296536, "setBackgroundColor", color);
            rv.setInt(2131296566, "setBackgroundColor", color);
            rv.setInt(2131296596, "setBackgroundColor", color);
            rv.setInt(2131296506, "setBackgroundColor", color);
            rv.setInt(2131296521, "setBackgroundColor", color);
            rv.setInt(2131296551, "setBackgroundColor", color);
            rv.setInt(2131296581, "setBackgroundColor", color);
            rv.setInt(2131296491, "setBackgroundColor", color);
            rv.setInt(2131296539, "setBackgroundColor", color);
            rv.setInt(2131296569, "setBackgroundColor", color);
            rv.setInt(2131296599, "setBackgroundColor", color);
            rv.setInt(2131296509, "setBackgroundColor", color);
            rv.setInt(2131296525, "setBackgroundColor", color);
            rv.setInt(2131296555, "setBackgroundColor", color);
            rv.setInt(2131296585, "setBackgroundColor", color);
            rv.setInt(2131296495, "setBackgroundColor", color);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void setDisplayBackground(RemoteViews rv, int color, int opacity) {
        try {
            // opacity indexes AlphaHex.hexValues for the alpha digits; an index out of range
            // throws, is recorded, and leaves the display unchanged.
            String str = AlphaHex.hexValues[opacity];
            // toHexString writes no leading zeros, so dropping the first two characters removes
            // just the alpha byte only when the color has eight hex digits, that is an alpha of
            // 0x10 or more. Example: 0xFF336699 gives "ff336699", then "336699", and the display
            // gets "#" plus the chosen alpha plus "336699".
            String hexString = Integer.toHexString(color);
            String rgbPart = hexString.substring(2);
            rv.setInt(2131297014, "setBackgroundColor", Color.parseColor("#" + str + rgbPart));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sets one text color on a fixed set of views; an exception stops the remaining calls and is
     * recorded.
     */
    public static void setButtonTextColors(RemoteViews rv, int color) {
        try {
            rv.setTextColor(2131296894, color);
            rv.setTextColor(2131296895, color);
            rv.setTextColor(2131296914, color);
            rv.setTextColor(2131296961, color);
            rv.setTextColor(2131296926, color);
            rv.setTextColor(2131296920, color);
            rv.setTextColor(2131296958, color);
            rv.setTextColor(2131296951, color);
            rv.setTextColor(2131296936, color);
            rv.setTextColor(2131296975, color);
            rv.setTextColor(2131296923, color);
            rv.setTextColor(2131296956, color);
            rv.setTextColor(2131296974, color);
            rv.setTextColor(2131296973, color);
            rv.setTextColor(2131296969, color);
            rv.setTextColor(2131296941, color);
            rv.setTextColor(2131296939, color);
            rv.setTextColor(2131296970, color);
            rv.setTextColor(2131296968, color);
            rv.setTextColor(2131296935, color);
            rv.setTextColor(2131296955, color);
            rv.setTextColor(2131296940, color);
            rv.setTextColor(2131296954, color);
            rv.setTextColor(2131296967, color);
            rv.setTextColor(2131296932, color);
            rv.setTextColor(2131296915, color);
            rv.setTextColor(2131296957, color);
            rv.setTextColor(2131296917, color);
            rv.setTextColor(2131296962, color);
            rv.setTextColor(2131296927, color);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Rebuilds the widget from preferences. A fresh RemoteViews from widget_layout is filled in
     * full on each call, because updateAppWidget replaces what the widget shows with this
     * description.
     */
    public static void updateWidget(Context context, AppPreferences appPrefs) {
        SharedPreferences sharedPreferences = appPrefs.preferences;
        try {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // Missing keys fall back to opacity index 1, the color and separator defaults held by
            // appPrefs, "black" for Fn, an empty top screen and "0" for the bottom screen.
            int opacity = sharedPreferences.getInt("Opacity", 1);
            int calcColor = sharedPreferences.getInt("Calc_color", appPrefs.defaultCalcColor);
            int textColor = sharedPreferences.getInt("Text_color", appPrefs.defaultTextColor);
            int frameColor = sharedPreferences.getInt("Frame_color", appPrefs.defaultFrameColor);
            String fnLayer = sharedPreferences.getString("Fn", "black");
            String separator = sharedPreferences.getString("ThousandsSeparator", appPrefs.defaultThousandsSeparator);
            String topScreen = sharedPreferences.getString("Top_screen", "");
            String bottomScreen = sharedPreferences.getString("Bottom_screen", "0");
            // "black" and any value other than "red" or "green" keep this default color.
            int fnColor = R.color.colorKeyFnBlack;
            if ("green".equals(fnLayer)) {
                fnColor = R.color.colorKeyFnGreen;
            } else if ("red".equals(fnLayer)) {
                fnColor = R.color.colorKeyFnRed;
            }
            // A non-empty separator setting turns on grouping of both screen texts through
            // CalcEngine.formatThousands; the separator itself is not passed to it.
            if (separator.length() > 0) {
                if (bottomScreen != null) {
                    bottomScreen = CalcEngine.formatThousands(bottomScreen);
                }
                if (topScreen != null) {
                    topScreen = CalcEngine.formatThousands(topScreen);
                }
            }
            // The Fn color becomes the background of the previous_Math_Action view.
            remoteViews.setInt(R.id.previous_Math_Action, "setBackgroundColor", ContextCompat.getColor(context, fnColor));
            remoteViews.setTextViewText(R.id.word, bottomScreen);
            remoteViews.setTextViewText(R.id.word_top, topScreen);
            // Each helper catches its own exceptions, so one failed step leaves the earlier and
            // later steps applied.
            setDisplayBackground(remoteViews, calcColor, opacity);
            bindButtonIntents(remoteViews, context);
            setButtonBackgrounds(remoteViews, frameColor);
            setButtonTextColors(remoteViews, textColor);
            boolean parentheses = sharedPreferences.getBoolean("Parentheses", true);
            // With "Parentheses" on, the two parenthesis views show and the third view hides, and
            // the reverse when it is off.
            int parenthesesVisibility = View.GONE;
            int otherVisibility = View.VISIBLE;
            if (parentheses) {
                parenthesesVisibility = View.VISIBLE;
                otherVisibility = View.GONE;
            }
            remoteViews.setViewVisibility(2131296668, parenthesesVisibility);
            remoteViews.setViewVisibility(2131296669, parenthesesVisibility);
            remoteViews.setViewVisibility(2131296661, otherVisibility);
            // The ComponentName form updates every placed instance of the WidgetCalculator
            // provider with these views. It comes last because changes made to remoteViews after
            // this call would not reach the widget.
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, WidgetCalculator.class), remoteViews);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
