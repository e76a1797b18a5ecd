package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.ListView;

import com.renvivel.utility.LogFileUtils;
import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

/** The developer log browser: a log opened in a viewer or mailed reaches the other app as a link it may read. */
@RunWith(AppTestRunner.class)
public class LogBrowserActivityTest {

    @Rule
    public final TestRule mountAndSignOut = FeedTestSupport.mountAndSignOut();

    @Test
    public void aLogOpenedInAViewerLeavesTheAppAsALinkTheViewerReads() throws Exception {
        // A distinct file name per test keeps the two tests from finding each other's log in the
        // browser's list.
        File log = new File(LogFileUtils.getLogFolderPath(true), "log_browser_test.txt");
        LogBrowserActivity page = pageWithTheChoicesOf(log);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // open in a viewer
        // Running the main looper's queued work lets the click's handling finish, so the started
        // activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertNotNull(viewer);
        // What Android does with an intent that leaves the app for an app of target SDK 24 and later.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            ReflectionHelpers.callInstanceMethod(viewer, "prepareToLeaveProcess", ClassParameter.from(Context.class, page));
        } finally {
            // Switched off again in `finally` so the StrictMode setting does not leak into later
            // tests run in the same process.
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Opening the link through the app's own content resolver proves that the URI resolves to
        // the log's bytes, not just that it is well formed.
        try (InputStream in = page.getContentResolver().openInputStream(viewer.getData())) {
            assertEquals("a line of log", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aMailedLogLeavesTheAppAsAnAttachmentTheMailAppReads() throws Exception {
        File log = new File(LogFileUtils.getLogFolderPath(true), "log_mail_test.txt");
        LogBrowserActivity page = pageWithTheChoicesOf(log);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // mail it
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertNotNull(chooser);
        // What Android does with an intent that leaves the app for an app of target SDK 24 and later.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            // The platform runs this before the leave step. For a chooser it moves into the
            // wrapped send intent, copying `EXTRA_STREAM` into ClipData and adding the read grant,
            // which is why the inner intent is checked for the flag below.
            ReflectionHelpers.callInstanceMethod(chooser, "migrateExtraStreamToClipData", ClassParameter.from(Context.class, page));
            ReflectionHelpers.callInstanceMethod(chooser, "prepareToLeaveProcess", ClassParameter.from(Context.class, page));
        } finally {
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The attachment is a zip. Its first entry must carry the log's file name, and
        // `readAllBytes` reads that entry alone, which must be the log's text.
        try (ZipInputStream in = new ZipInputStream(page.getContentResolver().openInputStream(mail.getParcelableExtra(Intent.EXTRA_STREAM)))) {
            assertEquals(log.getName(), in.getNextEntry().getName());
            assertEquals("a line of log", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Writes the log, opens the browser and taps the log's row, which shows its choices. */
    private static LogBrowserActivity pageWithTheChoicesOf(File log) throws Exception {
        // Known content is written first so both tests can compare the shared file's bytes
        // exactly.
        try (FileWriter out = new FileWriter(log)) {
            out.write("a line of log");
        }
        LogBrowserActivity page = Robolectric.buildActivity(LogBrowserActivity.class).setup().get();
        ListView files = page.findViewById(R.id.bc_log_browser_list_view);
        int row = 0;
        // The list's items compare equal to `File` objects. The scan has no bound, so the log must
        // appear in the list or the lookup runs past its end.
        while (!log.equals(files.getItemAtPosition(row))) {
            row++;
        }
        // A click with no view is enough, since the row's choices are looked up by position and
        // id.
        files.performItemClick(null, row, row);
        return page;
    }
}
