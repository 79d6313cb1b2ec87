package com.galnelix.hdmxplayer.util;

public class DurationFormatter {

    /**
     * Milliseconds as "mm:ss", with the hours in front from an hour on: 65000 gives "01:05",
     * 3723000 gives "1:02:03".
     */
    public static String format(int ms) {
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }
}
