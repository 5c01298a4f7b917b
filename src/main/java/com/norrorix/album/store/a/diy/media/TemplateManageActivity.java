/*
 * Shows a grid of preview images for a chosen template and, once every replaceable picture has
 * been filled in, saves the template's data locally. onCreate reads the intent extras. decodeFile
 * then builds one model-image URL per mlist1 entry, and getData resolves each URL with its own
 * MyThread task, filling list and setting the grid adapter once list matches mlist1's size.
 * Preview-all runs MyThread4, which scans the numbered .so files, fetches any missing ones through
 * the downloadSofile/MyTask2 chain, runs again, and then counts the replaceable images that still
 * lack a recorder photo. Only a count of zero copies the .so files and calls
 * getTempDataForDisplay.
 */
package com.norrorix.album.store.a.diy.media;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.ManeGridViewAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.diy.DiyPictureDao;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.album.store.utils.display.CheckLocalVersionThread;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.PhotoDiyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateManageActivity extends FragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextEditCustomFilter {
    private RelativeLayout rl_back;
    private TextView text_save;
    private Button btn_sort;
    private Button btn_preview;
    private GridView gv_manage;
    private RelativeLayout load_view;
    /**
     * Static, so a newer instance of this activity overwrites the value for every instance; set in
     * getIntentData and passed on unchanged to the screens opened from here.
     */
    static int type;
    /**
     * Also forms the last folder of mRecorderPath.
     */
    static int loginuid;

    static int normal_type;
    private String TAG = TemplateManageActivity.class.getSimpleName()
            + System.currentTimeMillis();
    private String mDIY_FILE;
    private String mDIY_SCALE;
    private String mDIY_SO;
    private String mTEMP_FILE;
    /**
     * Resolved preview URLs, appended in the order the MyThread tasks finish; complete once it
     * holds one entry per mlist1 entry, and the grid adapter reads it.
     */
    private ArrayList<String> list = new ArrayList<String>();
    AnimationDrawable maniDrawable;
    String imgname;
    String preurl;
    String soFile;
    String resultstr;

    Comic comic;
    int position;

    /**
     * Names from the intent; entry n-1 is joined into the URL of sn.so by downloadSofile.
     */
    private ArrayList<String> mlist = new ArrayList<String>();
    /**
     * Recorder photos from the last full MyThread4 scan, handed to PhotoDiyHelper.initData.
     */
    ArrayList<PhotoInfo> infolist = new ArrayList<PhotoInfo>();
    /**
     * The "bgfaceList" extra; its size is the number of previews and of numbered .so files
     * expected.
     */
    private ArrayList<String> mlist1 = new ArrayList<String>();
    /**
     * Model-image URLs built by decodeFile, indexed like mlist1.
     */
    private ArrayList<String> mlist2 = new ArrayList<String>();
    static int totalphotoNum;
    private WaitDialog mWaitDialog;
    /**
     * Equals list's size once every preview has resolved; it is the highest .so number MyThread4
     * scans and the last file the download chain fetches.
     */
    static int totalSoNum;
    static boolean isdDownloaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.templatemanage_activity);
        initUi();
        mTEMP_FILE = ConstansInfo.getTEMP_FILE(TemplateManageActivity.this);
        mDIY_FILE = ConstansInfo.getDIY_FILE(TemplateManageActivity.this);
        mDIY_SCALE = ConstansInfo.getDIY_SCALE(TemplateManageActivity.this);
        mDIY_SO = ConstansInfo.getDIY_SO(TemplateManageActivity.this);

        // Same folder as mTEMP_FILE; the numbered sN.so files are read from and written to it.
        path = ConstansInfo.getTEMP_FILE(TemplateManageActivity.this);

        getIntentData();

        // A per-user folder ending with the separator, so a file name can be appended directly.
        mRecorderPath = ConstansInfo
                .getRECORDER_FILE(TemplateManageActivity.this)
                + loginuid
                + File.separator;

        // On recreation the lists are still empty here; onRestoreInstanceState refills them and
        // then runs decodeFile and getData itself.
        if (savedInstanceState == null) {
            decodeFile();
            getData();
        }
        addEventlistener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause so the analytics SDK sees when this screen is in front.
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // mlist2 is not saved, because decodeFile rebuilds it from mlist1 after a restore.
        outState.putSerializable("mlist", mlist);
        outState.putSerializable("mlist1", mlist1);
        outState.putSerializable("mlist2", mlist2);
        outState.putSerializable("list", list);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mlist = (ArrayList<String>) savedInstanceState.getSerializable("mlist");
        mlist1 = (ArrayList<String>) savedInstanceState
                .getSerializable("mlist1");
        mlist2 = (ArrayList<String>) savedInstanceState
                .getSerializable("mlist2");
        list = (ArrayList<String>) savedInstanceState.getSerializable("list");

        // The folder is created before listing it; listFiles can still return null, hence the
        // check below.
        File file = new File(path);

        if (!file.exists()) {
            file.mkdirs();
        }

        File f[] = file.listFiles();

        if (f != null && f.length > 0) {
            for (File f1 : f) {
                // equals matches only a file named exactly ".so", never the numbered sN.so files.
                if (f1.getName().equals(".so")) {
                    f1.delete();
                }
            }
        }

        // Copies the saved .so folder into the temp folder before rebuilding, and deletes the
        // saved copy only after getData has started.
        FileHelper.getIntance().copy(
                ConstansInfo.getSo_FILE(TemplateManageActivity.this),
                mTEMP_FILE);

        decodeFile();
        getData();

        FileHelper.getIntance().deleteTemp(
                ConstansInfo.getSo_FILE(TemplateManageActivity.this));

    }

    private void initUi() {
        rl_back = (RelativeLayout) findViewById(R.id.back_view);
        text_save = (TextView) findViewById(R.id.text_savetemp);
        btn_sort = (Button) findViewById(R.id.btn_sortOrdelete);
        btn_preview = (Button) findViewById(R.id.btn_previewAll);
        gv_manage = (GridView) findViewById(R.id.gridview_managetemp);
        load_view = (RelativeLayout) findViewById(R.id.load_view);
        ImageView img = (ImageView) findViewById(R.id.loadImage);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        maniDrawable = (AnimationDrawable) img.getDrawable();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Missing int extras default to 0 and position to -1; "bgfaceList" must be present, since
        // decodeFile and getData call size() on mlist1.
        loginuid = intent.getIntExtra("loginuid", 0);
        type = intent.getIntExtra("type", 0);
        normal_type = intent.getIntExtra("normal_type", 0);
        imgname = intent.getStringExtra("imgname");
        preurl = intent.getStringExtra("preurl");
        comic = (Comic) intent.getSerializableExtra("comic");
        position = intent.getIntExtra("position", -1);
        soFile = intent.getStringExtra("soFile");
        mlist1 = (ArrayList<String>) intent.getSerializableExtra("bgfaceList");
        mlist = (ArrayList<String>) intent.getSerializableExtra("mlist");
        totalphotoNum = intent.getIntExtra("totalphotoNum", 0);

    }

    private void addEventlistener() {
        rl_back.setOnClickListener(this);
        text_save.setOnClickListener(this);
        btn_sort.setOnClickListener(this);
        btn_preview.setOnClickListener(this);
        gv_manage.setOnItemClickListener(this);
    }

    static int NotReplaceNum;

    /**
     * Shows the loader and appends one model URL per mlist1 entry to mlist2. The suffix j grows by
     * one each time an entry differs from the one just before it, so equal neighbours share one
     * image: mlist1 a, a, b, a gives suffixes 1, 1, 2, 3, since only neighbours are compared.
     */
    private void decodeFile() {
        load_view.setVisibility(View.VISIBLE);
        if (!maniDrawable.isRunning()) {
            maniDrawable.start();
        }
        int j = 1;
        for (int i = 0; i < mlist1.size(); i++) {
            if (i != 0) {
                if (mlist1.get(i).equals(mlist1.get(i - 1))) {
                    String url = Util.GetRightUrl1("jmcomicv2/moban/model/",
                            TemplateManageActivity.this)
                            + imgname + "-" + j + ".png";
                    mlist2.add(url);

                } else {
                    j++;
                    String url = Util.GetRightUrl1("jmcomicv2/moban/model/",
                            TemplateManageActivity.this)
                            + imgname + "-" + j + ".png";
                    mlist2.add(url);

                }

            } else {
                String url = Util.GetRightUrl1("jmcomicv2/moban/model/",
                        TemplateManageActivity.this)
                        + imgname + "-" + j + ".png";
                mlist2.add(url);

            }

        }
    }

    /**
     * If list already holds one URL per entry, as after a restore, the grid is shown at once.
     * Otherwise list is emptied and one MyThread is started per index, and the last task to finish
     * shows the grid. An empty mlist1 takes the first branch, leaving the grid empty and
     * totalSoNum at 0.
     */
    private void getData() {
        // Does nothing once the activity is finishing.
        if (!this.isFinishing()) {
            if (list.size() == mlist1.size()) {
                totalSoNum = list.size();
                load_view.setVisibility(View.GONE);
                maniDrawable.stop();
                gv_manage.setAdapter(new ManeGridViewAdapter(list,
                        TemplateManageActivity.this));

            } else {
                list.clear();
                for (int i = 0; i < mlist1.size(); i++) {
                    new MyThread().execute(i);

                }

            }

        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;

            // Request code 2; onActivityResult closes this screen when the sort screen answers
            // with result code and flags both 2.
            case R.id.btn_sortOrdelete:
                Intent intent2 = new Intent(TemplateManageActivity.this,
                        SortOrDeleteActivity.class);
                intent2.putExtra("loginuid", loginuid);
                intent2.putExtra("normal_type", normal_type);
                intent2.putExtra("type", type);

                intent2.putExtra("bgfaceList", mlist1);
                intent2.putExtra("imgname", imgname);
                intent2.putExtra("preurl", preurl);
                startActivityForResult(intent2, 2);

                break;

            case R.id.btn_previewAll:
                // Uses the count set once all previews have resolved, so it runs only after that.
                if (list.size() == mlist1.size()) {
                    new MyThread4().execute(totalSoNum);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        this.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Cell 0 opens the copy-scene screen with request code 1; every other cell records its
        // position and closes this screen.
        if (position == 0) {
            Intent intent = new Intent(TemplateManageActivity.this,
                    CopySceneActivity.class);
            intent.putExtra("loginuid", loginuid);
            intent.putExtra("normal_type", normal_type);
            intent.putExtra("type", type);

            intent.putExtra("bgfaceList", mlist1);
            intent.putExtra("imgname", imgname);
            intent.putExtra("totalphotoNum", totalphotoNum);
            intent.putExtra("preurl", preurl);
            intent.putExtra("mlist", mlist);
            intent.putExtra("soFile", soFile);
            startActivityForResult(intent, 1);
        } else {
            // The choice is stored under "TEMPCHOOSE" as a return flag plus the tapped grid
            // position, both written before finish.
            FileStorageXML.saveXmlFile(TemplateManageActivity.this,
                    "TEMPCHOOSE", "tempchoose_return", true);
            FileStorageXML.saveXmlFile(TemplateManageActivity.this,
                    "TEMPCHOOSE", "tempchoose_position", position);

            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode,
                                    Intent intent) {
        // Each test also requires the returned intent's flags to equal the request code; any other
        // answer leaves this screen open.
        if (requestcode == 1 && resultcode == 1
                && intent.getFlags() == 1) {
            finish();

        }
        if (requestcode == 2 && resultcode == 2
                && intent.getFlags() == 2) {
            finish();

        }

    }

    /**
     * The order matters. First the template record for comic and position is inserted. Then
     * mDIY_SCALE is copied to mDIY_FILE before it is deleted, and the DIY picture list is written
     * into mDIY_SO. PhotoDiyHelper is then set up from mDIY_FILE and infolist, so MyThread4 must
     * already have filled infolist. The version check via getText runs last.
     */
    private void getTempDataForDisplay() {
        TemplateDao.getInstan(TemplateManageActivity.this).insertTemplate(
                TemplateManageActivity.this, comic, position);

        FileHelper.getIntance().copy(mDIY_SCALE, mDIY_FILE);
        FileHelper.getIntance().deleteTemp(mDIY_SCALE);
        DiyHelper.getIntance().writePicMessageSo(
                DiyPictureDao.getInstan(TemplateManageActivity.this)
                        .getDiypictures(), mDIY_SO);
        PhotoDiyHelper.getIntance().initData(TemplateManageActivity.this, false,
                mDIY_FILE, infolist);
        getText();

    }

    private void getText() {

        getTextEditSuccess(comic);

    }

    @Override
    public void getTextEditSuccess(Comic comic) {
        // The check runs on its own thread through start(), with the comic and the argument 2.
        new CheckLocalVersionThread(TemplateManageActivity.this, comic, 2)
                .start();
    }

    @Override
    public void getTextEditFail() {
        // The reference is cleared after dismissing, so a second call does nothing.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }

    }

    /**
     * One task per mlist1 index; its parameter indexes both mlist2 and mlist1.
     */
    class MyThread extends AsyncTask<Integer, Integer, String> {
        public MyThread() {

        }

        /**
         * Uses the model image in mlist2 if the server answers 200, otherwise preurl plus "/" plus
         * the mlist1 entry. The latter is also used when the request throws.
         */
        protected String doInBackground(Integer... href) {
            int i = href[0];
            String url = mlist2.get(i);
            HttpURLConnection conn = null;
            URL url1 = null;
            String resultStr = null;
            try {
                url1 = new URL(url);
                conn = (HttpURLConnection) url1.openConnection();

                // getResponseCode sends the request and reads only the status; the body is never
                // read.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    resultStr = url;
                } else {
                    resultStr = preurl.concat("/" + mlist1.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultStr = preurl.concat("/" + mlist1.get(i));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return resultStr;

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // list grows only on a non-empty result; the task that brings list to mlist1's size
            // shows the grid.
            if (result != null && !result.equals("")) {
                list.add(result);

            }
            // Same completion step as getData's first branch; totalSoNum is fixed here.
            if (list.size() == mlist1.size()) {
                totalSoNum = list.size();
                load_view.setVisibility(View.GONE);
                maniDrawable.stop();
                gv_manage.setAdapter(new ManeGridViewAdapter(list,
                        TemplateManageActivity.this));

            }

        }

    }

    static String path;
    /**
     * Target of the current download; each downloadSofile call replaces it, and MyTask2 writes to
     * and checks whatever it points to at that moment.
     */
    File file2;
    /**
     * 1-based number of the .so file being fetched; the chain continues from downloadIndex + 1.
     */
    static int downloadIndex;

    /**
     * n is 1-based: it names the file sn.so and uses mlist entry n-1 in the URL. For example, n =
     * 3 fetches preurl + "/" + mlist.get(2) + soFile into s3.so.
     */
    private void downloadSofile(int n) {
        downloadIndex = n;
        file2 = new File(path + "s" + n + ".so");
        String soUrl = preurl.concat("/" + mlist.get(n - 1) + soFile);
        new MyTask2().execute(soUrl);
    }

    /**
     * Streams the response body into file2 in 1024-byte chunks and deletes file2 on any exception.
     * doInBackground always returns null, so onPostExecute judges success only by file2's length.
     */
    private class MyTask2 extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            URL url;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                is = conn.getInputStream();
                fos = new FileOutputStream(file2);
                int length = 0;
                byte b[] = new byte[1024];
                while ((length = is.read(b)) != -1) {
                    fos.write(b, 0, length);
                }
            } catch (Exception e) {
                file2.delete();
                return null;
            } finally {
                try {
                    is.close();
                    fos.close();
                } catch (Exception e1) {

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A deleted or empty file has length 0, so a failed download ends the chain here, with
            // no retry and no rescan.
            if (file2.length() != 0) {

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file2);
                    int length = fis.available();
                    byte[] by = new byte[length];
                    fis.read(by);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The chain fetches k, k+1 and so on up to s{totalSoNum}.so, then rescans. With
                // totalSoNum 4 and s2.so missing, files 2, 3 and 4 are fetched, even if s3.so or
                // s4.so already existed.
                if (file2.getName().equals("s" + totalSoNum + ".so")) {
                    new MyThread4().execute(totalSoNum);
                } else {
                    downloadSofile(downloadIndex + 1);
                }

            }
        }

    }

    /**
     * Static; set in onCreate from the recorder folder and loginuid.
     */
    static String mRecorderPath;

    /**
     * Scans s1.so to sN.so in path, N being params[0]. On the first missing file it returns -1 and
     * keeps its number; onPostExecute then clears infolist and starts that download. No sum of list
     * sizes is negative, so -1 does nothing more. The download chain runs MyThread4 again once
     * sN.so arrives.
     */
    class MyThread4 extends AsyncTask<Integer, Integer, Integer> {
        /**
         * These lists belong to each task, so every scan starts empty. reList holds replaceable
         * paths containing "recorder", imglist holds every replaceable path, and phList holds one
         * PhotoInfo per reList entry.
         */
        ArrayList<String> reList = new ArrayList<String>();
        ArrayList<String> imglist = new ArrayList<String>();
        ArrayList<PhotoInfo> phList = new ArrayList<PhotoInfo>();
        int missingIndex;

        @Override
        protected Integer doInBackground(Integer... params) {
            int number = 0;
            // The lists are not cleared between files, so number after the last file is the total
            // over all files; with params[0] of 0 the loop is skipped and 0 is returned.
            for (int i = 1; i <= params[0]; i++) {
                File file = new File(path + "s" + i + ".so");
                if (!file.exists()) {
                    missingIndex = i;
                    return -1;
                } else {
                    String str = FileHelper.getIntance().readFile(file);
                    try {
                        // Each file holds an object whose "datas" array has entries with
                        // iscanreplace and imagepath. A JSONException stops that file at the bad
                        // entry, but entries already added stay counted.
                        JSONObject jsonobj = new JSONObject(str);
                        JSONArray jsonArray = jsonobj.getJSONArray("datas");
                        for (int j = 0; j < jsonArray.length(); j++) {

                            JSONObject jsonobject2 = jsonArray.getJSONObject(j);
                            int iscanreplace = jsonobject2
                                    .getInt("iscanreplace");
                            if (iscanreplace == 1) {
                                String img = jsonobject2.getString("imagepath");
                                imglist.add(img);
                                if (img.contains("recorder")) {
                                    reList.add(img);

                                    // The name is the text after the last "/"; both photo paths
                                    // point to that name inside mRecorderPath.
                                    String[] aa = img.split("/");

                                    String name = aa[aa.length - 1];

                                    PhotoInfo ph = new PhotoInfo();
                                    ph.mFileName = name;
                                    ph.mPhotoPath = mRecorderPath + name;
                                    ph.mSecondPath = mRecorderPath + name;
                                    phList.add(ph);

                                }

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    number = reList.size() + imglist.size();
                }

            }

            return number;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // infolist is cleared on every run, so a run that hits a missing file leaves it empty
            // until a later full scan.
            infolist.clear();
            if (result == -1) {
                downloadSofile(missingIndex);
            } else {
                infolist.addAll(phList);
            }
            if (result == reList.size() + imglist.size()) {

                // reList is a subset of imglist, so this branch holds only when every replaceable
                // image is a recorder photo. Otherwise NotReplaceNum is the difference: imglist 5
                // and reList 3 give 2, and a toast is shown. With no .so files both sizes are 0
                // and the save goes ahead.
                if (reList.size() >= imglist.size()) {
                    NotReplaceNum = 0;
                } else {
                    NotReplaceNum = imglist.size() - reList.size();
                }

                if (NotReplaceNum == 0) {

                    // Every temp file whose name contains ".so" is copied into the So_FILE folder
                    // before the display data is built.
                    File fs = new File(mTEMP_FILE);
                    File f[] = fs.listFiles();
                    for (File file : f) {
                        if (file.getName().contains(".so")) {
                            FileHelper.getIntance().copyFile(file.getAbsolutePath(),
                                    ConstansInfo.getSo_FILE(TemplateManageActivity.this) + file.getName());
                        }
                    }
                    getTempDataForDisplay();
                } else {
                    // Asks the user to replace the remaining NotReplaceNum pictures; nothing is
                    // saved in this case.
                    Util.toastMessage(
                            TemplateManageActivity.this,
                            "请替换剩余的" + NotReplaceNum
                                    + "张图片");
                }

            }

            super.onPostExecute(result);
        }

    }

}
