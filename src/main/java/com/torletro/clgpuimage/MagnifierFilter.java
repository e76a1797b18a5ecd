/*
 * Draws a circular magnifier over the input image. Pixels within a radius of the on-screen center
 * sample a second texture, scaled down around a content center, and all other pixels show the
 * input unchanged. Centers and radius are stored as fractions of the output size and converted to
 * pixels each time they are set. onOutputSizeChanged applies them again so the uniforms follow the
 * new size. onInit must run before any setter, because it looks up the uniform locations and
 * creates the stored points. Before each draw, onDrawArraysPre binds the optional magnified, blend
 * and sight textures to units 1 to 3 and sets their shader flags.
 */
package com.torletro.clgpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

public class MagnifierFilter extends GlFilter {
    /**
     * Normalized point, 0..1 of the output, whose surroundings appear enlarged; kept so it can be
     * converted to pixels again after a resize.
     */
    private PointF contentCenter;
    /**
     * Normalized on-screen position of the lens circle, kept for the same reason.
     */
    private PointF center;
    /**
     * Lens radius as a fraction of the smaller output dimension.
     */
    private float radius;
    private float blendRatio;
    private float sightRatio;

    /**
     * The value -1 means no texture: the blend and sight flags are then set to 0, and nothing is
     * bound for the magnified sampler.
     */
    private int blendTextureId = -1;
    private int sightTextureId = -1;
    private int magnifiedTextureId = -1;

    private int contentCenterLocation;
    private int centerLocation;
    private int sizeLocation;
    private int radiusLocation;
    private int blendValidLocation;
    private int blendTextureLocation;
    private int sightValidLocation;
    private int sightTextureLocation;
    private int magnificationLocation;

    private int blendRatioLocation;
    private int sightRatioLocation;
    private int magnifiedTextureLocation;

