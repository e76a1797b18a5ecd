package com.torletro.beautycircle.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pf.common.utility.PromisedTask;
import com.renvivel.ycf.AppTestRunner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.PfFeedListAdapter;
import com.torletro.beautycircle.controller.activity.CommentActivity;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.SubPost;
import com.torletro.beautycircle.utility.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bc feed jobs against a local server: the session's init answer lists the API URLs, the discover feed's
 * list loads its posts from them, a post and its comment screen load, a new post is sent, a server error fails the feed.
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

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Before
    public void startServer() throws IOException {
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
    public void feedListLoadsPostsFromServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PfFeedListAdapter feed = new PfFeedListAdapter(activity, list, LayoutRes.bc_view_item_following_post, null, false);
        feed.reload();
        for (int i = 0; i < 500 && feed.getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, feed.getCount());
        Post first = (Post) feed.getItem(0);
        assertEquals(Long.valueOf(11), first.postId);
        assertEquals("First look", first.content);
        assertEquals("Ann", first.creator.displayName);
        assertEquals(Long.valueOf(12), ((Post) feed.getItem(1)).postId);
        assertTrue(queries.get("/feed").contains("limit="));
    }

    @Test
    public void postAndItsCommentScreenLoad() throws Exception {
        CompletePost post = await(NetworkPost.queryCompletePost(null, 11L, null));
        assertEquals("First look", post.mainPost.content);
        assertEquals("Ann", post.mainPost.creator.displayName);
        assertEquals(1, post.subPosts.size());
        assertTrue(queries.get("/post").contains("postId=11"));

        ListView list = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("PostId", 11L))
                .setup().get().findViewById(R.id.comment_list);
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Nice", ((TextView) first.findViewById(R.id.comment_content)).getText().toString());
        assertEquals("Bo", ((TextView) first.findViewById(R.id.comment_author)).getText().toString());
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
    public void serverErrorsFailTheFeedAndAnExpiredTokenSignsOut() throws Exception {
        for (int status : new int[]{503, NetworkSession.STATUS_TOKEN_EXPIRED}) {
            AccountManager.saveUserInfo("t1", null, false);
            feedStatus = status;
            try {
                await(Post.fetchPostsAndCache(3L, null, 20));
                fail("a " + status + " answer must fail the feed");
            } catch (PromisedTask.TaskError e) {
                assertEquals(status, e.getErrorCode());
            }
            assertEquals(status == 503 ? "t1" : null, AccountManager.getAccountToken());
        }
    }
}
