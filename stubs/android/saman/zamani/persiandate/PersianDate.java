// Stand-in for the PersianDate library (not served by any registry here): the Solar Hijri
// (Jalali) date and time of a java.util.Date in the device's time zone. toString() gives
// "yyyy-MM-dd HH:mm:ss", e.g. "1402-05-10 14:30:00", which the app's adapters slice by position.
package saman.zamani.persiandate;

import java.util.Calendar;
import java.util.Date;

public class PersianDate {
    /** Years in which the 33-year leap pattern restarts (Borkowski's arithmetic). */
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    final int year, month, day, hour, minute, second;

    public PersianDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int jdn = julianDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        int gy = c.get(Calendar.YEAR);
        int jy = gy - 621;
        int[] leapAndMarch = leapAndMarch(jy);
        int k = jdn - julianDay(gy, 3, leapAndMarch[1]);
        if (k >= 0 && k <= 185) {
            year = jy;
            month = 1 + k / 31;
            day = k % 31 + 1;
        } else {
            if (k >= 0) {
                k -= 186;
                year = jy;
            } else {
                // Esfand of the year before has 30 days when that year was a leap year.
                year = jy - 1;
                k += leapAndMarch[0] == 1 ? 180 : 179;
            }
            month = 7 + k / 30;
            day = k % 30 + 1;
        }
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND);
    }

    /**
     * For Solar Hijri year jy: {years since the last leap year (0 = jy is leap), the day of March
     * on which jy begins (1 Farvardin)}.
     */
    private static int[] leapAndMarch(int jy) {
        int leapJ = -14, jp = BREAKS[0], jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) break;
            leapJ += jump / 33 * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + ((n % 33) + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) leapJ++;
        int gy = jy + 621;
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) n = n - jump + (jump + 4) / 33 * 33;
        int leap = ((n + 1) % 33 - 1) % 4;
        return new int[] {leap == -1 ? 4 : leap, march};
    }

    /** Julian day number of a Gregorian date. */
    private static int julianDay(int gy, int gm, int gd) {
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }

    @Override
    public String toString() {
        return new PersianDateFormat("yyyy-MM-dd HH:mm:ss").format(this);
    }
}
