/*
 * Searches lyrics by keyword and lets the user page through the matches and pick one. onCreate
 * reads the keyword from the launching intent, wires the listeners and sends the first search;
 * later searches come from the search view, the keyboard's search action or the reload button.
 * Each successful response rebuilds two parallel lists, one fragment per match for the pager and
 * the raw lyric text at the same index, and then installs a fresh adapter. The next button hands
 * the text at the pager's current index to AddLrcActivity's instance, if one exists, and closes
 * the screen.
 */
package com.norrorix.album.store.a.lrc;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.fragment.lrc.LrcFragment;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LrcResultActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private RelativeLayout back_view, loadhead_view, top_view, load_view;
    private AnimationDrawable animationDrawable;
    private Button next_buttonF;
    private ImageView reload_btn, left_image, right_image;
    private ViewPager viewPager;
    /**
     * Raw lyric strings, index-aligned with viewList; its size drives the count label and the
     * right-arrow bound.
     */
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * Pages served by MyAdapter; it is only rebuilt together with a call to setAdapter, so the
     * pager rereads it.
     */
    private ArrayList<Fragment> viewList = new ArrayList<Fragment>();
    private LrcFragment lrcFragment;
    private EditText search_edit;
    private LinearLayout search_view, tip_view;
    private String searchword = "";
    private TextView currentposition_text, size_text;
    /**
     * Offset added to pager item ids; it grows by the old page count on each clear, so new pages
     * get ids not used before.
     */
    private int pageIdBase = 0;

    /**
     * Static, so it is computed once when the class is initialised and every instance of this
     * activity shares the same tag.
     */
    public static final String TAG = LrcResultActivity.class.getSimpleName() + System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lrcresult);
        initUI();
        addEventListener();
        // A recreated activity with saved state sends the request again.
        getData();
    }

    /**
     * Serves pages straight from viewList. FragmentPagerAdapter keeps fragments by item id, so
     * getItemId adds pageIdBase: after a search with 3 results (ids 0 to 2), clearResults raises
     * the base to 3 and the next results get ids 3, 4 and so on instead of reusing the stored
     * fragments.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return viewList.get(position);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public long getItemId(int position) {
            return pageIdBase + position;
        }
    }

    /**
     * Hides the results area and shows the loading animation, then posts the keyword search.
     * Results replace the contents of viewList and list.
     */
    private void getData() {
        loadhead_view.setVisibility(View.VISIBLE);
        top_view.setVisibility(View.GONE);
        tip_view.setVisibility(View.GONE);
        next_buttonF.setVisibility(View.GONE);
        load_view.setVisibility(View.VISIBLE);
        // Stopped again in the callback's onAfter.
        animationDrawable.start();
        reload_btn.setVisibility(View.GONE);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "9997");
        map.put("keywords", searchword);
        map.put("querynum", String.valueOf(20));
        // Tagged with TAG so onDestroy can cancel it; the callback touches views, hence the
        // isFinishing checks before UI work.
        OkHttpUtils.post().url(Util.GetRightUrl(Util.GetRightUrl("jmcomicv2/v20/appclient/generalmanage.json", this), this)).tag(TAG).params(map).build().execute(new StringCallback() {
            @Override
            public void onAfter() {
                load_view.setVisibility(View.GONE);
                animationDrawable.stop();
            }

            @Override
            public void onError(Call e, Exception arg1) {
                if (null != LrcResultActivity.this && !LrcResultActivity.this.isFinishing()) {
                    Util.toastMessage(LrcResultActivity.this, R.string.jm_net_is_not_connect_str);
                    reload_btn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (null != LrcResultActivity.this && !LrcResultActivity.this.isFinishing()) {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // A code of 0 is handled as a failure, shown through the server's msg; any
                        // other code means datas holds the results.
                        if (code == 0) {
                            Util.toastMessage(LrcResultActivity.this, jsonObject.getString("msg"));
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("datas");
                            // An empty result leaves the earlier pages and both lists untouched,
                            // because clearResults runs only in the branch below.
                            if (jsonArray.length() == 0) {
                                Util.toastMessage(LrcResultActivity.this, "暂未查询到此歌词");
                            } else {
                                clearResults();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject temp = jsonArray.getJSONObject(i);
                                    // If an entry lacks "lrccontent", a JSONException ends the
                                    // loop. The catch below discards entries added before it, and
                                    // showViewPager is not called.
                                    String lrc = temp.getString("lrccontent");
                                    lrcFragment = new LrcFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("lrccontent", lrc);
                                    lrcFragment.setArguments(bundle);
                                    viewList.add(lrcFragment);
                                    list.add(lrc);
                                }
                                // Installs a new adapter over the rebuilt viewList and resets the
                                // page counter.
                                showViewPager();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!LrcResultActivity.this.isFinishing()) {
                        // Empties both lists and sets an empty adapter, so the pager shows no
                        // pages from an earlier search.
                        clearResults();
                        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
                        Util.toastMessage(LrcResultActivity.this, R.string.jm_net_is_not_connect_str);
                        reload_btn.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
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
        // Cancels pending requests carrying TAG.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    private void initUI() {
        // The keyword from the caller fills the edit box and is the query for the first request.
        searchword = getIntent().getStringExtra("searchword");
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        loadhead_view = (RelativeLayout) findViewById(R.id.loadhead_view);
        load_view = (RelativeLayout) findViewById(R.id.load_view);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
        reload_btn = (ImageView) findViewById(R.id.reload_btn);
        search_edit = (EditText) findViewById(R.id.search_edit);
        // Shows a search key on the soft keyboard; the editor listener added in addEventListener
        // reacts to it.
        search_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search_edit.setText(searchword);
        // Places the cursor at the trimmed length: for "abc " the cursor goes to 3, before the
        // trailing space.
        search_edit.setSelection(searchword.trim().length());
        search_edit.setHint(R.string.jm_enter_songname_str);
        search_view = (LinearLayout) findViewById(R.id.search_view);
        top_view = (RelativeLayout) findViewById(R.id.top_view);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        next_buttonF = (Button) findViewById(R.id.next_buttonF);
        left_image = (ImageView) findViewById(R.id.left_image);
        right_image = (ImageView) findViewById(R.id.right_image);
        tip_view = (LinearLayout) findViewById(R.id.tip_view);
        currentposition_text = (TextView) findViewById(R.id.currentposition_text);
        size_text = (TextView) findViewById(R.id.size_text);
    }

    /**
     * Swaps the loading header for the result controls and shows page 1 of list.size();
     * onPageSelected keeps the first number current from then on.
     */
    private void showViewPager() {
        loadhead_view.setVisibility(View.GONE);
        top_view.setVisibility(View.VISIBLE);
        tip_view.setVisibility(View.VISIBLE);
        next_buttonF.setVisibility(View.VISIBLE);
        MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        viewPager.setCurrentItem(0);
        currentposition_text.setText("1");
        // Shows the match count; 3 results give 共3条.
        size_text.setText("共" + list.size() + "条");
    }

    /**
     * Empties both lists and moves the pager item ids past the old pages.
     */
    private void clearResults() {
        // Must run before viewList.clear() because it reads the old size: 5 old pages with base 0
        // give base 5.
        pageIdBase += viewList.size();
        viewList.clear();
        list.clear();
    }

    private void addEventListener() {
        back_view.setOnClickListener(this);
        reload_btn.setOnClickListener(this);
        search_view.setOnClickListener(this);
        next_buttonF.setOnClickListener(this);
        left_image.setOnClickListener(this);
        right_image.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key on a hardware keyboard. This reads search_edit
                // into searchword before sending.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    searchword = search_edit.getText().toString().trim();
                    getData();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Pager positions start at 0 while the label starts at 1, so position 2 shows 3.
        currentposition_text.setText(String.valueOf(arg0 + 1));
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving too soon after the previous one, as judged by FastClickUtil, are
        // dropped.
        if (!FastClickUtil.isFastDoubleClick()) {
            // Hides the soft keyboard before any click action.
            CommonHelper.getIntance().hideSoftInputView(this);
            switch (v.getId()) {
                case R.id.back_view: {
                    onBackPressed();
                }
                break;
                case R.id.search_view: {
                    if (!FastClickUtil.isFastDoubleClick()) {
                        searchword = search_edit.getText().toString().trim();
                        // An empty or all-blank keyword only shows a hint and sends nothing.
                        if (searchword.length() == 0) {
                            Util.toastMessage(this, R.string.jm_enter_songname_str);
                        } else {
                            getData();
                        }
                    }
                }
                break;
                case R.id.next_buttonF: {
                    if (!FastClickUtil.isFastDoubleClick()) {
                        // AddLrcActivity is reached through its static instance; when none exists
                        // the screen just closes without handing back text.
                        if (null != AddLrcActivity.getIntance()) {
                            // The pager position indexes list directly, which holds because both
                            // lists are filled in the same loop.
                            AddLrcActivity.getIntance().setLrc(list.get(viewPager.getCurrentItem()).toString());
                        }
                        onBackPressed();
                    }
                }
                break;
                case R.id.left_image: {
                    // Position 0 is the first page; pressing left there only shows a toast.
                    if (viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    } else {
                        Util.toastMessage(this, "已经是第一页");
                    }
                }
                break;
                case R.id.right_image: {
                    // Stops at the last index list.size() - 1; with 3 results, position 2 shows
                    // the last-page toast.
                    if (viewPager.getCurrentItem() != list.size() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else {
                        Util.toastMessage(this, "已经是最后一页");
                    }
                }
                break;
                case R.id.reload_btn: {
                    if (!FastClickUtil.isFastDoubleClick()) {
                        // Repeats the search with the stored searchword, not the current edit box
                        // text.
                        getData();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back view and the next button also close the screen through this method, with the
        // same slide animation.
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
