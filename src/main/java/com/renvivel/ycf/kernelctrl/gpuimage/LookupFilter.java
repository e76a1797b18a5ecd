/*
 * Builds a fragment shader that passes each pixel through every added 512x512 lookup table in
 * turn, then binds those tables as textures on units 1 and up when drawing. Tables must be added
 * with addBitmap before onInit, because onInit sizes the shader and the uniform lookups from the
 * table count at that moment, and onInitialized uploads one texture per table. onDestroy deletes
 * the uploaded textures.
 */
package com.renvivel.ycf.kernelctrl.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.torletro.clgpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps colors through 512x512 lookup tables (8x8 tiles of 64x64, the usual GPUImage layout), one
 * after another in the order they were added. Tables are added before the filter is initialized.
 */
final class LookupFilter extends GPUImageFilter {
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";

    /**
     * Parallel lists: recycles.get(i) says whether loadTexture may recycle tables.get(i) once it
     * is uploaded.
     */
    private final List<Bitmap> tables = new ArrayList<>();
    private final List<Boolean> recycles = new ArrayList<>();
    /**
     * Both arrays start empty, so drawing or destroying before initialization touches no texture.
     */
    private int[] tableTextures = new int[0];
    private int[] tableLocations = new int[0];

    LookupFilter() {
    }

    void addBitmap(Bitmap table, boolean recycle) {
        // A null table is skipped, so the shader gets one stage fewer rather than a missing
        // sampler.
        if (table != null) {
            tables.add(table);
            recycles.add(recycle);
        }
    }

    /**
     * With a count of 0, main just copies the input color.
     */
    private static String fragmentShader(int count) {
        StringBuilder s = new StringBuilder("varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\n");
        for (int i = 0; i < count; i++) {
            s.append("uniform sampler2D lookupTexture").append(i).append(";\n");
        }
        // Blue picks two neighbouring 64x64 tiles, and red and green pick the texel inside them.
        // For example, b = 0.5 gives blue = 31.5, tile 31 at column 7, row 3, and tile 32 at
        // column 0, row 4, mixed half and half. The 0.5/512 offset and the 0.125 - 1/512 span put
        // r or g = 0 and 1 on texel centres, so sampling never bleeds into the next tile.
        s.append("lowp vec4 lookup(lowp vec4 color, sampler2D table) {\n")
                .append("    highp float blue = color.b * 63.0;\n")
                .append("    highp vec2 q1; q1.y = floor(floor(blue) / 8.0); q1.x = floor(blue) - (q1.y * 8.0);\n")
                .append("    highp vec2 q2; q2.y = floor(ceil(blue) / 8.0); q2.x = ceil(blue) - (q2.y * 8.0);\n")
                .append("    highp vec2 t1; t1.x = (q1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * color.r);\n")
                .append("    t1.y = (q1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * color.g);\n")
                .append("    highp vec2 t2; t2.x = (q2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * color.r);\n")
                .append("    t2.y = (q2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * color.g);\n")
                .append("    lowp vec4 c = mix(texture2D(table, t1), texture2D(table, t2), fract(blue));\n")
                .append("    return vec4(c.rgb, color.a);\n}\n")
                .append("void main()\n{\n    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n");
        // Tables are applied in the order they were added, each one reading the previous result.
        for (int i = 0; i < count; i++) {
            s.append("    color = lookup(color, lookupTexture").append(i).append(");\n");
        }
        return s.append("    gl_FragColor = color;\n}").toString();
    }

    @Override
    public void onInit() {
        // The table count is fixed here, so a table added after this point never reaches the
        // shader.
        setShaders(VERTEX_SHADER, fragmentShader(tables.size()));
        super.onInit();
        tableLocations = new int[tables.size()];
        for (int i = 0; i < tables.size(); i++) {
            tableLocations[i] = GLES20.glGetUniformLocation(getProgram(), "lookupTexture" + i);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        tableTextures = new int[tables.size()];
        for (int i = 0; i < tables.size(); i++) {
            tableTextures[i] = OpenGlUtils.loadTexture(tables.get(i), OpenGlUtils.NO_TEXTURE, recycles.get(i));
        }
    }

    @Override
    public void onDestroy() {
        // The array is emptied so that a later draw binds nothing and a second destroy deletes
        // nothing twice.
        if (tableTextures.length > 0) {
            GLES20.glDeleteTextures(tableTextures.length, tableTextures, 0);
            tableTextures = new int[0];
        }
        super.onDestroy();
    }

    /** Binds the tables to texture units 1..n; unit 0 keeps the input image. */
    @Override
    protected void onDrawArraysPre() {
        for (int i = 0; i < tableTextures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tableTextures[i]);
            GLES20.glUniform1i(tableLocations[i], 1 + i);
        }
        // Unit 0 is made active again so that later binds land on the input texture's unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
