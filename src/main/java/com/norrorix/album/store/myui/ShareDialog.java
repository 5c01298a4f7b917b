/*
 * Shows a grid of share targets built from two parallel resource arrays. It hands the target list,
 * the dialog and the item to share to ShareAdapter, which fills the grid. The second constructor
 * packs separate share fields into a Comic and delegates to the first, so both paths build the
 * same dialog.
 */
package com.norrorix.album.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.ShareAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.diy.ShareInfo;

import java.util.ArrayList;

public class ShareDialog {

    private Context mContext;
    private AlertDialog mAlertDialog;
    private TextView mTitle_text;
    private GridView mGridView;
    private ArrayList<ShareInfo> mShareList = new ArrayList<>();

    public ShareDialog(Context context, Comic mComic, int mShareType) {
        mContext = context;
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();

        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_dialog);

        mTitle_text = (TextView) window.findViewById(R.id.title_text);
        mGridView = (GridView) window.findViewById(R.id.gridView);

        addData();

        // For share types other than 1 and 3 the last target is dropped, so the final entry of
        // select_dialog_items is offered only for those two types.
        if (mShareType != 1 && mShareType != 3) {
            mShareList.remove(mShareList.size() - 1);
        }

        mGridView.setAdapter(new ShareAdapter(mContext, mAlertDialog, mShareList, mComic, mShareType));
    }

    /**
     * Older form: text, link, author, cover and title are given one by one. The last value (0 album,
     * 1 timeline) does not change what is shared.
     */
    public ShareDialog(Context context, String sharecontent, String shareurl, String username,
                       String imgpath, int mShareType, String title, int mvortime) {
        this(context, toComic(sharecontent, shareurl, username, imgpath, title), mShareType);
    }

    private static Comic toComic(String sharecontent, String shareurl, String username,
                                 String imgpath, String title) {
        // Only these five fields are filled; all other Comic fields keep their defaults.
        Comic comic = new Comic();
        comic.sharecontent = sharecontent;
        comic.shareurl = shareurl;
        comic.username = username;
        comic.smallfullcoverimg = imgpath;
        comic.title = title;
        return comic;
    }

    public void setTitle(String tt) {
        mTitle_text.setText(tt);
        mTitle_text.setTextColor(mContext.getResources().getColor(
                R.color.color_normal_red));
    }

    public void setTitle(int tt) {
        mTitle_text.setText(tt);
        mTitle_text.setTextColor(mContext.getResources().getColor(
                R.color.color_normal_red));
    }

    private void addData() {
        TypedArray typedArray = mContext.getResources().obtainTypedArray(
                R.array.select_feed_icons);
        // Icons and names are paired by index. The loop runs over the name array, and
        // getResourceId returns 0 for an index that has no icon.
        String[] arrs = mContext.getResources().getStringArray(
                R.array.select_dialog_items);
        for (int i = 0; i < arrs.length; i++) {
            ShareInfo mShareInfo = new ShareInfo();
            int feedResId = typedArray.getResourceId(i, 0);
            mShareInfo.imageid = feedResId;
            mShareInfo.name = arrs[i];
            mShareList.add(mShareInfo);
        }
        // The TypedArray is recycled once every id has been copied out.
        typedArray.recycle();
    }
}
