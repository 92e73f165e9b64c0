/*
 * Collects device and playback-session metrics and sends them to a metrics endpoint. setContext
 * with a non-null context starts CPU, memory and network-speed monitors, registers a
 * battery-change receiver and launches a background ReportTransfer; a null context stops the
 * monitors and the transfer. Each stream is keyed by its sn: CreateReportTask subscribes a new
 * EnvReportTask to the running monitors, GetReportTask copies that task's averages plus device and
 * app details into a StreamReportExInfo, and ReleaseReportTask unsubscribes it. SaveReport writes
 * a finished report as a JSON file in the external cache's streamreport directory, where the
 * transfer thread batches it with other files, posts them and then waits ten minutes before the
 * next round.
 */
package com.yd.PlayerSdk.util.env;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.yd.PlayerSdk.Info.StreamReportExInfo;
import com.yd.PlayerSdk.PlayerImpl;
import com.yd.PlayerSdk.util.FileHelper;
import com.yd.PlayerSdk.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EnvReport {
    private final static String TAG=EnvReport.class.getSimpleName();
    private static EnvReport instance = null;

    /**
     * Lazily creates the shared instance on the first call, so every later caller gets the same
     * object and the same monitors and tasks.
     */
    public static EnvReport getInstance() {
        if (instance==null) {
            instance=new EnvReport();
        }
        return instance;
    }

    private Context mContext = null;
    private BatteryMonitor mbatteryMot = null;
    private  ReportTransfer mreportTransfer=null;
    /**
     * Filled by setContext; CreateReportTask subscribes a task only to the monitors present in
     * this list at that moment.
     */
    private final List<MonitorBase> mmonitorList = new ArrayList<MonitorBase>();
    /**
     * One task per stream, keyed by the stream's sn.
     */
    private final Map<String, EnvReportTask> mreportTask = new HashMap<String,EnvReportTask>();

    private String msdkVersion;

    /**
     * A null context tears down the monitors and the transfer thread; a non-null one builds
     * whatever is still missing, so repeated calls do not duplicate monitors, receivers or
     * threads.
     */
    public void setContext(Context context) {
        mContext = context;
        if(mContext==null)
        {
            for(MonitorBase monitorBase:mmonitorList)
                monitorBase.stop();
            mmonitorList.clear();
            if(mreportTransfer!=null) {
                mreportTransfer.stop();
                mreportTransfer=null;
            }
        }else {
            // Building only when the list is empty keeps a second non-null call from starting a
            // second set of monitors.
            if(mmonitorList.isEmpty())
                // 1: CPU, 2: 内存, 3: 网速
                for (int i = 1; i <= 3; ++i) {
                    MonitorBase mMonitor = null;
                    switch (i) {
                        case 1:
                            mMonitor = new CpuMonitor();
                            break;
                        case 2:
                            mMonitor = new MemMonitor();
                            break;
                        case 3:
                            mMonitor = new NetSpeedMonitor();
                            break;
                    }
                    if (mMonitor != null) {
                        // Each monitor is initialised with the context and started before it is
                        // added, so the list holds only running monitors.
                        mMonitor.init(mContext);
                        mMonitor.start();
                        mmonitorList.add(mMonitor);
                    }
                }
            // The receiver is registered once; its level is read at task creation and again in
            // GetReportTask to measure battery drain.
            if (mbatteryMot == null) {
                mbatteryMot=new BatteryMonitor();
                mContext.registerReceiver(mbatteryMot, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
            if(mreportTransfer==null) {
                // The transfer reads from the same streamreport cache directory that SaveReport
                // writes into.
                mreportTransfer = new ReportTransfer(FileHelper.getExternalCacheDirectory(mContext, "streamreport").getPath());
                mreportTransfer.start();
            }
        }

    }

    public String getPhoneModel() {
        // 手机型号
        String model = Build.BRAND + " " + Build.MODEL;
        return model;
    }
    public String getOS() {
        // 操作系统
        String system = "Android" + Build.VERSION.RELEASE;
        return system;
    }
    /**
     * Returns "未知" when there is no connected active network or when it is neither Wi-Fi nor
     * mobile; mobile networks are classified by their subtype.
     */
    public String getNetMode()
    {
        ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        String netmode = "未知";
        if (network != null && network.isConnected()) {
            //无线
            if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                netmode="WIFI";
            }else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (network.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                        netmode = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netmode = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netmode = "2G";
                        break;
                    default:
                        // Subtypes not listed above fall back to the subtype name: TD-SCDMA, WCDMA
                        // and CDMA2000 count as 3G, and any other name is returned as it is.
                        String subTypeName = network.getSubtypeName();
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                || subTypeName.equalsIgnoreCase("WCDMA")
                                || subTypeName.equalsIgnoreCase("CDMA2000")) {
                            netmode = "3G";
                        } else {
                            netmode = subTypeName;
                        }
                        break;
                }

            }
        }
        return netmode;
    }

    /**
     * Registers the battery receiver here if setContext has not already done so, then returns the
     * level as a decimal string.
     */
    public String getBatteryLevel()
    {
        if(mbatteryMot==null) {
            mbatteryMot = new BatteryMonitor();
            mContext.registerReceiver(mbatteryMot, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        return Integer.toString(mbatteryMot.getBatteryLevel());
    }
    public String getAppVersionName() {
        PackageInfo pi = getAppPackageInfo();
        return pi.versionName;
    }
    /**
     * Returns null when the package lookup throws, after printing the stack trace.
     */
    private PackageInfo getAppPackageInfo() {
        PackageInfo pi = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            pi = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public String getSdkVersion() {
        // The version is fetched from PlayerImpl again while the cached value is null or empty,
        // then reused.
        if(msdkVersion==null || msdkVersion.isEmpty()) {
            msdkVersion = PlayerImpl.versionStr();
        }
        return msdkVersion;
    }


    /**
     * Needs a prior non-null setContext so the battery monitor exists; a known sn returns true
     * without creating a second task, and the new task records the current battery level and start
     * time.
     */
    public  boolean CreateReportTask(final String sn)
    {
        if(mreportTask.containsKey(sn))
            return true;
        EnvReportTask task=new EnvReportTask(mbatteryMot.getBatteryLevel());
        // Each running monitor gets the task as a listener, so its samples flow into the task's
        // per-type averages.
        for(MonitorBase monitorBase:mmonitorList)
            monitorBase.AddReportListener(task);
        mreportTask.put(sn,task);
        return true;
    }
    /**
     * Returns false for an unknown sn; otherwise fills the environment fields and the session KPIs
     * from the task.
     */
    public boolean GetReportTask(final String sn, StreamReportExInfo info)
    {
        if(!mreportTask.containsKey(sn))
            return false;
        final EnvReportTask task = mreportTask.get(sn);
        info.envKpi.app = getAppVersionName();
        info.envKpi.hardware = getPhoneModel();
        info.envKpi.system = getOS();
        info.envKpi.network = getNetMode();
        info.envKpi.sdk = getSdkVersion();
        info.basicKpi.totalDuration = task.getTotalDuration();
        info.basicKpi.avgCpu = task.getAverage(MonitorBase.MonitorType.MT_CPU);
        info.basicKpi.avgMem = task.getAverage(MonitorBase.MonitorType.MT_MEM);
        info.basicKpi.avgNet = task.getAverage(MonitorBase.MonitorType.MT_NET);
        info.basicKpi.totalFlow = task.getTotal(MonitorBase.MonitorType.MT_NET);
        // Battery drain since task creation, e.g. started at 80 and now 75 gives 5; a higher level
        // after charging gives 0.
        info.basicKpi.powerConsumption = task.getPowerConsumption(mbatteryMot.getBatteryLevel());
        return true;
    }
    /**
     * An unknown sn also returns true, so releasing twice is harmless.
     */
    public boolean ReleaseReportTask(final  String sn)
    {
        if(!mreportTask.containsKey(sn))
            return true;
        EnvReportTask task=mreportTask.get(sn);
        for(MonitorBase monitorBase:mmonitorList)
            monitorBase.RemoveReportListener(task);
        mreportTask.remove(sn);
        return true;
    }
    /**
     * Reports shorter than three seconds are dropped with false; others are written to the cache
     * directory and true is returned even if writing fails.
     */
    public boolean SaveReport(StreamReportExInfo info)
    {
        if(info.basicKpi.totalDuration<3) //超过3秒的数据
            return false;
        // The sn, nanosecond clock and object hash together make the file name distinct per save.
        String fileName=info.mediaInfo.mediaSrc.sn+"_" + Long.toString(System.nanoTime())+"_"+ info.hashCode()+".json";
        String fileNameTmp=fileName+ ".tmp";
        LogUtils.Debug("info:json:\n"+fileNameTmp+"\n"+info.toJSONString());
        // Writing to a .tmp name first and renaming afterwards means the file only takes its .json
        // name once its content is fully written.
        if(!FileHelper.fileExists(FileHelper.getExternalCacheDirectory(mContext,"streamreport"),fileNameTmp)) {
            File file=FileHelper.CreateNewFile(FileHelper.getExternalCacheDirectory(mContext,"streamreport"), fileNameTmp, info.toJSONString().getBytes());
            if (file!=null)
                file.renameTo(new File(FileHelper.getExternalCacheDirectory(mContext,"streamreport"),fileName));
        }
        return true;
    }
    /**
     * Background uploader that periodically gathers the saved JSON report files, posts them as one
     * array and deletes them after a successful reply.
     */
    private static class ReportTransfer
    {
        protected static final String TAG=ReportTransfer.class.getSimpleName();
        public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        /**
         * Volatile because stop() runs on the caller's thread while the upload thread polls this
         * flag.
         */
        protected volatile boolean mruning=false;
        /**
         * Interval in milliseconds: 600000 ms gives 600 one-second sleeps between rounds.
         */
        protected int iterv=10*60*1000;
        private OkHttpClient mokHttpClient=null;
        private String mreportFileDir;
        public ReportTransfer(final String dir)
        {
            mreportFileDir=dir;
            mokHttpClient=new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        public void start() {
            mruning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("ReportTransferThread");
                    while (mruning) {
                        DealTask();
                        if (!mruning) //退出
                            break;
                        int iterSecond=iterv/1000;
                        // Sleeping one second at a time lets stop() end the thread within about a
                        // second instead of after the full interval.
                        for (int i = 0; i < iterSecond; i++) { //按秒分段睡眠，以便及时退出
                            if (mruning)
                                SystemClock.sleep(1000);
                            else
                                break;
                        }
                    }
                }
            }).start();
        }

        public void stop() {
            mruning = false;
        }

        /**
         * Reads every listed report file, joins their contents into one JSON array and posts it
         * with a ten-second connect, read and write timeout.
         */
        private void DealTask() {
            StringBuffer sb=new StringBuffer();
            List<File> files=new ArrayList<File>();
            LogUtils.Debug(TAG,"mreportFileDir:"+mreportFileDir);
            files= FileHelper.refreshFileList(mreportFileDir,"json");
            if (files==null)
                return;
            if (files.size()==0)
                return;
            else {
                files.size();
            }
            int lineNo=0;
            for (File item:files)
            {
                try {
                    byte [] tmpbuffer=new byte[1024];
                    FileInputStream fis=new FileInputStream(item.getPath());
                    LogUtils.Debug(TAG,"File:"+item.getPath() + " Len:" + fis.available());
                    int len=0;
                    boolean fileStarted=false;
                    ByteArrayOutputStream bos=new ByteArrayOutputStream();
                    // The separator is added only on a file's first chunk and only after an
                    // earlier file, so an empty file adds neither a separator nor a count.
                    while ((len = fis.read(tmpbuffer)) != -1) {
                        // 每个文件之间只加一个分隔符
                        if(!fileStarted) {
                            if(lineNo!=0)
                                sb.append(" , ");
                            lineNo++;
                            fileStarted=true;
                        }
                        bos.write(tmpbuffer,0,len);
                    }
                    // Each file's bytes are decoded as UTF-8 after the whole file is read, so a
                    // multi-byte character split across chunks stays intact.
                    sb.append(bos.toString("UTF-8"));
                    fis.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (sb.length()<=0)
                return;
            // Two files holding {"a":1} and {"b":2} become the body [ {"a":1} , {"b":2} ].
            RequestBody body=RequestBody.create(JSON,"[ "+sb.toString()+" ]");
            Request request=new Request.Builder().post(body).addHeader("Content-Type","application/json").addHeader("api-version","1").url("http://metrics.example/api/metrics/samples/mediakit").build();
            Response response;
            try {
                response=mokHttpClient.newCall(request).execute();
                LogUtils.Debug(TAG,"response: code"+response.code());
                // Files are deleted only on a 2xx reply; otherwise they stay in the directory and
                // are sent again in the next round.
                if (response.isSuccessful()) {
                    for (File item : files) {
                        item.delete();
                    }
                }
                response.close();
            } catch (IOException e) {
                LogUtils.Debug(TAG,e.getMessage());
            }
        }
    }
}
