/*
 * Shows posts in a swipeable pager, fetches further pages as the user nears the end of the list,
 * and logs view, watch-time and show analytics for whichever post is on screen. onCreateView works
 * out the first post id from the fragment arguments or the launching intent. It then either takes
 * over a pending list source and jumps to that post, or loads that single cached post. The pager
 * adapter builds each page through PostActionHelper, keyed by position. The page-change listener
 * closes out timing for the page being left and starts it for the new one. The timing fields are
 * shared with the item views through the PostFragmentCallback setters, and postHelper is assigned
 * only in onCreateView, so the lifecycle and pager callbacks rely on it having run with a
 * PostActivity host.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.activity.PostActivity;
import com.torletro.beautycircle.controller.clflurry.PageViewPost;
import com.torletro.beautycircle.controller.clflurry.PostCircleEvent;
import com.torletro.beautycircle.controller.clflurry.PostEvent;
import com.torletro.beautycircle.controller.clflurry.PostShowEvent;
import com.torletro.beautycircle.model.AdPost;
import com.torletro.beautycircle.model.BCTileImage;
import com.torletro.beautycircle.model.Creator;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.utility.VideoUtils;
import com.torletro.beautycircle.utility.post.PostActionHelper;
import com.torletro.beautycircle.utility.post.PostFragmentCallback;
import com.torletro.beautycircle.utility.post.PostUtility;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.renvivel.model.Model;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * Implements the callback interface so item views and the action helper can read and update this
 * fragment's current index, view source and watch-time fields.
 */
public class PostFragment extends Fragment implements PostFragmentCallback {
    /**
     * Static, so it is shared by every instance and outlives any one fragment; holds "click",
     * "swipe" or "resume" and is passed into post events as how the current post was reached.
     */
    public static String viewSource = "click";
    /**
     * Static flag that lets reportCurrentPost log at most once between pauses, across all
     * instances; onPause clears it and a successful report sets it.
     */
    private static boolean statsReported = false;

