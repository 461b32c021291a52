/*
 * Converts each batch of DataHub records into rows typed by the table's schema and passes each row
 * to the given collector. The row type, and the zone from the timezone option or else the JVM's
 * default, are fixed at construction. convert maps each value by position, and getProducedType
 * reports the row type to the wrapping table function.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.input;

import com.alibaba.blink.streaming.connectors.common.source.SourceCollectorTableFunction.SourceCollector;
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
        for (Record record : records) {
            Row row = new Row(rowType.getArity()); // missing fields stay null
            Object[] values = record.getValues();
            // Fields are filled by position up to the shorter of the row and the record, so a
            // one-value record in six columns leaves five nulls, and extra values are dropped.
            for (int i = 0; i < row.getArity() && i < values.length; i++) {
                row.setField(i, convert(values[i], rowType.getTypeAt(i).getTypeClass()));
            }
            collector.accept(row);
        }
    }

    @Override
    public RowTypeInfo getProducedType() { return rowType; }

    private Object convert(Object value, Class<?> type) {
        if (type == String.class && value != null) {
            return value.toString();
        }
        // Non-numbers pass through unchanged. Numbers are narrowed to the column's class, so 2L
        // becomes 2 in an INT column, while classes not listed, such as Long or BigDecimal, keep
        // the value as it is.
        return !(value instanceof Number number) ? value : switch (type.getSimpleName()) {
            case "Integer" -> number.intValue();
            case "Short" -> number.shortValue();
            case "Byte" -> number.byteValue();
            case "Double" -> number.doubleValue();
            case "Float" -> number.floatValue();
            // The number counts microseconds since the epoch and is shown as wall time in the
            // zone: 1_000_001_000 in UTC gives 16 min 40.001 s past the epoch.
            case "LocalDateTime" -> LocalDateTime.ofInstant(
                    Instant.EPOCH.plus(number.longValue(), ChronoUnit.MICROS), zone);
            default -> value;
        };
    }
}
