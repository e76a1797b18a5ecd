/*
 * Drives a horizontal sticker picker: the adapter builds sticker items from launch-intent
 * arguments and from a sticker query, and a custom layout manager restyles each child by its
 * distance from the center. The constructor reads the intent arguments, pushes an empty template
 * list through the subclass's updateTemplates, then starts loadTemplates. The result of
 * loadTemplates is exposed through getTemplatesFuture once the query finishes and the update's
 * outcome has been handled on the main thread. View types are the ordinals of the private ViewType
 * enum: the factories at the end create items with those ordinals, and getItemViewType returns
 * each item's position field.
 */
package com.renvivel.ycf.funcam;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.makeramen.roundedimageview.RoundedImageView;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.widgetpool.recyclerview.MagnificationLinearLayoutManager;
import com.renvivel.ycf.widgetpool.recyclerview.SelectableAdapter;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.rx.CompletableObservers;
import com.pf.common.utility.Log;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.ResUtils;

import io.reactivex.internal.observers.CallbackCompletableObserver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FunStickerAdapter extends FunStickerAdapter2 {
    /**
     * GUIDs of downloaded stickers passed in by the launch intent; a copy-on-write list lets other
     * threads read it while it is filled.
     */
    final List<String> initialGuids = new CopyOnWriteArrayList<>();
    /**
     * GUIDs listed as deleted stickers in the launch intent.
     */
    final List<String> extraGuids = new CopyOnWriteArrayList<>();
    protected final FunStickerPanel listener;
    /**
     * GUID taken from the intent's mapped-guid argument; volatile so a write on one thread is seen
     * by readers on other threads.
     */
    volatile String selectedGuid;

    /**
     * Created once and bound in loadTemplates to that load's own future, so holders of it see the
     * load's outcome: the template list on success, or the query or update failure.
     */
    private final SettableFuture<List<FunSticker>> templatesFuture = SettableFuture.create();

    public FunStickerAdapter(Activity activity, FunStickerPanel listener) {
        super(activity, Arrays.asList(ViewType.values()));
        this.listener = listener;
        readIntentArgs(activity);
        // A Completable does nothing until it is subscribed, so this subscribe call is what
        // actually runs the first, empty update before any query result arrives.
        updateTemplates(Collections.emptyList()).subscribe(CompletableObservers.emptyObserver());
        loadTemplates();
    }

    protected abstract int getTemplateCount();

    /**
     * Rebuilds the adapter's items from the given templates; loadTemplates restores the selection
     * and completes the templates future only after the returned Completable completes.
     */
    protected abstract io.reactivex.Completable updateTemplates(List<FunSticker> templates);

    /**
     * Installs a magnification layout manager whose onItemScaled hook rounds corners and fades
     * overlays by each child's horizontal distance from the RecyclerView's center. Its alpha and
     * nearCenter fields are scratch state. computeCornerRadius writes them for the child being
     * processed, and they are read right after, so they mean nothing between calls.
     */
    static void configureLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new MagnificationLinearLayoutManager(recyclerView.getContext()) {
            private final float cornerRadius = ResUtils.sumDimens(R.dimen.fun_sticker_item_corner_radius);
            private final int backgroundColor = Globals.getColorCompat(R.color.fun_sticker_item_background);
            private float alpha;
            private boolean nearCenter;

            // Maps distance, measured in half item widths, to an opacity from 0 to 1: up to 0.3
            // gives 0, 1 or more gives 1, and values in between are linear. Example: width 200 and
            // distance 65 give 0.65, then (0.65 - 0.3) / 0.7 = 0.5.
            private void updateAlpha(float distance, float width) {
                float x = distance / (width * 0.5F);
                x -= 0.3F;
                x /= 0.7F;
                alpha = Math.min(Math.max(x, 0F), 1F);
            }


            // Uses decorated bounds, so item decorations count toward width and center.
            // maxCornerRadius is half the larger side, which makes a square item a full circle at
            // the exact center. Example: a 200 by 200 item with cornerRadius 10 at distance 50
            // gets d = 0.5 and radius 100 - 0.5 * 90 = 55, alpha (0.5 - 0.3) / 0.7 ≈ 0.29, and
            // nearCenter true because 50 < 60.
            private float computeCornerRadius(View view) {
                final float left = getDecoratedLeft(view);
                final float top = getDecoratedTop(view);
                final float right = getDecoratedRight(view);
                final float bottom = getDecoratedBottom(view);

                final float width = right - left;
                final float centerXTimesTwo = right + left;
                final float distance = Math.abs(0.5F * centerXTimesTwo - 0.5F * getWidth());
                final float maxCornerRadius = 0.5F * Math.max(width, bottom - top);

                updateAlpha(distance, width);
                // Measured in full widths, so this band (0.6 half widths) is wider than the 0.3
                // half widths within which alpha stays 0.
                nearCenter = distance < width * 0.3F;

                // Within half an item width of the center the radius goes from maxCornerRadius down to cornerRadius.
                if (distance < width * 0.5F) {
                    final float d = distance / (width * 0.5F);
                    return maxCornerRadius - d * (maxCornerRadius - cornerRadius);
                }

                return cornerRadius;
            }

            @Override
            protected void onItemScaled(View view) {
                // Some layouts lack some of these views, such as the bare padding View, hence the
                // null checks below.
                final RoundedImageView thumbImageView = (RoundedImageView) view.findViewById(R.id.thumbImageView);
                final RoundedImageView downloadProgressCover = (RoundedImageView) view.findViewById(R.id.downloadProgressCover);
                final View deleteImageView = view.findViewById(R.id.deleteImageView);
                final View highlightIcon = view.findViewById(R.id.highlightIcon);

                final int viewType;
                {
                    // The cast holds for every holder the ViewType creators build, since each
                    // returns a StickerViewHolder subclass.
                    final RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                    viewType = ((StickerViewHolder) holder).getItemViewType();
                }

                // Must run before alpha or nearCenter are read below, because it sets both for
                // this child.
                final float cornerRadius = computeCornerRadius(view);

                if (thumbImageView != null) {
                    thumbImageView.setBackgroundColor(backgroundColor);
                    thumbImageView.setCornerRadius(cornerRadius);
                }
                if (downloadProgressCover != null) {
                    downloadProgressCover.setCornerRadius(cornerRadius);
                }
                if (deleteImageView != null) {
                    deleteImageView.setAlpha(alpha);
                }
                if (highlightIcon != null) {
                    highlightIcon.setAlpha(alpha);
                }

                // Only the none item fades as a whole and swaps its icon; other types fade just
                // the delete and highlight overlays.
                if (viewType == ViewType.STICKER_NONE.ordinal()) {
                    applyNoneIconState(view);
                }
            }

            private void applyNoneIconState(View view) {
                view.setAlpha(alpha);
                final View noneIcon = view.findViewById(R.id.noneIconView);
                // INVISIBLE keeps the icon's layout space, so the item does not resize as the icon
                // hides near the center.
                noneIcon.setVisibility(nearCenter ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }


    /**
     * Queries the stored stickers, hands them to updateTemplates, and handles that update's
     * outcome on the main thread. The selected item's GUID is captured before the update and
     * searched for again after it completes, then the local future gets the templates. A query or
     * update error fails the local future instead. The callback is wrapped in an activity
     * lifecycle guard; if the guard withholds the callback, the local future and templatesFuture
     * stay pending.
     */
    private void loadTemplates() {
        final SettableFuture<List<FunSticker>> future = SettableFuture.create();

        final ListenableFuture<List<FunSticker>> queryLocalFuture = moreViewLoader.listStickers();

        final AbstractFutureCallback<List<FunSticker>> callback = new AbstractFutureCallback<List<FunSticker>>() {
            @Override
            public void onSuccess(List<FunSticker> templates) {
                // A negative selected position means nothing is selected, which leaves guid null
                // and skips reselection.
                final String guid = getSelectedPosition() >= 0 ?
                        getCurrentItem().getGuid() :
                        null;
                updateTemplates(templates).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new CallbackCompletableObserver(
                        new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                future.setException(e);
                            }
                        },
                        new io.reactivex.functions.Action() {
                            @Override
                            public void run() {
                                if (guid != null) {
                                    selectPosition(findPositionByGuid(guid));
                                }
                                future.set(templates);
                            }
                        }
                    )
                );
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("FunStickerAdapter", "requestTemplates", t);
                future.setException(t);
            }
        };
        FutureUtils.addCallback(queryLocalFuture,
            LifecycleGuards.guardCompletionCallback(
                LifecycleGuards.activityCondition(getActivity()),
                callback
        ));

        // Guava's setFuture makes templatesFuture finish the same way as the local future, with
        // its value or its exception.
        templatesFuture.setFuture(future);
    }

    /**
     * Copies the sticker arguments from the activity's launch intent into the two GUID lists and
     * selectedGuid; the constructor runs it before the first updateTemplates call.
     */
    private void readIntentArgs(Activity activity) {
        final Intent intent = activity.getIntent();
        final StickerShareParams params =
                new StickerShareParams.StickerShareParamsBuilder(intent)
                        .build();

        List<String> stickers = params.getDownloadedStickers();

        if (!stickers.isEmpty()) {
            initialGuids.addAll(stickers);
        }

        final List<String> extras = params.getDeletedStickers();
        this.extraGuids.addAll(extras);

        this.selectedGuid = params.getMappedGuid();
    }

    /**
     * Returns the index of the first item whose GUID equals guid, so the earliest duplicate wins,
     * or -1 if no item matches. A null or empty guid is not looked up and returns the STICKER_NONE
     * ordinal instead.
     */
    @Override
    int findPositionByGuid(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return ViewType.STICKER_NONE.ordinal();
        }

        int position = 0;
        for (StickerItem item : items) {
            final String itemGuid = item.getGuid();
            if (guid.equals(itemGuid)) {
                return position;
            }
            ++position;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
    }

    /**
     * Scans from index 2 upward, so the first two positions are never considered, and returns the
     * first item still downloading, or -1 if none is.
     */
    int findFirstRemovableIndex() {
        for (int i = 2, size = getItemCount(); i < size; ++i) {
            StickerItem item = getItem(i);
            if (item.isDownloading()) {
                return i;
            }
        }
        return -1;
    }

    public ListenableFuture<List<FunSticker>> getTemplatesFuture() {
        return templatesFuture;
    }

    /**
     * Reads the item before removeItem so the GUID handed to FunCamStickerOrder is the one at this
     * position.
     */
    protected void removeSticker(int position) {
        StickerItem item = getItem(position);
        FunCamStickerOrder.removeSticker(item.getGuid());
        removeItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item's position field, not the adapter position; the
        // factories below create every item with a ViewType ordinal as its first argument.
        StickerItem item = getItem(position);
        return item.position;
    }

    /**
     * Holder creators keyed by ordinal: each constant's ordinal is its view-type number. Inserting
     * or reordering constants changes the numbers stored in items and the value findPositionByGuid
     * returns for an empty guid.
     */
    private enum ViewType implements SelectableAdapter.ViewHolderCreator<StickerViewHolder> {
        /**
         * Layout id -1 is never inflated; this type builds a bare View as a horizontal spacer.
         */
        STICKER_PADDING(-1) {
            @Override
            public StickerViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                View v = new View(parent.getContext());
                v.setLayoutParams(new ViewGroup.LayoutParams(getPaddingWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                return new StickerViewHolder.BuiltInViewHolder(v);
            }
        },
        STICKER_NONE(R.layout.item_fun_sticker_none) {
            @Override
            public StickerViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                View v = inflater.inflate(layoutId, parent, false);
                return new StickerViewHolder.BuiltInViewHolder(v);
            }
        },
        /**
         * Built-in and online stickers share one layout but get different holder classes.
         */
        STICKER_BUILT_IN(R.layout.item_fun_sticker) {
            @Override
            public StickerViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                View v = inflater.inflate(layoutId, parent, false);
                return new StickerViewHolder.DownloadedViewHolder(v);
            }
        },
        STICKER_ONLINE(R.layout.item_fun_sticker) {
            @Override
            public StickerViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                View v = inflater.inflate(layoutId, parent, false);
                return new StickerViewHolder.OnlineViewHolder(v);
            }
        };

        /**
         * Half of the screen width left over after one item width, which equals the gap between a
         * centered item and either screen edge. Example: a 1080 px screen and a 200 px item give
         * round(0.5 * 880) = 440.
         */
        private static int getPaddingWidth() {
            DisplayMetrics metrics = Globals.getInstance().getResources().getDisplayMetrics();
            return Math.round(0.5F * (metrics.widthPixels - ResUtils.sumDimens(R.dimen.fun_sticker_item_width)));
        }

        final int layoutId;

        private ViewType(int layoutId) {
            this.layoutId = layoutId;
        }
    }


    /**
     * Supplies an online item typed STICKER_ONLINE for one sticker, with the given selected flag.
     */
    public static final class OnlineStickerFactory implements StickerList.StickerItemProvider {
        final FunSticker sticker;
        final boolean selected;

        public OnlineStickerFactory(FunSticker sticker, boolean selected) {
            this.sticker = sticker;
            this.selected = selected;
        }

        @Override
        public StickerItem provide() {
            return new StickerItem.OnlineItem(ViewType.STICKER_ONLINE.ordinal(), sticker, selected);
        }
    }

    /**
     * Supplies a spacer item typed STICKER_PADDING and backed by the empty template.
     */
    public static final class PaddingStickerFactory implements StickerList.StickerItemProvider {
        @Override
        public StickerItem provide() {
            return new StickerItem.BuiltInItem(ViewType.STICKER_PADDING.ordinal(), FunStickerTemplate.EMPTY);
        }
    }

    /**
     * Supplies a built-in sticker item typed STICKER_BUILT_IN, with the given selected flag.
     */
    public static final class BuiltInStickerFactory implements StickerList.StickerItemProvider {
        final FunStickerTemplate template;
        final boolean selected;

        public BuiltInStickerFactory(FunStickerTemplate template, boolean selected) {
            this.template = template;
            this.selected = selected;
        }

        @Override
        public StickerItem provide() {
            // A null template falls back to FunStickerTemplate.EMPTY.
            return new StickerItem.BuiltInItem(ViewType.STICKER_BUILT_IN.ordinal(), template != null ? template : FunStickerTemplate.EMPTY, selected);
        }
    }

    /**
     * Supplies the none item, typed STICKER_NONE and backed by the empty template.
     */
    public static final class NoneStickerFactory implements StickerList.StickerItemProvider {
        @Override
        public StickerItem provide() {
            return new StickerItem.BuiltInItem(ViewType.STICKER_NONE.ordinal(), FunStickerTemplate.EMPTY);
        }
    }

}
