package com.alibaba.blink.streaming.connectors.common.exception;

import lombok.experimental.StandardException;

/** A table parameter has a value that can't be used. */
@StandardException
public class InvalidParamException extends RuntimeException {}
