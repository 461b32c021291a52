package com.alibaba.blink.streaming.connectors.common.util;

import java.util.Arrays;

/** String checks: isNotEmpty holds when every string is non-null and non-empty. */
public class BlinkStringUtil {

    public static boolean isNotEmpty(String[] strings) {
        // An empty array gives true; a null array throws NullPointerException.
        return Arrays.stream(strings).noneMatch(s -> s == null || s.isEmpty());
    }
}
