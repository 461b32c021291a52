package com.aliyun.datahub;

import com.aliyun.datahub.model.Record;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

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
            shards.add(new ArrayList<>());
        }
        TOPICS.put(endPoint + "/" + project + "/" + topic, shards);
    }

    public int getShardCount(String project, String topic) {
        return shards(project, topic).size();
    }

    public int getCursor(String project, String topic, int shard, long timeMs) {
        List<Record> records = getRecords(project, topic, shard, 0, Integer.MAX_VALUE);
        return (int) records.stream().filter(r -> r.getSystemTime() < timeMs).count();
    }

    public List<Record> getRecords(String project, String topic, int shard, int offset, int limit) {
        List<Record> records = shards(project, topic).get(shard);
        synchronized (TOPICS) {
            int end = (int) Math.min(records.size(), (long) offset + limit);
            return new ArrayList<>(records.subList(Math.min(offset, end), end));
        }
    }

    public void putRecords(String project, String topic, List<Record> records) {
        List<List<Record>> shards = shards(project, topic);
        synchronized (TOPICS) {
            for (Record record : records) {
                if (record.getShardId() == null) {
                    record.setShardId(next++ % shards.size());
                }
                record.setSystemTime(System.currentTimeMillis());
                shards.get(record.getShardId()).add(record);
            }
        }
    }

    private List<List<Record>> shards(String project, String topic) {
        List<List<Record>> shards = TOPICS.get(endPoint + "/" + project + "/" + topic);
        if (shards == null) {
            throw new IllegalArgumentException("No topic " + project + "/" + topic);
        }
        return shards;
    }
}
