/*
 * Binds a list of Comic entries to feed rows showing the author avatar, a relative post time, a
 * bold title followed by song credits, a square cover, optional share text and tags, up to five
 * liker avatars and up to three comments. getView fills a cached ViewHolder and attaches inner
 * listener classes that open other activities, start playback or run the like/unlike AsyncTask.
 * That task changes the Comic and PraDao in place and then calls notifyDataSetChanged, so each row
 * is rebuilt from the changed data. The ismvortime value given at construction decides which row
 * parts show and which endpoints, managers and share forms are used. Rows also share the dialog
 * and clickSpan fields, which are overwritten on each use.
 */
package com.norrorix.album.store.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.norrorix.album.store.db.PraDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.ShareDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.BeforeCopyUtils;
import com.norrorix.album.store.utils.GetNormalInfo;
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

public class OtherUserChapterIdAdapter extends BaseAdapter
{
	private Activity activity;
	private DisplayMetrics dm;
	private ArrayList<Comic> comicList = new ArrayList<Comic>();
	private ImageLoaders imageLoader;
	private ImageLoader headImageLoader;
	/**
	 * Overwritten for every span that addCommentView builds, so it only ever holds the most recent
	 * span.
	 */
	private ClickableSpan clickSpan;
	private GetNormalInfo normalInfo;
	/**
	 * Created anew in AddOrCancelPraAsyncTask.onPreExecute and dismissed in its onPostExecute; the
	 * same field is also handed to BeforeCopyUtils when a cover is clicked.
	 */
	private WaitDialog dialog;
	/**
	 * Selects the row mode. With 1, rows show the time-point count, hide share text, tags and the
	 * expand toggle, and use the v3 like endpoint and TimeRemoteManager. With 0, rows show share
	 * content and tags, enable the more popup, and use the v2 endpoint and RemoteManager.
	 */
	private int ismvortime = 0;
	private UserDao userDao;
	private PraDao praDao;
	private HomePopupWindow popupWindow;
	private int mWidth;
	/**
	 * Only passed through to PraDao and to new PraInfo entries; it never changes how a row is
	 * drawn.
	 */
	private int islineorpoint = 0;

	/**
	 * The list is stored by reference, so changes the caller makes to it show up after the next
	 * notifyDataSetChanged. Both image loaders and both DAOs are created once here and shared by
	 * every row.
	 */
	public OtherUserChapterIdAdapter(Activity activity,
			ArrayList<Comic> comicList, int ismvortime, int islineorpoint)
	{
		this.activity = activity;
		this.comicList = comicList;
		this.ismvortime = ismvortime;
		this.islineorpoint = islineorpoint;
		dm = activity.getResources().getDisplayMetrics();
		imageLoader = new ImageLoaders(activity, dm);
		headImageLoader = new ImageLoader(activity);
		normalInfo = new GetNormalInfo();
		userDao = UserDao.getInstan(activity);
		praDao = PraDao.getInstan(activity);
	}

	@Override
	public int getCount()
	{
		return comicList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return comicList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are just positions, so an id is not stable once the list changes.
		return position;
	}

