package com.branelor.modules.scfaceapp.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date util class. Contains additional date processing methods.
 */
public class DateUtil {
    public static String formatDate(long timestamp) {
        // Gives month/day/four-digit year. A new formatter is made per call, so none is shared
        // between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        return dateFormat.format(timestamp);
    }
}
