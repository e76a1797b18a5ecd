/*
 * Lists the user's fun-camera stickers in a four-column grid. Tapping a cell either downloads the
 * sticker or opens the fun camera with it, and a delete mode run by an ItemActionUnit removes
 * stickers. The tap and delete callbacks keep sticker keys in two lists, selected and unselected.
 * applyFilterState copies both lists into the camera intent whenever the screen leaves through a
 * sticker tap or through onExitRequested. onCreate must call setupAdapters before
 * setupRecyclerView, because setupRecyclerView attaches the adapter that setupAdapters creates. A
 * busy indicator covers the screen until the adapter's database sticker future finishes.
 */
package com.renvivel.ycf.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.Intents;
import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.clflurry.YCF_MyFunFiltersEvent;
import com.renvivel.ycf.clflurry.YCF_SettingEvent;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.databinding.SwipeLayoutBinding;
import com.renvivel.ycf.funcam.FlingGestureListener;
import com.renvivel.ycf.funcam.FunCamStickerOrder;
import com.renvivel.ycf.funcam.FunStickerAdapter2;
import com.renvivel.ycf.funcam.MyFunFiltersAdapter;
import com.renvivel.ycf.funcam.StickerShareParams;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.widgetpool.recyclerview.ItemActionUnit;
import com.renvivel.ycf.widgetpool.recyclerview.SelectableAdapter;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.rx.CompletableObservers;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.ViewBatch;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import w.SwipeRelativeLayout;
import app.dialogs.AlertDialog;
import app.dialogs.BackPressInterceptor;

public class MyFunFiltersActivity extends NewBaseActivity {

    private SwipeLayoutBinding binding;
    private MyFunFiltersAdapter adapter;
    /**
     * Keys of stickers downloaded or picked on this screen. markSelected and markUnselected keep
     * each key in at most one of this list and unselectedFilters, and neither list ever holds the
     * same key twice.
     */
    private final List<String> selectedFilters = new ArrayList<>();
    /**
     * Keys of stickers deleted on this screen; the camera receives them as deleted stickers.
     */
    private final List<String> unselectedFilters = new ArrayList<>();
    private ItemActionUnit selectionManager;
    private Dialog errorDialog;
    /**
     * Adapter position of the sticker whose download last added a new key to selectedFilters; it
     * starts at 0. onExitRequested uses it only when selectedFilters is not empty.
     */
    private int pendingPosition;

    /**
     * Moves a key from the selected list to the unselected list and is idempotent: a key in
     * selectedFilters leaves the lists as [] and [key], and a second call changes nothing.
     */
    private void markUnselected(String stickerGuid) {
        if (selectedFilters.contains(stickerGuid)) {
            selectedFilters.remove(stickerGuid);
        }
        
        if (!unselectedFilters.contains(stickerGuid)) {
            unselectedFilters.add(stickerGuid);
        }
    }

    /**
     * Mirror of markUnselected: the key ends up only in selectedFilters, and repeated calls add no
     * duplicate.
     */
    private void markSelected(String stickerGuid) {
        if (!selectedFilters.contains(stickerGuid)) {
            selectedFilters.add(stickerGuid);
        }
        
        if (unselectedFilters.contains(stickerGuid)) {
            unselectedFilters.remove(stickerGuid);
        }
    }

    /**
     * Only switches the selection manager into delete mode and refreshes the button; neither
     * filter list changes.
     */
    private void selectAllFilters() {
        selectionManager.enterDeleteMode();
        updateEditButton();
    }

    /**
     * Fills a camera intent builder with both key lists. It also copies the shift-look index and
     * the start-as-video flag from the intent that opened this screen, so those two settings pass
     * through unchanged. The caller decides what the builder was created from: a template or the
     * incoming intent.
     */
    private void applyFilterState(StickerShareParams.StickerShareParamsBuilder builder) {
        final StickerShareParams params = new StickerShareParams.StickerShareParamsBuilder(getIntent()).build();
        builder.addDownloadedStickers(selectedFilters);
        builder.addDeletedStickers(unselectedFilters);
        builder.setShiftLookIndex(params.getShiftLookIndex());
        if (params.shouldStartAsVideo()) {
            builder.enableStartAsVideo();
        }
    }

