/*
 * Backs a list of timeline records (Comic items) and binds each row. A row shows the title, a date
 * parsed from addtime, its ordinal, a square cover sized to the screen width, and an optional
 * experience text that folds to two lines. The cover area opens a player activity. The edit area
 * opens a popup menu, and the delete area opens a confirmation dialog, but both only when the
 * record's uid matches the logged-in user. Menu buttons start editing activities or a
 * public/private dialog that sends an attribute update. Shared state is the list held by
 * reference, which a successful delete shrinks, each Comic's isobserver fold flag, and the pop
 * field holding the most recently built popup.
 */
package com.norrorix.album.store.adapter.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.timeline.AmendPictureShowActivity;
import com.norrorix.album.store.a.timeline.ExperienceActivity;
import com.norrorix.album.store.a.timeline.TimeLineMusicRankAcitvity;
import com.norrorix.album.store.a.timeline.TimeSceneShowActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.cache.ImageLoaderNew;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.display.DisplayActivity;
import com.norrorix.album.store.display.DisplayPortraitActivity;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.timeline.PublicOrPersonDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时光记录列表适配器
 *
 */
public class ChangeTimeAdapter extends BaseAdapter {

	/**
	 * Hosting activity, used for inflating layouts, reading preferences, showing toasts and
	 * starting every activity launched from a row or menu.
	 */
	private Activity context;
	private ImageLoaderNew imageLoaderNew;
	private DisplayMetrics dm;
	/**
	 * The constructor stores the caller's list reference, so the removal in DelTimePointTask also
	 * changes the list the caller holds.
	 */
	ArrayList<Comic> comicList;
	/**
	 * Rebuilt on every intoPopupWindow call; menu listeners dismiss whichever popup this field
	 * holds when they run.
	 */
	private PopupWindow pop;
	private Button share_btn,content_btn,template_btn,music_btn,attribute;//照片,心得,模版,歌曲,属性 按钮
	private GetNormalInfo normalInfo;

	public ChangeTimeAdapter(ArrayList<Comic> comicList,Activity context){
		this.comicList = comicList;
		this.context = context;
		// Only widthPixels is read, to size each cover as a square.
		dm = context.getResources().getDisplayMetrics();
		imageLoaderNew = new ImageLoaderNew(context);
		normalInfo=new GetNormalInfo();
	}
	@Override
	public int getCount() {
		return comicList.size();
	}

	@Override
	public Object getItem(int position) {
		return comicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		final Comic comic = comicList.get(position);
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_timeline_amend, null);
			vh.timeline_name = (TextView) convertView.findViewById(R.id.timeline_name);
			vh.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			vh.which_point = (TextView) convertView.findViewById(R.id.which_point);
			vh.sence_img = (ImageView) convertView.findViewById(R.id.sence_img);
			vh.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			vh.change_rel = (RelativeLayout) convertView.findViewById(R.id.change_rel);
			vh.del_rel = (RelativeLayout) convertView.findViewById(R.id.del_rel);

			vh.rl_experience = (RelativeLayout) convertView.findViewById(R.id.rl_experience);
			vh.experience = (TextView) convertView.findViewById(R.id.experience);

			vh.sence_rl = (RelativeLayout) convertView.findViewById(R.id.sence_rl);//场景展示区域
			vh.displayImage = (ImageView) convertView.findViewById(R.id.displayImage);
			vh.unfold = (TextView) convertView.findViewById(R.id.unfold);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		vh.timeline_name.setText(comic.title);
		// addtime is split on a space and then on dashes. For example, "2016-03-07 10:20:00" gives
		// "2016", "03" and "07", shown as 2016年03月07日. A null or empty value keeps the defaults,
		// and the date part must hold three dash-separated fields.
		String time = comic.addtime;
		String year = "2015",mouth = "01",date = "01";
		if(time != null && time.length() != 0){
			String[] times = time.split(" ");
			if(times[0] != null && times[0].length() != 0){
				String Const_times[] = times[0].split("-");
				year = Const_times[0];
				mouth = Const_times[1];
				date = Const_times[2];
			}
		}
		vh.time_tv.setText(year+"年"+mouth+"月"+date+"日");
		// Ordinals are one-based, so position 0 shows 第1记录.
		vh.which_point.setText("第" + (position+1) + "记录");

