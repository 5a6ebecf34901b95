/*
 * Converts between the "yyyy-MM-dd HH:mm:ss" database string format, Date objects and display
 * labels. Each format accessor builds a new SimpleDateFormat per call, so a caller can set a time
 * zone on the one it gets without affecting others. A string parsed with a UTC formatter becomes
 * an instant that default-zone formatters then print as local time, which is how UTC values become
 * local ones here. format_date builds relative labels by comparing calendar days with the current
 * date. Each method handles parse failures its own way: it returns "ERROR", null or the current
 * date.
 */
package co.pridalor.irl.helpers;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

//noinspection SimpleDateFormatWithoutLocale
public class DateHelper {

    /**
     * format_date treats this value, like the word "soon" in any case, as the label "Soon".
     */
    public static String SOON_DB_DATE = "0000-00-00 00:00:00";

    public static SimpleDateFormat GENERIC_READABLE_FORMAT() {
        return new SimpleDateFormat("EEE MMM dd");
    }
    public static SimpleDateFormat DAY_OF_WEEK_FORMAT() {
        return new SimpleDateFormat("EEEE");
    }
    public static SimpleDateFormat DAY_OF_MONTH_FORMAT() {
        return new SimpleDateFormat("dd");
    }
    public static SimpleDateFormat DB_DATE_FORMAT() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
    public static SimpleDateFormat DB_DATE_MIDNIGHT_FORMAT() {
        // The time part is literal text in the pattern, so formatting any Date yields that day at
        // 23:59:59 whatever its real time.
        return new SimpleDateFormat("yyyy-MM-dd 23:59:59");
    }

    public static SimpleDateFormat SHORT_MONTH_DAY_FORMAT() {
        return new SimpleDateFormat("MMM dd");
    }

    public static SimpleDateFormat FEED_DATE_FORMAT() {
        return new SimpleDateFormat("EEEE, MMM dd");
    }

    public static SimpleDateFormat HUMAN_READABLE_TIME() {
        return new SimpleDateFormat("h:mm a");
    }
    /**
     * Reads d as UTC. Because forceWeekDay is true, no weekday name is returned, and because
     * showDayOfMonth is false, no day number is returned. The result is Today, Yesterday,
     * Tomorrow, Soon or the "EEE MMM dd" form.
     */
    public static String format_date_for_date_range(String d) {
        return format_date(d, true, true, false, null,true);
    }
    /**
     * Parses d in the device zone and prints it in UTC; for example, 20:00 in a zone five hours
     * behind UTC becomes 01:00 of the next day. Any parse failure returns the literal "ERROR".
     */
    public static String getUTCStringFromString(String d) {
        SimpleDateFormat outputFormat = DB_DATE_FORMAT();
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String s = "";
        try {
            s = outputFormat.format(DB_DATE_FORMAT().parse(d));
        } catch (Exception e) {
            return "ERROR";

        }
        return s;
    }

