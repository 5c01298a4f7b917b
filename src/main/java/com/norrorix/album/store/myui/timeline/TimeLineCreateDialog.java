/*
 * Shows the first-step timeline creation dialog at construction, with a name field, boy and girl
 * checkboxes, a relation spinner and a start button. GetRelationTask fetches relation names off
 * the main thread and passes them to showSpinner, which uses the local relationShip array when
 * none arrive. No stored values are read: the spinner selects the adapter's first item and the
 * checkboxes start as the layout sets them. Callers read the name with getName and attach
 * listeners through the set methods.
 */
package com.norrorix.album.store.myui.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建 时间轴 dialog
 * 
 */
public class TimeLineCreateDialog {

	private Activity activity;
	private Dialog dialog;
	// dialog 的控件
	private EditText et_name;
	private Spinner sp_relation;
	/**
	 * Real CheckBox widgets, so check state lives in the views and reaches callers through
	 * OnCheckedChangeListener.
	 */
	private CheckBox cb_boy;
	private CheckBox cb_girl;

	private Button btn_createStart; // 确定按钮

	public TimeLineCreateDialog(Activity a) {
		activity = a;

		dialog = new Dialog(a);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Window window = dialog.getWindow();
		// A ColorDrawable of 0 is fully transparent, so only the layout's background shows.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.activity_timelime_create_first);

		// 引用xml控件
		et_name = (EditText) window.findViewById(R.id.et_name);
		sp_relation = (Spinner) window.findViewById(R.id.sp_relation);
		cb_boy = (CheckBox) window.findViewById(R.id.cb_boy);
		cb_girl = (CheckBox) window.findViewById(R.id.cb_girl);
		btn_createStart = (Button) window.findViewById(R.id.btn_createStart);

		// This returns at once. The spinner has no adapter until the task finishes.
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
		btn_createStart.setOnClickListener(listener);
	}

	/**
	 * The listener fires on every check change, including changes made from code.
	 */
	public void setCheckBoxBoy(CompoundButton.OnCheckedChangeListener listener) {
		cb_boy.setOnCheckedChangeListener(listener);
	}

	public void setCheckBoxGirl(CompoundButton.OnCheckedChangeListener listener) {
		cb_girl.setOnCheckedChangeListener(listener);
	}
	
	public void setSpinner(AdapterView.OnItemSelectedListener listener){
		sp_relation.setOnItemSelectedListener(listener);
	}


	private void getrelation() {
		GetRelationTask mTask = new GetRelationTask();
		// The two strings are handed unchanged to doInBackground as params and from there to
		// getRemoteData.
		mTask.execute(new String[] {"http://www.album-server.example:8080/jmcomicv2/v2/appclient/data_infos.json","10000096"});
	}

	private void showSpinner(ArrayList<String> itemList) {
		// An empty list leaves a zero-length array, which is replaced by the local relationShip
		// array.
		String[] item = new String[itemList.size()];
		if (item.length == 0) {
			item = activity.getResources().getStringArray(R.array.relationShip);
		} else {
			for (int i = 0; i < item.length; i++) {
				item[i] = itemList.get(i);
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.activity_diy_spinner, item);
		// Uses the platform's dropdown row layout rather than an app layout.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// No setSelection follows, so the spinner shows position 0 once the adapter is set.
		sp_relation.setAdapter(adapter);
	}

	/** 获取沟通列表 */
	class GetRelationTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			RemoteManager manager = new RemoteManager();
			result = manager.getRemoteData(83, params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			ArrayList<String> itemList = new ArrayList<String>();
			// A null result shows a toast and the local relation list.
			if (result == null) {
				Toast.makeText(activity, "网络连接异常", Toast.LENGTH_LONG).show();
				showSpinner(itemList);
			} else {
				JSONObject resultObj;
				try {
					resultObj = new JSONObject(result);
					int code = resultObj.getInt("code");
					// Code 0 shows the toast and leaves itemList empty, so the local array is
					// shown.
					if (code == 0) {
						Toast.makeText(activity, "服务器异常", Toast.LENGTH_LONG).show();
					} else {
						JSONArray arrayObj = resultObj.getJSONArray("datas");
						for (int i = 0; i < arrayObj.length(); i++) {
							// If a later entry throws, the names already added are kept and shown.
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
