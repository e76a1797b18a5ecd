/*
 * Lets a user rate a product SKU and optionally write a full review post about it, then creates or
 * edits that post. onCreate binds the SKU through loadSkuThen, from a JSON extra or a network
 * lookup, and only then runs initFromIntent, which chooses between a new post, an edit of a post
 * passed in as JSON, or an edit fetched by ID. In rating-only mode the right top-bar button sends
 * just the star rating; in full mode it checks the text length, then uploads each incomplete
 * WritePostFragment, or renders and uploads a SKU cover card when no photo was chosen. Upload
 * progress flows back through fragmentListener and the cover upload callbacks into updateProgress,
 * which starts createPost or updatePost once progress reaches 0.9. The isPosting flag guards this
 * sequence and is reset by the finish, cancel and error handlers.
 */
package com.torletro.beautycircle.controller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.SkuItemAdapter;
import com.torletro.beautycircle.controller.clflurry.BC_CreatePost_From_UsageEvent;
import com.torletro.beautycircle.controller.clflurry.HashtagEvent;
import com.torletro.beautycircle.controller.clflurry.ProductSubmitReviewsEvent;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.controller.fragment.WritePostFragment;
import com.torletro.beautycircle.model.CircleBasic;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.Sku;
import com.torletro.beautycircle.model.SubPost;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkCircle;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkProduct;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.PointManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.utility.ToastUtils;
import com.renvivel.model.Model;
import com.renvivel.utility.ImageUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import w.PfImageView;
import app.dialogs.AlertDialog;

public class WriteProductReviewActivity extends BaseActivity {
    /**
     * Request code that onActivityResult compares against to tell a smart-tag result apart from an
     * image picker result.
     */
    final private static int PICK_TAGS = 48169;

    /**
     * Set when a full-review submit starts. onRightBtnClick ignores taps while it is set,
     * updateProgress only shows progress and starts a request while it is set, and createPost and
     * updatePost return at once without it. Cleared by finishReview, cancelPostingListener and the
     * failure handlers.
     */
    private boolean isPosting = false;
    /**
     * Filled only after the rendered SKU cover finishes uploading; buildCompletePost appends it to
     * the main post's attachments.
     */
    private PostBase.PostAttachmentFile coverFile = null;
    private PostBase.PostAttachmentFile extraFile = null;
    private EditText titleInput = null;
    private EditText contentInput = null;
    private ScrollView scrollView = null;
    private View ratingOnlyPanel;
    private View fullReviewPanel;
    /**
     * Read from the "IsForceToFeed" extra; after a successful submit, finishReview opens the home
     * tab in trending mode before leaving.
     */
    private boolean forceToFeed = false;

    /**
     * Null until loadSkuThen binds it. The SKU tag, keywords, default title, cover card and color
     * grid all read it, and each of them checks it or runs only after loading.
     */
    private Sku.SkuInfo skuInfo = null;
    private RatingBar ratingBar;
    /**
     * refreshTopBar adds the title and the submit or save button only while this is true. It is
     * set from the SKU's current rating, the rating bar listener and enableFullReview.
     */
    private boolean hasRating = false;
    /**
     * Index of the chosen color item. It starts from the "itemIndex" extra (-1 when absent) and
     * changes on grid clicks and in selectSkuItemByGuid; setupColorGrid applies it only when it is
     * inside the adapter's range.
     */
    private int selectedItemIndex;
    /**
     * Chooses between the rating-only submit and the full post submit in onRightBtnClick, and
     * which show event onResume logs. It comes from the "isFullReview" extra and is set true by
     * enableFullReview.
     */
    private boolean isFullReview = false;
    /**
     * Taken from the loaded post's main post, so it stays null for a new review. buildCompletePost
     * copies it into mainPost.postId and deletePost sends it.
     */
    private Long postId = null;
    /**
     * True when the intent carries a "CompletePost" JSON or a "PostId" other than -1. It picks
     * updatePost over createPost, the edit title, the save button label, the delete button and the
     * back behaviour in finishReview.
     */
    private boolean isEditing = false;
    private View deletePostButton;
    /**
     * The post as first received. buildUpdatePost compares its sub-post IDs with the current ones
     * to find which sub-posts were removed.
     */
    private CompletePost originalPost = null;
    /**
     * Set while populateFromPost fills the screen, so onRightBtnClick ignores taps during that
     * time.
     */
    private boolean isLoadingPost = false;
    private String accountToken;

    /**
     * Set in initFromIntent and used as the title of every progress dialog during posting.
     */
    private String dialogTitle = null;
    /**
     * Filled by findCircleByType with the user's circle whose defaultType is "MY_REVIEWS";
     * getReviewCircleId returns its ID once set.
     */
    private CircleBasic reviewCircle;
    /**
     * The chosen color item; buildSkuTag and buildKeywords include it when it is not null.
     */
    private Sku.SkuItem selectedSkuItem;

