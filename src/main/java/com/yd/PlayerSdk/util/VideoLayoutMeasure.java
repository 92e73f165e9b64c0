/*
 * Computes how large a video should be drawn inside a surface and where it should start. Callers
 * report the surface, frame and custom sizes through setResolution, which raises a dirty flag when
 * a size changes. Measure then returns the display size and the centered top-left offset once,
 * clears the flag, and returns null until the next change. Aspect fill uses the whole surface;
 * aspect fit shrinks one axis to match the custom or frame aspect ratio.
 */
package com.yd.PlayerSdk.util;

import android.graphics.Point;

public class VideoLayoutMeasure {

    public enum ScalingType {
        SCALE_ASPECT_FIT,  //Video frame is scaled to fit the size of the view by
        // maintaining the aspect ratio (black bars may be displayed)
        SCALE_ASPECT_FILL, //Video frame is scaled to fill the size of the view.
    }

    public enum ResolutionType {
        RESOLUTION_SURFACE,
        RESOLUTION_FRAME,
        RESOLUTION_CUSTOM,
    }

    public class ViewResolutionInfo {
        public Point top;
        public Point rect;

        public ViewResolutionInfo(Point t, Point r) {
            this.top = t;
            this.rect = r;
        }
    };

    private static final String TAG = VideoLayoutMeasure.class.getName();

    private Point msurfaceRect = new Point();
    private Point mframeRect = new Point();
    private Point mCustomRect = new Point();

    /**
     * Set by setResolution on a relevant size change and cleared by Measure.
     */
    private boolean mneedUpdate = false;
    private ScalingType mscalingType = ScalingType.SCALE_ASPECT_FILL;

    public VideoLayoutMeasure() {
    }

    public void setScalingType(ScalingType scalingType) {
        this.mscalingType = scalingType;
    }

    public void setResolution(ResolutionType resolutionType, int width, int height) {
        switch (resolutionType) {
            case RESOLUTION_SURFACE:
                if (msurfaceRect.x != width || msurfaceRect.y != height) {
                    msurfaceRect.x = width;
                    msurfaceRect.y = height;
                    mneedUpdate = true;
                }
                break;

            case RESOLUTION_FRAME:
                if (mframeRect.x != width || mframeRect.y != height) {
                    mframeRect.x = width;
                    mframeRect.y = height;
                    // A frame size change marks an update only while no custom size is set,
                    // because a non-zero custom size takes precedence for the aspect ratio.
                    if (mCustomRect.equals(0,0)) mneedUpdate = true;
                }
                break;
            case RESOLUTION_CUSTOM:
                if (mCustomRect.x != width || mCustomRect.y != height) {
                    mCustomRect.x = width;
                    mCustomRect.y = height;
                    mneedUpdate = true;
                }
                break;
        }
    }

    public boolean  needUpdate() {
        return mneedUpdate;
    }

    public ViewResolutionInfo Measure() {
        // Returns null when nothing has changed since the last call, so callers must handle null.
        if (!mneedUpdate) return null;

        Point rect = getDisplayRect(mframeRect, msurfaceRect);

        mneedUpdate = false;

        Point top = new Point();

        // Without a known frame size, the offset stays at 0,0 before the adjustment below.
        if (mframeRect.x > 0 && mframeRect.y > 0) {
            top.set((msurfaceRect.x - rect.x)/2,(msurfaceRect.y - rect.y)/2);
        }
        // Shifts the origin 4 pixels up and left and grows the size by 4. For example, a 1920x1080
        // surface with fit and a 4:3 frame gives a rect of 1440x1080 and a top of 240,0, which
        // become 236,-4 and 1444x1084.
        top.x -= 4;
        top.y -= 4;
        rect.x += 4;
        rect.y += 4;
        return new ViewResolutionInfo(top, rect);
    }

    private Point getDisplayRect(Point frameRect, Point surfaceRect) {
        if (mscalingType == ScalingType.SCALE_ASPECT_FILL) {
            return new Point(surfaceRect);
        } else if (mscalingType == ScalingType.SCALE_ASPECT_FIT) {
            float container_aspect = 0;
            float video_aspect = 0;

            // Float division does not throw, so a zero surface height yields an infinite or NaN
            // ratio here.
            container_aspect = (float)surfaceRect.x / (float)surfaceRect.y;

            // The custom size wins over the frame size; if neither is known, the ratio equals the
            // container's, and no scaling happens.
            if (mCustomRect.x > 0 && mCustomRect.y > 0) {
               video_aspect = (float)mCustomRect.x / (float)mCustomRect.y;
            } else if (frameRect.x > 0 && frameRect.y > 0) {
                video_aspect = (float)frameRect.x / (float)frameRect.y;
            } else {
                video_aspect = container_aspect;
            }

            int container_w = surfaceRect.x;
            int container_h = surfaceRect.y;
            float sx = 1, sy = 1;
            // Only the axis that is too long shrinks: a wider container narrows the width, and a
            // taller one shortens the height. For example, a 16:9 container with 4:3 video gives
            // sx 0.75.
            if (container_aspect > video_aspect) {
                sx = video_aspect / container_aspect;
            } else if (container_aspect < video_aspect) {
                sy = container_aspect / video_aspect;
            }
            container_w = Math.round((float) container_w * sx);
            container_h = Math.round((float) container_h * sy);

            return new Point(container_w, container_h);
        } else {
            return null;
        }
    }

    public static long getcurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the elapsed interval, or 0 when end is not after begin.
     */
    public static long diffTime(long begin, long end) {
        if (end > begin)
            return end - begin;
        else
            return 0;
    }
}
