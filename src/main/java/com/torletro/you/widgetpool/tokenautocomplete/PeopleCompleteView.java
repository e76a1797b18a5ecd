package com.torletro.you.widgetpool.tokenautocomplete;

import android.content.Context;
import android.util.AttributeSet;

import com.torletro.you.adapter.searchpeople.SearchPeopleData;

/**
 * The "to" field of the people picker: its tokens are the picked users and groups, shown by their
 * display names.
 */
public class PeopleCompleteView extends TokenCompleteTextView<SearchPeopleData> {

    public PeopleCompleteView(Context context) {
        super(context);
    }

    public PeopleCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeopleCompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getTokenText(SearchPeopleData person) {
        return person.displayName != null ? person.displayName : "";
    }
}