    private HorizontalGridView colorItemsView;
    private SkuItemAdapter skuItemAdapter;
    /**
     * The EXTRA_TEXT of a share intent; applyImagePaths puts it into the first fragment when
     * shared images are added.
     */
    private String sharedText = null;
    /**
     * Defaults to "SKU_REVIEW" and is replaced by the loaded post's own type; createPost sends it
     * with the new post.
     */
    private String postType = "SKU_REVIEW";
    /**
     * Orders fragments by hash code so the two TreeSets below can hold WritePostFragment instances
     * without them being Comparable; the order itself carries no meaning here.
     */
    private Comparator<WritePostFragment> fragmentComparator = new Comparator<WritePostFragment>() {
        @Override
        public int compare(WritePostFragment lhs, WritePostFragment rhs) {
            return lhs.hashCode() - rhs.hashCode();
        }
    };
    /**
     * Each fragment sits in at most one of these two sets. addPostFragment puts a new one into
     * incompleteFragments, onCompleteChanged moves it across, updateProgress counts the incomplete
     * ones and onRightBtnClick uploads each of them.
     */
    private TreeSet<WritePostFragment> completedFragments = new TreeSet<>(fragmentComparator);
    private TreeSet<WritePostFragment> incompleteFragments = new TreeSet<>(fragmentComparator);
    /**
     * Every fragment on screen, in layout order. buildCompletePost turns the first one into the
     * main post when there is no SKU cover.
     */
    private ArrayList<WritePostFragment> postFragments = new ArrayList<>();
    /**
     * Replaced by the list in a PICK_TAGS result and drawn by showSmartTags; it may become null
     * when the result has no such extra, which showSmartTags treats as nothing to draw.
     */
    private ArrayList<String> smartTags = new ArrayList<>();

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deletePost();
        }
    };

    /**
     * Passed to every progress dialog. Clearing isPosting makes later updateProgress calls stop
     * before starting a request and makes createPost and updatePost return at once.
     */
    private DialogInterface.OnClickListener cancelPostingListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            isPosting = false;
        }
    };

    /** The request is about to go out: the keyboard closes, so the progress dialog is not covered. */
    private void prepareToSend() {
        android.view.View focus = getCurrentFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // to hide the keyboard from.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Set by addSkuCover when no fragment holds a photo. From then on updateProgress follows the
     * cover upload instead of the fragment counts, and buildCompletePost builds the main post
     * around the cover.
     */
    private boolean hasSkuCover;
    private WritePostFragment.PostItemListener fragmentListener = new WritePostFragment.PostItemListener() {
        @Override
        public void onProgress(Float progress) {
        }

        @Override
        public void onRemoved(WritePostFragment fragment) {
            // The last fragment in the list is never removed, so the list keeps at least one entry
            // and postFragments.get(0) below always has a fragment to refresh.
            if (postFragments.get(postFragments.size() - 1) == fragment)
                return;
            ViewGroup layout = (ViewGroup) findViewById(BeautyCircleResourceIds.write_post_layout);
            layout.removeView(fragment.getView());
            postFragments.remove(fragment);
            postFragments.get(0).refresh();
            incompleteFragments.remove(fragment);
        }

        @Override
        public void onCompleteChanged(WritePostFragment fragment, boolean isCompleted) {
            Log.d("isCompleted: ", isCompleted, ", ", fragment);
            if (isCompleted) {
                completedFragments.add(fragment);
                incompleteFragments.remove(fragment);
                updateProgress();
            } else {
                completedFragments.remove(fragment);
                incompleteFragments.add(fragment);
                updateProgress();
            }
        }

        @Override
        public void onItemChanged(WritePostFragment fragment) {
            // Do nothing.
        }

        @Override
        public void onFailed(WritePostFragment fragment) {
            Log.e(fragment);
            onUploadFailed();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("requestCode: ", String.valueOf(requestCode), ", resultCode: ", String.valueOf(resultCode), ", data: ", data);
        super.onActivityResult(requestCode, resultCode, data);
        // A fragment waiting for a result gets it first and is then cleared, so a later result is
        // not routed to it again.
        if (pendingFragment != null) {
            pendingFragment.onActivityResult(requestCode, resultCode, data);
            pendingFragment = null;
        }

        if (requestCode == PICK_TAGS && resultCode == RESULT_OK) {
            smartTags = data.getStringArrayListExtra("smartTags");
            showSmartTags();
        } else if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> choices = data.getStringArrayListExtra("picker_result");
            if (!CollectionUtils.isEmpty(choices)) {
                applyImagePaths(choices, false);
            }
        }
    }

    /**
     * Has three modes. With plusNow and a list, the shared images fill new fragments from index 0
     * and sharedText goes into the first one. With a null list, it reads "FilePath" and "Content"
     * from the intent, but only for a new post that has no fragments yet. With a non-empty list,
     * it appends after the current fragments and collapses all but the last. In the first mode one
     * path gives two fragments: the first addPostFragment makes fragment 0, the loop adds fragment
     * 1, the image goes into fragment 0 and fragment 1 stays empty.
     */
    private void applyImagePaths(ArrayList<String> paths, boolean plusNow) {
        if (plusNow && paths != null) {
            addPostFragment();
            for (int i = 0; i < paths.size(); i++) {
                String p = paths.get(i);
                if (TextUtils.isEmpty(p))
                    continue;
                if (!postFragments.isEmpty()) {
                    addPostFragment();
                }
                WritePostFragment fragment = postFragments.get(i);
                fragment.setImagePath(p);
            }
            if (sharedText != null) {
                WritePostFragment fragment = postFragments.get(0);
                fragment.setText(sharedText);
            }
            return;
        } else if ((isEditing || !postFragments.isEmpty()) && paths == null)
            return;
        if (paths == null) {
            Intent intent = getIntent();
            if (intent != null) {
                ArrayList<String> pathList = intent.getStringArrayListExtra("FilePath");
                if (pathList != null) {
                    for (int i = 0; i < pathList.size(); i++) {
                        String p = pathList.get(i);
                        if (TextUtils.isEmpty(p))
                            continue;
                        if (!postFragments.isEmpty()) {
                            addPostFragment();
                        }
                        WritePostFragment fragment = postFragments.get(i);
                        fragment.setImagePath(p);
                    }
                }
                String content = intent.getStringExtra("Content");
                if (content != null) {
                    WritePostFragment fragment = postFragments.get(0);
                    fragment.setText(content);
                }
            }
        } else if (!paths.isEmpty()) {
            // Worked example: with one fragment and paths [a, b], offset is 1; the first pass adds
            // fragment 1 and gives it a, the second adds fragment 2 and gives it b.
            int offset = postFragments.size();
            for (int i = 0; i < paths.size(); i++) {
                String p = paths.get(i);
                if (TextUtils.isEmpty(p))
                    continue;
                if (!postFragments.isEmpty()) {
                    addPostFragment();
                }
                WritePostFragment fragment = postFragments.get(i + offset);
                fragment.setImagePath(p);
            }
            // Leaves only the newest fragment expanded; the last one is skipped by stopping at
            // size - 1.
            for (int i = 0; i < postFragments.size() - 1; i++) {
                WritePostFragment fragment = postFragments.get(i);
                fragment.collapse();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.bc_activity_write_product_review);
        // A first token read at startup; enableFullReview replaces it with the token returned by
        // its account request, and createPost and updatePost read a fresh one themselves.
        accountToken = AccountManager.getAccountToken();

        ratingOnlyPanel = findViewById(BeautyCircleResourceIds.product_rating_only_panel);
        fullReviewPanel = findViewById(BeautyCircleResourceIds.product_full_review_panel);

        View fullReviewBtn = findViewById(BeautyCircleResourceIds.product_full_review_btn);
        // Switches to full-review mode and adds the first fragment only when none exist yet, so
        // repeated taps do not stack more empty fragments.
        fullReviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ProductSubmitReviewsEvent("submit_full");
                enableFullReview();
                if (postFragments.isEmpty())
                    addPostFragment();
            }
        });

        titleInput = (EditText) findViewById(BeautyCircleResourceIds.write_post_title);
        contentInput = (EditText) findViewById(BeautyCircleResourceIds.write_post_content);
        scrollView = (ScrollView) findViewById(BeautyCircleResourceIds.scroller);
        deletePostButton = findViewById(BeautyCircleResourceIds.bc_delete_post_btn);


        // initFromIntent must wait for the SKU, because populating a post selects a SKU item and
        // enableFullReview builds the color grid from skuInfo. When the network lookup gives no
        // result, initFromIntent does not run.
        loadSkuThen(new Runnable() {
            @Override
            public void run() {
                initFromIntent(savedInstanceState);
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        Log.i("savedInstanceState: ", state);
        super.onRestoreInstanceState(state);
        if (state != null) {
            String objJson = state.getString("CompletePost");
            CompletePost completePost = objJson != null ? Model.fromJson(CompletePost.class, objJson) : null;
            if (completePost != null && completePost.mainPost != null) {
                final CompletePost restored = completePost;
                loadSkuThen(new Runnable() {
                    @Override
                    public void run() {
                        populateFromPost(restored);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rating only event
        if (!isFullReview) {
            new ProductSubmitReviewsEvent("show_simple");
        } else {
            new ProductSubmitReviewsEvent("show_full");
        }
    }

    @Override
    public void onRightBtnClick(View view) {
        if (isPosting || isLoadingPost)
            return;

        new ProductSubmitReviewsEvent("submit");

        if (!isFullReview) {
            PromisedTask<?, ?, NetworkProduct.UpdateRatingResult> task = submitRating(null);
            if (task != null) {
                task.done(new PromisedTask.TaskCallback<NetworkProduct.UpdateRatingResult>() {
                    @Override
                    protected void onDone(NetworkProduct.UpdateRatingResult updateRatingResult) {
                        WriteProductReviewActivity.this.finishReview(true);
                    }

                    @Override
                    protected void onError(int error) {
                        ToastUtils.showResource(StringResourceIds.bc_error_network_error);
                        super.onError(error);
                    }
                });
            }
            return;
        }

        // Counts characters of the review body, so a 19-character text shows the too-short dialog
        // and 20 characters pass.
        if (contentInput.length() < 20) {
            AlertDialog.Builder builder = new AlertDialog.StyledBuilder(this);
            builder.setTitle(StringResourceIds.bc_product_review_too_short_pure_title);
            builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
            builder.setMessage(StringResourceIds.bc_product_review_too_short_pure_desc);
            builder.show();
            return;
        }

        // Set before the photo check, which is why the early return below has to clear it again.
        isPosting = true;
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (WritePostFragment fragment : postFragments) {
            Uri uri = fragment.getImageUri();
            if (uri != null) {
                uriList.add(uri);
            } else if (fragment.hasDescription()) {
                scrollView.smoothScrollTo((int) fragment.getView().getX(), (int) fragment.getView().getY());
                AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(this);
                builder.useNoTitleStyle();
                builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                builder.setMessage(StringResourceIds.bc_write_post_message_need_photo_for_description);
                builder.show();
                isPosting = false;
                return;
            }
        }
        // With no photo at all, addSkuCover sets hasSkuCover, and updateProgress then waits for
        // the cover upload instead of counting fragments.
        if (uriList.isEmpty()) {
            addSkuCover();
        }
        // With nothing left to upload and no cover, progress is (n - 0) / n * 0.9 = 0.9, so
        // updateProgress starts the request right away.
        if (incompleteFragments.isEmpty()) {
            updateProgress();
        } else {
            for (WritePostFragment fragment : incompleteFragments) {
                fragment.upload();
            }
        }
    }

    /**
     * Truncates the bar's float value, so 3.5 stars is sent as 3. Returns null when the rating is
     * 0, so every caller has to check the task for null. postId is null for the rating-only submit
     * and the new or edited post's ID after posting.
     */
    private PromisedTask<?, ?, NetworkProduct.UpdateRatingResult> submitRating(Long postId) {
        int rating = (int) ratingBar.getRating();
        if (rating > 0) {
            return NetworkProduct.updateRating(skuInfo.id, postId, rating);
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("outState before super: ", outState);
        super.onSaveInstanceState(outState);
        Log.i("outState after super: ", outState);
        CompletePost snapshot = buildCompletePost(true);
        outState.putString("CompletePost", snapshot.toString());
    }

    @Override
    protected boolean handleBack() {
        new ProductSubmitReviewsEvent("back");
        finishReview(false);
        return true;
    }



    private WritePostFragment pendingFragment = null;


    /**
     * A background task turns the bitmap into an attachment without resizing, flags it as the
     * default cover and starts the upload. On success it stores coverFile, sets coverUploaded and
     * calls updateProgress, which then starts createPost or updatePost. A missing attachment or a
     * result with no file ID ends in the failure dialog and clears isPosting.
     */
    private void uploadCoverImage(final Bitmap bmp) {
        new PromisedTask<Void, Void, Void>() {
            @Override
            protected Void run(Void v) {
                if (isCancelled()) {
                    Log.d("The promise task is cancelled.");
                    return null;
                }

                Log.d("Get account token");

                final NetworkFile.Attachment ori = NetworkFile.createAttachment(bmp, ImageUtils.CompressSetting.NoResize, null, null);
                if (ori == null) {
                    // onError below dismisses the waiting dialog and shows the failure on the UI thread.
                    reportError(-2147483647);
                    return null;
                }

                // Check cancel event
                if (isCancelled()) {
                    Log.d("The promise task is cancelled.");
                    return null;
                }

                // The default-cover flag is in the metadata that is later copied into
                // coverFile.metadata as a string.
                if (ori.metadata != null)
                    ori.metadata.isDefaultCover = 1;

                Log.d("Create upload post photo task");
                coverUploadTask = NetworkFile.uploadFile(accountToken, NetworkFile.FileType.Photo, ori);
                if (coverUploadTask != null) {
                    coverUploadTask.done(new PromisedTask.TaskCallback<NetworkFile.UploadFileResult>() {
                        @Override
                        protected void onDone(NetworkFile.UploadFileResult result) {
                            if (result != null && result.fileId != null) {
                                Log.d("Upload CoverOri finish: ", result.fileId);
                                coverUploaded = true;
                                if (!isCancelled()) {
                                    coverFile = new PostBase.PostAttachmentFile();
                                    coverFile.fileId = result.fileId;
                                    if (ori.metadata != null)
                                        coverFile.metadata = ori.metadata.toString();
                                    WriteProductReviewActivity.this.updateProgress();
                                }
                                if (coverUploadTask != null)
                                    coverUploadTask = null;
                            } else {
                                onError(-2147483647);
                            }
                        }

                        @Override
                        public void onCancelled() {
                            Log.d("The upload post coverOri is cancelled.");
                        }

                        @Override
                        public void onError(int error) {
                            Log.e(error);
                            if (coverUploadTask != null) {
                                coverUploadTask.cancel(true);
                                coverUploadTask = null;
                            }
                            isPosting = false;
                            WriteProductReviewActivity.this.dismissWaitingDialog();
                            AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(WriteProductReviewActivity.this);
                            builder.useNoTitleStyle();
                            builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                            builder.setMessage(StringResourceIds.bc_write_post_message_create_post_fail);
                            builder.show();
                        }
                    });
                }

                Log.d("Leave.");
                return null;
            }

            @Override
            public void onCancelled() {
                Log.d("Cancel upload promise task");
            }

            @Override
            public void onError(int error) {
                Log.e(error);
                isPosting = false;
                WriteProductReviewActivity.this.dismissWaitingDialog();
                AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(WriteProductReviewActivity.this);
                builder.useNoTitleStyle();
                builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                builder.setMessage(StringResourceIds.bc_write_post_message_create_post_fail);
                builder.show();
            }
        }.execute(null);
    }

    /**
     * A failure outside a submit only dismisses the waiting dialog; the message is shown only
     * while posting. isPosting is cleared in both cases.
     */
    private void onUploadFailed() {
        dismissWaitingDialog();
        if (isPosting) {
            AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(WriteProductReviewActivity.this);
            builder.useNoTitleStyle();
            builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
            builder.setMessage(StringResourceIds.bc_write_post_message_upload_photo_fail);
            builder.show();
        }
        isPosting = false;
    }

    /**
     * Creates an editable photo-and-text fragment, registers it in postFragments and
     * incompleteFragments, and attaches its view at the end of write_post_layout, so on-screen
     * order matches list order. Returns the fragment so callers can bind content to it.
     */
    private WritePostFragment addPostFragment() {
        WritePostFragment fragment = new WritePostFragment(this, false, true);
        fragment.setMode(WritePostFragment.MODE_PHOTO_AND_TEXT);
        fragment.setEditable(true);
        postFragments.add(fragment);
        incompleteFragments.add(fragment);
        fragment.setListener(fragmentListener);
        ViewGroup layout = (ViewGroup) findViewById(BeautyCircleResourceIds.write_post_layout);
        View view = fragment.createView(LayoutInflater.from(this), layout);
        layout.addView(view);
        fragment.setVisible(true);
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    private void addSkuCover() {
        hasSkuCover = true;

        ViewGroup root = (ViewGroup) findViewById(BeautyCircleResourceIds.write_post_layout);
        final View layout = getLayoutInflater().inflate(LayoutRes.bc_sku_cover, root, false);

        TextView brandName = (TextView) layout.findViewById(BeautyCircleResourceIds.sku_brand);
        brandName.setText(skuInfo.brandName);

        TextView skuTitle = (TextView) layout.findViewById(BeautyCircleResourceIds.sku_name);
        // formatSkuTitle returns an empty string when the category name is null.
        skuTitle.setText(formatSkuTitle(skuInfo.categoryName));

        new PromisedTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap run(Void aVoid) {
                return ImageUtils.loadBitmap(WriteProductReviewActivity.this, skuInfo.defaultImg);
            }

            @Override
            protected synchronized void onResult(Bitmap bitmap) {
                final BitmapDrawable drawable = new BitmapDrawable(layout.getResources(), bitmap);
                layout.setBackground(drawable);

                PfImageView view = (PfImageView) layout.findViewById(BeautyCircleResourceIds.sku_thumb);
                view.setImageLoadingListener(new PfImageView.BitmapLoadingListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // captureView is tried first and renderView is the fallback; when both
                        // give null, the submit is ended through onUploadFailed.
                        Bitmap uploadBitmap = ImageUtils.captureView(layout);
                        if (uploadBitmap == null)
                            uploadBitmap = ImageUtils.renderView(layout);
                        if (uploadBitmap != null) {
                            uploadCoverImage(uploadBitmap);
                        } else
                            onUploadFailed();
                        return false;
                    }
                });
                view.setImageURI(skuInfo.imgOri);

                super.onResult(bitmap);
            }
        }.execute(null);
    }

    /**
     * Rebuilds the tag row from scratch by clearing the container before inflating one item per
     * tag. Returns without changes when the list is null or the layout has no tag views.
     */
    private void showSmartTags() {
        if (smartTags == null)
            return;
        ViewGroup smartTagsLayout = (ViewGroup) findViewById(BeautyCircleResourceIds.post_smart_tags);
        ViewGroup smartTagsContainer = (ViewGroup) findViewById(BeautyCircleResourceIds.post_smart_tags_container);
        if (smartTagsLayout == null || smartTagsContainer == null)
            return;
        smartTagsContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String smartTag : smartTags) {
            View view = inflater.inflate(LayoutRes.bc_view_item_smart_tag, smartTagsContainer, false);
            TextView name = (TextView) view.findViewById(BeautyCircleResourceIds.bc_smart_tag);
            name.setText(smartTag);
            smartTagsContainer.addView(view);
        }
    }

    private PromisedTask<?, Float, NetworkFile.UploadFileResult> coverUploadTask = null;

    private boolean coverUploaded;

    /**
     * Progress is the cover state (0 or 1) when a SKU cover exists, otherwise the fraction of
     * fragments no longer incomplete. Scaling by 0.9 keeps the bar short of full until the post
     * request succeeds, whose handler shows 1.0. Example: 4 fragments with 1 incomplete gives 3/4
     * * 0.9 = 0.675, so nothing is sent; when all are done it is exactly 0.9 and the request
     * starts. Returns true only when a request was started.
     */
    private boolean updateProgress() {
        float progress = 0;
        if (hasSkuCover) {
            progress += coverUploaded ? 1 : 0;
        } else {
            progress += (postFragments.size() - incompleteFragments.size()) / (float) postFragments.size();
        }
        progress *= 0.9f;
        Log.d(incompleteFragments.size(), ", ", coverFile != null, ", ", extraFile != null, ", ", progress);
        if (isPosting) {
            showProgressDialog(dialogTitle, progress, cancelPostingListener, null);

            if (progress >= 0.9f) {
                if (isEditing) {
                    updatePost();
                } else {
                    createPost();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the edit flags and share data from the intent, then picks one start-up path: populate
     * from the passed post JSON, fetch the post by ID, or open full-review mode when the intent
     * asked for it. All three are skipped when a saved state exists, since onRestoreInstanceState
     * refills the screen then.
     */
    private void initFromIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        long originalPostId = -1;
        CompletePost completePost = null;
        if (intent != null) {
            forceToFeed = intent.getBooleanExtra("IsForceToFeed", false);
            originalPostId = intent.getLongExtra("PostId", -1L);
            String objJson = intent.getStringExtra("CompletePost");
            if (objJson != null) {
                completePost = Model.fromJson(CompletePost.class, objJson);
                isEditing = true;
                originalPost = completePost;
            }
            // A post ID alone also means editing, even without the post JSON; the post is then
            // fetched by loadPostById below.
            if (originalPostId != -1L) {
                isEditing = true;
            }
        }
        setTopBarTitle(isEditing ? StringResourceIds.bc_product_review_edit_title : StringResourceIds.bc_product_review_title);
        // Only the back button at first; refreshTopBar adds the title and the right button once a
        // rating exists.
        getTopBar().setButtons(TopBarFragment.BUTTON_BACK, TopBarFragment.Anchor.DEFAULT, 0, TopBarFragment.TopBarStyle.DEFAULT);

        if (intent != null) {
            final String action = intent.getAction();
            final String type = intent.getType();

            String extraTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
            if (extraTitle != null) {
                titleInput.setText(extraTitle);
            }

            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

            // Handles shared images from ACTION_SEND, ACTION_SEND_MULTIPLE or the
            // "com.renvivel.action.BCPOST" action, and only when the MIME type starts with
            // "image/".
            if ((Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) ||
                ((Intent.ACTION_SEND_MULTIPLE.equals(action) || "com.renvivel.action.BCPOST".equals(action)) &&
                        type != null && type.startsWith("image/"))) {
                handleSharedStream(intent);
            }
        }
        dialogTitle = getString(StringResourceIds.bc_write_post_dialog_title);

        if (completePost != null && savedInstanceState == null) {
            populateFromPost(completePost);
        } else if (completePost == null && originalPostId != -1L && savedInstanceState == null) {
            loadPostById(originalPostId);
        } else if (isFullReview && savedInstanceState == null) {
            enableFullReview();
            addPostFragment();
        }
    }

    /**
     * Gets an account token first, then asks for confirmation, then deletes the post with postId.
     * On success it notifies post refresh listeners, sets result code 48257 and leaves. Token
     * failure or cancel only shows debug toasts.
     */
    private void deletePost() {
        AccountManager.requestAccountToken(this, new AccountManager.AccountCallback() {
            @Override
            public void onFailure() {
                ToastUtils.showDebug("Get AccountToken Fail");
            }

            @Override
            public void onCancel() {
                ToastUtils.showDebug("Get AccountToken Cancel");
            }

            @Override
            public void onSuccess(final String token) {
                if (token != null) {
                    AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(WriteProductReviewActivity.this);
                    builder.useNoTitleStyle();
                    builder.setNegativeButton(StringResourceIds.bc_post_cancel, null);
                    builder.setPositiveButton(StringResourceIds.bc_post_delete,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WriteProductReviewActivity.this.showWaitingDialog();

                                    NetworkPost.deletePost(token, postId).done(new PromisedTask.TaskCallback<Void>() {
                                        @Override
                                        protected void onDone(Void response) {
                                            WriteProductReviewActivity.this.dismissWaitingDialog();
                                            RefreshManager.postRefreshEvent.notifyListeners(null);
                                            WriteProductReviewActivity.this.setResult(48257);
                                            // super.handleBack skips this class's handleBack,
                                            // which would log a back event and could ask about
                                            // discarding.
                                            WriteProductReviewActivity.super.handleBack();
                                        }

                                        @Override
                                        protected void onCancelled() {
                                            WriteProductReviewActivity.this.dismissWaitingDialog();
                                        }

                                        @Override
                                        protected void onError(int error) {
                                            WriteProductReviewActivity.this.dismissWaitingDialog();
                                            WriteProductReviewActivity.this.handleError(error);
                                            Log.e("DeletePost: ", error);
                                        }
                                    });
                                }
                            });
                    builder.setMessage(StringResourceIds.bc_post_delete_confirm_text);
                    builder.show();
                }
            }
        });
    }

    /**
     * Asks for an account with the write-posts register prompt. On success it hides the
     * rating-only panel, shows the full-review panel, starts the review circle lookup, builds the
     * color grid and stores the token. On failure or cancel the screen stays in rating-only mode.
     */
    private void enableFullReview() {
        RegisterEvent.setSource("input_review");
        AccountManager.requestAccountToken(this, ResUtils.getString(StringResourceIds.bc_promote_register_title_write_posts), new AccountManager.AccountCallback() {
            @Override
            public void onFailure() {
                ToastUtils.showDebug("getAccountToken Fail");
            }

            @Override
            public void onCancel() {
                ToastUtils.showDebug("getAccountToken Cancel");
            }

            @Override
            public void onSuccess(String token) {
                // ratingBar is null when bindSkuInfo returned early, and then the rating counts as
                // 0.
                float rating = ratingBar != null ? ratingBar.getRating() : 0.0f;
                hasRating = rating > 0.0f;

                ratingOnlyPanel.setVisibility(View.GONE);
                fullReviewPanel.setVisibility(View.VISIBLE);

                isFullReview = true;
                // The returned ID is ignored here: the call only starts the lookup, whose task
                // stores reviewCircle and refreshes the top bar.
                getReviewCircleId(true);
                setupColorGrid();
                accountToken = token;
            }
        }, null, 0L);

    }

    private void refreshTopBar() {
        // Wrapped in runOnUiThread because findCircleByType calls this from inside a task's run.
        // With hasRating false it leaves the bar unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasRating) {
                    getTopBar().setButtons(TopBarFragment.BUTTON_BACK | TopBarFragment.BUTTON_TITLE | TopBarFragment.BUTTON_RIGHT_TEXT, TopBarFragment.Anchor.DEFAULT, 0, TopBarFragment.TopBarStyle.DEFAULT);
                    getTopBar().setRightButtonText(isEditing ? StringResourceIds.bc_top_bar_save_btn : StringResourceIds.bc_top_bar_submit_btn);
                }
            }
        });
    }

    /**
     * Returns the cached circle ID, or -1 when the user is not signed in or the circle is not
     * known yet. With isAsync true each uncached call starts a new lookup and returns -1 at once;
     * with false it blocks on the lookup and then reads the cached field. Example: the first call
     * with true returns -1, and a later call after the lookup finished returns the stored ID.
     */
    private long getReviewCircleId(boolean isAsync) {
        if (reviewCircle != null && reviewCircle.id != null) {
            return reviewCircle.id;
        }
        Long userId = AccountManager.getUserId();
        if (userId == null) {
            return -1;
        }
        PromisedTask task = findCircleByType(userId, "MY_REVIEWS");
        // In async mode the circle is resolved later, so no ID is available yet.
        if (isAsync)
            return -1;

        try {
            task.get();
        } catch (Exception e) {
            Log.e(e);
        }
        return reviewCircle != null && reviewCircle.id != null ? reviewCircle.id : -1;
    }

    /**
     * Builds the post from the current screen. keepUids true is used for saved state and leaves
     * user-defined tags in place; false is used for network requests and extracts them. With a SKU
     * cover, the main post is built from the title, content, cover and extra file. Without one,
     * the main post takes its attachments and tags from the first fragment, each later fragment
     * becomes a sub-post, and cover and extra files are appended to the main post's attachments.
     */
    private CompletePost buildCompletePost(boolean keepUids) {
        Post mainPost = null;
        ArrayList<SubPost> subPostList = new ArrayList<>();
        if (hasSkuCover) {
            mainPost = new Post();
            mainPost.postId = postId;
            mainPost.title = getPostTitle();
            mainPost.content = contentInput.getText().toString();
            mainPost.attachments = new PostBase.PostAttachments();
            mainPost.attachments.files = new ArrayList<>();
            if (coverFile != null) {
                mainPost.attachments.files.add(coverFile);
            }
            if (extraFile != null) {
                mainPost.attachments.files.add(extraFile);
            }
            mainPost.circleIds = new ArrayList<>();
            // Passing true takes the circle cached by the lookup that full review started, without
            // waiting for the network on the UI thread.
            mainPost.circleIds.add(getReviewCircleId(true));

            mainPost.tags = new Tags();
            mainPost.tags.skuTag = buildSkuTag();
            mainPost.tags.keywords = buildKeywords();
        }
        // Each fragment builds its own post; the first one becomes the main post when there is no
        // SKU cover, and every later one becomes a sub-post.
        if (postFragments != null && !postFragments.isEmpty()) {
            for (WritePostFragment writePostFragment : postFragments) {
            PostBase subPost = writePostFragment.buildPost(keepUids);
            if (subPost == null)
                Log.w("subPost == null");

            if (mainPost == null) {
                mainPost = new Post();
                mainPost.postId = postId;
                mainPost.title = getPostTitle();
                mainPost.content = contentInput.getText().toString();
                if (subPost != null) {
                    mainPost.attachments = subPost.attachments;
                }
                // Cover and extra files are added only when the first fragment gave an attachment
                // list to add them to.
                if (coverFile != null && mainPost.attachments != null && mainPost.attachments.files != null) {
                    mainPost.attachments.files.add(coverFile);
                }
                if (extraFile != null && mainPost.attachments != null && mainPost.attachments.files != null) {
                    mainPost.attachments.files.add(extraFile);
                }
                mainPost.circleIds = new ArrayList<>();
                mainPost.circleIds.add(getReviewCircleId(true));
                if (subPost != null && subPost.tags != null) {
                    mainPost.tags = subPost.tags;
                } else {
                    mainPost.tags = new Tags();
                }
                mainPost.tags.skuTag = buildSkuTag();
                mainPost.tags.keywords = buildKeywords();
            } else if (!hasSkuCover && subPost != null) {
                subPostList.add((SubPost) subPost);
            }
            }
        }
        // Requests get user-defined tags extracted; saved state keeps them in place so they
        // survive recreation unchanged.
        if (mainPost != null && !keepUids)
            mainPost.extractUserDefTags();

        CompletePost completePost = new CompletePost();
        completePost.mainPost = mainPost;
        completePost.subPosts = subPostList;
        return completePost;
    }

    /**
     * Collects the brand name, the SKU long name and the selected item's nameL, in that order,
     * skipping nulls. Returns null without SKU info and an empty list when all three are missing.
     */
    private ArrayList<String> buildKeywords() {
        if (skuInfo == null) {
            return null;
        }
        ArrayList<String> keywords = new ArrayList<>();
        if (skuInfo.brandName != null) {
            keywords.add(skuInfo.brandName);
        }
        if (skuInfo.metadata != null) {
            if (skuInfo.metadata.skuLongName != null) {
                keywords.add(skuInfo.metadata.skuLongName);
            }
        }
        if (selectedSkuItem != null) {
            if (selectedSkuItem.nameL != null) {
                keywords.add(selectedSkuItem.nameL);
            }
        }
        return keywords;
    }

    /**
     * Falls back to the default title pattern filled with the brand and the category name when the
     * user left the title empty; with no SKU info the empty title is kept.
     */
    private String getPostTitle() {
        String postTitle = titleInput.getText().toString();
        if (postTitle.isEmpty() && skuInfo != null) {
            String pattern = getString(StringResourceIds.bc_write_product_review_default_post_title);
            postTitle = String.format(pattern, skuInfo.brandName, skuInfo.categoryName);
            ToastUtils.showDebug("Title: " + postTitle);
        }
        return postTitle;
    }

    private String formatSkuTitle(String skuTitle) {
        if (skuTitle == null) {
            return "";
        }
        return String.format(getString(StringResourceIds.bc_write_product_review_default_title), skuTitle);
    }

    /**
     * Turns the current post into an edit request. The main post is always sent. Unless it has a
     * source or URL, sub-posts without an ID go to newSubPosts, those with an ID to
     * updatedSubPosts, and IDs of the original post that are no longer present go to
     * deletedSubPosts as ID-only entries. Example: original sub-posts 11 and 12, now 11 and one
     * new one, gives new [the new one], updated [11], deleted [12]. Returns null when there is no
     * main post.
     */
    private NetworkPost.PostUpdateRequest buildUpdatePost() {
        CompletePost completePost = buildCompletePost(false);
        NetworkPost.PostUpdateRequest result = null;
        if (completePost.mainPost != null) {
            result = new NetworkPost.PostUpdateRequest();
            result.mainPost = completePost.mainPost;
            if (!result.mainPost.hasSourceOrUrl()) {
                if (completePost.subPosts != null) {
                    Iterator<SubPost> iterator = completePost.subPosts.iterator();
                    while (iterator.hasNext()) {
                        SubPost sp = iterator.next();
                        if (sp != null && sp.subPostId == null) {
                            // Moving new sub-posts out of the list leaves only existing ones
                            // behind, which is what updatedSubPosts and the deletion check below
                            // rely on.
                            iterator.remove();
                            if (result.newSubPosts == null)
                                result.newSubPosts = new ArrayList<SubPost>();
                            result.newSubPosts.add(sp);
                        }
                    }
                }
                if (!CollectionUtils.isEmpty(completePost.subPosts))
                    result.updatedSubPosts = completePost.subPosts;
                if (originalPost != null && originalPost.subPosts != null) {
                    for (SubPost op : originalPost.subPosts) {
                        if (op != null && op.subPostId != null) {
                            boolean found = false;
                            if (completePost.subPosts != null) {
                                for (SubPost sp : completePost.subPosts) {
                                    if (sp != null && op.subPostId.equals(sp.subPostId)) {
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            if (!found) {
                                if (result.deletedSubPosts == null)
                                    result.deletedSubPosts = new ArrayList<SubPost>();
                                SubPost sp = new SubPost();
                                sp.subPostId = op.subPostId;
                                result.deletedSubPosts.add(sp);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Combines the SKU, the selected color item and the truncated rating; returns null until SKU
     * info is loaded.
     */
    private Tags.SkuTag buildSkuTag() {
        if (skuInfo == null) {
            return null;
        }
        int rating = (int) ratingBar.getRating();
        return Tags.SkuTag.create(skuInfo, selectedSkuItem, rating);
    }

    /**
     * With requestFinish true it is the success path: optional feed tab, RESULT_OK, leave.
     * Otherwise an edit leaves with RESULT_CANCELED at once, a new review with empty title and
     * body leaves without setting a result, and any other case asks before discarding. The
     * negative button leaves with RESULT_CANCELED; the positive button only closes the dialog.
     */
    private void finishReview(boolean requestFinish) {
        isPosting = false;
        if (requestFinish) {
            if (forceToFeed) {
                Intents.openHomeTab(this, Intents.TabMode.TRENDING_MODE);
            }
            setResult(RESULT_OK);
            super.handleBack();
            return;
        }
        if (isEditing) {
            setResult(RESULT_CANCELED);
            super.handleBack();
            return;
        }
        if (contentInput.length() == 0 && titleInput.length() == 0) {
            super.handleBack();
            return;
        }
        AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(this);
        builder.useNoTitleStyle();
        builder.setNegativeButton(StringResourceIds.bc_write_post_cancel_postive_option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setResult(RESULT_CANCELED);
                WriteProductReviewActivity.super.handleBack();
            }
        });
        builder.setPositiveButton(StringResourceIds.bc_write_post_cancel_nagtive_option, null);
        builder.setMessage(StringResourceIds.bc_write_post_cancel_desc);
        builder.show();
    }

    /**
     * A single EXTRA_STREAM Uri is tried first and a Uri list second. Either way the URIs become
     * strings and are added with plusNow true, so they fill fragments from index 0.
     */
    private void handleSharedStream(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            ArrayList<String> choices = new ArrayList<>();
            choices.add(imageUri.toString());
            applyImagePaths(choices, true);
        } else {
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (imageUris != null) {
                ArrayList<String> choices = new ArrayList<>();
                for (Uri uri : imageUris) {
                    choices.add(uri.toString());
                }
                applyImagePaths(choices, true);
            }
        }
    }

    /**
     * Reads the item index, the full-review flag (keeping the current value when the extra is
     * absent) and the SKU. A "skuInfo" JSON extra is bound and the callback runs at once;
     * otherwise the SKU is fetched by "bcSkuId" (0 when absent), and the callback runs only when
     * the result holds SKU info. Without an intent the callback never runs.
     */
    private void loadSkuThen(final Runnable callback) {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        selectedItemIndex = intent.getIntExtra("itemIndex", -1);
        isFullReview = intent.getBooleanExtra("isFullReview", isFullReview);
        final String skuInfoJson = intent.getStringExtra("skuInfo");
        if (skuInfoJson != null) {
            skuInfo = Model.fromJson(Sku.SkuInfo.class, skuInfoJson);
            bindSkuInfo();
            callback.run();
        } else {
            long bcSkuId = intent.getLongExtra("bcSkuId", 0);
            PromisedTask task = NetworkProduct.getSkuInfo(bcSkuId, AccountManager.getUserId());
            task.done(new PromisedTask.TaskCallback<NetworkProduct.GetSkuInfoResult>() {
                @Override
                protected void onDone(NetworkProduct.GetSkuInfoResult result) {
                    if (result != null && result.results != null) {
                        skuInfo = result.results;
                        bindSkuInfo();
                        callback.run();
                    }
                }
            });
        }
    }

    /**
     * Fills the product header and is the only place ratingBar is assigned, so it stays null when
     * the header or the SKU metadata is missing. The stored rating is set before the listener is
     * attached, so that initial value does not call refreshTopBar.
     */
    private void bindSkuInfo() {
        View layout = findViewById(BeautyCircleResourceIds.product_info);
        if (layout == null)
            return;
        if (skuInfo == null || skuInfo.metadata == null)
            return;

        PfImageView thumb = (PfImageView) layout.findViewById(BeautyCircleResourceIds.product_thumb);
        TextView productName = (TextView) layout.findViewById(BeautyCircleResourceIds.product_name);
        TextView brandName = (TextView) layout.findViewById(BeautyCircleResourceIds.brand_name);
        ratingBar = (RatingBar) layout.findViewById(BeautyCircleResourceIds.product_rating);

        thumb.setImageURI(skuInfo.imgOri);
        productName.setText(skuInfo.metadata.skuName);
        brandName.setText(skuInfo.brandName);
        if (skuInfo.curRating != null) {
            ratingBar.setRating(skuInfo.curRating);
            hasRating = skuInfo.curRating > 0;
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                hasRating = rating > 0.0f;
                refreshTopBar();
            }
        });
    }

    /**
     * Builds the color grid from the SKU items, using the first item to choose the item layout. A
     * click stores the item and its index. A preselected index from the intent or from
     * selectSkuItemByGuid is applied only when inside the range, so the default -1 selects
     * nothing.
     */
    private void setupColorGrid() {
        colorItemsView = (HorizontalGridView) findViewById(BeautyCircleResourceIds.color_items);
        if (colorItemsView != null && skuInfo != null && skuInfo.metadata != null && skuInfo.metadata.skuItems != null) {
            skuItemAdapter = new SkuItemAdapter(this, SkuItemAdapter.getLayoutResId(skuInfo.metadata.skuItems.get(0)));
            skuItemAdapter.addAll(skuInfo.metadata.skuItems);
            colorItemsView.setAdapter(skuItemAdapter);
            colorItemsView.setChoiceMode(HorizontalGridView.CHOICE_MODE_SINGLE);
            colorItemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedSkuItem = skuItemAdapter.getItem(position);
                    selectedItemIndex = position;
                    colorItemsView.setSelection(selectedItemIndex);
                }
            });
            if (selectedItemIndex >= 0 && selectedItemIndex < skuItemAdapter.getCount()) {
                selectedSkuItem = skuItemAdapter.getItem(selectedItemIndex);
                colorItemsView.setItemChecked(selectedItemIndex, true);
                colorItemsView.setSelection(selectedItemIndex);
            }
        }
    }

    /**
     * Fills the screen from an existing post: switches to full-review mode, shows the delete
     * button when editing, selects the tagged color item, sets title and text, then adds one
     * fragment for the main post and one per sub-post. The same long-content flag from the main
     * post goes to every fragment. isLoadingPost blocks submits while this runs.
     */
    private void populateFromPost(CompletePost completePost) {
        if (completePost == null)
            return;

        isLoadingPost = true;
        enableFullReview();

        if (isEditing) {
            deletePostButton.setVisibility(View.VISIBLE);
            deletePostButton.setOnClickListener(deleteClickListener);
        }

        Post mainPost = completePost.mainPost;
        if (mainPost != null) {
            postId = mainPost.postId;
            if (mainPost.tags != null && mainPost.tags.skuTag != null && mainPost.tags.skuTag.item != null) {
                selectSkuItemByGuid(mainPost.tags.skuTag.item.guid);
            }
            titleInput.setText(mainPost.title);
            contentInput.setText(mainPost.content);
            if (mainPost.postType != null) {
                postType = mainPost.postType;
            }

            boolean hasLongContent = mainPost.getEditState() != 0;
            WritePostFragment fragment = addPostFragment();
            fragment.bindPost(mainPost, hasLongContent);

            if (completePost.subPosts != null) {
                for (SubPost subPost : completePost.subPosts) {
                    fragment = addPostFragment();
                    fragment.bindPost(subPost, hasLongContent);
                }
            }
        }

        isLoadingPost = false;
    }

    /**
     * Chains a circle list request for the user into a task that picks the first non-null circle
     * whose defaultType equals type. The result, or null when none match, is stored in
     * reviewCircle and the top bar is refreshed. A missing list reports an error instead and
     * returns null.
     */
    private PromisedTask<?, ?, CircleBasic> findCircleByType(long userId, final String type) {
        final PromisedTask taskInner = NetworkCircle.listCircles(userId, userId);
        PromisedTask taskNamesCircleList = new PromisedTask<ListResult<CircleBasic>, Void, CircleBasic>() {
            @Override
            protected CircleBasic run(ListResult<CircleBasic> listResult) {
                CircleBasic result = null;
                if (listResult != null && listResult.results != null) {
                    for (CircleBasic c : listResult.results) {
                        if (c == null)
                            continue;
                        if (c.defaultType != null && type.equals(c.defaultType)) {
                            result = c;
                            break;
                        }
                    }
                } else {
                    onError(-2147483645);
                    return null;
                }
                reviewCircle = result;
                refreshTopBar();
                return result;
            }
        };
        taskInner.then(taskNamesCircleList);
        return taskNamesCircleList;
    }

    /**
     * Shows a waiting dialog while the post loads. On success the post becomes originalPost and
     * fills the screen. Cancellation is routed to onError, so it also dismisses the dialog and
     * shows a message. Error 524 shows the post-unavailable dialog; any other error shows a
     * message whose OK button leaves the screen.
     */
    private void loadPostById(long postId) {
        showWaitingDialog();
        NetworkPost.queryCompletePost(AccountManager.getUserId(), postId, null)
                .done(new PromisedTask.TaskCallback<CompletePost>() {
                       @Override
                       protected void onCancelled() {
                           onError(PromisedTask.ERROR_CANCELLED);
                       }

                       @Override
                       protected void onDone(CompletePost result) {
                           if (result != null && result.mainPost != null) {
                               originalPost = result;
                               populateFromPost(result);
                           }
                           WriteProductReviewActivity.this.dismissWaitingDialog();
                       }

                       @Override
                       protected void onError(int error) {
                           WriteProductReviewActivity.this.dismissWaitingDialog();
                           if (error == 524) {
                               DialogUtils.showPostUnavailableDialog(WriteProductReviewActivity.this, true);
                           } else {
                               AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(WriteProductReviewActivity.this);
                               builder.useNoTitleStyle();
                               builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       WriteProductReviewActivity.super.handleBack();
                                   }
                               });
                               builder.setMessage(StringResourceIds.bc_dialog_message_post_not_existed);
                               builder.show();
                           }
                       }
                   }
            );
    }

    /**
     * Sends a new post once all uploads are done. It stops when posting was cancelled or no
     * account token exists, builds the request with user tags extracted, logs one hashtag event
     * per user tag and sends it with postType. On success the dialog shows full progress, then the
     * rating is sent with the new post ID and a confirmation dialog finishes the screen when
     * dismissed with OK.
     */
    private void createPost() {
        Log.v("Check is posting");
        if (!isPosting)
            return;
        Log.v("Check is sign in");
        final String token = AccountManager.getAccountToken();
        if (token == null) {
            dismissWaitingDialog();
            AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(this);
            builder.useNoTitleStyle();
            builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
            builder.setMessage(StringResourceIds.bc_write_post_message_must_sign_in);
            builder.show();
            isPosting = false;
            return;
        }

        Log.v("Start sending creatPosts request");
        final CompletePost requestPost = buildCompletePost(false);

        Log.d("Sending createPosts");
        prepareToSend();
        if (requestPost != null && requestPost.mainPost != null && requestPost.mainPost.tags != null && requestPost.mainPost.tags.userDefTags != null) {
            for (String tag : requestPost.mainPost.tags.userDefTags) {
                new HashtagEvent("create", tag);
            }
        }
        PromisedTask task = PointManager.createPostTask(token, "native_posting", postType, requestPost.mainPost, requestPost.subPosts);
        task.done(new PromisedTask.TaskCallback<NetworkPost.CreatePostsResult>() {
            @Override
            protected void onDone(final NetworkPost.CreatePostsResult result) {
                new BC_CreatePost_From_UsageEvent("create_success");
                Log.d("createPosts success");
                WriteProductReviewActivity.this.showProgressDialog(dialogTitle, 1.0f, cancelPostingListener,
                        new Runnable() {
                            @Override
                            public void run() {
                                WriteProductReviewActivity.this.dismissWaitingDialog();
                                isPosting = false;
                                Long postId = null;
                                if (result != null) {
                                    NetworkPost.CreatePostResult mainPost = result.mainPost;
                                    if (mainPost != null) {
                                        postId = mainPost.postId;
                                    }
                                }
                                // The rating task is not observed here, so the confirmation dialog
                                // appears whether or not the rating update succeeds.
                                submitRating(postId);
                                AlertDialog.Builder builder = new AlertDialog.StyledBuilder(WriteProductReviewActivity.this);
                                builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishReview(true);
                                    }
                                });
                                builder.setTitle(StringResourceIds.bc_product_review_apply_pure_title);
                                builder.setMessage(StringResourceIds.bc_product_review_apply_pure_desc);
                                builder.show();
                                RefreshManager.postRefreshEvent.notifyListeners(null);
                            }
                        }
                );
            }

            @Override
            protected void onCancelled() {
                Log.d("Requesting createPosts cancelled.");
                WriteProductReviewActivity.this.dismissWaitingDialog();
                isPosting = false;
            }

            @Override
            protected void onError(int error) {
                Log.e("Requesting createPosts error:", error);
                // The error code's mapped text is appended to the generic failure message.
                String errorMsg = getResources().getString(StringResourceIds.bc_write_post_message_create_post_fail);
                errorMsg += NetworkUser.ErrorCodeMapper.format(error);
                AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(WriteProductReviewActivity.this);
                builder.useNoTitleStyle();
                builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                builder.setMessage(errorMsg);
                builder.show();
                WriteProductReviewActivity.this.dismissWaitingDialog();
                isPosting = false;
            }
        });
    }

    /**
     * Same gates as createPost, but sends the diff built by buildUpdatePost. Success is reported
     * only after the rating update, if one is sent, also succeeds.
     */
    private void updatePost() {
        Log.v("Check is posting");
        if (!isPosting)
            return;
        Log.v("Check is sign in");
        final String token = AccountManager.getAccountToken();
        if (token == null) {
            dismissWaitingDialog();
            AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(this);
            builder.useNoTitleStyle();
            builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
            builder.setMessage(StringResourceIds.bc_write_post_message_must_sign_in);
            builder.show();
            isPosting = false;
            return;
        }

        Log.v("Start sending updatePosts request");
        // Built only here, after all uploads, so the request carries the final file IDs of the
        // fragments and the cover.
        final NetworkPost.PostUpdateRequest requestPost = buildUpdatePost();

        Log.d("Sending updatePosts");
        prepareToSend();
        PromisedTask task = NetworkPost.updatePosts(token, null, requestPost);
        task.done(new PromisedTask.TaskCallback<NetworkPost.CreatePostsResult>() {
            @Override
            protected void onDone(final NetworkPost.CreatePostsResult result) {
                Log.d("updatePosts success");
                WriteProductReviewActivity.this.showProgressDialog(dialogTitle, 1.0f, cancelPostingListener,
                        new Runnable() {
                            @Override
                            public void run() {
                                WriteProductReviewActivity.this.dismissWaitingDialog();
                                isPosting = false;
                                Long postId = null;
                                if (result != null) {
                                    NetworkPost.CreatePostResult mainPost = result.mainPost;
                                    if (mainPost != null) {
                                        postId = mainPost.postId;
                                    }
                                }
                                // With no rating, no rating request is made and the edit is
                                // reported at once.
                                PromisedTask<?, ?, NetworkProduct.UpdateRatingResult> task = submitRating(postId);
                                if (task == null) {
                                    ToastUtils.showResource(StringResourceIds.bc_write_post_edit_success);
                                    RefreshManager.postRefreshEvent.notifyListeners(null);
                                    finishReview(true);
                                } else {
                                    task.done(new PromisedTask.TaskCallback<NetworkProduct.UpdateRatingResult>() {
                                        @Override
                                        protected void onDone(NetworkProduct.UpdateRatingResult updateRatingResult) {
                                            ToastUtils.showResource(StringResourceIds.bc_write_post_edit_success);
                                            RefreshManager.postRefreshEvent.notifyListeners(null);
                                            finishReview(true);
                                        }

                                        // A failed rating update shows a network error toast and
                                        // does not finish the screen, although the post itself was
                                        // already updated.
                                        @Override
                                        protected void onError(int error) {
                                            ToastUtils.showResource(StringResourceIds.bc_error_network_error);
                                            super.onError(error);
                                        }
                                    });
                                }
                            }
                        }
                );
            }

            @Override
            protected void onCancelled() {
                Log.d("Requesting updatePosts cancelled.");
                WriteProductReviewActivity.this.dismissWaitingDialog();
                isPosting = false;
            }

            @Override
            protected void onError(int error) {
                Log.e("Requesting updatePosts error:", error);
                String errorMsg = getResources().getString(StringResourceIds.bc_write_post_message_edit_post_fail);
                errorMsg += NetworkUser.ErrorCodeMapper.format(error);
                AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(WriteProductReviewActivity.this);
                builder.useNoTitleStyle();
                builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                builder.setMessage(errorMsg);
                builder.show();
                WriteProductReviewActivity.this.dismissWaitingDialog();
                isPosting = false;
            }
        });
    }

    /**
     * Finds the SKU item with the given guid inside a task and stores its index and item. When
     * found and the color grid already exists, the grid is clicked at that index so its selection
     * matches. Returns false for a missing SKU, no items or an empty guid. The task is returned so
     * callers can wait on it.
     */
    public PromisedTask<?, ?, ?> selectSkuItemByGuid(String guid) {
        PromisedTask<Void, Void, Boolean> task = new PromisedTask<Void, Void, Boolean>() {
            @Override
            protected Boolean run(Void aVoid) {
                if (skuInfo == null || skuInfo.metadata == null) {
                    return false;
                }
                ArrayList<Sku.SkuItem> skuItems = skuInfo.metadata.skuItems;
                if (skuItems == null || skuItems.isEmpty() || TextUtils.isEmpty(guid)) {
                    return false;
                }
                for (int i = 0; i < skuItems.size(); i++) {
                    Sku.SkuItem item = skuItems.get(i);
                    if (item != null && guid.equals(item.guid)) {
                        selectedItemIndex = i;
                        selectedSkuItem = item;
                        return true;
                    }
                }
                return false;
            }

            @Override
            synchronized protected void onResult(Boolean found) {
                if (Boolean.TRUE.equals(found) && colorItemsView != null && skuItemAdapter != null) {
                    colorItemsView.performItemClick(null, selectedItemIndex, skuItemAdapter.getItemId(selectedItemIndex));
                }
                super.onResult(found);
            }
        };
        task.execute(null);
        return task;
    }
}
