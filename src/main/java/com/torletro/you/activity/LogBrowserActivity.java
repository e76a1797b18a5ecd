/*
 * Lists the files in one log folder and opens a chosen file as plain text. The folder comes from
 * the log type named by the launching intent's "type" extra, with XMPP as the default; types not
 * named in the chain use the general folder. Tapping an entry copies the file into the matching
 * export folder, asks the media scanner to index the copy, and fires an ACTION_VIEW intent for it;
 * any failure shows a toast with the exception.
 */
package com.torletro.you.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.you.BaseActivity;
import com.torletro.you.ColorIds;
import com.torletro.you.LayoutRes;
import com.torletro.you.ViewIds;
import com.torletro.you.utility.AppUtils;
import com.torletro.you.utility.ULogUtility;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * LogBrowserActivity:
 * A simple class for showing/browsing/opening current recorded log files.
 */
public class LogBrowserActivity extends BaseActivity {
    /**
     * onCreate replaces this default from the extra before loadLogFiles reads it.
     */
    ULogUtility.LogType logType = ULogUtility.LogType.XMPP;
    String logDir = null;

    private void loadLogFiles() {
        if (logType == ULogUtility.LogType.XMPP)
            logDir = ULogUtility.getXmppLogFolder();
        else if (logType == ULogUtility.LogType.GCM)
            logDir = ULogUtility.getGcmLogFolder();
        else if (logType == ULogUtility.LogType.SendPhoto)
            logDir = ULogUtility.getSendPhotoLogFolder();
        else if (logType == ULogUtility.LogType.Heartbeat)
            logDir = ULogUtility.getHeartbeatLogFolder();
        else if (logType == ULogUtility.LogType.Notification)
            logDir = ULogUtility.getNotificationLogFolder();
        else if (logType == ULogUtility.LogType.DB)
            logDir = ULogUtility.getDbLogFolder();
        else if (logType == ULogUtility.LogType.VoiceCall)
            logDir = ULogUtility.getVoiceCallLogFolder();
        else if (logType == ULogUtility.LogType.UnreadCnt)
            logDir = ULogUtility.getUnreadCountLogFolder();
        else if (logType == ULogUtility.LogType.Umodule)
            logDir = ULogUtility.getUmoduleLogFolder();
        else
            logDir = ULogUtility.getGeneralLogFolder();

        // Reverses File's natural path ordering, so names that sort later lexicographically are
        // listed first.
        File[] logFiles = new File(logDir).listFiles();
        Arrays.sort(logFiles, Collections.reverseOrder());
        ListView listView = (ListView) findViewById(ViewIds.LogBrowserFileListView);

        // Reuses row views through the tag, which holds the row's TextView, so findViewById runs
        // only when a row is inflated; each row shows just the file name in the normal text color.
        listView.setAdapter(new ArrayAdapter<File>(asActivity(), android.R.layout.simple_list_item_1, logFiles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView;
                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_list_item_1, null);
                    textView = (TextView) convertView.findViewById(android.R.id.text1);
                    textView.setTextColor(asActivity().getResources().getColor(ColorIds.you_color_normal));
                    convertView.setTag(textView);
                } else {
                    textView = (TextView) convertView.getTag();
                }

                File file = getItem(position);
                if (file != null) {
                    textView.setText(file.getName());
                }
                return convertView;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The file is copied first, so the viewer opens the copy in the export folder and
                // not the live log.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File sourceFile = (File) parent.getItemAtPosition(position);
                    String exportDir = "";
                    // This chain mirrors the log folder chain in loadLogFiles, so a new log type
                    // needs an entry in both.
                    if (logType == ULogUtility.LogType.XMPP)
                        exportDir = ULogUtility.getXmppExportFolder(false);
                    else if (logType == ULogUtility.LogType.GCM)
                        exportDir = ULogUtility.getGcmExportFolder(false);
                    else if (logType == ULogUtility.LogType.SendPhoto)
                        exportDir = ULogUtility.getSendPhotoExportFolder(false);
                    else if (logType == ULogUtility.LogType.Heartbeat)
                        exportDir = ULogUtility.getHeartbeatExportFolder(false);
                    else if (logType == ULogUtility.LogType.Notification)
                        exportDir = ULogUtility.getNotificationExportFolder(false);
                    else if (logType == ULogUtility.LogType.DB)
                        exportDir = ULogUtility.getDbExportFolder(false);
                    else if (logType == ULogUtility.LogType.VoiceCall)
                        exportDir = ULogUtility.getVoiceCallExportFolder(false);
                    else if (logType == ULogUtility.LogType.UnreadCnt)
                        exportDir = ULogUtility.getUnreadCountExportFolder(false);
                    else if (logType == ULogUtility.LogType.Umodule)
                        exportDir = ULogUtility.getUmoduleExportFolder(false);
                    else
                        exportDir = ULogUtility.getGeneralExportFolder(false);
                    File dest = new File(exportDir, sourceFile.getName());
                    AppUtils.copyFile(sourceFile.toString(), dest.toString());
                    // Scanning makes the copy visible to other apps that read the media store.
                    MediaScannerConnection.scanFile(asActivity(), new String[]{dest.toString()}, null, null);

                    intent.setDataAndType(Uri.fromFile(dest), "text/plain");
                    startActivity(intent);
                } catch (Exception e) {
                    AppUtils.showToast(asActivity(), e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.u_activity_log_browser);
        findViewById(ViewIds.LogBrowserBackBtn).setOnClickListener(backClickListener);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String type = extras.getString("type");
            if (type != null) {
                // valueOf needs the exact enum constant name and throws IllegalArgumentException
                // for any other string; the raw name becomes the title.
                logType = ULogUtility.LogType.valueOf(type);
                ((TextView) findViewById(ViewIds.LogBrowserTopBarTitle)).setText(type);
            }
        }
        // Runs after the type is known, because it picks the folder from logType.
        loadLogFiles();
    }

    @Override
    public Activity asActivity() {
        return this;
    }
}
