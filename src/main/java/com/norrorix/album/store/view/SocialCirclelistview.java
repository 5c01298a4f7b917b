package com.norrorix.album.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Comment list of a social circle work; a scrolling ListView with a load-more footer.
 */
public class SocialCirclelistview extends ListView {

	public SocialCirclelistview(Context context) {
		super(context);
	}

	public SocialCirclelistview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
