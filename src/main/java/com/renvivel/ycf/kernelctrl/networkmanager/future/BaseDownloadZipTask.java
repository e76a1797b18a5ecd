/*
 * Downloads a zip from a URI through a subclass-supplied downloader, extracts it into a temporary
 * sibling directory and renames that onto the target, then settles the inherited future with the
 * target directory or an error. run() returns early when the target already exists or the task is
 * cancelled. Otherwise it creates the download file, wires progress forwarding and a result
 * callback, and runs the downloader inside run(). cancel() reaches the downloader through the
 * volatile field. Each stage is timed with Stopwatch laps, which are no-ops while every Profiler
 * stage is disabled.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.future;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadingState;
import com.pf.common.utility.FileUtils2;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.Stopwatch;
import com.pf.common.guava.FutureUtils;
import com.pf.common.io.IO;
import com.pf.common.io.TransactionalFileOutputStream;
import com.pf.common.utility.FileHelper;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Responsible for downloading zip file. Unzip atomically.
 */
public abstract class BaseDownloadZipTask<T extends TaskFuture<File> & StreamProvider> extends TaskFuture<File> {
    private final URI uri;
    private final File targetFile;

    /**
     * Assigned in run() and read by cancel() and the result callback; volatile makes the
     * assignment visible to those other threads.
     */
    private volatile T downloader;
    /**
     * Started at construction and closed when run() begins, so it spans the time the task waits to
     * run.
     */
    private final Stopwatch.Lap queuedProfiler;

    /**
     * Each constant times one stage; all are built with enabled false.
     */
    private enum Profiler {
        QUEUED(false, "QUEUED"),
        STARTED(false, "STARTED"),
        DOWNLOADED(false, "DOWNLOADED"),
        UNZIPPED(false, "UNZIPPED"),
        TOTAL(false, "TOTAL");

        private final boolean enabled;
        private final String tag;

        Profiler(final boolean enabled, final String suffix) {
            this.enabled = enabled;
            this.tag = "ZIP_TASK_" + suffix;
        }

        /**
         * One Stopwatch per stage and URI. Every stage is disabled, so beginTimer returns
         * NOOP timers and this cache stays empty.
         */
        private final LoadingCache<String, Stopwatch> profilers = CacheBuilder.newBuilder().build(new CacheLoader<String, Stopwatch>() {

            @Override
            public Stopwatch load(final String key) {
                return Stopwatch.create(tag, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        });

        /**
         * Returns a started lap from the per-URI Stopwatch when enabled, otherwise from
         * Stopwatch.NO_OP, so callers close it the same way in both cases.
         */
        Stopwatch.Lap beginTimer(final String key) {
            return (enabled ? profilers.getUnchecked(key) : Stopwatch.NO_OP).start();
        }
    }

    public BaseDownloadZipTask(final Object id, final URI uri, final File targetFile) {
        super(id);
        this.uri = uri;
        this.targetFile = targetFile;
        queuedProfiler = Profiler.QUEUED.beginTimer(this.uri.toString());
    }

    @Override
    public void run() {
        queuedProfiler.close();
        final Stopwatch.Lap startedProfiler = Profiler.STARTED.beginTimer(uri.toString());
        final Stopwatch.Lap totalProfiler = Profiler.TOTAL.beginTimer(uri.toString());
        setDownloadingState(new DownloadingState(DownloadingState.State.Running, DownloadingState.ZERO));
        // check if the dst directory exist
        if (targetFile.exists()) {
            // This class only creates the target through the final rename, so an existing target
            // is returned without downloading.
            future.set(targetFile);
            return;
        }
        if (future.isCancelled()) {
            return;
        }
        try {
            // createDownloadFile can throw IOException, which the catch below turns into a failed
            // future.
            downloader = createDownloader(uri, createDownloadFile());
            // Checked again so a cancel that lands before the downloader exists still stops the
            // work.
            if (future.isCancelled()) {
                return;
            }
            downloader.setProgressListener(new ProgressListener() {

                @Override
                public void onProgress(final double progress) {
                    // Closes the STARTED lap on progress reports, so it times the wait for
                    // progress.
                    startedProfiler.close();
                    BaseDownloadZipTask.this.setProgress(progress);
                }
            });

            final Stopwatch.Lap downloadedProfiler = Profiler.DOWNLOADED.beginTimer(uri.toString());
            // Registered before the downloader runs, so completion during downloader.run() still
            // reaches this callback.
            FutureUtils.addCallback(downloader.getResultFuture(), new FutureCallback<File>() {
                @Override
                public void onSuccess(final File downloadedFile) {
                    downloadedProfiler.close();
                    try {
                        final Stopwatch.Lap unzippedProfiler = Profiler.UNZIPPED.beginTimer(uri.toString());
                        // Extracts from the downloader's stream, not from downloadedFile; that
                        // file is deleted only after a successful unzip, and never on the test
                        // server.
                        unzipAtomically(downloader.getInputStream(), targetFile);
                        unzippedProfiler.close();
                        if (!DownloadFolderHelper.isTestServer()) {
                            downloadedFile.delete();
                        }
                        onFinished();
                        BaseDownloadZipTask.this.future.set(targetFile);
                        totalProfiler.close();
                    } catch (Throwable e) {
                        // Any unzip or onFinished failure fails the future and leaves the
                        // downloaded file in place.
                        future.setException(e);
                    }
                }

                @Override
                public void onFailure(final Throwable t) {
                    BaseDownloadZipTask.this.future.setException(t);
                }
            }, CallingThread.ANY);
            // Runs synchronously inside this run(); anything it throws fails the future below.
            downloader.run();
        } catch (Exception e) {
            future.setException(e);
        }
    }

    private static void unzipAtomically(final InputStream input, final File expectedOutputDir) throws IOException {
        BufferedInputStream bufferedInput = null;
        ZipInputStream zipInput = null;
        // A sibling directory, e.g. /data/x/pack becomes /data/x/pack_temp, so the final renameTo
        // moves within one parent directory.
        final File unzipTempDir = new File(expectedOutputDir.getAbsolutePath() + "_temp");
        unzipTempDir.mkdirs();
        // Empties leftovers from an earlier failed attempt before extracting.
        FileUtils2.cleanDirectory(unzipTempDir);
        try {
            bufferedInput = new BufferedInputStream(input);
            zipInput = new ZipInputStream(bufferedInput);
            extractEntries(zipInput, unzipTempDir);
            // renameTo signals failure by returning false, so it is turned into an IOException
            // that triggers the cleanup below.
            if (!unzipTempDir.renameTo(expectedOutputDir)) {
                throw new IOException("Can't rename src=\"" + unzipTempDir + "\" to dst=\"" + expectedOutputDir + "\"");
            }
        } catch (Throwable t) {
            // leave no partial output behind
            FileHelper.deleteRecursive(unzipTempDir);
            // Also removes the target, so a failure leaves neither a partial temp tree nor a
            // target run() would later accept as done.
            FileHelper.deleteRecursive(expectedOutputDir);
            throw t;
        } finally {
            // Closes the caller's input too, on success and failure.
            IO.closeQuietly(zipInput); IO.closeQuietly(bufferedInput); IO.closeQuietly(input);
        }
    }

    private static void extractEntries(final ZipInputStream zipInput, final File targetDir) throws IOException {
        // Canonical paths resolve ".." and symlinks: with target /a/p_temp, entry "../evil"
        // resolves to /a/evil and is rejected; the appended separator keeps /a/p_temp2 from
        // passing.
        final String targetPath = targetDir.getCanonicalPath();
        for (ZipEntry zipEntry; (zipEntry = zipInput.getNextEntry()) != null; ) {
            final String entryName = zipEntry.getName();
            final File current = new File(targetDir, entryName);

            // reject entries that would be written outside the target directory
            final String currentPath = current.getCanonicalPath();
            if (!currentPath.equals(targetPath) && !currentPath.startsWith(targetPath + File.separator)) {
                throw new IOException("Zip entry outside target directory: " + entryName);
            }

            if (zipEntry.isDirectory()) {
                current.mkdirs();
            } else {
                final File parentFile = current.getParentFile();
                if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
                    throw new IOException("mkdirs() failed at " + parentFile);
                }
                // getCrc is -1 when the entry header gives no CRC.
                extractEntry(zipInput, current, zipEntry.getCrc());
            }
        }
    }

