/*
 * Shows a list of the signed-in user's circles, with one last row that asks the listener to create
 * a new circle. loadCircles fetches circles over the network, drops hidden ones and notifies the
 * inner adapter. On a reset outside pick mode it then restores the last circle chosen, using ids
 * kept in preferences, or falls back to the first circle. Choosing a row replaces selectedCircles,
 * saves it outside pick mode and reports it to the event listener. A refresh event received while
 * the view is attached reloads the list. The static helpers bind circle icons and draw an
 * initial-letter avatar when no image is available.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.DrawableResources;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.CircleBasic;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkCircle;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.you.utility.LoadImageUtils;
import com.renvivel.model.Model;
import com.pf.common.android.DeveloperMode;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeSet;

import w.PfImageView;

public class CircleList extends ListView {

    /**
     * Background colors for generated avatars; createAvatarBitmap picks one by the initial's char
     * code modulo the eight entries.
     */
    protected static final int avatarColors[] = {-8403063, -7093556, -3888988, -3164971, -2178926, -874053, -80522, -23141};
    
    private BaseActivity activity;
    private ArrayList<CircleBasic> circles = new ArrayList<>();
    /**
     * Orders circles by id with null ids first; two circles with null ids compare equal, so the
     * set holds at most one of them.
     */
    private TreeSet<CircleBasic> selectedCircles = new TreeSet<>(new Comparator<CircleBasic>() {
        @Override
        public int compare(CircleBasic c1, CircleBasic c2) {
            if (c1.id == null && c2.id == null) {
                return 0;
            } else if (c1.id == null) {
                return -1;
            } else if (c2.id == null) {
                return 1;
            } else {
                return c1.id.compareTo(c2.id);
            }
        }
    });
    private CircleAdapter adapter = new CircleAdapter();
    private CircleEventListener eventListener = null;
    /**
     * Outside pick mode the saved ids are overwritten with an empty array, and the reload waits
     * for that save, so the reload does not restore the previous choice.
     */
    private RefreshManager.RefreshListener refreshListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefresh(Bundle data) {
            Log.d("OnNewCircle");
            if (pickMode) {
                loadCircles(true);
            } else {
                selectedCircles.clear();
                saveLastSharedIds(new TreeSet<>(selectedCircles)).done(new PromisedTask.TaskCallback<Void>() {
                    @Override
                    protected void onDone(Void aVoid) {
                        loadCircles(true);
                    }
                });
            }
            // Scrolls back to the top right away, before the asynchronous reload finishes.
            scrollTo(0, 0);
        }
    };
    private boolean pickMode;

    public CircleList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Single choice by default; setPickMode switches between this and no choice.
        setChoiceMode(CHOICE_MODE_SINGLE);
        setAdapter(adapter);
    }

    /**
     * Reads, in the task, the ids that saveLastSharedIds stores under one preference key as a JSON
     * array of longs; callers receive the list through done().
     */
    public static PromisedTask<?, ?, ArrayList<Long>> loadLastSharedIds() {
        PromisedTask<Void, Void, ArrayList<Long>> t = new PromisedTask<Void, Void, ArrayList<Long>>() {
            @Override
            protected ArrayList<Long> run(Void aVoid) {
                return Model.parseList(Long.class, BcPreferences.getPrefs().getString("LastShareInCircleIds", null));
            }
        };
        t.execute(null);
        return t;
    }

    /**
     * Writes the ids of the given circles as a JSON array, in the set's id order; a null set
     * writes an empty array. Callers pass a fresh TreeSet copy, so the task works on a snapshot of
     * selectedCircles.
     */
    public static PromisedTask<?, ?, Void> saveLastSharedIds(TreeSet<CircleBasic> circles) {
        return new PromisedTask<TreeSet<CircleBasic>, Void, Void>() {
            @Override
            protected Void run(TreeSet<CircleBasic> circles) {
                final ArrayList<Long> ids = new ArrayList<>();
                if (circles != null) {
                    for (CircleBasic circle : circles) {
                        ids.add(circle.id);
                    }
                }
                BcPreferences.getPrefs().putStringIfChanged("LastShareInCircleIds", Model.toJsonArray(ids).toString());
                return null;
            }
        }.execute(circles);
    }

    /**
     * Handles three cases. A null uri shows an avatar drawn from name. A uri whose text is "null"
     * shows the default avatar resource. Any other uri is loaded, and a failed load falls back to
     * the drawn avatar.
     */
    public static void loadImage(final PfImageView view, final Uri uri, final String name) {
        if (uri == null) {
            view.setImageLoadingListener(null);
            view.setImageBitmap(createAvatarBitmap(name));
        } else if (uri.toString().equals("null")) {
            view.setImageLoadingListener(null);
            view.setImageResource(LoadImageUtils.DEFAULT_AVATAR);
        } else {
            view.setImageURI(uri);
            view.setImageLoadingListener(new PfImageView.BitmapLoadingListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // The listener removes itself before replacing the image; in developer mode it
                    // logs the failing uri and the avatar shows "!" instead of the name's initial.
                    view.setImageLoadingListener(null);
                    if (DeveloperMode.isDeveloperMode()) {
                        Log.e(uri);
                        view.setImageBitmap(createAvatarBitmap("!"));
                    } else {
                        view.setImageBitmap(createAvatarBitmap(name));
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
        }
    }

    /**
     * Without an icon URL, the drawn avatar is cached on the circle, so it is drawn only once per
     * circle object. With a URL, the load is posted to the view and carried out by IconLoader; on
     * failure that clears the URL, so later binds take the first branch.
     */
    public static void bindCircleIcon(PfImageView view, CircleBasic circle) {
        if (circle.iconUrl == null) {
            if (circle.iconBmp == null)
                circle.iconBmp = createAvatarBitmap(circle.circleName);
            view.setImageLoadingListener(null);
            view.setImageBitmap(circle.iconBmp);
        } else {
            view.post(new IconLoader(view, circle));
        }
    }

    static Bitmap createAvatarBitmap(String circleName) {
        // Upper-cases the name with Locale.US and takes its first char; a null or empty name gives
        // a space. Example: "abc" gives 'A' (65), and 65 % 8 = 1 selects avatarColors[1]; a space
        // (32) selects index 0.
        char initial = circleName != null && circleName.length() > 0 ? circleName.toUpperCase(Locale.US).charAt(0) : ' ';
        int bgn = initial % avatarColors.length;
        final int w = 80, h = 80;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        final int color = avatarColors[bgn];
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Clears the 80x80 bitmap to transparent, so only the disc is opaque.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // radius is 40, so the disc fills the bitmap; the initial is centred at x 40 with its
        // baseline at y 53.
        float radius = (float)(Math.max(w, h) / 2);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(40f);
        canvas.drawText(Character.toString(initial), 0, 1, radius, radius + 13f, paint);
        return bitmap;
    }

    private void setCircleSelected(CircleBasic defCircle) {
        if (defCircle == null)
            return;

        // Row 0 is checked first and then the row whose id matches, so in single-choice mode a
        // circle that is not in the list leaves row 0 checked.
        setItemChecked(0, true);
        for (int i = 0; i < circles.size(); i++) {
            if (Objects.equals(circles.get(i).id, defCircle.id)) {
                setItemChecked(i, true);
                break;
            }
        }
        // Afterwards selectedCircles holds just this circle; the listener receives the live set,
        // not a copy.
        selectedCircles.clear();
        selectedCircles.add(defCircle);

        if (!pickMode)
            saveLastSharedIds(new TreeSet<>(selectedCircles));

        if (eventListener != null)
            eventListener.onSelectionChanged(selectedCircles);
    }

    /**
     * With reset, the list and the selection are emptied before fetching; without it, the fetched
     * circles are appended to those already held.
     */
    public void loadCircles(boolean reset) {
        try {
            // If the context is not a BaseActivity the cast fails and activity keeps its earlier
            // value, so the waiting dialog calls below are skipped while it is null.
            activity = (BaseActivity)getContext();
        } catch (Exception e) {
            Log.e();
        }

        final Long userId = AccountManager.getUserId();
        // Without a signed-in user nothing is fetched, and the listener gets error code 32769.
        if (userId == null) {
            if (eventListener != null)
                eventListener.onError(32769);
            return;
        }
        if (reset) {
            circles.clear();
            selectedCircles.clear();
            adapter.notifyDataChanged();
        }

        if (activity != null)
            activity.showWaitingDialog();

        NetworkCircle.listCircles(userId, userId).done(new PromisedTask.TaskCallback<ListResult<? extends CircleBasic>>() {
            @Override
            protected void onDone(ListResult<? extends CircleBasic> r) {
                // A missing result only dismisses the dialog; the list stays as it was and nothing
                // is reported.
                if (r == null || r.results == null) {
                    if (activity != null)
                        activity.dismissWaitingDialog();
                    return;
                }
                if (!r.results.isEmpty()) {
                    circles.addAll(r.results);
                    // Circles whose gAttr is "R_ON" or "NONE" are removed from the whole list,
                    // including any kept from earlier loads.
                    for (Iterator<CircleBasic> iterator = circles.iterator(); iterator.hasNext(); ) {
                        CircleBasic next = iterator.next();
                        if ("R_ON".equals(next.gAttr) || "NONE".equals(next.gAttr)) {
                            iterator.remove();
                        }
                    }
                    adapter.notifyDataChanged();
                }

                // Restoring runs only on a reset outside pick mode. It selects the first circle,
                // in list order, whose id was saved. If nothing was saved or none matches, it
                // selects the first circle. Selecting saves the ids again.
                if (reset && !pickMode) {
                    loadLastSharedIds().done(new PromisedTask.TaskCallback<ArrayList<Long>>() {
                        @Override
                        protected void onDone(ArrayList<Long> ids) {
                            if (!CollectionUtils.isEmpty(ids)) {
                                for (CircleBasic circle : circles) {
                                    if (ids.contains(circle.id)) {
                                        setCircleSelected(circle);
                                        break;
                                    }
                                }
                            }

                            if (selectedCircles.isEmpty() && !circles.isEmpty()) {
                                setCircleSelected(circles.get(0));
                            }
                        }
                    });
                }
                // The restore above finishes in its own callback, so the dialog may close before
                // the selection is applied.
                if (activity != null)
                    activity.dismissWaitingDialog();
            }

            // Cancel and error both close the dialog and pass a code to the listener; cancellation
            // passes PromisedTask.ERROR_CANCELLED.
            @Override
            protected void onCancelled() {
                if (activity != null)
                    activity.dismissWaitingDialog();
                if (eventListener != null)
                    eventListener.onError(PromisedTask.ERROR_CANCELLED);
            }

            @Override
            protected void onError(int rc) {
                if (activity != null)
                    activity.dismissWaitingDialog();
                if (eventListener != null)
                    eventListener.onError(rc);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attach and removal comes before detach, so refresh events reach the
        // list only while it is in a window.
        RefreshManager.generalEvent.addListener(refreshListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        RefreshManager.generalEvent.removeListener(refreshListener);
        super.onDetachedFromWindow();
    }

    public void setEventListener(CircleEventListener listener) {
        this.eventListener = listener;
    }

    protected class CircleAdapter implements ListAdapter {
        /**
         * Holds the observers registered through the ListAdapter contract, including the ListView
         * set in init; every access locks the set.
         */
        private HashSet<DataSetObserver> observers = new HashSet<>();

        public void notifyDataChanged() {
            synchronized (observers) {
                for (DataSetObserver observer : observers)
                    observer.onChanged();
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }
        @Override
        public boolean isEnabled(int i) {
            return true;
        }
        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
            synchronized (observers) {
                observers.add(dataSetObserver);
            }
        }
        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
            synchronized (observers) {
                observers.remove(dataSetObserver);
            }
        }
        @Override
        public int getCount() {
            // The extra row at the end is the create-circle entry, so the count is never below one
            // and isEmpty always returns false.
            return circles.size() + 1;
        }
        @Override
        public Object getItem(int i) {
            return i < circles.size() ? circles.get(i) : null;
        }
        @Override
        public long getItemId(int i) {
            // The create-circle row gets id -1; other rows use their circle's id.
            return i < circles.size() ? Defaults.unboxLong(circles.get(i).id) : -1;
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(LayoutRes.bc_view_item_category_list, viewGroup, false);
            }
            view.setVisibility(View.VISIBLE);
            // Selected state is set from the list's checked state on every bind, since a reused
            // view still carries its previous row's state.
            view.setSelected(isItemChecked(i));
            PfImageView iv_icon = (PfImageView)view.findViewById(BeautyCircleResourceIds.sharein_category_icon);
            TextView tv_text = (TextView)view.findViewById(BeautyCircleResourceIds.sharein_category_text);

            // Last row: it has no tag, and a click asks the listener to create a circle instead of
            // selecting one.
            if (i == circles.size()) {
                view.setTag(null);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (eventListener != null)
                            eventListener.onCreateCircle();
                    }
                });
                iv_icon.setImageResource(DrawableResources.bc_icon_tags_add);
                tv_text.setText(StringResourceIds.bc_me_create_circle);
            } else {
                CircleBasic info = i < circles.size() ? circles.get(i) : null;
                // Reached only for a position past the create row or a null entry in circles; the
                // row is hidden, and its tag and click handler are cleared.
                if (info == null) {
                    Log.e("No circle at position(", i, "), circle list size(", circles.size(), ")");
                    view.setVisibility(View.GONE);
                    view.setTag(null);
                    view.setOnClickListener(null);
                    return view;
                }
                view.setTag(info);
                // A click selects the circle stored in the row's tag at the time of the click.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CircleBasic info = (CircleBasic)view.getTag();
                        setCircleSelected(info);
                    }
                });
                bindCircleIcon(iv_icon, info);
                tv_text.setText(info.circleName);
            }
            return view;
        }
        @Override
        public int getItemViewType(int i) {
            return 0;
        }
        @Override
        public int getViewTypeCount() {
            return 1;
        }
        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }
    }

    public interface CircleEventListener {
        void onCreateCircle();
        void onSelectionChanged(TreeSet<CircleBasic> circles);
        void onDataCleared();
        void onDataLoaded();
        void onError(int rc);
    }

    public void setPickMode(boolean pickMode) {
        // Pick mode turns off checking rows. It also stops selections from being saved and makes a
        // refresh reload without clearing the saved ids.
        this.pickMode = pickMode;
        setChoiceMode(pickMode ? CHOICE_MODE_NONE: CHOICE_MODE_SINGLE);
    }
}
