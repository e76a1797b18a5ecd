/*
 * Draws a 3D face mesh in two passes per frame. onDraw reads the mesh and pose fields under lock
 * and, when dataUpdated, packs meshes[0] into an interleaved buffer that is uploaded once to a
 * vertex buffer. The mesh program then renders it into an offscreen texture sized to the output.
 * Next the composite program draws that texture as the main input, with the incoming camera
 * texture bound as inputImageTexture2 on texture unit 3, so subclass shaders can blend the two.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of the live 3D makeup filters: a face mesh (positions, normals, texture coordinates) placed
 * by the engine's camera and pose (PnP) matrices is drawn with the mesh shaders into an offscreen
 * texture, which the composite shaders then blend over the camera frame.
 */
public class CLMakeupLive3DFilter extends GlFilter {

    /** One mesh of the model; the engine sends new coordinates every frame. */
    public static class Mesh {
        public float[] vertices;
        public float[] normals;
        public float[] texcoords;

        /** Null arguments keep the current arrays. */
        public void UpdateCoordinates(float[] vertexArray, float[] normalArray, float[] texcoordArray) {
            if (vertexArray != null) {
                vertices = vertexArray.clone();
            }
            if (normalArray != null) {
                normals = normalArray.clone();
            }
            if (texcoordArray != null) {
                texcoords = texcoordArray.clone();
            }
        }

        int vertexCount() {
            return vertices == null ? 0 : vertices.length / 3;
        }
    }

    /** Per-face pose of a 3D object, filled by the engine. */
    public static class LiveObject3DMetadata {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
        /**
         * The 9, 12 and 16 entries match cameraMatrix, pnpMatrix and normalPnpMatrix below.
         */
        public float camera_matrix[] = new float[9];
        public float pnp_matrix[] = new float[12];
        public float normal_pnp_matrix[] = new float[16];
    }

    /**
     * onDraw reads the mesh, pose and dataUpdated only while holding this lock, so writers must
     * hold it too to avoid drawing a half-updated frame.
     */
    protected final Object lock = new Object();
    protected Mesh[] meshes = new Mesh[]{new Mesh()};
    protected boolean isValid;
    protected int rotation;
    protected boolean isFlip;
    protected final float[] pnpMatrix = new float[12];
    protected final float[] cameraMatrix = new float[9];
    protected final float[] normalPnpMatrix = new float[16];
    /**
     * Set when new geometry is waiting; onDraw rebuilds cachedBuffer only if it is null, then
     * clears this flag every frame.
     */
    protected boolean dataUpdated;
    /** Interleaved geometry of meshes[0] waiting for upload; null once uploaded. */
    protected FloatBuffer cachedBuffer;
    protected int intensityLocation;

    private final String meshVertexShader;
    private final String meshFragmentShader;
    private int meshProgram;
    private int meshPositionLocation;
    private int meshTexcoordLocation;
    private int meshNormalLocation;
    private int modelViewProjLocation;
    private int normalTransformLocation;
    private int projectLocation;
    private int step3DxLocation;
    private int step3DyLocation;
    private int secondTextureLocation;
    private int secondTexcoordLocation;
    /**
     * Vertex count of the uploaded buffer. It stays set between updates, so the mesh is redrawn
     * each frame from the vertex buffer without a new upload.
     */
    private int vertexCount;
    private final int[] meshBuffer = new int[1];
    private final int[] meshFramebuffer = new int[1];
    private final int[] meshTexture = new int[1];
    private final FloatBuffer quadBuffer;
    private final FloatBuffer quadTexcoordBuffer;

    public CLMakeupLive3DFilter(String meshVertexShader, String meshFragmentShader,
                                String compositeVertexShader, String compositeFragmentShader) {
        super(compositeVertexShader, compositeFragmentShader);
        this.meshVertexShader = meshVertexShader;
        this.meshFragmentShader = meshFragmentShader;
        // GL reads client pointers from direct, native-order buffers; quadTexcoordBuffer holds 8
        // floats, the four (u,v) corners.
        quadBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        quadBuffer.put(GPUImageRenderer.CUBE).position(0);
        quadTexcoordBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // rotateTextureCoordinates runs here, from the constructor, before a subclass's own fields
        // are initialised, so an override must not depend on them at this point.
        quadTexcoordBuffer.put(rotateTextureCoordinates(CLMakeupLiveBlush3DFilter.DEFAULT_TEX_COORDS, 0)).position(0);
    }

