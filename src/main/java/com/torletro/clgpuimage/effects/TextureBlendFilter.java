package com.torletro.clgpuimage.effects;

import com.torletro.clgpuimage.ImageFilter;

/**
 * Multiplies the image (a solid back colour) with the second texture's colour and keeps the
 * texture's alpha: the texture takes on the back colour.
 */
public class TextureBlendFilter extends ImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 tex = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = vec4(base.rgb * tex.rgb, tex.a);\n"
            + "}";

    public TextureBlendFilter() {
        super(FRAGMENT_SHADER);
    }
}
