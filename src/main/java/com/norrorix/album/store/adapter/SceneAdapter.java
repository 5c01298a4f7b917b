/*
 * Backs a list of scene templates in which each row shows a cover and a name, and tapping a row
 * makes it the single chosen scene. The choice is recorded in DiyData by position and name, so it
 * survives rebinding. Confirming the preview dialog prepares files through BeforeCopyUtils, and
 * OnlineCurComic then starts GetIndxNoAsyncTask to fetch the highest stored index for that scene
 * from the server. The task hands its result to Dis, which reconciles it with the locally saved
 * index, writes song details into Cocos2dx local storage and calls displayComicByPath to launch
 * the display screen. The field sceneposition links these steps, so a row click has to set it
 * before any of them runs.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.MusicInfo;
import com.norrorix.album.store.bean.SceneInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.DiyDao;
import com.norrorix.album.store.db.MusicDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.display.DisplayActivity;
import com.norrorix.album.store.display.DisplayPortraitActivity;
import com.norrorix.album.store.myui.NormalDialogToo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.BeforeCopyUtils;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;

public class SceneAdapter extends BaseAdapter {
    
    ImageLoader imageLoader;
    
    private Activity activity;
    
    /**
     * Rows are read and replaced in place by index, and the constructor keeps the caller's list
     * object, so changes to sceneischoose land in that same list.
     */
    private List<SceneInfo> list = new ArrayList<SceneInfo>();
    
    /**
     * Index of the scene last picked, read back from the "diy_sceneposition" entry after a click.
     * It stays -1 until then, and OnlineCurComic, Dis, displayComicByPath and the -20 handler
     * message all index the list with it.
     */
    private int sceneposition = -1;
    
    DiyDao diyDao;
    
    private GetNormalInfo normalInfo;
    
    private MusicDao musicDao;
    
    /**
     * Progress dialog created in GetIndxNoAsyncTask.onPreExecute and dismissed in its
     * onPostExecute.
     */
    private WaitDialog getDialog;
    
    /**
     * Handed to BeforeCopyUtils together with the handler when a preview is confirmed.
     */
    private WaitDialog dialog;
    
    public SceneAdapter(Activity activity, List<SceneInfo> list) {
        this.activity = activity;
        this.list = list;
        this.imageLoader = new ImageLoader(this.activity);
        this.diyDao = DiyDao.getInstan(this.activity);
        this.normalInfo = new GetNormalInfo();
        this.musicDao = MusicDao.getInstan(this.activity);
    }
    
    @Override
    public int getCount() {
        
        return this.list.size();
    }
    
    @Override
    public Object getItem(int position) {
        
        return this.list.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder vh = null;
        
        SceneInfo sceneInfo = this.list.get(position);
        // Row views are inflated once and their children cached in a ViewHolder tag, so recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.activity_scene_show_item, null);
            vh.sceneimageView = (ImageView) convertView.findViewById(R.id.scene_cover_imageView);
            vh.scenenametv = (TextView) convertView.findViewById(R.id.scene_name_textView);
            vh.chooseimageView = (ImageView) convertView.findViewById(R.id.choose_imageView);
            vh.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // If the image loader throws, the row shows the default cover drawable instead.
        try {
            this.imageLoader.DisplayImage(sceneInfo.sceneimage, this.activity, vh.sceneimageView);
        } catch (Exception e) {
            vh.sceneimageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.jm_image_bg_default));
        }
        vh.scenenametv.setText(sceneInfo.scenename);
        // An unchosen scene clears the check mark and the dimming filter, while the chosen look is
        // applied below when the row's name matches the stored one.
        if (sceneInfo.sceneischoose == 0) {
            vh.chooseimageView.setVisibility(View.INVISIBLE);
            vh.sceneimageView.setColorFilter(null);
        }
        // The selection is restored by name. If the stored "diy_scenename" equals this row's name,
        // the row is marked chosen and its current index is written back as "diy_sceneposition",
        // so the stored position follows the row wherever it is bound.
        String selectscenename = DiyData.getIntance().getStringData(this.activity, "diy_scenename", "");
        if (selectscenename.length() != 0 && !"".equals(selectscenename) && selectscenename.equals(sceneInfo.scenename)) {
            sceneInfo.sceneischoose = 1;
            this.list.set(position, sceneInfo);
            DiyData.getIntance().insertIntegerData(this.activity, "diy_sceneposition", position);
            vh.chooseimageView.setVisibility(View.VISIBLE);
            // A translucent black filter dims the cover of the chosen scene.
            vh.sceneimageView.setColorFilter(Color.parseColor("#77000000"));
        }
        // A new listener is attached on every bind, so it carries this position and holder rather
        // than those of the row the view was recycled from.
        vh.layout.setOnClickListener(new MyLayoutClickImpl(position, vh));
        return convertView;
    }
    
    /**
     * Saves the playback and recording settings in DiyData and opens the display screen with the
     * template's paths in the Intent. The index stored and sent is indexno + 1, so a maximum index
     * of 5 makes the new record "6". The chapter id is taken from the entry at sceneposition.
     */
    void displayComicByPath(String path, String onlineurl, String mThemeId, String themeName, String indexImagePath, String scorePath, int oldThemeId,
            String onlinerecorderpath, String oldcpid, int indexno, int tplhvflag) {
        DiyData.getIntance().insertStringData(this.activity, "flag", "1");
        DiyData.getIntance().insertStringData(this.activity, "playlastnum", "");
        DiyData.getIntance().insertIntegerData(this.activity, "recorder_indexno", indexno + 1);
        DiyData.getIntance().insertIntegerData(this.activity, "recorder_chapterid", this.list.get(this.sceneposition).sceneid);
        DiyData.getIntance().insertIntegerData(this.activity, "tplhvflag", tplhvflag);
        SharedPreferenceUtil.getInstance().setBooleanValue(this.activity, "isrecorderok", false);
        Intent intent = new Intent();
        intent.putExtra("onlinerecorderpath", onlinerecorderpath);
        intent.putExtra("chapterimage", indexImagePath);
        intent.putExtra("chapterurl", "");
        intent.putExtra("sourcepath", path);
        intent.putExtra("downloadurl", onlineurl);
        intent.putExtra("chapterid", mThemeId);
        intent.putExtra("chaptername", themeName);
        intent.putExtra("localrecorderpath", "recorder/temp/musics1/");
        intent.putExtra("replaceimagespath", "recorder/temp/");
        intent.putExtra("localpreview", "1");
        intent.putExtra("currecordid", indexno + 1 + "");
        intent.putExtra("islocalplay", "0");
        intent.putExtra("tplhvflag", tplhvflag);
        // A tplhvflag of 0 opens DisplayActivity, and any other value opens
        // DisplayPortraitActivity.
        if (tplhvflag == 0) {
            intent.setClass(this.activity, DisplayActivity.class);
        } else {
            intent.setClass(this.activity, DisplayPortraitActivity.class);
        }
        this.activity.startActivity(intent);
        
    }
    
    /**
     * Runs on the main thread and is passed to BeforeCopyUtils. Message -20 calls OnlineCurComic
     * with whatever sceneposition holds when the message arrives, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
                case -20:
                    OnlineCurComic(sceneposition);
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Click handler for one row, holding the row's position and holder from bind time.
     */
    class MyLayoutClickImpl implements OnClickListener {
        
        private int position;
        
        private ViewHolder vh;
        
        public MyLayoutClickImpl(int position, ViewHolder vh) {
            super();
            this.position = position;
            this.vh = vh;
        }
        
        @Override
        public void onClick(View v) {
            SceneInfo sceneInfo = list.get(position);
            // Choosing an unchosen row walks the whole list: the clicked entry is set to 1 and
            // stored as the selection, and every other entry is reset to 0, so at most one scene
            // stays chosen. Only the clicked row's views change directly, and notifyDataSetChanged
            // at the end rebinds the others.
            if (sceneInfo.sceneischoose == 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (i == position) {
                        vh.chooseimageView.setVisibility(View.VISIBLE);
                        vh.sceneimageView.setColorFilter(Color.parseColor("#77000000"));
                        sceneInfo.sceneischoose = 1;
                        DiyData.getIntance().insertIntegerData(activity, "diy_sceneposition", position);
                        DiyData.getIntance().insertStringData(activity, "diy_scenename", list.get(i).scenename);
                        list.set(i, sceneInfo);
                        // sceneposition is read back from DiyData rather than taken from position,
                        // and both hold the same value here because it was just written.
                        sceneposition = DiyData.getIntance().getIntegerData(activity, "diy_sceneposition", -1);
                        // When the activity is finishing, the confirmation dialog is skipped, so
                        // the scene stays chosen but no preview starts.
                        if (!activity.isFinishing()) {
                            final NormalDialogToo normalDialog = new NormalDialogToo(activity);
                            DiyData.getIntance().insertIntegerData(activity, "diy_currentImage", 0);
                            normalDialog.setTitle("MV模板预览");
                            normalDialog.setMessage("您确定要对选择的模板进行预览吗？预览完后,点击右上角的X,关闭预览窗口,点击'上传MV'进行上传。");
                            normalDialog.setPositiveButton("预览", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    normalDialog.dismiss();
                                    SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecordercomplete", false);
                                    SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecorderok", false);
                                    SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isfrompicedit", false);
                                    // Prepares the template's files for sceneposition. When
                                    // initCopy reports success the index lookup starts at once;
                                    // otherwise this click starts nothing more.
                                    BeforeCopyUtils bcu = new BeforeCopyUtils(activity, handler, dialog);
                                    boolean iscopyok = bcu.initCopy(sceneposition, list.get(sceneposition).downloadurl);
                                    if (iscopyok) {
                                        OnlineCurComic(sceneposition);
                                    }
                                }
                            });
                            normalDialog.setNegativeButton("取消", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    normalDialog.dismiss();
                                }
                            });
                        }
                    } else {
                        SceneInfo sceneInfo1 = list.get(i);
                        sceneInfo1.sceneischoose = 0;
                        list.set(i, sceneInfo1);
                    }
                }
            } else {
                // Tapping the chosen row again stores -1 and an empty name, so getView no longer
                // restores the selection.
                DiyData.getIntance().insertIntegerData(activity, "diy_sceneposition", -1);
                DiyData.getIntance().insertStringData(activity, "diy_scenename", "");
                vh.chooseimageView.setVisibility(View.INVISIBLE);
                vh.sceneimageView.setColorFilter(null);
                sceneInfo.sceneischoose = 0;
                list.set(position, sceneInfo);
            }
            notifyDataSetChanged();
        }
    }
    
    /**
     * 获取线上模板当前最大分页标识
     * 
     * @param position
     */
    void OnlineCurComic(int position) {
        // The request is built from the scene at sceneposition: the task receives the URL, "1009",
        // the user uid and that scene's id, all as strings.
        int uid = this.normalInfo.getUserUid(this.activity);
        String URL = "http://www.album-service.example:8080/jmcomicv2/v2/appclient/data_infos.json";
        GetIndxNoAsyncTask task = new GetIndxNoAsyncTask();
        task.execute(URL, "1009", uid + "", this.list.get(this.sceneposition).sceneid + "");
    }
    
    /**
     * Opens the chosen template for recording. The server's maximum index is first reconciled with
     * the index DiyDao saved for this scene: the larger one wins, and a missing local entry counts
     * as 0. For example, server 3 and local 5 give 5, server 7 and local 5 give 7, and server 4
     * with no local entry stays 4.
     */
    void Dis(int indexno) {
        SceneInfo sceneInfo = this.list.get(this.sceneposition);
        boolean ishave = this.diyDao.diyIsFirstExist(sceneInfo.sceneid + "");
        String indexnoold = "0";
        if (ishave) {
            indexnoold = String.valueOf(this.diyDao.getDiyIndexno(sceneInfo.sceneid + ""));
        }
        int oldindexno = Integer.valueOf(indexnoold);
        if (indexno == 0 && oldindexno != 0) {
            indexno = oldindexno;
        } else if (indexno != 0 && oldindexno != 0) {
            if (oldindexno > indexno) {
                indexno = oldindexno;
            }
        } else if (indexno == 0 && oldindexno == 0) {
            indexno = 0;
        }
        // The song, original singer and cover singer names are URL-encoded as UTF-8 before
        // storage, and empty names stay empty. If encoding throws, names already encoded keep
        // their encoded form and the rest stay raw.
        MusicInfo mi = this.musicDao.getMusicInfo();
        String songname = mi.musicname;
        String ycname = mi.ycname;
        String fcname = mi.resingername;
        try {
            if (songname.length() != 0) {
                songname = URLEncoder.encode(songname, "UTF-8");
            } else {
                songname = "";
            }
            if (ycname.length() != 0) {
                ycname = URLEncoder.encode(ycname, "UTF-8");
            } else {
                ycname = "";
            }
            if (fcname.length() != 0) {
                fcname = URLEncoder.encode(fcname, "UTF-8");
            } else {
                fcname = "";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The Cocos2dx storage is opened, written and then closed, in that order. The title and
        // introduction are cleared and the three song fields are set.
        Cocos2dxLocalStorage.initByContent("jsb.sqlite", "data", this.activity);
        Cocos2dxLocalStorage.setItem("diytitle", "");
        Cocos2dxLocalStorage.setItem("introduction", "");
        Cocos2dxLocalStorage.setItem("songname", songname);
        Cocos2dxLocalStorage.setItem("ycname", ycname);
        Cocos2dxLocalStorage.setItem("fcname", fcname);
        Cocos2dxLocalStorage.destory();
        // The download URL fills both the online URL and the score path, and upuid fills the
        // oldThemeId slot.
        displayComicByPath("", sceneInfo.downloadurl, sceneInfo.sceneid + "", sceneInfo.scenename, sceneInfo.sceneimage, sceneInfo.downloadurl, sceneInfo.upuid, sceneInfo.onlinerecorderpath, sceneInfo.oldcpid + "", indexno, sceneInfo.tplhvflag);
    }
    
    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    class ViewHolder {
        
        public RelativeLayout layout;
        
        public ImageView sceneimageView;
        
        public TextView scenenametv;
        
        public ImageView chooseimageView;
        
    }

    /**
     * 获取线上最大分页标识
     *
     */
    class GetIndxNoAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // The wait dialog is created on the main thread before the request runs.
            getDialog = new WaitDialog(activity);
            getDialog.setMessage("获取个人作品信息中...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. The params pass unchanged to RemoteManager with the code
            // 66, and the raw response string, or null, is returned.
            String result = new RemoteManager().getRemoteData(66, params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null response or a code of 0 still opens the template with index 0, which leaves
            // Dis to fall back to the local index. Otherwise the first element of "datas" supplies
            // maxindexno, and an empty string counts as 0. A JSON or number-format failure is only
            // printed, and the template is not opened.
            getDialog.dismiss();
            if (result == null) {
                Dis(0);
            } else {
                try {
                    JSONObject dataJson = new JSONObject(result);
                    int code = dataJson.getInt("code");
                    if (code == 0) {
                        Dis(0);
                        return;
                    }
                    JSONArray datas = dataJson.getJSONArray("datas");
                    JSONObject obj = datas.getJSONObject(0);
                    String maxindexno = obj.getString("maxindexno");
                    if (maxindexno.length() == 0) {
                        maxindexno = "0";
                    }
                    Dis(Integer.valueOf(maxindexno));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(result);
            }
        }

    }
}
