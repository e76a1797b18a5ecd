/*
 * Shows a text bubble's font choices as a horizontal grid. It lets the user pick a font, and it
 * starts downloads of fonts that are not bundled and deletes downloaded ones. onActivityCreated
 * builds the adapter from the font catalog and then hooks up item clicks and NetworkManager
 * callbacks; onDestroyView removes those callbacks again. A click on a bundled or cached font
 * centers and reports it to the listener, while a click on a missing font opens a download dialog
 * whose listener records the font id in pendingFonts. Network callbacks post their view work to
 * the main thread under a fragment lifecycle guard, where they redraw the grid, update a cell's
 * percentage, select a font or show a single no-network alert.
 */
package com.renvivel.ycf.widgetpool.textbubble.submenu;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.font.FontCache;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadingState;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.pages.moreview.MoreViewUtils;
import com.renvivel.ycf.textbubble.utility.FontCatalog;
import com.renvivel.ycf.textbubble.utility.TypefaceUtils;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.renvivel.ycf.widgetpool.dialogs.FontDownloadDialog;
import com.renvivel.ycf.widgetpool.textbubble.TextBubblePreviewView;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

import app.dialogs.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance receives removal, cancel, error and progress callbacks for every font id, so each
 * callback first maps the id to a font name or a pending entry before acting.
 */
public class FontSubMenuFragment extends Fragment implements NetworkManager.RemovalListener, NetworkManager.CancelListener, NetworkManager.ErrorListener, NetworkManager.ProgressListener
{
    private View rootView;
    private ArrayList<FontCatalog.FontItem> itemList;
    private HorizontalGridView fontGridView;
    /**
     * Index into itemList of the highlighted font, or -1 after clearSelection or a delete;
     * gotoFont falls back to 0 rather than leaving -1.
     */
    private int selectedPosition;
    private FontSelectAdapter adapter;
    private FontSubMenuListener listener;
    /**
     * Font ids whose download was started from this fragment's dialog, mapped to their catalog
     * items. onError shows an alert only for ids found here. It is created in initFontGrid, so it
     * is null until onActivityCreated has run.
     */
    private Map<Long, FontCatalog.FontItem> pendingFonts;
    /**
     * The no-network alert currently shown, or null. onError builds a new alert only while this is
     * null, and the dismiss listener clears it, so a burst of errors yields one alert at a time.
     */
    private Dialog dialog;
    private final NetworkManager networkManager = NetworkManager.getInstance();
    /**
     * Font to highlight once the grid is posted. setPendingFontName maps null to an empty string,
     * which gotoFont does not log as missing and, with no match, resolves to index 0.
     */
    private String pendingFontName = "";
    /**
     * While true, the next grid click only hides the progress dialog and resets the flag instead
     * of selecting a font; a successful delete also resets it.
     */
    private boolean suppressClick = false;
    /**
     * Attached to the grid in registerNetworkListeners; the suppress branch consumes exactly one
     * click.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(final AdapterView<?> parant,
                                final View view,
                                final int position,
                                final long id)
        {
            if (suppressClick)
            {
                Globals.getInstance().getDialogUtils().hideFromContext(getActivity());
                suppressClick = false;
            }
            else
            {
                handleItemClick(view, position);
            }
        }
    };


    /**
     * Builds one FontItem view per catalog entry in catalog order, so a grid position indexes both
     * fontItemList and itemList. A null catalog entry still gets a blank view, which keeps the
     * positions aligned.
     */
    private void initFontGrid()
    {
        itemList = FontCatalog.FONT_LIST;
        fontGridView = (HorizontalGridView) rootView.findViewById(R.id.fontSelectGridView);

        final List<FontItem> fontItemList = new ArrayList<>();
        if (itemList != null)
        {
            for (int i = 0; i < itemList.size(); i++)
            {
                FontItem fontItem = new FontItem(getActivity());
                if (itemList.get(i) != null)
                {
                    fontItem.setFontName(itemList.get(i).getFontName());
                    // For fonts already in FontCache, copies the cached directory and file name
                    // onto the catalog item so that a later selection can load the file.
                    final FontCache.FontFile fontFile = FontCache.getInstance().getFontFile(itemList.get(i).getFontName());
                    if (null != fontFile)
                    {
                        itemList.get(i).setExtraPath(fontFile.getPath());
                        itemList.get(i).setExtraUrl(fontFile.getFileName());
                    }

                }

                fontItemList.add(fontItem);
            }
        }

        adapter = new FontSelectAdapter(getActivity(), fontItemList, itemList, deleteClickListener);
        adapter.setFontSettings(this);

        if (fontGridView != null)
        {
            fontGridView.setAdapter(adapter);
        }

        pendingFonts = Collections.synchronizedMap(new HashMap<Long, FontCatalog.FontItem>());
    }

