/*
 * Runs the horizontal sticker strip of the fun camera: the item snapped to the centre is
 * downloaded if needed, then applied to the camera. Scrolling to idle or tapping an item calls
 * selectPosition, which records desiredPosition, cancels the previous pending download and starts
 * downloadTemplate. downloadAndApply then waits for the file, re-checks that the item is still
 * wanted, marks it selected and queues an ApplyTask through applyTemplateAsync. desiredPosition
 * and pendingDownload are shared by these steps. On resume, a restore task built from the
 * activity's intent reselects a shared or saved sticker and look index, and saveState writes that
 * state into the bundle.
 */
package com.renvivel.ycf.funcam;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.clflurry.YCF_LiveCamEvent;
import com.renvivel.ycf.consultation.ConsultationModeUnit;
import com.renvivel.ycf.consultation.FunStickerConsultation;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.indicator.ControllableLoadingIndicator;
import com.renvivel.ycf.dialog.UpgradePrompt;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.utility.MarketUtils;
import com.renvivel.ycf.utility.ViewAnimationUtils;
import com.renvivel.ycf.venus.VenusEngine;
import com.renvivel.ycf.widgetpool.recyclerview.ItemActionUnit;
import com.renvivel.ycf.widgetpool.recyclerview.SelectableAdapter;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

import java.io.File;
import java.net.ConnectException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import app.dialogs.AlertDialog;

public final class FunStickerPanel extends FunCamFragment {
  /**
   * Mirrors the adapter's template list once onActivityCreated binds it; selectWhenLoaded waits on
   * it.
   */
  private final SettableFuture<List<FunSticker>> templatesFuture = SettableFuture.create();
  private final CenterSnapHelper snapHelper = new CenterSnapHelper();
  final VenusEngine effectEngine = VenusEngine.getInstance();
  /**
   * Created in onActivityCreated, so null before that; hideTapHint checks for this.
   */
  TapHint tapHint;
  private RecyclerView stickerRecyclerView;
  private FunStickerAdapter adapter;
  private ItemActionUnit dragHelper;
  private RecyclerView.OnScrollListener scrollListener;
  /**
   * NONE returns false for both callbacks, so clicks go on to logging and selection.
   */
  private StickerTouchListener touchListener = StickerTouchListener.NONE;
  /**
   * The intent the current restore task was built from; a different activity intent makes
   * updateRestoreTask build a new task.
   */
  private Intent restoredIntent;
  /**
   * Holds the restore task until onResume posts it, then goes back to the doNothing marker, which
   * onResume compares by identity.
   */
  private Runnable pendingRestore = Runnables.doNothing();
  /**
   * Download-then-apply future of the latest selection; a finished download compares against it to
   * tell whether it is still the current one.
   */
  private ListenableFuture<FunStickerAdapter2.StickerItem> pendingDownload;
  /**
   * Position the user last settled on, or -1 for none; a finished download applies only if its
   * position still equals this value.
   */
  private int desiredPosition = -1;
  /**
   * True only while the user drags the strip; notifySelected does not snap during a drag.
   */
  private boolean scrolling;
  /**
   * Non-null while an error dialog is shown, so a second error does not stack another dialog. It is
   * cleared when the dialog is dismissed.
   */
  private Dialog dialog;
  /**
   * Do shift look when resume from background (i.e., in onResume())
   */
  private volatile boolean shiftPending;
  /**
   * Maximum number of detected(tracked) face
   */
  volatile int maxFaceCount;
  /**
   * Last template handed to the camera by ApplyTask; onResume reapplies it when it is not EMPTY.
   */
  volatile FunStickerTemplate currentTemplate = FunStickerTemplate.EMPTY;
  /**
   * Current first look index
   */
  private volatile int shiftIndex = -1;

  /**
   * Called after trySelect has marked the item selected, so the adapter's current item is the one
   * whose download just finished.
   */
  private ListenableFuture<FunStickerAdapter2.StickerItem> applyCurrentTemplate() {
    final FunStickerAdapter2.StickerItem item = adapter.getCurrentItem();
    item.onClicked();
    return applyTemplate(item);
  }

