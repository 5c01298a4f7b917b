/*
 * Shows a list of message rows, choosing the avatar, text and buttons from each row's type code,
 * and lets the user open, delete or follow from a row. getView reuses rows through a ViewHolder
 * kept as the view tag, and binds three listeners to each row that capture its position. A long
 * press asks for confirmation, then DeleteNotificationAsyncTask removes the stored record in the
 * background and drops the row from the shared list when it finishes. The follow button starts
 * AddOrCancelConcernThread with this adapter as the callback, and concernSuccess then marks the
 * row followed, saves that through several DAOs and refreshes. The context must be an Activity,
 * because the listeners cast it to one.
 */
package com.norrorix.album.store.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.ChapterDetailActivity;
import com.norrorix.album.store.a.SystemActivity;
import com.norrorix.album.store.a.WebUrlActivity;
import com.norrorix.album.store.a.user.MsgActivity;
import com.norrorix.album.store.a.user.OtherUserChapterIdActivity;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.MsgDao;
import com.norrorix.album.store.db.NotificationDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.album.store.utils.date.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * 消息
 */
public class NotificationAdapter extends BaseAdapter implements ConcernCustomFilter {

	/**
	 * Used to inflate rows, reach the DAOs and start activities, and cast to Activity for the
	 * dialogs and the transition animations.
	 */
	private Context mContext;
	/**
	 * Created when a delete is confirmed and dismissed and cleared in onPostExecute, so it is null
	 * between deletes.
	 */
	private WaitDialog mWaitDialog;
    private int mLoginUid;
    /**
     * Display options for avatar loads, built once in the constructor and reused for every row.
     */
    private DisplayImageOptions mUserOptions;
    /**
     * Holds the caller's list, not a copy, so deletes and status changes made here show up in the
     * caller's list too.
     */
    private ArrayList<MessageInfo> mMessageList = new ArrayList<>();

