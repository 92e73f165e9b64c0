/*
 * Accumulates one stream's monitor samples and derives its session KPIs. Monitors push values
 * through OnMonitorReport, which keeps a running sum and count per MonitorType; getAverage and
 * getTotal read them back, while getTotalDuration and getPowerConsumption compare the present time
 * and battery level with those captured in the constructor.
 */
package com.yd.PlayerSdk.util.env;

import com.yd.PlayerSdk.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class EnvReportTask  implements IMonitorReport {
    private final static String TAG=EnvReportTask.class.getSimpleName();
    private Map<MonitorBase.MonitorType, ReportAverage> mapReportAvg=new HashMap<MonitorBase.MonitorType,ReportAverage>();
    private long mbeginTimeStamp=0;
    private int mbeginBatteryLevel=0;
    public EnvReportTask(int batteryLevel)
    {
        mbeginBatteryLevel=batteryLevel;
        mbeginTimeStamp=System.currentTimeMillis();
    }
    /**
     * Only Long values are accumulated; other objects are logged as warnings, and the first value
     * of a type creates its accumulator.
     */
    @Override
    public void OnMonitorReport(MonitorBase.MonitorType type, Object obj) {

        if (obj==null)
            return;
        try {
            if (obj instanceof Long) {
                long value = Long.valueOf(obj.toString());
                if (mapReportAvg.containsKey(type)) {
                    ReportAverage reportAverage = mapReportAvg.get(type);
                    reportAverage.addValue(value);
                } else {
                    ReportAverage reportAverage = new ReportAverage();
                    reportAverage.addValue(value);
                    mapReportAvg.put(type, reportAverage);
                }
            } else
                LogUtils.Warn("OnMonitorReport", obj.toString());
        }catch (NumberFormatException e)
        {
            LogUtils.Warn("OnMonitorReport",e.getMessage());
        }
    }
    /**
     * Returns 0 when no sample of that type has arrived.
     */
    public long getAverage(MonitorBase.MonitorType type)
    {
        if (mapReportAvg.containsKey(type)) {
            ReportAverage reportAverage = mapReportAvg.get(type);
            return reportAverage.getAverage();
        }
        return 0;
    }
    public long getTotal(MonitorBase.MonitorType type)
    {
        if (mapReportAvg.containsKey(type)) {
            ReportAverage reportAverage = mapReportAvg.get(type);
            return reportAverage.getTotle();
        }
        return 0;
    }
    /**
     * Whole seconds since the task was created, e.g. 4500 ms gives 4.
     */
    public long getTotalDuration()
    {
        long nowtmp=System.currentTimeMillis();
        return (nowtmp-mbeginTimeStamp)/1000;
    }
    public long getPowerConsumption(int level)
    {
        if (level<mbeginBatteryLevel)
            return mbeginBatteryLevel-level;
        return 0;
    }
    /**
     * Running sum and count of one type's samples; e.g. values 10, 20 and 35 give a total of 65
     * and an average of 21 by integer division.
     */
    private static class ReportAverage {
        private long msize=0;
        private long msum=0;
        private long currentValue=0;
        private long mfristTimeStamp=0;

        public ReportAverage() {
            mfristTimeStamp=System.currentTimeMillis();
        }

        public void reset() {
            msum=0;
            currentValue=0;
            mfristTimeStamp=System.currentTimeMillis();
        }

        public void addValue(long value) {
            currentValue=value;
            msum += value;
            ++msize;
        }

        public long getCurrent() {
            return currentValue;
        }

        public long getTotle() {
            return msum;
        }


        public long getAverage() {
            if (msize<=0)
                return 0;
            return  msum/msize;
        }

        /**
         * 每秒平均值
         * */
        public long getTimeAverage() {
            long nowtmp=System.currentTimeMillis();
            long timeTmp=(nowtmp-mfristTimeStamp)/1000;
            // Under one elapsed second the sum itself is returned instead of dividing by zero;
            // e.g. a sum of 300 after 60 seconds gives 5 per second.
            if (timeTmp<=0)
                return msum;
            return msum/timeTmp;
        }

    }
}
