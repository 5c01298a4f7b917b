/*
 * Lets the user pick background music from an online page and a local page shown in a ViewPager,
 * with a sliding underline under the two tab labels. Tapping the next button stops the preview
 * player that BMusicAdapter holds statically and reads the saved music record. It may collect song
 * and singer details in a dialog before starting CopyFileAsyncTask, which copies the file and
 * writes the sound and image script files on a worker thread. When from is 2, that task chains
 * MyFileCopyAsyncTask, then MusicTask (a server check for the file), then either MusicUpLoadMD5
 * directly or a multipart upload that reports through handler. Otherwise it opens
 * TimeSceneShowActivity. The tasks share the static intance, musicMd5, musicFileFailed and the
 * progress dialog fields.
 */
package com.norrorix.album.store.a.timeline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.BMusicAdapter;
import com.norrorix.album.store.bean.MusicInfo;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.db.ComicDao;
import com.norrorix.album.store.db.MusicDao;
import com.norrorix.album.store.fragment.timefragment.TimeLocalMusicFragment;
import com.norrorix.album.store.fragment.timefragment.TimeOnlineMusicFragment;
import com.norrorix.album.store.myui.MusicEditDialog;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.upload.time.TimeHttpMusicMultipartPost;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.ExpotrFileUtil;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.norrorix.album.store.utils.RemoteManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 背景音乐列表
 1：在线背景音乐
 2：本地背景音乐
 */
