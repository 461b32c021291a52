package org.apache.flink.table.api;

import java.util.List;

import org.apache.flink.api.common.typeinfo.TypeInformation;

/** Host stand-in: the table layer's schema of a table, its columns and primary key. */
public record RichTableSchema(
        String[] columnNames, TypeInformation<?>[] columnTypes, List<String> primaryKeys) {

    public List<String> getPrimaryKeys() { return primaryKeys; }
}
