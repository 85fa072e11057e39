package org.fensalin.dzsms;

import java.util.Calendar;

/**
 * Gregorian and Hebrew dates converted through a shared absolute day count where 1 Jan 1 CE is day
 * 1. Hebrew months are numbered from Nisan = 1, while the year starts at Tishrei = 7.
 */
public class hc {
    static final int SUN = 0, MON = 1, TUE = 2, WED = 3, THU = 4, FRI = 5, SAT = 6;
    static final int NISAN = 1, IYYAR = 2, SIVAN = 3, TAMUZ = 4, AV = 5, ELUL = 6, TISHREI = 7;
    static final int CHESHVAN = 8, KISLEV = 9, TEVET = 10, SHVAT = 11, ADAR_I = 12, ADAR_II = 13;
    static final int JAN = 1, FEB = 2, MAR = 3, APR = 4, MAY = 5, JUN = 6, JUL = 7;
    static final int AUG = 8, SEP = 9, OCT = 10, NOV = 11, DEC = 12;
    /**
     * Starting Hebrew month for the month search in abs2hebrew, indexed by Gregorian month - 1.
     */
    private static final int mmap[] = new int[]{KISLEV, TEVET, SHVAT, ADAR_I, NISAN, IYYAR, SIVAN, TAMUZ,
            TISHREI, TISHREI, TISHREI, CHESHVAN};
    private static final int MonthLengths[][] = {
            {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31},
            {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}
    };
    // x 100 // y 200 // z 300
    private static final String hMonthsHebrewWords[] = {
            "prjq", "yjja", "pfjr", "gfo{",
            "ba", "mfma", "jyz{", "pfzh",
            "fmrl", "{bi", "ibz", "yda",
            "'a yda", "'b yda"};
    private static final String hMonthsEnglishWords[] = {
            "Nisan", "Iyyar", "Sivan", "Tammuz",
            "Av", "Elul", "Tishrei", "Cheshvan",
            "Kislev", "Teves", "Shevat", "Adar",
            "Adar I", "Adar II"};
    private static final String strHundreds[] = {
            "x", "y", "z", "{",
            "x{", "y{", "z{", "{{",
            "x{{", "y{{"
    };
    private static final char strTens[] = "jlmoqrsuw".toCharArray();
    private static final char strNum[] = "abcdefghi".toCharArray();
    public int dd;
    public int mm;
    public int yy;
    public int beginOmer;     // First Day of Omer as an absolute day number
    public int endOmer;       // Last day of the Omer (5 Sivan)
    private int flags;

    private static final boolean LEAP(int year) {
        return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
    }

    /**
     * Inverse of greg2abs. Example: d = 1 becomes 0 after the decrement and ends as 1 Jan of year
     * 1.
     */
    void abs2greg(int d) {
        int yrs;
        int centuries;
        int yrl, rm;
        int m, rd;
        int mlen[];
        d--;
        // A block of 400 years has 146097 days, a century 36524 and four years 1461.
        yrl = 400 * (d / 146097);
        rd = d % 146097;
        centuries = rd / 36524;
        yrl += 100 * centuries;
        rd %= 36524;
        yrl += 4 * (rd / 1461);
        rd %= 1461;
        yrs = rd / 365;
        rd = (rd % 365) + 1;
        yrl += yrs;
        // A quotient of 4 only occurs on the last day of a 400-year or 4-year block, which is 31
        // Dec of a leap year. The general path below would give the wrong year there.
        if (4 == centuries || 4 == yrs) {
            mm = DEC;
            dd = 31;
            yy = yrl;
            return;
        }
        // yrl counts completed years, so the date falls in the next one.
        yrl++;
        m = LEAP(yrl) ? 1 : 0;
        mlen = MonthLengths[m];
        for (rm = JAN; rd > mlen[rm]; rm++) {
            rd -= mlen[rm];
        }
        yy = yrl;
        mm = rm;
        dd = rd;
    }

    // convert A (absolute day number) to d m y of the Hebrew calendar
    public void abs2hebrew(int A) {
        hc greg = new hc();
        int y;
        int m;
        greg.abs2greg(A);

        dd = 1;
        mm = TISHREI;
        m = mmap[greg.mm - 1];

        // This is a starting estimate that the first loop only ever raises.
        y = greg.yy + 3760;
        // advance until 1 Tishrei of the following year lies after A
        while (true) {
            yy = y + 1;
            if (0 == yy || A < hebrew2abs()) {
                break;
            }
            y++;
        }
        // advance month by month until the last day of the month reaches A
        while (true) {
            mm = m;
            // dd is set to the month's last day so that the check below compares A with the end of
            // month m.
            if (0 == m || 0 == (dd = max_days_in_heb_month(m, y))) {
                break;
            }
            yy = y;
            if (0 == y || A <= hebrew2abs()) {
                break;
            }
            // Wraps from the year's last month (12 or 13) to Nisan, which stays in year y since
            // Nisan follows Adar. Example: 12 becomes 1 in a common year.
            m = (m % MONTHS_IN_HEB(y)) + 1;
        }
        // With dd = 1, hebrew2abs gives the first of the found month, so dd becomes the 1-based
        // offset from it.
        dd = 1;
        dd = 1 + (A - hebrew2abs());
    }

