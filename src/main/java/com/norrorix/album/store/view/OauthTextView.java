/*
 * Renders its text itself, one character at a time with a private Paint, wrapping to a new row
 * when the next character would pass the width inside the left and right padding. A newline also
 * starts a new row. After drawing, it sets the view's height to fit the rows counted plus bottom
 * padding.
 */
package com.norrorix.album.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class OauthTextView extends TextView {
    private String text;
    private Paint paint1 = new Paint();
    private float textSize;
    private float textShowWidth;
    private int textColor;
    private float LineSpacing = 1.6f;
    private float paddingLeft;
    private float paddingRight;
    private float paddingBottom;

    /**
     * Paint size and colour are copied once from the XML attributes, so later setTextSize or
     * setTextColor calls do not change what onDraw paints.
     */
    public OauthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = getText().toString();
        textSize = getTextSize();
        textColor = getTextColors().getDefaultColor();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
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
                    // Baseline of row n is (n+1)*textSize*1.6; with textSize 20, rows sit at 32,
                    // 64 and 96 pixels.
                    canvas.drawText(textCharArray, i, 1, paddingLeft + nowx,
                            (newrowCount + 1) * textSize * LineSpacing, paint1);
                    nowx += nextLen;
                }
            }
            // With textSize 20, three rows and bottom padding 10, the height becomes 3*20*1.6+10 =
            // 106.
            setHeight((int) (((newrowCount + 1) * (int) textSize)
                    * LineSpacing + paddingBottom));
        }
    }
}
