package com.torletro.beautycircle.utility.post;

import com.torletro.beautycircle.controller.fragment.PlayerFragment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;

/**
 * The activity that shows a post item view: it owns the video player of the post and is told
 * which post is shown (see PostActionHelper.EMPTY_HOST for a host without a player).
 */
public interface PostHost {
    VideoPlayCtrl getVideoPlayCtrl();

    void onCurrentPostUpdated(Post post);

    PlayerFragment getPlayerFragment();
}
