// Stand-in for the Huawei HMS Scan Kit (com.huawei.hms, not served here): starts a scan. No camera is opened:
// the text the run gives with ScanUtil.setScanText (tests, or the start of a run) comes back, on
// the main thread, through the activity's onActivityResult as a scan would: RESULT_OK with an
// HmsScan under "SCAN_RESULT". With no text given, the scan comes back cancelled.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.lang.reflect.Method;

public class ScanUtil {
    private static String scanText;

    /** The text the next scans read; null for none. */
    public static synchronized void setScanText(String text) {
        scanText = text;
    }

    public static void startScan(final Activity activity, final int requestCode, HmsScanAnalyzerOptions options) {
        final String text;
        synchronized (ScanUtil.class) {
            text = scanText;
        }
        final Intent data;
        final int resultCode;
        if (text == null) {
            data = null;
            resultCode = Activity.RESULT_CANCELED;
        } else {
            data = new Intent().putExtra("SCAN_RESULT", new HmsScan(options.scanTypes[0], text));
            resultCode = Activity.RESULT_OK;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
