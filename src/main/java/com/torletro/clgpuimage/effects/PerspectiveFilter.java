package com.torletro.clgpuimage.effects;

import android.opengl.GLES20;

import com.torletro.clgpuimage.GlFilter;

/**
 * Draws the image warped by a perspective (projective) transform: each corner of the image quad
 * (-1..1 in both axes) goes where the 3x3 matrix sends it, and the texture follows with
 * perspective-correct interpolation. The matrix is given as android.graphics.Matrix values
 * (row-major: scaleX, skewX, transX, skewY, scaleY, transY, persp0, persp1, persp2); the identity
 * draws the image as it is.
 */
public class PerspectiveFilter extends GlFilter {
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat3 transformMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    vec3 p = transformMatrix * vec3(position.xy, 1.0);\n"
            + "    gl_Position = vec4(p.xy, 0.0, p.z);\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    private final float[] matrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    private int matrixLocation;

    public PerspectiveFilter() {
        super(VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "transformMatrix");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTransform(matrix);
    }

    /** Sets the transform from the nine android.graphics.Matrix values (row-major). */
    public void setTransform(float[] values) {
        System.arraycopy(values, 0, matrix, 0, 9);
        // GLSL matrices are column-major: the rows of the Android matrix become its columns.
        float[] columnMajor = {
                values[0], values[3], values[6],
                values[1], values[4], values[7],
                values[2], values[5], values[8]};
        if (isInitialized()) {
            setUniformMatrix3f(matrixLocation, columnMajor);
        }
    }
}
