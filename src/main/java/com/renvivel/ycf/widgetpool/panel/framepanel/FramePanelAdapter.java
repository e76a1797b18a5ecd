/*
 * Shows FrameManager's frame groups as an expandable grid, one header and one grid child per
 * group, and sends each cell's tap, long press and delete to the listeners it was given.
 * FrameGroupModel reads FrameManager's lists on every call, so counts and cells always follow its
 * current state. It builds a DownloadInfo per frame on first bind and keeps it by frame id across
 * cell recycling. onDownloadStart and onDownloadEnd drop that state and the thumbnail cache so the
 * next bind reads everything again.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.ActivityImageLoader;
import com.renvivel.ycf.pages.librarypicker.photozoompage.kernel.ImageCache.ImageCacheParams;
import com.renvivel.ycf.pages.moreview.DownloadGridItem;
import com.renvivel.ycf.widgetpool.common.ExpandableGridModel;
import com.renvivel.ycf.widgetpool.frameview.FrameCtrl;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of the full frame panel: FrameManager's committed frame groups (one group per frame
 * category, titled from FrameManager.groupNames), each group one grid of DownloadGridItem cells.
 * A cell's tag is its DownloadInfo (position = group, index = frame in the group). A tap goes to
 * the panel's OnGroupLongClickListener (download, cancel or apply), a long press to its
 * OnGroupClickListener (edit mode) and the close button, shown in edit mode on downloaded
 * templates, to its OnChildClickListener (delete).
 */
class FramePanelAdapter extends FramePanelBase {
    /**
     * Serves as both the grid's adapter and its model, so the two views of the data cannot drift
     * apart.
     */
    private final FrameGroupModel groups;

    FramePanelAdapter(Activity activity,
                      OnGroupLongClickListener clickListener,
                      OnGroupClickListener longClickListener,
                      OnChildClickListener deleteListener) {
        // The three listeners pass straight through; the model calls them with the group and frame
        // stored in the tapped cell's tag.
        groups = new FrameGroupModel(activity, clickListener, longClickListener, deleteListener);
        // FramePanelBase builds the grid without a model: this adapter supplies it.
        adapter = groups;
        model = groups;
    }

    /**
     * Forgets the cells' download states, so the next bind reads them again from the frames
     * (after a refresh of FrameManager's groups, or on release).
     */
    @Override
    public void onDownloadStart() {
        // The next getChildView finds no entry for any frame and rebuilds each state through
        // isOnDisk.
        groups.downloadInfos.clear();
    }

    /** Drops the cached thumbnails. */
    @Override
    public void onDownloadEnd() {
        // Clears the in-memory thumbnails first, then flushes the loader's cache.
        groups.imageLoader.clearCache();
        groups.imageLoader.flushCache();
    }

    /**
     * True for a downloaded frame template (one read from the template database), the frames that
     * edit mode can delete.
     */
    @Override
    public boolean isDownloadPending(int group, int child) {
        final FrameManager.FrameEntry entry = groups.getChild(group, child);
        // An out-of-range position gives a null entry and so false.
        return entry != null && entry.prefetched;
    }

    /** The frame at (group, child), or null when there is none. */
    @Override
    public FrameManager.FrameEntry getDownloadInfo(int group, int child) {
        return groups.getChild(group, child);
    }

    private static final class FrameGroupModel extends ExpandableGridModel {
        /**
         * The value getChildOffset returns for every group.
         */
        private static final int CELLS_PER_ROW = 3;

        private final Activity activity;
        /**
         * The singleton whose groupIds, groupedFrames and groupNames every count and lookup below
         * reads live.
         */
        private final FrameManager frames = FrameManager.getInstance();
        final ActivityImageLoader imageLoader;
        /** The download state of each frame by id, kept while its cell is recycled. */
        final Map<Long, DownloadInfo> downloadInfos = new HashMap<>();
        private final OnGroupLongClickListener clickListener;
        private final OnGroupClickListener longClickListener;
        private final OnChildClickListener deleteListener;
        private boolean editMode;

