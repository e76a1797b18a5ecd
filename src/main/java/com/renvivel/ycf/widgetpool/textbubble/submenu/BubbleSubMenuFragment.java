/*
 * Drives the text-bubble template submenu: a horizontal strip of templates, an optional
 * three-column full panel over the same entries, a flip toggle and an opacity slider, all
 * reporting to one BubbleSubMenuCallback. In the strip, position 0 is a download entry and
 * templates start at 1; the full panel has no download entry, so full-panel position p maps to
 * strip position p + 1. The host must call setFlipButton before the fragment's activity is
 * created, and setListener, setFlipSelected and setOpacityProgress before then for their values to
 * show. Views are bound in onActivityCreated, and the strip adapter is rebuilt or reloaded again
 * in onResume. A long press on a downloaded template enters a delete mode, tracked by
 * selectionMode, in which taps remove templates instead of selecting them.
 */
package com.renvivel.ycf.widgetpool.textbubble.submenu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.StyledDialogFragment;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.ExtraDownloadActivity;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.textbubble.utility.TextBubbleParser;
import com.renvivel.ycf.textbubble.utility.TextBubbleTemplate;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.renvivel.ycf.widgetpool.textbubble.TextBubblePreviewView;
import com.pf.common.utility.Log;

/**
 * 文字框二級選單
 */
public final class BubbleSubMenuFragment extends Fragment {

    /**
     * Host-side hooks; onEnabledChanged from the parent interface is called with true when delete
     * mode starts and false when it ends.
     */
    public interface BubbleSubMenuCallback extends TextBubblePreviewView.OnEnabledChangedListener {

        void onFlipChanged(boolean enabled);

        void onTemplateSelected(TextBubbleTemplate bubbleTemplate);

        void onFullPanelToggled(boolean enabled);

        void onOpacityChanged(int progress);

    }


    private BubbleSelectAdapter templateAdapter;
    private HorizontalGridView templateGridView;
    private BubbleSelectAdapter fullPanelAdapter;
    private GridView fullPanelGridView;

    private View flipButton;
    /**
     * Initial selected state for the external flip button, applied once in bindViews.
     */
    private boolean flipSelected = false;

    private SeekBar opacitySlider;
    /**
     * Initial slider progress, applied in bindViews; 100 unless the host sets another value first.
     */
    private int opacityProgress = 100;

    private BubbleSubMenuCallback listener;
    private boolean downloadPending = false;
    /**
     * True while the delete-mode touch mask is up; item taps then only leave the mode, and bubble
     * clicks remove templates.
     */
    private boolean selectionMode = false;

    private View fullPanelOpenBtn;       // 開啟大 panel 的按鈕
    private View fullPanelCloseBtn;      // 關閉大 panel 的按鈕
    private View opacitySliderContainer; // 透明度滑軸的 container
    private boolean fullPanelOpen = false; // full panel 是否開啟

    private View.OnClickListener openFullPanelListener;
    private View.OnClickListener closeFullPanelListener;

    /**
     * Runs when a template item is clicked in delete mode: it deletes that template and keeps the
     * strip selection pointing at a sensible entry afterwards.
     */
    private View.OnClickListener bubbleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BubbleItem item = (BubbleItem) v;
            if (item == null) return;

            final long tid = item.getTid();
            if (!templateAdapter.hasItemWithTid(tid)) {
                Log.i("BubbleSubMenuFragment", "template doesn't exist (tid=" + tid + ")");
                return;
            }

