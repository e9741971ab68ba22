/*
 * Keeps one int per preference. The value starts from storage or the XML default, each dialog
 * opening shows the stored value on a new seek bar, and only OK writes the bar's position back.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A preference that stores an int, picked in a dialog with a seek bar. Its top is the XML's
 * android:max, its default the XML's android:defaultValue.
 */
public class DialogSeekBarPreference extends DialogPreference {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int mMax;
    private int mValue;
    private SeekBar mSeekBar;

    public DialogSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Falls back to 100 when the XML sets no max.
        mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // mValue is still 0 here, so a missing stored value restores as 0.
            mValue = getPersistedInt(mValue);
        } else {
            mValue = (Integer) defaultValue;
            persistInt(mValue);
        }
    }

    @Override
    protected View onCreateDialogView() {
        mSeekBar = new SeekBar(getContext());
        mSeekBar.setMax(mMax);
        // Reads storage, not the last drag, so a bar that was moved and then cancelled reopens at
        // the saved value.
        mSeekBar.setProgress(getPersistedInt(mValue));
        return mSeekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        int value = mSeekBar.getProgress();
        // Cancel, or a change listener that vetoes, leaves storage alone; for example, OK at 650
        // followed by Cancel at 900 keeps 650.
        if (positiveResult && callChangeListener(value)) {
            mValue = value;
            persistInt(value);
        }
    }
}