        FrameGroupModel(Activity activity,
                        OnGroupLongClickListener clickListener,
                        OnGroupClickListener longClickListener,
                        OnChildClickListener deleteListener) {
            this.activity = activity;
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            this.deleteListener = deleteListener;
            // Thumbnails use a memory-only cache limited to 0.15 of the memory cache ratio, with
            // no disk cache.
            imageLoader = ActivityImageLoader.getInstance(activity);
            final ImageCacheParams params = new ImageCacheParams(activity, null);
            params.useDiskCache = false;
            params.setMemoryCacheRatio(0.15f);
            imageLoader.addImageCache(activity.getFragmentManager(), params);
        }

        private List<FrameManager.FrameEntry> entries(int groupPosition) {
            // An out-of-range group, or an id with no list in groupedFrames, gives an empty list,
            // so its length is 0 and getChild returns null.
            final List<FrameManager.FrameEntry> list = groupPosition >= 0 && groupPosition < frames.groupIds.size()
                    ? frames.groupedFrames.get(frames.groupIds.get(groupPosition)) : null;
            return list != null ? list : Collections.<FrameManager.FrameEntry>emptyList();
        }

        @Override
        public void setExpandEnabled(boolean enabled) {
            // The grid's expand switch doubles as edit mode: it shows close buttons on the next
            // bind and makes groups collapsible.
            editMode = enabled;
        }

        @Override
        public boolean isCollapsible() {
            return editMode;
        }

        @Override
        public int countGroups() {
            return frames.groupIds.size();
        }

        @Override
        public Long getGroup(int groupPosition) {
            // Unlike entries, this does not range-check: an out-of-range position throws from
            // List.get.
            return frames.groupIds.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The group's Long id is unboxed, so group ids come straight from
            // FrameManager.groupIds.
            return getGroup(groupPosition);
        }

        @Override
        public int getChildCount(int groupPosition) {
            // Each group has one child, its whole grid; getChildLength gives that grid's cell
            // count, e.g. a group of 7 frames has one child of length 7.
            return 1;
        }

        @Override
        public int getChildLength(int groupPosition, int childPosition) {
            return entries(groupPosition).size();
        }

        @Override
        public FrameManager.FrameEntry getChild(int groupPosition, int childPosition) {
            final List<FrameManager.FrameEntry> list = entries(groupPosition);
            return childPosition >= 0 && childPosition < list.size() ? list.get(childPosition) : null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // getChild returns null out of range, so callers must pass a valid position here or
            // the id lookup throws.
            return getChild(groupPosition, childPosition).id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public int getGroupOffset(int groupPosition) {
            return 0;
        }

        @Override
        public int getChildOffset(int groupPosition) {
            return CELLS_PER_ROW;
        }

        @Override
        public int getGroupHeight(int groupPosition) {
            return 0;
        }

        @Override
        public Rect getGroupBounds(int groupPosition) {
            return null;
        }

        @Override
        public View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses the recycled header; the title is looked up by group id, not by position, and
            // the arrow shows the expanded state.
            final View view = convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(R.layout.view_item_group_store_sub_category, parent, false);
            ((TextView) view.findViewById(R.id.DownloadItemGroupTitle)).setText(frames.groupNames.get(getGroup(groupPosition)));
            view.findViewById(R.id.DownloadItemGroupArrow).setSelected(isExpanded);
            return view;
        }

        @Override
        public View createChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            // A plain placeholder; the real cell is built and bound in getChildView.
            return new View(activity);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final DownloadGridItem item;
            // Only a DownloadGridItem is reused; its listeners were attached when it was made and
            // read the tag at click time, so rebinding needs no new listeners.
            if (convertView instanceof DownloadGridItem) {
                item = (DownloadGridItem) convertView;
            } else {
                item = new DownloadGridItem(activity, R.layout.download_frame_full_grid_item, frames.sortOrder);
                item.setOnDownloadClickListener(onItemClick);
                item.setOnDownloadLongClickListener(onItemLongClick);
                item.setOnDownloadDeleteClickListener(onItemDelete);
            }

