/*
 * A dialog preference that picks an integer from minValue to maxValue in increments of step using
 * a SeekBar. The limits come from custom XML attributes, with defaults 0, 100 and 1. currentValue
 * follows the slider while the dialog is open, and savedValue holds the last committed value. OK
 * persists currentValue, and cancel restores it from savedValue. The slider's progress counts
 * steps above minValue.
 */
package com.zalvevik.gba.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltavia.asgodcns.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private int currentValue;
    private int maxValue;
    private int minValue;
    private int savedValue;
    private SeekBar seekBar;
    private int step;
    private TextView valueText;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.step = attrs.getAttributeIntValue("http://schemas.zalvevik.com/emu", "step", 1);
        this.minValue = attrs.getAttributeIntValue("http://schemas.zalvevik.com/emu", "minValue", 0);
        this.maxValue = attrs.getAttributeIntValue("http://schemas.zalvevik.com/emu", "maxValue", 100);
        setDialogLayoutResource(R.layout.seekbar_dialog);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    private void updateValueText() {
        // A dialog message, when set, is used as a format string with the value as its only
        // argument; without one, the bare number is shown.
        CharSequence message = getDialogMessage();
        String messageStr = null;
        if (message == null) {
            messageStr = Integer.toString(this.currentValue);
        } else {
            messageStr = String.format(message.toString(), new Object[]{Integer.valueOf(this.currentValue)});
        }
        this.valueText.setText(messageStr);
    }

    private void syncSeekBar() {
        // With min 10, step 5 and value 27, progress is 3, so a value off the step grid maps to
        // the step below it, 25.
        int progress = (this.currentValue - this.minValue) / this.step;
        this.seekBar.setProgress(progress);
        this.seekBar.setSecondaryProgress(progress);
        updateValueText();
    }

    public void setValue(int value) {
        // Values outside the range, or equal to the current one, are ignored. An accepted value
        // becomes both current and saved, and is persisted at once without a call to the change
        // listener.
        if (value < this.minValue || value > this.maxValue || value == this.currentValue) {
            return;
        }
        this.currentValue = value;
        this.savedValue = this.currentValue;
        persistInt(this.currentValue);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Clamping happens only when the dialog view is bound, so a stored value outside the range
        // is shown at the nearest limit.
        if (this.currentValue < this.minValue) {
            this.currentValue = this.minValue;
        }
        if (this.currentValue > this.maxValue) {
            this.currentValue = this.maxValue;
        }
        this.seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        // The maximum is counted in steps: min 0, max 100 and step 5 give 20 positions.
        this.seekBar.setMax((this.maxValue - this.minValue) / this.step);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.valueText = (TextView) view.findViewById(R.id.value);
        syncSeekBar();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult) {
            // Cancelling drops the slider's changes and returns to the value last committed.
            this.currentValue = this.savedValue;
            return;
        }
        this.savedValue = this.currentValue;
        // Stored without callChangeListener, so no listener can veto the new value.
        persistInt(this.currentValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return Integer.valueOf(a.getInteger(index, 0));
    }

    @Override
    public void onProgressChanged(SeekBar slider, int progress, boolean fromUser) {
        // The inverse of the mapping in syncSeekBar: progress 4 with step 5 and min 10 gives 30.
        this.currentValue = (this.step * progress) + this.minValue;
        updateValueText();
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        int value;
        if (restoreValue) {
            // A missing stored value reads as 0, even if that is below minValue; onBindDialogView
            // clamps it when the dialog opens.
            value = getPersistedInt(0);
        } else {
            value = ((Integer) defaultValue).intValue();
        }
        this.savedValue = value;
        this.currentValue = this.savedValue;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
