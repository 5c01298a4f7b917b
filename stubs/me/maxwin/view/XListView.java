// Stand-in for the maxwin XListView (me.maxwin.view), written from the app's calls; not the vendor's code.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Small replacement for maxwin's XListView: a list whose header line, when refreshing is enabled
 * and the list is pulled down from its top far enough, says it is refreshing and calls the
 * IXListViewListener's onRefresh until stopRefresh hides it.
 */
public class XListView extends PLA_AbsListView {

    public interface IXListViewListener {
        void onRefresh();
    }

    private static final float FRICTION = 1.8f;

    private final TextView mHeaderText;
    private final float mRefreshDistance;
    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;
    private float mLastY;
    private float mPulled;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRefreshDistance = 60 * density;
        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        mHeaderText.setPadding(0, padding, 0, padding);
        mHeaderText.setVisibility(GONE);
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderText.setVisibility(GONE);
        }
    }

    /**
     * Unlike maxwin's XListView, whose header view grows with the pull and scrolls back on
     * release, this stub only shows or hides a text line of fixed height. The pull is counted in
     * mPulled, the finger's travel divided by FRICTION, and refreshing starts on release once it
     * reaches 60 dp.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getRawY();
                mPulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getRawY() - mLastY;
                mLastY = event.getRawY();
                if (mEnablePullRefresh && !mPullRefreshing && isAtTop() && (mPulled > 0 || deltaY > 0)) {
                    mPulled = Math.max(0, mPulled + deltaY / FRICTION);
                    mHeaderText.setText(mPulled >= mRefreshDistance ? "松开刷新数据" : "下拉刷新");
                    mHeaderText.setVisibility(mPulled > 0 ? VISIBLE : GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPulled >= mRefreshDistance && mListener != null) {
                    mPullRefreshing = true;
                    mHeaderText.setText("正在刷新...");
                    mListener.onRefresh();
                } else if (!mPullRefreshing) {
                    mHeaderText.setVisibility(GONE);
                }
                mPulled = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!mPullRefreshing) {
                    mHeaderText.setVisibility(GONE);
                }
                mPulled = 0;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }
}
