/*
 * Turns timestamp strings of the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into display text, local-time
 * values and epoch milliseconds. Most methods parse through localFields, which reads the fields as
 * UTC and shifts them to the device's default zone. They then build their output from the shifted
 * year, month, day, hour and minute. getDate compares those fields with the device Calendar's
 * current date to choose a 12-hour clock label, a yesterday label or a year/month/day string,
 * while getTime always uses the clock form. AM, PM, weekday and date labels come from string
 * resources, so those methods need a Context, and the class keeps no state.
 */
package com.zalvovan.ema.util.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralnomex.ema.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JodaDateUtil {
    /**
     * Reads the fields as UTC and returns the device's wall-clock time for that instant, labelled
     * UTC, so the field getters give local values.
     */
    private static DateTime localFields(String jodaDate, DateTimeFormatter formatter) {
        return formatter.withZone(DateTimeZone.UTC).parseDateTime(jodaDate)
                .withZone(DateTimeZone.getDefault()).withZoneRetainFields(DateTimeZone.UTC);
    }

    /**
     * Shows clock time when the date is today, the YESTERDAY string for the day before in the
     * same month, and year/month/day otherwise. "Today" means the device Calendar's current year,
     * month and day.
     */
    public static String getDate(String jodaDate, Context context) {
        // Read fresh on each call, so the today and yesterday tests follow the device clock and
        // default zone at call time.
        Calendar c = Calendar.getInstance();
        int curYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to compare it with Joda's one-based
        // getMonthOfYear.
        int curMonth = c.get(Calendar.MONTH)+1;
        int curDay = c.get(Calendar.DAY_OF_MONTH);

        // The quotes make 'Z' a literal letter rather than an offset, so localFields reads the
        // fields as UTC.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // Parsing throws Joda's IllegalArgumentException when the string does not fit the pattern,
        // and nothing here catches it.
        DateTime dt = localFields(jodaDate, formatter);

        int year = dt.getYear();
        int month = dt.getMonthOfYear();
        int day = dt.getDayOfMonth();
        int hour = dt.getHourOfDay();
        int minute = dt.getMinuteOfHour();

        StringBuffer sb = new StringBuffer();

        // Each level of the year, month and day test falls back to the same year/month/day form
        // without zero padding, so a month of 3 and a day of 7 print as 3/7 after the year.
        if (curYear == year) {
            if (curMonth == month) {
                if (curDay == day) {
                    // Hours 0 to 11 take the AM label, followed by a space and then the clock
                    // text.
                    if (hour < 12) {
                        String am = context.getString(R.string.AM);
                        sb.append(am);
                        sb.append(" ");
                        // Midnight shows as 12 rather than 0, so hour 0 minute 5 gives AM 12:05.
                        if (hour == 0) {
                            sb.append(12);
                        } else {
                            // Hours 1 to 9 get a leading zero, so 9:30 gives AM 09:30.
                            if (hour < 10) {
                                sb.append("0");
                            }
                            sb.append(hour);
                        }
                        sb.append(":");
                        if (minute < 10) {
                            sb.append("0");
                        }
                        sb.append(minute);
                    } else if (hour == 12) {
                        // Hour 12 is noon and keeps 12 with the PM label, for example PM 12:40.
                        String pm = context.getString(R.string.PM);
                        sb.append(pm);
                        sb.append(" ");
                        sb.append(hour);
                        sb.append(":");
                        if (minute < 10) {
                            sb.append("0");
                        }
                        sb.append(minute);
                    } else {
                        String pm = context.getString(R.string.PM);
                        sb.append(pm);
                        sb.append(" ");
                        // Hours 13 to 23 map to 1 to 11 and are zero-padded, so 15:07 becomes PM
                        // 03:07.
                        int pmTime = hour-12;
                        if (pmTime < 10) {
                            sb.append("0");
                        }
                        sb.append(pmTime);
                        sb.append(":");
                        if (minute < 10) {
                            sb.append("0");
                        }
                        sb.append(minute);
                    }
                } else {
                    // Only the day-of-month difference is checked. A difference of exactly 1
                    // gives the yesterday label; any other day shows its date.
                    if (1 == curDay - day) {
                        String yesterday = context.getString(R.string.YESTERDAY);
                        sb.append(yesterday);
                    } else {
                        sb.append(year);
                        sb.append("/");
                        sb.append(month);
                        sb.append("/");
                        sb.append(day);
                    }
                }
            } else {
                // A different month in the same year also shows the date, with no yesterday check.
                sb.append(year);
                sb.append("/");
                sb.append(month);
                sb.append("/");
                sb.append(day);
            }
        } else {
            // Any different year, including the day just before a year change, shows the full
            // date.
            sb.append(year);
            sb.append("/");
            sb.append(month);
            sb.append("/");
            sb.append(day);
        }

        return sb.toString();
    }
    /**
     * Same output rules as the two-argument getDate, but the caller's Joda pattern replaces the
     * fixed one. The string is still read as UTC fields and shifted to local time by localFields.
     * The pattern must match jodaDate or parsing throws.
     */
    public static String getDate(String jodaDate, String timeFormat, Context context) {
        Calendar c = Calendar.getInstance();
        int curYear = c.get(Calendar.YEAR);
        int curMonth = c.get(Calendar.MONTH)+1;
        int curDay = c.get(Calendar.DAY_OF_MONTH);

        DateTimeFormatter formatter = DateTimeFormat.forPattern(timeFormat);
        DateTime dt = localFields(jodaDate, formatter);

        int year = dt.getYear();
        int month = dt.getMonthOfYear();
        int day = dt.getDayOfMonth();
        int hour = dt.getHourOfDay();
        int minute = dt.getMinuteOfHour();

        StringBuffer sb = new StringBuffer();

        // These branches duplicate the two-argument getDate, so any change to the labels or
        // padding has to be made in both.
        if (curYear == year) {
            if (curMonth == month) {
                if (curDay == day) {
                    if (hour < 12) {
                        String am = context.getString(R.string.AM);
                        sb.append(am);
                        sb.append(" ");
                        if (hour == 0) {
                            sb.append(12);
                        } else {
                            if (hour < 10) {
                                sb.append("0");
                            }
                            sb.append(hour);
                        }
                        sb.append(":");
                        if (minute < 10) {
                            sb.append("0");
                        }
                        sb.append(minute);
                    } else if (hour == 12) {
                        String pm = context.getString(R.string.PM);
                        sb.append(pm);
                        sb.append(" ");
                        sb.append(hour);
                        sb.append(":");
                        if (minute < 10) {
                            sb.append("0");
                        }
                        sb.append(minute);
                    } else {
                        String pm = context.getString(R.string.PM);
                        sb.append(pm);
                        sb.append(" ");
                        int pmTime = hour-12;
                        if (pmTime < 10) {
                            sb.append("0");
                        }
                        sb.append(pmTime);
                        sb.append(":");
                        if (minute < 10) {
                            sb.append("0");
                        }
                        sb.append(minute);
                    }
                } else {
                    if (1 == curDay - day) {
                        String yesterday = context.getString(R.string.YESTERDAY);
                        sb.append(yesterday);
                    } else {
                        sb.append(year);
                        sb.append("/");
                        sb.append(month);
                        sb.append("/");
                        sb.append(day);
                    }
                }
            } else {
                sb.append(year);
                sb.append("/");
                sb.append(month);
                sb.append("/");
                sb.append(day);
            }
        } else {
            sb.append(year);
            sb.append("/");
            sb.append(month);
            sb.append("/");
            sb.append(day);
        }

        return sb.toString();
    }


    /**
     * Returns the local date as yyyyMMdd with zero-padded month and day, so month 3 and day 7 end
     * in 0307. With four-digit years, comparing these strings in text order gives the same result
     * as comparing the dates.
     */
    public static String getDateCompare(String jodaDate) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        DateTime dt = localFields(jodaDate, formatter);

        int year = dt.getYear();
        int month = dt.getMonthOfYear();
        int day = dt.getDayOfMonth();

        StringBuffer sb = new StringBuffer();
        sb.append(year);
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);
        return sb.toString();
    }

    /**
     * Null or empty input comes back unchanged. Otherwise the string is parsed as a UTC instant,
     * and SimpleDateFormat renders it in the device's default zone using outDateFormat. An invalid
     * pattern makes SimpleDateFormat throw IllegalArgumentException.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getLocalTime(String timeUTC, String outDateFormat){
        Log.e("test", "time utc : " + timeUTC + " / outDate format : " + outDateFormat);

        if(timeUTC != null && timeUTC.length() > 0){
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(DateTimeZone.UTC);
            DateTime dt = formatter.parseDateTime(timeUTC);
            DateTime dtUTC = dt.withZone(DateTimeZone.UTC);
            DateTime finalDateTime = new DateTime( DateTimeZone.UTC.convertUTCToLocal(dtUTC.getMillis()));

            SimpleDateFormat simpleFormat = new SimpleDateFormat(outDateFormat);
            // The formatted text replaces timeUTC, and that variable is what gets returned.
            timeUTC = simpleFormat.format(finalDateTime.toDate());
        }
        return timeUTC;
    }

    /**
     * Gives the epoch milliseconds of the parsed UTC timestamp, or 0 when the input is null or
     * empty, so a result of 0 does not tell empty input apart from the epoch itself.
     */
    public static long getMillis(String timeUTC) {
        long l = 0;

        if(!TextUtils.isEmpty(timeUTC)){
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(DateTimeZone.UTC);
            DateTime dt = formatter.parseDateTime(timeUTC);
            // Changing the zone keeps the same instant, so the milliseconds equal those of dt.
            DateTime dtUTC = dt.withZone(DateTimeZone.UTC);

            l = dtUTC.getMillis();
        }

        return l;
    }

    /**
     * Fills the CHAT_DATE string resource with year, month, day and the weekday name, using the
     * same conversion to local time as getDate. Null or empty input is returned as it is.
     */
    public static String getDateChat(String jodaDate, Context context) {
        if (jodaDate != null && jodaDate.length() > 0) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            DateTime dt = localFields(jodaDate, formatter);

            int year = dt.getYear();
            int month = dt.getMonthOfYear();
            // Joda numbers weekdays from 1 for Monday to 7 for Sunday, and the switch cases follow
            // that order. All seven values are covered, so weekString is never left null.
            int week = dt.getDayOfWeek();
            int day = dt.getDayOfMonth();

            String weekString = null;
            switch (week) {
                case 1:
                    weekString = context.getString(R.string.MONDAY);
                    break;
                case 2:
                    weekString = context.getString(R.string.TUESDAY);
                    break;
                case 3:
                    weekString = context.getString(R.string.WEDNESDAY);
                    break;
                case 4:
                    weekString = context.getString(R.string.THURSDAY);
                    break;
                case 5:
                    weekString = context.getString(R.string.FRIDAY);
                    break;
                case 6:
                    weekString = context.getString(R.string.SATURDAY);
                    break;
                case 7:
                    weekString = context.getString(R.string.SUNDAY);
                    break;
            }

            // The resource is formatted with year, month and day as integers and the weekday name
            // as the fourth argument, so its placeholders must take them in that order.
            return context.getString(R.string.CHAT_DATE, year, month, day, weekString);
        }
        return jodaDate;
    }

    /**
     * Gives only the clock form from getDate's today case, whatever the date: an AM or PM label, a
     * space, a two-digit hour with midnight and noon shown as 12, and a two-digit minute.
     */
    public static String getTime(String jodaDate, Context context) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        DateTime dt = localFields(jodaDate, formatter);

        int hour = dt.getHourOfDay();
        int minute = dt.getMinuteOfHour();

        StringBuffer sb = new StringBuffer();

        if (hour < 12) {
            String am = context.getString(R.string.AM);
            sb.append(am);
            sb.append(" ");
            if (hour == 0) {
                sb.append(12);
            } else {
                if (hour < 10) {
                    sb.append("0");
                }
                sb.append(hour);
            }
            sb.append(":");
            if (minute < 10) {
                sb.append("0");
            }
            sb.append(minute);
        } else if (hour == 12) {
            String pm = context.getString(R.string.PM);
            sb.append(pm);
            sb.append(" ");
            sb.append(hour);
            sb.append(":");
            if (minute < 10) {
                sb.append("0");
            }
            sb.append(minute);
        } else {
            String pm = context.getString(R.string.PM);
            sb.append(pm);
            sb.append(" ");
            int pmTime = hour-12;
            if (pmTime < 10) {
                sb.append("0");
            }
            sb.append(pmTime);
            sb.append(":");
            if (minute < 10) {
                sb.append("0");
            }
            sb.append(minute);
        }

        return sb.toString();
    }
}
