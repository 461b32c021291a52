package com.alibaba.blink.shaded.streaming.connectors.datahub.multi;

import com.alibaba.blink.shaded.streaming.connectors.datahub.input.DatahubTableSource;
import com.alibaba.blink.streaming.connectors.common.errcode.ConnectorErrors;
import com.alibaba.blink.streaming.connectors.common.exception.InvalidParamException;
import com.alibaba.blink.streaming.connectors.common.util.DateUtil;
import com.alibaba.blink.table.connectors.conf.BlinkOptions;
import com.aliyun.datahub.model.Record;

import java.text.ParseException;
import java.util.List;

import org.apache.flink.api.common.typeinfo.*;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;
import org.apache.flink.util.StringUtils;

/** A DataHub source of several topics: emits Row(topic, records) until every shard is done. */
public class DatahubMultiTopicTableSource extends DatahubTableSource {

    public DatahubMultiTopicTableSource(String tableName, TableProperties properties,
            String endPoint, String project, String topics, String accessId, String accessKey,
            String startDateTime, String endDateTime, int maxRetryTimes, long retryIntervalMs,
            int batchReadSize) {
        super(tableName, properties, endPoint, project, topics, accessId, accessKey,
                toMs(startDateTime, properties), StringUtils.isNullOrWhitespaceOnly(endDateTime)
                        ? Long.MAX_VALUE : toMs(endDateTime, properties),
                maxRetryTimes, retryIntervalMs, batchReadSize);
    }

    private static long toMs(String time, TableProperties properties) {
        try {
            String timeZone = properties.getString(BlinkOptions.TIME_ZONE);
            return DateUtil.parseDateString("yyyy-MM-dd HH:mm:ss", time, timeZone);
        } catch (ParseException e) {
            throw new InvalidParamException(ConnectorErrors.INST.incorrectTimeFormatError(time), e);
        }
    }

    @Override
    public TypeInformation getReturnType() {
        return Types.ROW_NAMED(new String[] {"topic", "records"}, Types.STRING, super.getReturnType());
    }

    @Override
    protected Object toOutput(String topic, List<Record> records) { return Row.of(topic, records); }
}