    /**
     * Backing list for the pager. After the pager is first notified, entries are only appended or,
     * in updatePost, replaced in place, so existing positions stay stable for the helper's
     * per-position views and for currentIndex.
     */
    private final ArrayList<Post> posts = new ArrayList<>();
    /**
     * Source of further pages; stays null when the fragment opens a single post, which turns off
     * the load-more branch in instantiateItem.
     */
    protected com.torletro.beautycircle.controller.adapter.PostSource adapter;
    private ViewPager viewPager;
    /**
     * Each page object is a PostItemView that the helper creates and keeps by position.
     */
    private final PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof PostUtility.PostItemView) {
                container.removeView(((PostUtility.PostItemView) object).view);
                postHelper.detach((PostUtility.PostItemView) object);
            }
        }

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            Log.d(position);
            PostUtility.PostItemView view = null;
            if (position < posts.size()) {
                view = postHelper.getPost(position);
                if (view == null) {
                    Post post = posts.get(position);
                    postHelper.addPost(container, position, post, fromAppTutorial);
                    view = postHelper.getPost(position);
                }
                if (view != null && position == currentIndex) {
                    Log.d("PostId = ", view.postId);
                    if (!view.isLoaded()) {
                        view.load();
                        view.play();
                    }
                }
            }
            // Load-more fires when the last page is instantiated, once per end position. With 20
            // posts, instantiating position 19 requests loadPosts(20, 20); instantiating 19 again
            // does nothing until the list grows and a new last position appears.
            if (adapter != null && position == (posts.size() - 1) && position != lastLoadPosition) {
                lastLoadPosition = position;
                PromisedTask<Void, Void, ArrayList<Post>> loadTask = new PromisedTask<Void, Void, ArrayList<Post>>() {

                    @Override
                    protected ArrayList<Post> doInBackground(Void param) {
                        // Re-checked on the background thread in case the source was cleared after
                        // the task was queued.
                        if (adapter == null) {
                            return null;
                        }
                        // Offset position + 1 equals the current list size, so the next page
                        // follows the last loaded post; page size is 20.
                        ListResult<Post> more = adapter.loadPosts(position + 1, 20);
                        return more != null ? more.results : null;
                    }
                };
                loadTask.execute((Void) null);
                loadTask.done(new PromisedTask.TaskCallback<ArrayList<Post>>() {
                    @Override
                    protected void onSuccess(ArrayList<Post> posts) {
                        // A null result leaves the list unchanged, and lastLoadPosition stays set,
                        // so the same end is not requested again.
                        if (posts == null) return;
                        PostFragment.this.posts.addAll(Collections2.filter(posts, new Predicate<Post>() {
                            @Override
                            public boolean apply(Post item) {
                                // Keeps only non-null, non-ad posts whose id is set and above -100.
                                // The initial list uses the same filter.
                                return item != null && !(item instanceof AdPost) && item.postId != null && item.postId > -100L;
                            }
                        }));
                        // Without this notify the pager keeps the old count and never shows the
                        // appended posts.
                        pagerAdapter.notifyDataSetChanged();
                    }
                });
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Requires every page view to carry its PostItemView's hashCode as its tag; a view
            // without a tag makes getTag() null and this call throws.
            return view.getTag().equals(object.hashCode());
        }

    };
    /**
     * Kept as a field so the same instance registered in onCreate can be removed in onDestroy.
     */
    private RefreshManager.RefreshListener refreshListener;

    /**
     * Milliseconds when the current page started being viewed; reset on page change, on pause and
     * when a report succeeds.
     */
    private Long viewStartTime = 0L;
    /**
     * Accumulated milliseconds of watching for the current page, reported and then zeroed when the
     * page is left or paused.
     */
    private Long watchTime = 0L;
    /**
     * Start time of a watch span that is still running, or 0 when none is open; item views set it
     * through setPendingTime.
     */
    private Long pendingTime = 0L;
    /**
     * When the last show event was logged; item views read it through getLastShowTime.
     */
    private Long lastShowTime = 0L;

    /**
     * Index into posts of the selected page; starts at 0 until a matching post id or a page
     * selection changes it.
     */
    private int currentIndex;
    /**
     * -1 means no load-more request has been made yet.
     */
    private int lastLoadPosition = -1;
    private PostActivity activity;
    private com.torletro.beautycircle.utility.post.PostActionHelper postHelper;
    /**
     * Post id of the last show event, set for both video and picture posts; onPageSelected skips
     * the event if the newly selected post has that same id.
     */
    private long lastVideoPostId;
    private View rootView;
    /**
     * True only when the intent's data URI carries fromAppTutorialAction; passed to the helper
     * whenever it builds a page.
     */
    private boolean fromAppTutorial;

    /**
     * Captured from the helper's params so onResume can put them back into BaseActivity's shared
     * page name and source.
     */
    private String pageName, pageSource;

    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            viewSource = "swipe";
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(position);

            PostUtility.PostItemView oldView = postHelper.getPost(currentIndex);
            if (oldView != null) {
                if (pendingTime > 0) {
                    watchTime += System.currentTimeMillis() - pendingTime;
                }

                Long currentTime = System.currentTimeMillis();
                if (watchTime > 0) {
                    String postType = (oldView.getPost() != null) ? oldView.getPost().postType : null;
                    String liveStatus = (oldView.getPost() != null) ? oldView.getPost().getLiveStatus() : null;
                    new PostEvent(currentTime - viewStartTime, null, watchTime, postType, liveStatus, postHelper.params.source, BaseActivity.getPageSource(), oldView.getEventInfo());
                }

                pendingTime = 0L;
                watchTime = 0L;

                oldView.stopTracking();
            }
            // Updated before the new page is touched, so callbacks that read getCurrentIndex
            // already see the new page.
            currentIndex = position;
            PostUtility.PostItemView v = postHelper.getPost(position);
            if (v != null) {
                v.prepareView();

                if (!v.isLoaded()) v.load();

                Long currentTime = System.currentTimeMillis();
                // viewStartTime still holds the previous page's start here, so this event pairs
                // the previous page's id with the span since that start. It is reset a few lines below.
                if (oldView != null) new PageViewPost(Long.toString(oldView.postId), BaseActivity.getPageName(), viewStartTime, currentTime);

                // Assumes every built item view has a post attached; only the creator is
                // null-checked.
                Creator creator = v.getPost().creator;
                if (creator != null) {
                    Post post = v.getPost();
                    String geoSource = null;
                    if (PostUtility.isAppPost(post)) {
                        geoSource = PostUtility.buildSourceLabel(post.appName, post.postSource);
                    }
                    new PostEvent("postview", "show", v.postId, creator.userId, viewSource, null, null, null, activity.sourceLabel, postHelper.params.source, BaseActivity.getPageSource(), v.getPost(), geoSource);
                }

                viewStartTime = System.currentTimeMillis();

                // In range because the pager's count is posts.size().
                Post currentPost = posts.get(currentIndex);

                if (currentPost != null) {
                    String url = currentPost.extLookUrl;
                    if (url != null && !url.isEmpty()) {
                        // Only a consecutive repeat of the same post is skipped, such as a post
                        // that reportCurrentPost already logged. A, B, A logs A twice, because
                        // lastVideoPostId changes in between.
                        if (lastVideoPostId != Defaults.unboxLong(currentPost.postId)) {
                            lastShowTime = System.currentTimeMillis();
                            if (VideoUtils.isSupportedVideoUri(currentPost.getPlayableUrl())) {
                                new PostShowEvent(BaseActivity.getPageName(), "show", "video", currentPost.postId, 0L);
                            } else {
                                new PostShowEvent(BaseActivity.getPageName(), "show", "picture", currentPost.postId, 0L);
                            }
                            lastVideoPostId = Defaults.unboxLong(currentPost.postId);
                        }
                    }
                }

                // The activity learns about the new post before playback starts.
                notifyPostChanged(currentPost);

                v.play();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void initViewPager(View root) {
        // The listener is added before the adapter is set, so selections made through the adapter
        // are seen.
        viewPager = (ViewPager) root.findViewById(R.id.post_view_pager);

        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * For these two request codes the helper's busy flag is cleared whatever the result code;
     * onActivityResult calls this before its result-specific handling.
     */
    private void refreshForRequest(int requestCode) {
        switch (requestCode) {
            case 48163:
            case 48157:
                if (postHelper != null) {
                    postHelper.setBusy(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setContentVisibility(boolean showContent, boolean showEmpty) {
        View root = getView();
        if (root == null)
            return;
        View emptyLayout = root.findViewById(R.id.empty_layout);
        if (emptyLayout != null)
            emptyLayout.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        View contentLayout = root.findViewById(R.id.normal_layout);
        if (contentLayout != null)
            contentLayout.setVisibility(showContent ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setPendingTime(long time) {
        this.pendingTime = time;
    }

    @Override
    public long getLastShowTime() {
        return lastShowTime;
    }

    public PostUtility.PostItemView getCurrentPostItem() {
        return postHelper.getPost(currentIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshListener = new RefreshManager.RefreshListener() {
            @Override
            public void onRefresh(Bundle context) {
                if (context == null) {
                    return;
                }

                boolean followFlag = context.getBoolean("followFlag");

                PostUtility.PostItemView oldView = postHelper.getPost(currentIndex);
                if (oldView != null) {
                    oldView.setFollowed(followFlag);
                    oldView.refresh();
                }
            }
        };

        RefreshManager.userEvent.addListener(refreshListener);
    }

    public PostActionHelper getPostHelper() {
        return postHelper;
    }

    /**
     * Always returns true after finishing the host activity.
     */
    protected boolean exitActivity() {
        activity.finish();
        return true;
    }

    /**
     * Attached to the activity only when the first post cannot be loaded from cache, so cancelling
     * that dialog closes the activity.
     */
    final private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            exitActivity();
        }
    };

    protected void notifyPostChanged(Post post) {
        activity.onCurrentPostUpdated(post);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bc_unit_post, container, false);

        activity = (PostActivity) getActivity();
        // Returns the bare layout when the host is not a PostActivity; postHelper then stays null.
        if (activity == null) {
            Log.logException("PostFragment", new RuntimeException("Cannot find PostActivity"));
            return rootView;
        }

        Bundle args = getArguments();
        long firstPostId = 0L;
        Intent intent = null;
        if (args != null) {
            firstPostId = args.getLong("PostId");
            intent = args.getParcelable("Intent");
        }
        if (intent == null) {
            intent = activity.getIntent();
        }

        postHelper = PostActionHelper.create(this, activity, intent);
        // A non-empty source type from the helper becomes the shared page name and source, and it
        // is kept for onResume.
        if (!TextUtils.isEmpty(postHelper.params.sourceType)) {
            pageName = postHelper.params.sourceType;
            pageSource = postHelper.params.sourceId;
            BaseActivity.setPageName(pageName);
            BaseActivity.setPageSource(pageSource);
        }
        if (intent != null) {
            Uri data = intent.getData();
            fromAppTutorial = data != null && data.getBooleanQueryParameter("fromAppTutorialAction", false);
        }

        viewSource = "click";
        initViewPager(rootView);

        // A "notification" referrer campaign marks the session as a push notification; anything
        // else, including no intent, counts as in_app.
        boolean isFromPushNotification = "notification".equals(intent != null ? intent.getStringExtra("referrerCampaign") : null);
        activity.sourceLabel = isFromPushNotification ? "push_notification" : "in_app";
        boolean hasListAdapter = false;

        // HasListAdapter is read only on this branch, so a nonzero PostId argument always leads to
        // the single-post path below.
        if (firstPostId == 0) {
            hasListAdapter = intent != null && intent.getBooleanExtra("HasListAdapter", false);

            // -1 is the sentinel for "no id in the intent", which then falls back to the JSON
            // post.
            firstPostId = -1L;
            if (intent != null) {
                firstPostId = intent.getLongExtra("PostId", -1L);
            }
            if (firstPostId == -1L) {
                String json = null;
                if (intent != null) {
                    json = intent.getStringExtra("Post");
                }
                if (json != null) {
                    Post cachedPost = Model.fromJson(Post.class, json);
                    if (cachedPost != null && cachedPost.postId != null) {
                        firstPostId = cachedPost.postId;
                    }
                    // The activity receives the parsed post before the pager has any page for it.
                    activity.onPostChanged(cachedPost);
                }
            }
        }

        setContentVisibility(true, false);

        if ("ymk".equals(BaseActivity.getPageName())) {
            PostShowEvent.logYmkSource("ymk");
        }

        // pendingSource is a static hand-off; clearing it when this launch does not use it stops a
        // later fragment from picking up an unrelated source.
        if (!hasListAdapter) Intents.pendingSource = null;
        // Takes the hand-off and clears it, so only one fragment consumes a given source.
        if (Intents.pendingSource != null) {
            adapter = Intents.pendingSource;
            Intents.pendingSource = null;
            posts.addAll(Collections2.filter(adapter.getAll(), new Predicate<Post>() {
                @Override
                public boolean apply(Post item) {
                    return item != null && item.postId != null && item.postId > -100L;
                }
            }));
            // remove Ad post
            Iterator<Post> it = posts.iterator();
            while (it.hasNext()) {
                if (it.next() instanceof AdPost) {
                    it.remove();
                }
            }
            pagerAdapter.notifyDataSetChanged();
            // Selects the page whose id matches, without animation. For ids [5, 9, 12] and
            // firstPostId 9, currentIndex becomes 1. With no match the index stays 0.
            Long targetId = firstPostId;
            for (int i = 0; i < posts.size(); ++i) {
                if (Defaults.unboxLong(posts.get(i).postId) == targetId) {
                    currentIndex = i;
                    viewPager.setCurrentItem(i, false);
                    break;
                }
            }
        } else {
            // Single-post mode. If the cache has nothing, a placeholder holding only the id is
            // added, so the pager still has a page, and cancelling the activity's dialog exits.
            final long finalPostId = firstPostId;
            PromisedTask<?, ?, Post> t = Post.loadCachedPost(firstPostId);
            t.done(new PromisedTask.TaskCallback<Post>() {
                @Override
                protected void onSuccess(Post post) {
                    if (post == null) {
                        post = new Post();
                        post.postId = finalPostId;
                        activity.setCancelListener(cancelListener);
                    }
                    posts.add(post);
                    pagerAdapter.notifyDataSetChanged();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        RefreshManager.userEvent.removeListener(refreshListener);
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageChangeListener);
        super.onDestroy();
    }

    @Override
    public void updatePost(Post post) {
        if (posts.size() == 1) {
            Post first = posts.get(0);
            if (first != null && first.postId != null && first.postId.equals(post.postId)) {
                posts.set(0, post);
                viewSource = "click";
                reportCurrentPost();
            }
        }
    }

    @Override
    public void setWatchTime(long time) {
        this.watchTime = time;
    }

    @Override
    public long getPendingTime() {
        return this.pendingTime;
    }

    @Override
    public long getWatchTime() {
        return this.watchTime;
    }

    @Override
    public void onPause() {
        PostUtility.PostItemView pv = postHelper.getPost(currentIndex);
        if (pv != null) {
            Long currentTime = System.currentTimeMillis();
            Post curPost = pv.getPost();
            if (curPost != null && curPost.circles != null && !curPost.circles.isEmpty()) {
                String circleId = PostUtility.getCircleId(curPost);
                if (circleId != null) {
                    new PostCircleEvent(circleId, currentTime - viewStartTime, "postview", postHelper.params.slide, 0L, 0L);
                }
            }
            new PageViewPost(Long.toString(pv.postId), BaseActivity.getPageName(), viewStartTime, currentTime);

            if (pendingTime > 0) {
                watchTime += System.currentTimeMillis() - pendingTime;
            }

            String postType = (curPost != null) ? curPost.postType : null;
            String liveStatus = (curPost != null) ? curPost.getLiveStatus() : null;

            Long videoWatchTime;
            if (curPost != null && VideoUtils.isSupportedVideoUri(curPost.getPlayableUrl())) {
                videoWatchTime = BcPreferences.getPrefs().getLong("VIDEO_WATCH_TIME", 0L);
            } else {
                videoWatchTime = null;
            }
            new PostEvent(currentTime - viewStartTime, videoWatchTime, watchTime, postType, liveStatus, postHelper.params.source, BaseActivity.getPageSource(), pv.getEventInfo());
            BcPreferences.getPrefs().putLong("VIDEO_WATCH_TIME", 0L);

            viewStartTime = System.currentTimeMillis();

            pendingTime = 0L;
            watchTime = 0L;

            pv.onPaused();
        }
        viewSource = "resume";
        statsReported = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        BaseActivity.setPageName(pageName);
        BaseActivity.setPageSource(pageSource);

        reportCurrentPost();
        super.onResume();

        PostUtility.PostItemView pv = postHelper.getPost(currentIndex);
        if (pv != null) {
            pv.onResumed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("requestCode: ", String.valueOf(requestCode), ", resultCode: ", String.valueOf(resultCode), ", data: ", data);
        super.onActivityResult(requestCode, resultCode, data);
        refreshForRequest(requestCode);

        if ((requestCode == 48149 || requestCode == 48163) && resultCode == Activity.RESULT_OK) {
            PostUtility.PostItemView pv = postHelper.getPost(currentIndex);
            if (pv != null) {
                pv.refresh();
            }
        } else if (requestCode == 48150) {
            if (resultCode == Activity.RESULT_OK) {
                PostUtility.PostItemView pv = postHelper.getPost(currentIndex);
                if (pv != null) {
                    pv.refresh();
                }
            } else if (resultCode == 48257) {
                exitActivity();
            }
        } else if (requestCode == 48157 && resultCode == 48256) {
            activity.handleShareInResult(activity, data);
            if (data != null) {
                Post shareInPost = Model.fromJson(Post.class, data.getStringExtra("ShareInPost"));
                PostUtility.PostItemView pv = postHelper.getPost(currentIndex);
                if (pv != null) {
                    // A null count stays null; only a known count is incremented.
                    if (pv.getPost().circleInCount != null) {
                        pv.getPost().circleInCount++;
                    }
                    pv.getPost().isCircled = true;
                    pv.setPost(pv.getPost());
                    pv.updateCircleState(pv.getPost());
                    PostUtility.updateCircleIcon(pv, true);
                }
                // The returned post is parsed from the "ShareInPost" extra, and it is added to the
                // tile images only when parsing yields a post.
                if (shareInPost != null) {
                    BCTileImage.addPhoto(shareInPost);
                }
            }
        } else if (requestCode == 48148 || requestCode == 48176) {
            PostUtility.PostItemView pv = postHelper.getPost(currentIndex);
            if (pv != null) {
                pv.refresh();
            }
        }
    }

    @Override
    public com.torletro.beautycircle.controller.adapter.PostSource getAdapter() {
        return adapter;
    }

    @Override
    public void reportCurrentPost() {
        if (posts.isEmpty() || statsReported) return;
        Post currentPost = posts.get(currentIndex);
        if (currentPost != null) {
            String url = currentPost.extLookUrl;
            if (url != null && !url.isEmpty()) {
                lastShowTime = System.currentTimeMillis();
                if (VideoUtils.isSupportedVideoUri(currentPost.getPlayableUrl())) {
                    new PostShowEvent(BaseActivity.getPageName(), "show", "video", currentPost.postId, 0L);
                } else {
                    new PostShowEvent(BaseActivity.getPageName(), "show", "picture", currentPost.postId, 0L);
                }
                lastVideoPostId = Defaults.unboxLong(currentPost.postId);
            }
        }

        PostUtility.PostItemView pv = postHelper.getPost(currentIndex);
        if (pv != null && pv.isLoaded()) {
            // The related-post event also needs the creator area visible and the content ready;
            // the horoscope event further needs a horoscope id on the tags.
            if (currentPost != null && currentPost.creator != null && pv.isCreatorVisible() && pv.isContentReady()) {
                new PostEvent("postview", "related_post_show", currentPost.postId,
                        currentPost.creator.userId, viewSource, null, null, null, activity.sourceLabel, postHelper.params.source, BaseActivity.getPageSource(), currentPost);

                Tags tags = currentPost.tags;
                if (tags != null) {
                    Tags.HoroscopeTag horoscopeTag = tags.horoscopeTag;
                    if (horoscopeTag != null && horoscopeTag.horoscopeId != null) {
                        new PostEvent(
                                "postview",
                                "horoscope_post",
                                currentPost.postId,
                                currentPost.creator.userId,
                                viewSource,
                                null,
                                null,
                                null,
                                null,
                                postHelper.params.source,
                                BaseActivity.getPageSource(),
                                null,
                                currentPost.tags.horoscopeTag.horoscopeId,
                                currentPost.postType);
                    }
                }
            }
            // Viewing time restarts only when the loaded view is reported, not on every call.
            viewStartTime = System.currentTimeMillis();
            if (currentPost != null && currentPost.creator != null) {
                Post post = pv.getPost();
                String geoSource = null;
                if (PostUtility.isAppPost(post)) {
                    geoSource = PostUtility.buildSourceLabel(post.appName, post.postSource);
                }
                new PostEvent("postview", "show", currentPost.postId, currentPost.creator.userId, viewSource, null, null, null, activity.sourceLabel, postHelper.params.source, BaseActivity.getPageSource(), post, geoSource);

                String sourceId = null;
                if (adapter != null) {
                    sourceId = adapter.getGroupId();
                }
                // Throws if the post has no id; sourceId comes from the list source's group id and
                // is null in single-post mode.
                activity.logPostAction(BaseArcMenuActivity.PostAction.POSTVIEW, Objects.requireNonNull(currentPost.postId), "postview", sourceId);
            }
            statsReported = true;
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        // Cast to BaseActivity; null when the fragment is not attached.
        return (BaseActivity) getActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public String getViewSource() {
        return viewSource;
    }

}
