/*
 * Lets the user pick scenes of a template to copy and reports how many copies of each scene were
 * picked. On create it builds one thumbnail URL per scene background and checks each one in an
 * AsyncTask. The top grid is filled once every check has returned. Picks from the grid go into a
 * horizontal bottom list, and tapping an item there removes it. Each pick reads the scene's
 * s<n>.so file in the temp directory to count its replaceable photos, downloading the file first
 * when it is absent or empty. Confirm stores per-scene counts in the static numList for the
 * calling screen to read through getList; the static counters outlive the activity and are reset
 * on confirm and on back.
 */
package com.norrorix.album.store.a.diy.media;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.BottomViewAdapter;
import com.norrorix.album.store.adapter.GridViewTopAdapter;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.view.CustomDecoration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class:复制场景界面
 */
public class CopySceneActivity extends FragmentActivity implements AdapterView.OnItemClickListener, BottomViewAdapter.OnRecyclerViewItemClickListener, View.OnClickListener {

    //常量
    private String TAG = CopySceneActivity.class.getSimpleName() + System.currentTimeMillis();

    //数据
    ArrayList<String> list = new ArrayList<String>();
    /**
     * Copied scenes in pick order; each entry is a URL taken from list, so the same scene can
     * appear many times.
     */
    ArrayList<String> mlist = new ArrayList<String>();
    ArrayList<String> mlist2 = new ArrayList<String>();
    /**
     * Thumbnail URLs built by decodeFile, index-aligned with mlist2 so MyThread can fall back to
     * the matching background.
     */
    ArrayList<String> mlist3 = new ArrayList<String>();
    /**
     * One slot per scene, -1 until that grid position is picked and then set to the position
     * itself; getCopynum counts a scene only when its slot equals its index.
     */
    ArrayList<Integer> mlist4 = new ArrayList<Integer>();
    ArrayList<String> mlist5 = new ArrayList<String>();
    BottomViewAdapter adapter;
    String imgname;
    static int width;
    static int height;
    /**
     * Static, so it outlives the activity; confirm and back reset it to 0.
     */
    static int totalScene = 0;
    static int loginUid;
    static int type;
    static int normal_type;
    String resultstr;
    String preurl;
    /**
     * Starts from the intent value and grows by each pick's replaceable-photo count; onItemClick
     * keeps it at 60 or below.
     */
    static int totalphotoNum;
    String soFile;
    /**
     * Temp directory holding the s<n>.so scene files and their s<n>.part download files.
     */
    static String path;
    /**
     * Static result indexed like list, kept after finish() so the previous page can read it.
     */
    static ArrayList<Integer> numList = new ArrayList<Integer>();
    static int count = 0;
    /**
     * file4 and downIndex are set by downloadAllSoFile just before a MyTask6 is built, and the
     * task copies both into its own fields.
     */
    File file4;
    static int downIndex;

    //自定义控件
    TextView text_confirm;
    GridView gv_chooseTop;
    RecyclerView recycler_boottom;
    RelativeLayout rl_back;
    TextView text_totalscene;
    RelativeLayout load_View;//加载小人布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copyscene_activity);
        // initUi runs first so load_View exists when decodeFile shows it.
        initUi();
        path = ConstansInfo.getTEMP_FILE(this);
        getIntentData();
        // decodeFile must run before getData, because each MyThread reads its URL from mlist3 by
        // index; both depend on the intent lists read just above.
        decodeFile();
        getData();
        addEventlistener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //获取页面传值
    private void getIntentData() {
        Intent intent = getIntent();
        loginUid = intent.getIntExtra("loginuid", 0);
        type = intent.getIntExtra("type", 0);
        normal_type = intent.getIntExtra("normal_type", 0);
        imgname = intent.getStringExtra("imgname");
        preurl = intent.getStringExtra("preurl");
        totalphotoNum = intent.getIntExtra("totalphotoNum", 0);
        soFile = intent.getStringExtra("soFile");
        // Indexed by scene number minus one when the .so download URL is built.
        mlist5 = (ArrayList<String>) intent.getSerializableExtra("mlist");//场景so包名称，用于拼接so包下载地址
        mlist2 = (ArrayList<String>) intent.getSerializableExtra("bgfaceList");//场景背景列表，用于生成场景缩略图地址
    }

