/*
 * Shows a list of Comic scenes with a cover image, a title and a mark on the one chosen scene, and
 * lets the user pick or unpick a scene by tapping its row. The choice lives outside the adapter,
 * in values written through FileStorageXML under "DiyMV" and through DiyData, and it is matched to
 * rows by title. getView reads the stored title to draw the mark. The click listener rewrites
 * those values and then calls notifyDataSetChanged, so every visible row redraws against the new
 * choice.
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
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DiyHighSceneAdapter extends BaseAdapter {
	private ArrayList<Comic> list = new ArrayList<Comic>();

	private Activity activity;

	DisplayImageOptions options;

	public DiyHighSceneAdapter(ArrayList<Comic> list, Activity activity) {
		this.list = list;
		this.activity = activity;

		// One set of display options, built once here, is shared by every cover load in getView.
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
		Comic info = list.get(position);

		ViewHolder vh;
		// A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
		// only when a row is first inflated.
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
		
		// The image view's tag holds the URL it was last given, so a recycled row already showing
		// this cover skips a second load; the tag is set before the load starts.
		if(!info.fullcoverimg.equals(vh.sceneImageView.getTag())){
			vh.sceneImageView.setTag(info.fullcoverimg);
			ImageLoader.getInstance().displayImage(info.fullcoverimg, vh.sceneImageView, options);
		}

		vh.nameTextView.setText(info.title);
		
		String scenename = FileStorageXML.readXmlFile(activity,"DiyMV","diy_scenename", "");
		// An empty stored title means no scene is chosen; otherwise a row is marked only when its
		// title equals the stored one, e.g. stored "Rain" marks just the row titled "Rain".
		if(scenename.length() != 0 && scenename.equals(info.title)){
			// Saving on each draw keeps the stored position in step with where the chosen title
			// now sits, e.g. if "Rain" is drawn at index 3, position 3 is saved.
			FileStorageXML.saveXmlFile(activity, "DiyMV","diy_sceneposition", position);
			FileStorageXML.saveXmlFile(activity, "DiyMV","diy_scenename", info.title);
			vh.chooseImageView.setVisibility(View.VISIBLE);
			vh.sceneImageView.setColorFilter(Color.parseColor("#77000000"));
		}else{
			// Both the mark and the tint must be cleared here, because a recycled row may still
			// carry them from the chosen item it showed before.
			vh.chooseImageView.setVisibility(View.GONE);
			vh.sceneImageView.setColorFilter(null);
		}
		// A new listener is attached on every bind so that it captures this row's current
		// position.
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
			// The choice is read at click time rather than bind time, so it reflects any change
			// made since the row was drawn.
			String sceneName = FileStorageXML.readXmlFile(activity,"DiyMV","diy_scenename", "");
			Comic info = list.get(position);
			if(sceneName.length() !=0 && sceneName.equals(info.title)){//取消这个选项
				// Unpicking blanks the download and index values, sets hvflag to 0 and the
				// position to -1, the same defaults as when nothing was picked.
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_download", "");
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_indexsofile", "");
				DiyData.getIntance().insertIntegerData(activity,"hvflag", 0);
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_sceneposition", -1);
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_scenename", "");
			}else{
				// This key is read before the new choice is written and is separate from
				// diy_scenename.
				String scenenum = FileStorageXML.readXmlFile(activity,"DiyMV","nowscenename", "-1");
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_download", info.downloadurl);
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_indexsofile", info.sofile);
				DiyData.getIntance().insertIntegerData(activity,"hvflag", info.hvflag);
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_sceneposition", position);
				FileStorageXML.saveXmlFile(activity, "DiyMV","diy_scenename", info.title);
				// Photos are deleted only for a real scene name; the value "allscene" and the
				// default "-1" leave the photo store untouched.
				if(!scenenum.equals("allscene") && !scenenum.equals("-1")){
					PhotoDao.getInstan(activity).deletePhotoBySceneName(scenenum);
				}
				System.out.println("选中的模板 = " + info.indexsofile);
			}
			// Redrawing lets getView move the mark, so at most one row shows as chosen.
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		public ImageView sceneImageView, chooseImageView;
		public TextView nameTextView;
		public RelativeLayout layout;
	}

}