		// Width and height both equal the screen width, e.g. a 1080-pixel-wide screen gives a
		// 1080×1080 cover.
		RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
		vh.sence_img.setLayoutParams(fbtnLps);

		vh.sence_img.setTag(comic.fullcoverimg);
		// fullcoverimg must not be null. An empty value or an exception thrown while loading both
		// fall back to the default drawable.
		if(comic.fullcoverimg.length() != 0){
			try {
				imageLoaderNew.DisplayImage(comic.fullcoverimg, vh.sence_img, false);
			} catch (Exception e) {
				vh.sence_img.setImageDrawable(context.getResources().getDrawable(R.drawable.jm_image_bg_default));
				e.printStackTrace();
			}
		}else{
			vh.sence_img.setImageDrawable(context.getResources().getDrawable(R.drawable.jm_image_bg_default));
		}
		// Listeners are recreated on each bind so they capture this row's current Comic and
		// position rather than those of the row the view was recycled from.
		vh.change_rel.setOnClickListener(new ChangeClickListener(vh, comic));
		// The position captured here is the index later removed from comicList if the server
		// confirms the delete.
		vh.del_rel.setOnClickListener(new DeleteClickListener(comic, position));
		vh.sence_rl.setOnClickListener(new DispiayListener(comic));

		// The limit is lifted before the text is set, so the count read below is of all its lines.
		vh.experience.setMaxLines(Integer.MAX_VALUE);
		if(comic.sharecontent!=null && comic.sharecontent.length()!=0){
			vh.rl_experience.setVisibility(View.VISIBLE);
			vh.experience.setText(comic.sharecontent);
		}else{
			vh.rl_experience.setVisibility(View.GONE);
			vh.experience.setText("");
		}
		// A final copy is needed because the Runnable below reads the holder after getView
		// returns.
		final ViewHolder mvh = vh;
		// Posting defers the line count until the text has been laid out; read directly here,
		// getLineCount could report 0 before layout.
		vh.experience.post(new Runnable() {
			@Override
			public void run() {
				int maxlen = mvh.experience.getLineCount();
				// Folding applies only above two lines. With 5 lines and isobserver 0 the text is
				// capped at 2 and the toggle reads 展开. Any other isobserver value shows all 5
				// lines with 收起.
				if(maxlen>2){
					if(comic.isobserver == 0){
						mvh.unfold.setText("展开");
						mvh.unfold.setVisibility(View.VISIBLE);
						mvh.experience.setMaxLines(2);
					}else{
						mvh.unfold.setText("收起");
						mvh.unfold.setVisibility(View.VISIBLE);
						mvh.experience.setMaxLines(maxlen);
					}
				}else{
					mvh.unfold.setText("");
					mvh.unfold.setVisibility(View.GONE);
				}
				// The fold state lives on the Comic, not the view, so it survives recycling and
				// scrolling.
				mvh.unfold.setOnClickListener(new ObserverOnclickImpl(comic));
			}
		});
		return convertView;
	}

	/**
	 * 弹出窗口
	 * */
	public void intoPopupWindow(final Comic comic){
		View view = LayoutInflater.from(context).inflate(R.layout.activity_normal_popuwindow,null);
		pop=new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
		// The background drawable, together with outside-touchable and focusable, lets a tap
		// outside the popup close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		share_btn = (Button)view.findViewById(R.id.popu_btn1);
		content_btn = (Button)view.findViewById(R.id.popu_btn2);
		attribute = (Button)view.findViewById(R.id.popu_btn3);
		template_btn = (Button)view.findViewById(R.id.popu_btn4);
		music_btn = (Button)view.findViewById(R.id.popu_btn5);

		share_btn.setOnClickListener(new MyOnClickListener(3,comic));
		content_btn.setOnClickListener(new MyOnClickListener(4,comic));
		attribute.setOnClickListener(new MyOnClickListener(5,comic));
		template_btn.setOnClickListener(new MyOnClickListener(6,comic));
		music_btn.setOnClickListener(new MyOnClickListener(7,comic));

		share_btn.setText("照片");
		share_btn.setVisibility(View.VISIBLE);
		content_btn.setText("心得");
		content_btn.setVisibility(View.VISIBLE);
		attribute.setText("属性");
		attribute.setVisibility(View.VISIBLE);
		template_btn.setText("模版");
		template_btn.setVisibility(View.VISIBLE);
		music_btn.setText("歌曲");
		music_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * 选择公开还是私密时光的弹框
	 * */
	private void attributeDialog(final PublicOrPersonDialog attributeDialog, final Comic comic){
		attributeDialog.setOKBtn(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The privacy code is computed at the moment OK is pressed, from values getisOpen
				// reads from stored files.
				int isopen = getisOpen();
				int uid = normalInfo.getUserUid(context);
				UpDataAttributeTask mAttributeTask = new UpDataAttributeTask();
				// Argument order is URL, chapterid, uid, privacy code, then operation "301";
				// RemoteManager receives them with request type 111.
				mAttributeTask.execute("http://albumstore.example:8080/jmcomicv2/v3/appclient/generalmanage.json",comic.chapterid+"",uid+"",isopen+"","301");
				attributeDialog.dismiss();
			}
		});
		attributeDialog.setCancelBtn(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				attributeDialog.dismiss();
			}
		});
	}

	//修改时光的属性
	class UpDataAttributeTask extends AsyncTask<String, android.R.integer, String>{
		@Override
		protected String doInBackground(String... params) {
			return new RemoteManager().getRemoteData(111, params);
		}

		@Override
		protected void onPostExecute(String result) {
			if(result == null){
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
			}else{
				try {
					JSONObject js = new JSONObject(result);
					int code = js.getInt("code");
					if(code == 0){
						Toast.makeText(context, "服务器异常", Toast.LENGTH_LONG).show();
						return;
					}else{
						Toast.makeText(context, "属性修改成功", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				// Reached only on the non-null path, and not when code is 0, because that branch
				// returns early.
				super.onPostExecute(result);
			}
		}
	}


	/**
	 * 从存储的状态信息中判断是否开放
	 * */
	int getisOpen(){
		int isopen = FileStorageXML.readXmlFile(context, "timeisopen", "timeisopen", 0);
		boolean friends = FileStorageXML.readXmlFile(context, "timefriends", "timefriends", false);
		boolean fans = FileStorageXML.readXmlFile(context, "timefans", "timefans", false);
		if(isopen == 0){//不开放
			return 0;
		}else if(!friends){
			if(fans){
				return 13;
			}
			return 1;
		}else{
			if(fans){
				return 123;
			}
			return 12;
		}
	}

	/**
	 * Resets playback preferences before launching the player: flag becomes "2", tplhvflag is
	 * copied, playlastnum is cleared and isrecorderok is set false. tplhvflag 0 selects
	 * DisplayActivity and any other value selects DisplayPortraitActivity.
	 */
	void displayComicByPath(Comic comic) {
		DiyData.getIntance().insertStringData(context, "flag", "2");
		DiyData.getIntance().insertIntegerData(context, "tplhvflag", comic.tplhvflag);
		SharedPreferences psp = context.getSharedPreferences("playlastnum", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorss = psp.edit();
		editorss.putString("playlastnum", "");
		// commit writes synchronously, so the cleared value is stored before the new activity
		// starts.
		editorss.commit();

		SharedPreferenceUtil.getInstance().setBooleanValue(context, "isrecorderok",false);

		Intent intent = new Intent();
		intent.putExtra("onlinerecorderpath", "");
		intent.putExtra("chapterimage", comic.fullcoverimg);
		intent.putExtra("chapterurl", "");
		intent.putExtra("sourcepath", "");
		intent.putExtra("downloadurl", comic.downloadurl+"");
		// The chapterid extra carries topcpid, while this record's own chapterid goes into
		// curtimepoint.
		intent.putExtra("chapterid", comic.topcpid+"");
		intent.putExtra("chaptername", "");
		intent.putExtra("localrecorderpath", "recorder/temp/musics1/");
		intent.putExtra("replaceimagespath", "recorder/temp/");
		intent.putExtra("curtimepoint", comic.chapterid+"");
		intent.putExtra("from", 1);
		intent.putExtra("localpreview", "1");
		intent.putExtra("currecordid", "1");
		intent.putExtra("islocalplay", "0");
		intent.putExtra("tplhvflag", comic.tplhvflag);
		if(comic.tplhvflag == 0){
			intent.setClass(context, DisplayActivity.class);
		}else{
			intent.setClass(context, DisplayPortraitActivity.class);
		}
		context.startActivity(intent);
	}


	/**
	 * 展示记录
	 * */
	void OnlineCurComic(Comic comic){
		displayComicByPath(comic);
	}

	//记录展开点击事件
	class ObserverOnclickImpl implements View.OnClickListener {
		private Comic comic;

		public ObserverOnclickImpl(Comic comic) {
			super();
			this.comic = comic;
		}

		@Override
		public void onClick(View v) {
			int isobserver = comic.isobserver;
			if(isobserver == 0){
				comic.isobserver = 1;
			}else{
				comic.isobserver = 0;
			}
			ChangeTimeAdapter.this.notifyDataSetChanged();
		}
	}
	/**
	 * 时光进入 展示
	 * */
	class DispiayListener implements View.OnClickListener{
		Comic comic;
		public DispiayListener(Comic comic){
			this.comic = comic;
		}
		@Override
		public void onClick(View v) {
			OnlineCurComic(comic);
		}
	}

	/**
	 * popwindow弹框菜单点击事件
	 * */
	class MyOnClickListener implements View.OnClickListener{
		int type;
		/**
		 * The placeholder Comic is always replaced in the constructor.
		 */
		Comic comic = new Comic();
		public MyOnClickListener(int type , Comic comic){
			this.type = type;
			this.comic = comic;
		}
		@Override
		public void onClick(View v) {
			switch (type) {
				case 3:
					//照片修改
					Intent photoIntent = new Intent(context,AmendPictureShowActivity.class);
					// The popup is closed first so it does not stay over the screen being opened.
					pop.dismiss();
					photoIntent.putExtra("chapterid", comic.chapterid);
					context.startActivity(photoIntent);
					break;
				case 4:
					Intent xindeIntent = new Intent(context,ExperienceActivity.class);
					xindeIntent.putExtra("from", 2);//修改时光的心得
					xindeIntent.putExtra("comic", comic);
					// The chapterid extra is added only for a non-zero id; the whole Comic is
					// passed either way.
					if(comic.chapterid != 0){
						xindeIntent.putExtra("chapterid", comic.chapterid);
					}
					pop.dismiss();
					context.startActivity(xindeIntent);
					break;
				case 5:
					ClearSharedPreferences clear = new ClearSharedPreferences();
					// Stored time settings are cleared before the dialog is built, so getisOpen
					// later reads whatever the dialog has stored since.
					clear.cleanTime(context);
					PublicOrPersonDialog attributeDialog = new PublicOrPersonDialog(context);
					attributeDialog(attributeDialog,comic);
					pop.dismiss();
					break;
				case 6:
					Intent templateintent = new Intent(context,TimeSceneShowActivity.class);
					templateintent.putExtra("chapterid", comic.chapterid);
					templateintent.putExtra("from", 1);
					context.startActivity(templateintent);
					pop.dismiss();
					break;
				case 7:
					Intent musicintent = new Intent(context,TimeLineMusicRankAcitvity.class);
					musicintent.putExtra("chapterid", comic.chapterid);
					musicintent.putExtra("from", 2);
					musicintent.putExtra("chapterid", comic.chapterid);
					context.startActivity(musicintent);
					pop.dismiss();
					break;
			}
		}
	}
	/**
	 * 修改时光的弹出菜单
	 * */
	class ChangeClickListener implements View.OnClickListener{
		Comic comic;
		ViewHolder vh;
		int uid;
		public ChangeClickListener(ViewHolder vh,Comic comic){
			this.vh = vh;
			this.comic = comic;
			uid = normalInfo.getUserUid(context);
		}
		@Override
		public void onClick(View v) {
			if(comic.uid == uid){
				intoPopupWindow(comic);
				if(pop.isShowing()){
					pop.dismiss();
				}else{
					int location[] = new int[2];
					vh.imageView1.getLocationInWindow(location);
					// Measuring with UNSPECIFIED specs gives the popup's natural height before it
					// is shown.
					pop.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					// Places the popup right above imageView1. For example, an icon whose top is
					// at y=800 with a 300-pixel menu puts the popup at y=500.
					pop.showAtLocation(vh.imageView1, Gravity.NO_GRAVITY, location[0], location[1] - pop.getContentView().getMeasuredHeight());
				}
			}else{
				Toast.makeText(context, "抱歉！非本人制作的记录，无权限修改！", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * 删除时光
	 * */
	class DeleteClickListener implements View.OnClickListener{
		private int position;
		Comic comic;
		 int uid;
		public DeleteClickListener(Comic comic,int position){
			this.comic = comic;
			this.position = position;
			uid = normalInfo.getUserUid(context);
		}
		@Override
		public void onClick(View v) {
			if(comic.uid == uid){
				final NormalDialog normalDialog = new NormalDialog(context);
				normalDialog.setTitle("删除记录");
				normalDialog.setMessage("您确定要删除" + comic.title + "记录吗？");
				normalDialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DelTimePointTask delTask = new DelTimePointTask(position);
						int loginuid = normalInfo.getUserUid(context);
						int chapterid = comic.chapterid;
						delTask.execute("http://albumstore.example:8080/jmcomicv2/v3/appclient/generalmanage.json",loginuid+"",chapterid+"","302");
						normalDialog.dismiss();
					}
				});
				normalDialog.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						normalDialog.dismiss();
					}
				});
			}else{
				Toast.makeText(context, "抱歉！非本人制作的记录，无权限修改！", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * 删除一个记录
	 * */
	class DelTimePointTask extends AsyncTask<String, android.R.integer, String>{
		private int position;
		public DelTimePointTask(int position){
			this.position = position;
		}
		@Override
		protected String doInBackground(String... params) {
			return new RemoteManager().getRemoteData(92, params);
		}
		@Override
		protected void onPostExecute(String result) {
			if(result == null){
				Toast.makeText(context, "网络链接失败,记录删除失败", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				JSONObject js = new JSONObject(result);
				int code = js.getInt("code");
				if(code == 0){
					Toast.makeText(context, "服务器异常，记录删除失败", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(context, "记录删除成功", Toast.LENGTH_LONG).show();
					// Removes by the index captured at bind time, so the list must not have
					// shifted since that row was bound.
					comicList.remove(position);
					ChangeTimeAdapter.this.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				Toast.makeText(context, "服务器异常，记录删除失败", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Caches the row's child views on the row itself through setTag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder{
		public TextView timeline_name,time_tv,which_point;//名称，时间，第几条记录
		public ImageView sence_img;//时光场景
		public ImageView imageView1;
		public RelativeLayout change_rel,del_rel,sence_rl;//变化，删除，场景
		public RelativeLayout rl_experience;//心得
		public TextView experience;
	
		public ImageView displayImage;
		public TextView unfold;//展开
	}
}
