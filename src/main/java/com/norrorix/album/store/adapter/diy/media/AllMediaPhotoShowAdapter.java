/*
 * Backs a sticky-header grid of local photos grouped by section, where each header shows the date
 * and weekday of a photo's last-modified time. When the type is not 1, each cell has a selection
 * toggle whose state is re-read from PhotoDao by path on every bind. Toggling inserts or deletes
 * rows, is capped by the max count and is mirrored to AllPhotoMainFragment. Tapping a cell opens a
 * preview in those modes. In type 1 it opens UserPhotoScaleActivity when a change flag is set;
 * otherwise it decodes and saves a copy, then either starts cropping or records the result in
 * FileStorageXML and finishes PhotoMainActivity. Each constructor stores itself in a static field,
 * so other code such as AllDragAdapter can reach the latest instance and call `clearChoose`.
 */
package com.norrorix.album.store.adapter.diy.media;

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
import com.norrorix.album.store.a.diy.PhotoMainActivity;
import com.norrorix.album.store.a.diy.media.DiyImageCropActivity;
import com.norrorix.album.store.a.user.UserPhotoScaleActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.ImageInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.cache.FileCache;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.db.diy.DiyPictureDao;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.fragment.media.photo.AllPhotoMainFragment;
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

public class AllMediaPhotoShowAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    /**
     * Size last reported by any cover image's measure listener, shared by all cells and passed to
     * the loader as the target size. It stays 0,0 until a cover has been measured.
     */
    private Point mPoint = new Point(0, 0);
    /**
     * Static, so it is shared by all instances; e.g. a 1080-px-wide screen gives (1080 - 60) / 2 =
     * 510.
     */
    private static int imgW;

    private Context mContext;
    /**
     * Overwritten by each new adapter, so `getIntnance` returns whichever adapter was built last.
     */
    public static AllMediaPhotoShowAdapter mIntance;
    private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
    private LayoutInflater mInflater;
    private StickyGridHeadersGridView mGridView;
    /**
     * Per the comment in the item click handler, 1 means pick-only: selection controls are hidden
     * and taps go to the single-pick flows.
     */
    private int mType;
    private int mMaxCount = 0;
    /**
     * MD5 of the current millis, used as the saved file's name and then stored in the SCENEPHOTO
     * entries.
     */
    private String time;

    public AllMediaPhotoShowAdapter(Context context, ArrayList<PhotoInfo> photList,
                                    StickyGridHeadersGridView gridView, int type, int maxcount) {
        mIntance = this;
        mContext = context;
        mPhotoList = photList;
        mGridView = gridView;
        mType = type;
        mMaxCount = maxcount;
        mInflater = LayoutInflater.from(mContext);
        imgW = (Util.getScreenWidth(mContext) - 60) / 2;
    }

    public static AllMediaPhotoShowAdapter getIntnance() {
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

    @Override
    public long getHeaderId(int position) {
        // Photos with equal `mSection` share one header id, so consecutive photos of one section
        // sit under a single header.
        return mPhotoList.get(position).mSection;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PhotoInfo mPhotoInfo = mPhotoList.get(position);
        ViewHolder vh;
        // Holder pattern: a recycled view keeps its looked-up children in its tag, so
        // `findViewById` runs only for new views.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_photo_show_item, null);
            vh.mItem_View = (FrameLayout) convertView.findViewById(R.id.item_view);
            vh.mCover_Image = (MyImageView) convertView.findViewById(R.id.cover_image);
            vh.mChoose_Image = (ImageView) convertView.findViewById(R.id.choose_image);
            vh.mChoose_View = (RelativeLayout) convertView.findViewById(R.id.choose_view);

            // The measure listener is attached only to new views; every cover writes into the same
            // shared point.
            vh.mCover_Image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        if (mType != 1) {
            vh.mChoose_View.setVisibility(View.VISIBLE);
            //判断是否存在
            boolean isExist = PhotoDao.getInstan(mContext).isExistByPath(mPhotoInfo.mPhotoPath, "");
            if (isExist) {
                mPhotoInfo.mIsChoose = 1;
                vh.mChoose_Image.setImageResource(R.mipmap.ic_pictures_select_icon_selected);
                // A translucent black filter dims covers that are selected.
                vh.mCover_Image.setColorFilter(Color.parseColor("#77000000"));
            } else {
                mPhotoInfo.mIsChoose = 0;
                vh.mChoose_Image.setImageResource(R.mipmap.ic_pictures_select_icon_unselected);
                vh.mCover_Image.setColorFilter(null);
            }
        } else {
            vh.mChoose_View.setVisibility(View.GONE);
        }

        // Tagging by path lets the async callback find this view with `findViewWithTag`. If the
        // cell has been rebound to another path, the lookup returns null and the late bitmap is
        // dropped.
        vh.mCover_Image.setTag(mPhotoInfo.mPhotoPath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(mPhotoInfo.mPhotoPath, mPoint,
                new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String mPath) {
                ImageView mImageView = (ImageView) mGridView.findViewWithTag(mPath);
                if (bitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });
        // Shows the bitmap the loader returned, or the placeholder if it returned null; the
        // callback above fills the view in later.
        setImageForImageView(vh.mCover_Image, bitmap);
        vh.mItem_View.setOnClickListener(new onItemClickListenerImpl(position));
        // The listener gets this photo and holder so it can update this cell directly without a
        // full redraw.
        vh.mChoose_View.setOnClickListener(new onChooseClickListenerImpl(mPhotoInfo, vh));

        return convertView;
    }

    private class onChooseClickListenerImpl implements View.OnClickListener {
        private PhotoInfo mPhotoInfo;
        private ViewHolder vh;

        public onChooseClickListenerImpl(PhotoInfo photoInfo, ViewHolder holder) {
            mPhotoInfo = photoInfo;
            vh = holder;
        }

        @Override
        public void onClick(View v) {
            // The "isadjust" flag is set before any branch, so it is set even when the limit check
            // refuses the selection.
            DiyData.getIntance().insertBooleanData(mContext, "isadjust", true);
            if (mPhotoInfo.mIsChoose == 0) {
                // The limit is checked against the database row count, e.g. max 9 with 9 rows
                // shows the toast and changes nothing. The cast requires the context to be an
                // Activity.
                int currCount = PhotoDao.getInstan(mContext).getPhotoCount();
                if (currCount == mMaxCount) {
                    Util.toastMessage((Activity) mContext, "选择图片数量已经超过" + mMaxCount + "张");
                } else {
                    vh.mChoose_Image.setImageResource(R.mipmap.ic_pictures_select_icon_selected);
                    vh.mCover_Image.setColorFilter(Color.parseColor("#77000000"));
                    mPhotoInfo.mIsChoose = 1;
                    PhotoDao.getInstan(mContext).insertPhoto(mPhotoInfo);
                    if(AllPhotoMainFragment.getIntance()!=null) {
                        AllPhotoMainFragment.getIntance().addPhoto(mPhotoInfo);
                    }
                }
            } else {
                // Deselecting clears the stored cover name and deletes the photo's rows from both
                // the DIY picture table and the photo table.
                DiyData.getIntance().insertStringData(mContext, "diy_covername", "");
                vh.mChoose_Image.setImageResource(R.mipmap.ic_pictures_select_icon_unselected);
                vh.mCover_Image.setColorFilter(null);
                mPhotoInfo.mIsChoose = 0;
                DiyPictureDao.getInstan(mContext).deleteDiyPictureByPhotoPath(mPhotoInfo.mPhotoPath);
                PhotoDao.getInstan(mContext).deletePhotoByPath(mPhotoInfo.mPhotoPath, "");
                if(AllPhotoMainFragment.getIntance()!=null) {
                    AllPhotoMainFragment.getIntance().removePhoto(mPhotoInfo);
                }
            }
        }
    }

    @SuppressWarnings("static-access")
    private class onItemClickListenerImpl implements View.OnClickListener {
        private int position;

        public onItemClickListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Looks up the photo by the position captured when the cell was bound.
            PhotoInfo mPhotoInfo = mPhotoList.get(position);
            //如果不是只选图，选中跳转页面
            if (mType != 1) {
                Intent intent = new Intent(mContext, DiyPhotoScaleActivity.class);
                intent.putExtra("imgpath", mPhotoInfo.mPhotoPath);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_bottom_top, 0);
            } else {
                // `&&` binds tighter than `||`, so this reads (type 1 and headPHChange) or
                // BgChange. Both flags are reset before the activity starts, so the next tap goes
                // to the branch below unless a flag is set again.
                if (mType == 1 && DiyData.getIntance().getBoolean(mContext, "headPHChange", false)
                        || DiyData.getIntance().getBoolean(mContext, "BgChange", false)) {
                    if (DiyData.getIntance().getBoolean(mContext, "BgChange", false)) {
                        DiyData.getIntance().insertBooleanData(mContext, "BgChange", false);
                    }
                    if (DiyData.getIntance().getBoolean(mContext, "headPHChange", false)) {
                        DiyData.getIntance().insertBooleanData(mContext, "headPHChange", false);
                    }
                    Intent i = new Intent(mContext, UserPhotoScaleActivity.class);
                    i.putExtra("imgpath", mPhotoInfo.mPhotoPath);
                    mContext.startActivity(i);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    // Clip mode saves a decoded copy under "scenephoto/" and hands it to the crop
                    // activity together with the source path.
                    if (ConstansInfo.isNeedClip()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        File file = new File(mPhotoInfo.mPhotoPath);
                        // Files of at least 100 KB (102400 bytes) are decoded at half width and
                        // height. The first decode only reads bounds and returns no bitmap.
                        // Smaller files decode at full size with default options.
                        if (file.length() >= 100 * 1024) {
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(mPhotoInfo.mPhotoPath, options);
                            options.inSampleSize = 2;
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            options.inJustDecodeBounds = false;
                        }
                        Bitmap bit = BitmapFactory.decodeFile(mPhotoInfo.mPhotoPath, options);
                        // 保存到本地
                        String filename = PhotoFileCopyUtils.getIntance().savePicInLocal(bit,
                                FileCache.getIntance().getfilepath(mContext) + "scenephoto/", "", 1);

                        // The same directory the copy was just saved into, passed with the
                        // returned file name so the crop screen can find it.
                        String filepath = FileCache.getIntance().getfilepath(mContext) + "scenephoto/";
                        ImageInfo img = new ImageInfo();
                        // Marks the image for clipping, with the clip type taken from
                        // ConstansInfo.
                        img.mClipping = 1;
                        img.mClippingType = ConstansInfo.getCliptype();
                        Intent dic = new Intent(mContext, DiyImageCropActivity.class);
                        dic.putExtra("filepath", filepath);
                        dic.putExtra("filename", filename);
                        dic.putExtra("yfilepath", mPhotoInfo.mPhotoPath);
                        dic.putExtra("imageinfo", img);
                        mContext.startActivity(dic);
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        File file = new File(mPhotoInfo.mPhotoPath);
                        if (file.length() >= 100 * 1024) {
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(mPhotoInfo.mPhotoPath, options);
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            options.inSampleSize = 2;
                            options.inJustDecodeBounds = false;
                        }
                        // A RuntimeException from decoding or saving returns before any result is
                        // written, so PhotoMainActivity is left open.
                        try {
                            // 加载位图
                            Bitmap bit = BitmapFactory.decodeFile(mPhotoInfo.mPhotoPath, options);
                            time = MD5Util.encode(String.valueOf(System.currentTimeMillis()));
                            PhotoFileCopyUtils.getIntance().savePicInLocal(bit, ConstansInfo.getRECORDER_FILE(mContext)
                                    + ConstansInfo.getLoginuid(), time, 2);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Records that a photo was returned, the name it was saved under and its
                        // source path, all in the SCENEPHOTO store.
                        FileStorageXML.saveXmlFile(mContext, "SCENEPHOTO", "scenephoto_return", true);
                        FileStorageXML.saveXmlFile(mContext, "SCENEPHOTO", "scenephoto_time", time);
                        FileStorageXML.saveXmlFile(mContext, "SCENEPHOTO", "scenephoto_ypath", mPhotoInfo.mPhotoPath);
                        if (PhotoMainActivity.getIntance() != null) {
                            // Closes the photo picker screen if it still exists, ending the pick.
                            PhotoMainActivity.getIntance().finish();
                        }
                    }
                }
            }
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder mHeaderHolder;
        PhotoInfo mPhotoInfo = mPhotoList.get(position);
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            // Passing the parent with attach false gives the header its layout params without
            // adding it to the parent.
            convertView = mInflater.inflate(R.layout.header, parent, false);
            mHeaderHolder.mDate_Text = (TextView) convertView.findViewById(R.id.date_text);
            mHeaderHolder.mWeek_Text = (TextView) convertView.findViewById(R.id.week_text);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }
        // The returned map supplies the "date" and "week" strings for the two header labels.
        HashMap<String, String> map = RelativeDateFormat.chageToDate2(mPhotoInfo.mLastModified);
        mHeaderHolder.mDate_Text.setText(map.get("date"));
        mHeaderHolder.mWeek_Text.setText(map.get("week"));
        return convertView;
    }

    public class ViewHolder {
        public FrameLayout mItem_View;
        public MyImageView mCover_Image;
        public ImageView mChoose_Image;
        public RelativeLayout mChoose_View;
    }

    public class HeaderViewHolder {
        public TextView mDate_Text;
        public TextView mWeek_Text;
    }

    /**
     * Falls back to the default background drawable when no bitmap is available yet.
     */
    public void setImageForImageView(ImageView mImageView, Bitmap mBitmap) {
        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
        } else {
            mImageView.setImageResource(R.drawable.jm_image_bg_default);
        }
    }

    /**
     * 清除选择
     */
    public void clearChoose(String path) {
        // Acts only when the list is non-empty. It deletes the path's photo row, and the redraw
        // makes `getView` re-query the database so that cell shows as unselected.
        if (mPhotoList != null && mPhotoList.size() != 0) {
            PhotoDao.getInstan(mContext).deletePhotoByPath(path, "");
            this.notifyDataSetChanged();
        }
    }

}
