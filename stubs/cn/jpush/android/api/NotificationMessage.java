// Stand-in for the JPush Android SDK (cn.jpush.android, not served here): a notification push as the
// receiver gets it; notificationExtras is the JSON extras the server sent.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
