/*
 * Estimates download speed by taking the difference in received-byte counts between successive
 * calls, keeping the last count and time in fields.
 */
package com.norbetro.online.util.network;

import android.net.TrafficStats;

public class NetSpeed {

    private static final String TAG = NetSpeed.class.getSimpleName();

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
    private long speed = 0;

    public String getNetSpeed(int uid) {
        long nowTotalRxBytes = getTotalRxBytes(uid);
        long nowTimeStamp = System.currentTimeMillis();

        long tempTimestep = nowTimeStamp - lastTimeStamp;
        if (tempTimestep > 0) {
            // KB times 1000 over elapsed ms gives KB/s: 512 KB in 2000 ms yields 256; a zero gap
            // returns the previous speed.
            speed =
                    ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / tempTimestep);

            lastTimeStamp = nowTimeStamp;
            lastTotalRxBytes = nowTotalRxBytes;
        }
        return speed + " KB/s";
    }

    public long getTotalRxBytes(int uid) {
        // The uid only decides whether counting is supported; the count returned is device-wide.
        return (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats
                .getTotalRxBytes() / 1024));// 转为KB
    }
}
