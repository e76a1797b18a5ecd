/*
 * Lets the user paint or erase a cutout mask over a photo shown in a GPU pan-zoom viewer. Touch
 * events from ImageEventType reach touchListener. It sends each point, as a fraction of the image
 * size, to the shared CutoutMaskSession and draws the same stroke into a local ALPHA_8 bitmap,
 * which is pushed to the viewer as a live preview. When a stroke ends, after undo or redo, and
 * when the viewport changes, the session's mask is sent to the viewer and copied back into the
 * bitmap. Apply stores the image id in StatusManager and opens the edit screen.
 */
package com.renvivel.ycf.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torletro.youcammakeup.jniproxy.AthenaStrokeType;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.CutoutMaskSession;
import com.renvivel.ycf.kernelctrl.ImageEventType;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.ColorMatrixParam;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.CutoutMaskParam;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImagePanZoomViewer;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageViewer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomTransformer;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.BitmapUtils;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.UUID;

public class CutoutMaskActivity extends BaseActivity {
    /**
     * Created once per class load; applyClickListener passes it with photoId to
     * StatusManager.setCurrentImageId.
     */
    public static UUID sessionId = UUID.randomUUID();
    /**
     * Used as the scale of all three DevelopSettings built in buildDevelopSetting.
     */
    private final float developScale = 6f;

    private final float defaultFilterStrength = 0.7f;
    private final float unitScale = 1.0f;
    /**
     * A 4x4 matrix whose diagonal is 1, 0.5, 0.5, 1 (unitScale is 1); buildDevelopSetting sets it
     * as the ColorMatrix filter of the scaled develop setting.
     */
    private final float[] colorMatrix = {
            unitScale, 0f, 0f, 0f,
            0f, unitScale/2f, 0f, 0f,
            0f, 0f, unitScale/2f, 0f,
            0f, 0f, 0f, unitScale
    };

    /**
     * Screen width the base brushSizes are meant for; computeBrushSizes multiplies them by
     * widthPixels / referenceWidth.
     */
    private int referenceWidth = 320;
    /**
     * Brush width in screen pixels; onDown divides it by the viewer zoom to get the width in image
     * pixels.
     */
    private int brushWidth = 18;

    private CutoutMaskSession kernelSession;
    private GPUImagePanZoomViewer panZoomViewer = null;

    private long photoId = -1;
    /**
     * Defaults stay in use when initViews creates no session; otherwise they take the render
     * result's size.
     */
    private long maskWidth = 100;
    private long maskHeight = 100;
    private Paint paint;
    private Canvas maskCanvas;
    private Bitmap maskBitmap;
    /**
     * Allocated on first use at one byte per pixel, the ALPHA_8 layout, and reused for every
     * preview copy.
     */
    private ByteBuffer maskBuffer;
    private boolean isBrushMode = true;
    private BrushSizeAdapter<Float> brushSizeAdapter;
    /**
     * Parallel arrays: brushScales only scales the icons in the size grid, and brushSizes holds
     * the matching widths, which computeBrushSizes rescales in place.
     */
    private Float[] brushScales = new Float[]{0.61f, 0.78f, 1.0f, 1.33f, 1.78f};
    private Integer[] brushSizes = new Integer[]{2, 6, 11, 18, 24};
    private int defaultBrushIndex = 2;

    private View brushBtn;
    private View eraseBtn;
    private View undoBtn;
    private View redoBtn;
    private View applyBtn;
    private View birdView;
    private int birdViewSize;
    private HorizontalGridView brushSizeGrid;

