/*
 * Static helpers that parse, format and compare java.util.Date values. Pattern-based parsing and
 * formatting use Locale.US, so digits and month names do not change with the device language. The
 * SHORT and MEDIUM styles and all Calendar arithmetic use the default locale and time zone. Parse
 * failures are logged and turned into null rather than thrown.
 */
package com.pf.common.utility;

import android.util.Pair;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility class for date and time formatting
 */
public final class DateTimeUtils {

    /**
     * Convert date from one format to another.
     *
     * @param date the date String to be converted
     * @param from the formatted string pattern for the date before conversion (e.g. "yyyy-MM-dd HH:mm:ss")
     * @param to   the formatted string pattern for the date after conversion (e.g. "yyyy-MM-dd HH:mm:ss")
     * @return the converted date, null on error
     */
    public static String convertDateFormat(String date, String from, String to) {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads.
        SimpleDateFormat fromSdf = new SimpleDateFormat(from, Locale.US);
        String result = null;

        try {
            Date fromDate = fromSdf.parse(date);
            SimpleDateFormat toSdf = new SimpleDateFormat(to, Locale.US);
            result = toSdf.format(fromDate);
        } catch (Exception e) {
            Log.e("DateTimeUtils", "convertDateString", e);
        }

        return result;
    }

    public static String formatDateTime(Date date) {
        // Uses slashes and a 24-hour clock in the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        return format.format(date);
    }

    public static String formatWithPattern(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        return format.format(date);
    }

    public static String formatDateShort(Date date) {
        // This uses the SHORT style in the default locale.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    public static String formatDateMedium(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    @Deprecated
    public static String formatDateTimeLegacy(Date date) {
        return formatDateTime(date);
    }

    public static int yearsSince(Date start) {

        // Measures from the current time, so the result changes as the clock passes the
        // anniversary of start.
        Date end = new Date(System.currentTimeMillis());
        return yearsBetween(start, end);
    }

    public static int yearsBetween(Date start, Date end) {
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);
        // A start later than end returns -1, and equal dates return 0.
        if (startCal.after(endCal)) {
            return -1;
        }

        int year = endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR);
        // A year counts from the same month and day on: 2001-06-01 to 2011-06-01 gives 10, to
        // 2011-05-31 gives 9.
        if (endCal.get(Calendar.MONTH) < startCal.get(Calendar.MONTH) || endCal.get(Calendar.MONTH) == startCal.get(Calendar.MONTH)
                && endCal.get(Calendar.DAY_OF_MONTH) < startCal.get(Calendar.DAY_OF_MONTH)) {// Checks the month and day
            year -= 1;
        }


        return year;
    }

    public static Date addDaysAtHour(Date date, int days, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Adding through Calendar carries the change over month and year boundaries, and negative
        // days move backwards.
        calendar.add(Calendar.DATE, days);

        // The hour is on a 0 to 23 scale; minute and second are cleared, but milliseconds from the
        // input are kept.
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);

        return calendar.getTime();
    }


    public static boolean isSameDay(Date date1, Date date2) {
        // A null on either side returns false instead of throwing.
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        // Comparing year and day-of-year in the default zone means two instants a minute apart can
        // still be on different days.
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    public static boolean isToday(Date date) {
        // Compares the two dates as yyyyMMdd strings in the default zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String currentDate = dateFormat.format(new Date());
        String targetDate = dateFormat.format(date);
        return currentDate.equals(targetDate);
    }

    public static Date parseDate(String date, String from) {
        return parseDateInZone(date, from, false);
    }

    public static Date parseDateInZone(String date, String from, boolean gmt) {
        SimpleDateFormat sdf = new SimpleDateFormat(from, Locale.US);
        // With gmt set, the text is read as GMT; otherwise the default zone applies.
        if (gmt) {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        Date fromDate = null;
        try {
            fromDate = sdf.parse(date);
        } catch (Exception e) {
            Log.e("DateTimeUtils", "parseDate", e);
        }

        return fromDate;
    }

    public static Date parseDateWithFormats(String date, boolean gmt, String ... formats) {
        Date parsed = null;

        // The first pattern that parses wins and later ones are not tried. SimpleDateFormat.parse
        // accepts a match on only the start of the text, so order matters. Each failed attempt is
        // logged, and an empty formats list returns null.
        for (String f : formats) {
            parsed = parseDateInZone(date, f, gmt);
            if (parsed != null) {
                break;
            }
        }

        return parsed;
    }

    public static int daysBetween(Date end, Date start) {
        long diff = end.getTime() - start.getTime();

        int sign = 1;
        if (diff < 0) {
            sign = -1;
            diff = -diff;
        }

        int days = 0;
        // Partial days round up, and end later than start gives a positive count. 25 h is
        // 90,000,000 ms, which gives 1 whole day plus 3,600,000 ms left over, so the result is 2.
        // A zero difference gives 0.
        if (diff > 86400000L) {
            days = (int) (diff / 86400000L);
            diff -= (days * 86400000L);
        }

        if (diff > 0) {
            days += 1;
        }

        return sign * days;
    }


    /**
     * Partial hours round up, and the sign applies only to the days. 26.5 h gives 1 day with
     * 9,000,000 ms left, which is 2 whole hours plus a remainder, so the result is (1, 3).
     */
    public static Pair<Integer, Integer> daysAndHoursBetween(Date end, Date start) {
        long diff = end.getTime() - start.getTime();

        int sign = 1;
        if (diff < 0) {
            sign = -1;
            diff = -diff;
        }

        int days = 0;
        if (diff > 86400000L) {
            days = (int) (diff / 86400000L);
            diff -= (days * 86400000L);
        }

        int hours = 0;
        if (diff > 3600000L) {
            hours = (int) (diff / 3600000L);
            diff -= (hours * 3600000L);
        }

        if (diff > 0) {
            hours += 1;
        }

        return new Pair<>(sign * days, hours);
    }
}