    // Day_on_or_before absolute and day of week (counting Sunday as 0),
    // return the absolute date of day-of-week on or before the given date.
    // dow: 0 - Sunday .. 6 - Saturday
    public static final int day_on_or_before(int dow, int A) {
        // Treats A % 7 as A's weekday (0 = Sunday) and needs A >= dow, because Java's % keeps the
        // sign and a negative difference would move the result past A. Example: dow 3, A 12 gives
        // 10.
        return A - ((A - dow) % 7);
    }

    /**
     * Hebrew year lengths are 353 to 355 or 383 to 385 days.
     */
    private static final int days_in_heb_year(int y) {
        return hebrew_elapsed_days(y + 1) - hebrew_elapsed_days(y);
    }

    /**
     * return a value between 1..366
     * no argument, use class values
     *
     * @return 1..366
     */
    private int dayOfYear() {
        int cdd;
        cdd = dd;
        // Every month is first counted as 31 days, then the shortfall of the months after January
        // is subtracted. Example: mm 3 gives 62 - 3 = 59 before dd, so 1 March is day 60 in a
        // common year.
        cdd += (mm - 1) * 31;
        if (mm > FEB) {
            cdd -= (4 * mm + 23) / 10;
            if (LEAP(yy)) {
                cdd++;
            }
        }
        return cdd;
    }

    /**
     * convert day, month, and year to abs days with values such that
     * Jan 1 1 AD/CE = 1 (1 1 1), and Dec 31 1BC/BCE = 0 (0 12 31).
     * No arguments, used class fields.
     *
     * @return abs days
     */
    public int greg2abs() {
        // Year before:
        return dayOfYear() + // days this year +
                (yy - 1) * 365 + // + days in previous years (no leap days) +
                ((yy - 1) / 4 - // + leap days in prev years... +
                        (yy - 1) / 100 + // ... minus one for every 100 years, but +
                        (yy - 1) / 400); // 1 for 400 years...
    }

    /**
     * Class values must be:
     * yy
     * dd
     * mm 1 .. 13
     *
     * @return the Hebrew date as an absolute day number
     */
    public int hebrew2abs() {
        int m, A;

        A = dd; // day in this month
        // Nisan to Elul come in the second part of the Hebrew year, so all months from Tishrei to
        // the year's last month precede them.
        if (mm < TISHREI) {
            for (m = TISHREI; m <= MONTHS_IN_HEB(yy); m++) {
                A += max_days_in_heb_month(m, yy);
            }
            for (m = NISAN; m < mm; m++) {
                A += max_days_in_heb_month(m, yy);
            }
        } else {
            for (m = TISHREI; m < mm; m++) {
                A += max_days_in_heb_month(m, yy);
            }
        }

        // The "magic constant" converts from yy in hebrew to an arbitrary absolute day
        return hebrew_elapsed_days(yy) - 1373429 + A;
    }

    public static final boolean LEAP_YR_HEB(int y) {
        // Seven leap years in every 19. Example: y 3 gives 22 % 19 = 3, a leap year.
        return ((y * 7 + 1) % 19) < 7;
    }

    private static final int MONTHS_IN_HEB(int y) {
        return LEAP_YR_HEB(y) ? 13 : 12;
    }

    private static int hebrew_elapsed_days(int y) {
        int months_elapsed, parts_elapsed, hours_elapsed, day, alt_hours;
        int yPrev = y - 1;

        months_elapsed =
                (235 * (yPrev / 19))          /* Months in complete cycles so far.   */
                        + (12 * (yPrev % 19))       /* Regular months in this cycle.       */
                        + (((7 * (yPrev % 19)) + 1) / 19);  /* Leap months this cycle              */

        // 793 * 1080 parts equal exactly 793 hours, so full blocks of 1080 months go straight into
        // hours_elapsed and only the remainder is counted in parts.
        parts_elapsed = 204 + 793 * (months_elapsed % 1080);

        hours_elapsed = 5
                + 12 * months_elapsed
                + 793 * (months_elapsed / 1080)
                + (parts_elapsed / 1080);

        day = 1 + 29 * months_elapsed + (hours_elapsed / 24);
        // alt_hours is the time of day in parts, at 1080 parts per hour. 19440 is 18 hours.
        alt_hours = 1080 * (hours_elapsed % 24) + (parts_elapsed % 1080);

        // Check for Molad Zaken, etc.
        // This is derived from the Rosh HaShana "Dehiyot" rules.

        if (alt_hours >= 19440) {
            day++; // Molad Zaken
        } else if (TUE == (day % 7) && !LEAP_YR_HEB(y) && alt_hours >= 9924) {
            day++; // If a Tuesday following a common year, and past 9 hours 204 parts,
            // Postpone Rosh Hashana until the following Thursday.
        } else if (MON == (day % 7) && LEAP_YR_HEB(y - 1) && alt_hours >= 16789) {
            day++; // If following a leap year, and a Monday past 15 hours 589 parts,
            // Postpone Rosh Hashana until Wednesday.
        }

        // Don't start Rosh Hashana on a Sunday, Wednesday, or Friday
        if (SUN == (day % 7)
                || WED == (day % 7)
                || FRI == (day % 7)) {
            day++;
        }

        return day;
    }

