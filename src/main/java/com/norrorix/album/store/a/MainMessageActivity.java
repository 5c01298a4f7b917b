/*
 * Hosts a two-page message center: page 0 shows notifications and page 1 shows chat messages. Each
 * page is a fragment in viewList, served by MyAdapter. A tab click only changes the pager page,
 * and onPageSelected then recolors the titles and slides the underline. On create it cancels a
 * fixed set of notifications, and on resume it asks both fragments to refresh through their static
 * instances. Back navigation returns to MainActivity when no other activity of the app sits below
 * this one.
 */
package com.norrorix.album.store.a;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.fragment.MsgFragment;
import com.norrorix.album.store.fragment.NotificationFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainMessageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView msgTextView, notificationTextView;
    private ViewPager viewPager;

    private View underlineView;

    private RelativeLayout back_view;

    private TextView title_text;

    /**
     * Set in onCreate before anything else runs; clearNotification and the back-press Intent both
     * use it as their Context.
     */
    public static MainMessageActivity intance;

    public MsgFragment msgFragment;
    public NotificationFragment notificationFragment;

    /**
     * Order sets page indexes: notifications at 0, messages at 1. The tab listeners and the titles
     * array in onPageSelected assume the same order.
     */
    private ArrayList<Fragment> viewList = new ArrayList<>();

    /**
     * Number of tabs; the screen width is divided by it to size and place the underline.
     */
    private final int TABSIZE = 2;
    private MyAdapter adapter;

    private static int offset = 0;// 动画图片偏移量
    private TranslateAnimation animation;

    /**
     * Screen width in pixels, read in initUI and read again on every page selection.
     */
    int m_width = 0;
    /**
     * Page whose title is currently highlighted; onPageSelected reads it to choose the slide
     * direction and to reset the old title before overwriting it.
     */
    private int current_index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homemessage);
        intance = this;
        // Must follow the intance assignment because clearNotification reads it.
        clearNotification();
        initUI();
        addEventListener();
    }

    void clearNotification() {
        NotificationManager mNotificationManager = (NotificationManager) intance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels ids -1 through -7 (i=1 gives -1, i=7 gives -7); notifications with any other id
        // stay.
        for (int i = 1; i <= 7; i++) {
            mNotificationManager.cancel(-i);
        }
    }

    void initUI() {
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        back_view.setVisibility(View.VISIBLE);

        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("消息中心");

        DisplayMetrics display = getResources().getDisplayMetrics();
        m_width = display.widthPixels;

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        msgTextView = (TextView) findViewById(R.id.msgtextView);
        notificationTextView = (TextView) findViewById(R.id.notificationtextView);
        underlineView = findViewById(R.id.underlineView);
        // The underline starts under tab 0, and the notification title gets the highlight color
        // because page 0 is the notification page.
        setUnderlinePosition(0);
        notificationTextView.setTextColor(getResources().getColor(R.color.headbg));
        addFragment();
        adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    void addFragment() {
        notificationFragment = new NotificationFragment();
        msgFragment = new MsgFragment();

        viewList.add(notificationFragment);
        viewList.add(msgFragment);
    }

    void setUnderlinePosition(int index) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underlineView.getLayoutParams();
        // With a 1080 px screen the underline is 540 px wide, and index 1 would give a left margin
        // of 540.
        lp.width = m_width / TABSIZE;
        lp.leftMargin = ((m_width / TABSIZE) * index);
        underlineView.setLayoutParams(lp);
    }

    void addEventListener() {
        viewPager.setOnPageChangeListener(this);
        notificationTextView.setOnClickListener(new TabTextOnclickImpl(0));
        msgTextView.setOnClickListener(new TabTextOnclickImpl(1));
        back_view.setOnClickListener(this);
    }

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
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed when notifyDataSetChanged
            // is called, so the pages are rebuilt.
            return POSITION_NONE;
        }
    }

    class TabTextOnclickImpl implements View.OnClickListener {

        private int index;

        public TabTextOnclickImpl(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Only moves the pager; the highlighting and the animation happen in onPageSelected,
            // which this change triggers.
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        DisplayMetrics display = getResources().getDisplayMetrics();
        m_width = display.widthPixels;
        int one_two = m_width / 2;
        switch (index) {
            case 0:
                if (current_index == 1) {
                    animation = new TranslateAnimation(one_two, 0, 0, 0);
                }
                break;
            case 1:
                if (current_index == 0) {
                    animation = new TranslateAnimation(offset, one_two, 0, 0);
                }
                break;
        }
        // Indexed like the pages, so titles[0] is the notification tab.
        TextView[] titles = {notificationTextView, msgTextView};
        titles[current_index].setTextColor(Color.BLACK);
        titles[index].setTextColor(getResources().getColor(R.color.headbg));
        current_index = index;
        // Fill-after keeps the underline at the animation's end position once the 130 ms slide
        // ends.
        animation.setFillAfter(true);
        animation.setDuration(130);
        underlineView.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        // Each fragment is refreshed only when both this activity's reference and that fragment's
        // static instance are set.
        if (msgFragment != null && MsgFragment.intance != null) {
            MsgFragment.intance.notifyData();
        }
        if (notificationFragment != null && NotificationFragment.intance != null) {
            NotificationFragment.intance.notifyData();
        }
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        new ArrayList<>();
        // If exactly one task of this app is found and its top and base activity class names
        // match, MainActivity is started with CLEAR_TOP before finishing. Any other case simply
        // finishes.
        List<ActivityManager.RunningTaskInfo> taskInfos = GetCurrentActivity();
        if (taskInfos.size() == 1) {
            String topactivity = taskInfos.get(0).topActivity.getClassName();
            String baseactivity = taskInfos.get(0).baseActivity.getClassName();
            if (topactivity != null && baseactivity.equals(topactivity)) {
                Intent mainIntent = new Intent();
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.setClass(intance, MainActivity.class);
                startActivity(mainIntent);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Returns up to 100 running tasks whose base and top activities both belong to the package.
     * The list is empty unless the foreground task's top activity is from
     * "com.norrorix.album.store".
     */
    List<ActivityManager.RunningTaskInfo> GetCurrentActivity() {
        ActivityManager mAm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(100);
        List<ActivityManager.RunningTaskInfo> taskInfos = new ArrayList<>();
        // The package of the foreground task's top activity gates the whole loop below.
        ComponentName cn = mAm.getRunningTasks(1).get(0).topActivity;
        String packageName = cn.getPackageName();
        for (ActivityManager.RunningTaskInfo rti : taskList) {
            if (packageName != null && packageName.equals("com.norrorix.album.store")) {
                if (rti.baseActivity.getPackageName().equals(packageName) && rti.topActivity.getPackageName().equals(packageName)) {
                    ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
                    info = rti;
                    taskInfos.add(info);
                }
            }
        }
        return taskInfos;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
        }
    }

}
