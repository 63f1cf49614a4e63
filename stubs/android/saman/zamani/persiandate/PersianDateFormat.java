// Stand-in for the PersianDate library (not served by any registry here): formats a PersianDate
// with a pattern of the letters y (year), M (month), d (day), H (hour), m (minute) and s (second);
// a run of n letters is zero-padded to n digits, any other character is copied.
package saman.zamani.persiandate;

public class PersianDateFormat {
    private final String pattern;

    public PersianDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(PersianDate date) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pattern.length(); ) {
            char ch = pattern.charAt(i);
            int run = 1;
            while (i + run < pattern.length() && pattern.charAt(i + run) == ch) run++;
            int value;
            switch (ch) {
                case 'y': value = date.year; break;
                case 'M': value = date.month; break;
                case 'd': value = date.day; break;
                case 'H': value = date.hour; break;
                case 'm': value = date.minute; break;
                case 's': value = date.second; break;
                default:
                    out.append(pattern, i, i + run);
                    i += run;
                    continue;
            }
            String digits = String.valueOf(value);
            for (int pad = digits.length(); pad < run; pad++) out.append('0');
            out.append(digits);
            i += run;
        }
        return out.toString();
    }
}
