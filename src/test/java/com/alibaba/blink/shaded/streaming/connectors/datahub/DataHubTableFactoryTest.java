package com.alibaba.blink.shaded.streaming.connectors.datahub;

import static org.junit.Assert.*;

import com.alibaba.blink.streaming.connectors.common.exception.*;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollectorTableFunction;
import com.aliyun.datahub.DatahubClient;
import com.aliyun.datahub.model.Record;

import java.math.BigDecimal;
import java.time.*;
import java.util.*;

import org.apache.flink.api.common.functions.util.ListCollector;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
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

    private static Map<String, String> table(String topic, String... columns) {
        Map<String, String> table = new HashMap<>(Map.of("connector.type", "DATAHUB",
                "connector.property-version", "1", "endpoint", "local", "project", "demo",
                "topic", topic, "accessid", "id", "accesskey", "key", "timezone", "UTC"));
        for (int i = 0; i < columns.length; i++) {
            table.put("schema." + i + ".name", columns[i].split(" ")[0]);
            table.put("schema." + i + ".data-type", columns[i].split(" ", 2)[1]);
        }
        return table;
    }

    private static Set<Row> read(Map<String, String> table) throws Exception {
        TableProperties properties = new TableProperties().putProperties(table);
        var parser = (SourceCollectorTableFunction<Object, Row>) FACTORY
                .createParser(null, properties.readSchemaFromProperties(null), properties).parser();
        List<Row> rows = new ArrayList<>();
        parser.setCollector(new ListCollector<>(rows));
        FACTORY.createBatchTableSource(table)
                .getBoundedStream(StreamExecutionEnvironment.getExecutionEnvironment())
                .executeAndCollect(1000).forEach(parser::eval);
        return Set.copyOf(rows);
    }

    private static String nextSecond() throws InterruptedException {
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0).toString().replace('T', ' ');
    }

    @Test
    public void findsTheFactoryAndChecksParameters() {
        Map<String, String> t = table("t", "a BIGINT");
        assertSame(FACTORY.getClass(),
                TableFactoryService.find(StreamTableSourceFactory.class, t).getClass());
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
        CLIENT.putRecords("demo", "one", List.of(new Record(0L)));
        Thread.sleep(2);
        Map<String, String> t = table("one", "a INT", "b DOUBLE", "c VARCHAR", "d BOOLEAN",
                "e DECIMAL(10, 2)", "f TIMESTAMP(3)");
        t.putAll(Map.of("starttimems", "" + System.currentTimeMillis(),
                "blinkenvironmenttypekey", "batchExec", "maxretrytimes", "1"));
        CLIENT.putRecords("demo", "one", List.of(new Record(1L),
                new Record(2L, 1.5, 3L, true, BigDecimal.TEN, 1_000_001_000L)));
        t.put("endtime", nextSecond());
        CLIENT.putRecords("demo", "one", List.of(new Record(9L)));
        assertEquals(Set.of(Row.of(1, null, null, null, null, null), Row.of(2, 1.5, "3", true,
                BigDecimal.TEN, LocalDateTime.of(1970, 1, 1, 0, 16, 40, 1_000_000))), read(t));
        t.remove("endtime");
        t.put("exitafterreadfinish", "true");
        assertEquals(3, read(t).size());
        t.put("topic", "none");
        assertThrows(Exception.class, () -> read(t));
        TableProperties props = new TableProperties().putProperties(t);
        props.setString("disabledefaultparser", "true");
        assertNull(FACTORY.createParser(null, null, props));
        props.setString("parser", Parser.class.getName());
        assertTrue(FACTORY.createParser(null, null, props).parser() instanceof Parser);
    }

    /** A table's own parser. */
    public static class Parser extends TableFunction<Row> {}
}
