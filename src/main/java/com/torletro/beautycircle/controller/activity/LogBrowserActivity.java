/*
 * Lists the files of the app's log folder in reverse name order and lets the user email or open a
 * tapped file. A tap builds a two-choice dialog, and its handle is kept in the dialog field so the
 * choice handler can dismiss it. The choice then runs emailLogFile, which zips the file and starts
 * a send, or openLogFile. openLogFile copies the file into the folder from
 * getLogFolderPath(false), registers the copy with the media scanner and hands it to a text
 * viewer. copyFile is the static byte copy used on the open path.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.utility.DialogUtils;
import com.renvivel.utility.LogFileUtils;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class LogBrowserActivity extends BaseActivity {
    private static final String TAG = "LogBrowserActivity";

    /**
     * Handle of the choice dialog that is showing; null when none is shown.
     */
    private Dialog dialog = null;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

            AlertDialog.Builder builder = new AlertDialog.Builder(LogBrowserActivity.this);
            // Item order fixes the meaning of which below: 0 is email and 1 is open.
            final String[] dialogItems = {getResources().getString(StringResourceIds.bc_log_browser_dialog_email),
                    getResources().getString(StringResourceIds.bc_log_browser_dialog_local_browser)};
            builder.setTitle(StringResourceIds.bc_log_browser_dialog_title);
            builder.setSingleChoiceItems(dialogItems, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A single-choice list does not close its dialog on a tap, so the handler
                    // dismisses it and clears the field before acting.
                    if (LogBrowserActivity.this.dialog != null) {
                        LogBrowserActivity.this.dialog.dismiss();
                        LogBrowserActivity.this.dialog = null;
                    }
                    if (which == 0) {
                        emailLogFile(parent, position);
                    } else if (which == 1) {
                        openLogFile(parent, position);
                    }
                }
            });

            dialog = builder.show();
            DialogUtils.setDialogColor(dialog, getResources().getColor(ColorRes.bc_color_main_style));
        }
    };

    private void openLogFile(AdapterView<?> parent, int position) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Adapter items are File objects (see onCreate), so this cast holds.
            File srcLogFile = (File)parent.getItemAtPosition(position);
            final String publicLogDir = LogFileUtils.getLogFolderPath(false);

            // The copy keeps the source file name, so it overwrites an earlier copy of the same
            // name.
            File outFile = new File(publicLogDir, srcLogFile.getName());
            copyFile(srcLogFile.toString(), outFile.toString());

            // Scanning lets the copy show up in media listings for other apps.
            MediaScannerConnection.scanFile(this, new String[]{outFile.toString()}, null, null);
            // A file: link may not leave the app (Android 7 and later), so the viewer gets the
            // copy through the app's file provider, with leave to read it.
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", outFile), "text/plain");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
        catch (Exception e) {
        }
    }

    // Returns false only on an I/O error; a read-only storage or a missing source counts as success.
    public static boolean copyFile(String toFile, String formFile) {
        // Reads from the path in toFile and writes to the path in formFile.
        try {
            // Whether the external storage root is writable decides if any copying happens at all.
            boolean sdCardExist = Environment
                    .getExternalStorageDirectory().canWrite();

            if (sdCardExist) {
                File fileOld = new File(toFile);
                File fileNew = new File(formFile);
                if (!fileNew.exists()) {
                    // A failed create is only logged; FileOutputStream below then creates or
                    // truncates the target itself, or throws.
                    if (!fileNew.createNewFile()) {
                        Log.i(TAG, "create file fail");
                    }
                }

                if (fileOld.exists()) {
                    // try-with-resources closes both streams even when a read or write throws,
                    // before the outer catch logs the error.
                    try (
                        InputStream is = new FileInputStream(fileOld);
                        OutputStream os = new FileOutputStream(fileNew);
                    ) {
                        byte[] buffer = new byte[1024];
                        int byteRead;
                        // read returns -1 at end of file, and each pass writes only the bytes
                        // read; a 2500-byte file takes passes of 1024, 1024 and 452.
                        while ((byteRead = is.read(buffer)) > 0) {
                            os.write(buffer, 0, byteRead);
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.logException(TAG, "copyFile", e);
        }
        return false;
    }

    private void emailLogFile(AdapterView<?> parent, int position) {
        try {
            File dstLogFile = (File) parent.getItemAtPosition(position);
            // zipFiles takes a list, so the single chosen file is wrapped in one.
            ArrayList<File> attachments = new ArrayList<File>();
            attachments.add(dstLogFile);

            // Zipping runs before sendLogEmail; an exception from either is logged and the screen
            // stays as it is.
            LogFileUtils.zipFiles(AppContext.get(), attachments);
            LogFileUtils.sendLogEmail(this);
        }
        catch (Exception e) {
            Log.logException(TAG, "emailLogFile", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.bc_activity_log_browser);
        setTopBarTitle(StringResourceIds.bc_developer_log_browser);
        ListView listView = (ListView) findViewById(BeautyCircleResourceIds.bc_log_browser_list_view);

        // The true variant of the folder is listed here, while openLogFile copies into the false
        // variant.
        File[] mainFileList =  new File(LogFileUtils.getLogFolderPath(true)).listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, so an empty
        // array keeps the adapter working.
        if (mainFileList == null) {
            mainFileList = new File[0];
        }
        // File compares by path name, so reverse order puts, for example, log_b.txt above
        // log_a.txt.
        Arrays.sort(mainFileList, Collections.reverseOrder());

        ArrayAdapter<File> adapter = new ArrayAdapter<File>(this,
                android.R.layout.simple_list_item_1,
                mainFileList
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView;
                // The TextView is cached in the row's tag, so recycled rows skip the lookup and
                // keep the black text colour set at inflation.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // With a non-null root, inflate attaches the row to a new LinearLayout and
                    // returns that wrapper, so text1 is found inside it.
                    convertView = inflater.inflate(android.R.layout.simple_list_item_1, new LinearLayout(this.getContext()));
                    textView = (TextView) convertView.findViewById(android.R.id.text1);
                    textView.setTextColor(getResources().getColor(ColorRes.bc_color_black));
                    convertView.setTag(textView);
                } else {
                    textView = (TextView) convertView.getTag();
                }

                File fileEntry = getItem(position);
                // Rows show only the file name, not the full path that File.toString would give
                // the default adapter.
                if (fileEntry != null)
                    textView.setText(fileEntry.getName());

                return convertView;
            }
        };
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

}
