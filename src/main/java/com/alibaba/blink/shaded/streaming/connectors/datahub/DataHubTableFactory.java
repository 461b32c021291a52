/*
 * Builds DataHub table sources, sinks and record parsers from a flat map of table properties. Each
 * source or sink path copies the map into TableProperties, validates the credential options
 * through StsParamValidateUtil and requires a non-empty endpoint, project and topic. It then reads
 * optional tuning values into a source or an output-format builder. A topic string containing a
 * comma selects the multi-topic source and parser; any other topic gets the single-topic variants.
 * Stream and batch entry points share one private builder each, so both modes receive identically
 * configured objects.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub;

import com.alibaba.blink.shaded.streaming.connectors.datahub.input.DatahubParser;
import com.alibaba.blink.shaded.streaming.connectors.datahub.input.DatahubTableSource;
import com.alibaba.blink.shaded.streaming.connectors.datahub.multi.DatahubMultiTopicParser;
import com.alibaba.blink.shaded.streaming.connectors.datahub.multi.DatahubMultiTopicTableSource;
import com.alibaba.blink.shaded.streaming.connectors.datahub.sink.DatahubOutputFormat;
import com.alibaba.blink.shaded.streaming.connectors.datahub.sink.DatahubTableSink;
import com.alibaba.blink.streaming.connectors.common.errcode.ConnectorErrors;
import com.alibaba.blink.streaming.connectors.common.exception.InvalidParamException;
import com.alibaba.blink.streaming.connectors.common.exception.NotEnoughParamsException;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollectorTableFunction;
import com.alibaba.blink.streaming.connectors.common.source.SourceFunctionTableSource;
import com.alibaba.blink.streaming.connectors.common.source.SourceUtils;
import com.alibaba.blink.streaming.connectors.common.sts.StsParamValidateUtil;
import com.alibaba.blink.streaming.connectors.common.util.BlinkStringUtil;
import com.alibaba.blink.streaming.connectors.common.util.DateUtil;
import com.alibaba.blink.table.connectors.conf.BlinkOptions;
import com.alibaba.blink.table.factories.BlinkTableFactory;
import com.aliyun.datahub.model.Record;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.api.TableSourceParser;
import org.apache.flink.table.factories.BatchCompatibleTableSinkFactory;
import org.apache.flink.table.factories.BatchTableSourceFactory;
import org.apache.flink.table.factories.StreamTableSinkFactory;
import org.apache.flink.table.factories.StreamTableSourceFactory;
import org.apache.flink.table.factories.TableSourceParserFactory;
import org.apache.flink.table.sinks.BatchCompatibleStreamTableSink;
import org.apache.flink.table.sinks.StreamTableSink;
import org.apache.flink.table.sources.BatchTableSource;
import org.apache.flink.table.sources.StreamTableSource;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;
import org.apache.flink.util.Preconditions;
import org.apache.flink.util.StringUtils;

/** DataHubTableFactory Used for creating Datahub sinks, sources, and table parsers. */
public class DataHubTableFactory
        extends BlinkTableFactory
        implements StreamTableSinkFactory<Tuple2<Boolean, Row>>,
        BatchCompatibleTableSinkFactory<Tuple2<Boolean, Row>>,
        TableSourceParserFactory,
        BatchTableSourceFactory<List<Record>>,
        StreamTableSourceFactory<List<Record>> {

    /**
     * Prefers a parser declared in the DDL; only when SourceUtils returns null does it build a
     * default one, and if DISABLE_DEFAULT_PARSER is true the method returns null instead.
     */
    @Override
    public TableSourceParser createParser(
            String tableName,
            RichTableSchema tableSchema,
            TableProperties properties) {
        TableSourceParser tableSourceParser =
                SourceUtils.createParserFromDDL(tableSchema, properties, classLoader);

        if (tableSourceParser == null) {
            if (!properties.getBoolean(BlinkOptions.DISABLE_DEFAULT_PARSER)) {
                String topic = properties.getString(BlinkOptions.DataHub.TOPIC);
                // A topic such as "t1,t2" selects the multi-topic parser, whose table function is
                // fed the two parameters named topic and records; a single topic such as "t1"
                // falls through to the per-record parser.
                if (topic.contains(",")) {
                    DatahubMultiTopicParser parser =
                            new DatahubMultiTopicParser(tableSchema, properties);
                    List<String> params = new LinkedList<>();
                    Collections.addAll(
                            params,
                            "topic",
                            "records");
                    tableSourceParser = new TableSourceParser(parser, params);
                } else {
                    DatahubParser parser = new DatahubParser(tableName, tableSchema, properties);
                    // The single-topic parser is wrapped in a SourceCollectorTableFunction and
                    // reads its input from the one field f0.
                    tableSourceParser =
                            new TableSourceParser(
                                    new SourceCollectorTableFunction(parser),
                                    Collections.singletonList("f0"));
                }
            }
        }

        return tableSourceParser;
    }

    /**
     * Shared by the batch and stream source factories; throws NotEnoughParamsException when
     * validation fails or a required connection value is empty, and InvalidParamException when a
     * time string cannot be parsed.
     */
    private SourceFunctionTableSource createSource(Map<String, String> props) {

        TableProperties properties = new TableProperties();
        properties.putProperties(props);
        String tableName = properties.readTableNameFromProperties();

        String blinkEnvironmentType =
                properties.getString(BlinkOptions.BLINK_ENVIRONMENT_TYPE_KEY);

        String endPoint = properties.getString(BlinkOptions.DataHub.END_POINT);
        String project = properties.getString(BlinkOptions.DataHub.PROJECT_NAME);
        String topic = properties.getString(BlinkOptions.DataHub.TOPIC);

        String accessId = properties.getString(BlinkOptions.DataHub.ACCESS_ID);
        String accessKey = properties.getString(BlinkOptions.DataHub.ACCESS_KEY);
        // A null result means the credential options passed; any non-null value becomes the
        // message of the exception thrown in the else branch.
        String stsValidateResult =
                StsParamValidateUtil.stsValidate(
                                accessId,
                                accessKey,
                                BlinkOptions.DataHub.PARAMS_READER_HELP_MSG,
                                properties);

        String timeZone = properties.getString(BlinkOptions.TIME_ZONE);
        long startTimeMs = properties.getLong(BlinkOptions.START_TIME_MILLS);
        // This flag may be forced to true further down when a batch job has an end time.
        boolean exitAfterReadFinsh = properties.getBoolean(BlinkOptions.OPTIONAL_EXIT_AFTER_FINISH);

        // Endpoint, project and topic must all be non-empty in addition to the credential check;
        // otherwise nothing is built.
        if (null == stsValidateResult
                && BlinkStringUtil.isNotEmpty(new String[] {endPoint, project, topic})) {
            String startDateTime = properties.getString(BlinkOptions.DataHub.OPTIONAL_START_TIME);
            long startInMs;
            // A START_TIME_MILLS value of -1 makes the start come from the OPTIONAL_START_TIME
            // string in the configured time zone; any other value, for example 5000, is used
            // directly as 5000 ms.
            if (startTimeMs == -1) {
                try {
                    startInMs =
                            DateUtil.parseDateString(
                                    "yyyy-MM-dd HH:mm:ss", startDateTime, timeZone);
                } catch (ParseException e) {
                    throw new InvalidParamException(
                            ConnectorErrors.INST
                                    .incorrectTimeFormatError(startDateTime),
                            e);
                }
            } else {
                startInMs = startTimeMs;
            }
            // The environment type is compared case-insensitively, so "BATCHEXEC" also enables
            // batch mode.
            boolean isBatchMode = "batchExec".equalsIgnoreCase(blinkEnvironmentType);
            String endDateTime = properties.getString(BlinkOptions.DataHub.OPTIONAL_END_TIME);
            // Without an end time, or outside batch mode, the stop bound stays Long.MAX_VALUE, so
            // reading has no upper time limit.
            long stopInMs = Long.MAX_VALUE;
            // A batch job with an end time is bounded: it is told to exit after reading, and its
            // stop time is parsed with the same pattern and time zone as the start.
            if (isBatchMode && !StringUtils.isNullOrWhitespaceOnly(endDateTime)) {
                exitAfterReadFinsh = true;
                try {
                    stopInMs =
                            DateUtil.parseDateString(
                                    "yyyy-MM-dd HH:mm:ss", endDateTime, timeZone);
                } catch (ParseException e) {
                    throw new InvalidParamException(
                            ConnectorErrors.INST
                                    .incorrectTimeFormatError(endDateTime),
                            e);
                }
                // Equal start and stop times are accepted; a stop earlier than the start throws
                // IllegalArgumentException.
                Preconditions.checkArgument(
                        stopInMs >= startInMs, "Start time should be less than stop time");
            }
            int maxRetryTimes = properties.getInteger(BlinkOptions.DataHub.OPTIONAL_MAX_RETRY_TIMES);
            long retryIntervalMs =
                    properties.getLong(BlinkOptions.DataHub.OPTIONAL_RETRY_INTERVAL_MS);
            int batchReadSize =
                    properties.getInteger(BlinkOptions.DataHub.OPTIONAL_BATCH_READ_SIZE);
            boolean isBlob = properties.getBoolean(BlinkOptions.DataHub.OPTIONAL_IS_BLOB);
            // Sources always enable this, whereas the sink reads the same setting from
            // OPTIONAL_ENABLE_PB.
            boolean enablePb = true;
            // The multi-topic source is given the raw start and end strings rather than the parsed
            // millisecond bounds, and the exit-after-read flag is not applied to it.
            if (topic.contains(",")) {
                return new DatahubMultiTopicTableSource(
                        tableName,
                        properties,
                        endPoint,
                        project,
                        topic,
                        accessId,
                        accessKey,
                        startDateTime,
                        endDateTime,
                        maxRetryTimes,
                        retryIntervalMs,
                        batchReadSize)
                        .setBlobData(isBlob)
                        .setEnablePb(enablePb);
            } else {
                // The single-topic source takes the resolved millisecond bounds and the exit flag
                // computed above.
                return new DatahubTableSource(
                        tableName,
                        properties,
                        endPoint,
                        project,
                        topic,
                        accessId,
                        accessKey,
                        startInMs,
                        stopInMs,
                        maxRetryTimes,
                        retryIntervalMs,
                        batchReadSize)
                        .setBlobData(isBlob)
                        .setExitAfterReadFinsh(exitAfterReadFinsh)
                        .setEnablePb(enablePb);
            }
        } else {
            throw new NotEnoughParamsException(stsValidateResult);
        }
    }

    /**
     * Shared by the stream and batch-compatible sink factories; the schema is read from the
     * properties so its primary keys can configure the output format.
     */
    private DatahubTableSink createSink(Map<String, String> props) {

        TableProperties properties = new TableProperties();
        properties.putProperties(props);
        RichTableSchema schema = properties.readSchemaFromProperties(classLoader);
        String endPoint = properties.getString(BlinkOptions.DataHub.END_POINT);
        String project = properties.getString(BlinkOptions.DataHub.PROJECT_NAME);
        String topic = properties.getString(BlinkOptions.DataHub.TOPIC);

        String accessId = properties.getString(BlinkOptions.DataHub.ACCESS_ID);
        String accessKey = properties.getString(BlinkOptions.DataHub.ACCESS_KEY);
        String timeZone = properties.getString(BlinkOptions.TIME_ZONE);

        String partitionBy = properties.getString(BlinkOptions.PARTITION_BY);
        boolean shuffleEmptyKey = properties.getBoolean(BlinkOptions.SHUFFLE_EMPTY_KEY);

        boolean reserveMs = properties.getBoolean(BlinkOptions.TIMESTAMP_RESERVE_MILLISECOND);

        // An unset or blank option leaves hashFields null; otherwise the string is split on commas
        // without trimming, so "a,b" gives two fields and "a, b" gives "a" and " b".
        String hashFieldsStr = properties.getString(BlinkOptions.DataHub.OPTIONAL_HASH_FIELDS);
        String[] hashFields = null;
        if (!StringUtils.isNullOrWhitespaceOnly(hashFieldsStr)) {
            hashFields = hashFieldsStr.split(",");
        }

        // Unlike the source, the sink uses the writer help message when reporting credential
        // problems.
        String stsValidateResult =
                StsParamValidateUtil.stsValidate(
                accessId, accessKey, BlinkOptions.DataHub.PARAMS_WRITER_HELP_MSG, properties);

        if (null == stsValidateResult
                && BlinkStringUtil.isNotEmpty(new String[] {endPoint, project, topic})) {
            // Maximum retries, buffer size, batch size and batch timeout are read only after
            // validation succeeds.
            int maxRetryTimes = properties.getInteger(BlinkOptions.DataHub.OPTIONAL_MAX_RETRY_TIMES);
            int bufferSize = properties.getInteger(BlinkOptions.DataHub.OPTIONAL_WRITE_BUFFER_SIZE);
            int batchSize = properties.getInteger(BlinkOptions.DataHub.OPTIONAL_WRITE_BATCH_SIZE);
            long batchTimeout =
                    properties.getLong(BlinkOptions.DataHub.OPTIONAL_WRITE_BATCH_TIMEOUT_MS);
            // When a flush interval is present it replaces the batch write timeout, so setting
            // both leaves the flush interval in effect.
            if (properties.contains(BlinkOptions.DataHub.OPTIONAL_FLUSH_INTERVAL_MS)) {
                batchTimeout =
                        properties.getLong(BlinkOptions.DataHub.OPTIONAL_FLUSH_INTERVAL_MS);
            }

            boolean enablePb = properties.getBoolean(BlinkOptions.DataHub.OPTIONAL_ENABLE_PB);

            // All connection and tuning values go into one builder, which the sink owns and uses
            // to create its output format.
            DatahubOutputFormat.Builder outputFormatBuilder = new DatahubOutputFormat.Builder();
            outputFormatBuilder
                    .setEndPoint(endPoint)
                    .setAccessId(accessId)
                    .setAccessKey(accessKey)
                    .setProjectName(project)
                    .setTopicName(topic)
                    .setPrimaryKeys(schema.getPrimaryKeys())
                    .setBufferSize(bufferSize)
                    .setBatchSize(batchSize)
                    .setMaxRetryTimes(maxRetryTimes)
                    .setBatchWriteTimeout(batchTimeout)
                    .setProperties(properties)
                    .setTimeZone(timeZone)
                    .setReserveMs(reserveMs)
                    .setHashFields(hashFields)
                    .setEnablePb(enablePb);

            DatahubTableSink sink = new DatahubTableSink(outputFormatBuilder, schema);
            // Partitioning is applied only for a non-empty partition field, and the empty-key
            // shuffle setting is passed on only in that case.
            if (partitionBy != null && !partitionBy.isEmpty()) {
                sink.setPartitionedField(partitionBy);
                sink.setShuffleEmptyKey(shuffleEmptyKey);
            }
            return sink;
        } else {
            // Reached when credential validation fails or the endpoint, project or topic is empty.
            throw new NotEnoughParamsException(stsValidateResult);
        }
    }

    @Override
    protected List<String> supportedSpecificProperties() {
        // The option keys that this connector accepts beyond the common ones.
        return BlinkOptions.DataHub.SUPPORTED_KEYS;
    }

    @Override
    protected Map<String, String> requiredContextSpecific() {
        // The factory matches only property sets whose connector type is DATAHUB and whose
        // property version is 1.
        Map<String, String> context = new HashMap<>();
        context.put("connector.type", "DATAHUB");
        context.put("connector.property-version", "1");
        return context;
    }

    @Override
    public StreamTableSink<Tuple2<Boolean, Row>> createStreamTableSink(Map<String, String> properties) {
        // Stream and batch-compatible sinks come from the same builder, so they are configured
        // identically.
        return createSink(properties);
    }

    @Override
    public BatchCompatibleStreamTableSink<Tuple2<Boolean, Row>> createBatchCompatibleTableSink(
            Map<String, String> properties) {
        return createSink(properties);
    }

    @Override
    public BatchTableSource createBatchTableSource(Map<String, String> properties) {
        // Batch and stream sources share createSource; batch mode differs only through the
        // environment type read there.
        return createSource(properties);
    }

    @Override
    public StreamTableSource createStreamTableSource(Map<String, String> properties) {
        return createSource(properties);
    }
}
