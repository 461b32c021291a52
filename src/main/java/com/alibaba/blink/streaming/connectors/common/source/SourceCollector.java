package com.alibaba.blink.streaming.connectors.common.source;

import java.io.Serializable;
import java.util.function.Consumer;

import org.apache.flink.api.common.typeinfo.TypeInformation;

/** Parses a source's output into what it emits. */
public interface SourceCollector<IN, OUT> extends Serializable {

    void parseAndCollect(IN input, Consumer<OUT> collector);

    TypeInformation<OUT> getProducedType();
}
