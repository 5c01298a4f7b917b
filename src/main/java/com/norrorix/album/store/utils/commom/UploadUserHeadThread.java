/*
 * Uploads a new avatar file for the stored login uid to a caller-given URL as a multipart post
 * under the supplied wait dialog. On acceptance it shows the returned avatar in the given
 * ImageView and reports the parsed user to the filter with 0. The uid is read in the constructor.
 * Code 0 in the JSON reply means rejection, and its msg is toasted. Cancelling the dialog cancels
 * every request tagged with this class's TAG.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.UpdateUserCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.user.UserInfoJson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class UploadUserHeadThread implements DialogInterface.OnCancelListener
{
	/**
	 * Fixed at class load, so all instances share one tag.
	 */
	public static final String TAG = UploadUserHeadThread.class.getSimpleName() + System.currentTimeMillis();

	private int mLoginUid;

	private UserInfo mUserInfo = new UserInfo();

	/**
	 * 60 * 1000 gives 60000, used for all three timeouts of the upload.
	 */
	private final int mMaxConnectTime = 60 * 1000;
	private String mURL = "";

	private Context mContext;
	private File mFile;
	private WaitDialog mWaitDialog;
	private ImageView mUser_Image;
	private UpdateUserCustomFilter mCustomFilter;

	public UploadUserHeadThread(Context context,UpdateUserCustomFilter customfilter, UserInfo userinfo, String url, File file,ImageView user_image,WaitDialog waitdialog)
	{

		this.mContext = context;
		this.mCustomFilter=customfilter;
		this.mUserInfo = userinfo;
		this.mURL = url;
		this.mFile = file;

		this.mUser_Image = user_image;
		this.mWaitDialog = waitdialog;
		// waitdialog must be non-null, because it is configured here without a check.
		this.mWaitDialog.setCancelable(true);//允许取消
		this.mWaitDialog.setOnCancelListener(this);//操作Dialog之前，先设置OnCancelListener
		this.mLoginUid = DiyData.getIntance().getIntegerData(mContext, "loginuid", 0);
	}

	public void start()
	{
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", String.valueOf(mLoginUid));

		OkHttpUtils.post().url(mURL).tag(TAG).params(map).addFile("upfile", mFile.getName(), mFile).build()
				.connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime)
				.execute(new StringCallback() {
			@Override
			public void onAfter()
			{
				if(mWaitDialog!=null)
				{
					mWaitDialog.dismiss();
					mWaitDialog=null;
				}
			}

			@Override
			public void onError(Call call, Exception e)
			{
				if(mWaitDialog!=null)
				{
					if(mContext!=null)
					{
						Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
					}
				}
			}

			@Override
			public void onResponse(String s)
			{
				try
				{
					if(mContext!=null){
						// Deleting before parsing means the file is removed on a rejection too; an
						// empty file is left in place.
						if (mFile.length() > 0)
						{
							mFile.delete();
						}
						JSONObject object=new JSONObject(s);
						int code=object.getInt("code");
						if(code==0)
						{
							Util.toastMessage(mContext, object.getString("msg"));
							return;//提交错误
						}

						mUserInfo = UserInfoJson.getIntance().showJSON(mContext, object,0);

						Util.toastMessage(mContext, "头像上传成功");
						// The image URL comes from the freshly parsed user, not from the UserInfo
						// given to the constructor.
						ImageLoader.getInstance().displayImage(mUserInfo.avatarimgurl,mUser_Image);
						mCustomFilter.updateSuccess(mUserInfo,0);
					}
				}catch (Exception e){
					// Any Exception ends up here, not only JSON errors, so a failure in any
					// success step is only printed.
					e.printStackTrace();
				}
			}
		});
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

}