    /**
     * Mirrors registerNetworkListeners. It is called from onDestroyView so that NetworkManager
     * stops calling into a fragment whose views are gone.
     */
    private void unregisterNetworkListeners()
    {
        if (networkManager != null)
        {
            networkManager.removeRemovalListener(this);
            networkManager.removeCancelListener(this);
            networkManager.removeErrorListener(this);
            networkManager.removeProgressListener(this);
        }
    }

    public boolean isClickSuppressed()
    {
        return suppressClick;
    }

    /**
     * Scans only the grid's current child views and matches names ignoring case, so a font that is
     * scrolled off screen returns null and its progress update is skipped.
     */
    private FontItem findFontItemView(final String fontName)
    {
        for (int i = 0; i < fontGridView.getChildCount(); i++)
        {
            FontItem view = (FontItem) fontGridView.getChildAt(i);

            if (view != null && view.getFontName() != null)
            {
                if (view.getFontName().equalsIgnoreCase(fontName))
                {
                    return view;
                }
            }
        }

        return null;
    }

    /**
     * Searches the adapter's full font list rather than the visible children. It returns the list
     * position of the first case-insensitive name match, or -1.
     */
    private int indexOfFont(final String fontName)
    {
        for (int i = 0; i < adapter.getFontResources().size(); i++)
        {
            final FontCatalog.FontItem fontItem = adapter.getFontResources().get(i);

            if (fontItem != null && fontItem.getFontName() != null)
            {
                if (fontItem.getFontName().equalsIgnoreCase(fontName))
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Case-insensitive linear lookup in itemList; null entries are skipped, and the method returns
     * null when nothing matches.
     */
    private FontCatalog.FontItem findFontInfo(final String fontName)
    {
        for (FontCatalog.FontItem fontItem : itemList)
        {
            if (fontItem != null)
            {
                if (fontItem.getFontName().equalsIgnoreCase(fontName))
                {
                    return fontItem;
                }
            }
        }

        return null;
    }

    /**
     * Highlights the catalog entry matching fontName and scrolls it into view; an unknown or empty
     * name selects entry 0.
     */
    private void gotoFont(String fontName,
                          boolean autoMoveToCenter)
    {
        if (itemList == null || fontName == null)
        {
            return;
        }

        // Strip the ".ttf" or ".otf" extension.
        String fontNameWithoutExt = null;
        if (fontName.endsWith(".ttf") || fontName.endsWith(".otf"))
        {
            fontNameWithoutExt = fontName.substring(0, fontName.length() - 4);
        }

        int index = -1;

        for (int i = 0; i < itemList.size(); i++)
        {
            String currentFontName = itemList.get(i).getFontName();
            // Each entry is tried first with the full name against its raw name and its
            // TypefaceUtils.getFontKey value, then with the stripped name; the first matching
            // entry wins.
            if (fontName.equalsIgnoreCase(currentFontName) || fontName.equalsIgnoreCase(TypefaceUtils.getFontKey(currentFontName)))
            {
                index = i;
                break;
            }

            if (fontNameWithoutExt != null && (fontNameWithoutExt.equalsIgnoreCase(currentFontName) || fontNameWithoutExt.equalsIgnoreCase(TypefaceUtils.getFontKey(currentFontName))))
            {
                index = i;
                break;
            }
        }

        if (fontName != null && ! fontName.equals("") && index == -1)
        {
            Log.i("FontSubMenuFragment", "gotoFont, can't find font: " + fontName);
        }

        // default font
        if (index == -1)
        {
            index = 0;
        }

        // clearSelection resets selectedPosition to -1, so the new index must be assigned after
        // it.
        clearSelection();

        selectedPosition = index;

        if (fontGridView != null)
        {
            // Scroll to the item.
            fontGridView.centerItem(selectedPosition);

            if (autoMoveToCenter)
            {
                // Make sure the item will reach the screen. If not, use Selection (no animation) to quickly move to the item.
                int position = fontGridView.getFirstVisiblePosition();
                int lastPos = fontGridView.getLastVisiblePosition();
                // Example: with positions 3 to 8 visible and selectedPosition 12, the item is
                // outside the range, so a setSelection jump is queued.
                if (selectedPosition < position || selectedPosition > lastPos)
                {
                    // Posted, so the jump runs on the UI thread after the current message,
                    // following the centerItem call above.
                    fontGridView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            fontGridView.setSelection(selectedPosition);
                        }
                    });
                }
            }
        }
    }

