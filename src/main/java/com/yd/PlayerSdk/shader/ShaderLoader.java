/*
 * Compiles a vertex and a fragment shader, links them into a program, and returns the program id,
 * or 0 when the link status is not GL_TRUE.
 */
package com.yd.PlayerSdk.shader;

import android.opengl.GLES20;

import com.yd.PlayerSdk.util.GLESUtils;

public class ShaderLoader {
	/**
	 * Compile status is not read here, but a shader that failed to compile makes the later link
	 * fail, so createProgram returns 0.
	 */
	private static int loadShader(int type, String shaderCode) {
		int shader = GLES20.glCreateShader(type);

		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);
		GLESUtils.CheckGLError();
		return shader;
	}

	public static int createProgram(String vertexShader, String fragmentShader) {
		int vertexglessl = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		GLESUtils.CheckGLError();
		int fragmentglessl = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		GLESUtils.CheckGLError();
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexglessl);
		GLES20.glAttachShader(program, fragmentglessl);
		GLES20.glLinkProgram(program);
		// Shaders deleted while still attached are only flagged and are freed together with the
		// program.
		GLES20.glDeleteShader(vertexglessl);
		GLES20.glDeleteShader(fragmentglessl);
		GLESUtils.CheckGLError();
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			GLES20.glDeleteProgram(program);
			program = 0;
		}

		return program;
	}

}
