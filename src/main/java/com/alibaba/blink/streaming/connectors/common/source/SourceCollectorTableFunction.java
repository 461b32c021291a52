package com.alibaba.blink.streaming.connectors.common.source;

import java.io.Serializable;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.table.functions.TableFunction;

/** A table function that hands its input to a parser and collects what the parser emits. */
@RequiredArgsConstructor
public class SourceCollectorTableFunction<IN, OUT> extends TableFunction<OUT> {

    /**
     * Flink serializes table functions to ship them, so the parser must be Serializable too.
     */
    private final SourceCollector<IN, OUT> parser;

    /**
     * collect needs the collector installed by setCollector, so set it before the first eval.
     */
    public void eval(IN input) { parser.parseAndCollect(input, this::collect); }

    @Override
    public TypeInformation<OUT> getResultType() { return parser.getProducedType(); }

    /** Parses a source's output, handing what it makes to a collector. */
    public interface SourceCollector<IN, OUT> extends Serializable {

        void parseAndCollect(IN input, Consumer<OUT> collector);

        TypeInformation<OUT> getProducedType();
    }
}
