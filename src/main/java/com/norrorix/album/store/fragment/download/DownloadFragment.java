/*
 * Shows a paged list of downloadable videos inside DownloadActivity and keeps each row's download
 * progress up to date. onActivityCreated reads the arguments, finds the views and either restores
 * the saved list or calls lazyLoad, which calls getDatas to post one page request of 20 rows.
 * showJsonArray turns each returned row into a Comic, works out its local file path and progress,
 * and stores it through Mp4Dao. showUI then wraps DowningAdapter with a header and a footer. The
 * touch listener registered with the activity drives pull-to-refresh through updateHeaderHeight,
 * resetHeaderHeight and onRefresh, while scrolling to the bottom loads the next page.
 */
package com.norrorix.album.store.fragment.download;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.download.DownloadActivity;
import com.norrorix.album.store.adapter.download.DowningAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.db.download.Mp4Dao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.download.DownloadHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.album.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.album.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.album.store.view.BaseFragment;
import com.norrorix.album.store.view.RecyclerViewHeader;
import com.yixia.weibo.sdk.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFragment extends BaseFragment implements RecyclerScrollListener.ScrollCustomFilter,
		View.OnClickListener {
	/**
	 * The timestamp makes the tag unique to each fragment instance, so requests can be told apart
	 * from those of other instances.
	 */
	private final String mTAG = DownloadFragment.class.getSimpleName() + System.currentTimeMillis();

	private RecyclerView mRecycler_View;
	private RecyclerViewAdapter mAdapter;
	private DowningAdapter adapter;
	private View mFooter_View;
	private TextView mLoadMore_Text;
	private RelativeLayout mLoading_View;
	private AnimationDrawable mFooterAnimationDrawable;
	private int mFooterHeight;

	private RelativeLayout mLoad_View;
	private RelativeLayout mHeaderViewContent;
	private ImageView mReload_Img;
	private AnimationDrawable mAnimationDrawable;

	private Scroller mScroller;

	private LinearLayout ll_text;
	
	private ArrayList<Comic> mComicList = new ArrayList<>();
    private String mEXPORTTO_FILE;
    private int mFromType, mLoginUid;
    private String mUrl = "";
    private View mView;// 总视图
    
    private boolean mIsPrepared = false;// 是否准备完成
    private boolean mIsLoaded = false;// 是否执行过loadDatas()
    /**
     * True while a page request is in flight; getDatas and onRefresh bail out while it is set.
     */
    private boolean mIsLoadFlags = false;// 是否请求服务器数据

    /**
     * Number of rows in the last page received, or -1 once any row of that page failed to parse.
     */
    private int mFooterLen;//集合长度
    
    /**
     * Header
     */
    private RecyclerViewHeader mHeaderView;
    private int mHeaderViewHeight; // header view height

    /**
     * A finger movement is divided by this value before it grows the header, so the header trails
     * the finger.
     */
    private static final float OFFSET_RADIO = 1.8f; // support iOS like pull
    private static final int SCROLLBACK_HEADER = 0;

    //Recycler ScrollerListener ScrollY
    private float mLastY = -1.0f;
    private boolean mPullRefreshing = false; //pull_to_refresh switch flag
    private int mScrollBack;
  //设置动画运行时间
    private static final int SCROLL_DURATION = 400;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so it is detached from its old parent
		// before it is returned; adding a view that still has a parent throws.
		if (mView == null) {
			mView = LayoutInflater.from(getActivity()).inflate(
					R.layout.activity_normal_recyclerview_without_header, null);
		}else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
		return mView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These values are read back in onActivityCreated to rebuild the list without a new
		// request.
		outState.putSerializable("comicList", mComicList);
        outState.putBoolean("isPrepared", mIsPrepared);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("footerLen", mFooterLen);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must be read before any request, because getDatas needs mUrl and mLoginUid
		// and showJsonArray needs mEXPORTTO_FILE and mFromType.
		getIntentData();
		initUI();
		addEventListener();
		if (savedInstanceState == null) {
			mIsPrepared = true;
			lazyLoad();
		}else {
			mIsPrepared = savedInstanceState.getBoolean("isPrepared");
			mIsLoaded = savedInstanceState.getBoolean("isLoaded");
			// The saved list is reused only if the first load had succeeded. Otherwise the loading
			// starts over.
			if (mIsPrepared && mIsLoaded) {
				mComicList = (ArrayList<Comic>) savedInstanceState.getSerializable("comicList");
				mFooterLen = savedInstanceState.getInt("footerLen");
				showUI();
				showorhidemFooterView(mFooterLen);
			}else {
				lazyLoad();
			}
		}
	}

	private void getIntentData() {
		Bundle bundle = getArguments();
		mEXPORTTO_FILE = ConstansInfo.getEXPORTTO_FILE(getActivity());
		mUrl = bundle.getString("url");
		mFromType = bundle.getInt("fromType");
		mLoginUid = DiyData.getIntance().getIntegerData(getActivity(), "loginuid", 0);
		// 60dp converted to pixels, for example 120px at density 2.0. A hidden footer uses it as a
		// negative top padding so that it takes no space.
		mFooterHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60,getResources().getDisplayMetrics());
	}

	private void initUI() {
		mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
		mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		mFooter_View = LayoutInflater.from(getActivity()).inflate(R.layout.jm_listview_load_more_item, null);  
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.load_more_textView);
		mLoading_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_layout);
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView)mFooter_View.findViewById(R.id.load_progressBar)).getDrawable();
		
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mReload_Img = (ImageView) mView.findViewById(R.id.reload_btn);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.loadImage)).getDrawable();
		mScroller = new Scroller(getActivity(), new DecelerateInterpolator());
		mHeaderView = new RecyclerViewHeader(getActivity());
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.recyclerview_header_content);
	}

	private void addEventListener() {
		mRecycler_View.setOnScrollListener(new RecyclerScrollListener(this));
		mReload_Img.setOnClickListener(this);
	}

	@Override
	protected void lazyLoad() {
		// Loads only while the activity is alive, the views are ready and the inherited isVisible
		// flag is set.
		if (getActivity() == null || getActivity().isFinishing() || !mIsPrepared || !isVisible) {
            return;
        }
		// A list that already holds rows is not fetched again.
		if (mComicList.size() == 0) {
			getDatas();
		}
	}
    
    private void getDatas() {
    	// Only one request runs at a time. The flag is cleared in onAfter.
    	if (mIsLoadFlags) {
			return;
		}
    	mIsLoadFlags = true;
    	HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginuid", String.valueOf(mLoginUid));
        // The first load starts at row 0. Later pages start after the rows held, so 40 loaded rows
        // give startrow 40.
        map.put("startrow", !mIsLoaded? String.valueOf(0) : String.valueOf(mComicList.size()));
        map.put("querynum", String.valueOf(20));
        OkHttpUtils.post().url(mUrl).params(map).tag(mTAG).build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
				// Before the first success the whole list is replaced by the full-screen loader.
				// Later pages show only the spinner in the footer.
				if (!mIsLoaded) {
					mRecycler_View.setVisibility(View.GONE);
					mLoad_View.setVisibility(View.VISIBLE);
					mReload_Img.setVisibility(View.GONE);
					if (!mAnimationDrawable.isRunning()) {
						mAnimationDrawable.start();
					}
				} else {
					mLoadMore_Text.setVisibility(View.GONE);
					mLoading_View.setVisibility(View.VISIBLE);
					if (!mFooterAnimationDrawable.isRunning()) {
						mFooterAnimationDrawable.start();
					}
				}
			}

			@Override
			public void onAfter() {
				// Runs after both success and error. It frees the request flag, hides both loaders
				// and collapses a pull-to-refresh header.
				stopRefresh();
				mIsLoadFlags = false;
            	mLoad_View.setVisibility(View.GONE);
            	mLoadMore_Text.setVisibility(View.VISIBLE);
    			mLoading_View.setVisibility(View.GONE);
    			if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
    			if (mFooterAnimationDrawable.isRunning()) {
					mFooterAnimationDrawable.stop();
				}
			}

            @Override
            public void onError(Call call, Exception e) {
            	if (getActivity() == null || getActivity().isFinishing()) {
            		return;
				}
            	// The reload button is offered only while nothing has loaded yet. A failed later
            	// page just shows a toast.
            	if (!mIsLoaded) {
					mReload_Img.setVisibility(View.VISIBLE);
				}
            	Util.toastMessage(getActivity(), e.toString());
            }

            @Override
            public void onResponse(String result) {
            	if (getActivity() == null || getActivity().isFinishing()) {
            		return;
				}
            	try {
            		JSONObject jsonObject = new JSONObject(result);
            		// A code of 0 produces a toast, but the data array is still parsed below.
            		if (jsonObject.getInt("code") == 0) {
            			if (!mIsLoaded) {
    						mReload_Img.setVisibility(View.VISIBLE);
    					}
            			Util.toastMessage(getActivity(), jsonObject.getString("msg"));
					}
            		showJsonArray(jsonObject.getJSONArray("data"));
                	if (!mIsLoaded) {
						// A negative mFooterLen means showJsonArray hit a bad row. On the first
						// load the partly filled list is dropped and reload is offered.
						if (mFooterLen < 0) {
							mComicList.clear();
							mReload_Img.setVisibility(View.VISIBLE);
							return;
						} else {
							mIsLoaded = true;
							mRecycler_View.setVisibility(View.VISIBLE);
						}
						// The adapter is built only once, on the first success. Later pages only
						// notify the existing adapter.
						showUI();
					} else {
						mAdapter.notifyDataSetChanged();
					}
                	showorhidemFooterView(mFooterLen);
				} catch (JSONException e) {
					if (!mIsLoaded) {
						mReload_Img.setVisibility(View.VISIBLE);
					}
					Util.toastMessage(getActivity(), e.toString());
				}
            }
        });
    }
    
    /**
	 * 是否显示脚布局[加载更多布局]
	 */
    private void showorhidemFooterView(int len) {
		// The footer shows only when the last page held a nonzero multiple of 20 rows. 20 shows
		// it, while 13, 0 or -1 hide it, which also stops onScrolledToBottom from asking for more.
		if (len == 0 || len%20 != 0) {
			mFooter_View.setVisibility(View.GONE);
			mFooter_View.setPadding(0, - mFooterHeight, 0, 0);
		}else {
			mFooter_View.setVisibility(View.VISIBLE);
			mFooter_View.setPadding(0, 0, 0, 0);
		}
	}
    
    private void showJsonArray(JSONArray jsonArray) {
    	Log.e("array", jsonArray.toString());
    	// Each row is parsed in its own try, so one bad row marks the page with -1 while the rows
    	// after it are still added.
    	mFooterLen = jsonArray.length();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				Comic comic = new Comic();
				JSONObject resObject = jsonArray.getJSONObject(i);
				comic.uid = resObject.getInt("uid");
				comic.mStatus = resObject.getInt("backstagestatus");
				comic.chapterid = resObject.getInt("chapterid");
				comic.title = Util.bigToName(resObject.getString("title"),"标题");
				comic.sharecontent = Util.bigToName(resObject.getString("sharecontent"),"心得");
				// For fromType 0 the share link carries the row's uid. Otherwise it carries id=0.
				if (mFromType == 0) {
					comic.shareurl = resObject.getString("exportprefix") + "id=" + comic.uid + "&cid=" + comic.chapterid;
				} else {
					comic.shareurl = resObject.getString("exportprefix") + "id=" + 0 + "&cid=" + comic.chapterid;
				}
				comic.indexno = resObject.getInt("indexno");
				comic.templateid = resObject.getInt("templateid");
				// The cover path is fileprefix followed by uid, templateid and indexno as folders,
				// then the file name.
				comic.smallfullcoverimg = resObject.getString("fileprefix") + comic.uid + File.separator +
						comic.templateid + File.separator + comic.indexno + File.separator + resObject.getString("smallfullcoverimg");
				comic.vediourl = resObject.getString("vediourl");
				comic.fromType = mFromType;
				// The local file takes the last URL segment, so ".../a/b.mp4" is stored as
				// mEXPORTTO_FILE + "b.mp4".
				String [] urls = comic.vediourl.split("/");
				comic.filepath = mEXPORTTO_FILE + urls[urls.length - 1];
				comic.vedioSize = resObject.getLong("vediosize");
				File file = new File(comic.filepath);
				// File.length returns 0 for a missing file, so a row that was never downloaded
				// starts at 0 bytes.
				comic.completeSize = file.length();
				try {
					// Integer percent: 5,000,000 of 20,000,000 bytes gives 25. A vediosize of 0
					// throws an ArithmeticException, which the catch turns into 0.
					comic.proValue = (int) ((file.length() * 100)/comic.vedioSize);
				} catch (Exception e) {
					comic.proValue = 0;
				}
				//插入数据库
				Mp4Dao.getInstan(getActivity()).insertMp4Info(comic);
				mComicList.add(comic);
			} catch (Exception e) {
				Util.toastMessage(getActivity(), e.toString());
				mFooterLen = -1;
			}
		}
    }
    
	private void showUI() {
		adapter = new DowningAdapter(getActivity(), mComicList);
		// RecyclerViewAdapter wraps DowningAdapter so that the header and footer views can be
		// added around its rows.
		mAdapter = new RecyclerViewAdapter(adapter);
		mRecycler_View.setAdapter(mAdapter);
		//线性
		mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
		RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		//HeaderView
		mHeaderViewContent.setVisibility(View.VISIBLE);
        RecyclerViewUtils.addHeaderView(mRecycler_View, mHeaderView);
        ((DownloadActivity) getActivity()).registerMyOnTouchListener(mTouchListener);  
	}
    
    // 做适配器更新操作
  	public void changeProgress(Comic mComic, String msg) {
  		// Rows are found by a view tagged with the video URL. A row that is scrolled off screen
  		// gets no update.
  		View mView = mRecycler_View.findViewWithTag(mComic.vediourl);
  		if (mView != null) {
  			//判断确保是开始下载的那个页面
  			if (mComic.fromType == mFromType) {
				ProgressBar pr = (ProgressBar) mView.findViewById(R.id.progressBar);
  				pr.setProgress(mComic.proValue);
	  			TextView textView = (TextView) mView.findViewById(R.id.sizeTextView);
	  			textView.setText(DownloadHelper.getIntance().getdownloadText(mComic.completeSize, mComic.vedioSize));
	  			TextView percentTextView = (TextView) mView.findViewById(R.id.percentTextView);
	  			percentTextView.setText(mComic.proValue + "%");
	  			// A full download or a non-null msg marks the row with status 1. The row index
	  			// comes from the progress bar's tag.
	  			if ((mComic.completeSize == mComic.vedioSize)  || (msg != null)) {
	  				mComic.mStatus = 1;
	  				mComicList.set((Integer) pr.getTag(), mComic);
	  				mAdapter.notifyDataSetChanged();
				}
			}
	    } 
  	}

  	@Override
  	public void onScrolledToBottom() {
  		// A visible footer means the last page was full, so more rows may exist.
  		if (mFooter_View.getVisibility() == View.VISIBLE) {
			getDatas();
		}
  	}

  	@Override
  	public void onClick(View v) {
  		switch (v.getId()) {
  			case R.id.reload_btn :
  				// mIsLoaded is still false here, so the retry asks for row 0 and shows the
  				// full-screen loader again.
  				getDatas();
  				break;
  			default:
  				break;
  		}
  	}

	@Override
	public void showVisibleOne(RecyclerView recyclerView, int newState) {
	}
	
	/**
	 * Stays null until showUI has run.
	 */
	public DowningAdapter getAdapter() {
		return adapter;
	}
	
	private void updateHeaderHeight(float delta) {
        // Grows or shrinks the header by delta. Unless a refresh is running, state 1 marks a
        // header pulled past its full height and state 0 one below it.
        mHeaderView.setVisiableHeight((int) delta
                + mHeaderView.getVisiableHeight());
        if (!mPullRefreshing) { // not refreshing, just update
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                mHeaderView.setState(1);
            } else {
                mHeaderView.setState(0);
            }
        }
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        // A header that is already hidden needs no reset.
        if (height == 0) // not visible.
            return;
        // refreshing and header isn't shown fully. do nothing.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0;
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        // Whatever the state, the header ends at height 0.
        mScrollBack = SCROLLBACK_HEADER;
        // the header is always collapsed completely
        mHeaderView.setVisiableHeight(0);
    }

    public void stopRefresh() {
        // Does nothing unless a pull refresh is in progress.
        if (mPullRefreshing == true) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
    }
    
    /**
     * Marking the list as loaded keeps the full-screen loader hidden. While a request is running
     * the refresh is skipped; otherwise the list is cleared and loaded again from row 0.
     */
    private void onRefresh() {
    	mIsLoaded = true;
    	if (mIsLoadFlags) {
    		return;
    	}
    	mComicList.clear();
    	// The adapter is notified before the request, so the old rows disappear while the new page
    	// loads.
    	mAdapter.notifyDataSetChanged();
    	getDatas();
    }
    
    /**
     * Receives raw touch events from DownloadActivity and turns vertical drags at the top of the
     * list into header growth and refresh.
     */
    private DownloadActivity.MyOnTouchListener mTouchListener = new DownloadActivity.MyOnTouchListener() {

    	@Override
    	public boolean onTouch(MotionEvent ev) {
			// -1 means no previous Y position, so the first event seeds it.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Each move registers a one-shot layout listener that records the content height
				// of the header. That height is the threshold for state 1 and for starting a
				// refresh.
				mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				        @Override
				        public void onGlobalLayout() {
				            mHeaderViewHeight = mHeaderViewContent.getHeight();
				            mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				        }
				    });
			
				// The movement since the last event, for example 90px down, grows the header by 90
				// / 1.8 = 50px.
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				
				int firstItem = ((LinearLayoutManager) mRecycler_View.getLayoutManager()).findFirstVisibleItemPosition();
				
				// Positions 0 and 1 cover the header and the first row, so the header reacts only
				// near the top of the list.
				if (firstItem == 0 || firstItem == 1) {
					// A hidden header is opened only by a downward drag. Once it is open, drags in
					// either direction resize it.
					if (mHeaderView.getVisiableHeight() > 0 || deltaY > 0) {
						updateHeaderHeight(deltaY / OFFSET_RADIO);
					}
				}
				break;
			default:
				// Any action other than down or move ends the gesture and clears the last Y
				// position.
				mLastY = -1; // reset
				firstItem = ((LinearLayoutManager) mRecycler_View.getLayoutManager()).findFirstVisibleItemPosition();
				if (firstItem == 0) {// position is 0.
					// Refresh starts only if the header was pulled beyond its full content height
					// while the top of the list is showing.
					if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {// visiable 
						mPullRefreshing = true;
						mHeaderView.setState(2);
						onRefresh();
					}
				}
				// Without a refresh the header snaps back to height 0. During a refresh it stays
				// until stopRefresh runs from onAfter.
				if (!mPullRefreshing) {
					resetHeaderHeight();
				}
				break;
			}
			// Returning true reports every event as handled to the activity.
			return true;
    	}
		};
}
