/*
 * Adds nothing to TextView: both constructors only pass their arguments on, so it behaves like a
 * plain TextView.
 */
package com.norrorix.album.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Message text of NormalDialogToo.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
