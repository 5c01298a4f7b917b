/*
 * Lets the user search for groups by a keyword typed into one text field, then opens a result
 * screen with the matches. A click on the search button first checks for a stored user id. If
 * there is none, it starts a login task and resumes the search from the handler once that task
 * posts message 100. The search itself runs as two chained background requests. Both parse their
 * JSON replies into the shared listdata, so the result screen gets the union of both replies. The
 * loading overlay stays visible from the click until a request fails, the text is empty or the
 * chain ends.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.group.GroupItem;
import com.norrorix.album.store.loginutil.NewLoginAsyncTask;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroup extends Activity implements View.OnClickListener {

    private RelativeLayout back_view;
    private EditText group_search_et;
    private Button group_search_btn;
    private RelativeLayout load_view;
    private GetNormalInfo normalInfo;
    /**
     * Holds groups from both search requests. It is cleared only when the search button is
     * clicked, so each new search starts empty while the two chained replies of one search append
     * to each other.
     */
    private ArrayList<GroupItem> listdata = new ArrayList<GroupItem>();
    /**
     * Created during activity construction, so it delivers the login task's message on the main
     * thread; that lets it touch views and start the next task directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // 登录完成后再执行查找
                    int uid = Integer.valueOf(normalInfo
                            .getUserUid(SearchGroup.this));
                    // If the uid is still 0 when the login message arrives, the search stops here
                    // and the overlay is hidden.
                    if (uid == 0) {
                        load_view.setVisibility(View.GONE);
                        Toast.makeText(SearchGroup.this, "请检查您的网络", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // The keyword is read now rather than at click time, so text edited while the
                    // login ran is what gets searched.
                    String Message = getSearchMessage();
                    if (Message.length() == 0) {
                        load_view.setVisibility(View.GONE);
                        Toast.makeText(SearchGroup.this, "抱歉！查找内容为空！",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    MySearchKeyWordTask Task = new MySearchKeyWordTask();
                    // This is the same request as the logged-in path in onClick; the four strings
                    // are handed to RemoteManager as they stand.
                    Task.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/data_infos.json",
                            "100503", "0",
                            Message);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search_group);
        init();
    }

    public void init() {
        normalInfo = new GetNormalInfo();
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        group_search_et = (EditText) findViewById(R.id.group_search_et);
        group_search_btn = (Button) findViewById(R.id.group_search_btn);
        load_view = (RelativeLayout) findViewById(R.id.load_view);
        group_search_btn.setOnClickListener(this);
        back_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_search_btn:
                // Clearing here keeps groups from an earlier search out of this one's results.
                listdata.clear();
                load_view.setVisibility(View.VISIBLE);
                int uid = Integer.valueOf(normalInfo
                        .getUserUid(SearchGroup.this));
                // Without a stored user id the search cannot proceed yet; it continues in handler
                // case 100 after the login task finishes.
                if (uid == 0) {
                    // 未登录时先用IMEI登录，登录结果由handler处理
                    NewLoginAsyncTask task = new NewLoginAsyncTask(handler, SearchGroup.this, 1);
                    String IMEI = normalInfo
                            .getimeiInfo(SearchGroup.this);
                    // The IMEI with a fixed domain appended is passed as the first credential and
                    // the bare IMEI as the second.
                    task.execute("http://www.comic-server.example:8080/jmcomicv2/v1/user/login.json", IMEI + "@comic-server.example",
                            IMEI);
                    uid = Integer.valueOf(normalInfo.getUserUid(SearchGroup.this));
                } else {
                    String Message = getSearchMessage();
                    // Whitespace-only input counts as empty because getSearchMessage trims it.
                    if (Message.length() == 0) {
                        load_view.setVisibility(View.GONE);
                        Toast.makeText(SearchGroup.this, "抱歉！查找内容为空！",
                                Toast.LENGTH_LONG).show();
                    } else {
                        MySearchKeyWordTask Task = new MySearchKeyWordTask();
                        Task.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/data_infos.json",
                                "100503", String.valueOf(0), Message);
                    }
                }
                break;
            case R.id.back_view:
                finish();
                break;
        }
    }

    /**
     * 获取查找内容
     */
    public String getSearchMessage() {
        // Trimming makes input of only spaces come back as "", which both callers treat as no
        // keyword.
        String str = group_search_et.getText().toString().trim();
        return str;

    }

    /**
     * 解析数据
     */
    void analysisData(String result) {
        // Any JSONException ends parsing at the bad entry. Groups already appended stay in
        // listdata, and the failure is only printed.
        try {
            JSONObject data = new JSONObject(result);
            // A reply without "paths" or "datas" throws before the loop, so that reply adds
            // nothing.
            String groupimagepath = data.getJSONObject("paths").getString("groupimagepath");
            JSONArray dataArray = data.getJSONArray("datas");
            for (int i = 0; i < dataArray.length(); i++) {
                GroupItem groupItem = new GroupItem();
                JSONObject obj = dataArray.getJSONObject(i);
                groupItem.coverimg = obj.getString("groupcoverimg");
                groupItem.name = obj.getString("groupname");
                groupItem.taglabel = obj.getString("grouptaglabel");
                groupItem.id = obj.getInt("groupid");
                // The cover name from the reply becomes a full path built from the shared prefix
                // and the group id. For example, prefix "img/", id 7 and cover "a.jpg" give
                // "img/7/a.jpg".
                groupItem.coverimg = groupimagepath + groupItem.id + "/"
                        + groupItem.coverimg;
                listdata.add(groupItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据关键字获取群组
     */
    class MySearchKeyWordTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; onPostExecute treats a null result as a network failure.
            String result = new RemoteManager().getRemoteData(
                    RemoteManager.SEARCH_KEYWORLD, params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            load_view.setVisibility(View.GONE);
            // On failure the second request is never started, so no result screen opens.
            if (result == null) {
                Toast.makeText(SearchGroup.this, "网络未连接或网速慢",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Parsed groups are kept in listdata but not shown yet; the second request decides
                // whether anything opens.
                analysisData(result);
                String str = getSearchMessage();
                SearchMunTask munTask = new SearchMunTask();
                // The keyword is read again from the field, and this request passes three strings:
                // the URL, the code and the keyword.
                munTask.execute("http://www.comic-server.example:8080/jmcomicv2/v2/appclient/data_infos.json", "100504", str);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 用同一关键字再次查找群组，并显示合并后的结果
     */
    class SearchMunTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = new RemoteManager().getRemoteData(
                    RemoteManager.SEARCH_NUM,
                    params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            load_view.setVisibility(View.INVISIBLE);
            if (result == null) {
                Toast.makeText(SearchGroup.this, "网络未连接或网速慢",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Appends to the groups from the first request, so an empty first reply can still
                // lead to results.
                analysisData(result);
                // The list is empty here only when neither reply yielded a parsable group.
                if (listdata.size() == 0) {
                    load_view.setVisibility(View.GONE);
                    Toast.makeText(SearchGroup.this, "抱歉未查到任何群组",
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(SearchGroup.this,
                            SearchGroupShow.class);
                    // The list travels as a Serializable extra, so each GroupItem must itself be
                    // serializable when the intent is delivered.
                    intent.putExtra("listdata", listdata);
                    startActivity(intent);
                }
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library sees each visible session of this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
