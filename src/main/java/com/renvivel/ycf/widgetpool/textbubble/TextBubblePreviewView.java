/*
 * Shows the current photo with an editable text-bubble overlay and writes the overlay into the
 * image's edit history. When the activity is created, the full-scale image is loaded on a
 * background thread into originalBitmap and shown. The TextBubbleView is sized to that image, and
 * a default bubble is added once the view has been laid out. Three sub-menus (bubble on/off and
 * template, font, color) are created lazily, reused from fields, and swapped into one shared
 * container; their callbacks forward every edit to textBubbleView. applyImage draws the bubbles
 * onto a copy of the image in the background and saves the result as a text-bubble state.
 */
package com.renvivel.ycf.widgetpool.textbubble;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.renvivel.ycf.R;
import com.renvivel.ycf.TaskHandle;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.kernelctrl.callback.CallbackFragment;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.status.WrappedSessionManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.textbubble.utility.FontCatalog;
import com.renvivel.ycf.textbubble.utility.TextBubbleTemplate;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.widgetpool.panel.framepanel.FramePanel;
import com.renvivel.ycf.widgetpool.panel.textbubblepanel.TextBubblePanel;
import com.renvivel.ycf.widgetpool.textbubble.submenu.BubbleSubMenuFragment;
import com.renvivel.ycf.widgetpool.textbubble.submenu.ColorSubmenuFragment;
import com.renvivel.ycf.widgetpool.textbubble.submenu.FontSubMenuFragment;
import com.renvivel.ycf.widgetpool.toolbar.TopToolBar;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

