// Stand-in for the JPush Android SDK (cn.jpush.android, not served here): the result of a tag, alias or
// mobile-number operation as the receiver gets it (the code reads none of its fields).
package cn.jpush.android.api;

public class JPushMessage {
}
