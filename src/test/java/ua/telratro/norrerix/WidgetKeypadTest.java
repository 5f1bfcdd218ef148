/*
 * Presses the placed widget's keys and checks both display lines, then calls the engine's
 * evaluateExpression directly to pin down its precedence, percent and factorial rules,
 * degree-based functions and error texts. The keypad tests go through a WidgetHost placed and
 * cleared before each test; the engine tests need no widget.
 */
package ua.telratro.norrerix;

import static norrerix.engine.WidgetCalculatorEngine.evaluateExpression;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.preferences.AppPreferences;
import ua.telratro.norrerix.dugger.TestApplication;

/**
 * The widget's keypad (jobs 1 to 4): keys typed on a placed widget, evaluated on "=".
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetKeypadTest {
    private WidgetHost home;

    @Before
    public void placeWidget() {
        home = new WidgetHost().send("update_all_widgets");
        // The keypad's state lives for the whole process, so every test starts from a cleared one.
        home.tap("CC");
    }

    @Test
    public void keysShowTheExpressionAndItsResult() {
        // × binds before +: 3×4 = 12, then 12 + 12 = 24.
        home.tap("1 2 + 3 × 4 =");
        assertEquals("12+3×4=", home.top());
        assertEquals("24", home.bottom());

        home.tap("1 2 3 4");
        assertEquals("the result is left for the new number", "", home.top());
        assertEquals("no separator by default", "1234", home.bottom());

        // The separator is read on each key press, so the next digits are grouped without a
        // redraw.
        preferences().editor.putString("ThousandsSeparator", " ").commit();
        home.tap("5 6 7");
        assertEquals("1 234 567", home.bottom());
        home.tap(". 5 6 7 8");
        assertEquals("no separator after the point", "1 234 567.5678", home.bottom());

        // Two leading points give 0., and the point after 5 is ignored, so 0.55.
        home.tap("CC . . 5 . 5");
        assertEquals("a number takes one point", "0.55", home.bottom());
    }

    @Test
    public void equalsEvaluatesWhatTheKeysTyped() {
        // Worked: 5 ± + 3 is -5 + 3 = -2; 50 + 10% adds 10% of 50, giving 55; Fn + opens sin( with
        // the digits going inside, and sin(30) = 0.5 in degrees.
        String[][] cases = {
                {"5 ± + 3 =", "-2"}, {"5 0 + 1 0 % =", "55"}, {"5 Fn Fn % =", "120"}, {"Fn ÷ 9 =", "3"},
                {"Fn + 3 0 =", "0.5"}, {"Fn Fn eˣ 1 0 0 =", "2"}, {"( 1 + 2 ) × 3 =", "9"},
                {"Fn - 0 ) Fn Fn % =", "1"},
        };
        for (String[] c : cases) {
            home.tap("CC " + c[0]);
            assertEquals(c[0], c[1], home.bottom());
        }
    }

    @Test
    public void anErrorResetsAndAMalformedExpressionKeepsTheInput() {
        home.tap("2 ÷ 0 =");
        assertTrue(home.bottom(), home.bottom().startsWith("Error"));
        home.tap("7");
        assertEquals("7", home.bottom());
        assertEquals("", home.top());

        // The typed 5+ stays, so the next keys extend it to 5+3 = 8.
        home.tap("CC 5 + =");
        assertEquals("Malformed expression", home.top());
        assertEquals("5+", home.bottom());
        home.tap("3 =");
        assertEquals("8", home.bottom());
    }

    @Test
    public void fnCyclesItsLayersAndALayeredKeyResetsIt() {
        // The Fn key's colour shows the layer: each press moves black, red, green and back to
        // black.
        assertEquals(R.color.colorKeyFnRed, fnColorAfter("Fn"));
        assertEquals(R.color.colorKeyFnGreen, fnColorAfter("Fn"));
        assertEquals(R.color.colorKeyFnBlack, fnColorAfter("Fn"));

        // A key typed on the red layer drops the layer back to black.
        assertEquals(R.color.colorKeyFnBlack, fnColorAfter("Fn +"));
        assertEquals("red layer of +", "sin()", home.bottom());
        home.tap("9 0 + 1");
        assertEquals("back on the black layer", "sin(90+1)", home.bottom());
        home.tap("CC Fn Fn -");
        assertEquals("cosh()", home.bottom());
    }

    @Test
    public void editingKeys() {
        home.tap("1 2 3 BACK");
        assertEquals("12", home.bottom());
        home.tap("CC");
        assertEquals("0", home.bottom());
        home.tap("4 Fn %");
        assertEquals("1/n", "1÷4", home.bottom());
        home.tap("=");
        assertEquals("0.25", home.bottom());
        home.tap("CC 9 Fn ×");
        assertEquals("x²", "9^2", home.bottom());
        home.tap("=");
        assertEquals("81", home.bottom());
        home.tap("CC 8 Fn Fn ÷ 3");
        assertEquals("n-th root", "3√8", home.bottom());
        home.tap("=");
        assertEquals("2", home.bottom());
        home.tap("CC eˣ 2");
        assertEquals("e^2", home.bottom());
        home.tap("1 2 ± ±");
        assertEquals("± twice gives the number back", "e^212", home.bottom());
    }

    @Test
    public void evaluationRules() {
        // Worked: 8-3-2 is (8-3)-2 = 3; 50-10% subtracts 10% of 50, while in 50÷10% the 10% is
        // 0.1, so 500; (3+4)% is 0.07, times 2 gives 0.14.
        assertEquals("3", evaluateExpression("8-3-2"));
        assertEquals("18", evaluateExpression("2×3^2"));
        assertEquals("-6", evaluateExpression("-2×3"));
        assertEquals("0.3333333333333333333333333333333333", evaluateExpression("1÷3"));
        // The expected text is what Double.toString gives for Math.pow(2, 0.5), so a fractional
        // power is worked in double precision, unlike the longer decimal of 1÷3.
        assertEquals("1.4142135623730951", evaluateExpression("2^0.5"));
        assertEquals("0.25", evaluateExpression("2^(-2)"));
        assertEquals("2", evaluateExpression("3√8"));
        assertEquals("45", evaluateExpression("50-10%"));
        assertEquals("500", evaluateExpression("50÷10%"));
        assertEquals("0.14", evaluateExpression("2×(3+4)%"));
        assertEquals("120", evaluateExpression("(2+3)!"));
        assertEquals("Error", evaluateExpression("2.5!"));
        // π is taken as 3.14159265359, so twice it is 6.28318530718.
        assertEquals("6.28318530718", evaluateExpression("π×2"));
    }

    @Test
    public void percentAndFactorialTakeTheOperandBeforeThem() throws Exception {
        // 50% is 0.5, so 4^0.5 = 2; 3! is 6, so 2^6 = 64; π% is 3.14159265359÷100; π is not whole,
        // so its factorial is an error.
        assertEquals("2", evaluatedInTime("4^50%"));
        assertEquals("64", evaluatedInTime("2^3!"));
        assertEquals("0.0314159265359", evaluatedInTime("π%"));
        assertEquals("Error", evaluatedInTime("π!"));
    }

    @Test
    public void functionsWorkInDegreesAndExactAtStandardAngles() {
        assertEquals("0", evaluateExpression("cos(90)"));
        assertEquals("-0.5", evaluateExpression("sin(-30)"));
        assertEquals("1", evaluateExpression("tan(225)"));
        assertEquals("0.5", evaluateExpression("sin(390)"));
        assertEquals("1", evaluateExpression("cos(sin(0))"));
        assertEquals("0", evaluateExpression("sinh(0)"));
        assertEquals("0.6931471805599453094172321214581766", evaluateExpression("ln(2)"));
        // log is base 10: 10^3 = 1000.
        assertEquals("3", evaluateExpression("log(1000)"));
    }

    @Test
    public void badInputGivesErrorTexts() {
        assertEquals("Error: division by zero", evaluateExpression("1÷0"));
        assertEquals("Error", evaluateExpression("(5+3"));
        assertEquals("Error", evaluateExpression("2)+(3"));
        assertEquals("Error", evaluateExpression("NaN+1"));
        assertEquals("Error", evaluateExpression("log(0)"));
        // A root with no index and an operator with no right operand are malformed rather than
        // errors.
        assertEquals("Malformed expression", evaluateExpression("?√9"));
        assertEquals("Malformed expression", evaluateExpression("(5×)"));
    }

    /** A "%" or "!" that no rewrite takes would loop for ever, so these cases have a time limit. */
    private static String evaluatedInTime(String sum) throws Exception {
        // On timeout get throws TimeoutException and fails the test, but the stuck evaluation on
        // the common pool is not cancelled.
        return CompletableFuture.supplyAsync(() -> evaluateExpression(sum)).get(10, TimeUnit.SECONDS);
    }

    private AppPreferences preferences() {
        return TestApplication.appComponent.appPreferencesProvider.get();
    }

    private int fnColorAfter(String keys) {
        home.tap(keys);
        // The layer is read from this cell's background and matched against the three resolved key
        // colours; no match returns 0, which fails any comparison with a colour resource id.
        int shown = ((ColorDrawable) home.view().findViewById(R.id.previous_Math_Action).getBackground()).getColor();
        for (int color : new int[]{R.color.colorKeyFnBlack, R.color.colorKeyFnRed, R.color.colorKeyFnGreen}) {
            if (ContextCompat.getColor(home.app, color) == shown) {
                return color;
            }
        }
        return 0;
    }
}
