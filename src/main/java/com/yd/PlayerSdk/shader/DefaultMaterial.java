/*
 * Draws a single texture unchanged. The vertex shader forwards positions and coordinates without a
 * matrix, and the fragment shader samples texture0 directly. There are no uniforms besides the
 * sampler.
 */
package com.yd.PlayerSdk.shader;

import android.opengl.GLES20;

public class DefaultMaterial extends Material {

    private final String mVertexShader =
            "attribute vec4 vPosition;\n" +
                    "attribute vec2 vTextureCoord;\n" +
                    "varying vec2 textureCoord;\n" +
                    "void main()\n" +
                    "{\n" +
                    "  gl_Position = vPosition;\n" +
                    "  textureCoord = vTextureCoord;\n" +
                    "}";

    private final String mFragmentShader =
            "precision mediump float;\n" +
                    "varying vec2 textureCoord;\n" +
                    "uniform sampler2D texture0;\n" +
                    "void main()\n" +
                    "{\n" +
                    "  gl_FragColor = texture2D(texture0, textureCoord);\n" +
                    "}";

    /**
     * The only uniform is the sampler, so there is nothing to set here.
     */
    @Override
    public void setConstantParams() {
    }

    /**
     * getTextureHandle(int) is not overridden and stays -1, so Model.render's per-plane lookups
     * get -1 from this material.
     */
    @Override
    public int getTextureHandle() {
        return GLES20.glGetUniformLocation(mProgram, "texture0");
    }

    @Override
    public int getPositionHandle() {
        return GLES20.glGetAttribLocation(mProgram, "vPosition");
    }

    @Override
    public int getTextureCoordHandle() {
        return GLES20.glGetAttribLocation(mProgram, "vTextureCoord");
    }


    @Override
    protected String getFragmentShader() {
        return mFragmentShader;
    }


    /**
     * No matrix uniform exists in this vertex shader.
     */
    @Override
    public int getMatrixHandle() {
        return -1;
    }

    @Override
    protected String getVertexShader() {
        return mVertexShader;
    }

}
