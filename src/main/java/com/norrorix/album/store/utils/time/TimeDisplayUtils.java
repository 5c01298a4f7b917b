/*
 * Prepares and launches the comic playback screen from a Comic record. addX first records chapter
 * flags through DiyData and writes URL-encoded title, introduction and song credits into the
 * Cocos2dx local store. It then hands the record's fields to displayComicByPath. That method
 * resets several SharedPreferences files and flags, stores the chapter name and orientation flag,
 * and starts one of two display activities with the chapter data as intent extras. The shared
 * instance keeps the Context it was first created with.
 */
package com.norrorix.album.store.utils.time;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.display.DisplayActivity;
import com.norrorix.album.store.display.DisplayPortraitActivity;
import com.norrorix.album.store.utils.DiyData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class TimeDisplayUtils {
    public Context context;
    public DiyData diyData;
    /**
     * Lazily filled single shared instance; once set, later getInstance calls return it unchanged.
     */
    public static TimeDisplayUtils intance;

    public TimeDisplayUtils(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call only, so the Context from that first call is the one
     * addX later uses; contexts passed afterwards are ignored.
     */
    public static TimeDisplayUtils getInstance(Context context) {
        if (intance == null) {
            intance = new TimeDisplayUtils(context);
        }
        return intance;
    }

    // 新增播放的初始化
    public void addX(Comic dataBean, String islocal) {
        // The integer flags go into DiyData before playback; islineorpoint is set to 0 here, the
        // value its comment marks as the line case.
        DiyData.getIntance().insertIntegerData(context, "ismvortime", 1);
        DiyData.getIntance().insertIntegerData(context, "dislpaychapterid", dataBean.chapterid);
        DiyData.getIntance().insertIntegerData(context, "islineorpoint", 0);// 线条
        DiyData.getIntance().insertIntegerData(context, "chapteruid", dataBean.uid);
        // The store is opened before the setItem calls and closed with destory after them, so
        // every write below sits between these two calls.
        Cocos2dxLocalStorage.initByContent("jsb.sqlite", "data", context);
        try {
            String diytitle = dataBean.title == null ? "" : dataBean.title;
            // Null or empty text is stored as an empty string; otherwise it is form-encoded, so a
            // title such as "a b" is saved as "a+b".
            diytitle = diytitle.length() != 0 ? URLEncoder.encode(diytitle, "UTF-8") : "";
            Cocos2dxLocalStorage.setItem("diytitle", diytitle);

            String introduction = dataBean.sharecontent == null ? "" : dataBean.sharecontent;
            introduction = introduction.length() != 0 ? URLEncoder.encode(introduction, "UTF-8") : "";
            Cocos2dxLocalStorage.setItem("introduction", introduction);

            String songname = dataBean.songname == null ? "" : dataBean.songname;
            String ycname = dataBean.ycname == null ? "" : dataBean.ycname;
            String fcname = dataBean.fcname == null ? "" : dataBean.fcname;

            songname = songname.length() != 0 ? URLEncoder.encode(songname, "UTF-8") : "";
            ycname = ycname.length() != 0 ? URLEncoder.encode(ycname, "UTF-8") : "";
            fcname = fcname.length() != 0 ? URLEncoder.encode(fcname, "UTF-8") : "";

            Cocos2dxLocalStorage.setItem("songname", songname);
            Cocos2dxLocalStorage.setItem("ycname", ycname);
            Cocos2dxLocalStorage.setItem("fcname", fcname);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Runs even when encoding throws, so the store is still closed; in that case the items
        // after the failing one are not written.
        Cocos2dxLocalStorage.destory();

        // The title is passed twice, once as the chapter name and once as the title extra;
        // recorderpath must not be null because displayComicByPath splits it.
        displayComicByPath(dataBean.downloadurl, dataBean.title,
                dataBean.fullcoverimg, dataBean.recorderpath, dataBean.chapterid,
                dataBean.title, context, islocal, dataBean.uid,
                dataBean.tplhvflag);
    }

    /**
     * 按路径启动漫画播放界面
     */
    public void displayComicByPath(String downloadurl/* 漫画地址 */,
                                    String chaptername/* 章节标题 */, String chapterimage,
                                    String recorderpath/* 章节播放录音路径 */, int chapterid, String title,
                                    Context context, String islocal, int userid,
                                    int tplhvflag) {
        // Empties the chapterIds value before launch; each commit is synchronous, so all these
        // values are written before startActivity runs.
        SharedPreferences sp = context.getSharedPreferences("chapterIds", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("chapterIds", "");// 先清除数据。
        ed.commit(); // 提交
        // Resets the recorder and picture-edit flags to false on every launch.
        SharedPreferenceUtil.getInstance()
                .setBooleanValue(context, "isrecordercomplete", false);
        SharedPreferenceUtil.getInstance()
                .setBooleanValue(context, "isrecorderok", false);
        SharedPreferenceUtil.getInstance()
                .setBooleanValue(context, "isfrompicedit", false);
        SharedPreferences sps = context.getSharedPreferences("chapterNames", Context.MODE_PRIVATE);
        SharedPreferences.Editor editors = sps.edit();
        editors.putString("chapterNames", chaptername);// 录音的标题，要变化的
        editors.commit(); // 提交

        SharedPreferences spss = context.getSharedPreferences("flag", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed2 = spss.edit();
        ed2.putString("flag", "");
        ed2.commit(); // 提交
        SharedPreferences psp = context.getSharedPreferences("playlastnum", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorss = psp.edit();
        editorss.putString("playlastnum", "");
        editorss.commit(); // 提交
        // Saves the orientation flag before the branch below uses the same value to choose the
        // activity.
        DiyData.getIntance().insertIntegerData(context, "tplhvflag", tplhvflag);
        // indexno is the last path segment: "rec/7/12" splits into rec, 7 and 12, giving "12";
        // with a trailing slash, "rec/7/" gives "7" because split drops trailing empty strings.
        String[] indexnos = recorderpath.split("/");
        String indexno = indexnos[indexnos.length - 1];
        // chapterid travels as a String extra while userid stays an int extra, so the receiving
        // activity must read each with the matching getter.
        Intent intent = new Intent();
        intent.putExtra("onlinerecorderpath", recorderpath);// 录音文件路径
        intent.putExtra("chapterimage", chapterimage);
        intent.putExtra("downloadurl", downloadurl);// 文件下载路径
        intent.putExtra("chapterid", String.valueOf(chapterid));// 存储章节编号使用
        intent.putExtra("chaptername", chaptername);// 存储章节标题使用
        intent.putExtra("localrecorderpath", "");
        intent.putExtra("currecordid", "");
        intent.putExtra("replaceimagespath", recorderpath);
        intent.putExtra("indexno", indexno);
        intent.putExtra("flag", "");
        intent.putExtra("title", title);
        intent.putExtra("islocalplay", "0");
        intent.putExtra("userid", userid);
        // tplhvflag 0 opens DisplayActivity; any other value, such as 1, opens
        // DisplayPortraitActivity.
        if (tplhvflag == 0) {
            intent.setClass(context, DisplayActivity.class);
        } else {
            intent.setClass(context, DisplayPortraitActivity.class);
        }
        context.startActivity(intent);
    }
}
