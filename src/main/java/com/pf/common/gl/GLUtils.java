package com.pf.common.gl;

import android.opengl.GLU;

import com.pf.common.NativeLibraries;
import com.pf.common.utility.Log;

public final class GLUtils {

	private static final int GL_NO_ERROR = 0;

	static {
		if (!NativeLibraries.load()){
			Log.d("GLMoreUtils", "Could not load native libraries.");
		}
	}

	/**
	 * Only for keys that return a single value, since the array holds one element.
	 */
	public static int getInteger(int key) {
		int[] result = new int[1];
		android.opengl.GLES20.glGetIntegerv(key, result, 0);
		return result[0];
	}

	/**
	 * 打印OpenGL错误信息
	 *
	 * @param msg prefix message string
	 * @return true if no errors; otherwise false
	 */
	public static boolean checkGlErrors(String msg) {
		int error = android.opengl.GLES20.glGetError();
		if (error == GL_NO_ERROR) {
			return true;
		} else {
			// Each glGetError call returns one pending flag. The loop drains them all so a later
			// check doesn't report old errors.
			do {
				Log.e(msg, "Unchecked OpenGL error: " + error + ": " + GLU.gluErrorString(error));

				error = android.opengl.GLES20.glGetError();
			} while (error != GL_NO_ERROR);
		}
		return false;
	}

	/**
	 * Calls {@link #checkGlErrors(String)} but throws an exception if the method
	 * returns false.
	 *
	 * @param msg prefix message string
	 * @throws IllegalStateException if method returns false
	 */
	public static void assertNoGlErrors(String msg) {
		if (!checkGlErrors(msg)) {
			throw new IllegalStateException("There were unchecked GL errors.");
		}
	}

}
