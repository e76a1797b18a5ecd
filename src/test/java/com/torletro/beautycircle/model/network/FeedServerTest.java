package com.torletro.beautycircle.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pf.common.utility.PromisedTask;
import com.renvivel.ycf.AppTestRunner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torletro.beautycircle.model.Comment;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.SubPost;

import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bc feed jobs against a local server: the session's init answer lists the API URLs, the feed
 * list loads its posts from them, a post opens with its comments, and a server error fails the call.
 * The init URL (a string setting, not changeable at run time) reaches the local server through the
 * JVM's HTTP proxy setting; every API URL the init answer lists points at the local server itself.
 */
@RunWith(AppTestRunner.class)
public class FeedServerTest {
    private static HttpServer server;
    private static String base;
    private static final Map<String, String> queries = new ConcurrentHashMap<>();
    private static volatile int feedStatus = 200;

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        String sent = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        queries.put(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery() + "|" + URLDecoder.decode(sent, "UTF-8"));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Android installs the manifest's WorkManager initializer once a process; each test here starts the app anew. */
    @BeforeClass
    public static void forgetWorkManager() {
        WorkManagerImpl.setDelegate(null);
    }

    @After
    public void endApp() {
        forgetWorkManager();
    }

    @Before
    public void startServer() throws IOException {
        // An installed build always has a version name (the init request sends it); the test manifest has none.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "5.12.3";
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/api/init", ex -> reply(ex, 200, "{\"feed\":{\"listMyFeed\":\"" + base + "/feed\"},"
                    + "\"post\":{\"queryCompletePostById\":\"" + base + "/post\",\"listComment\":\"" + base + "/comments\","
                    + "\"createPosts\":\"" + base + "/createPosts\"}}"));
            server.createContext("/createPosts", ex -> reply(ex, 200, "{\"mainPost\":{\"postId\":99},\"subPosts\":[{\"postId\":100}]}"));
            server.createContext("/feed", ex -> reply(ex, feedStatus, feedStatus != 200 ? "busy"
                    : "{\"totalSize\":2,\"groupId\":\"g1\",\"seq\":\"s2\",\"results\":["
                    + "{\"postId\":11,\"content\":\"First look\",\"likeCount\":5,\"creator\":{\"userId\":3,\"displayName\":\"Ann\"}},"
                    + "{\"postId\":12,\"content\":\"Second\"}]}"));
            server.createContext("/post", ex -> reply(ex, 200, "{\"mainPost\":{\"postId\":11,\"content\":\"First look\","
                    + "\"commentCount\":2,\"creator\":{\"userId\":3,\"displayName\":\"Ann\"}},\"subPosts\":[{\"subPostId\":21,\"content\":\"step\"}]}"));
            server.createContext("/comments", ex -> reply(ex, 200, "{\"totalSize\":2,\"results\":["
                    + "{\"commentId\":1,\"comment\":\"Nice\",\"likeCount\":4,\"creator\":{\"userId\":5,\"displayName\":\"Bo\"}},"
                    + "{\"commentId\":2,\"comment\":\"Wow\"}]}"));
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
        feedStatus = 200;
    }

    private static <T> T await(PromisedTask<?, ?, T> task) throws Exception {
        for (int i = 0; i < 500 && !task.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return task.get();
    }

    @Test
    public void feedLoadsPostsFromServer() throws Exception {
        GroupResult<Post> page = await(Post.fetchPostsAndCache(3L, "s1", 20));
        assertEquals(2, page.results.size());
        assertEquals(Long.valueOf(11), page.results.get(0).postId);
        assertEquals("First look", page.results.get(0).content);
        assertEquals(Long.valueOf(5), page.results.get(0).likeCount);
        assertEquals("Ann", page.results.get(0).creator.displayName);
        assertEquals("g1", page.groupId);
        assertEquals("s2", page.seq);
        String query = queries.get("/feed");
        assertTrue(query, query.contains("userId=3") && query.contains("seq=s1") && query.contains("limit=20"));
    }

    @Test
    public void postOpensWithItsComments() throws Exception {
        CompletePost post = await(NetworkPost.queryCompletePost(null, 11L, null));
        assertEquals("First look", post.mainPost.content);
        assertEquals("Ann", post.mainPost.creator.displayName);
        assertEquals(1, post.subPosts.size());
        assertTrue(queries.get("/post").contains("postId=11"));

        ListResult<Comment> comments = await(NetworkPost.listComments(11L, 0, 20));
        assertEquals(Integer.valueOf(2), comments.totalSize);
        assertEquals("Nice", comments.results.get(0).comment);
        assertEquals("Bo", comments.results.get(0).creator.displayName);
        assertEquals(4, comments.results.get(0).likeCount);
        String query = queries.get("/comments");
        assertTrue(query, query.contains("targetType=Post") && query.contains("targetId=11") && query.contains("offset=0"));
    }

    @Test
    public void writingAPostSendsItAndReadsTheNewIds() throws Exception {
        Post post = new Post();
        post.content = "My look";
        SubPost step = new SubPost();
        step.content = "Step one";
        ArrayList<SubPost> steps = new ArrayList<>();
        steps.add(step);
        NetworkPost.CreatePostsResult created = await(NetworkPost.createPosts("tok", "native", "YCP_LOOK", post, steps));
        assertEquals(Long.valueOf(99), created.mainPost.postId);
        assertEquals(Long.valueOf(100), created.subPosts.get(0).postId);
        String sent = queries.get("/createPosts");
        assertTrue(sent, sent.contains("\"token\"\r\n\r\ntok\r\n") && sent.contains("\"postType\"\r\n\r\nYCP_LOOK\r\n")
                && sent.contains("{\"mainPost\":{") && sent.contains("\"subPosts\":[{\"content\":\"Step one\"}]"));
    }

    @Test
    public void serverErrorFailsTheFeedWithItsStatus() throws Exception {
        feedStatus = 503;
        try {
            await(Post.fetchPostsAndCache(3L, null, 20));
            fail("a 503 answer must fail the feed");
        } catch (PromisedTask.TaskError e) {
            assertEquals(503, e.getErrorCode());
        }
    }
}