public class TimeLineMusicRankAcitvity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	/**
	 * Static reference to the running activity, reassigned in every onCreate; the async tasks,
	 * dialogs and handler use it as their Context.
	 */
	public static TimeLineMusicRankAcitvity intance;
	private TimeOnlineMusicFragment onlineFragment;
	private TimeLocalMusicFragment localFragment;
	/**
	 * Pages in tab order, 0 online and 1 local; MyAdapter reads from this list, so addFragment
	 * must run before the adapter is set.
	 */
	private ArrayList<Fragment> viewList = new ArrayList<Fragment>();// 将要.分页显示的View装入数组中
	private View underlineView;
	private RelativeLayout back_view,localView;
	private TextView title_text;
	private TextView timesTextView,hotsTextView;
	private ViewPager viewPager;// 页卡内容
	/**
	 * The underline width and offset come from dividing the screen width by this count.
	 */
	private final int TABSIZE = 2;// 	tab
	/**
	 * Start x of the animation toward tab 1; nothing here assigns it, so it keeps its initial 0.
	 */
	private static int offset = 0;// 动画图片偏移量
	private TranslateAnimation animation;
	private Button next_buttonF;
	int m_width = 0;//屏幕宽度
	
	/**
	 * Tab highlighted last; onPageSelected uses it to reset the old label colour and to choose the
	 * animation direction.
	 */
	private int current_index = 0; //当前位置
	
	private GetNormalInfo normalInfo;
	private DiyData diyData;
	
	private MusicDao musicDao;
	private ComicDao comicDao;
	/**
	 * Value of the "from" extra, default 1; 2 means an existing chapter is being edited, which
	 * relabels the button and changes the flow after copying.
	 */
	private int from ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magicmusic);
		intance = this;
		
		musicDao = MusicDao.getInstan(this);
		comicDao = ComicDao.getInstan(this);
		diyData = new DiyData();
		// Must come before initUI, because initUI reads from to relabel the button.
		getIntentData();
		initUI();
		addEventListener();
	}
	void getIntentData(){
		from =  getIntent().getIntExtra("from", 1);
		if(from ==2){
			// Only mode 2 reads chapterid (default 0); in other modes it stays 0.
			chapterid = getIntent().getIntExtra("chapterid", 0);
		}
	}
	void initUI(){
		normalInfo = new GetNormalInfo();
		next_buttonF  = (Button) findViewById(R.id.next_buttonF);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText(getResources().getString(R.string.main_tab_menu_bmusic));//设置标题
		//获取屏幕的宽度
		   DisplayMetrics display= this.getResources().getDisplayMetrics();
		   // The width has to be known before setUnderlinePosition sizes the underline just below.
		   m_width=display.widthPixels;
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		timesTextView = (TextView)findViewById(R.id.orderbytime);
		hotsTextView = (TextView)findViewById(R.id.orderbyhot);
		underlineView = findViewById(R.id.underlineView);
		localView = (RelativeLayout) findViewById(R.id.local_view);
		localView.setVisibility(View.VISIBLE);
		setUnderlinePosition(0);
		timesTextView.setTextColor(getResources().getColor(R.color.headbg));//开始第一个tab的字体为选中颜色
		
		addFragment();
		
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		
		if(from ==2){
			next_buttonF.setText("完成");
		}
	}
	void addFragment(){
		onlineFragment = new TimeOnlineMusicFragment();
		localFragment = new TimeLocalMusicFragment();
		viewList.add(onlineFragment);
		viewList.add(localFragment);
	}
	/**
	 * 设置下划线的位置
	 * @param position tab的索引
	 */
	void setUnderlinePosition(int position){
		// The underline spans one tab: width is m_width / TABSIZE and the left margin is that
		// width times position, e.g. m_width 1080 and position 1 give width 540 at margin 540;
		// integer division drops an odd pixel.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underlineView.getLayoutParams();
		lp.width = m_width/TABSIZE;
		lp.leftMargin = m_width/TABSIZE*position;
		underlineView.setLayoutParams(lp);
	}
	
	void addEventListener(){
		// Tab taps only call setCurrentItem, so swipes and taps both reach onPageSelected.
		viewPager.setOnPageChangeListener(this);
		timesTextView.setOnClickListener(new TabTextOnclickImpl(0));
		hotsTextView.setOnClickListener(new TabTextOnclickImpl(1));
		back_view.setOnClickListener(this);
		localView.setOnClickListener(this);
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
		DisplayMetrics display= this.getResources().getDisplayMetrics();
		   m_width=display.widthPixels;
		   // one is half the screen width, the x where the underline sits under tab 1.
		   int one = m_width/2;
		   // Stops and releases the shared preview player so a track from the previous page stops
		   // playing; the field is nulled so later checks see no player.
		   if(BMusicAdapter.mediaPlayer!=null){
			   BMusicAdapter.mediaPlayer.stop();
			   BMusicAdapter.mediaPlayer.release();
			   BMusicAdapter.mediaPlayer = null;
		   }
			// A new animation is built only when the tab changes: 0 to 1 slides from offset to
			// one, 1 to 0 slides from one back to 0.
			switch (index) {
			case 0:
				if(current_index ==1){
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				break;
			case 1:
				if(current_index ==0){
					animation = new TranslateAnimation(offset, one, 0, 0);
				}
				break;
			}
	
			TextView[] tvArray = new TextView[TABSIZE];
			tvArray[0] = timesTextView;
			tvArray[1] = hotsTextView;

			// The old label is reset before current_index is overwritten; swapping these steps
			// would lose the index of the old tab.
			tvArray[current_index].setTextColor(Color.BLACK);//消除上一个的字样背景
			tvArray[index].setTextColor(getResources().getColor(R.color.headbg));
			current_index = index;
			
			// The layout margin stays at tab 0, so fillAfter is what keeps the underline drawn
			// under the selected tab after the 130 ms slide.
			animation.setFillAfter(true);//true;图片停在动画结束位置
			animation.setDuration(130);
			underlineView.startAnimation(animation);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.next_buttonF:
			if(BMusicAdapter.mediaPlayer!=null){
				BMusicAdapter.mediaPlayer.stop();
				BMusicAdapter.mediaPlayer.release();
				BMusicAdapter.mediaPlayer = null;
			}
			// Resets the stored "diy_currentImage" value to 0 before the copy and upload stages
			// run.
			diyData.insertIntegerData(intance, "diy_currentImage", 0);
			// The saved record decides the branch: ishasmusic 0 skips the details dialog, any
			// other value opens it with the saved details.
			final MusicInfo musicInfos = musicDao.getMusicInfo();
			// With no music, a blank record is inserted, with islocaloronline taken from the
			// current page (0 online, 1 local). The copy task then starts at once with path fields
			// from the record read before that insert.
			if(musicInfos.ishasmusic == 0){
				//添加无背景音乐
				MusicInfo musicInfo = new MusicInfo();
				musicInfo.ishasmusic = 0;
				musicInfo.islocaloronline = viewPager.getCurrentItem();
				musicInfo.isrecorder = 0;
				musicInfo.issingslef = 0;
				musicInfo.musicname = "";
				musicInfo.musicpath = "";
				musicInfo.ycname = "";
				musicInfo.resingername = "";
				musicDao.insertMusic(musicInfo);
				
				// initData skips the music copy and the sound script when the path is empty, but
				// it still writes the image script.
				CopyFileAsyncTask task = new CopyFileAsyncTask(musicInfos.musicpath,musicInfos.islocaloronline,musicInfos.localpath);
				task.execute();
				return;
				
			}
			String songname = musicInfos.musicname;
			String ycname = musicInfos.ycname;
			int  issingslef = musicInfos.issingslef;
			boolean flag = true;
			String fcname = musicInfos.resingername;
			// issingslef 1 marks a cover, so the dialog opens with its cover option set when the
			// saved value is non-zero.
			flag = issingslef==0?false:true;
			final MusicEditDialog musicEditDialog = new MusicEditDialog(intance,songname,ycname,fcname,flag);
			musicEditDialog.setTitle("填写背景音乐信息");
			musicEditDialog.setPostButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String musicName = musicEditDialog.getMusicName();
					String ycName = musicEditDialog.getSingerName();
					boolean flags = false;
					String resingername="";
					// Checks run in order, and any failure shows a toast and leaves the dialog
					// open: a song name is required and may have at most 30 characters, e.g. 31 is
					// rejected; the singer name may have at most 20.
					if(TextUtils.isEmpty(musicName)){
						Toast.makeText(intance, "请先输入歌曲名", Toast.LENGTH_SHORT).show();
						return;
					}
					if(musicName.length()>30){
						Toast.makeText(intance, "歌曲名输入过长", Toast.LENGTH_SHORT).show();
						return;
					}
					if(ycName.length()>20){
						Toast.makeText(intance, "歌手名输入过长", Toast.LENGTH_SHORT).show();
						return;
					}
					// The cover singer name is read and limited to 20 characters only when the
					// cover option is checked; otherwise it stays empty.
					if(musicEditDialog.isReSinger()){
						flags = true;
						resingername = musicEditDialog.getReSingerName();
						if(resingername.length()>20){
							Toast.makeText(intance, "翻唱者姓名输入过长", Toast.LENGTH_SHORT).show();
							return;
						}
						
					}else{
						flags = false;
					}
					// Only the name, singer, cover singer and issingslef fields are set, and
					// updateMusicInfo receives this partial record.
					MusicInfo musicInfo = new MusicInfo();
					musicInfo.musicname = musicName;
					musicInfo.ycname = ycName;
					musicInfo.resingername = resingername;
					if(flags){
						//翻唱
						musicInfo.issingslef = 1;
					}else{
						//自唱
						musicInfo.issingslef = 0;
					}
					musicDao.updateMusicInfo(musicInfo);
					musicEditDialog.dismiss();
					// The copy task uses the path fields of the record read before the dialog,
					// because the dialog only edits text fields.
					CopyFileAsyncTask task = new CopyFileAsyncTask(musicInfos.musicpath,musicInfos.islocaloronline,musicInfos.localpath);
					task.execute();
				}
			});
			musicEditDialog.setNaveButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					musicEditDialog.dismiss();
				}
			});
			
			break;
		case R.id.local_view:
			if(BMusicAdapter.mediaPlayer!=null){
				BMusicAdapter.mediaPlayer.stop();
				BMusicAdapter.mediaPlayer.release();
				BMusicAdapter.mediaPlayer = null;
			}
			// Help text for the local_view tap: where to put local songs, how to fill in the
			// names, and searching on the online page.
			String content = "1:如果本地歌曲在列表中没有出现，请找到你要的本地歌曲并拷贝到sd卡的9man/mcomics/musicfiles目录下后，再回退到前一步'标签选择'，点击'下一步'你要选择的歌曲就会在本地歌曲列表中列出来。\n"
					+"2：请正确填写歌曲名和歌手名，歌曲名和歌手名要分开填写，MV播放的时候歌词就可能会自动出来。\n"
					+"3：网络歌曲中可以点击'搜索'按钮，搜索你要的歌手的歌曲。\n"
					+"4：如果还有不清楚的问题，请加群100000000咨询。";
			final NormalDialogTo normalDialogTo = new NormalDialogTo(this);
			normalDialogTo.setTitle("音乐文件提示");
			normalDialogTo.setMessage(content);
			normalDialogTo.setNegativeButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					normalDialogTo.dismiss();
				}
			});
			break;
		}
		
		
	}
	 /**
	  * Serves the pages straight from viewList, so its count is 2 once addFragment has run.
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
	    }
	 
    /**
     * Tap handler for a tab label: index 0 (times label) shows the online page, 1 (hots label)
     * shows the local page.
     */
    class TabTextOnclickImpl implements View.OnClickListener{
		private int index = 0;
		public TabTextOnclickImpl(int i){
			index = i;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
    	
    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// The preview player is released after super.onBackPressed and before finish.
		if(BMusicAdapter.mediaPlayer!=null){
			BMusicAdapter.mediaPlayer.stop();
			BMusicAdapter.mediaPlayer.release();
			BMusicAdapter.mediaPlayer = null;
		}
		finish();
	}
    /**
     * Runs on the CopyFileAsyncTask worker thread. With a non-empty song path it resets the stored
     * width and height counts, copies localpath into the musics1 temp folder and writes
     * modifysoundarray.so. It writes timepoint.so in every case.
     */
    void initData(String songfilename,int localoronline,String localpath){
		if(songfilename.length()>0){
			PhotoFileCopyUtils fileCopyUtils = new PhotoFileCopyUtils();
			diyData.insertIntegerData(intance, "diy_widthcount", 0);
			diyData.insertIntegerData(intance, "diy_heightcount", 0);
			fileCopyUtils.fileCopy(localpath, "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/", 1, 2);
			writeBackGroundFile(songfilename,localoronline);
		}
		writesoFile();
	}
	/**
	 * 
	 * @param localoronline  0,在线；1，本地
	 */
	void writeBackGroundFile(String songfilename,int localoronline){
		// Writes script lines for slot [1][0] of soundpathArray. Online (0) uses the server prefix
		// and "musicfiles/" plus the last path segment, e.g. "a/b/x.mp3" gives 'musicfiles/x.mp3'.
		// Local (1) uses g_preFullPath and the fixed musics1/0.mp3 copy.
		try {
			String serv_path="http://www.media-host.example:8080/jmcomicv2/";
			File file = new File("/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so");
			// The file is deleted and recreated so that opening it in append mode starts from an
			// empty file.
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream("/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so",true);
			PrintWriter pw = new PrintWriter(fos);
			pw.write("soundpathArray[1][0].isrec = 1;\r\n");
			if(localoronline ==1){
				//本地为1
				pw.write("soundpathArray[1][0].prepath = g_preFullPath;\r\n");
			}else{
				pw.write("soundpathArray[1][0].prepath = '"+serv_path+"';\r\n");
			}
			if(localoronline == 0){
				String filename = "";
				String[] songfilenames = songfilename.split("/");
				if (songfilenames!=null&&songfilenames.length>0) {
					filename = songfilenames[songfilenames.length-1];
				}
				pw.write("soundpathArray[1][0].filename=\'musicfiles/" + filename +"';\r\n");
			}else{
				pw.write("soundpathArray[1][0].filename=\'recorder/temp/musics1/0.mp3';\r\n");
			}
			pw.write("soundpathArray[1][0].playtime=0;\r\n");
			pw.flush();
			pw.close();
		} catch (IOException e2) {
			// Sets musicFileFailed, which CopyFileAsyncTask.onPostExecute checks to show a toast
			// and stop before the next screen.
			musicFileFailed = true;
			e2.printStackTrace();
		}
	}
	
	/**
	 * 对recorder/temp/timepoint.so在这里通过数据库中的读取图片进行操作
	 */
	void writesoFile(){
		// Writes one updateImageArray[1][i] object per photo from getDiyPhotoChooseInfo, in list
		// order. Online photos (0) point to the server prefix plus recorder/<uid>/<md5filename>;
		// the others point to the local base plus recorder/temp/images1/<md5filename>.
		try {
			int uid = normalInfo.getUserUid(intance);
			String serv_path = "http://www.media-host.example:8890/";
			String localpath = "/mnt/sdcard/9man/mcomics/";
			String title = FileStorageXML.readXmlFile(intance, "expirence", "title", "");
            String tag = FileStorageXML.readXmlFile(intance, "expirence", "category", "");
            String sharecontent = FileStorageXML.readXmlFile(intance, "expirence", "experience", "");
			
			ArrayList<PhotoInfo> list = comicDao.getDiyPhotoChooseInfo();
			File file = new File("/mnt/sdcard/9man/mcomics/recorder/temp/timepoint.so");
			// The delete only runs when the file already exists; a missing file is created by the
			// FileOutputStream. Either way, append mode starts from an empty file.
			if(file.exists()){
				file.delete();
				file.createNewFile();
			}
				FileOutputStream fos = new FileOutputStream(file,true);
				PrintWriter pw = new PrintWriter(fos);
				for (int i = 0; i < list.size(); i++) {
					if(i ==0){
						// The shared variable is declared once before the first entry; an empty
						// photo list writes nothing, leaving the file empty.
						String pre = "var arrayobj;";
						pw.write(pre+"\r\n");
					}
					String aa ="updateImageArray[1]["+i+"] = new Object();";
					pw.write(aa+"\r\n");
					
					String news = "arrayobj=updateImageArray[1]["+i+"];";
					pw.write(news+"\r\n");
					
					if(list.get(i).islocaloronline == 0){
						String bb ="arrayobj.prepath='"+serv_path+"';";
						pw.write(bb+"\r\n");
						String path = "arrayobj.imagepath='recorder/"+uid+"/"+list.get(i).md5filename+"';";
						pw.write(path+"\r\n");
					}else{
						String bb ="arrayobj.prepath='"+localpath+"';";
						pw.write(bb+"\r\n");
						String path = "arrayobj.imagepath='recorder/temp/images1/"+list.get(i).md5filename+"';";
						pw.write(path+"\r\n");
					}
					if(i==0){
						// Tag and title are escaped for a single-quoted literal: backslashes are
						// doubled first, then quotes are escaped, e.g. it's becomes it\'s. In the
						// reverse order, the backslash added for a quote would be doubled as well.
						String cc = "arrayobj.tag='"+tag.replace("\\", "\\\\").replace("'", "\\'")+"';";
						pw.write(cc+"\r\n");
						// Content is URL-encoded instead, so quotes and line breaks cannot end the
						// literal; spaces become '+'.
						String dd  = "arrayobj.content='"+URLEncoder.encode(sharecontent)+"';";
						pw.write(dd+"\r\n");
						String ee = "arrayobj.title='"+title.replace("\\", "\\\\").replace("'", "\\'")+"';";
						pw.write(ee+"\r\n");
					}else{
						//第二页开始就不需要记录保存
						String cc ="arrayobj.tag='';";
						pw.write(cc+"\r\n");
						String dd = "arrayobj.content='';";
						pw.write(dd+"\r\n");
						String ee = "arrayobj.title='';";
						pw.write(ee+"\r\n");
					}
				}
				pw.flush();
				pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	
	}
	
    /**
     * Runs on the MyFileCopyAsyncTask worker thread and sets musicMd5 to the file name the server
     * check uses. A recording is copied from musics1, a local song is copied from musicpath, and
     * an online song uses its last path segment. If no case applies, musicMd5 stays "".
     */
    void initDataMusic(String chapterid){
    	musicMd5 = "";
    	PhotoFileCopyUtils fileCopyUtils = new PhotoFileCopyUtils();
    	ExpotrFileUtil copyUtil = new ExpotrFileUtil();
		MusicInfo musicInfo = musicDao.getMusicInfo();
		if(musicInfo.isrecorder ==1 ){//录音
			String mp3 = "";
			File musicsoFile = new File("/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so");
			if(musicsoFile.exists()){
				String conts = copyUtil.read(musicsoFile);
				// Takes the text between "musics1/" and the last quote of the script; +8 skips the
				// 8 characters of "musics1/", so "...musics1/0.mp3';" gives "0.mp3". If the script
				// is missing, mp3 stays "" and the bare folder path is copied.
				mp3 = conts.substring(conts.indexOf("musics1/")+8, conts.lastIndexOf("'"));
			}
			musicMd5 = fileCopyUtils.fileCopy("/mnt/sdcard/9man/mcomics/recorder/temp/musics1/"+mp3, "/mnt/sdcard/9man/mcomics/musicfiles/", 6, 0);
		}else if(musicInfo.ishasmusic == 1){
			/*
			 * 0-在线；1-本地
			 */
			//通过musicpath来更新musics文件录中对应的数据
			if(musicInfo.islocaloronline ==1){
				//musicpath是本地的路径
				musicMd5 = fileCopyUtils.fileCopy(musicInfo.musicpath, "/mnt/sdcard/9man/mcomics/musicfiles/", 4, 0);
			}else if(musicInfo.islocaloronline == 0){
				//musicpath是后台利用MD5请求的路径，不需要md5
				String[] paths = musicInfo.musicpath.split("/");
				if (paths !=null) {
					if (paths.length>0) {
						// e.g. "x/y/abc.mp3" gives "abc.mp3".
						musicMd5 = paths[paths.length-1];
					}else{
						musicMd5 = "";
					}
				}
			}
		}
    }
    /**
     * Second stage, used when from is 2: it shows a progress dialog and resolves musicMd5 off the
     * UI thread. Then, if there is music or a recording, it starts MusicTask; otherwise it shows a
     * failure toast.
     */
    class MyFileCopyAsyncTask extends AsyncTask<String, Integer, Void>{
		private int chapterid;
		public MyFileCopyAsyncTask(int chapterid) {
			this.chapterid = chapterid;
		}
    	@Override
		protected void onPreExecute() {
			// The dialog is created only while the activity is not finishing, hence the null check
			// before dismissing it.
			if(!TimeLineMusicRankAcitvity.intance.isFinishing()){
				filecopyDialog = ProgressDialog.show(TimeLineMusicRankAcitvity.intance,"", "文件正在拷贝压缩中...");
			}
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... params) {
			initDataMusic(String.valueOf(chapterid));
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(filecopyDialog!=null){
				filecopyDialog.dismiss();
			}
			// The record is read again after the background work so the branch sees current flags.
			MusicInfo musicInfo = musicDao.getMusicInfo();
			if (musicInfo.ishasmusic ==1||musicInfo.isrecorder ==1) {
				int uid = normalInfo.getUserUid(intance);
				getmusicDialog = ProgressDialog.show(TimeLineMusicRankAcitvity.intance,"", "正在校验音乐文件中...");
				MusicTask task = new MusicTask(chapterid+"");
            	// Passes the endpoint, uid and musicMd5 to RemoteManager with request code 20.
            	task.execute("http://www.media-host.example:8080/jmcomicv2/v1/recorder/comfileexists.json",uid+"",musicMd5);
			}else{
				Toast.makeText(TimeLineMusicRankAcitvity.intance, "音乐更新失败，为选择新音乐", Toast.LENGTH_LONG).show();
			}
			
			
			super.onPostExecute(result);
		}
    	
    }
    /**
     * Third stage. A null reply relabels the button and reports a network problem, code 0 reports
     * a server error, and any other code branches on fileexists. If the file exists, the metadata
     * is submitted at once; if not, musicfiles/<musicMd5> is uploaded and the result arrives
     * through handler.
     */
    class MusicTask extends AsyncTask<String, Integer, String>{
    	protected String doInBackground(String... params) {
			RemoteManager remoteManager = new RemoteManager();
			return remoteManager.getRemoteData(20, params);
		}
		private String chapterid;
		public MusicTask(String chapters) {
			this.chapterid = chapters;
		}
		protected void onPostExecute(String result) {
			getmusicDialog.dismiss();
			if(result == null){
				next_buttonF.setText("您当前的网络错误,重新上传");
				Toast.makeText(TimeLineMusicRankAcitvity.intance, "请检查您当前的网络", Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						next_buttonF.setText("服务器错误,请重新上传");
						Toast.makeText(TimeLineMusicRankAcitvity.intance, "服务器错误", Toast.LENGTH_SHORT).show();
						return;
					}else{
						boolean isfileexists = jsonObject.getBoolean("fileexists");
						if(isfileexists){
							//文件存在则直接提交音乐信息
							MusicInfo musicInfo = musicDao.getMusicInfo();
							MusicUpLoadMD5 md5 = new MusicUpLoadMD5();
                        	// Nine parameters: endpoint, uid, chapter, issingslef, song name,
                        	// singer, cover singer, musicMd5 and "301"; the handler's 202 case
                        	// sends the same list.
                        	md5.execute("http://www.media-host.example:8080/jmcomicv2/v3/appclient/generalmanage.json",normalInfo.getUserUid(intance)+"",chapterid+"",musicInfo.issingslef+"",musicInfo.musicname,musicInfo.ycname,musicInfo.resingername,musicMd5,"301");
						}else{
							//文件不存在接着上传
							post = new TimeHttpMusicMultipartPost(intance, "/mnt/sdcard/9man/mcomics/musicfiles/"+musicMd5,chapterid,handler);
							post.execute();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
		}
    }
    /**
     * Final stage: a null reply or any parsed code shows a toast and finishes the activity; only a
     * JSON parse failure leaves it open.
     */
    class MusicUpLoadMD5 extends AsyncTask<String, android.R.integer, String>{
    	@Override
    	protected String doInBackground(String... paramer) {
    		RemoteManager remoteManager  = new RemoteManager();
    		return remoteManager.getRemoteData(114, paramer);
    	}
    	protected void onPostExecute(String result) {
    		if(result == null){
				Toast.makeText(intance, "网络链接失败，音乐更新失败！", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				int ret = json.getInt("code");
				if (ret == 0) {
					Toast.makeText(intance, "服务器错误，音乐更新失败！", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(intance, "音乐更新成功！", Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		super.onPostExecute(result);
    	}
	}
    /**
     * Set on the worker thread by initDataMusic, then read on the UI thread by MusicTask and
     * handler.
     */
    String musicMd5 = "";
    private ProgressDialog getmusicDialog;
    private int chapterid ;
    TimeHttpMusicMultipartPost post;
    /**
     * Receives upload results: 201 carries error text in obj and only shows a toast; 202 carries
     * the chapter id in arg1 and submits the metadata the same way as the fileexists path.
     */
    private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				String result =(String) msg.obj;
				Toast.makeText(TimeLineMusicRankAcitvity.intance, "音乐上传失败,错误信息为:"+result, Toast.LENGTH_LONG).show();
				break;
			case 202:
				int chapterid = msg.arg1;
				MusicInfo musicInfo = musicDao.getMusicInfo();
				MusicUpLoadMD5 md5 = new MusicUpLoadMD5();
            	md5.execute("http://www.media-host.example:8080/jmcomicv2/v3/appclient/generalmanage.json",normalInfo.getUserUid(intance)+"",chapterid+"",musicInfo.issingslef+"",musicInfo.musicname,musicInfo.ycname,musicInfo.resingername,musicMd5,"301");
				break;
			}
			
		}
	};
    private ProgressDialog filecopyDialog;
    private ProgressDialog copyDialog;
    /**
     * Reset at the start of each copy run so an earlier failure does not carry over; only
     * writeBackGroundFile sets it.
     */
    private boolean musicFileFailed;
  //拷贝音乐文件并生成脚本文件
    class CopyFileAsyncTask extends AsyncTask<String, Integer, Void>{
    	private String songfilename;private int localoronline;private String localpath ;
		public CopyFileAsyncTask(String songfilename,int localoronline,String localpath) {
			this.songfilename = songfilename;
			this.localoronline = localoronline;
			this.localpath = localpath;
		}
    	@Override
		protected void onPreExecute() {
			copyDialog = ProgressDialog.show(TimeLineMusicRankAcitvity.intance,"", "正在处理文件中...");
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... params) {
			musicFileFailed = false;
			initData(songfilename,localoronline,localpath);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			copyDialog.dismiss();
			if (musicFileFailed) {
				Toast.makeText(intance, "音乐文件处理失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Resets the same stored value again before moving on to the next stage or screen.
			diyData.insertIntegerData(TimeLineMusicRankAcitvity.intance, "diy_currentImage", 0);
			if(from == 2){
				MyFileCopyAsyncTask task = new MyFileCopyAsyncTask(chapterid);
				task.execute();
			}else{
				Intent intent = new Intent();
				intent.setClass(TimeLineMusicRankAcitvity.this,TimeSceneShowActivity.class);
						intent.putExtra("from", 0);
				startActivity(intent);
			}
		}
    	
    }
    /**
     * Deletes files under path recursively but keeps the directories; does nothing when the path
     * is missing, not a directory, or empty.
     */
    void tempDelete(String path){
		File file = new File(path);
		if(file.exists()){
			File[] files = file.listFiles();
			if(files ==null||files.length ==0){
				return;
			}
			for (int i = 0; i < files.length; i++) {
				if(files[i].isFile()){
					files[i].delete();
				}else if(files[i].isDirectory()){
					tempDelete(files[i].getAbsolutePath());
				}
			}
		}
	}
    }
