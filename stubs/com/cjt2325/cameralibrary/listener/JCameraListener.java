// Stand-in for the CameraLibrary fork (com.cjt2325.cameralibrary, not served here): receives a confirmed picture or
// video (its file path and first frame).
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
