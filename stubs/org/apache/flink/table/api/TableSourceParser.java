package org.apache.flink.table.api;

import java.util.List;

import org.apache.flink.table.functions.TableFunction;

/** Host stand-in: a table function that parses a source's output, and the fields it reads. */
public record TableSourceParser(TableFunction<?> parser, List<String> parameters) {}
