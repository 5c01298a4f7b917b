/*
 * Lets the user choose where in the current scene a video goes: before it, in it, or after it.
 * onCreate reads the scene number and stores FROM_TYPE as 1. Each position then shows an icon that
 * depends on whether the scene already holds a video there. Tapping a position stores its code
 * under BF_IN_AF and opens a warning dialog, and the dialog's confirm button opens
 * VideoChooseActivity. The instance is kept in a static field from onCreate until onDestroy so
 * other screens can reach it.
 */
package com.norrorix.album.store.a.video.high;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.video.VideoHighHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 选择输入点，输出点
 * 
 */
public class VideoInBfAfActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in getIntentData and set back to null in onDestroy.
	 */
	public static VideoInBfAfActivity mIntance;// 当前页面实例

	public static VideoInBfAfActivity getIntance() {
		return mIntance;
	}

	private RelativeLayout mBack_View;// 返回按钮
	private LinearLayout mBefore_View, mIn_View, mAfter_View;
	private ImageView mBefore_Image, mIn_Image, mAfter_Image;
	/**
	 * Style file path, passed to VideoHighHelper together with the scene number to look up the
	 * videos already added.
	 */
	private String TEMP_STYLE_FILE;
	private int mSceneName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_video2);
		getIntentData();
		initUI();
		addEventListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
	}

	private void getIntentData() {
		mIntance = this;
		TEMP_STYLE_FILE = ConstansInfo.getTEMP_STYLE_FILE(this);
		// The scene number is stored as text and defaults to "0" when absent. A default of 0 hides
		// the before option.
		mSceneName = Integer.parseInt(FileStorageXML.readXmlFile(
				VideoInBfAfActivity.this, "DiyMV", "nowscenename", "0"));
		FileStorageXML.saveXmlFile(VideoInBfAfActivity.this, "VIDEO",
				"FROM_TYPE", 1);
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mBefore_View = (LinearLayout) findViewById(R.id.before_view);
		mIn_View = (LinearLayout) findViewById(R.id.in_view);
		mAfter_View = (LinearLayout) findViewById(R.id.after_view);
		mBefore_Image = (ImageView) findViewById(R.id.before_image);
		mIn_Image = (ImageView) findViewById(R.id.in_image);
		mAfter_Image = (ImageView) findViewById(R.id.after_image);
		// 只有第一个场景可以在前面添加视频
		if (mSceneName != 1) {
			mBefore_View.setVisibility(View.GONE);
		}
		// The icons are set here from the stored video list when the screen is created.
		flushBitmap();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mBefore_View.setOnClickListener(this);
		mIn_View.setOnClickListener(this);
		mAfter_View.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.before_view:
			case R.id.in_view:
			case R.id.after_view:
				final NormalDialog mNormalDialog = new NormalDialog(this);
				// The tapped position is saved before the dialog opens, so it stays stored even if
				// the user cancels.
				saveVideolocation(v.getId());
				mNormalDialog.setMessage(R.string.video_warning);
				mNormalDialog.setTitle(R.string.warning);
				mNormalDialog.setPositiveButton(R.string.jm_sure_str,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mNormalDialog.dismiss();
								if (!FastClickUtil.isFastDoubleClick()) {
									saveVideolocation(v.getId());
									startActivity(new Intent(
											VideoInBfAfActivity.this,
											VideoChooseActivity.class));
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
								}

							}
						});
				mNormalDialog.setNegativeButton(R.string.jm_cancel_str,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mNormalDialog.dismiss();

							}
						});
				break;
			default:
				break;
			}
		}
	}

	private void saveVideolocation(int resid) {
		// Codes 0, 1 and 2 match the locations that videoHasAdd checks for before, in and after.
		switch (resid) {
		case R.id.before_view:
			FileStorageXML.saveXmlFile(VideoInBfAfActivity.this, "VIDEO",
					"BF_IN_AF", 0);
			break;
		case R.id.in_view:
			FileStorageXML.saveXmlFile(VideoInBfAfActivity.this, "VIDEO",
					"BF_IN_AF", 1);
			break;
		case R.id.after_view:
			FileStorageXML.saveXmlFile(VideoInBfAfActivity.this, "VIDEO",
					"BF_IN_AF", 2);
			break;
		default:
			break;
		}
	}

	/** 刷新显示 */
	private void flushBitmap() {
		// A position that already has a video shows its plus icon; otherwise it shows its add
		// icon.
		if (videoHasAdd(0)) {
			mBefore_Image.setImageResource(R.mipmap.before_plus);
		} else {
			mBefore_Image.setImageResource(R.mipmap.before_add);
		}
		if (videoHasAdd(1)) {
			mIn_Image.setImageResource(R.mipmap.in_plus);
		} else {
			mIn_Image.setImageResource(R.mipmap.in_add);
		}
		if (videoHasAdd(2)) {
			mAfter_Image.setImageResource(R.mipmap.after_plus);
		} else {
			mAfter_Image.setImageResource(R.mipmap.after_add);
		}
	}

	/** 判断这个位置有没有添加视频 */
	private boolean videoHasAdd(int location) {
		// The list is fetched again on every call, so one refresh does three lookups. A null list
		// counts as no video at any position.
		ArrayList<Integer> addedvideo = VideoHighHelper.getInstant()
				.getAddedVideo(TEMP_STYLE_FILE, mSceneName);
		if (addedvideo != null) {
			for (int i = 0; i < addedvideo.size(); i++) {
				if (location == addedvideo.get(i)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
