/*
 * Builds and shows a timeline-editing dialog as soon as it is constructed, looks up its views, and
 * starts a background fetch of relation names for the spinner. Callers attach their own click and
 * selection listeners through the set methods and swap check icons through the Background setters.
 * settltle, setSex and setpublic fill the views from values kept through FileStorageXML under
 * "amendDialog". GetRelationTask runs the request off the main thread and hands the parsed names
 * to showSpinner, which uses the local relationShip array when the list is empty.
 */
package com.norrorix.album.store.myui.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改时间轴的dialog
 * 
 */
public class AmendTimelineDialog {

	/**
	 * Used for resources, toasts, FileStorageXML reads and writes and the spinner adapter,
	 * including later from GetRelationTask.onPostExecute.
	 */
	private Activity activity;
	private Dialog dialog;
	
	// dialog 的控件
	private EditText et_name;
	private Spinner sp_relation;
	private RelativeLayout cb_boy;
	private RelativeLayout cb_girl;
	private RelativeLayout rl_person;
	private RelativeLayout rl_public;
	private RelativeLayout rl_fans;
	private RelativeLayout rl_friend;
	private ImageView iv_boy;
	private ImageView iv_girl;
	private ImageView iv_person;
	private ImageView iv_public;
	private ImageView iv_fans;
	private ImageView iv_friend;
	private LinearLayout ll_relation;
	
	private Button btn_OK; // 确定按钮
	private Button btn_cancel; // 取消按钮


	public AmendTimelineDialog(Activity a) {
		activity = a;

		// The content view is set after show(), and every findViewById below depends on
		// setContentView having run first, or the lookups return null.
		dialog = new Dialog(a);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Window window = dialog.getWindow();
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.aaa_activity_timeline_choose);

		// 引用xml控件
		et_name = (EditText) window.findViewById(R.id.et_name);
		sp_relation = (Spinner) window.findViewById(R.id.sp_relation);
		cb_boy = (RelativeLayout) window.findViewById(R.id.checkBoy);
		cb_girl = (RelativeLayout) window.findViewById(R.id.checkGirl);
		rl_person = (RelativeLayout) window.findViewById(R.id.rl_person);
		rl_public = (RelativeLayout) window.findViewById(R.id.rl_public);
		rl_fans = (RelativeLayout) window.findViewById(R.id.rl_fans);
		rl_friend = (RelativeLayout) window.findViewById(R.id.rl_friend);
		iv_boy = (ImageView) window.findViewById(R.id.cb_boy);
		iv_girl = (ImageView) window.findViewById(R.id.cb_girl);
		iv_person = (ImageView) window.findViewById(R.id.iv_person);
		iv_public = (ImageView) window.findViewById(R.id.iv_public);
		iv_fans = (ImageView) window.findViewById(R.id.iv_fans);
		iv_friend = (ImageView) window.findViewById(R.id.iv_friend);
		ll_relation = (LinearLayout) window.findViewById(R.id.ll_relation);
		
		btn_OK = (Button) window.findViewById(R.id.btn_OK);
		btn_cancel = (Button) window.findViewById(R.id.btn_cancel);

		// This returns at once. If the request fails, onPostExecute calls showSpinner with an
		// empty list and the spinner shows the local items.
		getrelation(); // 设置沟通下拉列表

