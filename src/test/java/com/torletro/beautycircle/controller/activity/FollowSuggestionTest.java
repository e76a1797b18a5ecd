package com.torletro.beautycircle.controller.activity;

import static com.torletro.beautycircle.controller.activity.FeedTestSupport.ANN;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.count;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.last;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.settle;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.signInAnn;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.started;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.FunCamActivityTest;
import com.torletro.beautycircle.model.network.NetworkUser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import w.PfImageView;

/**
 * The feed's Following tab, with more than six posts, shows a row of suggested users: each card shows the user's picture,
 * name and Follow; signed out, Follow asks to sign in first and the sign-in follows; signed in (Ann follows Cy), Follow
 * follows and close takes the card away, the row going with its last card.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FollowSuggestionTest {
    @Rule
    public final TestRule mountAndSignOut = FeedTestSupport.mountAndSignOut();
    private final List<Long> made = new ArrayList<>();
    private ActivityController<MainActivity> feed;

    /** Cy posts seven looks (more than six posts make the row), then the feed opens on its Following tab. */
    private MainActivity following() throws Exception {
        FeedTestSupport.cyPosts("Cy's look", 7, made);
        feed = Robolectric.buildActivity(MainActivity.class).setup();
        feed.get().findViewById(R.id.bc_home_following).performClick();
        return feed.get();
    }

    /** The cards of the suggestion row, by name, once the list is scrolled to the row's slot (none while no row shows). */
    private static Map<String, View> cards(MainActivity main, int slot) {
        RecyclerView list = main.findViewById(R.id.bc_list_view);
        if (list.getAdapter() != null && list.getAdapter().getItemCount() > slot) {
            list.scrollToPosition(slot);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Map<String, View> cards = new LinkedHashMap<>();
        View panel = main.findViewById(R.id.follow_list_panel);
        ViewGroup row = main.findViewById(R.id.follow_cards);
        for (int i = 0; panel != null && panel.isShown() && i < row.getChildCount(); i++) {
            View card = row.getChildAt(i);
            cards.put(((TextView) card.findViewById(R.id.followTitle)).getText().toString(), card);
        }
        return cards;
    }

    /** Each card shows its user's picture and name, and Follow. */
    private static boolean whole(Map<String, View> cards) {
        for (View card : cards.values()) {
            TextView follow = card.findViewById(R.id.follow_text);
            if (!((PfImageView) card.findViewById(R.id.avatar_image)).hasBitmap() || !follow.isShown()
                    || !"Follow".contentEquals(follow.getText()) || card.findViewById(R.id.followTitle).getHeight() == 0) {
                return false;
            }
        }
        return !cards.isEmpty();
    }

    @After
    public void restore() throws Exception {
        FeedTestSupport.closeFollowing(feed, made);
        NetworkUser.unfollowUser(ANN, 2L).get();
    }

    /** A touch on the view where the feed's window shows it. */
    private static void tap(MainActivity main, View view) {
        FunCamActivityTest.touch(main.getWindow().getDecorView(), view);
    }

    @Test
    public void signedOutEachSuggestedUserShowsAndFollowAsksToSignInFirst() throws Exception {
        MainActivity main = following();
        until(() -> cards(main, 0).keySet().containsAll(List.of("Ann", "Bo", "Cy")) && whole(cards(main, 0)));
        Map<String, View> cards = cards(main, 0);
        assertTrue(cards.toString(), whole(cards));
        assertFalse("closing needs an account", cards.get("Bo").findViewById(R.id.closeBtn).isShown());
        tap(main, cards.get("Bo").findViewById(R.id.followBtn));
        assertEquals(BCRegisterActivity.class.getName(), started(main).getComponent().getClassName());
        int followed = count("followUser");
        signInAnn();
        until(() -> count("followUser") > followed);
        assertEquals("2", last("followUser", "targetId"));
    }

    @Test
    public void aClosedFeedsSuggestionsAskTheServerNothingMoreOnSignIn() throws Exception {
        MainActivity main = following();
        until(() -> whole(cards(main, 0)));
        assertTrue(cards(main, 0).toString(), whole(cards(main, 0)));
        feed.pause().stop().destroy();
        feed = null;
        int asked = count("recommandUser");
        signInAnn();
        settle();
        assertEquals(asked, count("recommandUser"));
    }

    @Test
    public void signedInFollowFollowsAndCloseTakesTheCardAway() throws Exception {
        signInAnn(); // Ann follows Cy: with a follow, the row is the sixth item
        MainActivity main = following();
        until(() -> cards(main, 5).keySet().containsAll(Set.of("Bo", "Cy")) && whole(cards(main, 5)));
        assertTrue(cards(main, 5).toString(), whole(cards(main, 5)));
        int followed = count("followUser");
        tap(main, cards(main, 5).get("Bo").findViewById(R.id.followBtn));
        until(() -> count("followUser") > followed && ((TextView) cards(main, 5).get("Bo").findViewById(R.id.follow_text)).getText().toString().equals("Following"));
        assertEquals("2", last("followUser", "targetId"));
        tap(main, cards(main, 5).get("Cy").findViewById(R.id.closeBtn));
        until(() -> !cards(main, 5).containsKey("Cy"));
        assertTrue(cards(main, 5).toString(), cards(main, 5).containsKey("Bo"));
        while (!cards(main, 5).isEmpty()) { // Bo, and any user the stand-in has besides
            String name = cards(main, 5).keySet().iterator().next();
            tap(main, cards(main, 5).get(name).findViewById(R.id.closeBtn));
            until(() -> !cards(main, 5).containsKey(name));
            assertFalse(name, cards(main, 5).containsKey(name));
        }
        assertFalse("the row goes with its last card", main.findViewById(R.id.follow_list_panel).isShown());
    }
}