    //初始化页面
    private void initUi() {
        text_confirm = (TextView) findViewById(R.id.text_confirm);
        gv_chooseTop = (GridView) findViewById(R.id.gridview_choosescene);
        recycler_boottom = (RecyclerView) findViewById(R.id.recyclerview_bottom);
        text_totalscene = (TextView) findViewById(R.id.text_totalscene);
        recycler_boottom.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recycler_boottom.addItemDecoration(new CustomDecoration(10, this));
        rl_back = (RelativeLayout) findViewById(R.id.back_view);
        load_View = (RelativeLayout) findViewById(R.id.load_view);
        setText(0);
        width = Util.getScreenWidth(this);
        height = Util.getScreenHeight(this);
    }

    //添加监听
    private void addEventlistener() {
        gv_chooseTop.setOnItemClickListener(this);
        rl_back.setOnClickListener(this);
        text_confirm.setOnClickListener(this);
    }

    private void getData() {
        if (!this.isFinishing()) {
            // One check task per background; mlist4 grows in step, so it holds one -1 slot per
            // scene before any pick can happen.
            for (int i = 0; i < mlist2.size(); i++) {
                mlist4.add(-1);
                MyThread thread = new MyThread();
                thread.execute(i);
            }
        }
    }

    //解析场景名称，并添加默认场景缩略图
    private void decodeFile() {
        load_View.setVisibility(View.VISIBLE);
        if (mlist2.size() > 0) {
            String url;
            int num = 1;
            for (int i = 0; i < mlist2.size(); i++) {
                // The number in the file name advances only when the background differs from the
                // previous entry: backgrounds [a, a, b, a] give imgname-1, -1, -2 and -3.png.
                if (i != 0) {
                    if (mlist2.get(i).equals(mlist2.get(i - 1))) {
                        url = Util.GetRightUrl1("jmcomicv2/moban/model/", this) + imgname + "-" + num
                                + ".png";//获取缩略图地址
                        mlist3.add(url);
                    } else {
                        num++;
                        url = Util.GetRightUrl1("jmcomicv2/moban/model/", this) + imgname + "-" + num
                                + ".png";//获取缩略图地址
                        mlist3.add(url);
                    }
                } else {
                    url = Util.GetRightUrl1("jmcomicv2/moban/model/", this) + imgname + "-" + num + ".png";//获取缩略图地址
                    mlist3.add(url);
                }
            }
        }
    }

    //选择场景，添加到底部recyclerview里
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Scene numbers in file names are 1-based, so grid position 0 maps to s1.so. If that file
        // is not downloaded yet, a download is started and the pick is refused until it is ready.
        int num = getPhotoList(position + 1);
        // getPhotoList above has already started a download for a missing file and created it
        // empty, so this check refuses the pick while that download runs; with no scene names the
        // pick goes on with 0 photos.
        if (mlist5.size() > 0 && new File(path + "s" + (position + 1) + ".so").length() == 0) {
            Util.toastMessage(this, "场景资源下载中，请稍后再试");
            return;
        }
        if (totalphotoNum >= 60) {
            Util.toastMessage(this, "图片总数已达上限，不能再复制了");
        } else {
            // The check includes the pick's own photos: 55 held plus a scene with 6 replaceable
            // photos is refused.
            if (totalphotoNum + num > 60) {
                Util.toastMessage(this, "图片总数已达上限，不能再复制了");
            } else {
                // The cap adds every grid scene to every copy, so a template with 5 scenes allows
                // 15 copies.
                if (list.size() + mlist.size() >= 20) {
                    Util.toastMessage(this, "场景总数已达上限，不能再复制了");
                } else {
                    totalphotoNum = totalphotoNum + num;
                    mlist4.set(position, position);// 位置索引值存入
                    mlist.add(list.get(position));
                    // The adapter is created when the bottom list goes from empty to one item and
                    // is reused for later additions.
                    if(mlist.size() == 1){
                        adapter = new BottomViewAdapter(mlist, this);
                        recycler_boottom.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    totalScene = totalScene + 1;
                    setText(totalScene);
                    // Scrolls right by 110dp toward the newly added copy.
                    recycler_boottom.scrollBy(Util.dip2px(this, 110), 0);
                    adapter.setOnitemClickListener(this);
                }
            }
        }
    }

