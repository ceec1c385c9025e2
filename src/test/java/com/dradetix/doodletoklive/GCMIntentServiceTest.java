/*
 * Robolectric tests of GCMIntentService, driven by hand-built c2dm intents that run through the
 * service's handler on the test thread. They check four things. A RECEIVE push with a
 * ":::"-separated payload becomes a notification when no talk screen is open, and is broadcast to
 * the talk screen when one is. Mode chk, or a missing message extra, shows nothing. Registration
 * intents reach the logging callbacks. HttpPostAsyncTask posts its values as form fields and
 * returns the body, or null when the connection fails.
 */
package com.dradetix.doodletoklive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    final Application app = RuntimeEnvironment.getApplication();

    static Intent gcm(String action, String key, String value) {
        // GCMBaseIntentService dispatches only on the full actions ending in RECEIVE or
        // REGISTRATION, so the suffix passed here picks the callback.
        return new Intent("com.google.android.c2dm.intent." + action).putExtra(key, value);
    }

    static Intent push(String payload) {
        // Sets "from" to the service's own SEND_ID, so the push carries the sender the service
        // declares.
        return gcm("RECEIVE", "message", payload).putExtra("from", GCMIntentService.SEND_ID);
    }

    static void deliver(Intent intent) {
        // create() followed by handleIntent() runs onHandleIntent synchronously, so its
        // notifications, broadcasts and logs can be read right after the call returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String extra(Notification n, String key) {
        // This assumes the extra is present; a missing key gives null here, and toString then
        // throws.
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void pushWithNoTalkOpenNotifies() {
        // Worked example: for "new:::5:::9:::kim:::x:::Kim:::hello", field 0 ("new") becomes MODE,
        // field 1 ("5") becomes the idx extra, field 5 is the title and field 6 is the text.
        deliver(push("new:::5:::9:::kim:::x:::Kim:::hello"));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Kim", extra(shown.get(0), Notification.EXTRA_TITLE));
        assertEquals("hello", extra(shown.get(0), Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5", open.getStringExtra("idx"));
        assertEquals("new", open.getStringExtra("MODE"));

        // The payload ends in an empty field. The test expects notification 0 to then carry the
        // newer push's title and idx.
        deliver(push("new:::6:::9:::lee:::x:::Lee:::"));
        assertEquals("Lee", extra(notifications().get(0), Notification.EXTRA_TITLE));
        assertEquals("6", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("idx"));

        // Modes dctbuys and dctsells swap the payload's name and message for fixed strings. As
        // asserted, dctbuys shows R.string.sell and dctsells shows R.string.buy.
        deliver(push("dctbuys:::5:::9:::kim:::x:::Kim:::hello"));
        assertEquals(app.getString(R.string.ddt_manager), extra(notifications().get(0), Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.sell), extra(notifications().get(0), Notification.EXTRA_TEXT));
        deliver(push("dctsells:::5:::9:::kim:::x:::Kim:::hello"));
        assertEquals(app.getString(R.string.ddt_manager), extra(notifications().get(0), Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.buy), extra(notifications().get(0), Notification.EXTRA_TEXT));
    }

    @Test
    public void chkOrNoMessageShowsNothing() {
        deliver(push("chk:::5:::9:::kim:::x:::Kim:::hello"));
        // This RECEIVE intent has no "message" extra at all.
        deliver(gcm("RECEIVE", "from", GCMIntentService.SEND_ID));
        assertTrue(notifications().isEmpty());
        // Nothing is broadcast either, since no talk screen has marked itself open.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void pushWithTalkOpenIsBroadcastToIt() throws Exception {
        // Only two flags are on, so position 0 is valid for both choices. The values are set
        // before the activity is built because its onCreate shows CustomDialog at once.
        Files.write(new File(app.getFilesDir(), "language_chk.dat").toPath(), "1:::1".getBytes());
        talkActivity.Custom_dialog_val0 = talkActivity.Custom_dialog_val1 = 0;
        // setup() runs through onResume, which writes "7" to talk_activeity.txt and so marks the
        // talk screen as open.
        Robolectric.buildActivity(talkActivity.class, new Intent(app, talkActivity.class).putExtra("idx", "7")).setup();

        deliver(push("new:::5:::9:::kim:::x:::Kim:::hello"));
        deliver(push("chk:::5:::9:::kim:::x:::Kim:::hello"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) {
            // Both pushes, including chk, become SENDMSG broadcasts. Their message extra is the
            // open talk's idx read from the file, not the payload text.
            assertEquals(GCMIntentService.SENDMSG, sent.get(i).getAction());
            assertEquals("7", sent.get(i).getStringExtra("message"));
        }
        assertEquals("new", sent.get(0).getStringExtra("MODE"));
        // MODE carries each payload's first field, in delivery order.
        assertEquals("chk", sent.get(1).getStringExtra("MODE"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void registrationCallbacksAreReached() {
        // The base class checks the extras in a fixed order: registration_id first, then
        // unregistered, otherwise error. Each of these intents therefore reaches a different
        // callback.
        deliver(gcm("REGISTRATION", "registration_id", "reg-1"));
        deliver(gcm("REGISTRATION", "unregistered", "reg-1"));
        deliver(gcm("REGISTRATION", "error", "ACCOUNT_MISSING"));
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCMIntentService")) {
            log.append(item.msg).append('\n');
        }
        assertEquals("onRegistered. regId : reg-1\nonUnregistered. regId : reg-1\nonError. errorId : ACCOUNT_MISSING\n",
                log.toString());
    }

    static String post(String url) throws Exception {
        // The service is only created, never handed an intent, because it exists here solely as
        // the outer instance the inner task needs.
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class).create().get();
        // The first argument is the URL and the rest are values. The expected body shows they are
        // posted as v1 to v5, in order. get() waits at most 10 s for the background result.
        String body = service.new HttpPostAsyncTask().execute(url, "a", "안녕하세요", "b c", "&=", "5")
                .get(10, TimeUnit.SECONDS);
        // Idling runs any work the task posted back to the main looper before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return body;
    }

    @Test
    public void formPostReturnsBodyOrNull() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", ex -> {
            // The echo URL-decodes the whole body once and sends it back. The assertion therefore
            // sees the field names and values in the order they were sent.
            byte[] body = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    "UTF-8").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        echo.start();
        try {
            assertEquals("v1=a&v2=안녕하세요&v3=b c&v4=&=&v5=5",
                    post("http://127.0.0.1:" + echo.getAddress().getPort() + "/send.php"));
        } finally {
            echo.stop(0);
        }

        int closed;
        // The socket is bound to a free loopback port and closed at once, so nothing listens there
        // and the post's connection is refused, which should give null.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        assertNull(post("http://127.0.0.1:" + closed + "/send.php"));
    }
}
