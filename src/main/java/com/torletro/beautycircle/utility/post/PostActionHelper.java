/*
 * Wires the action controls of a post viewer to its posts. Item views are kept in a map keyed by
 * the position they entered at, and the comment, add-comment and circle-it listeners look up the
 * item at the host's current index there when tapped. The host and the player host are held only
 * through weak references, so the listeners check that the host is still alive before acting. One
 * busy flag is shared by the comment and circle-it paths to drop taps while an account or vote
 * request runs. The helper also parses the launching intent into PostIntentParams, feeds
 * analytics, and builds the spans shown in each comment's footer line.
 */
package com.torletro.beautycircle.utility.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.DrawableResources;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.PostCircleEvent;
import com.torletro.beautycircle.controller.clflurry.PostEvent;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.controller.fragment.PlayerFragment;
import com.torletro.beautycircle.model.Comment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.network.NetworkContest;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DateCountFormatter;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;
import com.renvivel.utility.ClickableTextUtils;
import app.analytics.AnalyticsEvent;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;
import ui.utility.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

public final class PostActionHelper {
    /*package*/ final WeakReference<PostFragmentCallback> ownerRef;
    /**
     * Passed to every item view that addPost creates.
     */
    private final WeakReference<PostHost> callbackRef;
    /**
     * Parsed once from the launching intent, then read for analytics by the listeners and by
     * logPageView.
     */
    public final PostIntentParams params;

    /**
     * Both icon spans are built lazily by the first bindComment call that needs them and reused
     * for every later comment line, so each keeps the icon size computed for the view it was first
     * built for.
     */
    private DynamicDrawableSpan timeIconSpan;
    private DynamicDrawableSpan likeIconSpan;

    /**
     * The constructor looks up views under the host's root view, so that root view must already
     * exist when this is called.
     */
    public static PostActionHelper create(PostFragmentCallback owner, PostHost callback, Intent intent) {
        return new PostActionHelper(owner, callback, intent);
    }

    /**
     * Java runs all field initializers, including retryListener and commentWatcher, before this
     * body, so setupViews can use them even though they are declared further down.
     */
    private PostActionHelper(PostFragmentCallback owner, PostHost callback, Intent intent) {
        this.ownerRef = new WeakReference<>(owner);
        this.callbackRef = new WeakReference<>(callback);
        this.params = new PostIntentParams(intent);
        setupViews(owner);
    }

