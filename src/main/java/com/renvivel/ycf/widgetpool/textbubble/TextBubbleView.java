/*
 * Hosts text bubbles drawn by TextBubbleDrawer over a content rectangle that is aspect-fitted and
 * centered inside the view. Whenever the content size or the view size changes, contentBounds, a
 * MARGIN-inset rectangle and the default bubble size are recomputed, and touch points are made
 * relative to contentBounds before any hit test. On ACTION_DOWN, onTouch decides which bubble is
 * selected; later events go to that bubble and to a gesture detector whose single tap either flips
 * the bubble or opens a text-input dialog. The public setters and getters act on the "current"
 * bubble, which is the one at selectedIndex or else the last one added. renderTo scales every
 * bubble to draw into an output bitmap, and playHintAnimation fades the selected bubble's shadow
 * before deselecting it.
 */
package com.renvivel.ycf.widgetpool.textbubble;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.bubble.TextBubbleDrawer;
import com.renvivel.ycf.textbubble.utility.TextBubbleParser;
import com.renvivel.ycf.textbubble.utility.TextBubbleTemplate;
import com.renvivel.ycf.textbubble.utility.TypefaceUtils;
import com.renvivel.ycf.utility.AspectFitUtils;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.DialogUtils2;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TextBubbleView extends View implements View.OnTouchListener
{
    /**
     * Pixel margin between the content edges and insetBounds; it is read once, when the class is
     * loaded.
     */
    public static final int MARGIN = getFromGlobal();

    /**
     * Reads the margin dimension from the global resources and keeps 30 pixels if the lookup
     * throws, so the static initializer itself cannot fail.
     */
    private static final int getFromGlobal()
    {
        int margin = 30;
        try
        {
            margin = Globals.getInstance().getResources().getDimensionPixelSize(R.dimen.text_bubble_margin);
        }
        catch (Exception e)
        {
        }
        return margin;
    }

    /**
     * Pixel size of the content; both values must be positive before contentBounds is computed.
     */
    private int contentWidth, contentHeight;
    /**
     * Font name recorded for each bubble and returned by getCurrentFontName; the shown code adds
     * entries when a template or font is applied but never removes them.
     */
    private Map<TextBubbleDrawer, String> fontNames;
    /**
     * Side length given to a newly added bubble; it starts at 320 and becomes half the shorter
     * side of contentBounds once that is known.
     */
    private float bubbleSize = 320.0f;

    /**
     * Bubbles in drawing order: later entries are drawn on top and are hit-tested first in
     * onTouch.
     */
    private List<TextBubbleDrawer> textBubbles;
    /**
     * Where the content sits in view coordinates; onDraw clips to it and touch points are shifted
     * by its top-left corner.
     */
    private RectF contentBounds;
    /**
     * Content-relative rectangle MARGIN pixels inside contentBounds, passed to the selected
     * bubble's onTouch.
     */
    private RectF insetBounds;
    private Bitmap rotateControlBitmap, flipControlBitmap, mirrorControlBitmap;

    private GestureDetector gestureDetector;
    /**
     * Bubble that receives forwarded touches and shows its outline, or null when nothing is
     * selected.
     */
    private TextBubbleDrawer selectedTextBubble = null;
    /**
     * Index read by getCurrentTextBubble; onTouch sets it only when a touch selects a different
     * bubble, and an out-of-range value is reset to -1.
     */
    private int selectedIndex = -1;
    /**
     * Running hint animation, or null; every touch stops it.
     */
    private AnimatorSet animatorSet = null;
    /**
     * Text last submitted in the edit dialog, or null if none; applyTemplate passes it to the
     * bubble.
     */
    private String lastText = null;

    public TextBubbleView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        initView();
    }

    public TextBubbleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Forward the touch to the selected bubble, and to the gesture detector
     * when the bubble or its flip handle is hit.
     */
    private void dispatchSelectedTouch(MotionEvent e, float xRel, float yRel)
    {
        // The bubble receives every forwarded event, together with the content offset and
        // insetBounds. The gesture detector is fed only when the point is on the bubble or on its
        // flip handle, so a tap elsewhere cannot flip the bubble or open the edit dialog.
        if (selectedTextBubble != null)
        {
            selectedTextBubble.onTouch(this, e, contentBounds.left, contentBounds.top, insetBounds);

            if (selectedTextBubble.hitBubble(xRel, yRel) || selectedTextBubble.hitFlipHandle(xRel, yRel))
            {
                gestureDetector.onTouchEvent(e);
            }
        }
    }

    /**
     * Reset shadow alpha and optionally remove selection.
     */
    private void resetSelectedBubble(boolean shouldDeselect)
    {
        // Used when a hint animation stops; nothing happens if no bubble is selected.
        if (selectedTextBubble == null)
        {
            return;
        }

        // Restores full shadow opacity, undoing the fade from playHintAnimation.
        selectedTextBubble.setShadowAlpha(255);

        if (shouldDeselect)
        {
            selectedTextBubble.setShowOutline(false);
            selectedTextBubble = null;
        }

        invalidate();
    }

    /**
     * Opens a bottom text input prefilled with the bubble's text. On submit, the text is stored in
     * lastText and set on the bubble, and the view redraws.
     */
    private void showTextEditDialog(final TextBubbleDrawer bubble)
    {
        DialogUtils2.showBottomTextInput(getContext(),
                       bubble.getText(),
                       1,
                       getResources().getString(R.string.dialog_Ok),
                       new DialogUtils2.TextInputListener()
                       {
                           @Override
                           public boolean onSubmit(String str)
                           {
                               lastText = str;
                               bubble.setTextInternal(str, true);
                               invalidate();
                               return true;
                           }
                       });
    }

    private void putFontName(TextBubbleDrawer bubble, String fontName)
    {
        fontNames.put(bubble, fontName);
    }

    private TextBubbleDrawer getCurrentTextBubble()
    {
        // The current text bubble is the last selected one, or the last added one if none is selected.
        final int size = textBubbles.size();
        // Falling back to the last bubble also covers a stale index; with an empty list the result
        // is null, which every caller checks.
        if (selectedIndex < 0 || selectedIndex >= size)
        {
            selectedIndex = -1;
            return (size > 0) ? textBubbles.get(size - 1) : null;
        }
        else
        {
            return textBubbles.get(selectedIndex);
        }
    }

    /**
     * Returns -1 when nothing is selected; indexOf also gives -1 if the selected bubble is no
     * longer in the list.
     */
    private int getCurrentTextBubbleIndex()
    {
        if (selectedTextBubble == null)
        {
            return -1;
        }
        return textBubbles.indexOf(selectedTextBubble);
    }

    private void updateContentPosition()
    {
        // setContentSize and onSizeChanged can arrive in either order, so the layout waits until
        // both sizes are known.
        if (getWidth() <= 0 || getHeight() <= 0 || contentWidth <= 0 || contentHeight <= 0)
        {
            Log.i("BC_LOG", "calculateContentPosition() some parameter is <= 0.");
            return;
        }

        contentBounds = AspectFitUtils.computeCenteredRect(getWidth(), getHeight(), contentWidth, contentHeight);
        // insetBounds is content-relative, so it starts at MARGIN rather than at
        // contentBounds.left. sort() swaps reversed edges: a content width of 40 with a margin of
        // 30 gives left 30 and right 10, which become 10 and 30.
        insetBounds.set(MARGIN, MARGIN, contentBounds.width() - MARGIN, contentBounds.height() - MARGIN);
        insetBounds.sort();
        // For example, an 800x600 content rectangle gives bubbles a side of 300.
        bubbleSize = Math.min(contentBounds.width(), contentBounds.height()) / 2.0f;
        invalidate();
    }

    private void stopAnimation()
    {
        stopAnimatorSet(true);
    }

    /**
     * The selected bubble is reset only when an animation was actually running. onTouch passes
     * false so the touched bubble stays selected, while an animation that ends passes true.
     */
    private void stopAnimatorSet(boolean shouldDeselect)
    {
        if (animatorSet != null)
        {
            animatorSet.cancel();
            animatorSet = null;
            resetSelectedBubble(shouldDeselect);
        }
    }

    /**
     * This function won't release the Bitmap resources.
     */
    private void deselectAll()
    {
        // Leaves selectedIndex unchanged, so getCurrentTextBubble still returns the same bubble;
        // callers handle the redraw.
        selectedTextBubble = null;
        for (TextBubbleDrawer bubble : textBubbles)
        {
            bubble.setShowOutline(false);
        }
    }

    /**
     * Select the current text bubble and may invalidate.
     */
    private void selectCurrentTextBubble()
    {
        // Goes through getCurrentTextBubble, so without a touch-chosen index it picks the last
        // bubble added.
        selectedTextBubble = getCurrentTextBubble();
        if (selectedTextBubble != null)
        {
            selectedTextBubble.setShowOutline(true);
            invalidate();
        }
    }

    private void initView()
    {
        // In the layout editor all setup is skipped and the fields stay null; onDraw returns early
        // for the same reason.
        if (isInEditMode())
        {
            return;
        }

        contentBounds = new RectF();
        insetBounds = new RectF();
        textBubbles = new LinkedList<TextBubbleDrawer>();
        final Resources res = getResources();
        // These control bitmaps are shared by every bubble created in addTextBubble and are
        // released in recycle.
        rotateControlBitmap = BitmapUtils2.decodeResourceSafely(res, R.drawable.btnl_rotate_control_n);
        flipControlBitmap = BitmapUtils2.decodeResourceSafely(res, R.drawable.btnl_flip_control_n);
        mirrorControlBitmap = BitmapUtils2.decodeResourceSafely(res, R.drawable.btnl_flip_control_n);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // Same content-relative coordinates as in onTouch.
                final float xRel = e.getX() - contentBounds.left;
                final float yRel = e.getY() - contentBounds.top;
                if (selectedTextBubble != null)
                {
                    // The flip handle takes priority over the bubble body; a tap on the body opens
                    // the text editor.
                    if (selectedTextBubble.hitFlipHandle(xRel, yRel))
                    {
                        selectedTextBubble.toggleFlip();
                        invalidate();
                        return true;
                    }
                    else if (selectedTextBubble.hitBubble(xRel, yRel))
                    {
                        showTextEditDialog(selectedTextBubble);
                        return true;
                    }
                }
                return false;
            }
        });

        fontNames = new HashMap<TextBubbleDrawer, String>();
        // The view listens to its own touches, so onTouch below handles every event.
        setOnTouchListener(this);
    }

    private boolean isSelectedTouched(float xRel, float yRel)
    {
        // True only for the selected bubble's resize or flip handle, not for its body.
        TextBubbleDrawer bubble = selectedTextBubble;
        return bubble != null && (bubble.hitResizeHandle(xRel, yRel) || bubble.hitFlipHandle(xRel, yRel));
    }

    private boolean isSelectedOrHandleTouched(float xRel, float yRel)
    {
        // Adds a hit on the selected bubble's body; callers must ensure that a bubble is selected.
        return isSelectedTouched(xRel, yRel) || selectedTextBubble.hitBubble(xRel, yRel);
    }

    public void recycle()
    {
        // Empties the list and recycles each bubble, then the shared control bitmaps.
        while (textBubbles.size() > 0)
            textBubbles.remove(0).recycle();

        BitmapUtils2.recycleBitmap(rotateControlBitmap);
        rotateControlBitmap = null;

        BitmapUtils2.recycleBitmap(flipControlBitmap);
        flipControlBitmap = null;

        BitmapUtils2.recycleBitmap(mirrorControlBitmap);
        mirrorControlBitmap = null;
    }

    public void renderTo(Bitmap bitmap)
    {
        // Invalid output bitmaps are ignored.
        if (!BitmapUtils2.isBitmapValid(bitmap))
        {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // Maps content coordinates to output pixels; a 1600-pixel-wide bitmap over an 800-wide
        // contentBounds gives a scale of 2. Every bubble is scaled before drawing and reset
        // afterwards, so drawing on screen is not affected.
        float scale = bitmap.getWidth() / contentBounds.width();
        for (TextBubbleDrawer bubble : textBubbles)
        {
            bubble.setScale(scale);
        }
        for (TextBubbleDrawer bubble : textBubbles)
        {
            // Drawn with true, whereas onDraw passes false.
            bubble.draw(canvas, true);
        }
        for (TextBubbleDrawer bubble : textBubbles)
        {
            bubble.resetScale();
        }
    }

    public void setContentSize(final int width, final int height)
    {
        contentWidth = width;
        contentHeight = height;
        // Recomputes the layout at once if the view already has a size.
        updateContentPosition();
    }

    public void setCurrentBgOpacity(int opacityInt)
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            return;
        }

        // Maps a 0–100 percentage to an alpha of 0–255 with truncation: 50 becomes 127. The
        // matching getter turns 127 back into 49.
        double opacityRatio = opacityInt / 100.0;
        bubble.setBitmapAlpha((int) (opacityRatio * 255.0));
        invalidate();
    }

    public void setCurrentFillColor(int color)
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            return;
        }

        bubble.setFillColor(color);
        invalidate();
    }

    public void setCurrentEnabled(boolean enabled)
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            return;
        }

        // getCurrentBubbleState and isCurrentTextBubbleEditable read back this same shadow flag.
        bubble.setShadowEnabled(enabled);
        invalidate();
    }

    public void setCurrentStrokeColor(int color)
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            return;
        }

        bubble.setStrokeColor(color);
        invalidate();
    }

    public void applyTemplate(TextBubbleTemplate template)
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null || template == null)
        {
            return;
        }

        // A font name is recorded only if the bubble has no typeface set yet, so a font chosen
        // through setCurrentFont keeps its recorded name.
        if (!bubble.isTypefaceSet())
        {
            putFontName(bubble, template.font);
        }
        bubble.applyTemplate(template, lastText);
        invalidate();
    }

    public void setCurrentTextFillOpacity(int opacityInt)
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            return;
        }

        double opacityRatio = opacityInt / 100.0;
        bubble.setFillAlpha((int) (opacityRatio * 255.0));
        invalidate();
    }

    public void setCurrentTextStrokeOpacity(int opacityInt)
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            return;
        }

        double opacityRatio = opacityInt / 100.0;
        bubble.setStrokeAlpha((int) (opacityRatio * 255.0));
        invalidate();
    }

    public void setCurrentFont(String filePath, String fontName)
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            return;
        }

        // If the typeface cannot be loaded, neither the bubble nor the recorded name changes.
        Typeface typeface = TypefaceUtils.getTypefaceInDir(filePath, fontName);
        if (typeface != null)
        {
            putFontName(bubble, fontName);
            bubble.setTypeface(typeface);
            invalidate();
        }
    }

    /** Whether the current bubble is switched on (its shadow drawn); false without a bubble. */
    public boolean getCurrentBubbleState()
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        return bubble != null && bubble.isShadowEnabled();
    }

    public int getCurrentBgOpacity()
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            // With no bubble, opacity getters report 100, color getters 0 and name getters null.
            return 100;
        }

        // Inverse of setCurrentBgOpacity, truncating: an alpha of 255 gives 100 and 127 gives 49.
        return (int) ((bubble.getBitmapAlpha() / 255.0) * 100.0);
    }

    public int getCurrentFillColor()
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            return 0x00000000;
        }

        return bubble.getFillColor();
    }

    public String getCurrentFontName()
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            return null;
        }

        return fontNames.get(bubble);
    }

    public int getCurrentStrokeColor()
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            return 0x00000000;
        }

        return bubble.getStrokeColor();
    }

    public String getCurrentTemplateName()
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            return null;
        }

        return bubble.getTemplateId();
    }

    public int getCurrentTextFillOpacity()
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            return 100;
        }

        return (int) (bubble.getFillAlpha() / 255.0 * 100.0);
    }

    public int getCurrentTextStrokeOpacity()
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        if (bubble == null)
        {
            return 100;
        }

        return (int) (bubble.getStrokeAlpha() / 255.0 * 100.0);
    }

    public void addTextBubble(TextBubbleTemplate template, boolean shouldSelect)
    {
        // At most one bubble is kept; an extra call only logs and returns, even before the null
        // check on the template.
        if (textBubbles.size() >= 1)
        {
            Log.i("BC_LOG", "Exceed maximum number of text bubbles.");
            return;
        }
        if (template == null)
        {
            throw new NullPointerException("textBubbleTemplate cannot be null.");
        }

        TextBubbleDrawer bubble = new TextBubbleDrawer(rotateControlBitmap, flipControlBitmap, mirrorControlBitmap, template);
        // Centers the bubble in the content: for an 800x600 content rectangle and size 300, the
        // offset is (250, 150).
        bubble.setOffset(Math.round((contentBounds.width() - bubbleSize) / 2.0f), Math.round((contentBounds.height() - bubbleSize) / 2.0f));
        bubble.setSize(bubbleSize, bubbleSize);
        bubble.setOrigin(bubbleSize, bubbleSize);

        String text = template.getText();
        // No text in the template, use the default string.
        if (text == null)
        {
            text = getResources().getString(R.string.scene_template_default_string);
            // hasText records whether the template supplied its own text or the default string is
            // being used.
            bubble.hasText = false;
        }
        else
        {
            bubble.hasText = true;
        }
        bubble.setText(text);

        textBubbles.add(bubble);

        if (shouldSelect)
        {
            // Clears every outline, then selects through getCurrentTextBubble and records the
            // template's font for the new bubble.
            deselectAll();
            selectCurrentTextBubble();
            putFontName(bubble, template.font);
            invalidate();
        }
    }

    /**
     * Render all text bubbles on the canvas.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (isInEditMode())
        {
            return;
        }

        // Clipping and translating let the bubbles draw in the same content-relative coordinates
        // that touch handling uses.
        canvas.save();
        canvas.clipRect(contentBounds);
        canvas.translate(contentBounds.left, contentBounds.top);
        for (TextBubbleDrawer bubble : textBubbles)
        {
            bubble.draw(canvas, false);
        }
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        updateContentPosition();
    }

    @Override
    public boolean onTouch(View v, MotionEvent e)
    {
        // Any touch stops the hint animation but keeps the current selection.
        stopAnimatorSet(false);

        final float xRel = e.getX() - contentBounds.left;
        final float yRel = e.getY() - contentBounds.top;
        // Only ACTION_DOWN can change the selection; every other action is forwarded to the
        // selected bubble.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            TextBubbleDrawer orig = selectedTextBubble;
            if (contentBounds.contains(e.getX(), e.getY()))
            {
                final int currIndex = getCurrentTextBubbleIndex();
                boolean isCurrentTouched = isSelectedTouched(xRel, yRel);
                int i, count = textBubbles.size();
                // Scans from the topmost bubble down. Only the currently selected index also
                // counts a hit on its resize or flip handle; all others need a hit on the body. If
                // nothing is hit, i ends at -1.
                for (i = count - 1; i >= 0; --i)
                {
                    TextBubbleDrawer next = textBubbles.get(i);
                    // For bubble whose index is greater than the current
                    // index, select anyway if touched.
                    if ((i > currIndex && next.hitBubble(xRel, yRel)) ||
                        // Otherwise, select if the touch point is inside
                        // the bubble or its handles.
                        (i == currIndex && (next.hitBubble(xRel, yRel) || isCurrentTouched)) ||
                        // Otherwise, make sure inside the bubble.
                        (i < currIndex && next.hitBubble(xRel, yRel)))
                    {
                        break;
                    }
                }
                // If the previous selected is not touched, select one is touched if any.
                deselectAll();
                selectedTextBubble = orig;
                // A touch on empty content toggles the selection: if nothing was selected, the
                // current bubble is selected; otherwise the selection is cleared.
                if (i == -1)
                {
                    // Not touched any.
                    if (selectedTextBubble == null)
                    {
                        selectCurrentTextBubble();
                    }
                    else
                    {
                        selectedTextBubble = null;
                        invalidate();
                    }
                }
                else
                {
                    // A different bubble becomes selected and its index is recorded. Touching the
                    // same bubble forwards the down event only when its body or handles are hit.
                    // Either way the outline is shown again.
                    if (textBubbles.get(i) != orig)
                    {
                        selectedTextBubble = textBubbles.get(i);
                        selectedIndex = i;
                        invalidate();
                    }
                    else
                    {
                        if (isSelectedOrHandleTouched(xRel, yRel))
                        {
                            dispatchSelectedTouch(e, xRel, yRel);
                        }
                    }
                    selectedTextBubble.setShowOutline(true);
                }
            }
            else if (selectedTextBubble == null)
            {
                // A touch outside the content selects the current bubble if none is selected, and
                // deselects otherwise.
                selectCurrentTextBubble();
            }
            else
            {
                deselectAll();
                // Redraw only if something was selected before.
                if (orig != null)
                    invalidate();
            }
        }
        else
        {
            dispatchSelectedTouch(e, xRel, yRel);
        }

        // The event is reported as consumed only while a bubble is selected.
        return (selectedTextBubble != null);
    }

    public void playHintAnimation()
    {
        // Any running animation is cancelled first, which also deselects its bubble.
        stopAnimation();

        List<Animator> anims = new ArrayList<Animator>();

        // Delay.
        {
            // A single-value animator used purely as a 2000 ms pause before the fade.
            ValueAnimator anim = ValueAnimator.ofInt(0);
            anim.setDuration(2000);
            anim.setInterpolator(new LinearInterpolator());
            anims.add(anim);
        }

        // Fade Out.
        {
            // Over 300 ms the selected bubble's shadow alpha goes from 255 down to 0.
            ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.0f);
            anim.setDuration(300);
            anim.setInterpolator(new LinearInterpolator());
            anims.add(anim);

            class FadeListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener
            {
                /**
                 * Once set, later updates only take the cancel branch.
                 */
                private boolean finished = false;

                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    float value = (Float) animation.getAnimatedValue();

                    // If the selection disappears during the fade, the whole set is cancelled and
                    // the listener marks itself finished.
                    if (!finished && selectedTextBubble != null)
                    {
                        selectedTextBubble.setShadowAlpha((int) (value * 255));
                        invalidate();
                    }
                    else
                    {
                        if (animatorSet != null)
                        {
                            animatorSet.cancel();
                            animatorSet = null;
                        }
                        finished = true;
                    }
                }

                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // After the fade, stopAnimatorSet(true) restores full shadow alpha and
                    // deselects the bubble.
                    stopAnimatorSet(true);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            }

            FadeListener listener = new FadeListener();
            anim.addUpdateListener(listener);
            anim.addListener(listener);
        }

        animatorSet = new AnimatorSet();
        // The delay and the fade run one after the other.
        animatorSet.playSequentially(anims);
        animatorSet.start();
    }

    public void addDefaultBubble()
    {
        // Nothing happens if the asset cannot be parsed into a template.
        TextBubbleTemplate template = TextBubbleParser.parseTemplateFromAsset(TextBubbleParser.DIRECTORY + "textbubble000.xml");
        if (template != null)
        {
            template.setDisabled(true);
            // If a bubble already exists, addTextBubble returns without adding, and the select and
            // font steps below act on the existing bubble.
            addTextBubble(template, false);
            selectCurrentTextBubble();
            TextBubbleDrawer bubble = getCurrentTextBubble();
            if (bubble != null)
                putFontName(bubble, template.font);
        }
    }

    public boolean isCurrentTextBubbleEditable()
    {
        TextBubbleDrawer bubble = getCurrentTextBubble();
        // Reads the same shadow flag as getCurrentBubbleState.
        return (bubble != null) && bubble.isShadowEnabled();
    }
}