    /**
     * Takes the yyyy-MM-dd part of date and the HH:mm:ss part of a full database string time; a
     * time string shorter than 19 characters throws StringIndexOutOfBoundsException.
     */
    public static String mergeDateWithTime(String date, String time){
        return date.substring(0, 10) + " " + time.substring(11,19);
    }
    /**
     * A string that cannot be parsed yields the current moment rather than null.
     */
    public static Date getLocalDateFromUTCString(String d) {
        SimpleDateFormat outputFormat = DB_DATE_FORMAT();
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date= outputFormat.parse(d);
        } catch (Exception e) {
            return new Date();
        }
        return date;
    }

    public static String getShortStringFromString(String d) {
        SimpleDateFormat outputFormat = SHORT_MONTH_DAY_FORMAT();
        String s = "";
        try {
            s = outputFormat.format(DB_DATE_FORMAT().parse(d));
        } catch (Exception e) {
            return "ERROR";

        }
        return s;
    }
    /**
     * Takes today's local date at 23:59:59, then reparses it in the device zone and prints it in
     * UTC, so the end of the local day is given as a UTC database string.
     */
    public static String getTodaysStringAtMidnightInUTC() {
        String midnightToday = DB_DATE_MIDNIGHT_FORMAT().format(new Date());
        SimpleDateFormat outputFormat = DB_DATE_FORMAT();
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String s = "";
        try {
            s = outputFormat.format(DB_DATE_FORMAT().parse(midnightToday));
        } catch (Exception e) {
            return "ERROR";

        }
        return s;
    }

    /**
     * Matching is exact and case-sensitive on English names, so "monday" or a translated name
     * returns false.
     */
    public static boolean isDayOfTheWeek(String day) {
        boolean isDay = false;
        if (day.equals("Monday") || day.equals("Tuesday")||day.equals("Wednesday")||
                day.equals("Thursday")||day.equals("Friday")||day.equals("Saturday")||
                day.equals("Sunday")) {
            isDay =true;
        }
        return isDay;
    }
    public static String getLocalDBFormattedDateFromTimestamp(Long t) {
        // The UTC string is parsed back as UTC, so the round trip keeps the same instant, and the
        // last step prints it in the device zone.
        Date date = new Date(t*1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat utcFormat = DateHelper.DB_DATE_FORMAT();
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcDateString = utcFormat.format(date);

        Date localDate =  DateHelper.getLocalDateFromUTCString(utcDateString);
        return DateHelper.DB_DATE_FORMAT().format(localDate);
    }

    public static Date getTodayStartOfDay() {
        Calendar calendar = new GregorianCalendar();
        // SETTING TIME TO BEGINNING OF TODAY
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getLastMomentOfToday() {
        Calendar calendar = new GregorianCalendar();
        // SETTING TIME TO END OF TODAY
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Milliseconds are not reset, so they keep the current time's value.
        return calendar.getTime();
    }

    /**
     * Parses in the device zone and is true only for times before today's local midnight;
     * unparseable input returns false.
     */
    public static boolean isDayBeforeToday(String d) {
        Date date = null;
        try {
            date = DateHelper.DB_DATE_FORMAT().parse(d);
            if (date.before(DateHelper.getTodayStartOfDay())) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
    private static boolean isWithinWeek(String f) {
        return (f.equals("Today") ||
                f.equals("Tomorrow") ||
                isDayOfTheWeek(f)
        );
    }
    /***
     * Formats a date string for display, relative to today where possible
     * @param d date string to format
     * @param formatted whether the date string is read through getLocalDateFromUTCString or parsed directly
     * @param showDayOfWeek - we want to show days of week as far out as API gives us
     * @param showDayOfMonth - we want to show day of month for certain queries
     * @param parentDate string compared to when formatting some query specific
     * @param forceWeekDay - when set, the day of week is never returned
     * @return formatted date
     */
    private static String format_date(String d, boolean formatted, boolean showDayOfWeek, boolean showDayOfMonth, String parentDate, boolean forceWeekDay) {
        // Labels that are already relative pass through unchanged, before any parsing is tried.
        if (d.equals("Today")||d.equals("Tomorrow")) {
            return d;
        } else if (d.equals(SOON_DB_DATE)||d.toLowerCase().equals("soon")) {
            return "Soon";
        }
        Date date = null;
        try {
            if (formatted) {
                date = getLocalDateFromUTCString(d);
            } else {
                date = DB_DATE_FORMAT().parse(d);
            }
            Calendar today = Calendar.getInstance();
            // Formatting and reparsing the current time drops its milliseconds, so both calendars
            // hold whole seconds.
            today.setTime(DB_DATE_FORMAT().parse(DB_DATE_FORMAT().format(new Date())));
            Calendar cDate = Calendar.getInstance();
            cDate.setTime(DB_DATE_FORMAT().parse(DB_DATE_FORMAT().format(date)));
            if (datesAreOnSameDay(today, cDate)) {
                return "Today";
            }
            // One shared calendar is moved to yesterday, then two days forward to tomorrow, with
            // each position checked against the date.
            today.add(Calendar.DAY_OF_MONTH, -1);
            if (datesAreOnSameDay(today, cDate)) {
                return "Yesterday";
            }
            today.add(Calendar.DAY_OF_MONTH, 2);
            if (datesAreOnSameDay(today, cDate)) {
                return "Tomorrow";
            }
            //date range query
            today.add(Calendar.DAY_OF_MONTH, 6);
            if ((today.compareTo(cDate) > 0 || showDayOfWeek) && !forceWeekDay) {
                return DAY_OF_WEEK_FORMAT().format(date);
            }
            //filter dates within a week out if were in another view
            if (showDayOfMonth&&!isWithinWeek(parentDate)) {
                return DAY_OF_MONTH_FORMAT().format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This is the fallback for dates that match no relative label, and it is also used after a
        // parse error.
        return GENERIC_READABLE_FORMAT().format(date);
    }
    /**
     * Compares only the year and day of year, so different times on the same calendar day count as
     * equal.
     */
    private static boolean datesAreOnSameDay(Calendar today, Calendar cDate) {
        return (today.get(Calendar.YEAR) == cDate.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == cDate.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Reads a date-only string as UTC midnight and returns null for anything unparseable.
     */
    public static Date getBirthdateFromString(String d) {
        Date date = null;
        try {
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date= outputFormat.parse(d);
        } catch (Exception e) {
            return null;
        }
        return date;
    }
    /**
     * Any formatting exception is turned into a null result.
     */
    public static String getStringFromDateWithFormat(Date d, SimpleDateFormat sdf) {
        try {
            return sdf.format(d);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same UTC parse as getLocalDateFromUTCString, except that failure returns null instead of the
     * current moment.
     */
    public static Date getLocalDateFromString(String d) {
        Date date = null;
        try {
            SimpleDateFormat outputFormat = DB_DATE_FORMAT();
            outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date= outputFormat.parse(d);
        } catch (Exception e) {
            return null;
        }
        return date;
    }


    public static boolean isTomorrow(Date date){
        // Moves the instant back one day and asks DateUtils whether that falls today.
        return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }

    public static boolean isYesterday(Date date){
        // Moves the instant forward one day, so a time from yesterday lands on today.
        return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }
    public static boolean isYoday(Date date){
        return DateUtils.isToday(date.getTime());
    }
    public static String convertChatDateToTime(String date) {
        // The seconds value must fit in an int for parseInt; multiplying by 1000L makes the
        // product a long, so it cannot overflow.
        long timestamp = Integer.parseInt(date)*1000L; // *1000 is to convert seconds to milliseconds
        Date dateCreated = new Date(timestamp);
        return new SimpleDateFormat("h:mm a").format(dateCreated);
    }

    public static String convertTimestampToDayAndMonth(String date) {
        long timestamp = Integer.parseInt(date)*1000L; // *1000 is to convert seconds to milliseconds
        Date dateCreated = new Date(timestamp);

        SimpleDateFormat simpleDateformat = new SimpleDateFormat("M/d/yy");
        // Printing to "M/d/yy" and parsing back drops the time of day, so the equality checks
        // below compare calendar days only.
        Date dateMessage = new Date(simpleDateformat.format(dateCreated));
        Date todayDateNoTime = new Date();
        Date todayDate = new Date(simpleDateformat.format(todayDateNoTime));
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        Date yesterdayDate = cal.getTime();
        Date yesterdayDate2 = new Date(simpleDateformat.format(yesterdayDate));
        String formattedDate;
        if (todayDate.equals(dateMessage)) {
            formattedDate = "Today";
        }  else if (yesterdayDate2.equals(dateMessage)) {
            formattedDate = "Yesterday";
        } else {
            // Dates other than today and yesterday show the weekday and full month, such as "Tue,
            // March 4".
            formattedDate = new SimpleDateFormat("EEE, MMMM d").format(dateCreated);
        }
        return formattedDate;
    }

    public static int getAge (Date _dateOfBirth) {
        Calendar today = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();

        today.setTime(new Date());
        dob.setTime(_dateOfBirth);
        // Starts from the plain difference in years and lowers it by one below if this year's
        // birthday has not come yet.
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // compare zero-padded "MMdd" values to see whether the birthday has passed this year
        String month  = String.format("%02d",today.get(Calendar.MONTH));
        String date = String.format("%02d",today.get(Calendar.DATE));
        int todayVal = Integer.parseInt(month + date);
        String dobmonth  = String.format("%02d",dob.get(Calendar.MONTH));
        String dobdate = String.format("%02d",dob.get(Calendar.DATE));
        int dobVal = Integer.parseInt(dobmonth + dobdate);

        // For example, if today is month index 2, day 5, it becomes 205; a birth month index 3,
        // day 1 becomes 301. Since 205 is less than 301, one year is taken off. Both sides use the
        // same zero-based months, so the comparison holds.
        if (todayVal < dobVal) {
            age--;
        }
        return age;
    }

}
