package org.apache.flink.table.util;

import java.util.*;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.api.*;
import org.apache.flink.table.descriptors.DescriptorProperties;

/** Host stand-in: a table's properties, with the keys of its name and schema. */
public class TableProperties extends Configuration {

    public static final List<String> SUPPORTED_KEYS =
            List.of("tablename", "schema.#.name", "schema.#.data-type",
                    "schema.primary-key.name", "schema.primary-key.columns");

    public TableProperties putProperties(Map<String, String> properties) {
        properties.forEach(this::setString);
        return this;
    }

    public String readTableNameFromProperties() { return getString("tablename", null); }

    public RichTableSchema readSchemaFromProperties(ClassLoader classLoader) {
        DescriptorProperties descriptor = new DescriptorProperties(true);
        descriptor.putProperties(toMap());
        TableSchema schema = descriptor.getTableSchema("schema");
        return new RichTableSchema(schema.getFieldNames(), schema.getFieldTypes(),
                schema.getPrimaryKey().map(key -> key.getColumns()).orElse(List.of()));
    }
}
