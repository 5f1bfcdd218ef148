/*
 * Loads the saved settings of one calculator widget into fields and views, lets the user edit
 * them, and on OK writes them back and refreshes the widget. onCreate must run first: it sets
 * appPreferences, calls the subclass hook, binds every view and copies stored values into both the
 * fields and the views. From then on the fields are the working copy: the seek bar and the
 * SettingsClickListener instances change them, and onClick reads them (plus both checkboxes) and
 * commits each to preferences. onClick then returns the widget id as the result, passes the
 * context field and preferences to WidgetCalculatorEngine.updateWidget, and finishes. handleAdGate
 * counts down a stored counter that decides when an ad dialog is shown.
 */
package ua.telratro.norrerix.core;

import app.widget.calculator.SettingsClickListener;

import ads.AdViewLoader;
import adrequest.AdRequestConfig;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.dialog.DialogHelper;

import app.widget.calculator.AdsInitCallback;

import app.callback.ActionCallback;

import app.preferences.AppPreferences;

import norrerix.engine.WidgetCalculatorEngine;

import ua.telratro.norrerix.R;
import ua.telratro.norrerix.dugger.TestApplication;

/**
 * WidgetPreferencesCore.java
 * this is the core class for managing WidgetPreferenceActivity.
 * Loads, shows and saves the settings of a calculator widget.
 */
