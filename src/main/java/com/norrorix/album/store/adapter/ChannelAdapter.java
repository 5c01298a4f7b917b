/*
 * Fills a grid with square channel tiles, each showing a cover image loaded through Universal
 * Image Loader and a translucent title bar. The constructor works out one tile size from the
 * screen width. It also gives the grid a scroll listener that pauses image loading while the grid
 * moves. Tapping a tile opens either a music ranking screen or a category detail screen, chosen by
 * the channel title, and passes the channel's keyword along.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.CategoryDetailActivity;
import com.norrorix.album.store.a.MusicRankActivity;
import com.norrorix.album.store.bean.ChannelInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter {
    private ArrayList<ChannelInfo>channelList = new ArrayList<ChannelInfo>();
    private Context context;
    private DisplayImageOptions options;
    class ViewHolder {
        public ImageView coverImage;
        public RelativeLayout cover_view_id;
        public TextView hengtiao;
        public TextView tv;
    }
    
    public ChannelAdapter(Context context, ArrayList<ChannelInfo>channelList,GridView mGridView) {
        this.context = context;
    	this.channelList = channelList;
        options=ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true,true,false,  ImageScaleType.IN_SAMPLE_INT,0);
        // Two columns share the screen width minus 26dp of spacing. For example, on a 1080 px wide
        // screen where 26dp converts to 78 px, each tile is (1080 - 78) / 2 = 501 px per side.
        mWidth = (Util.getScreenWidth(context)-Util.dip2px(context, 26))/2;
        // Every tile shares this one LayoutParams instance, so all tiles are mWidth square.
        mParams = new AbsListView.LayoutParams(mWidth, mWidth);
        // The two true arguments pause loading both during touch scrolling and during flings;
        // loading resumes once the grid settles.
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }
    @Override
    public int getCount() {
        return channelList.size();

    }

    @Override
    public Object getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int mWidth;
    
    private AbsListView.LayoutParams mParams ;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ChannelInfo info = channelList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_channel_item, null);
        	viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.cover_image);
        	viewHolder.cover_view_id = (RelativeLayout)convertView.findViewById(R.id.cover_view_id);
        	viewHolder.hengtiao = (TextView) convertView.findViewById(R.id.hengtiao);
            convertView.setTag(viewHolder);
        } 
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The size is applied on every call, including for recycled views, so each tile stays
        // square.
        viewHolder.cover_view_id.setLayoutParams(mParams);
        
        // The image view's tag holds the URL last requested for it. When a recycled view already
        // carries this channel's URL, the reload is skipped.
        if(!info.chimgurl.equals(viewHolder.coverImage.getTag())){
        	viewHolder.coverImage.setTag(info.chimgurl);
            // An empty URL, or one ending in a slash, counts as having no image. The bundled
            // default drawable is then shown through the loader's drawable scheme.
            if(info.chimgurl.endsWith("/")||info.chimgurl.length()==0){
    			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.jm_image_bg_default)), viewHolder.coverImage, options);
    		}else {
    			ImageLoader.getInstance().displayImage(info.chimgurl, viewHolder.coverImage, options);
    		}
        }
        
        viewHolder.hengtiao.setBackgroundColor(0xAA666666);
        viewHolder.hengtiao.setText(info.chtitle);
        // A new listener is made on each bind so that the captured position matches the row a
        // recycled view now shows.
        viewHolder.cover_view_id.setOnClickListener(new ItemOnClickListenerImpl(position));
        return convertView;
    }

    private class ItemOnClickListenerImpl implements View.OnClickListener {

        private int position;

        public ItemOnClickListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
        	ChannelInfo info = channelList.get(position);
            // The tap is handled only when isFastDoubleClick returns false, so quick repeated taps
            // start just one screen.
            if(!FastClickUtil.isFastDoubleClick()){
            	Intent intent;
            	//--歌手跟歌曲进入音乐排行
            	if(info.chtitle.equals("歌手")||info.chtitle.equals("歌曲")){
            		intent = new Intent(context, MusicRankActivity.class);
            		// The ranking screen gets type 0 for the first title compared above and 1 for
            		// the second.
            		intent.putExtra("type", info.chtitle.equals("歌手")?0:1);
            	}else{
            		intent = new Intent(context, CategoryDetailActivity.class);
            		intent.putExtra("url", info.url);
            	}
            	// Both branches pass a keyword, falling back to the channel title when the keyword
            	// is empty.
            	intent.putExtra("keyword", info.keyword.length()==0?info.chtitle:info.keyword);
                // The context must be an Activity, because the next line casts it to apply the
                // slide-in transition.
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }

    }
}
