package com.alibaba.blink.shaded.streaming.connectors.datahub.multi;

import com.alibaba.blink.shaded.streaming.connectors.datahub.input.DatahubParser;
import com.aliyun.datahub.model.Record;

import java.util.List;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;

/** Turns each record of a topic into a row: the topic's name, then the record's fields. */
public class DatahubMultiTopicParser extends TableFunction<Row> {

    private final DatahubParser parser;

    public DatahubMultiTopicParser(RichTableSchema schema, TableProperties properties) {
        parser = new DatahubParser(null, schema, properties);
    }

    public void eval(String topic, List<Record> records) {
        for (Record record : records) {
            Row row = parser.toRow(record, 1);
            row.setField(0, topic);
            collect(row);
        }
    }

    @Override
    public TypeInformation<Row> getResultType() { return parser.getProducedType(); }
}
