/*
 * Captures and restores OpenGL ES blend settings: the blend enable flag plus separate source and
 * destination factors for RGB and alpha. The five-argument create applies a new setting and
 * returns a snapshot of the one that was active before, so a caller can later call apply on that
 * snapshot to restore it. Every method makes GL calls, so each needs a current GL context on the
 * calling thread.
 */
package com.pf.common.gl;

public final class GLBlendState {

	private static final int GL_BLEND = 3042;
	private static final int GL_BLEND_DST_RGB = 32968;
	private static final int GL_BLEND_SRC_RGB = 32969;
	private static final int GL_BLEND_DST_ALPHA = 32970;
	private static final int GL_BLEND_SRC_ALPHA = 32971;

	private final boolean blendEnabled;
	private final int sourceRgb;
	private final int destRgb;
	private final int sourceAlpha;
	private final int destAlpha;

	/**
	 * Uses the same factor pair for RGB and alpha, so create(true, a, b) sets source a and
	 * destination b for both channels.
	 */
	public static GLBlendState create(boolean enabled, int source, int dest) {
		return create(enabled, source, dest, source, dest);
	}

	/**
	 * Applies the given blend state and returns the state that was active before.
	 */
	public static GLBlendState create(boolean enabled, int sourceRgb, int destRgb, int sourceAlpha, int destAlpha) {
		// The snapshot must be taken before applyState runs, or the returned object would hold the
		// new state instead of the one to restore.
		GLBlendState glBlendState = createDefault();
		applyState(enabled, sourceRgb, destRgb, sourceAlpha, destAlpha);

		return glBlendState;
	}

	/**
	 * Captures the currently active blend state.
	 */
	public static GLBlendState createDefault() {
		boolean blendEnabled = android.opengl.GLES20.glIsEnabled(GL_BLEND);
		int sourceRgb = GLUtils.getInteger(GL_BLEND_SRC_RGB);
		int destRgb = GLUtils.getInteger(GL_BLEND_DST_RGB);
		int sourceAlpha = GLUtils.getInteger(GL_BLEND_SRC_ALPHA);
		int destAlpha = GLUtils.getInteger(GL_BLEND_DST_ALPHA);

		return new GLBlendState(blendEnabled, sourceRgb, destRgb, sourceAlpha, destAlpha);
	}

	private GLBlendState(boolean blendEnabled, int sourceRgb, int destRgb, int sourceAlpha, int destAlpha) {
		this.blendEnabled = blendEnabled;
		this.sourceRgb = sourceRgb;
		this.destRgb = destRgb;
		this.sourceAlpha = sourceAlpha;
		this.destAlpha = destAlpha;
	}

	public void apply() {
		applyState(blendEnabled, sourceRgb, destRgb, sourceAlpha, destAlpha);
	}

	/**
	 * The enable flag and the factors are always set together, so a disabled snapshot still
	 * restores its factors.
	 */
	private static void applyState(boolean blendEnabled, int sourceRgb, int destRgb, int sourceAlpha, int destAlpha) {
		if (blendEnabled) {
			android.opengl.GLES20.glEnable(GL_BLEND);
		} else {
			android.opengl.GLES20.glDisable(GL_BLEND);
		}

		android.opengl.GLES20.glBlendFuncSeparate(sourceRgb, destRgb, sourceAlpha, destAlpha);
	}

}
