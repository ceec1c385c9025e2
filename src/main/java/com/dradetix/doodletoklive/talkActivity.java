package com.dradetix.doodletoklive;

import android.app.Activity;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The talk screen for one talk idx. While it is resumed, talk_activeity.txt holds that idx, which
 * GCMIntentService reads as "a talk screen is open".
 */
public class talkActivity extends Activity {

    //번역 언어 선택 (CustomDialog)
    public static int Custom_dialog_val0;
    public static int Custom_dialog_val1;
    public static int Custom_dialog_val2;

    String idx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idx = getIntent().getStringExtra("idx");
        new CustomDialog(this).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            FileOutputStream out = openFileOutput("talk_activeity.txt", MODE_PRIVATE);
            out.write(String.valueOf(idx).getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onPause() {
        deleteFile("talk_activeity.txt");
        super.onPause();
    }
}
