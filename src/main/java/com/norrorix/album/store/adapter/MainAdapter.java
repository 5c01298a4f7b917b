/*
 * Binds a list of Comic entries to an XListView feed. Each row shows a cover sized to half the
 * screen width, the uploader's avatar and name, and, depending on the mMarkid passed in, a like
 * count and a distance. Rows whose mAdvertisementInfo is real show only the ad image and open its
 * URL when tapped. Taps that open the user page or the chapter detail record the row in
 * mCurrentPosition, so a later notifySupportData call can swap that row's Comic for an updated
 * one. The most recently constructed instance is kept in a static field, so code without a
 * reference can reach it through getIntance.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.ChapterDetailActivity;
import com.norrorix.album.store.a.UserListActivity;
import com.norrorix.album.store.a.WebUrlActivity;
import com.norrorix.album.store.a.user.HotResourceActivity;
import com.norrorix.album.store.bean.AdvertisementInfo;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.cache.NativeImageLoader;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.SharedPreferenceUtil;
import com.norrorix.album.store.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.DecimalFormat;
import java.util.ArrayList;

import me.maxwin.view.XListView;

public class MainAdapter extends BaseAdapter {

    private Context mContext;// 上下文对象
    private XListView mListView;// ListView
    private ArrayList<Comic> mComicList = new ArrayList<Comic>();// 漫画列表
    /**
     * Expected as "latitude,longitude"; measureRange splits it on a comma and treats an empty
     * string as an unknown location.
     */
    public String mMladdress = "";// 手机的地址

    /**
     * Chooses the row variant: 7 hides the like area and uses view type 1, 2 also shows the
     * distance, and any other value shows only the like count.
     */
    private int mMarkid;// 标识
    /**
     * Recomputed for every row inside getView, so its value only means something during that call.
     */
    private int mHight;// 控件的高度

    private DisplayImageOptions mCoverOptions;// 用于加载条目封面的图片配置信息
    private DisplayImageOptions mUserOptions;
    /**
     * The two view type values returned by getItemViewType; they must stay below getViewTypeCount.
     */
    private int mTYPE_F = 0;
    private int mTYPE_T = 1;
    private DisplayMetrics dm;// 获取手机屏幕的宽高度信息
    /**
     * -1 means no row is waiting for an update; taps that leave the list set it to the tapped
     * index.
     */
    private int mCurrentPosition = -1;// 当前点击的条目位置
    /**
     * Overwritten by every construction, so it always points to the newest adapter.
     */
    public static MainAdapter mIntance;// 单例
    private int mYwidth;// 图片的宽度信息
    private DecimalFormat df = new DecimalFormat("#.#");// 小数点格式矫正

    /**
     * Shared by all loadImages calls and reset to the target size just before each one.
     */
    private Point mPoint = new Point();// 用于加载图片的尺寸信息

    /**
     * Keeps the caller's list itself rather than a copy, so changes either side makes show after
     * notifyDataSetChanged, until getComicList replaces it.
     */
    public MainAdapter(Context pContext, XListView pListView, ArrayList<Comic> pComicList, int pMarkid, String pMladdress) {
        mIntance = this;

        mContext = pContext;
        this.mListView = pListView;
        this.mComicList = pComicList;
        this.mMarkid = pMarkid;
        this.mMladdress = pMladdress;
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_loading, true, true, false,
                ImageScaleType.IN_SAMPLE_INT, 280);
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false,
                ImageScaleType.IN_SAMPLE_INT, 280);
        dm = mContext.getResources().getDisplayMetrics();
        // On a screen 1080 pixels wide every cover is 540 pixels wide.
        mYwidth = dm.widthPixels / 2;
    }

    public static MainAdapter getIntance() {
        return mIntance;
    }

    /**
     * 更新点赞数据
     */
    public void notifySupportData(int pLikeType, Comic pComic) {
        // Does nothing unless a tap recorded a row; the index is cleared after one update, so a
        // second call cannot overwrite that row again.
        if (mCurrentPosition != -1) {
            if ((mComicList.size() > 0) && (mContext != null)) {
                // The index was taken when the row was tapped, so the list must still have an
                // entry there.
                mComicList.set(mCurrentPosition, pComic);
                mCurrentPosition = -1;
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return mComicList.size();
    }

    @Override
    public Object getItem(int pPosition) {
        return mComicList.get(pPosition);
    }

    @Override
    public long getItemId(int pId) {
        return pId;
    }

    @Override
    public int getItemViewType(int pPosition) {// 获取条目的类型
        // Every row of one adapter gets the same type, because the type depends only on mMarkid
        // and not on the position.
        int tp = mTYPE_F;
        if (mMarkid == 7) {
            tp = mTYPE_T;
        }
        return tp;
    }

    @Override
    public int getViewTypeCount() {// 获取条目的总类型
        // Two types are declared so the list keeps recycled rows of the like-less layout apart
        // from rows of the full layout.
        return 2;
    }

    /**
     * Rebuilds the whole list from SharedPreferences entries keyed "mComicList" plus an index,
     * each holding one Comic as JSON parsed by Gson, then replaces mComicList. With pCount 3 it
     * reads mComicList0, mComicList1 and mComicList2. After this the adapter no longer reads the
     * list passed to the constructor.
     */
    private void getComicList(int pCount) {
        ArrayList<Comic> rComicList = new ArrayList<>();
        for (int i = 0; i < pCount; i++) {
            String tComicInfoStr = SharedPreferenceUtil.getIntance().getStringData(mContext, "mComicList" + i, "");
            Gson gson = new Gson();
            Comic tComic = gson.fromJson(tComicInfoStr, new TypeToken<Comic>() {
            }.getType());
            rComicList.add(tComic);
        }
        mComicList = rComicList;
    }

    @Override
    public View getView(final int pPosition, View pConvertView, ViewGroup pParent) {
        // A null entry at this position triggers a reload of every entry from preferences before
        // binding; the size stays the same, so the position stays in range.
        if (mComicList.get(pPosition) == null) {
            getComicList(mComicList.size());
        }

        final Comic tComic = mComicList.get(pPosition);
        ViewHolder tViewHolder;
        if (pConvertView == null) {
            tViewHolder = new ViewHolder();
            int type = getItemViewType(pPosition);
            if (type == mTYPE_F) {
                pConvertView = LayoutInflater.from(mContext).inflate(R.layout.infos_list, null);
                tViewHolder.praLayout = (RelativeLayout) pConvertView.findViewById(R.id.pralayout);
                tViewHolder.praCountTextView = (TextView) pConvertView.findViewById(R.id.praCountTextView);
                tViewHolder.intanceLayout = (LinearLayout) pConvertView.findViewById(R.id.intancelayout);
                tViewHolder.intanceTextView = (TextView) pConvertView.findViewById(R.id.intanceTextView);
            } else {// 标识为7时用同一布局，隐藏点赞布局
                pConvertView = LayoutInflater.from(mContext).inflate(R.layout.infos_list, null);
                pConvertView.findViewById(R.id.pralayout).setVisibility(View.GONE);
            }
            tViewHolder.mMessage_View = (LinearLayout) pConvertView.findViewById(R.id.message_view);
            tViewHolder.coverImageView = (ImageView) pConvertView.findViewById(R.id.coverImageView);
            tViewHolder.userImageView = (CircleImageView) pConvertView.findViewById(R.id.userImageView);
            tViewHolder.usernameTextView = (TextView) pConvertView.findViewById(R.id.usernameTextView);
            pConvertView.setTag(tViewHolder);
        } else {
            tViewHolder = (ViewHolder) pConvertView.getTag();
        }

        // The params are edited in place and set again so the view lays out at the new size; the
        // cover's parent must be a LinearLayout for this cast.
        LinearLayout.LayoutParams tLayoutParams = (LinearLayout.LayoutParams) tViewHolder.coverImageView.getLayoutParams();
        tLayoutParams.width = mYwidth; // 宽度取屏幕宽度的一半
        if ((tComic.mAdvertisementInfo != null) && (tComic.mAdvertisementInfo.mAd_IsReal)) {
            tViewHolder.mMessage_View.setVisibility(View.GONE);

            // The default height is 1.5 times the width. When both ad dimensions are known, the
            // height follows the image's aspect ratio in integer arithmetic, multiplying first to
            // keep precision: a width of 540 with a 600x400 image gives 540*400/600 = 360.
            mHight = (int) (mYwidth * 1.5);
            if (tComic.mAdvertisementInfo.mAd_CoverImgHeight != 0 && tComic.mAdvertisementInfo.mAd_CoverImgWidth != 0) {
                mHight = mYwidth * tComic.mAdvertisementInfo.mAd_CoverImgHeight / tComic.mAdvertisementInfo.mAd_CoverImgWidth;// 按封面宽高比计算高度
            }

            tLayoutParams.height = mHight;
            tViewHolder.coverImageView.setLayoutParams(tLayoutParams);
            mPoint.set(mYwidth, mHight);

            loadImages(tViewHolder, tComic.mAdvertisementInfo.mAd_ImagePath, mPoint);
        } else {
            tViewHolder.mMessage_View.setVisibility(View.VISIBLE);

            // Same sizing for a normal row: width 540 gives 810 by default, and a 720x1280 cover
            // gives 540*1280/720 = 960.
            mHight = (int) (mYwidth * 1.5);
            if (tComic.coverimgheight != 0 && tComic.coverimgwidth != 0) {
                mHight = mYwidth * tComic.coverimgheight / tComic.coverimgwidth;// 按封面宽高比计算高度
            }

            tLayoutParams.height = mHight;
            tViewHolder.coverImageView.setLayoutParams(tLayoutParams);
            mPoint.set(mYwidth, mHight);

            loadImages(tViewHolder, tComic.fullcoverimg, mPoint);
        }
        // The avatar loads only when its URL differs from the one stored in the view's tag, so
        // rebinding a recycled row to the same user skips the reload. Ad rows never load an avatar
        // because their info area is hidden. avatarimgurl must be non-null here.
        if (!tComic.avatarimgurl.equals(tViewHolder.userImageView.getTag())
                && (tComic.mAdvertisementInfo == null || !tComic.mAdvertisementInfo.mAd_IsReal)) {
            tViewHolder.userImageView.setTag(tComic.avatarimgurl);

            // An empty URL or one ending in "/" shows the bundled circleimage through the image
            // loader's drawable scheme.
            if (tComic.avatarimgurl.endsWith("/") || (tComic.avatarimgurl.length() <= 0)) {
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), tViewHolder.userImageView, mUserOptions);
            } else {
                ImageLoader.getInstance().displayImage(tComic.avatarimgurl, tViewHolder.userImageView, mUserOptions);
            }
        }
        tViewHolder.usernameTextView.setText(tComic.username);
        //跳转到个人信息界面
        tViewHolder.usernameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!FastClickUtil.isFastDoubleClick()) {
                    if (tComic.timelinecount == 1) {
                        gotoHotResourceActivity();
                    } else {
                        mCurrentPosition = pPosition;
                        CommonHelper.getIntance().intentToUserActivity(mContext, tComic.uid);
                    }
                }
            }
        });

        // Same routing as the user name, so both views lead to the same screen.
        tViewHolder.userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!FastClickUtil.isFastDoubleClick()) {
                    if (tComic.timelinecount == 1) {
                        gotoHotResourceActivity();
                    } else {
                        mCurrentPosition = pPosition;
                        CommonHelper.getIntance().intentToUserActivity(mContext, tComic.uid);
                    }
                }
            }
        });

        tViewHolder.coverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!FastClickUtil.isFastDoubleClick()) {
                    // Ad rows open their URL and do not record the position, so notifySupportData
                    // ignores them.
                    if (tComic.mAdvertisementInfo != null && tComic.mAdvertisementInfo.mAd_IsReal) {
                        startWebUrl(tComic.mAdvertisementInfo);
                    } else {
                        if (tComic.timelinecount == 1) {
                            gotoHotResourceActivity();
                        } else {
                            mCurrentPosition = pPosition;
                            // mContext must be an Activity, since it is cast below for the slide
                            // transition.
                            Intent palyVideo = new Intent(mContext, ChapterDetailActivity.class);
                            palyVideo.putExtra("chapterid", tComic.chapterid);
                            palyVideo.putExtra("title", tComic.title);
                            mContext.startActivity(palyVideo);
                            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                    }
                }
            }
        });

        // The like and distance views exist only in type-0 rows, which is exactly when mMarkid is
        // not 7.
        if (mMarkid != 7) {// 标识为7时不显示点赞信息
            tViewHolder.praCountTextView.setText(String.valueOf(tComic.supportcount));

            if (mMarkid == 2) {// 标识为2时显示距离
                tViewHolder.intanceLayout.setVisibility(View.VISIBLE);

                // measureRange returns the unknown-location text for missing or unparsable
                // coordinates; the layout is then hidden rather than showing that text.
                String tIntance = measureRange(tComic.laddress);
                tViewHolder.intanceTextView.setText(tIntance);
                if (tIntance.equals("地理位置不详")) {// 当地理位置不详时，不显示默认的文字
                    tViewHolder.intanceLayout.setVisibility(View.GONE);
                }
            } else {
                tViewHolder.intanceLayout.setVisibility(View.GONE);
            }
            // Opens UserListActivity with type 3 for this chapter. It does not set
            // mCurrentPosition, so notifySupportData will not update the row afterwards.
            tViewHolder.praLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent tIntent = new Intent(mContext, UserListActivity.class);
                    tIntent.putExtra("title", tComic.title);
                    tIntent.putExtra("type", 3);
                    tIntent.putExtra("chapterid", tComic.chapterid);
                    mContext.startActivity(tIntent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            });
        }
        return pConvertView;
    }

    /**
     * 跳转到热门素材界面
     */
    private void gotoHotResourceActivity() {
        // mContext must be an Activity, since it is cast for the transition.
        Intent intent = new Intent(mContext, HotResourceActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 计算距离
     */
    private String measureRange(String pComicAddress) {
        // Both addresses are "latitude,longitude" strings. A missing or one-part address, or a
        // part Double.valueOf cannot parse, yields the unknown-location text. Results under 1000 m
        // are shown in metres, otherwise in kilometres, each with at most one decimal: 850.26
        // gives "850.3m" and 2345.0 gives "2.3km".
        String rMeasureResult = "地理位置不详";
        String[] mlad = new String[] {};
        String[] lad = new String[] {};
        if (mMladdress.length() > 0) {
            mlad = mMladdress.split(",");
        }
        if (pComicAddress.length() > 0) {
            lad = pComicAddress.split(",");
        }

        // A string with no comma, such as "30.5", splits into one element and fails the length
        // check.
        if (mlad != null && mlad.length >= 2 && lad != null && lad.length >= 2) {
            try {
                double dis = getDistanceBetween(Double.valueOf(mlad[0]),
                        Double.valueOf(mlad[1]), Double.valueOf(lad[0]),
                        Double.valueOf(lad[1]));

                // Whole kilometres, truncated, so 0 means the distance is under 1 km.
                int dm = (int) (dis / 1000);

                if (dm == 0) {// 不足1公里时显示米
                    rMeasureResult = df.format(dis) + "m";
                } else {
                    rMeasureResult = df.format((Double) (dis / 1000)) + "km";
                }
            } catch (NumberFormatException e) {
                rMeasureResult = "地理位置不详";
            }
        } else {
            rMeasureResult = "地理位置不详";
        }

        return rMeasureResult;
    }

    /**
     * 返回单位是米
     */
    private double getDistanceBetween(double pMyLatitude, double pMyLongitude, double pLatitude,
                                      double pLongitude) {
        // Approximates the distance on a flat projection. The latitude difference is turned into
        // metres using a 6370856 m radius, the longitude difference is scaled by the cosine of the
        // mean latitude, and Pythagoras combines the two. For example, 0.01 degrees of latitude
        // apart at equal longitude gives 0.01 * 6370856 / 180 * π ≈ 1111.9 m.
        double tLatRadius = 6370856;
        double tLonRadius = 6370856 * Math.cos(Math.toRadians((pMyLatitude + pLatitude) / 2.0));
        double tDistanceLat = Math.abs(pMyLatitude - pLatitude) * tLatRadius / 180.0 * Math.PI;
        double tDistanceLon = Math.abs(pMyLongitude - pLongitude) * tLonRadius / 180.0 * Math.PI;
        // 勾股定理求斜边长
        double distance = Math.sqrt(tDistanceLat * tDistanceLat + tDistanceLon * tDistanceLon);
        return distance;
    }

    /**
     * 加载图片
     */
    private void loadImages(ViewHolder pViewHolder, String pCoverImagePath, Point pPoint) {
        // Tagging the view with the path lets the callback find the row that still shows this
        // path; a row rebound to another path no longer matches and is left alone.
        pViewHolder.coverImageView.setTag(pCoverImagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(pCoverImagePath, pPoint, mCoverOptions, new NativeImageLoader.NativeImageCallBack() {

            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView mImageView = (ImageView) mListView.findViewWithTag(path);
                if (bitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });

        // A bitmap returned right away is shown at once; otherwise the loading drawable is shown,
        // and the callback sets the image later if it gets one.
        if (bitmap != null) {
            pViewHolder.coverImageView.setImageBitmap(bitmap);
        } else {
            pViewHolder.coverImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_image_loading));
        }
    }

    /**
     * 打开广告的URL
     */
    private void startWebUrl(AdvertisementInfo pAdtInfo) {
        // An open type of 0 hands the URL to whatever app handles ACTION_VIEW; any other value
        // opens it inside WebUrlActivity under the ad's name.
        if (pAdtInfo.mAd_OpenType == 0) {// 用浏览器打开
            Intent tUrlIntent = new Intent();
            tUrlIntent.setAction("android.intent.action.VIEW");
            Uri tUri = Uri.parse(pAdtInfo.mAd_ActionUrl);
            tUrlIntent.setData(tUri);
            mContext.startActivity(tUrlIntent);
        } else {
            WebUrlActivity.goStart(mContext, pAdtInfo.mAd_Name, pAdtInfo.mAd_ActionUrl);
        }
    }

    /**
     * Stored in each row's tag so recycled rows skip findViewById; which fields are filled depends
     * on the row type.
     */
    public class ViewHolder {
        public ImageView coverImageView;// 封面图片
        public TextView watchCountTextView;// 浏览次数
        public TextView shareCountTextView;// 分享次数
        public CircleImageView userImageView;// 用户头像
        public TextView usernameTextView;// 用户名
        public RelativeLayout praLayout;// 点赞布局
        public TextView praCountTextView;// 点赞次数
        public RelativeLayout shareLayout;// 分享布局
        public LinearLayout intanceLayout;// 距离布局
        public TextView intanceTextView;// 距离
        public LinearLayout mMessage_View;// 详细信息布局
    }

}
