package com.alibaba.blink.streaming.connectors.common.util;

import java.text.*;
import java.util.TimeZone;

/** Date parsing. */
public class DateUtil {

    /** The epoch ms of the text read in the time zone, or in the JVM's when it is null. */
    public static long parseDateString(String format, String text, String timeZone)
            throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
        return dateFormat.parse(text).getTime();
    }
}
