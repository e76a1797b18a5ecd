/*
 * Builds rows for sent chat messages, with one static method per message kind. Each method
 * inflates its own layout without attaching it to the parent. It then looks up the child views
 * that kind uses, stores them on the given ChatItemViewHolder and returns the new row for the
 * caller to attach. A method assigns only the holder fields its layout has, so every other field
 * keeps the value it held before the call. contentView is pointed either at a container or at the
 * media view itself, so generic code reaches the right view for each kind.
 */
package com.torletro.you.activity.chatdialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.you.DrawableIds;
import com.torletro.you.LayoutRes;
import com.torletro.you.ViewIds;
import com.torletro.you.sticker.view.GifImageView;

/**
 * Has no state of its own. Every method is static and writes only into the holder passed in.
 */
public class ChatItemViewInflater {

    /**
     * Text rows wrap the message in a separate container, so contentView here is that container
     * rather than the text view. No media, schedule or ttl fields are set.
     */
    public static View inflateTextMessage(final ChatItemViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View convertView;

        // Passing false lets parent supply layout params but leaves the row unattached, so the
        // caller must add or return it. If the layout lacks an id used below, findViewById gives
        // null and the holder field becomes null.
        convertView = inflater.inflate(LayoutRes.u_view_item_send_text_msg, parent, false);
        // Each cast assumes the layout declares that view with a compatible type. A mismatch fails
        // here with ClassCastException instead of later, when the row is bound.
        holder.readCountText                    = (TextView) convertView.findViewById(ViewIds.ChatMessageReadCountTextView);
        holder.contentText                      = (TextView) convertView.findViewById(ViewIds.ChatMessageContentTextView);
        holder.textContentArea                  = convertView.findViewById(ViewIds.TextContentArea);
        holder.timeText                         = (TextView) convertView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.contentView                      = convertView.findViewById(ViewIds.ChatMessageContentLayout2);
        holder.sendFailView                     = (ImageView) convertView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressBar               = convertView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox                         = convertView.findViewById(ViewIds.itemCheckBox);

        return convertView;
    }

    /**
     * Photo rows add a progress bar, comment count views, a schedule mask and ttl views on top of
     * the common status fields.
     */
    public static View inflatePhotoMessage(final ChatItemViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View convertView;

        convertView = inflater.inflate(LayoutRes.u_view_item_send_photo_msg, parent, false);

        holder.readCountText                    = (TextView) convertView.findViewById(ViewIds.ChatMessageReadCountTextView);

        holder.photoView                        = (ImageView) convertView.findViewById(ViewIds.ChatMessageContentPhotoView);
        holder.timeText                         = (TextView) convertView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.progressBar                      = (ProgressBar) convertView.findViewById(ViewIds.progressBar);
        // Progress for this row runs from 0 to 200, so callers must scale to that range;
        // setProgress(50), for example, shows a quarter filled. The call needs a non-null
        // progressBar, so a layout without that id makes this method throw NullPointerException.
        holder.progressBar.setMax(200);
        holder.commentStringText                = (TextView) convertView.findViewById(ViewIds.commentStringText);
        holder.commentCntLayout                 = (RelativeLayout) convertView.findViewById(ViewIds.ChatPhotoCommentCntView);

        // scheduled view
        holder.scheduleSendMask                 = convertView.findViewById(ViewIds.scheduleSendMask);

        // contentView is only another reference to photoView, not a separate view, so changes
        // through either reach the same widget.
        holder.contentView                      = holder.photoView;

        // ttl
        holder.ttlText                          = (TextView) convertView.findViewById(ViewIds.ttl);
        holder.explodeView                      = (ImageView) convertView.findViewById(ViewIds.explode);

        holder.sendFailView                     = (ImageView) convertView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressBar               = convertView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox                         = convertView.findViewById(ViewIds.itemCheckBox);

        return convertView;
    }

    /**
     * Same shape as the photo row without the progress bar and comment views, with the sticker
     * image serving as contentView.
     */
    public static View inflateStickerMessage(final ChatItemViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View convertView;

        convertView = inflater.inflate(LayoutRes.u_view_item_send_sticker_msg, parent, false);

        holder.readCountText                    = (TextView) convertView.findViewById(ViewIds.ChatMessageReadCountTextView);

        holder.stickerView                      = (ImageView) convertView.findViewById(ViewIds.ChatMessageContentStickerView);
        holder.timeText                         = (TextView) convertView.findViewById(ViewIds.ChatMessageTimeTextView);

        // scheduled view
        holder.scheduleSendMask                 = convertView.findViewById(ViewIds.scheduleSendMask);

        holder.contentView                      = holder.stickerView;

        // ttl
        holder.ttlText                          = (TextView) convertView.findViewById(ViewIds.ttl);
        holder.explodeView                      = (ImageView) convertView.findViewById(ViewIds.explode);

        holder.sendFailView                     = (ImageView) convertView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressBar               = convertView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox                         = convertView.findViewById(ViewIds.itemCheckBox);

        return convertView;
    }

