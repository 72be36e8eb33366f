/*
 * Turns a clock-style or plain-seconds duration into seconds and compares it with one hour.
 */
package com.belritra.tictoz.utils;

/**
 * The 60-minute rule: longer media need Pro.
 */
public class TimeLimitMoreThan60 {

    /**
     * Whether a duration ("61:05", "1:02:03" or seconds) is over 60 minutes; false when unread.
     */
    public static boolean isGreaterThan60Minutes(String duration) {
        try {
            double seconds = 0;
            for (String part : duration.trim().split(":")) {
                // Each part shifts the total by 60: "1:02:03" gives (1×60+2)×60+3 = 3723, which is
                // over 3600; "60:00" gives exactly 3600, which is not over.
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return seconds > 3600;
        } catch (RuntimeException e) {
            // A null duration and a non-numeric part both end here, so both give false.
            return false;
        }
    }
}
