/*
 * Collects people-search filters. Two groups of option rows set a sex code and an emotion code,
 * and the search button forwards both, along with the trimmed name, to SocialMainShowActivity as
 * type 6. Both codes start at "0", the value of the all options, so searching without choosing
 * sends 0 and 0. choose highlights the tapped row and resets the rest of its group.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 搜人：选性别、情感状态，填名字，结果在SocialMainShowActivity（type 6）里显示
 */
public class SearchUserActivity extends Activity implements View.OnClickListener {

    private RelativeLayout search_sex_all, search_sex_woman, search_sex_man;
    private RelativeLayout emotion_all, emotion_single_loney, emotion_single, emotion_married;
    private EditText search_man_et;
    /**
     * Sent as extra "male": 0 all, 1 man, 2 woman.
     */
    private String sex = "0";
    /**
     * Sent as extra "emstatus": 0 all, 1 married, 2 single, 4 from emotion_single_loney; 3 is
     * never set here.
     */
    private String emotion = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_near);

        search_sex_all = (RelativeLayout) findViewById(R.id.search_sex_all);
        search_sex_woman = (RelativeLayout) findViewById(R.id.search_sex_woman);
        search_sex_man = (RelativeLayout) findViewById(R.id.search_sex_man);
        emotion_all = (RelativeLayout) findViewById(R.id.emotion_all);
        emotion_single_loney = (RelativeLayout) findViewById(R.id.emotion_single_loney);
        emotion_single = (RelativeLayout) findViewById(R.id.emotion_single);
        emotion_married = (RelativeLayout) findViewById(R.id.emotion_married);
        search_man_et = (EditText) findViewById(R.id.search_man_et);

        findViewById(R.id.tittle_back_iv).setOnClickListener(this);
        findViewById(R.id.search_man_btn).setOnClickListener(this);
        search_sex_all.setOnClickListener(this);
        search_sex_woman.setOnClickListener(this);
        search_sex_man.setOnClickListener(this);
        emotion_all.setOnClickListener(this);
        emotion_single_loney.setOnClickListener(this);
        emotion_single.setOnClickListener(this);
        emotion_married.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back_iv:
                onBackPressed();
                break;
            case R.id.search_man_btn:
                Intent intent = new Intent(this, SocialMainShowActivity.class);
                intent.putExtra("type", 6);
                // The text is trimmed, so input of only spaces is sent as an empty string.
                intent.putExtra("curActivityName", search_man_et.getText().toString().trim());
                intent.putExtra("male", sex);
                intent.putExtra("emstatus", emotion);
                startActivity(intent);
                // The left-slide entry pairs with the right-slide exit in onBackPressed.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.search_sex_all:
                sex = "0";
                // The chosen row is passed first and again inside its group, so the loop finds it
                // by identity and greys only that row.
                choose(search_sex_all, search_sex_all, search_sex_woman, search_sex_man);
                break;
            case R.id.search_sex_man:
                sex = "1";
                choose(search_sex_man, search_sex_all, search_sex_woman, search_sex_man);
                break;
            case R.id.search_sex_woman:
                sex = "2";
                choose(search_sex_woman, search_sex_all, search_sex_woman, search_sex_man);
                break;
            case R.id.emotion_all:
                emotion = "0";
                choose(emotion_all, emotion_all, emotion_single_loney, emotion_single, emotion_married);
                break;
            case R.id.emotion_married:
                emotion = "1";
                choose(emotion_married, emotion_all, emotion_single_loney, emotion_single, emotion_married);
                break;
            case R.id.emotion_single:
                emotion = "2";
                choose(emotion_single, emotion_all, emotion_single_loney, emotion_single, emotion_married);
                break;
            case R.id.emotion_single_loney:
                emotion = "4";
                choose(emotion_single_loney, emotion_all, emotion_single_loney, emotion_single, emotion_married);
                break;
            default:
                break;
        }
    }

    /**
     * 选中的一项灰底，同组其它项白底
     */
    private void choose(View chosen, View... group) {
        for (View view : group) {
            // The comparison is by reference, so chosen must be one of the group's own view
            // objects or no row is highlighted.
            view.setBackgroundColor(Color.parseColor(view == chosen ? "#efefee" : "#ffffff"));
        }
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the title back icon land here, so either one slides the
        // screen out to the right.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
