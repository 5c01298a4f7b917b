/*
 * Shows a popup menu of actions for one work (a Comic). The constructor inflates the layout,
 * initViews picks which rows are visible from type, and onClick closes the popup before running
 * the tapped row's action. Share, template change and delete go through dialogs, import and report
 * first require a login, and the music and lyrics rows open activities keyed by chapterid only
 * when the work has a song file. Delete passes customFilter and position, and template change
 * passes customFilter; only the second constructor sets them, so with the first they stay null and
 * 0.
 */
package com.norrorix.album.store.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.lrc.AddLrcActivity;
import com.norrorix.album.store.a.lrc.AddlrcForOtherActivity;
import com.norrorix.album.store.a.user.ExportActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.ReportDialog;
import com.norrorix.album.store.myui.ShareDialog;
import com.norrorix.album.store.myui.diy.UpdateAlbumDialog;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.DeleteChapterThread;
import com.norrorix.album.store.utils.commom.ReportChapterThread;
import com.norrorix.album.store.utils.customfilter.ChapterCustomFilter;

@SuppressLint("ViewConstructor")
public class HomePopupWindow extends BasePopupWindow implements View.OnClickListener {
    //分享
    private TextView share_text;
    //举报
    private TextView report_text;
    //删除
    private TextView delete_text;
    //导入
    private TextView imports_text;
    // 添加歌词
    private TextView lrc_text;
    // 修改模版
    private TextView changechapter_text;
    // 修改音乐
    private TextView changemusic_text;
    private View changechapter_view;
    private View share_underline_view, imports_underline_view, report_underline_view, delete_underline_view;
    private Context mContext;
    private Comic comic;
    /**
     * Selects the visible rows in initViews; a value outside 1 to 6 leaves every row as inflated.
     */
    private int type;
    /**
     * Set only by the second constructor, together with position, and handed on to
     * UpdateAlbumDialog and DeleteChapterThread.
     */
    private ChapterCustomFilter customFilter;
    private int position;

    public HomePopupWindow(Context mContext, int width, int height, Comic comic, int type) {
        super(LayoutInflater.from(mContext).inflate(R.layout.hots_item_popupwindow, null), width, height);
        this.comic = comic;
        this.mContext = mContext;
        this.type = type;
        // initViews runs after the fields are assigned because it reads type to decide which rows
        // to show.
        initViews();
        setAnimationStyle(R.style.Popup_Animation_Alpha);
    }

    public HomePopupWindow(Context mContext, ChapterCustomFilter customFilter, int width, int height, Comic comic, int type, int position) {
        super(LayoutInflater.from(mContext).inflate(R.layout.hots_item_popupwindow, null), width, height);
        this.comic = comic;
        this.mContext = mContext;
        this.type = type;
        this.customFilter = customFilter;
        this.position = position;
        initViews();
        setAnimationStyle(R.style.Popup_Animation_Alpha);
    }

