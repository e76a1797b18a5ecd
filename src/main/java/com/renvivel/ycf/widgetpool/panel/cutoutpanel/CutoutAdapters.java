/*
 * Adapters for the cutout template grid, one for each category, all built on one generic base.
 * Each adapter takes a snapshot of the manager's templates for its category and then listens for
 * new ones, putting them at the front. getView draws the thumbnail, the download state and the
 * selection. downloadItem starts a download through the template manager and moves every callback
 * onto the main thread, where it updates the item's download fraction, tells the optional
 * listeners and refreshes the grid.
 */
package com.renvivel.ycf.widgetpool.panel.cutoutpanel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvivel.ycf.DownloadCallback;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.kernelctrl.ActivityImageLoader;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.pages.librarypicker.photozoompage.kernel.ImageCache.ImageCacheParams;
import com.renvivel.ycf.widgetpool.template.callback.TemplateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An enum with no constants, used only to hold static members and nested types; it cannot be
 * instantiated.
 */
enum CutoutAdapters {
    ;

    private static ActivityImageLoader createPanelController(final Activity activity) {
        final ActivityImageLoader controller = ActivityImageLoader.getInstance(activity);
        final ImageCacheParams config = new ImageCacheParams(activity, null);
        config.useDiskCache = false;
        // Gives the loader a memory-only image cache sized at a 0.15 ratio.
        config.setMemoryCacheRatio(0.150f);
        controller.addImageCache(activity.getFragmentManager(), config);
        return controller;
    }

    static class CutoutFunAdapter extends CutoutBaseAdapter<CutoutItem> {
        CutoutFunAdapter(final Activity activity) {
            super(activity, CategoryType.CUTOUTFUN);
        }
    }

    static class CutoutArtisticAdapter extends CutoutBaseAdapter<CutoutItem> {
        CutoutArtisticAdapter(final Activity activity) {
            super(activity, CategoryType.CUTOUTARTISTIC);
        }
    }

    static class CutoutItem {
        private final CutoutTemplateFactory.CutoutTemplate template;

        /**
         * Non-null only while a download is running; getView uses it as the "downloading" flag.
         */
        private ImmutableFraction downloadFraction;

        CutoutItem(final CutoutTemplateFactory.CutoutTemplate template) {
            this.template = template;
        }

        public CutoutTemplateFactory.CutoutTemplate getTemplate() {
            return template;
        }

        /**
         * ArrayAdapter writes this text into the cutout_name TextView, so each cell shows the
         * template's unique name.
         */
        @Override
        public String toString() {
            return template.getUniqueName();
        }
    }

    static class CutoutBaseAdapter<T extends CutoutItem> extends ArrayAdapter<T> {

        final ActivityImageLoader controller;
        private int selectedPosition = -1;
        DownloadSucceededListener successListener;
        DownloadFailedListener failureListener;

        CutoutBaseAdapter(final Activity activity, final List<T> items) {
            super(activity, R.layout.cutout_grid_item_template, R.id.cutout_name, items);
            this.controller = createPanelController(activity);
        }

        /**
         * Registers the listener once per adapter; new templates arrive on the manager's thread
         * and are handled on the UI thread.
         */
        CutoutBaseAdapter(final Activity activity, final CategoryType category) {
            this(activity, (List<T>) (List) loadTemplates(category));

            CutoutTemplateManager.getInstance().registerListener(category, new TemplateListener() {
                @Override
                public void onTemplateAdded(final long templateId) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final CutoutTemplateFactory.CutoutTemplate template = CutoutTemplateManager.getInstance().getTemplate(templateId);
                            // Ignores ids the manager can no longer resolve.
                            if (template != null) {

                                final CutoutItem item = new CutoutItem(template);
                                insert((T) item, 0);
                                // Moves the selection index up by one so the same item stays
                                // selected after the front insert; for example, 2 becomes 3. The
                                // value -1, meaning no selection, is left as it is.
                                if (selectedPosition >= 0) {
                                    ++selectedPosition;
                                }
                                CutoutBaseAdapter.this.notifyDataSetChanged();
                            }

                        }
                    });
                }

