/*
 * Reads every shard of one DataHub topic in repeated passes and emits each shard's batch of
 * records stored in [startInMs, stopInMs). Per-shard offsets advance by each batch read, and every
 * client call goes through retry. run returns when a pass finds all shards drained and either
 * exitAfterReadFinsh is set or the pass began at or after stopInMs.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.input;

import com.alibaba.blink.streaming.connectors.common.source.SourceFunctionTableSource;
import com.aliyun.datahub.DatahubClient;
import com.aliyun.datahub.model.Record;

import java.util.*;
import java.util.concurrent.Callable;

import lombok.*;
import lombok.experimental.Accessors;

import org.apache.flink.api.common.typeinfo.*;
import org.apache.flink.table.util.TableProperties;

/** A DataHub table source: emits the record batches of every shard, stored from start to stop. */
@RequiredArgsConstructor
@Accessors(chain = true)
public class DatahubTableSource extends SourceFunctionTableSource {

    /**
     * Lombok's constructor takes the final fields in this declared order, so callers and
     * subclasses must pass their arguments in it.
     */
    private final String tableName;
    private final TableProperties properties;
    private final String endPoint, project, topic, accessId, accessKey;
    private final long startInMs, stopInMs;
    private final int maxRetryTimes;
    private final long retryIntervalMs;
    private final int batchReadSize;
    @Setter
    private boolean exitAfterReadFinsh, enablePb;
    private volatile boolean running = true;

    /** The DataHub stand-in serves blob and tuple records alike. */
    public DatahubTableSource setBlobData(boolean isBlob) { return this; }

    @Override
    public TypeInformation getReturnType() { return new TypeHint<List<Record>>() {}.getTypeInfo(); }

    @Override
    public void run(SourceContext ctx) throws Exception {
        DatahubClient client = new DatahubClient(endPoint, accessId, accessKey, enablePb);
        int[] offsets = new int[retry(() -> client.getShardCount(project, topic))];
        while (running) {
            // Because the clock is read before the pass, a pass that drains every shard and began
            // at or after stopInMs can leave unread only records stored after it began, and the
            // filter would drop those anyway.
            long now = System.currentTimeMillis(); // records stored later are stamped later
            boolean atEnd = true;
            for (int shard = 0; shard < offsets.length; shard++) {
                int s = shard;
                List<Record> batch = retry(
                        () -> client.getRecords(project, topic, s, offsets[s], batchReadSize));
                // The offset moves past the whole batch before filtering, so records outside the
                // time range are never fetched again.
                offsets[s] += batch.size();
                // A batch shorter than batchReadSize marks its shard drained, while a full one
                // keeps atEnd false, so the next pass starts without the 100 ms pause.
                atEnd &= batch.size() < batchReadSize;
                batch.removeIf(record -> record.getSystemTime() < startInMs
                        || record.getSystemTime() >= stopInMs);
                if (!batch.isEmpty()) {
                    synchronized (ctx.getCheckpointLock()) {
                        ctx.collect(batch);
                    }
                }
            }
            if (atEnd && (exitAfterReadFinsh || now >= stopInMs)) {
                return;
            }
            Thread.sleep(atEnd ? 100 : 0);
        }
    }

    /**
     * Makes up to maxRetryTimes + 1 attempts, sleeping retryIntervalMs between them. With 1, a
     * failing read is tried twice and its last exception is thrown.
     */
    private <R> R retry(Callable<R> read) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return read.call();
            } catch (Exception e) {
                if (i >= maxRetryTimes) {
                    throw e;
                }
                Thread.sleep(retryIntervalMs);
            }
        }
    }

    @Override
    public void cancel() { running = false; }
}
