/*
 * Drives the product, review, horoscope, free sample and look salon screens under Robolectric
 * against the feed server reached through StandInServers, checking both what the screens show and
 * which requests reach the server. Each test builds a screen's activity from the intent that a ybc
 * link or a calling screen starts, then polls with until while the server's answers arrive.
 * Requests are read back through count and last. Brands a test adds are removed again in a finally
 * block, so later tests do not see them. Two tests hold the server's monitor to pause its answers
 * while they check the screen.
 */
package com.torletro.beautycircle.controller.activity;

import static com.torletro.beautycircle.controller.activity.FeedTestSupport.count;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.openFreeSampleList;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.fromLink;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.host;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.item;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.last;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.settle;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.signInAnn;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.started;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.touch;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.until;
import static com.renvivel.ycf.activity.FunCamActivityTest.pressBack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.controller.adapter.HoroscopeListAdapter;
import com.torletro.beautycircle.controller.adapter.PfLookPostListAdapter;
import com.torletro.beautycircle.model.Post;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.StandInServers;
import w.PfImageView;

/**
 * Feed pages against the feed stand-in, opened from their links and callers: a product link opens the product page
 * with the SKU's name, a review written from it is sent and its progress gives way to the "applied" dialog, "my rating"
 * from it is sent and the page then shows it, a horoscope link with a sign lists that sign's looks, an event card draws
 * its picture, the look salon link opens the look salon, its looks listed on screen below its header, which shows no
 * brand strip when no brands come, and no "see all" before the brands come; with five brands "see all" opens the brand grid,
 * which Back closes before it leaves the page, also after the phone turns. "My rating" is sent also after the phone turns.
 * A review's state is saved without waiting for the server.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedProductAndLooksTest {

    /**
     * JUnit applies this rule from FeedTestSupport around every test method; its own code decides
     * what it sets up and undoes.
     */
    @Rule
    public final TestRule mountAndSignOut = FeedTestSupport.mountAndSignOut();

    @Test
    public void productLinkOpensTheProductPageWithTheSkusName() throws Exception {
        // fromLink turns the product link into the intent the link starts, and the page is built
        // from that intent; the SKU's name arrives from the server later, hence the wait below.
        PfProductReviewActivity page = Robolectric.buildActivity(PfProductReviewActivity.class, started(fromLink("ybc://product?bcSkuId=1"))).setup().get();
        TextView name = page.findViewById(R.id.product_review_sku_name);
        // until polls this condition; contentEquals compares the TextView's CharSequence directly,
        // so no toString is needed while the text is still empty.
        until(() -> "Pink Lipstick".contentEquals(name.getText()));
        assertEquals("Pink Lipstick", name.getText().toString());
        assertTrue(name.isShown());
    }

    @Test
    public void aReviewWrittenFromTheProductPageIsSent() throws Exception {
        // annsProductPage signs Ann in before the page is built, so the review is written as a
        // signed-in user.
        PfProductReviewActivity page = annsProductPage(1, "Pink Lipstick");
        page.findViewById(R.id.add_first_review).performClick();
        WriteProductReviewActivity review = Robolectric.buildActivity(WriteProductReviewActivity.class, started(page)).setup().get();
        ((RatingBar) review.findViewById(R.id.product_rating)).setRating(4);
        ((EditText) review.findViewById(R.id.write_post_content)).setText("A soft pink that lasts the whole day");
        // The count before sending lets the wait below detect exactly this review's request, not
        // requests left over from earlier steps or tests.
        int sent = count("createPosts");
        review.findViewById(R.id.top_bar_right_text_btn).performClick();
        until(() -> count("createPosts") > sent);
        assertEquals("SKU_REVIEW", last("createPosts", "postType"));
        assertTrue(last("createPosts", "post").contains("A soft pink that lasts the whole day"));
        // The wait targets the app's AlertDialog because a progress dialog shows first; only the
        // "applied" dialog is of that class.
        until(() -> ShadowDialog.getLatestDialog() instanceof app.dialogs.AlertDialog);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_title);
        assertEquals(review.getString(R.string.bc_product_review_apply_pure_title), title.getText().toString());
        // Every dialog shown so far except the latest must be closed, so a progress dialog left
        // open alongside the "applied" one fails here.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown == ShadowDialog.getLatestDialog() ? shown.isShowing() : !shown.isShowing());
        }
    }

    @Test
    public void aReviewsStateIsSavedWithoutWaitingForTheServer() throws Exception {
        PfProductReviewActivity page = annsProductPage(1, "Pink Lipstick");
        // Baseline of listCircleByUser requests, so the wait below catches the request this review
        // screen makes.
        int looked = count("listCircleByUser");
        page.findViewById(R.id.add_first_review).performClick();
        ActivityController<WriteProductReviewActivity> review = Robolectric.buildActivity(WriteProductReviewActivity.class, started(page)).setup();
        until(() -> count("listCircleByUser") > looked); // full review looks up Ann's review circle (she has none)
        // Settling lets pending main-thread work finish, so the save below measures only its own
        // work.
        settle();
        // Pause and stop come first because the activity lifecycle reaches the state save only
        // after them.
        review.pause().stop();
        CountDownLatch held = new CountDownLatch(1);
        // This thread takes the server's monitor and keeps it for 3 s; while it holds the lock,
        // any request the save sends waits for an answer.
        Thread slowServer = new Thread(() -> {
            synchronized (StandInServers.feed()) { // the feed stand-in answers nothing for 3 s
                held.countDown();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        slowServer.start();
        // Blocks until the thread holds the monitor, so the timing starts only once the server is
        // stalled.
        held.await();
        long start = System.currentTimeMillis();
        review.saveInstanceState(new Bundle());
        long took = System.currentTimeMillis() - start;
        // Joining before the assertion releases the monitor even when the assertion then fails, so
        // later tests get answers.
        slowServer.join();
        // 1500 ms is half of the 3000 ms hold: a save that waited for an answer would take about
        // 3000 ms and fail here.
        assertTrue("the state save waited " + took + " ms", took < 1500);
    }

    @Test
    public void myRatingFromTheProductPageIsSentAndShownThere() throws Exception {
        PfProductReviewActivity page = annsProductPage(2, "Blue Eye Shadow");
        page.findViewById(R.id.my_rating_outer).performClick();
        // The intent is kept because receiveResult below matches the result to the request by this
        // same intent.
        Intent rate = started(page);
        WriteProductReviewActivity review = Robolectric.buildActivity(WriteProductReviewActivity.class, rate).setup().get();
        ((RatingBar) review.findViewById(R.id.product_rating)).setRating(3);
        review.findViewById(R.id.top_bar_right_text_btn).performClick();
        until(review::isFinishing);
        // curRating is a parameter of the last updateRating request; the rating of 3 set above
        // must arrive as "3".
        assertEquals("3", last("updateRating", "curRating"));
        // Robolectric does not pass results between activities built separately, so the review's
        // result code and intent are handed to the product page as its onActivityResult would
        // receive them.
        shadowOf(page).receiveResult(rate, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        TextView mine = page.findViewById(R.id.my_rating);
        // The page shows the rating out of five, so the 3 sent above reads "3/5".
        until(() -> "3/5".contentEquals(mine.getText()));
        assertEquals("3/5", mine.getText().toString());
        assertTrue(mine.isShown());
    }

    @Test
    public void myRatingIsStillSentAfterThePhoneTurns() throws Exception {
        PfProductReviewActivity page = annsProductPage(2, "Blue Eye Shadow");
        page.findViewById(R.id.my_rating_outer).performClick();
        // recreate() destroys the activity and rebuilds it from its saved state, as a rotation
        // does, so the rating below is set and sent from the restored instance.
        WriteProductReviewActivity review = Robolectric.buildActivity(WriteProductReviewActivity.class, started(page)).setup().recreate().get();
        // A non-empty product name shows that the restored screen has loaded its product again
        // before the rating is set.
        until(() -> ((TextView) review.findViewById(R.id.product_name)).length() > 0);
        settle();
        ((RatingBar) review.findViewById(R.id.product_rating)).setRating(4);
        review.findViewById(R.id.top_bar_right_text_btn).performClick();
        until(review::isFinishing);
        assertEquals("4", last("updateRating", "curRating"));
    }

    /** The product page of the SKU from its link, Ann signed in, once it shows the SKU's name. */
    private static PfProductReviewActivity annsProductPage(long skuId, String name) throws InterruptedException {
        // Signing in first means the page loads its signed-in parts from the start.
        signInAnn();
        PfProductReviewActivity page = Robolectric.buildActivity(PfProductReviewActivity.class, started(fromLink("ybc://product?bcSkuId=" + skuId))).setup().get();
        until(() -> name.contentEquals(((TextView) page.findViewById(R.id.product_review_sku_name)).getText()));
        return page;
    }

    @Test
    public void horoscopeLinkWithASignListsThatSignsLooks() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FreeSampleListActivity.class, started(fromLink("ybc://horoscope?sign=leo"))).setup().get();
        RecyclerView list = page.findViewById(R.id.bc_list_view);
        // The adapter must be the horoscope one and hold items; an empty list or another adapter
        // keeps the wait going.
        until(() -> list.getAdapter() instanceof HoroscopeListAdapter && list.getAdapter().getItemCount() > 0);
        // received lists the requests that reached this path, so the looks must have come from the
        // horoscope request.
        assertTrue(StandInServers.feed().received("/listPostByHoroscope").size() > 0);
        Post look = ((HoroscopeListAdapter) list.getAdapter()).getItem(0);
        // A look with a postId and attachments shows that real posts were parsed, not placeholder
        // rows.
        assertTrue(look.postId != null && look.attachments != null);
    }

    @Test
    public void freeSampleCardDrawsItsEventsPicture() throws Exception {
        FreeSampleListActivity samples = openFreeSampleList();
        RecyclerView list = samples.findViewById(R.id.bc_list_view);
        // The first card's picture loads asynchronously; hasBitmap is checked inside the wait so
        // the asserts below see the finished load.
        until(() -> list.getChildCount() > 0 && ((PfImageView) list.getChildAt(0).findViewById(R.id.beauty_index_image)).hasBitmap());
        PfImageView picture = list.getChildAt(0).findViewById(R.id.beauty_index_image);
        assertTrue(picture.hasBitmap());
        assertTrue(picture.getDrawable() != null);
    }

    private static PostListActivity lookSalon() throws InterruptedException {
        // Built without recreate; afterATurn... builds its own recreated salon instead.
        return Robolectric.buildActivity(PostListActivity.class, started(fromLink("ybc://look_salon"))).setup().get();
    }

    @Test
    public void lookSalonLinkOpensTheLookSalonListingTheLooks() throws Exception {
        PostListActivity salon = lookSalon();
        RecyclerView list = salon.findViewById(R.id.bc_list_view);
        View brands = salon.findViewById(R.id.bc_looks_brands_list);
        // The wait also needs the brand strip hidden, so the header checks below run only after
        // the brand answer has come back empty.
        until(() -> list.getAdapter() instanceof PfLookPostListAdapter && list.getChildCount() > 0 && !brands.isShown());
        assertTrue("no brands come: the header shows no brand strip", salon.findViewById(R.id.bc_look_tab_makeup).isShown()
                && !brands.isShown() && !salon.findViewById(R.id.bc_looks_brands_see_all).isShown());
        // The content the last updatePost request carried must be exactly "YMK".
        assertEquals("YMK", last("updatePost", "content"));
        Rect header = new Rect();
        Rect look = new Rect();
        assertTrue(salon.findViewById(R.id.bc_pf_header_layout).getGlobalVisibleRect(header));
        assertTrue("a look on screen", list.getChildAt(0).getGlobalVisibleRect(look) && look.height() > 40);
        // The first look's top at or below the header's bottom means the header does not cover the
        // list.
        assertTrue(header + " " + look, look.top >= header.bottom);
        assertTrue(item(salon, "Beach frame") != null && item(salon, "First look") != null);
        TextView home = salon.findViewById(R.id.top_bar_right_icon);
        assertEquals("Home", home.getText().toString());
        // Home starts the app's launch activity and finishes the salon, so Back cannot return to
        // it.
        touch(salon, home);
        assertEquals(BeautyCircle.getLaunchActivityClass().getName(), started(salon).getComponent().getClassName());
        assertTrue(salon.isFinishing());
    }

    /** Five more brands on the feed's stand-in (the caller removes them); their ids. */
    private static List<Long> addFiveBrands() {
        List<Long> brands = new ArrayList<>();
        for (String name : new String[] {"Rosa", "Lumi", "Vela", "Nori", "Iris"}) {
            // addUser gives back the new user's id, which the finally blocks use to remove it.
            brands.add(StandInServers.feed().addUser(name, "Brand"));
        }
        return brands;
    }

    @Test
    public void seeAllOfFiveBrandsOpensTheBrandGridThatBackClosesFirst() throws Exception {
        List<Long> brands = addFiveBrands();
        try {
            PostListActivity salon;
            View seeAll;
            // The stand-in answers under its lock: while the test holds it, the brands do not come.
            synchronized (StandInServers.feed()) {
                // The salon is built inside the lock, so its brand request cannot be answered
                // before the check below.
                salon = lookSalon();
                seeAll = salon.findViewById(R.id.bc_looks_brands_see_all);
                assertFalse("no \"See all\" before the brands come", seeAll.isShown());
            }
            RecyclerView list = salon.findViewById(R.id.bc_list_view);
            ViewGroup strip = salon.findViewById(R.id.bc_looks_brands_list);
            // Exactly five children in the strip means the five added brands have come.
            until(() -> list.getChildCount() > 0 && strip.getChildCount() == 5 && seeAll.isShown());
            seeAllOpensTheBrandGridThatBackClosesFirst(salon, seeAll);
        } finally {
            // Removal sits in finally so a failed assertion does not leave the brands for later
            // tests.
            for (long id : brands) {
                StandInServers.feed().removeUser(id);
            }
        }
    }

    /** The look salon's shown "See all" opens the grid of its five brands; Back closes it and the salon stays; Back again leaves. */
    private static void seeAllOpensTheBrandGridThatBackClosesFirst(PostListActivity salon, View seeAll) {
        touch(salon, seeAll);
        GridView grid = salon.findViewById(R.id.bc_user_grid_view);
        assertTrue("the brand grid opens", grid.isShown());
        // The grid holds the same five brands as the strip.
        assertEquals(5, grid.getAdapter().getCount());
        // pressBack is borrowed from FunCamActivityTest and sends Back to the given activity.
        pressBack(salon);
        assertFalse("Back closes the brand grid", grid.isShown());
        assertFalse("and the look salon stays", salon.isFinishing());
        pressBack(salon);
        assertTrue("Back again leaves the look salon", salon.isFinishing());
    }

    /**
     * The brands' list of five or more: the top bar's Grid opens the grid of all brands; it then says List, pink, until the grid
     * closes. Back (the key or the top bar's) closes an open grid and the list stays; Back again leaves the list.
     */
    @Test
    public void theGridToggleOfFiveBrandsSaysGridOrListAndBackClosesTheGridFirst() throws Exception {
        List<Long> brands = addFiveBrands();
        try {
            Activity from = host();
            // The helper starts the brand list from the host activity; started(from) then reads
            // that intent to build the list.
            Intents.startFeaturedUserListActivity(from, NetworkUser.UserListType.BRAND);
            PostListActivity list = Robolectric.buildActivity(PostListActivity.class, started(from)).setup().get();
            TextView toggle = list.findViewById(R.id.top_bar_right_icon);
            until(toggle::isShown);
            assertEquals("Grid", toggle.getText().toString());
            touch(list, toggle);
            assertTrue("the brand grid opens", list.findViewById(R.id.bc_user_grid_view).isShown());
            assertTrue(toggle.isSelected());
            assertEquals("List", toggle.getText().toString());
            // Touching the popup outside the grid closes it and resets the toggle to Grid.
            list.findViewById(R.id.bc_user_grid_popup).performClick();
            assertFalse(list.findViewById(R.id.bc_user_grid_view).isShown());
            assertFalse(toggle.isSelected());
            assertEquals("Grid", toggle.getText().toString());
            // The grid view is fetched once here and then checked after each way of closing it.
            View grid = list.findViewById(R.id.bc_user_grid_view);
            touch(list, toggle);
            pressBack(list);
            assertFalse("Back closes the grid", grid.isShown());
            assertFalse("and the list stays", list.isFinishing());
            assertEquals("Grid", toggle.getText().toString());
            touch(list, toggle);
            // The top bar's back button must act like the Back key while the grid is open.
            touch(list, list.findViewById(R.id.top_bar_btn_back));
            assertFalse("the top bar's back closes the grid too", grid.isShown());
            assertFalse(list.isFinishing());
            pressBack(list);
            assertTrue("Back again leaves the list", list.isFinishing());
        } finally {
            for (long id : brands) {
                StandInServers.feed().removeUser(id);
            }
        }
    }

    /** After a turn the restored list still answers: Grid opens the weekly stars' grid; Back closes the look salon's brand grid first. */
    @Test
    public void afterATurnGridOpensTheGridAndBackClosesTheBrandGridFirst() throws Exception {
        List<Long> brands = addFiveBrands();
        try {
            // The weekly stars list is also recreated before use, so the toggle is checked on the
            // restored instance.
            PostListActivity stars = Robolectric.buildActivity(PostListActivity.class, started(fromLink("ybc://weeklystar"))).setup().recreate().get();
            TextView toggle = stars.findViewById(R.id.top_bar_right_icon);
            until(() -> toggle.isShown() && "Grid".contentEquals(toggle.getText()));
            touch(stars, toggle);
            assertTrue("Grid opens the grid", stars.findViewById(R.id.bc_user_grid_view).isShown());

            // The recreated salon must show "See all" once the five brands come, then pass the
            // same grid and Back checks as the unrotated salon.
            PostListActivity salon = Robolectric.buildActivity(PostListActivity.class, started(fromLink("ybc://look_salon"))).setup().recreate().get();
            View seeAll = salon.findViewById(R.id.bc_looks_brands_see_all);
            until(seeAll::isShown);
            seeAllOpensTheBrandGridThatBackClosesFirst(salon, seeAll);
        } finally {
            for (long id : brands) {
                StandInServers.feed().removeUser(id);
            }
        }
    }
}
