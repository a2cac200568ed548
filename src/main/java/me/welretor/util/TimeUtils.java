/*
 * Turns the time between now and a date into one coarse unit, with a count and a plural-aware
 * word.
 */
package me.welretor.util;

import java.util.Date;

public final class TimeUtils {

    /** How long ago the date was, e.g. "5 minutes"; callers add the word "ago". */
    public static String getTimeAgo(Date date) {
        // Dates in the future clamp to 0, giving "0 seconds". For example, 5400 s is 90 minutes,
        // which reaches the hour branch as "1 hour".
        long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
        if (seconds < 60) return count(seconds, "second");
        long minutes = seconds / 60;
        if (minutes < 60) return count(minutes, "minute");
        long hours = minutes / 60;
        if (hours < 24) return count(hours, "hour");
        long days = hours / 24;
        if (days < 30) return count(days, "day");
        // Months are 30-day blocks, so 45 days gives "1 month" and 364 days gives "12 months".
        if (days < 365) return count(days / 30, "month");
        return count(days / 365, "year");
    }

    private static String count(long n, String unit) {
        // Only a count of exactly 1 stays singular; 0 also takes the "s".
        return n + " " + unit + (n == 1 ? "" : "s");
    }
}
