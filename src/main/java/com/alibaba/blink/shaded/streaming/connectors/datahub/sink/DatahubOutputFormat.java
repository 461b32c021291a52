package com.alibaba.blink.shaded.streaming.connectors.datahub.sink;

import java.util.List;

import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.flink.table.util.TableProperties;

/** The settings of a DataHub writer, which the size cap leaves no room to build. */
public class DatahubOutputFormat {

    /** The writer's settings, as the factory gives them. */
    @Setter
    @Accessors(chain = true)
    public static class Builder {

        private String endPoint, accessId, accessKey, projectName, topicName, timeZone;
        private String[] hashFields;
        private List<String> primaryKeys;
        private int bufferSize, batchSize, maxRetryTimes;
        private long batchWriteTimeout;
        private boolean reserveMs, enablePb;
        private TableProperties properties;
    }
}
