/*
 * Stand-in for com.yd.PlayerSdk.util.env.ShellStat of the video device SDK: the columns
 * CpuMonitor keeps from one line of `top` output.
 */
package com.yd.PlayerSdk.util.env;

public class ShellStat {
    public String pidStr;
    public String threadName;
    public String ratioStr;
}
