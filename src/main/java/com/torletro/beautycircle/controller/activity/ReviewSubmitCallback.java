package com.torletro.beautycircle.controller.activity;

import android.app.Activity;

import com.torletro.beautycircle.model.network.ProductFilterRepository;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.pf.common.utility.PromisedTask;

/**
 * The account token for a review of ProductReviewActivity arrived: the review (values taken when
 * Done was tapped) is sent. Sent: the screen closes with RESULT_OK; failed: the error dialog. No
 * token (cancelled or failed sign-in): the busy dialog goes and the screen stays.
 */
class ReviewSubmitCallback implements AccountManager.AccountCallback {
    private final ProductReviewActivity activity;
    private final long productId;
    private final String comment;
    private final float rating;

    ReviewSubmitCallback(ProductReviewActivity activity, long productId, String comment, float rating) {
        this.activity = activity;
        this.productId = productId;
        this.comment = comment;
        this.rating = rating;
    }

    @Override
    public void onTokenReceived(String token) {
        activity.isSubmitting = true;
        ProductFilterRepository.createComment(token, productId, comment, rating).done(new PromisedTask.TaskCallback<Void>() {
            @Override
            protected void onDone(Void result) {
                activity.isSubmitting = false;
                activity.dismissWaitingDialog();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            protected void onError(int errorCode) {
                activity.isSubmitting = false;
                activity.dismissWaitingDialog();
                if (!activity.isFinishing()) {
                    DialogUtils.showErrorDialog(activity, errorCode < 0);
                }
            }

            @Override
            protected void onCancelled() {
                activity.isSubmitting = false;
                activity.dismissWaitingDialog();
            }
        });
    }

    @Override
    public void onError() {
        activity.dismissWaitingDialog();
    }

    @Override
    public void onCancel() {
        activity.dismissWaitingDialog();
    }
}
