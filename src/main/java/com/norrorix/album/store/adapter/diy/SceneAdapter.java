/*
 * Shows template scenes (Comic items) as rows, marks the one stored as current, and on tap records
 * the choice and offers follow-up actions. A tap goes through MyLayoutClickImpl, which updates
 * selection keys in DiyData, removes stale .so files from the temp folder and, for normal
 * templates, builds a dialog. Each dialog button calls getText with an action code; getText keeps
 * the code in mDialogType and starts GetParentThread with this adapter as its TextEditCustomFilter
 * callback. getTextEditSuccess then reads mDialogType to pick the next step, and getTextEditFail
 * closes the wait dialog.
 */
package com.norrorix.album.store.adapter.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.TextEditingActivity;
import com.norrorix.album.store.a.diy.bgphoto.BgPhotoMainActivity;
import com.norrorix.album.store.a.video.normal.VideoAddActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.PreviewDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.diy.textedit.GetParentThread;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

public class SceneAdapter extends BaseAdapter implements TextEditCustomFilter {
	/**
	 * Rows to show; the constructor replaces this with the caller's own list, so changes to it
	 * appear after notifyDataSetChanged.
	 */
	private ArrayList<Comic> mComicList = new ArrayList<Comic>();
	private Context mContext;
	private DisplayImageOptions mOptions;
	private WaitDialog mWaitDialog;
	/**
	 * mTEMP_FILE is the temp folder path handed to GetParentThread; mTypeURL is compared with the
	 * normal-templates URL to decide whether a tap opens a dialog.
	 */
	private String mTEMP_FILE, mTypeURL;
	/**
	 * mViewIndex is passed to TemplateDao when a template is recorded; mDialogType holds the last
	 * action code (1 to 4) that getTextEditSuccess acts on.
	 */
	private int mViewIndex, mDialogType;

	@Override
	public int getCount() {
		return mComicList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mComicList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public SceneAdapter(Context context, ArrayList<Comic> comiclist,
			String typeurl, int viewIndex) {
		mContext = context;
		mTEMP_FILE = ConstansInfo.getTEMP_FILE(context);
		mComicList = comiclist;
		mTypeURL = typeurl;
		mViewIndex = viewIndex;
		// Built once and reused for every row, with jm_image_bg_default shown until a cover loads.
		mOptions = ImageLoadUtil
				.getIntance()
				.initImgOptinos(R.drawable.jm_image_bg_default, true, true,
						false, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comic comic = mComicList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_scene_show_item, null);
			viewHolder.sceneImageView = (ImageView) convertView
					.findViewById(R.id.scene_cover_imageView);
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.scene_name_textView);
			viewHolder.chooseImageView = (ImageView) convertView
					.findViewById(R.id.choose_imageView);
			viewHolder.iconImageView = (ImageView) convertView
					.findViewById(R.id.iconImageView);
			viewHolder.diytextImageView = (ImageView) convertView
					.findViewById(R.id.diytextImageView);
			viewHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The image view's tag remembers the URL last requested for it, so a recycled row that
		// already shows this cover is not loaded again.
		if (!comic.fullcoverimg.equals(viewHolder.sceneImageView.getTag())) {
			viewHolder.sceneImageView.setTag(comic.fullcoverimg);
				if (!comic.fullcoverimg.endsWith("/")
						&& comic.fullcoverimg.length() > 0) {
					ImageLoader.getInstance().displayImage(comic.fullcoverimg,
							viewHolder.sceneImageView, mOptions);
				}
		}

		viewHolder.nameTextView.setText(comic.title);

		// With no stored "templateid" the default 0 applies, so a comic whose templateid is 0
		// would then be marked; the marked cover also gets a translucent dark tint.
		if (DiyData.getIntance().getIntegerData(mContext, "templateid", 0) == comic.templateid) {
			viewHolder.chooseImageView.setVisibility(View.VISIBLE);
			viewHolder.sceneImageView
					.setColorFilter(Color.parseColor("#77000000"));
		} else {
			// Recycled views must have the marker and tint cleared, or another row's selection
			// state would stay visible.
			viewHolder.chooseImageView.setVisibility(View.GONE);
			viewHolder.sceneImageView.setColorFilter(null);
		}

		viewHolder.iconImageView
				.setVisibility(comic.price > 0 ? View.VISIBLE : View.GONE);
		// The text-editing badge appears only for tplclass 1, 3 or 4.
		viewHolder.diytextImageView.setVisibility(comic.tplclass == 1
				|| comic.tplclass == 3 || comic.tplclass == 4 ? View.VISIBLE
				: View.GONE);
		// A new listener is bound on each call so the click uses this row's current position.
		viewHolder.layout.setOnClickListener(new MyLayoutClickImpl(position));
		return convertView;
	}

