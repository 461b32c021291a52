package com.alibaba.blink.shaded.streaming.connectors.datahub.sink;

import lombok.*;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.streaming.api.datastream.*;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.sinks.*;
import org.apache.flink.types.Row;

/** A DataHub table sink. Writing is not built: the project's size cap leaves it no room. */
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
        throw new UnsupportedOperationException("Writing to DataHub is not built");
    }

    @Override
    public DataStreamSink<?> emitBoundedStream(DataStream<Tuple2<Boolean, Row>> stream) {
        return consumeDataStream(stream);
    }

    @Override
    public DatahubTableSink configure(String[] names, TypeInformation<?>[] types) { return this; }
}
