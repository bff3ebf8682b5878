/*
 * Stand-in for librecorder's RecorderUtil, which no registry here serves. Only the member that
 * this app calls.
 */
package com.leo618.librecorder;

import java.util.Locale;

public class RecorderUtil {
    /** Elapsed seconds as minutes:seconds; 65 gives "01:05". */
    public static String formatDuration(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
