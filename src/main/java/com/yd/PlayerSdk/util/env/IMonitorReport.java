/*
 * Callback a monitor uses to pass a typed sample to its subscribers.
 */
package com.yd.PlayerSdk.util.env;

public interface IMonitorReport {
    void OnMonitorReport(MonitorBase.MonitorType type, Object obj);
}
