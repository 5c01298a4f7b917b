package com.norrorix.album.store.draglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Two children: a top view and a content view laid over it, starting below the top view.
 * Dragging the content up covers the top view, dragging it down shows the top view again; on
 * release the content settles open or closed. The content takes drags only while the touch mode
 * is on, which callers set when the list in the content is at its start (AttachUtil). With over
 * drag the content may be pulled further than the top view's height and springs back.
 */
public class DragTopLayout extends FrameLayout {
	private View mTopView;
	private View mDragContentView;
	private int mTopViewHeight;
	/** Distance of the content's top from this layout's top. */
	private int mContentTop;
	private boolean mTouchMode = true;
	private boolean mOverDrag = true;
	private boolean mDragging;
	private float mLastY;
	private float mDownY;
	private final int mTouchSlop;
	private final Scroller mScroller;

	public DragTopLayout(Context context) {
		this(context, null);
	}

	public DragTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
	}

	public void setOverDrag(boolean overDrag) {
		mOverDrag = overDrag;
	}

	public boolean isOverDrag() {
		return mOverDrag;
	}

	/** Whether the content may be dragged now (true while its list is at the start). */
	public void setTouchMode(boolean touchMode) {
		mTouchMode = touchMode;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTopView = getChildAt(0);
		mDragContentView = getChildAt(1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mDragContentView != null) {
			// The content fills the whole layout, so it can cover the top view.
			mDragContentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int shownTop = mTopViewHeight;
		mTopViewHeight = mTopView == null ? 0 : mTopView.getMeasuredHeight();
		if (mTopView != null) {
			mTopView.layout(0, 0, right - left, mTopViewHeight);
		}
		if (mContentTop == shownTop) {// open: the content follows the top view's height
			mContentTop = mTopViewHeight;
		}
		if (mDragContentView != null) {
			mDragContentView.layout(0, mContentTop, right - left, mContentTop + mDragContentView.getMeasuredHeight());
		}
	}

	private void moveContentTo(int contentTop) {
		int max = mOverDrag ? getHeight() : mTopViewHeight;
		if (contentTop < 0) {
			contentTop = 0;
		}
		if (contentTop > max) {
			contentTop = max;
		}
		if (mDragContentView != null) {
			mDragContentView.offsetTopAndBottom(contentTop - mContentTop);
		}
		mContentTop = contentTop;
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mLastY = mDownY;
			mDragging = false;
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (mTouchMode && Math.abs(dy) > mTouchSlop && mDownY > mContentTop
					&& ((dy < 0 && mContentTop > 0) || dy > 0)) {
				mDragging = true;
				mLastY = ev.getY();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				moveContentTo(mContentTop + (int) (event.getY() - mLastY));
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// Settle to open when more than half of the top view shows, else closed.
			int target = mContentTop > mTopViewHeight / 2 ? mTopViewHeight : 0;
			mScroller.startScroll(0, mContentTop, 0, target - mContentTop, 250);
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			moveContentTo(mScroller.getCurrY());
			postInvalidate();
		}
	}
}
