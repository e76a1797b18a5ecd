/*
 * Shows a photo in a pan-and-zoom viewer and lays a chosen decorative frame over it on a sibling
 * TextureView, which the code finds by id in the parent layout. Text views for the frame's text
 * items (a live date or fixed text) are added beside it, and face landmarks are mapped from
 * display space into image pixels. When the view size changes, onViewUpdate calls
 * updateBorderView, which finds the texture view. applyFrame then clears that surface, draws the
 * border and the preview overlay, and builds the text views once, keeping a display list on screen
 * and an unattached export list in frame pixels. Until the texture view is found, applyFrame only
 * stores the frame, and reapplyFrame draws it later.
 */
package com.renvivel.ycf.widgetpool.frameview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.torletro.youcammakeup.jniproxy.AlignmentData;
import com.torletro.youcammakeup.jniproxy.BrowShape;
import com.torletro.youcammakeup.jniproxy.EyeShape;
import com.torletro.youcammakeup.jniproxy.FaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.jniproxy.FaceShape;
import com.torletro.youcammakeup.jniproxy.FacePoint;
import com.torletro.youcammakeup.jniproxy.LineSegment;
import com.torletro.youcammakeup.jniproxy.Shape;
import com.torletro.youcammakeup.jniproxy.UIFaceMouth;
import com.google.common.collect.ImmutableList;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageDateHighlightView;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageDatePickerCtrl;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageTextPainter;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageTextView;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.frameComposer.FrameComposer;
import com.renvivel.ycf.kernelctrl.frameComposer.FrameData;
import com.renvivel.ycf.kernelctrl.callback.Refreshable;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.textbubble.utility.TypefaceUtils;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.venus.VenusHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Its drawing state lives in the fields below; only initialize and applyFrame assign the frame.
 */
public class FrameViewer extends PanZoomViewer implements Refreshable {
    /**
     * The frame last passed to applyFrame, or null. drawFrameOverlays and the text-view block do
     * nothing while it is null.
     */
    private FrameCtrl.FrameInfo frame;
    /**
     * Stays null until updateBorderView first sees a size change. While null, applyFrame only
     * records the frame and clearTextViews only empties the lists.
     */
    private TextureView borderTextureView = null;
    /**
     * Loaded once in initialize and started on the texture view after each border draw that
     * completes.
     */
    private Animation zoomOutAnimation = null;
    /**
     * The constructor's context, used to create painters, text views and the highlight view.
     */
    private Context context;

    /**
     * One controller is shared by every text view. It is reset before a new set of text views is
     * built, and date painters take its date picker.
     */
    private CollageDatePickerCtrl collageDatePickerCtrl;
    /**
     * Text views attached to the texture view's parent, one per text item, in the same order as
     * exportTextViews. getExportCollageTextViews pairs the two lists by index.
     */
    private final List<CollageTextView> displayTextViews = new ArrayList<CollageTextView>();
    /**
     * Twins of the display views that are never attached to a parent. Their painters hold unscaled
     * positions and sizes in frame pixels.
     */
    private final List<CollageTextView> exportTextViews = new ArrayList<CollageTextView>();

