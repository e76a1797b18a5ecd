/*
 * compose reads everything it needs from the layout on the calling thread and packs it into plain
 * values: a Photo for each filled image box (with its mask files and boxes), the text painters,
 * and the background and cover files. It then hands them to one background thread that calls
 * render. render paints in template pixels, and drawFile and cropRect decode each file at about
 * the size it is drawn. The bitmap or error goes back through the main-thread handler, while
 * onCancel is called at once, inside compose itself.
 */
package com.renvivel.ycf.kernelctrl.collageComposer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Renders the collage a {@link CollageLayout} shows at the template's full size: background
 * colour and image, each photo cropped into its box (and cut by its masks), the cover image and
 * the texts (with the date chosen in the layout). The work runs off the main thread; the listener
 * hears the bitmap, an error, or a cancel (no template) on that thread.
 */
public class CollageComposer {

    /**
     * onBitmapReady and onError arrive on the main thread; onCancel is called during compose when
     * the template is missing or has no size.
     */
    public interface ComposeListener {
        void onError(String msg);

        void onBitmapReady(Bitmap bitmap);

        void onCancel();
    }

    private static final CollageComposer INSTANCE = new CollageComposer();

    /**
     * One worker thread, so renders from several compose calls run one after another, in call
     * order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CollageComposer getInstance() {
        return INSTANCE;
    }

    /**
     * A snapshot of one filled image box, in template pixels. masks and maskBoxes are paired by
     * index and grow together; faceRect is whatever the layout's face map holds, and cropRect uses
     * it only when it is an android.graphics.Rect.
     */
    private static class Photo {
        String path;
        Rect box;
        Object faceRect;
        final List<File> masks = new ArrayList<>();
        final List<Rect> maskBoxes = new ArrayList<>();
    }

    /** Call on the main thread: the layout's photos and texts are read here, the drawing runs later. */
    public void compose(Activity activity, CollageLayout layout, final ComposeListener listener) {
        final CollageTemplateParser.Collage template = layout.getTemplate();
        if (template == null || template.getWidth() <= 0 || template.getHeight() <= 0) {
            listener.onCancel();
            return;
        }
        final List<Photo> photos = new ArrayList<>();
        // sortByZIndex gives drawing order, so later photos paint over earlier ones. getRect(1)
        // keeps template pixels, which match the output bitmap. Boxes without a photo path or
        // without a layout are left out, so the background shows there.
        for (CollageTemplateParser.Collage.Image image : CollageLayout.sortByZIndex(template.images)) {
            final String path = layout.getPhotoPath(image);
            final CollageParams.Rect rect = image.layout != null ? image.layout.getRect(1) : null;
            if (path == null || rect == null) {
                continue;
            }
            final Photo photo = new Photo();
            photo.path = path;
            photo.box = rect.toRect();
            photo.faceRect = layout.getFaceRect(image);
            if (image.imageMasks != null) {
                for (CollageTemplateParser.Collage.Image.ImageMask mask : image.imageMasks) {
                    final File file = mask.src != null ? CollageLayout.templateFile(template, mask.src.value) : null;
                    final CollageParams.Rect maskRect = mask.layout != null ? mask.layout.getRect(1) : null;
                    // A mask whose file is missing is skipped; a mask without its own layout cuts
                    // over the photo's whole box.
                    if (file != null) {
                        photo.masks.add(file);
                        photo.maskBoxes.add(maskRect != null ? maskRect.toRect() : photo.box);
                    }
                }
            }
            photos.add(photo);
        }
        // Text views are built here only for their painters. They share the layout's date
        // controller, so the saved texts show the date picked on screen; unlike the layout's text
        // views, they get no setScale call.
        final List<CollageTextPainter> texts = new ArrayList<>();
        for (CollageTemplateParser.Collage.Text text : CollageLayout.sortByZIndex(template.texts)) {
            final CollageTextView view = new CollageTextView(activity);
            view.setCollageDatePickerCtrl(layout.getDatePickerCtrl());
            view.setTemplateItem(text);
            texts.add(view.getTextPainter());
        }
        final File bg = template.bgImage != null ? CollageLayout.templateFile(template, template.bgImage.value) : null;
        final File cover = template.coverImage != null ? CollageLayout.templateFile(template, template.coverImage.value) : null;

        // The runnable uses only the final values gathered above, so the worker thread never reads
        // the layout.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                // An OutOfMemoryError or RuntimeException while rendering becomes an error
                // message; a RuntimeException without a message gives the text "null" through
                // String.valueOf.
                try {
                    bitmap = render(template, bg, photos, cover, texts);
                } catch (OutOfMemoryError e) {
                    error = "Out of memory while composing the collage";
                } catch (RuntimeException e) {
                    error = String.valueOf(e.getMessage());
                }
                final Bitmap result = bitmap;
                final String msg = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (msg != null) {
                            listener.onError(msg);
                        } else {
                            listener.onBitmapReady(result);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap render(CollageTemplateParser.Collage template, File bg, List<Photo> photos, File cover,
                                 List<CollageTextPainter> texts) {
        final int width = template.getWidth();
        final int height = template.getHeight();
        // Full template size at 4 bytes a pixel: a 2000 x 3000 template takes 24,000,000 bytes, so
        // running out of memory is a likely failure, which compose catches.
        final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Painting order decides what covers what: colour, background image, photos, cover image,
        // then the texts on top.
        canvas.drawColor(template.getBackgroundColor());
        final Rect whole = new Rect(0, 0, width, height);
        drawFile(canvas, bg, whole, paint);

        for (Photo photo : photos) {
            // Each photo is decoded at about its box size; a file that cannot be decoded leaves
            // its box showing the background.
            final Bitmap bitmap = CollageLayout.decodeSampled(photo.path, photo.box.width(), photo.box.height());
            if (bitmap == null) {
                continue;
            }
            // The offscreen layer holds only this photo. The DST_IN masks below keep its pixels
            // where a mask is opaque and clear the rest of the layer, without touching the
            // background already on the canvas. restoreToCount then blends the cut photo down.
            final int layer = canvas.saveLayer(new RectF(photo.box), null);
            canvas.drawBitmap(bitmap, cropRect(bitmap, photo), photo.box, paint);
            // The pixels are already on the layer, so the decoded photo is freed at once and only
            // one photo sits in memory at a time.
            bitmap.recycle();
            final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            for (int i = 0; i < photo.masks.size(); ++i) {
                drawFile(canvas, photo.masks.get(i), photo.maskBoxes.get(i), maskPaint);
            }
            canvas.restoreToCount(layer);
        }

        drawFile(canvas, cover, whole, paint);
        for (CollageTextPainter text : texts) {
            text.draw(canvas);
        }
        return output;
    }

    /**
     * Stretches the whole file into dst with no crop; a null file or a failed decode draws
     * nothing.
     */
    private static void drawFile(Canvas canvas, File file, Rect dst, Paint paint) {
        if (file == null) {
            return;
        }
        final Bitmap bitmap = CollageLayout.decodeSampled(file.getPath(), dst.width(), dst.height());
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, dst, paint);
            bitmap.recycle();
        }
    }

