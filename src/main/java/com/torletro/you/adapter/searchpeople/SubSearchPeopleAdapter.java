/*
 * Backs one section of a people-search list: position 0 is a header row with a title and a
 * collapse button, and the positions after it show displayedList as rows with avatar, name, member
 * count, checkbox and grayout. For ALL_CONTACTS the rows come from FriendsClient through
 * ContactSearchFilter, twenty at a time, and getView asks for the next page whenever the last row
 * is bound. Every other Type filters its given source list in memory by name through
 * LocalSearchFilter. Both filters rebuild displayedList in publishResults and then tell the
 * SearchListener. A map holds which rows are checked, and selectionMode, selectable, hidden and
 * collapsed decide which rows are enabled and how many are counted.
 */
package com.torletro.you.adapter.searchpeople;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.you.database.Group;
import com.torletro.you.DimenRes;
import com.torletro.you.DrawableIds;
import com.torletro.you.ViewIds;
import com.torletro.you.LayoutRes;
import com.torletro.you.StringIds2;
import com.torletro.you.UserSession;
import com.torletro.you.friends.FriendsClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SubSearchPeopleAdapter extends ArrayAdapter<SearchPeopleData> implements Filterable {
    /**
     * Callbacks for search progress. onSearchStarted fires only when
     * ContactSearchFilter.refreshSearch asks for another page. onSearchFinished fires after every
     * publishResults of either filter.
     */
    public interface SearchListener {
        void onSearchStarted();

        void onSearchFinished();
    }

    /**
     * Shared by both row kinds: a header row fills only headerText and collapseButton, and an item
     * row fills the other fields. The unused fields stay null.
     */
    private class ViewHolder {
        ImageView avatar;
        ImageView groupImage1;
        ImageView groupImage2;
        TextView nameText;
        TextView memberCountText;
        CheckBox checkBox;
        View divider;
        View grayout;

        TextView headerText;
        View collapseButton;
    }

    public enum Type {
        RECENT_CONTACTS,
        GROUP,
        CONTACTS,
        FOLLOWING,
        ALL_CONTACTS
    }

    /**
     * Remote, paged search used only by ALL_CONTACTS. offset and hasMore carry the paging position
     * from one performFiltering call to the next. resetPending makes the first publish after
     * startFiltering replace displayedList, while later pages append to it.
     */
    public class ContactSearchFilter extends Filter {
        FriendsClient searchSource;
        List<SearchPeopleData> excluded;
        boolean hasMore;
        int offset = 0;
        CharSequence query;
        boolean resetPending;

        public ContactSearchFilter(FriendsClient searchSource, List<SearchPeopleData> excludedList) {
            this.searchSource = searchSource;
            this.excluded = excludedList;
        }

        /**
         * Asks FriendsClient for up to 20 rows starting at offset. A null conversion result
         * becomes an empty list, so callers can read size() without a null check.
         */
        private List<SearchPeopleData> searchPage(String query, int offset) {
            List<SearchPeopleData> resultList = SearchPeopleData.fromFriends(
                    searchSource.search(query, offset, 20));
            if (resultList != null) {
                return resultList;
            } else {
                return Collections.EMPTY_LIST;
            }
        }

        /**
         * Needs at least two characters, so "a" is rejected and "ab" is accepted.
         */
        private boolean hasValidQuery() {
            return query != null &&
                    !query.toString().toLowerCase(Locale.US).isEmpty()
                    && query.toString().toLowerCase(Locale.US).length() >= 2;
        }

        private void removeExcluded(List<SearchPeopleData> targets) {
            targets.removeAll(excluded);
        }

        /**
         * Removes the element equal to a fresh SearchPeopleData that carries only the session
         * user's id. Whether it matches is decided by SearchPeopleData's equality.
         */
        private void removeSelf(List<SearchPeopleData> targets) {
            SearchPeopleData self = new SearchPeopleData();
            self.id = UserSession.getInstance().getUserId();
            targets.remove(self);
        }

        /**
         * Starts a new query. Paging goes back to offset 0 with hasMore set, and resetPending is
         * raised so that the first publish clears the rows of the previous query, even when the
         * new query is too short to search.
         */
        public void startFiltering(CharSequence query) {
            hasMore = true;
            offset = 0;
            resetPending = true;
            this.query = query;
            super.filter(query);
        }

        /**
         * Fetches the next page of the current query. Nothing happens once a short page has set
         * hasMore to false, or when the query is under two characters.
         */
        public void refreshSearch() {
            if (hasValidQuery() && hasMore) {
                super.filter(query);
                notifyFilterStarted();
            }
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (query == null) {
                return results;
            }

            String s = query.toString().toLowerCase(Locale.US);
            List<SearchPeopleData> filterResults = null;
            if (hasValidQuery() && hasMore) {
                filterResults = searchPage(s, offset);
                // A page of a query that startFiltering replaced while it was asked for leaves the
                // new query's offset and paging as they are. Filter hands back the query string it
                // was given, so the same search is the same object.
                if (constraint != query) {
                    return results;
                }
                // offset advances by the raw page size before excluded rows and the user are
                // dropped, so it keeps counting server rows. For example, a page of 20 gives
                // offset 20 with hasMore true, and a next page of 7 gives offset 27 with hasMore
                // false.
                offset += filterResults.size();
                hasMore = filterResults.size() == 20;
                removeExcluded(filterResults);
                removeSelf(filterResults);
            }
            results.values = filterResults;
            if (filterResults != null) {
                results.count = filterResults.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The rows of a query that startFiltering has replaced since are not shown.
            List<SearchPeopleData> data = constraint == query ? (List<SearchPeopleData>) results.values : null;
            // This runs for the first publish after startFiltering even when the rows were
            // rejected, so the old query's rows are cleared either way.
            if (resetPending) {
                resetPending = false;
                displayedList.clear();
            }
            if (data != null) {
                displayedList.addAll(data);
            }
            // Only the listener is told here; this method does not call notifyDataSetChanged
            // itself.
            notifyResultsPublished();
        }
    }

    /**
     * In-memory search used by every Type except ALL_CONTACTS. It matches against sourceList and
     * drops any row found in the excluded list.
     */
    public class LocalSearchFilter extends Filter {
        private List<SearchPeopleData> excluded;
        private String query;

        public LocalSearchFilter(List<SearchPeopleData> excludedList) {
            this.excluded = excludedList;
        }

        /**
         * This is a case-insensitive substring match on the display name, using Locale.US on both
         * sides; a user stored without a name yet counts as named "". The query is stored so that
         * refreshFilteredList can apply it again after the source changes.
         */
        private List<SearchPeopleData> filterLocal(String query) {
            this.query = query;
            List<SearchPeopleData> results = new ArrayList<>();
            for (SearchPeopleData d : sourceList) {
                if ((d.displayName != null ? d.displayName : "").toLowerCase(Locale.US).contains(query)) {
                    results.add(d);
                }
            }
            return results;
        }

        private void removeExcluded(List<SearchPeopleData> targets) {
            targets.removeAll(excluded);
        }

        /**
         * A null constraint gives an empty list and leaves the stored query unchanged. The string
         * "" matches every row, because contains("") is true.
         */
        public List<SearchPeopleData> filterByName(CharSequence constraint) {
            List<SearchPeopleData> filterResults = new ArrayList<>();;
            if (constraint != null) {
                filterResults.addAll(filterLocal(constraint.toString().toLowerCase(Locale.US)));
                removeExcluded(filterResults);
            }
            return filterResults;
        }

        /**
         * Returns "" before the first filter, so refreshFilteredList then shows the whole source
         * list minus excluded rows.
         */
        public String getQuery() {
            return query == null ? "" : query;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null) {
                List<SearchPeopleData> filterResults = filterByName(constraint);
                results.values = filterResults;
                results.count = filterResults.size();
            }
            return results;
        }

        /**
         * Unlike ContactSearchFilter, every publish replaces displayedList entirely, because each
         * local result is complete.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<SearchPeopleData> data = (List<SearchPeopleData>) results.values;
            displayedList.clear();
            if (data != null) {
                displayedList.addAll(data);
            }
            notifyResultsPublished();
        }
    }

    private Type type;
    private SearchListener listener;
    private LocalSearchFilter localFilter;
    private ContactSearchFilter contactFilter;
    /**
     * For ALL_CONTACTS this is a private empty list. For other types it is the very list the
     * caller passed, so setSourceList and remove change the caller's list too.
     */
    private List<SearchPeopleData> sourceList;
    /**
     * Rows that follow the header. Position p maps to index p - getHeaderCount().
     */
    private List<SearchPeopleData> displayedList;

    private boolean selectionMode = false;
    private boolean selectable = true;
    private boolean hidden = false;
    private boolean collapsed = false;

    /**
     * Keys are row data objects, so lookups depend on SearchPeopleData's equals and hashCode.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<SearchPeopleData, Boolean> checkedItems = new HashMap<>();

    /**
     * textViewResourceId goes only to ArrayAdapter. Rows are inflated from fixed layouts in
     * createView, and ArrayAdapter's own item storage is not used, because getCount and getItem
     * are overridden.
     */
    public SubSearchPeopleAdapter(Context context, int textViewResourceId, FriendsClient searchSource, Type type, List<SearchPeopleData> sourceList, List<SearchPeopleData> excludedList) {
        super(context, textViewResourceId);
        this.type = type;
        initLists(type, sourceList);
        initFilters(searchSource, type, excludedList);
    }

    /**
     * A literal "null" string counts as a missing URL, the same as null or "", and shows the
     * default picture.
     */
    private void bindAvatars(ViewHolder o, SearchPeopleData item) {
        if (item.type == SearchPeopleData.Type.USER) {
            if (item.avatar != null && !item.avatar.isEmpty() && !item.avatar.equals("null")) {
                o.avatar.setImageURI(Uri.parse(item.avatar));
            } else {
                o.avatar.setImageResource(DrawableIds.u_pic_default);
            }
            o.avatar.setVisibility(View.VISIBLE);
            o.groupImage1.setVisibility(View.GONE);
            o.groupImage2.setVisibility(View.GONE);
        } else if (item.type == SearchPeopleData.Type.GROUP) {
            Group group = (Group) item.data;
            // Dual chats and groups with their own avatar show a single image
            boolean useSingleAvatar = group.groupType.equals("Dual") || group.hasAvatar();
            if (useSingleAvatar) {
                if (item.avatar != null && !item.avatar.isEmpty() && !item.avatar.equals("null")) {
                    o.avatar.setImageURI(Uri.parse(item.avatar));
                } else {
                    o.avatar.setImageResource(DrawableIds.u_pic_default);
                }
                o.avatar.setVisibility(View.VISIBLE);
                o.groupImage1.setVisibility(View.GONE);
                o.groupImage2.setVisibility(View.GONE);
            } else {
                if (group.avatarUrl1 != null && !group.avatarUrl1.isEmpty() && !group.avatarUrl1.equals("null")) {
                    o.groupImage1.setImageURI(Uri.parse(group.avatarUrl1));
                } else {
                    o.groupImage1.setImageResource(DrawableIds.u_pic_default);
                }
                if (group.avatarUrl2 != null && !group.avatarUrl2.isEmpty() && !group.avatarUrl2.equals("null")) {
                    o.groupImage2.setImageURI(Uri.parse(group.avatarUrl2));
                } else {
                    o.groupImage2.setImageResource(DrawableIds.u_pic_default);
                }
                o.avatar.setVisibility(View.GONE);
                o.groupImage1.setVisibility(View.VISIBLE);
                o.groupImage2.setVisibility(View.VISIBLE);
            }
        } else {
            o.groupImage1.setImageResource(DrawableIds.u_pic_default);
            o.avatar.setVisibility(View.VISIBLE);
            o.groupImage1.setVisibility(View.GONE);
            o.groupImage2.setVisibility(View.GONE);
        }
    }

    /**
     * Disabled rows hide the checkbox entirely. Enabled rows show the checked state from
     * checkedItems.
     */
    private void bindCheckBox(ViewHolder holder, SearchPeopleData item, int position) {
        if (isEnabled(position)) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setEnabled(true);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(isChecked(item));
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setEnabled(false);
        }
    }

    /**
     * Applies the last local query again, at once and on the calling thread, to the current
     * sourceList. Nothing here calls notifyDataSetChanged.
     */
    private void refreshFilteredList() {
        if (localFilter != null) {
            List<SearchPeopleData> filterResults = localFilter.filterByName(localFilter.getQuery());
            displayedList.clear();
            displayedList.addAll(filterResults);
        }
    }

    private void bindItem(ViewHolder holder, SearchPeopleData item, int position) {
        // Header positions reach here as null because getItem returns null for them.
        if (item == null) {
            return;
        }

        // An empty name shows the empty-room string. A null name leaves the name view as it was.
        if (item.displayName != null) {
            if (!item.displayName.isEmpty()) {
                holder.nameText.setText(item.displayName);
            }
            else
                holder.nameText.setText(StringIds2.u_group_empty_room);
        }

        bindAvatars(holder, item);
        bindCheckBox(holder, item, position);
        // bindMemberCount must come before fitNameWidth, because fitNameWidth measures the member
        // count text that was just set.
        bindMemberCount(holder, item);
        bindGrayout(holder, position);
        fitNameWidth(holder);
    }

    private void bindGrayout(ViewHolder holder, int position) {
        if (isEnabled(position)) {
            holder.grayout.setVisibility(View.GONE);
        } else {
            holder.grayout.setVisibility(View.VISIBLE);
        }

    }

    private void bindMemberCount(ViewHolder holder, SearchPeopleData item) {
        if (item.type == SearchPeopleData.Type.GROUP && item.data != null && ((Group) item.data).groupType.equals
                ("Circle")) {
            // Only "Circle" groups show a count, so memberCount 12 shows "(12)". Every other row
            // sets "" so that a recycled view does not keep an old count.
            holder.memberCountText.setText("(" + ((Group) item.data).memberCount + ")");
        } else {
            holder.memberCountText.setText("");
        }
    }

    /**
     * The button is always visible, but it is disabled while the section is collapsed.
     */
    private void bindCollapseButton(ViewHolder holder) {
        holder.collapseButton.setVisibility(View.VISIBLE);
        if (isCollapsed()) {
            holder.collapseButton.setEnabled(false);
        } else {
            holder.collapseButton.setEnabled(true);
        }
    }

    private void bindHeaderTitle(ViewHolder holder, String title) {
        // Only these three types add the number of displayed rows, for example a title plus "(5)".
        // RECENT_CONTACTS and ALL_CONTACTS show the bare title.
        if (Type.GROUP == type || Type.FOLLOWING == type || Type.CONTACTS == type) {
            title += "(" + displayedList.size() + ")";
        }

        if (holder != null && holder.headerText != null) {
            holder.headerText.setText(title);
        }
    }

    private void bindHeader(ViewHolder holder, String title) {
        bindHeaderTitle(holder, title);
        bindCollapseButton(holder);
    }

    /**
     * getContext() must be an Activity, or the cast throws ClassCastException. The name's maximum
     * width is the screen width minus the fixed avatar, checkbox and margin sizes and the measured
     * member count text. For example, a 1080px screen with 300px of fixed sizes and a count of
     * 40px text plus 30px of margins gives 1080 - 300 - 70 = 710px.
     */
    private void fitNameWidth(ViewHolder holder) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int screenWidth = displaymetrics.widthPixels;
        int padding = getContext().getResources().getDimensionPixelSize(DimenRes.t8dp);
        int avatarSize = getContext().getResources().getDimensionPixelSize(DimenRes.t36dp);
        int avatarMargin = getContext().getResources().getDimensionPixelSize(DimenRes.t10dp);
        int memberCountWidth = 0;
        if (holder.memberCountText != null) {
            memberCountWidth = (int) holder.memberCountText.getPaint().measureText(holder.memberCountText.getText().toString())
                    + getContext().getResources().getDimensionPixelSize(DimenRes.t3dp) + getContext().getResources().getDimensionPixelSize(DimenRes.t8dp);
        }

        int checkboxWidth = getContext().getResources().getDimensionPixelSize(DimenRes.t30dp);
        int checkboxMargin = getContext().getResources().getDimensionPixelSize(DimenRes.t3dp) + getContext().getResources().getDimensionPixelSize(DimenRes.t8dp);

        int width = screenWidth - padding - avatarSize - avatarMargin
                - memberCountWidth - checkboxWidth - checkboxMargin;

        holder.nameText.setMaxWidth(width);
    }

    private View createItemView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(LayoutRes.u_view_item_search_chat, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.nameText = (TextView) rowView.findViewById(ViewIds.GroupCreateMemberName);
        holder.avatar = (ImageView) rowView.findViewById(ViewIds.GroupCreateImageView0);
        holder.groupImage1 = (ImageView) rowView.findViewById(ViewIds.GroupCreateImageView1);
        holder.groupImage2 = (ImageView) rowView.findViewById(ViewIds.GroupCreateImageView2);
        holder.memberCountText = (TextView) rowView.findViewById(ViewIds.TextGroupMemberCount);
        holder.checkBox = (CheckBox) rowView.findViewById(ViewIds.checkBox);
        holder.divider = rowView.findViewById(ViewIds.divider);
        holder.grayout = rowView.findViewById(ViewIds.grayout);
        // getView reads the holder back from the tag. Recycling keeps header and item views apart
        // because getItemViewType and getViewTypeCount declare two kinds.
        rowView.setTag(holder);
        return rowView;
    }

    private View createHeaderView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(LayoutRes.u_view_item_search_people_header, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.headerText = (TextView) rowView.findViewById(ViewIds.text);
        holder.collapseButton = rowView.findViewById(ViewIds.collapse);
        rowView.setTag(holder);
        return rowView;
    }

    private View createView(ViewGroup parent, int type) {
        if (type == 0) {
            return createHeaderView(parent);
        } else {
            return createItemView(parent);
        }

    }

    /**
     * ALL_CONTACTS falls through to the "others" title.
     */
    private String getTypeTitle() {
        if (Type.RECENT_CONTACTS == type) {
            return getContext().getString(StringIds2.u_recent_contacts) ;
        } else if (Type.GROUP == type) {
            return getContext().getString(StringIds2.u_groups) ;
        } else if (Type.CONTACTS == type) {
            return getContext().getString(StringIds2.u_contacts) ;
        } else if (Type.FOLLOWING == type) {
            return getContext().getString(StringIds2.u_following) ;
        } else {
            return getContext().getString(StringIds2.u_others);
        }
    }

    /**
     * The cast holds only for ALL_CONTACTS, where localFilter is null. getView calls this only for
     * that type.
     */
    private void loadMore() {
        ContactSearchFilter filterInUse = (ContactSearchFilter) getFilter();
        filterInUse.refreshSearch();
    }

    /**
     * Exactly one of the two filters is created. getFilter and applyFilter choose by whether
     * localFilter is null.
     */
    private void initFilters(FriendsClient searchSource, Type type, List<SearchPeopleData> excludedList) {
        if (Type.ALL_CONTACTS == type) {
            contactFilter = new ContactSearchFilter(searchSource, excludedList);
        } else {
            localFilter = new LocalSearchFilter(excludedList);
        }
    }

    /**
     * Local types show the whole source list at once. ALL_CONTACTS starts empty until its first
     * search is published.
     */
    private void initLists(Type type, List<SearchPeopleData> sourceList) {
        displayedList = new ArrayList<>();
        if (Type.ALL_CONTACTS == type) {
            this.sourceList = new ArrayList<>();
        } else {
            this.sourceList = sourceList;
            displayedList.addAll(sourceList);
        }
    }

    private boolean hasCheckedItems() {
        return !checkedItems.isEmpty();
    }

    private void notifyResultsPublished() {
        if (listener != null) {
            listener.onSearchFinished();
        }
    }

    private void notifyFilterStarted() {
        if (listener != null) {
            listener.onSearchStarted();
        }
    }

    /**
     * Copies the entries into this adapter's own map and redraws the rows.
     */
    public void setCheckedItems(HashMap<SearchPeopleData, Boolean> items) {
        checkedItems.clear();
        checkedItems.putAll(items);
        notifyDataSetChanged();
    }

    /**
     * Like the other flag setters here, this does not redraw the list. The caller must call
     * notifyDataSetChanged.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * The list passed in must not be the current sourceList object, because that list is cleared
     * before it is copied from. For ALL_CONTACTS the list is only stored, because no local filter
     * exists.
     */
    public void setSourceList(List<SearchPeopleData> list) {
        sourceList.clear();
        sourceList.addAll(list);
        if (localFilter != null) {
            refreshFilteredList();
        }
    }

    public void clearCheckedItems() {
        checkedItems.clear();
    }

    @Override
    public int getCount() {
        // A hidden or empty section has no rows, not even the header. A collapsed section shows
        // only the header. Otherwise, 3 rows give a count of 4.
        if (displayedList.isEmpty() || hidden) {
            return 0;
        } else if (collapsed) {
            return getHeaderCount();
        } else {
            return displayedList.size() + getHeaderCount();
        }
    }

    @Override
    public Filter getFilter() {
        return localFilter == null ? contactFilter : localFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        int type = getItemViewType(position);

        if (row == null) {
            row = createView(parent, type);
        }

        ViewHolder holder = (ViewHolder) row.getTag();

        if (type == 0) {
            bindHeader(holder, getTypeTitle());
        } else {
            bindItem(holder, getItem(position), position);
        }

        // Binding the last position asks for the next page. With 20 rows the count is 21, so
        // binding position 20 triggers it. refreshSearch does nothing when there are no more
        // pages.
        if (!collapsed && Type.ALL_CONTACTS == this.type && getCount() > 0 && position >= getCount() - 1) {
            loadMore();
        }

        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        if (getItemViewType(position) == 0 || !selectionMode) {
            return true;
        } else if (selectable) {
            if (Type.GROUP == type && hasCheckedItems()) {
                return isChecked(getItem(position));
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The remote path goes through startFiltering so that paging and the displayed rows reset for
     * the new query.
     */
    public void applyFilter(CharSequence query) {
        if (localFilter != null) {
            localFilter.filter(query);
        } else {
            contactFilter.startFiltering(query);
        }
    }

    /**
     * Returns the live map, so changes made by the caller affect isChecked and isEnabled.
     */
    public HashMap getCheckedItems() {
        return checkedItems;
    }

    @Override
    public SearchPeopleData getItem(int position) {
        // Position 0 gives null, and position 3 gives displayedList.get(2).
        if (getItemViewType(position) == 1) {
            return displayedList.get(position - getHeaderCount());
        } else {
            return null;
        }
    }

    public Type getType() {
        return type;
    }

    public boolean isChecked(SearchPeopleData item) {
        Boolean check = checkedItems.get(item);
        return check == null ? false : check;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isHeaderPosition(int position) {
        return getItemViewType(position) == 0;
    }

    @Override
    public void remove(SearchPeopleData item) {
        displayedList.remove(item);
        sourceList.remove(item);
    }

    public void setChecked(SearchPeopleData item, boolean checked) {
        // Unchecking removes the key rather than storing false, so hasCheckedItems reflects only
        // checked rows.
        if (checked) {
            checkedItems.put(item, true);
        } else {
            checkedItems.remove(item);
        }
    }

    private int getHeaderCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header, which matches the constant getHeaderCount of 1.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
