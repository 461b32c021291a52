/*
 * Drives DataHubTableFactory through the calls the table layer makes, against the in-JVM DataHub
 * client. One test checks that bad start times, a blank key and an unknown property are rejected.
 * The other stores records with chosen times, then checks which of them become rows, how their
 * values convert, and which parser the factory returns.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub;

import static com.alibaba.blink.shaded.streaming.connectors.datahub.DataHubExample.*;
import static org.junit.Assert.*;

import com.alibaba.blink.streaming.connectors.common.exception.*;
import com.aliyun.datahub.DatahubClient;
import com.aliyun.datahub.model.Record;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.*;

import org.apache.flink.table.api.NoMatchingTableFactoryException;
import org.apache.flink.table.factories.*;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;
import org.junit.Test;

/** Runs each job of the DataHub table as the table layer joins it, on the DataHub stand-in. */
public class DataHubTableFactoryTest {

    private static final DatahubClient CLIENT = new DatahubClient("local", "id", "key", false);
    private static final DataHubTableFactory FACTORY = new DataHubTableFactory();

    private static void put(String topic, long time, Record... records) {
        CLIENT.putRecords("demo", topic, List.of(records));
        // Times are set after putRecords, which stamps the current time; the stored records are
        // these same objects, so this decides each record's time.
        Arrays.stream(records).forEach(record -> record.setSystemTime(time));
    }

    @Test
    public void findsTheFactoryAndChecksParameters() {
        Map<String, String> t = table("t", "a BIGINT");
        // t changes step by step, so each later check still carries the earlier bad values; here
        // the start time comes after the end time.
        t.putAll(Map.of("starttime", "2026-01-02 00:00:00", "endtime", "2026-01-01 00:00:00",
                "blinkenvironmenttypekey", "batchExec"));
        assertThrows(IllegalArgumentException.class, () -> FACTORY.createBatchTableSource(t));
        t.put("starttime", "today");
        assertThrows(InvalidParamException.class, () -> FACTORY.createStreamTableSource(t));
        t.put("accesskey", "");
        assertThrows(NotEnoughParamsException.class, () -> FACTORY.createStreamTableSink(t));
        t.put("unknown", "");
        assertThrows(NoMatchingTableFactoryException.class,
                () -> TableFactoryService.find(StreamTableSinkFactory.class, t));
    }

    @Test
    public void readsOneTopicFromStartToEnd() throws Exception {
        CLIENT.createTopic("demo", "one", 2);
        put("one", 999, new Record(0L));
        put("one", 1000, new Record(1L),
                new Record(2L, 1.5, 3L, true, BigDecimal.TEN, 1_000_001_000L));
        put("one", 2000, new Record(9L));
        Map<String, String> t = table("one", "a INT", "b DOUBLE", "c VARCHAR", "d BOOLEAN",
                "e DECIMAL(10, 2)", "f TIMESTAMP(3)");
        // The expected rows show the records stamped 999 and 2000 dropped and both at 1000 kept;
        // maxretrytimes 1 makes the later missing-topic read fail after two attempts.
        t.putAll(Map.of("starttimems", "1000", "endtime", "1970-01-01 00:00:02",
                "blinkenvironmenttypekey", "batchExec", "maxretrytimes", "1"));
        // Row 1 has one value, so five fields stay null; row 2 shows 3L read as "3" and
        // 1_000_001_000 microseconds as 16 min 40.001 s past the epoch in UTC. The rows are
        // compared as a set because the two records went to different shards.
        assertEquals(Set.of(Row.of(1, null, null, null, null, null), Row.of(2, 1.5, "3", true,
                BigDecimal.TEN, LocalDateTime.of(1970, 1, 1, 0, 16, 40, 1_000_000))),
                Set.copyOf(read(t)));
        t.remove("endtime");
        t.put("exitafterreadfinish", "true");
        // With no end time and the flag set, the record at 2000 now counts too, while starttimems
        // still drops the one at 999.
        assertEquals(3, read(t).size());
        t.put("topic", "none");
        assertThrows(Exception.class, () -> read(t));
        TableProperties props = new TableProperties().putProperties(t);
        props.setString("disabledefaultparser", "true");
        assertNull(FACTORY.createParser(null, null, props));
        // Parser is public and static with an implicit public no-argument constructor, which
        // SourceUtils' reflective construction needs.
        props.setString("parser", Parser.class.getName());
        assertTrue(FACTORY.createParser(null, null, props).parser() instanceof Parser);
    }

    /** A table's own parser. */
    public static class Parser extends TableFunction<Row> {}
}
