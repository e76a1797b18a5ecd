package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.about.BuildInfo;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.sun.net.httpserver.HttpServer;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.setting.PhotoQuality;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Settings job: a toggle turned off is stored where the camera reads it and shown on return; Ultra High quality after a failed large photo is stored only once the warning is confirmed; the about and notice pages open from their rows. */
@RunWith(AppTestRunner.class)
public class SettingActivityTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }
    @Test
    public void autoFlipToggleIsStoredAndShownAgain() {
        assertTrue(PreferenceHelper.getBoolean("AUTO_FLIP_PHOTO", true));
        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
        View toggle = first.get().findViewById(R.id.autoFlipPhotoBtn);
        assertEquals(first.get().getString(R.string.setting_auto_flip_photo),
                ((TextView) toggle.findViewById(R.id.settingItemTitle)).getText().toString());
        assertTrue(toggle.isSelected());
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toggle.isSelected());
        assertFalse(PreferenceHelper.getBoolean("AUTO_FLIP_PHOTO", true));
        first.pause().stop().destroy();

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.autoFlipPhotoBtn).isSelected());
    }

    @Test
    public void ultraHighQualityAfterFailureIsStoredOnlyWhenWarningConfirmed() {
        PreferenceHelper.markApplyLargePhotoFailedOnce();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.photoQualityBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(Arrays.asList(PhotoQuality.supportedValues()).indexOf(PhotoQuality.UltraHigh));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PhotoQuality.DEFAULT, PhotoQuality.fromPreference());

        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotSame(picker, warning);
        warning.findViewById(R.id.alertDialog_buttonPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PhotoQuality.UltraHigh, PhotoQuality.fromPreference());
    }

    @Test
    public void aboutAndNoticesOpenFromTheirRows() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = path.endsWith("/init")
                    ? "{'status':'OK','uriDomain':'http://127.0.0.1:" + server.getAddress().getPort() + "'}"
                    : path.endsWith("/getStatus")
                    ? "{'status':'OK','templateStatus':{'contentStatus':[]},'ymkStatus':{},'noticeStatus':{'maxId':1,'lastModified':7}}"
                    : path.endsWith("/getNotices")
                    ? "{'status':'OK','totalCount':1,'notices':[{'nid':1,'feature':'Collages of six photos','publishDate':1700000000000}]}"
                    : "{'status':'OK'}";
            byte[] bytes = body.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The app's server list, read when NetworkManager starts, and the domain of one already started.
        Field candidates = NetworkManager.class.getDeclaredField("sDomainCandidates");
        candidates.setAccessible(true);
        ((List<String>) candidates.get(null)).clear();
        ((List<String>) candidates.get(null)).add(base);
        Method setDomain = NetworkManager.class.getDeclaredMethod("setUriDomain", String.class);
        setDomain.setAccessible(true);
        setDomain.invoke(null, base);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.aboutBtn).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutPage = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        View versionRow = aboutPage.findViewById(R.id.currentVersionBtn);
        assertEquals(BuildInfo.getVersionName(), ((TextView) versionRow.findViewById(R.id.bc_goto_right_text)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settings.findViewById(R.id.NoticesBtn).performClick();
        Intent notices = shadowOf(settings).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), notices.getComponent().getClassName());
        NoticeActivity noticePage = Robolectric.buildActivity(NoticeActivity.class, notices).setup().get();
        ExpandableListView list = noticePage.findViewById(R.id.noticeExpandableListView);
        for (int i = 0; i < 200 && list.getExpandableListAdapter().getGroupCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("Collages of six photos", ((TextView) row.findViewById(R.id.NoticeItemFeature)).getText().toString());
    }
}
