/*
 * Renders a feed of works, one Comic per row, and handles every tap inside a row. getView fills a
 * cached ViewHolder with the author, a relative time, the follow state, a bold title with a
 * coloured song credit, a square cover, collapsible share text, up to four tags, up to five liker
 * avatars and up to three comments. Follow and like taps run AddOrCancelPraAsyncTask. On success
 * it changes the Comic in the shared list, writes the change through the DAOs and calls
 * notifyDataSetChanged so the rows redraw. The pair types 2 with markid 1 selects a second mode
 * that changes the title, hidden sections, like request and playback path.
 */
package com.norrorix.album.store.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.HomeDiyInfoDetailActivity;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.OtherUserChapterIdActivity;
import com.norrorix.album.store.a.PraActivity;
import com.norrorix.album.store.a.TagSearchActivity;
import com.norrorix.album.store.a.user.HotResourceActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConcernCircleCommentInfo;
import com.norrorix.album.store.bean.PraInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.cache.ImageLoaders;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.PraDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.ShareDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.BeforeCopyUtils;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.IntentUtils;
import com.norrorix.album.store.utils.MyTaskUtils;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.RemoteManager;
import com.norrorix.album.store.utils.time.TimeDisplayUtils;
import com.norrorix.album.store.utils.time.TimeRemoteManager;
import com.norrorix.album.store.view.HomePopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * List adapter whose rows and listeners all read and write the same Comic objects held in
 * comicList, so a change made by one listener shows up on the next redraw.
 */
