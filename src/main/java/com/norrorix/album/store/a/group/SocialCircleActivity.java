/*
 * Shows the social circle feed. getData asks the server for a page of community entries, then
 * fetches each entry's details one request at a time, and the list gets its adapter only when the
 * last answer arrives. Detail answers come back through getsocilainfo, which fills jsonObjects at
 * index jsonbNum and starts the next request, so mCommunityMainInfoList, jsonObjects and jsonbNum
 * are shared state that a reload resets together. After the first full load, setData builds a
 * two-image banner whose pager a Timer advances every 3 s by posting this activity's run onto the
 * UI thread; onStop cancels that timer and onRestart or onRestoreInstanceState makes a new one.
 * Dragging down while the scroll view is at its top grows a header and reloads once the drag
 * passes 60 dp, and back must be pressed twice within 1.5 s to close this screen along with its
 * parent.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.group.SocialMainadapter;
import com.norrorix.album.store.bean.SocialCircleInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.bean.community.CommunityMainInfo;
import com.norrorix.album.store.myui.NoTitleOneButtonDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.community.CommunityJSONHelper;
import com.norrorix.album.store.utils.customfilter.GetSocialInfoFilter;
import com.norrorix.album.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.utils.thread.GetSocialInfoThread;
import com.norrorix.album.store.view.toast.AppMsg;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * It is also the Runnable that the banner timer posts to the UI thread, and the
 * GetSocialInfoFilter whose getsocilainfo collects detail answers; LoginCustomFilter gives it
 * loginSuccessful.
 */
public class SocialCircleActivity extends Activity implements View.OnClickListener, LoginCustomFilter, Runnable, GetSocialInfoFilter
{
    /**
     * Tag passed to the requests in getData; the time suffix makes it differ between instances.
     */
    private String TAG = SocialCircleActivity.class.getSimpleName() + System.currentTimeMillis();

    private boolean mIsExit = false;
    private AppMsg mAppMsg = null;

    private TextView landscape_more, mood_more, actual_more, text_recently;
    private ListView list_landscape, list_mood, list_actual, lv_socialmain;
    private ScrollView mScroll_View;
    private RelativeLayout rel_viewpage, rel_mysocial;
    private ViewPager imgViewpager;
    private RadioGroup RadioGroup;
    private int preIndex;
    private ArrayList<SocialCircleInfo> mList = new ArrayList<SocialCircleInfo>();
    /**
     * Banner drawables, empty until setData adds two; its size sets the count of indicator dots.
     */
    private ArrayList<Integer> imgList = new ArrayList<Integer>();
    /**
     * Page the timer asks the pager to show next; it is advanced on the timer thread and wrapped
     * in run at 49.
     */
    private int pagerposition = 0;
    private Timer timer;
    private RelativeLayout releaseLayout, header_view;
    private ArrayList<CommunityMainInfo> mCommunityMainInfoList = new ArrayList<CommunityMainInfo>();
    /**
     * Detail answers, one slot per entry of mCommunityMainInfoList at the same index; each
     * successful load replaces it with a new array.
     */
    JSONObject[] jsonObjects;
    private SocialCircleInfo scinfo;
    /**
     * Set in initUI, and cleared in onDestroy only by the instance it still names.
     */
    private static SocialCircleActivity mInstance;

    private ProgressBar refreshbar;
    private TextView refreshtext;
    private ImageView arrow;
    /**
     * True until the first complete load has built the banner through setData.
     */
    private boolean isFirstset = true;
    /**
     * True while the next ACTION_MOVE is the first of a drag, so that move records starty.
     */
    private boolean ismoveStart = true;
    /**
     * Static, so every instance of this activity shares it.
     */
    private static float starty;

    /**
     * Index of the next jsonObjects slot to fill, which is also the entry whose details are
     * pending.
     */
    private int jsonbNum;

