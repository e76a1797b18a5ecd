/*
 * Wraps an item view in a RecyclerView holder with no extra fields or binding.
 */
package com.torletro.beautycircle.controller.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
