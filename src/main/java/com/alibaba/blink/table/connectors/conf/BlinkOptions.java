/*
 * Declares the option keys the connectors read: options for any table in the outer class and
 * DataHub ones in the nested class. Each class's keys are gathered by reflection into its
 * SUPPORTED_KEYS, and BlinkTableFactory adds the outer list to every factory's supported
 * properties.
 */
package com.alibaba.blink.table.connectors.conf;

import static org.apache.flink.configuration.ConfigOptions.key;
import static org.apache.flink.util.function.FunctionUtils.uncheckedFunction;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.flink.configuration.ConfigOption;

/** The table options that the connectors read, keyed in lower case. */
public class BlinkOptions {

    public static final ConfigOption<String>
            BLINK_ENVIRONMENT_TYPE_KEY = key("blinkenvironmenttypekey").noDefaultValue(),
            TIME_ZONE = key("timezone").noDefaultValue(),
            PARTITION_BY = key("partitionby").noDefaultValue(),
            PARSER = key("parser").noDefaultValue(); // a TableFunction class that parses the source
    public static final ConfigOption<Long> START_TIME_MILLS = key("starttimems").defaultValue(-1L);
    public static final ConfigOption<Boolean>
            OPTIONAL_EXIT_AFTER_FINISH = key("exitafterreadfinish").defaultValue(false),
            SHUFFLE_EMPTY_KEY = key("shuffleemptykey").defaultValue(false),
            TIMESTAMP_RESERVE_MILLISECOND = key("reservemillisecond").defaultValue(false),
            DISABLE_DEFAULT_PARSER = key("disabledefaultparser").defaultValue(false);
    /**
     * Static fields initialize in textual order, so this must follow every option; placed earlier,
     * f.get(null) would read null for later options and key() would throw. It holds the nine outer
     * keys, not the nested class's.
     */
    public static final List<String> SUPPORTED_KEYS = keys(BlinkOptions.class); // after the options

    private static List<String> keys(Class<?> options) {
        // getFields returns only the public fields of the class and its supertypes, not those of
        // nested classes. The exact-type test keeps ConfigOption fields and skips the String and
        // List constants.
        return Arrays.stream(options.getFields()).filter(f -> f.getType() == ConfigOption.class)
                .map(uncheckedFunction(f -> ((ConfigOption<?>) f.get(null)).key()))
                .collect(Collectors.toList());
    }

    /** The DataHub table's options. */
    public static class DataHub {

        public static final ConfigOption<String>
                END_POINT = key("endpoint").noDefaultValue(),
                PROJECT_NAME = key("project").noDefaultValue(),
                TOPIC = key("topic").noDefaultValue(),
                ACCESS_ID = key("accessid").noDefaultValue(),
                ACCESS_KEY = key("accesskey").noDefaultValue(),
                OPTIONAL_START_TIME = key("starttime").defaultValue("1970-01-01 00:00:00"),
                OPTIONAL_END_TIME = key("endtime").noDefaultValue(),
                OPTIONAL_HASH_FIELDS = key("hashfields").noDefaultValue();
        public static final ConfigOption<Integer>
                OPTIONAL_MAX_RETRY_TIMES = key("maxretrytimes").defaultValue(20),
                OPTIONAL_BATCH_READ_SIZE = key("batchreadsize").defaultValue(10),
                OPTIONAL_WRITE_BATCH_SIZE = key("batchsize").defaultValue(300),
                OPTIONAL_WRITE_BUFFER_SIZE = key("buffersize").defaultValue(3000);
        /**
         * A bare key's noDefaultValue yields a String option, so flushintervalms needs longType()
         * to be a Long option without a default; the other options take their type from their
         * default.
         */
        public static final ConfigOption<Long>
                OPTIONAL_RETRY_INTERVAL_MS = key("retryintervalms").defaultValue(1000L),
                OPTIONAL_WRITE_BATCH_TIMEOUT_MS = key("batchwritetimeoutms").defaultValue(5000L),
                OPTIONAL_FLUSH_INTERVAL_MS = key("flushintervalms").longType().noDefaultValue();
        public static final ConfigOption<Boolean>
                OPTIONAL_IS_BLOB = key("isblob").defaultValue(false),
                OPTIONAL_ENABLE_PB = key("enablepb").defaultValue(false);
        /**
         * StsParamValidateUtil hands back the help text it is given when the access id or key is
         * null or blank.
         */
        public static final String PARAMS_READER_HELP_MSG =
                "A DataHub reader needs endpoint, project, topic, accessid and accesskey.";
        public static final String PARAMS_WRITER_HELP_MSG =
                "A DataHub writer needs endpoint, project, topic, accessid and accesskey.";
        /**
         * Gathers the 17 DataHub keys, and is declared last for the same reason of initialization
         * order.
         */
        public static final List<String> SUPPORTED_KEYS = keys(DataHub.class);
    }
}