    public FrameViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor initialize is skipped, so the animation and the date picker
        // controller stay null there.
        if (!isInEditMode()) {
            initialize(context);
        }
    }

    public FrameViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initialize(context);
        }
    }

    /**
     * Builds a new FaceAlignmentData by passing every landmark of oldStyle through
     * convertPointCoordinates with the same view state and target size. Each part is read from
     * newstyle, filled, and written back with its setter, so the result holds the filled part
     * whether or not the getter hands back a live object. Any landmark not set here keeps
     * FaceAlignmentData's default.
     */
    private FaceAlignmentData convertStyleCoordinates(ImageViewer.ViewState frameState, int dst_w, int dst_h, FaceAlignmentData oldStyle) {
        FaceAlignmentData newstyle = new FaceAlignmentData();
        AlignmentData tmp;

        tmp = newstyle.getLeftAlignmentData();
        tmp.setLeft(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getLeftAlignmentData().getLeft()));
        tmp.setTop(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getLeftAlignmentData().getTop()));
        tmp.setRight(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getLeftAlignmentData().getRight()));
        tmp.setBottom(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getLeftAlignmentData().getBottom()));
        newstyle.setLeftAlignmentData(tmp);

        tmp = newstyle.getRightAlignmentData();
        tmp.setLeft(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getRightAlignmentData().getLeft()));
        tmp.setTop(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getRightAlignmentData().getTop()));
        tmp.setRight(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getRightAlignmentData().getRight()));
        tmp.setBottom(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getRightAlignmentData().getBottom()));
        newstyle.setRightAlignmentData(tmp);

        // Each eye has four extreme points plus a center.
        EyeShape s;
        s = newstyle.getLeftEyeShape();
        s.setLeft(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getLeftEyeShape().getLeft()));
        s.setTop(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getLeftEyeShape().getTop()));
        s.setRight(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getLeftEyeShape().getRight()));
        s.setBottom(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getLeftEyeShape().getBottom()));
        s.setCenter(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getLeftEyeShape().getCenter()));
        newstyle.setLeftEyeShape(s);

        s = newstyle.getRightEyeShape();
        s.setLeft(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getRightEyeShape().getLeft()));
        s.setTop(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getRightEyeShape().getTop()));
        s.setRight(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getRightEyeShape().getRight()));
        s.setBottom(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getRightEyeShape().getBottom()));
        s.setCenter(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getRightEyeShape().getCenter()));
        newstyle.setRightEyeShape(s);

        // Line segments and face-shape parts carry only two points each.
        LineSegment l;
        l = newstyle.getLeftLineSegment();
        l.setTop(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getLeftLineSegment().getTop()));
        l.setBottom(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getLeftLineSegment().getBottom()));
        newstyle.setLeftLineSegment(l);

        l = newstyle.getRightLineSegment();
        l.setTop(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getRightLineSegment().getTop()));
        l.setBottom(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getRightLineSegment().getBottom()));
        newstyle.setRightLineSegment(l);

        FaceShape f;
        f = newstyle.getLeftFaceShape();
        f.setShape1(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getLeftFaceShape().getShape1()));
        f.setShape2(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getLeftFaceShape().getShape2()));
        newstyle.setLeftFaceShape(f);

        f = newstyle.getRightFaceShape();
        f.setShape1(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getRightFaceShape().getShape1()));
        f.setShape2(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getRightFaceShape().getShape2()));
        newstyle.setRightFaceShape(f);

        BrowShape b;
        b = newstyle.getBrowShape();
        b.setLeft(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getBrowShape().getLeft()));
        b.setTop(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getBrowShape().getTop()));
        b.setRight(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getBrowShape().getRight()));
        b.setBottom(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getBrowShape().getBottom()));
        newstyle.setBrowShape(b);

        // The mouth maps the top, bottom and inner lip points along with their left and right
        // interpolation points.
        UIFaceMouth m;
        m = newstyle.getMouth();
        m.setTopLip2(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getMouth().getTopLip2()));
        m.setInterpTopLeft(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getMouth().getInterpTopLeft()));
        m.setInterpTopRight(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getMouth().getInterpTopRight()));
        m.setTopLip1(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getMouth().getTopLip1()));
        m.setBottomLip1(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getMouth().getBottomLip1()));
        m.setInterpInnerLeft(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getMouth().getInterpInnerLeft()));
        m.setInterpInnerRight(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getMouth().getInterpInnerRight()));
        m.setTopLip2(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getMouth().getTopLip2()));
        m.setBottomLip2(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getMouth().getBottomLip2()));
        m.setInterpBottomLeft(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getMouth().getInterpBottomLeft()));
        m.setInterpBottomRight(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getMouth().getInterpBottomRight()));
        m.setBottomLip1(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getMouth().getBottomLip1()));
        newstyle.setMouth(m);

        // The face point is a single point, converted like the others.
        FacePoint p;
        p = newstyle.getFacePoint();
        p.setPoint(convertPointCoordinates(frameState, dst_w, dst_h, oldStyle.getFacePoint().getPoint()));
        newstyle.setFacePoint(p);
        return newstyle;
    }

    /**
     * Only the two corners are mapped; the rect is rebuilt from them. convertPointCoordinates
     * returns rounded floats, and the int casts keep those whole values. Example: with a scale of
     * 2 and no offset, a corner at (10,20) becomes (20,40).
     */
    private FaceRect convertRectCoordinates(ImageViewer.ViewState frameState, int dst_w, int dst_h, FaceRect rect) {
        // create from this Rect
        Shape pointLT = new Shape();
        pointLT.setX(rect.getLeft());
        pointLT.setY(rect.getTop());

        Shape pointRB = new Shape();
        pointRB.setX(rect.getRight());
        pointRB.setY(rect.getBottom());

        // Convert Shape to FaceRect
        pointLT = convertPointCoordinates(frameState, dst_w, dst_h, pointLT);
        pointRB = convertPointCoordinates(frameState, dst_w, dst_h, pointRB);
        FaceRect newrect = new FaceRect();
        newrect.setLeft((int) pointLT.getX());
        newrect.setTop((int) pointLT.getY());
        newrect.setRight((int) pointRB.getX());
        newrect.setBottom((int) pointRB.getY());

        return newrect;
    }

    /**
     * Maps a point from image space, through the view's current display matrix, into a target of
     * dst_w by dst_h, then scales by imageWidth/dst_w. The matrix's MSCALE_X is used for both
     * axes, and rotation and skew entries are not read. Example: scale 0.5, translate (-200,-100),
     * dst 1000x800, imageWidth 2000. Then tx0 = -100+500 = 400 and ty0 = -50+400 = 350. Point
     * (600,300) gives x0 = 700 and y0 = 500, and with scale1 = 2 the result is (1400,1000).
     */
    private Shape convertPointCoordinates(ImageViewer.ViewState frameState, int dst_w, int dst_h, Shape point) {

        // Current relationship
        float[] p = new float[9];
        Matrix m = frameState.displayTransform.matrix;
        m.getValues(p);
        float scale0 = p[Matrix.MSCALE_X];
        // The translation is multiplied by the scale and offset by half the target size, so the
        // view's center is the origin.
        float tx0 = p[Matrix.MTRANS_X] * scale0 + (dst_w / 2f);
        float ty0 = p[Matrix.MTRANS_Y] * scale0 + (dst_h / 2f);

        // Current point
        float x0 = point.getX() * scale0 + tx0;
        float y0 = point.getY() * scale0 + ty0;

        // Calc Scale
        float scale1 = ((float) frameState.imageWidth / (float) dst_w);

        // Apply New RelationShip
        float x1 = x0 * scale1;
        float y1 = y0 * scale1;

        // Create New Shape
        Shape newPoint = new Shape();
        newPoint.setX(Math.round(x1));
        newPoint.setY(Math.round(y1));
        return newPoint;
    }

    /**
     * Renders the frame border into an offscreen bitmap whose size comes from limitSize on the
     * image size, then expandToMin against the border's longer side. That bitmap is stretched over
     * the whole view. Both the fetched border and the offscreen bitmap are recycled here, so each
     * call fetches the border again.
     */
    private void drawBorderBitmap(ImageViewer.ViewState frameState, Canvas canvas) {
        // get border
        Bitmap border = FrameCtrl.getInstance().getFrameBitmap(frame, FrameCtrl.FrameSourceType.border);
        if (border == null) {
            return;
        }
        // get border rect to draw
        Point limitSize = FrameComposer.limitSize(frameState.imageWidth, frameState.imageHeight, null);
        Point outputSize = FrameComposer.expandToMin(limitSize.x, limitSize.y, Math.max(border.getWidth(), border.getHeight()));
        int width = outputSize.x;
        int height = outputSize.y;
        // getConfig can return null, and ARGB_8888 keeps createBitmap from receiving a null
        // config.
        Bitmap.Config config = border.getConfig() != null ? border.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapUtils2.createBitmap(width, height, config);

        Canvas srcCanvas = new Canvas(bitmap);
        Rect renderRect = new Rect(0, 0, width, height);
        FrameComposer.getInstance().renderFrame(srcCanvas, renderRect, border, frame);
        border.recycle();

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        // viewWidth and viewHeight come from updateBorderView; before it runs both are 0 and the
        // target rect is empty.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, viewWidth, viewHeight), paint);
        bitmap.recycle();
    }

    /**
     * Draws the frame's preview bitmap inside the border's padding area. It returns early when
     * there is no frame, the frame type is empty, or the border bitmap cannot be fetched. The same
     * padding rect, in output-size pixels rather than view pixels, is stored through setFrameRect
     * under the frame's index.
     */
    private void drawFrameOverlays(ImageViewer.ViewState frameState, Canvas canvas) {
        if (frame != null) {
            final FrameData frameData = frame.getComposer();
            if (TextUtils.isEmpty(frameData.type)) {
                return;
            }

            if (frameData.border != null) {
                // get border
                Bitmap border = FrameCtrl.getInstance().getFrameBitmap(frame, FrameCtrl.FrameSourceType.border);
                if (border == null) {
                    return;
                }
                // get border rect to draw
                Point limitSize = FrameComposer.limitSize(frameState.imageWidth, frameState.imageHeight, null);
                Point outputSize = FrameComposer.expandToMin(limitSize.x, limitSize.y, Math.max(border.getWidth(), border.getHeight()));
                int width = outputSize.x;
                int height = outputSize.y;

                // The rates convert output-size pixels to the texture view's layout pixels.
                // Example: a layout width of 720 and an output width of 1440 give rateX 0.5.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) borderTextureView.getLayoutParams();
                double rateX = (double) params.width / width;
                double rateY = (double) params.height / height;
                // The shifts are how far the output size exceeds 1024; a width of 1500 gives
                // shiftW 476 and a width of 900 gives -124.
                double shiftW = width - 1024;
                double shiftH = height - 1024;

                double left = frameData.border.padding.left;
                double top = frameData.border.padding.top;
                double right = frameData.border.padding.right;
                double bottom = frameData.border.padding.bottom;

                // check shift
                if (left > frameData.top) {
                    left += shiftW;
                }
                if (top > frameData.left) {
                    top += shiftH;
                }

                // check rate
                left *= rateX;
                top *= rateY;
                right *= rateX;
                bottom *= rateY;

                // right and bottom act as width and height, so the rect spans left to left+right.
                // Example: left 688, right 200 gives an x range of 688 to 888.
                Rect previewPaddingRect = new Rect((int) left, (int) top, (int) right + (int) left, (int) bottom + (int) top);

                Bitmap previewPaddingPic = FrameCtrl.getInstance().getPreviewBitmap(frame);
                if (previewPaddingPic != null) {
                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);
                    canvas.drawBitmap(previewPaddingPic, null, previewPaddingRect, paint);

                    // The same padding is recomputed without the rates, in output-size pixels. The
                    // compound += narrows the double shift back to int.
                    int bitmapTop, bitmapLeft, bitmapRight, bitmapBottom;
                    bitmapLeft = frameData.border.padding.left;
                    bitmapTop = frameData.border.padding.top;
                    bitmapRight = frameData.border.padding.right;
                    bitmapBottom = frameData.border.padding.bottom;

                    if (bitmapLeft > frameData.top) {
                        bitmapLeft += shiftW;
                    }
                    if (bitmapTop > frameData.left) {
                        bitmapTop += shiftH;
                    }

                    Rect bitmapPaddingRect = new Rect(bitmapLeft, bitmapTop, bitmapLeft + bitmapRight, bitmapTop + bitmapBottom);
                    // The frame rect is stored only when a preview bitmap exists.
                    FrameCtrl.getInstance().setFrameRect(frame.getIndex(), bitmapPaddingRect);
                }
            }
        }
    }

    /**
     * Matches "bold" and "italic" as case-insensitive substrings and ORs their flags. "BoldItalic"
     * gives BOLD|ITALIC, and text with neither gives NORMAL. colorMode must not be null.
     */
    private int parseTypefaceStyle(String colorMode) {
        int typefaceStyle = Typeface.NORMAL;
        if (colorMode.toLowerCase(Locale.US).contains("bold")) {
            typefaceStyle |= Typeface.BOLD;
        }
        if (colorMode.toLowerCase(Locale.US).contains("italic")) {
            typefaceStyle |= Typeface.ITALIC;
        }
        return typefaceStyle;
    }

    /**
     * The last size handled by updateBorderView. Both start at 0, so the first nonzero size always
     * gets through.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Runs only when the view size differs from the last recorded size. The parent must be a
     * ViewGroup holding a TextureView with that id. The surface is set non-opaque so that cleared
     * pixels show the photo beneath, and alpha 0 hides it until applyFrame sets alpha 1. A later
     * resize hides it again.
     */
    private void updateBorderView() {
        if (getWidth() == viewWidth && getHeight() == viewHeight) {
            return;
        }
        viewWidth = getWidth();
        viewHeight = getHeight();
        
        ViewGroup rootView = (ViewGroup) getParent();
        borderTextureView = (TextureView) rootView.findViewById(R.id.frameBorderImageView);
        borderTextureView.setOpaque(false);
        borderTextureView.setAlpha(0f);
    }

    /**
     * Only runs outside the layout editor; the frame starts null until applyFrame.
     */
    private void initialize(Context context) {
        this.context = context;
        this.frame = null;
        zoomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.frame_zoom_out);
        collageDatePickerCtrl = new CollageDatePickerCtrl();
    }

    @Override
    public UUID getViewID() {
        // This viewer returns no view id.
        return null;
    }

    @Override
    protected void onViewUpdate(ImageViewer.ViewState frameState, ImageLoader.LoadInfo loadInfo, DevelopSetting developSetting) {
        super.onViewUpdate(frameState, loadInfo, developSetting);
        if (loadInfo != null && loadInfo.name == ImageLoader.BufferName.curView) {
            curEngineRoiInfo = loadInfo.roiInfo;
        }

        // If this callback is triggered by previous rendering...
        if (frameState.mode != viewState.mode) {
            return;
        }

        updateBorderView();
    }

    /** Where and at which scale the engine rendered the buffer now shown (the last curView load); null before one. */
    private ImageLoader.EngineRoiInfo curEngineRoiInfo;

    public ImageLoader.EngineRoiInfo getCurEngineROIInfo() {
        return curEngineRoiInfo;
    }

    /** The shown image: id, size, orientation, faces. */
    public ImageViewer.ImageInfo getCurImageInfo() {
        return imageInfo;
    }

    /** The faces of the shown image, which the beautifier tasks of the blended result work on. */
    public List<VenusHelper.FaceRegion> getBeautifierTasks() {
        return imageInfo.faceList;
    }

    /**
     * Returns the current face regions mapped into image pixels. A null or empty list is returned
     * as it is. Otherwise VenusHelper.transformRegions first applies the source size and rotation,
     * and then each region's rect and landmarks go through the viewer's display matrix. The
     * regions in the transformed list are changed in place, with width and height as the target
     * size.
     */
    public List<VenusHelper.FaceRegion> getTransformedVenusItems()
    {
        List<VenusHelper.FaceRegion> faceRegions = this.viewState.faceRegions;

        if( faceRegions == null || faceRegions.size() == 0 )
        {
            return this.viewState.faceRegions;
        }

        List<VenusHelper.FaceRegion> transformedVenusItems;
        transformedVenusItems = VenusHelper.transformRegions(viewState.sourceWidth, viewState.sourceHeight, viewState.faceRegions, viewState.rotation) ;

        for(VenusHelper.FaceRegion fr: transformedVenusItems)
        {
            fr.faceRect = convertRectCoordinates(viewState, width, height, fr.faceRect);
            fr.alignmentData = convertStyleCoordinates(viewState, width, height, fr.alignmentData);
        }
        return transformedVenusItems ;
    }

    /**
     * Removes each display text view from the texture view's parent when that parent is a
     * ViewGroup. Both lists are cleared regardless, so the next applyFrame builds a fresh set of
     * text views.
     */
    public void clearTextViews() {
        if (borderTextureView != null) {
            for (CollageTextView textView : displayTextViews) {
                ViewParent parent = borderTextureView.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup rootView = (ViewGroup) parent;
                    rootView.removeView(textView);
                }
            }
        }

        displayTextViews.clear();
        exportTextViews.clear();
    }

    @Override
    public void refresh() {

    }

    /**
     * Draws again with the stored frame, for example once updateBorderView has found the texture
     * view.
     */
    public void reapplyFrame() {
        applyFrame(frame);
    }

    public void applyFrame(FrameCtrl.FrameInfo frame) {
        // The frame is stored before the texture view check, so reapplyFrame can apply it once the
        // border view exists.
        this.frame = frame;

        if (borderTextureView == null) {
            return;
        }

        // Makes the surface visible again after updateBorderView set alpha 0.
        borderTextureView.setAlpha(1f);
        // lockCanvas returns null when the surface is not available, and nothing is drawn then.
        Canvas canvas = borderTextureView.lockCanvas();
        if (canvas == null) {
            return;
        }

        // Clearing with PorterDuff CLEAR makes the surface fully transparent, so no pixels of a
        // previous frame remain.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // An OutOfMemoryError shows a toast and returns before the animation and text views. The
        // finally block still posts the canvas, which every successful lockCanvas needs.
        try {
            drawBorderBitmap(viewState, canvas);
            drawFrameOverlays(viewState, canvas);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this.getContext(), R.string.CAF_Message_Info_Out_Of_Memory, Toast.LENGTH_LONG).show();
            return;
        } finally {
            borderTextureView.unlockCanvasAndPost(canvas);
        }

        borderTextureView.startAnimation(zoomOutAnimation);

        // get FrameView Resources
        // display text view
        if (frame != null && displayTextViews.isEmpty()) {
            final FrameData frameData = frame.getComposer();
            collageDatePickerCtrl.reset();
            ArrayList<FrameData.FrameAsset> items = frameData.items;
            if (items != null && !items.isEmpty()) {
                for (FrameData.FrameResource resource : items) {
                    if(resource instanceof FrameData.FrameAsset) {
                        FrameData.FrameAsset asset = ((FrameData.FrameAsset) resource);

                        CollageTextPainter painter;

                        // The border is fetched once per item to size the layout. If it is
                        // missing, a toast is shown and the method returns, keeping the views
                        // added so far and skipping the highlight.
                        Bitmap border = FrameCtrl.getInstance().getFrameBitmap(this.frame, FrameCtrl.FrameSourceType.border);
                        if (border == null) {
                            Toast.makeText(this.getContext(), R.string.CAF_Message_Info_File_Not_Exist, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // get border rect to draw
                        Point limitSize = FrameComposer.limitSize(viewState.imageWidth, viewState.imageHeight, null);
                        Point outputSize = FrameComposer.expandToMin(limitSize.x, limitSize.y, Math.max(border.getWidth(), border.getHeight()));
                        int width = outputSize.x;
                        int height = outputSize.y;

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) borderTextureView.getLayoutParams();
                        double rateX = (double) params.width / width;
                        double rateY = (double) params.height / height;
                        double shiftW = width - 1024;
                        double shiftH = height - 1024;

                        /**
                         * To calculate the position of the text
                         */
                        painter = new CollageTextPainter(context);
                        // A "datetime" item formats the current date with asset.fileName as the
                        // SimpleDateFormat pattern, under Locale.US. Its position and text size
                        // are shifted and scaled as in drawFrameOverlays, while the width stays
                        // unscaled. Example: height 40 at rateX 0.5 gives size 20.
                        if (asset.source.equalsIgnoreCase("datetime")) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(asset.fileName, Locale.US);
                            String dateString = simpleDateFormat.format(new Date());
                            int left = (int) ((resource.padding.left > frameData.top) ? resource.padding.left + shiftW : resource.padding.left);
                            int top = (int) ((resource.padding.top > frameData.left) ? resource.padding.top + shiftH : resource.padding.top);

                            painter.setPosition((int) (left * rateX), (int) (top * rateY));
                            painter.setSize((int) Math.round(asset.height * rateX));
                            painter.setText(dateString);
                            painter.setDateFormat(simpleDateFormat);
                            painter.setWidth(asset.width);
                            painter.setPadding((int) (resource.padding.right * rateX), (int) (resource.padding.bottom * rateY));
                            painter.setSourceName(asset.sourceName);
                            painter.setTypeface(Typeface.create(TypefaceUtils.getTypeface(asset.sourceType), parseTypefaceStyle(asset.colorMode)));
                            painter.setDatePicker(collageDatePickerCtrl.getDatePicker());
                        } else if (asset.source.equalsIgnoreCase("normal")) {

                            int left = (int) ((resource.padding.left > frameData.top) ? resource.padding.left + shiftW : resource.padding.left);
                            int top = (int) ((resource.padding.top > frameData.left) ? resource.padding.top + shiftH : resource.padding.top);

                            painter.setPosition((int) (left * rateX), (int) (top * rateY));
                            painter.setSize((int) Math.round(asset.height * rateX));
                            painter.setText(asset.folder);
                            painter.setWidth(asset.width);
                            painter.setPadding((int) (resource.padding.right * rateX), (int) (resource.padding.bottom * rateY));
                            painter.setSourceName(asset.sourceName);
                            painter.setTypeface(Typeface.create(TypefaceUtils.getTypeface(asset.sourceType), parseTypefaceStyle(asset.colorMode)));
                        }

                        // painter for the export text view, in frame coordinates
                        CollageTextPainter exportPainter = new CollageTextPainter(context);
                        if (asset.source.equalsIgnoreCase("datetime")) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(asset.fileName, Locale.US);
                            String dateString = simpleDateFormat.format(new Date());
                            int left = (int) ((resource.padding.left > frameData.top) ? resource.padding.left + shiftW : resource.padding.left);
                            int top = (int) ((resource.padding.top > frameData.left) ? resource.padding.top + shiftH : resource.padding.top);

                            exportPainter.setPosition(left, top);
                            exportPainter.setSize(asset.height);
                            exportPainter.setText(dateString);
                            exportPainter.setDateFormat(simpleDateFormat);
                            exportPainter.setWidth(asset.width);
                            exportPainter.setPadding(resource.padding.right, resource.padding.bottom);
                            exportPainter.setSourceName(asset.sourceName);
                            exportPainter.setTypeface(Typeface.create(TypefaceUtils.getTypeface(asset.sourceType), parseTypefaceStyle(asset.colorMode)));
                            exportPainter.setDatePicker(collageDatePickerCtrl.getDatePicker());
                        } else if (asset.source.equalsIgnoreCase("normal")) {

                            int left = (int) ((resource.padding.left > frameData.top) ? resource.padding.left + shiftW : resource.padding.left);
                            int top = (int) ((resource.padding.top > frameData.left) ? resource.padding.top + shiftH : resource.padding.top);

                            exportPainter.setPosition(left, top);
                            exportPainter.setSize(asset.height);
                            exportPainter.setText(asset.folder);
                            exportPainter.setWidth(asset.width);
                            exportPainter.setPadding(resource.padding.right, resource.padding.bottom);
                            exportPainter.setSourceName(asset.sourceName);
                            exportPainter.setTypeface(Typeface.create(TypefaceUtils.getTypeface(asset.sourceType), parseTypefaceStyle(asset.colorMode)));
                        }

                        // display text view
                        CollageTextView textView = new CollageTextView(context);
                        // The item is kept as the tag, and the view takes the texture view's
                        // layout params so it covers the same area.
                        textView.setTextPainter(painter);
                        textView.setTag(resource);
                        textView.setLayoutParams(params);
                        textView.setCollageDatePickerCtrl(collageDatePickerCtrl);
                        if (!displayTextViews.contains(textView)) {
                            ViewGroup rootView = (ViewGroup) borderTextureView.getParent();
                            // Only display views are attached to the parent.
                            rootView.addView(textView);
                            displayTextViews.add(textView);
                        }

                        // export text view
                        CollageTextView exportTextView = new CollageTextView(context);
                        // The export view is built the same way but never attached;
                        // getExportCollageTextViews hands it out.
                        exportTextView.setTextPainter(exportPainter);
                        exportTextView.setTag(resource);
                        exportTextView.setLayoutParams(params);
                        exportTextView.setCollageDatePickerCtrl(collageDatePickerCtrl);
                        if (!exportTextViews.contains(exportTextView)) {
                            exportTextViews.add(exportTextView);
                        }
                    }
                }
            }
        }

        // display texture highlight
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) borderTextureView.getLayoutParams();
        final CollageDateHighlightView highlightView = new CollageDateHighlightView(context);
        highlightView.setLayoutParams(params);
        ViewGroup rootView = (ViewGroup) borderTextureView.getParent();
        rootView.addView(highlightView);
        // new Handler() binds to the calling thread's Looper, so this code must run on a thread
        // that has one, such as the UI thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // After 300 ms the runnable reads the rect of every display view present at that
                // moment, then starts the highlight animation.
                for (CollageTextView textView : displayTextViews) {
                    highlightView.addHighlightRect(textView.getTextPainter().getRect());
                }
                highlightView.startAnimation();
            }
        };

        handler.postDelayed(runnable, 300);
    }

    @Override
    public UUID getCurrentBehavior() {
        // Always throws; callers must not ask FrameViewer for a behavior.
        throw new UnsupportedOperationException("Unsupported Method. It should never be called for FrameViewer.");
    }
    /**
     * Copies each display painter's current text into the export painter at the same index, so
     * text edited on screen reaches the export views. Guava's copyOf returns an immutable snapshot
     * of the list, while the views inside it are the same objects.
     */
    public List<CollageTextView> getExportCollageTextViews() {
    	for(int i = 0 ; i < exportTextViews.size(); i++) {
    		exportTextViews.get(i).getTextPainter().setText(displayTextViews.get(i).getTextPainter().getText());
    	}
    	
        return ImmutableList.<CollageTextView>copyOf(exportTextViews);
    }}