public class TextBubblePreviewView extends CallbackFragment implements NetworkManager.RemovalListener {
    private ImageView imageView;
    private TextBubbleView textBubbleView;
    /**
     * Full-scale copy of the current image with no bubbles drawn on it; saveAndRender copies it on
     * each apply, so it stays clean across repeated applies.
     */
    private Bitmap originalBitmap;
    /**
     * Read without a null check by showOnOffMenu and showColorMenu, so setPanel must be called
     * before either menu is shown.
     */
    TextBubblePanel panel;
    /**
     * The sub-menu currently attached to the shared container, or null after removeSubMenu;
     * refreshSubMenu dispatches on its runtime type.
     */
    private Fragment subMenuFragment;
    private OnEnabledChangedListener enabledChangedListener;
    /**
     * Set when the default bubble is added before the on/off menu exists, and cleared by
     * showOnOffMenu once it has requested the downloaded selection.
     */
    private boolean pendingOnOffShow = false;
    private BubbleSubMenuFragment onOffSubMenu;
    private FontSubMenuFragment fontSubMenu;
    private ColorSubmenuFragment colorSubMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_bubble_preview_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadOriginalBitmap looks views up through getView(), so it has to run after onCreateView
        // has returned the inflated layout.
        loadOriginalBitmap();
    }

    /**
     * 從頭 render 文字泡泡貼圖.
     * 1. 發 Task render 圖案.
     * 2. 存進 session, 再存 status.
     */
    private void renderFromStatus(final FramePanel.OnFinishCallback callback){
        // Unlike saveAndRender, this pass starts from the session's initial state buffer rather
        // than from originalBitmap; the work runs on the thread pool and onPostExecute runs back
        // on the UI thread.
        new AsyncTask<Void, Void, ImageBufferWrapper>() {
            @Override
            protected ImageBufferWrapper doInBackground(Void... voids) {
                long srcID = StatusManager.getInstance().getCurrentImageId();
                // The cast assumes the edit state for the current image is a
                // WrappedSessionManager.
                WrappedSessionManager sm = (WrappedSessionManager) StatusManager.getInstance().getEditState(srcID);
                ImageBufferWrapper originalBuffer = sm.getOrCreateInitState().getWrapper();

                // The buffer's width and height are cast to int to size an ARGB_8888 bitmap, and
                // the initial-state pixels are copied into it before the bubbles are drawn on top.
                Bitmap bitmap = BitmapUtils2.createBitmap((int) originalBuffer.getWidth(), (int) originalBuffer.getHeight(), Bitmap.Config.ARGB_8888);
                originalBuffer.copyToBitmap(bitmap);
                textBubbleView.renderTo(bitmap);
                ImageBufferWrapper imageBufferWrapper = new ImageBufferWrapper();
                imageBufferWrapper.initFromBitmap(bitmap);
                BitmapUtils2.recycleBitmap(bitmap);

                return imageBufferWrapper;
            }

            @Override
            protected void onPostExecute(ImageBufferWrapper wrapper) {

                long srcID = StatusManager.getInstance().getCurrentImageId();
                boolean ans = StatusManager.getInstance().hasEditState(srcID);
                // With no edit state for this image, a PANEL_NONE entry is built from the current
                // full-scale buffer, using that buffer's own width and height and no rotation.
                if(!ans){
// Push None state in if not exists
                    ImageBufferWrapper lastImageBuffer = ViewEngine.getInstance().getImageBuffer(srcID, 1.0, null);

                    ImageState.EditStatusBuilder builder = ImageState.builder();
                    builder.setImageId(srcID);
                    builder.setWidth(lastImageBuffer.getWidth());
                    builder.setHeight(lastImageBuffer.getHeight());
                    builder.setOrientation(UIImageOrientation.ImageRotate0);
                    builder.reset();
                    builder.setPanel(StatusManager.Panel.PANEL_NONE);

                    ImageState imageState = builder.build();
                    StatusManager.loadState(imageState, lastImageBuffer, null);
                }
// Save the image with text bubbles.
                ImageState.EditStatusBuilder builder = ImageState.builder();
                builder.setImageId(srcID);
                // The size comes from the rendered wrapper, which matches the initial-state buffer
                // it was drawn from.
                builder.setWidth(wrapper.getWidth());
                builder.setHeight(wrapper.getHeight());
                builder.setOrientation(UIImageOrientation.ImageRotate0);
                builder.reset();
                builder.setPanel(StatusManager.Panel.PANEL_TEXT_BUBBLE);

                ImageState imageState = builder.build();
                WrappedSessionManager sessionManager = (WrappedSessionManager) StatusManager.getInstance().getEditState(srcID);
                // The wrapper is released right after saveStateWrapped. saveAndRender does not use it and
                // renders again from originalBitmap.
                sessionManager.saveStateWrapped(imageState, wrapper);
                wrapper.release();

                // The caller's callback is not called here; it is passed on, so it fires only when
                // saveAndRender finishes.
                saveAndRender(callback);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }



    /**
     * Render text bubbles onto the original image, then save & update current ImageState.
     */
    private void saveAndRender(final FramePanel.OnFinishCallback callback){
        // Returns null when originalBitmap is not valid, for example when loading failed or has
        // not finished yet. Otherwise it draws the bubbles on a copy and wraps the copy.
        new AsyncTask<Void, Void, ImageBufferWrapper>() {
            @Override
            protected ImageBufferWrapper doInBackground(Void... voids) {
                if (!Bitmaps.isValid(originalBitmap))
                    return null;

                Bitmap bitmap = BitmapUtils2.copyBitmap(originalBitmap, false);
                textBubbleView.renderTo(bitmap);
                ImageBufferWrapper imageBufferWrapper = new ImageBufferWrapper();
                imageBufferWrapper.initFromBitmap(bitmap);
                BitmapUtils2.recycleBitmap(bitmap);

                return imageBufferWrapper;
            }

            @Override
            protected void onPostExecute(final ImageBufferWrapper wrapper) {

                // Even with nothing to save, the callback is still completed so the caller is not
                // left waiting.
                if(wrapper == null){
                    callback.onComplete();
                    return;
                }

                long srcID = StatusManager.getInstance().getCurrentImageId();
                boolean ans = StatusManager.getInstance().hasEditState(srcID);
                if(!ans){
// Push None state in if not exists
                    ImageBufferWrapper lastImageBuffer = ViewEngine.getInstance().getImageBuffer(srcID, 1.0, null);

                    ImageState.EditStatusBuilder builder = ImageState.builder();
                    builder.setImageId(srcID);
                    builder.setWidth(lastImageBuffer.getWidth());
                    builder.setHeight(lastImageBuffer.getHeight());
                    builder.setOrientation(UIImageOrientation.ImageRotate0);
                    builder.reset();
                    builder.setPanel(StatusManager.Panel.PANEL_NONE);

                    ImageState imageState = builder.build();
                    // Held in a final local so the TaskHandle can release the buffer; it is
                    // released on complete, fail and cancel alike.
                    final ImageBufferWrapper noneBuffer = lastImageBuffer;
                    StatusManager.loadState(imageState, noneBuffer, new TaskHandle() {
                        @Override
                        public void complete() {
                            noneBuffer.release();
                        }

                        @Override
                        public void fail() {
                            noneBuffer.release();
                        }

                        @Override
                        public void cancel() {
                            noneBuffer.release();
                        }
                    });
                }
// Save the image with text bubbles.
                ImageState.EditStatusBuilder builder = ImageState.builder();
                builder.setImageId(srcID);
                builder.setWidth(wrapper.getWidth());
                builder.setHeight(wrapper.getHeight());
                builder.setOrientation(UIImageOrientation.ImageRotate0);
                builder.reset();
                builder.setPanel(StatusManager.Panel.PANEL_TEXT_BUBBLE);

                ImageState imageState = builder.build();
                // Each of the three outcomes releases the wrapper and calls callback.onComplete
                // once; only a successful load also dispatches a status notification.
                TaskHandle handle = new TaskHandle() {
                    @Override
                    public void complete() {
                        wrapper.release();
                        StatusManager.getInstance().dispatchNotify();
                        callback.onComplete();
                    }

                    @Override
                    public void fail() {
                        Log.i("TextBubblePreviewView", "saveImageState error");
                        wrapper.release();
                        callback.onComplete();
                    }

                    @Override
                    public void cancel() {
                        Log.i("TextBubblePreviewView", "saveImageState cancel");
                        wrapper.release();
                        callback.onComplete();
                    }
                };
                // The wrapper stays alive until one of the handle's methods releases it.
                StatusManager.loadState(imageState, wrapper, handle);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // textBubbleView is assigned in loadOriginalBitmap, so this relies on onActivityCreated
        // having run.
        textBubbleView.recycle();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Removal notifications are ignored here.
     */
    @Override
    public void onRemoved(long id) {

    }

    @Override
    public void bindFragment(Fragment fragment) {

    }

    /**
     * Looks up the two overlay views, then fetches the current image's buffer at scale 1.0 in the
     * background and copies it into a new ARGB_8888 bitmap. A null result means that either the
     * fetch or the copy failed.
     */
    private void loadOriginalBitmap() {
        View view = getView();
        imageView = (ImageView) view.findViewById(R.id.textBubbleImageView);
        textBubbleView = (TextBubbleView) view.findViewById(R.id.textBubbleView);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                long imageId = StatusManager.getInstance().getCurrentImageId();
                final ImageBufferWrapper imageBufferWrapper = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
                if (imageBufferWrapper == null) {
                    Log.i("TextBubblePreviewView", "getOriginalBuffer failed. imageId=" + imageId);
                    return null;
                }
                Bitmap bitmap;
                try {
                    bitmap = BitmapUtils2.createBitmap((int) imageBufferWrapper.getWidth(), (int) imageBufferWrapper.getHeight(), Bitmap.Config.ARGB_8888);
                    imageBufferWrapper.copyToBitmap(bitmap);
                } catch (Exception e) {
                    Log.e("TextBubblePreviewView", "createBitmap", e);
                    return null;
                } finally {
                    // Runs on success and on exception alike, so the fetched buffer is released
                    // whether or not the bitmap was created.
                    imageBufferWrapper.release();
                }
                return bitmap;
            }


            @Override
            protected void onPostExecute(Bitmap bitmap) {
                Log.d("TextBubblePreviewView", "isValidBitmap=" + BitmapUtils2.isBitmapValid(bitmap));
                // On failure the bitmap is recycled and the top toolbar's back action leaves the
                // panel. If the fragment manager or the toolbar is null, the method simply
                // returns.
                if(!BitmapUtils2.isBitmapValid(bitmap)) {
                    BitmapUtils2.recycleBitmap(bitmap);

                    FragmentManager mFragmentManager = getFragmentManager();
                    TopToolBar topToolBar = null;

                    if ( mFragmentManager != null ) {
                        topToolBar = ((TopToolBar) mFragmentManager.findFragmentById(R.id.topToolBar));
                    }

                    if (topToolBar != null) {
                        topToolBar.onBackClick();
                    }

                    return;
                }

                originalBitmap = bitmap;
                imageView.setImageBitmap(originalBitmap);
                // The overlay's content size is the image's pixel size, not the on-screen size of
                // the view.
                textBubbleView.setContentSize(originalBitmap.getWidth(), originalBitmap.getHeight());

                // Polls every 50 ms until textBubbleView reports a positive width and height, then
                // adds the default bubble. The on/off menu is told to select right away if it
                // exists; otherwise pendingOnOffShow defers that to showOnOffMenu.
                textBubbleView.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        if (textBubbleView.getWidth() > 0 && textBubbleView.getHeight() > 0) {
                            textBubbleView.addDefaultBubble();
                            if (onOffSubMenu != null) {
                                onOffSubMenu.requestDownloadedSelect();
                            } else {
                                pendingOnOffShow = true;
                            }
                            textBubbleView.invalidate();
                        } else {
                            // View may not be inflated yet. Check later.
                            textBubbleView.postDelayed(this, 50);
                        }
                    }
                }, 50);

                releaseListener();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears the container's child views even when no sub-menu fragment is set, and nulls
     * subMenuFragment so refreshSubMenu becomes a no-op.
     */
    private void removeSubMenu() {
        Activity activity = getActivity();
        if (activity == null) return;
        FrameLayout subMenuContainer = (FrameLayout) activity.findViewById(R.id.tbSubMenuContainer);
        subMenuContainer.removeAllViews();

        if (subMenuFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(subMenuFragment);
            transaction.commit();
            subMenuFragment = null;
        }
    }

    /**
     * Replaces whatever is in the container and stores the fragment before committing. The cast
     * requires the host activity to be an EditViewActivity.
     */
    private void showSubMenu(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        Activity activity = getActivity();

        if (fragmentManager == null || activity == null) return;

        this.subMenuFragment = fragment;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.tbSubMenuContainer, subMenuFragment);
        transaction.commit();

        EditViewActivity editViewActivity = (EditViewActivity) activity;
        editViewActivity.attachToPage(this.subMenuFragment);
    }

    /**
     * The menu and its callbacks are created only once, but its flip and opacity values are
     * reloaded from the current bubble each time it is shown.
     */
    public void showOnOffMenu() {
        if (onOffSubMenu == null) {
            onOffSubMenu = new BubbleSubMenuFragment();
            onOffSubMenu.setFlipButton(panel.getView().findViewById(R.id.OnOffBtn));
            onOffSubMenu.setListener(new BubbleSubMenuFragment.BubbleSubMenuCallback() {
                @Override
                public void onFlipChanged(boolean enabled) {
                    textBubbleView.setCurrentEnabled(enabled);
                }

                @Override
                public void onTemplateSelected(TextBubbleTemplate template) {
                    textBubbleView.applyTemplate(template);
                }

                @Override
                public void onFullPanelToggled(boolean hidePreviewImage) {
                    // INVISIBLE hides the preview image and overlay while keeping their layout
                    // space, so toggling back does not resize the overlay.
                    if (imageView != null) imageView.setVisibility(hidePreviewImage ? View.INVISIBLE : View.VISIBLE);
                    if (textBubbleView != null) textBubbleView.setVisibility(hidePreviewImage ? View.INVISIBLE : View.VISIBLE);

                    FragmentManager mFragmentManager = getFragmentManager();
                    if ( mFragmentManager != null ) {
                        TopToolBar topToolBar = ((TopToolBar) mFragmentManager.findFragmentById(R.id.topToolBar));
                        topToolBar.setDisablePanelVisible(hidePreviewImage);
                    }
                }

                @Override
                public void onOpacityChanged(int percent) {
                    textBubbleView.setCurrentBgOpacity(percent);
                }

                @Override
                public void onEnabledChanged(boolean enabled) {
                    if (enabledChangedListener != null) enabledChangedListener.onEnabledChanged(enabled);
                }
            });
        }

        // Reading the state here, before showSubMenu, lets the menu open already showing the
        // current bubble's on/off state and background opacity.
        onOffSubMenu.setFlipSelected(textBubbleView.getCurrentBubbleState());
        onOffSubMenu.setOpacityProgress(textBubbleView.getCurrentBgOpacity());

        showSubMenu(onOffSubMenu);

        if (pendingOnOffShow) {
            onOffSubMenu.requestDownloadedSelect();
            pendingOnOffShow = false;
        }
    }

    /**
     * Bundled fonts are set by font name with a null path; other fonts are set by their extra path
     * and URL. A null item is ignored.
     */
    public void showFontMenu() {
        if (fontSubMenu == null) {
            fontSubMenu = new FontSubMenuFragment();
            fontSubMenu.setListener(new FontSubMenuFragment.FontSubMenuListener() {
                @Override
                public void onFontSelected(FontCatalog.FontItem item) {
                    if (item != null) {
                        if (item.isBundled()) {
                            textBubbleView.setCurrentFont(null, item.getFontName());
                        } else {
                            textBubbleView.setCurrentFont(item.getExtraPath(), item.getExtraUrl());
                        }
                    }
                }

                @Override
                public void onEnabledChanged(boolean enabled) {
                    if (enabledChangedListener != null) enabledChangedListener.onEnabledChanged(enabled);
                }
            });
        }

        // Passes the current font name on as a pending value that the menu receives before it is
        // shown.
        fontSubMenu.setPendingFontName(textBubbleView.getCurrentFontName());

        showSubMenu(fontSubMenu);
    }

    /**
     * Color ids are turned into colors with Color.parseColor, so each id must be a string it
     * accepts, such as "#FF0000"; anything else throws IllegalArgumentException.
     */
    public void showColorMenu() {
        if (colorSubMenu == null) {
            colorSubMenu = new ColorSubmenuFragment();
            // The color and border tab buttons come from the panel's view, so the panel must
            // already be laid out.
            colorSubMenu.setTabViews(panel.getView().findViewById(R.id.ColorFontBtn), panel.getView().findViewById(R.id.BorderFontBtn));
            colorSubMenu.setColorChangeListener(new ColorSubmenuFragment.ColorChangeListener() {

                @Override
                public void onColorOpacityChanged(int percent) {
                    textBubbleView.setCurrentTextFillOpacity(percent);
                }

                @Override
                public void onColorSelected(String colorId) {
                    textBubbleView.setCurrentFillColor(Color.parseColor(colorId));
                }

                @Override
                public void onBorderColorSelected(String strokeColorId) {
                    textBubbleView.setCurrentStrokeColor(Color.parseColor(strokeColorId));
                }

                @Override
                public void onBorderOpacityChanged(int percent) {
                    textBubbleView.setCurrentTextStrokeOpacity(percent);
                }
            });
        }
        // Fill and stroke colors are pushed from the current bubble each time the menu is shown,
        // so a reused menu tracks the selected bubble.
        colorSubMenu.setSelectedColor(textBubbleView.getCurrentFillColor());
        colorSubMenu.setSelectedBorderColor(textBubbleView.getCurrentStrokeColor());
        showSubMenu(colorSubMenu);
    }

    /**
     * Only the on/off and font menus are refreshed; when the color menu is shown, or no menu is
     * attached, nothing happens.
     */
    public void refreshSubMenu() {
        if (subMenuFragment instanceof BubbleSubMenuFragment) {
            ((BubbleSubMenuFragment) subMenuFragment).refresh();
        } else if (subMenuFragment instanceof FontSubMenuFragment) {
            ((FontSubMenuFragment) subMenuFragment).refresh();
        }
    }

    /**
     * An image id of -1 makes the method return without calling the callback. If the image already
     * has an edit state, rendering starts from the session's initial state; otherwise it goes
     * straight to saveAndRender, which pushes a none state first.
     */
    public void applyImage(FramePanel.OnFinishCallback callback) {
        long srcID = StatusManager.getInstance().getCurrentImageId();
        if(srcID == -1) return;

        boolean ans = StatusManager.getInstance().hasEditState(srcID);
        if(ans){
            renderFromStatus(callback);
        } else {
            saveAndRender(callback);
        }

    }

    public void hideSubMenu() {
        removeSubMenu();
    }

    /**
     * Receives onEnabledChanged from both the on/off and the font sub-menus; null is allowed and
     * silences both.
     */
    public void setListener(OnEnabledChangedListener listener) {
        this.enabledChangedListener = listener;
    }

    public void setPanel(TextBubblePanel textBubblePanel) {
        this.panel = textBubblePanel;
    }

    /**
     * Implemented by the host to hear the enabled flag that the on/off and font sub-menus report.
     */
    public interface OnEnabledChangedListener {
        void onEnabledChanged(boolean enabled);
    }
}
