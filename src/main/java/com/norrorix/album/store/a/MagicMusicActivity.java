/*
 * Lets the user pick background music in two pager tabs (online first, local second), then
 * prepares that choice and opens SceneShowActivity. Tab text colours and a sliding underline
 * follow page changes through onPageSelected. Each page change, back press, next tap or help tap
 * first stops and releases the shared preview player held in BMusicAdapter. On next, the stored
 * MusicInfo picks the route: with no music the temp sound-array file is removed, online music goes
 * straight to CopyFileAsyncTask, and local music first collects song details in a dialog. The task
 * copies local files when needed and writes the sound-array script, reporting failure through the
 * shared musicFileFailed flag.
 */
package com.norrorix.album.store.a;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.norrorix.album.store.db.MusicDao;
import com.norrorix.album.store.fragment.LocalMusicFragment;
import com.norrorix.album.store.fragment.OnlineMusicFragment;
import com.norrorix.album.store.myui.MusicEditDialog;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class MagicMusicActivity extends FragmentActivity implements  View.OnClickListener,ViewPager.OnPageChangeListener {

	/**
	 * Set in onCreate and used as the Context for toasts, dialogs, preferences and intents,
	 * including from the async task callbacks.
	 */
	public static MagicMusicActivity intance;
	private WaitDialog copyDialog;
	/**
	 * Reset in doInBackground and set by writeBackGroundFile on an IOException, both on the worker
	 * thread, then read in onPostExecute to choose between an error toast and moving on.
	 */
	private boolean musicFileFailed;

	private ViewPager viewPager;// 页卡内容
	private TextView timesTextView,hotsTextView;// 页卡头标
	private View underlineView;
	private LocalMusicFragment localFragment;
	private OnlineMusicFragment onlineFragment;
	/**
	 * Page order for MyAdapter: index 0 is the online fragment and index 1 the local one; the tab
	 * header with the same index selects it.
	 */
	private ArrayList<Fragment> viewList = new ArrayList<Fragment>();
	private final int TABSIZE = 2;
	/**
	 * Never reassigned in this class, so the slide from tab 0 to tab 1 always starts at x 0.
	 */
	private static int offset = 0;// 动画图片偏移量
	int m_width = 0;// 屏幕宽度

	/**
	 * Index of the previously selected page, used by onPageSelected to pick the slide direction
	 * and to reset that tab's text colour.
	 */
	private int current_index = 0;//修改前当前页卡编号
	private TranslateAnimation animation;

	private Button next_buttonF;
	private RelativeLayout back_view;
	private TextView title_text;
	private RelativeLayout localView;

	private DiyData diyData;
	private MusicDao musicDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magicmusic);
		intance = this;
		
		musicDao = MusicDao.getInstan(this);
		diyData = new DiyData();

		// initUI must run first, because addEventListener attaches listeners to the views that
		// initUI looks up.
		initUI();
		addEventListener();
	}
	
	void initUI(){
		next_buttonF = (Button)findViewById(R.id.next_buttonF);
		back_view = (RelativeLayout)findViewById(R.id.back_view);
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText(getResources().getString(R.string.main_tab_menu_bmusic));
		
		DisplayMetrics display = getResources().getDisplayMetrics();
		// Must be read before setUnderlinePosition, which divides this width by TABSIZE; left at 0
		// it would give the underline zero width.
		m_width = display.widthPixels;

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		timesTextView = (TextView)findViewById(R.id.orderbytime);
		hotsTextView = (TextView)findViewById(R.id.orderbyhot);
		underlineView = findViewById(R.id.underlineView);
		localView = (RelativeLayout)findViewById(R.id.local_view);
		localView.setVisibility(View.VISIBLE);
		setUnderlinePosition(0);
		// Tab 0 starts highlighted to match current_index 0 and setCurrentItem(0).
		timesTextView.setTextColor(getResources().getColor(
				R.color.headbg));
		addFragment();
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
	}
	
	void addFragment() {
		onlineFragment = new OnlineMusicFragment();
		localFragment = new LocalMusicFragment();
		viewList.add(onlineFragment);
		viewList.add(localFragment);
	}
	
	/**
	 * Sizes the underline to one tab and moves it under tab pos, e.g. a 1080-pixel screen gives
	 * width 540 and, for pos 1, left margin 540.
	 */
	void setUnderlinePosition(int pos){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)underlineView.getLayoutParams();
		lp.width = m_width/TABSIZE;
		lp.leftMargin = (m_width/TABSIZE)*pos;
		underlineView.setLayoutParams(lp);
	}

	

	void addEventListener(){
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
	public void onPageSelected(int position) {
	      DisplayMetrics display = getResources().getDisplayMetrics();
	      m_width = display.widthPixels;
	      // Half the screen width, which is how far the underline travels between the two tabs.
	      int one = m_width / 2;
	      
	      if (BMusicAdapter.mediaPlayer!=null) {
				BMusicAdapter.mediaPlayer.stop();
				BMusicAdapter.mediaPlayer.release();
				BMusicAdapter.mediaPlayer = null;
			}
	      
	      switch (position) {
		    case 0:
		    	// A new animation is built only when coming from the other tab; on a 1080-pixel
		    	// screen, returning to tab 0 slides the underline from x 540 to 0.
		    	if (current_index==1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
			break;
		    case 1:
				if (current_index==0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				}
				break;
	
		   }
	      TextView[] textViews = new TextView[]{timesTextView,hotsTextView};
	      // The old tab goes back to black before the new one is highlighted; current_index is
	      // updated only afterwards, so here it still names the old tab.
	      textViews[current_index].setTextColor(Color.BLACK);
	      textViews[position].setTextColor(getResources().getColor(R.color.headbg));

	      current_index = position;
		
		// The view animation moves only the drawing, not the layout margin, so fill-after is what
		// keeps the underline at the end point.
		animation.setFillAfter(true);// true:图片停在动画结束位置
		animation.setDuration(130);
		underlineView.startAnimation(animation);

	}
	
	/**
	 * Returns the fragments prebuilt in viewList instead of creating them in getItem, so the page
	 * count is viewList.size().
	 */
	public class MyAdapter extends FragmentPagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return viewList.get(arg0);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}
	}
	
	/**
	 * A tap only changes the pager item; the highlight and underline then follow from
	 * onPageSelected.
	 */
	class TabTextOnclickImpl implements View.OnClickListener {

		private int index = 0;

		public TabTextOnclickImpl(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.next_buttonF:
			   /**停止正在试听的音乐**/
			   if (BMusicAdapter.mediaPlayer!=null) {
			      BMusicAdapter.mediaPlayer.stop();
			      BMusicAdapter.mediaPlayer.release();
			      BMusicAdapter.mediaPlayer = null;
		       }

			   diyData.insertIntegerData(intance, "diy_currentImage", 0);
			  
			   final MusicInfo musicInfos = musicDao.getMusicInfo();
			   // With no background music, the old sound-array file is deleted and the scene
			   // screen opens at once; any exception from the delete is ignored.
			   if (musicInfos.ishasmusic==0) {//无背景音乐
				   try {
						File tempFile = new File("/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so");
						if (tempFile.exists()) {
							tempFile.delete();
						}
					} catch (Exception e) {
						
					}
				   Intent intent = new Intent();
					intent.setClass(intance, SceneShowActivity.class);
					intance.startActivity(intent);
			   }else {
				   if (musicInfos.islocaloronline==0) {//在线背景音乐
				       // Online music needs no details from the user; the task writes the script
				       // line and then opens the scene screen.
				       CopyFileAsyncTask task = new CopyFileAsyncTask(musicInfos.musicpath, musicInfos.islocaloronline,musicInfos.localpath);
				       task.execute();
				       
				   } else {//本地背景音乐，先填写歌曲信息
					   String songname = musicInfos.musicname;
					   String ycname = musicInfos.ycname;
					   boolean mbl = ( musicInfos.issingslef == 0?false:true);
					   String fcname = musicInfos.resingername;
					   // Local music: the dialog is pre-filled from the stored record, where
					   // issingslef other than 0 means the re-singer box is checked.
					   final MusicEditDialog musicEditDialog = new MusicEditDialog(intance, songname, ycname, fcname, mbl);
					   musicEditDialog.setTitle("填写背景音乐信息");
					   musicEditDialog.setPostButton("确定", new android.view.View.OnClickListener() {
					      	@Override
					      	public void onClick(View v) {
					      		String songname = musicEditDialog.getMusicName();
					      		String singername = musicEditDialog.getSingerName();
					      		String resingername = "";
					      		boolean bl = false;
					      		// Checks run in order: song name required and at most 30
					      		// characters, singer at most 20, and re-singer at most 20 only
					      		// when that box is checked; a failure shows a toast and leaves the
					      		// dialog open.
					      		if (TextUtils.isEmpty(songname)) {
					      			Toast.makeText(intance, "请先输入歌曲名", Toast.LENGTH_SHORT).show();
								} else if (songname.length()>30) {
									Toast.makeText(intance, "歌曲名输入过长", Toast.LENGTH_SHORT).show();
								}else {
									if (singername.length()>20) {
										 Toast.makeText(intance, "歌手名输入过长", Toast.LENGTH_SHORT).show();
									} else {
										if (musicEditDialog.isReSinger()) {
												bl = true;
												resingername = musicEditDialog.getReSingerName();
												if (resingername.length()>20) {
													Toast.makeText(intance, "翻唱者姓名输入过长", Toast.LENGTH_SHORT).show();
													return ;
												}
										} else {
												bl = false;
										 }
										 MusicInfo musicInfo = new MusicInfo();
									      musicInfo.musicname = songname;
									      musicInfo.ycname = singername;
									      musicInfo.resingername = resingername;
									      if (bl) {
									     	 musicInfo.issingslef = 1;
										   }else {
											  musicInfo.issingslef = 0;
										}
									      // Only the name, singer, re-singer and issingslef fields
									      // are set on the object passed to updateMusicInfo.
									      musicDao.updateMusicInfo(musicInfo);
									      musicEditDialog.dismiss();
									      
									      // The paths come from musicInfos, read before the
									      // dialog; an empty musicpath skips the copy and script
									      // step and opens the scene screen directly.
									      if (musicInfos.musicpath.length()>0) {
									      CopyFileAsyncTask task = new CopyFileAsyncTask(musicInfos.musicpath, musicInfos.islocaloronline,musicInfos.localpath);
									      task.execute();
										 } else {
											 Intent intent = new Intent();
											 intent.setClass(intance, SceneShowActivity.class);
											 intance.startActivity(intent);
										 }
									}
									
								}
							
						     }
					    });
					    musicEditDialog.setNaveButton("取消", new android.view.View.OnClickListener() {
							  @Override
							  public void onClick(View v) {
							    musicEditDialog.dismiss();
							  }
					     });
				   }
			   }
			break;
		case R.id.local_view:
			// 停止正在试听的音乐
			if (BMusicAdapter.mediaPlayer != null) {
				BMusicAdapter.mediaPlayer.stop();
				BMusicAdapter.mediaPlayer.release();
				BMusicAdapter.mediaPlayer = null;
			}
			String contString = "1:如果本地歌曲在列表中没有出现，请找到你要的本地歌曲并拷贝到sd卡的9man"
					+ "/mcomics/musicfiles目录下后，再回退到前一步'标签选择'，点击" + "'下一步'你要选择的歌曲就会在本地歌"
					+ "曲列表中列出来。\n2：请正确填写歌曲名和歌手名，"
					+ "歌曲名和歌手名要分开填写，MV播放的时候歌词就可能会自动出来。\n3：网络歌曲中可以点击'搜索'按钮，搜索你要的歌手的歌曲。\n4：如果还有不清楚的问题，请加群123456789咨询。";
			final NormalDialogTo normalDialogTo = new NormalDialogTo(this);
			normalDialogTo.setTitle("音乐文件提示");
			normalDialogTo.setMessage(contString);
			normalDialogTo.setNegativeButton("确定",
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							normalDialogTo.dismiss();
						}
					});
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The preview player is stopped after the default back handling, and finish is then called
		// explicitly.
		super.onBackPressed();
		if (BMusicAdapter.mediaPlayer != null) {
			BMusicAdapter.mediaPlayer.stop();
			BMusicAdapter.mediaPlayer.release();
			BMusicAdapter.mediaPlayer = null;
		}
		
		finish();
	}
	
	/**复制背景音乐文件的异步任务**/
	class CopyFileAsyncTask extends AsyncTask<String, Integer, Void> {
		private String songfilename;
		private int localoronline;
		private String localpath;
		
		public CopyFileAsyncTask(String songfilename, int localoronline,
				String localpath) {
			this.songfilename = songfilename;
			this.localoronline = localoronline;
			this.localpath = localpath;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work; the dialog created here is
			// dismissed in onPostExecute whether the work failed or not.
			copyDialog = new WaitDialog(MagicMusicActivity.this);
			copyDialog.setMessage("处理音乐文件...");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			
			 // Cleared on each run so a failure from an earlier task cannot block this one.
			 musicFileFailed = false;
			 initData(songfilename, localoronline,localpath);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			copyDialog.dismiss();
			// On failure the user stays on this screen; on success the current-image index is
			// reset again and the scene screen opens.
			if (musicFileFailed) {
				Toast.makeText(intance, "音乐文件处理失败", Toast.LENGTH_SHORT).show();
				return;
			}

			diyData.insertIntegerData(intance, "diy_currentImage", 0);
			Intent intent = new Intent();
			intent.setClass(intance, SceneShowActivity.class);
			intance.startActivity(intent);
		}

	}
	void initData(String songfilename,int localoronline,String localpath){
		  // Only local music (1) is copied into the temp musics1 folder, after the two diy
		  // counters are zeroed; online music is referenced where it is.
		  if (localoronline==1) {
			 PhotoFileCopyUtils fileCopyUtils = new PhotoFileCopyUtils();
			 diyData.insertIntegerData(intance, "diy_widthcount", 0);
			 diyData.insertIntegerData(intance, "diy_heightcount", 0);
			 fileCopyUtils.fileCopy(localpath, "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/",1, 2);
			 
		}
		// Runs for both kinds of music, after any copy, so the script can name the file the scene
		// will use.
		writeBackGroundFile(songfilename,localoronline);
	}
	
	/**写modifysoundarray文件**/
	void writeBackGroundFile(String songfilename,int localoronline){
		  try {
			File tempFile = new File("/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so");
			// The file is deleted and recreated, so even though the stream below opens in append
			// mode, each run writes a fresh four-line script.
			if (tempFile.exists()) {
				tempFile.delete();
			}
			tempFile.createNewFile();
			
			FileOutputStream fos = null;
			String srcpath = "/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so";
			fos = new FileOutputStream(srcpath, true);
			PrintWriter pw = new PrintWriter(fos);

		    // Each line is an assignment for slot [1][0] ending in CRLF; only the filename line
		    // differs between online and local music.
		    pw.write("soundpathArray[1][0].isrec = 1;\r\n");
			pw.write("soundpathArray[1][0].prepath = g_preFullPath;\r\n");
			if (localoronline==0) {//在线背景音乐
				String filename = "";
				// The name is the last segment after '/', e.g. 'x/y/song.mp3' gives 'song.mp3' and
				// the line filename='musicfiles/song.mp3'; a path with no slash is used whole.
				String[] songfilenames = songfilename.split("/");
				if (songfilenames!=null && songfilenames.length>0) {
					filename = songfilenames[songfilenames.length-1];
				}
				pw.write("soundpathArray[1][0].filename='musicfiles/"+filename+"';\r\n");
			} else {//本地背景音乐
				// Local music always points at a fixed name inside the folder that initData copies
				// into.
				pw.write("soundpathArray[1][0].filename='recorder/temp/musics1/0.mp3';\r\n");
			}
			pw.write("soundpathArray[1][0].playtime=0;\r\n");
			pw.flush();
			pw.close();
		   } catch (IOException e) {
			  // Only IOException is caught here; it marks the task as failed so onPostExecute
			  // shows the error toast instead of opening the scene screen.
			  musicFileFailed = true;
			  e.printStackTrace();
		   }
	   
	}

}