    @Override
    public void onInit() {
        super.onInit();
        int program = getProgram();
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        step3DxLocation = GLES20.glGetUniformLocation(program, "step_3D_x");
        step3DyLocation = GLES20.glGetUniformLocation(program, "step_3D_y");
        secondTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        secondTexcoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2");

        // The mesh program is separate from the composite program the superclass builds and has
        // its own attribute and uniform locations.
        meshProgram = OpenGlUtils.loadProgram(meshVertexShader, meshFragmentShader);
        meshPositionLocation = GLES20.glGetAttribLocation(meshProgram, "position");
        meshTexcoordLocation = GLES20.glGetAttribLocation(meshProgram, "inputTextureCoordinate");
        meshNormalLocation = GLES20.glGetAttribLocation(meshProgram, "normal");
        modelViewProjLocation = GLES20.glGetUniformLocation(meshProgram, "modelViewProjMatrix");
        normalTransformLocation = GLES20.glGetUniformLocation(meshProgram, "normalTransformMatrix");
        projectLocation = GLES20.glGetUniformLocation(meshProgram, "projectMatrix");
        GLES20.glGenBuffers(1, meshBuffer, 0);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Ids of 0 mean nothing has been created yet, so they go as null. The offscreen target is
        // then rebuilt at the new output size, so the mesh pass always renders at output
        // resolution.
        FramebufferFactory.deleteFramebuffers(meshFramebuffer[0] == 0 ? null : meshFramebuffer,
                meshTexture[0] == 0 ? null : meshTexture);
        FramebufferFactory.createFramebuffers(meshFramebuffer, meshTexture, 0, 1, width, height);
    }

    @Override
    public void onDestroy() {
        GLES20.glDeleteProgram(meshProgram);
        GLES20.glDeleteBuffers(1, meshBuffer, 0);
        FramebufferFactory.deleteFramebuffers(meshFramebuffer, meshTexture);
        super.onDestroy();
    }

