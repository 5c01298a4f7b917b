/*
 * Binds a list of Comic posts to list rows. getView reuses each inflated row through a ViewHolder
 * and, on every call, sets all its views and listeners again. The helper methods fill the tag,
 * liker and comment containers, and the expand toggle runs after layout. mComicType picks one of
 * two action sets: share, delete and export, or like, share and comment. A like or unlike goes to
 * AddOrCancelPraThread with this adapter as its PraCustomFilter. Its praSuccess callback then
 * edits the shared Comic, writes PraDao and HomeComicDao, and redraws. The rows and the caller
 * share the list passed to the constructor.
 */
package com.norrorix.album.store.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.CategoryDetailActivity;
import com.norrorix.album.store.a.ChapterDetailActivity;
import com.norrorix.album.store.a.UserListActivity;
import com.norrorix.album.store.a.user.ExportActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConcernCircleCommentInfo;
import com.norrorix.album.store.bean.PraInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.PraDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.ShareDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.AddOrCancelPraThread;
import com.norrorix.album.store.utils.commom.DeleteChapterThread;
import com.norrorix.album.store.utils.customfilter.ChapterCustomFilter;
import com.norrorix.album.store.utils.customfilter.PraCustomFilter;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.diy.HomeComicHelper;
import com.norrorix.album.store.view.HomePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * Implements PraCustomFilter so a like thread can report its result back through praSuccess, with
 * the row position it was given.
 */
public class MagicAdapter extends BaseAdapter implements PraCustomFilter{

	/**
	 * Click handlers cast this to Activity for page transitions and for NormalDialog, so the
	 * adapter must be created with an Activity.
	 */
	private Context mContext;
	/**
	 * Display density used to turn dp sizes into pixels for the tag buttons and the liker avatars.
	 */
	private DisplayMetrics dm;
	/**
	 * Cover side length: screen width minus 16dp. For example, a 1080px screen at density 3 gives
	 * 1080 - 48 = 1032px, used as both width and height so the cover is square.
	 */
	private int mYWidth;
	/**
	 * 40dp in pixels, passed with mYWidth to the cover's ImageOnLoadImpl callback.
	 */
	private int mCircleWidth;
	/**
	 * Popup width, 130dp in pixels; for example, 260px at density 2. It is used both to build
	 * HomePopupWindow and to measure its content.
	 */
	private int mWidth;
	/**
	 * Logged-in user id from DiyData, 0 when none is stored. It is compared with comic.uid to
	 * choose the popup mode and is used as the key when a like row is deleted.
	 */
	private int mLoginUid;
	/**
	 * Replaced on every tap of a row's more button, so it holds only the last popup created.
	 */
	private HomePopupWindow mPopupWindow;
	/**
	 * Passed on to DeleteChapterThread and to the owner's HomePopupWindow, together with the row
	 * position.
	 */
	private ChapterCustomFilter mCustomFilter;
	private DisplayImageOptions mCoverOptions;
	private DisplayImageOptions mUserOptions;
	/**
	 * The constructor replaces this empty list with the caller's list. The adapter therefore reads
	 * and edits the same list object, and changes show once notifyDataSetChanged runs.
	 */
	private ArrayList<Comic> mComicList = new ArrayList<Comic>();
	/**
	 * Loaded once for the login uid. Its uid and avatar fill the PraInfo added on a like, and its
	 * uid picks the entry removed on an unlike.
	 */
	private UserInfo mUserInfo = new UserInfo();
	/**
	 * Holds only the span created most recently by the reply branch of addCommentView.
	 */
	private ClickableSpan mClickSpan;
	/**
	 * 0 selects the share, delete and export actions; any other value selects like, share and
	 * comment.
	 */
	private int mComicType;
	
