/*
 * Loads a web address into an in-app WebView. goStart packs a title and an address into the two
 * extras that onCreate reads back, so callers open a page with one call. The title is set only
 * when a name is supplied, and a page is loaded only when an address is supplied; otherwise the
 * layout's defaults stay. Resume and pause go to Umeng analytics, and the back bar finishes the
 * screen with a slide-right animation.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows a web page inside the app. Callers put the address in extra "url" and the title in extra
 * "curActivityName".
 */
public class WebUrlActivity extends Activity implements View.OnClickListener {
    private RelativeLayout mBack_View;
    private WebView mWebView;

    /**
     * Static entry point: name becomes the header title and url the page to load. The extra keys
     * here must match the ones read in onCreate.
     */
    public static void goStart(Context context, String name, String url) {
        Intent intent = new Intent(context, WebUrlActivity.class);
        intent.putExtra("curActivityName", name);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);

        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        TextView mTitle_Text = (TextView) findViewById(R.id.title_text);
        mWebView = (WebView) findViewById(R.id.web_view);

        // The null check keeps the layout's own title text when no name was passed.
        String name = getIntent().getStringExtra("curActivityName");
        if (name != null) {
            mTitle_Text.setText(name);
        }
        mBack_View.setOnClickListener(this);
        // Links open in this view rather than in the browser.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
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
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }
}
