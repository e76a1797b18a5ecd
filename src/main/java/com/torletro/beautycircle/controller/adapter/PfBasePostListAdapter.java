/*
 * Binds paged post data to list rows and routes taps on those rows to detail pages, links, live
 * rooms, profiles and the try-it flow, logging analytics for each action. Pages arrive through
 * loadPage or loadPageOrNull, which call fetchPage and listPostData, record the next cursor,
 * request id and dynamic text tags, and preload cover images. bindPostView then fills each
 * PostListViewHolder and ends with bindEngagement for counters, time text and the like panel. It
 * null-checks every view because different item layouts contain different subsets of them. Like
 * and circle-it actions first get an account token from AccountManager, then change the shared
 * Post object and redraw the row on the UI thread. Follow flags are cached per user id in
 * followStates, seeded from post data and read back whenever a row reuses its try-it button as a
 * follow button.
 */
package com.torletro.beautycircle.controller.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.BeautyCircleRegistry;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.activity.EventPostsActivity;
import com.torletro.beautycircle.controller.activity.PfProductReviewActivity;
import com.torletro.beautycircle.controller.clflurry.ActionLogger;
import com.torletro.beautycircle.controller.clflurry.AdEvent;
import com.torletro.beautycircle.controller.clflurry.BrandListEvent;
import com.torletro.beautycircle.controller.clflurry.LooksTryitEvent;
import com.torletro.beautycircle.controller.clflurry.EditorialListEvent;
import com.torletro.beautycircle.controller.clflurry.FeatureEvent;
import com.torletro.beautycircle.controller.clflurry.HomePageEvent;
import com.torletro.beautycircle.controller.clflurry.LiveVideoEvent;
import com.torletro.beautycircle.controller.clflurry.PageViewLooksalon;
import com.torletro.beautycircle.controller.clflurry.PostEngagementEvent;
import com.torletro.beautycircle.controller.clflurry.ClickPostExternalLink;
import com.torletro.beautycircle.controller.clflurry.PostEvent;
import com.torletro.beautycircle.controller.fragment.PageDeveloperFragment;
import com.torletro.beautycircle.model.AdPost;
import com.torletro.beautycircle.model.BCTileImage;
import com.torletro.beautycircle.model.DynamicTextTag;
import com.torletro.beautycircle.model.FileMetadata;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.LookDownloadApi;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.AudienceRoutes;
import com.torletro.beautycircle.utility.AutoLinkHelper;
import com.torletro.beautycircle.utility.DateFormatUtils;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.FollowClickHelper;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.LinkUtils;
import com.torletro.beautycircle.utility.LivePreviewUtils;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.utility.UserBadgeUtils;
import com.torletro.beautycircle.utility.post.PostUtility;
import com.torletro.beautycircle.view.widgetpool.common.PostContentTextView;
import com.google.common.base.Joiner;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.utility.PriceFormatter;
import com.pf.common.AppContext;
import com.pf.common.android.DeveloperMode;
import com.pf.common.android.DeviceUtils;
import com.pf.common.glide.GlideUtils;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Logger;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.StringUtils2;
import com.pf.common.utility.TextFormatter;
import com.pf.common.utility.UriUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import w.PfImageView;
import w.TintableImageView;

/**
 * Subclasses pass the item layout and API URL through the constructor. Paging, the footer and
 * listPostData come from PostPagingAdapter, and tracking getters satisfy TrackingInfoProvider.
 */
public abstract class PfBasePostListAdapter extends PostPagingAdapter<PfBasePostListAdapter.PostListViewHolder> implements TrackingInfoProvider {
    /**
     * Set by setListType. For EDITORIAL or BRAND, onPostClicked logs an extra list click event of
     * that kind with sourceId.
     */
    private com.torletro.beautycircle.model.network.NetworkUser.UserListType userListType;
    /**
     * Span that draws the clock icon in front of the time text. It is built on the first
     * setTimeTextWithIcon call and reused for every later row.
     */
    private DynamicDrawableSpan timeSpan;
    /**
     * Only consulted in onPostClicked, and only when analyticsSource is null; it then names the
     * source Shop_Look_Page.
     */
    private boolean shopLookMode;
    /**
     * Request id of the most recently loaded page, copied from the paged result. Every like,
     * comment and circle-it engagement event carries it, and clearRequestId sets it back to null.
     */
    String requestId;
    /**
     * Cursor for the next page from the last load. reset clears it before the parent resets.
     */
    String nextPage;
    /**
     * Value map of the dynamic text tags from the last paged result, rebuilt on each page load.
     */
    Map<String, String> dynamicTags;
    /**
     * Counts taps that get past the early returns of onPostClicked. Null posts, ads and
     * direct-redirect posts are not counted.
     */
    public long clickCount;
    /**
     * Id attached to the salon, editorial and brand click events.
     */
    public long sourceId;
    /**
     * Exposed as a string by getPageKey and passed to the related-post PostEvent.
     */
    Long pageKey;
    String sourceTag;
    /**
     * Set by setTintColor and applied to the banner mask on each bind, but only when the mask is a
     * TintableImageView.
     */
    private ColorStateList tintList;
    /**
     * Maps each bound post id to its source app name, or to null for non-app posts. It is written
     * on every bind, so it grows with the number of distinct posts shown.
     */
    public final LongSparseArray<String> postAppNames = new LongSparseArray<String>();
    /**
     * Follow flag per creator user id. bindPostView seeds it and setFollowState overwrites it, and
     * the follow-button branch reads it.
     */
    public HashMap<Long, Boolean> followStates = new HashMap<Long, Boolean>();
    /**
     * Passed as the entry point of the related-post PostEvent.
     */
    public String entryPoint = "in_app";
    String appCode = "YMK";
    /**
     * Once setSalonMode runs this stays true. It swaps the click analytics in onPostClicked and
     * the action name logged before the try-it sign-up popup.
     */
    private boolean salonMode = false;
    /**
     * Key sent with the salon click event; setSalonMode replaces the default.
     */
    private String salonPopupKey = "YMK";

    /**
     * Only forwards to PostPagingAdapter; list type, salon mode, tint and tracking values are
     * applied later through the setters.
     */
    public PfBasePostListAdapter(Activity context, ViewGroup footerProgress, int itemLayoutRes, String apiUrl, PostActionListener callback, boolean isFirstTimeAppearInTab) {
        super(context, footerProgress, itemLayoutRes, 20, apiUrl, callback, isFirstTimeAppearInTab);
    }

