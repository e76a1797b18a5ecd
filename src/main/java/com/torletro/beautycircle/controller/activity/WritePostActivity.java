/*
 * Builds a multi-photo post from the intent and from picked photos, then publishes it in two
 * phases. readIntent turns the intent's photos and text into one WritePostFragment item per photo,
 * or one text-only item when there are none. submit obtains an account token, sets posting and
 * starts every item's upload. The items report back through the PostItemListener callbacks, which
 * track finished uploads in completed and update the progress line. Once completed holds every
 * item while posting is set, createPost sends the post; any item or server failure ends the
 * attempt through onPostFailed, which lets the user submit again.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.fragment.WritePostFragment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.SubPost;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.utility.post.PostUtility;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The post editor: a title and one item (photo and description, WritePostFragment) per photo.
 * It opens on the photos and text its intent carries ("ImageUri", "ImageUris", "Content",
 * "Title", "Link", "Tags", or a share of other apps: EXTRA_STREAM/EXTRA_TEXT). Posting signs in,
 * uploads every item's photo, then creates the post (the first item's text is the post's text,
 * the other items are its sub-posts) and ends with RESULT_OK and the new "PostId".
 */
public class WritePostActivity extends BaseActivity implements WritePostFragment.PostItemListener {
    /**
     * Request code that onActivityResult matches to recognise the photo picker's answer.
     */
    private static final int REQUEST_PICK_PHOTO = 48170;
    private static final String DEFAULT_POST_TYPE = "NORMAL";

