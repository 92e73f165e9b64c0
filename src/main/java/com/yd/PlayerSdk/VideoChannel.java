/*
 * Bridges decoded video frames to a GLTextureView: frames passed to onVideoFrameCB are drawn with
 * setFrame only while the view's surface is usable. That state is a flag switched on and off by
 * the renderer callbacks. Release detaches from the view and releases it. A nested thread can
 * replay a raw YUV420 file from the cache directory through the same view.
 */
package com.yd.PlayerSdk;

import android.util.Log;

import com.yd.PlayerSdk.Native.PlayerCallback;
import com.yd.PlayerSdk.Native.PlayerDefines;
import com.yd.PlayerSdk.core.GLRenderer;
import com.yd.PlayerSdk.view.GLTextureView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

public class VideoChannel implements PlayerCallback.VideoFrameCallback, GLRenderer{

    private String TAG = VideoChannel.class.getSimpleName();

    private GLTextureView mglView = null;
    private ByteBuffer mframeBuffer = null;

    private DisplayUnit mdisplayUnit = null;

    private boolean mglViewState = false;

    /**
     * Registering as the view's renderer callback lets surface events toggle mglViewState; the
     * flag starts true, so frames are drawn before any surface callback arrives.
     */
    public VideoChannel(GLTextureView glView){
        mglView = glView;

        if(null != mglView){
            mglViewState = true;
            mglView.addCallBack(this);
        }
    }

    @Override
    public void onVideoFrameCB(int handle, PlayerDefines.YDFrameData frameData) {
        if(null != mglView && mglViewState){
            if(null != frameData)
                mglView.setFrame(frameData.width, frameData.height, frameData.data);
        }
    }

    // 析构函数
    public void Release()
    {
        if(null != mdisplayUnit){
            mdisplayUnit.SetState(false);
            mdisplayUnit = null;
        }

        if(null != mglView){
            mglView.removeCallBack(this);
            mglView.Release();
            mglView = null;
        }
    }

    @Override
    public void onSurfaceCreated() {
        mglViewState = true;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        mglViewState = true;
    }

    @Override
    public void onSurfaceDestroyed() {
        mglViewState = false;
    }

    @Override
    public void onDrawFrame() {

    }

    private class DisplayUnit extends Thread {
        private ByteBuffer mframeBuffer = null;
        private boolean mrunState = false;
        private long mFrameCount = 0;
        private long mTotleTime = 0;

        @Override
        public void run() {
            testReadYUV("yuv420_1920x1080.yuv", 1920, 1080);
        }

        public void SetState(boolean bState){
            mrunState = bState;
        }

        /**
         * Running average of setFrame time in milliseconds, logged every 100 frames; for example,
         * 500 ms total after 100 frames logs Agv:5.
         */
        private void TotleElapsed(long tielapsed){
            mTotleTime += tielapsed;
            ++mFrameCount;

            long nAgv = mTotleTime / mFrameCount;

            if(mFrameCount % 100 == 0)
                Log.d(TAG,"mFrameCount:" + mFrameCount + " Agv:" + nAgv);
        }

        // Replays a raw YUV420 file from the cache dir to the view while running
        private void testReadYUV(String filename, int width, int height)
        {
            // Replays the whole file again on each pass until SetState(false); if the file is
            // missing it keeps re-checking.
            while(mrunState){
                // Bytes per YUV420 frame: a full-size luma plane plus two quarter-size chroma
                // planes, so 1920x1080 gives 3,110,400.
                int framesize = (width * height * 3) / 2;
                File file = null;
                file = new File(mglView.getContext().getCacheDir().getPath(), filename);

                if(file.exists()){
                    try {
                        FileInputStream fis = new FileInputStream(file.getPath());
                        byte[] buffer = new byte[framesize];
                        while (fis.read(buffer) > 0) {
                            long elapsed = System.currentTimeMillis();

                            mglView.setFrame(width, height, buffer);
                            elapsed = System.currentTimeMillis() - elapsed;

                            TotleElapsed(elapsed);
                        }
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
