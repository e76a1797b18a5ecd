/*
 * Shows a post's comments and lets the user add one. onCreate reads the extras, wires the list,
 * and starts loadNext, which fetches pages of PAGE_SIZE from NetworkPost.listComments each time
 * the list is scrolled to its last row. The fields offset, loading and hasMore are the paging
 * state that both loadNext and sendComment keep. sendComment gets an account token first, posts
 * the text, puts the new comment at the top, and each time sets the "PostId" and "CommentCount"
 * result and fires the post refresh event. commentCount starts from the post's count and is
 * replaced by the server's totalSize whenever a page reports one.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.Comment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DateFormatUtils;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.RefreshManager;
import com.renvivel.model.Model;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;

/**
 * The comments of one post, paged as the list scrolls, with a box to add one. Extras as Intents
 * puts them: "PostId", "Post" (json), "StartTime" (the comment to show first), "ShowKeyboard",
 * "ScrollPosition", "referrerCampaign". The result holds "PostId" and the new "CommentCount".
 */
public class CommentActivity extends BaseActivity {
    private static final int PAGE_SIZE = 20;

    private long postId;
    private Post post;
    /**
     * Null when the extra is absent, so a real 0 can be told apart from no start time.
     */
    private Long startTime;
    private int scrollPosition;
    private String referrerCampaign;
    private ArrayAdapter<Comment> adapter;
    private ListView listView;
    private EditText commentText;
    private TextView sendButton;
    /**
     * The number of comment rows held, which is also the offset of the next page request.
     */
    private int offset = 0;
    /**
     * True while a page request is in flight, so repeated scroll callbacks start only one request.
     */
    private boolean loading = false;
    /**
     * Goes false for good on an empty page, a reached total, a null result or a failure; nothing
     * sets it back.
     */
    private boolean hasMore = true;
    private long commentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_comment);
        setTopBarTitle(R.string.bc_post_comment);

        Intent intent = getIntent();
        postId = intent.getLongExtra("PostId", -1L);
        String postJson = intent.getStringExtra("Post");
        post = postJson != null ? Model.fromJson(Post.class, postJson) : null;
        startTime = intent.hasExtra("StartTime") ? intent.getLongExtra("StartTime", 0L) : null;
        scrollPosition = intent.getIntExtra("ScrollPosition", 0);
        referrerCampaign = intent.getStringExtra("referrerCampaign");
        // Starts from the count carried in the post, or 0 without one, so a result can be returned
        // even before a page loads.
        commentCount = post != null && post.commentCount != null ? post.commentCount : 0L;
        if (referrerCampaign != null) {
            setSourceCampaign(referrerCampaign, getSourceCampaignMedium());
        }

        listView = (ListView) findViewById(R.id.comment_list);
        commentText = (EditText) findViewById(R.id.comment_text);
        sendButton = (TextView) findViewById(R.id.comment_send);
        adapter = new CommentAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is the last row held. With 20 rows, first
                // visible 14 and 6 visible, 14 + 6 >= 20 loads the next page. It fires on every
                // scroll callback, and the guards in loadNext drop the repeats.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNext();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        if (intent.getBooleanExtra("ShowKeyboard", false)) {
            commentText.requestFocus();
            // Posted to the view's queue so the keyboard request runs after onCreate returns and
            // the focus request has taken effect.
            commentText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(commentText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
        // The list, keyboard and button are still set up, but no page is ever requested.
        if (postId < 0) {
            DialogUtils.showPostNotFoundDialog(this);
            return;
        }
        loadNext();
    }

    /** Loads the next page of comments; the first page scrolls to "StartTime" or "ScrollPosition". */
    private void loadNext() {
        if (loading || !hasMore || postId < 0) {
            return;
        }
        loading = true;
        // Read before offset changes, so only the reply to the first request scrolls to the start
        // comment.
        final boolean firstPage = offset == 0;
        NetworkPost.listComments(postId, offset, PAGE_SIZE).done(new PromisedTask.TaskCallback<ListResult<Comment>>() {
            @Override
            protected void onSuccess(ListResult<Comment> result) {
                loading = false;
                // A reply arriving after the activity starts finishing, or a missing list, ends
                // paging with no rows added.
                if (isFinishing() || result == null || result.results == null) {
                    hasMore = false;
                    return;
                }
                adapter.addAll(result.results);
                offset += result.results.size();
                // Paging goes on only while a page is non-empty and offset is below the total.
                // With totalSize 45, pages of 20, 20 and 5 bring offset to 45 and stop. With no
                // totalSize, it stops at the first empty page.
                hasMore = !result.results.isEmpty()
                        && (result.totalSize == null || offset < result.totalSize);
                if (result.totalSize != null) {
                    // The server's total replaces the local count, including one raised by
                    // sendComment.
                    commentCount = result.totalSize;
                }
                if (firstPage) {
                    scrollToFirstShown();
                }
            }

            @Override
            protected void onFailure(int errorCode) {
                loading = false;
                // One failed page stops all further paging on this screen.
                hasMore = false;
                if (!isFinishing()) {
                    DialogUtils.showErrorDialog(CommentActivity.this, errorCode < 0);
                }
            }
        });
    }

    private void scrollToFirstShown() {
        // The default is the "ScrollPosition" extra; a comment whose createdTime equals
        // "StartTime" to the millisecond overrides it, and the first match wins.
        int position = scrollPosition;
        if (startTime != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Comment comment = adapter.getItem(i);
                if (comment != null && comment.createdTime != null && comment.createdTime.getTime() == startTime) {
                    position = i;
                    break;
                }
            }
        }
        // Position 0 is already at the top, and a position past the rows loaded (the start comment
        // may be on a later page) is ignored.
        if (position > 0 && position < adapter.getCount()) {
            listView.setSelection(position);
        }
    }

    /** Sends the box's text as a comment on the post (signing in first if needed). */
    private void sendComment() {
        final String text = commentText.getText().toString().trim();
        // Blank or whitespace-only text sends nothing and keeps no state.
        if (text.isEmpty() || postId < 0) {
            return;
        }
        // The request may first ask the user to sign in, with the comment-specific title; the send
        // happens only in onSuccess with the token.
        AccountManager.requestAccountToken(this, ResUtils.getString(StringResourceIds.bc_promote_register_title_comment), new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(String token) {
                // Disabled while the request is in flight so a second tap cannot send the same
                // text twice; both outcomes enable it again.
                sendButton.setEnabled(false);
                NetworkPost.createComment(token, "Post", postId, text, null, null).done(new PromisedTask.TaskCallback<Comment>() {
                    @Override
                    protected void onSuccess(Comment comment) {
                        sendButton.setEnabled(true);
                        commentText.setText("");
                        if (comment != null) {
                            adapter.insert(comment, 0);
                            // The inserted row counts in offset, keeping offset equal to the rows
                            // held.
                            offset++;
                            listView.setSelection(0);
                        }
                        // Counted even when the reply carries no comment; a post count of 7
                        // becomes 8.
                        commentCount++;
                        if (post != null) {
                            post.commentCount = commentCount;
                        }
                        Intent result = new Intent();
                        result.putExtra("PostId", postId);
                        result.putExtra("CommentCount", commentCount);
                        // Set again after every sent comment, so the caller sees the last count.
                        setResult(RESULT_OK, result);
                        Bundle args = new Bundle();
                        args.putLong("PostId", postId);
                        RefreshManager.postRefreshEvent.notifyListeners(args);
                    }

                    @Override
                    protected void onFailure(int errorCode) {
                        sendButton.setEnabled(true);
                        DialogUtils.showErrorDialog(CommentActivity.this, errorCode < 0);
                    }
                });
            }
        });
    }

    /** One row per comment: author, text, time. */
    private static class CommentAdapter extends ArrayAdapter<Comment> {
        CommentAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one; every field is set again below, so
            // nothing from an earlier comment is left.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.bc_view_item_comment, parent, false);
            Comment comment = getItem(position);
            ((TextView) view.findViewById(R.id.comment_author)).setText(comment.creator != null ? comment.creator.displayName : "");
            ((TextView) view.findViewById(R.id.comment_content)).setText(comment.comment);
            ((TextView) view.findViewById(R.id.comment_time)).setText(comment.createdTime != null ? DateFormatUtils.formatTimeAgo(comment.createdTime) : "");
            return view;
        }
    }
}
