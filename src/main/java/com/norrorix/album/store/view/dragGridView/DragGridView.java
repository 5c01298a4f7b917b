package com.norrorix.album.store.view.dragGridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * GridView whose cells can be dragged to a new place. A cell's long click calls
 * setItemOnLongClickListener, which lifts the pressed cell: a copy follows the finger, the cell
 * itself is hidden, and passing over another cell moves the item there through the adapter
 * (a DragGridListener). The grid scrolls while the finger is above the top or below the bottom
 * given to setContentHeight (screen y, pixels).
 */
public class DragGridView extends GridView {
	private static final int SCROLL_SPEED = 20;

	private int mDownX;
	private int mDownY;
	private int mMoveX;
	private int mMoveY;
	private int mRawY;
	private int mDragPosition = INVALID_POSITION;
	private boolean isDrag;
	private Bitmap mDragBitmap;
	private int mPointOffsetX;
	private int mPointOffsetY;
	private float mTopHeight;
	private float mBottomHeight;

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			int scrollY = 0;
			if (mRawY < mTopHeight) {
				scrollY = -SCROLL_SPEED;
			} else if (mBottomHeight > 0 && mRawY > mBottomHeight) {
				scrollY = SCROLL_SPEED;
			}
			if (isDrag && scrollY != 0) {
				smoothScrollBy(scrollY, 10);
				swapItems(mMoveX, mMoveY);
				postDelayed(this, 25);
			}
		}
	};

	public DragGridView(Context context) {
		super(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The band (screen y) outside which a drag scrolls the grid. */
	public void setContentHeight(float top, float bottom) {
		mTopHeight = top;
		mBottomHeight = bottom;
	}

	/** Starts dragging the cell under the last finger-down. */
	public void setItemOnLongClickListener() {
		mDragPosition = pointToPosition(mDownX, mDownY);
		if (mDragPosition == INVALID_POSITION) {
			return;
		}
		View cell = getChildAt(mDragPosition - getFirstVisiblePosition());
		if (cell == null) {
			return;
		}
		mPointOffsetX = mDownX - cell.getLeft();
		mPointOffsetY = mDownY - cell.getTop();
		mDragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(mDragBitmap));
		mMoveX = mDownX;
		mMoveY = mDownY;
		isDrag = true;
		getParent().requestDisallowInterceptTouchEvent(true);
		if (getAdapter() instanceof DragGridListener) {
			((DragGridListener) getAdapter()).setHideItem(mDragPosition);
		}
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			mRawY = (int) ev.getRawY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isDrag || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDrag) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mMoveX = (int) ev.getX();
			mMoveY = (int) ev.getY();
			mRawY = (int) ev.getRawY();
			invalidate();
			swapItems(mMoveX, mMoveY);
			removeCallbacks(mScrollRunnable);
			post(mScrollRunnable);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		return true;
	}

	private void swapItems(int x, int y) {
		int position = pointToPosition(x, y);
		if (position != INVALID_POSITION && position != mDragPosition
				&& getAdapter() instanceof DragGridListener) {
			DragGridListener listener = (DragGridListener) getAdapter();
			listener.reorderItems(mDragPosition, position);
			listener.setHideItem(position);
			mDragPosition = position;
		}
	}

	private void stopDrag() {
		isDrag = false;
		removeCallbacks(mScrollRunnable);
		if (getAdapter() instanceof DragGridListener) {
			((DragGridListener) getAdapter()).setHideItem(-1);
		}
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		mDragPosition = INVALID_POSITION;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDrag && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mMoveX - mPointOffsetX, mMoveY - mPointOffsetY, null);
		}
	}
}
