/*
 * Static, stateless helpers. One writes a bitmap as a JPEG only when the target file is absent.
 * One shrinks a bitmap so its larger side fits a bound. One finds a normalized point between the
 * eyes of detected faces. One checks that the signed-in user's profile, and the attribute JSON
 * inside it, have every required field filled.
 */
package com.torletro.beautycircle.utility;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.text.TextUtils;

import com.torletro.beautycircle.model.UserAtrribute;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import ui.utility.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils2 {
    /**
     * Returns false for a null bitmap, for an existing file, or when opening or compressing
     * throws. Otherwise it returns compress's own result, and try-with-resources closes the stream
     * in every case.
     */
    public static boolean saveJpegIfAbsent(Bitmap bitmap, String outputPath, int qualityPercentage) {
        if (bitmap == null)
            return false;
        boolean result = false;
        File outputFile = new File(outputPath);
        if (outputFile.exists())
            return false;

        try (FileOutputStream fout = new FileOutputStream(outputFile)) {
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, qualityPercentage, fout);
        } catch (Exception e) {
            ;
        }
        return result;
    }

    /**
     * The bitmap is scaled only when a side exceeds maxSize, keeping the aspect ratio. For
     * example, 4000x3000 with maxSize 2000 gives a scale of 0.5 and a 2000x1500 result. Otherwise
     * the same instance is returned.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int minWidth, int maxSize) {
        if (bitmap == null)
            return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width > maxSize || height > maxSize) {
            Matrix matrix = new Matrix();
            float scale = computeScale(width, height, maxSize);
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return bitmap;
    }

    /**
     * Divides the bound by the larger side. When the sides are equal, h is used, which gives the
     * same value.
     */
    private static float computeScale(int w, int h, int min) {
        return (w > h) ? ((float) min) / w : ((float) min) / h;
    }

    /**
     * Returns (0,0) for a null bitmap or when no face is found. Otherwise x and y are fractions of
     * the width and height. Each extra face is averaged with the running point, so later faces
     * weigh more: eye x values 100, 200 and 400 give 150 and then 275, not the mean of 233.
     */
    public static android.graphics.PointF detectFaceCenter(Bitmap bitmap) {
        RectF faceRectF = new RectF();
        android.graphics.PointF midPointF = new android.graphics.PointF();
        if (bitmap == null)
            return midPointF;

        final int MAX_FACES = 10;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        FaceDetector faceDetector = new FaceDetector(width, height, MAX_FACES);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        try {
            // FaceDetector.findFaces requires an RGB_565 bitmap, hence the copy, which is recycled
            // after use.
            Bitmap img = bitmap.copy(Bitmap.Config.RGB_565, false);
            if (img != null) {
                int faceCounts = faceDetector.findFaces(img, faces);
                for (int i = 0; i < faceCounts; ++i) {
                    FaceDetector.Face face = faces[i];
                    float eyeSpace = face.eyesDistance();
                    android.graphics.PointF eyePoint = new android.graphics.PointF();
                    face.getMidPoint(eyePoint);
                    RectF faceEyeRectF = new RectF(eyePoint.x - eyeSpace, eyePoint.y - eyeSpace, eyePoint.x + eyeSpace, eyePoint.y + 2 * eyeSpace);
                    faceRectF.union(faceEyeRectF);
                    if (i == 0)
                        midPointF = eyePoint;
                    else {
                        midPointF.x = (midPointF.x + eyePoint.x) / 2;
                        midPointF.y = (midPointF.y + eyePoint.y) / 2;
                    }
                }
                // Converts pixel coordinates to fractions of the image size.
                midPointF.x /= img.getWidth();
                midPointF.y /= img.getHeight();

                img.recycle();
                ToastUtils.showDebug("[FaceDetect] Found " + faceCounts + " faces. Eye midpoint (" + midPointF.x + ", " + midPointF.y + ")");
            }
        } catch (IllegalArgumentException e) {
            // face detection failures are ignored
        }
        return midPointF;
    }

    /**
     * The email requirement is met by either email or receiveEmail. isSensitive only needs to be
     * non-null. A missing or unparsable attribute JSON yielding null counts as incomplete.
     */
    public static boolean isProfileComplete() {
        UserInfo info = AccountManager.getUserInfo();
        if (info == null || TextUtils.isEmpty(info.birthDay) || TextUtils.isEmpty(info.gender) ||
                TextUtils.isEmpty(info.name) || TextUtils.isEmpty(info.phone) ||
                (TextUtils.isEmpty(info.email) && TextUtils.isEmpty(info.receiveEmail)) ||
                TextUtils.isEmpty(info.address))
            return false;
        UserAtrribute atrribute = Model.fromJson(UserAtrribute.class, info.attribute);
        return atrribute != null &&
                !TextUtils.isEmpty(atrribute.skinType) &&
                !TextUtils.isEmpty(atrribute.skinColor) &&
                atrribute.isSensitive != null &&
                !TextUtils.isEmpty(atrribute.eyeColor) &&
                !TextUtils.isEmpty(atrribute.lashLength) &&
                !TextUtils.isEmpty(atrribute.hairTexture) &&
                !TextUtils.isEmpty(atrribute.hairColor) &&
                !TextUtils.isEmpty(atrribute.hairType);
    }
}
