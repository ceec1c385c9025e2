/*
 * On first start, writes language_chk.dat holding 39 "1" flags joined by ":::", and opens
 * FineActivity whenever find_btn is clicked.
 */
package com.dradetix.doodletoklive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class MainActivity extends Activity implements View.OnClickListener {

    static final int LANGUAGE_COUNT = 39;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.find_btn).setOnClickListener(this);

        //처음 실행: 모든 언어 사용
        if (!getFileStreamPath("language_chk.dat").exists()) {
            String[] all = new String[LANGUAGE_COUNT];
            Arrays.fill(all, "1");
            try {
                FileOutputStream out = openFileOutput("language_chk.dat", MODE_PRIVATE);
                // Example: 39 entries give "1:::1:::…:::1", which has 38 separators, so splitting
                // on ":::" yields 39 fields.
                out.write(TextUtils.join(":::", all).getBytes("UTF-8"));
                out.close();
            } catch (IOException e) {
                // A write failure is rethrown unchecked, so onCreate fails instead of continuing
                // with no flags file.
                throw new RuntimeException(e);
            }
        }
    }

    public void onClick(View v) {
        startActivity(new Intent(this, FineActivity.class));
    }
}
