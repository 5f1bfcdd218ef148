/*
 * Applies a colour chosen in a picker to one of three settings on a SettingsFragment, picked by
 * the index given at construction. Each case stores the colour in the owner's field, repaints the
 * matching preview views, then calls SettingsFragment.onDialogAction with the owner.
 * OptionClickListener creates these with 0 for the calculator colour, 1 for the frame and 2 for
 * the text.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import listeners.ColorSelectionListener;

import android.view.View;
import android.widget.TextView;

public final class ColorChangeListener implements ColorSelectionListener {
    /**
     * Fixed per instance, so one listener only ever updates a single setting; 0 and 1 are matched
     * exactly and every other value falls to the text case.
     */
    public final int which;

    public final SettingsFragment owner;

    public ColorChangeListener(SettingsFragment owner, int i) {
        this.which = i;
        this.owner = owner;
    }

    @Override
    public final void onColorSelected(int selectedColor) {
        int w = this.which;
        SettingsFragment owner = this.owner;
        switch (w) {

            case 0:
                // The field is written before the view check, so if the layout is missing the new
                // colour is still stored even though the exception then skips onDialogAction.
                owner.calcColor = selectedColor;
                View calcColorView = owner.calcColorLayout;
                if (calcColorView != null) {
                    calcColorView.setBackgroundColor(selectedColor);
                    // In all three cases onDialogAction runs last, only after every view for that
                    // setting has been repainted.
                    SettingsFragment.onDialogAction(owner);
                    return;
                } else {
                    // Kotlin's throwUninitializedPropertyAccessException always throws, so throw
                    // null is never reached and only closes the branch.
                    Intrinsics.throwUninitializedPropertyAccessException("mLayoutCalcColor");
                    throw null;
                }
            case 1:
                // The frame has a swatch plus four edge views. All five get the colour in order,
                // and the first missing one throws and leaves the rest unpainted.
                owner.frameColor = selectedColor;
                View frameColorView = owner.frameColorLayout;
                if (frameColorView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mLayoutFrameColor");
                    throw null;
                }
                frameColorView.setBackgroundColor(selectedColor);
                View frameLeft = owner.frameLeftLayout;
                if (frameLeft == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mFrameLeft");
                    throw null;
                }
                // Reads owner.frameColor instead of selectedColor. Both hold the same value
                // because it was stored a few steps above.
                frameLeft.setBackgroundColor(owner.frameColor);
                View frameRight = owner.frameRightLayout;
                if (frameRight == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mFrameRight");
                    throw null;
                }
                frameRight.setBackgroundColor(owner.frameColor);
                View frameTop = owner.frameTopLayout;
                if (frameTop == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mFrameTop");
                    throw null;
                }
                frameTop.setBackgroundColor(owner.frameColor);
                View frameBottom = owner.frameBottomLayout;
                if (frameBottom != null) {
                    frameBottom.setBackgroundColor(owner.frameColor);
                    SettingsFragment.onDialogAction(owner);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mFrameBottom");
                    throw null;
                }
            default:
                // The text colour goes to two places: the swatch's background and the preview's
                // text colour.
                owner.textColor = selectedColor;
                View textColorView = owner.textColorLayout;
                if (textColorView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mLayoutTextColor");
                    throw null;
                }
                textColorView.setBackgroundColor(selectedColor);
                TextView textPreview = owner.textPreview;
                if (textPreview != null) {
                    textPreview.setTextColor(owner.textColor);
                    SettingsFragment.onDialogAction(owner);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mTextText");
                    throw null;
                }
        }
    }
}
