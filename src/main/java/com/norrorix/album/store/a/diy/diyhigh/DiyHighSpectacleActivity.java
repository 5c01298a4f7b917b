/*
 * Shows a paged grid of templates fetched from the server, lets the user pick one, then prepares
 * the template's first page in a temp folder before moving on to the next step. Requests go
 * through getData, and TemplateActionBack fills comicList and decides whether the footer offers
 * more pages. Scrolling to the bottom triggers the next page. The bottom button starts a chain of
 * downloads whose result messages come back to the handler, which finally calls toNextActivity to
 * copy files and show the photo hint dialog. The static intance is set on create and cleared on
 * destroy, and the handler and callbacks check it so no work runs for a destroyed screen.
 */
package com.norrorix.album.store.a.diy.diyhigh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.DiyHighActivity;
import com.norrorix.album.store.adapter.diy.diyhigh.DiyHighSceneAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.bean.diyhigh.DiyHighSpectacleSoInfo;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.diyhigh.DownloadBGandStyle;
import com.norrorix.album.store.utils.diy.diyhigh.DownloadMainSo;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.album.store.utils.download.DownloadHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.FooterGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyHighSpectacleActivity extends Activity implements
		LoginCustomFilter, AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Built once when the class loads, with the load time appended; it tags every template request
	 * this screen sends.
	 */
	public static final String TAG = DiyHighSpectacleActivity.class
			.getSimpleName() + System.currentTimeMillis();

	private Button next_buttonF;
	private AnimationDrawable animationDrawable;
	private int loginuid;
	private RelativeLayout back_view;
	private RelativeLayout load_view;
	private FooterGridView scene_gridview;
	private DiyHighSceneAdapter adapter;

	public ArrayList<Comic> comicList = new ArrayList<Comic>();
	private int visibleItemCount;
	private int totalItemCount;
	private AnimationDrawable footerAnimationDrawable;
	/**
	 * True while a load-more request is in flight, so further scroll events do not send duplicate
	 * requests; onAfter resets it.
	 */
	private boolean loadFlags = false;

	/**
	 * 0 means the first page and full reload, 1 means append. showorhideFooterView sets it to 1
	 * once a full page of 20 arrives, and nothing here sets it back to 0.
	 */
	private int LOAD_MORE;
	private View footerView;

	private int footerViewHeight;

	private TextView title_text;
	private LinearLayout bottom_view;

	private WaitDialog waitDialog;

	public static DiyHighSpectacleActivity intance;

	private String mCOMIC_MODEL;
	private String mTEMP_FILE;
	private String mTEMP_STYLE_FILE;

	private ImageView reload_btn;

	/**
	 * Length of the last page received, not the list size; it is saved so the footer can be
	 * rebuilt after a restore.
	 */
	private int footerLen;

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (intance == null) {
				return;
			}
			switch (msg.what) {
			// The 10001 message is the completion code handed to DownloadMainSo.start in
			// downloadmianso. If the index so is now on disk, the background and style files are
			// fetched next; otherwise the main so download is started again.
			case 10001:
				String indexsofile = FileStorageXML.readXmlFile(intance,
						"DiyMV", "diy_indexsofile", "");
				String path = mCOMIC_MODEL + indexsofile;
				boolean isLocial = StartDiyHighActivityUtils.getInstant()
						.isLocial(path);
				if (isLocial) {
					// 后台MV DIY需要的BG SO 和Style So
					DownloadBGandStyle mBGandStyle = new DownloadBGandStyle(
							intance, handler, 1,
							indexsofile);
					mBGandStyle.start();
				}else{
					downloadmianso();
				}
				break;
			// Both failure and success first close the wait dialog and delete the download temp
			// directory, so no partial files remain for the next attempt.
			case -10000:
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				FileHelper.getIntance().deleteTemp(
						ConstansInfo.getDOWNLOAD_TEMP(intance));
				Toast.makeText(intance, "数据加载失败！！！", Toast.LENGTH_LONG)
						.show();
				break;
			case 10006:
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				FileHelper.getIntance().deleteTemp(
						ConstansInfo.getDOWNLOAD_TEMP(intance));
				// Only reached once the downloads report 10006, so the index, style and background
				// files that toNextActivity copies are expected to exist by then.
				toNextActivity();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_show);
		getIntentData();
		initUI();
		addEventListener();
		// A fresh start loads page one; after recreation, onRestoreInstanceState rebuilds the list
		// from the bundle instead of asking the server again.
		if (savedInstanceState == null) {
			getData();
		}
	}

	private void getData() {
		// Only the first load hides the grid behind the full-screen spinner; a load-more keeps the
		// grid visible and uses the footer spinner.
		if (LOAD_MORE == 0) {
			scene_gridview.setVisibility(View.INVISIBLE);
			load_view.setVisibility(View.VISIBLE);
			animationDrawable.start();
			reload_btn.setVisibility(View.GONE);
		}
		loginuid = DiyData.getIntance().getIntegerData(
				DiyHighSpectacleActivity.this, "loginuid", 0);
		// With no stored uid nothing is requested; loginSuccessful calls getData again once a uid
		// is known.
		if (loginuid != 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("loginuid", loginuid + "");
			// The row offset is the current list size, so paging follows what is held. For
			// example, after two full pages startrow is 40, with 20 rows per request.
			map.put("startrow",
					LOAD_MORE == 0 ? "0" : String.valueOf(comicList.size()));
			map.put("querynum", String.valueOf(20));
			OkHttpUtils
					.post()
					.url(Util.GetRightUrl2("TemplateAction_allTemplatesByTime",
							DiyHighSpectacleActivity.this)).params(map).tag(TAG)
					.build().execute(new TemplateActionBack());
		}

	}

	private void getIntentData() {
		intance = DiyHighSpectacleActivity.this;
		mCOMIC_MODEL = ConstansInfo.getCOMIC_MODEL(intance);
		mTEMP_FILE = ConstansInfo.getTEMP_FILE(intance);
		mTEMP_STYLE_FILE = ConstansInfo.getTEMP_STYLE_FILE(intance);
	}

	private void initUI() {
		back_view = (RelativeLayout) this.findViewById(R.id.back_view);

		title_text = (TextView) this.findViewById(R.id.title_text);
		title_text.setText(R.string.jm_template_choose_str);

		bottom_view = (LinearLayout) findViewById(R.id.bottom_view);
		next_buttonF = (Button) findViewById(R.id.next_buttonF);
		next_buttonF.setText(R.string.jm_next_str);

		load_view = (RelativeLayout) findViewById(R.id.load_view);
		reload_btn = (ImageView) this.findViewById(R.id.reload_btn);
		animationDrawable = (AnimationDrawable) ((ImageView) this
				.findViewById(R.id.loadImage)).getDrawable();

		scene_gridview = (FooterGridView) findViewById(R.id.gridView);
		// The footer is added only once. Its 60dp height is converted to pixels (120px at density
		// 2.0) so the footer can be hidden with a negative top padding of that size.
		if (scene_gridview.getFooterViewCount() == 0) {
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			footerView = getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView
					.findViewById(R.id.load_progressBar)).getDrawable();
			scene_gridview.addFooterView(footerView);
			showorhideFooterView(0);
		}

	}

	private void showUI() {
		scene_gridview.setVisibility(View.VISIBLE);
		// A new adapter is built on every first-page load or restore, so it always wraps the
		// current comicList instance, which the restore replaces.
		adapter = new DiyHighSceneAdapter(comicList, this);
		scene_gridview.setAdapter(adapter);
	}

	private void addEventListener() {
		// The image loader pauses while scrolling and flinging, and scroll events are still passed
		// on to this activity for paging.
		scene_gridview.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true, this));
		back_view.setOnClickListener(this);
		bottom_view.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
	}

	private class TemplateActionBack extends StringCallback {

		@Override
		public void onAfter() {
			loadFlags = false;
			load_view.setVisibility(View.GONE);
			animationDrawable.stop();
			footerAnimationDrawable.stop();
		}

		@Override
		public void onError(Call call, Exception e) {
			if (intance != null && !intance.isFinishing()) {
				// The reload button is shown only when the first page failed; a failed load-more
				// just shows the toast.
				if (LOAD_MORE == 0) {
					reload_btn.setVisibility(View.VISIBLE);
				}
				Util.toastMessage(intance, R.string.jm_net_is_not_connect_str);
			}

		}

		@Override
		public void onResponse(String result) {
			try {
				if (intance != null && !intance.isFinishing()) {
					JSONObject jsonObject = new JSONObject(result);
					int errorcode = jsonObject.getInt("code");
					// A code of 0 is handled as a busy server: no list change, and the reload
					// button for a first page.
					if (errorcode == 0) {
						if (LOAD_MORE == 0) {
							reload_btn.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(intance, R.string.jm_server_busy_str);
						return;
					}
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					footerLen = jsonArray.length();
					if (LOAD_MORE == 0) {
						// The list is cleared only for a first-page load, so a reload replaces the
						// entries and a load-more appends to them.
						comicList.clear();
					}
					DiyHelper.getIntance().showSerialInfo(jsonArray, intance,
							comicList);
					if (LOAD_MORE == 0) {
						showUI();
					} else {
						adapter.notifyDataSetChanged();
					}
					// Passing the page length, not the list size, makes the footer reflect whether
					// the server may have more.
					showorhideFooterView(jsonArray.length());
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (LOAD_MORE == 0 && intance != null && !intance.isFinishing()) {
					reload_btn.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	private void showorhideFooterView(int len) {
		// The footer appears only for a non-empty page that is an exact multiple of 20. A page of
		// 20 shows it and sets LOAD_MORE, while 7 or 0 hides it and ends paging.
		if (len == 0 || len % 20 != 0) {
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		} else {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		}
	}

	private void downloadmianso() {
		// The index so file name comes from the stored DiyMV setting; its completion arrives as
		// message 10001.
		String indexSoFile = FileStorageXML.readXmlFile(intance, "DiyMV",
				"diy_indexsofile", "");
		// 下载主so
		DownloadMainSo downloadMainSo = new DownloadMainSo(intance,
				handler);
		downloadMainSo.start(indexSoFile, 10001);
	}

	private void toNextActivity() {
		String sopath = FileStorageXML.readXmlFile(intance, "DiyMV",
				"diy_indexsofile", "");
		// 读取出当前的index so 中所有的页数信息
		ArrayList<DiyHighSpectacleSoInfo> soinfos = new ArrayList<DiyHighSpectacleSoInfo>();
		// This needs at least one page in the index so, since only the first entry is used.
		soinfos = StartDiyHighActivityUtils.getInstant().getSpectacleSo(
				mCOMIC_MODEL + sopath);
		DiyHighSpectacleSoInfo diyHighSpectacleSoInfo = new DiyHighSpectacleSoInfo();
		// 整理出第一页的Style和BG的Path
		diyHighSpectacleSoInfo = soinfos.get(0);
		// Page one's style file is copied under the name s1.so and processed as page "1" before
		// prefectPicNum reads the photo count for that page.
		FileHelper.getIntance().copyFile(
				mCOMIC_MODEL + diyHighSpectacleSoInfo.style
						+ diyHighSpectacleSoInfo.file,
				mTEMP_FILE + "style/s1.so");
		// 处理Style so
		StartDiyHighActivityUtils.getInstant().chuliso(mTEMP_STYLE_FILE, "1",
				intance);
		FileHelper.getIntance().copyFile(
				mCOMIC_MODEL + diyHighSpectacleSoInfo.bg
						+ diyHighSpectacleSoInfo.file,
				mTEMP_FILE + "bg/1.so");
		// The index so itself is copied into the temp folder under its own relative path.
		FileHelper.getIntance().copyFile(mCOMIC_MODEL + sopath,
				mTEMP_FILE + sopath);
		int photo = StartDiyHighActivityUtils.getInstant().prefectPicNum(
				mTEMP_STYLE_FILE, "1");
		String remindMsg;
		// A count of 0 tells the user page one takes no photos; otherwise the best count is shown,
		// for example 3 photos for page one.
		if (photo == 0) {
			remindMsg = "当前页不可添加照片，请到下一页再添加照片。";
		} else {
			remindMsg = "高级DIY可以添加多个页，当前第1页"
					+ photo + "张照片效果最佳。";
		}
		final NormalDialogTo normalDialogTo = new NormalDialogTo(intance);
		normalDialogTo.setMessage(remindMsg);
		normalDialogTo.setTitle("温馨提示");
		final int perfectPic = photo;
		normalDialogTo.setNegativeButton("下一页",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no photo slot the editor opens directly with flag 5 and
						// whichActivity 0, and this screen closes. Otherwise photo selection opens
						// with from set to 10010.
						if (perfectPic == 0) {
							DiyData.getIntance().insertIntegerData(
									intance, "flag", 5);
							FileStorageXML.saveXmlFile(
									intance, "DiyMV",
									"whichActivity", 0);
							startActivity(new Intent(
									intance,
									DiyHighActivity.class));
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							onBackPressed();
						} else {
							Intent intent = new Intent(intance,
									DiyHighPhotoCategoryActivity.class);
							normalDialogTo.dismiss();
							intent.putExtra("from", 10010);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}
				});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("comicList", comicList);
		outState.putInt("loginuid", loginuid);
		outState.putInt("footerLen", footerLen);
		outState.putInt("LOAD_MORE", LOAD_MORE);
		// The grid's own state is saved so the scroll position returns after recreation.
		outState.putParcelable("keepPos", scene_gridview.onSaveInstanceState());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DownloadHelper.getIntance().isVedioNeedDownload(this);
		comicList = (ArrayList<Comic>) savedInstanceState
				.getSerializable("comicList");
		loginuid = savedInstanceState.getInt("loginuid");
		footerLen = savedInstanceState.getInt("footerLen");
		// LOAD_MORE is restored before showorhideFooterView, which can set it to 1 again if the
		// saved page was full.
		LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");
		showUI();
		showorhideFooterView(footerLen);
		scene_gridview.onRestoreInstanceState(savedInstanceState
				.getParcelable("keepPos"));
	}

	@Override
	public void loginSuccessful(UserInfo userInfo) {
		loginuid = DiyData.getIntance().getIntegerData(
				DiyHighSpectacleActivity.this, "loginuid", 0);
		// A uid of 0 after login means the uid could not be obtained, so the first-load spinner is
		// replaced by the reload button.
		if (loginuid == 0) {// 代表没有网络或者获取uid失败
			load_view.setVisibility(View.GONE);
			animationDrawable.stop();
			reload_btn.setVisibility(View.VISIBLE);
			Util.toastMessage(this, R.string.jm_net_is_not_connect_str);
		} else {// 获取数据显示
			getData();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This stores one past the last visible position, not the count. For example, first 12 and
		// 9 visible give 21, which equals a total of 21 (20 items plus footer) at the bottom.
		this.visibleItemCount = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A page is requested only when scrolling stops at the very bottom, the footer shows more
		// may exist, and no load is running.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleItemCount == totalItemCount
				&& footerView.getVisibility() == View.VISIBLE && !loadFlags) {
			loadFlags = true;
			footerAnimationDrawable.start();
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that come too quickly after the previous one are ignored for all buttons.
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.bottom_view:
				int position = FileStorageXML.readXmlFile(intance, "DiyMV",
						"diy_sceneposition", -1);
				// A position of -1 means no template was chosen yet, so a hint dialog is shown
				// instead.
				if (position != -1) {
					DiyData.getIntance().insertIntegerData(intance, "flag", 5);
					FileStorageXML.saveXmlFile(intance, "DiyMV", "nowscenename", "1");
					// The wait dialog is created before the download starts so the handler's
					// result cases can dismiss it.
					waitDialog = new WaitDialog(intance);
					waitDialog.setMessage(R.string.jm_download_scene_dialog_str);
					downloadmianso();
				} else {
					final NormalDialogTo dialogTo = new NormalDialogTo(intance);
					dialogTo.setMessage("请先选择模版（*^o^*）!");
					dialogTo.setTitle("温馨提示");
					dialogTo.setNegativeButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogTo.dismiss();
						}
					});
				}
				break;

			case R.id.reload_btn:
				getData();
				break;
			default:
				break;
			}
		}
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		// The static reference is cleared only if it still points to this instance, so a newer
		// instance's reference is left alone.
		if (intance == this) {
			intance = null;
		}
		super.onDestroy();
	}

}