            TextBubbleParser.removeBubble(tid);
            if (templateAdapter != null) {
                int oldSel = templateAdapter.getSelectedPosition();
                // The removed entry's index must be found before the reload, because the reload
                // drops it from the adapter.
                int removedIndex = 0;
                for (int i = 0; i < templateAdapter.getCount(); i++) {
                    TextBubbleParser.TemplateEntry te = templateAdapter.getItem(i);
                    if (te != null && te.id == item.getTid()) {
                        removedIndex = i;
                        break;
                    }
                }
                templateAdapter.reloadDownloadedItems();
                templateAdapter.notifyDataSetChanged();

                // Example with strip [download, A, B, C, D] and C selected (3): removing B (2 < 3)
                // moves the selection to 2, which is still C; removing C itself gives min(3, 4 -
                // 1) = 3, now D; removing D while it is selected gives min(4, 3) = 3, now C.
                if (removedIndex < oldSel) {
                    templateAdapter.setSelectedPosition(oldSel - 1);
                    applyTemplateAt(oldSel - 1);
                } else {
                    int newSel = Math.min(oldSel, templateAdapter.getCount() - 1);
                    templateAdapter.setSelectedPosition(newSel);
                    applyTemplateAt(newSel);
                }
                // When no downloaded templates remain, nothing is left to delete, so the mask is
                // dismissed.
                if (templateAdapter.getDownloadedCount() < 1) {
                    DialogUtils2.dismissTouchMask();
                }
            }

            if (fullPanelAdapter != null) {
                fullPanelAdapter.reloadDownloadedItems();
                fullPanelAdapter.notifyDataSetChanged();
            }

