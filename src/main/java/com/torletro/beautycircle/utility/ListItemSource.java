/*
 * observeItems emits an empty stream, getSelected returns null, and select, setQuery and setFilter
 * do nothing.
 */
package com.torletro.beautycircle.utility;

public class ListItemSource {
    public io.reactivex.Observable<SelectableItem> observeItems() {
        return io.reactivex.Observable.empty();
    }

    public SelectableItem getSelected() {
        return null;
    }

    public void select(String name, int position) {

    }

    public void setQuery(String query) {

    }

    public void setFilter(String query) {
    }
}
