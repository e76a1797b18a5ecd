/*
 * Shows a confirmation dialog for a downloadable font. It inflates a layout, fills in the font
 * item's display name, file size and a preview image, and wires two buttons. The caller must
 * supply the item and the listener through the setters before the activity-created step, because
 * populateViews reads them there. Either button notifies the listener, if one is set, and then
 * dismisses the dialog.
 */
package com.renvivel.ycf.widgetpool.dialogs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.StyledDialogFragment;
import com.renvivel.ycf.textbubble.utility.FontCatalog;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FontDownloadDialog extends StyledDialogFragment {
    private FontCatalog.FontItem fontInfo;
    private FontDownloadListener listener;
    private TextView fontNameText;
    private TextView fontSizeText;
    private ImageView previewImage;
    private Bitmap previewBitmap;
    private View downloadButton;
    private View rootView;
    private View cancelButton;
    /**
     * Reports the chosen item to the listener before dismiss(), so the callback runs while the
     * fragment is still attached; with no listener the press just closes the dialog.
     */
    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ( listener != null ) {
                listener.onDownload(fontInfo);
            }
            dismiss();
        }
    };
    /**
     * Follows the same pattern as download, but signals cancellation without passing the item.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ( listener != null ) {
                listener.onCancel();
            }
            dismiss();
        }
    };

    /**
     * Runs after populateViews so the button fields are already looked up; if the layout lacks
     * either button id, that field is null and is skipped.
     */
    private void bindClickListeners() {
        if ( downloadButton != null )
            downloadButton.setOnClickListener(downloadClickListener);
        if ( cancelButton != null )
            cancelButton.setOnClickListener(cancelClickListener);
    }

    /**
     * Needs rootView from onCreateView. Each lookup is guarded separately, so a layout missing a
     * view just leaves that part unfilled. Each label is the localized prefix, a space, then the
     * value.
     */
    private void populateViews() {
        fontNameText = (TextView) rootView.findViewById(R.id.textBubbleDownloadFontName);
        fontSizeText = (TextView) rootView.findViewById(R.id.textBubbleDownloadFontSizeText);
        previewImage = (ImageView) rootView.findViewById(R.id.textBubbleDownloadPreviewImage);
        downloadButton = rootView.findViewById(R.id.textBubbleFontDownloadBtn);
        cancelButton = rootView.findViewById(R.id.textBubbleFontCancelBtn);

        // With no font item set, the views keep whatever the layout defines.
        if ( fontInfo != null ) {
            String fontName = fontInfo.getDisplayName();
            String fontSize = fontInfo.getFileSize();
            String fontPath = fontInfo.getFontPath();
            if ( fontNameText != null )
                fontNameText.setText(getString(R.string.text_bubble_FontName) + " " + fontName);
            if ( fontSizeText != null )
                fontSizeText.setText(getString(R.string.text_bubble_FontSize) + " " + fontSize);
            if ( previewImage != null ) {
                if ( fontPath != null ) {
                    InputStream fontInputStream = null;
                    try {
                        // Paths starting with the assets prefix are read from the app's assets
                        if ( fontPath.indexOf(FontCatalog.ASSETS_PREFIX) != 0 )
                            previewBitmap = BitmapFactory.decodeFile(fontPath);
                        else {
                            // Only a path with the prefix at index 0 reaches this branch; the
                            // prefix is cut off and the remainder is opened relative to the assets
                            // root, while any other path is decoded directly as a file.
                            fontInputStream = new BufferedInputStream(getActivity().getAssets().open(fontPath.substring(FontCatalog.ASSETS_PREFIX.length())));
                            previewBitmap = BitmapFactory.decodeStream(fontInputStream);
                        }
                    } catch (IOException e) {
                        // A failed open is logged and not rethrown, leaving previewBitmap
                        // unchanged so the check below decides whether anything is shown.
                        Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("fontDownloadDialog", e.toString())));
                    } finally {
                        // Only the asset branch opens a stream here; decodeFile opens and closes
                        // its own.
                        if ( fontInputStream != null ) {
                            try {
                                fontInputStream.close();
                            } catch (IOException e) {
                                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("fontDownloadDialog", e.toString())));
                            }
                        }
                    }

                    // BitmapFactory returns null for undecodable data, which leaves the preview
                    // empty.
                    if ( previewBitmap != null ) {
                        previewImage.setImageBitmap(previewBitmap);
                        // SRC_ATOP with opaque white paints every non-transparent pixel white
                        // while keeping the image's alpha, so the preview shows as a white
                        // silhouette.
                        previewImage.getDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }
    }

    public void setFontInfo(FontCatalog.FontItem fontInfo) {
        this.fontInfo = fontInfo;
    }

    public void setListener(FontDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Views are filled here rather than in onCreateView so that getString and
     * getActivity().getAssets() run once the fragment's activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        populateViews();
        bindClickListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.text_bubble_font_download_dialog, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Callbacks for the two buttons; each fires just before the dialog dismisses itself.
     */
    public interface FontDownloadListener {
        void onDownload(FontCatalog.FontItem fontInfo);

        void onCancel();
    }
}
