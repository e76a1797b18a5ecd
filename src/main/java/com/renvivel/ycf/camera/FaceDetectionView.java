/*
 * Overlays face markers on a camera preview, with faces coming from two sources: the camera's own
 * face-detection callback, and a software path that converts preview frames and runs
 * android.media.FaceDetector on them. onPreviewFrame hands each buffer to one of two bounded
 * queues. The view itself, as a Runnable, drains the first queue for wave detection through a
 * native tracker and may pass frames on. DetectionLoop drains the second, converts frames to RGB
 * with RenderScript, downsamples them, finds faces and maps them to view pixels. Both paths end in
 * updateFaces, which stores the faces that onDraw paints, and preview buffers go back to the
 * camera either directly or through messageHandler. Callers begin with startSoftwareDetection and
 * end with stopSoftwareDetection, while atomic flags and the queues coordinate the preview
 * callback, the two workers and the UI thread.
 */
package com.renvivel.ycf.camera;

import com.renvivel.ycf.utility.BitmapUtils2;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Face;
import android.hardware.Camera.Size;
import android.media.FaceDetector;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.AttributeSet;
import android.view.View;

import com.torletro.youperfect.jniproxy.ObjectDetector;
import com.renvivel.utility.TextUtil;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.CameraActivity;
import com.renvivel.ycf.utility.BitmapUtils;
import com.pf.common.utility.Log;