    /**
     * Items in the order they appear on screen; the first one becomes the post itself in
     * createPost.
     */
    private final List<WritePostFragment> items = new ArrayList<>();
    /**
     * Items whose upload has finished, kept in step with the items' own complete state.
     */
    private final List<WritePostFragment> completed = new ArrayList<>();
    private ViewGroup itemContainer;
    private EditText titleInput;
    private TextView progressText;
    private View submitButton;
    /**
     * -1 when the intent names no category; createPost adds a circle only for values above zero.
     */
    private long categoryId = -1L;
    /**
     * Replaced by the intent's "CategoryType" extra when one is present.
     */
    private String postType = DEFAULT_POST_TYPE;
    /**
     * Kept from the sign-in so createPost can use it after all uploads finish.
     */
    private String token;
    /**
     * True from a successful sign-in until the post is created or fails; it blocks a second submit
     * and item removal, and only while it is set do progress and completion lead anywhere.
     */
    private boolean posting;
    private boolean autoPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_write_post);
        itemContainer = (ViewGroup) findViewById(R.id.write_post_items);
        titleInput = (EditText) findViewById(R.id.write_post_title);
        progressText = (TextView) findViewById(R.id.write_post_progress);
        submitButton = findViewById(R.id.write_post_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.write_post_add_photo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        // readIntent must run first because it is what sets autoPost.
        readIntent(getIntent());
        if (autoPost) {
            submit();
        }
    }

    private void readIntent(Intent intent) {
        // Missing extra gives -1, so no category is attached.
        categoryId = intent.getLongExtra("CategoryId", -1L);
        if (intent.getStringExtra("CategoryType") != null) {
            postType = intent.getStringExtra("CategoryType");
        }
        // A share of another app (ForShare, set by ShareUtils) is never posted on its own.
        autoPost = intent.getBooleanExtra("AutoPost", false) && !intent.getBooleanExtra("ForShare", false);
        titleInput.setText(intent.getStringExtra("Title"));

        // Photo order is "ImageUri", then "ImageUris", then the shared streams; only the first
        // photo's item receives the text.
        ArrayList<String> images = new ArrayList<>();
        if (intent.getStringExtra("ImageUri") != null) {
            images.add(intent.getStringExtra("ImageUri"));
        }
        if (intent.getStringArrayListExtra("ImageUris") != null) {
            images.addAll(intent.getStringArrayListExtra("ImageUris"));
        }
        // A share of another app (ShareUtils: ACTION_SEND / ACTION_SEND_MULTIPLE).
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream instanceof Uri) {
                images.add(stream.toString());
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable stream : streams) {
                    if (stream instanceof Uri) {
                        images.add(stream.toString());
                    }
                }
            }
        }

        String content = intent.getStringExtra("Content");
        if (content == null) {
            content = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        String link = intent.getStringExtra("Link");
        String tags = intent.getStringExtra("Tags");
        // Content and the non-empty link and tags are joined by newlines, with no leading newline:
        // content "Hi", link "L", no tags gives "Hi\nL"; no content and link "L" gives just "L".
        StringBuilder text = new StringBuilder(content != null ? content : "");
        for (String extra : new String[]{link, tags}) {
            if (!TextUtils.isEmpty(extra)) {
                text.append(text.length() > 0 ? "\n" : "").append(extra);
            }
        }
        // An automatic post with no text gets a generated one so it is not sent empty.
        if (autoPost && text.length() == 0) {
            text.append("Auto post ").append(System.currentTimeMillis());
        }

        // Either branch creates at least one item, which onRemoved relies on when it refuses to
        // remove the last one.
        if (images.isEmpty()) {
            addItem(null, text.toString());
        } else {
            for (int i = 0; i < images.size(); i++) {
                addItem(images.get(i), i == 0 ? text.toString() : null);
            }
        }
    }

    private WritePostFragment addItem(String imagePath, String text) {
        // The last argument is false only for the first item added.
        WritePostFragment item = new WritePostFragment(this, false, !items.isEmpty());
        item.setListener(this);
        // The item's view is built and placed in the container before its mode, photo and text are
        // set.
        View view = item.createView(LayoutInflater.from(this), itemContainer);
        itemContainer.addView(view);
        item.setVisible(true);
        item.setEditable(true);
        item.setMode(WritePostFragment.MODE_PHOTO_AND_TEXT);
        if (imagePath != null) {
            item.setImagePath(imagePath);
        }
        if (text != null) {
            item.setText(text);
        }
        items.add(item);
        return item;
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // With several photos allowed, the answer may arrive as ClipData rather than a single data
        // Uri.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        } catch (android.content.ActivityNotFoundException e) {
            // No app can answer the picker intent, so the user is told instead of the screen
            // crashing.
            DialogUtils.showAlert(this, StringResourceIds.bc_write_post_message_open_photo_fail);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled picker and an empty answer change nothing.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> picked = new ArrayList<>();
        // A multi-selection comes as ClipData; a single pick may come only as the intent's data,
        // so both are read.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    picked.add(clip.getItemAt(i).getUri().toString());
                }
            }
        } else if (data.getData() != null) {
            picked.add(data.getData().toString());
        }
        for (String path : picked) {
            // The first photo goes into an item that has none yet.
            WritePostFragment empty = items.size() == 1 && items.get(0).getImageUri() == null ? items.get(0) : null;
            if (empty != null) {
                empty.setImagePath(path);
            } else {
                addItem(path, null);
            }
        }
    }

    // ----- posting -----

    private void submit() {
        // A second tap while a post is in progress is ignored.
        if (posting) {
            return;
        }
        // Posting needs a non-blank title or at least one item with a description or a photo.
        if (TextUtils.isEmpty(titleInput.getText().toString().trim()) && !hasContent()) {
            DialogUtils.showAlert(this, StringResourceIds.bc_write_post_message_need_title);
            return;
        }
        AccountManager.requestAccountToken(this, ResUtils.getString(StringResourceIds.bc_promote_register_title_write_posts), new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(String accountToken) {
                // No token means nothing is uploaded and the screen stays editable.
                if (accountToken == null) {
                    DialogUtils.showAlert(WritePostActivity.this, StringResourceIds.bc_write_post_message_must_sign_in);
                    return;
                }
                token = accountToken;
                posting = true;
                submitButton.setEnabled(false);
                // Clearing completed makes every item count only once it finishes during this
                // attempt.
                completed.clear();
                showProgress(0f);
                // Looping over a copy keeps the loop intact if listener callbacks change items
                // while uploads start.
                for (WritePostFragment item : new ArrayList<>(items)) {
                    item.upload();
                }
            }
        });
    }

    private boolean hasContent() {
        for (WritePostFragment item : items) {
            if (item.hasDescription() || item.getImageUri() != null) {
                return true;
            }
        }
        return false;
    }

    private void showProgress(float progress) {
        progressText.setVisibility(View.VISIBLE);
        // Progress runs from 0 to 1 and is shown as a rounded percentage, so 0.375 shows as 38%.
        progressText.setText(getString(StringResourceIds.bc_sharein_creation_dialog_title) + " " + Math.round(progress * 100) + "%");
    }

    /** Every item is uploaded: the post is created from them. */
    private void createPost() {
        Post post = new Post();
        post.title = titleInput.getText().toString().trim();
        post.postType = postType;
        if (categoryId > 0) {
            post.circleIds = new ArrayList<>();
            post.circleIds.add(categoryId);
        }
        ArrayList<SubPost> subPosts = new ArrayList<>();
        for (WritePostFragment item : items) {
            // Only items that build a SubPost are used; any other result is skipped.
            PostBase built = item.buildPost(false);
            if (built instanceof SubPost) {
                subPosts.add((SubPost) built);
            }
        }
        // If no item built a SubPost, the post goes out with only its title, type and category.
        if (!subPosts.isEmpty()) {
            // The first item is the post itself; the others are its sub-posts.
            SubPost first = subPosts.remove(0);
            post.content = first.content;
            post.attachments = first.attachments;
            post.tags = first.tags;
        }
        PostUtility.createPost(token, "native_posting", postType, post, subPosts).done(new PromisedTask.TaskCallback<NetworkPost.CreatePostsResult>() {
            @Override
            protected void onDone(NetworkPost.CreatePostsResult result) {
                posting = false;
                // The new post's id is passed on only when the result carries a main post with
                // one.
                Long postId = result != null && result.mainPost != null ? result.mainPost.postId : null;
                Bundle args = new Bundle();
                if (postId != null) {
                    args.putLong("PostId", postId);
                }
                // Refresh listeners hear of the new post before the screen closes.
                RefreshManager.postRefreshEvent.notifyListeners(args);
                Intent data = new Intent();
                if (postId != null) {
                    data.putExtra("PostId", postId);
                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            protected void onError(int errorCode) {
                onPostFailed(StringResourceIds.bc_write_post_message_create_post_fail);
            }
        });
    }

    /**
     * Resets the screen for another attempt; the token from the failed attempt stays stored.
     */
    private void onPostFailed(int messageRes) {
        posting = false;
        submitButton.setEnabled(true);
        progressText.setVisibility(View.GONE);
        DialogUtils.showAlert(this, messageRes);
    }

    // ----- items -----

    @Override
    public void onProgress(Float progress) {
        // Overall share is finished items plus the current item's fraction over all items: 2 of 4
        // done and 0.5 reported gives (2 + 0.5) / 4 = 0.625, shown as 63%.
        if (posting && progress != null && !items.isEmpty()) {
            showProgress((completed.size() + progress) / items.size());
        }
    }

    @Override
    public void onRemoved(WritePostFragment fragment) {
        // The last item is always kept, and nothing is removed while posting.
        if (posting || items.size() <= 1) {
            return;
        }
        items.remove(fragment);
        if (fragment.getView() != null) {
            itemContainer.removeView(fragment.getView());
        }
    }

    @Override
    public void onCompleteChanged(WritePostFragment fragment, boolean isCompleted) {
        if (isCompleted) {
            // The contains check keeps a repeated completion from adding the same item twice.
            if (!completed.contains(fragment)) {
                completed.add(fragment);
            }
        } else {
            completed.remove(fragment);
        }
        // createPost runs only while posting, when every current item is in completed.
        if (posting && completed.containsAll(items)) {
            showProgress(1f);
            createPost();
        }
    }

    @Override
    public void onItemChanged(WritePostFragment fragment) {
        // An edited item counts as not uploaded again.
        completed.remove(fragment);
    }

    @Override
    public void onFailed(WritePostFragment fragment) {
        // A single failed item ends the whole attempt; failures reported outside an attempt are
        // ignored.
        if (posting) {
            onPostFailed(StringResourceIds.bc_write_post_message_upload_photo_fail);
        }
    }
}
