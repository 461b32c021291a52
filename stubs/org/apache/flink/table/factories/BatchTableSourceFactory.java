package org.apache.flink.table.factories;

import java.util.Map;

import org.apache.flink.table.sources.BatchTableSource;

/** Host stand-in: a factory of bounded table sources. */
public interface BatchTableSourceFactory<T> extends TableFactory {

    BatchTableSource<T> createBatchTableSource(Map<String, String> properties);
}
