/*
 * Logs an info line and an error line through a Logger, shuts it down, and then looks for the log
 * file in two places. It polls because the lines may reach the file after shutdown returns. Both
 * messages must appear with their tag.
 */
package com.torletro.beautycircle.utility.doserver;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.pf.common.PfCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** The consultation log writes each message as a line of its file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

    @Test
    public void loggedMessagesReachTheLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PfCommon.init(app, Collections.<String>emptyList());
        // The first argument names the folder and the second names the file.
        Logger logger = new Logger("LoggerTest", "test_consultation.txt");
        logger.logInfo("LoggerTest", "first message");
        logger.logError("LoggerTest", "second message");
        logger.shutdown();

        // The two places are the public Documents folder and the app's files folder, each with a
        // LoggerTest folder inside.
        File[] places = {new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LoggerTest"), "test_consultation.txt"),
                new File(new File(app.getFilesDir(), "LoggerTest"), "test_consultation.txt")};
        String text = "";
        // Runs up to 200 rounds of 10 ms, re-reading whichever file exists, until the second
        // message is there.
        for (int i = 0; i < 200 && !text.contains("second message"); i++) {
            Thread.sleep(10);
            for (File file : places) {
                if (file.exists()) {
                    text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                }
            }
        }
        // Each line is the tag, a colon and a tab, then the message, and info and error lines
        // share that form.
        assertTrue(text, text.contains("LoggerTest:\tfirst message"));
        assertTrue(text, text.contains("LoggerTest:\tsecond message"));
    }
}
