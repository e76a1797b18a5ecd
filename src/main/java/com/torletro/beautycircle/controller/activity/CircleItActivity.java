/*
 * Lets the signed-in user put a post into one of their circles. onCreate takes the post from the
 * "Post" json and "PostId" extras, then loadCircles fills a list whose first row opens the circle
 * editor and whose other rows match the circles field by index. Tapping a circle row calls
 * NetworkPost.circleInPost with the trimmed note. On success it returns "PostId", "CircleId" and,
 * when known, the updated "Post" json, fires the post refresh event and finishes. A result from
 * the editor reloads the list, so a newly made circle appears.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.CircleType;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.GroupResult;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkCircle;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.RefreshManager;
import com.renvivel.model.Model;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Circles a post (extras "Post" json, "PostId") into one of the user's circles: the list shows
 * the "new circle" row and the circles that take posts; a tap posts it there with the note of the
 * text box. The result (RESULT_OK) holds "PostId", "CircleId" and the updated "Post".
 */
public class CircleItActivity extends BaseActivity {
    private Post post;
    /**
     * The "PostId" extra wins; without it the post's own postId is used, and -1 marks no post.
     */
    private long postId;
    private ListView listView;
    private EditText noteText;
    private ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter's rows, shifted by one: row n is circles.get(n - 1), because row 0
     * is the new-circle row. Both are cleared and filled together in loadCircles.
     */
    private final List<CircleDetail> circles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_circle_it);
        setTopBarTitle(R.string.bc_arc_circle_it);

        Intent intent = getIntent();
        String json = intent.getStringExtra("Post");
        post = json != null ? Model.fromJson(Post.class, json) : null;
        postId = intent.getLongExtra("PostId", post != null && post.postId != null ? post.postId : -1L);

        listView = (ListView) findViewById(R.id.circle_it_list);
        noteText = (EditText) findViewById(R.id.circle_it_text);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 opens the circle editor with no circle and false; its result is handled in
                // onActivityResult.
                if (position == 0) {
                    Intents.openEditCircle(CircleItActivity.this, null, false);
                } else {
                    circleIn(circles.get(position - 1));
                }
            }
        });
        // Without a post id the list is set up but never loaded, and only the not-found dialog is
        // shown.
        if (postId < 0) {
            DialogUtils.showPostNotFoundDialog(this);
            return;
        }
        loadCircles();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After any OK result with request code 48152 the list is fetched again; the data is not
        // read.
        if (requestCode == 48152 && resultCode == RESULT_OK) {
            loadCircles();
        }
    }

    /** The user's circles that can take posts (not the built-in ones, not R_ON / NONE). */
    private void loadCircles() {
        // The list needs the signed-in user; with no user the screen closes without a result.
        Long userId = AccountManager.getUserId();
        if (userId == null) {
            finish();
            return;
        }
        showWaitingDialog();
        // The user's own circles, so the same id is passed as both arguments.
        NetworkCircle.listCircles(userId, userId).done(new PromisedTask.TaskCallback<ListResult<CircleDetail>>() {
            @Override
            protected void onSuccess(ListResult<CircleDetail> result) {
                dismissWaitingDialog();
                circles.clear();
                // Clearing both lists before the new-circle row is added keeps row n matched to
                // circles.get(n - 1) on every reload.
                adapter.clear();
                adapter.add(getString(R.string.bc_edit_circle_title));
                if (result != null && result.results != null) {
                    for (CircleDetail circle : result.results) {
                        // Skips null entries, circles with a null or negative id, and circles
                        // whose gAttr is R_ON or NONE, so none of these can be tapped.
                        if (circle != null && circle.id != null && circle.id >= 0
                                && !CircleType.R_ON.equals(circle.gAttr) && !CircleType.NONE.equals(circle.gAttr)) {
                            circles.add(circle);
                            adapter.add(circle.circleName);
                        }
                    }
                }
            }

            @Override
            protected void onFailure(int errorCode) {
                dismissWaitingDialog();
                DialogUtils.showErrorDialog(CircleItActivity.this, errorCode < 0);
            }
        });
    }

    /** Posts the post into the circle, with the note as content. */
    private void circleIn(final CircleDetail circle) {
        // The note is trimmed and may be empty; it is sent as given.
        final String note = noteText != null ? noteText.getText().toString().trim() : "";
        showWaitingDialog();
        NetworkPost.circleInPost(postId, circle.id, note)
                .done(new PromisedTask.TaskCallback<GroupResult<Post>>() {
                    @Override
                    protected void onSuccess(GroupResult<Post> result) {
                        dismissWaitingDialog();
                        Intent data = new Intent();
                        data.putExtra("PostId", postId);
                        data.putExtra("CircleId", circle.id);
                        if (post != null) {
                            // Updates the local copy only, so the caller can redraw without a
                            // fetch: a null circleInCount becomes 1, and 3 becomes 4.
                            post.isCircled = true;
                            post.circleInCount = (post.circleInCount != null ? post.circleInCount : 0L) + 1;
                            // The post is sent back as its toString form; the "Post" json extra is
                            // read with Model.fromJson elsewhere.
                            data.putExtra("Post", post.toString());
                        }
                        setResult(RESULT_OK, data);
                        Bundle args = new Bundle();
                        args.putLong("PostId", postId);
                        // Listeners registered on postRefreshEvent get the post id, including
                        // screens that did not start this activity.
                        RefreshManager.postRefreshEvent.notifyListeners(args);
                        finish();
                    }

                    @Override
                    protected void onFailure(int errorCode) {
                        dismissWaitingDialog();
                        DialogUtils.showErrorDialog(CircleItActivity.this, errorCode < 0);
                    }
                });
    }
}
