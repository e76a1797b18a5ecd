/*
 * Callbacks a list adapter uses to tell its host about loading, paging, error state, selection
 * mode, picked posts, clicks and refreshes.
 */
package com.torletro.beautycircle.controller.adapter;

import android.view.View;

import com.torletro.beautycircle.model.Post;

public interface PostActionListener {
    void onLoadComplete();
    void onToggle(boolean available, boolean inSelectionMode);
    void onPageChanged(int offset);
    void onStateChanged(boolean error);
    void onPostSelected(Post post);
    void onViewClicked(View view);
    void onRefresh();
}
