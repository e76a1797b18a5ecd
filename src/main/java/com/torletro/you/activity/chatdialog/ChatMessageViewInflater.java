/*
 * Inflates the row layouts for received chat messages and stores their child views in a
 * ChatItemViewHolder that the caller supplies. Each public method picks one layout and looks up
 * the views that message type needs, pointing contentView at the main content view;
 * bindCommonViews fills the avatar, name, time and checkbox fields that most rows share. Views are
 * inflated with attachToRoot false, so the parent only supplies layout parameters and the caller
 * adds the returned view itself. Holder fields that a method does not set keep whatever value they
 * already had.
 */
package com.torletro.you.activity.chatdialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.you.DrawableIds;
import com.torletro.you.LayoutRes;
import com.torletro.you.ViewIds;
import com.torletro.you.sticker.view.GifImageView;

public class ChatMessageViewInflater {
    /**
     * A missing id leaves its field null, and a layout that uses another widget type under one of
     * these ids makes the cast throw ClassCastException.
     */
    private static void bindCommonViews(ChatItemViewHolder holder, View view) {
        holder.avatarImage = (ImageView) view.findViewById(ViewIds.ChatMessageAvatar);
        holder.nameText = (TextView) view.findViewById(ViewIds.ChatMessageNameTextView);
        holder.timeText = (TextView) view.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.checkBox = view.findViewById(ViewIds.itemCheckBox);
    }

    /**
     * Animated PNG stickers use the same stickerView field as static stickers, so stickerView and
     * contentView hold one ImageView; the ttl and explode views are bound as well.
     */
    public static View inflateAnimPngSticker(ChatItemViewHolder holder, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(LayoutRes.u_view_item_recv_animpng_sticker_msg, viewGroup, false);
        bindCommonViews(holder, view);
        holder.contentView = holder.stickerView = (ImageView) view.findViewById(ViewIds.ChatMessageContentStickerView);
        holder.ttlText = (TextView) view.findViewById(ViewIds.ttl);
        holder.explodeView = (ImageView) view.findViewById(ViewIds.explode);
        return view;
    }

    public static View inflateGifSticker(ChatItemViewHolder holder, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(LayoutRes.u_view_item_recv_anim_sticker_msg, viewGroup, false);
        bindCommonViews(holder, view);
        // stickerView is not set for this row; the GIF view is reachable through gifView and
        // contentView.
        holder.contentView = holder.gifView = (GifImageView) view.findViewById(ViewIds.ChatMessageContentGifView);
        holder.ttlText = (TextView) view.findViewById(ViewIds.ttl);
        holder.explodeView = (ImageView) view.findViewById(ViewIds.explode);
        return view;
    }

    /**
     * Announcement rows bind their fields one by one instead of through bindCommonViews and add
     * infoText, contentText and subtitleText; contentView is the whole contentLayout rather than a
     * single widget.
     */
    public static View inflateAnnouncement(ChatItemViewHolder holder, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(LayoutRes.u_view_item_recv_announcement01, viewGroup, false);
        holder.avatarImage = (ImageView) view.findViewById(ViewIds.ChatMessageAvatar);
        holder.nameText = (TextView) view.findViewById(ViewIds.ChatMessageNameTextView);
        holder.infoText = (TextView) view.findViewById(ViewIds.ChatMessageAdTitle);
        holder.contentText = (TextView) view.findViewById(ViewIds.ChatMessageContentTextView);
        holder.timeText = (TextView) view.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.subtitleText = (TextView) view.findViewById(ViewIds.get_it);
        holder.checkBox = view.findViewById(ViewIds.itemCheckBox);
        holder.contentView = view.findViewById(ViewIds.contentLayout);
        return view;
    }

