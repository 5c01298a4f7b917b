/*
 * Shows one community theme's detail page. It fetches the header data for `themeid` from the
 * server, fills the header, then builds a two-page pager of `CommunityDetailFragment` tabs with a
 * sliding underline. Follow and unfollow requests go through `AddOrCancelComCocernThread`, which
 * is given this activity as its `ConcernCustomFilter`; `concernSuccess` then updates the counts
 * shown here and in `CommunityMainActivity`. The header data and the loaded flag are saved with
 * the instance state, so a restored page redraws from the saved `info` instead of fetching again.
 * The next button clears temporary files and database rows on a worker thread, then `mHandler`
 * opens `PostBarActivity`.
 */
package com.norrorix.album.store.a.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.community.CommunityDetailTopInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.community.ChooseFriendDao;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.fragment.community.CommunityDetailFragment;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.community.AddOrCancelComCocernThread;
import com.norrorix.album.store.utils.community.CommunityJSONHelper;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.StickyNavLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CommunityDetailActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, ConcernCustomFilter {
	/**
	 * Tag attached to every request from `getData`, so `onDestroy` can cancel them all with one
	 * call; the time suffix is computed once, when the class is initialised.
	 */
	final public static String TAG = CommunityDetailActivity.class
			.getSimpleName() + System.currentTimeMillis();
	/**
	 * Divides the screen width into the underline's width and offset; it must equal the number of
	 * fragments `addFragment` puts in `viewList`.
	 */
	private final int TABSIZE = 2;// 分栏的标签数
	/**
	 * Index of the highlighted tab; `onPageSelected` reads it to pick the slide direction and to
	 * reset the old tab's colour before replacing it.
	 */
	private int current_index = 0;// 当前分页 默认第一个

	/**
	 * Set true only in a successful response, and saved with the instance state;
	 * `onRestoreInstanceState` uses it to choose between reusing `info` and fetching again.
	 */
	private boolean mIsLoad;// 判断数据是否已经加载
	// 上部
	private RelativeLayout back_view;
	private TextView title_text;

	// 头布局
	private ImageView headImageView;
	private TextView titleTextView;
	private TextView introTextView;
	private TextView publishcountTextView;
	private TextView presoncountTextView;
	private RelativeLayout nextLayout;
	private LinearLayout personLayout;
	private LinearLayout concernLayout;
	private TextView concernTextView;

	private StickyNavLayout stickyNavLayout;

	private TextView allTextView;
	private TextView creamTextView;

	/**
	 * Read from `DiyData` with default 0 and sent to the server as `login_uid`.
	 */
	private int loginuid;

	private RelativeLayout load_view;
	private ImageView reload_btn;
	private AnimationDrawable animationDrawable;
	private Button next_buttonF;

	private CommunityDetailFragment allFragment;
	private CommunityDetailFragment creamFragment;

	private ViewPager viewPager;
	private View underlineView;
	/**
	 * Screen width in pixels; with 1080 each tab and the underline are 540 wide.
	 */
	private int m_width;
	private TranslateAnimation animation;
	/**
	 * Backing list for `MyAdapter`; filled by `addFragment`, page 0 first.
	 */
	private ArrayList<Fragment> viewList = new ArrayList<Fragment>();

	private DisplayImageOptions options;

	/**
	 * Header data; null until a response arrives or a saved state restores it, and read by the
	 * header, concern and intro click paths.
	 */
	private CommunityDetailTopInfo info;// 上部

	private WaitDialog waitDialog;

	/**
	 * Defaults to 0 when the extra is missing; sent as `query_id` and handed to both fragments and
	 * to the activities started from here.
	 */
	private int themeid;
	private String themetitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_detail);
		// Must run before `initUI`, because `initUI` copies `themetitle` into the title bar.
		getIntentData();
		initUI();
		addEventListener();

		// 如果有保存的数据就不去获取数据
		if (savedInstanceState == null) {
			// Only a fresh start fetches here; a recreated activity reaches the same fetch, or the
			// saved data, through `onRestoreInstanceState`.
			loginuid = DiyData.getIntance().getIntegerData(this, "loginuid",
					0);
			getData();
		}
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
		// Cancelling by `TAG` stops a pending `getData` request, so its callbacks are not run
		// against a destroyed activity.
		ImageLoader.getInstance().clearMemoryCache();// 清除缓存
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	/*
	 * 获取上个页面传过来的值
	 */
	void getIntentData() {
		themeid = getIntent().getIntExtra("themeid", 0);
		themetitle = getIntent().getStringExtra("themetitle");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// `CommunityDetailTopInfo` has to be `Serializable` for this; the scroll offset is stored
		// so `setFinalY` can put the sticky layout back where it was.
		outState.putSerializable("info", info);
		outState.putString("themetitle", themetitle);
		outState.putInt("themeid", themeid);
		outState.putInt("scrollTop", stickyNavLayout.getFinalY());
		outState.putInt("loginuid", loginuid);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved fields are only read when loading had finished; otherwise the page behaves as
		// on first start and requests the data again.
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		if (mIsLoad) {
			info = (CommunityDetailTopInfo) savedInstanceState
					.getSerializable("info");
			themeid = savedInstanceState.getInt("themeid");
			themetitle = savedInstanceState.getString("themetitle");
			loginuid = savedInstanceState.getInt("loginuid");
			stickyNavLayout.setFinalY(savedInstanceState.getInt("scrollTop"));
			showTopUI();
		} else {
			loginuid = DiyData.getIntance().getIntegerData(this, "loginuid",
					0);
			getData();
		}
	}

	/**
	 * Sends a GET with a fixed `aid`, the theme id and the login id. A JSON `code` of 0, or a body
	 * that fails to parse, shows the reload button and a server-busy toast; any other code stores
	 * the parsed header and draws it.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", "600710");
		map.put("query_id", "" + themeid);
		map.put("login_uid", "" + loginuid);
		OkHttpUtils.get()
				.url(Util.GetRightUrl("jmcomicv2/v20/appclient/data_infos.json", this))
				.tag(TAG).params(map).build().execute(new StringCallback() {

					@Override
					public void onBefore(Request request) {
						// Hides the content and the next button and starts the loading animation
						// while the request is running.
						next_buttonF.setVisibility(View.GONE);
						stickyNavLayout.setVisibility(View.INVISIBLE);
						load_view.setVisibility(View.VISIBLE);
						reload_btn.setVisibility(View.GONE);
						animationDrawable.start();
					}

					@Override
					public void onAfter() {
						// Removes the loading overlay; whether the reload button shows is decided
						// only by `onError` and `onResponse`.
						load_view.setVisibility(View.GONE);
						if (animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						// Views are only touched while the activity is not finishing.
						if (CommunityDetailActivity.this != null
								&& !CommunityDetailActivity.this.isFinishing()) {
							reload_btn.setVisibility(View.VISIBLE);
							Util.toastMessage(CommunityDetailActivity.this,
									R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String result) {
						try {
							if (CommunityDetailActivity.this != null
									&& !CommunityDetailActivity.this
											.isFinishing()) {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 0) {// 服务器维护中或者服务器不存在
									reload_btn.setVisibility(View.VISIBLE);
									Util.toastMessage(
											CommunityDetailActivity.this,
											R.string.jm_server_busy_str);
								} else {
									mIsLoad = true;
									info = CommunityJSONHelper.getIntance()
											.showDetailTopJson(jsonObject);
									showTopUI();
								}
							}
						} catch (JSONException e) {
							// A malformed body is handled the same way as a server-busy reply.
							reload_btn.setVisibility(View.VISIBLE);
							Util.toastMessage(CommunityDetailActivity.this,
									R.string.jm_server_busy_str);
						}
					}
				});
	}

	/**
	 * Requires `info` to be set. It reveals the content, fills the header, and creates the
	 * fragments and adapter, so it expects `viewList` to be empty at that point.
	 */
	private void showTopUI() {
		next_buttonF.setVisibility(View.VISIBLE);
		stickyNavLayout.setVisibility(View.VISIBLE);

		// 上部
		try {
			ImageLoader.getInstance().displayImage(info.themecoverimg,
					headImageView, options);
		} catch (Exception e) {
			// If `displayImage` throws, the default circle image is set as the view's background
			// instead.
			headImageView.setBackgroundResource(R.mipmap.circleimage);
		}
		titleTextView.setText(info.themetitle);
		// An empty title or description hides its view rather than leaving a blank line.
		if (info.themetitle.length() == 0) {
			titleTextView.setVisibility(View.GONE);
		}
		introTextView.setText(info.themedescription);
		if (info.themedescription.length() == 0) {
			introTextView.setVisibility(View.GONE);
		}
		publishcountTextView.setText("话题  " + info.themearticlenum);
		presoncountTextView.setText("成员  " + info.themememnum);
		// A `concernstatus` of 0 offers "follow"; any other value offers "unfollow".
		concernTextView
				.setText(info.concernstatus == 0 ? R.string.jm_addconcern_str
						: R.string.jm_cancelconcern_str);

		// The pager starts on item 0, so the underline and the highlighted colour are reset to the
		// first tab.
		setUnderlinePosition(0);// 设置默认
		allTextView.setTextColor(getResources().getColor(R.color.barheadbg));// 字体染色
		addFragment();
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
	}

	private void initUI() {
		// The default circle image serves as the placeholder for the header cover.
		options = ImageLoadUtil.getIntance().initImgOptinos(
				R.mipmap.circleimage, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		m_width = dm.widthPixels;

		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(themetitle);

		// 头布局
		headImageView = (ImageView) findViewById(R.id.headImageView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		introTextView = (TextView) findViewById(R.id.introTextView);
		publishcountTextView = (TextView) findViewById(R.id.publishcountTextView);
		presoncountTextView = (TextView) findViewById(R.id.presoncountTextView);
		nextLayout = (RelativeLayout) findViewById(R.id.nextlayout);
		personLayout = (LinearLayout) findViewById(R.id.personlayout);
		concernLayout = (LinearLayout) findViewById(R.id.concernlayout);
		concernTextView = (TextView) findViewById(R.id.concernTextView);

		allTextView = (TextView) findViewById(R.id.allTextView);
		creamTextView = (TextView) findViewById(R.id.creamTextView);

		viewPager = (ViewPager) findViewById(R.id.stiviewPaper);
		underlineView = findViewById(R.id.underlineView);

		load_view = (RelativeLayout) findViewById(R.id.load_view);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
				.getDrawable();
		next_buttonF = (Button) findViewById(R.id.next_buttonF);

		stickyNavLayout = (StickyNavLayout) findViewById(R.id.stickNavLayout);
		stickyNavLayout.init(45, 50);
	}

	/**
	 * Both fragments get the same `themeid`; only the second gets `type` 1. List order fixes page
	 * 0 as "all" and page 1 as "cream", which must match the tab listeners and the `titles` array
	 * in `onPageSelected`.
	 */
	void addFragment() {
		allFragment = new CommunityDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("themeid", themeid);
		allFragment.setArguments(bundle);

		creamFragment = new CommunityDetailFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("type", 1);
		bundle1.putInt("themeid", themeid);
		creamFragment.setArguments(bundle1);

		viewList.add(allFragment);
		viewList.add(creamFragment);
		// Registers this activity so that swipes, not only tab clicks, move the underline.
		viewPager.setOnPageChangeListener(this);
	}

	void setUnderlinePosition(int index) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underlineView
				.getLayoutParams();
		// Uses integer division: a width of 1081 gives 540 per tab, and index 1 gives a left
		// margin of 540.
		lp.width = m_width / TABSIZE;
		lp.leftMargin = m_width / TABSIZE * index;
		underlineView.setLayoutParams(lp);
	}

	private void addEventListener() {
		back_view.setOnClickListener(this);
		reload_btn.setOnClickListener(this);

		headImageView.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		personLayout.setOnClickListener(this);
		concernLayout.setOnClickListener(this);

		// A tab click only changes the pager item; the colour and underline changes follow from
		// `onPageSelected`.
		allTextView.setOnClickListener(new TabTextOnclickImpl(0));
		creamTextView.setOnClickListener(new TabTextOnclickImpl(1));

		next_buttonF.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// The underline is laid out at tab 0, so the slide runs between offset 0 and one tab width
		// (540 at 1080 pixels). `setFillAfter` keeps it at the end position.
		int one = m_width / TABSIZE;// 设置水平滚动条的宽度
		switch (index) {
		case 0:
			if (current_index == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			}
			break;
		case 1:
			if (current_index == 0) {
				animation = new TranslateAnimation(0, one, 0, 0);
			}
			break;
		}
		// Array order must match the page order set in `addFragment`.
		TextView[] titles = { allTextView, creamTextView };
		titles[current_index].setTextColor(Color.BLACK);// 字体染色
		titles[index].setTextColor(getResources().getColor(R.color.barheadbg));// 字体染色
		current_index = index;
		animation.setFillAfter(true);
		animation.setDuration(130);
		underlineView.startAnimation(animation);
	}

	/**
	 * Fixed page index that a tab label switches the pager to.
	 */
	private class TabTextOnclickImpl implements View.OnClickListener {
		private int index = 0;

		public TabTextOnclickImpl(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Pages come straight from `viewList`, so the page count is that list's size.
		 */
		@Override
		public Fragment getItem(int position) {
			return viewList.get(position);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}
	}

	/**
	 * Type 2041 is the code passed when following; every other type is handled as an unfollow.
	 * `info` is updated so later clicks and the intro page see the new status. The member count
	 * moves by one, and the follow counter on `CommunityMainActivity` is adjusted when that
	 * instance exists. `position` is not used here.
	 */
	@Override
	public void concernSuccess(int type, int position) {
		if (type == 2041) {// 加关注
			concernTextView.setText(getResources().getString(
					R.string.jm_cancelconcern_str));
			info.concernstatus = 1;
			info.themememnum += 1;
			if (CommunityMainActivity.getIntance() != null) {
				CommunityMainActivity.getIntance().mConcernNum += 1;
				CommunityMainActivity.getIntance().mConcernCount_Text
						.setText(""
								+ CommunityMainActivity.getIntance().mConcernNum);
			}
		} else {// 取消关注
			concernTextView.setText(getResources().getString(
					R.string.jm_addconcern_str));
			info.concernstatus = 0;
			info.themememnum -= 1;

			if (CommunityMainActivity.getIntance() != null) {
				CommunityMainActivity.getIntance().mConcernNum -= 1;
				CommunityMainActivity.getIntance().mConcernCount_Text
						.setText(""
								+ CommunityMainActivity.getIntance().mConcernNum);
			}
		}
		// Shared by both branches to show the adjusted member count.
		presoncountTextView.setText("成员  " + info.themememnum);
	}

	/**
	 * Runs on the main thread and ignores the message's contents. It closes the wait dialog left
	 * by the cleanup thread, then opens `PostBarActivity` with the theme id and title.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			Intent intent = new Intent(CommunityDetailActivity.this,
					PostBarActivity.class);
			intent.putExtra("themeid", themeid);
			intent.putExtra("themetitle", themetitle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:// 返回
			onBackPressed();
			break;
		case R.id.headImageView:
		// Tapping the cover or the next row opens the intro page, passing the whole serialized
		// `info`.
		case R.id.nextlayout:// 下一级
			Intent intent = new Intent(this, CommunityDetailIntroActivity.class);
			intent.putExtra("info", info);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.personlayout:// 成员
			Intent intent1 = new Intent(this, MemberActivity.class);
			intent1.putExtra("themeid", themeid);
			startActivity(intent1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.concernlayout:// 关注
			// Following needs a logged-in user, and without one the update-info flow opens
			// instead. Unfollowing first asks for confirmation. Follow sends codes 2041 and 1,
			// unfollow sends 2042 and 2; `concernSuccess` tells them apart by 2041 alone.
			if (info.concernstatus == 0) {// 未关注
				if (!UpdateUserInfoDialog.getIntance().checkIsLogin(this)) {
					UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
				} else {
					new AddOrCancelComCocernThread(this, this,
							2041, themeid, 1).addComConcern();
				}
			} else {
				final NormalDialog dialog = new NormalDialog(this);
				dialog.setTitle(R.string.jm_prompt_tips_str);
				dialog.setMessage(R.string.jm_cancel_concern_message_community_str);
				dialog.setPositiveButton(R.string.jm_sure_str,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								new AddOrCancelComCocernThread(
										CommunityDetailActivity.this,
										CommunityDetailActivity.this,
										2042, themeid, 2)
										.addComConcern();
							}
						});
				dialog.setNegativeButton(R.string.jm_cancel_str,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
			break;
		case R.id.reload_btn:
			getData();
			break;
		case R.id.next_buttonF:
			waitDialog = new WaitDialog(this);
			waitDialog.setMessage(R.string.jm_clear_cache_dialog_str);
			waitDialog.setCancelable(false);
			// Deletes temp files, chosen friends and photos, then resets `isadjust`, all before
			// the message is sent, so `PostBarActivity` opens only after the cleanup finishes.
			new Thread() {
				public void run() {
					FileHelper
							.getIntance()
							.deleteTemp(
									ConstansInfo
											.getTEMP_FILE(CommunityDetailActivity.this));
					ChooseFriendDao.getInstan(CommunityDetailActivity.this)
							.deleteChooseFriend();
					PhotoDao.getInstan(CommunityDetailActivity.this)
							.deletePhotos();

					// 把是否已经调整过的标识修改为false
					DiyData.getIntance().insertBooleanData(
							CommunityDetailActivity.this, "isadjust", false);
					mHandler.sendEmptyMessage(1);
				};
			}.start();
			break;
		}
	}

	/**
	 * 重写返回键
	 */
	@Override
	public void onBackPressed() {
		// Closes with the slide-right transition, mirroring the slide-left used when opening pages
		// from here.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
