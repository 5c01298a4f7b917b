/*
 * Fills caller-supplied LinearLayouts with tappable tiles for a DIY editing screen: text colours
 * and a text input, emoticons, widgets, frame cartoons and plist animations, all read from files
 * under the comic and plist directories. A tap on a JSON-backed tile writes keys into
 * Cocos2dxLocalStorage and only then calls Cocos2dxHelper.callCocos(), so the storage must be
 * filled before that call. Every method builds views with the static activity, and getIntance
 * keeps one shared instance that it rebuilds when a different Activity is passed. Cartoon and
 * plist thumbnails load asynchronously, and their click handlers are attached only when loading
 * completes, carrying the measured image size. Inner listener classes handle the "更多" tiles and a
 * range bar that picks an action's start and duration.
 */
package com.norrorix.album.store.utils.diy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.rangebar.RangeBar;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.diyhigh.WidgetClassifyActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.CartoonPlayInfo;
import com.norrorix.album.store.bean.diyhigh.ActionInfo;
import com.norrorix.album.store.bean.diyhigh.WidgetInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.diy.DiyCartoonDao;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.diyhigh.PlistAddListener;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CocosAddWidget extends Activity
{
	/**
	 * Type codes handed to SimpleImageLoadeImpl, which compares its type against the literal 1:
	 * CARTOON leads to CartoonAddListener and any other value, PLIST included, leads to
	 * PlistAddListener.
	 */
	private final int CARTOON = 1;
	private final int PLIST = 2;
	
	/**
	 * Shared by every thumbnail loaded through ImageLoader; it is built once in the constructor
	 * with the default placeholder drawable.
	 */
	DisplayImageOptions options;// 显示网络图片选项
	/**
	 * Static, so it is shared by all instances; getIntance compares against it, and it is the
	 * context for every view and Intent created here.
	 */
	private static Activity activity;
	public static CocosAddWidget intance;
	/**
	 * Root of the comic data; paths are formed by appending relative parts such as "unit/mlabel/"
	 * directly, with no separator added in between.
	 */
	@SuppressLint("SdCardPath")
	private String COMIC_FILE;
	//plist无图动画的路径
	@SuppressLint("SdCardPath")
	private String PLIST_FILE;


	/**
	 * Assigning the static activity also changes the context used by any instance created earlier;
	 * both directory paths are resolved once, here.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SdCardPath")
	public CocosAddWidget(Activity ac)
	{
		activity = ac;
		options = ImageLoadUtil.getIntance().initImgOptinos(
				R.drawable.jm_image_bg_default, true, false, true,
				ImageScaleType.NONE, 0);

		COMIC_FILE = ConstansInfo.getCOMIC_FILE(ac);
		//plist无图动画的路径
		PLIST_FILE = ConstansInfo.getPLIST_FILE(ac);

	}

	/**
	 * The instance is kept while calls pass the same Activity. A call with another Activity
	 * builds a new instance that draws with that Activity.
	 */
	public static CocosAddWidget getIntance(Activity ac)
	{
		// The comparison is by reference, so a different Activity object always causes a rebuild.
		if (null == intance || activity != ac)
		{
			intance = new CocosAddWidget(ac);
		}
		return intance;
	}

	/**
	 * Appends one swatch per colour in R.array.color_table to textcolorsetLayout, then replaces
	 * the contents of settextLayout with an EditText and a confirm button wired to
	 * InputTextListener.
	 */
	public void addTextColor(LinearLayout textcolorsetLayout,
			LinearLayout settextLayout, String text, int from)
	{
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		String[] colorList = activity.getResources().getStringArray(
				R.array.color_table);
		for (int i = 0; i < colorList.length; i++)
		{
			String mycolor = colorList[i];
			RelativeLayout rel = new RelativeLayout(activity);
			// Ids run from 200 upward in table order; for example, the fourth colour gets id 203.
			rel.setId(200 + i);
			rel.setGravity(Gravity.CENTER_VERTICAL);
			// Width is a 24th of the screen and height is 20dp; on a 1080-pixel screen at density
			// 3, each swatch is 45 by 60 pixels.
			RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
					(dm.widthPixels / 24), (int) (20 * dm.density));
			rel.setLayoutParams(fbtnLps);
			// Color.parseColor throws IllegalArgumentException on an entry it cannot parse, which
			// ends the loop at that colour.
			rel.setBackgroundColor(Color.parseColor(mycolor));
			textcolorsetLayout.addView(rel);
			// The listener receives the raw colour string from the table.
			rel.setOnTouchListener(new TextColorListener(mycolor));
		}
		// Only the input row is cleared, so a repeated call replaces the EditText and button
		// instead of stacking them.
		settextLayout.removeAllViews();
		EditText et = new EditText(activity);
		// Integer division happens before the multiplication: 1080 / 5 * 4 gives 864 pixels for
		// the input, and the 216-pixel button below fills the rest of the row.
		RelativeLayout.LayoutParams fbtnLps1 = new RelativeLayout.LayoutParams(
				(dm.widthPixels / 5 * 4), (int) (50 * dm.density));
		et.setLayoutParams(fbtnLps1);
		// A null or empty text shows the hint instead.
		if (text != null && !text.equals(""))
			et.setText(text);
		else
			et.setHint("请输入文字");
		settextLayout.addView(et);
		Button btn = new Button(activity);
		RelativeLayout.LayoutParams fbtnLps2 = new RelativeLayout.LayoutParams(
				(dm.widthPixels / 5), (int) (50 * dm.density));
		btn.setLayoutParams(fbtnLps2);
		btn.setText("确定");
		settextLayout.addView(btn);
		btn.setOnClickListener(new InputTextListener(et, activity));

	}

	/**
	 * Builds the emoticon strip: a "更多" tile first, then one tile per entry of unit/labeldata.so,
	 * then the type-1 entries from readLocialData, each group in reverse order. Tiles are 70dp
	 * square, or 100dp when from is 10002.
	 */
	public void addEmoticon(LinearLayout emoiconLayout, int from)
	{
		ArrayList<WidgetInfo> list = new ArrayList<WidgetInfo>();

		list = readLocialData();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		TextView tv = new TextView(activity);
		tv.setText("更多");

		RelativeLayout.LayoutParams fbtnLpsnormal = new RelativeLayout.LayoutParams(
				(int) (70 * dm.density), (int) (70 * dm.density));
		fbtnLpsnormal.rightMargin = (int) (5 * dm.density);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(fbtnLpsnormal);
		tv.setTextColor(activity.getResources().getColor(
				R.color.color_normal_red));
		tv.setPadding(0, 0, (int) (8 * dm.density), (int) (5 * dm.density));
		emoiconLayout.addView(tv);
		// The first argument, 1, becomes the listener's "from", and the caller's from becomes the
		// "type" extra.
		tv.setOnClickListener(new CartoonMoreListener(1, from));
		// 无图动
		ArrayList<String> mList = new ArrayList<String>();
		// Expected to be a JSON object whose "datas" array holds strings, each itself JSON text
		// carrying at least "mypath".
		String data = FileStorageSD.readSDcardFile(COMIC_FILE
				+ "unit/labeldata.so");
		if (data != "")
		{
			// If parsing fails partway, mList keeps the entries read before the failure, and those
			// are still drawn.
			try
			{
				JSONObject jsb = new JSONObject(data);
				JSONArray mArray = jsb.getJSONArray("datas");
				for (int i = 0; i < mArray.length(); i++)
				{
					mList.add(mArray.getString(i));
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			// Walking backwards puts the last file entry right after the "更多" tile.
			for (int i = mList.size() - 1; i >= 0; i--)
			{
				String json = mList.get(i);
				try
				{
					JSONObject jsb = new JSONObject(json);
					Map<String, Object> map = DiyHelper.getIntance()
							.getDiskBitmapSingle(
									COMIC_FILE + jsb.getString("mypath"));
					Bitmap bitmap = (Bitmap) map.get("picmap");
					// These flags are added before serialising; addWidget writes the same keys
					// except that myvisible is 0 there.
					jsb.put("myadd", 1);
					jsb.put("myvisible", 1);
					jsb.put("visible", 1);
					jsb.put("actime", 0);
					jsb.put("dytime", 0);
					// Made final so the click listener below can capture the serialised payload.
					final String newjson = jsb.toString();
					ImageView widget = new ImageView(activity);
					widget.setImageBitmap(bitmap);
					int size = 70;
					if (from == 10002)
					{
						size = 100;
					}
					RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
							(int) (size * dm.density), (int) (size * dm.density));
					fbtnLps.rightMargin = (int) (5 * dm.density);
					widget.setLayoutParams(fbtnLps);
					widget.setPadding(0, 0, (int) (8 * dm.density),
							(int) (5 * dm.density));
					emoiconLayout.addView(widget);
					widget.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Storage is opened on every tap; "what" names the request kind and
							// "chlidLabel" carries the payload, both stored before callCocos runs.
							Cocos2dxLocalStorage.init("jsb.sqlite", "data");
							Cocos2dxLocalStorage.setItem("what", "widget");
							Cocos2dxLocalStorage
									.setItem("chlidLabel", newjson);
							Cocos2dxHelper.callCocos();
						}
					});
				} catch (JSONException e1)
				{
					e1.printStackTrace();
				}
			} // for()结束
		}
		// 系统自带表情
		for (int i = list.size(); i >= 0; i--)
		{
			if (i > 0)
			{
				WidgetInfo cartoonInfo = new WidgetInfo();
				cartoonInfo = list.get(i - 1);
				// Only type 1 is shown here; type 2 entries are drawn by addWidget.
				if (cartoonInfo.type == 1)
				{
					Map<String, Object> map = DiyHelper.getIntance()
							.getDiskBitmapSingle(
									COMIC_FILE + cartoonInfo.path);
					Bitmap bitmap = (Bitmap) map.get("picmap");
					ImageView widget = new ImageView(activity);
					// The entry at index 0 gets id 101.
					widget.setId(i + 100);
					widget.setImageDrawable(activity.getResources()
							.getDrawable(R.mipmap.flower_btn_normal));
					widget.setImageBitmap(bitmap);

					int size = 70;
					if (from == 10002)
					{
						size = 100;
					}
					RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
							(int) (size * dm.density), (int) (size * dm.density));
					fbtnLps.rightMargin = (int) (5 * dm.density);
					widget.setLayoutParams(fbtnLps);
					widget.setPadding(0, 0, (int) (8 * dm.density),
							(int) (5 * dm.density));
					emoiconLayout.addView(widget);
					widget.setOnClickListener(new EmoticonOnClickImpl(
							cartoonInfo));
				}
			}
		}
	}

	/**
	 * Adds one thumbnail tile per folder under unit/mlabel/ that has a data.so file. The tile's
	 * click handler is attached later by SimpleImageLoadeImpl. When no tile is added and isFirst
	 * is 1, it opens WidgetClassifyActivity with "from" 3.
	 */
	public void addCartoon(LinearLayout cartoonLayout, int isFirst, int from)
	{
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		ArrayList<String> foldername = new ArrayList<String>();
		// 获取本地动画目录下的文件夹名
		foldername = DiyHelper.getIntance().getlocialDir(
				COMIC_FILE + "unit/mlabel/");
		// Counts only the tiles actually added; skipped folders do not count.
		int valid = 0; // 过滤不符合规则的文件夹
		// 释放缓存
		ImageLoader.getInstance().clearMemoryCache();
		TextView tv = new TextView(activity);
		tv.setText("更多");

		RelativeLayout.LayoutParams fbtnLpsnormal = new RelativeLayout.LayoutParams(
				(int) (70 * dm.density), (int) (70 * dm.density));
		fbtnLpsnormal.rightMargin = (int) (5 * dm.density);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(fbtnLpsnormal);
		tv.setTextColor(activity.getResources().getColor(
				R.color.color_normal_red));
		tv.setPadding(0, 0, (int) (8 * dm.density), (int) (5 * dm.density));
		cartoonLayout.addView(tv);
		tv.setOnClickListener(new CartoonMoreListener(3,from));
		// 底下动画
		for (int i = 0; i <= foldername.size(); i++)
		{
			if (i < foldername.size())
			{
				String name = foldername.get(i);
				// A folder without data.so is skipped and not counted.
				if (StartDiyHighActivityUtils.getInstant()
						.isLocial(
								COMIC_FILE + "unit/mlabel/" + name
										+ "/data.so"))
				{
				} else
				{
					continue;
				}
				String json = FileStorageSD
						.readSDcardFile(COMIC_FILE + "unit/mlabel/"
								+ name + "/data.so");
				CartoonPlayInfo cartoonPlayInfo = new CartoonPlayInfo();
				// When data.so reads empty, getJsonFromFile copies every folder's data.so into
				// DiyCartoonDao, and the JSON is then looked up by folder name; this can repeat
				// once for each such folder.
				if (json == "" || json == null)
				{
					getJsonFromFile();
					json = DiyCartoonDao.getInstan(activity)
							.getDiyCartoonByName(name);
				}
				cartoonPlayInfo = getJson(json);
				// The return leaves tiles from earlier folders in place, skips all later folders,
				// and never reaches the empty-strip fallback below.
				if (cartoonPlayInfo == null)
				{
					Toast.makeText(activity, "动画信息错误", Toast.LENGTH_LONG).show();
					return;
				}

				ImageView widget = new ImageView(activity);

				int size = 70;
				if (from == 10002)
				{
					size = 100;
				}
				RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
						(int) (size * dm.density), (int) (size * dm.density));
				fbtnLps.rightMargin = (int) (5 * dm.density);
				widget.setLayoutParams(fbtnLps);
				widget.setPadding(0, 0, (int) (8 * dm.density),
						(int) (5 * dm.density));
				cartoonLayout.addView(widget);
				valid++;

				// The name and ext fields are joined with nothing between them, so the file path
				// is folder + "/" + name + ext.
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.FILE
								.wrap(COMIC_FILE + "unit/mlabel/"
										+ name + "/" + cartoonPlayInfo.name
										+ cartoonPlayInfo.ext),
						widget,
						options,
						new SimpleImageLoadeImpl(name, CARTOON));
			}
		}
		// Opens the classify screen without a "type" extra, but only when this call produced no
		// tile.
		if (valid == 0 && isFirst == 1)
		{
			isFirst++;
			Intent intent = new Intent(activity, WidgetClassifyActivity.class);
			intent.putExtra("from", 3);
			activity.startActivity(intent);
		}
	}

	/**
	 * Lists the files directly under PLIST_FILE and shows each one that passes the skip test as a
	 * thumbnail tile, attaching PlistAddListener once it loads. It also paints the strip
	 * background and uses the same empty-strip fallback as addCartoon, with "from" 4.
	 */
	public void addPlist(LinearLayout cartoonLayout, int isFirst, int from)
	{
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		ArrayList<String> foldername = new ArrayList<String>();
		// 加载plist文件
		foldername = DiyHelper.getIntance().getlocialFile(PLIST_FILE);

		int valid = 0; // 过滤不符合规则的文件
		// 释放缓存
		ImageLoader.getInstance().clearMemoryCache();
		TextView tv = new TextView(activity);
		tv.setText("更多");

		RelativeLayout.LayoutParams fbtnLpsnormal = new RelativeLayout.LayoutParams(
				(int) (70 * dm.density), (int) (70 * dm.density));
		fbtnLpsnormal.rightMargin = (int) (5 * dm.density);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(fbtnLpsnormal);
		tv.setTextColor(Color.RED);
		tv.setPadding(0, 0, (int) (8 * dm.density), (int) (5 * dm.density));
		cartoonLayout.addView(tv);
		cartoonLayout.setBackgroundColor(activity.getResources().getColor(
				R.color.action_item_bg_color));
		tv.setOnClickListener(new CartoonMoreListener(4,from));
		// 底下动画
		for (int i = 0; i <= foldername.size(); i++)
		{
			if (i < foldername.size())
			{
				String name = foldername.get(i);
				String exp = StartDiyHighActivityUtils.getInstant()
						.getFileName(name, "\\.");
				// After this reassignment, name holds getFilePath's result, and both the skip test
				// and the thumbnail URI below use that value.
				name = StartDiyHighActivityUtils.getInstant()
						.getFilePath(name, "\\.");
				// 跳过plist文件本身和空文件名
				if (exp.equals("plist") || name.equals(""))
				{
					continue;
				}

				ImageView widget = new ImageView(activity);

				int size = 70;
				if (from == 10002)
				{
					size = 100;
				}
				RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
						(int) (size * dm.density), (int) (size * dm.density));
				fbtnLps.rightMargin = (int) (5 * dm.density);
				widget.setLayoutParams(fbtnLps);
				widget.setPadding(0, 0, (int) (8 * dm.density),
						(int) (5 * dm.density));
				cartoonLayout.addView(widget);
				valid++;

				// The same reassigned name is used for the file URI and passed as the listener's
				// picname.
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.FILE.wrap(PLIST_FILE+name),
						widget,
						options,
						new SimpleImageLoadeImpl(name, PLIST));
			}
		}
		if (valid == 0 && isFirst == 1)
		{
			isFirst++;
			Intent intent = new Intent(activity, WidgetClassifyActivity.class);
			intent.putExtra("from", 4);
			activity.startActivity(intent);
		}
	}

	/**
	 * Mirrors addEmoticon, but reads unit/textlabeldata.so, stores myvisible 0, keeps type-2
	 * entries, uses WidgetOnClickImpl, and gives its "更多" tile the code 2.
	 */
	public void addWidget(LinearLayout widgetLayout, int from)
	{
		ArrayList<WidgetInfo> list = new ArrayList<WidgetInfo>();

		list = readLocialData();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		TextView tv = new TextView(activity);
		tv.setText("更多");

		RelativeLayout.LayoutParams fbtnLpsnormal = new RelativeLayout.LayoutParams(
				(int) (70 * dm.density), (int) (70 * dm.density));
		fbtnLpsnormal.rightMargin = (int) (5 * dm.density);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(fbtnLpsnormal);
		tv.setTextColor(activity.getResources().getColor(
				R.color.color_normal_red));
		tv.setPadding(0, 0, (int) (8 * dm.density), (int) (5 * dm.density));
		widgetLayout.addView(tv);
		tv.setOnClickListener(new CartoonMoreListener(2, from));
		ArrayList<String> mList = new ArrayList<String>();
		String data = FileStorageSD.readSDcardFile(COMIC_FILE
				+ "unit/textlabeldata.so");
		if (data != "")
		{
			try
			{
				JSONObject jsb = new JSONObject(data);
				JSONArray mArray = jsb.getJSONArray("datas");
				for (int i = 0; i < mArray.length(); i++)
				{
					mList.add(mArray.getString(i));
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			for (int i = mList.size() - 1; i >= 0; i--)
			{
				String json = mList.get(i);
				try
				{
					JSONObject jsb = new JSONObject(json);
					// getString throws when "mypath" is missing, and the catch below then skips
					// just this entry.
					Map<String, Object> map = DiyHelper.getIntance()
							.getDiskBitmapSingle(
									COMIC_FILE + jsb.getString("mypath"));
					jsb.put("myadd", 1);
					jsb.put("visible", 1);
					jsb.put("myvisible", 0);
					jsb.put("actime", 0);
					jsb.put("dytime", 0);
					final String newjson = jsb.toString();
					Bitmap bitmap = (Bitmap) map.get("picmap");
					ImageView widget = new ImageView(activity);
					widget.setImageBitmap(bitmap);
					int size = 70;
					if (from == 10002)
					{
						size = 100;
					}
					RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
							(int) (size * dm.density), (int) (size * dm.density));
					fbtnLps.rightMargin = (int) (5 * dm.density);
					widget.setLayoutParams(fbtnLps);
					widget.setPadding(0, 0, (int) (8 * dm.density),
							(int) (5 * dm.density));
					widgetLayout.addView(widget);
					widget.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Cocos2dxLocalStorage.init("jsb.sqlite", "data");
							Cocos2dxLocalStorage.setItem("what", "widget");

							Cocos2dxLocalStorage
									.setItem("chlidLabel", newjson);
							Cocos2dxHelper.callCocos();

						}
					});
				} catch (JSONException e1)
				{
					e1.printStackTrace();
				}
			} // for()结束
		}
		// Same reverse walk as in addEmoticon: i == 0 is skipped, and list.get(i - 1) reads from
		// last to first.
		for (int i = list.size(); i >= 0; i--)
		{
			if (i > 0)
			{
				WidgetInfo cartoonInfo = new WidgetInfo();
				cartoonInfo = list.get(i - 1);
				if (cartoonInfo.type == 2)
				{
					Map<String, Object> map = DiyHelper.getIntance()
							.getDiskBitmapSingle(
									COMIC_FILE + cartoonInfo.path);
					Bitmap bitmap = (Bitmap) map.get("picmap");
					ImageView widget = new ImageView(activity);
					widget.setImageBitmap(bitmap);
					int size = 70;
					if (from == 10002)
					{
						size = 100;
					}
					RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
							(int) (size * dm.density), (int) (size * dm.density));
					fbtnLps.rightMargin = (int) (5 * dm.density);
					widget.setLayoutParams(fbtnLps);
					widget.setPadding(0, 0, (int) (8 * dm.density),
							(int) (5 * dm.density));
					widgetLayout.addView(widget);
					widget.setOnClickListener(new WidgetOnClickImpl(cartoonInfo));
				}
			}
		}
	}

	/**
	 * Reads COMIC_FILE + "/unit/unitdata.so", expecting {"datas":[...]} objects with offsetx,
	 * offsety, textheight, textwidth, type and mypath. It returns an empty list for a null or
	 * empty read; if entry k lacks a key, the k entries before it are returned.
	 */
	private ArrayList<WidgetInfo> readLocialData()
	{
		ArrayList<WidgetInfo> cartoonList = new ArrayList<WidgetInfo>();
		String data = null;
		File file = new File(COMIC_FILE + "/unit/unitdata.so");
		data = FileHelper.getIntance().readFile(file);
		if (data != null)
		{
			try
			{
				if (data.length() > 0)
				{
					JSONObject onj = new JSONObject(data);
					JSONArray objArray = onj.getJSONArray("datas");
					for (int i = 0; i < objArray.length(); i++)
					{
						JSONObject jsb = objArray.getJSONObject(i);
						WidgetInfo cartoonInfo = new WidgetInfo();
						cartoonInfo.offsetx = jsb.getInt("offsetx");
						cartoonInfo.offsety = jsb.getInt("offsety");
						cartoonInfo.textheight = jsb.getInt("textheight");
						cartoonInfo.textwidth = jsb.getInt("textwidth");
						cartoonInfo.type = jsb.getInt("type");
						cartoonInfo.path = jsb.getString("mypath");
						cartoonList.add(cartoonInfo);
					} // for()结束
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return cartoonList;
	}

	/**
	 * Copies each folder's data.so text into DiyCartoonDao, keyed by folder name, so addCartoon
	 * can look the text up by name.
	 */
	private void getJsonFromFile()
	{
		ArrayList<String> nameList = new ArrayList<String>();
		nameList = DiyHelper.getIntance().getlocialFileName(
				COMIC_FILE + "unit/mlabel");
		for (int i = 0; i < nameList.size(); i++)
		{
			String name = nameList.get(i);
			if (name != "")
			{
				String filename = COMIC_FILE + "unit/mlabel/"
						+ name + "/data.so";
				String cartoonmessage = FileStorageSD
						.readSDcardFile(filename);
				DiyCartoonDao.getInstan(activity).insertDiyCartoon(name,
						cartoonmessage);

			}
		}
	}

	// 解析动画信息，解析失败时返回null
	private CartoonPlayInfo getJson(String json)
	{
		CartoonPlayInfo cartoonPlayInfo = null;
		try
		{
			// Null comes back when the text cannot be parsed or when any expected key is
			// missing.
			JSONObject obj = new JSONObject(json);
			cartoonPlayInfo = new CartoonPlayInfo();
			cartoonPlayInfo.ext = obj.getString("ext");
			cartoonPlayInfo.interval = obj.getString("interval");
			cartoonPlayInfo.name = obj.getString("name");
			cartoonPlayInfo.totalimages = obj.getString("totalimages");
		} catch (JSONException e)
		{
			e.printStackTrace();
			// The object already exists by this point, so without this reset a partly filled
			// object would be returned.
			cartoonPlayInfo = null;
		}
		return cartoonPlayInfo;
	}

	/**
	 * The "from" field picks one of the branches for 1 to 4, each opening WidgetClassifyActivity
	 * with that "from" and the stored "type"; any other value does nothing on click.
	 */
	class CartoonMoreListener implements View.OnClickListener
	{
		private int from = 0;
		private int type = 0;

		/**
		 * Callers pass the strip code first and their own from second, so the caller's from
		 * reaches the Intent as "type".
		 */
		public CartoonMoreListener(int froms, int types)
		{
			from = froms;
			type = types;
		}

		@Override
		public void onClick(View arg0)
		{
			if (from == 3)
			{
				Intent intent = new Intent(activity,
						WidgetClassifyActivity.class);
				intent.putExtra("from", 3);
				intent.putExtra("type", type);
				activity.startActivity(intent);

			} else if (from == 2)
			{
				Intent intent = new Intent(activity,
						WidgetClassifyActivity.class);
				intent.putExtra("from", 2);
				intent.putExtra("type", type);
				activity.startActivity(intent);
			} else if (from == 1)
			{
				Intent intent = new Intent(activity,
						WidgetClassifyActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("from", 1);
				activity.startActivity(intent);
			}else if (from == 4)
			{
				Intent intent = new Intent(activity,
						WidgetClassifyActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("from", 4);
				activity.startActivity(intent);
			}
		}
	};

	/**
	 * On completion, records the bitmap's height and width, or 500 by 500 when the bitmap is null,
	 * and only then makes the tile clickable.
	 */
	class SimpleImageLoadeImpl extends SimpleImageLoadingListener {
		/**
		 * One map per listener, hence per tile, handed to the add listener as-is.
		 */
		private Map<String, Object> picSize = new HashMap<String, Object>();
		private String picname;
		private int type;

		public SimpleImageLoadeImpl(String name,int t) {
			picname = name;
			type = t;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			if (loadedImage == null) {
				picSize.put("height", 500);
				picSize.put("width", 500);
			} else {
				picSize.put("height", loadedImage.getHeight());
				picSize.put("width", loadedImage.getWidth());
			}
			// 1 equals CARTOON; any other value, PLIST included, goes to the plist branch.
			if(type==1){
				view.setOnClickListener(new CartoonAddListener(picname, picSize,
						activity));
			}else{
				view.setOnClickListener(new PlistAddListener(picname, picSize,
						activity));
			}

		}

	}

	/**
	 * rangebar拖动事件
	 */
	class RangebarChangeListener implements RangeBar.OnRangeBarChangeListener
	{
		private View view;

		public RangebarChangeListener(View view)
		{
			this.view = view;
		}

		/**
		 * Shows the thumb indices as start and end and their difference as the duration; left 2
		 * and right 7 display "5 秒". The view must contain the starttime, endtime and howlong ids.
		 */
		@Override
		public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
				int rightThumbIndex)
		{
			TextView starttime = (TextView) view.findViewById(R.id.starttime);
			TextView endtime = (TextView) view.findViewById(R.id.endtime);
			TextView howlong = (TextView) view.findViewById(R.id.howlong);
			starttime.setText(leftThumbIndex + "");
			endtime.setText(rightThumbIndex + "");
			int time = rightThumbIndex - leftThumbIndex;
			howlong.setText(time + " 秒");
		}
	}

	class RangebarOKListener implements View.OnClickListener
	{
		RangeBar rangeBar;
		private ArrayList<ActionInfo> actionlist;
		private View view;
		private int type;
		private LinearLayout actionlistlayout;
		private LinearLayout rangebarlayout;

		public RangebarOKListener(RangeBar rangeBar,
				ArrayList<ActionInfo> actionlist, View view, int type,
				LinearLayout actionlistLayout, LinearLayout rangebarlayout)
		{
			this.rangeBar = rangeBar;
			this.actionlist = actionlist;
			this.view = view;
			this.type = type;
			this.actionlistlayout = actionlistLayout;
			this.rangebarlayout = rangebarlayout;
		}

		/**
		 * Stores the duration as right minus left and the delay as left; thumbs at 2 and 7 give
		 * actime 5 and dytime 2. The action code comes from actionlist at the position tagged on
		 * the action TextView.
		 */
		@Override
		public void onClick(View v)
		{
			TextView nametext = (TextView) this.view.findViewById(R.id.action);
			// The tag must be an Integer; unboxing a missing tag throws a NullPointerException.
			int position = (Integer) nametext.getTag();
			int actime = rangeBar.getRightIndex() - rangeBar.getLeftIndex();
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what", "runaction");
			Cocos2dxLocalStorage.setItem("actime", actime + "");
			Cocos2dxLocalStorage.setItem("dytime", rangeBar.getLeftIndex() + "");
			Cocos2dxLocalStorage.setItem("ac", actionlist.get(position).ac);
			Cocos2dxLocalStorage.setItem("progresstimer", StartDiyHighActivityUtils
					.getInstant().getprogresstimer(actionlist.get(position).ac));
			// Type 1 keeps the range bar open for more actions; any other type swaps back to the
			// action list after storing its flag.
			if (this.type == 1)
			{
				Cocos2dxLocalStorage.setItem("runaction", "true");// 多个动画
			} else
			{
				Cocos2dxLocalStorage.setItem("runaction", "flase");// 一个动画
				this.actionlistlayout.setVisibility(LinearLayout.VISIBLE);
				this.rangebarlayout.setVisibility(LinearLayout.GONE);
			}
			// Called last, after every key for this request has been stored.
			Cocos2dxHelper.callCocos();
		}
	}

	/**
	 * Swaps the panels back without writing anything to Cocos2dxLocalStorage.
	 */
	class RangebarCancelListener implements View.OnClickListener
	{
		private LinearLayout actionlist;
		private LinearLayout rangebarlayout;

		public RangebarCancelListener(LinearLayout actionlist,
				LinearLayout rangebarlayout)
		{
			this.actionlist = actionlist;
			this.rangebarlayout = rangebarlayout;
		}

		@Override
		public void onClick(View v)
		{
			this.actionlist.setVisibility(LinearLayout.VISIBLE);
			this.rangebarlayout.setVisibility(LinearLayout.GONE);

		}
	}

}
