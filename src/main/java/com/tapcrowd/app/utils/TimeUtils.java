package com.tapcrowd.app.utils;

public class TimeUtils {

    /** Seconds since the epoch. */
    public static String currentTimestamp() {
        // Integer division drops the milliseconds: 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
