package com.norrorix.album.store.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow around an inflated layout. The constructor runs initViews, initEvents and init, so
 * subclasses find their views and set their listeners there; it closes on a touch outside.
 */
public abstract class BasePopupWindow extends PopupWindow {
	protected View mContentView;

	public BasePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height, true);
		mContentView = contentView;
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setTouchable(true);
		initViews();
		initEvents();
		init();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public void init() {
	}

	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}
}