    /**
     * Binds the retry handler to the empty layout and wires the send-comment button and comment
     * field found in the host's root view. The button is left disabled until commentWatcher sees
     * text.
     */
    private void setupViews(final PostFragmentCallback host) {
        showRetry(host, retryListener);
        this.commentButton = (TextView) host.getRootView().findViewById(BeautyCircleResourceIds.post_comment_btn);
        if (this.commentButton != null) {
            this.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The send button acts on whichever post is currently shown. The item sends
                    // its comment before analytics are recorded.
                    final PostUtility.PostItemView item = getPost(host.getCurrentIndex());
                    if (item == null) { return; }
                    item.sendComment();

                    RegisterEvent.setSource("comment");
                    String postEventId = PostUtility.getItemEventId(item);
                    if (postEventId != null) {
                        new PostCircleEvent(postEventId, 0, "comment", params.slide, 0, 0);
                    }
                    // If the host has a related-post source, its type and id are logged on the
                    // event; otherwise both are null.
                    String samrtRelatedPostSourceType = host.getRelatedPostSource() == null ? null : host.getRelatedPostSource().getSourceType();
                    String samrtRelatedPostSourceId = host.getRelatedPostSource() == null ? null : host.getRelatedPostSource().getSourceId();
                    if (item.getPost().creator != null) {
                        new PostEvent("postview", "comment", item.postId, item.getPost().creator.userId,
                                null, null, samrtRelatedPostSourceType, samrtRelatedPostSourceId, params.sourceMedium, params.source, BaseActivity.getSourceId(), item.getPost());
                    }
                }
            });
            this.commentButton.setEnabled(false);
        }
        this.commentText = (EditText) host.getRootView().findViewById(BeautyCircleResourceIds.post_comment_text);
        if (this.commentText != null) {
            this.commentText.addTextChangedListener(this.commentWatcher);
        }
    }

    private RelativeLayout tutorialPanel;
    private boolean tutorialEnabled;

    /**
     * Read directly by CommentClickListener and written through setBusy. Any path that sets it
     * must clear it on its early exits and failure callbacks, or later comment and circle-it taps
     * are ignored.
     */
    boolean busy = false;

    /**
     * Shows the share-in tutorial panel only when tutorials are enabled, a post is given and its
     * type is not "BUYABLE". The panel is made visible only while BeautyCircle still reports the
     * first post, and the close button schedules the delayed hide.
     */
    public void setupTutorial(Post data) {
        PostFragmentCallback host = ownerRef.get();
        if (host == null) { return; }

        if (!tutorialEnabled || data == null || "BUYABLE".equals(data.postType)) { return; }
        tutorialPanel = (RelativeLayout) host.getBaseActivity().findViewById(BeautyCircleResourceIds.bc_sharein_tutorial_panel);
        View tutorialCloseButton = host.getBaseActivity().findViewById(BeautyCircleResourceIds.bc_sharein_tutorial_close);
        if (tutorialPanel == null || tutorialCloseButton == null) { return; }

        tutorialPanel.setVisibility(BeautyCircle.isFirstPost() ? View.VISIBLE : View.GONE);
        tutorialCloseButton.setOnClickListener(tutorialCloseListener);
    }

    /**
     * Creates the item view for a post, attaches the shared listeners, and stores the view under
     * enterPosition. TreeMap.put replaces any item already stored at that position.
     */
    public void addPost(ViewGroup container, int enterPosition, Post data, boolean firstPost) {
        if (ownerRef == null) {
            throw new IllegalStateException("owner is null");
        }
        PostUtility.PostItemView itemView = new PostUtility.PostItemView(ownerRef.get(), this, callbackRef.get(), container, data, firstPost);
        itemView.setCommentClickListener(commentListener);
        itemView.setAddCommentClickListener(addCommentListener);
        itemView.setCircleItClickListener(circleItListener);
        postsByPosition.put(enterPosition, itemView);
    }

    /**
     * Also called from the vote and account callbacks to release the shared guard.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    TextView getCommentButton() {
        return commentButton;
    }

    EditText getCommentText() {
        return commentText;
    }

    /**
     * Renames only the "Search" source to "bc_search" for analytics; every other value, including
     * null, passes through unchanged.
     */
    private String mapSource(String source) {
        if ("Search".equals(source)) {
            return "bc_search";
        } else {
            return source;
        }
    }

    /**
     * When the activity is not in front, the stored shop-look source is cleared. Otherwise it is
     * rebuilt from the intent's source and a source id chosen from the deep link, the referrer or
     * the intent.
     */
    public void logPageView(boolean activityInFront) {
        if (!activityInFront) {
            PostEvent.setShopLookSource(null, null);  // Clear the stored source
            return;
        }

        String source = params.source;
        String sourceId = params.sourceId;
        final PostFragmentCallback owner = ownerRef.get();
        if (owner == null) { return; }

        // Deep link parameters take precedence over the intent's source id
        String referrerId = AnalyticsEvent.getInitialId();
        Activity activity = owner.getBaseActivity();
        if (activity == null) {
            return;
        }
        Uri deepLinkUri = activity.getIntent().getData();
        String dynamicAffiliateType = null;
        String dynamicSourceId = null;
        if (deepLinkUri != null) {
            dynamicAffiliateType = deepLinkUri.getQueryParameter("affiliateType");
            dynamicSourceId = deepLinkUri.getQueryParameter("SourceId");
        }
        // Precedence example: a deep link carrying both affiliateType X and SourceId Y stores X.
        // With only SourceId Y, it stores Y. With neither, it stores the referrer id from
        // AnalyticsEvent, and only when that is null too does the intent's SourceId remain.
        String dl_sourceId = sourceId; // Use SourceId by default
        // If AffiliateType exists, export it as sourceId
        if (dynamicAffiliateType != null) {
            dl_sourceId = dynamicAffiliateType;
        } else if (dynamicSourceId != null) {
            dl_sourceId = dynamicSourceId;
        } else if (referrerId != null) {
            dl_sourceId = referrerId;
        }
        PostEvent.setShopLookSource(mapSource(source), dl_sourceId);
    }

    /**
     * Tapping the empty layout retries loading the post at the current index; it does nothing if
     * the host or that item is gone.
     */
    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final PostFragmentCallback owner = ownerRef.get();
            if (owner == null) { return; }

            PostUtility.PostItemView item = getPost(owner.getCurrentIndex());
            if (item != null) {
                item.retry();
            }
        }
    };

    /**
     * Values read once from the launching intent. Only sourceType and source stay mutable after
     * construction.
     */
    public static class PostIntentParams {
        public final String sourceId;
        public final long liveId;
        public final boolean slide;
        public final boolean showTopPanel;
        public final boolean inheritRelatedPost;
        public final boolean hideRelatedPost;
        public String sourceType;
        public String source;
        public final String sourceMedium;
        public final int scrollPosition;
        public final boolean backTargetFinish;

        PostIntentParams(Intent intent) {
            slide = intent.getBooleanExtra("Slide", false);

            showTopPanel = intent.getBooleanExtra("ShowTopPanel", true);
            inheritRelatedPost = intent.getBooleanExtra("inheritRelatedPost", false);
            // Related posts are hidden whenever PackageUtils reports a restricted package,
            // whatever the intent says.
            hideRelatedPost = PackageUtils.isRestricted() || intent.getBooleanExtra("ForceHideRelatedPost", false);

            sourceType = intent.getStringExtra("SourceType");
            // The "SourceType" extra wins; the lower-case key is read only when that one is
            // missing or empty.
            if (TextUtils.isEmpty(sourceType)) {
                sourceType = intent.getStringExtra("sourceType");
            }
            sourceId = intent.getStringExtra("SourceId");

            String lSrcValue = intent.getStringExtra("lSrc");
            String referrerCampaignValue = intent.getStringExtra("referrerCampaign");
            boolean isInAppNotification = "notification".equals(referrerCampaignValue);
            // Example: referrerCampaign "notification" with no lSrc gives source "Notification"
            // and medium "push_notification". Campaign "Result_Page" gives source "Result_Page"
            // whatever lSrc is, with medium "in_app". Any other campaign keeps lSrc as the source,
            // which may be null.
            String fallbackLSrcValue = isInAppNotification && lSrcValue == null ? "Notification" : lSrcValue;
            String finalLSrcValue = "Result_Page".equals(referrerCampaignValue) ?
                    "Result_Page" : fallbackLSrcValue;
            this.sourceMedium = isInAppNotification ? "push_notification" : "in_app";
            this.source = finalLSrcValue;

            scrollPosition = intent.getIntExtra("ScrollPosition", 0);

            backTargetFinish = intent.getBooleanExtra("backTargetFinish", false);
            liveId = intent.getLongExtra("LiveId", 0L);
        }
    }

    /**
     * Finds the item by identity with a linear scan and removes the first matching entry. It
     * clears the item's three listeners even when the item was not in the map.
     */
    public void detach(PostUtility.PostItemView item) {
        Integer key = null;
        for (Map.Entry<Integer, PostUtility.PostItemView> entry : postsByPosition.entrySet()) {
            if (entry.getValue() == item) {
                key = entry.getKey();
                break;
            }
        }

        if (key != null) {
            postsByPosition.remove(key);
        }

        item.setCommentClickListener(null);
        item.setAddCommentClickListener(null);
        item.setCircleItClickListener(null);
    }

    /**
     * Returns null for a position with no item, so every caller checks the result before using it.
     */
    public PostUtility.PostItemView getPost(int pos) {
        if (!postsByPosition.containsKey(pos))
            return null;
        return postsByPosition.get(pos);
    }

    public boolean hasPosts() {
        return postsByPosition.size() > 0;
    }

    /**
     * Sorted by each item's entry position. The keys are whatever addPost was given, so they need
     * not be contiguous.
     */
    private final TreeMap<Integer, PostUtility.PostItemView> postsByPosition = new TreeMap<>();

    /**
     * One instance of each listener is shared by all item views, so each listener looks up the
     * current item at tap time instead of holding its own.
     */
    private final View.OnClickListener commentListener = new CommentClickListener(this);

    private final View.OnClickListener addCommentListener = new AddCommentClickListener(this);

    private final View.OnClickListener circleItListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The busy guard is checked and set before anything else. Every exit before a request
            // starts resets it.
            if (busy) return;

            setBusy(true);
            final PostFragmentCallback owner = ownerRef.get();
            if (owner == null) { setBusy(false); return; }

            final PostUtility.PostItemView item = getPost(owner.getCurrentIndex());
            if (item == null) { setBusy(false); return; }

            // During a contest's vote period, a tap casts a vote instead of circling. The item is
            // marked voted and its count raised by one before the request is sent, and this branch
            // returns without reaching the circle-it path.
            if ("contest".equals(item.getPost().postSource)) {
                // isVotePeriod must be exactly Boolean.TRUE; a null or false value falls through
                // to the circle-it path.
                if (item.getContestInfo() != null && item.getContestInfo().isVotePeriod != null && Boolean.TRUE.equals(item.getContestInfo().isVotePeriod)) {
                    item.setVoted(true);
                    final Long postId = item.getPost().postId;
                    // Without a post id, no request is sent and the busy flag is released.
                    if (postId != null) {
                        item.updateVoteCount(1);
                        NetworkContest.vote(postId).done(new PromisedTask.TaskCallback<NetworkContest.ContestResult>() {
                            @Override
                            protected void onDone(NetworkContest.ContestResult result) {
                                // Every result whose status is not "OK" is routed through onError
                                // with the marker code, which undoes the early count increase.
                                Log.d("Vote: ", postId, ", response=", result.result);
                                // -2147483647 marks a failure that needs no error toast
                                if (result.result == null) {
                                    onError(-2147483647);
                                } else if ("OK".equals(result.result.status)) {
                                    ToastUtils.showDebug("Vote Succeed.");
                                } else if ("Repeat".equals(result.result.status)) {
                                    ToastUtils.showDebug("Vote Repeated.");
                                    onError(-2147483647);
                                } else {
                                    // api error
                                    onError(-2147483647);
                                }
                                setBusy(false);
                            }

                            @Override
                            protected void onError(int code) {
                                Log.w("Vote Fail: ", postId, ", code=", code);
                                // Trace: a "Repeat" reply lowers the count by one but keeps the
                                // item marked voted. A real error code shows a debug toast, lowers
                                // the count and clears the voted mark.
                                if (code != -2147483647) {
                                    ToastUtils.showDebug("Vote Fail: code=" + code);
                                }
                                item.updateVoteCount(-1);
                                if (code != -2147483647) {
                                    item.setVoted(false);
                                }
                                setBusy(false);
                                super.onError(code);
                            }
                        });
                    } else {
                        setBusy(false);
                    }
                    return;
                }
            }

            // Outside a contest vote, circle-it is logged with the intent's source id, whereas the
            // comment paths use BaseActivity.getSourceId().
            if (item.getPost().creator != null) {
                new PostEvent("postview", "circlein", item.postId, item.getPost().creator.userId,
                        owner.getViewSource(), null, null, null, params.sourceMedium, params.source, params.sourceId, item.getPost());
            }
            RegisterEvent.setSource("circle");
            String postEventId = PostUtility.getCircleId(item.getPost());
            if (postEventId != null) {
                new PostCircleEvent(postEventId, 0, "circleIt", params.slide, 0, 0);
            }
            // Circling requires an account. On success, an arc-menu activity is told first, then
            // the circle-it screen opens.
            final Activity activity = owner.getBaseActivity();
            if (activity != null) {
                AccountManager.requestAccountToken(
                        activity,
                        ResUtils.getString(StringResourceIds.bc_promote_register_title_circle_it),
                        new AccountManager.AccountCallback() {
                            @Override
                            public void onFail() {
                                ToastUtils.showDebug("(onCircleItBtnClickListener) Get AccountToken Fail");
                                setBusy(false);
                            }

                            @Override
                            public void onCancel() {
                                ToastUtils.showDebug("(onCircleItBtnClickListener) Get AccountToken Cancel");
                                setBusy(false);
                            }

                            @Override
                            public void onSuccess(String token) {
                                if(activity instanceof  BaseArcMenuActivity){
                                    BaseArcMenuActivity arcMenuActivity = (BaseArcMenuActivity) activity;
                                    arcMenuActivity.handlePostAction(BaseArcMenuActivity.PostAction.CIRCLE_IT, item.getPost().postId, "postview");
                                }
                                Intents.openCircleIt(activity, item.getPost());
                            }
                        });
            } else {
                setBusy(false);
            }
        }
    };

    /**
     * Posted by the close listener with an 800 ms delay, so the panel stays visible briefly after
     * the first-post flag is cleared.
     */
    private final Runnable hideTutorialRunnable = new Runnable() {
        @Override
        public void run() {
            tutorialPanel.setVisibility(View.GONE);
        }
    };

    private final View.OnClickListener tutorialCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BeautyCircle.setFirstPost(false);
            handler.postDelayed(hideTutorialRunnable, 800);
        }
    };

    /**
     * Handler() binds to the looper of the thread that constructs the helper, so the delayed hide
     * runs on that thread.
     */
    private final Handler handler = new Handler();
    private TextView commentButton;
    private EditText commentText;

    /**
     * Enables the send button exactly when the comment field holds at least one character;
     * whitespace counts as text.
     */
    private final TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (commentText != null && commentButton != null) {
                String text = commentText.getText().toString();
                commentButton.setEnabled(!text.isEmpty());
            }
        }
    };

    /**
     * Binds the empty layout under the host's root view to the tap-to-retry text and the given
     * listener.
     */
    public void showRetry(PostFragmentCallback host, View.OnClickListener listener) {
        DialogUtils.initEmptyLayout(host.getRootView().findViewById(BeautyCircleResourceIds.empty_layout), StringResourceIds.bc_tap_to_retry, true, listener);
    }

    /**
     * A PostHost that does nothing: player accessors return null and onCurrentPostUpdated ignores its post.
     */
    public static final PostHost EMPTY_HOST = new PostHost() {
        @Override
        public VideoPlayCtrl getVideoPlayCtrl() { return null; }

        @Override
        public void onCurrentPostUpdated(Post post) {}

        @Override
        public PlayerFragment getPlayerFragment() { return null; }
    };

    /**
     * Fills a comment's footer line in order: a clock icon with the relative time, the like text
     * as a link, a highlighted like count that opens the liked-user list when there are likes, and
     * a reply link. The comment is stored as the view's tag before the text is rebuilt.
     */
    public void bindComment(final TextView commentView, final Comment comment) {
        if (commentView == null || comment == null) {
            return;
        }
        commentView.setTag(comment);

        // Icons are drawn at 80% of the text size, truncated: a 40 px text size gives 32 px icons,
        // and a 15 px size gives 12 px.
        final int iconSize = (int) (commentView.getTextSize() * 0.8);

        if (timeIconSpan == null) {
            timeIconSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    Drawable dr = AppContext.get().getResources().getDrawable(DrawableResources.bc_issue_comment_time);
                    if (dr != null) {
                        dr.setBounds(0, 0, iconSize, iconSize);
                    }
                    return dr;
                }
            };
        }
        // The icon span covers only the first of the two leading spaces, so the icon replaces it
        // and the second space separates the icon from the time.
        final SpannableString time = new SpannableString("  " + DateCountFormatter.formatRelativeTime(comment.createdTime));
        time.setSpan(timeIconSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        commentView.setText(time);

        final String likeText = PostUtility.getLikeText(comment.isLiked, comment.likeCount);
        final SpannableString like = new SpannableString(likeText);
        like.setSpan(new NoUnderlineSpan(likeText) {
            @Override
            public void onClick(View v) {
                PostUtility.onLikeClick(ownerRef.get(), PostActionHelper.this, (TextView) v);
            }
        }, 0, like.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        commentView.append(like);
        // Without LinkMovementMethod, taps on the clickable spans would not reach their onClick
        // handlers.
        commentView.setMovementMethod(LinkMovementMethod.getInstance());

        // Example: likeCount 5 appends "  5" tinted in the highlight colour, with the liked icon
        // in place of the first space. The whole run opens the list of users who liked this
        // comment and is followed by a non-breaking space and a space.
        if (comment.likeCount > 0) {
            if (likeIconSpan == null) {
                likeIconSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                    @Override
                    public Drawable getDrawable() {
                        Drawable dr = AppContext.get().getResources().getDrawable(DrawableResources.bc_issue_comment_unlike);
                        if (dr != null) {
                            dr.setColorFilter(AppContext.get().getResources().getColor(ColorRes.bc_color_main_style_hightlight),
                                    PorterDuff.Mode.MULTIPLY);
                            dr.setBounds(0, 0, iconSize, iconSize);
                        }
                        return dr;
                    }
                };
            }

            final SpannableString likeCount = new SpannableString("  " + comment.likeCount);
            likeCount.setSpan(new ForegroundColorSpan(AppContext.get().getResources().getColor(ColorRes.bc_color_main_style_hightlight)),
                    0,
                    likeCount.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            likeCount.setSpan(likeIconSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            likeCount.setSpan(new NoUnderlineSpan(likeText) {
                @Override
                public void onClick(View v) {
                    final PostFragmentCallback owner = ownerRef.get();
                    if (owner != null) {
                        Intents.startLikedUserListActivity(owner.getBaseActivity(), "Comment", comment.commentId);
                    }
                }
            }, 0, likeCount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            commentView.append(likeCount);
            commentView.append("\u00a0 ");
        }

        // Reply Link
        String replyText = "\u2022\u00a0 " + AppContext.get().getString(StringResourceIds.bc_post_comment_reply);
        // The non-breaking space keeps the bullet on the same line as the localized reply label; a
        // tap hands the view to PostUtility.onReplyClick.
        commentView.append(new ClickableTextUtils.ClickableText(replyText, new ClickableTextUtils.OnTextClickListener() {
            @Override
            public void onClick(View v) {
                PostUtility.onReplyClick(ownerRef.get(), PostActionHelper.this, (TextView) v);
            }
        }));
    }

    /**
     * Clickable span drawn without an underline; each subclass supplies its own onClick.
     */
    private abstract class NoUnderlineSpan extends ClickableSpan {
        public NoUnderlineSpan(String s) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {  // override updateDrawState
            ds.setUnderlineText(false);
        }
    }
}
