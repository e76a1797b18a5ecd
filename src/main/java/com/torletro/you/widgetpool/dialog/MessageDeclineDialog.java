/*
 * A dialog for declining message requests whose buttons and description depend on Type.
 * DECLINE_DUAL shows decline and decline-and-block side by side, DECLINE_GROUP shows only decline,
 * and DECLINE_ALL shows only decline-all. All three buttons share one click handler, which
 * dismisses the dialog and then calls the listener registered for that button's id. Listeners are
 * read when a click happens, so the setters can be called at any time before the user taps.
 */
package com.torletro.you.widgetpool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torletro.you.DrawableIds;
import com.torletro.you.LayoutRes;
import com.torletro.you.StringIds2;
import com.torletro.you.ViewIds;
import com.torletro.you.database.Group;

public class MessageDeclineDialog extends Dialog {

    private View declineButton;
    private View declineAndBlockButton;
    private View declineAllButton;
    private TextView descriptionView;
    private View.OnClickListener declineListener;
    private View.OnClickListener declineAndBlockListener;
    private View.OnClickListener declineAllListener;

    /**
     * clickHandler is a field initializer and is assigned before this body runs. The buttons it is
     * bound to exist only after setupViews, so setupViews must come first.
     */
    public MessageDeclineDialog(Context context, Type type) {
        super(context);
        setupViews(type);
        bindClickListeners();
    }

    public enum Type {
        DECLINE_DUAL,
        DECLINE_GROUP,
        DECLINE_ALL
    }

    /**
     * The match is exact and case-sensitive: "Dual" gives DECLINE_DUAL, and any other value,
     * including null, gives DECLINE_GROUP. This method never returns DECLINE_ALL.
     */
    public static Type typeForGroup(Group group) {
        return "Dual".equals(group.groupType) ? Type.DECLINE_DUAL : Type.DECLINE_GROUP;
    }

    private void bindClickListeners() {
        declineButton.setOnClickListener(clickHandler);
        declineAndBlockButton.setOnClickListener(clickHandler);
        declineAllButton.setOnClickListener(clickHandler);
    }

    private void setupViews(Type type) {
        if(getWindow() != null) {
            //set dialog background transparent
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.u_dialog_message_decline);
        declineButton = findViewById(ViewIds.decline);
        declineAndBlockButton = findViewById(ViewIds.declineAndBlock);
        declineAllButton = findViewById(ViewIds.declineAll);
        descriptionView = (TextView) findViewById(ViewIds.description);

        applyType(type);
    }

    private void applyType(Type type) {
        if (Type.DECLINE_DUAL.equals(type)) {
            declineAllButton.setVisibility(View.GONE);
            // With only two buttons visible, left and right backgrounds make them look like one
            // split button.
            declineButton.setBackgroundResource(DrawableIds.u_image_selector_message_request_dialog_left_btn);
            declineAndBlockButton.setBackgroundResource(DrawableIds.u_image_selector_message_request_dialog_right_btn);
            descriptionView.setText(StringIds2.u_message_requests_decline_description);
        } else if (Type.DECLINE_GROUP.equals(type)) {
            declineAndBlockButton.setVisibility(View.GONE);
            declineAllButton.setVisibility(View.GONE);
            // A single visible button uses the plain, non-split background.
            declineButton.setBackgroundResource(DrawableIds.u_image_selector_message_request_dialog_btn);
            descriptionView.setText(StringIds2.u_message_requests_decline_only_description);
        } else {
            declineAndBlockButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            declineAllButton.setBackgroundResource(DrawableIds.u_image_selector_message_request_dialog_btn);
            descriptionView.setText(StringIds2.u_message_requests_decline_all_description);
        }
    }

    public void setDeclineAllListener(View.OnClickListener declineAllListener) {
        this.declineAllListener = declineAllListener;
    }

    public void setDeclineAndBlockListener(View.OnClickListener declineAndBlockListener) {
        this.declineAndBlockListener = declineAndBlockListener;
    }

    public void setDeclineListener(View.OnClickListener declineListener) {
        this.declineListener = declineListener;
    }

    private View.OnClickListener clickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissing first means the listener runs after the dialog is closed. A button with
            // no listener still closes the dialog.
            MessageDeclineDialog.this.dismiss();
            if (v.getId() == ViewIds.decline) {
                if(null != declineListener){
                    declineListener.onClick(v);
                }
            } else if (v.getId() == ViewIds.declineAndBlock) {
                if(null != declineAndBlockListener){
                    declineAndBlockListener.onClick(v);
                }
            } else if (v.getId() == ViewIds.declineAll) {
                if(null != declineAllListener){
                    declineAllListener.onClick(v);
                }
            }
        }
    };
}
