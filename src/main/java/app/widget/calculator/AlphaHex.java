package app.widget.calculator;

/**
 * Alpha byte, as two hex digits, of each opacity step of the settings: 0%, 25%, 50%, 75%, 100%.
 */
public final class AlphaHex {
    public static final String[] hexValues = {"00", "40", "80", "BF", "FF"};
}
