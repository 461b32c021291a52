package com.aliyun.datahub.model;

/** DataHub stand-in: a record's field values (a blob's one byte[]), shard and time (ms) stored. */
public class Record {

    private final Object[] values;
    private Integer shardId;
    private long systemTime;

    public Record(Object... values) { this.values = values; }

    public Object[] getValues() { return values; }

    public Integer getShardId() { return shardId; }

    public void setShardId(Integer shardId) { this.shardId = shardId; }

    public long getSystemTime() { return systemTime; }

    public void setSystemTime(long systemTime) { this.systemTime = systemTime; }
}
