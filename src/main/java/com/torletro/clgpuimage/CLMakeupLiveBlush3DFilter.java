/*
 * Renders a blush mask as a 3D face mesh and blends a color into the camera image through that
 * mask. update() copies each frame's pose matrices, mesh coordinates and color dynamic range while
 * holding the inherited lock. setFilterUniforms() later maps the chosen color into that range and
 * uploads it with the intensity. The first shader pair draws the mesh: the diffuse texture alpha,
 * scaled by a 0.2 to 1.0 lighting factor, becomes the mask. The second pair averages four diagonal
 * neighbours of that mask and mixes the original image toward blush_color by mask alpha times
 * intensity.
 */
package com.torletro.clgpuimage;

import android.graphics.Color;
import android.opengl.GLES20;

public class CLMakeupLiveBlush3DFilter extends CLMakeupLive3DFilter {
    /**
     * Four (u,v) corners in the order (1,0), (0,0), (1,1), (0,1), so u runs mirrored against the
     * usual (0,0), (1,0), (0,1), (1,1) order.
     */
    protected static final float[] DEFAULT_TEX_COORDS = {
            1.0f, 0.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 0.0f, 1.0f,
    };

    /**
     * Handle for blush_color in the composite shader; onInit fills it and setFilterUniforms reads
     * it, so it holds the default 0 until onInit runs.
     */
    protected int blushColorLocation;
    /**
     * Blush color as normalized RGB in 0..1, red by default, before it is mapped into the dynamic
     * range.
     */
    protected float[] blushRgb = {1.0f, 0, 0};
    /**
     * Fraction sent as the intensity uniform; the default 0.5 equals setIntensity(50).
     */
    protected float blushIntensity = 0.5f;

    /**
     * Per-channel max minus min from the latest update(); with range 1 and min 0, the mapping in
     * setFilterUniforms leaves the color unchanged.
     */
    protected float rgbRange[] = {1.0f, 1.0f, 1.0f};
    protected float rgbMin[] = {.0f, .0f, .0f};

