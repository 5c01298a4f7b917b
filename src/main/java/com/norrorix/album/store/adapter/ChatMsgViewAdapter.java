/*
 * Binds a chat conversation to a ListView with two row layouts: msgtype 0 marks the user's own
 * message (right layout) and any other value a received one (left layout). Own messages with
 * issuccess 0 show an animated load icon and get a DLThread, registered in ThreadManager under the
 * message md5 so a rebind does not start a second one; issuccess 2 shows a warning icon. A date
 * header appears only when the formatted date differs from the previous row's. Tapping an avatar
 * opens MainActivity for own messages or OtherUserChapterIdActivity with the sender's id;
 * long-pressing the text builds a ChatMsgDialog.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.OtherUserChapterIdActivity;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.msg.DLThread;
import com.norrorix.album.store.msg.ThreadManager;
import com.norrorix.album.store.myui.ChatMsgDialog;
import com.norrorix.album.store.utils.date.DateUtil;
import com.norrorix.album.store.utils.GetNormalInfo;

import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * These values double as view-type indexes, so they must stay within 0 to getViewTypeCount() -
	 * 1.
	 */
	public static interface IMsgViewType
	{
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private List<MessageInfo> coll;
	private LayoutInflater mInflater;
	private ChatMsgDialog msgDialog;
	private Context context;
	ImageLoader imageLoader;
	private ListView listView;
	GetNormalInfo normalInfo;
	private ThreadManager manager;

	public ChatMsgViewAdapter(Context context, List<MessageInfo> coll, ListView listView) {
		this.coll = coll;
		this.context = context;
		this.listView = listView;
		mInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
        normalInfo = new GetNormalInfo();
        manager = ThreadManager.getInstantce();
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The mapping is inverted: msgtype 0 maps to IMVT_TO_MSG (1), and every other msgtype maps to
	 * IMVT_COM_MSG (0).
	 */
	@Override
	public int getItemViewType(int position) {
		MessageInfo entity = coll.get(position);
		return entity.msgtype == 0 ? IMsgViewType.IMVT_TO_MSG : IMsgViewType.IMVT_COM_MSG;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageInfo entity = coll.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// A recycled convertView comes from the same view-type bucket, so this layout choice
			// must agree with getItemViewType. msgtype 0 uses the right layout; every other value
			// uses the left one.
			if (entity.msgtype != 0) {
				// 别人发送的信息
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			}else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			viewHolder.loadImage = (ImageView) convertView.findViewById(R.id.loadImage);
            // In both layouts, loadImage's drawable must be an AnimationDrawable, or this cast
            // throws.
            viewHolder.animationDrawable = (AnimationDrawable)viewHolder.loadImage.getDrawable();
            viewHolder.warnImage = (ImageView) convertView.findViewById(R.id.warnImage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 自动发送，头像是自己的，收到信息头像是对方的
		if (entity.msgtype == 0) {

			// An empty avatarimgurl falls back to the default circle image; when it is set, the
			// separate full URL field is the one loaded.
			if (entity.avatarimgurl.length() != 0) {
				imageLoader.DisplayHeadPhotoImage(entity.fullavatarimgurl, (Activity) context, viewHolder.iv_userhead);
			} else {
				viewHolder.iv_userhead.setImageDrawable(context.getResources().getDrawable(R.drawable.circleimage));
			}
			// An issuccess other than 0, 1 or 2 leaves both icons as the recycled row had them.
			if (entity.issuccess == 0) {
				viewHolder.warnImage.setVisibility(View.GONE);
				viewHolder.loadImage.setVisibility(View.VISIBLE);
                viewHolder.animationDrawable.start();
                //取得线程
                if (!manager.isExist(entity.md5)) {
                    // Keying by md5 means a message already sending keeps its existing thread when
                    // its row is rebound or scrolled back into view; only the first bind starts
                    // one.
                    DLThread dThread = new DLThread(entity, viewHolder.animationDrawable, viewHolder.loadImage,coll, position, this, context);
                    manager.addThread(entity.md5, dThread);
                    dThread.start();
                }else {
                    manager.getThreadByKey(entity.md5);
                }
			}else if (entity.issuccess == 2) {
				viewHolder.loadImage.setVisibility(View.GONE);
				viewHolder.warnImage.setVisibility(View.VISIBLE);
			}else if (entity.issuccess == 1) {
				viewHolder.loadImage.setVisibility(View.GONE);
				viewHolder.warnImage.setVisibility(View.GONE);
			}
		}else{
			if (entity.favatarimgurl.length() != 0) {
				imageLoader.DisplayHeadPhotoImage(entity.fullfavatarimgurl, (Activity) context, viewHolder.iv_userhead);
			} else {
				viewHolder.iv_userhead.setImageDrawable(context.getResources().getDrawable(R.drawable.circleimage));
			}
		}
		// Example: if rows 3 and 4 format to the same date string, row 4 hides its header, while
		// row 3 still shows one unless row 2 matches too. Row 0 shows it whenever addtime is set.
		if (entity.addtime.length() != 0) {
			String createTime = DateUtil.getDate(entity.addtime);
			if (position == 0) {
				viewHolder.tvSendTime.setVisibility(View.VISIBLE);
				viewHolder.tvSendTime.setText(createTime);
				
			}else {
				MessageInfo preMessageInfo = coll.get(position -1);
				String preCreateTime = DateUtil.getDate(preMessageInfo.addtime);
				if (createTime.equals(preCreateTime)) {
					viewHolder.tvSendTime.setVisibility(View.GONE);
				}else {
					viewHolder.tvSendTime.setVisibility(View.VISIBLE);
					viewHolder.tvSendTime.setText(createTime);
				}
				
			}
		} else {
			viewHolder.tvSendTime.setVisibility(View.GONE);
		}
		viewHolder.tvContent.setText(entity.smscontent);
		// Both listeners are recreated on every bind so a recycled row acts on its current
		// position and message.
		viewHolder.iv_userhead.setOnClickListener(new UserHeadOnClickImpl(position));
		viewHolder.tvContent.setOnLongClickListener(new OnLongClickImpl(entity, position));
		return convertView;
	}
	class ViewHolder {
		public TextView tvSendTime;
		public ImageView iv_userhead,warnImage,loadImage;
		public TextView tvUserName;
		public TextView tvContent;
		public boolean isComMsg = true;
        public AnimationDrawable animationDrawable;
	}

	class UserHeadOnClickImpl implements OnClickListener {
		private int position;

		public UserHeadOnClickImpl(int position) {
			super();
			this.position = position;
		}

		/**
		 * The message is looked up by position at tap time. For own messages, the ismyself
		 * preference is set to true before MainActivity opens with FLAG_ACTIVITY_CLEAR_TOP, which
		 * closes activities above an existing MainActivity in the task.
		 */
		@Override
		public void onClick(View v) {
			MessageInfo messageInfo = coll.get(position);
			int isComMsg = messageInfo.msgtype;
			Intent intent = new Intent();
			if (isComMsg == 0) {
				SharedPreferenceUtil.getInstance().setBooleanValue(context, "ismyself", true);
				intent = new Intent(context,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else {
				intent.putExtra("otheruserid", messageInfo.fuid);
				intent.setClass(context, OtherUserChapterIdActivity.class);
			}
			context.startActivity(intent);
		}
		
	}
	
	class OnLongClickImpl implements OnLongClickListener {
		private MessageInfo messageInfo;
		private int position;
		

		public OnLongClickImpl(MessageInfo messageInfo, int position) {
			super();
			this.messageInfo = messageInfo;
			this.position = position;
		}

		/**
		 * Returning false leaves the long press unconsumed, so other handling of the same press
		 * can still run.
		 */
		@Override
		public boolean onLongClick(View v) {
			addDialog(messageInfo, position);
			return false;
		}

		/**
		 * Each long press replaces msgDialog with a new ChatMsgDialog titled with the message's
		 * username; the dialog also receives the list, this adapter and the ListView.
		 */
		public void addDialog(MessageInfo messageInfo, int position) {
			msgDialog = new ChatMsgDialog((Activity) context, position, messageInfo, coll, ChatMsgViewAdapter.this, listView);
			msgDialog.setTitle(messageInfo.username);
			
		}
	}

}
