/*
 * Starts an image-capture activity that writes its photo to a caller-supplied Uri, requesting the
 * camera permission first when it is missing, and builds a plain-text summary of the device
 * cameras. On Android R and later it first tries an explicit component named by two string
 * resources, and if that launch throws it falls back to a resolved capture intent. Below R it
 * searches the installed capture handlers for one whose package contains the configured package
 * name. Both routes pass the Uri as EXTRA_OUTPUT and report back through startActivityForResult
 * with the caller's request code.
 */
package com.torletro.beautycircle.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.torletro.beautycircle.StringResourceIds;
import com.renvivel.utility.PermissionHelperEx;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.ErrorConsumers;
import com.pf.common.utility.UriUtils;

import java.util.Collections;
import java.util.List;

public class CameraHelper {

    /**
     * Builds a CRLF-separated report: a header carrying the camera count, then one line per camera
     * index; any camera not reporting front facing is written as back.
     */
    public static String describeCameras() {
        int cameraNum = Camera.getNumberOfCameras();
        StringBuilder descriptions = new StringBuilder();
        descriptions.append("\r\n");
        descriptions.append("------Camera info------" + cameraNum);
        descriptions.append("CAMERA_NUM:" + cameraNum + "\r\n");
        for (int index = 0; index < cameraNum; ++index) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(index, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                descriptions.append("CAMERA_FACING_FRONT: work");
            } else {
                descriptions.append("CAMERA_FACING_BACK: work");
            }
            descriptions.append("\r\n");
        }
        return descriptions.toString();
    }

    /**
     * Targets the configured component directly, with no resolution check first; any Throwable,
     * from the resource lookup or from startActivityForResult when that component is absent, falls
     * back to startImageCapture with the package search off, so the system may pick any capture
     * handler.
     */
    private static void launchDefaultCamera(Activity activity, int requestCode, Uri toUri) {
        try {
            final Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.setClassName(activity.getResources().getString(StringResourceIds.bc_default_camera_app_package_name),
                    activity.getResources().getString(StringResourceIds.bc_default_camera_app_activity_name));
            i.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.toOutputUri(toUri));
            activity.startActivityForResult(i, requestCode);
        } catch (Throwable ignored) {
            startImageCapture(activity, requestCode, toUri, false);
        }
    }

    /**
     * A null activity or Uri returns without launching anything, so the caller receives no
     * activity result for requestCode.
     */
    public static void startCameraCapture(Activity activity, int requestCode, Uri toUri) {
        if (activity == null || toUri == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            launchDefaultCamera(activity, requestCode, toUri);
        } else {
            startImageCapture(activity, requestCode, toUri, true);
        }
    }

    /**
     * When CAMERA is already granted, capture starts at once and onPermissionGranted is not run;
     * otherwise it runs only from the granted callback, before capture starts. Request errors go
     * to the shared error consumer.
     */
    @SuppressLint("CheckResult")
    public static void takePhotoWithPermission(Activity activity, int requestCode, Uri toUri, Runnable onPermissionGranted) {
        final List<String> permissions = Collections.singletonList(Manifest.permission.CAMERA);
        if (!PermissionRequest.areGranted(activity, permissions)) {
            final PermissionRequest.Builder permissionRequestBuilder = PermissionHelperEx.createRequestBuilder(activity, StringResourceIds.bc_permission_camera_for_take_photo);
            permissionRequestBuilder.setPermissions(permissions);
            final PermissionRequest request = permissionRequestBuilder.build();
            request.requestObservable().subscribe(new PermissionRequest.RetryPermissionCallback(request) {
                @Override
                public void onGranted() {
                    if (onPermissionGranted != null) {
                        onPermissionGranted.run();
                    }
                    startCameraCapture(activity, requestCode, toUri);
                }
            }, ErrorConsumers.errorConsumer);
        } else {
            startCameraCapture(activity, requestCode, toUri);
        }
    }

    /**
     * When launchToDefaultApp is true and the package resource is non-empty, the intent is pinned
     * to the first matching handler; with no match it stays implicit. If nothing resolves at all,
     * no activity starts and no result returns.
     */
    private static void startImageCapture(Activity activity, int requestCode, Uri toUri, boolean launchToDefaultApp) {
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (launchToDefaultApp) {
            final String defaultPKN = activity.getResources().getString(StringResourceIds.bc_default_camera_app_package_name);
            if (!defaultPKN.isEmpty()) {
                final List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(captureIntent, 0);
                if (!activities.isEmpty()) {
                    // Pick the first capture app whose package name contains the default package name.
                    for (ResolveInfo appInfo : activities) {
                        String pkn = appInfo.activityInfo.packageName;
                        // Matching is by substring, so a configured "cam" would match a package
                        // such as "a.cam.b", and list order decides between several matches.
                        if (pkn != null && pkn.contains(defaultPKN)) {
                            ActivityInfo actInfo = appInfo.activityInfo;
                            captureIntent.setClassName(actInfo.packageName, actInfo.name);
                            break;
                        }
                    }
                }
            }
        }
        // The output extra is added only once a handler is known to exist.
        if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.toOutputUri(toUri));
            activity.startActivityForResult(captureIntent, requestCode);
        }
    }
}
