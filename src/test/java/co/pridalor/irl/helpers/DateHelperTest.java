/*
 * Plain JUnit tests of DateHelper, run without an Android screen, covering the "Soon" date,
 * conversions between local time and the server's UTC text, merging times and counting age.
 */
package co.pridalor.irl.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;

/** The date rules that invites rest on: "Soon", the server's UTC format and relative day names. */
public class DateHelperTest {

    @Test
    public void soonAndRelativeDays() {
        assertEquals("Soon", DateHelper.format_date_for_date_range(DateHelper.SOON_DB_DATE));
        String today = DateHelper.DB_DATE_FORMAT().format(new java.util.Date());
        // The current local time, converted to UTC, must still be named Today.
        assertEquals("Today", DateHelper.format_date_for_date_range(DateHelper.getUTCStringFromString(today)));
        // Unparsable input yields "ERROR" instead of throwing.
        assertEquals("ERROR", DateHelper.getUTCStringFromString("not a date"));
        String midnight = DateHelper.DB_DATE_FORMAT().format(new java.util.Date()).substring(0, 10) + " 00:00:00";
        assertFalse(DateHelper.isDayBeforeToday(midnight));
    }

    @Test
    public void serverDatesAreUtcAndTimesMerge() {
        TimeZone saved = TimeZone.getDefault();
        // A fixed zone two hours ahead makes the shift exact: local 12:00 is 10:00 UTC and back.
        // The saved zone is restored in finally, so other tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            assertEquals("2030-05-01 10:00:00", DateHelper.getUTCStringFromString("2030-05-01 12:00:00"));
            assertEquals("2030-05-01 12:00:00", DateHelper.DB_DATE_FORMAT().format(DateHelper.getLocalDateFromString("2030-05-01 10:00:00")));
            assertEquals("2030-05-01 12:00:00", DateHelper.getLocalDBFormattedDateFromTimestamp(1903860000L));
        } finally {
            TimeZone.setDefault(saved);
        }
        // Keeps the date of the first value and the time of the second.
        assertEquals("2030-05-01 18:30:00", DateHelper.mergeDateWithTime("2030-05-01 23:59:59", "2000-01-01 18:30:00"));
    }

    @Test
    public void ageCountsOnlyPassedBirthdays() {
        Calendar dob = Calendar.getInstance();
        dob.add(Calendar.YEAR, -18);
        // A birthday 18 years ago tomorrow gives 17; moved back one day to today, it gives 18.
        dob.add(Calendar.DATE, 1);
        assertEquals(17, DateHelper.getAge(dob.getTime()));
        dob.add(Calendar.DATE, -1);
        assertEquals(18, DateHelper.getAge(dob.getTime()));
    }
}
