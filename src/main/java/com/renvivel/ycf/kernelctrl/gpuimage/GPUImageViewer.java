/*
 * A FrameLayout that shows an image on a GPU surface view and applies develop settings to a
 * preview bitmap: one for the whole image, one for the foreground and one for the background. It
 * can also keep a higher-resolution copy for export. initImage measures size, orientation and
 * scale on the UI thread, then runs an InitImageTask on a one-thread executor. That task and its
 * callbacks (RenderCallback, ExporterCallback) write into the shared ViewerState and the
 * package-private fields. A setting change re-renders the existing preview when the session id
 * matches, and otherwise recycles the bitmaps and reloads. Render results reach the registered
 * listeners through copies of a set ordered by hashCode.
 */
package com.renvivel.ycf.kernelctrl.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torletro.clgpuimage.GPUImageSurfaceView;
import com.torletro.clgpuimage.Rotation;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine.Callback;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine.EffectParam;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.SessionState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.status.WrappedSessionManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.database.DatabaseHelper;
import com.renvivel.ycf.database.DatabaseHelper2;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.setting.PhotoQuality;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.ValueFuture;
import com.torletro.uma.internal.SneakyThrow;
import com.pf.common.utility.Log;

import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GPUImageViewer extends FrameLayout implements com.renvivel.ycf.kernelctrl.panel.ViewerCallback
{
    /**
     * Upper bound for either side of the image size used by the viewer. initImage scales larger
     * images down to fit it.
     */
    private static final int maxImageSize = DatabaseHelper.getMaxBitmapSize();
    protected Context context = null;
    /**
     * Viewer size in pixels, set by resetBoundary after each size change. It is -1 until the first
     * layout, and initImage does nothing while either side is not positive.
     */
    protected int mBoundaryWidth = -1;
    protected int mBoundaryHeight = -1;
    /**
     * Preview size without the spring-panel padding, set by InitImageTask only in the spring
     * panel. The progress values divide by this height.
     */
    protected int mCurrentBitmapHeight = -1;
    protected int mCurrentBitmapWidth = -1;
    /**
     * Spring panel only: the unpadded preview height at load, the base from which mMinProgressBase
     * is derived.
     */
    protected int mInitialHeight;
    /**
     * Spring panel only: the initial height less 30 percent of it, rounded. It is the lower end
     * used by getMinProgress.
     */
    protected int mMinProgressBase = -1;
    /**
     * A single thread, so init tasks run one after another and never overlap.
     */
    protected ExecutorService mInitExecutor = Executors.newFixedThreadPool(1);
    protected final GPUImageViewer.ViewerState state = new GPUImageViewer.ViewerState();
    protected GPUImageViewer.GPUImageView mGPUImageView = null;
    /**
     * The latest init task. initImage cancels it without interrupting before it starts the next
     * one.
     */
    protected AsyncTask<Void, Void, Boolean> mInitImageTask = null;
    /**
     * Spring panel only: the placeholder image that ShowViewRunnable hides after the first frame
     * and stores here.
     */
    ImageView mPlaceholderView;
    /**
     * Set at the end of the first onPostExecute. isInteractive reads it.
     */
    boolean mImageReady = false;
    private boolean fitEdgeEnabled;
    /**
     * When true, InitImageTask skips registerSessionStatus.
     */
    boolean mSessionDisabled = false;
    /**
     * Built by InitImageTask.initExporter only when a higher source bitmap exists. exportBitmap
     * throws while it is null.
     */
    GPUImageExporter mExporter = null;
    InitImageListener mInitImageListener = null;

    /**
     * Guarded by synchronizing on the set itself. Each notify method copies it first, so a
     * listener may add or remove listeners while it is being called, as the one-shot listener in
     * applyEffectMode does.
     */
    private final Set<GPUImageViewer.ViewerStateListener> listeners = new GPUImageViewer.ViewerStateChangeListenerSet();

    public GPUImageViewer(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        this.context = context;
    }

    public GPUImageViewer(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset, defStyle);
        this.context = context;
    }

    /**
     * Full-size bitmap of an image, taken from its session's init state, or from ViewEngine at
     * scale 1.0 when getOrCreateInitState returns null. The buffer is released after the copy, so
     * the caller owns only the returned bitmap.
     */
    final Bitmap loadSessionBitmap(final long imageID) {
        SessionState session = ((WrappedSessionManager) StatusManager.getInstance().getEditState(imageID)).getOrCreateInitState();
        ImageBufferWrapper buffer;
        if (session == null) {
            buffer = ViewEngine.getInstance().getImageBuffer(imageID, 1.0, null);
        }
        else {
            buffer = session.getWrapper();
        }
        Bitmap bitmap = BitmapUtils2.createBitmap((int) buffer.getWidth(), (int) buffer.getHeight(), Bitmap.Config.ARGB_8888);
        buffer.copyToBitmap(bitmap);
        buffer.release();
        return bitmap;
    }

    /**
     * Like loadSessionBitmap, but builds a buffer over ViewEngine's default range with originRatio
     * passed on. It returns null when no buffer can be created.
     */
    static Bitmap loadPreviewBitmap(final long imageID, float originRatio) {
        ImageBufferWrapper buffer = ViewEngine.getInstance().createBuffer(imageID, true, ViewEngine.getDefaultRange(), originRatio);
        if (buffer == null) {
            return null;
        }
        Bitmap bitmap = BitmapUtils2.createBitmap((int) buffer.getWidth(), (int) buffer.getHeight(), Bitmap.Config.ARGB_8888);
        buffer.copyToBitmap(bitmap);
        buffer.release();
        return bitmap;
    }

    /**
     * Runs on the UI thread. It measures the image, works out scale and orientation, then hands
     * the load to a new InitImageTask.
     */
    protected void initImage()
    {
        Log.d("BC_LOG", String.format("initImage(), this.mBoundaryWidth = %d, this.mBoundaryHeight = %d", mBoundaryWidth, mBoundaryHeight));
        // Nothing can load until a session id is set and the view has a size. onSizeChanged calls
        // this again once a size exists.
        if(state.sessionId == -1L || mBoundaryWidth <= 0 || mBoundaryHeight <= 0)
            return;
        ImageLoader.ImageInfo imageinfo = new ImageLoader.ImageInfo();
        StatusManager.Panel panel = StatusManager.getInstance().getCurrentPanel();
        float originRatio = 1f;
        // Ids inside ViewIdRange are measured from a full-scale buffer and treated as upright.
        // Other ids come from StatusManager or the database through loadImageInfo.
        if(ViewEngine.ViewIdRange.contains(state.sessionId)) {
            Log.i("BC_LOG", "viewer image ID: " + state.sessionId);
            ImageBufferWrapper originalbuffer = ViewEngine.getInstance().getImageBuffer(state.sessionId, 1.0D, null);
            if(originalbuffer == null)
            {
                notifyFailed(null, "Getting Original Image Buffer Error");
                return;
            }
            imageinfo.width = (int)originalbuffer.getWidth();
            imageinfo.height = (int)originalbuffer.getHeight();
            imageinfo.orientation = UIImageOrientation.ImageRotate0;
            // The buffer was opened only to read its size, so it is released here.
            originalbuffer.release();
        } else {
            loadImageInfo(state.sessionId, imageinfo);
        }

        // Fits the image inside a square of maxImageSize per side, keeping its aspect ratio; id
        // -9L is exempt. Example with a limit of 4096: 8000x6000 gives ratios 0.512 and 0.683, and
        // the smaller one, 0.512, yields 4096x3072.
        if (state.sessionId != -9L && (imageinfo.width > maxImageSize || imageinfo.height > maxImageSize)) {
            float widthRatio = (float)maxImageSize / (float)imageinfo.width;
            float heightRatio = (float)maxImageSize / (float)imageinfo.height;
            originRatio = widthRatio >= heightRatio ? heightRatio : widthRatio;
            imageinfo.width = (int)(imageinfo.width * originRatio);
            imageinfo.height = (int)(imageinfo.height * originRatio);
        }

        // Id -9L skips the higher-source check, so needHigherSource keeps whatever value it
        // already had.
        if (state.sessionId != -9L) {
            updateHigherSourceSetting();
        }
        // Sets the scales from the possibly reduced size. The spring panel fits a taller image
        // (see calculateMinScale).
        initImageInfo(state, imageinfo, panel == StatusManager.Panel.PANEL_SPRING);
        // Prepare background thread parameters.
        final long sessionId = state.sessionId;
        // The task receives these values as they stand now, so a later change of session id or
        // scale in state does not alter the load that is under way. The settings are the same
        // objects that state holds.
        final DevelopSetting settingAll = state.settingAll;
        final DevelopSetting settingFore = state.settingFore;
        final DevelopSetting settingBack = state.settingBack;
        final float minScale = state.minScale;
        final float ratio = originRatio;
        // Orientation is turned into a rotation plus flips for the GL renderer. They are reset
        // first so nothing carries over from the previous image.
        state.rotation = Rotation.NORMAL;
        state.flipHorizontal = false;
        state.flipVertical = false;
        // Orientations without a case here, such as ImageRotate0, keep the normal rotation and no
        // flips.
        switch(imageinfo.orientation)
        {
            case ImageFlipHorizontal:
                state.flipHorizontal = true;
                break;
            case ImageRotate180:
                state.rotation = Rotation.ROTATION_180;
                break;

            case ImageFlipVertical:
                state.flipVertical = true;
                break;

            // No break: the flip is set, and the next case adds the 90-degree rotation.
            case ImageRotate90AndFlipHorizontal:
                state.flipHorizontal = true;
            case ImageRotate90:
                state.rotation = Rotation.ROTATION_90;
                break;

            // No break: the flip is set, and the next case adds the 270-degree rotation.
            case ImageRotate270AndFlipHorizontal:
                state.flipHorizontal = true;
            case ImageRotate270:
                state.rotation = Rotation.ROTATION_270;
                break;
        }

        // The old task is cancelled without interrupting its thread. It checks isCancelled between
        // its steps, and a cancelled task reports the load finished from onCancelled.
        if(mInitImageTask != null)
        {
            Log.i("BC_LOG", "Cancel init image task");
            mInitImageTask.cancel(false);
        }

        // Paired with onInitImageFinished, which the task or the exporter callbacks call when the
        // load ends.
        if (mInitImageListener != null) {
            mInitImageListener.onInitImageStarted();
        }
        // Disable until the background task is done.
        StatusManager.getInstance().setEnabled(false);
        Log.i("BC_LOG", "Start init image task");

        // Load the image on a background thread.
        mInitImageTask = new InitImageTask(this, panel, minScale, ratio, sessionId, imageinfo, settingAll, settingFore, settingBack).executeOnExecutor(mInitExecutor, new Void[0]);

        return;
    }

    /**
     * Registers image state with StatusManager at most once per id; returns at once if an edit
     * state already exists. It is called from the background task. The builder takes its values
     * from the image info measured when the task was started, since the viewer state may already
     * belong to another image.
     */
    final void registerSessionStatus(final long sessionId, final ImageLoader.ImageInfo info) {
        StatusManager manager = StatusManager.getInstance();
        if (manager.hasEditState(sessionId)) {
            return;
        }
        // Session has not registered.
        final ImageBufferWrapper originalbuffer = ViewEngine.getInstance().getImageBuffer(sessionId, 1.0D, null);
        // With no buffer nothing is registered, so a later call tries again.
        if (originalbuffer == null) {
            return;
        }
        ImageState.EditStatusBuilder builder = ImageState.builder();
        builder.setImageId(sessionId);
        builder.setWidth(info.width);
        builder.setHeight(info.height);
        builder.setOrientation(info.orientation);
        builder.setFaces(null);
        builder.setFaceIndex(-2);
        builder.setPanel(StatusManager.Panel.PANEL_NONE);
        ImageState imageState = builder.build();
        manager.setImageState(imageState, originalbuffer);
        originalbuffer.release();
    }

    private void updateHigherSourceSetting()
    {
        // Only the UltraHigh quality preference can turn on the higher source.
        if(PhotoQuality.fromPreference() != PhotoQuality.UltraHigh)
            return;
        // Applies to ids -7L, -8L and -9L and to sessions that PhotoQuality marks as high quality.
        // The setting decides whether a higher source is needed, so state.settingAll must be
        // non-null here.
        if(state.sessionId == -7L || state.sessionId == -8L || state.sessionId == -9L || PhotoQuality.isSessionHighQuality(state.sessionId))
            state.needHigherSource = state.settingAll.isHigherSourceNeeded();
    }

    /**
     * Puts paddingHeight rows of background color above the image and draws the image below them.
     * When the total is taller than the boundary, image and padding shrink together. Example:
     * boundary 900, image 600x800 and padding 400 give 1200 rows. The ratio 0.75 makes a 450x900
     * result, with the image at 450x600 under 300 padding rows.
     */
    final Bitmap padBitmap(Bitmap srcBitmap, int paddingHeight)
    {
        if(srcBitmap == null)
            return null;
        int desHeight = paddingHeight + srcBitmap.getHeight();
        int desWidth = srcBitmap.getWidth();
        if(desHeight > mBoundaryHeight)
        {
            float ratio = (float)mBoundaryHeight / (float)desHeight;
            desHeight = (int)((float)desHeight * ratio);
            desWidth = (int)((float)desWidth * ratio);
            srcBitmap = BitmapUtils2.scaleBitmap(srcBitmap, desWidth, (int)((float)srcBitmap.getHeight() * ratio), false);
            paddingHeight = Math.round((float)paddingHeight * ratio);
        }
        // The canvas is first filled with the main background color, which becomes the padding.
        Bitmap desBitmap = BitmapUtils2.createBitmap(desWidth, desHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(desBitmap);
        canvas.drawColor(Globals.getColorCompat(R.color.main_activity_background));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The image is stretched into the rectangle from paddingHeight down to the bottom, so a
        // row lost to rounding is absorbed by scaling.
        canvas.drawBitmap(srcBitmap, new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight()), new Rect(0, paddingHeight, desBitmap.getWidth(), desBitmap.getHeight()), paint);
        return desBitmap;
    }

    /**
     * The filter is GLViewEngine's and is offered only while this viewer has a GPU view. The mask
     * and magnifier methods below therefore do nothing before the first load, or between
     * resetBoundary and the next load.
     */
    private GPUImagePanZoomFilter getPanZoomFilter() {
        if (mGPUImageView != null) {
            return GLViewEngine.getInstance().getPanZoomFilter();
        }
        return null;
    }

    /**
     * Dropping the GPU view makes the next InitImageTask build a new one at the new size.
     * previewBitmap is kept, so that reload reuses it and only rebuilds the view.
     */
    private void resetBoundary(int width, int height, int oldWidth, int oldHeight)
    {
        mGPUImageView = null;
        mBoundaryWidth = width;
        mBoundaryHeight = height;
    }

    /**
     * Renders the three effect params at the given size through the exporter. The exporter exists
     * only after a load that needed a higher source.
     */
    public void exportBitmap(int width, int height, GLViewEngine.EffectParam allParam, GLViewEngine.EffectParam foreParam, GLViewEngine.EffectParam backParam, GLViewEngine.Callback<Bitmap> callback)
    {
        if(mExporter == null) {
            throw new RuntimeException("GPUImageExporter is not initalized.");
        }
        GLViewEngine.getInstance().exportBitmap(width, height, allParam, foreParam, backParam, mExporter, callback);
    }

    /**
     * The GPU view takes the preview bitmap's exact size. With the shadow view (spring panel) it
     * sits at the bottom center, otherwise it is centered. A preview bitmap must exist.
     */
    protected FrameLayout.LayoutParams createFitLayoutParams(boolean isWithShadowView)
    {
        return new FrameLayout.LayoutParams(state.previewBitmap.getWidth(), state.previewBitmap.getHeight(), isWithShadowView ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER);

    }

    /*
        Fills the info param with the image info of the session in StatusManager or the database.
        Returns true if the information was able to be loaded, false otherwise.
     */
    public boolean loadImageInfo(final long imageID, final ImageLoader.ImageInfo info) {
        int w;
        int h;
        UIImageOrientation orientation;

        // Session is registered in StatusManager, use its info.
        if (StatusManager.getInstance().hasEditState(imageID)) {
            // This local state shadows the viewer's state field. Registered sessions keep their
            // stored orientation, unlike the database path below.
            ImageState state = StatusManager.getInstance().getImageState(imageID);
            info.width = (int) state.width;
            info.height = (int) state.height;
            info.orientation = state.orientation;
            return true;
        }

        // Otherwise, check db info.
        DatabaseHelper2 helper = DatabaseManager.getMediaStore().queryById(imageID);
        // An unknown id leaves info unchanged and returns false.
        if (helper == null) {
            return false;
        }
        Point size = helper.getSize();

        // Use full size for session id -9L.
        if (imageID == -9L) {
            size = helper.getSize();
        }

        orientation = helper.getOrientation();
        // For 90- and 270-degree orientations the stored size is swapped so that info holds the
        // upright size. Example: a 4000x3000 record at ImageRotate90 gives width 3000 and height
        // 4000.
        if (orientation == UIImageOrientation.ImageRotate90
                || orientation == UIImageOrientation.ImageRotate90AndFlipHorizontal
                || orientation == UIImageOrientation.ImageRotate270
                || orientation == UIImageOrientation.ImageRotate270AndFlipHorizontal) {
            w = size.y;
            h = size.x;
        }
        else {
            w = size.x;
            h = size.y;
        }

        /*
            Session exists in db, save the data.
         */

        info.width = w;
        info.height = h;
        // The swap has already accounted for the turn, so the image is reported as upright.
        info.orientation = UIImageOrientation.ImageRotate0;
        return true;
    }

    /**
     * Same size and gravity as createFitLayoutParams. It is used for the placeholder so that it
     * covers the GPU view exactly.
     */
    protected FrameLayout.LayoutParams createDefaultLayoutParams(boolean isWithShadowView)
    {
        return new FrameLayout.LayoutParams(state.previewBitmap.getWidth(), state.previewBitmap.getHeight(), isWithShadowView ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER);
    }

    /**
     * Records size and orientation, swaps width and height for 90 and 270 orientations, and sets
     * the minimum, maximum and current scale. isSpringPanel selects the spring-panel fit.
     */
    protected void initImageInfo(GPUImageViewer.ViewerState viewerstate, ImageLoader.ImageInfo imageinfo, boolean isSpringPanel)
    {
        log("[initImageInfo]");
        int width = imageinfo.width;
        int height = imageinfo.height;
        UIImageOrientation orientation = imageinfo.orientation;
        viewerstate.originalImageWidth = width;
        viewerstate.originalImageHeight = height;
        viewerstate.orientation = orientation;
        if(orientation != UIImageOrientation.ImageRotate90 && orientation != UIImageOrientation.ImageRotate270 && orientation != UIImageOrientation.ImageRotate90AndFlipHorizontal && orientation != UIImageOrientation.ImageRotate270AndFlipHorizontal)
        {
            viewerstate.rotatedImageWidth = width;
            viewerstate.rotatedImageHeight = height;
        } else
        {
            viewerstate.rotatedImageWidth = height;
            viewerstate.rotatedImageHeight = width;
        }
        log("info imageWidth: " + viewerstate.originalImageWidth + " imageHeight: " + viewerstate.originalImageHeight);
        log("info rotatedImageWidth: " + viewerstate.rotatedImageWidth + " rotatedImageHeight: " + viewerstate.rotatedImageHeight);
        float minScale = calculateMinScale(viewerstate, isSpringPanel);
        log("minScale: " + minScale);
        // Zoom reaches 4x, or stays at minScale when the fitted scale is already larger than 4.
        float maxScale = Math.max(minScale, 4F);
        log("maxScale: " + maxScale);
        viewerstate.minScale = minScale;
        viewerstate.maxScale = maxScale;
        // Each load starts fully fitted.
        viewerstate.scale = minScale;
        // Exposure and live-blur params are read from StatusManager on every load and kept in
        // state for the exporter and initExporter.
        viewerstate.cameraExposureFilter = (CameraExposureParam) StatusManager.getInstance().getFilterParam(DevelopSetting.GPUImageFilterParamType.CameraExposure);
        viewerstate.liveBlurFilter = (LiveBlurFilter) StatusManager.getInstance().getFilterParam(DevelopSetting.GPUImageFilterParamType.LiveBlur);
    }

    public boolean isImageReady()
    {
        return mImageReady;
    }

    public void removeListener(GPUImageViewer.ViewerStateListener listener)
    {
        synchronized(listeners)
        {
            listeners.remove(listener);
        }
    }

    /**
     * Applies the same setting and strength to all three regions, with no extra function.
     */
    public void updateSetting(long sessionId, DevelopSetting setting, double strength)
    {
        updateSettings(sessionId, setting, setting, setting, strength, strength, strength, com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine.EffectParam.ExtraFunc.None);
    }

    /**
     * A different id recycles the old bitmaps and reloads through initImage. The same id only
     * re-renders with the new setting.
     */
    public void updateImageSetting(long sessionId, DevelopSetting setting, double strength, boolean needReset)
    {
        if(state.sessionId != sessionId)
        {
            if(state.previewBitmap != null)
                state.previewBitmap.recycle();
            if(state.higherSourceBitmap != null)
            {
                state.higherSourceBitmap.recycle();
                state.higherSourceBitmap = null;
            }
        }
        // The strength is stored before the branch, so a reload renders it as well.
        state.settingAll = setting;
        state.strengthAll = strength;
        // The same id re-renders only the whole-image setting, through refreshView, without a
        // reset unless one is asked for.
        if(state.sessionId == sessionId)
        {
            refreshView(setting, strength, needReset, false);
        } else
        {
            state.sessionId = sessionId;
            initImage();
        }
    }

    public void updateSettings(long sessionId, DevelopSetting settingAll, DevelopSetting settingFore, DevelopSetting settingBack, double strengthAll, double strengthFore, 
            double strengthBack, com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine.EffectParam.ExtraFunc extrafunc)
    {
        updateSettingsAndRender(sessionId, settingAll, settingFore, settingBack, strengthAll, strengthFore, strengthBack, extrafunc, false);
    }

    /**
     * While StatusManager is loading, the viewer targets session -8L whatever sessionId says;
     * otherwise it targets the given id. A matching id re-renders and, outside loading, also
     * updates the export copy. A different id clears the bitmaps and reloads, and the task then
     * renders the stored settings.
     */
    public void updateSettingsAndRender(long sessionId, DevelopSetting settingAll, DevelopSetting settingFore, DevelopSetting settingBack, 
                                        double strengthAll, double strengthFore, double strengthBack, com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine.EffectParam.ExtraFunc extrafunc, boolean isSync)
    {
        // The old image's bitmaps are recycled only when the target id changes.
        if(state.sessionId != (StatusManager.getInstance().getLoading() ? -8L : sessionId))
        {
            if(state.previewBitmap != null)
                state.previewBitmap.recycle();
            if(state.higherSourceBitmap != null)
            {
                state.higherSourceBitmap.recycle();
                state.higherSourceBitmap = null;
            }
        }
        state.settingAll = settingAll;
        state.settingFore = settingFore;
        state.settingBack = settingBack;
        state.strengthAll = strengthAll;
        state.strengthFore = strengthFore;
        state.strengthBack = strengthBack;
        state.extraFunc = extrafunc;
        if (StatusManager.getInstance().getLoading()) {
            if (state.sessionId == -8L) {
                renderEffect(settingAll, settingFore, settingBack, strengthAll, strengthFore, strengthBack, extrafunc, isSync);
            } else {
                state.sessionId = -8L;
                initImage();
            }
        } else {
            if (state.sessionId == sessionId) {
                renderEffect(settingAll, settingFore, settingBack, strengthAll, strengthFore, strengthBack, extrafunc, isSync);
                updateGPUImageExporter(settingAll, strengthAll, extrafunc);
            } else {
                state.sessionId = sessionId;
                initImage();
            }
        }
    }

    /**
     * Re-renders the higher source through the exporter so that an export matches the preview. It
     * returns at once while no higher source is held.
     */
    protected void updateGPUImageExporter(DevelopSetting setting, double strength, com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine.EffectParam.ExtraFunc extrafunc)
    {
        if(state.higherSourceBitmap == null)
        {
            Log.i("BC_LOG", "[updateGPUImageExporter] failed, HigherSourceBitmap is null");
            return;
        }
        if(state.settingAll == null && state.settingFore == null && state.settingBack == null)
        {
            Log.i("BC_LOG", "[updateGPUImageExporter] failed, setting is all null.");
        }
        Callback<Void> callback = new Callback<Void>()
        {
            public void onError(Object extra, String message)
            {
                Log.i("BC_LOG", "updateGPUImageExporter onCancel");
            }

            public void onSuccess(Object extra, Void result)
            {
                Log.i("BC_LOG", "updateGPUImageExporter onComplete");
            }

        };
        // The setting's exposure and live-blur entries are made to match state: put when state has
        // one, removed when it does not. This changes the setting object the caller passed in.
        CameraExposureParam exposureParams = state.cameraExposureFilter;
        if (exposureParams == null) {
            if (setting.mGPUImageFilterParams.containsKey(DevelopSetting.GPUImageFilterParamType.CameraExposure)) {
                setting.mGPUImageFilterParams.remove(DevelopSetting.GPUImageFilterParamType.CameraExposure);
            }
        } else {
            setting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.CameraExposure, exposureParams);
        }

        LiveBlurFilter liveBlurParams = state.liveBlurFilter;
        if (liveBlurParams == null) {
            if (setting.mGPUImageFilterParams.containsKey(DevelopSetting.GPUImageFilterParamType.LiveBlur)) {
                setting.mGPUImageFilterParams.remove(DevelopSetting.GPUImageFilterParamType.LiveBlur);
            }
        } else {
            setting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.LiveBlur, liveBlurParams);
        }

        // Strength and extra function come from state, not from the strength and extrafunc arguments.
        EffectParam effectParam = new EffectParam(setting, state.strengthAll, state.rotation, state.flipHorizontal, state.flipVertical, state.extraFunc);
        GLViewEngine.getInstance().exportWithExporter(mExporter, state.higherSourceBitmap, effectParam, null, null, callback, null);
    }

    /**
     * Spring-panel render of the preview. It passes an index, three slider values and a range max
     * and min to GLViewEngine, and the given callback, if any, hears the result after it is
     * logged. InitImageTask calls it with the padded and unpadded heights as the range.
     */
    protected void updateGPUImageView(int index, float svAll, float svFore, float svBack, int rangeMax, int rangeMin, Callback<Void> callback)
    {
        if(state.previewBitmap == null || state.previewBitmap.isRecycled())
        {
            Log.i("BC_LOG", "updateGPUImageView failed");
            return;
        }
        Callback<Void> loggingCallback = new Callback<Void>() {
            public void onError(Object extra, String message) {
                Log.i("BC_LOG", "updateGPUImageView onCancel");
                if (callback != null) {
                    callback.onError(extra, message);
                }
                return;
            }

            public void onSuccess(Object extra, Void result) {
                Log.i("BC_LOG", "updateGPUImageView onComplete");
                if (callback != null) {
                    callback.onSuccess(extra, result);
                }
                return;
            }
        };
        GLViewEngine.getInstance().updateFilterParams(mGPUImageView, state.previewBitmap, index, svAll, svFore, svBack, rangeMax, rangeMin, loggingCallback);
    }

    /** Renders the current setting again at the current strength. */
    @Override
    public void refresh() {
        refreshView(state.settingAll, state.strengthAll, false, false);
    }

    /**
     * Renders one setting at one strength, using state's rotation and flips and no extra function.
     * needReset goes to GLViewEngine. The result reaches listeners as onComplete or onCancelled.
     */
    protected void refreshView(DevelopSetting setting, double strength, boolean needReset, boolean flag1) {
        // Returns quietly when there is no live preview or no whole-image setting.
        if (state.previewBitmap == null || state.settingAll == null || state.previewBitmap.isRecycled()) {
            Log.i("BC_LOG", "updateGPUImageView failed");
            return;
        }
        Callback<Void> callback = new Callback<Void>() {
            public void onError(Object extra, String message) {
                Log.i("BC_LOG", "updateGPUImageView onCancel");
                notifyCancelled(extra, message);
            }

            public void onSuccess(Object extra, Void result) {
                Log.i("BC_LOG", "updateGPUImageView onComplete");
                notifyComplete(extra);
            }

        };
        EffectParam effectParam = new EffectParam(setting, strength , state.rotation, state.flipHorizontal, state.flipVertical, GLViewEngine.EffectParam.ExtraFunc.None);
        GLViewEngine.getInstance().applyFilterWithMatrix(mGPUImageView, state.previewBitmap, effectParam, null, callback, null, needReset);
        return;
    }

    /**
     * The main render path. It builds one EffectParam per region from the given values with
     * state's rotation and flips, and applies all three to the preview.
     */
    protected void renderEffect(DevelopSetting settingAll, DevelopSetting settingFore, DevelopSetting settingBack, double vAll, double vFore, double vBack, EffectParam.ExtraFunc extrafunc, boolean isSync) {
        // This check reads state's settings, not the arguments. It needs a live preview and at
        // least one setting, and stops the render otherwise.
        if (state.previewBitmap == null || (state.settingAll == null && state.settingFore == null && state.settingBack == null) || state.previewBitmap.isRecycled()) {
            Globals.logWithCaller("[updateGPUImageView] failed");
            return;
        }
        Callback<Void> callback = new Callback<Void>() {
            public void onError(Object extra, String message) {
                Globals.logWithCaller("[updateGPUImageView] onCancel");
                notifyCancelled(extra, message);
            }

            public void onSuccess(Object extra, Void result) {
                Globals.logWithCaller("[updateGPUImageView] onComplete");
                notifyComplete(extra);
            }

        };
        // On error listeners hear onCancelled, not onFailed.
        EffectParam effectParamAll = new EffectParam(settingAll, vAll, state.rotation, state.flipHorizontal, state.flipVertical, extrafunc);
        EffectParam effectParamFore = new EffectParam(settingFore, vFore, state.rotation, state.flipHorizontal, state.flipVertical, extrafunc);
        EffectParam effectParamBack = new EffectParam(settingBack, vBack, state.rotation, state.flipHorizontal, state.flipVertical, extrafunc);
        GLViewEngine.getInstance().applyFilters(mGPUImageView, state.previewBitmap, effectParamAll, effectParamFore, effectParamBack, callback, null);
        return;
    }

    public void setStrength(DevelopSetting.EffectMode eEffectMode, double strength) {
        updateStrength(eEffectMode, strength, strength, strength);
    }

    /**
     * Each value must lie in [0, 1], or IllegalArgumentException is thrown before anything
     * changes; for example, 1.2 throws.
     */
    public void updateStrength(DevelopSetting.EffectMode effectMode, double vAll, double vFore, double vBack) {
        log("updateStrength, vAll = " + vAll + ", vFore = " + vFore + ", vBack = " + vBack);
        if(vAll < 0 || vAll > 1)
            throw new IllegalArgumentException();
        if(vFore < 0 || vFore > 1)
            throw new IllegalArgumentException();
        if(vBack < 0 || vBack > 1)
            throw new IllegalArgumentException();
        // With all three settings present, it stores the strengths, sets the mode on each setting
        // object and renders. With any setting missing, it only validates.
        if(hasAllSettings())
        {
            state.strengthAll = vAll;
            state.strengthFore = vFore;
            state.strengthBack = vBack;
            DevelopSetting settingAll = state.settingAll;
            settingAll.mEffectMode = effectMode;
            DevelopSetting settingFore = state.settingFore;
            settingFore.mEffectMode = effectMode;
            DevelopSetting settingBack = state.settingBack;
            settingBack.mEffectMode = effectMode;
            renderEffect(settingAll, settingFore, settingBack, vAll, vFore, vBack, state.extraFunc, false);
        }
    }

    protected void log(String s)
    {
        Log.i("BC_LOG", s);
    }

    /**
     * A second call does nothing. exportBitmap throws until a later init task builds a new
     * exporter.
     */
    public void releaseExporter()
    {
        Log.v("BC_LOG", "[ReleaseExporter] enter");
        if(mExporter != null)
        {
            mExporter.uninit();
            mExporter = null;
        }
        Log.v("BC_LOG", "[ReleaseExporter] leave");
    }

    public int getBitmapHeight()
    {

        if(state != null && state.previewBitmap != null)
            return state.previewBitmap.getHeight();
        else
            return 0;
    }

    public int getBitmapWidth()
    {

        if(state != null && state.previewBitmap != null)
            return state.previewBitmap.getWidth();
        else
            return 0;
    }

    public int getCurrentBitmapHeight()
    {
        return mCurrentBitmapHeight;
    }

    public int getCurrentBitmapWidth()
    {
        return mCurrentBitmapWidth;
    }

    public GPUImageViewer.GPUImageView getGPUImageView()
    {
        return mGPUImageView;
    }

    public int getGPUImageViewHeight()
    {
        if(mGPUImageView != null)
            return ((android.widget.FrameLayout.LayoutParams) mGPUImageView.getLayoutParams()).height;
        else
            return 0;
    }

    public Bitmap getHigherSourceBitmap()
    {
        if(state != null)
            return state.higherSourceBitmap;
        else
            return null;
    }

    public int getHigherSourceHeight()
    {
        if(state != null)
            return state.higherSourceHeight;
        else
            return 0;
    }

    public int getHigherSourceWidth()
    {
        if(state != null)
            return state.higherSourceWidth;
        else
            return 0;
    }

    public Bitmap getImage()
    {
        if(state != null)
            return state.previewBitmap;
        else
            return null;
    }

    public int getImageHeight()
    {
        if(state != null)
            return state.rotatedImageHeight;
        else
            return 0;
    }

    public int getImageWidth()
    {
        if(state != null)
            return state.rotatedImageWidth;
        else
            return 0;
    }

    /**
     * How much taller the padded preview is than the image, in tenths of a percent of the image
     * height. Example: 1300 rows over a 1000-row image give (300 * 100 / 1000) / 0.1 = 300.
     */
    public int getMaxProgress()
    {
        int progress;
        if(state == null || state.previewBitmap == null)
            progress = 0;
        else
            progress = (int)((float)(state.previewBitmap.getHeight() - mCurrentBitmapHeight) * 100F / (float)mCurrentBitmapHeight / 0.1F);
        return progress;
    }

    /**
     * Same units, using mMinProgressBase, which lies 30 percent below the initial height, so the
     * result is negative. Example: base 700 and height 1000 give -300.
     */
    public int getMinProgress()
    {
        int progress;
        if(state == null || state.previewBitmap == null)
            progress = 0;
        else
            progress = (int)((float)(mMinProgressBase - mCurrentBitmapHeight) * 100F / (float)mCurrentBitmapHeight / 0.1F);
        return progress;
    }

    public float getMinScale()
    {
        if(state != null)
            return state.minScale;
        else
            return -1F;
    }

    /**
     * Blocks the calling thread, with no timeout, until GLViewEngine delivers the pan-zoom bitmap.
     */
    public Bitmap getPreviewBitmap() {
        final ValueFuture<Object> future = new ValueFuture<>();
        GLViewEngine.getInstance().getPanZoomBitmap(mGPUImageView, new Callback<Bitmap>() {
            @Override
            public void onSuccess(Object extra, Bitmap result) {
                future.set(result);
            }

            @Override
            public void onError(Object extra, String message) {
                future.cancel(true);
            }
        });

        // An error cancels the future, so get throws. SneakyThrow rethrows that unchecked, and the
        // throw after it is never reached; it only lets the method end without a return.
        try {
            return (Bitmap) future.get();
        } catch (Throwable throwable) {
            SneakyThrow.propagate(throwable);
            throw null;
        }
    }

    /**
     * The loaded image height before any rotation swap, reported only once a preview exists.
     */
    public int getRealBitmapHeight()
    {
        if(state != null && state.previewBitmap != null)
            return state.originalImageHeight;
        else
            return 0;
    }

    public float getScale()
    {
        if(state != null)
            return state.scale;
        else
            return 1.0F;
    }

    /**
     * The reset and reload are posted to run after the current layout pass, so initImage sees the
     * new boundary. Each size change rebuilds the GPU view.
     */
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        log(String.format("onSizeChanged() w = %d, h = %d", width, height));
        post(new Runnable() {
            @Override
            public void run() {
                resetBoundary(width, height, oldWidth, oldHeight);
                initImage();
            }
        });

        return;
    }

    public void addListener(GPUImageViewer.ViewerStateListener listener)
    {
        synchronized(listeners)
        {
            listeners.add(listener);
        }
    }

    /**
     * Largest scale at which the rotated image fits the boundary. Example: boundary 1080x1920 and
     * image 1000x2000 give min(1.08, 0.96) = 0.96. With isSpringPanel set, the height from
     * scaleByThirtyPercent is fitted instead.
     */
    protected float calculateMinScale(GPUImageViewer.ViewerState viewerstate, boolean isSpringPanel)
    {
        log("[calculateMinScale]");
        float desHeight = viewerstate.rotatedImageHeight;
        if(isSpringPanel)
            desHeight = GLViewEngine.getInstance().scaleByThirtyPercent(viewerstate.rotatedImageHeight);
        return Math.min((float)mBoundaryWidth / (float)viewerstate.rotatedImageWidth, (float)mBoundaryHeight / desHeight);
    }

    /**
     * Listeners are copied under the lock and called outside it, so changes to the set during a
     * call do not affect this round.
     */
    protected void notifySizeChanged(int width, int height)
    {
        TreeSet<ViewerStateListener> snapshot = new GPUImageViewer.ViewerStateChangeListenerSet();

        synchronized(listeners)
        {
            snapshot.addAll(listeners);
        }
        ViewerStateListener viewerstateListener;
        for(Iterator<ViewerStateListener> iterator = snapshot.iterator(); iterator.hasNext(); viewerstateListener.onSizeChanged(width, height))
            viewerstateListener = iterator.next();

    }

    public void setDisableSession(boolean disabled)
    {
        mSessionDisabled = disabled;
    }

    /**
     * Sets the exposure param's modified flag and live-blur's enabled flag to the mode when
     * settingAll holds them. Nothing is rendered here.
     */
    public void setExtraEffectCompareMode(boolean isCompareMode)
    {
        if(state == null || state.settingAll == null)
            return;
        CameraExposureParam exposure = (CameraExposureParam)state.settingAll.getFilterParam(DevelopSetting.GPUImageFilterParamType.CameraExposure);
        if(exposure != null)
            exposure.modified = isCompareMode;
        LiveBlurFilter liveBlurParams = (LiveBlurFilter) state.settingAll.getFilterParam(DevelopSetting.GPUImageFilterParamType.LiveBlur);
        if(liveBlurParams != null)
            liveBlurParams.enabled = isCompareMode;
    }

    /**
     * Used by the next export update or init task. state's exposure, by contrast, comes only from
     * StatusManager in initImageInfo.
     */
    public void setLiveBlurParam(LiveBlurFilter liveBlurParams) {
        if(state != null)
            state.liveBlurFilter = liveBlurParams;
    }

    /**
     * The new mask is drawn at once. resetMask passes null to clear it.
     */
    public void setMask(final ByteBuffer mask) {
        GPUImagePanZoomFilter filter = getPanZoomFilter();
        if(filter != null) {
            filter.setMask(mask);
            mGPUImageView.requestRender();
        }
    }

    /**
     * Unlike setMask, it does not request a render itself.
     */
    public void setMaskMode(final GPUImagePanZoomFilter.MaskMode maskMode) {
        GPUImagePanZoomFilter filter = getPanZoomFilter();
        if (filter != null) {
            filter.setMaskMode(maskMode);
            filter.invalidate();
        }
    }

    /**
     * No render is requested here.
     */
    public void setMaskRadius(final float radius) {
        GPUImagePanZoomFilter filter = getPanZoomFilter();
        if(filter != null)
            filter.setBrushSize(radius);
    }

    /**
     * Holds a single listener: a new call replaces the old one, and null stops the calls.
     */
    public void setOnInitImageListener(InitImageListener initImageListener)
    {
        mInitImageListener = initImageListener;
    }

    protected void notifyImageLoaded()
    {
        TreeSet<ViewerStateListener> snapshot = new GPUImageViewer.ViewerStateChangeListenerSet();
        synchronized(listeners)
        {
            snapshot.addAll(listeners);
        }
        ViewerStateListener viewerstateListener;
        for(Iterator<ViewerStateListener> iterator = snapshot.iterator(); iterator.hasNext(); viewerstateListener.onImageLoaded())
            viewerstateListener = iterator.next();

    }

    protected void notifyCancelled(Object tag, String message)
    {
        TreeSet<ViewerStateListener> snapshot = new GPUImageViewer.ViewerStateChangeListenerSet();
        synchronized(listeners)
        {
            snapshot.addAll(listeners);
        }
        ViewerStateListener viewerstateListener;
        for(Iterator<ViewerStateListener> iterator = snapshot.iterator(); iterator.hasNext(); viewerstateListener.onCancelled(tag, message))
            viewerstateListener = iterator.next();

    }

    protected void notifyComplete(Object tag)
    {
        TreeSet<ViewerStateListener> snapshot = new GPUImageViewer.ViewerStateChangeListenerSet();
        synchronized(listeners)
        {
            snapshot.addAll(listeners);
        }
        ViewerStateListener viewerstateListener;
        for(Iterator<ViewerStateListener> iterator = snapshot.iterator(); iterator.hasNext(); viewerstateListener.onComplete(tag))
            viewerstateListener = iterator.next();

    }

    /**
     * Called from initImage on the UI thread, and from InitImageTask's background thread when no
     * image buffer can be had.
     */
    protected void notifyFailed(Object tag, String message)
    {
        TreeSet<ViewerStateListener> snapshot = new GPUImageViewer.ViewerStateChangeListenerSet();
        synchronized(listeners)
        {
            snapshot.addAll(listeners);
        }
        ViewerStateListener viewerstateListener;
        for(Iterator<ViewerStateListener> iterator = snapshot.iterator(); iterator.hasNext(); viewerstateListener.onFailed(tag, message))
            viewerstateListener = iterator.next();

    }

    /** Hands the image as the viewer shows it now (pan-zoom filter output) to the callback. */
    public void requestBitmap(Callback<Bitmap> callback) {
        GLViewEngine.getInstance().getPanZoomBitmap(mGPUImageView, callback);
    }

    /**
     * Switches the effect to the mode (all, foreground, background) at these strengths and
     * renders; the listener hears when the render is done, failed or was dropped.
     */
    public void applyEffectMode(DevelopSetting.EffectMode effectMode, final com.renvivel.ycf.widgetpool.panel.effectpanel.Effect.OnCompleteListener listener,
                                double vAll, double vFore, double vBack, EffectParam.ExtraFunc extraFunc) {
        state.extraFunc = extraFunc;
        state.strengthAll = vAll;
        state.strengthFore = vFore;
        state.strengthBack = vBack;
        // With no settings or no live preview there is nothing to render, so the listener is told
        // at once. The strengths and extraFunc are still stored.
        if (!hasAllSettings() || state.previewBitmap == null || state.previewBitmap.isRecycled()) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        state.settingAll.mEffectMode = effectMode;
        state.settingFore.mEffectMode = effectMode;
        state.settingBack.mEffectMode = effectMode;
        if (listener != null) {
            // A one-shot listener that removes itself on its first completion, failure or cancel,
            // then tells the caller. A result from any render ends it, not only the render started
            // below.
            addListener(new Listener() {
                @Override
                public void onComplete(Object tag) {
                    done();
                }

                @Override
                public void onFailed(Object tag, String message) {
                    done();
                }

                @Override
                public void onCancelled(Object tag, String message) {
                    done();
                }

                private void done() {
                    removeListener(this);
                    listener.onComplete();
                }
            });
        }
        renderEffect(state.settingAll, state.settingFore, state.settingBack, vAll, vFore, vBack, extraFunc, false);
    }

    /** Drops the effect: default settings at full strength, no extra function. Nothing is rendered. */
    public void clearEffect() {
        // Only settingAll is replaced. The foreground and background settings stay, and the next
        // render uses these values.
        state.settingAll = DevelopSetting.createDefault();
        state.strengthAll = 1.0;
        state.strengthFore = 1.0;
        state.strengthBack = 1.0;
        state.extraFunc = EffectParam.ExtraFunc.None;
    }

    /** Whether the viewer takes gestures: its image is ready and the editor is not busy. */
    public boolean isInteractive() {
        return mImageReady && !StatusManager.getInstance().getBusy();
    }

    /** Ends the current brush stroke, so the mask is complete before it is read. */
    public void prepareMask() {
        GPUImagePanZoomFilter filter = getPanZoomFilter();
        if (filter != null) {
            filter.resetBrushPoint();
        }
    }

    /** Clears the mask and the brush. */
    public void resetMask() {
        GPUImagePanZoomFilter filter = getPanZoomFilter();
        if (filter != null) {
            filter.resetBrushPoint();
            filter.setMask(null);
            filter.invalidate();
            mGPUImageView.requestRender();
        }
    }

    /** Shows or hides the magnifier over the image. */
    public void setMaskVisible(boolean visible) {
        GPUImagePanZoomFilter filter = getPanZoomFilter();
        if (filter != null) {
            filter.setBirdViewEnabled(visible);
            mGPUImageView.requestRender();
        }
    }

    /** The magnifier moves aside (to the right edge) while the brush is near its usual place. */
    public void enableMaskPan() {
        GPUImagePanZoomFilter filter = getPanZoomFilter();
        if (filter != null) {
            filter.setBirdViewAtRight(true);
        }
    }

    /**
     * Puts the magnifier back at its usual place; the counterpart of enableMaskPan.
     */
    public void disableMaskPan() {
        GPUImagePanZoomFilter filter = getPanZoomFilter();
        if (filter != null) {
            filter.setBirdViewAtRight(false);
        }
    }

    /** The magnifier's size in pixels. */
    public void setFitSize(int width, int height) {
        GPUImagePanZoomFilter filter = getPanZoomFilter();
        if (filter != null) {
            filter.setBirdViewSize(width, height);
        }
    }

    /** The brush at this image point (image ratios). */
    public void moveTo(float x, float y) {
        GPUImagePanZoomFilter filter = getPanZoomFilter();
        if (filter != null) {
            filter.setBrushPoint(x, y);
            mGPUImageView.requestRender();
        }
    }

    /** Whether brush strokes keep to the image's edges; the panel's fit-edge button. */
    public void setFitEdgeEnabled(boolean enabled) {
        fitEdgeEnabled = enabled;
    }

    public boolean isFitEdgeEnabled() {
        return fitEdgeEnabled;
    }

    /**
     * updateStrength and applyEffectMode render only when this is true. setSettings supplies the
     * foreground and background settings, and the update methods supply all three.
     */
    public boolean hasAllSettings()
    {
        return state != null && state.settingAll != null && state.settingFore != null && state.settingBack != null;
    }

    /**
     * Nothing is rendered; the next render uses these settings.
     */
    public void setSettings(DevelopSetting fore, DevelopSetting back) {
        state.settingFore = fore;
        state.settingBack = back;
    }

    /**
     * Started is sent from initImage on the UI thread. Finished is sent when the load ends: on
     * cancel, from onPostExecute when no exporter is needed, or from the exporter callbacks.
     */
    public static interface InitImageListener
    {

        public abstract void onInitImageFinished();

        public abstract void onInitImageStarted();
    }

    /**
     * Orders listeners by hashCode so that copies iterate in a fixed order. The comparator also
     * decides sameness: two listeners with equal hash codes count as one, and add keeps only the
     * first.
     */
    private class ViewerStateChangeListenerSet extends TreeSet<GPUImageViewer.ViewerStateListener>
    {

        ViewerStateChangeListenerSet()
        {
            super(new Comparator<ViewerStateListener>() {
                @Override
                public int compare(ViewerStateListener first, ViewerStateListener second) {
                    return first.hashCode() - second.hashCode();
                }
            });
        }
    }

    /**
     * The surface view that InitImageTask builds and adds. renderer is the GL renderer inherited
     * from the base class.
     */
    public static class GPUImageView extends GPUImageSurfaceView
    {

        private SurfaceDestroyedListener onDestroyedListener;

        public GPUImageView(Context context)
        {
            super(context);
        }

        /**
         * Hands rotation and flips to the renderer and asks for a new frame. InitImageTask calls
         * it once per new view, with the orientation worked out by initImage.
         */
        public void applyRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical)
        {
            Log.i("BC_LOG", (new StringBuilder()).append("setRotation(), Rotation = ").append(rotation.getValue()).append(", flipHorizontal = ").append(flipHorizontal).append(", flipVertical = ").append(flipVertical).toString());
            renderer.setRotation(rotation, flipHorizontal, flipVertical);
            requestRender();
        }

        /**
         * Reads back the current frame with the filter applied.
         */
        public Bitmap getBitmapWithFilterApplied() {
            return renderer.captureBitmap();
        }

        public interface SurfaceDestroyedListener {
            void onSurfaceBeingDestroyed(GPUImageViewer.GPUImageView gpuImageView);
        }

        public void setOnSurfaceBeingDestroyedListener(SurfaceDestroyedListener listener) {
            onDestroyedListener = listener;
        }

        /**
         * The listener hears of the surface before the base class tears it down, while it still
         * exists.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if(onDestroyedListener != null) {
                onDestroyedListener.onSurfaceBeingDestroyed(this);
            }
            super.surfaceDestroyed(holder);
        }
    }

    /**
     * A ViewerStateListener with the event names the panels use. Every event has a default that
     * passes it on to the next name of the same event, so a listener overrides whichever it
     * needs: completion onComplete -> onRenderFinished; failure onFailed -> onError ->
     * onRenderError -> onRenderFailed; cancel onCancelled -> onCancel -> onRenderStopped; size
     * onSizeChanged -> onTextureChanged -> onViewportChanged -> onSourceReady; image loaded
     * onImageLoaded -> onTextureCreated. onStart, onProgress, onRenderStarted, onReset and
     * onViewerReleased are hooks the viewer does not send.
     */
    public interface Listener extends ViewerStateListener {
        default void onComplete(Object tag) {
            onRenderFinished(tag);
        }

        default void onRenderFinished(Object tag) {
        }

        default void onFailed(Object tag, String message) {
            onError(tag, message);
        }

        default void onError(Object tag, String message) {
            onRenderError(tag, message);
        }

        default void onRenderError(Object tag, String message) {
            onRenderFailed(tag, message);
        }

        default void onRenderFailed(Object tag, String message) {
        }

        default void onCancelled(Object tag, String message) {
            onCancel(tag, message);
        }

        default void onCancel(Object tag, String message) {
            onRenderStopped(tag, message);
        }

        default void onRenderStopped(Object tag, String message) {
        }

        default void onSizeChanged(int width, int height) {
            onTextureChanged(width, height);
        }

        default void onTextureChanged(int width, int height) {
            onViewportChanged(width, height);
        }

        default void onViewportChanged(int width, int height) {
            onSourceReady(width, height);
        }

        default void onSourceReady(int width, int height) {
        }

        default void onImageLoaded() {
            onTextureCreated();
        }

        default void onTextureCreated() {
        }

        default void onStart() {
        }

        default void onProgress(int index, int total) {
        }

        default void onRenderStarted(Object tag, String name) {
        }

        default void onReset() {
        }

        default void onViewerReleased() {
        }
    }

    /** The effect panel's name for a Listener. */
    public interface ViewerCallback extends Listener {
    }

    /** The cutout panel's name for a Listener. */
    public interface ViewerListener extends Listener {
    }

    /**
     * The five events the viewer sends. onComplete and onCancelled come per render from
     * renderEffect or refreshView. onFailed comes when no image buffer can be had. onImageLoaded
     * comes after a new GPU view gets its first filter, and onSizeChanged after each finished init
     * task.
     */
    public static interface ViewerStateListener
    {
        public abstract void onCancelled(Object tag, String message);

        public abstract void onComplete(Object tag);

        public abstract void onFailed(Object tag, String message);

        public abstract void onImageLoaded();

        public abstract void onSizeChanged(int width, int height);
    }

    /**
     * Per-session values; -1 marks "not set". While sessionId is -1L, initImage does nothing.
     * Strengths start at 1.0 within [0, 1].
     */
    public class ViewerState {
        public long sessionId;
        public int originalImageWidth;
        public int originalImageHeight;
        public UIImageOrientation orientation;
        /**
         * Size after turning by the orientation; the fitted scale is computed from these.
         */
        public int rotatedImageWidth;
        public int rotatedImageHeight;
        public DevelopSetting settingAll;
        public DevelopSetting settingFore;
        public DevelopSetting settingBack;
        public boolean pendingRelease;
        /**
         * minScale fits the image to the boundary, maxScale is at least 4, and scale starts at
         * minScale.
         */
        public float minScale;
        public float maxScale;
        public float scale;
        public double strengthAll;
        public double strengthFore;
        public double strengthBack;
        /**
         * Bitmap that the GPU view shows and filters; in the spring panel it includes the padding
         * rows. InitImageTask builds one only while this is null.
         */
        public Bitmap previewBitmap;
        /**
         * Set by updateHigherSourceSetting. When true, the task loads higherSourceBitmap and
         * onPostExecute starts the exporter setup.
         */
        public boolean needHigherSource;
        /**
         * Full-quality copy fed to the exporter. ExporterCompleteCallback drops the reference
         * after the exporter's first frame, and updateGPUImageExporter returns at once while it is
         * null.
         */
        public Bitmap higherSourceBitmap;
        /**
         * Size of the last higher source loaded; it stays set after the bitmap reference is
         * dropped.
         */
        public int higherSourceWidth;
        public int higherSourceHeight;
        /**
         * Derived from the orientation in initImage, and applied to the GPU view and to every
         * EffectParam.
         */
        Rotation rotation;
        boolean flipHorizontal;
        boolean flipVertical;
        /**
         * Used by renders that do not pass their own extra function, and by the exporter.
         */
        EffectParam.ExtraFunc extraFunc;
        /**
         * Read from StatusManager in initImageInfo, and merged into the exporter's setting on each
         * export update.
         */
        CameraExposureParam cameraExposureFilter;
        LiveBlurFilter liveBlurFilter;

        public ViewerState() {
            pendingRelease = false;
            sessionId = -1L;
            originalImageWidth = -1;
            originalImageHeight = -1;
            orientation = UIImageOrientation.ImageRotate0;
            rotatedImageWidth = -1;
            rotatedImageHeight = -1;
            settingAll = null;
            settingFore = null;
            settingBack = null;
            minScale = -1F;
            maxScale = -1F;
            scale = -1F;
            strengthAll = 1.0D;
            strengthFore = 1.0D;
            strengthBack = 1.0D;
            previewBitmap = null;
            needHigherSource = false;
            higherSourceBitmap = null;
            higherSourceWidth = 0;
            higherSourceHeight = 0;
            rotation = Rotation.NORMAL;
            flipHorizontal = false;
            flipVertical = false;
            extraFunc = EffectParam.ExtraFunc.None;
            cameraExposureFilter = null;
            liveBlurFilter = null;
        }
    }
}
