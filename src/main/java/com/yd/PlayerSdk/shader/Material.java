/*
 * Base for a GL program built from a subclass's shader sources. init must run with a current GL
 * context before any handle getter is called, because every getter queries mProgram.
 */
package com.yd.PlayerSdk.shader;

import android.opengl.GLES20;

import com.yd.PlayerSdk.util.LogUtils;

public abstract class Material {

	private static final String TAG = Material.class.getName();
	protected int mProgram;

	/**
	 * ShaderLoader returns 0 when linking fails, so mProgram can be 0 here.
	 */
	public void init() {
		mProgram = ShaderLoader.createProgram(getVertexShader(),
				getFragmentShader());

		LogUtils.Info(TAG, "create shader " + mProgram);
	}
	
	public void release() {
		// Both the -1 set below and a failed link's 0 skip deletion, so repeated calls are
		// harmless.
		if (mProgram > 0) {
			LogUtils.Info(TAG, "release shader " + mProgram);
			GLES20.glDeleteProgram(mProgram);
			mProgram = -1;
		}
	}
	
	public int getProgram() {
		return mProgram;
	}

	public abstract void setConstantParams();

	/**
	 * Per-plane sampler lookup. It returns -1 unless a subclass overrides it, as YUVMaterial does.
	 */
	public int getTextureHandle(int i) {
		return -1;
	}

	public abstract int getTextureHandle();

	public abstract int getPositionHandle();

	public abstract int getTextureCoordHandle();

	public abstract int getMatrixHandle();

	protected abstract String getVertexShader();

	protected abstract String getFragmentShader();

}
