/*
 * Lets the signed-in user rate and review one product. onCreate sets the top bar with cancel and
 * done buttons, reads the product id, binds the text and rating views, then loads any existing
 * review from this user through ReviewLoadCallback. Pressing the right button checks the rating,
 * shows a waiting dialog and requests an account token. ReviewSubmitCallback receives the product
 * id, comment and rating captured at click time.
 */
package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.renvivel.model.network.account.UserInfo;
import com.torletro.beautycircle.model.network.ProductFilterRepository;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;

public class ProductReviewActivity extends BaseActivity {
    private long productId;
    boolean isSubmitting = false;
    EditText reviewText;
    RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_write_review);

        setTopBarTitle(R.string.bc_product_info_review_title);
        // top bar button flags
        getTopBar().setButtons(TopBarFragment.BUTTON_BACK | TopBarFragment.BUTTON_TITLE | TopBarFragment.BUTTON_RIGHT_ICON | TopBarFragment.BUTTON_LOGO,
                TopBarFragment.TopBarButtonIds.CANCEL_BUTTON_ID,
                TopBarFragment.TopBarButtonIds.DONE_BUTTON_ID, 0);

        // Defaults to -1 when the extra is missing. This id is used both for loading and for
        // submitting.
        productId = getIntent().getLongExtra("ProductId", -1L);

        reviewText = (EditText)findViewById(R.id.write_review_text);
        ratingBar = (RatingBar)findViewById(R.id.write_review_rating_star);

        loadExistingReview();
    }

    @Override
    public void onRightBtnClick(View v) {
        // Values are read once at click time and handed to the callback, so edits made after the
        // click do not change what is submitted.
        final long productId = this.productId;
        final String comment = reviewText.getText().toString();
        final float ratingValue = ratingBar.getRating();

        // Any rating under one star is rejected with an alert and nothing is sent. This includes
        // an untouched bar at 0.
        if (ratingValue < 1.0f) {
            DialogUtils.showAlert(this, R.string.bc_product_review_rating_warning);
        } else {
            // The waiting dialog is shown before the token request so the user sees progress while
            // the callback works.
            showWaitingDialog();
            AccountManager.requestAccountToken(this, new ReviewSubmitCallback(this, productId, comment, ratingValue));
        }
    }

    /**
     * Loads the current user's existing review of this product, if signed in.
     */
    protected void loadExistingReview() {
        UserInfo currentUser = AccountManager.getUserInfo();
        // With no signed-in user, nothing is loaded and the fields stay empty.
        if (currentUser != null) {
            showWaitingDialog();
            // The query passes both this product's id and the current user's id, and
            // ReviewLoadCallback handles the result.
            ProductFilterRepository.listReviews(0, 1, this.productId, currentUser.id)
                    .done(new ReviewLoadCallback(this));
        }
    }

}
