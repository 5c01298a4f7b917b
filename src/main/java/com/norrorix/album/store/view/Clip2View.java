/*
 * Draws a crop overlay: translucent black bands above and below a horizontal window, with red
 * lines around it. The window's top is the width minus five times textPadding, and its height is
 * two thirds of the width. A 1080-wide view with the default padding of 12 has its window from y
 * 1020 to 1740, and the lower band covers the rest down to the view height.
 */
package com.norrorix.album.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norrorix.album.store.R;

/**
 * 照片裁剪
 */
public class Clip2View extends View {

    public float textPadding;
    private Paint mPaint = new Paint();

    public Clip2View(Context context) {
        this(context, null);
    }

    public Clip2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Clip2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.UserPhotoScale);
        // Index 0 is the first attribute in the UserPhotoScale styleable. When it is absent, for
        // example with the one-argument constructor, the default 12 is used as a pixel value.
        textPadding = a.getDimension(0,12);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int borderlength = (int) (width - textPadding * 5);
        mPaint.setColor(0xaa000000);
        canvas.drawRect(0, 0, width, borderlength, mPaint);
        canvas.drawRect(0, borderlength + width / 3f * 2, width, height, mPaint);
        mPaint.setColor(0xffff0000);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        canvas.drawLine(0, borderlength, width, borderlength, mPaint);
        canvas.drawLine(0, borderlength + width / 3f * 2, width, borderlength + width / 3f * 2,
                mPaint);
        canvas.drawLine(0, borderlength, 0, borderlength + width / 3f * 2,
                mPaint);
        canvas.drawLine(width, borderlength, width, borderlength + width / 3f * 2,
                mPaint);
    }
}
