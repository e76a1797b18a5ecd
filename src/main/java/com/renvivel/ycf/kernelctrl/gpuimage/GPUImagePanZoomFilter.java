package com.renvivel.ycf.kernelctrl.gpuimage;

import android.graphics.Bitmap;
import android.opengl.Matrix;
import android.widget.Toast;

import app.opengl.Gles20DebugWrapper;

import com.torletro.clgpuimage.GPUImageFilter;
import com.torletro.clgpuimage.GPUImageMaskAlphaBlendFilter;
import com.torletro.clgpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.util.TextureRotationUtil;
import com.google.common.base.Joiner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.pf.common.utility.AssetUtils;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.IterableUtils;
import com.pf.common.utility.Log;

import gl.debug.GlHelper;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GPUImagePanZoomFilter extends GPUImageFilter {
   /**
    * Shared identity matrix, filled once in the static block, loaded whenever a pass must draw
    * without the pan/zoom transform.
    */
   private static final float[] IDENTITY_MATRIX = new float[16];
   /**
    * Location of the vertex shader's transformMatrix uniform, looked up in doInit once the program
    * is built.
    */
   protected int transformMatrixLocation;
   private GPUImageMaskAlphaBlendFilter alphaBlendFilter;
   /**
    * filtersDrawn means the filter lists' output in the targets is current, and blendDrawn means
    * the blend target is current; drawFilters clears blendDrawn whenever it reruns the chain,
    * because the blend reads the chain's output.
    */
   private boolean filtersDrawn;
   private boolean blendDrawn;
   private float blendMix;
   private RenderTarget filterTarget;
   private RenderTarget maskTarget;
   private RenderTarget blendTarget;
   private RenderTarget sourceTarget;
   private final BackgroundFilter backgroundFilter = new BackgroundFilter(null);
   private final List<GPUImageFilter> filters = new ArrayList<>();
   private final List<GPUImageFilter> maskFilters = new ArrayList<>();
   private final List<GPUImageFilter> inplaceFilters = new ArrayList<>();
   /**
    * Starts at -1, so the first setStrength with any other value invalidates the chain.
    */
   private float strength = -1.0F;
   /**
    * Pan/zoom placement set from outside; applyTransform reads only entries 0, 1, 2 and 5 of its
    * values.
    */
   private final android.graphics.Matrix transform = new android.graphics.Matrix();
   /**
    * Reused 4x4 column-major matrix uploaded each frame; doInit sets it to identity and
    * applyTransform overwrites only the scale and translation entries.
    */
   private final float[] transformMatrix = new float[16];
   private MaskMode maskMode = MaskMode.NONE;
   private boolean birdViewEnabled = false;
   private Alignment birdViewAlignment = Alignment.LEFT;
   private float birdViewOffsetX = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.gpu_bird_view_offset_x);
   private float birdViewOffsetY = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.gpu_bird_view_offset_y);
   /**
    * Stored sizes exclude the margin on both sides; for example, a 320 px dimension with a 10 px
    * offset gives 300.
    */
   private float birdViewWidth = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.gpu_bird_view_width) - birdViewOffsetX * 2.0F;
   private float birdViewHeight = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.gpu_bird_view_height) - birdViewOffsetY * 2.0F;
   /**
    * Kept so that setBirdViewSize can fall back to the resource sizes.
    */
   private float birdViewDefaultWidth = birdViewWidth;
   private float birdViewDefaultHeight = birdViewHeight;
   private FloatBuffer birdViewVertexBuffer = null;
   private FloatBuffer birdViewTextureBuffer = null;
   /**
    * Shader program for the bird view, built on first use in drawBirdView and deleted in
    * doDestroy; 0 means it is not built.
    */
   private int birdViewProgram = 0;
   /**
    * True means the incoming texture is filtered as is; false means it is first copied flipped
    * into sourceTarget. The flag also decides which texture coordinates the screen pass and the
    * bird view use.
    */
   private final boolean renderDirect;
   private Bitmap backgroundBitmap;
   private final int imageWidth;
   private final int imageHeight;
   private final FloatBuffer textureBuffer;
   private final FloatBuffer flippedTextureBuffer;
   private final FloatBuffer cubeBuffer;
   private final FloatBuffer imageVertexBuffer;

   static {
      Matrix.setIdentityM(IDENTITY_MATRIX, 0);
   }

   public GPUImagePanZoomFilter(int width, int height, Bitmap bitmap, boolean renderDirect) {
      // The vertex shader multiplies each position by transformMatrix, so one program draws both
      // the panned screen pass and, with the identity loaded, the offscreen copies.
      super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n\nvarying vec2 textureCoordinate;\n\nuniform mat4 transformMatrix;\n\nvoid main()\n{\n    gl_Position = (transformMatrix * position);\n    textureCoordinate = inputTextureCoordinate.xy;\n}", "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
      this.renderDirect = renderDirect;
      // The bitmap is also kept in a field so doInit can hand it to the background filter again
      // after init.
      this.backgroundFilter.setBitmap(bitmap, false);
      this.backgroundBitmap = bitmap;
      this.imageWidth = width;
      this.imageHeight = height;
      // Each float array goes into a direct, native-order buffer at four bytes per float, as GL
      // vertex pointers need; position(0) rewinds it after the put.
      this.textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
      float[] flippedTexture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
      this.flippedTextureBuffer = ByteBuffer.allocateDirect(flippedTexture.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.flippedTextureBuffer.put(flippedTexture).position(0);
      this.cubeBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.cubeBuffer.put(GPUImageRenderer.CUBE).position(0);
      // Full-screen quad for now, rewritten by updateImageVertices once the output size is known.
      this.imageVertexBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.imageVertexBuffer.put(GPUImageRenderer.CUBE).position(0);
      this.birdViewVertexBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.birdViewVertexBuffer.put(GPUImageRenderer.CUBE).position(0);
      this.birdViewTextureBuffer = ByteBuffer.allocateDirect(flippedTexture.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      // The bird view samples the output target with the same orientation that drawToScreen uses.
      this.birdViewTextureBuffer.put(renderDirect ? flippedTexture : TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
   }

   /** The size of the image this filter draws. */
   public int getImageWidth() {
      return this.imageWidth;
   }

   public int getImageHeight() {
      return this.imageHeight;
   }

   /**
    * Appends rather than replaces, so two calls stack both lists. With enableBlend, a blend filter
    * starting at mix 0 is created, and in MASKIMAGE mode it also takes a mask image. This class
    * initializes filters only in onInit.
    */
   public void setFilters(List<GPUImageFilter> filters, boolean enableBlend, MaskMode maskMode) {
      this.filters.addAll(filters);
      this.maskMode = maskMode;
      if(enableBlend) {
         this.blendMix = 0.0F;
         this.alphaBlendFilter = new GPUImageMaskAlphaBlendFilter(this.blendMix);
         if(this.maskMode == MaskMode.MASKIMAGE) {
            this.alphaBlendFilter.enableMaskImage();
         }
      }

   }

   public void setMaskFilters(List<GPUImageFilter> filters) {
      this.maskFilters.addAll(filters);
   }

   /**
    * Loads each asset bitmap into one lookup filter, which runs in place on the blend target after
    * the blend pass; in-place filters run only when blending was enabled in setFilters.
    */
   public void addLookupFilter(List<String> paths) {
      LookupFilter lookupFilter = new LookupFilter();

      for(String path : paths) {
         lookupFilter.addBitmap(AssetUtils.loadAssetBitmap(path), true);
      }

      this.inplaceFilters.add(lookupFilter);
   }

   private boolean hasAlphaBlend() {
      return this.alphaBlendFilter != null;
   }

   /**
    * The texture shown on screen: the blend target when blending is on, otherwise the last filter
    * pass in filterTarget.
    */
   private RenderTarget getOutputTarget() {
      return this.hasAlphaBlend()?this.blendTarget:this.filterTarget;
   }

   @Override
   public void onInit() {
      // Exceptions are reported with the stage name instead of reaching the renderer.
      try {
         this.doInit();
      } catch (Throwable throwable) {
         notifyError("onInit", throwable);
      }

   }

   private void doInit() {
      super.onInit();
      // A freshly built program means nothing offscreen is current.
      this.setFiltersDrawn(false);

      // Initializes the three lists, the background filter and the blend filter, checking the GL
      // error state after each so a failure names the filter.
      for(GPUImageFilter filter : this.allFilters()) {
         filter.init();
         GlHelper.checkError("GPUImagePanZoomFilter.onInit." + filter.getClass().getSimpleName());
      }

      Bitmap bitmap = this.backgroundBitmap;
      if(bitmap != null) {
         this.backgroundFilter.setBitmap(bitmap, false);
      }

      // Needs the program that super.onInit built.
      this.transformMatrixLocation = Gles20DebugWrapper.getUniformLocation(this.glProgId, "transformMatrix");
      Matrix.setIdentityM(this.transformMatrix, 0);
   }

   @Override
   public void onDestroy() {
      try {
         this.doDestroy();
      } catch (Throwable throwable) {
         notifyError("onDestroy", throwable);
      }

   }

   private void doDestroy() {
      // Flags and targets go first, then the filters and the bird view program; the base class
      // releases the main program last.
      this.setFiltersDrawn(false);
      this.releaseTargets();

      for(GPUImageFilter filter : this.allFilters()) {
         filter.destroy();
         GlHelper.checkError("GPUImagePanZoomFilter.onDestroy." + filter.getClass().getSimpleName());
      }

      int program = this.birdViewProgram;
      if(program != 0) {
         Gles20DebugWrapper.deleteProgram(program);
         this.birdViewProgram = 0;
      }

      super.onDestroy();
   }

   private Iterable<GPUImageFilter> allFilters() {
      // Order is the three lists, then the background filter, then the blend filter; skipNulls
      // drops the blend filter when blending is off.
      return IterableUtils.skipNulls(IterableUtils.concat(this.filters, this.maskFilters, this.inplaceFilters).addElements(new GPUImageFilter[]{this.backgroundFilter, this.alphaBlendFilter}));
   }

   @Override
   public void onOutputSizeChanged(int width, int height) {
      try {
         this.doOutputSizeChanged(width, height);
      } catch (Throwable throwable) {
         notifyError("onOutputSizeChanged", throwable);
      }

   }

   private void doOutputSizeChanged(int width, int height) {
      // Any size change drops the cached passes and rebuilds every target, since the target sizes
      // and the quad placement depend on it.
      super.onOutputSizeChanged(width, height);
      this.setFiltersDrawn(false);
      this.releaseTargets();
      this.backgroundFilter.onOutputSizeChanged(width, height);
      GlHelper.checkError("GPUImagePanZoomFilter.onOutputSizeChanged.BackgroundImage");

      // Filters render at the image size, the background at the output size.
      for(GPUImageFilter filter : IterableUtils.skipNulls(IterableUtils.concat(this.filters, this.maskFilters, this.inplaceFilters).addElement(this.alphaBlendFilter))) {
         filter.onOutputSizeChanged(this.imageWidth, this.imageHeight);
         GlHelper.checkError("GPUImagePanZoomFilter.onOutputSizeChanged." + filter.getClass().getSimpleName());
      }

      // Targets use the image size; width and height here only place the screen quad and the bird
      // view.
      this.createTargets(this.imageWidth, this.imageHeight);
      this.updateImageVertices(width, height);
      this.updateBirdViewVertices(width, height);
   }

   @Override
   public void onDraw(int texture, FloatBuffer cube, FloatBuffer textureCoordinates) {
      try {
         this.doDraw(texture, cube, textureCoordinates);
      } catch (Throwable throwable) {
         notifyError("onDraw", throwable);
      }

   }

   private void doDraw(int texture, FloatBuffer cube, FloatBuffer textureCoordinates) {
      // Blending stays off for all passes, so each draw replaces pixels.
      disableBlending();
      Gles20DebugWrapper.useProgram(this.glProgId);
      // Tasks queued through runOnDraw, such as the flag resets of invalidate and invalidateBlend,
      // run here before drawFilters reads the flags.
      this.runPendingOnDrawTasks();
      // filterTarget is null until the first onOutputSizeChanged and again after onDestroy, so
      // frames in between draw nothing.
      if(this.isInitialized() && this.filterTarget != null) {
         // The background goes into whatever framebuffer is bound on entry; drawFilters then works
         // offscreen, and drawToScreen binds framebuffer 0 and draws the image over it.
         this.drawBackground();
         this.drawFilters(texture);
         this.drawToScreen();
      }

   }

   private void drawBackground() {
      // The background fills the whole output, unlike the filter passes, which use the image size.
      Gles20DebugWrapper.viewport(0, 0, this.mOutputWidth, this.mOutputHeight);
      this.backgroundFilter.onDraw(0, null, null);
   }

   private void drawToScreen() {
      // Framebuffer 0 is the default window framebuffer; the viewport is reset because drawFilters
      // left it at the image size.
      Gles20DebugWrapper.bindFramebuffer(36160, 0);
      Gles20DebugWrapper.viewport(0, 0, this.mOutputWidth, this.mOutputHeight);
      disableBlending();
      this.applyTransform();
      int texture = this.getOutputTarget().getTexture();
      // Draws the quad from updateImageVertices, scaled and moved by the matrix that
      // applyTransform just set.
      super.onDraw(texture, this.imageVertexBuffer, this.renderDirect?this.flippedTextureBuffer:this.textureBuffer);
      if(this.birdViewEnabled) {
         this.drawBirdView(texture);
      }

   }

   private void drawTextureFlipped(int texture) {
      // Full-screen quad with the flipped coordinates; callers load the identity transform first
      // so the copy fills the bound target.
      super.onDraw(texture, this.cubeBuffer, this.flippedTextureBuffer);
   }

   private void setIdentityTransform() {
      this.setUniformMatrix4f(this.transformMatrixLocation, IDENTITY_MATRIX);
   }

   private void applyTransform() {
      float[] values = new float[9];
      this.transform.getValues(values);
      // Length of the first row, which is the uniform zoom even when the matrix also rotates; only
      // this scale and the translation reach the shader.
      float scale = (float)Math.sqrt(values[0] * values[0] + values[1] * values[1]);
      float[] matrix = this.transformMatrix;
      matrix[0] = scale;
      matrix[5] = scale;
      float scaledWidth = (float)this.imageWidth * scale;
      float scaledHeight = (float)this.imageHeight * scale;
      float translateX = values[2] * scale;
      float translateY = values[5] * scale;
      float toClipX = 2.0F / (float)this.mOutputWidth;
      float toClipY = 2.0F / (float)this.mOutputHeight;
      // The image's top-left corner lands values[2]*scale px right of and values[5]*scale px below
      // the output centre. For an image of 1000x800, an output of 1080x1920, scale 2 and
      // translation (-100, -50), matrix[12] = (-200 + 1000) * 2/1080 ≈ 1.481, and the left edge is
      // -0.926*2 + 1.481 ≈ -0.370 in clip space, that is 200 px left of centre.
      matrix[12] = (translateX + scaledWidth / 2.0F) * toClipX;
      // Negated because clip-space y points up while the Android matrix's y points down.
      matrix[13] = -(translateY + scaledHeight / 2.0F) * toClipY;
      this.setUniformMatrix4f(this.transformMatrixLocation, matrix);
   }

   private void updateImageVertices(int width, int height) {
      // Half extents in clip space, so that at scale 1 one image pixel covers one output pixel; a
      // 1000 px image in a 1080 px output gives ±0.926.
      float ratioX = (float)this.imageWidth / (float)width;
      float ratioY = (float)this.imageHeight / (float)height;
      float[] vertices = new float[]{-1.0F * ratioX, ratioY * 1.0F, 1.0F * ratioX, ratioY * 1.0F, -1.0F * ratioX, ratioY * -1.0F, 1.0F * ratioX, ratioY * -1.0F};
      this.imageVertexBuffer.put(vertices).position(0);
   }

   private void updateBirdViewVertices(int width, int height) {
      float left;
      if(this.birdViewAlignment == Alignment.LEFT) {
         // LEFT keeps offsetX pixels from the left edge; RIGHT puts the rectangle's right side
         // offsetX in from the right edge. With width 1080, offset 10 and bird width 300, left is
         // -0.981 or 0.426 and right is -0.426 or 0.981.
         left = this.birdViewOffsetX / (float)width * 2.0F + -1.0F;
      } else {
         left = 1.0F - (this.birdViewOffsetX + this.birdViewWidth) / (float)width * 2.0F;
      }

      float offsetY = this.birdViewOffsetY;
      float outputHeight = (float)height;
      // Top sits offsetY pixels below the output's top edge, and the height extends downward from
      // it in clip space.
      float top = 1.0F - offsetY / outputHeight * 2.0F;
      float right = this.birdViewWidth / (float)width * 2.0F + left;
      float bottom = top - this.birdViewHeight / outputHeight * 2.0F;
      float[] vertices = new float[]{left, top, right, top, left, bottom, right, bottom};
      this.birdViewVertexBuffer.put(vertices).position(0);
   }

   /**
    * Sets both flags together, which full invalidation and the init, resize and destroy paths use.
    */
   private void setFiltersDrawn(boolean drawn) {
      this.filtersDrawn = drawn;
      this.blendDrawn = drawn;
   }

   public void setStrength(float strength) {
      // Only a changed value invalidates the chain.
      if(this.strength == strength) {
         return;
      }

      this.strength = strength;
      this.invalidate();
   }

   public void invalidate() {
      // Queued through runOnDraw so the flag is cleared on the GL thread at the start of the next
      // doDraw; the whole chain and the blend rerun then.
      this.runOnDraw(new Runnable() {
         @Override
         public void run() {
            GPUImagePanZoomFilter.this.setFiltersDrawn(false);
         }
      });
   }

   private void invalidateBlend() {
      // Reruns only the blend and in-place passes; the lists' output in filterTarget and
      // maskTarget is reused.
      this.runOnDraw(new Runnable() {
         @Override
         public void run() {
            GPUImagePanZoomFilter.this.blendDrawn = false;
         }
      });
   }

   public void setBlendMix(float mix) {
      // Equal values return early; without a blend filter, only the field changes.
      if(this.blendMix == mix) {
         return;
      }

      this.blendMix = mix;
      GPUImageMaskAlphaBlendFilter blendFilter = this.alphaBlendFilter;
      if(blendFilter != null) {
         blendFilter.setMix(mix);
         this.invalidateBlend();
      }

   }

   /** Back to the unzoomed placement, with the filter chain drawn anew. */
   public void applyReset() {
      this.transform.reset();
      this.invalidate();
   }

   public void setTransform(android.graphics.Matrix matrix) {
      // No invalidation is needed, because the transform only affects drawToScreen, which runs
      // every frame, and not the cached offscreen passes.
      this.transform.set(matrix);
   }

   private void drawFilters(int texture) {
      // All offscreen passes run at the image size.
      Gles20DebugWrapper.viewport(0, 0, this.imageWidth, this.imageHeight);
      int sourceTexture;
      // Direct mode filters the incoming texture itself; otherwise the source is sourceTarget,
      // filled just below.
      if(this.renderDirect) {
         sourceTexture = texture;
      } else {
         sourceTexture = this.sourceTarget.getTexture();
      }

      if(!this.filters.isEmpty() && !this.filtersDrawn) {
         if(!this.renderDirect) {
            // The identity is loaded so that the pan/zoom left from the previous screen pass
            // doesn't move the copy.
            this.setIdentityTransform();
            Gles20DebugWrapper.bindFramebuffer(36160, this.sourceTarget.getFramebuffer());
            clearFramebuffer();
            this.drawTextureFlipped(texture);
            GlHelper.checkFramebuffer("GPUImagePanZoomFilter");
         }

         // The blend target is the ping-pong partner for both lists; it is free again after each
         // list, because each list ends in its own first target.
         RenderTarget target = this.blendTarget;
         this.blendDrawn = false;
         this.applyFilters(sourceTexture, this.filters, this.filterTarget, target);
         // Mask filters also read the unfiltered source, not the filtered image, and end in
         // maskTarget.
         if(!this.maskFilters.isEmpty() && this.maskMode == MaskMode.MASKIMAGE) {
            this.applyFilters(sourceTexture, this.maskFilters, this.maskTarget, target);
         }

         this.filtersDrawn = true;
      }

      // Runs after any chain rerun, which cleared blendDrawn, or after invalidateBlend.
      if(this.alphaBlendFilter != null && !this.blendDrawn) {
         Gles20DebugWrapper.bindFramebuffer(36160, this.blendTarget.getFramebuffer());
         GPUImageMaskAlphaBlendFilter blendFilter = this.alphaBlendFilter;
         RenderTarget mask = this.maskTarget;
         // The blend's second input is the mask result when a mask target exists, otherwise the
         // unfiltered source.
         blendFilter.secondTexture = mask != null ? mask.getTexture() : sourceTexture;
         this.alphaBlendFilter.onDraw(this.filterTarget.getTexture(), this.cubeBuffer, this.textureBuffer);
         GlHelper.checkError("GPUImagePanZoomFilter.AlphaBlendFilter");
         this.alphaBlendFilter.secondTexture = -1;
         if(!this.inplaceFilters.isEmpty()) {
            // In-place filters draw with texture 0 into the blend target, which is still bound.
            this.applyFiltersInplace(this.inplaceFilters);
         }

         this.blendDrawn = true;
      }

   }

   private void applyFiltersInplace(List<GPUImageFilter> filters) {
      for(GPUImageFilter filter : filters) {
         filter.onDraw(0, this.cubeBuffer, this.textureBuffer);
         GlHelper.checkError("GPUImagePanZoomFilter.applyFiltersInplace");
      }

   }

   // Ping-pongs between two targets so that the last filter always ends in the first one.
   private void applyFilters(int texture, List<GPUImageFilter> filters, RenderTarget first, RenderTarget second) {
      RenderTarget target;
      // Three filters start in first and go first, second, first; two start in second and go
      // second, first. An empty list draws nothing.
      if(filters.size() % 2 != 0) {
         target = first;
      } else {
         target = second;
      }

      for(GPUImageFilter filter : filters) {
         Gles20DebugWrapper.bindFramebuffer(36160, target.getFramebuffer());
         clearFramebuffer();
         filter.onDraw(texture, this.cubeBuffer, this.textureBuffer);
         GlHelper.checkError("onDraw." + filter.getClass().getSimpleName());
         // Each pass reads the texture the previous one wrote; the first pass reads the caller's
         // texture.
         texture = target.getTexture();
         if(target == first) {
            target = second;
         } else {
            target = first;
         }
      }

   }

   private boolean needsBlendTarget() {
      // A second target holds the blend output and is the ping-pong partner when a list has more
      // than one filter; one filter and no blend need only filterTarget.
      return this.hasAlphaBlend() || this.filters.size() > 1 || this.maskFilters.size() > 1;
   }

   private void createTargets(int width, int height) {
      this.filterTarget = new RenderTarget(width, height);
      if(this.needsBlendTarget()) {
         this.blendTarget = new RenderTarget(width, height);
      }

      if(!this.renderDirect) {
         this.sourceTarget = new RenderTarget(width, height);
      }

      // maskTarget follows the mode at resize time; a later setMaskMode neither creates nor drops
      // it until the next onOutputSizeChanged.
      if(this.maskMode == MaskMode.MASKIMAGE) {
         this.maskTarget = new RenderTarget(width, height);
      }

   }

   private void releaseTargets() {
      // Each target is nulled after release, so a later call, as from onDestroy after a resize,
      // skips what is already gone.
      if(this.filterTarget != null) {
         this.filterTarget.release();
         this.filterTarget = null;
      }

      if(this.blendTarget != null) {
         this.blendTarget.release();
         this.blendTarget = null;
      }

      if(this.sourceTarget != null) {
         this.sourceTarget.release();
         this.sourceTarget = null;
      }

      if(this.maskTarget != null) {
         this.maskTarget.release();
         this.maskTarget = null;
      }

   }

   private static void clearFramebuffer() {
      // Clears the colour buffer to transparent black before each pass writes its target.
      Gles20DebugWrapper.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
      Gles20DebugWrapper.clear(16384);
   }

   private static void disableBlending() {
      // Blend function is source-only (one, zero) with blending disabled, so nothing from earlier
      // GL state mixes into the passes.
      Gles20DebugWrapper.blendFunc(1, 0);
      Gles20DebugWrapper.disable(3042);
   }

   public void setMaskMode(MaskMode maskMode) {
      // Without a blend filter the call is ignored and maskMode is unchanged; BRUSH turns brush
      // mode on, and every other mode turns it off.
      GPUImageMaskAlphaBlendFilter blendFilter = this.alphaBlendFilter;
      if(blendFilter == null) {
         return;
      }

      blendFilter.setBrushMode(maskMode == MaskMode.BRUSH);
      this.maskMode = maskMode;
   }

   public void resetBrushPoint() {
      GPUImageMaskAlphaBlendFilter blendFilter = this.alphaBlendFilter;
      if(blendFilter != null) {
         // (-1, -1) lies outside the 0..1 image range that setBrushPoint takes.
         blendFilter.setBrushPoint(-1.0F, -1.0F);
      }

   }

   /** The brush (and the magnifier with it) at this point of the image, in image ratios. */
   public void setBrushPoint(float x, float y) {
      GPUImageMaskAlphaBlendFilter blendFilter = this.alphaBlendFilter;
      if(blendFilter != null) {
         blendFilter.setBrushPoint(x, y);
      }

   }

   /** Shows or hides the magnifier (bird view) drawn over the image. */
   public void setBirdViewEnabled(boolean enabled) {
      this.birdViewEnabled = enabled;
   }

   /** Puts the magnifier at the right edge (true) or back at the left edge. */
   public void setBirdViewAtRight(boolean right) {
      this.birdViewAlignment = right ? Alignment.RIGHT : Alignment.LEFT;
      // Before the first resize, onOutputSizeChanged places the vertices later.
      if(this.mOutputWidth > 0 && this.mOutputHeight > 0) {
         this.updateBirdViewVertices(this.mOutputWidth, this.mOutputHeight);
      }
   }

   /** The magnifier's size in pixels; 0 gives back the default size. */
   public void setBirdViewSize(float width, float height) {
      // Given sizes include the margins, which are subtracted as for the field defaults; 0 or less
      // restores the default.
      this.birdViewWidth = width > 0 ? width - this.birdViewOffsetX * 2.0F : this.birdViewDefaultWidth;
      this.birdViewHeight = height > 0 ? height - this.birdViewOffsetY * 2.0F : this.birdViewDefaultHeight;
      if(this.mOutputWidth > 0 && this.mOutputHeight > 0) {
         this.updateBirdViewVertices(this.mOutputWidth, this.mOutputHeight);
      }
   }

   public void setBrushSize(float size) {
      GPUImageMaskAlphaBlendFilter blendFilter = this.alphaBlendFilter;
      if(blendFilter != null) {
         blendFilter.setBrushSize(size);
      }

   }

   public void setMask(ByteBuffer mask) {
      GPUImageMaskAlphaBlendFilter blendFilter = this.alphaBlendFilter;
      if(blendFilter != null) {
         // Only the blend pass reruns; the filter chain's output is reused.
         blendFilter.setMask(mask);
         this.invalidateBlend();
      }
   }

   // Draws the result into a small overview rectangle; texels outside the image show black.
   private void drawBirdView(int texture) {
      // Built on first use, during a draw on the GL thread.
      if(this.birdViewProgram == 0) {
         // The vertex shader passes positions through unchanged, so the rectangle ignores the
         // pan/zoom transform; the fragment shader paints opaque black wherever the coordinate
         // leaves 0..1.
         this.birdViewProgram = OpenGlUtils.loadProgram("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", "varying highp vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\n\nvoid main()\n{\n\tif ( textureCoordinate.x > 1.0 || textureCoordinate.x < 0.0 || textureCoordinate.y > 1.0 || textureCoordinate.y < 0.0 )\n\t\tgl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n\telse\n\t\tgl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
      }

      Gles20DebugWrapper.useProgram(this.birdViewProgram);
      // This switches programs, so the main program must be made current again before its next
      // draw, which doDraw does at its start.
      int position = Gles20DebugWrapper.getAttribLocation(this.birdViewProgram, "position");
      int textureCoordinate = Gles20DebugWrapper.getAttribLocation(this.birdViewProgram, "inputTextureCoordinate");
      int inputImageTexture = Gles20DebugWrapper.getUniformLocation(this.birdViewProgram, "inputImageTexture");
      this.birdViewVertexBuffer.position(0);
      Gles20DebugWrapper.vertexAttribPointer(position, 2, 5126, false, 0, this.birdViewVertexBuffer);
      Gles20DebugWrapper.enableVertexAttribArray(position);
      this.birdViewTextureBuffer.position(0);
      Gles20DebugWrapper.vertexAttribPointer(textureCoordinate, 2, 5126, false, 0, this.birdViewTextureBuffer);
      Gles20DebugWrapper.enableVertexAttribArray(textureCoordinate);
      Gles20DebugWrapper.viewport(0, 0, this.mOutputWidth, this.mOutputHeight);
      Gles20DebugWrapper.activeTexture(33984);
      Gles20DebugWrapper.bindTexture(3553, texture);
      Gles20DebugWrapper.uniform1i(inputImageTexture, 0);
      // Four vertices as a triangle strip, in the left-top, right-top, left-bottom, right-bottom
      // order from updateBirdViewVertices.
      Gles20DebugWrapper.drawArrays(5, 0, 4);
      // Attribute arrays and the texture binding are undone so that later passes don't inherit
      // them.
      Gles20DebugWrapper.disableVertexAttribArray(position);
      Gles20DebugWrapper.disableVertexAttribArray(textureCoordinate);
      Gles20DebugWrapper.bindTexture(3553, 0);
   }

   public Bitmap getBitmap() {
      // The framebuffer bound on entry is restored in finally on every path, including the early
      // return.
      int framebuffer = GlHelper.getBoundFramebuffer();
      RenderTarget readTarget = null;

      Bitmap bitmap;
      try {
         if(this.renderDirect) {
            // Direct mode reads the output target as stored; with no target, the read comes from
            // the framebuffer bound on entry.
            if(this.getOutputTarget() != null) {
               Gles20DebugWrapper.bindFramebuffer(36160, this.getOutputTarget().getFramebuffer());
            }

            return readBitmap(this.imageWidth, this.imageHeight);
         }

         int[] viewport = GlHelper.getViewport();
         // Otherwise the output is drawn flipped into a temporary target of image size and read
         // back, and the viewport is restored; finally releases the temporary target.
         readTarget = new RenderTarget(this.imageWidth, this.imageHeight);
         Gles20DebugWrapper.bindFramebuffer(36160, readTarget.getFramebuffer());
         this.setIdentityTransform();
         Gles20DebugWrapper.viewport(0, 0, this.imageWidth, this.imageHeight);
         this.drawTextureFlipped(this.getOutputTarget().getTexture());
         GlHelper.checkError("getBitmap => drawTextureFlipped");
         bitmap = readBitmap(this.imageWidth, this.imageHeight);
         Gles20DebugWrapper.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
      } finally {
         Gles20DebugWrapper.bindFramebuffer(36160, framebuffer);
         if(readTarget != null) {
            readTarget.release();
         }
      }

      return bitmap;
   }

   private static Bitmap readBitmap(int width, int height) {
      // Four RGBA bytes per pixel, so 1000x800 needs 3,200,000 bytes; ARGB_8888 bitmaps hold the
      // bytes in that same R, G, B, A order, so the buffer copies straight in.
      ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
      Gles20DebugWrapper.readPixels(0, 0, width, height, 6408, 5121, pixels);
      Bitmap bitmap = BitmapUtils2.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bitmap.copyPixelsFromBuffer(pixels);
      return bitmap;
   }

   private static void notifyError(final String where, final Throwable throwable) {
      // Logs the throwable, then posts a toast with its message and the stage name to the main
      // thread; if showing the toast fails, that failure is only logged.
      Log.e("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(new Serializable[]{"notifyError", throwable})));
      Globals.runOnMainThread(new Runnable() {
         @Override
         public void run() {
            try {
               Toast.makeText(Globals.getInstance(), throwable.getLocalizedMessage() + " (" + where + ")", 1).show();
            } catch (Exception e) {
               Log.e("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(new Serializable[]{"notifyError::runOnUiThread", e})));
            }
         }
      });
   }

   /**
    * Side of the output that the bird view rectangle sits against.
    */
   private enum Alignment {
      LEFT,
      RIGHT
   }

   /**
    * Of these, only BRUSH and MASKIMAGE are checked by this class: BRUSH in setMaskMode, and
    * MASKIMAGE in setFilters, createTargets and drawFilters.
    */
   public enum MaskMode {
      NONE,
      BRUSH,
      ERASER,
      MASKIMAGE
   }
}
