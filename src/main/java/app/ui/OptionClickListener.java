/*
 * Handles clicks on SettingsFragment's options, choosing the effect by an action index fixed at
 * construction. Actions 0 to 2 open a ColorPickerDialog that starts at the current calculator,
 * text or frame colour and reports to a ColorChangeListener for that setting. Action 3, action 4
 * and any other value set the owner's thousands separator to empty, an apostrophe or a space. The
 * picker indices differ from the action indices, so the mapping here must stay in step with
 * ColorChangeListener.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import colorpicker.ColorPickerDialog;

import android.content.Context;
import android.view.View;

public final class OptionClickListener implements View.OnClickListener {
    public final int action;

    public final SettingsFragment owner;

    public OptionClickListener(SettingsFragment owner, int i) {
        this.action = i;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        SettingsFragment owner = this.owner;
        switch (i) {

            case 0:
                // The owner's context must be set before any colour option is clicked, or this
                // check throws.
                Context ctx = owner.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mContext");
                    throw null;
                }
                int calcColor = owner.calcColor;
                ColorChangeListener colorChangeListener = new ColorChangeListener(owner, 0);
                new ColorPickerDialog(ctx, calcColor, colorChangeListener).show();
                return;
            case 1:
                Context context2 = owner.context;
                if (context2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mContext");
                    throw null;
                }
                int textColor = owner.textColor;
                // Text colour uses ColorChangeListener index 2, its default branch, although this
                // is action 1. The frame below likewise uses index 1 for action 2.
                ColorChangeListener listener2 = new ColorChangeListener(owner, 2);
                new ColorPickerDialog(context2, textColor, listener2).show();
                return;
            case 2:
                Context context3 = owner.context;
                if (context3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mContext");
                    throw null;
                }
                int frameColor = owner.frameColor;
                ColorChangeListener listener3 = new ColorChangeListener(owner, 1);
                new ColorPickerDialog(context3, frameColor, listener3).show();
                return;
            case 3:
                // Only the field changes here. No view is repainted and onDialogAction is not
                // called, unlike on the colour paths.
                owner.thousandsSeparator = "";
                return;
            case 4:
                owner.thousandsSeparator = "'";
                return;
            default:
                owner.thousandsSeparator = " ";
                return;
        }
    }
}
