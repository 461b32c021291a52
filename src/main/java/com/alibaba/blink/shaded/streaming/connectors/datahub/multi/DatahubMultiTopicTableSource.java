/*
 * Declares the constructor for a source over several topics, which always throws
 * UnsupportedOperationException once the superclass call, which Java requires first, has run.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.multi;

import com.alibaba.blink.shaded.streaming.connectors.datahub.input.DatahubTableSource;

import org.apache.flink.table.util.TableProperties;

/** A DataHub source of several topics, which the size cap leaves no room to build. */
public class DatahubMultiTopicTableSource extends DatahubTableSource {

    public DatahubMultiTopicTableSource(String tableName, TableProperties properties,
            String endPoint, String project, String topics, String accessId, String accessKey,
            String startDateTime, String endDateTime, int maxRetryTimes, long retryIntervalMs,
            int batchReadSize) {
        // The arguments follow the order of DatahubTableSource's final fields, from which Lombok
        // builds that constructor.
        super(tableName, properties, endPoint, project, topics, accessId, accessKey, 0, 0,
                maxRetryTimes, retryIntervalMs, batchReadSize);
        throw new UnsupportedOperationException("Several topics are not built");
    }
}