    /**
     * Binds the same fields as inflateAnnouncement plus photoView, except that subtitleText is
     * read from the update_text id.
     */
    public static View inflateAnnouncementWithImage(ChatItemViewHolder holder, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(LayoutRes.u_view_item_recv_announcement02, viewGroup, false);
        holder.infoText = (TextView) view.findViewById(ViewIds.ChatMessageAdTitle);
        holder.avatarImage = (ImageView) view.findViewById(ViewIds.ChatMessageAvatar);
        holder.nameText = (TextView) view.findViewById(ViewIds.ChatMessageNameTextView);
        holder.photoView = (ImageView) view.findViewById(ViewIds.ChatMessageAdImage);
        holder.contentText = (TextView) view.findViewById(ViewIds.ChatMessageContentTextView);
        holder.subtitleText = (TextView) view.findViewById(ViewIds.update_text);
        holder.contentView = view.findViewById(ViewIds.contentLayout);
        holder.timeText = (TextView) view.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.checkBox = view.findViewById(ViewIds.itemCheckBox);
        return view;
    }

    /**
     * Binds a post preview: cover, play button, like, comment and circle counters, creator avatar
     * and name, and the post's circle text.
     */
    public static View inflateBroadcastPost(ChatItemViewHolder holder, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(LayoutRes.u_view_item_recv_bc_post, viewGroup, false);
        bindCommonViews(holder, view);
        holder.contentLayout = (RelativeLayout) view.findViewById(ViewIds.contentLayout);
        holder.timeText = (TextView) view.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.contentText = (TextView) view.findViewById(ViewIds.content);
        holder.coverImage = (ImageView) view.findViewById(ViewIds.cover);
        holder.playButton = (ImageView) view.findViewById(ViewIds.imageViewPlay);
        holder.likeCountText = (TextView) view.findViewById(ViewIds.likeCnt);
        holder.commentCountText = (TextView) view.findViewById(ViewIds.commentCnt);
        holder.circleCountText = (TextView) view.findViewById(ViewIds.circleCnt);
        holder.creatorAvatar = (ImageView) view.findViewById(ViewIds.creatorAvatar);
        holder.creatorName = (TextView) view.findViewById(ViewIds.creatorName);
        holder.postCircleText = (TextView) view.findViewById(ViewIds.postCircle);
        // findViewById's results are used without a null check, so heartIcon, textIcon and
        // downloadIcon must exist in the layout; these calls replace any background the layout
        // set.
        view.findViewById(ViewIds.heartIcon).setBackgroundResource(DrawableIds.bc_issue_reward_like_ico);
        view.findViewById(ViewIds.textIcon).setBackgroundResource(DrawableIds.bc_issue_reward_comment_ico);
        view.findViewById(ViewIds.downloadIcon).setBackgroundResource(DrawableIds.bc_issue_reward_repost_ico);
        // Requires imageViewPlay in the layout, since playButton is used directly here.
        holder.playButton.setImageResource(DrawableIds.bc_btn_play_n);
        return view;
    }

    /**
     * The need-update row binds only contentText and timeText, so avatar, name, checkbox and
     * contentView stay as the holder had them.
     */
    public static View inflateNeedUpdate(ChatItemViewHolder holder, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(LayoutRes.u_view_item_recv_need_update_msg, viewGroup, false);
        holder.contentText = (TextView) view.findViewById(ViewIds.ChatMessageContentTextView);
        holder.timeText = (TextView) view.findViewById(ViewIds.ChatMessageTimeTextView);
        return view;
    }

    /**
     * Photo rows use the photo view as contentView and also bind the comment count area and the
     * ttl and explode views.
     */
    public static View inflatePhotoMessage(ChatItemViewHolder holder, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(LayoutRes.u_view_item_recv_photo_msg, viewGroup, false);
        bindCommonViews(holder, view);
        holder.photoView = (ImageView) view.findViewById(ViewIds.ChatMessageContentPhotoView);
        holder.commentStringText = (TextView) view.findViewById(ViewIds.commentStringText);
        holder.commentCntLayout = (RelativeLayout) view.findViewById(ViewIds.ChatPhotoCommentCntView);
        holder.contentView = holder.photoView;
        holder.ttlText = (TextView) view.findViewById(ViewIds.ttl);
        holder.explodeView = (ImageView) view.findViewById(ViewIds.explode);
        return view;
    }

