package com.renvivel.ycf.venus;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.pf.common.utility.Log;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.jniproxy.AlignmentData;
import com.torletro.youcammakeup.jniproxy.FaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.FaceBrow;
import com.torletro.youcammakeup.jniproxy.FaceLandmarks;
import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.jniproxy.FaceRectVector;
import com.torletro.youcammakeup.jniproxy.ImageBuffer;
import com.torletro.youcammakeup.jniproxy.Shape;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.jniproxy.UIWarpedWigImageInfo;
import com.torletro.youcammakeup.jniproxy.UIWigAnchorPoints;
import com.renvivel.ycf.venus.data.EditHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Face detection of the Venus engine for still images, and the face results that the editors and
 * the camera pass around: for each face its rectangle and its alignment data (the landmarks of
 * eyes, brows and face shape), in the coordinates of the image they were found in.
 */
public final class VenusHelper {

    private static final String TAG = "VenusHelper";

    public static final VenusHelper INSTANCE = new VenusHelper();

    /** Detection runs one image at a time, off the main thread. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VenusHelper() {
    }

    public static VenusHelper getInstance() {
        return INSTANCE;
    }

    // ---- makeup history and wig state (BeautifierManager pushes them after each render) --------

    /**
     * Held while the engine renders (it reads the wig offsets) and while projectWigModel writes
     * the offset table, so the two never overlap.
     */
    public final Object wigOffsetTableLock = new Object();

    /** The wig placement last projected for each wig model name. */
    private final Map<String, UITransform> wigOffsetTable = new HashMap<>();

    private String wigName;
    private UIWarpedWigImageInfo warpedWigImageInfo;
    private UITransform warpedWigTransform;
    private UIWigAnchorPoints wigModelAnchor;

    /** The rendered faces of the history slots; a null slot is cleared. */
    private HistoryFace snapshot;
    private HistoryFace baseState;
    private HistoryFace currentState;
    private HistoryFace undoState;
    private HistoryFace redoState;

    /** The buffer size the face data is scaled to while a size update runs; 0 when none runs. */
    private int pendingWidth;
    private int pendingHeight;
    private int sizeWidth;
    private int sizeHeight;

    /**
     * One history entry as it was rendered: a copy of the entry with the face rectangle and the
     * feature points the engine held for it.
     */
    private static final class HistoryFace {
        final EditHistory.HistoryEntry entry;
        final FaceRect faceRect;
        final FaceAlignmentData alignmentData;

        HistoryFace(EditHistory.HistoryEntry entry, FaceRect faceRect, FaceAlignmentData alignmentData) {
            this.entry = entry != null ? entry.copy() : null;
            this.faceRect = faceRect != null ? new FaceRect(faceRect) : null;
            this.alignmentData = alignmentData;
        }
    }

    public synchronized void applySnapshot(EditHistory.HistoryEntry entry, FaceRect faceRect, FaceAlignmentData alignmentData) {
        snapshot = new HistoryFace(entry, faceRect, alignmentData);
    }

    public synchronized void clearSnapshot() {
        snapshot = null;
    }

    public synchronized void applyBaseState(EditHistory.HistoryEntry entry, FaceRect faceRect, FaceAlignmentData alignmentData) {
        baseState = new HistoryFace(entry, faceRect, alignmentData);
    }

    public synchronized void clearBaseState() {
        baseState = null;
    }

    public synchronized void applyCurrentState(EditHistory.HistoryEntry entry, FaceRect faceRect, FaceAlignmentData alignmentData) {
        currentState = new HistoryFace(entry, faceRect, alignmentData);
    }

    public synchronized void clearCurrentState() {
        currentState = null;
    }

    /** Undo and redo go as a pair, both against the same face data. */
    public synchronized void applyUndoRedoStates(EditHistory.HistoryEntry undo, EditHistory.HistoryEntry redo,
                                                 FaceRect faceRect, FaceAlignmentData alignmentData) {
        undoState = new HistoryFace(undo, faceRect, alignmentData);
        redoState = new HistoryFace(redo, faceRect, alignmentData);
    }

