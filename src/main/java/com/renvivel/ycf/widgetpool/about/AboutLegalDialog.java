/*
 * A dialog fragment that shows a titled page of legal text from a bundled HTML asset in a WebView,
 * with a back control that closes the dialog.
 */
package com.renvivel.ycf.widgetpool.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.StyledDialogFragment;

public class AboutLegalDialog extends StyledDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent ignores the layout_ attributes on the layout's root view.
        return inflater.inflate(R.layout.about_legal_dialog, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view returned by onCreateView is available by this point, so the lookups below run
        // against the inflated layout.
        final View rootView = getView();
        ((TextView) rootView.findViewById(R.id.moduleTitle)).setText(R.string.about_page_legal_information);
        rootView.findViewById(R.id.topToolBarBackBtnContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutLegalDialog.this.dismiss();
            }
        });

        final WebView wv = (WebView) rootView.findViewById(R.id.legalWebView);
        wv.setHorizontalScrollBarEnabled(false);
        wv.loadUrl("file:///android_asset/license/Licenses.html");
        // Fixing text zoom at 100 percent keeps the page text size independent of the WebView's
        // zoom setting.
        wv.getSettings().setTextZoom(100);

    }
}
