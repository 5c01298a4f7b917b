package com.norrorix.album.store.view.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch: its word at the left, then a rounded track with a round thumb at the left (off) or right (on). A click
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
	}

	/** Track colour while checked. */
	protected int getOnColor() {
		return 0xff3fb0e6;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int text = getText().length() == 0 ? 0 : getPaddingLeft() + (int) Math.ceil(getPaint().measureText(getText().toString()));
		setMeasuredDimension(resolveSize((int) (52 * density) + text, widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2f;
		// A word, where there is one, stands at the left and the track takes the right 52dp.
		float left = 0;
		if (getText().length() > 0) {
			left = Math.max(0, width - 52 * getResources().getDisplayMetrics().density);
			getPaint().setColor(getCurrentTextColor());
			canvas.drawText(getText().toString(), getPaddingLeft(), (height - getPaint().ascent() - getPaint().descent()) / 2f, getPaint());
		}
		mTrack.set(left, 0, width, height);
		mPaint.setColor(isChecked() ? getOnColor() : 0xffcccccc);
		canvas.drawRoundRect(mTrack, radius, radius, mPaint);
		float inset = height / 10f;
		float cx = isChecked() ? width - radius : left + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, radius - inset, mPaint);
	}
}