    /**
     * Shared autolinker taken from AutoLinkHelper. bindDescription runs post content through it
     * before the HTML is rendered.
     */
    protected com.twitter.Autolink htmlParser = AutoLinkHelper.getInstance().autoLink;
    /**
     * Holds a pixel height, the height of three sample lines, not a line count; -1 means not yet
     * measured. It is measured once from the first described row's text size and then reused for
     * every row.
     */
    private int maxDescriptionLines = -1;
    /**
     * Shared by every cover view. It reads the Post from the clicked view's tag, so bindPostView
     * sets that tag before attaching the listener.
     */
    private View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Post post = (Post) v.getTag();
            onPostClicked(post);
        }
    };

    /**
     * Set count text if the count is present and not negative, otherwise leave the view unchanged
     *
     * @param countView countView to be set. If null nothing will happen
     * @param count     counting number
     */
    static void setCountText(TextView countView, Long count) {
        // A null view, null count or negative count leaves the view untouched, so text from an
        // earlier bind of a recycled row stays. A zero count becomes a single space through
        // formatCount.
        if (countView == null || count == null) {

        } else if (count < 0) {

        } else {
            countView.setText(formatCount(count));

        }
    }

    /**
     * Marks the icon and count of the bottom like panel (post_like_icon and post_like_count ids)
     * as selected or not. The Boolean stored in the panel's tag is what onLikeToggle reads back to
     * choose like or unlike, so it must be set before any click. When animated, the icon pulses to
     * 1.5x over 300 ms and the list is asked to redraw; the count text is never written here.
     */
    private void updateLikeState(View panel, boolean isLike, boolean isAnimation) {
        if (panel == null) {
            return;
        }
        panel.setTag(isLike);
        // Update selector state
        View icon = panel.findViewById(R.id.post_like_icon);
        if (icon != null) {
            icon.setSelected(isLike);
            if (isAnimation) {
                ObjectAnimator scaleUpDown = ObjectAnimator.ofPropertyValuesHolder(icon,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.5f, 1.0f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.5f, 1.0f)
                );
                scaleUpDown.setDuration(300).start();
            }
        }
        View textView = panel.findViewById(R.id.post_like_count);
        if (textView != null) {
            textView.setSelected(isLike);
        }
        // Initial binds pass false, so binding a row never triggers another list refresh from
        // inside the bind.
        if (isAnimation) {
            notifyListChanged();
        }
    }

    /**
     * Static counterpart of updateLikeState for the issue_btn_like layout, which uses the like_ico
     * and like_text ids. It pulses to 2x and does not refresh the list, so callers set the count
     * text themselves, as onLikeClick does after each change.
     */
    static void bindLikeState(View panel, boolean isLike, boolean isAnimation) {
        if (panel == null) {
            return;
        }
        panel.setTag(isLike);
        // Update selector state
        View icon = panel.findViewById(R.id.like_ico);
        if (icon != null) {
            icon.setSelected(isLike);
            if (isAnimation) {
                ObjectAnimator scaleUpDown = ObjectAnimator.ofPropertyValuesHolder(icon,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 2.0f, 1.0f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 2.0f, 1.0f)
                );
                scaleUpDown.setDuration(300).start();
            }
        }
        View textView = panel.findViewById(R.id.like_text);
        if (textView != null) {
            textView.setSelected(isLike);
        }
    }

    /**
     * Only EDITORIAL and BRAND set analyticsSource; any other type keeps the current value. A null
     * listType throws in the switch, so callers must pass a value.
     */
    public void setListType(NetworkUser.UserListType listType) {
        this.userListType = listType;
        switch (listType) {
            case EDITORIAL:
                this.analyticsSource = "Editorial";
                break;
            case BRAND:
                this.analyticsSource = "Brand";
                break;
        }
    }

    /**
     * Turns salon mode on for the rest of the adapter's life; nothing in this class turns it off.
     * The mode string becomes the key sent with salon click events.
     */
    void setSalonMode(String mode) {
        this.salonMode = true;
        this.salonPopupKey = mode;
    }

    @Override
    protected void onPostClicked(Post post) {
        // Null posts and ads are ignored; ad rows are filled through bindAdView instead.
        if (post == null || post instanceof AdPost)
            return;

        // A post whose redirect flag equals 1 and that has a redirect URL opens that URL at once
        // and returns. This skips every analytics event below and the click counter.
        final Integer linkType = post.getUseRedirect();
        final Uri imageUrl = post.getRedirectUrl();
        if (linkType != null && linkType == 1 && imageUrl != null) {
            PostUtility.openLink(activity,
                    imageUrl,
                    "",
                    "");
            return;
        }

        // Salon mode logs only its own event. Otherwise related-post pages log a PostEvent, when a
        // creator exists, plus a feature event, and editorial or brand lists log their list click.
        if (salonMode) {
            new PageViewLooksalon("click_item", salonPopupKey, sourceId, false, 0L);
        } else {

            if ("related_post".equals(pageSource) || "related_search".equals(pageSource)) {
                if (post.creator != null) {
                    new PostEvent("pageview", "related_post"
                            , post.postId, post.creator.userId, "click", pageSource, getPageKey(), getSourceTag(), entryPoint, null, null, post, post.isSoldOut(), post.getLocale());
                }
                FeatureEvent.log("bc_related_post");
            }
            if (userListType != null) {
                switch (userListType) {
                    case EDITORIAL:
                        new EditorialListEvent("click_item", sourceId);
                        break;
                    case BRAND:
                        new BrandListEvent("click_item", sourceId);
                        break;
                }
            }
        }
        // Auto-play on the detail page is turned on only when the host is the app's launch
        // activity or the event posts screen.
        final boolean isAutoPlay = BeautyCircle.getLaunchActivityClass().isInstance(activity) || activity instanceof EventPostsActivity;
        // The order of these branches decides routing: a following-page link post wins over live,
        // live replay and the default detail page. Internal links are tried first. Only when
        // openInternalLink declines is the external click logged, and the URL then opens as a
        // video detail page or as a plain link.
        if (isFollowingLink(post)) {
            if (!LinkUtils.openInternalLink(activity, post.getRedirectUrl())) {
                if (post.postId != null) {
                    // The redirect URL is non-null here because isFollowingLink already checked
                    // it.
                    new ClickPostExternalLink(post.postId.toString(), post.getRedirectUrl().toString(), "pic");
                }
                final Uri uri = post.getRedirectUrl();
                if (uri != null && LinkUtils.isVideoUrl(uri)) {
                    Intents.openPostDetail(activity, post, true, this, 1, postListKey, isAutoPlay, analyticsSource, postListExtras);
                } else {
                    PostUtility.openLink(activity, uri, "", "");
                }
            }
        } else if (PostUtility.isLive(post)) {
            // Live posts need a liveTag with a live id, otherwise the tap does nothing but count.
            // The page source picks the scene name: null or trending gives Trending, following
            // gives Following, profile_posts gives Profile, and any other source gives Others. The
            // scene is recorded before the audience room opens with auto-play.
            if (post.tags != null && post.tags.liveTag != null && post.tags.liveTag.liveId != null) {
                final Long liveId = post.tags.liveTag.liveId;
                if (liveId != null) {
                    String scene = null;
                    if (pageSource == null || "trending".equals(pageSource)) {
                        scene = "Trending";
                    } else if ("following".equals(pageSource)) {
                        scene = "Following";
                    } else if ("profile_posts".equals(pageSource)) {
                        scene = "Profile";
                    } else {
                        scene = "Others";
                    }
                    LiveVideoEvent.setSources(scene);
                    AudienceRoutes.builder(activity)
                            .setAutoPlay(true)
                            .setRoomId(liveId)
                            .launch();
                }
            }
        } else if (PostUtility.isLiveReplay(post)) {
            // Live replays open the replay screen and pass this adapter and the analytics source
            // along.
            Intents.openLiveReplay(activity, post, this, analyticsSource);
        } else {
            // On the product review screen the tap is also logged with the SKU rating as text. The
            // rate stays null when the post has no sku tag.
            if (activity instanceof PfProductReviewActivity) {
                String rate = null;
                if (post.tags != null && post.tags.skuTag != null) {
                    rate = Integer.toString(post.tags.skuTag.rate);
                }
                ((PfProductReviewActivity) activity).logEventWithRating("review_see_more", rate);
            }
            // Shop-look mode only fills in a source name when none was set; an existing
            // analyticsSource always wins.
            String analyticsSourceName = (shopLookMode && analyticsSource == null) ? "Shop_Look_Page" : analyticsSource;
            Intents.openPostDetail(activity, post, true, this, 1, postListKey, isAutoPlay, analyticsSourceName, postListExtras);
        }
        // Reached by every route above, including live posts that lack a live id.
        clickCount++;
    }

    @Override
    protected void bindPostView(final Post post, int position, final PostListViewHolder holder) {
        // Recorded before anything else so the app name is available for this post id even if
        // later binding steps skip views.
        postAppNames.put(
                post.postId,
                PostUtility.isAppPost(post)
                        ? PostUtility.getSourceAppName(post.appName, post.postSource)
                        : null);
        // Opens the post from the title. It captures this bind's post, unlike postClickListener,
        // which reads the view tag.
        View.OnClickListener openListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostClicked(post);
            }
        };

        // Clears any touch handler an earlier bind left on the recycled mask and makes it
        // non-clickable. The tint is applied only when one was set and the view supports it.
        if (holder.post_banner_mask != null) {
            holder.post_banner_mask.setOnTouchListener(null);
            holder.post_banner_mask.setClickable(false);
            if (tintList != null && holder.post_banner_mask instanceof TintableImageView) {
                ((TintableImageView) holder.post_banner_mask).setColorFilter(tintList);
            }
        }
        // The top panel and author block are forced visible on every bind so a recycled row always
        // shows them.
        if (holder.post_top_panel != null) {
            holder.post_top_panel.setVisibility(View.VISIBLE);
        }
        if (holder.author_div != null) {
            holder.author_div.setVisibility(View.VISIBLE);
        }
        // Posts without a creator get a placeholder with id -1, no avatar and an empty name.
        // Because the click handlers below require an id above 0, tapping its avatar or name does
        // nothing.
        final UserInfo creatorInfo;
        if (post.creator != null) {
            creatorInfo = post.creator.toUserInfo();
            // Seeds followStates only the first time a creator id is seen, so a state recorded
            // later through setFollowState is not overwritten by the post's own flag on rebind.
            if (!followStates.containsKey(creatorInfo.id)) {
                setFollowState(creatorInfo.id, creatorInfo.isFollowed);
            }
        } else { // bind empty user info
            creatorInfo = new UserInfo();
            creatorInfo.id = -1L;
            creatorInfo.avatarUrl = null;
            creatorInfo.displayName = "";
            creatorInfo.userType = "Unknown";
        }
        // The avatar click logs a following-page event when on that page, then opens the profile
        // with an Unknown list mode.
        if (holder.post_avatar != null) {
            holder.post_avatar.setImageURI(creatorInfo.avatarUrl);
            holder.post_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (creatorInfo.id > 0) {
                        if ("following".equals(PfBasePostListAdapter.this.pageSource)) {
                            new HomePageEvent("click", "following", "avatar", true, 0L);
                        }
                        Intents.openUserProfile(activity, creatorInfo.id, MeTabItem.MeListMode.Unknown);
                    }
                }
            });
        }
        // The try-it controls appear only when the post has a try-it URI; otherwise both the area
        // and the action button are hidden.
        if (holder.post_try_it != null) {
            final Uri uri = post.getTryItUri();
            if (uri != null) {
                View.OnClickListener tryListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collects the look type and contest id for the try-it event. contestId
                        // stays -1 when any link in the attachment chain is missing.
                        String lookType = post.lookType != null ? post.lookType.codeName : null;
                        Long contestId = -1L;
                        if (post.attachments != null && post.attachments.getContestFile() != null && post.attachments.getContestFile().getContestInfo() != null) {
                            contestId = post.attachments.getContestFile().getContestInfo().contestId;
                        }
                        PostEvent.setShopLookSource(analyticsSource, null);
                        new LooksTryitEvent("click", "waterfall", lookType, pageSource, post.postId, contestId, post.isShopLook(), null, null);
                        // In developer mode the raw try-it URI is also copied to the clipboard.
                        if (DeveloperMode.isDeveloperMode()) {
                            // For Debug purpose, copy deep link URL
                            ClipboardManager cm = (ClipboardManager) AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE);
                            if (cm != null) {
                                ClipData clip = ClipData.newPlainText(null, uri.toString());
                                cm.setPrimaryClip(clip);
                            }
                        }
                        // The sign-up check uses the creator's user type, or the placeholder's
                        // Unknown type when there is no creator, together with the attachments.
                        // When it applies, only the sign-up popup is shown and the look is not
                        // opened.
                        if (PostUtility.needsSignUp(post.creator != null ? post.creator.userType : creatorInfo.userType, post.attachments)) {
                            ActionLogger.logAction(salonMode ? "look_salon_popup" : "try_it_popup");
                            Intents.openSignUpDialog(
                                    activity,
                                    "looks",
                                    ResUtils.getString(R.string.bc_promote_register_title_try_look));
                        } else {
                            // For countable try URIs the local count is increased and shown at
                            // once, then the server increment is sent. The view only changes when
                            // the post already had a count, so a null count stays null, yet the
                            // server call is still made.
                            if (PostUtility.isTryCountable(uri.toString())) {
                                // update UI
                                if (holder.issue_btn_view_count != null && post.lookDownloadCount != null) {
                                    post.lookDownloadCount++;
                                    int lookDownloadCount = post.lookDownloadCount.intValue();
                                    String tryCountForm = activity.getResources().getQuantityString(R.plurals.bc_countpattern_try_count_capital, lookDownloadCount, lookDownloadCount);
                                    holder.issue_btn_view_count.setText(tryCountForm);
                                }
                                // send count request
                                LookDownloadApi.increaseCount(post.postId);
                            }

                            // The launch URL is rebuilt from the converted deep link with the post
                            // type as SourceType. Share-look and MK-collection URIs add editMode
                            // Live. MK collections with premium patterns add them as one
                            // comma-joined value, so patterns a and b become premiumPatterns=a,b.
                            final ApiRequest apiRequest = new ApiRequest(PostUtility.DeepLinks.convert(uri).toString());
                            apiRequest.addParam("SourceType", post.postType);
                            final String uriString = uri.toString();
                            if (uriString.contains("action_getShareLook")
                                    || uriString.contains("action/tryMKCollection")) {
                                apiRequest.addParam("editMode", "Live");
                            }
                            if (uriString.contains("action/tryMKCollection")
                                    && post.tags != null && post.tags.meta != null
                                    && !CollectionUtils.isEmpty(post.tags.meta.premPatterns)) {
                                apiRequest.addParam("premiumPatterns", Joiner.on(",").join(post.tags.meta.premPatterns));
                            }
                            Uri tryItUri = Uri.parse(apiRequest.buildUrl());
                            PostUtility.openLink(activity, tryItUri, "BeautyCircle", "try_it");
                        }
                    }
                };

                // The same listener serves both the try-it area and the action button, so either
                // starts the same flow.
                holder.post_try_it.setOnClickListener(tryListener);
                holder.post_try_it.setVisibility(View.VISIBLE);

                if (holder.post_try_it_action != null) {
                    holder.post_try_it_action.setText(context.getString(R.string.bc_try_it));
                    holder.post_try_it_action.setVisibility(View.VISIBLE);
                    holder.post_try_it_action.setOnClickListener(tryListener);
                    // Colour and background are set back to the try-it style because this same
                    // view may have been styled as a follow button in an earlier bind.
                    holder.post_try_it_action.setTextColor(context.getResources().getColorStateList(R.color.bc_color_white));
                    holder.post_try_it_action.setBackgroundResource(R.drawable.bc_general_radius_new_button_style1_background);
                }
            } else {
                holder.post_try_it.setVisibility(View.GONE);
                if (holder.post_try_it_action != null) {
                    holder.post_try_it_action.setVisibility(View.GONE);
                }
            }
        }

        // When the action button is not visible and a follow state is known for the creator, the
        // same view becomes a follow button. This must run after the try-it block, because it
        // reads the visibility that block decided. It copies the cached follow state into the post
        // before binding, so the button starts from followStates rather than from the server flag.
        if (holder.post_try_it_action != null && holder.post_try_it_action.getVisibility() != View.VISIBLE && post.creator != null && followStates.get(post.creator.userId) != null) {
            post.creator.isFollowed = followStates.get(post.creator.userId);
            holder.post_try_it_action.setVisibility(View.VISIBLE);
            new FollowClickHelper.FollowButtonBinder(holder.post_try_it_action, holder.post_try_it_action, post.creator.toUserInfo())
                    .setCallback(new FollowClickHelper.FollowCallback() {
                        @Override public void onFollowClicked() {
                            if ("following".equals(PfBasePostListAdapter.this.pageSource)) {
                                new HomePageEvent("click", "following", "follow_like", true, 0L);
                            }
                        }
                    }).bind();
            holder.post_try_it_action.setTextColor(context.getResources().getColorStateList(R.color.bc_follow_text_selector));
            holder.post_try_it_action.setBackgroundResource(R.drawable.bc_general_radius_follow_button_style_background);
        }

        // The placeholder's Unknown type still gets a badge applied. When a creator exists the
        // badge is applied again from the creator's own info, so that second call decides what
        // shows.
        if (holder.avatar_crown != null) {
            if (creatorInfo.userType != null) {
                UserBadgeUtils.applyUserBadge(creatorInfo, null, holder.avatar_crown);
            }
            if (post.creator != null) {
                UserBadgeUtils.applyUserBadge(post.creator.toUserInfo(), null, holder.avatar_crown);
            }
        }

        // Developer mode shows the adapter position, for example "#7"; otherwise the index view is
        // hidden.
        if (holder.post_index != null) {
            holder.post_index.setVisibility(DeveloperMode.isDeveloperMode() ? View.VISIBLE : View.GONE);
            if (DeveloperMode.isDeveloperMode()) {
                holder.post_index.setText("#" + position);
            }
        }
        // Name taps behave like avatar taps: they log the following-page event and open the
        // profile, but only for a real user id.
        if (holder.post_author != null && creatorInfo != null) {
            holder.post_author.setText(creatorInfo.displayName);
            holder.post_author.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (creatorInfo.id > 0) {
                        if ("following".equals(PfBasePostListAdapter.this.pageSource)) {
                            new HomePageEvent("click", "following", "avatar", true, 0L);
                        }
                        Intents.openUserProfile(activity, creatorInfo.id, MeTabItem.MeListMode.Unknown);
                    }
                }
            });
        }

        // Shows the first circle's name. Ads without circles show the sponsored label, and other
        // posts hide the view.
        if (holder.circle_name != null) {
            if (post.circles != null && !post.circles.isEmpty()) {
                String circleName = post.circles.get(0).circleName;
                holder.circle_name.setText(circleName);
                holder.circle_name.setVisibility(View.VISIBLE);
            } else if (post instanceof  AdPost) {
                holder.circle_name.setText(R.string.bc_circle_name_sponsored);
                holder.circle_name.setVisibility(View.VISIBLE);
            } else {
                holder.circle_name.setVisibility(View.GONE);
            }
        }

        // Redirect posts get a highlight background, and no background resource otherwise. Both
        // branches store the post in the tag, so anything that reads the tag finds the current
        // post.
        if (holder.post_box != null) {
            if (post.getRedirectUrl() != null) {
                holder.post_box.setBackgroundResource(R.color.bc_issue_redirect);
                holder.post_box.setTag(post);
            } else {
                holder.post_box.setBackgroundResource(0);
                holder.post_box.setTag(post);
            }
        }

        // Prefers the domain name from the cover metadata and falls back to the host of the
        // redirect URL. When neither gives a host the case is only logged and the view keeps its
        // earlier state. The host panel is hidden for video URLs.
        if (holder.post_host != null) {
            if (post.getRedirectUrl() != null) {
                String postHost = null;
                if (post.getCoverMetadata() != null && !TextUtils.isEmpty(post.getCoverMetadata().domainName))
                    postHost = post.getCoverMetadata().domainName;
                if (postHost == null && post.getRedirectUrl() != null) {
                    postHost = UriUtils.getHost(post.getRedirectUrl().toString(), true);
                }
                if (postHost == null) {
                    Logger.log("redirect post with empty url, post ID: " + post.postId);
                } else {
                    holder.post_host.setText(postHost);
                    holder.post_host.setVisibility(View.VISIBLE);
                    if (holder.post_host_panel != null) {
                        holder.post_host_panel.setVisibility(LinkUtils.isVideoUrl(post.getRedirectUrl()) ? View.GONE : View.VISIBLE);
                    }
                }
            } else {
                holder.post_host.setText("");
                holder.post_host.setVisibility(View.GONE);
                if (holder.post_host_panel != null) {
                    holder.post_host_panel.setVisibility(View.GONE);
                }
            }
        }
        // Visible only for following-page link posts. A tap logs an external click with source
        // visit_btn, tries internal routing and otherwise opens the URL.
        if (holder.post_visit_btn != null) {
            if (isFollowingLink(post)) {
                holder.post_visit_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Uri uri = post.getRedirectUrl();
                        new ClickPostExternalLink(post.postId.toString(), post.getRedirectUrl().toString(), "visit_btn");
                        if (!LinkUtils.openInternalLink(activity, uri)) {
                            PostUtility.openLink(activity,
                                    uri,
                                    "",
                                    "");
                        }

                    }
                });
                holder.post_visit_btn.setVisibility(View.VISIBLE);
            } else {
                holder.post_visit_btn.setVisibility(View.GONE);
            }
        }

        if (holder.post_cover_background != null) {
            holder.post_cover_background.setVisibility(View.GONE);
        }
        // Width and height come from the cover metadata and fall back to 0, which later turns off
        // ratio-based sizing. For live posts with a snapshot size, that size replaces them.
        if (holder.post_cover != null) {
            Uri thumbUri = null;
            int w = 0;
            int h = 0;
            String mergedColor = null;
            FileMetadata meta = post.getCoverMetadata();
            if (meta != null) {
                thumbUri = meta.originalUrl;
                w = meta.width != null ? meta.width : 0;
                h = meta.height != null ? meta.height : 0;

                if (PostUtility.isLive(post) && post.tags != null && post.tags.liveTag != null && post.tags.liveTag.snapshotSize != null) {
                    h = post.tags.liveTag.snapshotSize.height;
                    w = post.tags.liveTag.snapshotSize.width;
                }

                // The dominant colour string is kept to tint the row background further down;
                // without metadata it stays null and the default background is used.
                mergedColor = meta.dominantedColor;
            }
            if (thumbUri != null) {
                // In developer mode the cover is still shown and wired up, but it loads a null
                // URI, so only the placeholder colour is drawn.
                if (DeveloperMode.isDeveloperMode()) {
                    // Developer option: bind no cover image
                    thumbUri = null;
                }
                holder.post_cover.setVisibility(View.VISIBLE);
                holder.post_cover.loadUriWithPlaceholder(thumbUri, w, h, "#00000000");
                holder.post_cover.setTag(post);
                holder.post_cover.setOnClickListener(postClickListener);
                // After a long press is passed to postLongClickListener, the cover's click
                // listener is removed, so taps on this cover do nothing until the row is bound
                // again. Returning false leaves the event unconsumed.
                holder.post_cover.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (postLongClickListener != null) {
                            postLongClickListener.onPostLongClick(post);
                            holder.post_cover.setOnClickListener(null);
                        }
                        return false;
                    }
                });

            } else {
                holder.post_cover.setVisibility(View.GONE);
                holder.post_cover.setOnClickListener(null);
                holder.post_cover.setOnLongClickListener(null);
            }
            // Both live views must exist for either to be toggled. Non-live rows also clear the
            // preview background left by an earlier live bind.
            if (holder.post_live_icon != null && holder.post_live_preview != null) {
                if (PostUtility.isLive(post)) {
                    holder.post_live_icon.setVisibility(View.VISIBLE);
                    holder.post_live_preview.setVisibility(View.VISIBLE);
                    if (holder.post_live_preview != null && post.tags != null && post.tags.liveTag != null) {
                        LivePreviewUtils.loadPreview(post.tags.liveTag.liveId, holder.post_live_preview);
                        // Without V2 snapshots the snapshot size feeds the margin maths below,
                        // even when there was no cover metadata.
                        if (post.tags.liveTag.snapshotsV2 == null && post.tags.liveTag.snapshotSize != null) {
                            w = post.tags.liveTag.snapshotSize.width;
                            h = post.tags.liveTag.snapshotSize.height;
                        }
                    }

                    // Only the following layout gets negative margins, which crop a tall live
                    // preview to a height of four fifths of the screen width. Example: screen
                    // 1080, snapshot 720x1280 gives height 1920 against a cap of 864. The overflow
                    // of 1056 divided by 5 is -211.2, so the top margin is -422 and the bottom
                    // margin is -633. Previews within the cap, or with an unknown size, get zero
                    // margins.
                    if (itemLayoutId == R.layout.bc_view_item_following_post) {
                        int liveMarginTop = 0;
                        int liveMarginBottom = 0;
                        if(w != 0 && h != 0) {
                            float height = ((float) DeviceUtils.getScreenWidth() * h) / w;
                            float capHeight = DeviceUtils.getScreenWidth() * 4f / 5f;
                            if (height > capHeight) {
                                float marginHeight = -((height - capHeight) / 5);
                                // split between top and bottom in 2:3
                                liveMarginTop = (int) (marginHeight * 2);
                                liveMarginBottom = (int) (marginHeight *  3);
                            }
                        }
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.post_live_preview.getLayoutParams();
                        layoutParams.setMargins(0, liveMarginTop, 0, liveMarginBottom);
                        holder.post_live_preview.setLayoutParams(layoutParams);
                    }
                } else {
                    holder.post_live_icon.setVisibility(View.GONE);
                    holder.post_live_preview.setVisibility(View.GONE);
                    if (holder.post_live_preview != null) {
                        holder.post_live_preview.setBackground(null);
                    }
                }
            }
            // The premium tag follows PostUtility.isPremium on every bind, so recycled rows do not
            // keep a stale tag.
            if (holder.post_prem_tag != null) {
                holder.post_prem_tag.setVisibility(PostUtility.isPremium(post) ? View.VISIBLE : View.GONE);
            }
            // Only live replays show watch and like totals. A missing like total or view count
            // shows as 0 through StringUtils2.formatCount.
            if (holder.post_live_status != null) {
                if (PostUtility.isLiveReplay(post)) {
                    holder.post_live_status.setVisibility(View.VISIBLE);
                    long likeCount = post.tags != null && post.tags.liveTag != null && post.tags.liveTag.totalLikes != null ? post.tags.liveTag.totalLikes : 0;
                    long viewsCount = post.videoViewCount == null ? 0 : post.videoViewCount;
                    if (holder.post_live_watch != null) {
                        holder.post_live_watch.setText(StringUtils2.formatCount(viewsCount));
                    }
                    if (holder.post_live_like != null) {
                        holder.post_live_like.setText(StringUtils2.formatCount(likeCount));
                    }
                } else {
                    holder.post_live_status.setVisibility(View.GONE);
                }
            }
            if (holder.post_item != null) {
                // The row background uses the cover's dominant colour when the metadata has one,
                // otherwise the default background resource.
                if (mergedColor != null) {
                    holder.post_item.setBackgroundColor(ResUtils.parseColor(mergedColor));
                } else {
                    holder.post_item.setBackgroundResource(R.color.default_background);
                }
            }
            // Live and replay covers use a height of four fifths of the screen width. Known sizes
            // scale to the screen width, and an unknown size uses the fixed 240dp height.
            if (holder.post_cover_adjusted_panel != null) {
                int bindHeight = ResUtils.dimenPx(R.dimen.f240dp);
                int bindWidth = DeviceUtils.getScreenWidth();
                if (PostUtility.isLiveReplay(post) || PostUtility.isLive(post)) {
                    bindHeight = (int) (DeviceUtils.getScreenWidth() * 4f / 5f);
                } else {
                    // Example with screen 1080 and cover 600x1000: the ratio 0.6 is below 0.8, so
                    // the width becomes 1080*1.25*0.6 = 810. The natural height 1800 exceeds the
                    // cap 1350, so the height is 1350.
                    if (w != 0 && h != 0) {
                        bindWidth = DeviceUtils.getScreenWidth();
                        float widthHeightRatio = w / (float) h;
                        float maxRatioThreshold = 0.8f;
                        if (widthHeightRatio < maxRatioThreshold) {
                            // Very tall covers are treated as 0.5625. A 0.4 ratio therefore gives
                            // a width of 1080*1.25*0.5625, truncated to 759.
                            if (widthHeightRatio < 0.5625f) {
                                widthHeightRatio = 0.5625f;
                            }
                            bindWidth = (int) (DeviceUtils.getScreenWidth() * 1.25f * widthHeightRatio);
                        }
                        final float maxExpandRatio = 5f / 4f;
                        int maxExpandHeight = (int) (DeviceUtils.getScreenWidth() * maxExpandRatio);
                        int orgHeight = (int) (DeviceUtils.getScreenWidth() * (float) h / w);
                        // The height is capped at five quarters of the screen width.
                        bindHeight = (orgHeight > maxExpandHeight) ? maxExpandHeight : orgHeight;
                    } else {
                        bindHeight = ResUtils.dimenPx(R.dimen.f240dp);
                    }
                }
                ViewGroup.LayoutParams layoutParams = holder.post_cover_adjusted_panel.getLayoutParams();

                layoutParams.height = bindHeight;
                layoutParams.width = bindWidth;
                holder.post_cover_adjusted_panel.setLayoutParams(layoutParams);
            }
        }
        if (holder.post_play_icon != null) {
            // The play icon shows for playable redirect URLs, or for video posts whose row is not
            // already showing the live icon.
            if (LinkUtils.isPlayableUrl(post.getRedirectUrl()) || (LinkUtils.isVideoPost(post) && !(holder.post_live_icon != null && holder.post_live_icon.getVisibility() == View.VISIBLE))) {
                holder.post_play_icon.setVisibility(View.VISIBLE);
            } else {
                holder.post_play_icon.setVisibility(View.GONE);
            }
        }
        if (holder.post_title != null) {
            holder.post_title.setVisibility(View.VISIBLE);
            holder.post_title.setText(post.title);
            holder.post_title.setOnClickListener(openListener);
        }
        if (holder.post_buyable_price != null) {
            String price = null;
            // Tag text 0 is a price that goes through PriceFormatter. Without it, a non-empty
            // buyable price is shown exactly as sent, and otherwise the view is hidden.
            if (post.tags != null && (price = post.tags.getTagText(0)) != null) {
                holder.post_buyable_price.setText(PriceFormatter.format(price));
                holder.post_buyable_price.setVisibility(View.VISIBLE);
            } else if (post.tags != null && post.tags.buyableTag != null && !TextUtils.isEmpty(post.tags.buyableTag.price)) {
                holder.post_buyable_price.setText(post.tags.buyableTag.price);
                holder.post_buyable_price.setVisibility(View.VISIBLE);
            } else {
                holder.post_buyable_price.setVisibility(View.GONE);
            }
        }
        if (holder.post_promotion != null) {
            if (post.tags != null) {
                // Tag text 1 is shown as the promotion line when present.
                String promo = post.tags.getTagText(1);
                if (promo != null) {
                    holder.post_promotion.setText(promo);
                    holder.post_promotion.setVisibility(View.VISIBLE);
                } else {
                    holder.post_promotion.setVisibility(View.GONE);
                }
            } else {
                holder.post_promotion.setVisibility(View.GONE);
            }
        }
        if (holder.post_buyable_sold_out != null) {
            if (post.isSoldOut()) {
                holder.post_buyable_sold_out.setVisibility(View.VISIBLE);
            } else {
                holder.post_buyable_sold_out.setVisibility(View.GONE);
            }
        }
        // The description parts are hidden on every bind; bindDescription turns them back on for
        // posts with content.
        if (holder.post_description_more != null) {
            holder.post_description_more.setVisibility(View.GONE);
        }
        if (holder.post_description != null) {
            holder.post_description.setVisibility(View.GONE);
        }
        if (holder.post_bottom_padding != null) {
            holder.post_bottom_padding.setVisibility(View.GONE);
        }
        if (holder.post_description_divider != null) {
            holder.post_description_divider.setVisibility(View.GONE);
        }
        // Each button first logs a following-page home event when on that page. It then logs an
        // engagement event with a 1 in the slot for its action and the page's requestId, and then
        // runs the action.
        if (holder.issue_bottom_option != null) {
            holder.issue_bottom_option.setVisibility(View.VISIBLE);

            if (holder.issue_btn_like != null) {
                // The like state is bound before the listener because onLikeClick reads the
                // panel's tag to choose between like and unlike.
                bindLikeState(holder.issue_btn_like, TextFormatter.toBoolean(post.isLiked), false);
                holder.issue_btn_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("following".equals(PfBasePostListAdapter.this.pageSource)) {
                            new HomePageEvent("click", "following", "follow_like", true, 0L);
                        }
                        new PostEngagementEvent(0, 1, 0, 0, 0, post.postId, "pageview", requestId);
                        onLikeClick(activity, v, post);
                    }
                });
                setCountText(holder.like_text, post.likeCount);
            }

            if (holder.issue_btn_comment != null) {
                holder.issue_btn_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("following".equals(PfBasePostListAdapter.this.pageSource)) {
                            new HomePageEvent("click", "following", "follow_comment", true, 0L);
                        }
                        new PostEngagementEvent(0, 0, 1, 0, 0, post.postId, "pageview", requestId);
                        openComments(activity, post);
                    }
                });
                setCountText(holder.issue_btn_comment_text, post.commentCount);
            }

            if (holder.issue_btn_circle_it != null) {
                holder.issue_btn_circle_it.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("following".equals(PfBasePostListAdapter.this.pageSource)) {
                            new HomePageEvent("click", "following", "follow_circlein", true, 0L);
                        }
                        new PostEngagementEvent(0, 0, 0, 1, 0, post.postId, "pageview", requestId);
                        circleItPost(activity, post);
                    }
                });
                setCountText(holder.issue_btn_circle_it_text, post.circleInCount);
            }
        }
        // Hidden first, then shown only for a positive try count, or else for a positive view
        // count on a video redirect. Live replays never show it here because their counts appear
        // in the live status views.
        if (holder.issue_btn_view_count != null) {
            holder.issue_btn_view_count.setVisibility(View.GONE);
            int lookDownloadCount = post.lookDownloadCount != null ? post.lookDownloadCount.intValue() : 0;

            if (!PostUtility.isLiveReplay(post)) {
                if (lookDownloadCount > 0) {
                    String tryCountForm = activity.getResources().getQuantityString(R.plurals.bc_countpattern_try_count_capital, lookDownloadCount, lookDownloadCount);
                    holder.issue_btn_view_count.setText(tryCountForm);
                    holder.issue_btn_view_count.setVisibility(View.VISIBLE);
                } else if (post.getRedirectUrl() != null && LinkUtils.isVideoUrl(post.getRedirectUrl())) {
                    int count = post.videoViewCount != null ? post.videoViewCount.intValue() : 0;
                    if (count > 0) {
                        String playCountForm = activity.getResources().getQuantityString(R.plurals.bc_countpattern_video_view_count_capital, count, count);
                        holder.issue_btn_view_count.setText(playCountForm);
                        holder.issue_btn_view_count.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Runs last so the counters and like panel reflect any count changes made above.
        bindEngagement(post, holder);
    }

    @Override
    protected void bindAdView(AdPost adPost, int position, PfPagingArrayAdapter.AdViewHolder holder) {
        // Rows with no ad view are left as they are.
        View adView = adPost != null ? adPost.mAdView : null;
        if (adView != null) {
            // An Android View can have only one parent, so the ad view is removed from any earlier
            // container before it is added to this row's container.
            if (adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            holder.adContainer.addView(adView);
            // A show event is logged on every bind, including rebinds of the same ad.
            new AdEvent("show", adPlacement);
        }
    }

    /**
     * Toggles the like on a post from the issue_btn_like panel. The current state comes from the
     * panel tag written by bindLikeState, so the panel must be bound first. After a token arrives,
     * unlike sends its request and updates the post and row at once, while like waits for the
     * server before flipping isLiked and the count. Both paths notify the likeEvent listeners, and
     * error code 524 on like shows an error dialog.
     */
    public static void onLikeClick(final Activity activity, final View panel, final Post post) {
        if (panel == null || post == null) {
            return;
        }
        ActionLogger.logAction("like");
        final boolean isLiked = (Boolean) panel.getTag();
        AccountManager.getToken(activity,
                ResUtils.getString(R.string.bc_promote_register_title_like),
                new AccountManager.TokenCallback() {
                    @Override
                    public void onTokenReady(final String token) {
                        if (activity == null)
                            return;
                        // A null count becomes 0 so it can be incremented or decremented. An
                        // unlike then yields -1, which setCountText leaves unshown.
                        if (post.likeCount == null)
                            post.likeCount = 0L;
                        if (isLiked) {
                            NetworkPost.unlikePost(token, "Post", TextFormatter.toLong(post.postId));
                            post.isLiked = false;
                            post.likeCount--;
                            final TextView likeText = (TextView) panel.findViewById(R.id.like_text);
                            // View changes are posted to the UI thread, while the model fields are
                            // changed directly in the callback.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bindLikeState(panel, false, true);
                                    setCountText(likeText, post.likeCount);
                                }
                            });
                            RefreshManager.likeEvent.notifyListeners((Bundle) null);
                        } else {
                            PostUtility.onLikeAction(activity);
                            NetworkPost.likePost(token, "Post", TextFormatter.toLong(post.postId))
                                    .done(new PromisedTask.Callback() {
                                        @Override
                                        protected void onDone(Object result) {
                                            // The untyped result is cast to Void and handed to
                                            // handleDone, where the tile image is refreshed and
                                            // the post marked liked.
                                            handleDone((Void) result);
                                        }

                                        protected void handleDone(Void result) {
                                            BCTileImage.refresh(post);
                                            post.isLiked = true;
                                            post.likeCount++;
                                            final TextView likeText = (TextView) panel.findViewById(R.id.like_text);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    bindLikeState(panel, true, true);
                                                    setCountText(likeText, post.likeCount);
                                                }
                                            });
                                            RefreshManager.likeEvent.notifyListeners((Bundle) null);
                                        }

                                        @Override
                                        protected void onError(int apiErrorCode) {
                                            if (apiErrorCode == 524) {
                                                DialogUtils.showErrorDialog(activity, false);
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFail() {
                        Logger.log("(onLikePost) Get AccountToken Fail");
                    }

                    @Override
                    public void onCancel() {
                        Logger.log("(onLikePost) Get AccountToken Cancel");
                    }
                });
    }

    /**
     * Overwrites the cached follow flag for a user. Rows read it the next time the follow-button
     * branch binds.
     */
    public void setFollowState(Long userId, Boolean need) {
        this.followStates.put(userId, need);
    }

    /**
     * Same token-then-toggle flow as onLikeClick, but for the bottom like panel. It redraws
     * through updateLikeState, which asks the list to refresh instead of setting the count text
     * here. Failures are logged under the onLikePostEx label.
     */
    private void onLikeToggle(final View panel, final Post post) {
        if (panel == null || post == null) {
            return;
        }
        ActionLogger.logAction("like");
        final boolean isLiked = (Boolean) panel.getTag();
        AccountManager.getToken(activity,
                ResUtils.getString(R.string.bc_promote_register_title_like),
                new AccountManager.TokenCallback() {
                    @Override
                    public void onTokenReady(final String token) {
                        if (activity == null)
                            return;
                        if (post.likeCount == null)
                            post.likeCount = 0L;
                        if (isLiked) {
                            NetworkPost.unlikePost(token, "Post", TextFormatter.toLong(post.postId));
                            post.isLiked = false;
                            post.likeCount--;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateLikeState(panel, false, true);
                                }
                            });
                            RefreshManager.likeEvent.notifyListeners((Bundle) null);
                        } else {
                            PostUtility.onLikeAction(activity);
                            NetworkPost.likePost(token, "Post", TextFormatter.toLong(post.postId))
                                    .done(new PromisedTask.Callback() {
                                        @Override
                                        protected void onDone(Object result) {
                                            handleDone((Void) result);
                                        }

                                        protected void handleDone(Void result) {
                                            BCTileImage.refresh(post);
                                            post.isLiked = true;
                                            post.likeCount++;
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateLikeState(panel, true, true);
                                                }
                                            });
                                            RefreshManager.likeEvent.notifyListeners((Bundle) null);
                                        }

                                        @Override
                                        protected void onError(int apiErrorCode) {
                                            if (apiErrorCode == 524) {
                                                DialogUtils.showErrorDialog(activity, false);
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFail() {
                        Logger.log("(onLikePostEx) Get AccountToken Fail");
                    }

                    @Override
                    public void onCancel() {
                        Logger.log("(onLikePostEx) Get AccountToken Cancel");
                    }
                });
    }

    /**
     * Logs a comment action and opens the comments screen for the post; no token is required
     * first.
     */
    static void openComments(final Activity activity, final Post post) {
        ActionLogger.logAction("comment");
        Intents.openComments(activity, post, null, true, 2);
    }

    /**
     * Circle-it needs an account token. Once one is ready the circle-it screen opens on the UI
     * thread; a failed or cancelled token request is only logged.
     */
    static void circleItPost(final Activity activity, final Post post) {
        ActionLogger.logAction("circle");
        AccountManager.getToken(activity,
                ResUtils.getString(R.string.bc_promote_register_title_circle_it),
                new AccountManager.TokenCallback() {
                    @Override
                    public void onTokenReady(String accountToken) {
                        if (activity == null)
                            return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intents.openCircleIt(activity, post);
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        Logger.log("(onCircleItPost) Get AccountToken Fail");
                    }

                    @Override
                    public void onCancel() {
                        Logger.log("(onCircleItPost) Get AccountToken Cancel");
                    }
                });
    }

    /**
     * Fills the counter strip, the time text and the bottom like panel. A null post leaves the row
     * unchanged.
     */
    private void bindEngagement(Post post, PostListViewHolder holder) {
        if (post == null) {
            return;
        }
        // The counters are bound only when the outer container exists in this layout; bindCounters
        // also needs all eight views to exist.
        if (holder.post_like_comment_outter != null) {
            bindCounters(holder.post_like_icon, holder.post_like_count,
                    holder.post_comment_icon, holder.post_comment_count,
                    holder.post_repost_icon, holder.post_repost_count,
                    holder.post_download_icon, holder.post_download_count,
                    TextFormatter.toBoolean(post.isLiked),
                    TextFormatter.toLong(post.likeCount),
                    TextFormatter.toLong(post.commentCount),
                    TextFormatter.toLong(post.circleInCount),
                    TextFormatter.toLong(post.lookDownloadCount));
        }

        if (holder.post_time_ago != null) {
            holder.post_time_ago.setVisibility(View.VISIBLE);

            // On following-layout rows in Launcher_Feed, live replays show a replay label, app
            // posts show source text, and other posts hide the view. Other following rows show an
            // icon-prefixed time followed by source text. Every other layout shows plain relative
            // time.
            if (itemLayoutId == R.layout.bc_view_item_following_post) {
                if ("Launcher_Feed".equals(analyticsSource)) {
                    if (PostUtility.isLiveReplay(post)) {
                        holder.post_time_ago.setText(R.string.bc_was_replay);
                    } else {
                        holder.post_time_ago.setText("");
                        if (PostUtility.isAppPost(post)) {
                            PostUtility.bindSourceText(holder.post_time_ago, post, false, "launcher", null, activity);
                        } else {
                            holder.post_time_ago.setVisibility(View.GONE);
                        }
                    }
                } else {
                    setTimeTextWithIcon(holder.post_time_ago, post.lastModified);
                    PostUtility.bindSourceText(holder.post_time_ago, post, true, "following", null, activity);
                }
            } else {
                setTimeText(holder.post_time_ago, post.lastModified);
            }
        }
        // Ads never show the like panel. Posts with hidden likes hide it, but their count text is
        // still set.
        if (holder.post_like_panel != null) {
            if (post instanceof AdPost) {
                holder.post_like_panel.setVisibility(View.GONE);
            } else {
                if (!post.isLikeHidden()) {
                    holder.post_like_panel.setVisibility(View.VISIBLE);
                    updateLikeState(holder.post_like_panel, TextFormatter.toBoolean(post.isLiked), false);
                    holder.post_like_panel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new PostEngagementEvent(0, 1, 0, 0, 0, post.postId, "pageview", requestId);
                            // The panel's own tag, written just above by updateLikeState, tells
                            // onLikeToggle which way to toggle.
                            onLikeToggle(v, post);
                        }
                    });
                } else {
                    holder.post_like_panel.setVisibility(View.GONE);
                }
                setCountText(holder.post_like_count, post.likeCount);
            }
        }
    }

    /**
     * Always loads in the false direction.
     */
    @Override
    public ListResult<Post> loadPage(int start, int count) {
        return fetchPage(start, count, false);
    }

    /**
     * Hook between the page loaders and listPostData, so a subclass can change how pages are
     * fetched in one place.
     */
    protected ListResult<Post> fetchPage(int start, int count, boolean direction) {
        return listPostData(start, count, direction);
    }


    @Override
    public ListResult<Post> loadPageOrNull(int start, int count, boolean direction) {
        // prepareLoad runs before every fetch.
        prepareLoad();
        ListResult<Post> result = fetchPage(start, count, direction);

        if (result instanceof NetworkCommon.PagedResult) {
            NetworkCommon.PagedResult moreResult = (NetworkCommon.PagedResult) result;
            // A missing cursor, or the literal text null, ends paging. The cursor, request id and
            // dynamic tags are replaced on every paged result.
            if (moreResult.next == null || "null".equals(moreResult.next)) {
                setHasMore(false);
            }
            nextPage = moreResult.next;
            requestId = moreResult.requestId;
            dynamicTags = DynamicTextTag.toValueMap(moreResult.dynamicTextTags);
        }

        // Preloads cover images before the result is returned.
        prefetchImages(result);

        // When shouldDropEmptyResult is false the result is returned as is, even if null.
        // Otherwise a null result, or one whose results list is null, is turned into null.
        if (!shouldDropEmptyResult() || (result != null && result.results != null)) {
            return result;
        }
        return null;
    }

    @Override
    protected void prefetchImages(ListResult<Post> result) {
        // Null or empty results skip preloading. Posts that are null or have an empty cover URL
        // are skipped one by one.
        if (result == null || CollectionUtils.isEmpty(result.results)) {
            return;
        }
        for (final Post post : result.results) {
            if (post != null) {
                Uri uri = post.getCoverUrl();
                if (!UriUtils.isEmpty(uri)) {
                    GlideUtils.preload(activity, uri.toString());
                }
            }
        }
    }

    @Override
    public void reset() {
        // The cursor is cleared before the parent reset so the next load starts from the first
        // page.
        this.nextPage = null;
        super.reset();
    }

    @Override
    protected void onPostUpdated(Post post) {
    }

    private static void setTimeText(TextView textView, final Date date) {
        // A null date leaves the earlier text in place.
        if (textView == null || date == null) {
            return;
        }
        textView.setText(DateFormatUtils.formatTimeAgo(date));
    }

    private void setTimeTextWithIcon(TextView textView, final Date date) {
        if (textView == null || date == null) {
            return;
        }
        // The icon is four fifths of the text size, so 40px text gives a 32px icon. Because the
        // span is created only once, the size captured on that first call is used for every later
        // row.
        final int iconSize = (int) (textView.getTextSize() * 0.8);
        if (timeSpan == null) {
            timeSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    Drawable drawable = AppContext.get().getResources().getDrawable(R.drawable.bc_issue_comment_time);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, iconSize, iconSize);
                    }
                    return drawable;
                }
            };
        }
        // The first of the two spaces is replaced by the icon span, and the second separates the
        // icon from the time text.
        SpannableString strConvertTime = new SpannableString("  " + DateFormatUtils.formatTimeAgo(date));
        strConvertTime.setSpan(timeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(strConvertTime);
    }

    private static void bindCounters(View likeIcon, TextView likeText, View commentIcon, TextView commentText, View repostIcon, TextView repostText, View downloadIcon, TextView downloadText,
                                     boolean isLike, long likeCount, long commentCount, long repostCount, long downloadCount) {

        // All eight views must exist, or nothing is updated.
        if (null == likeIcon || null == likeText || null == commentIcon || null == commentText || null == repostIcon || null == repostText || null == downloadIcon || null == downloadText)
            return;
        // A zero count hides the icon and text of that counter. For likes, the text and selection
        // are still written while hidden so they are correct if shown later.
        if (likeCount == 0) {
            likeIcon.setVisibility(View.GONE);
            likeText.setVisibility(View.GONE);
            likeText.setText(formatCount(likeCount));
            likeText.setSelected(isLike);
        } else {
            likeIcon.setVisibility(View.VISIBLE);
            likeText.setVisibility(View.VISIBLE);
            likeIcon.setSelected(isLike);
            likeText.setText(formatCount(likeCount));
            likeText.setSelected(isLike);
        }

        if (commentCount == 0) {
            commentIcon.setVisibility(View.GONE);
            commentText.setVisibility(View.GONE);
        } else {
            commentIcon.setVisibility(View.VISIBLE);
            commentText.setVisibility(View.VISIBLE);
            commentText.setText(formatCount(commentCount));
        }

        if (repostCount == 0) {
            repostIcon.setVisibility(View.GONE);
            repostText.setVisibility(View.GONE);
        } else {
            repostIcon.setVisibility(View.VISIBLE);
            repostText.setVisibility(View.VISIBLE);
            repostText.setText(formatCount(repostCount));
        }

        if (downloadCount == 0) {
            downloadIcon.setVisibility(View.GONE);
            downloadText.setVisibility(View.GONE);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
            downloadText.setVisibility(View.VISIBLE);
            downloadText.setText(formatCount(downloadCount));
        }
    }

    /**
     * Counts above 1000 are truncated to thousands, so 1500 gives 1K and 1234567 gives 1,234K,
     * while exactly 1000 gives 1,000. Zero gives a single space, and negative counts are printed
     * as they are.
     */
    private static String formatCount(long cnt) {
        if (cnt > 1000) {
            return String.format(Locale.US, "%,dK", cnt / 1000);
        }
        if (cnt == 0) {
            return " ";
        }
        return String.format(Locale.US, "%,d", cnt);
    }

    /**
     * Public way to redraw every row after outside changes, such as follow or like state.
     */
    public void refreshItems() {
        notifyListChanged();
    }

    /**
     * Holds every view any post layout might contain. IDs missing from a given layout stay null,
     * which is why binding checks each field before use.
     */
    static class PostListViewHolder extends SimpleViewHolder {
        public View root;
        public View following_container;
        public TextView post_index;
        public View post_banner_mask;
        public PfImageView post_avatar;
        public ImageView avatar_crown;
        public TextView post_author;
        public TextView circle_name;
        public View author_div;
        public View post_top_panel;
        public View post_cover_adjusted_panel;
        public View post_item;
        public View post_box;
        public TextView post_host;
        public ImageView post_cover_background;
        public PfImageView post_cover;
        public View post_prem_tag;
        public View post_live_icon;
        public ImageView post_live_preview;
        public View post_live_status;
        public TextView post_live_watch;
        public TextView post_live_like;
        public View post_play_icon;
        public TextView post_title;
        public TextView post_time_ago;
        public TextView post_buyable_price;
        public TextView post_promotion;
        public View post_buyable_sold_out;
        public View like_ico;
        public TextView like_text;
        public TextView post_description;
        public View post_description_divider;
        public View post_bottom_padding;
        public View post_description_more;
        public View issue_bottom_option;
        public View issue_btn_like;
        public View issue_btn_comment;
        public View issue_btn_circle_it;
        public TextView issue_btn_comment_text, issue_btn_circle_it_text, issue_btn_view_count;
        public View post_like_comment_outter;
        public View post_like_icon;
        public View post_comment_icon;
        public View post_repost_icon;
        public View post_download_icon;
        public TextView post_like_count;
        public TextView post_comment_count;
        public TextView post_repost_count;
        public TextView post_download_count;
        public View post_like_panel;
        public TextView post_try_it_action;
        public View post_host_panel;
        public View post_visit_btn;
        public View post_try_it;
        public PostContentTextView post_engagement_text;
        public View post_engagement_divider;

        public PostListViewHolder(View itemView) {
            super(itemView);
            // root keeps the whole item view; each field below is looked up once here and reused
            // on every rebind.
            root = itemView;
            following_container = itemView.findViewById(R.id.following_post_container);
            post_index = (TextView) itemView.findViewById(R.id.post_index);
            post_banner_mask = itemView.findViewById(R.id.post_banner_mask);
            post_avatar = (PfImageView) itemView.findViewById(R.id.post_avatar);
            avatar_crown = (ImageView) itemView.findViewById(R.id.avatar_crown);
            post_author = (TextView) itemView.findViewById(R.id.post_author);
            circle_name = (TextView) itemView.findViewById(R.id.circle_name);
            author_div = itemView.findViewById(R.id.author_div);
            post_top_panel = itemView.findViewById(R.id.post_top_panel);
            post_cover_adjusted_panel = itemView.findViewById(R.id.post_cover_adjusted_panel);
            post_item = itemView.findViewById(R.id.post_item);
            post_box = itemView.findViewById(R.id.post_box);
            post_host = (TextView) itemView.findViewById(R.id.post_host);
            post_cover_background = (ImageView) itemView.findViewById(R.id.post_cover_background);
            post_cover = (PfImageView) itemView.findViewById(R.id.post_cover);
            post_prem_tag = itemView.findViewById(R.id.post_premium_tag);
            post_live_icon = itemView.findViewById(R.id.post_live_icon);
            post_live_preview = (ImageView) itemView.findViewById(R.id.post_live_preview);
            post_live_status = itemView.findViewById(R.id.post_live_status);
            post_live_watch = (TextView) itemView.findViewById(R.id.post_live_watch);
            post_live_like = (TextView) itemView.findViewById(R.id.post_live_like);
            post_play_icon = itemView.findViewById(R.id.post_play_icon);
            post_title = (TextView) itemView.findViewById(R.id.post_title);
            post_time_ago = (TextView) itemView.findViewById(R.id.post_time_ago);
            post_buyable_price = (TextView) itemView.findViewById(R.id.post_buyable_price);
            post_promotion = (TextView) itemView.findViewById(R.id.post_promotion);
            post_buyable_sold_out = itemView.findViewById(R.id.post_buyable_sold_out);
            like_ico = itemView.findViewById(R.id.like_ico);
            like_text = (TextView) itemView.findViewById(R.id.like_text);
            post_description = (TextView) itemView.findViewById(R.id.post_description);
            post_description_divider = itemView.findViewById(R.id.post_description_divider);
            post_bottom_padding = itemView.findViewById(R.id.post_bottom_padding);
            post_description_more = itemView.findViewById(R.id.post_description_more);
            issue_bottom_option = itemView.findViewById(R.id.issue_bottom_option);
            issue_btn_like = itemView.findViewById(R.id.issue_btn_like);
            issue_btn_comment = itemView.findViewById(R.id.issue_btn_comment);
            issue_btn_circle_it = itemView.findViewById(R.id.issue_btn_circle_it);
            issue_btn_comment_text = (TextView) itemView.findViewById(R.id.issue_btn_comment_text);
            issue_btn_circle_it_text = (TextView) itemView.findViewById(R.id.issue_btn_circle_it_text);
            issue_btn_view_count = (TextView) itemView.findViewById(R.id.issue_btn_view_count);
            post_like_comment_outter = itemView.findViewById(R.id.post_like_comment_outter);
            post_like_icon = itemView.findViewById(R.id.post_like_icon);
            post_comment_icon = itemView.findViewById(R.id.post_comment_icon);
            post_repost_icon = itemView.findViewById(R.id.post_repost_icon);
            post_download_icon = itemView.findViewById(R.id.post_download_icon);
            post_like_count = (TextView) itemView.findViewById(R.id.post_like_count);
            post_comment_count = (TextView) itemView.findViewById(R.id.post_comment_count);
            post_repost_count = (TextView) itemView.findViewById(R.id.post_repost_count);
            post_download_count = (TextView) itemView.findViewById(R.id.post_download_count);
            post_like_panel = itemView.findViewById(R.id.post_like_panel);
            post_try_it_action = (TextView) itemView.findViewById(R.id.post_try_it_action);
            post_try_it = itemView.findViewById(R.id.post_try_it);
            post_engagement_text = (PostContentTextView) itemView.findViewById(R.id.post_engagement_text);
            post_engagement_divider = itemView.findViewById(R.id.post_engagement_divider);
        }
    }

    @Override
    public String getPageKey() {
        // Reported as a string for tracking; null when no page key was set.
        return pageKey != null ? pageKey.toString() : null;
    }

    public void setPageKey(Long pageKey) {
        this.pageKey = pageKey;
    }

    @Override
    public String getSourceTag() {
        return sourceTag;
    }

    private boolean isFollowingLink(Post post) {
        // A link post counts as a following link only on the following page, with a redirect URL
        // and no text content.
        return "following".equals(pageSource) && post != null && post.getRedirectUrl() != null && post.content == null;
    }

    /**
     * Shows the post's content as the description and decides whether the more button appears.
     * Both the description and the more button open the post.
     */
    protected void bindDescription(PostListViewHolder holder, Post post) {
        View.OnClickListener openListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostClicked(post);
            }
        };
        if (holder.post_description != null) {
            // Empty content hides the description, divider and padding. This assumes any layout
            // with a description view also has the divider and padding views.
            if (TextUtils.isEmpty(post.content)) {
                holder.post_description.setVisibility(View.GONE);
                holder.post_description_divider.setVisibility(View.GONE);
                holder.post_bottom_padding.setVisibility(View.GONE);
            } else {
                // The content is autolinked first, then bold and strong tags are stripped before
                // the HTML is rendered, so the text appears without bold.
                String description = htmlParser.autoLink(post.content);
                holder.post_description.setVisibility(View.VISIBLE);
                holder.post_description_divider.setVisibility(View.VISIBLE);
                holder.post_bottom_padding.setVisibility(View.VISIBLE);
                // filter out <b>, <strong> tags
                CharSequence filteredDescription = StringUtils2.fromHtml(description.replace("<strong>", "")
                        .replace("</strong>", "")
                        .replace("<b>", "")
                        .replace("</b>", "").trim());
                holder.post_description.setText(filteredDescription);
                holder.post_description.setOnClickListener(openListener);

                // only show post_description_more when the content is taller than 3 lines
                if (holder.post_description_more != null) {
                    // Only turns the more button visible; it relies on bindPostView having hidden
                    // it beforehand for short texts.
                    if (filteredDescription.length() > 300) { // longer than 300 chars always shows the more button
                        holder.post_description_more.setVisibility(View.VISIBLE);
                    } else {
                        // The available width is the screen width minus 20dp on each side.
                        int maxWidth = DeviceUtils.getScreenWidth() - ResUtils.dimenPx(R.dimen.t20dp) * 2;
                        int requiredHeight = measureTextHeight(filteredDescription, holder.post_description.getTextSize(), maxWidth, 0);

                        // The three-line height is measured once and cached in
                        // maxDescriptionLines, so later rows with a different text size still
                        // compare against the first measurement.
                        if (maxDescriptionLines == -1) { // measure the 3-line height only once
                            maxDescriptionLines = measureLines(3, holder.post_description.getTextSize(), maxWidth, 0);
                        }
                        if (requiredHeight > maxDescriptionLines) { // taller than 3 lines
                            holder.post_description_more.setVisibility(View.VISIBLE);
                        }
                    }
                    // The click listener is attached even while the button is hidden.
                    holder.post_description_more.setOnClickListener(openListener);
                }
            }
        }
    }

    @Override
    public String getRequestId() {
        // Returns the request id of the most recently loaded page.
        return requestId;
    }

    public void clearRequestId() {
        requestId = null;
    }

    public void enableShopLookMode() {
        // Only affects the analytics source name used when opening a post detail, and only while
        // analyticsSource is null.
        shopLookMode = true;
    }

    public void setTintColor(int tintColor) {
        // Takes effect on the next bind of each row, where the banner mask is tinted.
        tintList = ColorStateList.valueOf(tintColor);
    }

    // height of the given number of sample text lines
    public static int measureLines(int maxLine, float textSize, int maxWidth, int ellipsize) {
        // For maxLine 3 the loop adds two more lines, giving three sample lines. A maxLine of 1 or
        // less still yields a single line.
        String maxHeightText = "Py我";
        for (int i = maxLine - 1; i > 0; i--) {
            maxHeightText += "\nPy我";
        }
        return measureTextHeight(maxHeightText, textSize, maxWidth, ellipsize);
    }

    /**
     * Lays the text out at the given size and width with anti-aliasing, and returns the full
     * laid-out height in pixels.
     */
    public static int measureTextHeight(CharSequence charSequence, float textSize, int maxWidth, int ellipsize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        StaticLayout measureLayout;
        // The ellipsize argument is passed as the extra line spacing in pixels, and when non-zero
        // it also turns on font padding. With 0 the height comes from the line metrics alone.
        measureLayout = new StaticLayout(charSequence, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, ellipsize, ellipsize != 0);
        return measureLayout.getHeight();
    }
}
