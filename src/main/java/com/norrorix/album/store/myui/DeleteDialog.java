/*
 * Shows a one-item confirmation dialog for a notification and, when its layout is tapped, deletes
 * that notification through NotificationDao on a background AsyncTask. The entry, its list
 * position, the list and the adapter are all captured at construction and used once the deletion
 * finishes. A WaitDialog covers the work from onPreExecute until onPostExecute, which then drops
 * the row from the list and refreshes the adapter.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.NotificationAdapter;
import com.norrorix.album.store.bean.NotificationInfo;
import com.norrorix.album.store.db.NotificationDao;

import java.util.ArrayList;

public class DeleteDialog {
	private AlertDialog dialog;
	private Activity activity;
	private TextView title;
	private LinearLayout deletlayout;
	private WaitDialog deleteDialog;
	private NotificationAdapter adapter;
	private NotificationInfo notificationInfo;
	private int position;
	private ArrayList<NotificationInfo> list;
	public DeleteDialog(Activity activity,NotificationInfo notificationInfo,int position,NotificationAdapter adapter,ArrayList<NotificationInfo> list) {
		this.activity=activity;
		this.adapter=adapter;
		this.notificationInfo=notificationInfo;
		this.position=position;
		this.list=list;
		dialog = new AlertDialog.Builder(activity).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.delete_item);
		title = (TextView) window.findViewById(R.id.title);

		deletlayout=(LinearLayout) window.findViewById(R.id.layout);

		// The whole layout is the delete action, and no separate confirm button is wired.
		deletlayout.setOnClickListener(new LayoutOnclickImpl());
	}
	public void dismiss() {
		dialog.dismiss();
	}
	public void setTitle(String msg) {
		title.setText(msg);
		title.setTextSize(20);
		title.setTextColor(activity.getResources().getColor(R.color.diytitle));
	}
	class LayoutOnclickImpl implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(dialog!=null){
				dialog.dismiss();
			}
			DeleteNotificationAsyncTask notificationAsyncTask =new DeleteNotificationAsyncTask();
			// The confirmation closes before the task starts, and doInBackground takes the id from
			// the notificationInfo field passed to the constructor.
			notificationAsyncTask.execute("http://www.host.example:8080/jmcomicv2/v2/appclient/goperate.json", notificationInfo.type+"",notificationInfo.action+"",notificationInfo.id+"");
		}
	}
	class DeleteNotificationAsyncTask extends AsyncTask<String, Integer, Void>{

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the wait dialog is visible before the
			// database delete begins.
			deleteDialog =new WaitDialog(activity);
			deleteDialog.setMessage("删除数据中...");
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// This runs off the UI thread, so it must not touch views; list and adapter changes
			// wait for onPostExecute.
			NotificationDao.getInstan(activity).deleteNotificationById(notificationInfo.id);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			deleteDialog.dismiss();
			// The size check only skips an empty list; position must still be a valid index, or
			// remove throws IndexOutOfBoundsException.
			if(list.size()>0){
				list.remove(position);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
}
