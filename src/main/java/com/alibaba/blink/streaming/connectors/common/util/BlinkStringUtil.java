package com.alibaba.blink.streaming.connectors.common.util;

import java.util.Arrays;

/** String checks. */
public class BlinkStringUtil {

    /** Whether every string is non-null and non-empty. */
    public static boolean isNotEmpty(String[] strings) {
        return Arrays.stream(strings).noneMatch(s -> s == null || s.isEmpty());
    }
}
