/*
 * Creates one external-OES texture with linear filtering and the wrap mode chosen by the flag,
 * unbinds it and stores its name in mTextureId. The implicit call to the no-argument Texture
 * constructor makes no Y/U/V plane textures, so release only deletes this one name.
 */
package com.yd.PlayerSdk.texture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.yd.PlayerSdk.util.GLESUtils;

public class ExternalTexture extends Texture {

	public ExternalTexture(boolean tileWrap) {
		// Has to run before the wrap parameters below, because they read mTextureWrap.
		setTextureWrap(tileWrap);

		int[] textures = new int[1];

		GLES20.glGenTextures(1, textures, 0);
		GLESUtils.CheckGLError();

		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
		GLESUtils.CheckGLError();

		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_WRAP_S, mTextureWrap);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_WRAP_T, mTextureWrap);

		GLESUtils.CheckGLError();

		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

		mTextureId = textures[0];
	}

}
