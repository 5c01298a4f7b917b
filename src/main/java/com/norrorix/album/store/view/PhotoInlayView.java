/*
 * Shows a resizable, draggable frame holding a scaled copy of one bitmap over an area sized to fit
 * another bitmap to the screen, and reports where that frame sits. init sizes the cover bounds
 * from source1 and centres a half-screen-wide inlay from source2 inside them. On each press the
 * touch handler picks a mode, and each move then either shifts the frame within the bounds or
 * drags a corner to resize it and rebuild the inlay bitmap. The touch, drawing and getresult paths
 * share the corners sX, sY, eX, eY and the size newWidth1 x newHeight1, and onDraw passes the
 * corners to the location listener on every draw.
 */
package com.norrorix.album.store.view;

import static java.lang.Math.abs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.Util;

public class PhotoInlayView extends View {
	private static final String TAG = "PhotoCropView";

	/**
	 * Rebuilt at the frame's size on each accepted resize and drawn at (sX, sY) through SRC_IN in
	 * onDraw.
	 */
	private Bitmap mBitmapRectBlack;// 要改变大小的黑块
	private Bitmap mBitmapCover;// 封面

	private Paint mPaint;
	private Paint mPaintLine;
	private PorterDuffXfermode xfermode;
	/**
	 * Top-left (sX, sY) and bottom-right (eX, eY) of the frame; after init, each move and each
	 * accepted resize, eX - sX equals newWidth1 and eY - sY equals newHeight1.
	 */
	private int sX;// 截取图片第一个顶点
	private int sY;
	private int eX;// 截取图片第三个顶点
	private int eY;
	/**
	 * Screen size in pixels from the default display, read once in init.
	 */
	private int height;
	private int width;
	/**
	 * Current inlay size, set by drawBitmaps2 and moveByPoint; moveByTouch clamps with it and
	 * getresult returns it.
	 */
	private int newWidth1;
	private int newHeight1;
	/**
	 * Initial inlay size from calculateXY: half the screen width, with the height following
	 * source2's aspect ratio.
	 */
	private int newWidth;
	private int newHeight;
	/**
	 * Last touch point; moveByTouch moves the frame by the distance from it and then stores the
	 * new point, so each move adds only its own step.
	 */
	private int memonyX;// 键下的点
	private int memonyY;
	private int pressX;// 移动到的点
	private int pressY;
	private int coverWidth = 300;// 封面的宽度
	private int coverHeight = 400;// 封面的高度
	/**
	 * Corner picked by nearbyPoint: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 100
	 * none; moveByPoint switches on it.
	 */
	private int pointPosition;// 定点位置
	/*
	 * 最小宽度和最小高度
	 */
	private static final int minWidth = 100;
	private static final int minHeight = 200;
	// 封面距边界距离
	private int xLeft = 0;
	/**
	 * xLeft..xRight and yUp..yDown bound the cover; cal narrows and centres the horizontal pair
	 * when the cover must shrink to fit the height.
	 */
	private int xRight;
	private int yUp;
	private int yDown;

	/**
	 * Half-size in pixels of the box around each corner that counts as a hit in nearbyPoint.
	 */
	private static final int ACCURACY = 15;

	private static final int START_X = 200;
	private static final int START_Y = 200;
	private static final int MODE_INSIDE = 0xbb;// 在内部模式
	private static final int MODE_ILLEGAL = 0xdd;
	private static final int MODE_POINT = 0xcc;// 拖拽点
	private static final int MODE_OUTSIDE = 0xaa;// 完全在外部模式
	/**
	 * Border lines are drawn this many pixels outside the frame on every side.
	 */
	private static final float EDGE_WIDTH = 1.8f;
	/**
	 * Starts at 0, which matches no mode constant, so a move before any press takes the default
	 * corner-drag branch.
	 */
	private int MODE;
	/**
	 * source1 sets the cover bounds and source2 is the inlay image; mBitmapSmall is source2 scaled
	 * to the current frame.
	 */
	private Bitmap source1;
	private Bitmap source2;
	private Bitmap mBitmapSmall;
	private Context mContext;
	private PhotoInlayView instance;

	public PhotoInlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PhotoInlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Assigns both sources and mContext before init, which reads them in cal and calculateXY.
	 */
	public PhotoInlayView(Context context, Bitmap images1, Bitmap images2) {
		super(context);
		mContext = context;
		source1 = images1;
		source2 = images2;
		init();
	}

	public PhotoInlayView(Context context) {
		super(context);
		init();
	}