    public CLMakeupLiveBlush3DFilter() {
        // Mesh pass: position goes through modelViewProjMatrix and then projectMatrix, and the
        // normal's x is shifted by clip-space x over 5 before renormalizing. Composite pass: the
        // mask is the mean of four samples at plus or minus step_3D_x and step_3D_y, weight is
        // mask alpha times intensity, and output is mix(original, blush_color, weight) with alpha
        // 1.
        super("attribute vec4 position;attribute vec4 inputTextureCoordinate;attribute vec4 normal;uniform mat4 modelViewProjMatrix;uniform mat4 normalTransformMatrix;uniform mat4 projectMatrix;varying vec2 textureCoordinate;varying vec3 fragmentNormal;varying vec3 ndcCoordinate;void main(){    gl_Position = modelViewProjMatrix * position;    vec4 transformedNormal = normalTransformMatrix * normal;        fragmentNormal = normalize(transformedNormal.xyz);    fragmentNormal.x = fragmentNormal.x + gl_Position.x / gl_Position.w / 5.0;    fragmentNormal = normalize(fragmentNormal);    textureCoordinate = inputTextureCoordinate.xy;        vec4 camCoord = gl_Position;    gl_Position = projectMatrix * camCoord;        ndcCoordinate = gl_Position.xyz / gl_Position.w;}",
                "\n#ifdef GL_FRAGMENT_PRECISION_HIGH\nprecision highp float;\n#else\nprecision mediump float;\n#endif\nvarying vec2 textureCoordinate;varying vec3 fragmentNormal;varying vec3 ndcCoordinate;uniform float isDiffuseTexture;uniform float isSpecularTexture;uniform float isAmbientTexture;uniform float isEnvironmentTexture;uniform sampler2D diffuseTexture;uniform sampler2D specularTexture;uniform sampler2D ambientTexture;uniform sampler2D environmentTexture;uniform vec3 diffuseColor;uniform vec3 specularColor;uniform vec3 ambientColor;uniform float dissolve;uniform vec3 transmissionFilter;uniform float lightingAngleLowerbound;uniform float isLightingAngleClipping;uniform float isDrawLine;uniform float environmentMode;uniform float environmentIntensity;uniform float environmentTileX;uniform float environmentTileY;uniform float environmentShift;void main(){    vec4 lightColorDiffuse = vec4(diffuseColor.rgb, 1.0);    if (isDiffuseTexture > 0.0)    {        vec2 coord = clamp(textureCoordinate, 0.0, 1.0);        lightColorDiffuse = lightColorDiffuse * texture2D(diffuseTexture, coord).a;    }        vec3 L = vec3(0.0, 0.0, 1.0);    float lightingAngle = abs(dot(fragmentNormal, L));    lightingAngle = 0.2 + 0.8 * lightingAngle;        vec3 Idiff = lightColorDiffuse.xyz * lightingAngle;    Idiff = clamp(Idiff, 0.0, 1.0);        gl_FragColor = vec4(Idiff, lightColorDiffuse.a);}",
                "attribute vec4 position;attribute vec4 inputTextureCoordinate;attribute vec4 inputTextureCoordinate2;varying vec2 textureCoordinate;varying vec2 textureCoordinate2;void main(){    gl_Position = position;    textureCoordinate = inputTextureCoordinate.xy;    textureCoordinate2 = inputTextureCoordinate2.xy;}",
                "\n#ifdef GL_FRAGMENT_PRECISION_HIGH\nprecision highp float;\n#else\nprecision mediump float;\n#endif\nvarying vec2 textureCoordinate;varying vec2 textureCoordinate2;uniform sampler2D inputImageTexture;uniform sampler2D inputImageTexture2;uniform float intensity;uniform float step_3D_x;uniform float step_3D_y;uniform vec3 blush_color;const mat3 RGBToYCbCr = mat3(        0.299,   -0.169,     0.5,        0.587,   -0.331,    -0.419,        0.114,     0.5,     -0.081        );void main(){    vec4 sample1 = texture2D(inputImageTexture, textureCoordinate + vec2(-step_3D_x, -step_3D_y));    vec4 sample2 = texture2D(inputImageTexture, textureCoordinate + vec2(step_3D_x, -step_3D_y));    vec4 sample3 = texture2D(inputImageTexture, textureCoordinate + vec2(-step_3D_x, step_3D_y));    vec4 sample4 = texture2D(inputImageTexture, textureCoordinate + vec2(step_3D_x, step_3D_y));    vec4 center = (sample1 + sample2 + sample3 + sample4) / 4.0;        vec4 root_source = texture2D(inputImageTexture2, textureCoordinate2);    float weight = center.a * intensity;    vec3 average_rgb = mix(root_source.rgb, blush_color, weight);    gl_FragColor = vec4(average_rgb, 1.0);}");
    }

