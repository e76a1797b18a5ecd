/*
 * Keeps a read-only copy of the list given to setLists; getLists returns null until that first
 * call.
 */
package com.pf.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InitLists {

    private static List<String> lists;

    static void setLists(final List<String> list) {
        InitLists.lists = Collections.unmodifiableList(new ArrayList<>(list));
    }

    static List<String> getLists() {
        return lists;
    }
}
