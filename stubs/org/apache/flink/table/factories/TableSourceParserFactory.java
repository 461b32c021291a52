package org.apache.flink.table.factories;

import org.apache.flink.table.api.*;
import org.apache.flink.table.util.TableProperties;

/** Host stand-in: a factory of the parsers that turn a source's output into a table's rows. */
public interface TableSourceParserFactory extends TableFactory {

    TableSourceParser createParser(String tableName, RichTableSchema schema, TableProperties props);
}
