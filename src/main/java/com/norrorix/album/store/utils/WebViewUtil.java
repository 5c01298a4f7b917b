/*
 * Creates one WebView with JavaScript on and a plain WebViewClient, so links load inside it. The
 * view is added to a given parent and loads addresses. onDestroy should be the last call, since
 * the view is destroyed there.
 */
package com.norrorix.album.store.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在指定布局中放入WebView并加载网页(链接在WebView内打开)
 */
public class WebViewUtil {

	private WebView mWebView;

	public WebViewUtil(Context context) {
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
	}

	public void intoView(ViewGroup parent, ViewGroup.LayoutParams params) {
		parent.addView(mWebView, params);
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	public void onDestroy() {
		mWebView.destroy();
	}
}
