/*
 * Shows the photos of a list of posts in a swipeable viewer with a fading bottom bar holding the
 * post text, counts and like, comment and circle-it buttons. The static post list and current post
 * come from the static setters. loadPhotos turns each photo post into a PhotoItem and picks the
 * start page from the SelectedSubPostId extra. Every page shows the same currentPost state, which
 * the Like classes and returning activity results change in place before updateCommentCount
 * redraws the counts. Tapping the text expands it, and a layout listener on the pager and bar then
 * limits the bar to the pager's height.
 */
package com.torletro.beautycircle.controller.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.BCTileImage;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.FileMetadata;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DateCountFormatter;
import com.torletro.beautycircle.utility.DialogUtils;
import com.renvivel.model.Model;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.UriUtils;

import java.util.ArrayList;

import ui.utility.ToastUtils;

public class PostPhotoViewerActivity extends PhotoViewerActivity {
    /**
     * Static so the Like helper classes can read and change it; set through setCurrentPost and
     * shared by every page.
     */
    static Post currentPost;
    /**
     * Read only by loadPhotos; entries without photo attachments are skipped there.
     */
    private static ArrayList<PostBase> sharedPostList;

    /**
     * One listener is reused across pages; the like state travels in the button tag.
     */
    private final OnClickListener likeClickListener = new LikeClickListener(this);

