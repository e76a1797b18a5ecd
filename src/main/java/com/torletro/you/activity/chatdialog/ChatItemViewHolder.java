/*
 * Holds references to the child views of one chat message row, so binding code can reach them
 * without repeated lookups. ChatItemViewInflater fills these fields, and each of its methods sets
 * only the fields its layout uses. Any field a method does not set keeps its earlier value, which
 * is null on a new holder.
 */
package com.torletro.you.activity.chatdialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.you.sticker.view.GifImageView;

public class ChatItemViewHolder {
    public int position;

    public ImageView avatarImage;
    public TextView nameText;
    public TextView dateText;
    public TextView statusText;
    public TextView subtitleText;
    public TextView infoText;

    public RelativeLayout contentLayout;
    public View sendingProgressBar;
    public ImageView sendFailView;
    public TextView readCountText;
    public TextView timeText;
    /**
     * Points at the main content of the row. For photo, video, sticker and GIF rows it is the
     * media view itself. For text and reply-post rows it is a separate container layout.
     */
    public View contentView;
    public View textContentArea;
    public TextView contentText;

    public ImageView stickerView;
    public GifImageView gifView;

    public ImageView photoView;
    /**
     * The photo and video inflaters set its maximum to 200.
     */
    public ProgressBar progressBar;
    public TextView durationText;
    public TextView commentStringText;
    public RelativeLayout commentCntLayout;

    public ImageView replyAvatar;
    public TextView replyMessageText;
    public ImageView replyPostThumb;

    // bc post
    public ImageView coverImage;
    public TextView likeCountText;
    public TextView commentCountText;
    public TextView circleCountText;
    public ImageView creatorAvatar;
    public TextView creatorName;
    public TextView postCircleText;

    // schedule view
    public View scheduleSendMask;

    // ttl
    public TextView ttlText;
    public ImageView explodeView;

    public View checkBox;

    // video view
    public ImageView playButton;
}
