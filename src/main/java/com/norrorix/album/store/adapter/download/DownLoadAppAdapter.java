/*
 * Shows a RecyclerView list of apps with a coin amount each, and runs each row's download, install
 * and claim controls. onBindViewHolder picks a row state from the item's mStatus, mCompleteSize
 * and mProValue and from whether AppDownloadManager holds a download for its path. Clicks go to
 * MyOnClickLstener, which starts, pauses or resumes an AppDownloader, installs a finished file
 * through MainActivity, or, for an app already installed, checks the trial time in timeIsEnough.
 * When that check passes, AddDownloadApkCoinThread is started with this adapter as its
 * OneIntFilter, and oneIntFilter marks the item finished and redraws the list.
 */
package com.norrorix.album.store.adapter.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.bean.download.AppInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.allinterface.OneIntFilter;
import com.norrorix.album.store.utils.download.AppDownloadManager;
import com.norrorix.album.store.utils.download.AppDownloader;
import com.norrorix.album.store.utils.thread.AddDownloadApkCoinThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Implements OneIntFilter so the adapter can pass itself to AddDownloadApkCoinThread in
 * timeIsEnough.
 */
public class DownLoadAppAdapter extends  RecyclerView.Adapter<DownLoadAppAdapter.MyViewHolder> implements OneIntFilter {
    private ArrayList<AppInfo> mAppInfos = new ArrayList<>();
    private Context mContext;
    private AppDownloadManager mDownloadManager;
    private LayoutInflater mInflater;
    private DisplayImageOptions mCoverOptions;
    private int mLoginId;
    /**
     * Minutes that must pass since the stored time before AddDownloadApkCoinThread is started;
     * compared with whole minutes.
     */
    private final int TIME_BETWEEN=3;
    public DownLoadAppAdapter(Context context, int loginId, ArrayList<AppInfo> appInfos){
        this.mContext=context;
        this.mLoginId=loginId;
        // Held by reference, so oneIntFilter changes the status on the caller's items.
        this.mAppInfos=appInfos;
        this.mInflater=LayoutInflater.from(mContext);
        mDownloadManager=AppDownloadManager.getInstantce();
        // Built once and shared by every row's cover load.
        mCoverOptions= ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_loading,true,true,false, ImageScaleType.IN_SAMPLE_INT,280);
    }

    @Override
    public int getItemCount() {
        return mAppInfos.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AppInfo appInfo=mAppInfos.get(position);
        holder.mName_Text.setText(appInfo.mAppName);
        holder.mContent_Text.setText(appInfo.mContent);
        holder.mCount_Text.setText(appInfo.mMBCount+"魔币");
        ImageLoader.getInstance().displayImage(appInfo.mCoverImg,holder.mCover_Img,mCoverOptions);
        // Holders are recycled, so every bind starts from this state and the branches below only
        // show what the item needs.
        holder.mDownload_View.setVisibility(View.GONE);
        holder.mDownload_Show.setVisibility(View.GONE);
        holder.mProgressBar_View.setVisibility(View.VISIBLE);
        // mStatus 1 marks a finished task, shown with yellow result and count texts and a
        // different button background.
        if(appInfo.mStatus==1){
            holder.mControl_Btn.setBackgroundResource(R.mipmap.ic_download_item2);
            holder.mResult_Text.setText(mContext.getResources().getString(R.string.jm_get_really));
            holder.mProvalue_Text.setText(mContext.getResources().getString(R.string.jm_fulfil_a_task));
            holder.mResult_Text.setTextColor(mContext.getResources().getColor(R.color.color_normal_yellow));
            holder.mCount_Text.setTextColor(mContext.getResources().getColor(R.color.color_normal_yellow));
        }else{
            holder.mControl_Btn.setBackgroundResource(R.mipmap.ic_download_item);
            holder.mResult_Text.setText(mContext.getResources().getString(R.string.jm_get));
            // Restores the colours captured when the holder was created, undoing the yellow that a
            // recycled holder may keep from a finished item.
            holder.mResult_Text.setTextColor(holder.mResultColors);
            holder.mCount_Text.setTextColor(holder.mCountColors);
            // With mCompleteSize above 0, a progress of 100 or more swaps the progress area for
            // download_view; below that, download_show shows pause while the manager holds the
            // path and resume, with a paused label, otherwise.
            if(appInfo.mCompleteSize>0){
                if(appInfo.mProValue>=100){//已经下载完成了
                    holder.mProgressBar_View.setVisibility(View.GONE);
                    holder.mDownload_View.setVisibility(View.VISIBLE);
                }else{
                    holder.mDownload_Show.setVisibility(View.VISIBLE);
                    if(mDownloadManager.isExist(appInfo.mDownLoadPath)){//正在下载
                        holder.mDownload_Show.setBackgroundResource(R.mipmap.ic_download_pause);
                    }else{
                        holder.mDownload_Show.setBackgroundResource(R.mipmap.ic_download_go);
                        holder.mProvalue_Text.setText("已暂停");
                    }
                }
            }else{
                // With nothing completed, a download the manager already holds still gets the
                // pause icon; otherwise the row shows mAppTip.
                if(mDownloadManager.isExist(appInfo.mDownLoadPath)) {
                    holder.mDownload_Show.setVisibility(View.VISIBLE);
                    holder.mDownload_Show.setBackgroundResource(R.mipmap.ic_download_pause);
                }else{//未下载
                    holder.mProvalue_Text.setText(appInfo.mAppTip);
                }
           }
        }
        // New listeners are made on each bind so they carry this holder, item and position; clicks
        // act on these captured values.
        holder.mControl_Btn.setOnClickListener(new MyOnClickLstener(holder,appInfo,position));
        holder.mCover_Img.setOnClickListener(new MyOnClickLstener(holder,appInfo,position));
        holder.mDownload_View.setOnClickListener(new MyOnClickLstener(holder,appInfo,position));
        holder.mDownload_Show.setOnClickListener(new MyOnClickLstener(holder,appInfo,position));
        // Reset on every bind so a recycled row's tags always name its current item.
        holder.mProvalue_Text.setTag(position);
        holder.mItem_View.setTag(appInfo.mDownLoadPath);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_download_app_item, parent, false));
    }


    public class MyViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout mItem_View;
        public RelativeLayout mControl_Btn,mDownload_View,mProgressBar_View;
        public ImageView mCover_Img,mDownload_Show;
        public TextView mName_Text,mContent_Text,mCount_Text,mProvalue_Text,mResult_Text;
        private ColorStateList mResultColors,mCountColors;
        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View=(LinearLayout)itemView.findViewById(R.id.item_view);
            mControl_Btn=(RelativeLayout)itemView.findViewById(R.id.control_btn);
            mDownload_View=(RelativeLayout)itemView.findViewById(R.id.download_view);
            mProgressBar_View=(RelativeLayout)itemView.findViewById(R.id.progressbar_view);
            mCover_Img=(ImageView)itemView.findViewById(R.id.cover_img);
            mDownload_Show=(ImageView)itemView.findViewById(R.id.download_show);
            mName_Text=(TextView)itemView.findViewById(R.id.name_text);
            mContent_Text=(TextView)itemView.findViewById(R.id.content_text);
            mCount_Text=(TextView)itemView.findViewById(R.id.count_text);
            mProvalue_Text=(TextView)itemView.findViewById(R.id.provalue_text);
            mResult_Text=(TextView)itemView.findViewById(R.id.result_text);
            // Read from the freshly inflated layout before any bind changes them, so they are the
            // layout defaults that rows restore.
            mResultColors=mResult_Text.getTextColors();
            mCountColors=mCount_Text.getTextColors();
        }

    }

    private void installAPK(AppInfo appInfo) {
        // Does nothing when MainActivity has no instance; otherwise mFilePath is handed to
        // checkIsAndroidO.
        if(MainActivity.getIntance()!=null){
            MainActivity.getIntance().checkIsAndroidO(appInfo.mFilePath);
        }
    }

    //判断当前应用程序是否安装
    private boolean isAppInstalled(AppInfo appInfo) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // leaves pi null, so the method returns false.
        PackageInfo pi = null;
        try {
            pi = mContext.getPackageManager().getPackageInfo(appInfo.mPackgeName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi != null;
    }

    public class MyOnClickLstener implements View.OnClickListener{
        private DownLoadAppAdapter.MyViewHolder mHolder;
        private AppInfo mAppInfo;
        private int mPosition;
        public MyOnClickLstener(DownLoadAppAdapter.MyViewHolder holder, AppInfo appInfo,int position){
            this.mHolder=holder;
            this.mAppInfo=appInfo;
            this.mPosition=position;
        }

        @Override
        public void onClick(View v) {
            // Clicks that FastClickUtil judges too quick are ignored.
            if ( !FastClickUtil.isFastDoubleClick()) {
                // One listener class serves several views, so the clicked view's id picks the
                // action, and an id without a case does nothing.
                switch (v.getId()){
                    case R.id.download_view:
                        mHolder.mDownload_Show.setVisibility(View.GONE);
                        installAPK(mAppInfo);
                        break;
                   case R.id.control_btn:
                       if(mAppInfo.mStatus!=1){
                           // For an unfinished task the order is: installed app goes to the
                           // trial-time check, a finished download is installed, otherwise a
                           // download starts.
                           if(isAppInstalled(mAppInfo)){
                               timeIsEnough(mAppInfo,mPosition);
                           }else{
                               if (mAppInfo.mProValue>=100){//已下载完成
                                   installAPK(mAppInfo);
                               }else{
                                   // When the manager reports two downloads, a new one is refused
                                   // with a toast.
                                   if(mDownloadManager.getdownCount()==2){
                                       Util.toastMessage(mContext, "只能同时下载两个文件");
                                   }else{
                                       mHolder.mDownload_Show.setVisibility(View.VISIBLE);
                                       mHolder.mDownload_Show.setBackgroundResource(R.mipmap.ic_download_pause);
                                       // The pause icon and the 0% label are set right away,
                                       // before download() is called.
                                       mHolder.mProvalue_Text.setText("正在下载 0%");
                                       AppDownloader downloader=new AppDownloader(mContext, mAppInfo.mAppId);
                                       downloader.download();
                                   }
                               }
                           }
                       }else{
                           Util.toastMessage(mContext, "这个任务您已经完成了哦！");
                       }
                        break;
                    case R.id.download_show:
                        if(mDownloadManager.isExist(mAppInfo.mDownLoadPath)){//正在下载，要停止
                            // Pausing removes the thread from the manager by path and sets flag 1
                            // on it, and the row switches to the resume icon at once.
                            mDownloadManager.removeAndReturnThreadByKey(mAppInfo.mDownLoadPath).setFlag(1);
                            mHolder.mDownload_Show.setBackgroundResource(R.mipmap.ic_download_go);
                            mHolder.mProvalue_Text.setText("已暂停 ");
                        }else{
                            // Resuming obeys the same two-download limit as starting.
                            if(mDownloadManager.getdownCount()==2){
                                Util.toastMessage(mContext, "只能同时下载两个文件");
                            }else{
                                mHolder.mDownload_Show.setBackgroundResource(R.mipmap.ic_download_pause);
                                AppDownloader appDownloader=new AppDownloader(mContext, mAppInfo.mAppId);
                                appDownloader.download();
                            }
                        }
                        break;
                }
            }
        }
    }

    private void timeIsEnough(AppInfo appInfo,int  position){
        long nowTime=System.currentTimeMillis();
        // A missing stored time reads as 0, so elapsed time counts from the epoch and the check
        // passes.
        long oldTime=DiyData.getIntance().getLongData(mContext,appInfo.mAppId+"",0);
        // Whole minutes by integer division: 179,000 ms gives 2 and is refused, 180,000 ms gives 3
        // and passes.
        long space=(nowTime-oldTime)/60000L;
        if(space<TIME_BETWEEN){
            Util.toastMessage(mContext, "请先试玩三分钟");
        }else{
            // The position handed over is the one oneIntFilter receives and marks.
            AddDownloadApkCoinThread apkCoinThread=new AddDownloadApkCoinThread(mContext,this,mLoginId,appInfo.mAppId,position);
            apkCoinThread.start();
        }
    }

    /**
     * AddDownloadApkCoinThread的回调，将该项标记为已完成
     * @param postion 对应的列表位置
     */
    @Override
    public void oneIntFilter(int postion) {
        // Marks the item at the given position; notifyDataSetChanged then rebinds every row, so
        // this one takes the finished state.
        mAppInfos.get(postion).mStatus=1;
        this.notifyDataSetChanged();
        DiyData.getIntance().insertIntegerData(mContext,"NeedReFresh",1);
    }
}
