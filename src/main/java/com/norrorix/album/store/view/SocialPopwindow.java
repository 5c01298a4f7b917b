/*
 * Popup menu, 120dp wide, offering share and delete actions for one artwork identified by artId.
 * Share packs the title, content, cover URL, author and a link built from artId into a Comic,
 * hands it to a ShareDialog and closes the popup. Delete is refused with a toast unless isuserself
 * is set; otherwise a confirm dialog starts a DeleteArtcileThread that carries mFilter.
 */
package com.norrorix.album.store.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.ShareDialog;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.community.DeleteArtcileThread;
import com.norrorix.album.store.utils.customfilter.DeleteArtcileCustomFilter;

public class SocialPopwindow extends BasePopupWindow implements
		View.OnClickListener {
	private TextView tv_delete;
	private TextView tv_share;
	Context mContext;
	int artId;
	DeleteArtcileCustomFilter mFilter;
	View view;
	boolean isuserself;
	String mtitle;
	String content;
	String coverurl;
	int uid;
	String uname;

	/**
	 * mContext is later cast to Activity for the confirm dialog, so the context passed here must
	 * be an Activity.
	 */
	public SocialPopwindow(Context context, int arId,
			DeleteArtcileCustomFilter mFilter, boolean isself, String mtitle,
			String content, String coverurl, int uid, String uname) {
		super(LayoutInflater.from(context).inflate(R.layout.socialpopwindow,
				null), Util.dip2px(context, 120),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mContext = context;
		artId = arId;
		this.mFilter = mFilter;
		isuserself = isself;
		this.mtitle = mtitle;
		this.content = content;
		this.coverurl = coverurl;
		this.uid = uid;
		this.uname = uname;
		initViews();
		setAnimationStyle(R.style.Popup_Animation_Alpha);
	}

	@Override
	public void initViews() {
		tv_delete = (TextView) findViewById(R.id.delete_item);
		tv_share = (TextView) findViewById(R.id.share_item);
	}

	@Override
	public void initEvents() {
		tv_delete.setOnClickListener(new deleteOnClickImpl());
		tv_share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_item:
			   /*分享内容构造*/
            Comic comic=new Comic();
            comic.title=mtitle;
            comic.sharecontent=content;
            // artId is appended as the cpid value of the shared link.
            comic.shareurl="http://share.example/indexm.html#/showpic?cpid=" + artId;
            comic.smallfullcoverimg=coverurl;//分享的是作品
            comic.uid=uid;
            comic.username=uname;
            ShareDialog shareDialog=new ShareDialog(mContext,comic,2);
            shareDialog.setTitle(R.string.jm_sharedialog_str);
            // The popup closes as soon as the share dialog is built.
            dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks ownership before offering deletion; the delete thread starts only from the positive
	 * button, which dismisses the dialog first.
	 */
	private class deleteOnClickImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (isuserself == false) {
				Util.toastMessage(mContext, "只能删除自己的作品");
			} else {
				final NormalDialog normalDialog = new NormalDialog(
						(Activity) mContext);
				normalDialog.setTitle(R.string.jm_prompt_tips_str);
				normalDialog.setMessage(R.string.jm_delete_message_str);
				normalDialog.setPositiveButton(R.string.jm_sure_str,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								normalDialog.dismiss();
								// Passes mFilter and artId on, together with the fixed values 0
								// and 1.
								DeleteArtcileThread deleteArtcileThread = new DeleteArtcileThread(
										mContext, mFilter, 0, artId, 1);
								deleteArtcileThread.start();
							}
						});
				normalDialog.setNegativeButton(R.string.jm_cancel_str,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								normalDialog.dismiss();
							}
						});
			}

		}
	}
}