  private Runnable createRestoreTask() {
    return new Runnable() {
      @Override
      public void run() {
        final NewBaseActivity activity = (NewBaseActivity) getActivity();
        // The task runs after a delay, so the activity may be gone by then.
        if (!LifecycleGuards.activityCondition(activity).check()) {
          return;
        }

        restoreSelection(activity);
      }

      private void restoreSelection(NewBaseActivity activity) {
        final StickerShareParams params = new StickerShareParams.StickerShareParamsBuilder(restoredIntent).build();
        final int restoredPosition;
        if (params.hasSticker()) {
          // A sticker from an unsupported version cannot be shown, so the upgrade prompt replaces
          // the selection.
          if (!FunStickerTemplate.isValidVersion(params.getStickerVersion())) {
            showUpgradeDialog();
            return;
          }

          final String guid = params.getMappedGuid();
          restoredPosition = adapter.findPositionByGuid(guid);
          // A negative position means the sticker is not in the strip yet, so selection waits for
          // the adapter's template list.
          if (restoredPosition < 0) {
            selectFetchedGuid(activity, guid);
            return;
          }
        } else {
          // With no sticker in the intent, the template count is used as the position, and
          // selection is checked again once the templates load.
          restoredPosition = getDefaultPosition();
          selectWhenLoaded(activity);
        }

        selectPosition(restoredPosition, false);
      }

      private void selectFetchedGuid(NewBaseActivity activity, final String guid) {
        // The busy indicator stays up until the template list future finishes and is closed in
        // onFinished.
        LoadingIndicator loadingIndicator = openEffectSession(activity);
        FutureUtils.addCallback(adapter.getTemplatesFuture(), LifecycleGuards.guardCompletionCallback(LifecycleGuards.activityCondition(activity), new AbstractFutureCallback<List<FunSticker>>() {
          @Override
          public void onSuccess(List<FunSticker> stickers) {
            int position = adapter.findPositionByGuid(guid);
            if (position < 0) {
              // Online with the GUID absent from the list gives IndexOutOfBoundsException and the
              // not-available dialog; anything else gives ConnectException, which handleError
              // shows only while offline. For example, online with the GUID in the list but not in
              // the strip, nothing is shown.
              handleError(NetworkManager.isNetworkConnected() && isMissing(stickers) ? new IndexOutOfBoundsException() : new ConnectException());
            } else {
              selectPosition(adapter.findPositionByGuid(guid), false);
            }
          }

          private boolean isMissing(List<FunSticker> all) {
            for (FunSticker item : all) {
              if (TextUtils.equals(guid, item.getGuid())) {
                return false;
              }
            }
            return true;
          }

          @Override
          public void onFinished() {
            loadingIndicator.close();
          }

          @Override
          public void onFailure(Throwable error) {
            handleError(error);
          }
        }));
      }

      private void selectWhenLoaded(NewBaseActivity activity) {
        FutureUtils.addCallback(templatesFuture, LifecycleGuards.guardCompletionCallback(LifecycleGuards.activityCondition(activity), new AbstractFutureCallback<List<FunSticker>>() {
          @Override
          public void onSuccess(List<FunSticker> ignore) {
            Globals.postToMainThread(LifecycleGuards.guardRunnable(LifecycleGuards.activityCondition(activity), new Runnable() {
              @Override
              public void run() {
                // -1 means nothing is selected yet, so the default is selected; otherwise the
                // selection is re-snapped if it is still the desired one.
                int position = adapter.getSelectedPosition();
                if (position != -1) {
                  notifySelected(position);
                } else {
                  int defaultPosition = getDefaultPosition();
                  selectPosition(defaultPosition, false);
                }
              }
            }));
          }

          @Override
          public void onFailure(Throwable ignore) {
          }
        }));
      }
    };
  }

  private ListenableFuture<FunStickerAdapter2.StickerItem> applyTemplate(final FunStickerAdapter2.StickerItem item) {
    // Fails at once when the activity is gone, so no ApplyTask is queued.
    if (!LifecycleGuards.activityCondition((NewBaseActivity) getActivity()).check()) {
      return Futures.immediateFailedFuture(new RuntimeException("Activity isn't alive!!!"));
    }

    // The template result is dropped; callers get back the applied item, delivered on the main
    // thread.
    return Futures.transform(applyTemplateAsync(item.getTemplate()), new Function<FunStickerTemplate, FunStickerAdapter2.StickerItem>() {
      @Override
      public FunStickerAdapter2.StickerItem apply(FunStickerTemplate ignore) {
        return item;
      }
    }, CallingThread.MAIN);
  }

