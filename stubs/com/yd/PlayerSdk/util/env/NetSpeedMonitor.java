/*
 * Stand-in for com.yd.PlayerSdk.util.env.NetSpeedMonitor of the video device SDK: reports, as
 * MT_NET samples, the KB this app received and sent in each interval (EnvReport averages them
 * and sums them as the total flow).
 */
package com.yd.PlayerSdk.util.env;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;

public class NetSpeedMonitor extends MonitorBase {
    private final int mUid = Process.myUid();
    private long mlastBytes = -1;

    public NetSpeedMonitor() {
    }

    @Override
    public boolean init(Context context) {
        if (!super.init(context)) {
            return false;
        }
        mthreadName = "NetSpeedMonitorThread";
        mmonitorType = MonitorType.MT_NET;
        return true;
    }

    @Override
    public void DealTask() {
        if (!mruning) {
            return;
        }
        long rx = TrafficStats.getUidRxBytes(mUid);
        long tx = TrafficStats.getUidTxBytes(mUid);
        // the counters are unsupported on this device: no sample
        if (rx < 0 || tx < 0) {
            return;
        }
        long bytes = rx + tx;
        // the first reading only sets the base
        if (mlastBytes >= 0 && bytes >= mlastBytes) {
            DealMonitorReport((bytes - mlastBytes) / 1024);
        }
        mlastBytes = bytes;
    }
}
