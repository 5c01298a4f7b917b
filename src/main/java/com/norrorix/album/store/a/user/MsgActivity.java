/*
 * Runs a chat with one other user, whose uid, name and avatar arrive as intent extras, for the
 * user whose uid is saved as "loginuid". MyThread copies the shown list and has InfoDao fill that
 * copy off the main thread, then posts it to handler. On the main thread, handler appends any
 * messages added in the meantime and rebinds or refreshes the list. A header row is shown only
 * when the row count is a nonzero multiple of 15, and coming to rest at the top while it is
 * visible starts another load. Sending shows the message at once, then hands it to SendDataThread.
 * The list, scroll spot, mYCount and draft text survive recreation.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.user.ChatMsgViewAdapter;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.db.InfoDao;
import com.norrorix.album.store.msg.MessageHelper;
import com.norrorix.album.store.msg.thread.SendDataThread;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 聊天界面
 * 
 * @ClassName: MsgActivity
 */
public class MsgActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

	public static MsgActivity mIntance;
	private RelativeLayout mBack_View;
	public ListView mListView;
	private View mHeadView;
	private AnimationDrawable mAnimationDrawable;
	public ArrayList<MessageInfo> mMessageList = new ArrayList<MessageInfo>();
	public EditText mMsg_Edit;
	public int mScrollPos;// listview当前滑动位置
	public int mScrollTop;
	public ChatMsgViewAdapter mAdapter;
	public String mFuserName = "";
	/**
	 * mLOAD_MORE stays 0 until the header is first shown, then is 1 from then on; it picks the
	 * handler branch and the pause in MyThread. mYCount is the list size at the moment the latest
	 * load copied it.
	 */
	public int mLoginUid, mFuid, mLOAD_MORE, mYCount;
	/**
	 * 50 dp in pixels, so a density of 2.0 gives 100. Used as negative top padding to hide the
	 * header and as the offset when repositioning after a load-more.
	 */
	public int mHeadViewHeight;
	public String mFavatarImgUrl = "", mMsgText = "";
	private Button mSend_Btn;
	/**
	 * Set when a scroll starts a load and cleared in handler, so repeated idle events at the top
	 * start no second load. The first load from onCreate does not set it.
	 */
	private boolean mLoadFlags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qq);
		super.onCreate(savedInstanceState);
		// 获取参数
		getIntentData();
		initUI();
		addEventListener();
		// On recreation the list comes from onRestoreInstanceState, so no load thread is started.
		if (savedInstanceState == null) {
			// 加载数据
			MyThread myThread = new MyThread();
			myThread.start();
		}
	}

	public static MsgActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
		mIntance = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存数据
		outState.putSerializable("mMessageList", mMessageList);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putInt("mYCount", mYCount);
		outState.putString("mMsgText", mMsgText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 恢复数据
		mMessageList = (ArrayList<MessageInfo>) savedInstanceState.getSerializable("mMessageList");
		mScrollPos = savedInstanceState.getInt("mScrollPos");
		mScrollTop = savedInstanceState.getInt("mScrollTop");
		mYCount = savedInstanceState.getInt("mYCount");
		mMsg_Edit.setText(savedInstanceState.getString("mMsgText"));
		showUI();
		// Header visibility is recomputed from the restored row count.
		showorhideheadLoadView(mMessageList.size());
		mListView.setSelectionFromTop(mScrollPos, mScrollTop);
	}

	private void getIntentData() {
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		mFuid = getIntent().getIntExtra("fuid", 0);
		// 接收端昵称
		mFuserName = getIntent().getStringExtra("fusername");
		mFuserName = Util.bigToName(mFuserName, "用户");
		mFavatarImgUrl = getIntent().getStringExtra("favatarimgurl");
	}

	private void initUI() {
		mIntance = this;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(mFuserName);
		mMsg_Edit = (EditText) findViewById(R.id.comment_edittext);
		mSend_Btn = (Button) findViewById(R.id.comment_button);
		mListView = (ListView) findViewById(R.id.listView);
		// Adds the header only once. It starts hidden because no rows are known yet.
		if (mListView.getHeaderViewsCount() == 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			mHeadView = LayoutInflater.from(this).inflate(R.layout.jm_listview_headload_more_item, null);
			ImageView loadImage = (ImageView) mHeadView.findViewById(R.id.load_progressBar);
			mAnimationDrawable = (AnimationDrawable) loadImage.getDrawable();
			mHeadViewHeight = (int) (50 * dm.density);
			mListView.addHeaderView(mHeadView);
			// 默认展示无
			showorhideheadLoadView(0);
		}
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mSend_Btn.setOnClickListener(this);
		mListView.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mMessageList.size() != 0) {
			View v = mListView.getChildAt(0);
			mScrollTop = v == null ? 0 : v.getTop();
		}
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// idle空闲状态
			mScrollPos = mListView.getFirstVisiblePosition();
			// The header occupies list position 0, so a first visible position of 0 means the
			// header is in view.
			if (mScrollPos == 0) {
				if (mHeadView.getVisibility() == View.VISIBLE) {
					if (!mLoadFlags) {
						mLoadFlags = true;
						mAnimationDrawable.start();
						MyThread myThread = new MyThread();
						myThread.start();
					}
				}
			}
			break;
		}
	}

	// UI 界面
	private void showUI() {
		mAdapter = new ChatMsgViewAdapter(this, mListView, mMessageList);
		mListView.setAdapter(mAdapter);
	}

	// 上啦加载logo 判断显示或隐藏listheadview
	private void showorhideheadLoadView(int len) {
		// For example, 15 or 30 rows show the header; 0, 14 or 16 hide it. Hiding uses both GONE
		// and a negative top padding of one header height.
		if (len == 0 || len % 15 != 0) {
			mHeadView.setVisibility(View.GONE);
			mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
		} else {
			mHeadView.setVisibility(View.VISIBLE);
			mHeadView.setPadding(0, 0, 0, 0);
			mLOAD_MORE = 1;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mLoadFlags = false;
			ArrayList<MessageInfo> loaded = (ArrayList<MessageInfo>) msg.obj;
			// Rows at index mYCount onward were added after MyThread took its copy, such as
			// messages sent during the load. They are moved after the loaded rows so none are
			// lost.
			loaded.addAll(mMessageList.subList(mYCount, mMessageList.size()));
			mMessageList.clear();
			mMessageList.addAll(loaded);
			// On the first load a new adapter is bound and the view jumps to the last row. After a
			// load-more the adapter is kept and only refreshed.
			if (MsgActivity.this.mLOAD_MORE == 0) {
				showUI();
				showorhideheadLoadView(mMessageList.size());
				mListView.setSelection(mMessageList.size() - 1);
			} else {
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
				mAdapter.notifyDataSetChanged();
				showorhideheadLoadView(mMessageList.size() - mYCount);
				// For example, with 15 rows before the load and 15 added, size minus mYCount is
				// 15. The header stays visible and the view goes to setSelectionFromTop(15,
				// mHeadViewHeight).
				mListView.setSelectionFromTop(mMessageList.size() - mYCount, mHeadViewHeight);
			}
		}
	};

	private class MyThread extends Thread {
		@Override
		public void run() {
			if (mLOAD_MORE == 1) {
				try {
					// The 500 ms pause applies only once mLOAD_MORE is 1, so the first load starts
					// at once.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Copied, counted and filled under the DAO's lock, which sending also holds while it stores
			// and lists a message, so the copy's size is the offset of the rows the DAO reads. The size
			// minus mYCount is how many rows this load added.
			ArrayList<MessageInfo> mLoadList;
			synchronized (InfoDao.getInstan(MsgActivity.this)) {
				mLoadList = new ArrayList<MessageInfo>(mMessageList);
				mYCount = mLoadList.size();
				InfoDao.getInstan(MsgActivity.this).getMsgList(MsgActivity.this, mLoginUid, mFuid, mLoadList);
			}
			// handler ignores the what value and reads only obj.
			handler.obtainMessage(1, mLoadList).sendToTarget();
			super.run();
		}
	}

	@Override
	public void onClick(View v) {
		if (FastClickUtil.isFastDoubleClick()) {
			return;
		}
		// The keyboard is hidden for every click that passes the double-click check.
		CommonHelper.getIntance().hideSoftInputView(this);
		switch (v.getId()) {
		case R.id.back_view:// 返回
			onBackPressed();
			break;
		case R.id.comment_button:// 发评论消息
			boolean isExit = UpdateUserInfoDialog.getIntance().checkIsLogin(MsgActivity.this);
			// When the login check fails, the typed text stays in the box and nothing is sent.
			if (!isExit) {
				UpdateUserInfoDialog.getIntance().takeToUpdateInfo(MsgActivity.this);
			} else {
				mMsgText = mMsg_Edit.getText().toString();
				// Only a zero-length text is refused; text of only spaces is sent.
				if (0 == mMsgText.length()) {
					Util.toastMessage(MsgActivity.this, "请先填写消息内容");
					return;
				}
				// UI显示成功发送
				MessageInfo mMessageInfo;
				// Holding the DAO lock keeps this add from landing between MyThread's copy and its
				// read, so handler carries the message over from index mYCount.
				synchronized (InfoDao.getInstan(this)) {
					mMessageInfo = MessageHelper.getIntance().getSendMessageInfo(MsgActivity.this, mFuid, mFuserName,
							mFavatarImgUrl, mMsgText, 0, 0);
					mMessageList.add(mMessageInfo);
				}
				mMsg_Edit.setText("");
				mMsgText = "";
				// The adapter is still null if no load has finished and nothing was restored.
				if (mAdapter == null) {
					showUI();
				} else {
					mAdapter.notifyDataSetChanged();
				}
				mListView.setSelection(mMessageList.size() - 1);
				// 发送消息
				SendDataThread mSendThread = new SendDataThread(MsgActivity.this, 2, mMessageInfo, null);
				
				// The row is already on screen before this thread starts, so the UI does not wait
				// for the send.
				mSendThread.start();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Both the system back key and the back_view click end up here and leave with the same
		// slide-right animation.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