	public MagicAdapter(Context context,ChapterCustomFilter filter, ArrayList<Comic> list,int comicType) {
		super();
		this.mContext = context;
		this.mCustomFilter = filter;
		this.mComicList = list;
		this.mComicType = comicType;
		// Read before the user lookup below, because readUser needs this id.
		mLoginUid = DiyData.getIntance().getIntegerData(mContext, "loginuid", 0);
		mUserInfo = UserDao.getInstan(mContext).readUser(mLoginUid);
		dm = context.getResources().getDisplayMetrics();
		mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 280);
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true,false, ImageScaleType.IN_SAMPLE_INT, 280);
		// Subtracts 16dp of side space from the full screen width.
		mYWidth = dm.widthPixels - (int)(16 * dm.density);
		mCircleWidth = (int)(40 * dm.density);
		// applyDimension returns a float, and the cast truncates it; 130dp at density 1.5 gives
		// 195px.
		mWidth =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130,mContext.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return mComicList.size();
	}

	@Override
	public Object getItem(int position) {
		return mComicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Called for each visible row. A recycled convertView may have shown a different comic, so
	 * every visibility, text, image and listener is set again here. Listeners capture the final
	 * comic and position of this binding.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
		final Comic comic = mComicList.get(position);
		// A new row is inflated and its child views are looked up only once; the holder then rides
		// on the view's tag for later reuse.
		if(convertView == null) {
			
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.magic_tab_item, null);
			vh.userImage = (ImageView) convertView.findViewById(R.id.userImage);
			vh.usernameTextView = (TextView) convertView.findViewById(R.id.username);
			vh.comicaddTime = (TextView) convertView.findViewById(R.id.comicaddtime);
			vh.titleTextView = (TextView) convertView.findViewById(R.id.title);
			vh.comicImageLayout = (RelativeLayout) convertView.findViewById(R.id.comicImageLayout);
			vh.itemlayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			vh.comicImageView = (ImageView) convertView.findViewById(R.id.comicImage);
			vh.displayImage = (ImageView) convertView.findViewById(R.id.displayImage);
			vh.sharecontentTextView = (TextView) convertView.findViewById(R.id.sharecontent);
			vh.tagLayout = (LinearLayout) convertView.findViewById(R.id.taglayout);
			//作品动态
			vh.shareLayout = (LinearLayout) convertView.findViewById(R.id.sharelayout);
			vh.deleteLayout = (LinearLayout) convertView.findViewById(R.id.deletelayout);
			vh.exportLayout = (LinearLayout) convertView.findViewById(R.id.exportlayout);
			//好友动态
			vh.moreLayout = (LinearLayout) convertView.findViewById(R.id.morelayout);
			vh.praLayout = (LinearLayout) convertView.findViewById(R.id.pralayout);
			vh.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentlayout);
			vh.morecommenttext = (TextView) convertView.findViewById(R.id.morecommenttext);
			vh.view = convertView.findViewById(R.id.view);
			vh.view2 = convertView.findViewById(R.id.view2);
			vh.observer = (TextView) convertView.findViewById(R.id.observer);
			vh.addpraLayout = (LinearLayout) convertView.findViewById(R.id.addpralayout);
			vh.praImageView = (ImageView) convertView.findViewById(R.id.praImageView);
			vh.praCountTextView = (TextView) convertView.findViewById(R.id.praCountTextView);
			vh.shareLayouts = (LinearLayout) convertView.findViewById(R.id.sharelayouts);
			vh.addcommentLayout = (LinearLayout) convertView.findViewById(R.id.addcommentlayout);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The two action sets below are mutually exclusive: type 0 shows share, delete and export,
		// and hides like, share and comment; any other type does the reverse.
		vh.shareLayout.setVisibility(mComicType == 0 ? View.VISIBLE : View.GONE);
		vh.deleteLayout.setVisibility(mComicType == 0 ? View.VISIBLE : View.GONE);
		vh.exportLayout.setVisibility(mComicType == 0 ? View.VISIBLE : View.GONE);
		vh.addpraLayout.setVisibility(mComicType == 0 ? View.GONE : View.VISIBLE);
		vh.shareLayouts.setVisibility(mComicType == 0 ? View.GONE : View.VISIBLE);
		vh.addcommentLayout.setVisibility(mComicType == 0 ? View.GONE : View.VISIBLE);
		// Only the final row (position size-1) hides the separator view and shows view2. With 5
		// items, row 4 takes view2 and rows 0 to 3 take view.
		vh.view.setVisibility(position == mComicList.size() - 1 ? View.GONE : View.VISIBLE);
		vh.view2.setVisibility(position == mComicList.size() - 1 ? View.VISIBLE : View.GONE);
		// The URL last requested is kept in the ImageView tag, so rebinding the same comic skips
		// reloading. avatarimgurl must be non-null, since equals is called on it.
		if(!comic.avatarimgurl.equals(vh.userImage.getTag())){
			vh.userImage.setTag(comic.avatarimgurl);
			// An empty URL, or one ending in '/', loads the bundled circleimage drawable through
			// the DRAWABLE scheme instead.
			if(comic.avatarimgurl.endsWith("/") || comic.avatarimgurl.length() == 0)
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), vh.userImage, mUserOptions);
			else
				ImageLoader.getInstance().displayImage(comic.avatarimgurl, vh.userImage, mUserOptions);
		}
		vh.usernameTextView.setText(comic.username);
		vh.comicaddTime.setText(RelativeDateFormat.chuliTime(comic.addtime));
		
		// The trailing space is part of headStr but left out of the bold span. For title "Rain",
		// headStr "<Rain> " has length 7: bold covers 0 to 6 "<Rain>", and the music colour runs
		// from 7 to the end. The offsets come from headStr but are applied to the ToDBC result, so
		// they hold only if ToDBC keeps the length.
		final String headStr = "<" + comic.title + "> ";
		String music = HomeComicHelper.getIntance().chuliMusic(comic.songname, comic.ycname, comic.fcname);
		final String allTitle = HomeComicHelper.getIntance().ToDBC(headStr + music);
		SpannableString mSpannableString = new SpannableString(allTitle);
		mSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, headStr.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSpannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.musiccolor)), headStr.length(), allTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		vh.titleTextView.setText(mSpannableString);
		
		// Same tag check for the cover. Its size is forced to the square mYWidth before loading,
		// so the image lays out at full width.
		if(!comic.fullcoverimg.equals(vh.comicImageView.getTag())){
			vh.comicImageView.setTag(comic.fullcoverimg);
			vh.comicImageView.getLayoutParams().width  = mYWidth;
			vh.comicImageView.getLayoutParams().height = mYWidth;
			ImageLoader.getInstance().displayImage(comic.fullcoverimg, vh.comicImageView, mCoverOptions, new ImageLoadUtil.ImageOnLoadImpl(mYWidth,mCircleWidth));
		}
		
		//封面处理事件
		vh.comicImageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Skips the tap when isFastDoubleClick reports a rapid repeat; the same guard
				// wraps most handlers below.
				if(!FastClickUtil.isFastDoubleClick()){
					// The mIsNeedNotify flag is stored before the thread starts, so it is already
					// set when CheckLocalVersionThread runs with this comic and mode 1.
					DiyData.getIntance().insertIntegerData(mContext, "mIsNeedNotify", 1);
					new CheckLocalVersionThread(mContext, comic, 1).start();
				}
			}
		});
		// Tapping the row body opens ChapterDetailActivity with chapterid and title; the comment
		// button and the see-all text go to the same page.
		vh.itemlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!FastClickUtil.isFastDoubleClick()){
					Intent itent = new Intent(mContext,ChapterDetailActivity.class);
					itent.putExtra("chapterid", comic.chapterid);
					itent.putExtra("title", comic.title);
					mContext.startActivity(itent);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		// The limit is lifted before the text is set, so the count read below is of all its lines.
		vh.sharecontentTextView.setMaxLines(Integer.MAX_VALUE);
		vh.sharecontentTextView.setText(comic.sharecontent);
		// Posted so it runs after layout. Before layout, getLineCount() reports 0.
		final ViewHolder observerHolder = vh;
		vh.sharecontentTextView.post(new Runnable() {
			@Override
			public void run() {
				addObserver(observerHolder.sharecontentTextView,observerHolder.observer,comic);
			}
		});
		//标签相关处理
		vh.tagLayout.setVisibility(comic.taglabel.length() == 0?View.GONE:View.VISIBLE);
		addTagView(vh.tagLayout,comic);
		// This share button (other type) and shareLayout (type 0) open the same ShareDialog with
		// mode 2.
		vh.shareLayouts.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(!FastClickUtil.isFastDoubleClick()){
					new ShareDialog(mContext, comic, 2).setTitle(R.string.jm_sharedialog_str);
				}
			}
		});
		vh.shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!FastClickUtil.isFastDoubleClick()){
					new ShareDialog(mContext, comic, 2).setTitle(R.string.jm_sharedialog_str);
				}
			}
		});
		
		// Has no fast-click guard; deletion waits for the confirm button of a NormalDialog.
		vh.deleteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final NormalDialog dialog = new NormalDialog((Activity) mContext) ;
				dialog.setTitle(R.string.jm_prompt_tips_str);
				dialog.setMessage(R.string.jm_delete_message_str);
				dialog.setPositiveButton(R.string.jm_sure_str, new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The dialog closes first. The thread then gets the chapterid to delete
						// and this row's position for mCustomFilter.
						dialog.dismiss();
						new DeleteChapterThread(mContext, mCustomFilter, comic.chapterid, position).start();
					}
				});
				dialog.setNegativeButton(R.string.jm_cancel_str, new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
			}
		});
		vh.exportLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastClickUtil.isFastDoubleClick()){
					Intent intent = new Intent(mContext, ExportActivity.class);
					intent.putExtra("chapterid", comic.chapterid);
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		
		// Final copy so the click handler can anchor the popup on this row's more button.
		final ViewHolder holder = vh;
		vh.moreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastClickUtil.isFastDoubleClick()){
					// The user's own post gets the mode-1 popup, which also carries mCustomFilter
					// and the position. Other users' posts get mode 2 without them.
					if(comic.uid == mLoginUid){
						mPopupWindow = new HomePopupWindow(mContext, mCustomFilter, mWidth, LayoutParams.WRAP_CONTENT, comic,1,position);
					}else{
						mPopupWindow = new HomePopupWindow(mContext, mWidth, LayoutParams.WRAP_CONTENT, comic,2);
					}
					// The content is measured at exactly mWidth wide with unspecified height to
					// learn its height before it is shown. y is then button top minus that height,
					// so the popup sits just above the button; for example, a button at 900 and
					// content 300 tall put the popup at 600.
					int[] location = new int[2]; 
			    	holder.moreLayout.getLocationInWindow(location); 
			    	View contentView = mPopupWindow.getContentView();
			    	contentView.measure(View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
			    			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			    	mPopupWindow.showAtLocation(holder.moreLayout, Gravity.NO_GRAVITY, location[0] ,location[1] - contentView.getMeasuredHeight());
				}
			}
		});
		vh.addpraLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastClickUtil.isFastDoubleClick()){
					// Sends 1 when the comic is not yet liked (supportstatus 0) and 2 otherwise.
					// praSuccess treats type 1 as an add and any other type as a removal.
					new AddOrCancelPraThread(mContext, MagicAdapter.this, comic, position,comic.supportstatus == 0?1:2).start();
				}
			}
		});
		vh.addcommentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastClickUtil.isFastDoubleClick()){
					Intent itent = new Intent(mContext,ChapterDetailActivity.class);
					itent.putExtra("chapterid", comic.chapterid);
					itent.putExtra("title", comic.title);
					mContext.startActivity(itent);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		// Selected heart when supportstatus is nonzero.
		vh.praImageView.setImageResource(comic.supportstatus == 0 ? R.mipmap.tabhome_pra_normal : R.mipmap.tabhome_pra_selected);
		// The liker strip is hidden when nobody has liked. addPraView still rebuilds it, including
		// the more tile.
		vh.praLayout.setVisibility(comic.praList.size() == 0?View.GONE:View.VISIBLE);
		addPraView(vh.praLayout,comic);
		vh.praCountTextView.setText(comic.supportcount + "");
		
		// The see-all text and the comment box are shown only when commentList is non-empty.
		vh.morecommenttext.setVisibility(comic.commentList.size() == 0?View.GONE:View.VISIBLE);
		vh.commentLayout.setVisibility(comic.commentList.size() == 0?View.GONE:View.VISIBLE);
		addCommentView(vh.commentLayout,comic,vh.morecommenttext);
		
		// The user name and the avatar both open the poster's profile via comic.uid.
		vh.usernameTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastClickUtil.isFastDoubleClick()){
					CommonHelper.getIntance().intentToUserActivity(mContext,comic.uid);
				}
			}
		});
		vh.userImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastClickUtil.isFastDoubleClick()){
					CommonHelper.getIntance().intentToUserActivity(mContext,comic.uid);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Guards only against a null or empty list; position must still index the comic the thread was
	 * started for.
	 */
	@Override
	public void praSuccess(int type, int position) {
		if(mComicList != null && mComicList.size() > 0) {
			Comic comic = mComicList.get(position);
			// Unlike path: clears the status, lowers the count, removes this user's avatar from
			// praList and deletes the stored like row.
			if(type != 1) {
				comic.supportstatus = 0;
				comic.supportcount--;
				for(int i = 0; i < comic.praList.size(); i++) {
					PraInfo praInfo = comic.praList.get(i);
					// The break stops after the first match, so at most one entry is removed even
					// if the uid appears twice.
					if(praInfo.uid == mUserInfo.uid) {
						comic.praList.remove(i);
						break;
					}
				}
				PraDao.getInstan(mContext).deletePraByChapterId(comic.chapterid,mLoginUid);
			} else {
				comic.supportstatus = 1;
				comic.supportcount++;
				PraInfo praInfo = new PraInfo();
				praInfo.uid = mUserInfo.uid;
				praInfo.avatarimgurl = mUserInfo.avatarimgurl;
				praInfo.chapterid = comic.chapterid;
				comic.praList.add(0,praInfo);
				PraDao.getInstan(mContext).insertPraInfo(praInfo);
			}
			// Both branches store the new status and count for the chapter, then redraw so the
			// icon, count and avatars update.
			HomeComicDao.getInstan(mContext).updatePraStatus(comic.chapterid, comic.supportstatus, comic.supportcount);
			notifyDataSetChanged();
		}
	}

	
	
	/**
	 * 向LinearLayout上添加标签，最多4个
	 * @param view 一个LinearLayout布局
	 * @param comic 标签所属的作品
	 */
	public void addTagView(LinearLayout view,final Comic comic){
		
		// The container is reused across rows, so old tag buttons must be removed before new ones
		// are added.
		view.removeAllViews();
		if(comic.taglabel.length() > 0){
			// Split on ';' and capped at four buttons. For example, "a;b;c;d;e;f" gives 6 parts
			// and shows a to d. String.split drops trailing empty parts.
			final String[] taglabels = comic.taglabel.split(";");
			int len = 0;
			if(taglabels.length > 4){
				len = 4;
			}else{
				len = taglabels.length;
			}
			for(int i = 0 ; i < len; i ++){
				// Copy of the loop index so each button's listener reads its own label.
				final int position = i;
				View buttonView = LayoutInflater.from(mContext).inflate(R.layout.hots_hometab_button, null);
				Button tagbtn = (Button) buttonView.findViewById(R.id.tagbtn);
				// Every tag button gets a fixed size of 70dp by 34dp.
				LayoutParams btnLp = new LayoutParams((int)(dm.density * 70),(int)(dm.density * 34));
				tagbtn.setLayoutParams(btnLp);
				tagbtn.setText(taglabels[i]);
				tagbtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent categoryintent = new Intent(mContext,CategoryDetailActivity.class);
						categoryintent.putExtra("keyword", taglabels[position]);
						// The url extra is two action URLs joined by ';': one for tag results by
						// time, then one by popularity.
						categoryintent.putExtra("url", Util.GetRightUrl2("ChapterQueryAction_tagChaptersByTime",mContext) + ";" + Util.GetRightUrl2("ChapterQueryAction_tagChaptersByHot",mContext));
						mContext.startActivity(categoryintent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				view.addView(buttonView);
			}
		}
	}
	/**
	   * 展开和收起
	   */
	  public void addObserver(TextView sharecontentTextView, TextView observer,final Comic comic){
		  // Runs after layout, and max lines was lifted before the text was set, so this is the
		  // full line count.
		  int maxlen = sharecontentTextView.getLineCount();
		  // Three or more lines show the toggle. isobserver 0 collapses to two lines; any other
		  // value shows all lines. Two lines or fewer hide the toggle. For example, 5 lines with
		  // isobserver 0 show "展开" and 2 lines.
		  if(maxlen > 2){
			  if(comic.isobserver == 0){
				  observer.setText("展开");
				  observer.setVisibility(View.VISIBLE);
				  sharecontentTextView.setMaxLines(2);
			  }else{
				  observer.setText("收起");
				  observer.setVisibility(View.VISIBLE);
				  sharecontentTextView.setMaxLines(maxlen);
			  }
		  }else{
			  observer.setText("");
			  observer.setVisibility(View.GONE);
		  }
		  observer.setOnClickListener(new OnClickListener() {
			    @Override
				public void onClick(View v) {
					// The state is kept on the Comic, not the view, so it survives row recycling.
					// notifyDataSetChanged re-runs getView, which lifts max lines and posts this
					// method again.
					if(comic.isobserver == 0){
						
						comic.isobserver = 1;
					}else{
						
						comic.isobserver = 0;
					}
					notifyDataSetChanged();
				}
			});
	  }
	/**
	 * 添加点赞用户头像
	 * @param view
	 * @param comic
	 */
	public void addPraView(LinearLayout view, final Comic comic) {
		// Clears the reused strip, then adds up to five liker avatars plus one trailing more tile.
		view.removeAllViews();
		ArrayList<PraInfo> praInfos = comic.praList;
		int len = 0;
		if(praInfos.size() > 5){
			len = 5;
		}else{
			len = praInfos.size();
		}
		// Runs len+1 times. The extra last pass (i == len, praInfo null) builds the more tile.
		// With 8 likers, len is 5 and 6 views are added.
		for (int i = 0; i < len + 1; i++) {
			final PraInfo praInfo = i < len ? praInfos.get(i) : null;
			View imageview = LayoutInflater.from(mContext).inflate(R.layout.hots_hometab_imageview, null);
			ImageView praImageView = (ImageView) imageview.findViewById(R.id.praimage);
			LinearLayout.LayoutParams btns = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			btns.width = (int) (dm.density * 35);
			btns.height = (int) (dm.density * 35);
			// A 6dp gap goes before every icon except the first, so the strip starts flush.
			if (i != 0) {
				btns.leftMargin = (int) (dm.density * 6);
			}
			praImageView.setLayoutParams(btns);
			if(i < len ){
				// If displayImage throws, the default circleimage is shown instead.
				try {
					ImageLoader.getInstance().displayImage(praInfo.avatarimgurl, praImageView, mUserOptions);
				} catch (Exception e) {
					praImageView.setImageResource(R.mipmap.circleimage);
				}
				imageview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!FastClickUtil.isFastDoubleClick()){
							CommonHelper.getIntance().intentToUserActivity(mContext,praInfo.uid);
						}
					}
				});
			}else if(i == len) {
				praImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.morepra_click));
				imageview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!FastClickUtil.isFastDoubleClick()){
							Intent intent = new Intent(mContext,UserListActivity.class);
							intent.putExtra("title", comic.title);
							intent.putExtra("chapterid", comic.chapterid);
							// UserListActivity gets type 3 with the chapter's title and id for the
							// full liker list.
							intent.putExtra("type", 3);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				});
			}
			view.addView(imageview);
		}
	}
	
	/**
	 * 添加评论内容
	 * @param view
	 * @param comic
	 */
	private void addCommentView(LinearLayout view,final Comic comic,TextView moretext){
		
		// Clears the reused container, then adds at most three comment lines.
		view.removeAllViews();
		ArrayList<ConcernCircleCommentInfo> commentInfos = comic.commentList; 
		int len = 0;
		if(commentInfos.size() > 3){
			len = 3;
		}else{
			len = commentInfos.size();
		}
		for(int i = 0; i < len; i ++){
			final ConcernCircleCommentInfo commentInfo = commentInfos.get(i);
			View textView = LayoutInflater.from(mContext).inflate(R.layout.hots_hometab_textview, null);
			TextView tv = (TextView) textView.findViewById(R.id.commenttext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			// A nonzero fctouid marks a reply, laid out as "sender回复target:content", with three
			// clickable spans.
			if(commentInfo.fctouid != 0){
				
				String text = commentInfo.fsusername + "回复" + commentInfo.fstousername +":" + commentInfo.content;
				SpannableString spannableString = new SpannableString(text);
				int start = 0;
				int end   = 0;
				int tempUid = 0;
				// j picks the span: 0 is the sender, 1 the reply target, 2 the content. The sender
				// and content spans get the comment's uid; the target span gets fctouid.
				for(int j = 0; j < 3; j ++){
					
					if(j == 0 || j == 2){
						
						tempUid = commentInfo.uid;
					}else if(j == 1){
						
						tempUid = commentInfo.fctouid;
					}else{
						tempUid = 0;
					}
					mClickSpan = getClickableSpan(2, tempUid, j,i , comic);
					if(j == 0){
						
						start = 0;
						end   = commentInfo.fsusername.length();
					}else if(j == 1){
						// For "Ann" replying to "Bo" with "hi", text "Ann回复Bo:hi" has length 10.
						// j0 spans 0 to 3 "Ann". j1 starts after the two-character 回复 at 5 and
						// ends at 10-2-1=7, "Bo". j2 spans from 3+3+2=8 to 10, "hi". The colon at
						// 7 stays plain.
						start = commentInfo.fsusername.length() + 2;
						end = text.length() - commentInfo.content.length() - 1;
					}else{
						
						start = commentInfo.fsusername.length() + 3+ commentInfo.fstousername.length();
						end   = text.length();
					}
					spannableString.setSpan(mClickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setText(spannableString);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setHighlightColor(mContext.getResources().getColor(R.color.clickcolor));
			}else{
				
				// A plain comment, "sender:content", with two spans. For "Ann:hi", j0 covers 0 to
				// 3 and j1 covers 4 to 6; the colon is not clickable.
				String text = commentInfo.fsusername + ":" + commentInfo.content;
				SpannableString spanStr = new SpannableString(text);
				int start = 0;
				int end = 0;
				for ( int j = 0; j < 2; j++ ){
					if(j == 0){
						start = 0;
						end = commentInfo.fsusername.length();
					}else if ( j == 1) {
						start = commentInfo.fsusername.length() + 1;
						end = text.length();
					}
					ClickableSpan mClickSpan = getClickableSpan(1,commentInfo.uid,j,i,comic);
					spanStr.setSpan(mClickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setText(spanStr);
				// LinkMovementMethod is what delivers taps to the ClickableSpans; without it the
				// spans only draw.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setHighlightColor(mContext.getResources().getColor(R.color.clickcolor));
			}
			view.addView(textView);
		}
		// Uses commentcount, the total for the chapter, rather than the number of comments shown
		// here.
		moretext.setText("点击查看全部" + comic.commentcount + "条评论");
		moretext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastClickUtil.isFastDoubleClick()){
					Intent itent = new Intent(mContext,ChapterDetailActivity.class);
					itent.putExtra("chapterid", comic.chapterid);
					itent.putExtra("title", comic.title);
					mContext.startActivity(itent);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}
	
	/**
	 * type 1 is a plain comment and type 2 a reply, while i is the span index from addCommentView.
	 * The content span, (1,1) or (2,2), opens the chapter and draws black. The name spans open the
	 * profile for otheruserid in the commentusername colour. Underlines are turned off for both.
	 */
	private ClickableSpan getClickableSpan(final int type,final int otheruserid,final int i,final int position, final Comic comic){
		
		 ClickableSpan mClickSpan = new ClickableSpan(){
	            @Override
	            public void onClick(View widget) {
	            	if(!FastClickUtil.isFastDoubleClick()){
				           TextView tv = (TextView) widget;
				           // On a tap, the TextView's background is set to the transparent
				           // drawable before navigating.
				           tv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
				           if( (type == 1 && i == 1) || (type == 2 && i ==2 ) ){
							//跳转到作品详情页面
							Intent itent = new Intent(mContext,ChapterDetailActivity.class);
							itent.putExtra("chapterid", comic.chapterid);
							itent.putExtra("title", comic.title);
							mContext.startActivity(itent);
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				           }else{
				        	 //跳转到个人详情界面
				        	   CommonHelper.getIntance().intentToUserActivity(mContext,otheruserid);
						}
	            	}
		       }
	            @Override
	            public void updateDrawState(TextPaint ds) {
	            	if( (type == 1 && i == 1) || (type == 2 && i ==2 ) ){
		            	 ds.setColor(Color.BLACK);
					}else{
						 ds.setColor(mContext.getResources().getColor(R.color.commentusername));
					}
		            ds.setUnderlineText(false);
	            }
		    };
		    return mClickSpan;
	}
	
	 /**
	  * Caches a row's child views. It is stored as the convertView tag, so findViewById runs only
	  * when a row is first inflated.
	  */
	 public class ViewHolder{
			// 发布说说
			public  ImageView  userImage;
			public  TextView usernameTextView;
			public TextView comicaddTime;
			public TextView titleTextView;
			public RelativeLayout comicImageLayout;
			public RelativeLayout itemlayout;
			public ImageView comicImageView;
			public ImageView displayImage;
			public TextView sharecontentTextView;
			public LinearLayout tagLayout; 
			// 操作 
			public LinearLayout shareLayout;
			public LinearLayout deleteLayout;
			public LinearLayout exportLayout;
			public LinearLayout moreLayout;
			public LinearLayout praLayout;
			public LinearLayout commentLayout;
			public TextView morecommenttext;
			public View view;
			public View view2;
			public TextView observer;
			//朋友说说
			public LinearLayout addconcernLayout;
			public LinearLayout updateLayout;
			public TextView concerntext;
			public LinearLayout addpraLayout;
			public ImageView praImageView;
			public TextView praCountTextView;
			public LinearLayout shareLayouts;
			public LinearLayout addcommentLayout;
		}
}
