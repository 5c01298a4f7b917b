/*
 * Shows a list of FriendInfo rows. The field type picks the mode: 1 for friends, 2 for followed
 * users, 3 for followers. In each mode the signed-in user can remove a friend, unfollow someone,
 * or follow a follower back from the row. A click on an action button goes to
 * CancelOnClickListenerImpl, which starts a Mythread either at once or after a NormalDialog
 * confirmation. Mythread posts the operation, and callbackData passes the reply to handler, which
 * parses it, updates the cached counts in UserDao, edits list and calls notifyDataSetChanged. The
 * listener sets currentcode and cancledialog before each request, and handler reads both when the
 * reply arrives.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.OtherUserChapterIdActivity;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.GetNormalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyCircleAdapter extends BaseAdapter {

	private Activity activity;

	private ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();

	private UserDao userDao;

	/**
	 * List mode: 1 gives each row a remove-friend button, 2 an unfollow button and 3 a
	 * follow-toggle button; any other value shows no button.
	 */
	private int type;

	private GetNormalInfo normalInfo;

	private ImageLoader imageLoader;

	/**
	 * Progress dialog for the request in flight. The click listener creates it just before
	 * Mythread starts, and handler dismisses it on every reply, including a null one.
	 */
	private WaitDialog cancledialog;
	/**
	 * Position of the row the pending request acts on. Handler removes or rewrites the list entry
	 * at this index, so the list must keep its order until the reply arrives.
	 */
	private int currentcode = -1;

	/**
	 * Id of the user whose list is shown. It is compared with the signed-in uid to decide whether
	 * rows get action buttons.
	 */
	private int otheruserid = 0;

	public MyCircleAdapter(Activity activity, ArrayList<FriendInfo> list,
			int type, int otheruserid) {
		this.activity = activity;
		this.list = list;
		this.type = type;
		this.otheruserid = otheruserid;
		userDao = UserDao.getInstan(activity);
		imageLoader = new ImageLoader(activity);
		normalInfo = new GetNormalInfo();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Called by AnsynHttpRequest with the raw reply and the request code. It hands both to
	 * handler, whose handleMessage runs on the thread that created this adapter, so all list and
	 * dialog work happens there.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(String str, int requestCode) {
			Message msg = Message.obtain();
			msg.what = requestCode;
			msg.obj = str;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Request codes match Mythread's type: 1 removes a friend, 2 unfollows from the followed list,
	 * 3 follows a follower back and 4 unfollows a follower. A null reply string is treated as a
	 * network failure.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			int uid = normalInfo.getUserUid(activity);

			// The cached user record is read again on every reply, so each count update starts
			// from the stored value.
			UserInfo userInfo = userDao.readUser(uid);
			if (obj == null) {
				cancledialog.dismiss();
				Toast.makeText(activity, "操作失败,请检查您的网络",Toast.LENGTH_SHORT).show();
			} else {
				switch (msg.what) {
				case 1:// 删除好友
					cancledialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(obj);
						// A code of 1 means success; any other code shows the server's msg text.
						int code = jsonObject.getInt("code");
						if (code == 1) {
							Toast.makeText(activity, "删除好友成功",Toast.LENGTH_SHORT).show();

							int friendcount = userInfo.friendscount;
							// The count is decremented only while positive, so it never goes below
							// zero; for example 3 becomes 2 and 0 stays 0.
							if (friendcount > 0) {
								userDao.updateFriendCount(friendcount - 1, uid);
							}

							// In friend mode a successful removal deletes the row rather than
							// changing its state.
							list.remove(currentcode);

							notifyDataSetChanged();

						} else {
							String mssg = jsonObject.getString("msg");
							Toast.makeText(activity,
									"操作错误,错误信息为:" + mssg,Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A malformed reply or a missing code or msg field is only printed to the
						// log.
						e.printStackTrace();
					}

					break;
				case 2:// 取消关注
					cancledialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(obj);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							Toast.makeText(activity, "取消关注成功",Toast.LENGTH_SHORT).show();

							int myConcerCount = userInfo.followscount;
							if (myConcerCount > 0) {
								userDao.updateFollowCount(myConcerCount - 1,
										uid);
							}

							// Unfollowing from the followed list also deletes the row.
							list.remove(currentcode);

							notifyDataSetChanged();
						} else {
							String mssg = jsonObject.getString("msg");
							Toast.makeText(activity,
									"操作错误,错误信息为:" + mssg,Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 3:// 关注

					cancledialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(obj);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							Toast.makeText(activity, "加关注成功",Toast.LENGTH_SHORT).show();
							int myConcerCount = userInfo.followscount;

							// The follow count is incremented with no check, unlike the guarded
							// decrements.
							userDao.updateFollowCount(myConcerCount + 1, uid);

							FriendInfo friendInfo = list.get(currentcode);
							// Status 2 marks the follower as followed back. On the next bind the
							// row shows the mutual icon, and a later click goes through the
							// confirmation dialog to request 4.
							friendInfo.status = 2;
							list.set(currentcode, friendInfo);

							notifyDataSetChanged();
						} else {
							String mssg = jsonObject.getString("msg");
							Toast.makeText(activity,
									"操作错误,错误信息为:" + mssg,Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 4:// 取消关注
					cancledialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(obj);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							Toast.makeText(activity, "取消关注成功",Toast.LENGTH_SHORT).show();
							int myConcerCount = userInfo.followscount;
							if (myConcerCount > 0) {
								userDao.updateFollowCount(myConcerCount - 1,
										uid);
							}
							FriendInfo friendInfo = list.get(currentcode);
							// Status 1 restores the not-followed state, so the row stays and its
							// next click follows again without a dialog.
							friendInfo.status = 1;
							list.set(currentcode, friendInfo);

							notifyDataSetChanged();
						} else {
							String mssg = jsonObject.getString("msg");
							Toast.makeText(activity,
									"操作错误,错误信息为:" + mssg,Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// The signed-in uid is read on every bind and compared with otheruserid below.
		int uid = normalInfo.getUserUid(activity);

		final FriendInfo friendInfo = list.get(position);

		// Views are inflated and looked up only for a new row; a recycled row reuses the
		// ViewHolder stored as its tag.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_myconcern_item, null);

			viewHolder.userphoto_imageview = (ImageView) convertView
					.findViewById(R.id.cover_imageView);
			viewHolder.unicheng_textview = (TextView) convertView
					.findViewById(R.id.nicheng_textView);

			viewHolder.hasaddfriend = (ImageView) convertView
					.findViewById(R.id.hasaddfriendbtn);
			viewHolder.addconcernbtn = (ImageView) convertView
					.findViewById(R.id.addconcern);
			viewHolder.hasconcernbtn = (ImageView) convertView
					.findViewById(R.id.cancleconcern);
			viewHolder.myfensiconcern = (ImageView) convertView
					.findViewById(R.id.myfensiconcern);

			viewHolder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_layout);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// When the list belongs to someone else, every action button is hidden and rows only open
		// profiles.
		if (otheruserid != uid) {

			viewHolder.hasaddfriend.setVisibility(View.GONE);
			viewHolder.addconcernbtn.setVisibility(View.GONE);
			viewHolder.hasconcernbtn.setVisibility(View.GONE);
			viewHolder.myfensiconcern.setVisibility(View.GONE);
		}

		String name;
		// An empty user name falls back to a fixed placeholder, and that same name is used in the
		// confirmation messages.
		if (friendInfo.fusername.length() == 0) {
			name = "用户";
		} else {
			name = friendInfo.fusername;
		}
		viewHolder.unicheng_textview.setText(name.toString().trim());
		// New listeners are attached on every bind because a recycled row may now show a different
		// position.
		viewHolder.unicheng_textview.setOnClickListener(new NiChengOnClickListenerImpl(
				position));
		viewHolder.userphoto_imageview.setOnClickListener(new NiChengOnClickListenerImpl(
				position));
		viewHolder.itemLayout.setOnClickListener(new NiChengOnClickListenerImpl(
				position));
		if (uid == otheruserid) {
			switch (type) {

			case 1:
				viewHolder.hasaddfriend.setVisibility(View.VISIBLE);
				viewHolder.addconcernbtn.setVisibility(View.GONE);

				viewHolder.hasaddfriend
						.setOnClickListener(new CancelOnClickListenerImpl(
								position, "删除好友", "确定要删除" + name + "好友吗?"));

				break;
			case 2:
				viewHolder.hasaddfriend.setVisibility(View.GONE);
				viewHolder.addconcernbtn.setVisibility(View.GONE);
				viewHolder.hasconcernbtn.setVisibility(View.VISIBLE);

				viewHolder.hasconcernbtn
						.setOnClickListener(new CancelOnClickListenerImpl(
								position, "取消关注", "确定要取消关注" + name + "吗?"));

				break;
			case 3:// 我的粉丝

				viewHolder.myfensiconcern.setVisibility(View.VISIBLE);
				viewHolder.hasaddfriend.setVisibility(View.GONE);
				viewHolder.addconcernbtn.setVisibility(View.GONE);
				viewHolder.hasconcernbtn.setVisibility(View.GONE);

				// Status 1 means not yet followed back: the button shows the follow icon and a
				// click follows at once. Any other status shows the mutual icon and asks before
				// unfollowing.
				if (friendInfo.status == 1) {
					viewHolder.myfensiconcern.setBackgroundDrawable(activity
							.getResources().getDrawable(
									R.drawable.center_not_watch));
					viewHolder.myfensiconcern
							.setOnClickListener(new CancelOnClickListenerImpl(
									position, "加关注", "确定要关注" + name + "吗?"));
				} else {
					viewHolder.myfensiconcern.setBackgroundDrawable(activity
							.getResources().getDrawable(
									R.drawable.xianghuconcern));
					viewHolder.myfensiconcern
							.setOnClickListener(new CancelOnClickListenerImpl(
									position, "取消关注", "确定要取消关注" + name + "吗?"));
				}
				break;
			default:
				break;
			}
		}

		viewHolder.userphoto_imageview.setTag(friendInfo.fullfavatarimgurl);

		// Only a non-empty favatarimgurl triggers loading fullfavatarimgurl; otherwise the default
		// circle image replaces whatever a recycled row showed.
		if (friendInfo.favatarimgurl.length() != 0) {

			imageLoader.DisplayHeadPhotoImage(friendInfo.fullfavatarimgurl,
					activity, viewHolder.userphoto_imageview);
		} else {
			viewHolder.userphoto_imageview
					.setImageResource(R.drawable.circleimage);
		}

		return convertView;
	}

	/**
	 * Holds the looked-up views of one row so a recycled row skips findViewById.
	 */
	class ViewHolder {
		public TextView unicheng_textview;
		public ImageView userphoto_imageview;
		public ImageView hasaddfriend;
		public ImageView addconcernbtn;
		public ImageView hasconcernbtn;
		public ImageView myfensiconcern;
		public RelativeLayout itemLayout;
	}

	/**
	 * Opens the profile of the row's user; the position is fixed when the listener is created
	 * during getView.
	 */
	class NiChengOnClickListenerImpl implements OnClickListener {

		private int position;

		public NiChengOnClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			int uid = normalInfo.getUserUid(activity);
			FriendInfo friendInfo = list.get(position);
			Intent intent = new Intent();
			// For the signed-in user's own entry, it sets the ismyself flag and returns to
			// MainActivity, clearing activities above it. A zero uid always takes the other-user
			// branch, even when fuid is also zero.
			if (friendInfo.fuid == uid && uid != 0) {
				SharedPreferenceUtil.getInstance().setBooleanValue(activity,
						"ismyself", true);
				
				intent = new Intent(activity,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent.putExtra("otheruserid", friendInfo.fuid);
				intent.setClass(activity, OtherUserChapterIdActivity.class);
			}
			activity.startActivity(intent);
		}
	}

	/**
	 * Handles action-button clicks. In follower mode with status 1 it follows back immediately;
	 * every other case shows NormalDialog with the given title and message, and the positive
	 * button starts the request that matches type.
	 */
	class CancelOnClickListenerImpl implements OnClickListener {

		private int position;
		private String message, title;

		public CancelOnClickListenerImpl(int position, String title,
				String message) {
			this.position = position;
			this.message = message;
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			// Nothing is shown once the activity is finishing.
			if (!activity.isFinishing()) {
				final FriendInfo friendInfo = list.get(position);
				if (friendInfo.status == 1 && type == 3) {

					// currentcode and cancledialog must be set before the thread starts, because
					// handler reads both when the reply comes back.
					currentcode = position;

					cancledialog = new WaitDialog(activity);
					cancledialog.setMessage("添加关注中...");

					Mythread mythread = new Mythread(friendInfo, 3);
					mythread.start();
				} else {
					final NormalDialog dialog = new NormalDialog(activity);
					dialog.setTitle(title);
					dialog.setMessage(message);
					dialog.setPositiveButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The position is recorded only on confirm; pressing cancel leaves
							// currentcode unchanged.
							currentcode = position;
							dialog.dismiss();
							if (type == 1) {
								cancledialog = new WaitDialog(activity);
								cancledialog.setMessage("取消好友中...");
								Mythread mythread = new Mythread(friendInfo, 1);
								mythread.start();
							} else if (type == 2) {
								cancledialog = new WaitDialog(activity);
								cancledialog.setMessage("取消关注中...");
								Mythread mythread = new Mythread(friendInfo, 2);
								mythread.start();
							} else if (type == 3 && friendInfo.status == 2) {
								cancledialog = new WaitDialog(activity);
								cancledialog.setMessage("取消关注中...");
								Mythread mythread = new Mythread(friendInfo, 4);
								mythread.start();
							}

						}
					});
					dialog.setNegativeButton("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
		}
	}

	/**
	 * Sends one operation off the main thread. domethod selects friends or fans, and type 1 adds
	 * while 2 removes; for example request 3 sends fans with 1, and requests 2 and 4 both send
	 * fans with 2. The operation code is also passed as the request code so handler knows which
	 * branch to run.
	 */
	class Mythread extends Thread {

		private int type;// 1取消好友 2取消关注 3加关注 4取消粉丝的关注
		private FriendInfo friendInfo;

		public Mythread(FriendInfo friendInfo, int type) {
			this.friendInfo = friendInfo;
			this.type = type;
		}

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			if (type == 1) {
				map.put("domethod", "friends");
				map.put("type", "2");
			} else if (type == 2) {
				map.put("domethod", "fans");
				map.put("type", "2");
			} else if (type == 3) {
				map.put("domethod", "fans");
				map.put("type", "1");
			} else if (type == 4) {
				map.put("domethod", "fans");
				map.put("type", "2");
			}
			map.put("uid", friendInfo.uid + "");
			// uid and fuid are taken from the row's FriendInfo, not from the signed-in user.
			map.put("fuid", friendInfo.fuid + "");

			AnsynHttpRequest
					.requestByPost(
							activity,
							"http://www.album-host.example:8080/jmcomicv2/v2/appclient/goperate.json",
							callbackData, type, map, false, false);
		}
	}
}