	/**
	 * Each call rebinds every part of the row from the Comic at this position, because a recycled
	 * view may still carry another entry's visibility, listeners and child views.
	 */
	@SuppressLint({ "DrawAllocation", "DrawAllocation" })
	@Override
	public View getView(final int position, View convertview, ViewGroup parent)
	{
		ViewHolder vh;
		final Comic comic = comicList.get(position);
		// A new row is inflated and its subviews are looked up only once; recycled rows get them
		// back from the tag.
		if (convertview == null)
		{
			vh = new ViewHolder();
			convertview = LayoutInflater.from(activity).inflate(
					R.layout.otheruser_tab_item, null);
			vh.userImage = (ImageView) convertview.findViewById(R.id.userImage);
			vh.usernameTextView = (TextView) convertview
					.findViewById(R.id.username);
			vh.comicaddTime = (TextView) convertview
					.findViewById(R.id.comicaddtime);
			vh.timelinepointTextView = (TextView) convertview
					.findViewById(R.id.timelinepoint);
			vh.titleTextView = (TextView) convertview.findViewById(R.id.title);
			vh.comicImageLayout = (RelativeLayout) convertview
					.findViewById(R.id.comicImageLayout);
			vh.comicImageView = (ImageView) convertview
					.findViewById(R.id.comicImage);
			vh.displayImage = (ImageView) convertview
					.findViewById(R.id.displayImage);
			vh.sharecontentTextView = (TextView) convertview
					.findViewById(R.id.sharecontent);
			vh.tagLayout = (LinearLayout) convertview
					.findViewById(R.id.taglayout);
			vh.addpraLayout = (LinearLayout) convertview
					.findViewById(R.id.addpralayout);
			vh.pracount = (TextView) convertview.findViewById(R.id.pracount);
			vh.praImage = (ImageView) convertview.findViewById(R.id.praImage);
			vh.praTextView = (TextView) convertview.findViewById(R.id.pratext);
			vh.addcommentLayout = (LinearLayout) convertview
					.findViewById(R.id.addcommentlayout);
			vh.shareLayout = (LinearLayout) convertview
					.findViewById(R.id.sharelayout);
			vh.moreLayout = (LinearLayout) convertview
					.findViewById(R.id.morelayout);
			vh.praLayout = (LinearLayout) convertview.findViewById(R.id.pralayout);
			vh.commentLayout = (LinearLayout) convertview
					.findViewById(R.id.commentlayout);
			vh.morecommenttext = (TextView) convertview
					.findViewById(R.id.morecommenttext);
			vh.view = convertview.findViewById(R.id.view);
			vh.view2 = convertview.findViewById(R.id.view2);
			vh.observer = (TextView) convertview.findViewById(R.id.observer);
			convertview.setTag(vh);
		} else
		{
			vh = (ViewHolder) convertview.getTag();
		}
		// In mode 1 the point count is written but the view's visibility is not set here, so it
		// keeps whatever visibility it already has.
		if (ismvortime == 1)
		{
			vh.timelinepointTextView.setText(comic.timepointcount + "");
		} else
		{
			vh.timelinepointTextView.setVisibility(View.GONE);
		}

		// The last row swaps view for view2; every other row shows view and hides view2.
		if (position == comicList.size() - 1)
		{
			vh.view.setVisibility(View.GONE);
			vh.view2.setVisibility(View.VISIBLE);
		} else
		{
			vh.view.setVisibility(View.VISIBLE);
			vh.view2.setVisibility(View.GONE);
		}

		// The tag is set to the full URL before the load, so the image view records which avatar
		// it was bound to.
		vh.userImage.setTag(comic.fullheadimg);
		// Whether to load is decided by avatarimgurl, but the image is loaded from fullheadimg; if
		// the loader throws, the default circle image is shown.
		if (comic.avatarimgurl.length() != 0)
		{
			try
			{
				headImageLoader.DisplayHeadPhotoImage(comic.fullheadimg,
						activity, vh.userImage);
			} catch (Exception e)
			{
				vh.userImage.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.circleimage));
				e.printStackTrace();
			}
		} else
		{
			vh.userImage.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.circleimage));
		}

		// An empty username is shown with the fixed placeholder word instead.
		vh.usernameTextView.setText(comic.username.length() == 0 ? "用户"
				: comic.username);

		// Shows an empty string when addtime does not match the expected pattern (see chuliTime).
		vh.comicaddTime.setText(chuliTime(comic.addtime));
		String title;

		if (comic.title.length() > 0)
		{
			title = "[" + comic.title + "] ";
		} else
		{
			title = "[标题] ";
		}

		String music = chuliMusic(comic.songname, comic.ycname, comic.fcname);
		// ToDBC maps one char to one char, so the length stays the same and title.length() is
		// still a valid offset into text for the spans below.
		String text = ToDBC(title + music);
		SpannableString spannableString = new SpannableString(text);
		// The bold span ends one char before title.length(), which leaves out the trailing space;
		// for "[abc] " (6 chars) it covers indexes 0 to 5, that is "[abc]". The colour span then
		// covers everything from index 6 on.
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,
				title.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 粗体
		spannableString.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(
						R.color.musiccolor)), title.length(), text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // color
		vh.titleTextView.setText(spannableString);

		// The cover is forced to a square as wide as the screen, for example 1080 by 1080 on a
		// 1080-pixel-wide display.
		RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
				dm.widthPixels, dm.widthPixels);
		vh.comicImageView.setLayoutParams(fbtnLps);
		vh.comicImageView.setTag(comic.fullcoverimg);
		try
		{
			imageLoader.DisplayCoverImage(comic.fullcoverimg, activity,
					vh.comicImageView);
		} catch (Exception e)
		{
			vh.comicImageView
					.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.jm_image_bg_default));
			e.printStackTrace();
		}

		// The listener keeps the position and not the Comic, so at click time it reads whatever
		// entry is at that index.
		vh.comicImageLayout.setOnClickListener(new DisPlayOnClickImpl(position));

		if (ismvortime == 0)
		{
			// The limit is lifted before the text is set, so the count read below is of all its lines.
			vh.sharecontentTextView.setMaxLines(Integer.MAX_VALUE);
			if (comic.sharecontent.length() == 0)
			{
				vh.sharecontentTextView.setText("MV心得");
			} else
			{
				vh.sharecontentTextView.setText(comic.sharecontent);
			}

			final ViewHolder vhs = vh;
			// Posting waits until the TextView has been laid out; before that getLineCount does
			// not give the real count. vhs is final so the Runnable can capture it.
			vh.sharecontentTextView.post(new Runnable()
			{

				@Override
				public void run()
				{
					int maxlen = vhs.sharecontentTextView.getLineCount();
					// More than two lines shows the toggle. isobserver 0 clamps the text to two
					// lines ("expand"); 1 shows all lines ("collapse"). Two lines or fewer hide
					// the toggle.
					if (maxlen > 2)
					{
						if (comic.isobserver == 0)
						{
							vhs.observer.setText("展开");
							vhs.observer.setVisibility(View.VISIBLE);
							vhs.sharecontentTextView.setMaxLines(2);
						} else
						{
							vhs.observer.setText("收起");
							vhs.observer.setVisibility(View.VISIBLE);
							vhs.sharecontentTextView.setMaxLines(maxlen);
						}
					} else
					{
						vhs.observer.setText("");
						vhs.observer.setVisibility(View.GONE);
					}
					// The toggle listener is set even when the toggle is hidden, so a recycled row
					// always points at its current Comic.
					vhs.observer.setOnClickListener(new ObserverOnclickImpl(
							comic));
				}
			});

			// An empty taglabel hides the tag row; otherwise addTagView rebuilds its buttons.
			if (comic.taglabel.length() == 0)
			{
				vh.tagLayout.setVisibility(View.GONE);
			} else
			{
				vh.tagLayout.setVisibility(View.VISIBLE);
				addTagView(vh.tagLayout, comic);
			}
		} else
		{
			vh.tagLayout.setVisibility(View.GONE);
			vh.observer.setVisibility(View.GONE);
			vh.sharecontentTextView.setVisibility(View.GONE);
		}
		vh.pracount.setText(comic.supportcount + "");
		// supportstatus 0 means not yet liked by this user; any other value is drawn as liked.
		if (comic.supportstatus == 0)
		{
			vh.praImage.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.tabhome_pra_normal));
			vh.praTextView.setText("赞");
		} else
		{
			vh.praImage.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.tabhome_pra_selected));
			vh.praTextView.setText("已赞");
		}
		vh.addpraLayout.setOnClickListener(new AddOrCancelOnClickImpl(comic));

		vh.addcommentLayout.setOnClickListener(new OnClickImpl(comic));
		vh.shareLayout.setOnClickListener(new ShareOnClickImpl(comic));

		vh.moreLayout.setOnClickListener(new MoreOnClickImpl(vh.moreLayout,
				comic));

		// With no likers the liker strip is hidden and not rebuilt.
		if (comic.praList.size() == 0)
		{
			vh.praLayout.setVisibility(View.GONE);
		} else
		{
			vh.praLayout.setVisibility(View.VISIBLE);
			addPraView(vh.praLayout, comic);
		}

		// With no comments both the comment block and the "view all" text are hidden.
		if (comic.commentList.size() == 0)
		{
			vh.morecommenttext.setVisibility(View.GONE);
			vh.commentLayout.setVisibility(View.GONE);
		} else
		{
			vh.morecommenttext.setVisibility(View.VISIBLE);
			vh.commentLayout.setVisibility(View.VISIBLE);
			addCommentView(vh.commentLayout, comic, vh.morecommenttext);
		}
		return convertview;
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" timestamp and formats it relative to now through
	 * RelativeDateFormat. A ParseException is only logged, and the method returns "".
	 */
	String chuliTime(String time)
	{
		String chulitime = "";
		try
		{
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date dates = format.parse(time);
			chulitime = RelativeDateFormat.format(dates);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return chulitime;
	}

	/**
	 * Converts full-width chars to half-width. The ideographic space U+3000 becomes an ASCII
	 * space, and U+FF01 to U+FF5E are shifted down by 65248 into ASCII 33 to 126, so '！' (65281)
	 * becomes '!' (33). Any other char is left as it is.
	 */
	public static String ToDBC(String input)
	{
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++)
		{
			if (c[i] == 12288)
			{ // 空格,32
				c[i] = (char) 32;
				continue;
			}
			// Both bounds are exclusive, so exactly 65281 to 65374 are shifted.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * Builds the credit line from the song name, the original singer (text1 label) and the cover
	 * singer (text2 label), leaving out labels for empty names. For example songname "S", ycname
	 * "", fcname "F" gives "S" + text2 + "F".
	 */
	String chuliMusic(String songname, String ycname, String fcname)
	{
		String msg = "";
		String text1 = ">原唱:";
		String text2 = ">翻唱:";
		// An original-singer value that contains "<unknown>" is treated as empty.
		if (ycname.contains("<unknown>"))
		{
			ycname = "";
		}

		// An empty song name gives "" even when singer names are present; the remaining four
		// branches cover every empty/non-empty mix of the two singers.
		if (songname.length() == 0)
		{
			msg = "";
		} else if (ycname.length() == 0 && fcname.length() != 0)
		{
			msg = songname + text2 + fcname;
		} else if (ycname.length() != 0 && fcname.length() == 0)
		{
			msg = songname + text1 + ycname;
		} else if (ycname.length() == 0 && fcname.length() == 0)
		{
			msg = songname;
		} else if (ycname.length() != 0 && fcname.length() != 0)
		{
			msg = songname + text1 + ycname + text2 + fcname;
		}
		return msg;
	}

	/**
	 * Splits taglabel on ';' and adds one fixed-size button per tag; each button opens
	 * TagSearchActivity with that tag's text.
	 */
	void addTagView(LinearLayout view, Comic comic)
	{
		// Clears buttons left from a recycled row before adding new ones.
		view.removeAllViews();
		String[] taglabels = comic.taglabel.split(";");
		int len;
		// At most four tags are shown; "a;b;c;d;e" shows a to d.
		if (taglabels.length > 4)
		{
			len = 4;
		} else
		{
			len = taglabels.length;
		}
		for (int i = 0; i < len; i++)
		{
			View buttonView = LayoutInflater.from(activity).inflate(
					R.layout.hots_hometab_button, null);
			Button tagbtn = (Button) buttonView.findViewById(R.id.tagbtn);
			// 70 by 34 dp converted to pixels; at density 2.0 that is 140 by 68.
			RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(
					(int) (70 * dm.density), (int) (34 * dm.density));
			tagbtn.setLayoutParams(btnLp);
			tagbtn.setText(taglabels[i]);
			tagbtn.setOnClickListener(new TagOnClickImpl(taglabels[i]));
			view.addView(buttonView);
		}
	}

	/**
	 * Shows up to five liker avatars and then one extra tile that opens PraActivity with the
	 * comic's title, chapter id and mode flags.
	 */
	void addPraView(LinearLayout view, final Comic comic)
	{
		view.removeAllViews();
		ArrayList<PraInfo> praInfos = comic.praList;
		int len;
		if (praInfos.size() > 5)
		{
			len = 5;
		} else
		{
			len = praInfos.size();
		}
		// The loop runs one more time than the avatar count, and that extra pass builds the "more"
		// tile; with seven likers that is five avatars plus the tile, six views in all.
		for (int i = 0; i < len + 1; i++)
		{
			PraInfo praInfo = null;
			if (i < len)
			{
				praInfo = praInfos.get(i);
			}
			View imageview = LayoutInflater.from(activity).inflate(
					R.layout.hots_hometab_imageview, null);
			ImageView praImageView = (ImageView) imageview
					.findViewById(R.id.praimage);
			LinearLayout.LayoutParams btns = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			btns.width = (int) (35 * dm.density);
			btns.height = (int) (35 * dm.density);
			// Every tile but the first gets a 6 dp left gap; each tile is 35 dp square.
			if (i != 0)
			{
				btns.leftMargin = (int) (6 * dm.density);
			}
			praImageView.setLayoutParams(btns);
			if (i < len)
			{
				if (praInfo.avatarimgurl.length() != 0)
				{
					// A liker with an avatar name loads prafullheaduserphoto; one without it gets
					// the default circle image. Either way, tapping opens that liker's page.
					headImageLoader.DisplayHeadPhotoImage(
							praInfo.prafullheaduserphoto, activity,
							praImageView);
				} else
				{
					praImageView.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.circleimage));
				}
				imageview.setOnClickListener(new PraImageOnclickImpl(
						praInfo.uid));
			} else if (i == len)
			{
				praImageView.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.morepra_click));
				imageview.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent();
						intent.setClass(activity, PraActivity.class);
						intent.putExtra("title", comic.title);
						intent.putExtra("chapterid", comic.chapterid + "");
						intent.putExtra("ismvortime", comic.ismvortime);
						intent.putExtra("islineorpoint", comic.islineorpoint);
						activity.startActivity(intent);
					}
				});
			}
			view.addView(imageview);
		}
	}

	/**
	 * Renders up to three comments as clickable text and then shows the "view all N comments"
	 * line, which opens the detail screen. N comes from commentcount, not from the list size.
	 */
	void addCommentView(LinearLayout view, Comic comic, TextView moretext)
	{
		view.removeAllViews();
		ArrayList<ConcernCircleCommentInfo> commentInfos = comic.commentList;
		int len;
		// Only the first three entries are drawn, for example three of eight.
		if (commentInfos.size() > 3)
		{
			len = 3;
		} else
		{
			len = commentInfos.size();
		}
		for (int i = 0; i < len; i++)
		{
			ConcernCircleCommentInfo commentInfo = commentInfos.get(i);
			View textView = LayoutInflater.from(activity).inflate(
					R.layout.hots_hometab_textview, null);
			TextView tv = (TextView) textView.findViewById(R.id.commenttext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			// A non-zero fctouid means the comment is a reply, drawn as "replier + reply word +
			// target + ':' + content" with three clickable spans; otherwise it is "name:content"
			// with two spans.
			if (commentInfo.fctouid != 0)
			{
				String fsusername = commentInfo.fsusername;
				String fstousername = commentInfo.fstousername;
				if (commentInfo.fsusername.length() == 0)
				{
					fsusername = "用户";
				}
				if (commentInfo.fstousername.length() == 0)
				{
					fstousername = "用户";
				}
				String text = fsusername + "回复" + fstousername + ":"
						+ commentInfo.content;
				SpannableString spannableString = new SpannableString(text);
				// spans: 0 = replier name, 1 = replied-to name, 2 = content
				for (int j = 0; j < 3; j++)
				{
					int uid = 0;
					int start;
					int end;
					// Span 0 and span 2 get the replier's uid and span 1 gets the reply target's
					// uid; span 2 opens the detail screen and so does not use its uid.
					if (j == 0 || j == 2)
					{
						uid = commentInfo.uid;
					} else
					{
						if (j == 1)
						{
							uid = commentInfo.fctouid;
						}
					}

					clickSpan = getClickableSpan(2, uid, j, commentInfo, i, tv,
							comic);
					// The offsets assume the reply word is two chars. For fs "Al", target "Bo",
					// content "hi" (text length 9): span 0 is 0 to 2, span 1 is 4 to 6 (length 9
					// minus 2 minus 1), span 2 is 7 to 9, which skips the colon at index 6.
					if (j == 0)
					{
						start = 0;
						end = fsusername.length();
					} else if (j == 1)
					{
						start = fsusername.length() + 2;
						end = text.length() - commentInfo.content.length() - 1;
					} else
					{
						start = fsusername.length() + 3 + fstousername.length();
						end = text.length();
					}
					spannableString.setSpan(clickSpan, start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setText(spannableString);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setHighlightColor(activity.getResources().getColor(
						R.color.clickcolor));
			} else
			{
				String fsusername = commentInfo.fsusername;
				if (fsusername.length() == 0)
				{
					fsusername = "用户";
				}
				String text = fsusername + ":" + commentInfo.content;
				SpannableString spannableString = new SpannableString(text);
				int start;
				int end;
				// The name span is 0 to name length, and the content span starts just after the
				// colon; for "Al:hi" they are 0 to 2 and 3 to 5.
				for (int j = 0; j < 2; j++)
				{
					if (j == 0)
					{
						start = 0;
						end = fsusername.length();
					} else
					{
						start = fsusername.length() + 1;
						end = text.length();
					}
					clickSpan = getClickableSpan(1, commentInfo.uid, j,
							commentInfo, i, tv, comic);
					spannableString.setSpan(clickSpan, start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setText(spannableString);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setHighlightColor(activity.getResources().getColor(
						R.color.clickcolor));
			}
			view.addView(textView);
		}
		// Visibility is set here too, so the "view all" line shows whenever comments were
		// rendered.
		moretext.setVisibility(View.VISIBLE);
		moretext.setText("点击查看全部" + comic.commentcount + "条评论");
		moretext.setOnClickListener(new OnClickImpl(comic));
	}

	/**
	 * Builds one comment span. type is the number of user-name spans (1 plain, 2 reply), and
	 * currentposition is the span index. Only the content span, whose index equals type, opens
	 * HomeDiyInfoDetailActivity; the other spans open a user page.
	 */
	private ClickableSpan getClickableSpan(final int type,
			final int otheruserid, final int currentposition,
			final ConcernCircleCommentInfo commentInfo, final int position,
			final TextView view, final Comic comic)
	{
		return new ClickableSpan()
		{

			@Override
			public void onClick(View widget)
			{
				final TextView tv = (TextView) widget;
				// Tapping any span replaces the whole comment TextView's background with the
				// comment-text drawable.
				tv.setBackgroundDrawable(activity.getResources().getDrawable(
						R.drawable.jm_normal_home_commenttext));
				if ((type == 1 && currentposition == 1)
						|| (type == 2 && currentposition == 2))
				{
					Intent intent = new Intent();
					intent.setClass(activity, HomeDiyInfoDetailActivity.class);
					intent.putExtra("chapterid", comic.chapterid);
					intent.putExtra("islineorpoint", comic.islineorpoint);
					intent.putExtra("ismvortime", comic.ismvortime);
					activity.startActivity(intent);
				} else
				{
					Intent intent = new Intent();
					int uids = normalInfo.getUserUid(activity);
					// When the tapped uid is the signed-in user (non-zero), "ismyself" is set and
					// MainActivity is brought up with CLEAR_TOP; otherwise
					// OtherUserChapterIdActivity is opened for that uid.
					if (uids == otheruserid && uids != 0)
					{
						SharedPreferenceUtil.getInstance().setBooleanValue(
								activity, "ismyself", true);
						intent.setClass(activity, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else
					{
						intent.putExtra("otheruserid", otheruserid);
						intent.setClass(activity, OtherUserChapterIdActivity.class);
					}
					activity.startActivity(intent);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				// Content spans are drawn black and name spans in the user-name colour, all
				// without underline; this matches the same rule used in onClick.
				if ((type == 1 && currentposition == 1)
						|| (type == 2 && currentposition == 2))
				{
					ds.setColor(Color.BLACK);
				} else
				{
					ds.setColor(activity.getResources().getColor(
							R.color.commentusername));
				}
				ds.setUnderlineText(false);
			}
		};
	}

	/**
	 * Flips the Comic's expand flag between 0 and 1 and redraws; the posted Runnable in getView
	 * then applies two lines or all lines.
	 */
	class ObserverOnclickImpl implements OnClickListener
	{
		private Comic comic;

		public ObserverOnclickImpl(Comic comic)
		{
			this.comic = comic;
		}

		@Override
		public void onClick(View v)
		{
			int isobserver = comic.isobserver;
			if (isobserver == 0)
			{
				comic.isobserver = 1;
			} else
			{
				comic.isobserver = 0;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Opens HomeDiyInfoDetailActivity for the comic; used by both the comment button and the "view
	 * all comments" line.
	 */
	class OnClickImpl implements OnClickListener
	{
		private Comic comic;

		public OnClickImpl(Comic comic)
		{
			this.comic = comic;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.putExtra("chapterid", comic.chapterid);
			intent.putExtra("ismvortime", comic.ismvortime);
			intent.putExtra("islineorpoint", comic.islineorpoint);
			intent.setClass(activity, HomeDiyInfoDetailActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * Caches one row's subviews so that findViewById runs only when a row is first inflated.
	 */
	class ViewHolder
	{
		public TextView sharecontentTextView;
		public ImageView userImage;
		public TextView observer;
		public TextView usernameTextView;
		public TextView comicaddTime;
		public TextView timelinepointTextView;
		public TextView titleTextView;
		public RelativeLayout comicImageLayout;
		public ImageView comicImageView;
		public ImageView displayImage;
		public LinearLayout tagLayout;
		public LinearLayout addpraLayout;
		public TextView pracount;
		public ImageView praImage;
		public TextView praTextView;
		public LinearLayout addcommentLayout;
		public LinearLayout shareLayout;
		public LinearLayout moreLayout;
		public LinearLayout praLayout;
		public LinearLayout commentLayout;
		public TextView morecommenttext;
		public View view;
		public View view2;
	}

	/**
	 * Opens TagSearchActivity with the tapped tag's text as "name".
	 */
	class TagOnClickImpl implements OnClickListener
	{
		private String name;

		public TagOnClickImpl(String name)
		{
			this.name = name;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setClass(activity, TagSearchActivity.class);
			intent.putExtra("name", name);
			activity.startActivity(intent);
		}
	}

	/**
	 * Opens the liker's page, or MainActivity with "ismyself" set when the liker is the signed-in
	 * user; a uid of 0 always goes to OtherUserChapterIdActivity.
	 */
	class PraImageOnclickImpl implements OnClickListener
	{
		private int prauid;

		public PraImageOnclickImpl(int prauid)
		{
			this.prauid = prauid;
		}

		@Override
		public void onClick(View v)
		{
			int uid = normalInfo.getUserUid(activity);
			Intent intent = new Intent();
			if (uid == prauid && uid != 0)
			{
				SharedPreferenceUtil.getInstance().setBooleanValue(activity,
						"ismyself", true);
				intent.setClass(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else
			{
				intent.putExtra("otheruserid", prauid);
				intent.setClass(activity, OtherUserChapterIdActivity.class);
			}
			activity.startActivity(intent);
		}
	}

	/**
	 * Handles a tap on the cover image by either opening HotResourceActivity or preparing and
	 * starting playback for the entry at the stored position.
	 */
	class DisPlayOnClickImpl implements OnClickListener
	{
		private int position;

		public DisPlayOnClickImpl(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// A priced album (timelinecount 1) goes to the hot-resource screens, which check the
			// purchase, as MainAdapter sends it.
			if (comicList.get(position).timelinecount == 1)
			{
				activity.startActivity(new Intent(activity, HotResourceActivity.class));
				return;
			}
			// BeforeCopyUtils receives this adapter's handler, whose -20 message with the position
			// in arg1 also leads to OnlineCurComic. A true return starts playback right away.
			BeforeCopyUtils copyUtils = new BeforeCopyUtils(activity, handler,
					dialog);
			boolean flag = copyUtils.initCopy(position,
					comicList.get(position).downloadurl);
			if (flag)
			{
				OnlineCurComic(position);
			}
		}
	}

	/**
	 * Handles only message -20, treating arg1 as a list position for OnlineCurComic; any other
	 * what value is ignored. It is created on the thread that builds the adapter.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case -20:
				OnlineCurComic(msg.arg1);
				break;
			}
		}
	};

	/**
	 * Mode 1 hands the comic to TimeDisplayUtils.addX with "0"; mode 0 starts
	 * GetDisPlayCommentAsyncTask against the comments endpoint, passing the chapter id and "0".
	 */
	void OnlineCurComic(int position)
	{
		Comic comic = comicList.get(position);
		if (ismvortime == 1)
		{
			TimeDisplayUtils.getInstance(activity).addX(comic,
					String.valueOf(0));
		} else
		{
			MyTaskUtils.GetDisPlayCommentAsyncTask task = new MyTaskUtils.GetDisPlayCommentAsyncTask(
					activity, comic, 1, "");
			String COMPATE_IP = "http://www.appserver.example:8080";
			task.execute(COMPATE_IP + "/jmcomicv2/v1/comic/comments.json",
					String.valueOf(comic.chapterid), String.valueOf(0));
		}
	}

	/**
	 * Starts the like or unlike request, choosing by the comic's current supportstatus; the local
	 * state only changes after the reply arrives.
	 */
	class AddOrCancelOnClickImpl implements OnClickListener
	{
		private Comic comic;

		public AddOrCancelOnClickImpl(Comic comic)
		{
			this.comic = comic;
		}

		@Override
		public void onClick(View v)
		{
			AddOrCancelPraAsyncTask task = new AddOrCancelPraAsyncTask(comic);
			int uid = normalInfo.getUserUid(activity);
			int supportstatus = comic.supportstatus;
			String COMPATE_IP = "http://www.appserver.example:8080";
			// Mode 1 posts to the v3 endpoint as (uid, chapterid, action) with action 400 to like
			// and 401 to unlike. Mode 0 posts to v2 as (uid, action, chapterid) with action 1 to
			// like and 2 to unlike.
			if (ismvortime == 1)
			{
				if (supportstatus == 0)
				{
					task.execute(COMPATE_IP
							+ "/jmcomicv2/v3/appclient/generalmanage.json", uid
							+ "", comic.chapterid + "", "400");
				} else
				{
					task.execute(COMPATE_IP
							+ "/jmcomicv2/v3/appclient/generalmanage.json", uid
							+ "", comic.chapterid + "", "401");
				}
			} else
			{
				if (supportstatus == 0)
				{
					task.execute(COMPATE_IP
							+ "/jmcomicv2/v2/appclient/goperate.json", uid + "",
							"1", comic.chapterid + "");
				} else
				{
					task.execute(COMPATE_IP
							+ "/jmcomicv2/v2/appclient/goperate.json", uid + "",
							"2", comic.chapterid + "");
				}
			}
		}
	}

	/**
	 * Sends one like toggle off the UI thread, then applies the change to the Comic, the liker
	 * list and PraDao.
	 */
	class AddOrCancelPraAsyncTask extends AsyncTask<String, Integer, String>
	{
		private Comic comic;

		public AddOrCancelPraAsyncTask(Comic comic)
		{
			this.comic = comic;
		}

		@Override
		protected void onPreExecute()
		{
			// The dialog's message is chosen from the state before the toggle: 0 gives the
			// "liking" text, any other value the "removing like" text.
			int supportstatus = comic.supportstatus;
			if (supportstatus == 0)
			{
				dialog = new WaitDialog(activity);
				dialog.setMessage("正在点赞中...");
			} else
			{
				dialog = new WaitDialog(activity);
				dialog.setMessage("正在取消赞中...");
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result;
			// Any non-zero mode uses TimeRemoteManager with request index 0; mode 0 uses
			// RemoteManager with index 29. The params are passed through in the order set by
			// AddOrCancelOnClickImpl.
			if (ismvortime != 0)
			{
				TimeRemoteManager manager = new TimeRemoteManager();
				result = manager.getRemoteData(0, params);
			} else
			{
				RemoteManager manager = new RemoteManager();
				result = manager.getRemoteData(29, params);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Dismissed first, so the wait dialog closes on every outcome, including the early
			// returns below.
			dialog.dismiss();
			String userimagepath = "";
			// A null result shows a network toast and leaves the like state unchanged. A code of 0
			// also returns before any local change. A JSON exception is logged and also returns
			// before any local change. A reply without paths leaves userimagepath as "".
			if (result == null)
			{
				Toast.makeText(activity, "网络未连接或信号差", Toast.LENGTH_SHORT)
						.show();
				return;
			} else
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0)
					{
						String msg = jsonObject.getString("msg");
						Toast.makeText(activity, "服务器错误,:" + msg,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// paths and userimgpath are optional; a missing one leaves the prefix that is
					// later joined into the new liker's avatar path empty.
					JSONObject pathsobj = jsonObject.optJSONObject("paths");
					if (pathsobj != null)
					{
						userimagepath = pathsobj.optString("userimgpath");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					Toast.makeText(activity, "服务器错误", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			// The signed-in user's stored record supplies the uid, avatar and name for the liker
			// entry.
			int uid = normalInfo.getUserUid(activity);
			UserInfo userInfo = userDao.readUser(uid);
			int supportstatus = comic.supportstatus;
			// Any non-zero status is treated as liked, so it is reset to 0 and the count is
			// lowered by one.
			if (supportstatus != 0)
			{
				comic.supportstatus = 0;
				comic.supportcount = comic.supportcount - 1;
				// Only the first entry with the user's uid is removed; the break stops the loop
				// right after the removal shifts the list.
				for (int i = 0; i < comic.praList.size(); i++)
				{
					PraInfo praInfo = comic.praList.get(i);
					if (praInfo.uid == userInfo.uid)
					{
						comic.praList.remove(i);
						break;
					}
				}
				PraDao.getInstan(activity).deletePraByChapterId(
						comic.chapterid,
						GetNormalInfo.getIntance().getUserUid(
								activity));
				praDao.updatePraStatus(comic.chapterid, ismvortime,
						islineorpoint, comic.supportstatus, comic.supportcount);
				Toast.makeText(activity, "取消赞成功", Toast.LENGTH_SHORT).show();
			} else
			{
				// The new liker entry goes in at index 0, so the signed-in user shows first in the
				// avatar strip.
				comic.supportstatus = 1;
				comic.supportcount = comic.supportcount + 1;
				PraInfo praInfo = new PraInfo();
				praInfo.uid = userInfo.uid;
				praInfo.avatarimgurl = userInfo.avatarimgurl;
				// For example, prefix "p/", uid 12 and avatar "a.png" give "p/12/a.png".
				praInfo.prafullheaduserphoto = userimagepath + praInfo.uid + "/"
						+ praInfo.avatarimgurl;
				praInfo.fsusername = userInfo.username;
				praInfo.islineorpoint = islineorpoint;
				praInfo.ismvortime = ismvortime;
				comic.praList.add(0, praInfo);
				Toast.makeText(activity, "提交赞成功", Toast.LENGTH_SHORT).show();
				praDao.insertPraByLocal(praInfo, comic.chapterid);
				praDao.updatePraStatus(comic.chapterid, ismvortime,
						islineorpoint, comic.supportstatus, comic.supportcount);
			}
			// Redrawing rebuilds the like button, count and liker strip from the changed Comic.
			notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	/**
	 * Opens the more popup above the tapped layout, but only in mode 0; in mode 1 taps do nothing.
	 */
	class MoreOnClickImpl implements OnClickListener
	{
		private LinearLayout moreLayout;
		private Comic comic;

		public MoreOnClickImpl(LinearLayout moreLayout, Comic comic)
		{
			this.moreLayout = moreLayout;
			this.comic = comic;
		}

		@Override
		public void onClick(View v)
		{
			if (ismvortime == 0)
			{
				addPopupWindow(moreLayout, comic);
			}
		}
	}

	/**
	 * Builds a share dialog titled "分享". Mode 0 shares a link built from the chapter id with a
	 * fixed message naming the author; mode 1 shares comic.shareurl with a message built from the
	 * title. The last constructor argument is the mode (0 or 1).
	 */
	class ShareOnClickImpl implements OnClickListener
	{
		private Comic comic;

		public ShareOnClickImpl(Comic comic)
		{
			this.comic = comic;
		}

		@Override
		public void onClick(View v)
		{
			String username;
			// An empty author name is replaced by the placeholder word, as in getView.
			if (comic.username.length() == 0)
			{
				username = "用户";
			} else
			{
				username = comic.username;
			}
			String sharecontent = "发现" + username + "的新作品，不看会后悔的。";
			if (ismvortime == 0)
			{
				String shareurl = "http://www.appserver.example/s/?i=" + comic.chapterid;
				ShareDialog shareDialog = new ShareDialog(activity,
						sharecontent, shareurl, username, comic.fullcoverimg,
						1, comic.title, 0);
				shareDialog.setTitle("分享");
			} else
			{
				String shareurl = comic.shareurl;
				ShareDialog shareDialog = new ShareDialog(activity, "分享了一个"
						+ comic.title + "的轨迹", shareurl, username,
						comic.fullcoverimg, 1, comic.title, 1);
				shareDialog.setTitle("分享");
			}
		}
	}

	/**
	 * Shows a HomePopupWindow 130 dp wide for this comic, placed so that its bottom edge sits on
	 * the top edge of the anchor.
	 */
	void addPopupWindow(LinearLayout mHeaderLayout, Comic comic)
	{
		mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				130, activity.getResources().getDisplayMetrics());
		popupWindow = new HomePopupWindow(activity, mWidth,
				LayoutParams.WRAP_CONTENT, comic, 1);
		int[] location = new int[2];
		mHeaderLayout.getLocationInWindow(location);
		// Measuring with UNSPECIFIED specs gives the content's natural height before the window is
		// shown, since the window itself is sized WRAP_CONTENT.
		popupWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The y value is the anchor's top minus the popup height: an anchor at y 800 with a
		// 300-pixel popup is shown at y 500.
		popupWindow.showAtLocation(mHeaderLayout, Gravity.NO_GRAVITY,
				location[0], location[1] - popupWindow.getContentView().getMeasuredHeight());
	}

	/**
	 * Wraps the bitmap in a BitmapDrawable made with the constructor that takes no Resources.
	 */
	public static Drawable convertBitmap2Drawable(Bitmap bitmap)
	{
		@SuppressWarnings("deprecation")
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		Drawable d = (Drawable) bd;
		return d;
	}
}
