/*
 * Extends the native stream report with basic-KPI and environment sections and turns the whole
 * report into JSON with fastjson. Serialization rounds every Float value to at most three decimals
 * and writes null strings as empty strings.
 */
package com.yd.PlayerSdk.Info;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.yd.PlayerSdk.Native.PlayerDefines;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class StreamReportExInfo extends PlayerDefines.StreamReportInfo {
    /**
     * Copies only the two references, so this report and src share the same mediaInfo and appKpi
     * objects and later changes to either show in both.
     */
    public StreamReportExInfo(PlayerDefines.StreamReportInfo src) {
        mediaInfo = src.mediaInfo;
        appKpi = src.appKpi;
    }
    public BasicKPI basicKpi = new BasicKPI();
    public static final class BasicKPI {
        public long avgCpu;
        public long avgMem;
        public long avgNet;
        public long totalFlow;
        public long totalDuration;
        public long powerConsumption;
    }
    public EnvKPI envKpi = new EnvKPI();
    public static final class EnvKPI {
        public String sdk;
        public String app;
        public String system;
        public String hardware;
        public String network;
    }
    // Rounds float values to at most three decimals when serializing
    public static class FloatValueFilter implements ValueFilter {
        NumberFormat formatter = null;
        @Override
        public Object process(Object object, String name, Object value) {
            if (value != null && value instanceof Float) {
                // The formatter is built on first use and then reused by this filter. Locale.ROOT
                // keeps '.' as the decimal separator so that parseFloat can read the result back,
                // e.g. 1.23456f formats as "1.235" and returns 1.235f.
                if(formatter == null) formatter = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
                return Float.parseFloat(formatter.format(value));
            }
            return value;
        }
    }
    public String toJSONString() {
        return JSON.toJSONString(this, new FloatValueFilter(), SerializerFeature.WriteNullStringAsEmpty);
    }
}
