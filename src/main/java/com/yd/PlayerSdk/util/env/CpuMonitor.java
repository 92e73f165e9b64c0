/*
 * Samples CPU usage of the current process on top of MonitorBase, which supplies the running flag,
 * the interval and the report call. init picks a source. Below API 26, or for a system app, both
 * the process stat file and /proc/stat are read, and the process share of total CPU time is
 * reported. Otherwise, in clock-tick mode, only the process file is read and compared against the
 * jiffy length scaled by the interval. A shell mode parses one run of top. Each DealTask call
 * divides the percentage by the core count before DealMonitorReport.
 */
package com.yd.PlayerSdk.util.env;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.yd.PlayerSdk.PlayerImpl;
import com.yd.PlayerSdk.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CpuMonitor extends  MonitorBase{
    private final static String TAG = CpuMonitor.class.getSimpleName();
    /**
     * These are static, so all instances share them, and each init replaces them.
     */
    private static FileStat processStat;
    private static FileStat totalStat;
    private static final int mode_shell_top = 0;
    private static final int mode_clk_tck   = 1;
    /**
     * Chooses the fallback used when /proc/stat is not readable; only clock-tick mode creates a
     * stat reader.
     */
    private static int monitorMode = mode_clk_tck;
    private int mPid = android.os.Process.myPid();
    private boolean canReadProcFile = false;
    private ArrayList<ShellStat> processShellStat = new ArrayList<ShellStat>();

    private int mcpuJiffyMillis = 0;
    private int mcpuCoreNum = 0;

    public CpuMonitor() {
        super();
    }

    /**
     * Cached after the first call, and falls back to 1 so the divisions in DealTask never divide
     * by zero.
     */
    public int getCPUCoreNum() {
        if (mcpuCoreNum == 0) {
            mcpuCoreNum = Runtime.getRuntime().availableProcessors();
        }
        if (mcpuCoreNum == 0) {
            mcpuCoreNum = 1;
        }
        return mcpuCoreNum;
    }

    /**
     * Caches the value from PlayerImpl, replacing 0 with 100 so the tick budget stays positive.
     */
    public int getCpuJiffyMillis() {
        if (mcpuJiffyMillis == 0) {
            mcpuJiffyMillis = PlayerImpl.getCpuJiffyMillis();
        }
        if (mcpuJiffyMillis == 0) {
            mcpuJiffyMillis = 100;
        }
        return mcpuJiffyMillis;
    }

    @Override
    public boolean init(Context context) {
        // Stops when the base init fails; the thread name and monitor type are set only after it
        // succeeds.
        if (!super.init(context)) {
            return false;
        }
        mthreadName = "CpuMonitorThread";
        mmonitorType = MonitorType.MT_CPU;

        // On API 26 and later, both stat files are read only when the app carries the system flag.
        if (Build.VERSION.SDK_INT >= 26) {
            if (!checkIsSystemApp(context)) {
                canReadProcFile = false;
            } else {
                canReadProcFile = true;
            }
        } else {
            canReadProcFile =true;
        }

        if (canReadProcFile) {
            processStat = new FileStat("/proc/"+mPid+"/stat", true);
            totalStat = new FileStat("/proc/stat", false);
        } else {
            // Clock-tick mode tracks only the process file, while the shell mode needs no file.
            if (monitorMode == mode_clk_tck) {
                processStat = new FileStat("/proc/"+mPid+"/stat", true);
            }
        }

        return true;
    }

    @Override
    public void DealTask() {
        // Skips sampling while the base monitor is not running.
        if (!mruning) return;
        if (canReadProcFile) {
            if (processStat == null) return;
            processStat.updateCpuInfo();
            totalStat.updateCpuInfo();
            // Process user plus system time over total CPU time, as a percentage, then divided by
            // the core count. For example, 30 of 600 gives 5.
            long totalTime = totalStat.totalCPUTimeCost;
            long procTime = processStat.costStime + processStat.costUtime;

            if (totalTime > 0) {
                processStat.ratio = procTime * 100 / totalTime;
                DealMonitorReport(processStat.ratio / getCPUCoreNum());
            }
        } else if (monitorMode == mode_clk_tck){
            if (processStat == null) return;
            processStat.updateCpuInfo();
            // Stands in for total CPU time: the jiffy value times iterv over 1000. For example,
            // 100 and an iterv of 2000 give 200.
            long totalTime = getCpuJiffyMillis() * iterv / 1000;
            long procTime = processStat.costStime + processStat.costUtime;
            if (totalTime > 0) {
                processStat.ratio = procTime * 100 / totalTime;
                DealMonitorReport(processStat.ratio / getCPUCoreNum());
            }
        } else {
            try {
                // Runs top once for this pid and averages the CPU column over the matched lines,
                // after dividing each by the core count.
                getByShell(new String[]{"sh", "-c", "top -n 1 -p " + mPid}, processShellStat);
                if (processShellStat.isEmpty()) return;
                float ratio = 0;
                long totalTime = 0;
                for (ShellStat stat : processShellStat) {
                    ratio = Float.parseFloat(stat.ratioStr);
                    // The compound add of a float into a long truncates the running sum toward
                    // zero, so 12.5 on 4 cores adds 3.
                    totalTime += ratio/getCPUCoreNum();
                }
                DealMonitorReport(totalTime / processShellStat.size());
            } catch (NumberFormatException e) {
                LogUtils.Debug(TAG,"parseFloat:" + e.getMessage());
            }
        }
    }


    /**
     * Fills outstats with one entry per output line containing the pid text, reading column 0 as
     * the pid, 8 as the CPU value and 11 as the thread name. The process is destroyed in finally,
     * even on an IOException.
     */
    private void getByShell(final String[] cmds, ArrayList<ShellStat> outstats) {
        outstats.clear();
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(cmds);
            BufferedReader localBufferedReader = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            String line = null;
            while ((line = localBufferedReader.readLine()) != null) {
                line = line.trim();
                if (!TextUtils.isEmpty(line) && line.contains(mPid + "")) {
                    ShellStat stat = new ShellStat();
                    // Splitting on single spaces leaves empty pieces for runs of blanks; dropping
                    // them keeps the column indexes aligned.
                    String[] values = line.split(" ");
                    ArrayList<String> strS = new ArrayList<String>();
                    for (String str : values) {
                        if (!TextUtils.isEmpty(str)) {
                            strS.add(str);
                        }
                    }
                    // index 11 is read below, so at least 12 columns are needed
                    if (strS.size() < 12) {
                        continue;
                    }
                    stat.pidStr = strS.get(0);
                    stat.threadName = strS.get(11);
                    stat.ratioStr = strS.get(8);
                    outstats.add(stat);
                }

            }
        } catch (IOException e) {
            LogUtils.Warn(TAG, "error =" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
    }


    /**
     * Finds the app's own package in the installed list and reports whether its FLAG_SYSTEM bit is
     * set; returns false when the package is not found.
     */
    private boolean checkIsSystemApp(Context context) {
        boolean isSystemApp = false;

        PackageManager pm = context.getPackageManager();  //获得packageManager对象

// Get all apps
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        String packageName = context.getPackageName();
// Loop through all apps
        for (PackageInfo packageInfo : packages) {
            try {
                if (packageInfo.packageName.equals(packageName)) {
                    ApplicationInfo sysPackageInfo = pm.getApplicationInfo(packageInfo.packageName, 0); // Get packageInfo with system flag
                    if (sysPackageInfo != null) {
                        final int mask = ApplicationInfo.FLAG_SYSTEM;
                        isSystemApp = (sysPackageInfo.flags & mask) != 0;
                        return isSystemApp;
                    }

                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return isSystemApp;
    }
}
