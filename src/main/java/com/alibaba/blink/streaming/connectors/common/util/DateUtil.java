package com.alibaba.blink.streaming.connectors.common.util;

import java.text.*;
import java.util.TimeZone;

/** Date parsing: the epoch ms of a text read in a time zone, or in the JVM's when none. */
public class DateUtil {

    public static long parseDateString(String format, String text, String timeZone)
            throws ParseException {
        // A new format is made per call because SimpleDateFormat is not thread-safe. An unknown
        // zone id reads as GMT.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        if (timeZone != null) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        // "1970-01-01 00:00:02" in UTC gives 2000. parse may stop before the end of the text.
        return dateFormat.parse(text).getTime();
    }
}
