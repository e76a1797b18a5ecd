/*
 * Base for screens that show posts in a PostFragment placed in post_unit_container and act as the
 * PostHost for them. Top-bar clicks, activity results and post links are routed to the fragment's
 * current post item. Playback positions are kept per video Uri: pausePlayback records the position
 * and openFullscreenVideo resumes from it. Back first pauses a visible post view; otherwise it
 * returns the current post's id, creator and follow state as result 48256 before leaving.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.fragment.PlayerFragment;
import com.torletro.beautycircle.controller.fragment.PostFragment;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.utility.FragmentHooks;
import com.torletro.beautycircle.utility.post.PostHost;
import com.torletro.beautycircle.utility.post.PostUtility;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePostActivity extends BaseLivePlayerActivity implements PostHost {

    protected PostFragment postUnitFragment;
    private   View postView;

    private VideoPlayCtrl videoPlayCtrl;
    private PlayerFragment playerFragment;

    /**
     * Last playback position per video Uri, written by pausePlayback and read by
     * openFullscreenVideo; savedPosition holds the most recent one.
     */
    private final Map<Uri, Integer> videoPositions = new HashMap<>();
    protected Uri currentVideoUri;
    private int savedPosition;

    @Override
    public String getPostLink(String returnLink) {
        // Returns null when the fragment has no posts or no current item; otherwise the link is
        // built from the current item's post id.
        if (!postUnitFragment.getPostHelper().hasPosts())
            return null;
        final PostUtility.PostItemView pv = postUnitFragment.getCurrentPostItem();
        return pv != null ? PostUtility.buildPostLink(pv.postId) : null;
    }

    @Override
    public VideoPlayCtrl getVideoPlayCtrl() {
        return videoPlayCtrl;
    }

    @Override
    public void openFullscreenVideo(PostBase postV) {
        if (postV == null || postV.getPlayableUrl() == null) {
            return;
        }
        Uri uri = postV.getPlayableUrl();
        if (uri == null) {
            return;
        }
        final boolean sameVideo = uri.equals(currentVideoUri);
        final Integer storedPosition = videoPositions.get(uri);
        // A position stored for this Uri wins; otherwise savedPosition is used only when the
        // current video is reopened. Example: pausing at 12000 ms stores 12000 for that Uri, so
        // reopening it starts at 12000, while a Uri never paused starts at 0.
        final int startPosition = storedPosition != null ? storedPosition : (sameVideo ? savedPosition : 0);
        currentVideoUri = uri;
        // Height is passed before width, both unboxed from the post's best file metadata.
        Intents.startFullscreenVideo(this, uri, VideoPlayCtrl.ViewType.FULLSCREEN, VideoPlayCtrl.Orientation.PORTRAIT,
                Defaults.unboxInt(postV.getBestFileMetadata().height), Defaults.unboxInt(postV.getBestFileMetadata().width), startPosition, null);
    }

    @Override
    public void restartPost() {
        PostUtility.PostItemView pv = postUnitFragment.getCurrentPostItem();
        if (pv != null) {
            pv.restartPlayback();
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.bc_activity_post;
    }

    protected void addPostUnitFragment() {
        postUnitFragment = new PostFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(BeautyCircleResourceIds.post_unit_container, postUnitFragment);
        fragmentTransaction.commit();
    }

    public void pausePlayback() {
        if (videoPlayCtrl != null) {
            videoPlayCtrl.onStop();

            if (playerFragment != null) {
                // The captured frame becomes the current item's video Uri only when both the frame
                // and the item are present.
                final Uri frame = playerFragment.captureFrame();
                final PostUtility.PostItemView pv = postUnitFragment.getCurrentPostItem();
                if (frame != null && pv != null) {
                    pv.setCurrentVideoUri(frame);
                }
            }

            savedPosition = videoPlayCtrl.getPosition();
            // The position is stored under currentVideoUri, which stays null until a fullscreen
            // video has been opened; HashMap accepts a null key.
            videoPositions.put(currentVideoUri, savedPosition);

            if (postView != null) {
                postView.setVisibility(View.INVISIBLE);
            }
            // Drops the keep-screen-on and fullscreen window flags once playback stops.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public PlayerFragment getPlayerFragment() {
        return this.playerFragment;
    }

    public void onPostChanged(Post post) {
    }

    public void onCurrentPostUpdated(Post post) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("requestCode: ", String.valueOf(requestCode), ", resultCode: ", String.valueOf(resultCode), ", data: ", data);

        super.onActivityResult(requestCode, resultCode, data);
        // The fragment gets the result after the superclass, and only once it exists.
        if (postUnitFragment != null) {
            postUnitFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDefaultTopBar = false;

        getIntent().getBooleanExtra("ForceBackToVideoWall", false);

        // On a fresh start a new PostFragment is added; after recreation the fragment manager has
        // already restored it, so it is looked up by container id instead of adding a second one.
        if (savedInstanceState == null) {
            addPostUnitFragment();
        } else {
            postUnitFragment = (PostFragment) getSupportFragmentManager().findFragmentById(BeautyCircleResourceIds.post_unit_container);
        }

        setTopBarTitle("");

        initTopBar();
        // Back, title, right icon and right sub buttons; the right icon texts are the share and
        // report labels.
        getTopBar().setButtons(TopBarFragment.BUTTON_BACK | TopBarFragment.BUTTON_TITLE | TopBarFragment.BUTTON_RIGHT_ICON | TopBarFragment.BUTTON_RIGHT_SUB,
                TopBarFragment.Anchor.DEFAULT, TopBarFragment.Anchor.DEFAULT, TopBarFragment.TopBarStyle.DEFAULT);
        getTopBar().setRightIconTexts(R.string.bc_lbl_top_bar_share, R.string.bc_lbl_top_bar_report);

        initArcMenu(savedInstanceState);

        FragmentHooks.handleMarker(playerHolder);
        hideBottomBarIfRequested();
    }

    private void hideBottomBarIfRequested() {
        // The HideBottomBar intent extra counts as false when absent.
        if (getIntent().getBooleanExtra("HideBottomBar", false)) {
            hideBottomBar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FragmentHooks.handleEmpty();
    }

    @Override
    public void onRightBtnClick(View view) {
        final PostUtility.PostItemView pv = postUnitFragment.getCurrentPostItem();
        // Delegates to the current item only when it holds a post; onRightSubBtnClick follows the
        // same rule.
        if (pv != null && pv.getPost() != null)
            pv.handleRightBtnClick(view);
    }

    @Override
    public void onRightSubBtnClick(View view) {
        final PostUtility.PostItemView pv = postUnitFragment.getCurrentPostItem();
        if (pv != null && pv.getPost() != null)
            pv.handleRightSubBtnClick(view);
    }

    @Override
    protected boolean isBackHandled() {
        // A visible post view makes back pause playback and keep the user on this screen.
        if (postView != null && postView.getVisibility() == View.VISIBLE) {
            pausePlayback();
        } else {
            Intent intent = new Intent();
            if (this.postUnitFragment != null) {
                final PostUtility.PostItemView pv = this.postUnitFragment.getCurrentPostItem();
                // The result is set only when the current item has a post, a creator and a post
                // id; otherwise the superclass handles back with no result set here.
                if (pv != null && pv.getPost() != null && pv.getPost().creator != null) {
                    final Long postId = pv.getCurrentPostId();
                    if (postId != null) {
                        intent.putExtra("PostId", postId);
                        intent.putExtra("userId", pv.getPost().creator.userId);
                        intent.putExtra("followFlag", pv.getPost().creator.isFollowed);
                        setResult(48256, intent);
                    }
                }
            }
            super.isBackHandled();
        }
        // True in both branches, so back always counts as handled here.
        return true;
    }
}
