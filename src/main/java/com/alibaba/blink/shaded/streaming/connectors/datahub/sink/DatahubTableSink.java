package com.alibaba.blink.shaded.streaming.connectors.datahub.sink;

import java.util.Arrays;
import java.util.Objects;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.DataStreamSink;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.sinks.BatchCompatibleStreamTableSink;
import org.apache.flink.table.sinks.StreamTableSink;
import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.types.Row;

/** A DataHub table sink: writes a stream of changes through DatahubOutputFormat. */
public class DatahubTableSink implements StreamTableSink<Tuple2<Boolean, Row>>,
        BatchCompatibleStreamTableSink<Tuple2<Boolean, Row>> {

    private final DatahubOutputFormat.Builder builder;
    private final RichTableSchema schema;
    private String partitionedField;
    private boolean shuffleEmptyKey;

    public DatahubTableSink(DatahubOutputFormat.Builder builder, RichTableSchema schema) {
        this.builder = builder;
        this.schema = schema;
    }

    public void setPartitionedField(String partitionedField) {
        this.partitionedField = partitionedField;
    }

    public void setShuffleEmptyKey(boolean shuffleEmptyKey) {
        this.shuffleEmptyKey = shuffleEmptyKey;
    }

    @Override
    public DataStreamSink<?> consumeDataStream(DataStream<Tuple2<Boolean, Row>> dataStream) {
        if (partitionedField != null) {
            int index = Arrays.asList(schema.getColumnNames()).indexOf(partitionedField);
            boolean shuffle = shuffleEmptyKey;
            // Rows with an empty key share one key, or, to be spread, take their own hash as key.
            dataStream = dataStream.keyBy(value -> {
                String key = Objects.toString(value.f1.getField(index), "");
                return key.isEmpty() && shuffle ? "#" + value.f1.hashCode() : key;
            });
        }
        return dataStream.writeUsingOutputFormat(builder.build());
    }

    @Override
    public DataStreamSink<?> emitBoundedStream(DataStream<Tuple2<Boolean, Row>> boundedStream) {
        return consumeDataStream(boundedStream);
    }

    @Override
    public TableSink<Tuple2<Boolean, Row>> configure(String[] names, TypeInformation<?>[] types) {
        return this;
    }
}