    private int mLoginUid;
    private RelativeLayout mSearch_View;
    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;
    private ImageView mReload_Btn;
    /**
     * Zero selects a first-page load: start_row 0, the list emptied before new entries arrive, and
     * the reload button offered on failure.
     */
    private int mLOAD_MORE;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_socialcircle);

        getIntentData();

        initUI();

        addEventListener();

        // On a restored instance, onRestoreInstanceState reloads the data.
        if (savedInstanceState == null)
        {
            getData();
        }
    }

    private static final int DEFAULT_BANNER_SIZE = 2;
    /**
     * Fifty pages over two images let the banner be swiped a long way in either direction; the
     * adapter maps a page to its image by position % 2.
     */
    private static final int FAKE_BANNER_SIZE = DEFAULT_BANNER_SIZE * 25;

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Returns the instance that last ran initUI, or null before any has or after it is destroyed.
     */
    public static SocialCircleActivity getInstance()
    {
        return mInstance;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // A cancelled java.util.Timer cannot take new tasks, and onStop cancels it, so each
        // restart needs a new one.
        timer = new Timer();
        timer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                // Runs on the timer thread; run then moves the pager on the UI thread, since views
                // may only be touched there.
                pagerposition++;
                runOnUiThread(SocialCircleActivity.this);
            }
        }, 3000, 3000);

        // A stored flag asks for one reload on return; it is cleared before loading so later
        // restarts do not reload again.
        if (DiyData.getIntance().getBoolean(this, "socialneedrefresh", false))
        {
            DiyData.getIntance().insertBooleanData(this, "socialneedrefresh",
                false);

            getData();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Same timer restart as onRestart, for the case where the activity is rebuilt from saved
        // state. The data is always reloaded here, since a rebuilt instance holds none.
        timer = new Timer();
        timer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                pagerposition++;
                runOnUiThread(SocialCircleActivity.this);
            }
        }, 3000, 3000);

        if (DiyData.getIntance().getBoolean(this, "socialneedrefresh", false))
        {
            // Cleared even though getData runs anyway, so the next onRestart does not load a
            // second time.
            DiyData.getIntance().insertBooleanData(this, "socialneedrefresh",
                false);
        }

        getData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // A newer instance may already have set mInstance in its initUI, so this clears it only if
        // it still names this one.
        if (mInstance == this)
        {
            mInstance = null;
        }

        if (timer != null)
        {
            timer.cancel();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops the banner advancing while the screen is hidden; onRestart schedules a new timer.
        if (timer != null)
        {
            timer.cancel();
        }
    }

    private void getIntentData()
    {
        // A value of 0 is taken as not logged in by getData and loginSuccessful.
        mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
    }

    private void getData()
    {
        // The loading overlay appears only for a logged-in user, but the request is sent either
        // way.
        if (mLoginUid != 0)
        {
            mLoad_View.setVisibility(View.VISIBLE);

            mReload_Btn.setVisibility(View.GONE);

            if (!mAnimationDrawable.isRunning())
            {
                mAnimationDrawable.start();
            }
        }

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("aid", "710002");
        // When mLOAD_MORE is not 0, the page starts after the entries already held, e.g. 20 held
        // gives start_row "20".
        map.put("start_row", mLOAD_MORE == 0 ? "0" : ("" + mCommunityMainInfoList.size()));
        map.put("show_num", String.valueOf(20));

        OkHttpUtils.get().url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", this))
            .params(map).tag(TAG).build().execute(new StringCallback()
        {
            @Override
            public void onAfter()
            {
            }

            @Override
            public void onError(Call call, Exception e)
            {
                // A finishing activity gets no UI changes from a late answer; onResponse checks
                // the same thing.
                if (SocialCircleActivity.this == null || SocialCircleActivity.this.isFinishing())
                {
                    return;
                }

                // Only a first-page failure offers the reload button; a list already on screen
                // stays.
                if (mLOAD_MORE == 0)
                {
                    mReload_Btn.setVisibility(View.VISIBLE);
                }

                Util.toastMessage(SocialCircleActivity.this, R.string.jm_net_is_not_connect_str);
            }

            @Override
            public void onResponse(String result)
            {
                try
                {
                    if (SocialCircleActivity.this == null || SocialCircleActivity.this.isFinishing())
                    {
                        return;
                    }

                    JSONObject resobj = new JSONObject(result);

                    // A code of 0 is handled as a server-side failure, and no entries are read.
                    if (resobj.getInt("code") == 0)
                    {
                        if (mLOAD_MORE == 0)
                        {
                            mReload_Btn.setVisibility(View.VISIBLE);
                        }

                        Util.toastMessage(SocialCircleActivity.this, R.string.jm_server_busy_str);
                    } else
                    {
                        JSONArray jsonArray = resobj.getJSONArray("datas");

                        if (mLOAD_MORE == 0)
                        {
                            // A first-page load empties the list before it is passed to
                            // showJsonArray with the new datas.
                            mCommunityMainInfoList.clear();
                        }

                        CommunityJSONHelper.getIntance().showJsonArray(mCommunityMainInfoList,
                            jsonArray);

                        //获取详情
                        jsonObjects = new JSONObject[mCommunityMainInfoList.size()];
                        // chainFilter binds to this new array, so answers from an earlier chain
                        // stop being stored. With no entries there is nothing to fetch and the
                        // screen is finished here; otherwise only the first detail request starts,
                        // and getsocilainfo chains the rest.
                        if (mCommunityMainInfoList.isEmpty())
                        {
                            mLoad_View.setVisibility(View.GONE);
                            mAnimationDrawable.stop();
                            setnewHeight(0);
                            lv_socialmain.setAdapter(new SocialMainadapter(SocialCircleActivity.this,
                                mCommunityMainInfoList, jsonObjects));
                        } else
                        {
                            new GetSocialInfoThread(SocialCircleActivity.this,
                                mCommunityMainInfoList.get(0).themeid, chainFilter(), 3, 0).start();
                        }
                        // Resets the slot index for the new chain, so the first answer goes to
                        // jsonObjects[0].
                        jsonbNum = 0;
                    }

                } catch (Exception e)
                {
                    // Any failure while reading the answer is treated like a busy server.
                    if (!SocialCircleActivity.this.isFinishing())
                    {
                        mAnimationDrawable.stop();

                        if (mLOAD_MORE == 0)
                        {
                            mReload_Btn.setVisibility(View.VISIBLE);
                        }

                        Util.toastMessage(SocialCircleActivity.this, R.string.jm_server_busy_str);
                    }
                }
            }
        });
    }

    private void initRadiogroup()
    {
        // One dot per banner image, so this must run after imgList is filled.
        for (int i = 0; i < imgList.size(); i++)
        {
            ImageView img = new ImageView(this);
            img.setImageResource(R.drawable.rb_selector);
            img.setPadding(8, 0, 0, 0);
            RadioGroup.addView(img, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Replaces the wrap-content params given to addView with a fixed 25 × 25 px size.
            android.widget.RadioGroup.LayoutParams layoutParams = new android.widget.RadioGroup.LayoutParams(25, 25);
            img.setLayoutParams(layoutParams);
        }
        // Needs at least one image, since otherwise getChildAt(0) finds no child; dot 0 matches
        // the starting preIndex of 0.
        RadioGroup.getChildAt(0).setEnabled(true);
    }

    private void initUI()
    {
        // Set first, so getInstance returns this instance as soon as its views are bound.
        mInstance = this;
        ((TextView) findViewById(R.id.title_text)).setText(R.string.jm_socialtitle_str);

        mScroll_View = (ScrollView) findViewById(R.id.scrollView);

        mSearch_View = (RelativeLayout) findViewById(R.id.search_view);
        // Hidden until loginSuccessful sees a logged-in user.
        mSearch_View.setVisibility(View.GONE);

        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);

        // The loading image's drawable must be an AnimationDrawable, or this cast fails.
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();

        mReload_Btn = (ImageView) findViewById(R.id.reload_btn);

        imgViewpager = (ViewPager) findViewById(R.id.socialViewpager);

        RadioGroup = (RadioGroup) findViewById(R.id.socialgroup);

        releaseLayout = (RelativeLayout) findViewById(R.id.rel_release);
        text_recently = (TextView) findViewById(R.id.text_releaserecently);
        rel_mysocial = (RelativeLayout) findViewById(R.id.rel_mysocial);
        lv_socialmain = (ListView) findViewById(R.id.lv_socialmain);
        header_view = (RelativeLayout) findViewById(R.id.recyclerview_header_content);
        arrow = (ImageView) findViewById(R.id.recyclerview_header_arrow);
        refreshbar = (ProgressBar) findViewById(R.id.recyclerview_header_progressbar);
        refreshtext = (TextView) findViewById(R.id.recyclerview_header_hint_textview);
        rel_viewpage = (RelativeLayout) findViewById(R.id.rel_viewpage);

    }

    private void addEventListener()
    {
        mReload_Btn.setOnClickListener(this);
        mSearch_View.setOnClickListener(this);
        releaseLayout.setOnClickListener(this);
        rel_mysocial.setOnClickListener(this);

        //设置滚动视图的触摸事件
        mScroll_View.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    // Down does nothing; the start point comes from the first move instead,
                    // through ismoveStart.
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int scrolly = v.getScrollY();

                        if (ismoveStart)
                        {
                            starty = event.getY();
                            ismoveStart = false;
                        }

                        float y = event.getY();
                        float dy = y - starty;

                        // Only a downward drag with the scroll view already at its top grows the
                        // header, which follows the finger: a 40 px drag gives a 40 px header.
                        if (scrolly == 0 && dy > 0)
                        {
                            //设置下拉刷新布局可见
                            header_view.setVisibility(View.VISIBLE);
                            setnewHeight(dy);
                            // Past 60 dp the hint switches to the release prompt.
                            if (dy >= Util.dip2px(SocialCircleActivity.this, 60))
                            {
                                refreshtext.setText("放开刷新");
                            }

                        }
                        break;
                    // Lifting ends the drag, so the next move records a new start.
                    case MotionEvent.ACTION_UP:
                        ismoveStart = true;
                        float endy = event.getY();
                        float dy1 = endy - starty;
                        // The release is judged by the total drag. At least 60 dp with the header
                        // showing starts a reload and leaves the header open until the load ends;
                        // a shorter drag collapses it.
                        if (dy1 > 0)
                        {
                            if (dy1 >= Util.dip2px(SocialCircleActivity.this, 60))
                            {
                                if (header_view.getVisibility() == View.VISIBLE)
                                {
                                    refreshbar.setVisibility(View.VISIBLE);
                                    refreshtext.setText("正在刷新");
                                    arrow.setVisibility(View.INVISIBLE);
                                    //获取数据
                                    getData();
                                }
                            } else
                            {
                                if (header_view.getVisibility() == View.VISIBLE)
                                {
                                    setnewHeight(0);
                                }

                            }
                        }
                        break;
                }
                // Returning false lets the ScrollView still handle the touch and scroll normally.
                return false;
            }
        });
    }

    /**
     * Sizes the pull header in px, truncating the float; the cast assumes the header's parent is a
     * LinearLayout. A height of 0 also returns the header to its idle look: arrow shown, spinner
     * hidden, pull prompt text.
     */
    private void setnewHeight(float height)
    {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) header_view
            .getLayoutParams();

        layoutParams.height = (int) height;
        header_view.setLayoutParams(layoutParams);
        if (height == 0)
        {
            refreshbar.setVisibility(View.INVISIBLE);
            arrow.setVisibility(View.VISIBLE);
            refreshtext.setText("下拉刷新");
        }

    }

    @Override
    public void onClick(View v)
    {
        // Clicks that FastClickUtil reports as a fast double click are ignored.
        if (!FastClickUtil.isFastDoubleClick())
        {
            switch (v.getId())
            {

                case R.id.search_view:
                    Intent searchIntent = new Intent(this, SearchUserActivity.class);
                    startActivity(searchIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.rel_mysocial:
                    Intent socialintent = new Intent(this, MySocialCircleActivity.class);
                    startActivity(socialintent);
                    break;
                case R.id.rel_release:
                    // The dialog's one button opens the photo maker with isFirstChoose set to
                    // true, then dismisses the dialog.
                    final NoTitleOneButtonDialog dialog = new NoTitleOneButtonDialog(this);
                    dialog.setMessage(getResources().getString(R.string.jm_choosephotonotice_str));
                    dialog.setNegativeButton("马上制作", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            Intent in = new Intent(SocialCircleActivity.this, SocialPhotoMainActivity.class);
                            in.putExtra("isFirstChoose", true);
                            startActivity(in);
                            dialog.dismiss();
                        }
                    });
                    break;
                // Retries the load; for a logged-in user, getData hides this button again.
                case R.id.reload_btn:
                    getData();
                    break;
            }
        }
    }

    private void setData()
    {
        // Two images here match DEFAULT_BANNER_SIZE, which the pager adapter uses for its modulo.
        imgList.add(R.mipmap.picture1);
        imgList.add(R.mipmap.picture2);

        text_recently.setText("最近发布：" + 2);
        text_recently.setVisibility(View.INVISIBLE);

        //使用适配器配置viewpager
        imgViewpager.setAdapter(new SocialPagerAdapter());

        //创建指示点
        initRadiogroup();

        //获取viewpager的父容器的布局参数
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rel_viewpage.getLayoutParams();

        //根据屏幕宽度设置高度
        int width = Util.getScreenWidth(this);
        // Banner height is a third of the screen width, e.g. 1080 px wide gives 360 px.
        layoutParams.height = width / 3;
        rel_viewpage.setLayoutParams(layoutParams);

        imgViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                // Maps one of the 50 pages back to its dot, e.g. page 7 selects dot 1.
                setCurrentRb(position % imgList.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });

        // Any earlier timer is cancelled so that only one timer advances pagerposition from here
        // on.
        if (timer != null)
        {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                pagerposition++;
                runOnUiThread(SocialCircleActivity.this);
            }
        }, 3000, 3000);

        // Returns the scroll view to the top once the list is filled.
        mScroll_View.smoothScrollTo(0, 0);

    }

    /**
     * Each page inflates a fresh banner view, which destroyItem removes again; isViewFromObject
     * relies on that view itself being the page key.
     */
    public class SocialPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return FAKE_BANNER_SIZE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = null;
            // e.g. page 49 gives image 1, and page 2 gives image 0.
            int i = position % DEFAULT_BANNER_SIZE;
            try
            {
                //获取item对应的视图
				view = LayoutInflater.from(SocialCircleActivity.this).inflate(R.layout.banneritem, container, false);
                ImageView img = (ImageView) view.findViewById(R.id.imgbanner);
                img.setBackgroundResource(imgList.get(i));
                container.addView(view);
            } catch (IllegalStateException e)
            {
                Log.e("eeee", e.toString());
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container)
        {
            // Keeps the pager away from both ends by jumping, without animation, to a page with
            // the same image: page 0 goes to page 2 (both image 0) and page 49 goes to page 1
            // (both image 1).
            int position = imgViewpager.getCurrentItem();
            if (position == 0)
            {
                position = DEFAULT_BANNER_SIZE;
                imgViewpager.setCurrentItem(position, false);
            } else if (position == FAKE_BANNER_SIZE - 1)
            {
                position = DEFAULT_BANNER_SIZE - 1;
                imgViewpager.setCurrentItem(position, false);
            }
        }
    }

    /**
     * 设置被选中的rb
     */
    private void setCurrentRb(int position)
    {
        // preIndex moves only when its old dot exists. The new dot is enabled after the old one is
        // disabled, so selecting the same index again leaves it enabled.
        if (RadioGroup.getChildAt(preIndex) != null)
        {
            RadioGroup.getChildAt(preIndex).setEnabled(false);
            preIndex = position;
        }
        if (RadioGroup.getChildAt(position) != null)
        {
            RadioGroup.getChildAt(position).setEnabled(true);
        }
    }

    @Override
    public void loginSuccessful(UserInfo info)
    {
        // Re-reads the stored uid instead of using info; 0 is handled as a failed login.
        mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);

        mLoad_View.setVisibility(View.GONE);

        if (mAnimationDrawable.isRunning())
        {
            mAnimationDrawable.stop();
        }

        if (mLoginUid == 0)
        {
            Util.toastMessage(this, R.string.jm_net_is_not_connect_str);

            mReload_Btn.setVisibility(View.VISIBLE);
        } else
        {
            mSearch_View.setVisibility(View.VISIBLE);

            mScroll_View.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed()
    {
        // The first press only arms the exit and shows the hint; a second press before message 13
        // clears mIsExit closes the screen.
        if (!mIsExit)
        {
            mIsExit = true;

            if (mAppMsg == null)
            {
                mAppMsg = new AppMsg(getParent());
            }

            // Shown on the parent activity, so this screen expects to be embedded in one; the
            // second press finishes that parent too.
            mAppMsg = AppMsg.makeText(getParent(),
                getResources().getString(R.string.jm_setting_exit_click_double_str), 1500);

            mAppMsg.show();

            // Uses the same 1500 as passed to the hint, so the exit window closes with it.
            mHandler.sendEmptyMessageDelayed(13, 1500);
        } else
        {
            mAppMsg.cancel();
            getParent().finish();
            finish();
        }

    }

    /**
     * Created while the activity is built on the main thread, so it uses that thread's looper;
     * only message 13 does anything.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

                case 13:
                    mIsExit = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void run()
    {
        // 49 is FAKE_BANNER_SIZE - 1, the last page. The timer restarts at page 1, shown without
        // animation because it holds the same image; every other step animates to the next page.
        if (pagerposition == 49)
        {
            pagerposition = 1;
            imgViewpager.setCurrentItem(pagerposition, false);
        } else
        {
            imgViewpager.setCurrentItem(pagerposition);
        }
    }

    @Override
    public void getsocilainfo(JSONObject jsonb)
    {
        // Requests run one at a time, so this answer belongs to the entry at jsonbNum.
        jsonObjects[jsonbNum] = jsonb;

        jsonbNum++;

        // If entries remain, the next one is requested. With 3 entries, after the third answer
        // jsonbNum is 3, past the last index 2, so the list is shown.
        if (jsonbNum <= mCommunityMainInfoList.size() - 1)
        {
            new GetSocialInfoThread(SocialCircleActivity.this,
                mCommunityMainInfoList.get(jsonbNum).themeid, chainFilter(), 3, 0).start();
        } else
        {
            mLoad_View.setVisibility(View.GONE);

            mAnimationDrawable.stop();

            setnewHeight(0);

            // The adapter gets the entries and their details together, only once all details are
            // in.
            lv_socialmain.setAdapter(new SocialMainadapter(this, mCommunityMainInfoList,
                jsonObjects));

            // The banner and its timer are built once, after the first full load.
            if (isFirstset)
            {
                setData();
                isFirstset = false;
            }

        }

    }

    /**
     * The callback of one detail request, bound to the jsonObjects that its chain fills. A later
     * load makes a new array, so an answer of the chain it replaced is dropped.
     */
    private GetSocialInfoFilter chainFilter()
    {
        final JSONObject[] chain = jsonObjects;
        return new GetSocialInfoFilter()
        {
            @Override
            public void getsocilainfo(JSONObject jsonb)
            {
                // A reference check: the chain that made this filter is current only while
                // jsonObjects is still its array.
                if (chain == jsonObjects)
                {
                    SocialCircleActivity.this.getsocilainfo(jsonb);
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with this request code is passed on.
        if (requestCode == 32973 && resultCode == RESULT_OK)
        {
            //设置广播，来获取并且处理从发布分享到微博时回调的数据
            Intent mIntent = new Intent("action.weiboCallback");
            mIntent.putExtra("requestCode", requestCode);
            mIntent.putExtra("resultCode", resultCode);
            mIntent.putExtra("data", data);
            // Sent through LocalBroadcastManager, so only receivers registered with it in this app
            // for this action get the forwarded result.
            LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
        }
    }
}
