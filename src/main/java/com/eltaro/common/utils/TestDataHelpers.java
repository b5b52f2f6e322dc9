/*
 * Static helpers for UI test data: date strings relative to now, random or time-stamped labels,
 * emails and phone numbers, number and date parsing, and a browser modifier key. Most relative
 * dates start from getToday in a fixed Paris zone, are shifted by todayPlusX or todayMinusX, and
 * are formatted through one of the shared DateTimeFormatter constants, so a new format usually
 * means one new constant plus a one-line method. The month-based working-day helpers move weekend
 * dates to Friday or Monday through adjustToLastWorkingDay and adjustToFirstWorkingDay. The only
 * mutable shared state is the static hub URL.
 */
package com.eltaro.common.utils;

import java.text.DecimalFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.Getter;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * All members are static except weekNumberToName and getCustomListFromStringWithCustomRemove,
 * which need an instance.
 */
public class TestDataHelpers {

    /**
     * Public so callers can pass them in, for example to getCurrentDateCE(long,
     * DateTimeFormatter); the NO_ZEROES variants print day and month unpadded, so day 5 of month 3
     * prints as 5/3/yyyy in DMY order.
     */
    public static final DateTimeFormatter DATE_TIME_FORMATTER_SLASH_NO_ZEROES_DMY = DateTimeFormatter.ofPattern("d/M/yyyy");
    public static final DateTimeFormatter DATE_TIME_FORMATTER_MINUS_YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter DATE_TIME_FORMATTER_SLASH_DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    public static final DateTimeFormatter DATE_TIME_FORMATTER_SLASH_NO_ZEROES_MDY = DateTimeFormatter.ofPattern("M/d/yyyy");

    /**
     * Zone for getToday and everything built on it; the working-day, month-end, minute-difference
     * and weekend-offset helpers call now() in the JVM default zone instead, which can give a
     * different date than this zone.
     */
    private static final ZoneId ZONE_ID = ZoneId.of("Europe/Paris");
    private static final DateTimeFormatter DATE_TIME_FORMATTER_SLASH_MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    /**
     * D is the day of year without padding, followed by a two-digit year and HHmmss, so the length
     * varies: day 5 adds one digit, day 150 adds three.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER_DYHMS = DateTimeFormatter.ofPattern("DyyHHmmss");
    /**
     * The pattern ends at minutes with no seconds, so calls within the same minute return equal
     * text.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER_YMDHMS = DateTimeFormatter.ofPattern("yyMMddHHmm");
    /**
     * MMM gives a short month name in the JVM default locale, so the text changes with the
     * machine's locale.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER_DM = DateTimeFormatter.ofPattern("dd MMM");
    private static final DateTimeFormatter DATE_TIME_FORMATTER_NO_ZEROS_DM = DateTimeFormatter.ofPattern("d MMM");
    private static final DateTimeFormatter DATE_TIME_FORMATTER_WITH_12H_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy h:mm:ss a");
    private static final DateTimeFormatter DATE_TIME_FORMATTER_WITH_24H_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    /**
     * The 'Z' is quoted, so it prints as a literal letter; the time formatted with it is Paris
     * wall-clock time, not converted to UTC.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER_ISO_API = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Null until setHubUrl is called; Lombok generates the public static getter, so the value must
     * be set before anything reads it.
     */
    @Getter(AccessLevel.PUBLIC)
    private static String hubUrl;

    public static void setHubUrl(String hubUrl) {
        TestDataHelpers.hubUrl = hubUrl;
    }

    public static DayOfWeek dayOfWeek(LocalDate date){
        return date.getDayOfWeek();
    }

    /**
     * Accepts only a two-digit day 01–31, a slash, a two-digit month 01–12, a slash and four
     * digits; the values are range-checked, not calendar-checked, so 31/02/yyyy still matches, and
     * a null date throws from matcher.
     */
    public static boolean isValidDateFormat(String date) {
        String regex = "^(0[1-9]|[12][0-9]|3[01])/(0[1-9]|1[0-2])/\\d{4}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(date);
        return matcher.matches();
    }
    /**
     * split drops trailing empty strings, so ";" yields an empty array and the length check
     * returns ""; "a;b" returns "a" and ";b" returns "".
     */
    public static String parseAndReturnFirstValue(String input) {
        String[] values = input.split(";");
        return values.length > 0 ? values[0] : "";
    }