    private static void extractEntry(final ZipInputStream zipInput, final File outFile, final long expectedCRC) throws IOException {
        TransactionalFileOutputStream output = null;

        try {
            output = new TransactionalFileOutputStream(outFile);

            // With an unknown CRC no verifier is set and the file is kept unchecked.
            if (expectedCRC != -1L) {
                output.setVerifier(new TransactionalFileOutputStream.FileVerifier() {

                    @Override
                    public void verify(final File file) throws IOException {
                        final int actualCrc32 = Files.hash(file, Hashing.crc32()).asInt();
                        // Compares as int: getCrc holds the unsigned 32-bit value in a long, so
                        // 0xFFFFFFFFL casts to -1, matching asInt's -1.
                        if (actualCrc32 != (int) expectedCRC) {
                            throw new ZipException("CRC mismatch. The disk is bad.");
                        }
                    }
                });
            }

            ByteStreams.copy(zipInput, output);
            // Reached only after the whole entry was copied without an exception.
            output.setTransactionSuccessful();
        } finally {
            // closeEntry is wrapped as a Closeable so IO.closeQuietly handles its failure and
            // output is still closed after it.
            IO.closeQuietly(new Closeable() {

                @Override
                public void close() throws IOException {
                    zipInput.closeEntry();

                }
            });

            if (output != null) {
                output.close();
            }
        }
    }

    File createDownloadFile() throws IOException {
        final File downloadFile = new File(uri.getPath());
        // Uses the URI path's last segment, e.g. /files/pack.zip gives <root>/download/pack.zip,
        // so URIs ending in the same name share one file.
        final String downloadPath = DownloadFolderHelper.getDownloadRoot() + "/download/" + downloadFile.getName();

        final File localFile = new File(downloadPath);
        localFile.getParentFile().mkdirs();

        // createNewFile leaves an already existing file as it is.
        localFile.createNewFile();

        return localFile;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (downloader != null) {
            downloader.cancel();
        }
    }

    /**
     * Must return a task that downloads uri into source and whose getInputStream yields the zip
     * bytes for extraction.
     */
    protected abstract T createDownloader(URI uri, File source);
}
