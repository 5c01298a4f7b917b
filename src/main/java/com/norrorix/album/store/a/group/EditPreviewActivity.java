/*
 * Shows a read-only preview of a post's items, taken from the Serializable intent extra "mlist",
 * as one scrolling list. The adapter reads the activity's mlist field directly. Each MyReleaseInfo
 * becomes a photo row when its viewtype is 0 and a text row otherwise. The back control closes
 * this screen and, when InlayPhotoActivity.getInstance() returns one, that screen too.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.group.MyReleaseInfo;
import com.yixia.weibo.sdk.util.Log;

import java.util.ArrayList;

public class EditPreviewActivity extends Activity {

	private TextView tv_title;

	private RelativeLayout rel_back;
	private ImageView back_img;

	private ListView lv_preview;

	private static final int VIEW_TYPECOUNT = 2;
	private static final int PHOTO_VIEWTYPE = 0;
	private static final int TEXT_VIEWTYPE = 1;

	/**
	 * getIntentData replaces this list with the intent extra, and the adapter assumes it is
	 * non-null.
	 */
	private ArrayList<MyReleaseInfo> mlist = new ArrayList<MyReleaseInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editpreview);
		
		// The list must be loaded before initUI attaches the adapter, because getCount reads mlist
		// as soon as the ListView is laid out.
		getIntentData();
		initUI();
	}

	void getIntentData() {
		mlist = (ArrayList<MyReleaseInfo>) getIntent().getSerializableExtra("mlist");
	}

	void initUI() {
		tv_title=(TextView)findViewById(R.id.title_text);
		tv_title.setText("预览");
		rel_back = (RelativeLayout)findViewById(R.id.back_view);
		back_img = (ImageView)findViewById(R.id.back_icon);
		lv_preview = (ListView)findViewById(R.id.previewlistview);
		back_img.setImageResource(R.mipmap.arrow_white);
		rel_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("68768611", lv_preview.getHeight()+"?");
				// The other screen is finished first so that both close on a single tap, and then
				// the slide-right transition is applied.
				if (InlayPhotoActivity.getInstance()!=null) {
					InlayPhotoActivity.getInstance().finish();
				}
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		lv_preview.setAdapter(new Myadapter(this));
	}

	class Myadapter extends BaseAdapter{

		Context mContext;
		public Myadapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The type is worked out before recycling because one holder layout serves both types,
			// and the visibility toggles below reset a recycled row of the other type.
			int type = getItemViewType(position);
			if (convertView==null) {
				viewHolder = new ViewHolder();
				// Both row types inflate the same layout, so each holder keeps the image and the
				// text view, and only visibility decides which one shows.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.editpreview_item, null);
				viewHolder.img = (ImageView)convertView.findViewById(R.id.img_edititem);
				viewHolder.text = (TextView)convertView.findViewById(R.id.text_edititem);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			switch (type) {
			case PHOTO_VIEWTYPE:
				viewHolder.text.setVisibility(View.GONE);
				viewHolder.img.setVisibility(View.VISIBLE);
				// A bounds-only decode reads the file's pixel size without allocating the bitmap.
				// The row is sized to the photo's aspect ratio at the list's width before Glide
				// loads; a failed decode falls back to wrap_content.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewHolder.img.getLayoutParams();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mlist.get(position).imgpath, options);
				// For example, a 1080 px wide list with no padding and a 4000x3000 photo gives a
				// height of 3000*1080/4000 = 810. The long cast keeps the product from overflowing
				// int. The list can report width 0 before its first layout, so the screen width is
				// used then.
				int rowWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
				if (rowWidth <= 0) {
					rowWidth = getResources().getDisplayMetrics().widthPixels;
				}
				if (options.outWidth > 0 && options.outHeight > 0) {
					layoutParams.height = (int) ((long) options.outHeight * rowWidth / options.outWidth);
				} else {
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				viewHolder.img.setLayoutParams(layoutParams);
				// Glide skips its memory cache and stores only the transformed result on disk, so
				// recycled rows reload from disk.
				Glide.with(EditPreviewActivity.this).load(mlist.get(position).imgpath).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.img);
				break;
			case TEXT_VIEWTYPE:
				viewHolder.img.setVisibility(View.GONE);
				viewHolder.text.setVisibility(View.VISIBLE);
				viewHolder.text.setText(dealText(mlist.get(position).text));
				viewHolder.text.setGravity(mlist.get(position).gravity);
				break;
			default:
				break;
			}
			return convertView;
		}
		/**
		 * Turns "<br>" separators back into newlines, the reverse of EditUploadActivity.dealText,
		 * so "a<br>b" shows as "a\nb". String.split drops trailing empty pieces, so "a<br>"
		 * becomes just "a".
		 */
		String dealText(String str){
			StringBuffer sBuffer = new StringBuffer();
			if (str.contains("<br>")) {
				String[] array = str.split("<br>");
				for (int i = 0; i < array.length; i++) {
					sBuffer.append(array[i]);
					if (i<array.length - 1) {
						sBuffer.append("\n");
					}
				}
			}else {
				sBuffer.append(str);
			}
			return sBuffer.toString();
		}
		@Override
		public int getItemViewType(int position) {
			// Only viewtype 0 maps to a photo row; any other value is treated as text. This keeps
			// every type inside the 0..1 range that getViewTypeCount declares.
			return mlist.get(position).viewtype == 0?PHOTO_VIEWTYPE:TEXT_VIEWTYPE;
		}
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPECOUNT;
		}

		class ViewHolder{
			ImageView img;
			TextView text;
		}
	} 
}