    /**
     * Every Paris-based today helper goes through here, so the time of day is kept and only the
     * formatter decides what is shown.
     */
    private static LocalDateTime getToday(ZoneId zoneId) {
        return LocalDateTime.now(zoneId);
    }

    /**
     * MONTHS and YEARS additions clamp the day to the target month's length, so the 31st plus one
     * month in a 30-day month lands on the 30th; a negative add moves backwards.
     */
    private static LocalDateTime todayPlusX(long add, ChronoUnit unit) {
        return getToday(ZONE_ID).plus(add, unit);
    }

    private static LocalDateTime todayMinusX(long remove, ChronoUnit unit) {
        return getToday(ZONE_ID).minus(remove, unit);
    }

    public static String getDatePlusOneWeek() {
        return todayPlusX(1, ChronoUnit.WEEKS).format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    public static String getCurrentDateISOz() {
        return getToday(ZONE_ID).format(DATE_TIME_FORMATTER_ISO_API);
    }

    public static String getDatePlusOneDayISOz() {
        return todayPlusX(1, ChronoUnit.DAYS).format(DATE_TIME_FORMATTER_ISO_API);
    }

    public static String getDatePlusOneWeekISOz() {
        return todayPlusX(1, ChronoUnit.WEEKS).format(DATE_TIME_FORMATTER_ISO_API);
    }

    public static String getDatePlusOneYearISOz() {
        return todayPlusX(1, ChronoUnit.YEARS).format(DATE_TIME_FORMATTER_ISO_API);
    }

    /**
     * months may be zero or negative; the clamping of todayPlusX applies and the result prints as
     * dd/MM/yyyy.
     */
    public static String getDatePlusCustomMonths(int months) {
        return todayPlusX(months, ChronoUnit.MONTHS).format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    @Deprecated
    public static String getDatePlusCustomMonthsMDY(int months) {
        // Same date as getDatePlusCustomMonths but printed month first, MM/dd/yyyy.
        return todayPlusX(months, ChronoUnit.MONTHS).format(DATE_TIME_FORMATTER_SLASH_MDY);
    }

    public static String getDateMinusSixMonths() {
        return todayMinusX(6, ChronoUnit.MONTHS).format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    public static String getDateMinusOneDay() {
        return todayMinusX(1, ChronoUnit.DAYS).format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    public static String getDatePlusXDays(int days) {
        return todayPlusX(days, ChronoUnit.DAYS).format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    @Deprecated
    public static String getDatePlusXDaysMDY(int days) {
        return todayPlusX(days, ChronoUnit.DAYS).format(DATE_TIME_FORMATTER_SLASH_MDY);
    }

    @Deprecated
    public static String getDateDayAndMonth(LocalDate date) {
        return date.format(DATE_TIME_FORMATTER_DM);
    }

    public static String getDateDayAndMonthNoZeros(LocalDate date) {
        return date.format(DATE_TIME_FORMATTER_NO_ZEROS_DM);
    }

    @Deprecated
    public static String getDateTimeIn12hFormat(LocalDateTime date) {
        return date.format(DATE_TIME_FORMATTER_WITH_12H_TIME);
    }

    public static String getDateTimeIn24hFormat(LocalDateTime date) {
        return date.format(DATE_TIME_FORMATTER_WITH_24H_TIME);
    }

    /**
     * Prints month first without zero padding (M/d/yyyy).
     */
    public static String getDateNoZeros(LocalDate date) {
        return date.format(DATE_TIME_FORMATTER_SLASH_NO_ZEROES_MDY);
    }

    @Deprecated
    public static String getDateNoZerosDMY(LocalDate date) {
        return date.format(DATE_TIME_FORMATTER_SLASH_NO_ZEROES_DMY);
    }

    public static String getDateYMDWithMinuses(LocalDate date) {
        return date.format(DATE_TIME_FORMATTER_MINUS_YMD);
    }

    public static String getDateDMY(LocalDate date) {
        return date.format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    public static String getDateMDY(LocalDate date) {
        return date.format(DATE_TIME_FORMATTER_SLASH_MDY);
    }

    /**
     * Any ChronoUnit that LocalDateTime supports works; an unsupported unit throws.
     */
    public static String getDateCE(long plus, ChronoUnit unit) {
        return todayPlusX(plus, unit).format(DATE_TIME_FORMATTER_MINUS_YMD);
    }

    public static String getDatePlusOneYear() {
        return getDatePlusCustomYears(1);
    }

    public static String getDatePlusOneYearMDY() {
        return getDatePlusCustomYearsMDY(1);
    }

    @Deprecated
    public static String getDatePlusOneYearNoZeroes() {
        return getDatePlusCustomYearsNoZeroes(1);
    }

    public static String getDatePlusCustomYears(int years) {
        return todayPlusX(years, ChronoUnit.YEARS).format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    @Deprecated
    public static String getDatePlusCustomYearsNoZeroes(int years) {
        return todayPlusX(years, ChronoUnit.YEARS).format(DATE_TIME_FORMATTER_SLASH_NO_ZEROES_DMY);
    }

    public static String getDatePlusCustomYearsMDY(int years) {
        return todayPlusX(years, ChronoUnit.YEARS).format(DATE_TIME_FORMATTER_SLASH_MDY);
    }

    public static String getDatePlusCustomYearsDMY(int years) {
        return todayPlusX(years, ChronoUnit.YEARS).format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    @Deprecated
    public static String getDatePlusCustomYearsNoZeroesMDY(int years) {
        return todayPlusX(years, ChronoUnit.YEARS).format(DATE_TIME_FORMATTER_SLASH_NO_ZEROES_MDY);
    }

    public static String getDatePlusOneYearCE() {
        return todayPlusX(1, ChronoUnit.YEARS).format(DATE_TIME_FORMATTER_MINUS_YMD);
    }

    /**
     * Formats M/d/yyyy; the overload below takes any formatter for the same shifted date.
     */
    public static String getCurrentDateCE(long plusDays) {
        return todayPlusX(plusDays, ChronoUnit.DAYS).format(DATE_TIME_FORMATTER_SLASH_NO_ZEROES_MDY);
    }

    public static String getCurrentDateCE(long plusDays, DateTimeFormatter dateTimeFormatter) {
        return todayPlusX(plusDays, ChronoUnit.DAYS).format(dateTimeFormatter);
    }

    public static String getCurrentDate() {
        return getToday(ZONE_ID).format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    public static String getCurrentDateYMD() {
        return getToday(ZONE_ID).format(DATE_TIME_FORMATTER_MINUS_YMD);
    }

    @Deprecated
    public static String getCurrentDateSlashesMDY() {
        return getToday(ZONE_ID).format(DATE_TIME_FORMATTER_SLASH_MDY);
    }

    public static boolean isDateWithinFiveMinutes(LocalDateTime dateTime) {
        return isDateWithinMinutes(dateTime, 5);
    }

    /**
     * ChronoUnit.MINUTES.between counts whole minutes from dateTime to now and truncates, so 4 min
     * 59 s ago gives 4 and passes a limit of 5; a future dateTime gives a negative count and
     * passes any positive limit. now() here uses the JVM default zone, not ZONE_ID.
     */
    public static boolean isDateWithinMinutes(LocalDateTime dateTime, int minDiffInMinutes) {
        long diffInMinutes = ChronoUnit.MINUTES.between(dateTime, LocalDateTime.now());
        return diffInMinutes < minDiffInMinutes;
    }

    @Deprecated
    public static boolean isDateTodaysValue(String dateValue) {
        // True when the text equals today's date in any of four slash formats: MM/dd/yyyy,
        // dd/MM/yyyy, M/d/yyyy or d/M/yyyy; a null dateValue throws.
        return dateValue.equals(getCurrentDateSlashesMDY()) || dateValue.equals(getCurrentDateSlashesDMY()) || dateValue.equals(getCurrentDateSlashesNoZeroesMDY()) || dateValue.equals(getCurrentDateSlashesNoZeroesDMY());
    }

    public static String getCurrentDateSlashesDMY() {
        return getToday(ZONE_ID).format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    public static String getCurrentDateSlashesNoZeroesMDY() {
        return getToday(ZONE_ID).format(DATE_TIME_FORMATTER_SLASH_NO_ZEROES_MDY);
    }

    /**
     * Formats the given date rather than today, although it shares its name with the no-argument
     * version.
     */
    public static String getCurrentDateSlashesDMY(LocalDate date) {
        return date.format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    public static String getCurrentDateSlashesNoZeroesDMY() {
        return getToday(ZONE_ID).format(DATE_TIME_FORMATTER_SLASH_NO_ZEROES_DMY);
    }

    public static String getCurrentDateWithTime() {
        return getToday(ZONE_ID).format(DATE_TIME_FORMATTER_DYHMS);
    }

    public static String getCurrentDateWithTimeYearsFirst() {
        return getToday(ZONE_ID).format(DATE_TIME_FORMATTER_YMDHMS);
    }

    /**
     * Returns 0 to numberOfChars-1; a zero or negative bound makes Random.nextInt throw
     * IllegalArgumentException. A new Random is built on each call.
     */
    public static int getRandomNumberUnderCharNumber(int numberOfChars) {
        Random rand = new Random();
        return rand.nextInt(numberOfChars);
    }

    public static String getRandomTestDataWithNumber() {
        // No padding, so results run from "AQA0" to "AQA9999", and two calls can collide with odds
        // of about 1 in 10000.
        return String.format("AQA%d", getRandomNumberUnderCharNumber(10000));
    }

    public static String getTestDataWithEpochMilliSecond() {
        // Unique only across different milliseconds; two calls in the same millisecond return
        // equal text.
        return String.format("AQA%s", getEpochWithMillis());
    }

    public static String getEpochWithMillis() {
        return String.format("%s", Instant.now().toEpochMilli());
    }

    public static String getEpochWithSeconds() {
        return String.format("%s", Instant.now().getEpochSecond());
    }

    public static String getRandomEmailAQA() {
        // Uses the user.name system property, so the address depends on the account running the
        // tests.
        return String.format("%s.%s@AQA.test", System.getProperty("user.name"), getRandomTestDataWithNumber());
    }

    public static String getRandomNetShopMail() {
        return String.format("%s@mailinator.com", getRandomNumberUnderCharNumber(10000000));
    }

    public static String getPhoneNumberAQA() {
        // The digits after the prefix are the epoch millisecond count, not random digits.
        return String.format("+386 %s", getEpochWithMillis());
    }

    public static String getAqaOnly() {
        return "AQA";
    }

    public static String getAqaName() {
        return String.format("AQA %s %s", System.getProperty("user.name"), getEpochWithMillis());
    }

    public static String getAqaSystemName() {
        // Keeps a trailing space after the user name, which callers comparing text will see.
        return String.format("AQA %s ", System.getProperty("user.name"));
    }

    public static String getAqaNote() {
        return String.format("AQA %s", getEpochWithMillis());
    }

    public static String getAqaAddress() {
        return "AQA Street";
    }

    public static String getAqaStreetNumber() {
        // Always two digits with a leading digit of 1 to 8, as produced by getRandomNumber.
        return String.format("%s", getRandomNumber(2));
    }

    public static String getAqaCity() {
        return "AQA City";
    }

    public static String getRandomMobileNumber() {
        // Prefix followed directly by eight digits from getRandomNumber, with no separator.
        return "+386"+getRandomNumber(8);
    }

    public static String getTransportQualification() {
        return String.format("AQA%d Truck", getRandomNumberUnderCharNumber(10000));
    }

    public static String getAqaCompanyName() {
        return "Acme R AQA";
    }

    public static String getTransportDescription() {
        return String.format("AQA created entry %s", getEpochWithMillis());
    }

    public static String getCurrency() {
        return "NOK";
    }

    public static String getSalesPerson() {
        return "SomeName";
    }

    public static String getFixedAqaName() {
        return "AQA PR";
    }

    public static String getPrAqaName() {
        return "PR AQA";
    }

    public static String getRandomNumber(int numOfDigits) {
        // numOfDigits must be at least 1, because randomNumeric rejects a negative count.
        String randomNumber = RandomStringUtils.randomNumeric(numOfDigits - 1);
        // nextInt's upper bound is exclusive, so the leading digit is 1 to 8 and never 0; with
        // numOfDigits 3 a result looks like "7" + "04" = "704".
        int randomFirstDig = ThreadLocalRandom.current().nextInt(1, 9);
        return randomFirstDig + randomNumber;
    }

    public static int generateRandomNumberWithUpperBound(int upperBound) {
        // Returns 0 to upperBound-1, the same behaviour as getRandomNumberUnderCharNumber.
        Random rnd = new Random();
        return rnd.nextInt(upperBound);
    }

    public static String getAqaFirstName() {
        return "AQA First Name";
    }

    public static String getAqaLastName() {
        return "AQA Last Name";
    }

    /**
     * Maps 1 to 5 onto First through Last; 0 or anything above 5 throws IndexOutOfBoundsException.
     */
    protected String weekNumberToName(int weekNumber) {
        List<String> weekName = new ArrayList<>();
        Collections.addAll(weekName, "First", "Second", "Third", "Fourth", "Last");
        return weekName.get(weekNumber - 1);
    }

    /**
     * isDay wins over isMonth, and with both false the year is returned. Today comes from the
     * Paris zone via getCurrentDateYMD, so on the 30th of a 31-day month isDay with plusForX 2
     * returns 1, not 32.
     */
    public static int getPlusDaysMonthsYears(boolean isDay, boolean isMonth, int plusForX) {
        if(isDay) {
            LocalDate currentDate = LocalDate.parse(getCurrentDateYMD()).plusDays(plusForX);
            return currentDate.getDayOfMonth();
        } else if(isMonth) {
            LocalDate currentDate = LocalDate.parse(getCurrentDateYMD()).plusMonths(plusForX);
            return currentDate.getMonth().getValue();
        } else {
            LocalDate currentDate = LocalDate.parse(getCurrentDateYMD()).plusYears(plusForX);
            return currentDate.getYear();
        }
    }

    /**
     * Same flag rules as getPlusDaysMonthsYears but returns the whole shifted date; today makes a
     * round trip through its dd/MM/yyyy text.
     */
    public static LocalDate getDateIncreasedByDaysMonthsOrYears(boolean isDay, boolean isMonth, int plusForX) {
        if(isDay) {
            return LocalDate.parse(getCurrentDate(), DATE_TIME_FORMATTER_SLASH_DMY).plusDays(plusForX);
        } else if(isMonth) {
            return LocalDate.parse(getCurrentDate(), DATE_TIME_FORMATTER_SLASH_DMY).plusMonths(plusForX);
        } else {
            return LocalDate.parse(getCurrentDate(), DATE_TIME_FORMATTER_SLASH_DMY).plusYears(plusForX);
        }
    }

    /**
     * numberIndex is zero-based over runs of digits: for "Order 12 of 345", index 1 gives "345".
     * An index past the last run throws IndexOutOfBoundsException, and leading zeros are kept
     * because text is returned.
     */
    public static String getNumberFromString(String text, int numberIndex) {
        List<String> listOfNumbers = new ArrayList<>();
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(text);
        while (m.find()) {
            listOfNumbers.add(m.group());
        }
        return listOfNumbers.get(numberIndex);
    }

    /**
     * For each regex match, deletes every occurrence of removeString and trims the rest; matches
     * come back in order, and the list is empty when nothing matches.
     */
    public List<String> getCustomListFromStringWithCustomRemove(String message, String regexPattern, String removeString) {

        List<String> list = new ArrayList<>();

        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(message);

        while (matcher.find()) {
            list.add(StringUtils.trim(StringUtils.remove(matcher.group(), removeString)));
        }
        return list;
    }

    public static String getOsName() {
        return System.getProperty("os.name");
    }

    /**
     * date and dateFormat must both have three parts sharing one separator; the part positions
     * read from the format tell which pieces of date are year, month and day, and the shifted
     * result is printed back in dateFormat.
     */
    public static String addXDaysToUniversalDate(String date, int days, String dateFormat) {
        // Locate the year, month and day parts by splitting the format on its separator
        String separator = dateFormat.replaceAll("[MmDdYy]", "").split("")[0];
        // Each position defaults to 0, so the first part is whichever field the second and third
        // parts did not claim; with "MM-dd-yyyy" the second part sets posDay to 1, the third sets
        // posYear to 2, and posMonth stays 0.
        int posMonth = 0, posDay = 0, posYear = 0;
        String secondPos = dateFormat.split(separator)[1];
        if (secondPos.matches(".*[Mm].*")) posMonth = 1;
        else if (secondPos.matches(".*[Dd].*")) posDay = 1;
        else posYear = 1;
        String thirdPos = dateFormat.split(separator)[2];
        if (thirdPos.matches(".*[Mm].*")) posMonth = 2;
        else if (thirdPos.matches(".*[Dd].*")) posDay = 2;
        else posYear = 2;

        // LocalDate.of throws for impossible values, and plusDays rolls over months and years as
        // needed.
        return LocalDate.of(Integer.parseInt(date.split(separator)[posYear]), Integer.parseInt(date.split(separator)[posMonth]), Integer.parseInt(date.split(separator)[posDay]))
                .plusDays(days)
                .format(DateTimeFormatter.ofPattern(dateFormat));

    }

    public static String formatNumberToAmount(String formatValue, int numberToFormat) {
        // DecimalFormat(String) uses the default locale's symbols, so "#,##0.00" formats 1234 as
        // "1,234.00" under an English locale but with other separators elsewhere.
        DecimalFormat df = new DecimalFormat(formatValue);
        return df.format(numberToFormat);
    }

    public static String formatNumberToAmount(String formatValue, double numberToFormat) {
        DecimalFormat df = new DecimalFormat(formatValue);
        return df.format(numberToFormat);
    }

    /**
     * Returns a day offset, not a date: it checks today plus amount in the JVM default zone and
     * returns amount+3 when that day is Friday or Saturday, otherwise amount+1. From a Wednesday,
     * amount 2 lands on Friday and returns 5, the following Monday.
     */
    public static int increaseDateIfWeekend(int amount) {
        Calendar targetDay = Calendar.getInstance();
        targetDay.add(Calendar.DATE, amount);
        int datePlusForXDays = amount + 1;
        if (targetDay.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY || targetDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
            datePlusForXDays = amount + 3;

        return datePlusForXDays;
    }

    public static Keys getCmdKey(WebDriver driver) {
        // The driver must be a RemoteWebDriver, or the cast throws ClassCastException.
        Capabilities caps = ((RemoteWebDriver) driver).getCapabilities();
        String platformName = String.valueOf(caps.getPlatformName()).toLowerCase();
        // Only a platform name that lowercases to exactly "mac" selects COMMAND; every other name
        // gives CONTROL.
        return platformName.equals("mac") ? Keys.COMMAND : Keys.CONTROL;
    }

    /**
     * Each pattern must yield a full date and time, because LocalDateTime.parse throws
     * DateTimeParseException on a date-only pattern; equal values return false.
     */
    public static boolean is_date1_before_date2(String date1, String date1Pattern, String date2, String date2Pattern) {
        return LocalDateTime.parse(date1, DateTimeFormatter.ofPattern(date1Pattern))
                .isBefore(LocalDateTime.parse(date2, DateTimeFormatter.ofPattern(date2Pattern)));
    }

    /*
    * If today is Friday, return next working day Monday
    * */
    public static LocalDate getNextWorkingDayFromToday() {
        // Checks tomorrow's weekday: on a Friday it adds 3 and on a Saturday 2, both reaching
        // Monday; Sunday through Thursday add 1. Uses the JVM default zone, not ZONE_ID.
        return LocalDate.now().getDayOfWeek().plus(1)==DayOfWeek.SATURDAY?
            LocalDate.now().plusDays(3):
            LocalDate.now().getDayOfWeek().plus(1)==DayOfWeek.SUNDAY?
                LocalDate.now().plusDays(2):
                    LocalDate.now().plusDays(1);
    }

    /*
    * If today is Sunday, return last working day Friday
    * */
    public static LocalDate getLastWorkingDayFromToday() {
        // Checks yesterday's weekday: on a Monday yesterday is Sunday, so two more days back reach
        // Friday; on a Sunday yesterday is Saturday and one more day back reaches Friday;
        // otherwise yesterday is returned.
        DayOfWeek yesterday = LocalDate.now().getDayOfWeek().plus(-1);
        LocalDate fullDateYesterday = LocalDate.now().plusDays(-1);
        return yesterday==DayOfWeek.SUNDAY ?
            fullDateYesterday.plusDays(-2) :
                yesterday==DayOfWeek.SATURDAY ?
                    fullDateYesterday.plusDays(-1) :
                        fullDateYesterday;
    }

    public static int extractNumberFromString(String str){
        // Drops every non-digit and parses what remains, so "A1-2B3" gives 123 and a minus sign is
        // lost; no digits, or more than fit in an int, throw NumberFormatException.
        return Integer.parseInt(str.replaceAll("[^0-9]", ""));
    }

    public static String convertApiDateFormatTo_DD_MM_YYYY(String date) {
        // Accepts ISO zoned text such as yyyy-MM-ddTHH:mm:ssZ or the same with an offset; the date
        // printed is in the input's own offset, not converted to Paris.
        ZonedDateTime zonedDateTime = ZonedDateTime.parse(date);
        return zonedDateTime.format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    public static LocalDate getLastWorkingDayOfMonth(){
        return getLastWorkingDayOfMonth(0);
    }

    public static LocalDate getLastWorkingDayOfMonth(int monthShift){
        // monthShift counts from the current month in the JVM default zone, negative for earlier
        // months; the month's last calendar day is then pulled back to Friday if it falls on a
        // weekend.
        LocalDate lastDayOfMonth = LocalDate.now().plusMonths(monthShift).with(TemporalAdjusters.lastDayOfMonth());
        return adjustToLastWorkingDay(lastDayOfMonth);
    }

    /**
     * Saturday moves back one day and Sunday two, both to Friday; weekdays are returned unchanged.
     */
    private static LocalDate adjustToLastWorkingDay(LocalDate date) {
        DayOfWeek dayOfWeek = date.getDayOfWeek();
        switch (dayOfWeek) {
            case SATURDAY:
                return date.minusDays(1);
            case SUNDAY:
                return date.minusDays(2);
            default:
                return date;
        }
    }

    /**
     * Saturday moves forward two days and Sunday one, both to Monday; weekdays are returned
     * unchanged.
     */
    private static LocalDate adjustToFirstWorkingDay(LocalDate date) {
        DayOfWeek dayOfWeek = date.getDayOfWeek();
        switch (dayOfWeek) {
            case SATURDAY:
                return date.plusDays(2);
            case SUNDAY:
                return date.plusDays(1);
            default:
                return date;
        }
    }

    public static String firstWorkingDayInNextMonthYYYY_MM_DD() {
        return xWorkingDayInNextMonthYYYY_MM_DD(0);
    }

    public static String xWorkingDayInNextMonthYYYY_MM_DD(int x) {
        return xWorkingDayInYMonthYYYY_MM_DD(x, 1);
    }

    public static String xWorkingDayInYMonthYYYY_MM_DD(int x, int y){
        // x is a calendar-day offset from the 1st of the month y months ahead, not a count of
        // working days; with x 4 the 5th is used, and if that is a weekend it moves to the
        // following Monday.
        LocalDate day = LocalDate.now().plusMonths(y).with(TemporalAdjusters.firstDayOfMonth()).plusDays(x);
        day = adjustToFirstWorkingDay(day);
        return day.format(DATE_TIME_FORMATTER_MINUS_YMD);
    }

    /**
     * Same calculation as xWorkingDayInYMonthYYYY_MM_DD, printed as dd/MM/yyyy.
     */
    public static String xWorkingDayInYMonthDD_MM_YYYY(int x, int y){
        LocalDate day = LocalDate.now().plusMonths(y).with(TemporalAdjusters.firstDayOfMonth()).plusDays(x);
        day = adjustToFirstWorkingDay(day);
        return day.format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    public static String firstWorkingDayInNextMonthDMY(){
        // Gives the same date as xWorkingDayInYMonthYYYY_MM_DD(0, 1), printed as dd/MM/yyyy.
        LocalDate firstDayOfMonth = LocalDate.now().with(TemporalAdjusters.firstDayOfNextMonth());
        return adjustToFirstWorkingDay(firstDayOfMonth).format(DATE_TIME_FORMATTER_SLASH_DMY);
    }

    public static String randomString(int length){
        // Letters only, upper and lower case, exactly length characters long.
        return RandomStringUtils.randomAlphabetic(length);
    }
}
