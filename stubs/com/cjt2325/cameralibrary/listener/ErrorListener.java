// Stand-in for the CameraLibrary fork (com.cjt2325.cameralibrary, not served here): told when the camera cannot be
// opened or sound cannot be recorded.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
