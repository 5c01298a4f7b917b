/*
 * Shows and edits the signed-in user's profile: onCreate reads the user's stored record and fills
 * the form, the save button checks the inputs in a fixed order, and MyThread posts the form fields
 * to the server. The reply comes back through callbackData to the handler, which on success
 * rebuilds a UserInfo from the current form and writes it to the local database. A separate path
 * uploads a new head photo: the photo-choosing screen returns result code 4, onActivityResult
 * reads the saved image file, and PhotoUploadAsyncTask uploads it and stores the returned URL.
 * Province and city picks travel through shared preferences: onClick clears them before opening
 * ProvinceActivity and onResume applies whatever was chosen.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.UserPhotoChooseActivity;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.bean.city.CityInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.db.CityDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.http.AnsynHttpRequest;
import com.norrorix.album.store.http.ObserverCallBack;
import com.norrorix.album.store.myui.SpinnerDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.upload.CustomMultipartEntity;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.http.HttpClientUtil;
import com.norrorix.album.store.utils.SdCardUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class MyInformationActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout back_view, delete_iconview;
	private TextView title_textView, qinggan_content, address_content,
			sex_content;
	private EditText uid_content, mobileemail_content, nicheng_content,
			qianming_content, birthday_content;
	/**
	 * Shared by the save flow and the photo upload task; each flow creates a new dialog here and
	 * dismisses it when its reply is handled, so the dismiss always hits the most recently created
	 * one.
	 */
	private WaitDialog photoDoalog;
	private Button savebtn;
	private ImageView headphoto_image;
	private LinearLayout addresslayout, sexlayout, spinnerlayout;
	private ImageLoader imageLoader;
	private UserDao userDao;
	private GetNormalInfo normalInfo;
	private DiyData diyData;
	private CityDao cityDao;
	private SdCardUtil sdCardUtil;
	/**
	 * Reference to this activity, used by the inner thread, handler and task wherever a Context is
	 * needed.
	 */
	private MyInformationActivity intance;
	/**
	 * Read from the "type" intent extra; when it is 1 a successful save sets the "isupdate" flag
	 * and keeps the screen open, any other value closes it.
	 */
	private int typess = 0;
	private ArrayList<CityInfo> cityList = new ArrayList<CityInfo>();

	/**
	 * Directory prefix from SdCardUtil; it is joined to "headphoto_image.png" with no separator
	 * added.
	 */
	private String dir = "";

	@Override
	protected void onCreate(Bundle savedintanceState) {
		super.onCreate(savedintanceState);
		setContentView(R.layout.activity_myinformation);

		imageLoader = new ImageLoader(this);
		userDao = UserDao.getInstan(this);
		normalInfo = new GetNormalInfo();
		diyData = new DiyData();
		cityDao = CityDao.getInstan(this);
		sdCardUtil = new SdCardUtil(this);

		// Set before initUI because initUI calls getScolid with intance.
		dir = sdCardUtil.getfilePath();
		intance = this;

		getIntentData();
		initUI();
		addEventListener();

		int uid = normalInfo.getUserUid(this);

		UserInfo userInfo = userDao.readUser(uid);

		// Must run after initUI, which binds every view this writes to; it overwrites the ID text
		// initUI set with the record's socialid.
		showUI(userInfo);
	}

	void getIntentData() {
		typess = getIntent().getIntExtra("type", 0);
	}

	void showUI(UserInfo userinfo) {
		uid_content
				.setText(userinfo.socialid == null ? ""
						: userinfo.socialid);
		mobileemail_content
				.setText(userinfo.useremail == null ? ""
						: userinfo.useremail);
		// Moves the cursor to the end of the email text so typing continues after the loaded
		// value.
		CharSequence text = mobileemail_content.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		nicheng_content
				.setText(userinfo.username == null ? ""
						: userinfo.username);
		address_content
				.setText(userinfo.address == null ? "" : userinfo.address);
		qianming_content
				.setText(userinfo.usay == null ? "" : userinfo.usay);
		birthday_content
				.setText(userinfo.birthday == null ? ""
						: userinfo.birthday);

		// -1 clears the label; values other than -1, 1 and 2 leave whatever text the view already
		// had.
		if (userinfo.male == -1) {
			sex_content.setText("");
		} else {
			if (userinfo.male == 1) {
				sex_content.setText("男");
			} else if (userinfo.male == 2) {
				sex_content.setText("女");
			}
		}

		// A null status is written back to the record as "" so the equals checks below cannot
		// throw; "0" or "" shows an empty label.
		userinfo.emstatus = userinfo.emstatus == null ? "" : userinfo.emstatus;
		if (userinfo.emstatus.equals("1")) {
			qinggan_content.setText("已婚");
		} else if (userinfo.emstatus.equals("2")) {
			qinggan_content.setText("单身");
		} else if (userinfo.emstatus.equals("3")) {
			qinggan_content.setText("保密");
		} else if (userinfo.emstatus.equals("4")) {
			qinggan_content.setText("单身交友");
		} else if ("".equals(userinfo.emstatus) || userinfo.emstatus.equals("0")) {
			qinggan_content.setText("");
		}

		try {
			userinfo.avatarimgurl = userinfo.avatarimgurl == null ? ""
					: userinfo.avatarimgurl;
			// The check uses the short file name but the image is loaded from fullheadphotopath;
			// any failure here falls back to the default head drawable.
			if (userinfo.avatarimgurl.length() != 0) {
				imageLoader.DisplayImage(userinfo.fullheadphotopath, this,
						headphoto_image);
			} else {
				headphoto_image.setImageDrawable(this.getResources()
						.getDrawable(R.drawable.normal_head_photo));
			}
		} catch (Exception e) {
			headphoto_image.setImageDrawable(this.getResources().getDrawable(
					R.drawable.normal_head_photo));
		}
	}

	void initUI() {
		addresslayout = (LinearLayout) findViewById(R.id.addresslayout);
		sexlayout = (LinearLayout) findViewById(R.id.sexlayout);
		spinnerlayout = (LinearLayout) findViewById(R.id.spinnerlayout);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_textView = (TextView) findViewById(R.id.title_text);
		headphoto_image = (ImageView) findViewById(R.id.head_photo_imageView);
		title_textView.setText(this.getResources().getString(
				R.string.main_my_information));
		delete_iconview = (RelativeLayout) findViewById(R.id.delete_iconview);
		delete_iconview.setVisibility(View.GONE);

		uid_content = (EditText) findViewById(R.id.uid_editText);
		String scolid = normalInfo.getScolid(intance);
		// The ID can be typed only while no social ID is stored locally; once one exists the field
		// is locked with no input type, no focus and disabled.
		if (scolid.length() == 0) {
			uid_content.setFocusable(true);
			uid_content.requestFocus();
			uid_content.setEnabled(true);
		} else {
			uid_content.setInputType(InputType.TYPE_NULL);
			uid_content.setFocusable(false);
			uid_content.setEnabled(false);
		}
		uid_content.setText(scolid);
		mobileemail_content = (EditText) findViewById(R.id.email_edittext);
		nicheng_content = (EditText) findViewById(R.id.nicheng_edittext);
		qinggan_content = (TextView) findViewById(R.id.qinggan_content);
		address_content = (TextView) findViewById(R.id.address_content);
		qianming_content = (EditText) findViewById(R.id.qianming_edittext);
		birthday_content = (EditText) findViewById(R.id.birthday_edittext);
		sex_content = (TextView) findViewById(R.id.sex_content);
		savebtn = (Button) findViewById(R.id.savebtn);
		savebtn.setVisibility(View.VISIBLE);

	}

	void addEventListener() {
		back_view.setOnClickListener(this);
		headphoto_image.setOnClickListener(this);
		savebtn.setOnClickListener(this);
		spinnerlayout.setOnClickListener(this);
		sexlayout.setOnClickListener(this);
		addresslayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			MyInformationActivity.this.finish();
			break;
		// The four selection keys and the "ischoosecity" flag are cleared first so onResume
		// applies only a choice made on the screen launched below.
		case R.id.addresslayout:
			diyData.insertStringData(this, "chooseprovince", "");
			diyData.insertStringData(this, "choosecity", "");
			diyData.insertStringData(this, "provincename", "");
			diyData.insertStringData(this, "cityname", "");
			SharedPreferenceUtil.getInstance().setBooleanValue(this,
					"ischoosecity", false);

			String addresscontent = address_content.getText().toString();
			// The first space-separated token is taken as the province; for "P C" that is "P", and
			// an empty address splits to a single empty token, giving "".
			String[] adds = addresscontent.split(" ");
			String provincename;
			if (adds.length == 0) {
				provincename = "";
			} else {
				provincename = adds[0];
			}
			Intent intent = new Intent();
			intent.setClass(this, ProvinceActivity.class);
			cityList = cityDao.getProvinces(provincename);
			intent.putExtra("cityList", cityList);
			intent.putExtra("address", address_content.getText().toString());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.head_photo_imageView:

			intent = new Intent();
			intent.setClass(MyInformationActivity.this,
					UserPhotoChooseActivity.class);
			// onActivityResult ignores this request code and acts only on result code 4.
			startActivityForResult(intent, 1);
			break;
		case R.id.spinnerlayout:
			SpinnerDialog qingganspinnerdDialog = new SpinnerDialog(this,
					qinggan_content, 1);
			qingganspinnerdDialog.setTitle("情感状况");
			break;
		case R.id.sexlayout:
			SpinnerDialog sexdialog = new SpinnerDialog(this, sex_content, 2);
			sexdialog.setTitle("性别");
			break;
		// The checks run in order and only the first failure shows a message; the thread is
		// started only when every check passes.
		case R.id.savebtn:
			String email = mobileemail_content.getText().toString().trim();
			String nicheng = nicheng_content.getText().toString().trim();
			String address = address_content.getText().toString().trim();
			String birthday = birthday_content.getText().toString().trim();
			String uidtext = uid_content.getText().toString().trim();
			String qinggan = qinggan_content.getText().toString().trim();
			String sex = sex_content.getText().toString().trim();
			UserInfo info = userDao.readUser(normalInfo.getUserUid(this));
			// The avatar is checked from the stored record, not the screen, so a photo must have
			// been uploaded and saved locally before a save is accepted.
			if (TextUtils.isEmpty(info.avatarimgurl)) {
				Toast.makeText(this, "请先上传头像", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(uidtext)) {
				Toast.makeText(this, "用户ID必填项", Toast.LENGTH_SHORT).show();
			} else if (hasCrossScriptRisk(uidtext)) {
				Toast.makeText(this, "用户ID不能包含符号", Toast.LENGTH_SHORT).show();
			} else if (uidtext.length() < 2 || uidtext.length() > 15) {
				Toast.makeText(this, "用户ID只能是2-15位", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(email)) {
				Toast.makeText(this, "手机或邮箱为必填项", Toast.LENGTH_SHORT).show();
			} else if (email.matches("[\\u4E00-\\u9FA5]+")) {
				Toast.makeText(this, "手机或邮箱为格式有误", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(nicheng)) {
				Toast.makeText(this, "昵称为必填项", Toast.LENGTH_SHORT).show();
			} else if (nicheng.length() > 8) {
				Toast.makeText(this, "昵称最多只能输入8位", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(qinggan)) {
				Toast.makeText(this, "请先选择您的情感状况", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(sex)) {
				Toast.makeText(this, "请先选择您的性别", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(address)) {
				Toast.makeText(this, "地区为必填项", Toast.LENGTH_SHORT).show();
			} else if (birthday.matches("[\\u4E00-\\u9FA5]+")) {
				Toast.makeText(this, "生日格式有误", Toast.LENGTH_SHORT).show();
			} else {
				photoDoalog = new WaitDialog(this);
				photoDoalog.setMessage("资料正在修改中...");
				// The dialog is dismissed by the handler when the reply for request code 2
				// arrives.
				new MyThread().start();
			}

			break;
		default:
			break;
		}

	}

	class MyThread extends Thread {

		@Override
		public void run() {
			// Values are read again here without trimming, so they can differ from the trimmed
			// values that were validated.
			int uid = normalInfo.getUserUid(intance);
			String username = nicheng_content.getText().toString();
			String socialid = uid_content.getText().toString();
			String usay = qianming_content.getText().toString();
			String address = address_content.getText().toString();
			String useremail = mobileemail_content.getText().toString();
			String emstatus = qinggan_content.getText().toString();
			String birthday = birthday_content.getText().toString();
			String sex = sex_content.getText().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "1");
			map.put("uid", uid + "");
			try {
				// Each string's UTF-8 bytes are reinterpreted as ISO-8859-1, one char per byte: a
				// character taking three UTF-8 bytes becomes three chars. Only these four fields
				// are converted; if one throws, the fields already converted keep their new value.
				username = new String(username.getBytes("utf-8"), "ISO8859-1");
				address = new String(address.getBytes("utf-8"), "ISO8859-1");
				usay = new String(usay.getBytes("utf-8"), "ISO8859-1");
				socialid = new String(socialid.getBytes("utf-8"), "ISO8859-1");
			} catch (Exception e) {
			}

			// Known labels become codes "1" to "4"; any other text, including "", is sent
			// unchanged.
			if (emstatus.equals("已婚")) {
				emstatus = "1";
			} else if (emstatus.equals("单身")) {
				emstatus = "2";
			} else if (emstatus.equals("保密")) {
				emstatus = "3";
			} else if (emstatus.equals("单身交友")) {
				emstatus = "4";
			}

			// Stays "" when neither label is selected.
			String male = "";
			if (sex.equals("男")) {
				male = "1";
			} else if (sex.equals("女")) {
				male = "2";
			}

			map.put("useremail", useremail);
			map.put("emstatus", emstatus);
			map.put("address", address);
			map.put("usay", usay);
			map.put("birthday", birthday);
			map.put("male", male + "");
			map.put("username", username);
			String scolid = normalInfo.getScolid(intance);
			// socialid is sent only while none is stored, matching the locked ID field in initUI.
			if (scolid.length() == 0) {
				map.put("socialid", socialid + "");
			}
			map.put("domethod", "user");
			// Request code 2 comes back as the second argument of callbackData.back and is the
			// only case the handler handles.
			AnsynHttpRequest.requestByPost(
					MyInformationActivity.this,
					"http://server.example:8080/jmcomicv2/v2/appclient/goperate.json",
					callbackData, 2, map, false, false);
			super.run();
		}

	}

	/**
	 * Passes the reply and request code to the handler so the result is processed on the thread
	 * that owns the handler.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(String jsonData, int url) {
			Message msg = Message.obtain();
			msg.what = url;
			msg.obj = jsonData;
			handler.sendMessage(msg);
		}
	};
	/**
	 * Created when the activity is constructed, so it is bound to the main looper and may touch
	 * views and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Values come from the form as it is now, not from the map that was sent.
				String username = nicheng_content.getText().toString();
				String uidscolid = uid_content.getText().toString();
				String usay = qianming_content.getText().toString();
				String address = address_content.getText().toString();
				String useremail = mobileemail_content.getText().toString();
				String emstatus = qinggan_content.getText().toString();
				String birthday = birthday_content.getText().toString();
				String sex = sex_content.getText().toString();

				photoDoalog.dismiss();

				String result = (String) msg.obj;

				// A null reply is treated as a network failure.
				if (result == null) {
					Toast.makeText(MyInformationActivity.this,
							"修改个人资料出错,请检查您当前的网络", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 1) {

							Toast.makeText(MyInformationActivity.this, "资料修改成功",
									Toast.LENGTH_SHORT).show();
							// The uid comes from the server reply and is stored locally with the
							// nickname and the ID text before the record below is built.
							int uid = jsonObject.getInt("uid");
							normalInfo.setUidAndUsernameAndscolidToLocal(
									MyInformationActivity.this, uid + "",
									username, uidscolid);
							// A fresh object, so the avatar fields are not set here; whether
							// updateUser keeps the stored avatar depends on UserDao.
							UserInfo userInfo = new UserInfo();
							userInfo.usay = usay;
							// Prefers the social ID held locally over the text in the field.
							if (normalInfo.getScolid(intance).length() == 0) {
								userInfo.socialid = uidscolid;
							} else {
								userInfo.socialid = normalInfo
										.getScolid(intance);
							}
							userInfo.address = address;
							userInfo.useremail = useremail;
							userInfo.username = username;
							userInfo.birthday = birthday;

							// 情感状况: 1已婚 2单身 3保密 4单身交友
							if (emstatus.equals("已婚")) {
								userInfo.emstatus = "1";
							} else if (emstatus.equals("单身")) {
								userInfo.emstatus = "2";
							} else if (emstatus.equals("保密")) {
								userInfo.emstatus = "3";
							} else if (emstatus.equals("单身交友")) {
								userInfo.emstatus = "4";
							} else {
								userInfo.emstatus = "";
							}

							// male keeps the UserInfo default when neither label is selected.
							if (sex.equals("男")) {
								userInfo.male = 1;
							} else if (sex.equals("女")) {
								userInfo.male = 2;
							}
							userInfo.uid = uid;
							// Updates an existing row for this uid, otherwise inserts a new one.
							boolean flag = userDao.isExistUser(uid);
							if (flag) {
								userDao.updateUser(userInfo);
							} else {
								userDao.insertUser(intance, userInfo);
							}
							String scolid = normalInfo.getScolid(intance);
							// Locks the ID field the same way initUI does once a social ID is
							// stored.
							if (scolid.length() != 0) {
								uid_content.setText(scolid);
								uid_content.setInputType(InputType.TYPE_NULL);
								uid_content.setFocusable(false);
								uid_content.setEnabled(false);
							}

							if (typess == 1) {
								diyData.insertBooleanData(
										MyInformationActivity.this, "isupdate",
										true);
							} else {
								MyInformationActivity.this.finish();
							}
						} else {
							// Any code other than 1 shows the server's msg text; a missing key or
							// malformed JSON falls to the generic failure toast below.
							String mssg = jsonObject.getString("msg");
							Toast.makeText(MyInformationActivity.this,
									"资料修改失败," + mssg, Toast.LENGTH_SHORT).show();

						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MyInformationActivity.this,
								"资料修改失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The flag is true only after a province or city screen has stored a choice since onClick
		// cleared it.
		boolean flag = SharedPreferenceUtil.getInstance().getBooleanValue(this,
				"ischoosecity");
		String province = diyData.getStringData(this, "chooseprovince", "");
		String city = diyData.getStringData(this, "choosecity", "");
		if (flag) {
			// For province "P" and city "" the address becomes "P"; with city "C" it becomes "P
			// C", the format onClick later splits on the space.
			if (city.length() == 0) {
				address_content.setText(province);
			} else {
				address_content.setText(province + " " + city);
			}
			// Cleared after use so a later resume does not apply the same choice again.
			diyData.insertStringData(this, "chooseprovince", "");
			diyData.insertStringData(this, "choosecity", "");
			diyData.insertStringData(this, "provincename", "");
			diyData.insertStringData(this, "cityname", "");
			SharedPreferenceUtil.getInstance().setBooleanValue(this,
					"ischoosecity", false);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 4 starts an upload, and only if the file exists; the decoded bitmap is
		// kept to display once the upload succeeds.
		if (resultCode == 4) {
			File uploadfile = new File(dir + "headphoto_image.png");
			if (uploadfile.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(dir
						+ "headphoto_image.png");
				int uid = GetNormalInfo.getIntance().getUserUid(intance);
				new PhotoUploadAsyncTask(uploadfile, uid, bitmap).execute();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the bitmap as PNG to the same file onActivityResult uploads, deleting any existing
	 * file first; PNG is lossless, so the quality argument of 100 has no effect.
	 */
	void SavePicInLocal(Bitmap finalBitmap) {
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			baos = new ByteArrayOutputStream();
			finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] photodata = baos.toByteArray();
			File file = new File(dir + "headphoto_image.png");
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(photodata);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The buffered stream is closed before the file stream so its buffered bytes are
			// flushed to the file first.
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 是否包含特殊符号
	 */
	public static boolean hasCrossScriptRisk(String qString) {

		// Null returns false; otherwise true if any character of the set appears anywhere, so
		// "a.b" is true and "ab_c" is false because the underscore is not in the set.
		boolean hasRisk = false;
		if (qString != null) {
			Pattern p = Pattern
					.compile(
							"[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]",
							Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(qString);
			hasRisk = m.find();
		}
		return hasRisk;
	}

	/**
	 * 上传头像
	 */
	class PhotoUploadAsyncTask extends AsyncTask<String, Integer, String> {
		private File file;
		private int uid;
		private Bitmap photo;

		public PhotoUploadAsyncTask(File file, int uid, Bitmap bitmap) {
			super();
			this.file = file;
			this.uid = uid;
			this.photo = bitmap;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, replacing any dialog the save flow
			// left in the shared field.
			photoDoalog = new WaitDialog(MyInformationActivity.this);
			photoDoalog.setMessage("头像正在保存中...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = null;
			try {
				httpClient = HttpClientUtil.getHttpClient();
				HttpContext httpContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(
						"http://server.example:8080/jmcomicv2/v1/recorder/useravatarimgupload.json");
				// The progress listener ignores every transferred count, so no upload progress is
				// shown.
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
							}
						});
				multipartContent.addPart("upfile", new FileBody(file));
				multipartContent.addPart("uid", new StringBody(uid + ""));
				// The file size is sent as a decimal string next to the file and the uid.
				multipartContent.addPart("upfilesize",
						new StringBody(file.length() + ""));

				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost,
						httpContext);
				String serverResponse = EntityUtils
						.toString(response.getEntity());
				return serverResponse;
			} catch (Exception e) {

				// Any exception yields null, which onPostExecute reports as a network problem.
				return null;
			} finally {
				// The client's connection manager is shut down after each upload, on success or
				// failure.
				httpClient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing so a bad reply cannot leave the dialog open.
			photoDoalog.dismiss();
			try {
				if (result == null) {
					Toast.makeText(MyInformationActivity.this, "网络未连接或信号差",
							Toast.LENGTH_SHORT).show();
				} else {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					int uid = normalInfo
							.getUserUid(MyInformationActivity.this);
					String path = jsonObject.getString("fileurl");
					// The last path segment becomes the short avatar name: for "a/b/c.png" that is
					// "c.png", while the full value is kept for display.
					String[] paths = path.split("/");
					String avatarimgs = paths[paths.length - 1];
					UserInfo userInfo = new UserInfo();
					userInfo.avatarimgurl = avatarimgs;
					userInfo.fullheadphotopath = path;
					userInfo.uid = uid;
					// The local record and the "isupdate" flag are written before code is checked,
					// so they change even when the server reports code 0.
					boolean flag = userDao.isExistUser(uid);
					if (flag) {
						userDao.updatePhoto(userInfo);
					} else {
						userDao.insertUser(intance, userInfo);
					}

					diyData.insertBooleanData(MyInformationActivity.this,
							"isupdate", true);

					// Code 0 shows the circle image drawable; any other code shows the uploaded
					// bitmap.
					if (code == 0) {
						Toast.makeText(MyInformationActivity.this,
								"头像上传失败,已给您提供了默认头像", Toast.LENGTH_SHORT).show();
						headphoto_image.setImageResource(R.drawable.circleimage);
					} else {
						headphoto_image.setImageBitmap(photo);
						Toast.makeText(MyInformationActivity.this, "头像上传成功",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
	}

}