    /**
     * One object handles down, move and up, so the session stroke, the local bitmap and the bird
     * view stay in step during a gesture.
     */
    private final CutoutTouchListener touchListener = new CutoutTouchListener() {
        private PointF lastPoint;
        private PanZoomTransformer.PanZoomPoint panPoint;
        // Set only when onDown finds a session, so moves and ups without a started stroke are
        // ignored.
        private boolean drawing;

        @Override
        public void onDown(float x, float y) {
            // Points come back as fractions of the image size; multiplying by maskWidth and
            // maskHeight gives bitmap pixels.
            panPoint = toPanPoint(x, y);
            if (kernelSession == null) {
                return;
            }

            if (lastPoint == null) {
                lastPoint = new PointF();
            }

            drawing = true;
            // Keeps the stroke the same size on screen at any zoom: width 18 at scale 2.0 gives 9
            // image pixels, and the session gets a radius of 9 / 2 = 4 (integer division).
            final int brushSize = (int) (brushWidth / panZoomViewer.getScale());
            paint.setStrokeWidth(brushSize);
            kernelSession.beginStroke(isBrushMode ? AthenaStrokeType.ATN_FOREGROUND : AthenaStrokeType.ATN_ERASER, brushSize / 2);
            kernelSession.addStrokePoint(panPoint.x, panPoint.y);
            lastPoint.x = panPoint.x * maskWidth;
            lastPoint.y = panPoint.y * maskHeight;

            // A segment from a point to itself paints a round dot because the paint uses a round
            // cap, so a tap leaves a mark.
            drawSegment(lastPoint, lastPoint);

            // Shows the local bitmap as the mask right away, before the session has finished the
            // stroke.
            applyMask(currentMaskBuffer());

            // When the finger is under the bird view, it is resized and moved to the other side so
            // it does not hide the touch point.
            if (isPointInBirdView(x, y)) {
                layoutBirdView();
                alignBirdView();
            }

            panZoomViewer.setBirdViewFocus(panPoint.x, panPoint.y);

            setBirdViewVisible(true);
        }

        @Override
        public void onMove(float x, float y) {
            panPoint = toPanPoint(x, y);
            if (lastPoint == null) {
                lastPoint = new PointF();
            }
            if (!drawing || kernelSession == null) {
                return;
            }
            kernelSession.addStrokePoint(panPoint.x, panPoint.y);
            // Draws from the previous point to the new one, then moves lastPoint, so consecutive
            // moves form a continuous line.
            drawSegment(lastPoint, new PointF(panPoint.x * maskWidth, panPoint.y * maskHeight));
            lastPoint.x = panPoint.x * maskWidth;
            lastPoint.y = panPoint.y * maskHeight;
            applyMask(currentMaskBuffer());

            if (isPointInBirdView(x, y)) {
                alignBirdView();
            }
            panZoomViewer.setBirdViewFocus(panPoint.x, panPoint.y);
        }

        @Override
        public void onUp(float x, float y) {
            if (!drawing || kernelSession == null) {
                return;
            }
            panPoint = toPanPoint(x, y);

            kernelSession.addStrokePoint(panPoint.x, panPoint.y);
            drawSegment(lastPoint, new PointF(panPoint.x * maskWidth, panPoint.y * maskHeight));
            kernelSession.endStroke();

            setBirdViewVisible(false);
            resetBirdView();

            // Once the stroke ends, the session mask replaces the preview, and copyMaskFromSession
            // overwrites the bitmap so the next stroke starts from the session's result.
            applyMask(kernelSession.getMaskBuffer(false));
            copyMaskFromSession();

            drawing = false;
            updateUndoRedoButtons();
            // Apply stays disabled while the session mask is empty.
            applyBtn.setEnabled(canApplyMask());
        }

        private PanZoomTransformer.PanZoomPoint toPanPoint(float x, float y) {
            return panZoomViewer.toImagePoint(x, y, true);
        }

        private void drawSegment(PointF from, PointF to) {
            maskCanvas.save();
            maskCanvas.drawLine(from.x, from.y, to.x, to.y, paint);
            maskCanvas.restore();
        }

        // Rewinds before the copy because copyPixelsToBuffer writes from the current position and
        // advances it, and rewinds again so setMask reads from byte 0.
        private ByteBuffer currentMaskBuffer() {
            if (maskBuffer == null) {
                maskBuffer = ByteBuffer.allocateDirect((int) (maskWidth * maskHeight));
            }
            ((Buffer) maskBuffer).rewind();
            maskBitmap.copyPixelsToBuffer(maskBuffer);
            ((Buffer) maskBuffer).rewind();
            return maskBuffer;
        }
    };

