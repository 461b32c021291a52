package com.alibaba.blink.shaded.streaming.connectors.datahub.sink;

import com.aliyun.datahub.DatahubClient;
import com.aliyun.datahub.model.Record;

import java.io.*;
import java.time.*;
import java.util.*;

import org.apache.flink.api.common.io.OutputFormat;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;

/** Writes the accumulate messages to a DataHub topic in batches; retractions are skipped. */
public class DatahubOutputFormat implements OutputFormat<Tuple2<Boolean, Row>> {

    private final Builder conf;
    private transient DatahubClient client;
    private transient List<Record> buffer;
    private transient int[] hashIndexes;
    private transient int shardCount;
    private transient long lastFlush;

    private DatahubOutputFormat(Builder conf) { this.conf = conf; }

    @Override
    public void configure(Configuration parameters) {}

    @Override
    public void open(int taskNumber, int numTasks) {
        client = new DatahubClient(conf.endPoint, conf.accessId, conf.accessKey, conf.enablePb);
        shardCount = client.getShardCount(conf.projectName, conf.topicName);
        ClassLoader loader = getClass().getClassLoader();
        List<String> columns =
                Arrays.asList(conf.properties.readSchemaFromProperties(loader).columnNames());
        hashIndexes = (conf.hashFields != null ? Arrays.asList(conf.hashFields) : conf.primaryKeys)
                .stream().mapToInt(columns::indexOf).toArray();
        buffer = new ArrayList<>();
        lastFlush = System.currentTimeMillis();
    }

    @Override
    public void writeRecord(Tuple2<Boolean, Row> message) throws IOException {
        if (!message.f0) { return; }
        Object[] values = new Object[message.f1.getArity()];
        Arrays.setAll(values, i -> convert(message.f1.getField(i)));
        Record record = new Record(values);
        if (hashIndexes.length > 0) {
            Object[] keys = Arrays.stream(hashIndexes).mapToObj(i -> values[i]).toArray();
            record.setShardId(Math.floorMod(Arrays.deepHashCode(keys), shardCount));
        }
        buffer.add(record);
        if (buffer.size() >= conf.bufferSize
                || System.currentTimeMillis() - lastFlush >= conf.batchWriteTimeout) {
            flush();
        }
    }

    private Object convert(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Float) {
            return ((Float) value).doubleValue();
        } else if (value instanceof LocalDateTime) {
            ZoneId zone = conf.timeZone == null ? ZoneId.systemDefault() : ZoneId.of(conf.timeZone);
            long ms = ((LocalDateTime) value).atZone(zone).toInstant().toEpochMilli();
            return (conf.reserveMs ? ms : Math.floorDiv(ms, 1000) * 1000) * 1000;
        }
        return value;
    }

    private void flush() throws IOException {
        for (int from = 0; from < buffer.size(); from += conf.batchSize) {
            int to = Math.min(buffer.size(), from + conf.batchSize);
            for (int i = 0; ; i++) {
                try {
                    client.putRecords(conf.projectName, conf.topicName, buffer.subList(from, to));
                    break;
                } catch (RuntimeException e) {
                    if (i >= conf.maxRetryTimes) {
                        throw new IOException("Writing to DataHub failed", e);
                    }
                }
            }
        }
        buffer.clear();
        lastFlush = System.currentTimeMillis();
    }

    @Override
    public void close() throws IOException {
        if (buffer != null) { flush(); }
    }

    /** The settings of a DatahubOutputFormat; properties hold the table's columns. */
    public static class Builder implements Serializable {

        private String endPoint, accessId, accessKey, projectName, topicName, timeZone;
        private String[] hashFields;
        private List<String> primaryKeys;
        private int bufferSize, batchSize, maxRetryTimes;
        private long batchWriteTimeout;
        private boolean reserveMs, enablePb;
        private TableProperties properties;

        public Builder setEndPoint(String value) { endPoint = value; return this; }
        public Builder setAccessId(String value) { accessId = value; return this; }
        public Builder setAccessKey(String value) { accessKey = value; return this; }
        public Builder setProjectName(String value) { projectName = value; return this; }
        public Builder setTopicName(String value) { topicName = value; return this; }
        public Builder setPrimaryKeys(List<String> value) { primaryKeys = value; return this; }
        public Builder setBufferSize(int value) { bufferSize = value; return this; }
        public Builder setBatchSize(int value) { batchSize = value; return this; }
        public Builder setMaxRetryTimes(int value) { maxRetryTimes = value; return this; }
        public Builder setBatchWriteTimeout(long value) { batchWriteTimeout = value; return this; }
        public Builder setProperties(TableProperties value) { properties = value; return this; }
        public Builder setTimeZone(String value) { timeZone = value; return this; }
        public Builder setReserveMs(boolean value) { reserveMs = value; return this; }
        public Builder setHashFields(String[] value) { hashFields = value; return this; }
        public Builder setEnablePb(boolean value) { enablePb = value; return this; }

        public DatahubOutputFormat build() { return new DatahubOutputFormat(this); }
    }
}