    /** The part of the (sampled) photo that fills the box at its aspect ratio, centred on the face if known. */
    private static Rect cropRect(Bitmap bitmap, Photo photo) {
        final int bw = bitmap.getWidth();
        final int bh = bitmap.getHeight();
        // The crop takes the box's shape at the largest size the bitmap allows. For a 1000 x 800
        // bitmap and a 300 x 300 box, the ratio is 1, ch starts at 1000 > 800, so the crop becomes
        // 800 x 800.
        final float boxRatio = (float) photo.box.width() / Math.max(1, photo.box.height());
        int cw = bw;
        int ch = (int) (bw / boxRatio);
        if (ch > bh) {
            ch = bh;
            cw = (int) (bh * boxRatio);
        }
        int cx = bw / 2;
        int cy = bh / 2;
        // The face box is in the file's own pixels, so it is scaled by the decode sample. A
        // 4000-wide file decoded 1000 wide gives 0.25, so a face centred at x 2400 moves the
        // centre to x 600.
        if (photo.faceRect instanceof Rect) {
            final BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photo.path, bounds);
            final float sample = bounds.outWidth > 0 ? (float) bw / bounds.outWidth : 1f;
            final Rect face = (Rect) photo.faceRect;
            cx = (int) (face.centerX() * sample);
            cy = (int) (face.centerY() * sample);
        }
        // Clamping keeps the crop inside the bitmap, so a face near an edge gives an off-centre
        // crop rather than empty space. With bw 1000, cw 800 and cx 600, left is min(200, 200) =
        // 200.
        final int left = Math.max(0, Math.min(bw - cw, cx - cw / 2));
        final int top = Math.max(0, Math.min(bh - ch, cy - ch / 2));
        return new Rect(left, top, left + cw, top + ch);
    }
}
