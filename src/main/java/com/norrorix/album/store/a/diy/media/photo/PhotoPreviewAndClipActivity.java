/*
 * Shows the photos held by PhotoDao in a grid, paired with the template slots that can be
 * replaced, and lets the user crop the photos whose slot requires clipping before the set is
 * handed to SpecialTemplateActivity. onCreate reads the user id, the per-user folder and the
 * template list from the intent. It then filters that list into datalist1 and binds the adapter.
 * Cropping happens outside this class: it reports back through a stored flag that onRestart
 * applies to the photo at currentposition, which is set through setPosition. On confirm, photos
 * that need no crop are re-saved into the user folder under new names, the picker screen is
 * closed, and the photos and slots go to SpecialTemplateActivity.
 */
package com.norrorix.album.store.a.diy.media.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.media.SpecialTemplateActivity;
import com.norrorix.album.store.adapter.diy.media.AllphotoGridViewAdapter;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.TemplateDetialData;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.fileutil.MD5Util;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoPreviewAndClipActivity extends Activity implements View.OnClickListener {
	int loginUid;
	/**
	 * Per-user folder path ending in a slash; saved and cropped photo paths are built from it, and
	 * isAllCliped treats any path inside it as already processed.
	 */
	String mRecorderPath;

	GridView gv_top;

	Button btn_upload;
	RelativeLayout back_view;

	AllphotoGridViewAdapter adapter;
	/**
	 * Index of the photo being cropped, set through setPosition; -1 means none, and then onRestart
	 * ignores a crop result.
	 */
	int currentposition = -1;
	TextView tv_title;
	ArrayList<PhotoInfo> list;
	TextView tv_top;
	private ArrayList<TemplateDetialData> datalist = new ArrayList<>();
	/**
	 * Only the template entries whose iscanreplace is 1, filled by dealDatalist; entry i is
	 * treated as the slot for photo i in list.
	 */
	private ArrayList<TemplateDetialData> datalist1 = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allphotopreview);
		initUI();
		setData();
		addEventlistener();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The crop result arrives through a stored flag, which is reset to false before use so the
		// same crop is applied at most once.
		boolean result = FileStorageXML.readXmlFile(this, "CROPIMGNAME", "cropimg_return", Boolean.valueOf(false));
		if (result) {
			FileStorageXML.saveXmlFile(this, "CROPIMGNAME", "cropimg_return", Boolean.valueOf(false));
			String cropname = FileStorageXML.readXmlFile(this, "CROPIMGNAME", "cropimgname", "");
			String cropimgpath = mRecorderPath + cropname;
			if (currentposition != -1) {
				list.get(currentposition).mSecondPath = cropimgpath;
				list.get(currentposition).mFileName = cropname;
				adapter.notifyDataSetChanged();
			}
		}
	}

	static PhotoPreviewAndClipActivity minstance;

	void initUI() {
		minstance = this;
		loginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		mRecorderPath = ConstansInfo.getRECORDER_FILE(this) + loginUid + "/";
		datalist = (ArrayList<TemplateDetialData>) getIntent().getSerializableExtra("datalist");
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		tv_top = (TextView) findViewById(R.id.text_top);
		btn_upload = (Button) findViewById(R.id.btn_allphoto);
		gv_top = (GridView) findViewById(R.id.grid_top);
		tv_title = (TextView) findViewById(R.id.title_text);
		tv_title.setText("预览已选照片");
	}

	void addEventlistener() {
		back_view.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
	}

	void setData() {
		dealDatalist();
		list = PhotoDao.getInstan(this).getPhotoList();
		adapter = new AllphotoGridViewAdapter(this, list, true, datalist1);
		gv_top.setAdapter(adapter);
		// The top hint is hidden when no slot requires clipping.
		if (!needclip()) {
			tv_top.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.btn_allphoto:
			// Three outcomes. If no slot needs clipping, every photo is copied into the user
			// folder. If every slot needs clipping and all are cropped, the list is passed on as
			// is. If the slots are mixed, only photos of non-clipping slots are copied, because
			// cropped ones already sit in the folder.
			if (!needclip()) {
				for (int i = 0; i < list.size(); i++) {
					DisplayImageOptions options2 = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).build();
					Bitmap bit2 = ImageLoader.getInstance().loadImageSync("file://" + list.get(i).mSecondPath, options2);
					// The name is the MD5 of the current time in milliseconds and the photo index, so
					// saves in the same millisecond still get distinct names.
					String time = MD5Util.encode(String.valueOf(System.currentTimeMillis()) + "_" + i);
					// Saved into the folder without its trailing slash, then recorded as
					// mRecorderPath plus the name, which is that same folder with the slash added.
					PhotoFileCopyUtils.getIntance().savePicInLocal(bit2, ConstansInfo.getRECORDER_FILE(this) + loginUid, time, 2);
					list.get(i).mSecondPath = mRecorderPath + time;
					list.get(i).mFileName = time;
				}
				// Closes the picker screen if one is registered, then hands the updated photos and
				// slots to the template screen.
				if (MediaAllPhotoMainActivity.getIntance() != null)
					MediaAllPhotoMainActivity.getIntance().finish();
				SpecialTemplateActivity.getinstance().setlist(list, datalist1);
				finish();
			} else {
				// A toast asks the user to finish cropping every picture, and nothing is passed
				// on.
				if (isAllCliped()) {
					if (isAllneedClip()) {
						if (MediaAllPhotoMainActivity.getIntance() != null)
							MediaAllPhotoMainActivity.getIntance().finish();
						SpecialTemplateActivity.getinstance().setlist(list, datalist1);
						finish();
						return;
					}
					for (int i = 0; i < datalist1.size(); i++) {
						if (datalist1.get(i).getClipping() != 1) {
							DisplayImageOptions options2 = new DisplayImageOptions.Builder().cacheInMemory(false)
									.cacheOnDisc(true).build();
							Bitmap bit2 = ImageLoader.getInstance().loadImageSync("file://" + list.get(i).mSecondPath,
									options2);
							String time = MD5Util.encode(String.valueOf(System.currentTimeMillis()) + "_" + i);
							PhotoFileCopyUtils.getIntance().savePicInLocal(bit2,
									ConstansInfo.getRECORDER_FILE(this) + loginUid, time, 2);
							list.get(i).mFileName = time;
							list.get(i).mSecondPath = mRecorderPath + time;
						}
					}
					if (MediaAllPhotoMainActivity.getIntance() != null)
						MediaAllPhotoMainActivity.getIntance().finish();
					SpecialTemplateActivity.getinstance().setlist(list, datalist1);
					finish();
				} else {
					Util.toastMessage(this, "请完成所有图片的剪切");
				}
			}
			break;
		}

	}

	public static PhotoPreviewAndClipActivity getInstance() {
		return minstance;
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points at this instance, so a newer instance that has already
		// registered itself is kept.
		if (minstance == this) {
			minstance = null;
		}
		super.onDestroy();
	}

	public void setPosition(int position) {
		currentposition = position;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * True when every slot has clipping 1, and also for an empty slot list; it returns false at
	 * the first slot that does not.
	 */
	boolean isAllneedClip() {
		boolean needclip = true;
		for (int i = 0; i < datalist1.size(); i++) {
			if (datalist1.get(i).getClipping() != 1) {
				needclip = false;
				return needclip;
			} else {
				needclip = true;
			}
		}
		return needclip;
	}

	/**
	 * True as soon as one slot has clipping 1; false for an empty list.
	 */
	boolean needclip() {
		boolean needclip = false;
		for (int i = 0; i < datalist1.size(); i++) {
			if (datalist1.get(i).getClipping() == 1) {
				return true;
			}
		}
		return needclip;
	}

	/**
	 * Photo i is checked against slot i, so datalist1 needs an entry for each photo. A clipping
	 * slot counts as done once its path lies inside mRecorderPath, which is what onRestart sets
	 * after a crop.
	 */
	boolean isAllCliped() {
		boolean result = true;
		for (int i = 0; i < list.size(); i++) {
			if (datalist1.get(i).getClipping() == 1) {
				if (!list.get(i).mSecondPath.contains(mRecorderPath)) {
					return false;
				}
			}
		}
		return result;
	}

	/**
	 * Keeps replaceable entries in their original order; the adapter and the confirm logic index
	 * this filtered list by photo position.
	 */
	void dealDatalist() {
		for (int i = 0; i < datalist.size(); i++) {
			if (datalist.get(i).getIscanreplace() == 1) {
				datalist1.add(datalist.get(i));
			}
		}
	}
}
