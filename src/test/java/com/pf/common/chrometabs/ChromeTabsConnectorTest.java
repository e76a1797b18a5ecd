/*
 * Tests ChromeTabsConnector.connect against Robolectric's bound services: after PfCommon.init,
 * connect returns a future of the CustomTabsClient that completes once the main looper runs the
 * bind callback. The After step disconnects every bound connection and clears the static
 * appContext field, so each test starts with no binding and no stored context.
 */
package com.pf.common.chrometabs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsClient;

import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.PfCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The shared binding to Chrome's Custom Tabs service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChromeTabsConnectorTest {

    /** The service drops the binding, which unbinds it; the context taken is forgotten. */
    @After
    public void disconnect() throws Exception {
        // Iterates over a copy because the disconnect callback unbinds, which changes the shadow's
        // list of bound connections during the loop.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())) {
            connection.onServiceDisconnected(null);
        }
        // appContext is private and static, so reflection resets it, and set with a null target
        // writes the class field.
        Field context = ChromeTabsConnector.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, null);
    }

    @Test
    public void connectBindsTheServiceAndHandsOverItsClient() throws Exception {
        PfCommon.init(RuntimeEnvironment.getApplication(), Collections.<String>emptyList());

        ListenableFuture<CustomTabsClient> client = ChromeTabsConnector.connect();
        // The service connection callback is delivered through the main looper, so it has to run
        // before the future can complete within the one-second wait.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(client.get(1, TimeUnit.SECONDS));
    }
}
