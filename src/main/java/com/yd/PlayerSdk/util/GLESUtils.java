/*
 * Drains every pending GLES error, logging each with the calling method's file, method name and
 * line.
 */
package com.yd.PlayerSdk.util;

import android.opengl.GLES20;

public class GLESUtils {
	protected static String TAG = GLESUtils.class.getName();
	
    public static void CheckGLError() {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			StackTraceElement traces[] = new Throwable().getStackTrace();
			// Frame 0 is CheckGLError itself, so frame 1 is its caller.
			StackTraceElement caller = traces[1];
			String tip = String.format("glerror %d %s %s %d", error, caller.getFileName(), caller.getMethodName(), caller.getLineNumber()); 
			LogUtils.Error(TAG, tip);
		}
    }

}
