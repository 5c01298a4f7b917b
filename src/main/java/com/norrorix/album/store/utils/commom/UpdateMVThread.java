/*
 * Sends a chapter's edited title, share text and public flag to the server while a cancellable
 * wait dialog is shown. On success it copies the same values into the held Comic, saves it through
 * HomeComicDao and notifies the optional filter. Callers build an instance and then call start.
 * Cancelling the dialog dismisses it and cancels the request by TAG. The reply is JSON: code 0
 * means rejection and its msg is toasted, and any other code counts as success.
 */
package com.norrorix.album.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ChapterCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMVThread implements DialogInterface.OnCancelListener {

	/**
	 * Computed once when the class loads, so every instance shares this tag, and onCancel cancels
	 * all requests of this class still in flight, not just its own.
	 */
	public static final String TAG = UpdateMVThread.class.getSimpleName() + System.currentTimeMillis();

	private String mTitle;
	private String mShareContent;
	private int mCpublic;

	private Context mContext;
	private WaitDialog mWaitDialog;
	private ChapterCustomFilter mCustomFilter;
	private Comic mComic;

	public UpdateMVThread(Context context, ChapterCustomFilter customfilter, Comic comic, String title,
			String sharecontent, int cpublic) {

		this.mContext = context;
		this.mCustomFilter = customfilter;
		this.mComic = comic;
		this.mTitle = title;
		this.mShareContent = sharecontent;
		this.mCpublic = cpublic;
		this.mWaitDialog = new WaitDialog(context);
		this.mWaitDialog.setMessage(R.string.jm_update_chapterinfo_dialog_str);
		// Cancelling the dialog then reaches onCancel, which dismisses it and cancels the request
		// by TAG.
		this.mWaitDialog.setOnCancelListener(this);
		this.mWaitDialog.setCancelable(true);

	}

	public void start() {

		HashMap<String, String> map = new HashMap<>();
		// The stored login uid falls back to 0 when none is saved.
		map.put("loginuid", String.valueOf(DiyData.getIntance().getIntegerData(mContext, "loginuid", 0)));
		map.put("title", mTitle);
		map.put("chapterid", String.valueOf(mComic.chapterid));
		map.put("sharecontent", mShareContent);
		map.put("cpublic", String.valueOf(mCpublic));

		OkHttpUtils.post().url(Util.GetRightUrl2("ChapterUpdateAction_updateChapter", mContext)).params(map).tag(TAG)
				.build().execute(new StringCallback() {
			@Override
			public void onAfter() {
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				// onCancel clears mWaitDialog, so after the user cancels no network-error toast
				// appears.
				if (mWaitDialog != null) {
					if (mContext != null) {
						Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
					}
				}
			}

			@Override
			public void onResponse(String s) {
				try {
					if (mContext != null) {
						JSONObject object = new JSONObject(s);

						int code = object.getInt("code");
						if (code == 0) {
							Util.toastMessage(mContext, object.getString("msg"));
						} else {
							Util.toastMessage(mContext, "资料修改成功");

							// The Comic is changed only after the server accepts, for example with
							// code 1, so a rejected or failed request leaves the local copy and
							// the database untouched.
							mComic.title = mTitle;
							mComic.sharecontent = mShareContent;
							mComic.cpublic = mCpublic;
							HomeComicDao.getInstan(mContext).updateComicInfo(mComic);
							if (mCustomFilter != null) mCustomFilter.updateSuccess();
						}
					}
				} catch (JSONException e) {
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
