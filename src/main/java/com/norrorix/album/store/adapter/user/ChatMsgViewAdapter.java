/*
 * List adapter for a chat conversation that uses two row layouts. Messages with msgtype 0 use the
 * right-hand layout and the sender-status handling. Any other msgtype uses the left-hand layout.
 * For a pending outgoing message (issuccess 0), getView starts a DLThread and registers it in the
 * shared ThreadManager under the message md5, so re-binding the row does not start a second
 * thread. A date header is shown only when a message's formatted date differs from the previous
 * message's. Tapping an avatar opens either the main screen or the other user's page, and a long
 * press on the text opens ChatMsgDialog.
 */
package com.norrorix.album.store.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.user.OtherUserChapterIdActivity;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.msg.DLThread;
import com.norrorix.album.store.msg.ThreadManager;
import com.norrorix.album.store.myui.ChatMsgDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.date.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {
	private Context mContext;
	
	private List<MessageInfo> mMessageList;
	
	private ThreadManager mThreadManager;
	private DisplayImageOptions mUserOptions; // 用户图片配置
	private ListView mListView;
	public ChatMsgViewAdapter(Context mContext, ListView mListView, List<MessageInfo> mMessageList) {
		this.mContext = mContext;
		this.mListView = mListView;
		this.mMessageList = mMessageList;
		// Singleton registry of running send threads, keyed by message md5.
		mThreadManager = ThreadManager.getInstantce();
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
	}
	@Override
	public int getCount() {
		return mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	// 这里getItemViewType()与getViewTypeCount()两个方法是为了区分两种item的类型从而执行不同的加载item布局的过程
	@Override
	public int getItemViewType(int position) {
		MessageInfo mMessageInfo = mMessageList.get(position);
		// Maps msgtype nonzero to 0 and msgtype zero to 1. The result must stay within [0,
		// getViewTypeCount()), and it must agree with the layout chosen in getView, so that a
		// recycled view always has the matching layout.
		return mMessageInfo.msgtype != 0 ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageInfo mMessageInfo = mMessageList.get(position);
		ViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			if (mMessageInfo.msgtype != 0) { // 根据查询得到是否是对方还是自己的然后加载不同的模板
				view = LayoutInflater.from(mContext).inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				view = LayoutInflater.from(mContext).inflate(R.layout.chatting_item_msg_text_right, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
			viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
			viewHolder.iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
			viewHolder.loadImage = (ImageView) view.findViewById(R.id.loadImage);
			// The loadImage drawable in both layouts must be an AnimationDrawable, or this cast
			// throws.
			viewHolder.animationDrawable = (AnimationDrawable) viewHolder.loadImage.getDrawable();
			viewHolder.warnImage = (ImageView) view.findViewById(R.id.warnImage);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		if (mMessageInfo.msgtype == 0) { // 处理发送的消息
			// fullavatarimgurl must not be null. An empty URL or one ending in '/' gets the
			// default round avatar.
			if (mMessageInfo.fullavatarimgurl.endsWith("/") || mMessageInfo.fullavatarimgurl.length() <= 0) { // 最后一个为/说明图片地址为空或者图片地址的长度小于等于0
				viewHolder.iv_userhead.setImageResource(R.mipmap.circleimage);
			} else {
				ImageLoader.getInstance().displayImage(mMessageInfo.fullavatarimgurl, viewHolder.iv_userhead, mUserOptions);
			}
			// issuccess 0 means pending: the spinner is shown. 2 means failed: the warning icon is
			// shown. 1 means sent: neither is shown.
			if (mMessageInfo.issuccess == 0) {
				viewHolder.warnImage.setVisibility(View.GONE);
				viewHolder.loadImage.setVisibility(View.VISIBLE);
				viewHolder.animationDrawable.start();
				if (!mThreadManager.isExist(mMessageInfo.md5)) {
					// The thread receives the adapter, the list, the position and the spinner
					// views so it can report its outcome back to this row.
					DLThread mThread = new DLThread(mContext, this, viewHolder.loadImage,
							viewHolder.animationDrawable, mMessageList, position);
					// The thread is registered before it starts, so a re-bind while it runs finds
					// it through isExist and starts no duplicate.
					mThreadManager.addThread(mMessageInfo.md5, mThread);
					mThread.start();
				} else {
					mThreadManager.getThreadByKey(mMessageInfo.md5);
				}

			} else if (mMessageInfo.issuccess == 2) {
				viewHolder.loadImage.setVisibility(View.GONE);

				viewHolder.warnImage.setVisibility(View.VISIBLE);
			} else if (mMessageInfo.issuccess == 1) {

				viewHolder.loadImage.setVisibility(View.GONE);
				viewHolder.warnImage.setVisibility(View.GONE);
			}

		} else { // 处理接收的消息
			// Same default-avatar rule, using the other party's URL field.
			if (mMessageInfo.fullfavatarimgurl.endsWith("/") || mMessageInfo.fullfavatarimgurl.length() <= 0) { // 最后一个为/说明图片地址为空或者图片地址的长度小于等于0
				viewHolder.iv_userhead.setImageResource(R.mipmap.circleimage);
			} else {
				ImageLoader.getInstance().displayImage(mMessageInfo.fullfavatarimgurl, viewHolder.iv_userhead, mUserOptions);
			}
		}
		// 设置发送时间
		if (mMessageInfo.addtime.length() != 0) {
			// Two consecutive messages whose addtime values format to the same string show the
			// header only on the first. Row 0 always shows its header.
			String currentSendtime = DateUtil.getDate(mMessageInfo.addtime);
			if (position == 0) { // 如果是第一个item，显示发送时间
				viewHolder.tvSendTime.setVisibility(View.VISIBLE);
				viewHolder.tvSendTime.setText(currentSendtime);
			} else { // 如果不是第一个item，和前一个item进行时间比较
				// This reads the previous message's addtime even if it is empty, so
				// DateUtil.getDate must accept that.
				MessageInfo previousMessageInfo = mMessageList.get(position - 1);
				String previousSendtime = DateUtil.getDate(previousMessageInfo.addtime);
				if (currentSendtime.equals(previousSendtime)) { // 如果时间相同，隐藏时间
					viewHolder.tvSendTime.setVisibility(View.GONE);
				} else { // 如果时间不同，显示发送时间
					viewHolder.tvSendTime.setVisibility(View.VISIBLE);
					viewHolder.tvSendTime.setText(currentSendtime);
				}
			}
		} else {
			viewHolder.tvSendTime.setVisibility(View.GONE);
		}
		viewHolder.tvContent.setText(mMessageInfo.smscontent);
		// Listeners are recreated on each bind so they carry the row's current position.
		viewHolder.iv_userhead.setOnClickListener(new UserHeadOnClickImpl(position));
		viewHolder.tvContent.setOnLongClickListener(new OnLongClickImpl(mMessageInfo, position));
		return view;
	}
	class OnLongClickImpl implements View.OnLongClickListener {
		private int position;
		public OnLongClickImpl(MessageInfo messageInfo, int position) {
			this.position = position;
		}
		@Override
		public boolean onLongClick(View view) {
			addDialog(position);
			// Returning false leaves the long press unconsumed.
			return false;
		}
		public void addDialog(int position) {
			// mContext must be an Activity. The dialog gets the list, adapter and position so it
			// can act on this message.
			new ChatMsgDialog((Activity) mContext, mListView,
					ChatMsgViewAdapter.this,
					mMessageList, position);
		}
	}
//访问用户
	private class UserHeadOnClickImpl implements View.OnClickListener {
		private int position;
		public UserHeadOnClickImpl(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			Intent intent;
			MessageInfo mMessageInfo = mMessageList.get(position);
			int isComMsg = mMessageInfo.msgtype;
			intent = new Intent();
			// For a message with msgtype 0, the "ismyself" flag is stored as true and MainActivity
			// is brought forward with CLEAR_TOP. Otherwise the sender's fuid is passed as
			// "otheruserid" to the other user's page.
			if (isComMsg == 0) {
				DiyData.getIntance().insertBooleanData(mContext, "ismyself", true);
				intent = new Intent(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent.putExtra("otheruserid", mMessageInfo.fuid);
				intent.setClass(mContext, OtherUserChapterIdActivity.class);
			}
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	// 两种item的类型
	public interface IMsgViewType {
		/**
		 * These constants double as the view-type values returned by getItemViewType.
		 */
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
	/**
	 * Cached row views. warnImage and loadImage come from both layouts, so both layouts must
	 * define those ids.
	 */
	public class ViewHolder {
		public ImageView iv_userhead;
		public TextView tvSendTime;
		public TextView tvContent;
		public TextView tvUserName;
		public boolean isComMsg = true;
		public ImageView loadImage; // 正在加载动画图片
		public AnimationDrawable animationDrawable; // 加载动画
		public ImageView warnImage; // 发送失败提示图片
	}
}
