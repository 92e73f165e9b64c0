// Stand-in for the JPush Android SDK (cn.jpush.android, not served here): a custom (silent) message push.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
}
