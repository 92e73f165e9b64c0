/*
 * Stand-in for com.yd.PlayerSdk.util.env.FileStat of the video device SDK: reads a /proc stat
 * file and keeps how many clock ticks were spent since the previous reading. A process file
 * (/proc/<pid>/stat) gives user and system time (costUtime, costStime); /proc/stat gives the
 * time of all CPUs (totalCPUTimeCost). ratio is left to the caller (CpuMonitor).
 */
package com.yd.PlayerSdk.util.env;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class FileStat {
    private final String mpath;
    private final boolean misProcess;
    private long mlastUtime = -1;
    private long mlastStime = -1;
    private long mlastTotal = -1;

    public long costUtime = 0;
    public long costStime = 0;
    public long totalCPUTimeCost = 0;
    public long ratio = 0;

    /**
     * The file is read once here, so the first update counts from this moment.
     */
    public FileStat(String path, boolean isProcess) {
        mpath = path;
        misProcess = isProcess;
        updateCpuInfo();
    }

    /**
     * After a failed read the costs are 0 and the previous reading stays the base.
     */
    public void updateCpuInfo() {
        costUtime = 0;
        costStime = 0;
        totalCPUTimeCost = 0;
        String line = readFirstLine();
        if (line == null) {
            return;
        }
        try {
            if (misProcess) {
                // the name in field 2 may hold spaces, so fields are counted after its ')'; utime
                // and stime are fields 14 and 15
                String[] f = line.substring(line.lastIndexOf(')') + 1).trim().split("\\s+");
                long utime = Long.parseLong(f[11]);
                long stime = Long.parseLong(f[12]);
                if (mlastUtime >= 0) {
                    costUtime = utime - mlastUtime;
                    costStime = stime - mlastStime;
                }
                mlastUtime = utime;
                mlastStime = stime;
            } else {
                // "cpu  user nice system idle iowait irq softirq ...": the sum is the total time
                String[] f = line.trim().split("\\s+");
                long total = 0;
                for (int i = 1; i < f.length; i++) {
                    total += Long.parseLong(f[i]);
                }
                if (mlastTotal >= 0) {
                    totalCPUTimeCost = total - mlastTotal;
                }
                mlastTotal = total;
            }
        } catch (RuntimeException e) {
            // a line of another form: no reading this time
            costUtime = 0;
            costStime = 0;
            totalCPUTimeCost = 0;
        }
    }

    private String readFirstLine() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(mpath));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