    @Override
    public void onInit()
    {
        // super.onInit must come first because it builds the program that getProgram() returns for
        // the lookup.
        super.onInit();
        blushColorLocation = GLES20.glGetUniformLocation(getProgram(), "blush_color");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Set the blush color
     *
     * @param blush_color
     * The blush color
     */
    public void setBlushColor(int blush_color) {
        // Each channel is extracted as 0..255 and divided by 255, so 0xFFFF8080 gives (1.0, 0.502,
        // 0.502); the int's alpha is dropped.
        blushRgb[0] = Color.red  (blush_color) / 255.0f;
        blushRgb[1] = Color.green(blush_color) / 255.0f;
        blushRgb[2] = Color.blue (blush_color) / 255.0f;
    }

    /**
     * Set the blush intensity
     *
     * @param blush_intensity
     * The blush intensity (0~100)
     */
    public void setIntensity(float blush_intensity) {
        // No clamping is applied: 50 gives 0.5, and 150 gives 1.5, which is sent as is.
        blushIntensity = blush_intensity / 100.0f;
    }

    /**
     * One frame of face tracking data: triangle mesh arrays plus 9-, 12- and 16-float matrices,
     * with rotation and flip.
     */
    public static class LiveBlush3DMetadata {
        public boolean is_valid = false;
        public int num_triangles = 0;
        public float vertex_array[] = null;  // vertex coordinates (size: num_triangles*3(every vertex)*3(x,y,z) = num_triangles*9)
        public float normal_array[] = null;  // vertex normals (size: num_triangles*3(every vertex)*3(x,y,z) = num_triangles*9)
        public float texcoord_array[] = null;  // face texture coordinates (size: num_triangles*3(every vertex)*2(u,v) = num_triangles*6)
        public boolean is_texcoord_changed = true;
        public float camera_matrix[] = new float[9];
        public float pnp_matrix[] = new float[12];
        public float normal_pnp_matrix[] = new float[16];

        public int rotation;
        public boolean is_flip;

        /**
         * Reallocates the three arrays only when the triangle count changes, so frames of the same
         * size reuse the buffers. A num of 0 or below releases them. For example, num = 2 gives
         * 18, 18 and 12 floats.
         */
        public void AllocArray(int num) {
            if (num > 0) {
                if (num_triangles != num) {
                    num_triangles = num;
                    vertex_array = new float[num_triangles * 9]; // x,y,z
                    normal_array = new float[num_triangles * 9]; // x,y,z
                    texcoord_array = new float[num_triangles * 6]; // u,v
                }
            } else {
                num_triangles = 0;
                vertex_array = null;
                normal_array = null;
                texcoord_array = null;
            }
        }

        /**
         * An invalid source clears the arrays and returns before rotation, flip or the matrices
         * are touched, so those keep their old values.
         */
        public void Copy(LiveBlush3DMetadata new_data) {
            /* check if metadata is valid */
            is_valid = new_data.is_valid;
            if (!is_valid) { /* object is invalid -> release memory */
                AllocArray(0);
                return;
            }

            /* copy rotation and is_flip */
            rotation = new_data.rotation;
            is_flip = new_data.is_flip;

            /* copy vertex, normal and texture coordinate arrays */
            AllocArray(new_data.num_triangles);
            // Arrays are copied only when all three source arrays exist. Otherwise the arrays keep
            // their previous contents (or zeros after a reallocation), and is_texcoord_changed
            // keeps its old value.
            if (new_data.num_triangles > 0 &&
                new_data.vertex_array != null &&
                new_data.normal_array != null &&
                new_data.texcoord_array != null) {
                copyArray(new_data.vertex_array, vertex_array, new_data.vertex_array.length);
                copyArray(new_data.normal_array, normal_array, new_data.normal_array.length);
                is_texcoord_changed = new_data.is_texcoord_changed;
                // When the source marks texcoords unchanged, the old texcoord_array is kept; after
                // a size change it holds only zeros.
                if (new_data.is_texcoord_changed) {
                    copyArray(new_data.texcoord_array, texcoord_array, new_data.texcoord_array.length);
                }
            }

            /* copy camera matrix, pnp matrix and normal pnp matrix */
            copyArray(new_data.camera_matrix, camera_matrix, 9);
            // The matrices are copied on every valid frame, including frames with zero triangles.
            copyArray(new_data.pnp_matrix, pnp_matrix, 12);
            copyArray(new_data.normal_pnp_matrix, normal_pnp_matrix, 16);
        }
    }

    /**
     * Returns true only when mesh 0 exists and the frame flags new texture coordinates. Invalid
     * frames return false early, leaving the matrices, range and dataUpdated untouched. For a
     * valid frame, range must be non-null.
     */
    public boolean update(LiveBlush3DMetadata newdata, CLMakeupLiveFilter.LiveDynamicRangeMetadata range) {
        synchronized (lock) {
            /* check if metadata is valid */
            isValid = newdata.is_valid;
            if (!isValid) {
                return false;
            }

            /* copy rotation and is_flip */
            rotation = newdata.rotation;
            isFlip = newdata.is_flip;

            /* copy camera matrix, pnp matrix and face normal pnp matrix */
            copyArray(newdata.pnp_matrix, pnpMatrix, 12);
            copyArray(newdata.camera_matrix, cameraMatrix, 9);
            copyArray(newdata.normal_pnp_matrix, normalPnpMatrix, 16);

            boolean isExpressionChanged = false;

            /* update the mesh coordinates */
            int numExpressions = (meshes != null) ? meshes.length : 0;
            // Only the first mesh is updated, and null texcoords are passed when the frame says
            // they are unchanged.
            if (numExpressions >= 1 && meshes[0] != null) {
                float[] texcoordArray = null;
                if (newdata.is_texcoord_changed) {
                    isExpressionChanged = true;
                    texcoordArray = newdata.texcoord_array;
                }

                meshes[0].UpdateCoordinates(newdata.vertex_array,
                        newdata.normal_array,
                        texcoordArray);
            }


            for (int i= 0; i < 3; ++i) {
                // For example, min 0.1 and max 0.9 store range 0.8 and min 0.1.
                rgbRange[i] = range.max_rgb[i] - range.min_rgb[i];
                rgbMin[i] = range.min_rgb[i];
            }

            // Geometry is rebuilt here only while no cached buffer exists; otherwise only the
            // dataUpdated flag is set.
            dataUpdated = true;
            if (cachedBuffer == null)
                updateGeometry();
            return isExpressionChanged;
        }
    }

    private void setUniformColor(int color_location, float[] color) {
        GLES20.glUniform3f(color_location, color[0], color[1], color[2]);
    }

    @Override
    protected void setFilterUniforms() {
        // The parent's uniforms are set first, then blush_color and intensity.
        super.setFilterUniforms();
        /* map the blush color into the current dynamic range */
        float[] t_blushColor = {
            .0f, .0f, .0f
        };
        for (int i = 0; i < 3; i++) {
            // Maps the 0..1 color into [min, max]: red 1.0 with range 0.8 and min 0.1 gives 0.9,
            // and a 0 channel gives 0.1.
            t_blushColor[i] = blushRgb[i] * rgbRange[i] + rgbMin[i];
        }
        setUniformColor(blushColorLocation, t_blushColor);
        // intensityLocation comes from the parent class.
        GLES20.glUniform1f(intensityLocation, blushIntensity);
    }

    @Override
    protected float[] rotateTextureCoordinates(float[] texCoords, int degrees) {
        // texCoords holds four (u,v) corners, and degrees is the rotation. Each
        // branch reorders the corners without changing their values and returns a new array,
        // leaving the input untouched.
        if (degrees == 90) {
            // The output corners are input corners 2, 0, 3, 1, so DEFAULT_TEX_COORDS becomes
            // (1,1), (1,0), (0,1), (0,0). Any degrees other than 90, 180 or 270, such as 360 or
            // -90, gets an unchanged copy.
            return new float[] {
                    texCoords[4], texCoords[5],
                    texCoords[0], texCoords[1],
                    texCoords[6], texCoords[7],
                    texCoords[2], texCoords[3],
            };
        } else if (degrees == 180) {
            // Reverses the corner order, so DEFAULT_TEX_COORDS becomes (0,1), (1,1), (0,0), (1,0).
            return new float[] {
                    texCoords[6], texCoords[7],
                    texCoords[4], texCoords[5],
                    texCoords[2], texCoords[3],
                    texCoords[0], texCoords[1],
            };
        } else if (degrees == 270) {
            // The output corners are input corners 1, 3, 0, 2, so DEFAULT_TEX_COORDS becomes
            // (0,0), (0,1), (1,0), (1,1).
            return new float[] {
                    texCoords[2], texCoords[3],
                    texCoords[6], texCoords[7],
                    texCoords[0], texCoords[1],
                    texCoords[4], texCoords[5],
            };
        } else {
            // 0
            return new float[] {
                    texCoords[0], texCoords[1],
                    texCoords[2], texCoords[3],
                    texCoords[4], texCoords[5],
                    texCoords[6], texCoords[7],
            };
        }
    }
}