    /** Packs meshes[0] as x,y,z,nx,ny,nz,u,v per vertex into cachedBuffer. */
    protected void updateGeometry() {
        Mesh mesh = (meshes != null && meshes.length > 0) ? meshes[0] : null;
        if (mesh == null || mesh.vertexCount() == 0 || mesh.normals == null || mesh.texcoords == null) {
            cachedBuffer = null;
            vertexCount = 0;
            return;
        }
        // Takes the smallest vertex count of the three arrays so no read runs past an array's end.
        // Example: 300 position floats (100 vertices), 300 normal floats and 180 texcoord floats
        // (90 vertices) give 90 vertices and a 90 * 8 * 4 = 2880-byte buffer.
        int count = Math.min(mesh.vertexCount(), Math.min(mesh.normals.length / 3, mesh.texcoords.length / 2));
        FloatBuffer buffer = ByteBuffer.allocateDirect(count * 8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Interleaved as 8 floats, or 32 bytes, per vertex; drawMesh's stride 32 and offsets 0, 12
        // and 24 depend on this layout.
        for (int i = 0; i < count; i++) {
            buffer.put(mesh.vertices, i * 3, 3);
            buffer.put(mesh.normals, i * 3, 3);
            buffer.put(mesh.texcoords, i * 2, 2);
        }
        buffer.position(0);
        cachedBuffer = buffer;
        vertexCount = count;
    }

    /** Sets the composite shader's uniforms; subclasses add theirs after calling this. */
    protected void setFilterUniforms() {
        GLES20.glUniform1f(step3DxLocation, 1.0f / Math.max(getOutputWidth(), 1));
        GLES20.glUniform1f(step3DyLocation, 1.0f / Math.max(getOutputHeight(), 1));
    }

    /** Reorders four (u,v) corners for a rotation in degrees; subclasses define the order. */
    protected float[] rotateTextureCoordinates(float[] texCoords, int degrees) {
        return texCoords.clone();
    }

    /** The 4x4 model-view-projection matrix from the 3x3 camera and 3x4 PnP matrices. */
    private float[] modelViewProjection() {
        // Multiplies the row-major 3x3 camera matrix by the row-major 3x4 PnP matrix into a 3x4
        // product. The result is stored column-major, as OpenGL expects, through mvp[col * 4 +
        // row], and the fourth row is set to 0, 0, 0, 1.
        float[] mvp = new float[16];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                float sum = 0;
                for (int k = 0; k < 3; k++) {
                    sum += cameraMatrix[row * 3 + k] * pnpMatrix[k * 4 + col];
                }
                mvp[col * 4 + row] = sum;
            }
        }
        mvp[3] = mvp[7] = mvp[11] = 0;
        mvp[15] = 1;
        return mvp;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        synchronized (lock) {
            // If a packed buffer is still waiting because an earlier upload was skipped, it is
            // kept rather than rebuilt.
            if (dataUpdated && cachedBuffer == null) {
                updateGeometry();
            }
            if (isValid && cachedBuffer != null && meshProgram != 0) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshBuffer[0]);
                // Uses GL_DYNAMIC_DRAW because the geometry is replaced whenever new coordinates
                // arrive. cachedBuffer is dropped afterwards so the same data is not uploaded
                // again.
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, cachedBuffer.capacity() * 4, cachedBuffer, GLES20.GL_DYNAMIC_DRAW);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                cachedBuffer = null;
            }
            dataUpdated = false;
            if (isValid && vertexCount > 0) {
                drawMesh();
            }
        }
        // drawMesh leaves the mesh program in use, so the composite program must be selected again
        // before its uniforms are set.
        GLES20.glUseProgram(getProgram());
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        setFilterUniforms();
        quadTexcoordBuffer.clear();
        // The quad's texture coordinates follow the current rotation and are rewritten into the
        // same buffer every frame.
        quadTexcoordBuffer.put(rotateTextureCoordinates(CLMakeupLiveBlush3DFilter.DEFAULT_TEX_COORDS, rotation)).position(0);
        // The incoming frame goes on texture unit 3 as the second input and keeps the caller's
        // texture coordinates.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(secondTextureLocation, 3);
        GLES20.glVertexAttribPointer(secondTexcoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(secondTexcoordLocation);
        // The mesh render becomes the main input and the frame the second, and the composite
        // shader blends them.
        super.onDraw(meshTexture[0], cubeBuffer, quadTexcoordBuffer);
        GLES20.glDisableVertexAttribArray(secondTexcoordLocation);
    }

    private void drawMesh() {
        int[] previous = new int[1];
        // The current framebuffer binding is saved and restored at the end, so the mesh pass
        // leaves the composite's render target unchanged.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, meshFramebuffer[0]);
        // Cleared to transparent, so pixels the mesh does not cover keep alpha 0.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(meshProgram);
        float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        GLES20.glUniformMatrix4fv(modelViewProjLocation, 1, false, modelViewProjection(), 0);
        GLES20.glUniformMatrix4fv(normalTransformLocation, 1, false, normalPnpMatrix, 0);
        float[] project = identity.clone();
        if (isFlip) {
            project[0] = -1;
        }
        GLES20.glUniformMatrix4fv(projectLocation, 1, false, project, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshBuffer[0]);
        GLES20.glVertexAttribPointer(meshPositionLocation, 3, GLES20.GL_FLOAT, false, 32, 0);
        GLES20.glEnableVertexAttribArray(meshPositionLocation);
        GLES20.glVertexAttribPointer(meshNormalLocation, 3, GLES20.GL_FLOAT, false, 32, 12);
        GLES20.glEnableVertexAttribArray(meshNormalLocation);
        GLES20.glVertexAttribPointer(meshTexcoordLocation, 2, GLES20.GL_FLOAT, false, 32, 24);
        GLES20.glEnableVertexAttribArray(meshTexcoordLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(meshPositionLocation);
        GLES20.glDisableVertexAttribArray(meshNormalLocation);
        GLES20.glDisableVertexAttribArray(meshTexcoordLocation);
        // Unbinds the vertex buffer so that later attribute pointers, such as the composite
        // quad's, are read from client memory rather than as buffer offsets.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
    }
}
