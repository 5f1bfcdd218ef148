/*
 * Shows and edits the look and behavior settings of a calculator widget, then stores them in
 * shared preferences and refreshes the widget. onCreateView inflates the layout and reads the
 * saved values into fields. It mirrors those values on the color swatches, frame strips, seek bar,
 * radio group and checkboxes. While the user edits, the color-picker listeners, the seek bar
 * callback and the radio buttons change only those fields. Nothing is stored until the save
 * button's onClick writes seven values, sets an OK result, updates the widget and finishes the
 * host activity. A banner ad is loaded and a help dialog is shown on creation, and onDialogAction
 * runs a countdown kept in the preferences.
 */
package app.ui;

import ads.AdViewLoader;
import adrequest.AdRequestConfig;
import app.dialog.DialogHelper;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import ua.telratro.norrerix.R;
import ua.telratro.norrerix.dugger.TestApplication;

import app.widget.calculator.AdsInitCallback;
import app.callback.ActionCallback;
import app.preferences.AppPreferences;
import norrerix.engine.WidgetCalculatorEngine;

public final class SettingsFragment extends Fragment
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Compared with the ad counter in onDialogAction to decide whether to show the dialog or count
     * down.
     */
    public static final int ZERO_VALUE = 0;
    public DialogHelper dialogHelper;
    public AdView adView;
    public LinearLayout calcColorLayout;
    public LinearLayout textColorLayout;
    public LinearLayout frameColorLayout;
    public LinearLayout frameLeftLayout;
    public LinearLayout frameRightLayout;
    public LinearLayout frameTopLayout;
    public LinearLayout frameBottomLayout;
    public CheckBox vibrationCheckBox;
    public CheckBox parenthesesCheckBox;
    public SeekBar opacitySeekBar;
    public TextView seekBarProgress;
    public TextView textPreview;
    public RadioGroup separatorRadioGroup;
    /**
     * Opacity is held as a seek bar step, not a percentage: onProgressChanged shows the step times
     * 25, so step 3 reads "75%".
     */
    public int opacity;
    public int calcColor;
    public int textColor;
    public int frameColor;
    public boolean vibration;
    /**
     * Defaults to true, matching the default used when "Parentheses" is read from the preferences.
     */
    public boolean parentheses = true;
    public View settingsView;
    public AppPreferences appPreferences;
    public Context context;
    /**
     * Set by the radio buttons to "", "'" or " " and saved unchanged by onClick.
     */
    public String thousandsSeparator = "";
    /**
     * Opens a color picker that starts at the current calcColor. Confirming updates the field and
     * its swatch, and the negative button leaves both unchanged. The choice is only stored when
     * the save button is pressed.
     */
    public final CompoundButton.OnClickListener calcColorListener = view ->
            ColorPickerDialogBuilder
                    .with(context)
                    .setTitle(getString(R.string.dialog_title_select_color))
                    .initialColor(calcColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setPositiveButton(getString(R.string.dialog_positive_button),
                            (dialog, lastSelectedColor, allColors) -> {
                                calcColor = lastSelectedColor;
                                calcColorLayout.setBackgroundColor(calcColor);
                            })
                    .setNegativeButton(getString(R.string.dialog_negative_button), null)
                    .build()
                    .show();

    /**
     * Same picker flow as calcColorListener, but it also recolors the preview text so the user
     * sees the text color in place.
     */
    public final CompoundButton.OnClickListener textColorListener = view ->
            ColorPickerDialogBuilder
                    .with(context)
                    .setTitle(getString(R.string.dialog_title_select_color))
                    .initialColor(textColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setPositiveButton(getString(R.string.dialog_positive_button),
                            (dialog, lastSelectedColor, allColors) -> {
                                textColor = lastSelectedColor;
                                textColorLayout.setBackgroundColor(textColor);
                                textPreview.setTextColor(textColor);
                            })
                    .setNegativeButton(getString(R.string.dialog_negative_button), null)
                    .build()
                    .show();

    /**
     * A frame color is painted on its swatch and on all four frame strips, so the preview frame
     * changes as a whole.
     */
    public final CompoundButton.OnClickListener frameColorListener = view ->
            ColorPickerDialogBuilder
                    .with(context)
                    .setTitle(getString(R.string.dialog_title_select_color))
                    .initialColor(frameColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setPositiveButton(getString(R.string.dialog_positive_button),
                            (dialog, lastSelectedColor, allColors) -> {
                                frameColor = lastSelectedColor;
                                frameColorLayout.setBackgroundColor(frameColor);
                                frameLeftLayout.setBackgroundColor(frameColor);
                                frameRightLayout.setBackgroundColor(frameColor);
                                frameTopLayout.setBackgroundColor(frameColor);
                                frameBottomLayout.setBackgroundColor(frameColor);
                            })
                    .setNegativeButton(getString(R.string.dialog_negative_button), null)
                    .build()
                    .show();

    public AppPreferences getAppPreferences() {
        return appPreferences;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        settingsView = inflater.inflate(R.layout.settings_activity, container, false);
        // Must be set before the preference reads below. onClick and onDialogAction also rely on
        // it, so neither works before onCreateView has run.
        appPreferences = TestApplication.appComponent.appPreferencesProvider.get();
        context = requireContext();
        calcColorLayout = settingsView.findViewById(R.id.layoutCalcColor);
        calcColorLayout.setOnClickListener(new OptionClickListener(this, 0));
        textColorLayout = settingsView.findViewById(R.id.layoutTextColor);
        textColorLayout.setOnClickListener(new OptionClickListener(this, 1));
        frameColorLayout = settingsView.findViewById(R.id.layoutFrameColor);
        frameColorLayout.setOnClickListener(new OptionClickListener(this, 2));
        frameLeftLayout = settingsView.findViewById(R.id.frameLeft);
        frameRightLayout = settingsView.findViewById(R.id.frameRight);
        frameTopLayout = settingsView.findViewById(R.id.frameTop);
        frameBottomLayout = settingsView.findViewById(R.id.frameBottom);
        vibrationCheckBox = settingsView.findViewById(R.id.checkboxVibration);
        parenthesesCheckBox = settingsView.findViewById(R.id.checkboxParentheses);
        seekBarProgress = settingsView.findViewById(R.id.seekBarProgress);
        textPreview = settingsView.findViewById(R.id.previewText);
        opacitySeekBar = settingsView.findViewById(R.id.seekbar_opacity);
        // The fragment itself handles seek bar changes and, through onClick, the save button.
        opacitySeekBar.setOnSeekBarChangeListener(this);
        Button saveButton = settingsView.findViewById(R.id.button_layout);
        saveButton.setOnClickListener(this);
        separatorRadioGroup = settingsView.findViewById(R.id.radioSeparator);
        RadioButton radiobuttonNoSpace = settingsView.findViewById(R.id.radiobutton_no_space);
        // The radio buttons only set the field. The group's checked state is restored further down
        // from the saved value.
        radiobuttonNoSpace.setOnClickListener(v -> thousandsSeparator = "");
        RadioButton radiobuttonApostrophe = settingsView.findViewById(R.id.radiobutton_apostrophe);
        radiobuttonApostrophe.setOnClickListener(v -> thousandsSeparator = "'");
        RadioButton radioButtonSpace = settingsView.findViewById(R.id.radiobutton_space);
        radioButtonSpace.setOnClickListener(v -> thousandsSeparator = " ");
        // Each color falls back to a default held by AppPreferences and is applied to its views at
        // once, so the screen opens showing the stored choice.
        calcColor = appPreferences.preferences.getInt("Calc_color", appPreferences.defaultCalcColor);
        calcColorLayout.setBackgroundColor(calcColor);
        textColor = appPreferences.preferences.getInt("Text_color", appPreferences.defaultTextColor);
        textColorLayout.setBackgroundColor(textColor);
        textPreview.setTextColor(textColor);
        frameColor = appPreferences.preferences.getInt("Frame_color", appPreferences.defaultFrameColor);
        frameColorLayout.setBackgroundColor(frameColor);
        frameLeftLayout.setBackgroundColor(frameColor);
        frameRightLayout.setBackgroundColor(frameColor);
        frameTopLayout.setBackgroundColor(frameColor);
        frameBottomLayout.setBackgroundColor(frameColor);
        // With no saved value the step is 1, which the switch below labels as 25 percent.
        opacity = appPreferences.preferences.getInt("Opacity", 1);
        vibration = appPreferences.preferences.getBoolean("Vibration", false);
        parentheses = appPreferences.preferences.getBoolean("Parentheses", true);
        thousandsSeparator = appPreferences.preferences.getString("ThousandsSeparator",
                appPreferences.defaultThousandsSeparator);
        // setText runs after setProgress, so the resource label replaces any text that
        // onProgressChanged wrote during setProgress. A stored step outside 0 to 4 matches no case
        // and leaves the seek bar and label as the layout set them.
        switch (opacity) {
            case 0 -> {
                opacitySeekBar.setProgress(0);
                seekBarProgress.setText(getString(R.string.opacity_0_percent));
            }
            case 1 -> {
                opacitySeekBar.setProgress(1);
                seekBarProgress.setText(getString(R.string.opacity_25_percent));
            }
            case 2 -> {
                opacitySeekBar.setProgress(2);
                seekBarProgress.setText(getString(R.string.opacity_50_percent));
            }
            case 3 -> {
                opacitySeekBar.setProgress(3);
                seekBarProgress.setText(getString(R.string.opacity_75_percent));
            }
            case 4 -> {
                opacitySeekBar.setProgress(4);
                seekBarProgress.setText(getString(R.string.opacity_100_percent));
            }
        }
        // Switching on a null String throws NullPointerException, so a null separator is skipped.
        // Any value other than the three known ones leaves no radio button checked.
        if (thousandsSeparator != null) {
            switch (thousandsSeparator) {
                case " " -> separatorRadioGroup.check(R.id.radiobutton_space);
                case "'" -> separatorRadioGroup.check(R.id.radiobutton_apostrophe);
                case "" -> separatorRadioGroup.check(R.id.radiobutton_no_space);
            }
        }
        vibrationCheckBox.setChecked(vibration);
        parenthesesCheckBox.setChecked(parentheses);
        // The Mobile Ads SDK is initialized before the banner below requests an ad.
        MobileAds.initialize(context, new AdsInitCallback(3));
        adView = settingsView.findViewById(R.id.adViewSetting);
        AdRequestConfig adRequestConfig = new AdRequestConfig(0);
        AdViewLoader adViewLoader = new AdViewLoader(adRequestConfig);
        adView.loadAd(adViewLoader);
        // The help dialog is requested every time the view is created.
        showDialog();
        return settingsView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // fromUser is ignored, so changes made in code update the field just as drags do.
        opacity = progress;
        // For example, progress 2 gives "50%".
        String value = (progress * 25) + "%";
        seekBarProgress.setText(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        // Each value is committed synchronously right after it is put. All seven are therefore
        // written before the widget is updated with the same AppPreferences at the end.
        SharedPreferences.Editor editor = appPreferences.editor;
        editor.putBoolean("Vibration", vibrationCheckBox.isChecked());
        editor.commit();
        editor.putBoolean("Parentheses", parenthesesCheckBox.isChecked());
        editor.commit();
        editor.putString("ThousandsSeparator", thousandsSeparator);
        editor.commit();
        editor.putInt("Opacity", opacity);
        editor.commit();
        editor.putInt("Calc_color", calcColor);
        editor.commit();
        editor.putInt("Text_color", textColor);
        editor.commit();
        editor.putInt("Frame_color", frameColor);
        editor.commit();
        // The result carries INVALID_APPWIDGET_ID rather than the id of a particular widget.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        requireActivity().setResult(Activity.RESULT_OK, resultValue);
        // The widget is updated before the activity finishes, while the fragment's context is
        // still in use.
        WidgetCalculatorEngine.updateWidget(context, appPreferences);
        requireActivity().finish();
    }

    // At zero shows the loaded ad and resets the counter; otherwise counts down and loads a new ad on reaching zero
    public static void onDialogAction(SettingsFragment fragment) {
        // Traced: a counter of 0 with a helper present shows the dialog and resets the counter to
        // 1. With no helper, the counter stays 0. A counter of 2 drops to 1 and nothing else
        // happens. A counter of 1 drops to 0 and requests a new dialog through showDialog.
        if (fragment.appPreferences.getAdCounter() == ZERO_VALUE) {
            DialogHelper dialogHelper = fragment.dialogHelper;
            if (dialogHelper != null) {
                dialogHelper.showDialog(fragment.requireActivity());
                fragment.appPreferences.setAdCounter(1);
            }
        } else {
            AppPreferences appPreferences = fragment.appPreferences;
            appPreferences.setAdCounter(appPreferences.getAdCounter() - 1);
            if (fragment.appPreferences.getAdCounter() == ZERO_VALUE) {
                fragment.showDialog();
            }
        }
    }

    /**
     * Builds a fresh ad request and loader on each call and passes them to DialogHelper.show with
     * the help message and a callback that holds this fragment. It uses context, so it works only
     * after onCreateView has set it.
     */
    public void showDialog() {
        AdRequestConfig adRequestConfig = new AdRequestConfig(0);
        AdViewLoader adViewLoader = new AdViewLoader(adRequestConfig);
        DialogHelper.show(
                context,
                getString(R.string.dialog_help_message),
                adViewLoader,
                new ActionCallback(2, this));
    }
}
