/*
 * Adapts a list of fonts into FontItem rows for a font picker. The constructor decodes one
 * thumbnail per font resource up front, from app assets or a file path, keeping null slots so
 * positions line up. getView fills each row from the same position in fontResources and
 * thumbnails, shows a text label at position 0, and sets the delete, download and progress
 * indicators from FontCache and NetworkManager state. setFontSettings must be called before the
 * first getView, since the delete button depends on that fragment's click-suppressed flag.
 */
package com.renvivel.ycf.widgetpool.textbubble.submenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.font.FontCache;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadingState;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.pages.moreview.MoreViewUtils;
import com.renvivel.ycf.textbubble.utility.FontCatalog;
import com.renvivel.ycf.utility.MultiLangTextSizeUtils;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontSelectAdapter extends ArrayAdapter<FontItem> {

    protected Context context;
    private List<FontCatalog.FontItem> fontResources;

    /**
     * Thumbnails by position, parallel to fontResources. An entry is null when the font has no
     * thumbnail path or the load failed.
     */
    private ArrayList<Bitmap> thumbnails = null;
    private View.OnClickListener closeListener;

    private FontSubMenuFragment fontSettings;

    public List<FontCatalog.FontItem> getFontResources() {
        return fontResources;
    }

    public void setFontResources(List<FontCatalog.FontItem> fontResources) {
        this.fontResources = fontResources;
    }

    public void setFontSettings(FontSubMenuFragment fontSettings){
        this.fontSettings = fontSettings;
    }

    /**
     * items, fontResources and thumbnails are all indexed by the same list position, so
     * fontResources must cover every position in items, in the same order.
     */
    public FontSelectAdapter(Context context, List<FontItem> items, List<FontCatalog.FontItem> fontResources, View.OnClickListener closeListener) {
        super(context, 0, items);
        this.context = context;

        setFontResources(fontResources);
        this.closeListener = closeListener;

        if (thumbnails == null) {

            thumbnails = new ArrayList<Bitmap>();
            InputStream stream = null;
            for( FontCatalog.FontItem fontItem:fontResources){
                try {
                    final String pathinmodel = fontItem.getThumbnailPath();
                    // Adding null keeps the slot so later thumbnails stay at their own font's
                    // position.
                    if ((pathinmodel==null) || pathinmodel.isEmpty()) {
                        thumbnails.add(null);
                        continue;
                    }
                    // paths starting with the asset prefix are read from the app's assets
                    if (pathinmodel.indexOf(FontCatalog.ASSETS_PREFIX) == 0) {
                        stream = new BufferedInputStream(context.getAssets().open(pathinmodel.substring(FontCatalog.ASSETS_PREFIX.length())));
                        thumbnails.add(BitmapFactory.decodeStream(stream));
                    } else {
                        Bitmap bitmap=BitmapFactory.decodeFile(pathinmodel);
                        thumbnails.add(bitmap);
                    }
                }catch (IOException e){
                    // An asset that cannot be opened leaves a null slot, keeping the positions
                    // aligned.
                    thumbnails.add(null);
                    Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("FontSelectAdapter", e.toString())));
                }
                finally{
                    // The asset stream is closed after the read; a close failure is only logged.
                    if( stream != null){
                        try {
                            stream.close();
                        }catch (IOException e){
                            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("FontSelectAdapter", e.toString())));
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the label size in dip from MultiLangTextSizeUtils for the current display and the
     * listed languages. When the utility returns null, the size from the layout is kept.
     */
    private void applyTextSize(View item) {
        Float textSize = MultiLangTextSizeUtils.getTextSizeForDisplay(((Activity)context).getWindowManager().getDefaultDisplay(),
                new MultiLangTextSizeUtils.LanguageSize(360f, 10f, "fr","nl", "de", "ru", "tr"),
                new MultiLangTextSizeUtils.LanguageSize(360f, 9.5f, "ja"),
                new MultiLangTextSizeUtils.LanguageSize(360f, 6.5f, "es")
        );

        if(textSize != null) {
            TextView ft = (TextView) item.findViewById(R.id.fontItemText);

            if(ft != null){
                ft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }

        }

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {


        final FontItem fi;
        // Recycled rows are reused as FontItem, and the close listener is attached only when a row
        // is created. Delete visibility, text mode and image are set again on each call, so a
        // recycled row does not keep them from a previous position.
        if (view != null) {
            fi = (FontItem) view;
        } else {
            fi = new FontItem(context);
            fi.setOnCloseListener(closeListener);

        }

        if(fontResources!=null && fontResources.get(position)!=null)
        {
            fi.setFontName(fontResources.get(position).getFontName());
        }

        // The delete button shows only while fontSettings reports clicks suppressed and FontCache
        // has a file for this font name.
        if(fontSettings.isClickSuppressed())
        {
            // if the font is downloaded or is bundled, show delete button
            if(FontCache.getInstance().getFontFile(fi.getFontName())!=null)
            {
                fi.setDeleteVisible(true);
            }
            else
            {
                fi.setDeleteVisible(false);
            }

        }
        else
        {
            fi.setDeleteVisible(false);
        }

        // Position 0 shows a localized text label, with its size adjusted, instead of a preview
        // image.
        if (position == 0) {
            applyTextSize(fi);
            fi.setItemText(context.getString(R.string.text_bubble_Default));
            fi.setTextMode(true);
        } else {
            fi.setTextMode(false);
        }

        // A null thumbnail clears any image left over from a recycled row.
        if(thumbnails != null && thumbnails.get(position) != null ) {
            fi.setImage(thumbnails.get(position));
        } else {
            fi.setImage(null);
        }

        if(fontResources!=null && fontResources.get(position)!=null)
        {
            // The download icon shows only for a font that is not bundled and has no file in
            // FontCache.
            if(!fontResources.get(position).isBundled())
            {
                // if the font is downloaded, do not show download button
                fi.setDownloadIconVisible(FontCache.getInstance().getFontFile(fi.getFontName())==null);

            }
            else
            {
                // if the font is bundled, do not show download button
                fi.setDownloadIconVisible(false);
            }


            // if the font is downloading, show progress view
            fi.setProgressVisible(false);
            // Progress is hidden first. A percentage is then set only when the font is not cached,
            // has a known id (not -1), is not bundled, and its download is Running or Waiting with
            // a progress fraction.
            if( !FontCache.getInstance().isCached(fi.getFontName()) )
            {
                long fontId = FontCache.getInstance().getFontId(fi.getFontName());
                if( fontId != -1 )
                {
                    DownloadingState downloadingState = NetworkManager.getInstance().getDownloadingState(fontId);
                    ImmutableFraction fraction = downloadingState != null ? downloadingState.getProgress() : null;
                    if( !fontResources.get(position).isBundled())
                    {
                        if (downloadingState != null &&
                            (downloadingState.getState() == DownloadingState.State.Running || 
                            downloadingState.getState() == DownloadingState.State.Waiting))
                        {
                            if( fraction != null )
                            {
                                fi.setProgress(MoreViewUtils.toPercent(downloadingState.getProgress()));
                            }
                        }
                    }
                }
            }
        }

        return fi;
    }
}
