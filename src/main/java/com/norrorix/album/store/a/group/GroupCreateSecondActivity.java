/*
 * Lets the user pick a group icon from the gallery, crops it to a 150x150 square, shows it, and
 * saves it as a PNG to the headphotocache file that GroupCreateForthActivity later reads and
 * uploads. Picking and cropping are chained through onActivityResult: the gallery result
 * (PHOTOZOOM) opens the crop screen, and the crop result (PHOTORESOULT) is shown and saved. The
 * next button opens GroupCreateThirdActivity. PhotoUploadAsyncTask uploads the saved file and
 * records the returned URL for the current user in UserDao. A static field holds the live instance
 * between onCreate and onDestroy.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.upload.HeadPhotoUploadUtis;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class GroupCreateSecondActivity extends Activity implements
		View.OnClickListener {
	private Button next_btn;
	private RelativeLayout back_iv;
	private ImageView groupicon_ib;
	private UserDao userDao;
	private DiyData diyData;
	private GetNormalInfo normalInfo;
	/**
	 * 请求码
	 */
	private static final int PHOTORESOULT = 2;
	private static final int PHOTOZOOM = 1;
	private static final String IMAGE_TYPE = "image/*";
	/**
	 * Set only by SavePicInLocal; PhotoUploadAsyncTask builds its file path from it, so it is null
	 * until an icon has been saved.
	 */
	private String picName;
	/**
	 * Points to the most recently created instance; set in onCreate and cleared in onDestroy.
	 */
	public static GroupCreateSecondActivity groupCreateSecond;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_create_second);
		groupCreateSecond = this;
		init();
	}

	public void init() {
		next_btn = (Button) findViewById(R.id.group_main_more_btn);
		back_iv = (RelativeLayout) findViewById(R.id.back_view);
		groupicon_ib = (ImageView) findViewById(R.id.groupicon_ib);
		normalInfo = new GetNormalInfo();
		userDao = UserDao.getInstan(GroupCreateSecondActivity.this);
		next_btn.setOnClickListener(this);
		back_iv.setOnClickListener(this);
		groupicon_ib.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.group_main_more_btn:
			intent = new Intent(GroupCreateSecondActivity.this,
					GroupCreateThirdActivity.class);
			startActivity(intent);
			break;
		case R.id.groupicon_ib:
			get_picturePath();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void get_picturePath() {
		// 调用系统方法
		Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
		getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_TYPE);
		startActivityForResult(getAlbum, PHOTOZOOM);
	}

	public void startPhotoZoom(Uri uri) {

		// "return-data" set to true makes the crop screen return the cropped bitmap in the "data"
		// extra, which onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_TYPE);

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true); // 是否返回数据
		startActivityForResult(intent, PHOTORESOULT);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTOZOOM && data != null) {
			// Chains the pick into the crop screen; a pick with no result data does not reach this
			// line.
			startPhotoZoom(data.getData()); // 点击系统图片之后
		}
		// A cancelled crop leaves the current icon unchanged.
		if (requestCode == PHOTORESOULT && data != null && resultCode != RESULT_CANCELED) {

			Bitmap photo = data.getParcelableExtra("data");
			if (photo == null) {
				return;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, baos);

			groupicon_ib.setImageBitmap(photo);

			// Overwrites the same file each time, so only the last cropped icon is kept.
			SavePicInLocal(photo);

			super.onActivityResult(requestCode, resultCode, data);

		}

	}

	/**
	 * Encodes the bitmap as PNG in memory, then writes it to headphotocache, creating the
	 * directory when it is missing. Errors are printed and shown to the user.
	 */
	void SavePicInLocal(Bitmap bitmap) {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = null;
		try {// 先将图片转化为二进制字节流

			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bytes = baos.toByteArray();

			// Fixed name that GroupCreateForthActivity.readFile and PhotoUploadAsyncTask both rely
			// on.
			picName = "group_head_photo.png";

			// mkdirs also creates any missing parent directories.
			if (!new File("/mnt/sdcard/9man/mcomics/headphotocache/").exists()) {
				new File("/mnt/sdcard/9man/mcomics/headphotocache/").mkdirs();
			}
			File file = new File("/mnt/sdcard/9man/mcomics/headphotocache/",
					picName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "保存头像失败", Toast.LENGTH_SHORT).show();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Closing bos flushes its buffered bytes into fos, so it has to close before fos or
			// the end of the image would not be written.
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	class PhotoUploadAsyncTask extends AsyncTask<String, Integer, String> {
		private Activity activity;
		private int uid;

		public PhotoUploadAsyncTask(Activity activity, int uid) {
			this.activity = activity;
			this.uid = uid;
		}

		@Override
		protected String doInBackground(String... params) {
			File file = new File("/mnt/sdcard/9man/mcomics/headphotocache/"
					+ picName);
			HeadPhotoUploadUtis uploadUtis = new HeadPhotoUploadUtis();
			// Passes the file and its length as they stand on disk.
			String response = uploadUtis.fileUpload(
                    file,
                    activity,
                    uid,
                    file.length());
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result == null) {
					Toast.makeText(GroupCreateSecondActivity.this, "", Toast.LENGTH_SHORT).show();
				} else {
					final JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						String[] paths;
						String path = jsonObject.getString("fileurl");
						// Keeps only the last path segment as avatarimgurl; for example
						// "a/b/c.png" gives "c.png", while the full path goes into
						// fullheadphotopath.
						paths = path.split("/");
						String avatarimgs = paths[paths.length - 1];
						// Reads the uid again from the stored user info rather than using the uid
						// field.
						int uid = Integer.valueOf(normalInfo
								.getUserUid(GroupCreateSecondActivity.this));
						boolean flag = userDao.isExistUser(uid);
						UserInfo userInfo = new UserInfo();
						userInfo.avatarimgurl = avatarimgs;
						userInfo.fullheadphotopath = path;
						userInfo.uid = uid;
						// Updates the photo of an existing user row, or inserts a new row when
						// none exists for this uid.
						if (flag) {
							userDao.updatePhoto(userInfo);
						} else {
							userDao.insertUser(GroupCreateSecondActivity.this, userInfo);
						}
						diyData.insertBooleanData(GroupCreateSecondActivity.this,
								"isupdate", true);
						Toast.makeText(GroupCreateSecondActivity.this, "上传头像成功",
								Toast.LENGTH_SHORT).show();
					} else {
						// Any code other than 1 shows the server's "msg" text.
						String msgg = jsonObject.getString("msg");
						Toast.makeText(GroupCreateSecondActivity.this,
								"服务器错误,上传头像失败,错误信息为:" + msgg, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(GroupCreateSecondActivity.this, "上传头像失败",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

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
		// Clears the reference only if it still points to this instance, so a newer instance's
		// reference is kept.
		if (groupCreateSecond == this) {
			groupCreateSecond = null;
		}
		super.onDestroy();
	}
}
