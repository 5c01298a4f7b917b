/*
 * Collects filters for a search for people (a sex choice, an emotion choice and a name) and hands
 * them to SearchManShow. Each option row is a click target. onClick stores the chosen code in sex
 * or emotion and repaints that option group so only the picked row has the grey #efefee
 * background. The search button reads the current codes and the typed name only at click time, so
 * the last picks win. init must run before onListener and allListener, since both use the views it
 * finds.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.umeng.analytics.MobclickAgent;

public class SearchManNear extends Activity implements View.OnClickListener {

    private RelativeLayout tittle_back_iv;
    private RelativeLayout search_sex_all;
    private RelativeLayout search_sex_woman;
    private RelativeLayout search_sex_man;
    private RelativeLayout emotion_all;
    private RelativeLayout emotion_single_loney;
    private RelativeLayout emotion_single;
    private RelativeLayout emotion_married;
    private RelativeLayout search_man_btn;
    private EditText search_man_et;
    /**
     * Sex code sent to SearchManShow: "0" for all, "1" for the man row, "2" for the woman row. It
     * stays "0" until a row is clicked.
     */
    private String sex = "0";
    /**
     * Emotion code: "0" all, "1" married row, "2" single row, "4" the emotion_single_loney row; no
     * row sets "3".
     */
    private String emotion = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_near);

        // The view lookups must come first, because the two listener setups call methods on the
        // fields init fills.
        init();
        onListener();
        allListener();

    }

    public void init() {
        search_sex_all = (RelativeLayout) findViewById(R.id.search_sex_all);
        search_sex_woman = (RelativeLayout) findViewById(R.id.search_sex_woman);
        search_sex_man = (RelativeLayout) findViewById(R.id.search_sex_man);
        emotion_all = (RelativeLayout) findViewById(R.id.emotion_all);
        emotion_single_loney = (RelativeLayout) findViewById(R.id.emotion_single_loney);
        emotion_single = (RelativeLayout) findViewById(R.id.emotion_single);
        emotion_married = (RelativeLayout) findViewById(R.id.emotion_married);
        search_man_btn = (RelativeLayout) findViewById(R.id.search_man_btn);
        search_man_et = (EditText) findViewById(R.id.search_man_et);
        tittle_back_iv = (RelativeLayout) findViewById(R.id.tittle_back_iv);

        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.select_emotion, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void onListener() {
        tittle_back_iv.setOnClickListener(this);
        search_sex_all.setOnClickListener(this);
        search_sex_woman.setOnClickListener(this);
        search_sex_man.setOnClickListener(this);
        emotion_all.setOnClickListener(this);
        emotion_single_loney.setOnClickListener(this);
        emotion_single.setOnClickListener(this);
        emotion_married.setOnClickListener(this);
    }

    public void allListener() {
        // The search button gets its own listener rather than going through onClick, which has no
        // case for it.
        search_man_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchManNear.this,
                        SearchManShow.class);
                // The codes go as string extras while condition below is an int extra, so the
                // receiver must read each with the matching type.
                intent.putExtra("sex", sex);
                intent.putExtra("emotion", emotion);
                // The name is passed untrimmed and may be empty.
                intent.putExtra("name", search_man_et.getText().toString());
                // condition is fixed at 1 for every search started from this screen.
                intent.putExtra("condition", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View arg0) {
        // Each row case sets the stored code, then repaints with the same number, keeping the
        // field and the highlight in step.
        switch (arg0.getId()) {
            case R.id.tittle_back_iv:
                finish();
                break;
            case R.id.search_sex_man:
                sex = "1";
                sexColoseChange(1);
                break;
            case R.id.search_sex_woman:
                sex = "2";
                sexColoseChange(2);
                break;
            case R.id.search_sex_all:
                sex = "0";
                sexColoseChange(0);
                break;
            case R.id.emotion_single_loney:
                emotion = "4";
                emotionColoseChange(4);
                break;
            case R.id.emotion_single:
                emotion = "2";
                emotionColoseChange(2);
                break;
            case R.id.emotion_married:
                emotion = "1";
                emotionColoseChange(1);
                break;
            case R.id.emotion_all:
                emotion = "0";
                emotionColoseChange(0);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights one row of the sex group by code: 0 all, 1 man, 2 woman. Each case sets all three
     * rows, so the previous highlight is cleared. Any other code leaves the colours unchanged.
     */
    public void sexColoseChange(int sex) {
        switch (sex) {
            case 0:
                search_sex_all.setBackgroundColor(Color.parseColor("#efefee"));
                search_sex_woman
                        .setBackgroundColor(Color.parseColor("#ffffff"));
                search_sex_man.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case 1:
                search_sex_all.setBackgroundColor(Color.parseColor("#ffffff"));
                search_sex_woman
                        .setBackgroundColor(Color.parseColor("#ffffff"));
                search_sex_man.setBackgroundColor(Color.parseColor("#efefee"));
                break;
            case 2:
                search_sex_all.setBackgroundColor(Color.parseColor("#ffffff"));
                search_sex_woman
                        .setBackgroundColor(Color.parseColor("#efefee"));
                search_sex_man.setBackgroundColor(Color.parseColor("#ffffff"));
                break;

            default:
                break;
        }
    }

    /**
     * Uses the same scheme for the emotion rows with codes 0, 1, 2 and 4, matching the values
     * onClick stores. For example, code 4 greys only emotion_single_loney and whites the other
     * three.
     */
    public void emotionColoseChange(int emotion) {
        switch (emotion) {
            case 0:
                emotion_all.setBackgroundColor(Color.parseColor("#efefee"));
                emotion_married.setBackgroundColor(Color.parseColor("#ffffff"));
                emotion_single.setBackgroundColor(Color.parseColor("#ffffff"));
                emotion_single_loney.setBackgroundColor(Color
                        .parseColor("#ffffff"));
                break;
            case 1:
                emotion_all.setBackgroundColor(Color.parseColor("#ffffff"));
                emotion_single.setBackgroundColor(Color.parseColor("#ffffff"));
                emotion_married.setBackgroundColor(Color.parseColor("#efefee"));
                emotion_single_loney.setBackgroundColor(Color
                        .parseColor("#ffffff"));
                break;
            case 2:
                emotion_all.setBackgroundColor(Color.parseColor("#ffffff"));
                emotion_married.setBackgroundColor(Color.parseColor("#ffffff"));
                emotion_single.setBackgroundColor(Color.parseColor("#efefee"));
                emotion_single_loney.setBackgroundColor(Color
                        .parseColor("#ffffff"));
                break;
            case 4:
                emotion_all.setBackgroundColor(Color.parseColor("#ffffff"));
                emotion_married.setBackgroundColor(Color.parseColor("#ffffff"));
                emotion_single.setBackgroundColor(Color.parseColor("#ffffff"));
                emotion_single_loney.setBackgroundColor(Color
                        .parseColor("#efefee"));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's resume and pause to the analytics library so its time on screen is
        // counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
