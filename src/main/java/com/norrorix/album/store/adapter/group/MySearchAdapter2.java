/*
 * Binds a list of FriendInfo rows (name, avatar, distance, address) and, when the list belongs to
 * the signed-in user, adds follow, unfollow or unfriend buttons whose behaviour depends on the
 * adapter's type. A confirmed button press records the row in currentcode and starts a Mythread
 * that posts the request. The response comes back through callbackData into the Handler, which
 * updates the stored counts through UserDao and removes or updates the row at currentcode. Tapping
 * a name, avatar or row opens either the user's own main screen or the other user's profile.
 */
package com.norrorix.album.store.adapter.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.norrorix.album.store.utils.IntentUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MySearchAdapter2 extends BaseAdapter {

	private Activity activity;
	private ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();

	/**
	 * Mode chosen by the caller: in getView 2 shows an unfollow button and 3 shows a
	 * follow/unfollow toggle. In the confirm dialog 1 unfriends, 2 unfollows, and 3 follows or
	 * unfollows by the row's status.
	 */
	private int type;
	/**
	 * Row index of the last confirmed action, set in the dialog before the request starts. The
	 * handler later removes or edits this row, so at most one action should be in flight at a
	 * time.
	 */
	private int currentcode = -1;
	private int otheruserid = 0;
	/**
	 * Signed-in user's id, read once here. Compared with otheruserid to decide whether the action
	 * buttons are offered.
	 */
	private int uid = 0;

	private WaitDialog cancledialog;
	private IntentUtils intentUtils;
	private UserDao userDao;
	private ImageLoader imageLoader;
	private GetNormalInfo normalInfo;

	public MySearchAdapter2(Activity activity, ArrayList<FriendInfo> list,
			int type, int otheruserid) {
		this.activity = activity;
		this.list = list;
		this.type = type;
		this.otheruserid = otheruserid;
		intentUtils = new IntentUtils();
		userDao = UserDao.getInstan(activity);
		imageLoader = new ImageLoader(activity);
		normalInfo = new GetNormalInfo();
		uid = normalInfo.getUserUid(activity);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		FriendInfo friendInfo = list.get(position);

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_myconcern_iten_near, null);
			vh.userphoto_imageview = (ImageView) convertView
					.findViewById(R.id.cover_imageView);
			vh.unicheng_textview = (TextView) convertView
					.findViewById(R.id.nicheng_textView);

			vh.hasaddfriend = (ImageView) convertView
					.findViewById(R.id.hasaddfriendbtn);
			vh.addconcernbtn = (ImageView) convertView
					.findViewById(R.id.addconcern);
			vh.hasconcernbtn = (ImageView) convertView
					.findViewById(R.id.cancleconcern);
			vh.myfensiconcern = (ImageView) convertView
					.findViewById(R.id.myfensiconcern);
			vh.fensiBackground = vh.myfensiconcern.getBackground();

			vh.address_tv = (TextView) convertView
					.findViewById(R.id.address_tv);
			vh.range_tv = (TextView) convertView.findViewById(R.id.range_tv);
			vh.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Another user's list gets no action buttons, so all four are hidden before the row is
		// bound.
		if (otheruserid != uid) {
			vh.hasaddfriend.setVisibility(View.GONE);
			vh.addconcernbtn.setVisibility(View.GONE);
			vh.hasconcernbtn.setVisibility(View.GONE);
			vh.myfensiconcern.setVisibility(View.GONE);
		}

		// Distance is shown in km: 0.1 km or less prints "0.1 km", and otherwise "#.0" keeps one
		// decimal, so 2.46 prints "2.5 km".
		float metre = friendInfo.distance / 1000;
		String range = "";
		if (metre <= 0.1) {
			range = "0.1 km";
		} else {
			DecimalFormat fnum = new DecimalFormat("#.0");
			String dd = fnum.format(metre);
			range = dd + " km";
		}

		String addressname = friendInfo.faddressname;
		// The address is expected as "prefix:name", and only the part after the first colon is
		// shown. With no colon the text is left empty.
		vh.address_tv.setText("");
		if (addressname.length() != 0) {
			String[] addname = addressname.split(":");
			if (addname.length > 1) {
				vh.address_tv.setText(addname[1]);
			}
		}

		vh.range_tv.setText(range);

		// An empty user name falls back to a generic "user" label, which is also used in the
		// confirm messages.
		String name = "";
		if (friendInfo.fusername.length() == 0)
			name = "用户";
		else
			name = friendInfo.fusername;

		vh.unicheng_textview.setText(name.toString().trim());

		// Name, avatar and whole row share one listener type, which captures the position so it
		// knows which entry was tapped.
		vh.unicheng_textview.setOnClickListener(new NiChengOnClickListenerImpl(
				position));
		vh.userphoto_imageview
				.setOnClickListener(new NiChengOnClickListenerImpl(position));

		vh.itemLayout.setOnClickListener(new NiChengOnClickListenerImpl(
				position));

		if (uid == otheruserid) {
			switch (type) {
			case 2:
				vh.hasaddfriend.setVisibility(View.GONE);
				vh.addconcernbtn.setVisibility(View.GONE);
				vh.hasconcernbtn.setVisibility(View.VISIBLE);

				vh.hasconcernbtn
						.setOnClickListener(new CancelOnClickListenerImpl(
								position, "取消关注", "确定要取消关注" + name + "吗?"));
				break;
			case 3:
				vh.myfensiconcern.setVisibility(View.VISIBLE);
				vh.hasaddfriend.setVisibility(View.GONE);
				vh.addconcernbtn.setVisibility(View.GONE);
				vh.hasconcernbtn.setVisibility(View.GONE);

				// Status 1 shows the add-follow icon and confirms a follow. Any other status shows
				// the followed icon with the saved background and confirms an unfollow.
				if (friendInfo.status == 1) {
					vh.myfensiconcern.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.aa_connection));
					vh.myfensiconcern.setBackgroundDrawable(activity
							.getResources().getDrawable(
									R.drawable.aa_connection));

					vh.myfensiconcern
							.setOnClickListener(new CancelOnClickListenerImpl(
									position, "加关注", "确定要关注" + name + "吗?"));
				} else {
					vh.myfensiconcern.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.attention));
					vh.myfensiconcern.setBackgroundDrawable(vh.fensiBackground);
					vh.myfensiconcern
							.setOnClickListener(new CancelOnClickListenerImpl(
									position, "取消关注", "确定要取消关注" + name + "吗?"));
				}
				break;

			default:
				break;

			}
		}

		// The check is on favatarimgurl, but the loader is given fullfavatarimgurl. With an empty
		// URL the default head photo is set explicitly, so a recycled view keeps no stale avatar.
		if (friendInfo.favatarimgurl.length() != 0) {
			imageLoader.DisplayHeadPhotoImage(friendInfo.fullfavatarimgurl,
					activity, vh.userphoto_imageview);
		} else {
			vh.userphoto_imageview.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.normal_head_photo));
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView userphoto_imageview;
		public TextView unicheng_textview;
		public ImageView hasaddfriend;
		public ImageView addconcernbtn;
		public ImageView hasconcernbtn;
		public ImageView myfensiconcern;
		/**
		 * The follow button's background from inflation, kept so it can be restored after a
		 * status-1 row replaced it.
		 */
		public Drawable fensiBackground;
		public TextView address_tv;
		public TextView range_tv;
		public RelativeLayout itemLayout;
	}

	class NiChengOnClickListenerImpl implements OnClickListener {
		private int position;

		public NiChengOnClickListenerImpl(int position) {
			this.position = position;
		}

		/**
		 * The current uid is read again at click time. A tap on the user's own entry, with a
		 * non-zero uid, sets the "ismyself" preference and returns to MainActivity with CLEAR_TOP.
		 * Any other entry opens OtherUserChapterIdActivity with the tapped fuid.
		 */
		public void onClick(View v) {
			int uid = normalInfo.getUserUid(activity);
			FriendInfo friendInfo = list.get(position);

			Intent intent = new Intent();
			if (friendInfo.fuid == uid && uid != 0) {
				SharedPreferenceUtil.getInstance().setBooleanValue(activity,
						"ismyself", true);
				intent = new Intent(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent.putExtra("otheruserid", friendInfo.fuid);
				intent.setClass(activity, OtherUserChapterIdActivity.class);
			}

			activity.startActivity(intent);

		}

	}

	class CancelOnClickListenerImpl implements OnClickListener {

		private String message;
		private int position;
		private String title;

		public CancelOnClickListenerImpl(int position, String title, String message) {
			this.position = position;
			this.message = message;
			this.title = title;
		}

		/**
		 * Nothing happens if the activity is finishing. A user who is not logged in is sent
		 * through intentUtils instead of getting the confirm dialog.
		 */
		public void onClick(View v) {
			if (!activity.isFinishing()) {
				if (!isLogin()) {
					intentUtils.taketoUpdate(activity, "附近的人");
				} else {

					final NormalDialog dialog = new NormalDialog(activity);

					dialog.setTitle(title);
					dialog.setMessage(message);
					dialog.setPositiveButton("确定", new OnClickListener() {
						public void onClick(View v) {

							// 当前选择的是第几个
							currentcode = position;
							dialog.dismiss();

							FriendInfo friendInfo = list.get(position);
							// type here is the adapter's field, not Mythread's. Each branch
							// creates the wait dialog the handler later dismisses and passes an
							// operation code from 1 to 4.
							if (type == 1) {

								cancledialog = new WaitDialog(activity);
								cancledialog.setMessage("取消好友...");
								Mythread thread = new Mythread(friendInfo, 1);
								thread.start();

							} else if (type == 2) {

								cancledialog = new WaitDialog(activity);
								cancledialog.setMessage("取消关注...");
								Mythread thread = new Mythread(friendInfo, 2);
								thread.start();

							} else if (type == 3) {

								// Status 1 means not yet followed, so code 3 follows, and status 2
								// unfollows with code 4. Any other status starts no request.
								if (friendInfo.status == 1) {

									cancledialog = new WaitDialog(activity);
									cancledialog.setMessage("添加关注...");
									Mythread thread = new Mythread(friendInfo,
											3);
									thread.start();

								} else if (friendInfo.status == 2) {

									cancledialog = new WaitDialog(activity);
									cancledialog.setMessage("取消关注...");
									Mythread thread = new Mythread(friendInfo,
											4);
									thread.start();

								}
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

	class Mythread extends Thread {

		private FriendInfo friendInfo;
		private int type;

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
			map.put("fuid", friendInfo.fuid + "");

			AnsynHttpRequest.requestByPost(activity,
					"http://www.appserver.example:8080/jmcomicv2/v2/appclient/goperate.json",
					callbackData, type, map, false, false);
		}

	}

	/**
	 * Puts the response text and its int into a Message, so all UI work happens in the handler
	 * rather than in the callback.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		public void back(String data, int url) {
			Message message = Message.obtain();
			message.what = url;
			message.obj = data;
			handler.sendMessage(message);
		}
	};

	/**
	 * Created with no Looper argument, so it runs on the thread that built the adapter. A null
	 * result means the request failed; otherwise JSON code 1 is success and any other code shows
	 * the server's msg.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			String result = (String) msg.obj;
			int uid = normalInfo.getUserUid(activity);
			UserInfo userInfo = userDao.readUser(uid);

			if (result == null) {
				cancledialog.dismiss();
				Toast.makeText(activity, "操作失败,请检查您的网络", Toast.LENGTH_SHORT)
						.show();
			} else {
				switch (msg.what) {
				case 1: // 取消好友
					cancledialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							Toast.makeText(activity, "删除好友成功", Toast.LENGTH_SHORT)
									.show();
							// The stored friend count is only decremented while positive, so it
							// never goes below zero; the unfriended row is then removed.
							int friendcount = userInfo.friendscount;
							if (friendcount > 0) {
								userDao.updateFriendCount(friendcount - 1, uid);
							}
							list.remove(currentcode);
							notifyDataSetChanged();

						} else {
							String mssg = jsonObject.getString("msg");
							Toast.makeText(activity, "操作错误,错误信息为:" + mssg,
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 2: // 取消关注
					cancledialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							Toast.makeText(activity, "取消关注成功",
									Toast.LENGTH_SHORT).show();
							// Unfollow in mode 2 removes the row, because that list holds only
							// followed users.
							int followcount = userInfo.followscount;
							if (followcount > 0) {
								userDao.updateFollowCount(followcount - 1, uid);
							}
							list.remove(currentcode);
							notifyDataSetChanged();

						} else {
							String mssg = jsonObject.getString("msg");
							Toast.makeText(activity, "操作错误,错误信息为:" + mssg,
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 3: // 添加关注
					cancledialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							Toast.makeText(activity, "加关注成功", Toast.LENGTH_SHORT)
									.show();
							// After a follow the row stays in the list: status becomes 2, so the
							// next getView shows the unfollow option, and the count is incremented
							// without a bound.
							int followcount = userInfo.followscount;
							userDao.updateFollowCount(followcount + 1, uid);
							FriendInfo friendInfo2 = list.get(currentcode);
							friendInfo2.status = 2;

							list.set(currentcode, friendInfo2);

							notifyDataSetChanged();

						} else {
							String mssg = jsonObject.getString("msg");
							Toast.makeText(activity, "操作错误,错误信息为:" + mssg,
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 4: // 取消关注
					cancledialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							Toast.makeText(activity, "取消关注成功",
									Toast.LENGTH_SHORT).show();
							// Unfollow in mode 3 keeps the row and resets status to 1, so the
							// follow option returns.
							int followcount = userInfo.followscount;
							if (followcount > 0) {
								userDao.updateFollowCount(followcount - 1, uid);
							}
							FriendInfo friendInfo2 = list.get(currentcode);
							friendInfo2.status = 1;

							list.set(currentcode, friendInfo2);

							notifyDataSetChanged();

						} else {
							String mssg = jsonObject.getString("msg");
							Toast.makeText(activity, "操作错误,错误信息为:" + mssg,
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
			}
		};
	};

	/**
	 * Counts as logged in only when both the stored username and scolid are non-empty.
	 */
	public boolean isLogin() {
		String username = normalInfo.getUsername(activity);
		String scolid = normalInfo.getScolid(activity);

		if (username.length() != 0 && scolid.length() != 0)
			return true;
		else
			return false;
	}
}
