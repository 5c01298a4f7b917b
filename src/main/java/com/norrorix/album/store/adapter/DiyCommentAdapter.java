/*
 * Backs a list of the comments on one chapter, held in the Comic's commentList, and drives the
 * activity's shared comment box for posting comments and replies. getView binds each row and makes
 * names clickable to open a profile. A tap on a row points the send button at a
 * ReplyOrCommentClickImpl that carries the reply target. The send listener checks the stored user
 * profile, picks an endpoint from ismvortime and the edit box hint, then runs CommentAsyncTask. On
 * a success code the task prepends a locally built entry, saves it and the new count through
 * CommentDao, and refreshes the list.
 */
package com.norrorix.album.store.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.OtherUserChapterIdActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConcernCircleCommentInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.CommentDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.IntentUtils;
import com.norrorix.album.store.utils.RemoteManager;
import com.norrorix.album.store.utils.time.TimeRemoteManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * The adapter reads and mutates mComic.commentList directly, so the list, the count text and the
 * local database stay in step only through CommentAsyncTask.onPostExecute.
 */
public class DiyCommentAdapter extends BaseAdapter {

	private Activity activity;
	private Comic mComic;
	private String chapterId;
	private UserInfo userinfo = null;
	/**
	 * Re-read on every send, so the profile check uses the current stored user rather than the one
	 * loaded at construction.
	 */
	private UserDao userDao;// 用户数据库
	private ImageLoader imageLoader;
	private IntentUtils utils;
	private WaitDialog dialog;
	private TextView headtv, commenttv;
	private GetNormalInfo normalInfo;
	private EditText commenteditText;
	private Button commentbtn; // 发送评论或回复的按钮
	/**
	 * Scratch holder reassigned for every span built in getView; no span depends on its later
	 * value.
	 */
	private ClickableSpan clickSpan; // 点击事件

	/**
	 * 0 selects the v2 endpoint with RemoteManager; any other value selects the v3 endpoint with
	 * TimeRemoteManager. It is also stored with each saved comment.
	 */
	private int ismvortime;

	/**
	 * Passed through unchanged to CommentDao and to each new comment entry; nothing here branches
	 * on it.
	 */
	private int islineorpoint;

	public DiyCommentAdapter(Activity activity, Comic comic, int ismvortime,
							 int islineorpoint) {
		this.activity = activity;
		this.mComic = comic;
		this.chapterId = String.valueOf(comic.chapterid);
		this.ismvortime = ismvortime;
		this.islineorpoint = islineorpoint;

		// These lookups search the activity's own layout, so the host screen must contain
		// title_text, comment_edittext, commentcounttext and comment_button. If comment_button
		// were missing, the setOnClickListener call below would throw.
		headtv = (TextView) activity.findViewById(R.id.title_text);
		normalInfo = new GetNormalInfo();
		userDao = UserDao.getInstan(activity);
		imageLoader = new ImageLoader(activity);
		utils = new IntentUtils();
		userinfo = userDao.readUser(normalInfo.getUserUid(activity));

		commenteditText = (EditText) activity.findViewById(R.id.comment_edittext);
		commenttv = (TextView) activity.findViewById(R.id.commentcounttext);
		commentbtn = (Button) activity.findViewById(R.id.comment_button);
		// The default listener has an empty fuid. Any send before a row is tapped follows the
		// plain comment path, provided the hint is "发表我的评论".
		commentbtn.setOnClickListener(new ReplyOrCommentClickImpl("", ""));
	}

