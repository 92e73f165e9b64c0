/*
 * Samples this process's memory use for the monitoring framework. init tags the monitor as MT_MEM
 * with its own thread name, and DealTask, while the monitor is running, reads the process's PSS
 * through ActivityManager and passes the total in megabytes to DealMonitorReport. Two shell
 * helpers run a command and either parse or log its output; the parsing one turns a per-process
 * memory percentage into megabytes using the device total that getTotalMemory reads once from
 * /proc/meminfo and caches.
 */
package com.yd.PlayerSdk.util.env;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import com.yd.PlayerSdk.util.LogUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MemMonitor extends MonitorBase {
    private final static String TAG=MemMonitor.class.getSimpleName();
    /**
     * The pid is taken once, when the monitor is constructed.
     */
    private int mPid = android.os.Process.myPid();
    /**
     * Cached device memory in kilobytes; 0 until /proc/meminfo has been read successfully.
     */
    private long mtotalMemory=0;
    public MemMonitor() {
    }

    @Override
    public boolean init(Context context)
    {
        // Type and thread name are set only when the base initialisation succeeds.
        if(!super.init(context))
            return false;
        mthreadName="MemMonitorThread";
        mmonitorType= MonitorBase.MonitorType.MT_MEM;
        return true;
    }

    @Override
    public void DealTask() {
        if (!mruning)
            return;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memInfos = activityManager
                .getProcessMemoryInfo(new int[] {
                        mPid });
        // Only one pid was requested, so the first entry is this process.
        Debug.MemoryInfo memInfo = memInfos[0];
        if (memInfo !=null) {
            PssInfo pssInfo=new PssInfo();
            // PSS arrives in kilobytes and is cut to whole megabytes, e.g. 153600 kB gives 150;
            // only the total is passed on.
            pssInfo.totalPss = memInfo.getTotalPss() / 1024;
            pssInfo.dalvikPss = memInfo.dalvikPss / 1024;
            pssInfo.nativePss = memInfo.nativePss / 1024;
            pssInfo.otherPss = memInfo.otherPss / 1024;
            DealMonitorReport(pssInfo.totalPss);
        }
    }
    /**
     * Runs the command and, for each output line containing this pid, splits it on spaces and
     * drops the empty pieces.
     */
    private void getByShell(String[] cmd){
        Process process = null;
        BufferedReader successResult = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            // 只取ProcessID为pid的数据
            successResult = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String readLine = "";
            while ((readLine = successResult.readLine()) != null) {
                readLine = readLine.trim();

                if (TextUtils.isEmpty(readLine))
                    continue;
                if (readLine.contains(mPid + "")){

                    // 拆分字符串
                    String[] split = readLine.split(" ");

                    ArrayList<String> result = new ArrayList<String>();
                    for (String s : split) {
                        if (!TextUtils.isEmpty(s)) {
                            result.add(s);
                        }
                    }
                    // Lines with fewer than 11 columns are skipped; column 9 is read as the memory
                    // percentage.
                    if(result.size()<11)
                        continue;

                    float memPercent = Float.parseFloat(result.get(9));// 内存百分比

                    // Percentage of total memory in megabytes, e.g. 4000000 kB at 2.5 percent
                    // gives 4000000 * 2.5 / 100 / 1024, about 97.
                    DealMonitorReport((long) (getTotalMemory() * memPercent / 100 / 1024));

                }
            }
        } catch (IOException e) {

            LogUtils.Warn(TAG,"error ="+e.getMessage());
            e.printStackTrace();
        } finally {

            if (process != null)
                process.destroy();
        }
    }
    /**
     * Drains the command's error stream and then its standard output, logging each line; nothing
     * is reported to listeners.
     */
    private void getByShell1(String[] cmd){
        Process process = null;
        BufferedReader successResult = null;
        String readLine="";
        try {
            process = Runtime.getRuntime().exec(cmd);
            successResult = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            BufferedReader errorReader=new BufferedReader(new InputStreamReader(process.getErrorStream()));
            readLine = "";
            while ((readLine = errorReader.readLine()) != null) {
                readLine = readLine.trim();
                LogUtils.Debug(TAG,"errorReader :"+readLine);
            }
            while ((readLine = successResult.readLine()) != null) {
                readLine = readLine.trim();
                LogUtils.Debug(TAG,"arm :"+readLine);
            }
        } catch (IOException e) {

            LogUtils.Warn(TAG,"error ="+e.getMessage());
            e.printStackTrace();
        } finally {

            if (process != null)
                process.destroy();
        }
    }

    /**
     * Returns the cached total once it is positive; otherwise reads the first line of
     * /proc/meminfo.
     */
    public long getTotalMemory() {
        if (mtotalMemory>0)
            return  mtotalMemory;
        String filePath = "/proc/meminfo";
        String line = "";
        try {
            FileReader fr=new FileReader(filePath);
            BufferedReader br=new BufferedReader(fr,1024);
            line = br.readLine();
            // Keeps the text from "MemTotal:" onward and strips every non-digit, e.g. "MemTotal:
            // 3841032 kB" gives 3841032.
            String subLine=line.substring(line.indexOf("MemTotal:"));
            br.close();
            mtotalMemory=Long.parseLong(subLine.replaceAll("\\D+", ""));
        } catch (IOException e) {

            LogUtils.Warn(TAG,"error ="+e.getMessage());
            e.printStackTrace();
        }

        return mtotalMemory;
    }

    /**
     * PSS figures in whole megabytes, filled by DealTask.
     */
    public static class PssInfo{
        public long totalPss;
        public long dalvikPss;
        public long nativePss;
        public long otherPss;
    }
}
