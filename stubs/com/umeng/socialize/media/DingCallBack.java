// Stand-in for the Umeng share SDK (com.umeng.socialize, not served here): the activity DingTalk returns to
// after a share; with no DingTalk here it only closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class DingCallBack extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
