/*
 * Draws its text character by character with its own Paint, wrapping rows at the width between
 * left and right padding and treating a newline as a row break. It then resizes itself to the
 * counted rows plus one spare row, without bottom padding.
 */
package com.norrorix.album.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class PasswordTextView extends TextView {
    private String text;
    private Paint paint1 = new Paint();
    private float textSize;
    private float textShowWidth;
    private int textColor;
    private float LineSpacing = 1.6f;
    private float paddingLeft;
    private float paddingRight;

    /**
     * Text size and colour are read once here, so changing them later leaves onDraw's painting
     * unchanged.
     */
    public PasswordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = getText().toString();
        textSize = getTextSize();
        textColor = getTextColors().getDefaultColor();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        // 设置paint属性
        paint1.setTextSize(textSize);
        paint1.setTextScaleX(1);
        paint1.setColor(textColor);
        paint1.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        textShowWidth = getMeasuredWidth() - paddingLeft - paddingRight;
        // 长度
        float nowx = 0;
        int newrowCount = 0;
        text = getText().toString();
        if (text != null) {
            char[] textCharArray = text.toCharArray();
            for (int i = 0; i < textCharArray.length; i++) {
                float nextLen = paint1.measureText(textCharArray, i, 1);
                if (textCharArray[i] == '\n') {
                    newrowCount++;
                    nowx = 0;
                } else {
                    if (textShowWidth - nowx < nextLen) {
                        newrowCount++;
                        nowx = 0;
                    }
                    // Baseline of row n is (n+1)*textSize*1.6, with no top padding added.
                    canvas.drawText(textCharArray, i, 1, paddingLeft + nowx,
                            (newrowCount + 1) * textSize * LineSpacing, paint1);
                    nowx += nextLen;
                }
            }
            // Height counts one extra row: with textSize 20 and a single row it is (1+2)*20*1.6 =
            // 96 pixels.
            setHeight((int) (((newrowCount + 2) * (int) textSize)
                    * LineSpacing));
        }
    }
}
