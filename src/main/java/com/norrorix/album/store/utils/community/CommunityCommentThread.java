/*
 * Posts a reply to a community theme and, on success, builds a local reply entry so the caller can
 * show it without reloading. The constructor picks the replied-to entry by index, reads the login
 * uid once and prepares a cancelable wait dialog. comment() then sends type 2021 with the content
 * and that entry's floor id. The new id, time and floor data come from the response, while the
 * author's name, gender and avatar come from the local user store.
 */
package com.norrorix.album.store.utils.community;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ReplyCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class CommunityCommentThread implements DialogInterface.OnCancelListener {

	/**
	 * Shared by all instances because it is fixed at class load, so cancelTag in onCancel aborts
	 * every reply request of this class.
	 */
	public static final String TAG = CommunityCommentThread.class.getSimpleName() + System.currentTimeMillis();
	
	private Context mContext;
	private ReplyCustomFilter customFilter;
	private EditText contentEdit;
	private ArrayList<CommunityCommentDetailInfo> list;
	private int themeid;
	private WaitDialog waitDialog;
	private String themereplycontent;
	private CommunityCommentDetailInfo info;
	private int loginuid;

	public CommunityCommentThread(Context context, ReplyCustomFilter customFilter, EditText contentEdit, ArrayList<CommunityCommentDetailInfo> list, int id, int themeid, String themereplycontent){
		mContext = context;
		this.customFilter = customFilter;
		this.contentEdit = contentEdit;
		this.list = list;
		// id must be a valid index into list, or get throws before the dialog is built.
		info = list.get(id);
		this.themeid = themeid;

		waitDialog = new WaitDialog(mContext);
		waitDialog.setMessage(R.string.jm_reply_dialog_str);
		waitDialog.setCancelable(true);
		waitDialog.setOnCancelListener(this);

		this.themereplycontent = themereplycontent;
		
		// Read only once, so comment() uses the uid current at construction, or 0 if none is
		// stored.
		loginuid = DiyData.getIntance().getIntegerData(mContext, "loginuid", 0);
	}

	public void comment(){
		HashMap<String, String> params = new HashMap<>();

		params.put("type", "2021");
		params.put("loginuid", loginuid + "");
		params.put("themearid", themeid + "");
		params.put("themereplycontent", themereplycontent);
		params.put("themereplyfloorid", info.replyfloorid + "");

		OkHttpUtils
				.post()
				.url(Util.GetRightUrl("jmcomicv2/v20/appclient/generalmanage.json", mContext))
				.params(params)
				.tag(TAG)
				.build()

				.execute(new StringCallback() {

					@Override
					public void onAfter() {
						if (waitDialog != null) {
							waitDialog.dismiss();
							waitDialog = null;
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						if (waitDialog != null && mContext != null)
							Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
					}

					@Override
					public void onResponse(String response) {
						try {
							if(mContext != null){
								JSONObject jsonObject = new JSONObject(response);

								int code = jsonObject.getInt("code");
								if (code == 0)
									Util.toastMessage(mContext, jsonObject.getString("msg"));
								else{
									Util.toastMessage(mContext, "发表回复成功");
									// The input is cleared only on success, so a failed reply
									// keeps the typed text.
									contentEdit.setText("");

									CommunityCommentDetailInfo itemInfo = new CommunityCommentDetailInfo();
									// If the local record is null, the field reads below throw and
									// are caught at the end, so the filter is not called.
									UserInfo userInfo = UserDao.getInstan(mContext).readUser(loginuid);

									itemInfo.replyid = jsonObject.getInt("newid");
									itemInfo.replycontent = themereplycontent;
									itemInfo.replyimages = "";
									itemInfo.replytouserid = info.replyuserid;
									itemInfo.replytousername = info.replyusername;
									itemInfo.replyuserid = loginuid;
									itemInfo.replyusermale = userInfo.male;
									itemInfo.replyusername = Util.bigToName(userInfo.username, "用户");
									itemInfo.replyavagarimgurl = userInfo.avatarimgurl;
									itemInfo.addtime = jsonObject.getString("addtime");
									itemInfo.isarticle = 0;
									itemInfo.replyfloorid = jsonObject.getInt("replyfloorid");

									// When replyfloorindex is absent or not an int, the entry gets
									// index 0 instead of the whole reply being dropped.
									try{
										itemInfo.replyfloorindex = jsonObject.getInt("replyfloorindex");
									}catch (Exception e){
										itemInfo.replyfloorindex = 0;
									}

									if(info.isarticle == 1){
										// For an article-level reply, the entry is passed on only
										// when the list size is not a multiple of 10: 23 items
										// append it, but 20 do not.
										if(list.size() % 10 != 0){
											itemInfo.foolerList = new ArrayList<>();
											customFilter.replaySuccess(itemInfo, info.isarticle);
										}
									}else if(info.isarticle == 0){
										// For a floor reply, the nested list must be empty or not
										// a multiple of 5: sizes 0 and 3 append the entry, while
										// size 5 skips it.
										if (info.foolerList.size() == 0 || info.foolerList.size() % 5 != 0)
											customFilter.replaySuccess(itemInfo, info.isarticle);
									}
								}
							}
						} catch (Exception e) {
							// Any parse or lookup failure ends here, after the toast and cleared
							// input, with the filter left uncalled.
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(waitDialog != null){
			waitDialog.dismiss();
			waitDialog = null;
		}
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
}