            // The entry must exist: a position past the grid's length returns null and the id
            // lookup below throws.
            final FrameManager.FrameEntry entry = getChild(groupPosition, childPosition);
            // A frame's state survives recycling through the map, so a download in progress keeps
            // its state when its cell scrolls away.
            DownloadInfo info = downloadInfos.get(entry.id);
            if (info == null) {
                info = new DownloadInfo();
                info.id = entry.id;
                // Bundled and database frames start as Downloaded; a fetched frame is Downloaded
                // only when its border file exists, otherwise CanDownload.
                info.state = isOnDisk(entry) ? DownloadGridItem.DownloadState.Downloaded : DownloadGridItem.DownloadState.CanDownload;
                downloadInfos.put(entry.id, info);
            }
            // Position and index are refreshed on every bind, since the same frame id may sit
            // elsewhere after FrameManager regroups.
            info.position = groupPosition;
            info.index = childPosition;
            item.setTag(info);

            item.setDownloadBtnState(info.state);
            if (entry.frameData != null && entry.frameData.path != null) {
                // A fetched frame's thumbnail comes from its remoteDir, other frames from their
                // directory; the path is appended with no separator added.
                final String thumbDir = entry instanceof FrameManager.RemoteFrameEntry
                        ? ((FrameManager.RemoteFrameEntry) entry).remoteDir : entry.directory;
                item.loadThumbnail(imageLoader, thumbDir + entry.frameData.path);
            } else {
                item.resetThumbnail();
            }
            if (item.closeButton != null) {
                // Close shows only in edit mode and only on prefetched frames, the same test
                // isDownloadPending uses.
                item.closeButton.setVisibility(editMode && entry.prefetched ? View.VISIBLE : View.GONE);
            }
            // Marks the cell matching FramePanelBase's current selection; every other cell is
            // cleared, which matters for recycled cells.
            item.setActivated(groupPosition == selection.groupIndex && childPosition == selection.childIndex);
            return item;
        }

        /**
         * Bundled and database frames are on disk; a frame fetched on demand is once its border
         * image is in the frame download folder, where FrameLoader stores it.
         */
        private static boolean isOnDisk(FrameManager.FrameEntry entry) {
            if (!(entry instanceof FrameManager.RemoteFrameEntry)) {
                return true;
            }
            // Only the file name of format is used, e.g. format "x/y/border.png" is checked as
            // downloadFrameDir + BORDER_DIR + "border.png"; a missing format counts as not on
            // disk.
            return entry.frameData != null && entry.frameData.format != null
                    && new File(FrameCtrl.downloadFrameDir + FrameCtrl.BORDER_DIR + new File(entry.frameData.format).getName()).isFile();
        }

        private final DownloadGridItem.OnDownloadClickListener onItemClick = new DownloadGridItem.OnDownloadClickListener() {
            @Override
            public void onDownloadClick(View view) {
                // The tag is the DownloadInfo set at the last bind, so group and index reflect
                // where the cell sits now.
                final DownloadInfo info = (DownloadInfo) view.getTag();
                if (clickListener != null) {
                    clickListener.onGroupLongClick(view, info.position, info.index);
                }
            }
        };

        private final DownloadGridItem.OnDownloadLongClickListener onItemLongClick = new DownloadGridItem.OnDownloadLongClickListener() {
            @Override
            public void onDownloadLongClick(View view) {
                // A long press goes to the group click listener with the cell's group and index,
                // which the panel uses to enter edit mode.
                final DownloadInfo info = (DownloadInfo) view.getTag();
                if (longClickListener != null) {
                    longClickListener.onGroupClick(view, info.position, info.index);
                }
            }
        };

        private final DownloadGridItem.OnDownloadDeleteClickListener onItemDelete = new DownloadGridItem.OnDownloadDeleteClickListener() {
            @Override
            public void onDownloadDelete(View view) {
                // Delete passes the same group and index to the child click listener.
                final DownloadInfo info = (DownloadInfo) view.getTag();
                if (deleteListener != null) {
                    deleteListener.onChildClick(view, info.position, info.index);
                }
            }
        };
    }
}
