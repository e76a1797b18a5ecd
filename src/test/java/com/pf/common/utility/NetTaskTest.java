/*
 * Runs NetTask against a local HttpServer on a free loopback port, created before each test and
 * stopped after it. The /echo handler answers with method, raw query, Content-Type and body joined
 * by "|", so a test can see exactly what was sent. /moved redirects to /echo, /missing returns a
 * 404 with a body, and /count returns a counter held in hits. Tests cover GET queries, redirects,
 * error bodies, cancellation, form and multipart POST, and the SQLite response cache.
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pf.common.PfCommon;
import com.pf.common.cache.TimeGapCachePolicy;
import com.pf.common.database.CacheDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** NetTask sends every API call: query or form body, redirects, error bodies and the response cache in SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetTaskTest {
    private HttpServer server;
    private String base;
    /**
     * Counts /count requests within a test; the cache test reads it to tell a cached answer from a
     * network one.
     */
    private final AtomicInteger hits = new AtomicInteger();

    /**
     * Sends the UTF-8 body with its exact length; close ends the exchange so the client gets the
     * whole body.
     */
    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    @Before
    public void startServer() throws IOException {
        PfCommon.init(RuntimeEnvironment.getApplication(), Collections.<String>emptyList());
        // Port 0 lets the system pick a free port; base is read back after start, so tests and the
        // /moved handler use the real one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(ex, 200, ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
                    + ex.getRequestHeaders().getFirst("Content-Type") + "|" + body);
        });
        server.createContext("/moved", ex -> {
            ex.getResponseHeaders().set("Location", base + "/echo?from=moved");
            // A length of -1 sends the 302 with no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/missing", ex -> reply(ex, 404, "no such item"));
        server.createContext("/count", ex -> reply(ex, 200, "v" + hits.incrementAndGet()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsQueryFollowsRedirectsAndKeepsErrorBodies() throws Exception {
        HttpRequest request = new HttpRequest(base + "/echo?a=1");
        request.addParam("q", "a b");
        NetTask.HttpResponse response = NetTask.getNoRetry().execute(request).get();
        assertEquals(200, response.statusCode);
        // Content-Type is "null" because a GET carries no body. The added param follows the URL's
        // own query, with its space sent as %20.
        assertEquals("GET|a=1&q=a%20b|null|", response.body);

        // The 302 is followed, so the reply comes from /echo with the redirect's query.
        assertEquals("GET|from=moved|null|", NetTask.getNoRetry().execute(new HttpRequest(base + "/moved")).get().body);

        NetTask.HttpResponse missing = NetTask.getNoRetry().execute(new HttpRequest(base + "/missing")).get();
        assertEquals(404, missing.statusCode);
        // The 404's body is expected on the response rather than as a failure.
        assertEquals("no such item", missing.body);
    }

    @Test
    public void errorWithoutBodyStillReturnsItsStatus() throws Exception {
        server.createContext("/gone", ex -> {
            // A 404 with no body (length -1) checks that the status survives when there is nothing
            // to read.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        assertEquals(404, NetTask.getNoRetry().execute(new HttpRequest(base + "/gone")).get().statusCode);
    }

    @Test(timeout = 10_000)
    public void cancellingARequestWakesTheCallerWaitingForIt() throws Exception {
        // arrived tells the test that the server holds the request. release lets the handler
        // answer, and the finally block counts it down so the server thread is freed even when the
        // test fails.
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        server.createContext("/slow", ex -> {
            arrived.countDown();
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            reply(ex, 200, "late");
        });
        PromisedTask<HttpRequest, Float, NetTask.HttpResponse> task = NetTask.getNoRetry();
        task.execute(new HttpRequest(base + "/slow"));
        arrived.await();
        Thread waiter = Thread.currentThread();
        // The helper thread cancels only once the test thread is parked in task.get, so the cancel
        // has to wake a caller that is already waiting.
        new Thread(() -> {
            while (waiter.getState() != Thread.State.WAITING) {
                Thread.yield();
            }
            task.cancel(false);
        }).start();
        try {
            task.get();
            fail("a cancelled request has no result");
        } catch (PromisedTask.TaskError expected) {
        } finally {
            release.countDown();
        }
    }

    @Test
    public void postSendsFormOrMultipartBody() throws Exception {
        // With the form content type passed to method, a POST is expected whose body is the
        // url-encoded params and whose URL has no query.
        HttpRequest form = new HttpRequest.HttpRequestBuilder(base + "/echo")
                .method("application/x-www-form-urlencoded").build();
        form.addParam("q", "a b");
        assertEquals("POST|null|application/x-www-form-urlencoded|q=a%20b", NetTask.postNoRetry().execute(form).get().body);

        HttpRequest multipart = new HttpRequest(base + "/echo");
        multipart.addParam("q", "a b");
        // With no content type given, the POST is expected to be multipart. The echo is split on
        // "|", so parts[2] is the Content-Type header and parts[3] is the body.
        String[] parts = NetTask.postNoRetry().execute(multipart).get().body.split("\\|");
        assertTrue(parts[2], parts[2].matches("multipart/form-data; boundary=====[0-9a-f]+===="));
        // The first '=' is the one after "boundary", so the boundary keeps its own leading and
        // trailing "====".
        String boundary = parts[2].substring(parts[2].indexOf('=') + 1);
        assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"q\"\r\n\r\na b\r\n--" + boundary + "--\r\n", parts[3]);
    }

    @Test
    public void cacheableRequestIsServedFromSqliteWhileFresh() throws Exception {
        HttpRequest request = new HttpRequest(base + "/count");
        request.setFollowRedirects(true);
        // A TimeGapCachePolicy of 60 000 ms means a second call within a minute is expected to be
        // answered from CacheDatabase without reaching /count.
        request.setResponseHandler(new TimeGapCachePolicy(60_000));
        request.setRetry(true);

        assertEquals("v1", NetTask.getNoRetry().execute(request).get().body);
        // Idling the main looper runs any work the first call posted there before the cache is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("v1", CacheDatabase.getInstance().get(request.getRequestUrl()));

        assertEquals("v1", NetTask.getNoRetry().execute(request).get().body);
        assertEquals(1, hits.get());

        // With a gap of -1 the cached entry is expected to count as stale, so the server is hit
        // again and the counter moves to 2.
        request.setResponseHandler(new TimeGapCachePolicy(-1));
        assertEquals("v2", NetTask.getNoRetry().execute(request).get().body);
        assertEquals(2, hits.get());
    }
}
