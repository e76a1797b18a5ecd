package com.torletro.clgpuimage;

import android.opengl.GLES20;

/**
 * The spring (stretch) effect: a horizontal band of the image, from the stretch top row to the
 * stretch bottom row, is stretched by a number of extra rows. The anchor row stays in place, so
 * with the anchor at the bottom of the image the content above the band moves up into the padding
 * band at the top of the texture. All values are rows of the texture (top row 0).
 * <p>
 * Rows are remapped in the shader. Some GPUs lose a row at the middle of a tall texture when the
 * source row is computed with medium precision (GLViewEngine's support test finds them); for
 * those the precise mode computes in high precision and samples the source row at its texel
 * centre.
 */
public class CLSpringFilter extends GPUImageFilter {
    private static final String SPRING_FRAGMENT_BODY = ""
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float imageHeight;\n"
            + "uniform float stretchTop;\n"
            + "uniform float stretchBottom;\n"
            + "uniform float anchorRow;\n"
            + "uniform float stretchRows;\n"
            + "uniform float snapToTexel;\n"
            + "void main()\n"
            + "{\n"
            + "    float band = max(stretchBottom - stretchTop, 1.0);\n"
            + "    float grown = band + stretchRows;\n"
            // How far the anchor row would move down if the image were stretched in place.
            + "    float shift = 0.0;\n"
            + "    if (anchorRow >= stretchBottom) {\n"
            + "        shift = stretchRows;\n"
            + "    } else if (anchorRow > stretchTop) {\n"
            + "        shift = (anchorRow - stretchTop) * stretchRows / band;\n"
            + "    }\n"
            + "    float y = textureCoordinate.y * imageHeight + shift;\n"
            + "    float sourceRow = y;\n"
            + "    if (y > stretchTop) {\n"
            + "        if (y < stretchTop + grown) {\n"
            + "            sourceRow = stretchTop + (y - stretchTop) * band / grown;\n"
            + "        } else {\n"
            + "            sourceRow = y - stretchRows;\n"
            + "        }\n"
            + "    }\n"
            + "    if (snapToTexel > 0.5) {\n"
            + "        sourceRow = floor(sourceRow) + 0.5;\n"
            + "    }\n"
            + "    float sourceY = clamp(sourceRow / imageHeight, 0.0, 1.0);\n"
            + "    gl_FragColor = texture2D(inputImageTexture, vec2(textureCoordinate.x, sourceY));\n"
            + "}";

    private static final String PLAIN_FRAGMENT_SHADER = "precision mediump float;\n" + SPRING_FRAGMENT_BODY;

    private static final String PRECISE_FRAGMENT_SHADER = ""
            + "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
            + "precision highp float;\n"
            + "#else\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + SPRING_FRAGMENT_BODY;

    private final boolean precise;
    private int imageHeight = 1;
    private int stretchTop;
    private int stretchBottom;
    private int anchorRow;
    private int paddingHeight;
    private int stretchRows;

    private int imageHeightLocation;
    private int stretchTopLocation;
    private int stretchBottomLocation;
    private int anchorRowLocation;
    private int stretchRowsLocation;
    private int snapToTexelLocation;

    /**
     * @param precise true where the GPU needs the high-precision, texel-centred row mapping
     */
    public CLSpringFilter(boolean precise) {
        super(NO_FILTER_VERTEX_SHADER, precise ? PRECISE_FRAGMENT_SHADER : PLAIN_FRAGMENT_SHADER);
        this.precise = precise;
    }

    @Override
    public void onInit() {
        super.onInit();
        imageHeightLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeight");
        stretchTopLocation = GLES20.glGetUniformLocation(getProgram(), "stretchTop");
        stretchBottomLocation = GLES20.glGetUniformLocation(getProgram(), "stretchBottom");
        anchorRowLocation = GLES20.glGetUniformLocation(getProgram(), "anchorRow");
        stretchRowsLocation = GLES20.glGetUniformLocation(getProgram(), "stretchRows");
        snapToTexelLocation = GLES20.glGetUniformLocation(getProgram(), "snapToTexel");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(snapToTexelLocation, precise ? 1.0f : 0.0f);
        setImageHeight(imageHeight);
        setStretchTop(stretchTop);
        setStretchBottom(stretchBottom);
        setAnchorRow(anchorRow);
        setPaddingHeight(paddingHeight);
        setStretchRows(stretchRows);
    }

    /** Rows of the whole texture (image plus padding band). */
    public void setImageHeight(int rows) {
        imageHeight = Math.max(rows, 1);
        setFloat(imageHeightLocation, imageHeight);
    }

    /** First row of the stretched band. */
    public void setStretchTop(int row) {
        stretchTop = row;
        setFloat(stretchTopLocation, row);
    }

    /** Row where the stretched band ends. */
    public void setStretchBottom(int row) {
        stretchBottom = row;
        setFloat(stretchBottomLocation, row);
    }

    /** The row that keeps its place while the band grows. */
    public void setAnchorRow(int row) {
        anchorRow = row;
        setFloat(anchorRowLocation, row);
    }

    /** Rows of the padding band above the image: the most the image may grow. */
    public void setPaddingHeight(int rows) {
        paddingHeight = Math.max(rows, 0);
        applyStretchRows();
    }

    /** Extra rows the band is stretched by (limited to the padding band). */
    public void setStretchRows(int rows) {
        stretchRows = Math.max(rows, 0);
        applyStretchRows();
    }

    private void applyStretchRows() {
        setFloat(stretchRowsLocation, Math.min(stretchRows, paddingHeight));
    }
}
