/*
 * Lets the user pick one of the languages enabled in language_chk.dat and lists the server's users
 * for that language. onCreate loads the saved login fields from Login_chk.dat and fills the
 * spinner. Each spinner selection calls user_load, which swaps in a fresh list adapter and posts
 * the user's email and the language code to the server's userload mode. The JSON array that comes
 * back becomes list rows. Tapping a row opens talkActivity with that user's idx.
 */
package com.dradetix.doodletoklive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FineActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    Public_val PB = new Public_val();

    /**
     * AQuery serves both the user-list request and the profile image loads in getView.
     */
    AQuery aq = new AQuery(this);//Ajax 사용을 위한 선언

    /**
     * user_load adds the mode as a query string to main_url; doodle_url is the base for profile
     * image paths.
     */
    String main_url = "http://chat-server.example/api/process.php";
    public String doodle_url = "http://chat-server.example/api/";

    /**
     * Tnational, Tg_code, Trg_code and BTrg_code are parallel by index, and their order matches
     * the flag order in language_chk.dat.
     */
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
    /**
     * Tg_code gives the code sent to the server, and it is also matched against each user's
     * location field.
     */
    String[] Tg_code = {"ar", "bg", "ca", "zh-CN", "zh-TW", "cs", "da", "nl",
            "en", "et", "fa", "fi", "fr", "de", "el", "ht", "he", "hi",
            "hu", "id", "it", "ja", "ko", "lv", "lt", "mww", "no", "pl",
            "pt", "ro", "ru", "sk", "sl", "es", "sv", "th", "tr", "uk",
            "vi"};
    String[] Trg_code = {"Ar", "Bg", "Ca", "CnS", "CnT", "Cs", "Da", "Nl",
            "En", "Et", "Fa", "Fi", "Fr", "De", "El", "Ht", "He", "Hi",
            "Hu", "Id", "It", "Jp", "Kr", "Lv", "Lt", "Mww", "No", "Pl",
            "Pt", "Ro", "Ru", "Sk", "Sl", "Es", "Sv", "Th", "Tr", "Uk",
            "Vi"};
    /**
     * Upper-case labels shown in each list row; the entry is picked by the index at which Tg_code
     * matches the user's location.
     */
    String[] BTrg_code = {"AR", "BG", "CA", "CNS", "CNT", "CS", "DA", "NL",
            "EN", "ET", "FA", "FI", "FR", "DE", "EL", "HT", "HE", "HI",
            "HU", "ID", "IT", "JP", "KR", "LV", "LT", "MWW", "NN", "PL",
            "PT", "RO", "RU", "SK", "SL", "ES", "SV", "TH", "TR", "UK",
            "VI"};


    //언어선택
    private String[] national;
    /**
     * These arrays hold only the enabled languages, so spinner position p maps to g_code[p].
     */
    private String[] g_code;
    private String[] rg_code;
    ArrayList<String> arraylist;

    /**
     * user_load replaces mAdapter on every call; a callback whose captured adapter is no longer
     * mAdapter drops its response.
     */
    private ListView mListView = null;
    private ListViewAdapter mAdapter = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find);
        findViewById(R.id.back_btn).setOnClickListener(this); // 버튼 클릭 리스너 연결
        findViewById(R.id.status_name).setOnClickListener(this); // 상단 타이틀 클릭

        String filename = "Login_chk.dat";


        File ld_file = getFileStreamPath(filename);
        if (ld_file.exists() == true) {
            // The -1 limit keeps trailing empty fields, so an empty profile at the end still
            // yields six fields; the file must contain at least six of them.
            String[] pb = ReadTextFile(filename).split(":::", -1);

            PB.public_email = pb[0];
            PB.public_password = pb[1];
            PB.public_phone_number = pb[2];
            PB.public_location = pb[3];
            PB.public_myimage = pb[4];
            PB.public_profile = pb[5];
        }

        // Without a limit, split drops trailing empty strings; this does not change which indexes
        // read "1".
        String[] language_set = ReadTextFile("language_chk.dat").split(":::");
        //사용 배열 잡기(사용자 언어 카운트)
        int count = 0;
        for (int i = 0; i < language_set.length; i++) {
            if (language_set[i].equals("1")) {
                count++;
            }
        }
        national = new String[count];
        g_code = new String[count];
        rg_code = new String[count];

        // The spinner list is filled in the same loop and order as g_code, which is what lets
        // onItemSelected index g_code by position.
        arraylist = new ArrayList<String>();

        count = 0;
        for (int i = 0; i < language_set.length; i++) {

            if (language_set[i].equals("1")) {
                national[count] = Tnational[i];
                g_code[count] = Tg_code[i];
                rg_code[count] = Trg_code[i];
                arraylist.add(Tnational[i]);
                count++;
            }
        }

        // Setting the adapter and listener makes the spinner report its first item, so the first
        // user list loads with no tap from the user.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, arraylist);
        Spinner sp = (Spinner) findViewById(R.id.language_spn);
        sp.setPrompt(getString(R.string.find_user_language));
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(this);
    }

    /**
     * The back button and the title bar both just finish the activity.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {

            finish();
        } else if (v.getId() == R.id.status_name) {
            finish();

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {

        // Hides the no-users label before the request starts; the callback shows it again only
        // when the returned array is empty.
        TextView not_user = (TextView) findViewById(R.id.not_user);

        not_user.setVisibility(View.GONE);

        user_load(g_code[position]);


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Each call makes a new adapter, so rows from an earlier language never mix with the new list.
     * The progress bar is shown at once and hidden again on a null response or after a successful
     * parse.
     */
    public void user_load(String Language_code) {


        final TextView not_user = (TextView) findViewById(R.id.not_user);
        final ProgressBar progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

        progress_bar.setVisibility(View.VISIBLE);


        mListView = (ListView) findViewById(R.id.find_friend_lists_view);
        mAdapter = new ListViewAdapter(this);
        mListView.setAdapter(mAdapter);
        final ListViewAdapter adapter = mAdapter;

        String url = main_url;
        url += "?mode=userload";

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("email", PB.public_email);
        params.put("language_code", Language_code);


        Log.d("내 아이디", PB.public_email);

        // The callback runs later on AQuery's callback path; mListView and mAdapter are read there
        // again, so they may have been replaced in the meantime.
        aq.ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {

                // 다른 언어가 선택된 뒤 도착한 응답은 버림
                if (adapter != mAdapter) {
                    return;
                }

                // 요청 실패 시 응답이 없음
                if (json == null) {
                    progress_bar.setVisibility(View.GONE);
                    return;
                }

                // The array is turned into text and parsed again; the result holds the same
                // entries as json.
                String parser_json = json.toString();


                Log.d("언어별 유저로드", parser_json);

                try {
                    JSONArray usersArray = new JSONArray(parser_json);
                    String reg = "";

                    Log.d("로드된 사용자수", ":" + usersArray.length());
                    not_user.setVisibility(View.GONE);

                    // An empty array shows the no-users label and adds no rows, but still reaches
                    // notifyDataSetChanged and hides the progress bar.
                    if (usersArray.length() == 0) {
                        not_user.setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < usersArray.length(); i++) {
                        JSONObject jObject = usersArray.getJSONObject(i);

                        // Only entries whose chk_result is "ok" become rows; the others are just
                        // logged.
                        if (jObject.getString("chk_result").equals("ok")) {


                            // The server sends a missing profile as the text "null", not as JSON
                            // null; the row then shows "Latest: " plus the reg value in its date
                            // slot.
                            if (jObject.getString("profile").equals("null")) {
                                reg = "Latest: " + jObject.getString("reg");
                            } else {
                                reg = jObject.getString("profile");
                            }

                            // The last matching index wins. If no code matches the location, the
                            // index stays 0 and the row shows BTrg_code[0]. For location "ko", k
                            // stops on the index of "ko" and the row shows "KR".
                            int display_language_code = 0;
                            for (int k = 0; k < Trg_code.length; k++) {
                                if (Tg_code[k].equals(jObject.getString("location")))
                                {
                                    display_language_code = k;

                                }

                            }

                            // Every row starts with the default_human drawable; getView then asks
                            // AQuery to load the real image over it.
                            mAdapter.addItem(getResources().getDrawable(R.drawable.default_human),
                                    jObject.getString("friend_name"), reg, jObject.getString("idx"), jObject.getString("user_image"), BTrg_code[display_language_code]);


                            Log.d("사용자 추가", jObject.getString("friend_name"));
                        } else {
                            Log.d("친구리스트", "없음");
                        }

                    }

                    mAdapter.notifyDataSetChanged();
                    // Row positions map straight into mListData because each row is appended in
                    // list order.
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            ListData mData = mAdapter.mListData.get(position);
                            Log.d("대화창 시작!", "번호:" + mData.idx);

                            // The chosen idx travels as an extra; setResult also gives it to any
                            // activity waiting on this one, and talkActivity is started in either
                            // case.
                            Intent intent = new Intent(FineActivity.this, talkActivity.class); //대화창으로 선택 인덱스 전달을 위해
                            intent.putExtra("idx", mData.idx);
                            setResult(RESULT_OK, intent);
                            startActivity(intent);
                        }
                    });


                    progress_bar.setVisibility(View.GONE);


                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        });


    }


    public String ReadTextFile(String strFileName) {

        try {
            File fileTest = getFileStreamPath(strFileName);
            FileInputStream fileStream = new FileInputStream(fileTest);
            Reader in = new InputStreamReader(fileStream);

            // The buffer is sized from available(), and only the iRead characters actually read
            // become the string, so unused slots are left out.
            int iSize = fileStream.available();
            char[] buffer = new char[iSize];

            int iRead = in.read(buffer);
            in.close();
            String strData = new String(buffer, 0, iRead);
            return strData;


        } catch (IOException e) {
            Log.d("로컬 데이터 읽기", "실패" + e.toString());
            throw new RuntimeException(e);
        }


    }

    /**
     * Overwrites the whole file in UTF-8; it returns true or throws, and never returns false.
     */
    public boolean WriteTextFile(String strFileName, String strBuf) {
        try {
            File fileTest = getFileStreamPath(strFileName);
            FileOutputStream fileStream = new FileOutputStream(fileTest);
            Writer out = new OutputStreamWriter(fileStream, "UTF-8");
            out.write(strBuf);
            out.close();

            return true;

        } catch (IOException e) {
            Log.d("로컬 데이터 저장", "실패" + e.toString());
            throw new RuntimeException(e);
        }

    }

    /**
     * Holds the rows for one user_load call; user_load fills it with addItem and then calls
     * notifyDataSetChanged.
     */
    private class ListViewAdapter extends BaseAdapter {
        private Context mContext = null;
        private ArrayList<ListData> mListData = new ArrayList<ListData>();

        public ListViewAdapter(Context mContext) {
            super();
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * mDate receives either the profile text or "Latest: " plus the reg value from user_load.
         */
        public void addItem(Drawable icon, String mTitle, String mDate, String idx, String user_image, String mLocation) {
            ListData addInfo = new ListData();
            addInfo.mIcon = icon;
            addInfo.mTitle = mTitle;
            addInfo.mDate = mDate;
            addInfo.mLocation = mLocation;
            addInfo.idx = idx;
            addInfo.user_image = user_image;

            mListData.add(addInfo);
        }

        /**
         * Inflated with a null parent, so the row layout's own layout params are not applied
         * against the list.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows reuse the ViewHolder stored in their tag, which avoids looking up the
            // child views again.
            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.listview_item, null);

                holder.mIcon = (ImageView) convertView.findViewById(R.id.mImage);
                holder.mText = (TextView) convertView.findViewById(R.id.mText);
                holder.mDate = (TextView) convertView.findViewById(R.id.mDate);
                holder.mLocation = (TextView) convertView.findViewById(R.id.mLocation);
                holder.mReg = (TextView) convertView.findViewById(R.id.mReg);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListData mData = mListData.get(position);

            holder.mIcon.setImageDrawable(mData.mIcon);
            // Loads the user's image from doodle_url plus "profiledata/" plus the file name, with
            // caching on and a target width of 50.
            aq.id(holder.mIcon).image(doodle_url + "profiledata/" + mData.user_image, true, true, 50, 0);

            // The hide is not undone in the else case, so a recycled row keeps a hidden date view.
            if (mData.mDate.equals("null")) {
                holder.mDate.setVisibility(View.GONE);
            }

            holder.mDate.setText(mData.mDate);
            holder.mText.setText(mData.mTitle);
            holder.mLocation.setText(mData.mLocation);

            return convertView;


        }

    }

    /**
     * Caches a row's child views so getView can look them up once per inflated row; mReg is filled
     * in but never given text.
     */
    private class ViewHolder {
        public ImageView mIcon;
        public TextView mText;
        public TextView mDate;
        public TextView mLocation;
        public TextView mReg;
    }

}
