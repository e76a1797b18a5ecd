/*
 * A dialog fragment showing a promotion layout with two buttons. Download opens the makeup app's
 * store page with a referrer tag chosen from requestType, sets downloadClicked and dismisses the
 * dialog. Close only dismisses it.
 */
package com.renvivel.ycf.widgetpool.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.BaseDialogFragment;
import com.renvivel.ycf.R;
import com.renvivel.ycf.utility.MarketUtils;

public class PromoteYMKDialog extends BaseDialogFragment {

    /**
     * Only teeth_whitener changes the referrer tag. none, makeup, or no call to setRequestType at
     * all (null) all use "promote".
     */
    public enum RequestType {none,makeup,teeth_whitener}


    /**
     * Reset to false each time the view is created and set to true only by the download button.
     */
    private boolean downloadClicked = false;
    private RequestType requestType;

    public void setRequestType(RequestType requestType){
        this.requestType = requestType;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        downloadClicked = false;
        View v = inflater.inflate(R.layout.promotion_youcam_makeup_dialog, container);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listeners are attached here, after onCreateView has inflated the layout that getView
        // returns.
        View v = getView();
        v.findViewById(R.id.promotionDownloadBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadClicked = true;
                if (requestType == RequestType.teeth_whitener)
                    MarketUtils.openInPlayStoreWithReferrer(getActivity(), "com.example.makeupapp", "beautify_teethwhiten");
                else
                    MarketUtils.openInPlayStoreWithReferrer(getActivity(), "com.example.makeupapp", "promote");
                dismiss();
            }
        });

        v.findViewById(R.id.promotionYMKCloseBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

}