public class HomeComicAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list reference, so the caller and the
	 * adapter share one list and the Comic objects in it.
	 */
	private ArrayList<Comic> comicList = new ArrayList<Comic>();
	/**
	 * Many methods cast this to Activity, so it must be an Activity instance and not just any
	 * Context.
	 */
	private Context activity;
	private ImageLoaders imageLoader;
	private ImageLoader headImageLoader;
	private DisplayMetrics dm;
	/**
	 * Scratch slot that addCommentView reassigns for every span it builds; only the spans attached
	 * to the text keep the listeners alive.
	 */
	private ClickableSpan clickSpan;
	private HomePopupWindow popupWindow;
	private int mWidth;
	private GetNormalInfo normalInfo;
	private UserDao userDao;
	private HomeComicDao comicDao;
	private PraDao praDao;
	/**
	 * Shared by all tasks: each task's onPreExecute replaces it and onPostExecute dismisses it. It
	 * is also handed to BeforeCopyUtils on cover taps, where it may still be null if no task has
	 * run.
	 */
	private WaitDialog dialog;
	private IntentUtils intentUtils;
	private int ismvortime = 0;//歌曲为0，时间为1
	private int islineorpoint = 0;//线条0，碎片，2
	private int types;
	private int markid;
	/**
	 * Derives the two mode flags from types and markid. For example, types 2 with markid 1 gives
	 * ismvortime 1 and islineorpoint 0, while types 2 with markid 0 gives 0 and 2.
	 */
	public HomeComicAdapter(Context act, ArrayList<Comic> lists, int types, int markid) {
		activity = act;
		comicList = lists;
		this.types = types;
		this.markid = markid;

		if(this.types == 2 && this.markid == 1){
			ismvortime = 1;
			islineorpoint = 0;
		}else{
			ismvortime = 0;
			islineorpoint = 2;
		}
		// The loaders, DAOs and helpers are built only when a context is given, and getView and
		// every listener dereference them.
		if (activity != null) {
			dm = activity.getResources().getDisplayMetrics();
			imageLoader = new ImageLoaders((Activity) activity, dm);
			headImageLoader = new ImageLoader(activity);
			normalInfo = new GetNormalInfo();
			userDao = UserDao.getInstan(activity);
			comicDao = HomeComicDao.getInstan(activity);
			praDao = PraDao.getInstan(activity);
			intentUtils = new IntentUtils();
		}
	}

	@Override
	public int getCount() {
		return comicList.size();
	}

	@Override
	public Object getItem(int position) {
		return comicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows are identified by position, so ids are not stable if the list is reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comic comic = comicList.get(position);
		ViewHolder vh = null;

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.hots_hometab_item, null);
			vh.userImage = (ImageView) convertView.findViewById(R.id.userImage);
			vh.usernameTextView = (TextView) convertView.findViewById(R.id.username);
			vh.comicaddTime = (TextView) convertView.findViewById(R.id.comicaddtime);
			vh.addconcernLayout = (LinearLayout) convertView.findViewById(R.id.addconcernlayout);
			vh.concerntext = (TextView) convertView.findViewById(R.id.concerntext);
			vh.titleTextView = (TextView) convertView.findViewById(R.id.title);
			vh.comicImageLayout = (RelativeLayout) convertView.findViewById(R.id.comicImageLayout);
			vh.comicImageView = (ImageView) convertView.findViewById(R.id.comicImage);
			vh.displayImage = (ImageView) convertView.findViewById(R.id.displayImage);
			vh.sharecontentTextView = (TextView) convertView.findViewById(R.id.sharecontent);
			vh.tagLayout = (LinearLayout) convertView.findViewById(R.id.taglayout);
			vh.addpraLayout = (LinearLayout) convertView.findViewById(R.id.addpralayout);
			vh.pracount = (TextView) convertView.findViewById(R.id.pracount);
			vh.praImage = (ImageView) convertView.findViewById(R.id.praImage);
			vh.praTextView = (TextView) convertView.findViewById(R.id.pratext);
			vh.addcommentLayout = (LinearLayout) convertView.findViewById(R.id.addcommentlayout);
			vh.shareLayout = (LinearLayout) convertView.findViewById(R.id.sharelayout);
			vh.moreLayout = (LinearLayout) convertView.findViewById(R.id.morelayout);
			vh.praLayout = (LinearLayout) convertView.findViewById(R.id.pralayout);
			vh.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentlayout);
			vh.morecommenttext = (TextView) convertView.findViewById(R.id.morecommenttext);
			vh.view = convertView.findViewById(R.id.view);
			vh.view2 = convertView.findViewById(R.id.view2);
			vh.observer = (TextView) convertView.findViewById(R.id.observer);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Only the final row swaps which of the two spacer views is visible, so recycling must set
		// both views on every pass.
		if (position == comicList.size() - 1) {
			vh.view.setVisibility(View.GONE);
			vh.view2.setVisibility(View.VISIBLE);
		} else {
			vh.view.setVisibility(View.VISIBLE);
			vh.view2.setVisibility(View.GONE);
		}

		vh.userImage.setTag(comic.fullheadimg);
		// The URL length is checked on avatarimgurl but the image is loaded from fullheadimg. An
		// empty URL or a loader exception both fall back to the circle placeholder.
		if (comic.avatarimgurl.length() != 0) {
			try {
				headImageLoader.DisplayHeadPhotoImage(comic.fullheadimg, (Activity) activity, vh.userImage);
			} catch (Exception e) {
				vh.userImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.circleimage));
				e.printStackTrace();
			}
		} else {
			vh.userImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.circleimage));
		}
		vh.userImage.setOnClickListener(new NameAndImageOnClick(comic));

		vh.usernameTextView.setText(comic.username);
		vh.usernameTextView.setOnClickListener(new NameAndImageOnClick(comic));// 点击用户名查看用户资料

		vh.comicaddTime.setText(chuliTime(comic.addtime));// 用户作品添加时长

		// Only status 0 shows the follow prompt; any other value, including the 2 written after a
		// successful follow, shows the followed label.
		vh.concerntext.setText(comic.fansstatus == 0 ? "加关注" : "已关注");
		vh.addconcernLayout.setOnClickListener(new AddOrCancelOnClickImpl(comic, 1));// 点击添加关注

		// An empty title becomes a placeholder, so the bracketed title always ends in a space that
		// the bold span below leaves out.
		String title, music;
		if (comic.title.length() > 0) {
			title = "[" + comic.title + "] ";
		} else {
			title = "[标题] ";
		}
		music = chuliMusic(comic.songname, comic.ycname, comic.fcname);

		if (types == 2 && markid == 1) { //回忆首页
			SpannableString spannableString = new SpannableString(title);
			// The bold span runs from 0 to title.length() - 1. For "[abc] " (length 6) that is
			// 0..5, which covers "[abc]" but not the trailing space.
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			vh.titleTextView.setText(spannableString);
		}else{
			// ToDBC swaps characters one for one and keeps the length, so title.length() still
			// marks where the music credit starts. The colour span runs from there to the end and
			// is empty when chuliMusic returned "".
			String text = ToDBC(title + music);
			SpannableString spannableString = new SpannableString(text);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 将下列字符串标题设为粗体
			spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.musiccolor)),
					title.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			vh.titleTextView.setText(spannableString);
		}

		// Makes the cover a square as wide as the screen in pixels, whatever the image's own
		// aspect ratio.
		RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
		vh.comicImageView.setLayoutParams(fbtnLps);

		vh.comicImageView.setTag(comic.fullcoverimg);
		try {
			imageLoader.DisplayCoverImage(comic.fullcoverimg, (Activity) activity, vh.comicImageView);
		} catch (Exception e) {
			vh.comicImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.jm_image_bg_default));
			e.printStackTrace();
		}
		// The listener keeps the row index, not the Comic, and reads comicList at tap time.
		vh.comicImageLayout.setOnClickListener(new DisPlayOnClickImpl(position));

		if(types == 2 && markid == 1) { //回忆首页
			vh.tagLayout.setVisibility(View.GONE);
			vh.sharecontentTextView.setVisibility(View.GONE);
		}else{
			// The limit is lifted before the text is set, so the count read below is of all its lines.
			vh.sharecontentTextView.setMaxLines(Integer.MAX_VALUE);
			if (comic.sharecontent.length() == 0) {
				vh.sharecontentTextView.setText("MV心得");
			} else {
				vh.sharecontentTextView.setText(comic.sharecontent);
			}

			final ViewHolder vhs = vh;
			// Line counts exist only after layout, so the check is posted to run later. More than
			// two lines shows the toggle, collapsed to two lines while isobserver is 0 and fully
			// expanded otherwise; two or fewer hides the toggle.
			vh.sharecontentTextView.post(new Runnable() {// 获取TextView行数
						public void run() {
							int maxlen = vhs.sharecontentTextView.getLineCount();
							if (maxlen > 2) {
								if (comic.isobserver == 0) {
									vhs.observer.setText("展开");
									vhs.observer.setVisibility(View.VISIBLE);
									vhs.sharecontentTextView.setMaxLines(2);
								} else {
									vhs.observer.setText("收起");
									vhs.observer.setVisibility(View.VISIBLE);
									vhs.sharecontentTextView.setMaxLines(maxlen);
								}
							} else {
								vhs.observer.setText("");
								vhs.observer.setVisibility(View.GONE);
							}
							// The toggle gets a listener even when hidden, and the listener flips
							// isobserver on this row's current Comic.
							vhs.observer.setOnClickListener(new ObserverOnclickImpl(comic));
						}
					});

			if (comic.taglabel.length() == 0) {
				vh.tagLayout.setVisibility(View.GONE);
			} else {
				vh.tagLayout.setVisibility(View.VISIBLE);
				addTagView(vh.tagLayout, comic);
			}

		}
		// The count is drawn from the Comic, which the like task updates before calling
		// notifyDataSetChanged.
		vh.pracount.setText(comic.supportcount + "");
		if (comic.supportstatus == 0) {
			vh.praImage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tabhome_pra_normal));
			vh.praTextView.setText("赞");
		} else {
			vh.praImage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tabhome_pra_selected));
			vh.praTextView.setText("已赞");
		}
		vh.addpraLayout.setOnClickListener(new AddOrCancelOnClickImpl(comic, 2));

		vh.addcommentLayout.setOnClickListener(new OnClickImpl(comic));
		vh.shareLayout.setOnClickListener(new ShareOnClickImpl(comic));
		vh.moreLayout.setOnClickListener(new MoreOnClickImpl(vh.moreLayout, comic));

		// addPraView is only called with at least one liker, so its "more" cell always follows at
		// least one avatar.
		if (comic.praList.size() == 0) {
			vh.praLayout.setVisibility(View.GONE);
		} else {
			vh.praLayout.setVisibility(View.VISIBLE);
			addPraView(vh.praLayout, comic);
		}

		// Rows without comments hide both the comment block and the "view all" line; otherwise
		// addCommentView fills both.
		if (comic.commentList.size() == 0) {
			vh.morecommenttext.setVisibility(View.GONE);
			vh.commentLayout.setVisibility(View.GONE);

		} else {
			vh.morecommenttext.setVisibility(View.VISIBLE);
			vh.commentLayout.setVisibility(View.VISIBLE);
			addCommentView(vh.commentLayout, comic, vh.morecommenttext);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView userImage, comicImageView, displayImage,praImage;
		public TextView usernameTextView, comicaddTime, titleTextView,concerntext,pracount,praTextView,
				sharecontentTextView,morecommenttext, observer;
		public RelativeLayout comicImageLayout;
		public LinearLayout addconcernLayout,tagLayout,addpraLayout,praLayout,commentLayout,shareLayout,moreLayout,addcommentLayout;
		public View  view,view2;
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string and hands it to RelativeDateFormat. A ParseException
	 * is printed and leaves the time text empty.
	 */
	String chuliTime(String date) {
		String s = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dates = format.parse(date);
			s = RelativeDateFormat.format(dates);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Rewrites characters in place: code 12288 becomes 32, and any code strictly between 65280 and
	 * 65375 is lowered by 65248. For example, 65281 becomes 33. All other characters are left as
	 * they are, so the length never changes.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	// 处理音乐标题
	String chuliMusic(String songname, String ycname, String fcname) {
		String msg = "";
		String text1 = ">原唱:";
		String text2 = ">翻唱:";
		if (ycname.contains("<unknown>")) {
			ycname = "";
		}
		if (songname.length() == 0) {
			msg = "";
		} else {
			if (ycname.length() == 0 && fcname.length() != 0) {
				msg = songname + text2 + fcname;
			} else if (ycname.length() != 0 && fcname.length() == 0) {
				msg = songname + text1 + ycname;
			} else if (ycname.length() == 0 && fcname.length() == 0) {
				msg = songname;
			} else if (ycname.length() != 0 && fcname.length() != 0) {
				msg = songname + text1 + ycname + text2 + fcname;
			}
		}
		return msg;
	}

	/**
	 * Splits the tag string on ";" and shows at most the first four, each as a 70x34dp button.
	 * Java's split drops trailing empty parts, so "a;b;" gives two tags, but "a;;b" keeps an empty
	 * middle tag.
	 */
	void addTagView(LinearLayout view, Comic comic) {
		// Clearing first is required because a recycled row still holds the previous Comic's tag
		// buttons.
		view.removeAllViews();
		String[] taglabels = comic.taglabel.split(";");
		int len = 0;
		if (taglabels.length > 4) {
			len = 4;
		} else {
			len = taglabels.length;
		}
		for (int i = 0; i < len; i++) {
			View buttonView = LayoutInflater.from(activity).inflate(R.layout.hots_hometab_button, null);
			Button tagbtn = (Button) buttonView.findViewById(R.id.tagbtn);
			android.widget.RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams((int) (70 * dm.density),
					(int) (34 * dm.density));
			tagbtn.setLayoutParams(btnLp);
			tagbtn.setText(taglabels[i]);
			tagbtn.setOnClickListener(new TagOnClickImpl(taglabels[i]));
			view.addView(buttonView);
		}
	}

	/**
	 * Opens tag search, passing the tapped tag's text as the "name" extra.
	 */
	class TagOnClickImpl implements View.OnClickListener {
		private String name;

		public TagOnClickImpl(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(activity, TagSearchActivity.class);
			intent.putExtra("name", name);
			activity.startActivity(intent);
		}
	}

	/**
	 * Draws up to five liker avatars plus one trailing "more" cell, so len + 1 cells in total. For
	 * example, seven likers give five avatars and the more cell. Each cell is 35dp square, and
	 * every cell after the first gets a 6dp left gap.
	 */
	void addPraView(LinearLayout view, Comic comic) {
		view.removeAllViews();
		ArrayList<PraInfo> praInfos = comic.praList;
		int len = 0;
		if (praInfos.size() > 5) {
			len = 5;
		} else {
			len = praInfos.size();
		}
		for (int i = 0; i < len + 1; i++) {
			PraInfo praInfo = null;
			if (i < len) {
				praInfo = praInfos.get(i);
			}
			View imageview = LayoutInflater.from(activity).inflate(R.layout.hots_hometab_imageview, null);
			ImageView praImageView = (ImageView) imageview.findViewById(R.id.praimage);
			LinearLayout.LayoutParams btns = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			btns.width = (int) (35 * dm.density);
			btns.height = (int) (35 * dm.density);
			if (i != 0) {
				btns.leftMargin = (int) (6 * dm.density);
			}
			praImageView.setLayoutParams(btns);

			if (i < len) {
				// Like the row avatar, an empty avatarimgurl falls back to the placeholder, while
				// a non-empty one loads the separate full-path field.
				if (praInfo.avatarimgurl.length() != 0) {
					headImageLoader.DisplayHeadPhotoImage(praInfo.prafullheaduserphoto, (Activity) activity,
							praImageView);
				} else {
					praImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.circleimage));
				}
				imageview.setOnClickListener(new PraImageOnclickImpl(praInfo.uid));
			} else if (i == len) {
				praImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.morepra_click));
				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(activity, PraActivity.class);
						intent.putExtra("title", comic.title);
						intent.putExtra("chapterid",comic.chapterid+"");
						intent.putExtra("ismvortime",comic.ismvortime);
						intent.putExtra("islineorpoint", comic.islineorpoint);
						activity.startActivity(intent);
					}
				});


			}

			view.addView(imageview);
		}
	}

	/**
	 * Opens a liker's profile. When the logged-in uid (non-zero) matches, the user's own home
	 * screen is reopened with the "ismyself" preference set. Otherwise the other user's page opens
	 * with their uid.
	 */
	class PraImageOnclickImpl implements View.OnClickListener {

		private int prauid;

		public PraImageOnclickImpl(int prauid) {
			this.prauid = prauid;
		}

		@Override
		public void onClick(View arg0) {
			int uid = normalInfo.getUserUid(activity);
			Intent intent = new Intent();
			if (uid == prauid && uid != 0) {
				SharedPreferenceUtil.getInstance().setBooleanValue(activity, "ismyself", true);
				intent.setClass(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果任务栈中存在该Activity实例，则把位于该Activity实例之上的Activity都结束掉
			} else {
				intent.putExtra("otheruserid", prauid);
				intent.setClass(activity, OtherUserChapterIdActivity.class);
			}
			activity.startActivity(intent);
		}
	}

	/**
	 * Shows at most the first three comments as span-linked text lines, then the "view all" line
	 * using the server's commentcount rather than the list size.
	 */
	void addCommentView(LinearLayout view, Comic comic, TextView moretext) {
		view.removeAllViews();
		ArrayList<ConcernCircleCommentInfo> commentInfos = comic.commentList;
		int len = 0;
		if (commentInfos.size() > 3) {
			len = 3;
		} else {
			len = commentInfos.size();
		}
		for (int i = 0; i < len; i++) {
			ConcernCircleCommentInfo commentInfo = commentInfos.get(i);
			View textView = LayoutInflater.from(activity).inflate(R.layout.hots_hometab_textview, null);
			TextView tv = (TextView) textView.findViewById(R.id.commenttext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);

			// A non-zero fctouid means the comment is a reply, laid out as
			// "sender回复target:content". Empty names are replaced before the offsets are computed,
			// so the offsets match the text that is shown.
			if (commentInfo.fctouid != 0) {

				String fsusername = commentInfo.fsusername;
				String fstousername = commentInfo.fstousername;
				if (commentInfo.fsusername.length() == 0) {
					fsusername = "用户";
				}
				if (commentInfo.fstousername.length() == 0) {
					fstousername = "用户";
				}
				String text = fsusername + "回复" + fstousername + ":" + commentInfo.content;
				SpannableString spannableString = new SpannableString(text);
				int uid = 0;
				int start = 0;
				int end = 0;
				// Three spans are built: sender name to uid, target name to fctouid, content to
				// detail. For sender "Ann", target "Bo" and content "hi", the text has length 10
				// and the spans are 0..3, 5..7 and 8..10. These skip "回复" at 3..5 and ":" at 7.
				for (int j = 0; j < 3; j++) {
					if (j == 0 || j == 2) {
						uid = commentInfo.uid;
					} else if (j == 1) {
						uid = commentInfo.fctouid;
					}
					clickSpan = getClickableSpan(2,uid, j, commentInfo, i, tv, comic);
					if (j == 0) {
						start = 0;
						end = fsusername.length();
					} else if (j == 1) {
						start = fsusername.length() + 2;
						end = text.length() - commentInfo.content.length() - 1;
					} else {
						start = fsusername.length() + 3 + fstousername.length();
						end = text.length();
					}
					spannableString.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setText(spannableString);
				// ClickableSpan taps only reach their onClick when the TextView uses
				// LinkMovementMethod.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setHighlightColor(activity.getResources().getColor(R.color.clickcolor));
			} else {
				// A plain comment reads "sender:content". Span 0 covers the name, and span 1
				// starts after the colon and runs to the end.
				String fsusername = commentInfo.fsusername;
				if (fsusername.length() == 0) {
					fsusername = "用户";
				}
				String text = fsusername + ":" + commentInfo.content;
				SpannableString spannableString = new SpannableString(text);
				for (int j = 0; j < 2; j++) {
					int start = 0;
					int end = 0;
					if (j == 0) {
						start = 0;
						end = fsusername.length();
					} else {
						start = fsusername.length() + 1;
						end = text.length();
					}
					clickSpan = getClickableSpan(1,commentInfo.uid, j, commentInfo, i, tv, comic);
					spannableString.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setText(spannableString);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setHighlightColor(activity.getResources().getColor(R.color.clickcolor));
			}
			view.addView(textView);
		}
		moretext.setVisibility(View.VISIBLE);
		// The shown total comes from commentcount, so it can differ from the three or fewer lines
		// drawn above.
		moretext.setText("点击查看全部" + comic.commentcount + "条评论");
		moretext.setOnClickListener(new OnClickImpl(comic));// 查看详情

	}


	/**
	 * Builds one span. Type 1 is a plain comment and type 2 a reply, and currentposition is the
	 * span index within the line. The content span (type 1 index 1, or type 2 index 2) opens the
	 * work's detail screen and is drawn black. Name spans open a profile, as PraImageOnclickImpl
	 * does, in the comment-name colour. Underlines are turned off.
	 */
	private ClickableSpan getClickableSpan(final int type, final int otheruserid, final int currentposition, final ConcernCircleCommentInfo commentInfo, final int position, final TextView view, final Comic comic) {
		return new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				TextView tv = (TextView) widget;
				// Resets the tapped TextView's background before navigating.
				tv.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.jm_normal_home_commenttext));
				if ((type == 1 && currentposition == 1) || (type == 2 && currentposition == 2)) {
					Intent intent = new Intent();
					intent.setClass(activity, HomeDiyInfoDetailActivity.class);
					intent.putExtra("chapterid", comic.chapterid);
					intent.putExtra("islineorpoint", comic.islineorpoint);
					intent.putExtra("ismvortime", comic.ismvortime);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent();
					int uids = normalInfo.getUserUid(activity);
					if (uids == otheruserid && uids != 0) {
						SharedPreferenceUtil.getInstance().setBooleanValue(activity, "ismyself", true);
						intent.setClass(activity, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果任务栈中存在该Activity实例，则把位于该Activity实例之上的Activity都结束掉
					} else {
						intent.putExtra("otheruserid", otheruserid);
						intent.setClass(activity, OtherUserChapterIdActivity.class);
					}
					activity.startActivity(intent);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				if ((type == 1 && currentposition == 1) || (type == 2 && currentposition == 2)) {
					ds.setColor(Color.BLACK);
				} else {
					ds.setColor(activity.getResources().getColor(R.color.commentusername));
				}
				ds.setUnderlineText(false);
			}
		};
	}


	/**
	 * Opens the row author's profile; the user's own uid (non-zero) reopens the home screen
	 * instead of a stranger's page.
	 */
	class NameAndImageOnClick implements View.OnClickListener {
		private Comic comic;

		public NameAndImageOnClick(Comic comic) {
			this.comic = comic;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			int uids = normalInfo.getUserUid(activity);
			if (uids == comic.uid && uids != 0) {
				SharedPreferenceUtil.getInstance().setBooleanValue(activity, "ismyself", true);
				intent = new Intent(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果任务栈中存在该Activity实例，则把位于该Activity实例之上的Activity都结束掉
			} else {
				intent.putExtra("otheruserid", comic.uid);
				intent.setClass(activity, OtherUserChapterIdActivity.class);
			}
			activity.startActivity(intent);
		}
	}

	/**
	 * Handles follow (type 1) and like (type 2) taps. The task is created up front but only
	 * executed inside a branch.
	 */
	class AddOrCancelOnClickImpl implements View.OnClickListener {
		private Comic comic;
		// 1加关注，2点赞
		private int type;

		public AddOrCancelOnClickImpl(Comic comic, int type) {
			this.comic = comic;
			this.type = type;
		}

		@Override
		public void onClick(View arg0) {
			AddOrCancelPraAsyncTask task = new AddOrCancelPraAsyncTask(comic, type);
			switch (type) {
			case 1:
				// Following requires a local profile with username, socialid and avatar all
				// non-empty; otherwise the user is sent to update it and no request is made.
				int uid = normalInfo.getUserUid(activity);
				UserInfo userInfo = userDao.readUser(uid);
				String username = "", socialid = "", avatarimgurl = "";
				if (userInfo.username != null) {
					username = userInfo.username;
				}
				if (userInfo.socialid != null) {
					socialid = userInfo.socialid;
				}
				if (userInfo.avatarimgurl != null) {
					avatarimgurl = userInfo.avatarimgurl;
				}
				if (username.length() != 0 && socialid.length() != 0 && avatarimgurl.length() != 0) {
					int fanstatus = comic.fansstatus;
					if (fanstatus == 0) {// 加关注
						// Follow parameters are ordered URL, operation ("1" follow or "2"
						// unfollow), own uid, author uid.
						task.execute(
								new String[] { "http://www.app.example:8080/jmcomicv2/v2/appclient/goperate.json", "1", uid + "", comic.uid + "" });
					} else {// 取消关注
						task.execute(
								new String[] { "http://www.app.example:8080/jmcomicv2/v2/appclient/goperate.json", "2", uid + "", comic.uid + "" });
					}
				} else {
					intentUtils.taketoUpdate((Activity) activity, "");
				}
				break;
			case 2:
				int uid1 = normalInfo.getUserUid(activity);
				int supportstatus = comic.supportstatus;
				// Like parameter order depends on the mode. The second mode sends uid, chapterid
				// and an operation code. The default mode sends uid, an operation ("1" like or "2"
				// unlike) and chapterid.
				if (types == 2 && markid == 1) {
					if (supportstatus == 0) {
						task.execute(new String[] { "http://www.app.example:8080/jmcomicv2/v3/appclient/generalmanage.json", uid1 + "", comic.chapterid + "", "400" });// 400点赞
					} else {
						task.execute(new String[] { "http://www.app.example:8080/jmcomicv2/v3/appclient/generalmanage.json", uid1 + "", comic.chapterid + "", "401" });// 401取消点赞
					}

				}else {
					if (supportstatus == 0) {
						task.execute(new String[] { "http://www.app.example:8080/jmcomicv2/v2/appclient/goperate.json", uid1 + "", "1", comic.chapterid + "" });
					} else {
						task.execute(new String[] { "http://www.app.example:8080/jmcomicv2/v2/appclient/goperate.json", uid1 + "", "2", comic.chapterid + "" });
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends one follow or like request and applies the result locally. The current status is read
	 * both before and after the request to pick the direction, which works because the status only
	 * changes in onPostExecute.
	 */
	class AddOrCancelPraAsyncTask extends AsyncTask<String, Integer, String> {
		private Comic comic;
		private int type;

		public AddOrCancelPraAsyncTask(Comic comic, int type) {
			this.comic = comic;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			// Only the dialog message is chosen here; the dialog is stored in the shared field so
			// onPostExecute can dismiss it.
			switch (type) {
			case 1:
				int fanstatus = comic.fansstatus;
				dialog = new WaitDialog((Activity) activity);
				if (fanstatus == 0) {// 加关注
					dialog.setMessage("添加关注中...");
				} else {// 取消关注
					dialog.setMessage("取消关注中...");
				}
				break;
			case 2:
				int supportstatus = comic.supportstatus;
				dialog = new WaitDialog((Activity) activity);
				if (supportstatus == 0) {// 点赞
					dialog.setMessage("正在点赞中...");
				} else {// 取消赞
					dialog.setMessage("正在取消赞中...");
				}
				break;
			default:
				break;
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null for an unknown type, which onPostExecute reports as a network failure.
			String result = null;
			switch (type) {
			case 1:
				result = new RemoteManager().getRemoteData(67, params);
				break;
			case 2:
				// The second mode sends likes through TimeRemoteManager; every other request goes
				// through RemoteManager with its own selector number.
				if (types == 2 && markid == 1) {
					result = new TimeRemoteManager().getRemoteData(0, params);
				}else {
					result = new RemoteManager().getRemoteData(29, params);
				}
				break;
			default:
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so that every exit below, early returns included, removes the
			// waiting dialog.
			dialog.dismiss();
			String userimagepath = "";
			if (result == null) {
				Toast.makeText(activity, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Code 0 stops the local update. If parsing throws, the exception is printed
					// and the toggle below does not run.
					if (code == 0) {
						String msg = jsonObject.getString("msg");
						Toast.makeText(activity, "服务器错误,:" + msg, Toast.LENGTH_SHORT).show();
						return;
					}
					// A missing "paths" object leaves the avatar prefix empty, so the new liker's
					// avatar path starts with the uid.
					JSONObject paths = jsonObject.optJSONObject("paths");
					if (paths != null) {
						userimagepath = paths.optString("userimgpath");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "服务器错误", Toast.LENGTH_SHORT).show();
					return;
				}
				switch (type) {
				case 1:
					int fanstatus = comic.fansstatus;
					if (fanstatus == 0) {// 加关注
						// A successful follow stores 2, which getView shows as followed; unfollow
						// returns it to 0. The new value is also written to the DAO by author uid.
						comic.fansstatus = 2;
						Toast.makeText(activity, "关注成功", Toast.LENGTH_SHORT).show();
					} else {// 取消关注
						comic.fansstatus = 0;
						Toast.makeText(activity, "取消关注成功", Toast.LENGTH_SHORT).show();
					}
					comicDao.updateFanStatus(comic.uid, comic.fansstatus);
					break;
				case 2:
					int uid = normalInfo.getUserUid(activity);
					UserInfo userInfo = userDao.readUser(uid);
					int supportstatus = comic.supportstatus;
					if (supportstatus == 0) {// 点赞
						// Like: the status becomes 1, the count rises by one and the local user is
						// inserted at the front of praList, so they appear as the first avatar.
						// The avatar path is prefix + uid + "/" + file, e.g. "p/" + 12 + "/" +
						// "a.jpg" gives "p/12/a.jpg".
						comic.supportstatus = 1;
						comic.supportcount = comic.supportcount + 1;
						PraInfo praInfo = new PraInfo();
						praInfo.uid = userInfo.uid;
						praInfo.avatarimgurl = userInfo.avatarimgurl;
						praInfo.prafullheaduserphoto = userimagepath + praInfo.uid + "/" + praInfo.avatarimgurl;
						praInfo.fsusername = userInfo.username;
						// The stored mode flags are the adapter's, not the Comic's own fields.
						praInfo.islineorpoint = islineorpoint;
						praInfo.ismvortime = ismvortime;
						comic.praList.add(0, praInfo);
						Toast.makeText(activity, "提交赞成功", Toast.LENGTH_SHORT).show();
						praDao.insertPraByLocal(praInfo, comic.chapterid);
						praDao.updatePraStatus(comic.chapterid, ismvortime, islineorpoint, comic.supportstatus,comic.supportcount);
					} else {// 取消赞
						// Unlike: the count drops by one, and only the first praList entry with
						// the user's uid is removed before the DAO row is deleted and the status
						// saved.
						comic.supportstatus = 0;
						comic.supportcount = comic.supportcount - 1;

						for (int i = 0; i < comic.praList.size(); i++) {
							PraInfo praInfo = comic.praList.get(i);
							if (praInfo.uid == userInfo.uid) {
								comic.praList.remove(i);
								break;
							}
						}
						PraDao.getInstan(activity).deletePraByChapterId(comic.chapterid, GetNormalInfo.getIntance().getUserUid(activity));
						praDao.updatePraStatus(comic.chapterid, ismvortime, islineorpoint, comic.supportstatus,comic.supportcount);
						Toast.makeText(activity, "取消赞成功", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
				// Redraws all rows so the changed Comic fields, count and avatar strip appear.
				notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}

	// -----------------------点击展示在线播放作品start--------------------
	class DisPlayOnClickImpl implements View.OnClickListener {
		private int position;

		public DisPlayOnClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			// A priced album (timelinecount 1) goes to the hot-resource screens, which check the
			// purchase, as MainAdapter sends it.
			if (comicList.get(position).timelinecount == 1) {
				activity.startActivity(new Intent(activity, HotResourceActivity.class));
				return;
			}
			// If initCopy returns true, playback starts at once. If it returns false, playback can
			// still start later through the handler below when a -20 message arrives, with arg1
			// taken as the position.
			boolean flag = false;
			BeforeCopyUtils copyUtils = new BeforeCopyUtils((Activity) activity, handler, dialog);
			flag = copyUtils.initCopy(position, comicList.get(position).downloadurl);

			if (flag) {
				OnlineCurComic(position);
			}
		}
	}

	/**
	 * Created when the adapter is built, so it runs on the Looper of the thread that constructed
	 * the adapter. It reacts only to what -20 and ignores every other message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -20:// 在线播放
				OnlineCurComic(msg.arg1);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * In the second mode the Comic is handed to TimeDisplayUtils. Otherwise a task fetches the
	 * work's comments by chapterid, passing "0" as the last argument.
	 */
	void OnlineCurComic(int position) {
		Comic comic = comicList.get(position);
		if (ismvortime == 1) {
			TimeDisplayUtils.getInstance(activity).addX(comic, String.valueOf(0));
		} else {
			MyTaskUtils.GetDisPlayCommentAsyncTask task = new MyTaskUtils.GetDisPlayCommentAsyncTask((Activity) activity, comic, 1, "");
			task.execute("http://www.app.example:8080/jmcomicv2/v1/comic/comments.json", String.valueOf(comic.chapterid), String.valueOf(0));
		}
	}

	// -----------------------点击展示在线播放作品end--------------------

	class OnClickImpl implements View.OnClickListener {// 查看详情
		private Comic comic;

		public OnClickImpl(Comic comic) {
			this.comic = comic;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("chapterid", comic.chapterid);
			intent.putExtra("ismvortime",comic.ismvortime);
			intent.putExtra("islineorpoint",comic.islineorpoint);
			intent.setClass(activity, HomeDiyInfoDetailActivity.class);
			activity.startActivity(intent);
		}
	}

	class ShareOnClickImpl implements View.OnClickListener {
		private Comic comic;

		public ShareOnClickImpl(Comic comic) {
			this.comic = comic;
		}

		/**
		 * Chooses the share text by whether the work is the user's own, replacing an empty author
		 * name before it is used.
		 */
		@Override
		public void onClick(View arg0) {
			String username;
			if (comic.username.length() == 0) {
				username = "用户";
			} else {
				username = comic.username;
			}
			String currentcontent;
			if (comic.uid == GetNormalInfo.getIntance().getUserUid(activity)) {
				currentcontent = "我在魔音MV发了新作品，欢迎围观。";
			} else {
				currentcontent = "发现" + username + "的新作品，不看会后悔的。";
			}
			ShareDialog dialog;
			// Default mode builds the share link from chapterid and passes 0 as the last argument.
			// The other mode uses the Comic's own shareurl, a different message and 1.
			if (ismvortime == 0) {
				String shareurl = "http://www.app.example/s/?i=" + comic.chapterid;
				dialog = new ShareDialog((Activity) activity, currentcontent, shareurl, username, comic.fullcoverimg, 1,
						comic.title, 0);
			}else {
				String shareurl = comic.shareurl;
				dialog = new ShareDialog((Activity) activity, "分享了一个" + comic.title + "的轨迹", shareurl, username,
						comic.fullcoverimg, 1, comic.title, 1);
			}
			dialog.setTitle("分享");
		}
	}

	/**
	 * Opens the row's overflow menu anchored on the tapped layout.
	 */
	class MoreOnClickImpl implements View.OnClickListener {
		private LinearLayout moreLayout;
		private Comic comic;

		public MoreOnClickImpl(LinearLayout moreLayout, Comic comic) {
			this.moreLayout = moreLayout;
			this.comic = comic;
		}

		@Override
		public void onClick(View arg0) {
			addPopupWindow(moreLayout, comic);
		}
	}

	void addPopupWindow(LinearLayout mHeaderLayout, Comic comic) {
		// The popup is 130dp wide and is placed at the anchor's window position, shifted up by
		// its measured height.
		mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, activity.getResources().getDisplayMetrics());
		popupWindow = new HomePopupWindow(activity, mWidth, WindowManager.LayoutParams.WRAP_CONTENT, comic, 1);
		int[] location = new int[2];
		mHeaderLayout.getLocationInWindow(location);
		View contentView = popupWindow.getContentView();
		// Measuring at the exact popup width with unbounded height gives a valid measured height
		// before it is shown. For example, an anchor at y 800 with a 300px popup places its top at
		// y 500.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		popupWindow.showAtLocation(mHeaderLayout, Gravity.NO_GRAVITY, location[0], location[1] - contentView.getMeasuredHeight());
	}

	/**
	 * Flips isobserver between 0 and 1, then redraws. getView's posted line check reads the flag
	 * to show two lines or all of them.
	 */
	class ObserverOnclickImpl implements View.OnClickListener {
		private Comic comic;

		public ObserverOnclickImpl(Comic comic) {
			this.comic = comic;
		}

		@Override
		public void onClick(View arg0) {
			int isobserver = comic.isobserver;
			if (isobserver == 0) {
				comic.isobserver = 1;
			} else {
				comic.isobserver = 0;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Wraps the bitmap in a BitmapDrawable built without Resources and returns it typed as
	 * Drawable.
	 */
	public static Drawable convertBitmap2Drawable(Bitmap bitmap) {
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		Drawable d = (Drawable) bd;
		return d;
	}
}
