/*
 * Gives CheckSwitchButton a different checked track colour through its getOnColor hook.
 */
package com.norrorix.album.store.view.button;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CheckSwitchButton whose track is green while checked.
 */
public class CheckSwitchButtongreen extends CheckSwitchButton {

	public CheckSwitchButtongreen(Context context) {
		super(context);
	}

	public CheckSwitchButtongreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Read by the parent's onDraw while checked.
	 */
	@Override
	protected int getOnColor() {
		return 0xff4cd964;
	}
}
