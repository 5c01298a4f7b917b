/*
 * Lets the user crop an image through a translucent shape overlay, or rotate and flip it, and then
 * save the result. onCreate reads the intent extras and decodes the image into mBitmap, looks up
 * the views, attaches listeners, and then builds the overlay for mShapeType. Every tap goes
 * through onClick, which is debounced. Shape buttons change mShapeType and rebuild the overlay,
 * "docaijian" crops into mBitmap, "close" saves mBitmap and finishes several other screens, and
 * back records a cancel flag before finishing. mBitmap is the working image that rotate, crop and
 * save all share, and mBitmap_Before keeps the decoded original so the user can crop again.
 */
package com.norrorix.album.store.a.diy.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.PhotoMainActivity;
import com.norrorix.album.store.a.diy.media.core.BaseLayerView;
import com.norrorix.album.store.a.diy.media.core.clippath.ClipPathCircle;
import com.norrorix.album.store.a.diy.media.core.clippath.ClipPathHorSquare;
import com.norrorix.album.store.a.diy.media.core.clippath.ClipPathHorSquareRound;
import com.norrorix.album.store.a.diy.media.core.clippath.ClipPathLayerView;
import com.norrorix.album.store.a.diy.media.core.clippath.ClipPathSquare;
import com.norrorix.album.store.a.diy.media.core.clippath.ClipPathSquareRound;
import com.norrorix.album.store.a.diy.media.core.clippath.ClipPathVerSquare;
import com.norrorix.album.store.a.diy.media.core.clippath.ClipPathVerSquareRound;
import com.norrorix.album.store.a.diy.media.core.mask.ColorMask;
import com.norrorix.album.store.a.diy.media.crop.EnjoyCropLayout;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.ImageInfo;
import com.norrorix.album.store.display.DisplayPSActivity;
import com.norrorix.album.store.myui.diy.ControlPSActivity;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.SharedPreferenceUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.diy.CocosAddWidget;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 * @title 裁剪界面
 */
public class DiyImageCropActivity extends Activity implements View.OnClickListener {

