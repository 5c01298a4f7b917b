/*
 * Shows the user's DIY photos in a grid so one can be picked as the cover, then prepares the
 * chosen set and opens TagActivity. On a fresh start the photo list comes from PhotoDao; after
 * re-creation it comes back from the saved bundle, and both paths end in showUI, which builds the
 * adapter. The Next button checks for a stored "diy_covername" and then starts ScaleAsyncTask. In
 * the background that task copies the scaled images, marks the cover in the database and writes
 * the picture list to a file. Back on the main thread it resets the "isphotoscale" flag and
 * navigates on.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.CoverChooseAdapter;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.db.DiyPictureDao;
import com.norrorix.album.store.db.PhotoDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.myui.HintDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.ExpotrFileUtil;

import java.util.ArrayList;

public class CoverPhotoChooseActivity extends Activity implements View.OnClickListener{

	private CoverChooseAdapter adapter;
	/**
	 * Adapter data; it is written to the bundle in onSaveInstanceState and read back in
	 * onRestoreInstanceState, so it must stay Serializable.
	 */
	private ArrayList<PhotoInfo> list=new ArrayList<PhotoInfo>();//适配器的数据列表
	
	private GridView gridView;
	private Button next_buttonF;
	private TextView title_text;
	private RelativeLayout back_view;
	
	WaitDialog progressDialog;
	private HintDialog hintDialog;
    JMApplication jmApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coverphotochoose);
		jmApp = (JMApplication) getApplication();
		initUI();
		addEventListener();
		// Only a fresh launch queries the database, because on re-creation onRestoreInstanceState
		// restores the list and calls showUI itself; querying here as well would build the adapter
		// twice.
		if(savedInstanceState==null){
			getListData(savedInstanceState);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	void initUI(){
		gridView=(GridView) findViewById(R.id.gridView);
		// Column count and spacing are read from application-wide values, so this grid matches the
		// app's other grids.
		gridView.setNumColumns(jmApp.getGrid_numcolumns1());
        gridView.setHorizontalSpacing(jmApp.getGrid_hspace1());
        gridView.setVerticalSpacing(jmApp.getGrid_vspace1());
		next_buttonF=(Button) findViewById(R.id.next_buttonF);
		title_text=(TextView) findViewById(R.id.title_text);
		back_view =(RelativeLayout) findViewById(R.id.back_view);
		title_text.setText(getResources().getString(R.string.mvcoverchoose));
	}
	
	void addEventListener(){
		back_view.setOnClickListener(this);
		next_buttonF.setOnClickListener(this);
	}
	
	void getListData(Bundle savedInstanceState){
		list=PhotoDao.getInstan(this).getDiyPhotoChooseInfo();
		showUI( savedInstanceState);
	}
	
	void showUI(Bundle savedInstanceState){
		adapter=new CoverChooseAdapter(this,list, gridView);
		gridView.setAdapter(adapter);
		// The hint dialog keeps appearing until the "uploadcheck1" value becomes true; with the
		// default of false it is shown.
		boolean flag=DiyData.getIntance().getBoolean(this, "uploadcheck1", false);
        if(!flag){
            //显示提示信息
            if(this!=null && !this.isFinishing()){
                // showUI also runs from onRestoreInstanceState with a non-null bundle, so this
                // check limits the hint to a fresh start.
                if(savedInstanceState==null){
                    // Any exception while showing the hint is ignored so the grid still appears.
                    try{
                        hintDialog=new HintDialog(this);
                        hintDialog.show();
                    }catch(Exception e){
                    }
                }
            }
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {//用于保存状态
		super.onSaveInstanceState(outState);
		outState.putSerializable("list", list);
	}
	
    @Override
    //恢复回调方法
    protected void onRestoreInstanceState(Bundle savedInstanceState) {//用于恢复状态
            super.onRestoreInstanceState(savedInstanceState);
            // Unchecked cast; it relies on the "list" key written in onSaveInstanceState.
            list = (ArrayList)savedInstanceState.getSerializable("list");
    		showUI(savedInstanceState);
    }
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.next_buttonF:
			// An empty default means no cover has been picked yet, so only a toast is shown and
			// the task never starts.
			String covername=DiyData.getIntance().getStringData(this,"diy_covername","");
			if(covername.length()==0){
				Toast.makeText(this, "请先为您的MV作品选一张当封面图", Toast.LENGTH_SHORT).show();
				return;
			}
			ScaleAsyncTask encodeAsyncTask=new ScaleAsyncTask();
			encodeAsyncTask.execute();
			break;
		}
	}
	
	class ScaleAsyncTask extends AsyncTask<String, Integer, Void>{

		@Override
		protected void onPreExecute() {
			progressDialog=new WaitDialog(CoverPhotoChooseActivity.this);
			progressDialog.setMessage("封面压缩处理中...");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs on a worker thread, so the file copy, the database update and the file write
			// stay off the UI thread.
			scaleFileCopy();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Clears the "isphotoscale" flag once scaling is done, before TagActivity opens.
			SharedPreferenceUtil.getInstance().setBooleanValue(CoverPhotoChooseActivity.this,"isphotoscale", false);
			Intent upload=new Intent();
			upload.setClass(CoverPhotoChooseActivity.this, TagActivity.class);
			CoverPhotoChooseActivity.this.startActivity(upload);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	//将选取的图片封装到 存放选取图片的文件夹中
	void scaleFileCopy(){
		//拷贝文件
		new ExpotrFileUtil().copy("/mnt/sdcard/9man/mcomics/recorder/temp/scale/", "/mnt/sdcard/9man/mcomics/recorder/temp/images1/");
		// The stored second path is handed to updateAllIsCover to set the cover flags in the photo
		// table.
		String secondpath=DiyData.getIntance().getStringData(this,"diy_secondpath","");
		PhotoDao.getInstan(this).updateAllIsCover(secondpath);
		ArrayList<String> list=new ArrayList<String>();
		// Replaces the empty list just created with every DIY picture entry, which is then written
		// out below.
		list=DiyPictureDao.getInstan(this).getDiypictureAll();
		//写入数据
		DiyHelper.getIntance().writePicMessageSo(list, "mnt/sdcard/9man/mcomics/recorder/temp/diy.so");
	}
}
