/*
 * Settings screen that routes each row tap to one action: login, password change, cache clearing,
 * version check, store rating, policy and agreement dialogs, the about page, or logout. Work that
 * needs data runs off the UI thread. GetUserInfoThread and ApkUpdateThread both receive this
 * activity as the filter whose getUserInfoSuccess and apkUpdate methods handle their results.
 * Cache clearing runs in FileDeleteAsyncTask, which dismisses the wait dialog when it finishes.
 * The version row is built at creation from the installed version name and a stored "updatestate"
 * flag. A static field exposes the live instance and is cleared on destroy only while it still
 * points here.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.SettingPasswordActivity;
import com.norrorix.album.store.a.user.UpdatePasswordActivity;
import com.norrorix.album.store.a.user.UserLoginActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.ApkUpdateDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.WebDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.ApkUpdateThread;
import com.norrorix.album.store.utils.commom.GetUserInfoThread;
import com.norrorix.album.store.utils.customfilter.ApkCustomFilter;
import com.norrorix.album.store.utils.customfilter.GetUserInfoCustomFilter;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:
 * 设置界面
 */
public class JMSettingActivity extends Activity implements View.OnClickListener, ApkCustomFilter, GetUserInfoCustomFilter {
    /**
     * Set in onCreate, so a newer instance overwrites it. onDestroy nulls it only when it still
     * refers to this instance, so destroying an older screen cannot clear a newer reference.
     */
    public static JMSettingActivity intance;
    private LinearLayout mUpdatePassword_Text;
    private LinearLayout mPleaseComment_Text;

    private LinearLayout mClear_View;
    private LinearLayout mCheckVersion_Text;
    private RelativeLayout mAbout_View;
    private LinearLayout mLogin_View;
    private LinearLayout mLoginOut_View;

    /**
     * A new dialog is created on each clear-cache tap, and FileDeleteAsyncTask.onPostExecute
     * resets the field to null.
     */
    private WaitDialog mWaitDialog;

