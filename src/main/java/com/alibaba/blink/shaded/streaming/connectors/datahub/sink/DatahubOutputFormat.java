package com.alibaba.blink.shaded.streaming.connectors.datahub.sink;

import com.aliyun.datahub.DatahubClient;
import com.aliyun.datahub.model.Record;

import java.io.*;
import java.time.*;
import java.util.*;

import lombok.Setter;
import lombok.experimental.Accessors;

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
    private transient long lastFlush;

    private DatahubOutputFormat(Builder conf) { this.conf = conf; }

    @Override
    public void configure(Configuration parameters) {}

    @Override
    public void open(int taskNumber, int numTasks) {
        client = new DatahubClient(conf.endPoint, conf.accessId, conf.accessKey, conf.enablePb);
        List<String> columns = List.of(conf.properties.readSchemaFromProperties(null).columnNames());
        hashIndexes = (conf.hashFields != null ? List.of(conf.hashFields) : conf.primaryKeys)
                .stream().mapToInt(columns::indexOf).toArray();
        buffer = new ArrayList<>();
        lastFlush = System.currentTimeMillis();
    }

    @Override
    public void writeRecord(Tuple2<Boolean, Row> message) throws IOException {
        if (message.f0) {
            Object[] values = new Object[message.f1.getArity()];
            Arrays.setAll(values, i -> convert(message.f1.getField(i)));
            Record record = new Record(values);
            if (hashIndexes.length > 0) {
                Object[] keys = Arrays.stream(hashIndexes).mapToObj(i -> values[i]).toArray();
                int shards = client.getShardCount(conf.projectName, conf.topicName);
                record.setShardId(Math.floorMod(Arrays.deepHashCode(keys), shards));
            }
            buffer.add(record);
        }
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
        for (int from = 0, tries = 0; from < buffer.size(); ) {
            int to = Math.min(buffer.size(), from + conf.batchSize);
            try {
                client.putRecords(conf.projectName, conf.topicName, buffer.subList(from, to));
                from = to;
                tries = 0;
            } catch (RuntimeException e) {
                if (tries++ >= conf.maxRetryTimes) {
                    throw new IOException(e);
                }
            }
        }
        buffer.clear();
        lastFlush = System.currentTimeMillis();
    }

    @Override
    public void close() throws IOException {
        if (buffer != null) {
            flush();
        }
    }

    /** The settings of a DatahubOutputFormat; the properties hold the table's columns. */
    @Setter
    @Accessors(chain = true)
    public static class Builder implements Serializable {

        private String endPoint, accessId, accessKey, projectName, topicName, timeZone;
        private String[] hashFields;
        private List<String> primaryKeys;
        private int bufferSize, batchSize, maxRetryTimes;
        private long batchWriteTimeout;
        private boolean reserveMs, enablePb;
        private TableProperties properties;

        public DatahubOutputFormat build() { return new DatahubOutputFormat(this); }
    }
}