    private final AdapterView.OnItemClickListener brushSizeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectBrushSize(parent, view, position, id);
        }
    };

    /**
     * Only updates the highlight and brushWidth; the paint's stroke width is recomputed on the
     * next onDown or viewport change.
     */
    void selectBrushSize(AdapterView<?> parent, View view, int position, long id) {
        brushSizeAdapter.setSelectedPosition(position);
        brushWidth = brushSizes[position];
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    /**
     * Forwards every extra of the launching intent, and puts the current template id into the
     * downloaded-template extra only when both exist.
     */
    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // jump to edit view activity
            StatusManager.getInstance().setCurrentImageId(photoId, sessionId);
            Intent intent = new Intent(getApplicationContext(), EditViewActivity.class);
            intent.putExtras(getIntent()); // carry on the extra
            EditViewActivity.EditDownloadedExtra editDownloadedExtra =
                    (EditViewActivity.EditDownloadedExtra) intent.getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
            Long tid = StatusManager.getInstance().getTemplateId();
            if (tid != null && editDownloadedExtra != null) {
                editDownloadedExtra.tid = tid;
                intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", editDownloadedExtra);
            }
            startActivity(intent);
        }
    };

    /**
     * The erase button and the brush button share this listener, and the view identity picks the
     * mode. Brush uses white with DARKEN, whose alpha result is Sa + Da − Sa·Da, so opaque paint
     * sets the mask alpha to full. Erase uses CLEAR, which zeroes the pixels under the stroke.
     */
    private View.OnClickListener brushModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isBrushMode = brushBtn.equals(view);
            brushBtn.setSelected(isBrushMode);
            eraseBtn.setSelected(!isBrushMode);
            paint.setXfermode(isBrushMode ? new PorterDuffXfermode(PorterDuff.Mode.DARKEN) : new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setColor(isBrushMode ? Color.WHITE : Color.TRANSPARENT);
        }
    };

    private View.OnClickListener undoRedoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any view other than redoBtn is handled as undo, and each action runs only if the
            // session allows it.
            boolean doRedo = redoBtn.equals(view);
            if (doRedo && kernelSession.canRedo()) {
                kernelSession.redo();
            } else if (!doRedo && kernelSession.canUndo()) {
                kernelSession.undo();
            }

            // Buttons, the viewer mask and the local bitmap are refreshed even when neither undo
            // nor redo ran.
            updateUndoRedoButtons();
            applyMask(kernelSession.getMaskBuffer(false));
            copyMaskFromSession();
            applyBtn.setEnabled(canApplyMask());
        }
    };

    private GPUImageViewer.ViewerListener viewerListener = new GPUImageViewer.ViewerListener() {
        @Override
        public void onViewerReleased() {
        }

        // After a viewport change the mask is sent again, and the stroke width is set for the new
        // zoom.
        @Override
        public void onViewportChanged(int width, int height) {
            applyMask(kernelSession.getMaskBuffer(false));
            copyMaskFromSession();
            paint.setStrokeWidth(brushWidth / panZoomViewer.getScale());
        }

        @Override
        public void onRenderStarted(Object id, String tid) {
        }

        @Override
        public void onRenderFinished(Object id) {
            // Sends the session mask again after each finished render.
            applyMask(kernelSession.getMaskBuffer(false));
        }

        @Override
        public void onRenderFailed(Object id, String tid) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout_mask);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        StatusManager.getInstance().setCurrentViewer((Object) null);

        // photoId is -1 when initViews skipped session creation, and then no image is shown.
        if (photoId != -1) {
            panZoomViewer.showImage(photoId, buildDevelopSetting(), defaultFilterStrength, true, true, GLViewEngine.EffectParam.ExtraFunc.Mask);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseResources();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;

        // Back is handled here only when no fragment is on the back stack and the key press was
        // tracked and not canceled.
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled()) {
            goBack();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    /**
     * As the task root, the activity resets the session and opens the crop screen instead of
     * leaving the app.
     */
    @Override
    public boolean handleBackAtRoot() {
        if (isTaskRoot()) {
            kernelSession.reset();
            startActivity(new Intent(getApplicationContext(), CutoutCropActivity.class));
            return true;
        }

        return false;
    }

    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            photoId = intent.getLongExtra(CutoutCropActivity.EXTRA_IMAGE_ID, -1);
        }

        // Resets the GL processors before the viewer is configured for this screen.
        GLViewEngine.getInstance().resetProcessors();

        panZoomViewer = (GPUImagePanZoomViewer) findViewById(R.id.gpuImageViewer);
        panZoomViewer.addListener(viewerListener);
        panZoomViewer.setDisableSession(true);
        getWindow().setFormat(PixelFormat.TRANSPARENT);

        registerListeners();

        kernelSession = CutoutMaskSession.getInstance();
        RenderResult renderResult = ViewEngine.getInstance().getImageBuffer(photoId, 1.0, null);
        // With no render buffer, or with the session already holding this image, the existing
        // session is kept. photoId becomes -1 so onResume shows nothing, and the mask stays at the
        // 100x100 default.
        if (renderResult == null || photoId == kernelSession.getImageId()) {
            if (renderResult != null) {
                renderResult.release();
            }
            photoId = -1; // cannot issue createSession
        } else {
            kernelSession.reset();
            kernelSession.createSession(photoId, renderResult);
            // The mask matches the image rendered at scale 1.0, one mask pixel per image pixel.
            maskWidth = renderResult.getWidth();
            maskHeight = renderResult.getHeight();
            renderResult.release();
        }

        // Runs before the paint is set up so the first stroke width is already scaled to the
        // screen.
        computeBrushSizes();

        // init brush
        maskBitmap = BitmapUtils2.createBitmap((int) maskWidth, (int) maskHeight, Bitmap.Config.ALPHA_8);
        maskCanvas = new Canvas(maskBitmap);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(brushWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        paint.setColor(Color.WHITE);

        // init brush mode buttons
        brushBtn = findViewById(R.id.toolBarBrushBtn);
        eraseBtn = findViewById(R.id.toolBarEraseBtn);
        brushBtn.setOnClickListener(brushModeClickListener);
        eraseBtn.setOnClickListener(brushModeClickListener);
        // perform first click on brush button
        brushBtn.performClick();

        redoBtn = findViewById(R.id.redoBtn);
        undoBtn = findViewById(R.id.undoBtn);
        redoBtn.setOnClickListener(undoRedoClickListener);
        undoBtn.setOnClickListener(undoRedoClickListener);

        applyBtn = findViewById(R.id.toolBarApplyBtn);
        applyBtn.setOnClickListener(applyClickListener);
        applyBtn.setEnabled(canApplyMask());
        updateUndoRedoButtons();

        findViewById(R.id.toolBarCloseBtn).setOnClickListener(closeClickListener);

        birdView = findViewById(R.id.gpuBirdView);

        brushSizeGrid = (HorizontalGridView) findViewById(R.id.brush_size_grid);
        // The grid shows brushScales, with defaultBrushIndex, the same index computeBrushSizes
        // uses for brushWidth, selected.
        brushSizeAdapter = new BrushSizeAdapter<>(this, R.layout.brush_style_size, brushScales, defaultBrushIndex);
        brushSizeGrid.setAdapter(brushSizeAdapter);
        brushSizeGrid.setOnItemClickListener(brushSizeClickListener);
    }

    /**
     * Called from onDest royroy; the bitmap is recycled, so nothing may draw to maskCanvas
     * afterwards.
     */
    private void releaseResources() {
        panZoomViewer.removeListener(viewerListener);
        panZoomViewer.releaseExporter();
        panZoomViewer = null;

        photoId = -1;
        kernelSession = null;

        maskWidth = 0;
        maskHeight = 0;
        maskBitmap.recycle();
        maskBitmap = null;
        maskBuffer = null;

        unregisterListeners();

        brushSizeGrid = null;
    }

    /**
     * A null buffer leaves the viewer's current mask in place.
     */
    private void applyMask(ByteBuffer byteBuffer) {
        if (byteBuffer != null) {
            panZoomViewer.setMask(byteBuffer);
        }
    }

    private void copyMaskFromSession() {
        // Overwrites the whole local bitmap, so the session buffer must hold maskWidth ×
        // maskHeight bytes.
        ByteBuffer byteBuffer = kernelSession.getMaskBuffer(false);
        maskBitmap.copyPixelsFromBuffer(byteBuffer);
    }

    /**
     * Builds a scaled setting with the color matrix and a plain one at the same scale, and wraps
     * both in a CutoutMaskParam. That param becomes the CutoutMask filter of the returned setting.
     */
    private DevelopSetting buildDevelopSetting() {
        DevelopSetting scaleDevelop = DevelopSetting.createDefault();
        scaleDevelop.setScale(developScale);
        scaleDevelop.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.ColorMatrix, new ColorMatrixParam(unitScale, colorMatrix));

        DevelopSetting originDevelop = DevelopSetting.createDefault();
        originDevelop.setScale(developScale);

        CutoutMaskParam maskParam = new CutoutMaskParam(scaleDevelop, originDevelop);

        DevelopSetting developSetting = DevelopSetting.createDefault();
        developSetting.setScale(developScale);
        developSetting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.CutoutMask, maskParam);
        return developSetting;
    }

    private void registerListeners() {
        panZoomViewer.setEventHandler(ImageEventType.DEFAULT_HANDLER);
        panZoomViewer.attachEventHandler();

        // Each cast selects the addListener overload for one event type, registering the same
        // object three times.
        ImageEventType.getInstance().addListener((ImageEventType.DownListener) touchListener);
        ImageEventType.getInstance().addListener((ImageEventType.MoveListener) touchListener);
        ImageEventType.getInstance().addListener((ImageEventType.UpListener) touchListener);
    }

    private void unregisterListeners() {
        ImageEventType.getInstance().removeListener((ImageEventType.DownListener) touchListener);
        ImageEventType.getInstance().removeListener((ImageEventType.MoveListener) touchListener);
        ImageEventType.getInstance().removeListener((ImageEventType.UpListener) touchListener);
    }

    private void updateUndoRedoButtons() {
        redoBtn.setEnabled(kernelSession.canRedo());
        undoBtn.setEnabled(kernelSession.canUndo());
    }

    /**
     * x and y are relative to the viewer, so the viewer's screen position is added before testing
     * against the bird view's screen rectangle.
     */
    private boolean isPointInBirdView(float x, float y) {
        int birdViewPos[] = new int[2];
        birdView.getLocationOnScreen(birdViewPos);
        int[] panZoomViewerPos = new int[2];
        this.panZoomViewer.getLocationOnScreen(panZoomViewerPos);
        Rect rect = new Rect(birdViewPos[0], birdViewPos[1], birdViewPos[0] + birdView.getWidth(), birdViewPos[1]
                + birdView.getHeight());

        return rect.contains(panZoomViewerPos[0] + (int) x, panZoomViewerPos[1] + (int) y);
    }

    /**
     * The bird view is a square with side display width / 2.2; a 1080-pixel-wide display gives
     * (int) 490.9 = 490.
     */
    private void layoutBirdView() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                Point point = new Point();
                display.getSize(point);
                int newWidth = (int) (point.x / 2.2f);
                birdView.getLayoutParams().width = newWidth;
                birdView.getLayoutParams().height = newWidth;
                birdViewSize = newWidth;
                birdView.requestLayout();
                panZoomViewer.setBirdViewSize(newWidth, newWidth);
            }
        }
    }

    private void setBirdViewVisible(boolean visible) {
        if (visible) {
            layoutBirdView();
        }
        birdView.setVisibility(visible ? View.VISIBLE : View.GONE);
        panZoomViewer.setBirdViewEnabled(visible);
    }

    /**
     * Toggles sides: a bird view at the viewer's left edge moves to the right edge, otherwise back
     * to x = 0. birdViewSize is used because the width may not reflect requestLayout yet.
     */
    private void alignBirdView() {
        int birdPos[] = new int[2];
        birdView.getLocationOnScreen(birdPos);
        int[] panZoomViewerPos = new int[2];
        this.panZoomViewer.getLocationOnScreen(panZoomViewerPos);
        if (birdPos[0] == panZoomViewerPos[0]) {
            int birdWidth = birdViewSize > 0 ? birdViewSize : birdView.getWidth();
            birdView.setX(panZoomViewer.getWidth() - birdWidth);
        } else {
            birdView.setX(0f);
        }
        panZoomViewer.onBirdViewMoved();
    }

    private void resetBirdView() {
        birdView.setX(0f);
        panZoomViewer.onBirdViewReset();
    }

    private boolean canApplyMask() {
        return kernelSession != null && !kernelSession.isEmpty();
    }

    private void computeBrushSizes() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080-pixel-wide screen gives scale 3.375, so 11 becomes 37 and 18 becomes 60.
        // The array is changed in place, so each call scales it again.
        float scale = ((float) metrics.widthPixels) / referenceWidth;
        for (int i = 0; i < brushSizes.length; i++) {
            brushSizes[i] = (int) (brushSizes[i] * scale);
        }

        // After scaling, the brush width comes from the default index rather than the field's
        // initial 18.
        brushWidth = brushSizes[defaultBrushIndex];
    }

    /**
     * Each item is the text view from the layout plus an icon scaled by its item value, with the
     * selected item shown as activated.
     */
    class BrushSizeAdapter<T extends Number> extends ArrayAdapter<T> {
        private int selectedPosition = -1;

        public BrushSizeAdapter(Context context, int resource, T[] objects, int defaultIndex) {
            super(context, resource, R.id.brush_style_text, objects);
            selectedPosition = defaultIndex;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            View item = super.getView(position, itemView, parent);

            item.setActivated(selectedPosition == position);

            ViewGroup.LayoutParams params = item.getLayoutParams();
            // Items share the parent width, with at most 8 per width: 5 items in a 1000-pixel grid
            // get 200 pixels each.
            params.width = parent.getWidth() / Math.min(getCount(), 8);
            item.setMinimumWidth(params.width);
            item.setLayoutParams(params);

            ImageView icon = (ImageView) item.findViewById(R.id.brush_style_icon);
            bindBrushIcon(position, item, parent, icon);

            item.requestLayout();

            return item;
        }

        public void setSelectedPosition(int position) {
            // Redraws the grid only when the selection actually changes.
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }

        private void bindBrushIcon(int position, View item, ViewGroup parent, ImageView icon) {
            // The cast holds because this activity builds the adapter from brushScales, a Float
            // array.
            Float scale = (Float) getItem(position);
            icon.setScaleX(scale);
            icon.setScaleY(scale);
        }
    }

    /**
     * Combines the three listener types so one anonymous object can be registered for all of them.
     */
    private interface CutoutTouchListener extends ImageEventType.DownListener, ImageEventType.MoveListener, ImageEventType.UpListener {

    }
}
