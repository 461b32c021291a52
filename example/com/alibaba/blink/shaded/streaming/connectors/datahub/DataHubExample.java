/*
 * Writes two records into a DataHub topic kept in this JVM, describes that topic as a table's
 * property map, and reads it back as the table layer would. read matches the map to a parser
 * factory and a batch source factory, runs the source as a local Flink job, and feeds each
 * collected batch of records to the parser, whose collector fills the list it returns.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub;

import com.alibaba.blink.streaming.connectors.common.source.SourceCollectorTableFunction;
import com.aliyun.datahub.DatahubClient;
import com.aliyun.datahub.model.Record;

import java.util.*;

import org.apache.flink.api.common.functions.util.ListCollector;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.factories.*;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;

/** Example host: puts records into a DataHub topic, then reads them as the table layer does. */
public class DataHubExample {

    public static void main(String[] args) throws Exception {
        DatahubClient client = new DatahubClient("local", "id", "key", false);
        client.createTopic("demo", "orders", 2);
        client.putRecords("demo", "orders", List.of(
                new Record(1L, "pear", 0.5, 1_796_117_400_000_000L),
                new Record(2L, "plum", 2.25, 1_796_234_700_000_000L)));
        Map<String, String> table =
                table("orders", "id BIGINT", "item VARCHAR", "price DOUBLE", "at TIMESTAMP(3)");
        // With this flag the source ends on the first pass that finds every shard drained; without
        // it, that pass must also begin at or after the stop time.
        table.put("exitafterreadfinish", "true");
        read(table).forEach(System.out::println);
    }

    /** A DataHub table's properties: its topic, and its columns as names and types. */
    public static Map<String, String> table(String topic, String... columns) {
        Map<String, String> table = new HashMap<>(Map.of("connector.type", "DATAHUB",
                "connector.property-version", "1", "endpoint", "local", "project", "demo",
                "topic", topic, "accessid", "id", "accesskey", "key", "timezone", "UTC"));
        for (int i = 0; i < columns.length; i++) {
            table.put("schema." + i + ".name", columns[i].split(" ")[0]);
            // A split limit of 2 keeps a type that holds a space whole, so "e DECIMAL(10, 2)"
            // gives name e and type DECIMAL(10, 2).
            table.put("schema." + i + ".data-type", columns[i].split(" ", 2)[1]);
        }
        return table;
    }

    /** Reads the table through its batch source, in a Flink job, and its factory's parser. */
    public static List<Row> read(Map<String, String> table) throws Exception {
        TableProperties properties = new TableProperties().putProperties(table);
        // The cast holds only if the matched factory's parser is a SourceCollectorTableFunction,
        // whose eval hands a batch to the wrapped parser and sends its output to collect.
        var parser = (SourceCollectorTableFunction<Object, Row>) TableFactoryService
                .find(TableSourceParserFactory.class, table)
                .createParser(null, properties.readSchemaFromProperties(null), properties).parser();
        List<Row> rows = new ArrayList<>();
        // The collector must be in place before the first eval, because eval's rows reach this
        // list only through it.
        parser.setCollector(new ListCollector<>(rows));
        // executeAndCollect keeps at most 1000 elements, and each element is one shard's batch of
        // records, not one row.
        TableFactoryService.find(BatchTableSourceFactory.class, table).createBatchTableSource(table)
                .getBoundedStream(StreamExecutionEnvironment.getExecutionEnvironment())
                .executeAndCollect(1000).forEach(parser::eval);
        return rows;
    }
}