  private ListenableFuture<FunStickerTemplate> applyTemplateAsync(FunStickerTemplate template) {
    final SettableFuture<FunStickerTemplate> future = SettableFuture.create();
    // ApplyTask runs on the camera controller's event queue and completes this future; cancelling
    // it stops the task at its next cancellation check.
    funCamCtrl.getCameraController().queueEvent(new ApplyTask(this, template, future));
    return future;
  }

  private static boolean isPending(Future<?> future) {
    return future != null && !future.isDone();
  }

  private void cancelPending() {
    if (isPending(pendingDownload)) {
      ListenableFuture<FunStickerAdapter2.StickerItem> future = pendingDownload;
      // Cleared before cancel, so listeners fired by the cancel see that this download is no
      // longer pending and neither reselect nor retry.
      pendingDownload = null;
      future.cancel(false);
    }
  }

  private void notifySelected(int position) {
    // Snaps only when the user is not dragging and the position is still desired, so a stale
    // selection does not pull the strip back.
    if (!scrolling && desiredPosition == position) {
      stickerRecyclerView.stopScroll();
      snapHelper.scrollToPositionAndSnap(position);
    }
  }

  private int getDefaultPosition() {
    return adapter.getTemplateCount();
  }

  private void handleError(Throwable error) {
    // Only an offline ConnectException or an IndexOutOfBoundsException reaches the user; other
    // failures, such as an aborted apply or a cancellation, are ignored here.
    if ((error instanceof ConnectException && !NetworkManager.isNetworkConnected()) || error instanceof IndexOutOfBoundsException) {
      showErrorDialog(error);
      stickerRecyclerView.stopScroll();
      final int fallbackPosition;
      // Stops any fling and falls back to the adapter's first removable index, so the strip leaves
      // the failed item.
      fallbackPosition = adapter.findFirstRemovableIndex();
      selectPosition(fallbackPosition, false);
    }
  }

  private void initAdapter() {
    adapter = ConsultationModeUnit.isBrandModeActive()
          ? new FunStickerConsultation(getActivity(), this)
          : new OrderedStickerAdapter(getActivity(), this);

    adapter.setAllClickFilters(new SelectableAdapter.HolderFilter() {
      @Override
      public boolean matches(SelectableAdapter.ItemViewHolder holder) {
        // A touch listener that returns true consumes the click before any logging or selection.
        if (touchListener.onClick(FunStickerPanel.this, holder)) {
          return true;
        }

        // A holder with no adapter position has a negative index, so no click event is logged for
        // it.
        if (holder.getAdapterPosition() >= 0) {
          YCF_LiveCamEvent.setStickerGuid(adapter.getItem(holder.getAdapterPosition()).getGuid());
          YCF_LiveCamEvent.setWithFace(funCamCtrl.getCameraController().getDetectedFaceCount());
          new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.STICKER_CLICK).send();
        }

        // force lets a click start a download even for an item not yet centred; the strip then
        // scrolls the item to its centre, where the snap selects and applies it.
        selectPosition(holder.getAdapterPosition(), true);
        snapHelper.snapToView(holder.itemView);
        return true;
      }
    });

