package com.belrelix.util;

import android.content.Context;
import android.text.format.DateUtils;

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
        // The diffs are elapsed time, each in whole units of its own. For example, 09:05 against
        // now 11:20 gives hourDiff -2, so the result is "2 hours ago". A year or a month (30 days)
        // or more back, or a minute or more ahead, gives the absolute date. A secDiff of -1, 0 or
        // more gives "now".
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

        // Each diff is the elapsed time in whole units (a month taken as 30 days), negative for a
        // past date, so crossing an hour, day or month boundary does not matter.
        Calendar now = GregorianCalendar.getInstance();
        long elapsed = date.getTimeInMillis() - now.getTimeInMillis();
        int yearDiff = (int) (elapsed / (365 * DateUtils.DAY_IN_MILLIS));
        int monthDiff = (int) (elapsed / (30 * DateUtils.DAY_IN_MILLIS));
        int dayDiff = (int) (elapsed / DateUtils.DAY_IN_MILLIS);
        int hrDiff = (int) (elapsed / DateUtils.HOUR_IN_MILLIS);
        int minDiff = (int) (elapsed / DateUtils.MINUTE_IN_MILLIS);
        int secDiff = (int) (elapsed / DateUtils.SECOND_IN_MILLIS);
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
