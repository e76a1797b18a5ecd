/*
 * Shows one scene template rendered into an image view and lets the user edit it by tapping. A tap
 * on the text area opens a text input, a tap on the user-photo polygon opens a square crop, and a
 * tap anywhere else toggles the text highlight. Each change re-renders on a background AsyncTask
 * through TemplateRenderer, then rebuilds the tap areas from the new render and re-enables touch.
 * The same render setup backs applyTemplate, which loads the result as the current image's edit
 * state, and exportTemplate, which writes it out through the Exporter; both report through
 * ApplyCallback. setSceneTemplate must come after onActivityCreated, which sets the render size
 * and creates the highlight toggle.
 */
package com.renvivel.ycf.widgetpool.sceneBasicView;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.dialogs.AlertDialog;
import app.layer.TemplateRenderer;
import app.template.DeviceQuirks;
import app.template.TemplateLoader;

import com.torletro.roma.entity.Template;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.google.common.base.Joiner;
import com.imagechef.simplecrop.CropImage;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.TaskHandle;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DataEditCenter;
import com.renvivel.ycf.kernelctrl.networkmanager.download.FontDownloadTask;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.status.WrappedSessionManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.masteraccess.Exporter;
import com.renvivel.ycf.utility.AspectFitUtils;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.utility.PolygonUtils;
import com.renvivel.ycf.widgetpool.singleview.SingleViewFragment;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * For creating template and exporting.
 */
public final class SceneBasicFragment extends Fragment
{
    ///////////////////////
    // Internal Classes //
    ///////////////////////

    private class HighlightToggle
    {
        /**
         * True when the last toggle showed the highlight; the next toggle does the opposite.
         */
        private boolean toggled = false;

        public void toggle()
        {
            if (toggled) {
                textHighlightView.hide();
            } else {
                textHighlightView.show();
            }

            // Invert "toggled"
            toggled = !toggled;
        }

        /**
         * Clears only the flag, so the next toggle shows the highlight; the view's current
         * visibility is left as it is.
         */
        public void reset()
        {
            toggled = false;
        }
    }

    /**
     * Installed by setTouchEnabled; only ACTION_DOWN acts, and every event is consumed by
     * returning true.
     */
    private class ImageTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Find out which area was tapped
                    int vw = view.getWidth();
                    int vh = view.getHeight();
                    // Note that event position is relative to ImageView, but we want it
                    // relative to the whole template (i.e. image, possibly with padding).
                    float tapX = event.getX();
                    float tapY = event.getY();

                    // Account for any padding on sides of image
                    Point fitSize = AspectFitUtils.computeFitSize(vw, vh, imageSize[0], imageSize[1]);
                    // Offsets of the fitted image inside the view. For example, if the fit size is
                    // 1080x1080 in a 1080x1920 view, fitX is 0 and fitY is 420, so a tap at y=400
                    // falls on padding.
                    float fitX = (vw - fitSize.x) / 2.f;
                    float fitY = (vh - fitSize.y) / 2.f;
                    if (tapX < fitX || tapX > fitSize.x + fitX ||
                            tapY < fitY || tapY > fitSize.y + fitY) {
                        // Clicked on padding
                        highlightToggle.toggle();
                        return true;
                    }

                    // Tap areas are in fitted-image coordinates (see computeTemplateAreas), so the
                    // padding offset is subtracted before testing. The text area is checked first
                    // and wins where it overlaps the photo polygon. Both areas are null until the
                    // first render finishes.
                    if (templateArea != null) {
                        if (templateArea.contains(tapX - fitX, tapY - fitY)) {
                            // Show a dialog for editing the text field
                            showTextEditDialog();
                            return true;
                        }
                    }

                    // A tap inside the user-photo polygon opens the square crop activity; its
                    // result comes back in onActivityResult.
                    if (userPhotoPoints != null) {
                        if (PolygonUtils.containsPoint(userPhotoPoints, tapX - fitX, tapY - fitY)) {
                            launchCropImage();
                            return true;
                        }
                    }