    @Override
    public void initViews() {
        share_text = (TextView) findViewById(R.id.share_text);
        report_text = (TextView) findViewById(R.id.report_text);
        delete_text = (TextView) findViewById(R.id.delete_text);
        imports_text = (TextView) findViewById(R.id.imports_text);
        lrc_text = (TextView) findViewById(R.id.lrc_text);
        changechapter_text = (TextView) findViewById(R.id.changechapter_text);
        changemusic_text = (TextView) findViewById(R.id.changemusic_text);
        share_underline_view = findViewById(R.id.share_underline_view);
        imports_underline_view = findViewById(R.id.imports_underline_view);
        report_underline_view = findViewById(R.id.report_underline_view);
        delete_underline_view = findViewById(R.id.delete_underline_view);
        changechapter_view = findViewById(R.id.changechapter_underline_view);
        // Cases only make rows visible and never hide one, so rows a case does not name keep the
        // visibility given in the layout; lrc_text and delete_text are not touched here at all.
        switch (type) {
            case 1:
                changechapter_text.setVisibility(View.VISIBLE);
                changemusic_text.setVisibility(View.VISIBLE);
                changechapter_view.setVisibility(View.VISIBLE);
                break;
            case 2:
                report_text.setVisibility(View.VISIBLE);
                report_underline_view.setVisibility(View.VISIBLE);
                break;
            case 3:
                share_underline_view.setVisibility(View.VISIBLE);
                share_text.setVisibility(View.VISIBLE);
                break;
            case 4:
                imports_underline_view.setVisibility(View.VISIBLE);
                imports_text.setVisibility(View.VISIBLE);
            case 5:
                share_underline_view.setVisibility(View.VISIBLE);
                share_text.setVisibility(View.VISIBLE);
                report_text.setVisibility(View.VISIBLE);
                report_underline_view.setVisibility(View.VISIBLE);
                imports_text.setVisibility(View.VISIBLE);
                imports_underline_view.setVisibility(View.VISIBLE);
                break;
            case 6:
                imports_text.setVisibility(View.VISIBLE);
                imports_underline_view.setVisibility(View.VISIBLE);
                report_text.setVisibility(View.VISIBLE);
                report_underline_view.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void initEvents() {
        // Registers this popup as the click listener on each of the seven rows, so every tap on a
        // row is handled by onClick.
        share_text.setOnClickListener(this);
        report_text.setOnClickListener(this);
        imports_text.setOnClickListener(this);
        delete_text.setOnClickListener(this);
        lrc_text.setOnClickListener(this);
        changechapter_text.setOnClickListener(this);
        changemusic_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the popup before any dialog, toast or new activity appears,
        // whichever row was tapped.
        dismiss();
        switch (v.getId()) {
            case R.id.share_text:
                new ShareDialog(mContext, comic, 2).setTitle(R.string.jm_sharedialog_str);
                break;
            case R.id.imports_text:
                // Without a login the tap goes to UpdateUserInfoDialog.takeToUpdateInfo instead,
                // and no import starts.
                if (!UpdateUserInfoDialog.getIntance().checkIsLogin(mContext)) {
                    UpdateUserInfoDialog.getIntance().takeToUpdateInfo(mContext);
                } else {
                    imports();
                }
                break;
            case R.id.report_text:
                // Same login gate as import, leading to report() only for a logged-in user.
                if (!UpdateUserInfoDialog.getIntance().checkIsLogin(mContext)) {
                    UpdateUserInfoDialog.getIntance().takeToUpdateInfo(mContext);
                } else {
                    report();
                }
                break;
            case R.id.delete_text:
                delete();
                break;
            case R.id.changechapter_text:
                new UpdateAlbumDialog().update(mContext, customFilter, comic);
                break;
            case R.id.changemusic_text:
                // A null or empty songfilename only shows a toast that the work has no song;
                // otherwise AddLrcActivity opens with this chapterid. The cast requires mContext
                // to be an Activity, or a ClassCastException is thrown.
                if (comic.songfilename == null || comic.songfilename.length() == 0) {
                    Util.toastMessage(mContext, "此作品未添加歌曲");
                } else {
                    Intent intent = new Intent(mContext, AddLrcActivity.class);
                    intent.putExtra("chapterid", comic.chapterid);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.lrc_text:
                // Same song check as the music row, but the toast also says no lyrics are needed,
                // and the target is AddlrcForOtherActivity.
                if (comic.songfilename == null || comic.songfilename.length() == 0) {
                    Util.toastMessage(mContext, "此作品未添加歌曲,无需添加歌词");
                } else {
                    Intent intent = new Intent(mContext, AddlrcForOtherActivity.class);
                    intent.putExtra("chapterid", comic.chapterid);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
        }
    }

    // 导入
    private void imports() {
        // A tap for which FastClickUtil.isFastDoubleClick() returns true is ignored and starts
        // nothing.
        if (!FastClickUtil.isFastDoubleClick()) {
            Intent intent = new Intent(mContext, ExportActivity.class);
            intent.putExtra("chapterid", comic.chapterid);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    // 删除
    private void delete() {
        // NormalDialog takes an Activity, so mContext is cast. The confirm button dismisses the
        // dialog and starts DeleteChapterThread with customFilter, chapterid and position; the
        // cancel button only dismisses it.
        final NormalDialog dialog = new NormalDialog((Activity) mContext);
        dialog.setTitle(R.string.jm_prompt_tips_str);
        dialog.setMessage(R.string.jm_delete_message_str);
        dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new DeleteChapterThread(mContext, customFilter, comic.chapterid, position).start();
            }
        });
        dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void report() {
        // The confirm handler checks the chosen reason before closing, so the dialog stays up
        // until a reason is picked or cancel is tapped.
        final ReportDialog reportDialog = new ReportDialog(mContext);
        reportDialog.setTitle(R.string.jm_report_str);
        reportDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection keeps the dialog open and shows a toast asking for a report
                // reason; only a non-empty string dismisses it and starts ReportChapterThread with
                // the comic and that string.
                String data = reportDialog.getEndData();
                if (data.length() == 0) {
                    Util.toastMessage(mContext, "请选择举报内容");
                } else {
                    reportDialog.dismiss();
                    new ReportChapterThread(mContext, comic, data).start();
                }
            }
        });
        reportDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });
    }
}
