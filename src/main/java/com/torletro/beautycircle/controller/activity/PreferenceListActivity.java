/*
 * Lists preference files from the storage preference directories by name, showing each file's size
 * on disk, and opens a data viewer for the name tapped. onCreate collects the names into a sorted
 * set before super.onCreate runs. populateFilteredList shows the names that contain the filter
 * text, and populateFixedList shows an optional pinned list passed as the "PrefHotList" extra.
 * Rows in both lists carry the name in their tag, which the shared click listener passes to
 * Intents.openDataViewer.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.pf.common.android.StorageDirs;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.StringUtils2;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import w.PreferenceView;

/**
 * Preference List Page (support list all preferences in the system and show details page)
 */
public class PreferenceListActivity extends BaseInfoActivity {
    private String prefDirPath;
    /**
     * TreeSet keeps names sorted and drops duplicates, so files with the same base name in
     * different directories produce a single row.
     */
    private final Set<String> preferenceNames = new TreeSet<>();
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String prefName = (String)v.getTag();
            Intents.openDataViewer(PreferenceListActivity.this, prefName);
        }
    };


    /**
     * Size is always read from prefDirPath/<name>.xml; File.length returns 0 for a missing file,
     * so such a name shows 0.00 KB.
     */
    private long getPreferenceFileSize(String preferenceName) {
        File pref = new File(prefDirPath + "/" + preferenceName + ".xml");
        return pref.length();
    }

    private CharSequence formatFileSize(long fileSize){
        // For example, 1536 bytes formats as "1.50 KB (1,536 Bytes)"; sizes above
        // CapacityUnit.KBS.toBytes(10) are wrapped in red font markup.
        String size = String.format(Locale.US, "%.2f KB (%,d Bytes)", fileSize / 1024f, fileSize);
        if(fileSize > CapacityUnit.KBS.toBytes(10))
            return StringUtils2.toSpanned("<font color=\"#ff0000\">"+size+"</font>");
        return size;
    }

    @Override
    protected void populateFilteredList(String filterText) {
        for (String prefName : preferenceNames) {
            if (prefName != null) {
                // Case-insensitive substring match on the name only; an empty filter shows every
                // name.
                boolean match = StringUtils.containsIgnoreCase(prefName, filterText);
                if (match) {
                    long preferenceFileSize = getPreferenceFileSize(prefName);
                    PreferenceView.Builder itemBuilder = new LongPreferenceItemView(this);
                    itemBuilder.withTitle(highlightMatches(prefName, filterText));
                    itemBuilder.withClickListener(itemClickListener);
                    itemBuilder.withValue(formatFileSize(preferenceFileSize));
                    View itemView = itemBuilder.create();
                    itemView.setTag(prefName);
                    filteredList.addView(itemView);
                }
            }
        }
    }

    @Override
    protected void populateFixedList() {
        // Pinned names are shown as given, without the filter and without checking that the file
        // exists.
        List<String> hotPrefList = getIntent().getStringArrayListExtra("PrefHotList");
        if (hotPrefList == null || hotPrefList.isEmpty())
            return;

        // The fixed section becomes visible only when the extra holds at least one entry.
        findViewById(BeautyCircleResourceIds.fixed_title).setVisibility(View.VISIBLE);
        fixedList.setVisibility(View.VISIBLE);
        for (String prefName : hotPrefList) {
            if (prefName == null)
                continue;
            long preferenceFileSize = getPreferenceFileSize(prefName);
            PreferenceView.Builder itemBuilder = new LongPreferenceItemView(this);
            itemBuilder.withTitle(prefName);
            itemBuilder.withClickListener(itemClickListener);
            itemBuilder.withValue(formatFileSize(preferenceFileSize));
            View itemView = itemBuilder.create();
            itemView.setTag(prefName);
            fixedList.addView(itemView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        File prefDir = StorageDirs.getPrefDir();
        prefDirPath = prefDir != null ? prefDir.getAbsolutePath() : null;

        File[] preferenceFiles = StorageDirs.getPrefDirs();
        if (preferenceFiles != null) {
            for (File pref : preferenceFiles) {
                // Strips the extension, turning "settings.xml" into "settings", to match the names
                // getPreferenceFileSize expects.
                preferenceNames.add(FilenameUtils.removeExtension(pref.getName()));
            }
        }
        super.onCreate(savedInstanceState);

        setTopBarTitle("All Preferences");

        if (prefDirPath != null) {
            TextView tvFilterTitle = (TextView)findViewById(BeautyCircleResourceIds.filtered_title);
            // The filtered section's title is replaced by the directory path when one is known.
            tvFilterTitle.setText(prefDirPath);
        }
    }
    /**
     * Row builder that uses the long preference layout for both lists.
     */
    public static class LongPreferenceItemView extends PreferenceView.Builder {
        public LongPreferenceItemView(final Context context) {
            super(context);
            withLayoutResId(LayoutRes.pf_preference_long_view);
        }
    }
}