    private void setupAdapters() {
        adapter = new MyFunFiltersAdapter(this);

        adapter.setAllClickFilters(new SelectableAdapter.HolderFilter() {

            // Opens the camera with the tapped template using a clear-top intent, then releases
            // the adapter and finishes through clearAndFinish.
            private void openSticker(int position) {
                final StickerShareParams.StickerShareParamsBuilder builder = new StickerShareParams.StickerShareParamsBuilder(
                        adapter.getTemplateAt(position));
                applyFilterState(builder);
                Intents.openFunCamClearTop(MyFunFiltersActivity.this, builder.buildIntent());
                clearAndFinish();
            }

            @Override
            public boolean matches(SelectableAdapter.ItemViewHolder holder) {
                final int position = holder.getAdapterPosition();

                // A new item is treated as handled without any download or navigation.
                if (adapter.isNewItemAt(position)) {
                    return true;
                }

                final String stickerGuid = adapter.getKeyAt(position);

                // When isDownloadingAt reports false, the tap starts downloadAt and returns
                // without navigating. When it reports true, the tap is logged as a sticker click,
                // the key is marked selected and the camera opens with this template.
                if (!adapter.isDownloadingAt(position)) {
                    FutureUtils.addCallback(
                            adapter.downloadAt(binding.stickerRecyclerView, position),
                            LifecycleGuards.guardCompletionCallback(LifecycleGuards.activityCondition(MyFunFiltersActivity.this), new AbstractFutureCallback<File>() {

                                @Override
                                public void onSuccess(File file) {
                                    YCF_MyFunFiltersEvent.setStickerGuid(stickerGuid);
                                    new YCF_MyFunFiltersEvent(YCF_MyFunFiltersEvent.Operation.DOWNLOAD).send();
                                    // A key already in selectedFilters keeps its earlier
                                    // pendingPosition; only a newly added key moves it.
                                    if (!selectedFilters.contains(stickerGuid)){
                                        markSelected(stickerGuid);
                                        pendingPosition = position;
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {

                                    // A non-null errorDialog means a dialog is already showing, so
                                    // further failures show nothing. A ConnectException while the
                                    // network is down gets the network message. Otherwise, an
                                    // IOException with free external space converted from bytes to
                                    // megabytes at 10 or less gets the disk-full message. For
                                    // example, exactly 10 MB left still counts as full. Any other
                                    // failure is silent.
                                    if (errorDialog == null) {
                                        if (t instanceof ConnectException && !NetworkManager.isNetworkConnected()) {
                                            showErrorMessage(R.string.network_not_available);
                                        } else if (t instanceof IOException
                                                && CapacityUnit.MBS.convert(FileUtils2.getExternalUsableSpace(), CapacityUnit.BYTES) <= 10L) {
                                            showErrorMessage(R.string.Message_Dialog_Disk_Ran_Out_Space);
                                        }
                                    }
                                }

                                private void showErrorMessage(final int resId) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(MyFunFiltersActivity.this);
                                    builder.setMessage(resId);
                                    builder.setPositiveButton(R.string.dialog_Ok, null);
                                    builder.setPositiveButtonColor(getResources().getColor(R.color.no_network_dialog_ok));
                                    builder.setPositiveButtonStyle(AlertDialog.TextStyle.BOLD);
                                    // The field is set from the shown dialog and cleared on
                                    // dismiss, which lets onFailure show a dialog again.
                                    errorDialog = builder.show();
                                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            errorDialog = null;
                                        }
                                    });
                                }
                            }));
                } else {
                    YCF_MyFunFiltersEvent.setStickerGuid(stickerGuid);
                    new YCF_MyFunFiltersEvent(YCF_MyFunFiltersEvent.Operation.STICK_CLICK).send();
                    markSelected(stickerGuid);
                    openSticker(position);
                }
                return true;
            }
        });
            
        // The unit wraps the adapter and the grid anchor. Its action handler removes the holder's
        // sticker, and its listener refreshes the delete button whenever deletion mode starts or
        // ends.
        final ItemActionUnit.ItemActionBuilder builder = new ItemActionUnit.ItemActionBuilder(this, adapter);
        builder.setAnchorView(binding.stickerRecyclerView);

        builder.setActionHandler(new SelectableAdapter.HolderFilter() {
            // Key and availability are captured before the background step, so both callbacks use
            // the values from the moment of the action. deleteItem runs on the sticker io
            // executor, and only for available stickers. Completion runs on the main thread: it
            // moves the key to unselectedFilters, then leaves delete mode if the grid is empty,
            // the sticker was unavailable or no exposed items remain, and finally redraws every
            // cell.
            private void removeAt(int position) {
                final String stickerGuid = adapter.getKeyAt(position);
                final boolean available = adapter.isAvailableAt(position);

                io.reactivex.Completable
                    .fromAction(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        if (available) {
                            adapter.deleteItem(position);
                        }
                    }
                }).subscribeOn(FunStickerAdapter2.ioExecutor)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(CompletableObservers.onCompleteObserver(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        if (available) {
                            markUnselected(stickerGuid);
                        }
                        if (adapter.getItemCount() == 0 ||
                                !available ||
                                !adapter.hasExposedItems()) {
                            deselectAllFilters();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }));
            }

            @Override
            public boolean matches(SelectableAdapter.ItemViewHolder holder) {
                final int position = holder.getAdapterPosition();

                // Returns false without doing anything when the activity condition fails or the
                // holder has no adapter position (-1).
                if (!LifecycleGuards.activityCondition(MyFunFiltersActivity.this).check() || position == -1) {
                    return false;
                }

                final String stickerGuid = adapter.getKeyAt(position);
                // The key leaves FunCamStickerOrder at once, before the asynchronous deletion in
                // removeAt starts.
                FunCamStickerOrder.removeSticker(stickerGuid);
                removeAt(holder.getAdapterPosition());
                return true;
            }
        });

        builder.setListener(new ItemActionUnit.DeletionModeListener() {
            @Override
            public void onDeletionStart() {
                updateEditButton();
            }

            @Override
            public void onDeletionEnd() {
                updateEditButton();
            }
        });

        selectionManager = builder.build();

        // The progress dialog stays open until the database stickers future finishes. onFinished
        // closes it whether the future succeeds or fails.
        final NewBaseActivity.Support.BusyIndicatorHandle dialog = (NewBaseActivity.Support.BusyIndicatorHandle) showBusyIndicator();
        dialog.addOverlayViews(ViewBatch.fromActivity(this, R.id.backBtn));
        // Back while busy closes the indicator and runs normal back handling; the interceptor
        // returns false.
        dialog.setBackPressInterceptor(new BackPressInterceptor() {
            @Override
            public boolean intercept() {
                dialog.close();
                onBackPressed();
                return false;
            }
        });

        // Neither the sticker list nor the error is used here; the callback is only there to reach
        // onFinished.
        FutureUtils.addCallback(adapter.getDatabaseStickersFuture(), new AbstractFutureCallback<List<FunSticker>>() {

            @Override
            public void onFinished() {
                dialog.close();
            }

            @Override
            public void onSuccess(List<FunSticker> result) {
                /* empty */
            }

            @Override
            public void onFailure(Throwable t) {
                /* empty */
            }
        });
    }

    /**
     * Spaces grid cells so each gap between columns equals one spacing and each outer edge also
     * gets a full spacing. Insets are then subtracted from every side.
     */
    private final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spanCount;
        private final int spacing;
        private final int insetX;
        private final int insetY;

        GridSpacingItemDecoration(int spanCount, int spacing, int insetX, int insetY) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.insetX = insetX;
            this.insetY = insetY;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int position = parent.getChildAdapterPosition(view); // item position
            final int column = position % spanCount; // item column
            final int itemCount = adapter.getItemCount();
            // Holds the index of the last row: with 9 items and 4 columns, (9 - 1) / 4 = 2.
            final int maxColumn = (itemCount - 1) / spanCount;

            // Column c gets left = spacing - c*spacing/spanCount and right =
            // (c+1)*spacing/spanCount. With 4 columns and spacing 20, columns 0 to 3 get
            // left/right of 20/5, 15/10, 10/15 and 5/20, so every inner gap sums to 20.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.left -= insetX;

            outRect.right = (column + 1) * spacing / spanCount;
            outRect.right -= insetX;

            // The row is position / spanCount. The first row gets a full top spacing and the
            // others get half, so two adjacent rows add up to one spacing.
            if (position / spanCount == 0) { // top edge
                outRect.top = spacing;
            } else {
                outRect.top = spacing / 2;
            }
            // Subtracting the inset can make an offset negative when the inset is larger than that
            // side's share.
            outRect.top -= insetY;

            // The last row gets a full bottom spacing, matching the full top spacing of the first
            // row.
            if (position / spanCount == maxColumn) { // bottom edge
                outRect.bottom = spacing;
            } else {
                outRect.bottom = spacing / 2;
            }

            outRect.bottom -= insetY;
        }
    }

    private void setupRecyclerView() {
        final GridLayoutManager layoutManager = new GridLayoutManager(binding.stickerRecyclerView.getContext(), 4);
        final int itemWidth = (int) getResources().getDimension(R.dimen.t67dp);
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final float itemHeight = getResources().getDimension(R.dimen.t81dp);
        // Splits the width left after four items into five gaps: two edges and three between
        // columns. For example, a 1080 px screen with 201 px items gives (1080 - 804) / 5 = 55 px.
        final int spacing = (screenWidth - itemWidth * 4) / 5;
        // Half the difference between item height and item width; this one value is passed as both
        // insets.
        final int insetY = (int) (itemHeight - itemWidth) / 2;
        binding.stickerRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacing, insetY, insetY));
        binding.stickerRecyclerView.setLayoutManager(layoutManager);
        binding.stickerRecyclerView.setAdapter(adapter);
        adapter.attachRecyclerView(binding.stickerRecyclerView);
    }

    /**
     * Both camera exits, openSticker and onExitRequested, go through here so the adapter releases
     * its resources before the activity finishes.
     */
    private void clearAndFinish(){
        adapter.releaseResources();
        finish();
    }

    /**
     * Leaves delete mode and resets the button label and color.
     */
    private void deselectAllFilters() {
        selectionManager.exitDeleteMode();
        updateEditButton();
        binding.deleteButton.setTextColor(getResources().getColor(R.color.alert_dialog_text_default_color));
    }

    /**
     * Label and color both follow isDeleteMode: Done with the highlight color while deleting,
     * Delete with the default color otherwise.
     */
    private void updateEditButton() {
        final Resources resources = getResources();
        binding.deleteButton.setText(selectionManager.isDeleteMode() ? R.string.action_done : R.string.action_delete_capital);
        binding.deleteButton.setTextColor(resources.getColor(
                selectionManager.isDeleteMode() ? R.color.alert_dialog_text_highlight_color : R.color.alert_dialog_text_default_color));
    }

    /**
     * If any sticker was selected here, the camera opens with the template at pendingPosition.
     * Otherwise the parameters are rebuilt from the incoming intent. Both paths add the filter
     * lists and pass-through settings, use a slide transition and finish.
     */
    @Override
    public void onExitRequested() {
        final StickerShareParams.StickerShareParamsBuilder builder;
        if (selectedFilters.isEmpty() == false) {
            builder = new StickerShareParams.StickerShareParamsBuilder(
                    adapter.getTemplateAt(pendingPosition));
        } else {
            builder = new StickerShareParams.StickerShareParamsBuilder(getIntent());
        }
        applyFilterState(builder);
        Intents.openFunCamClearTop(this, builder.buildIntent());
        overridePendingTransition(R.anim.slide_in_left_fast, R.anim.slide_out_right_fast);
        clearAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_fun_filters);
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Clicks are throttled. Each click toggles delete mode, redraws every cell and logs a
        // setting operation.
        binding.deleteButton.setOnClickListener(getThrottler().throttleClickDefault(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionManager.isDeleteMode()) {
                    deselectAllFilters();
                } else {
                    selectAllFilters();
                }
                adapter.notifyDataSetChanged();
                new YCF_SettingEvent.SettingOperationTracker(YCF_SettingEvent.Operation.MY_FUN_FILTERS).sendOperation();
            }
        }));

        binding.rootLayout.setSwipeListener(new SwipeRelativeLayout.SwipeListener() {
            // A rightward swipe acts as back and is allowed; every other direction is refused.
            @Override
            public boolean allowSwipe(FlingGestureListener.Direction direction) {
                if (direction == FlingGestureListener.Direction.RIGHT) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });

        setupAdapters();
        setupRecyclerView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the ads-shown flag that the event class holds statically.
        YCF_MyFunFiltersEvent.setAdsShown(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new YCF_MyFunFiltersEvent(YCF_MyFunFiltersEvent.Operation.LEAVE).send();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The start time is stamped before the SHOW event, and onPause sends LEAVE, so each
        // visible period is bracketed by the two events.
        YCF_MyFunFiltersEvent.setStartTime(System.currentTimeMillis());
        new YCF_MyFunFiltersEvent(YCF_MyFunFiltersEvent.Operation.SHOW).send();
        // Ads are refreshed on every resume, not only on the first one.
        adapter.refreshAds();
    }

}