    //从底部recyclerview中移除场景
    @Override
    public void onItemClick(View view, int position) {
        // Matching is by URL string, so the first grid entry equal to the removed item gives back
        // its photo count.
        for (int i = 0; i < list.size(); i++) {// 循环找出顶部对应图片集合
            if (list.get(i).equals(mlist.get(position))) {// 相同
                int num = getPhotoList(i + 1);
                totalphotoNum = totalphotoNum - num;
                break;
            }
        }
        // The removal by position comes after the lookup, which still needs mlist.get(position).
        mlist.remove(position);
        adapter.notifyDataSetChanged();
        totalScene = totalScene - 1;
        setText(totalScene);
    }

    //底部用与场景统计显示
    private void setText(int num) {
        text_totalscene.setText("已复制" + num + "个场景");
        text_totalscene.setTextSize(15);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view: // 返回
                onBackPressed();
                break;
            case R.id.text_confirm: // 确认
                // getCopynum must run before the counters are reset and the activity finishes,
                // because the caller reads numList afterwards.
                getCopynum();
                SpecialTemplateActivity.setIsCopyBack(true);
                Intent intent = new Intent();
                intent.setFlags(1);
                setResult(1, intent);
                totalScene = 0;
                count = 0;
                finish();
                break;
            default:
                break;
        }
    }

    //获取每个场景的复制数量
    private void getCopynum() {
        // Appends one zero per grid scene; each scene's count then overwrites its own slot.
        for (int i = 0; i < list.size(); i++) {
            numList.add(0);
        }
        // For list [A, B] and mlist [A, A, B] with both positions picked, the slots become 2 and
        // 1; a scene whose mlist4 slot is still -1 stays 0. The static count is reused here as the
        // loop counter.
        for (int i = 0; i < list.size(); i++) {
            count = 0;
            for (int k = 0; k < mlist.size(); k++) {
                if (mlist.get(k).equals(list.get(i))) {
                    if (i == mlist4.get(i)) {
                        count++;
                        numList.set(i, count);
                    }
                }
            }
        }
    }

    //将复制数量传给前页面
    public static ArrayList<Integer> getList() {
        return numList;
    }

    //清除复制数量
    public static void clearList() {
        numList.clear();
    }

    //重写系统返回方法
    @Override
    public void onBackPressed() {
        // Back discards the result list and counters, so the caller sees no copies.
        numList.clear();
        totalScene = 0;
        count = 0;
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    //获取场景可换图数量
    private int getPhotoList(int num) {
        // Counts the entries in the file's datas array whose iscanreplace is 1, so [1, 0, 1] gives
        // 2. A missing or empty file starts a download and returns 0, and a JSON error returns the
        // count reached so far.
        int totalNum = 0;
        File fyfile = new File(path + "s" + num + ".so");
        if (!fyfile.exists() || fyfile.length() == 0) {
            downloadAllSoFile(num);
        } else {
            String str = FileHelper.getIntance().readFile(fyfile);
            try {
                JSONObject jso = new JSONObject(str);
                JSONArray jsona = jso.getJSONArray("datas");
                for (int i = 0; i < jsona.length(); i++) {
                    int cannum = jsona.getJSONObject(i).getInt("iscanreplace");
                    if (cannum == 1) {
                        totalNum++;
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return totalNum;
    }

    //下载该资源包
    private void downloadAllSoFile(int num) {
        // These must be set before MyTask6 is constructed, because its field initializers read
        // them.
        downIndex = num;
        file4 = new File(path + "s" + num + ".so");
        // An empty file counts as not downloaded; the empty placeholder created here is what
        // onItemClick tests while the download runs.
        if (!file4.exists() || file4.length() == 0) {
            if (!file4.exists()) {
                try {
                    file4.createNewFile();
                } catch (IOException e1) {
                    ThrowableExtension.printStackTrace(e1);
                }
            }
            // With no scene names nothing is fetched and the placeholder stays empty.
            if (mlist5.size() > 0) {
                // Scene num maps to mlist5 index num - 1: the URL is preurl, a slash, that name,
                // then soFile.
                String soUrl = preurl.concat("/" + mlist5.get(num - 1) + soFile);
                MyTask6 t = new MyTask6();
                t.execute(soUrl);
            }
        }
    }

    //异步下载资源包
    private class MyTask6 extends AsyncTask<String, Integer, String> {

        // Each task keeps the target file and scene number it was started for.
        private final File target = file4;
        /**
         * Held per task, so a later download that overwrites the static handoff fields does not
         * redirect this one.
         */
        private final int index = downIndex;

        @Override
        protected String doInBackground(String... arg0) {
            URL url;
            InputStream is = null;
            FileOutputStream fos = null;
            File part = new File(path + "s" + index + ".part");
            boolean done = false;
            try {
                url = new URL(arg0[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 设置连接的方式：GET
                conn.setRequestMethod("GET");
                // 建立连接
                conn.connect();
                is = conn.getInputStream();
                // The response is written in 1024-byte chunks into a side file that replaces the
                // target only when complete; on any error both files are removed.
                fos = new FileOutputStream(part);
                // 默认每次读到1024
                byte[] buffer = new byte[1024];
                int length = -1;
                // 读取数据
                while ((length = is.read(buffer)) != -1) {
                    // 写入文件
                    fos.write(buffer, 0, length);
                }
                done = true;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                try {
                    is.close();
                    fos.close();
                } catch (Exception e) {
                }
            }
            // A failed rename is handled like a failed download; with the target gone, the next
            // pick of that scene starts a fresh download.
            if (!done || !part.renameTo(target)) {
                part.delete();
                target.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty target means the download failed, and nothing further is done.
            if (target.length() != 0) {
                getPhotoList(index);
            }
        }
    }

    //异步获取可用资源
    class MyThread extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            int num = arg0[0];
            String url = mlist3.get(num);
            String result = null;
            HttpURLConnection conn = null;
            try {
                URL url2 = new URL(url);
                conn = (HttpURLConnection) url2.openConnection();
                // A reachable model thumbnail (HTTP 200) is used as is. Any other status uses the
                // raw background at preurl + "/" + background name, and so does an exception.
                if (conn.getResponseCode() == 200) {
                    // A status of 200 keeps the generated thumbnail URL.
                    result = url;
                }else {
                    result = preurl.concat("/" + mlist2.get(num));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                result = preurl.concat("/" + mlist2.get(num));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        //下载完成后，展示可用场景数据
        @Override
        protected void onPostExecute(String result) {
            if (null != result && !result.equals("")) {
                list.add(result);
            }
            // The grid appears only after one result has arrived per background; entries are added
            // in the order the tasks finish.
            if (list.size() == mlist2.size()) {
                load_View.setVisibility(View.GONE);
                gv_chooseTop.setAdapter(new GridViewTopAdapter(list, CopySceneActivity.this));
            }
            super.onPostExecute(result);
        }
    }

}
