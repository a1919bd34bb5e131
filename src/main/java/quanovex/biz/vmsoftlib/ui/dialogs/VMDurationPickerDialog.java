/*
 * Shows a dialog with hour, minute and second number pickers, each ranging from 0 to its own
 * caller-given maximum inclusive. Pressing OK reports the three raw values through the listener
 * and then dismisses the dialog. Nothing links the pickers, so the caller sets limits such as 23,
 * 59 and 59 itself.
 */
package quanovex.biz.vmsoftlib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import quanovex.biz.vmsoftandrolibrary.R;

public class VMDurationPickerDialog extends Dialog {
    private final NumberPicker mNumberPickerHour;
    private final NumberPicker mNumberPickerMinute;
    private final NumberPicker mNumberPickerSecond;

    private static final int DEFAULT_MIN_VALUE = 0;

    public interface OnDurationPickerListener {
        void onDurationSelected(int hour, int minute, int second);
    }

    public VMDurationPickerDialog(@NonNull Context context, int maxValueHour, int maxValueMinute, int maxValueSecond, @NonNull OnDurationPickerListener listener) {
        super(context);

        setContentView(R.layout.layout_duration_picker);

        mNumberPickerHour = findViewById(R.id.numberPickerHour);
        mNumberPickerHour.setMinValue(DEFAULT_MIN_VALUE);
        mNumberPickerHour.setMaxValue(maxValueHour);

        mNumberPickerMinute = findViewById(R.id.numberPickerMinute);
        mNumberPickerMinute.setMinValue(DEFAULT_MIN_VALUE);
        mNumberPickerMinute.setMaxValue(maxValueMinute);

        mNumberPickerSecond = findViewById(R.id.numberPickerSecond);
        mNumberPickerSecond.setMinValue(DEFAULT_MIN_VALUE);
        mNumberPickerSecond.setMaxValue(maxValueSecond);

        Button okButton = findViewById(R.id.buttonOk);
        // The values are read at click time, and the listener runs before dismiss. Only this
        // button calls the listener.
        okButton.setOnClickListener(v -> {
            listener.onDurationSelected(mNumberPickerHour.getValue(), mNumberPickerMinute.getValue(), mNumberPickerSecond.getValue());
            dismiss();
        });
    }

    /**
     * Sets all three pickers in one call; the arguments are taken in hour, minute, second order.
     */
    public void setSelection(int h, int m, int s) {
        mNumberPickerHour.setValue(h);
        mNumberPickerMinute.setValue(m);
        mNumberPickerSecond.setValue(s);
    }
}
