/*
 * Shows the monthly horoscope posts for one sign in a vertical list. fetchPosts requests pages
 * through fetchHoroscopePosts, where each response entry is a group of posts, and keeps the post
 * at horoscopeIndex from every group. bindPost hides the usual post header and labels each row
 * with a month, counted back from the current month by its position. Clicks open the post detail
 * with a Horoscope_Fortune source.
 */
package com.torletro.beautycircle.controller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.HoroscopeUtils;
import com.pf.common.database.CacheDatabase;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class HoroscopeListAdapter extends PfBasePostListAdapter {
    private int horoscopeIndex;

    public HoroscopeListAdapter(Activity activity, ViewGroup parent, int partitionCount, PostActionListener listener) {
        super(activity, parent, partitionCount, HoroscopeListAdapter.class.getName(), listener, true);
        loadMoreThreshold = 3;
    }

    private NetworkPost.PostListResponse fetchHoroscopePosts(int limit, String scope, Long userId) {
        NetworkPost.PostListResponse response = null;
        try {
            // Pages by nextToken and asks for the Monthly scope as of the current time.
            PromisedTask task = NetworkPost.listHoroscopePosts(nextToken, limit, scope, System.currentTimeMillis(), userId, false);
            PromisedTask<NetworkPost.PostListResponse, Object, NetworkPost.PostListResponse> refineTask =
                    new PromisedTask<NetworkPost.PostListResponse, Object, NetworkPost.PostListResponse>() {
                @Override
                protected NetworkPost.PostListResponse run(NetworkPost.PostListResponse result) {
                    // Stores the server's token so the next call continues after this page.
                    HoroscopeListAdapter.this.nextToken = result.nextToken;  // Update id
                    return result;
                }
            };

            task.then(refineTask);

            // Refine result
            PromisedTask refine2Task = createResultTask(activity);
            refineTask.then(refine2Task);
            response = (NetworkPost.PostListResponse) refine2Task.get();

        } catch (Exception e) {
            // Any failure is logged and null is returned, which fetchPosts turns into an empty
            // page.
            Log.e("PfHoroscopeListAdapter", "", e);
        }
        return response;
    }

    public void cacheHoroscopeList() {
        if (NetworkSession.initResponse != null && NetworkSession.initResponse.post != null
                && NetworkSession.initResponse.post.listHoroscope != null) {
            // Saves the horoscope list from the session init response only when every object along
            // that chain is present.
            CacheDatabase.getInstance().save(NetworkSession.initResponse.post.listHoroscope);
        }
    }

    public void setHoroscopeIndex(int index) {
        horoscopeIndex = index;
    }

    @Override
    protected void bindPost(Post p, int position, PostListViewHolder h) {
        super.bindPost(p, position, h);

        h.root.findViewById(BeautyCircleResourceIds.post_top_panel).setVisibility(View.GONE);
        h.root.findViewById(BeautyCircleResourceIds.post_title).setVisibility(View.GONE);
        h.root.findViewById(BeautyCircleResourceIds.post_horoscope_header).setVisibility(View.VISIBLE);
        // Only the first row shows the header title.
        if (position == 0) {
            h.root.findViewById(BeautyCircleResourceIds.post_horoscope_header_title).setVisibility(View.VISIBLE);
        } else {
            h.root.findViewById(BeautyCircleResourceIds.post_horoscope_header_title).setVisibility(View.GONE);
        }

        Calendar calendar = Calendar.getInstance();
        int theYear = calendar.get(Calendar.YEAR);
        // Each row goes back one month per position, e.g. position 2 shows the month two months
        // before now.
        calendar.add(Calendar.MONTH, -position);
        SimpleDateFormat sdf;
        // The two-digit year is added only when that month falls in an earlier year, and the label
        // is uppercased in the US locale.
        if (calendar.get(Calendar.YEAR) == theYear) {
            sdf = new SimpleDateFormat("MMM", Locale.US);
        } else {
            sdf = new SimpleDateFormat("MMM yy", Locale.US);
        }
        String date = sdf.format(calendar.getTime()).toUpperCase(Locale.US);
        ((TextView) h.root.findViewById(BeautyCircleResourceIds.post_horoscope_header_index)).setText(date);
    }

    @Override
    protected ListResult<Post> fetchPosts(int offsetIndex, int limit, boolean offline) {
        ListResult<Post> results = null;
        Long user = AccountManager.getUserId();
        // An index outside the sign names gives a null page without any request.
        if (horoscopeIndex < 0 || horoscopeIndex >= HoroscopeUtils.signNames.length) {
            return null;
        }
        results = new ListResult<>();
        results.results = new ArrayList<>();
        NetworkPost.PostListResponse response = fetchHoroscopePosts(limit, "Monthly", user);
        if (response != null && !CollectionUtils.isEmpty(response.results)) {
            // Groups that are null or too short for horoscopeIndex are skipped, e.g. three groups
            // with one too short give two posts.
            for (ArrayList<Post> posts : response.results) {
                if (posts == null || horoscopeIndex >= posts.size()) {
                    continue;
                }
                Post post = posts.get(horoscopeIndex);
                results.results.add(post);
            }
        }
        return results;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    @Override
    protected void onPostClicked(Post post) {
        // Posts without an id are ignored, and the base click handling is not called.
        if (post.postId != null) {
            Intents.openPostDetail(activity, post.postId, true, 0, null, null, "Horoscope_Fortune");
        }
    }
}
