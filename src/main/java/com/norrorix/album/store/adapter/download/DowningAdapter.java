/*
 * Shows a list of Comic records as rows of exported videos and their downloads, each with a cover,
 * a title, size and percent text, a progress bar and state-dependent buttons. onBindViewHolder
 * sets each row's views from two checks: whether completeSize equals a non-zero vedioSize, and the
 * export state in mStatus (1, 0 or anything else). Taps go to OnClickListenerImpl, which plays a
 * finished file, starts or pauses a download through the shared DownloadManager, or opens
 * re-export. A long press leads to showDeleteDialog and deleteChapter, which stop any running
 * thread for the row's URL, delete the file in the background, reset and save the Comic's counters
 * through Mp4Dao, and rebind every row. The adapter keeps the caller's list itself, and getList
 * returns that same list.
 */
package com.norrorix.album.store.adapter.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.download.VedioPlayActivity;
import com.norrorix.album.store.a.user.ExportAgainActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.download.Mp4Dao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.ShareDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.download.DownloadHelper;
import com.norrorix.album.store.utils.download.DownloadManager;
import com.norrorix.album.store.utils.download.Downloader;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

public class DowningAdapter extends RecyclerView.Adapter<DowningAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The empty list created here is replaced by the constructor argument, so passing null makes
     * getItemCount throw a NullPointerException.
     */
    private ArrayList<Comic> mComicList = new ArrayList<>();
    /**
     * Shared singleton that tracks running download threads keyed by each Comic's vediourl; both
     * the click handler and deleteChapter look threads up by that key.
     */
    private DownloadManager mDownloadManager;
    /**
     * Created in deleteChapter's onPreExecute and cleared to null in onPostExecute.
     */
    private WaitDialog mWaitDialog;
    private DisplayImageOptions mCoverOptions;  //作品封面图片加载参数
    public DowningAdapter(Context mContext, ArrayList<Comic> mComicList) {
        this.mContext = mContext;
        this.mComicList = mComicList;
        mDownloadManager = DownloadManager.getInstantce();
        //作品封面图片加载参数
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT,0);
    }

    @Override
    public int getItemCount() {
        return mComicList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.layout_download_fragment_item, parent,  false);
        MyViewHolder vh = new MyViewHolder(mView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder vh, final int position) {
        Comic comic = mComicList.get(position);
        // Holders are recycled, so the cover URL is kept as the ImageView's tag and the image is
        // reloaded only when the URL changes, for example not again when notifyDataSetChanged
        // rebinds the same row. A null smallfullcoverimg would throw here.
        if(!comic.smallfullcoverimg.equals(vh.coverImageView.getTag())) {
            vh.coverImageView.setTag(comic.smallfullcoverimg);
            ImageLoader.getInstance().displayImage(comic.smallfullcoverimg, vh.coverImageView, mCoverOptions);
        }
        vh.titleTextView.setText("《"+comic.title+"》");

        // Text is built from bytes done and total bytes, the same two fields that decide below
        // whether the row counts as finished.
        vh.sizeTextView.setText(DownloadHelper.getIntance().getdownloadText(comic.completeSize, comic.vedioSize));
        vh.percentTextView.setText(comic.proValue+"%");
        vh.progressBar.setProgress(comic.proValue);
        vh.progressBar.setTag(position);
        vh.item_view.setTag(comic.vediourl);

        // Finished means both sizes match and are non-zero. For example, 5242880 of 5242880 takes
        // this branch, while 0 of 0 (nothing known yet) takes the else branch.
        if(comic.completeSize==comic.vedioSize&&comic.completeSize != 0){  //下载完毕，改变布局

            vh.mDownload_Img.setVisibility(View.VISIBLE);
            vh.mDownload_Img.setClickable(true);
            vh.mDownload_Img.setImageResource(R.mipmap.play_icon);

            vh.progressBar.setVisibility(View.INVISIBLE);

            // Takes the last path segment as the shown file name, e.g.
            // "/sdcard/9manDownload/a.mp4" gives "a.mp4". A path made only of slashes splits into
            // an empty array, which the length check skips.
            String str[] = comic.filepath.split("/");
            if (str.length > 0){
                String filename = str[str.length - 1];
                vh.infoTextView.setText("下载成功！文件目录:内部存储/9manDownload/" + filename);
            }
            vh.percentTextView.setVisibility(View.INVISIBLE);
            vh.feedback_btn.setText("重新导出");
            vh.feedback_btn.setTextColor(mContext.getResources().getColor(R.color.color_normal_red));

        }else{  //还没有下载好

            // Resets every view the finished branch changes, since a recycled holder may still
            // show a finished row's text and play icon.
            vh.infoTextView.setText("");
            vh.feedback_btn.setText("下载");
            vh.feedback_btn.setTextColor(mContext.getResources().getColor(R.color.color_normal_red));
            vh.mDownload_Img.setImageResource(R.mipmap.download_icon);
            vh.mDownload_Img.setVisibility(View.INVISIBLE);
            vh.mDownload_Img.setClickable(false);
        }

        // Runs after the size check and overrides part of it: an export still running (0) replaces
        // the button and info text and hides the progress bar even if sizes match, and any value
        // other than 0 or 1 only shows the error status text.
        if (comic.mStatus == 1){  //已完成
            vh.feedback_btn.setTextColor(mContext.getResources().getColor(R.color.color_normal_red));
            vh.feedback_btn.setVisibility(View.VISIBLE);
            vh.share_btn.setVisibility(View.VISIBLE);
            vh.mExportStatus_Text.setVisibility(View.GONE);
        }else if (comic.mStatus == 0) {  //导出中
            vh.feedback_btn.setText(R.string.jm_download_str);
            vh.feedback_btn.setTextColor(mContext.getResources().getColor(R.color.gray_line));
            vh.infoTextView.setText(R.string.jm_exporting2_str);
            vh.infoTextView.setVisibility(View.VISIBLE);
            vh.infoTextView.setTextColor(mContext.getResources().getColor(R.color.black));
            vh.progressBar.setVisibility(View.INVISIBLE);
            vh.mExportStatus_Text.setText(R.string.jm_exporting_str);
            vh.mExportStatus_Text.setVisibility(View.VISIBLE);
        } else {  //已失败
            vh.mExportStatus_Text.setText(R.string.jm_errorvideo_str);
            vh.mExportStatus_Text.setVisibility(View.VISIBLE);
        }
        // New listeners are attached on every bind so each one holds the Comic at this position,
        // not the one the recycled holder showed before.
        vh.item_view.setOnLongClickListener(new OnLongClickListenerImpl(comic));
        vh.mDownload_Img.setOnClickListener(new OnClickListenerImpl(vh,comic,position));
        vh.share_btn.setOnClickListener(new OnClickListenerImpl(vh, comic, position));
        vh.feedback_btn.setOnClickListener(new OnClickListenerImpl(vh, comic, position));
    }
    /**
     * One listener class serves three views and picks its action from the clicked view's id.
     */
    private class OnClickListenerImpl implements View.OnClickListener{
        private Comic comic;
        private MyViewHolder vh;
        public OnClickListenerImpl(MyViewHolder vh, Comic comic, int position){
            this.vh = vh;
            this.comic = comic;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.mDownload_view:
                    // Unlike onBindViewHolder, this check has no non-zero guard, so two zero sizes
                    // also pass and reach the file-length check.
                    if (comic.completeSize==comic.vedioSize) {
                        try{
                            File file = new File(comic.filepath);
                            // File.length() returns 0 for a missing file as well as an empty one,
                            // so both cases stop here with a toast.
                            if (file.length() == 0){
                                Util.toastMessage(mContext, "请重新下载此文件");
                                return;
                            }
                            // First tries any installed player through a generic view intent. If
                            // startActivity throws, the in-app VedioPlayActivity is tried with the
                            // path as the "filepath" extra; if that also fails, the first
                            // exception's text is shown.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(comic.filepath);
                            i.setDataAndType(uri,"video/mp4");
                            mContext.startActivity(i);
                        }catch (Exception e){
                            try{
                                Intent in = new Intent(mContext, VedioPlayActivity.class);
                                in.putExtra("filepath", comic.filepath);
                                mContext.startActivity(in);

                            }catch (Exception e1){
                                // The cast requires mContext to be an Activity.
                                Util.toastMessage((Activity) mContext, e.toString());
                            }
                        }
                    }
                    break;
                case R.id.download_btn:
                    // A finished row's button re-exports: ExportAgainActivity receives uid,
                    // chapterid and title as extras.
                    if (comic.completeSize == comic.vedioSize && comic.completeSize != 0){   //已完成,点击重新导出
                        Intent mIntent = new Intent(mContext, ExportAgainActivity.class);
                        mIntent.putExtra("uid",comic.uid);
                        mIntent.putExtra("chapterid",comic.chapterid);
                        mIntent.putExtra("title", comic.title);
                        mContext.startActivity(mIntent);
                    }else{  //未完成
                        if (comic.mStatus == 1){  //完成导出
                            // A running thread for this URL means the tap pauses: the thread is
                            // taken out of the manager and given flag 1, while deleteChapter uses
                            // flag 2.
                            if(mDownloadManager.isExist(comic.vediourl)){
                                //暂停
                                vh.feedback_btn.setText("暂停");
                                mDownloadManager.removeAndReturnThreadByKey(comic.vediourl).setFlag(1);
                                Toast.makeText(mContext, "暂停下载", Toast.LENGTH_SHORT).show();
                            }else{
                                //开始
                                if(mDownloadManager.getdownCount()== 2){
                                    Util.toastMessage((Activity)mContext, "只能同时下载两个文件");
                                    return;
                                }
                                vh.feedback_btn.setText("下载");
                                vh.percentTextView.setVisibility(View.VISIBLE);
                                vh.progressBar.setVisibility(View.VISIBLE);
                                // The Downloader is built from chapterid rather than the URL;
                                // progress views are made visible first so updates can show.
                                new Downloader(mContext, comic.chapterid).download();
                            }
                        }else {
                            if (comic.mStatus == 0) {  //导出中
                                Toast.makeText(mContext, "还没有完成导出，请导出完成后，再点击下载。", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(mContext, "申请导出的相册错误，已退回魔币，请重新制作新相册并申请导出。", Toast.LENGTH_SHORT).show();
                            }
                            // While exporting or after a failed export the button is greyed and
                            // made unclickable after the toast.
                            vh.feedback_btn.setTextColor(mContext.getResources().getColor(R.color.gray_line));
                            vh.feedback_btn.setClickable(false);
                        }

                    }
                    break;
                case R.id.share_btn:
                    // FastClickUtil filters out rapid repeat taps so a double tap does not open
                    // two share dialogs.
                    if(!FastClickUtil.isFastDoubleClick()) {
                        new ShareDialog(mContext, comic, 2).setTitle(R.string.jm_sharedialog_str);
                    }
                    break;
            }
        }
    }
    /**
     * 条目的长按事件
     */
    private class OnLongClickListenerImpl implements View.OnLongClickListener{
        private Comic comic;
        public OnLongClickListenerImpl(Comic comic){
            this.comic = comic;
        }
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long click unconsumed by this listener.
            showDeleteDialog(comic);
            return false;
        }
    }

    /**
     * 显示删除视频视频提示
     *
     * @param comic
     */
    private void showDeleteDialog(final Comic comic) {
        // Rows with no downloaded bytes have nothing to delete, so no dialog is built for them.
        if(comic.completeSize !=0){
            final NormalDialog dialog = new NormalDialog((Activity)mContext);
            dialog.setTitle(R.string.jm_prompt_tips_str);
            dialog.setMessage(R.string.jm_delete_message_str);
            dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    deleteChapter(comic);
                }
            });
            dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
        }

    }

    /**
     * 删除章节
     *
     * @param comic
     */
    public void deleteChapter(final Comic comic) {
        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so
        // the file is deleted off the UI thread while the wait dialog's fields are only touched on
        // the UI thread.
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected void onPreExecute() {
                mWaitDialog = new WaitDialog(mContext);
                mWaitDialog.setMessage(R.string.jm_delete_dialog_str);
                mWaitDialog.setCancelable(false);
            }
            @Override
            protected Void doInBackground(Void... voids) {
                // Any running download for this URL is removed and flagged before its file is
                // deleted.
                if (mDownloadManager.isExist(comic.vediourl)) {
                    mDownloadManager.removeAndReturnThreadByKey(comic.vediourl).setFlag(2);
                }
                FileHelper.getIntance().deleteTemp(comic.filepath);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
                Util.toastMessage((Activity)mContext, "删除成功");

                // Resetting both counters makes the row fail the finished check; the values are
                // saved through Mp4Dao and notifyDataSetChanged rebinds every row so the reset
                // layout appears.
                comic.completeSize = 0;
                comic.proValue = 0;
                Mp4Dao.getInstan(mContext).updateProValue(comic);
                notifyDataSetChanged();

            }
        }.execute();

    }
    /**
     * Holds the row's views. The play icon, progress bar and percent text start invisible, and
     * onBindViewHolder or a download tap shows them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImageView, mDownload_Img;
        public ProgressBar progressBar;
        public TextView titleTextView, sizeTextView, infoTextView, percentTextView, share_btn, feedback_btn,
                mExportStatus_Text;
        public AnimationDrawable mAnimationDrawable;
        public LinearLayout item_view;
        public MyViewHolder(View itemView) {
            super(itemView);
            coverImageView = (ImageView) itemView.findViewById(R.id.coverImageView);
            mDownload_Img = (ImageView) itemView.findViewById(R.id.mDownload_view);
            mDownload_Img.setVisibility(View.INVISIBLE);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            sizeTextView = (TextView) itemView.findViewById(R.id.sizeTextView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.INVISIBLE);

            percentTextView = (TextView) itemView.findViewById(R.id.percentTextView);
            percentTextView.setVisibility(View.INVISIBLE);
            infoTextView = (TextView) itemView.findViewById(R.id.infoTextView);
            share_btn = (TextView) itemView.findViewById(R.id.share_btn);
            feedback_btn = (TextView) itemView.findViewById(R.id.download_btn);
            mExportStatus_Text = (TextView) itemView.findViewById(R.id.exportstatus_text);
            item_view = (LinearLayout) itemView.findViewById(R.id.item_view);
        }
    }
    /**
     * Returns the adapter's own list rather than a copy, so callers that change it must notify the
     * adapter.
     */
    public ArrayList<Comic> getList(){
        return mComicList;
    }


}