	/**
	 * Order matters: cal gives yDown, calculateXY places the frame, and drawBitmaps2 sets
	 * newWidth1 and newHeight1 to the initial inlay size that later moves and resizes start from.
	 */
	private void init() {
		instance = this;
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		xRight = width;
		yUp = 0;
		yDown = yUp + cal();
		calculateXY();
		mBitmapRectBlack = makeBitmap(newWidth, newHeight, Color.BLACK, sX, sY);
		mBitmapSmall = drawBitmaps2(source2, width / 2, 0);
		eX = sX + newWidth;
		eY = sY + newHeight;
		pressX = 0;
		pressY = 0;
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaintLine = new Paint();
		mPaintLine.setColor(Color.WHITE);
		mPaintLine.setStrokeWidth(2);
	}

	public PhotoInlayView getinstance() {
		return instance;
	}

	/**
	 * Centres the inlay horizontally on the screen at width/4 and vertically in the cover; width
	 * 1080, a 400x300 source2 and cover height 810 give 540x405 at sX 270, sY 405 - 202 = 203.
	 */
	private void calculateXY() {
		int bwidth = source2.getWidth();
		int bheight = source2.getHeight();
		float scale2 = (float) bwidth / (float) bheight;
		int newwidth = width / 2;
		int newheight = (int) ((float) newwidth / scale2);
		@SuppressWarnings("unused")
		float scalew = (float) newwidth / bwidth;
		@SuppressWarnings("unused")
		float scaleh = (float) newheight / bheight;
		sX = width / 4;
		sY = cal() / 2 - newheight / 2;
		newWidth = newwidth;
		newHeight = newheight;
	}

