package com.renvivel.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import androidx.core.content.FileProvider;

import com.pf.common.AppContext;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's log files: init() makes every log line also go to a daily file in the private log
 * folder; the developer pages list those files, copy them to the public folder, dump logcat, and
 * zip and mail them.
 */
public final class LogFileUtils {
    private static final String TAG = "LogFileUtils";
    private static final String LOG_FOLDER = "logs";
    private static volatile boolean initialized;

    private LogFileUtils() {
    }

    /** The private log folder (inside the app's files) or, with internal false, the public one. */
    public static String getLogFolderPath(boolean internal) {
        final Context context = AppContext.get();
        final File root = internal ? context.getFilesDir() : context.getExternalFilesDir(null);
        final File folder = new File(root != null ? root : context.getFilesDir(), LOG_FOLDER);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /** Adds the file printer once; lines go to log_yyyyMMdd.txt in the private folder. */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        final String folder = getLogFolderPath(true);
        Log.addPrinter(new Log.LogTree() {
            @Override
            public int println(int priority, String tag, String msg) {
                final Date now = new Date();
                final File file = new File(folder, "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
                synchronized (LogFileUtils.class) {
                    try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
                        writer.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " "
                                + Log.LineFormatter.format(priority, tag, msg));
                    } catch (IOException e) {
                        return 0;
                    }
                }
                return msg == null ? 0 : msg.length();
            }
        });
    }

    /** Zips the files to ZipFileUtils.getOutputPath; false when that fails. */
    public static boolean zipFiles(Context context, List<File> files) {
        try {
            ZipFileUtils.zip(context, files);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "zipFiles", e);
            return false;
        }
    }

    /** Opens a mail app with the packed attachments (see zipFiles). */
    public static void sendLogEmail(Activity activity) {
        final File zip = new File(ZipFileUtils.getOutputPath(activity));
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Log files");
        if (zip.isFile()) {
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", zip));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "sendLogEmail: no mail app", e);
        }
    }

    /**
     * Writes the current logcat buffer to a file in the public (internal false) or private log
     * folder. Returns the file's path, or null when logcat could not be read.
     */
    public static String dumpLogcat(boolean publicFolder) {
        final File file = new File(getLogFolderPath(!publicFolder),
                "logcat_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt");
        Process process = null;
        try {
            process = new ProcessBuilder("logcat", "-d", "-v", "time").redirectErrorStream(true).start();
            try (InputStream in = process.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                final byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "dumpLogcat", e);
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