    /**
     * Uses the same ids and holder fields as inflateStickerMessage, so the two differ only in the
     * layout resource they inflate. The holder alone cannot tell them apart.
     */
    public static View inflateAnimPngStickerMessage(final ChatItemViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View convertView;

        convertView = inflater.inflate(LayoutRes.u_view_item_send_animpng_sticker_msg, parent, false);

        holder.readCountText                    = (TextView) convertView.findViewById(ViewIds.ChatMessageReadCountTextView);

        holder.stickerView                      = (ImageView) convertView.findViewById(ViewIds.ChatMessageContentStickerView);
        holder.timeText                         = (TextView) convertView.findViewById(ViewIds.ChatMessageTimeTextView);

        // scheduled view
        holder.scheduleSendMask                 = convertView.findViewById(ViewIds.scheduleSendMask);

        holder.contentView                      = holder.stickerView;

        // ttl
        holder.ttlText                          = (TextView) convertView.findViewById(ViewIds.ttl);
        holder.explodeView                      = (ImageView) convertView.findViewById(ViewIds.explode);

        holder.sendFailView                     = (ImageView) convertView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressBar               = convertView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox                         = convertView.findViewById(ViewIds.itemCheckBox);

        return convertView;
    }

    /**
     * The sticker is held in gifView, which becomes contentView; stickerView is not touched.
     */
    public static View inflateAnimStickerMessage(final ChatItemViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View convertView;

        convertView = inflater.inflate(LayoutRes.u_view_item_send_anim_sticker_msg, parent, false);

        holder.readCountText                    = (TextView) convertView.findViewById(ViewIds.ChatMessageReadCountTextView);

        // The layout must declare this id as a GifImageView or a subclass, or the cast throws.
        holder.gifView                          = (GifImageView) convertView.findViewById(ViewIds.ChatMessageContentGifView);
        holder.timeText                         = (TextView) convertView.findViewById(ViewIds.ChatMessageTimeTextView);

        // scheduled view
        holder.scheduleSendMask                 = convertView.findViewById(ViewIds.scheduleSendMask);

        holder.contentView                      = holder.gifView;

        // ttl
        holder.ttlText                          = (TextView) convertView.findViewById(ViewIds.ttl);
        holder.explodeView                      = (ImageView) convertView.findViewById(ViewIds.explode);

        holder.sendingProgressBar               = convertView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox                         = convertView.findViewById(ViewIds.itemCheckBox);

        return convertView;
    }

    /**
     * Video rows reuse the photo row fields and add durationText and playButton. They do not look
     * up a schedule mask or ttl views.
     */
    public static View inflateVideoMessage(final ChatItemViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View convertView;

        convertView = inflater.inflate(LayoutRes.u_view_item_send_video_msg, parent, false);

        holder.readCountText                    = (TextView) convertView.findViewById(ViewIds.ChatMessageReadCountTextView);

        holder.photoView                        = (ImageView) convertView.findViewById(ViewIds.ChatMessageContentPhotoView);
        // Only video rows get this fixed content description. Photo rows built from the same view
        // id get none here.
        holder.photoView.setContentDescription("[AID]Chat_SendVideoMsg");

        holder.timeText                         = (TextView) convertView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.progressBar                      = (ProgressBar) convertView.findViewById(ViewIds.progressBar);
        // Same 0 to 200 range as photo rows, so one progress update path can serve both kinds.
        holder.progressBar.setMax(200);
        holder.commentStringText                = (TextView) convertView.findViewById(ViewIds.commentStringText);
        holder.commentCntLayout                 = (RelativeLayout) convertView.findViewById(ViewIds.ChatPhotoCommentCntView);

        holder.durationText                     = (TextView) convertView.findViewById(ViewIds.duration);

        holder.contentView                      = holder.photoView;

        holder.sendFailView                     = (ImageView) convertView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressBar               = convertView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox                         = convertView.findViewById(ViewIds.itemCheckBox);

        holder.playButton                       = (ImageView) convertView.findViewById(ViewIds.playbtn);

        return convertView;
    }

