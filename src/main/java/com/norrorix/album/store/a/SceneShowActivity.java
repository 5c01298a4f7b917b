/*
 * Lets the user pick a template from a server-provided list, then packages their locally prepared
 * images, music and data files and uploads them one step at a time. onCreate calls ChuliData,
 * which logs in first if no user id is stored and otherwise calls getCurrentDataFromServer;
 * MySceneAsyncTask passes the reply to showSerialInfo, which fills list, and showUI binds list to
 * the grid. Tapping next_buttonF validates the profile and the entered MV details, then Mythread
 * asks the server for the latest index number. The reply comes back through the handler, which
 * runs MyFileCopyAsyncTask (initData copies, rewrites and zips the files) and then MusicTask.
 * ChuLiImage, the handler and MyProcessThread then upload each image and finally the zip,
 * advancing a counter stored in the "diy_currentImage" preference.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.PopupAdapter;
import com.norrorix.album.store.adapter.SceneAdapter;
import com.norrorix.album.store.bean.MusicInfo;
import com.norrorix.album.store.bean.SceneInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.db.DiyDao;
import com.norrorix.album.store.db.MusicDao;
import com.norrorix.album.store.db.PhotoDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.myui.DiyEditDialog;
import com.norrorix.album.store.myui.UploadDialog;
import com.norrorix.album.store.myui.UploadPointDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.upload.GetCoverAsyncTask;
import com.norrorix.album.store.upload.HttpMultipartPost;
import com.norrorix.album.store.upload.HttpMusicMultipartPost;
import com.norrorix.album.store.upload.JudgeAsyncTask;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.ExpotrFileUtil;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.IntentUtils;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板选择界面
 * 
 */
public class SceneShowActivity extends Activity implements View.OnClickListener {
	private DiyDao diyDao;
	private MusicDao musicDao;
	private RelativeLayout back_view;
	private Button next_buttonF, next_diybtn;
	private IntentUtils intentUtils;
	private DiyData diyData;
	private GetNormalInfo normalInfo;

	private RelativeLayout loadView, choose_view;
	private ImageView reload_btn, loadImage;
	/**
	 * Taken from loadImage's drawable in initUI; started whenever loadView is shown and stopped in
	 * MySceneAsyncTask.onPostExecute.
	 */
	private AnimationDrawable animationDrawable;

	private GridView scene_gridView;
	private SceneAdapter adapter;
	private PopupAdapter popAdapter;

	private WaitDialog waitdialog;
	private UserDao userDao;