    /**
     * Reply-post rows skip bindCommonViews and add sendFailView, sendingProgressBar and
     * replyPostThumb.
     */
    public static View inflateReplyPost(ChatItemViewHolder holder, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(LayoutRes.u_view_item_recv_reply_post, viewGroup, false);
        holder.avatarImage = (ImageView) view.findViewById(ViewIds.ChatMessageAvatar);
        holder.nameText = (TextView) view.findViewById(ViewIds.ChatMessageNameTextView);
        holder.contentText = (TextView) view.findViewById(ViewIds.ChatMessageContentTextView);
        holder.textContentArea = view.findViewById(ViewIds.TextContentArea);
        holder.timeText = (TextView) view.findViewById(ViewIds.ChatMessageTimeTextView);
        // contentView and contentLayout both come from ChatMessageContentLayout2; only
        // contentLayout is cast to RelativeLayout.
        holder.contentView = view.findViewById(ViewIds.ChatMessageContentLayout2);
        holder.sendFailView = (ImageView) view.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressBar = view.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox = view.findViewById(ViewIds.itemCheckBox);
        holder.replyPostThumb = (ImageView) view.findViewById(ViewIds.replyPostThumb);
        holder.contentLayout = (RelativeLayout) view.findViewById(ViewIds.ChatMessageContentLayout2);
        return view;
    }

    /**
     * contentText is the replyText view rather than ChatMessageContentTextView, and contentView is
     * that same TextView; the replyMessage view goes into replyMessageText and its avatar into
     * replyAvatar.
     */
    public static View inflateReplyText(ChatItemViewHolder holder, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(LayoutRes.u_view_item_recv_reply_text, viewGroup, false);
        bindCommonViews(holder, view);
        holder.contentText = (TextView) view.findViewById(ViewIds.replyText);
        holder.contentLayout = (RelativeLayout) view.findViewById(ViewIds.contentLayout);
        holder.replyMessageText = (TextView) view.findViewById(ViewIds.replyMessage);
        holder.replyAvatar = (ImageView) view.findViewById(ViewIds.replyAvatar);
        holder.contentView = holder.contentText;
        return view;
    }

    /**
     * Binds the same fields as inflateAnimPngSticker; only the layout resource differs.
     */
    public static View inflateStickerMessage(ChatItemViewHolder holder, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(LayoutRes.u_view_item_recv_sticker_msg, viewGroup, false);
        bindCommonViews(holder, view);
        holder.contentView = holder.stickerView = (ImageView) view.findViewById(ViewIds.ChatMessageContentStickerView);
        holder.ttlText = (TextView) view.findViewById(ViewIds.ttl);
        holder.explodeView = (ImageView) view.findViewById(ViewIds.explode);
        return view;
    }

    /**
     * contentView is the ChatMessageContentLayout2 view, found by a separate lookup from
     * contentText.
     */
    public static View inflateTextMessage(ChatItemViewHolder holder, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(LayoutRes.u_view_item_recv_text_msg, viewGroup, false);
        bindCommonViews(holder, view);
        holder.textContentArea = view.findViewById(ViewIds.TextContentArea);
        holder.contentText = (TextView) view.findViewById(ViewIds.ChatMessageContentTextView);
        holder.contentView = view.findViewById(ViewIds.ChatMessageContentLayout2);
        return view;
    }

    /**
     * Video rows bind the photo and comment fields that photo rows bind, plus duration and play
     * button, but no ttl or explode views.
     */
    public static View inflateVideoMessage(ChatItemViewHolder holder, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(LayoutRes.u_view_item_recv_video_msg, viewGroup, false);
        bindCommonViews(holder, view);
        holder.photoView = (ImageView) view.findViewById(ViewIds.ChatMessageContentPhotoView);
        // The content description is set in code, so every inflated video row carries the same
        // fixed label.
        holder.photoView.setContentDescription("[AID]Chat_ReceiveVideoMsg");
        holder.commentStringText = (TextView) view.findViewById(ViewIds.commentStringText);
        holder.commentCntLayout = (RelativeLayout) view.findViewById(ViewIds.ChatPhotoCommentCntView);
        holder.durationText = (TextView) view.findViewById(ViewIds.duration);
        holder.playButton = (ImageView) view.findViewById(ViewIds.playbtn);
        holder.contentView = holder.photoView;
        return view;
    }
}
