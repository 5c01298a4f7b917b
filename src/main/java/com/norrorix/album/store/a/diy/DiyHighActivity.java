/*
 * Runs a Cocos2d-x page editor for a DIY album of up to eight pages, with native Android panels on
 * top for text, stickers, cartoons, actions, backgrounds, music and video. Java sends work to the
 * engine by opening Cocos2dxLocalStorage, writing keys such as "what", and calling Cocos2dxHelper.
 * The engine answers through the static GetCocosMessages, which maps the reply's type code to a
 * handler2 message. A second Handler, handler, receives results from the download, preview and
 * upload helpers. The current page number is kept in the "DiyMV"/"nowscenename" preference, and
 * each page's state is saved in a style file named "s" + page + ".so", so most paths read that
 * preference before they touch files.
 */
package com.norrorix.album.store.a.diy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.diyhigh.DiyHighBGChooseOneActivity;
import com.norrorix.album.store.a.diy.diyhigh.DiyHighPhotoCategoryActivity;
import com.norrorix.album.store.a.diy.media.DiyHighUploadActivity;
import com.norrorix.album.store.a.video.high.VideoInBfAfActivity;
import com.norrorix.album.store.adapter.diy.ViewPagerAdapter;
import com.norrorix.album.store.adapter.diy.diyhigh.ActionRecycleViewAdapter;
import com.norrorix.album.store.adapter.diy.diyhigh.GridRecycleViewAdapter;
import com.norrorix.album.store.adapter.diy.diyhigh.HorizonAdapter;
import com.norrorix.album.store.bean.diyhigh.ActionInfo;
import com.norrorix.album.store.bean.diyhigh.DiyHighSpectacleSoInfo;
import com.norrorix.album.store.bean.diyhigh.DiyHighStyleInfo;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.UpLoadSureDialog;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.diy.CocosAddWidget;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.diyhigh.DelSceneUtil;
import com.norrorix.album.store.utils.diy.diyhigh.DownloadBGandStyle;
import com.norrorix.album.store.utils.diy.diyhigh.DownloadMainSo;
import com.norrorix.album.store.utils.diy.diyhigh.GetActionMessage;
import com.norrorix.album.store.utils.diy.diyhigh.InterfaceActionChoose;
import com.norrorix.album.store.utils.diy.diyhigh.LookAllTempFile;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.album.store.utils.diy.diyhigh.ViewChangeListener;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.http.RemoteManager;
import com.norrorix.album.store.view.animation.HeightResizeAnimation;
import com.norrorix.album.store.view.animation.WidthResizeAnimation;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InterfaceActionChoose so the action adapters can call ActionShow, ActionDismess and
 * ActionMid, and ViewChangeListener so the list views can call Viewchange. Most view fields are
 * bound in setAllButoms and init3, so they are null until that hook has run.
 */
public class DiyHighActivity extends Cocos2dxActivity implements InterfaceActionChoose,ViewChangeListener{
	private LinearLayout all_butoms;
	private ViewPager all_functions;
	private LinearLayout textcolorsetLayout,settextLayout,
    widgetLayout,emoiconLayout,textsetLayout,
    cartoonLayout,actionLayout, rangeLayout, action;
	private Button prev_btn,next_btn,del_btn,play_btn,stop_btn;
	private ImageView lookall,stopall;
	private LinearLayout action_layout,action_choose_layout;
	private ImageView arrawImageView,closeImageView,closeImageView1;
	private RecyclerView mRecyclerView,action_recycleview,action_choose_recyclesview;
	private HorizonAdapter mHorizonAdapter;
	private ActionRecycleViewAdapter mActionAdapter;
	private GridRecycleViewAdapter mGridAdapter;
	/**
	 * Counter passed to CocosAddWidget when the cartoon or plist panel is built; flishCartoon
	 * increments it before each rebuild, so each rebuild receives a new value.
	 */
	private int isFirst = 1;
	WaitDialog waitDialog;
	/**
	 * Widgets of the current page, parsed from its style file. HorizonAdapter and
	 * ActionRecycleViewAdapter receive this same list, so an in-place edit only needs
	 * notifyDataSetChanged, while assigning a new list needs new adapters, which is what the load
	 * paths do.
	 */
	private ArrayList<DiyHighStyleInfo> styleList = new ArrayList<DiyHighStyleInfo>();
	/**
	 * Filled from the launching Intent in startMV; because they are static, other classes can read
	 * them without a reference to this activity.
	 */
	public static String title,indexno,chapterid,chapterimage;
	private TextView title_text;
	/**
	 * Row in styleList chosen by the last tap in the engine, or -1 when there is none.
	 * onWindowFocusChanged uses it to highlight that row and then resets it to -1.
	 */
	private int position = -1;
	/**
	 * Set when the target page's style file is not local yet. The load paths then copy the page's
	 * template and show the photo-count hint instead of building the lists, and they clear the
	 * flag.
	 */
	private boolean isnext = false;
	private ArrayList<ActionInfo> actionlist = new ArrayList<ActionInfo>();
	/**
	 * Name of the template index file, read from preferences in initializeSceneData.
	 * getspectacleSoInfo and the next-page case build their paths from it, so it must be read
	 * before they run.
	 */
	private String indexsofile;
	public static int userid;
	/**
	 * Row in styleList whose action is being chosen. ActionShow stores it, ActionDismess uses it,
	 * and both ActionDismess and ViewCloseListener reset it to 0.
	 */
	private int stylelistPosition;
	private DisplayMetrics dm;
	/**
	 * Pixel sizes for the action panel animations. highSlop is the screen height minus the status
	 * bar minus 50dp, midSlop is 190dp, and widthSlop is the screen width. For example, at density
	 * 2 on a 1920-pixel-high screen with a 50-pixel status bar, highSlop = 1920 - 50 - 100 = 1770
	 * and midSlop = 380.
	 */
	private int widthSlop = 0,highSlop,lowSlop,midSlop;
	private boolean IS_PLAY_ALL_SCENE = false;//是否正在播放全部场景
	private boolean IS_PLAY_SINGLE_SCENE = false;//是否正在播放单个场景
	/**
	 * Cleared after the first failed upload result in handler, so the confirm dialog is reopened
	 * automatically only once.
	 */
	private boolean IS_RETRYING = true;//上传是否允许重试

	String localrecorderpath;
	
	/**
	 * Message codes for handler2. Each equals the numeric string the engine writes under "types":
	 * for example "1007" becomes SET_NEXTSCENE and "-1000" becomes SET_ISRUNING. Type "1000" is
	 * sent with the literal code 1000.
	 */
	private static final int SET_PREVSCENE = 1008, SET_NEXTSCENE = 1007,SET_LOOKALL = 1013,
		     SET_STOPLOOKALL = 1014, SET_FLUSHLIST = 1009,SET_RUNACTION1 = 1010,SET_STOP_PLAY = 1011
			,SET_UPLOAD =1012, SET_SHOWWIDGET = 1004,SET_ADDWIDGET = 1005,SET_SHOWWHAT = 1006,
			SET_ISRUNING = -1000,SET_VIDEO = 1015;
	/**
	 * Current instance, set in setAllButoms. The static GetCocosMessages forwards through it, so
	 * it must be set before the engine calls back.
	 */
	public static DiyHighActivity instant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * Overrides the base-class hook that receives the layout view. It binds the top views and the
	 * three recycler views, runs createDes for two directories, loads the stored page unless it is
	 * "allscene", and then builds the bottom panel in init3.
	 */
	@Override
	public void setAllButoms(View view) {
		setKeepScreenOn(true);
		instant = this;
		// Clears the stored highlighted widget, so onWindowFocusChanged does not try to un-tint a
		// row left over from an earlier session.
		FileStorageXML.saveXmlFile(this, "DiyHigh", "ishighline", -1);
		all_butoms = (LinearLayout) view.findViewById(R.id.all_butom);
		all_functions = (ViewPager) view.findViewById(R.id.all_function);
		title_text = (TextView) view.findViewById(R.id.title_text);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        LinearLayoutManager actionManager = new LinearLayoutManager(this);
		actionManager.setOrientation(OrientationHelper.VERTICAL);
		// The action chooser grid has three columns; the widget list scrolls horizontally and the
		// action list scrolls vertically.
		GridLayoutManager mGridLayoutManager = new GridLayoutManager(instant, 3);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mRecyclerView.setLayoutManager(layoutManager);
		action_recycleview = (RecyclerView) findViewById(R.id.action_recyclerView);
		action_recycleview.setLayoutManager(actionManager);
		action_choose_recyclesview = (RecyclerView) findViewById(R.id.action_choose_recyclerView);
		action_choose_recyclesview.setLayoutManager(mGridLayoutManager);
		StartDiyHighActivityUtils.getInstant().createDes(mCOMIC_MODEL);
		StartDiyHighActivityUtils.getInstant().createDes(mDOWNLOAD_TEMP);
		String scenename = FileStorageXML.readXmlFile(instant, "DiyMV", "nowscenename", "");
		// Any stored value other than "allscene" is parsed as an integer, so the preference must
		// hold a page number or that exact word when this activity starts.
		if(!scenename.equals("allscene")){
			initializeSceneData(Integer.parseInt(scenename));
		}
		init3(view);
	}
	
