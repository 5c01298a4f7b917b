/*
 * Shows an action menu for one private message in a chat list, with a resend row offered only for
 * messages whose issuccess is 2, and a delete row. Resend removes the stored row under the old
 * md5, gives the message a new time, status 0 and md5, stores it through InfoDao, moves it to the
 * end of the caller's list and starts a SendDataThread. Delete asks for confirmation in a
 * NormalDialog, drops any pending send thread for the message, removes its row and its list entry,
 * and refreshes MainMessageActivity if it exists. The list, adapter and ListView belong to the
 * caller and are changed in place, using the position fixed at construction.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.MainMessageActivity;
import com.norrorix.album.store.adapter.user.ChatMsgViewAdapter;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.db.InfoDao;
import com.norrorix.album.store.db.MsgDao;
import com.norrorix.album.store.msg.ThreadManager;
import com.norrorix.album.store.msg.TimeHelper;
import com.norrorix.album.store.msg.thread.SendDataThread;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.fileutil.MD5Util;

import java.util.List;

/**
 * 私信弹出框
 * 
 * 
 */
public class ChatMsgDialog implements View.OnClickListener {

	private Context mContext;
	private AlertDialog mAlertDialog;
	private LinearLayout mSend_View;
	private LinearLayout mDelete_View;
	private MessageInfo mMessageInfo;
	private List<MessageInfo> mMessageList;
	private ChatMsgViewAdapter mAdapter;
	private int mPosition;
	private ListView mListView;
	private ThreadManager mThreadManager;
	private View mUnderline_View;

	public ChatMsgDialog(Context context, ListView listView,
                         ChatMsgViewAdapter adapter, List<MessageInfo> MessageList,
                         int position) {
		this.mContext = context;
		this.mListView = listView;
		this.mAdapter = adapter;
		this.mMessageList = MessageList;
		this.mPosition = position;
		// The position must be a valid index. The message is read once here, and both actions
		// later work on this object and on mPosition.
		this.mMessageInfo = MessageList.get(position);

		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.setCancelable(true);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.show();

		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.layout_msg_dialog_item);

		mSend_View = (LinearLayout) window.findViewById(R.id.send_view);
		mUnderline_View = window.findViewById(R.id.underline_view);
		mDelete_View = (LinearLayout) window.findViewById(R.id.delete_view);
		// The title and the other sections of the shared layout are hidden, so only the send and
		// delete rows remain.
		window.findViewById(R.id.title).setVisibility(View.GONE);
		window.findViewById(R.id.sendlayout).setVisibility(View.GONE);
		window.findViewById(R.id.sendview).setVisibility(View.GONE);
		window.findViewById(R.id.deletelayout).setVisibility(View.GONE);

		mSend_View.setOnClickListener(this);
		mDelete_View.setOnClickListener(this);

		// Only a message with issuccess equal to 2 gets the resend row and its underline. Any
		// other value leaves the delete row alone.
		if (mMessageInfo.issuccess == 2) {
		    mSend_View.setVisibility(View.VISIBLE);
		    mUnderline_View.setVisibility(View.VISIBLE);
        } else {
		    mSend_View.setVisibility(View.GONE);
		    mUnderline_View.setVisibility(View.GONE);
        }

		// The thread manager is needed only by delete, to stop a send still registered under the
		// message's md5.
		mThreadManager=ThreadManager.getInstantce();

	}

	public void dismiss() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// A quick second tap is ignored. Otherwise the menu closes before either action runs.
		if (!FastClickUtil.isFastDoubleClick()) {
			if (mAlertDialog != null && mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}
			switch (v.getId()) {
			case R.id.send_view:
				// The old row must be deleted while md5 still holds the old key. Once md5 is
				// reassigned below, that row could no longer be found.
				MsgDao.getInstan(mContext).deleteMsgByMd5(mMessageInfo.md5);
				mMessageInfo.addtime = TimeHelper.getIntance().getTime();
				mMessageInfo.issuccess = 0;
				// The new key is built from "2-", the content, the new addtime and a fixed suffix,
				// so a resent copy gets a key different from the failed one.
				mMessageInfo.md5 = MD5Util.encode("2-"
						+ mMessageInfo.smscontent + "-" + mMessageInfo.addtime
						+ "-YOUR_MESSAGE_SALT");
				InfoDao.getInstan(mContext).insertInfo(mContext, mMessageInfo);
				// The message is moved, not duplicated. For example, with 5 items and position 1
				// it is removed from index 1 and appended at index 4, and the list scrolls to
				// index 4.
				if (mMessageList.size() > 0) {
					mMessageList.remove(mPosition);
					mMessageList.add(mMessageInfo);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mMessageList.size() - 1);
				}
				// 发送信息
				new SendDataThread(mContext, 2, mMessageInfo, null).start();
				break;
			case R.id.delete_view:
			    // This cast means the context must be an Activity.
			    final NormalDialog normalDialog=new NormalDialog((Activity) mContext);
				normalDialog.setTitle(R.string.jm_prompt_tips_str);
				normalDialog.setMessage(R.string.jm_delete_message_str);

				normalDialog.setPositiveButton(R.string.jm_sure_str,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						normalDialog.dismiss();
						// Removing the registered thread keeps a pending send for this md5 from
						// running after the message is deleted.
						if (mThreadManager.isExist(mMessageInfo.md5)){
							mThreadManager.removeThreadByKey(mMessageInfo.md5);
						}
						if (mMessageList.size() > 0) {
							// 删除该私信
							MsgDao.getInstan(mContext).deleteMsgByMd5(mMessageInfo.md5);
							if (mMessageList.size() > 0) {
								mMessageList.remove(mPosition);
								mAdapter.notifyDataSetChanged();

								// The activity instance is read through a static getter and may be
								// null when that screen is not alive.
								if (MainMessageActivity.getIntance()!=null){
									MainMessageActivity.getIntance().notifyData();
								};
							}
						}
					}
				});

				normalDialog.setNegativeButton(R.string.jm_cancel_str,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						normalDialog.dismiss();
					}
				});

				break;
			}
		}
	};

}
