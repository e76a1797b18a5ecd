/*
 * Lets the user pick people through a token input field paired with a child SearchPeopleFragment,
 * keeping the tokens and the list's selection in step. Typed text is normalized and, from two
 * characters on, applied as the child's filter after an 800 ms delay on a Timer, with stale
 * searches skipped. A long click on a list item switches to an edit bar whose done button removes
 * the selected items and whose cancel button just leaves. Callbacks assume onAttach created the
 * timer and client, onCreate read the arguments and onViewCreated bound the views before attaching
 * the child; onDetach cancels the timer and unhooks the view listeners.
 */
package com.torletro.you.contactpicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torletro.you.LayoutRes;
import com.torletro.you.StringIds2;
import com.torletro.you.ViewIds;
import com.torletro.you.adapter.searchpeople.SearchPeopleAdapter;
import com.torletro.you.adapter.searchpeople.SearchPeopleData;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.utility.AppUtils;
import com.torletro.you.widgetpool.tokenautocomplete.PeopleCompleteView;
import com.torletro.you.widgetpool.tokenautocomplete.TokenCompleteTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TagSearchHostFragment extends Fragment {
    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    public interface OnFocusChangedListener {
        void onFocusChanged(boolean hasFocus);
    }

    /**
     * Read from the "checkedDatas" argument and stays null without arguments; every time the child
     * reports completion it is reapplied as tokens and selection.
     */
    private ArrayList<SearchPeopleData> checkedPeople;
    /**
     * Never null, so it can go straight into the child's "ExcludeList" argument even when no list
     * was passed in.
     */
    private ArrayList<SearchPeopleData> excludeList = new ArrayList<SearchPeopleData>();

    /**
     * Created in onAttach and cancelled and nulled in onDetach, so searches can only be scheduled
     * between those two calls.
     */
    private Timer searchTimer;
    private boolean disableGroupList;

    private PeopleCompleteView completeView;
    private View horizontalLine;
    private SearchPeopleFragment tagSearchFragment;

    private View editLayout;
    private View cancelButton;
    private Button doneButton;
    private View addMemberLayout;

    private FriendsClient friendsManager;
    private OnSelectionChangedListener selectionListener;
    private OnFocusChangedListener focusListener;

    private TokenCompleteTextView.TokenListener<SearchPeopleData> tokenListener = new TokenCompleteTextView.TokenListener<SearchPeopleData>() {
        // Holds the last normalized text so repeated callbacks with the same text do not start
        // another search.
        private String lastText = "";

        @Override
        public void onTextChanged(String s) {
            s = AppUtils.normalizeText(s);
            if (s.equals(lastText)) return;
            lastText = s;

            // Example: "a" clears the filter at once, while "an" shows loading and schedules a
            // search. Each keystroke schedules its own task, and a task whose query no longer
            // matches the field skips itself, so only the latest one applies.
            if (s.length() >= 2) {
                tagSearchFragment.showLoading();

                searchTimer.schedule(new SearchTask(s, completeView), 800L);
            } else {
                tagSearchFragment.setFilter("");
            }
        }

        @Override
        public void onTokenAdded(SearchPeopleData token) {
            // Token changes are mirrored into the child list's selection before the outside
            // listener is told.
            tagSearchFragment.setItemSelected(token, true);
            notifySelectionChanged();
        }

        @Override
        public void onTokenRemoved(SearchPeopleData token) {
            tagSearchFragment.setItemSelected(token, false);
            notifySelectionChanged();
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Gaining focus shows the list and updates the divider; the outside listener hears
            // about both gaining and losing focus.
            if (hasFocus) {
                prepareSearch();
                refreshHorizontalLine();
            }

            notifyFocusChanged(hasFocus);
        }
    };

    private SearchPeopleFragment.ItemSelectListener itemSelectListener = new SearchPeopleFragment.ItemSelectListener() {
        @Override
        public void onItemSelected(SearchPeopleData data, boolean isActiveClick) {
            // In edit mode a click only changes what the done button will remove, so its count is
            // refreshed. Otherwise the click is mirrored into the token field as an added or
            // removed token.
            if (isEditLayoutVisible()) {
                updateDoneButton();
                notifySelectionChanged();
            } else {
                if (!isActiveClick) {
                    completeView.removeObject(data);
                } else {
                    completeView.addObject(data);
                }
            }
        }
    };

    private SearchPeopleAdapter.SearchPeopleAdapterListener peopleAdapterListener = new SearchPeopleAdapter.SearchPeopleAdapterListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            // While the list is visible the divider follows the list's emptiness; when it is not
            // visible the divider is always shown.
            if (hasGroupSelected()) {
                refreshHorizontalLine();
            } else {
                showHorizontalLine();
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Edit mode is entered only once: full filter, tokens cleared, edit bar shown in place
            // of the add-member layout, done label refreshed. Returning true consumes the long
            // press.
            if (!isEditLayoutVisible()) {
                tagSearchFragment.applyFullFilter();
                clearTokens();
                showEditLayout();
                hideAddMemberLayout();
                updateDoneButton();
            }
            return true;
        }
    };

    private SearchPeopleFragment.CompleteListener searchCompleteListener = new SearchPeopleFragment.CompleteListener() {
        @Override
        public void onComplete() {
            refreshHorizontalLine();
            // Passes the field, so the tokens and selection come back from the original arguments;
            // a null list leaves both untouched.
            setCheckedPeople(checkedPeople);
        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Done removes the selected items first, then returns to the default filter and the
            // add-member layout, which is where cancel also ends up.
            tagSearchFragment.removeSelectedItems();
            tagSearchFragment.applyDefaultFilter();
            hideEditLayout();
            showAddMemberLayout();
            notifySelectionChanged();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tagSearchFragment.applyDefaultFilter();
            hideEditLayout();
            showAddMemberLayout();
            notifySelectionChanged();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        friendsManager = new FriendsClient(activity);
        searchTimer = new Timer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            checkedPeople = getArguments().getParcelableArrayList("checkedDatas");
            disableGroupList = getArguments().getBoolean("disableGroupList");
            // The extra null check on the fetched copy keeps a null list out of addAll.
            if (getArguments().getParcelableArrayList("ExcludeList") != null) {
                ArrayList<SearchPeopleData> tList = getArguments().getParcelableArrayList("ExcludeList");
                if (tList != null) excludeList.addAll(tList);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.u_fragment_select_followers, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling the timer drops any pending SearchTask. This needs onViewCreated to have run,
        // because completeView and the buttons are used directly.
        friendsManager.close();
        friendsManager = null;
        searchTimer.cancel();
        searchTimer = null;

        completeView.setTokenListener(null);
        cancelButton.setOnClickListener(null);
        doneButton.setOnClickListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound before the child is set up, because its callbacks touch them; starting
        // with the edit bar hidden puts the screen in normal mode.
        bindViews(view);
        setupSearchFragment(savedInstanceState);
        hideEditLayout();
    }

    private void clearTokens() {
        // Loops over a copy, so removing tokens cannot disturb the collection being looped over.
        List<SearchPeopleData> tokens = new ArrayList<SearchPeopleData>();
        tokens.addAll(completeView.getObjects());
        for (SearchPeopleData token : tokens) {
            completeView.removeObject(token);
        }
    }

    private void hideEditLayout() {
        editLayout.setVisibility(View.GONE);
    }

    private void hideHorizontalLine() {
        horizontalLine.setVisibility(View.GONE);
    }

    private void hideAddMemberLayout() {
        addMemberLayout.setVisibility(View.GONE);
    }

    private void setupSearchFragment(Bundle savedState) {
        // A new child is only created on first creation. After a restore the child is looked up by
        // tag, and the listeners are set again because they are not saved with it; if it is not
        // found, the field stays null.
        if (savedState == null) {
            tagSearchFragment = new SearchPeopleFragment();
            Bundle args = new Bundle();
            args.putBoolean("enableMultiSelect", true);
            args.putBoolean("enableMutexUserGroup", false);
            args.putParcelableArrayList("ExcludeList", excludeList);
            args.putSerializable("disableGroupList", disableGroupList);
            tagSearchFragment.setArguments(args);

            tagSearchFragment.setSelectionListener(peopleAdapterListener);
            tagSearchFragment.setItemSelectListener(itemSelectListener);
            tagSearchFragment.setCompleteListener(searchCompleteListener);
            tagSearchFragment.setLongClickListener(itemLongClickListener);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(ViewIds.searchPeopleLayout, tagSearchFragment, "tagSearchPeople");
            transaction.show(tagSearchFragment);
            // Lets the child be added even after state has been saved, at the cost of the
            // transaction possibly not surviving a restore.
            transaction.commitAllowingStateLoss();
        } else {
            tagSearchFragment = (SearchPeopleFragment) getChildFragmentManager().findFragmentByTag("tagSearchPeople");

            if (tagSearchFragment != null) {
                tagSearchFragment.setSelectionListener(peopleAdapterListener);
                tagSearchFragment.setItemSelectListener(itemSelectListener);
                tagSearchFragment.setCompleteListener(searchCompleteListener);
                tagSearchFragment.setLongClickListener(itemLongClickListener);
            }
        }
    }

    private void bindViews(View view) {
        completeView = (PeopleCompleteView) view.findViewById(ViewIds.token_complete);
        completeView.setOnFocusChangeListener(focusChangeListener);
        completeView.setTokenListener(tokenListener);

        horizontalLine = view.findViewById(ViewIds.horizontal_line);

        editLayout = view.findViewById(ViewIds.editlayout);
        addMemberLayout = view.findViewById(ViewIds.ChatAddMemberRelativeLayout1);

        cancelButton = view.findViewById(ViewIds.edit_cancel);
        cancelButton.setOnClickListener(cancelClickListener);

        doneButton = (Button) view.findViewById(ViewIds.edit_done);
        doneButton.setOnClickListener(doneClickListener);
    }

    private boolean hasGroupSelected() {
        // True whenever the child's list is visible.
        return tagSearchFragment.isListVisible();
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    private void notifyFocusChanged(boolean hasFocus) {
        if (focusListener != null) {
            focusListener.onFocusChanged(hasFocus);
        }
    }

    private void showEditLayout() {
        editLayout.setVisibility(View.VISIBLE);
    }

    private void showAddMemberLayout() {
        addMemberLayout.setVisibility(View.VISIBLE);
    }

    private void updateDoneButton() {
        // Example: three selected items give the delete label plus " (3)" with the button enabled;
        // zero gives " (0)" and a disabled button.
        int count = tagSearchFragment.getSelectedItems().size();
        String tPost = " (" + count + ")";
        doneButton.setText(getResources().getString(StringIds2.u_menu_delete) + tPost);
        if (count > 0) {
            doneButton.setEnabled(true);
        } else {
            doneButton.setEnabled(false);
        }
    }

    private void refreshHorizontalLine() {
        // The divider is shown only while the list has no entries.
        if (tagSearchFragment.isListEmpty()) {
            showHorizontalLine();
        } else {
            hideHorizontalLine();
        }
    }

    private void addCheckedTokens(ArrayList<SearchPeopleData> datas) {
        // Null leaves the current tokens alone; any other list replaces every token with its
        // items.
        if (datas != null) {
            clearTokens();
            for (SearchPeopleData d : datas) {
                completeView.addObject(d);
            }
        }
    }

    /**
     * Runs on the Timer's own thread and keeps only a weak reference to the view, so a pending
     * task does not keep the view alive.
     */
    private class SearchTask extends TimerTask {

        private WeakReference<TextView> viewRef;
        private String query;

        public SearchTask(String query, TextView theView) {
            this.query = query;
            viewRef = new WeakReference<TextView>(theView);
        }

        // A view that is no longer available counts as changed.
        public boolean hasTextChanged() {
            // Compares the field's normalized text with the task's query. Example: query "ann"
            // with the field now showing "anna" counts as changed, so that task does nothing.
            if (viewRef != null) {
                TextView theView = viewRef.get();

                if (theView != null) {
                    String text = AppUtils.normalizeText(theView.getText().toString());
                    if (query.equals(text)) {
                        return false;
                    }
                }
            }

            return true;
        }

        @Override
        public void run() {
            if (!hasTextChanged()) {
                // Only a query still matching the field reaches the child as its filter.
                tagSearchFragment.setFilter(query);
            }
        }
    }

    public ArrayList<Long> getSelectedIds() {
        return tagSearchFragment.getSelectedIds();
    }

    public ArrayList<SearchPeopleData> getSelectedDatas() {
        return tagSearchFragment.getSelectedItems();
    }

    public ArrayList<SearchPeopleData> getTokenObjects() {
        return (ArrayList<SearchPeopleData>) completeView.getObjects();
    }

    public void resetSearch() {
        // Hides the child's list without clearing tokens or selection.
        tagSearchFragment.hideListView();
    }

    public boolean isEditLayoutVisible() {
        // The null check lets this be called before the views are bound, in which case it answers
        // false.
        return editLayout != null && editLayout.getVisibility() == View.VISIBLE;
    }

    // Mark profile datas are checked (selected).
    public void markChecked(List<SearchPeopleData> datas) {
        // Each item maps to true, so items that are equal by equals/hashCode collapse into one
        // entry. A null list leaves the child's selection unchanged.
        if (datas != null) {
            HashMap<SearchPeopleData, Boolean> selectedDatas = new HashMap<SearchPeopleData, Boolean>();
            for (SearchPeopleData d : datas) {
                selectedDatas.put(d, true);
            }
            tagSearchFragment.restoreSelection(selectedDatas);
        }
    }

    //**** public ****//
    public void setSelectionListener(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    public void setFocusListener(OnFocusChangedListener listener) {
        focusListener = listener;
    }

    public void showHorizontalLine() {
        horizontalLine.setVisibility(View.VISIBLE);
    }

    public void prepareSearch() {
        tagSearchFragment.showListView();
    }

    public void setCheckedPeople(ArrayList<SearchPeopleData> checkedPeople) {
        // Tokens are replaced first and the list selection restored after. The parameter shadows
        // the field, so the stored checkedPeople is not changed by this call.
        addCheckedTokens(checkedPeople);
        markChecked(checkedPeople);
    }
}
