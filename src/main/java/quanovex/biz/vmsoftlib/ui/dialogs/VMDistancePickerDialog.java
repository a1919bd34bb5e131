/*
 * Shows a dialog with two number pickers, each ranging from 0 to its own caller-given maximum
 * inclusive, plus a text label for the unit. Pressing OK passes both raw picker values to the
 * listener and then dismisses the dialog. The second picker only changes how its values are
 * displayed, so the listener still receives plain ints. The pickers are bound in the constructor,
 * so setSelection can be called any time after construction.
 */
package quanovex.biz.vmsoftlib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Locale;

import quanovex.biz.vmsoftandrolibrary.R;

public class VMDistancePickerDialog extends Dialog {
    private final NumberPicker mNumberPickerUnit1;
    private final NumberPicker mNumberPickerUnit2;

    private static final int DEFAULT_MIN_VALUE = 0;

    public interface OnDistancePickerListener {
        void onDistanceSelected(int unit1, int unit2);
    }

    public VMDistancePickerDialog(@NonNull Context context, int maxValueU1, int maxValueU2, @NonNull String unit, @NonNull OnDistancePickerListener listener) {
        super(context);

        setContentView(R.layout.layout_distance_picker);

        mNumberPickerUnit1 = findViewById(R.id.numberPickerUnit1);
        mNumberPickerUnit1.setMinValue(DEFAULT_MIN_VALUE);
        mNumberPickerUnit1.setMaxValue(maxValueU1);

        mNumberPickerUnit2 = findViewById(R.id.numberPickerUnit2);
        // This affects display only: value 5 appears as ".5" and 25 as ".25", while getValue still
        // returns 5 or 25.
        mNumberPickerUnit2.setFormatter(new DecimalUnitFormatter());
        mNumberPickerUnit2.setMinValue(DEFAULT_MIN_VALUE);
        mNumberPickerUnit2.setMaxValue(maxValueU2);

        TextView textViewUnit = findViewById(R.id.textViewUnitIndicator);
        textViewUnit.setText(unit);

        Button okButton = findViewById(R.id.buttonOk);
        // Values are read when OK is clicked, so an earlier setSelection call is reflected. Only
        // this button reaches the listener, so dismissing the dialog any other way reports
        // nothing.
        okButton.setOnClickListener(v -> {
            listener.onDistanceSelected(mNumberPickerUnit1.getValue(), mNumberPickerUnit2.getValue());
            dismiss();
        });
    }

    public void setSelection(int u1, int u2) {
        mNumberPickerUnit1.setValue(u1);
        mNumberPickerUnit2.setValue(u2);
    }

    private static class DecimalUnitFormatter implements NumberPicker.Formatter {
        @Override
        public String format(int value) {
            return String.format(Locale.US, ".%d", value);
        }
    }
}
