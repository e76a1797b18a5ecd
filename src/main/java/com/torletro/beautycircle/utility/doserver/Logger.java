/*
 * Writes timestamped log lines to one file per instance and zips recent log files from named
 * folders. writeLog stamps each message on the calling thread, then queues the write on a
 * single-thread executor. That thread opens the writer on first use, writes the line and pushes a
 * flush two seconds ahead. shutdown queues closing behind pending writes and then stops the
 * executor. The static pack methods sort a folder newest first, pick files by name and pass them
 * to zipLogFiles, which renames the packed output to a named zip.
 */
package com.torletro.beautycircle.utility.doserver;

import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;

import androidx.annotation.Keep;

import com.renvivel.utility.LogFileUtils;
import com.renvivel.utility.ZipFileUtils;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class Logger implements LogSink {
    /**
     * Discards every call; usable wherever a LogSink is required but no file output is wanted.
     */
    public static final LogSink NO_OP_LOGGER  = new LogSink() {
        @Override
        public void logError(String tag, String detail) {}
        @Override
        public void logVerbose(String tag, String detail) {}
        @Override
        public void logInfo(String tag, String detail) {}
    };

    private static final String TAG = "Logger";

    // No-op.
    private static void logToNative(int priority, String tag, String msg) {}

    /**
     * Resolved once in the constructor. writeLog returns early while it is null.
     */
    private File logDir;
    private File logFile;

    private long startTime;

    private ScheduledThreadPoolExecutor executor;
    private BufferedWriter writer;
    /**
     * The pending flush. It is cancelled and replaced on every write, so at most one is pending.
     */
    private ScheduledFuture flushFuture;

    private SimpleDateFormat dateFormat;

    /**
     * Numbers lines from 1 in write order. It is incremented on the executor thread as each line
     * is formatted.
     */
    private AtomicInteger lineCounter;

    /**
     * Logs to fileName in the folder that resolveLogDir gives folderName.
     */
    public Logger(String folderName, String fileName) {
        this.logDir = resolveLogDir(folderName);
        this.logFile = new File(this.logDir, fileName);
        this.startTime = SystemClock.elapsedRealtime();
        // A single worker thread runs every write, flush and close in submission order, so writer
        // and dateFormat are only ever used from that thread.
        this.executor = new ScheduledThreadPoolExecutor(1);
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        this.lineCounter = new AtomicInteger();
    }

    @Keep
    private void OnLog(int severity, String msg) {
        Severity s = Severity.fromLevel(severity);
        if (Severity.N == s) {
            return;
        }

        writeLog(s, "LogJni", msg);
    }

    /**
     * level is the incoming code that fromLevel matches. priority is passed to logToNative and
     * follows the android.util.Log values, from VERBOSE 2 to ERROR 6. The constant's name, such as
     * I, is what appears in the file line.
     */
    private enum Severity {
        S(0, 2),
        V(1, 2),
        D(-2, 3),
        I(2, 4),
        W(3, 5),
        E(4, 6),
        N(-99, 0);

        private final int level;
        private final int priority;

        private Severity(int level, int priority) {
            this.level = level;
            this.priority = priority;
        }

        /**
         * Linear search over the constants: fromLevel(3) returns W with priority 5, and an unknown
         * code such as 7 returns N.
         */
        static Severity fromLevel(int level) {
            for (Severity severity : Severity.values()) {
                if (severity.level == level) {
                    return severity;
                }
            }
            return N;
        }
    }

    /**
     * Flush and close are tried separately, so a failed flush still closes the file. writer is
     * then nulled, so the next write reopens the file, which truncates it again.
     */
    private void closeWriter() {
        if (this.writer != null) {
            try {
                this.writer.flush();
            } catch (IOException e) {
                // Just ignore.
            }
            try {
                this.writer.close();
            } catch (IOException e) {
                // Just ignore.
            }
            this.writer = null;
        }
    }

    /**
     * Throws IllegalArgumentException on null. A plain file at the path is deleted and replaced by
     * a directory; a failed delete is only logged before mkdirs is tried.
     */
    private static void ensureDirectory(File dir) {
        if (dir == null) {
            throw new IllegalArgumentException("parameter cannot be null!");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            if (!dir.isDirectory()) {
                if (!dir.delete()) {
                    Log.i(TAG, "delete file fail");
                }

                dir.mkdirs();
            }
        }
    }

    /**
     * Opens in overwrite mode with a 16384-character buffer, so each instance starts a fresh file.
     * On IOException the writer stays null and the queued message is skipped.
     */
    private void openWriter() {
        ensureDirectory(logDir);

        try {
            this.writer =
                    new BufferedWriter(
                            new FileWriter(this.logFile, false), 1024 * 16);
        } catch (IOException e) {
            Log.w(TAG, "Cannot create log writer", e);
        }
    }

    /**
     * cancel(false) lets a flush that is already running finish but drops a pending one. During a
     * steady stream of writes, the flush therefore waits until two seconds after the last write; a
     * full buffer still writes out on its own.
     */
    private void scheduleFlush() {
        if (this.flushFuture != null) {
            this.flushFuture.cancel(false);
        }

        // Create a scheduled future that flushes the log automatically
        // after a given delay.
        this.flushFuture =
                this.executor.schedule(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (Logger.this.writer != null) {
                                    try {
                                        Logger.this.writer.flush();
                                    } catch (IOException e) {
                                        // Ignore.
                                    }
                                }
                            }
                        },
                        2,
                        TimeUnit.SECONDS);
    }

    /**
     * Debuggable and beta builds log to a folder in the public Documents directory; other builds
     * use the app's private files directory. The folder is created if it is missing.
     */
    private static File resolveLogDir(final String folderName) {
        File dir;
        if (AppContext.isDebuggable() || PackageUtils.isBetaBuild(AppContext
                .get())) {
            dir = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment
                                    .DIRECTORY_DOCUMENTS),
                    folderName);
        } else {
            dir = new File(
                    AppContext.get().getFilesDir(), folderName);
        }
        ensureDirectory(dir);
        Log.i(TAG, "log path=" + dir);
        return dir;
    }

    private void writeLog(final Severity severity, final String tag, final String message) {
        if(logDir == null) {
            return;
        }

        Logger.logToNative(severity.priority, tag, message);

        // Captured on the caller's thread because inside the runnable they would describe the
        // executor thread and the moment of writing instead.
        final long threadId = Process.myTid();
        final long delta = SystemClock.elapsedRealtime() - this.startTime;
        final Date now = new Date();

        this.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        if (Logger.this.writer == null) {
                            Logger.this.openWriter();
                        }
                        if (Logger.this.writer == null) {
                            return;
                        }

                        Logger.this.scheduleFlush();

                        try {
                            // Example: the 7th line, written 1500 ms after construction on thread
                            // 123, starts 00000007, a tab, 1.500000000, a tab and [00123],
                            // followed by the date, the severity name and tag/message.
                            Logger.this.writer.write(
                                    String.format(
                                            Locale.US,
                                            "%08d\t%10.9f\t[%05d] %s %s/%s:\t%s",
                                            Logger.this.lineCounter.incrementAndGet(),
                                            (delta / 1000f),
                                            threadId,
                                            Logger.this.dateFormat.format(now),
                                            severity,
                                            tag,
                                            message));

                            // A line break is added only when the message does not already end in
                            // one, so messages keep their own line ending.
                            if (!message.endsWith("\n")
                                    && !message.endsWith("\r")) {
                                Logger.this.writer.newLine();
                            }
                        } catch (IOException e) {
                            Log.w(TAG, "Cannot log message", e);
                        }
                    }
                });
    }
    /**
     * Zips up to three of the newest files whose names contain _consultation.txt. Returns null
     * when the folder is missing or empty.
     */
    public static File packConsultationLogs() {
        final File logDir = resolveLogDir("Consultation");
        Log.i(TAG, "logDir=" + logDir);
        if (!logDir.exists()) {
            Log.i(TAG, "pack log file failed.");
            return null;
        }
        final File[] fileArray = logDir.listFiles();
        if (CollectionUtils.isArrayEmpty(fileArray)) {
            Log.i(TAG, "pack log file failed.");
            return null;
        }
        // Sorts by descending lastModified: rhs is compared to lhs, so the newest file comes
        // first.
        Arrays.sort(fileArray, new Comparator<File>() {
            @Override
            public int compare(final File lhs,
                    final File rhs) {
                return Long.valueOf(rhs.lastModified()).compareTo
                        (lhs.lastModified());
            }
        });
        final ArrayList<File> sortedFiles = new ArrayList<>();

        int count = 0;
        for (final File file : fileArray) {
            if (file.getName().contains("_consultation.txt")) {
                sortedFiles.add(file);
                ++count;
            }
            // count > 2 stops the loop after the third match, capping the zip at three files.
            if (count > 2) {
                break;
            }
        }
        return zipLogFiles(sortedFiles, "consultationLog.zip");
    }

    /**
     * Same selection as packConsultationLogs, applied to the critical folder and _critical.txt
     * names, at most three files.
     */
    public static File packCriticalLogs() {
        final File logDir = resolveLogDir("critical");
        Log.i(TAG, "packCritcalToZip logDir = " + logDir);
        if (!logDir.exists()) {
            Log.i(TAG, "packCriticalToZip failed.");
            return null;
        }
        final File[] fileArray = logDir.listFiles();
        if (CollectionUtils.isArrayEmpty(fileArray)) {
            Log.i(TAG, "packCriticalToZip failed.");
            return null;
        }
        Arrays.sort(fileArray, new Comparator<File>() {
            @Override
            public int compare(final File lhs,
                    final File rhs) {
                return Long.valueOf(rhs.lastModified()).compareTo
                        (lhs.lastModified());
            }
        });
        final ArrayList<File> sortedFiles = new ArrayList<>();

        int count = 0;
        for (final File file : fileArray) {
            if (file.getName().contains("_critical.txt")) {
                sortedFiles.add(file);
                ++count;
            }
            if (count > 2) {
                break;
            }
        }
        return zipLogFiles(sortedFiles, "criticalLog.zip");
    }


    /**
     * With newest true, every _clrtc.txt or _app.txt file is taken. Otherwise the three newest
     * _clrtc.txt files and the two newest _app.txt files are taken, and the loop stops once both
     * caps are reached.
     */
    public static File packVideoConsultLogs(boolean newest) {
        final File logDir = resolveLogDir("PFRTC");
        Log.i(TAG, "logDir=" + logDir);
        if (!logDir.exists()) {
            Log.i(TAG, "pack log file failed.");
            return null;
        }
        final File[] fileArray = logDir.listFiles();
        if (CollectionUtils.isArrayEmpty(fileArray)) {
            Log.i(TAG, "pack log file failed.");
            return null;
        }
        Arrays.sort(fileArray, new Comparator<File>() {
            @Override
            public int compare(final File lhs,
                    final File rhs) {
                return Long.valueOf(rhs.lastModified()).compareTo
                        (lhs.lastModified());
            }
        });
        final ArrayList<File> sortedFiles = new ArrayList<>();

        int clrtcCount = 0;
        int appCount = 0;
        for (final File file : fileArray) {
            if (newest) {
                if (file.getName().contains("_clrtc.txt") || file.getName().contains("_app.txt")) {
                    sortedFiles.add(file);
                }
            } else {
                if (file.getName().contains("_clrtc.txt") && clrtcCount < 3) {
                    sortedFiles.add(file);
                    ++clrtcCount;
                } else if (file.getName().contains("_app.txt") && appCount < 2) {
                    sortedFiles.add(file);
                    ++appCount;
                }
                // appCount > 1 and clrtcCount > 2 mean both caps, 2 and 3, are filled.
                if (appCount > 1 && clrtcCount > 2) {
                    break;
                }
            }

        }
        return zipLogFiles(sortedFiles, "videoConsultLog.zip");
    }

    /**
     * LogFileUtils.zipFiles packs the files, and the file at ZipFileUtils.getOutputPath is then
     * renamed to zipName in the same folder. deleteOnExit marks the zip for deletion when the VM
     * exits normally. Returns null when the rename fails.
     */
    private static File zipLogFiles(final ArrayList<File> sortedFiles,
            final String zipName) {
        // Pack the files into a zip file.
        LogFileUtils.zipFiles(AppContext.get(),
                sortedFiles);
        final String path = ZipFileUtils.getOutputPath(AppContext.get());
        final File tempFile = new File(path);
        final File zipFile = new File(tempFile.getParent(), zipName);
        zipFile.deleteOnExit();
        if (tempFile.renameTo(zipFile)) {
            Log.i(TAG, "pack succeed, file=" + zipFile);
            return zipFile;
        } else {
            Log.i(TAG, "rename " + tempFile + " to " + zipFile + " failed.");
        }
        return null;
    }

    @Override
    public void logError(String tag, String detail) {
        writeLog(Severity.E, tag, detail);
    }

    @Override
    public void logVerbose(String tag, String detail) {
        writeLog(Severity.V, tag, detail);
    }

    @Override
    public void logInfo(String tag, String detail) {
        writeLog(Severity.I, tag, detail);
    }

    /**
     * Runs shutdown when the instance is garbage-collected, so a collected logger still closes its
     * file.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            this.shutdown();
        } finally {
            super.finalize();
        }
    }

    /**
     * Queued like a write, so messages submitted earlier are written before the file closes;
     * shutdownNow then drops the pending flush. Afterwards the stopped executor rejects further
     * writeLog tasks, which by default throws RejectedExecutionException.
     */
    public void shutdown() {
        if (this.executor == null) {
            return;
        }
        // Run on executor queue
        this.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        Logger.this.closeWriter();
                        Logger.this.executor.shutdownNow();
                    }
                });
    }

}
