package org.apache.flink.table.sinks;

import org.apache.flink.streaming.api.datastream.*;

/** Host stand-in: a table sink that also takes a bounded stream. */
public interface BatchCompatibleStreamTableSink<T> extends TableSink<T> {

    DataStreamSink<?> emitBoundedStream(DataStream<T> boundedStream);
}
