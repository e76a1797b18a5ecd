/*
 * Checks that ConfigHelper.setConfig writes bc.config under torletro/bc on external storage,
 * keeping the email and leaving out the password. After each test, the private static configValues
 * map is cleared by reflection, so values set here do not carry into later tests in the same JVM.
 */
package com.renvivel.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** The account config kept in bc.config on the shared storage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigHelperTest {

    @After
    public void clearValues() throws Exception {
        Field values = ConfigHelper.class.getDeclaredField("configValues");
        values.setAccessible(true);
        ((Map<?, ?>) values.get(null)).clear();
    }

    @Test
    public void passwordIsNotWrittenToTheSharedConfigFile() throws Exception {
        // The folder is created before the setConfig calls; the file is then read from this path.
        File dir = new File(Environment.getExternalStorageDirectory(), "torletro/bc");
        dir.mkdirs();
        ConfigHelper.setConfig(ConfigHelper.Configs.Email, "ann@example.com");
        ConfigHelper.setConfig(ConfigHelper.Configs.Password, "secret-word");

        // ISO-8859-1 maps every byte to one char, so the read works whatever encoding the file was
        // written in.
        String saved = new String(Files.readAllBytes(new File(dir, "bc.config").toPath()), "ISO-8859-1");
        assertFalse(saved, saved.contains("secret-word"));
        assertTrue(saved, saved.contains("Email=ann@example.com"));
    }
}
