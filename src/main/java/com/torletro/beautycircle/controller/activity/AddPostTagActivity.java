/*
 * Lets the user edit a post's tag list, capped at 20 tags, while a suggestion grid under the edit
 * box shows popular tags or keyword completions fetched through NetworkSearch. Each edit passes
 * through afterTextChanged into onKeywordChanged, which shows a cached completion list or
 * schedules a one-second debounced search on a single-thread executor. That search starts an
 * AsyncTask whose result is shown through showAdapter and cached. FlowTagController holds the
 * tags, and its change callback either blocks input at the cap or brings back the popular list.
 * The confirm button adds any typed text as a tag and returns the list as the "smartTags" extra.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.controller.adapter.BaseTagAdapter;
import com.torletro.beautycircle.controller.adapter.SuggestionTagAdapter;
import com.torletro.beautycircle.controller.adapter.TagItem;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.model.network.NetworkSearch;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.utility.FlowTagController;
import com.torletro.beautycircle.utility.RecyclerClickHelper;
import com.torletro.beautycircle.view.widgetpool.common.WorkaroundNoDeleteKeyEventEditText;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Lets the user add and remove the tags of a post, with suggested tags for the typed keyword.
 * The tags are passed in and returned in the intent extra "smartTags".
 */
public class AddPostTagActivity extends BaseActivity {

    /**
     * Handle of the search that is scheduled but has not run yet. It is static, so every instance
     * shares it, and it is read and replaced only while holding the searchExecutor lock.
     */
    private static ScheduledFuture<?> pendingSearch;
    /**
     * A zero-length filter that rejects every insertion; it is installed while the tag count is at
     * its cap of 20.
     */
    private static final InputFilter[] blockAllFilters = new InputFilter[]{new InputFilter.LengthFilter(0)};
    private static final InputFilter[] noFilters = new InputFilter[]{};
    /**
     * A single worker thread, so scheduled searches run one after another.
     */
    private static final ScheduledThreadPoolExecutor searchExecutor = new ScheduledThreadPoolExecutor(1, NamedThreadFactory.countingNamed("AddPostTagActivity"));
    private static final int[] noResIds = new int[0];
    /**
     * String resource ids for the hint adapter that replaces suggestions once the tag count
     * reaches the cap.
     */
    private static final int[] exceedTagCountHint = new int[]{StringResourceIds.bc_hint_exceed_maximal_tag_count};

