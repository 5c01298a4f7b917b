/*
 * Shows a grid of server photos passed in the Intent and moves the user on once enough are chosen.
 * onCreate reads type, then init binds the views and animation and sets the button label, and only
 * then does getIntentData fill the grid, since it uses load_view, the animation and the grid. An
 * empty list hides the loading view and shows an error instead of an adapter. On the bottom
 * button, type 1 closes TimeLineThirdActivity and this screen, and any other type requires at
 * least two photos chosen in ComicDao before opening ExperienceActivity.
 */
package com.norrorix.album.store.a.timeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.timeline.ServerPhotoAdapter;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.db.ComicDao;

import java.util.ArrayList;

/**
 * 轨道选择照片的Activity
 */
public class ServerPictureShowActivity extends Activity implements View.OnClickListener{
	private ImageView reload_btn;
	private RelativeLayout back_view,load_view;
	private TextView title;
	private GridView gv_moban;
	private Button btn_next;
	private ComicDao comicDao;
	private ServerPhotoAdapter serverPhotoAdapter;
	private ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
	/**
	 * 0 when the Intent has no parentposition extra.
	 */
	private int parentposition = 0;
	private ImageView loadImage;// 显示动画
	private AnimationDrawable animationDrawable;// 动画资源
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timelime_create_second);
		// Read before init so the button label can depend on it; a missing extra gives 3, which
		// takes the next-step path.
		type = getIntent().getIntExtra("from", 3);
		init();
        getIntentData();
	}
	
	void getIntentData(){
		list = (ArrayList<PhotoInfo>) getIntent().getSerializableExtra("photo");
		// The loading view is hidden and its animation stopped only for an empty list; with
		// photos, the adapter is set and the loading view stays as it is.
		if (list.size() == 0)
        {
            load_view.setVisibility(View.GONE);
            if (animationDrawable.isRunning())
                animationDrawable.stop();
            Toast.makeText(this, "获取网络图片错误！", Toast.LENGTH_LONG).show();
        }
        else
        {
            parentposition = getIntent().getIntExtra("parentposition", 0);
            System.out.println("parentposition:"+parentposition);
            serverPhotoAdapter = new ServerPhotoAdapter(this, list, parentposition);
            gv_moban.setAdapter(serverPhotoAdapter);
        }
	}

	private void init()
	{
		loadImage = (ImageView) findViewById(R.id.loadImage);
		// The cast needs the layout to give loadImage an AnimationDrawable, otherwise it throws
		// ClassCastException.
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		btn_next = (Button) findViewById(R.id.next_buttonF);
		gv_moban = (GridView) findViewById(R.id.scene_gridView);
		title = (TextView) findViewById(R.id.title_text);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		comicDao = ComicDao.getInstan(this);
		title.setText("MV照片选择");
		if(type==1){
			btn_next.setText("完成");
		}else{
			btn_next.setText("下一步  (图片上限60张)");
		}
        reload_btn.setVisibility(View.GONE);
		setListener();
	}

	public void setListener() {
		back_view.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.next_buttonF:
			if(type==1){
				if (!TimeLineThirdActivity.intents.isFinishing())
					TimeLineThirdActivity.intents.finish();
				finish();
			}else{
				// The count comes from ComicDao, not from the grid's list; with 1 chosen photo the
				// second toast shows and ExperienceActivity does not open.
				int count = this.comicDao.getDiyPhotoChooseInfo().size();
				if (count == 0)
				{
					Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				else if (count < 2)
				{
					Toast.makeText(this, "图片至少需要选择2张以上", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(this, ExperienceActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
