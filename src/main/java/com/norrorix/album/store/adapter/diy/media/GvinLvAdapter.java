/*
 * Supplies square tiles for a grid of image paths and picks the source by substring: paths
 * containing "scenephoto/" are decoded locally with EXIF rotation, "recorder/" paths are decoded
 * from the comic folder through a soft-reference cache, and all other paths are remote demo images
 * shown darkened with a replace marker. A click records the position and crop settings in
 * ConstansInfo's static state, then opens ChangeBgActivity for local photos or PhotoMainActivity
 * for demo tiles. The constructor registers the adapter as the grid's click listener and writes
 * static fields, so the most recently constructed adapter sets the paths every instance uses.
 */
package com.norrorix.album.store.adapter.diy.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.PhotoMainActivity;
import com.norrorix.album.store.a.diy.media.ChangeBgActivity;
import com.norrorix.album.store.a.diy.media.SpecialTemplateActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.view.SceneGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class GvinLvAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;

    /**
     * The constructor keeps the caller's list object itself, so entries the caller adds or removes
     * are seen by getCount, getView and onItemClick.
     */
    private ArrayList<String> list = new ArrayList<>();
    SceneGridView gv_inlv;
    /**
     * Keyed by the full decoded path. Soft references let the garbage collector free bitmaps under
     * memory pressure. Only loadBitmap uses this cache, so only "recorder/" tiles are cached here.
     */
    private HashMap<String, SoftReference<Bitmap>> mImageCache = new HashMap<>();


    private Point mPoint = new Point(0, 0);

    public GvinLvAdapter(Context con, ArrayList<String> list,
                         SceneGridView gvgridview, int hflag, Map<String, Integer> croptype, String rorderpath, String imgpath) {
        // The static instance and the path fields below are overwritten by every construction, so
        // getInstance returns the latest adapter.
        mInstance = this;
        context = con;
        this.list = list;
        this.gv_inlv = gvgridview;
        // Maps a path to its crop type. A missing key or a value of -1 means the tile needs no
        // crop.
        map = croptype;
        hvflag = hflag;
        mRorderpath = rorderpath;
        SofileImgpath = imgpath;
        // Without this registration, taps on the grid would never reach onItemClick.
        gv_inlv.setOnItemClickListener(this);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.gvinlistview_item, null);
            vh.rl_gvInLv = (RelativeLayout) convertView.findViewById(R.id.rl_gvinlistview);
            vh.img = (ImageView) convertView.findViewById(R.id.img_gvinlistview);
            vh.ll_clip = (LinearLayout) convertView.findViewById(R.id.ll_clip);
            vh.ll_replace = (LinearLayout) convertView.findViewById(R.id.ll_replace);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The null checks come before intValue(), because unboxing a missing entry would throw.
        // The clip marker appears only for a real crop type.
        if (null != map && map.size() > 0 && null != map.get(list.get(position)) && map.get(list.get(position)).intValue() != -1) {
            vh.ll_clip.setVisibility(View.VISIBLE);
        } else {
            vh.ll_clip.setVisibility(View.GONE);
        }
		/**根据屏幕宽度设置条目宽高*/
        setRelwH(vh.rl_gvInLv);

        // The "scenephoto/" test runs first, so a path containing both markers is treated as a
        // scene photo.
        if (list.get(position).contains("scenephoto/")) {
            Bitmap bit = photoRotate(list.get(position));
            // Clearing is needed because a recycled view may still carry the dark filter from a
            // remote tile.
            vh.img.clearColorFilter();
            vh.img.setImageBitmap(bit);
            vh.ll_replace.setVisibility(View.GONE);
        } else if (list.get(position).contains("recorder/")) {
            String url = "";
            vh.img.clearColorFilter();
            // The comic folder is prefixed only when the path lacks it. For example,
            // "recorder/a.jpg" becomes getCOMIC_FILE(context) + "recorder/a.jpg", while an
            // already-full path is used unchanged.
            if (list.get(position).contains(ConstansInfo.getCOMIC_FILE(context))) {
                url = list.get(position);
            } else {
                url = ConstansInfo.getCOMIC_FILE(context) + list.get(position);
            }
            try {
                Bitmap bit = loadBitmap(url);
                vh.img.setImageBitmap(bit);
            } catch (Exception e) {
            }
            vh.ll_replace.setVisibility(View.GONE);
        } else {
            // An alpha of 0x77 over black dims the demo image so the replace marker stands out.
            vh.img.setColorFilter(Color.parseColor("#77000000"));
            vh.ll_replace.setVisibility(View.VISIBLE);
            String url = "";
            url = Util.GetRightUrl1("jmcomicv2/moban/demoimages/", context) + list.get(position);
            try {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(url, vh.img, options);
            } catch (Exception e) {
            }
        }

        return convertView;
    }

    /**
     * Caches the child views on the tag of each inflated row, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView img;
        LinearLayout ll_clip;
        RelativeLayout rl_gvInLv;
        LinearLayout ll_replace;
    }

    public GvinLvAdapter getAdapter() {
        return this;
    }

    /**
     * 最后点击的条目位置
     */
    static int position1;
    static long id1;

    public static String getLVPosition() {
        return clickImgpath;
    }

    static boolean isFinished = false;
    static String clickImgpath = null;
    static String mRorderpath = null;
    static String SofileImgpath = null;
    static int hvflag;


    /**
     * 根据屏幕宽度把条目设为正方形
     */
    private void setRelwH(RelativeLayout rel) {
        // Each tile side is (screen width − 60) / 2 pixels. On a 1080-pixel screen that gives
        // (1080 − 60) / 2 = 510, a 510×510 tile.
        int width = Util.getScreenWidth(context);
        AbsListView.LayoutParams la = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        la.width = (width - 60) / 2;
        la.height = (width - 60) / 2;
        rel.setLayoutParams(la);
    }


    Map<String, Integer> map = new HashMap<>();

    /**
     * 注释：进入单独换底界面或者跳本地
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // SpecialTemplateActivity must already have created its static instance, because a null
        // return would throw here before any state is recorded.
        SpecialTemplateActivity.getinstance().updateSoFileText();

        int value = -1;
        // The last clicked position and id are kept in static fields that every instance shares.
        position1 = position;
        id1 = id;
        if (list.get(position).contains("scenephoto/") || list.get(position).contains("recorder/")) {
            Intent intenum = new Intent(context, ChangeBgActivity.class);
            intenum.putExtra("recorderpath", mRorderpath);
            intenum.putExtra("loginuid", ConstansInfo.getLoginuid());
            if (list.get(position).contains("scenephoto/")) {
                intenum.putExtra("faceimgurl", list.get(position));
                intenum.putExtra("imgname", new File(list.get(position)).getName());
                // The pre-crop path joins the static image folder with the photo's file name. The
                // full source path is not stored.
                ConstansInfo.setImgpathbeforeCrop(SofileImgpath + new File(list.get(position)).getName());
            } else if (list.get(position).contains("recorder/")) {
                String url = "";
                if (list.get(position).contains(ConstansInfo.getCOMIC_FILE(context))) {
                    url = list.get(position);
                } else {
                    url = ConstansInfo.getCOMIC_FILE(context) + list.get(position);
                }
                intenum.putExtra("faceimgurl", url);
                intenum.putExtra("imgname", new File(url).getName());
                ConstansInfo.setImgpathbeforeCrop(SofileImgpath + new File(url).getName());
            }
            // Type 2 marks this background-change route, while goLocalIntent sends type 1.
            intenum.putExtra("type", 2);
            ConstansInfo.setSingleCrop(false);
            // Follows the same rule as the clip marker: an absent key becomes -1. On this route
            // the NeedClip flag is only set, never cleared.
            value = (null != map && null != map.get(list.get(position))) ? map.get(list.get(position)) : -1;
            if (value != -1) {
                // The crop extras and ConstansInfo's clip flag and type are set only when a crop
                // type exists.
                intenum.putExtra("needCrop", true);
                intenum.putExtra("croptype", value);
                ConstansInfo.setNeedClip(true);
                ConstansInfo.setCliptype(value);
            }
            context.startActivity(intenum);
        } else {
            ConstansInfo.setSingleCrop(false);
            value = (null != map && null != map.get(list.get(position))) ? map.get(list.get(position)) : -1;
            if (value != -1) {
                ConstansInfo.setNeedClip(true);
                ConstansInfo.setCliptype(value);
            } else if (true == ConstansInfo.isNeedClip()) {
                ConstansInfo.setNeedClip(false);
            }
            // For a demo tile, the stored pre-crop path is the raw list entry and not a full URL.
            ConstansInfo.setImgpathbeforeCrop(list.get(position));
            goLocalIntent();
        }
    }

    void goLocalIntent() {
        Intent pickIntent = new Intent(context, PhotoMainActivity.class);
        pickIntent.putExtra("type", 1);
        // Sets a crop type of 1 and the intent's "type" of 1 before the picker starts.
        ConstansInfo.setCroptype(1);

        /**重置换底标志位*/
        if (DiyData.getIntance().getBoolean(context, "BgChange", false)) {
            DiyData.getIntance().insertBooleanData(context, "BgChange", false);
        }
        /**根据hvflag保存场景图片标志*/
        if (hvflag == 1) {
            FileStorageXML.saveXmlFile(context, "SCENEPHOTO", "scenephoto_v", (Boolean) true);
            FileStorageXML.saveXmlFile(context, "SCENEPHOTO", "scenephotoflag", (Boolean) false);
        } else {
            FileStorageXML.saveXmlFile(context, "SCENEPHOTO", "scenephotoflag", (Boolean) true);
            FileStorageXML.saveXmlFile(context, "SCENEPHOTO", "scenephoto_v", (Boolean) false);
        }
        context.startActivity(pickIntent);
    }

    private static GvinLvAdapter mInstance;

    public static GvinLvAdapter getInstance() {
        return mInstance;
    }

    /**
     * Decodes the full file, then reads the EXIF orientation. Only the 90, 180 and 270 tags cause
     * a rotation; mirrored and undefined tags leave the bitmap as decoded. An IOException from
     * reading EXIF still returns the unrotated bitmap, and a failed decode returns null.
     */
    private Bitmap photoRotate(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
            int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            int degree = 0;
            if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }

            if (degree != 0 && bitmap != null) {
                // 旋转图片
                Matrix m = new Matrix();
                m.postRotate(degree);
                // Creates a new bitmap of the same source area with the rotation applied, using
                // bilinear filtering since the last argument is true.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * On a cache hit whose bitmap has already been reclaimed, the file is decoded again. On a
     * miss, the decoded result is wrapped and stored under the path before it is returned.
     */
    private Bitmap loadBitmap(String imageURL) {
        Bitmap bitmap = null;
        if (mImageCache.containsKey(imageURL)) {
            SoftReference<Bitmap> softReference = mImageCache.get(imageURL);
            bitmap = softReference.get();
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(imageURL,
                        new BitmapFactory.Options());
            }
        } else {
            bitmap = BitmapFactory.decodeFile(imageURL);
            mImageCache.put(imageURL, new SoftReference<>(bitmap));
        }
        return bitmap;
    }
}
