/*
 * Robolectric tests of talkActivity and the CustomDialog it shows. Before each test, three
 * language flags are switched on, the static choice fields are preset, and the activity is set up
 * with idx "7". The tests check the spinners' entries and preset positions, the idx file while the
 * activity is resumed, and the swap, cancel and OK buttons. They also check that picking a new
 * second language confirms the choice.
 */
package com.dradetix.doodletoklive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {

    ActivityController<talkActivity> talk;
    CustomDialog dialog;

    @Before
    public void openTalk() throws Exception {
        // The spinners list only the entries whose flag is on, in index order, so positions 0, 1
        // and 2 stand for flags 8, 21 and 22.
        String[] set = new String[39];
        Arrays.fill(set, "0");
        set[8] = "1"; // English
        set[21] = "1"; // Japanese
        set[22] = "1"; // Korean
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "language_chk.dat").toPath(),
                String.join(":::", set).getBytes());
        // The fields are static and persist between tests, so each test presets them. The buttons
        // set Custom_dialog_val2 to 0 (cancel) or 1 (OK), so -1 shows that neither has run yet.
        talkActivity.Custom_dialog_val0 = 2;
        talkActivity.Custom_dialog_val1 = 1;
        talkActivity.Custom_dialog_val2 = -1;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), talkActivity.class).putExtra("idx", "7");
        talk = Robolectric.buildActivity(talkActivity.class, intent).setup();
        // Idling delivers the spinner work the dialog posted. getLatestDialog returns the last
        // dialog shown, which is the one talkActivity opened.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (CustomDialog) ShadowDialog.getLatestDialog();
    }

    static String item(Spinner sp, int i) {
        return sp.getAdapter().getItem(i).toString();
    }

    @Test
    public void showsLanguagePairAndMarksItselfOpenWhileResumed() throws Exception {
        assertTrue(dialog.isShowing());
        for (Spinner sp : new Spinner[] {dialog.sp1, dialog.sp2}) {
            assertEquals(3, sp.getAdapter().getCount());
            assertEquals("English", item(sp, 0));
            // Only the prefix is checked for these two entries.
            assertTrue(item(sp, 1).startsWith("Japanese"));
            assertTrue(item(sp, 2).startsWith("Korean"));
        }
        assertEquals(2, dialog.sp1.getSelectedItemPosition());
        assertEquals(1, dialog.sp2.getSelectedItemPosition());

        // The file holds the idx written by onResume during setup. Pausing deletes it, so the
        // service then sees no open talk screen.
        File open = talk.get().getFileStreamPath("talk_activeity.txt");
        assertEquals("7", new String(Files.readAllBytes(open.toPath())));
        talk.pause();
        assertFalse(open.exists());
    }

    @Test
    public void dialogControlsSetTheChoice() {
        // The swap exchanges the two positions, 2 and 1, and stores the new positions in
        // Custom_dialog_val0 and Custom_dialog_val1.
        dialog.findViewById(R.id.trnas_exchange).performClick();
        assertEquals(1, dialog.sp1.getSelectedItemPosition());
        assertEquals(2, dialog.sp2.getSelectedItemPosition());
        assertEquals(1, talkActivity.Custom_dialog_val0);
        assertEquals(2, talkActivity.Custom_dialog_val1);

        // Each button dismisses the dialog, so it is shown again before the next press.
        dialog.show();
        dialog.findViewById(R.id.customer_dialog_cancle_btn).performClick();
        assertEquals(0, talkActivity.Custom_dialog_val2);
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.findViewById(R.id.customer_dialog_ok_btn).performClick();
        assertEquals(1, talkActivity.Custom_dialog_val2);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void choosingANewSecondLanguageConfirms() {
        dialog.sp2.setSelection(0);
        // Spinner selection callbacks arrive through the main looper, so it must idle before the
        // fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, talkActivity.Custom_dialog_val1);
        // Picking a new second language acts like OK: Custom_dialog_val2 becomes 1 and the dialog
        // closes.
        assertEquals(1, talkActivity.Custom_dialog_val2);
        assertFalse(dialog.isShowing());
    }
}
