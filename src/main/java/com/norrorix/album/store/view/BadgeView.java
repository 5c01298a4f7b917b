/*
 * Draws a red oval text label over another view by wrapping that view in a FrameLayout placed at
 * the target's index with the target's layout params. The badge is then added as a later child so
 * it draws above the target. applyLayoutParams turns position and margins into FrameLayout gravity
 * and margins, and the position and margin setters rerun it. Visibility is tracked in isShown so
 * toggle can flip it.
 */
package com.norrorix.album.store.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small badge (count or icon) laid over a target view. The target is put into a FrameLayout at
 * its own place in its parent, and the badge is added on top of it, hidden until show or toggle.
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;
	/** Right edge, centred vertically: for badges on list rows. */
	public static final int POSITION_CENTER_RIGHT = 6;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMarginH;
	private int badgeMarginV;
	/**
	 * Tracks only show() and hide(); a direct setVisibility call does not change what toggle()
	 * does.
	 */
	private boolean isShown;

	public BadgeView(Context context) {
		// The cast picks the AttributeSet overload, since a bare null would match the View one
		// too.
		this(context, (AttributeSet) null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, View target) {
		super(context);
		init();
		if (target != null) {
			applyTo(target);
		}
	}

	private void init() {
		// 5 dp becomes 10 px at density 2.0, and the margins and side padding share that size.
		badgeMarginH = dipToPixels(5);
		badgeMarginV = badgeMarginH;
		int padding = dipToPixels(5);
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		ShapeDrawable background = new ShapeDrawable(new OvalShape());
		background.getPaint().setColor(Color.RED);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
	}

	private void applyTo(View target) {
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewParent parent = target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			group.removeView(target);
			// The container takes the target's slot and layout params, so the surrounding layout
			// keeps its shape.
			group.addView(container, index, lp);
		}
		// Without a parent the container is built but attached nowhere.
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this);
		applyLayoutParams();
	}

	private void applyLayoutParams() {
		ViewGroup.LayoutParams old = getLayoutParams();
		FrameLayout.LayoutParams lp;
		if (old instanceof FrameLayout.LayoutParams) {
			lp = (FrameLayout.LayoutParams) old;
		} else if (old != null) {
			// Params of another layout type, such as when the badge sits in a non-FrameLayout
			// parent from XML, are left alone and gravity is not applied.
			return;
		} else {
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Cleared first so margins from a previous position do not linger; POSITION_CENTER keeps
		// none.
		lp.setMargins(0, 0, 0, 0);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		case POSITION_CENTER_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			lp.setMargins(0, 0, badgeMarginH, 0);
			break;
		// POSITION_TOP_RIGHT and any unknown value land here.
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		}
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		isShown = true;
	}

	public void hide() {
		setVisibility(View.GONE);
		isShown = false;
	}

	public void toggle() {
		if (isShown) {
			hide();
		} else {
			show();
		}
	}

	public void setBadgePosition(int layoutPosition) {
		badgePosition = layoutPosition;
		applyLayoutParams();
	}

	public void setgravityTOPRIGHT() {
		setBadgePosition(POSITION_TOP_RIGHT);
	}

	public void setgravityTOPLEFT() {
		setBadgePosition(POSITION_TOP_LEFT);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		badgeMarginH = horizontal;
		badgeMarginV = vertical;
		applyLayoutParams();
	}

	/** Fixed width and height in pixels. */
	public void setWH(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Needs existing layout params, so call it after applyTo or after the badge is attached to
		// a parent; otherwise this line throws.
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	private int dipToPixels(int dip) {
		// The cast truncates the float result, so 5 dp at density 1.5 gives 7.5 and then 7.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
