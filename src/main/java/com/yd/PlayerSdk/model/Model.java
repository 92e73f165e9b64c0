/*
 * Abstract base for a mesh that is drawn with OpenGL ES 2.0 from three luminance planes held by a
 * Texture. The constructor calls createMesh and createBoundingBox, so a subclass fills mVertices,
 * mTexCoords, mIndices and mBoundingBox there. render needs both a Material and a Texture set
 * through the setters. It binds the material's program, uploads all three planes again on each
 * call, and draws one indexed batch.
 */
package com.yd.PlayerSdk.model;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.yd.PlayerSdk.shader.Material;
import com.yd.PlayerSdk.texture.Texture;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class Model {

	protected FloatBuffer mVertices;
	protected FloatBuffer mTexCoords;
	protected ShortBuffer mIndices;
	protected Texture mTexture;
	protected Material mMaterial;
	protected BoundingBox mBoundingBox;

	/**
	 * These abstract hooks run before the subclass's field initializers and constructor body, so
	 * they must not depend on subclass fields set in either.
	 */
	public Model() {
		createMesh();
		createBoundingBox();
	}

	public void setTexture(Texture texture) {
			mTexture = texture;
	}

	public void setMaterial(Material material) {
		mMaterial = material;
	}
	
	protected abstract void createMesh();
	
	protected abstract void createBoundingBox();
	
	/**
	 * clear() only resets the buffer's position and limit and leaves its contents in place, so the
	 * next draw reads from index 0.
	 */
	public void SetVertex() {
		mVertices.clear();
	}
	
	public void render(float[] uMatrix) {
		if (mMaterial == null || mTexture == null) {
			return;
		}

		setupMaterial();

		int hTex0 = mMaterial.getTextureHandle(0);
		int hTex1 = mMaterial.getTextureHandle(1);
		int hTex2 = mMaterial.getTextureHandle(2);
		int hPosition = mMaterial.getPositionHandle();
		int hTexCoord = mMaterial.getTextureCoordHandle();
		int hmatrix = mMaterial.getMatrixHandle();
		int w = mTexture.getWidth();
		int h = mTexture.getHeight();
		
		// On this early return the program bound by setupMaterial stays in use, because the
		// glUseProgram(0) at the end is skipped.
		if (w <= 0 || h <= 0) {
			return;
		}
		
		// A null or empty matrix skips the upload. The transpose suits YUVMaterial's shader, which
		// computes vertexIn*uMatrix, so the result equals uMatrix*vertexIn. A -1 handle makes GL
		// ignore the call.
		if(uMatrix != null && uMatrix.length > 0) {
			float[] transposed = new float[16];
			Matrix.transposeM(transposed, 0, uMatrix, 0);
			GLES20.glUniformMatrix4fv(hmatrix, 1, false, transposed, 0);
		}

		GLES20.glEnableVertexAttribArray(hPosition);
		// Two floats per vertex, tightly packed, read from the buffer's current position.
		GLES20.glVertexAttribPointer(hPosition, 2, GLES20.GL_FLOAT, false, 0, mVertices);
		GLES20.glEnableVertexAttribArray(hTexCoord);
		GLES20.glVertexAttribPointer(hTexCoord, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);

		// Bind Y texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.getTextureId(0));
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h,
				0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mTexture.getPlaner(0));
		GLES20.glUniform1i(hTex0, 0);

		// Bind U texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.getTextureId(1));
		// Chroma planes are half size in each axis, so 1280x720 gives 640x360, and an odd width
		// such as 641 truncates to 320.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w / 2,
				h / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mTexture.getPlaner(1));
		GLES20.glUniform1i(hTex1, 1);

		// Bind V texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.getTextureId(2));
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w / 2,
				h / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mTexture.getPlaner(2));
		GLES20.glUniform1i(hTex2, 2);
		
		// Six indices form two triangles.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndices);
		GLES20.glDisableVertexAttribArray(hPosition);
		GLES20.glDisableVertexAttribArray(hTexCoord);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glUseProgram(0);
	}
	
	private void setupMaterial() {
		if (mMaterial == null) {
			return;
		}

		GLES20.glUseProgram(mMaterial.getProgram());

		mMaterial.setConstantParams();
	}

	public BoundingBox getBoundingBox() {
		return mBoundingBox;
	}
}
