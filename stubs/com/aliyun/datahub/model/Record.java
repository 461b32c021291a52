package com.aliyun.datahub.model;

import lombok.*;

/** DataHub stand-in: a record's field values (a blob's one byte[]), shard and time (ms) stored. */
@Getter
@Setter
public class Record {

    private final Object[] values;
    private Integer shardId;
    private long systemTime;

    public Record(Object... values) { this.values = values; }
}