	/**
	 * Computes the animation sizes, inflates the bottom button panel into all_butoms, binds the
	 * editing buttons, wires every click listener, and fills the ViewPager with the page from
	 * getViews. dm is set here, and ActionShow, ActionDismess and the resize listeners read it
	 * later.
	 */
	private void init3(View view){
    	dm = getResources().getDisplayMetrics();
    	highSlop = (int) (dm.heightPixels - DiyHelper.getIntance().getStatusHeight(instant) - dm.density * 50);
    	midSlop = (int) (190 * dm.density);
    	widthSlop = dm.widthPixels;
    	all_functions.setVisibility(View.VISIBLE);
    	RelativeLayout back_rel;
    	//底部按钮布局
		View allbutton_view = LayoutInflater.from(this).inflate(R.layout.layout_diy_high_butom, null);
		back_rel = (RelativeLayout) allbutton_view.findViewById(R.id.back_rel);
		textcolorsetLayout = (LinearLayout) allbutton_view.findViewById(R.id.textcolorsetLayout);
		settextLayout = (LinearLayout) allbutton_view.findViewById(R.id.settextLayout);
		widgetLayout = (LinearLayout) allbutton_view.findViewById(R.id.widgetLayout);
		emoiconLayout = (LinearLayout) allbutton_view.findViewById(R.id.emoiconLayout);
		textsetLayout = (LinearLayout) allbutton_view.findViewById(R.id.textsetLayout);
		cartoonLayout = (LinearLayout) allbutton_view.findViewById(R.id.cartoonLayout);
    	actionLayout = (LinearLayout) allbutton_view.findViewById(R.id.actionLayout);
    	action = (LinearLayout) allbutton_view.findViewById(R.id.actionlist);
    	rangeLayout = (LinearLayout) allbutton_view.findViewById(R.id.rangebarLayout);
    	// The bottom panel is added only here; the rest of the code just toggles its visibility
    	// and clears its child layouts.
    	all_butoms.addView(allbutton_view);
    	
		next_btn = (Button) view.findViewById(R.id.next);
    	prev_btn = (Button) view.findViewById(R.id.prev);
    	del_btn = (Button) view.findViewById(R.id.del_btn);
    	play_btn = (Button) view.findViewById(R.id.start);
    	stop_btn = (Button) view.findViewById(R.id.stop);
    	lookall = (ImageView) view.findViewById(R.id.img_lookall);
    	stopall = (ImageView) view.findViewById(R.id.img_stop);
    	action_layout = (LinearLayout) view.findViewById(R.id.action_layout);
    	action_choose_layout = (LinearLayout) view.findViewById(R.id.action_choose_layout);
    	arrawImageView = (ImageView) view.findViewById(R.id.arrawImageView);
    	closeImageView = (ImageView) view.findViewById(R.id.close_image);
    	closeImageView1 = (ImageView) view.findViewById(R.id.close_image1);

    	//按钮事件监听
		back_rel.setOnClickListener(new BackOnclickListener(back_rel));
    	next_btn.setOnClickListener(new NextSceneListener());
    	prev_btn.setOnClickListener(new PrevSceneListener());
    	del_btn.setOnClickListener(new DelScene());
    	play_btn.setOnClickListener(new DisplayListener());
    	// stop_btn and stopall share StopLookallListener; the SET_STOPLOOKALL case then uses the
    	// play flags to decide which button pair to restore.
    	stop_btn.setOnClickListener(new StopLookallListener());
    	arrawImageView.setOnClickListener(new ViewMoveListener());
    	// Type 0 collapses the action list's height; type 1 collapses the action chooser's width.
    	closeImageView.setOnClickListener(new ViewCloseListener(0,action_layout));
    	closeImageView1.setOnClickListener(new ViewCloseListener(1,action_choose_layout));
    	lookall.setOnClickListener(new LookallListener());
    	stopall.setOnClickListener(new StopLookallListener());
    	
		ArrayList<View> listView = new ArrayList<View>();
	    listView = getViews(allbutton_view);
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(listView);
		all_functions.setAdapter(pagerAdapter);
		all_functions.setCurrentItem(0);
	}
    
    
	/**
	 * Inflates the single function-button page and gives each of its ten buttons a listener. The
	 * background and scene buttons share BGListener and are told apart by the code 1100 or 1101.
	 */
	private ArrayList<View> getViews(View view){
    	ArrayList<View> listView = new ArrayList<View>();
    	View view1;
			view1 = LayoutInflater.from(instant).inflate(R.layout.layout_diy_high_function_btn, null);
			RelativeLayout btn_text,btn_sub,btn_bg,btn_music,btn_scene,btn_action,btn_cartoon,btn_picture,btn_plist,btn_video;
			btn_text = (RelativeLayout) view1.findViewById(R.id.btn_text);
			btn_sub = (RelativeLayout) view1.findViewById(R.id.btn_sub);
			btn_bg = (RelativeLayout) view1.findViewById(R.id.btn_bg);
			btn_music = (RelativeLayout) view1.findViewById(R.id.btn_music);
			btn_scene = (RelativeLayout) view1.findViewById(R.id.btn_scene);
			btn_action = (RelativeLayout) view1.findViewById(R.id.btn_action);
			btn_cartoon = (RelativeLayout) view1.findViewById(R.id.btn_cartoon);
			btn_picture = (RelativeLayout) view1.findViewById(R.id.btn_picture);
			btn_plist = (RelativeLayout) view1.findViewById(R.id.btn_plist);
			btn_video = (RelativeLayout) view1.findViewById(R.id.btn_video);
			btn_text.setOnClickListener(new TextListener());
			btn_sub.setOnClickListener(new SubListener());
			btn_cartoon.setOnClickListener(new CartoonListener());
			btn_picture.setOnClickListener(new PictureListener());
			btn_action.setOnClickListener(new ActionListener());
			btn_scene.setOnClickListener(new BGListener(1101));
			btn_bg.setOnClickListener(new BGListener(1100));
			btn_music.setOnClickListener(new MusicListener());
			btn_plist.setOnClickListener(new PlistListener());
			btn_video.setOnClickListener(new VideoListener());
			// The list holds one page, so the ViewPager shows one page of buttons.
			listView.add(view1);
			return listView;
    }
	
	/**
	 * Rebuilds one sticker panel after returning from another screen. The "diyPic"/"backfrom"
	 * preference chooses the panel: 1 emoticons, 2 widgets, 3 cartoons, 4 plist items. A panel is
	 * rebuilt only if it already has children; an empty panel is left for its own listener to
	 * fill.
	 */
	public void flishCartoon(){
	    int flag = FileStorageXML.readXmlFile(instant, "diyPic", "backfrom", 0);
	    if(flag == 3){  
	    	if(cartoonLayout!=null){
				if(cartoonLayout.getChildCount()!=0){
					cartoonLayout.removeAllViews();
					// isFirst is incremented before addCartoon, so the rebuilt panel gets a new
					// value; the plist branch does the same.
					isFirst++;
					CocosAddWidget.getIntance(instant).addCartoon(cartoonLayout, isFirst,10002);
				}
			}
	    }else if(flag == 2){
	    	if(widgetLayout!=null){
				if(widgetLayout.getChildCount()!=0){
					widgetLayout.removeAllViews();
					CocosAddWidget.getIntance(instant).addWidget(widgetLayout,10002);
				}
			}
	    }else if(flag == 1){    		
	    	if(emoiconLayout!=null){
				if(emoiconLayout.getChildCount()!=0){
					emoiconLayout.removeAllViews();;
					CocosAddWidget.getIntance(instant).addEmoticon(emoiconLayout,10002);
				}
			}
	    }else if(flag == 4){
	    	if(cartoonLayout!=null){
				if(cartoonLayout.getChildCount()!=0){
					cartoonLayout.removeAllViews();
					isFirst++;
					CocosAddWidget.getIntance(instant).addPlist(cartoonLayout, isFirst,10002);
				}
			}
	    }
	}
	
	@Override
	protected void onRestart() {
 		// The sticker panel is refreshed before the base class's restart logic runs.
 		flishCartoon();
 		super.onRestart();
	}
	
	//启动MV
	private void startMV(DiyHighSpectacleSoInfo spectacleSoInfo){
	        // Seeds Cocos2dxLocalStorage with everything the engine reads at start: the Intent
	        // extras, this page's background and style paths, this class's slash-separated name
	        // under androidMethodPath, and reset flags such as "what" and "isRun". It only writes
	        // storage and does not call the engine; destory is called after the last key.
	        System.out.println("start!!!!!!!!!!!!!!!!!!!");
	        String scenename = FileStorageXML.readXmlFile( instant, "DiyMV", "nowscenename", "0");
	        // Every storage access in this class first opens the same "jsb.sqlite"/"data" store
	        // with init, then calls setItem or getItem.
	        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
	        title = this.getIntent().getStringExtra("title");
			indexno = this.getIntent().getStringExtra("indexno");
			chapterid = this.getIntent().getStringExtra("chapterid");
			chapterimage = this.getIntent().getStringExtra("chapterimage");
			String onlinerecorderpath = this.getIntent().getStringExtra("onlinerecorderpath");
			String localpreview = this.getIntent().getStringExtra("localpreview");
			String currecordid = this.getIntent().getStringExtra("currecordid");
			String replaceimagespath = this.getIntent().getStringExtra("replaceimagespath");
			String islocalplay = this.getIntent().getStringExtra("islocalplay");
			String curtimepoint = this.getIntent().getStringExtra("curtimepoint");
			// userid falls back to 0 when the extra is absent; the four extras checked below
			// become empty strings when absent.
			userid = this.getIntent().getIntExtra("userid", 0);
			if(replaceimagespath == null){
				replaceimagespath = "";
			}
			if(localpreview == null){
				localpreview = "";
			}
			if(currecordid == null){
				currecordid = "";
			}
			if(curtimepoint == null){
				curtimepoint = "";
			}
	        
	        Cocos2dxLocalStorage.setItem("prepath", mPRE_PATH);
	        Cocos2dxLocalStorage.setItem("islocalplay",islocalplay);
	        Cocos2dxLocalStorage.setItem("replaceimagespath", replaceimagespath);
			Cocos2dxLocalStorage.setItem("currecordid", currecordid);
			Cocos2dxLocalStorage.setItem("localpreview", localpreview);// 预览的形式
			Cocos2dxLocalStorage.setItem("onlinerecorderpath", onlinerecorderpath);
			Cocos2dxLocalStorage.setItem("sourcepath", "");
			Cocos2dxLocalStorage.setItem("downloadurl", "");
			Cocos2dxLocalStorage.setItem("chapterid", chapterid);
			Cocos2dxLocalStorage.setItem("curtimepoint", curtimepoint);
	        
	        Cocos2dxLocalStorage.setItem("scenepath", mCOMIC_FILE);
	        // BGPath is "model/" plus the template's bg entry; for a bg value of "bg/2/" it would
	        // be "model/bg/2/".
	        Cocos2dxLocalStorage.setItem("BGPath", "model/"+spectacleSoInfo.bg);
	        // Together with scenename, this matches the "s" + page + ".so" naming used for style
	        // files everywhere in this class.
	        Cocos2dxLocalStorage.setItem("StylePath", "recorder/temp/style/s");
	        Cocos2dxLocalStorage.setItem("scenename", scenename);
	        Cocos2dxLocalStorage.setItem("androidMethodPath", "com/norrorix/album/store/a/diy/DiyHighActivity");
	        Cocos2dxLocalStorage.setItem("what", "");
	        Cocos2dxLocalStorage.setItem("isRun", "false");//判断cocos是否在运行
	        Cocos2dxLocalStorage.setItem("spriteObj3", "");//判断拖拽操作
	        Cocos2dxLocalStorage.setItem("configfile", "9manmedit.o");
	        Cocos2dxLocalStorage.setItem("isscenediy", "1");
	        Cocos2dxLocalStorage.destory();
	       
	}
    
