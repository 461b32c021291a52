package com.alibaba.blink.streaming.connectors.common.source;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.table.functions.TableFunction;

/** A table function that hands its input to a parser and collects what the parser emits. */
public class SourceCollectorTableFunction<IN, OUT> extends TableFunction<OUT> {

    private final SourceCollector<IN, OUT> parser;

    public SourceCollectorTableFunction(SourceCollector<IN, OUT> parser) { this.parser = parser; }

    public void eval(IN input) { parser.parseAndCollect(input, this::collect); }

    @Override
    public TypeInformation<OUT> getResultType() { return parser.getProducedType(); }
}
