/*
 * Lets the user edit the text entries of the current DIY template and write them back to the
 * template's numbered .so files. The ChildSoInfo list comes from SightDao, is shown through
 * TextEditingAdapter, and survives recreation through the saved-instance bundle. A stored
 * "istextedit" flag in DiyData marks changes that have not been written: clearing sets it and a
 * finished write-back resets it. Back, save and the bottom bar read the flag to decide whether to
 * prompt, rewrite files first, or go straight on. Background threads do the clearing and writing
 * and report to mHandler, which updates the UI.
 */
package com.norrorix.album.store.a.diy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.TextEditingAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.ChildSoInfo;
import com.norrorix.album.store.db.diy.SightDao;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.BackDialogHelper;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.diy.textedit.TextEditHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 文字编辑界面
 */
public class TextEditingActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout mBack_View,oprateView;

	private RecyclerView mRecycler_View;

	private TextView mClear_Text;

	private LinearLayout mBottom_View;

	private TextEditingAdapter mAdapter;

	/**
	 * Read from TemplateDao; its soCount tells updateText how many .so files to rewrite, and it is
	 * passed on to CheckLocalVersionThread.
	 */
	private Comic mComic;

	/**
	 * Progress dialog for the running background job; created before the thread starts, then
	 * dismissed and set to null by mHandler when the job reports back.
	 */
	private WaitDialog mWaitDialog;

	/**
	 * Shared by the adapter, the clear thread and the write-back thread; replaced as a whole on a
	 * fresh start or restore, and showUI attaches no adapter when it is null.
	 */
	private ArrayList<ChildSoInfo> mChildList = new ArrayList<ChildSoInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textediting);
		getIntentData();
		initUI();
		addEventListener();
		// Only a fresh start reads the list from SightDao and resets "istextedit", so back and save
		// treat it as unchanged; on recreation, onRestoreInstanceState supplies the saved list, edits
		// and flag kept, and calls showUI itself.
		if (savedInstanceState == null) {
			DiyData.getIntance().insertBooleanData(this, "istextedit",false);
			mChildList = SightDao.getInstan(this).getChildLists();
			showUI();
		}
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the list is saved: the template is re-read in onCreate and the edit flag lives in
		// DiyData, so both outlast the bundle anyway.
		outState.putSerializable("mChildList", mChildList);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate skipped its fresh-start branch on recreation, so this is where the restored
		// list gets its adapter.
		mChildList = (ArrayList<ChildSoInfo>)savedInstanceState.getSerializable("mChildList");
		showUI();
	}

	/**
	 * 获取传递过来的数据
	 */
	private void getIntentData() {
		//获取当前漫画的宿主信息
		mComic = TemplateDao.getInstan(this).getTemplate();
	}
	
	/**
	 * 初始化控件
	 */
	private void initUI() {
		mBack_View =(RelativeLayout) findViewById(R.id.back_view);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.jm_textedit_str);
		mClear_Text = (TextView) findViewById(R.id.clear_text);
		oprateView = (RelativeLayout) findViewById(R.id.operate_view);
		oprateView.setVisibility(View.VISIBLE);
		TextView operateTv = (TextView) findViewById(R.id.operate_text);
		operateTv.setText(R.string.jm_save_str);
		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
	}
	
	/**
	 * 添加点击事件
	 */
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mClear_Text.setOnClickListener(this);
		mBottom_View.setOnClickListener(this);
		oprateView.setOnClickListener(this);
	}
	
	/**
	 * 显示UI
	 */
	private void showUI() {

		mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
		if(mChildList != null) {
			mAdapter = new TextEditingAdapter(this, mChildList);
			mRecycler_View.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void onBackPressed() {
		// With unsaved edits a confirmation dialog takes over; otherwise the screen closes with
		// the same slide-out used after saving.
		boolean flag = DiyData.getIntance().getBoolean(this, "istextedit",false);
		if(flag) {
			new BackDialogHelper().showBackDialog(this);
		}else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that come too soon after the previous one are dropped, so a quick double tap does
		// not start two write-back threads.
		if(!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.back_view:
					this.onBackPressed();
					break;
				case R.id.operate_view:
					// 1 means save and close; 2, from the bottom bar, means save and then continue
					// with CheckLocalVersionThread.
					updateText(1);
					break;
				case R.id.bottom_view:
					updateText(2);
					break;
				case R.id.clear_text:
					CommonHelper.getIntance().hideSoftInputView(this);
					final NormalDialog dialog = new NormalDialog(this);
					dialog.setTitle(R.string.jm_prompt_tips_str);
					dialog.setMessage(R.string.jm_clear_message_str);
					dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							mWaitDialog = new WaitDialog(TextEditingActivity.this);
							mWaitDialog.setMessage(R.string.jm_clear_words_dialog_str);
							mWaitDialog.setCancelable(false);
							new Thread() {
								@Override
								public void run() {
									// Blanks both the stored texts and the in-memory list, then
									// marks the data as edited so leaving prompts and saving
									// rewrites the .so files.
									SightDao.getInstan(TextEditingActivity.this).clearChildText();
									DiyData.getIntance().insertBooleanData(TextEditingActivity.this,"istextedit",true);
									for(int i =0;i<mChildList.size();i++) {
										mChildList.get(i).childtext ="";
									}
									// UI work is left to mHandler because this runs off the main
									// thread.
									mHandler.sendEmptyMessage(1);
								}
							}.start();
						}
					});
					dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					break;
			}
		}
	}
	
	/**
	 * 更新SO文件里面的文字
	 * @param clickType
	 */
	private void updateText(final int clickType) {

		// With no edits there is nothing to write, so the action happens at once; with edits the
		// files are rewritten first and mHandler finishes the same action afterwards.
		boolean flag = DiyData.getIntance().getBoolean(this, "istextedit",false);
		if( !flag ) {
			if(clickType == 1) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}else {
				new CheckLocalVersionThread(this, mComic, 2).start();
			}
		}else {
			mWaitDialog = new WaitDialog(TextEditingActivity.this);
			mWaitDialog.setMessage(R.string.jm_handle_words_dialog_str);
			mWaitDialog.setCancelable(false);
			new Thread() {
				@Override
				public void run() {
					int k = 0;
					// Files are numbered from 1 to soCount, e.g. soCount 3 gives s1.so, s2.so and
					// s3.so in the temp directory; k is fed back into each call, so the value
					// returned for one file is the starting value for the next.
					for(int i =1;i<=mComic.soCount;i++) {
						File file = new File(ConstansInfo.getTEMP_FILE(TextEditingActivity.this)+"s"+i+".so");
						k= TextEditHelper.getIntance().updateChildText(TextEditingActivity.this,file,mChildList,k);
					}
					Message message = Message.obtain();
					message.what = 2;
					// arg1 carries clickType so the handler knows whether to close or continue.
					message.arg1 = clickType;
					mHandler.sendMessage(message);
					super.run();
				}
			}.start();
		}
	}
	
	/**
	 * Created while the activity is constructed, so messages are handled on the main thread: 1
	 * follows a clear, 2 follows a write-back.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				Util.toastMessage(TextEditingActivity.this, "清空成功");
				break;
			case 2:
				// The files now match the list, so the flag is reset and a later back press closes
				// without prompting.
				DiyData.getIntance().insertBooleanData(TextEditingActivity.this, "istextedit", false);
				int type = msg.arg1;
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				if(type == 1) {
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else {
					new CheckLocalVersionThread(TextEditingActivity.this, mComic, 2).start();
				}
				break;
			}
		}
	};
}