	public static void GetCocosMessages(){
		instant.GetCocosMessage();
	}
    //cocos2dx的回调方法
    @Override
    public void GetCocosMessage() {
    	// Reads the engine's payload under "message" and its kind under "types", then posts the
    	// payload to handler2 with the matching code, so all handling runs in handler2. For
    	// example, types "1008" with the page's serialized state becomes a SET_PREVSCENE message
    	// carrying that string. An unrecognised type sends nothing.
    	Message msg = new Message();
    	Cocos2dxLocalStorage.init("jsb.sqlite", "data");
    	String message = Cocos2dxLocalStorage.getItem("message");
    	String types = Cocos2dxLocalStorage.getItem("types");
    	System.out.println("; types = " + types + "message = " + message);
    	if(types.equals("1004")){
    		msg.what = SET_SHOWWIDGET;//删除控件的回调
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}else if(types.equals("1000")){
    		msg.what = 1000;//添加照片
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}else if(types.equals("1005")){
    		msg.what = SET_ADDWIDGET;//添加控件
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}else if(types.equals("1006")){
    		msg.what = SET_SHOWWHAT;//点击按钮的回调
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}else if(types.equals("1007")){
    		msg.what = SET_NEXTSCENE;//下一页方法回调
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}else if(types.equals("1008")){
    		msg.what = SET_PREVSCENE;//前一页方法回调
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}else if(types.equals("1009")){
    		msg.what = SET_FLUSHLIST;//新建页面后刷新回调
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}else if(types.equals("1010")){
    		msg.what = SET_RUNACTION1;//播放当前页
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}else if(types.equals("1011")){
    		msg.what = SET_STOP_PLAY;//停止播放中间层方法
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}else if(types.equals("1012")){
    		msg.what = SET_UPLOAD;//上传
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}else if(types.equals("1013")){
    		msg.what = SET_LOOKALL;//预览
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}else if(types.equals("1014")){
    		msg.what = SET_STOPLOOKALL;//停止预览
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}else if(types.equals("-1000")){
    		msg.what = SET_ISRUNING;//正在播放时的提示
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}else if(types.equals("1015")){
    		msg.what = SET_VIDEO;//添加视频
    		msg.obj = message;
    		handler2.sendMessage(msg);
    	}
    	
    }
    
    
   //创建广告条回到 
    @SuppressWarnings("deprecation")
	private void sddsprite(String sprite){
    	// Builds a DiyHighStyleInfo from the engine's JSON for a newly added widget, appends it to
    	// styleList, and refreshes both adapters. Each field is read in its own try, so a missing
    	// key gets a default ("" for strings, -1 for index) without losing the other fields. If
    	// the whole string is not JSON, an entry with the class's default field values is still
    	// appended.
    	DiyHighStyleInfo styleInfo = new DiyHighStyleInfo();
    	try {
			JSONObject object = new JSONObject(sprite);
			try {
				styleInfo.mypath = object.getString("mypath");
			} catch (Exception e) {
				styleInfo.mypath = "";
			}
			try {
				styleInfo.imagetext = object.getString("imagetext");
			} catch (Exception e) {
				styleInfo.imagetext = "";
			}
			try {
				styleInfo.text = object.getString("text");
			} catch (Exception e) {
				styleInfo.text = "";
			}
			try {
				styleInfo.imagepath = object.getString("imagepath");
			} catch (Exception e) {
				styleInfo.imagepath = "";
			}
			try {
				styleInfo.visible = object.getString("visible");
			} catch (Exception e) {
				styleInfo.visible = "";
			}
			try {
				styleInfo.index = object.getInt("index");
			} catch (Exception e) {
				styleInfo.index = -1;
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
    	styleList.add(styleInfo);
    	// Both adapters were built on this list, so both are notified.
    	mHorizonAdapter.notifyDataSetChanged();
	    mActionAdapter.notifyDataSetChanged();
    }
    
    //点击按钮回调
    @SuppressWarnings("deprecation")
	private void showwhatsprite(String sprite){
    	// Handles a tap on a widget in the engine. It finds the widget's row by its index, saves
    	// the row's shownum under "touchswidget", overwrites text and imagetext from the JSON, and
    	// writes the row back. If imagetext is "1", the text editing panels open. If an index was
    	// given, onWindowFocusChanged(true) is called directly so the tapped row is highlighted.
    	DiyHighStyleInfo styleInfo = new DiyHighStyleInfo();
    	try {
			JSONObject object = new JSONObject(sprite);
			int index  = -1;
			try {
				index = object.getInt("index");
			} catch (Exception e) {
			}
			if(index!=-1){
				// position is left set on purpose: onWindowFocusChanged reads it to pick the row
				// to highlight, then resets it.
				position = getlistindex(index);
				styleInfo = styleList.get(position);
			}
			try {
				styleInfo.index = object.getInt("index");
			} catch (Exception e) {
				styleInfo.index = -1;
			}
			FileStorageXML.saveXmlFile(instant, "DiyMV", "touchswidget", styleInfo.shownum);
			Log.e("System.out", "touchswidget = "+styleInfo.shownum);
			try {
				styleInfo.text = object.getString("text");
			} catch (Exception e) {
				styleInfo.text = "";
			}
			try {
				styleInfo.imagetext = object.getString("imagetext");
			} catch (Exception e) {
				styleInfo.imagetext = "";
			}
			if(index!=-1){
				position = getlistindex(index);
				styleList.set(position, styleInfo);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
    	if(styleInfo.imagetext.equals("1")){
    		CocosAddWidget.getIntance(instant).addTextColor(textcolorsetLayout, settextLayout,styleInfo.text,10002);
			cartoonLayout.setVisibility(View.GONE);
			all_functions.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.GONE);
			textsetLayout.setVisibility(View.VISIBLE);
			widgetLayout.setVisibility(View.VISIBLE);
			all_butoms.setVisibility(View.VISIBLE);
    	}
    	// Calls the focus hook directly instead of waiting for a real focus change, so the
    	// highlight updates at once.
    	if(styleInfo.index!=-1){
			onWindowFocusChanged(true);
    	}
    }
    

    /**
	 * 获焦点后的回调
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// When focus is gained, it first moves the highlight in mRecyclerView: the row stored in
		// "ishighline" loses its tint, the row at position gets a red tint, and the row's caption
		// is updated. Views are found by tag: images by row number and captions by row plus 1000,
		// so row 2's caption has tag 1002.
		super.onWindowFocusChanged(hasFocus);
		System.out.println("onWindowFocusChanged");
		String scenename = FileStorageXML.readXmlFile(instant, "DiyMV", "nowscenename", "0");
		if(hasFocus){
			Log.e("system.out", "setposition = "+position);
			if(styleList!=null){
				// Nothing is highlighted when the list is empty or no row was tapped.
				if(styleList.size()==0||position==-1){
				}else{
					ImageView imageView = (ImageView) mRecyclerView.findViewWithTag(position);
					int preindex = FileStorageXML.readXmlFile(instant, "DiyHigh", "ishighline", -1);
					if(preindex!=-1){
						int index = getlistindex(preindex); 
						ImageView imageView1 = (ImageView) mRecyclerView.findViewWithTag(index);
						if(imageView1!=null){
							imageView1.setColorFilter(null);
						}
					}
					if(imageView!=null){
						imageView.setColorFilter(Color.parseColor("#77CD0000"));
					}
					int textposition = position+1000;
					TextView mtext = (TextView) mRecyclerView.findViewWithTag(textposition);
					if(styleList.get(position).text!=null&&!styleList.get(position).text.equals("")){
						if(mtext!=null){
							mtext.setText(styleList.get(position).text);
						}
					}
					// Stores the widget's index value rather than its row, and getlistindex maps
					// it back to a row next time, even if rows have moved.
					FileStorageXML.saveXmlFile(instant, "DiyHigh", "ishighline", styleList.get(position).index);
					position = -1;
				}
			}
			// Next, the "whichActivity" preference left by another screen decides what to tell the
			// engine, and it is reset to 0 so this runs once per return. 10020 and 10021 restart
			// the page with its background, 10022 restarts it after isprefectPic reconciles the
			// chosen photos, and 10023 adds the video stored under "VIDEO"/"newWidget".
			int whichactivity = FileStorageXML.readXmlFile(instant, "DiyMV", "whichActivity", 0);
			if(whichactivity == 10020||whichactivity == 10021){
				if(whichactivity == 10021){
					title_text.setText("预览编辑第"+scenename+"页");
				}
				FileStorageXML.saveXmlFile(instant, "DiyMV", "whichActivity", 0);
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Cocos2dxLocalStorage.setItem("what", "restart");
				Cocos2dxLocalStorage.setItem("BGPath", "model/"+getspectacleSoInfo(Integer.parseInt(scenename)).bg);
				Cocos2dxLocalStorage.setItem("StylePath", "recorder/temp/style/s");
				Cocos2dxLocalStorage.setItem("scenename", scenename);
				play_btn.setBackgroundResource(R.mipmap.diyhigh_play);
				Cocos2dxHelper.callCocos();
			}else if(whichactivity == 10022){
				FileStorageXML.saveXmlFile(instant, "DiyMV", "whichActivity", 0);
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Cocos2dxLocalStorage.setItem("what", "restart");
		        Cocos2dxLocalStorage.setItem("StylePath", "recorder/temp/style/s");
		        Cocos2dxLocalStorage.setItem("scenename", scenename);
		        // isprefectPic updates the page's photo entries before the engine is told to
		        // restart.
		        isprefectPic();
				play_btn.setBackgroundResource(R.mipmap.diyhigh_play);
				Cocos2dxHelper.callCocos();
			}else if(whichactivity == 10021){
				FileStorageXML.saveXmlFile(instant, "DiyMV", "whichActivity", 0);
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Cocos2dxLocalStorage.setItem("what", "changeBG");
				Cocos2dxHelper.callCocos();
			}else if(whichactivity == 10023){
				System.out.println("video back to diyhigh");
				FileStorageXML.saveXmlFile(instant, "DiyMV", "whichActivity", 0);
				String videoMessage = FileStorageXML.readXmlFile(instant, "VIDEO", "newWidget", "");
				// The stored video message is cleared after it is read, so a later return does not
				// add the same video again.
				FileStorageXML.saveXmlFile(instant, "VIDEO", "newWidget", "");
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Cocos2dxLocalStorage.setItem("what", "addvideo");
				Cocos2dxLocalStorage.setItem("video", videoMessage);
				Cocos2dxHelper.callCocos();
			}
		}
	}

	/**
	 * Loads a page, numbered from 1. It reads the template index name, gets the page's template
	 * entry, and parses the last segment of its style path as the template number to check whether
	 * that template's files are local. If they are, it prepares a new page (isnext) or builds the
	 * widget lists from the page's style file. Otherwise it saves the page and starts
	 * DownloadMainSo with code 10001, the code handled in handler's download case.
	 */
	private void initializeSceneData(int scenename){
		waitDialog = new WaitDialog(instant);
		waitDialog.setMessage(R.string.jm_loading_data_dailog_str);
		indexsofile = FileStorageXML.readXmlFile( instant, "DiyMV", "diy_indexsofile", "");
		DiyHighSpectacleSoInfo spectacleSoInfo =  getspectacleSoInfo(scenename);
		String truenumstring = "";
		// The style path is split on "/" and its last part is parsed as a number; for "style/12"
		// that is 12. A path with fewer than two parts loads nothing.
		String[] array = spectacleSoInfo.style.split("\\/");
		Log.e("System.out", "原字符船 = "+spectacleSoInfo.style+"最后一项 = "+array[array.length-1]+"倒数第二项 = "+(array.length>=2 ? array[array.length-2] : ""));
		if(array.length>=2){
			truenumstring = array[array.length-1];
			int truenum = Integer.parseInt(truenumstring);
			HashMap<String,Object> islocials = StartDiyHighActivityUtils.getInstant().allfileislocial(instant,handler,indexsofile,truenum);
    		// allfileislocial returns a map whose "islocial" entry is read as a Boolean.
    		boolean islocial = (Boolean) islocials.get("islocial");
    		if(islocial){
    			if(waitDialog!=null){
					waitDialog.dismiss();
				}
    			// For a new page, the template style and background are copied to this page's temp
    			// files, the style is processed by chuliso, and a dialog reports how many photos
    			// suit the page. Its button saves the page number, then either goes back to the
    			// editor through whichActivity 10021 (when the page takes no photos) or opens
    			// photo selection with from 10012.
    			if(isnext){
    				isnext = false;
    				FileHelper.getIntance().copyFile(mCOMIC_MODEL + spectacleSoInfo.style + spectacleSoInfo.file, mTEMP_STYLE_FILE+ "s"+scenename+".so");
    				StartDiyHighActivityUtils.getInstant().chuliso(mTEMP_STYLE_FILE, ""+scenename, instant);
    				FileHelper.getIntance().copyFile(mCOMIC_MODEL + spectacleSoInfo.bg + spectacleSoInfo.file, mTEMP_BG_FILE+ scenename+".so");
    				int num = StartDiyHighActivityUtils.getInstant().prefectPicNum(mTEMP_STYLE_FILE, ""+scenename);
    				String s = "";
    				if(num == 0){
    					s = "当前页不可添加照片，请到下一页再添加照片。";
    				}else{
    					s = "高级DIY可以添加多个页，当前第"+scenename+"页"+num+"张照片效果最佳。";
    				}
    				NormalDialogTo normalDialogTo = new NormalDialogTo(instant);
    				normalDialogTo.setMessage(s);;
    				normalDialogTo.setTitle("温馨提示");
    				normalDialogTo.setNegativeButton("知道了",  new OnClickListener() {
    					
    					@Override
    					public void onClick(View arg0) {
    						FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename", ""+scenename);
    						if(num == 0){
        						FileStorageXML.saveXmlFile(instant, "DiyMV", "whichActivity", 10021);
        						normalDialogTo.dismiss();
        						onWindowFocusChanged(true);
    						}else{
    							Intent intent = new Intent(instant, DiyHighPhotoCategoryActivity.class);
    							intent.putExtra("from", 10012);
    							normalDialogTo.dismiss();
        						startActivity(intent);
    						}
    					}
    				});
    			
    			}else{
    				// For an existing page, styleList is replaced from the page's style file. Both
    				// adapters are rebuilt on the new list, but only when parsing returns a list.
    				styleList = StartDiyHighActivityUtils.getInstant().getStyleSo(mTEMP_STYLE_FILE+ "s"+scenename+".so", 3);
    				if(styleList!=null){
    					mHorizonAdapter = new HorizonAdapter(instant, styleList,""+scenename,handler,mRecyclerView,this);
    			        mRecyclerView.setAdapter(mHorizonAdapter);  
    			        mActionAdapter = new ActionRecycleViewAdapter(instant, styleList,""+scenename,this);
    				    action_recycleview.setAdapter(mActionAdapter);
    				}
    				// Page 1 also seeds the engine's storage through startMV.
    				if(scenename == 1){
			        	startMV(spectacleSoInfo);
			        }
    			}
				
				System.out.println("styleList333.size = "+(styleList!=null ? styleList.size() : 0));
				if(scenename == 1){
		        	startMV(spectacleSoInfo);
		        }
    		}else{
    			// Before downloading, the template number and the page are saved, so handler's
    			// 10001 and 10006 cases can read them when the download finishes.
    			FileStorageXML.saveXmlFile(instant, "DiyMV", "downloadscenename", truenum);
    			FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename", ""+scenename);
    			DownloadMainSo mDownloadMainSo = new DownloadMainSo(instant, handler);
    			mDownloadMainSo.start(indexsofile,10001);
    		}
		}
		
	}
	
	//下载、上传及预览的回调
	private Handler handler = new Handler(){

		// Handles results from helpers that were given this handler: two error codes, the upload
		// result (1001), the download steps (10001, then 10006), a replacement list (20001), and
		// the start of a preview (30001).
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -30000:
				Util.toastMessage(DiyHighActivity.this, "播放出现错误");
				break;
			// -10000 ends a failed download: the wait dialog closes and the download temp
			// directory is cleared.
			case -10000:
				if(waitDialog!=null){
					waitDialog.dismiss();
				}
				FileHelper.getIntance().deleteTemp(mDOWNLOAD_TEMP);
				Toast.makeText(instant, "网络链接失败，请检查您的网络", Toast.LENGTH_LONG).show();
				break;
			case 1001:
				// msg.obj must be a Boolean here. true opens the upload screen; the first false
				// reopens the confirm dialog and clears IS_RETRYING; any later false only shows a
				// toast.
				if((Boolean) msg.obj){
					Intent intent = new Intent(DiyHighActivity.this, DiyHighUploadActivity.class);
					intent.putExtra("videotype", 2);
					DiyHighActivity.this.startActivity(intent);
				}else if(IS_RETRYING){
					new UpLoadSureDialog(DiyHighActivity.this.handler, DiyHighActivity.this, "").dialogShow();
					Util.toastMessage(DiyHighActivity.this, "文件出错，正在重试...");
					IS_RETRYING = false;
				}else{
					Util.toastMessage(DiyHighActivity.this, "文件出错，请尝试重新制作");
				}
				break;
			case 10001:{
				// This local variable hides the field; the name is read again from preferences at
				// this point.
				String indexsofile = FileStorageXML.readXmlFile(instant, "DiyMV", "diy_indexsofile", "");
				String path = mCOMIC_MODEL + indexsofile;
				boolean islocial = StartDiyHighActivityUtils.getInstant().isLocial(path);
				int scenenum = FileStorageXML.readXmlFile(instant, "DiyMV", "downloadscenename", -1);
				// Once the index file is local, the page's background and style are downloaded
				// with DownloadBGandStyle using the saved template number; a missing number (-1)
				// ends with a toast. If the index file is still not local, the main download is
				// started again with the same code.
				if(islocial){
					if(scenenum != -1){
						DownloadBGandStyle mDownloadBGandStyle = new DownloadBGandStyle(instant, DiyHighActivity.this.handler, scenenum, indexsofile);
						mDownloadBGandStyle.start();
					}else{
						if(waitDialog!=null){
							waitDialog.dismiss();
						}
						Util.toastMessage(DiyHighActivity.this, "当前"+scenenum+"页下载失败！！！");
					}
				}else{
					DownloadMainSo mDownloadMainSo = new DownloadMainSo(instant, DiyHighActivity.this.handler);
					mDownloadMainSo.start(indexsofile, 10001);
				}
				break;
			}
			case 10006:{
				// Last download step: clears the download temp directory, then loads the stored
				// page the same way as initializeSceneData's local branch, either preparing a new
				// page or rebuilding the lists.
				if(waitDialog!=null){
					waitDialog.dismiss();
				}
				FileHelper.getIntance().deleteTemp(mDOWNLOAD_TEMP);
				final String scenename = FileStorageXML.readXmlFile(instant, "DiyMV", "nowscenename", "0");
				DiyHighSpectacleSoInfo spectacleSoInfo = getspectacleSoInfo(Integer.parseInt(scenename));
				if(isnext){
					isnext = false;
					// While the hint dialog is open, the stored page is set back by one, and the
					// dialog's button restores it; for page 3 the preference reads "2" until the
					// button is pressed.
					FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename", ""+(Integer.parseInt(scenename)-1));
					FileHelper.getIntance().copyFile(mCOMIC_MODEL + spectacleSoInfo.style + spectacleSoInfo.file, mTEMP_STYLE_FILE+ "s"+scenename+".so");
					StartDiyHighActivityUtils.getInstant().chuliso(mTEMP_STYLE_FILE, scenename, instant);
					FileHelper.getIntance().copyFile(mCOMIC_MODEL + spectacleSoInfo.bg + spectacleSoInfo.file, mTEMP_BG_FILE+ scenename+".so");
					final int perfectPic = StartDiyHighActivityUtils.getInstant().prefectPicNum(mTEMP_STYLE_FILE, scenename);
					String message;
					if(perfectPic == 0){
						message = "当前页不可添加照片，请到下一页再添加照片。";
					}else{
						message = "高级DIY可以添加多个页，当前第"+scenename+"页"+perfectPic+"张照片效果最佳。";
					}
					final NormalDialogTo normalDialogTo = new NormalDialogTo(instant);
					normalDialogTo.setMessage(message);
					normalDialogTo.setTitle("温馨提示");
					normalDialogTo.setNegativeButton("知道了", new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename", scenename);
							if(perfectPic == 0){
								FileStorageXML.saveXmlFile(instant, "DiyMV", "whichActivity", 10021);
								normalDialogTo.dismiss();
								DiyHighActivity.this.onWindowFocusChanged(true);
							}else{
								Intent intent = new Intent(instant, DiyHighPhotoCategoryActivity.class);
								intent.putExtra("from", 10012);
								normalDialogTo.dismiss();
								DiyHighActivity.this.startActivity(intent);
							}
						}
					});
				}else{
					styleList = StartDiyHighActivityUtils.getInstant().getStyleSo(mTEMP_STYLE_FILE+ "s"+scenename+".so", 3);
					if(styleList!=null){
						System.out.println("styleList444.size = "+styleList.size());
						mHorizonAdapter = new HorizonAdapter(instant, styleList,scenename,DiyHighActivity.this.handler,mRecyclerView,DiyHighActivity.this);
						mRecyclerView.setAdapter(mHorizonAdapter);
						mActionAdapter = new ActionRecycleViewAdapter(instant, styleList,scenename,DiyHighActivity.this);
						action_recycleview.setAdapter(mActionAdapter);
					}
					if(Integer.parseInt(scenename) == 1){
						startMV(spectacleSoInfo);
					}
				}
				break;
			}
			case 20001:
				// Replaces only the list reference; the existing adapters keep the old list until
				// they are rebuilt.
				styleList = (ArrayList<DiyHighStyleInfo>) msg.obj;
				break;
			// Starts a preview. An empty message means a whole-album preview: lookall is hidden,
			// stopall is shown and IS_PLAY_ALL_SCENE is set. Any other message hides play_btn,
			// shows stop_btn and sets IS_PLAY_SINGLE_SCENE. Preview-mode keys are then written and
			// Cocos2dxHelper.lookall is called; SET_STOPLOOKALL later reads these flags.
			case 30001:{
				String message = (String) msg.obj;
				//空字符串表示预览全部页
				if(message == ""){
					lookall.setVisibility(View.GONE);
					stopall.setVisibility(View.VISIBLE);
					IS_PLAY_ALL_SCENE = true;
				}else{
					play_btn.setVisibility(View.GONE);
					stop_btn.setVisibility(View.VISIBLE);
					IS_PLAY_SINGLE_SCENE = true;
				}
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Cocos2dxLocalStorage.setItem("replaceimagespath", "recorder/temp/temp/");
				Cocos2dxLocalStorage.setItem("localpreview", "1");
				Cocos2dxLocalStorage.setItem("imagesroot", "http://img.example/jmcomicv2/");
				Cocos2dxHelper.lookall();
				break;
			}
			default:
				break;
			}
		}
	};
	
	 //cocos回调的处理
    private Handler handler2 = new Handler(){

		// Handles the engine callbacks posted by GetCocosMessage. The current page is read first,
		// and most cases save msg.obj, the page's serialized state, to that page's style file
		// before acting, so later reloads see the engine's latest edits.
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			String scenename = FileStorageXML.readXmlFile(instant,"DiyMV", "nowscenename", "0");
			switch (msg.what) {
			// Previous page. From page 1 only a toast is shown. Otherwise the stored page is
			// lowered by one; if that page's style file exists, the engine restarts on it,
			// otherwise the page is loaded through initializeSceneData.
			case SET_PREVSCENE:
				String nextmessage1 = (String) msg.obj;
				FileStorageSD.saveFileString(mTEMP_STYLE_FILE  +"s"+scenename+".so", nextmessage1);
				int nextscenenum1 = Integer.parseInt(scenename) -1;
				// A result of 0 or less means the current page was page 1.
				if(nextscenenum1 <=  0){
					Toast.makeText(instant, "这是第一页！！！", Toast.LENGTH_LONG).show();
				}else{
					FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename", ""+nextscenenum1);
					if(StartDiyHighActivityUtils.getInstant().isLocial(mTEMP_STYLE_FILE+"s"+nextscenenum1+".so")){
						System.out.println("prevscene 进入到第 "+ nextscenenum1+" 场景");
						title_text.setText("预览编辑第"+nextscenenum1+"页");
						Cocos2dxLocalStorage.init("jsb.sqlite", "data");
						Cocos2dxLocalStorage.setItem("what", "restart");
						Cocos2dxLocalStorage.setItem("BGPath", "model/"+getspectacleSoInfo(nextscenenum1).bg);
						Cocos2dxLocalStorage.setItem("StylePath", "recorder/temp/style/s");
						Cocos2dxLocalStorage.setItem("scenename", ""+nextscenenum1);
						play_btn.setBackgroundResource(R.mipmap.diyhigh_play);
						Cocos2dxHelper.callCocos();
					}else{
						initializeSceneData(nextscenenum1);
					}
				}
				
				break;
			// Next page, limited to eight pages. If the template index lists fewer pages than the
			// target, nextDialog offers to add one; for example, with 3 entries, moving from page
			// 3 to 4 opens the dialog. Otherwise the target opens like the previous page. isnext
			// is set first, so a load through initializeSceneData treats the page as new.
			case SET_NEXTSCENE:
				String nextmessage = (String) msg.obj;
				FileStorageSD.saveFileString(mTEMP_STYLE_FILE +"s"+scenename+".so", nextmessage);
				ArrayList<DiyHighSpectacleSoInfo> fatherList = new ArrayList<DiyHighSpectacleSoInfo>();
				fatherList = StartDiyHighActivityUtils.getInstant().getSpectacleSo(mTEMP_FILE + indexsofile);
				int nextscenenum = Integer.parseInt(scenename) + 1;
				// From page 8 the target is 9, which is rejected; from page 7 the target is 8,
				// which is allowed.
				if(nextscenenum >= 9){
					Util.toastMessage(DiyHighActivity.this, "当前模版最多支持8个页！！！");
				}else{
					if(fatherList!=null && fatherList.size()<nextscenenum){
						nextDialog();
					}else{
						isnext = true;
						if(StartDiyHighActivityUtils.getInstant().isLocial(mTEMP_STYLE_FILE+"s"+nextscenenum+".so")){
							isnext = false;
							FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename", nextscenenum+"");
							// Template entries are numbered from 0, so page n uses entry n - 1.
							DiyHighSpectacleSoInfo spectacleSoInfo = fatherList.get(nextscenenum-1);
							System.out.println("nextscene 进入到第 "+ nextscenenum+" 场景");
							title_text.setText("预览编辑第"+nextscenenum+"页");
							Cocos2dxLocalStorage.init("jsb.sqlite", "data");
							Cocos2dxLocalStorage.setItem("what", "restart");
							Cocos2dxLocalStorage.setItem("BGPath", "model/"+spectacleSoInfo.bg);
							Cocos2dxLocalStorage.setItem("StylePath", "recorder/temp/style/s");
							Cocos2dxLocalStorage.setItem("scenename", ""+nextscenenum);
							play_btn.setBackgroundResource(R.mipmap.diyhigh_play);
							Cocos2dxHelper.callCocos();
						}else{
							initializeSceneData(nextscenenum);
						}
					}
				}
				break;
			// Photo request. If the page takes no photos, a toast is shown. Otherwise the page's
			// state is saved and photo selection opens with from 10011.
			case 1000:{
				String choosemessage = (String) msg.obj;
				int perfectPic = StartDiyHighActivityUtils.getInstant().prefectPicNum(mTEMP_STYLE_FILE, scenename+"");
				if(perfectPic == 0){
					Util.toastMessage(DiyHighActivity.this, "当前页不可添加照片，请到下一页再添加照片。");
				}else{
					FileStorageSD.saveFileString(mTEMP_STYLE_FILE +"s"+scenename+".so", choosemessage);
					Intent intent = new Intent(instant, DiyHighPhotoCategoryActivity.class);
					intent.putExtra("from", 10011);
					startActivity(intent);
				}
				break;
			}
			// Widget deletion. msg.obj is the widget's index as a decimal string; its row is
			// removed if found, the highlight preference is reset, and both adapters refresh.
			case SET_SHOWWIDGET:
				int index = Integer.parseInt((String)msg.obj);
				int num = getlistindex(index);
				FileStorageXML.saveXmlFile(instant, "DiyHigh", "ishighline", -1);
				if(num != -1){
					styleList.remove(num);
				}
				mHorizonAdapter.notifyDataSetChanged();
			    mActionAdapter.notifyDataSetChanged();
				break;
			case SET_ADDWIDGET:
	    		String sprite = (String)msg.obj;
	    		sddsprite(sprite);
				break;
			case SET_SHOWWHAT:
				String showsprite = (String) msg.obj;
				showwhatsprite(showsprite);
				break;
			// List refresh after a page is created. The list is reloaded from the style file of
			// the page stored at this moment, and both adapters are rebuilt on it. runOnUiThread
			// runs the Runnable immediately when it is already on the main thread.
			case SET_FLUSHLIST:
				final String scenename1 = FileStorageXML.readXmlFile(instant,"DiyMV", "nowscenename", "");
				instant.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						styleList.clear();
						System.out.println("the new path = "+mTEMP_STYLE_FILE+ "s"+scenename1+".so");
						styleList = StartDiyHighActivityUtils.getInstant().getStyleSo(mTEMP_STYLE_FILE+ "s"+scenename1+".so", 3);
						if(styleList!=null){
							mHorizonAdapter = new HorizonAdapter(instant, styleList,scenename,handler,mRecyclerView,DiyHighActivity.this);
					        mRecyclerView.setAdapter(mHorizonAdapter);  
					        mActionAdapter = new ActionRecycleViewAdapter(instant, styleList,scenename,DiyHighActivity.this);
						    action_recycleview.setAdapter(mActionAdapter);  
						}
					}
				});
				break;
			
			// Plays the current page: the state is saved, then LookAllTempFile starts for this
			// page with handler, so its messages arrive in handler.
			case SET_RUNACTION1:
				String runmessage1 = (String) msg.obj;
				FileStorageSD.saveFileString(mTEMP_STYLE_FILE +"s"+scenename+".so", runmessage1);
				new LookAllTempFile(handler, instant, scenename).start(); 
				break;
			// Play icon sync: "0" shows the play icon and any other value shows the stop icon; the
			// highlight preference is reset in both cases.
			case SET_STOP_PLAY:
				FileStorageXML.saveXmlFile(DiyHighActivity.this, "DiyHigh", "ishighline", -1);
				String message = (String) msg.obj;
				if(message.equals("0")){
					play_btn.setBackgroundResource(R.mipmap.diyhigh_play);
				}else{
					play_btn.setBackgroundResource(R.mipmap.diyhigh_stop);
				}
				break;
			// Upload. If the engine sent no payload, it is read again from the store; it is saved
			// to the page file before the confirm dialog appears.
			case SET_UPLOAD:
				String nextmessage3 = (String) msg.obj;
				if(nextmessage3 == null || nextmessage3.length() == 0){
		    		Cocos2dxLocalStorage.init("jsb.sqlite", "data");//获取桌面持久化数据
		    		nextmessage3 = Cocos2dxLocalStorage.getItem("message");	
		    	}
				FileStorageSD.saveFileString(mTEMP_STYLE_FILE +"s"+scenename+".so", nextmessage3);
				new UpLoadSureDialog(handler,instant,"").dialogShow();
				break;
			// Preview of all pages: works like the current-page play, but LookAllTempFile gets an
			// empty page name.
			case SET_LOOKALL:
				String nextmessage4 = (String) msg.obj;
				FileStorageSD.saveFileString(mTEMP_STYLE_FILE +"s"+scenename+".so", nextmessage4);
				new LookAllTempFile(handler, instant, "").start(); 
				break;
			// Stops a preview. It restores the button pair changed by handler's 30001 case,
			// checking the whole-album flag first, then clears the temp file directory.
			case SET_STOPLOOKALL:
				if(IS_PLAY_ALL_SCENE){
					lookall.setVisibility(View.VISIBLE);
					stopall.setVisibility(View.GONE);
					IS_PLAY_ALL_SCENE = false;
				}else if(IS_PLAY_SINGLE_SCENE){
					play_btn.setVisibility(View.VISIBLE);
					stop_btn.setVisibility(View.GONE);
					IS_PLAY_SINGLE_SCENE = false;
				}
				FileHelper.getIntance().deleteTemp(mTEMP_TEMP_FILE); 
				break; 
			// Shown when the engine reports that it is still playing; the dialog's only button
			// closes it.
			case SET_ISRUNING:
				NormalDialogTo mDialogTo = new NormalDialogTo(DiyHighActivity.this);
				mDialogTo.setMessage("请停止播放在进行其他操作！");
				mDialogTo.setTitle("温馨提示");
				mDialogTo.setNegativeButton("确定", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialogTo.dismiss();
						
					}
				});
				break;
			// Video: the page's state is saved before VideoInBfAfActivity opens.
			case SET_VIDEO:
				String nextmessage5 = (String) msg.obj;
				FileStorageSD.saveFileString(mTEMP_STYLE_FILE +"s"+scenename+".so", nextmessage5);
				startActivity(new Intent(instant,VideoInBfAfActivity.class));
				break;
			default:
				break;
			}
		}
    	
    };
	@Override
	protected void onResume() {
		System.out.println("onresume();");
		super.onResume();
	}
    
    
   /**
    * Returns the template entry for a page numbered from 1. The index file is copied into the temp
    * directory if it is not already there, then parsed, and entry page - 1 is returned, so page 1
    * is element 0. The page must not exceed the number of parsed entries.
    */
   private DiyHighSpectacleSoInfo getspectacleSoInfo(int scenename){
	   ArrayList<DiyHighSpectacleSoInfo> fatherList = new ArrayList<DiyHighSpectacleSoInfo>();
	   DiyHighSpectacleSoInfo spectacleSoInfo = new DiyHighSpectacleSoInfo();
   	   if(!StartDiyHighActivityUtils.getInstant().isLocial(mTEMP_FILE  + indexsofile)){
       		FileHelper.getIntance().copyFile(mCOMIC_MODEL+indexsofile, mTEMP_FILE  + indexsofile);
       	}
		fatherList = StartDiyHighActivityUtils.getInstant().getSpectacleSo(mTEMP_FILE  + indexsofile);
		spectacleSoInfo = fatherList.get(scenename-1);
		return spectacleSoInfo;
    }

	/**
	 * Matches the page's photo entries to the photos chosen for it. The chosen files in the page's
	 * folder are counted, and replacePic gives the number the page needs. With enough photos,
	 * addSoPicItem writes them into the style. With too few, minusSoPicItem runs, and if it
	 * returns false, existing photos are copied to fill the gap.
	 */
	private void isprefectPic(){
		String scenename = FileStorageXML.readXmlFile(instant,"DiyMV", "nowscenename", "0");
		ArrayList<String> choosepiclist = new ArrayList<String>();
		choosepiclist = DiyHelper.getIntance().getlocialFile(mDIY_FILE + scenename );
		int choosePicNum = choosepiclist.size();
		int prefectPicNum = StartDiyHighActivityUtils.getInstant().replacePic( mTEMP_STYLE_FILE,scenename,choosePicNum);
		if(choosePicNum >= prefectPicNum){
			StartDiyHighActivityUtils.getInstant().addSoPicItem(mTEMP_STYLE_FILE, choosepiclist, scenename);
		}else{
			if(StartDiyHighActivityUtils.getInstant().minusSoPicItem(instant,scenename)){
			}else{
				// Copies files from the start of the folder into the missing slots: with 2 chosen
				// and 5 needed, files 0, 1 and 2 are copied to 2, 3 and 4.
				for (int i = 0; i < prefectPicNum - choosePicNum; i++) {
					int newname = i + choosePicNum;
					FileHelper.getIntance().copyFile(mDIY_FILE  + scenename+ "/" +  i, mDIY_FILE  + scenename + "/" + newname);
				}
			}
		}
	}
	
	/**
	 * Linear search that maps a widget's index value to its row in styleList; it returns the first
	 * match, or -1 when there is none.
	 */
	private int getlistindex(int showindex){
		int index = -1;
		for (int i = 0; i < styleList.size(); i++) {
			if(styleList.get(i).index == showindex){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Asks before adding a page. Confirming raises the stored page number by one and opens the
	 * background chooser with type 1102; cancelling only closes the dialog.
	 */
	private void nextDialog(){
		final NormalDialog mDialog = new NormalDialog(instant);
		mDialog.setMessage(R.string.jm_next_page_message_str);
		mDialog.setTitle(R.string.jm_prompt_tips_str);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setPositiveButton(R.string.jm_sure_str,
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String scenename = FileStorageXML.readXmlFile(instant,"DiyMV", "nowscenename", "0");
						final int newscenename = Integer.parseInt(scenename)+1;
						Intent intent = new Intent(instant, DiyHighBGChooseOneActivity.class);
						FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename", ""+newscenename);
						intent.putExtra("type", 1102);
						mDialog.dismiss();
						startActivity(intent);
					}
		});
		mDialog.setNegativeButton(R.string.jm_cancel_str,
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mDialog.dismiss();
					}
				});
	}
	
	/**
	 * Stores which row is getting an action, then widens action_choose_layout from 0 to the full
	 * screen width over 320 ms; the animation is started on the clicked view.
	 */
	@Override
	public void ActionShow(int position, View v) {
		stylelistPosition = position;
		WidthResizeAnimation animation = new WidthResizeAnimation(action_choose_layout);
		animation.setParams(0,dm.widthPixels);
		animation.setDuration(320);
		v.startAnimation(animation);
	}
	
	/**
	 * Closes the chooser and applies the chosen action. It copies the action's ac and name into
	 * the saved row, then sends the engine a "runaction" command with the widget's index and
	 * timing keys. stylelistPosition is reset to 0 at the end, so ActionShow must run before each
	 * call.
	 */
	@Override
	public void ActionDismess(int position, View v) {
		WidthResizeAnimation animation = new WidthResizeAnimation(action_choose_layout);
		animation.setParams(dm.widthPixels,0);
		animation.setDuration(320);
		v.startAnimation(animation);
		
		DiyHighStyleInfo mDiyHighStyleInfo = new DiyHighStyleInfo();
		ActionInfo mActionInfo = new ActionInfo();
		mActionInfo = actionlist.get(position);
		mDiyHighStyleInfo = styleList.get(stylelistPosition);
		mDiyHighStyleInfo.ac = mActionInfo.ac;
		mDiyHighStyleInfo.acname = mActionInfo.name;
		styleList.set(stylelistPosition, mDiyHighStyleInfo);
		// getprogresstimer decides from ac whether the extra keys are sent; only "1" adds
		// direction and midpoint values.
		String progresstimer = StartDiyHighActivityUtils.getInstant().getprogresstimer(mDiyHighStyleInfo.ac);
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("prepath", mPRE_PATH);
        Cocos2dxLocalStorage.setItem("what", "runaction");
        Cocos2dxLocalStorage.setItem("ac", mDiyHighStyleInfo.ac);
        Cocos2dxLocalStorage.setItem("actime",  "");
        Cocos2dxLocalStorage.setItem("dytime", "");
        Cocos2dxLocalStorage.setItem("progresstimer", progresstimer);
        Cocos2dxLocalStorage.setItem("runaction", "flase");
        Cocos2dxLocalStorage.setItem("index", mDiyHighStyleInfo.index+"");
        Cocos2dxLocalStorage.setItem("acname", mDiyHighStyleInfo.acname);
        if(progresstimer.equals("1")){
        	Cocos2dxLocalStorage.setItem("progresstimerType", mActionInfo.progresstimerType+"");
            Cocos2dxLocalStorage.setItem("reverseDirection", mActionInfo.reverseDirection+"");
            Cocos2dxLocalStorage.setItem("direction", mActionInfo.direction+"");
            Cocos2dxLocalStorage.setItem("movedirection",mActionInfo.movedirection+"");
            Cocos2dxLocalStorage.setItem("midpointx", mActionInfo.midpointx+"");
            Cocos2dxLocalStorage.setItem("midpointy", mActionInfo.midpointy+"");
        }
        Cocos2dxHelper.callCocos();
        mActionAdapter.notifyDataSetChanged();
		stylelistPosition = 0;
	}

	/**
	 * Shrinks the action list to midSlop, starting from highSlop if it is fully open and from
	 * midSlop otherwise, and points the arrow up.
	 */
	@Override
	public void ActionMid(int position, View v) {
		RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) action_layout.getLayoutParams();
		int start = 0;
		if(p.height == highSlop){
			start = highSlop;
		}else{
			start = midSlop;
		}
		HeightResizeAnimation animation = new HeightResizeAnimation(action_layout);
		animation.setParams(start,midSlop);
		animation.setDuration(320);
		v.startAnimation(animation);
		arrawImageView.setImageDrawable(getResources().getDrawable(R.mipmap.arraw_top));	
	}
	/**
	 * Type 1 opens text editing for the given text; if the bottom panel is already showing, the
	 * text panels are cleared first so they are rebuilt from empty. Any other type closes the
	 * bottom panel and clears all its child layouts, unless the function pager is already visible.
	 */
	@Override
	public void Viewchange(String text, int type) {
		if(type == 1){
			if(all_butoms.getVisibility() == View.VISIBLE){
				textcolorsetLayout.removeAllViews();
				settextLayout.removeAllViews();
			}
			CocosAddWidget.getIntance(instant).addTextColor(textcolorsetLayout, settextLayout,text,10002);
			cartoonLayout.setVisibility(View.GONE);
			all_functions.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.GONE);
			textsetLayout.setVisibility(View.VISIBLE);
			widgetLayout.setVisibility(View.VISIBLE);
			all_butoms.setVisibility(View.VISIBLE);
		}else{
			if(all_functions.getVisibility() != View.VISIBLE){
				action.removeAllViews();
			    rangeLayout.removeAllViews();
			    widgetLayout.removeAllViews();
			    emoiconLayout.removeAllViews();
			    textcolorsetLayout.removeAllViews();
			    settextLayout.removeAllViews();
			    cartoonLayout.removeAllViews();
			    all_butoms.setVisibility(View.GONE);
			    all_functions.setVisibility(View.VISIBLE);
			 
			}
		}
	}
	
	/**
	 * 底部功能按钮的监听事件
	 */
	class DisplayListener implements OnClickListener {

		/**
		 * Sends the "runallactionsaveso" command. Like the other engine listeners here, it only
		 * writes "what" and calls callCocos; any reply comes back through GetCocosMessage.
		 */
		@Override
		public void onClick(View v) {
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what", "runallactionsaveso");
			Cocos2dxHelper.callCocos();
		}

	}
	
	class PrevSceneListener implements OnClickListener {

		/**
		 * Only requests the page change; the switch itself happens in handler2's SET_PREVSCENE
		 * case after the engine replies.
		 */
		@Override
		public void onClick(View v) {
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");//获取桌面持久化数据
			Cocos2dxLocalStorage.setItem("what", "toprevscene");	
			Cocos2dxHelper.callCocos();
		}
	}
	class NextSceneListener implements OnClickListener {

		/**
		 * Only requests the page change; the eight-page limit and the new-page dialog are handled
		 * in handler2's SET_NEXTSCENE case.
		 */
		@Override
		public void onClick(View v) {
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");//获取桌面持久化数据
			Cocos2dxLocalStorage.setItem("what", "tonextscene");	
			Cocos2dxHelper.callCocos();
		}
	}
	class LookallListener implements OnClickListener {

		/**
		 * Asks the engine to preview all pages; the reply becomes SET_LOOKALL, which saves the
		 * page and starts LookAllTempFile.
		 */
		@Override
		public void onClick(View v) {
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");//获取桌面持久化数据
			Cocos2dxLocalStorage.setItem("what", "lookall");	
			Cocos2dxHelper.callCocos();
		}
	}
	class StopLookallListener implements OnClickListener {

		/**
		 * Unlike the other listeners, this calls Cocos2dxHelper.stoplookall instead of callCocos.
		 */
		@Override
		public void onClick(View v) {
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");//获取桌面持久化数据
			Cocos2dxLocalStorage.setItem("what", "stoplookall");	
			Cocos2dxHelper.stoplookall();
		}
	}
	
	class DelScene implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Counts the files in the temp style directory and refuses to delete the last one.
			// Otherwise, after confirmation, DelSceneUtil is started with the stored current page
			// and title_text.
			ArrayList<String> templatelist = new ArrayList<String>();
			templatelist = DiyHelper.getIntance().getlocialFile(mTEMP_FILE + "style/");
			if(templatelist.size() == 1){
				final NormalDialogTo mNormalDialogTo = new NormalDialogTo(instant);
				mNormalDialogTo.setMessage("当前页就剩一个无法删除！");
				mNormalDialogTo.setTitle("警告");
				mNormalDialogTo.setNegativeButton("确定", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mNormalDialogTo.dismiss();
					}
				});
			}else{
				final NormalDialog mDialog = new NormalDialog(instant);
				mDialog.setMessage("是否确定删除当前场景？");
				mDialog.setTitle(R.string.jm_prompt_tips_str);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.setNegativeButton(R.string.jm_cancel_str,
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mDialog.dismiss();
							}
						});
				mDialog.setPositiveButton(R.string.jm_sure_str,
						new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								String scenename = FileStorageXML.readXmlFile(instant, "DiyMV", "nowscenename", "0");
								DelSceneUtil mDelSceneUtil = new DelSceneUtil( scenename,instant,title_text);
								mDelSceneUtil.start();
								mDialog.dismiss();
							}
				});
			
			}
			
		}

	}
	
	
	class ActionListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Loads the action catalogue in GetActionTask. waitDialog is created before execute,
			// so onPostExecute can close it on every outcome.
			GetActionTask mTask = new GetActionTask(v);
			waitDialog = new WaitDialog(instant);
			waitDialog.setMessage(R.string.jm_loading_action_dialog_str);
			mTask.execute(new String[] {
					Util.GetRightUrl("jmcomicv2/v2/appclient/data_infos.json?aid=200902", DiyHighActivity.this)});
		}

	}
	
	

	class BGListener implements OnClickListener {
		/**
		 * 1101 replaces the page's style after a warning that the background is kept; 1100 opens
		 * the chooser directly. In both cases the code is passed as the Intent's "type" extra.
		 */
		private int types;
		
		public BGListener(int types){
			this.types = types;
		}

		@Override
		public void onClick(View v) {
			if(types == 1101){
				final NormalDialog normalDialogTo = new NormalDialog(instant);
				normalDialogTo.setTitle(R.string.jm_prompt_tips_str);
				normalDialogTo.setMessage("使用此功能后，本页的原有样式将会替换为新的样式，但背景会保留，是否确定替换？");;
				// In this dialog the negative button goes ahead with the replacement, and the
				// positive button only closes the dialog.
				normalDialogTo.setNegativeButton("我坚决要换",  new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(instant, DiyHighBGChooseOneActivity.class);
						intent.putExtra("type", 1101);
						normalDialogTo.dismiss();
						startActivity(intent);
					}
				});
				normalDialogTo.setPositiveButton("我还是不换了",  new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						normalDialogTo.dismiss();
					}
				});
			}else if(types == 1100){
				Intent intent = new Intent(instant, DiyHighBGChooseOneActivity.class);
				intent.putExtra("type", 1100);
				startActivity(intent);
			}
		}

	}
	
	
	class MusicListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Shows a notice first; only its button opens MagicMusicActivity with from 10000.
			final NormalDialogTo mNormalDialogTo = new NormalDialogTo(instant);
			mNormalDialogTo.setMessage("您所选择的音乐将会应用与之后所有的页，再次选择将会替换掉当前选择音乐！");
			mNormalDialogTo.setTitle("注意");
			mNormalDialogTo.setNegativeButton("知道了",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							mNormalDialogTo.dismiss();
							Intent intent = new Intent(instant,MagicMusicActivity.class);
							intent.putExtra("from", 10000);
							startActivity(intent);
						}
					});
		}

	}
	
    /**
     * Closes the bottom panel and clears its child layouts unless the bound view's id is
     * actionLayout's id. In this class it is only bound to back_rel, so the panel closes.
     */
    public class BackOnclickListener implements OnClickListener {
    	View view ; 
    	public BackOnclickListener(View view){
    		this.view = view;
    	}

		@Override
		public void onClick(View v) {
			if(view.getId() != R.id.actionLayout){
				action.removeAllViews();
			    rangeLayout.removeAllViews();
			    widgetLayout.removeAllViews();
			    emoiconLayout.removeAllViews();
			    textcolorsetLayout.removeAllViews();
			    settextLayout.removeAllViews();
			    cartoonLayout.removeAllViews();
			    all_butoms.setVisibility(View.GONE);
			    all_functions.setVisibility(View.VISIBLE);
			}
			 
		 }
    }
   
	
	class PictureListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Marks the engine as running and asks it for widget data. Here destory is called
			// before callCocos, which the other engine listeners do not do.
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("isRun", "true");
			Cocos2dxLocalStorage.setItem("what", "getwidgetmessage");
			Cocos2dxLocalStorage.destory();
			Cocos2dxHelper.callCocos();
		}

	}
	
	class TextListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Fills the text color, text setting and widget panels, then shows only the text and
			// widget panels inside the bottom panel and hides the function pager.
			CocosAddWidget.getIntance(instant).addTextColor(textcolorsetLayout, settextLayout,"",10002);
			CocosAddWidget.getIntance(instant).addWidget(widgetLayout,10002);
			cartoonLayout.setVisibility(View.GONE);
			all_functions.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.GONE);
			actionLayout.setVisibility(View.GONE);
			textsetLayout.setVisibility(View.VISIBLE);
			widgetLayout.setVisibility(View.VISIBLE);
			all_butoms.setVisibility(View.VISIBLE);
		}

	}

	class CartoonListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Both this listener and PlistListener fill cartoonLayout, so the cartoon and plist
			// panels share one layout. isFirst is passed unchanged here.
			CocosAddWidget.getIntance(instant).addCartoon(cartoonLayout, isFirst,10002);
			all_functions.setVisibility(View.GONE);
			textsetLayout.setVisibility(View.GONE);
			widgetLayout.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.GONE);
			actionLayout.setVisibility(View.GONE);
			cartoonLayout.setVisibility(View.VISIBLE);
			all_butoms.setVisibility(View.VISIBLE);
		}

	}
	
	class PlistListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Same layout and visibility changes as CartoonListener, but filled through addPlist.
			CocosAddWidget.getIntance(instant).addPlist(cartoonLayout, isFirst,10002);
			all_functions.setVisibility(View.GONE);
			textsetLayout.setVisibility(View.GONE);
			widgetLayout.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.GONE);
			actionLayout.setVisibility(View.GONE);
			cartoonLayout.setVisibility(View.VISIBLE);
			all_butoms.setVisibility(View.VISIBLE);
		}

	}
	
	class SubListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Fills the emoticon panel and shows it alone inside the bottom panel.
			CocosAddWidget.getIntance(instant).addEmoticon(emoiconLayout,10002);
			cartoonLayout.setVisibility(View.GONE);
			all_functions.setVisibility(View.GONE);
			textsetLayout.setVisibility(View.GONE);
			widgetLayout.setVisibility(View.GONE);
			actionLayout.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.VISIBLE);
			all_butoms.setVisibility(View.VISIBLE);
		}

	}
	
	class VideoListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Asks the engine for video data; its reply, type 1015, saves the page and opens the
			// video screen in handler2.
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what", "showvideomessage");
			Cocos2dxHelper.callCocos();
		}

	}
    
	class ViewMoveListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			System.out.println("ViewMoveListener");
			// Switches the action list between highSlop and midSlop. When fully open, it shrinks
			// to mid and the arrow points up; at any other height, it grows to full and the arrow
			// points down.
			RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) action_layout.getLayoutParams();
			int start = 0 , end =0 ;
			if(p.height == highSlop){
				start = highSlop;
			}else{
				start = midSlop;
			}
			if(p.height == highSlop){
				end = midSlop;
			}else{
				end = highSlop;
			}
			HeightResizeAnimation animation = new HeightResizeAnimation(action_layout);
			animation.setDuration(320);
			animation.setParams(start, end);
			arg0.startAnimation(animation);
			if(start>end){
				arrawImageView.setImageDrawable(getResources().getDrawable(R.mipmap.arraw_top));
			}else{
				arrawImageView.setImageDrawable(getResources().getDrawable(R.mipmap.arraw_bottom));
			}
			
		}
		
	}
	
	class ViewCloseListener implements OnClickListener{

		private LinearLayout mLayout;
		int type ;
		public ViewCloseListener(int type , LinearLayout mLayout){
			this.type = type;
			this.mLayout = mLayout;
		}
		
		@Override
		public void onClick(View arg0) {
			System.out.println("ViewCloseListener");
			int start , end;
			// Type 0 collapses the action list's height to lowSlop and makes it unclickable. Any
			// other type collapses the chooser's width from the full screen width and clears
			// stylelistPosition.
			if(type == 0){
				RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) mLayout.getLayoutParams();
				if(p.height == highSlop){
					start = highSlop;
				}else{
					start = midSlop;
				}
				end = lowSlop;
				HeightResizeAnimation animation = new HeightResizeAnimation(mLayout);
				animation.setDuration(320);
				animation.setParams(start, end);
				arg0.startAnimation(animation);
				mLayout.setClickable(false);
				arrawImageView.setImageDrawable(getResources().getDrawable(R.mipmap.arraw_top));
			}else{
				start = widthSlop;
				end = lowSlop;
				WidthResizeAnimation animation = new WidthResizeAnimation(mLayout);
				animation.setDuration(320);
				animation.setParams(start, end);
				arg0.startAnimation(animation);
				stylelistPosition = 0;
			}
		}
		
	}
	
	/**
	 * Fetches the action list off the main thread. On success it fills the chooser grid and opens
	 * the action list to full height; on any failure it closes the wait dialog and shows a toast.
	 */
	class GetActionTask extends AsyncTask<String, Integer, String>{
		private View v;
		public GetActionTask(View v){
			this.v = v;
		}
		@Override
		protected String doInBackground(String... params) {
			RemoteManager dataManager = new RemoteManager();
			// getRemoteData receives 5 and the URL; a null result is handled in onPostExecute.
			return dataManager.getRemoteData(5, params);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result == null){
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				Toast.makeText(instant, "网络链接失败，请检查网络！！！", Toast.LENGTH_LONG).show();
			}else{
				try {
					JSONObject jSonObject = new JSONObject(result);
					// A code of 0 counts as a server failure. A response that is not JSON is still
					// passed to getActionMessage.
					int code = jSonObject.getInt("code");
					if (code == 0) {
						if (waitDialog != null) {
							waitDialog.dismiss();
						}
						Toast.makeText(instant, "服务器数据加载失败！！！", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				actionlist = GetActionMessage.getInstant().getActionMessage(result);
				if(actionlist.size() != 0){
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
				    // mActionAdapter is created by the page load paths, so this refresh expects a
				    // page to have been loaded.
				    mActionAdapter.notifyDataSetChanged();
					mGridAdapter = new GridRecycleViewAdapter(actionlist,instant,DiyHighActivity.this);
				    action_choose_recyclesview.setAdapter(mGridAdapter);
				    
				    // Opens the list from lowSlop to highSlop, the full height computed in init3,
				    // and turns clicks back on after ViewCloseListener turned them off.
				    int start = lowSlop , end = highSlop;
				    HeightResizeAnimation animation = new HeightResizeAnimation(action_layout);
			    	animation.setDuration(320);
			    	animation.setParams(start, end);
			    	v.startAnimation(animation);
			    	action_layout.setClickable(true);
					arrawImageView.setImageDrawable(getResources().getDrawable(R.mipmap.arraw_bottom));
				}else{
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
					Toast.makeText(instant, "服务器数据加载失败！！！", Toast.LENGTH_LONG).show();
				}
			}

		}

	}

}
