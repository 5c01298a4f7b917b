/*
 * Collects a title, a category tag and a cover for a post built from the "mlist" items, then
 * publishes it through a chain of callbacks. When the user taps release, SmallCoverImgTask scales
 * the cover down in the background and createjson builds the content JSON. GetInterfaceThread then
 * fetches the upload endpoints. After that the cover and each photo are checked and uploaded one
 * at a time, with isUploadCover, currentindex and imglist tracking progress, and PostThread sends
 * the post. postSuccess closes the earlier screens and returns to MainActivity.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.adapter.group.EditUploadAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.group.MyReleaseInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.upload.ImageUploadThread;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.CheckImageThread;
import com.norrorix.album.store.utils.commom.GetInterfaceThread;
import com.norrorix.album.store.utils.community.PostThread;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.customfilter.GetFaceImgFilter;
import com.norrorix.album.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.album.store.utils.customfilter.PostCustomFilter;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.view.SceneGridView;

import java.io.File;
import java.util.ArrayList;

/**
 * The music, lyric, video, background-image and zip callbacks of these interfaces do nothing here.
 * Only the cover, image-check, image-upload and post callbacks drive the flow.
 */
public class EditUploadActivity extends Activity implements View.OnClickListener,GetFaceImgFilter,InterFaceCustomFilter,DiyCustomFilter,PostCustomFilter{

	private TextView tv_title;
	private RelativeLayout rel_back;
	private ImageView back_img;

	EditText et_title;
	SceneGridView gv_upload;

	private TextView tv_mood,tv_recorder,tv_landscape;//心情，唱作，风景
	private Button btn_upload;//发布按钮

	/**
	 * themeId, title, faceimgname and mLoginUid are static, so they persist across instances.
	 * isUploadCover, themeId and faceimgname are reset in onCreate.
	 */
	private static int themeId = 0;//发布的主题
	private static boolean isUploadCover = true;
	private static String title;

	private WaitDialog waitDialog;
	private ArrayList<MyReleaseInfo> mlist = new ArrayList<MyReleaseInfo>();

