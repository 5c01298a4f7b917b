/*
 * Lets the user lay one of two chosen photos over the other and saves the composite. The two paths
 * from the imglist extra are decoded at half size, with ImageLoader as a fallback if decoding runs
 * out of memory. The first image becomes the grey-tinted background, and both are handed to
 * PhotoInlayView, which holds the movable layer. The swap control exchanges their roles and
 * rebuilds both views. On confirm, DrawBitmaptask reads the offset and size from PhotoInlayView,
 * draws background and scaled front onto a new bitmap, saves it, records its path in XML storage
 * and closes the screen.
 */
package com.norrorix.album.store.a.group;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.view.PhotoInlayView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**镶嵌照片界面*/
public class InlayPhotoActivity extends FragmentActivity implements View.OnClickListener{
	
	private TextView back_text,operate_text,title_text;
	private RelativeLayout back_view,operate_view,rel_imgexchange,rel_inlay;
	private ImageView back_img,img_inlayBG;
	/**
	 * Static handle to the live instance, set in initUi and cleared in onDestroy only while it
	 * still points at this activity, so an older instance's teardown does not clear a newer one.
	 */
	private static InlayPhotoActivity mInstance;
	private WaitDialog waitDialog;
	private int width,height;//屏幕宽和高
	/**
	 * Set by bitmap() and capped to the space left on screen; it sizes both rel_inlay and the
	 * result bitmap in drawResultBitmap.
	 */
	private int newHeight;//新的高度
	private Bitmap imgBG,imgFront;//两张背景图一前一后
	/**
	 * Holds the previous background during a swap; it is a field so onBackPressed can recycle it.
	 */
	Bitmap temp;//临时Bitmap，用于交换
	private Bitmap first,second;//读取的两图
	private PhotoInlayView img_inlay;
	ArrayList<String> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inlayphoto);
		getIntentData();
		initUi();
		addEventlistener();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mInstance == this){
			mInstance = null;
		}
	}
	
	/**获取前一个界面传回的数据*/
	private void getIntentData(){
		// Expects at least two file paths, since initUi reads entries 0 and 1.
		list = (ArrayList<String>) getIntent().getSerializableExtra("imglist");
	}
	
	/**获得本实例*/
	public static InlayPhotoActivity getInstance(){
		return mInstance;
	}
	
	/**初始化构件*/
	private void initUi(){
		mInstance = this;
		back_img = (ImageView) findViewById(R.id.back_icon);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		operate_view = (RelativeLayout) findViewById(R.id.operate_view);
		rel_inlay = (RelativeLayout) findViewById(R.id.rel_inlay);
		operate_view.setVisibility(View.VISIBLE);
		rel_imgexchange = (RelativeLayout) findViewById(R.id.rel_exchange);
		back_text = (TextView) findViewById(R.id.back_textView);
		operate_text = (TextView) findViewById(R.id.operate_text);
		title_text = (TextView) findViewById(R.id.title_text);
		back_img.setImageResource(R.mipmap.arrow_white);
		title_text.setText("镶嵌照片");
		operate_text.setText(R.string.jm_confirm_str);
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();  
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    // A sample size of 2 decodes at half width and half height, e.g. 4000x3000 becomes
		    // 2000x1500.
		    options.inSampleSize = 2;
			first = BitmapFactory.decodeFile(list.get(0),options);
			second = BitmapFactory.decodeFile(list.get(1),options);
		}catch(OutOfMemoryError err){
			// 清空内存空间
			if(first!=null){
				first.recycle();
			}
			if(second!=null){
				second.recycle();
			}
			DisplayImageOptions options =
			new DisplayImageOptions.Builder()
					.cacheInMemory(false)//防止OOM，设置不缓存在内存
					.cacheOnDisc(true)
					.build();
			//用ImageLoader加载图片
			first = ImageLoader.getInstance().loadImageSync("file://" + list.get(0), options);
			second = ImageLoader.getInstance().loadImageSync("file://" + list.get(1), options);
		}
		img_inlayBG = (ImageView) findViewById(R.id.img_inlaybg);
		imgBG = first;
		imgFront = second;
		// PhotoInlayView receives the unscaled bitmaps, while the background view below gets the
		// screen-fitted copy from bitmap().
		img_inlay = new PhotoInlayView(this,imgBG,imgFront);
		rel_inlay.addView(img_inlay);
		img_inlayBG.setImageBitmap(bitmap(first));//因bitmap会调整绘图的imgview的大小，所以需双方宽高一致
		img_inlayBG.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);//设置图片为灰色
		// newHeight was set by the bitmap() call above, so this resize must come after it.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rel_inlay.getLayoutParams();
		layoutParams.height = newHeight;
		rel_inlay.setLayoutParams(layoutParams);
	}
	
	private void addEventlistener(){
		back_view.setOnClickListener(this);
		operate_view.setOnClickListener(this);
		rel_imgexchange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			FileStorageXML.saveXmlFile(this, "Editreturn", "returntype", 0);//用于后退时能回到后退到主界面
			onBackPressed();
			break;

		case R.id.operate_view:
			waitDialog = new WaitDialog(this);
			waitDialog.setMessage(R.string.jm_inlayphoto_dialog_str);
			waitDialog.setCancelable(false);
			// Composition and saving run off the UI thread in DrawBitmaptask.
			new DrawBitmaptask().execute(0);
			break;
		case R.id.rel_exchange:
			// The old front becomes the background and the old background becomes the front, then
			// PhotoInlayView and the grey background view are rebuilt from the new pair.
			temp = imgBG;
			imgBG = imgFront;
			imgFront = temp;
			//重新创建bitmap
			img_inlay.getinstance().ReCreateBitmap(imgBG, imgFront);
			img_inlayBG.setImageBitmap(bitmap(imgBG));
			img_inlayBG.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);//设置图片为灰色
			break;
		default:
			break;
		}
	}
	
	/**加载背景图*/
	private Bitmap bitmap(Bitmap source) {
		// Scales the source to the screen width while keeping its aspect ratio, and draws it onto
		// a new ARGB_8888 bitmap of that size.
		width = Util.getScreenWidth(this);
		height = Util.getScreenHeight(this);
		int bwidth = source.getWidth();
		int bheight = source.getHeight();
		float ratio = (float) bwidth / bheight;
		//调整imageview的高度
		int newheight = (int) (width / ratio);
		
		// A 2000x1500 source on a 1080 px screen gives a ratio of 1.333 and a height of 810.
		newHeight = newheight;
		int result = 0;
		//防止newheight高度超出屏幕,否则会尺寸错乱
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");  
		if (resourceId > 0) {  
			result = getResources().getDimensionPixelSize(resourceId);  
		}
		// The cap subtracts 95 dp and the status bar height, which stays 0 if the system dimen
		// lookup fails. Only newHeight is capped; the scaled and final bitmaps still use the
		// uncapped newheight.
		if(newHeight > height - Util.dip2px(this, 95)-result){
			newHeight = height - Util.dip2px(this, 95)-result;
		}
		float scalew = (float)width/bwidth;
		float scaleh = (float)newheight/bheight;
		/* 创建缩放用的Metrix */
		Matrix matrix = new Matrix();
		matrix.postScale(scalew, scaleh);
		Bitmap scaleBitmap = null;
		Bitmap finalbitmap = null;
		try{
			 scaleBitmap = Bitmap.createBitmap(source, 0, 0, bwidth, bheight, matrix, true);
			 //创建一个空白mbitmap
			 finalbitmap = Bitmap.createBitmap(width, newheight, Bitmap.Config.ARGB_8888);
		}catch(Exception e){
			// If creating either bitmap throws, the disk cache is cleared, a message is shown and
			// null is returned.
			ImageLoader.getInstance().clearDiscCache();
			Util.toastMessage(this, "缓存超出，请重启程序后尝试");
			return null;
		}
		//将scaleBitmap绘画到空白的mbitmap
		Canvas canvas = new Canvas(finalbitmap);
		canvas.drawBitmap(scaleBitmap, 0, 0, null);
		return finalbitmap;
	}
	
	
	
	/**重新绘制传入两create bitmap,进行绘制*/
	private Bitmap drawResultBitmap(int[] result,Bitmap imgBG,Bitmap imgFront){
		// Draws the background at the origin and then the front at result[0], result[1], on a
		// canvas of width by newHeight, so anything beyond those bounds is cropped.
		Bitmap resultbm = null;
		try{
			resultbm = Bitmap.createBitmap(width, newHeight, Bitmap.Config.ARGB_8888);
		}catch(Exception e){
			ImageLoader.getInstance().clearDiscCache();
			Util.toastMessage(this, "缓存超出，请重启程序后尝试");
		}
		Canvas canvas = new Canvas(resultbm);
		canvas.drawBitmap(imgBG, 0, 0, null);
		int x = result[0];
		int y = result[1];
		canvas.drawBitmap(imgFront, x, y, null);
		return resultbm;
		
	}

	class DrawBitmaptask extends AsyncTask<Integer, android.R.integer,String>{
		@Override
		protected String doInBackground(Integer... params) {
			//获取坐标偏移值信息
			int[] result = img_inlay.getinstance().getresult();
			// result holds the x and y offsets in [0] and [1] and the front layer's width and
			// height in [2] and [3]. The background is rebuilt with bitmap(), so the front offsets
			// apply to a background that fills the screen width.
			Bitmap final_bm = drawResultBitmap(result,bitmap(imgBG),drawBitmaps2(imgFront, result[2], result[3]));//向该标准底图放入点击交换后的带有偏移值的图层
			
			// The composite is saved without compression in the COMIC_FILE folder. The returned
			// name is joined to that folder for the stored InlayPhoto path, and the Editreturn
			// return type is reset to 0.
			String namepath = PhotoFileCopyUtils.getIntance().savePicInLocalNoCompress(final_bm, ConstansInfo.getCOMIC_FILE(InlayPhotoActivity.this),"",1);//保存拼接好的图
			FileStorageXML.saveXmlFile(InlayPhotoActivity.this, "InlayPhoto", "inlayphtotPath", ConstansInfo.getCOMIC_FILE(InlayPhotoActivity.this)+namepath);
			FileStorageXML.saveXmlFile(InlayPhotoActivity.this, "Editreturn", "returntype", 0);
			return namepath;
		}
		@Override
		protected void onPostExecute(String result) {
			// A null or empty name counts as failure: the screen stays open and a retry message is
			// shown.
			if(result != null && result.length() != 0){
				if(waitDialog!=null){
					waitDialog.dismiss();
 				}
				onBackPressed();
			}else{
				Util.toastMessage(InlayPhotoActivity.this, "合成出错，请重试");
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Recycles the bitmaps this screen holds before finishing, so none of them may be drawn
		// afterwards.
		first.recycle();
		second.recycle();
		imgBG.recycle();
		imgFront.recycle();
		if(temp != null){
			temp.recycle();
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**加载前景底图
	 * @param bitmap_width 按照newwidth缩放
	 * */
	private Bitmap drawBitmaps2(Bitmap source,int bitmap_width,int bitmap_height) {
		// Scales the source to bitmap_width. With a bitmap_height of 0 the aspect ratio is kept,
		// e.g. 2000x1500 at width 600 gives height 450; otherwise the height is forced to
		// bitmap_height.
		int bwidth = source.getWidth();
		int bheight = source.getHeight();
		float ratio = (float) bwidth / bheight;
		//调整imageview的高度
		int newwidth = bitmap_width;
		int newheight = (int) (newwidth / ratio);
		float scalew = 0;
		float scaleh = 0;
		int finalwidth = 0;
		int finalheight = 0;
		{
			finalwidth = newwidth;
			// 高度为0时按原比例计算
			if(bitmap_height ==0){
				finalheight = newheight;
			}else{
				finalheight = bitmap_height;
			}
			scalew = (float)finalwidth/bwidth;
			scaleh = (float)finalheight/bheight;
		}
		 /* 创建缩放用的Metrix */
		 Matrix matrix = new Matrix();
		 matrix.postScale(scalew, scaleh);
		Bitmap scaleBitmap = null;
		try{
			scaleBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		}catch(Exception e){
			// On failure the disk cache is cleared, a message is shown and scaleBitmap stays null.
			ImageLoader.getInstance().clearDiscCache();
			Util.toastMessage(this, "缓存超出，请重启程序后尝试");
		}
		return scaleBitmap;
	}



}
