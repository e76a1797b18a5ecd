package com.torletro.beautycircle.utility;

/**
 * Every setter has no effect here.
 */
public class ListItemSource {
    public h.a.i_2<SelectableItem> observeItems() {
        return h.a.i_2.p();
    }

    /**
     * Always null, so callers must cope with having no selection.
     */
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
