package com.alibaba.blink.streaming.connectors.common.exception;

/** A table parameter has a value that can't be used. */
public class InvalidParamException extends RuntimeException {

    public InvalidParamException(String message, Throwable cause) { super(message, cause); }
}
