/*
 * Runs the parent editing screen in its camera-list mode and adds saving the result to the URI
 * passed in the launching intent's output extra. Setting fromCameraList before the parent's
 * onCreate selects image id -8 and the camera-list branches there. The overrides drop the parent's
 * file-cache cleanup, reloads and view-name bookkeeping, and instead toggle StatusManager's
 * camera-list flag on resume and pause. Both save methods resolve a file path from the URI and
 * hand the image to the global image saver with a callback that gets the path, the URI and the
 * delete-on-error flag.
 */
package com.renvivel.ycf.activity;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.torletro.youcammakeup.jniproxy.ProcessedImage;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.renvivel.utility.ImageUtils;
import com.renvivel.ycf.DatabaseHolder;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.widgetpool.toolbar.AutoBeautifierTopToolBar;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AutoBeautifierActivityForCamList extends AutoBeautifierActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which reads the flag to choose the image id and the
        // startup path.
        fromCameraList = true;
        super.onCreate(savedInstanceState);
    }

    /**
     * Left empty so finish leaves ViewEngine's cache file and the Globals view name untouched.
     */
    @Override
    public void cleanup() {

    }

    @Override
    protected void onStart() {
        Log.i("BC_LOG", "[onStart]");
        super.onStart();

        Fragment fragment = getFragmentManager().findFragmentById(R.id.autoBeautifierTopToolBar);
        if (fragment instanceof AutoBeautifierTopToolBar) {
            AutoBeautifierTopToolBar toolBar = (AutoBeautifierTopToolBar) fragment;
            // Hides the advance button on every start, after the parent has re-tagged
            // StatusManager.
            if (toolBar.advanceButton != null) toolBar.advanceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the parent, this never reloads from the file cache or checks the result dialog, so a
     * resume cannot finish the activity.
     */
    @Override
    protected void refreshOnResume() {
        StatusManager.getInstance().setCameraListActive(true);

        if (currentPage == null)
            setCurrentPage(PageID.gpuImageViewer);

        showColorEffectPanel();
    }

    @Override
    protected void updateViewOnPause() {
        StatusManager.getInstance().setCameraListActive(false);
    }

    @Override
    protected void handleBackKey() {
        // Drops the -8 buffer and edit state directly instead of handing the key to the toolbar,
        // then finishes.
        ViewEngine.getInstance().releaseImageBuffer(-8L, false);
        StatusManager.getInstance().removeEditState(-8L);
        finish();
    }

    /**
     * Nothing is saved when the intent has no extras or no output URI. Otherwise the bitmap is
     * wrapped in a new ImageBufferWrapper and saved without rotation.
     */
    public void saveBitmapToUri(final Bitmap bitmap) {
        Log.d("BC_LOG", "call saveUri");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.d("BC_LOG", "extras != null");
            Uri saveUri = (Uri) extras.getParcelable("output");
            if (saveUri != null) {
                Log.d("BC_LOG", "saveUri = " + saveUri.getPath());

                final ImageBufferWrapper imageBufferWrapper = new ImageBufferWrapper();
                imageBufferWrapper.attachBitmap(bitmap);

                final ProcessedImage processedImage = StatusManager.getInstance().getProcessedImage();

                String saveFilePath = null;
                boolean deleteDestFileWhenError = false;

                String scheme = saveUri.getScheme();
                // For a content URI the image is written to the exporter's still-image path, and
                // the delete-on-error flag is set for the callback.
                if (scheme != null && scheme.equals("content")) {
                    saveFilePath = com.renvivel.ycf.masteraccess.Exporter.getStillImagePath();
                    deleteDestFileWhenError = true;
                } else {
                    // For a media-store style path, the part after the prefix is taken as a row
                    // id. For example, /external/images/media/42 splits into an empty string and
                    // 42, so id 42 is looked up in the image database. A bare prefix yields fewer
                    // than two parts and no lookup, and a non-numeric tail makes Long.parseLong
                    // throw.
                    if (saveUri.getPath().startsWith("/external/images/media/")) {
                        String[] pathArray = saveUri.getPath().split("/external/images/media/");

                        Long id = null;
                        if (pathArray.length >= 2) {
                            id = Long.parseLong(pathArray[1]);
                        }

                        if (id != null) {
                            saveFilePath = DatabaseHolder.getImageDao().getFilePath(id);
                        }
                    }

                    // A missing or empty database path falls back to the URI's own path.
                    if (saveFilePath == null || saveFilePath.equalsIgnoreCase(""))
                        saveFilePath = saveUri.getPath();
                }

                final boolean deleteDestFile = deleteDestFileWhenError;
                final String finalSaveFilePath = saveFilePath;
                final Uri finalSaveUri = saveUri;
                Globals.getInstance().getImageSaver().saveImage(processedImage, UIImageOrientation.ImageRotate0, imageBufferWrapper, saveFilePath, new SaveBitmapCallback(this, imageBufferWrapper, deleteDestFile, finalSaveFilePath, finalSaveUri));
            }
        } else {
            Log.d("BC_LOG", "extras is null !!!!!!!!!");
        }
    }

    /**
     * Uses the same path resolution as saveBitmapToUri, but for a buffer the caller already holds
     * and with the caller's rotation.
     */
    public void saveImageToUri(UIImageOrientation rotate, ImageBufferWrapper imageBufferWrapper) {
        Log.d("BC_LOG", "call saveUri");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.d("BC_LOG", "extras != null");
            Uri saveUri = (Uri) extras.getParcelable("output");
            if (saveUri != null) {
                Log.d("BC_LOG", "saveUri = " + saveUri.getPath());
                final ProcessedImage processedImage = StatusManager.getInstance().getProcessedImage();

                String saveFilePath = null;
                boolean deleteDestFileWhenError = false;

                String scheme = saveUri.getScheme();
                if (scheme != null && scheme.equals("content")) {
                    saveFilePath = com.renvivel.ycf.masteraccess.Exporter.getStillImagePath();
                    deleteDestFileWhenError = true;
                } else {
                    if (saveUri.getPath().startsWith("/external/images/media/")) {
                        String[] pathArray = saveUri.getPath().split("/external/images/media/");

                        Long id = null;
                        if (pathArray.length >= 2) {
                            id = Long.parseLong(pathArray[1]);
                        }

                        if (id != null) {
                            saveFilePath = DatabaseHolder.getImageDao().getFilePath(id);
                        }
                    }

                    if (saveFilePath == null || saveFilePath.equalsIgnoreCase(""))
                        saveFilePath = saveUri.getPath();
                }

                final boolean deleteDestFile = deleteDestFileWhenError;
                final Uri finalSaveUri = saveUri;
                final String finalSaveFilePath = saveFilePath;
                Globals.getInstance().getImageSaver().saveImage(processedImage, rotate, imageBufferWrapper, saveFilePath, new SaveImageCallback(this, imageBufferWrapper,deleteDestFile, finalSaveFilePath, finalSaveUri));
            }
        } else {
            Log.d("BC_LOG", "extras is null !!!!!!!!!");
        }
    }

    /**
     * Copies the file at srcFilePath into destUri through the content resolver in 1024-byte
     * chunks. A missing source returns before anything is opened. Once the source exists, the
     * finally block deletes it on every exit, including a null output stream or a failed copy.
     * Streams are closed on success and again quietly in finally.
     */
    void copyFileToUri(String srcFilePath, Uri destUri) {
        File file = new File(srcFilePath);
        if (!file.exists())
            return;

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(file);

            outputStream = getContentResolver().openOutputStream(destUri);
            if (outputStream == null)
                return;

            byte[] buffer = new byte[1024];
            int length;

            while ((length = inputStream.read(buffer)) > 0)
                outputStream.write(buffer, 0, length);

            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IO.closeQuietly(inputStream);
            IO.closeQuietly(outputStream);
            file.delete();
        }
    }
}