    public MagnifierFilter()
    {
        // The fragment shader works in pixels: textureCoordinate times width_height_in_pixel gives
        // the pixel. A pixel inside the radius samples (pixel - center) / magnification +
        // contentCenter, so with magnification 2, center (500,500) and content center (300,200),
        // pixel (540,500) reads (320,200). Without a blend image it draws a feathered white ring
        // instead: on a 1000x800 output the half-width is 3.2 px, fading in from 4.8 to 3.2 px
        // inside the edge and out from 3.2 to 4.8 px beyond it. Blend and sight images are mixed
        // in by their own alpha.
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "\n" +
                        "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
                        "precision highp float;\n" +
                        "#else\n" +
                        "precision mediump float;\n" +
                        "#endif\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform vec2 magnifier_content_center_in_pixel;\n" +
                        "uniform vec2 magnifier_center_in_pixel;\n" +
                        "uniform float magnifier_radius_in_pixel;\n" +
                        "uniform vec2 width_height_in_pixel;\n" +
                        "uniform float magnifier_magnification;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform sampler2D magnified_image_texture;\n" +
                        " \n" +
                        "uniform int is_magnifier_blend_image_texture_valid;\n" +
                        "uniform sampler2D magnifier_blend_image_texture;\n" +
                        "uniform vec2 blend_image_width_height_in_pixel;\n" +
                        "uniform float blend_image_ratio;\n" +
                        "uniform vec2 blend_image_anchor;\n" +
                        " \n" +
                        "uniform int is_magnifier_sight_blend_image_texture_valid;\n" +
                        "uniform sampler2D magnifier_sight_blend_image_texture;\n" +
                        "uniform vec2 sight_blend_image_width_height_in_pixel;\n" +
                        "uniform float sight_blend_image_ratio;\n" +
                        "uniform vec2 sight_blend_image_anchor;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    vec2 coordinate_in_pixel = textureCoordinate * width_height_in_pixel; \n" +

                        "    vec4 result; \n" +
                        "    if (distance(coordinate_in_pixel, magnifier_center_in_pixel) < magnifier_radius_in_pixel)" +
                        "    {" +
                        "        vec2 mag_coordinate_in_pixel = (coordinate_in_pixel - magnifier_center_in_pixel) / magnifier_magnification + magnifier_content_center_in_pixel;" +
                        "        result = texture2D(magnified_image_texture, mag_coordinate_in_pixel / width_height_in_pixel);\n" +
                        "    }" +
                        "    else" +
                        "    {" +
                        "        result = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    }" +

                        "    if (is_magnifier_blend_image_texture_valid > 0)" +
                        "    {" +
                        "        vec4 blend_image_rgba = texture2D(magnifier_blend_image_texture, ((coordinate_in_pixel - magnifier_center_in_pixel) / blend_image_width_height_in_pixel) / vec2(blend_image_ratio) + blend_image_anchor);" +

                        "        result = mix(result, blend_image_rgba, blend_image_rgba.a);" +

                        "    }" +
                        "    else" +
                        "    {" +
                        "        float ring_width = 0.004 * min(width_height_in_pixel.x, width_height_in_pixel.y);" +
                        "        float ring_feather_factor = 1.5;" +

                        "        float distance_to_magnifier_boundary = distance(coordinate_in_pixel, magnifier_center_in_pixel) - magnifier_radius_in_pixel;" +
                        "        float ring_alpha = smoothstep(ring_feather_factor * (-ring_width), (-ring_width), distance_to_magnifier_boundary);" +
                        "        ring_alpha *= 1.0 - smoothstep(ring_width, ring_feather_factor * ring_width, distance_to_magnifier_boundary);" +
                        "        result = mix(result, vec4(1.0), ring_alpha); " +
                        "    }" +

                        "    if (is_magnifier_sight_blend_image_texture_valid > 0)" +
                        "    {" +
                        "        vec4 sight_blend_image_rgba = texture2D(magnifier_sight_blend_image_texture, ((coordinate_in_pixel - magnifier_content_center_in_pixel) / sight_blend_image_width_height_in_pixel) / vec2(sight_blend_image_ratio) + sight_blend_image_anchor);" +
                        "        result = mix(result, sight_blend_image_rgba, sight_blend_image_rgba.a);" +
                        "    }" +
                        "    gl_FragColor = result; \n" +
                        "}");
    }

    /**
     * Texture sampled inside the lens; it is bound to unit 1 at each draw while it is not -1.
     */
    public void setMagnifiedTextureId(int id) {
        magnifiedTextureId = id;
    }

    /**
     * Uploads the normalized point in pixels; for example, (0.5, 0.25) on a 1080x1920 output
     * becomes (540, 480). Writes into the point that onInit creates, so onInit must come first.
     */
    public void setCenter(PointF p) {
        center.x = p.x;
        center.y = p.y;
        PointF pIP = new PointF(p.x * mOutputWidth, p.y * mOutputHeight);
        setFloatVec2(centerLocation, new float[] {pIP.x, pIP.y});
    }

    /**
     * Same conversion as setCenter; this point is the spot shown enlarged at the lens center.
     */
    public void setContentCenter(PointF p) {
        contentCenter.x = p.x;
        contentCenter.y = p.y;
        PointF pIP = new PointF(p.x * mOutputWidth, p.y * mOutputHeight);
        setFloatVec2(contentCenterLocation, new float[] {pIP.x, pIP.y});
    }

    /**
     * The shader divides the offset from the lens center by this value, so 2 shows half the area
     * at double size; onInit starts it at 2.
     */
    public void setMagnification(float magnification) {
        setFloat(magnificationLocation, magnification);
    }

    /**
     * Scales with the smaller side, so 0.25 on a 1080x1920 output gives 270 px.
     */
    public void setRadius(float r) {
        radius = r;
        float rIP = Math.min(mOutputWidth, mOutputHeight) * r;
        setFloat(radiusLocation, rIP);
    }

    @Override
    protected void onDrawArraysPre() {
        // Each optional texture gets its own unit (1, 2 or 3), and its sampler uniform is pointed
        // at that unit.
        if (magnifiedTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, magnifiedTextureId);
            GLES20.glUniform1i(magnifiedTextureLocation, 1);
        }
        if (blendTextureId != -1) {
            GLES20.glUniform1i(blendValidLocation, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTextureId);
            GLES20.glUniform1i(blendTextureLocation, 2);
            // Blend image scale, equal to radius times the smaller output side divided by
            // blendRatio; the shader divides the pixel offset by the image size and then by this
            // value.
            float ratio = radius / (blendRatio / Math.min(mOutputWidth, mOutputHeight));
            GLES20.glUniform1f(blendRatioLocation, ratio);
        }
        else {
            // With the flag at 0, the shader draws the white ring instead of a blend image.
            GLES20.glUniform1i(blendValidLocation, 0);
        }
        if (sightTextureId != -1) {
            GLES20.glUniform1i(sightValidLocation, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sightTextureId);
            GLES20.glUniform1i(sightTextureLocation, 3);
            // Same scaling as the blend image, using sightRatio.
            float ratio = radius / (sightRatio / Math.min(mOutputWidth, mOutputHeight));
            GLES20.glUniform1f(sightRatioLocation, ratio);
        }
        else {
            // With the flag at 0, the shader skips the sight overlay.
            GLES20.glUniform1i(sightValidLocation, 0);
        }
        super.onDrawArraysPre();
    }
    @Override
    public void onInit() {
        // The program must exist before uniform locations can be read, so the superclass init runs
        // first.
        super.onInit();
        blendValidLocation = GLES20.glGetUniformLocation(getProgram(), "is_magnifier_blend_image_texture_valid");
        blendTextureLocation = GLES20.glGetUniformLocation(getProgram(), "magnifier_blend_image_texture");
        GLES20.glGetUniformLocation(getProgram(), "blend_image_width_height_in_pixel");
        blendRatioLocation = GLES20.glGetUniformLocation(getProgram(), "blend_image_ratio");
        GLES20.glGetUniformLocation(getProgram(), "blend_image_anchor");

        sightValidLocation = GLES20.glGetUniformLocation(getProgram(), "is_magnifier_sight_blend_image_texture_valid");
        sightTextureLocation = GLES20.glGetUniformLocation(getProgram(), "magnifier_sight_blend_image_texture");
        GLES20.glGetUniformLocation(getProgram(), "sight_blend_image_width_height_in_pixel");
        sightRatioLocation = GLES20.glGetUniformLocation(getProgram(), "sight_blend_image_ratio");
        GLES20.glGetUniformLocation(getProgram(), "sight_blend_image_anchor");

        magnifiedTextureLocation = GLES20.glGetUniformLocation(getProgram(), "magnified_image_texture");
        contentCenterLocation = GLES20.glGetUniformLocation(getProgram(), "magnifier_content_center_in_pixel");
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "magnifier_center_in_pixel");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "magnifier_radius_in_pixel");
        sizeLocation = GLES20.glGetUniformLocation(getProgram(), "width_height_in_pixel");
        magnificationLocation = GLES20.glGetUniformLocation(getProgram(), "magnifier_magnification");
        // Both points default to the output center. The radius stays 0 until setRadius is called,
        // so the shader's distance-below-radius test fails and no pixel is magnified.
        contentCenter = new PointF(0.5f, 0.5f);
        center = new PointF(0.5f, 0.5f);

        // Must follow the location lookups above, since it writes to magnificationLocation.
        setMagnification(2.0f);
        blendRatio = 0.f;
        sightRatio = 0.f;
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // The shader turns texture coordinates into pixels with this size, and the lens center and
        // radius are given in the same pixel units.
        setFloatVec2(sizeLocation, new float[] {width, height});

        // set content_center, center, radius again to activate the change
        setContentCenter(contentCenter);
        setCenter(center);
        setRadius(radius);
    }
}
