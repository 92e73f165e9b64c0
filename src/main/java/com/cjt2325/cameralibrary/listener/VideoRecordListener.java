/*
 * Callback with one method, run when video recording starts, that returns a boolean.
 */
package com.cjt2325.cameralibrary.listener;

public interface VideoRecordListener {
    /**
     * 开始录制视频
     */
    boolean onVideoRecordStart();

}
