/*
 * Item contract with a display title and an integer id, emitted by ListItemSource.observeItems.
 */
package com.torletro.beautycircle.utility;

public interface SelectableItem {
    String getTitle();
    int getId();
}