	/**
	 * Upload progress dialog, created lazily by ChuLiImage and set back to null on cancel or on a
	 * failure message, so the next upload run builds a fresh one.
	 */
	private UploadDialog pd;
	/**
	 * Both upload tasks are held in fields so the progress dialog's cancel listener can cancel
	 * whichever one is running.
	 */
	private HttpMultipartPost imagePost;
	private JudgeAsyncTask judgetask;
	private UploadPointDialog pointDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_show);
		// Static reference used as the Context by the handler, dialogs, background tasks and
		// preference helpers, which do not have their own activity reference.
		intance = this;
		normalInfo = new GetNormalInfo();
		intentUtils = new IntentUtils();
		userDao = UserDao.getInstan(this);
		initUI();
		addEventListener();
		// Loads only on a fresh start; after recreation, onRestoreInstanceState rebuilds list from
		// the bundle instead of fetching it again.
		if (savedInstanceState == null) {
			ChuliData();
		}
	}

	void ChuliData() {
		// A uid of 0 means no user is stored yet, so the device first logs in with an IMEI-based
		// account before templates are fetched.
		int uid = normalInfo.getUserUid(this);
		String IMEI = normalInfo.getimeiInfo(this);
		if (uid == 0) {
			reload_btn.setVisibility(View.GONE);
			animationDrawable.start();
			loadView.setVisibility(View.VISIBLE);
			// The login task gets the shared handler; the handler's message 100 calls this method
			// again, and that second pass takes the else branch once a uid is available.
			NewLoginAsyncTask task = new NewLoginAsyncTask(handler, this, 1);
			task.execute("http://api.service.example:8080/jmcomicv2/v1/user/login.json", IMEI
					+ "@service.example", IMEI);
		} else {
			getCurrentDataFromServer(1);
		}
	}

	/** 显示订单选择类表 */
	void addPopWin() {
		// Builds a dropdown from the two sort labels in arrs and anchors it one pixel below
		// choose_view. A focusable window with a background drawable closes when the user touches
		// outside it.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.order_listview, null);
		ListView selectListView = (ListView) view.findViewById(R.id.selectView);
		popAdapter = new PopupAdapter(arrs, this);
		selectListView.setAdapter(popAdapter);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(choose_view, 0, 1);
		// Picking an entry refetches the templates in the chosen order (see
		// MyItemClickListenerImpl).
		selectListView.setOnItemClickListener(new MyItemClickListenerImpl());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list saved in onSaveInstanceState is restored here. sceneposition is read again from
		// the "diy_sceneposition" preference rather than from the bundle.
		list = (List<SceneInfo>) savedInstanceState.getSerializable("list");
		choose_view.setVisibility(View.VISIBLE);
		sceneposition = diyData.getIntegerData(intance, "diy_sceneposition", -1);
		adapter = new SceneAdapter(this, list);
		scene_gridView.setAdapter(adapter);
		// The grid's saved scroll state is applied after the new adapter is set, so it restores
		// the position against the rebuilt list.
		scene_gridView.onRestoreInstanceState(savedInstanceState
				.getParcelable("keepPos"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast only succeeds because list is an ArrayList; every SceneInfo element must also
		// be serializable for the bundle to be written.
		outState.putSerializable("list", (Serializable) list);
		keepPosition(outState);
	}

	/** 保存GirdView的位置 */
	private void keepPosition(Bundle bundle) {
		// Stores the grid's own saved state under "keepPos", which onRestoreInstanceState reads
		// back.
		if (bundle != null) {
			Parcelable onSaveInstanceState = scene_gridView
					.onSaveInstanceState();
			if (scene_gridView.getChildAt(0) != null) {
				if (scene_gridView.getFirstVisiblePosition() == 0) {
					onSaveInstanceState = scene_gridView
							.onSaveInstanceState();
				}
			}
			bundle.putParcelable("keepPos", onSaveInstanceState);
		}
	}

	/**
	 * Rebuilds the adapter from list on each call. type 1 comes from the first load through
	 * ChuliData, and type 2 comes from the sort popup, which skips the tip dialog.
	 */
	void showUI(int type) {
		adapter = new SceneAdapter(this, list);
		scene_gridView.setAdapter(adapter);
		if (type == 1) {
			// The upload tip dialog appears only while the "uploadcheck" preference is false. The
			// isFinishing check avoids showing it on an activity that is closing, and any error
			// while showing it is ignored.
			boolean flag = DiyData.getIntance().getBoolean(intance,
					"uploadcheck", false);
			if (!flag) {
				if (this != null && !this.isFinishing()) {
					try {
						pointDialog = new UploadPointDialog(this);
						pointDialog.show();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	void initUI() {
		musicDao = MusicDao.getInstan(this);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		// The cast requires loadImage's drawable to be an AnimationDrawable; a different drawable
		// would throw ClassCastException here.
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();

		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		reload_btn.setVisibility(View.GONE);

		diyDao = DiyDao.getInstan(this);
		diyData = new DiyData();
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		scene_gridView = (GridView) findViewById(R.id.scene_gridView);
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		title_text = (TextView) findViewById(R.id.title_text);
		// "isuploadsuccess" decides which of the two next buttons is shown. After a successful
		// upload only next_diybtn is visible; otherwise only next_buttonF is.
		boolean flag = SharedPreferenceUtil.getInstance().getBooleanValue(this,
				"isuploadsuccess");
		next_buttonF = (Button) findViewById(R.id.next_buttonF);
		next_diybtn = (Button) findViewById(R.id.next_diybtn);
		choose_view = (RelativeLayout) findViewById(R.id.choose_view);
		// Kept hidden until a template query returns code 1, so sorting cannot be opened before
		// any data has loaded.
		choose_view.setVisibility(View.GONE);
		if (flag) {
			next_diybtn.setVisibility(View.VISIBLE);
			next_buttonF.setVisibility(View.GONE);
		} else {
			next_diybtn.setVisibility(View.GONE);
			next_buttonF.setVisibility(View.VISIBLE);
		}
		title_text.setText(getResources().getString(R.string.scene_choose));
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
		// The button choice is made again on every resume, because the upload-success flag can
		// change while the user is on another screen.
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

	void getCurrentDataFromServer(int type) {
		String aasString = "";
		// "diy_mobanname" holds the last sort choice. 0 (never chosen) and 2 map to the first
		// query id, and 1 maps to the second; the sort popup writes 2 or 1 to match its positions.
		// Any other stored value sends an empty id.
		int count = diyData.getIntegerData(this, "diy_mobanname", 0);
		if (count == 0 || count == 2) {
			aasString = "101502";
		} else if (count == 1) {
			aasString = "101501";
		}
		MySceneAsyncTask detailAsyncTask = new MySceneAsyncTask(type);
		detailAsyncTask.execute("http://api.service.example:8080/jmcomicv2/v2/appclient/data_infos.json", aasString);
	}

	/**
	 * Fetches the template list. The type given to the constructor is passed on to showSerialInfo
	 * and then to showUI.
	 */
	class MySceneAsyncTask extends AsyncTask<String, Integer, String> {
		private int type;

		public MySceneAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading animation and hides the reload button for the duration of the
			// request.
			animationDrawable.start();
			loadView.setVisibility(View.VISIBLE);
			reload_btn.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try {
				// Request kind 19 of RemoteManager. Any exception leaves s null, which
				// onPostExecute treats the same as no network.
				s = new RemoteManager().getRemoteData(19, params);
			} catch (Exception e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			loadView.setVisibility(View.GONE);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			// A null reply shows the reload button and a network toast. Code 1 shows the sort
			// control and parses the data. Any other code, or unparsable JSON, shows a
			// server-error toast and the reload button.
			if (result == null) {
				reload_btn.setVisibility(View.VISIBLE);
				Toast.makeText(SceneShowActivity.this, "网络未连接或信号差",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject resObj = new JSONObject(result);
					int errorcode = resObj.getInt("code");
					if (errorcode == 1) {
						choose_view.setVisibility(View.VISIBLE);
						showSerialInfo(resObj, type);
					} else {
						Toast.makeText(SceneShowActivity.this, "服务器错误",
								Toast.LENGTH_SHORT).show();
						reload_btn.setVisibility(View.VISIBLE);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SceneShowActivity.this, "服务器错误",
							Toast.LENGTH_SHORT).show();
					reload_btn.setVisibility(View.VISIBLE);
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.choose_view:
			addPopWin();
			break;
		case R.id.reload_btn:
			// The reload button repeats the whole startup path, including the login when no uid is
			// stored.
			ChuliData();
			break;
		case R.id.next_buttonF:
			// An empty list means the template query has not succeeded yet.
			if (list.size() == 0) {
				Toast.makeText(this, "模板数据还未加载", Toast.LENGTH_SHORT).show();
			} else {
				int uid = normalInfo.getUserUid(this);
				UserInfo userInfo = userDao.readUser(uid);
				String avatarimgurl,username,scolid;
				// Null profile fields are turned into empty strings. If any of name, social id or
				// avatar is empty, the user is sent to the profile update screen and the upload
				// stops.
				if (userInfo.avatarimgurl == null) {
					avatarimgurl = "";
				} else {
					avatarimgurl = userInfo.avatarimgurl;
				}
				
				if(userInfo.username == null){
					username ="";
				}else{
					username =userInfo.username;
				}
				
				if(userInfo.socialid == null){
					scolid ="";
				}else{
					scolid = userInfo.socialid;
				}
				
				if(username.length() ==0||scolid.length() ==0||avatarimgurl.length() ==0){
					//判断用户的用户名是否存在
					intentUtils.taketoUpdate(intance,"模板选择");
					return;
				}
				// Clears what a previous run collected, because initData and readImageSo fill
				// these again for the new upload.
				imagepaths = "";
				ziplist.clear();
				sceneposition = diyData.getIntegerData(intance,
						"diy_sceneposition", -1);
				// -1 is the default when no template position has been stored in
				// "diy_sceneposition".
				if (sceneposition == -1) {
					Toast.makeText(this, "请先选择模板", Toast.LENGTH_SHORT).show();
				} else {
					// The selected template's sceneid is used as the chapter id in every later
					// path and request.
					final String chapterid = String
							.valueOf(list.get(sceneposition).sceneid);
					final DiyEditDialog dialog = new DiyEditDialog(this);
					dialog.setTitle("请先输入该MV的信息");
					dialog.setPostButton("上传", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intro = dialog.getwishName();
							diytitle = dialog.getDiyTitle();
							// Title and notes must both be non-blank after trimming. The title may
							// be at most 10 characters and the notes at most 400; otherwise a
							// toast is shown and the dialog stays open.
							if (!TextUtils.isEmpty(intro.toString().trim())
									&& !TextUtils.isEmpty(diytitle.toString()
											.trim())) {
								if (diytitle.toString().trim().length() > 10) {
									Toast.makeText(SceneShowActivity.this,
											"MV的标题输入过长", Toast.LENGTH_SHORT)
											.show();
									return;
								}
								if (intro.toString().trim().length() > 400) {
									Toast.makeText(SceneShowActivity.this,
											"MV心得输入过长,请保证在400个字以内",
											Toast.LENGTH_SHORT).show();
									return;
								}
								// When "diy_iftime" is set, a track time must be chosen, and it is
								// stored as "diy_time" before upload.
								boolean flag = diyData.getBoolean(intance,
										"diy_iftime", false);
								if (flag) {
									if (dialog.getTime().length() == 0) {
										Toast.makeText(SceneShowActivity.this,
												"请先选择轨迹时间",
												Toast.LENGTH_SHORT).show();
										return;
									}
									diyData.insertStringData(intance,
											"diy_time", (dialog.getTime()));// 插入时间
								}

								diyData.insertStringData(SceneShowActivity.this, "diy_intro", intro);// 插入心得
								diyData.insertStringData(SceneShowActivity.this,
										"diy_title", diytitle);// 插入标题
								dialog.dismiss();
								// This wait dialog is dismissed by the handler's case 1 once the
								// version query returns.
								waitdialog = new WaitDialog(intance);
								waitdialog.setMessage("获取版本信息...");
								// Mythread sends the version query, and its callback delivers the
								// result to the handler as message 1.
								Mythread thread = new Mythread(chapterid);
								thread.start();
							} else {
								Toast.makeText(SceneShowActivity.this,
										"请先对你的MV作品进行详细的备注",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					dialog.setNaveButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
			break;
		case R.id.next_diybtn:
			boolean flags = SharedPreferenceUtil.getInstance().getBooleanValue(
					this, "isuploadsuccess");
			// Only acts after a successful upload. CLEAR_TOP returns to an existing MainActivity
			// and removes the activities above it.
			if (flags) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	void showSerialInfo(JSONObject resObj, int type) {
		try {
			String comicpath = "";
			int chapterid, hvflag;
			// The stored width and height counts decide which templates fit the user's images in
			// showSerialInfo.
			int widthcount = diyData.getIntegerData(this, "diy_widthcount", 0);
			int heightcount = diyData.getIntegerData(this, "diy_heightcount", 0);
			JSONArray chapterArr = resObj.getJSONArray("datas");
			// "paths" is read only when "datas" has entries, so an empty result needs no
			// comicpath.
			if (chapterArr.length() != 0) {
				JSONObject pathsObj = resObj.getJSONObject("paths");
				comicpath = pathsObj.getString("comicpath");
			}
			for (int i = 0; i < chapterArr.length(); i++) {
				JSONObject jsonObject = chapterArr.getJSONObject(i);
				SceneInfo sceneInfo = new SceneInfo();
				sceneInfo.imgurl = jsonObject.getString("imgurl");
				hvflag = jsonObject.getInt("hvflag");
				chapterid = jsonObject.getInt("chapterid");
				sceneInfo.sceneid = chapterid;
				sceneInfo.tplhvflag = jsonObject.getInt("tplhvflag");
				sceneInfo.sceneischoose = 0;
				sceneInfo.scenename = jsonObject.getString("title");
				sceneInfo.datafile = jsonObject.getString("datafile");
				sceneInfo.comicdatafile = jsonObject.getString("comicdatafile");
				// For example, comicpath "base/", comicdatafile "c1", datafile "d2" and imgurl
				// "a.png" give "base/c1/d2/a.png".
				sceneInfo.sceneimage = comicpath + sceneInfo.comicdatafile
						+ "/" + sceneInfo.datafile + "/" + sceneInfo.imgurl;
				// Filters by orientation: when width is greater or equal, templates with hvflag 2
				// are skipped; when height is greater, those with hvflag 1 are skipped. For
				// example, width 3 and height 5 drop hvflag 1 and keep hvflag 2.
				if ((widthcount > heightcount && hvflag == 2)
						|| (heightcount > widthcount && hvflag == 1)
						|| (widthcount == heightcount && hvflag == 2)) {
					continue;
				} else if (widthcount > heightcount || widthcount == heightcount) {
					String onlineurl = jsonObject.getString("onlineurl");
					if (onlineurl.length() != 0) {
						sceneInfo.onlineurl = jsonObject.getString("onlineurl");
					} else {
						sceneInfo.onlineurl = jsonObject
								.getString("onlineurl_v");
					}
				} else if (heightcount > widthcount) {
					String onlineurl_v = jsonObject.getString("onlineurl_v");
					if (onlineurl_v.length() != 0) {
						sceneInfo.onlineurl = jsonObject
								.getString("onlineurl_v");
					} else {
						sceneInfo.onlineurl = jsonObject.getString("onlineurl");
					}
				}

				// Same prefix as sceneimage, but ending in the chosen online folder and a trailing
				// slash.
				sceneInfo.downloadurl = comicpath + sceneInfo.comicdatafile
						+ "/" + sceneInfo.datafile + "/" + sceneInfo.onlineurl
						+ "/";

				// Entries are appended to list; the sort listener replaces list with an empty one
				// before it refetches.
				list.add(sceneInfo);
			}
			showUI(type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Name of the music file, set by initData: the value returned by fileCopy for recorded or
	 * local music, or the last path segment for online music. writebacksoFile, MusicTask and the
	 * uploads all use it.
	 */
	String musicMd5 = "";
	private String intro = "", diytitle = "";
	/**
	 * Position 0 queries with the first id and stores 2 in "diy_mobanname"; position 1 queries
	 * with the second id and stores 1.
	 */
	String[] arrs = { "按最近更新排序", "按使用最热排序" }; // 这个是PopupWindow列表数据
	PopupWindow popupWindow;
	/**
	 * Semicolon-joined image paths relative to the mcomics folder, produced by readImageSo and
	 * split by ChuLiImage.
	 */
	private String imagepaths = "";

	private List<SceneInfo> list = new ArrayList<SceneInfo>();
	/**
	 * Absolute paths of the files that initData packs into diy0.zip.
	 */
	private ArrayList<String> ziplist = new ArrayList<String>();

	int sceneposition = -1;
	int musicposition = -1;

	/**
	 * Runs on MyFileCopyAsyncTask's background thread. It returns "" on success or a message that
	 * is shown as a toast.
	 */
	String initData(String chapterid, String indexno) {
		// Resets the upload counter so ChuLiImage starts again from the first image.
		DiyData.getIntance().insertIntegerData(intance, "diy_currentImage", 0);
		int uid = normalInfo.getUserUid(intance);
		String servpath = "";
		musicMd5 = "";
		// Per-upload folder; for example, uid 7, chapter 12 and index 3 give
		// ".../recorder/7/12/3/".
		servpath = "/mnt/sdcard/9man/mcomics/recorder/" + uid + "/" + chapterid + "/" + indexno + "/";
		File dirpath = new File(servpath);
		if (!dirpath.exists()) {
			dirpath.mkdirs();
		} else {
			// An existing folder is emptied with tempDelete, which removes files recursively but
			// leaves the subfolders in place.
			tempDelete(servpath);
		}
		PhotoFileCopyUtils fileCopyUtils = new PhotoFileCopyUtils();
		String musicso = servpath + "modifysoundarray.so";
		// 0.拷贝相关的文件
		ExpotrFileUtil copyUtil = new ExpotrFileUtil();
		// 1.拷贝整个images文件到相关的目录下
		copyUtil.copy("/mnt/sdcard/9man/mcomics/recorder/temp/images1/",
				"/mnt/sdcard/9man/mcomics/recorder/" + uid + "/");
		// 2.拷贝cover文件到特定目录下
		String coverpath = PhotoDao.getInstan(intance).getCoverpath();
		// The cover is copied only when PhotoDao has a cover path.
		if(coverpath.length() !=0){
			fileCopyUtils.fileCopy(coverpath, servpath, 3, 0);
		}
		// 3.拷贝modify文件到相关目录下
		fileCopyUtils.fileCopy("/mnt/sdcard/9man/mcomics/recorder/temp/"
				+ "modifyimagesarray_1000.so", servpath, 0, 0);
		// 4.调制完整的ImageSo
		File imagsoFile = new File(servpath + "modifyimagesarray_1000.so");
		// Rewrites the temp image paths in the copied image file to the per-user folder that the
		// images were just copied into.
		String cont = copyUtil.read(imagsoFile);
		cont = cont.replaceAll("recorder/temp/images1/", "recorder/" + uid
				+ "/");
		copyUtil.write(cont, imagsoFile);
		// Must run after the write above, because readImageSo reads the rewritten file from
		// servpath.
		imagepaths = readImageSo(Integer.valueOf(chapterid),
				Integer.valueOf(indexno));
		// 5.拷贝diy文件到相关目录下
		DiyHelper.getIntance().copyFile(
				"/mnt/sdcard/9man/mcomics/recorder/temp/diy.so",
				servpath + "diy.so");
		// 6.调制完整的sound
		MusicInfo musicInfo = musicDao.getMusicInfo();
		// For a recording, the mp3 name is cut from between "musics1/" and the last quote; for
		// example, "...musics1/a.mp3'" gives "a.mp3".
		if (musicInfo.isrecorder == 1) {
			// 如果是录音,1.先拿文件名称 2.拷贝Music文件到对应的目录下 3.调制MusicSO文件
			String mp3 = "";
			File musicsoFile = new File(
					"/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so");
			if (musicsoFile.exists()) {
				String conts = copyUtil.read(musicsoFile);
				mp3 = conts.substring(conts.indexOf("musics1/") + 8,
						conts.lastIndexOf("'"));
			}
			File musicfile = new File("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/" + mp3);
			if (!musicfile.exists()) {
				return "本地录音文件失败,文件没生成";
			} else {
				musicMd5 = fileCopyUtils.fileCopy("/mnt/sdcard/9man/mcomics/recorder/temp/"
						+ "musics1/" + mp3, "/mnt/sdcard/9man/mcomics/musicfiles/",
						6, 0);
				// musicMd5 is set first because writebacksoFile writes it into the sound file.
				writebacksoFile(musicso);
				if (new File(servpath + "modifysoundarray.so").exists()) {
					ziplist.add(musicso);
				}
			}

		} else {
			// Local music is copied into the musicfiles folder, and the returned name becomes
			// musicMd5. Online music uses the last path segment, for example "x/y/song.mp3" gives
			// "song.mp3".
			if (musicInfo.ishasmusic == 1) {
				if (musicInfo.islocaloronline == 1) {
					File musicpath = new File(musicInfo.musicpath);
					if (!musicpath.exists()) {
						return "本地音乐文件已经不存在,请重新上传";
					} else {
						musicMd5 = fileCopyUtils.fileCopy(musicInfo.musicpath,
								"/mnt/sdcard/9man/mcomics/musicfiles/",
								4, 0);
					}
				} else if(musicInfo.islocaloronline == 0){
					String path = musicInfo.musicpath;
					String[] paths = path.split("/");
					if(paths !=null){
						if(paths.length >0){
							musicMd5 = paths[paths.length -1];
						}else{
							musicMd5 = "";
						}
					}
				}
				writebacksoFile(musicso);
				if (new File(servpath + "modifysoundarray.so").exists()) {
					// For non-recorded music, the sound file is zipped only when a music name was
					// found.
					if(musicMd5.length() >0){
						ziplist.add(musicso);
					}
				}
			}
		}

		// 7.拷贝cover,bcimage,modifysoundarray,modifyimagesarray.diy.so
		if (!new File(servpath + "comicimg_bh").exists()) {
			return "封面未生成";
		}
		ziplist.add(servpath + "comicimg_bh");

		if (!new File(servpath + "modifyimagesarray_1000.so").exists()) {
			return "图片so文件没生成";
		}
		ziplist.add(servpath + "modifyimagesarray_1000.so");
		if (new File(servpath + "diy.so").exists()) {
			ziplist.add(servpath + "diy.so");
		}
		// Each path is zipped by its parent folder and file name, so every file becomes a
		// top-level entry named after itself. Any failure returns the compression error message.
		try {
			// 8.压缩以上文件为diy0.zip
			ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(
					servpath + "diy0.zip"));
			for (int i = 0; i < ziplist.size(); i++) {
				File file = new File(ziplist.get(i));
				ZipFiles(
						file.getParent() + java.io.File.separator,
						file.getName(), outZip);
			}
			outZip.finish();
			outZip.close();
		} catch (Exception e) {
			return "文件压缩出错";
		}
		return "";
	}

	/**
	 * Adds a file as one entry named fileString, copied in 4096-byte chunks. A folder becomes an
	 * empty entry with a trailing separator, or each child is added recursively with its name
	 * prefixed by the folder name.
	 */
	@SuppressWarnings("resource")
	void ZipFiles(String folderString, String fileString,
			ZipOutputStream zipOutputSteam) throws Exception {
		if (zipOutputSteam == null)
			return;
		File file = new File(folderString + fileString);
		if (file.isFile()) {
			ZipEntry zipEntry = new ZipEntry(fileString);
			FileInputStream inputStream = new FileInputStream(file);
			zipOutputSteam.putNextEntry(zipEntry);
			int len;
			byte[] buffer = new byte[4096];

			while ((len = inputStream.read(buffer)) != -1) {
				zipOutputSteam.write(buffer, 0, len);
			}
			zipOutputSteam.closeEntry();
			inputStream.close();
		} else {
			String fileList[] = file.list();
			// if file list is empty
			if (fileList.length <= 0) {
				ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
				zipOutputSteam.putNextEntry(zipEntry);
				zipOutputSteam.closeEntry();
			}
			// if file list not empty
			for (int i = 0; i < fileList.length; i++) {
				ZipFiles(folderString, fileString + File.separator
						+ fileList[i], zipOutputSteam);
			}
		}
	}

	/**
	 * Recreates the sound file with four script lines that point at musicfiles/ plus musicMd5.
	 * Since the file was just deleted, appending has the same effect as writing it fresh.
	 */
	void writebacksoFile(String serverpath) {
		try {
			File file = new File(serverpath);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(serverpath, true);
			PrintWriter pw = new PrintWriter(fos);
			pw.write("soundpathArray[1][0].isrec = 1;\r\n");
			pw.write("soundpathArray[1][0].prepath = g_preFullPath;\r\n");
			pw.write("soundpathArray[1][0].filename='musicfiles/" + musicMd5
					+ "';\r\n");
			pw.write("soundpathArray[1][0].playtime =0;\r\n");
			pw.close();
			pw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes files only, recursing into subfolders; the folders themselves remain.
	 */
	void tempDelete(String path) {
		File file = new File(path);
		if (file.exists()) {
			File[] files = file.listFiles();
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

	/**
	 * Runs initData off the UI thread, then chooses the next step: a music check when the current
	 * music entry has music or a recording, or image upload straight away.
	 */
	class MyFileCopyAsyncTask extends AsyncTask<String, Integer, String> {
		private int chapterid;
		private String indexno;
		public MyFileCopyAsyncTask(int chapterid, String indexno) {
			this.chapterid = chapterid;
			this.indexno = indexno;
		}

		@Override
		protected void onPreExecute() {
			waitdialog = new WaitDialog(intance);
			waitdialog.setMessage("文件拷贝压缩...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return initData(String.valueOf(chapterid), indexno);
		}

		@Override
		protected void onPostExecute(String result) {
			waitdialog.dismiss();
			// A non-empty result is an error message from initData; it is shown and the upload
			// stops.
			if (result.length() != 0) {
				Toast.makeText(SceneShowActivity.this, result + "",
						Toast.LENGTH_LONG).show();
			} else {
				MusicInfo musicInfo = musicDao.getMusicInfo();
				if (musicInfo.ishasmusic == 1 || musicInfo.isrecorder ==1) {
					int uid = normalInfo
							.getUserUid(SceneShowActivity.this);
					waitdialog = new WaitDialog(intance);
					waitdialog.setMessage("校验音乐文件中...");
					// Asks the server whether the music file named musicMd5 already exists for
					// this uid.
					MusicTask task = new MusicTask(
							String.valueOf(chapterid), indexno + "");
					task.execute("http://api.service.example:8080/jmcomicv2/v1/recorder/comfileexists.json",
									uid + "", musicMd5);
				}else{
					ChuLiImage(chapterid, Integer.valueOf(indexno));
				}
				super.onPostExecute(result);
			}
		}
	}

	class MusicTask extends AsyncTask<String, Integer, String> {
		private String chapterid, indexno;

		public MusicTask(String chapterid, String indexno) {
			this.chapterid = chapterid;
			this.indexno = indexno;
		}

		@Override
		protected String doInBackground(String... params) {
			// Request kind 20 of RemoteManager; there is no try here, unlike MySceneAsyncTask.
			return new RemoteManager().getRemoteData(20, params);
		}

		@Override
		protected void onPostExecute(String result) {
			waitdialog.dismiss();
			// Failures change next_buttonF's text so the user can tap it to upload again.
			if (result == null) {
				next_buttonF.setText("您当前的网络错误,重新上传");
				Toast.makeText(SceneShowActivity.this, "请检查您当前的网络",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						next_buttonF.setText("服务器错误,请重新上传");
						Toast.makeText(SceneShowActivity.this, "服务器错误",
								Toast.LENGTH_SHORT).show();
						return;
					}
					boolean isfileexists = jsonObject
							.getBoolean("fileexists");
					// When the server lacks the file, it is uploaded first. The handler's case 202
					// resumes ChuLiImage with the chapter and index taken from arg1 and arg2.
					if (!isfileexists) {
							post = new HttpMusicMultipartPost(
									SceneShowActivity.this, "/mnt/sdcard/9man/mcomics/musicfiles/"
											+ musicMd5, chapterid, indexno,
									handler);
							post.execute();
					} else {// 开始正式上传图片数据
						ChuLiImage(Integer.valueOf(chapterid),
								Integer.valueOf(indexno));
					}
				} catch (Exception e) {
					e.printStackTrace();
					next_buttonF.setText("服务器错误,请重新上传");
					Toast.makeText(SceneShowActivity.this, "服务器错误",
							Toast.LENGTH_SHORT).show();
				}

				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Handles one step per call, chosen by the "diy_currentImage" counter. Steps 0 to
	 * files.length−1 are images, and the last step uploads diy0.zip, so the total is files.length
	 * + 1.
	 */
	void ChuLiImage(int chapterid, int indexno) {
		int currentcount = diyData.getIntegerData(intance,
				"diy_currentImage", 0);
		String[] files = imagepaths.split(";");
		if (pd == null) {
			pd = new UploadDialog(intance);
			// For example, counter 2 with 4 images gives 2*100/5 = 40 percent.
			pd.setProgress((currentcount * 100) / (files.length + 1));
			// Cancelling dismisses and clears pd and cancels any running check or upload task.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					dialogInterface.dismiss();
					if (pd != null) {
						pd.dismiss();
					}
					pd = null;
					if (judgetask != null) {
						judgetask.cancel(true);
					}
					if (imagePost != null) {
						imagePost.cancel(true);
					}
				}
			});
		}
		int uid = normalInfo.getUserUid(this);
		String servpath = "/mnt/sdcard/9man/mcomics/recorder/" + uid + "/"
				+ chapterid + "/" + indexno + "/";
		// Equivalent to currentcount < files.length, meaning an image step rather than the zip
		// step.
		if (currentcount + 1 < files.length + 1) {
			String filepath = "/mnt/sdcard/9man/mcomics/" + files[currentcount];
			File file = new File(filepath);
			if (file.exists()) {
				// JudgeAsyncTask sends the uid and the image's file name, taken from the last path
				// segment, to the server.
				judgetask = new JudgeAsyncTask(filepath, files.length + 1,
						chapterid, indexno, handler, intance, pd);
				String[] filepaths = filepath.split("/");
				judgetask.execute(
						"http://api.service.example:8080/jmcomicv2/v1/recorder/userimageexist.json",
						String.valueOf(uid),
						filepaths[filepaths.length - 1]);
			} else {
				// A missing image is skipped: message 208 advances the counter without uploading
				// it.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("chapterid", chapterid);
				map.put("indexno", indexno);
				map.put("allcount", files.length + 1);
				Message message = Message.obtain();
				message.obj = map;
				message.what = 208;
				handler.sendMessage(message);
			}
		} else {
			// After every image step, the zip built by initData is uploaded along with the
			// selected template's info.
			SceneInfo sceneInfo = list.get(sceneposition);
			String filepath = servpath + "diy0.zip";
			imagePost = new HttpMultipartPost(intance, chapterid,
					indexno, musicMd5, files.length + 1, filepath,
					sceneInfo, handler);
			imagePost.execute();
		}
	}

	/**
	 * Collects each line containing "recorder/", from that text up to "';", each followed by ";".
	 * For example, "p='/mnt/.../mcomics/recorder/7/a.jpg';" gives "recorder/7/a.jpg;". A missing
	 * file gives "".
	 */
	String readImageSo(int chapterid, int indexno) {
		int uid = normalInfo.getUserUid(intance);
		String servpath = "/mnt/sdcard/9man/mcomics/recorder/" + uid + "/"
				+ chapterid + "/" + indexno + "/";
		StringBuffer sb = new StringBuffer();
		try {
			File file = new File(servpath + "modifyimagesarray_1000.so");
			InputStream in = new FileInputStream(file);
			BufferedReader rd = new BufferedReader(new InputStreamReader(in));
			try {
				String line = null;
				while ((line = rd.readLine()) != null) {
					if (line.contains("recorder/")) {
						line = line.substring(line.indexOf("recorder/"),
								line.indexOf("';"));
						sb.append(line + ";");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					rd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return sb.toString().trim();
	}

	@Override
	public void onBackPressed() {
		// After a successful upload, back returns to MainActivity; otherwise this screen closes
		// with a slide-out animation.
		boolean flag = SharedPreferenceUtil.getInstance().getBooleanValue(this,
				"isuploadsuccess");
		if (flag) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	private TextView title_text;
	HttpMusicMultipartPost post;
	/**
	 * Main-thread hub for the request callback and the upload tasks; each message code moves the
	 * upload to its next step.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 获取版本信息
				try {
					waitdialog.dismiss();
					String result = (String) msg.obj;
					String serverindexno = "";
					// A missing reply or code 0 counts as server index "0".
					if (result == null) {
						serverindexno = "0";
					} else {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 0) {
							serverindexno = "0";
						} else {
							JSONObject dataObject = jsonObject.getJSONArray(
									"datas").getJSONObject(0);
							serverindexno = dataObject.getString("maxindexno");
						}
					}
					String chapterid = String
							.valueOf(list.get(sceneposition).sceneid);
					String indexno = "";
					// The local index comes from diyDao, and is "0" when this chapter has no entry
					// or an empty one.
					if (!diyDao.diyIsFirstExist(chapterid)) {
						indexno = "0";
					} else {
						indexno = diyDao.getDiyIndexno(chapterid);
						if (indexno.length() == 0) {
							indexno = "0";
						}
					}

					int server_comicid = Integer.valueOf(serverindexno);
					int diydbcomicids = Integer.valueOf(indexno);
					int uploadindexno = 0;
					// The new index is one more than the larger of the server and local values;
					// for example, server 4 and local 2 give 5, and both 0 give 1.
					if (server_comicid > diydbcomicids) {
						uploadindexno = server_comicid + 1;
					} else if (server_comicid < diydbcomicids) {
						uploadindexno = diydbcomicids + 1;
					} else if (server_comicid == diydbcomicids) {
						uploadindexno = server_comicid + 1;
					}
					if (uploadindexno == 0) {
						uploadindexno = 1;
					}
					MyFileCopyAsyncTask task = new MyFileCopyAsyncTask(
							Integer.valueOf(chapterid), uploadindexno + "");
					task.execute();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(intance, "服务器返回错误", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 100:
				ChuliData();
				break;
			case 201:
				String result = (String) msg.obj;
				Toast.makeText(intance, "音乐上传失败,错误信息为:" + result,
						Toast.LENGTH_LONG).show();
				break;
			case 202:
				int chapterid2 = msg.arg1;
				int indexno2 = msg.arg2;
				// arg1 and arg2 carry the chapter and index, and the current image step is run
				// again.
				ChuLiImage(chapterid2, indexno2);
				break;
			case 204:
			case 206:
				Toast.makeText(intance, "上传失败,网络未连接或网络信号差",
						Toast.LENGTH_SHORT).show();
				// On failure the progress dialog is dropped, so a new upload starts with a fresh
				// one.
				pd.dismiss();
				pd = null;
				break;
			case 205:
			case 207:
				Toast.makeText(intance, "服务器返回错误", Toast.LENGTH_SHORT)
						.show();
				pd.dismiss();
				pd = null;
				break;
			case 208:
				// Advances past the current step on a worker thread, which then posts message 350.
				HashMap<String, Object> maps = (HashMap<String, Object>) msg.obj;
				int allcount = (Integer) maps.get("allcount");
				int currentcount = diyData.getIntegerData(intance,
						"diy_currentImage", 0);
				MyProcessThread processThread = new MyProcessThread(maps);
				processThread.start();
				break;
			case 209:
				// Uploads a single image file whose path comes in the message map, for the
				// selected template.
				SceneInfo sceneInfo = list.get(sceneposition);
				// 真正是上传图片
				int currentcount2 = diyData.getIntegerData(intance,
						"diy_currentImage", 0);
				HashMap<String, Object> map2 = (HashMap<String, Object>) msg.obj;
				int chapterid3 = (Integer) map2.get("chapterid");
				int indexno3 = (Integer) map2.get("indexno");
				int allcount2 = (Integer) map2.get("allcount");
				String filepath = (String) map2.get("filepath");
				imagePost = new HttpMultipartPost(intance, chapterid3,
						indexno3, musicMd5, allcount2, filepath,
						sceneInfo, handler);
				imagePost.execute();
				break;
			case 350:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				int allcount3 = (Integer) map.get("allcount");
				int currentcount3 = diyData.getIntegerData(intance,
						"diy_currentImage", 0);
				int chapterid4 = (Integer) map.get("chapterid");
				int indexno4 = (Integer) map.get("indexno");

				// Continues while the counter is below allcount. With 3 images allcount is 4:
				// counters 0–2 pick images, 3 uploads the zip, and reaching 4 ends the run.
				if (currentcount3 < allcount3) {
					ChuLiImage(chapterid4, indexno4);
				} else {
					pd.dismiss();
					// On completion it clears the stored draft, adds one to the user's MV count,
					// sets the upload flag, swaps the buttons and starts the cover task with the
					// step map.
					ClearSharedPreferences preferences = new ClearSharedPreferences(intance);
					preferences.clean();
					Toast.makeText(intance, "MV上传成功", Toast.LENGTH_SHORT).show();
					UserInfo userInfo = UserDao.getInstan(intance).readUser(GetNormalInfo.getIntance().getUserUid(intance));
					UserDao.getInstan(intance).updateMVCount(userInfo.chapterscount +1, GetNormalInfo.getIntance().getUserUid(intance));
					SharedPreferenceUtil.getInstance().setBooleanValue(
							intance, "isuploadsuccess", true);
					next_buttonF.setVisibility(View.GONE);
					next_diybtn.setVisibility(View.VISIBLE);
					GetCoverAsyncTask task = new GetCoverAsyncTask(intance,
							map);
					task.execute();
				}
				break;
			default:
				break;
			}
		}
	};

	class MyProcessThread extends Thread {
		private HashMap<String, Object> map;

		public MyProcessThread(HashMap<String, Object> map) {
			this.map = map;
		}

		/**
		 * Runs off the UI thread. For example, counter 1 with allcount 5 sets progress to 40 and
		 * stores 2, then waits 170 ms before posting 350.
		 */
		public void run() {
			int allcount = (Integer) map.get("allcount");
			int currentcount = diyData.getIntegerData(intance,
					"diy_currentImage", 0);
			pd.setProgress((((currentcount + 1) * 100) / allcount));
			diyData.insertIntegerData(intance, "diy_currentImage",
					currentcount + 1);
			try {
				Thread.sleep(170);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message message = Message.obtain();
			message.what = 350;
			message.obj = map;
			handler.sendMessage(message);
			super.run();
		}
	};

	class MyItemClickListenerImpl implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Taps are ignored while a load is shown. With an empty list and nothing loading, only
			// a "no data" toast appears and nothing is fetched.
			if (loadView.getVisibility() == View.VISIBLE) {
				Toast.makeText(SceneShowActivity.this, "数据正在加载中,请稍后",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (list.size() == 0 && loadView.getVisibility() != View.VISIBLE) {
				Toast.makeText(SceneShowActivity.this, "暂无数据",
						Toast.LENGTH_SHORT).show();
			} else {
				reload_btn.setVisibility(View.GONE);
				animationDrawable.start();
				loadView.setVisibility(View.VISIBLE);
				// A new empty list is assigned before the refetch, so the results do not add to
				// the old entries.
				list = new ArrayList<SceneInfo>();
				if (position == 0) {
					MySceneAsyncTask detailAsyncTask = new MySceneAsyncTask(2);
					detailAsyncTask.execute("http://api.service.example:8080/jmcomicv2/v2/appclient/data_infos.json", "101502");
					diyData.insertIntegerData(SceneShowActivity.this,
							"diy_mobanname", 2);
				} else {
					MySceneAsyncTask detailAsyncTask = new MySceneAsyncTask(2);
					detailAsyncTask.execute("http://api.service.example:8080/jmcomicv2/v2/appclient/data_infos.json", "101501");
					diyData.insertIntegerData(SceneShowActivity.this,
							"diy_mobanname", 1);
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		}
	}

	class Mythread extends Thread {
		private String chapterid;

		public Mythread(String chapterid) {
			this.chapterid = chapterid;
		}

		@Override
		public void run() {
			// Sends the login uid and chosen chapter as query_id. Request id 1 is returned by the
			// callback as the message code, which lands in handler case 1.
			int uid = Integer.valueOf(normalInfo
					.getUserUid(SceneShowActivity.this));
			Map<String, String> map = new HashMap<String, String>();
			map.put("aid", "YOUR_APP_ID");
			map.put("login_uid", uid + "");
			map.put("query_id", chapterid + "");
			AnsynHttpRequest
					.requestByPost(
							SceneShowActivity.this,
							"http://api.service.example:8080/jmcomicv2/v2/appclient/data_infos.json",
							callbackData, 1, map, false,false);
			super.run();
		}
	}

	/**
	 * Forwards each reply to the handler with the request id as the message code, so every request
	 * id maps to a handler case.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(String data, int url) {
			Message message = Message.obtain();
			message.what = url;
			message.obj = data;
			handler.sendMessage(message);
		}
	};

	/**
	 * Set in onCreate and reused as the Context wherever the inner tasks and handler need one.
	 */
	private static SceneShowActivity intance;

}