    private EnjoyCropLayout mEnjoyCropLayout;
    /**
     * mBitmap is replaced by each rotation and crop, while mBitmap_Before stays as the decoded
     * original. Both start as the same object.
     */
    private Bitmap mBitmap, mBitmap_Before;
    private ImageInfo mImageInfo;
    /**
     * Holds the file name from the "filename" extra, which is appended to mFilePath to form the
     * decode path.
     */
    private String mMd5 = "";
    private String mFilePath = "";
    /**
     * Holds the "yfilepath" extra, which is only written to the XML store on save.
     */
    private String mYFilepath = "";
    /**
     * Holds the current shape. Values 1 to 4 are the plain horizontal, vertical, square and circle
     * shapes, and 5 to 7 are the rounded forms of 1 to 3.
     */
    private int mShapeType;
    /**
     * Set to four fifths of the screen width, so a 1080 px screen gives 864. It sizes every clip
     * shape and is passed to crop.
     */
    private int mWidth;
    private ImageView mGuDing_Img, mShuBan_Img, mHengBan_Img, mFangXing_Img, mYuanXing_Img, mCut_Img, mRotate_Img;
    private TextView mGuDing_Text, mShuBan_Text, mHengBan_Text, mFangXing_Text, mYuanXing_Text, mRound_Btn, mDoCaiJian_Btn, mCut_Text, mRotate_Text;
    private LinearLayout mShuiPing_Btn, mChuiZhi_Btn;
    private LinearLayout mXuanZhuan_Btn, mCaiJian_Btn, mHengBan_Btn, mShuBan_Btn, mFangXing_Btn, mYuanXing_Btn, mCaiJian_View, mShunShiZhen_Btn, mNiShiZhen_Btn;
    private ImageView mBack_Img, mXuanZhuan_Image;
    private RelativeLayout mBack_View, mClose_View, mXuanZhuan_View;
    private ArrayList<String> mBitmaps = new ArrayList<String>();
    private View mTuXing_View;
    /**
     * These constants match the mShapeType values. Cases 5 to 7 in the switches use the literals
     * that equal the three *_ROUND constants.
     */
    private final int SQUARE_HOR = 1;
    private final int SQUARE_VER = 2;
    private final int SQUARE = 3;
    private final int ROUNDNEXX = 4;
    private final int SQUARE_HOR_ROUND = 5;
    private final int SQUARE_VER_ROUND = 6;
    private final int SQUARE_ROUND = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diyimagecrop);

        // The order matters here: the bitmap must be decoded before initUI hands it to the views,
        // and addEventListener may replace mShapeType before showUI builds the overlay from it.
        getIntentData();
        initUI();
        addEventListener();
        showUI();
    }

    /**
     * @title 获取intent数据
     */
    private void getIntentData() {
        mMd5 = getIntent().getStringExtra("filename");
        mImageInfo = (ImageInfo) getIntent().getSerializableExtra("imageinfo");

        // Starts as the horizontal shape; addEventListener overrides it when the image has a fixed
        // clipping type.
        mShapeType = 1;
        mWidth = Util.getScreenWidth(this) * 4 / 5;

        mFilePath = getIntent().getStringExtra("filepath");
        mYFilepath = getIntent().getStringExtra("yfilepath");

        // The path is a plain concatenation, so mFilePath must end with a separator.
        // BitmapFactory.decodeFile returns null when the file cannot be decoded.
        mBitmap = BitmapFactory.decodeFile(mFilePath + mMd5);
        // This shares the same Bitmap object rather than copying it, so the original stays
        // reachable after mBitmap is reassigned.
        mBitmap_Before = mBitmap;
    }

    /**
     * @title 初始化UI
     */
    private void initUI() {
        mEnjoyCropLayout = (EnjoyCropLayout) findViewById(R.id.ll);
        // The first display uses mode 2, the same mode used to show a crop result. Entering the
        // crop tab or re-cropping uses mode 1.
        mEnjoyCropLayout.setImage(mBitmap, 2);

        mXuanZhuan_Image = (ImageView) findViewById(R.id.xuanzhuan_image);
        // Preloads the rotate-panel preview with the decoded image.
        mXuanZhuan_Image.setImageBitmap(mBitmap);

        mClose_View = (RelativeLayout) findViewById(R.id.close_view);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mCaiJian_View = (LinearLayout) findViewById(R.id.caijian_view);
        mXuanZhuan_View = (RelativeLayout) findViewById(R.id.xuanzhuan_view);
        mXuanZhuan_Btn = (LinearLayout) findViewById(R.id.xuanzhuan_btn);
        mCaiJian_Btn = (LinearLayout) findViewById(R.id.caijian_btn);
        mHengBan_Btn = (LinearLayout) findViewById(R.id.hengban_btn);
        mShuBan_Btn = (LinearLayout) findViewById(R.id.shuban_btn);
        mFangXing_Btn = (LinearLayout) findViewById(R.id.fangxing_btn);
        mYuanXing_Btn = (LinearLayout) findViewById(R.id.yuanxing_btn);
        mHengBan_Img = (ImageView) findViewById(R.id.hengban_img);
        mShuBan_Img = (ImageView) findViewById(R.id.shuban_img);
        mFangXing_Img = (ImageView) findViewById(R.id.fangxing_img);
        mYuanXing_Img = (ImageView) findViewById(R.id.yuanxing_img);
        mHengBan_Text = (TextView) findViewById(R.id.hengban_text);
        mShuBan_Text = (TextView) findViewById(R.id.shuban_text);
        mFangXing_Text = (TextView) findViewById(R.id.fangxing_text);
        mYuanXing_Text = (TextView) findViewById(R.id.yuanxing_text);
        mGuDing_Img = (ImageView) findViewById(R.id.guding_img);
        mGuDing_Text = (TextView) findViewById(R.id.guding_text);
        mShunShiZhen_Btn = (LinearLayout) findViewById(R.id.shunshizhen_btn);
        mNiShiZhen_Btn = (LinearLayout) findViewById(R.id.nishizhen_btn);
        mShuiPing_Btn = (LinearLayout) findViewById(R.id.shuiping_btn);
        mChuiZhi_Btn = (LinearLayout) findViewById(R.id.chuizhi_btn);
        mRound_Btn = (TextView) findViewById(R.id.round_btn);
        mDoCaiJian_Btn = (TextView) findViewById(R.id.docaijian_btn);
        mCut_Text = (TextView) findViewById(R.id.cut_text);
        mRotate_Text = (TextView) findViewById(R.id.rotate_text);
        mCut_Img = (ImageView) findViewById(R.id.cut_img);
        mRotate_Img = (ImageView) findViewById(R.id.rotate_img);
        mTuXing_View = findViewById(R.id.tuxing_view);
        mBack_Img = (ImageView) findViewById(R.id.back_img);
    }

    /**
     * @title 添加事件监听
     */
    private void addEventListener() {
        mXuanZhuan_Btn.setOnClickListener(this);
        mCaiJian_Btn.setOnClickListener(this);

        // When mClipping is 1, the shape comes from mClippingType and the shape and round buttons
        // get no listeners, so the user cannot change the shape. mImageInfo must be non-null at
        // this point.
        if (mImageInfo.mClipping == 1) {
            mShapeType = mImageInfo.mClippingType;
        } else {
            mHengBan_Btn.setOnClickListener(this);
            mShuBan_Btn.setOnClickListener(this);
            mFangXing_Btn.setOnClickListener(this);
            mYuanXing_Btn.setOnClickListener(this);
            mRound_Btn.setOnClickListener(this);
        }

        // The rotate, flip, crop, save and back controls are active in both fixed and free modes.
        mShunShiZhen_Btn.setOnClickListener(this);
        mNiShiZhen_Btn.setOnClickListener(this);
        mShuiPing_Btn.setOnClickListener(this);
        mChuiZhi_Btn.setOnClickListener(this);
        mDoCaiJian_Btn.setOnClickListener(this);
        mClose_View.setOnClickListener(this);
        mBack_View.setOnClickListener(this);
        mBack_Img.setOnClickListener(this);
    }

    /**
     * @title 显示UI
     */
    private void showUI() {
        // The only step of showing the UI is building the crop overlay.
        defineCropParams();
    }

    /**
     * 定制裁剪参数
     */
    private void defineCropParams() {
        //参数各不相同，我们使用switch来将其细分化
        mHengBan_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_ffffff);
        // Resets all shape options to their unselected look first, so that after the switch only
        // the current shape is highlighted.
        mShuBan_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_ffffff);
        mFangXing_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_ffffff);
        mYuanXing_Img.setBackgroundResource(R.drawable.bg_oval_10px_hollow_ffffff2);
        mGuDing_Img.setBackgroundResource(R.drawable.bg_roundness_ffffff);

        mHengBan_Text.setTextColor(getResources().getColor(R.color.gray_line));
        mShuBan_Text.setTextColor(getResources().getColor(R.color.gray_line));
        mFangXing_Text.setTextColor(getResources().getColor(R.color.gray_line));
        mYuanXing_Text.setTextColor(getResources().getColor(R.color.gray_line));
        mGuDing_Text.setTextColor(getResources().getColor(R.color.gray_line));

        // Builds a new overlay on each call; setLayerView below swaps it in, so repeated shape
        // changes leave only the latest overlay attached.
        BaseLayerView layerView = new ClipPathLayerView(this);
        layerView.setMask(ColorMask.getTranslucentMask());
        switch (mShapeType) {
            case SQUARE_HOR:
                // Selection highlights are only drawn in free mode; in fixed mode the block after
                // the switch marks the fixed indicator instead.
                if (mImageInfo.mClipping == 0) {
                    mHengBan_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
                    mHengBan_Text.setTextColor(getResources().getColor(R.color.homebg));
                }
                // The plain rectangle shapes show the round button so the user can switch to the
                // rounded form.
                mRound_Btn.setVisibility(View.VISIBLE);
                layerView.setShape(new ClipPathHorSquare(mWidth));
                break;
            case SQUARE_VER:
                //竖版裁剪
                if (mImageInfo.mClipping == 0) {
                    mShuBan_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
                    mShuBan_Text.setTextColor(getResources().getColor(R.color.homebg));
                }
                mRound_Btn.setVisibility(View.VISIBLE);
                layerView.setShape(new ClipPathVerSquare(mWidth));
                break;
            case SQUARE:
                //方形裁剪
                if (mImageInfo.mClipping == 0) {
                    mFangXing_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
                    mFangXing_Text.setTextColor(getResources().getColor(R.color.homebg));
                }
                mRound_Btn.setVisibility(View.VISIBLE);
                layerView.setShape(new ClipPathSquare(mWidth));
                break;
            case ROUNDNEXX:
                //圆形裁剪
                if (mImageInfo.mClipping == 0) {
                    // The circle case keeps the same oval drawable set by the reset and only
                    // recolours its label.
                    mYuanXing_Img.setBackgroundResource(R.drawable.bg_oval_10px_hollow_ffffff2);
                    mYuanXing_Text.setTextColor(getResources().getColor(R.color.homebg));
                }
                mRound_Btn.setVisibility(View.GONE);
                // The radius is half the width, so 864 gives 432 and the circle's diameter matches
                // the width of the other shapes.
                layerView.setShape(new ClipPathCircle(mWidth / 2));
                break;
            // The rounded cases re-highlight the outline of their base shape but keep its text
            // gray. They leave the round button's visibility as it was.
            case 5:
                //圆角方形裁剪(长方形)
                if (mImageInfo.mClipping == 0) {
                    mHengBan_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
                    mHengBan_Text.setTextColor(getResources().getColor(R.color.gray_line));
                }
                layerView.setShape(new ClipPathHorSquareRound(mWidth));
                break;
            case 6:
                //圆角方形裁剪(竖版)
                if (mImageInfo.mClipping == 0) {
                    mShuBan_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
                    mShuBan_Text.setTextColor(getResources().getColor(R.color.gray_line));
                }
                layerView.setShape(new ClipPathVerSquareRound(mWidth));
                break;
            case 7:
                //圆角(正方形)
                if (mImageInfo.mClipping == 0) {
                    mFangXing_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
                    mFangXing_Text.setTextColor(getResources().getColor(R.color.gray_line));
                }
                layerView.setShape(new ClipPathSquareRound(mWidth));
                break;
            default:
                break;
        }

        // In fixed mode the round button is always hidden and the fixed indicator is highlighted,
        // whatever the shape.
        if (mImageInfo.mClipping == 1) {
            mRound_Btn.setVisibility(View.GONE);
            mGuDing_Img.setBackgroundResource(R.drawable.bg_roundness_32c27c);
            mGuDing_Text.setTextColor(getResources().getColor(R.color.homebg));
        }

        mEnjoyCropLayout.setLayerView(layerView);
        //设置是否边界限制，当图片过小放大的时候是否限制在布局边界之内
        mEnjoyCropLayout.setRestrict(true);
    }

    @Override
    public void onClick(View v) {
        // Taps that FastClickUtil treats as a rapid double click are ignored entirely.
        if (!FastClickUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.close_view:
                    saveBitmap();
                    break;
                case R.id.round_btn:
                    //圆角
                    switch (mShapeType) {
                        case SQUARE_HOR:
                            mShapeType = 5;
                            break;
                        case SQUARE_VER:
                            mShapeType = 6;
                            break;
                        case SQUARE:
                            mShapeType = 7;
                            break;
                        default:
                            break;
                    }
                    defineCropParams();
                    break;
                case R.id.back_img:
                    //重新裁剪
                    changeAfterCrop(3);
                    break;
                case R.id.docaijian_btn:
                    cropBitmap();
                    break;
                // Switching to the crop tab reloads the current mBitmap, including any rotations,
                // with the overlay shown again.
                case R.id.caijian_btn:
                    changeButtomBackGround(1);
                    mCaiJian_View.setVisibility(View.VISIBLE);
                    mXuanZhuan_View.setVisibility(View.GONE);
                    changeAfterCrop(2);
                    break;
                case R.id.xuanzhuan_btn:
                    // Switching to the rotate tab refreshes the preview from mBitmap, which may
                    // already be a crop result.
                    changeButtomBackGround(2);
                    mCaiJian_View.setVisibility(View.GONE);
                    mXuanZhuan_View.setVisibility(View.VISIBLE);
                    mXuanZhuan_Image.setImageBitmap(mBitmap);
                    break;
                case R.id.hengban_btn:
                    mShapeType = 1;
                    defineCropParams();
                    break;
                case R.id.shuban_btn:
                    mShapeType = 2;
                    defineCropParams();
                    break;
                case R.id.fangxing_btn:
                    mShapeType = 3;
                    defineCropParams();
                    break;
                case R.id.yuanxing_btn:
                    mShapeType = 4;
                    defineCropParams();
                    break;
                case R.id.shunshizhen_btn:
                    rotate(1);
                    break;
                case R.id.nishizhen_btn:
                    rotate(2);
                    break;
                case R.id.shuiping_btn:
                    rotate(3);
                    break;
                case R.id.chuizhi_btn:
                    rotate(4);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param type
     * @title 旋转
     */
    private void rotate(int type) {
        // Builds a matrix for the chosen transform and replaces mBitmap with a transformed copy.
        // Type 1 rotates 90 degrees, 2 rotates -90 degrees, 3 mirrors horizontally and 4 mirrors
        // vertically.
        int w = mBitmap.getWidth(); //得到图片的长，宽
        int h = mBitmap.getHeight();
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        Matrix m = new Matrix();

        switch (type) {
            case 1:
                m.postRotate(90);
                break;
            case 2:
                m.postRotate(-90);
                break;
            case 3:
                //水平颠倒
                m.postScale(-1, 1);
                break;
            case 4:
                //竖直颠倒
                m.postScale(1, -1);
                break;
            default:
                break;
        }
        // With a 90 degree rotation the result swaps its dimensions, so 400x300 becomes 300x400.
        // The previous mBitmap is not recycled here, and mBitmap_Before still holds the original.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, m, true);
        cv.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), new Rect(0, 0, w, h), null);
        mXuanZhuan_Image.setImageBitmap(mBitmap);

        // newb is recycled at the end, so only the new mBitmap carries the result forward.
        if (newb != null && !newb.isRecycled()) {
            newb.recycle();
        }
    }

    /**
     * @param type
     * @title 改变底部背景颜色
     */
    private void changeButtomBackGround(int type) {
        // Type 1 highlights the crop tab; any other value highlights the rotate tab.
        if (type == 1) {
            //裁剪
            mCut_Img.setBackgroundResource(R.mipmap.ic_cut_image_selected);
            mRotate_Img.setBackgroundResource(R.mipmap.rotate_white);
            mCut_Text.setTextColor(getResources().getColor(R.color.homebg));
            mRotate_Text.setTextColor(getResources().getColor(R.color.white));
        } else {
            //旋转
            mCut_Img.setBackgroundResource(R.mipmap.ic_cut_image);
            mRotate_Img.setBackgroundResource(R.mipmap.ic_rotate_image_selected);
            mCut_Text.setTextColor(getResources().getColor(R.color.white));
            mRotate_Text.setTextColor(getResources().getColor(R.color.homebg));
        }
    }

    /**
     * @title 裁剪图片并且改变UI内容
     */
    private void cropBitmap() {
        // mMd5 is appended to mBitmaps each time a crop runs.
        mBitmaps.add(mMd5);
        // The layout crops using the current shape and width. The result replaces mBitmap, while
        // mBitmap_Before stays untouched so "back_img" can restore it.
        mBitmap = mEnjoyCropLayout.crop(mShapeType, mWidth);
        changeAfterCrop(1);
    }

    /**
     * Type 1 shows a finished crop: it hides the crop button, overlay and shape panel, shows the
     * save control, and displays the result in mode 2. Types 2 and 3 restore the crop controls and
     * the overlay.
     */
    private void changeAfterCrop(int type) {
        if (type != 1) {
            mDoCaiJian_Btn.setVisibility(View.VISIBLE);
            // Passes 0, the value of View.VISIBLE, so the overlay shows again; the crop-result
            // branch passes View.GONE.
            mEnjoyCropLayout.hideLayerView(0);
            mRound_Btn.setVisibility(View.GONE);
            mTuXing_View.setVisibility(View.VISIBLE);

            //重新裁剪
            if (type == 3) {
                // Re-cropping hides the save control until a new crop is made, and resets mBitmap
                // to the original so later rotations start from it.
                mClose_View.setVisibility(View.GONE);
                mBitmap = mBitmap_Before;
                mEnjoyCropLayout.setImage(mBitmap_Before, 1);
            } else {
                // Entering the crop tab keeps the current, possibly rotated, image and leaves
                // saving available.
                mEnjoyCropLayout.setImage(mBitmap, 1);
                mClose_View.setVisibility(View.VISIBLE);
            }
        } else {
            mDoCaiJian_Btn.setVisibility(View.INVISIBLE);
            mEnjoyCropLayout.hideLayerView(View.GONE);
            mTuXing_View.setVisibility(View.INVISIBLE);
            mRound_Btn.setVisibility(View.GONE);
            mClose_View.setVisibility(View.VISIBLE);
            mEnjoyCropLayout.setImage(mBitmap,2);
        }
    }

    /**
     * @title 保存图片
     */
    private void saveBitmap() {
        // The user id defaults to 0, so the file goes under the recorder directory followed by
        // "<uid>/".
        int loginuid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
        // The value returned by savePicInLocal is stored under "cropimgname" for the screen that
        // reads the crop result.
        String md5 = PhotoFileCopyUtils.getIntance().savePicInLocal(mBitmap, ConstansInfo.getRECORDER_FILE(this) + loginuid + "/", "", 1);
        FileStorageXML.saveXmlFile(this, "CROPIMGNAME", "cropimgname", md5);
        FileStorageXML.saveXmlFile(this, "CROPIMGNAME", "cropimgypath", mYFilepath);
        // The "cropimg_return" flag is written last, after the name and source path are stored.
        FileStorageXML.saveXmlFile(this, "CROPIMGNAME", "cropimg_return", true);

        // Finishes each other screen whose static instance is present. For ControlPSActivity and
        // CocosAddWidget, only the static reference is cleared.
        if (Cocos2dxActivity.getIntance() != null) {
            Cocos2dxActivity.getIntance().finish();
        }
        if (DisplayPSActivity.getInstance() != null) {
            DisplayPSActivity.getInstance().finish();
        }
        if (ControlPSActivity.getIntance() != null) {
            ControlPSActivity.intance = null;
        }
        if (CocosAddWidget.getIntance(this) != null) {
            CocosAddWidget.intance = null;
        }
        if (PhotoMainActivity.getIntance() != null) {
            PhotoMainActivity.getIntance().finish();
        }

        // Both bitmaps are recycled only after savePicInLocal has returned. If they are still the
        // same object, the second isRecycled check skips a double recycle.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mBitmap_Before != null && !mBitmap_Before.isRecycled()) {
            mBitmap_Before.recycle();
            mBitmap_Before = null;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always passes null, so the only effect is the cancel flag followed by finishing.
        startActivityBack(null);
    }

    /**
     * 返回选中图片
     */
    private void startActivityBack(final String md5) {
        // The preference and storage writes run on a background thread; recycling and finish run
        // afterwards on the main thread in onPostExecute.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // A non-blank md5 stores IsCropImage as 2 and writes the name and paths to the
                // Cocos local storage. A null or whitespace-only md5 stores 1.
                if ((md5 != null) && (md5.trim().length() != 0)) {
                    SharedPreferenceUtil.getIntance().insertIntegerData(DiyImageCropActivity.this, "IsCropImage", 2);
                    // mMd5 is reassigned on the worker thread.
                    mMd5 = md5;
                    // The storage must be initialised before setItem and closed with destory
                    // afterwards. Both path keys get the same DIY_FILE path.
                    Cocos2dxLocalStorage.init("jsb.sqlite", "data");
                    Cocos2dxLocalStorage.setItem("photoMD5name", mMd5);
                    Cocos2dxLocalStorage.setItem("photoPath", ConstansInfo.getDIY_FILE(DiyImageCropActivity.this) + mMd5);
                    Cocos2dxLocalStorage.setItem("yphotopath", ConstansInfo.getDIY_FILE(DiyImageCropActivity.this) + mMd5);
                    Cocos2dxLocalStorage.destory();
                } else {
                    //取消操作
                    SharedPreferenceUtil.getIntance().insertIntegerData(DiyImageCropActivity.this, "IsCropImage", 1);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Recycling happens only after the background work completes, so nothing uses the
                // bitmaps once they are released.
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                    mBitmap = null;
                }

                if (mBitmap_Before != null && !mBitmap_Before.isRecycled()) {
                    mBitmap_Before.recycle();
                    mBitmap_Before = null;
                }
                finish();
            }
        }.execute();
    }

}
