/*
 * Collects a user's feedback on a Comic passed as the "comic" intent extra. On creation it fetches
 * a list of feedback reasons and shows a loading animation while the request runs. It then either
 * fills the RecyclerView with the reason names or shows a reload button. The adapter reports the
 * chosen reason through selectAdvice into mReason, and the submit button sends the typed text,
 * that reason and the comic's chapterid through InsertExportAdviceThread. Requests carry mTAG, so
 * onDestroy can cancel any still in flight.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.user.UserExportAdviceAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.InsertExportAdviceThread;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.recyclerview.CustomLinearLayoutManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserExportAdviceActivity extends Activity implements View.OnClickListener, View.OnTouchListener,UserExportAdviceAdapter.SelectCustomFilter {

    private RelativeLayout mBack_View,mOperate_View,mLoad_View;
    private TextView mTitle_Text,mOperate_Text,mName_Text;
    private Comic mComic;
    private ScrollView mScroll_View;
    private EditText mContent_Edit;

    private RecyclerView mRecycler_View;
    private LinearLayoutManager mManager;
    private AnimationDrawable mAnimationDrawable;

    /**
     * Tag for this screen's requests. Appending the creation time keeps instances created at
     * different milliseconds from cancelling each other's calls.
     */
    private final String mTAG = UserExportAdviceActivity.class.getSimpleName()+System.currentTimeMillis();
    /**
     * Reason names shown by the adapter; showJsonArray refills it, and showUI hands this same list
     * to a new adapter.
     */
    private ArrayList<String> mStringList = new ArrayList<>();

    /**
     * Stays null until the adapter calls selectAdvice, and submission is refused while it is null.
     */
    private String mReason = null;

    private ImageView mReload_Img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_export_advice);

        getIntentData();
        initUI();
        addEventListener();
        // getDatas runs last because its callbacks use the views and animation that initUI sets
        // up.
        getDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    private void getIntentData(){
        // initUI reads mComic.title immediately, so this extra must be present before the screen
        // is built.
        mComic = (Comic)getIntent().getSerializableExtra("comic");
    }

    private void initUI(){
        mBack_View = (RelativeLayout)findViewById(R.id.back_view);
        mTitle_Text = (TextView)findViewById(R.id.title_text);
        mTitle_Text.setText("我的反馈");
        mOperate_View = (RelativeLayout)findViewById(R.id.operate_view);
        mOperate_View.setVisibility(View.VISIBLE);
        mOperate_Text = (TextView)findViewById(R.id.operate_text);
        mOperate_Text.setText("提交");
        mScroll_View = (ScrollView)findViewById(R.id.scroll_view);
        mName_Text = (TextView)findViewById(R.id.name_text);
        mName_Text.setText("《"+mComic.title+"》");
        mContent_Edit = (EditText)findViewById(R.id.content_edit);
        mRecycler_View = (RecyclerView)findViewById(R.id.recycler_view);
        mManager = new CustomLinearLayoutManager(this);
        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler_View.setLayoutManager(mManager);

        mLoad_View = (RelativeLayout)findViewById(R.id.load_view);
        mReload_Img = (ImageView) findViewById(R.id.reload_btn);

        ImageView mLoad_Img = (ImageView)findViewById(R.id.loadImage);
        // The loading image's drawable must be an AnimationDrawable for this cast to succeed; the
        // request callbacks in getDatas start and stop it.
        mAnimationDrawable = (AnimationDrawable) mLoad_Img.getDrawable();
    }

    private void addEventListener(){
        mBack_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
        mContent_Edit.setOnTouchListener(this);
        mReload_Img.setOnClickListener(this);
    }

    /**
     * Every call, including those from the reload button, hides the form and shows the loading
     * view. The form reappears only after a response with a non-empty reason list.
     */
    private void getDatas(){
        OkHttpUtils.get()
                .url(Util.GetRightUrl2("ExportAdviceAction_queryExportAdviceItem",this))
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    // Resets the screen to its loading state, starting the animation only if it is
                    // not already running.
                    @Override
                    public void onBefore(Request request) {

                        mScroll_View.setVisibility(View.GONE);
                        mLoad_View.setVisibility(View.VISIBLE);
                        mReload_Img.setVisibility(View.GONE);
                        if(!mAnimationDrawable.isRunning()){
                            mAnimationDrawable.start();
                        }
                    }
                    @Override
                    public void onAfter() {

                        mLoad_View.setVisibility(View.GONE);
                        if(mAnimationDrawable.isRunning()){
                            mAnimationDrawable.stop();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Callbacks that arrive while the activity is finishing are dropped, so no
                        // toast or view change is made as it closes.
                        if(UserExportAdviceActivity.this != null && !UserExportAdviceActivity.this.isFinishing()){
                            mReload_Img.setVisibility(View.VISIBLE);    //刷新展示
                            Util.toastMessage(UserExportAdviceActivity.this,e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {

                        if(UserExportAdviceActivity.this != null && !UserExportAdviceActivity.this.isFinishing()){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Any code other than 0 is read as success, and the reason names
                                // are taken from the data array.
                                if(jsonObject.getInt("code") == 0){
                                    //请求返回错误
                                    mReload_Img.setVisibility(View.VISIBLE);    //刷新展示
                                    Util.toastMessage(UserExportAdviceActivity.this,jsonObject.getString("msg"));
                                }else{
                                    int len = showJsonArray(jsonObject.getJSONArray("data"));
                                    // A negative length covers both an empty array and a parse
                                    // failure inside showJsonArray, and both leave only the reload
                                    // button. A list of, say, 3 names returns 3, which reveals the
                                    // form and builds the adapter.
                                    if(len < 0){
                                        mReload_Img.setVisibility(View.VISIBLE);    //刷新展示
                                    }else{
                                        mScroll_View.setVisibility(View.VISIBLE);
                                        showUI();
                                    }
                                }
                            } catch (JSONException e) {
                                // A missing code, msg or data key, or a body that is not a JSON
                                // object, ends here with the reload button shown.
                                mReload_Img.setVisibility(View.VISIBLE);    //刷新展示
                                Util.toastMessage(UserExportAdviceActivity.this,e.toString());
                            }
                        }
                    }});
    }

    /**
     * Returns the number of names read, or -1 when the array is empty or an entry has no name. The
     * list is cleared only for a non-empty array, so an empty response keeps the previous names,
     * and after a parse error it may still hold the entries read before the failure.
     */
    private int showJsonArray(JSONArray array){
        int len = -1;
        if(array.length() > 0){
            try {
                mStringList.clear();
                for(int j=0;j<array.length();j++){
                    JSONObject jsonObject = array.getJSONObject(j);
                    mStringList.add(jsonObject.getString("name"));
                }
                len = array.length();
            } catch (JSONException e) {
                Util.toastMessage(this,e.toString());
            }
        }else{
            Util.toastMessage(this,"data is empty");
        }
        return len;
    }

    /**
     * A new adapter is built on each successful load. This activity is passed for both context and
     * listener, so selections arrive in selectAdvice.
     */
    private void showUI(){
        UserExportAdviceAdapter exportAdviceAdapter = new UserExportAdviceAdapter(this,this,mStringList);
        mRecycler_View.setAdapter(exportAdviceAdapter);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {
            //允许父容器拦截输入框的触摸事件
            case R.id.content_edit:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }

        // Leaving the event unconsumed lets the feedback EditText keep handling focus and typing.
        return false;
    }

    @Override
    public void selectAdvice(String advice) {
        // Each call overwrites any earlier choice, so only the last selected reason is submitted.
        mReason = advice;
    }

    @Override
    public void onClick(View v) {
        if(!FastClickUtil.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.operate_view:
                    String content = mContent_Edit.getText().toString();
                    // Content is checked before the reason, so when both are missing only the
                    // content prompt appears. Whitespace-only text passes, because only length is
                    // tested.
                    if(content.length() == 0){
                        Util.toastDialogMessage(this,"请填写反馈内容");
                    }else if(mReason == null){
                        Util.toastDialogMessage(this,"请选择反馈选项");
                    }else{
                        // The keyboard is hidden only once both checks pass, so after a prompt the
                        // user can keep typing.
                        CommonHelper.getIntance().hideSoftInputView(this);
                        // The comic's chapterid is sent with the text and the reason, and the
                        // screen stays open after the thread starts.
                        new InsertExportAdviceThread(this,content,mReason,mComic.chapterid).start();
                    }
                    break;
                case R.id.reload_btn:
                    // Reload repeats the whole fetch under the same tag, so onDestroy also cancels
                    // it if it is still pending.
                    getDatas();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
