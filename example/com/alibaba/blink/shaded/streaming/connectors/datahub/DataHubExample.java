package com.alibaba.blink.shaded.streaming.connectors.datahub;

import com.aliyun.datahub.DatahubClient;

import java.time.LocalDateTime;
import java.util.*;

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
        Map<String, String> table =
                table("orders", "id BIGINT", "item VARCHAR", "price DOUBLE", "at TIMESTAMP(3)");
        new DatahubClient("local", "id", "key", false).createTopic("demo", "orders", 2);
        write(table, Tuple2.of(true, Row.of(1L, "pear", 0.5, LocalDateTime.of(2026, 12, 1, 9, 30))),
                Tuple2.of(true, Row.of(2L, "plum", 2.25, LocalDateTime.of(2026, 12, 2, 18, 5))));
        table.putAll(Map.of("blinkenvironmenttypekey", "batchExec", "endtime", "2100-01-01 00:00:00"));
        read(table).forEach(System.out::println);
    }

    /** A DataHub table's properties: its topic, and its columns as names and types. */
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

    /** Sends the changes through the table's sink in a Flink job. */
    public static void write(Map<String, String> table, Tuple2<Boolean, Row>... rows)
            throws Exception {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        TableFactoryService.find(StreamTableSinkFactory.class, table).createStreamTableSink(table)
                .consumeDataStream(env.fromData(rows));
        env.execute();
    }

    /** Reads the table through its batch source and its factory's parser in a Flink job. */
    public static List<Row> read(Map<String, String> table) throws Exception {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        TableProperties properties = new TableProperties().putProperties(table);
        TableFunction<Row> parser = (TableFunction<Row>) TableFactoryService
                .find(TableSourceParserFactory.class, table)
                .createParser(null, properties.readSchemaFromProperties(null), properties).parser();
        DataStream<Object> stream = TableFactoryService.find(BatchTableSourceFactory.class, table)
                .createBatchTableSource(table).getBoundedStream(env);
        return stream.flatMap((Object value, Collector<Row> out) -> {
            // The parser takes the source's f0, the whole value, or a row's topic and records.
            Object[] fields = value instanceof Row
                    ? new Object[] {((Row) value).getField(0), ((Row) value).getField(1)}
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