    public synchronized void clearUndoState() {
        undoState = null;
    }

    public synchronized void clearRedoState() {
        redoState = null;
    }

    /** Drops every history slot, as when another image is set or the current one released. */
    public static void resetHistory() {
        synchronized (INSTANCE) {
            INSTANCE.snapshot = null;
            INSTANCE.baseState = null;
            INSTANCE.currentState = null;
            INSTANCE.undoState = null;
            INSTANCE.redoState = null;
        }
    }

    /** The wig model the next projection is stored under (Stylist's wig task sets it). */
    public synchronized void setWigName(String name) {
        wigName = name;
    }

    public synchronized void setWarpedWigImageInfo(UIWarpedWigImageInfo info) {
        warpedWigImageInfo = info;
    }

    public synchronized void setWarpedWigTransform(UITransform transform) {
        warpedWigTransform = transform != null ? new UITransform(transform) : null;
    }

    public synchronized void setWigModelAnchor(UIWigAnchorPoints anchor) {
        wigModelAnchor = anchor;
    }

    /**
     * Stores the last warped placement under the current wig name, so the same wig put on again
     * starts where it was left. Nothing is stored without a name or a placement.
     */
    public void projectWigModel() {
        final String name;
        final UITransform transform;
        synchronized (this) {
            name = wigName;
            transform = warpedWigTransform;
        }
        if (name == null || transform == null) {
            return;
        }
        synchronized (wigOffsetTableLock) {
            wigOffsetTable.put(name, new UITransform(transform));
        }
    }

    /** Starts a size update: the face data is being scaled to a width x height buffer. */
    public synchronized void updateSizeInfo(int width, int height) {
        pendingWidth = width;
        pendingHeight = height;
    }

    /**
     * Ends the size update that updateSizeInfo started: with commit the pending size becomes the
     * current one, with restore the current size stays; done (if any) runs afterwards.
     */
    public void endSizeInfoUpdate(boolean commit, boolean restore, Runnable done) {
        synchronized (this) {
            if (commit && !restore) {
                sizeWidth = pendingWidth;
                sizeHeight = pendingHeight;
            }
            pendingWidth = 0;
            pendingHeight = 0;
        }
        if (done != null) {
            done.run();
        }
    }

    /**
     * One detected face: its rectangle, its alignment data, its brows and the landmark values the
     * face reshaper (DianaHelper) reads and writes for it.
     */
    public static class FaceRegion {
        public FaceRect faceRect;
        public FaceAlignmentData alignmentData;
        /** The brows of the face, in image and in kernel coordinates; null when not known. */
        public BrowData browData;
        /** The face's landmark values; a new face starts with all values 0. */
        public FaceLandmarks params = new FaceLandmarks();

        public FaceRegion(FaceRect faceRect, FaceAlignmentData alignmentData) {
            this.faceRect = faceRect;
            this.alignmentData = alignmentData;
            this.browData = BrowData.of(alignmentData);
        }

        /**
         * A copy with its own rectangle and landmark values; the alignment data and the brow data
         * (handed out only as copies by ImageState) are shared.
         */
        public FaceRegion(FaceRegion other) {
            this(other.faceRect != null ? new FaceRect(other.faceRect) : null, other.alignmentData);
            this.browData = other.browData;
            this.params = copy(other.params);
        }

        public FaceAlignmentData getAlignment() {
            return alignmentData;
        }

        int area() {
            return faceRect == null ? 0
                    : Math.max(0, faceRect.getRight() - faceRect.getLeft()) * Math.max(0, faceRect.getBottom() - faceRect.getTop());
        }
    }

    /**
     * The brows of one face: as the image is seen (getFaceBrow) and as the engine found them in the
     * buffer it analysed (getFaceBrowForKernel). Right after a detection both are the same.
     */
    public static class BrowData {
        private final FaceBrow faceBrow;
        private final FaceBrow faceBrowForKernel;

