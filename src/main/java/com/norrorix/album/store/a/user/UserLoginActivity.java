/*
 * Login screen for an account: depending on the stored "loginuid" it shows either the signed-in
 * state (avatar plus a switch-account button) or the account and password fields. Password login
 * and the QQ, WeChat and Weibo logins started through BindHelper all run an OauthLoginThread, and
 * the results come back through the filter callbacks this activity implements. When a social
 * profile has to be synced, the activity first fetches the server endpoint with GetInterfaceThread
 * if muserUrl is still empty, then updates the user. After that update it can download the avatar
 * with Glide, write it to a temp file and upload it. mOperate_Type records which step to resume
 * once the endpoint arrives, and mWaitDialog is one dialog shared across these threads. On success
 * it either starts a refresh and finishes (type 6) or opens MainActivity with CLEAR_TOP.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.GetInterfaceThread;
import com.norrorix.album.store.utils.commom.OauthLoginThread;
import com.norrorix.album.store.utils.commom.RefreshAfterLoginThread;
import com.norrorix.album.store.utils.commom.UpdateUserThread;
import com.norrorix.album.store.utils.commom.UploadUserHeadThread;
import com.norrorix.album.store.utils.customfilter.BindCustomFilter;
import com.norrorix.album.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.album.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.album.store.utils.customfilter.OauthLoginCustomFilter;
import com.norrorix.album.store.utils.customfilter.ReadyToUpdateUserFilter;
import com.norrorix.album.store.utils.customfilter.UpdateUserCustomFilter;
import com.norrorix.album.store.utils.user.BindHelper;
import com.norrorix.album.store.view.toast.AppMsg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.auth.QQToken;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用户登录界面
 */
public class UserLoginActivity extends Activity implements View.OnClickListener, View.OnTouchListener, OauthLoginCustomFilter, BindCustomFilter, ReadyToUpdateUserFilter, UpdateUserCustomFilter, InterFaceCustomFilter, LoginCustomFilter {

    /**
     * Set in initUI and cleared in onDestroy only while it still points at this instance, so
     * destroying an older instance never wipes a newer one.
     */
    public static UserLoginActivity mIntance;

    /**
     * mType is the "type" extra (default 0): 1 enables the double-back exit and skips setting
     * "ismyself", and 6 refreshes and finishes instead of opening MainActivity. mLoginUid is the
     * stored uid, where 0 means nobody is logged in. mClickType becomes 1 on a QQ click and is
     * never reset here.
     */
    public int mType, mLoginUid, mClickType;

    /**
     * Replaced by UserDao.readUser in getIntentData and later by the profile passed to
     * updateQQUser; its avatarimgurl is what updateSuccess downloads.
     */
    private UserInfo mUserInfo = new UserInfo();

    private RelativeLayout mBack_View, mLay_View;
    private TextView mHasLogin_Text, mForgetPwd_Text;
    private Button mLogin_Btn, mLogout_Btn;

    private View mLine_Text;

    private ImageView mUser_Image,qq_img,weixin_img,sina_img;
    private DisplayImageOptions mUserOptions;

    private EditText mSocialid_Edit, mPwd_Edit;

    private BindHelper mBindHelper;

    private WaitDialog mWaitDialog;

    /**
     * 0 means upload the saved avatar file once the endpoint arrives; 1 means run UpdateUserThread
     * instead.
     */
    private int mOperate_Type;

    private LinearLayout ll_qq,ll_weixin,ll_weibo;

    /**
     * True only during the 1500 ms after a first back press in type-1 mode; message 13 on mHalder
     * clears it.
     */
    private boolean mIsExit = false;

    private AppMsg mAppMsg = null;

    /**
     * Filled only by the update branch of getInterFaceSuccess, so after an upload-first path it
     * stays empty and the endpoint is fetched again next time.
     */
    private String muserUrl = "";//头像上传的地址

    public static UserLoginActivity getIntance(){
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlogin);

        getIntentData();

        initUI();

        addEventListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Blanks the stored WeChat openid and access token on every resume, as getIntentData also
        // does at creation.
        MobclickAgent.onResume(this);

