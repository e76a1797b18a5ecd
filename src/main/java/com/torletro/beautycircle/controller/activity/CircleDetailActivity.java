/*
 * Shows one circle and its posts. onCreate binds the circle at once from a "CircleDetail" json
 * extra, or else fetches it by "CircleId" and optional "UserId" through NetworkCircle.queryCircle
 * behind a waiting dialog. Both routes end in showCircle, which fills the header, wires the edit
 * or follow button and builds a fresh CirclePostListAdapter. showCircle runs again when an edit
 * result comes back, so the circle and adapter fields always refer to the last circle bound, and
 * every adapter built is released before it is replaced or when the activity is destroyed.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.CirclePostListAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkCircle;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.CircleButtonUtils;
import com.torletro.beautycircle.utility.DialogUtils;
import com.renvivel.model.Model;
import com.pf.common.utility.PromisedTask;

/**
 * The page of one circle: its name, owner and counts, an edit (own circle) or follow button, and
 * its posts. Extras as Intents puts them: "CircleDetail" (json) or "CircleId" with "UserId" (the
 * circle is then fetched).
 */
public class CircleDetailActivity extends BaseActivity {
    /**
     * The circle last bound by showCircle; the edit button reads this field rather than its own
     * argument, so after a rebind it opens the latest version.
     */
    private CircleDetail circle;
    /**
     * Owned by this activity: it is released before replacement and in onDestroy.
     */
    private CirclePostListAdapter adapter;
    private RecyclerView postList;
    private View emptyView;

    /**
     * The adapter reports to this listener. Only onToggle does anything, and every other callback
     * is an empty stub.
     */
    private final PostActionListener listListener = new PostActionListener() {
        @Override
        public void onLoadComplete() {
        }

        @Override
        public void onToggle(boolean available, boolean inSelectionMode) {
            // The empty view is shown when the adapter reports available as true and hidden when
            // it reports false; the inSelectionMode flag is ignored.
            if (emptyView != null) {
                emptyView.setVisibility(available ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onPageChanged(int offset) {
        }

        @Override
        public void onStateChanged(boolean error) {
        }

        @Override
        public void onPostSelected(Post post) {
        }

        @Override
        public void onViewClicked(View view) {
        }

        @Override
        public void onRefresh() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_circle_detail);
        postList = (RecyclerView) findViewById(R.id.circle_detail_posts);
        emptyView = findViewById(R.id.circle_detail_empty);

        Intent intent = getIntent();
        String json = intent.getStringExtra("CircleDetail");
        // A json extra that fails to parse gives null, and the code then falls through to the
        // network fetch.
        CircleDetail detail = json != null ? Model.fromJson(CircleDetail.class, json) : null;
        if (detail != null) {
            showCircle(detail);
            return;
        }
        // A missing "CircleId" gives -1. "UserId" becomes null when the extra is absent, not -1,
        // so the query can be made without a user.
        long circleId = intent.getLongExtra("CircleId", -1L);
        Long userId = intent.hasExtra("UserId") ? intent.getLongExtra("UserId", -1L) : null;
        showWaitingDialog();
        // The third argument is the signed-in user's id, which may differ from the circle's user
        // id.
        NetworkCircle.queryCircle(circleId, userId, AccountManager.getUserId()).done(new PromisedTask.TaskCallback<ListResult<CircleDetail>>() {
            @Override
            protected void onSuccess(ListResult<CircleDetail> result) {
                dismissWaitingDialog();
                // Only the first result is used. A null result, an empty list or a null first
                // element shows an error dialog with false and leaves the page unbound.
                if (result == null || result.results == null || result.results.isEmpty() || result.results.get(0) == null) {
                    DialogUtils.showErrorDialog(CircleDetailActivity.this, false);
                    return;
                }
                showCircle(result.results.get(0));
            }

            @Override
            protected void onFailure(int errorCode) {
                dismissWaitingDialog();
                // The dialog's flag is whether errorCode is negative.
                DialogUtils.showErrorDialog(CircleDetailActivity.this, errorCode < 0);
            }
        });
    }

    /** Binds the header and (re)starts the post list of the circle. */
    private void showCircle(final CircleDetail detail) {
        circle = detail;
        // The title falls back to "" when the name is null. The name view below gets the raw
        // value.
        setTopBarTitle(detail.circleName != null ? detail.circleName : "");
        ((TextView) findViewById(R.id.circle_detail_name)).setText(detail.circleName);
        ((TextView) findViewById(R.id.circle_detail_creator)).setText(detail.creatorName);
        ((TextView) findViewById(R.id.circle_detail_desc)).setText(detail.description);
        ((TextView) findViewById(R.id.circle_detail_post_count)).setText(String.valueOf(detail.postCount != null ? detail.postCount : 0L));
        ((TextView) findViewById(R.id.circle_detail_follower_count)).setText(String.valueOf(detail.followerCount != null ? detail.followerCount : 0L));
        TextView button = (TextView) findViewById(R.id.circle_detail_button);
        // Only an explicit TRUE makes this the edit button; null or FALSE hands the same view to
        // CircleButtonUtils as both arguments, which sets up the follow state.
        if (Boolean.TRUE.equals(detail.isEditable)) {
            button.setText(R.string.bc_edit_circle_edit_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intents.openEditCircle(CircleDetailActivity.this, circle, true);
                }
            });
        } else {
            CircleButtonUtils.setupCircleButton(button, button, detail);
        }
        // Releases the previous adapter so that a rebind after an edit does not leave two adapters
        // working on the same RecyclerView.
        if (adapter != null) {
            adapter.release();
        }
        adapter = new CirclePostListAdapter(this, postList, R.layout.bc_view_item_discover_list, detail, listListener);
        adapter.setFooterResId(R.layout.bc_view_pf_footer);
        // Each bind reloads the post list from the start.
        adapter.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 48152 and non-null data is handled.
        if (requestCode == 48152 && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("Deleted", false)) {
                // A deleted circle passes the same data on to this activity's caller and closes
                // the page.
                setResult(RESULT_OK, data);
                finish();
            } else if (data.hasExtra("CircleDetail")) {
                // A saved circle comes back as json and is rebound in place; unparseable json is
                // ignored and the old content stays.
                CircleDetail saved = Model.fromJson(CircleDetail.class, data.getStringExtra("CircleDetail"));
                if (saved != null) {
                    showCircle(saved);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // adapter is still null if the fetch never succeeded.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }
}
