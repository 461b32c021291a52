package com.alibaba.blink.streaming.connectors.common.source;

import java.io.Serializable;
import java.util.function.Consumer;

import org.apache.flink.api.common.typeinfo.TypeInformation;

/** Parses a source's output, handing what it makes to a collector. */
public interface SourceCollector<IN, OUT> extends Serializable {

    void parseAndCollect(IN input, Consumer<OUT> collector);

    TypeInformation<OUT> getProducedType();
}