		et_name.setClickable(true);
		
	}

	// 获取 et_name的文本内容
	public String getName() {
		return et_name.getText().toString();
	}

	/**
	 * Call this once: the reference is cleared after dismissing, so a second call would find
	 * dialog null.
	 */
	public void dismiss() {
		dialog.dismiss();
		this.dialog = null;
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		btn_OK.setOnClickListener(listener);
	}

	public void setNegitiveButton(String text, View.OnClickListener listener) {
		btn_cancel.setOnClickListener(listener);
	}
	
	/**
	 * Each row holds a single OnClickListener, so calling one of these setters again replaces the
	 * earlier listener.
	 */
	public void setCheckBoxBoy(View.OnClickListener listener) {
		cb_boy.setOnClickListener(listener);
	}

	public void setCheckBoxGirl(View.OnClickListener listener) {
		cb_girl.setOnClickListener(listener);
	}
	
	public void setPublic(View.OnClickListener listener){
		rl_public.setOnClickListener(listener);
	}
	
	public void setPerson(View.OnClickListener listener){
		rl_person.setOnClickListener(listener);
	}
	
	public void setFans(View.OnClickListener listener){
		rl_fans.setOnClickListener(listener);
	}
	
	
	public void setFriend(View.OnClickListener listener){
		rl_friend.setOnClickListener(listener);
	}
	
	public void setSpinner(AdapterView.OnItemSelectedListener listener){
		sp_relation.setOnItemSelectedListener(listener);
	}
	
	/**
	 * These setters change the icon image through setImageDrawable, not the view background;
	 * callers pass checked or unchecked drawables to show state.
	 */
	public void setBoyBackground(Drawable drawable) {
		iv_boy.setImageDrawable(drawable);
	}
	
	public void setGirlBackground(Drawable drawable) {
		iv_girl.setImageDrawable(drawable);
	}
	
	public void setPublicBackground(Drawable drawable) {
		iv_public.setImageDrawable(drawable);
	}
	
	public void setPersonBackground(Drawable drawable) {
		iv_person.setImageDrawable(drawable);
	}
	
	public void setFansBackground(Drawable drawable) {
		iv_fans.setImageDrawable(drawable);
	}
	
	public void setFriendBackground(Drawable drawable) {
		iv_friend.setImageDrawable(drawable);
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setRelationVisible(int visiable){
		ll_relation.setVisibility(visiable);
	}
	

	/** 初始化标题 */
	public void settltle() {
		
		// Reads "name" from the "amendDialog" store, passing "无名" as the fallback.
		String name = FileStorageXML.readXmlFile(activity, "amendDialog", "name","无名");
		et_name.setText(name);
	}

	public void setSex() {
		// The stored sex decides both saved flags; 3 is passed as the fallback, which stores both
		// flags true and checks both icons.
		int sex = FileStorageXML.readXmlFile(activity, "amendDialog", "sex", 3);
		if (sex == 0) {
			// For 0 both flags are saved false, but neither icon is changed, so the icons keep
			// whatever they showed before.
			FileStorageXML.saveXmlFile(activity, "amendDialog", "boy", false);
			FileStorageXML.saveXmlFile(activity, "amendDialog", "girl", false);
		} else if (sex == 1) {
			FileStorageXML.saveXmlFile(activity, "amendDialog", "boy", true);
			iv_boy.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_checkbox_checked2));
			FileStorageXML.saveXmlFile(activity, "amendDialog", "girl", false);
		} else if (sex == 2) {

			FileStorageXML.saveXmlFile(activity, "amendDialog", "girl", true);
			iv_girl.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_checkbox_checked2));
			FileStorageXML.saveXmlFile(activity, "amendDialog", "boy", false);
		} else if (sex == 3) {

			FileStorageXML.saveXmlFile(activity, "amendDialog", "girl", true);
			FileStorageXML.saveXmlFile(activity, "amendDialog", "boy", true);
			iv_boy.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_checkbox_checked2));
			iv_girl.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_checkbox_checked2));
		}
	}

	/** 初始化权限 */
	public void setpublic() {
		// Only the public icon is marked; the person icon and the stored values are left as they
		// are.
		iv_public.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_rediobutton_ok));
	}


	private void getrelation() {
		GetRelationTask mTask = new GetRelationTask();
		// The two strings are handed unchanged to doInBackground as params and from there to
		// getRemoteData.
		mTask.execute(new String[] {"http://www.album-server.example:8080/jmcomicv2/v2/appclient/data_infos.json","10000096"});
	}

	private void showSpinner(ArrayList<String> itemList) {
		// An empty list leaves a zero-length array, which is replaced by the local relationShip
		// array; otherwise the names are copied in order.
		String[] item = new String[itemList.size()];
		if (item.length == 0) {
			item = activity.getResources().getStringArray(R.array.relationShip);
		} else {
			for (int i = 0; i < item.length; i++) {
				item[i] = itemList.get(i);
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.activity_diy_spinner, item);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		sp_relation.setAdapter(adapter);
		// The stored relation is 1-based: the fallback 1 selects position 0, and a stored 3
		// selects position 2.
		sp_relation.setSelection(FileStorageXML.readXmlFile(activity, "amendDialog", "relation",1) - 1);
	}

	/** 获取沟通列表 */
	class GetRelationTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; the result may be null, which onPostExecute handles.
			String result = "";
			RemoteManager manager = new RemoteManager();
			result = manager.getRemoteData(83, params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			ArrayList<String> itemList = new ArrayList<String>();
			// A null result shows a toast and the local items through showSpinner.
			if (result == null) {
				Toast.makeText(activity, "网络连接异常", Toast.LENGTH_LONG).show();
				showSpinner(itemList);
			} else {
				JSONObject resultObj;
				try {
					resultObj = new JSONObject(result);
					// A missing or non-numeric "code" throws JSONException, caught below, and the
					// spinner still gets filled.
					int code = resultObj.getInt("code");
					// Code 0 shows the toast and leaves itemList empty, so showSpinner falls back
					// to the local array.
					if (code == 0) {
						Toast.makeText(activity, "服务器异常", Toast.LENGTH_LONG).show();
					} else {
						JSONArray arrayObj = resultObj.getJSONArray("datas");
						for (int i = 0; i < arrayObj.length(); i++) {
							// If a later entry throws, the names already added are kept; a failure
							// on the third entry shows two names.
							itemList.add(arrayObj.getJSONObject(i).getString("name"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Called after the catch so every parse outcome still gives the spinner an
				// adapter.
				showSpinner(itemList);
				super.onPostExecute(result);
			}
		}
	}

}
