/*
 * Stand-in for com.yd.PlayerSdk.core.GLRenderer of the video device SDK: the callbacks a
 * GLTextureView gives the renderers registered with addCallBack (see VideoChannel).
 */
package com.yd.PlayerSdk.core;

public interface GLRenderer {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed();

    void onDrawFrame();
}
