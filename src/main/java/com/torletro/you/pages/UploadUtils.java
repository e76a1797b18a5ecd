package com.torletro.you.pages;

import android.util.Log;

/**
 * Shared pieces of the media upload: the result of each upload step and the upload log.
 */
public class UploadUtils {
    /**
     * Outcome of the upload steps: step 1 registers the upload with the server, step 2 uploads
     * the thumbnail (message uploads), step 3 uploads the original and completes the upload.
     */
    public enum UploadResultType {
        STEP_1_FAIL,
        STEP_1_SUCCESS,
        STEP_2_SMALL_FAIL,
        STEP_2_VOICE_FAIL,
        STEP_2_VIDEO_FAIL,
        STEP_2_SUCCESS,
        STEP_3_SMALL_FAIL,
        STEP_3_BIG_FAIL,
        STEP_3_VOICE_FAIL,
        STEP_3_VIDEO_FAIL,
        STEP_3_SUCCESS
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message, String detail) {
        Log.e(tag, message + detail);
    }
}
