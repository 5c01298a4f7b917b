/*
 * Shows the user's invite code and shares it to QQ Zone, WeChat chat, WeChat moments or a generic
 * share target. getData first reads the code from DiyData. Only when none is stored does it
 * request UserInviteAction_getInviteInfo, showing a loading animation and storing the result. A
 * failed request leaves a reload button. The WeChat buttons use the user's avatar when one exists:
 * it is loaded through ImageLoader, and ImageLoadingListenerImpl shares once the image arrives,
 * sharing waitDialog with the click handler. onCreate's order matters because the SDK handles and
 * image options are built before any click can use them.
 */
package com.norrorix.album.store.a.invited;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.share.ShareHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitedSinglePage extends Activity implements View.OnClickListener {
	/**
	 * Computed once when the class loads, so all instances share one tag; onDestroy cancels every
	 * request that carries it.
	 */
	public static final String TAG = InvitedSinglePage.class.getSimpleName() + System.currentTimeMillis();

	private RelativeLayout back_view,load_view;
	private TextView title_text,invitedCodeTextView;
	private Button zoneBtn,weiXinFriendBtn,weiXinBtn,otherBtn;
	private ImageView reload_btn;
	private ScrollView scrollView;

	/**
	 * Starts as a blank UserInfo and is replaced by the stored user in getData; the share buttons
	 * read its avatarimgurl.
	 */
	private UserInfo userInfo = new UserInfo();
	private WaitDialog waitDialog;

    private AnimationDrawable animationDrawable;
	
	private IWXAPI wxApi;
	private Tencent mTencent;
	
	/**
	 * An empty string means no code is known yet, which is what makes getData go to the server.
	 */
	private String invitecode = "";
	
	private int loginuid;
	
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_single_page_activity);
		getIntentData();
		initUI();
		addEventListener();
		getData();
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
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	private void getIntentData(){
		wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID");
        wxApi.registerApp("WX_APP_ID");
        mTencent = Tencent.createInstance("QQ_APP_ID", this);
        
        // These options are used only when loading the avatar for the two WeChat share buttons.
        options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true,false,ImageScaleType.IN_SAMPLE_INT,0);
	}
	
	private void initUI() {
		back_view = findViewById(R.id.back_view);
		title_text = findViewById(R.id.title_text);
		title_text.setText(R.string.jm_invited_friend_str);
		scrollView = findViewById(R.id.scrollView);
		zoneBtn = findViewById(R.id.zoneBtn);
		weiXinFriendBtn = findViewById(R.id.weixinfriendBtn);
		weiXinBtn = findViewById(R.id.weixinBtn);
		otherBtn = findViewById(R.id.otherBtn);
		invitedCodeTextView = findViewById(R.id.invitedCodeTextView);

		load_view = findViewById(R.id.load_view);
        //加载中的动画
		ImageView loadimage = findViewById(R.id.loadImage);
		// The cast requires the loadImage view's drawable to be an AnimationDrawable; any other
		// drawable throws here.
		animationDrawable = (AnimationDrawable) loadimage.getDrawable();
        reload_btn = findViewById(R.id.reload_btn);
	}
	
	private void addEventListener(){
		back_view.setOnClickListener(this);
        reload_btn.setOnClickListener(this);
		zoneBtn.setOnClickListener(this);
		weiXinFriendBtn.setOnClickListener(this);
		weiXinBtn.setOnClickListener(this);
		otherBtn.setOnClickListener(this);
	}

	private void getData(){
		// Reads the stored code and user id; with no stored user id, 0 is sent as loginuid.
		invitecode = DiyData.getIntance().getStringData(this,"invitecode", ""); 
		loginuid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
        userInfo = UserDao.getInstan(this).readUser(loginuid);
		// Only an empty stored code triggers the request; a stored code skips the network
		// entirely.
		if (invitecode.length() == 0) {
			HashMap<String, String> map = new HashMap<>();
			map.put("loginuid", String.valueOf(loginuid));

			OkHttpUtils.get().url(Util.GetRightUrl2("UserInviteAction_getInviteInfo",this)).tag(TAG).params(map).build().execute(new StringCallback() {
				@Override
				public void onBefore(Request request) {
					scrollView.setVisibility(View.GONE);
					load_view.setVisibility(View.VISIBLE);
					if (!animationDrawable.isRunning()) {
						animationDrawable.start();
					}
					reload_btn.setVisibility(View.GONE);
				}

				@Override
				public void onAfter() {
					// Runs once the call finishes, so the spinner stops whether the call succeeded
					// or failed.
					load_view.setVisibility(View.GONE);
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
				}

				@Override
				public void onError(Call call, Exception e) {
					// Any failure of a call that was not cancelled shows the reload button and
					// the "not connected" toast.
					if (!call.isCanceled()) {
						// Views are touched only while the screen is not finishing, so a late
						// callback does not update a closing page.
						if (InvitedSinglePage.this != null && (!InvitedSinglePage.this.isFinishing())) {
							reload_btn.setVisibility(View.VISIBLE);
							Util.toastMessage(InvitedSinglePage.this, R.string.jm_net_is_not_connect_str);
						}
					}
				}

				@Override
				public void onResponse(String result) {
					if (InvitedSinglePage.this != null && (!InvitedSinglePage.this.isFinishing())) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							// A code of 0 marks a failed lookup: the server's msg is shown and the
							// reload button appears. For example,
							// {"code":1,"data":[{"invitecode":"ABC"}]} shows the code ABC and
							// stores it.
							if (code == 0) {
								reload_btn.setVisibility(View.VISIBLE);
								Util.toastMessage(InvitedSinglePage.this, jsonObject.getString("msg"));
							} else {
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// An empty data array shows only the reload button; the content
								// stays hidden.
								if (jsonArray.length() > 0) {
									scrollView.setVisibility(View.VISIBLE);
									JSONObject resObject = jsonArray.getJSONObject(0);
									invitecode = resObject.getString("invitecode");
									invitedCodeTextView.setText("邀请码：" + invitecode);
									// Storing the code means the next visit takes the cached
									// branch and sends no request.
									DiyData.getIntance().insertStringData(InvitedSinglePage.this, "invitecode", invitecode);
								} else {
									reload_btn.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							// A malformed reply only prints the stack trace; the content stays
							// hidden, and so does the reload button, since onBefore hid it.
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			// The cached path shows the content at once, without the loading view.
			scrollView.setVisibility(View.VISIBLE);
			invitedCodeTextView.setText("邀请码：" + invitecode);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(!FastClickUtil.isFastDoubleClick()){
			switch (v.getId()) {
				case R.id.back_view: {
					onBackPressed();          //关闭分享界面
					break;
				}
				case R.id.reload_btn: {
					// Reload reruns the whole lookup: the cache is read again, and a request is
					// sent only if it is still empty.
					getData();
					break;
				}
				case R.id.zoneBtn: {
					// The avatar URL is used only when it is non-empty and does not end in "/";
					// otherwise the app icon URL from Util.GetRightUrl is shared.
					ShareHelper.getIntance().shareToQQzone(this, mTencent, "这是我做的相册，支持我并给我点赞吧。", "一起参加百万现金派送邀请活动，邀请码:"+invitecode, "http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.album.store",
							(!userInfo.avatarimgurl.endsWith("/"))&&(userInfo.avatarimgurl.length()!=0)?userInfo.avatarimgurl:Util.GetRightUrl("jmcomicv2/appicon/album.png",this), null);
					break;
				}
				case R.id.weixinfriendBtn:
					// With a usable avatar, sharing waits for the async image load and happens in
					// the listener; otherwise it shares straight away with the bundled logo. The
					// ternary gives this button 1, and weixinBtn gets 0.
					if((!userInfo.avatarimgurl.endsWith("/"))&&(userInfo.avatarimgurl.length()!=0)){
						// The dialog is kept in a field so that whichever listener callback ends
						// the load can dismiss it and set it back to null.
						waitDialog = new WaitDialog(this);
						waitDialog.setMessage(R.string.jm_parse_cover_dialog_str);
						ImageLoader.getInstance().loadImage(userInfo.avatarimgurl, options, new ImageLoadingListenerImpl(v.getId() == R.id.weixinBtn?0:1));
					}else {
						ShareHelper.getIntance().shareToWeiXin(this, wxApi, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logo), "这个应用好赞，不玩你就OUT了。", "一起参加百万现金派送邀请活动，邀请码:"+invitecode, "http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.album.store", ""+System.currentTimeMillis(), v.getId() == R.id.weixinBtn?0:1);
					}
					break;
				case R.id.weixinBtn:
					if((!userInfo.avatarimgurl.endsWith("/"))&&(userInfo.avatarimgurl.length()!=0)){
						waitDialog = new WaitDialog(this);
						waitDialog.setMessage(R.string.jm_parse_cover_dialog_str);
						// Same flow as the button above, except the ternary yields 0 for this
						// button.
						ImageLoader.getInstance().loadImage(userInfo.avatarimgurl, options, new ImageLoadingListenerImpl(v.getId() == R.id.weixinBtn?0:1));
					}else {
						ShareHelper.getIntance().shareToWeiXin(this, wxApi, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logo), "这个应用好赞，不玩你就OUT了。", "一起参加百万现金派送邀请活动，邀请码:"+invitecode, "http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.album.store", ""+System.currentTimeMillis(), v.getId() == R.id.weixinBtn?0:1);
					}
					break;
				case R.id.otherBtn: {
					// Shares one plain text message that carries the code and the download link,
					// with no image.
					ShareHelper.getIntance().shareToother(this, "邀请您使用魔音秀观看ta制作的高清相册，邀请码:"+invitecode+"，【下载地址】 http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.album.store");
					break;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Carries the share target value chosen at click time (0 or 1) until the avatar load finishes.
	 */
	private class ImageLoadingListenerImpl implements ImageLoadingListener{

		private int flag;
        
        public ImageLoadingListenerImpl(int flag) {
			this.flag = flag;
		}
		@Override
		public void onLoadingCancelled(final String imageUri, View view) {
			if(waitDialog != null){
				waitDialog.dismiss();
				waitDialog = null;
			}
			Util.toastMessage(InvitedSinglePage.this, "图片解析取消");
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if(waitDialog != null){
				waitDialog.dismiss();
				waitDialog = null;
			}
			Bitmap bitmap;
			// A null bitmap falls back to the bundled logo; a real image is cut down to a 100 by
			// 100 thumbnail before it is shared.
			if(loadedImage ==null){
				bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logo);
			}else {
				bitmap = ThumbnailUtils.extractThumbnail(loadedImage, 100,100);
			}
			ShareHelper.getIntance().shareToWeiXin(InvitedSinglePage.this, wxApi, bitmap, "这个应用好赞，不玩你就OUT了。", "一起参加百万现金派送邀请活动，邀请码:"+invitecode, "http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.album.store", ""+System.currentTimeMillis(), flag);
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// A failed load dismisses the dialog and shows a toast; nothing is shared in this
			// case.
			if(waitDialog != null){
				waitDialog.dismiss();
				waitDialog = null;
			}
			Util.toastMessage(InvitedSinglePage.this, "图片解析失败");
		}
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
	}
	
}
