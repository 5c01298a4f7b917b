/*
 * Binds a list of PhotoInfo entries to a sticky-header grid, with cells grouped under date headers
 * by each entry's mSection and thumbnails drawn through NativeImageLoader. When mType is not 1,
 * each cell shows a choose toggle whose state is read from and written to PhotoDao, capped at
 * mMaxCount picks, and SocialPhotoMainFragment is told of each add or remove; tapping the cell
 * opens a full-size preview. When mType is 1 the toggle is hidden and a tap hands the picture on
 * in one of three ways: to a scale screen when a DiyData flag asks for it, to the crop screen when
 * ConstansInfo.isNeedClip() holds, or else by saving a copy and recording it in FileStorageXML
 * before SocialPhotoMainActivity is finished. The most recently built adapter is kept in a static
 * field for outside callers.
 */
package com.norrorix.album.store.adapter.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.DiyPhotoScaleActivity;
import com.norrorix.album.store.a.diy.media.DiyImageCropActivity;
import com.norrorix.album.store.a.group.SocialPhotoMainActivity;
import com.norrorix.album.store.a.user.UserPhotoScaleActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.ImageInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.cache.FileCache;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.db.diy.DiyPictureDao;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.fragment.group.SocialPhotoMainFragment;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.fileutil.MD5Util;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.view.MyImageView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SocialMediaPhotoShowAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {
    /**
     * The constructor replaces this initializer with the caller's list itself, not a copy, so the
     * caller's later changes show after notifyDataSetChanged.
     */
    private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();

    /**
     * The choose toggle allows no more rows in PhotoDao than this; the constructor fixes it at 2.
     */
    private int mMaxCount;
    private Context mContext;
    private LayoutInflater mInflater;
    private StickyGridHeadersGridView mGridView;
    /**
     * Each constructor call sets this, so it refers to the most recently built adapter and is null
     * until one exists.
     */
    public static SocialMediaPhotoShowAdapter mIntance;
    /**
     * Holds the last size reported by any cover MyImageView's measure callback. All cells share
     * it, and it is passed to the loader as the target size; it stays 0,0 until the first cell is
     * measured.
     */
    private Point mPoint = new Point(0, 0);
    /**
     * Carries the file name generated during a pick, so the same value names the saved copy and is
     * written to the XML store.
     */
    private String time;
    /**
     * A value of 1 selects pick mode, with no toggle and a tap that hands the picture on; any
     * other value selects multi-choose mode.
     */
    private int mType;
    private static int imgW;

    public SocialMediaPhotoShowAdapter(Context mContext,
			ArrayList<PhotoInfo> mPhotoList,
			StickyGridHeadersGridView mGridView, int mType) {
        mIntance = this;
        this.mContext = mContext;
        this.mPhotoList = mPhotoList;
        this.mGridView = mGridView;
        this.mType = mType;

        this.mMaxCount = 2;
        this.mInflater = LayoutInflater.from(mContext);
        // Half the screen width less 60 px; for example, a 1080 px wide screen gives (1080 - 60) /
        // 2 = 510.
        imgW = (Util.getScreenWidth(mContext) - 60) / 2;
    }

    /**
     * Returns the static instance, so callers must handle null when no adapter has been built yet.
     */
    public static SocialMediaPhotoShowAdapter getIntnance() {
        return mIntance;
    }

    @Override
    public int getCount() {
        return mPhotoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Consecutive cells with equal mSection share one sticky header, so the list keeps each
     * section's entries next to each other.
     */
    @Override
    public long getHeaderId(int position) {
        return mPhotoList.get(position).mSection;
    }

    /**
     * A recycled cell may have shown another entry, so its toggle, thumbnail and listeners are all
     * refreshed on every bind.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoInfo mPhotoInfo = mPhotoList.get(position);
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = this.mInflater.inflate(
                    R.layout.layout_photo_show_item, null);
            vh.mItem_View = (FrameLayout) convertView
                    .findViewById(R.id.item_view);
            vh.mCover_Image = (MyImageView) convertView
                    .findViewById(R.id.cover_image);
            vh.mChoose_Image = (ImageView) convertView
                    .findViewById(R.id.choose_image);
            vh.mChoose_View = (RelativeLayout) convertView
                    .findViewById(R.id.choose_view);

            // The listener is attached once per inflated cell, and each measure overwrites the
            // shared mPoint.
            vh.mCover_Image
                    .setOnMeasureListener(new MyImageView.OnMeasureListener() {

                        @Override
                        public void onMeasureSize(int width, int height) {
                            mPoint.set(width, height);
                        }
                    });

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The choose state is read back from PhotoDao at every bind rather than taken from
        // mIsChoose, so a change made elsewhere, such as by clearChoose, shows on the next redraw.
        if (mType != 1)
        {
            vh.mChoose_View.setVisibility(View.VISIBLE);
            boolean flag = PhotoDao
                    .getInstan(mContext)
                    .isExistByPath(mPhotoInfo.mPhotoPath, "");
            if (flag) {
                mPhotoInfo.mIsChoose = 1;
                vh.mChoose_Image
                        .setImageResource(R.mipmap.ic_pictures_select_icon_selected);
                // The ARGB color with alpha 0x77 over black darkens chosen covers; the click
                // handler sets the same tint.
                vh.mCover_Image.setColorFilter(Color.parseColor("#77000000"));
            } else {
                mPhotoInfo.mIsChoose = 0;
                vh.mChoose_Image
                        .setImageResource(R.mipmap.ic_pictures_select_icon_unselected);
                vh.mCover_Image.setColorFilter(null);
            }
        }
        else
        {
            vh.mChoose_View.setVisibility(View.GONE);
        }

        // The path tag lets the async callback below find this ImageView. If the cell is recycled
        // for another path before loading ends, findViewWithTag returns null and the late bitmap
        // is dropped.
        vh.mCover_Image.setTag(mPhotoInfo.mPhotoPath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
                mPhotoInfo.mPhotoPath, mPoint, new NativeImageLoader.NativeImageCallBack() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        ImageView mImageView = (ImageView) mGridView
                                .findViewWithTag(path);
                        if (bitmap != null && mImageView != null) {
                            mImageView.setImageBitmap(bitmap);
                        }
                    }
                });
        // A non-null immediate result is drawn now; otherwise the default background shows until
        // the callback finds the tagged view.
        setImageForImageView(vh.mCover_Image, bitmap);

        // New listeners are made at each bind, so they capture the current position and entry
        // rather than those from the cell's previous use.
        vh.mItem_View.setOnClickListener(new onItemClickListenerImpl(position));
        vh.mChoose_View.setOnClickListener(new onChooseClickListenerImpl(
                mPhotoInfo, vh));
        return convertView;
    }

    /**
     * The entry's mLastModified is turned into a map whose "date" and "week" values fill the two
     * header text views.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        PhotoInfo mPhotoInfo = mPhotoList.get(position);
        HeaderViewHolder vh = null;
        if (convertView == null)
        {
            vh = new HeaderViewHolder();
            convertView = this.mInflater.inflate(
                    R.layout.header, parent, false);
            vh.mDate_Text = (TextView) convertView
                    .findViewById(R.id.date_text);
            vh.mWeek_Text = (TextView) convertView
                    .findViewById(R.id.week_text);
            convertView.setTag(vh);
        } else {
            vh = (HeaderViewHolder) convertView.getTag();
        }
        HashMap<String, String> map = RelativeDateFormat.chageToDate2(mPhotoInfo.mLastModified);
        vh.mDate_Text.setText(map.get("date"));
        vh.mWeek_Text.setText(map.get("week"));
        return convertView;
    }

    /**
     * A null bitmap falls back to the default drawable, so a recycled cell does not keep its
     * previous image.
     */
    public void setImageForImageView(ImageView mImageView, Bitmap mBitmap)
    {
        if (mBitmap != null)
        {
            mImageView.setImageBitmap(mBitmap);
        } else
            {
            mImageView
                    .setImageResource(R.drawable.jm_image_bg_default);
        }
    }

    public class ViewHolder {
        public FrameLayout mItem_View;
        public MyImageView mCover_Image;
        public ImageView mChoose_Image;
        public RelativeLayout mChoose_View;
    }

    public class HeaderViewHolder{
        public TextView mDate_Text;
        public TextView mWeek_Text;
    }

    /**
     * Deletes the path's row in PhotoDao and redraws, so getView recomputes the toggle; on a null
     * or empty list nothing is deleted.
     */
    public void clearChoose(String mPhotoPath)
    {
        if (mPhotoList == null || mPhotoList.size() == 0)
            return;
        PhotoDao.getInstan(mContext).deletePhotoByPath(mPhotoPath, "");
        notifyDataSetChanged();
    }

    /**
     * Toggles one entry between chosen and unchosen, keeping the cell, PhotoDao and
     * SocialPhotoMainFragment in step.
     */
    private class onChooseClickListenerImpl implements View.OnClickListener {
        private PhotoInfo mPhotoInfo;
        private ViewHolder vh;

        public onChooseClickListenerImpl(PhotoInfo mPhotoInfo, ViewHolder vh)
        {
            this.mPhotoInfo = mPhotoInfo;
            this.vh = vh;
        }

        @Override
        public void onClick(View v)
        {
            // Every toggle, in either direction, first sets the "isadjust" flag in DiyData.
            DiyData.getIntance().insertBooleanData(mContext,
                    "isadjust", true);
            if (mPhotoInfo.mIsChoose == 0)
            {
                // The limit checks the stored row count, not the visible list. With mMaxCount at
                // 2, a pick made while two rows exist shows a toast and changes nothing.
                int mCount = PhotoDao.getInstan(mContext).getPhotoCount();
                if (mCount == mMaxCount)
                {
                    Util.toastMessage((Activity) mContext, "选择图片数量已经超过"
                            + mMaxCount + "张");
                } else
                {
                    vh.mChoose_Image
                            .setImageResource(R.mipmap.ic_pictures_select_icon_selected);
                    vh.mCover_Image.setColorFilter(Color.parseColor("#77000000"));
                    mPhotoInfo.mIsChoose = 1;
                    // The database insert follows the visual change, and the fragment is notified
                    // only when its static instance exists.
                    PhotoDao.getInstan(mContext).insertPhoto(mPhotoInfo);

                    if (SocialPhotoMainFragment.getIntance() != null)
                    {
                        SocialPhotoMainFragment.getIntance().addPhoto(
                                mPhotoInfo);
                    }
                }
            } else
            {
                // Unchoosing clears the stored "diy_covername" and deletes the rows keyed by this
                // path in both DiyPictureDao and PhotoDao before notifying the fragment.
                DiyData.getIntance().insertStringData(mContext,
                        "diy_covername", "");

                vh.mChoose_Image
                        .setImageResource(R.mipmap.ic_pictures_select_icon_unselected);
                vh.mCover_Image.setColorFilter(null);
                mPhotoInfo.mIsChoose = 0;

                DiyPictureDao.getInstan(mContext).deleteDiyPictureByPhotoPath(
                        mPhotoInfo.mPhotoPath);

                PhotoDao.getInstan(mContext).deletePhotoByPath(
                        mPhotoInfo.mPhotoPath, "");

                if (SocialPhotoMainFragment.getIntance() != null)
                {
                    SocialPhotoMainFragment.getIntance().removePhoto(
                            mPhotoInfo);
                }
            }
        }
    }

    /**
     * Handles a tap on the cell body; the entry is read from mPhotoList by the stored position at
     * click time.
     */
    private class onItemClickListenerImpl implements View.OnClickListener {

        private int position;

        public onItemClickListenerImpl(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            PhotoInfo mPhotoInfo = mPhotoList.get(position);

            // Multi-choose mode previews the image in DiyPhotoScaleActivity with a bottom-to-top
            // transition.
            if (mType != 1)
            {
                Intent intent = new Intent(mContext,
                        DiyPhotoScaleActivity.class);
                intent.putExtra("imgpath", mPhotoInfo.mPhotoPath);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_bottom_top, 0);
            } else
            {
                // Java binds && tighter than ||, so this reads as (mType == 1 && headPHChange) ||
                // BgChange. In this branch mType is already 1, so either flag sends the tap to
                // UserPhotoScaleActivity.
                if (mType == 1
                        && DiyData.getIntance().getBoolean(mContext, "headPHChange", false)
                        || DiyData.getIntance().getBoolean(mContext, "BgChange", false))
                {
                    // Both flags are cleared before launching, so the next pick takes the crop or
                    // save path unless a flag is set again.
                    if (DiyData.getIntance().getBoolean(mContext, "BgChange", false))
                    {
                        DiyData.getIntance().insertBooleanData(mContext, "BgChange", false);
                    }
                    if (DiyData.getIntance().getBoolean(mContext, "headPHChange", false))
                    {
                        DiyData.getIntance().insertBooleanData(mContext, "headPHChange", false);
                    }
                    Intent intent = new Intent(mContext,UserPhotoScaleActivity.class);
                    intent.putExtra("imgpath", mPhotoInfo.mPhotoPath);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }else if (ConstansInfo.isNeedClip())
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    File file = new File(mPhotoInfo.mPhotoPath);
                    // Files of 1024 * 100 = 102400 bytes or more decode at inSampleSize 2, which
                    // halves width and height; a 4000x3000 photo becomes 2000x1500, a quarter of
                    // the pixels. Smaller files decode at full size with default options.
                    if (file.length() >= 1024 * 100)
                    {
                        // The bounds-only pass fills the options' size fields without decoding
                        // pixels; inJustDecodeBounds is then reset to false so the next decodeFile
                        // returns a bitmap.
                        options.inJustDecodeBounds = true;
                        BitmapFactory
                                .decodeFile(mPhotoInfo.mPhotoPath, options);
                        options.inSampleSize = 2;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inJustDecodeBounds = false;
                    }
                    Bitmap bit = BitmapFactory.decodeFile(
                            mPhotoInfo.mPhotoPath, options);
                    // The decoded copy is saved under the cache path's "scenephoto/" folder. The
                    // returned name, that folder and the source path then go to
                    // DiyImageCropActivity as extras.
                    String filename = PhotoFileCopyUtils.getIntance()
                            .savePicInLocal(
                                    bit,
                                    FileCache.getIntance().getfilepath(mContext)
                                            + "scenephoto/", "",1);
                    String filepath = FileCache.getIntance().getfilepath(
                            mContext)
                            + "scenephoto/";
                    // Sets mClipping to 1 and takes the clip type from ConstansInfo; both travel
                    // as the "imageinfo" extra.
                    ImageInfo img = new ImageInfo();
                    img.mClipping = 1;
                    img.mClippingType = ConstansInfo.getCliptype();
                    Intent intent = new Intent(mContext,
                            DiyImageCropActivity.class);
                    intent.putExtra("filepath", filepath);
                    intent.putExtra("filename", filename);
                    intent.putExtra("yfilepath",
                            mPhotoInfo.mPhotoPath);
                    intent.putExtra("imageinfo", img);
                    mContext.startActivity(intent);
                } else
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    File file = new File(mPhotoInfo.mPhotoPath);
                    if (file.length() >= 1024 * 100)
                    {
                        options.inJustDecodeBounds = true;
                        BitmapFactory
                                .decodeFile(mPhotoInfo.mPhotoPath, options);
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inSampleSize = 2;
                        options.inJustDecodeBounds = false;
                    }

                    try
                    {
                        Bitmap bit = BitmapFactory.decodeFile(
                                mPhotoInfo.mPhotoPath, options);
                        // The MD5 of the current millisecond time names the copy in the recorder
                        // folder for the logged-in uid, and it is kept in the time field for the
                        // XML entry below.
                        time = MD5Util.encode(String.valueOf(System
                                .currentTimeMillis()));
                        PhotoFileCopyUtils
                                .getIntance()
                                .savePicInLocal(
                                        bit,
                                        ConstansInfo.getRECORDER_FILE(mContext)
                                                + ConstansInfo.getLoginuid(),
                                        time,2);
                    } catch (RuntimeException e)
                    {
                        // A RuntimeException from decoding or saving is logged and the pick
                        // ends here, so the XML writes below do not run.
                        e.printStackTrace();
                        return;
                    }

                    //将自拍完成标识分享到本地
                    FileStorageXML.saveXmlFile(mContext, "SCENEPHOTO",
                            "scenephoto_return", true);
                    //将时间戳分享到本地
                    FileStorageXML.saveXmlFile(mContext, "SCENEPHOTO",
                            "scenephoto_time", time);
                    // Records the source path beside the completion flag and file name in the
                    // "SCENEPHOTO" store, then finishes the picker activity if its instance
                    // exists.
                    FileStorageXML.saveXmlFile(mContext, "SCENEPHOTO",
                            "scenephoto_ypath", mPhotoInfo.mPhotoPath);
                    if (SocialPhotoMainActivity.getIntance() != null)
                        SocialPhotoMainActivity.getIntance().finish();
                }
            }
        }
    }
}
