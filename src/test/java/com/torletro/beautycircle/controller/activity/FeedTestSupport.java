package com.torletro.beautycircle.controller.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.FunCamActivityTest;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.fragment.DiscoverFragment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FeedServer;
import standin.StandInServers;

/** The helpers the feed tests share: storage, Ann's sign-in and sign-out, waiting on the main looper, links and screens, the feed stand-in's requests. */
final class FeedTestSupport {
    static final String ANN = FeedServer.TOKENS[0];

    private FeedTestSupport() {
    }

    static void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void signOut() throws Exception {
        AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
    }

    /** Mounts the storage before each test and signs the account out after it (after the test's own @After). */
    static TestRule mountAndSignOut() {
        return (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    mount();
                    base.evaluate();
                } finally {
                    signOut();
                    settle(); // the refreshes the sign-out starts in open feeds answer within the test
                }
            }
        };
    }

    static void signInAnn() {
        AccountManager.handleLogin("{\"token\":\"" + ANN + "\",\"userInfo\":{\"id\":1,\"displayName\":\"Ann\"},\"source\":\"email\"}");
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets answers that would come arrive (for checking that nothing is sent). */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** The activity that from starts (a post link that no cache holds starts it once the server answers). */
    static Intent started(Activity from) throws InterruptedException {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The free-sample list that its caller opens. */
    static FreeSampleListActivity openFreeSampleList() {
        Activity from = host();
        Intents.openEventList(from, Intents.EventListType.FREE_SAMPLE, false, null, false);
        return Robolectric.buildActivity(FreeSampleListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static Activity fromLink(String link) {
        return fromLink(Uri.parse(link));
    }

    static Activity fromLink(Uri link) {
        return Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
    }

    /** The activity's view tree, laid out on the screen. */
    static View layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 4000);
        return root;
    }

    /** A touch (down, up) on the middle of the activity's view, through its window, after a layout. */
    static void touch(Activity activity, View view) {
        FunCamActivityTest.touch(layOut(activity), view);
    }

    /** The nearest view around the view that shows text that holds the id, after a layout (null while none does). */
    static View itemHolding(Activity activity, String text, int id) {
        ArrayList<View> found = new ArrayList<>();
        layOut(activity).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v = found.isEmpty() ? null : found.get(0); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    /** The post item that shows text, after a layout (null while none does). */
    static View item(Activity activity, String text) {
        return itemHolding(activity, text, R.id.post_cover);
    }

    /** A PNG of one colour in the cache. */
    static File photo(String name, int colour) throws Exception {
        File file = new File(host().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static List<StandInServers.Request> got(String call) {
        return StandInServers.feed().received("/" + call);
    }

    static int count(String call) {
        return got(call).size();
    }

    static String last(String call, String param) {
        List<StandInServers.Request> requests = got(call);
        return requests.isEmpty() ? null : requests.get(requests.size() - 1).get(param);
    }

    /** Cy posts looks titled title 0 .. count - 1; their ids go into made. */
    static void cyPosts(String title, int count, List<Long> made) throws Exception {
        for (int i = 0; i < count; i++) {
            Post post = new Post();
            post.title = title + " " + i;
            made.add(NetworkPost.createPosts(FeedServer.TOKENS[2], "native", "YCP_LOOK", post, new ArrayList<>()).get().mainPost.postId);
        }
    }

    /** After a test of the Following tab: its feed closes, the next feed opens on Trending again, and Cy's posts made are deleted. */
    static void closeFollowing(ActivityController<MainActivity> feed, List<Long> made) throws Exception {
        DiscoverFragment.tabMode = Intents.TabMode.TRENDING_MODE; // the next feed opens on the tab shown last
        if (feed != null) {
            feed.pause().stop().destroy();
        }
        for (long id : made) {
            NetworkPost.deletePost(FeedServer.TOKENS[2], id).get();
        }
    }
}
