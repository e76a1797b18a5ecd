package com.renvivel.ycf.kernelctrl.panzoomviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.renvivel.ycf.kernelctrl.ROI;
import com.renvivel.ycf.kernelctrl.behavior.RegisteredObject;
import com.renvivel.ycf.kernelctrl.registry.RegistryHolder;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DataEditCenter;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageViewer;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.venus.VenusHelper;
import com.torletro.youcammakeup.jniproxy.FaceBrow;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A viewer of one image of the view engine that keeps its own placement (transform) of the image
 * in the view, the faces found on it, and the bitmaps it draws (see {@link ImageLoader}): the fast
 * background and the cached image under the current view.
 */
public class ImageViewer extends GPUImageViewer implements PanZoomTransformer, RegisteredObject {

    public enum FeaturePoints {
        LeftEyeCenter,
        RightEyeCenter,
        NoseTop,
        MouthCenter
    }

    /** Which face features a beautify panel shows and edits. */
    public enum FeatureSets {
        SkinSet,
        SkinTonerSet,
        EyeSet,
        ReshapeSet,
        PimpleSet,
        MouthSet,
        ContourNoseSet
    }

    /** Placement of the image in the view: view = matrix(image); scale is the current zoom. */
    public static class Transform {
        public final Matrix matrix = new Matrix();
        public float scale = 1f;
        public float minScale = 1f;
        public float maxScale = 4f;
    }

    /** The image shown, its faces and its placement. */
    public static class ImageInfo {
        public long imageId = -1L;
        public int width = -1;
        public int height = -1;
        public UIImageOrientation orientation = UIImageOrientation.ImageRotate0;
        public int imageType;
        public List<VenusHelper.FaceRegion> faceList;
        /** -2 and -1 mean no selected face. */
        public int faceIndex = -2;
        public FaceBrow faceData;
        public final Transform transform = new Transform();
    }

    /** A width and a height, e.g. of the part of the view the image may use. */
    public static class ViewportSize {
        private final int width;
        private final int height;

        public ViewportSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** Bounds of the image in view coordinates. */
    public static class ViewBounds {
        public float left;
        public float top;
        public float right;
        public float bottom;

        public ViewBounds() {
        }

        public ViewBounds(RectF rect) {
            left = rect.left;
            top = rect.top;
            right = rect.right;
            bottom = rect.bottom;
        }

        /** The angle (degrees) the bounds are turned by; the viewers keep the image upright, so 0. */
        public float orientation;

        public float getLeft() {
            return left;
        }

        public float getTop() {
            return top;
        }

        public float getWidth() {
            return right - left;
        }

        public float getHeight() {
            return bottom - top;
        }

        public float getOrientation() {
            return orientation;
        }
    }

    /**
     * What the viewer shows, for pages that draw over the image (frames, texts): the image's
     * size, its size in the source file and its orientation, the faces on it, its placement in
     * the view, and the mode (a number that changes with each new image, so that a late update
     * of an older image can be told apart).
     */
    public static class ViewState {
        public int mode;
        public int imageWidth;
        public int imageHeight;
        public int sourceWidth;
        public int sourceHeight;
        public UIImageOrientation rotation = UIImageOrientation.ImageRotate0;
        public List<VenusHelper.FaceRegion> faceRegions;
        public final Transform displayTransform = new Transform();

        /** A copy that later changes of the viewer do not touch. */
        public ViewState copy() {
            final ViewState c = new ViewState();
            c.mode = mode;
            c.imageWidth = imageWidth;
            c.imageHeight = imageHeight;
            c.sourceWidth = sourceWidth;
            c.sourceHeight = sourceHeight;
            c.rotation = rotation;
            c.faceRegions = faceRegions;
            c.displayTransform.matrix.set(displayTransform.matrix);
            c.displayTransform.scale = displayTransform.scale;
            c.displayTransform.minScale = displayTransform.minScale;
            c.displayTransform.maxScale = displayTransform.maxScale;
            return c;
        }
    }

