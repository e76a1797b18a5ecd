/*
 * Renders the footer row of an endless-scrolling FlexibleAdapter list, showing a spinner while
 * more items can load, an error message after a failed load, or nothing. The status field set by
 * callers through setStatus decides what the next bind shows. Most statuses are one-shot: binding
 * them resets the status to MORE_TO_LOAD, so a later rebind shows the spinner again.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.beautycircle.ResourceIds;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;
import eu.davidea.flexibleadapter.helpers.AnimatorHelper;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class EndlessProgressItem extends AbstractFlexibleItem<EndlessProgressItem.ProgressViewHolder> {
    /**
     * Starts at MORE_TO_LOAD, so the first bind shows the spinner unless the adapter overrides it.
     */
    private EndlessStatus status = EndlessStatus.MORE_TO_LOAD;

    public enum EndlessStatus {
        MORE_TO_LOAD,
        DISABLE_ENDLESS,
        NO_MORE_LOAD,
        ON_CANCEL,
        ON_ERROR
    }

    public EndlessProgressItem() {
    }

    @Override
    public int getLayoutRes() {
        return ResourceIds.LayoutRes.bc_view_waiting_panel;
    }

    @Override
    public ProgressViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ProgressViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ProgressViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        // Baseline of spinner hidden and message shown, which each branch below adjusts.
        holder.progressBar.setVisibility(View.GONE);
        holder.messageText.setVisibility(View.VISIBLE);

        // The adapter's own state wins over the stored status: endless scroll turned off forces
        // DISABLE_ENDLESS, and otherwise a NO_MORE_LOAD payload replaces whatever status the
        // caller set.
        if (!adapter.isEndlessScrollEnabled()) {
            setStatus(EndlessStatus.DISABLE_ENDLESS);
        } else if (payloads.contains(Payload.NO_MORE_LOAD)) {
            setStatus(EndlessStatus.NO_MORE_LOAD);
        }
        // ON_CANCEL, ON_ERROR and NO_MORE_LOAD are consumed by this bind and reset to
        // MORE_TO_LOAD.
        switch (status) {
            case ON_CANCEL:
                holder.messageText.setVisibility(View.GONE);
                setStatus(EndlessStatus.MORE_TO_LOAD);
                break;
            case ON_ERROR:
                holder.messageText.setText(context.getString(ResourceIds.StringRes.bc_error_network_off));
                setStatus(EndlessStatus.MORE_TO_LOAD);
                break;
            // Not reset, so the row stays empty on later binds until setStatus is called again.
            case DISABLE_ENDLESS:
                holder.messageText.setVisibility(View.GONE);
                break;
            case NO_MORE_LOAD:
                holder.messageText.setVisibility(View.GONE);
                setStatus(EndlessStatus.MORE_TO_LOAD);
                break;
            default:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.messageText.setVisibility(View.GONE);
                break;
        }
    }

    public void setStatus(EndlessStatus status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality, so the adapter never matches two separate footer instances as the
        // same item.
        return this == o;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    static class ProgressViewHolder extends FlexibleViewHolder {
        ProgressBar progressBar;
        TextView messageText;

        ProgressViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            progressBar = (ProgressBar) view.findViewById(ResourceIds.IdRes.waiting_cursor);
            messageText = (TextView) view.findViewById(ResourceIds.IdRes.waiting_text);
        }

        @Override
        public void scrollAnimators(List<Animator> list, int position, boolean isForward) {
            // Adds an alpha animator starting from 0 to the list, so the row fades in while
            // scrolling.
            AnimatorHelper.alphaAnimator(list, itemView, 0f);
        }
    }
}
