package org.apache.flink.table.api;

import java.util.List;

import org.apache.flink.table.functions.TableFunction;

/** Host stand-in: a table function that parses a source's output, and the fields it reads. */
public class TableSourceParser {

    private final TableFunction<?> parser;
    private final List<String> parameters;

    public TableSourceParser(TableFunction<?> parser, List<String> parameters) {
        this.parser = parser;
        this.parameters = parameters;
    }

    public TableFunction<?> getParser() { return parser; }

    public List<String> getParameters() { return parameters; }
}
