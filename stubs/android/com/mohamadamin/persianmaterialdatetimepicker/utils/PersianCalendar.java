// Stand-in for the PersianMaterialDateTimePicker library (not served by any registry here): today's
// Solar Hijri date, converted through the PersianDate stand-in. The month is zero-based (0 is
// Farvardin), as DatePickerDialog.newInstance takes it.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.Date;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class PersianCalendar {
    private final int year, month, day;

    /**
     * Fixed at today, unlike the library's settable calendar.
     */
    public PersianCalendar() {
        String[] today = new PersianDateFormat("yyyy-M-d").format(new PersianDate(new Date())).split("-");
        year = Integer.parseInt(today[0]);
        month = Integer.parseInt(today[1]) - 1;
        day = Integer.parseInt(today[2]);
    }

    public int getPersianYear() {
        return year;
    }

    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }
}
