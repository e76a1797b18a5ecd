/*
 * Parses one delimited string from the launching intent into ordered key-value pairs and shows
 * them as a searchable list. Tapping an entry copies its value to the clipboard. onCreate parses
 * the string before the base setup runs. rebuildDisplayedEntries turns the parsed map into display
 * strings, and populateFilteredList redraws the list from that copy on every search.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torletro.beautycircle.utility.ToastUtils;
import com.google.common.base.Splitter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import w.PreferenceView;

public class KeyValueInfoActivity extends BaseInfoActivity {

    /**
     * Parsed pairs in source order; stays null when any of the three extras is missing or empty.
     */
    private LinkedHashMap<String, String> keyValues;
    private LinkedHashMap<String, String> displayedKeyValues;

    private final View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the plain value set in populateFilteredList, not the highlighted text
            // shown in the row.
            String value = (String) v.getTag();
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, String.valueOf(value)));
            ToastUtils.showText("Copy Value to Clipboard: " + value);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String prefValueName = getIntent().getStringExtra("PrefTagName");
        String value = getIntent().getStringExtra("KeyValueRaw");
        String key_value = getIntent().getStringExtra("KeyValueOn");
        String key_keyValue = getIntent().getStringExtra("KeyValueWithKeyValueSeparator");

        // Guava's map splitter throws on a duplicate key or on a piece that lacks the separator.
        // Example: raw "a=1;b=2" with ";" and "=" gives {a=1, b=2}, in that order.
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key_value) && !TextUtils.isEmpty(key_keyValue)) {
            keyValues = new LinkedHashMap<String, String>(
                    Splitter.on(key_value)
                    .withKeyValueSeparator(key_keyValue)
                    .split(value));
        }

        // The map is filled before super.onCreate, so any list building that this setup starts
        // already sees the parsed pairs.
        super.onCreate(savedInstanceState);
        setTopBarTitle(prefValueName);
    }

    @Override
    protected void populateFixedList() {
    }

    @Override
    protected void populateFilteredList(String keyword) {
        // The display copy is rebuilt from keyValues on each call, so the list always follows the
        // parsed map.
        rebuildDisplayedEntries();
        filteredList.removeAllViews();
        for (Map.Entry<String, String> e : displayedKeyValues.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }

            // containsIgnoreCase is false for a null keyword and true for an empty one, so an
            // empty search shows every pair.
            if (StringUtils.containsIgnoreCase(e.getKey(), keyword) ||
                    StringUtils.containsIgnoreCase(e.getValue(), keyword)) {

                PreferenceView.Builder builder = new LongPreference(this);
                builder.withTitle(highlightMatches(e.getKey(), keyword));
                builder.withClickListener(copyClickListener);
                builder.withValue(highlightMatches(e.getValue(), keyword));
                View prefView = builder.create();
                // The raw value goes in the tag so copyClickListener copies it without
                // highlighting.
                prefView.setTag(e.getValue());
                filteredList.addView(prefView);
            }
        }
    }

    public void rebuildDisplayedEntries() {
        // A fresh map each time; with no parsed pairs it stays empty and the list shows nothing.
        displayedKeyValues = new LinkedHashMap<>();
        if (keyValues == null) {
            return;
        }

        for (Map.Entry<String, String> e : keyValues.entrySet()) {
            Object value = e.getValue();
            // Insertion order is kept, and a null value becomes the text [null].
            displayedKeyValues.put(
                    e.getKey(),
                    value == null ? "[null]" : String.valueOf(value));
        }
    }
}
