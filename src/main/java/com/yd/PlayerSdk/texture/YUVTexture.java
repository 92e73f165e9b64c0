/*
 * Holds a planar YUV frame in three CPU-side byte buffers supplied by the Texture base class. The
 * first setTexture call sizes the buffers from width and height. Each call then copies the frame
 * into them, with Y first, U next and V last, under the lock on yuvplaner that getPlaner also
 * takes.
 */
package com.yd.PlayerSdk.texture;

import android.graphics.Bitmap;

import com.yd.PlayerSdk.util.BitmapUtil;
import com.yd.PlayerSdk.util.BufferUtil;

public class YUVTexture extends Texture {

	private boolean mIsInitialized = false;

	public YUVTexture(boolean tileWrap) {
		super(tileWrap);
	}

	public void setTexture(int width, int height,
			BitmapUtil.eColorFormat colorFormat, byte[] data, boolean tileWrap) {
		setTextureWrap(tileWrap);
		if (!mIsInitialized) {
			init(width, height, colorFormat);
		}
		if (mIsInitialized) {
			synchronized (yuvplaner) {
				if (yuvplaner[0] != null) {
					yuvplaner[0].clear();
					// The layout is a full-size Y plane followed by quarter-size U and V planes:
					// for 4x2, Y is bytes 0..7, U bytes 8..9 and V bytes 10..11, so data must hold
					// at least width*height*3/2 bytes.
					yuvplaner[0].put(data, 0, mWidth * mHeight);
					yuvplaner[0].position(0);
				}
				if (yuvplaner[1] != null) {
					yuvplaner[1].clear();
					yuvplaner[1].put(data, mWidth * mHeight, mWidth * mHeight / 4);
					yuvplaner[1].position(0);
				}
				if (yuvplaner[2] != null) {
					yuvplaner[2].clear();
					yuvplaner[2].put(data, mWidth * mHeight + mWidth * mHeight / 4,
							mWidth * mHeight / 4);
					yuvplaner[2].position(0);
				}
			}
		}
	}

	/**
	 * Empty body: Bitmap input is not converted to planes.
	 */
	public void setTexture(Bitmap bitmap, boolean tileWrap) {
	
	}

	private void init(int width, int height, BitmapUtil.eColorFormat colorFormat) {
		mWidth = width;
		mHeight = height;
		// Each plane buffer gets width*height bytes, leaving room for the smaller U and V planes.
		int imageSize = mWidth * mHeight;

		synchronized (yuvplaner) {
			if (yuvplaner[0] == null) {
				yuvplaner[0] = BufferUtil.makeByteBuffer(imageSize);
			}
			if (yuvplaner[1] == null) {
				yuvplaner[1] = BufferUtil.makeByteBuffer(imageSize);
			}
			if (yuvplaner[2] == null) {
				yuvplaner[2] = BufferUtil.makeByteBuffer(imageSize);
			}
		}
		mIsInitialized = true;
	}

}
