/*
 * Collects the title, intro, cover, visibility, tags and, in one mode, the music for a DIY video,
 * then builds an upload package and hands it to UploadHelper. A tap on the bottom view runs
 * handleNextBtton to check the input. If no package exists yet, CheckSoFileThread checks the
 * template's scene files and posts message 2, and the handler then starts CopyThread or
 * GetParentThread. CopyThread runs initData, which copies the scene .so files, videos, cover,
 * diy.so and music data into mServer_Path and zips them as diy0.zip. It posts message 3, where an
 * empty result starts the upload. State is shared through DiyData keys such as diy_title,
 * diy_intro, diy_covername, isopen and isuploadsuccess, and through the DAO tables.
 */
package com.norrorix.album.store.a.diy.media;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.diy.CoverPhotoChooseActivity;
import com.norrorix.album.store.a.diy.MagicMusicActivity;
import com.norrorix.album.store.a.diy.PhotoMainActivity;
import com.norrorix.album.store.adapter.diy.media.MediaTagAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.TagInfo;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.db.diy.SavelabelDao;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.db.video.VideoDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.textedit.GetParentThread;
import com.norrorix.album.store.utils.diy.textedit.TextEditHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.upload.UploadHelper;
import com.norrorix.album.store.view.JMGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaUploadActivity extends Activity implements View.OnClickListener,TextEditCustomFilter {

    /**
     * currentTimeMillis is read once, when the class is initialized, so every instance in the
     * process shares this value; it is the OkHttp request tag that onDestroy cancels, and it is
     * also the log tag.
     */
    public static final String TAG = MediaUploadActivity.class.getSimpleName()+System.currentTimeMillis();

    // 视频类型：1、制作DIY视频，2、制作合拍视频，3、翻唱杰作
    protected int mVideoType;
    // 滚动高度
    protected int mScrollTop;
    // tag列表
    protected ArrayList<TagInfo> mTagList = new ArrayList<TagInfo>();
    /**
     * Holds the template's scene files s0.so to sN.so; initData copies them from here into
     * mServer_Path, and CheckSoFileThread checks that they are present and non-empty.
     */
    protected String mTEMP_FILE;
    /**
     * Local music is copied into this folder, and for online music this prefix is stripped from
     * secondpath to get the file name that is written to the music so file.
     */
    protected String mMUSIC_FILE;
    /**
     * Each video is copied here, and after a successful scene update its mVideoPath becomes this
     * folder plus the returned file name.
     */
    protected String mVIDEO_FILE;
    protected String mDIY_FILE;
    /**
     * For video type 2, handleVideo edits the scene files in this folder instead of in
     * mServer_Path.
     */
    protected String mTEMP_STYLE_FILE;
    /**
     * The cover path read in onRestart is RECORDER_FILE + uid + "/" + name, and CheckSoFileThread
     * builds the per-upload mServer_Path beneath this root.
     */
    protected String RECORDER_FILE;
    /**
     * Source of diy.so; initData copies it into mServer_Path and packages it only when the copy
     * has a non-zero length.
     */
    protected String mDIY_SO;
    // 视频列表
    protected ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
    // 翻拍图片
    protected ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
    // 打zip包路径
    protected ArrayList<String> mZipList = new ArrayList<String>();
    // 用户id
    protected int mLoginUid;
    // 图片地址数组
    protected String[] mPrrs = new String[] {};
    // 音乐
    protected MusicInfo mMusicInfo = new MusicInfo();
    // 缓存目录
    protected String mServer_Path = "";
    protected Button mNext_buttonF;
    /**
     * A new dialog is created for each upload attempt on the UI thread and passed to UploadHelper
     * or GetParentThread; the failure paths dismiss it and set it to null.
     */
    protected WaitDialog mWaitDialog;
    /**
     * Set by initData to the music file name when music is attached, and otherwise left as ""; it
     * is passed to UploadHelper.
     */
    protected String mMusicMd5 = "";
    /**
     * Set to true only at the end of a successful initData, so a later tap uploads the existing
     * zip directly; cover and music clicks set it back to false so the package is rebuilt.
     */
    protected boolean mIsPrepared = false;
    /**
     * Read from the "templateid" DiyData value, defaulting to -1; CheckSoFileThread compares it
     * with mComic.templateid to decide whether the cached scene files belong to this template.
     */
    protected int mTemplateId = -1;
    /**
     * 控件 实例
     */
    private RelativeLayout mBack_View;// 返回图层
    private LinearLayout mBottom_View;// 底部按钮
    private EditText mTitle_Edit;// 标题编辑
    private EditText mSharecontent_Edit;// 内容编辑
    private LinearLayout mOpen_View;// 公开视频图层
    private ImageView mOpen_Image;// 公开图标
    private LinearLayout mDeopen_View;// 不公开视频图层
    private ImageView mDeopen_Image;// 不公开图标
    private ScrollView mScrollView;// 整个大滚动区域
    private JMGridView mGridView;// tag标签
    private RelativeLayout mLoad_View;// 加载图层
    private ImageView mReload_Btn;// 重新加载按钮
    private AnimationDrawable mAnimationDrawable;// 加载动画
    private ImageView mCover_Image;// 图片编辑
    private ImageView mDelete_Image;// 删除

    // 选择音乐的图层
    private LinearLayout ll_choosemusic;

    /**
     * When true, the comic and photo list come from the Intent and the music row is shown; when
     * false, handleNextBtton loads the comic from TemplateDao and CheckSoFileThread reloads the
     * photos from PhotoDao.
     */
    private boolean needChoosemusic;
    /**
     * Only looked up when needChoosemusic is true, which is why showUI checks the same flag before
     * writing to it.
     */
    private TextView text_songname;
    // 主模板comic
    private Comic mComic;
    /**
     * Set in getIntentData and cleared in onDestroy, so getIntance returns null once the activity
     * is destroyed.
     */
    public static MediaUploadActivity mIntance;

    public static MediaUploadActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentData must run before initUI, which reads mVideoType and needChoosemusic;
        // dealDatabeforeupload empties the stored title, intro, labels and isopen first, so on a
        // fresh create initUI shows blank fields with "public" selected.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediaupload);
        getIntentData();
        // 上传前处理DIY相关表
        dealDatabeforeupload();
        initUI();
        addEventListener();
        // After a restore, onRestoreInstanceState supplies the saved tag list, so the network
        // fetch runs only on a fresh create and only for video types 2 and 3.
        if (savedInstanceState == null) {
            if (mVideoType > 1) {
                getData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so a cover picked in CoverPhotoChooseActivity appears on return;
        // the local path is wrapped in the file scheme so Universal Image Loader can load it.
        String mCover_Path = DiyData.getIntance().getStringData(this, "diy_covername", "");
        if (mCover_Path.length() != 0) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(mCover_Path), mCover_Image);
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
        // Cancels any request still running under TAG, namely the tag query started by getData.
        OkHttpUtils.getInstance().cancelTag(TAG);
        mIntance = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The "scenephoto_return" flag is reset as soon as it is read, so a returned photo is
        // applied only once per return.
        if (FileStorageXML.readXmlFile(this, "SCENEPHOTO", "scenephoto_return", false)) {
            FileStorageXML.saveXmlFile(this, "SCENEPHOTO", "scenephoto_return", false);
            // 读取TXT
            String mPhoto = FileStorageXML.readXmlFile(this, "SCENEPHOTO", "scenephoto_time", "");
            // 照片路径是否存在
            String mCover_Path = RECORDER_FILE + mLoginUid + "/" + mPhoto;
            Glide.with(this).load(mCover_Path).into(mCover_Image);
            // 与之前的路径位置 是否是一样的
            String mDiy_Path = DiyData.getIntance().getStringData(this, "diy_covername", "");
            // If the returned path equals the stored cover, the stored cover is cleared to "";
            // otherwise it is replaced. For example, stored ".../5/a.jpg" and returned
            // ".../5/a.jpg" give "", while a returned ".../5/b.jpg" is stored as the new cover.
            if (mDiy_Path.length() != 0) {
                // 同一个图片 清空图片文件夹
                if (mDiy_Path.equals(mCover_Path)) {
                    DiyData.getIntance().insertStringData(this, "diy_covername", "");
                } else {
                    DiyData.getIntance().insertStringData(this, "diy_covername", mCover_Path);
                }
            } else {
                DiyData.getIntance().insertStringData(this, "diy_covername", mCover_Path);
            }
        }

        // 重新从数据库获取当前的音乐，以便展示刚选择的音乐
        mMusicInfo = MusicDao.getInstan(MediaUploadActivity.this).getMusicInfo();
        showUI();
    }

    /**
     * 接收Intent参数
     */
    private void getIntentData() {
        mIntance = this;
        // Template id and uid come from DiyData, not the Intent; their defaults are -1 and 0.
        mTemplateId = DiyData.getIntance().getIntegerData(this, "templateid", -1);
        mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
        // A missing extra gives 0. Because later checks test mVideoType > 1, type 0 skips the
        // intro and tag checks as type 1 does, but the intro field stays visible because initUI
        // hides it only for type 1.
        mVideoType = getIntent().getIntExtra("videotype", 0);
        needChoosemusic = getIntent().getBooleanExtra("needChoosemusic", false);
        if (needChoosemusic) {
            // Unchecked casts of Serializable extras. Without needChoosemusic, mComic stays null
            // until handleNextBtton and mPhotoList stays empty until CheckSoFileThread.
            mComic = (Comic) getIntent().getSerializableExtra("comic");
            mPhotoList = (ArrayList<PhotoInfo>) getIntent().getSerializableExtra("photolist");
        }
        mTEMP_FILE = ConstansInfo.getTEMP_FILE(mIntance);
        mMUSIC_FILE = ConstansInfo.getMUSIC_FILE(mIntance);
        mVIDEO_FILE = ConstansInfo.getVIDEO_FILE(mIntance);
        mDIY_FILE = ConstansInfo.getDIY_FILE(mIntance);
        mTEMP_STYLE_FILE = ConstansInfo.getTEMP_STYLE_FILE(mIntance);
        RECORDER_FILE = ConstansInfo.getRECORDER_FILE(mIntance);// 翻拍路径
        mDIY_SO = ConstansInfo.getDIY_SO(mIntance);// DIY过滤器
    }

    /**
     * 初始化控件
     *
     */
    private void initUI() {
        // Looked up in every case because addEventListener sets its click listener
        // unconditionally; it is only made visible when needChoosemusic is true.
        ll_choosemusic = (LinearLayout) findViewById(R.id.ll_choosemusic);
        if (needChoosemusic) {
            ll_choosemusic.setVisibility(View.VISIBLE);
            text_songname = (TextView) findViewById(R.id.songname);
        }
        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        TextView mText_View = (TextView) findViewById(R.id.title_text);
        mText_View.setText(R.string.jm_upload_publish_str);
        mTitle_Edit = (EditText) findViewById(R.id.title_edit);
        mSharecontent_Edit = (EditText) findViewById(R.id.sharecontent_edit);
        // For type 1 the intro field is hidden, and handleNextBtton stores the comic title as the
        // intro instead.
        mSharecontent_Edit.setVisibility(mVideoType == 1 ? View.GONE : View.VISIBLE);
        mTitle_Edit.setText(DiyData.getIntance().getStringData(this, "diy_title", ""));// 标题
        // The cursor index is the trimmed length, which never exceeds the text length, so it is
        // always a valid position.
        mTitle_Edit.setSelection(mTitle_Edit.getText().toString().trim().length());// 指针在末尾
        mSharecontent_Edit.setText(DiyData.getIntance().getStringData(this, "diy_intro", ""));// 内容
        mDelete_Image = (ImageView) findViewById(R.id.delete_image);
        mCover_Image = (ImageView) findViewById(R.id.cover_image);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        ImageView mLoad_Image = (ImageView) findViewById(R.id.loadImage);
        mAnimationDrawable = (AnimationDrawable) mLoad_Image.getDrawable();
        mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
        mOpen_View = (LinearLayout) findViewById(R.id.open_view);
        mDeopen_View = (LinearLayout) findViewById(R.id.deopen_view);
        mOpen_Image = (ImageView) findViewById(R.id.open_image);
        mDeopen_Image = (ImageView) findViewById(R.id.deopen_image);
        // isopen 0 means the "open" option is selected and 1 means the "not open" option, matching
        // the open_view and deopen_view click handlers.
        if(DiyData.getIntance().getIntegerData(this, "isopen", 0)==0){
            mOpen_Image.setImageResource(R.mipmap.music_button_selected);
            mDeopen_Image.setImageResource(R.mipmap.music_button_normal);
        }else {
            mOpen_Image.setImageResource(R.mipmap.music_button_normal);
            mDeopen_Image.setImageResource(R.mipmap.music_button_selected);
        }



        mNext_buttonF = (Button) findViewById(R.id.next_buttonF);
        mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
        // Type 1 uses the "show" strings and other types the "album" strings; after a successful
        // upload the "remake" label is shown, and the bottom view then acts as back instead of
        // upload.
        String title = mVideoType == 1 ? getString(R.string.jm_upload_show_str) : getString(R.string.jm_upload_album_str);
        String title2 = mVideoType == 1 ? getString(R.string.jm_remake_show_str) : getString(R.string.jm_remake_album_str);
        boolean isuploadsuccess = DiyData.getIntance().getBoolean(this, "isuploadsuccess", false);
        mNext_buttonF.setText(isuploadsuccess ? title2 : title);
        // Inflated without a parent and then added to the tag_view container, so the layout params
        // come from addView.
        mGridView = (JMGridView) getLayoutInflater().inflate(R.layout.tag_gridview, null);
        ((LinearLayout) findViewById(R.id.tag_view)).addView(mGridView);// 向LinearLayout添加控件
    }

    /**
     * 获取数据
     *
     */
    private void getData() {
        // The content is hidden and the loading animation shown until the request ends; the scroll
        // view becomes visible again only through showUI on success, while on failure only the
        // reload button is shown.
        mScrollView.setVisibility(View.GONE);
        mLoad_View.setVisibility(View.VISIBLE);
        mReload_Btn.setVisibility(View.GONE);
        // 启动动画
        mAnimationDrawable.start();
        String url = Util.GetRightUrl2("TagQueryAction_getTags", this);
        OkHttpUtils.get().url(url).tag(TAG).build().execute(new StringCallback() {
            @Override
            public void onAfter() {
                // 销毁等待图层，并停止动画
                mLoad_View.setVisibility(View.GONE);
                mAnimationDrawable.stop();
            }

            @Override
            public void onError(Call call, Exception e) {
                if (MediaUploadActivity.this == null || MediaUploadActivity.this.isFinishing()) {
                    return;
                }
                Util.toastMessage(MediaUploadActivity.this, R.string.jm_net_is_not_connect_str);
                // 显示重新加载按钮
                mReload_Btn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (MediaUploadActivity.this == null || MediaUploadActivity.this.isFinishing()) {
                        return;
                    }
                    // 解析，显示UI
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 0 means the server is busy and offers a reload; any other code is
                    // parsed by showSerialInfo into mTagList. A parse error also shows the reload
                    // button.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Util.toastMessage(MediaUploadActivity.this, R.string.jm_server_busy_str);
                        mReload_Btn.setVisibility(View.VISIBLE);
                    } else {
                        DiyHelper.getIntance().showSerialInfo(jsonObject, mTagList);
                        showUI();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mReload_Btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 显示Ui
     *
     */
    private void showUI() {
        // Called after the tag fetch, after a restart and after a restore. The adapter is replaced
        // only when tags exist, and the song name only when music is attached in needChoosemusic
        // mode, the one mode where text_songname was looked up.
        mScrollView.setVisibility(View.VISIBLE);
        if (mTagList != null && mTagList.size() > 0) {
            mGridView.setAdapter(new MediaTagAdapter(this, mTagList));
        }
        if(mMusicInfo.ishasmusic==1 && needChoosemusic){
            text_songname.setText(mMusicInfo.songname);
        }

    }

    /**
     * 事件监听
     *
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mDelete_Image.setOnClickListener(this);
        mCover_Image.setOnClickListener(this);
        mOpen_View.setOnClickListener(this);
        mDeopen_View.setOnClickListener(this);
        // Records the scroll offset on each move so onSaveInstanceState can save it; returning
        // false leaves scrolling to the ScrollView itself.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        mScrollTop = v.getScrollY();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return false;
            }
        });
        mBottom_View.setOnClickListener(this);
        mReload_Btn.setOnClickListener(this);
        ll_choosemusic.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tag list and last scroll offset survive recreation so onCreate can skip the network
        // fetch.
        outState.putSerializable("mTagList", mTagList);
        outState.putInt("mScrollTop", mScrollTop);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved list replaces the current one; scrolling is deferred because the restored tags
        // must first be laid out for scrollTo to reach the old offset.
        mTagList = (ArrayList<TagInfo>) savedInstanceState.getSerializable("mTagList");
        // 延迟200毫秒，因为界面上的控件，需要先“实例化”出来，否则，所有滚动就不生效
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延迟后，才让scrollview回到原来的地方
                mScrollView.scrollTo(0, savedInstanceState.getInt("mScrollTop"));
            }
        }, 200);
        showUI();
    }

    /**
     * Returns true only when the title is non-empty, the intro is non-empty for types above 1, a
     * cover is stored and, for types above 1, at least one label is saved. Title and intro are
     * stored as each passes. Example: type 2, title "a", empty intro saves "a", shows the intro
     * toast and returns false.
     */
    public boolean handleNextBtton() {
        // 不需要选择音乐时，直接从template表中获取主模板
        if(!needChoosemusic){
            // The comic must be loaded before the checks because the type 1 branch below reads its
            // title and later steps read indexno and soCount.
            mComic = TemplateDao.getInstan(MediaUploadActivity.this).getTemplate();
            mComic.mSoType = 1;
        }
        // 非空判断
        String mTitle = mTitle_Edit.getText().toString().trim();
        String mSharecontent = mSharecontent_Edit.getText().toString().trim();
        if (mTitle.length() == 0) {
            Util.toastMessage(this, R.string.jm_enter_title_str);
        } else {
            DiyData.getIntance().insertStringData(this, "diy_title", mTitle);
            // 视频类型为1时不需要填写内容
            if (mVideoType > 1) {
                if (mSharecontent.length() == 0) {
                    Util.toastMessage(this, R.string.jm_enter_intro_str);
                    return false;
                }
                DiyData.getIntance().insertStringData(this, "diy_intro", mSharecontent);
            } else {
                // Types 0 and 1 have no intro to type, so the comic's title is stored as the
                // intro.
                DiyData.getIntance().insertStringData(this, "diy_intro", mComic.title);
            }
            // 判断是否有 选择封面
            String mCover_Path = DiyData.getIntance().getStringData(this, "diy_covername", "");
            if (mCover_Path.length() == 0) {
                Util.toastMessage(this, R.string.jm_choose_cover_str);
            } else {
                // 视频类型为1时不用验证tag列表
                if (SavelabelDao.getInstan(this).getSaveLabelCount() == 0 && mVideoType > 1) {
                    Util.toastMessage(this, R.string.jm_choose_tags_str);
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 处理s0.so，增加channel和version字段
     *
     * @param s0File s0.so file
     * @param type   channel type
     */
    void handleS0(File s0File, // s0.so file
                  int type // channel type
    ) {
        // Falls back to versionCode as text when versionName is null. Reads the file as JSON, sets
        // "channel" to "normal", "high" or "personal" for types 0, 1 and 2, and leaves it
        // unchanged for other types, but always sets "version". The file is deleted and rewritten;
        // on a JSON error it is left as read.
        String versionName = "";
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (pi.versionName == null) {
            versionName = String.valueOf(pi.versionCode);
        } else {
            versionName = pi.versionName;
        }
        String json = FileHelper.getIntance().readFile(s0File);
        JSONObject jObject;
        try {
            jObject = new JSONObject(json);
            switch (type) {
                case 0:
                    jObject.put("channel", "normal");
                    break;
                case 1:
                    jObject.put("channel", "high");
                    break;
                case 2:
                    jObject.put("channel", "personal");
                    break;
                default:
                    break;
            }
            jObject.put("version", versionName);
            s0File.delete();
            FileHelper.getIntance().write(jObject.toString(), s0File);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 逻辑处理，复制so文件、视频、封面和音乐到缓存目录下并打zip包
     *
     * @return 出错信息，成功时为空字符串
     */
    private String initData() {
        // Runs on CopyThread. mSoType is forced to 1 so the copy and image-path branches below
        // run, and the md5 and zip list are reset so a retry starts from nothing.
        if (mComic.mSoType != 1) {
            mComic.mSoType = 1;
        }
        mMusicMd5 = "";
        mZipList.clear();
        // 第一步 拼s0的路径
        String mSo0File = mServer_Path + "s0.so";
        File mSo0File_old = new File(mSo0File);
        if (mComic.mSoType == 1) {
            FileHelper.getIntance().copyFile(mTEMP_FILE + "s0.so", mSo0File);
            int channelType = DiyData.getIntance().getIntegerData(this, "channeltype", -1);
            if (channelType != -1) {
                handleS0(new File(mServer_Path + "s0.so"), channelType);
            }
        }
        if (mSo0File_old.length() == 0) {
            return "s0.so is not exist";
        }
        mZipList.add(mSo0File);
        // 第二步 更改图片路径
        int mReplaceIndex = 0;
        String mRecorderImages = DiyData.getIntance().getStringData(this, "recorderImages", "");
        if (mRecorderImages.length() > 0) {
            mPrrs = mRecorderImages.split(",");
        }
        int mResultPosition = 0;
        int mConcatIndex = 0;
        int mTotalSwithcTime = 0;
        JSONObject jsonObject = null;
        JSONArray dataList = null;
        JSONArray mDataList = null;
        // 重组s0.so
        try {
            mDataList = new JSONArray();
            // 判断是走重组模板流程
            if (mVideoType == 1) {

                    if (mComic.templateCategory == 1) {
                        if (mComic.videotime < mComic.templateTimes) {
                            String[] mSwitchArr = mComic.templateTimesArrs.split(",");
                            for (int i = 1; i <= mComic.soCount; i++) {
                                mTotalSwithcTime += Integer.valueOf(mSwitchArr[i - 1]);
                                if (mTotalSwithcTime >= mComic.videotime) {
                                    mResultPosition = i;
                                    mConcatIndex = mComic.soCount - mResultPosition;
                                    break;
                                }
                            }
                        }
                    }
            }

            // When trimming, the "datas" array of s0.so is detached here and replaced later by the
            // entries of the kept scenes only.
            if (mConcatIndex > 0) {
                jsonObject = new JSONObject(FileHelper.getIntance().readFile(mSo0File_old));
                dataList = jsonObject.getJSONArray("datas");
                jsonObject.remove("datas");
            }
            // Without trimming every scene from 1 to soCount is copied, checked and packaged; with
            // trimming only j up to mResultPosition is. An empty or missing scene file aborts with
            // its name in the message.
            for (int j = 1; j <= mComic.soCount; j++) {
                String mSo_Path = "";
                boolean mResult = false;
                mSo_Path = mServer_Path + "s" + j + ".so";
                if (mConcatIndex > 0 && j <= mResultPosition) {
                    mResult = true;
                }
                if (mResult || mConcatIndex == 0) {
                    if (mResult) {
                        // Scene j uses datas entry j-1, kept in the same slot. With mResultPosition 3,
                        // entries 0–2 are kept.
                        mDataList.put(j - 1, dataList.getJSONObject(j - 1));
                    }
                    if (mComic.mSoType == 1) {
                        FileHelper.getIntance().copyFile(mTEMP_FILE + "s" + j + ".so", mSo_Path);
                    }
                    File mFile = new File(mSo_Path);
                    if (mFile.length() == 0) {
                        return "s" + j + ".so is not exist";
                    }
                    if (mComic.mSoType == 1) {
                        // updateImagePath returns the next index, so the following scene continues
                        // from the first unused image in mPrrs.
                        mReplaceIndex = TextEditHelper.getIntance().updateImagePath(this, mFile, mReplaceIndex, mPrrs);
                    }
                    mZipList.add(mSo_Path);
                }
            }
            // s0.so is rewritten in place, and its path is already in mZipList, so the trimmed
            // version is the one zipped.
            if (mConcatIndex > 0) {
                jsonObject.put("datas", mDataList);
                FileHelper.getIntance().write(jsonObject.toString(), mSo0File_old);
            }
        } catch (JSONException e) {
            // The error text becomes the result string, which the handler shows as a toast.
            return e.toString();
        }

        // Runs after the scene files are in mServer_Path because, for every type except 2,
        // handleVideo rewrites those copies.
        if (!handleVideo()) {
            return "handle video error";
        }
        // The cover is packaged under the fixed name comicimg_bh. An empty source aborts, and an
        // empty copy is retried once before aborting; with no cover stored this step is skipped.
        String mCover_Path = DiyData.getIntance().getStringData(this, "diy_covername", "");
        if (mCover_Path.length() != 0) {
            File mInsertCover = new File(mCover_Path);
            if (mInsertCover.length() == 0) {
                Util.toastMessage(this, "请重新选择封面");
                return "create cover_photo error";
            }
            String mCover_Path_New = mServer_Path + "comicimg_bh";
            FileHelper.getIntance().copyFile(mCover_Path, mCover_Path_New);
            // 生成封面是否存在
            File mCover_Photo = new File(mCover_Path_New);
            if (mCover_Photo.length() == 0) {
                // 重新复制一次是否存在
                FileHelper.getIntance().copyFile(mCover_Path, mCover_Path_New);
                mCover_Photo = new File(mCover_Path_New);
                if (mCover_Photo.length() == 0) {
                    return "create cover_photo error";
                }
            }
            mZipList.add(mCover_Path_New);
        }
        // 复制diy.so 到目标文件夹 然后给他加进去
        String mDiy_Path = mServer_Path + "diy.so";
        // diy.so is optional: an empty or missing copy is simply left out of the package.
        FileHelper.getIntance().copyFile(mDIY_SO, mDiy_Path);

        File mDiyFile = new File(mDiy_Path);
        if (mDiyFile.length() > 0) {
            mZipList.add(mDiy_Path);
        }
        mMusicInfo = MusicDao.getInstan(this).getMusicInfo();
        // 音乐参数判断
        if (mMusicInfo.ishasmusic == 1) {
            if (mMusicInfo.islocaloronline == 0) {
                // 音乐
                mMusicMd5 = PhotoFileCopyUtils.getIntance().fileCopy(mMusicInfo.secondpath, mMUSIC_FILE, !mMusicInfo.secondpath.contains("_") ? 4 : 6);
            } else if (mMusicInfo.islocaloronline == 1) {
                mMusicMd5 = mMusicInfo.secondpath.replace(mMUSIC_FILE, "");
            }
            if (mMusicMd5 == null || mMusicMd5.length() == 0) {
                return "musicMD5 is null";
            }
            // 把musicFile 更新musicSo
            String mMusicSoPath = mServer_Path + "modifysoundarray.so";
            // The music so file points at "musicfiles/" plus that name and is packaged only when
            // written non-empty.
            String mMusicPath = "musicfiles/" + mMusicMd5;
            DiyHelper.getIntance().writeMusicSoFile(mMusicSoPath, mMusicPath);
            File mMusicFile = new File(mMusicSoPath);
            if (mMusicFile.length() > 0) {
                mZipList.add(mMusicSoPath);
            }
        }

        Log.i(TAG, "initData:trh mLoginUid:" + mLoginUid + "mServer_Path:" + mServer_Path);
        //修改图片路径
        String downPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/000";
        /**
         * 解析s开头的so数据，修改可替换图片的路径
         */
        File[] mFiles = new File(mServer_Path).listFiles();
        for (File fi : mFiles) {
            if (fi.getName().charAt(0) == 's') {
                String filename = fi.getName();
                Log.i(TAG, "initData:trh filename" + filename);
                String json = FileHelper.getIntance().readFile(fi);
                JSONObject jsonObject2;
                try {
                    jsonObject2 = new JSONObject(json);
                    dataList = jsonObject2.getJSONArray("datas");
                    if (dataList.length() > 0) {
                        for (int i = 0; i < dataList.length(); i++) {
                            JSONObject object = dataList.getJSONObject(i);
                            if (object.getString("imagepath").contains("temp") && object.getInt("iscanreplace") == 1) {
                                String imagepath = object.getString("imagepath");
                                //截取图片名
                                Log.i(TAG, "initData: trh imagepath" + imagepath);
                                String[] s = imagepath.split("/");
                                for (String s1 : s) {
                                    Log.i(TAG, "initData: s:" + s1);
                                }
                                object.put("imagepath", "recorder" + File.separator + mLoginUid + File.separator + s[s.length - 1]);
                            }
                        }
                        FileHelper.getIntance().write(jsonObject2.toString(), fi);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // 第六步 ZIP打包
        try {
            // 删除旧的zip压缩包
            String zipPath = mServer_Path + "diy0.zip";
            FileHelper.getIntance().deleteTemp(zipPath);
            ZipOutputStream outZip = new java.util.zip.ZipOutputStream(new FileOutputStream(zipPath));
            for (int k = 0; k < mZipList.size(); k++) {
                File mFile = new File(mZipList.get(k));
                DiyHelper.getIntance().ZipFiles(mFile.getParent() + File.separator, mFile.getName(), outZip);
            }
            outZip.finish();
            outZip.close();
        } catch (Exception e) {
            return e.toString();
        }
        mIsPrepared = true;
        return "";
    }

    @Override
    public void getTextEditSuccess(Comic mComic) {
        this.mComic = mComic;
        mWaitDialog = new WaitDialog(this);
        mWaitDialog.setMessage(R.string.jm_pack_zip_dialog_str);
        mWaitDialog.setCancelable(false);
        new CopyThread().start();
    }

    @Override
    public void getTextEditFail() {
        // Clearing the reference lets later code tell that no dialog is pending.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    /**
     * 处理所有视频信息
     *
     * @return boolean 是否处理完
     */
    public boolean handleVideo() {

        boolean mResult = true;
        mVideoList.clear();
        mVideoList = VideoDao.getInstan(this).getViodesByType(mVideoType);
        String mFilePath = "";
        if (mVideoType == 2) {
            mFilePath = mTEMP_STYLE_FILE;
        } else {
            mFilePath = mServer_Path;
        }

        // 循环所有视频 处理s.so 包含
        for (int i = 0; i < mVideoList.size(); i++) {
            VideoInfo mVideoInfo = mVideoList.get(i);
            String mVideoMd5 = "";
            // 复制次视频到视频文件夹
            mVideoMd5 = PhotoFileCopyUtils.getIntance().fileCopy(mVideoInfo.mVideoPath, mVIDEO_FILE, 7);
            mVideoInfo.mVideoFileName = mVideoMd5;
            String mPath = mFilePath + "s" + mVideoInfo.mScenePosition + ".so";
            // 拼接s.so路径 更新视频信息
            boolean mSoResult = TextEditHelper.getIntance().updateVideoFile(mPath, mVideoInfo);
            // md5 为了处理s.so 如果failed 后续处理
            if (mVideoMd5.length() > 0 && mSoResult) {
                mVideoInfo.mVideoPath = mVIDEO_FILE + mVideoMd5;
                mVideoInfo.mTransCode = 3;
                // 对视频表更新
                VideoDao.getInstan(this).updateVideoByType(mVideoInfo);
                mVideoList.set(i, mVideoInfo);
            } else {
                // 转成失败 跳出循环
                mResult = false;
                break;
            }
        }
        return mResult;
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps are ignored, and the keyboard is hidden before any action.
        if (FastClickUtil.isFastDoubleClick()) {
            return;
        }
        // 隐藏软键盘
        CommonHelper.getIntance().hideSoftInputView(MediaUploadActivity.this);
        switch (v.getId()) {
            case R.id.back_view: {
                onBackPressed();
                break;
            }

            case R.id.bottom_view: {
                // After a successful upload this button leaves the screen instead of uploading
                // again.
                if (DiyData.getIntance().getBoolean(this, "isuploadsuccess", false)) {
                    onBackPressed();
                } else {
                    // Once input is valid, an existing package is uploaded directly; otherwise
                    // CheckSoFileThread starts the preparation chain that ends in message 3.
                    if (handleNextBtton()) {
                        mWaitDialog = new WaitDialog(this);
                        mWaitDialog.setMessage(R.string.jm_check_template_info_dialog_str);
                        mWaitDialog.setCancelable(false);
                        if (mIsPrepared) {
                            new UploadHelper(mPhotoList, mVideoList, mNext_buttonF, mWaitDialog).getInterface(this, mMusicInfo, mMusicMd5, mLoginUid, mTemplateId, mComic.indexno,
                                    mVideoType);
                        } else {
                            new CheckSoFileThread().start();
                        }
                    }
                }
                break;
            }
            case R.id.delete_image: {
                mTitle_Edit.setText("");
                break;
            }

            case R.id.cover_image: {
                // Any new cover invalidates the existing package. With photos in PhotoDao the
                // cover is picked in CoverPhotoChooseActivity; otherwise goLocalIntent opens the
                // local photo picker.
                mIsPrepared = false;
                if (PhotoDao.getInstan(this).getPhotoCount() != 0) {
                    // 跳转到裁剪图层
                    Intent mIntent = new Intent(this, CoverPhotoChooseActivity.class);
                    mIntent.putExtra("videotype", mVideoType);
                    if(needChoosemusic){
                        mIntent.putExtra("needChoosemusic", true);
                        mIntent.putExtra("photolist",mPhotoList);
                    }
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    goLocalIntent();
                }
                break;
            }
            case R.id.ll_choosemusic:{
                // A new song also invalidates the package; onRestart reloads the music so the name
                // appears on return.
                mIsPrepared = false;
                Intent mIntent = new Intent(this, MagicMusicActivity.class);
                mIntent.putExtra("needChoosemusic", true);
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
            case R.id.open_view: {
                mOpen_Image.setImageResource(R.mipmap.music_button_selected);
                mDeopen_Image.setImageResource(R.mipmap.music_button_normal);
                // Stored immediately, so the choice survives leaving and returning; onBackPressed
                // without an upload resets it to 0.
                DiyData.getIntance().insertIntegerData(this, "isopen", 0);
                break;
            }
            case R.id.deopen_view: {
                mOpen_Image.setImageResource(R.mipmap.music_button_normal);
                mDeopen_Image.setImageResource(R.mipmap.music_button_selected);
                DiyData.getIntance().insertIntegerData(this, "isopen", 1);
                break;
            }
            case R.id.reload_btn: {
                getData();
                break;
            }
        }
    }

    /**
     * Opens PhotoMainActivity in type and crop type 1. The two SCENEPHOTO flags are set opposite
     * to each other by hvflag (1 sets scenephoto_v, anything else sets scenephotoflag); when
     * mComic is null they are left as they are.
     */
    void goLocalIntent() {
        // 跳转到裁剪图层
        Intent mIntent = new Intent(this, PhotoMainActivity.class);
        mIntent.putExtra("type", 1);
        ConstansInfo.setCroptype(1);
        if (mComic != null) {
            if (mComic.hvflag == 1) {
                FileStorageXML.saveXmlFile(this, "SCENEPHOTO", "scenephoto_v", true);
                FileStorageXML.saveXmlFile(this, "SCENEPHOTO", "scenephotoflag", false);
            } else {
                FileStorageXML.saveXmlFile(this, "SCENEPHOTO", "scenephotoflag", true);
                FileStorageXML.saveXmlFile(this, "SCENEPHOTO", "scenephoto_v", false);
            }
        }
        startActivity(mIntent);
    }

    @Override
    public void onBackPressed() {
        // After a successful upload, type 3 returns to MainActivity and clears the activities
        // above it, while other types clear stored preferences and close the Cocos2dx display;
        // this branch does not call finish itself. Without an upload, isopen is reset and the
        // screen finishes with a slide-out.
        if (DiyData.getIntance().getBoolean(this, "isuploadsuccess", false)) {
            UserDao.getInstan(this).updateMVCount(1, mLoginUid);
            if (mVideoType == 3) {
                Intent mIntent = new Intent(this, MainActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                new ClearSharedPreferences().cleanActivity();
                Cocos2dxActivity.closeDisplay();
            }

        } else {
            DiyData.getIntance().insertIntegerData(this, "isopen", 0);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    }

    /**
     * 上传前DIY处理（名称、内容、公开状态、标签）
     * 如果之前有数据，则要先清空
     * 先从数据库里面读取，只在有内容的时候才将数据库里面的数据清空
     *
     */
    private void dealDatabeforeupload() {
        // Each value is cleared only when it holds something, which avoids needless writes while
        // still leaving empty title, intro, labels and isopen 0 in every case.
        String title = DiyData.getIntance().getStringData(MediaUploadActivity.this, "diy_title", "");
        if (title != null && !title.equals("")) {
            DiyData.getIntance().insertStringData(MediaUploadActivity.this, "diy_title", "");
        }
        String content = DiyData.getIntance().getStringData(MediaUploadActivity.this, "diy_intro", "");
        if (content != null && !content.equals("")) {
            DiyData.getIntance().insertStringData(MediaUploadActivity.this, "diy_intro", "");
        }
        if (SavelabelDao.getInstan(MediaUploadActivity.this).getSaveLabelCount() > 0) {
            SavelabelDao.getInstan(MediaUploadActivity.this).deleteSaveLabel();
        }
        if (DiyData.getIntance().getIntegerData(MediaUploadActivity.this, "isopen", 0) == 1) {
            DiyData.getIntance().insertIntegerData(MediaUploadActivity.this, "isopen", 0);
        }
    }

    /**
     * Decides on a background thread whether the cached template scene files can be packaged as
     * they are. arg1 is 1 when the template id differs, s0.so is empty, soCount is 0 or any sN.so
     * is empty; it is 0 only when all are present.
     */
    private class CheckSoFileThread extends Thread {
        @Override
        public void run() {
            int mSoFillIsExist = 0;
            if(!needChoosemusic){
                mPhotoList.clear();
                // Without needChoosemusic, the photo list is reloaded from the database for this
                // user; otherwise the Intent's list is kept.
                mPhotoList = PhotoDao.getInstan(MediaUploadActivity.this).getUploadPhotoList(MediaUploadActivity.this,mLoginUid, 1);
            }
            // mServer_Path is built from the uid, template id and comic indexno, then passed to
            // deleteTemp before anything is copied in; mComic was set by handleNextBtton or the
            // Intent.
            mServer_Path = DiyHelper.getIntance().createDir(RECORDER_FILE, mLoginUid, mTemplateId, mComic.indexno);
            FileHelper.getIntance().deleteTemp(mServer_Path);
            if (mTemplateId != mComic.templateid) {
                mSoFillIsExist = 1;
            } else {
                File mFile = new File(mTEMP_FILE + "s0.so");
                if (mFile.length() == 0) {
                    mSoFillIsExist = 1;
                } else {
                    // 对主模板的所有主题so 判断是否存在
                    if (mComic.soCount != 0) {
                        for (int i = 1; i <= mComic.soCount; i++) {
                            File mSo_File = new File(mTEMP_FILE + "s" + i + ".so");
                            if (mSo_File.length() == 0) {
                                mSoFillIsExist = 1;
                                break;
                            }
                        }
                    } else {
                        mSoFillIsExist = 1;
                    }
                }
            }
            Message msg = Message.obtain();
            msg.arg1 = mSoFillIsExist;
            msg.what = 2;
            handler.sendMessage(msg);
            super.run();
        }
    }

    private class CopyThread extends Thread {
        @Override
        public void run() {
            // initData runs off the main thread; its result is "" on success or an error message,
            // which is posted as message 3.
            String msg = initData();
            Message message = Message.obtain();
            message.what = 3;
            message.obj = msg;
            handler.sendMessage(message);
            super.run();
        }
    }

    /**
     * Created during construction on the main thread, so both worker threads post back to the main
     * thread here, where they can start threads, dismiss the dialog and show toasts.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    // 0 means the cached files are complete, so packaging starts at once;
                    // otherwise GetParentThread is started with this activity as context and as
                    // TextEditCustomFilter, whose success callback then starts CopyThread.
                    int mSoFileIs = msg.arg1;
                    if (mSoFileIs == 0) {
                        new CopyThread().start();
                    } else {
                        new GetParentThread(MediaUploadActivity.this, MediaUploadActivity.this, mServer_Path, mWaitDialog).start();
                    }
                    break;
                }
                case 3: {
                    String mResult = (String) msg.obj;
                    // An empty result starts the upload with the photos, videos, music name, uid,
                    // template id, comic indexno and type; any other text closes the dialog and is
                    // shown to the user, for example "s2.so is not exist".
                    if (mResult.length() == 0) {
                        new UploadHelper(mPhotoList, mVideoList, mNext_buttonF, mWaitDialog).getInterface(MediaUploadActivity.this, mMusicInfo, mMusicMd5, mLoginUid, mTemplateId, mComic.indexno, mVideoType);
                    } else {
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                            mWaitDialog = null;
                        }
                        Util.toastMessage(MediaUploadActivity.this, mResult);
                    }
                    break;
                }
            }
        }
    };
}
