/*
 * Shows the logged-in user's message list, read from the local store through InfoDao for the uid
 * saved in DiyData under "loginuid". The list is loaded on first creation, and again on resume
 * whenever the "hasnewmsg" flag is set. The scroll listener records the first visible position and
 * its pixel offset. onSaveInstanceState stores those two values with the list and uid, and
 * onRestoreInstanceState rebuilds the adapter and scrolls back to the same spot. mIntance is set
 * in initUI and cleared in onDestroy, so getIntance gives other code the live screen or null.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.user.NotificationAdapter;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.db.InfoDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息界面
 */
public class MainMessageActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

	public static MainMessageActivity mIntance;
	private RelativeLayout mBack_View;
	private ListView mListView;// 消息listview
	private ArrayList<MessageInfo> mMessageList = new ArrayList<MessageInfo>();
	private NotificationAdapter mAdapter;
	/**
	 * Index of the first visible row, updated only when scrolling comes to rest; used with
	 * mScrollTop to restore the position.
	 */
	private int mScrollPos;// listview当前滑动位置
	/**
	 * Pixel top of the first visible child, which is negative when that row is partly scrolled
	 * off. For example, a row 30 px above the list edge gives -30, and restoring calls
	 * setSelectionFromTop(mScrollPos, -30).
	 */
	private int mScrollTop;
	/**
	 * Stays 0 when "loginuid" was never stored, and the store is then queried with uid 0.
	 */
	private int mLoginUid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainmessage);
		initUI();
		addEventListener();
		// With a saved state, onRestoreInstanceState supplies the uid and list after onCreate
		// returns, so the store is not read here.
		if (savedInstanceState == null) {
			// 从本地取数据
			mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
			notifyData();
		}
	}

	public static MainMessageActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (DiyData.getIntance().getBoolean(this, "hasnewmsg", false)) {// 有新消息时重新加载
			// The flag is cleared before reloading, so a later resume with no new messages keeps
			// the current list.
			DiyData.getIntance().insertBooleanData(this, "hasnewmsg", false);
			notifyData();
		}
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
		outState.putInt("mLoginUid", mLoginUid);
		outState.putSerializable("mMessageList", mMessageList);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 恢复数据
		mLoginUid = savedInstanceState.getInt("mLoginUid");
		// The cast relies on onSaveInstanceState having stored an ArrayList of MessageInfo under
		// this key.
		mMessageList = (ArrayList<MessageInfo>) savedInstanceState.getSerializable("mMessageList");
		mScrollPos = savedInstanceState.getInt("mScrollPos");
		mScrollTop = savedInstanceState.getInt("mScrollTop");
		showUI();
		// Runs after showUI, because setting a new adapter resets the list to its top.
		mListView.setSelectionFromTop(mScrollPos, mScrollTop);
	}

	private void initUI() {
		mIntance = this;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.jm_my_msg_str);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setDividerHeight(0);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mListView.setOnScrollListener(this);
	}

	public void notifyData() {
		// Empties the old list object; the list returned by the DAO then replaces the field, and
		// showUI wraps it in a new adapter.
		mMessageList.clear();
		mMessageList = InfoDao.getInstan(this).getMainMsgList(this, mLoginUid);
		// An empty result still reaches showUI, so any earlier rows disappear from the screen.
		if (mMessageList.size() == 0) {
			Util.toastMessage(this, "暂无消息");
		}
		showUI();
	}

	private void showUI() {
		mAdapter = new NotificationAdapter(this, mMessageList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mMessageList.size() != 0) {
			// getChildAt(0) can be null before any row is laid out; the offset then falls back to
			// 0.
			View v = mListView.getChildAt(0);
			mScrollTop = v == null ? 0 : v.getTop();
		}
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// idle空闲状态
			mScrollPos = mListView.getFirstVisiblePosition();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (FastClickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:// 返回
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}

	/**
	 * Returns every task, out of at most 100, whose base and top activities both belong to the
	 * package of the current foreground task. The result is empty unless that package equals the
	 * app's own package string.
	 */
	private List<RunningTaskInfo> GetCurrentActivity() {
		final ActivityManager mAm = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> taskList = mAm.getRunningTasks(100);
		List<RunningTaskInfo> taskInfos = new ArrayList<RunningTaskInfo>();
		ComponentName cn = mAm.getRunningTasks(1).get(0).topActivity;
		String packageName = cn.getPackageName();
		for (RunningTaskInfo rti : taskList) {
			// 获取当前任务栈中的所有任务栈，找到属于我们自己的任务栈
			if (packageName != null && packageName.equals("com.norrorix.album.store")
					&& rti.baseActivity.getPackageName().equals(packageName) && rti.topActivity.getPackageName().equals(packageName)) {
				RunningTaskInfo info = new RunningTaskInfo();
				info = rti;
				taskInfos.add(info);
			}
		}
		return taskInfos;
	}

	@Override
	public void onBackPressed() {
		List<RunningTaskInfo> taskInfos = new ArrayList<RunningTaskInfo>();
		taskInfos = GetCurrentActivity();
		// 所有分支都直接关闭当前界面
		if (taskInfos.size() == 1) {
			String topactivity = taskInfos.get(0).topActivity.getClassName();
			String baseactivity = taskInfos.get(0).baseActivity.getClassName();
			if (topactivity != null && baseactivity.equals(topactivity)) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

}