    int init() {
        flags = 0;
        return 0;
    }

    private static final boolean long_cheshvan(int y) {
        // Each year length ends in 3, 4 or 5, so the last digit alone separates the short (3) and
        // full (5) forms.
        return ((days_in_heb_year(y) % 10) == 5);
    }

    private static final boolean short_kislev(int y) {
        return ((days_in_heb_year(y) % 10) == 3);
    }

    public static final int max_days_in_heb_month(int m, int y) {
        // Adar (12) has 30 days in a leap year, where it is Adar I.
        if ((m == IYYAR || m == TAMUZ || m == ELUL) ||
                (m == TEVET || m == ADAR_II) ||
                (m == ADAR_I && !LEAP_YR_HEB(y)) ||
                (m == CHESHVAN && !long_cheshvan(y)) ||
                (m == KISLEV && short_kislev(y))) {
            return 29;
        } else {
            return 30;
        }
    }

    /**
     * Fill the class internal variables with today's Gregorian date
     */
    public void setDate() {
        Calendar rightNow = Calendar.getInstance();
        yy = rightNow.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based. The +1 matches the 1..12 months used by dayOfYear and
        // greg2abs.
        mm = rightNow.get(Calendar.MONTH) + 1;
        dd = rightNow.get(Calendar.DATE);
    }

    /**
     * Formats the Hebrew date, either with English month names or in the
     * letter encoding used for SMS.
     *
     * @param ForSMS whether to use the letter encoding
     * @return string representing the Hebrew date, or "" for an invalid month.
     */
    public String hebrewDateToStr(boolean ForSMS) {
        int yb, yh, hundreds, dh, da, db;
        int mon;
        short mo;
        String s = "";
        String sDay = "";

        if (LEAP_YR_HEB(yy)) {
            mo = 13;
        } else {
            mo = 12;
        }

        if (mm < 1 || mm > mo) {
            return "";
        }

        mon = mm;
        // in a leap year months 12 and 13 are Adar I and Adar II
        if (mon >= ADAR_I && LEAP_YR_HEB(yy)) {
            mon += 1;
        }

        if (!ForSMS) {
            return dd + " " + hMonthsEnglishWords[mon - 1] + ", " + yy;
        }

        yb = yy / 1000;
        yh = yy % 1000;
        // A year that is a whole thousand borrows it, so hundreds become 10. Example: 6000 gives
        // yb 5, yh 1000, and uses the last strHundreds entry.
        if (0 == yh && 0 < yb) {
            yh += 1000;
            yb -= 1;
        }
        // These years use fixed spellings instead of the digit-by-digit form below.
        switch (yh) {
            case 274:
                s += "yds";
                break;
            case 275:
                s += "eys";
                break;
            case 270:
                s += "ys";
                break;
            case 272:
                s += "bys";
                break;
            case 298:
                s += "why";
                break;
            case 344:
                s += "odz";
                break;
            case 304:
                s += "dz";
                break;
            default:
                hundreds = yh / 100;
                yh %= 100;
                // 15 and 16 use fixed pairs instead of tens plus units, and days are handled the
                // same way.
                if (yh == 16) {
                    s += "gi";
                } else if (yh == 15) {
                    s += "fi";
                } else {
                    dh = yh / 10;
                    yh %= 10;
                    // Digits are appended lowest first: units, tens, hundreds, then thousands.
                    if (yh > 0) {
                        s += strNum[yh - 1];
                    }
                    if (dh > 0) {
                        s += strTens[dh - 1];
                    }
                }
                if (hundreds > 0) {
                    s += strHundreds[hundreds - 1];
                }
                break;
        }
        if (yb > 0) {
            // strNum has nine entries, so yb must be 1..9.
            s += strNum[yb - 1];
        }
        if (dd == 16) {
            sDay = "gi";
        } else if (dd == 15) {
            sDay = "fi";
        } else {
            db = dd / 10;
            da = dd % 10;
            if (da > 0) {
                sDay += strNum[da - 1];
            }
            if (db > 0) {
                sDay += strTens[db - 1];
            }
        }

        return s + " ," + hMonthsHebrewWords[mon - 1] + " " + sDay;
    }

    /**
     * Define the first and last day of the Omer as absolute day numbers
     *
     * @param yHeb year for calculation
     */
    void reset_Omer(int yHeb) {
        // The span from 16 Nisan to 5 Sivan is 15 + 29 + 5 = 49 days inclusive, since Nisan has 30
        // days and Iyyar 29.
        hc omer = new hc();
        omer.dd = 16;
        omer.mm = NISAN;
        omer.yy = yHeb;
        beginOmer = omer.hebrew2abs();

        omer.dd = 5;
        omer.mm = SIVAN;
        endOmer = omer.hebrew2abs();
    }
}
