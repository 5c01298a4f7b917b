/*
 * Collects a date, title, tag and experience text for one timeline point and then either keeps
 * them locally or sends them to the server. The launching Intent supplies "chapterid" and "from",
 * and a "from" of 2 also prefills the fields from a passed Comic. The next button runs saveData
 * for most "from" values: it writes the fields to XML storage and opens
 * CoverPictureChooseActivity. For 2 and 3 it runs uploadData, which starts UpExpTask; that task
 * posts the fields and closes the screen when the reply arrives. Both paths require judgeDate to
 * accept the chosen date.
 */
package com.norrorix.album.store.a.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.myui.timeline.DateTimePickerDialog;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceActivity extends Activity implements View.OnClickListener {

	private String titlestring;
	private EditText data;
	private EditText title;
	private EditText category;
	private EditText experience;
	private TextView title_text;
	private RelativeLayout back_view;
	private Button nextstep;
	/**
	 * Same object as this, kept so the AsyncTask callbacks and the toasts can use the activity as
	 * a Context.
	 */
	private ExperienceActivity instent;
	private GetNormalInfo normalinfo;

	/**
	 * Read from the launching Intent, with -1 when absent; only a "from" of 2 fills titlestring,
	 * taglabel, sharecontent and addtime from the Comic, otherwise they stay null.
	 */
	private int chapterid;
	private String taglabel, sharecontent, addtime;
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timelime_create_experience);
		instent = this;
		getIntentData();
		init();
	}

	/**
	 * Must run before init, because init copies these fields into the views and picks the button
	 * label from "from". A "from" of 2 needs a Comic extra under "comic".
	 */
	void getIntentData() {
		chapterid = getIntent().getIntExtra("chapterid", -1);
		from = getIntent().getIntExtra("from", -1);
		if (from == 2) {
			Comic comic = (Comic) getIntent().getSerializableExtra("comic");
			titlestring = comic.title;
			taglabel = comic.taglabel;
			sharecontent = comic.sharecontent;
			addtime = comic.addtime;
		}
	}

	private void init() {
		data = (EditText) findViewById(R.id.et_Data);
		title = (EditText) findViewById(R.id.et_title);
		category = (EditText) findViewById(R.id.et_tag);
		experience = (EditText) findViewById(R.id.et_exp);
		title_text = (TextView) findViewById(R.id.title_text);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		nextstep = (Button) findViewById(R.id.btn_next);
		normalinfo = new GetNormalInfo();
		experience.setHint("\t\t请写下您对本时间点的心得感悟....");
		// TYPE_NULL keeps the soft keyboard from opening, so the date field changes only through
		// the picker opened on click.
		data.setInputType(InputType.TYPE_NULL);
		title.setEms(12);
		category.setEms(15);
		title_text.setText("感悟体会");
		if (from == 2) {
			nextstep.setText("完成");
		}
		// When nothing was prefilled these values are null, and setText(null) leaves the fields
		// empty.
		title.setText(titlestring);
		category.setText(taglabel);
		experience.setText(sharecontent);
		data.setText(addtime);

		setListener();
	}

	public void setListener() {
		data.setOnClickListener(this);
		back_view.setOnClickListener(this);
		nextstep.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.btn_next:
			// A "from" of 2 or 3 edits an existing point on the server; any other value, including
			// the default -1, stores the draft locally and moves on to cover selection.
			if (from != 2 && from != 3)
				saveData();
			else
				uploadData();
			break;
		case R.id.et_Data:
			DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(
					this);
			dateTimePicKDialog.dateTimePicKDialog(data, 1);
			break;
		}
	}

	/**
	 * Checks title, then experience text, then date, and shows only the first failing message; the
	 * category may be empty. Each value goes under its own key in the "expirence" XML store before
	 * CoverPictureChooseActivity starts, and this activity is not finished, so it stays on the
	 * back stack.
	 */
	private void saveData() {
		String mDate = data.getText().toString();
		String mTitle = title.getText().toString();
		String mCategory = category.getText().toString();
		String mExperience = experience.getText().toString();

		if (!mTitle.equals(null) && !mTitle.trim().equals("")) {
			if (!mExperience.equals(null) && !mExperience.trim().equals("")) {
				if (!mDate.equals(null) && !mDate.trim().equals("")) {
					if (judgeDate(mDate)) {
						FileStorageXML.saveXmlFile(this, "expirence", "date",
								mDate);
						FileStorageXML.saveXmlFile(this, "expirence", "title",
								mTitle);
						FileStorageXML.saveXmlFile(this, "expirence", "category",
								mCategory);
						FileStorageXML.saveXmlFile(this, "expirence",
								"experience", mExperience);
						Intent intent = new Intent(this,
								CoverPictureChooseActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(instent, "时间不能晚于当前时间",Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "请选择时间", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "请填写心得", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "请填写标题", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs the same checks as saveData, but in date, title, content order. The task parameters are
	 * positional: endpoint, user id, chapter id, title, content, tag, time and a fixed "301".
	 * getRemoteData receives them unchanged.
	 */
	void uploadData() {

		String timepointrefertime = data.getText().toString();
		String timepointtitle = title.getText().toString();
		String timepointtaglabel = category.getText().toString();
		String timepointsharecontent = experience.getText().toString();

		if (!timepointrefertime.equals(null)
				&& !timepointrefertime.trim().equals("")) {
			if (!timepointtitle.equals(null)
					&& !timepointtitle.trim().equals("")) {
				if (!timepointsharecontent.equals(null)
						&& !timepointsharecontent.trim().equals("")) {
					if (judgeDate(timepointrefertime)) {
						int uid = normalinfo.getUserUid(instent);
						UpExpTask mtExpTask = new UpExpTask();
						mtExpTask
								.execute(
										"http://www.album.example:8080/comicv2/v3/appclient/generalmanage.json",
										uid + "",
										chapterid + "",
										timepointtitle,
										timepointsharecontent,
										timepointtaglabel,
										timepointrefertime,
										"301");
					} else {
						Toast.makeText(instent, "时间不能晚于当前时间",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "请填写心得", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "请填写标题", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "请选择时间", Toast.LENGTH_LONG).show();
		}

	}

	class UpExpTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			RemoteManager remoteManager = new RemoteManager();
			// Runs off the main thread; the returned string is handed to onPostExecute on the main
			// thread.
			String result = remoteManager.getRemoteData(93, params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty reply counts as a network failure, and the screen still closes.
			if (result == null || result.equals("")) {
				Toast.makeText(instent, "网络链接失败,心得修改失败",
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			try {
				JSONObject jo = new JSONObject(result);
				// Any code other than 0 counts as success. If the body is not JSON or has no
				// "code", the exception is only printed and the activity stays open.
				int type = jo.getInt("code");
				if (type == 0) {
					Toast.makeText(instent, "服务器异常，心得修改失败",
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(instent, "心得修改成功", Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Parses the text as yyyy-MM-dd, so the parsed time is midnight at the start of that day.
	 * Today's date therefore passes, because that midnight is before the current moment, while
	 * tomorrow's fails. parse ignores trailing text such as a time after the date, so only the day
	 * counts.
	 */
	private boolean judgeDate(String choosedate) {
		boolean flag = false;
		Date nowdate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date d = null;
		try {
			d = sdf.parse(choosedate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		flag = d.before(nowdate);
		return flag;
	}

}
