// Stand-in for the Umeng share SDK (com.umeng.socialize, not served here): the share API entry. Shares here
// finish without leaving the app, so there are no activity results to take.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    /** The common library's start looks for a field of this name to know the share SDK is 7.1.0 or later. */
    static boolean isZyb;

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
