/*
 * Makes one object both a Flink source function and the stream and batch table source built from
 * it.
 */
package com.alibaba.blink.streaming.connectors.common.source;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.source.RichSourceFunction;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.sources.*;

/** A table source that is the one SourceFunction of both its stream and its bounded stream. */
public abstract class SourceFunctionTableSource<T> extends RichSourceFunction<T>
        implements StreamTableSource<T>, BatchTableSource<T> {

    @Override
    public DataStream<T> getDataStream(StreamExecutionEnvironment env) {
        return env.addSource(this, getReturnType());
    }

    @Override
    public DataStream<T> getBoundedStream(StreamExecutionEnvironment env) {
        // The bounded stream is this same stream, so it ends only when the subclass's run returns.
        return getDataStream(env);
    }

    /**
     * For a non-composite type such as List<Record>, Flink gives a single field named f0, which is
     * the field that SourceUtils' parsers are told to read.
     */
    @Override
    public TableSchema getTableSchema() { return TableSchema.fromTypeInfo(getReturnType()); }
}
