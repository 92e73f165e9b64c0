/*
 * Runs one pass of a one-dimensional box blur: each fragment averages 2*size+1 texels along x or
 * y. The orientation uniform selects the axis, with 0 meaning horizontal and any other value
 * vertical. The vertex shader passes positions through unchanged, so no matrix is applied and
 * getMatrixHandle reports -1. setConstantParams pushes size, texel step and orientation into the
 * program after Model.setupMaterial has bound it.
 */
package com.yd.PlayerSdk.shader;

import android.opengl.GLES20;

public class BoxBlurMaterial extends Material {
    public final static int HORIZONTAL = 0;
    public final static int VERTICAL   = 1;
    
    /**
     * Positions are used as given, so they must already be in clip space.
     */
    private final String mVertexShader =
            "attribute vec4 vPosition;\n" +
                    "attribute vec2 vTextureCoord;\n" +
                    "varying vec2 textureCoord;\n" +
                    "void main()\n" +
                    "{\n" +
                    "  gl_Position = vPosition;\n" +
                    "  textureCoord = vTextureCoord;\n" +
                    "}";
    
    /**
     * With size 3 the loop samples offsets -3 to 3, which is 7 taps, and the sum is divided by
     * count = 7, so the result is a plain mean.
     */
    private final String mFragmentShader =
            "precision highp float;\n" +
                    "varying vec2 textureCoord;\n" +
                    "uniform sampler2D texture0;\n" +
                    "uniform float size;\n" +
                    "uniform vec2 pixelSize;\n" +
                    "uniform int orientation;\n" +
                    "void main()\n" +
                    "{\n" +
                    "  vec4 csum = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                    "  vec2 coord = vec2(0.0, 0.0);\n" +
                    "  if (orientation == 0)\n" +
                    "  {\n" +
                    "    for (float x=-size; x<=size; x+=1.0)\n" +
                    "    {\n" +
                    "      coord = textureCoord.st + vec2(x, 0.0) * pixelSize;\n" +
                    "      csum += texture2D(texture0, coord);\n" +
                    "    }\n" +
                    "  }\n" +
                    "  else\n" +
                    "  {\n" +
                    "    for (float y=-size; y<=size; y+=1.0)\n" +
                    "    {\n" +
                    "      coord = textureCoord.st + vec2(0.0, y) * pixelSize;\n" +
                    "      csum += texture2D(texture0, coord);\n" +
                    "    }\n" +
                    "  }\n" +
                    "  float count = 2.0 * size + 1.0;\n" +
                    "  gl_FragColor = csum / count;\n" +
                    "}";
    
    /**
     * Always overwritten by the constructor.
     */
    private float  mSize = 3f;
    /**
     * One texel step in texture-coordinate units, x then y.
     */
    private float[] mPixelSize = new float[2];
    private int    mOrientation = HORIZONTAL;
    
    /**
     * For width 1920 the x step is 1/1920 ≈ 0.00052. Because this is float division, a zero width
     * gives Infinity rather than an exception.
     */
    public BoxBlurMaterial(float size, int width, int height, int orientation) {
        mSize = size;
        mPixelSize[0] = 1f/width;
        mPixelSize[1] = 1f/height;
        mOrientation = orientation;
    }

    /**
     * glUniform* writes to the program currently in use, so this must run after glUseProgram. The
     * locations are looked up again on every call.
     */
    public void setConstantParams() {
        int handle = GLES20.glGetUniformLocation(mProgram, "size");
        GLES20.glUniform1f(handle, mSize);
        
        handle = GLES20.glGetUniformLocation(mProgram, "pixelSize");
        GLES20.glUniform2fv(handle, 1, mPixelSize, 0);
        
        handle = GLES20.glGetUniformLocation(mProgram, "orientation");
        GLES20.glUniform1i(handle, mOrientation);
    }

    /**
     * Model.render calls getTextureHandle(i), which this class leaves at the base -1, so only this
     * no-argument form returns the texture0 location.
     */
    public int getTextureHandle() {
        return GLES20.glGetUniformLocation(mProgram, "texture0");
    }
    
    public int getPositionHandle() {
        return GLES20.glGetAttribLocation(mProgram, "vPosition");
    }
    
    public int getTextureCoordHandle() {
        return GLES20.glGetAttribLocation(mProgram, "vTextureCoord");
    }

    @Override
    protected String getFragmentShader() {
        return mFragmentShader;
    }

    /**
     * The vertex shader declares no matrix uniform. Model.render's matrix upload to location -1 is
     * ignored by GL.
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