                    // Tapped somewhere else
                    highlightToggle.toggle();
                    return true;
                default:
                    break;
            }

            // Other actions, such as move and up, are consumed without effect.
            return true;
        }
    }

    /**
     * Receives the text entered in the bottom input opened by showTextEditDialog.
     */
    private class TemplateTextEditListener implements DialogUtils2.TextInputListener
    {
        @Override
        public boolean onSubmit(final String newText)
        {
            // Stores the text as the title override and starts an asynchronous re-render without
            // highlight animation. The highlight is hidden right away, before that render
            // finishes.
            setTitleOverride(newText);
            textHighlightView.hide();
            return true;
        }
    }

    //////////////////////////
    // Interfaces & Classes //
    //////////////////////////

    public interface ApplyCallback
    {
        /**
         * Receives true only when the rendered image was fully applied or exported; every render
         * failure, error, cancel or missing prior state gives false.
         */
        void onFinished(boolean needsSaving);
    }

    //////////////////////
    // Member Variables //
    //////////////////////

    private static final String TAG = "SceneBasicView";

    /**
     * Null until setSceneTemplate is called; render, apply and export each return early while it
     * is null.
     */
    private Template template = null;
    /**
     * Text the user typed for the template, or null when never edited; resolveTitle decides when
     * it overrides the template's default.
     */
    private String templateTitle = null;
    /**
     * Text bounds and photo polygon, scaled into fitted-image coordinates by computeTemplateAreas
     * after each render; null when the template has none.
     */
    private RectF templateArea;
    private PointF[] userPhotoPoints;
    /**
     * Render size in pixels as {width, height}, set to a square of DeviceQuirks.baseWidth in
     * onActivityCreated.
     */
    private int[] imageSize;

    private ImageView sceneImageView;
    private TemplateTextHighlightView textHighlightView;
    private HighlightToggle highlightToggle;

    //////////////////
    // Private Code //
    //////////////////

    private String resolveTitle(Template template)
    {
        // Worked cases: default "Paris" with no override gives "Paris", and default "Paris" with
        // override "Rome" gives "Rome". An empty default with override "" gives "", since only a
        // null override falls back to the resource string.
        String retTitle = (template == null) ? null : template.getDefaultText();
        if (retTitle == null || retTitle.isEmpty()) {
            // Use the overridden title, falling back to the default string when there is none
            retTitle = templateTitle;
            if (retTitle == null) {
                retTitle = getString(R.string.scene_template_default_string);
            }
        } else if (templateTitle != null && !templateTitle.isEmpty()){
            retTitle = templateTitle;
        }

        return retTitle;
    }

    /**
     * Starts an asynchronous render of the current template into the scene image view; a null
     * template is ignored. showHighlight controls whether the text highlight animates when the
     * render lands.
     */
    private void renderTemplate(final boolean showHighlight)
    {
        if (template == null) {
            return;
        }
        // Render template in background with a progress dialog
        new AsyncTask<Void, Void, RenderResult>() {
            @Override
            protected RenderResult doInBackground(final Void... params)
            {
                Log.i(TAG, "Scene hanging bug::doInBackground");
                Bitmap bitmap = null;
                // Use the downloaded fonts folder, if there is one
                String path = FontDownloadTask.getFontsFolderPath(null);
                // Points the template loader at the downloaded fonts before text is laid out, when
                // the fonts folder path is non-empty.
                if (!path.isEmpty()) {
                    TemplateLoader.setExternalPath(path);
                    Log.d(TAG, "setExternalFontPath : " + path);
                }
                // Writes the resolved title into the shared template object before rendering.
                template.setText(resolveTitle(template));
                TemplateRenderer renderer = new TemplateRenderer(getActivity(), imageSize, template, resolveTitle(template), template.getTextColor(), template.getBgColor(), false);
                renderer.setTemplate(template);
                // Hands the renderer the cached bitmap obtained from Globals, plus a default photo
                // resource.
                renderer.setCachedBitmap(Globals.getInstance().getCachedBitmapCopy());
                renderer.setPhotoResId(R.drawable.photo_default);
                Log.i(TAG, "Scene hanging bug::renderTemplate::before");
                // Out-of-memory is returned as an error so onPostExecute can warn the user. Any
                // other exception is only logged, which leaves a result with a null bitmap and no
                // error.
                try {
                    bitmap = renderer.render();
                } catch (final OutOfMemoryError e) {
                    Log.e(TAG, "renderTemplate failed", e);
                    return new RenderResult(e);
                } catch (Exception e) {
                    Log.e(TAG, "Rendering error", e);
                }
                Log.i(TAG, "Scene hanging bug::renderTemplate::after");
                return new RenderResult(bitmap);
            }

            @Override
            protected void onPostExecute(RenderResult result)
            {
                // Runs on the main thread; the bitmap is set even when null, which clears the view
                // after a failed render.
                sceneImageView.setImageBitmap(result.bitmap);
                if (result.error instanceof OutOfMemoryError) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(R.string.memory_low_cannot_apply);
                    dialog.setPositiveButton(R.string.dialog_Ok, null);
                    dialog.show();
                }
                // Touch is re-enabled and the tap areas rebuilt only after the render, so taps are
                // tested against the layout of the bitmap just shown.
                setTouchEnabled(true);
                computeTemplateAreas(template);

                // If the fragment was detached during the render, getActivity is null and the
                // waiting cursor is not hidden here.
                Activity activity = getActivity();
                if (activity != null) {
                    Globals.getInstance().getDialogUtils().hideFromContext(activity);
                }

                // True only for a newly set template; title edits and crop returns re-render
                // without the animation.
                if (showHighlight) {
                    textHighlightView.updateHighlight(template, imageSize);
                    textHighlightView.startAnimation();
                }
            }

            // Show a loading dialog
            @Override
            protected void onPreExecute()
            {
                // Shown before the background work starts and hidden again in onPostExecute.
                Activity activity = getActivity();
                if (activity != null) {
                    Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(activity);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Records the rendered buffer in the current image's session before loadState replaces the
     * state. An initial state is created first when the session has no current one. getEditState
     * must return a WrappedSessionManager or the cast throws.
     */
    private void saveEditState(final ImageBufferWrapper buffer)
    {
        final long oriImageId = StatusManager.getInstance().getCurrentImageId();
        WrappedSessionManager sessManager = (WrappedSessionManager) StatusManager.getInstance().getEditState(oriImageId);
        if (sessManager.getWrappedManager().getCurrState() == null) {
            sessManager.getOrCreateInitState();
        }
        sessManager.saveStateWrapped(sessManager.getWrappedState(), buffer);
    }

    private void setTitleOverride(final String newText)
    {
        // An empty string is kept as the override; resolveTitle decides when it wins over the
        // template default.
        templateTitle = newText;
        // Suppress highlight animation on re-render
        renderTemplate(false);
    }

    /**
     * Must run after layout, since it reads the image view's size. Each scale is fitted size over
     * render size; for example, a 540-pixel fit of a 1080-pixel render gives 0.5.
     */
    private void computeTemplateAreas(Template template)
    {
        // Determine size of image view
        int vw = sceneImageView.getWidth();
        int vh = sceneImageView.getHeight();

        Point scaleDown = AspectFitUtils.computeFitSize(vw, vh, imageSize[0], imageSize[1]);
        float scaleX = scaleDown.x / (float) imageSize[0];
        float scaleY = scaleDown.y / (float) imageSize[1];

        templateArea = null;
        // Bounds come as {x, y, width, height} in render pixels. For example, {100, 200, 300, 50}
        // at scale 0.5 becomes the rectangle from 50,100 to 200,125.
        int[] rect = template.computeTextBounds(imageSize);
        if (rect != null) {
            // Build rectangle and scale down
            templateArea = new RectF((float) rect[0], (float) rect[1], rect[0] + (float) rect[2], rect[1] + (float) rect[3]);
            templateArea.set(templateArea.left * scaleX, templateArea.top * scaleY, templateArea.right * scaleX, templateArea.bottom * scaleY);
        }

        // Each polygon vertex is scaled by the same factors, so it stays aligned with templateArea
        // for hit testing.
        userPhotoPoints = null;
        ArrayList<PointF> points = template.getUserPhotoArea(imageSize);
        if (points == null) {
            Log.i(TAG, template.getName() + ": user photo area is null.");
        } else {
            userPhotoPoints = new PointF[points.size()];
            for (int i = 0; i < points.size(); i++) {
                PointF srcPoint = points.get(i);
                float x = srcPoint.x * scaleX;
                float y = srcPoint.y * scaleY;
                userPhotoPoints[i] = new PointF(x, y);
            }
        }
    }

    private void showTextEditDialog()
    {
        // Prefills the input with the title the render would use, so an unedited template shows
        // its default text.
        DialogUtils2.showBottomTextInput(getActivity(), resolveTitle(template), 1,
                                            getResources().getString(R.string.dialog_Ok),
                                            new TemplateTextEditListener());
    }

    private void launchCropImage()
    {
        // Asks the crop activity for a square result of baseWidth by baseWidth pixels. Request
        // code 3 is the value onActivityResult checks before it re-renders.
        Intent cropIntent = new Intent(getActivity(), CropImage.class);
        cropIntent.putExtra("image-path", (String)null);
        cropIntent.putExtra("scale", true);
        // Force crop to a square
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", DeviceQuirks.baseWidth);
        cropIntent.putExtra("outputY", DeviceQuirks.baseWidth);
        startActivityForResult(cropIntent, 3);
    }

    ///////////////////
    // Public Code   //
    ///////////////////

    public void applyTemplate(final ApplyCallback callback)
    {
        // Renders the template, turns it into the current image's edit state and reloads that
        // state; the callback gets true only when loadState completes. Without a template the
        // callback fires at once with false.
        if (template == null) {
            callback.onFinished(false);
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Uses the same renderer setup as renderTemplate. Early failures call the callback
                // from this worker thread.
                TemplateRenderer renderer = new TemplateRenderer(
                        getActivity(), imageSize, template, resolveTitle(template), template.getTextColor(), template.getBgColor(), false);
                renderer.setTemplate(template);
                renderer.setCachedBitmap(Globals.getInstance().getCachedBitmapCopy());
                renderer.setPhotoResId(R.drawable.photo_default);
                final Bitmap bitmap;
                try {
                    bitmap = renderer.render();
                } catch (final OutOfMemoryError e) {
                    Log.e(TAG, "applyTemplate render failed", e);
                    callback.onFinished(false);
                    return null;
                } catch (Exception e) {
                    Log.e(TAG, "applyTemplate rendering error", e);
                    callback.onFinished(false);
                    return null;
                }
                if (bitmap == null) {
                    callback.onFinished(false);
                    return null;
                }

                // The bitmap is recycled right after the buffer is initialized from it. From here
                // the buffer belongs to applyState and is released by finish on every outcome.
                ImageBufferWrapper rendered = new ImageBufferWrapper();
                rendered.initFromBitmap(bitmap);
                BitmapUtils2.recycleBitmap(bitmap);

                applyState(rendered);

                return null;
            }

            // Status 0 is success; 1 (fail), 2 (cancel) and 3 (no prior state) all report false.
            // The buffer is released before the callback runs.
            private void finish(ImageBufferWrapper rendered, int status) {
                rendered.release();
                callback.onFinished(status == 0);
            }

            private void applyState(final ImageBufferWrapper rendered) {
                final long newImageId = StatusManager.getInstance().getCurrentImageId();
                // The new state starts from the image's existing state, with the rendered size, a
                // reset builder and the scene panel. With no existing state the apply ends with
                // status 3.
                final ImageState oldEditState = StatusManager.getInstance().getImageState(newImageId);
                if (oldEditState != null) {
                    ImageState.EditStatusBuilder builder = ImageState.builderFrom(oldEditState);
                    builder.setImageId(newImageId);
                    builder.setWidth(rendered.getWidth());
                    builder.setHeight(rendered.getHeight());
                    builder.reset();
                    builder.setPanel(StatusManager.Panel.PANEL_SCENE);
                    final ImageState newEditState = builder.build();

                    // Only an image that already has an edit session gets the rendered buffer
                    // saved into it before the new state loads.
                    if (StatusManager.getInstance().hasEditState(newImageId)) {
                        saveEditState(rendered);
                    }

                    // loadState finishes asynchronously through the TaskHandle; each of its
                    // outcomes releases the buffer through finish.
                    StatusManager.loadState(newEditState, rendered, new TaskHandle() {
                        @Override
                        public void complete() {
                            // Invalidates cached edit data for the image and notifies listeners
                            // before the viewer is asked to redraw.
                            DataEditCenter.getInstance().invalidate(newImageId);
                            StatusManager.getInstance().dispatchNotify();

                            // Notify the image viewer to reload
                            EditViewActivity editView = Globals.getInstance().getEditViewActivity();
                            // Only a SingleViewFragment currently shown in the edit activity has
                            // its viewer refreshed; otherwise nothing is redrawn here.
                            if (editView != null) {
                                Fragment fragment = editView.getCurrentFragment();
                                if (fragment instanceof SingleViewFragment) {
                                    ImageViewer imageViewer = ((SingleViewFragment)fragment).getImageViewer();
                                    if (imageViewer != null) {
                                        imageViewer.refresh();
                                    }
                                }
                            }
                            finish(rendered,0);
                        }

                        @Override
                        public void fail() {
                            Log.i(TAG, "doApplyTask: saveImageState: error");
                            finish(rendered,1);
                        }

                        @Override
                        public void cancel() {
                            Log.i(TAG, "doApplyTask: saveImageState: cancel");
                            finish(rendered,2);
                        }

                    });
                } else {
                    finish(rendered, 3);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void exportTemplate(final ApplyCallback callback)
    {
        // Renders the template and hands the buffer to the Exporter; the callback gets true only
        // from onComplete. Without a template it reports false at once.
        if (template == null) {
            callback.onFinished(false);
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                TemplateRenderer renderer = new TemplateRenderer(
                        getActivity(), imageSize, template, resolveTitle(template), template.getTextColor(), template.getBgColor(), false);
                renderer.setTemplate(template);
                renderer.setCachedBitmap(Globals.getInstance().getCachedBitmapCopy());
                renderer.setPhotoResId(R.drawable.photo_default);
                final Bitmap bitmap;
                try {
                    bitmap = renderer.render();
                } catch (final OutOfMemoryError e) {
                    Log.e(TAG, "exportTemplate render failed", e);
                    callback.onFinished(false);
                    return null;
                } catch (Exception e) {
                    Log.e(TAG, "exportTemplate rendering error", e);
                    callback.onFinished(false);
                    return null;
                }
                if (bitmap == null) {
                    callback.onFinished(false);
                    return null;
                }

                final ImageBufferWrapper rendered = new ImageBufferWrapper();
                rendered.initFromBitmap(bitmap);
                BitmapUtils2.recycleBitmap(bitmap);

                // Every listener outcome goes through finish, which releases the buffer; error and
                // cancel both report false.
                Exporter.ExportListener l = new Exporter.ExportListener() {
                    private void finish(int status){
                        rendered.release();
                        callback.onFinished(status == 0);
                    }

                    @Override
                    public void onError(Exporter.Error e) {
                        String code = "error code: ";
                        // Logs the Java error name when there is one, otherwise the native error.
                        if (e.getJavaError() != Exporter.Error.JavaError.NoError) {
                            code += e.getJavaError().name();
                        } else {
                            code += e.getNativeError().toString();
                        }
                        Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList(
                                "TemplateTask export error",
                                code
                        )));
                        finish(1);
                    }

                    @Override
                    public void onComplete(Exporter.ExportResult result) {
                        Globals.getInstance().setPendingTimestamp(result.getTimestamp());
                        Uri uri = Uri.parse("file://" + result.getFile().getPath());
                        Globals.getInstance().setPhotoUri(uri);
                        finish(0);
                    }

                    @Override
                    public void onCancel() {
                        finish(1);
                    }
                };
                // Export starts with no rotation; completion is signalled by the listener, not by
                // this method returning.
                Globals.getInstance().getExporter().exportImage(UIImageOrientation.ImageRotate0, rendered, l);

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /////////////////////////////
    // Android Activity Code //
    /////////////////////////////

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Square render size, set here so later renders and hit tests can use it.
        imageSize = new int[]{DeviceQuirks.baseWidth, DeviceQuirks.baseWidth};
        View view = getView();
        // Views are looked up only when the fragment has a view.
        if (view != null) {
            sceneImageView = (ImageView)view.findViewById(R.id.sceneImageView);
            textHighlightView = (TemplateTextHighlightView)view.findViewById(R.id.templateTextHighlightView);
        }
        // Created here, so setSceneTemplate, which resets it, must not be called before this
        // point.
        highlightToggle = new HighlightToggle();

        // Log memory usage
        Log.v(TAG, "totalMemory:" + Runtime.getRuntime().totalMemory());
        // Logs Java heap total and in-use sizes, then native heap allocated and total sizes, at
        // verbose level.
        Log.v(TAG, "totalMemory (in-used):" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
        Log.v(TAG, "nativeHeapAllocatedSize:" + Debug.getNativeHeapAllocatedSize());
        Log.v(TAG, "nativeHeapSize:" + Debug.getNativeHeapSize());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.v(TAG, Joiner.on("").useForNull("null").join(Arrays.asList(
                "[onActivityResult] requestCode: ",
                String.valueOf(requestCode),
                ", resultCode: ",
                String.valueOf(resultCode),
                ", data: ",
                Globals.describeIntent(data)
        )));
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result only restores touch; nothing is re-rendered.
        if (resultCode == Activity.RESULT_CANCELED) {
            setTouchEnabled(true);
            return;
        }
        // 3 is the crop request code from launchCropImage. The re-render also re-enables touch
        // when it finishes.
        if (requestCode == 3) {
            // Crop image was finished, so re-render
            renderTemplate(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.scene_basic_view, container, false);
    }

    @Override
    public void onDestroy()
    {
        // Detaches the touch listener so it no longer runs against this fragment's state.
        sceneImageView.setOnTouchListener(null);

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Touch stays off while paused, for example while the crop activity is in front. It comes
        // back after a render finishes or after a cancelled result.
        setTouchEnabled(false);
    }

    ///////////////////////////////
    // Public Callback Interface //
    ///////////////////////////////

    public void showUpdateAppDialog()
    {
        // Shows a confirmation telling the user that the app needs updating.
        Globals.getInstance().getDialogUtils().showConfirmListener(getActivity(), getString(R.string.scene_need_to_update_app));
    }

    /**
     * The chosen template's folder is gone from storage: the user is told, and the shown template stays.
     */
    public void onTemplateUnavailable()
    {
        Globals.getInstance().getDialogUtils().showConfirmListener(getActivity(), getString(R.string.scene_template_file_missing));
    }

    // Sets the template to render, replacing any previous one.
    public void setSceneTemplate(final Template template)
    {
        // A null template is logged and ignored, keeping the previous one and its render.
        if (template == null) {
            Log.i(TAG, "template is null.");
            return;
        }

        Log.d(TAG, "setSceneTemplate, template = " + template);

        this.template = template;
        // Resetting the toggle makes the first highlight tap on the new template show the
        // highlight; this render runs with the highlight animation.
        highlightToggle.reset();
        renderTemplate(true);
    }

    public void setTouchEnabled(boolean enabled)
    {
        if (sceneImageView != null) {
            // A new listener is installed each time; without an image view the call does nothing.
            sceneImageView.setOnTouchListener(enabled ? new ImageTouchListener() : null);
        }
    }
}
