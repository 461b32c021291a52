/*
 * Builds the connectors' error messages; INST is one shared instance, since the class holds no
 * state.
 */
package com.alibaba.blink.streaming.connectors.common.errcode;

/** The connectors' error messages. */
public class ConnectorErrors {

    public static final ConnectorErrors INST = new ConnectorErrors();

    public String incorrectTimeFormatError(String time) {
        return "Time '" + time + "' is not in the format yyyy-MM-dd HH:mm:ss";
    }
}