	/**
	 * Returns the cover height with source1 scaled to the screen width. If that exceeds the screen
	 * height minus 95dp and the status bar, the height is capped, the width follows the aspect
	 * ratio and xLeft/xRight centre the narrower cover. Width 1080 and a 1000x750 source1 give 810
	 * unless the cap is lower.
	 */
	private int cal() {
		int bwidth = source1.getWidth();
		int bheight = source1.getHeight();
		float scale2 = (float) bwidth / (float) bheight;
		int newwidth = width;
		int newheight = (int) ((float) newwidth / scale2);
		int statusBarHeight = 0;
		// Status bar height from the platform dimen resource, left at 0 when the resource is not
		// found.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		if (newheight > height - Util.dip2px(mContext, 95) - statusBarHeight) {
			newheight = height - Util.dip2px(mContext, 95) - statusBarHeight;
			newwidth = (int) ((float) newheight * scale2);
			xLeft = (width - newwidth) / 2;
			xRight = xLeft + newwidth;
		}
		return newheight;
	}

	/**
	 * Creates a transparent ARGB bitmap of the given size and fills the rectangle from (staX,
	 * staY) to (mwidth, mheight), in that bitmap's own coordinates, with the colour.
	 */
	private Bitmap makeBitmap(int mwidth, int mheight, int color, int staX,
			int staY) {
		Bitmap bm = Bitmap.createBitmap(mwidth, mheight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		c.drawRect(staX, staY, mwidth, mheight, p);
		return bm;
	}

	/**
	 * Scales source to width1 wide and height1 high, or, when height1 is 0, to the height that
	 * keeps its aspect ratio. It stores the size in newWidth1 and newHeight1 as a side effect; a
	 * 400x300 source with width1 540 and height1 0 becomes 540x405.
	 */
	private Bitmap drawBitmaps2(Bitmap source, int width1, int height1) {
		int bwidth = source.getWidth();
		int bheight = source.getHeight();
		float scale2 = (float) bwidth / (float) bheight;
		int newwidth = width1;
		int newheight = (int) ((float) newwidth / scale2);

		newWidth1 = newwidth;
		if (height1 == 0) {
			newHeight1 = newheight;
		} else {
			newHeight1 = height1;
		}
		float scalew = (float) newWidth1 / bwidth;
		float scaleh = (float) newHeight1 / bheight;
		/* 缩放图片 */
		Matrix matrix = new Matrix();
		matrix.postScale(scalew, scaleh);
		Bitmap bm = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
		return bm;
	}

	/**
	 * Frame top-left and current inlay size, in view pixels.
	 */
	public int[] getresult() {
		int[] array = { sX, sY, newWidth1, newHeight1 };
		return array;
	}

	/**
	 * Swaps in new sources and rescales source2 to the current frame size; the cover bounds
	 * computed in init stay as they were.
	 */
	public void ReCreateBitmap(Bitmap newSource1, Bitmap newSource2) {
		source1 = newSource1;
		source2 = newSource2;
		mBitmapSmall = null;
		mBitmapSmall = drawBitmaps2(source2, newWidth1, newHeight1);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setFilterBitmap(false);
		// 离屏绘制
		int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
				null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		mPaint.setXfermode(xfermode);
		canvas.drawBitmap(mBitmapRectBlack, sX, sY, mPaint);
		if (locationListener != null) {
			locationListener.locationRect(sX, sY, eX, eY);
		}
		mPaint.setXfermode(null);
		canvas.restoreToCount(sc);
		// 绘制边框
		canvas.drawLine(sX - EDGE_WIDTH, sY - EDGE_WIDTH, eX + EDGE_WIDTH, sY
				- EDGE_WIDTH, mPaintLine);// 上方
		canvas.drawLine(sX - EDGE_WIDTH, eY + EDGE_WIDTH, eX + EDGE_WIDTH, eY
				+ EDGE_WIDTH, mPaintLine);// 下方
		canvas.drawLine(sX - EDGE_WIDTH, sY - EDGE_WIDTH, sX - EDGE_WIDTH, eY
				+ EDGE_WIDTH, mPaintLine);// 左边
		canvas.drawLine(eX + EDGE_WIDTH, sY - EDGE_WIDTH, eX + EDGE_WIDTH, eY
				+ EDGE_WIDTH, mPaintLine);// 右边

		canvas.drawBitmap(mBitmapSmall, sX, sY, null);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (changeLocationlistener != null) {
				changeLocationlistener.locationChange("change self");
			} else {
				changeLocationlistener = null;
			}
			memonyX = (int) event.getX();
			memonyY = (int) event.getY();
			checkMode(memonyX, memonyY);
			break;
		case MotionEvent.ACTION_UP:
			mPaintLine.setColor(Color.WHITE);
			postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// MODE_POINT and any unmatched mode resize, and that branch tints the border blue
			// until release.
			switch (MODE) {
			case MODE_INSIDE:
				pressX = (int) event.getX();
				pressY = (int) event.getY();
				moveByTouch(pressX, pressY);
				postInvalidate();
				return true;
			case MODE_POINT:
			default:
				pressX = (int) event.getX();
				pressY = (int) event.getY();
				mPaintLine.setColor(getContext().getResources().getColor(R.color.jm_color_blue));
				moveByPoint(pressX, pressY);
				postInvalidate();
				return true;
			// While illegal, moves only check whether the finger has left the frame before
			// resizing resumes.
			case MODE_ILLEGAL:

				pressX = (int) event.getX();
				pressY = (int) event.getY();
				recoverFromIllegal(pressX, pressY);
				postInvalidate();
				return true;
			case MODE_OUTSIDE:
				return true;
			}
		}
		return true;
	}

	/*
	 * 从非法态恢复
	 */
	private void recoverFromIllegal(int rx, int ry) {
		if (rx > sX && ry > sY && rx < eX && ry < eY) {
			MODE = MODE_ILLEGAL;
		} else {
			MODE = MODE_POINT;
		}
	}

	/**
	 * 判断移动模式
	 */
	private void checkMode(int cx, int cy) {
		if (cx > sX && cx < eX && cy > sY && cy < eY) {
			MODE = MODE_INSIDE;
		} else {
			if (nearbyPoint(cx, cy) < 4) {
				MODE = MODE_POINT;
			} else {
				MODE = MODE_OUTSIDE;
			}
		}
	}

	/**
	 * 判断触摸点是否在角上
	 */
	private int nearbyPoint(int inX, int inY) {
		int transport = 0;
		if ((abs(sX - inX) <= ACCURACY) && (abs(inY - sY) <= ACCURACY)) {
			// 在左上角
			transport = 0;
			pointPosition = 0;
		} else if ((abs(eX - inX) <= ACCURACY) && (abs(inY - sY) <= ACCURACY)) {
			// 右上角
			transport = 1;
			pointPosition = 1;
		} else if ((abs(sX - inX) <= ACCURACY) && (abs(inY - eY) <= ACCURACY)) {
			// 左下角
			transport = 2;
			pointPosition = 2;
		} else if ((abs(eX - inX) <= ACCURACY) && (abs(inY - eY) <= ACCURACY)) {
			// 右下角
			transport = 3;
			pointPosition = 3;
		} else {
			transport = 100;
			pointPosition = 100;
		}
		return transport;
	}

	/**
	 * 刷新坐标刷新点的位置
	 */
	private void refreshLocation(int isx, int isy, int iex, int iey) {
		sX = isx;
		sY = isy;
		eX = iex;
		eY = iey;
	}

	/**
	 * 移动框
	 */
	private void moveByTouch(int mx, int my) {
		int dX = mx - memonyX;
		int dY = my - memonyY;
		sX = sX + dX;
		sY = sY + dY;
		if (sX < xLeft) {
			sX = xLeft;
		} else if (sX + newWidth1 > xRight) {
			sX = xRight - newWidth1;
		}
		if (sY < yUp) {
			sY = yUp;
		} else if (sY + newHeight1 > yDown) {
			sY = yDown - newHeight1;
		}
		eX = sX + newWidth1;
		eY = sY + newHeight1;
		memonyX = mx;
		memonyY = my;
	}

	/*
	 * 判断宽高是否在合法范围内
	 */
	private boolean checkLegalRect(int cHeight, int cWidth) {
		return (cHeight > minHeight && cWidth > minWidth);

	}

	/**
	 * 移动点
	 */
	private void moveByPoint(int bx, int by) {
		// The corner opposite the dragged one stays fixed and the size runs from it to the finger,
		// held on the cover; a bottom-right drag to (900, 700) from (270, 203) gives 630x497. Too
		// small a size, or a corner past the opposite one, switches to MODE_ILLEGAL and keeps the
		// frame and its size; otherwise both bitmaps are rebuilt, stretching the inlay to the frame.
		int keepWidth = newWidth1;
		// newWidth1 and newHeight1 are overwritten before the size check, so the old size is kept
		// here to put back if the step is rejected.
		int keepHeight = newHeight1;
		// The finger is clamped to the cover first, so a dragged corner stays inside it.
		bx = Math.max(xLeft, Math.min(bx, xRight));
		by = Math.max(yUp, Math.min(by, yDown));
		// A pointPosition of 100 matches no case and leaves the frame unchanged.
		switch (pointPosition) {
		case 0:
			newWidth1 = eX - bx;
			newHeight1 = eY - by;
			if (!checkLegalRect(newHeight1, newWidth1)) {
				MODE = MODE_ILLEGAL;
			} else {
				mBitmapRectBlack = null;
				mBitmapRectBlack = makeBitmap(newWidth1, newHeight1,
						Color.BLACK, newWidth1, newHeight1);
				mBitmapSmall = null;
				mBitmapSmall = drawBitmaps2(source2, newWidth1, newHeight1);
				refreshLocation(bx, by, eX, eY);
			}

			break;
		case 1:
			newWidth1 = bx - sX;
			newHeight1 = eY - by;
			if (!checkLegalRect(newHeight1, newWidth1)) {
				MODE = MODE_ILLEGAL;
			} else {
				mBitmapRectBlack = null;
				mBitmapRectBlack = makeBitmap(newWidth1, newHeight1,
						Color.BLACK, newWidth1, newHeight1);
				mBitmapSmall = null;
				mBitmapSmall = drawBitmaps2(source2, newWidth1, newHeight1);
				refreshLocation(sX, by, bx, eY);
			}

			break;
		case 2:
			newWidth1 = eX - bx;
			newHeight1 = by - sY;
			if (!checkLegalRect(newHeight1, newWidth1)) {
				MODE = MODE_ILLEGAL;
			} else {
				mBitmapRectBlack = null;
				mBitmapRectBlack = makeBitmap(newWidth1, newHeight1,
						Color.BLACK, newWidth1, newHeight1);
				mBitmapSmall = null;
				mBitmapSmall = drawBitmaps2(source2, newWidth1, newHeight1);
				refreshLocation(bx, sY, eX, by);
			}

			break;
		case 3:
			newWidth1 = bx - sX;
			newHeight1 = by - sY;
			if (!checkLegalRect(newHeight1, newWidth1)) {
				MODE = MODE_ILLEGAL;
			} else {
				mBitmapRectBlack = null;
				mBitmapRectBlack = makeBitmap(newWidth1, newHeight1,
						Color.BLACK, newWidth1, newHeight1);
				mBitmapSmall = null;
				mBitmapSmall = drawBitmaps2(source2, newWidth1, newHeight1);
				refreshLocation(sX, sY, bx, by);
			}

			break;
		}
		// MODE can only be MODE_ILLEGAL here if this call set it, since moveByPoint runs only from
		// the corner-drag branch; restoring keeps moveByTouch and getresult on the last accepted
		// size.
		if (MODE == MODE_ILLEGAL) {
			newWidth1 = keepWidth;
			newHeight1 = keepHeight;
		}
	}

	/**
	 * Receives the frame corners from onDraw on every redraw.
	 */
	private onLocationListener locationListener;

	public void setLocationListener(onLocationListener locationListener) {

		this.locationListener = locationListener;
	}

	public interface onLocationListener {
		public void locationRect(int startX, int startY, int endX, int endY);
	}

	/**
	 * Notified with a fixed string on each press, before the mode is chosen.
	 */
	private onChangeLocationlistener changeLocationlistener;

	public interface onChangeLocationlistener {
		public void locationChange(String value);
	}

}