    /** How a viewer starts (see PanZoomViewer.initialize): enabled turns pan and zoom on. */
    public static class ViewOptions {
        public boolean enabled = true;
    }

    /** Hears once when the viewer first shows its image (its first buffer is drawn). */
    public interface ViewerTextureAvailableCallback {
        void onViewerReady();
    }

    /** Parameters posted in a Message (key to value); obtain() gives a fresh one. */
    public static class ParamArray extends SparseArray<Object> {
        public static ParamArray obtain() {
            return new ParamArray();
        }
    }

    public final ImageInfo imageInfo = new ImageInfo();
    /** What the viewer shows now (kept up to date with imageInfo). */
    protected final ViewState viewState = new ViewState();
    /** The size of the view. */
    protected int width;
    protected int height;
    private final UUID viewId = UUID.randomUUID();
    private ViewerTextureAvailableCallback textureAvailableCallback;
    private boolean released;
    private UUID currentBehavior;

    protected final ImageLoader imageLoader = new ImageLoader();
    private final Map<ImageLoader.BufferName, ImageLoader.BitmapHolder> buffers = new EnumMap<>(ImageLoader.BufferName.class);
    private final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private FeatureSets featureSet;
    private final Paint featurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Whether a panel edits the faces now; the feature points show only then. */
    private boolean editing;
    private boolean featurePtVisible;

    public ImageViewer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setWillNotDraw(false);
    }

    public ImageViewer(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setWillNotDraw(false);
    }

    /** Shows another image: its size comes from the status manager or the database. */
    public void setImageId(long imageId) {
        if (imageInfo.imageId != imageId) {
            clearBuffers();
        }
        imageInfo.imageId = imageId;
        // The GPU viewer's session: once the view has its size, its init task registers the
        // image's edit state (registerSessionStatus) unless one exists.
        state.sessionId = imageId;
        final ImageLoader.ImageInfo info = new ImageLoader.ImageInfo();
        if (loadImageInfo(imageId, info)) {
            imageInfo.width = info.width;
            imageInfo.height = info.height;
            imageInfo.orientation = info.orientation;
        }
        ++viewState.mode;
        viewState.sourceWidth = info.width;
        viewState.sourceHeight = info.height;
        requestLayoutUpdate();
        updateViewState();
    }

    /** Copies the image's size, faces and placement into viewState. */
    protected void updateViewState() {
        viewState.imageWidth = imageInfo.width;
        viewState.imageHeight = imageInfo.height;
        viewState.rotation = imageInfo.orientation;
        viewState.faceRegions = imageInfo.faceList;
        viewState.displayTransform.matrix.set(imageInfo.transform.matrix);
        viewState.displayTransform.scale = imageInfo.transform.scale;
        viewState.displayTransform.minScale = imageInfo.transform.minScale;
        viewState.displayTransform.maxScale = imageInfo.transform.maxScale;
    }

    /**
     * Called on the main thread each time a buffer of the image has been loaded and shown, with
     * the view state it was loaded for, what was loaded and the image's develop setting.
     */
    protected void onViewUpdate(ViewState state, ImageLoader.LoadInfo loadInfo, DevelopSetting developSetting) {
    }

    /** While attached, the viewer is in the edit view's object registry. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RegistryHolder.getInstance().getRegistry().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        RegistryHolder.getInstance().getRegistry().unregister(this);
        super.onDetachedFromWindow();
    }

    /** The callback hears when the image is first shown (at once if it is shown already). */
    public void setViewerTextureAvailableCallback(ViewerTextureAvailableCallback callback) {
        textureAvailableCallback = callback;
        final boolean shown;
        synchronized (buffers) {
            shown = !buffers.isEmpty();
        }
        if (callback != null && shown) {
            textureAvailableCallback = null;
            callback.onViewerReady();
        }
    }

