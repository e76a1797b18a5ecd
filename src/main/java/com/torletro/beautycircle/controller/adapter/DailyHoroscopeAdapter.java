/*
 * Pages a daily horoscope set into a ViewPager, one page per post. Each page shows a sign's
 * animated title image, its name, the date, rating indicators, a description and up to three
 * related posts picked at random. In full mode a page adds like, comment and circle buttons; in
 * launcher mode the whole page opens the horoscope deep link instead. Every pager position is
 * reduced modulo the post count, so when loop mode makes getCount report Integer.MAX_VALUE each
 * page still maps onto a post and a sign index. instantiateItem fills the drawables array that
 * playAnimation restarts later. currentIndex, set by setCurrentIndex or playAnimation, picks what
 * openHoroscope opens.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.utility.HoroscopeUtils;
import com.torletro.beautycircle.view.widgetpool.common.PostContentTextView;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.RandomUtils;
import com.pf.common.utility.ResUtils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import w.PfImageView;

public class DailyHoroscopeAdapter extends PagerAdapter {

    /**
     * Shared by every adapter instance and used only to pick which related posts a page shows.
     */
    private static final SecureRandom random = RandomUtils.getSecureRandom();

    private final Activity activity;
    /**
     * Number of related-post images on the load-callback page still waiting for an image change;
     * it is only counted while loadCallback is set.
     */
    private int pendingLoadCount;
    private Runnable loadCallback;
    /**
     * Pager position whose related images feed the load callback; -1 until setLoadCallback, so no
     * real position matches by default.
     */
    private int loadPosition = -1;
    private boolean loopMode;
    private final List<Post> posts;
    /**
     * Starts as the no-op NONE listener, so clicks made before setListener notify nobody.
     */
    private DailyHoroscopeListener listener = DailyHoroscopeListener.NONE;
    /**
     * Index into posts and into the HoroscopeUtils sign arrays; both setters reduce it modulo
     * posts.size().
     */
    private int currentIndex;
    private boolean detailEnabled;
    /**
     * One slot per post, filled with the title animation when that post's page is built; it stays
     * null when the constructor gets no response.
     */
    private AnimationDrawable[] drawables;
    /**
     * Millisecond time shown by formatDate; it falls back to the construction time when there is
     * no response.
     */
    private final Long timestamp;
    private final boolean launcherMode;

    /**
     * A null response or a null post list gives an empty adapter. drawables is sized to posts so
     * that every index instantiateItem derives fits it.
     */
    public DailyHoroscopeAdapter(Activity activity, HoroscopeUtils.DailyHoroscope response, boolean launcherMode) {
        this.activity = activity;
        if (response != null) {
            posts = response.posts != null ? response.posts : Collections.<Post>emptyList();
            drawables = new AnimationDrawable[posts.size()];
            timestamp = response.timeStamp;
        } else {
            posts = Collections.emptyList();
            timestamp = System.currentTimeMillis();
        }
        this.launcherMode = launcherMode;
    }

    private Tags.HoroscopeTag getHoroscopeTag(Post post) {
        if (post == null || post.tags == null || post.tags.horoscopeTag == null) {
            return null;
        }
        return post.tags.horoscopeTag;
    }

    private void incrementPendingLoads() {
        if (loadCallback != null) {
            ++pendingLoadCount;
        }
    }

    /**
     * Runs the callback when the counter reaches exactly zero. With three images the counter goes
     * 3 → 2 → 1 → 0 and the callback fires on the third change; later changes push it below zero,
     * so it does not fire again until setLoadCallback resets it.
     */
    private void decrementPendingLoads() {
        if (loadCallback != null) {
            if (--pendingLoadCount == 0) {
                loadCallback.run();
            }
        }
    }

    /**
     * Restarts the title animation for the post at position modulo the post count and makes that
     * post current. Returns false when there are no posts or that post's page has not been built
     * yet.
     */
    public boolean playAnimation(int position) {
        if(CollectionUtils.isEmpty(posts)) {
            return false;
        }
        // For example, position 25 with 12 posts gives index 1.
        currentIndex = position % posts.size();
        if(drawables[currentIndex] != null) {
            // Stopping first, then calling setVisible with restart true, makes the animation begin
            // again from its first frame instead of resuming.
            drawables[currentIndex].stop();
            drawables[currentIndex].setVisible(true, true);
            drawables[currentIndex].start();
            return true;
        }
        return false;
    }

    public String formatDate() {
        // Month and day without zero padding, so March 7 prints "3/7".
        return new SimpleDateFormat("M/d", Locale.US).format(timestamp).toUpperCase();
    }

    public void setLoopMode(boolean loop) {
        loopMode = loop;
    }

    /**
     * Registering resets the counter to zero. Only pages instantiated afterwards attach the
     * counting image listeners, so call this before the page at position is built.
     */
    public void setLoadCallback(int position, Runnable callback) {
        loadCallback = callback;
        loadPosition = position;
        pendingLoadCount = 0;
    }

    public void setListener(DailyHoroscopeListener listener) {
        this.listener = listener;
    }

    public void setCurrentIndex(int index) {
        if(CollectionUtils.isEmpty(posts)) {
            return;
        }
        currentIndex = index % posts.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // In loop mode a single post stays one page, while any other size, including zero, reports
        // Integer.MAX_VALUE and positions wrap through posts.
        if(loopMode) {
            return posts.size() == 1 ? 1 : Integer.MAX_VALUE;
        } else {
            return posts.size();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Launcher mode picks its own layout, shows the see-more button, hides the bottom bar and
        // makes the whole page open the horoscope.
        int resId = launcherMode ? R.layout.bc_item_daily_horscope_launcher : R.layout.bc_item_daily_horscope;
        final View v = View.inflate(activity, resId, null);
        // With no posts the pager still gets an inflated but unfilled page for the position.
        if(posts.isEmpty()) {
            container.addView(v);
            return v;
        }

        // The same index selects the post, the sign image and title arrays and the drawables slot,
        // so the post at index i is shown with the sign at index i.
        final int startIndex = position % posts.size();

        final Post post = posts.get(startIndex);
        Tags.HoroscopeTag tag = getHoroscopeTag(post);

        ImageView titleImage = v.findViewById(R.id.daily_horo_title_image);
        TextView constellationName = v.findViewById(R.id.daily_horo_constellation_name);
        ViewGroup overallView = v.findViewById(R.id.daily_horo_overall);
        TextView dateView = v.findViewById(R.id.daily_horo_date);
        final PostContentTextView descView = v.findViewById(R.id.daily_horo_description);
        TextView unlockTitle = v.findViewById(R.id.bc_unlock_daily_horoscope_title);
        LinearLayout unlockPostsView = v.findViewById(R.id.daily_horo_imgs);
        View seeMoreButton = v.findViewById(R.id.daily_horo_see_more_btn);

        if (titleImage != null) {
            titleImage.setImageResource(HoroscopeUtils.signDailyIds[startIndex]);
            // Stored so that playAnimation can restart this page's animation later.
            drawables[startIndex] = (AnimationDrawable)titleImage.getDrawable();
        }

        if (constellationName != null) {
            constellationName.setText(HoroscopeUtils.signTitleIds[startIndex]);
        }

        // Reveal the overall indicators below planeIdx
        for (int i = 0; i < overallView.getChildCount(); i++) {
            // With planeIdx 3, children 0 to 2 get full alpha and the rest keep the alpha set in
            // the layout.
            if (tag != null && tag.planeIdx != null && i < tag.planeIdx) {
                overallView.getChildAt(i).setAlpha(1.0f);
            }
        }

        if(seeMoreButton != null) {
            seeMoreButton.setVisibility(launcherMode ? View.VISIBLE : View.GONE);
        }

        if (unlockTitle != null) {
            String unlockTitleFormat = activity.getString(R.string.bc_daily_horoscope_unlock_title);
            String constellation = activity.getString(HoroscopeUtils.signTitleIds[startIndex]);
            // Inserts the sign's localized name into the unlock title format string.
            unlockTitle.setText(String.format(Locale.US, unlockTitleFormat, constellation));
        }

        if (dateView != null) {
            dateView.setText(formatDate());
        }

        if (descView != null) {
            // Null or empty content becomes "", and tips, when present, are appended after a space
            // before the text is rendered as HTML.
            String content = !TextUtils.isEmpty(post.content) ? post.content : "";
            descView.setTextViewHTML(tag != null && tag.tips != null ? content + " " + tag.tips : content);
        }

        // A copy, so removing picked entries leaves the tag's own list untouched.
        final List<Tags.RelatedPosts> relatedPosts = new ArrayList<>();
        if (tag != null && tag.relatedPosts != null) {
            relatedPosts.addAll(tag.relatedPosts);
        }

        if(unlockPostsView != null) {
            // Each thumbnail is a square one third of the screen width after two t2dp gaps are
            // subtracted; for example, a 1080 px screen with 6 px gaps gives (1080 - 12) / 3 =
            // 356.
            int width = (ResUtils.getScreenWidth() - ResUtils.dimenPx(R.dimen.t2dp) * 2) / 3;
            unlockPostsView.removeAllViews();
            // Show up to three related posts picked at random
            for(int i = 0; i < 3 && !relatedPosts.isEmpty(); i++) {
                int index = random.nextInt(relatedPosts.size());
                // Removing the chosen entry keeps the picks distinct, so with three or fewer
                // related posts all of them show in random order.
                final Tags.RelatedPosts relatedPost = relatedPosts.remove(index);
                final View postView = View.inflate(activity, R.layout.bc_item_daily_horoscope_unlock_post, null);
                postView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
                final PfImageView postImage = postView.findViewById(R.id.daily_horo_unlock_post_image);
                final View tryIt = postView.findViewById(R.id.daily_horo_unlock_post_try_it);

                // Clears any earlier listener before deciding whether this image counts toward the
                // load callback.
                postImage.setImageChangeListener(null);
                // The counter is raised before setImageURI below, so this image's change is
                // counted before it can report.
                if(loadCallback != null && loadPosition == position) {
                    incrementPendingLoads();
                    postImage.setImageChangeListener(new PfImageView.ImageChangeListener() {
                        @Override
                        public void onImageChanged(ImageView v) {
                            decrementPendingLoads();
                        }
                    });
                }

                // Source label passed to post detail, chosen by mode.
                final String from = launcherMode ? "YMK_Launcher_Card" : "Horoscope_Fortune";
                postImage.setImageURI(relatedPost.url);
                postImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intents.openPostDetail(activity, relatedPost.id, true, 0, null, from, from);
                        listener.onRelatedPostClick(relatedPost);
                    }
                });
                // The try-it button is shown and wired only when the look URL is non-null and
                // non-empty; otherwise it keeps its layout visibility.
                if (relatedPost.lookUrl != null && !TextUtils.isEmpty(relatedPost.lookUrl.toString())) {
                    tryIt.setVisibility(View.VISIBLE);
                    tryIt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intents.openDeepLink(activity, relatedPost.lookUrl, "", "");
                        }
                    });
                }
                unlockPostsView.addView(postView);
            }
        }

        View bottomBar = v.findViewById(R.id.issue_bottom_option);
        // Like, comment and circle state, counts and clicks are all delegated to
        // PfBasePostListAdapter's static helpers.
        if(!launcherMode && bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);

            // Set like button
            View mainLikeBtn = bottomBar.findViewById(R.id.issue_btn_like);
            if (mainLikeBtn != null) {
                // A null isLiked is shown as not liked.
                PfBasePostListAdapter.bindLikeState(mainLikeBtn, Defaults.booleanOrFalse(post.isLiked), false);
                mainLikeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PfBasePostListAdapter.onLikeClick(activity, v, post);
                    }
                });

                PfBasePostListAdapter.setCountText((TextView) mainLikeBtn.findViewById(R.id.like_text), post.likeCount);
            }

            // Set comment button
            View mainCommentBtn = bottomBar.findViewById(R.id.issue_btn_comment);
            if (mainCommentBtn != null) {
                mainCommentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PfBasePostListAdapter.openComments(activity, post);
                    }
                });
                PfBasePostListAdapter.setCountText((TextView) mainCommentBtn.findViewById(R.id.issue_btn_comment_text), post.commentCount);
            }

            // Set circle button
            View mainCircleBtn = bottomBar.findViewById(R.id.issue_btn_circle_it);
            if (mainCircleBtn != null) {
                mainCircleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PfBasePostListAdapter.circleItPost(activity, post);
                    }
                });
                PfBasePostListAdapter.setCountText((TextView) mainCircleBtn.findViewById(R.id.issue_btn_circle_it_text), post.circleInCount);
            }
        }

        if (launcherMode) {
            // Taps act only while detailEnabled is set. openHoroscope uses currentIndex, so the
            // sign opened is the current one set through setCurrentIndex or playAnimation.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailEnabled) {
                        openHoroscope();
                    }
                }
            });
        }

        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        // Each page object is its own view, so identity comparison matches them.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page.
        return POSITION_NONE;
    }

    public void openHoroscope() {
        Post post = posts.get(currentIndex);
        if (post != null) {
            String scheme = activity.getString(R.string.bc_scheme);
            String host = activity.getString(R.string.bc_host_horoscope);
            StringBuilder sb = new StringBuilder();
            sb.append(scheme).append("://").append(host);
            Uri uri = Uri.parse(sb.toString() + "?sign=" + HoroscopeUtils.signNames[currentIndex].toLowerCase(Locale.US));
            Intents.openDeepLink(activity, uri, "", "");
            listener.onPostClick(post);
        }
    }

    /**
     * Callbacks for clicks on the horoscope's own post and on its related posts; NONE ignores
     * both.
     */
    public interface DailyHoroscopeListener {
        DailyHoroscopeListener NONE = new DailyHoroscopeListener() {
            @Override
            public void onPostClick(Post post) { }
            @Override
            public void onRelatedPostClick(Tags.RelatedPosts relatedPosts) { }
        };

        void onPostClick(Post post);
        void onRelatedPostClick(Tags.RelatedPosts relatedPosts);
    }
}
