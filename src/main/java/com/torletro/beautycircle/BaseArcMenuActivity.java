package com.torletro.beautycircle;

import android.os.Bundle;
import android.view.View;

import com.torletro.beautycircle.controller.clflurry.PostEngagementEvent;
import com.torletro.beautycircle.controller.fragment.BaseFragment;
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;

/**
 * The base of the screens that show posts with the post action menu (like, comment, circle it,
 * share): each action taken on a post is reported as a post engagement of the page.
 */
public class BaseArcMenuActivity extends BaseFbActivity {

    private static final String STATE_ARC_MENU_OPEN = "ArcMenuOpen";

    /** The list fragment in the main panel (subclasses use one of the three names). */
    protected PageableListViewFragment mainFragment;
    protected PageableListViewFragment currentFragment;
    protected PageableListViewFragment contentFragment;

    /** The source of the shown post view (the "SourceType" extra), reported with it. */
    protected String postViewSource;

    /** The action menu of the screen (null when its layout has none) and whether it is open. */
    private View arcMenu;
    private boolean arcMenuOpen;

    /** The actions of the post menu, and the post view itself. */
    public enum PostAction {
        POSTVIEW, LIKE, COMMENT, CIRCLE_IT, SHARE
    }

    /**
     * Sets up the action menu of the layout: a tap on it opens and closes its action buttons;
     * the open state survives a re-creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postViewSource = getIntent().getStringExtra("SourceType");
    }

    /** The list fragment the screen shows now. */
    public BaseFragment getCurrentFragment() {
        return currentFragment != null ? currentFragment : mainFragment != null ? mainFragment : contentFragment;
    }

    /** A post of the shown list was picked: its post page opens. */
    public void selectPost(Post post) {
        if (post != null) {
            Intents.openPostDetail(this, post, postViewSource);
        }
    }

    protected void initArcMenu(Bundle savedInstanceState) {
        arcMenu = findViewById(BeautyCircleResourceIds.bc_arc_menu);
        if (arcMenu == null) {
            return;
        }
        setArcMenuOpen(savedInstanceState != null && savedInstanceState.getBoolean(STATE_ARC_MENU_OPEN, false));
        arcMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setArcMenuOpen(!arcMenuOpen);
            }
        });
    }

    private void setArcMenuOpen(boolean open) {
        arcMenuOpen = open;
        int[] actions = {BeautyCircleResourceIds.bc_arc_like, BeautyCircleResourceIds.bc_arc_circle_it,
                BeautyCircleResourceIds.bc_arc_share, BeautyCircleResourceIds.bc_arc_edit};
        for (int id : actions) {
            View action = arcMenu.findViewById(id);
            if (action != null) {
                action.setVisibility(open ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Lets go of the action menu (before the screen is destroyed). */
    protected void releaseArcMenu() {
        if (arcMenu != null) {
            arcMenu.setOnClickListener(null);
            arcMenu = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ARC_MENU_OPEN, arcMenuOpen);
    }

    /** The back button of the top bar: an open action menu closes first, else the screen goes back. */
    protected boolean onBackButtonClick() {
        if (arcMenu != null && arcMenuOpen) {
            setArcMenuOpen(false);
        } else {
            onBackPressed();
        }
        return true;
    }

    /** The top bar's back button goes through onBackButtonClick (an open action menu closes first). */
    @Override
    public void onBackButtonPressed() {
        onBackButtonClick();
    }

    /**
     * After a re-creation: takes up the list fragment that the system restored in the main panel
     * (it is not added again).
     */
    protected void restoreFragments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        androidx.fragment.app.Fragment restored = getSupportFragmentManager().findFragmentById(BeautyCircleResourceIds.fragment_main_panel);
        if (restored instanceof PageableListViewFragment) {
            mainFragment = (PageableListViewFragment) restored;
            currentFragment = mainFragment;
        }
    }

    /** A trigger of a message (action url, share type, sticker pack) for the shown screen; screens that act on one override this. */
    public void onTriggerParam(com.torletro.beautycircle.model.BCMTriggerParam param) {
    }

    /** An action taken on post postId from the page pageType. */
    public void handlePostAction(PostAction action, Long postId, String pageType) {
        logPostAction(action, postId, pageType, null);
    }

    /** Reports the action as one engagement of its kind; trendingGroup names the list it came from. */
    public void logPostAction(PostAction action, Long postId, String pageType, String trendingGroup) {
        if (action == null) {
            return;
        }
        new PostEngagementEvent(action == PostAction.POSTVIEW ? 1 : 0,
                action == PostAction.LIKE ? 1 : 0,
                action == PostAction.COMMENT ? 1 : 0,
                action == PostAction.CIRCLE_IT ? 1 : 0,
                action == PostAction.SHARE ? 1 : 0,
                postId, pageType, trendingGroup);
    }

    /** The link the share action sends for the shown post; without a post it is returnLink. */
    public String getPostLink(String returnLink) {
        return returnLink;
    }

    /** The link a share of this screen sends from the device tag; by default the shown post's link. */
    public String getShareUrl(String deviceTag) {
        return getPostLink(null);
    }

    /** Plays the post's video in the full-screen player. */
    public void openFullscreenVideo(PostBase post) {
        if (post != null && post.getPlayableUrl() != null) {
            Integer height = post.getBestFileMetadata() != null ? post.getBestFileMetadata().height : null;
            Integer width = post.getBestFileMetadata() != null ? post.getBestFileMetadata().width : null;
            Intents.startFullscreenVideo(this, post.getPlayableUrl(), VideoPlayCtrl.ViewType.FULLSCREEN, VideoPlayCtrl.Orientation.PORTRAIT,
                    height != null ? height : 0, width != null ? width : 0, 0, null);
        }
    }

    /** Shows the post from its start again (after the full-screen player): the screen is made anew. */
    public void restartPost() {
        recreate();
    }
}
