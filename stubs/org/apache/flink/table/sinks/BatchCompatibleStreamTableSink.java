package org.apache.flink.table.sinks;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.DataStreamSink;

/** Host stand-in: a table sink that also takes a bounded stream. */
public interface BatchCompatibleStreamTableSink<T> extends TableSink<T> {

    DataStreamSink<?> emitBoundedStream(DataStream<T> boundedStream);
}
