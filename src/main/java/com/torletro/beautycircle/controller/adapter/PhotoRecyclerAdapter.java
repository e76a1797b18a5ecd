/*
 * Adapter for a grid of local photos and videos, optionally preceded by a live camera tile. When
 * showCamera is on, every adapter position is one past its index in photos, and getItemCount,
 * getPhoto and getItemId all apply that shift. In mode 1, setMode builds one shared click listener
 * and resets the selection. Each tap reads a photo path and a video flag back from view tags that
 * onBindViewHolder wrote, toggles that path in the ordered selectedPaths, updates the mask and
 * checkmark, and notifies the SelectionListener. In the other mode, a tap only forwards the
 * adapter position to the OnItemClickListener.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.activity.CameraPreviewFragment;
import com.torletro.beautycircle.controller.beans.Photo;
import com.torletro.beautycircle.utility.VideoUtils;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import w.PfImageView;
import ui.utility.ToastUtils;

public class PhotoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Photo> photos;
    private Activity activity;
    private boolean showCamera = false;
    /**
     * Assigned by each CameraViewHolder when it is created, so it stays null until a camera tile
     * has been inflated.
     */
    public CameraPreviewFragment cameraController;
    // 1 = multi-choose mode
    private int mode = 0;
    /**
     * Kept in tap order: a numbered checkmark shows index + 1, so the first path selected shows 1.
     * The list is null until setMode(1) runs.
     */
    private List<String> selectedPaths;
    private View.OnClickListener itemClickListener;
    /**
     * maxSelection limits photos only. Videos are capped separately at one, and both counters are
     * kept apart from selectedPaths.
     */
    private int maxSelection = 10, selectedPhotoCount, selectedVideoCount;
    private SelectionListener selectionListener;
    private String maxSelectionMessage;

    private OnItemClickListener onItemClickListener = null;

    public PhotoRecyclerAdapter(Activity activity, List<Photo> photos) {
        this.photos = photos;
        this.activity = activity;
    }

    /**
     * Clears the selection and both counters, so every call to setMode(1) starts again from an
     * empty selection.
     */
    private void initClickListener() {
        selectedPaths = new ArrayList<>();
        selectedPhotoCount = 0;
        selectedVideoCount = 0;
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These tags are set in onBindViewHolder in mode 1, so the view passed here must
                // be a wrapLayout from a holder bound in that mode.
                String path = view.findViewById(BeautyCircleResourceIds.imageview_photo).getTag().toString();
                // The tag holds a boxed Boolean from photo.isVideo(), so equals(true) is true only
                // for videos.
                boolean isVideo = view.findViewById(BeautyCircleResourceIds.video_play_icon).getTag().equals(true);
                if (selectedPaths.contains(path)) {
                    if (isVideo) {
                        selectedVideoCount--;
                    } else {
                        selectedPhotoCount--;
                    }
                    // Removing the path moves every later selection down one index, which is why
                    // numbered checkmarks are renumbered below.
                    selectedPaths.remove(path);
                    view.findViewById(BeautyCircleResourceIds.mask).setVisibility(View.GONE);
                    View checkmark = view.findViewById(BeautyCircleResourceIds.checkmark);
                    if (checkmark instanceof ImageView) {
                        checkmark.setSelected(false);
                    } else if (checkmark instanceof TextView) {
                        checkmark.setVisibility(View.GONE);
                        updateCheckmarks((ViewGroup) view.getParent());
                    }
                } else {
                    if (isVideo) {
                        // An invalid video duration returns before any counter or list changes,
                        // and the selection listener is not notified.
                        if (!VideoUtils.isDurationValid(activity, path, null)) {
                            return;
                        }
                        // Only one video may be selected, so a second one gets a toast and is
                        // refused.
                        if (selectedVideoCount >= 1) {
                            Toast.makeText(activity, StringResourceIds.bc_photo_picker_video_restriction, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        selectedVideoCount++;
                    } else {
                        // With maxSelection 10 and 10 photos already chosen, 11 > 10 refuses the
                        // tap. The check runs only when a message has been set.
                        if (selectedPhotoCount + 1 > maxSelection && maxSelectionMessage != null) {
                            ToastUtils.showText(maxSelectionMessage);
                            return;
                        }
                        selectedPhotoCount++;
                    }
                    selectedPaths.add(path);
                    view.findViewById(BeautyCircleResourceIds.mask).setVisibility(View.VISIBLE);
                    View checkmark = view.findViewById(BeautyCircleResourceIds.checkmark);
                    if (checkmark instanceof ImageView) {
                        checkmark.setSelected(true);
                    }
                    else if (checkmark instanceof TextView) {
                        // The path was just appended, so its number equals the new list size; for
                        // example, the third pick shows 3.
                        checkmark.setVisibility(View.VISIBLE);
                        ((TextView) checkmark).setText(String.valueOf(selectedPaths.indexOf(path) + 1));
                    }
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
            }
        };
    }

    /**
     * Renumbers the TextView checkmarks of the children currently attached to parent. Unselected
     * children keep their hidden checkmark.
     */
    private void updateCheckmarks(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View item = parent.getChildAt(i);
            if (item.getId() == BeautyCircleResourceIds.wrap_layout) {
                String path = item.findViewById(BeautyCircleResourceIds.imageview_photo).getTag().toString();
                View checkmark = item.findViewById(BeautyCircleResourceIds.checkmark);
                if (selectedPaths.contains(path)) {
                    ((TextView) checkmark).setText(String.valueOf(selectedPaths.indexOf(path) + 1));
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The camera tile only forwards its position; openCamera runs again on each bind of that
        // tile.
        if (getItemViewType(position) == 0 && holder instanceof CameraViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            cameraController.openCamera(activity);
        } else if (holder instanceof PhotoViewHolder) {
            Photo photo = getPhoto(position);
            if (photo.isVideo()) {
                ((PhotoViewHolder) holder).playIcon.setVisibility(View.VISIBLE);
            } else {
                ((PhotoViewHolder) holder).playIcon.setVisibility(View.GONE);
            }
            // Each bind reapplies the tags, listener, mask and checkmark, because recycled holders
            // keep state from their previous photo.
            if (mode == 1) {
                ((PhotoViewHolder) holder).wrapLayout.setOnClickListener(itemClickListener);
                ((PhotoViewHolder) holder).imageView.setTag(photo.getPath());
                ((PhotoViewHolder) holder).playIcon.setTag(photo.isVideo());

                // Read through a null check because the list exists only after initClickListener
                // has run.
                List<String> paths = selectedPaths;
                if (paths != null && paths.contains(photo.getPath())) {
                    if (((PhotoViewHolder) holder).checkmark instanceof ImageView) {
                        ((PhotoViewHolder) holder).checkmark.setSelected(true);
                    } else if (((PhotoViewHolder) holder).checkmark instanceof TextView) {
                        ((TextView) ((PhotoViewHolder) holder).checkmark).setText(String.valueOf(selectedPaths.indexOf(photo.getPath()) + 1));
                    }
                    ((PhotoViewHolder) holder).checkmark.setVisibility(View.VISIBLE);
                    ((PhotoViewHolder) holder).mask.setVisibility(View.VISIBLE);
                } else {
                    // An ImageView checkmark stays visible as an empty box, while a TextView
                    // number is hidden when the photo is unselected.
                    if (((PhotoViewHolder) holder).checkmark instanceof ImageView) {
                        ((PhotoViewHolder) holder).checkmark.setVisibility(View.VISIBLE);
                        ((PhotoViewHolder) holder).checkmark.setSelected(false);
                    } else if (((PhotoViewHolder) holder).checkmark instanceof TextView) {
                        ((PhotoViewHolder) holder).checkmark.setVisibility(View.GONE);
                    }
                    ((PhotoViewHolder) holder).mask.setVisibility(View.GONE);
                }

            } else {
                // Outside multi-choose mode the whole item reports its position, and no checkmark
                // is shown.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(holder.getAdapterPosition());
                        }
                    }
                });
                ((PhotoViewHolder) holder).checkmark.setVisibility(View.GONE);
            }

            // An IllegalStateException while loading the image is logged, and the tile is left
            // without its picture.
            try {
                ((PhotoViewHolder) holder).imageView.setImageURI(UriUtils.resolveFileUri(Uri.fromFile(new File(photo.getPath()))));
            } catch (IllegalStateException e) {
                com.pf.common.utility.Log.w("PhotoRecyclerAdapter", "listPostData", e);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        // View type 0 comes from getItemViewType only when showCamera is set and the position is
        // 0.
        if (viewType == 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            itemView = layoutInflater.inflate(LayoutRes.item_camera_layout, viewGroup, false);
            return new CameraViewHolder(itemView, layoutInflater, viewGroup);
        }

        itemView = LayoutInflater.from(activity).inflate(LayoutRes.item_photo_layout, viewGroup, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // With showCamera and 3 photos, getItemCount is 4, position 0 is the camera, and position
        // 2 maps to photos.get(1).
        if (position == 0 && showCamera) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return showCamera ? photos.size() + 1 : photos.size();
    }

    public Photo getPhoto(int position) {
        // Returns null for the camera tile, so callers must check the view type before using the
        // result.
        return showCamera ? position == 0 ? null : photos.get(position - 1) : photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The camera tile uses id 0. Photo rows use their Photo id after the same one-position
        // shift.
        return showCamera ? position == 0 ? 0 : photos.get(position - 1).getId() : photos.get(position).getId();
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Returns the adapter's own list rather than a copy. It is null unless mode 1 has been set.
     */
    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    public void setMaxSelection(int max) {
        maxSelection = max;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Call this before rows are bound, since binding in mode 1 attaches itemClickListener.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            initClickListener();
        }
    }

    public void setMaxSelectionMessage(String message) {
        maxSelectionMessage = message;
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private PfImageView imageView;
        private ImageView playIcon;
        private View checkmark, mask;
        private FrameLayout wrapLayout;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (PfImageView) itemView.findViewById(BeautyCircleResourceIds.imageview_photo);
            playIcon = (ImageView) itemView.findViewById(BeautyCircleResourceIds.video_play_icon);
            checkmark = itemView.findViewById(BeautyCircleResourceIds.checkmark);
            mask = itemView.findViewById(BeautyCircleResourceIds.mask);
            wrapLayout = (FrameLayout) itemView.findViewById(BeautyCircleResourceIds.wrap_layout);
        }
    }

    /**
     * Not static, because it replaces the enclosing adapter's cameraController each time a camera
     * tile is created.
     */
    private class CameraViewHolder extends RecyclerView.ViewHolder {
        public CameraViewHolder(View itemView, LayoutInflater inflater, ViewGroup container) {
            super(itemView);
            itemView.setTag(null);
            cameraController = new CameraPreviewFragment();
            // The fragment's view is built by calling onCreateView directly and is placed inside
            // the tile's preview container.
            View v = cameraController.onCreateView(inflater, container, null);

            ViewGroup cameraPreview = (ViewGroup) itemView.findViewById(BeautyCircleResourceIds.bc_camera_preview_tile);
            cameraPreview.addView(v);
        }
    }

    /**
     * Gives each side half the spacing, so two neighbours add up to the full gap. For example, 8
     * px gives 4 on each side and 8 between items; an odd 9 px gives 4 per side because of integer
     * division.
     */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int dimen) {
            this.spacing = ResUtils.dimenPx(dimen);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            outRect.bottom = spacing / 2;
            outRect.top = spacing / 2;
        }
    }

    /**
     * Receives the holder's adapter position, which includes the camera tile when one is shown.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Called after every accepted toggle; refused taps do not call it.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }
}
