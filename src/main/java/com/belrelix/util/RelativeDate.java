package com.belrelix.util;

import android.content.Context;

import com.talravio.android.dictionary.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Describes a past moment as "x ago", or falls back to an absolute date.
 */
public class RelativeDate {

    /**
     * One static formatter is shared by every caller, and setDateFormat replaces it for all of
     * them. SimpleDateFormat must not be used from several threads at once.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

    private static String computeRelativeDate(Calendar date,
            int yearDiff, int monthDiff, int dayDiff,
            int hourDiff, int minDiff, int secDiff,
            Context context) {

        String result = sdf.format(date.getTime());
        // The diffs compare field by field, not elapsed time. For example, 09:05 against now 11:20
        // on the same day gives hourDiff -2 and minDiff -15, so the result is "2 hours ago". A
        // different year or month, or any later day, hour or minute, gives the absolute date. A
        // secDiff of -1, 0 or more gives "now".
        if (yearDiff != 0)
            return result;
        else if (monthDiff != 0)
            return result;
        else if (dayDiff > 0 || hourDiff > 0 || minDiff > 0)
            return result;
        else if (dayDiff == -1)
            return context.getString(R.string.relative_date_1_day_ago);
        else if (dayDiff < 0)
            return context.getString(R.string.relative_date_x_days_ago).replace("{X}", "" + Math.abs(dayDiff));
        else if (hourDiff == -1)
            return context.getString(R.string.relative_date_1_hour_ago);
        else if (hourDiff < 0)
            return context.getString(R.string.relative_date_x_hours_ago).replace("{X}", "" + Math.abs(hourDiff));
        else if (minDiff == -1)
            return context.getString(R.string.relative_date_1_minute_ago);
        else if (minDiff < 0)
            return context.getString(R.string.relative_date_x_minutes_ago).replace("{X}", "" + Math.abs(minDiff));
        else if (secDiff < -1)
            return context.getString(R.string.relative_date_x_seconds_ago).replace("{X}", "" + Math.abs(secDiff));
        else
            return context.getString(R.string.relative_date_now);
    }

    public static String getRelativeDate(Calendar date, Context context) {

        // Both calendars use the default time zone, so the fields compare in local time.
        Calendar now = GregorianCalendar.getInstance();
        int yearDiff = date.get(Calendar.YEAR) - now.get(Calendar.YEAR);
        int monthDiff = date.get(Calendar.MONTH) - now.get(Calendar.MONTH);
        int dayDiff = date.get(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH);
        int hrDiff = date.get(Calendar.HOUR_OF_DAY) - now.get(Calendar.HOUR_OF_DAY);
        int minDiff = date.get(Calendar.MINUTE) - now.get(Calendar.MINUTE);
        int secDiff = date.get(Calendar.SECOND) - now.get(Calendar.SECOND);
        return computeRelativeDate(date, yearDiff, monthDiff, dayDiff, hrDiff,
                minDiff, secDiff, context);
    }

    public static String getRelativeDate(Date in, Context context) {

        Calendar date = GregorianCalendar.getInstance();
        date.setTime(in);
        return getRelativeDate(date, context);
    }

    public static void setDateFormat(SimpleDateFormat sdf) {

        RelativeDate.sdf = sdf;
    }

}
