/*
 * Hosts the app's bottom-tab shell. onCreate gives a TabHost one tab per content Activity (home,
 * DIY, my) and wires the RadioGroup so each checked button switches to the tab with the matching
 * tag. It picks the start tab from one-shot flags stored in DiyData, checks storage permissions,
 * and may show a binding dialog for a logged-in user. Other code can call checkIsAndroidO with an
 * APK path, which is kept in mApkPath and carried through the install-permission request into
 * installApk. onActivityResult turns one request code into a local broadcast.
 */
package com.norrorix.album.store.a;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.community.CommunityMainActivity;
import com.norrorix.album.store.a.diy.DiyMainActivity;
import com.norrorix.album.store.a.group.SocialCircleActivity;
import com.norrorix.album.store.a.user.MyActivity;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.msg.ShowTipHelper;
import com.norrorix.album.store.myui.CheckBindedDialogHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.StatusBarUtil;
import com.norrorix.album.store.utils.thread.GetUserInfoThread;
import com.norrorix.album.store.view.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 选项卡底下3个模块:首页，DIY，我的
 */
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	
	
	
	/**
	 * Static handle to the live instance: set in onCreate and cleared in onDestroy, so getIntance
	 * returns null before creation and after destruction.
	 */
	public static MainActivity intance;

	public static MainActivity getIntance(){
		return intance;
	}
	/**
	 * Set by setupIntent through getTabHost; onCreate and onCheckedChanged both switch tabs
	 * through it by tag, so it must exist before either runs.
	 */
	private TabHost mTabHost;
	/** 首页Tab标签 */
	private static final String TAB_TAG_HOME = "tab_tag_home";
	/** 群聊Tab标签 */
	private static final String TAB_TAG_GROUP = "tab_tag_group";
	/** iDIY的Tab标签 */
	private static final String TAB_TAG_DIY = "tab_tag_diy";
	/** 发现的Tab标签 */
	private static final String TAB_TAG_COMMUNITY = "tab_tag_community";
	/** 我的的Tab标签 */
	private static final String TAB_TAG_MY = "tab_tag_my";
	
	/**
	 * 下面是各个导航菜单
	 * */
	private Intent mHomeIntent;
	/**
	 * 其他社区关注页面
	 * */
	private Intent mGroupIntent;
	private Intent mDiyIntent;
	private Intent mCommunityIntent;
	private Intent mMyIntent;
	
	
	/**
	 * Bottom button group; onCheckedChanged maps each checked id to one tab tag.
	 */
	private RadioGroup mainTab;
	
	/**
	 * 新增处理android O系统无法安装application提示
	 * */
	private final int INSTALL_PACKAGES_REQUESTCODE = 1;
	/**
	 * Request code given to startActivityForResult when the install permission is refused and the
	 * unknown-sources settings screen is opened.
	 */
	private final int GOTO_SET_INSTALL_PERMISSION = 2;
	
	/**
	 * APK path stored by checkIsAndroidO and read by getIntentToInstall; it must be set before
	 * installApk runs, including when install waits for the asynchronous permission callback.
	 */
	private String mApkPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		//可显示刘海屏
		if (Build.VERSION.SDK_INT >= 28) {
			// On API 28 and above the window may draw into the short-edge display cutout.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		setContentView(R.layout.layout_main);
		intance = this;
		
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		// The check calls below fire this listener, which uses mTabHost, so prepareIntent and
		// setupIntent must run before them.
		mainTab.setOnCheckedChangeListener(this);
		
		prepareIntent();
		setupIntent();
		
		//最后一个参数是要显示徽章的Button
		BadgeView badgeView = new BadgeView(this, (Button)findViewById(R.id.bt));
		//为badgeView设置id
		badgeView.setId(199);
		// iDIY上传成功后进入DIY页面
		if (DiyData.getIntance().getBoolean(MainActivity.this,
				"isuploadsuccess", false)) {
			// Each flag is cleared as soon as it is read, so a later launch opens the home tab
			// unless the flag is set again. The upload flag wins: if both are true, only
			// isuploadsuccess is cleared here and ismyself stays set until a later launch.
			DiyData.getIntance().insertBooleanData(MainActivity.this,
					"isuploadsuccess", false);
			mTabHost.setCurrentTabByTag(TAB_TAG_DIY);
			mainTab.check(R.id.diy_btn);
		}else if (DiyData.getIntance().getBoolean(MainActivity.this, "ismyself",
				false)) {
			DiyData.getIntance()
					.insertBooleanData(MainActivity.this, "ismyself", false);
			mTabHost.setCurrentTabByTag(TAB_TAG_MY);
			mainTab.check(R.id.mycomic_btn);
		} else {
			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
			mainTab.check(R.id.home_btn);
		}
		new GetUserInfoThread(this).start();
		// A stored uid of 0 means no logged-in user, so the binding check is skipped.
		int mUserId = DiyData.getIntance().getIntegerData(MainActivity.this, "loginuid", 0);
		if(mUserId!=0){//登录情况下
			boolean isbinded = checkisBinded(mUserId);
			// The dialog appears only for an unbound user while the stored dialogtimes counter is
			// below 3.
			if(!isbinded&&DiyData.getIntance().getIntegerData(MainActivity.this, "dialogtimes", 0)<3){//没绑定第三方登录过
				new CheckBindedDialogHelper().showBackDialog(MainActivity.this);
			}
		}
		
		// Both storage permissions must be granted; if either is missing, both are requested with
		// request code 5, which onRequestPermissionsResult's switch passes over.
		boolean hasPermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		//targetSdkVersion>=23 动态申请权限
		if (!hasPermission) {
			requestPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		
		StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.headbg));
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);       //统计时长
		ShowTipHelper.getIntance().showTip(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the image loader's in-memory bitmaps when the tab shell goes away.
		ImageLoader.getInstance().clearMemoryCache();		
		intance = null;
	}

	/**
	 * 指定各个Tab显示的Activity
	 */
	private void prepareIntent() {

		// Only the home, DIY and my intents are attached to tabs in setupIntent.
		mHomeIntent = new Intent(this, HomeActivity.class);
		mGroupIntent = new Intent(this, SocialCircleActivity.class);		
		mDiyIntent = new Intent(this, DiyMainActivity.class);
		mCommunityIntent = new Intent(this, CommunityMainActivity.class);
		mMyIntent = new Intent(this, MyActivity.class);
		
	}

	/**
	 * 为选项卡设置标题、图标和要显示的Activity
	 */
	private void setupIntent() {
		// Tabs are added in the order home, DIY, my; selection always goes by tag, not by index.
		mTabHost = getTabHost();

		mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.jm_home_page_str,
				R.drawable.main_menu__home_icon, mHomeIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_DIY, R.string.jm_make_album_str,
				R.drawable.main_menu__serial_icon, mDiyIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MY, R.string.jm_mine_str,
				R.drawable.main_menu__mycomic_icon, mMyIntent));

	}

	/**
	 * @param tag
	 *            Tab标签
	 * @param resLabel
	 *            Tab标题
	 * @param resIcon
	 *            Tab图标
	 * @param content
	 *            内容页面Intent
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// The tag is what setCurrentTabByTag looks up; the content intent starts that Activity
		// inside the tab.
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// RadioGroup.check on the id that is already checked returns without notifying, so the
		// check call in each case does not re-enter this method. Unknown ids are ignored.
		switch (checkedId) {
		case R.id.home_btn:
			/** 设置当前现实的Activity */
			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
			mainTab.check(R.id.home_btn);
			break;
		case R.id.diy_btn:
			/** 设置当前现实的Activity */
			mTabHost.setCurrentTabByTag(TAB_TAG_DIY);
			mainTab.check(R.id.diy_btn);
			break;
		
		case R.id.mycomic_btn:
			/** 设置当前现实的Activity */
			mTabHost.setCurrentTabByTag(TAB_TAG_MY);
			mainTab.check(R.id.mycomic_btn);

			break;
		default:
			break;
		}
	}

	/**
	 * Both ids must name RadioButtons in this layout, or the cast throws.
	 */
	private void checkChange(int id, int id2) {
		((RadioButton) findViewById(id)).setChecked(false);
		((RadioButton) findViewById(id2)).setChecked(true);
	}
	/**
	 * 查询该用户是否绑定第三方，已经绑定返回true，未绑定返回false
	 * */
	private boolean checkisBinded(int uid){
		// Defaults to true, so any failure while reading the record counts as bound and suppresses
		// the dialog. It is false only for a record with a nonzero uid and all three binding ids
		// empty, e.g. uid 12 with "", "", "".
		boolean isbinded =true;
		try{
			UserInfo userinfo = UserDao.getInstan(this).readUser(uid);
			if(userinfo.uid!=0&&userinfo.qqbindid.length()<=0&&userinfo.wxbindid.length()<=0&&userinfo.sinawbbindid.length()<=0){
				isbinded= false;
			}
		}catch (Exception e){
		}
		return isbinded;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		  // Only this request code with RESULT_OK is forwarded, as a local broadcast with action
		  // "action.weiboCallback" carrying the request code, result code and data for a receiver
		  // registered through LocalBroadcastManager.
		  if(requestCode ==  32973 && resultCode == Activity.RESULT_OK){  
				  Intent mIntent = new Intent("action.weiboCallback");
				  mIntent.putExtra("requestCode", requestCode);
				  mIntent.putExtra("resultCode", resultCode);
				  mIntent.putExtra("data", data);
				  LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(mIntent);
		    } 
	}
	
	public void checkIsAndroidO(String apkPath){
		// Below API 26, or when the app may already install packages, the install starts at once;
		// otherwise REQUEST_INSTALL_PACKAGES is requested and the flow continues in
		// onRequestPermissionsResult.
		mApkPath = apkPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                installApk();
            } else {
                //请求安装未知应用来源的权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
            }
        } else {
            installApk();
        }
	}
	
	 @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        switch (requestCode) {
	            case INSTALL_PACKAGES_REQUESTCODE:
	                // An empty grantResults array, as from a cancelled request, is treated like a
	                // refusal and opens the unknown-sources settings screen.
	                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                	installApk();
	                } else {
	                	Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);  
	                    startActivityForResult(intent, GOTO_SET_INSTALL_PERMISSION);  
	                }
	                break;
	        }
	    }
	 
	 
	 /**
	     * 安装应用
	     */
	    private void installApk() {
	        Intent intent = getIntentToInstall();
	        startActivity(intent);
	    }

	    private Intent getIntentToInstall() {
	        Intent intent = new Intent();
	        // NEW_TASK makes the package installer run as its own task.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setAction(Intent.ACTION_VIEW);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0适配
	            Uri apkUri = FileProvider.getUriForFile(MainActivity.this, "com.norrorix.album.store.fileprovider", new File(mApkPath));
	            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
	        } else {
	            intent.setDataAndType(Uri.fromFile(new File(mApkPath)), "application/vnd.android.package-archive");
	        }
	        return intent;
	    }
	    
	  //判断是否有某项权限
		public boolean hasPermission(String... permissions) {
			// Stops at the first permission not granted; with no arguments the result is true.
			boolean hasPermission = true;
			for (String permission : permissions) {
				int per = ContextCompat.checkSelfPermission(MainActivity.this,
						permission);
				if (per != PackageManager.PERMISSION_GRANTED) {
					hasPermission = false;
					break;
				}
			}
			return hasPermission;
		}
		
		//申请权限
		protected void requestPermission(int permissionType, String... permissions) {
			// permissionType comes back as requestCode in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, permissions, permissionType);
		}
}
