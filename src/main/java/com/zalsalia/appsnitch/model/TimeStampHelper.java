/*
 * Formats how long ago a millisecond timestamp was, relative to the current clock, as a count of
 * the largest fitting unit followed by "ago".
 */
package com.zalsalia.appsnitch.model;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class TimeStampHelper {

    /**
     * A larger unit replaces the smaller one only when the smaller count exceeds 60 seconds, 60
     * minutes, 24 hours or 7 days, and counts are truncated. For example, 90 s gives "1 minute
     * ago", while exactly 60 s gives "60 seconds ago". Under one second gives "Now". A timestamp 5
     * s in the future gives "-5 second ago".
     */
    public static String readable(long timestamp) {
        long milliseconds = Calendar.getInstance().getTimeInMillis() - timestamp;

        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliseconds);
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        int hours = (int) TimeUnit.MILLISECONDS.toHours(milliseconds);
        int days = (int) TimeUnit.MILLISECONDS.toDays(milliseconds);
        int week = days / 7;

        String returnString = seconds + " second" + (seconds > 1 ? "s" : "");

        if (seconds == 0) {

            return "Now";

        } else {

            if (seconds > 60) {
                returnString = minutes + " minute" + (minutes > 1 ? "s" : "");
            }

            if (minutes > 60) {
                returnString = hours + " hour" + (hours > 1 ? "s" : "");

            }

            if (hours > 24) {
                returnString = days + " day" + (days > 1 ? "s" : "");
            }

            // Example: 8 days gives week 8/7 = 1, so "1 week ago".
            if (days > 7) {
                returnString = week + " week" + (week > 1 ? "s" : "");
            }


            return returnString + " ago";
        }
    }


}
