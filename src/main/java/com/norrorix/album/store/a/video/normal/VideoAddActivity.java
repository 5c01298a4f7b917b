/*
 * Lets the user attach picked videos to slots in a scene list: an opening row, an optional
 * picture-in-picture clip, and a row after each scene. onCreate builds the views, then isOld
 * either shows the picture-in-picture panel or builds the scene rows at once. Tapping a row stores
 * the slot in resultID and seattype, writes several VIDEO preference flags and opens
 * VideoChooseActivity. On return, onRestart calls setBtn, which writes the picked video into the
 * JSON scene data; for picture-in-picture it also reshapes the numbered .so files until the scenes
 * cover the clip's duration. Leaving through back or next first calls chuliSo.
 */
package com.norrorix.album.store.a.video.normal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.video.high.VideoChooseActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.db.video.VideoDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.video.normal.FileDataUtil;
import com.norrorix.album.store.utils.video.normal.GetMediaPath;
import com.norrorix.album.store.utils.video.normal.JsonDataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class VideoAddActivity extends Activity implements View.OnClickListener
{
	/**
	 * Built once when the class loads, with the current time in milliseconds appended to the class
	 * name.
	 */
	public static final String TAG = VideoAddActivity.class.getSimpleName()+ System.currentTimeMillis();
	/**
	 * Keys run "Box0" to "BoxN": Box0 is the first row and BoxN the row after scene N. Its size
	 * serves as the row count in setBtn, chuliSo and onClick.
	 */
	private HashMap<String, CheckBox> btnMap = new HashMap<String, CheckBox>();
	private RelativeLayout media_rela,back_rela;
	private LinearLayout media_scene_line;
	private TextView title_text, media_rela_scene_str,media_rela_scene_tips_str;
	private Button media_draw_btn, next_buttonF, no_picinpic_btn;
	/**
	 * resultID is the slot last tapped and stays -1 until a tap. seattype mirrors the BF_IN_AF
	 * value saved with that tap (0, 1 or 2). jishu holds the scene count reached by
	 * pipViewNotEnough.
	 */
	private int resultID = -1, seattype, jishu;
	/**
	 * vc counts scenes whose selectPIPSize check is true. It only grows in setBtn and addScene, so
	 * each tap handler resets it to 0 first.
	 */
	private int pipCount = 0, vc = 0;
	private String path;
	/**
	 * Cleared while setBtn checks a box from code, so the checkbox listeners do not open the
	 * chooser again.
	 */
	private boolean flag = true;
	public static VideoAddActivity intance;
	/**
	 * Per-scene durations from getBGtime, indexed like the scenes and compared against piptime.
	 */
	private double[] times;
	private int sceIndex = 0;
	private String mTEMP_FILE;
	
	/**
	 * Number of leading scene rows that addScene hides; setBtn sets it after a picture-in-picture
	 * pick.
	 */
	private int pipflag;
	
	public static VideoAddActivity getIntance()
	{
		// Null before onCreate and after onDestroy.
		return intance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_add);
		
		intance = this;
		mTEMP_FILE = ConstansInfo.getTEMP_FILE(this);
		// Written before the UI is built, so the VIDEO store records FROM_TYPE 2 for this screen.
		FileStorageXML.saveXmlFile(this, "VIDEO", "FROM_TYPE", 2);
		initUI();
		// Must follow initUI, because isOld and addScene use media_rela and media_scene_line.
		isOld();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Runs when the user comes back from VideoChooseActivity, so the picked video is applied
		// here.
		setBtn();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		intance = null;
	}
	
	void isOld()
	{
		// A nonzero count leaves the panel visible; rows are then built only after media_draw_btn
		// or no_picinpic_btn. A zero count builds the rows now.
		pipCount = JsonDataUtil.selectPIPWhere(JsonDataUtil.getBGSize());
		if (pipCount != 0)
		{
			media_rela.setVisibility(View.VISIBLE);
		} else if (pipCount == 0)
		{
			media_rela.setVisibility(View.GONE);
			addScene();
		}
	}
	
	private void pipViewNotEnough(int count)
	{
		int k, n, so = 1, size = 0, fg = 0;
		double sum = 0.0;
		// The stored value is divided by 1000 before it is compared with the entries of times.
		double piptime = FileStorageXML.readXmlFile(this, "VIDEO", "piptime", 0) / 1000.0;
		for (k = 0; k <= JsonDataUtil.getBGSize(); k++)
		{
			if (JsonDataUtil.selectPIPSize(this, JsonDataUtil.getBGSize(), k)) //根据画中画添加位置获取id
			{
				size++;
			}
		}
		// Starts a walk over the scenes in order. Once jishu passes the existing count, scene fg
		// is duplicated into slot jishu. Example: size 2, times {3,4}, piptime 10 gives sums 3, 7,
		// 10, one duplicate, and jishu ends at 3.
		jishu = 0;
		// Cycle through the scenes, duplicating them until the pip duration is covered
		while (true)
		{
			// Wraps fg so the copied scenes repeat from the first one.
			if (fg == size)
			{
				fg = 0;
			}
			if (jishu >= size)
			{
				n = JsonDataUtil.getBGSize();
				JsonDataUtil.copyJson(jishu, fg);
				// Walks from the top index down so each file moves to k+1 before that slot is
				// overwritten. The freed slot jishu+1 receives so.so, and so rises by one per
				// duplicate.
				for (k = n; k >= jishu; k--)
				{
					if (k == jishu)
					{
						FileDataUtil.copyFile(so + ".so", (k + 1) + ".so");
						so++;
					} else
					{
						FileDataUtil.copyFile(k + ".so", (k + 1) + ".so");
					}
				}
			}
			sum += times[fg++];
			jishu++;
			// Stops as soon as the summed duration reaches or passes piptime.
			if (!(piptime - sum > 0))
			{
				break;
			}
		}
	}
	
	private void pipViewEnough(int count)
	{
		int k, j, size = 0, n;
		n = JsonDataUtil.getBGSize();
		for (k = 0; k <= n; k++)
		{
			if (JsonDataUtil.selectPIPSize(this, n, k))
			{
				size++;
			}
		}
		
		// count is the index where the summed time first reached piptime. Files from size down to
		// count+2 are deleted together with JSON entry j-1. Example: count 1, size 4 deletes 4.so
		// and 3.so.
		if (count < size)
		{
			for (j = size; j > count + 1; j--)
			{
				FileDataUtil.deleteFile(j + ".so");
				JsonDataUtil.deleteJson(j - 1);
			}
			// When scenes remain past the counted ones, files are renamed between numbers from
			// size+1 and from count+2, stopping once size reaches n.
			if (size != n)
			{
				for (k = count + 2; k < n; k++)
				{
					FileDataUtil.renameFile((++size) + ".so", k + ".so");
					if (size == n)
					{
						break;
					}
				}
			}
		}
	}
	
	public void relEdit()
	{
		final String path = "/mnt/sdcard/9man/mcomics/recorder/temp/";
		// The fixed path is tested against mTEMP_FILE to choose between the "tempImages" and
		// "recorderImages" keys. reEdit's result becomes sceIndex, which setBtn compares with its
		// scene count.
		String imageSring = DiyData.getIntance().getStringData(this, path.contains(mTEMP_FILE) ? "tempImages" : "recorderImages", "");
		sceIndex = JsonDataUtil.reEdit(imageSring, JsonDataUtil.getBGSize());
	}
	
	private void setBtn()
	{
		int k;
		// Row 0 is looked up as scene position 1, matching the "scenepostion" 1 saved when row 0
		// is tapped.
		VideoInfo mVideoInfo = VideoDao.getInstan(intance).getVideoByScenePosition(resultID == 0 ? 1 : resultID, seattype);
		path = mVideoInfo.mVideoPath;
		// An empty path means nothing was picked, and the else branch unchecks the tapped row.
		if (path != null && !path.equals(""))
		{ // 选择视频
			// Unlike addScene, this count skips index 0.
			for (k = JsonDataUtil.getBGSize(); k > 0; k--)
			{
				if (JsonDataUtil.selectPIPSize(this, JsonDataUtil.getBGSize(), k))
				{
					vc++;
				}
			}
			StringBuffer paths = GetMediaPath.getMediaPath(path);
			// Taken only after media_draw_btn set qhbs. Clearing qhbs below stops a later return
			// from redoing this branch.
			if (resultID == 1 && FileStorageXML.readXmlFile(this, "VIDEO", "qhbs", false))
			{ // 选择画中画的视频
				if (pipCount != 1)
				{
					FileDataUtil.copyPip(pipCount, JsonDataUtil.getBGSize());
					JsonDataUtil.copyPip(pipCount, JsonDataUtil.getBGSize());
				}
				times = JsonDataUtil.getBGtime();
				FileStorageXML.saveXmlFile(this, "VIDEO", "qhbs", false);
				media_rela.setVisibility(View.GONE);
				double piptime = FileStorageXML.readXmlFile(this, "VIDEO", "piptime", 0) / 1000.0;
				double sum = 0.0;
				// Finds the first scene at which the summed time covers the clip. Example: times
				// {3,4,5} and piptime 6 give sums 3 then 7, so pipViewEnough(1) runs and
				// updateSceneIndex receives 2.
				for (int i = 0; i < vc; i++)
				{
					final double timess = times[i];
					sum += timess;
					if (piptime <= sum)
					{
						pipViewEnough(i);
						relEdit();
						vc = 0;
						JsonDataUtil.updateSceneIndex(i + 1, sceIndex);
						// Sets the count to i+2 for i of 0 or 1 and to i+1 from 2 up, unless
						// sceIndex is larger.
						if (sceIndex <= i + 1)
						{
							if (i >= 2)
							{
								TemplateDao.getInstan(this).updateSoCount(i + 1);
							} else if (i == 1)
							{
								TemplateDao.getInstan(this).updateSoCount(i + 2);
							} else if (i == 0)
							{
								TemplateDao.getInstan(this).updateSoCount(i + 2);
							}
						} else
						{
							TemplateDao.getInstan(this).updateSoCount(sceIndex);
						}
						JsonDataUtil.addJson(this, paths.toString(), pipCount);
						// The scenes covered by the clip are hidden by addScene.
						pipflag = i ;
						addScene();
						return;
					
					}
					// The last counted scene still leaves the clip uncovered, so scenes are
					// duplicated and jishu becomes the scene count.
					if (piptime > sum && i == vc - 1)
					{
						pipViewNotEnough(i);
						relEdit();
						vc = 0;
						JsonDataUtil.updateSceneIndex(jishu, sceIndex);
						
						if (sceIndex <= jishu)
						{
							TemplateDao.getInstan(this).updateSoCount(jishu);
						} else
						{
							TemplateDao.getInstan(this).updateSoCount(sceIndex);
						}
						pipflag = jishu-1 ;
						addScene();
						JsonDataUtil.addJson(this, paths.toString(), pipCount);
						return;
					}
				}
				return;
			}
			
			// kongzhi is set by every row tap, and clearing it limits the update to one per pick.
			if (FileStorageXML.readXmlFile(this, "VIDEO", "kongzhi", false))
			{
				FileStorageXML.saveXmlFile(this, "VIDEO", "kongzhi", false);
				for (int i = 0; i < btnMap.size(); i++)
				{
					if (resultID == i)
					{
						flag = false;
						btnMap.get("Box" + i).setChecked(true);
						flag = true;
						if (pipCount != 0)
						{
							if (i == 1 || i == 0)
							{
								// Rows 0 and 1 use their own index. Later rows subtract the
								// pipflag field when the "pipflag" preference is set or when there
								// is no picture-in-picture.
								JsonDataUtil.addJson(this, paths.toString(), btnMap.size() - 1, i);
							} else
							{
								if (FileStorageXML.readXmlFile(this, "VIDEO", "pipflag", false))
								{
									JsonDataUtil.addJson(this, paths.toString(), btnMap.size() - 1, i - pipflag);
								} else
								{
									JsonDataUtil.addJson(this, paths.toString(), btnMap.size() - 1, i);
								}
							}
						} else
						{
							JsonDataUtil.addJson(this, paths.toString(), btnMap.size() - 1, i - pipflag);
						}
					}
				}
			}
		} else
		{
			// The picture-in-picture pick has no checkbox, so only other slots are unchecked.
			if (seattype != 1 || resultID != 1)
			{
				if (btnMap.get("Box" + resultID) != null)
				{
					btnMap.get("Box" + resultID).setChecked(false);
				}
			}
		}
	}
	
	LinearLayout.LayoutParams mParams;
	
	void initUI()
	{
		// Shared by every row: full screen width, 40 dp high and a 30 dp top margin.
		mParams = new LinearLayout.LayoutParams(Util.getScreenWidth(this), Util.dip2px(this, 40));
		mParams.setMargins(0, Util.dip2px(this, 30), 0, 0);
		intance = this;
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.select_picinpic_video);
		
		media_rela_scene_str = (TextView) findViewById(R.id.media_rela_scene_str);
		media_rela_scene_tips_str = (TextView) findViewById(R.id.media_rela_scene_tips_str);
		media_draw_btn = (Button) findViewById(R.id.media_draw_btn);
		next_buttonF = (Button) findViewById(R.id.next_buttonF);
		no_picinpic_btn = (Button) findViewById(R.id.no_picinpic_btn);
		media_rela = (RelativeLayout) findViewById(R.id.media_rela);
		back_rela = (RelativeLayout) findViewById(R.id.back_view);
		media_scene_line = (LinearLayout) findViewById(R.id.media_scene_line);
		
		media_draw_btn.setOnClickListener(this);
		next_buttonF.setOnClickListener(this);
		no_picinpic_btn.setOnClickListener(this);
		back_rela.setOnClickListener(this);
	}
	
	@SuppressLint("ResourceAsColor")
	void addScene()
	{
		int k, i;
		media_rela_scene_str.setVisibility(View.VISIBLE);
		media_rela_scene_tips_str.setVisibility(View.VISIBLE);
		// Adds to vc without resetting it.
		for (k = 0; k <= JsonDataUtil.getBGSize(); k++)
		{
			if (JsonDataUtil.selectPIPSize(this, JsonDataUtil.getBGSize(), k))
			{
				vc++;
			}
		}
		{// fengmian info
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(mParams);
			linearLayout.setBackgroundResource(R.mipmap.media_add_bar);
			// View ids equal the row index, and onClick's default branch matches these numbers.
			linearLayout.setId(0);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			CheckBox cBox = new CheckBox(this);
			cBox.setId(0);
			cBox.setPadding(0, 0, 0, 0);
			
			cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton cb, boolean isChecked)
				{
					if (isChecked && cb.getId() == 0)
					{ // fengmian
						if (flag)
						{
							flag = true;
							resultID = 0;
							final Intent in = new Intent(intance, VideoChooseActivity.class);
							FileStorageXML.saveXmlFile(VideoAddActivity.this, "VIDEO", "kongzhi", true);
							FileStorageXML.saveXmlFile(VideoAddActivity.this, "VIDEO", "scenepostion", 1);
							FileStorageXML.saveXmlFile(VideoAddActivity.this, "VIDEO", "BF_IN_AF", 0);
							seattype = 0;
							in.putExtra("onBtn", 0);
							vc = 0;
							intance.startActivity(in);
						}
					}
				}
			});
			btnMap.put("Box0", cBox);
			linearLayout.addView(cBox);
			Button bt = new Button(this);
			bt.setText("片头视频");
			bt.setTextColor(getResources().getColor(R.color.color_normal_red));
			bt.setTextSize(18);
			bt.setId(0);
			bt.setOnClickListener(this);
			bt.setBackgroundDrawable(null);
			linearLayout.addView(bt);
			media_scene_line.addView(linearLayout);
		}
		// Builds one row per scene, each with ids i+1 and key "Box"+(i+1).
		for (i = 0; i < JsonDataUtil.getBGSize(); i++)
		{
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(mParams);
			linearLayout.setId(i + 1);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setBackgroundResource(R.mipmap.media_add_bar);
			CheckBox Box = new CheckBox(this);
			Box.setId(i + 1);
			Box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton cb, boolean isChecked)
				{
					if (isChecked)
					{
						for (int i = 1; i < btnMap.size(); i++)
						{
							if (cb.getId() == i)
							{
								if (flag)
								{
									resultID = i;
									flag = true;
									vc = 0;
									final Intent in = new Intent(intance, VideoChooseActivity.class);
									FileStorageXML.saveXmlFile(VideoAddActivity.this, "VIDEO", "kongzhi", true);
									FileStorageXML.saveXmlFile(VideoAddActivity.this, "VIDEO", "scenepostion", i == 0 ? 1 : i);
									FileStorageXML.saveXmlFile(VideoAddActivity.this, "VIDEO", "BF_IN_AF", 2);
									seattype = 2;
									in.putExtra("onBtn", i);
									intance.startActivity(in);
								}
							}
						}
					}
				}
			});
			btnMap.put("Box" + (i + 1), Box);
			linearLayout.addView(Box);
			Button btn = new Button(this);
			btn.setText("添加第" + (i + 1) + "个场景后的视频");
			if (i == 0)
			{
				if (pipCount != 0)
				{
					if (FileStorageXML.readXmlFile(this, "VIDEO", "pipflag", false))
					{
						btn.setText("添加第" + (i + 1) + "个场景后的视频");
					}else
					{
						btn.setText("添加画中画后的视频");
					}
				} else
				{
					btn.setText("添加第" + (i + 1) + "个场景后的视频");
				}
			} else
			{
				if (i >= vc)
				{
					btn.setText("添加第" + (i + 1) + "个场景后的视频");
				}
			}
			btn.setTextColor(getResources().getColor(R.color.color_normal_red));
			btn.setTextSize(18);
			btn.setId(i + 1);
			// Four rules give the closing label to the row tied to selectIndex. The matching break
			// checks below end the loop there. Example: selectIndex 5 labels row i=4, which then
			// becomes the last row.
			if (i == JsonDataUtil.selectIndex())
			{
				if (i == 1 || i == 2)
				{
					btn.setText("片尾视频");
				}
			}
			if (i == JsonDataUtil.selectIndex())
			{
				if (i > 2)
				{
					btn.setText("片尾视频");
				}
			}
			if (i == 2)
			{
				if (JsonDataUtil.selectIndex() == 3)
				{
					btn.setText("片尾视频");
				}
			}
			if (i >= 4)
			{
				if (i == JsonDataUtil.selectIndex() - 1)
				{
					btn.setText("片尾视频");
				}
			}
			btn.setOnClickListener(this);
			btn.setBackgroundDrawable(null);
			// Hides the first pipflag rows and counts the field down to zero as they are skipped.
			if(pipflag > 0)
			{
				linearLayout.setVisibility(View.GONE);
				pipflag-- ;
			}
			linearLayout.addView(btn);
			media_scene_line.addView(linearLayout);
			if (i == JsonDataUtil.selectIndex())
			{
				if (i == 1 || i == 2)
				{
					break;
				}
			}
			if (i == JsonDataUtil.selectIndex())
			{
				if (i > 2)
				{
					break;
				}
			}
			if (i == 2)
			{
				if (JsonDataUtil.selectIndex() == 3)
				{
					break;
				}
			}
			if (i >= 4)
			{
				if (i == JsonDataUtil.selectIndex() - 1)
				{
					break;
				}
			}
		}
	}
	
	/**
	 * 处理未设置成功的so文件
	 */
	public void chuliSo()
	{
		// Runs before leaving, removing the JSON entry of every row the user left unchecked.
		for (int i = 0; i < btnMap.size(); i++)
		{
			if (!btnMap.get("Box" + i).isChecked())
			{
				JsonDataUtil.delJson(i);
			}
		}
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.back_view:
		case R.id.next_buttonF:
			chuliSo();
			onBackPressed();
			break;
		// Sets qhbs and clears the "pipflag" preference, so setBtn takes its picture-in-picture
		// branch on return.
		case R.id.media_draw_btn:
			Intent intent = new Intent(intance, VideoChooseActivity.class);
			intent.putExtra("onBtn", 1);
			resultID = 1;
			FileStorageXML.saveXmlFile(this, "VIDEO", "pipflag", false);
			FileStorageXML.saveXmlFile(this, "VIDEO", "BF_IN_AF", 1);
			FileStorageXML.saveXmlFile(this, "VIDEO", "scenepostion", 1);
			FileStorageXML.saveXmlFile(this, "VIDEO", "qhbs", true);
			seattype = 1;
			intance.startActivity(intent);
			break;
		// The user declines picture-in-picture, so the flag is recorded and the rows are built
		// now.
		case R.id.no_picinpic_btn:
			media_rela.setVisibility(View.GONE);
			FileStorageXML.saveXmlFile(this, "VIDEO", "pipflag", true);
			FileStorageXML.saveXmlFile(this, "VIDEO", "qhbs", false);
			addScene();
			break;
		default:
			// Handles the row buttons, whose ids run 0 to N. It stores the same values as the
			// checkbox listeners: row 0 gets BF_IN_AF 0 and other rows get 2.
			for (int i = 0; i <= btnMap.size(); i++)
			{
				if (view.getId() == i)
				{
					resultID = i;
					vc = 0;
					Intent in = new Intent(intance, VideoChooseActivity.class);
					FileStorageXML.saveXmlFile(this, "VIDEO", "kongzhi", true);
					FileStorageXML.saveXmlFile(this, "VIDEO", "scenepostion", i == 0 ? 1 : i);
					if (i == 0)
					{
						FileStorageXML.saveXmlFile(this, "VIDEO", "BF_IN_AF", 0);
						seattype = 0;
					} else
					{
						FileStorageXML.saveXmlFile(this, "VIDEO", "BF_IN_AF", 2);
						seattype = 2;
					}
					in.putExtra("onBtn", i);
					intance.startActivity(in);
				}
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
		// Plays the right-slide transition after finishing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
