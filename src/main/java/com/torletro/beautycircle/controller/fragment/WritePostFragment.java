package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.SubPost;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.utility.ImageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.util.ArrayList;

import w.PfImageView;

/**
 * One item of the post editor: a photo (or video) with its description. It is not a framework
 * fragment: its owner creates its view into a layout, binds an existing (sub-)post into it or
 * gives it a chosen image, asks it to upload the image, and builds a sub-post from it. The owner
 * hears through {@link PostItemListener} when the item becomes complete (nothing left to upload)
 * or incomplete, changes, is removed or fails to upload.
 */
public class WritePostFragment {

    /** What the owner hears from an item. */
    public interface PostItemListener {
        /** Upload progress of the item's image, 0 to 1. */
        void onProgress(Float progress);

        /** The item asks to be taken out of the editor. */
        void onRemoved(WritePostFragment fragment);

        /** The item has (true) or has not (false) everything it needs uploaded. */
        void onCompleteChanged(WritePostFragment fragment, boolean isCompleted);

        /** The image or the text of the item changed. */
        void onItemChanged(WritePostFragment fragment);

        /** The upload of the item's image failed. */
        void onFailed(WritePostFragment fragment);
    }

    /** The item shows its photo and its description. */
    public static final int MODE_PHOTO_AND_TEXT = 0;
    /** The item shows its description only. */
    public static final int MODE_TEXT_ONLY = 1;

    private final Activity activity;
    private final boolean isVideo;
    private final boolean removable;
    private int mode = MODE_PHOTO_AND_TEXT;
    private boolean editable;
    private boolean visible;
    private boolean expanded = true;
    private PostItemListener listener;

    private View view;
    private PfImageView photoView;
    private TextView photoHint;
    private View photoLayout;
    private EditText textInput;
    private View separator;
    private View removeButton;

    /** The local image chosen for the item (null: none or the bound post's own). */
    private Uri imageUri;
    private String text;
    /** The sub-post bound into the item: its id and tags are kept when the item is built again. */
    private Long subPostId;
    private Tags boundTags;
    /** The file of the item on the server: the bound post's file, or the uploaded image. */
    private PostBase.PostAttachmentFile uploadedFile;
    private PromisedTask<?, ?, ?> uploadTask;

    public WritePostFragment(Activity activity, boolean isVideo, boolean removable) {
        this.activity = activity;
        this.isVideo = isVideo;
        this.removable = removable;
    }

    public void setMode(int mode) {
        this.mode = mode;
        refresh();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        refresh();
    }

    public void setListener(PostItemListener listener) {
        this.listener = listener;
    }

    /** Inflates the item's view (not attached to the parent; the owner adds it). */
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        view = inflater.inflate(R.layout.bc_view_item_write_post, parent, false);
        photoLayout = view.findViewById(BeautyCircleResourceIds.write_post_add_photo_layout);
        photoView = (PfImageView) view.findViewById(BeautyCircleResourceIds.write_post_add_photo);
        photoHint = (TextView) view.findViewById(BeautyCircleResourceIds.write_post_add_photo_hint);
        textInput = (EditText) view.findViewById(BeautyCircleResourceIds.write_post_text);
        separator = view.findViewById(BeautyCircleResourceIds.write_post_separator);
        removeButton = view.findViewById(BeautyCircleResourceIds.delete_image_btn);