    /** Whether the viewer shows its image already (a buffer of it is loaded). */
    public boolean isTextureAvailable() {
        synchronized (buffers) {
            return !buffers.isEmpty();
        }
    }

    /** Stops loading and drops every buffer; the viewer shows nothing after this. */
    public void release() {
        released = true;
        textureAvailableCallback = null;
        loadExecutor.shutdownNow();
        clearBuffers();
    }

    @Override
    public UUID getViewID() {
        return viewId;
    }

    @Override
    public void reset() {
        currentBehavior = null;
        requestLayoutUpdate();
    }

    @Override
    public void setBehavior(UUID behaviorId) {
        currentBehavior = behaviorId;
    }

    @Override
    public UUID getCurrentBehavior() {
        return currentBehavior;
    }

    public void setFeatureSet(FeatureSets featureSet) {
        this.featureSet = featureSet;
        invalidate();
    }

    public FeatureSets getFeatureSet() {
        return featureSet;
    }

    /** Enters or leaves face editing; leaving it hides the feature points. */
    public void setEditing(boolean editing) {
        this.editing = editing;
        if (!editing) {
            featurePtVisible = false;
        }
        invalidate();
    }

    /** Shows or hides the feature points (the frames of the detected faces) and redraws. */
    public void setFeaturePtVisibilityAndUpdate(boolean visible) {
        featurePtVisible = visible;
        if (visible) {
            editing = true;
        }
        invalidate();
    }

    public List<VenusHelper.FaceRegion> getFaceList() {
        return imageInfo.faceList;
    }

    /** Keeps the selected face index inside the face list. */
    public void updateFaceState() {
        final int count = imageInfo.faceList == null ? 0 : imageInfo.faceList.size();
        if (imageInfo.faceIndex >= count) {
            imageInfo.faceIndex = count > 0 ? 0 : -1;
        }
        invalidate();
    }

    // ---- placement ---------------------------------------------------------------------------

