/*
 * Lets the user pick a head photo from the device's JPEG and PNG images. onCreate loads image
 * paths from MediaStore into list, newest first, and the grid adapter shows them. A tap scales the
 * picked image, rotates it by its EXIF orientation and writes it to storage. It then returns
 * result code 4 and closes.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.user.UserPhotoChooseAdapter;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.SdCardUtil;
import com.norrorix.album.store.utils.Util;

import java.util.ArrayList;

/**
 * 选择头像：列出本地图片，点选后按150x150保存为 headphoto_image.png（SdCardUtil 目录），
 * 以 resultCode 4 返回。
 */
public class UserPhotoChooseActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Holds file paths in the same order as the grid cells, so the clicked position indexes it
	 * directly.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_photo_choose);

		((TextView) findViewById(R.id.title_text)).setText(R.string.jm_head_scale_str);
		((RelativeLayout) findViewById(R.id.back_view)).setOnClickListener(this);
		// 只查询jpeg和png的图片，新的在前
		Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] { Media.DATA },
				Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" },
				Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is Media.DATA, the only column requested, which holds the file path.
				list.add(cursor.getString(0));
			}
			cursor.close();
		}
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new UserPhotoChooseAdapter(this, list, gridView));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = list.get(position);
		// A null result shows an error toast and leaves the page open, so another picture can be
		// picked.
		Bitmap bitmap = PhotoFileCopyUtils.getIntance().userImageMatrix(path, this, 150, 2);
		if (bitmap == null) {
			Util.toastMessage(this, R.string.jm_head_scale_error_str);
			return;
		}
		// Rotation is done after scaling, so it works on the small bitmap. A picture without an
		// EXIF rotation is turned by 0 degrees.
		bitmap = PhotoDealHelper.getIntance().rotaingImageView(PhotoDealHelper.getIntance().readPictureDegree(path),
				bitmap);
		PhotoFileCopyUtils.getIntance().savePicInLocalNoCompress(bitmap, new SdCardUtil(this).getfilePath(),
				"headphoto_image.png", 2);
		setResult(4);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
}
