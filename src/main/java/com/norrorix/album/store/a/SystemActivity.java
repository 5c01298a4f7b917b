/*
 * Displays one notification text, taken from extra "text", in a TextView. It reports resume and
 * pause to Umeng analytics and closes with a slide-right animation when the back bar is tapped.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the text of a system notification (extra "text").
 */
public class SystemActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);

        RelativeLayout mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        TextView mSystem_Text = (TextView) findViewById(R.id.system_text);
        // A missing extra yields null, which a TextView shows as empty text.
        mSystem_Text.setText(getIntent().getStringExtra("text"));
        mBack_View.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                // This call comes right after finish() so the slide-right pair replaces the
                // default exit animation.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }
}