        public BrowData(FaceBrow faceBrow, FaceBrow faceBrowForKernel) {
            this.faceBrow = faceBrow;
            this.faceBrowForKernel = faceBrowForKernel;
        }

        /** The brows of the alignment data, in the buffer's coordinates; null without data. */
        static BrowData of(FaceAlignmentData alignment) {
            if (alignment == null) {
                return null;
            }
            final FaceBrow brow = new FaceBrow();
            if (alignment.getLeftEyebrow() != null) {
                brow.setLeftBrow(alignment.getLeftEyebrow());
            }
            if (alignment.getRightEyebrow() != null) {
                brow.setRightBrow(alignment.getRightEyebrow());
            }
            return new BrowData(brow, copy(brow));
        }

        public FaceBrow getFaceBrow() {
            return faceBrow;
        }

        public FaceBrow getFaceBrowForKernel() {
            return faceBrowForKernel;
        }

        /** The same brows with the image ones mapped into the image as seen in the orientation. */
        BrowData mapped(int width, int height, UIImageOrientation orientation) {
            return new BrowData(mapBrow(width, height, faceBrow, orientation), faceBrowForKernel);
        }
    }

    /** Told on the main thread once a detection ends. */
    public interface FaceDetectionListener {
        void onFaceDetected(List<FaceRegion> faces);

        void onCancel();
    }

    /**
     * Detects the faces of an image buffer on the calling thread. The regions are in the
     * coordinates of the buffer; an image without faces gives an empty list.
     */
    public List<FaceRegion> detectFaces(ImageBuffer buffer) {
        final VenusEngine engine = VenusEngine.getInstance();
        final List<FaceRegion> faces = new ArrayList<>();
        synchronized (engine) {
            final int count = engine.analyzeImage(buffer);
            if (count <= 0) {
                return faces;
            }
            final FaceRectVector rects = new FaceRectVector();
            try {
                engine.getFaceInfos(0, rects);
                for (int i = 0; i < count; i++) {
                    // The vector's rects do not own their memory: each is copied out.
                    final FaceRect rect = new FaceRect(rects.get(i));
                    final FaceAlignmentData alignment = new FaceAlignmentData();
                    engine.getFaceAlignmentData(rect, alignment);
                    faces.add(new FaceRegion(rect, alignment));
                }
            } finally {
                rects.release();
            }
        }
        return faces;
    }

    /**
     * Detects the faces of a bitmap on the calling thread, with the rectangles mapped into the
     * bitmap as seen in the given orientation.
     */
    public List<FaceRegion> detectFaces(Bitmap bitmap, UIImageOrientation orientation) {
        final ImageBuffer buffer = new ImageBuffer();
        try {
            buffer.attachAndroidBitmap(bitmap);
            final List<FaceRegion> faces = detectFaces(buffer);
            for (FaceRegion face : faces) {
                face.faceRect = mapRect(bitmap.getWidth(), bitmap.getHeight(), face.faceRect, orientation);
                if (face.browData != null) {
                    face.browData = face.browData.mapped(bitmap.getWidth(), bitmap.getHeight(), orientation);
                }
            }
            return faces;
        } finally {
            buffer.detachAndroidBitmap();
            buffer.release();
        }
    }

