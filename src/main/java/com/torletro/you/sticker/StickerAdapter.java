/*
 * Keeps its own copy of one pack's sticker sources and serves them to a grid, reusing
 * StickerImageView rows and handing each image load to Glide.
 */
package com.torletro.you.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.torletro.you.sticker.view.StickerImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of one pack for a sticker panel's grid: each row is a StickerImageView showing the
 * sticker image (a file path or URL), loaded through Glide.
 */
class StickerAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A private copy, so later changes to the caller's list reach the grid only through
     * setStickers.
     */
    private final List<String> stickers = new ArrayList<>();

    StickerAdapter(Context context, List<String> stickers) {
        this.context = context;
        setStickers(stickers);
    }

    /**
     * Replaces the whole list; null leaves the grid empty.
     */
    void setStickers(List<String> stickers) {
        this.stickers.clear();
        if (stickers != null) {
            this.stickers.addAll(stickers);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public String getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever setStickers reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of another type is dropped and a fresh StickerImageView is made.
        StickerImageView view = convertView instanceof StickerImageView
                ? (StickerImageView) convertView : new StickerImageView(context, null, 0);
        // On a recycled view, Glide drops that view's earlier request, so an old sticker is not
        // drawn over this one.
        Glide.with(context).load(getItem(position)).into(view);
        return view;
    }
}
