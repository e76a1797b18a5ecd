/*
 * Shows the entries of one named preference store, chosen by the "PrefTagName" intent extra, as a
 * filterable list, and lets the user copy, edit, delete or add entries of the five basic value
 * types. populateFilteredList reloads every value through loadAllPreferences on each call, so the
 * list always reflects the store. It then builds one row per match, tagged with its key for the
 * shared row click listener. Every path that changes the store ends with
 * showFilteredList(filterText, true) to redraw. Adding a key runs showMoreOption, then a menu item
 * from addPreferenceMenuItem, then a key-name dialog, then addPreferenceKey, with pendingValueType
 * carrying the chosen type between these steps.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.utility.ToastUtils;
import com.pf.common.utility.NamedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

import w.PreferenceView;

/**
 * Preference Info Page (support add/edit/delete shared preference values)
 */
public class PreferenceInfoActivity extends BaseInfoActivity {
    /**
     * Key to display text, rebuilt by loadAllPreferences in sorted key order; a null stored value
     * becomes the text "[null]", so no entry here is ever null.
     */
    private Map<String, String> displayValues;
    /**
     * Assigned in onCreate from the intent extra; every read and write on this page goes through
     * it.
     */
    private NamedPreferences prefStore;
    /**
     * Class name of the type picked in the add menu. showMoreOption resets it to null and a menu
     * item click sets it, so addPreferenceKey only acts after a type was chosen in the current
     * menu.
     */
    private String pendingValueType;
    /**
     * Each row's tag holds its raw key, set in populateFilteredList, and this listener offers
     * copy, edit and delete for that key.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String key = (String)v.getTag();
            AlertDialog.Builder builder = new AlertDialog.Builder(PreferenceInfoActivity.this);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(PreferenceInfoActivity.this,
                    android.R.layout.select_dialog_item);
            adapter.add(getString(StringResourceIds.bc_expert_preference_copy));
            adapter.add(getString(StringResourceIds.bc_expert_preference_edit));
            adapter.add(getString(StringResourceIds.bc_expert_preference_delete));

            builder.setNegativeButton(("cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen action is found by comparing the clicked label with the resource
                    // strings, so the three labels must be distinct for each branch to be
                    // reachable.
                    if(getString(StringResourceIds.bc_expert_preference_copy).equals(adapter.getItem(which))) {
                        // Reads the live stored value rather than the display text, so the copied
                        // text is the current value; a key whose value is null copies nothing.
                        Object value = prefStore.getAll().get(key);
                        if (value != null) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(null, String.valueOf(value));
                            clipboard.setPrimaryClip(clip);
                            ToastUtils.showText("Copy Value to Clipboard: " + value);
                        }
                    }
                    else if(getString(StringResourceIds.bc_expert_preference_edit).equals(adapter.getItem(which))) {
                        // Closes this menu before editPreference opens its own dialog.
                        dialog.dismiss();
                        editPreference(key);
                    }
                    else if(getString(StringResourceIds.bc_expert_preference_delete).equals(adapter.getItem(which))) {
                        prefStore.remove(key);
                        ToastUtils.showText("Key Removed: " + key);
                        // Redraws with the current filter so the removed key disappears from the
                        // list.
                        showFilteredList(filterText, true);
                    }
                }
            });
            builder.show();
        }
    };

    private void addPreferenceMenuItem(Menu menu, String title, final String type) {
        MenuItem menuItem = menu.add(title);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Stored now because the key name arrives later through the dialog callback, which
                // calls addPreferenceKey.
                pendingValueType = type;
                app.dialogs.AlertDialog.StyledBuilder dialog = new app.dialogs.AlertDialog.StyledBuilder(PreferenceInfoActivity.this);

                dialog.useInputStyle();
                dialog.setFullScreenInput();
                dialog.setTitle("Key Name:");
                dialog.setCanceledOnTouchOutside(true);
                dialog.setNegativeButton(StringResourceIds.bc_dialog_button_cancel, null);
                dialog.setPositiveButton(StringResourceIds.bc_dialog_button_ok, new app.dialogs.AlertDialog.InputClickListener() {
                    @Override
                    public void onTextConfirmed(DialogInterface dialog, int which, String text) {
                        addPreferenceKey(text);
                    }
                });
                dialog.show();
                return true;
            }
        });
    }

    /**
     * Creates the key with its type's zero value; the type comes from pendingValueType, not from a
     * parameter.
     */
    private void addPreferenceKey(final String key) {
        if(pendingValueType == null)
            return;
        // An existing key is never overwritten, even when the chosen type differs from the stored
        // one.
        Object value = prefStore.getAll().get(key);
        if(value != null) {
            ToastUtils.showText("Key already exist: " + key);
            return;
        }

        // Defaults are "", 0, 0L, 0f and false. A type name matching none of these writes nothing,
        // but the list is still redrawn.
        if(pendingValueType.equals(String.class.getName()))
            prefStore.putStringIfChanged(key, "");
        else if(pendingValueType.equals(Integer.class.getName()))
            prefStore.putIntIfChanged(key, 0);
        else if(pendingValueType.equals(Long.class.getName()))
            prefStore.putLongIfChanged(key, 0);
        else if(pendingValueType.equals(Float.class.getName()))
            prefStore.putFloatIfChanged(key, 0);
        else if(pendingValueType.equals(Boolean.class.getName()))
            prefStore.putBooleanIfChanged(key, false);

        showFilteredList(filterText, true);
    }

