/*
 * Loads an image for GPUImageViewer off the UI thread and then builds its display. doInBackground
 * creates the preview bitmap at the scale that initImage chose, if none exists yet. It then
 * registers the session, pads the preview for the spring panel and finds faces for live blur, and
 * loads the higher-quality source when one is needed. onPostExecute, on the UI thread, creates the
 * GPU view under a placeholder image and starts the first render. With a higher source it also
 * starts the exporter setup, whose callbacks end the load; otherwise it ends the load itself. Both
 * phases read and write the viewer's state directly.
 */
package com.renvivel.ycf.kernelctrl.gpuimage;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.GlFilter;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine.Callback;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine.EffectParam;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.pf.common.utility.Log;

class InitImageTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Values captured by initImage when the task starts; the settings are the objects state held
     * at that time.
     */
    final GPUImageViewer viewer;
    final StatusManager.Panel panel;
    final float minScale;
    final float scaleRatio;

    final long imageId;
    final ImageLoader.ImageInfo imageInfo;
    final DevelopSetting settingAll;
    final DevelopSetting settingFore;
    final DevelopSetting settingBack;

    InitImageTask(final GPUImageViewer v, final StatusManager.Panel p,
                  final float min, final float ratio,
                  final long id, final ImageLoader.ImageInfo info, final DevelopSetting sa, final DevelopSetting sf, final DevelopSetting sb) {

        viewer = v;
        panel = p;
        minScale = min;
        scaleRatio = ratio;

        imageId = id;
        imageInfo = info;
        settingAll = sa; settingFore = sf; settingBack = sb;
    }

    // Runs in background thread: off-load work from main thread.
    @Override protected Boolean doInBackground(Void... params)
    {
        Log.i("BC_LOG", "");
        // A task cancelled before it runs leaves everything unchanged.
        if(isCancelled()) {
            Log.i("BC_LOG", "Task is canceled_1.");
            return false;
        }

        // True means the preview could not be allocated; onPostExecute then shows the
        // out-of-memory message.
        boolean pictureOutOfmemory = false;
        // Create preview bitmap.
        if(viewer.state.previewBitmap == null)
        {
            float bufferScale = 1.0F;
            // The spring panel loads at the fitted size, minScale times the size-limit ratio.
            // Other panels load at the size-limited full resolution. Example: a ratio of 0.5 with
            // minScale 0.4 gives a buffer at scale 0.2.
            if(panel == StatusManager.Panel.PANEL_SPRING)
                bufferScale = minScale * scaleRatio;
            else
                bufferScale = scaleRatio;
            ImageBufferWrapper originalBuffer = ViewEngine.getInstance().getImageBuffer(imageId, bufferScale, null);

            if(originalBuffer == null)
            {
                // After cancelling, AsyncTask calls onCancelled instead of onPostExecute, and
                // onCancelled reports the load finished. The failure reaches listeners from this
                // background thread.
                cancel(true);
                viewer.notifyFailed(null, "Getting Original Image Buffer Error");
                Log.i("BC_LOG", "Getting Original Image Buffer Error");
                return false;
            }
            Bitmap previewBitmap = null;
            Log.i("BC_LOG", "originalBufferWrapper = " + originalBuffer);
            try
            {
                previewBitmap = BitmapUtils2.createBitmap((int)originalBuffer.getWidth(), (int)originalBuffer.getHeight(), Bitmap.Config.ARGB_8888);
            }
            catch(OutOfMemoryError e)
            {
                previewBitmap = null;
                pictureOutOfmemory = true;
            }
            if(previewBitmap != null)
            {
                originalBuffer.copyToBitmap(previewBitmap);
                originalBuffer.release();
                // Scale-up bitmap if width is odd number.
                if(previewBitmap.getWidth() % 2 == 1)
                    previewBitmap = BitmapUtils2.scaleBitmap(previewBitmap, previewBitmap.getWidth() + 1, previewBitmap.getHeight(), false);
                if(!viewer.mSessionDisabled)
                    viewer.registerSessionStatus(imageId, imageInfo);
                if(panel == StatusManager.Panel.PANEL_SPRING)
                {
                    // The unpadded size, taken before padding, which the progress values measure
                    // against.
                    viewer.mCurrentBitmapHeight = previewBitmap.getHeight();
                    viewer.mCurrentBitmapWidth = previewBitmap.getWidth();
                    viewer.mInitialHeight = viewer.mCurrentBitmapHeight;
                    // Example: a 1000-row preview gives a base of 1000 - 300 = 700.
                    viewer.mMinProgressBase = viewer.mInitialHeight - Math.round((float)viewer.mInitialHeight * 0.3F);
                    // The padding is the number of rows that scaleByThirtyPercent adds. padBitmap
                    // may shrink the whole bitmap to fit the boundary.
                    int paddingHeight = GLViewEngine.getInstance().scaleByThirtyPercent(previewBitmap.getHeight()) - previewBitmap.getHeight();
                    previewBitmap = viewer.padBitmap(previewBitmap, paddingHeight);
                    // If padding shrank the bitmap, the unpadded size is scaled by the same ratio
                    // so the progress values stay in step. Example: a width of 600 shrunk to 450
                    // gives a ratio of 0.75, taking the height from 800 to 600.
                    if(previewBitmap.getWidth() < viewer.mCurrentBitmapWidth)
                    {
                        float widthRatio = (float)previewBitmap.getWidth() / (float)viewer.mCurrentBitmapWidth;
                        viewer.mCurrentBitmapWidth = previewBitmap.getWidth();
                        viewer.mCurrentBitmapHeight = Math.round(widthRatio * viewer.mCurrentBitmapHeight);
                    }
                }
            }
            else
                originalBuffer.release();
            // Stored even when null. After an out-of-memory error the viewer has no preview, and
            // the renders in onPostExecute return early.
            viewer.state.previewBitmap = previewBitmap;

            // A task cancelled at this point has already stored its preview, so the next task
            // reuses it.
            if(isCancelled()) {
                Log.i("BC_LOG", "Task is canceled_2.");
                return pictureOutOfmemory;
            }
            {
                Bitmap bitmap = viewer.state.previewBitmap;
                // Faces are found once per live-blur param, on the preview, and the param is saved
                // back to StatusManager. A failure is only logged and leaves faceRects null, so
                // the next load tries again.
                if (bitmap != null && viewer.state.liveBlurFilter != null && viewer.state.liveBlurFilter.faceRects == null) {
                    // Initializing faceRects.
                    try {
                        viewer.state.liveBlurFilter.faceRects = LiveBlurFilter.detectFaceRects(bitmap);
                        StatusManager.getInstance().putFilterParam(DevelopSetting.GPUImageFilterParamType.LiveBlur, viewer.state.liveBlurFilter);
                    } catch (Exception exception) {
                        Log.i("BC_LOG", exception.toString());
                    }
                }
            }
        }

        // Get higher-quality source bitmap if required.
        if (viewer.state.higherSourceBitmap == null && viewer.state.needHigherSource) {
            Log.i("BC_LOG", "Getting higher source bitmap");
            Bitmap highSourceBitmap;
            // This block also runs when the preview already existed. Ids -7L and -8L take the
            // default range at the preview's height-to-width ratio, or 0 without a preview. Other
            // ids take the session's full image.
            if (viewer.state.sessionId == -7L || viewer.state.sessionId == -8L) {
                float originRatio = 0;
                if (viewer.state.previewBitmap != null && viewer.state.previewBitmap.getWidth() != 0 && viewer.state.previewBitmap.getHeight() != 0) {
                    originRatio = (float) viewer.state.previewBitmap.getHeight() / (float) viewer.state.previewBitmap.getWidth();
                }
                highSourceBitmap = GPUImageViewer.loadPreviewBitmap(imageId, originRatio);
            } else {
                highSourceBitmap = viewer.loadSessionBitmap(imageId);
            }
            viewer.state.higherSourceBitmap = highSourceBitmap;
            viewer.state.higherSourceWidth = highSourceBitmap.getWidth();
            viewer.state.higherSourceHeight = highSourceBitmap.getHeight();
        }
        return pictureOutOfmemory;
    }

    /**
     * Runs only when there is no exporter yet and a higher source exists. It matches settingAll's
     * exposure and live-blur entries to state, then asks GLViewEngine for the effect filter, and
     * ExporterCallback carries on with it.
     */
    private void initExporter()
    {
        if(viewer.mExporter == null && viewer.state.higherSourceBitmap != null)
        {
            Log.i("BC_LOG", "");
            viewer.mExporter = new GPUImageExporter();
            Callback<GlFilter> callback = new ExporterCallback(this);
            CameraExposureParam exposureParams = viewer.state.cameraExposureFilter;
            if (exposureParams == null) {
                if (settingAll.mGPUImageFilterParams.containsKey(DevelopSetting.GPUImageFilterParamType.CameraExposure)) {
                    settingAll.mGPUImageFilterParams.remove(DevelopSetting.GPUImageFilterParamType.CameraExposure);
                }
            } else {
                settingAll.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.CameraExposure, exposureParams);
            }

            LiveBlurFilter liveBlurParams = viewer.state.liveBlurFilter;
            if (liveBlurParams == null) {
                if (settingAll.mGPUImageFilterParams.containsKey(DevelopSetting.GPUImageFilterParamType.LiveBlur)) {
                    settingAll.mGPUImageFilterParams.remove(DevelopSetting.GPUImageFilterParamType.LiveBlur);
                }
            } else {
                settingAll.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.LiveBlur, liveBlurParams);
            }

            EffectParam effectParam = new EffectParam(settingAll, viewer.state.strengthAll, viewer.state.rotation, viewer.state.flipHorizontal, viewer.state.flipVertical, viewer.state.extraFunc);
            GLViewEngine.getInstance().getEffectFilter(effectParam, null, null, callback, null);
        }
    }

    /**
     * Builds the GPU view only when the viewer has none, which happens on the first load or after
     * resetBoundary.
     */
    private void initGPUImageView()
    {
        if(viewer.mGPUImageView == null && viewer.state.previewBitmap != null) {
            Log.i("BC_LOG", "mGPUImageView == null, init once.");
            viewer.mGPUImageView = new GPUImageViewer.GPUImageView(viewer.context);
            viewer.mGPUImageView.setScaleType(GPUImage.ScaleType.MANUALLY);
            ImageView placeholder = new ImageView(viewer.context);
            placeholder.setAdjustViewBounds(true);
            placeholder.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
            placeholder.setImageBitmap(viewer.state.previewBitmap);
            Handler handler = new Handler();
            final GPUImageViewer.GPUImageView gpuimageview = viewer.mGPUImageView;
            // The surface starts transparent under a placeholder ImageView of the preview.
            // RenderCallback reveals it after its first frame, so the placeholder covers it until
            // it has drawn.
            gpuimageview.setAlpha(0F); // Hide
            viewer.mGPUImageView.applyRotation(viewer.state.rotation, viewer.state.flipHorizontal, viewer.state.flipVertical);
            RenderCallback renderCallback = new RenderCallback(this, handler, gpuimageview, placeholder);
            viewer.mGPUImageView.getRender().setRenderListener(renderCallback);
            viewer.mGPUImageView.getRender().setFilterChangeListener(renderCallback);
            viewer.mGPUImageView.setImage(viewer.state.previewBitmap);
            // Views left from an earlier size are removed first. The placeholder is added last so
            // that it lies on top.
            viewer.removeAllViews();
            FrameLayout.LayoutParams fitLayoutParams = viewer.createFitLayoutParams(panel == StatusManager.Panel.PANEL_SPRING);
            if(fitLayoutParams != null)
                viewer.addView(viewer.mGPUImageView, fitLayoutParams);
            else
                viewer.addView(viewer.mGPUImageView);
            viewer.addView(placeholder, viewer.createDefaultLayoutParams(panel == StatusManager.Panel.PANEL_SPRING));
            // Touch stays off until ShowViewRunnable turns it back on.
            viewer.setEnabled(false);
            return;
        }
    }

    // Runs in UI thread after background thread completes: post async
    // operations.
    @Override protected  void onPostExecute(Boolean result)
    {
        if(isCancelled())
        {
            Log.i("BC_LOG", "Task is canceled.");
            if(viewer.mInitImageListener != null)
                viewer.mInitImageListener.onInitImageFinished();
            return;
        }
        if(result) {
            Toast.makeText(viewer.getContext(),
                    R.string.CAF_Message_Info_Out_Of_Memory,
                    Toast.LENGTH_LONG).show();
        }
        // Render image effect.
        initGPUImageView();
        // The spring panel starts with zero slider values over the padded range. Other panels
        // render the settings captured at start, using state's current strengths.
        if(panel == StatusManager.Panel.PANEL_SPRING) {
            if(viewer.state.previewBitmap != null)
                viewer.updateGPUImageView(0, 0F, 0F, 0F, viewer.state.previewBitmap.getHeight(), viewer.mCurrentBitmapHeight, null);
        } else
            viewer.renderEffect(settingAll, settingFore, settingBack, viewer.state.strengthAll, viewer.state.strengthFore, viewer.state.strengthBack, viewer.state.extraFunc, false);

        // Set up the exporter for the higher-quality source bitmap when needed.
        if(viewer.state.needHigherSource) {
            initExporter();
        } else {
            // Without an exporter the load ends here; otherwise ExporterCallback or
            // ExporterCompleteCallback ends it.
            StatusManager.getInstance().setEnabled(true);
            if (viewer.mInitImageListener != null)
                viewer.mInitImageListener.onInitImageFinished();
        }

        viewer.notifySizeChanged(viewer.getWidth(), viewer.getHeight());
        // Set last, after listeners have heard the size.
        viewer.mImageReady = true;
    }

    // Runs in UI thread instead of onPostExecute when the task was cancelled.
    @Override protected void onCancelled(Boolean result)
    {
        Log.i("BC_LOG", "Task is canceled.");
        if(viewer.mInitImageListener != null)
            viewer.mInitImageListener.onInitImageFinished();
    }
}
