/*
 * Turns an elapsed duration into the largest whole unit, truncating at each step, with a month
 * counted as 30 days and a year as 365 days.
 */
package com.syranor.nhanhnhuchop.utils;

/**
 * Short Vietnamese "time ago" labels.
 */
public class TimeUtils {
    public static String formatTimestamp(long elapsedMs) {
        long minutes = elapsedMs / 60000;
        // Anything under a minute, including a negative duration, gives the just-now label.
        if (minutes < 1) return "vừa xong";
        if (minutes < 60) return minutes + " phút trước";
        long hours = minutes / 60;
        if (hours < 24) return hours + " giờ trước";
        long days = hours / 24;
        if (days < 30) return days + " ngày trước";
        // For example, 200 days gives 200 / 30 = 6 months, and 400 days gives 400 / 365 = 1 year.
        if (days < 365) return (days / 30) + " tháng trước";
        return (days / 365) + " năm trước";
    }
}
