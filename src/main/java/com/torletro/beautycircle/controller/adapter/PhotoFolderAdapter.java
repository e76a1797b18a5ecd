/*
 * Lists photo folders, each row showing the folder name, its photo count, a selection mark and a
 * thumbnail of its first photo. Rows are recycled through a holder kept in the view tag, so
 * getView resets every bound field on each call.
 */
package com.torletro.beautycircle.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.beans.PhotoFolder;
import com.torletro.beautycircle.image.loader.ImageLoader2;
import com.pf.common.utility.ResUtils;

import java.util.List;

public class PhotoFolderAdapter extends BaseAdapter {
    private List<PhotoFolder> folders;
    /**
     * Thumbnail load size in pixels, used for both width and height, taken from the t90dp
     * dimension.
     */
    private int thumbnailSize;
    Context context;

    public PhotoFolderAdapter(Context context, List<PhotoFolder> folders) {
        this.folders = folders;
        this.context = context;
        thumbnailSize = ResUtils.dimenPx(R.dimen.t90dp);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;

        // New rows are inflated and their child views cached in a holder; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            holder = new FolderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_folder_layout, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageview_folder_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.textview_folder_name);
            holder.countView = (TextView) convertView.findViewById(R.id.textview_photo_num);
            holder.selectView = (ImageView) convertView.findViewById(R.id.imageview_folder_select);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        // Hiding the mark and setting the loading placeholder first keeps a recycled row from
        // showing its previous folder while the thumbnail loads.
        holder.selectView.setVisibility(View.GONE);
        holder.imageView.setImageResource(R.drawable.ic_photo_loading);
        PhotoFolder folder = folders.get(position);
        if (folder.isSelected()) {
            holder.selectView.setVisibility(View.VISIBLE);
        }
        holder.nameView.setText(folder.getName());
        // The photo count followed by a fixed suffix.
        holder.countView.setText(folder.getPhotoList().size() + "张");

        // The thumbnail comes from the folder's first photo, so each folder must hold at least one
        // photo.
        ImageLoader2.getInstance(context)
                .loadImage(folder.getPhotoList().get(0).getPath(), holder.imageView, thumbnailSize, thumbnailSize);

        return convertView;
    }

    private class FolderViewHolder {

        private ImageView imageView;
        private TextView countView;
        private TextView nameView;
        private ImageView selectView;
    }
}
