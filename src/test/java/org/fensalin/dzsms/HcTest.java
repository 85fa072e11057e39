/*
 * Checks the hc calendar routines against fixed reference dates. Each helper creates an hc, sets
 * its yy, mm and dd fields and calls greg2abs to get an absolute day number. Passing that number
 * to abs2hebrew or abs2greg fills the same fields with the converted date. The tests cover round
 * trips, month names in leap and common years, month lengths, the Omer bounds and weekday lookup.
 */
package org.fensalin.dzsms;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reference dates are from Debian's hebcal.
 */
public class HcTest {

    /**
     * mm is the Gregorian month counted from 1, so 12 is December.
     */
    private static int abs(int yy, int mm, int dd) {
        hc greg = new hc();
        greg.yy = yy;
        greg.mm = mm;
        greg.dd = dd;
        return greg.greg2abs();
    }

    private static hc hebrew(int yy, int mm, int dd) {
        hc heb = new hc();
        heb.abs2hebrew(abs(yy, mm, dd));
        return heb;
    }

    private static void assertDate(int yy, int mm, int dd, hc date) {
        // Comparing one joined string makes a failure show the whole date.
        assertEquals(yy + "-" + mm + "-" + dd, date.yy + "-" + date.mm + "-" + date.dd);
    }

    @Test
    public void gregorianAndHebrewDatesConvertBothWays() {
        int a = abs(2026, 12, 16);
        hc heb = hebrew(2026, 12, 16);
        assertDate(5787, hc.TEVET, 6, heb);
        // Converting back gives the same absolute day.
        assertEquals(a, heb.hebrew2abs());
        hc greg = new hc();
        greg.abs2greg(a);
        assertDate(2026, 12, 16, greg);
        // 1 September 2026 is still in 5786, while the December date above falls in 5787.
        assertDate(5786, hc.ELUL, 19, hebrew(2026, 9, 1));
        // 31 December ends a four-year block in 2024 and a 400-year block in 2000.
        greg.abs2greg(abs(2024, 12, 31));
        assertDate(2024, 12, 31, greg);
        greg.abs2greg(abs(2000, 12, 31));
        assertDate(2000, 12, 31, greg);
    }

    @Test
    public void leapYearsHaveAdarIAndAdarII() {
        hc adar1 = hebrew(2024, 3, 1);
        assertDate(5784, hc.ADAR_I, 21, adar1);
        assertEquals("21 Adar I, 5784", adar1.hebrewDateToStr(false));
        hc adar2 = hebrew(2024, 3, 25);
        assertDate(5784, hc.ADAR_II, 15, adar2);
        assertEquals("15 Adar II, 5784", adar2.hebrewDateToStr(false));
        // The true flag gives a different string form, compared here as a fixed literal.
        assertEquals("duz{e ,'b yda fi", adar2.hebrewDateToStr(true));
        hc commonAdar = hebrew(2025, 3, 17);
        assertEquals("17 Adar, 5785", commonAdar.hebrewDateToStr(false));
        // A common year has no month 13.
        commonAdar.mm = hc.ADAR_II;
        assertEquals("", commonAdar.hebrewDateToStr(false));
    }

    @Test
    public void monthLengthsFollowTheYearLength() {
        assertTrue(hc.LEAP_YR_HEB(5784));
        assertFalse(hc.LEAP_YR_HEB(5785));
        // 5784 has 383 days, 5785 355 and 5786 354.
        assertEquals(29, hc.max_days_in_heb_month(hc.CHESHVAN, 5784));
        assertEquals(29, hc.max_days_in_heb_month(hc.KISLEV, 5784));
        assertEquals(30, hc.max_days_in_heb_month(hc.CHESHVAN, 5785));
        assertEquals(30, hc.max_days_in_heb_month(hc.KISLEV, 5785));
        assertEquals(29, hc.max_days_in_heb_month(hc.CHESHVAN, 5786));
        assertEquals(30, hc.max_days_in_heb_month(hc.KISLEV, 5786));
        // In a common year, ADAR_I stands for the single Adar and has 29 days.
        assertEquals(30, hc.max_days_in_heb_month(hc.ADAR_I, 5784));
        assertEquals(29, hc.max_days_in_heb_month(hc.ADAR_II, 5784));
        assertEquals(29, hc.max_days_in_heb_month(hc.ADAR_I, 5785));
    }

    @Test
    public void omerAndWeekdays() {
        hc year = new hc();
        year.reset_Omer(5787);
        assertEquals(abs(2027, 4, 23), year.beginOmer);
        // From 23 April to 10 June is 48 days, so the window holds 49 days counting both ends.
        assertEquals(abs(2027, 6, 10), year.endOmer);
        // 16 December 2026 is a Wednesday.
        assertEquals(abs(2026, 12, 13), hc.day_on_or_before(hc.SUN, abs(2026, 12, 16)));
        assertEquals(abs(2026, 12, 16), hc.day_on_or_before(hc.WED, abs(2026, 12, 16)));
    }
}