import java.util.ArrayDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class FaceDetectionView extends View implements Camera.FaceDetectionListener, Camera.PreviewCallback, Runnable{
  // message that returns a preview buffer to the camera
  private final static int            RECYCLE_BUFFER        = 0x18E5A3;

  /**
   * Face set that onDraw paints; only the first faceCount entries are read, because pooled arrays
   * can be longer than the count.
   */
  private int                         faceCount;
  private Face[]                      faces;
  /**
   * Starts with room for five faces per row and grows when FaceDetector reports more, up to its
   * ten.
   */
  private FacePool                    facePool              = new FacePool(5);

  /**
   * Scratch rects reused on each draw so onDraw does not allocate.
   */
  private RectF                       mappedRect            = new RectF();
  private RectF                       bitmapRect            = new RectF();

  private int                         displayOrientation;
  private Camera                      camera;
  /**
   * Maps camera face coordinates to view pixels; updateDisplayMatrix rebuilds it when orientation,
   * camera facing, view size or preview size changes.
   */
  private Matrix                      displayMatrix         = new Matrix();

  /**
   * Badge bitmaps drawn beside each face: faceBitmap while detecting, faceBitmapAlt once
   * faceDetected is set.
   */
  Bitmap                              faceBitmap;
  Bitmap                              faceBitmapAlt;
  /**
   * Badge height above the face top and badge width, in pixels; -1 means unset and makes onDraw
   * draw nothing.
   */
  float                               bitmapOffset          = -1;
  float                               bitmapWidth           = -1;

  public FaceBorderType               borderType            = FaceBorderType.Circle;

  /**
   * inputAllocation holds the raw preview bytes, outputAllocation the RGBA result, which is copied
   * into previewBitmap before scaling.
   */
  private RenderScript                renderScript;
  private Allocation                  inputAllocation;
  private Allocation                  outputAllocation;
  private Size                        previewSize;
  private Bitmap                      previewBitmap;
  FaceDetectionHelper                 detectionHelper;

  /**
   * detectThread runs this view's run() over the wave queue; processThread runs DetectionLoop over
   * the face queue.
   */
  private Thread                      detectThread;
  private Thread                      processThread;
  /**
   * stopFlag ends both loops, frameReady false makes run() drop a frame in flight, cancelRequested
   * makes DetectionLoop and detectFacesInFrame abandon work, and DetectionLoop sets detectEnabled
   * on each take.
   */
  private AtomicBoolean               stopFlag              = new AtomicBoolean(false);
  private AtomicBoolean               frameReady            = new AtomicBoolean(false);
  private AtomicBoolean               cancelRequested       = new AtomicBoolean(false);
  private AtomicBoolean               detectEnabled         = new AtomicBoolean(false);
  /**
   * When false the preview is not live: updateDisplayMatrix leaves the matrix as identity and the
   * border styles may switch to the dashed sw resources.
   */
  private boolean                     previewActive         = true;
  /**
   * Capacity 3 matches the three callback buffers, so the queue can hold every buffer the camera
   * was given.
   */
  private LinkedBlockingQueue<byte[]> pendingFrames         = new LinkedBlockingQueue<>(3); // wave detection
  /**
   * Compared by reference (==) in the worker loops, so a real frame, even an empty one, cannot be
   * mistaken for them.
   */
  private byte[]                      sentinelA             = new byte[0];
  private byte[]                      sentinelB             = new byte[0];
  private boolean                     cameraFacingBack;
  /**
   * The handler belongs to the thread that constructs the view; RECYCLE_BUFFER messages from the
   * workers return buffers to the camera on that thread's looper.
   */
  private Handler                     messageHandler        = new Handler(new MessageCallback());
  /**
   * Three preview buffers, sized by CameraUtil.getPreviewBufferSize and handed to the camera in
   * setupPreview.
   */
  private byte[][]                    callbackBuffers       = new byte[3][];
  /**
   * Native tracker used for wave detection; created in initFaceTracker and released in
   * stopDetectionThreads.
   */
  private ObjectDetector              faceTracker;
  /**
   * Pairs startDetectionThreads with stopDetectionThreads so the threads start once and are joined
   * once.
   */
  private boolean                     threadsStarted        = false;
  /**
   * Holds at most the latest frame timestamp, because run() clears it before adding.
   */
  private ArrayDeque<Long>            waveTimestamps        = new ArrayDeque<>();

  public interface FaceInfoListener {
    void onFaceInfoChanged(RectF[] faceInfos, int count);
  }

  public interface FaceCountListener {
    void onFaceCountChanged(int count);
  }

  public interface DetectListener {
    void onDetected();

    void onLost();
  }

  public interface FaceDetectionViewListener {
    void onViewUpdated();
  }

  public enum FaceBorderType {
    Rectangle, Circle
  };

  /**
   * Rectangle-border drawables and circle-border paints, picked by faceDetected; null until
   * updateBorderStyles runs, which makes onDraw skip.
   */
  private Drawable                       detectedDrawable;
  private Drawable                       detectingDrawable;
  private Paint                          detectedPaint;
  private Paint                          detectingPaint;

  /**
   * Preview size of the last allocation; setupPreview rebuilds buffers, allocations and detection
   * bitmaps only when it differs.
   */
  private Size                           lastSize;
  /**
   * Latest preview frame downsampled to detectionSize; replaced on each processed frame and
   * recycled by release().
   */
  private Bitmap                         scaledFrame;

  private boolean                        waveDetectionEnabled  = false;

  /**
   * True when some consumer (eye blink, detect listener or live blur) needs faces; while false,
   * updateFaces ignores results and onDraw draws nothing.
   */
  private boolean                        detectionActive       = false;
  DetectListener                         detectListener        = null;
  /**
   * Set when a listener is attached before detectionHelper is ready; while set, updateFaces
   * schedules clearFacesTask for results that contain faces.
   */
  AtomicBoolean                          detectPending         = new AtomicBoolean(false);
  /**
   * Switches borders and badge to their detected variants.
   */
  boolean                                faceDetected;
  private boolean                        eyeBlinkEnabled       = false;
  private boolean                        listenerAttached      = false;

  // detection bitmaps
  private Size                           detectionSize;
  /**
   * Two detectors because a FaceDetector is built for fixed bitmap dimensions: one for the frame
   * as scaled, one for the transposed frame used at 90 and 270 degrees. Both report up to ten
   * faces into detectorFaces.
   */
  private FaceDetector                   faceDetector;
  private FaceDetector                   rotatedFaceDetector;
  private FaceDetector.Face[]            detectorFaces;
  private Bitmap                         detectBitmap;
  private Bitmap                         detectBitmapRotated;
  private Canvas                         detectCanvas;
  private Canvas                         detectCanvasRotated;
  /**
   * Face count from the latest result of either path, read by hasDetectedFace and getFaceCount.
   */
  private int                            lastFaceCount;
  // upper bound for the downsampled detection image
  private static final int               MAX_DETECT_WIDTH      = 640;
  private static final int               MAX_DETECT_HEIGHT     = 640;

  /**
   * Face box around the eye midpoint in eye-distance units: one to each side, 0.88 above and 1.4
   * below the eyes. Faces with confidence under 0.4 get score 0, the rest get 60.
   */
  private static final double            FACE_CUTOFF_EYEDIST   = 0.88;
  private static final double            FACE_BOTTOM_EYEDIST   = 1.4;
  private static final float             FACE_DETECT_THRESHOLD = 0.4f;
  private static final int               FACE_DETECT_SCORE     = 60;

  /**
   * Capacity 1, so at most one frame waits for the slower face pass.
   */
  private LinkedBlockingQueue<byte[]>    pendingDetectFrames   = new LinkedBlockingQueue<>(1); // face detection
  /**
   * True from the moment DetectionLoop takes a frame until it finishes, so onPreviewFrame and
   * run() return new frames instead of queueing them.
   */
  private AtomicBoolean                  detectBusy            = new AtomicBoolean(false);

  private boolean                        liveBlurEnabled       =false;

  public boolean                         stateFlag             = false;
  // set by the camera controller: whether captures are mirrored back, and whether an advance filter runs
  public boolean                         autoFlip              = true;
  public boolean                         advanceFilter         = false;
  public boolean                         modeFlag              = false;

  public FaceDetectionView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public FaceDetectionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FaceDetectionView(Context context) {
    super(context);
  }

  public void onStart() {
    // Forgets the camera, assumes the front camera (which also rebuilds displayMatrix), creates
    // detectionHelper once and launches DetectionTask.
    if (!isInEditMode() || faceBitmap == null || faceBitmapAlt == null) {
      camera = null;
      setCameraFacingBack(false);
      if(detectionHelper == null){
        detectionHelper = new DefaultFaceDetector(this,getContext(),3);
      }
      new DetectionTask(this).execute((Void) null);
    }
  }


  /**
   * Call again after previewActive changes, since both drawables and paints depend on it.
   */
  final void updateBorderStyles() {
    detectingDrawable = getDetectingDrawable();
    detectedDrawable = getDetectedDrawable();
    detectingPaint = createPaint(false);
    detectedPaint = createPaint(true);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private Drawable getDetectingDrawable() {
    // The sw variant is chosen when TextUtil.swResourcesEnabled is set and the preview is not
    // live.
    boolean useSwVector = TextUtil.swResourcesEnabled && !previewActive;
    final int detectingDrawable = useSwVector ? R.drawable.image_face_detect_detecting_sw : R.drawable.image_face_detect_detecting;

    final Resources resources = getResources();
    // getDrawable with a theme exists from Lollipop on; older versions use the overload without
    // one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return resources.getDrawable(detectingDrawable, getContext().getTheme());
    }
    else {
      return resources.getDrawable(detectingDrawable);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private Drawable getDetectedDrawable() {
    boolean useSwVector = TextUtil.swResourcesEnabled && !previewActive;
    final int detectingDrawable = useSwVector ? R.drawable.image_face_detect_detected_sw : R.drawable.image_face_detect_detected;
    final Resources resources = getResources();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return resources.getDrawable(detectingDrawable, getContext().getTheme());
    }
    else {
      return resources.getDrawable(detectingDrawable);
    }
  }

  /**
   * Builds a 1dp stroke in the detected or detecting colour; in sw mode the stroke is dashed, 3dp
   * on and 5dp off.
   */
  private Paint createPaint(boolean isDetected) {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(isDetected ? Globals.getColorCompat(R.color.face_detect_detected) : Globals.getColorCompat(R.color.face_detect_detecting));
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(Globals.getInstance().getResources().getDimension(R.dimen.t1dp));

    boolean useSwVector = TextUtil.swResourcesEnabled && !previewActive;
    if (useSwVector) {
      float intervals[] = new float[2];
      intervals[0] = Globals.getInstance().getResources().getDimension(R.dimen.t3dp);
      intervals[1] = Globals.getInstance().getResources().getDimension(R.dimen.t5dp);
      paint.setPathEffect(new DashPathEffect(intervals, 0));
    }

    return paint;
  }

  public void onStop() {
    // Nothing is freed unless both badge bitmaps exist; release() runs only in that case.
    if (faceBitmap != null && faceBitmapAlt != null) {
      faceBitmapAlt.recycle();
      faceBitmapAlt = null;
      faceBitmap.recycle();
      faceBitmap = null;
      release();
    }
  }

  /**
   * Frees the bitmaps owned by the software path. Nulling scaledFrame forces setupPreview to
   * reallocate next time, and the canvases are dropped because they draw into the recycled
   * bitmaps.
   */
  public void release() {
    if (detectBitmap != null) {
      detectBitmap.recycle();
      detectBitmap = null;
    }

    if (detectBitmapRotated != null) {
      detectBitmapRotated.recycle();
      detectBitmapRotated = null;
    }

    if (scaledFrame != null) {
      scaledFrame.recycle();
      scaledFrame = null;
    }

    if (previewBitmap != null) {
      previewBitmap.recycle();
      previewBitmap = null;
    }

    detectCanvas = null;
    detectCanvasRotated = null;
  }

  // Rect mapping
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // The cover fit in updateDisplayMatrix depends on the view size.
    updateDisplayMatrix();
  }

  public void onFacesDetected(Face[] faces) {
    // A null array from the camera reaches updateFaces with count 0, and toRectFs returns null for
    // it.
    int count = 0;
    if (faces != null) {
      count = faces.length;
      updateFaces(faces,count);
    }else{
      updateFaces(faces,count);
    }

    if (faceInfoListener != null) {
      // Passing true makes toRectFs map camera coordinates through displayMatrix first.
      RectF[] cameraRects = toRectFs(faces, count,true);
      faceInfoListener.onFaceInfoChanged(cameraRects, count);
    }
  }

  private void updateFaces(Face[] detectFaces, int detectFaceCount){
    // Outside detectionActive the result is dropped and faces keep their previous value.
    if (detectionActive) {
      faces = detectFaces;
      faceCount = detectFaceCount;
      if (faceCountListener != null) {
        faceCountListener.onFaceCountChanged(faceCount);
      }

      // With a listener the view repaints unless faceDetected is already set. When faces exist and
      // detectPending is set, clearFacesTask is posted once, 100 ms later; invalidateScheduled
      // blocks re-posting until a result without faces cancels it.
      if (listenerAttached) {
        if (!faceDetected) {
          postInvalidate();
        }

        if (faces != null && faceCount > 0 && detectPending.get()) {
          if (!invalidateScheduled) {
            invalidateScheduled = true;
            postDelayed(clearFacesTask, 100);
          }
        } else {
          invalidateScheduled = false;
          removeCallbacks(clearFacesTask);
        }
      } else if (eyeBlinkEnabled || liveBlurEnabled) {
        // Eye-blink and live-blur consumers repaint on each result.
        postInvalidate();
      }
    }
  }

  public void setDisplayOrientation(int orientation) {
    displayOrientation = orientation;
    updateDisplayMatrix();
  }

  public void setCameraFacingBack(boolean enabled) {
    cameraFacingBack = enabled;
    updateDisplayMatrix();
  }

  public void setEnableWaveDetection(boolean enabled) {
    waveDetectionEnabled = enabled;
  }

  public boolean isWaveDetectionEnabled() {
    return waveDetectionEnabled;
  }

  /**
   * Builds the camera-to-view matrix: mirror unless the back camera is used, rotate 90 degrees,
   * then scale the 2000-unit camera range onto a box that covers the view at the preview aspect,
   * centred so overflow is split evenly. Example: a 1920x1080 preview (ratio 1.778) in a 1080x2340
   * view gives 2340/1080 = 2.17 > 1.778, so the box is 1316x2340 with viewX = -118, and the camera
   * centre (0,0) lands at (540,1170).
   */
  public void updateDisplayMatrix() {
    float viewX = 0;
    float viewY = 0;
    float viewWidth = 0;
    float viewHeight = 0;

    displayMatrix.reset();

    // A non-live preview keeps the identity matrix, so rects reaching onDraw are used as view
    // pixels unchanged.
    if (previewActive) {
      displayMatrix.postScale(cameraFacingBack ? 1 : -1, 1);
      displayMatrix.postRotate(90);

      viewWidth = getWidth();
      viewHeight = getHeight();
      // Without a known preview size the box is the view itself.
      if (previewSize != null && previewSize.height != 0) {
        float ratio = (float) previewSize.width / previewSize.height;

        if (viewHeight / viewWidth > ratio) {
          viewWidth = viewHeight / ratio;
          viewX = (getWidth() - viewWidth) / 2;
        } else {
          viewHeight = viewWidth * ratio;
          viewY = (getHeight() - viewHeight) / 2;
        }
      } else {
        viewWidth = getWidth();
        viewHeight = getHeight();
      }

      // camera face coordinates span -1000..1000, scale them to the view
      displayMatrix.postScale(viewWidth / 2000, viewHeight / 2000);
      displayMatrix.postTranslate(viewX + viewWidth / 2, viewY + viewHeight / 2);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Draws nothing until the styles are built, both badge bitmaps are live, detection is active
    // and the badge size is set.
    if (detectingDrawable == null ||
        detectedDrawable == null ||
        faceBitmap == null || faceBitmap.isRecycled() ||
        faceBitmapAlt == null || faceBitmapAlt.isRecycled() ||
        detectedPaint == null || detectingPaint == null ||
        detectionActive == false || bitmapWidth == -1 || bitmapOffset == -1) {
      return;
    }

    for (int i = 0; i < faceCount; ++i) {
      Face face = faces[i];
      // Faces scoring under 50 are skipped; software faces below the confidence threshold carry
      // score 0 and stop here.
      if (face.score < 50) {
        Log.d("BC_LOG",TextUtil.concat("onDraw:score",String.valueOf(face.score)));
        continue;
      }
      mappedRect.set(face.rect);
      displayMatrix.mapRect(mappedRect);

      if (borderType == FaceBorderType.Rectangle) {
        drawDrawableBorder(canvas, mappedRect);
      } else if (borderType == FaceBorderType.Circle) {
        drawCircleBorder(canvas, mappedRect);
      }

      drawFaceBitmap(canvas, mappedRect);
    }
  }

  private void drawDrawableBorder(Canvas canvas, RectF mappedRect) {
    if (faceDetected) {
      detectedDrawable.setBounds((int) mappedRect.left,
          (int) mappedRect.top,
          (int) mappedRect.right,
          (int) mappedRect.bottom);
      detectedDrawable.draw(canvas);
    } else {
      detectingDrawable.setBounds((int) mappedRect.left,
          (int) mappedRect.top,
          (int) mappedRect.right,
          (int) mappedRect.bottom);
      detectingDrawable.draw(canvas);
    }
  }

  private void drawCircleBorder(Canvas canvas, RectF mappedRect) {
    if (detectedPaint != null && detectedPaint != null) {
      canvas.drawOval(mappedRect, faceDetected ? detectedPaint : detectingPaint);
    }
  }

  private void drawFaceBitmap(Canvas canvas, RectF mappedRect) {
    // The badge's bottom-left corner is the face box's top-right; it is bitmapWidth wide and
    // bitmapOffset tall, and is drawn only when a detect listener is attached.
    Bitmap faceBitmapRef = faceDetected ? faceBitmapAlt : faceBitmap;

    bitmapRect.set(
        mappedRect.right,
        mappedRect.top - bitmapOffset,
        mappedRect.right + bitmapWidth,
        mappedRect.top
    );

    if (listenerAttached) {
      canvas.drawBitmap(faceBitmapRef, null, bitmapRect, null);
    }
  }

  /**
   * Has no effect while the threads are already running. stopDetectionThreads() allows a restart.
   */
  public void startDetectionThreads() {
    // Repeated calls return here.
    if (threadsStarted)
      return;
    threadsStarted = true;
    detectThread = new Thread(this);
    detectThread.start();

    processThread = new Thread(new DetectionLoop());
    processThread.start();
  }

  /**
   * The camera must not be null: lastSize, detectionSize and addCallbackBuffers all go through it.
   * Queues and flags are cleared, styles and matrix rebuilt, and buffers reallocated only when the
   * preview size changed or release() freed scaledFrame. The buffers are then handed to the camera
   * and the callback registered.
   */
  public void setupPreview(Camera camera, boolean previewActive) {
    frameReady.set(false);
    cancelRequested.set(false);
    this.camera = camera;
    pendingFrames.clear();
    pendingDetectFrames.clear();

    this.previewActive = previewActive;
    updateBorderStyles();

    if (camera != null) {
      previewSize = camera.getParameters().getPreviewSize();
      updateDisplayMatrix();
    }

    Size size = previewSize;

    if (lastSize == null) {
      lastSize = this.camera.new Size(-1, -1);
    }

    if (!lastSize.equals(size) || scaledFrame == null) {
      lastSize.width = size.width;
      lastSize.height = size.height;
      // One size backs both the callback buffers and the RenderScript input allocation.
      int bufferSize = CameraUtil.getPreviewBufferSize(size);
      allocateCallbackBuffers(bufferSize);
      createAllocations(bufferSize, size);

      // downsample the lookup image to MAX_DETECT_WIDTH * MAX_DETECT_HEIGHT
      detectionSize = this.camera.new Size(size.width, size.height);
      fitSizeWithin(detectionSize, MAX_DETECT_WIDTH, MAX_DETECT_HEIGHT);
      createDetectBitmaps(detectionSize);
    }
    addCallbackBuffers();
  }

  private void createAllocations(int bufferSize, Camera.Size size) {
    // The RenderScript context and YUV-to-RGB intrinsic are created once and reused across size
    // changes.
    if (renderScript == null) {
      renderScript = RenderScript.create(getContext());
      yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }
    // One-dimensional byte allocation matching a raw preview buffer, filled per frame by
    // copy1DRangeFrom.
    Type.Builder builder = new Type.Builder(renderScript, Element.U8(renderScript));

    builder.setX(bufferSize);
    builder.setMipmaps(false);
    inputAllocation = Allocation.createTyped(
        renderScript, builder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

    // RGBA output of the preview size, copied into the ARGB_8888 previewBitmap.
    builder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
    builder.setX(size.width);
    builder.setY(size.height);
    builder.setMipmaps(false);

    outputAllocation = Allocation.createTyped(
        renderScript, builder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

    createPreviewBitmap(size);
  }

  private void createPreviewBitmap(Size size) {
    if (previewBitmap != null) {
      previewBitmap.recycle();
    }
    previewBitmap = BitmapUtils2.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
    previewBitmap.setHasAlpha(false);
  }

  private void createDetectBitmaps(Size size) {
    faceDetector = new FaceDetector(size.width, size.height, 10);
    rotatedFaceDetector = new FaceDetector(size.height, size.width, 10);
    detectorFaces = new FaceDetector.Face[10];

    if (detectBitmap != null) {
      detectBitmap.recycle();
    }
    // RGB_565 is the bitmap format android.media.FaceDetector requires.
    detectBitmap = BitmapUtils2.createBitmap(size.width, size.height, Bitmap.Config.RGB_565);
    detectBitmap.setHasAlpha(false);

    if (detectBitmapRotated != null) {
      detectBitmapRotated.recycle();
    }
    detectBitmapRotated = BitmapUtils2.createBitmap(size.height, size.width, Bitmap.Config.RGB_565);
    detectBitmapRotated.setHasAlpha(false);

    // The canvases are kept so rotateBitmap can redraw into the same bitmaps on each frame.
    detectCanvas = new Canvas(detectBitmap);
    detectCanvasRotated = new Canvas(detectBitmapRotated);
  }

  private void allocateCallbackBuffers(int byteCount) {
    for (int i = 0; i < callbackBuffers.length; ++i) {
      callbackBuffers[i] = new byte[byteCount];
    }
  }

  /**
   * Hands the three buffers to the camera and registers this view to receive frames in them.
   */
  private void addCallbackBuffers() {
    for (byte[] buffer : callbackBuffers) {
      camera.addCallbackBuffer(buffer);
    }
    camera.setPreviewCallbackWithBuffer(this);
  }

  public void removePreviewCallback() {
    // After this the camera stops calling onPreviewFrame.
    camera.setPreviewCallbackWithBuffer(null);
  }

  public void resetDetectState() {
    // Drops queued frames and marks the preview live; frameReady false makes run() discard a frame
    // already in flight.
    frameReady.set(false);
    cancelRequested.set(false);
    pendingFrames.clear();
    pendingDetectFrames.clear();
    previewActive = true;
  }

  /**
   * Shutdown order matters. stopFlag and cancelRequested are set before the queues are cleared,
   * and one sentinel is pushed into each queue so a thread blocked in take() wakes up and exits.
   * Only then are the threads joined. Each thread clears stopFlag on exit, so a later startDetectionThreads() starts
   * with the flag false.
   */
  public void stopDetectionThreads() {
    if (!threadsStarted)
      return;
    threadsStarted = false;
    stopFlag.set(true);

    cancelRequested.set(true);
    pendingFrames.clear();
    pendingFrames.add(sentinelA);
    pendingDetectFrames.clear();
    pendingDetectFrames.add(sentinelB);
    try {
      detectThread.join();
    } catch (InterruptedException e) {
      Log.e("BC_LOG",TextUtil.concat("stopPreviewCallback",e));
    }
    try {
      processThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // With both threads joined, the camera and allocations are dropped, and the tracker is
    // released so the next initFaceTracker builds a new one.
    camera = null;
    inputAllocation = null;
    outputAllocation = null;
    faceDetector = null;
    detectListener = null;
    detectThread = null;
    processThread = null;
    if (faceTracker != null) {
      faceTracker.release();
      faceTracker = null;
    }
    previewActive = true;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    if (data != null) {
      if (waveDetectionEnabled && pendingFrames.size() < 3) {
        pendingFrames.add(data);
      } else if (!detectBusy.get() && pendingDetectFrames.size() == 0) {
        if (!pendingDetectFrames.offer(data)) {
          camera.addCallbackBuffer(data);
        }
      } else {
        camera.addCallbackBuffer(data);
      }
    }
  }

  @Override
  public void run() {

    // Wave-detection loop on detectThread: it exits on sentinelA or stopFlag, offers each frame to
    // the native tracker, then forwards it to the face queue or returns it to the camera.
    byte[] data = null;
    while (true) {
      try {
        data = pendingFrames.take();
        frameReady.set(true);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (data == null) {
        continue;
      } else if (data == sentinelA || stopFlag.get()) {
        break;
      } else if (frameReady.get() == false) {
        continue;
      }

      if (waveDetectionEnabled) {
        // nanoTime is divided by 100 before being passed to detectObject.
        long timestamp = System.nanoTime();
        waveTimestamps.clear();
        waveTimestamps.add(timestamp);
        Log.d("BC_LOG","wave detect");

        if (!CameraActivity.isCameraFlagSet()) {
          // A positive result notifies touchActionListener and resets the tracker.
          if (faceTracker != null && faceTracker.detectObject(data, timestamp / 100, 0)) {
            Log.d("BC_LOG","thread run DetectObject = true");
            if (touchActionListener != null) {
              touchActionListener.onWaveDetected();
            }

            faceTracker.reset();
          }
        }
      }

      // A stop requested during detectObject ends the loop here and drops queued frames.
      if (stopFlag.get()) {
        pendingFrames.clear();
        break;
      }

      // frameReady is cleared by setupPreview and resetDetectState(). A false value here drops the frame instead
      // of forwarding it.
      if (frameReady.get() == false){
        continue;
      }

      // A frame is handed on only while detection is active and DetectionLoop is idle; the
      // one-slot offer can still lose a race with onPreviewFrame, and then the buffer goes back to
      // the camera.
      if (detectionActive && detectBusy.get() == false &&
          pendingDetectFrames.size() == 0) {
        if (!pendingDetectFrames.offer(data)) {
          messageHandler.sendMessage(Message.obtain(messageHandler, RECYCLE_BUFFER, data));
        }
      } else {
        // Buffers are returned through messageHandler so addCallbackBuffer runs on the handler's
        // thread rather than on this worker.
        Message msg = Message.obtain(messageHandler, RECYCLE_BUFFER, data);
        messageHandler.sendMessage(msg);
      }
    }

    Log.d("BC_LOG","FaceDetectionView End");
    stopFlag.set(false);
  }

  /**
   * Converts the raw preview bytes in inputAllocation to RGBA in outputAllocation; created once in
   * createAllocations.
   */
  private ScriptIntrinsicYuvToRGB yuvToRgbScript;

  /**
   * Runs one face pass on scaledFrame. It returns false only after seeing cancelRequested and
   * clearing the face queue, which makes DetectionLoop exit. Otherwise it returns true, publishing
   * faces through updateFaces and faceInfoListener unless detectEnabled is found false first.
   * Cancellation is checked between the costly steps.
   */
  private boolean detectFacesInFrame(int frameOrientation) {
    Bitmap rotatedFrame;
    rotatedFrame = rotateBitmap(scaledFrame, frameOrientation);
    if (cancelRequested.get()) {
      pendingDetectFrames.clear();
      return false;
    }
    if (detectEnabled.get() == false) {
      return true;
    }

    // At 90 and 270 the frame is transposed, so the detector built for swapped dimensions must be
    // used.
    boolean swapped = (frameOrientation == 90 || frameOrientation == 270);
    int detectedFaces;
    if (swapped)
      detectedFaces = rotatedFaceDetector.findFaces(rotatedFrame, detectorFaces);
    else
      detectedFaces = faceDetector.findFaces(rotatedFrame, detectorFaces);
    if (cancelRequested.get()) {
      pendingDetectFrames.clear();
      return false;
    }
    if (detectEnabled.get() == false) {
      return true;
    }

    boolean validFaceExists = false;
    if (detectedFaces > 0) {
      for (int i = 0; i < detectedFaces; ++i) {
        if (cancelRequested.get()) {
          pendingDetectFrames.clear();
          return false;
        }
        if (detectEnabled.get() == false) {
          return true;
        }
        // Pooled Face objects are reused; rect and score are overwritten below, so older contents
        // do not carry into this frame.
        Face face = facePool.obtainFace(i);
        Rect rect = face.rect;

        // build a guess based on where the eyes are
        PointF eyes = new PointF();
        detectorFaces[i].getMidPoint(eyes);
        float distance = detectorFaces[i].eyesDistance();

        // Example: an eye midpoint of (200,150) and an eye distance of 40 give the rect
        // (160,114)-(240,206) after truncation.
        rect.set(
            (int) (eyes.x - distance),
            (int) (eyes.y - distance * FACE_CUTOFF_EYEDIST),
            (int) (eyes.x + distance),
            (int) (eyes.y + distance * FACE_BOTTOM_EYEDIST));
        // Brings the box from the detection bitmap into the frame's portrait coordinates;
        // isOrientationReversed adds 180 degrees.
        if (CameraUtil.isOrientationReversed) {
          rotateRect((frameOrientation + 180) % 360, rect);
        } else {
          rotateRect(frameOrientation, rect);
        }

        scaleRectToView(rect);
        // Score 60 passes the 50 cutoff in onDraw; score 0 hides the face, though it still counts
        // in detectedFaces.
        if (detectorFaces[i].confidence() >= FACE_DETECT_THRESHOLD) {
          face.score = FACE_DETECT_SCORE;
          validFaceExists = true;
        } else {
          face.score = 0;
        }
      }
    }
    if (cancelRequested.get()) {
      pendingDetectFrames.clear();
      return false;
    }
    if (detectEnabled.get() == false) {
      return true;
    }
    Face[] facesToReturn = null;
    // Only a result with at least one confident face flips the pool; otherwise the count becomes 0
    // and null is published, so the row being drawn is left untouched.
    if (validFaceExists) {
      facesToReturn = facePool.nextFaces();
    } else {
      detectedFaces = 0;
    }

    lastFaceCount = detectedFaces;
    updateFaces(facesToReturn, detectedFaces);
    if (faceInfoListener != null) {
      RectF[] cameraRects = toRectFs(facesToReturn, detectedFaces, false);
      faceInfoListener.onFaceInfoChanged(cameraRects, detectedFaces);
    }
    return true;
  }

  private Bitmap rotateBitmap(Bitmap toRotate, int frameOrientation) {
    // Draws the scaled frame into the reused detection bitmap of matching shape, under the
    // transform from applyOrientation. save/restore keeps transforms from piling up on the shared
    // canvas across frames. The returned bitmap is shared and overwritten by the next call.
    Bitmap newBitmap;
    Canvas newCanvas;
    if (frameOrientation == 0 || frameOrientation == 180) {
      newBitmap = detectBitmap;
      newCanvas = detectCanvas;
    } else {
      newBitmap = detectBitmapRotated;
      newCanvas = detectCanvasRotated;
    }
    newCanvas.save();
    float centerX = toRotate.getWidth() / 2f;
    float centerY = toRotate.getHeight() / 2f;
    applyOrientation(frameOrientation, newCanvas, centerX, centerY);

    newCanvas.drawBitmap(toRotate, 0, 0, null);
    newCanvas.restore();
    return newBitmap;
  }

  /**
   * Turns the frame upright for the detector. For the back camera, 0 rotates by 180 and 180 draws
   * unchanged; front-camera cases also mirror. At 90 and 270 the translate-rotate-translate turns
   * the frame about its centre and moves that centre from (cx,cy) to (cy,cx), the centre of the
   * transposed bitmap: a 640x360 frame's centre (320,180) lands at (180,320) in the 360x640
   * bitmap.
   */
  private void applyOrientation(int frameOrientation, Canvas canvas, float centerX, float centerY) {
    if (cameraFacingBack) {
      switch (frameOrientation) {
        case 0:
          canvas.rotate(180, centerX, centerY);
          break;
        case 90:
          canvas.translate(centerY, centerX);
          canvas.rotate(90);
          canvas.translate(-centerX, -centerY);
          break;
        case 180:
          break;
        case 270:
          canvas.translate(centerY, centerX);
          canvas.rotate(270);
          canvas.translate(-centerX, -centerY);
          break;
        default:
          break;
      }
    } else {
      switch (frameOrientation) {
        case 0:
          canvas.scale(1, -1, centerX, centerY);
          break;
        case 90:
          canvas.scale(-1, 1, centerY, centerX);
          canvas.translate(centerY, centerX);
          canvas.rotate(270f);
          canvas.translate(-centerX, -centerY);
          break;
        case 180:
          canvas.scale(-1, 1, centerX, centerY);
          break;
        case 270:
          canvas.scale(-1, 1, centerY, centerX);
          canvas.translate(centerY, centerX);
          canvas.rotate(90f);
          canvas.translate(-centerX, -centerY);
          break;
      }
    }
  }

  /**
   * Maps a rect from the detection bitmap into portrait coordinates using scaledFrame's size; 90
   * needs no change. Example for 0 with a 640-wide frame: (100,50,200,150) becomes
   * (50,439,150,539).
   */
  private void rotateRect(int frameOrientation, Rect rect) {
    switch (frameOrientation) {
      case 0:
        rect.set(
            rect.top,
            scaledFrame.getWidth() - rect.right - 1,
            rect.bottom,
            scaledFrame.getWidth() - rect.left - 1);
        break;
      case 90:
        break;
      case 180:
        rect.set(
            scaledFrame.getHeight() - rect.bottom - 1,
            rect.left,
            scaledFrame.getHeight() - rect.top - 1,
            rect.right);
        break;
      case 270:
        rect.set(
            scaledFrame.getHeight() - rect.right - 1,
            scaledFrame.getWidth() - rect.bottom - 1,
            scaledFrame.getHeight() - rect.left - 1,
            scaledFrame.getWidth() - rect.top - 1);

        break;
    }
  }

  /**
   * Uses the same cover-and-centre fit as updateDisplayMatrix(). The rect arrives in portrait space, with x across
   * the frame height and y across its width. For example, a 640x360 frame in a 1080x1920 view
   * scales by 3 on both axes with no padding.
   */
  private void scaleRectToView(Rect rect) {
    float paddingY = 0;
    float paddingX = 0;
    float aspect = (float) scaledFrame.getWidth() / scaledFrame.getHeight();
    float widthF = getWidth();
    float heightF = getHeight();
    float aspectView = heightF / widthF;
    if (aspectView > aspect) {
      widthF = heightF / aspect;
      paddingX = (getWidth() - widthF) / 2;
    } else {
      heightF = widthF * aspect;
      paddingY = (getHeight() - heightF) / 2;
    }
    float widthMultiplier = widthF / scaledFrame.getHeight();
    float heightMultiplyer = heightF / scaledFrame.getWidth();
    rect.set(
        (int) (rect.left * widthMultiplier + paddingX),
        (int) (rect.top * heightMultiplyer + paddingY),
        (int) (paddingX + widthMultiplier * rect.right),
        (int) (paddingY + heightMultiplyer * rect.bottom));
  }

  /**
   * invalidateScheduled is true while clearFacesTask is posted and not yet cancelled; updateFaces
   * and setOnDetectListener read and reset it.
   */
  private boolean    invalidateScheduled;
  private Runnable   clearFacesTask  = new ClearFacesTask(this);

  Runnable updateViewTask = new UpdateViewTask(this);

  /**
   * Converts faces to fractions of the view and swaps axes: horizontal bounds come from y,
   * vertical bounds from x measured from the right edge. The flag, true for camera faces, first
   * maps camera coordinates to view pixels; software faces are already in pixels. For a front
   * camera in a 1080x1920 view, y 480..960 gives left (1920-960)/1920 = 0.5 and right 0.75. A null
   * array or zero count yields null.
   */
  private RectF[] toRectFs(Face[] cameraFaces, int count, boolean cropBottom) {
    RectF[] faces = null;
    if (cameraFaces != null && count > 0) {
      faces = new RectF[count];
      for (int i = 0; i < count; i++) {
        Face cameraFace = cameraFaces[i];
        RectF normalizedRect = new RectF();
        RectF cameraRect = new RectF();
        cameraRect.set(cameraFace.rect);
        if (cropBottom) {
          displayMatrix.mapRect(cameraRect);
        }
        float viewHeight = getHeight();
        float viewWidth = getWidth();
        if (!cameraFacingBack) {
          normalizedRect.left = (viewHeight - cameraRect.bottom) / viewHeight;
          normalizedRect.right = (viewHeight - cameraRect.top) / viewHeight;
        } else {
          normalizedRect.left = cameraRect.bottom / viewHeight;
          normalizedRect.right = cameraRect.top / viewHeight;
        }
        normalizedRect.top = (viewWidth - cameraRect.left) / viewWidth;
        normalizedRect.bottom = (viewWidth - cameraRect.right) / viewWidth;
        faces[i] = normalizedRect;
      }
    }
    return faces;
  }

  @Override
  public void onFaceDetection(Face[] faces, Camera camera) {
    boolean hasValidFace = false;
    if (faces != null) {
      for (Face face : faces) {
        if (face.score >= 50) {
          hasValidFace = true;
          break;
        }
      }
    }
    lastFaceCount = faces != null ? faces.length : 0;
    if (hasValidFace) {
      onFacesDetected(faces);
    } else {
      onFacesDetected((Face[]) null);
    }
  }

  /**
   * After stopDetectionThreads() the camera is null, so late returns are dropped. addCallbackBuffer on a released
   * camera can throw, so failures are only logged.
   */
  private class MessageCallback implements Handler.Callback {
    @SuppressWarnings("synthetic-access")
    @Override
    public boolean handleMessage(android.os.Message msg) {
      // Returning true only for RECYCLE_BUFFER lets other messages fall through to the Handler.
      switch (msg.what) {
        case RECYCLE_BUFFER:
          if (camera != null) {
            try {
              camera.addCallbackBuffer((byte[]) msg.obj);
            } catch (Exception e) {
              Log.e("BC_LOG", TextUtil.concat("RECYCLE_BUFFER exception",e));
            }
          }
          return true;
        default:
          break;
      }
      return false;
    }

  }

  /**
   * detectionHelper must already exist, since onStart() creates it. Removing the listener resets
   * faceDetected and drops pending view tasks. updateDetectionActive() then recomputes detectionActive.
   */
  public void setOnDetectListener(DetectListener l) {
    detectListener = l;
    detectPending.set(false);
    if (l != null) {
      // When the helper is not ready, start is not called and detectPending is set instead.
      if (detectionHelper.isReady()) {
        detectionHelper.start();
      } else {
        detectPending.set(true);
      }
    } else {
      detectionHelper.stop();
      invalidateScheduled = false;
      faceDetected = false;
      invalidate();
      removeCallbacks(clearFacesTask);
      removeCallbacks(updateViewTask);
    }
    listenerAttached = (l == null) ? false : true;
    updateDetectionActive();
  }

  public boolean isDetectorReady(){
    return detectionHelper.isReady();
  }

  public void stopDetection(){
    detectionHelper.stop();
  }

  /**
   * Face-detection loop on processThread. Each taken frame is marked busy; while detectionActive
   * it is converted through RenderScript into previewBitmap, downsampled to detectionSize and
   * passed to detectFacesInFrame. busy is cleared before the buffer is returned through
   * messageHandler, so the next frame can be accepted. The loop exits on sentinelB, on
   * cancelRequested, or when detectFacesInFrame returns false.
   */
  private class DetectionLoop implements Runnable {
    @Override
    public void run() {
      byte[] data = null;
      while (true) {
        try {
          data = pendingDetectFrames.take();
          detectEnabled.set(true);
          detectBusy.set(true);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        if (data == null) {
          detectBusy.set(false);
          continue;
        }

        if (data == sentinelB) {
          break;
        }

        if (cancelRequested.get()) {
          break;
        }

        if (detectEnabled.get() == false) {
          detectBusy.set(false);
          continue;
        }

        if (detectionActive) {
          // Orientation is read once, so the whole pass uses one value even if
          // setDisplayOrientation runs meanwhile.
          int currentOrientation = displayOrientation;
          inputAllocation.copy1DRangeFrom(0, data.length, data);
          yuvToRgbScript.setInput(inputAllocation);
          yuvToRgbScript.forEach(outputAllocation);
          outputAllocation.copyTo(previewBitmap);
          // rotateRect and scaleRectToView read scaledFrame during the pass, so it is replaced
          // only between passes.
          if (scaledFrame != null) {
            scaledFrame.recycle();
          }

          // downsample the lookup image to determine a face location
          scaledFrame = Bitmap.createScaledBitmap(
              previewBitmap, detectionSize.width, detectionSize.height, false);
          scaledFrame.setHasAlpha(false);

          if (detectFacesInFrame(currentOrientation) == false) {
            break;
          }
        }

        if (cancelRequested.get()) {
          break;
        }

        if (detectEnabled.get() == false) {
          detectBusy.set(false);
          continue;
        }

        detectBusy.set(false);
        Message msg = Message.obtain(messageHandler, RECYCLE_BUFFER, data);
        messageHandler.sendMessage(msg);
      }
      detectBusy.set(false);
      stopFlag.set(false);
    }
  }

  // double-buffered pool of camera faces reused between detection frames
  private class FacePool {
    /**
     * faces[index] is filled by obtainFace during a pass; nextFaces returns it and switches to the
     * other row, so the row just published is not written again until the pass after next.
     */
    private Face[][] faces;
    private int      index;

    public FacePool(int capacity) {
      // A capacity of 0 is accepted; the first obtainFace then grows the rows.
      if (capacity < 0) {
        throw new IllegalArgumentException("capacity < 0: " + capacity);
      }
      faces = new Face[2][capacity];
      index = 0;
    }

    public Face obtainFace(int position) {
      // Under 6 entries a row grows by 12, otherwise by half its length: 5 becomes 17, 17 becomes
      // 25. Both rows grow together and keep their faces.
      if (faces[index].length <= position) {
        int length = faces[0].length;
        Face[][] grown = new Face[2][(length < 6 ? 12 : length >> 1) + length];
        System.arraycopy(faces[0], 0, grown[0], 0, length);
        faces[0] = grown[0];
        System.arraycopy(faces[1], 0, grown[1], 0, length);
        faces[1] = grown[1];
      }
      if (faces[index][position] == null) {
        // New faces start with score 60 and an empty rect.
        Face face = new Face();
        face.rect = new Rect();
        face.score = 60;
        faces[index][position] = face;
      }
      return faces[index][position];
    }

    /**
     * The returned row can be longer than the number of faces detected.
     */
    public Face[] nextFaces() {
      int current = index;
      index = (current + 1) % faces.length;
      return faces[current];
    }
  }

  public void setFaceDetectionViewListener(FaceDetectionViewListener l) {
    this.viewListener = l;
  }

  public void setFaceCountChangeListener(FaceCountListener faceCountListener) {
    this.faceCountListener = faceCountListener;
  }

  public void setFaceInfoChangeListener(FaceInfoListener faceInfoListener){
    this.faceInfoListener = faceInfoListener;
  }

  public void setIsLiveBlur(boolean enabled){
    this.liveBlurEnabled = enabled;
    updateDetectionActive();
  }

  /**
   * Creates the tracker on first use and resets it on later calls, then initializes it for the
   * camera's preview size.
   */
  public void initFaceTracker(Camera camera) {
    if (faceTracker == null) {
      faceTracker = new ObjectDetector(Globals.getInstance().getDetectorModelPath());
    } else {
      faceTracker.reset();
    }

    Camera.Size size = camera.getParameters().getPreviewSize();

    // 0x3132564E = FourCC "NV21"
    faceTracker.initialize(size.width, size.height, 3, 0x3132564E);
  }

  public void clearWaveState() {
    if (faceTracker != null) {
      faceTracker.reset();
    }
  }

  public void setTouchActionListener(TouchActions.TouchActionListener touchActionListener) {
    this.touchActionListener = touchActionListener;
  }

  /**
   * Updates the camera and preview size and rebuilds the matrix; buffers and the preview callback
   * are left as they are.
   */
  public void setCamera(Camera camera){
    this.camera = camera;
    if (this.camera != null) {
      previewSize = this.camera.getParameters().getPreviewSize();
      updateDisplayMatrix();
    }
  }

  private void updateDetectionActive() {
    // Detection stays active while any of eye blink, a detect listener or live blur needs faces.
    detectionActive = eyeBlinkEnabled ||
        listenerAttached ||
        (liveBlurEnabled);
  }

  public void setEnableEyeBlink(boolean enabled) {
    eyeBlinkEnabled = enabled;
    updateDetectionActive();
  }

  private FaceCountListener faceCountListener;
  private FaceInfoListener faceInfoListener;
  private TouchActions.TouchActionListener touchActionListener;
  FaceDetectionViewListener viewListener;

  /**
   * Order: tracker first, then threads, which startDetectionThreads() starts only once, then buffers. The preview
   * callback is registered last.
   */
  public void startSoftwareDetection(Camera camera, boolean isPreviewActive) {
    initFaceTracker(camera);
    startDetectionThreads();
    setupPreview(camera, isPreviewActive);
  }
  /**
   * The preview callback is removed first so no new frames arrive. Then the overlay is cleared,
   * queues and flags reset, the helper stopped, the threads joined, bitmaps freed, the tracker
   * reset, and border styles rebuilt for the live mode that the reset restored.
   */
  public void stopSoftwareDetection() {
    removePreviewCallback();
    onFacesDetected((Face[]) null);
    resetDetectState();
    stopDetection();
    stopDetectionThreads();
    release();
    clearWaveState();
    updateBorderStyles();
  }

  /**
   * Shrinks size in place to fit within width x height, keeping its aspect and rounding the scaled
   * side up to an even number of at least 2, as FaceDetector expects an even width. Sizes already
   * within bounds, or with a non-positive value, are left unchanged. Example: 1920x1080 in 640x640
   * gives 640x360, and 1080x1440 gives 480x640.
   */
  private void fitSizeWithin(Size size, int width, int height) {
    int sizeWidth = size.width;
    int sizeHeight = size.height;

    if (sizeWidth <= 0 ||
        sizeHeight <= 0 ||
        width <= 0 ||
        height <= 0 ||
        (sizeWidth <= width && sizeHeight <= height)) {
      return;
    }

    float aspectOriginal = (float)sizeWidth/sizeHeight;
    float aspectBound = (float)width/height;
    if (aspectOriginal > aspectBound) {
      sizeWidth = width;
      sizeHeight = Math.max(Math.round(((float)width/size.width) * sizeHeight), 2);
      if (sizeHeight % 2 != 0)
        sizeHeight++;
    } else {
      sizeWidth = Math.max(Math.round((((float)height/size.height) * sizeWidth)), 2);
      if (sizeWidth % 2 != 0)
        sizeWidth++;
      sizeHeight = height;
    }
    size.width = sizeWidth;
    size.height = sizeHeight;
  }

  public boolean hasDetectedFace() {
    return lastFaceCount > 0;
  }

  public void clearFaceRects() {
    // Clears only the count; faces stored for onDraw remain.
    lastFaceCount = 0;
  }

  public int getFaceCount() {
    return this.lastFaceCount;
  }

  /**
   * True while the software detection threads run, started by startSoftwareDetection().
   */
  public boolean isSoftwareDetecting() {
    return threadsStarted;
  }

  public boolean hasEyeBlink() {
    return eyeBlinkEnabled;
  }
}