    private RelativeLayout mBack_View;
    /**
     * Holds the id read from "loginuid" during logout; that id selects which user row is deleted.
     */
    private int mUserId;
    private Context mContext;
    private LinearLayout mLlPolicy;
    private LinearLayout mLlAgreement;
    private TextView version_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout__setting_page);
        intance = this;
        mContext = this;
        initUI();
        addEventListener();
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
        if (intance == this) {
            intance = null;
        }
        super.onDestroy();
    }

    private void initUI() {
        mLlPolicy = (LinearLayout) findViewById(R.id.ll_policy);
        mLlAgreement = (LinearLayout) findViewById(R.id.ll_agreement);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        TextView mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_setting_str);

        mLogin_View = (LinearLayout) findViewById(R.id.loginlayout);
        mLoginOut_View = (LinearLayout) findViewById(R.id.ll_logout);
        mClear_View = (LinearLayout) findViewById(R.id.clear_cache_textView);
        mAbout_View = (RelativeLayout) findViewById(R.id.about_layout);
        mCheckVersion_Text = (LinearLayout) findViewById(R.id.check_version_textView);
        mUpdatePassword_Text = (LinearLayout) findViewById(R.id.please_updatepassword_textView);
        mPleaseComment_Text = (LinearLayout) findViewById(R.id.please_comment_textView);
        version_text = (TextView) findViewById(R.id.version_text);
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        String versionName = pkgInfo.versionName; // 版本名
        // Defaults to -1 when nothing is stored. Only the value 1 shows the "new version" suffix;
        // every other value, including -1 and 0, shows the installed version name in parentheses.
        int updatestate = DiyData.getIntance().getIntegerData(this, "updatestate", -1);
        if (updatestate == 1) {
            String text = "<font color='#000'>检测新版本</font><font color= '#666666'>(有新版本)</font>";
            // Html.fromHtml renders the font tags, so the label is black and the parenthesised
            // suffix is grey.
            version_text.setText(Html.fromHtml(text));
        } else {
            String text = "<font color='#000'>检测新版本</font><font color= '#666666'>(当前版本为:" + versionName + ")</font>";
            version_text.setText(Html.fromHtml(text));
        }
    }

    private void addEventListener() {
        mLlPolicy.setOnClickListener(this);
        mLlAgreement.setOnClickListener(this);
        mBack_View.setOnClickListener(this);
        mLogin_View.setOnClickListener(this);
        mLoginOut_View.setOnClickListener(this);
        mClear_View.setOnClickListener(this);
        mCheckVersion_Text.setOnClickListener(this);
        mPleaseComment_Text.setOnClickListener(this);
        mAbout_View.setOnClickListener(this);
        mUpdatePassword_Text.setOnClickListener(this);
    }

    @Override
    public void apkUpdate(String newVersionUrlStr, String desStr, long apkSize, String versionStr) {
        // Passes the download URL, description, size and version string straight to
        // ApkUpdateDialog.
        new ApkUpdateDialog().update(this, newVersionUrlStr, desStr, apkSize, versionStr);
    }

    @Override
    public void getUserInfoSuccess(UserInfo mUserInfo) {
        Intent mIntent = new Intent();
        // The code dereferences both mUserInfo and userpwd, so the callback must deliver neither
        // as null. An empty stored password means none has been set yet, so
        // SettingPasswordActivity opens. Otherwise UpdatePasswordActivity opens with the current
        // password in the "oldpwd" extra.
        if (mUserInfo.userpwd.length() == 0) {
            mIntent.setClass(JMSettingActivity.this, SettingPasswordActivity.class);
        } else {
            mIntent.setClass(JMSettingActivity.this, UpdatePasswordActivity.class);
            mIntent.putExtra("oldpwd", mUserInfo.userpwd);
        }
        startActivity(mIntent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.loginlayout:
                    Intent loginIntent = new Intent(JMSettingActivity.this, UserLoginActivity.class);
                    startActivity(loginIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.please_updatepassword_textView:
                    // Navigation does not happen here: it waits for the user info, and
                    // getUserInfoSuccess picks the target screen.
                    new GetUserInfoThread(this, this).start();
                    break;
                case R.id.clear_cache_textView:
                    //清除缓存
                    mWaitDialog = new WaitDialog(this);
                    // The dialog is assigned before the task starts, so the task's onPostExecute
                    // can find it and dismiss it.
                    mWaitDialog.setMessage(R.string.jm_clear_cache_dialog_str);
                    new FileDeleteAsyncTask().execute();
                    break;
                case R.id.check_version_textView:
                    // The activity is passed as the ApkCustomFilter, whose apkUpdate shows the
                    // update dialog.
                    new ApkUpdateThread(this, this, 2).start();
                    break;
                case R.id.please_comment_textView:
                    Intent sIntent = new Intent("android.intent.action.VIEW");
                    // The market: URI targets this app's own package. If no installed app handles
                    // it, startActivity throws and the catch shows a toast instead of crashing.
                    sIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    if (sIntent != null && !"".equals(sIntent)) {
                        try {
                            startActivity(sIntent);
                        } catch (Exception e) {
                            Util.toastMessage(this, "无法解析!");
                        }
                    }
                    break;
                case R.id.ll_policy:
                    // Opens the privacy policy page in a WebDialog; the next case does the same
                    // for the service agreement.
                    new WebDialog(mContext,"http://v.app.example/tip/privacypolicy-moyinxiangce.html");
                    break;
                case R.id.ll_agreement:
                    new WebDialog(mContext,"http://v.app.example/tip/service-moyinxiangce.html");
                    break;
                case R.id.about_layout:
                    Intent aboutIntent = new Intent(JMSettingActivity.this, WebUrlActivity.class);
                    // Both the title and the URL come from string resources and are passed under
                    // the "curActivityName" and "url" keys.
                    aboutIntent.putExtra("curActivityName", getResources().getString(R.string.jm_about_str));
                    aboutIntent.putExtra("url", getResources().getString(R.string.jm_about_url_str));
                    startActivity(aboutIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.ll_logout:
                    // The id must be read before "loginuid" is reset to 0; reading it afterwards
                    // would target id 0 for deletion. The activity then deletes that user's row
                    // and closes the screen.
                    mUserId = DiyData.getIntance().getIntegerData(mContext, "loginuid", 0);
                    DiyData.getIntance().insertIntegerData(mContext, "loginuid", 0);
                    UserDao.getInstan(mContext).deleteUser(mUserId);
                    onBackPressed();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Calls finish, then overrides the exit transition with the slide-right pair, matching the
        // other back paths.
        JMSettingActivity.this.finish();
        JMSettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Declared as an inner, non-static class so it can reach mWaitDialog and use the activity as
     * its Context.
     */
    public class FileDeleteAsyncTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Deletes the "/9man/" folder under ConstansInfo's storage directory on a background
            // thread, which keeps file deletion off the UI thread.
            FileHelper.getIntance().deleteTemp(ConstansInfo.getmAllPath_Dir(JMSettingActivity.this) + "/9man/");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread. The null check allows for a missing dialog, and the
            // completion toast shows in every case.
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
            Util.toastMessage(JMSettingActivity.this, "清理结束");
            super.onPostExecute(result);
        }
    }

}
