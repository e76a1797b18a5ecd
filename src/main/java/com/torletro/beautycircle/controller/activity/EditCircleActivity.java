/*
 * Creates, edits or deletes a circle through one form. onCreate fills the form from the intent's
 * circle and decides the mode. The category row starts SelectCategoryActivity, and
 * onActivityResult takes its choice back into categoryId. The save button validates the name, gets
 * an account token and calls create or update. finishSaved builds the result from the form values.
 * The delete button confirms, then deletes. Both network paths share SaveCallback's failure
 * handling.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.CircleType;
import com.torletro.beautycircle.model.network.NetworkCircle;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.renvivel.model.Model;
import com.pf.common.utility.PromisedTask;

import app.dialogs.AlertDialog;

/**
 * Makes a new circle of the user, or (extra "IsEdit") edits or deletes the circle of extra
 * "CircleDetail" (json). The result (RESULT_OK) holds "CircleDetail" (json of the circle as
 * saved) and "CircleId", or "Deleted" true.
 */
public class EditCircleActivity extends BaseActivity {
    /**
     * Lets onActivityResult tell the category picker's answer apart from other results.
     */
    private static final int REQUEST_CATEGORY = 48155;

    /**
     * Null when no circle was passed. When set, finishSaved writes the saved values back into this
     * same object.
     */
    private CircleDetail circle;
    /**
     * True only when the caller asked to edit and the parsed circle has an id; it picks update
     * over create and shows the delete button.
     */
    private boolean isEdit;
    /**
     * Null means no category; it is seeded from the circle and replaced by the picker's choice.
     */
    private Long categoryId;
    private EditText nameText;
    private EditText descText;
    private CompoundButton secretSwitch;
    private TextView categoryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_edit_circle);

        Intent intent = getIntent();
        String json = intent.getStringExtra("CircleDetail");
        circle = json != null ? Model.fromJson(CircleDetail.class, json) : null;
        // A circle without an id still prefills the form but is saved as a new circle.
        isEdit = intent.getBooleanExtra("IsEdit", false) && circle != null && circle.id != null;
        setTopBarTitle(isEdit ? R.string.bc_edit_circle_title_edit : R.string.bc_edit_circle_title);
        getTopBar().showRightButton();
        getTopBar().setRightIconText(R.string.bc_top_bar_save_btn);

        nameText = (EditText) findViewById(R.id.edit_circle_name);
        descText = (EditText) findViewById(R.id.edit_circle_desc);
        secretSwitch = (CompoundButton) findViewById(R.id.edit_circle_secret);
        categoryText = (TextView) findViewById(R.id.edit_circle_category);
        View deleteButton = findViewById(R.id.edit_circle_delete);

        if (circle != null) {
            nameText.setText(circle.circleName);
            descText.setText(circle.description);
            // A null isSecret counts as not secret.
            secretSwitch.setChecked(Boolean.TRUE.equals(circle.isSecret));
            categoryId = circle.circleTypeId;
        }
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(EditCircleActivity.this, SelectCategoryActivity.class);
                // -1 tells the picker that no category is chosen yet.
                pick.putExtra("CategoryId", categoryId != null ? categoryId : -1L);
                startActivityForResult(pick, REQUEST_CATEGORY);
            }
        });
        // Delete is only reachable when editing, so confirmDelete always works on a circle that
        // has an id.
        deleteButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The category changes only on an OK answer that carries a "Category" that parses;
        // cancelling keeps the old one.
        if (requestCode == REQUEST_CATEGORY && resultCode == RESULT_OK && data != null && data.hasExtra("Category")) {
            CircleType type = Model.fromJson(CircleType.class, data.getStringExtra("Category"));
            if (type != null) {
                categoryId = type.id;
                categoryText.setText(type.circleTypeName);
            }
        }
    }

    /** Saves: a name is needed; then creates or updates the circle. */
    @Override
    public void onRightBtnClick(View v) {
        // Trimmed, so a name of only spaces counts as empty and blocks the save.
        final String name = nameText.getText().toString().trim();
        if (name.isEmpty()) {
            DialogUtils.showAlert(this, R.string.bc_edit_circle_message_need_name);
            return;
        }
        // The form values are captured now, so edits made while the token is fetched do not change
        // what is sent.
        final String description = descText.getText().toString().trim();
        final boolean secret = secretSwitch.isChecked();
        AccountManager.requestAccountToken(this, new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(String token) {
                showWaitingDialog();
                if (isEdit) {
                    NetworkCircle.updateCircle(token, circle.id, name, description, categoryId, secret).done(new SaveCallback<Void>() {
                        @Override
                        protected void onSuccess(Void none) {
                            // Update returns no data, so the known circle id is passed on.
                            finishSaved(circle.id, name, description, secret);
                        }
                    });
                } else {
                    NetworkCircle.createCircle(token, name, description, categoryId, secret).done(new SaveCallback<NetworkCircle.CreateCircleResult>() {
                        @Override
                        protected void onSuccess(NetworkCircle.CreateCircleResult result) {
                            // A create result without an id leaves the result without "CircleId";
                            // the circle json then has a null id.
                            finishSaved(result != null ? result.circleId : null, name, description, secret);
                        }
                    });
                }
            }
        });
    }

    private void finishSaved(Long circleId, String name, String description, boolean secret) {
        dismissWaitingDialog();
        // Reuses the loaded circle, keeping its other fields, or starts an empty one for a
        // brand-new circle.
        CircleDetail saved = circle != null ? circle : new CircleDetail();
        saved.id = circleId;
        saved.circleName = name;
        saved.description = description;
        saved.isSecret = secret;
        saved.circleTypeId = categoryId;
        // Keeps the existing creator; only a circle without one gets the current user's id.
        saved.circleCreatorId = saved.circleCreatorId != null ? saved.circleCreatorId : AccountManager.getUserId();
        Intent result = new Intent();
        result.putExtra("CircleDetail", saved.toString());
        if (circleId != null) {
            result.putExtra("CircleId", circleId);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private void confirmDelete() {
        AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(this);
        builder.setTitle(R.string.bc_edit_circle_delete);
        builder.setMessage(R.string.bc_edit_circle_delete_message);
        // A null listener means cancel just closes the dialog.
        builder.setNegativeButton(R.string.bc_post_comment_menu_cancel, null);
        builder.setPositiveButton(R.string.bc_dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountManager.requestAccountToken(EditCircleActivity.this, new AccountManager.AccountCallback() {
                    @Override
                    public void onSuccess(String token) {
                        showWaitingDialog();
                        // Reached only after the user confirms; the circle id comes from the
                        // edited circle.
                        NetworkCircle.deleteCircle(token, circle.id).done(new SaveCallback<Void>() {
                            @Override
                            protected void onSuccess(Void none) {
                                dismissWaitingDialog();
                                Intent result = new Intent();
                                result.putExtra("CircleId", circle.id);
                                result.putExtra("Deleted", true);
                                setResult(RESULT_OK, result);
                                finish();
                            }
                        });
                    }
                });
            }
        });
        builder.show();
    }

    /** Failures of a save or delete: the spinner goes, the failed-action dialog shows. */
    private abstract class SaveCallback<T> extends PromisedTask.TaskCallback<T> {
        /**
         * Only failures are shared here; each call site supplies its own onSuccess.
         */
        @Override
        protected void onFailure(int errorCode) {
            dismissWaitingDialog();
            DialogUtils.showErrorDialog(EditCircleActivity.this, errorCode < 0);
        }
    }
}
