// Stand-in for the CameraLibrary fork (com.cjt2325.cameralibrary, not served here): the camera view, as a plain camera
// with no device behind it. The preview is a plain dark surface; a picture or a video is a
// plain frame, and a video is a small plain file written in the save folder. What is taken goes
// to the OnReadyCallBack if one is set (and to the JCameraListener once confirmed with
// CaptureLayout.performConfirm; performCancel drops it), else straight to the JCameraListener.
package com.cjt2325.cameralibrary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.listener.VideoRecordListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JCameraView extends FrameLayout {
    private static final int CAN_CAPTURE = 0x001;
    private static final int CAN_RECORD = 0x002;

    private final CaptureLayout captureLayout;
    private String saveVideoPath;
    private int features = 0x103;
    private int mediaQuality;
    private boolean frontCamera;
    private boolean opened;
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private VideoRecordListener videoRecordListener;
    private OnReadyCallBack readyCallBack;
    private Bitmap takenFrame;
    private String takenVideo;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        captureLayout = new CaptureLayout(context, this);
        addView(captureLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (140 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));
    }

    public interface OnReadyCallBack {
        void onPicReady(Bitmap bitmap);

        void onVideoReady(Bitmap firstFrame, String url);
    }

    public CaptureLayout getCaptureLayout() {
        return captureLayout;
    }

    public View getRightIconView() {
        return captureLayout.getRightIcon();
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setTip(String tip) {
        captureLayout.setTip(tip);
    }

    public void setMediaQuality(int quality) {
        // The quality only goes into the text of the small plain video file; nothing is encoded
        // with it, unlike a real camera.
        mediaQuality = quality;
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        jCameraListener = listener;
    }

    public void setVideoRecordListener(VideoRecordListener listener) {
        videoRecordListener = listener;
    }

    public void setReadyCbk(OnReadyCallBack callBack) {
        readyCallBack = callBack;
    }

    public void switchCamera() {
        // Only picks the tint of later frames; no camera is switched or reopened.
        frontCamera = !frontCamera;
    }

    /** Opens the camera; without the camera permission that is a camera error. */
    public void onResume() {
        opened = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (!opened && errorListener != null) {
            errorListener.onError();
        }
    }

    public void onPause() {
        // Only marks the view closed; there is no camera or preview to release.
        opened = false;
    }

    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(frontCamera ? Color.rgb(0x8D, 0x6E, 0x63) : Color.rgb(0x60, 0x7D, 0x8B));
        return bitmap;
    }

    void takePicture() {
        if (!opened || (features & CAN_CAPTURE) == 0) {
            return;
        }
        cancel();
        takenFrame = frame();
        if (readyCallBack != null) {
            readyCallBack.onPicReady(takenFrame);
        } else {
            confirm();
        }
    }

    void recordVideo() {
        if (!opened || (features & CAN_RECORD) == 0) {
            return;
        }
        if (videoRecordListener != null && !videoRecordListener.onVideoRecordStart()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (errorListener != null) {
                errorListener.AudioPermissionError();
            }
            return;
        }
        cancel();
        File folder = new File(saveVideoPath != null ? saveVideoPath : getContext().getCacheDir().getPath());
        folder.mkdirs();
        File video = new File(folder, "video_" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(("recording without a camera, quality " + mediaQuality + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        takenVideo = video.getPath();
        takenFrame = frame();
        if (readyCallBack != null) {
            readyCallBack.onVideoReady(takenFrame, takenVideo);
        } else {
            confirm();
        }
    }

    void confirm() {
        Bitmap frame = takenFrame;
        String video = takenVideo;
        takenFrame = null;
        takenVideo = null;
        if (frame == null || jCameraListener == null) {
            return;
        }
        if (video != null) {
            jCameraListener.recordSuccess(video, frame);
        } else {
            jCameraListener.captureSuccess(frame);
        }
    }

    void cancel() {
        if (takenVideo != null) {
            new File(takenVideo).delete();
        }
        takenFrame = null;
        takenVideo = null;
    }
}
