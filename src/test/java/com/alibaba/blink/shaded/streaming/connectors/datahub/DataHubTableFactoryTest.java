package com.alibaba.blink.shaded.streaming.connectors.datahub;

import static com.alibaba.blink.shaded.streaming.connectors.datahub.DataHubExample.*;
import static org.junit.Assert.*;

import com.alibaba.blink.streaming.connectors.common.exception.*;
import com.aliyun.datahub.DatahubClient;
import com.aliyun.datahub.model.Record;

import java.math.BigDecimal;
import java.time.*;
import java.util.*;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.table.api.NoMatchingTableFactoryException;
import org.apache.flink.table.factories.*;
import org.apache.flink.types.Row;
import org.junit.Test;

/** Runs each job of the DataHub table as the table layer joins it, on the DataHub stand-in. */
public class DataHubTableFactoryTest {

    private static final DatahubClient CLIENT = new DatahubClient("local", "id", "key", false);

    private static String nextSecond() throws InterruptedException {
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0).toString().replace('T', ' ');
    }

    @Test
    public void findsTheFactoryAndChecksParameters() {
        Map<String, String> t = table("t", "a BIGINT");
        DataHubTableFactory factory =
                (DataHubTableFactory) TableFactoryService.find(StreamTableSinkFactory.class, t);
        t.putAll(Map.of("starttime", "2026-01-02 00:00:00", "endtime", "2026-01-01 00:00:00",
                "blinkenvironmenttypekey", "batchExec"));
        assertThrows(IllegalArgumentException.class, () -> factory.createBatchTableSource(t));
        t.put("starttime", "today");
        assertThrows(InvalidParamException.class, () -> factory.createStreamTableSource(t));
        t.put("accesskey", "");
        assertThrows(NotEnoughParamsException.class, () -> factory.createStreamTableSink(t));
        t.put("unknown", "");
        assertThrows(NoMatchingTableFactoryException.class,
                () -> TableFactoryService.find(StreamTableSourceFactory.class, t));
    }

    @Test
    public void readsOneTopicFromStartToEnd() throws Exception {
        CLIENT.createTopic("demo", "one", 2);
        CLIENT.putRecords("demo", "one", List.of(new Record(0L)));
        Thread.sleep(2);
        Map<String, String> t = table("one", "a INT", "b DOUBLE", "c VARCHAR", "d BOOLEAN",
                "e DECIMAL(10, 2)", "f TIMESTAMP(3)");
        t.putAll(Map.of("starttimems", "" + System.currentTimeMillis(), "timezone", "UTC",
                "blinkenvironmenttypekey", "batchExec", "maxretrytimes", "1"));
        Record full = new Record(2L, 1.5, 3L, true, BigDecimal.TEN, 1_000_001_000L);
        CLIENT.putRecords("demo", "one", List.of(new Record(1L), full));
        t.put("endtime", nextSecond());
        CLIENT.putRecords("demo", "one", List.of(new Record(9L)));
        assertEquals(Set.of(Row.of(1, null, null, null, null, null), Row.of(2, 1.5, "3", true,
                BigDecimal.TEN, LocalDateTime.of(1970, 1, 1, 0, 16, 40, 1_000_000))), Set.copyOf(read(t)));
        t.remove("endtime");
        t.put("exitafterreadfinish", "true");
        assertEquals(3, read(t).size());
        t.put("topic", "none");
        assertThrows(Exception.class, () -> read(t));
    }

    @Test
    public void readsSeveralTopics() throws Exception {
        CLIENT.createTopic("demo", "m1", 1);
        CLIENT.createTopic("demo", "m2", 2);
        Map<String, String> t = table("m1,m2", "topic VARCHAR", "v BIGINT");
        t.putAll(Map.of("timezone", "UTC", "starttime", nextSecond()));
        CLIENT.putRecords("demo", "m1", List.of(new Record(1L)));
        CLIENT.putRecords("demo", "m2", List.of(new Record(2L), new Record(3L)));
        t.put("endtime", nextSecond());
        CLIENT.putRecords("demo", "m2", List.of(new Record(4L)));
        assertEquals(Set.of(Row.of("m1", 1L), Row.of("m2", 2L), Row.of("m2", 3L)), Set.copyOf(read(t)));
    }

    @Test
    public void writesAccumulateMessagesToTheKeysShard() throws Exception {
        CLIENT.createTopic("demo", "w", 4);
        Map<String, String> t = table("w", "id INT NOT NULL", "f FLOAT", "t TIMESTAMP(3)");
        t.putAll(Map.of("schema.primary-key.name", "pk", "schema.primary-key.columns", "id",
                "timezone", "UTC", "partitionby", "f"));
        LocalDateTime time = LocalDateTime.of(1970, 1, 1, 0, 0, 1, 500_000_000);
        write(t, Tuple2.of(true, Row.of(5, 1.5f, time)), Tuple2.of(false, Row.of(6, 0f, time)));
        List<Record> records = CLIENT.getRecords("demo", "w", Arrays.hashCode(new Object[] {5L}) % 4, 0, 9);
        assertEquals(1, records.size());
        assertArrayEquals(new Object[] {5L, 1.5, 1_000_000L}, records.get(0).getValues());
    }

    @Test
    public void exampleReadsBackWhatItWrote() throws Exception {
        main(null);
    }
}