	/**
	 * Dialog for templates with tplclass other than 0; its buttons map to action codes 1 preview,
	 * 3 video, 2 text edit and 4 background.
	 */
	private void showNewDialog(int position, final Comic comic) {
		int tempId = DiyData.getIntance().getIntegerData(mContext, "templateid", -1);
		// The flag is true when tplclass is 0 or the comic differs from the stored template; the
		// default -1 makes a missing value count as different.
		final PreviewDialog pDialog = new PreviewDialog((Activity) mContext, comic.tplclass == 0
				|| comic.templateid != tempId ? true : false);
		pDialog.setTitle(R.string.jm_template_preview_str);
		pDialog.setPreviewButton(R.string.jm_in_yulan, new OnClickListener() {
			@Override
			public void onClick(View v) {
				getText(1);
				pDialog.dismiss();
			}
		});
		pDialog.setVideoButton(R.string.inputvideo, new OnClickListener() {
			@Override
			public void onClick(View v) {
				getText(3);
				pDialog.dismiss();
			}
		});
		pDialog.setEditTextButton(R.string.jm_textedit_str,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						getText(2);
						pDialog.dismiss();
					}
				});
		pDialog.setBGButton(R.string.jm_background_str, new OnClickListener() {
			@Override
			public void onClick(View v) {
				getText(4);
				pDialog.dismiss();
			}
		});
	}

	/**
	 * Dialog for tplclass 0 templates, with preview (1), video (3) and background (4) but no
	 * text-edit button; it sets the BGPHOTO "istrue" flag first.
	 */
	public void showOldDialog(int position, Comic mComic) {
		FileStorageXML.saveXmlFile(mContext, "BGPHOTO","istrue", true);
		final NormalDialog dialog = new NormalDialog((Activity) mContext);
		dialog.setCloseBtnShow(true);
		dialog.setNegativeBtnShow(false);
		dialog.setTitle(R.string.jm_template_preview_str);
		dialog.setMessage("更改背景可以制作更加精彩的相册。");
		dialog.setPositiveButton(R.string.jm_in_yulan, new OnClickListener() {
			@Override
			public void onClick(View v) {
				getText(1);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.inputvideo, new OnClickListener() {
			@Override
			public void onClick(View v) {
				getText(3);
				dialog.dismiss();
			}
		});
		dialog.setBGButton(R.string.jm_background_str, new OnClickListener() {
			@Override
			public void onClick(View v) {
				getText(4);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Row click handler; position is captured when the row is bound and read again from mComicList
	 * on click.
	 */
	private class MyLayoutClickImpl implements OnClickListener {
		private int position;

		public MyLayoutClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Ignores taps that FastClickUtil reports as a rapid repeat.
			if (!FastClickUtil.isFastDoubleClick()) {
				Comic comic = mComicList.get(position);
				int tempIdChoosed = DiyData.getIntance().getIntegerData(mContext, "tempIdChoosed", -1);
				// Only a change of template resets the stored sound index and clears old .so
				// files; tapping the same template again keeps them.
				if (tempIdChoosed != comic.templateid) {
					String sofilename = comic.sofile;
					int point = sofilename.indexOf(".");
					// sofile must begin with a whole number before its first dot, for example
					// "12.so" stores 12; a name without a dot or with a non-numeric prefix throws.
					DiyData.getIntance().insertIntegerData(mContext, "soIndex", Integer.valueOf(sofilename.substring(0, point)));
					DiyData.getIntance().insertIntegerData(mContext, "tempIdChoosed", comic.templateid);
					deleteSoFile();
				}
				// Only lists loaded from the normal-templates URL open a dialog; other lists still
				// record the template below.
				if (mTypeURL.equals(Util.GetRightUrl2(
						"TemplateAction_getNormalTemplatesByType", mContext))) {
					if (comic.tplclass != 0) {
						showNewDialog(position, comic);
					} else {
						showOldDialog(position, comic);
					}
				}
				// Records the tapped template, then redraws rows so badges and markers reflect the
				// new state.
				TemplateDao.getInstan(mContext).insertTemplate(mContext, comic,
						mViewIndex);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Starts loading the template data; the result arrives through getTextEditSuccess or
	 * getTextEditFail, which read mDialogType set here.
	 */
	private void getText(int DialogType) {
		mDialogType = DialogType;
		mWaitDialog = new WaitDialog(mContext);
		mWaitDialog.setMessage(R.string.jm_get_teplate_info_dialog_str);
		mWaitDialog.setCancelable(false);
		new GetParentThread(mContext, this, mTEMP_FILE, mWaitDialog).start();
	}

	@Override
	public void getTextEditSuccess(Comic comic) {
		// Codes: 1 runs CheckLocalVersionThread in mode 2, 2 opens text editing, 3 opens video
		// adding, 4 opens background photos; any other code does nothing.
		if (mContext != null) {
			if (mDialogType == 1) {
				new CheckLocalVersionThread(mContext, comic, 2).start();
			} else if (mDialogType == 2) {
				mContext.startActivity(
						new Intent(mContext, TextEditingActivity.class));
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if (mDialogType == 3) {
				mContext.startActivity(
						new Intent(mContext, VideoAddActivity.class));
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if (mDialogType == 4) {
				mContext.startActivity(
						new Intent(mContext, BgPhotoMainActivity.class));
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	@Override
	public void getTextEditFail() {
		// Nulls the reference after dismissing so a later failure does not dismiss the same dialog
		// again.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	/**
	 * 删除临时目录下的so文件（保留modifysoundarray.so和diy.so）
	 */
	private void deleteSoFile() {
		File tempDir = new File(ConstansInfo.getTEMP_FILE(mContext));
		// listFiles returns null when the folder is missing or unreadable, in which case nothing
		// is deleted.
		File[] files = tempDir.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.isFile()) {
					String fileName = file.getName();
					// Deletes plain files whose name starts with "s" and contains ".so", such as
					// "s3.so"; "modifysoundarray.so" and "diy.so" are named as exceptions.
					if (fileName.contains(".so") && fileName.startsWith("s")
							&& !fileName.equals("modifysoundarray.so") && !fileName.equals("diy.so")) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Cached row views, stored in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public ImageView sceneImageView, chooseImageView, iconImageView,
				diytextImageView;
		public TextView nameTextView;
		public RelativeLayout layout;
	}
}
