/*
 * Shows a horizontally scrollable row of trending tags fetched from the network. The constructor
 * inflates the row layout into this view and keeps its tab container. When loadTrendingTags gets
 * its keywords back, the callback replaces the row's chips with one per keyword. Tapping a chip
 * opens a tag search for that keyword, started from the activity most recently passed to
 * loadTrendingTags.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.StringUtils2;

import java.util.ArrayList;

public class TrendingTagScrollView extends ObservableHorizontalScrollView {
    private LinearLayout tabContainer;
    /**
     * Kept so the asynchronous callback and the chip click handlers can check its lifecycle and
     * start searches from it; each call to loadTrendingTags overwrites it.
     */
    private Activity activity;

    public TrendingTagScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater the container stays null, and later loads add nothing.
        if (inflater != null) {
            inflater.inflate(LayoutRes.bc_widget_discover_tab_srcoll_view, this);
            tabContainer =  findViewById(BeautyCircleResourceIds.tab_container);
        }

    }

    public void loadTrendingTags(final Activity activity){
        this.activity = activity;
        NetworkPost.listTopKeywords(
                AccountManager.getAccountToken(), 10, 1)
                .done(new PromisedTask.TaskCallback<ArrayList<Post.TopKeyword>>() {
                    @Override
                    protected void onDone(ArrayList<Post.TopKeyword> data) {
                        // The result can arrive after the activity is gone, so it is dropped
                        // unless the lifecycle check passes.
                        if (!LifecycleFilter.forActivity(TrendingTagScrollView.this.activity).check()) {
                            return;
                        }

                        // A null or empty result keeps whatever chips were shown before; only a
                        // non-empty one clears and rebuilds the row.
                        if (!CollectionUtils.isEmpty(data) && tabContainer != null) {
                            tabContainer.removeAllViews();
                            LayoutInflater inflater = (LayoutInflater) tabContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            if (inflater != null) {
                                for (Post.TopKeyword keyword : data) {
                                    // Inflated with the container for layout params but attached
                                    // only by addView below, after its text and click handler are
                                    // set.
                                    View v = inflater.inflate(LayoutRes.bc_view_item_trending_tag, tabContainer, false);
                                    TextView tagText = v.findViewById(BeautyCircleResourceIds.trending_tag_text);
                                    tagText.setText(keyword.tag);
                                    v.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Chips whose tag is empty still show but open nothing
                                            // when tapped.
                                            if (!StringUtils2.isEmpty(keyword.tag)) {
                                                // Trimmed so surrounding whitespace in the returned
                                                // tag does not reach the search.
                                                String keywordTag = keyword.tag.trim();
                                                Intents.openTagSearch(TrendingTagScrollView.this.activity, true, keywordTag, false, "trending_tag");
                                            }
                                        }
                                    });
                                    tabContainer.addView(v);
                                }
                            }
                        }
                    }
                });
    }
}
