/*
 * Photo-picking screen that hosts AllPhotoMainFragment and turns its selection into the next step
 * of the DIY flow. onCreate reads the intent extras, asks for storage and camera permissions,
 * clears a stale selection when the intent marks a first choice, and then attaches the fragment.
 * The next action reads the fragment's live list and checks its size against the type. It can copy
 * and crop the photos on a worker thread. mHandler then either opens the preview screen (type 0)
 * or closes and refreshes PostBarActivity (type 2). Back navigation steps through the fragment's
 * full-screen and item states before leaving.
 */
package com.norrorix.album.store.a.diy.media.photo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.community.PostBarActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.TemplateDetialData;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.fragment.media.photo.AllPhotoMainFragment;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.BackDialogHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.PhotoDiyHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/******************************************
 * 类名： MediaAllPhotoMainActivity
 * <p>
 * 说  明：图片主界面Activity
 ******************************************/
public class MediaAllPhotoMainActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Set in initUI and cleared in onDestroy, so getIntance returns null before the UI is built or
     * after the activity is destroyed.
     */
    public static MediaAllPhotoMainActivity mIntance;
    public static MediaAllPhotoMainActivity getIntance() {
        return mIntance;
    }

    /**
     * Overwritten from the "isFirstChoose" extra on every create, and reset to false once onCreate
     * has cleared the old selection.
     */
    private static boolean isFirstchoose;

    private AllPhotoMainFragment mPhotoMainFragment;

    private RelativeLayout mBack_View,mOperate_View;

    /**
     * Minimum selection size checked only for type 0 and passed to the fragment; with the default
     * 0, any selection passes, including an empty one.
     */
    private int photoCount;

    /**
     * Replaced in onNextClick by a reference to the fragment's own list, so both see the same
     * selection.
     */
    private ArrayList<PhotoInfo> mPhotoList = new ArrayList<>();
    private boolean mIsHight = false;
    /**
     * mType 0 leads to the preview screen and 2 returns to PostBarActivity; other values skip both
     * size checks and do nothing in the handler.
     */
    private int mLoginUid,mType;

    /**
     * Directory that receives the copied photos; its plain files are deleted when the user
     * confirms leaving in exitEdit.
     */
    private String DIY_FILE = "";
    /**
     * Forwarded unchanged to PhotoPreviewAndClipActivity; it becomes null if the intent has no
     * "datalist" extra.
     */
    private ArrayList<TemplateDetialData> datalist = new ArrayList<>();
    /**
     * Non-null only while a copy started by cutPhoto is pending; the handler dismisses it and sets
     * it back to null.
     */
    private WaitDialog mWaitDialog;

    /**
     * Stops at the first permission that is not granted; with no arguments the loop never runs and
     * the result is true.
     */
    public boolean  hasPermission(String... permissions){
        for (String permission : permissions) {
            if ( PackageManager.PERMISSION_GRANTED !=  ContextCompat.checkSelfPermission(this, permission))
            {
                return false;
            }
        }
        return true;

    }

    protected void requestPermission(final int code, final String... permissions) {

        // The request is asynchronous: onCreate carries on building the screen without waiting for
        // the user's answer.
        ActivityCompat.requestPermissions(this, permissions, code);

    }

    //消息处理器
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before any branch so the dialog closes on the success path and the error
            // path alike.
            if(mWaitDialog != null){
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
            // obj is null when onNextClick sends an empty message (no crop needed), which counts
            // as success; only an explicit false from initData shows the error toast.
            if(msg.obj != null)
            {
                if(!(boolean)msg.obj){
                    Util.toastMessage(MediaAllPhotoMainActivity.this, R.string.jm_handle_photo_error_str);
                    return;
                }
            }
            if(mType == 0)
            {
                Intent mIntent = new Intent(MediaAllPhotoMainActivity.this, PhotoPreviewAndClipActivity.class);
                mIntent.putExtra("datalist", datalist);
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else if(mType == 2)
            {
                MediaAllPhotoMainActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                if(PostBarActivity.getIntance() != null)
                {
                    PostBarActivity.getIntance().showPhotoUI();
                }
            }
        }
    };

   @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_videophotomain);
        getIntentData();

       if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
               Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
           requestPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
       }

        // A null bundle means a fresh start rather than recreation, so the cleanup runs only on a
        // fresh start.
        if (arg0 == null)
        {
            // Cleanup needs both stored photo rows and the first-choice flag: it resets
            // "needChoosemusic", removes the temp .so file and empties the photo table.
            if (PhotoDao.getInstan(this).getPhotoCount() > 0) {
                if (isFirstchoose) {
                    if (DiyData.getIntance().getBoolean(this,"needChoosemusic",false))
                    {
                        DiyData.getIntance().insertBooleanData(this,"needChoosemusic",false);
                    }
                    deleteSoFile();
                    PhotoDao.getInstan(this).deletePhotos();
                    isFirstchoose = false;
                }
            }
        }
        // initUI must run before addEventListener, which uses the views it finds; setTabSelection
        // relies on mType and photoCount from getIntentData.
        initUI();
        addEventListener();
        setTabSelection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Lets the fragment redraw its selection when the user comes back from another screen.
        if(AllPhotoMainFragment.getIntance() != null)
        {
            AllPhotoMainFragment.getIntance().showUI();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DiyHelper.getIntance().clearMemoryCache();
        mIntance = null;
    }

    /***
     * 函数：getIntentData
     * <p>
     * 说明：获取传递过来的数据
     * <p>
     * return：void
     */
    private void getIntentData() {
        mType = getIntent().getIntExtra("type",0);
        DIY_FILE = ConstansInfo.getDIY_FILE(this);
        mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
        // The high-definition setting is stored per user, e.g. key "HighDefi42" for uid 42, and is
        // passed to initData.
        mIsHight = DiyData.getIntance().getBoolean(this, "HighDefi" + mLoginUid, false);

        isFirstchoose = getIntent().getBooleanExtra("isFirstChoose", false);
        photoCount = getIntent().getIntExtra("photocount", 0);
        datalist = (ArrayList<TemplateDetialData>) getIntent().getSerializableExtra("datalist");
    }

    /***
     * 函数：initUI
     * <p>
     * 说明：Ui控件的初始化
     * <p>
     * return：void
     */
    private void initUI() {
        // The static reference becomes visible only here, after getIntentData and the permission
        // and cleanup steps.
        mIntance = this;
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.jm_album_choose_str);
        ((LinearLayout) findViewById(R.id.tab_view)).setVisibility(View.GONE);
        findViewById(R.id.px_view).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.bottom_view)).setVisibility(View.GONE);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        // The "done" button is shown only for type 2; type 0 keeps the layout's default
        // visibility.
        if(mType == 2)
        {
            mOperate_View.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.operate_text)).setText(R.string.jm_accomplish_str);
        }
    }

    /***
     * 函数：addEventListener
     * <p>
     * 说明：添加点击监听
     * <p>
     * return：void
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
    }

    /**
     * 显示相册主界面
     */
    private void setTabSelection() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Looks in content_view first, because after recreation the fragment manager restores the
        // fragment and adding another would stack a duplicate.
        if (mPhotoMainFragment == null) {
            mPhotoMainFragment = (AllPhotoMainFragment) getSupportFragmentManager().findFragmentById(R.id.content_view);
        }
        if (mPhotoMainFragment == null) {
            mPhotoMainFragment = new AllPhotoMainFragment();
            Bundle mBundle = new Bundle();
            // Arguments are set only on a new fragment; a restored one keeps its original type and
            // count.
            mBundle.putInt("type",mType);
            mBundle.putInt("photocount",photoCount);
            mPhotoMainFragment.setArguments(mBundle);
            transaction.add(R.id.content_view, mPhotoMainFragment);
        } else {
            transaction.show(mPhotoMainFragment);
        }
        // Allows the commit even after state has been saved, at the cost of losing this
        // transaction if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /***
     * 函数：onNextClick
     * <p>
     * 说明：点跳转到下一个界面
     * <p>
     * return：void
     */
    public void onNextClick() {
        // If the fragment is gone, the previous list is kept, which starts out empty.
        if(AllPhotoMainFragment.getIntance() != null)
        {mPhotoList = AllPhotoMainFragment.getIntance().mPhotoList;}
        // Example: type 0 with photoCount 3 and two photos selected shows the toast; type 2 with
        // none selected shows the choose-photo toast.
        if ((mPhotoList.size() < photoCount) && mType == 0) {
            Util.toastMessage(this, "图片至少选择" + photoCount + "张");
            return;
        }else if((mPhotoList.size() == 0) && mType == 2)
        {
            Util.toastMessage(this, R.string.jm_choose_photo_str);
            return;
        }
        // The "isadjust" flag picks the background copy and crop; otherwise the empty message goes
        // straight to the handler's success path.
        if (DiyData.getIntance().getBoolean(this,"isadjust",false)) {
            cutPhoto(mPhotoList);
        }else {
            mHandler.sendEmptyMessage(1);
        }
    }

    /***
     * 函数：cutPhoto
     * <p>
     * 说明：拷贝和裁剪图片
     * <p>
     * return：void
     */
    private void cutPhoto(final ArrayList<PhotoInfo> photoList) {
        mWaitDialog = new WaitDialog(this);
        mWaitDialog.setMessage(R.string.jm_copy_photo_dialog_str);
        // Cannot be cancelled, so the user waits until the handler closes it.
        mWaitDialog.setCancelable(false);
        new Thread() {
            @Override
            public void run() {
                Message mMessage = Message.obtain();
                // initData runs on the worker thread; its result is carried to mHandler in obj,
                // where it is read as a boolean.
                mMessage.obj = PhotoDiyHelper.getIntance().initData(MediaAllPhotoMainActivity.this,mIsHight,DIY_FILE, photoList);
                mHandler.sendMessage(mMessage);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks in quick succession are ignored so that the copy or navigation does not
        // start twice.
        if (FastClickUtil.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.operate_view:
                onNextClick();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (DiyData.getIntance().getBoolean(this, "BgChange", false)) {
            DiyData.getIntance().insertBooleanData(this, "BgChange", false);
        }
        Util.release();
        // Taken again from the static instance, since the field may still point to a fragment that
        // no longer exists.
        mPhotoMainFragment = AllPhotoMainFragment.getIntance();
        // For type 0 each back press undoes one level: leave full screen, then go from item 1 back
        // to 0, then show the exit prompt; any other type closes at once.
        if(mPhotoMainFragment != null && mType == 0)
        {
            if (mPhotoMainFragment.mIsFull) {
                mPhotoMainFragment.setMaskTransformation();
            } else {
                if (mPhotoMainFragment.mCurrentItem == 1) {
                    mPhotoMainFragment.putData(0, "");
                }else {
                    exitEdit();
                }
            }
        }else {
            MediaAllPhotoMainActivity.this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /***
     * 函数：exitEdit
     * <p>
     * 说明：退出编辑判断提示框
     * <p>
     * return：void
     */
    private void exitEdit() {
        // An empty selection just closes; otherwise the plain files directly under DIY_FILE, the
        // photo table and the in-memory list are cleared when the dialog's confirm closes.
        if (mPhotoMainFragment.mPhotoList.size() == 0) {
            MediaAllPhotoMainActivity.this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            BackDialogHelper mHelper = new BackDialogHelper();
            mHelper.showBackDialog(this, new Runnable() {
                @Override
                public void run() {
                    //删除diy目录下的源文件
                    File file = new File(DIY_FILE);
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (File f : files) {
                            if (f.isFile()) {
                                f.delete();
                            }
                        }
                    }
                    //删数据库
                    PhotoDao.getInstan(MediaAllPhotoMainActivity.this).deletePhotos();
                    // Cleared after the files and the table, so the fragment's selection matches
                    // the now-empty table.
                    mPhotoMainFragment.mPhotoList.clear();
                }
            });
        }
    }

    /***
     * 函数：deleteSoFile
     * <p>
     * 说明：删除so文件
     * <p>
     * return：void
     */
    private void deleteSoFile() {
        // Nothing happens if the temp directory is missing or cannot be listed.
        String tempfile = ConstansInfo.getTEMP_FILE(this);
        File file = new File(tempfile);
        if(file.exists()){
            File[] files = file.listFiles();
            if(files != null){
                if(files.length > 0){
                    for(File f:files){
                        // Only a plain file named exactly "modifysoundarray.so" is deleted; other
                        // files in the directory are kept.
                        if(f.isFile() && f.getName().contains(".so") && f.getName().equals("modifysoundarray.so")){
                            f.delete();
                        }
                    }
                }
            }
        }
    }
}