    private final OnClickListener commentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openComments(PostPhotoViewerActivity.this, currentPost, null, false, 2);
        }
    };

    private final OnClickListener circleItClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            AccountManager.requestAccountToken(PostPhotoViewerActivity.this, ResUtils.getString(StringResourceIds.bc_promote_register_title_circle_it), new AccountManager.AccountCallback() {
                @Override
                public void onFail() {
                    ToastUtils.showDebug("Get AccountToken Fail");
                }

                @Override
                public void onCancel() {
                    ToastUtils.showDebug("Get AccountToken Cancel");
                }

                @Override
                public void onTokenReceived(String rawToken) {
                    Intents.openCircleIt(PostPhotoViewerActivity.this, PostPhotoViewerActivity.currentPost);
                }
            });
        }
    };

    /**
     * Starts true, so the first setBarVisible(true) returns early without touching views.
     */
    private boolean barVisible = true;
    /**
     * Toggled by tapping the text; the layout listener only resizes while this is true.
     */
    private boolean textExpanded;
    private View bottomBarView;
    private TextView photoTextView;
    private TextView circleItTextView;
    private View textBackground;
    private View circleItButton;
    /**
     * Both animators are built on first use and reused; the hide animator also sets the bar
     * invisible when its fade ends.
     */
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    private PhotoItem toViewerItem(PostBase post) {
        PhotoItem item = new PhotoItem();
        // Without attachments the item has neither uri nor label.
        if (post.attachments != null) {
            // Prefers the first photo file and falls back to searching for one.
            FileMetadata metadata = (post.attachments.getFirstPhotoFile() != null ?
                    post.attachments.getFirstPhotoFile() : post.attachments.findPhotoFile()).getParsedMetadata();
            // The uri stays unset when the metadata or its original URL is missing.
            if (metadata != null && metadata.originalUrl != null)
                item.uri = Uri.parse(metadata.originalUrl.toString());
            item.label = post.content;
        }
        return item;
    }

    private void setCircleItState(View circleItView, TextView circleItTextView, boolean circled) {
        if (circleItView == null)
            return;
        circleItView.setSelected(circled);
        circleItTextView.setText(circled ? StringResourceIds.bc_arc_circled : StringResourceIds.bc_arc_circle_it);
    }

    /**
     * Stores likeOn in the tag for LikeClickListener to read on the next tap, then sets the icon
     * and text selected. With animation, the icon pulses from scale 1 to 2 and back over 300 ms.
     */
    final void setLikeState(View likeButton, boolean likeOn, boolean animation) {
        if (likeButton == null)
            return;
        likeButton.setTag(likeOn);
        View likeIcon = likeButton.findViewById(BeautyCircleResourceIds.like_ico);
        if (likeIcon != null) {
            likeIcon.setSelected(likeOn);
            if (animation) {
                ObjectAnimator.ofPropertyValuesHolder(likeIcon,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.f, 2, 1.f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.f, 2, 1.f))
                        .setDuration(300).start();
            }
        }

        TextView likeText = (TextView) likeButton.findViewById(BeautyCircleResourceIds.like_text);
        if (likeText != null) {
            likeText.setSelected(likeOn);
        }
    }

    public static void setCurrentPost(Post currentPost) {
        PostPhotoViewerActivity.currentPost = currentPost;
    }

    private void setBarVisible(boolean visible, boolean animation) {
        // Repeated calls with the same value do nothing, which also keeps a running fade from
        // restarting.
        if (barVisible == visible) {
            return;
        }
        barVisible = visible;

        if (animation) {
            if (visible) {
                if (showAnimator == null) {
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(bottomBarView, "alpha", 0f, 1f).setDuration(300);
                    showAnimator = new AnimatorSet();
                    showAnimator.setInterpolator(new DecelerateInterpolator());
                    showAnimator.play(alpha);
                }
                // Made visible before the fade from 0 starts, since hiding leaves it INVISIBLE.
                bottomBarView.setVisibility(View.VISIBLE);
                showAnimator.start();
            } else {
                if (hideAnimator == null) {
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(bottomBarView, "alpha", 1f, 0f).setDuration(300);
                    hideAnimator = new AnimatorSet();
                    hideAnimator.setInterpolator(new DecelerateInterpolator());
                    hideAnimator.play(alpha);
                    hideAnimator.addListener(new AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bottomBarView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                }
                hideAnimator.start();
            }
        } else {
            // Without animation the visibility is set directly and alpha is not touched.
            bottomBarView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        // The top view switches at once, with no fade, in both modes.
        topView.setVisibility(barVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setSharedPostList(ArrayList<PostBase> sharedPostList) {
        PostPhotoViewerActivity.sharedPostList = sharedPostList;
    }

    private void showTextForPage(int pageIndex, int visibility) {
        // An index past the loaded items, or a null label, leaves the text and bar unchanged.
        if (pageIndex < items.size()) {
            PhotoItem photoItem = items.get(pageIndex);
            if (photoItem != null && photoTextView != null && photoItem.label != null) {
                // The label is first turned into HTML by UriUtils.toHtmlText, then rendered and
                // flattened back to plain text for the view.
                String plainText = Html.fromHtml(UriUtils.toHtmlText(photoItem.label)).toString();
                photoTextView.setText(plainText);
                bottomBarView.findViewById(BeautyCircleResourceIds.photo_view_text_scroll)
                        .setVisibility(plainText.isEmpty() ? View.GONE : View.VISIBLE);
                // Applies the given visibility to the bar without animation; VISIBLE shows it and
                // any other value hides it.
                setBarVisible(visibility == View.VISIBLE, false);
            }
        }
    }

    public void applyUpdatedPost(Post updatePost) {
        // Only the four counters are copied, and only when both posts carry the same id; other
        // fields of currentPost keep their values.
        if (updatePost != null && currentPost != null && currentPost.postId != null && currentPost.postId.equals(updatePost.postId)) {
            currentPost.isLiked = updatePost.isLiked;
            currentPost.likeCount = updatePost.likeCount;
            currentPost.commentCount = updatePost.commentCount;
            currentPost.joinCount = updatePost.joinCount;
        }
    }

    @Override
    protected void onPhotoPageSelected(int position) {
        // Passing the bar's current visibility keeps it shown or hidden while paging.
        showTextForPage(position, bottomBarView.getVisibility());
    }

    @Override
    protected void toggleTopBar(MotionEvent e) {
        setBarVisible(!barVisible, true);
    }

    @Override
    protected void initGestureDetectors() {
        super.initGestureDetectors();
        // bottomBarView must already be inflated here; both listeners are removed again in
        // releaseResources.
        pager.addOnLayoutChangeListener(layoutChangeListener);
        bottomBarView.addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    protected boolean loadPhotos() {
        // Posts without photos are skipped. i is the index of the photo post just added; when
        // its id equals the SelectedSubPostId extra, startPosition becomes that index. The
        // default -1 never matches, so startPosition keeps its value.
        if (sharedPostList != null) {
            Intent intent = getIntent();
            long selectedPostId = intent.getLongExtra("SelectedSubPostId", -1L);
            int i = 0;
            for (PostBase post : sharedPostList) {
                if (post != null && post.attachments != null && post.attachments.hasPhoto()) {
                    items.add(toViewerItem(post));
                    // getPostId is boxed; comparing it with the primitive long unboxes it, so ids
                    // match by value.
                    if (post.getPostId() != null && post.getPostId() == selectedPostId) {
                        startPosition = i;
                    }
                    i++;
                }
            }
        }
        // Returns true even when no list was set and nothing was loaded.
        return true;
    }

    @Override
    protected void onPhotoPageShown(int oldPosition) {
        //+ update comment count
        updateCommentCount(currentPost);
        //+ update like button
        View likeButton = bottomBarView.findViewById(BeautyCircleResourceIds.issue_btn_like);
        // The like button is wired only when a current post exists; its tag then holds the post's
        // like state.
        if (currentPost != null && likeButton != null) {
            setLikeState(likeButton, Defaults.booleanOrFalse(currentPost.isLiked), false);
            likeButton.setOnClickListener(likeClickListener);
        }
        //+ update comment button
        View commentButton = bottomBarView.findViewById(BeautyCircleResourceIds.issue_btn_comment);
        if (commentButton != null) {
            // Tags the button with an empty value under its parent's id as key.
            commentButton.setTag(((View) commentButton.getParent()).getId() , "");
            commentButton.setOnClickListener(commentClickListener);
        }
        //+ update circle-it button & text
        circleItButton = findViewById(BeautyCircleResourceIds.issue_btn_circle_it);
        circleItTextView = (TextView) bottomBarView.findViewById(BeautyCircleResourceIds.issue_btn_circle_it_text);
        if (circleItButton != null && circleItTextView != null) {
            // A null isCircled leaves the button's current look as it is.
            if (currentPost != null && currentPost.isCircled != null) {
                setCircleItState(circleItButton, circleItTextView, currentPost.isCircled);
            }
            View circleItMenuItem = (View)circleItButton.getParent();
            circleItButton.setTag(circleItMenuItem.getId(), "");
            circleItButton.setOnClickListener(circleItClickListener);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        FrameLayout bottombar_container = (FrameLayout) findViewById(BeautyCircleResourceIds.photo_view_bottom_bar);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the container, so bottomBarView is the
        // FrameLayout holding the bar, not the inflated layout's root.
        bottomBarView = layoutInflater.inflate(LayoutRes.bc_bottom_bar_photo_viewer, bottombar_container, true);

        photoTextView = (TextView) bottomBarView.findViewById(BeautyCircleResourceIds.photo_view_text);
        textBackground = bottomBarView.findViewById(BeautyCircleResourceIds.photo_text_background);
        photoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text shorter than three lines already fits the collapsed limit, so taps are
                // ignored.
                if (photoTextView.getLineCount() < 3) {
                    return;
                }
                if (textExpanded) {
                    // Collapsing undoes the layout listener's changes: the bar height goes back to
                    // wrap content, and scroll view weight 0 stops it filling the bar.
                    photoTextView.setMaxLines(3);
                    textBackground.setBackgroundResource(ColorRes.bc_color_transparent);
                    ViewGroup.LayoutParams bottomBarParams = bottomBarView.getLayoutParams();
                    bottomBarParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    bottomBarView.setLayoutParams(bottomBarParams);
                    View scrollView = bottomBarView.findViewById(BeautyCircleResourceIds.photo_view_text_scroll);
                    LinearLayout.LayoutParams scrollViewParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                    scrollViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    scrollViewParams.weight = 0;
                    scrollView.setLayoutParams(scrollViewParams);
                } else {
                    // Expanding only lifts the line limit and darkens the background; the relayout
                    // that follows lets layoutChangeListener size the bar.
                    photoTextView.setMaxLines(Integer.MAX_VALUE);
                    textBackground.setBackgroundResource(ColorRes.bc_me_edit_about_background);
                }
                textExpanded = !textExpanded;
            }
        });
        // Needs items loaded first; while barVisible is still true, this sets the text but leaves
        // the bar as it is.
        showTextForPage(startPosition, View.VISIBLE);
    }

    @Override
    protected void releaseResources() {
        // The null checks cover a release before the views were created.
        if (bottomBarView != null)
            bottomBarView.removeOnLayoutChangeListener(layoutChangeListener);
        if (pager != null)
            pager.removeOnLayoutChangeListener(layoutChangeListener);
        super.releaseResources();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // With RESULT_OK, the two request codes refetch the full post and copy its counters into
        // currentPost, if one is set.
        if ((requestCode == 48149 || requestCode == 48163) && resultCode == Activity.RESULT_OK) {
            if (currentPost != null) {
                NetworkPost.getCompletePost(AccountManager.getAccountToken(), Defaults.unboxLong(currentPost.postId), null)
                        .done(new PromisedTask.TaskCallback<CompletePost>() {
                    @Override
                    protected void onDone(CompletePost completePost) {
                        if (completePost != null && completePost.mainPost != null) {
                            applyUpdatedPost(completePost.mainPost);
                            updateCommentCount(currentPost);
                        }
                    }

                    @Override
                    protected void onError(int errorCode) {
                        // Errors dismiss the waiting dialog; only 524 also shows an error dialog.
                        dismissWaitingDialog();
                        if (errorCode == 524) {
                            DialogUtils.showErrorDialog(PostPhotoViewerActivity.this, false);
                        }
                    }
                });
            }
        } else if (requestCode == 48157 && resultCode == 48256) {
            // handleShareInResult runs first. A post in ShareInPost then marks currentPost as
            // circled, if its flag was known, and is added to BCTileImage.
            handleShareInResult(this, data);

            if (data != null) {
                Post postFromQCService = Model.fromJson(Post.class, data.getStringExtra("ShareInPost"));
                if (postFromQCService != null) {
                    //+ update circle-it count
                    if (currentPost != null && currentPost.isCircled != null) {
                        currentPost.isCircled = true;
                        setCircleItState(circleItButton, circleItTextView, true);
                    }
                    BCTileImage.addPhoto(postFromQCService);
                }
            }
        }
        // The parent sees every result, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void updateCommentCount(final Post post) {
        View countView = bottomBarView.findViewById(BeautyCircleResourceIds.photo_comment_count_outter);

        // Nothing happens when the post or the count view is missing.
        if (post != null && countView != null) {
            TextView commentCountText = (TextView) countView.findViewById(BeautyCircleResourceIds.post_like_count);
            // The boolean result of setCountText decides whether the count view is shown.
            boolean isVisible = DateCountFormatter.setCountText(commentCountText, Defaults.unboxLong(post.likeCount), Defaults.unboxLong(post.commentCount),
                    Defaults.unboxLong(post.circleInCount), Defaults.unboxLong(post.lookDownloadCount), post.joinCount, post.votedCount, Defaults.unboxLong(post.videoViewCount));
            // A new listener replaces the old one on each call; it captures this post and opens
            // comments only if the post has any.
            countView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Defaults.unboxLong(post.commentCount) > 0) {
                        Intents.openComments(PostPhotoViewerActivity.this, post, null, false, 2);
                    }
                }
            });
            countView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Registered on the pager and the bottom bar; it acts only while the text is expanded.
     */
    protected View.OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (textExpanded) {
                // The bar may be no taller than the pager: for example, a pager of 1200 px and a
                // bar of 1500 px give a bar height of 1200.
                int bottomSpaceExclScrollView = pager.getHeight();
                if (bottomSpaceExclScrollView < bottomBarView.getHeight()) {
                    ViewGroup.LayoutParams bottomBarParams = bottomBarView.getLayoutParams();
                    bottomBarParams.height = bottomSpaceExclScrollView;
                    bottomBarView.setLayoutParams(bottomBarParams);
                }
                View scrollView = bottomBarView.findViewById(BeautyCircleResourceIds.photo_view_text_scroll);
                LinearLayout.LayoutParams scrollViewParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                // Weight 0 marks the collapsed layout; switching once to height 0 and weight 1
                // makes the scroll view take the bar's leftover space.
                if (scrollViewParams.weight == 0) {
                    scrollViewParams.height = 0;
                    scrollViewParams.weight = 1;
                    scrollView.setLayoutParams(scrollViewParams);
                }
            }
        }
    };
}
