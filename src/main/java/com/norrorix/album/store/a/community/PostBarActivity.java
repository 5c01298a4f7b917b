/*
 * Screen for composing a community post with a title, text, photos from the local photo store,
 * emoji pages and @-mentions. Publishing runs as a callback chain: checkForm validates and calls
 * post(), a worker thread prepares the photo files and the mention lists, and the main-thread
 * handler starts GetInterfaceThread. Its reply, getInterFaceSuccess, stores the upload URLs and
 * starts currentUpload, which walks filepaths one index at a time through checkImageExist and
 * imageUploadSuccess. Once every file is handled, PostThread submits the post and postSuccess
 * opens the detail screen. Fields and the static mIntance hold state shared across these steps and
 * threads.
 */
package com.norrorix.album.store.a.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.community.CommunityAddPhotoAdapter;
import com.norrorix.album.store.adapter.community.FaceVPAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.db.community.ChooseFriendDao;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.upload.ImageUploadThread;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.CheckImageThread;
import com.norrorix.album.store.utils.commom.GetInterfaceThread;
import com.norrorix.album.store.utils.community.EmojiHelper;
import com.norrorix.album.store.utils.community.PostThread;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.album.store.utils.customfilter.PostCustomFilter;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//社区——发贴
public class PostBarActivity extends Activity implements View.OnTouchListener,View.OnClickListener, PostCustomFilter,
InterFaceCustomFilter, DiyCustomFilter {

	/**
	 * width is the photo cell width, a third of the screen less 40dp; height is 60dp plus three
	 * 28dp rows, shared by the photo grid and the emoji panel.
	 */
	private int width = 0;
	private int height = 0;

	/**
	 * One page view per emoji page, built in InitViewPager; columns and rows give a 6 by 3 emoji
	 * grid per page.
	 */
	private List<View> views = new ArrayList<View>();
	private int columns = 6;
	private int rows = 3;

	//选择图片
	private CommunityAddPhotoAdapter adapter;
	/**
	 * Photos shown in the grid and walked by post(); showPhotoUI replaces this list with the one
	 * read from PhotoDao.
	 */
	private ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();

	//实例化本类
	public static PostBarActivity mIntance = null;
	/**
	 * Returns the live screen set in getIntentData and cleared in onDestroy, or null when none is
	 * open; the worker thread in post() also uses mIntance as its context.
	 */
	public static PostBarActivity getIntance(){
		return mIntance;
	}

	/**
	 * True only between onResume and onPause; while false, text changes skip the
	 * ChooseFriendDao.choose call in the watcher.
	 */
	private boolean flag = true;

	/**
	 * themetitle comes from the intent and is passed on to the detail screen; it is null if the
	 * extra is missing.
	 */
	private String themetitle = "";
	private String themeartitle = "";
	private String themearcontent = "";
	/**
	 * Comma-separated photo file names, each followed by a comma, built in post().
	 */
	private String themearimgs = "";
	private String themereplyatuids = "";
	private String themereplyatnames = "";

	/**
	 * Both default to 0: themeid when the intent has no extra, loginuid when DiyData has no stored
	 * value.
	 */
	private int themeid;
	private int loginuid;
	//----------------------------用于图片的上传----------------->

	private String imgurl = "";
	/**
	 * Filled by getInterFaceSuccess; currentIndex is the position in filepaths during the
	 * sequential upload, and an empty filepaths sends currentUpload straight to PostThread.
	 */
	private String checkimgurl = "";
	private int currentIndex;
	private String[] filepaths = new String[0];
	//---------------------------------------------------------->

	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postbar);

		// Must run first so mIntance and the ids are set; initUI must create the views before
		// addEventListener attaches listeners to them.
		getIntentData();
		initUI();
		addEventListener();
	}

	private RelativeLayout back_view;
	private TextView title_text;
	private DisplayMetrics dm;
	private EmojiHelper emojiHelper;
	private EditText title_edit, content_edit;
	private ImageView addphoto_image;
	private GridView gridView;
	public LinearLayout chatfacelayout;
	private ImageView addface_image,addat_image;

	//选择表情
	public ViewPager mViewPager; 
	public LinearLayout mDotsLayout;
	private List<String> staticFacesList;

	@Override
	protected void onResume() {
		super.onResume();
		flag = true;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		flag = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so getIntance returns null after this screen is gone.
		mIntance = null;
	}

	private void getIntentData() {
		mIntance = this;
		themeid = getIntent().getIntExtra("themeid",0);
		themetitle = getIntent().getStringExtra("themetitle");
		loginuid = DiyData.getIntance().getIntegerData(PostBarActivity.this, "loginuid",0);
	}

	private void initUI() {
		DiyHelper.getIntance().initMkdir(PostBarActivity.this);

		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.jm_posttheme_str);

		dm = getResources().getDisplayMetrics();
		// Example with 1080 px width and density 2: (1080 - 80) / 3 = 333 px per cell; height =
		// 120 + 56 * 3 = 288 px.
		width = (int) (dm.widthPixels - 40 * dm.density) / 3;
		height = (int) ((int) (60 * dm.density) + (28 * dm.density) * 3);

		//------------------处理表情-------------->
		emojiHelper = EmojiHelper.getIntance();

		title_edit = (EditText) findViewById(R.id.title_edit);//标题
		content_edit = (EditText) findViewById(R.id.content_edit);//内容

		addphoto_image = (ImageView) findViewById(R.id.addphoto_image);//添加图片
		gridView = (GridView) findViewById(R.id.gridView);
		// The photo grid and the emoji panel get the same height and start hidden; only one is
		// shown at a time.
		gridView.getLayoutParams().height = height;
		gridView.setVisibility(View.GONE);

		chatfacelayout = (LinearLayout) findViewById(R.id.chatfacelayout);//表情
		chatfacelayout.setVisibility(View.GONE);
		chatfacelayout.getLayoutParams().height = height;

		addface_image = (ImageView) findViewById(R.id.addface_image);
		mViewPager = (ViewPager) findViewById(R.id.face_viewPager);
		mViewPager.setOnPageChangeListener(new PageChange());
		mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
		// Needs dm, mDotsLayout and content_edit already assigned, since each emoji page inserts
		// into content_edit.
		InitViewPager();
		addat_image = (ImageView) findViewById(R.id.addat_image);


		operate_view = (RelativeLayout) findViewById(R.id.operate_view);
		// The header's right-hand view acts as the publish button.
		operate_view.setVisibility(View.VISIBLE);
		operate_text = (TextView) findViewById(R.id.operate_text);
		operate_text.setText(R.string.jm_publish_str);
	}

	private void addEventListener() {
		title_edit.setOnTouchListener(this);
		content_edit.setOnTouchListener(this);
		addphoto_image.setOnClickListener(this);
		addface_image.setOnClickListener(this);
		addat_image.setOnClickListener(this);
		back_view.setOnClickListener(this);
		content_edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			// The whole text, not only the new part, is passed to ChooseFriendDao each time it
			// contains " @".
			public void afterTextChanged(Editable s) {
				if (flag) {
					if (s.toString().contains(" @")) {
						ChooseFriendDao.getInstan(PostBarActivity.this).choose(
								s.toString());
					}
				}
			}
		});
		operate_view.setOnClickListener(this);
	}

	private void InitViewPager() {
		
		staticFacesList = emojiHelper.initStaticFaces(PostBarActivity.this);

		// For each emoji page, adds its view and a 7dp dot with a 7dp left margin, so dot i
		// matches page i.
		for (int i = 0; i < emojiHelper.getPagerCount(staticFacesList, columns, rows); i++) {
			views.add(emojiHelper.viewPagerItem(PostBarActivity.this, i, staticFacesList, columns,
					rows, content_edit));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (dm.density * 7), (int) (dm.density * 7));
			params.setMargins((int) (dm.density * 7), 0, 0, 0);
			mDotsLayout.addView(emojiHelper.dotsItem(PostBarActivity.this, i), params);
		}
		
		FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
		mViewPager.setAdapter(mVpAdapter);
		// Relies on at least one page having been added, since child 0 must exist.
		mDotsLayout.getChildAt(0).setSelected(true);
	}

	public void showPhotoUI() {
		// The old list is emptied before the variable is pointed at the list read from PhotoDao.
		photoList.clear();
		photoList = PhotoDao.getInstan(PostBarActivity.this).getPhotoList();

		int size = photoList.size();

		// Pads to at least three slots with blank PhotoInfo entries; with one stored photo, two
		// blanks are added, and with three or more, none.
		for (int i = 0; i < 3 - size; i++) {
			photoList.add(new PhotoInfo());
		}

		adapter = new CommunityAddPhotoAdapter(PostBarActivity.this, gridView, photoList,
				width);
		gridView.setAdapter(adapter);
	}

	public void onEvent(String fusername) {
		// The leading space makes the inserted text match the " @" check in the text watcher.
		String uiname = " @" + fusername + " ";
		insert(uiname);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.title_edit:
		case R.id.content_edit:
			// A touch on either field hides both panels; returning false lets the field still
			// handle focus and the keyboard.
			v.getParent().requestDisallowInterceptTouchEvent(false);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				chatfacelayout.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * Checks run in order: login, empty title, empty content, then a title longer than 8
	 * characters (a 9-character title is rejected). Only when all pass are the fields stored and
	 * post() started.
	 */
	private void checkForm(String title, String content) {
		if (!UpdateUserInfoDialog.getIntance().checkIsLogin(PostBarActivity.this)) {
			// 去填写基本信息
			UpdateUserInfoDialog.getIntance().takeToUpdateInfo(PostBarActivity.this);
		} else if (title.length() == 0) {
			Util.toastMessage(PostBarActivity.this, "请填写标题");
		} else if (content.length() == 0) {
			Util.toastMessage(PostBarActivity.this, "请填写内容");
		} else if (title.length() > 8) {
			Util.toastMessage(PostBarActivity.this, "标题最多填写8位");
		} else {
			themeartitle = title;// 标题
			themearcontent = content;// 内容
			post();
		}
	}

	/**
	 * Deletes any selected range first, then inserts at the cursor, so the text replaces a
	 * selection instead of adding to it.
	 */
	private void insert(CharSequence text) {
		int iCursorStart = Selection.getSelectionStart(content_edit.getText());
		int iCursorEnd = Selection.getSelectionEnd(content_edit.getText());
		if (iCursorStart != iCursorEnd) {
			content_edit.getText().replace(iCursorStart, iCursorEnd, "");
		}
		int iCursor = Selection.getSelectionEnd(content_edit.getText());
		content_edit.getText().insert(iCursor, text);
	}

	@Override
	public void postSuccess() {
		// Increments the post count on the community main screen if it is open, then opens the
		// theme's detail screen with CLEAR_TOP.
		if(CommunityMainActivity.getIntance()!=null){
			CommunityMainActivity.getIntance().mArticleNum++;
			CommunityMainActivity.getIntance().mPublishCount_Text
			.setText(""+CommunityMainActivity.getIntance().mArticleNum);
		}

		Intent intent = new Intent(PostBarActivity.this,
				CommunityDetailActivity.class);
		intent.putExtra("themeid", themeid);
		intent.putExtra("themetitle", themetitle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}


	@Override
	public void imageUploadSuccess() {
		// One file is done, so the walk moves to the next index.
		currentIndex++;
		currentUpload();
	}

	/**
	 * Required by the callback interface; no background image upload is started from this screen.
	 */
	@Override
	public void bgImageUplaodSuccesss() {
	}

	@Override
	public void checkImageExist(int exist, String md5filename, boolean isbgImage) {
		// exist 1 skips the upload and advances. Any other value uploads md5filename to imgurl
		// with ImageUploadThread, which reports back through this screen's callbacks.
		if(exist==1){
			currentIndex++;
			currentUpload();
		}else{
			new ImageUploadThread(PostBarActivity.this,PostBarActivity.this, loginuid, md5filename,
					false, null, waitDialog).start(imgurl);
		}
	}


	/**
	 * 发布
	 */
	void post() {
		// The same non-cancelable dialog is passed to every thread in the chain.
		waitDialog = new WaitDialog(PostBarActivity.this);
		waitDialog.setMessage(R.string.jm_post_theme_dialog_str);
		waitDialog.setCancelable(false);
		new Thread(){

			@Override
			public void run() {
				// Copies the scaled folder into the file folder and deletes the scaled temp folder
				// before photo paths are repointed.
				FileHelper.getIntance().copy(ConstansInfo.getDIY_SCALE(mIntance), ConstansInfo.getDIY_FILE(mIntance));
				FileHelper.getIntance().deleteTemp(ConstansInfo.getDIY_SCALE(mIntance));
				PhotoDao.getInstan(PostBarActivity.this).updateRotatenums();

				StringBuffer imgsb = new StringBuffer();
				for(int i=0;i<photoList.size();i++){
					PhotoInfo info = photoList.get(i);
					// A scaled photo loses its temp copy and now points at the file folder plus
					// its file name, with scale and rotation reset and saved to PhotoDao.
					if(info.mIsScale){
						FileHelper.getIntance().deleteTemp(info.mSecondPath);
						info.mIsScale = false;
						info.mSecondPath = ConstansInfo.getDIY_FILE(mIntance)+info.mFileName;
						info.mScalePath = "";
						info.mRotateNum = 0;
						PhotoDao.getInstan(PostBarActivity.this).updatePhoto(info);
					}
					// Only photos with a non-empty mSecondPath are added to the list of images to
					// upload.
					if(info.mSecondPath.length()>0){
						imgsb.append(info.mFileName+",");
					}
				}
				// Resets the upload state so a second publish starts from index 0. Example:
				// "a.jpg,b.jpg," splits into two names, because split drops the trailing empty
				// string.
				checkimgurl = "";
				imgurl = "";
				currentIndex = 0;
				themearimgs = imgsb.toString();
				if(themearimgs.length()!=0){
					filepaths = themearimgs.split(",");
				}else{
					filepaths = new String[0];
				}
				// The "uids" and "names" values become the post's mention fields.
				HashMap<String, String> map = ChooseFriendDao.getInstan(PostBarActivity.this).getUidsAndNames();
				themereplyatuids = map.get("uids");
				themereplyatnames = map.get("names");
				
				// Returns to the main thread; the handler ignores msg.what.
				mHandler.sendEmptyMessage(1);
			}
			
		}.start();
		
	}

	/**
	 * Created on the main thread, so GetInterfaceThread is started there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			new GetInterfaceThread(PostBarActivity.this,PostBarActivity.this,waitDialog).start();
		}
	};

	/**
	 * With files a and b, where a is missing or empty, index 0 skips to 1, b is checked, and index
	 * 2 then starts PostThread.
	 */
	private void currentUpload() {
		if(filepaths.length>0&&currentIndex < filepaths.length){
			String filename = filepaths[currentIndex];
			// A missing or zero-length file is treated as already present and skipped.
			if(new File(ConstansInfo.getDIY_FILE(mIntance)+filename).length()>0){
				new CheckImageThread(this,this,filename,loginuid,false, null,waitDialog).start(checkimgurl);
			}else{
				checkImageExist(1, "", false);
			}
		}else{
			new PostThread(PostBarActivity.this,PostBarActivity.this,themeartitle, themearcontent, themeid,
						themearimgs, themereplyatuids,themereplyatnames, waitDialog).start();
		}
	}

	@Override
	public void getInterFaceSuccess(String zipurl,String imgurl, String mp3url, String headurl,
			String checkimgurl, String checkmusicurl,String checkvideourl,String videourl) {
		this.imgurl = imgurl;
		this.checkimgurl = checkimgurl;
		currentUpload();
	}

	private class PageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {

			// Clears every dot, then selects the one for the shown page.
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
				mDotsLayout.getChildAt(i).setSelected(false);
			}
			mDotsLayout.getChildAt(index).setSelected(true);
		}

	}

	private RelativeLayout operate_view;
	private TextView operate_text;
	@Override
	public void onClick(View view) {
		// The soft keyboard is hidden on every click, before the view is checked.
		CommonHelper.getIntance().hideSoftInputView(PostBarActivity.this);

		switch (view.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.operate_view:// 发布
			// Ignores rapid repeat taps so one tap does not start two publish chains.
			if (!FastClickUtil.isFastDoubleClick()) {
				String title = title_edit.getText().toString().trim();
				String content = content_edit.getText().toString().trim();
				checkForm(title, content);
			}
			break;
		case R.id.addphoto_image:
			// Rebuilds the grid only when it, or its adapter, shows fewer than three items;
			// otherwise the existing list and choices are kept.
			if (gridView == null || gridView.getChildCount() < 3
					|| adapter == null || adapter.getCount() < 3) {
				showPhotoUI();
			}
			gridView.setVisibility(View.VISIBLE);
			chatfacelayout.setVisibility(View.GONE);
			break;
		case R.id.addface_image:
			gridView.setVisibility(View.GONE);
			chatfacelayout.setVisibility(View.VISIBLE);
			break;
		case R.id.addat_image://选择好友
			startActivity(new Intent(PostBarActivity.this, CommunityChooseFriendActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		}

	}

	@Override
	public void onBackPressed() {
		this.finish();
		// Uses the reverse slide animation for leaving.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The music, video, zip and lyrics callbacks come from the shared interfaces; this screen
	 * uploads only images, so they do nothing.
	 */
	@Override
	public void checkMusicExist(int exist) {
		
	}

	@Override
	public void musicUploadSuccess() {
		
	}

	@Override
	public void checkVideoExist(int exist, VideoInfo mVideoInfo) {
		
	}

	@Override
	public void videoUploadSuccess() {
		
	}

	@Override
	public void zipUploadSuccess(Comic comic) {
		
	}

	@Override
	public void lrcUploadSuccess() {
		
	}


}
