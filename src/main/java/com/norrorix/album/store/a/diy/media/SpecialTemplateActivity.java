/*
 * Edits a multi-scene template kept as JSON files in a temp directory: s0.so lists each scene's
 * style and bgface with the template's file suffix and hvflag, and s1.so, s2.so and onward hold
 * each scene's slots. Startup reads or downloads s0.so, decodeFile fills four parallel per-scene
 * lists, downloadAllSoFile fetches missing scene files one by one, and showdownData renders the
 * current scene. Copying, deleting and sorting rewrite s0.so, renumber the scene files and edit
 * the four lists in step. Much state is static, and results from other screens arrive as
 * preference flags or static lists read in onRestart.
 */
package com.norrorix.album.store.a.diy.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.media.photo.MediaAllPhotoMainActivity;
import com.norrorix.album.store.adapter.diy.media.TemplateLvAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.TemplateDetialData;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.diy.DiyPictureDao;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.PhotoDiyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.animation.HeightResizeAnimation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialTemplateActivity extends FragmentActivity implements OnClickListener,
		TextEditCustomFilter {
	/**
	 * Static, so the timestamp is taken once per class load; the string tags the template-list
	 * request sent in getCommicList.
	 */
	private static final String TAG = SpecialTemplateActivity.class.getSimpleName()
			+ System.currentTimeMillis();
	private RelativeLayout rel_lastscene;
	private RelativeLayout rel_nextscene;
	private RelativeLayout rel_changebg;
	private RelativeLayout rel_play;
	private LinearLayout ll_template;
	private LinearLayout ll_bottom;
	private RelativeLayout rl_back;
	private RelativeLayout rl_moreview;
	private ImageView template_more_view;
	private ImageView img_previewphoto;
	private TextView text_currentnum;
	private Button btn_addscene;
	private Button btn_addfinish;
	private Button btn_replaceall;
	private Button btn_previewall;
	/**
	 * Set in onCreate and returned by getinstance, so the most recently created instance is the
	 * one reachable from outside.
	 */
	private static SpecialTemplateActivity mInstance;
	PopupWindow popwindow;
	/**
	 * Suffix read from the template's "file" key; scene file URLs are built as preUrl + "/" +
	 * style + soFile.
	 */
	private static String soFile;
	/**
	 * Per-scene style names from s0.so; index i belongs to scene file s(i+1).so. mlist, mlist2,
	 * mlist3 and mlist4 are kept the same length and order, so each insert, remove or move is
	 * applied to all four.
	 */
	private ArrayList<String> mlist = new ArrayList<String>();
	/**
	 * Slots of the scene on screen, rebuilt by decodeFile2 and handed to the list adapter.
	 */
	private ArrayList<TemplateDetialData> datalist = new ArrayList<TemplateDetialData>();
	/**
	 * Per-scene bgface names; preUrl plus one of them is the fallback preview image in
	 * showPreviewPhoto.
	 */
	private ArrayList<String> mlist2 = new ArrayList<String>();
	/**
	 * Per-scene model image URLs, built in decodeFile from imgname and a running number.
	 */
	private ArrayList<String> mlist3 = new ArrayList<String>();
	/**
	 * Per-scene preview URL already chosen by showPreviewPhoto, or an empty string until one has
	 * been chosen.
	 */
	private ArrayList<String> mlist4 = new ArrayList<String>();
	private ArrayList<Comic> mComicList = new ArrayList<Comic>();
	/**
	 * Replaced photos across all scenes; MyThread4 refills it before a full play or an upload and
	 * passes it on.
	 */
	ArrayList<PhotoInfo> infoList = new ArrayList<PhotoInfo>();
	/**
	 * Replaced photos of the current scene only, used for a single-scene play.
	 */
	private ArrayList<PhotoInfo> infolist1 = new ArrayList<PhotoInfo>();
	/**
	 * Image paths of replaceable slots gathered across scenes by updateSoFileText and addImglist;
	 * deleteSoFile trims it and sortSoFile clears it.
	 */
	private ArrayList<String> Imglist = new ArrayList<String>();
	/**
	 * Scene numbers whose image URLs have already been added to Imglist, so each scene is added
	 * only once.
	 */
	private ArrayList<Integer> indexlist = new ArrayList<Integer>();
	/**
	 * 1-based number of the scene on screen; static, so it outlives the instance, and
	 * onBackPressed resets it to 1.
	 */
	static int currentSceneNum = 1;
	/**
	 * Scene number read back from saved state, where currentSceneNum is stored under the
	 * "currentindex" key.
	 */
	static int currentindex = -1;
	private View replaceallView;
	/**
	 * Text of the last scene or template file read; the download tasks' callbacks read and set it
	 * too.
	 */
	String result_str = null;
	/**
	 * Temp directory holding s0.so and the scene files; onCreate and initUI set both it and
	 * mTEMP_FILE from getTEMP_FILE.
	 */
	String path;
	String fileUrl = null;
	String imgname = null;
	/**
	 * URL of the preview on screen, shown full size on tap and sent to ChangeBgActivity; onRestart
	 * may replace it from the newScaleUrl preference.
	 */
	static String scaleUrl;
	String tempfaceUrl = null;
	String preUrl = null;
	String SofileImgpath;
	static int loginUid;
	static int type;
	static int normal_type;
	static int position;
	/**
	 * Count of replaceable slots over all scenes, recounted by getAllPhoto and checked against 60
	 * when a scene is copied.
	 */
	static int totalPhotoNum;
	/**
	 * Scene count, taken from the length of the datas array in s0.so and adjusted as scenes are
	 * copied or deleted.
	 */
	static int totalSceneNum;
	static int hvflag;
	private ImageView img_hideTop;
	private LinearLayout ll_template_top;
	private TextView text_notice;
	private RelativeLayout loadView;
	/**
	 * True while the top preview panel is hidden; showdownData then skips loading the preview
	 * image.
	 */
	private static boolean isTopHide = false;
	TemplateLvAdapter myAdapter;
	private ListView lv_template;
	AnimationDrawable aniDrawable;
	private WaitDialog mWaitDialog;
	/**
	 * Set through setIsCopyBack and setIsSortBack; onRestart applies the copy or sort result list
	 * only while its flag is true, then clears it.
	 */
	static boolean isCopyback = false;
	static boolean isSortback = false;
	/**
	 * True while the temp directory holds only the one scene being played; onRestart and
	 * onRestoreInstanceState restore the backup when it is set.
	 */
	static boolean issceneplay = false;
	/**
	 * Replaceable slot count of the current scene, passed to the photo picker by the replace-all
	 * button.
	 */
	static int scenetotalPhotoNum;
	/**
	 * Replaceable slots across all scenes that still hold template images, set in MyThread4.
	 */
	static int NotReplaceNum;
	/**
	 * Chooses, when MyThread4 finishes, between opening the upload screen (true) and playing the
	 * whole template (false).
	 */
	static boolean isUpload;
	/**
	 * Local folder for replaced images: the recorder directory plus loginUid and a separator.
	 */
	String mRecorderPath;
	private String mTEMP_FILE;
	String mDIY_SCALE;
	String mDIY_SO;
	String mDIY_FILE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);
		mInstance = this;
		path = ConstansInfo.getTEMP_FILE(this);
		ConstansInfo.setMediaUpload(true);
		// initUI must come first: it reads fileUrl and loginUid from the intent, and the lines
		// after it use both.
		initUI();
		ConstansInfo.setLoginuid(loginUid);
		// On recreation the template is reloaded by onRestoreInstanceState instead, once fileUrl
		// has been restored.
		if (savedInstanceState == null) {
			getDetailData(fileUrl);
		}
		addEventListener();
	}

	@Override
	protected void onResume() {
		// Hides the previous-scene button when on scene 1; lastAndnext does the same, but this
		// runs on each resume.
		if (rel_lastscene != null) {
			if (currentSceneNum == 1) {
				rel_lastscene.setVisibility(View.INVISIBLE);
				rel_lastscene.setClickable(false);
			}
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After a single-scene play, the full scene set is brought back from the backup, as
		// onRestoreInstanceState does when the activity was recreated.
		if (issceneplay == true) {
			issceneplay = false;
			new File(path + "s1.so").delete();
			FileHelper.getIntance().copy(ConstansInfo.getSo_FILE(this),
					mTEMP_FILE);
			FileHelper.getIntance().deleteTemp(ConstansInfo.getSo_FILE(this));
		}
		// Each block below reads a preference flag and resets it to false before acting, so one
		// result is applied only once. TEMPCHOOSE carries a 1-based scene to jump to, and 0 means
		// none.
		if (FileStorageXML.readXmlFile(this, "TEMPCHOOSE", "tempchoose_return",
				false)) {
			FileStorageXML
					.saveXmlFile(this, "TEMPCHOOSE", "tempchoose_return", false);
			int scenenum = FileStorageXML.readXmlFile(this, "TEMPCHOOSE",
					"tempchoose_position", 0);
			if (scenenum > 0) {
				currentSceneNum = scenenum;
				showdownData(scenenum - 1);
				lastAndnext();
			}
		}
		// The crop and photo blocks each receive a file name under mRecorderPath and let
		// updateData put it into the matching slots of the current scene.
		if (FileStorageXML.readXmlFile(this, "CROPIMG2", "cropimg2_return",
				false)) {
			FileStorageXML
					.saveXmlFile(this, "CROPIMG2", "cropimg2_return", false);
			String cropname = FileStorageXML.readXmlFile(this, "CROPIMG2",
					"cropimg2", "");
			String cropimgpath = mRecorderPath + cropname;
			updateData(cropimgpath, cropname);// 更新数据
		}
		if (FileStorageXML.readXmlFile(this, "CROPIMGNAME",
				"cropimg_return", false)) {
			FileStorageXML.saveXmlFile(this, "CROPIMGNAME",
					"cropimg_return", false);
			String cropname = FileStorageXML.readXmlFile(this,
					"CROPIMGNAME", "cropimgname", "");
			String cropimgpath = mRecorderPath + cropname;
			updateData(cropimgpath, cropname);
			// The clip request is cleared once its result has been applied.
			ConstansInfo.setNeedClip(false);

		}
		if (FileStorageXML.readXmlFile(this, "SCENEPHOTO",
				"scenephoto_return", false)) {
			FileStorageXML.saveXmlFile(this, "SCENEPHOTO",
					"scenephoto_return", false);
			String time = FileStorageXML.readXmlFile(this, "SCENEPHOTO",
					"scenephoto_time", "");
			String srcphotourl = mRecorderPath + time;
			updateData(srcphotourl, time);// 更新数据
		}
		if (FileStorageXML.readXmlFile(this, "SCENEPHOTO2",
				"scenephoto_return2", false)) {
			FileStorageXML.saveXmlFile(this, "SCENEPHOTO2",
					"scenephoto_return2", false);
			String time;
			time = FileStorageXML.readXmlFile(this, "SCENEPHOTO2",
					"scenephoto_time2", "");
			String srcphotourl = mRecorderPath + time;
			updateData(srcphotourl, time);// 更新数据
		}
		if (FileStorageXML.readXmlFile(this, "newScaleUrl",
				"newscaleurl_return", false)) {
			FileStorageXML.saveXmlFile(this, "newScaleUrl",
					"newscaleurl_return", false);
			scaleUrl = FileStorageXML.readXmlFile(this, "newScaleUrl",
					"newscaleurl", "");
		}
		// Result of CopySceneActivity: entry i is how many copies of scene i+1 to add. The lists
		// and scene count are emptied because copySoFile2 ends in decodeFile, which appends the
		// lists afresh and recounts totalSceneNum from the new s0.so.
		if (CopySceneActivity.getList().size() > 0) {
			if (isCopyback == true) {
				ArrayList<Integer> numlist = new ArrayList<Integer>();
				if (mlist.size() > 0) {
					mlist.clear();
				}
				if (mlist2.size() > 0) {
					mlist2.clear();
				}
				if (mlist3.size() > 0) {
					mlist3.clear();
				}
				if (mlist4.size() > 0) {
					mlist4.clear();
				}
				totalSceneNum = 0;
				numlist.addAll(CopySceneActivity.getList());
				copySoFile2(numlist);
				CopySceneActivity.clearList();
				setIsCopyBack(false);
			}
		}
		if (SortOrDeleteActivity.getList().size() > 0) {// 拖动排序后的数据
			// Result of SortOrDeleteActivity: entry i is the new 0-based position of scene i+1, or
			// -1 when that scene is to be deleted.
			if (isSortback == true) {
				ArrayList<Integer> numlist = new ArrayList<Integer>();
				numlist.addAll(SortOrDeleteActivity.getList());
				ArrayList<String> tempList = new ArrayList<String>();
				ArrayList<String> tempList2 = new ArrayList<String>();
				ArrayList<String> tempList3 = new ArrayList<String>();
				ArrayList<String> tempList4 = new ArrayList<String>();
				// Placeholder lists sized to the result hold entries saved before they are
				// overwritten.
				for (int k = 0; k < numlist.size(); k++) {
					tempList.add("");
					tempList2.add("");
					tempList3.add("");
					tempList4.add("");
				}
				ArrayList<Integer> numlist2 = new ArrayList<Integer>();// 记录有没有交换的位置
				int m = 0;
				ArrayList<Integer> numlist3 = new ArrayList<Integer>();
				// First pass deletes scenes marked -1. m counts removals made so far, so index i -
				// m addresses the shrunk lists; the targets of the kept scenes go to numlist3 in
				// order.
				for (int i = 0; i < numlist.size(); i++) {
					if (i != numlist.get(i)) {
						if (numlist.get(i) == -1) {
							mlist.remove(i - m);
							mlist2.remove(i - m);
							mlist3.remove(i - m);
							mlist4.remove(i - m);
							// Scene files are numbered from 1, so current list index i - m
							// matches file s(i-m+1).so.
							deleteSoFile(i - m + 1);
							// Decremented only after deleteSoFile, whose rename loop runs up to
							// the old count.
							totalSceneNum--;
							m++;
						} else {
							numlist3.add(numlist.get(i));
						}
					} else {
						numlist3.add(numlist.get(i));
					}
				}
				// Second pass moves each entry to its target; the entry at the target is saved in
				// tempList first and the target goes into numlist2, so when a later i is such a
				// target its saved original is written instead. Example, numlist3 [1,0] on mlist
				// [A,B]: i=0 saves B and gives [A,A]; i=1 sets slot 0 to A, finds 1 in numlist2
				// and writes the saved B, giving [B,A].
				for (int i = 0; i < numlist3.size(); i++) {
					if (i != numlist3.get(i)) {
						tempList.set(numlist3.get(i),
								mlist.get(numlist3.get(i)));
						tempList2.set(numlist3.get(i),
								mlist2.get(numlist3.get(i)));
						tempList3.set(numlist3.get(i),
								mlist3.get(numlist3.get(i)));
						tempList4.set(numlist3.get(i),
								mlist4.get(numlist3.get(i)));
						numlist2.add(numlist3.get(i));
						mlist.set(numlist3.get(i), mlist.get(i));
						mlist2.set(numlist3.get(i), mlist2.get(i));
						mlist3.set(numlist3.get(i), mlist3.get(i));
						mlist4.set(numlist3.get(i), mlist4.get(i));
						if (numlist2.size() > 0) {
							for (int j = 0; j < numlist2.size(); j++) {
								if (i == numlist2.get(j)) {
									mlist.set(numlist3.get(i), tempList.get(i));
									mlist2.set(numlist3.get(i),
											tempList2.get(i));
									mlist3.set(numlist3.get(i),
											tempList3.get(i));
									mlist4.set(numlist3.get(i),
											tempList4.get(i));
								}
							}
						}
					}

				}
				// The files and s0.so are reordered with the same target list, then the screen
				// returns to scene 1.
				sortSoFile(numlist3);
				showDataifBack();
				SortOrDeleteActivity.clearList();
				setIsSortBack(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the photo table; any exception from pausing Glide is swallowed so super.onDestroy
		// still runs.
		PhotoDao.getInstan(this).deletePhotos();
		try {
			Glide.with(SpecialTemplateActivity.this).pauseRequests();
		} catch (Exception e) {

		}

		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys must match those written in onSaveInstanceState.
		loginUid = savedInstanceState.getInt("loginUid");
		type = savedInstanceState.getInt("type");
		normal_type = savedInstanceState.getInt("normal_type");
		fileUrl = savedInstanceState.getString("fileUrl");
		tempfaceUrl = savedInstanceState.getString("tempfaceUrl");
		imgname = savedInstanceState.getString("imgname");
		preUrl = savedInstanceState.getString("preUrl");
		mTEMP_FILE = savedInstanceState.getString("tempfile");
		mRecorderPath = savedInstanceState.getString("recorderpath");
		mDIY_SCALE = savedInstanceState.getString("diyscale");
		mDIY_SO = savedInstanceState.getString("diyso");
		infoList = (ArrayList<PhotoInfo>) savedInstanceState
				.getSerializable("infolist");
		infolist1 = (ArrayList<PhotoInfo>) savedInstanceState
				.getSerializable("infolist1");
		mlist4 = (ArrayList<String>) savedInstanceState
				.getSerializable("mlist4");
		mComicList = (ArrayList<Comic>) savedInstanceState
				.getSerializable("mcomiclist");
		issceneplay = savedInstanceState.getBoolean("isSceneplay");
		currentindex = savedInstanceState.getInt("currentindex");
		position = savedInstanceState.getInt("position");
		ConstansInfo.setImgpathbeforeCrop(savedInstanceState
				.getString("imgbeforeedit"));
		// currentindex holds the saved currentSceneNum.
		currentSceneNum = currentindex;
		ConstansInfo.setLoginuid(loginUid);
		// If the activity was killed during a single-scene play, s1.so holds only the played
		// scene; it is deleted and the full set is copied back from getSo_FILE before the template
		// is reloaded from the local s0.so.
		if (issceneplay == true) {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					if (f.getName().equals("s1.so")) {
						f.delete();
					}
				}
			}
			FileHelper.getIntance().copy(ConstansInfo.getSo_FILE(this),
					mTEMP_FILE);
			getDetailData(fileUrl);
			FileHelper.getIntance().deleteTemp(ConstansInfo.getSo_FILE(this));
			issceneplay = false;

		} else {
			// Otherwise the backup in getSo_FILE is likewise copied over the temp directory before
			// reloading, and a pending SCENEPHOTO2 result is applied to the restored scene.
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					if (f.getName().equals(".so")) {
						f.delete();
					}
				}
			}
			FileHelper.getIntance().copy(ConstansInfo.getSo_FILE(this),
					mTEMP_FILE);
			getDetailData(fileUrl);
			FileHelper.getIntance().deleteTemp(ConstansInfo.getSo_FILE(this));

			if (FileStorageXML.readXmlFile(this, "SCENEPHOTO2",
					"scenephoto_return2", false)) {
				FileStorageXML.saveXmlFile(this, "SCENEPHOTO2",
						"scenephoto_return2", false);
				String time = FileStorageXML.readXmlFile(this, "SCENEPHOTO2",
						"scenephoto_time2", "");
				String srcphotourl = mRecorderPath + time;
				updateData(srcphotourl, time);// 更新数据
			}

		}
		if (FileStorageXML.readXmlFile(this, "TEMPCHOOSE", "tempchoose_return",
				false)) {
			FileStorageXML
					.saveXmlFile(this, "TEMPCHOOSE", "tempchoose_return", false);
			int scenenum = FileStorageXML.readXmlFile(this, "TEMPCHOOSE",
					"tempchoose_position", 0);
			if (scenenum > 0) {
				currentSceneNum = scenenum;
				showdownData(scenenum - 1);
				lastAndnext();
			}
		}
		lastAndnext();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("loginUid", loginUid);
		outState.putInt("type", type);
		outState.putInt("normal_type", normal_type);
		outState.putString("fileUrl", fileUrl);
		outState.putString("tempfaceUrl", tempfaceUrl);
		outState.putString("imgname", imgname);
		outState.putString("preUrl", preUrl);
		outState.putString("tempfile", mTEMP_FILE);
		outState.putString("recorderpath", mRecorderPath);
		outState.putString("diyscale", mDIY_SCALE);
		outState.putString("diyso", mDIY_SO);
		outState.putSerializable("infolist", infoList);
		outState.putSerializable("infolist1", infolist1);
		// currentSceneNum is stored under "currentindex"; onRestoreInstanceState copies it back.
		outState.putInt("currentindex", currentSceneNum);
		outState.putBoolean("isSceneplay", issceneplay);
		outState.putInt("position", position);
		outState.putSerializable("mlist4", mlist4);
		outState.putString("imgbeforeedit",
				ConstansInfo.getImgpathbeforeCrop());
		outState.putSerializable("mcomiclist", mComicList);
	}

	private void initUI() {
		Intent intent = getIntent();
		// Extras are read only when the intent carries no flags; otherwise the static fields keep
		// the values from an earlier launch and the instance fields stay null.
		if (intent.getFlags() == 0) {
			loginUid = intent.getIntExtra("loginuid", 0);
			type = intent.getIntExtra("type", 0);
			normal_type = intent.getIntExtra("normal_type", 0);
			fileUrl = intent.getStringExtra("fileurl");
			tempfaceUrl = intent.getStringExtra("tempfaceurl");
			imgname = intent.getStringExtra("sceneindex");
			preUrl = intent.getStringExtra("preurl");
			position = intent.getIntExtra("position", 0);
		}
		mTEMP_FILE = ConstansInfo.getTEMP_FILE(this);
		// Absolute folder for replaced images, while SofileImgpath is the relative form written
		// into scene files, e.g. "recorder/7/" for uid 7.
		mRecorderPath = ConstansInfo.getRECORDER_FILE(this) + loginUid
				+ File.separator;
		SofileImgpath = "recorder" + "/" + loginUid + File.separator;
		mDIY_SCALE = ConstansInfo.getDIY_SCALE(this);
		mDIY_SO = ConstansInfo.getDIY_SO(this);
		mDIY_FILE = ConstansInfo.getDIY_FILE(this);
		img_hideTop = (ImageView) findViewById(R.id.img_hidetop);
		img_hideTop.setBackgroundResource(R.mipmap.pulltoparrow);
		ll_template_top = (LinearLayout) findViewById(R.id.ll_template_top);
		img_previewphoto = (ImageView) findViewById(R.id.img_previewphoto);
		rel_lastscene = (RelativeLayout) findViewById(R.id.rel_lastscene);
		rel_nextscene = (RelativeLayout) findViewById(R.id.rel_nextscene);
		text_currentnum = (TextView) findViewById(R.id.text_currentnum);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		btn_addscene = (Button) findViewById(R.id.btn_addscene);
		btn_addfinish = (Button) findViewById(R.id.btn_finish);
		btn_previewall = (Button) findViewById(R.id.btn_playall);
		template_more_view = (ImageView) findViewById(R.id.template_more_view);
		ll_template = (LinearLayout) findViewById(R.id.ll_template);
		rl_back = (RelativeLayout) findViewById(R.id.back_view);
		rl_moreview = (RelativeLayout) findViewById(R.id.rl_moreview);
		lv_template = (ListView) findViewById(R.id.listview_template);
		rel_changebg = (RelativeLayout) findViewById(R.id.rel_changebg);
		rel_play = (RelativeLayout) findViewById(R.id.rel_play);
		text_notice = (TextView) findViewById(R.id.text_notice);
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		// The replace-all button lives in a separately inflated view that showdownData adds to or
		// removes from the list as a header.
		replaceallView = LayoutInflater.from(this).inflate(
				R.layout.btn_replaceallview, null);
		btn_replaceall = (Button) replaceallView
				.findViewById(R.id.btn_replaceall);
		// Loading animation shown until showdownData or a failed download stops it.
		aniDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
				.getDrawable();
		lastAndnext();
		loadView.setVisibility(View.VISIBLE);
		if (!aniDrawable.isRunning()) {
			aniDrawable.start();
		}
	}

	private void addEventListener() {
		img_hideTop.setOnClickListener(this);
		rel_lastscene.setOnClickListener(this);
		rel_nextscene.setOnClickListener(this);
		img_previewphoto.setOnClickListener(this);
		template_more_view.setOnClickListener(this);
		rl_moreview.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		rel_changebg.setOnClickListener(this);
		rel_play.setOnClickListener(this);
		btn_addscene.setOnClickListener(this);
		btn_addfinish.setOnClickListener(this);
		btn_previewall.setOnClickListener(this);
		btn_replaceall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.rl_moreview:
		case R.id.template_more_view:
			showPopwindow();
			break;
		case R.id.img_previewphoto:
			showImageScale(scaleUrl);
			break;
		case R.id.rel_changebg:
			// Opens ChangeBgActivity for the current scene, passing the preview URL, the scene
			// number and hvflag.
			Intent intent = new Intent(SpecialTemplateActivity.this,
					ChangeBgActivity.class);
			intent.putExtra("faceimgurl", scaleUrl);
			intent.putExtra("type", 1);
			intent.putExtra("recorderpath", mRecorderPath);
			intent.putExtra("index", currentSceneNum);
			intent.putExtra("singleCrop", true);
			intent.putExtra("hvflag", hvflag);
			startActivity(intent);
			break;
		case R.id.rel_play:
			// Single-scene play: typed text is saved, then every .so file is backed up to
			// getSo_FILE so onRestart or onRestoreInstanceState can restore the full template
			// afterwards.
			updateSoFileText();
			File file1 = new File(mTEMP_FILE);
			File[] files1 = file1.listFiles();
			for (File f : files1) {
				if (f.getName().contains(".so")) {
					FileHelper.getIntance().copyFile(f.getAbsolutePath(),
							ConstansInfo.getSo_FILE(this) + f.getName());
				}
			}
			infolist1.clear();
			infolist1.addAll(getPhotoList(currentSceneNum));

			// Play is refused while a replaceable slot of this scene still holds a template image;
			// infolist1 counts only slots whose path contains "recorder".
			ArrayList<String> list = getAllPhotoforScene();
			if (list.size() > 0) {
				if (infolist1.size() < list.size()) {
					Util.toastMessage(SpecialTemplateActivity.this,
							"请替换剩余的" + (list.size() - infolist1.size()) + "张图片");
					break;
				}
			}
			// Deletes every file except s0.so and the current scene, and trims s0.so to this
			// scene's entry. Example: on scene 3 of 5, s3.so is kept and s0.so keeps only
			// datas[2].
			File file = new File(path);
			File[] files = file.listFiles();
			for (File f : files) {
				if (!f.isDirectory()) {
					if (!f.getName().equals("s" + currentSceneNum + ".so")
							&& !f.getName().equals("s0.so")) {
						f.delete();
					}
					if (f.getName().equals("s0.so")) {
						String s0file = FileHelper.getIntance().readFile(f);
						f.delete();
						String news0file = changesoFile(s0file, currentSceneNum);
						file = new File(path + "s0.so");
						FileHelper.getIntance().write(news0file, file);
					}

				}
			}
			// Renaming to s1.so makes the kept scene the template's only scene for
			// getTempDataForDisplay.
			new File(path + "s" + currentSceneNum + ".so").renameTo(new File(
					path + "s1.so"));
			issceneplay = true;
			getTempDataForDisplay(true, 1);
			break;
		case R.id.rel_lastscene:
			// The header is removed so showdownData re-adds it with the new scene's counts; it
			// adds one only when none is present.
			if (lv_template.getHeaderViewsCount() > 0) {
				lv_template.removeHeaderView(replaceallView);
			}
			// Cleared so a tap on the preview does not show the previous scene's image; edits and
			// photos are saved before the scene number changes.
			scaleUrl = "";
			infolist1.clear();
			updateSoFileText();
			copyPhoto();
			currentSceneNum--;
			setText(currentSceneNum, totalSceneNum);
			showdownData(currentSceneNum - 1);
			lastAndnext();
			break;
		case R.id.img_hidetop:
			if (!isTopHide) {
				copyPhoto();
				// Hides the top panel through an animation built on ll_template_top with 100dp and
				// 0 as its params; the other branch shows it again with the params reversed. After
				// either ends the scene is redrawn, which loads the preview only while the panel
				// is shown.
				HeightResizeAnimation a = new HeightResizeAnimation(
						ll_template_top);
				a.setDuration(320);
				a.setParams(Util.dip2px(this, 100), 0);
				img_hideTop.startAnimation(a);
				img_hideTop.setBackgroundResource(R.mipmap.pulldownarrow);
				isTopHide = true;
				a.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						showdownData(currentSceneNum - 1);
						myAdapter.notifyDataSetChanged();
					}
				});
			} else {
				HeightResizeAnimation a = new HeightResizeAnimation(
						ll_template_top);
				a.setDuration(320);
				a.setParams(0, Util.dip2px(this, 100));
				img_hideTop.startAnimation(a);
				img_hideTop.setBackgroundResource(R.mipmap.pulltoparrow);
				isTopHide = false;
				a.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						showdownData(currentSceneNum - 1);
						myAdapter.notifyDataSetChanged();
					}
				});
			}
			break;
		case R.id.rel_nextscene:
			if (lv_template.getHeaderViewsCount() > 0) {
				lv_template.removeHeaderView(replaceallView);
			}
			loadView.setVisibility(View.VISIBLE);
			scaleUrl = "";
			infolist1.clear();
			updateSoFileText();
			copyPhoto();
			currentSceneNum++;
			setText(currentSceneNum, totalSceneNum);
			showdownData(currentSceneNum - 1);
			lastAndnext();
			break;
		case R.id.btn_addscene:
			// The result comes back through CopySceneActivity.getList and isCopyback, which
			// onRestart reads; onActivityResult only calls super.
			Intent intent1 = new Intent(SpecialTemplateActivity.this,
					CopySceneActivity.class);
			intent1.putExtra("loginuid", loginUid);
			intent1.putExtra("normal_type", normal_type);
			intent1.putExtra("type", type);
			intent1.putExtra("totalphotoNum", totalPhotoNum);
			intent1.putExtra("imgname", imgname);
			intent1.putExtra("preurl", preUrl);
			intent1.putExtra("mlist", mlist);
			intent1.putExtra("bgfaceList", mlist2);
			intent1.putExtra("soFile", soFile);
			startActivityForResult(intent1, 2);
			break;
		case R.id.btn_playall:
			// Full play and finish share one path: MyThread4 checks every scene and isUpload picks
			// what follows.
			updateSoFileText();
			isUpload = false;
			infoList.clear();
			new MyThread4().execute(totalSceneNum);
			break;
		case R.id.btn_finish:
			updateSoFileText();
			isUpload = true;
			infoList.clear();
			new MyThread4().execute(totalSceneNum);
			break;
		case R.id.btn_replaceall:
			// Opens the picker with this scene's slot count and slots; setlist is the method that
			// writes a batch of photos into matching slots.
			Intent intent2 = new Intent(SpecialTemplateActivity.this,
					MediaAllPhotoMainActivity.class);
			intent2.putExtra("photocount", scenetotalPhotoNum);
			intent2.putExtra("datalist", datalist);
			intent2.putExtra("isFirstChoose", true);
			startActivity(intent2);
			break;
		}
	}

	/**
	 * Rebuilds template JSON keeping name, file and hvflag and only the datas entry of the given
	 * 1-based scene; index 3 gives datas [old datas[2]]. On a JSON error the text built so far is
	 * returned.
	 */
	private String changesoFile(String str, int index) {
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("{");
			JSONObject jsonb = new JSONObject(str);
			String name = jsonb.getString("name");
			sb.append("\"name\":\"" + name + "\",");
			String file = jsonb.getString("file");
			sb.append("\"file\":\"" + file + "\",");
			int hvflag = jsonb.getInt("hvflag");
			sb.append("\"hvflag\":" + hvflag + ",");
			sb.append("\"datas\":[");
			JSONArray jsona = jsonb.getJSONArray("datas");
			String value = jsona.get(index - 1).toString();
			sb.append(value);
			sb.append("]}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = sb.toString();
		return result;
	}

	/**
	 * Arms the copy-result handling in onRestart.
	 */
	public static void setIsCopyBack(boolean back) {
		isCopyback = back;
	}

	public static void setIsSortBack(boolean back) {
		isSortback = back;
	}

	protected void onActivityResult(int requestcode, int resultcode,
			Intent intent) {
		super.onActivityResult(requestcode, resultcode, intent);

	}

	private void setText(int num1, int num2) {
		text_currentnum.setText(num1 + "/" + num2);
	}

	/**
	 * Duplicates 0-based scene index into position index+1 and shifts later scenes up by one; the
	 * caller must already have raised totalSceneNum. Example, 3 scenes, index 1, total now 4: old
	 * s3.so is staged as s4.so, s2.so is copied to s3.so, staged s4.so moves back, and s0.so datas
	 * [a,b,c] becomes [a,b,b,c].
	 */
	private void copySofile(int index) {
		// Files after the copy point are staged in mDIY_FILE one number higher and removed here,
		// so writing the copy never overwrites a file still needed.
		for (int i = index + 2; i < totalSceneNum; i++) {
			File file = new File(path + "s" + i + ".so");
			FileHelper.getIntance().copyFile(file.getAbsolutePath(),
					mDIY_FILE + "s" + (i + 1) + ".so");
		}
		for (int i = index + 2; i < totalSceneNum; i++) {
			File file = new File(path + "s" + i + ".so");
			if (file.exists()) {
				file.delete();
			}
		}
		File file1 = new File(path + "s" + (index + 1) + ".so");
		String sceneData = FileHelper.getIntance().readFile(file1);
		file1 = new File(path + "s" + (index + 2) + ".so");
		if (!file1.exists()) {
			try {
				file1.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileHelper.getIntance().write(sceneData, file1);
		File file11 = new File(mDIY_FILE);
		File[] file1s = file11.listFiles();
		if (file1s.length > 0) {
			for (File f : file1s) {
				if (f.getName().contains(".so")) {
					FileHelper.getIntance().copyFile(f.getAbsolutePath(),
							path + f.getName());
				}
			}
		}
		for (File f : file1s) {
			if (f.getName().contains(".so")) {
				f.delete();
			}
		}

		File file = new File(path);
		File[] files = file.listFiles();
		for (File f : files) {
			if (f.isFile()) {
				if (f.getName().equals("s0.so")) {
					String str = FileHelper.getIntance().readFile(f);
					try {
						JSONObject josnb = new JSONObject(str);
						JSONArray josna = josnb.getJSONArray("datas");
						// Walks down from the end so each entry is moved before it is overwritten;
						// put past the end extends the array.
						for (int k = totalSceneNum - 2; k >= index; k--) {
							JSONObject jsonbb = josna.getJSONObject(k);
							josna.put(k + 1, jsonbb);
						}
						FileHelper.getIntance()
								.write(josnb.toString(), f);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// intentStr follows the latest s0.so text.
					intentStr = FileHelper.getIntance().readFile(f);
				}
			}
		}

	}

	/**
	 * Applies the copy result: entry i of list is how many extra copies of scene i+1 to insert
	 * right after it. s0.so datas gets each entry repeated, scene files are renumbered through
	 * mDIY_FILE, and decodeFile reloads everything. Example: list [0,2] on datas [a,b] gives
	 * [a,b,b,b] and files s1 to s4.
	 */
	private void copySoFile2(ArrayList<Integer> list) {
		File s0file = new File(path + "s0.so");
		String s0str = FileHelper.getIntance().readFile(s0file);
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("{");
			JSONObject jsonb = new JSONObject(s0str);
			String name = jsonb.getString("name");
			sb.append("\"name\":\"" + name + "\"" + ",");
			String file = jsonb.getString("file");
			sb.append("\"file\":\"" + file + "\"" + ",");
			int hvflag = jsonb.getInt("hvflag");
			sb.append("\"hvflag\":" + hvflag + ",");
			sb.append("\"datas\":[");
			JSONArray jsona = jsonb.getJSONArray("datas");
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) > 0) {
					String value = jsona.get(i).toString();
					sb.append(value + ",");
					// The last copy of the last scene is written without a trailing comma; every
					// other entry gets one.
					for (int k = 0; k < list.get(i); k++) {
						if (i == list.size() - 1) {
							if (k == list.get(i) - 1) {
								sb.append(value);
							} else {
								sb.append(value + ",");
							}
						} else {
							sb.append(value + ",");
						}
					}
				} else if (i == list.size() - 1) {
					sb.append(jsona.get(i).toString());
				} else {
					sb.append(jsona.get(i).toString() + ",");
				}
			}
			sb.append("]}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		s0file.delete();
		s0file = new File(path + "s0.so");
		try {
			s0file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileHelper.getIntance().write(sb.toString(), s0file);
		// cont counts copies already inserted, so scene i+1 lands at number i+1+cont and its
		// copies follow it.
		int cont = 0;
		for (int i = 0; i < list.size(); i++) {
			File file2 = new File(path + "s" + (i + 1) + ".so");
			if (file2.exists()) {
				if (list.get(i) > 0) {
					int cont1 = 0;
					FileHelper.getIntance().copyFile(file2.getAbsolutePath(),
							mDIY_FILE + "s" + (i + 1 + cont) + ".so");
					for (int k = 0; k < list.get(i); k++) {
						// Each copy adds that scene's replaceable image paths to Imglist once
						// more.
						addImglist(file2);
						cont1++;
						FileHelper.getIntance().copyFile(
								file2.getAbsolutePath(),
								mDIY_FILE + "s" + (i + 1 + cont + cont1)
										+ ".so");
					}
					cont += cont1;
				} else {
					FileHelper.getIntance().copyFile(file2.getAbsolutePath(),
							mDIY_FILE + "s" + (i + 1 + cont) + ".so");
				}
			}

		}

		// Staged files replace the same-named files in the temp directory, then the staging copies
		// are deleted.
		File[] files = new File(mDIY_FILE).listFiles();

		for (File f : files) {
			if (f.getName().contains(".so")) {
				File file = new File(path + f.getName());
				if (file.exists()) {
					file.delete();
				}
				FileHelper.getIntance().copyFile(f.getAbsolutePath(),
						path + f.getName());
			}

		}
		for (File f : files) {
			if (f.getName().contains(".so")) {
				f.delete();
			}
		}
		// decodeFile re-reads the new s0.so, rebuilding the lists cleared in onRestart and
		// downloading any missing scene files.
		if (s0file.exists()) {
			if (s0file.length() > 0) {
				String str = FileHelper.getIntance().readFile(s0file);
				intentStr = str;
				decodeFile(intentStr);
			}
		}
	}

	/**
	 * Appends the imagepath of each replaceable slot in the file to Imglist.
	 */
	private void addImglist(File file) {
		String str = FileHelper.getIntance().readFile(file);
		try {
			JSONObject josnb = new JSONObject(str);
			JSONArray josna = josnb.getJSONArray("datas");
			for (int i = 0; i < josna.length(); i++) {
				JSONObject jsonbb = josna.getJSONObject(i);
				if (jsonbb.getInt("iscanreplace") == 1) {
					Imglist.add(jsonbb.getString("imagepath"));
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Deletes 1-based scene index: trims Imglist, removes the file, drops its datas entry from
	 * s0.so and renames later files down by one. Callers decrement totalSceneNum after this call,
	 * because the rename loop runs up to the old count.
	 */
	private void deleteSoFile(int index) {
		int newindex = index + 1;
		File file1 = new File(path + "s" + index + ".so");
		if (file1.exists()) {
			// Removes as many entries as the scene has replaceable slots from the front of
			// Imglist, since i - coun1 is always 0.
			int count = dealWithDeleteSo(file1);
			if (count != 0) {
				if (Imglist.size() > 0) {
					if (Imglist.size() == count) {
						Imglist.clear();
					} else {
						int coun1 = 0;
						for (int i = 0; i < count; i++) {
							if (Imglist.size() > 0) {
								Imglist.remove(i - coun1);
								coun1++;
							}
						}
					}
				}
			}
		}
		FileHelper.getIntance().deleteTemp(path + "s" + index + ".so");
		File file = new File(path);
		File[] files = file.listFiles();
		for (File f : files) {
			if (f.isFile()) {
				if (f.getName().equals("s0.so")) {
					String str = FileHelper.getIntance().readFile(f);
					f.delete();
					try {
						StringBuffer sb = new StringBuffer();
						sb.append("{");
						JSONObject jsonb = new JSONObject(str);
						String name = jsonb.getString("name");
						sb.append("\"name\":\"" + name + "\"" + ",");
						String sfile = jsonb.getString("file");
						sb.append("\"file\":\"" + sfile + "\"" + ",");
						int hvflag = jsonb.getInt("hvflag");
						sb.append("\"hvflag\":" + hvflag + ",");
						sb.append("\"datas\":[");
						JSONArray jsona = jsonb.getJSONArray("datas");
						// The comma rules keep the array well formed. Example with 3 entries:
						// index 3 gives [d0,d1], index 2 gives [d0,d2], index 1 gives [d1,d2].
						for (int i = 0; i < jsona.length(); i++) {
							if (i != index - 1) {
								sb.append(jsona.get(i).toString());
							}
							if (index != jsona.length()) {
								if (i != jsona.length() - 1 && i != index - 1) {
									sb.append(",");
								}
							} else {
								if (i >= jsona.length() - 2 || i >= index - 2) {

								} else {
									sb.append(",");
								}
							}
						}
						sb.append("]}");
						FileHelper.getIntance().write(sb.toString(), f);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intentStr = FileHelper.getIntance().readFile(f);
				}
			}
		}
		// Example, deleting scene 2 of 4: s3.so becomes s2.so and s4.so becomes s3.so.
		for (; newindex <= totalSceneNum; newindex++) {
			File sofile = new File(path + "s" + newindex + ".so");
			if (sofile.exists()) {
				sofile.renameTo(new File(path + "s" + (newindex - 1) + ".so"));
			}
		}
		// Recounts totalPhotoNum from the scene files.
		getAllPhoto();

	}

	/**
	 * Moves the scene at 0-based i to list.get(i) in s0.so datas and in the scene files, with the
	 * save-and-restore scheme of the list pass in onRestart; s0.so is re-read and rewritten for
	 * each moved i. Example [1,0]: i=0 saves datas[1] and the text of s2.so, then renames s1.so to
	 * s2.so; i=1 finds itself in numList and restores the saved entry and text to position 0 and
	 * s1.so.
	 */
	private void sortSoFile(ArrayList<Integer> list) {
		if (Imglist.size() > 0) {
			Imglist.clear();
		}
		ArrayList<Integer> numList = new ArrayList<Integer>();
		ArrayList<String> strList = new ArrayList<String>();
		ArrayList<JSONObject> oblist = new ArrayList<JSONObject>();
		ArrayList<String> filelist = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			oblist.add(null);
			strList.add("");
			filelist.add("");
		}
		File file = new File(path);
		File[] files = file.listFiles();
		for (int i = 0; i < list.size(); i++) {
			if (i != list.get(i)) {
				for (File f : files) {
					if (f.isFile()) {
						if (f.getName().equals("s0.so")) {
							String str = FileHelper.getIntance().readFile(f);
							try {
								JSONObject josnb = new JSONObject(str);
								JSONArray josna = josnb.getJSONArray("datas");
								JSONObject jsonbb = josna.getJSONObject(i);
								oblist.set(list.get(i),
										josna.getJSONObject(list.get(i)));
								numList.add(list.get(i));
								josna.put(list.get(i), jsonbb);
								if (new File(path + "s" + (list.get(i) + 1)
										+ ".so").exists()) {
									String tempstr = FileHelper
											.getIntance()
											.readFile(
													new File(path + "s"
															+ (list.get(i) + 1)
															+ ".so"));
									filelist.set(list.get(i), tempstr);
									new File(path + "s" + (list.get(i) + 1)
											+ ".so").delete();
									new File(path + "s" + (i + 1) + ".so")
											.renameTo(new File(path + "s"
													+ (list.get(i) + 1)
													+ ".so"));
								}
								if (numList.size() > 0) {
									for (int k = 0; k < numList.size(); k++) {
										if (i == numList.get(k)) {
											josna.put(list.get(i),
													oblist.get(i));
											if (filelist.get(i) != null
													&& !filelist.get(i).equals(
															"")) {
												FileHelper
														.getIntance()
														.write(
																filelist.get(i),
																new File(
																		path + "s"
																				+ (list.get(i) + 1)
																				+ ".so"));
											}
										}
									}
								}
								FileHelper.getIntance().write(josnb.toString(),
										f);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							intentStr = FileHelper.getIntance().readFile(f);
						}
					}
				}
			}

		}
	}

	/**
	 * After a sort the view restarts at scene 1.
	 */
	private void showDataifBack() {
		currentSceneNum = 1;
		lastAndnext();
		showdownData(currentSceneNum - 1);
	}

	/**
	 * Shows the preview of 0-based scene i. On first use the model URL from mlist3 is requested;
	 * if it answers, that URL is shown, else preUrl plus the scene's bgface. The chosen URL is
	 * cached in mlist4 so later visits load it directly.
	 */
	private void showPreviewPhoto(int i) {
		String imgurl = mlist4.get(i);
		if (imgurl.equals("")) {
			final String url = mlist3.get(i);
			OkHttpUtils.get().params(null).url(url).build()
					.execute(new StringCallback() {

						@Override
						public void onResponse(String response) {
							Glide.with(SpecialTemplateActivity.this)
									.load(url).skipMemoryCache(true)
									.diskCacheStrategy(DiskCacheStrategy.RESULT)
									.into(img_previewphoto);
							scaleUrl = url;
							mlist4.set(i, url);
						}

						@Override
						public void onError(Call call, Exception e) {
							if (SpecialTemplateActivity.this != null) {
								Glide.with(SpecialTemplateActivity.this)
										.load(preUrl
												.concat("/" + mlist2.get(i)))
										.skipMemoryCache(true)
										.diskCacheStrategy(
												DiskCacheStrategy.RESULT)
										.into(img_previewphoto);
							}
							scaleUrl = preUrl.concat("/" + mlist2.get(i));
							mlist4.set(i, scaleUrl);
						}

						@Override
						public void onAfter() {
							super.onAfter();
						}
					});
		} else {
			Glide.with(this).load(imgurl).skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(img_previewphoto);
			scaleUrl = imgurl;
		}

	}

	/**
	 * Latest s0.so text, refreshed whenever s0.so is read or rewritten.
	 */
	String intentStr = null;
	/**
	 * Targets of the download tasks: file1 is s0.so for MyTask, file2 the scene file for MyTask2
	 * and MyTask5, file4 the scene file for MyTask6. A task reads the field when it runs, so it
	 * must not be pointed elsewhere before that task finishes.
	 */
	File file1;
	File file2;
	File file3;
	File file4;

	/**
	 * Loads the template from s0.so when the file exists; otherwise it is created empty and MyTask
	 * downloads it from url and decodes it when done. The comic list is requested in both cases.
	 */
	private void getDetailData(String url) {
		file1 = new File(path + "s0.so");
		if (file1.exists()) {
			if (file1.length() != 0) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file1);
					int length = fis.available();
					byte[] by = new byte[length];
					fis.read(by);
					result_str = EncodingUtils.getString(by, "UTF-8");
					intentStr = result_str;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (result_str != null) {
				decodeFile(result_str);
			}
		} else {
			try {
				file1.createNewFile();// 创建新文件
			} catch (IOException e) {
				e.printStackTrace();
			}
			new MyTask().execute(url);
		}
		getCommicList();
	}

	/**
	 * Parses template JSON into soFile, hvflag, totalSceneNum and one entry per scene in mlist,
	 * mlist2 and mlist4. The lists are appended to, not cleared, so a reload needs them emptied
	 * first.
	 */
	private void decodeFile(String str) {
		try {
			JSONObject json = new JSONObject(str);
			soFile = json.getString("file");
			hvflag = json.getInt("hvflag");
			JSONArray jsona = json.getJSONArray("datas");
			totalSceneNum = jsona.length();
			for (int i = 0; i < jsona.length(); i++) {
				JSONObject jsono = jsona.getJSONObject(i);
				String style = jsono.getString("style");
				String bgface = jsono.getString("bgface");
				mlist2.add(bgface);
				mlist.add(style);
				mlist4.add("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs even after a JSON error, but builds mlist3 and starts downloads only when both
			// lists match totalSceneNum.
			String moreThanoneImgurl = null;
			if (mlist.size() == mlist2.size()) {
				if (mlist.size() == totalSceneNum) {
					int num = 1;
					// The model number starts at 1 and goes up whenever a scene's bgface differs
					// from the one before. Example: bgface [x,x,y,x] gives imgname-1, -1, -2, -3.
					for (int i = 0; i < mlist2.size(); i++) {
						if (i != 0) {
							if (mlist2.get(i).equals(mlist2.get(i - 1))) {
								moreThanoneImgurl = Util.GetRightUrl1(
										"jmcomicv2/moban/model/",
										SpecialTemplateActivity.this)
										+ imgname
										+ "-"
										+ num
										+ ".png";
								mlist3.add(moreThanoneImgurl);
							} else {
								num++;
								moreThanoneImgurl = Util.GetRightUrl1(
										"jmcomicv2/moban/model/",
										SpecialTemplateActivity.this)
										+ imgname
										+ "-"
										+ num
										+ ".png";
								mlist3.add(moreThanoneImgurl);
							}
						} else {
							moreThanoneImgurl = Util.GetRightUrl1(
									"jmcomicv2/moban/model/",
									SpecialTemplateActivity.this)
									+ imgname
									+ "-"
									+ num
									+ ".png";
							mlist3.add(moreThanoneImgurl);
						}
					}
					// Starts the sequential download of scene files from s1.so.
					downloadAllSoFile(1);
				}
			}
		}
		lastAndnext();
	}

	/* 场景view改变时，需要进行的操作 */
	private void decodeFile2(String str) {
		// Rebuilds datalist from a scene file: text is read only when imagetext is 1, clipping
		// defaults to 0 when absent, and cliptype is read only when clipping is 1. A JSON error
		// leaves the entries parsed so far.
		datalist.clear();
		try {
			JSONObject json = new JSONObject(str);
			JSONArray jsona = json.getJSONArray("datas");
			for (int i = 0; i < jsona.length(); i++) {
				TemplateDetialData detialdata = new TemplateDetialData();
				JSONObject jsono = jsona.getJSONObject(i);
				int iscanreplce = jsono.getInt("iscanreplace");
				String imagepath = jsono.getString("imagepath");
				int imagetext = jsono.getInt("imagetext");
				int clipping = 0;
				if (jsono.has("clipping")) {
					clipping = jsono.getInt("clipping");
				}
				if (imagetext == 1) {
					String text = jsono.getString("text");
					detialdata.setText(text);
				}
				if (clipping == 1) {
					int cliptype = jsono.getInt("cliptype");
					detialdata.setClipping(clipping);
					detialdata.setCliptype(cliptype);
				}
				detialdata.setIscanreplace(iscanreplce);
				detialdata.setImagepath(imagepath);
				detialdata.setImagetext(imagetext);
				datalist.add(detialdata);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Menu popup over a window dimmed to 0.6 alpha; the dismiss listener restores full opacity.
	 */
	private void showPopwindow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.template_popupwindow, null);
		popwindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popwindow.setFocusable(true);
		popwindow.setTouchable(true);
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.showAtLocation(ll_template, Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.6f;
		getWindow().setAttributes(params);
		popwindowClickListener(contentView);
		popwindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams layout = getWindow()
						.getAttributes();
				layout.alpha = 1.0f;
				getWindow().setAttributes(layout);
			}
		});
	}

	/**
	 * Full-width popup with the image at imgurl over a dimmed window; a tap on it dismisses it and
	 * the window is undimmed.
	 */
	@SuppressLint("InflateParams")
	private void showImageScale(String imgurl) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_imagescale, null);
		int screenW = Util.getScreenWidth(this);
		popwindow = new PopupWindow(contentView, screenW,
				LayoutParams.WRAP_CONTENT);
		ImageView img = (ImageView) contentView.findViewById(R.id.img_scale);
		Glide.with(this).load(imgurl).into(img);
		popwindow.setFocusable(true);
		popwindow.setTouchable(true);
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.showAtLocation(ll_template, Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.6f;
		getWindow().setAttributes(params);
		popwindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams layout = getWindow()
						.getAttributes();
				layout.alpha = 1.0f;
				getWindow().setAttributes(layout);
			}
		});
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popwindow.dismiss();
			}
		});
	}

	/**
	 * Wires the copy, delete and manage entries of the menu.
	 */
	private void popwindowClickListener(View view) {
		view.findViewById(R.id.rl_copytemplate).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Copy is refused when the new photo total would pass 60 or there are
						// already 20 scenes. Example: 50 photos plus 4 in this scene gives 54 and
						// is allowed; 58 plus 4 is refused.
						ArrayList<String> list = getAllPhotoforScene();
						if (totalPhotoNum >= 60) {
							Util.toastMessage(SpecialTemplateActivity.this,
									"图片总数已达上限，不能再复制了");
						} else {
							if ((totalPhotoNum + list.size()) > 60) {
								Util.toastMessage(SpecialTemplateActivity.this,
										"图片总数已达上限，不能再复制了");
							} else {
								if (totalSceneNum >= 20) {
									Util.toastMessage(
											SpecialTemplateActivity.this,
											"场景总数已达上限，不能再复制了");
								} else {
									totalPhotoNum += list.size();
									// Inserting at currentSceneNum places the duplicate right
									// after the current scene in all four lists; totalSceneNum is
									// raised before copySofile, which depends on the new count.
									mlist.add(currentSceneNum,
											mlist.get(currentSceneNum - 1));
									mlist2.add(currentSceneNum,
											mlist2.get(currentSceneNum - 1));
									mlist3.add(currentSceneNum,
											mlist3.get(currentSceneNum - 1));
									mlist4.add(currentSceneNum,
											mlist4.get(currentSceneNum - 1));
									totalSceneNum++;
									copySofile(currentSceneNum - 1);
									lastAndnext();
									popwindow.dismiss();
									showdownData(currentSceneNum - 1);
								}
							}
						}
					}
				});
		view.findViewById(R.id.rl_deletetemplate).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// At least one scene must remain.
						if (totalSceneNum == 1) {
							Util.toastMessage(SpecialTemplateActivity.this,
									"请至少保留一个场景");
							popwindow.dismiss();
						} else {
							// The photo total drops by the adapter's image count for the scene
							// being deleted.
							ArrayList<String> list = TemplateLvAdapter
									.getinstance().getImgList();
							totalPhotoNum -= list.size();
							mlist.remove(currentSceneNum - 1);
							mlist2.remove(currentSceneNum - 1);
							mlist3.remove(currentSceneNum - 1);
							mlist4.remove(currentSceneNum - 1);
							// deleteSoFile runs before the decrement; when the last scene was
							// deleted, the view steps back one.
							deleteSoFile(currentSceneNum);
							if (currentSceneNum == totalSceneNum) {
								currentSceneNum--;
							}
							totalSceneNum--;
							lastAndnext();
							popwindow.dismiss();
							showdownData(currentSceneNum - 1);
						}
					}
				});
		view.findViewById(R.id.rl_managetemplate).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						updateSoFileText();
						copyPhoto();
						Intent intent = new Intent(SpecialTemplateActivity.this,
								TemplateManageActivity.class);
						intent.putExtra("loginuid", loginUid);
						intent.putExtra("normal_type", normal_type);
						intent.putExtra("type", type);
						intent.putExtra("imgname", imgname);
						intent.putExtra("preurl", preUrl);
						intent.putExtra("bgfaceList", mlist2);
						// mComicList is filled asynchronously by getCommicList, so position must
						// already be a valid index when this runs.
						intent.putExtra("comic", mComicList.get(position));
						intent.putExtra("position", position);
						intent.putExtra("soFile", soFile);
						intent.putExtra("mlist", mlist);
						intent.putExtra("totalphotoNum", totalPhotoNum);
						startActivity(intent);
						popwindow.dismiss();
					}
				});
	}

	/**
	 * Counts slots with iscanreplace 1 in a scene file; a JSON error returns the count reached so
	 * far.
	 */
	private int dealWithDeleteSo(File file) {
		int count = 0;
		String str = FileHelper.getIntance().readFile(file);
		try {
			JSONObject josnb = new JSONObject(str);
			JSONArray josna = josnb.getJSONArray("datas");
			for (int i = 0; i < josna.length(); i++) {
				JSONObject jsonbb = josna.getJSONObject(i);
				if (jsonbb.getInt("iscanreplace") == 1) {
					count++;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return count;
	}

	@Override
	public void onBackPressed() {
		// Leaving the editor discards pending photo results, image caches and the session's temp
		// files.
		if (FileStorageXML.readXmlFile(this, "SCENEPHOTO",
				"scenephoto_return", false)) {
			FileStorageXML.saveXmlFile(this, "SCENEPHOTO",
					"scenephoto_return", false);
			FileStorageXML.saveXmlFile(this, "SCENEPHOTO",
					"scenephoto_time", "");
		}
		if (FileStorageXML.readXmlFile(this, "SCENEPHOTO2",
				"scenephoto_return2", false)) {
			FileStorageXML.saveXmlFile(this, "SCENEPHOTO2",
					"scenephoto_return2", false);
			FileStorageXML.saveXmlFile(this, "SCENEPHOTO2",
					"scenephoto_time2", "");
		}
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		Glide.get(this).clearMemory();
		// Glide's disk cache is cleared off the main thread, which Glide requires.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Glide.get(SpecialTemplateActivity.this).clearDiskCache();
			}
		}).start();
		// Static, so it is reset for the next opening.
		currentSceneNum = 1;
		ConstansInfo.setMediaUpload(false);
		ConstansInfo.setNeedClip(false);
		PhotoDao.getInstan(this).deletePhotos();
		// Removes all .so files, then the files in images1, scale and the recorder folder.
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					if (f.getName().contains(".so")) {
						f.delete();
					}
				}
			}
		}
		File file1 = new File(path + "images1");
		File[] files1 = file1.listFiles();
		if (files1 != null) {
			for (File f : files1) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}

		File file2 = new File(path + "scale");
		File[] files2 = file2.listFiles();
		if (files2 != null) {
			for (File f : files2) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
		File file3 = new File(mRecorderPath);
		File[] files3 = file3.listFiles();
		if (files3 != null) {
			if (files3.length > 0) {
				for (File f : files3) {
					if (f.isFile()) {
						f.delete();
					}
				}
			}
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Renders 0-based scene i: preview, counter and the slot list read from s(i+1).so. If that
	 * file is missing it is created empty and MyTask2 downloads and renders it instead.
	 */
	public void showdownData(int i) {
		datalist.clear();
		if (!isTopHide) {
			showPreviewPhoto(i);
		}
		setText(currentSceneNum, totalSceneNum);
		file2 = new File(path + "s" + (i + 1) + ".so");
		if (file2.exists()) {
			result_str = null;
			if (file2.length() != 0) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file2);
					int length = fis.available();
					byte[] by = new byte[length];
					fis.read(by);
					result_str = EncodingUtils.getString(by, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (result_str != null) {
				decodeFile2(result_str);
			}

			// The loading view and animation stop once a local file has been read.
			loadView.setVisibility(View.GONE);
			aniDrawable.stop();
			// Only a scene with some text or replaceable slot gets a list; otherwise the notice
			// text is shown.
			boolean flag = hasContent(datalist);
			if (flag) {
				if (text_notice.getVisibility() == View.VISIBLE) {
					text_notice.setVisibility(View.INVISIBLE);
				}
				ArrayList<String> list = getAllPhotoforScene();
				ArrayList<PhotoInfo> replaceList = getPhotoList(currentSceneNum);
				// The header shows replaced/total for this scene, where replaced counts slots
				// already pointing into recorder, e.g. (2/5). It is added only when no header is
				// present, and removed when the scene has no replaceable slot.
				if (lv_template.getHeaderViewsCount() == 0 && list.size() > 0) {
					scenetotalPhotoNum = list.size();
					if (replaceList.size() == 0) {
						btn_replaceall.setText("替换全部图片(0/" + list.size()
								+ ")");
					} else {
						btn_replaceall.setText("替换全部图片("
								+ replaceList.size() + "/" + list.size()
								+ ")");
					}
					lv_template.addHeaderView(replaceallView);
				} else if (list.size() == 0) {
					lv_template.removeHeaderView(replaceallView);
				}
				myAdapter = new TemplateLvAdapter(this, datalist, lv_template,
						hvflag, mRecorderPath, SofileImgpath);
				lv_template.setAdapter(myAdapter);
			} else {
				text_notice.setVisibility(View.VISIBLE);
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				}
			}

		} else {
			try {
				file2.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mlist.size() > 0) {
				// URL of the scene file: preUrl, the scene's style and the template's suffix.
				String soUrl = preUrl.concat("/" + mlist.get(i) + soFile);
				new MyTask2().execute(soUrl);
			}
		}
	}

	/**
	 * Fetches up to 100 templates of the current type from the company or normal endpoint picked
	 * by normal_type; DiyHelper fills mComicList from the data array, which position later
	 * indexes. A failed request is ignored.
	 */
	private void getCommicList() {
		String url = null;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuid", String.valueOf(loginUid));
		map.put("startrow", "0");
		map.put("querynum", String.valueOf(100));
		map.put("type", String.valueOf(type));
		if (normal_type == 0) {
			url = Util.GetRightUrl2("TemplateAction_getCompanyTemplatesByType",
					this);
		} else if (normal_type == 1) {
			url = Util.GetRightUrl2("TemplateAction_getNormalTemplatesByType",
					this);
		}
		OkHttpUtils.post().params(map).url(url).tag(TAG).build()
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							JSONArray jsona = json.getJSONArray("data");
							DiyHelper.getIntance().showSerialInfo(jsona,
									SpecialTemplateActivity.this,
									mComicList);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Call call, Exception e) {

					}

					@Override
					public void onAfter() {
						super.onAfter();
					}
				});
	}

	/**
	 * Puts a new image into the current scene: datalist is reloaded from s(currentSceneNum).so so
	 * its indexes match the file, then each slot whose imagepath equals or contains the path
	 * stored before cropping gets the relative path. Example: name 123.jpg and uid 7 give
	 * recorder/7/123.jpg. myAdapter must already exist.
	 */
	private void updateData(String newimgpath, String newimgName) {
		decodeFile2(FileHelper.getIntance().readFile(
				new File(path + "s" + currentSceneNum + ".so")));
		String imgHttpPath = "recorder" + "/" + loginUid + File.separator
				+ newimgName;
		// When the stored path is empty, nothing is changed.
		if (!ConstansInfo.getImgpathbeforeCrop().equals("")) {
			String clickimg = ConstansInfo.getImgpathbeforeCrop();
			for (int i = 0; i < datalist.size(); i++) {
				if (datalist.get(i).getImagepath().equals(clickimg)
						|| datalist.get(i).getImagepath().contains(clickimg)) {
					updateSoFileImgpath(i, imgHttpPath);
					myAdapter.dataChanged(i, newimgpath, newimgName);
				}
			}
		}
	}

	/**
	 * Sets imagepath of 0-based slot i in the current scene's file and writes the file back.
	 */
	private void updateSoFileImgpath(int i, String newUrl) {
		File file = new File(path);
		File[] files = file.listFiles();
		for (File f : files) {
			if (f.getName().equals("s" + currentSceneNum + ".so")) {
				String str = FileHelper.getIntance().readFile(f);
				if (str != null) {
					if (!str.equals("")) {
						try {
							JSONObject jsonb = new JSONObject(str);
							JSONArray jsona = jsonb.getJSONArray("datas");
							JSONObject jsonbb = jsona.getJSONObject(i);
							jsonbb.put("imagepath", newUrl);
							f.delete();
							FileHelper.getIntance().write(jsonb.toString(), f);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

	/**
	 * Saves the adapter's pending state for the current scene before it is left or played: edited
	 * texts go into the scene file, its replaced photos into infoList, and its image URLs into
	 * Imglist once per scene. Nothing happens until an adapter exists.
	 */
	public void updateSoFileText() {
		if (TemplateLvAdapter.getinstance() != null) {
			ArrayList<String> textlist = TemplateLvAdapter.getinstance()
					.getTextList();
			ArrayList<Integer> polist = TemplateLvAdapter.getinstance()
					.getPoList();
			File file = new File(path + "s" + currentSceneNum + ".so");
			// polist holds edited slot positions; textlist is indexed by slot position.
			if (polist.size() > 0) {
				String str = FileHelper.getIntance().readFile(file);
				if (str != null) {
					if (!str.equals("")) {
						try {
							JSONObject jsonb = new JSONObject(str);
							JSONArray jsona = jsonb.getJSONArray("datas");
							for (int i = 0; i < polist.size(); i++) {
								JSONObject jsonbb = jsona.getJSONObject(polist
										.get(i));
								jsonbb.put("text", textlist.get(polist.get(i)));
							}
							file.delete();
							FileHelper.getIntance().write(jsonb.toString(),
									file);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (getPhotoList(currentSceneNum).size() > 0) {
				ArrayList<PhotoInfo> info = getPhotoList(currentSceneNum);
				int count = 0;
				// Photos already in infoList with the same path and add time are dropped from info
				// before it is appended.
				if (infoList.size() > 0) {
					for (int i = 0; i < infoList.size(); i++) {
						for (int j = 0; j < info.size() - count; j++) {
							if (infoList.get(i).mPhotoPath
									.equals(info.get(j).mPhotoPath)
									&& infoList.get(i).mAddTime
											.equals(info.get(j).mAddTime)) {
								info.remove(j);
								count++;
							}
						}
					}
				}
				infoList.addAll(info);
			}
			ArrayList<String> Urllist = TemplateLvAdapter.getinstance()
					.getImgList();
			// URLs already in Imglist are removed first; indexlist keeps a scene from being added
			// twice.
			if (Urllist.size() > 0) {
				if (Imglist.size() > 0) {
					Urllist.removeAll(Imglist);
				}
				if (!indexlist.contains(currentSceneNum)) {
					Imglist.addAll(Urllist);
					indexlist.add(currentSceneNum);
				}
			}
		}
	}

	/**
	 * Moves the scale folder into the DIY folder, clears the scale folder and writes the picture
	 * records from DiyPictureDao to the DIY so folder.
	 */
	public void copyPhoto() {
		FileHelper.getIntance().copy(mDIY_SCALE, mDIY_FILE);
		FileHelper.getIntance().deleteTemp(mDIY_SCALE);
		DiyHelper.getIntance().writePicMessageSo(
				DiyPictureDao.getInstan(this).getDiypictures(), mDIY_SO);
	}

	/**
	 * Prepares playback: saves the chosen comic template, moves the DIY files as copyPhoto does,
	 * and gives PhotoDiyHelper either the current scene's photos or all photos. The guard covers a
	 * comic list that has not arrived or is shorter than position.
	 */
	private void getTempDataForDisplay(boolean isSceneplay, int sceneplayIndex) {
		if (position >= mComicList.size()) {
			Util.toastMessage(this, "遇到错误，请退出后重试");
			return;
		}
		TemplateDao.getInstan(this).insertTemplate(this,
				mComicList.get(position), position);
		FileHelper.getIntance().copy(mDIY_SCALE, mDIY_FILE);
		FileHelper.getIntance().deleteTemp(mDIY_SCALE);
		DiyHelper.getIntance().writePicMessageSo(
				DiyPictureDao.getInstan(this).getDiypictures(), mDIY_SO);
		if (isSceneplay) {
			PhotoDiyHelper.getIntance().initData(this, false, mDIY_FILE,
					infolist1);
		} else {
			PhotoDiyHelper.getIntance().initData(this, false, mDIY_FILE,
					infoList);
		}
		getText(isSceneplay, sceneplayIndex);
	}

	private void getText(boolean isSceneplay, int sceneplayIndex) {
		getTextEditSuccess(mComicList.get(position));
	}

	@Override
	public void getTextEditSuccess(Comic comic) {
		new CheckLocalVersionThread(this, comic, 2).start();
	}

	@Override
	public void getTextEditFail() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	public int getcurrentsceneNum() {
		return currentSceneNum;
	}

	public static SpecialTemplateActivity getinstance() {
		return mInstance;
	}

	public ArrayList<PhotoInfo> getList() {
		return infoList;
	}

	/**
	 * True as soon as a slot has text or is replaceable; an empty list gives false.
	 */
	private boolean hasContent(ArrayList<TemplateDetialData> list) {
		for (int i = 0; i < list.size(); i++) {
			int hastext = list.get(i).getImagetext();
			if (hastext == 1) {
				return true;
			}
			int hasimg = list.get(i).getIscanreplace();
			if (hasimg == 1) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Builds a PhotoInfo for each replaceable slot of scene num whose imagepath contains recorder;
	 * template images are skipped. The full path is COMIC_FILE plus the relative path, the name is
	 * its last segment and the add time is the current time.
	 */
	private ArrayList<PhotoInfo> getPhotoList(int num) {
		ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
		File file = new File(path + "s" + num + ".so");
		String str = FileHelper.getIntance().readFile(file);
		if (str != null) {
			if (!str.equals("")) {
				try {
					JSONObject jsonb = new JSONObject(str);
					JSONArray jsona = jsonb.getJSONArray("datas");
					for (int i = 0; i < jsona.length(); i++) {
						JSONObject jsonbb = jsona.getJSONObject(i);
						if (jsonbb.getInt("iscanreplace") == 1) {
							PhotoInfo ph = new PhotoInfo();
							if (jsonbb.getString("imagepath").contains(
									"recorder")) {
								ph.mPhotoPath = ConstansInfo
										.getCOMIC_FILE(this)
										+ jsonbb.getString("imagepath");
								ph.mSecondPath = ph.mPhotoPath;
								String[] pathParts = jsonbb.getString("imagepath")
										.split("/");
								ph.mFileName = pathParts[pathParts.length - 1];
								ph.mAddTime = System.currentTimeMillis() + "";
								list.add(ph);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return list;
	}

	/**
	 * Shows the previous button unless on scene 1 and the next button unless on the last scene; on
	 * the last scene the bottom bar is shown and the scene number is stored under BGPHOTO.
	 */
	private void lastAndnext() {
		if (currentSceneNum == 1) {
			rel_lastscene.setVisibility(View.INVISIBLE);
			rel_lastscene.setClickable(false);
		} else {
			rel_lastscene.setVisibility(View.VISIBLE);
			rel_lastscene.setClickable(true);
		}
		if (currentSceneNum == totalSceneNum) {
			FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_flag",
					currentSceneNum);
			rel_nextscene.setVisibility(View.INVISIBLE);
			rel_nextscene.setClickable(false);
			showBottom(true);
		} else {
			showBottom(false);
			rel_nextscene.setVisibility(View.VISIBLE);
			rel_nextscene.setClickable(true);
		}
	}

	/**
	 * Scene number of the download in progress, read by MyTask6 to continue the walk.
	 */
	static int downloadNum;

	/**
	 * Walks scene files from num up to totalSceneNum one at a time: a non-empty local file is
	 * skipped at once, otherwise it is created and MyTask6 downloads it and resumes at downloadNum
	 * + 1. At the end the current scene, or scene 1 when currentSceneNum is -1, is shown and
	 * totalPhotoNum recounted. With mlist empty the walk stops.
	 */
	private void downloadAllSoFile(int num) {
		downloadNum = num;
		file4 = new File(path + "s" + num + ".so");
		if (file4.exists() && (file4.length() != 0)) {
			if (num == totalSceneNum) {
				if (currentSceneNum != -1) {
					showdownData(currentSceneNum - 1);
				} else {
					showdownData(0);
				}
				getAllPhoto();
			} else {
				downloadAllSoFile(num + 1);
			}
		} else {
			if (!file4.exists()) {
				try {
					file4.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mlist.size() > 0) {
				String soUrl = preUrl.concat("/" + mlist.get(num - 1) + soFile);
				new MyTask6().execute(soUrl);
			}
		}

	}

	/**
	 * Downloads one scene file into file4 on a worker thread; a failed transfer deletes the file.
	 */
	private class MyTask6 extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				is = conn.getInputStream();
				fos = new FileOutputStream(file4);
				byte[] by = new byte[1024];
				int len = 0;
				while ((len = is.read(by)) != -1) {
					fos.write(by, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
				file4.delete();
			} finally {
				// A stream still null after an early failure throws here, and that is ignored.
				try {
					is.close();
					fos.close();
				} catch (Exception e2) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// length is 0 both for an empty file and a deleted one, so either counts as a failure.
			if (file4.length() != 0) {
				if (downloadNum == totalSceneNum) {
					if (currentSceneNum != -1) {
						showdownData(currentSceneNum - 1);
					} else {
						showdownData(0);
					}
					getAllPhoto();
				} else {
					downloadAllSoFile(downloadNum + 1);
				}
			} else {
				// An empty file is removed so that a later visit fetches it again.
				file4.delete();
				loadView.setVisibility(View.GONE);
				aniDrawable.stop();
				Util.toastMessage(SpecialTemplateActivity.this, "遇到错误，请退出后重试");
			}
		}
	}

	/**
	 * Counts replaceable slots in files s1.so up to s(totalSceneNum).so.
	 */
	private void getAllPhoto() {
		if (totalPhotoNum != 0) {
			totalPhotoNum = 0;
		}
		// Files that are empty or fail to parse add nothing to the count.
		for (int i = 1; i <= totalSceneNum; i++) {
			File file = new File(path + "s" + i + ".so");
			String str = FileHelper.getIntance().readFile(file);
			if (str != null) {
				if (!str.equals("")) {
					try {
						JSONObject josnb = new JSONObject(str);
						JSONArray josna = josnb.getJSONArray("datas");
						for (int k = 0; k < josna.length(); k++) {
							JSONObject bb = josna.getJSONObject(k);
							if (bb.getInt("iscanreplace") == 1) {
								totalPhotoNum++;
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Image paths of every replaceable slot of the current scene, replaced or not; an empty or
	 * unreadable file gives an empty list.
	 */
	private ArrayList<String> getAllPhotoforScene() {
		ArrayList<String> list = new ArrayList<String>();
		File file = new File(path + "s" + currentSceneNum + ".so");
		String str = FileHelper.getIntance().readFile(file);
		if (str != null) {
			if (!str.equals("")) {
				try {
					JSONObject josnb = new JSONObject(str);
					JSONArray josna = josnb.getJSONArray("datas");
					for (int k = 0; k < josna.length(); k++) {
						JSONObject bb = josna.getJSONObject(k);
						if (bb.getInt("iscanreplace") == 1) {
							list.add(bb.getString("imagepath"));
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * Shows the bottom bar by setting its height to 50dp or hides it with height 0; the layout is
	 * changed only when the current height differs, and the adapter is refreshed either way.
	 */
	private void showBottom(boolean isshow) {
		if (isshow) {
			int height = ll_bottom.getHeight();
			if (height == 0) {
				RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) ll_bottom
						.getLayoutParams();
				lay.height = Util.dip2px(this, 50);
				ll_bottom.setLayoutParams(lay);
			}
		} else {
			int height = ll_bottom.getHeight();
			if (height > 0) {
				RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) ll_bottom
						.getLayoutParams();
				lay.height = 0;
				ll_bottom.setLayoutParams(lay);
			}
		}
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Writes photos into the current scene: list.get(i) replaces every slot of datalist whose
	 * imagepath equals that of datas.get(i), in the scene file as a relative recorder path and in
	 * datalist as mSecondPath. list needs at least as many entries as datas; the header then shows
	 * list.size() of list.size().
	 */
	public void setlist(ArrayList<PhotoInfo> list,
			ArrayList<TemplateDetialData> datas) {

		for (int i = 0; i < datas.size(); i++) {
			for (int k = 0; k < datalist.size(); k++) {
				if (datas.get(i).getImagepath()
						.equals(datalist.get(k).getImagepath())) {
					String imgHttpPath = "recorder" + "/" + loginUid
							+ File.separator + list.get(i).mFileName;
					updateSoFileImgpath(k, imgHttpPath);
					datalist.get(k).setImagepath(list.get(i).mSecondPath);
				}
			}
		}
		btn_replaceall.setText("替换全部图片(" + list.size() + "/" + list.size() + ")");
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Scene number MyTask5 is fetching, used to continue the walk.
	 */
	static int downloadIndex;

	/**
	 * Fills in scene files missing when MyThread4 ran: existing files are skipped, a missing one
	 * is fetched by MyTask5, and once the last scene is reached MyThread4 runs again to recheck.
	 */
	private void downloadSofile(int i) {
		downloadIndex = i;
		file2 = new File(path + "s" + i + ".so");
		if (file2.exists()) {
			if (i == totalSceneNum) {
				new MyThread4().execute(totalSceneNum);
			} else {
				downloadSofile(i + 1);
			}
		} else {
			// Scene i's URL uses mlist index i - 1.
			String soUrl = preUrl.concat("/" + mlist.get(i - 1) + soFile);
			new MyTask5().execute(soUrl);
		}
	}

	/**
	 * Downloads one scene file into file2 for downloadSofile; a failed transfer deletes the file.
	 */
	private class MyTask5 extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				is = conn.getInputStream();
				fos = new FileOutputStream(file2);
				byte[] by = new byte[1024];
				int len = 0;
				while ((len = is.read(by)) != -1) {
					fos.write(by, 0, len);
				}
			} catch (Exception e) {
				file2.delete();
			} finally {
				try {
					is.close();
					fos.close();
				} catch (Exception e2) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The file is read only as a check; an empty or deleted file stops the walk with no
			// message.
			FileInputStream fis = null;
			if (file2.length() != 0) {
				try {
					fis = new FileInputStream(file2);
					int length = fis.available();
					byte[] by = new byte[length];
					fis.read(by);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (file2.getName().equals(
						"s" + totalSceneNum + ".so")) {
					new MyThread4().execute(totalSceneNum);
				} else {
					downloadSofile(downloadIndex + 1);
				}
			}
		}
	}

	/**
	 * Checks all scenes in the background before a full play or upload: imglist gathers every
	 * replaceable slot path, reList those containing recorder, and phList a PhotoInfo for each of
	 * those.
	 */
	class MyThread4 extends AsyncTask<Integer, Integer, Integer> {
		ArrayList<String> reList = new ArrayList<String>();
		ArrayList<String> imglist = new ArrayList<String>();
		ArrayList<PhotoInfo> phList = new ArrayList<PhotoInfo>();
		int missingIndex;

		@Override
		protected Integer doInBackground(Integer... params) {
			int result = 0;
			// Returns -1 as soon as a scene file is missing and keeps its number, so that
			// onPostExecute starts downloading it instead.
			// Otherwise result ends up as reList + imglist over all scenes.
			for (int i = 1; i <= params[0]; i++) {
				File file = new File(path + "s" + i + ".so");
				if (!file.exists()) {
					missingIndex = i;
					result = -1;
					return result;
				}
				String str = FileHelper.getIntance().readFile(file);
				if (str != null) {
					if (!str.equals("")) {
						try {
							JSONObject josnb = new JSONObject(str);
							JSONArray josna = josnb.getJSONArray("datas");
							for (int k = 0; k < josna.length(); k++) {
								JSONObject bb = josna.getJSONObject(k);
								if (bb.getInt("iscanreplace") == 1) {
									String path = bb.getString("imagepath");
									imglist.add(path);
									if (path.contains("recorder")) {
										reList.add(path);
										String[] pathParts = path.split("/");
										String name = pathParts[pathParts.length - 1];
										PhotoInfo ph = new PhotoInfo();
										ph.mFileName = name;
										ph.mPhotoPath = mRecorderPath + name;
										ph.mSecondPath = mRecorderPath + name;
										phList.add(ph);
									}
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
				result = reList.size() + imglist.size();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// -1 never equals a sum of sizes, so after a missing file only its download is
			// started. Paths
			// containing "recorder" are slots the user has replaced, so NotReplaceNum is how many
			// template images are left.
			if (result == -1) {
				infoList.clear();
				downloadSofile(missingIndex);
			} else {
				infoList.addAll(phList);
			}
			// Example: 5 replaceable slots with 3 replaced give NotReplaceNum 2 and a toast asking
			// for the remaining 2.
			if (Integer.valueOf(result) == (reList.size() + imglist.size())) {
				if (reList.size() >= imglist.size()) {
					NotReplaceNum = 0;
				} else {
					NotReplaceNum = imglist.size() - reList.size();
				}
				if (NotReplaceNum == 0) {
					// Upload path: stores the photos, records the scene count on the comic with
					// mSoType 1, saves the template and opens MediaUploadActivity with music
					// choice requested.
					if (isUpload) {
						for (int i = 0; i < infoList.size(); i++) {
							PhotoDao.getInstan(SpecialTemplateActivity.this)
									.insertPhoto(infoList.get(i));
						}
						Comic comic = mComicList.get(position);
						comic.soCount = totalSceneNum;
						comic.mSoType = 1;
						TemplateDao.getInstan(SpecialTemplateActivity.this)
								.insertTemplate(SpecialTemplateActivity.this, comic,
										position);
						Intent intent = new Intent(SpecialTemplateActivity.this,
								MediaUploadActivity.class);
						intent.putExtra("videotype", 3);
						intent.putExtra("needChoosemusic", true);
						intent.putExtra("photolist", infoList);
						intent.putExtra("comic", comic);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						// Preview path: backs up the .so files to getSo_FILE, then plays all
						// scenes.
						File file2 = new File(mTEMP_FILE);
						File[] files2 = file2.listFiles();
						for (File f : files2) {
							if (f.getName().contains(".so")) {
								FileHelper.getIntance().copyFile(
										f.getAbsolutePath(),
										ConstansInfo.getSo_FILE(SpecialTemplateActivity.this)
												+ f.getName());
							}
						}
						getTempDataForDisplay(false, 0);
					}
				} else {
					Util.toastMessage(SpecialTemplateActivity.this, "请替换剩余的"
							+ NotReplaceNum + "张图片");
				}
			}
			super.onPostExecute(result);
		}
	}

	/*
	 * 如果切换场景的时候，本地没有该场景的so文件，就联网去获取
	 */
	private class MyTask2 extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				is = conn.getInputStream();
				fos = new FileOutputStream(file2);
				byte[] by = new byte[1024];
				int len = 0;
				while ((len = is.read(by)) != -1) {
					fos.write(by, 0, len);
				}
			} catch (Exception e) {
				file2.delete();
			} finally {
				try {
					is.close();
					fos.close();
				} catch (Exception e2) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Reset so a failed download does not reuse text from an earlier file; unlike
			// showdownData, no replace-all header is added here.
			result_str = null;
			if (file2.length() != 0) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file2);
					int length = fis.available();
					byte[] by = new byte[length];
					fis.read(by);
					result_str = EncodingUtils.getString(by, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (result_str != null) {
				decodeFile2(result_str);
			}
			loadView.setVisibility(View.GONE);
			boolean flag = hasContent(datalist);
			if (flag) {
				if (text_notice.getVisibility() == View.VISIBLE) {
					text_notice.setVisibility(View.INVISIBLE);
				}
				myAdapter = new TemplateLvAdapter(SpecialTemplateActivity.this,
						datalist, lv_template, hvflag, mRecorderPath,
						SofileImgpath);
				lv_template.setAdapter(myAdapter);
			} else {
				text_notice.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Downloads s0.so into file1 and decodes it, which starts the scene downloads.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				is = conn.getInputStream();
				fos = new FileOutputStream(file1);
				byte[] by = new byte[1024];
				int len = 0;
				while ((len = is.read(by)) != -1) {
					fos.write(by, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
					fos.close();
				} catch (Exception e2) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			FileInputStream fis = null;
			if (file1.length() != 0) {
				try {
					fis = new FileInputStream(file1);
					int length = fis.available();
					byte[] by = new byte[length];
					fis.read(by);
					result_str = EncodingUtils.getString(by, "UTF-8");
					intentStr = result_str;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (result_str != null) {
				decodeFile(result_str);
			}
		}
	}
}
