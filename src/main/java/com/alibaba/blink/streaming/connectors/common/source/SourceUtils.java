/*
 * Builds the table's own parser from the parser option, or gives null when that option is absent.
 */
package com.alibaba.blink.streaming.connectors.common.source;

import com.alibaba.blink.table.connectors.conf.BlinkOptions;

import java.util.List;

import lombok.SneakyThrows;

import org.apache.flink.table.api.*;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.table.util.TableProperties;

/** Helpers for table sources: the parser a table names, reading the source's f0, or null. */
public class SourceUtils {

    @SneakyThrows
    public static TableSourceParser createParserFromDDL(
            RichTableSchema schema, TableProperties properties, ClassLoader classLoader) {
        String parser = properties.getString(BlinkOptions.PARSER);
        // The class is loaded and initialized through the given loader and built with its public
        // no-argument constructor; @SneakyThrows lets reflection's checked exceptions escape
        // without being declared.
        return parser == null ? null : new TableSourceParser((TableFunction<?>) Class
                .forName(parser, true, classLoader).getConstructor().newInstance(), List.of("f0"));
    }
}
