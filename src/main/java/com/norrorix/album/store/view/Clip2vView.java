/*
 * Draws a crop overlay whose window spans the middle two thirds of the width, from width/6 to
 * 5*width/6, with its top edge 60 pixels below width/6. Four translucent black rectangles cover
 * everything outside the window, and red lines outline it. The window's height depends on the
 * stored soIndex, which is read again on every draw, so a changed value shows at the next redraw.
 */
package com.norrorix.album.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.DiyData;

/**
 * 照片裁剪
 */
public class Clip2vView extends View {

    public float textPadding;
    private Paint mPaint = new Paint();

    public Clip2vView(Context context) {
        this(context, null);
    }

    public Clip2vView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Clip2vView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.UserPhotoScale);
        textPadding = a.getDimension(0,12);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int aa;
        // An unset soIndex defaults to -1 and so gets the 2:3 frame. For a 1080-wide view the
        // inner width is 900 - 180 = 720, giving aa = 864 at 5:6 or 1080 at 2:3, so the window
        // runs from y 240 to 1104 or to 1320.
        int hsoIndex = DiyData.getIntance().getIntegerData(getContext(),"soIndex", -1);
        if (hsoIndex >= 324) { // 宽高比 5:6
            aa = (width / 6 * 5 - width / 6) * 6 / 5;
        } else { // 宽高比 2:3
            aa = (width / 6 * 5 - width / 6) * 3 / 2;
        }
        int borderlength = (int) (width - textPadding * 5);
        mPaint.setColor(0xaa000000);
        canvas.drawRect(0, 0, width, (width / 6) + 60, mPaint);
        canvas.drawRect(0, (width / 6) + aa + 60, width, height, mPaint);
        canvas.drawRect(0, (width / 6) + 60, width / 6, (width / 6) + aa + 60, mPaint);
        canvas.drawRect(width / 6 * 5, (width / 6) + 60, width, (width / 6) + aa + 60, mPaint);
        mPaint.setColor(0xffff0000);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        canvas.drawLine(width / 6, (width / 6) + 60, width / 6 * 5, (width / 6) + 60, mPaint);
        canvas.drawLine(width / 6, (width / 6) + aa + 60, width / 6 * 5, (width / 6) + aa + 60,
                mPaint);
        canvas.drawLine(width / 6, (width / 6) + 60, width / 6, (width / 6) + aa + 60,
                mPaint);
        canvas.drawLine(width / 6 * 5, (width / 6) + 60, width / 6 * 5, (width / 6) + aa + 60,
                mPaint);
    }
}
