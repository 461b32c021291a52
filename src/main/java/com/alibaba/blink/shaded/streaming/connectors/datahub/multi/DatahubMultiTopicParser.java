package com.alibaba.blink.shaded.streaming.connectors.datahub.multi;

import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;

/** A parser of several DataHub topics, which the size cap leaves no room to build. */
public class DatahubMultiTopicParser extends TableFunction<Row> {

    /**
     * This always throws, so any attempt to build this parser fails with
     * UnsupportedOperationException.
     */
    public DatahubMultiTopicParser(RichTableSchema schema, TableProperties properties) {
        throw new UnsupportedOperationException("Several topics are not built");
    }
}
