// Stand-in for the Baidu Location SDK (com.baidu.location, not served here): the location service client.
// There is no positioning here: the device location is the one the run gives with
// LocationClient.setDeviceLocation (tests, or the start of a run). A started client reports it
// to its listeners on the main thread when it starts and whenever the run gives a new one; with
// none given, it reports nothing (no fix).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class LocationClient {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Set<LocationClient> STARTED =
            Collections.newSetFromMap(new WeakHashMap<LocationClient, Boolean>());
    private static BDLocation deviceLocation;

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption locOption = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    /** The run's device location; null means no fix. Every started client reports it. */
    public static synchronized void setDeviceLocation(BDLocation location) {
        deviceLocation = location;
        for (LocationClient client : new ArrayList<>(STARTED)) {
            client.report();
        }
    }

    public LocationClientOption getLocOption() {
        return locOption;
    }

    public void setLocOption(LocationClientOption option) {
        locOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        synchronized (LocationClient.class) {
            started = true;
            STARTED.add(this);
        }
        report();
    }

    public void stop() {
        synchronized (LocationClient.class) {
            started = false;
            STARTED.remove(this);
        }
    }

    public boolean isStarted() {
        return started;
    }

    private void report() {
        final BDLocation location;
        synchronized (LocationClient.class) {
            location = deviceLocation;
        }
        if (location == null) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