public abstract class WidgetPreferencesCore extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
    public static final int DEFAULT_FLAG = 0;

    //shows the calculator color
    public LinearLayout calcColorLayout;

    //shows the text color
    public LinearLayout textColorLayout;

    //shows the frame color
    public LinearLayout frameColorLayout;

    //color frame left
    public LinearLayout frameLeft;

    //color frame right
    public LinearLayout frameRight;

    //top frame color
    public LinearLayout frameTop;

    //frame base color
    public LinearLayout frameBottom;

    //checkbox toggling vibration
    public CheckBox vibrationCheckBox;

    //checkbox that toggles parentheses button display
    public CheckBox parenthesesCheckBox;

    //switcher to adjust the opacity of the calculator
    public SeekBar seekBarOpacity;

    //shows the chosen opacity
    public TextView progressText;

    //sample text showing the chosen text color
    public TextView textPreview;

    //radio group choosing the thousands separator
    public RadioGroup separatorGroup;

    //context used to update the widget
    public Context context;

    //application settings
    public AppPreferences appPreferences;

    //banner ad
    public AdView adView;

    //interstitial ad, if one has been loaded
    public DialogHelper dialogHelper;

    //current values of the settings
    public int appWidgetId;
    /**
     * Opacity step as used by the seek bar, 0 to 4, where each step stands for 25 percent;
     * onProgressChanged formats it as n * 25 followed by "%".
     */
    public int opacity;
    public int calcColor;
    public int textColor;
    public int frameColor;
    /**
     * Starts true, the same default that onCreate uses when reading "Parentheses" from
     * preferences.
     */
    public boolean parenthesesEnabled = true;
    public boolean vibrationEnabled;
    /**
     * onCreate checks a radio button only for the empty string, an apostrophe or a space; any
     * other stored value leaves the group unchecked but is still saved back unchanged by onClick.
     */
    public String thousandsSeparator = "";

    //hook for subclasses, called before the views are bound
    public abstract void initSettings();

    /**
     * Every settings read and write in this class goes through this getter, so it throws an
     * uninitialized-property error if called before onCreate has assigned appPreferences.
     */
    public final AppPreferences getAppPreferences() {
        final AppPreferences mAppPreferences = this.appPreferences;
        if (mAppPreferences != null) {
            return mAppPreferences;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mAppPreferences");
            throw null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preferences_dialog);

        // Assigned before initSettings and before any getAppPreferences call; moving it later
        // would make those calls throw.
        this.appPreferences = TestApplication.appComponent.appPreferencesProvider.get();

        //mobile ads initialization
        MobileAds.initialize(this, new AdsInitCallback(0));

        //banner ad
        View findViewById =  findViewById(R.id.banner_ad_view);

        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");

        this.adView = (AdView) findViewById;

        // Banner request is issued as soon as the view is bound, before the settings are loaded.
        adView.loadAd(new AdViewLoader(new AdRequestConfig(0)));

        //interstitial ad
        DialogHelper.show(this, getString(R.string.withoutAds), new AdViewLoader(new AdRequestConfig(0)), new ActionCallback(1, this));

        // With no extras appWidgetId keeps its field default of 0; with extras lacking the key it
        // becomes INVALID_APPWIDGET_ID. This id is what onClick sends back in the result.
        Bundle extras = getIntent().getExtras();

        if(extras != null)
        {
            this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Runs before any findViewById below, so on this call every view field is still unassigned
        // and a subclass must not touch them here.
        initSettings();

        View findViewById7 = findViewById(R.id.calcColorImageButton);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(...)");

        LinearLayout mLayoutCalcColor = (LinearLayout) findViewById7;
        this.calcColorLayout = mLayoutCalcColor;

        // The three color listeners are field initializers with codes 0, 1 and 2, so they already
        // exist when onCreate runs.
        calcColorLayout.setOnClickListener(calcColorClickListener);

        View findViewById3 = findViewById(R.id.textColorImageButton);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");

        LinearLayout mLayoutTextColor = (LinearLayout) findViewById3;
        this.textColorLayout = mLayoutTextColor;

        textColorLayout.setOnClickListener(textColorClickListener);

        View findViewById5 = findViewById(R.id.frameColorImageButton);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");

        LinearLayout mLayoutFrameColor = (LinearLayout) findViewById5;
        this.frameColorLayout = mLayoutFrameColor;

        frameColorLayout.setOnClickListener(frameColorClickListener);

        View findViewById10 = findViewById(R.id.frameLeft);
        Intrinsics.checkNotNullExpressionValue(findViewById10, "findViewById(...)");
        this.frameLeft = (LinearLayout) findViewById10;

        View findViewById11 = findViewById(R.id.frameRight);
        Intrinsics.checkNotNullExpressionValue(findViewById11, "findViewById(...)");
        this.frameRight = (LinearLayout) findViewById11;

        View findViewById12 = findViewById(R.id.frameTop);
        Intrinsics.checkNotNullExpressionValue(findViewById12, "findViewById(...)");
        this.frameTop = (LinearLayout) findViewById12;

        View findViewById13 = findViewById(R.id.frameBottom);
        Intrinsics.checkNotNullExpressionValue(findViewById13, "findViewById(...)");
        this.frameBottom = (LinearLayout) findViewById13;

        View findViewById6 = findViewById(R.id.checkBoxVibration);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");

        CheckBox mCheckBoxVibration = (CheckBox) findViewById6;
        this.vibrationCheckBox = mCheckBoxVibration;

        View findViewById8 = findViewById(R.id.checkBoxParentheses);
        Intrinsics.checkNotNullExpressionValue(findViewById8, "findViewById(...)");

        CheckBox mCheckBoxParentheses = (CheckBox) findViewById8;
        this.parenthesesCheckBox = mCheckBoxParentheses;

        View findViewById9 = findViewById(R.id.opacityTextView);
        Intrinsics.checkNotNullExpressionValue(findViewById9, "findViewById(...)");

        TextView mSeekBarProgress = (TextView) findViewById9;
        this.progressText = mSeekBarProgress;

        View findViewById4 = findViewById(R.id.example_textView);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");

        TextView mTextText = (TextView) findViewById4;
        this.textPreview = mTextText;

        View findViewById14 = findViewById(R.id.seekBarOpacity);
        Intrinsics.checkNotNullExpressionValue(findViewById14, "findViewById(...)");

        SeekBar viewById = (SeekBar) findViewById14;
        this.seekBarOpacity = viewById;

        // The listener is attached before the saved opacity is applied, so setProgress at the
        // switch below may call onProgressChanged; that writes the same step back into opacity and
        // sets a "n%" label, which setOpacityProgress then replaces with the resource string.
        viewById.setOnSeekBarChangeListener(this);

        View findViewById2 = findViewById(R.id.buttonOK);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");

        ((Button) findViewById2).setOnClickListener(this);

        View findViewById10000 = findViewById(R.id.separatorRadioGroup);
        Intrinsics.checkNotNullExpressionValue(findViewById10000, "findViewById(...)");

        RadioGroup mRadioSeparator = (RadioGroup) findViewById10000;
        this.separatorGroup = mRadioSeparator;

        View findViewById2000 = findViewById(R.id.radioButtonNoSeparator);
        Intrinsics.checkNotNullExpressionValue(findViewById2000, "findViewById(...)");

        ((RadioButton) findViewById2000).setOnClickListener(new SettingsClickListener(this, 3));

        View findViewById2002 = findViewById(R.id.radioButtonApostrophe);
        Intrinsics.checkNotNullExpressionValue(findViewById2002, "findViewById(...)");

        ((RadioButton) findViewById2002).setOnClickListener(new SettingsClickListener(this, 4));

        View findViewById2004 = findViewById(R.id.radioButtonSpace);
        Intrinsics.checkNotNullExpressionValue(findViewById2004, "findViewById(...)");

        ((RadioButton) findViewById2004).setOnClickListener(new SettingsClickListener(this, 5));

        int defaultCalcColor = getAppPreferences().defaultCalcColor;
        // Key names read here must match the ones onClick writes, otherwise a saved color would
        // fall back to the AppPreferences default on the next open.
        this.calcColor = getAppPreferences().preferences.getInt("Calc_color", defaultCalcColor);
        calcColorLayout.setBackgroundColor(this.calcColor);

        int defaultTextColor = getAppPreferences().defaultTextColor;
        this.textColor = getAppPreferences().preferences.getInt("Text_color", defaultTextColor);
        textColorLayout.setBackgroundColor(this.textColor);

        textPreview.setTextColor(this.textColor);

        int mDefaultFrameColor = getAppPreferences().defaultFrameColor;
        this.frameColor = getAppPreferences().preferences.getInt("Frame_color", mDefaultFrameColor);
        frameColorLayout.setBackgroundColor(this.frameColor);

        // All four frame strips show the frame color so the preview border matches the frame color
        // swatch.
        frameLeft.setBackgroundColor(this.frameColor);
        frameRight.setBackgroundColor(this.frameColor);
        frameTop.setBackgroundColor(this.frameColor);
        frameBottom.setBackgroundColor(this.frameColor);

        // Default step 1 selects the transparency25 label and seek bar position 1 in the switch
        // below.
        this.opacity = getAppPreferences().preferences.getInt("Opacity", 1);
        this.vibrationEnabled = getAppPreferences().preferences.getBoolean("Vibration", false);
        this.parenthesesEnabled = getAppPreferences().preferences.getBoolean("Parentheses", true);

        String mDefaultSeparator = getAppPreferences().defaultThousandsSeparator;
        this.thousandsSeparator = getAppPreferences().preferences.getString("ThousandsSeparator", mDefaultSeparator);

        String opacityPercentage;

        // A stored value outside 0 to 4 matches no case, leaving the seek bar and label at their
        // layout state while opacity keeps the stored number and is saved again as is.
        switch(opacity)
        {
            case 0:
                opacityPercentage = getString(R.string.transparency0);
                Intrinsics.checkNotNullExpressionValue(opacityPercentage, "getString(...)");
                setOpacityProgress(0, opacityPercentage);
                break;

            case 1:
                opacityPercentage = getString(R.string.transparency25);
                Intrinsics.checkNotNullExpressionValue(opacityPercentage, "getString(...)");
                setOpacityProgress(1, opacityPercentage);
                break;

            case 2:
                opacityPercentage = getString(R.string.transparency50);
                Intrinsics.checkNotNullExpressionValue(opacityPercentage, "getString(...)");
                setOpacityProgress(2, opacityPercentage);
                break;

            case 3:
                opacityPercentage = getString(R.string.transparency75);
                Intrinsics.checkNotNullExpressionValue(opacityPercentage, "getString(...)");
                setOpacityProgress(3, opacityPercentage);
                break;

            case 4:
                opacityPercentage = getString(R.string.transparency100);
                Intrinsics.checkNotNullExpressionValue(opacityPercentage, "getString(...)");
                setOpacityProgress(4, opacityPercentage);
                break;
        }

        // getString can return null only if the stored value is null, since the default comes from
        // AppPreferences; the check keeps the string switch from throwing.
        if(thousandsSeparator != null)
        {
            switch(thousandsSeparator)
            {
                case "":
                    mRadioSeparator.check(R.id.radioButtonNoSeparator);
                    break;

                case "'":
                    mRadioSeparator.check(R.id.radioButtonApostrophe);
                    break;

                case " ":
                    mRadioSeparator.check(R.id.radioButtonSpace);
                    break;
            }
        }

        // The checkboxes show the loaded values, but onClick reads the checkboxes themselves, not
        // vibrationEnabled or parenthesesEnabled.
        mCheckBoxVibration.setChecked(vibrationEnabled);
        mCheckBoxParentheses.setChecked(parenthesesEnabled);
    }

    @Override
    public void onClick(View view)
    {
        // The message names the parameter "v" even though it is called view.
        Intrinsics.checkNotNullParameter(view, "v");

        // Each setting is put and committed on its own through the shared editor; commit writes
        // synchronously, so all values are stored before updateWidget reads preferences at the
        // end.
        boolean vibration = vibrationCheckBox.isChecked();

        AppPreferences mPreferences = getAppPreferences();
        SharedPreferences.Editor editor = mPreferences.editor;
        editor.putBoolean("Vibration", vibration);
        editor.commit();

        boolean parentheses = parenthesesCheckBox.isChecked();

        AppPreferences appPreferences = getAppPreferences();
        SharedPreferences.Editor thousandsPreferenceEditor = appPreferences.editor;
        thousandsPreferenceEditor.putBoolean("Parentheses", parentheses);
        thousandsPreferenceEditor.commit();

        // Separator, opacity and the three colors come from the fields, which the seek bar and
        // SettingsClickListener callbacks update, not from the views.
        String mThousandsSeparator = thousandsSeparator;

        AppPreferences mPreferencesThousands = getAppPreferences();
        SharedPreferences.Editor thousandsPreferenceEditor1 = mPreferencesThousands.editor;
        thousandsPreferenceEditor1.putString("ThousandsSeparator", mThousandsSeparator);
        thousandsPreferenceEditor1.commit();

        int mOpacity = opacity;

        AppPreferences mPreferencesOpacity = getAppPreferences();

        SharedPreferences.Editor opacityPreferenceEditor = mPreferencesOpacity.editor;
        opacityPreferenceEditor.putInt("Opacity", mOpacity);
        opacityPreferenceEditor.commit();

        int mCalcColor = calcColor;

        AppPreferences mSettingsCalcColorPreferences = getAppPreferences();

        SharedPreferences.Editor calcColorPreferenceEditor = mSettingsCalcColorPreferences.editor;
        calcColorPreferenceEditor.putInt("Calc_color", mCalcColor);
        calcColorPreferenceEditor.commit();

        int mTextColor = textColor;

        AppPreferences mPreferencesTextColor = getAppPreferences();

        SharedPreferences.Editor textColorPreferencesEditor = mPreferencesTextColor.editor;
        textColorPreferencesEditor.putInt("Text_color", mTextColor);
        textColorPreferencesEditor.commit();

        int mFrameColor = frameColor;

        AppPreferences frameColorPreferences = getAppPreferences();

        SharedPreferences.Editor editorFrameColorPreferences = frameColorPreferences.editor;
        editorFrameColorPreferences.putInt("Frame_color", mFrameColor);
        editorFrameColorPreferences.commit();

        // Returning RESULT_OK with the widget id in EXTRA_APPWIDGET_ID is the standard AppWidget
        // configuration result; without it the host treats configuration as cancelled.
        Intent resultValue = new Intent();

        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        setResult(RESULT_OK, resultValue);

        Context mContext = context;

        AppPreferences updatePreferences = getAppPreferences();

        // Called after every commit above so the widget is redrawn from the values just saved.
        WidgetCalculatorEngine.updateWidget(mContext, updatePreferences);

        finish();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int n, boolean b)
    {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");

        // n is the seek bar step; for n = 3 the label becomes "75%". This label format differs
        // from the string resources shown on load.
        opacity = n;

        String mOpacity = (n * 25) + "%";

        progressText.setText(mOpacity);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
        // Only the null check; no action is needed when dragging starts.
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        // Only the null check; the value was already stored by onProgressChanged.
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    //listener changes the calculator color
    public final SettingsClickListener calcColorClickListener = new SettingsClickListener(this, 0);

    // text color change listener
    public final SettingsClickListener textColorClickListener = new SettingsClickListener(this, 1);

    // Listener to change frame color
    public final SettingsClickListener frameColorClickListener = new SettingsClickListener(this, 2);

    /**
     * Sets the bar position first and the label second, so the label passed in wins over any text
     * written by onProgressChanged during setProgress.
     */
    public final void setOpacityProgress(int progress, String label)
    {
        seekBarOpacity.setProgress(progress);

        progressText.setText(label);
    }

    /**
     * With the counter at 0 and a dialogHelper present, its dialog is shown and the counter reset
     * to 1; with no dialogHelper the counter stays 0 and the next call tries again. Otherwise the
     * counter is decremented, and when it reaches 0 a new dialog request is started. Trace from 2:
     * first call makes 1 and does nothing, second call makes 0 and calls DialogHelper.show, third
     * call finds 0 and shows the dialog if one is set.
     */
    public final void handleAdGate() {
        if (getAppPreferences().getAdCounter() == 0) {
            DialogHelper mDialogHelper = dialogHelper;
            if (mDialogHelper != null) {
                mDialogHelper.showDialog(this);
                getAppPreferences().setAdCounter(1);
            }
        } else {
            AppPreferences appPreferences = getAppPreferences();
            // Decrement is read, written and then re-read through getAppPreferences, so the zero
            // check sees the stored value.
            appPreferences.setAdCounter(appPreferences.getAdCounter() - 1);
            if (getAppPreferences().getAdCounter() == 0) {
                AdViewLoader adViewLoader = new AdViewLoader(new AdRequestConfig(0));
                String string = getString(R.string.withoutAds);
                DialogHelper.show(this, string, adViewLoader, new ActionCallback(1, this));
            }
        }
    }
}
