/*
 * Downloads one URL into a file, either whole or as one byte range (a part) of a multi-part
 * download, retrying failed attempts and gathering timing stats. A range is set before download
 * runs, through setByteRange or assignPart. Alternatively, claimPart can be called while copying
 * is under way to cut the task's end back to a part boundary. An AtomicInteger state keeps these
 * paths from overlapping. Each attempt in download goes through downloadPart: it resumes saved
 * progress when resumable, requests the range, checks the response and hands the stream to
 * copyStream. Socket timeouts become HttpException, whose type tells download which TimeoutConfig
 * timeout to adjust.
 */
package com.pf.common.downloader;

import com.google.common.base.Preconditions;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.downloader.f.DownloadPart;
import com.pf.common.downloader.f.DownloadPartManager;
import com.pf.common.io.IO;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class DownloadTask extends Task {
    /**
     * Keeps the arguments given to assignPart so inheritState can repeat the assignment on a
     * forked task.
     */
    private static class PartRange {
        int index;
        int fileLength;
        int partCount;
        private PartRange(int index, int fileLength, int partCount) {
            this.index = index;
            this.fileLength = fileLength;
            this.partCount = partCount;
        }
    }

    /**
     * Wraps a socket timeout. type is 1 when the timeout struck before the connection opened and 2
     * after, and download branches on it.
     */
    static class HttpException extends IOException {
        public final int type;
        HttpException(String message, IOException cause, int type) {
            super(message, cause);
            this.type = type;
        }
    }
    private volatile PartRange part;
    private volatile int startByte;
    private volatile int fileLength;
    private volatile boolean ranged;
    /**
     * Bytes already written for this task's range, counted from its start. The value survives
     * retries so a later attempt resumes from there, and claimPart reads it under lock.
     */
    private volatile int copiedBytes;
    private final byte[] buffer = new byte[8 * 1024];
    /**
     * copyStream stops once copiedBytes passes this. Only claimPart lowers it from
     * Integer.MAX_VALUE.
     */
    private volatile int limitByte = Integer.MAX_VALUE;
    /**
     * Stays -1 until claimPart picks a part.
     */
    private volatile int claimedIndex = -1;
    private final Object lock = new Object();
    private final int retryLimit;
    private final AtomicInteger attemptCount;
    private final DownloadStats.StatsBuilder stats = new DownloadStats.StatsBuilder();
    private DownloadPartManager partDb;

    /**
     * Parts are fixed blocks of TimeoutConfig.PART_SIZE bytes, so a part starts at index times
     * that size. fileLength and partCount do not affect the result.
     */
    static int partStart(int index, int fileLength, int partCount) {
        int partSize = TimeoutConfig.PART_SIZE;
        return index * partSize;
    }

    /**
     * Every part but the last is a full block, and the last gets what remains. With a PART_SIZE of
     * 100, a 250-byte file in 3 parts gives lengths 100, 100 and 50. A fileLength below the last
     * part's start fails the check.
     */
    static int partLength(int index, int fileLength, int partCount) {
        if (index == partCount - 1) {
            int length = fileLength - partStart(index, fileLength, partCount);
            Preconditions.checkArgument(length >= 0, "length can't be less than 0");
            return length;
        } else {
            return TimeoutConfig.PART_SIZE;
        }
    }

    private static boolean acceptsRanges(Map<String, List<String>> headers) {
        List<String> values = headers.get("Accept-Ranges");
        return values != null && !values.isEmpty() && "bytes".equalsIgnoreCase(values.get(0));
    }

    /**
     * A 206 reply alone shows that ranges work, while a 200 counts only when the first
     * Accept-Ranges value is bytes. Any failure reading the response counts as no support.
     */
    static boolean supportsRanges(HttpURLConnection conn) {
        try {
            int responseCode = conn.getResponseCode();
            Map<String, List<String>> headers = conn.getHeaderFields();
            return (responseCode == HttpURLConnection.HTTP_PARTIAL) || (responseCode == HttpURLConnection.HTTP_OK && acceptsRanges(headers));
        } catch (Exception ignored) {
            return false;
        }
    }

    private static final String TAG = "DownloadTask";

    // Values stored in state, compared by ordinal
    private enum State {
        NEW, RANGE_SET, EXECUTING, PART_SET
    }

    /**
     * Holds a State ordinal. compareAndSet moves on it decide which of setByteRange, download and
     * claimPart get to act.
     */
    private final AtomicInteger state = new AtomicInteger();

    static final class DownloadStats {
        private static final class StatsBuilder {
            private int attempts;
            private long requestMillis;
            private long responseMillis;
            private long streamMillis;
            private long lengthMillis;
            private long seekMillis;
            private long copyMillis;
            private int startByte;
            private int fileLength;
            private boolean ranged;
            private String setting = "";
            private long copiedBytes;
            private int failCount;
            private final List<Integer> retryIndices = new ArrayList<>();
            private final List<Integer> failedIndices = new ArrayList<>();

            DownloadStats build() {
                return new DownloadStats(this);
            }
        }

        final int attempts;
        final long requestMillis;
        final long responseMillis;
        final long copyMillis;
        final String setting;
        final long copiedBytes;
        final int failCount;
        final List<Integer> retryIndices;
        final List<Integer> failedIndices;

        /**
         * The lists are wrapped as read-only views, not copied, so later additions to the
         * builder's lists show through.
         */
        private DownloadStats(StatsBuilder stats) {
            attempts = stats.attempts;
            requestMillis = stats.requestMillis;
            responseMillis = stats.responseMillis;
            final long streamMillis = stats.streamMillis;
            final long lengthMillis = stats.lengthMillis;
            final long seekMillis = stats.seekMillis;
            copyMillis = stats.copyMillis;
            final int startByte = stats.startByte;
            final int fileLength = stats.fileLength;
            final boolean ranged = stats.ranged;
            setting = stats.setting;
            copiedBytes = stats.copiedBytes;
            failCount = stats.failCount;
            retryIndices = Collections.unmodifiableList(stats.retryIndices);
            failedIndices = Collections.unmodifiableList(stats.failedIndices);
        }
    }

    DownloadTask(Task.Builder builder, int maxRetry) {
        this(builder, 0, maxRetry);
    }

    /**
     * attemptCount seeds both the counter and stats.attempts. The part database is fetched only
     * when resumable is set, and downloadPart uses it only in that case.
     */
    private DownloadTask(Task.Builder builder, int attemptCount, int maxRetry) {
        super(builder);
        // Reading INSTANCE makes sure TimeoutConfig is initialized
        TimeoutConfig config = TimeoutConfig.INSTANCE;
        this.retryLimit = maxRetry;
        this.attemptCount = new AtomicInteger(attemptCount);
        stats.attempts = attemptCount;
        if (resumable) {
            this.partDb = DownloadPartManager.getInstance();
        }
    }

    /**
     * Builds a task whose prepare copies the source's part assignment and progress, so it
     * continues the source's range. The source's getTaskType value becomes the starting attempt
     * count, and a retry limit of 0 gives the fork a single attempt.
     */
    public static DownloadTask forkFrom(Task from, Builder builder) {
        if (!(from instanceof DownloadTask)) {
            throw new UnsupportedOperationException("from is not DownloadTask");
        }

        final DownloadTask source = (DownloadTask)from;
        return new DownloadTask(builder, from.getTaskType(), 0) {
            @Override
            void prepare() {
                inheritState(source);
            }
        };
    }

    /**
     * Only the first call on a NEW task takes effect. Calls made after download or claimPart have
     * moved the state are ignored. Here fileLength is the length of the range, not of the whole
     * file, and a negative start or a length of zero or less leaves the task unranged.
     */
    final void setByteRange(int startByte, int fileLength) {
        if (state.compareAndSet(State.NEW.ordinal(), State.RANGE_SET.ordinal())) {
            this.startByte = startByte;
            this.fileLength = fileLength;
            this.ranged = this.startByte >= 0 && this.fileLength > 0;
        }
    }

    /**
     * Derives the part's bounds from the whole file size and forwards them as a range. With a
     * PART_SIZE of 100, index 1 of a 250-byte file in 3 parts gives start 100 and length 100.
     */
    final void assignPart(int index, int fileLength, int partCount) {
        part = new PartRange(index, fileLength, partCount);
        int startByte = partStart(part.index, part.fileLength, part.partCount);
        int length = partLength(part.index, part.fileLength, part.partCount);
        Log.i(TAG, "setByteRange. index=" + index + ", start:" + startByte + ", length:" + length);
        setByteRange(startByte, length);
    }

    @Override
    int getTaskType() {
        return attemptCount.get();
    }

    /**
     * Runs under lock so it cannot interleave with copyStream's update of copiedBytes and
     * limitByte. A repeated call returns the index already claimed. Otherwise it picks the first
     * part that ends below the current limit and beyond the bytes copied, then lowers limitByte to
     * that part's end so copyStream stops there.
     */
    final int claimPart(int fileLength, int partCount) {
        synchronized (lock) {
            if (state.get() == State.PART_SET.ordinal()) {
                if (claimedIndex < 0) {
                    throw new IndexOutOfBoundsException();
                }
                return claimedIndex;
            }
            // A RANGE_SET task cannot be claimed and ends in IllegalStateException. If no part
            // qualifies, the state is still left at PART_SET with claimedIndex -1, so later calls
            // throw IndexOutOfBoundsException.
            if (state.compareAndSet(State.NEW.ordinal(), State.PART_SET.ordinal()) ||
                state.compareAndSet(State.EXECUTING.ordinal(), State.PART_SET.ordinal())) {
                for (int i = 0; i < partCount; i++) {
                    int end = partStart(i, fileLength, partCount) + partLength(i, fileLength, partCount) - 1;
                    // With part ends 99, 199 and 249 and 150 bytes copied, part 0 is skipped
                    // because 150 is not below 99. Part 1 is then claimed, with limitByte 199.
                    if (limitByte > end && copiedBytes < end) {
                        limitByte = end;
                        claimedIndex = i;
                        return claimedIndex;
                    }
                }
                throw new IndexOutOfBoundsException();
            }
            throw new IllegalStateException();
        }
    }

    @Override
    final void download(URI url, File file) {
        // Moves NEW to EXECUTING so a later setByteRange does nothing. A RANGE_SET task stays in
        // RANGE_SET. The loop runs up to retryLimit + 1 attempts and returns on the first success.
        state.compareAndSet(State.NEW.ordinal(), State.EXECUTING.ordinal());
        stats.ranged = ranged;
        stats.startByte = startByte;
        stats.fileLength = fileLength;

        for (int tries = 0; tries < retryLimit + 1; tries++) {
            attemptCount.incrementAndGet();
            stats.attempts++;

            // The timeouts are read afresh on each attempt, so a change made after a timeout
            // applies to the next try. failCount and readCount hold the connect and read timeouts
            // in milliseconds.
            int failCount = TimeoutConfig.INSTANCE.getConnectTimeoutMs();
            int readCount = TimeoutConfig.INSTANCE.getReadTimeoutMs();
            try {
                downloadPart(url, file, failCount, readCount);
                return;
            } catch (Task.AbortException ae) {
                // An abort is rethrown at once and uses up no further attempts.
                throw sneakyThrow(ae);
            } catch (HttpException he) {
                // Type 1 records the connect timeout that was used and passes it to
                // raiseConnectTimeout, and type 2 does the same for the read timeout. Only the
                // last attempt lets the exception escape.
                switch (he.type) {
                    case 1:
                        stats.failCount++;
                        stats.retryIndices.add(failCount);
                        TimeoutConfig.INSTANCE.raiseConnectTimeout(failCount);
                        break;
                    case 2:
                        stats.failCount++;
                        stats.failedIndices.add(readCount);
                        TimeoutConfig.INSTANCE.raiseReadTimeout(readCount);
                        break;
                }
                if (tries == retryLimit) {
                    throw sneakyThrow(he);
                }
            } catch (Throwable t) {
                // Any other failure is logged and retried. The last one escapes unchanged through
                // sneakyThrow.
                Log.w(TAG, "onExecuteImpl downloadCount count=" + stats.attempts, t);
                if (tries == retryLimit) {
                    throw sneakyThrow(t);
                }
            }
        }
    }

    private void downloadPart(URI url, File file, int failCount, int readCount) throws IOException {
        // readStartByte starts at the range start and moves forward by bytes already copied. That
        // progress can come from an earlier attempt, an inherited task or a saved part record.
        int readStartByte = startByte;
        Log.i(TAG, "[onExecuteImpl] startByte: " + readStartByte + ", fileLength: " + fileLength);
        // Saved records are matched on target path and start byte. A record whose length equals
        // this range's length means the range is done, and nothing is fetched. Otherwise a copied
        // count strictly between 0 and the range length is taken as progress.
        if (resumable) {
            List<DownloadPart> downloadParts = partDb.loadByUrl(url.toString());
            if (!CollectionUtils.isEmpty(downloadParts)) {
                for (final DownloadPart part: downloadParts) {
                    if (part.getDownloadTarget().equals(file.getAbsolutePath())
                            && part.getStartByte() == readStartByte) {
                        if (part.getPartLength() == fileLength) {
                            Log.i(TAG, "Part finished already! startByte: " + readStartByte + ", part fileLength: " + fileLength);
                            // file part was handled
                            return;
                        }
                        if (part.getCopiedBytes() > 0 && part.getCopiedBytes() < fileLength) {
                            copiedBytes = part.getCopiedBytes();
                            Log.i(TAG, "Part finished partially! startByte: " + readStartByte + ", part fileLength: " + fileLength + ", copiedBytes: " + copiedBytes);
                        }
                    }
                }
            }
        }

        // A range starting at 100 with 40 bytes copied is requested from byte 140.
        readStartByte += copiedBytes;
        if (copiedBytes > 0) {
            Log.i(TAG, "[Retry] copiedBytes:" + copiedBytes + ", realStartByte:" + readStartByte);
        }
        // Decides the HttpException type. It is false until connect returns, so a timeout while
        // opening counts as a connection failure, and true afterwards, so later timeouts count as
        // read failures.
        boolean connectionOpened = false;
        checkAbortConditions();
        HttpURLConnection conn = null;
        InputStream input = null;
        // Mode rw creates the file if it is absent and lets each part write into the same file at
        // its own offset. try-with-resources closes the file.
        try (RandomAccessFile output = new RandomAccessFile(file, "rw")) {
            long t0 = System.nanoTime();
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.toURL().openConnection());
            conn.setUseCaches(false);

            configureConnection(conn, failCount, readCount, readStartByte);
            stats.requestMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t0);
            conn.connect();
            connectionOpened = true;

            // Abort is checked between stages, so a cancelled task leaves before the next network
            // step.
            checkAbortConditions();
            t0 = System.nanoTime();
            checkResponse(conn, ranged);
            stats.responseMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t0);
            // The Setting header value, null when the header is absent, is kept in the stats.
            final String setting = conn.getHeaderField("Setting");
            stats.setting = setting;
            checkAbortConditions();

            t0 = System.nanoTime();
            input = conn.getInputStream();
            stats.streamMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t0);
            t0 = System.nanoTime();
            final int contentLength = conn.getContentLength();
            stats.lengthMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t0);
            t0 = System.nanoTime();
            // A ranged write seeks to the absolute offset. An unranged copy writes from file
            // offset 0 and drops earlier progress, because no Range header was sent and the whole
            // body arrives again.
            if (ranged) {
                output.seek(readStartByte);
            } else {
                copiedBytes = 0;
            }
            stats.seekMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t0);
            checkAbortConditions();
            t0 = System.nanoTime();

            // Timeouts from here on count as read failures
            connectionOpened = true;
            try {
                copyStream(input, output, contentLength);
                // The part record is saved only after copyStream returns normally, together with
                // the final copiedBytes.
                if (resumable) {
                    DownloadPart newPart = new DownloadPart(startByte, fileLength, copiedBytes, url.toString(), file.getAbsolutePath());
                    Log.i(TAG, "copyData end! insertDownloadPart: startByte: " + startByte + ", fileLength:" + fileLength);
                    partDb.save(newPart);
                }
            } finally {
                Log.i(TAG, "[onExecuteImpl] startByte: " + startByte + ", copyData end " + copiedBytes);
                stats.copyMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t0);
            }
        } catch (SocketTimeoutException e) {
            // Only socket timeouts are converted here. Other IOExceptions and runtime exceptions
            // reach download as they are.
            throw new HttpException(connectionOpened ? "Read" : "Connection", e, connectionOpened ? 2 : 1);
        } finally {
            IO.closeQuietly(input);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void configureConnection(
            HttpURLConnection conn, int failTimeout, int readTimeout, int start) throws ProtocolException {
        int end;
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
        if (failTimeout > 0) {
            conn.setConnectTimeout(failTimeout);
            conn.setReadTimeout(readTimeout);
        }

        if (ranged) {
            end = startByte + fileLength - 1;
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
        }
    }

    private static void checkResponse(HttpURLConnection conn, boolean ranged) throws IOException {
        // Any 4xx or 5xx code fails the attempt. A ranged request also needs a 206, so a server
        // that ignored Range and replied 200 fails here instead of having its whole body written
        // at the part's offset.
        int responseCode = conn.getResponseCode();
        if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST && responseCode < 600) {
            throw new RuntimeException("Response code=" + responseCode + ", message=" + conn.getResponseMessage());
        }
        if (ranged && (responseCode != HttpURLConnection.HTTP_PARTIAL || !supportsRanges(conn))) {
            throw new UnsupportedOperationException("Server doesn't support byte range access." +
                    " Response code=" + responseCode);
        }
    }

    /**
     * Copies until the stream ends. Under lock, each chunk adds to copiedBytes and is checked
     * against limitByte, so a claimPart on another thread takes effect at the next chunk. Passing
     * the limit sets progress to 1 and ends the task through abortByFinished.
     */
    private void copyStream(InputStream stream, DataOutput dataOutput, final int length) throws IOException {
        long t0 = System.nanoTime();
        int readCount = stream.read(buffer);
        // Sums the byte count of every read. The total is stored as stats.copiedBytes only when
        // the stream ends normally.
        long readTime = 0;
        if (readCount >= 0) {
            readTime += readCount;
        }
        while (readCount >= 0) {
            checkAbortConditions();
            dataOutput.write(buffer, 0, readCount);
            synchronized (lock) {
                copiedBytes += readCount;
                if (copiedBytes > limitByte) {
                    setProgress(1.0);
                    throw abortByFinished();
                }
                // A ranged copy measures progress against the part length. An unranged copy
                // measures it against the smaller of Content-Length and limitByte, and without a
                // Content-Length sets none.
                if (ranged || length > 0) {
                    // For example, 300 bytes copied against a 1,200-byte Content-Length with no
                    // claim gives 0.25, and a ranged copy of 50 bytes out of 100 gives 0.5.
                    setProgress((float) copiedBytes / (ranged ? fileLength : Math.min(length, limitByte)));
                }
            }
            checkAbortConditions();
            t0 = System.nanoTime();
            readCount = stream.read(buffer);
            if (readCount >= 0) {
                readTime += readCount;
            }
        }
        stats.copiedBytes = readTime;
    }

    DownloadStats getStats() {
        return stats.build();
    }

    final void inheritState(DownloadTask from) {
        // Replays the source's part assignment, which takes effect only while this task is still
        // NEW. The source's progress is carried over so the next downloadPart resumes from it.
        if (from.part != null) {
            assignPart(from.part.index, from.part.fileLength, from.part.partCount);
        }
        if (from.copiedBytes > 0) {
            copiedBytes = from.copiedBytes;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
