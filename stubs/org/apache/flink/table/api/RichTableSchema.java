package org.apache.flink.table.api;

import java.util.List;

import org.apache.flink.api.common.typeinfo.TypeInformation;

/** Host stand-in: the table layer's schema of a table, its columns and primary key. */
public class RichTableSchema {

    private final String[] columnNames;
    private final TypeInformation<?>[] columnTypes;
    private final List<String> primaryKeys;

    public RichTableSchema(String[] names, TypeInformation<?>[] types, List<String> primaryKeys) {
        this.columnNames = names;
        this.columnTypes = types;
        this.primaryKeys = primaryKeys;
    }

    public String[] getColumnNames() { return columnNames; }

    public TypeInformation<?>[] getColumnTypes() { return columnTypes; }

    public List<String> getPrimaryKeys() { return primaryKeys; }
}
