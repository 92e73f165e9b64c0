// Stand-in for the JPush Android SDK (cn.jpush.android, not served here): the base of the service the
// SDK binds to in the app's process; it offers nothing to bind here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
