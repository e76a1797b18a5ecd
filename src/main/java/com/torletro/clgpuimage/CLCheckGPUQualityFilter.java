/*
 * Checks whether the GPU keeps enough precision when a 16-bit value is split into two 8-bit
 * texture channels and rebuilt in a shader. Each output row samples the input at a row position
 * read from a 1280x1 luminance/alpha table texture, which is uploaded on every draw under a lock
 * shared with destroy. createMappingBitmap builds a 1x1280 test strip whose rows cycle through
 * gray levels 0..255, and isMappingBroken inspects the drawn result at two adjacent middle rows.
 */
package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class CLCheckGPUQualityFilter extends GlFilter {
    /**
     * The constructor, table building, init and drawing all branch on this type.
     */
    public enum CheckQualityType {
        BYTE_TO_FLOAT_MAPPING,
    }

    private final static String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + " \n"
            + "varying vec2 textureCoordinate;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    private final static String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + " \n"
            + "uniform sampler2D inputImageTexture;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";
    /**
     * The table is sampled along x at the fragment's y; r holds the high byte and a the low byte,
     * each normalized by 255. So (hi * 256 + lo) / 257 equals the 16-bit value / 65535, because
     * 255 * 257 = 65535.
     */
    private static final String BYTE_TO_FLOAT_MAPPING_FRAGMENT_SHADER = ""
            + "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
            + "precision highp float;\n"
            + "#else\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec2 textureCoordinate;"
            + "uniform sampler2D inputImageTexture;"
            + "uniform sampler2D mapping_table_texture;"
            + "void main()"
            + "{"
            + "    vec2 sample_coordinate = vec2(textureCoordinate.y, 0.5);"
            + "    vec2 adjusted_y = texture2D(mapping_table_texture, sample_coordinate).ra;"
            + "    float adjusted_y_position = (adjusted_y.x * 256.0 + adjusted_y.y) / 257.0;"
            + "    vec2 adjusted_texture_coordinate = vec2(textureCoordinate.x, adjusted_y_position);"
            + "    gl_FragColor = texture2D(inputImageTexture, adjusted_texture_coordinate);"
            + "}";

    private CheckQualityType qualityType;

    /**
     * Guards mappingTexture between the per-draw upload and onDestroy.
     */
    private Object lock = new Object();
    /**
     * -1 means no texture exists yet, or it has been released; draws then skip the upload.
     */
    private int mappingTexture = -1;
    ByteBuffer mappingTable;
    private int mappingTextureLocation;

    public CLCheckGPUQualityFilter(CheckQualityType qualityType) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        this.qualityType = qualityType;
        String fragmentShader = qualityType == CheckQualityType.BYTE_TO_FLOAT_MAPPING ?
                BYTE_TO_FLOAT_MAPPING_FRAGMENT_SHADER :
                NO_FILTER_FRAGMENT_SHADER;
        // Replaces the passthrough fragment shader given to the super call with the one that
        // matches qualityType.
        super.setShaders(NO_FILTER_VERTEX_SHADER, fragmentShader);
        buildMappingTable();
    }

    private void releaseMappingTexture() {
        if (mappingTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{mappingTexture}, 0);
            mappingTexture = -1;
        }
    }

    // Table of 16-bit row positions, stored high byte first for the luminance/alpha texture.
    private void buildMappingTable() {
        if (qualityType == CheckQualityType.BYTE_TO_FLOAT_MAPPING) {
            mappingTable = ByteBuffer.allocate(2 * 1280);
            mappingTable.position(0);
            // Entry 640: (640.5 / 1280) * 65535 = 32793.1, rounded to 32793, written as the bytes
            // 128 and 25. The short cast keeps the low 16 bits, so values above 32767, up to 65509
            // for the last entry, still write the right two bytes.
            for (int index = 0; index < 1280; ++index) {
                final float proportion = (index + 0.5f) / 1280;
                final short intValue = (short) Math.round(proportion * 65535);
                mappingTable.putShort(intValue);
            }
            mappingTable.position(0);
        }
    }

    /**
     * Expects a bitmap at least 641 pixels tall. In a strip from createMappingBitmap, rows 639 and
     * 640 are gray 127 and 128. A faithful mapping keeps that red step at exactly 1, while lost
     * precision makes both rows read the same source row or skip one.
     */
    public static boolean isMappingBroken(Bitmap mappingBitmap) {
        int red1 = Color.red(mappingBitmap.getPixel(0, 640));
        int red0 = Color.red(mappingBitmap.getPixel(0, 639));
        return red1 - red0 != 1;
    }

    public static Bitmap createMappingBitmap(CheckQualityType qualityType) {
        Bitmap bitmap = null;
        if (qualityType == CheckQualityType.BYTE_TO_FLOAT_MAPPING) {
            int[] pixelArray = new int[1280];
            for (int i = 0; i < 1280; ++i) {
                int mod256 = i % 256;
                // Opaque pixel with equal red, green and blue of i mod 256, e.g. row 300 gets gray
                // 44.
                pixelArray[i] = (255 << 24) | (mod256 << 16) | (mod256 << 8) | mod256;
            }
            // Width 1 and height 1280, so the array index equals the row.
            bitmap = Bitmap.createBitmap(pixelArray, 1, 1280, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (lock) {
            releaseMappingTexture();
        }
    }

    @Override
    protected void onDrawArraysPre() {
        synchronized (lock) {
            // Binds the table to unit 2 and points the sampler there. It then uploads the whole
            // table: 1280 texels of 2 bytes, 2560 bytes, which matches the buffer.
            if (qualityType == CheckQualityType.BYTE_TO_FLOAT_MAPPING && mappingTexture != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mappingTexture);
                GLES20.glUniform1i(mappingTextureLocation, 2);

                GLES20.glTexImage2D(
                        GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_LUMINANCE_ALPHA,
                        1280,
                        1,
                        0,
                        GLES20.GL_LUMINANCE_ALPHA,
                        GLES20.GL_UNSIGNED_BYTE, mappingTable);
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        if (qualityType == CheckQualityType.BYTE_TO_FLOAT_MAPPING) {
            // The texture is only created and configured here; its data is uploaded at each draw.
            mappingTextureLocation = GLES20.glGetUniformLocation(getProgram(),
                    "mapping_table_texture");

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);

            mappingTexture = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mappingTexture);
            // Nearest filtering makes each fragment read one table entry whole; linear filtering
            // would blend the high bytes of neighbouring entries and break the rebuilt value.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    /**
     * This override and the two below only call GlFilter and add no behavior.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
    }

    @Override
    protected void runPendingOnDrawTasks() {
        super.runPendingOnDrawTasks();
    }
}