	@Override
	public int getCount() {
		return mComic.commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mComic.commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ConcernCircleCommentInfo commentinfo = mComic.commentList
				.get(position);
		ViewHolder viewholder;

		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_diy_comment_item, null);
			viewholder.imageView = (ImageView) convertView
					.findViewById(R.id.cover_imageView);
			viewholder.usernameTextView = (TextView) convertView
					.findViewById(R.id.comment_username);
			viewholder.timeTextView = (TextView) convertView
					.findViewById(R.id.comment_time);
			viewholder.contentTextView = (TextView) convertView
					.findViewById(R.id.comment_content);
			viewholder.allLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_layout);
			// The row layout holds CommentAdapter's half too: show this adapter's half only.
			convertView.findViewById(R.id.itemlayout).setVisibility(View.GONE);
			viewholder.allLayout.setVisibility(View.VISIBLE);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// The position is captured per call because recycled rows get a fresh listener each time
		// getView runs.
		final int posi = position;
		viewholder.allLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				commenteditText.setFocusable(true);
				commenteditText.requestFocus();
				ConcernCircleCommentInfo circlecommentinfo = mComic.commentList
						.get(posi);
				// Compares the signed-in uid with the comment author to decide between posting a
				// new comment (fuid 0) and replying to that author.
				int uid = Integer.valueOf(normalInfo.getUserUid(activity));
				int fuid;
				if (uid == circlecommentinfo.uid) { // 点击的是自己的评论
					fuid = 0;
					commenteditText.setHint("发表我的评论");
				} else { // 回复别人的评论
					fuid = circlecommentinfo.uid;
					commenteditText
							.setHint("回复:" + mComic.commentList.get(posi).fsusername);
				}

				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard instead of forcing it open, so a second tap can hide
				// it again.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// Replacing the send button's listener is how the reply target reaches the send
				// path. The last tapped row wins until a successful post or a failure code resets
				// the hint.
				commentbtn
						.setOnClickListener(new ReplyOrCommentClickImpl(
								fuid + "",
								mComic.commentList.get(posi).fsusername));
			}
		});

		viewholder.usernameTextView.setText(commentinfo.fsusername);
		// Keeps the first ten characters, the yyyy-MM-dd part of a "yyyy-MM-dd HH:mm:ss" stamp
		// such as getDate produces. addtime must be at least ten characters long, or substring
		// throws.
		viewholder.timeTextView.setText(commentinfo.addtime.substring(0, 10));
		viewholder.contentTextView.setText(commentinfo.content);

		// The check is on fsuseravatarimgurl, but the image loaded is commentfullheadphoto. A new
		// local entry with an empty avatar therefore shows the default head photo.
		if (commentinfo.fsuseravatarimgurl.length() != 0) {
			imageLoader.DisplayImage(commentinfo.commentfullheadphoto,
					activity, viewholder.imageView);
		} else {
			viewholder.imageView.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.normal_head_photo));
		}

		// fctouid 0 marks a top-level comment, so one span covers the whole name. An empty name is
		// shown as "用户" so the span still has text to attach to.
		if (commentinfo.fctouid == 0) { // 普通评论，只有评论者昵称可点击
			viewholder.usernameTextView.setTextColor(activity.getResources()
					.getColor(R.color.clickcolor));
			String evaluatename = commentinfo.fsusername;
			if (evaluatename.length() == 0) {
				evaluatename = "用户";
			}
			SpannableString spString = new SpannableString(evaluatename);
			int start8 = 0;
			int end8 = evaluatename.length();
			clickSpan = getClickableSpan(commentinfo.uid);
			spString.setSpan(clickSpan, start8, end8,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			viewholder.usernameTextView.setText(spString);
			viewholder.usernameTextView
					.setMovementMethod(LinkMovementMethod.getInstance());
			viewholder.usernameTextView.setHighlightColor(activity
					.getResources().getColor(R.color.clickcolor));

		} else if (commentinfo.fctouid != 0) { // 回复，评论者和被回复者昵称都可点击
			viewholder.usernameTextView.setTextColor(activity.getResources()
					.getColor(R.color.clickcolor));
			String evaluatename = commentinfo.fsusername;// 评论名
			if (evaluatename.length() == 0) {
				evaluatename = "用户";
			}

			String huifutext = "回复";
			String replayname = commentinfo.fstousername;// 被回复名
			if (replayname.length() == 0) {
				replayname = "用户";
			}

			// The second span starts two characters after the commenter's name to skip the
			// two-character "回复". For example, "Ann" plus "回复" plus "Bo" gives length 7, with
			// spans 0–3 for Ann's uid and 5–7 for fctouid.
			String text8 = evaluatename + huifutext + replayname;
			SpannableString spString = new SpannableString(text8);
			for (int i = 0; i < 2; i++) {
				int start8 = 0;
				int end8 = 0;
				if (i == 0) {
					start8 = 0;
					end8 = evaluatename.length();
				} else if (i == 1) {
					start8 = evaluatename.length() + 2;
					end8 = text8.length();
				}

				clickSpan = getClickableSpan(i == 0 ? commentinfo.uid
						: commentinfo.fctouid);
				spString.setSpan(clickSpan, start8, end8,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			viewholder.usernameTextView.setText(spString);
			viewholder.usernameTextView
					.setMovementMethod(LinkMovementMethod.getInstance());
			viewholder.usernameTextView.setHighlightColor(activity
					.getResources().getColor(R.color.clickcolor));
		}

		return convertView;
	}

	/**
	 * Builds a span that opens a profile. A click on one's own uid sets the "ismyself" preference
	 * and returns to MainActivity, clearing the activities above it. Any other uid opens
	 * OtherUserChapterIdActivity with "otheruserid".
	 */
	private ClickableSpan getClickableSpan(final int uid2) {
		return new ClickableSpan() {
			@Override
			public void onClick(View widget) {

				TextView tv = (TextView) widget;
				int uids = normalInfo.getUserUid(activity);
				tv.setBackgroundDrawable(activity.getResources().getDrawable(
						R.drawable.jm_normal_selecto_zantext));
				Intent intent = new Intent();
				// A uid of 0 never counts as one's own, so it always takes the other-user branch.
				if (uids == uid2 && uids != 0) {
					SharedPreferenceUtil.getInstance().setBooleanValue(
							activity, "ismyself", true);
					intent = new Intent(activity, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {

					intent.setClass(activity,
							OtherUserChapterIdActivity.class);
					intent.putExtra("otheruserid", uid2);

				}

				activity.startActivity(intent);

			}

			@Override
			public void updateDrawState(TextPaint ds) {// 重写此方法改变样式
				ds.setColor(activity.getResources().getColor(R.color.nicheng));
				ds.setUnderlineText(false);
			}
		};
	}

	/**
	 * Carries the reply target from the row tap to the send click. fuid is the replied-to uid as a
	 * string ("" or "0" for a plain comment), and fstousername is copied into the new local entry.
	 */
	class ReplyOrCommentClickImpl implements OnClickListener {

		private String fuid;
		private String fstousername;

		public ReplyOrCommentClickImpl(String fuid, String fstousername) {
			this.fuid = fuid;
			this.fstousername = fstousername;
		}

		public void onClick(View v) {
			int uid = normalInfo.getUserUid(activity);

			userinfo = userDao.readUser(uid);

			String userName;
			if (userinfo == null || userinfo.username == null) {
				userName = "";
			} else {
				userName = userinfo.username;
			}

			String socialID;
			if (userinfo == null || userinfo.socialid == null) {
				socialID = "";
			} else {
				socialID = userinfo.socialid;
			}

			String image_url;
			if (userinfo == null || userinfo.avatarimgurl == null) {
				image_url = "";
			} else {
				image_url = userinfo.avatarimgurl;
			}

			// Posting needs a stored username, social id and avatar URL, all non-empty. Otherwise
			// the click is handed to IntentUtils.taketoUpdate together with the title bar text,
			// and nothing is sent.
			if (userName.length() != 0 && socialID.length() != 0
					&& image_url.length() != 0) {

				String edittext = commenteditText.getText().toString().trim();
				if (edittext.length() == 0) {
					Toast.makeText(activity, "请输入评论或回复", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// The hint, not fuid, chooses the branch. "发表我的评论" posts a comment, and any hint
				// containing "回复" posts a reply. A hint matching neither sends nothing.
				String edittextis = commenteditText.getHint().toString().trim();

				CommentAsyncTask cTask = null;
				if (edittextis.equals("发表我的评论")) {
					try {
						// Re-wraps the UTF-8 bytes as ISO8859-1 characters, one char per byte.
						// Only the v2 calls receive this form; the v3 calls read the raw trimmed
						// text from the box again.
						edittext = new String(edittext.getBytes("utf-8"),
								"ISO8859-1");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (ismvortime == 0) {

						cTask = new CommentAsyncTask(1, fuid, fstousername);
						// The v2 argument order is URL, uid, target uid ("" for a comment), "1",
						// text, chapterId. Index 0 is the URL that doInBackground forwards.
						cTask.execute("http://www.comics.example:8080/comicv2/v2/appclient/goperate.json", uid + "", "",
								"1", edittext, chapterId);
					} else {

						cTask = new CommentAsyncTask(1, fuid, fstousername);
						// The v3 argument order differs: URL, uid, text, chapterId, "1", target
						// uid, "402".
						cTask.execute("http://www.comics.example:8080/comicv2/v3/appclient/generalmanage.json",
								uid + "", commenteditText.getText().toString().trim(), chapterId, "1", "", "402");
					}

				} else if (edittextis.contains("回复")) {

					try {
						edittext = new String(edittext.getBytes("utf-8"),
								"ISO8859-1");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (ismvortime == 0) {

						cTask = new CommentAsyncTask(2, fuid, fstousername);
						cTask.execute("http://www.comics.example:8080/comicv2/v2/appclient/goperate.json", uid + "",
								fuid, "1", edittext, chapterId);
					} else {

						cTask = new CommentAsyncTask(2, fuid, fstousername);
						cTask.execute("http://www.comics.example:8080/comicv2/v3/appclient/generalmanage.json",
								uid + "", commenteditText.getText().toString().trim(),
								chapterId, "1", fuid, "402");
					}

				}

			} else {
				utils.taketoUpdate(activity, headtv.getText().toString().trim());
			}
		}

	}

	// 异步任务操作
	class CommentAsyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * Chooses the progress and result messages, and whether the new entry records fuid as its
		 * reply target.
		 */
		private int type; // 1.评论 2.回复

		private String fuid;

		private String fstousername;

		public CommentAsyncTask(int type, String fuid, String fstousername) {
			this.type = type;
			this.fuid = fuid;
			this.fstousername = fstousername;
		}

		@Override
		protected void onPreExecute() {

			String message = "";
			if (type == 1) {

				message = "正在评论中...";

			} else if (type == 2) {

				message = "正在回复中...";
			}
			// A fresh WaitDialog is created for each task and stored in the adapter field that
			// onPostExecute dismisses.
			dialog = new WaitDialog(activity);
			dialog.setMessage(message);

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Passes every parameter, URL included, to the remote manager chosen by ismvortime.
			// The codes 27 and 1 pass through to those managers unchanged.
			String result = "";
			if (ismvortime == 0) {
				result = new RemoteManager().getRemoteData(27, params);
			} else {
				result = new TimeRemoteManager().getRemoteData(1, params);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			dialog.dismiss();
			// A null result is treated as a network failure. Any other text is parsed as JSON, and
			// parse or field errors fall into the catch with a generic failure toast.
			if (result == null) {

				Toast.makeText(activity, "请检查您当前的网络", Toast.LENGTH_SHORT).show();

			} else {

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);

					int retcode = jsonObject.getInt("code");
					if (retcode == 1) {
						// paths.userimgpath is read only after a success code.
						JSONObject jsonObject2 = jsonObject.getJSONObject("paths");
						final String userimagepath = jsonObject2
								.getString("userimgpath");

						String username = normalInfo.getUsername(activity);
						int uid = normalInfo.getUserUid(activity);

						// A missing stored user is replaced by an empty UserInfo whose avatar is
						// "", so the entry below can still be built.
						UserInfo userinfo2 = userDao.readUser(uid);
						if ("".equals(userinfo) || userinfo2 == null) {
							userinfo2 = new UserInfo();
							userinfo2.avatarimgurl = "";
						}
						// Resetting the hint sends the next post down the plain comment branch,
						// although the button keeps the last reply listener.
						commenteditText.setHint("发表我的评论");
						ConcernCircleCommentInfo ccomiinfo = new ConcernCircleCommentInfo();
						if (type == 1) { // 评论
							Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT)
									.show();
							ccomiinfo.fctouid = 0;
						} else {// 回复
							Toast.makeText(activity, "回复成功", Toast.LENGTH_SHORT)
									.show();
							ccomiinfo.fctouid = Integer.valueOf(fuid);
						}

						ccomiinfo.content = commenteditText.getText().toString()
								.trim();
						ccomiinfo.fsusername = username;
						ccomiinfo.uid = uid;
						ccomiinfo.addtime = getDate();
						ccomiinfo.fstousername = fstousername;
						ccomiinfo.fsuseravatarimgurl = userinfo2.avatarimgurl;

						// The head photo URL is the server's image path followed by uid, "/", and
						// the avatar name. For example, "p/" with uid 7 and "a.jpg" gives
						// "p/7/a.jpg".
						ccomiinfo.commentfullheadphoto = userimagepath + uid
								+ "/" + ccomiinfo.fsuseravatarimgurl;
						ccomiinfo.ismvortime = ismvortime;
						ccomiinfo.islineorpoint = islineorpoint;

						// The new entry goes at index 0 so it shows first without reloading. It is
						// stored locally, and the count is bumped and saved before
						// notifyDataSetChanged redraws the rows.
						mComic.commentList.add(0, ccomiinfo);
						CommentDao.getInstan(activity).insertCommentInfoLocal(
								ccomiinfo, Integer.valueOf(chapterId),
								ismvortime, islineorpoint);
						mComic.commentcount += 1;
						CommentDao.getInstan(activity).updateCommentCount(Integer.valueOf(chapterId), ismvortime, islineorpoint, mComic.commentcount);
						commenttv.setText("已有" + mComic.commentcount + "条评论");
						DiyCommentAdapter.this.notifyDataSetChanged();
						// The box is cleared only after its text has been copied into the new
						// entry above.
						commenteditText.setText("");

					} else {
						// Any code other than 1 is shown with the server's "msg". The hint is then
						// reset to the plain comment prompt.
						String msgg = jsonObject.getString("msg");
						if (type == 1) {

							Toast.makeText(activity, "评论失败,错误信息为:" + msgg,
									Toast.LENGTH_LONG).show();
						} else if (type == 2) {

							Toast.makeText(activity, "回复失败,错误信息为:" + msgg,
									Toast.LENGTH_LONG).show();
						}
						commenteditText.setHint("发表我的评论");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(activity, type == 1 ? "评论失败" : "回复失败",
							Toast.LENGTH_SHORT).show();
				}

				super.onPostExecute(result);
			}

		}

	}

	@SuppressLint("SimpleDateFormat")
	private String getDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date());
	}

	/**
	 * Caches the row's child views on the row via setTag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView usernameTextView;
		public TextView timeTextView;
		public TextView contentTextView;
		public RelativeLayout allLayout;
	}

}