        textInput.setHint(isVideo ? StringResourceIds.bc_write_post_field_hint_video_description
                : StringResourceIds.bc_write_post_field_hint_photo_description);
        if (text != null) {
            textInput.setText(text);
        }
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                text = s.toString();
                if (listener != null) {
                    listener.onItemChanged(WritePostFragment.this);
                }
            }
        });
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable && activity != null) {
                    // The picker answers the owner screen with "picker_result".
                    Intents.startPhotoPicker(activity, 1);
                }
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemoved(WritePostFragment.this);
                }
            }
        });
        refresh();
        return view;
    }

    public View getView() {
        return view;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Brings the view in line with the item's state (photo, hint, text, buttons). */
    public void refresh() {
        if (view == null) {
            return;
        }
        boolean showPhoto = mode == MODE_PHOTO_AND_TEXT;
        photoLayout.setVisibility(showPhoto ? View.VISIBLE : View.GONE);
        Uri shown = getImageUri();
        if (shown != null) {
            photoView.setImageURI(shown);
            photoView.setVisibility(View.VISIBLE);
            photoHint.setVisibility(View.GONE);
        } else {
            photoView.setVisibility(View.GONE);
            photoHint.setVisibility(View.VISIBLE);
            photoHint.setText(StringResourceIds.bc_write_post_add_photo);
        }
        textInput.setEnabled(editable);
        textInput.setVisibility(expanded || hasDescription() ? View.VISIBLE : View.GONE);
        separator.setVisibility(expanded ? View.VISIBLE : View.GONE);
        removeButton.setVisibility(editable && removable && shown != null ? View.VISIBLE : View.GONE);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Folds the item: an empty description field is hidden until the item is refilled. */
    public void collapse() {
        expanded = false;
        refresh();
    }

    /** A photo chosen for this item in the picker. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> choices = data.getStringArrayListExtra("picker_result");
        if (choices != null && !choices.isEmpty() && !TextUtils.isEmpty(choices.get(0))) {
            setImagePath(choices.get(0));
        }
    }

    /** Gives the item a local image (a file path or a uri): it must be uploaded again. */
    public void setImagePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Uri uri = Uri.parse(path);
        imageUri = uri.getScheme() == null ? Uri.fromFile(new File(path)) : uri;
        uploadedFile = null;
        expanded = true;
        cancelUpload();
        setCompleted(false);
        refresh();
        if (listener != null) {
            listener.onItemChanged(this);
        }
    }

    public void setText(String text) {
        this.text = text;
        if (textInput != null) {
            textInput.setText(text);
        }
    }

    /** The image of the item: the chosen local image, else the bound post's photo; null if none. */
    public Uri getImageUri() {
        if (imageUri != null) {
            return imageUri;
        }
        return uploadedFile != null ? uploadedFile.fileUri : null;
    }

    public boolean hasDescription() {
        return !TextUtils.isEmpty(text != null ? text.trim() : null);
    }

    /**
     * Uploads the chosen image (once). An item with nothing to upload is complete at once. The
     * owner hears onCompleteChanged(true) when done, onFailed when the upload fails.
     */
    public void upload() {
        if (imageUri == null || uploadedFile != null) {
            setCompleted(true);
            return;
        }
        if (uploadTask != null) {
            return;
        }
        final Uri source = imageUri;
        final String token = AccountManager.getAccountToken();
        if (listener != null) {
            listener.onProgress(0f);
        }
        PromisedTask<Void, Void, NetworkFile.UploadFileResult> task = new PromisedTask<Void, Void, NetworkFile.UploadFileResult>() {
            private NetworkFile.Attachment attachment;

            @Override
            protected NetworkFile.UploadFileResult run(Void v) {
                attachment = NetworkFile.createAttachment(source, ImageUtils.CompressSetting.PostPhoto);
                if (attachment == null) {
                    reportError(-2147483647);
                    return null;
                }
                try {
                    return NetworkFile.uploadFile(token, NetworkFile.FileType.Photo, attachment).get();
                } catch (Exception e) {
                    Log.e(e);
                    reportError(-2147483647);
                    return null;
                }
            }

            @Override
            protected synchronized void onResult(NetworkFile.UploadFileResult result) {
                if (uploadTask == this) {
                    uploadTask = null;
                }
                if (source != imageUri) {
                    // Another image was chosen meanwhile.
                    return;
                }
                if (result == null || result.fileId == null) {
                    onUploadFailed();
                    return;
                }
                PostBase.PostAttachmentFile file = new PostBase.PostAttachmentFile();
                file.fileId = result.fileId;
                file.fileType = PostBase.PostAttachmentFile.FileType.PHOTO;
                file.fileUri = source;
                if (attachment != null && attachment.metadata != null) {
                    file.metadata = attachment.metadata.toString();
                }
                uploadedFile = file;
                if (listener != null) {
                    listener.onProgress(1f);
                }
                setCompleted(true);
                super.onResult(result);
            }

            @Override
            protected void onError(int error) {
                if (uploadTask != this) {
                    // A newer upload (or none) belongs to the item now.
                    return;
                }
                uploadTask = null;
                onUploadFailed();
            }
        };
        uploadTask = task;
        task.execute(null);
    }

    private void onUploadFailed() {
        setCompleted(false);
        if (listener != null) {
            listener.onFailed(this);
        }
    }

    private void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

    private void setCompleted(boolean completed) {
        if (listener != null) {
            listener.onCompleteChanged(this, completed);
        }
    }

    /**
     * The item as a sub-post: its description and its uploaded (or bound) photo. keepUids keeps
     * the tags of the bound post as they are (saved state); otherwise the hashtags of the text are
     * extracted into them (requests). Null when the item holds nothing.
     */
    public PostBase buildPost(boolean keepUids) {
        if (!hasDescription() && uploadedFile == null && imageUri == null) {
            return null;
        }
        SubPost post = new SubPost();
        post.subPostId = subPostId;
        post.content = text;
        post.tags = boundTags;
        post.attachments = new PostBase.PostAttachments();
        post.attachments.files = new ArrayList<>();
        if (uploadedFile != null) {
            post.attachments.files.add(uploadedFile);
        } else if (keepUids && imageUri != null) {
            // Not uploaded yet: the saved state keeps the local image.
            PostBase.PostAttachmentFile file = new PostBase.PostAttachmentFile();
            file.fileType = PostBase.PostAttachmentFile.FileType.PHOTO;
            file.fileUri = imageUri;
            post.attachments.files.add(file);
        }
        if (!keepUids) {
            post.extractUserDefTags();
        }
        return post;
    }

    /**
     * Shows an existing post (or sub-post) in the item: its text and its photo, which is on the
     * server already, so the item is complete unless the photo is only local. hasLongContent keeps
     * the description field open.
     */
    public void bindPost(PostBase post, boolean hasLongContent) {
        if (post == null) {
            return;
        }
        subPostId = post instanceof Post ? null : post.subPostId;
        boundTags = post.tags;
        setText(post.content);
        PostBase.PostAttachmentFile file = post.attachments != null ? post.attachments.getFirstPhotoFile() : null;
        imageUri = null;
        uploadedFile = null;
        if (file != null && file.fileId != null) {
            uploadedFile = file;
        } else if (file != null && file.fileUri != null) {
            imageUri = file.fileUri;
        }
        expanded = hasLongContent || hasDescription();
        refresh();
        setCompleted(imageUri == null);
    }
}
