package com.alibaba.blink.shaded.streaming.connectors.datahub.input;

import com.alibaba.blink.streaming.connectors.common.source.SourceCollector;
import com.alibaba.blink.table.connectors.conf.BlinkOptions;
import com.aliyun.datahub.model.Record;

import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.function.Consumer;

import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;

/** Turns each DataHub record into a row of the table's columns, converted to their types. */
public class DatahubParser implements SourceCollector<List<Record>, Row> {

    private final RowTypeInfo rowType;
    private final ZoneId zone;

    public DatahubParser(String tableName, RichTableSchema schema, TableProperties properties) {
        rowType = new RowTypeInfo(schema.columnTypes(), schema.columnNames());
        String timeZone = properties.getString(BlinkOptions.TIME_ZONE);
        zone = timeZone == null ? ZoneId.systemDefault() : ZoneId.of(timeZone);
    }

    @Override
    public void parseAndCollect(List<Record> records, Consumer<Row> collector) {
        records.forEach(record -> collector.accept(toRow(record, 0)));
    }

    @Override
    public RowTypeInfo getProducedType() { return rowType; }

    /** A row whose columns from the first on take the record's fields; missing ones are null. */
    public Row toRow(Record record, int first) {
        Row row = new Row(rowType.getArity());
        Object[] values = record.getValues();
        for (int i = first; i < row.getArity() && i - first < values.length; i++) {
            row.setField(i, convert(values[i - first], rowType.getTypeAt(i).getTypeClass()));
        }
        return row;
    }

    private Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return type == String.class && value != null ? value.toString() : value;
        }
        Number number = (Number) value;
        switch (type.getSimpleName()) {
            case "Integer":
                return number.intValue();
            case "Short":
                return number.shortValue();
            case "Byte":
                return number.byteValue();
            case "Double":
                return number.doubleValue();
            case "Float":
                return number.floatValue();
            case "LocalDateTime":
                return LocalDateTime.ofInstant(Instant.EPOCH.plus(number.longValue(), ChronoUnit.MICROS), zone);
            default:
                return type == String.class ? value.toString() : value;
        }
    }
}
