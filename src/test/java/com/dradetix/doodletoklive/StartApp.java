/*
 * Walks each screen's view tree depth first, printing every visible non-empty text and skipping
 * hidden views with all their children. It resolves the launcher activity through the package
 * manager instead of naming it, and asserts nothing. It reuses FineActivityTest.awaitLoad to wait
 * out each list load. Answers come straight from the server, since no executor holds them back.
 */
package com.dradetix.doodletoklive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import chatserver.ChatServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program: launches the launcher activity as the launcher does, with the stand-in chat
 * server running, prints the texts its screen shows, then presses its button and prints the next
 * screen. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = ChatServer.create(new File("stubs/server"), 80);
        server.start();
        try {
            // This bare instance only provides a package manager to look up the launch intent; it
            // never runs onCreate.
            Activity main = Robolectric.buildActivity(MainActivity.class).get();
            Intent launch = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
            // The class named by the launch intent is built with that same intent, so the screen
            // starts as the launcher would start it.
            main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            print(main);

            main.findViewById(R.id.find_btn).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            // FineActivity is built from the very intent the button started, extras included.
            FineActivity find = Robolectric.buildActivity(FineActivity.class, next).setup().get();
            FineActivityTest.awaitLoad(find);
            print(find);

            ((Spinner) find.findViewById(R.id.language_spn)).setSelection(22); // Korean
            // Selecting entry 22 starts a new load, which must finish before the screen is printed
            // again.
            FineActivityTest.awaitLoad(find);
            print(find);
        } finally {
            // Stopping the server in finally frees port 80 even when a step throws.
            server.stop(0);
        }
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // Anything not VISIBLE, whether INVISIBLE or GONE, is skipped together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
