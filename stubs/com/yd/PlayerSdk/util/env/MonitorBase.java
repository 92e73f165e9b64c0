/*
 * Stand-in for com.yd.PlayerSdk.util.env.MonitorBase of the video device SDK: the base of the CPU,
 * memory and network-speed monitors. start() runs a background thread that calls the subclass's
 * DealTask every iterv milliseconds until stop(); DealMonitorReport hands a sample to every
 * listener added with AddReportListener.
 */
package com.yd.PlayerSdk.util.env;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MonitorBase {
    public enum MonitorType {
        MT_CPU, MT_MEM, MT_NET
    }

    protected String mthreadName = "MonitorThread";
    protected MonitorType mmonitorType = null;
    /** volatile so that stop() from another thread ends the worker loop. */
    protected volatile boolean mruning = false;
    protected Context mContext = null;
    /** Milliseconds between two samples. */
    protected int iterv = 2000;

    private final List<IMonitorReport> mlisteners = new CopyOnWriteArrayList<IMonitorReport>();
    private Thread mthread = null;

    public MonitorBase() {
    }

    /**
     * Fails without a context; subclasses set their thread name and type after this succeeds.
     */
    public boolean init(Context context) {
        if (context == null) {
            return false;
        }
        mContext = context;
        return true;
    }

    /**
     * The first sample is taken one interval after the start. A second start while running does
     * nothing.
     */
    public synchronized void start() {
        if (mruning) {
            return;
        }
        mruning = true;
        mthread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mruning) {
                    try {
                        Thread.sleep(iterv);
                    } catch (InterruptedException e) {
                        break;
                    }
                    if (!mruning) {
                        break;
                    }
                    DealTask();
                }
            }
        }, mthreadName);
        mthread.setDaemon(true);
        mthread.start();
    }

    public synchronized void stop() {
        mruning = false;
        if (mthread != null) {
            mthread.interrupt();
            mthread = null;
        }
    }

    public void AddReportListener(IMonitorReport listener) {
        if (listener != null && !mlisteners.contains(listener)) {
            mlisteners.add(listener);
        }
    }

    public void RemoveReportListener(IMonitorReport listener) {
        mlisteners.remove(listener);
    }

    /**
     * Passes the sample on as a Long, the type EnvReportTask counts.
     */
    protected void DealMonitorReport(long value) {
        Long sample = Long.valueOf(value);
        for (IMonitorReport listener : mlisteners) {
            listener.OnMonitorReport(mmonitorType, sample);
        }
    }

    /** One sample; called on the monitor thread. */
    public abstract void DealTask();
}
