package com.torletro.beautycircle;

import com.torletro.beautycircle.controller.clflurry.PostEngagementEvent;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;

/**
 * The base of the screens that show posts with the post action menu (like, comment, circle it,
 * share): each action taken on a post is reported as a post engagement of the page.
 */
public class BaseArcMenuActivity extends BaseActivity {

    /** The actions of the post menu, and the post view itself. */
    public enum PostAction {
        POSTVIEW, LIKE, COMMENT, CIRCLE_IT, SHARE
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
