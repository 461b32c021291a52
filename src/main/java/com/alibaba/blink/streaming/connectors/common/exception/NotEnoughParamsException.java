package com.alibaba.blink.streaming.connectors.common.exception;

import lombok.experimental.StandardException;

/** A table lacks a parameter that it needs. */
@StandardException
public class NotEnoughParamsException extends RuntimeException {}
