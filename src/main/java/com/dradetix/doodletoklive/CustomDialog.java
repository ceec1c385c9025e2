/*
 * Shows a two-spinner language picker dialog whose choices come from the languages enabled in the
 * local file language_chk.dat. The picked positions are kept in the static fields
 * talkActivity.Custom_dialog_val0 (first spinner) and Custom_dialog_val1 (second spinner).
 * talkActivity.Custom_dialog_val2 records how the dialog closed: 1 for OK or a later pick in the
 * second spinner, 0 for cancel. The constructor must call Language_Setting before it builds the
 * spinner list, because national stays null until that method fills it.
 */
package com.dradetix.doodletoklive;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class CustomDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    Public_val PB = new Public_val();

    Context contexts;

    String selected_language1 = null;
    String selected_language2 = null;

    public Spinner sp1, sp2;

    //언어선택
    private String[] national;
    /**
     * g_code and rg_code line up by index with national, so one spinner position names the same
     * language in all three arrays.
     */
    private String[] g_code;
    private String[] rg_code;
    ArrayList<String> arraylist;

    /**
     * Set by the first selection event of the second spinner, so only a later pick there closes
     * the dialog.
     */
    boolean Select_val_chk = false;

    public CustomDialog(Context context) {
        super(context);
        contexts = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);

        Language_Setting();

        //버튼 클릭 리스너 연결
        findViewById(R.id.customer_dialog_ok_btn).setOnClickListener(this);
        findViewById(R.id.customer_dialog_cancle_btn).setOnClickListener(this);
        findViewById(R.id.trnas_exchange).setOnClickListener(this);

        // Copies national into a list for the adapter; both spinners share this one adapter, so
        // their positions index the same languages.
        arraylist = new ArrayList<>();
        for (int i = 0; i < national.length; i++) {
            arraylist.add(national[i]);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item, arraylist);

        sp1 = (Spinner) findViewById(R.id.customer_dialog_spn1);
        sp2 = (Spinner) findViewById(R.id.customer_dialog_spn2);

        sp1.setAdapter(adapter);
        sp1.setOnItemSelectedListener(this);
        sp1.setTag("1"); //태그

        sp2.setAdapter(adapter);
        sp2.setOnItemSelectedListener(this);
        sp2.setTag("2"); //태그

        // Restores the positions stored by earlier use of the dialog, so reopening it shows the
        // last pair chosen.
        sp1.setSelection(talkActivity.Custom_dialog_val0);
        sp2.setSelection(talkActivity.Custom_dialog_val1);


        Log.d("로딩순서", "1");

    }

    //언어 초기 설정
    public void Language_Setting() {
        // The three tables are parallel and follow the order of the flags in language_chk.dat:
        // flag i enables entry i of each table.
        String[] Tnational = {"Arabic (\u0627\u0644\u0639\u0631\u0628\u064a\u0629)",
                "Bulgarian (\u0431\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438)",
                "Catalan (Catal\u00e0)",
                "Chinese Simplified (\u4e2d\u56fd\u7b80\u4f53)",
                "Chinese Traditional (\u4e2d\u570b\u50b3\u7d71)",
                "Czech (\u010de\u0161tina)", "Danish (dansk)",
                "Dutch (Nederlands)", "English", "Estonian (eesti)",
                "Persian (\u0641\u0627\u0631\u0633\u06cc)", "Finnish (suomi)",
                "French (fran\u00e7ais)", "German (Deutsch)",
                "Greek (\u03b5\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac)",
                "Haitian Creole (Krey\u00f2l ayisyen)",
                "Hebrew (\u05e2\u05d1\u05e8\u05d9\u05ea)",
                "Hindi (\u0939\u093f\u0902\u0926\u0940)", "Hungarian (magyar)",
                "Indonesian (Indonesia)", "Italian (italiano)",
                "Japanese (\u65e5\u672c\u8a9e)", "Korean (\ud55c\uad6d\uc5b4)",
                "Latvian (Via diskr\u0113to kontroli)", "Lithuanian (Lietuvos)",
                "Hmong Daw (\u041c\u043e\u043d\u0433\u043e\u043b \u0443\u043b\u0441\u044b\u043d)",
                "Norwegian (norsk)", "Polish (polski)",
                "Portuguese (portugu\u00eas)", "Romanian (rom\u00e2n)",
                "Russian (\u0440\u0443\u0441\u0441\u043a\u0438\u0439)", "Slovak (sloven\u010dina)",
                "Slovenian (Sloven\u0161\u010dina)", "Spanish (espa\u00f1ol)",
                "Swedish (svenska)", "Thai (\u0e22\u0e32\u0e07)",
                "Turkish (T\u00fcrk)",
                "Ukrainian (\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0438\u0439)",
                "Vietnamese (ti\u1ebfng Vi\u1ec7t)"};
        String[] Tg_code = {"ar", "bg", "ca", "zh-CHS", "zh-CHT", "cs", "da", "nl",
                "en", "et", "fa", "fi", "fr", "de", "el", "ht", "he", "hi",
                "hu", "id", "it", "ja", "ko", "lv", "lt", "mww", "no", "pl",
                "pt", "ro", "ru", "sk", "sl", "es", "sv", "th", "tr", "uk",
                "vi"};
        String[] Trg_code = {"Ar", "Bg", "Ca", "Cns", "Cnt", "Cs", "Da", "Nl",
                "En", "Et", "Fa", "Fi", "Fr", "De", "El", "Ht", "He", "Hi",
                "Hu", "Id", "It", "Jp", "Kr", "Lv", "Lt", "Mww", "No", "Pl",
                "Pt", "Ro", "Ru", "Sk", "Sl", "Es", "Sv", "Th", "Tr", "Uk",
                "Vi"};

        // Example: a file reading "0:::1:::1" gives count 2, and national becomes {Tnational[1],
        // Tnational[2]} with g_code {"bg", "ca"}.
        String[] language_set = ReadTextFile("language_chk.dat").split(":::");
        //사용 배열 잡기(사용자 언어 카운트)
        int count = 0;
        for (int i = 0; i < language_set.length; i++) {
            if (language_set[i].equals("1")) {
                count++;
            }
        }
        // The arrays are sized by a first counting pass so the second pass can fill them with no
        // gaps.
        national = new String[count];
        g_code = new String[count];
        rg_code = new String[count];

        count = 0;
        for (int i = 0; i < language_set.length; i++) {

            if (language_set[i].equals("1")) {
                national[count] = Tnational[i];
                g_code[count] = Tg_code[i];
                rg_code[count] = Trg_code[i];
                count++;
            }
        }
        Log.d("로딩순서", "2");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // The two spinners are told apart by view id; the tags "1" and "2" set in the constructor
        // are not read here.
        if (parent.getId() == R.id.customer_dialog_spn1) {
            Log.d("스피너", "1선택 : " + position);
            talkActivity.Custom_dialog_val0 = position;

        } else if (parent.getId() == R.id.customer_dialog_spn2) {

            Log.d("스피너", "2선택 : " + position + "/" + id + "/" + v + "/" + parent);
            talkActivity.Custom_dialog_val1 = position;

            sp2 = (Spinner) findViewById(R.id.customer_dialog_spn2);

            // The first call for the second spinner only sets the flag, so the dialog stays open;
            // any later call sets Custom_dialog_val2 to 1 and dismisses it, just as OK does.
            if (Select_val_chk == false) {
                Select_val_chk = true;
            } else {
                talkActivity.Custom_dialog_val2 = 1;
                dismiss();
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * OK and cancel differ only in the value written to Custom_dialog_val2 (1 or 0) and in calling
     * dismiss or cancel.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.customer_dialog_ok_btn) {
            talkActivity.Custom_dialog_val2 = 1;
            dismiss();
        } else if (v.getId() == R.id.customer_dialog_cancle_btn) {
            talkActivity.Custom_dialog_val2 = 0;
            cancel();
        } else if (v.getId() == R.id.trnas_exchange) { //언어 교체

            sp1 = (Spinner) findViewById(R.id.customer_dialog_spn1);
            sp2 = (Spinner) findViewById(R.id.customer_dialog_spn2);

            // Swaps the two visible selections first, then swaps the stored positions through temp
            // so the statics match the spinners. A selection change on the second spinner can
            // later reach onItemSelected, which dismisses the dialog once the flag is set.
            sp1.setSelection(talkActivity.Custom_dialog_val1);
            sp2.setSelection(talkActivity.Custom_dialog_val0);

            int temp = talkActivity.Custom_dialog_val0;
            talkActivity.Custom_dialog_val0 = talkActivity.Custom_dialog_val1;
            talkActivity.Custom_dialog_val1 = temp;


        }
    }

    /**
     * Reads a file from the app's private files directory into one string. A missing or unreadable
     * file becomes a RuntimeException, so the dialog cannot be built without language_chk.dat.
     */
    public String ReadTextFile(String strFileName) {

        try {
            File fileTest = contexts.getFileStreamPath(strFileName);
            FileInputStream fileStream = new FileInputStream(fileTest);
            Reader in = new InputStreamReader(fileStream);

            // The char buffer is sized from the byte count that available() reports, and the whole
            // buffer, unused slots included, becomes the result.
            int iSize = fileStream.available();
            char[] buffer = new char[iSize];

            in.read(buffer);
            in.close();
            String strData = new String(buffer);
            return strData;


        } catch (IOException e) {
            Log.d("로컬 데이터 읽기", "실패" + e.toString());
            throw new RuntimeException(e);
        }


    }

}
