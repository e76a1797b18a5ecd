/*
 * Holds one tag's display text, fixed once the item is built.
 */
package com.torletro.beautycircle.controller.adapter;

public class TagItem {
    public final String text;

    TagItem(String displayName) {
        text = displayName;
    }
}
