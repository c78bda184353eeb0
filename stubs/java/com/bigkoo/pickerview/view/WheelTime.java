// Stand-in for Android-PickerView's WheelTime: the date and time held by the NumberPicker wheels
// with ids year, month, day, hour, min and second inside the given view (hidden where type[i] is
// false); the day wheel follows the month's length.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;
import java.util.Calendar;

public class WheelTime {
    private static final String[] IDS = {"year", "month", "day", "hour", "min", "second"};
    private final NumberPicker[] mWheels = new NumberPicker[6];

    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        Context context = view.getContext();
        int[][] ranges = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = view.findViewById(context.getResources().getIdentifier(IDS[i], "id", context.getPackageName()));
            wheel.setVisibility(type[i] ? View.VISIBLE : View.GONE);
            wheel.setMinValue(ranges[i][0]);
            wheel.setMaxValue(ranges[i][1]);
            // NumberPicker takes a text size only from API 29, so below that textSize is dropped,
            // and gravity is never used; the library applies both.
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
            }
            mWheels[i] = wheel;
        }
        NumberPicker.OnValueChangeListener days = (picker, oldVal, newVal) -> updateDays();
        mWheels[0].setOnValueChangedListener(days);
        mWheels[1].setOnValueChangedListener(days);
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mWheels[0].getValue(), mWheels[1].getValue() - 1, 1);
        mWheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Only the years bound the wheels here; the library also limits the months and days in the
     * first and last year.
     */
    public void setRangDate(Calendar startDate, Calendar endDate) {
        mWheels[0].setMinValue(startDate.get(Calendar.YEAR));
        mWheels[0].setMaxValue(endDate.get(Calendar.YEAR));
        updateDays();
    }

    /** month is 0-based, as in java.util.Calendar. */
    public void setPicker(int year, int month, int day, int hour, int minute, int second) {
        mWheels[0].setValue(year);
        mWheels[1].setValue(month + 1);
        updateDays();
        int[] rest = {day, hour, minute, second};
        for (int i = 0; i < 4; i++) mWheels[i + 2].setValue(rest[i]);
    }

    /** "y-M-d H:m:s", e.g. "2024-3-5 14:7:9". */
    public String getTime() {
        return mWheels[0].getValue() + "-" + mWheels[1].getValue() + "-" + mWheels[2].getValue() + " "
                + mWheels[3].getValue() + ":" + mWheels[4].getValue() + ":" + mWheels[5].getValue();
    }
}
