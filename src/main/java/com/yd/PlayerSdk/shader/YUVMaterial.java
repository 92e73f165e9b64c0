/*
 * Converts planar YUV to RGB on the GPU by sampling three single-channel textures, tex_y, tex_u
 * and tex_v, at the same coordinate. Chroma is centred by subtracting 0.5, then combined with
 * fixed coefficients. For example, y = 0.5, u = 0.5, v = 0.75 becomes v = 0.25, giving r ≈ 0.85, g
 * ≈ 0.32 and b = 0.5. The vertex shader multiplies vertexIn*uMatrix, which is why Model.render
 * uploads the transposed matrix.
 */
package com.yd.PlayerSdk.shader;

import android.opengl.GLES20;

public class YUVMaterial extends Material {

	private final static String mVertexShader = "attribute vec4 vertexIn;"
			+ "attribute vec2 textureIn;" + "varying vec2 texPosition;"
			+ "uniform mat4 uMatrix;" + "void main() {"
			+ "gl_Position = vertexIn*uMatrix;" + "texPosition = textureIn;}";

	private final static String mFragmentShader = "precision mediump float;"
			+ "varying vec2 texPosition;" + "uniform sampler2D tex_y;"
			+ "uniform sampler2D tex_u;" + "uniform sampler2D tex_v;"
			+ "void main() {" + "float y,u,v;" + "y=texture2D(tex_y,texPosition).r;"
			+ "u=texture2D(tex_u,texPosition).r-0.5;"
			+ "v=texture2D(tex_v,texPosition).r-0.5;" + "vec3 rgb;"
			+ "rgb.r = y+1.403 * v;"
			+ "rgb.g = y-0.344*u-0.714*v; rgb.b = y+1.770 * u;"
			+ "gl_FragColor = vec4(rgb,1);}";

	@Override
	public void setConstantParams() {
	}

	@Override
	public int getTextureHandle() {
		return getTextureHandle(0);
	}

	/**
	 * Ids 0, 1 and 2 match texture units 0, 1 and 2 in Model.render. Any other id returns -1.
	 */
	public int getTextureHandle(int id) {
		int hTexture = -1;
		if (id == 0) {
			hTexture = GLES20.glGetUniformLocation(mProgram, "tex_y");
		} else if (id == 1) {
			hTexture = GLES20.glGetUniformLocation(mProgram, "tex_u");
		} else if (id == 2) {
			hTexture = GLES20.glGetUniformLocation(mProgram, "tex_v");
		}
		return hTexture;
	}

	@Override
	public int getPositionHandle() {
		return GLES20.glGetAttribLocation(mProgram, "vertexIn");
	}

	@Override
	public int getTextureCoordHandle() {
		return GLES20.glGetAttribLocation(mProgram, "textureIn");
	}

	/**
	 * The only material shown here whose matrix handle can be a real location.
	 */
	@Override
	public int getMatrixHandle() {
		return GLES20.glGetUniformLocation(mProgram, "uMatrix");
	}

	@Override
	protected String getVertexShader() {
		return mVertexShader;
	}

	@Override
	protected String getFragmentShader() {
		return mFragmentShader;
	}

}