            // Clears the full panel's checked item, since positions may now point at different
            // templates.
            if (fullPanelGridView != null) {
                fullPanelGridView.clearChoices();
            }
        }
    };


    private View inflatedSliderContainer;

    /**
     * Marks the strip item and shows the opacity slider for every template except the one at index
     * 1 and while the full panel is open; INVISIBLE keeps the slider's layout space.
     */
    private void selectIndex(int index) {
        templateAdapter.setSelectedPosition(index);
        templateGridView.setItemChecked(index, true);

        // 除了第 1 個項目、full panel 外都會出現透明度 panel
        if (index == 1 || fullPanelOpen)
            setOpacityPanelVisible(false);
        else
            setOpacityPanelVisible(true);
    }

    private void setOpacityPanelVisible(boolean visible) {
        if (visible)
            opacitySliderContainer.setVisibility(View.VISIBLE);
        else
            opacitySliderContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * 清除 {@link #flipButton} 的 listener(s)
     */
    private void clearFlipListener() {
        flipButton.setOnClickListener(null);
    }

    /**
     * Apply selected template to preview control
     * @param index, index of templateAdapter, 0-based
     */
    private void applyTemplateAt(int index) {
        // The template at index 1 is flagged as the first template only for the duration of the
        // callback, so the flag never stays on the shared template object.
        if (listener != null) {
            TextBubbleTemplate t = templateAdapter.getItem(index).template;
            if (index == 1) {
                t.setFirstTemplate(true);
                listener.onTemplateSelected(t);
                t.setFirstTemplate(false);
            } else {
                listener.onTemplateSelected(t);
            }
        }

    }

    /**
     * 綁定所有的 listeners
     */
    private void bindListeners() {
        // 綁定 flip button
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the external flip button's selected state and reports the new value.
                boolean select = !v.isSelected();
                v.setSelected(select);
                if (listener != null) listener.onFlipChanged(select);
            }
        });

        // 透明度滑軸
        opacitySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Forwards every progress change, whether from the user or set in code, as the
            // opacity.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) listener.onOpacityChanged(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 大 panel 開啟按鈕
        openFullPanelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getView();
                if (view == null) return;

                // Opening swaps the strip, open button and slider out for the full panel and tells
                // the activity that the full panel covers the top toolbar area.
                fullPanelOpen = true;
                view.findViewById(R.id.bubbleGridViewContainer).setVisibility(View.GONE);
                view.findViewById(R.id.textBubblePanelOpenBtnArea).setVisibility(View.GONE);
                view.findViewById(R.id.tbBubbleOpacitySliderContainer).setVisibility(View.GONE);
                view.findViewById(R.id.bubbleFullPanel).setVisibility(View.VISIBLE);
                EditViewActivity activity = (EditViewActivity) getActivity();
                if (activity != null) activity.setTopToolBarFlag(true);

                if (listener != null) listener.onFullPanelToggled(true);

                // A new full-panel adapter is built on every open, so it reflects the current
                // downloads and selection.
                initFullPanelAdapter();
            }
        };
        fullPanelOpenBtn.setOnClickListener(openFullPanelListener);

        // 大 panel 關閉按鈕
        closeFullPanelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getView();
                if (view == null) return;

                fullPanelOpen = false;
                view.findViewById(R.id.bubbleGridViewContainer).setVisibility(View.VISIBLE);
                view.findViewById(R.id.textBubblePanelOpenBtnArea).setVisibility(View.VISIBLE);
                // The slider comes back only if the selected strip item is not index 1, matching
                // the rule in selectIndex.
                setOpacityPanelVisible(templateAdapter.getSelectedPosition() != 1);
                view.findViewById(R.id.bubbleFullPanel).setVisibility(View.GONE);
                EditViewActivity activity = (EditViewActivity) getActivity();
                if (activity != null) activity.setTopToolBarFlag(false);

                if (listener != null) listener.onFullPanelToggled(false);
            }
        };
        fullPanelCloseBtn.setOnClickListener(closeFullPanelListener);

        // 選單按鈕
        templateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In delete mode, any tap just closes the mask instead of selecting.
                if (selectionMode) {
                    DialogUtils2.dismissTouchMask();
                    selectionMode = false;
                } else {
                    // 第0個是下載按鈕
                    if (position == 0) {
                        Intent intent = new Intent(Globals.getInstance().getApplicationContext(), ExtraDownloadActivity.class);
                        intent.putExtra("type", "bubbles");
                        startActivity(intent);
                        return;
                    }

                    // Re-tapping the current template does nothing, which avoids re-applying it.
                    if (position == templateAdapter.getSelectedPosition())
                        return;

                    TextBubbleParser.TemplateEntry entry = templateAdapter.getItem(position);
                    // Templates made for a newer format are not applied; the user gets an
                    // update-required dialog instead.
                    if (TextBubbleParser.isNewVersion(entry.version)) {
                        showUpdateRequired();
                        return;
                    }

                    selectIndex(position);
                    applyTemplateAt(position);

                    // The first pick of a newly downloaded template clears its new flag in the
                    // database, and either hides the badge on the tapped view or redraws the strip
                    // if the view is not a BubbleItem.
                    if (entry.checked) {
                        entry.checked = false;
                        final TemplateDao templateDao = ArchiveDatabaseManager.getArchiveTaskStore();
                        templateDao.setNewFlag(templateDao.getById(templateAdapter.getItem(position).id), false);
                        if (view instanceof BubbleItem) ((BubbleItem) view).setNewVisible(false);
                        else templateAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        templateGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final TextBubbleParser.TemplateEntry entry = templateAdapter.getItem(position);

                if (!selectionMode) {
                    // Only templates whose source is DOWNLOAD can start delete mode; other entries
                    // return false so the long press is not consumed. A null entry or template
                    // does not block it.
                    if (entry != null && entry.template != null && entry.template.sourceType != TextBubbleTemplate.SourceType.DOWNLOAD)
                        return false;

                    // choiceModeCallback is passed as the mask's dismiss callback; choice mode is
                    // switched off so taps don't check items while deleting.
                    DialogUtils2.showDeleteModeTouchMask(getActivity().getFragmentManager(), templateGridView, choiceModeCallback);
                    templateGridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    selectionMode = true;
                    templateAdapter.notifyDataSetChanged();
                    if (listener != null) listener.onEnabledChanged(true);
                    return true;
                }

                return false;
            }
        });

        fullPanelGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (selectionMode) {
                    DialogUtils2.dismissTouchMask();
                    selectionMode = false;
                } else {
                    // Offset by one to skip the strip's download slot, then reuses the close
                    // button's listener to restore the strip layout.
                    scrollToTemplate(position + 1);
                    fullPanelCloseBtn.performClick();
                }
            }
        });
        fullPanelGridView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                final TextBubbleParser.TemplateEntry entry = fullPanelAdapter.getItem(position);

                if (!selectionMode) {
                    if (entry != null && entry.template != null && entry.template.sourceType != TextBubbleTemplate.SourceType.DOWNLOAD)
                        return false;

                    DialogUtils2.showDeleteModeTouchMask(getActivity().getFragmentManager(), fullPanelGridView, choiceModeCallback);
                    fullPanelGridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    selectionMode = true;
                    fullPanelAdapter.notifyDataSetChanged();
                    if (listener != null) listener.onEnabledChanged(true);
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * 離開 choiceMode 的 callback
     */
    private StyledDialogFragment.DismissCallback choiceModeCallback = new StyledDialogFragment.DismissCallback() {
        @Override
        public void onDismissed() {
            // Restores single choice on both grids, leaves delete mode, redraws both adapters and
            // re-applies the strip's current selection, which deletions may have moved.
            if (templateGridView != null)
                templateGridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (fullPanelGridView != null)
                fullPanelGridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            selectionMode = false;
            if (templateAdapter != null)
                templateAdapter.notifyDataSetChanged();
            if (fullPanelAdapter != null)
                fullPanelAdapter.notifyDataSetChanged();

            if (listener != null) listener.onEnabledChanged(false);

            int oldSel = templateAdapter.getSelectedPosition();
            selectIndex(oldSel);
            applyTemplateAt(oldSel);
        }
    };

    /**
     * Runs after onCreateView, so getView returns the inflated root; flipButton is held outside
     * this view and must already be set.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindViews() {
        View root = getView();

        flipButton.setSelected(flipSelected);

        opacitySlider = (SeekBar) root.findViewById(R.id.tbBubbleOpacitySlider);
        opacitySlider.setProgress(opacityProgress);
        opacitySliderContainer = root.findViewById(R.id.tbBubbleOpacitySliderContainer);

        fullPanelOpenBtn = root.findViewById(R.id.textBubbleFullPanelOpenBtn);
        fullPanelCloseBtn = root.findViewById(R.id.fullPanelCloseBtn);

        templateGridView = (HorizontalGridView) root.findViewById(R.id.tbBubbleTemplateGridView);
        initTemplateAdapter();

        fullPanelGridView = (GridView) root.findViewById(R.id.bubbleFullPanelGridView);
    }

    private void showUpdateRequired() {
        Globals.getInstance().getDialogUtils().showConfirmListener(getActivity(), getString(R.string.text_bubble_need_to_update_app));
    }

    private void scrollToTemplate(final int position) {
        // The click goes through the strip's item listener, so the same-position, version and
        // delete-mode checks apply; position 0 would open the download screen.
        templateGridView.performItemClick(null, position, position);
        int firstVisible = templateGridView.getFirstVisiblePosition();
        int lastVisible = templateGridView.getLastVisiblePosition();
        // Scrolls only when the target is off screen; posting runs the scroll later on the UI
        // thread, after the click's handling.
        if (position < firstVisible || position > lastVisible) templateGridView.post(new Runnable() {
            @Override
            public void run() {
                templateGridView.setSelection(position);
            }
        });
    }

    private void initTemplateAdapter() {
        // The first call starts on index 1, the first template after the download slot.
        if (templateAdapter == null) {
            templateAdapter = new BubbleSelectAdapter(bubbleClickListener);
            templateAdapter.setHelper(this);
            templateGridView.setAdapter(templateAdapter);
            selectIndex(1);
        } else {
            // A recreated view has a new grid without an adapter, so the kept adapter is attached
            // again.
            if (templateGridView.getAdapter() == null)
                templateGridView.setAdapter(templateAdapter);

            // Later calls keep the selected position and pick up templates downloaded in the
            // meantime.
            templateAdapter.reloadDownloadedItems();
            selectIndex(templateAdapter.getSelectedPosition());
        }
    }

    /**
     * The flip button lives outside this fragment's layout, so the host supplies it.
     */
    public void setFlipButton(View button) {
        flipButton = button;
    }

    public void setFlipSelected(boolean selected) {
        flipSelected = selected;
    }

    public void initFullPanelAdapter() {
        fullPanelAdapter = new BubbleSelectAdapter(bubbleClickListener);
        fullPanelAdapter.setMode(BubbleSelectAdapter.PanelMode.FULL);
        fullPanelAdapter.setHelper(this);
        fullPanelGridView.setAdapter(fullPanelAdapter);
        fullPanelGridView.setNumColumns(3);

        // Converts the strip position to a full-panel position; a selection on the download slot
        // (0) would give -1, so it is clamped to 0. Example: strip 3 becomes panel 2.
        int index = templateAdapter.getSelectedPosition() - 1;
        if (index < 0) index = 0;
        fullPanelGridView.setItemChecked(index, true);
        fullPanelGridView.setSelection(index);
    }

    // 生命週期
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before listeners, since bindListeners uses the fields bindViews
        // fills.
        bindViews();
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.text_bubble_submenu_bubble, container, false);
        inflatedSliderContainer = root.findViewById(R.id.tbBubbleOpacitySliderContainer);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flip button outlives this view, so its listener, which refers to this fragment, is
        // removed here.
        clearFlipListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host the full panel is closed, so it can undo any full-panel state when the
        // fragment goes away.
        if (listener != null) listener.onFullPanelToggled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds and reloads on every resume, then handles a pending download selection once the
        // adapter is ready.
        initTemplateAdapter();
        selectDownloadedTemplate();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 若有帶入下載內容的請求，則選取它
     */
    public void selectDownloadedTemplate() {
        // Only acts after requestDownloadedSelect; if the activity is not attached yet, the next
        // onResume tries again.
        if (!downloadPending) return;

        Activity activity = getActivity();
        if (activity == null) return;

        Intent intent = activity.getIntent();
        EditViewActivity.EditDownloadedExtra downloaded = (EditViewActivity.EditDownloadedExtra)intent.getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        // The extra is removed right after reading, so the same download is selected only once.
        intent.removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");

        if (downloaded != null) {
            for (int i = 0; i < templateAdapter.getCount(); i++) {
                TextBubbleParser.TemplateEntry entry = templateAdapter.getItem(i);
                // Matching is by template id; scrollToTemplate both selects and scrolls to the
                // entry.
                if (entry != null && entry.id == downloaded.tid) {
                    scrollToTemplate(i);
                    return;
                }
            }
        }
    }

    public void exitSelectionMode() {
        // Dismissing the mask ends delete mode through the dismiss callback passed when it was
        // shown.
        DialogUtils2.dismissTouchMask();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void requestDownloadedSelect() {
        // Sets the flag before trying, so that if the fragment is not attached yet the selection
        // happens in onResume.
        downloadPending = true;
        selectDownloadedTemplate();
    }

    public void setOpacityProgress(int opacityProgress) {
        this.opacityProgress = opacityProgress;
    }

    public void setListener(BubbleSubMenuCallback listener) {
        this.listener = listener;
    }

    /** Reloads the downloaded templates into the strip and the full panel (after a download or a removal). */
    public void refresh() {
        if (templateAdapter != null) {
            templateAdapter.reloadDownloadedItems();
            templateAdapter.notifyDataSetChanged();
        }
        if (fullPanelAdapter != null) {
            fullPanelAdapter.reloadDownloadedItems();
            fullPanelAdapter.notifyDataSetChanged();
        }
    }
}
