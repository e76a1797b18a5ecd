package com.torletro.you.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pf.common.AppContext;
import com.torletro.you.pages.photoimport.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers of the chat module: messages and dialogs, the soft keyboard, the module's files
 * (its folder, photos taken for an avatar, media copies), picked images and videos, and text and
 * time formatting.
 */
public final class AppUtils {
    /** Folder of the module's files inside the app's files folder. */
    private static final String FOLDER = "u_chat";

    private AppUtils() {
    }

    // ---- messages and dialogs ------------------------------------------------------------------

    /** A short toast on the main thread; nothing when the activity is gone. */
    public static void showToast(final Activity activity, final String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A message the user confirms with OK, on the main thread; nothing when the activity is gone. */
    public static void showMessage(final Activity activity, final String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }

    /** A dialog with a title, a message and two buttons (texts given as resource ids). */
    public static AlertDialog showAlertDialog(Activity activity, int titleId, int messageId, int positiveId, int negativeId,
                                              DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return new AlertDialog.Builder(activity).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(positiveId, positive).setNegativeButton(negativeId, negative).show();
    }

    /** Same dialog as showAlertDialog; it cannot be cancelled without a button. */
    public static AlertDialog showConfirmDialog(Activity activity, int titleId, int messageId, int positiveId, int negativeId,
                                                DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog dialog = showAlertDialog(activity, titleId, messageId, positiveId, negativeId, positive, negative);
        if (dialog != null) {
            dialog.setCancelable(false);
        }
        return dialog;
    }

    /** Lets the dialog span the screen width and raise itself over the soft keyboard. */
    public static void adjustDialogWindow(Activity activity, Dialog dialog) {
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window == null) {
            return;
        }
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Shows or hides the soft keyboard for the activity's focused view. */
    public static void setSoftKeyboardVisible(Activity activity, boolean visible) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (imm == null) {
            return;
        }
        if (visible) {
            if (focus != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            View target = focus != null ? focus : activity.getWindow().getDecorView();
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    // ---- files ---------------------------------------------------------------------------------

    /** The module's folder (made when missing). */
    public static String getDirectory(Context context) {
        File folder = new File(context.getFilesDir(), FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            android.util.Log.w("AppUtils", "[getDirectory] cannot make " + folder);
        }
        return folder.getAbsolutePath();
    }

    /** Where the module keeps its copy of an uploaded medium. */
    public static String getMediaFilePath(Context context, String mediaId) {
        File folder = new File(getDirectory(context), "media");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, mediaId).getAbsolutePath();
    }

    /** A new, empty JPEG file for a photo taken or cropped for an avatar; null when it cannot be made. */
    public static String createImageFilePath() {
        File folder = new File(getDirectory(AppContext.get()), "images");
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            return File.createTempFile(name, ".jpg", folder).getAbsolutePath();
        } catch (IOException e) {
            android.util.Log.w("AppUtils", "[createImageFilePath] " + e);
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static void copyFile(String source, String target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    // ---- picked media --------------------------------------------------------------------------

    /**
     * An activity that handles the action for the type, preferring one whose package names one of
     * the given words (e.g. "gallery", "google"); the intent has no component when none does.
     */
    public static Intent findActivityIntent(Context context, String action, String type, String... preferred) {
        Intent intent = new Intent(action);
        intent.setType(type);
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo chosen = null;
        for (String word : preferred) {
            for (ResolveInfo info : handlers) {
                if (info.activityInfo != null && info.activityInfo.packageName.toLowerCase(Locale.US).contains(word)) {
                    chosen = info;
                    break;
                }
            }
            if (chosen != null) {
                break;
            }
        }
        if (chosen == null && !handlers.isEmpty()) {
            chosen = handlers.get(0);
        }
        if (chosen != null) {
            intent.setClassName(chosen.activityInfo.packageName, chosen.activityInfo.name);
        }
        return intent;
    }

    /** The file path behind a content or file URI; null when it has none. */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int index = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? c.getString(index) : null;
            }
        } catch (RuntimeException e) {
            android.util.Log.w("AppUtils", "[getRealPathFromUri] " + e);
        }
        return null;
    }

    /** The URI of a picked image as a file URI when it has a file, else as given. */
    public static Uri resolveImageUri(Context context, Uri uri) {
        String path = getRealPathFromUri(context, uri);
        return path != null ? Uri.fromFile(new File(path)) : uri;
    }

    /** The path of a video given as a path or a URI string. */
    public static String resolveVideoPath(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("content:") || path.startsWith("file:")) {
            String real = getRealPathFromUri(AppContext.get(), Uri.parse(path));
            return real != null ? real : path;
        }
        return path;
    }

    /** A picked image file as an item of the media store (its id when it is there, else 0). */
    public static ImageItem getImageItemFromPath(Context context, String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        long mediaId = 0;
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            if (c != null && c.moveToFirst()) {
                mediaId = c.getLong(0);
            }
        } catch (RuntimeException e) {
            android.util.Log.w("AppUtils", "[getImageItemFromPath] " + e);
        }
        return new ImageItem("", mediaId, "", path, new File(path).getName(), 0, -1, getDefaultExtraInfo());
    }

    /** A picked image URI without a file: the item reads it through the URI. */
    public static ImageItem getImageItemFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String name = uri.getLastPathSegment();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
            }
        } catch (RuntimeException e) {
            android.util.Log.w("AppUtils", "[getImageItemFromUri] " + e);
        }
        return new ImageItem("", 0, "", uri.toString(), name, 0, -1, getDefaultExtraInfo());
    }

    /** The extra info sent along with a shared photo: none. */
    public static String getDefaultExtraInfo() {
        return "";
    }

    // ---- text and time -------------------------------------------------------------------------

    /** Search text as compared: trimmed, lower case, accents and width differences folded. */
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text.trim(), Normalizer.Form.NFKC).toLowerCase(Locale.getDefault());
    }

    /** A description received in a chat message, with HTML entities turned back into text. */
    public static String convertDescription(String description) {
        if (description == null) {
            return null;
        }
        return Html.fromHtml(description).toString();
    }

    /** A play time of milliseconds as m:ss (h:mm:ss from one hour). */
    public static String formatTime(long milliseconds) {
        long seconds = Math.max(0, milliseconds) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
