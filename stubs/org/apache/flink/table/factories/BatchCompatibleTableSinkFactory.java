package org.apache.flink.table.factories;

import java.util.Map;

import org.apache.flink.table.sinks.BatchCompatibleStreamTableSink;

/** Host stand-in: a factory of table sinks that also take bounded streams. */
public interface BatchCompatibleTableSinkFactory<T> extends TableFactory {

    BatchCompatibleStreamTableSink<T> createBatchCompatibleTableSink(Map<String, String> props);
}
