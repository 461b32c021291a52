package com.alibaba.blink.shaded.streaming.connectors.datahub.sink;

import java.util.*;

import lombok.*;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.streaming.api.datastream.*;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.sinks.*;
import org.apache.flink.types.Row;

/** A DataHub table sink: writes a stream of changes through DatahubOutputFormat. */
@RequiredArgsConstructor
public class DatahubTableSink implements StreamTableSink<Tuple2<Boolean, Row>>,
        BatchCompatibleStreamTableSink<Tuple2<Boolean, Row>> {

    private final DatahubOutputFormat.Builder builder;
    private final RichTableSchema schema;
    @Setter
    private String partitionedField;
    @Setter
    private boolean shuffleEmptyKey;

    @Override
    public DataStreamSink<?> consumeDataStream(DataStream<Tuple2<Boolean, Row>> stream) {
        if (partitionedField != null) {
            int index = Arrays.asList(schema.columnNames()).indexOf(partitionedField);
            boolean shuffle = shuffleEmptyKey;
            // Rows with an empty key share one key, or, to be spread, take their own hash as key.
            stream = stream.keyBy(value -> {
                String key = Objects.toString(value.f1.getField(index), "");
                return key.isEmpty() && shuffle ? "#" + value.f1.hashCode() : key;
            });
        }
        return stream.writeUsingOutputFormat(builder.build());
    }

    @Override
    public DataStreamSink<?> emitBoundedStream(DataStream<Tuple2<Boolean, Row>> stream) {
        return consumeDataStream(stream);
    }

    @Override
    public DatahubTableSink configure(String[] names, TypeInformation<?>[] types) { return this; }
}
