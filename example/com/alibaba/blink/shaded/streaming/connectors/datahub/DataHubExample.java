package com.alibaba.blink.shaded.streaming.connectors.datahub;

import com.aliyun.datahub.DatahubClient;

import java.time.LocalDateTime;
import java.util.*;
import java.util.stream.IntStream;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.factories.*;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;
import org.apache.flink.util.Collector;

/** Example host: does the table layer's part, writing rows to a DataHub topic and reading them. */
public class DataHubExample {

    public static void main(String[] args) throws Exception {
        Map<String, String> table = table("orders", "id BIGINT", "item VARCHAR", "price DOUBLE",
                "ordered TIMESTAMP(3)");
        table.put("timezone", "UTC");
        new DatahubClient("local", "id", "key", false).createTopic("demo", "orders", 2);
        write(table, Row.of(1L, "apple", 1.25, LocalDateTime.parse("2026-12-01T08:30:00")),
                Row.of(2L, "pear", 0.8, LocalDateTime.parse("2026-12-02T09:45:10")));
        table.put("blinkenvironmenttypekey", "batchExec");
        table.put("endtime", "2100-01-01 00:00:00");
        read(table).forEach(System.out::println);
    }

    /** A DataHub table's properties: its topic and its columns, each a name and a type. */
    public static Map<String, String> table(String topic, String... columns) {
        Map<String, String> table = new HashMap<>(Map.of("connector.type", "DATAHUB",
                "connector.property-version", "1", "endpoint", "local", "project", "demo",
                "topic", topic, "accessid", "id", "accesskey", "key"));
        for (int i = 0; i < columns.length; i++) {
            table.put("schema." + i + ".name", columns[i].split(" ", 2)[0]);
            table.put("schema." + i + ".data-type", columns[i].split(" ", 2)[1]);
        }
        return table;
    }

    /** Writes the rows as accumulate messages through the table's sink in a Flink job. */
    public static void write(Map<String, String> table, Row... rows) throws Exception {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        TableFactoryService.find(StreamTableSinkFactory.class, table).createStreamTableSink(table)
                .consumeDataStream(env.fromData(Arrays.stream(rows).map(r -> Tuple2.of(true, r))
                        .toArray(Tuple2[]::new)));
        env.execute();
    }

    /** Reads the table through its batch source and its factory's parser in a Flink job. */
    public static List<Row> read(Map<String, String> table) throws Exception {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        TableProperties properties = new TableProperties().putProperties(table);
        TableFunction<Row> parser = (TableFunction<Row>) TableFactoryService
                .find(TableSourceParserFactory.class, table)
                .createParser(null, properties.readSchemaFromProperties(null), properties)
                .getParser();
        DataStream<Object> stream = TableFactoryService.find(BatchTableSourceFactory.class, table)
                .createBatchTableSource(table).getBoundedStream(env);
        return stream.flatMap((Object value, Collector<Row> out) -> {
            // The parser's eval takes the source's f0, the whole value, or a row's fields.
            Object[] fields = value instanceof Row
                    ? IntStream.range(0, 2).mapToObj(((Row) value)::getField).toArray()
                    : new Object[] {value};
            parser.setCollector(out);
            for (var method : parser.getClass().getMethods()) {
                if (method.getName().equals("eval")) {
                    method.invoke(parser, fields);
                }
            }
        }).returns(parser.getResultType()).executeAndCollect(1000);
    }
}