	/**
	 * currentindex moves forward only after an image is found on the server or has finished
	 * uploading, and never while the cover is in progress.
	 */
	private int currentindex = 0;//当前上传的图片在imglist中的序号
	/**
	 * imglist holds the names of the photo items in mlist order and is filled once in setData.
	 */
	private ArrayList<String> imglist = new ArrayList<String>();
	private static String faceimgname;
	/**
	 * themeimgs is set by createjson in SmallCoverImgTask.onPostExecute and passed unchanged to
	 * PostThread.
	 */
	private String themeimgs;
	private static int mLoginUid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editupload);
		isUploadCover = true;
		themeId = 0;
		faceimgname = null;

		getIntentData();
		initUI();
		addEventlistener();
	}
	void getIntentData() {
		mlist = (ArrayList<MyReleaseInfo>) getIntent().getSerializableExtra("mlist");
		// The login uid falls back to 0 when no value is stored.
		mLoginUid = DiyData.getIntance().getIntegerData(this,"loginuid",0);
	}

	void initUI() {
		tv_title = (TextView)findViewById(R.id.title_text);
		tv_title.setText("发布内容");
		rel_back = (RelativeLayout)findViewById(R.id.back_view);
		back_img = (ImageView)findViewById(R.id.back_icon);
		back_img.setImageResource(R.mipmap.arrow_white);
		et_title = (EditText)findViewById(R.id.edit_title);
		gv_upload = (SceneGridView)findViewById(R.id.uploadgv);

		tv_mood = (TextView)findViewById(R.id.text_mood);
		tv_recorder = (TextView)findViewById(R.id.text_recorder);
		tv_landscape = (TextView)findViewById(R.id.text_landscape);
		btn_upload = (Button)findViewById(R.id.releasebtn);

		setData();
	}

	void setData() {
		// The activity is passed as both the context and a listener. faceimgname is set only
		// through getFaceimg.
		gv_upload.setAdapter(new EditUploadAdapter(this, mlist, this));
		for (int i = 0; i < mlist.size(); i++) {
			if (mlist.get(i).viewtype == 0) {
				imglist.add(mlist.get(i).imgname);
			}
		}
	}

	private void addEventlistener() {
		tv_mood.setOnClickListener(this);
		tv_recorder.setOnClickListener(this);
		tv_landscape.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
		rel_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.text_mood:
			tv_mood.setBackgroundResource(R.drawable.bg_corners_6dp_9966ffsolid);
			tv_mood.setTextColor(getResources().getColor(R.color.white));
			tv_recorder.setBackgroundResource(R.drawable.bg_corners_6dp_e4e4e4);
			tv_landscape.setBackgroundResource(R.drawable.bg_corners_6dp_e4e4e4);
			tv_recorder.setTextColor(Color.parseColor("#999999"));
			tv_landscape.setTextColor(Color.parseColor("#999999"));
			// Each tag click highlights its own label, greys the other two and stores that tag's
			// fixed id. The release check treats 0 as "no tag chosen".
			themeId = 22;
			break;
		case R.id.text_recorder:
			tv_recorder.setBackgroundResource(R.drawable.bg_corners_6dp_4fc3fe_solid);
			tv_recorder.setTextColor(getResources().getColor(R.color.white));
			tv_mood.setBackgroundResource(R.drawable.bg_corners_6dp_e4e4e4);
			tv_landscape.setBackgroundResource(R.drawable.bg_corners_6dp_e4e4e4);
			tv_mood.setTextColor(Color.parseColor("#999999"));
			tv_landscape.setTextColor(Color.parseColor("#999999"));
			themeId = 23;
			break;
		case R.id.text_landscape:
			tv_landscape.setBackgroundResource(R.drawable.bg_corners_6dp_95e47d_solid);
			tv_landscape.setTextColor(getResources().getColor(R.color.white));
			tv_recorder.setBackgroundResource(R.drawable.bg_corners_6dp_e4e4e4);
			tv_mood.setBackgroundResource(R.drawable.bg_corners_6dp_e4e4e4);
			tv_recorder.setTextColor(Color.parseColor("#999999"));
			tv_mood.setTextColor(Color.parseColor("#999999"));
			themeId = 24;
			break;
		case R.id.releasebtn:
			title = et_title.getText().toString();
			// The checks run in order: title, then tag, then cover. The upload chain starts only
			// when all three pass.
			if (title.trim().length()==0) {
				Util.toastMessage(this, "请输入标题");
			}else if (themeId == 0) {
				Util.toastMessage(this, "请选择分类标签");
			}else if (faceimgname!=null && !faceimgname.equals("")) {
				// These are reset so that a repeated release starts again with the cover and then
				// the photo at index 0.
				isUploadCover = true;
				currentindex = 0;
				waitDialog = new WaitDialog(this);
				waitDialog.setMessage(R.string.jm_post_theme_dialog_str);
				waitDialog.setCancelable(false);
				// The full cover bitmap is decoded on the UI thread, and only the scaling and
				// saving run in the background task.
				new SmallCoverImgTask().execute(BitmapFactory.decodeFile(ConstansInfo.getDIY_FILE(this)+faceimgname));

			}else {
				Util.toastMessage(this, "请选择封面");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a JSON array with one object per mlist item in order, followed by the cover object.
	 * For example, an 800x600 photo named a.jpg becomes
	 * {"height":600,"width":800,"image":"a.jpg","isImage":true}, and centred text "hi" plus a
	 * newline plus "you" becomes {"isImage":false,"text":"hi<br>you","align":"center"}. Every item
	 * object ends with a comma, and the cover object closes the array.
	 */
	private String createjson(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		for (int i = 0; i < mlist.size(); i++) {

			if (mlist.get(i).viewtype==0) {
				//图片
				int height,width;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mlist.get(i).imgpath, options);
				width = options.outWidth;
				height = options.outHeight;
				buffer.append("{\"height\":"+ height+",");
				buffer.append("\"width\":"+ width+",");
				buffer.append("\"image\":\""+mlist.get(i).imgname+"\",");
				buffer.append("\"isImage\":true},");

			}else {
				//文字，转义反斜杠和引号以保证json有效
				String text = mlist.get(i).text;
				buffer.append("{\"isImage\":false,");
				// Backslashes are escaped before quotes so the added escape characters are not
				// doubled. dealText then turns newlines into <br>.
				buffer.append("\"text\":\""+dealText(text.replace("\\", "\\\\").replace("\"", "\\\""))+"\",");
				// Matches the horizontal part of the gravity. START counts as left, END as right,
				// and any other value falls back to left.
				switch (mlist.get(i).gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.LEFT:
					buffer.append("\"align\":\"left\"},");
					break;
				case Gravity.RIGHT:
					buffer.append("\"align\":\"right\"},");
					break;
				case Gravity.CENTER_HORIZONTAL:
					buffer.append("\"align\":\"center\"},");
					break;
				default:
					buffer.append("\"align\":\"left\"},");
					break;
				}
			}
		}
		//封面的json
		int height,width;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// By now faceimgname is the "_face" thumbnail name set in onPostExecute, so these are the
		// scaled cover's dimensions.
		BitmapFactory.decodeFile(ConstansInfo.getDIY_FILE(this)+faceimgname, options);
		width = options.outWidth;
		height = options.outHeight;
		buffer.append("{\"height\":"+ height+",");
		buffer.append("\"width\":"+ width+",");
		buffer.append("\"image\":\""+faceimgname+"\",");
		buffer.append("\"isImage\":true}]");
		return buffer.toString();
	}
	//处理回车的情况
	private String dealText(String str){
		StringBuffer sBuffer = new StringBuffer();
		String[] strings = str.split("\n");
		for (int i = 0; i < strings.length; i++) {
			sBuffer.append(strings[i]);
			if (i<strings.length - 1) {
				sBuffer.append("<br>");
			}
		}
		return sBuffer.toString();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	public void getFaceimg(String img) {
		faceimgname = img;
	}
	private String imgurl;
	private String checkimgurl;
	/**
	 * Stores the image upload and image check URLs for the later uploads, then starts the chain
	 * with the cover.
	 */
	@Override
	public void getInterFaceSuccess(String zipurl, String imgurl,
			String mp3url, String userurl, String checkimgurl,
			String checkmusicurl, String checkvideolurl, String videourl) {
		this.imgurl = imgurl;
		this.checkimgurl = checkimgurl;
		uploadfaceimg();
	}
	private void uploadfaceimg(){
		// A missing or empty local file is reported as already present, which lets the chain move
		// on without uploading it.
		if (faceimgname.length()>0) {
			if (new File(ConstansInfo.getDIY_FILE(this)+faceimgname).length()>0) {
				new CheckImageThread(this, this, faceimgname, mLoginUid, false, null, waitDialog).start(checkimgurl);
			}else {
				checkImageExist(1, "", false);
			}
		}else {
			currentUpload();
		}
	}
	@Override
	public void checkMusicExist(int exist) {
	}

	@Override
	public void musicUploadSuccess() {
	}

	@Override
	public void lrcUploadSuccess() {
	}

	@Override
	public void checkVideoExist(int exist, VideoInfo mVideoInfo) {
	}

	@Override
	public void videoUploadSuccess() {
	}

	/**
	 * An exist value of 1 means the server already has the image, so the chain advances. Otherwise
	 * the image is uploaded under md5filename, and imageUploadSuccess continues from there. The
	 * first completion belongs to the cover and only clears isUploadCover.
	 */
	@Override
	public void checkImageExist(int exist, String md5filename,boolean isbgImage) {
		if (exist==1) {
			if (isUploadCover) {
				isUploadCover = false;
			}else {
				//上传正常的图片成功
				currentindex++;
			}
			currentUpload();
		}else {
			new ImageUploadThread(this, this, mLoginUid, md5filename, false, null, waitDialog).start(imgurl);
		}
	}
	/**
	 * Uploads one photo per call. With two photos the chain runs cover, index 0, index 1, and then
	 * index 2 equals the size, so the post is sent. With no photos the post goes out straight
	 * after the cover.
	 */
	private void currentUpload(){
		if (imglist.size()>0) {
			if (currentindex<imglist.size()) {
				String filename = imglist.get(currentindex);
				if (new File(ConstansInfo.getDIY_FILE(this)+filename).length()>0) {
					new CheckImageThread(this, this, filename, mLoginUid, false, null, waitDialog).start(checkimgurl);
				}else {
					checkImageExist(1, "", false);
				}
			}else {
				//上传帖子了
				new PostThread(this, this, title, title, themeId, themeimgs, "0", "0", waitDialog).start();
			}
		}else {
			//上传帖子了
			new PostThread(this, this, title, title, themeId, themeimgs, "0", "0", waitDialog).start();
		}
	}
	/**
	 * Does the same bookkeeping as the exist branch of checkImageExist, so an upload and a "file
	 * already on the server" result advance the chain in the same way.
	 */
	@Override
	public void imageUploadSuccess() {
		if (isUploadCover) {
			isUploadCover = false;
		}else {
			//上传正常的图片成功
			currentindex++;
		}
		currentUpload();
	}

	@Override
	public void bgImageUplaodSuccesss() {
	}

	@Override
	public void zipUploadSuccess(Comic comic) {
	}

	/**
	 * Finishes each earlier screen that still has an instance and stores the "isSocialback" flag.
	 * It then opens MainActivity with CLEAR_TOP so that activities above it are removed.
	 */
	@Override
	public void postSuccess() {
		if (SocialPhotoMainActivity.getIntance()!=null) {
			SocialPhotoMainActivity.getIntance().finish();
		}
		if (EditPhotoAndTextActivity.getinstance()!=null) {
			EditPhotoAndTextActivity.getinstance().finish();
		}
		if (SocialCircleActivity.getInstance()!=null) {
			SocialCircleActivity.getInstance().finish();
		}
		DiyData.getIntance().insertBooleanData(this, "isSocialback", true);
		Intent intent = new Intent(EditUploadActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	/**
	 * Scales the cover to a 100 dp square whatever its aspect ratio. For example, if 100 dp is 300
	 * px, a 1000x500 cover gets wscale 0.3 and hscale 0.6 and ends up 300x300. The result is saved
	 * next to the original with "_face" appended.
	 */
	class SmallCoverImgTask extends AsyncTask<Bitmap, Integer, String>{

		@Override
		protected String doInBackground(Bitmap... params) {
			//生成小封面图片返回
			int width,height;
			Bitmap bitmap = params[0];
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			float wscale,hscale;
			int newwidth = Util.dip2px(EditUploadActivity.this, 100);
			int newheight = Util.dip2px(EditUploadActivity.this, 100);
			wscale = (float) newwidth / width;
			hscale = (float) newheight / height;

			Matrix matrix = new Matrix();
			matrix.postScale(wscale, hscale);
			Bitmap resultbBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			String coverimgname = faceimgname+"_face";
			PhotoFileCopyUtils.getIntance().savePicInLocalNoCompress(resultbBitmap, ConstansInfo.getDIY_FILE(EditUploadActivity.this), coverimgname, 2);
			return coverimgname;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread. It swaps in the thumbnail name before
			// createjson reads it, and only then asks for the upload endpoints.
			faceimgname = result;
			themeimgs = createjson();
			new GetInterfaceThread(EditUploadActivity.this, EditUploadActivity.this, waitDialog).start();
		}
	}
}
