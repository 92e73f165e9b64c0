/*
 * Uploads image pixels, from a raw RGBA/RGB buffer or a Bitmap, into a 2D texture named by
 * mTextureId. The first upload goes through init, which allocates storage with glTexImage2D,
 * builds mipmaps and sets mIsInitialized. Each later setTexture call re-applies linear filtering
 * and the wrap mode, then overwrites the existing storage from offset (0,0) with a sub-image
 * upload. The texture is bound only for the span of each call and unbound afterwards.
 */
package com.yd.PlayerSdk.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.yd.PlayerSdk.util.BitmapUtil;
import com.yd.PlayerSdk.util.GLESUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ImageTexture extends Texture {

	/**
	 * False until an init call has allocated texture storage; it selects between a full allocation
	 * and a sub-image update.
	 */
	private boolean mIsInitialized = false;

	public ImageTexture(int width, int height,
			BitmapUtil.eColorFormat colorFormat, Buffer data, boolean tileWrap) {
		super(tileWrap);

		init(width, height, colorFormat, data);
	}

	public ImageTexture(Bitmap bitmap, boolean tileWrap) {
		super(tileWrap);

		init(bitmap);
	}

	/**
	 * Leaves the texture without storage, so the first setTexture call does the allocation.
	 */
	public ImageTexture(boolean tileWrap) {
		super(tileWrap);
	}

	public void setTexture(int width, int height,
			BitmapUtil.eColorFormat colorFormat, Buffer data, boolean tileWrap) {

		// Updates mTextureWrap before either branch, so both the init path and the update path use
		// the wrap mode from this call.
		setTextureWrap(tileWrap);

		if (!mIsInitialized) {
			init(width, height, colorFormat, data);
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
			GLESUtils.CheckGLError();

			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_S, mTextureWrap);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_T, mTextureWrap);
			GLESUtils.CheckGLError();

			// Only eRGBA and eRGB are uploaded; any other format skips the upload but still
			// unbinds.
			switch (colorFormat) {
			case eRGBA:
				// A sub-image write keeps the size and format set by the first allocation, so
				// width and height here should fit inside the stored mWidth and mHeight.
				GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width,
						height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
				break;
			case eRGB:
				GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width,
						height, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, data);
				break;
			}

			GLESUtils.CheckGLError();
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		}
	}

	public void setTexture(Bitmap bitmap, boolean tileWrap) {

		setTextureWrap(tileWrap);

		if (!mIsInitialized) {
			init(bitmap);
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
			GLESUtils.CheckGLError();

			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_S, mTextureWrap);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_T, mTextureWrap);
			GLESUtils.CheckGLError();

			// Replaces the pixels in place; mipmaps are not rebuilt here, only in init.
			GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);

			GLESUtils.CheckGLError();
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		}
	}

	private void init(int width, int height,
			BitmapUtil.eColorFormat colorFormat, Buffer data) {

		mWidth = width;
		mHeight = height;

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);

		switch (colorFormat) {
		case eRGBA:
			// A null buffer yields zero-filled storage: for a 2x2 RGBA texture that is a wrapped
			// 16-byte array (2*2*4).
			if (data == null) {
				byte[] buffer = new byte[width * height * 4];
				data = ByteBuffer.wrap(buffer);
			}

			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
					width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
					data);
			break;
		case eRGB:
			if (data == null) {
				byte[] buffer = new byte[width * height * 3];
				data = ByteBuffer.wrap(buffer);
			}

			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width,
					height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, data);
			break;
		}

		// Builds the mipmap chain from level 0 just uploaded.
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

		GLESUtils.CheckGLError();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		mIsInitialized = true;
	}

	private void init(Bitmap bitmap) {
		// A null bitmap returns before mIsInitialized is set, so a later setTexture(Bitmap) call
		// tries the full allocation again.
		if (bitmap == null)
			return;

		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

		GLESUtils.CheckGLError();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		mIsInitialized = true;
	}
}