    /**
     * Detects the faces of an image in the background and tells the listener on the main thread:
     * the found faces (rectangles mapped into the image as seen in the given orientation), or a
     * cancel when the detection fails.
     */
    public void detectFaces(final ImageBufferWrapper image, final UIImageOrientation orientation, final FaceDetectionListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<FaceRegion> faces;
                try {
                    faces = detectFaces(image.getImageBuffer());
                    for (FaceRegion face : faces) {
                        face.faceRect = mapRect((int) image.getWidth(), (int) image.getHeight(), face.faceRect, orientation);
                        if (face.browData != null) {
                            face.browData = face.browData.mapped((int) image.getWidth(), (int) image.getHeight(), orientation);
                        }
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "detectFaces", t);
                    faces = null;
                }
                final List<FaceRegion> result = faces;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onFaceDetected(result);
                        } else {
                            listener.onCancel();
                        }
                    }
                });
            }
        });
    }

    /** The index of the largest face, -1 for no faces. */
    public static int getDefaultFaceIndex(List<FaceRegion> faces) {
        int best = -1;
        int bestArea = -1;
        for (int i = 0; faces != null && i < faces.size(); i++) {
            final int area = faces.get(i).area();
            if (area > bestArea) {
                bestArea = area;
                best = i;
            }
        }
        return best;
    }

    /** The rectangle of the largest face, null for no faces. */
    public static FaceRect pickMainFace(List<FaceRegion> faces) {
        final int index = getDefaultFaceIndex(faces);
        return index < 0 ? null : faces.get(index).faceRect;
    }

    /**
     * Maps a rectangle of an image of the given size into the same image shown in the given
     * orientation (rotated and/or flipped). The result is a new rectangle.
     */
    public static FaceRect mapRect(int width, int height, FaceRect rect, UIImageOrientation orientation) {
        if (rect == null) {
            return null;
        }
        final int l = rect.getLeft(), t = rect.getTop(), r = rect.getRight(), b = rect.getBottom();
        final int[] m; // left, top, right, bottom
        switch (orientation == null ? UIImageOrientation.ImageRotate0 : orientation) {
            case ImageRotate90:
                m = new int[]{height - b, l, height - t, r};
                break;
            case ImageRotate180:
                m = new int[]{width - r, height - b, width - l, height - t};
                break;
            case ImageRotate270:
                m = new int[]{t, width - r, b, width - l};
                break;
            case ImageFlipHorizontal:
                m = new int[]{width - r, t, width - l, b};
                break;
            case ImageFlipVertical:
                m = new int[]{l, height - b, r, height - t};
                break;
            case ImageRotate90AndFlipHorizontal:
                // A transpose: x and y swap.
                m = new int[]{t, l, b, r};
                break;
            case ImageRotate270AndFlipHorizontal:
                m = new int[]{height - b, width - r, height - t, width - l};
                break;
            default:
                m = new int[]{l, t, r, b};
                break;
        }
        final FaceRect mapped = new FaceRect();
        mapped.setLeft(m[0]);
        mapped.setTop(m[1]);
        mapped.setRight(m[2]);
        mapped.setBottom(m[3]);
        return mapped;
    }

    /**
     * Copies of the regions of a source image of the given size, with their rectangles mapped into
     * the image as seen in the given orientation. Null stays null.
     */
    public static List<FaceRegion> transformRegions(int sourceWidth, int sourceHeight, List<FaceRegion> regions, UIImageOrientation orientation) {
        if (regions == null) {
            return null;
        }
        final List<FaceRegion> result = new ArrayList<>(regions.size());
        for (FaceRegion region : regions) {
            final FaceRegion copy = new FaceRegion(region);
            copy.faceRect = mapRect(sourceWidth, sourceHeight, region.faceRect, orientation);
            if (region.browData != null) {
                copy.browData = region.browData.mapped(sourceWidth, sourceHeight, orientation);
            }
            result.add(copy);
        }
        return result;
    }

    /** A list of copies of the regions (null stays null), so a stored list is never shared. */
    public static List<FaceRegion> copy(List<FaceRegion> regions) {
        if (regions == null) {
            return null;
        }
        final List<FaceRegion> result = new ArrayList<>(regions.size());
        for (FaceRegion region : regions) {
            result.add(region == null ? null : new FaceRegion(region));
        }
        return result;
    }

    /** An independent copy of the brows (null stays null). */
    public static FaceBrow copy(FaceBrow brow) {
        return brow == null ? null : new FaceBrow(brow);
    }
    /**
     * An independent copy of a feature's five points (null stays null): the engine's setters copy
     * each point's values into the new data, so later changes to either side are not shared.
     */
    public static AlignmentData copyAlignmentData(AlignmentData data) {
        if (data == null) {
            return null;
        }
        final AlignmentData result = new AlignmentData();
        if (data.getLeft() != null) {
            result.setLeft(data.getLeft());
        }
        if (data.getTop() != null) {
            result.setTop(data.getTop());
        }
        if (data.getRight() != null) {
            result.setRight(data.getRight());
        }
        if (data.getBottom() != null) {
            result.setBottom(data.getBottom());
        }
        if (data.getCenter() != null) {
            result.setCenter(data.getCenter());
        }
        return result;
    }

    /** An independent copy of the landmark values (null stays null). */
    public static FaceLandmarks copy(FaceLandmarks params) {
        if (params == null) {
            return null;
        }
        final FaceLandmarks result = new FaceLandmarks();
        result.setValue1(params.getValue1());
        result.setValue2(params.getValue2());
        result.setValue3(params.getValue3());
        result.setValue4(params.getValue4());
        result.setValue5(params.getValue5());
        result.setValue6(params.getValue6());
        result.setValue7(params.getValue7());
        result.setValue8(params.getValue8());
        result.setValue9(params.getValue9());
        result.setValue10(params.getValue10());
        result.setValue11(params.getValue11());
        return result;
    }

    /**
     * A copy of the brows of an image of the given size with every point mapped into the image as
     * seen in the given orientation, as mapRect maps a rectangle. Null stays null.
     */
    public static FaceBrow mapBrow(int width, int height, FaceBrow brow, UIImageOrientation orientation) {
        if (brow == null) {
            return null;
        }
        final FaceBrow mapped = new FaceBrow(brow);
        final AlignmentData left = mapped.getLeftBrow();
        if (left != null) {
            mapPoints(width, height, left, orientation);
            mapped.setLeftBrow(left);
        }
        final AlignmentData right = mapped.getRightBrow();
        if (right != null) {
            mapPoints(width, height, right, orientation);
            mapped.setRightBrow(right);
        }
        return mapped;
    }

    private static void mapPoints(int width, int height, AlignmentData data, UIImageOrientation orientation) {
        final Shape leftPoint = mapPoint(width, height, data.getLeft(), orientation);
        if (leftPoint != null) {
            data.setLeft(leftPoint);
        }
        final Shape top = mapPoint(width, height, data.getTop(), orientation);
        if (top != null) {
            data.setTop(top);
        }
        final Shape rightPoint = mapPoint(width, height, data.getRight(), orientation);
        if (rightPoint != null) {
            data.setRight(rightPoint);
        }
        final Shape bottom = mapPoint(width, height, data.getBottom(), orientation);
        if (bottom != null) {
            data.setBottom(bottom);
        }
        final Shape center = mapPoint(width, height, data.getCenter(), orientation);
        if (center != null) {
            data.setCenter(center);
        }
    }

    /** Moves one point of an image of the given size to where it is seen in the orientation. */
    private static Shape mapPoint(int width, int height, Shape point, UIImageOrientation orientation) {
        if (point == null) {
            return null;
        }
        final float x = point.getX(), y = point.getY();
        final float mx, my;
        switch (orientation == null ? UIImageOrientation.ImageRotate0 : orientation) {
            case ImageRotate90:
                mx = height - y;
                my = x;
                break;
            case ImageRotate180:
                mx = width - x;
                my = height - y;
                break;
            case ImageRotate270:
                mx = y;
                my = width - x;
                break;
            case ImageFlipHorizontal:
                mx = width - x;
                my = y;
                break;
            case ImageFlipVertical:
                mx = x;
                my = height - y;
                break;
            case ImageRotate90AndFlipHorizontal:
                mx = y;
                my = x;
                break;
            case ImageRotate270AndFlipHorizontal:
                mx = height - y;
                my = width - x;
                break;
            default:
                mx = x;
                my = y;
                break;
        }
        point.setX(Math.round(mx));
        point.setY(Math.round(my));
        return point;
    }
}
