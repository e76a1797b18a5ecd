package com.renvivel.ycf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Template store job: ExtraDownloadActivity lists the server's frames, and a downloaded frame zip is registered as downloaded. */
@RunWith(AppTestRunner.class)
public class TemplateStoreTest {
    private HttpServer server;
    private String base;

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String json(String s) {
        return s.replace('\'', '"');
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/init")) {
                reply(ex, 200, json("{'status':'OK','uriDomain':'" + base + "','testUriDomain':'" + base + "'}"));
            } else if (path.endsWith("/getStatus")) {
                reply(ex, 200, json("{'status':'OK','ymkStatus':{},'noticeStatus':{'maxId':0,'lastModified':0},"
                        + "'templateStatus':{'contentStatus':[],'frameStatus':{'lastModified':5,'categoryList':[],"
                        + "'category':[{'categoryId':10,'lastModified':5,'maxTid':101,'mode':'Normal','showNew':false,'subCategoryList':[]}]}}}"));
            } else if (path.endsWith("/frame/getTree")) {
                reply(ex, 200, json("{'status':'OK','frameTree':[{'categoryId':10,'lastModified':5,"
                        + "'frames':[{'tid':101,'lastModified':5}],'subCategoryList':[]}]}"));
            } else if (path.endsWith("/gettemplates")) {
                reply(ex, 200, json("{'status':'OK','templates':[{'tid':101,'guid':'g101','type':'frames','name':'Heart',"
                        + "'lastModified':'5','thumbnail':'" + base + "/t101.png','downloadurl':'" + base + "/f101.zip'}]}"));
            } else if (path.endsWith("/f101.zip")) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    out.putNextEntry(new ZipEntry("f101/frame.json"));
                    out.write("{\"version\":1.0}\n".getBytes(StandardCharsets.UTF_8));
                }
                ex.sendResponseHeaders(200, zip.size());
                ex.getResponseBody().write(zip.toByteArray());
                ex.close();
            } else if (path.endsWith("/templateDownloadCount")) {
                reply(ex, 200, json("{'status':'OK'}"));
            } else {
                reply(ex, 404, "{}");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The app's server list, read when NetworkManager starts; the init answer then names the API domain.
        Field f = NetworkManager.class.getDeclaredField("sDomainCandidates");
        f.setAccessible(true);
        List<String> c = (List<String>) f.get(null);
        c.clear();
        c.add(base);
        // A NetworkManager left from an earlier test of the run has already taken its domain: set the one it reads.
        Method setDomain = NetworkManager.class.getDeclaredMethod("setUriDomain", String.class);
        setDomain.setAccessible(true);
        setDomain.invoke(null, base);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void listsFramesAndDownloadsOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtraDownloadActivity.class).putExtra("type", "frames").putExtra("EXTRA_KEY_CATEGORY_ID", 10L);
        ActivityController<ExtraDownloadActivity> ac = Robolectric.buildActivity(ExtraDownloadActivity.class, intent).setup();
        android.widget.ExpandableListView list = ac.get().findViewById(com.renvivel.ycf.R.id.extraExpandableGridView);
        for (int i = 0; i < 400 && (list.getExpandableListAdapter().getGroupCount() == 0
                || ArchiveDatabaseManager.getArchiveTaskStore().getById(101) == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        FunSticker frame = ArchiveDatabaseManager.getArchiveTaskStore().getById(101);
        assertEquals("Heart", frame.getName());

        // The grid item's download button hands the stored entry to NetworkManager.
        NetworkManager.getInstance().downloadTemplate(101, frame, null);
        for (int i = 0; i < 100 && !ArchiveDatabaseManager.getArchiveFileStore().hasTemplate(101); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ArchiveDatabaseManager.getArchiveFileStore().hasTemplate(101));
    }
}
