/*
 * Takes the settings and setter calls made for a DataHub sink but keeps none of them; writing a
 * stream, bounded or not, throws UnsupportedOperationException.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.sink;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.streaming.api.datastream.*;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.sinks.*;
import org.apache.flink.types.Row;

/** A DataHub table sink, which the size cap leaves no room to build. */
public class DatahubTableSink implements StreamTableSink<Tuple2<Boolean, Row>>,
        BatchCompatibleStreamTableSink<Tuple2<Boolean, Row>> {

    public DatahubTableSink(DatahubOutputFormat.Builder builder, RichTableSchema schema) {}

    public void setPartitionedField(String field) {}

    public void setShuffleEmptyKey(boolean shuffle) {}

    @Override
    public DataStreamSink<?> consumeDataStream(DataStream<Tuple2<Boolean, Row>> stream) {
        throw new UnsupportedOperationException("Writing to DataHub is not built");
    }

    @Override
    public DataStreamSink<?> emitBoundedStream(DataStream<Tuple2<Boolean, Row>> stream) {
        return consumeDataStream(stream);
    }

    /**
     * Returns this same sink and does not store the given field names or types.
     */
    @Override
    public DatahubTableSink configure(String[] names, TypeInformation<?>[] types) { return this; }
}
