/*
 * Receives a photo URI as an intent extra, checks storage permission, and sets StatusManager up
 * for the collage view with that photo's picked id and album id. When the file's id is already
 * known the flow finishes at once. Otherwise a media scan runs first and the flow continues in its
 * callback. A per-instance map records face-detection state for the picked id.
 */
package com.renvivel.ycf.activity;

import android.Manifest;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import com.torletro.youperfect.jniproxy.RoughFaceDetectState;
import com.torletro.youperfect.jniproxy.UIFaceRect;
import com.renvivel.utility.PermissionHelper;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.DatabaseCenter;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.librarypicker.PickedFragment;
import com.renvivel.ycf.utility.ViewName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class EmptyNoUIActivity extends BaseActivity
{

    /**
     * Static, so a later launch without the extra still uses the URI from an earlier one.
     */
    private static Uri photoUri = null;

    private Long pickedId = null;
    private Long projectId = null;

    @SuppressWarnings("unused")
    private int maxRetries = 3;
    private boolean needsScan = false;

    private HashMap<Long, PickedFragment.FaceDetectInfo> pickedFragmentStates = new HashMap<Long, PickedFragment.FaceDetectInfo>();

    private ArrayList<String> requiredPermissions = new ArrayList<>();
    private ArrayList<String> optionalPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getStringExtra("PHOTO_URI") != null) {
            photoUri = Uri.parse(getIntent().getStringExtra("PHOTO_URI"));
        }
        if (hasNoPhoto()) {
            finish();
            return;
        }
        addPermissions();
        // Without the required permission, the request flow starts with this class to relaunch
        // afterwards, and this instance finishes.
        if(!PermissionHelper.hasPermissions(this, requiredPermissions)){
            Globals.startPermissionRequest(this, getString(R.string.bc_permission_fail_toast), requiredPermissions, optionalPermissions, getClass(),
                    null, null);
            finish();
            return;
        }

        // resolve the photo and open the collage view
        startFlow();

    }

    private boolean hasNoPhoto() {
        return (photoUri == null || photoUri.toString().isEmpty());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The permission lists are only needed during onCreate and are freed on the first pause.
        if (requiredPermissions != null) {
            requiredPermissions.clear();
            requiredPermissions = null;
        }

        if (optionalPermissions != null) {
            optionalPermissions.clear();
            optionalPermissions = null;
        }
    }

    private void addPermissions() {
        requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        optionalPermissions.add(Manifest.permission.CAMERA);
        optionalPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

    }

    private void startFlow() {
        StatusManager.getInstance().setTag(ViewName.collageView);

        initMediaManager();

        if (this.getIntent() != null){
            resolvePhoto();

            // When a scan is pending, the scan callback does these two steps instead.
            if (!needsScan){
                ensureFaceDetectState(pickedId);
                openCollage();
            }
        }
    }

    private void initMediaManager() {
        Globals.getInstance().getDialogUtils().setSuppressed(false);
        // Shows a waiting cursor for the rest of the flow.
        Globals.getInstance().getDialogUtils().showWaitingCursor(this, null, 0L);
    }

    private void resolvePhoto() {
        Long fileId;

        // A URI with no file id is not yet in the database, so it is scanned before the ids can be
        // read.
        fileId = DatabaseCenter.getFileDao().getIdByUri(photoUri);
        if (fileId != null)
        {
            needsScan = false;
            projectId = DatabaseCenter.getFileDao().getAlbumId(fileId.longValue());
            pickedId = DatabaseCenter.getPickedDao().getPickedId(fileId);
        }
        else
        {
            needsScan = true;
            // the photo is not in the media store yet, scan it first
            MediaScannerConnection.scanFile(Globals.getInstance(), new String[]{photoUri.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                            // Looks up the URI returned by the scan; if it has no file id, the
                            // flow stops without opening the collage.
                            Long fileId = DatabaseCenter.getFileDao().getIdByUri(uri);
                            if (fileId == null) {
                                return;
                            }

                            pickedId = DatabaseCenter.getPickedDao().getPickedId(fileId);
                            // Records the picked id from the lookup before the collage state is
                            // set.
                            DatabaseCenter.getPickedDao().save(pickedId.longValue());
                            projectId = DatabaseCenter.getFileDao().getAlbumId(fileId);

                            ensureFaceDetectState(pickedId.longValue());
                            openCollage();

                        }
                    });
        }
    }

    /**
     * A finished detection with a face rectangle only fires its callback and leaves the map as it
     * is. Any other case stores the existing entry again or a new DETECT_RUNNING one. The map
     * starts empty for each instance.
     */
    private void ensureFaceDetectState(long pickId) {
        PickedFragment.FaceDetectInfo pickedState = pickedFragmentStates.get(pickId);

        if (pickedState != null) {
            UIFaceRect faceRect = pickedFragmentStates.get(pickId).getFaceRect();
            if (pickedState.getState() == RoughFaceDetectState.DETECT_COMPLETE && faceRect != null) {
                if (pickedState.getCallback() != null) {
                    pickedState.getCallback().onFaceDetected(faceRect);
                }
                return;
            }
        } else {
            pickedState = new PickedFragment.FaceDetectInfo(RoughFaceDetectState.DETECT_RUNNING);
        }

        pickedFragmentStates.put(pickId, pickedState);
    }

    private void openCollage() {
        // Selects the photo's album, starts at step 0, and passes a one-item list of picked ids
        // under the collage session id.
        StatusManager.getInstance().setSelectedId(projectId.longValue());
        StatusManager.getInstance().setStepIndex(0);

        ArrayList<Long> pickedIdArray = new ArrayList<Long>();
        Collections.addAll(pickedIdArray, pickedId);

        StatusManager.getInstance().setImageIds(pickedIdArray, CollageViewActivity.sessionId);
    }


}
