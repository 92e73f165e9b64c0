// Stand-in for the JPush Android SDK (cn.jpush.android, not served here): the push client. Nothing is sent
// to a push server: the calls are recorded here (read by tests through the recorded* methods),
// setAliasAndTags answers its callback with success on the main thread, and the registration id
// is a random one made on the first init and kept in the app's preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";
    private static String alias;
    private static Set<String> tags = Collections.emptySet();
    private static final Map<Long, JPushLocalNotification> LOCAL = new LinkedHashMap<>();
    private static final List<String> OPENED = new ArrayList<>();

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("registration_id")) {
            prefs.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** The id of this install, or "" before the first init. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", "");
    }

    /** 1 if the app may show notifications, else 0. */
    public static int isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
    }

    public static synchronized void setAliasAndTags(Context context, final String alias, Set<String> tags,
                                                    final TagAliasCallback callback) {
        JPushInterface.alias = alias;
        final Set<String> copy = tags == null ? Collections.<String>emptySet() : new HashSet<>(tags);
        JPushInterface.tags = copy;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, copy);
                }
            });
        }
    }

    public static synchronized void reportNotificationOpened(Context context, String msgId, byte romType) {
        OPENED.add(msgId);
    }

    public static synchronized void addLocalNotification(Context context, JPushLocalNotification notification) {
        LOCAL.put(notification.getNotificationId(), notification);
    }

    public static synchronized void removeLocalNotification(Context context, long notificationId) {
        LOCAL.remove(notificationId);
    }

    public static synchronized String recordedAlias() {
        return alias;
    }

    public static synchronized Set<String> recordedTags() {
        return tags;
    }

    public static synchronized List<JPushLocalNotification> recordedLocalNotifications() {
        return new ArrayList<>(LOCAL.values());
    }

    public static synchronized List<String> recordedOpenedMessages() {
        return new ArrayList<>(OPENED);
    }
}
