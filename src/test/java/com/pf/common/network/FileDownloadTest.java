/*
 * Runs a local HttpServer that serves a seeded random byte array, either honouring Range headers
 * on /ranged or ignoring them on /plain, and records the range of each GET. The tests download
 * through FileDownloadBuilder and through TaskExecutor, compare the saved file with the array, and
 * check which ranges were requested. A counter makes requests for the last part fail with 500,
 * which exercises the retry and the final failure.
 */
package com.pf.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.pf.common.PfCommon;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.downloader.TaskExecutor;
import com.pf.common.downloader.TimeoutConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Template and sticker packs are downloaded in 1 MB byte-range parts when the server allows it, else whole. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloadTest {
    private static final int PART = TimeoutConfig.PART_SIZE;
    /**
     * Two full parts plus a remainder of MIN_LAST_PART_SIZE + 1000 bytes, which the tests expect
     * as three parts: [0, PART), [PART, 2*PART) and [2*PART, SIZE).
     */
    private static final int SIZE = 2 * PART + TimeoutConfig.MIN_LAST_PART_SIZE + 1000;

    private final byte[] data = new byte[SIZE];
    /**
     * Handlers run on a cached thread pool, so the list is synchronized; it gets one entry per
     * GET, whole for unranged ones.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counts the 500 replies still owed for the last part; with getAndDecrement, set(1) fails only
     * the first try and Integer.MAX_VALUE fails every try.
     */
    private final AtomicInteger lastPartFailures = new AtomicInteger();
    private HttpServer server;
    private String base;

    private void serve(HttpExchange ex, boolean rangesAllowed) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean ranged = rangesAllowed && range != null;
        // A HEAD with a Range header on /ranged gets 206 with Content-Length SIZE, and any other
        // HEAD gets 200 with no length; the -1 length means no body.
        if (ex.getRequestMethod().equals("HEAD")) {
            if (ranged) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(SIZE));
            }
            ex.sendResponseHeaders(ranged ? 206 : 200, -1);
        } else if (ranged) {
            ranges.add(range);
            // Only the range starting at 2*PART can be failed.
            if (range.startsWith("bytes=" + 2 * PART + "-") && lastPartFailures.getAndDecrement() > 0) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            // bytes=start-end is inclusive, so bytes=0-9 sends 10 bytes.
            String[] bounds = range.substring("bytes=".length()).split("-");
            int start = Integer.parseInt(bounds[0]);
            int end = Integer.parseInt(bounds[1]);
            ex.sendResponseHeaders(206, end - start + 1);
            ex.getResponseBody().write(data, start, end - start + 1);
        } else {
            ranges.add("whole");
            try {
                // The delay lets the ranged requests run before the whole body is sent.
                Thread.sleep(300);
                ex.sendResponseHeaders(200, SIZE);
                ex.getResponseBody().write(data);
            } catch (Exception stoppedByClient) {
                // the first part stops reading once the other parts cover the rest
            }
        }
        ex.close();
    }

    @Before
    public void startServer() throws IOException {
        PfCommon.init(RuntimeEnvironment.getApplication(), Collections.<String>emptyList());
        // Fixed seed 7, so the data is the same on every run.
        new Random(7).nextBytes(data);
        // Port 0 takes any free port; base is built from the port actually chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/ranged", ex -> serve(ex, true));
        server.createContext("/plain", ex -> serve(ex, false));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private File download(String path) throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), path + ".bin");
        // Starts the download on a NetworkTaskManager and waits up to 30 seconds on the unit's
        // completion future for the saved file.
        DownloadUnit unit = (DownloadUnit) new FileDownloadBuilder()
                .setUri(URI.create(base + "/" + path))
                .setFile(target)
                .start(new NetworkTaskManager());
        return unit.getCompletion().get(30, TimeUnit.SECONDS);
    }

    @Test
    public void rangedServerGetsThreePartsOfTheFile() throws Exception {
        File file = download("ranged");
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // With ranges, the first part is requested without a Range header and recorded as whole,
        // and only the two later parts carry ranges; sets are compared because the requests run
        // concurrently.
        assertEquals(new TreeSet<>(Arrays.asList("whole", "bytes=" + PART + "-" + (2 * PART - 1),
                "bytes=" + 2 * PART + "-" + (SIZE - 1))), new TreeSet<>(ranges));
    }

    @Test
    public void serverWithoutRangesGetsOneWholeRequest() throws Exception {
        // /plain answers the HEAD with 200 and no length, and then a single unranged GET is made.
        File file = download("plain");
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(Collections.singleton("whole"), new TreeSet<>(ranges));
    }

    @Test
    public void knownSizeGetsRangedPartsAndAFailingPartIsRetriedThenFailsTheDownload() throws Exception {
        // An executor with 4 threads and the default thread factory.
        TaskExecutor executor = new TaskExecutor(4, Executors.defaultThreadFactory());
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker.bin");
        String lastPart = "bytes=" + 2 * PART + "-" + (SIZE - 1);

        // The first request for the last part fails and a retry must succeed.
        lastPartFailures.set(1);
        // With the file size given, the first part is requested as bytes=0-(PART-1) rather than as
        // a whole GET.
        MultiPartTaskManager.DownloadResult result = executor.newTaskBuilder().setTarget(URI.create(base + "/ranged"), target)
                .setFileSize(SIZE).build().start2().get(30, TimeUnit.SECONDS);
        assertArrayEquals(data, Files.readAllBytes(result.file.toPath()));
        assertEquals(new TreeSet<>(Arrays.asList("bytes=0-" + (PART - 1), "bytes=" + PART + "-" + (2 * PART - 1), lastPart)),
                new TreeSet<>(ranges));
        // The last range shows up at least twice: the failed try and the successful one.
        assertTrue(Collections.frequency(ranges, lastPart) >= 2);

        ranges.clear();
        // From here every try of the last part fails.
        lastPartFailures.set(Integer.MAX_VALUE);
        try {
            executor.newTaskBuilder().setTarget(URI.create(base + "/ranged"), target).setFileSize(SIZE).build().start2().get(30, TimeUnit.SECONDS);
            fail("a part that never succeeds must fail the download");
        } catch (ExecutionException e) {
            assertEquals(MultiPartTaskManager.DownloadErrorException.class, e.getCause().getClass());
        }
        // two tries in the first round, one in the forked retry round
        assertEquals(3, Collections.frequency(ranges, lastPart));
        // A failed download leaves no file at the target, though the first run had written one
        // there.
        assertFalse(target.exists());
    }
}
