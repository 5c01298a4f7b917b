/*
 * Lists timeline templates as rows with a cover, a name and a tick, and lets the user pick one.
 * The choice is kept in several places at once: the sceneischoose flag of each SceneInfo in the
 * list, the diy_sceneposition and diy_scenename values in DiyData, and the scene id saved through
 * FileStorageXML. Choosing a row builds a preview dialog. Confirming it runs BeforeCopyUtils, and
 * then OnlineCurComic writes the song details into Cocos2dx local storage before
 * displayComicByPath starts the landscape or portrait display activity. The handler gives a second
 * route into the same preview.
 */
package com.norrorix.album.store.adapter.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.SceneInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.DiyDao;
import com.norrorix.album.store.display.DisplayActivity;
import com.norrorix.album.store.display.DisplayPortraitActivity;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.BeforeCopyUtils;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class TimeLineMoBanAdapter extends BaseAdapter {
	private Activity activity;
	private List<SceneInfo> list = new ArrayList<SceneInfo>();
	ImageLoader imageLoader;
	DiyDao diyDao;
	private WaitDialog dialog;
	/**
	 * Index of the scene to preview. It is -1 until a row is chosen, is then read back from
	 * diy_sceneposition in the click handler, and is used by both the preview button and the
	 * handler.
	 */
	private int sceneposition = -1;// 选择的场景切换的位置
	// 选择场景更换的handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -20:
				// 预览更换的场景
				OnlineCurComic(sceneposition);
				break;

			default:
				break;
			}
		};
	};

	public TimeLineMoBanAdapter(Activity activity, List<SceneInfo> list) {
		this.activity = activity;
		this.list = list;
		imageLoader = new ImageLoader(activity);
		diyDao = DiyDao.getInstan(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SceneInfo sceneInfo = list.get(position);
		ViewHolder holder;
		// Rows reuse their views: the holder is stored as the view's tag and read back when a
		// recycled view arrives.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_scene_show_item, null);
			holder.sceneimageView = (ImageView) convertView.findViewById(R.id.scene_cover_imageView);// 场景封面
			holder.scenenametv = (TextView) convertView.findViewById(R.id.scene_name_textView);//场景名称
			holder.chooseimageView = (ImageView) convertView.findViewById(R.id.choose_imageView);//是否选中
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.DisplayImage(sceneInfo.sceneimage, activity, holder.sceneimageView);
		holder.scenenametv.setText(sceneInfo.scenename);
		if (sceneInfo.sceneischoose == 0) {
			holder.chooseimageView.setVisibility(View.INVISIBLE);
		}
		
		// The scene name saved by the click handler decides which row is drawn as chosen, so the
		// choice survives rebuilding the list; the empty default means no row matches.
		String sceneName = DiyData.getIntance().getStringData(activity , "diy_scenename" , "");
		
		// A match also sets the row's flag in the list and saves its position, so freshly loaded
		// SceneInfo objects pick up the saved choice the first time they are drawn.
		if(sceneName.length() != 0 && !"".equals(sceneName) && sceneName.equals(sceneInfo.scenename)){
			sceneInfo.sceneischoose = 1;
			list.set(position, sceneInfo);
			DiyData.getIntance().insertIntegerData(activity, "diy_sceneposition", position);//保存选中场景位置
			holder.chooseimageView.setVisibility(View.VISIBLE);
		}
		
		//选择场景
		holder.layout.setOnClickListener(new MyLayoutClickImpl(position, holder));
		return convertView;
	}

	/**
	 * Toggles a row. Choosing an unchosen row clears every other row's flag and stores the choice;
	 * clicking the chosen row clears the stored choice.
	 */
	class MyLayoutClickImpl implements View.OnClickListener {
		private int position;
		private ViewHolder viewHolder;

		public MyLayoutClickImpl(int position, ViewHolder holder) {
			this.position = position;
			this.viewHolder = holder;
		}

		@Override
		public void onClick(View v) {
			final SceneInfo sceneInfo = list.get(position);
			if (sceneInfo.sceneischoose == 0) {
				// Stores the chosen scene id under the timeLineScene key before the loop; the
				// unchoose branch leaves this value in place.
				FileStorageXML.saveXmlFile(activity, "scene", "timeLineScene", sceneInfo.sceneid);
				for (int i = 0; i < list.size(); i++) {
					if (i == position) {
						viewHolder.chooseimageView.setVisibility(View.VISIBLE);
						sceneInfo.sceneischoose = 1;
						DiyData.getIntance().insertIntegerData(activity , "diy_sceneposition" , position);
						DiyData.getIntance().insertStringData(activity, "diy_scenename", list.get(position).scenename);
						list.set(i, sceneInfo);
						// Read back from DiyData right after being stored, so sceneposition equals
						// position here; for example, clicking row 3 gives 3.
						sceneposition = DiyData.getIntance().getIntegerData(activity , "diy_sceneposition" , -1);
						// The dialog is tied to the activity, so none is built once the activity
						// is finishing.
						if (!activity.isFinishing()) {
							final NormalDialog normalDialog = new NormalDialog(activity);
							normalDialog.setCanceledOnTouchOutside(false);
							normalDialog.setTitle("轨迹模板预览");
							normalDialog.setMessage("您确定要对选择的模板进行预览吗？");
							normalDialog.setPositiveButton("预览", new View.OnClickListener() {// 点击预览
								public void onClick(View v) {
									normalDialog.dismiss();// 关闭对话框
									// 预览拷贝场景
									BeforeCopyUtils copyUtils = new BeforeCopyUtils(activity, handler, dialog);
									// initCopy gets the row index and that row's download URL. A
									// true result previews at once; otherwise nothing more happens
									// in this listener.
									boolean canReview = copyUtils.initCopy(sceneposition, list.get(sceneposition).downloadurl);
									if (canReview) {
										OnlineCurComic(sceneposition);
									}
								}
							});
							normalDialog.setNegativeButton("取消", new View.OnClickListener() {// 点击取消
								public void onClick(View v) {
									normalDialog.dismiss();// 关闭对话框
								}
							});
						}

					} else {
						// Every other row is cleared, so at most one row's flag stays set after a
						// choice.
						SceneInfo setsceneinfo = list.get(i);// 设置其它场景选中状态--false
						setsceneinfo.sceneischoose = 0;
						list.set(i, setsceneinfo);
					}
				}

			} else {
				// Clicking the chosen row resets the stored position to -1 and the name to empty,
				// which getView reads as no choice.
				DiyData.getIntance().insertIntegerData(activity, "diy_sceneposition", -1);
				DiyData.getIntance().insertStringData(activity, "diy_scenename", "");
				viewHolder.chooseimageView.setVisibility(View.INVISIBLE);
				sceneInfo.sceneischoose = 0;
				list.set(position, sceneInfo);
			}
			// Redraws every row, so rows whose flag was cleared above hide their ticks in getView.
			TimeLineMoBanAdapter.this.notifyDataSetChanged();
		}
	}

	class ViewHolder {
		public ImageView sceneimageView;
		public TextView scenenametv;
		public ImageView chooseimageView;
		public RelativeLayout layout;
	}

	/**
	 * 写入歌曲参数后预览场景
	 * 
	 * @param scenePosition
	 */
	void OnlineCurComic(int scenePosition) {
		// scenePosition must be a valid index into list; callers pass sceneposition, which the
		// click handler sets before any preview.
		SceneInfo sceneInfo = list.get(scenePosition);
		// 标题，作者，歌手
		String song_title = DiyData.getIntance().getStringData(activity, "diy_musicname", "");
		String song_youcollect = DiyData.getIntance().getStringData(activity, "diy_musicauthor", "");
		String song_fancollect = DiyData.getIntance().getStringData(activity, "diy_resignername", "");

		// Each non-empty value is URL-encoded as UTF-8, for example "my song" becomes "my+song";
		// empty values stay empty.
		try {
			if (song_title.length() != 0)
				song_title = URLEncoder.encode(song_title, "UTF-8");
			else
				song_title = "";

			if (song_youcollect.length() != 0)
				song_youcollect = URLEncoder.encode(song_youcollect, "UTF-8");
			else
				song_youcollect = "";

			if (song_fancollect.length() != 0)
				song_fancollect = URLEncoder.encode(song_fancollect, "UTF-8");
			else
				song_fancollect = "";

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Opens the jsb.sqlite store with table data, clears the title and introduction, writes
		// the three song values, then closes the store with destory; the setItem calls must come
		// between opening and closing.
		Cocos2dxLocalStorage.initByContent("jsb.sqlite", "data", activity);
		Cocos2dxLocalStorage.setItem("diytitle", "");
		Cocos2dxLocalStorage.setItem("introduction", "");
		Cocos2dxLocalStorage.setItem("songname", song_title);
		Cocos2dxLocalStorage.setItem("ycname", song_youcollect);
		Cocos2dxLocalStorage.setItem("fcname", song_fancollect);
		Cocos2dxLocalStorage.destory();

		// The orientation flag is saved in DiyData as well as passed on; per the inline note, 0
		// means landscape and 1 portrait.
		DiyData.getIntance().insertIntegerData(activity, "tplhvflag", sceneInfo.tplhvflag);// 0横向//1纵向
		displayComicByPath("", sceneInfo.downloadurl, String.valueOf(sceneInfo.sceneid), sceneInfo.scenename, sceneInfo.sceneimage, sceneInfo.downloadurl, sceneInfo.upuid, sceneInfo.onlinerecorderpath, String.valueOf(sceneInfo.oldcpid), sceneInfo.tplhvflag);//0横向//1纵向
	}

	/**
	 * 直接预览
	 */
	void displayComicByPath(String sourcepath, String onlineurl, String chapterid, String chaptername, String chapterimage, String chapterurl, int upuid, String onlinerecorderpath, String oldcpid, int tplhvflag) {
		// Both preferences are committed synchronously before the activity starts: flag is set to
		// "2" and playlastnum is cleared.
		SharedPreferences spss = activity.getSharedPreferences("flag", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spss.edit();
		ed.putString("flag", "2");
		ed.commit();

		SharedPreferences psp = activity.getSharedPreferences("playlastnum", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorss = psp.edit();
		editorss.putString("playlastnum", "");
		editorss.commit();

		Intent intent = new Intent();
		intent.putExtra("onlinerecorderpath", onlinerecorderpath);
		intent.putExtra("chapterimage", chapterimage);
		intent.putExtra("chapterurl", "");
		intent.putExtra("sourcepath", sourcepath);// 存储路径
		intent.putExtra("downloadurl", onlineurl);// 下载路径
		intent.putExtra("chapterid", chapterid);// 动画id
		intent.putExtra("chaptername", chaptername);// 动画名称
		// The extras mark this as a local preview (localpreview "1") that is not local playback
		// (islocalplay "0").
		intent.putExtra("localpreview", "1");
		intent.putExtra("currecordid", 1);
		intent.putExtra("islocalplay", "0");// 是否本地播放
		intent.putExtra("tplhvflag", tplhvflag);

		// A tplhvflag of 0 opens DisplayActivity; any other value, not only 1, opens
		// DisplayPortraitActivity.
		if(tplhvflag == 0)
			intent.setClass(activity, DisplayActivity.class);
		else
			intent.setClass(activity, DisplayPortraitActivity.class);
		activity.startActivity(intent);
	}
}