    private FlowTagController flowTagController = null;
    private RecyclerView suggestionsView = null;
    private BaseTagAdapter<TagItem> currentAdapter = null;
    private WorkaroundNoDeleteKeyEventEditText tagEditBox = null;
    /**
     * Keyword saved by onKeywordChanged for autoCompleteTask to read when the debounce delay ends;
     * each new schedule overwrites it.
     */
    private String pendingKeyword = null;
    private final BaseTagAdapter exceedTagAdapter = new SuggestionTagAdapter(this, exceedTagCountHint);
    private final BaseTagAdapter emptyAdapter = new SuggestionTagAdapter(this, noResIds);
    /**
     * Maps a keyword to its completion list and keeps the 20 most recently used keywords; it is
     * filled only by fetches that return a non-empty list.
     */
    private final Map<String, ArrayList<String>> keywordCache = newLruCache(20);
    /**
     * Focuses the edit box and asks for the soft keyboard; it is posted after tag taps, suggestion
     * clicks and adapter swaps so the user can keep typing.
     */
    private final Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            tagEditBox.requestFocus();
            showSoftKeyboard((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE), tagEditBox);
        }
    };
    private final FlowTagController.OnTagTapListener onTagTapListener = new FlowTagController.OnTagTapListener() {
        @Override
        public void onTagTap(View bubbleView) {
            runOnUiThread(showKeyboardTask);
        }
    };
    private final FlowTagController.OnTagChangeListener onTagChangeListener = new FlowTagController.OnTagChangeListener() {
        @Override
        public void onTagsChanged() {
            flowTagController.clearSelection();
            // At 20 tags, input is blocked, the cap hint replaces the suggestions, and the box is
            // cleared without reloading the popular list. Below the cap, the filter is lifted, and
            // clearing the box brings the popular tags back.
            if (flowTagController.getCount() >= 20) {
                showAdapter(exceedTagAdapter);
                tagEditBox.setFilters(blockAllFilters);
                resetEditBox(false);
            } else {
                tagEditBox.setFilters(noFilters);
                resetEditBox(true);
            }
        }
    };
    private BaseTagAdapter<TagItem> defaultAdapter = null;

    /**
     * Access-ordered LinkedHashMap that evicts its least recently used entry once its size exceeds
     * maxCapacity. For maxCapacity 20, putting a 21st key drops the key that was least recently
     * read or written.
     */
    public static <K, V> Map<K, V> newLruCache(final int maxCapacity) {
        return new LinkedHashMap<K, V>(maxCapacity * 4 / 3, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxCapacity;
            }
        };
    }

    /**
     * Adds the text still in the edit box as a tag before collecting the list, so an entry the
     * user has not confirmed is not lost. It then returns RESULT_OK with the tags under
     * "smartTags" and finishes.
     */
    private void returnResult() {
        hideKeyboard(this);
        final String tagKeyword = WorkaroundNoDeleteKeyEventEditText.removeDummy(tagEditBox.getText().toString());
        flowTagController.addTag(tagKeyword);
        Intent result = new Intent();
        result.putStringArrayListExtra("smartTags", flowTagController.getTags());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Fetches completions for keyword off the UI thread by blocking on the chained PromisedTask;
     * any Throwable is logged and yields null. A non-empty result is shown and cached under
     * keyword, while null or an empty list hides the suggestion grid. The task runs on
     * AsyncTask.SERIAL_EXECUTOR, so fetches finish in the order they started.
     */
    private AsyncTask<?, ?, ArrayList<String>> fetchAutoCompleteTags(final String keyword) {
        return new AsyncTask<Void, Void, ArrayList<String>>() {

            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> ret = null;
                try {
                    final PromisedTask searchTask = NetworkSearch.listAutoCompleteTags(keyword);
                    final PromisedTask<NetworkSearch.StringsResult, Void, ArrayList<String>> task = new PromisedTask<NetworkSearch.StringsResult, Void, ArrayList<String>>() {
                        @Override
                        public ArrayList<String> run(final NetworkSearch.StringsResult result) {
                            // A null response maps to a null list, which onPostExecute handles the
                            // same way as an empty one.
                            return result == null ? null : result.results;
                        }
                    };
                    searchTask.then(task);
                    ret = task.get();
                } catch (Throwable t) {
                    Log.e("AddPostTagActivity", "queryAutoCompleteTagsByKeyword", t);
                }
                return ret;
            }

            @Override
            protected void onPostExecute(final ArrayList<String> tags) {
                super.onPostExecute(tags);
                if (tags != null && !tags.isEmpty()) {
                    showAdapter(new SuggestionTagAdapter(AddPostTagActivity.this, tags));
                    // Cache the results for later use
                    keywordCache.put(keyword, tags);
                } else {
                    // Close the popup for no results
                    suggestionsView.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Loads popular tags behind a waiting dialog, shown in onPreExecute and dismissed in
     * onPostExecute. The result is stored in defaultAdapter, with emptyAdapter used on failure or
     * an empty list, so showDefaultTags does not fetch again while this activity lives.
     */
    private AsyncTask<?, ?, ArrayList<String>> fetchPopularTags() {
        return new AsyncTask<Void, Void, ArrayList<String>>() {

            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> ret = null;
                try {
                    final PromisedTask searchTask = NetworkSearch.listSuggestedTags();
                    final PromisedTask<NetworkSearch.StringsResult, Void, ArrayList<String>> task = new PromisedTask<NetworkSearch.StringsResult, Void, ArrayList<String>>() {
                        @Override
                        public ArrayList<String> run(final NetworkSearch.StringsResult result) {
                            return result == null ? null : result.results;
                        }
                    };
                    searchTask.then(task);
                    ret = task.get();
                } catch (Throwable t) {
                    Log.e("AddPostTagActivity", "", t);
                }
                return ret;
            }

            @Override
            protected void onPostExecute(final ArrayList<String> tags) {
                super.onPostExecute(tags);
                dismissWaitingDialog();
                if (!CollectionUtils.isEmpty(tags)) {
                    defaultAdapter = new SuggestionTagAdapter(AddPostTagActivity.this, tags);
                } else {
                    defaultAdapter = emptyAdapter;
                }
                showAdapter(defaultAdapter);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showWaitingDialog();
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Fetching auto complete tags when keyword input
     */
    private void onKeywordChanged(final String keyword) {
        // Too short input, do not show tag candidates
        if (keyword.length() <= 2) {
            // A keyword of up to two characters, such as "ab", shows no suggestions.
            suggestionsView.setVisibility(View.GONE);
        } else if (flowTagController.getCount() >= 20) {
            // At the tag cap, the text is cleared and the popular list is not brought back.
            resetEditBox(false);
        } else if (TextUtils.isEmpty(keyword)) {
            resetEditBox(true);
        } else {
            // A cached keyword is shown at once, with no network call.
            final ArrayList<String> cachedKeywords = keywordCache.get(keyword);
            if (cachedKeywords != null) {
                // Using cached keywords
                showAdapter(new SuggestionTagAdapter(AddPostTagActivity.this, cachedKeywords));
            } else {
                // Debounce: any pending search is cancelled and purged from the executor queue
                // before the new one is scheduled 1000 ms later. Typing "lips" within a second of
                // "lip" therefore fetches only "lips".
                synchronized (searchExecutor) {
                    if (pendingSearch != null) {
                        pendingSearch.cancel(true);
                        searchExecutor.purge();
                    }
                    pendingKeyword = keyword;
                    pendingSearch = searchExecutor.schedule(autoCompleteTask, 1000L, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    private static void showSoftKeyboard(InputMethodManager imm, View v) {
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Reuses the loaded popular-tag adapter, or fetches it once if none exists yet.
     */
    private void showDefaultTags() {
        if (defaultAdapter != null) {
            showAdapter(defaultAdapter);
        } else {
            fetchPopularTags();
        }
    }

    /**
     * Clearing non-empty text also fires the TextWatcher, so onKeywordChanged then sees the
     * cleared keyword.
     */
    private void resetEditBox(final boolean resetIfEmpty) {
        tagEditBox.getText().clear();
        if (resetIfEmpty) {
            showDefaultTags();
        }
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private static void hideKeyboard(Activity activity) {
        // Close input method box before left
        final View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Returns early for null or for the adapter already attached, so repeated calls do not reset
     * the grid. The grid is made visible only when the adapter has items; an empty adapter leaves
     * the grid's visibility as it was.
     */
    private void showAdapter(BaseTagAdapter adapter) {
        if (adapter == null || adapter == currentAdapter) {
            return;
        } else {
            currentAdapter = adapter;
        }

        suggestionsView.setAdapter(adapter);
        suggestionsView.postDelayed(showKeyboardTask, 100);
        if (adapter.getItemCount() > 0) {
            suggestionsView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // Init suggestion list
        suggestionsView = (RecyclerView) findViewById(BeautyCircleResourceIds.suggestionTagsGridView);
        // Tapping a suggestion adds its text as a tag and refocuses the edit box. The adapter is
        // read at click time because showAdapter swaps it.
        new RecyclerClickHelper(suggestionsView).setOnItemClickListener(new RecyclerClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View v) {
                BaseTagAdapter adapter = (BaseTagAdapter) suggestionsView.getAdapter();
                if (adapter == null) {
                    return;
                }

                TagItem item = adapter.getItem(position);
                flowTagController.addTag(item.text);
                suggestionsView.post(showKeyboardTask);
            }
        });

        findViewById(BeautyCircleResourceIds.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });

        // Init editbox
        tagEditBox = (WorkaroundNoDeleteKeyEventEditText) findViewById(BeautyCircleResourceIds.tagEditBox);
        tagEditBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and passes on the text with removeDummy applied.
                final String keyword = WorkaroundNoDeleteKeyEventEditText.removeDummy(s.toString());
                onKeywordChanged(keyword);
            }
        });

        tagEditBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up is handled. Enter adds the typed text as a tag, and Delete removes
                // the last tag when the box is empty; both are consumed. Other keys and all
                // key-down events pass on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    final String keyword = WorkaroundNoDeleteKeyEventEditText.removeDummy(tagEditBox.getText().toString());
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        flowTagController.addTag(keyword);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (TextUtils.isEmpty(keyword)) {
                            flowTagController.removeLast();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        tagEditBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the edit box still handle the touch itself.
                flowTagController.clearSelection();
                return false;
            }
        });

    }

    /**
     * The incoming "smartTags" list seeds the controller, which is limited to 20 tags, and its tap
     * and change listeners are connected here.
     */
    private void initTagController(Intent intent) {
        ArrayList<String> existsTags = intent.getStringArrayListExtra("smartTags");
        flowTagController = new FlowTagController(20,
                existsTags, (FlowLayout) findViewById(BeautyCircleResourceIds.flowLayout));
        flowTagController.setListeners(onTagTapListener, onTagChangeListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.bc_activity_add_post_tag);
        // The tag controller is built before initViews because its listeners use it.
        // showDefaultTags runs last because showAdapter needs suggestionsView to be set.
        initTagController(getIntent());

        initViews();
        showDefaultTags();
    }

    /**
     * Runs on the searchExecutor thread when the debounce delay ends and starts the fetch for the
     * latest pendingKeyword.
     */
    private Runnable autoCompleteTask = new Runnable() {
        @Override
        public void run() {

            fetchAutoCompleteTags(pendingKeyword);
        }
    };
}
