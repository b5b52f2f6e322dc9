/*
 * Checks TestDataHelpers' date formatting, parsing, date arithmetic and number extraction. Fixed
 * inputs are compared with literal expectations. The working-day helpers depend on today's date,
 * so their expectations are rebuilt here from LocalDate.now with the same calendar rules, rolled
 * off weekends by toWeekday. No test shares state with another, so they can run in any order.
 */
package com.eltaro.common.utils;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

public class TestDataHelpersTest {

    /**
     * Builds the day-month-year strings expected from the helpers in workingDaysSkipWeekends.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** Moves the date by one day in the given direction until it is a weekday. */
    private static LocalDate toWeekday(LocalDate date, int direction) {
        // The direction is 1 or -1: a Saturday with -1 becomes Friday, with 1 becomes Monday, and
        // a weekday comes back unchanged.
        while (date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY) {
            date = date.plusDays(direction);
        }
        return date;
    }

    @Test
    public void datesAreFormattedAndValidated() {
        // 5 March 2024 has a single-digit day and month, so each expectation shows whether a
        // helper pads with zeros and which field comes first.
        LocalDate date = LocalDate.of(2024, 3, 5);
        assertEquals(TestDataHelpers.getDateDMY(date), "05/03/2024");
        assertEquals(TestDataHelpers.getDateMDY(date), "03/05/2024");
        assertEquals(TestDataHelpers.getDateNoZeros(date), "3/5/2024");
        assertEquals(TestDataHelpers.getDateYMDWithMinuses(date), "2024-03-05");
        assertEquals(TestDataHelpers.getDateTimeIn24hFormat(LocalDateTime.of(2024, 3, 5, 14, 7, 9)), "05/03/2024 14:07:09");
        // The expected 05/03/2024 shows the date is read as written with its -05:00 offset,
        // although the same instant falls on 6 March in UTC.
        assertEquals(TestDataHelpers.convertApiDateFormatTo_DD_MM_YYYY("2024-03-05T23:30:00-05:00"), "05/03/2024");
        assertTrue(TestDataHelpers.isValidDateFormat("05/03/2024"));
        assertFalse(TestDataHelpers.isValidDateFormat("5/3/2024"));
        // The two timestamps use different patterns for the same day, and 10:00 must compare as
        // before 11:00.
        assertTrue(TestDataHelpers.is_date1_before_date2("05/03/2024 10:00", "dd/MM/yyyy HH:mm", "2024-03-05 11:00", "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void plusOneYearMdyIsMonthFirst() {
        // The expectation is computed in the Europe/Paris zone, so it agrees with the helper only
        // while the helper's today is that zone's date.
        String expected = LocalDate.now(ZoneId.of("Europe/Paris")).plusYears(1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        assertEquals(TestDataHelpers.getDatePlusOneYearMDY(), expected);
    }

    @Test
    public void addXDaysToUniversalDateFollowsTheFormat() {
        // Each case crosses a boundary: 30 December plus 3 reaches 2025, 27 February plus 2 lands
        // on the leap day 29 February 2024, and minus 1 from 1 March steps back to it.
        assertEquals(TestDataHelpers.addXDaysToUniversalDate("12/30/2024", 3, "MM/dd/yyyy"), "01/02/2025");
        assertEquals(TestDataHelpers.addXDaysToUniversalDate("2024-02-27", 2, "yyyy-MM-dd"), "2024-02-29");
        assertEquals(TestDataHelpers.addXDaysToUniversalDate("01/03/2024", -1, "dd/MM/yyyy"), "29/02/2024");
    }

    @Test
    public void workingDaysSkipWeekends() {
        LocalDate today = LocalDate.now();
        // Each expectation starts one day away from today and rolls past weekends: on a Friday the
        // next working day is Monday, and on a Monday the last one is the Friday before.
        assertEquals(TestDataHelpers.getNextWorkingDayFromToday(), toWeekday(today.plusDays(1), 1));
        assertEquals(TestDataHelpers.getLastWorkingDayFromToday(), toWeekday(today.minusDays(1), -1));
        // With argument 1 the month is next month, and its last day rolls back to Friday if it
        // falls on a weekend.
        assertEquals(TestDataHelpers.getLastWorkingDayOfMonth(1),
                toWeekday(today.plusMonths(1).with(TemporalAdjusters.lastDayOfMonth()), -1));
        LocalDate firstOfNext = toWeekday(today.with(TemporalAdjusters.firstDayOfNextMonth()), 1);
        assertEquals(TestDataHelpers.firstWorkingDayInNextMonthDMY(), firstOfNext.format(DMY));
        assertEquals(TestDataHelpers.firstWorkingDayInNextMonthYYYY_MM_DD(), firstOfNext.toString());
        // The call with 3 and 2 is expected to give the 4th of the month two months ahead, moved
        // forward past a weekend.
        LocalDate fourth = toWeekday(today.plusMonths(2).withDayOfMonth(4), 1);
        assertEquals(TestDataHelpers.xWorkingDayInYMonthDD_MM_YYYY(3, 2), fourth.format(DMY));
    }

    @Test
    public void numbersAreParsedFromText() {
        // The expected "5" at index 1 shows the point in 12.5 is not kept as a decimal, so 12.5
        // counts as two numbers.
        assertEquals(TestDataHelpers.getNumberFromString("a-12.5 b7", 1), "5");
        // Digits spread through the text join into one number, so a1b2 gives 12.
        assertEquals(TestDataHelpers.extractNumberFromString("a1b2"), 12);
        assertEquals(TestDataHelpers.parseAndReturnFirstValue("x;y"), "x");
        // Only the length is checked because the digits are random.
        assertEquals(TestDataHelpers.getRandomNumber(6).length(), 6);
        // Each match loses the word Order, and the expected values carry no leading space, in
        // order of appearance.
        assertEquals(new TestDataHelpers().getCustomListFromStringWithCustomRemove("Order 12, Order 34", "Order \\d+", "Order"),
                List.of("12", "34"));
    }
}
