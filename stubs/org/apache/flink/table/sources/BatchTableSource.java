package org.apache.flink.table.sources;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;

/** Host stand-in: a table source that gives a bounded stream. */
public interface BatchTableSource<T> extends TableSource<T> {

    DataStream<T> getBoundedStream(StreamExecutionEnvironment streamEnv);
}
