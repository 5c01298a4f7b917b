/*
 * Lets the user pick a cover image for a time point from a grid of photos loaded through ComicDao,
 * then moves on to the music screen. The grid's column count and spacing come from JMApplication.
 * The next button needs a non-empty "diy_covername" stored in DiyData. It then runs
 * ScaleAsyncTask, which copies the scaled images while the "isphotoscale" flag is set, clears that
 * flag and starts TimeLineMusicRankAcitvity. The task uses the intance field as its Context and
 * the progressDialog field for its wait dialog.
 */
package com.norrorix.album.store.a.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.JMApplication;
import com.norrorix.album.store.adapter.timeline.TimeLineCoverChooseAdapter;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.db.ComicDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.ExpotrFileUtil;
import com.norrorix.album.store.view.JMGridView;

import java.util.ArrayList;

public class CoverPictureChooseActivity extends Activity implements View.OnClickListener{
	private Button next_buttonF;
	private TextView title_text;
	private RelativeLayout back_view;
	private JMGridView gridView;
	private TimeLineCoverChooseAdapter adapter;
	
	/**
	 * Replaced by the DAO result in getListData, and saved with the instance state.
	 */
	private ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
	private ComicDao comicDao;
	DiyData diyData;
	public CoverPictureChooseActivity intance;
	WaitDialog progressDialog;
	JMApplication jmApp;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coverphotochoose_timeline);	
		comicDao = ComicDao.getInstan(this);
		intance = this;
		jmApp = (JMApplication)getApplication();
		initUI();
		addEventListener();
		getListData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	void initUI()
	{
		diyData = new DiyData();
		gridView = (JMGridView) findViewById(R.id.gridView);  
		gridView.setNumColumns(jmApp.getGrid_numcolumns1());//列数
		gridView.setHorizontalSpacing(jmApp.getGrid_hspace1());//水平间隔
		gridView.setVerticalSpacing(jmApp.getGrid_vspace1());//纵向间隔
		
		next_buttonF = (Button)findViewById(R.id.next_buttonF);
		title_text = (TextView) findViewById(R.id.title_text);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text.setText("时间点封面图选择");
	}
	

   
	void addEventListener()
	{
	    back_view.setOnClickListener(this);        //返回
	    next_buttonF.setOnClickListener(this);        //下一步
	}
	
	void getListData()
	{
		list = comicDao.getDiyPhotoChooseInfo();
		showUI();
	}
	
	void showUI()
	{
		adapter = new TimeLineCoverChooseAdapter(this,list,gridView);
		gridView.setAdapter(adapter);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable on this ArrayList works only while every PhotoInfo in it is
        // Serializable.
        outState.putSerializable("list", list);
    }
    
    @SuppressWarnings("unchecked")
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        list = (ArrayList<PhotoInfo>)savedInstanceState.getSerializable("list");
    }

	@Override
	public void onBackPressed()
	{
		finish();			
		// The back key plays the same slide-right exit as the back_view button.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		    case R.id.back_view:
		    {
		    	finish();			
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		    }
		    	break;  
		    case R.id.next_buttonF:	
		    {
		    	// An empty string is the default, so a missing key is treated as no cover chosen.
		    	String covername = diyData.getStringData(this, "diy_covername","");
		    	if(covername.length()==0)
		    	{
		    		Toast.makeText(this,"请先为您的相册作品选一张当封面图",Toast.LENGTH_SHORT).show();
		    		// Leaves the switch without starting the task, so the screen stays open until
		    		// a cover is picked.
		    		break;
		    	}
				ScaleAsyncTask task = new ScaleAsyncTask();
				task.execute();	
		    }
		    	
		    	break;
		}
	}
	
	void scaleFileCopy()
	{
    	// Reads the flag that decides whether the copy runs; when it is false, the task goes
    	// straight to the next screen.
    	boolean flag = SharedPreferenceUtil.getInstance().getBooleanValue(intance, "isphotoscale");
    	if(flag)
    	{
    	    ExpotrFileUtil fileUtil = new ExpotrFileUtil();    	    
    		// Copies the scaled files from the temp "scale" folder into the temp "images1" folder
    		// on external storage.
    		fileUtil.copy("/mnt/sdcard/9man/mcomics/recorder/temp/scale/","/mnt/sdcard/9man/mcomics/recorder/temp/images1/");
    	}
	}
	
	 /***
	  * 点击下一步后，在异步线程中拷贝压缩后的图片，完成后再启动配乐界面
	  */
    class ScaleAsyncTask extends AsyncTask<String, Integer, Void>{
    	 
    	  protected void onPreExecute() 
    	  {	          
    		   // Created before the background copy starts and dismissed in onPostExecute on the
    		   // UI thread.
    		   progressDialog = new WaitDialog(intance);	         
    		   progressDialog.setMessage("封面压缩处理中...");
    	       super.onPreExecute();    		    
    	  }
    	  
    	  protected Void doInBackground(String... params) {
    		  
    		  scaleFileCopy();    		  
              return null;
    	  }
    	 
    	  @Override
    	  protected void onPostExecute(Void result){
    	          super.onPostExecute(result);
    	          progressDialog.dismiss();	         
    	          // The flag is set to false even when no copy ran, so a later press of next in
    	          // this flow skips the copy.
    	          SharedPreferenceUtil.getInstance().setBooleanValue(intance, "isphotoscale", false);  //设置为图片已经处理了
    	          
    	          Intent intent = new Intent();
    	   		  // The music screen opens only after the copy has finished and the dialog has
    	   		  // been dismissed.
    	   		  intent.setClass(intance,TimeLineMusicRankAcitvity.class);
    	   		  startActivity(intent);
    	   		  overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	 
    	  }
 
    }
}