        DiyData.getIntance().insertStringData(this, "wxOpenId","");
        DiyData.getIntance().insertStringData(this, "wxAccess_Token","");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because mClickType stays 1 once QQ was tapped, every later stop of this instance also
        // dismisses whichever dialog is current and drops the reference.
        if(mClickType == 1 && mWaitDialog!=null){//点击的是qq登录,并且与QQ交互开启了dialog
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIntance == this) {
            mIntance = null;
        }
    }

    /**
     * readUser is called even when the uid is 0, but initUI reads the result's avatarimgurl only
     * for a non-zero uid.
     */
    private void getIntentData(){
        mType = getIntent().getIntExtra("type", 0);
        mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
        mUserInfo = UserDao.getInstan(this).readUser(mLoginUid);

        mBindHelper = new BindHelper(this, this);
        // The SDKs must be initialised here, before any social login click can reach BindHelper.
        mBindHelper.initSDK();

        // Options use the circleimage resource as placeholder; the same resource is shown when a
        // user has no avatar.
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        DiyData.getIntance().insertStringData(this, "wxOpenId","");
        DiyData.getIntance().insertStringData(this, "wxAccess_Token","");
    }

    private void initUI() {
        mIntance = this;

        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mHasLogin_Text = (TextView) findViewById(R.id.haslogin_text);
        mLay_View = (RelativeLayout) findViewById(R.id.lay_view);

        ((TextView) findViewById(R.id.title_text)).setText(R.string.jm_user_login_str);

        mUser_Image = (ImageView) findViewById(R.id.user_image);

        ll_qq = (LinearLayout) findViewById(R.id.qq_view);
        ll_weixin = (LinearLayout) findViewById(R.id.weixin_view);
        ll_weibo = (LinearLayout) findViewById(R.id.sina_view);

        mSocialid_Edit = (EditText) findViewById(R.id.socialid_edit);
        mPwd_Edit = (EditText) findViewById(R.id.pwd_edit);
        mForgetPwd_Text = (TextView) findViewById(R.id.forgetpwd_text);
        mLogin_Btn = (Button) findViewById(R.id.login_btn);
        mLogout_Btn = (Button) findViewById(R.id.logout_btn);

        qq_img = (ImageView) findViewById(R.id.qq_img);
        weixin_img =(ImageView) findViewById(R.id.weixin_img);
        sina_img = (ImageView) findViewById(R.id.sina_img);

        // The logged-in layout hides the input fields and the form container. The login button
        // then reads "switch account", and that text is what onClick and exit later compare to
        // tell the two states apart.
        if (mLoginUid != 0){
            // An avatar is loaded only if the URL is non-empty and does not end in "/", so a bare
            // folder path falls back to the default image.
            if (!mUserInfo.avatarimgurl.endsWith("/") && mUserInfo.avatarimgurl.length() != 0){
                ImageLoader.getInstance().displayImage(mUserInfo.avatarimgurl,mUser_Image,mUserOptions);
            }else{
                //没有头像时显示默认图片
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)),mUser_Image,mUserOptions);
            }
            mBack_View.setVisibility(View.VISIBLE);

            mLogin_Btn.setText(R.string.jm_swtich_account_str);
            mHasLogin_Text.setVisibility(View.VISIBLE);
            mHasLogin_Text.setText(R.string.jm_already_logged_str);
            mLogout_Btn.setVisibility(View.GONE);
            mLogout_Btn.setText(R.string.jm_loginout_str);

            mSocialid_Edit.setVisibility(View.GONE);
            mPwd_Edit.setVisibility(View.GONE);

            mLay_View.setVisibility(View.GONE);
        }else{
            mBack_View.setVisibility(View.GONE);

            mLogin_Btn.setText(R.string.jm_immeaia_login_str);
            mHasLogin_Text.setVisibility(View.GONE);
            mLogout_Btn.setVisibility(View.GONE);

            mSocialid_Edit.setVisibility(View.VISIBLE);
            mPwd_Edit.setVisibility(View.VISIBLE);

            mLay_View.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each social entry registers both its container and its icon, so a tap on either reaches the
     * same switch case.
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mForgetPwd_Text.setOnClickListener(this);
        mLogin_Btn.setOnClickListener(this);
        mLogout_Btn.setOnClickListener(this);

        mSocialid_Edit.setOnTouchListener(this);
        mPwd_Edit.setOnTouchListener(this);

        ll_qq.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_weibo.setOnClickListener(this);

        qq_img.setOnClickListener(this);
        weixin_img.setOnClickListener(this);
        sina_img.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to BindHelper so the SDK login flows it started receive their activity
        // results.
        mBindHelper.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Both strings are checked untrimmed, so spaces count as input; an empty field toasts and
     * returns false.
     */
    private boolean checkLogin(String socialid, String upwd) {
        boolean mResult = true;
        if (socialid.length() == 0 || upwd.length() == 0) {
            Util.toastMessage(UserLoginActivity.this,"账号或密码不能为空");
            mResult = false;
        }
        return mResult;
    }

    @Override
    public void onBackPressed() {
        // In type-1 mode the first press shows a 1500 ms toast and schedules message 13 after the
        // same delay. A second press inside that window also finishes MainActivity. Any other type
        // goes to exit.
        if(mType==1){
            if (!mIsExit) {
                mIsExit = true;
                if (mAppMsg == null) {
                    mAppMsg = new AppMsg(this);
                }
                mAppMsg = AppMsg.makeText(UserLoginActivity.this, getResources().getString(R.string.jm_setting_exit_click_double_str), 1500);
                mAppMsg.show();
                mHalder.sendEmptyMessageDelayed(13, 1500);
            } else {
                mAppMsg.cancel();
                if (MainActivity.getIntance() != null) {
                    MainActivity.getIntance().finish();
                }
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }else{
            exit();
        }
    }

    /**
     * Undoes a pending switch-account when the user is logged in and the button shows the login
     * text, restoring the signed-in layout; otherwise it closes with the slide-right animation.
     */
    private void exit(){
        //已登录且点击过切换账号的按钮(文字是未登录的文字)
        if (mLoginUid != 0 && mLogin_Btn.getText().toString().equals(getResources().getString(R.string.jm_immeaia_login_str))) {
            mLay_View.setVisibility(View.GONE);
            mSocialid_Edit.setVisibility(View.GONE);
            mPwd_Edit.setVisibility(View.GONE);

            mLogin_Btn.setText(R.string.jm_swtich_account_str);
        }else{
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /**处理外层滚动视图和EditText的触摸事件冲突*/
        switch (v.getId()) {
            case R.id.socialid_edit:
            case R.id.pwd_edit:
                // Returning false afterwards lets the EditText still handle the touch itself.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks that FastClickUtil treats as a double click are dropped entirely; otherwise the
        // keyboard is hidden before any action.
        if(!FastClickUtil.isFastDoubleClick()){
            CommonHelper.getIntance().hideSoftInputView(this);


            switch (v.getId()) {
                case R.id.back_view:
                    exit();
                    break;
                case R.id.qq_view:
                case R.id.qq_img:
                    mClickType = 1;
                    mBindHelper.qqLogin();
                    break;
                case R.id.weixin_view:
                case R.id.weixin_img:
                    // Stores the isWXLogin flag before handing off to the WeChat login.
                    DiyData.getIntance().insertBooleanData(this, "isWXLogin",true);
                    mBindHelper.weiXinLogin();
                    break;
                case R.id.sina_view:
                case R.id.sina_img:
                    mBindHelper.sinaLogin();
                    break;
                case R.id.forgetpwd_text:
                    startActivity(new Intent(UserLoginActivity.this, ResetPasswordActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.login_btn:
                    //按钮文字显示为切换登录
                    if (mLogin_Btn.getText().toString().equals(getResources().getString(R.string.jm_swtich_account_str))) {
                        mLay_View.setVisibility(View.VISIBLE);
                        mSocialid_Edit.setVisibility(View.VISIBLE);
                        mPwd_Edit.setVisibility(View.VISIBLE);
                        mLogin_Btn.setText(R.string.jm_immeaia_login_str);
                        mLogout_Btn.setVisibility(View.GONE);
                    } else {//点击的是立即登录,向OauthLoginThread传入账号和密码
                        String socialid = mSocialid_Edit.getText().toString();
                        String upwd = mPwd_Edit.getText().toString();
                        boolean mResult = checkLogin(socialid,upwd);
                        if(mResult){
                            mWaitDialog = new WaitDialog(this);
                            mWaitDialog.setMessage(R.string.jm_login_dialog_str);
                            // Mode 4 passes the account and password with the wait dialog; this
                            // activity is both context and callback for the result.
                            OauthLoginThread mThread = new OauthLoginThread(this,this,socialid,upwd,4,mWaitDialog);
                            mThread.start();
                        }
                    }
                    break;
                case R.id.logout_btn:
                    // Clearing the uid and relaunching with CLEAR_TOP destroys this instance and
                    // recreates it. getIntentData then reads uid 0 and shows the form, and type 1
                    // turns on the double-back exit.
                    DiyData.getIntance().insertIntegerData(this, "loginuid", 0);
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    intent.putExtra("type", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void oauthLoginSuccess() {
        // The "ismyself" flag is stored for every launch type except 1.
        if (mType != 1) {
            DiyData.getIntance().insertBooleanData(this, "ismyself", true);
        }
        if(mType == 6){
            new RefreshAfterLoginThread(DiyData.getIntance().getIntegerData(this, "loginuid",0),this).start();
            finish();
        }else{
            // This branch does not call finish; if MainActivity is already below in the task,
            // CLEAR_TOP removes this activity along with everything above it.
            Intent	intent = new Intent(UserLoginActivity.this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        }
    }

    @Override
    public void bindSuccess(int type) {

    }

    @Override
    public void onComplete(int loginType, String openid,QQToken mQQToken,String mWeiXinAccessToken,Oauth2AccessToken mAccessToken) {
        OauthLoginThread mThread = new OauthLoginThread(this, this, openid, loginType);
        mThread.setFilter(this);
        mThread.setToken(mAccessToken);
        mThread.start();
    }

    @Override
    public void updateQQUser(UserInfo userinfo) {
        mUserInfo = userinfo;
        if (muserUrl.length() == 0){//没有服务器域名
            mOperate_Type = 1;
            // A failure while building the dialog is swallowed, so the thread is still started
            // with whatever mWaitDialog held before.
            try{
                mWaitDialog = new WaitDialog(this);
                mWaitDialog.setMessage(R.string.jm_update_userinfo_dialog_str);
            }catch(Exception e){

            }
            new GetInterfaceThread(this,this,mWaitDialog).start();
        }else{
            new UpdateUserThread(this,this,userinfo,muserUrl,"","",mWaitDialog).start();
        }
    }

    /**
     * Shared with getInterFaceSuccess, which uploads this same file when the endpoint arrives
     * later.
     */
    private File file;

    /**
     * Writes the downloaded avatar bytes to headphoto_image.png in the temp folder, replacing any
     * earlier file. Write errors are only printed, so the length check afterwards is the real
     * success test.
     */
    private void saveqqUserHead(byte[] b) {
        file = new File(ConstansInfo.getTEMP_FILE(this) + "headphoto_image.png");
        if(file.exists()){
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }else{
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // File.length returns 0 for a missing or empty file, so both a failed create and a failed
        // write end in the storage toast.
        if (file.length() > 0) {
            mWaitDialog = new WaitDialog(this);
            mWaitDialog.setMessage(R.string.jm_upload_head_dialog_str);
            // With no endpoint yet, operation 0 makes getInterFaceSuccess start the upload once
            // the address is known.
            if (muserUrl.length() == 0){//没有服务器域名
                mOperate_Type = 0;
                new GetInterfaceThread(this,this,mWaitDialog).start();
            }else{
                UploadUserHeadThread muploadThread = new UploadUserHeadThread(this, this, mUserInfo, muserUrl, file,mUser_Image, mWaitDialog);
                muploadThread.start();
            }
        } else {
            Util.toastMessage(UserLoginActivity.this,"本地图片生成错误,请检查SD卡是否存在");
        }
    }

    @Override
    public void getInterFaceSuccess(String zipurl, String imgurl, String mp3url,String userurl,String checkimgurl,String checkmusicurl,String checkvideolurl,String videourl) {
        if (mOperate_Type == 0){
            UploadUserHeadThread muploadThread = new UploadUserHeadThread(this, this, mUserInfo, userurl, file, mUser_Image, mWaitDialog);
            muploadThread.start();
        }else{
            muserUrl = userurl;
            new UpdateUserThread(this,this,mUserInfo,userurl,"","",mWaitDialog).start();
        }
    }

    @Override
    public void updateSuccess(UserInfo user,int type) {
        if(type == 1){
            Glide.with(this).load(mUserInfo.avatarimgurl).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {
                @Override
                public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                    saveqqUserHead(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    oauthLoginSuccess();
                }
            });
        }else{
            if (mType != 1) {
                DiyData.getIntance().insertBooleanData(this, "ismyself", true);
            }
            if(mType == 6){
                new RefreshAfterLoginThread(DiyData.getIntance().getIntegerData(this, "loginuid",0),this).start();
                finish();
            }else{
                Intent	intent = new Intent(UserLoginActivity.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        }
    }

    @Override
    public void loginSuccessful(UserInfo info) {
        oauthLoginSuccess();
    }

    /**
     * Created on the main thread, so message 13, sent 1500 ms after the first back press, closes
     * the double-back window on the UI thread.
     */
    private Handler mHalder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    mIsExit = false;
                    break;
            }
        }
    };
}
