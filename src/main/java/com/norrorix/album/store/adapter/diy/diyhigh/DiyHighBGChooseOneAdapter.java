/*
 * Lists Comic entries as tiles with a cover image and a title; tapping one opens
 * DiyHighBGChooseTwoActivity for that entry. On a click a WaitDialog is built, and BGChooseUiils
 * checks whether the entry's files already exist under the model and comic directories. If they
 * do, message 10006 carrying indexsofile is posted to the handler at once. Otherwise a Downloadbg
 * thread is started and given the same handler. The handler closes the dialog and either starts
 * the next screen with "name" and "type" on 10006, or shows a failure toast on -10000.
 */
package com.norrorix.album.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.diyhigh.DiyHighBGChooseTwoActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.diy.diyhigh.BGChooseUiils;
import com.norrorix.album.store.utils.diy.diyhigh.Downloadbg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DiyHighBGChooseOneAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Replaced by the constructor argument; getCount and getItem read the caller's list.
	 */
	private ArrayList<Comic> list = new ArrayList<Comic>();
	private int type;
	private String mCOMIC_FILE;
	private String mDOWNLOAD_TEMP;
	private String mCOMIC_MODEL;
	private WaitDialog waitDialog;
	/**
	 * Built once in the constructor and shared by every row.
	 */
	DisplayImageOptions options;

	public DiyHighBGChooseOneAdapter(ArrayList<Comic> list, Activity activity, int type2) {
		this.list = list;
		this.activity = activity;
		mCOMIC_MODEL = ConstansInfo.getCOMIC_MODEL(activity);
		mCOMIC_FILE = ConstansInfo.getCOMIC_FILE(activity);
		mDOWNLOAD_TEMP = ConstansInfo.getDOWNLOAD_TEMP(activity);
		this.type = type2;
		options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		Comic info = list.get(position);
		// A new row is inflated only when no view is recycled; otherwise the holder stored in the
		// tag is reused.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.layout_scene_show_item, null);
			vh.sceneImageView = (ImageView) convertView.findViewById(R.id.scene_cover_imageView);
			vh.nameTextView = (TextView) convertView.findViewById(R.id.scene_name_textView);
			vh.chooseImageView = (ImageView) convertView.findViewById(R.id.choose_imageView);
			vh.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(info.fullcoverimg, vh.sceneImageView, options);
		vh.nameTextView.setText(info.title);
		// The check mark is always hidden in this list.
		vh.chooseImageView.setVisibility(View.GONE);
		// A new listener is made each time, holding this row's position.
		vh.layout.setOnClickListener(new MyLayoutClickImpl(position));
		return convertView;
	}

	class ViewHolder {
		public ImageView sceneImageView;
		public TextView nameTextView;
		public ImageView chooseImageView;
		public RelativeLayout layout;
	}

	/**
	 * Created with no Looper argument, so it runs messages on the thread that constructs the
	 * adapter, including messages from the download thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -10000:
				// waitDialog is set only by a click, so a message must follow a click or this call
				// fails.
				waitDialog.dismiss();
				Toast.makeText(activity, "文件下载失败", Toast.LENGTH_LONG).show();
				break;
			case 10006:
				waitDialog.dismiss();
				// On the local path obj is the entry's indexsofile string, which becomes the
				// "name" extra.
				String name = (String) msg.obj;
				Intent intent2 = new Intent(activity, DiyHighBGChooseTwoActivity.class);
				intent2.putExtra("name", name);
				// The adapter's type is passed on unchanged to the next screen.
				intent2.putExtra("type", type);
				activity.startActivity(intent2);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		};
	};

	class MyLayoutClickImpl implements View.OnClickListener {

		private int position;

		public MyLayoutClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Comic info = new Comic();
			info = list.get(position);
			// A new dialog on each click replaces the one the handler will close.
			waitDialog = new WaitDialog(activity);
			// Type 1101 gets the style-download text; any other type gets the background text.
			if (type == 1101) {
				waitDialog.setMessage(R.string.jm_download_style_dialog_str);
			} else {
				waitDialog.setMessage(R.string.jm_download_background_dialog_str);
			}
			boolean islocial = BGChooseUiils.getinstant().bgfileislocial(mCOMIC_MODEL, mCOMIC_FILE, info.indexsofile);
			if (islocial) {
				// Even when the files are local the launch goes through the handler, so it runs
				// after this click returns.
				Message msg = new Message();
				msg.what = 10006;
				msg.obj = info.indexsofile;
				handler.sendMessage(msg);
			} else {
				// The URL is downloadurl and sofile joined with nothing in between; mCOMIC_MODEL
				// is passed as both the first and fifth arguments.
				Downloadbg downloadscene = new Downloadbg(mCOMIC_MODEL, mDOWNLOAD_TEMP, handler, info.downloadurl + info.sofile, mCOMIC_MODEL, info.sofile, activity);
				downloadscene.start();
			}

		}

	}
}
