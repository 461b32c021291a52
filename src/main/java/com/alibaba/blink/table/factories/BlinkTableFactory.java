/*
 * Gives each connector factory its required context from the subclass, and its supported keys as
 * the subclass's own keys plus the shared option and table keys.
 */
package com.alibaba.blink.table.factories;

import com.alibaba.blink.table.connectors.conf.BlinkOptions;

import java.util.*;

import org.apache.flink.table.factories.TableFactory;
import org.apache.flink.table.util.TableProperties;

/** A connector's table factory: its own context and keys, and the keys every table accepts. */
public abstract class BlinkTableFactory implements TableFactory {

    protected ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

    @Override
    public Map<String, String> requiredContext() { return requiredContextSpecific(); }

    @Override
    public List<String> supportedProperties() {
        // The copy keeps the additions out of the subclass's list, which may be a shared constant
        // or immutable; duplicates are not removed.
        List<String> keys = new ArrayList<>(supportedSpecificProperties());
        keys.addAll(BlinkOptions.SUPPORTED_KEYS);
        keys.addAll(TableProperties.SUPPORTED_KEYS);
        return keys;
    }

    protected abstract List<String> supportedSpecificProperties();

    protected abstract Map<String, String> requiredContextSpecific();
}
