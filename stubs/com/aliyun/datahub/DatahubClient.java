/*
 * accessId, accessKey and enablePb are ignored and topics live in this JVM's memory, so unlike a
 * real DataHub service, no credential is checked and no request leaves the process.
 */
package com.aliyun.datahub;

import com.aliyun.datahub.model.Record;

import java.util.*;
import java.util.concurrent.*;

/** DataHub stand-in: keeps each topic's shards of stamped records in this JVM; no enablePb. */
public class DatahubClient {

    private static final Map<String, List<List<Record>>> TOPICS = new ConcurrentHashMap<>();
    private static int next;
    private final String endPoint;

    public DatahubClient(String endPoint, String accessId, String accessKey, boolean enablePb) {
        this.endPoint = endPoint;
    }

    /** Set-up that DataHub's console does in real use. */
    public void createTopic(String project, String topic, int shardCount) {
        List<List<Record>> shards = new ArrayList<>();
        while (shards.size() < shardCount) {
            shards.add(new CopyOnWriteArrayList<>());
        }
        TOPICS.put(endPoint + "/" + project + "/" + topic, shards);
    }

    public int getShardCount(String project, String topic) {
        return shards(project, topic).size();
    }

    public List<Record> getRecords(String project, String topic, int shard, int offset, int limit) {
        return new ArrayList<>(
                shards(project, topic).get(shard).stream().skip(offset).limit(limit).toList());
    }

    public void putRecords(String project, String topic, List<Record> records) {
        List<List<Record>> shards = shards(project, topic);
        for (Record record : records) {
            if (record.getShardId() == null) {
                record.setShardId(next++ % shards.size());
            }
            record.setSystemTime(System.currentTimeMillis());
            shards.get(record.getShardId()).add(record);
        }
    }

    private List<List<Record>> shards(String project, String topic) {
        String key = endPoint + "/" + project + "/" + topic;
        return Objects.requireNonNull(TOPICS.get(key), () -> "No topic " + key);
    }
}
