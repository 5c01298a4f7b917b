/*
 * Shows a grid of timeline templates loaded from a remote service and lets the user pick one. It
 * then either uploads a whole new timeline record or changes the template of an existing chapter.
 * If no user id is stored, it logs in first; MySceneAsyncTask then fills list and an
 * EndSceneAdapter, and the popup menu reloads list in one of two orders. An upload runs as a
 * chain: MyFileCopyAsyncTask stages files, MusicTask checks and uploads the music, and ChuLiImage
 * with the Handler uploads photoList one image at a time. The stored "diy_currentImage" counter
 * serves as the cursor, and EndCreateTimeLineAsyncTask submits the finished record.
 */
package com.norrorix.album.store.a.timeline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.adapter.PopupAdapter;
import com.norrorix.album.store.adapter.timeline.EndSceneAdapter;
import com.norrorix.album.store.bean.MusicInfo;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.bean.SceneInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.db.ComicDao;
import com.norrorix.album.store.db.MusicDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.timeline.PublicOrPersonDialog;
import com.norrorix.album.store.upload.time.EndCreateTimeLineAsyncTask;
import com.norrorix.album.store.upload.time.TimeHttpMultipartPost;
import com.norrorix.album.store.upload.time.TimeHttpMusicMultipartPost;
import com.norrorix.album.store.upload.time.TimeJudgeAsyncTask;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.ExpotrFileUtil;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.IntentUtils;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSceneShowActivity extends Activity implements OnClickListener {
	private RelativeLayout back_view, choose_view;
	private TextView title_text;
	private GridView scene_gridView;
	private EndSceneAdapter adapter;
	private IntentUtils intentUtils;
	private ProgressDialog getmusicDialog, filecopyDialog, pd;
	private UserDao userDao;
	private DiyData diyData;
	private RelativeLayout loadView;
	private List<SceneInfo> list = new ArrayList<SceneInfo>();
	private ImageView reload_btn, loadImage;
	private MusicDao musicDao;
	/**
	 * Index into list of the chosen template, -1 when none is chosen. It is re-read from stored
	 * "diy_sceneposition" before each use rather than trusted as a field.
	 */
	int sceneposition = -1, musicposition = -1;
	private Button next_buttonF, next_diybtn;
	private AnimationDrawable animationDrawable;
	PopupWindow popupWindow;
	private PopupAdapter popAdapter;
	private ComicDao comicDao;
	/**
	 * Name of the music file sent with image uploads and with the final record. initData resets it
	 * to empty and sets it again on every upload.
	 */
	String musicMd5 = "";
	private TimeJudgeAsyncTask judgetask;
	/**
	 * Number of chosen photos. Progress uses fileallcount + 1 as the step total, and the extra
	 * step is the final record submission.
	 */
	private int fileallcount = 0;
	private GetNormalInfo normalInfo;
	private TimeHttpMultipartPost imagePost;
	private ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
	private NormalDialog normalCanceldialog;
	/**
	 * ismvortime is always 1 and goes to the adapter. from is 0 when making a new record and
	 * anything else when editing an existing chapter.
	 */
	private int ismvortime = 1, from;
	/**
	 * Static reference set in onCreate. The handler, dialogs and tasks use it as their Context.
	 */
	private static TimeSceneShowActivity intance;
	/**
	 * Chapter id: the stored "timelineid" for a new record, otherwise the "chapterid" intent
	 * extra.
	 */
	private String chaperid;
	TimeHttpMusicMultipartPost post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_show);
		intance = this;
		this.from = getIntent().getIntExtra("from", 0);
		this.normalInfo = new GetNormalInfo();
		this.intentUtils = new IntentUtils();
		this.comicDao = ComicDao.getInstan(intance);
		// photoList is loaded once here and fileallcount is fixed from it, so later changes to the
		// chosen photos are not seen by this screen.
		this.photoList = comicDao.getDiyPhotoChooseInfo();
		this.fileallcount = photoList.size();
		this.userDao = UserDao.getInstan(this);
		if (this.from == 0) {
			this.chaperid = FileStorageXML.readXmlFile(intance, "timelineid",
					"timelineid", "0");
		} else {
			this.chaperid = getIntent().getIntExtra("chapterid", 0) + "";
		}
		initUI();
		addEventListener();
		// After recreation the template list comes back from the saved Bundle in
		// onRestoreInstanceState instead of being fetched again.
		if (savedInstanceState == null) {
			ChuliData();
		}
	}

	void ChuliData() {
		int uid = normalInfo.getUserUid(this);
		String IMEI = normalInfo.getimeiInfo(this);
		// A uid of 0 means no stored user, so a login with IMEI-based credentials runs first.
		// Handler case 1 reports login errors, and case 100 calls this method again, which fetches
		// templates if a uid is by then stored.
		if (uid == 0) {
			reload_btn.setVisibility(View.GONE);
			animationDrawable.start();
			loadView.setVisibility(View.VISIBLE);
			NewLoginAsyncTask task = new NewLoginAsyncTask(handler, this, 1);
			task.execute("http://www.album-service.example:8080/jmcomicv2/v1/user/login.json",
					IMEI + "@album-service.example", IMEI);
		} else {
			getCurrentDataFromServer();
		}
	}

	// popwin
	void addPopWin() {
		// Builds the sort menu from arrs and drops it just below choose_view. Focusable plus a
		// background drawable lets outside touches dismiss the popup.
		View view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.order_listview, null);
		ListView selectListView = (ListView) view
				.findViewById(R.id.selectView);
		popAdapter = new PopupAdapter(arrs, this);
		selectListView.setAdapter(popAdapter);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(choose_view, 0, 1);
		selectListView.setOnItemClickListener(new MyItemClickListenerImpl());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the list saved under "list" in onSaveInstanceState. A fresh adapter is needed
		// because the old one held the previous list object.
		this.list = (List<SceneInfo>) savedInstanceState.getSerializable("list");
		choose_view.setVisibility(View.VISIBLE);
		sceneposition = diyData.getIntegerData(this, "diy_sceneposition", -1);
		adapter = new EndSceneAdapter(this, list, ismvortime, from, chaperid);
		scene_gridView.setAdapter(adapter);
		// Brings back the grid scroll position stored by keepPosition under "keepPos".
		scene_gridView
				.onRestoreInstanceState(savedInstanceState
						.getParcelable("keepPos"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("list", (Serializable) list);
		keepPosition(outState);
	}

	/**
	 * Stores the grid's own saved state so that onRestoreInstanceState can return the user to the
	 * same scroll position.
	 */
	private void keepPosition(Bundle bundle) {
		if (bundle != null) {
			Parcelable p = scene_gridView.onSaveInstanceState();
			if (scene_gridView.getChildAt(0) != null
					&& scene_gridView.getFirstVisiblePosition() == 0) {
				p = scene_gridView.onSaveInstanceState();
			}
			bundle.putParcelable("keepPos", p);
		}
	}

	// 刷新UI
	void showUI() {
		// A new adapter is created rather than notifying the old one, because list may have been
		// replaced by a new object in MyItemClickListenerImpl.
		adapter = new EndSceneAdapter(this, list, ismvortime, from, chaperid);
		scene_gridView.setAdapter(adapter);
	}

	// 初始化UI
	void initUI() {
		musicDao = MusicDao.getInstan(this);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		// The loading image's drawable must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		reload_btn.setVisibility(View.GONE);
		diyData = new DiyData();
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		scene_gridView = (GridView) findViewById(R.id.scene_gridView);
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		title_text = (TextView) findViewById(R.id.title_text);
		// The stored "isuploadsuccess" flag decides which button shows: after a successful upload
		// only next_diybtn is visible, otherwise only next_buttonF.
		boolean flag = SharedPreferenceUtil.getInstance().getBooleanValue(this,
				"isuploadsuccess");
		next_buttonF = (Button) findViewById(R.id.next_buttonF);
		next_diybtn = (Button) findViewById(R.id.next_diybtn);
		choose_view = (RelativeLayout) findViewById(R.id.choose_view);
		if (this.from == 0) {
			next_buttonF.setText("上传记录");
			next_diybtn.setText("再制作一次记录");
		} else {
			next_buttonF.setText("完成");
		}
		// The sort button stays hidden until a template list has loaded successfully.
		choose_view.setVisibility(View.GONE);
		if (flag) {
			next_diybtn.setVisibility(View.VISIBLE);
			next_buttonF.setVisibility(View.GONE);
		} else {
			next_diybtn.setVisibility(View.GONE);
			next_buttonF.setVisibility(View.VISIBLE);
		}
		title_text.setText("记录模版");
	}

	void addEventListener() {
		reload_btn.setOnClickListener(this);
		choose_view.setOnClickListener(this);
		back_view.setOnClickListener(this);
		next_buttonF.setOnClickListener(this);
		next_diybtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-checked on every resume because the upload flag can change while another screen is in
		// front.
		boolean flag = SharedPreferenceUtil.getInstance().getBooleanValue(this,
				"isuploadsuccess");
		if (flag) {
			next_diybtn.setVisibility(View.VISIBLE);
			next_buttonF.setVisibility(View.GONE);
		} else {
			next_diybtn.setVisibility(View.GONE);
			next_buttonF.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 从服务器获得数据
	void getCurrentDataFromServer() {
		String aasString = "";
		// "diy_mobanname" holds the last sort choice. 0 (never set) and 2 select the first list
		// code and 1 selects the second, matching popup positions 0 and 1. Any other value sends
		// an empty code.
		int count = diyData.getIntegerData(this, "diy_mobanname", 0);
		if (count == 0 || count == 2) {
			aasString = "10000093";
		} else if (count == 1) {
			aasString = "10000094";
		}
		MySceneAsyncTask detailAsyncTask = new MySceneAsyncTask();
		detailAsyncTask.execute("http://www.album-service.example:8080/jmcomicv2/v2/appclient/data_infos.json",
				aasString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.next_buttonF:
			// Nothing can be uploaded until templates have loaded, since sceneposition indexes
			// list.
			if (list.size() == 0) {
				Toast.makeText(this, "模板数据还未加载", Toast.LENGTH_SHORT).show();
				return;
			}
			int uid = normalInfo.getUserUid(this);
			String username = normalInfo.getUsername(this);
			String scolid = normalInfo.getScolid(this);
			UserInfo userInfo = new UserInfo();
			userInfo = this.userDao.readUser(uid);
			String avatarimgurl = "";
			// A missing avatar counts as empty. Together with an empty username or scolid, it
			// sends the user to complete the profile before uploading.
			if (userInfo.avatarimgurl == null) {
				avatarimgurl = "";
			} else {
				avatarimgurl = userInfo.avatarimgurl;
			}
			if (username.length() == 0 || scolid.length() == 0
					|| avatarimgurl.length() == 0) {
				intentUtils.taketoUpdate(intance, "模板选择");
				return;
			}
			sceneposition = diyData.getIntegerData(this, "diy_sceneposition",
					-1);
			// -1 is the default when no template has been chosen and stored.
			if (sceneposition == -1) {
				Toast.makeText(this, "请先选择模板", Toast.LENGTH_SHORT).show();
				return;
			}
			// New record: a confirm dialog starts the file copy and upload chain, passing the
			// chosen template's sceneid as the chapter id.
			if (this.from == 0) {
				final PublicOrPersonDialog prDialog = new PublicOrPersonDialog(
						intance);
				prDialog.setOKBtn(new OnClickListener() {

					@Override
					public void onClick(View v) {
						prDialog.dismiss();
						// 拷贝文件
						final MyFileCopyAsyncTask task = new MyFileCopyAsyncTask(
								list.get(sceneposition).sceneid);
						task.execute();
					}
				});
				prDialog.setCancelBtn(new OnClickListener() {

					@Override
					public void onClick(View v) {
						prDialog.dismiss();
					}
				});
			} else {
				// Editing mode only swaps the template of chaperid. Action code "301" goes with
				// chapter, user and template ids, and UpDataTimePointTemplast closes the screen
				// when done.
				int timepointtpl = list.get(sceneposition).sceneid;
				UpDataTimePointTemplast mTask = new UpDataTimePointTemplast();
				mTask.execute("http://www.album-service.example:8080/jmcomicv2/v3/appclient/generalmanage.json",
						chaperid + "", uid + "", timepointtpl + "", "301");
			}
			break;
		case R.id.next_diybtn:
			boolean flags = SharedPreferenceUtil.getInstance()
					.getBooleanValue(this, "isuploadsuccess");
			// next_diybtn only acts after a successful upload, returning to MainActivity and
			// clearing the screens above it.
			if (flags) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		case R.id.choose_view:
			addPopWin();
			break;
		case R.id.reload_btn:
			ChuliData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps three stored visibility settings to one code. isopen 0 gives 0 whatever the others are.
	 * Otherwise friends/fans false/false gives 1, false/true gives 13, true/false gives 12 and
	 * true/true gives 123.
	 */
	int getisOpen(){
		int isopen = FileStorageXML.readXmlFile(intance, "timeisopen", "timeisopen", 0);
		boolean friends = FileStorageXML.readXmlFile(intance, "timefriends", "timefriends", false);
		boolean fans = FileStorageXML.readXmlFile(intance, "timefans", "timefans", false);
		if(isopen == 0){
			return 0;//关闭
		}else{
			if(!friends){
				if(fans){
					return 13;//粉丝
				}else{
					return 1;//自己
				}
			}else{
				if(fans){
					return 123;//公开
				}else{
					return 12;//好友
				}
			}
		}
	}

	// 解析JSON
	void showSerialInfo(JSONObject resObj) {
		// Width and height counts pick the template orientation. When width >= height, which
		// includes both being the default 0, "path" is preferred; otherwise "path_v" is. Either
		// falls back to the other when empty; for example, width 3 and height 4 with a non-empty
		// path_v uses path_v.
		int widthcount = 0, heightcount = 0;
		try {
			widthcount = diyData.getIntegerData(intance, "diy_widthcount", 0);
			heightcount = diyData
					.getIntegerData(intance, "diy_hegihtcount", 0);
			JSONArray chapterArr = resObj.getJSONArray("datas");
			// Entries are appended to list, so callers that want a fresh list must replace it
			// before fetching.
			for (int i = 0; i < chapterArr.length(); i++) {
				JSONObject jsonObject = chapterArr.getJSONObject(i);
				SceneInfo sceneInfo = new SceneInfo();
				sceneInfo.sceneid = jsonObject.getInt("id");
				sceneInfo.sceneischoose = 0;
				sceneInfo.scenename = jsonObject.getString("title");
				// The preview image falls back to "imgurl_v" when "imgurl" is empty.
				if (jsonObject.getString("imgurl").length() == 0) {
					sceneInfo.sceneimage = jsonObject.getString("imgurl_v");
				} else {
					sceneInfo.sceneimage = jsonObject.getString("imgurl");
				}
				String path = jsonObject.getString("path");
				String path_v = jsonObject.getString("path_v");
				if (widthcount >= heightcount) {
					if (path.length() > 0) {
						sceneInfo.downloadurl = path;
					} else {
						sceneInfo.downloadurl = path_v;
					}
				} else {
					if (path_v.length() > 0) {
						sceneInfo.downloadurl = path_v;
					} else {
						sceneInfo.downloadurl = path;
					}
				}
				list.add(sceneInfo);
			}
			showUI();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Popup labels; index 0 and index 1 select the two list codes in MyItemClickListenerImpl.
	 */
	String[] arrs = { "按最近更新排序", "按使用最热排序" };

	// popwin点击事件
	class MyItemClickListenerImpl implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Ignores the menu while a fetch is in progress, so that two tasks do not fill list at
			// once.
			if (loadView.getVisibility() == View.VISIBLE) {
				Toast.makeText(TimeSceneShowActivity.this, "数据正在加载中,请稍后", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (list.size() == 0 && loadView.getVisibility() == View.INVISIBLE) {
				Toast.makeText(TimeSceneShowActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
			} else {
				reload_btn.setVisibility(View.GONE);
				animationDrawable.start();
				loadView.setVisibility(View.VISIBLE);
				// A new list is made so the reload does not append to the old entries; showUI
				// later binds it to a new adapter.
				list = new ArrayList<SceneInfo>();
				if (position == 0) {
					// 更新时间
					MySceneAsyncTask detailAsyncTask = new MySceneAsyncTask();
					detailAsyncTask.execute("http://www.album-service.example:8080/jmcomicv2/v2/appclient/data_infos.json",
							"10000093");
					// The choice is stored so that later reloads through getCurrentDataFromServer
					// keep the same order.
					diyData.insertIntegerData(TimeSceneShowActivity.this,
							"diy_mobanname", 2);
				} else {
					MySceneAsyncTask detailAsyncTask = new MySceneAsyncTask();
					detailAsyncTask.execute("http://www.album-service.example:8080/jmcomicv2/v2/appclient/data_infos.json",
							"10000094");
					diyData.insertIntegerData(TimeSceneShowActivity.this,
							"diy_mobanname", 1);
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		}

	}

	// 获取模板信息
	class MySceneAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading animation and hides retry for the length of the request.
			animationDrawable.start();
			loadView.setVisibility(View.VISIBLE);
			reload_btn.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			RemoteManager remoteManager = new RemoteManager();
			String resultInfo = null;
			try {
				// Request type 19 with the URL and list code. Any exception yields null, which
				// onPostExecute treats as no network.
				resultInfo = remoteManager.getRemoteData(19, params);
			} catch (Exception e) {
			}
			return resultInfo;
		}

		@Override
		protected void onPostExecute(String result) {
			loadView.setVisibility(View.GONE);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			if (result == null) {
				reload_btn.setVisibility(View.VISIBLE);
				Toast.makeText(TimeSceneShowActivity.this, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject resObj;
				try {
					resObj = new JSONObject(result);
					int code = resObj.getInt("code");
					// Only code 1 counts as success. Anything else, like a JSON error, leaves the
					// retry button visible.
					if (code != 1) {
						Toast.makeText(TimeSceneShowActivity.this, "服务器错误", Toast.LENGTH_SHORT)
								.show();
						reload_btn.setVisibility(View.VISIBLE);
						return;
					} else {
						choose_view.setVisibility(View.VISIBLE);
						showSerialInfo(resObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TimeSceneShowActivity.this, "服务器错误", Toast.LENGTH_SHORT)
							.show();
					reload_btn.setVisibility(View.VISIBLE);
				}
			}
			super.onPostExecute(result);
		}
	}

	// 初始化数据
	void initData(String chapterid) {
		int uid = normalInfo.getUserUid(intance);
		musicMd5 = "";
		// Per-user working directory: created when missing, otherwise emptied so stale images from
		// an earlier upload are not reused.
		String serv_path = "/mnt/sdcard/9man/mcomics/recorder/" + uid + "/";
		File dirpath = new File(serv_path);
		if (!dirpath.exists()) {
			dirpath.mkdirs();
		} else {
			tempDelete(serv_path);// 删除目录
		}
		PhotoFileCopyUtils fileCopyUtils = new PhotoFileCopyUtils();
		ExpotrFileUtil copyUtil = new ExpotrFileUtil();
		int size = comicDao.getLocalPhotoInfos().size();
		// Staged images are copied into the working directory only when local photo records exist.
		if (size > 0) {
			copyUtil.copy("/mnt/sdcard/9man/mcomics/recorder/temp/images1/",
					"/mnt/sdcard/9man/mcomics/recorder/" + uid + "/");
		}
		MusicInfo musicInfo = musicDao.getMusicInfo();
		// Recorded audio: the file name is read from the text of modifysoundarray.so, between
		// "musics1/" and the last single quote. For example, "...musics1/a.mp3'" gives "a.mp3". If
		// that file is absent, mp3 stays empty and the source path ends at the musics1 directory.
		if (musicInfo.isrecorder == 1) {
			String mp3 = "";
			File musicsoFile = new File(
					"/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so");
			if (musicsoFile.exists()) {
				String conts = copyUtil.read(musicsoFile);
				mp3 = conts.substring(conts.indexOf("musics1/") + 8,
						conts.lastIndexOf("'"));
			}
			musicMd5 = fileCopyUtils.fileCopy(
					"/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" + mp3,
					"/mnt/sdcard/9man/mcomics/musicfiles/", 6, 0);
		} else {
			// Local music is copied into the music folder and musicMd5 takes fileCopy's result.
			// Online music is not copied; its name is the last path segment, so "x/y/abc.mp3"
			// gives "abc.mp3".
			if (musicInfo.ishasmusic == 1) {
				if (musicInfo.islocaloronline == 1) {
					musicMd5 = fileCopyUtils.fileCopy(musicInfo.musicpath,
							"/mnt/sdcard/9man/mcomics/musicfiles/", 4, 0);
				} else {
					if (musicInfo.islocaloronline == 0) {
						String[] paths = musicInfo.musicpath.split("/");
						if (paths != null) {
							if (paths.length > 0) {
								musicMd5 = paths[paths.length - 1];
							} else {
								musicMd5 = "";
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Deletes files recursively but leaves every directory in place. listFiles returning null, for
	 * an unreadable path, is skipped.
	 */
	void tempDelete(String path) {
		File file = new File(path);
		if (file.exists()) {
			File files[] = file.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						files[i].delete();
					} else if (files[i].isDirectory()) {
						tempDelete(files[i].getAbsolutePath());
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		boolean flag = SharedPreferenceUtil.getInstance().getBooleanValue(this,
				"isuploadsuccess");
		// After a successful upload, back returns to MainActivity; otherwise this screen just
		// closes with a slide animation.
		if (flag) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * One step of the upload loop. The stored "diy_currentImage" counter is the index of the next
	 * photo, and each handler reply moves it on and calls this again.
	 */
	void ChuLiImage(final int chapterid) {
		String filepath = "";
		int uid = normalInfo.getUserUid(this);
		final String serv_path = "/mnt/sdcard/9man/mcomics/recorder/" + uid + "/";
		int currentcount = diyData.getIntegerData(intance, "diy_currentImage",
				0);
		// The progress dialog is built once per run, on the first step. For example, with
		// fileallcount 4 and counter 2, progress starts at 2*100/5 = 40.
		if (pd == null) {
			pd = new ProgressDialog(intance);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("图片文件上传");
			pd.setCancelable(true);
			pd.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					showCancelDialog();
				}
			});
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			pd.setProgress(currentcount * 100 / (fileallcount + 1));
		}
		// Equivalent to currentcount < photoList.size(): photos remain to upload. Otherwise the
		// final record is sent.
		if (currentcount + 1 < photoList.size() + 1) {
			PhotoInfo photoInfo = photoList.get(currentcount);
			// Online photos (islocaloronline 0) go to the existence check with an empty file path.
			// Local ones need their file in the working directory.
			if (photoInfo.islocaloronline == 0) {
				// 服务器下载图片判断是否存在
				judgetask = new TimeJudgeAsyncTask(filepath,
						chapterid, handler, intance);
				judgetask.execute("http://www.album-service.example:8080/jmcomicv2/v3/appclient/generalmanage.json",
						uid + "", photoInfo.md5filename, "101");
			} else {
				filepath = serv_path + photoInfo.md5filename;
				File file = new File(filepath);
				if (file.exists()) {
					// 上传到服务器
					judgetask = new TimeJudgeAsyncTask(filepath,
							chapterid, handler, intance);
					judgetask.execute("http://www.album-service.example:8080/jmcomicv2/v3/appclient/generalmanage.json",
							uid + "", photoInfo.md5filename, "101");
				} else {
					// A local photo with no staged file is skipped through message 210, which
					// advances the counter without uploading.
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("chapterid", chapterid);
					Message message = Message.obtain();
					message.obj = map;
					message.what = 210;
					handler.sendMessage(message);
				}
			}
		} else {
			MusicInfo musicInfo = musicDao.getMusicInfo();
			String title = FileStorageXML.readXmlFile(intance, "expirence", "title", "");
			String sharecontent = FileStorageXML.readXmlFile(intance, "expirence", "experience", "");
			String covername = diyData.getStringData(intance, "diy_covername", "");
			String timelineid = FileStorageXML.readXmlFile(intance, "timelineid", "timelineid", "0");
			String label = FileStorageXML.readXmlFile(intance, "expirence", "category", "");
			String date = FileStorageXML.readXmlFile(intance, "expirence", "date", "");
			String hvflag = "0";
			// hvflag is "1" when downloadurl contains "ol/", "2" when it contains "ol_v/", and "0"
			// otherwise; "ol/" is checked first.
			String downloadurl = list.get(sceneposition).downloadurl;
			if(downloadurl.contains("ol/")){
				hvflag = "1";
			}else if(downloadurl.contains("ol_v/")){
				hvflag = "2";
			}
			// fileallcount + 1 is the step total. The argument order below is what the task sends,
			// with action code "300" last.
			EndCreateTimeLineAsyncTask task = new EndCreateTimeLineAsyncTask(
					handler, fileallcount + 1, intance);
			System.out.println("公开情况 = " + getisOpen());
			task.execute("http://www.album-service.example:8080/jmcomicv2/v3/appclient/generalmanage.json",
					normalInfo.getUserUid(intance) + "",
					timelineid, title,
					sharecontent, list.get(sceneposition).sceneid + "",
					getisOpen() + "", hvflag, musicInfo.issingslef+"", musicInfo.musicname,
					musicInfo.ycname, musicInfo.resingername, musicMd5,
					getImagesList(), covername, label, date, "300");
		}
	}

	/**
	 * Confirming cancels whichever upload or check task is running and drops pd, so the next run
	 * builds a fresh dialog. The stored image counter is left as it was.
	 */
	void showCancelDialog() {
		normalCanceldialog = new NormalDialog(intance);
		normalCanceldialog.setTitle("上传取消");
		normalCanceldialog.setMessage("确定要取消此次上传吗?");
		normalCanceldialog.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imagePost != null) {
					imagePost.cancel(true);
				}
				if (judgetask != null) {
					judgetask.cancel(true);
				}
				pd = null;
				normalCanceldialog.dismiss();
				normalCanceldialog = null;
			}
		});
		normalCanceldialog.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				normalCanceldialog.dismiss();
				normalCanceldialog = null;
			}
		});
	}

	/**
	 * Joins photo names with commas and no trailing comma, e.g. "a,b,c". An empty photoList gives
	 * an empty string.
	 */
	String getImagesList() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < photoList.size(); i++) {
			if (i < photoList.size() - 1) {
				sb.append(photoList.get(i).md5filename + ",");
			} else {
				sb.append(photoList.get(i).md5filename);
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Runs on the main thread and drives the login and upload chain by message code. Replies from
	 * the tasks re-enter ChuLiImage until the final record is accepted.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 编辑处理音乐上传返回类型
			case 201:
				String result = (String) msg.obj;
				Toast.makeText(intance, "音乐上传失败,错误信息为:" + result, Toast.LENGTH_LONG)
						.show();
				break;
			// Music upload done; arg1 carries the chapter id and the image uploads start.
			case 202:
				int chapterid = msg.arg1;
				ChuLiImage(chapterid);// 图片上传
				break;
			// Login result. null means no network and code 0 means a server error; both stop the
			// loader and show retry. Other codes end here with nothing done in this case.
			case 1:
				String result_login = (String) msg.obj;
				if (result_login == null) {
					Toast.makeText(intance, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
					if (pd != null) {
						pd.dismiss();
						pd = null;
					}
					loadView.setVisibility(View.GONE);
					animationDrawable.stop();
					reload_btn.setVisibility(View.VISIBLE);
					break;
				}
				try {
					JSONObject jsonObject = new JSONObject(result_login);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						String msgs = jsonObject.getString("msg");
						Toast.makeText(intance,
								"服务器返回错误,错误信息为:" + msgs, Toast.LENGTH_SHORT)
								.show();
						if (pd != null) {
							pd.dismiss();
							pd = null;
						}
						loadView.setVisibility(View.GONE);
						animationDrawable.stop();
						reload_btn.setVisibility(View.VISIBLE);
						return;
					}
				} catch (Exception e) {
				}
				break;
			// An upload step succeeded. While currentcount < fileallcount the counter and progress
			// advance and the next image goes. When they are equal this is the final record's
			// reply: with fileallcount 3, after images 0 to 2 the counter is 3 and completion
			// runs.
			case 203:
				int currentcount = diyData.getIntegerData(intance,
						"diy_currentImage", 0);
				int chapterid1 = list.get(sceneposition).sceneid;
				if (currentcount + 1 < fileallcount + 1) {
					pd.setProgress((currentcount + 1) * 100
							/ (fileallcount + 1));
					diyData.insertIntegerData(intance, "diy_currentImage",
							currentcount + 1);
					ChuLiImage(chapterid1);
				} else {
					if (currentcount + 1 == fileallcount + 1) {
						pd.setProgress(100);
						try {
							Thread.sleep(150);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Completion clears the stored draft data, resets "timelineid" to "0" and
						// keeps the share URL from the reply map. It also sets
						// "timeisuploadsuccess", which createOK's cancel button checks.
						ClearSharedPreferences preferences = new ClearSharedPreferences();
						preferences.clean(intance);
						preferences.cleanTime(intance);
						FileStorageXML.saveXmlFile(intance, "timelineid", "timelineid", "0");
						pd.dismiss();
						pd = null;
						if (normalCanceldialog != null) {
							normalCanceldialog.dismiss();
							normalCanceldialog = null;
						}
						next_buttonF.setVisibility(View.GONE);
						next_diybtn.setVisibility(View.VISIBLE);
						Toast.makeText(intance, "上传成功", Toast.LENGTH_LONG).show();
						HashMap<String, Object> map = new HashMap<String, Object>();
						map = (HashMap<String, Object>) msg.obj;
						String shureURL = (String) map.get("shareurl");
						FileStorageXML.saveXmlFile(intance, "shareURL", "shareURL", shureURL);
						ClearSharedPreferences clearSharedPreferences = new ClearSharedPreferences();
						clearSharedPreferences.clean(intance);
						FileStorageXML.saveXmlFile(intance, "timelineid",
								"timelineid", "0");
						preferences.cleanTime(intance);
						SharedPreferenceUtil.getInstance()
								.setBooleanValue(intance, "timeisuploadsuccess", true);
						createOK();
					}
				}
				break;
			// Network failures end the run and drop the progress dialog.
			case 204:
			case 206:
				Toast.makeText(intance, "上传失败,网络未连接或网络信号差", Toast.LENGTH_SHORT).show();
				pd.dismiss();
				pd = null;
				break;
			case 205:
			case 207:
				Toast.makeText(intance, "服务器返回错误", Toast.LENGTH_SHORT).show();
				pd.dismiss();
				pd = null;
				break;
			// Skip or already-present image: the counter and progress advance and the loop moves
			// to the next photo without an upload.
			case 208:
			case 210:
				int currentcount1 = diyData.getIntegerData(intance,
						"diy_currentImage", 0);
				diyData.insertIntegerData(intance, "diy_currentImage",
						currentcount1 + 1);
				pd.setProgress((currentcount1 + 1) * 100
						/ (fileallcount + 1));
				try {
					Thread.sleep(60);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ChuLiImage(list.get(sceneposition).sceneid);
				break;
			// The check asked for the file itself; it is posted with musicMd5, and that post's
			// reply comes back as another message.
			case 209:
				Map<String, Object> map1 = (Map<String, Object>) msg.obj;
				diyData.getIntegerData(intance, "diy_currentImage", 0);
				String filepath = (String) map1.get("filepath");
				imagePost = new TimeHttpMultipartPost(
						intance, musicMd5, filepath,
						handler);
				imagePost.execute();
				break;
			// Re-runs the startup check, typically after login.
			case 100:
				ChuliData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks the server (request type 20) whether the music file named musicMd5 already exists for
	 * this user. It then either uploads it or goes straight to the images.
	 */
	class MusicTask extends AsyncTask<String, Integer, String> {
		private String chapterid;

		public MusicTask(String chapterid) {
			this.chapterid = chapterid;
		}

		@Override
		protected String doInBackground(String... params) {
			RemoteManager remoteManager = new RemoteManager();
			String resultInfo = remoteManager.getRemoteData(20, params);
			return resultInfo;
		}

		@Override
		protected void onPostExecute(String result) {
			getmusicDialog.dismiss();
			if (result == null) {
				next_buttonF.setText("您当前的网络错误,重新上传");
				Toast.makeText(TimeSceneShowActivity.this, "请检查您当前的网络",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Code 0 is a server error; the button label is changed to prompt a retry.
					if (code == 0) {
						next_buttonF.setText("服务器错误,请重新上传");
						Toast.makeText(TimeSceneShowActivity.this, "服务器错误", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					boolean isfileexists = jsonObject
							.getBoolean("fileexists");
					// Missing music is uploaded first; its reply arrives as handler message 202 or
					// 201.
					if (isfileexists == false) {
						post = new TimeHttpMusicMultipartPost(
								TimeSceneShowActivity.this,
								"/mnt/sdcard/9man/mcomics/musicfiles/" + musicMd5, chapterid,
								handler);
						post.execute();
					} else {
						ChuLiImage(Integer
								.valueOf(chapterid));// 图片上传处理
					}
				} catch (Exception e) {
					e.printStackTrace();
					next_buttonF.setText("服务器错误,请重新上传");
					Toast.makeText(TimeSceneShowActivity.this, "服务器错误", Toast.LENGTH_SHORT)
							.show();
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Stages files on a background thread through initData, then starts the music check or the
	 * image loop on the main thread.
	 */
	class MyFileCopyAsyncTask extends AsyncTask<String, Integer, Void> {

		private int chapterid;

		public MyFileCopyAsyncTask(int chapterid) {
			this.chapterid = chapterid;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is only shown while the activity is alive, since showing a dialog on a
			// finishing Activity can fail.
			if (!TimeSceneShowActivity.this.isFinishing()) {
				filecopyDialog = ProgressDialog
						.show(TimeSceneShowActivity.this, "", "文件正在拷贝压缩中...");
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			initData(String.valueOf(chapterid));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (filecopyDialog != null) {
				filecopyDialog.dismiss();
			}
			MusicInfo musicInfo = musicDao.getMusicInfo();
			// The music check runs only when music was chosen or recorded; otherwise images upload
			// directly.
			if (musicInfo.ishasmusic == 1
					|| musicInfo.isrecorder == 1) {
				int uid = normalInfo.getUserUid(intance);
				getmusicDialog = ProgressDialog.show(
						TimeSceneShowActivity.this, "",
						"正在校验音乐文件中...");
				MusicTask task = new MusicTask(chapterid + "");
				task.execute("http://www.album-service.example:8080/jmcomicv2/v1/recorder/comfileexists.json",
						uid + "", musicMd5);
			} else {
				ChuLiImage(Integer
						.valueOf(chapterid));
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Sends the template change for an existing chapter with request type 113. The screen closes
	 * after any reply, unless the reply fails to parse as JSON.
	 */
	class UpDataTimePointTemplast extends
			AsyncTask<String, android.R.integer, String> {
		@Override
		protected String doInBackground(String... params) {
			RemoteManager remoteManager = new RemoteManager();
			String resultInfo = remoteManager.getRemoteData(113, params);
			return resultInfo;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(intance, "网络链接失败", Toast.LENGTH_LONG)
						.show();
				finish();
				return;
			}
			JSONObject resJB;
			try {
				resJB = new JSONObject(result);
				int code = resJB.getInt("code");
				if (code == 0) {
					Toast.makeText(intance, "服务器错误", Toast.LENGTH_LONG)
							.show();
					finish();
				} else {
					Toast.makeText(intance, "模版修改成功", Toast.LENGTH_LONG)
							.show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Offered after a successful upload. Confirming stores chaperid back as "timelineid" and opens
	 * TimeLineThirdActivity for another record; cancelling returns to MainActivity once the
	 * success flag is set.
	 */
	public void createOK(){
		NormalDialog normalDialog = new NormalDialog(intance);
		normalDialog.setTitle("制作成功");
		normalDialog.setMessage("是否创建下一个记录？");
		normalDialog.setPositiveButton("确定", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(intance, TimeLineThirdActivity.class);
                FileStorageXML.saveXmlFile(intance,"timelineid", "timelineid", chaperid);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
		normalDialog.setNegativeButton("取消", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                boolean flags = SharedPreferenceUtil.getInstance().getBooleanValue(intance, "timeisuploadsuccess");
                if(flags){
                	Intent intent = new Intent(intance, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
	}

}
