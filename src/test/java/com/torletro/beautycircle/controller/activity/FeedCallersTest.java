package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkCircle;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FeedServer;
import standin.StandInServers;

/**
 * Jobs that rest on the feed server's answers: a post link that no cache holds loads the post from the server, a
 * circle's owner edits and deletes it from its page, the free-sample list lists the server's events.
 */
@RunWith(AppTestRunner.class)
public class FeedCallersTest {
    private static final String ANN = FeedServer.TOKENS[0];

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void signOut() throws Exception {
        AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<StandInServers.Request> got(String call) {
        return StandInServers.feed().received("/" + call);
    }

    private static String last(String call, String param) {
        List<StandInServers.Request> requests = got(call);
        return requests.isEmpty() ? null : requests.get(requests.size() - 1).get(param);
    }

    @Test
    public void postLinkThatNoCacheHoldsLoadsThePostFromTheServer() throws Exception {
        Post post = new Post();
        post.title = "Cold link look";
        long id = NetworkPost.createPosts(ANN, "native", "YCP_LOOK", post, new ArrayList<>()).get().mainPost.postId;
        int asked = got("queryCompletePostById").size();

        Activity link = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ybc://post/" + id))).setup().get();
        until(() -> got("queryCompletePostById").size() > asked && shadowOf(link).peekNextStartedActivity() != null);
        assertEquals(String.valueOf(id), last("queryCompletePostById", "postId"));
        assertEquals(PostActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownerEditsAndDeletesHerCircleFromItsPage() throws Exception {
        AccountManager.handleLogin("{\"token\":\"" + ANN + "\",\"userInfo\":{\"id\":1,\"displayName\":\"Ann\"},\"source\":\"email\"}");
        long id = NetworkCircle.createCircle(ANN, "Picnic", "", 1L, false).get().circleId;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Intents.openCircle(from, 1L, id);
        CircleDetailActivity page = Robolectric.buildActivity(CircleDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TextView button = page.findViewById(R.id.circle_detail_button);
        until(() -> page.getString(R.string.bc_edit_circle_edit_button).contentEquals(button.getText()));
        assertEquals(page.getString(R.string.bc_edit_circle_edit_button), button.getText().toString());

        button.performClick();
        Intent editIntent = shadowOf(page).getNextStartedActivity();
        EditCircleActivity edit = Robolectric.buildActivity(EditCircleActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_circle_name)).setText("Picnic days");
        edit.findViewById(R.id.top_bar_right_icon).performClick();
        until(edit::isFinishing);
        assertEquals("Picnic days", last("updateCircle", "circleName"));

        EditCircleActivity delete = Robolectric.buildActivity(EditCircleActivity.class, editIntent).setup().get();
        delete.findViewById(R.id.edit_circle_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_buttonPositive).performClick();
        until(delete::isFinishing);
        assertEquals(String.valueOf(id), last("deleteCircle", "circleId"));
        assertTrue(shadowOf(delete).getResultIntent().getBooleanExtra("Deleted", false));
    }

    @Test
    public void freeSampleListListsTheServersEventsAndOneOpensItsPost() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Intents.openEventList(from, Intents.EventListType.FREE_SAMPLE, false, null, false);
        FreeSampleListActivity samples = Robolectric.buildActivity(FreeSampleListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView list = samples.findViewById(R.id.bc_list_view);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2 && list.getChildCount() > 0);
        assertTrue(got("listBeautyBuzz").size() > 0);
        View first = list.getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        first.performClick();
        Intent post = shadowOf(samples).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
    }
}
