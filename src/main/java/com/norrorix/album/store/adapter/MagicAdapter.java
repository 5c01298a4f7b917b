/*
 * A ListView adapter that renders each Comic in a shared list as a feed card. Each card shows the
 * author avatar and name, a relative time, a title with song credits and a square cover. It also
 * shows share text that collapses past two lines, up to four tag buttons, up to five liker avatars
 * plus a "more" tile, up to three comments with clickable names, and action buttons. Inner
 * OnClickListener classes launch activities with intent extras; profile clicks open MainActivity
 * only when the target uid equals the logged-in uid and is non-zero. Delete, update and download
 * flows pass through the private handlers Handler, which edits comicList and the database before
 * calling notifyDataSetChanged.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.HomeDiyInfoDetailActivity;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.OtherUserChapterIdActivity;
import com.norrorix.album.store.a.PraActivity;
import com.norrorix.album.store.a.TagSearchActivity;
import com.norrorix.album.store.a.invited.OutputVedio;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConcernCircleCommentInfo;
import com.norrorix.album.store.bean.PraInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.cache.ImageLoaders;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.ShareDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.BeforeCopyUtils;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.MyMagicUtils;
import com.norrorix.album.store.utils.MyTaskUtils;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.view.HomePopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MagicAdapter extends BaseAdapter{

	/**
	 * Click target for one liker avatar; the liker's uid is fixed at construction because the
	 * listener is created per avatar in addPraView.
	 */
	class PraImageOnclickImpl implements OnClickListener{
	
		private int prauid;
		
		public PraImageOnclickImpl(int prauid) {
			this.prauid = prauid;
		}

		@Override
		public void onClick(View v) {
			
			int uid = normalInfo.getUserUid(activity);
			Intent intent = new Intent();
			// The uid != 0 test means a zero uid never counts as the current user. A match sets
			// the "ismyself" preference and reuses MainActivity via FLAG_ACTIVITY_CLEAR_TOP; any
			// other uid opens the other user's page with "otheruserid".
			if (uid == prauid 
					&&
					uid != 0){// 查看本人
				SharedPreferenceUtil.getInstance().setBooleanValue(activity, "ismyself", true);
				intent.setClass(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent.putExtra("otheruserid", prauid);
				intent.setClass(activity, OtherUserChapterIdActivity.class);
			}
			activity.startActivity(intent);
		
		}
		
	}
	
	
	/**
	 * The constructor replaces this list with the caller's own reference. Removals in
	 * removeListItem and isobserver toggles therefore change the caller's data.
	 */
	private ArrayList<Comic> comicList = new ArrayList<Comic>();
	private Activity activity;
	private DisplayMetrics dm;
	private HomePopupWindow popupWindow;
	private int mWidth;
	private ImageLoaders imageLoader;
	private ImageLoader headImageLoader;
	private WaitDialog dialog;
	/**
	 * types and markid are not used for display; they are only forwarded to the database delete in
	 * handlers and to MyMagicUtils.update.
	 */
	private int types;
	private int markid;
	private GetNormalInfo normalInfo;
	private DiyData diyData;
	private UserDao userDao;
	
	/**
	 * An optional handler owned by the caller; removeListItem checks it for null before sending
	 * message 10 through it.
	 */
	private Handler handler;
	private ListView listView;
	/**
	 * Only a scratch holder: each addCommentView loop overwrites it with a new span before
	 * attaching it, so no span outlives its iteration through this field.
	 */
	private ClickableSpan clickSpan;
	
	/**
	 * listView is used only to read its footer count when a row is removed, and handler may be
	 * null. Image loaders and DAO access are created once here and shared by every row.
	 */
	public MagicAdapter(Activity activity,ArrayList<Comic> comicList,int types,int markid,ListView listView,Handler handler){
		
		this.activity = activity;
		this.comicList = comicList;
		this.types = types;
		this.markid = markid;
		
		dm = activity.getResources().getDisplayMetrics();
		imageLoader = new ImageLoaders(activity, dm);
		headImageLoader = new ImageLoader(activity);
		normalInfo = new GetNormalInfo();
		diyData = new DiyData();
		userDao = UserDao.getInstan(activity);
		this.handler = handler;
		this.listView = listView;
	}
	
	@Override
	public int getCount() {
		return  comicList.size();
	}

	@Override
	public Object getItem(int position) {
		return comicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so after a removal the rows that follow shift to new ids.
		return position;
	}
	
	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		
		ViewHolder vh = null;
		final Comic comic = comicList.get(position);
		// A recycled row keeps its ViewHolder in the view tag. Every visibility, text and listener
		// below must be set on every call, or the values of an earlier item would show through.
		if (convertView == null) {
			
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.magic_tab_item, null);
			vh.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			vh.userImage = (ImageView)convertView.findViewById(R.id.userImage);
			vh.usernameTextView = (TextView) convertView.findViewById(R.id.username);
			vh.comicaddTime = (TextView)convertView.findViewById(R.id.comicaddtime);
			
			vh.titleTextView = (TextView)convertView.findViewById(R.id.title);
			vh.comicImageLayout = (RelativeLayout)convertView.findViewById(R.id.comicImageLayout);
			vh.comicImageView = (ImageView)convertView.findViewById(R.id.comicImage);
			vh.displayImage = (ImageView)convertView.findViewById(R.id.displayImage);
			vh.sharecontentTextView = (TextView)convertView.findViewById(R.id.sharecontent);
			vh.tagLayout = (LinearLayout) convertView.findViewById(R.id.taglayout);			
			vh.shareLayout = (LinearLayout) convertView.findViewById(R.id.sharelayout);
			vh.updateLayout = (LinearLayout) convertView.findViewById(R.id.updatelayout);
			vh.exportLayout = (LinearLayout) convertView.findViewById(R.id.exportlayout);
			vh.moreLayout = (LinearLayout) convertView.findViewById(R.id.morelayout);
			
			vh.praLayout = (LinearLayout) convertView.findViewById(R.id.pralayout);
			vh.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentlayout);
			vh.morecommenttext = (TextView)convertView.findViewById(R.id.morecommenttext);
			vh.view = convertView.findViewById(R.id.view);
			vh.view2 = convertView.findViewById(R.id.view2);
			
			vh.observer = (TextView) convertView.findViewById(R.id.observer);
			
			convertView.setTag(vh);
			
		}else {
			
			vh = (ViewHolder)convertView.getTag();
		}
		
		// The last row hides the normal divider view and shows view2 instead; both branches set
		// both views because recycled rows can arrive in either state.
		if (position == comicList.size() - 1) {
			
			vh.view.setVisibility(View.GONE);
			vh.view2.setVisibility(View.VISIBLE);
		}else {
			
			vh.view.setVisibility(View.VISIBLE);
			vh.view2.setVisibility(View.GONE);
		}
		
		vh.userImage.setTag(comic.fullheadimg);
		// The emptiness test uses avatarimgurl, but the image loaded is fullheadimg. A loader
		// exception or an empty URL falls back to the circleimage drawable.
		if (comic.avatarimgurl.length() != 0) {
			
			try {
				headImageLoader.DisplayHeadPhotoImage(comic.fullheadimg, activity, vh.userImage);
			} catch (Exception e) {
				vh.userImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.circleimage));
				e.printStackTrace();
			}
		}else {
			vh.userImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.circleimage));
		}
		vh.userImage.setOnClickListener(new NameAndImageOnClick(comic));
		vh.usernameTextView.setText(comic.username);
		vh.usernameTextView.setOnClickListener(new NameAndImageOnClick(comic));
		vh.comicaddTime.setText(chuliTime(comic.addtime));
		
		// The title is always wrapped in brackets and followed by one space; an empty title uses
		// the placeholder label, so the bold span below is never empty.
		String title = "";
		if(comic.title.length() > 0)
		{
			title = "["+comic.title+"] ";
		}else
		{
			title = "[标题] ";
		}
		
		String music = chuliMusic(comic.songname, comic.ycname, comic.fcname);
		String text = ToDBC(title+music); 
		SpannableString spannableString = new SpannableString(text);  
		// ToDBC only replaces characters one for one, so span offsets computed on the raw title
		// still match the converted text. Example: title "Abc" gives "[Abc] " (6 chars); bold
		// covers 0..5 ("[Abc]", without the space) and the music colour covers 6 to the end.
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.musiccolor)), title.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		vh.titleTextView.setText(spannableString);
		
		// The cover is forced to a square as wide as the screen in pixels, whatever the image's
		// own aspect ratio.
		RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(dm.widthPixels,dm.widthPixels);
		vh.comicImageView.setLayoutParams(fbtnLps);
		vh.comicImageView.setTag(comic.fullcoverimg);
		try {
			imageLoader.DisplayCoverImage(comic.fullcoverimg, activity, vh.comicImageView);
		} catch (Exception e) {
			vh.comicImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.jm_image_bg_default));
			e.printStackTrace();
		}
		vh.comicImageLayout.setOnClickListener(new DisPlayOnClickImpl(position));
		
		if (comic.sharecontent.length() == 0) {
			vh.sharecontentTextView.setText("MV心得");
		}else {
			vh.sharecontentTextView.setText(comic.sharecontent);
		}
		final ViewHolder vhs = vh;
		// getLineCount is only meaningful after the TextView has been laid out, so the measurement
		// and the expand/collapse decision are posted to run after layout.
		vh.sharecontentTextView.post(new Runnable() {
			public void run() {
				int maxlen = vhs.sharecontentTextView.getLineCount();
				
				if(maxlen > 2)
				{
					
					// isobserver 0 means collapsed: limit to two lines and show the expand label.
					// Any other value shows all measured lines with the collapse label. Text of
					// two lines or fewer hides the toggle entirely.
					if (comic.isobserver == 0) {
						vhs.observer.setText("展开");
						vhs.observer.setVisibility(View.VISIBLE);
						vhs.sharecontentTextView.setMaxLines(2);
					}else {
						vhs.observer.setText("收起");
						vhs.observer.setVisibility(View.VISIBLE);
						vhs.sharecontentTextView.setMaxLines(maxlen);
					}
					
				}else
				{
					vhs.observer.setText("");
					vhs.observer.setVisibility(View.GONE);
				}
				vhs.observer.setOnClickListener(new ObserverOnclickImpl(comic));
			}
		});
		// An empty taglabel hides the row; otherwise addTagView rebuilds the buttons from scratch.
		if (comic.taglabel.length() == 0) {
			vh.tagLayout.setVisibility(View.GONE);
		}else {
			vh.tagLayout.setVisibility(View.VISIBLE);
			addTagView(vh.tagLayout, comic);
		}
		vh.shareLayout.setOnClickListener(new ShareOnClickImpl(comic));
		vh.updateLayout.setOnClickListener(new UpdateOnClickImpl(comic.chapterid, position));
		vh.exportLayout.setOnClickListener(new ExportOnclickImpl(comic));
		vh.moreLayout.setOnClickListener(new MoreOnClickImpl(vh.itemLayout, vh.moreLayout, comic, position));
		
		/*******************赞布局*****************************/
		if (comic.praList.size() == 0) {
			// The like row is hidden when nobody has liked; otherwise addPraView rebuilds the
			// avatars and the "more" tile.
			vh.praLayout.setVisibility(View.GONE);
		}else {
			vh.praLayout.setVisibility(View.VISIBLE);
			addPraView(vh.praLayout, comic);
		}
		
		/*****************评论布局******************************/ 
		if (comic.commentList.size() == 0) {
			// Both the comment list and the "view all comments" text are hidden together when
			// there are no comments; addCommentView makes the text visible again.
			vh.morecommenttext.setVisibility(View.GONE);
			vh.commentLayout.setVisibility(View.GONE);
		}else {
			vh.morecommenttext.setVisibility(View.VISIBLE);
			vh.commentLayout.setVisibility(View.VISIBLE);
			addCommentView(vh.commentLayout, comic, vh.morecommenttext);
		}
		
		return convertView;
	}
	
	class NameAndImageOnClick implements OnClickListener{

		private Comic comic;
		
		public NameAndImageOnClick(Comic comic) {
			this.comic = comic;
		}
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent();
			int uids = normalInfo.getUserUid(activity);
			if (uids == comic.uid && uids != 0) {// 查看本人
				SharedPreferenceUtil.getInstance().setBooleanValue(activity, "ismyself", true);
				intent  = new Intent(activity,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent.putExtra("otheruserid", comic.uid);
				intent.setClass(activity, OtherUserChapterIdActivity.class);
			}
			activity.startActivity(intent);
		}
		
	}
	
	class ViewHolder {
		
		public RelativeLayout itemLayout;
		public LinearLayout tagLayout,commentLayout;
		public LinearLayout shareLayout,updateLayout,moreLayout,exportLayout;
		public LinearLayout praLayout;
		
		public RelativeLayout comicImageLayout;
		public ImageView userImage,comicImageView,displayImage;
		public TextView usernameTextView,comicaddTime,titleTextView,sharecontentTextView,morecommenttext;
		public TextView observer;
		//分割线
		public View view,view2;
	}
	
	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string and hands the Date to RelativeDateFormat. A string
	 * that fails to parse is logged and yields an empty label instead of throwing.
	 */
	String chuliTime(String date){
		
		String s = "";
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		Date dates;
		try {  
			dates = format.parse(date);  
			s = RelativeDateFormat.format(dates);
		} catch (ParseException e) {  
			e.printStackTrace();  
		}
		return s;
	}
	
	/**
	 * Builds the song credit appended to the title. An empty songname gives "". Otherwise the
	 * result is the bare songname when both names are empty, songname plus the cover-singer label
	 * when only fcname is set, and songname plus the original-singer label when only ycname is
	 * set.
	 */
	String chuliMusic(String songname,String ycname,String fcname){
		
		String msg = "";
		String text1 = ">原唱:";
		String text2 = ">翻唱:";
		// A ycname containing "<unknown>" is treated as empty, which can move the result into the
		// fcname-only or bare-song case.
		if (ycname.contains("<unknown>")) {
			ycname = "";
		}
		if(songname.length() == 0){
			msg = "";
		}else{
			if(ycname.length() == 0 && fcname.length() != 0){
				msg = songname+text2+fcname;
			}else if(ycname.length() != 0 && fcname.length() == 0){
				msg = songname+text1+ycname;
			}else if(ycname.length() == 0 && fcname.length() == 0){
				msg = songname;
			}
		}
		return msg;
	}
	
	/**
	 * Clears the container, splits taglabel on ';' and inflates one button per tag, capped at
	 * four. Example: "a;b;c;d;e" gives buttons a..d. Each button opens TagSearchActivity with its
	 * tag as "name".
	 */
	void addTagView(LinearLayout view,Comic comic){
		view.removeAllViews();
		String[] taglabels = comic.taglabel.split(";");
		int len;
		if(taglabels.length > 4)
		{
			len = 4;
		}else
		{
			len = taglabels.length;
		}
		for (int i = 0; i < len; i++) {
			View buttonView = LayoutInflater.from(activity).inflate(R.layout.hots_hometab_button, null);
			Button tagbtn = (Button) buttonView.findViewById(R.id.tagbtn);
			// Sizes are given in dp and converted with dm.density, so 70x34 dp becomes 140x68 px
			// at density 2.
			RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(
					(int)(70*dm.density), (int)(34*dm.density));
			tagbtn.setLayoutParams(btnLp);
			tagbtn.setText(taglabels[i]);
			tagbtn.setOnClickListener(new TagOnClickImpl(taglabels[i]));
			view.addView(buttonView);
			
		}
	}
	
	class TagOnClickImpl implements OnClickListener{

		private String name;
		
		public TagOnClickImpl(String name) {
			this.name = name;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(activity, TagSearchActivity.class);
			intent.putExtra("name", name);
			activity.startActivity(intent);
		}
		
	}
	
	/**
	 * 点赞布局
	 */
	void addPraView(LinearLayout view,Comic comic){
		// Rebuilds the like row: at most five liker avatars, each 35dp square, followed by one
		// extra tile.
		view.removeAllViews();
		ArrayList<PraInfo> praInfos = comic.praList;
	
		int len;
		if (praInfos.size() > 5) {
			len = 5;
		}else {
			len = praInfos.size();
		}
		
		// The loop runs len+1 times; the final pass (i == len) has no PraInfo and becomes the
		// "more" tile. Example: 7 likes gives len 5 and six views, with indexes 0..4 as avatars
		// and 5 as the tile.
		for (int i = 0; i < len+1; i++) {
			PraInfo praInfo = null;
			if (i < len) {
				praInfo = praInfos.get(i);
			}
			View imageview = LayoutInflater.from(activity).inflate(R.layout.hots_hometab_imageview, null);
			ImageView praImageView = (ImageView) imageview.findViewById(R.id.praimage);
			LinearLayout.LayoutParams btns = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			btns.width = (int)(35*dm.density);
			btns.height = (int)(35*dm.density);
			// Only items after the first get a 6dp left margin, so spacing appears between icons
			// and not before the first.
			if (i != 0) {
				btns.leftMargin = (int)(6*dm.density);
			}
			praImageView.setLayoutParams(btns);
		
			if (i < len) {
				if(praInfo.avatarimgurl.length() != 0){
					headImageLoader.DisplayHeadPhotoImage(praInfo.prafullheaduserphoto, activity, praImageView);
				}else {
					praImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.circleimage));
				}
				imageview.setOnClickListener(new PraImageOnclickImpl(praInfo.uid));
			}else if (i == len){
				
				// The "more" tile opens PraActivity for this comic; chapterid is sent as a String
				// here, while other intents in this adapter send it as an int.
				praImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.morepra_click));
				imageview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(activity, PraActivity.class);
						intent.putExtra("title", comic.title);
						intent.putExtra("chapterid", comic.chapterid+"");
						intent.putExtra("ismvortime", 0);
						intent.putExtra("islineorpoint", 2);
						activity.startActivity(intent);
					}
				});
			}           
			view.addView(imageview);
     	}
	}
	
	
	
	/**
	 * 添加评论布局
	 */
	void addCommentView(LinearLayout view,Comic comic,TextView moretext){
		
		// Rebuilds the comment list with at most three entries. Each entry is one TextView whose
		// name and content regions are separate ClickableSpans, and LinkMovementMethod is needed
		// for those spans to receive taps.
		view.removeAllViews();

		ArrayList<ConcernCircleCommentInfo> commentInfos = comic.commentList;
		int len;
		if (commentInfos.size() > 3) {
			len = 3;
		}else {
			len = commentInfos.size();
		}
	
		
		for (int i = 0; i < len; i++) {
			
			ConcernCircleCommentInfo commentInfo = commentInfos.get(i);	
			View textView = LayoutInflater.from(activity).inflate(R.layout.hots_hometab_textview, null);
			TextView tv = (TextView) textView.findViewById(R.id.commenttext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			// A non-zero fctouid marks a reply and produces "name回复target:content". Empty names
			// fall back to a generic user label before offsets are computed, so the span ranges
			// always match the text.
			if (commentInfo.fctouid != 0) {

				String fsusername = commentInfo.fsusername;
				String fstousername = commentInfo.fstousername;
				if (commentInfo.fsusername.length() == 0) {
					fsusername = "用户";
				}
				
				if (commentInfo.fstousername.length() == 0) {
					fstousername = "用户";
				}
				
				String text = fsusername+"回复"+fstousername+":"+commentInfo.content;

				SpannableString spannableString = new SpannableString(text);  
				// Three spans per reply: j=0 is the author (comment uid), j=1 the reply target
				// (fctouid) and j=2 the content (comment uid, but routed to the detail screen by
				// getClickableSpan).
				for (int j = 0; j < 3; j++) {
					int uid = 0;
					if (j == 0 || j == 2) {
						uid = commentInfo.uid;
					}else if (j == 1) {
						uid = commentInfo.fctouid;
					}
					clickSpan = getClickableSpan(2,uid,j,commentInfo,i,tv,comic);	  
					int start,end;
					if (j == 0) {
						start = 0;
						end = fsusername.length();
					}else if (j == 1) {
						// The offsets skip the two-character reply word and the colon. Example:
						// "Amy回复Bo:hi" (length 10) gives author 0..3, target 5..7 and content
						// 8..10.
						start = fsusername.length() + 2;
						end = text.length() - commentInfo.content.length() - 1;
					}else {
						start = fsusername.length() + 3 + fstousername.length();
						end = text.length();
					}
		            spannableString.setSpan(clickSpan, start, end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				}
				
				tv.setText(spannableString);  
				tv.setMovementMethod(LinkMovementMethod.getInstance()); 
				tv.setHighlightColor(activity.getResources().getColor(R.color.clickcolor));
			}else {
				   // A plain comment is "name:content" with two spans. Example: "Amy:hi" gives
				   // name 0..3 and content 4..6; span j=1 is the content and opens the detail
				   // screen.
				   String fsusername = commentInfo.fsusername;
					if (fsusername.length() == 0) {
						 fsusername = "用户";
					}
					String text = fsusername+":"+commentInfo.content;

					SpannableString spannableString = new SpannableString(text);  
					for (int j = 0; j < 2; j++) {
						int start,end;
						if (j == 0) {
							start = 0;
							end = fsusername.length();
						}else {
							start = fsusername.length() + 1;
							end = text.length();
						}
						clickSpan = getClickableSpan(1,commentInfo.uid,j,commentInfo,i,tv,comic); 
			            spannableString.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
					}
					
					tv.setText(spannableString);  
					tv.setMovementMethod(LinkMovementMethod.getInstance()); 
					tv.setHighlightColor(activity.getResources().getColor(R.color.clickcolor));
			}
			
			view.addView(textView);
		}
		// The footer shows commentcount from the comic, not the number of rows drawn, and opens
		// HomeDiyInfoDetailActivity for the chapter.
		moretext.setVisibility(View.VISIBLE);
		moretext.setText("点击查看全部"+comic.commentcount+"条评论");
		moretext.setOnClickListener(new OnClickImpl(comic));
	}
	
	/**
	 * Opens the detail screen with ismvortime 0 and islineorpoint 2, the same extras used by the
	 * content spans and the update flow.
	 */
	class OnClickImpl implements OnClickListener{

		private Comic comic;
		
		public OnClickImpl(Comic comic) {
			this.comic = comic;
		}
		@Override
		public void onClick(View v) {
		
			Intent intent = new Intent();
			intent.putExtra("chapterid", comic.chapterid);
			intent.putExtra("ismvortime", 0);
			intent.putExtra("islineorpoint", 2);
			intent.setClass(activity,HomeDiyInfoDetailActivity.class);
			activity.startActivity(intent);
		
		}
		
	}
	
	/**
	 * type is the span layout (1 = plain comment, 2 = reply) and currentposition is the span index
	 * j. Their pairing picks the content span: (1,1) or (2,2). position and view are captured but
	 * not read.
	 */
	private ClickableSpan getClickableSpan(final int type,final int otheruserid,final int currentposition,
			final ConcernCircleCommentInfo commentInfo,final int position,final TextView view,final Comic comic){
       return new ClickableSpan(){  
    	    //在onclick 事件中进行跳转activity. 
    	   
            @Override  
            public void onClick(View widget) {  
            	TextView tv = (TextView) widget;
            	// widget is the TextView hosting the span, so the whole comment line gets the
            	// background drawable on any tap.
            	tv.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.jm_normal_home_commenttext));
            	// The content span opens the comic's detail screen; every name span is a profile
            	// link.
            	if ((type == 1 && currentposition == 1) || (type == 2 && currentposition == 2)) {
            		Intent intent = new Intent();
            		intent.setClass(activity, HomeDiyInfoDetailActivity.class);
            		intent.putExtra("chapterid", comic.chapterid);
            		intent.putExtra("ismvortime", 0);
            		intent.putExtra("islineorpoint", 2);
            		activity.startActivity(intent);
				}else {
					Intent intent = new Intent();
					int uids = normalInfo.getUserUid(activity);
					
					// Same self-check as the avatar listeners: a non-zero uid equal to the tapped
					// uid goes to MainActivity with the "ismyself" flag set.
					if (uids == otheruserid
							&&
							uids != 0) {
						SharedPreferenceUtil.getInstance().setBooleanValue(activity, "ismyself", true);
						intent.setClass(activity, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}else {
						intent.putExtra("otheruserid", otheruserid);
						intent.setClass(activity, OtherUserChapterIdActivity.class);
					}
					activity.startActivity(intent);
				}
            }  
            
            @Override  
            public void updateDrawState(TextPaint ds) {  
            	// Content text is drawn black and names in the commentusername colour. Underlines
            	// are turned off for both, since ClickableSpan underlines by default.
            	if ((type == 1 && currentposition == 1) || (type == 2 && currentposition == 2)) {
            		ds.setColor(Color.BLACK);
				}else {
					ds.setColor(activity.getResources().getColor(R.color.commentusername));  
				}
                ds.setUnderlineText(false); //去掉下划线
            }  
            
        };  
	}
	/**
	 * 在"更多"按钮上方显示操作弹窗
	 */
	void addPopupWindow(View view,LinearLayout mHeaderLayout,Comic comic,int position){
		
		// The popup is 130dp wide, converted to pixels. The rebuilt HomePopupWindow is stored in
		// the popupWindow field, replacing any earlier one.
		mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, activity.getResources().getDisplayMetrics());  
		popupWindow = new HomePopupWindow(activity,mWidth,ViewGroup.LayoutParams.WRAP_CONTENT,comic,2);
		int[] location = new int[2];
		mHeaderLayout.getLocationInWindow(location);
		View contentView = popupWindow.getContentView();
		// The content view is measured with the exact width and an unspecified height so its
		// height is known before it is shown.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The popup's top-left is placed at the button's window x and at its window y minus the
		// popup height, so the popup sits directly above the "more" button.
		popupWindow.showAtLocation(mHeaderLayout, Gravity.NO_GRAVITY, location[0], location[1]-contentView.getMeasuredHeight());
	
	}
	/**
	 * Wraps a bitmap in a BitmapDrawable; the result is the same object typed as Drawable.
	 */
	public static Drawable convertBitmap2Drawable(Bitmap bitmap) {    
		BitmapDrawable bd = new BitmapDrawable(bitmap);    
		return (Drawable) bd;    
	} 
	
	/** 
	 * 删除选中列表项 
	 */  
	protected void removeListItem(View rowView, final int positon) {  
		// Plays item_anim on the row and defers the list change to the animation end, so the row
		// stays in place while it animates.
		Animation animation = AnimationUtils.loadAnimation(rowView.getContext(),R.anim.item_anim);
	    animation.setAnimationListener(new AnimationListener() {  
	        @Override  
	        public void onAnimationStart(Animation animation) {  
	   
	        }  
	   
	        @Override  
	        public void onAnimationRepeat(Animation animation) {  
	   
	        }  
	  
	        @Override  
	        public void onAnimationEnd(Animation animation) {  
	        	// positon was captured when the animation started. After the removal, getView is
	        	// not re-run until notifyDataSetChanged below.
	        	comicList.remove(positon);
	        	// When fewer than 10 items remain, a footer is attached and a handler exists, the
	        	// user's stored chapter count is decremented (only if it is positive), the
	        	// "isupdate" flag is set and message 10 goes to the outer handler.
	        	if (comicList.size() < 10 && listView.getFooterViewsCount() > 0 && handler != null) {
	        		
	        		UserInfo userInfo = userDao.readUser(normalInfo.getUserUid(activity));
	        		int mvcount = userInfo.chapterscount;
	        		if (mvcount > 0) {
	        			userDao.updateMVCount(mvcount - 1, normalInfo.getUserUid(activity));
	        			diyData.insertBooleanData(activity, "isupdate", true);
					}
	        		handler.sendEmptyMessage(10);
				}
	            animation.cancel();  
	            // The adapter is refreshed only after the item is gone, so the ListView redraws
	            // without the removed row.
	            notifyDataSetChanged();
	        }  
	    });  
	    rowView.startAnimation(animation);  
	}

	
	/**
	 * This handler is passed to BeforeCopyUtils and MyMagicUtils.update. The cases below are the
	 * messages it acts on, all on the thread that created the adapter.
	 */
	private Handler handlers = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			// Case 2 expects arg1 as the row position and obj as a HashMap holding the row View
			// under "view". The database record is deleted using that row's chapterid before the
			// animated removal starts.
			case 2:
				int posiiton = msg.arg1;
				@SuppressWarnings("unchecked")
				final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				View view = (View) map.get("view");
				HomeComicDao.getInstan(activity).deleteSimpleComicInfo(types, comicList.get(posiiton).chapterid, markid, 0, 2);//删除数据库信息、
				removeListItem(view, posiiton);
				break;
			case 20:
				notifyDataSetChanged();
				break;
			case -20:
				// Case -20 starts the online comment fetch for the comic at position arg1.
				OnlineCurComic(msg.arg1); // 在线合格并下载
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Tapping the cover asks BeforeCopyUtils to check the comic's downloadurl; a true result
	 * starts the online fetch at once. The helper also receives handlers, through which message
	 * -20 can trigger the same fetch.
	 */
	class DisPlayOnClickImpl implements OnClickListener{

		private int position;
		
		public DisPlayOnClickImpl(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			
			// 准备下载
			BeforeCopyUtils copyUtils = new BeforeCopyUtils(activity, handlers, dialog);
			boolean flag = copyUtils.initCopy(position, comicList.get(position).downloadurl);
			// A false result does nothing here; any further action is left to the helper and the
			// messages it may post.
			if (flag) {// 在线合格
				OnlineCurComic(position);
			}
		}
		
	}
	
	/**
	 * Delegates the update action to MyMagicUtils with this adapter's types, markid, shared
	 * comicList and handlers, plus the constants 0 and 2 used elsewhere in this adapter.
	 */
	class UpdateOnClickImpl implements OnClickListener{

		private int chapterid;
		private int position;
		
		public UpdateOnClickImpl(int chapterid,int position) {
			this.chapterid = chapterid;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			MyMagicUtils magicUtils = new MyMagicUtils(activity);
			magicUtils.update(types, chapterid, markid, handlers, position, comicList, 0, 2, activity);
		}
	}
	
	/**
	 * Opens the export screen with both the chapter id and the whole Comic.
	 */
	class ExportOnclickImpl implements OnClickListener{

		private Comic comic;
		
		public ExportOnclickImpl(Comic comic ) {
			this.comic = comic;
		}
		
		@Override
		public void onClick(View v) {
			int chapterid = comic.chapterid;
			Intent intent = new Intent(activity, OutputVedio.class);
			intent.putExtra("chapterid", chapterid);
			// putExtra only accepts objects of this kind when they are Serializable or Parcelable,
			// so Comic must implement one of them.
			intent.putExtra("comic", comic);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Builds a share link ending in the chapter id and creates a ShareDialog with the cover image
	 * URL and title.
	 */
	@SuppressWarnings("deprecation")
	class ShareOnClickImpl implements OnClickListener{

		private Comic comic;
		
		public ShareOnClickImpl(Comic comic) {
			this.comic = comic;
		}
	
		@Override
		public void onClick(View v) {
			String shareurl = "http://www.mvshare.example/s/?i="+comic.chapterid;
			ShareDialog dialog = new ShareDialog(activity, "我在魔音MV发了新作品，欢迎围观。", shareurl,
					"", comic.fullcoverimg, 1, comic.title, 0);
			dialog.setTitle("分享");
		}
		
	}
	
	/**
	 * Converts characters in place without changing length: code 12288 becomes 32, and codes
	 * strictly between 65280 and 65375 are lowered by 65248. Example: 65313 becomes 65; every
	 * other character is unchanged.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// continue is required here because 12288 has already been replaced and must not reach
			// the range test below.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	/**
	 * 在线获取此漫画全局信息
	 */
	void OnlineCurComic(int position)
	{
		// Looks up the comic by position at call time, so the position must still be valid in
		// comicList when a delayed message arrives.
		Comic comic = comicList.get(position);
		MyTaskUtils.GetDisPlayCommentAsyncTask task = new MyTaskUtils.GetDisPlayCommentAsyncTask(activity,comic,1,"");
		// The task gets three string arguments: the comments endpoint, the chapter id and "0".
		task.execute("http://www.mvshare.example:8080/jmcomicv2/v1/comic/comments.json",String.valueOf(comic.chapterid),String.valueOf(0));
	}
	
	/**
	 * Holds the row's views so the popup can be anchored to this row's "more" button; view and
	 * position are passed through but not used by addPopupWindow.
	 */
	class MoreOnClickImpl implements OnClickListener{

		private RelativeLayout view;
		private LinearLayout moreLayout;
		private Comic comic;
		private int position;
		
		public MoreOnClickImpl(RelativeLayout view,LinearLayout moreLayout,Comic comic,int position) {
			this.view = view;
			this.moreLayout = moreLayout;
			this.comic = comic;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			addPopupWindow(view, moreLayout, comic, position);
		}
	}
	
	/**
	 * Flips the comic's isobserver between 0 and 1; any non-zero value counts as expanded and
	 * flips to 0.
	 */
	class ObserverOnclickImpl implements OnClickListener{

		private Comic comic;
		
		public ObserverOnclickImpl(Comic comic) {
			this.comic = comic;
		}
		
		@Override
		public void onClick(View v) {
			
			int isobserver = comic.isobserver;
			if (isobserver == 0) {
				comic.isobserver = 1;
			}else {
				comic.isobserver = 0;
			}
			
			// No view is edited here: the refresh re-runs getView, whose posted runnable applies
			// the new expanded or collapsed state.
			notifyDataSetChanged();
		}
		
	}
	
	
}
