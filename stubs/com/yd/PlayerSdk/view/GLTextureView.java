/*
 * Stand-in for com.yd.PlayerSdk.view.GLTextureView of the video device SDK, whose real view
 * renders decoded YUV frames with OpenGL ES. This one draws nothing more than a plain frame: the
 * picture's area, fitted to the view and moved by the transform matrix, filled with the mean
 * brightness of the frame's Y plane. Renderers registered with addCallBack hear of the surface
 * and of each frame.
 */
package com.yd.PlayerSdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.yd.PlayerSdk.core.GLRenderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private final List<GLRenderer> mrenderers = new CopyOnWriteArrayList<GLRenderer>();
    private final Paint mpaint = new Paint();
    private final float[] mtransform = new float[16];
    private int mframeWidth = 0;
    private int mframeHeight = 0;
    /** Mean Y value (0..255) of the last frame, or -1 when there is none. */
    private int mframeLuma = -1;
    private boolean mpaused = false;

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetTransform();
        setSurfaceTextureListener(this);
    }

    /**
     * data holds a YUV420 frame of width x height; only its Y plane is read.
     */
    public void setFrame(int width, int height, byte[] data) {
        if (data == null || width <= 0 || height <= 0) {
            return;
        }
        int ySize = Math.min(width * height, data.length);
        if (ySize <= 0) {
            return;
        }
        // every 16th sample is enough for a mean
        long sum = 0;
        int count = 0;
        for (int i = 0; i < ySize; i += 16) {
            sum += data[i] & 0xff;
            count++;
        }
        synchronized (this) {
            mframeWidth = width;
            mframeHeight = height;
            mframeLuma = (int) (sum / count);
        }
        drawFrame();
        for (GLRenderer renderer : mrenderers) {
            renderer.onDrawFrame();
        }
    }

    public void addCallBack(GLRenderer renderer) {
        if (renderer == null || mrenderers.contains(renderer)) {
            return;
        }
        mrenderers.add(renderer);
        if (isAvailable()) {
            renderer.onSurfaceCreated();
            renderer.onSurfaceChanged(getWidth(), getHeight());
        }
    }

    public void removeCallBack(GLRenderer renderer) {
        mrenderers.remove(renderer);
    }

    /**
     * Drops the cached picture, so the view shows black until the next frame.
     */
    public void Clean() {
        synchronized (this) {
            mframeLuma = -1;
        }
        drawFrame();
    }

    /**
     * Frees what the view holds for drawing: the picture and the transform.
     */
    public void Release() {
        synchronized (this) {
            mframeLuma = -1;
            mframeWidth = 0;
            mframeHeight = 0;
            resetTransform();
        }
        drawFrame();
    }

    public void onPause() {
        mpaused = true;
    }

    public void onResume() {
        mpaused = false;
        drawFrame();
    }

    /**
     * A 4x4 column-major matrix in GL clip space; its scale (0, 5) and translation (12, 13) move
     * the picture.
     */
    public void setGLTransformMatrix(float[] matrix) {
        if (matrix == null || matrix.length < 16) {
            return;
        }
        synchronized (this) {
            System.arraycopy(matrix, 0, mtransform, 0, 16);
        }
        drawFrame();
    }

    private void resetTransform() {
        for (int i = 0; i < 16; i++) {
            mtransform[i] = (i % 5 == 0) ? 1f : 0f;
        }
    }

    private void drawFrame() {
        if (mpaused || !isAvailable()) {
            return;
        }
        Canvas canvas = lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            synchronized (this) {
                if (mframeLuma >= 0 && w > 0 && h > 0) {
                    // fit the picture into the view, keeping its aspect
                    float scale = Math.min((float) w / mframeWidth, (float) h / mframeHeight);
                    float halfW = mframeWidth * scale / 2f * mtransform[0];
                    float halfH = mframeHeight * scale / 2f * mtransform[5];
                    float cx = w / 2f + mtransform[12] * w / 2f;
                    float cy = h / 2f - mtransform[13] * h / 2f;
                    mpaint.setColor(Color.rgb(mframeLuma, mframeLuma, mframeLuma));
                    canvas.drawRect(new RectF(cx - halfW, cy - halfH, cx + halfW, cy + halfH), mpaint);
                }
            }
        } finally {
            unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        for (GLRenderer renderer : mrenderers) {
            renderer.onSurfaceCreated();
            renderer.onSurfaceChanged(width, height);
        }
        drawFrame();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        for (GLRenderer renderer : mrenderers) {
            renderer.onSurfaceChanged(width, height);
        }
        drawFrame();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (GLRenderer renderer : mrenderers) {
            renderer.onSurfaceDestroyed();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
