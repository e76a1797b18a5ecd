package com.torletro.you.adapter.searchpeople;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter that joins several SubSearchPeopleAdapter sections into one list.
 */
public class SearchPeopleAdapter extends ArrayAdapter<SearchPeopleData>
        implements
        Filterable  {

    private SearchPeopleAdapterListener listener;
    private boolean checkable = false;
    private int maxSelection = 0;
    /**
     * Turns per-section events into one onStart/onFinish pair for the outer listener. The list
     * itself is refreshed on every finished event.
     */
    private SubSearchPeopleAdapter.SearchListener subAdapterListener = new SubSearchPeopleAdapter.SearchListener() {
        //if started is true, the notified event is from filter method (Indicate the list will change)
        //otherwise, the notified is event is from filterCompleted method (Indicate filter is done, and the list is filtered).
        boolean started = false;
        //record the count of subAdapters that sand event to SearchPeopleAdapter.
        //after all subAdapters send event, SearchPeopleAdapter notify list changed.
        int finishedCount = 0;
        @Override
        public void onSearchStarted() {
            started = true;
            notifyStart();
        }

        @Override
        public void onSearchFinished() {
            // A start event arms a one-shot finish. The next finished event reports onFinish at
            // once, without waiting for the other sections, and leaves finishedCount untouched.
            if (started) {
                started = false;
                notifyDataSetChanged();
                notifyDataChanged();
            } else {
                ++finishedCount;
                notifyDataSetChanged();
                // Without a preceding start, onFinish fires only when the count reaches the number
                // of sections, five here. The counter then resets for the next round.
                if (finishedCount == subAdapters.size()) {
                    finishedCount = 0;
                    notifyDataChanged();
                }
            }
        }
    };

    private List<SubSearchPeopleAdapter> subAdapters = new ArrayList<>();

    public SearchPeopleAdapter(Context context, int textViewResourceId, SearchPeopleAdapterConfig config) {
        super(context, textViewResourceId);

        // Sections are added in display order, so global positions run through recent contacts,
        // groups, contacts, following, then all contacts. Reordering these calls reorders the
        // list.
        subAdapters.add(new SubSearchPeopleAdapter(context, textViewResourceId, config.session,
                SubSearchPeopleAdapter.Type.RECENT_CONTACTS, config.recentContacts, config.otherUsers));

        subAdapters.add(new SubSearchPeopleAdapter(context, textViewResourceId, config.session,
                SubSearchPeopleAdapter.Type.GROUP, config.groups, config.otherUsers));

        subAdapters.add(new SubSearchPeopleAdapter(context, textViewResourceId, config.session,
                SubSearchPeopleAdapter.Type.CONTACTS, config.contacts, config.otherUsers));

        subAdapters.add(new SubSearchPeopleAdapter(context, textViewResourceId, config.session,
                SubSearchPeopleAdapter.Type.FOLLOWING, config.following, config.otherUsers));

        // The all-contacts section gets an empty first list, and other users followed by contacts
        // as its second list.
        List<SearchPeopleData> allContacts = new ArrayList<>();
        allContacts.addAll(config.otherUsers);
        allContacts.addAll(config.contacts);
        subAdapters.add(new SubSearchPeopleAdapter(context, textViewResourceId, config.session,
                SubSearchPeopleAdapter.Type.ALL_CONTACTS, new ArrayList<SearchPeopleData>(), allContacts));

        // setCheckable and updateFollowingState loop over subAdapters, so they must come after the
        // five add calls. Listeners are bound last.
        setCheckable(config.checkable);
        setMaxSelection(config.maxSelection);
        updateFollowingState(config);

        bindSubAdapterListeners();
    }

    /**
     * Groups and users are mutually exclusive. Selecting a group leaves only the group section
     * selectable. Selecting a user makes every section but groups selectable.
     */
    private void applySelectionRules(SearchPeopleData item, boolean selected) {
        if (SearchPeopleData.Type.GROUP.equals(item.type)) {
            if (selected) {
                // If one group is selected, filter out all other contacts
                for (SubSearchPeopleAdapter adapter : subAdapters) {
                    if (SubSearchPeopleAdapter.Type.GROUP.equals(adapter.getType())) {
                        adapter.setSelectable(true);
                    } else {
                        adapter.setSelectable(false);
                    }
                }
            } else {
                // If one group is unselected, show all contacts
                selectAll();
            }
        } else if (SearchPeopleData.Type.USER.equals(item.type)) {
            if (selected) {
                // If one contact is selected, exclude group
                for (SubSearchPeopleAdapter adapter : subAdapters) {
                    if (SubSearchPeopleAdapter.Type.GROUP.equals(adapter.getType())) {
                        adapter.setSelectable(false);
                    } else {
                        adapter.setSelectable(true);
                    }
                }
            } else {
                // If contact list is empty again, show all contacts
                if (getSelectedItems().isEmpty()) {
                    selectAll();
                }
            }
        }
    }

    /**
     * Finds the section holding a global position by summing section counts. A position past the
     * end falls back to the first section.
     */
    private SubSearchPeopleAdapter getSubAdapter(int position) {
        int offset = 0;
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            offset = offset + adapter.getCount();
            if (position < offset) {
                return adapter;
            }
        }
        return subAdapters.get(0);
    }

    /**
     * Merges every section's checked map. Equal items from several sections become one key, and
     * the value from the later section wins.
     */
    private Map<SearchPeopleData, Boolean> getSelectionMap() {
        Map<SearchPeopleData, Boolean> selectionMap = new HashMap<>();
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            selectionMap.putAll(adapter.getCheckedItems());
        }

        return selectionMap;
    }

    /**
     * Converts a global position into an index inside its section. Empty sections are skipped
     * because position < offset + 0 never holds. Example: with counts 3, 0, 5, position 4 gives
     * local index 1 in the third section. A position out of range yields 0.
     */
    private int getLocalPosition(int position) {
        int offset = 0;
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            if (position < offset + adapter.getCount()) {
                return position - offset;
            }
            offset = offset + adapter.getCount();
        }
        return 0;
    }

    private int getMaxSelection() {
        return maxSelection;
    }

    /**
     * Zero means no limit. Any other value, negative included, is enforced by setItemSelected.
     */
    private boolean hasSelectionLimit() {
        return maxSelection != 0;
    }

    /**
     * Set the collapsed state of following subadapter
     * @param config the config for SubAdapter initialize
     */
    private void updateFollowingState(SearchPeopleAdapterConfig config) {
        // Following starts collapsed whenever the config has at least one contact.
        boolean hasContacts = !config.contacts.isEmpty();
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            if (SubSearchPeopleAdapter.Type.FOLLOWING.equals(adapter.getType())) {
                adapter.setCollapsed(hasContacts);
            }
        }
    }

    private void bindSubAdapterListeners() {
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.setListener(subAdapterListener);
        }
    }

    private void notifyDataChanged () {
        if (listener != null) {
            listener.onFinish();
        }
    }

    private void notifyStart () {
        if (listener != null) {
            listener.onStart();
        }
    }

    private void selectAll () {
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.setSelectable(true);
        }
    }

    // Public methods

    /**
     * Set whether adapter is checkable or not
     * @param checkable
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.setSelectionMode(this.checkable);
        }
    }

    public void setListener(SearchPeopleAdapterListener listener) {
        this.listener = listener;
    }

    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    /**
     * Replaces the source list of every section of the given type and refreshes the combined list
     * after each one.
     */
    public void setSubAdapterData(SubSearchPeopleAdapter.Type type, List<SearchPeopleData> users) {
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            if (adapter.getType().equals(type)) {
                adapter.setSourceList(users);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears checks in every section, then makes all sections selectable again, undoing any
     * group/user exclusion.
     */
    public void reset() {
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.clearCheckedItems();
        }
        selectAll();
    }

    /**
     * Apply filter keyword
     * @param keyword search keyword
     */
    public void filterBy(String keyword) {
        // Each section filters on its own. Completion comes back through subAdapterListener.
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.applyFilter(keyword);
        }
    }

    /**
     * Ids come out in HashMap order, not list order. Entries mapped to false are dropped.
     */
    public ArrayList<Long> getSelectedIds() {
        Map<SearchPeopleData, Boolean> selectionMap = getSelectionMap();
        ArrayList<Long> result = new ArrayList<>();
        for (Map.Entry<SearchPeopleData, Boolean> entry : selectionMap.entrySet()) {
            if (entry.getValue()) {
                result.add(entry.getKey().id);
            }
        }
        return result;
    }

    // Override methods
    @Override
    public int getCount() {
        // Every position lookup relies on this total matching the sum of the sections' own counts.
        int count = 0;
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            count = count + adapter.getCount();
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        // Sections must report only view types 0 or 1, since ArrayAdapter requires each type to be
        // below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int localPosition = getLocalPosition(position);
        SubSearchPeopleAdapter subAdapter = getSubAdapter(position);
        return subAdapter.getItemViewType(localPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int localPosition = getLocalPosition(position);
        SubSearchPeopleAdapter subAdapter = getSubAdapter(position);
        // convertView may have been built by another section; only the shared view type ties it to
        // this one.
        return subAdapter.getView(localPosition, convertView, parent);
    }

    public ArrayList<SearchPeopleData> getSelectedItems() {
        Map<SearchPeopleData, Boolean> selectionMap = getSelectionMap();
        ArrayList<SearchPeopleData> result = new ArrayList<>();
        for (Map.Entry<SearchPeopleData, Boolean> entry : selectionMap.entrySet()) {
            if (entry.getValue()) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    @Override
    public boolean isEnabled(int position) {
        int localPosition = getLocalPosition(position);
        SubSearchPeopleAdapter subAdapter = getSubAdapter(position);
        return subAdapter.isEnabled(localPosition);
    }

    @Override
    public SearchPeopleData getItem(int position) {
        int localPosition = getLocalPosition(position);
        SubSearchPeopleAdapter subAdapter = getSubAdapter(position);
        return subAdapter.getItem(localPosition);
    }

    /**
     * @param user SearchPeopleData
     * @return true if item exists in selectionMap;
     */
    public boolean containsItem(SearchPeopleData user) {
        // The non-short-circuit OR asks isChecked of every section. The result is true if any
        // section reports the item.
        boolean isContained = false;
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            isContained |= adapter.isChecked(user);
        }
        return isContained;
    }

    /**
     * For view display when item at #postion is
     * the header of group
     * @param position item position
     * @return true if item at #position is group header
     */
    public boolean isGroupHeader(int position) {
        SubSearchPeopleAdapter subAdapter = getSubAdapter(position);
        return subAdapter.isCollapsed();
    }

    /**
     * For view display when item at #position is the header
     * of this sub adapter
     * @param position item position
     * @return true if item at #position is the header of sub adapter
     */
    public boolean isSelectableAt(int position) {
        SubSearchPeopleAdapter subAdapter = getSubAdapter(position);
        return subAdapter.isHeaderPosition(getLocalPosition(position));
    }

    @Override
    public void remove(SearchPeopleData user) {
        // Removes the item from every section before the base list.
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.remove(user);
        }
        super.remove(user);
    }

    /**
     * Add/Remove item into selection map
     * Also apply SearchPeople selection rule
     * @param user user item
     * @param checked selected state
     * @return true if selection is success, false if add selection exceeds maximum selection
     */
    public boolean setItemSelected(SearchPeopleData user, boolean checked) {
        // If has maximum selection limit, check whether the selection is invalid
        if (checked && hasSelectionLimit()) {
            // The count is taken before this item is added. With a limit of 3 and 3 selected, the
            // call is refused even if the item is already among them. Unchecking is never limited.
            int maxSelection = getMaxSelection();
            if (getSelectedItems().size() >= maxSelection) {
                return false;
            }
        }

        // Every section gets the change, so an item listed in several sections stays in step.
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.setChecked(user, checked);
        }
        // Group/user exclusion applies only in checkable mode.
        if (checkable) {
            applySelectionRules(user, checked);
        }
        notifyDataSetChanged();
        return true;
    }

    public void restoreSelection(HashMap<SearchPeopleData, Boolean> selectionMap) {
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            // Each section receives the same whole map.
            adapter.setCheckedItems(selectionMap);
        }
    }

    public void setSelectedAt(int position, boolean checked) {
        getSubAdapter(position).setCollapsed(checked);
        notifyDataSetChanged();
    }

    /**
     * Hide a list of user type
     * @param types a list of SubSearchPeopleAdapter.Type that will be hide
     * @param isHide whether hide or not
     */
    public void setTypesSelected(List<SubSearchPeopleAdapter.Type> types, boolean isHide) {
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            // Sections whose type is not listed keep their hidden state.
            if (types.contains(adapter.getType())) {
                adapter.setHidden(isHide);
            }
        }
    }

    public interface SearchPeopleAdapterListener {
        void onStart();
        void onFinish();
    }
}
