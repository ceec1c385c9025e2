/*
 * Robolectric tests of FineActivity against a ChatServer on port 80 that answers from its data
 * folder, with each answer held back by a latch. Before each test, the flags file is written with
 * only two languages on, and the signed-in user's values are written too. Each test starts the
 * activity, releases the answers, and idles the main looper until loading ends. It then checks the
 * rows, the click that opens talkActivity, the empty-result view, and that an answer for a
 * language no longer selected does not fill the list.
 */
package com.dradetix.doodletoklive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import chatserver.ChatServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FineActivityTest {

    HttpServer server;
    /** Holds the server's answers back until the screen is laid out, as a real network would. */
    final CountDownLatch answer = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        server = ChatServer.create(new File("stubs/server"), 80);
        // Each exchange first waits on the latch, for at most 10 s, before it runs. Requests sent
        // during setup therefore get no reply until the test calls countDown. After that the count
        // is zero, so every later request runs at once.
        server.setExecutor(task -> {
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the exchange still runs, so the activity
                // gets an answer.
                Thread.currentThread().interrupt();
            }
            task.run();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Idles the main looper until the list has loaded, then a while longer for any late answer. */
    static void awaitLoad(FineActivity activity) throws Exception {
        // The loop stops when the progress bar stops being visible or after 10 s, whichever comes
        // first. A timeout does not fail here; the assertions that follow catch it.
        long end = System.currentTimeMillis() + 10000;
        while (activity.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 25 rounds of 20 ms give about half a second more idling. This lets an answer that
        // arrives after the bar hides, such as one for an earlier selection, be handled before the
        // assertions.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Before
    public void writeSettings() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String[] set = new String[39];
        Arrays.fill(set, "0");
        set[22] = "1"; // ko
        set[30] = "1"; // ru: nobody in the data
        Files.write(new File(dir, "language_chk.dat").toPath(), String.join(":::", set).getBytes());
        // The ":::" fields follow the order of Public_val's fields, ending with an empty profile.
        // The fourth field, "ko", matches the flag set at index 22.
        Files.write(new File(dir, "Login_chk.dat").toPath(), "kim@example.com:::pw:::010:::ko:::kim.png:::".getBytes());
    }

    @Test
    public void findsUsersByLanguage() throws Exception {
        FineActivity activity = Robolectric.buildActivity(FineActivity.class).setup().get();
        // Idling lets the activity send its first request, which then waits on the latch, before
        // the answers are released.
        shadowOf(Looper.getMainLooper()).idle();
        answer.countDown();
        awaitLoad(activity);

        ListView list = (ListView) activity.findViewById(R.id.find_friend_lists_view);
        ListAdapter adapter = list.getAdapter();
        // ChatServer returns only users whose location equals the posted language_code. It also
        // drops the user whose email equals the posted one, so the signed-in user is never a row.
        assertEquals(2, adapter.getCount());
        View park = adapter.getView(0, null, list);
        assertEquals("Park", text(park, R.id.mText));
        assertEquals("Hello from Seoul", text(park, R.id.mDate));
        assertEquals("KR", text(park, R.id.mLocation));
        View lee = adapter.getView(1, null, list);
        assertEquals("Lee", text(lee, R.id.mText));
        assertEquals("Latest: 2026-11-28 22:10", text(lee, R.id.mDate));

        // Clicking the second row should start talkActivity with that row's idx "3" as an extra.
        list.performItemClick(lee, 1, 1);
        Intent talk = shadowOf(activity).getNextStartedActivity();
        assertEquals(talkActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("3", talk.getStringExtra("idx"));

        ((Spinner) activity.findViewById(R.id.language_spn)).setSelection(1);
        // Selecting the second spinner entry starts a new load. No user matches it, so the list is
        // expected to be empty and not_user visible.
        awaitLoad(activity);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_user).getVisibility());

        // The back button is expected to finish the activity.
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lateAnswerForEarlierLanguageIsDropped() throws Exception {
        FineActivity activity = Robolectric.buildActivity(FineActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) activity.findViewById(R.id.language_spn)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        answer.countDown();
        awaitLoad(activity);
        assertEquals(0, ((ListView) activity.findViewById(R.id.find_friend_lists_view)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_user).getVisibility());
    }
}
