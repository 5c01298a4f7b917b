/*
 * Draws a square crop frame over its own area. The square spans the width minus textPadding on
 * each side and is centered vertically. Everything outside it is covered in translucent black, and
 * its edges are outlined in white.
 */
package com.norrorix.album.store.a.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norrorix.album.store.R;

public class ClipView extends View 
{

	public float textPadding;

	private Paint mPaint = new Paint();

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserPhotoScale);
		// Reads index 0 of the UserPhotoScale styleable, defaulting to 12 pixels when unset.
		textPadding = typedArray.getDimension(0,12f);
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		// For a 720 by 1000 view with textPadding 12, borderlength is 696, so the square runs from
		// x 12 to 708 and y 152 to 848. The y bounds use integer division.
		int borderlength = (int) (width - textPadding * 2);

		// Alpha 0xaa over black dims the area outside the frame without hiding it.
		mPaint.setColor(0xaa000000);

		// eliminate mask
		// there are four, coordinate for setting the position

		// top coordinate
		canvas.drawRect(0, 0, width, (height - borderlength) / 2, mPaint);
		// bottom coordinate
		canvas.drawRect(0, (height + borderlength) / 2, width, height, mPaint);

		// left coordinate
		canvas.drawRect(0, (height - borderlength) / 2, textPadding,
				(height + borderlength) / 2, mPaint);
		// right coordinate
		canvas.drawRect(textPadding + borderlength,
				(height - borderlength) / 2, width, (height + borderlength) / 2, mPaint);

		// draw four edges of a rectangle
		// the coordinates are little complicated relative to the four eliminate mask coordinates

		mPaint.setColor(0xffffffff);
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);
		
		canvas.drawLine(textPadding, (height - borderlength) / 2, width - textPadding, (height - borderlength) / 2, mPaint);
		canvas.drawLine(textPadding, (height + borderlength) / 2, width - textPadding, (height + borderlength) / 2, mPaint);
		canvas.drawLine(textPadding, (height - borderlength) / 2, textPadding, (height + borderlength) / 2, mPaint);
		canvas.drawLine(	width - textPadding, (height - borderlength) / 2,width - textPadding, (height + borderlength) / 2,mPaint);
	}
}
