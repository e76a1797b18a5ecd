/*
 * Feeds a RecyclerView with the list of looks. The constructor starts an AsyncTask that builds a
 * LookList off the UI thread and passes it to setItems once it is done. LookList reads the look
 * ids up front and appends the empty look, but fetches each Look from FuncamDataStore only when a
 * position is first read, then keeps it cached. Each position maps to a ViewType, whose create
 * method inflates a row layout and wraps it in the matching LookViewHolder. onBindViewHolder then
 * fills that holder from the item at the position.
 */
package com.renvivel.ycf.widgetpool.panel.look;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.renvivel.ycf.R;
import com.renvivel.ycf.funcamdatabase.FuncamDataStore;
import com.renvivel.ycf.funcamdatabase.UIDataType.Look;
import com.renvivel.ycf.kernelctrl.ActivityImageLoader;
import com.renvivel.ycf.widgetpool.recyclerview.SelectableAdapter;
import com.renvivel.ycf.widgetpool.recyclerview.ListRecyclerViewAdapter;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class LookAdapter extends ListRecyclerViewAdapter<LookAdapter.LookItem, LookAdapter.LookViewHolder> {

    private final ActivityImageLoader imageLoader;

    LookAdapter(Activity activity) {
        // The creators are passed in enum order, so the ordinal that getItemViewType returns is
        // also the creator's index in this list.
        super(activity, Arrays.asList(ViewType.values()));
        imageLoader = ActivityImageLoader.create(activity);
        imageLoader.setLoadingImage(R.drawable.look_thumb_00);

        // doInBackground runs on a worker thread, which is where loadNames queries the data store
        // for the id list; onPostExecute runs on the UI thread, so setItems is called there.
        // Single looks are still fetched later, on whichever thread first reads each position.
        new AsyncTask<Void, Void, List<LookItem>>() {

            @Override
            protected List<LookItem> doInBackground(Void... args) {
                return new LookList();
            }

            @Override
            protected void onPostExecute(List<LookItem> items) {
                setItems(items);
            }

        }.execute(new Void[0]);
    }

    // Every item but the last one is shown as an animal look.
    @Override
    public int getItemViewType(int position) {
        // The last position holds the EMPTY look that loadNames appends, and it gets the MAKEUP
        // type; with 5 items, for example, positions 0 to 3 are ANIMAL and 4 is MAKEUP.
        return position < getItemCount() - 1 ? ViewType.ANIMAL.ordinal() : ViewType.MAKEUP.ordinal();
    }

    @Override
    public void onBindViewHolder(LookViewHolder holder, int position) {
        super.bindActivated(holder, position);
        holder.bind(getItem(position), imageLoader);
    }

    // Loads each look lazily from the data store when it is first requested.
    private static final class LookList extends AbstractList<LookItem> {
        /**
         * Fixed at construction as the data store's look ids followed by the empty look's id, so
         * size() counts that extra entry.
         */
        private final List<String> names;
        /**
         * Keyed by position and built with no size or expiry limit, so a look stays cached for the
         * life of the list once it is loaded.
         */
        private final LoadingCache<Integer, LookItem> cache;

        private static List<String> loadNames() {
            final List<String> list = new ArrayList<>();
            list.addAll(FuncamDataStore.getLookGuids());
            list.add(Look.EMPTY.getGuid());
            return list;
        }

        @Override
        public LookItem get(int position) {
            // The first read of a position runs the loader below, and later reads return the
            // cached item. getUnchecked wraps any exception from the loader in an unchecked one,
            // for example for a position past the end of names.
            return cache.getUnchecked(position);
        }

        private LookList() {
            this.names = loadNames();
            cache = CacheBuilder.newBuilder().build(new CacheLoader<Integer, LookItem>() {
                @Override
                public LookItem load(Integer position) {
                    return new LookItem(FuncamDataStore.getLook(names.get(position)));
                }
            });
        }

        @Override
        public int size() {
            return names.size();
        }
    }

    static class LookItem implements ListRecyclerViewAdapter.ListItem {
        public final Look look;

        public LookItem(Look look) {
            this.look = look;
        }
    }

    abstract static class LookViewHolder extends SelectableAdapter.ItemViewHolder {
        public LookViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(LookItem item, ActivityImageLoader imageLoader);

        static final class OriginalViewHolder extends LookViewHolder {
            public OriginalViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            void bind(LookItem item, ActivityImageLoader imageLoader) {

            }
        }

        static final class MakeupViewHolder extends LookViewHolder {
            public MakeupViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            void bind(LookItem item, ActivityImageLoader imageLoader) {

            }
        }

        static final class AnimalViewHolder extends LookViewHolder {
            private final ImageView thumbImageView;
            private final TextView nameTextView;

            public AnimalViewHolder(View itemView) {
                super(itemView);
                thumbImageView = (ImageView) findChildView(R.id.thumbImageView);
                nameTextView = (TextView) findChildView(R.id.nameTextView);
            }

            @Override
            void bind(LookItem item, ActivityImageLoader imageLoader) {
                final Look look = item.look;
                // The thumbnail goes through the adapter's shared loader, while the name text is
                // set at once.
                imageLoader.loadImage(look.getThumbnail(), thumbImageView);
                nameTextView.setText(look.getName());
            }
        }
    }

    /**
     * Each constant builds one holder type; the LayoutInflater argument is ignored and a new
     * inflater is taken from the parent's context.
     */
    enum ViewType implements SelectableAdapter.ViewHolderCreator<LookViewHolder> {

        ORIGINAL {
            @Override
            public LookViewHolder create(LayoutInflater unused, ViewGroup parent) {
                // Passing parent with attachToRoot false gives the row the parent's layout params
                // without adding it to the parent, so the RecyclerView attaches it itself.
                return new LookViewHolder.OriginalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_look_original, parent, false));
            }
        },

        ANIMAL {
            @Override
            public LookViewHolder create(LayoutInflater unused, ViewGroup parent) {
                return new LookViewHolder.AnimalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_look_animal, parent, false));
            }
        },

        MAKEUP {
            @Override
            public LookViewHolder create(LayoutInflater unused, ViewGroup parent) {
                return new LookViewHolder.MakeupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_look_makeup, parent, false));
            }
        };

    }
}
