/*
 * Waits in the background for one message's send status by polling MsgDao with the message's md5.
 * It checks every 500 ms, at most 61 times (about 30 seconds), and passes the outcome to its
 * Handler. The Handler hides the loading image, drops the ThreadManager entry, sets the
 * "hasnewmsg" flag, and stores the final status in the database and the shared message list.
 */
package com.norrorix.album.store.msg;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.norrorix.album.store.adapter.user.ChatMsgViewAdapter;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.db.MsgDao;
import com.norrorix.album.store.utils.DiyData;

import java.util.List;

public class DLThread extends Thread{

	public Context mContext;
	public ThreadManager mThreadManager;
	private ChatMsgViewAdapter mAdapter;
	public ImageView mLoadImage;
	public AnimationDrawable mAnimationDrawable;
	public List<MessageInfo> mMessageList;
	public MessageInfo mMessageInfo = new MessageInfo();
	private int mPosition;

	public DLThread(Context mContext, ChatMsgViewAdapter mAdapter,
			ImageView mLoadImage,
			AnimationDrawable mAnimationDrawable, List<MessageInfo> mMessageList,
			int mPosition) {
		super();
		this.mContext = mContext;
		this.mAdapter = mAdapter;
		this.mLoadImage = mLoadImage;
		this.mAnimationDrawable = mAnimationDrawable;
		this.mMessageList = mMessageList;
		this.mPosition = mPosition;

		// Replaces the default MessageInfo with the list entry, so mPosition must be a valid index
		// when the thread is constructed.
		this.mMessageInfo = mMessageList.get(mPosition);
		mThreadManager = ThreadManager.getInstantce();

	}

	@Override
	public void run() {
		// A status of -1 ends polling with no message. A status of 1 sends what=1. If the status
		// is still pending after the sleep at i==0, what=2 is sent. An interrupt only skips that
		// iteration's sleep.
		for(int i = 60 ; i>=0 ;i--){
			try {
				int issuccess = MsgDao.getInstan(mContext).getIsSuccess(mMessageInfo.md5);
				if(issuccess==-1){
					break;
				}
				if(issuccess == 1){
					handler.sendEmptyMessage(1);
					break;
				}
				Thread.sleep(500);
				if(i==0){
					handler.sendEmptyMessage(2);
					break;
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		super.run();
	}

	/**
	 * Created in the constructor, so the DLThread must be built on a thread that has a Looper;
	 * run() itself never touches views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			DiyData.getIntance().insertBooleanData(mContext, "hasnewmsg", true);
			if(mThreadManager.isExist(mMessageInfo.md5)){
				mThreadManager.removeThreadByKey(mMessageInfo.md5);
			}
			mLoadImage.setVisibility(View.GONE);
			mAnimationDrawable.stop();
			switch(msg.what){
				case 1:
					mMessageInfo.issuccess=1;
					MsgDao.getInstan(mContext).updateIssuccess(1,mMessageInfo.md5);
					break;
				case 2:
					mMessageInfo.issuccess=2;
					MsgDao.getInstan(mContext).updateIssuccess(2,mMessageInfo.md5);
					break;
			}
			// The updated entry is written back at the same index before the adapter is told to
			// redraw.
			if(mMessageList!=null&&mMessageList.size()>0){
				mMessageList.set(mPosition, mMessageInfo);
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

}
