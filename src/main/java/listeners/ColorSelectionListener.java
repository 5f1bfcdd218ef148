package listeners;

/**
 * Receives the colour confirmed in ColorPickerDialog.
 */
public interface ColorSelectionListener {
    void onColorSelected(int color);
}