    adapter.setAllLongClickFilters(new SelectableAdapter.HolderFilter() {
      @Override
      public boolean matches(SelectableAdapter.ItemViewHolder holder) {
        return touchListener.onLongPress(FunStickerPanel.this, holder);
      }
    });
  }

  private void setupView() {
    initAdapter();
    initRecyclerView();

    adapter.detachRecyclerView(stickerRecyclerView);
    adapter.attachRecyclerView(stickerRecyclerView);
    // Reset so the next centred item is selected again, even if its index matches the previous
    // selection.
    desiredPosition = -1;
  }

  private void initRecyclerView() {
    stickerRecyclerView = (RecyclerView) findView(R.id.stickerRecyclerView);

    FunStickerAdapter.configureLayoutManager(stickerRecyclerView);

    stickerRecyclerView.setAdapter(adapter);

    initScrollListener();
    initItemTouch();
  }

  private void initItemTouch() {
    ItemActionUnit.ItemActionBuilder builder = new ItemActionUnit.ItemActionBuilder(getActivity(), adapter);
    builder.setAnchorView(stickerRecyclerView);

        builder.setActionHandler(new SelectableAdapter.HolderFilter() {
          @Override
          public boolean matches(SelectableAdapter.ItemViewHolder holder) {
            // Example: removing position 2 while 5 is selected scrolls left one item width so the
            // selected sticker stays centred, then moves the selection and desiredPosition to 4 to
            // match the shorter list.
            int removedPosition = holder.getAdapterPosition();
            int selectedPosition = adapter.getSelectedPosition();

            if (selectedPosition > removedPosition) {
              stickerRecyclerView.scrollBy(-holder.itemView.getWidth(), 0);
            }

            adapter.removeSticker(removedPosition);

            if (removedPosition < selectedPosition) {
              adapter.selectPosition(selectedPosition - 1);
              desiredPosition--;
            }
            return false;
          }
        });

    builder.setListener(new ItemActionUnit.DeletionModeListener() {
        @Override
        public void onDeletionStart() {
          new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.LONG_PRESS).send();
        }

        @Override
        public void onDeletionEnd() {
        }
      });

    dragHelper = builder.build();
  }

  private void initScrollListener() {
    snapHelper.attachToRecyclerView(stickerRecyclerView);

    // Removes the listener from an earlier setup so a refresh does not stack two listeners.
    if (scrollListener != null) {
      stickerRecyclerView.removeOnScrollListener(scrollListener);
    }
    scrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Selection happens only when scrolling stops, so items passed during a fling are not
        // downloaded.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          selectCenteredHolder();
        }

        // Settling after a fling counts as not scrolling, so notifySelected may snap while the
        // strip settles.
        scrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING;
      }

      private void selectCenteredHolder() {
        final RecyclerView.ViewHolder topHolder = getCenteredHolder();
        if (topHolder != null) {
          final int newPosition = topHolder.getAdapterPosition();
          // Skipped when the centred item is already desired, so an idle state does not restart
          // its download.
          if (newPosition != desiredPosition) {
            selectPosition(newPosition, false);
          }
        }
      }
    };
    stickerRecyclerView.addOnScrollListener(scrollListener);
  }

  private void showErrorDialog(Throwable error) {
    if (dialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      // IndexOutOfBoundsException means the sticker is unavailable; any other error reaching here
      // is shown as no network.
      builder.setMessage(error instanceof IndexOutOfBoundsException ? R.string.fun_sticker_not_available : R.string.network_not_available);

      builder.setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          FunStickerPanel.this.dialog = null;
        }
      });

      builder.setPositiveButtonColor(getResources().getColor(R.color.no_network_dialog_ok));
      builder.setPositiveButtonStyle(AlertDialog.TextStyle.BOLD);
      dialog = builder.show();
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dismissed) {
          FunStickerPanel.this.dialog = null;
        }
      });
    }
  }

  private ListenableFuture<FunStickerAdapter2.StickerItem> downloadAndApply(final int position, ListenableFuture<File> downloadFuture) {
    final FunStickerAdapter2.StickerItem item = adapter.getItem(position);
    // Completed by the callback below rather than by the download, so cancelling it while the file
    // downloads does not stop the download.
    final SettableFuture<FunStickerAdapter2.StickerItem> result = SettableFuture.create();
    FutureUtils.addCallback(
        downloadFuture,
        LifecycleGuards.guardCompletionCallback(
            LifecycleGuards.activityCondition(getActivity()),
            new AbstractFutureCallback<File>() {
              @Override
              public void onSuccess(File ignore) {
                // Already done here means a newer selection cancelled it; if the user is back on
                // this position and nothing else is pending, the apply restarts with a new
                // downloadTemplate call.
                if (result.isDone()) {
                  if (result.isCancelled() && pendingDownload == null && position == desiredPosition) {
                    downloadTemplate(position, item);
                  }
                  return;
                }

                // Aborts if the user moved on, or if trySelect refuses because the position is
                // negative, already selected or of an unsupported version.
                if (position != desiredPosition || !trySelect(position)) {
                  result.setException(new RuntimeException("Abort applying!!! position=" + position + ", desiredPosition=" + desiredPosition));
                  return;
                }

                // Binds the result to the apply, so it fails if the activity is gone or the apply
                // is cancelled.
                result.setFuture(applyCurrentTemplate());
              }

              @Override
              public void onFailure(Throwable error) {
                Log.e("FunStickerPanel", "download template failed!!! guid=" + item.getGuid(), error);
                result.setException(error);
              }

              @Override
              public void onFinished() {
                // Redraws the strip after the download finishes so the item's download state is
                // updated.
                adapter.notifyDataSetChanged();
              }
            }
        )
    );

    return result;
  }

  private static void reportDownload(FunStickerAdapter2.StickerItem item, ListenableFuture<File> future) {
    // Skipped for an item that reports it is downloading; otherwise a DOWNLOAD event is sent once
    // the file arrives.
    if (!item.isDownloading()) {
      final String guid = item.getGuid();
      FutureUtils.addCallback(future, new AbstractFutureCallback<File>() {
        @Override
        public void onSuccess(File ignore) {
          YCF_LiveCamEvent.setStickerGuid(guid);
          new YCF_LiveCamEvent(YCF_LiveCamEvent.getSource(), YCF_LiveCamEvent.Operation.DOWNLOAD).send();
        }

        @Override
        public void onFailure(Throwable ignore) {
        }
      });
    }
  }

  /**
   * Shift to target look
   */
  final void shiftLook() {
    // Consumes one pending shift. Example: with maxFaceCount 3 and shiftIndex 2, the first look
    // index becomes (2 + 1) % 3 = 0; from the initial -1 it becomes 0. With no face count yet, the
    // flag stays set.
    if (!shiftPending || maxFaceCount <= 0) {
      return;
    }

    shiftPending = false;
    synchronized (effectEngine) {
      shiftIndex = (shiftIndex + 1) % maxFaceCount;
      if (!effectEngine.setFirstLookIndex(shiftIndex)) {
        Log.w("FunStickerPanel", "ShiftLook failed.");
      }
    }
  }

  private static LoadingIndicator openEffectSession(NewBaseActivity context) {
    final LoadingIndicator loadingIndicator = context.showBusyIndicatorWith(0L, 0);
    ((ControllableLoadingIndicator) loadingIndicator).addOverlayView(new View(context));
    return loadingIndicator;
  }

  private void showUpgradeDialog() {
    final Activity activity = getActivity();
    if (!LifecycleGuards.activityCondition(activity).check()) {
      return;
    }

    // When upgrading is blocked, a blocked notice replaces the store prompt.
    if (!UpgradePrompt.isUpgradeAllowed()) {
      UpgradePrompt.showBlocked(activity);
      return;
    }

    final AlertDialog.Builder upgradeDialog = new AlertDialog.Builder(activity);
    upgradeDialog.setMessage(R.string.upgrade_dialog_description_fun_cam);
    upgradeDialog.setPositiveButton(R.string.upgrade_dialog_button, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The activity is checked again on tap because the dialog can outlive it.
        if (LifecycleGuards.activityCondition(activity).check()) {
          MarketUtils.openInPlayStoreWithReferrer(activity, "com.renvivel.ycf", "fun sticker panel");
        }
      }
    });
    upgradeDialog.setPositiveButtonStyle(AlertDialog.TextStyle.BOLD);
    upgradeDialog.setNegativeButton(R.string.upgrade_dialog_later_fun_cam, null);
    upgradeDialog.show();
  }

  private ListenableFuture<FunStickerAdapter2.StickerItem> downloadTemplate(final int position, final FunStickerAdapter2.StickerItem item) {
    // A null future from downloadItem is answered with an "Item is downloading" failure and no new
    // pending download.
    ListenableFuture<File> future = adapter.downloadItem(item, stickerRecyclerView, true);
    if (future != null) {
      reportDownload(item, future);
      final ListenableFuture<FunStickerAdapter2.StickerItem> downloadingFuture = downloadAndApply(position, future);
      // Replaces any earlier pending download; on the normal path selectPosition has already
      // cancelled that one, but a forced click has not.
      pendingDownload = downloadingFuture;

      FutureUtils.addCallback(downloadingFuture, new AbstractFutureCallback<FunStickerAdapter2.StickerItem>() {
        @Override
        public void onFailure(Throwable error) {
          handleError(error);
        }

        @Override
        public void onSuccess(FunStickerAdapter2.StickerItem ignore) {
          // do nothing
        }

        @Override
        public void onFinished() {
          // Both checks compare against this download, so a newer selection's pendingDownload is
          // left alone.
          if (pendingDownload == downloadingFuture && position != desiredPosition) {
            selectPosition(desiredPosition, false);
          }

          if (pendingDownload == downloadingFuture) {
            pendingDownload = null;
          }
        }
      });

      return downloadingFuture;
    }

    return Futures.immediateFailedFuture(new RuntimeException("Item is downloading!!!"));
  }

  /**
   * Update adapter if state is ok to update.
   *
   * @param position position of the item will be covered when update adapter
   * @return true if update adapter, false otherwise
   */
  private boolean trySelect(int position) {
    // Example: position 3 while 3 is already selected returns false without touching the adapter,
    // so downloadAndApply aborts that apply.
    if (position >= 0 && adapter.getSelectedPosition() != position) {
      if (!adapter.getItem(position).getTemplate().isVersionSupported()) {
        showUpgradeDialog();
        return false;
      }

      adapter.selectPosition(position);
      return true;
    }

    return false;
  }

  private void updateRestoreTask() {
    final Activity activity = getActivity();
    if (!LifecycleGuards.activityCondition(activity).check()) {
      return;
    }

    Intent intent = activity.getIntent();
    // Compared by identity: restoreState puts a new intent object on the activity, so the next
    // refresh or activity creation builds a fresh restore task.
    if (restoredIntent != intent) {
      restoredIntent = intent;
      pendingRestore = createRestoreTask();
    }
  }

  private void updateShiftIndex() {
    synchronized (effectEngine) {
      try {
        // Reads the engine's current first look index so a saved state or later shift starts from
        // it; on failure the old value is kept.
        shiftIndex = effectEngine.getFirstLookIndex();
      } catch (Exception e) {
        Log.e("FunStickerPanel", "updateShiftIndex", e);
      }
    }
  }

  // Download and select
  ListenableFuture<FunStickerAdapter2.StickerItem> selectPosition(int position, boolean force) {
    // A negative position fails at once, and reselecting the desired position returns a
    // cancellation without restarting anything.
    if (position < 0) {
      return Futures.immediateFailedFuture(new IndexOutOfBoundsException("position < 0!!!"));
    }
    if (position == desiredPosition) {
      return Futures.immediateFailedFuture(new CancellationException("Had an applying task!!!"));
    }

    FunStickerAdapter2.StickerItem item = adapter.getItem(position);
    // A forced click on an idle item downloads without becoming desired, so the apply waits until
    // the snap selects it; a forced click on an item already downloading takes the normal path.
    if (force && !item.isDownloading()) {
      return downloadTemplate(position, item);
    }

    // Recorded before cancelling, so callbacks fired by the cancel already see the new desired
    // position.
    desiredPosition = position;
    notifySelected(position);
    cancelPending();

    return downloadTemplate(position, item);
  }

  void cancelDrag() {
    dragHelper.exitDeleteMode();
  }

  StickerShareParams.StickerShareParamsBuilder createTemplateState() {
    final FunStickerTemplate current;
    // No selection or position 0 is saved as the EMPTY template.
    if (adapter == null || adapter.getSelectedPosition() <= 0) {
      current = FunStickerTemplate.EMPTY;
    } else {
      current = adapter.getCurrentItem().getTemplate();
    }

    // Refreshes shiftIndex from the engine so the saved state carries the look shown now.
    updateShiftIndex();

    final StickerShareParams.StickerShareParamsBuilder builder = new StickerShareParams.StickerShareParamsBuilder(current);
    builder.setShiftLookIndex(shiftIndex);
    return builder;
  }

  ListenableFuture<List<FunSticker>> getTemplatesFuture() {
    return templatesFuture;
  }

  RecyclerView.ViewHolder getCenteredHolder() {
    final View view = snapHelper.findSnapView(stickerRecyclerView.getLayoutManager());
    return view != null ? stickerRecyclerView.getChildViewHolder(view) : null;
  }

  void hideTapHint() {
    if (tapHint != null) {
      tapHint.hideTapHint();
    }
  }

  interface StickerTouchListener {
    boolean onLongPress(FunStickerPanel panel, SelectableAdapter.ItemViewHolder holder);

    boolean onClick(FunStickerPanel panel, SelectableAdapter.ItemViewHolder holder);

    StickerTouchListener NONE = new StickerTouchListener() {
      @Override
      public boolean onLongPress(FunStickerPanel panel, SelectableAdapter.ItemViewHolder holder) {
        return false;
      }

      @Override
      public boolean onClick(FunStickerPanel panel, SelectableAdapter.ItemViewHolder holder) {
        return false;
      }
    };
  }

  public void refresh() {
    if (LifecycleGuards.activityCondition(getActivity()).check()) {
      setupView();
      updateRestoreTask();
    }
  }

  public void restoreState(final Activity activity, Bundle bundle) {
    if (!LifecycleGuards.activityCondition(activity).check() || bundle == null) {
      return;
    }

    // Putting the saved intent back on the activity makes updateRestoreTask see a new intent and
    // build a restore task from it.
    final Intent restoredIntent = bundle.getParcelable("RESOTRE_INTENT");
    if (restoredIntent != null) {
      activity.setIntent(restoredIntent);
    }
  }

  public void saveState(Bundle bundle) {
    // Saves the current template and look index as an intent, read back by restoreState under the
    // same key.
    bundle.putParcelable("RESOTRE_INTENT", createTemplateState().buildIntent());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setupView();

    tapHint = new TapHint(funCamCtrl, getActivity().findViewById(R.id.tapToCaptureHint));

    updateRestoreTask();

    // Bound after setupView, which creates the adapter whose future is mirrored.
    templatesFuture.setFuture(adapter.getTemplatesFuture());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.panel_fun_cam_sticker, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // A restore is pending only after updateRestoreTask saw a new intent; it is posted once, 600
    // ms later, and then reset.
    if (pendingRestore != Runnables.doNothing()) {
      shiftPending = true;
      StickerShareParams params = new StickerShareParams.StickerShareParamsBuilder(restoredIntent).build();
      // A saved look index of 0 or more replaces shiftIndex, and the shift after the restored
      // apply advances from it.
      if (params.getShiftLookIndex() >= 0) {
        shiftIndex = params.getShiftLookIndex();
      }

      Globals.postToMainThreadDelayed(pendingRestore, 600L);
      pendingRestore = Runnables.doNothing();
    } else if (maxFaceCount > 0) {
      final FunStickerTemplate template = this.currentTemplate;
      if (template != FunStickerTemplate.EMPTY) {
        shiftPending = true;
        updateShiftIndex();
        FutureUtils.addCallback(funCamCtrl.applySticker(template), new AbstractFutureCallback<FunStickerTemplate>() {
          @Override
          public void onSuccess(FunStickerTemplate oldTemplate) {
            shiftLook();
          }

          @Override
          public void onFailure(Throwable ignore) {
          }
        }, CallingThread.ANY);
      }
    }
  }

  /**
   * Shows the tap-to-capture hint in photo preview while capture by click is off. The first
   * template change shows it after 1 s, later ones every fifth change. Example: the first change
   * sets counter to 4, changes 2 to 5 give 0, 1, 2, 3, and the sixth reaches 4 and shows it. A
   * change outside that mode resets the counter to 4, restarting the cycle.
   */
  static final class TapHint {
    private final FunCamCtrl camCtrl;
    private final View tapView;
    private final Runnable showHintRunnable = new Runnable() {
      @Override
      public void run() {
        // Cancels an earlier scheduled hide so the hint stays the full 3 s from this showing.
        Globals.removeMainThreadCallbacks(hideHintRunnable);
        Globals.postToMainThreadDelayed(hideHintRunnable, 3000);
        ViewAnimationUtils.fadeIn(tapView, 200);
      }
    };
    private final Runnable hideHintRunnable = new Runnable() {
      @Override
      public void run() {
        ViewAnimationUtils.fadeOut(tapView, 200);
      }
    };
    private int counter;
    private boolean firstTime = true;

    TapHint(FunCamCtrl camCtrl, View tapView) {
      this.camCtrl = camCtrl;
      this.tapView = tapView;
    }

    private void resetCounter() {
      counter = 4;
    }

    void hideTapHint() {
      // Only a visible hint is faded; the scheduled hide is cancelled so it does not fade again
      // later.
      if (tapView.getVisibility() == View.VISIBLE) {
        Globals.removeMainThreadCallbacks(hideHintRunnable);
        hideHintRunnable.run();
      }
    }

    void onTemplateChanged() {
      if (camCtrl.getPreviewType().isPhoto() && !PreferenceHelper.isFunCamCaptureByClicked()) {
        if (firstTime) {
          firstTime = false;
          resetCounter();
          Globals.removeMainThreadCallbacks(hideHintRunnable);
          Globals.postToMainThreadDelayed(showHintRunnable, 1000);
        } else {
          counter = (counter + 1) % 5;
          if (counter == 4) {
            Globals.removeMainThreadCallbacks(hideHintRunnable);
            Globals.runOnMainThread(showHintRunnable);
          }
        }
      } else {
        resetCounter();
      }
    }
  }
}
