/*
 * Builds the bottom editing toolbar for a Cocos2d-x editor and exchanges requests with the other
 * side through the shared Cocos2dxLocalStorage store. showControlView inflates the toolbar into
 * the host layout. It fills four panels from image folders on external storage: text boxes, colour
 * swatches with a text input, stickers, and animations. The operation buttons switch which panel
 * is visible. Clicking a thumbnail or a swatch writes a "what" key, a payload and isRun="true" to
 * the store. In the other direction, a timer started in the constructor polls every 200 ms for a
 * "Bwhat" flag and passes matching requests to a Handler that opens the text or sticker panel.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.LoadCartoonActivity;
import com.norrorix.album.store.bean.CartoonPlayInfo;
import com.norrorix.album.store.db.DiyCartoonDao;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	第一级底部布局控件，CocosActivity显示
 */
public class ControlPSActivity {
	   /**
	    * Shared instance used by getIntance. The public constructor can still create further
	    * instances that are not stored here.
	    */
	   public static ControlPSActivity intance;
	   /**
	    * Creates the instance on the first call only. Later calls return it unchanged and ignore
	    * their layout, activity and metrics arguments, so the first caller's Activity is kept for
	    * the life of the process.
	    */
	   public static ControlPSActivity getIntance(RelativeLayout mineLayout,Activity activity,DisplayMetrics dm){
		   if(null == intance){
			   intance = new ControlPSActivity(mineLayout,activity,dm);
		   }
		   return intance;
	   }
	   private RelativeLayout mainLayout;  //MianLayout
	   private LinearLayout butomLayout;   //CocoActivity的中间布局，可以添加控件编辑的布局
	   private RelativeLayout butomRelativeLayout; //CocoActivity底部布局，可以添加按钮
	   private Activity activity;  //传入的activity
	   private DisplayMetrics dm;
	   private LinearLayout operationLayout; //操作Layout，放置文字、文本框、贴纸、动画按钮
	   private HorizontalScrollView hScrollView;
	   /**
	    * Strip holding the four content panels; setHscrolLayoutVisible shows or hides it.
	    */
	   private LinearLayout hscrolLayout;    
	   private LinearLayout widgetLayout;  //文本框布局
	   private LinearLayout textcolorsetLayout; //文字颜色控件布局
	   private LinearLayout settextLayout; //输入文字布局
	   private LinearLayout textsetLayout; //文字控件以及输入框布局
	   private LinearLayout emoiconLayout; //贴纸布局
	   private LinearLayout cartoonLayout; //动画布局
	   /**
	    * Daemon timer (created with true) that runs runTimerTask; it keeps polling until closeRun
	    * cancels it.
	    */
	   private Timer timer; 
	   /**
	    * Handler message sent when the store reports message "settext" with types "2"; it opens
	    * the text panel and fills the input.
	    */
	   private static final int  SET_TEXT = 1001;
	   private EditText et;                //输入文字的控件
	   /**
	    * Handler message sent when the store reports message "settext" with types "1"; it only
	    * opens the sticker panel.
	    */
	   private static final int  SET_TIEZHI = 1002;
	   /**
	    * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	    * constructs this object. Messages from the timer thread are handled there, which lets
	    * handleMessage touch views.
	    */
	   private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Each case shows the panel strip and hides every content panel but one. Both
				// cases use panels assigned in showControlView, so a message arriving before that
				// call would find them null.
				switch (msg.what) {
				case SET_TEXT:
					setHscrolLayoutVisible(1);
					widgetLayout.setVisibility(View.GONE);
					emoiconLayout.setVisibility(View.GONE);
					cartoonLayout.setVisibility(View.GONE);
					textsetLayout.setVisibility(View.VISIBLE);
					// The text is shown exactly as read from the store, without URL-decoding.
					et.setText(msg.obj.toString());
					break;
				case SET_TIEZHI:
					setHscrolLayoutVisible(1);
					widgetLayout.setVisibility(View.GONE);
					textsetLayout.setVisibility(View.GONE);
					cartoonLayout.setVisibility(View.GONE);
					emoiconLayout.setVisibility(View.VISIBLE);
					break;
				}
			}
	   };
	   /**
	    * Stops polling permanently; a cancelled Timer cannot be rescheduled, so a new instance
	    * would be needed to poll again.
	    */
	   public void closeRun(){
		   timer.cancel();
	   }
	   public ControlPSActivity(RelativeLayout mineLayout,Activity activity,DisplayMetrics dm){
		   this.mainLayout = mineLayout;
		   this.activity = activity;
		   this.dm = dm;
		   // Placeholder input so et is never null before showControlView; addTextColor replaces
		   // it with the input that is actually shown.
		   et = new EditText(activity);
		   timer = new Timer(true);
		   runTimerTask timerTask = new runTimerTask();
		   // First run starts immediately, then repeats every 200 ms on the timer thread.
		   timer.schedule(timerTask, 0, 200);
	   }
	   
	   /**
	    * One poll of the store. The "Bwhat" flag is a one-shot handshake: it is reset to "false"
	    * before the payload is read, so each "true" is acted on once.
	    */
	   private class runTimerTask extends TimerTask{
		@Override
		public void run() {
			Message msg = new Message();
		    // getItem2 is used without init; the value is expected to be non-null, since equals is
		    // called on it directly.
		    String Bwhat = Cocos2dxLocalStorage.getItem2("Bwhat");
		    if(Bwhat.equals("true")){
		    	Cocos2dxLocalStorage.setItem2("Bwhat", "false");
		    	String message = Cocos2dxLocalStorage.getItem2("message");
		    	String types = Cocos2dxLocalStorage.getItem2("types");
		    	System.out.println("message = "+ message + "; types = "+types);
		    	// Only message "settext" is recognised. Types "2" carries text in the "text" key,
		    	// types "1" carries nothing, and any other combination is dropped after the flag
		    	// has been reset.
		    	if(message.equals("settext")&& types.equals("2")){
		    		String text = Cocos2dxLocalStorage.getItem2("text");
		    		System.out.println("设置文字；" + "text = " + text);
		    		msg.what = SET_TEXT;
		    		msg.obj = text;
				    // Posts to the Handler, which applies the result on its own thread instead of
				    // touching views from the timer thread.
				    handler.sendMessage(msg);
		    	}else if(message.equals("settext")&& types.equals("1")){
		    		msg.what = SET_TIEZHI;
		    		handler.sendMessage(msg);
		    	}
		    }
		}
	   }
	   
	   
	   
	   
	   /**
	    * Must be called once, after construction and before any polled request. It assigns every
	    * panel field that the Handler and the listeners use, and a second call would add a second
	    * toolbar.
	    */
	   public void showControlView(){
		    butomRelativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_editpicture, null);
			mainLayout.addView(butomRelativeLayout); //添加底部button布局到mainLayout中
			
			// Full screen width by 100 dp, pinned to the bottom. At density 2.0 on a
			// 1080-pixel-wide screen this gives 1080 × 200 pixels.
			RelativeLayout.LayoutParams hscrol_buttom = new RelativeLayout.LayoutParams(
					dm.widthPixels, (int) (100 * dm.density));
			hscrol_buttom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			butomRelativeLayout.setLayoutParams(hscrol_buttom);  //设置底部布局的位置和大小
			
			
			butomLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.butomLayout);
			operationLayout = (LinearLayout) butomRelativeLayout
					.findViewById(R.id.downline);
			hScrollView = (HorizontalScrollView) butomRelativeLayout.findViewById(R.id.horizontalScrollView1);
			hscrolLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.upline);
			widgetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.widgetLayout);
			textcolorsetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.textcolorsetLayout);
			settextLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.settextLayout);
			textsetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.textsetLayout);
			emoiconLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.emoiconLayout);
			cartoonLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.cartoonLayout);
			// The text, sticker and animation panels start hidden; widgetLayout is left in its
			// inflated visibility.
			textsetLayout.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.GONE);
			cartoonLayout.setVisibility(View.GONE);
			addWidget(); //添加文本框布局上的控件
			addOperation();
			// addTextColor must run here, because it creates the EditText that SET_TEXT later
			// fills.
			addTextColor();
			addEmoticon();
			addCartoon();
		}
	   
	   /**
	    * Adds four equal tabs, each a quarter of the screen width and 30 dp high. On a 1080-pixel
	    * screen that is 270 pixels each. Every tab's listener shows one panel.
	    */
	   public void addOperation() {
			LinearLayout.LayoutParams fbtnLps = new LinearLayout.LayoutParams(
					dm.widthPixels / 4, (int) (30 * dm.density));
			// textSet0 is configured here but is never added to a layout or given a listener.
			TextView textSet0 = new TextView(activity);
			textSet0.setId(15);
			textSet0.setText("取消");
			textSet0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textSet0.setTextColor(Color.GREEN);
			textSet0.setLayoutParams(fbtnLps);
			textSet0.setGravity(Gravity.CENTER);
			TextView textSet = new TextView(activity);
			textSet.setId(11);
			textSet.setText("文字");
			textSet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textSet.setTextColor(Color.RED);
			textSet.setLayoutParams(fbtnLps);
			textSet.setGravity(Gravity.CENTER);
			operationLayout.addView(textSet);
			textSet.setOnClickListener(new TextSetListener());
			
			TextView textbox = new TextView(activity);
			textbox.setId(12);
			textbox.setText("文本框");
			textbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textbox.setTextColor(Color.RED);
			textbox.setLayoutParams(fbtnLps);
			textbox.setGravity(Gravity.CENTER);
			operationLayout.addView(textbox);
			textbox.setOnClickListener(new TextboxListener());
			
			TextView emoicon = new TextView(activity);
			emoicon.setId(13);
			emoicon.setText("贴纸");
			emoicon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			emoicon.setTextColor(Color.RED);
			emoicon.setLayoutParams(fbtnLps);
			emoicon.setGravity(Gravity.CENTER);
			operationLayout.addView(emoicon);
			emoicon.setOnClickListener(new EmocionListener());
			
			
			TextView textSet3 = new TextView(activity);
			textSet3.setId(14);
			textSet3.setText("动画");
			textSet3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textSet3.setTextColor(Color.RED);
			textSet3.setLayoutParams(fbtnLps);
			textSet3.setGravity(Gravity.CENTER);
			operationLayout.addView(textSet3);
			textSet3.setOnClickListener(new CartoonListener());
		}
	   
	   /**
	    * Fills the text-box panel from one image folder. getDiskBitmap returns three parallel
	    * lists under "picList", "picName" and "bitmapSize", and the same index is used in all
	    * three.
	    */
	   public void addWidget() {
			Map<String,Object> map = DiyHelper.getIntance().getDiskBitmap("/mnt/sdcard/9man/mcomics/unit/textlabel/");
			ArrayList<Bitmap> list = new ArrayList<Bitmap>();
			list = (ArrayList<Bitmap>) map.get("picList");
			ArrayList<String> picName = new ArrayList<String>();
			picName = (ArrayList<String>) map.get("picName");
			ArrayList<Map<String,Object>> listSize = new ArrayList<Map<String,Object>>();
			listSize = (ArrayList<Map<String,Object>>) map.get("bitmapSize");
			
			
			// Walks from the last entry down to the first, so the views appear in reverse list
			// order. With 3 images, list entries 2, 1 and 0 are added in that order. The pass with
			// i == 0 does nothing.
			for (int i = list.size(); i >=0; i--) {
				if(i > 0){
					ImageView widget = new ImageView(activity);
					// Ids run from 101 upward here. addEmoticon and addCartoon use the same range,
					// so ids repeat across panels.
					widget.setId(i + 100);
					widget.setImageDrawable(activity.getResources().getDrawable(R.drawable.flower_btn_normal));
					// setImageBitmap replaces the placeholder drawable set on the line above.
					widget.setImageBitmap(list.get(i - 1));
					RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
							(int) (70 * dm.density), (int) (70 * dm.density));
					// Each thumbnail is 70 dp square with a 5 dp right margin and right/bottom
					// padding. At density 2.0 that is a 140-pixel tile.
					fbtnLps.rightMargin = (int) (5 * dm.density);
					widget.setLayoutParams(fbtnLps);
					widget.setPadding(0, 0, (int) (8 * dm.density), (int) (5 * dm.density));
					widgetLayout.addView(widget);
					String picname = picName.get(i-1);
					Map<String,Object> picSize = new HashMap<String,Object>(); 
					picSize = listSize.get(i-1);
					// The listener captures the file name and the size map of this image; both are
					// used when the image is placed.
					widget.setOnClickListener(new WidgetOnClickImpl(picname,picSize));
				}
			}
			
		}
	   
	   /**
	    * Same construction as addWidget, but for the sticker folder and sticker listeners. The
	    * loop stops at 1, so there is no idle pass.
	    */
	   public void addEmoticon() {
			Map<String,Object> map = DiyHelper.getIntance().getDiskBitmap("/mnt/sdcard/9man/mcomics/unit/label/");
			ArrayList<Bitmap> list = new ArrayList<Bitmap>();
			list = (ArrayList<Bitmap>) map.get("picList");
			ArrayList<String> picName = new ArrayList<String>();
			picName = (ArrayList<String>) map.get("picName");
			ArrayList<Map<String,Object>> listSize = new ArrayList<Map<String,Object>>();
			listSize = (ArrayList<Map<String,Object>>) map.get("bitmapSize");
			
			for (int i = list.size(); i > 0; i--) {
				ImageView widget = new ImageView(activity);
				widget.setId(i + 100);
				widget.setImageDrawable(activity.getResources().getDrawable(R.drawable.flower_btn_normal));
				widget.setImageBitmap(list.get(i - 1));
				RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
						(int) (70 * dm.density), (int) (70 * dm.density));
				fbtnLps.rightMargin = (int) (5 * dm.density);
				widget.setLayoutParams(fbtnLps);
				widget.setPadding(0, 0, (int) (8 * dm.density), (int) (5 * dm.density));
				emoiconLayout.addView(widget);
				String picname = picName.get(i-1);
				Map<String,Object> picSize = new HashMap<String,Object>();
				picSize = listSize.get(i-1);
				widget.setOnClickListener(new EmoticonOnClickImpl(picname,picSize));
			}
		}
	   
	   /**
	    * Builds one swatch per entry of the colour_table resource, then the text input and its
	    * confirm button. Color.parseColor throws on an entry it cannot parse.
	    */
	   public void addTextColor(){
		   String[] colorList = activity.getResources().getStringArray(R.array.color_table);
		   for(int i = 0;i<colorList.length;i++){
			   String mycolor = colorList[i];
			   RelativeLayout rel = new RelativeLayout(activity); 
			   rel.setId(i+200);
			   rel.setGravity(Gravity.CENTER_VERTICAL);
			   RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
						dm.widthPixels / 24, (int) (20 * dm.density));
			   rel.setLayoutParams(fbtnLps);
			   rel.setBackgroundColor(Color.parseColor(mycolor));
			   textcolorsetLayout.addView(rel);
			   // A touch listener is used instead of a click listener, so the colour is written on
			   // every touch event the swatch receives.
			   rel.setOnTouchListener(new TextColorListener(mycolor));
		   }
		   // Replaces the placeholder created in the constructor; from here on the Handler and
		   // InputTextListener use this instance.
		   et = new EditText(activity);
		   RelativeLayout.LayoutParams fbtnLps1 = new RelativeLayout.LayoutParams(
					dm.widthPixels/5*4, (int) (50 * dm.density));
		   et.setLayoutParams(fbtnLps1);
		   et.setHint("请输入文字");
		   settextLayout.addView(et);
		   Button btn = new Button(activity);
		   RelativeLayout.LayoutParams fbtnLps2 = new RelativeLayout.LayoutParams(
					dm.widthPixels/5, (int) (50 * dm.density));
		   btn.setLayoutParams(fbtnLps2);
		   btn.setText("确定");
		   settextLayout.addView(btn);
		   btn.setOnClickListener(new InputTextListener());
	   }
	   
	   /**
	    * Builds the animation panel from sub-folders: each folder's "m.s" file is decoded as its
	    * thumbnail, and a "more" tile is added at the end.
	    */
	   public void addCartoon(){
		   ArrayList<String> foldername = new ArrayList<String>();
		   foldername = DiyHelper.getIntance().getlocialFileName("/mnt/sdcard/9man/mcomics/unit/mlabel");
		   ArrayList<Bitmap> bitmaplist = new ArrayList<>();
		   // The names are read back to front, so bitmaplist[k] belongs to foldername[size-1-k].
		   // BitmapFactory.decodeFile returns null for an unreadable file, and that null is kept
		   // so the indexes stay aligned.
		   for(int i = foldername.size();i>0;i--){
			   String name = foldername.get(i-1);
			   Bitmap btm = BitmapFactory.decodeFile("/mnt/sdcard/9man/mcomics/unit/mlabel/"+name+"/m.s");
			   bitmaplist.add(btm);
		   }
		   // Counting down while bitmaplist is reversed puts the thumbnails back in folder order.
		   // The final pass with i == 0 appends the "more" tile after them.
		   for (int i = bitmaplist.size(); i >= 0; i--) {
				// Entries whose thumbnail failed to decode are skipped and get no tile.
				if(i > 0 && bitmaplist.get(i-1) != null){
					ImageView widget = new ImageView(activity);
					widget.setId(i + 100);
					widget.setImageDrawable(activity.getResources().getDrawable(R.drawable.flower_btn_normal));
					DiyHelper.getIntance();
					Bitmap bitmap = bitmaplist.get(i-1);
					widget.setImageBitmap(bitmap);
					RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
							(int) (70 * dm.density), (int) (70 * dm.density));
					fbtnLps.rightMargin = (int) (5 * dm.density);
					widget.setLayoutParams(fbtnLps);
					widget.setPadding(0, 0, (int) (8 * dm.density), (int) (5 * dm.density));
					cartoonLayout.addView(widget);
					// Reverses the mapping made above. With 3 folders and i = 3, bitmaplist[2]
					// came from foldername[0], which is foldername.get(3 - 3).
					String picname = foldername.get(foldername.size() - i);
					Map<String,Object> picSize = new HashMap<String,Object>(); 
					// Unlike the other panels, the size passed on is the thumbnail bitmap's own
					// height and width in pixels.
					picSize.put("height", bitmap.getHeight());
					picSize.put("width", bitmap.getWidth());
					widget.setOnClickListener(new CartoonAddListener(picname,picSize));
				}else if(i == 0){
					TextView tv = new TextView(activity);
					tv.setId(i + 100);
					tv.setText("更多");
					RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
							(int) (70 * dm.density), (int) (70 * dm.density));
					fbtnLps.rightMargin = (int) (5 * dm.density);
					tv.setGravity(Gravity.CENTER);
					tv.setLayoutParams(fbtnLps);
					tv.setTextColor(Color.RED);
					tv.setPadding(0, 0, (int) (8 * dm.density), (int) (5 * dm.density));
					cartoonLayout.addView(tv);
					tv.setOnClickListener(new CartoonMoreListener());
				}
		   }
	   }
	   
	   /**
	    * Takes 1 to show the strip and 2 to hide it; any other value leaves it unchanged.
	    */
	   public void setHscrolLayoutVisible(int visible){
		   if(visible == 1){
			   hscrolLayout.setVisibility(View.VISIBLE);
		   }else if(visible == 2){
			   hscrolLayout.setVisibility(View.GONE);
		   }
	   }
	   
	   /**
	    * Opens LoadCartoonActivity from the "more" tile; nothing here refreshes the panel
	    * afterwards.
	    */
	   class CartoonMoreListener implements OnClickListener{

		    @Override
			public void onClick(View arg0) {
		    	Intent intent =new Intent(activity,LoadCartoonActivity.class);  
		     	activity.startActivity(intent);  
			}
		   
	   }
	   
	   
	   /**
	    * Reads the four string fields "ext", "interval", "name" and "totalimages". It returns null
	    * if the text is not a JSON object. If a key is missing, it returns the object with only
	    * the fields read before that key.
	    */
	   private CartoonPlayInfo getJson(String json){
		   CartoonPlayInfo cartoonPlayInfo = null;
		   try {
			    JSONObject obj = new JSONObject(json);
				cartoonPlayInfo = new CartoonPlayInfo();
				cartoonPlayInfo.ext = obj.getString("ext");
				cartoonPlayInfo.interval = obj.getString("interval");
				cartoonPlayInfo.name = obj.getString("name");
				cartoonPlayInfo.totalimages = obj.getString("totalimages");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return cartoonPlayInfo;
	   }
	   
	   /**
	    * Places one animation. The animation's settings are looked up in DiyCartoonDao by folder
	    * name; on a miss, every folder's settings are imported once and the lookup is retried.
	    */
	   class CartoonAddListener implements OnClickListener{
           String name;
           Map<String,Object> map; 
           public CartoonAddListener(String name,Map<String,Object> map){
        	   this.name = name;
        	   this.map = map;
           }
		   @Override
		   public void onClick(View arg0) {
			    String json = DiyCartoonDao.getInstan(activity).getDiyCartoonByName(name);
			    CartoonPlayInfo cartoonPlayInfo = new CartoonPlayInfo();
			    // A null or empty result triggers the import. It reads every folder, not just this
			    // one.
			    if(null == json || json.equals("")){
			    	getJsonFromFile();
			    	json = DiyCartoonDao.getInstan(activity).getDiyCartoonByName(name);
			    }
			    // An empty string still passes this check, but getJson then fails on it and
			    // returns null, which the next check catches.
			    if(null == json){
			    	return;
			    }
			    cartoonPlayInfo =getJson(json);
			    if(null == cartoonPlayInfo){
			    	return;
			    }
			    // Describes three objects for the script side. Object 1 is the animation at
			    // 341,450 with scale 0.5, types 3 and the frame fields from the settings. Objects
			    // 2 and 3 are children of object 1 (parentindex=1) using Images/move and
			    // Images/del. Object 2 sits at the thumbnail's width and height, and object 3 at x
			    // 0 and the same height.
			    String chlidLabel = "chlidLabel = new Array();chlidLabel[1] = new Object();chlidlabel = chlidLabel[1];"
						    						+ "chlidlabel.x=341;"
													+ "chlidlabel.y=450;"
													+ "chlidlabel.type=8;"
													+ "chlidlabel.objnotload=0;"
													+ "chlidlabel.visible=1;"
													+ "chlidlabel.event=0;"
													+ "chlidlabel.name='image13.png';"
													+ "chlidlabel.candrag=1;"
													+ "chlidlabel.dragobjectid=2;"
													+ "chlidlabel.imagepath='unit/mlabel/"+name+".zip';"
													+ "chlidlabel.scale=0.5;"
													+ "chlidlabel.width=298;"
													+ "chlidlabel.height=301;"
													+ "chlidlabel.types = 3;"
													+ "chlidlabel.usemypath =1;"
													+ "chlidlabel.prepath = g_preFullPath+'unit/mlabel/"+name+"/';"
													+ "chlidlabel.isgif = true;"
													+ "chlidlabel.giffilename1 = '"+cartoonPlayInfo.name+"';"
													+ "chlidlabel.giffileext1 = '"+cartoonPlayInfo.ext+"';"
													+ "chlidlabel.totalimagefiles1 = "+cartoonPlayInfo.totalimages+";"
													+ "chlidlabel.intervaltime1 = "+cartoonPlayInfo.interval+";"
													+ "chlidlabel.repeattimes1 = 9999;"
													+ "chlidlabel.restoreoriginalframe1 = false;"
													+ "chlidlabel.delaytime1 = 0;"
													+ "chlidlabel.gifimagepause1 = false;"
												    + "chlidLabel[2] = new Object();"
													+ "chlidlabel = chlidLabel[2];"
													+ "chlidlabel.parentindex=1;"
													+ "chlidlabel.y="+map.get("height")+";" //此处传入的参数高度宽度都是调整大小的参数
													+ "chlidlabel.x="+map.get("width")+";"
													+ "chlidlabel.type=8;"
													+ "chlidlabel.objnotload=0;"
													+ "chlidlabel.visible=1;"
													+ "chlidlabel.event=0;"
													+ "chlidlabel.name='image14.png';"
													+ "chlidlabel.candrag=1;"
													+ "chlidlabel.dragobjectid=2;"
													+ "chlidlabel.imagepath='Images/move';"
													+ "chlidlabel.scale=0.6;"
													+ "chlidlabel.width=5;"
													+ "chlidlabel.height=5;"
													+ "chlidLabel[3] = new Object();"
													+ "chlidlabel = chlidLabel[3];"
													+ "chlidlabel.parentindex=1;"
													+ "chlidlabel.x=0;"
													+ "chlidlabel.y="+map.get("height")+";"
													+ "chlidlabel.type=8;"
													+ "chlidlabel.objnotload=0;"
													+ "chlidlabel.visible=1;"
													+ "chlidlabel.event=0;"
													+ "chlidlabel.name='image14.png';"
													+ "chlidlabel.candrag=1;"
													+ "chlidlabel.dragobjectid=2;"
													+ "chlidlabel.imagepath='Images/del';"
													+ "chlidlabel.scale=0.6;"
													+ "chlidlabel.width=5;"
													+ "chlidlabel.height=5;";
			    System.out.println("点击动画之后查看参数获取是否正确 ？ "
                      + "giffilename1 = "+cartoonPlayInfo.name+"; "
					  + "giffileext1 = "+cartoonPlayInfo.ext+"; "
			    	  + "totalimagefiles1 = "+cartoonPlayInfo.totalimages+"; "
			    	  + "intervaltime1 = "+cartoonPlayInfo.interval+"; "
			          + "map.get('height') = "+map.get("height")+"; " 
			          + "map.get('width') = "+map.get("width")+"; "
			          + "name = "+name);
			    // This save-and-notify sequence is shared with the text-box and sticker listeners.
			    // The string is also saved to a file named "label", then stored with what="widget"
			    // and isRun="true" inside an init/destory pair.
			    String isRun = "true";
				FileStorageSD.saveSDcardFileString("label", chlidLabel);
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Cocos2dxLocalStorage.setItem("what","widget");
				Cocos2dxLocalStorage.setItem("chlidLabel", chlidLabel);
				Cocos2dxLocalStorage.setItem("isRun", isRun);
				Cocos2dxLocalStorage.destory();
		    }
         }
	   
	   /**
	    * Copies each sub-folder's "data.so" text into DiyCartoonDao under the folder name. Entries
	    * are inserted as read, with no check that they are valid JSON.
	    */
	   private void getJsonFromFile(){
		   ArrayList<String> nameList = new ArrayList<String>();
		   nameList = DiyHelper.getIntance().getlocialFileName("/mnt/sdcard/9man/mcomics/unit/mlabel");
		   for(int i = 0;i < nameList.size();i++){
			   String name = nameList.get(i);
			   // This is a reference comparison, so it excludes only the empty-string literal
			   // instance itself, not every empty name.
			   if(name != ""){
			       String filename = "/mnt/sdcard/9man/mcomics/unit/mlabel/"+name+"/data.so";
			       String cartoonmessage = FileStorageSD.readSDcardFile(filename);
				   DiyCartoonDao.getInstan(activity).insertDiyCartoon(name, cartoonmessage);
			   }
		   }
	   }
	   
	   class CartoonListener implements OnClickListener {
	         
			@Override
			public void onClick(View arg0) {
				setHscrolLayoutVisible(1);
				widgetLayout.setVisibility(View.GONE);
				textsetLayout.setVisibility(View.GONE);
				emoiconLayout.setVisibility(View.GONE);
				cartoonLayout.setVisibility(View.VISIBLE);
			}
	   }
	   
	   class EmocionListener implements OnClickListener{

			@Override
			public void onClick(View arg0) {
				setHscrolLayoutVisible(1);
				widgetLayout.setVisibility(View.GONE);
				textsetLayout.setVisibility(View.GONE);
				cartoonLayout.setVisibility(View.GONE);
				emoiconLayout.setVisibility(View.VISIBLE);
			}
		   
	   }
	   
	   class TextboxListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			setHscrolLayoutVisible(1);
			textsetLayout.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.GONE);
			cartoonLayout.setVisibility(View.GONE);
			widgetLayout.setVisibility(View.VISIBLE);
		}
	   }
	   
	   /**
	    * Places a text box. The script string matches the animation's, except that types is 2, the
	    * image path is unit/textlabel plus the file name, prepath is g_preFullPath alone, and
	    * there are no frame fields.
	    */
	   class WidgetOnClickImpl implements View.OnClickListener{
		private Map<String,Object> picMap = new HashMap<String,Object>(); 
		private String name; 
		public WidgetOnClickImpl(String name,Map<String,Object> picMap){
			this.name = name;
			this.picMap = picMap;
		}
		@Override
		public void onClick(View v) {
			// Object 2 and object 3 take their coordinates from the "height" and "width" entries
			// of the size map returned by getDiskBitmap.
			String chlidLabel = "chlidLabel = new Array();chlidLabel[1] = new Object();chlidlabel = chlidLabel[1];"
							+ "chlidlabel.x=341;"
							+ "chlidlabel.y=450;"
							+ "chlidlabel.type=8;"
							+ "chlidlabel.objnotload=0;"
							+ "chlidlabel.visible=1;"
							+ "chlidlabel.event=0;"
							+ "chlidlabel.name='image13.png';"
							+ "chlidlabel.candrag=1;"
							+ "chlidlabel.dragobjectid=2;"
							+ "chlidlabel.imagepath='unit/textlabel/"+name+"';"
							+ "chlidlabel.scale=0.5;"
							+ "chlidlabel.width=298;"
							+ "chlidlabel.height=301;"
							+ "chlidlabel.types = 2;"
							+ "chlidlabel.usemypath =1;"
							+ "chlidlabel.prepath = g_preFullPath;"
						    + "chlidLabel[2] = new Object();"
							+ "chlidlabel = chlidLabel[2];"
							+ "chlidlabel.parentindex=1;"
							+ "chlidlabel.y="+picMap.get("height")+";" //此处传入的参数高度宽度都是调整大小的参数
							+ "chlidlabel.x="+picMap.get("width")+";"
							+ "chlidlabel.type=8;"
							+ "chlidlabel.objnotload=0;"
							+ "chlidlabel.visible=1;"
							+ "chlidlabel.event=0;"
							+ "chlidlabel.name='image14.png';"
							+ "chlidlabel.candrag=1;"
							+ "chlidlabel.dragobjectid=2;"
							+ "chlidlabel.imagepath='Images/move';"
							+ "chlidlabel.scale=0.6;"
							+ "chlidlabel.width=5;"
							+ "chlidlabel.height=5;"
							+ "chlidLabel[3] = new Object();"
							+ "chlidlabel = chlidLabel[3];"
							+ "chlidlabel.parentindex=1;"
							+ "chlidlabel.x=0;"
							+ "chlidlabel.y="+picMap.get("height")+";"
							+ "chlidlabel.type=8;"
							+ "chlidlabel.objnotload=0;"
							+ "chlidlabel.visible=1;"
							+ "chlidlabel.event=0;"
							+ "chlidlabel.name='image14.png';"
							+ "chlidlabel.candrag=1;"
							+ "chlidlabel.dragobjectid=2;"
							+ "chlidlabel.imagepath='Images/del';"
							+ "chlidlabel.scale=0.6;"
							+ "chlidlabel.width=5;"
							+ "chlidlabel.height=5;";
			String isRun = "true";
			FileStorageSD.saveSDcardFileString("label", chlidLabel);
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what","widget");
			Cocos2dxLocalStorage.setItem("chlidLabel", chlidLabel);
			Cocos2dxLocalStorage.setItem("isRun", isRun);
			Cocos2dxLocalStorage.destory();
		}
		
	   }
	   
	   /**
	    * Places a sticker. It is identical to the text-box listener except that types is 1 and the
	    * image folder is unit/label.
	    */
	   class EmoticonOnClickImpl implements View.OnClickListener{
		private Map<String,Object> picMap = new HashMap<String,Object>(); 
		private String name; 
		public EmoticonOnClickImpl(String name,Map<String,Object> picMap){
			this.name = name;
			this.picMap = picMap;
		}
		
		@Override
		public void onClick(View v) {
			String chlidLabel = "chlidLabel = new Array();chlidLabel[1] = new Object();chlidlabel = chlidLabel[1];"
					+ "chlidlabel.x=341;"
					+ "chlidlabel.y=450;"
					+ "chlidlabel.type=8;"
					+ "chlidlabel.objnotload=0;"
					+ "chlidlabel.visible=1;"
					+ "chlidlabel.event=0;"
					+ "chlidlabel.name='image13.png';"
					+ "chlidlabel.candrag=1;"
					+ "chlidlabel.dragobjectid=2;"
					+ "chlidlabel.imagepath='unit/label/"+name+"';"
					+ "chlidlabel.scale=0.5;"
					+ "chlidlabel.width=298;"
					+ "chlidlabel.height=301;"
					+ "chlidlabel.types=1;"
					+ "chlidlabel.usemypath =1;"
					+ "chlidlabel.prepath = g_preFullPath;"
					+ "chlidLabel[2] = new Object();"
					+ "chlidlabel = chlidLabel[2];"
					+ "chlidlabel.parentindex=1;"
					+ "chlidlabel.y="+picMap.get("height")+";" //此处传入的参数高度宽度都是调整大小的参数
					+ "chlidlabel.x="+picMap.get("width")+";"
					+ "chlidlabel.type=8;"
					+ "chlidlabel.objnotload=0;"
					+ "chlidlabel.visible=1;"
					+ "chlidlabel.event=0;"
					+ "chlidlabel.name='image14.png';"
					+ "chlidlabel.candrag=1;"
					+ "chlidlabel.dragobjectid=2;"
					+ "chlidlabel.imagepath='Images/move';"
					+ "chlidlabel.scale=0.6;"
					+ "chlidlabel.width=5;"
					+ "chlidlabel.height=5;"
					+ "chlidLabel[3] = new Object();"
					+ "chlidlabel = chlidLabel[3];"
					+ "chlidlabel.parentindex=1;"
					+ "chlidlabel.x=0;"
					+ "chlidlabel.y="+picMap.get("height")+";"
					+ "chlidlabel.type=8;"
					+ "chlidlabel.objnotload=0;"
					+ "chlidlabel.visible=1;"
					+ "chlidlabel.event=0;"
					+ "chlidlabel.name='image14.png';"
					+ "chlidlabel.candrag=1;"
					+ "chlidlabel.dragobjectid=2;"
					+ "chlidlabel.imagepath='Images/del';"
					+ "chlidlabel.scale=0.6;"
					+ "chlidlabel.width=5;"
					+ "chlidlabel.height=5;";
			String isRun = "true";
			FileStorageSD.saveSDcardFileString("label", chlidLabel);
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what","widget");
			Cocos2dxLocalStorage.setItem("chlidLabel", chlidLabel);
			Cocos2dxLocalStorage.setItem("isRun", isRun);
			Cocos2dxLocalStorage.destory();
		}
		
	   }
	   
	   /**
	    * Opens the text panel; typing and confirming there is handled by InputTextListener.
	    */
	   class TextSetListener implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			setHscrolLayoutVisible(1);
			widgetLayout.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.GONE);
			cartoonLayout.setVisibility(View.GONE);
			textsetLayout.setVisibility(View.VISIBLE);
		 }   
	   }
	   
	   /**
	    * Sends the typed text, URL-encoded, with what="settext". An empty input is sent as an
	    * empty string.
	    */
	   class InputTextListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			String text = et.getText().toString();
		    String textUTF8 = encodeURLComponentForJs(text);
		    String isRun ="true";
		    Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what","settext");
			Cocos2dxLocalStorage.setItem("text", textUTF8);
			Cocos2dxLocalStorage.setItem("isRun", isRun);
			Cocos2dxLocalStorage.destory();
		 }
	   }
	   
	   /**
	    * Sends one swatch's colour as three decimal channel values under colorR, colorG and
	    * colorB, with what="setcolor".
	    */
	   class TextColorListener implements OnTouchListener{
		   String mycolor;
		   public TextColorListener(String mycolor){
			   this.mycolor = mycolor;
		   }
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			String isRun = "true";
			String mycolors = mycolor;
			// Expects "#RRGGBB" and keeps the six hex digits after the '#'. An eight-digit
			// "#AARRGGBB" entry would yield alpha, red and green instead.
			mycolors = mycolors.substring(1, 7);
			int[] colors = stringtocolor(mycolors);
			int colorR = colors[0];
			int colorG = colors[1];
			int colorB = colors[2];
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what", "setcolor");
			Cocos2dxLocalStorage.setItem("colorR", colorR+"");
			Cocos2dxLocalStorage.setItem("colorG", colorG+"");
			Cocos2dxLocalStorage.setItem("colorB", colorB+"");
			Cocos2dxLocalStorage.setItem("isRun", isRun);
			Cocos2dxLocalStorage.destory();
			// Returning false leaves the touch unconsumed, so the swatch keeps receiving later
			// events of the gesture and writes again on each.
			return false;
		}
		   
	   }
	   
	    /**
	     * Splits a hex string into byte values, two digits per value. For example, "FF8000" gives
	     * [255, 128, 0]. An odd trailing digit is ignored, and a non-hex digit throws
	     * NumberFormatException.
	     */
	    private int[] stringtocolor(String color){
	    	int len = color.length() / 2;
	    	int[] result = new int[len];
	    	for (int i = 0; i < len; i++) {
	    		result[i] = Integer.parseInt(color.substring(2*i, 2*i+2), 16);
	    	}
	    	return result;
	    }
	   
	   /**
	    * Turns URLEncoder's form encoding into component-style encoding by restoring the listed
	    * characters. For example, "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc", then "a%20b+c".
	    */
	   public String encodeURLComponentForJs(String srcstr){
		   String retstr = "";
			try {
				retstr = URLEncoder.encode(srcstr, "UTF-8");
				// This must run before "%2B" is turned back into "+". Otherwise literal plus signs
				// would be rewritten to %20 as well.
				retstr = retstr.replace("+", "%20");
				retstr = retstr.replace("%21", "!");
				retstr = retstr.replace("%27", "'");
				retstr = retstr.replace("%28", "(");
				retstr = retstr.replace("%29", ")");
				retstr = retstr.replace("%7E", "~");
				retstr = retstr.replace("%23", "#");
				retstr = retstr.replace("%2C", ",");
				retstr = retstr.replace("%3F", "?");
				retstr = retstr.replace("%40", "@");
				retstr = retstr.replace("%26", "&");
				retstr = retstr.replace("%2B", "+");
				retstr = retstr.replace("%3D", "=");
				retstr = retstr.replace("%2F", "/");
				retstr = retstr.replace("%24", "$");
				retstr = retstr.replace("%3A", ":");
				retstr = retstr.replace("%3B", ";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return retstr;
		}
	   
}
