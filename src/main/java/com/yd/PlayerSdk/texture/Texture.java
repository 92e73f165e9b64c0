/*
 * Base texture holder that tracks a single texture name, its size and its wrap mode, plus three 2D
 * textures and three byte buffers indexed 0 to 2 for separate Y, U and V planes. The boolean
 * constructor creates the plane textures, and release deletes whichever names are positive. The
 * plane buffers are read under a lock on the yuvplaner array, the same lock YUVTexture uses when
 * filling them.
 */
package com.yd.PlayerSdk.texture;

import android.opengl.GLES20;

import com.yd.PlayerSdk.util.GLESUtils;

import java.nio.ByteBuffer;

public class Texture {

	protected int mWidth = 0;
	protected int mHeight = 0;

	protected int mTextureId = -1;
	protected int mTextureWrap = -1;

	/**
	 * Names of the three plane textures; -1 means none has been created.
	 */
	protected int[] textureId_yuv = new int[] { -1, -1, -1 };
	protected ByteBuffer[] yuvplaner = new ByteBuffer[] { null, null, null };

	protected Texture() {

	}

	public Texture(boolean tileWrap) {

		// Has to run before GenBindTexture, which reads mTextureWrap; left at -1 the wrap
		// parameters would get an invalid value.
		setTextureWrap(tileWrap);

		for (int i = 0; i < 3; i++) {
			textureId_yuv[i] = GenBindTexture();
		}
	}

	/**
	 * Generates one 2D texture, sets linear filtering and the current wrap mode on it, unbinds,
	 * and returns its name.
	 */
	protected int GenBindTexture() {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLESUtils.CheckGLError();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLESUtils.CheckGLError();
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				mTextureWrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
				mTextureWrap);
		GLESUtils.CheckGLError();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		return textures[0];
	}

	public void release() {
		// GL texture names are positive; 0 is the default texture and -1 marks none.
		if (mTextureId > 0) {
			int[] textures = { mTextureId };
			GLES20.glDeleteTextures(1, textures, 0);
			mTextureId = -1;
		}
		// Only the first plane is tested, and all three names are deleted together.
		if (textureId_yuv[0] > 0) {
			GLES20.glDeleteTextures(3, textureId_yuv, 0);
			textureId_yuv[0] = -1;
			textureId_yuv[1] = -1;
			textureId_yuv[2] = -1;
		}
	}

	public int getTextureId() {
		return mTextureId;
	}
	
	public int getTextureId(int index) {
		// Clamps the index into 0..2: -1 reads plane 0, 5 reads plane 2.
		index = (index < 0 ? 0 : index);
		index = (index > 2 ? 2 : index);
		return textureId_yuv[index];
	}

	public ByteBuffer getPlaner(int index) {
		index = (index < 0 ? 0 : index);
		index = (index > 2 ? 2 : index);
		synchronized (yuvplaner) {
			return yuvplaner[index];
		}
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	protected void setTextureWrap(boolean tileWrap) {
		if (tileWrap)
			mTextureWrap = GLES20.GL_REPEAT;
		else
			mTextureWrap = GLES20.GL_CLAMP_TO_EDGE;
	}
}
