/*
 * Feedback screen: the user types an idea and an optional contact, and the confirm button in the
 * title bar starts AddIdealThread with both trimmed texts. This activity is passed to the thread
 * as the AddIdealCustomFilter, and its addIdealSuccess clears the fields. Empty idea text is
 * rejected with a toast before any thread starts. Clicks are debounced and hide the soft keyboard
 * first; leaving the screen plays a slide-right animation.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.AddIdealThread;
import com.norrorix.album.store.utils.customfilter.AddIdealCustomFilter;
import com.umeng.analytics.MobclickAgent;

public class JMIdeaActivity extends Activity implements View.OnClickListener, AddIdealCustomFilter, View.OnTouchListener {
    private RelativeLayout mBack_View;
    private RelativeLayout mOperate_View;

    private EditText mIdea_Edit;
    private EditText mContact_Edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea);

        initUI();
        addEventListener();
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

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        TextView mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_my_ideal_str);

        mIdea_Edit = (EditText) findViewById(R.id.idea_edit);
        mContact_Edit = (EditText) findViewById(R.id.contact_edit);

        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        // The title bar's operate area is made visible and relabelled so it works as the submit
        // button.
        mOperate_View.setVisibility(View.VISIBLE);
        TextView mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mOperate_Text.setText(R.string.jm_sure_str);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
        mIdea_Edit.setOnTouchListener(this);
        mContact_Edit.setOnTouchListener(this);
    }

    @Override
    public void addIdealSuccess() {
        // Clearing both inputs means a repeat tap on confirm finds empty idea text and is stopped
        // by the length check.
        mIdea_Edit.setText("");
        mContact_Edit.setText("");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.idea_edit:
            case R.id.contact_edit:
                // Passing false lets the parent views keep intercepting touches on the two edit
                // fields. Returning false leaves the event to the EditText's own handling.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // A second tap inside FastClickUtil's window is ignored entirely, including the keyboard
        // hide.
        if (!FastClickUtil.isFastDoubleClick()) {
            CommonHelper.getIntance().hideSoftInputView(this);
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.operate_view:
                    // Because of trim, whitespace-only input counts as empty: "   " becomes length
                    // 0 and shows the prompt toast. The contact text may be empty and is sent as
                    // is.
                    String idea_Str = mIdea_Edit.getText().toString().trim();
                    String contact_Str = mContact_Edit.getText().toString().trim();
                    if (idea_Str.length() == 0) {
                        Util.toastMessage(this, R.string.jm_enter_ideal_str);
                        return;
                    }
                    new AddIdealThread(this, this, idea_Str, contact_Str).start();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // Runs after finish and replaces the default exit transition with a slide to the right.
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