    public NotificationAdapter(Context context, ArrayList<MessageInfo> messageList) {
        this.mContext = context;
		this.mMessageList = messageList;
        // The login uid is read when the adapter is built and read again in concernSuccess, and
        // is 0 when none is stored. Only concernSuccess uses it.
        mLoginUid = DiyData.getIntance().getIntegerData(context, "loginuid", 0);
        // Building the options here, not in getView, avoids creating a new options object on every
        // bind.
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage,
                true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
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
		// The id is just the position, so it changes when an earlier row is deleted.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		final MessageInfo info = mMessageList.get(position);
			
		// Views are inflated and looked up only when no recycled view is given, and the holder is
		// stored as the tag so later binds skip findViewById.
		if(convertView==null) {
            viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_message_item, null);
			viewHolder.item_view = (LinearLayout)convertView.findViewById(R.id.item_view);
			viewHolder.cover_image = (ImageView)convertView.findViewById(R.id.cover_image);
			viewHolder.username_text = (TextView)convertView.findViewById(R.id.username_text);
			viewHolder.addtime_text = (TextView)convertView.findViewById(R.id.addtime_text);
			viewHolder.content_text = (TextView) convertView.findViewById(R.id.content_text);
            viewHolder.concern_btn = (Button) convertView.findViewById(R.id.concern_btn);
            viewHolder.hasconcern_text = (TextView) convertView.findViewById(R.id.hasconcern_text);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Type 1 rows show the app logo and turn off avatar clicks, while every other type loads
        // the sender's avatar and opens the sender's profile on tap.
        if(info.type==1) {
			viewHolder.cover_image.setImageResource(R.mipmap.ic_logo);
			viewHolder.cover_image.setClickable(false);
		}else {
			viewHolder.cover_image.setClickable(true);
			if(!info.fullfavatarimgurl.equals(viewHolder.cover_image)) {
				viewHolder.cover_image.setTag(info.fullfavatarimgurl);
				// An empty URL, or one ending in "/" with no file name, loads the local
				// placeholder drawable through the drawable scheme instead of fetching from the
				// network.
				if(info.fullfavatarimgurl.endsWith("/")||info.fullfavatarimgurl.length()<=0){
					ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), viewHolder.cover_image, mUserOptions);
				}else {
					ImageLoader.getInstance().displayImage(info.fullfavatarimgurl, viewHolder.cover_image, mUserOptions);
				}		
			}
			viewHolder.cover_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Repeated taps that come too fast are ignored, so one tap opens only one
					// profile screen.
					if(!FastClickUtil.isFastDoubleClick()) {
                        CommonHelper.getIntance().intentToUserActivity(mContext, info.fuid);
					}
				}
			});
		}		
		
		// Type 4 rows show the content on a single line, and all other types allow two lines.
		viewHolder.content_text.setSingleLine(info.type==4);
		viewHolder.content_text.setMaxLines(info.type==4?1:2);
        // Both visibilities are set on every bind because a recycled view may still show another
        // row's state. For example, type 7 with status 0 shows the follow button, type 7 with
        // status 1 shows the followed label, and any other type hides both.
        viewHolder.concern_btn.setVisibility(info.type==7&&info.status==0?View.VISIBLE:View.GONE);
        viewHolder.hasconcern_text.setVisibility(info.type==7&&info.status!=0?View.VISIBLE:View.GONE);
        viewHolder.hasconcern_text.setText(info.type==7&&info.status!=0?"已关注":"");
		// Type 2 builds a mention sentence and type 3 a like sentence around the work's title, and
		// all other types show the raw smscontent.
		viewHolder.content_text.setText(info.type==2?"在'"+info.cptitle+"'作品中提到了你":info.type==3?"赞了你的'"+info.cptitle+"'作品":info.smscontent);
		
		viewHolder.username_text.setText(info.fusername);
		viewHolder.addtime_text.setText(DateUtil.getallDate(info.addtime));
		
		// New listeners are attached on every bind so that a recycled view carries the current
		// row's position, not the old one.
		viewHolder.item_view.setOnLongClickListener(new LayoutLongClickImpl(position));
		viewHolder.item_view.setOnClickListener(new LayoutOnclickImpl(position));
        viewHolder.concern_btn.setOnClickListener(new ConcernClickImpl(position));
		return convertView;
	}

    /**
     * 布局长按监听
     */
    private class LayoutLongClickImpl implements View.OnLongClickListener {

        private int position;

        public LayoutLongClickImpl(int position) {
            this.position = position;
        }

        /**
         * Builds a confirm dialog. Confirming shows a wait dialog and deletes the row in the
         * background. Returning true consumes the long press, so releasing does not also open the row.
         */
        @Override
        public boolean onLongClick(View v) {
            // The dialog needs an Activity, so the cast fails if the adapter was built with a
            // non-Activity context.
            final NormalDialog dialog = new NormalDialog((Activity) mContext);
            dialog.setTitle(R.string.jm_prompt_tips_str);
            dialog.setMessage(R.string.jm_delete_message_str);
            dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    mWaitDialog = new WaitDialog((Activity) mContext);
                    mWaitDialog.setMessage(R.string.jm_delete_dialog_str);
                    mWaitDialog.setCancelable(false);
                    // The task is started after the wait dialog is assigned, so onPostExecute
                    // finds it and dismisses it.
                    new DeleteNotificationAsyncTask(position).execute();
                }
            });
            dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return true;
        }
    }

    /**
     * 删除通知异步任务
     */
    private class DeleteNotificationAsyncTask extends AsyncTask<String, Integer, Void> {

        private int position;

        public DeleteNotificationAsyncTask(int position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Type 4 rows are deleted through MsgDao by sender uid, and all other types through
            // NotificationDao by the row's id.
            MessageInfo info = mMessageList.get(position);
            if (info.type != 4) {
                NotificationDao.getInstan(mContext).deleteNotificationById(info.id);
            } else {// 删除消息
                MsgDao.getInstan(mContext).deleteMsgByFuid(info.fuid);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, which is why the list change and the refresh
            // happen here and not in doInBackground.
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
            // Removing the row shifts every later row down by one, and notifyDataSetChanged
            // rebinds the views so their listeners get the new positions.
            mMessageList.remove(position);
            notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    /**
     * 布局点击监听
     */
    private class LayoutOnclickImpl implements View.OnClickListener {

        private int position;

        public LayoutOnclickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The row is read at click time, using the position captured at bind time.
            MessageInfo info = mMessageList.get(position);
            // Types 2 and 3 open the chapter detail, type 7 opens the sender's page, type 1 opens
            // a web page or the system text screen, and type 4 opens the chat. Any other type does
            // nothing.
            if (info.type == 2 || info.type == 3) {
                Intent intent = new Intent();
                intent.setClass(mContext, ChapterDetailActivity.class);
                intent.putExtra("chapterid", info.cpid);
                intent.putExtra("title", info.cptitle);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else if (info.type==7) {    // 关注用户
                Intent intent = new Intent();
                intent.putExtra("otheruserid", info.fuid);
                intent.setClass(mContext, OtherUserChapterIdActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (info.type == 1) {
                // A type 1 row with a URL opens it in WebUrlActivity, titled with the sender name,
                // and one without a URL shows its text in SystemActivity.
                if (info.url.length() != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("url", info.url);
                    intent.putExtra("curActivityName", info.fusername);
                    intent.setClass(mContext, WebUrlActivity.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SystemActivity.class);
                    intent.putExtra("text", info.smscontent);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }

            } else if (info.type == 4) {
                Intent intent = new Intent(mContext, MsgActivity.class);
                intent.putExtra("fuid", info.fuid);
                intent.putExtra("fusername", info.fusername);
                intent.putExtra("favatarimgurl", info.fullfavatarimgurl);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * 关注按钮点击监听
     */
    private class ConcernClickImpl implements View.OnClickListener {

        private int position;

        public ConcernClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!FastClickUtil.isFastDoubleClick()) {
                // A user who is not logged in is sent to the info update prompt, and no follow
                // request is made.
                if (!UpdateUserInfoDialog.getIntance().checkIsLogin(mContext)) {    // 未登录
                    UpdateUserInfoDialog.getIntance().takeToUpdateInfo(mContext);
                    return;
                }
                MessageInfo info = mMessageList.get(position);
                // The adapter is passed as the callback together with the position, so
                // concernSuccess later gets back the same row index.
                AddOrCancelConcernThread thread = new AddOrCancelConcernThread(mContext, NotificationAdapter.this, position, 1, info.fuid);
                thread.start();
            }
        }
    }

    /**
     * Sets the row's status to 1, so the next bind hides the follow button and shows the followed
     * label. It saves the status in the notification and home comic tables, then rereads the login
     * uid and passes it with the callback's type value to updateFollowCount.
     */
    @Override
    public void concernSuccess(int type, int position) {
        MessageInfo info = mMessageList.get(position);
        info.status = 1;
        NotificationDao.getInstan(mContext).updateStatus(info.id, info.status);
        HomeComicDao.getInstan(mContext).updateConcernStatus(info.fuid, info.status);
        int userIndex = type;
        mLoginUid = DiyData.getIntance().getIntegerData(mContext, "loginuid", 0);
        UserDao.getInstan(mContext).updateFollowCount(userIndex, mLoginUid);

        // The list already holds this same object, so the set changes nothing; the screen is
        // updated by notifyDataSetChanged.
        mMessageList.set(position, info);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so that getView looks them up once per inflated row.
     */
    public class ViewHolder{	
		public LinearLayout item_view;
		public ImageView cover_image;	
		public TextView username_text;	
		public TextView addtime_text;
		public TextView content_text;	
		public Button concern_btn;
		public TextView hasconcern_text;
	}	

}
