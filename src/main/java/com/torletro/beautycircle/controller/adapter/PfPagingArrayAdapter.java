package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.AdPost;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.view.widgetpool.common.CLMultiColumnListView;
import com.pf.common.utility.ConnectivityUtil;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the paged lists of the feed: it binds a RecyclerView (the ViewGroup given to the
 * constructor) to a growing list of items that are fetched page by page off the main thread.
 * <p>
 * Subclasses supply the layout manager and one page loader and one binder. The hooks have several
 * names in the subclasses, so each default passes the call on to the next name, and whichever
 * name a subclass overrides is reached:
 * <ul>
 * <li>load: loadPageOrNull -> fetchPage -> loadPage -> queryPage -> fetchHoroscopePage</li>
 * <li>bind: bindItem -> bindViewHolder -> onBindItem, then onItemBound</li>
 * <li>click: onBeforeItemClick, then onItemClick -> onItemClicked; long click: onItemLongClick ->
 * onItemSelected</li>
 * </ul>
 * After each page: prepareItems, onItemsLoaded, onDataLoaded, onDataSetChanged, onLoadFinished.
 * The first page of each cache key is kept in memory and shown at once by the next adapter with
 * that key, until its own first page arrives.
 */
public abstract class PfPagingArrayAdapter<T, VH extends SimpleViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Row type of ad posts; they take the full row. */
    public static final int VIEW_TYPE_AD = -201;
    /** Row type of the footer (load-more spinner) row. */
    public static final int VIEW_TYPE_FOOTER = -202;
    private static final String TAG = "PfPagingArrayAdapter";
    private static final int CACHED_LISTS = 20;
    private static final Map<String, List<?>> pageCache = Collections.synchronizedMap(new LinkedHashMap<String, List<?>>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, List<?>> eldest) {
            return size() > CACHED_LISTS;
        }
    });
    private static final ExecutorService pageLoader = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "PfPagingLoader-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final Context context;
    protected final Activity hostActivity;
    protected final ArrayList<T> items = new ArrayList<>();
    /** Rendered native ad views waiting to be placed as AdPost rows (see BaseAdPostListAdapter). */
    protected final ArrayList<View> adViews = new ArrayList<>();
    protected ViewGroup listView;
    protected final int itemLayoutId;
    protected final int pageSize;
    protected PostActionListener listener;
    /** Set by a caller to have the list reloaded on the next chance (e.g. when shown again). */
    public boolean needsRefresh;
    /** When set, the next load is a forced refresh: the loaders get true as their last argument. */
    public boolean forceRefresh;
    /** Time of the last page load that arrived, in ms. */
    protected long lastRefreshTime;
    /** The next page is asked when the user scrolls to within this many rows of the end. */
    protected int loadMoreThreshold = 3;
    /** View of a header row the host put above the items, or null when the list has none. */
    protected View headerView;

    private String cacheKey;
    private boolean cacheEnabled = true;
    private boolean footerVisible = true;
    private int footerLayoutId;
    private View footerView;
    private ListAdapterBridge bridge;
    private Class<?> viewHolderClass;
    private volatile boolean loading;
    private volatile boolean hasMore = true;
    private volatile int generation;
    private boolean loadingEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean pageLoaded;
    private boolean released;
    private int offset;
    private int lastPosition;
    private Integer totalCount;

    protected PfPagingArrayAdapter(Activity activity, ViewGroup listView, int itemLayoutId, int pageSize, String cacheKey, PostActionListener listener, boolean autoLoading) {
        this.hostActivity = activity;
        this.context = activity;
        this.listView = listView;
        this.itemLayoutId = itemLayoutId;
        this.pageSize = pageSize;
        this.listener = listener;
        this.cacheKey = cacheKey;
        restoreCachedPage();
        attachTo(listView);
        if (autoLoading) {
            // Posted, so that the subclass constructor has finished before the first page is asked.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!pageLoaded && !loading && !released) {
                        startLoad(true);
                    }
                }
            });
        }
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    private void attachTo(ViewGroup view) {
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(createLayoutManager());
            recyclerView.setAdapter(this);
        } else if (view instanceof CLMultiColumnListView) {
            // The multi-column list (quick-return headers) takes a ListAdapter: the same rows.
            ((CLMultiColumnListView) view).setAdapter(bridge = new ListAdapterBridge(this));
        } else if (view instanceof android.widget.AbsListView) {
            // A plain list (e.g. the product list) shows the same rows through a ListAdapter.
            ((android.widget.AbsListView) view).setAdapter(bridge = new ListAdapterBridge(this));
        }
    }

    /** The rows of a RecyclerView adapter as a ListAdapter, for a list view that is not a RecyclerView. */
    static class ListAdapterBridge extends BaseAdapter {
        private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
        private final Map<View, RecyclerView.ViewHolder> holders = new WeakHashMap<>();
        private RecyclerView.AdapterDataObserver observer;

        @SuppressWarnings("unchecked")
        ListAdapterBridge(RecyclerView.Adapter<?> adapter) {
            this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
            adapter.registerAdapterDataObserver(observer = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        void detach() {
            adapter.unregisterAdapterDataObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = adapter.getItemViewType(position);
            RecyclerView.ViewHolder holder = convertView != null ? holders.get(convertView) : null;
            if (holder == null || holder.getItemViewType() != type) {
                holder = adapter.createViewHolder(parent, type);
                holders.put(holder.itemView, holder);
            }
            adapter.bindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    /** Shows the list in another list view (e.g. after the page's views were made again). */
    public void setListView(ViewGroup view) {
        if (listView instanceof RecyclerView && listView != view && ((RecyclerView) listView).getAdapter() == this) {
            ((RecyclerView) listView).setAdapter(null);
        }
        if (bridge != null) {
            bridge.detach();
            bridge = null;
        }
        listView = view;
        attachTo(view);
    }

    public void setListBackground(int color) {
        if (listView != null) {
            listView.setBackgroundColor(color);
        }
    }

    // ---- page loading hooks: each default passes on to the next name --------------------------

    public ListResult<T> loadPageOrNull(int offset, int limit, boolean refresh) {
        return fetchPage(offset, limit, refresh);
    }

    protected ListResult<T> fetchPage(int offset, int limit, boolean refresh) {
        return loadPage(offset, limit, refresh);
    }

    protected ListResult<T> loadPage(int offset, int limit, boolean refresh) {
        return queryPage(offset, limit, refresh);
    }

    protected ListResult<T> queryPage(int offset, int limit, boolean refresh) {
        return fetchHoroscopePage(offset, limit, refresh);
    }

    protected ListResult<T> fetchHoroscopePage(int offset, int limit, boolean refresh) {
        Log.w(TAG, getClass().getName() + " has no page loader", null);
        return null;
    }

    /** Loads one page from offset without a forced refresh (runs on the calling thread). */
    public ListResult<T> loadPage(int offset, int limit) {
        return loadPageOrNull(offset, limit, false);
    }

    /** A page loadPageOrNull answered (null: none), on the loader thread, before a next load can start. */
    protected void onPageLoaded(ListResult<T> page) {
    }

    /** Called by loaders before a request: notes when the load began. */
    protected void prepareLoad() {
        lastRefreshTime = System.currentTimeMillis();
    }

    /** A null or empty answer replaces nothing while items are shown. */
    protected boolean shouldDropEmptyResult() {
        return !items.isEmpty();
    }

    // ---- binding hooks -------------------------------------------------------------------------

    protected void bindItem(T item, int position, VH holder) {
        bindViewHolder(item, position, holder);
    }

    protected void bindViewHolder(T item, int position, VH holder) {
        onBindItem(item, position, holder);
    }

    protected void onBindItem(T item, int position, VH holder) {
    }

    protected void onItemBound(T item) {
    }

    /** Shows a rendered ad in an ad row. */
    protected void bindAdView(AdPost adPost, int position, AdViewHolder holder) {
        if (adPost != null && adPost.mAdView != null) {
            if (adPost.mAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adPost.mAdView.getParent()).removeView(adPost.mAdView);
            }
            holder.adContainer.addView(adPost.mAdView);
        }
    }

    // ---- click hooks ---------------------------------------------------------------------------

    protected void onBeforeItemClick(T item) {
    }

    protected void onItemClick(T item) {
        onItemClicked(item);
    }

    protected void onItemClicked(T item) {
    }

    protected void onItemLongClick(T item) {
        onItemSelected(item);
    }

    /**
     * Selection mode: the host screen was started to choose an item ("ChoosePostMode"), so a tap
     * picks it instead of opening it.
     */
    protected boolean isSelectionMode() {
        return hostActivity != null && hostActivity.getIntent() != null
                && hostActivity.getIntent().getBooleanExtra("ChoosePostMode", false);
    }

    protected void onItemSelected(T item) {
    }

    // ---- after-load hooks ----------------------------------------------------------------------

    /** Lets a subclass rearrange items (e.g. insert placeholders) before the list is redrawn. */
    protected void prepareItems() {
    }

    protected void onItemsLoaded() {
    }

    protected void onDataLoaded() {
    }

    protected void onDataSetChanged() {
    }

    protected void onLoadFinished() {
    }

    /** Shows or hides the list's own "add" item; lists without one ignore it. */
    protected void refreshAddItem(boolean showAddItem) {
    }

    /**
     * A step to chain after a request task: it hands the answer on unchanged, passes the progress
     * to the screen and lets a BaseActivity show a failed request.
     */
    protected <R> PromisedTask<R, Integer, R> createResultTask(final Activity activity) {
        return new PromisedTask<R, Integer, R>() {
            @Override
            protected R run(R result) {
                return result;
            }

            @Override
            protected void onError(int errorCode) {
                super.onError(errorCode);
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).handleError(errorCode);
                }
            }
        };
    }

    /** Whether the list should be reloaded: a caller marked it, a refresh was forced, or nothing came yet. */
    public boolean shouldRefresh() {
        return needsRefresh || forceRefresh || (!pageLoaded && !loading);
    }

    // ---- loading -------------------------------------------------------------------------------

    /** Clears the paging state; the next load asks the first page again. Shown items stay until it arrives. */
    public void reset() {
        generation++;
        loading = false;
        hasMore = true;
        pageLoaded = false;
        offset = 0;
        totalCount = null;
        lastPosition = 0;
    }

    /** Continues paging after the items now shown (used when a subclass rebuilt its items itself). */
    protected void resetPaging() {
        generation++;
        loading = false;
        hasMore = true;
        offset = items.size();
    }

    /** Drops the shown pages and loads the first page again. */
    public void reload() {
        reset();
        needsRefresh = false;
        startLoad(true);
    }

    /** Loads the page after the last one, if there is one. */
    public void loadNext(boolean showProgress) {
        if (!pageLoaded) {
            if (showProgress || !loading) {
                startLoad(true);
            }
            return;
        }
        startLoad(false);
    }

    /** Starts loading (or continues) once loading is enabled. */
    public void startLoading() {
        if (pageLoaded) {
            startLoad(false);
        } else {
            startLoad(true);
        }
    }

    public void setLoadingEnabled(boolean enabled) {
        loadingEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Number of items loaded so far (where the next page starts). */
    public long getOffset() {
        return offset;
    }

    /** Largest item position shown since the last reset: how far down the user has scrolled. */
    public int getLastPosition() {
        return lastPosition;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public boolean hasMore() {
        return hasMore;
    }

    protected void setHasMore(boolean more) {
        hasMore = more;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String key) {
        cacheKey = key;
    }

    /** Whether the first page is kept for the next list with the same cache key. */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        if (!enabled) {
            clearCache();
        }
    }

    /** Forgets the kept first page of this list. */
    public void clearCache() {
        if (cacheKey != null) {
            pageCache.remove(cacheKey);
        }
    }

    private void startLoad(final boolean fromStart) {
        if (released || !loadingEnabled || loading || (!fromStart && !hasMore)) {
            return;
        }
        loading = true;
        final int loadGeneration = generation;
        final int start = fromStart ? 0 : offset;
        final boolean refresh = fromStart && forceRefresh;
        forceRefresh = false;
        if (listener != null) {
            if (fromStart) {
                listener.onRefresh();
            }
            listener.onStateChanged(true);
        }
        pageLoader.execute(new Runnable() {
            @Override
            public void run() {
                ListResult<T> page = null;
                try {
                    page = loadPageOrNull(start, pageSize, refresh);
                    onPageLoaded(page);
                } catch (Exception e) {
                    Log.e(TAG, "page load failed", e);
                }
                final ListResult<T> result = page;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageArrived(loadGeneration, start, result);
                    }
                });
            }
        });
    }

    private void onPageArrived(int loadGeneration, int start, ListResult<T> result) {
        if (loadGeneration != generation || released) {
            return; // reset or released meanwhile
        }
        loading = false;
        if (result == null) {
            if (listener != null) {
                listener.onStateChanged(false);
                listener.onToggle(items.isEmpty(), !ConnectivityUtil.isConnected());
                listener.onLoadComplete();
            }
            onLoadFinished();
            return;
        }
        List<T> page = result.results != null ? result.results : Collections.<T>emptyList();
        if (start == 0) {
            items.clear();
        }
        items.addAll(page);
        offset = start + page.size();
        totalCount = result.totalSize;
        // A page shorter than asked is the last: lists that read no offset (circle types) answer all at once.
        if (page.isEmpty() || page.size() < pageSize || (totalCount != null && totalCount > 0 && offset >= totalCount)) {
            hasMore = false;
        }
        pageLoaded = true;
        lastRefreshTime = System.currentTimeMillis();
        if (start == 0 && cacheKey != null && cacheEnabled) {
            pageCache.put(cacheKey, new ArrayList<>(items));
        }
        prepareItems();
        notifyDataSetChanged();
        onItemsLoaded();
        onDataLoaded();
        onDataSetChanged();
        if (listener != null) {
            listener.onStateChanged(false);
            listener.onPageChanged(offset);
            listener.onToggle(items.isEmpty(), false);
            listener.onLoadComplete();
        }
        onLoadFinished();
    }

    @SuppressWarnings("unchecked")
    private void restoreCachedPage() {
        if (cacheKey == null || !cacheEnabled) {
            return;
        }
        List<?> cached = pageCache.get(cacheKey);
        if (cached != null) {
            items.addAll((List<T>) cached);
        }
    }

    /** Stops loading and lets go of the list view and the callback. */
    public void release() {
        released = true;
        generation++;
        loading = false;
        listener = null;
        if (bridge != null) {
            bridge.detach();
            bridge = null;
        }
        if (listView instanceof RecyclerView && ((RecyclerView) listView).getAdapter() == this) {
            ((RecyclerView) listView).setAdapter(null);
        }
    }

    // ---- items ---------------------------------------------------------------------------------

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public ArrayList<T> getAll() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    /** Number of items the server has in this list, or what is shown when it did not say. */
    public int getTotalCount() {
        return totalCount != null && totalCount > items.size() ? totalCount : items.size();
    }

    public int getItemPosition(T item) {
        return items.indexOf(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void addItem(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void addItems(Collection<? extends T> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    public void insertItem(T item, int position) {
        int at = Math.max(0, Math.min(position, items.size()));
        items.add(at, item);
        notifyItemInserted(at);
    }

    public void removeItem(T item) {
        int at = items.indexOf(item);
        if (at >= 0) {
            items.remove(at);
            notifyItemRemoved(at);
        }
    }

    public void clearItems() {
        items.clear();
    }

    /** Redraws every row. */
    public void notifyListChanged() {
        notifyDataSetChanged();
    }

    public int getLayoutResId() {
        return itemLayoutId;
    }

    /** Number of row types besides the footer and ads; subclasses with extra types add theirs. */
    public int getViewTypeCount() {
        return 1;
    }

    /** A footer row (inflated from this layout) closes the list; its view goes to the callback's onViewClicked. */
    public void setFooterResId(int layoutId) {
        footerLayoutId = layoutId;
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean visible) {
        if (footerVisible != visible) {
            footerVisible = visible;
            notifyDataSetChanged();
        }
    }

    public View getFooterView() {
        return footerView;
    }

    // ---- RecyclerView.Adapter ------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return items.size() + (hasFooter() ? 1 : 0);
    }

    private boolean hasFooter() {
        return footerLayoutId != 0 && footerVisible && !items.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= items.size()) {
            return VIEW_TYPE_FOOTER;
        }
        return items.get(position) instanceof AdPost ? VIEW_TYPE_AD : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            footerView = LayoutInflater.from(context).inflate(footerLayoutId, parent, false);
            if (listener != null) {
                listener.onViewClicked(footerView);
            }
            return new SimpleViewHolder(footerView);
        }
        if (viewType == VIEW_TYPE_AD) {
            FrameLayout container = new FrameLayout(context);
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new AdViewHolder(container);
        }
        View itemView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        return createViewHolder(itemView);
    }

    /** Makes the holder of an item row: by default the VH class's (View) constructor. */
    @SuppressWarnings("unchecked")
    protected VH createViewHolder(View itemView) {
        Class<?> holderClass = getViewHolderClass();
        try {
            for (Constructor<?> constructor : holderClass.getDeclaredConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                constructor.setAccessible(true);
                if (params.length == 1 && params[0].isAssignableFrom(View.class)) {
                    return (VH) constructor.newInstance(itemView);
                }
                if (params.length == 2 && params[0].isInstance(this) && params[1].isAssignableFrom(View.class)) {
                    return (VH) constructor.newInstance(this, itemView); // inner holder class
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
        throw new IllegalStateException(holderClass.getName() + " has no (View) constructor");
    }

    /** The class given for VH, read from the generic superclass chain of the subclass. */
    private Class<?> getViewHolderClass() {
        if (viewHolderClass != null) {
            return viewHolderClass;
        }
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> type = getClass();
        while (type != null && type != PfPagingArrayAdapter.class) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                Class<?> raw = (Class<?>) parameterized.getRawType();
                TypeVariable<?>[] variables = raw.getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < variables.length; i++) {
                    Type argument = arguments[i];
                    while (argument instanceof TypeVariable && bindings.containsKey(argument)) {
                        argument = bindings.get(argument);
                    }
                    bindings.put(variables[i], argument);
                }
                type = raw;
            } else {
                type = (Class<?>) superType;
            }
        }
        Type holderType = bindings.get(PfPagingArrayAdapter.class.getTypeParameters()[1]);
        if (holderType instanceof ParameterizedType) {
            holderType = ((ParameterizedType) holderType).getRawType();
        }
        viewHolderClass = holderType instanceof Class ? (Class<?>) holderType : SimpleViewHolder.class;
        return viewHolderClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= items.size()) {
            return; // footer
        }
        final T item = items.get(position);
        lastPosition = Math.max(lastPosition, position);
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).adContainer.removeAllViews();
            bindAdView(item instanceof AdPost ? (AdPost) item : null, position, (AdViewHolder) holder);
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBeforeItemClick(item);
                    onItemClick(item);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(item);
                    return true;
                }
            });
            bindItem(item, position, (VH) holder);
            onItemBound(item);
        }
        // Nearing the end: ask the next page.
        if (loadMoreEnabled && hasMore && pageLoaded && !loading && position >= items.size() - loadMoreThreshold) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadNext(false);
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == VIEW_TYPE_FOOTER) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    /** Row holding a rendered native ad. */
    public static class AdViewHolder extends SimpleViewHolder {
        public final ViewGroup adContainer;

        public AdViewHolder(ViewGroup container) {
            super(container);
            adContainer = container;
        }
    }
}
