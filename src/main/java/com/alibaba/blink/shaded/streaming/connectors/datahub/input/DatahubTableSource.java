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

/** A DataHub table source: emits the record batches of this subtask's shards, start to stop. */
@RequiredArgsConstructor
@Accessors(chain = true)
public class DatahubTableSource extends SourceFunctionTableSource {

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
        var task = getRuntimeContext().getTaskInfo();
        List<Integer> offsets = new ArrayList<>(); // of shards first, first + subtasks, ...
        int shardCount = retry(() -> client.getShardCount(project, topic));
        int first = task.getIndexOfThisSubtask(), subtasks = task.getNumberOfParallelSubtasks();
        for (int i = first; i < shardCount; i += subtasks) {
            int shard = i;
            offsets.add(retry(() -> client.getCursor(project, topic, shard, startInMs)));
        }
        boolean[] done = new boolean[offsets.size()];
        while (running) {
            boolean allDone = true, allAtEnd = true;
            for (int i = 0; i < done.length; i++) {
                long now = System.currentTimeMillis(); // records stored later are stamped later
                int shard = first + i * subtasks, offset = offsets.get(i);
                List<Record> read = done[i] ? List.of() : retry(
                        () -> client.getRecords(project, topic, shard, offset, batchReadSize));
                List<Record> batch = new ArrayList<>();
                for (Record record : read) {
                    done[i] |= record.getSystemTime() >= stopInMs;
                    if (!done[i]) {
                        batch.add(record);
                    }
                }
                boolean atEnd = read.size() < batchReadSize;
                done[i] |= atEnd && now >= stopInMs;
                offsets.set(i, offset + batch.size());
                if (!batch.isEmpty()) {
                    synchronized (ctx.getCheckpointLock()) {
                        ctx.collect(batch);
                    }
                }
                allDone &= done[i];
                allAtEnd &= done[i] || atEnd;
            }
            if (allDone || exitAfterReadFinsh && allAtEnd) {
                return;
            }
            Thread.sleep(allAtEnd ? 100 : 0);
        }
    }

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