                @Override
                public void onTemplateRemoved(final long templateId) {
                }
            });
        }

        @Override
        public View getView(final int position, final View view, final ViewGroup parent) {
            // The superclass inflates or reuses the cell and fills in the name text.
            final View layout = super.getView(position, view, parent);

            final CutoutItem item = getItem(position);
            final ImageView imageView = layout.findViewById(R.id.frameItemImage);
            final String thumbnailUri = item.getTemplate().getThumbFilePath();
            controller.loadImage(thumbnailUri, imageView);

            final boolean downloading = item.downloadFraction != null;
            // The download button shows only when the template is neither ready nor downloading.
            layout.findViewById(R.id.frameItemDownloadButton).setVisibility(item.getTemplate().isReady() || downloading ? View.GONE : View.VISIBLE);
            layout.findViewById(R.id.downloadItemProgressContainer).setVisibility(downloading ? View.VISIBLE : View.GONE);

            if (downloading) {
                final ProgressBar progress = layout.findViewById(R.id.downloadItemProgress);
                // Converts the fraction to a whole percent, cutting off the remainder; for
                // example, 0.537 becomes 53.
                progress.setProgress((int) (item.downloadFraction.doubleValue() * 100));
            }

            layout.setActivated(position == selectedPosition);
            return layout;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(final int newPosition) {
            // Refreshes only when the selection actually changes.
            if (selectedPosition != newPosition) {
                selectedPosition = newPosition;
                notifyDataSetChanged();
            }
        }

        /**
         * A negative id returns -1 at once; otherwise returns the first position whose template id
         * matches.
         */
        public int indexOfTemplate(final long templateId) {
            if (templateId >= 0) {
                for (int i = 0, count = getCount(); i < count; ++i) {
                    if (getItem(i).getTemplate().getTemplateId() == templateId) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * An id that is not found clears the selection, because indexOfTemplate returns -1.
         */
        public void selectTemplate(final long templateId) {
            setSelectedPosition(indexOfTemplate(templateId));
        }

        public void downloadItem(final int position) {
            final CutoutItem item = getItem(position);

            // The item and position are captured when the call is made, and listeners get both.
            CutoutTemplateManager.getInstance().downloadTemplate(item.getTemplate().getTemplateId(), new DownloadCallback<Void, TaskFailure, ImmutableFraction, Void>() {

                // Shared end step for success, failure and cancel: clears the fraction so the cell
                // leaves the progress state, then refreshes the grid.
                private final Runnable onComplete = new Runnable() {
                    @Override
                    public void run() {
                        item.downloadFraction = null;
                        notifyDataSetChanged();
                    }
                };

                @Override
                public void onSuccess(final Void unused) {
                    Globals.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Listeners are optional and are called before the cell is reset.
                            if (successListener != null) {
                                successListener.onDownloadSucceeded(CutoutBaseAdapter.this, position, item);
                            }

                            onComplete.run();
                        }
                    });
                }

                @Override
                public void onFailure(final TaskFailure error) {
                    Globals.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (failureListener != null) {
                                failureListener.onDownloadFailed(CutoutBaseAdapter.this, position, item);
                            }

                            onComplete.run();
                        }
                    });
                }

                @Override
                public void onProgress(final ImmutableFraction ratio) {
                    Globals.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            item.downloadFraction = ratio;
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onCancel(final Void unused) {
                    // Cancel notifies no listener and only resets the cell.
                    finish();
                }

                private void finish() {
                    Globals.runOnMainThread(onComplete);
                }
            });
        }

        interface DownloadSucceededListener {
            void onDownloadSucceeded(final CutoutBaseAdapter<?> adapter, final int position, final CutoutItem item);
        }

        interface DownloadFailedListener {
            void onDownloadFailed(final CutoutBaseAdapter<?> adapter, final int position, final CutoutItem item);
        }

        /**
         * Keeps the manager's order and filters it by exact category match.
         */
        private static List<CutoutItem> loadTemplates(final CategoryType category) {
            final List<CutoutItem> list = new ArrayList<>();
            for (final CutoutTemplateFactory.CutoutTemplate template : CutoutTemplateManager.getInstance().getTemplates()) {
                if (template.getCategory() == category) {
                    list.add(new CutoutItem(template));
                }
            }
            return list;
        }
    }
}
