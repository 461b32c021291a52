package com.alibaba.blink.streaming.connectors.common.source;

import com.alibaba.blink.table.connectors.conf.BlinkOptions;

import java.util.List;

import org.apache.flink.table.api.*;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.table.util.TableProperties;

/** Helpers for table sources: the parser a table names, reading the source's f0, or null. */
public class SourceUtils {

    public static TableSourceParser createParserFromDDL(
            RichTableSchema schema, TableProperties properties, ClassLoader classLoader) {
        String parser = properties.getString(BlinkOptions.PARSER);
        if (parser == null) {
            return null;
        }
        try {
            Class<?> function = Class.forName(parser, true, classLoader);
            return new TableSourceParser(
                    (TableFunction<?>) function.getConstructor().newInstance(), List.of("f0"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create the parser " + parser, e);
        }
    }
}
