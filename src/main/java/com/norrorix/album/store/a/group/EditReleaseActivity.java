/*
 * Builds a post from the first two photos in the PhotoDao list, which it shows either stacked or
 * side by side. A third mode takes a picture made in InlayPhotoActivity. It collects the title,
 * text, text alignment and a category, then publishes them. onCreate loads the photos and draws
 * the stacked composite, and each layout switch redraws or reuses a cached composite. On release,
 * SmallCoverImgTask makes a 100dp thumbnail and createjson builds the payload, then
 * GetInterfaceThread supplies the upload URLs. The thumbnail and then each image are checked and
 * uploaded one at a time through checkImageExist and imageUploadSuccess before PostThread sends
 * the post. Static bitmaps, startx/starty, isUploadCover and currentindex carry state between
 * these steps.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.upload.ImageUploadThread;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.CheckImageThread;
import com.norrorix.album.store.utils.commom.GetInterfaceThread;
import com.norrorix.album.store.utils.community.PostThread;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.album.store.utils.customfilter.PostCustomFilter;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.fileutil.MD5Util;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 圈子编辑内容界面
 */
public class EditReleaseActivity extends Activity implements View.OnClickListener,
		InterFaceCustomFilter, DiyCustomFilter, PostCustomFilter {

	private RelativeLayout back_view;
	private ImageView back_img;
	private TextView text_title;

	private LinearLayout ll_edit;
	private RadioGroup rg_eit;
	private RadioButton rb_UP;
	private RadioButton rb_LR;
	private LinearLayout ll_textstyle;
	private ImageView img_left;
	private ImageView img_middle;
	private ImageView img_right;

	private TextView tv_mood;
	private TextView tv_recorder;
	private TextView tv_landscape;

	private EditText et_title;
	private EditText et_text;
	private ImageView img_montage;

	private Button release_btn;
	/**
	 * Composites are cached statically once drawn, so switching layouts reuses them; they are
	 * recycled in onBackPressed and postSuccess.
	 */
	private static Bitmap bitmapUP;
	private static Bitmap bitmapLR;

	private Bitmap first;
	private Bitmap second;
	/**
	 * Written by resizebitmapUP as a side result: the offset that centres the scaled photo, read
	 * by MontageImgUD right after each resize call.
	 */
	private static int startx;
	private static int starty;

	/**
	 * File names under the DIY directory for each composite, derived by MD5Util.encode from the
	 * current time when that composite is saved.
	 */
	private String upimgname;
	private String lrimgname;

	private String title;
	private String content;
	private String socialimgs;

	private String faceimgname;
	private String imgname;
	private int mLoginUid;

	private String checkimgurl;
	private String imgurl;
	/**
	 * True while the thumbnail is the file being uploaded; the first completed step clears it
	 * instead of advancing currentindex.
	 */
	private static boolean isUploadCover = true;

	private int textgravity;

	private static final int LEFTTOP = 1;
	private static final int CENTERTOP = 2;
	private static final int RIGHTTOP = 3;
	private int currentindex = 0;
	private int themeId;
	/**
	 * Parallel lists indexed together by createjson, so each must hold one entry per image;
	 * release adds exactly one to each.
	 */
	private ArrayList<String> imglist = new ArrayList<String>();
	private ArrayList<String> textlist = new ArrayList<String>();
	private ArrayList<Integer> gravityList = new ArrayList<Integer>();
	ArrayList<PhotoInfo> list;

	/**
	 * Screen-fitted copy of the inlay picture, kept so a later restart can show it again once the
	 * stored path has been cleared.
	 */
	private static Bitmap resizeInlaybitmap;
	private RadioButton rb_mosaic;
	private Bitmap inlayBitmap;
	private WaitDialog waitDialog;
	private String inlayimgname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editrelease);

		// Defaults to 0 when no "loginuid" is stored; the value is passed to every check and
		// upload thread.
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);

		// initUI must run first because setData and addEventListener use the views it looks up.
		initUI();

		setData();

		addEventListener();
	}

	private void initUI() {
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		back_img = (ImageView) findViewById(R.id.back_icon);
		text_title = (TextView) findViewById(R.id.title_text);
		back_img.setImageResource(R.mipmap.arrow_white);
		text_title.setText("编辑内容");

		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		rg_eit = (RadioGroup) findViewById(R.id.rg_edit);
		rb_UP = (RadioButton) findViewById(R.id.rb_upanddown);
		rb_LR = (RadioButton) findViewById(R.id.rb_leftandright);
		rb_mosaic = (RadioButton) findViewById(R.id.rb_mosaic);

		ll_textstyle = (LinearLayout) findViewById(R.id.ll_textstyle);
		img_left = (ImageView) findViewById(R.id.img_left);
		img_middle = (ImageView) findViewById(R.id.img_middle);
		img_right = (ImageView) findViewById(R.id.img_right);

		tv_mood = (TextView) findViewById(R.id.text_mood);
		tv_recorder = (TextView) findViewById(R.id.text_recorder);
		tv_landscape = (TextView) findViewById(R.id.text_landscape);

		et_title = (EditText) findViewById(R.id.edit_title);
		et_text = (EditText) findViewById(R.id.tv_edittext);
		img_montage = (ImageView) findViewById(R.id.img_montage);

		release_btn = (Button) findViewById(R.id.releasebtn);

		textgravity = LEFTTOP;
	}

	private void addEventListener() {
		rb_UP.setOnClickListener(this);
		rb_LR.setOnClickListener(this);
		rb_mosaic.setOnClickListener(this);

		img_left.setOnClickListener(this);
		img_middle.setOnClickListener(this);
		img_right.setOnClickListener(this);

		tv_mood.setOnClickListener(this);
		tv_recorder.setOnClickListener(this);
		tv_landscape.setOnClickListener(this);

		release_btn.setOnClickListener(this);
		back_view.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Returning from InlayPhotoActivity lands here, and the chosen picture arrives through the
	 * stored "inlayphtotPath" preference rather than an Intent result.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(this.rg_eit.getCheckedRadioButtonId() == rb_mosaic.getId()){
			String inlayPath = FileStorageXML.readXmlFile(this,"InlayPhoto","inlayphtotPath","");
			// An empty path with a cached picture means it was already consumed on an earlier
			// restart, so it is just shown again.
			if(resizeInlaybitmap!=null&&(inlayPath==null||inlayPath.equals(""))){
				this.img_montage.setImageBitmap(resizeInlaybitmap);
			}else{
				String readXmlFile = FileStorageXML.readXmlFile(this,"InlayPhoto","inlayphtotPath","");
				if(readXmlFile!=null&&!readXmlFile.equals("")){
					// The full-size decode is kept for upload while the screen-fitted copy is only
					// displayed.
					inlayBitmap = BitmapFactory.decodeFile(readXmlFile);
					resizeInlaybitmap = ResizeInlayphoto(inlayBitmap);
					this.img_montage.setImageBitmap(resizeInlaybitmap);
					inlayimgname = MD5Util.encode(String.valueOf(System.currentTimeMillis()));
					// Saved without compression under a fresh time-based name, which release later
					// adds to imglist for the mosaic mode.
					PhotoFileCopyUtils.getIntance().savePicInLocalNoCompress(inlayBitmap, ConstansInfo.getDIY_FILE(this), inlayimgname, 2);
					// Clearing the path stops the same picture from being decoded and saved again
					// on the next restart.
					FileStorageXML.saveXmlFile(this,"InlayPhoto","inlayphtotPath","");
				}else{
					// No picture was chosen and none is cached, so the screen falls back to the
					// stacked layout.
					this.rg_eit.check(rb_UP.getId());
					rb_UP.setTextColor(Color.parseColor("#999999"));
					rb_LR.setTextColor(this.getResources().getColor(R.color.white));
					rb_mosaic.setTextColor(this.getResources().getColor(R.color.white));
					if (bitmapUP != null) {
						this.img_montage.setImageBitmap(bitmapUP);
					} else {
						this.img_montage.setImageBitmap(MontageImgUD(first, second,0));
					}
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setData() {
		int width = Util.getScreenWidth(this);
		// The statics outlive earlier instances, so stale composites are dropped; bitmapUP is
		// replaced a few lines below by MontageImgUD.
		bitmapLR = null;
		resizeInlaybitmap = null;
		// The edit area is a square of screen width, matching the square canvas MontageImgUD
		// draws.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		ll_edit.setLayoutParams(params);

		this.rg_eit.check(rb_UP.getId());
		rb_UP.setTextColor(Color.parseColor("#999999"));
		rb_LR.setTextColor(this.getResources().getColor(R.color.white));
		rb_mosaic.setTextColor(this.getResources().getColor(R.color.white));

		this.ll_textstyle.setBackgroundResource(R.mipmap.textstyle_left);

		// At least two photos must be stored, because indexes 0 and 1 are read unconditionally.
		list = PhotoDao.getInstan(this).getPhotoList();
		try {
			first = BitmapFactory.decodeFile(list.get(0).mPhotoPath);
			second = BitmapFactory.decodeFile(list.get(1).mPhotoPath);
		} catch (OutOfMemoryError e) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(list.get(0).mPhotoPath, op);// 获取尺寸信息
			BitmapFactory.decodeFile(list.get(1).mPhotoPath, op);// 获取尺寸信息
			op.inPreferredConfig = Bitmap.Config.ARGB_8888;
			op.inSampleSize = 2;
			op.inJustDecodeBounds = false;

			first = BitmapFactory.decodeFile(list.get(0).mPhotoPath, op);
			second = BitmapFactory.decodeFile(list.get(1).mPhotoPath, op);
		}
		
		// Draws and saves the stacked composite at once, which also sets upimgname for a release
		// without any switch.
		this.img_montage.setImageBitmap(MontageImgUD(first, second,0));

		// A path left from an earlier session is cleared so onRestart cannot treat it as a new
		// selection.
		String readXmlFile = FileStorageXML.readXmlFile(this,"InlayPhoto","inlayphtotPath","");
		if(readXmlFile!=null&&!readXmlFile.equals(""))
			FileStorageXML.saveXmlFile(this,"InlayPhoto","inlayphtotPath","");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;

		// The checked option gets grey text and the others white; each layout case repeats this so
		// only one looks selected.
		case R.id.rb_upanddown:
			this.rg_eit.check(rb_UP.getId());
			rb_UP.setTextColor(Color.parseColor("#999999"));
			rb_LR.setTextColor(this.getResources().getColor(R.color.white));
			rb_mosaic.setTextColor(this.getResources().getColor(R.color.white));
			if (bitmapUP != null) {
				this.img_montage.setImageBitmap(bitmapUP);
			} else {
				this.img_montage.setImageBitmap(MontageImgUD(first, second,0));
			}
			break;

		case R.id.rb_leftandright:
			this.rg_eit.check(rb_LR.getId());
			rb_LR.setTextColor(Color.parseColor("#999999"));
			rb_UP.setTextColor(this.getResources().getColor(R.color.white));
			rb_mosaic.setTextColor(this.getResources().getColor(R.color.white));
			if (bitmapLR != null) {
				this.img_montage.setImageBitmap(bitmapLR);
			} else {
				this.img_montage.setImageBitmap(MontageImgUD(first, second,1));
			}
			break;
			
		case R.id.rb_mosaic:
			
			this.rg_eit.check(rb_mosaic.getId());
			rb_mosaic.setTextColor(Color.parseColor("#999999"));  
			rb_UP.setTextColor(this.getResources().getColor(R.color.white));
			rb_LR.setTextColor(this.getResources().getColor(R.color.white));
			// The photo list goes along as an extra; the selection comes back through the
			// preference read in onRestart.
			Intent intent = new Intent(this,InlayPhotoActivity.class);
			intent.putExtra("imglist", list);
			this.startActivity(intent);
			break;

		case R.id.img_left:
			ll_textstyle.setBackgroundResource(R.mipmap.textstyle_left);
			// textgravity records the choice so dealWithText can store it in gravityList at
			// release time.
			et_text.setGravity(Gravity.LEFT | Gravity.TOP);
			textgravity = LEFTTOP;
			break;

		case R.id.img_middle:
			ll_textstyle.setBackgroundResource(R.mipmap.q2);
			et_text.setGravity(Gravity.CENTER | Gravity.TOP);
			textgravity = CENTERTOP;
			break;

		case R.id.img_right:
			ll_textstyle.setBackgroundResource(R.mipmap.q3);
			et_text.setGravity(Gravity.RIGHT | Gravity.TOP);
			textgravity = RIGHTTOP;
			break;

		case R.id.text_mood:
			this.tv_mood
					.setBackgroundResource(R.drawable.bg_corners_6dp_9966ffsolid);
			this.tv_mood.setTextColor(this.getResources()
					.getColor(R.color.white));

			this.tv_recorder
					.setBackgroundResource(R.drawable.bg_corners_6dp_e4e4e4);
			this.tv_landscape
					.setBackgroundResource(R.drawable.bg_corners_6dp_e4e4e4);

			this.tv_recorder.setTextColor(Color.parseColor("#999999"));
			this.tv_landscape.setTextColor(Color.parseColor("#999999"));
			// The value assigned here is sent as the category with PostThread; 0 means no category
			// was picked.
			themeId = 22;
			break;

		case R.id.text_recorder:
			this.tv_recorder
					.setBackgroundResource(R.drawable.bg_corners_6dp_4fc3fe_solid);
			this.tv_recorder.setTextColor(this.getResources().getColor(
					R.color.white));
			this.tv_mood
					.setBackgroundResource(R.drawable.bg_corners_6dp_e4e4e4);
			this.tv_landscape
					.setBackgroundResource(R.drawable.bg_corners_6dp_e4e4e4);
			this.tv_mood.setTextColor(Color.parseColor("#999999"));
			this.tv_landscape.setTextColor(Color.parseColor("#999999"));
			themeId = 23;
			break;

		case R.id.text_landscape:
			this.tv_landscape
					.setBackgroundResource(R.drawable.bg_corners_6dp_95e47d_solid);
			this.tv_landscape.setTextColor(this.getResources().getColor(
					R.color.white));
			this.tv_recorder
					.setBackgroundResource(R.drawable.bg_corners_6dp_e4e4e4);
			this.tv_mood
					.setBackgroundResource(R.drawable.bg_corners_6dp_e4e4e4);
			this.tv_recorder.setTextColor(Color.parseColor("#999999"));
			this.tv_mood.setTextColor(Color.parseColor("#999999"));
			themeId = 24;
			break;

		case R.id.releasebtn:
			// The earlier release screen is finished before validation, so it closes even when a
			// check below stops the release.
			if(SocialReleaseActivity.getIntance() != null){
				SocialReleaseActivity.getIntance().finish();
			}
			title = this.et_title.getText().toString();
			if (title.trim().length() == 0) {
				Util.toastMessage(this, "请输入标题");
				break;
			}
			String text = this.et_text.getText().toString();
			if (text.trim().length() == 0) {
				Util.toastMessage(this, "请输入文本内容");
				break;
			}
			if (themeId == 0) {
				Util.toastMessage(this, "请选择分类标签");
				break;
			}
			// Lists, index and cover flag are reset so a retried release does not carry entries
			// from an earlier attempt.
			textlist.clear();
			imglist.clear();
			gravityList.clear();
			currentindex = 0;
			isUploadCover = true;
			// dealWithText also appends the current alignment to gravityList, keeping it aligned
			// with textlist.
			content = dealWithText(text);
			textlist.add(content);
			waitDialog = new WaitDialog(this);
			waitDialog.setMessage(R.string.jm_post_theme_dialog_str);
			waitDialog.setCancelable(false);
			// The bitmap and file name come from the selected layout; imgname must be set before
			// the task runs because the thumbnail name derives from it.
			if (rg_eit.getCheckedRadioButtonId() == rb_UP.getId()) {
				this.imgname = upimgname;
				imglist.add(imgname);
				new SmallCoverImgTask().execute(bitmapUP);
			} else if(rg_eit.getCheckedRadioButtonId() == rb_LR.getId()){
				this.imgname = lrimgname;
				imglist.add(imgname);
				new SmallCoverImgTask().execute(bitmapLR);
			}else if(rg_eit.getCheckedRadioButtonId() == rb_mosaic.getId()){
				this.imgname = inlayimgname;
				imglist.add(imgname);
				new SmallCoverImgTask().execute(inlayBitmap);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 上传信息转为json
	 */
	private String createjson(ArrayList<String> imglist, String facename) {
		// Emits {"faceimg":…,"datas":[{"img":…,"text":…,"align":…},…]}, with commas only between
		// entries; an empty list gives an empty array.
		StringBuffer jsonstr = new StringBuffer();
		jsonstr.append("{");
		jsonstr.append("\"faceimg\":\"" + facename + "\"" + ",");
		jsonstr.append("\"datas\":[");
		for (int index = 0; index < imglist.size(); index++) {
			jsonstr.append("{\"img\":" + "\"" + this.imglist.get(index) + "\""
					+ ",");
			// Backslashes are doubled before quotes are escaped, so the escape added for a quote
			// is not doubled again.
			jsonstr.append("\"text\":" + "\"" + textlist.get(index).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" + ",");
			// Maps the stored constant to "left", "center" or "right"; textgravity only ever holds
			// one of these three.
			switch (gravityList.get(index)) {
			case LEFTTOP:
				jsonstr.append("\"align\":" + "\"left\"}");
				break;
			case CENTERTOP:
				jsonstr.append("\"align\":" + "\"center\"}");
				break;
			case RIGHTTOP:
				jsonstr.append("\"align\":" + "\"right\"}");
				break;
			}
			if (index < imglist.size() - 1) {
				jsonstr.append(",");
			}
		}
		jsonstr.append("]}");
		return jsonstr.toString();
	}

	@Override
	public void onBackPressed() {
		// Bitmaps are recycled before finishing, including the statics, which would otherwise hold
		// their pixels after this screen closes.
		if (bitmapLR != null) {
			bitmapLR.recycle();
		}
		if (bitmapUP != null) {
			bitmapUP.recycle();
		}
		if (first != null) {
			first.recycle();
		}
		if (second != null) {
			second.recycle();
		}
		
		if(resizeInlaybitmap!=null){
			resizeInlaybitmap.recycle();
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 处理文本换行
	 */
	private String dealWithText(String text) {
		// Lines are joined with "<br>". For example, "a\nb\n" becomes "a<br>b", because
		// String.split drops trailing empty strings.
		StringBuffer newtext = new StringBuffer();
		String[] textarr = text.split("\n");
		for (int i = 0; i < textarr.length; i++) {
			newtext.append(textarr[i]);
			if (i < textarr.length - 1) {
				newtext.append("<br>");
			}
		}
		switch (textgravity) {
		case LEFTTOP:
			gravityList.add(LEFTTOP);
			break;

		case CENTERTOP:
			gravityList.add(CENTERTOP);
			break;

		case RIGHTTOP:
			gravityList.add(RIGHTTOP);
			break;
		}
		return newtext.toString();
	}

	/**
	 * 拼接图片（type为0时上下拼接，否则左右拼接）
	 */
	private Bitmap MontageImgUD(Bitmap first, Bitmap second, int type) {
		// Returns null without saving when either photo has zero bytes.
		Bitmap bm = null;
		if (first.getByteCount() != 0 && second.getByteCount() != 0) {
			int Swidth = Util.getScreenWidth(this);
			// The height deliberately uses the screen width, so the canvas is square and each half
			// is Swidth/2 on its short side.
			int Sheight = Util.getScreenWidth(this);
			bm = Bitmap.createBitmap(Swidth, Sheight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			if (type == 0) {
				// Java evaluates resizebitmapUP before reading startx, so each photo is drawn at
				// the offset computed for itself.
				canvas.drawBitmap(resizebitmapUP(first, 0), startx, 0, null);
				canvas.drawBitmap(resizebitmapUP(second, 0), startx, Sheight / 2, null);

				// The composite is saved as soon as it is drawn, so the file named here exists
				// before release adds it to imglist.
				upimgname = MD5Util.encode(String.valueOf(System
						.currentTimeMillis()));
				PhotoFileCopyUtils.getIntance().savePicInLocalNoCompress(bm,
						ConstansInfo.getDIY_FILE(this), upimgname, 2);
			} else {
				canvas.drawBitmap(resizebitmapUP(first, 1), 0, starty, null);
				canvas.drawBitmap(resizebitmapUP(second, 1), Swidth / 2, starty, null);

				lrimgname = MD5Util.encode(String.valueOf(System
						.currentTimeMillis()));
				PhotoFileCopyUtils.getIntance().savePicInLocalNoCompress(bm,
						ConstansInfo.getDIY_FILE(this), lrimgname, 2);
			}
			if (type == 0) {
				bitmapUP = bm;
			} else {
				bitmapLR = bm;
			}
		}
		return bm;
	}
	
	/**
	 * Pictures shorter than the screen width are returned unscaled. Otherwise the height is fitted
	 * to the screen width with the aspect ratio kept; with Swidth 1080, a 1500x2000 picture
	 * becomes 810x1080 (both scales 0.54).
	 */
	private Bitmap ResizeInlayphoto(Bitmap bitmap) {
		
		int Swidth = Util.getScreenWidth(this);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		if(height<Swidth){
			return bitmap;
			
		}else{
			float scale = (float)width/(float)height;
			int newheight = Swidth;
			int newwidth = (int)(newheight*scale);
			
			float wscale = (float)newwidth/(float)width;
			float hscale = (float)newheight/(float)height;
			
			Matrix matix = new Matrix();
			matix.postScale(wscale, hscale);
			Bitmap resultbBitmap  = Bitmap.createBitmap(bitmap, 0, 0, width, height, matix, true);
			return resultbBitmap ;
		}
	}

	/**
	 * 缩放Bitmap
	 */
	private Bitmap resizebitmapUP(Bitmap b, int type) {

		int Swidth = Util.getScreenWidth(this);
		int width = b.getWidth();
		int height = b.getHeight();
		Bitmap bm = null;
		// Type 0 fits the photo to half the screen height and centres it horizontally. With Swidth
		// 1080 and an 800x600 photo, newwidth is 720, startx is 180 and both scales are 0.9.
		if (type == 0) {
			float scale =  (float)width / (float)height;
			int newwidth = (int) ((Swidth / 2) * scale);
			startx = (Swidth - newwidth) / 2;
			float sx = (float)newwidth / (float)width;
			float sy = (float)(Swidth/2) / (float)height;
			Matrix matrix = new Matrix();
			matrix.postScale(sx, sy);
			bm = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
		} else {
			// Type 1 fits the photo to half the screen width and centres it vertically. With
			// Swidth 1080 and an 800x600 photo, newheight is 405, starty is 337 and both scales
			// are 0.675.
			float scale = (float)width / (float)height;
			int newwidth = Swidth / 2;
			int newheight = (int) (newwidth / scale);
			starty = (Swidth - newheight) / 2;
			float sx = (float)newwidth / (float)width;
			float sy = (float)newheight / (float)height;
			Matrix matrix = new Matrix();
			matrix.postScale(sx, sy);
			bm = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
		}

		return bm;
	}

	/**
	 * 缩略图生成任务
	 */
	class SmallCoverImgTask extends AsyncTask<Bitmap, Integer, String> {

		/**
		 * Runs off the UI thread, so only the bitmap argument and the imgname set before execute
		 * are used for naming.
		 */
		@Override
		protected String doInBackground(Bitmap... params) {
			Bitmap bitmap = params[0];
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			int newwidth = Util.dip2px(EditReleaseActivity.this, 100);
			int newheight = Util.dip2px(EditReleaseActivity.this, 100);
			
			// Each axis is scaled on its own to 100dp x 100dp, so the thumbnail is square whatever
			// the source shape.
			float wscale = (float)newwidth/(float)width;
			float hscale = (float)newheight/(float)height;
			
			Matrix matix = new Matrix();
			matix.postScale(wscale, hscale);
			Bitmap resultbBitmap  = Bitmap.createBitmap(bitmap, 0, 0, width, height, matix, true);
			// The thumbnail is saved in the DIY directory as the image name plus "_face", the name
			// createjson puts under "faceimg".
			String coverimgname = imgname + "_face";
			PhotoFileCopyUtils.getIntance().savePicInLocalNoCompress(resultbBitmap, ConstansInfo.getDIY_FILE(EditReleaseActivity.this),coverimgname, 2);
			return coverimgname;
		}

		@Override
		protected void onPostExecute(String coverimgname) {
			super.onPostExecute(coverimgname);
			faceimgname = coverimgname;
			// The payload is built here, on the UI thread, before the URL lookup starts the upload
			// chain.
			socialimgs = createjson(imglist, coverimgname);
			new GetInterfaceThread(EditReleaseActivity.this,
					EditReleaseActivity.this, waitDialog).start();
		}
	}

	/**
	 * Keeps the check and upload URLs needed by every later step; the other URLs are not used.
	 */
	@Override
	public void getInterFaceSuccess(String zipurl, String imgurl,
			String mp3url, String userurl, String checkimgurl,
			String checkmusicurl, String checkvideolurl, String videourl) {
		this.imgurl = imgurl;
		this.checkimgurl = checkimgurl;
		uploadfaceimg();
	}

	/**
	 * 上传缩略图
	 */
	private void uploadfaceimg() {
		// An empty thumbnail name skips straight to the images.
		if (faceimgname.length() > 0) {
			File imgfile = new File(ConstansInfo.getDIY_FILE(this)
					+ faceimgname);
			// File.length gives 0 for a missing file, so a missing thumbnail is treated like one
			// that needs no upload and the chain moves on.
			if (imgfile.length() > 0) {
				new CheckImageThread(EditReleaseActivity.this,
						EditReleaseActivity.this, faceimgname, mLoginUid, false,
						null, waitDialog).start(checkimgurl);
			} else {
				checkImageExist(1, "",false);
			}
		} else {
			currentUpload();
		}

	}

	/**
	 * 上传当前图片
	 */
	private void currentUpload() {
		// Checks imglist[currentindex] in turn; once the index passes the end, the post itself is
		// sent.
		if (imglist.size() > 0 && currentindex < imglist.size()) {
			String imgname = imglist.get(currentindex);
			File imgfile = new File(ConstansInfo.getDIY_FILE(this) + imgname);
			if (imgfile.length() > 0) {
				new CheckImageThread(EditReleaseActivity.this,
						EditReleaseActivity.this, imgname, mLoginUid, false,
						null, waitDialog).start(checkimgurl);
			} else {
				checkImageExist(1, "",false);
			}
		} else {
			// Sends the title, the original content, the category and the JSON payload; the two
			// empty strings are passed unchanged.
			new PostThread(this, this, title, content, themeId, socialimgs, "",
					"", waitDialog).start();
		}
	}

	@Override
	public void checkMusicExist(int state) {

	}

	@Override
	public void musicUploadSuccess() {

	}

	@Override
	public void lrcUploadSuccess() {

	}

	@Override
	public void checkVideoExist(int state, VideoInfo videoinfo) {

	}

	@Override
	public void videoUploadSuccess() {

	}

	@Override
	public void checkImageExist(int state, String imgname,boolean isMagic) {
		// State 1 means no upload is needed: the step is counted as done and the chain continues.
		// Any other state uploads the named file to imgurl.
		if (state == 1) {
			// The first completed step is always the thumbnail, so it clears the flag rather than
			// moving past an image.
			if (isUploadCover) {
				isUploadCover = false;
			} else {
				currentindex++;
			}
			currentUpload();
		} else {
			new ImageUploadThread(this, this, mLoginUid, imgname, false, null,
					waitDialog).start(imgurl);
		}
	}

	/**
	 * Advances exactly like a skipped check, so each file is completed once, whether it was
	 * uploaded or skipped.
	 */
	@Override
	public void imageUploadSuccess() {
		if (isUploadCover) {
			isUploadCover = false;
		} else {
			currentindex++;
		}
		currentUpload();
	}

	@Override
	public void zipUploadSuccess(Comic comic) {

	}

	@Override
	public void postSuccess() {
		// The circle and photo screens are finished and a fresh SocialCircleActivity is started
		// below, leaving a single circle screen on top.
		if (SocialCircleActivity.getInstance() != null) {
			SocialCircleActivity.getInstance().finish();
		}
		if (SocialPhotoMainActivity.getIntance() != null) {
			SocialPhotoMainActivity.getIntance().finish();
		}
		// Same recycling as onBackPressed, since this path also ends the screen.
		if (bitmapLR != null) {
			bitmapLR.recycle();
		}
		if (bitmapUP != null) {
			bitmapUP.recycle();
		}
		if (first != null) {
			first.recycle();
		}
		if (second != null) {
			second.recycle();
		}
		if(resizeInlaybitmap!=null){
			resizeInlaybitmap.recycle();
		}
		this.startActivity(new Intent(this, SocialCircleActivity.class));
		finish();
	}

	@Override
	public void bgImageUplaodSuccesss() {

	}

}
