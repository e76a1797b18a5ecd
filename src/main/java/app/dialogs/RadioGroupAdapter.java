/*
 * Backs a single-choice list in a RecyclerView. The adapter keeps the index of the checked label
 * itself. A tap on any row moves that index and rebinds the old and new rows, so only one button
 * shows checked, then tells the optional click listener.
 */
package app.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The options of an alert dialog's radio group: one radio button a label, the selected one checked. */
class RadioGroupAdapter extends RecyclerView.Adapter<RadioGroupAdapter.ViewHolder> {

    interface OnItemClickListener {
        void onItemClick(View itemView, int pos);
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton radioButton;

        ViewHolder(RadioButton itemView) {
            super(itemView);
            radioButton = itemView;
        }
    }

    private final List<String> labels;
    private int selectedIndex;
    private OnItemClickListener listener;

    RadioGroupAdapter(List<String> labels, int selectedIndex) {
        // A null list is treated as empty, so getItemCount gives 0 and no row is bound.
        this.labels = labels != null ? labels : new ArrayList<String>();
        // Not range-checked: an index outside the labels, such as -1, leaves every button
        // unchecked until the first tap.
        this.selectedIndex = selectedIndex;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is a bare RadioButton made in code and filling the width; the buttons are not
        // joined in a RadioGroup, so this adapter alone keeps them exclusive.
        RadioButton button = new RadioButton(parent.getContext());
        button.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(button);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.radioButton.setText(labels.get(position));
        holder.radioButton.setChecked(position == selectedIndex);
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not taken from the bind, because rows can
                // move after binding; NO_POSITION means RecyclerView cannot place the holder, so
                // the tap is ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = selectedIndex;
                selectedIndex = pos;
                // Both rows rebind: with 2 checked and a tap on 4, row 2 rebinds unchecked and row
                // 4 checked; a tap on the checked row notifies it twice and still calls the
                // listener.
                notifyItemChanged(previous);
                notifyItemChanged(pos);
                if (listener != null) {
                    listener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }
}
