/*
 * Lets the first child scroll out of sight before the content moves, so the second child ends up
 * pinned at the top. onFinishInflate takes the first three children. onMeasure sizes the third
 * child from the space that is left. onLayout records the first child's height as the scroll limit
 * and applies any offset saved by setFinalY. onInterceptTouchEvent decides when this layout takes
 * a vertical gesture from its children, and onTouchEvent drags and flings through the
 * OverScroller. computeScroll steps the fling, and every offset passes through scrollTo, which
 * keeps it between 0 and the top view's height.
 */
package com.norrorix.album.store.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import android.support.v7.widget.RecyclerView;

/**
 * Vertical layout of three children: a top view, a navigation bar and the content (a ViewPager).
 * Scrolling up first moves the top view out, so the bar sticks at the top and the content scrolls
 * on; scrolling down brings the top view back once the content is at its start. init gives the
 * title bar height above the layout and the bottom bar height over its lower edge, in dp; the
 * content is sized to the space left between the bar and the bottom bar.
 */
public class StickyNavLayout extends LinearLayout {
	private View mTop;
	private View mNav;
	private View mContent;
	/**
	 * Scroll limit, taken from the top child's measured height at each layout; scrollTo clamps to
	 * 0..this value and a fling uses it as its maximum.
	 */
	private int mTopViewHeight;
	private int mTitleHeight;
	private int mBottomHeight;
	/**
	 * Offset waiting for the next onLayout; 0 means nothing is pending, so a saved offset of 0
	 * leaves the current scroll as it is.
	 */
	private int mFinalY;

	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMaximumVelocity;
	private final int mMinimumVelocity;
	/**
	 * Y of the last handled event, shared by intercept and touch handling; it is reset on down and
	 * after each applied move so steps never add up twice.
	 */
	private float mLastY;
	/**
	 * Set by onInterceptTouchEvent when it takes a gesture, so onTouchEvent scrolls on the first
	 * move it gets instead of waiting for the slop again.
	 */
	private boolean mDragging;

	public StickyNavLayout(Context context) {
		this(context, null);
	}

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	/** Title bar height above and bottom bar height over the layout, in dp. */
	public void init(int titleHeightDp, int bottomHeightDp) {
		// Example: 48 dp at density 3 gives 144 px; the cast truncates any fraction.
		float density = getResources().getDisplayMetrics().density;
		mTitleHeight = (int) (titleHeightDp * density);
		mBottomHeight = (int) (bottomHeightDp * density);
		requestLayout();
	}

	/**
	 * Current scroll offset, meant to be saved and later handed back to setFinalY.
	 */
	public int getFinalY() {
		return getScrollY();
	}

	/** Scroll offset to restore; applied at the next layout. */
	public void setFinalY(int y) {
		mFinalY = y;
		requestLayout();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are read by index, so the XML must put top, bar and content first; a missing
		// child stays null, which measuring and touch handling treat as height 0 or no content.
		mTop = getChildAt(0);
		mNav = getChildAt(1);
		mContent = getChildAt(2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super measures every child first, so the bar's measured height is ready below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mContent == null) {
			return;
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// A non-exact height, as inside a scrolling parent, is replaced by the screen height minus
		// the status bar and the title bar.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = getResources().getDisplayMetrics().heightPixels - statusBarHeight() - mTitleHeight;
		}
		int navHeight = mNav == null ? 0 : mNav.getMeasuredHeight();
		ViewGroup.LayoutParams params = mContent.getLayoutParams();
		// Example: height 1600, bar 100, bottom bar 120 gives content 1380, so the bar plus the
		// content fill the visible height once the top view is scrolled out.
		params.height = height - navHeight - mBottomHeight;
		mContent.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
		// resolveSize returns the total under an unspecified spec, the spec size under an exact
		// one, and the smaller of the two under at-most.
		int total = (mTop == null ? 0 : mTop.getMeasuredHeight()) + navHeight + params.height;
		setMeasuredDimension(getMeasuredWidth(), resolveSize(total, heightMeasureSpec));
	}

	private int statusBarHeight() {
		// Looks up the platform status bar dimension by name; 0 when the resource is absent.
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mTopViewHeight = mTop == null ? 0 : mTop.getMeasuredHeight();
		// Runs after the limit above is updated, so the clamp in scrollTo uses the current top
		// height; an offset larger than it is cut to it.
		if (mFinalY != 0) {
			scrollTo(0, mFinalY);
			mFinalY = 0;
		}
	}

	/** The scrolling view shown in the content's current page, or the content itself. */
	private View findScrollable(View view) {
		if (view instanceof AbsListView || view instanceof ScrollView || view instanceof RecyclerView) {
			return view;
		}
		if (view instanceof ViewPager) {
			ViewPager pager = (ViewPager) view;
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				// The page whose left edge matches the pager's scroll is the one in view;
				// mid-swipe no page matches, null is returned and contentAtTop treats that as
				// being at the start.
				if (page.getLeft() - pager.getScrollX() == 0) {
					return findScrollable(page);
				}
			}
			return null;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findScrollable(group.getChildAt(i));
				if (found != null && found.getVisibility() == View.VISIBLE) {
					return found;
				}
			}
		}
		return null;
	}

	private boolean contentAtTop() {
		View scrollable = mContent == null ? null : findScrollable(mContent);
		// With no scrolling view the content counts as at its start, so a downward drag always
		// goes to this layout.
		return scrollable == null || !scrollable.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			if (Math.abs(dy) > mTouchSlop) {
				boolean topShown = getScrollY() < mTopViewHeight;
				// Takes the gesture on an upward drag while part of the top view shows, or on a
				// downward drag while scrolled and the inner view cannot scroll up; otherwise the
				// children keep it. Example: scroll 0, top 400, finger 30 px up with slop 16 gives
				// taken.
				if ((topShown && dy < 0) || (dy > 0 && getScrollY() > 0 && contentAtTop())) {
					mDragging = true;
					// Restarting from here keeps the first scroll step from jumping by the slop
					// distance.
					mLastY = ev.getY();
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a fling stops it where it is.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastY = event.getY();
			// Claiming the down keeps the rest of a gesture that no child took coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// A finger moving down (dy above 0) lowers the offset and brings the top view
				// back.
				scrollBy(0, (int) -dy);
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Pixels per second, capped at the system maximum fling speed.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityY = (int) mVelocityTracker.getYVelocity();
			if (Math.abs(velocityY) > mMinimumVelocity) {
				// The velocity is negated because an upward finger (negative) must raise the
				// offset; the range 0..mTopViewHeight keeps the fling inside the limits, and
				// computeScroll steps it.
				mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mTopViewHeight);
				invalidate();
			}
			// A new tracker is obtained on the next event.
			recycleVelocityTracker();
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			mDragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// Example with top height 400: 450 becomes 400 and -20 becomes 0.
		if (y < 0) {
			y = 0;
		}
		if (y > mTopViewHeight) {
			y = mTopViewHeight;
		}
		if (y != getScrollY()) {
			super.scrollTo(x, y);
		}
	}

	@Override
	public void computeScroll() {
		// Applies the fling's current position on each frame and invalidates to ask for the next
		// frame until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}
}