    /**
     * The dialog is chosen by the runtime type of the stored value; for example, a stored 42 of
     * type Integer opens "[Integer] key" with hint "42".
     */
    private void editPreference(final String key) {
        Object value = prefStore.getAll().get(key);
        if(value == null) {
            ToastUtils.showText("Key not exist: " + key);
            return;
        }
        if(value instanceof String) {
            app.dialogs.AlertDialog.StyledBuilder dialog = new app.dialogs.AlertDialog.StyledBuilder(this);
            dialog.useInputStyle();
            dialog.setFullScreenInput();
            dialog.setTitle("[String] " + key);
            // The current value is shown only as a hint, not as prefilled text, so the confirmed
            // text replaces it as typed.
            dialog.setHint(prefStore.getString(key, ""));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setNegativeButton(StringResourceIds.bc_dialog_button_cancel, null);
            dialog.setPositiveButton(StringResourceIds.bc_dialog_button_ok, new app.dialogs.AlertDialog.InputClickListener() {
                @Override
                public void onTextConfirmed(DialogInterface dialog, int which, String text) {
                    prefStore.putStringIfChanged(key, text);
                    ToastUtils.showText(key+":\n"+ prefStore.getString(key, ""));
                    showFilteredList(filterText, true);
                }
            });
            dialog.show();
        }
        else if(value instanceof Integer) {
            app.dialogs.AlertDialog.StyledBuilder dialog = new app.dialogs.AlertDialog.StyledBuilder(this);
            dialog.useInputStyle();
            dialog.setFullScreenInput();
            dialog.setTitle("[Integer] " + key);
            dialog.setHint(String.valueOf(prefStore.getInt(key, 0)));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setNegativeButton(StringResourceIds.bc_dialog_button_cancel, null);
            dialog.setPositiveButton(StringResourceIds.bc_dialog_button_ok, new app.dialogs.AlertDialog.InputClickListener() {
                @Override
                public void onTextConfirmed(DialogInterface dialog, int which, String text) {
                    try {
                        // Input that does not parse, such as "12a" or "3000000000" (above the int
                        // maximum 2147483647), raises NumberFormatException. The method then shows
                        // a toast and returns before the redraw, leaving the value unchanged.
                        prefStore.putIntIfChanged(key, Integer.parseInt(text));
                    } catch (NumberFormatException e) {
                        ToastUtils.showText("Invalid value: " + text);
                        return;
                    }
                    ToastUtils.showText(key+":\n"+ prefStore.getInt(key, 0));
                    showFilteredList(filterText, true);
                }
            });
            dialog.show();
        }
        else if(value instanceof Long) {
            app.dialogs.AlertDialog.StyledBuilder dialog = new app.dialogs.AlertDialog.StyledBuilder(this);
            dialog.useInputStyle();
            dialog.setFullScreenInput();
            dialog.setTitle("[Long] " + key);
            dialog.setHint(String.valueOf(prefStore.getLong(key, 0)));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setNegativeButton(StringResourceIds.bc_dialog_button_cancel, null);
            dialog.setPositiveButton(StringResourceIds.bc_dialog_button_ok, new app.dialogs.AlertDialog.InputClickListener() {
                @Override
                public void onTextConfirmed(DialogInterface dialog, int which, String text) {
                    try {
                        // Same parse-or-reject rule as the Integer branch, using the long range.
                        prefStore.putLongIfChanged(key, Long.parseLong(text));
                    } catch (NumberFormatException e) {
                        ToastUtils.showText("Invalid value: " + text);
                        return;
                    }
                    ToastUtils.showText(key+":\n"+ prefStore.getLong(key, 0));
                    showFilteredList(filterText, true);
                }
            });
            dialog.show();
        }
        else if(value instanceof Float) {
            app.dialogs.AlertDialog.StyledBuilder dialog = new app.dialogs.AlertDialog.StyledBuilder(this);
            dialog.useInputStyle();
            dialog.setFullScreenInput();
            dialog.setTitle("[Float] " + key);
            dialog.setHint(String.valueOf(prefStore.getFloat(key, 0)));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setNegativeButton(StringResourceIds.bc_dialog_button_cancel, null);
            dialog.setPositiveButton(StringResourceIds.bc_dialog_button_ok, new app.dialogs.AlertDialog.InputClickListener() {
                @Override
                public void onTextConfirmed(DialogInterface dialog, int which, String text) {
                    try {
                        // Float.parseFloat also accepts forms such as "1e3", which is stored as
                        // 1000.0.
                        prefStore.putFloatIfChanged(key, Float.parseFloat(text));
                    } catch (NumberFormatException e) {
                        ToastUtils.showText("Invalid value: " + text);
                        return;
                    }
                    ToastUtils.showText(key+":\n"+ prefStore.getFloat(key, 0));
                    showFilteredList(filterText, true);
                }
            });
            dialog.show();
        }
        else if(value instanceof Boolean) {
            // Option order matters: index 0 is false and index 1 is true, and both the initial
            // selection and the stored result rely on this mapping.
            List<String> optionStrings = new ArrayList<String>();
            optionStrings.add(getString(StringResourceIds.bc_expert_preference_false));
            optionStrings.add(getString(StringResourceIds.bc_expert_preference_true));

            app.dialogs.AlertDialog.StyledBuilder dialog = new app.dialogs.AlertDialog.StyledBuilder(this);
            dialog.useRadioGroup(optionStrings, prefStore.getBoolean(key, false)?1:0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Picking a radio option saves at once; there is no separate confirm button.
                    prefStore.putBooleanIfChanged(key, which == 1);
                    ToastUtils.showText(key+":\n"+ prefStore.getBoolean(key, false));
                    showFilteredList(filterText, true);
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle("[Boolean] " + key);
            dialog.show();
        }
        else {
            // Any other value type is listed and can be copied or deleted, but not edited.
            ToastUtils.showText("Object type not support");
        }
    }

    @Override
    protected void populateFilteredList(final String filterText) {
        // Reloads from the store on every call, then clears the old rows before adding new ones.
        loadAllPreferences();
        filteredList.removeAllViews();

        int itemCount = 0;
        for (Map.Entry<String, String> entry : displayValues.entrySet()) {
            if (entry.getValue() == null)
                continue;

            // Case-insensitive match on the key or the display text. An empty filter matches every
            // entry, while a null filter matches none, because containsIgnoreCase returns false
            // for a null search string.
            boolean match = StringUtils.containsIgnoreCase(entry.getKey(), filterText) ||
                    StringUtils.containsIgnoreCase(entry.getValue(), filterText);
            if (match) {
                PreferenceView.Builder itemBuilder = new LongPreference(this);
                itemBuilder.withTitle(highlightMatches(entry.getKey(), filterText));
                itemBuilder.withClickListener(itemClickListener);
                itemBuilder.withValue(highlightMatches(entry.getValue(), filterText));
                View itemView = itemBuilder.create();
                // The key goes in the tag because the title may carry highlight markup;
                // itemClickListener reads it back.
                itemView.setTag(entry.getKey());
                filteredList.addView(itemView);
                itemCount++;
            }
        }
        TextView tvFilterTitle = (TextView)findViewById(BeautyCircleResourceIds.filtered_title);
        // Shows how many rows passed the filter.
        tvFilterTitle.setText("RESULT [" + itemCount +"]");
    }

    /**
     * This page has no fixed section, so nothing is added.
     */
    @Override
    protected void populateFixedList() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefStore is built before super.onCreate, so it is already set if list population runs
        // during base creation.
        String prefTagName = getIntent().getStringExtra("PrefTagName");
        prefStore = new NamedPreferences(prefTagName);
        super.onCreate(savedInstanceState);
        setTopBarTitle(prefTagName);
        getTopBar().setButtons(TopBarFragment.BUTTON_BACK | TopBarFragment.BUTTON_TITLE | TopBarFragment.BUTTON_RIGHT_ICON | TopBarFragment.BUTTON_LOGO, TopBarFragment.Anchor.LEFT, TopBarFragment.Anchor.RIGHT, 0);
        // The right icon is the add button; its click reaches showMoreOption through
        // onRightBtnClick.
        getTopBar().setRightIconText(R.string.bc_lbl_top_bar_add);
    }

    @Override
    public void onRightBtnClick(View button){
        showMoreOption(button);
    }

    public void loadAllPreferences() {
        displayValues = new LinkedHashMap<>();
        Map<String, ?> allEntries = prefStore.getAll();
        // Copying into a TreeMap sorts keys by natural String order (uppercase before lowercase),
        // and the LinkedHashMap keeps that order for display.
        for (Map.Entry<String, ?> entry : new TreeMap<>(allEntries).entrySet()) {
            Object prefValue = entry.getValue();
            displayValues.put(entry.getKey(), prefValue == null ? "[null]" : String.valueOf(prefValue));
        }
    }

    public void showMoreOption(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        Menu menu = popup.getMenu();

        // Cleared so that a type picked in an earlier menu is not reused if this one is dismissed.
        pendingValueType = null;
        addPreferenceMenuItem(menu, "Add String", String.class.getName());
        addPreferenceMenuItem(menu, "Add Integer", Integer.class.getName());
        addPreferenceMenuItem(menu, "Add Long", Long.class.getName());
        addPreferenceMenuItem(menu, "Add Float", Float.class.getName());
        addPreferenceMenuItem(menu, "Add Boolean", Boolean.class.getName());
        popup.show();
    }
}