    /** Fits the image into the view (centred, whole image visible) and resets the zoom. */
    public void requestLayoutUpdate() {
        final Transform t = imageInfo.transform;
        if (imageInfo.width <= 0 || imageInfo.height <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        t.minScale = Math.min((float) getWidth() / imageInfo.width, (float) getHeight() / imageInfo.height);
        t.maxScale = Math.max(t.minScale, 4f);
        setScale(t.minScale, getWidth() / 2f, getHeight() / 2f);
        updateViewState();
    }

    /**
     * Zooms to the given scale (kept within the min and max scale) so that the image point now
     * under (focusX, focusY) stays there; the image is kept centred when it is smaller than the view.
     */
    protected void setScale(float scale, float focusX, float focusY) {
        final Transform t = imageInfo.transform;
        scale = Math.max(t.minScale, Math.min(t.maxScale, scale));
        final float[] image = toImage(focusX, focusY);
        t.scale = scale;
        t.matrix.setScale(scale, scale);
        t.matrix.postTranslate(focusX - image[0] * scale, focusY - image[1] * scale);
        keepInside();
        invalidate();
    }

    /** Moves the image by (dx, dy) view pixels, no further than its edges allow. */
    protected void translate(float dx, float dy) {
        imageInfo.transform.matrix.postTranslate(dx, dy);
        keepInside();
        invalidate();
    }

    private void keepInside() {
        final RectF bounds = getImageBounds();
        float dx = 0f;
        float dy = 0f;
        if (bounds.width() <= getWidth()) {
            dx = (getWidth() - bounds.width()) / 2f - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.height() <= getHeight()) {
            dy = (getHeight() - bounds.height()) / 2f - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        imageInfo.transform.matrix.postTranslate(dx, dy);
    }

    /** The image rectangle in view coordinates. */
    public RectF getImageBounds() {
        final RectF rect = new RectF(0, 0, Math.max(imageInfo.width, 0), Math.max(imageInfo.height, 0));
        imageInfo.transform.matrix.mapRect(rect);
        return rect;
    }

    private float[] toImage(float x, float y) {
        final Matrix inverse = new Matrix();
        final float[] point = {x, y};
        if (imageInfo.transform.matrix.invert(inverse)) {
            inverse.mapPoints(point);
        }
        return point;
    }

    @Override
    public PanZoomPoint toImageRatio(float x, float y, boolean clamp) {
        final float[] image = toImage(x, y);
        float rx = imageInfo.width > 0 ? image[0] / imageInfo.width : 0f;
        float ry = imageInfo.height > 0 ? image[1] / imageInfo.height : 0f;
        if (clamp) {
            rx = Math.max(0f, Math.min(1f, rx));
            ry = Math.max(0f, Math.min(1f, ry));
        }
        return new PanZoomPoint(rx, ry);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.width = width;
        this.height = height;
        requestLayoutUpdate();
    }

    // ---- buffers -----------------------------------------------------------------------------

    /** Loads a buffer unless it is kept already (or options ask for a reload). */
    public void loadBuffer(ImageLoader.BufferName name, ImageLoader.BufferLoadOptions options) {
        synchronized (buffers) {
            if (buffers.containsKey(name) && (options == null || !options.forceReload)) {
                return;
            }
        }
        startLoad(name, options);
    }

    /** Drops the kept buffer and loads it again. */
    public void reloadBuffer(ImageLoader.BufferName name, ImageLoader.BufferLoadOptions options) {
        invalidateBuffer(name);
        startLoad(name, options);
    }

    /** Renders the buffer again from the current state of the image (the kept one shows meanwhile). */
    public void refreshBuffer(ImageLoader.BufferName name, ImageLoader.BufferLoadOptions options) {
        final ImageLoader.BufferLoadOptions refresh = options != null ? options : new ImageLoader.BufferLoadOptions();
        refresh.forceUpdate = true;
        startLoad(name, refresh);
    }

    public void refreshBuffer(ImageLoader.BufferName name) {
        refreshBuffer(name, null);
    }

    /** Forgets the kept buffer; nothing is drawn from it until it is loaded again. */
    public void invalidateBuffer(ImageLoader.BufferName name) {
        final ImageLoader.BitmapHolder old;
        synchronized (buffers) {
            old = buffers.remove(name);
        }
        if (old != null) {
            old.recycle();
        }
        invalidate();
    }

    /** Shows the image as the engine now holds it (after an undo or a replaced source). */
    public void restoreImage(long imageId) {
        setImageId(imageId);
        reloadBuffer(ImageLoader.BufferName.cachedImage, null);
        reloadBuffer(ImageLoader.BufferName.curView, null);
        reloadBuffer(ImageLoader.BufferName.fastBg, null);
        // The GPU viewer takes the image again, as for a new image in a new size.
        state.previewBitmap = null;
        state.higherSourceBitmap = null;
        mGPUImageView = null;
        initImage();
    }

    public void refresh() {
        refreshBuffer(ImageLoader.BufferName.cachedImage);
        refreshBuffer(ImageLoader.BufferName.curView);
    }

    private void clearBuffers() {
        for (ImageLoader.BufferName name : ImageLoader.BufferName.values()) {
            invalidateBuffer(name);
        }
    }

    private void startLoad(final ImageLoader.BufferName name, final ImageLoader.BufferLoadOptions options) {
        final long imageId = imageInfo.imageId;
        if (released || imageId == -1L || imageInfo.width <= 0 || imageInfo.height <= 0) {
            return;
        }
        updateViewState();
        final ViewState loadState = viewState.copy();
        final ROI roi;
        final float scale;
        final Transform t = imageInfo.transform;
        switch (name) {
            case fastBg:
                roi = null;
                scale = Math.min(1f, (float) ImageLoader.FAST_BG_SIZE / Math.max(imageInfo.width, imageInfo.height));
                break;
            case curView: {
                final RectF bounds = getImageBounds();
                final float left = Math.max(0f, -bounds.left / t.scale);
                final float top = Math.max(0f, -bounds.top / t.scale);
                final int width = (int) Math.min(imageInfo.width - left, getWidth() / t.scale);
                final int height = (int) Math.min(imageInfo.height - top, getHeight() / t.scale);
                roi = width > 0 && height > 0 ? new ROI((int) left, (int) top, width, height) : null;
                scale = Math.min(1f, t.scale);
                break;
            }
            case cachedImage:
            default:
                roi = null;
                scale = Math.min(1f, t.minScale);
                break;
        }
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ImageLoader.BitmapHolder holder = imageLoader.load(imageId, name, roi, scale, options);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (holder == null || imageId != imageInfo.imageId || released) {
                            if (holder != null) {
                                holder.recycle();
                            }
                            return;
                        }
                        final ImageLoader.BitmapHolder old;
                        synchronized (buffers) {
                            old = buffers.put(name, holder);
                        }
                        if (old != null) {
                            old.recycle();
                        }
                        invalidate();
                        StatusManager.getInstance().dispatchBuffer(name, imageId);
                        final ImageLoader.LoadInfo loadInfo = new ImageLoader.LoadInfo();
                        loadInfo.name = name;
                        loadInfo.imageId = imageId;
                        loadInfo.roiInfo.roi = roi;
                        loadInfo.roiInfo.scale = scale;
                        onViewUpdate(loadState, loadInfo, DataEditCenter.getInstance().getDevelopSetting(imageId, false));
                        final ViewerTextureAvailableCallback ready = textureAvailableCallback;
                        textureAvailableCallback = null;
                        if (ready != null) {
                            ready.onViewerReady();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final RectF bounds = getImageBounds();
        synchronized (buffers) {
            // The whole-image buffers fill the image bounds; the current view lies over its region.
            drawBuffer(canvas, buffers.get(ImageLoader.BufferName.fastBg), bounds);
            drawBuffer(canvas, buffers.get(ImageLoader.BufferName.cachedImage), bounds);
            final ImageLoader.BitmapHolder view = buffers.get(ImageLoader.BufferName.curView);
            if (view != null && view.roi != null) {
                final RectF region = new RectF(view.roi.getLeft(), view.roi.getTop(),
                        view.roi.getLeft() + view.roi.getWidth(), view.roi.getTop() + view.roi.getHeight());
                imageInfo.transform.matrix.mapRect(region);
                drawBuffer(canvas, view, region);
            }
        }
        if (editing && featurePtVisible) {
            drawFeaturePoints(canvas);
        }
    }

    /** The frame of every face; the selected one stands out. */
    private void drawFeaturePoints(Canvas canvas) {
        final List<VenusHelper.FaceRegion> faces = imageInfo.faceList;
        if (faces == null) {
            return;
        }
        featurePaint.setStyle(Paint.Style.STROKE);
        featurePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2f);
        for (int i = 0; i < faces.size(); i++) {
            final VenusHelper.FaceRegion face = faces.get(i);
            if (face == null || face.faceRect == null) {
                continue;
            }
            final RectF rect = new RectF(face.faceRect.getLeft(), face.faceRect.getTop(),
                    face.faceRect.getRight(), face.faceRect.getBottom());
            imageInfo.transform.matrix.mapRect(rect);
            featurePaint.setColor(i == imageInfo.faceIndex ? Color.YELLOW : Color.WHITE);
            canvas.drawRect(rect, featurePaint);
        }
    }

    private void drawBuffer(Canvas canvas, ImageLoader.BitmapHolder holder, RectF target) {
        if (holder != null && holder.bitmap != null && !holder.bitmap.isRecycled()) {
            canvas.drawBitmap(holder.bitmap, null, target, bitmapPaint);
        }
    }
}
