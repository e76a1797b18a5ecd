package com.torletro.beautycircle.controller.activity;

import com.torletro.beautycircle.model.ProductComment;
import com.pf.common.utility.PromisedTask;

/**
 * The answer to the query of the user's own review in ProductReviewActivity: an existing review
 * fills the text and the stars; the busy indicator goes either way.
 */
class ReviewLoadCallback extends PromisedTask.TaskCallback<ProductComment.ProductCommentResult> {
    private final ProductReviewActivity activity;

    ReviewLoadCallback(ProductReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDone(ProductComment.ProductCommentResult result) {
        activity.dismissWaitingDialog();
        ProductComment own = result != null ? result.userComment : null;
        if (own == null || activity.isFinishing()) {
            return;
        }
        if (activity.reviewText != null && own.comment != null) {
            activity.reviewText.setText(own.comment);
        }
        if (activity.ratingBar != null) {
            activity.ratingBar.setRating(own.rating);
        }
    }

    @Override
    protected void onError(int errorCode) {
        activity.dismissWaitingDialog();
    }

    @Override
    protected void onCancelled() {
        activity.dismissWaitingDialog();
    }
}
