/*
 * Shows photos in a full-screen pager and lets the user pan, pinch-zoom, double-tap zoom and fling
 * each one. onCreate reads an optional source rectangle from the intent, then runs loadPhotos,
 * initViews and initGestureDetectors in that order, so the item list exists before the adapter is
 * attached and the detectors exist before input is handled. Every page the adapter inflates shares
 * one touch listener, which records the touched image as currentView and routes multi-pointer
 * events to the scale detector and all others to the gesture detector. Scroll, fling and zoom then
 * change that view's translation and scale, while scrollImage and enablePagerAtEdge decide when
 * the pager may take horizontal swipes. Subclasses can override loadPhotos and the empty hook
 * methods.
 */
package com.torletro.beautycircle.controller.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.torletro.beautycircle.BaseFbActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.view.widgetpool.common.NonSwipableViewPager;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.UUID;

import w.PfImageView;

/**
 * Implements AnimatorUpdateListener so the animators built in flingImage report each frame back to
 * onAnimationUpdate, which turns it into a scroll step.
 */
public class PhotoViewerActivity extends BaseFbActivity implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Backing list for the pager; getCount returns its size, and loadPhotos fills it before
     * initViews attaches the adapter.
     */
    protected final ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
    /**
     * Page shown first, and the only page that plays the entry transition; it is set back to 0
     * once that transition starts.
     */
    protected int startPosition = 0;

    /**
     * Used for page transition animation.
     */
    private int[] transitionRect = null;
    /**
     * Set once the entry animation has started, so later size callbacks or re-created pages for
     * the start position do not replay it; transitionRect holds x, y, width and height at indexes
     * 0 to 3.
     */
    private boolean transitionDone;


    static {
        UUID.randomUUID();
    }

    /**
     * A page entry: the adapter only reads uri, and a null uri yields a page whose image is never
     * set or resized.
     */
    protected class PhotoItem {
        Uri uri;
        String label;

        PhotoItem() {
        }

        PhotoItem(Uri uri, String label) {
            this.uri = uri;
            this.label = label;
        }
    }

    /**
     * Both detectors are created in initGestureDetectors and fed by touchListener, which picks one
     * per event by pointer count.
     */
    private GestureDetector gestureDetector = null;
    private ScaleGestureDetector scaleDetector = null;

    protected NonSwipableViewPager pager = null;
    protected View topView = null;

    /**
     * Last animated fling values seen by onAnimationUpdate, so each frame scrolls only by the
     * change since the previous frame; flingImage sets them back to 0 before starting.
     */
    private float lastTranslationX = 0.0f;
    private float lastTranslationY = 0.0f;

    /**
     * Pinch focus relative to the view's top-left corner, divided by the scale at gesture start,
     * giving a point in unscaled view coordinates.
     */
    private float pivotX = 0.0f;
    private float pivotY = 0.0f;
    /**
     * Horizontal translation when the pinch began; zero selects the first translation branch in
     * onScale.
     */
    private float startTranslationX = 0.0f;
    /**
     * Scale applied by the previous onScale call, or the clamped starting scale from onScaleBegin,
     * so each event can measure the change in scale.
     */
    private float currentScale = 0.0f;


    protected androidx.viewpager.widget.PagerAdapter pagerAdapter = new androidx.viewpager.widget.PagerAdapter() {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions past the end of the list produce no page.
            if (position >= items.size())
                return null;

            PhotoItem item = items.get(position);
            if (item == null)
                return null;

            // The pager also instantiates neighbouring off-screen pages, so this hook can fire for
            // pages the user has not reached yet.
            onPhotoPageShown(position);

            final RelativeLayout layout = (RelativeLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(LayoutRes.bc_view_item_photo_viewer_photo, container, false);
            // Attaching the shared listener to each page is what lets gesture callbacks know which
            // image was touched.
            layout.setOnTouchListener(touchListener);

            final PfImageView photoView = (PfImageView)layout.findViewById(BeautyCircleResourceIds.photo_view_photo);

            if (item.uri != null) {
                photoView.setImageURI(item.uri);
                // The position tag lets onPageScrollStateChanged find neighbouring images with
                // findViewWithTag.
                photoView.setTag(position);
                photoView.setOnSizeSetListener(new PfImageView.SizeSetListener() {
                    @Override
                    public void onSizeSet(int width, int height) {
                        // A zero dimension would divide by zero in the fit ratio below, so the
                        // view is left as it is.
                        if (width == 0 || height == 0)
                            return;

                        photoView.setOnBitmapSetListener(null);

                        int w = layout.getWidth();
                        int h = layout.getHeight();

                        // Fits the image inside the page while keeping its aspect ratio: a
                        // 1080x1920 page with a 2000x1000 image gives ratios 0.54 and 1.92, so
                        // 0.54 wins, the image becomes 1080x540, x is 0 and y is (1920-540)/2 =
                        // 690.
                        float ratio = Math.min(w / (float)width, h / (float)height);
                        float imageWidth = width * ratio;
                        int x = (int)((w - imageWidth) / 2);
                        float imageHeight = height * ratio;
                        int y = (int)((h - imageHeight) / 2);

                        int finalWidth = (int)imageWidth;
                        int finalHeight = (int)imageHeight;

                        // The view is resized to the fitted image, so later zoom and scroll math
                        // can treat the view's width and height as the image's.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)photoView.getLayoutParams();
                        lp.width = finalWidth;
                        lp.height = finalHeight;
                        photoView.setLayoutParams(lp);

                        // Runs only for the start page, only when the caller supplied a source
                        // rectangle, and only once.
                        if (startPosition == position && transitionRect != null && !transitionDone) {
                            // Animate from source rect to current rect
                            photoView.setTranslationX(transitionRect[0] - x);
                            photoView.setTranslationY(transitionRect[1] - y);

                            photoView.setScaleX((float) transitionRect[2] / finalWidth);
                            photoView.setScaleY((float) transitionRect[3] / finalHeight);

                            // Animates back to no offset and scale 1 over 300 ms.
                            animateImage(photoView, 0, 0, 1, 1);
                            startPosition = 0;
                            transitionDone = true;
                        }
                    }
                });
            }

            // The returned layout is itself the page key, which is why isViewFromObject compares
            // the view with the object directly.
            container.addView(layout);

            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager is the container passed to instantiateItem, so removing from it undoes the
            // addView there.
            pager.removeView((View)object);
        }

        @Override
        public int getCount() {
            return items.size();
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Must return true or get touch event chain will be broken
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleTopBar(e);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap toggles zoom on the image from the most recent touch event.
            zoomAt(((PfImageView)currentView), e.getX(), e.getY());

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling distance is a tenth of the velocity, so 2000 px/s gives 200 px; the sign
            // flip makes it follow the scroll convention, so a drag to the right with velocity
            // +2000 yields -200, which scrollImage subtracts to move the image 200 px right.
            float deltaVelocityX = (0.2f * velocityX) / 2;
            float deltaVelocityY = (0.2f * velocityY) / 2;

            if ((e1.getX() - e2.getX())*velocityX < 0) {
                deltaVelocityX *= -1;
            }

            if ((e1.getY() - e2.getY())*velocityY < 0) {
                deltaVelocityY *= -1;
            }

            flingImage(deltaVelocityX, deltaVelocityY);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances are the previous minus the current finger position, so a positive
            // distance means the finger moved left or up.
            scrollImage(((PfImageView)currentView), distanceX, distanceY);
            return true;
        }
    };

    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            PfImageView pfImageView = ((PfImageView) currentView);
            if (pfImageView != null) {
                // The zoom limit is six times the bitmap width over the view width, so a 1000 px
                // bitmap in a 1080 px view allows about 5.56, and the next lines keep the result
                // between that and 1.
                float maxScaleX = pfImageView.getBitmapWidth() * 6.0f / pfImageView.getWidth();
                float scale = Math.min(detector.getScaleFactor() * currentView.getScaleX(), maxScaleX);
                scale = Math.max(1.0f, scale);

                float[] translations = {0.0f, 0.0f};
                // The view's top within its page bounds how far down it may be translated.
                float startTopY = (float) pfImageView.getTop();

                float startPivotX = pivotX*scale;
                float startPivotY = pivotY*scale;

                float startScale = currentScale;

                float startViewX = pfImageView.getTranslationX();
                float startViewY = pfImageView.getTranslationY();

                // With no horizontal translation at pinch start, the offset keeps the pivot fixed
                // on screen: pivotX 200 at scale 2 gives 200 - 400 = -200.
                if (startTranslationX == 0.0f) {

                    translations[0] = pivotX - startPivotX;
                    translations[1] = pivotY- startPivotY;
                } else {
                    // Otherwise the current translation shifts by the pivot times the change in
                    // scale, moving left and up while growing and right and down while shrinking.
                    float dx = pivotX*Math.abs(startScale-scale);
                    float dy = pivotY*Math.abs(startScale-scale);

                    if (detector.getScaleFactor() > 1) {
                        translations[0] = startViewX - dx;
                        translations[1] = startViewY - dy;
                    } else {
                        translations[0] = startViewX + dx;
                        translations[1] = startViewY + dy;
                    }

                    // Returning to scale 1 drops every offset so the image sits back in its fitted
                    // place.
                    if (scale == 1) {
                        translations[0] = 0;
                        translations[1] = 0;
                    }
                }

                // The view is never moved right of its resting place or lower than its top.
                if (translations[0] > 0) {
                    translations[0] = 0;
                }

                if (translations[1] > startTopY) {
                    translations[1] = startTopY;
                }

                // Stored so the next onScale measures the change in scale from this value.
                currentScale = scale;
                pfImageView.setScaleX(scale);
                pfImageView.setScaleY(scale);
                pfImageView.setTranslationX(translations[0]);
                pfImageView.setTranslationY(translations[1]);
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            PfImageView photoView = ((PfImageView) currentView);
            float maxScaleX = photoView.getBitmapWidth() * 6.0f / photoView.getWidth();
            // Uses the same six-times-bitmap limit and lower bound of 1 as onScale.
            float scale = Math.min(detector.getScaleFactor() * currentView.getScaleX(), maxScaleX);

            currentScale = scale = Math.max(1.0f, scale);

            // getX and getY include the current translation, so the pivot is measured from where
            // the image is drawn now.
            float x = photoView.getX();
            float y = photoView.getY();

            float startViewX = photoView.getTranslationX();

            float focus_x = detector.getFocusX();
            float focus_y = detector.getFocusY();

            pivotX = focus_x - x;
            pivotY = focus_y - y;

            pivotX = pivotX/scale;
            pivotY = pivotY/scale;

            // Recorded for onScale, where zero selects the translation branch.
            startTranslationX = startViewX;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

    };

    /**
     * Image view of the page last touched; it is set on every touch event and read by the gesture,
     * scale and fling code.
     */
    private View currentView = null;
    private Runnable pendingHide = null;
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The image is looked up inside the touched page on each event, so gestures always act
            // on the page under the finger.
            currentView = view.findViewById(BeautyCircleResourceIds.photo_view_photo);

            // On finger lift after a scroll, checks whether the image reached an edge so the pager
            // can take swipes again.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && scrolled) {
                enablePagerAtEdge((PfImageView)currentView);
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (pendingHide != null) {
                    pager.removeCallbacks(pendingHide);
                    pendingHide = null;
                }
            }

            // Disallow Pfviewpager to intercept touch events.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The pager is asked not to intercept at the start of each gesture; scrollImage
                // hands events back when the image has no more room to pan.
                pager.requestDisallowInterceptTouchEvent(true);
            }

            // Handle touch events here.
            if (motionEvent.getPointerCount() > 1) {
                // Two or more pointers go only to the scale detector, so taps, scrolls and flings
                // are not seen during a pinch.
                return scaleDetector.onTouchEvent(motionEvent);
            }

            return gestureDetector.onTouchEvent(motionEvent);
        }
    };

    /**
     * Template methods
     */

    protected void onPhotoPageShown(int position) {
    }

    /**
     * Called from the pager's onPageSelected with the newly selected position.
     */
    protected void onPhotoPageSelected(int position) {
    }

    /**
     * Called from onDestroy before the base class is torn down.
     */
    protected void releaseResources() {
    }

    /**
     * Private methods
     */

    private void enablePagerAtEdge(PfImageView pfImageView) {
        // The scroll flag is cleared on every call, even when there is no view.
        scrolled = false;

        if (pfImageView == null)
            return;

        // The pager is enabled when the scaled right edge is within 10 px of the view width or the
        // left edge is within 10 px of 0; with width 1080, scale 2 and translation -1075, the
        // right edge gives 1075 < 1080, which enables it.
        if (pfImageView.getTranslationX() + pfImageView.getWidth() * pfImageView.getScaleX() - 10 < pfImageView.getWidth() ||
                pfImageView.getX() + 10 > 0) {
            pager.setEnabled(true);
        }
    }

    /**
     * Set by scrollImage and cleared by enablePagerAtEdge on finger lift.
     */
    boolean scrolled = false;

    private void scrollImage(PfImageView currentView, float distanceX, float distanceY) {
        if (currentView == null)
            return;

        scrolled = true;
        final float viewX = currentView.getX();
        float viewWidth = currentView.getWidth();
        final float viewY = currentView.getY();
        float viewHeight = currentView.getHeight();

        // dxRight is how far the scaled image hangs past the pager's right edge; none left stops
        // the pan and lets the pager intercept, and less than requested is clamped, so 30 px left
        // with distance 50 moves 30.
        if (distanceX > 0) {
            // Scroll
            float dxRight = (viewX + viewWidth*currentView.getScaleX()) - pager.getWidth();
            if ( dxRight <= 0) {
                distanceX = 0;
                pager.requestDisallowInterceptTouchEvent(false);
            }
            else if (dxRight < distanceX) {
                distanceX = dxRight;
                pager.requestDisallowInterceptTouchEvent(true);
            }
            else {
                pager.requestDisallowInterceptTouchEvent(true);
            }
        }
        else if (distanceX < 0){
            // Scroll
            float dxLeft = viewX;
            if (dxLeft >= 0) {
                distanceX = 0;
                pager.requestDisallowInterceptTouchEvent(false);
            }
            else if (dxLeft - distanceX > 0) {
                distanceX = dxLeft;
                pager.requestDisallowInterceptTouchEvent(true);
            }
            else {
                pager.requestDisallowInterceptTouchEvent(true);
            }
        }
        else {
            // A purely vertical scroll disables the pager.
            pager.setEnabled(false);
        }

        currentView.setTranslationX(currentView.getTranslationX() - distanceX);

        float scaleY = currentView.getScaleY();
        // frameBottomY is how far the scaled bottom hangs below the pager; together with viewY it
        // bounds vertical panning.
        float frameBottomY = viewY + viewHeight*scaleY - pager.getHeight();

        // Vertical panning only happens while zoomed.
        if (scaleY != 1) {

            // Upward movement is limited by how far the bottom still hangs below the pager, so 40
            // px remaining with distance 60 moves 40.
            if (distanceY > 0) {
                // Scroll
                if (viewY <= 0) {
                    if (frameBottomY < 0) {
                        distanceY = 0;
                    } else if (frameBottomY < distanceY) {
                        distanceY = frameBottomY;
                    }
                }
                else {
                    if (frameBottomY > 0) {

                        float contenY = Math.abs(frameBottomY) > Math.abs(viewY) ? frameBottomY : viewY;
                        if (contenY < distanceY) {
                            distanceY = contenY;
                        }
                    }
                    else if (viewY < distanceY) {
                        distanceY = viewY;
                    }
                }
            }
            else if (distanceY < 0){
                // Scroll
                if (viewY <= 0) {
                    if (frameBottomY < 0) {

                        float contenY = Math.abs(frameBottomY) > Math.abs(viewY) ? frameBottomY : viewY;
                        if (contenY > distanceY) {
                            distanceY = contenY;
                        }
                    }
                    else if (viewY > distanceY){
                        distanceY = viewY;
                    }
                }
                else {
                    if (frameBottomY >= 0) {
                        distanceY = 0;
                    }
                    else if (Math.abs(frameBottomY) < Math.abs(distanceY)) {
                        distanceY = frameBottomY;
                    }
                }
            }

            currentView.setTranslationY(currentView.getTranslationY() - distanceY);
        }
    }

    /**
     * Animates from zero to the fling deltas over 200 ms with deceleration; onAnimationUpdate
     * turns each frame into a scroll, so flings obey the same edge limits as drags.
     */
    private void flingImage(float deltaVelocityX, float deltaVelocityY) {
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, deltaVelocityX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, deltaVelocityY)
        );
        animator.addUpdateListener(this);
        animator.setInterpolator(new DecelerateInterpolator());
        lastTranslationX = 0;
        lastTranslationY = 0;
        animator.setDuration(200).start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The names match the View.TRANSLATION_X and TRANSLATION_Y properties used when the
        // animator was built.
        float currentXValue = Float.parseFloat(animation.getAnimatedValue("translationX").toString());
        float currentYValue = Float.parseFloat(animation.getAnimatedValue("translationY").toString());

        float TranslationXDelta = currentXValue - lastTranslationX;
        float TranslationYDelta = currentYValue - lastTranslationY;
        lastTranslationX = currentXValue;
        lastTranslationY = currentYValue;

        // Frames with no change are skipped, so scrollImage does not disable the pager for a zero
        // step.
        if (TranslationXDelta != 0 || TranslationYDelta != 0) {
            scrollImage(((PfImageView) currentView), TranslationXDelta, TranslationYDelta);
        }
    }

    /**
     * Animates all four properties together over 300 ms.
     */
    private void animateImage(View view,
                              float translationX,
                              float translationY,
                              float scaleX,
                              float scaleY) {
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, translationX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translationY),
                PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY)).setDuration(300)
                .start();
    }

    /**
     * Zooms to the maximum when the image is at scale 1, otherwise animates back to scale 1 with
     * no offset.
     */
    private void zoomAt(PfImageView pfImageView, float x, float y) {
        if (pfImageView == null)
            return;

        float scaleX = 1.0f;
        float scaleY = 1.0f;

        float[] translations = { 0.0f, 0.0f };

        float pivotX = x - pfImageView.getX();
        float pivotY = y - pfImageView.getY();

        // The offset keeps the tapped point in place: pivot 300 with a limit of 3 gives 300 × (1 -
        // 3) = -600.
        if (pfImageView.getScaleX() == 1) {
            float maxScaleX = pfImageView.getBitmapWidth() * 6.0f / pfImageView.getWidth();
            float factor = 1 - maxScaleX;

            // Calculate new translations
            translations[0] = pivotX * factor;
            translations[1] = pivotY * factor;

            scaleX = maxScaleX;
            scaleY = maxScaleX;

            applyZoom(pfImageView, maxScaleX, translations);

            // Disallow pager to take events
            pager.requestDisallowInterceptTouchEvent(true);
        }
        else {
            // Zooming out lets the pager intercept swipes again.
            pager.requestDisallowInterceptTouchEvent(false);
        }

        animateImage(pfImageView, translations[0], translations[1], scaleX, scaleY);

    }

    /**
     * Reads one URI from the PhotoUri extra and adds it with an empty label; returning true lets
     * onCreate go on to build the views.
     */
    protected boolean loadPhotos() {
        // Retrieve photo URI
        String photoPath = getIntent().getStringExtra("PhotoUri");

        // Add to list
        items.add(new PhotoItem(Uri.parse(photoPath), ""));

        return true;
    }

    protected void initViews() {
        // The close button goes through handleBack, just as the back key does.
        topView = findViewById(BeautyCircleResourceIds.photo_view_top);

        View topCloseView = findViewById(BeautyCircleResourceIds.photo_view_close);
        topCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        NonSwipableViewPager pager = (NonSwipableViewPager)findViewById(BeautyCircleResourceIds.photo_view_pager);
        this.pager = pager;
        if (pager != null) {
            // Leaves a 20 px gap between pages.
            pager.setPageMargin(20);
            pager.setAdapter(pagerAdapter);
            // Jumps to the start page without animation.
            if (startPosition >= 0) {
                pager.setCurrentItem(startPosition, false);
            }

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int i) {
                    onPhotoPageSelected(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    // When scrolling settles, the pages on either side, found by their position
                    // tags, are reset so they show the fitted image when revisited.
                    if (i == ViewPager.SCROLL_STATE_IDLE) {
                        int currentItem = PhotoViewerActivity.this.pager.getCurrentItem();
                        resetView(PhotoViewerActivity.this.pager.findViewWithTag(currentItem-1));
                        resetView(PhotoViewerActivity.this.pager.findViewWithTag(currentItem+1));
                    }
                }
            });
        }
    }

    protected void toggleTopBar(MotionEvent e) {
        // INVISIBLE keeps the bar's layout space, so the pages do not move when it is hidden.
        this.topView.setVisibility(this.topView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    private int applyZoom(PfImageView pfImageView, float maxScaleX, float[] translations) {
        return 0;
    }

    protected void initGestureDetectors() {

        // Set gesture listener for detecting tap, double tap...
        gestureDetector = new GestureDetector(this, gestureListener);
        gestureDetector.setOnDoubleTapListener(gestureListener);

        scaleDetector = new ScaleGestureDetector(PhotoViewerActivity.this, scaleListener);
    }

    /**
     * Undoes pan and zoom; a null view, such as a missing neighbour at the ends of the list, is
     * ignored.
     */
    private void resetView(View view) {
        if (view == null)
            return;

        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.bc_activity_photo_viewer);

        // Get animation info.
        transitionRect = getIntent().getIntArrayExtra("TransitionRect");

        // When loadPhotos returns false, no views, detectors or base setup are initialised.
        if (loadPhotos()) {
            initViews();
            initGestureDetectors();
            initBaseActivity(savedInstanceState, false);
        }

    }

    @Override
    public void onDestroy() {
        Log.v();
        releaseResources();
        super.onDestroy();
    }
}
