/*
 * Handles every colour and separator control of the widget configuration screen with one class,
 * keyed by an action number. For actions 0 to 2, a click opens ColorPickerDialog seeded with the
 * owner's current colour and passes this same object as the picker's listener. The action number
 * therefore decides both which colour the picker starts from and which field onColorSelected later
 * writes. The separator actions write the owner's field directly and open no dialog.
 */
package app.widget.calculator;

import android.view.View;

import colorpicker.ColorPickerDialog;
import listeners.ColorSelectionListener;
import ua.telratro.norrerix.core.WidgetPreferencesCore;

/**
 * The controls of WidgetPreferencesCore. Actions 0 to 2 open a colour picker for the calc, text
 * and frame colours, and the picked colour is stored, shown and followed by handleAdGate. Action
 * 3 clears the thousands separator, 4 sets an apostrophe and any other value a space.
 */
public final class SettingsClickListener implements View.OnClickListener, ColorSelectionListener {
    public final int action;

    public final WidgetPreferencesCore owner;

    public SettingsClickListener(WidgetPreferencesCore owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                new ColorPickerDialog(owner, owner.calcColor, this).show();
                return;
            case 1:
                new ColorPickerDialog(owner, owner.textColor, this).show();
                return;
            case 2:
                new ColorPickerDialog(owner, owner.frameColor, this).show();
                return;
            case 3:
                owner.thousandsSeparator = "";
                return;
            case 4:
                owner.thousandsSeparator = "'";
                return;
            default:
                // The default covers every action outside 0 to 4, so both 5 and -1 set a space.
                owner.thousandsSeparator = " ";
        }
    }

    @Override
    public void onColorSelected(int color) {
        // Pickers are opened only in cases 0 to 2 of onClick, so the default here serves action 2,
        // the frame colour.
        switch (action) {
            case 0:
                owner.calcColor = color;
                owner.calcColorLayout.setBackgroundColor(color);
                break;
            case 1:
                owner.textColor = color;
                owner.textColorLayout.setBackgroundColor(color);
                owner.textPreview.setTextColor(color);
                break;
            default:
                owner.frameColor = color;
                owner.frameColorLayout.setBackgroundColor(color);
                // The frame colour also paints the four edge views of the preview, so the frame
                // shows the change at once.
                owner.frameLeft.setBackgroundColor(color);
                owner.frameRight.setBackgroundColor(color);
                owner.frameTop.setBackgroundColor(color);
                owner.frameBottom.setBackgroundColor(color);
        }
        // Runs after each picked colour once the fields and views are updated. The separator
        // actions never reach it.
        owner.handleAdGate();
    }
}
