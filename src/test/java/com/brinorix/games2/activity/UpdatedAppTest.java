/*
 * Checks the update screen's download and install flow against a local HTTP server that serves
 * 200,000 fixed random bytes at /app.apk. The test passes the server's URL in the URL extra,
 * presses install, and polls until the install intent appears. It then checks the intent's action,
 * MIME type, content authority and read permission, the "100%" progress text, and that update.apk
 * in the app's files matches the served bytes exactly.
 */
package com.brinorix.games2.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UpdatedAppTest {

    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server.
     */
    HttpServer server;
    /**
     * 200,000 bytes, so the download covers many reads and has time to report progress.
     */
    final byte[] apk = new byte[200_000];

    @Before
    public void setUp() throws Exception {
        TestDb.clear();
        // The fixed seed 7 makes the bytes the same on every run.
        new Random(7).nextBytes(apk);
        // Port 0 asks the system for any free port; the test reads the real one back from
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // The exact length goes in the header, so the response is not chunked and its size is
            // known up front.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 shuts the server down at once.
        server.stop(0);
    }

    @Test
    public void downloadsTheUpdateAndAsksToInstallIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatedAppActivity.class);
        intent.putExtra("URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
        UpdatedAppActivity activity = Robolectric.buildActivity(UpdatedAppActivity.class, intent).setup().get();

        activity.findViewById(R.id.BTN_INSTALL).performClick();

        Intent install = null;
        // Up to 200 polls of 50 ms, about 10 seconds, for the download running off the main
        // thread; TestDb.idle in each poll lets posted main-thread work run.
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(50);
            TestDb.idle();
            install = shadowOf(activity).getNextStartedActivity();
        }

        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is shared through a content URI under the app's provider authority, not as a
        // raw path, and FLAG_GRANT_READ_URI_PERMISSION lets the installer read it.
        assertEquals("com.brinorix.games2.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("100%", ((TextView) activity.findViewById(R.id.TXT_UPDATE)).getText().toString());
        // Comparing every byte shows the saved file is complete and in order.
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getFilesDir(), "update.apk").toPath()));
    }
}
