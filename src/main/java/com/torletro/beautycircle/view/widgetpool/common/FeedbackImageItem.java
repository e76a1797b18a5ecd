package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.R;

import w.PfImageView;

/**
 * One screenshot attached to a feedback: a thumbnail of the picked image and, unless read-only, a
 * delete button that takes the item off the panel and drops its image (so it is not sent).
 */
public class FeedbackImageItem {

    private final Activity activity;
    private final boolean readOnly;
    private View view;
    private PfImageView imageView;
    private Uri imageUri;

    public FeedbackImageItem(Activity activity, boolean readOnly) {
        this.activity = activity;
        this.readOnly = readOnly;
    }

    /** The item's view, not attached to the parent (the owner adds it). */
    public View createView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bc_view_item_feedback_image, parent, false);
        imageView = (PfImageView) view.findViewById(BeautyCircleResourceIds.comment_picture);
        View delete = view.findViewById(BeautyCircleResourceIds.comment_picture_delete);
        delete.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageUri = null;
                ViewGroup owner = (ViewGroup) view.getParent();
                if (owner != null) {
                    owner.removeView(view);
                }
            }
        });
        if (imageUri != null) {
            imageView.setImageURI(imageUri);
        }
        return view;
    }

    public void setImageUri(Uri uri) {
        imageUri = uri;
        if (imageView != null) {
            imageView.setImageURI(uri);
        }
    }

    /** The picked image; null when none was picked or the item was deleted. */
    public Uri getImageUri() {
        return imageUri;
    }
}
