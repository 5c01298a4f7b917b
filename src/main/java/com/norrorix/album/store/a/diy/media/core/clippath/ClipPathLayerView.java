/*
 * Draws the crop overlay. The shape's outline is filled with the mask color using an inverse fill,
 * so only the area outside the frame darkens, and then the same outline is stroked in white.
 */
package com.norrorix.album.store.a.diy.media.core.clippath;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.norrorix.album.store.a.diy.media.core.BaseLayerView;

/**
 * 按裁剪框形状镂空的遮罩层，框外画遮罩色，框线为白色
 */
public class ClipPathLayerView extends BaseLayerView {

	private Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipPathLayerView(Context context) {
		super(context);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(Color.WHITE);
		// The line is 2 dp wide, which is 6 pixels at density 3.
		mLinePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mShape == null) {
			return;
		}
		Path path = mShape.getPath(getWidth(), getHeight());
		if (mMask != null) {
			mMaskPaint.setColor(mMask.getColor());
			path.setFillType(Path.FillType.INVERSE_WINDING);
			canvas.drawPath(path, mMaskPaint);
			// Resets the fill type before the same path is reused for the white frame line.
			path.setFillType(Path.FillType.WINDING);
		}
		canvas.drawPath(path, mLinePaint);
	}
}
