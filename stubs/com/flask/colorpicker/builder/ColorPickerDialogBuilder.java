// Stand-in for a colour picker library that no registry serves: it builds the app's own
// colorpicker.ColorPickerDialog, whose positive button hands the picked colour on.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;

import colorpicker.ColorPickerDialog;

public final class ColorPickerDialogBuilder {
    private final Context context;
    private String title;
    private int initialColor;
    private ColorPickerClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        this.initialColor = color;
        return this;
    }

    // The app's picker has one look: a hue bar and a saturation/value box.
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    /**
     * The density argument is ignored here, whereas the library's builder uses it for how many
     * colour circles its wheel draws.
     */
    public ColorPickerDialogBuilder density(int density) {
        return this;
    }

    /**
     * The text is dropped here; the library's builder puts it on the positive button.
     */
    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        ColorPickerDialog[] dialog = new ColorPickerDialog[1];
        dialog[0] = new ColorPickerDialog(context, initialColor,
                color -> positiveListener.onClick(dialog[0], color, new Integer[]{color}));
        dialog[0].setTitle(title);
        dialog[0].setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        return dialog[0];
    }
}
