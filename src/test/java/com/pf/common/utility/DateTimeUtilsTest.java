/*
 * Checks that yearsBetween counts a year only once the later date reaches the anniversary of the
 * earlier one: one day short of ten years gives 9.
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;
import java.util.GregorianCalendar;

/** The full years between two dates, which the age check counts. */
public class DateTimeUtilsTest {

    private static Date day(int year, int month, int dayOfMonth) {
        // GregorianCalendar months start at 0, so month 6 becomes 5 (June); the helper takes
        // months as they are written on a calendar.
        return new GregorianCalendar(year, month - 1, dayOfMonth).getTime();
    }

    @Test
    public void aYearCountsOnItsAnniversary() {
        assertEquals(10, DateTimeUtils.yearsBetween(day(2001, 6, 1), day(2011, 6, 1)));
        assertEquals(9, DateTimeUtils.yearsBetween(day(2001, 6, 1), day(2011, 5, 31)));
        assertEquals(10, DateTimeUtils.yearsBetween(day(2000, 3, 1), day(2010, 3, 1)));
    }
}
