/*
 * Shows a grid of photos passed in the launching Intent and, on the bottom button, copies the
 * photos that ComicDao reports into a temp folder before either finishing or opening
 * ExperienceActivity. onCreate runs getIntentData, initUI, addEventListener and showUI in that
 * order, because initUI reads type and showUI needs both the list and the grid view. The chosen
 * and local photo lists are read from ComicDao at click time rather than from the list field. The
 * copy runs in CopyAsyncTask, whose from value picks what happens when it ends, and the static
 * intents field serves as the Context for that work.
 */
package com.norrorix.album.store.a.timeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.PhotoShowAdapter;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.db.ComicDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PictureShowActivity extends Activity implements View.OnClickListener
{
	/**
	 * Set to this instance in onCreate; initData and the task's wait dialog use it as their
	 * Context, and being public static it lets code outside this class reach the live screen.
	 */
	public static PictureShowActivity intents;
	private static final String CAMERA = "Camera";
	private RelativeLayout back_view;
	private TextView title_text;
	private GridView gridView;
	private PhotoShowAdapter adapter;
	private Button next_buttonF;
	private ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
	private DiyData diyData;
	/**
	 * Stays -1 when the Intent has no parentposition extra, and is passed unchanged to the
	 * adapter.
	 */
	private int parentposition = -1;
	String currentFolderName;
	private WaitDialog progressDialog;
	private ComicDao comicDao;
	/**
	 * 1 gives the done label and the close-earlier-screens path in onClick; any other value gives
	 * the next-step label and the two-photo check.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_show_timeline);
		comicDao = ComicDao.getInstan(this);
		diyData = new DiyData();
		intents = this;
		getIntentData();
		initUI();
		addEventListener();
		showUI();
	}
	
	void getIntentData()
	{
		comicDao = ComicDao.getInstan(this);
		list = (ArrayList<PhotoInfo>) getIntent().getSerializableExtra("photolist");
		parentposition = getIntent().getIntExtra("parentposition", -1);
		currentFolderName = getIntent().getStringExtra("currentFolderName");
		// Only folder names containing Camera have their incoming order reversed in place; a name
		// such as DCIM/Camera matches, Screenshots does not.
		if (currentFolderName.contains(CAMERA))
		{
			Collections.reverse(list); //返回该列表的反转的顺序，该方法在原列表上重新排列元素的顺序。
		}
		// Falls back to the field's current value, 0 on a fresh instance, when the Intent has no
		// from extra.
		type = getIntent().getIntExtra("from", type);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the static pointer only if it still refers to this instance, so a newer instance
		// created before this one is destroyed keeps its reference.
		if (intents == this)
		{
			intents = null;
		}
	}
	
	void initUI()
	{
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		gridView = (GridView) findViewById(R.id.photo_GridView);
		next_buttonF = (Button) findViewById(R.id.next_buttonF);
		if(type==1){
			next_buttonF.setText("完成");
		}else{
			next_buttonF.setText("下一步  (图片上限60张)");
		}
		title_text.setText(getResources().getString(R.string.photo_choose));
	}
	
	void addEventListener()
	{
		back_view.setOnClickListener(this);
		next_buttonF.setOnClickListener(this);
	}
	
	void showUI()
	{
		adapter = new PhotoShowAdapter(this, list, gridView, parentposition,handler);
		gridView.setAdapter(adapter);
	}

	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		}
	};
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The grid redraws from the adapter each time the screen comes back to the front, not only
		// after creation.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_view:
				// Back first copies the local photos and then finishes in onPostExecute (from 0).
				// The transition is set right after that finish.
				CopyAsyncTask task = new CopyAsyncTask(0);
				task.execute();
				break;
			case R.id.next_buttonF:
				if(type==1){
					// Closes the two earlier screens through their static instances; the copy, and
					// with it this screen's finish, only starts when ComicDao holds at least one
					// local photo, so with none this screen stays open.
					if (!LocalPhotoActivity.intents.isFinishing())
						LocalPhotoActivity.intents.finish();
					if (!TimeLineThirdActivity.intents.isFinishing())
						TimeLineThirdActivity.intents.finish();
					ArrayList<PhotoInfo> photoInfos = comicDao.getLocalPhotoInfos();
					int localcount = photoInfos.size();
					if(localcount>0){
						CopyAsyncTask mtask = new CopyAsyncTask(0);
						mtask.execute();
					}
				}else{
					ArrayList<PhotoInfo> infos = this.comicDao.getDiyPhotoChooseInfo();
					int count = infos.size();
					// Zero and one chosen photos get different messages; with count 1 the second
					// toast shows and nothing is copied.
					if (count == 0)
					{
						Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
						return;
					}
					else if (count < 2)
					{
						Toast.makeText(this, "图片至少需要选择2张以上", Toast.LENGTH_SHORT).show();
						return;
					}
					// With from 1, ExperienceActivity opens once the copy succeeds.
					CopyAsyncTask mmtask = new CopyAsyncTask(1);
					mmtask.execute();
				}
				break;
		}
	}
	
	
	/**
	 * 初始化数据：清空临时目录并压缩拷贝所选图片
	 */
	boolean initData(ArrayList<PhotoInfo> photoInfos)
	{
		try
		{

			// The temp tree is emptied first so files from an earlier run do not mix with this
			// copy, then the root is recreated if it is missing.
			File cacheDir = new File("/mnt/sdcard/9man/mcomics/recorder/temp/");
			tempDelete("/mnt/sdcard/9man/mcomics/recorder/temp/");
			if (!cacheDir.exists())
			{
				cacheDir.mkdirs();
			}
			
			// The stored width and height counters are reset to 0 before the new set of images is
			// written.
			diyData.insertIntegerData(intents, "diy_widthcount", 0);
			diyData.insertIntegerData(intents, "diy_heightcount", 0);
			PhotoFileCopyUtils fileCopyUtils = new PhotoFileCopyUtils();
			for (int i = 0; i < photoInfos.size(); i++)
			{
				PhotoInfo photoInfo = photoInfos.get(i);
				// Each photo is scaled with a size argument of 950 and saved under images1 by its
				// md5filename, so two entries with the same md5filename end up as one file.
				Bitmap bitmap = fileCopyUtils.picSuoLvetuMatrix(photoInfo.path, 950, intents);

				fileCopyUtils.savePicInLocal(bitmap, photoInfo.path, "/mnt/sdcard/9man/mcomics/recorder/temp/images1/", photoInfo.md5filename);

			}
			return true;
		}
		catch (Exception e)
		{
		}
		// Any exception while clearing, scaling or saving stops the loop and reports false,
		// leaving files already written in place.
		return false;
	}
	
	// 清空临时作品
	void tempDelete(String path)
	{

		File file = new File(path);
		if (!file.exists())
		{
			return;
		}

		// listFiles gives null when the path is not a readable directory, which is treated like an
		// empty folder.
		File[] files = file.listFiles();
		if (files == null || files.length <= 0)
		{
			return;
		}

		// Files are deleted and subfolders are recursed into, but folders themselves are kept, so
		// the tree remains with its files removed.
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isFile())
			{
				files[i].delete();
			}
			else if (files[i].isDirectory())
			{
				tempDelete(files[i].getAbsolutePath());
			}
		}
	}
	
	
	@Override
	public void onBackPressed()
	{
		this.finish();
		// The transition is set after finish so the closing animation slides to the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	class CopyAsyncTask extends AsyncTask<String, Integer, Boolean>
	{
		private int from;
		public CopyAsyncTask(int from) {
			this.from = from;
		}
		
		@Override
		protected void onPreExecute()
		{
			progressDialog = new WaitDialog(intents);
			progressDialog.setMessage("图片拷贝压缩中...");
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			// With no local photos it returns true without clearing the temp folder, as nothing needs copying.
			ArrayList<PhotoInfo> photoInfos = comicDao.getLocalPhotoInfos();
			int localcount = photoInfos.size();
			if(localcount>0){
				// Runs on the worker thread, so scaling and file writes stay off the UI thread.
				return initData(photoInfos);
			}else{
				return true;
			}
			
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			// from 1 opens ExperienceActivity only when the copy succeeded, and any other
			// value always finishes.
			NativeImageLoader.getInstance().trimMemCache();
			if(from==1){
				if (!result)
				{
					Toast.makeText(PictureShowActivity.this, "图片拷贝失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent mintent = new Intent();
				mintent.setClass(PictureShowActivity.this, ExperienceActivity.class);
				// ExperienceActivity receives this screen's title text as curActivityName.
				mintent.putExtra("curActivityName", title_text.getText().toString().trim());
				startActivity(mintent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	}

	
	
}