    /**
     * Besides adding the four NetworkManager listeners, attaches the click listener and queues the
     * initial gotoFont. The queued call reads pendingFontName when it runs, not when it is posted.
     * Must run after initFontGrid, because it uses fontGridView.
     */
    private void registerNetworkListeners()
    {
        if (fontGridView != null)
        {
            fontGridView.setOnItemClickListener(itemClickListener);

            fontGridView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    gotoFont(pendingFontName, true);
                }
            });
        }

        if (networkManager != null)
        {
            networkManager.addRemovalListener(this);
            networkManager.addCancelListener(this);
            networkManager.addErrorListener(this);
            networkManager.addProgressListener(this);
        }
    }

    /**
     * Positions at or beyond itemList's size are ignored. A bundled or cached font is selected and
     * sent to the listener. Otherwise the download dialog opens only when NetworkManager reports
     * State.None for that font id, so taps during a running download do nothing.
     */
    public void handleItemClick(final View view,
                                final int position)
    {
        if (itemList != null && position < itemList.size())
        {
            final FontCatalog.FontItem item = itemList.get(position);
            final String itemFontName = item.getFontName();
            final FontCache fontCache = FontCache.getInstance();

            if (item == null || item.isBundled() || fontCache.getFontFile(itemFontName) != null)
            { // item is bundled or had download.
                if (item != null && listener != null)
                {
                    if (! item.isBundled())
                    {
                        final FontCache.FontFile fontFile = FontCache.getInstance().getFontFile(item.getFontName());
                        if (null != fontFile)
                        {
                            // Unlike initFontGrid, this appends a separator to the cached
                            // directory before storing it on the item.
                            item.setExtraPath(fontFile.getPath() + File.separator);
                            item.setExtraUrl(fontFile.getFileName());
                        }
                    }

                    clearSelection();

                    if (fontGridView != null)
                    {
                        // Make sure the item is centered.
                        fontGridView.centerItem(position);
                    }

                    selectedPosition = position;
                    listener.onFontSelected(item);
                }
            }
            else
            { // item had not download.
                if (fontGridView != null)
                {
                    // Re-centers on the current selection, so the tapped font that is not yet
                    // downloaded does not look chosen.
                    fontGridView.centerItem(selectedPosition);
                }
                final long itemFontId = fontCache.getFontId(itemFontName);
                final DownloadingState downloadingState = NetworkManager.getInstance().getDownloadingState(itemFontId);
                if (downloadingState.getState() == DownloadingState.State.None)
                {

                    Globals.getInstance().getDialogUtils().showFontDownload(getFragmentManager(),
                                                                                    item,
                                                                                    downloadListener);
                }
            }
        }
    }

    /** Redraws the font strip, so download and removal states show. */
    public void refresh()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes effect only if called before the gotoFont runnable queued by registerNetworkListeners
     * runs.
     */
    public void setPendingFontName(final String fontName)
    {
        this.pendingFontName = (fontName == null ? "" : fontName);
    }

    public void setListener(final FontSubMenuListener listener)
    {
        this.listener = listener;
    }

    /**
     * Ignores ids that FontCache cannot name. Otherwise, on the main thread, it redraws the grid
     * and, unless the font is the default one, refreshes the item's cached path, centers it,
     * selects it and reports it to the listener. A name missing from the adapter list gives
     * position -1.
     */
    @Override
    public void onRemoved(final long fontId)
    {
        final FontCache fontCache = FontCache.getInstance();
        final String fontName = fontCache.getFontName(fontId);

        if (fontName == null)
        {
            return;
        }

        Globals.runOnMainThread(LifecycleGuards.guardRunnable(LifecycleGuards.fragmentCondition(this), new Runnable()
        {
            @Override
            public void run()
            {
                adapter.notifyDataSetChanged();

                if (!FontCache.getInstance().isDefaultFont(fontName))
                {
                    final FontCatalog.FontItem item = findFontInfo(fontName);

                    if (item != null && !item.isBundled())
                    {
                        final FontCache.FontFile fontFile = FontCache.getInstance().getFontFile(item.getFontName());
                        if (null != fontFile)
                        {
                            item.setExtraPath(fontFile.getPath() + File.separator);
                            item.setExtraUrl(fontFile.getFileName());
                        }
                    }

                    final int pos = indexOfFont(fontName);

                    clearSelection();

                    if (fontGridView != null)
                    {
                        // Make sure the item is centered.
                        fontGridView.centerItem(pos);
                    }

                    selectedPosition = pos;
                    if (listener != null)
                    {
                        listener.onFontSelected(item);
                    }
                }
            }
        }));
    }

    /**
     * Returns early when the fragment is detached or the id was not started through
     * downloadListener. The alert itself is built on the main thread, and only if none is already
     * showing.
     */
    @Override
    public void onError(final long fontId,
                        final TaskFailure taskFailure)
    {
        final Activity activity = getActivity();

        if (activity == null)
        {
            return;
        }

        final FontCatalog.FontItem item = pendingFonts.get(fontId);

        if (item == null)
        {
            return;
        }

        Globals.runOnMainThread(LifecycleGuards.guardRunnable(LifecycleGuards.fragmentCondition(this), new Runnable()
        {
            @Override
            public void run()
            {
                if (dialog == null)
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setMessage(R.string.network_not_available);
                    alertDialog.setPositiveButton(R.string.dialog_Ok, null);
                    alertDialog.setPositiveButtonColor(getResources().getColor(R.color.no_network_dialog_ok));
                    alertDialog.setPositiveButtonStyle(AlertDialog.TextStyle.BOLD);
                    dialog = alertDialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialogInterrface)
                        {
                            dialog = null;
                        }
                    });
                }
            }
        }));
    }

    /**
     * The id-to-name lookup and view search run inside the posted runnable. The fraction is
     * converted with MoreViewUtils.toPercent and applied only to a visible cell.
     */
    @Override
    public void onProgress(final long fontId,
                           final ImmutableFraction progress)
    {
        Globals.runOnMainThread(LifecycleGuards.guardRunnable(LifecycleGuards.fragmentCondition(this), new Runnable()
        {
            @Override
            public void run()
            {
                final FontCache fontCache = FontCache.getInstance();
                final String fontName = fontCache.getFontName(fontId);

                final FontItem view = findFontItemView(fontName);
                if (progress != null && view != null)
                {
                    view.setProgress(MoreViewUtils.toPercent(progress));
                }
            }
        }));
    }

    /**
     * For a known font, redraws the grid so the adapter rebinds each cell from the current
     * download state.
     */
    @Override
    public void onCancelled(final long fontId)
    {
        final FontCache fontCache = FontCache.getInstance();
        final String fontName = fontCache.getFontName(fontId);

        if (fontName != null)
        {
            Globals.runOnMainThread(LifecycleGuards.guardRunnable(LifecycleGuards.fragmentCondition(this), new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.notifyDataSetChanged();
                }
            }));
        }
    }

    /**
     * initFontGrid must come first, because registerNetworkListeners and the callbacks it enables
     * use fontGridView, adapter and pendingFonts.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initFontGrid();
        registerNetworkListeners();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        // Inflated without attaching to the container; rootView is kept for initFontGrid's view
        // lookup.
        rootView = inflater.inflate(R.layout.text_bubble_submenu_font, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Listeners are removed here rather than in onDetach, so callbacks stop together with the
        // views they update.
        unregisterNetworkListeners();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
    /**
     * Unchecks each visible child cell and marks that nothing is selected.
     */
    public void clearSelection()
    {
        for (int i = 0; i < fontGridView.getChildCount(); i++)
        {
            ((FontItem) fontGridView.getChildAt(i)).setChecked(false);
        }
        selectedPosition = -1;
    }


    /**
     * Same dialog-hiding call that the suppressed-click branch and a successful delete use.
     */
    public void dismissProgress()
    {
        Globals.getInstance().getDialogUtils().hideFromContext(getActivity());
    }

    /**
     * Host callback for font picks; by extending TextBubblePreviewView.OnEnabledChangedListener,
     * implementers must also handle that listener's events.
     */
    public interface FontSubMenuListener extends TextBubblePreviewView.OnEnabledChangedListener
    {
        void onFontSelected(final FontCatalog.FontItem item);
    }

    /**
     * onDownload starts the FontCache download, then stores the item under its font id so onError
     * can recognize failures, and redraws the grid. onCancel leaves everything unchanged.
     */
    FontDownloadDialog.FontDownloadListener downloadListener = new FontDownloadDialog.FontDownloadListener()
    {
        @Override
        public void onDownload(FontCatalog.FontItem item)
        {
            FontCache.getInstance().download(item);
            long itemId = FontCache.getInstance().getFontId(item.getFontName());
            pendingFonts.put(itemId, item);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCancel()
        {
        }
    };

    /**
     * Deletes the file at the cached directory plus separator plus file name. Only when
     * File.delete succeeds does it clear the cache entry, swap the cell to its download icon,
     * clear the grid's choices and selection, hide the progress dialog, reset suppressClick and
     * redraw. With no cached file, or a failed delete, nothing changes.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            final FontItem item = (FontItem) view;
            if (item != null)
            {
                boolean deleted = false;
                final FontCache.FontFile fontFile = FontCache.getInstance().getFontFile(item.getFontName());
                File file;

                if (null == fontFile)
                {
                    deleted = false;
                }
                else
                {
                    final String path = fontFile.getPath();
                    final String fileName = fontFile.getFileName();
                    file = new File(path + File.separator + fileName);

                    deleted = file.delete();
                }

                if (deleted)
                {
                    FontCache.getInstance().setFontFile(item.getFontName(), null);

                    item.setDeleteVisible(false);
                    item.setDownloadIconVisible(true);

                    fontGridView.clearChoices();
                    selectedPosition = -1;
                    Globals.getInstance().getDialogUtils().hideFromContext(getActivity());
                    suppressClick = false;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
}
