/*
 * Lists message entries, each with the sender's avatar, name, content and a relative time built
 * from addtime. Avatars are loaded through an ImageLoader created for this adapter. Tapping a row
 * opens MsgActivity with the sender's id, name and both avatar URLs as extras. A long press builds
 * an RMsgDialog from the position, the entry, the whole list and this adapter, and titles it for
 * deletion.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.MsgActivity;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.myui.RMsgDialog;
import com.norrorix.album.store.utils.date.RelativeDateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RMsgAdapter extends BaseAdapter{
	private Activity activity;
	/**
	 * The empty initial list is always replaced in the constructor, which keeps the caller's list
	 * reference itself rather than a copy.
	 */
	private List<MessageInfo> list = new ArrayList<MessageInfo>();
	ImageLoader imageLoader;

	public RMsgAdapter(Activity activity, List<MessageInfo> list) {
		this.activity = activity;
		this.list = list;
		imageLoader = new ImageLoader(activity);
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
		MessageInfo mMessageInfo = list.get(position);
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_qqlist_item, null);
			vh.userImageView = (ImageView) convertView
					.findViewById(R.id.user_imageView);
			vh.usernametextView = (TextView) convertView
					.findViewById(R.id.username_textView);
			vh.timetextView = (TextView) convertView
					.findViewById(R.id.time_textView);
			vh.contenttextView = (TextView) convertView
					.findViewById(R.id.content_textView);
			vh.layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// A missing or empty addtime shows fixed fallback text, and the sender name below falls
		// back the same way.
		if (mMessageInfo.addtime != null && mMessageInfo.addtime.length() != 0)
			vh.timetextView
					.setText(chuliTime(mMessageInfo.addtime));
		else {
			vh.timetextView.setText("未知");
		}
		if (mMessageInfo.fusername != null
				&& mMessageInfo.fusername.length() != 0)
			vh.usernametextView
					.setText(mMessageInfo.fusername);
		else {
			vh.usernametextView.setText("用户");
		}
		// The check is on favatarimgurl but the image loaded is fullfavatarimgurl; any exception
		// from DisplayImage is caught and the default round image is shown instead.
		if (mMessageInfo.favatarimgurl.length() != 0) {
			try {
				imageLoader.DisplayImage(mMessageInfo.fullfavatarimgurl,
						activity, vh.userImageView);
			} catch (Exception e) {
				vh.userImageView.setImageResource(R.drawable.circleimage);
			}
		} else {
			vh.userImageView.setImageResource(R.drawable.circleimage);
		}
		vh.contenttextView.setText(mMessageInfo.smscontent);
		vh.layout.setOnClickListener(new MyLayoutClickImpl(position));
		vh.layout.setOnLongClickListener(new MyLayoutLongClickImpl(position));
		return convertView;
	}

	class ViewHolder {
		public ImageView userImageView;
		public TextView usernametextView;
		public TextView timetextView;
		private TextView contenttextView;
		private RelativeLayout layout;
	}

	/**
	 * Expects year-month-day hour:minute:second text and returns what RelativeDateFormat.format
	 * makes of the parsed date; unparseable text is logged and yields an empty string, which
	 * leaves the time view blank.
	 */
	String chuliTime(String dateTime) {
		String dateString = "";
		try {		    
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    Date date = sdf.parse(dateTime);
			dateString = RelativeDateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateString;
	}

	class MyLayoutClickImpl implements View.OnClickListener {

		private int position;

		public MyLayoutClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, MsgActivity.class);
			// Extras are read from the list at click time, so they come from whatever entry sits
			// at this index when the row is tapped.
			intent.putExtra("fuid", list.get(position).fuid);
			intent.putExtra("fusername", list.get(position).fusername);
			intent.putExtra("favatarimgurl", list.get(position).favatarimgurl);
			intent.putExtra("fullfavatarimgurl",
					list.get(position).fullfavatarimgurl);
			activity.startActivity(intent);
		}
	}

	class MyLayoutLongClickImpl implements View.OnLongClickListener {
		private int position;

		public MyLayoutLongClickImpl(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			// The dialog receives the list and this adapter as well as the single entry, so it
			// holds everything it needs to work on the shown data.
			RMsgDialog dialog = new RMsgDialog(activity, position, list.get(position), list,RMsgAdapter.this);
			dialog.setTitle("删除");
			// Returning true consumes the long press, so releasing does not trigger the click
			// listener.
			return true;
		}

	}
}
