package com.alibaba.blink.streaming.connectors.common.exception;

/** A table lacks a parameter that it needs. */
public class NotEnoughParamsException extends RuntimeException {

    public NotEnoughParamsException(String message) { super(message); }
}
