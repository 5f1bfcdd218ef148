/*
 * Shows a colour picker built in code from three views that share one HSV array. The array is
 * seeded from the starting colour. The hue bar writes the hue, and a touch on the box writes
 * saturation and value from its position. Each change repaints the preview from the whole array.
 * The positive button converts the array to a colour at the moment of the press and hands it to
 * the listener.
 */
package colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import listeners.ColorSelectionListener;
import ua.telratro.norrerix.R;
import ua.telratro.norrerix.color.ColorKotak;

/**
 * Colour picker: a hue bar above ColorKotak, whose box picks saturation (left to right) and value
 * (bottom to top), and a strip showing the colour. OK hands the colour to the listener.
 */
public final class ColorPickerDialog extends AlertDialog {
    /**
     * hsv[0] is the hue in degrees, and hsv[1] and hsv[2] are saturation and value from 0 to 1.
     * All three views read and write this array in place.
     */
    public final float[] hsv = new float[3];

    public final ColorKotak box;

    public final SeekBar hueBar;

    public final View preview;

    public ColorPickerDialog(Context context, int color, ColorSelectionListener listener) {
        super(context);
        Color.colorToHSV(color, hsv);
        // density turns the dp sizes below into pixels: on a 2.0 screen the 200 dp box is 400 px
        // tall.
        float unit = context.getResources().getDisplayMetrics().density;

        preview = new View(context);
        preview.setBackgroundColor(Color.HSVToColor(hsv));

        box = new ColorKotak(context, null);
        box.setHue(hsv[0]);
        box.setOnTouchListener((view, event) -> {
            // Saturation is x over the box width, clamped because a drag can leave the box. In a
            // 300 px box, x = 150 gives 0.5 and x = -20 gives 0.
            hsv[1] = Math.max(0f, Math.min(1f, event.getX() / view.getWidth()));
            // y is flipped so that the top gives full value: y = 0 gives 1, and y = height gives
            // 0.
            hsv[2] = Math.max(0f, Math.min(1f, 1f - event.getY() / view.getHeight()));
            preview.setBackgroundColor(Color.HSVToColor(hsv));
            // Returning true consumes the touch, so the click is reported by hand when the finger
            // lifts.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                view.performClick();
            }
            return true;
        });

        hueBar = new SeekBar(context);
        hueBar.setMax(359);
        // The listener is attached only after this line, so setting the progress does not rewrite
        // hsv[0]. The cast drops the fraction: a hue of 200.7 shows as 200, while the array keeps
        // 200.7 until the bar moves.
        hueBar.setProgress((int) hsv[0]);
        hueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar writes whole degrees, so once it is moved the hue has no fraction.
                hsv[0] = progress;
                box.setHue(progress);
                preview.setBackgroundColor(Color.HSVToColor(hsv));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * unit);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(hueBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * unit)));
        layout.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (200 * unit)));
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (32 * unit)));

        setTitle(context.getString(R.string.dialog_title_select_color));
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_positive_button),
                (dialog, which) -> listener.onColorSelected(Color.HSVToColor(hsv)));
        // With a null listener, cancel just closes the dialog and nothing is reported.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_negative_button), (OnClickListener) null);
    }
}
