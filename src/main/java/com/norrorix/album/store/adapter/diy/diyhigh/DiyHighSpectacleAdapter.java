/*
 * Lists AllSceneInfo scenes as tappable rows with a cover, a title and a mark on the chosen one.
 * It uses the same selection scheme as the Comic scene list. The chosen scene's title, position,
 * download path, index file and hvflag are kept through FileStorageXML under "DiyMV" and through
 * DiyData. getView reads the stored title to mark a row, and a click either clears those values or
 * replaces them. The click then calls notifyDataSetChanged so the mark moves.
 */
package com.norrorix.album.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.diyhigh.AllSceneInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DiyHighSpectacleAdapter extends BaseAdapter {
	private ArrayList<AllSceneInfo> list = new ArrayList<>();

	private Activity activity;

	DisplayImageOptions options;

	public DiyHighSpectacleAdapter(ArrayList<AllSceneInfo> list, Activity activity) {
		this.list = list;
		this.activity = activity;

		// The display options are built once and reused for every cover image this adapter loads.
		options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default,true, true, false,ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AllSceneInfo info = list.get(position);

		ViewHolder vh;
		// A newly inflated row stores its ViewHolder in the view tag; a recycled row takes the
		// holder back and skips the lookups.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.layout_scene_show_item, null);
			vh.sceneImageView = (ImageView) convertView.findViewById(R.id.scene_cover_imageView);
			vh.nameTextView = (TextView) convertView.findViewById(R.id.scene_name_textView);
			vh.chooseImageView = (ImageView) convertView.findViewById(R.id.choose_imageView);
			vh.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The cover is loaded from the scenename field. The tag remembers the last value loaded
		// into this image view, so redrawing a row that already shows it starts no new load.
		if(!info.scenename.equals(vh.sceneImageView.getTag())){
			vh.sceneImageView.setTag(info.scenename);
			ImageLoader.getInstance().displayImage(info.scenename, vh.sceneImageView, options);
		}


		vh.nameTextView.setText(info.title);
		
		String scenename = FileStorageXML.readXmlFile(activity,"DiyMV","diy_scenename", "");
		// An empty stored title means nothing is chosen. A row counts as chosen only when its
		// title equals the stored title exactly.
		if(scenename.length() !=0 && scenename.equals(info.title)){
			// Saving here moves the stored position to wherever the chosen title is drawn now, for
			// example index 5 after the list has changed.
			FileStorageXML.saveXmlFile(activity, "DiyMV","diy_sceneposition", position);
			FileStorageXML.saveXmlFile(activity, "DiyMV","diy_scenename", info.title);
			vh.chooseImageView.setVisibility(View.VISIBLE);
			vh.sceneImageView.setColorFilter(Color.parseColor("#77000000"));
		}else{
			// This branch is needed because rows are recycled: without it, a row reused from the
			// chosen item would keep its tick and dark tint.
			vh.chooseImageView.setVisibility(View.GONE);
			vh.sceneImageView.setColorFilter(null);
		}
		// Each bind attaches a new listener bound to this row's position.
		vh.layout.setOnClickListener(new MyLayoutClickImpl(position,vh));
		return convertView;
	}
	
	class MyLayoutClickImpl implements View.OnClickListener{
		private int position;
		
		public MyLayoutClickImpl(int position, ViewHolder vh){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The current choice is read at the moment of the tap, not taken from the value seen
			// when the row was drawn.
			String sceneName = FileStorageXML.readXmlFile(activity,"DiyMV","diy_scenename", "");
			AllSceneInfo info = list.get(position);
			if(sceneName.length() != 0 && sceneName.equals(info.title)){//取消这个选项
				// When the tapped row is already chosen, the selection is reset: the paths become
				// empty, hvflag becomes 0 and the position becomes -1.
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_download", "");
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_indexsofile", "");
				DiyData.getIntance().insertIntegerData(activity,"hvflag", 0);
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_sceneposition", -1);
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_scenename", "");
			}else{
				// The prior value of nowscenename is read before any of the new values are
				// written.
				String scenenum = FileStorageXML.readXmlFile(activity,"DiyMV","nowscenename", "-1");
				// The download path is the three fields joined with "/", with a trailing slash.
				// For example, "a", "b" and "c" give "a/b/c/".
				String downloadpath = info.comicdatafile+"/"+ info.datafile +"/"+ info.onlineurl +"/";
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_download", downloadpath);
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_indexsofile", info.indexsofile);
				DiyData.getIntance().insertIntegerData(activity,"hvflag", info.hvflag);
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_sceneposition", position);
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_scenename", info.title);
				// Stored photos are removed only when nowscenename names a scene, not when it is
				// "allscene" or the default "-1".
				if(!scenenum.equals("allscene") && !scenenum.equals("-1")){
					PhotoDao.getInstan(activity).deletePhotoBySceneName(scenenum);
				}
				System.out.println("选中的模板 = " + info.indexsofile);
			}
			// Triggers getView for the visible rows so that the mark follows the new stored title.
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		public ImageView sceneImageView, chooseImageView;
		public TextView nameTextView;
		public RelativeLayout layout;
	}
}
