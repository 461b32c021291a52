package com.alibaba.blink.streaming.connectors.common.sts;

import org.apache.flink.table.util.TableProperties;
import org.apache.flink.util.StringUtils;

/** Checks a table's access keys: null when both are set, else the help text. */
public class StsParamValidateUtil {

    public static String stsValidate(
            String accessId, String accessKey, String helpMsg, TableProperties properties) {
        // A null, empty or whitespace-only id or key gives helpMsg, e.g. accesskey "".
        return StringUtils.isNullOrWhitespaceOnly(accessId)
                || StringUtils.isNullOrWhitespaceOnly(accessKey) ? helpMsg : null;
    }
}
