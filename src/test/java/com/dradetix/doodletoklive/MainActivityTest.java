/*
 * Robolectric tests of MainActivity's first-run flags file, which must hold 39 "1" entries when
 * written fresh and be left untouched when it already exists, and of its find button.
 */
package com.dradetix.doodletoklive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void freshInstallWritesAllLanguagesAndButtonOpensFineActivity() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A limit of -1 keeps trailing empty strings, so a stray trailing separator would show up
        // as a 40th field instead of being dropped.
        String[] set = read(main.getFileStreamPath("language_chk.dat")).split(":::", -1);
        assertEquals(39, set.length);
        for (String s : set) {
            assertEquals("1", s);
        }

        main.findViewById(R.id.find_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FineActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void existingLanguageFileIsKept() throws Exception {
        // get() without setup() runs no onCreate. The instance only supplies the files directory,
        // so the file can be written before any activity creates it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        Files.write(main.getFileStreamPath("language_chk.dat").toPath(), "0:::1".getBytes());

        // This second activity does run onCreate. Because it finds the file already there, it must
        // leave "0:::1" unchanged.
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("0:::1", read(main.getFileStreamPath("language_chk.dat")));
    }
}
