package com.torletro.you.utility;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.pf.common.AppContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat module's log files: one folder per log type in the app's external files folder
 * ("ulog/<type>"), one file per day ("yyyyMMdd.log") of time-stamped lines. writeLog appends a
 * line (on a background thread, in order). Each type also has an export folder in the public
 * Downloads folder ("ULog/<type>"), where the log browser copies a file so a viewer app can open
 * it. Per type there is a log folder getter and an export folder getter (boolean: empty the
 * export folder first).
 */
public final class ULogUtility {
    private static final String TAG = "ULogUtility";
    private static final String LOG_FOLDER = "ulog";
    private static final String EXPORT_FOLDER = "ULog";
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    public enum LogType {
        XMPP, GCM, SendPhoto, Heartbeat, Notification, DB, VoiceCall, UnreadCnt, Umodule, General
    }

    private ULogUtility() {
    }

    // ---- folders ---------------------------------------------------------------------------------

    static File logFolder(LogType type) {
        Context context = AppContext.get();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File folder = new File(new File(base, LOG_FOLDER), type.name());
        if (!folder.exists() && !folder.mkdirs()) {
            Log.w(TAG, "[logFolder] cannot make " + folder);
        }
        return folder;
    }

    static File exportFolder(LogType type, boolean clear) {
        File folder = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), EXPORT_FOLDER), type.name());
        if (clear) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && !file.delete()) {
                        Log.w(TAG, "[exportFolder] cannot delete " + file);
                    }
                }
            }
        }
        if (!folder.exists() && !folder.mkdirs()) {
            Log.w(TAG, "[exportFolder] cannot make " + folder);
        }
        return folder;
    }

    /** XMPP log folder. */
    public static String getXmppLogFolder() {
        return logFolder(LogType.XMPP).getPath();
    }

    /** XMPP export folder. */
    public static String getXmppExportFolder(boolean clear) {
        return exportFolder(LogType.XMPP, clear).getPath();
    }

    /** GCM (push) log folder. */
    public static String getGcmLogFolder() {
        return logFolder(LogType.GCM).getPath();
    }

    public static String getGcmExportFolder(boolean clear) {
        return exportFolder(LogType.GCM, clear).getPath();
    }

    /** Photo sending log folder. */
    public static String getSendPhotoLogFolder() {
        return logFolder(LogType.SendPhoto).getPath();
    }

    public static String getSendPhotoExportFolder(boolean clear) {
        return exportFolder(LogType.SendPhoto, clear).getPath();
    }

    /** Heartbeat log folder. */
    public static String getHeartbeatLogFolder() {
        return logFolder(LogType.Heartbeat).getPath();
    }

    public static String getHeartbeatExportFolder(boolean clear) {
        return exportFolder(LogType.Heartbeat, clear).getPath();
    }

    /** Notification log folder. */
    public static String getNotificationLogFolder() {
        return logFolder(LogType.Notification).getPath();
    }

    public static String getNotificationExportFolder(boolean clear) {
        return exportFolder(LogType.Notification, clear).getPath();
    }

    /** Database log folder. */
    public static String getDbLogFolder() {
        return logFolder(LogType.DB).getPath();
    }

    public static String getDbExportFolder(boolean clear) {
        return exportFolder(LogType.DB, clear).getPath();
    }

    /** Voice call log folder. */
    public static String getVoiceCallLogFolder() {
        return logFolder(LogType.VoiceCall).getPath();
    }

    public static String getVoiceCallExportFolder(boolean clear) {
        return exportFolder(LogType.VoiceCall, clear).getPath();
    }

    /** Unread count log folder. */
    public static String getUnreadCountLogFolder() {
        return logFolder(LogType.UnreadCnt).getPath();
    }

    public static String getUnreadCountExportFolder(boolean clear) {
        return exportFolder(LogType.UnreadCnt, clear).getPath();
    }

    /** Module (Umodule) log folder. */
    public static String getUmoduleLogFolder() {
        return logFolder(LogType.Umodule).getPath();
    }

    public static String getUmoduleExportFolder(boolean clear) {
        return exportFolder(LogType.Umodule, clear).getPath();
    }

    /** Folder of any other log. */
    public static String getGeneralLogFolder() {
        return logFolder(LogType.General).getPath();
    }

    public static String getGeneralExportFolder(boolean clear) {
        return exportFolder(LogType.General, clear).getPath();
    }

    // ---- writing ---------------------------------------------------------------------------------

    /**
     * Appends a time-stamped line to today's file of the log type named (a LogType name; any other
     * name goes to the general log).
     */
    public static void writeLog(String typeName, final String message) {
        LogType type;
        try {
            type = LogType.valueOf(typeName);
        } catch (IllegalArgumentException | NullPointerException e) {
            type = LogType.General;
        }
        final LogType logType = type;
        final Date time = new Date();
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(logFolder(logType), new SimpleDateFormat("yyyyMMdd", Locale.US).format(time) + ".log");
                try (Writer writer = new FileWriter(file, true)) {
                    writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(time));
                    writer.write(' ');
                    writer.write(String.valueOf(message));
                    writer.write('\n');
                } catch (IOException e) {
                    Log.w(TAG, "[writeLog] " + e);
                }
            }
        });
    }
}