    /**
     * contentText is bound to the reply text id, so text-binding code shared with plain text rows
     * writes into this view. contentView and textContentArea are not set here, and neither are any
     * media fields.
     */
    public static View inflateReplyText(final ChatItemViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View convertView;

        convertView = inflater.inflate(LayoutRes.u_view_item_send_reply_text, parent, false);
        holder.checkBox                         = convertView.findViewById(ViewIds.itemCheckBox);
        holder.readCountText                    = (TextView) convertView.findViewById(ViewIds.ChatMessageReadCountTextView);
        holder.contentText                      = (TextView) convertView.findViewById(ViewIds.replyText);
        holder.replyMessageText                 = (TextView) convertView.findViewById(ViewIds.replyMessage);
        holder.replyAvatar                      = (ImageView) convertView.findViewById(ViewIds.replyAvatar);
        holder.timeText                         = (TextView) convertView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.contentLayout                    = (RelativeLayout) convertView.findViewById(ViewIds.contentLayout);
        holder.sendFailView                     = (ImageView) convertView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressBar               = convertView.findViewById(ViewIds.sendingProgressbar);

        return convertView;
    }

    /**
     * Like the text row, plus a thumbnail view for the post being replied to.
     */
    public static View inflateReplyPost(final ChatItemViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View convertView;

        convertView = inflater.inflate(LayoutRes.u_view_item_send_reply_post, parent, false);
        holder.readCountText                    = (TextView) convertView.findViewById(ViewIds.ChatMessageReadCountTextView);
        holder.contentText                      = (TextView) convertView.findViewById(ViewIds.ChatMessageContentTextView);
        holder.textContentArea                  = convertView.findViewById(ViewIds.TextContentArea);
        holder.timeText                         = (TextView) convertView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.contentView                      = convertView.findViewById(ViewIds.ChatMessageContentLayout2);
        holder.sendFailView                     = (ImageView) convertView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressBar               = convertView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox                         = convertView.findViewById(ViewIds.itemCheckBox);
        holder.replyPostThumb                   = (ImageView) convertView.findViewById(ViewIds.replyPostThumb);
        // contentLayout and contentView end up as the same view found by one id. That view must
        // therefore be a RelativeLayout for this cast to succeed.
        holder.contentLayout                    = (RelativeLayout) convertView.findViewById(ViewIds.ChatMessageContentLayout2);

        return convertView;
    }

    /**
     * Broadcast post rows carry the cover, play button, like, comment and circle counts, creator
     * and circle label. The count icons are set once here and are not kept on the holder.
     */
    public static View inflateBroadcastPost(final ChatItemViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View convertView;

        convertView = inflater.inflate(LayoutRes.u_view_item_send_bc_post, parent, false);
        holder.checkBox                         = convertView.findViewById(ViewIds.itemCheckBox);
        holder.readCountText                    = (TextView) convertView.findViewById(ViewIds.ChatMessageReadCountTextView);
        holder.contentLayout                    = (RelativeLayout) convertView.findViewById(ViewIds.contentLayout);
        holder.timeText                         = (TextView) convertView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.contentText                      = (TextView) convertView.findViewById(ViewIds.content);
        holder.coverImage                       = (ImageView) convertView.findViewById(ViewIds.cover);
        // Video rows fill playButton from a different id.
        holder.playButton                       = (ImageView) convertView.findViewById(ViewIds.imageViewPlay);

        holder.likeCountText                    = (TextView) convertView.findViewById(ViewIds.likeCnt);
        holder.commentCountText                 = (TextView) convertView.findViewById(ViewIds.commentCnt);
        holder.circleCountText                  = (TextView) convertView.findViewById(ViewIds.circleCnt);

        holder.creatorAvatar                    = (ImageView) convertView.findViewById(ViewIds.creatorAvatar);
        holder.creatorName                      = (TextView) convertView.findViewById(ViewIds.creatorName);

        holder.postCircleText                   = (TextView) convertView.findViewById(ViewIds.postCircle);

        holder.sendFailView                     = (ImageView) convertView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressBar               = convertView.findViewById(ViewIds.sendingProgressbar);


        // These three icons are reached only here, by id, and get fixed drawables. If any id is
        // missing, findViewById returns null and the call throws NullPointerException.
        convertView.findViewById(ViewIds.heartIcon).setBackgroundResource(DrawableIds.bc_issue_reward_like_ico);
        convertView.findViewById(ViewIds.textIcon).setBackgroundResource(DrawableIds.bc_issue_reward_comment_ico);
        convertView.findViewById(ViewIds.downloadIcon).setBackgroundResource(DrawableIds.bc_issue_reward_repost_ico);
        // Must run after playButton is assigned above. It replaces whatever image the layout
        // declares for that button.
        holder.playButton.setImageResource(DrawableIds.bc_btn_play_n);

        return convertView;
    }
}
