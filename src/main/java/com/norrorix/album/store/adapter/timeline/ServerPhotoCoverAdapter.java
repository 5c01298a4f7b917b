/*
 * Shows each album as a cover image and title, and on a tap fetches that album's photo list from
 * the album server before opening ServerPictureShowActivity. Each tap starts a MyThread whose run
 * calls read off the UI thread. read pulls every photo path out of the downloaded text into
 * PhotoInfo objects and passes them on with the adapter's type and the tapped position. Any
 * exception aborts the launch and posts message 1 to the handler, which shows a toast.
 */
package com.norrorix.album.store.adapter.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.timeline.ServerPictureShowActivity;
import com.norrorix.album.store.bean.MyAlbumInfo;
import com.norrorix.album.store.bean.PhotoInfo;
import com.norrorix.album.store.cache.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ServerPhotoCoverAdapter extends BaseAdapter {
	private Activity context;
	private List<MyAlbumInfo> data = new ArrayList<MyAlbumInfo>();
	private ImageLoader imageLoader;
	private int type;
	public ServerPhotoCoverAdapter(Activity context, List<MyAlbumInfo> data,int type) {
		this.context = context;
		this.data = data;
		this.type = type;
		imageLoader = new ImageLoader(context);
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		MyAlbumInfo myAlbumInfo = data.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_scene_show_item, null);
			vh.sceneimageView = (ImageView) convertView.findViewById(R.id.scene_cover_imageView);
			vh.scenenametv = (TextView) convertView.findViewById(R.id.scene_name_textView);
			vh.chooseimageView = (ImageView) convertView.findViewById(R.id.choose_imageView);
			vh.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.chooseimageView.setVisibility(View.GONE);
		imageLoader.DisplayImage(myAlbumInfo.coverpath, context, vh.sceneimageView);
		vh.scenenametv.setText(myAlbumInfo.title);
		// A fresh listener is attached on every bind, so a recycled row opens the album at its
		// current position, not the one it showed before.
		vh.layout.setOnClickListener(new ItemOnListener(position));
		return convertView;
	}
	class ViewHolder{
		public ImageView sceneimageView;  //场景封面
		public TextView scenenametv; 	//场景名字
		public ImageView chooseimageView; 
		public RelativeLayout layout; 
	}
	class ItemOnListener implements View.OnClickListener{
		int position;
		MyAlbumInfo mAlbumInfo;
		public ItemOnListener(int position) {
			this.position = position;
			// The album is captured when the row is bound, so a tap uses the entry that held this
			// position at bind time.
			mAlbumInfo = data.get(position);
		}

		@Override
		public void onClick(View v) {
			MyThread thread = new MyThread(mAlbumInfo,position);
			thread.start();
		}
	}
	//多线程耗时方法
	class MyThread extends Thread{
		private MyAlbumInfo maAlbumInfo;
		private int position;
		public MyThread (MyAlbumInfo mAlbumInfo,int position){
			maAlbumInfo=mAlbumInfo;
			this.position=position;
		}
		public void run(){
			read(maAlbumInfo,position);
			super.run();
		}
	}
	void read(final MyAlbumInfo myAlbumInfo,final int position){
		ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
		HttpURLConnection conn = null;
		BufferedReader rd = null;
		try {
			URL url = new URL("http://www.album-server.example:8890/recorder/" + myAlbumInfo.uid + "/" + 
					myAlbumInfo.topcpid + "/" + myAlbumInfo.indexno + "/modifyimagesarray_1000.so");
			conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();
			rd = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = rd.readLine()) != null) {
				PhotoInfo mPhotoInfo = new PhotoInfo();
				// Only lines mentioning "recorder/" yield a photo. For img='recorder/7/a.jpg'; the
				// substring is recorder/7/a.jpg, which becomes md5filename and, with the server
				// root prefixed, path. A matching line with no "';" after it makes substring
				// throw, which ends the whole read through the catch.
				if (line.contains("recorder/")) {
					line = line.substring(line.indexOf("recorder/"),line.indexOf("';"));
					String path = "http://www.album-server.example:8890/" + line;
					mPhotoInfo.path = path;
					mPhotoInfo.ischoose = 0;
					mPhotoInfo.md5filename = line;
					mPhotoInfo.islocaloronline = 0;
					list.add(mPhotoInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			 // Returning skips the launch below, so the viewer opens only after the whole page was
			 // read; the finally block still closes the reader and disconnects.
			 Message message = new Message();
			 message.obj = e.getMessage();
			 message.what = 1;
			 handler.sendMessage(message);
			return;
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// When no line matched, an empty list is still passed to the viewer.
		Intent intent = new Intent(context,ServerPictureShowActivity.class);
		intent.putExtra("photo", list);
		intent.putExtra("from", type);
		intent.putExtra("parentposition", position);
		context.startActivity(intent);
	}
	/**
	 * Code 1 is the only message handled; it reports that the network connection failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "网络链接失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
}
