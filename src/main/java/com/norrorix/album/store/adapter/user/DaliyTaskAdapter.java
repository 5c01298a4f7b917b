/*
 * Backs a list of daily tasks: each row shows a task's text and its progress count, and its action
 * icon runs the step that task's type calls for. A tap passes a double-tap filter and a login
 * check, then reads the row's task and switches on its type to open an activity or start a WeChat
 * or QQ share. The share handles are built once in the constructor, and the sharer name read there
 * is reused by every share. Type 10 fetches its image on a background ShareTask before sharing, so
 * the UI thread never waits on the download.
 */
package com.norrorix.album.store.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.WebUrlActivity;
import com.norrorix.album.store.a.download.DownloadAppActivity;
import com.norrorix.album.store.a.invited.InvitedSinglePage;
import com.norrorix.album.store.a.user.MyMagicActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.DaliyTaskInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.MD5Util;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.share.ShareHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;

public class DaliyTaskAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<DaliyTaskInfo> mDaliyTaskList = new ArrayList<DaliyTaskInfo>();
	private IWXAPI mWxApi;// 微信分享
	private Tencent mTencent;// qq分享
	private int mLoginUid;
	private String mUserName = "";
	
	public DaliyTaskAdapter(Context mContext,ArrayList<DaliyTaskInfo> dtl) {
		
		this.mContext = mContext;
		// Keeps the caller's list object, so later changes to it show up once the adapter is
		// refreshed.
		this.mDaliyTaskList = dtl;
		mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
		mWxApi.registerApp("YOUR_WECHAT_APP_ID");// 将该app注册到微信
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		// Uid 0 is the fallback when no login has been saved; the username is looked up for that
		// uid either way.
		mLoginUid = DiyData.getIntance().getIntegerData(mContext, "loginuid", 0);
		mUserName = UserDao.getInstan(mContext).readUser(mLoginUid).username;
		// The resolved name goes into the share text of types 4 and 5.
		mUserName = Util.bigToName(mUserName, "用户");
	}

	@Override
	public int getCount() {
		
		return mDaliyTaskList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mDaliyTaskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The id is simply the row index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		DaliyTaskInfo daliyTaskInfo = mDaliyTaskList.get(position);
		if (convertView == null) {
			
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the item layout's root layout parameters are not
			// applied against the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_daliytask_item, null);
			viewHolder.introTextView = (TextView)convertView.findViewById(R.id.introTextView);
			viewHolder.countTextView = (TextView)convertView.findViewById(R.id.countTextView);
			viewHolder.operImageView = (ImageView)convertView.findViewById(R.id.operImageView);
			convertView.setTag(viewHolder);
		} else {
			
			viewHolder = (ViewHolder)convertView.getTag(); 
		}
		viewHolder.introTextView.setText(daliyTaskInfo.mintro.toString());
		
		String max = "";
		// A maxcount of 0 means no limit, e.g. currentcount 2 shows "2/不限", while maxcount 5 shows
		// "2/5".
		if (daliyTaskInfo.maxcount == 0) {
			
			max = "不限";
		} else {
			
			max = daliyTaskInfo.maxcount + "";
		}
		
		viewHolder.countTextView.setText(daliyTaskInfo.currentcount + "/" + max);
		// A new listener is set on every bind, so a recycled row always acts on its current
		// position, not the one it was first built for.
		viewHolder.operImageView.setOnClickListener(new OperOnClickImpl(position));
		return convertView;
	}

	public class ViewHolder {
		
		public TextView introTextView;
		public TextView countTextView;
		public ImageView operImageView;
	}
	
	/**
	 * Captures the row index at bind time and looks the task up again on click; mContext must be
	 * an Activity, because each branch that opens a screen casts it to set the slide-in animation.
	 */
	class OperOnClickImpl implements android.view.View.OnClickListener{
		
		private int position;
		
		public OperOnClickImpl(int position) {
			
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			
			// Double taps are filtered out first, and the login check comes before any task
			// action.
			if (!FastClickUtil.isFastDoubleClick()) {
				
				if (!UpdateUserInfoDialog.getIntance().checkIsLogin(mContext)) {
					
					UpdateUserInfoDialog.getIntance().takeToUpdateInfo(mContext);
				} else {
					
					DaliyTaskInfo daliyTaskInfo = mDaliyTaskList.get(position);
					Intent intent = null;
					// Only types 1 to 8, 10 and 11 act; any other type does nothing.
					switch (daliyTaskInfo.type) {
					
					case 1:
						
						intent = new Intent(mContext,MainActivity.class);
						// CLEAR_TOP brings back an existing MainActivity in the task and closes
						// the screens above it, rather than stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						break;
					case 2:
						intent = new Intent(mContext,MainActivity.class);
						// Same as type 1, but it first stores isuploadsuccess as true.
						DiyData.getIntance().insertBooleanData(mContext, "isuploadsuccess", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						break;
					case 3:
						
						mContext.startActivity(new Intent(mContext, MyMagicActivity.class));
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						break;
					case 4:
						
						Bitmap bmp = null;
						// On SDK above 14 the logo is decoded at half width and height, which is a
						// quarter of the pixels, e.g. 200x200 becomes 100x100.
						if (Build.VERSION.SDK_INT > 14)
						{
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inSampleSize = 2;
							bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_logo, opt);
						} else
							bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_logo);

						ShareHelper.getIntance().shareToWeiXin(mContext, mWxApi, bmp, "这个应用好赞，不玩你就OUT了。", "作品已完成就差你来观看了，还不来关注"+mUserName,
								"http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.album.store",
								System.currentTimeMillis()+"-"
								+ Util.GetRightUrl2("EarnCoinAction_ShareAppToWXTimeline", mContext), 1);
						break;
					case 5:
						
						ShareHelper.getIntance().shareToQQzone(mContext, mTencent, "这个应用好赞，不玩你就OUT了。", "作品已完成就差你来观看了，还不来关注"+mUserName,
								"http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.album.store", Util.GetRightUrl("jmcomicv2/appicon/album.png", mContext),
								Util.GetRightUrl2("EarnCoinAction_ShareAppToQQZone", mContext));
						break;
					case 6:
						
						mContext.startActivity(new Intent(mContext, InvitedSinglePage.class));
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						break;
					case 7:
						
						Intent evaluateintent = new Intent(mContext, WebUrlActivity.class);
						evaluateintent.putExtra("curActivityName", mContext.getResources().getString(R.string.jm_evaluate_str));
						evaluateintent.putExtra("url", "http://v.example:8889/comment_mobile.aspx");
						mContext.startActivity(evaluateintent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 8:
						
						intent = new Intent(mContext, DownloadAppActivity.class);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						break;
					case 10:
						
						// The share image must be downloaded first, so this type shares only after
						// ShareTask has finished.
						new ShareTask().execute(daliyTaskInfo);
						break;
					case 11:
						
						ShareHelper.getIntance().normalshareToQQzone(mContext, mTencent, daliyTaskInfo.title, daliyTaskInfo.shareContent, daliyTaskInfo.sharelink,
								daliyTaskInfo.faceimgUrl, daliyTaskInfo.mid);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Runs the type 10 share in two steps: it fetches and saves the task's image in the
	 * background, then decodes it and shares to WeChat on the UI thread.
	 */
	class ShareTask extends AsyncTask<DaliyTaskInfo, Integer,String>{

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
		 * the field is filled before the share.
		 */
		private DaliyTaskInfo daliyTaskInfo;
		
		@Override
		protected String doInBackground(DaliyTaskInfo... params) {
			
			daliyTaskInfo = params[0];
			// A synchronous load is fine here because this method runs off the UI thread.
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(daliyTaskInfo.faceimgUrl);
			File tempFile = new File(ConstansInfo.getTEMP_FILE(mContext));
			File[] tempCompressFilArr = tempFile.listFiles();
			// remove previously saved share images
			if (tempCompressFilArr != null && tempCompressFilArr.length > 0) {
				
				for (File curFile : tempCompressFilArr) {
										
					// Only files with the share suffix are removed, so other temp files stay and
					// at most the newest share image is kept.
					if (curFile.getName().endsWith("_sharefaceimg")) 
						curFile.delete();	
				}
			}
			// The name is the MD5 of the current time plus the suffix, which gives a new file each
			// run that the cleanup above still matches.
			String imgFilePath = MD5Util.encode(String.valueOf(System.currentTimeMillis()))
					+ "_sharefaceimg";
			PhotoFileCopyUtils.getIntance().savePicInLocalNoCompress(bitmap, ConstansInfo.getTEMP_FILE(mContext), imgFilePath, 2);
			// Only the file name is returned; onPostExecute adds the temp directory path to it.
			return imgFilePath;
		}
		@Override
		protected void onPostExecute(String result) {
			
			Bitmap bmp = null;
			if (Build.VERSION.SDK_INT > 14)
			{
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = 2;
				// The saved file is decoded again, at half size on SDK above 14, to the same scale
				// as the logo share.
				bmp = BitmapFactory.decodeFile(ConstansInfo.getTEMP_FILE(mContext) + result, opt);
			} else
				bmp = BitmapFactory.decodeFile(ConstansInfo.getTEMP_FILE(mContext)+ result);

			ShareHelper.getIntance().shareToWeiXin(mContext, mWxApi, bmp, daliyTaskInfo.title, daliyTaskInfo.shareContent, "http://" + daliyTaskInfo.sharelink,
					System.currentTimeMillis() 
					+ "-" + daliyTaskInfo.mid, 1);
			super.onPostExecute(result);
		}
	}
}
