package com.norrorix.album.store.view.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch: a rounded track with a round thumb at the left (off) or right (on). A click
 * toggles it, and the usual CompoundButton listener reports the change.
 */
public class CheckSwitchButton extends CheckBox {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();

	public CheckSwitchButton(Context context) {
		this(context, null);
	}

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(null);
		setBackgroundDrawable(null);
		setText(null);
	}

	/** Track colour while checked. */
	protected int getOnColor() {
		return 0xff3fb0e6;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2f;
		mTrack.set(0, 0, width, height);
		mPaint.setColor(isChecked() ? getOnColor() : 0xffcccccc);
		canvas.drawRoundRect(mTrack, radius, radius, mPaint);
		float inset = height / 10f;
		float cx = isChecked() ? width - radius : radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, radius - inset, mPaint);
	}
}
