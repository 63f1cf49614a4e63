// Stand-in for the PersianMaterialDateTimePicker library (not served by any registry here): a
// dialog with year, month and day pickers for a Solar Hijri date. OK reports the date to the
// listener (monthOfYear zero-based, as given to newInstance); cancel reports nothing.
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class DatePickerDialog extends DialogFragment {
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year, monthOfYear, dayOfMonth;
    private boolean themeDark;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Number wheels stand in for the library's calendar grid, and the year wheel runs only
        // from 1300 to 1500.
        final NumberPicker yearPicker = picker(1300, 1500, year);
        final NumberPicker monthPicker = picker(0, 11, monthOfYear);
        monthPicker.setDisplayedValues(MONTHS);
        final NumberPicker dayPicker = picker(1, 31, dayOfMonth);
        NumberPicker.OnValueChangeListener limitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldValue, int newValue) {
                dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(limitDays);
        monthPicker.setOnValueChangedListener(limitDays);
        limitDays.onValueChange(null, 0, 0);

        LinearLayout row = new LinearLayout(getActivity());
        row.addView(dayPicker, new LinearLayout.LayoutParams(0, -2, 1));
        row.addView(monthPicker, new LinearLayout.LayoutParams(0, -2, 1));
        row.addView(yearPicker, new LinearLayout.LayoutParams(0, -2, 1));
        return new AlertDialog.Builder(getActivity(), themeDark ? AlertDialog.THEME_DEVICE_DEFAULT_DARK
                : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(row)
                .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onDateSet(DatePickerDialog.this, yearPicker.getValue(),
                                    monthPicker.getValue(), dayPicker.getValue());
                        }
                    }
                })
                .setNegativeButton("انصراف", null)
                .create();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker p = new NumberPicker(getActivity());
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        return p;
    }

    /** Months 1-6 have 31 days, 7-11 have 30, Esfand 30 in a leap year (33-year rule) and else 29. */
    private static int daysInMonth(int year, int month) {
        if (month < 6) return 31;
        if (month < 11) return 30;
        return (25 * year + 11) % 33 < 8 ? 30 : 29;
    }
}
