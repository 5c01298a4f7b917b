/*
 * Draws a square crop overlay centred vertically in the view. The square's side is the width minus
 * twice textPadding, so it sits textPadding in from each side. Translucent black rectangles cover
 * the four areas around it, and white lines outline it.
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
 *  照片裁剪
 */
public class ClipView extends View {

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

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserPhotoScale);
        // When the attribute is absent, 12 is taken as a pixel value; textPadding is also the
        // square's left inset and the width of the left mask.
        textPadding = a.getDimension(0, 12);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // For a 1080 by 1920 view with padding 12, the side is 1056, so the square spans x 12 to
        // 1068 and y 432 to 1488. The vertical edges use integer division, so an odd
        // height-minus-side difference drops half a pixel.
        int borderlength = (int)(width - textPadding * 2);
        mPaint.setColor(0xAA000000);
        canvas.drawRect(0, 0, width, (height - borderlength) / 2, mPaint);
        canvas.drawRect(0, (height + borderlength) / 2, width, height, mPaint);
        canvas.drawRect(0, (height - borderlength) / 2, textPadding, (height + borderlength) / 2, mPaint);
        canvas.drawRect(textPadding + borderlength, (height - borderlength) / 2, width, (height + borderlength) / 2, mPaint);
        mPaint.setColor(0xffffffff);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        canvas.drawLine(textPadding, (height - borderlength) / 2, width - textPadding, (height - borderlength) / 2, mPaint);
        canvas.drawLine(textPadding, (height + borderlength) / 2, width - textPadding, (height + borderlength) / 2, mPaint);
        canvas.drawLine(textPadding, (height - borderlength) / 2, textPadding, (height + borderlength) / 2, mPaint);
        canvas.drawLine(width - textPadding, (height - borderlength) / 2, width - textPadding, (height + borderlength) / 2, mPaint);
    }
}
