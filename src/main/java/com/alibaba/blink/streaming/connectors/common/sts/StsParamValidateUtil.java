package com.alibaba.blink.streaming.connectors.common.sts;

import org.apache.flink.table.util.TableProperties;
import org.apache.flink.util.StringUtils;

/** Checks a table's access keys: null when both are set, else what is missing and the help. */
public class StsParamValidateUtil {

    public static String stsValidate(
            String accessId, String accessKey, String helpMsg, TableProperties properties) {
        String missing = (StringUtils.isNullOrWhitespaceOnly(accessId) ? " accessid" : "")
                + (StringUtils.isNullOrWhitespaceOnly(accessKey) ? " accesskey" : "");
        return missing.isEmpty() ? null : "Missing" + missing + ". " + helpMsg;
    }
}
