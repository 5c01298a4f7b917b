/*
 * Shows one user's profile and, when that user is the logged-in one, lets them edit it and send
 * the changes. onCreate reads the target user from the local UserDao, binds the views, wires
 * clicks and fills the fields in showUI. Saving copies the field values into mUserInfo, validates
 * them in stages and starts UpdateUserThread. uploadPhoto sends a cached head image through
 * UploadUserHeadThread. When mUserURL is empty, either action first starts GetInterfaceThread and
 * waits for getInterFaceSuccess, with mOperate_Type recording which action to resume.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.PhotoMainActivity;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.FileCache;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.SpinnerDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.GetInterfaceThread;
import com.norrorix.album.store.utils.commom.UpdateUserThread;
import com.norrorix.album.store.utils.commom.UploadUserHeadThread;
import com.norrorix.album.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.album.store.utils.customfilter.UpdateUserCustomFilter;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UserInfoDetailActivity extends Activity implements View.OnClickListener,UpdateUserCustomFilter,InterFaceCustomFilter{
	private RelativeLayout mBack_View;
	private LinearLayout mUserImage_View;
	private LinearLayout mPwd_View;
	private LinearLayout mEmail_View;
	private LinearLayout mEmotion_View;
	private LinearLayout mMale_View;
	private LinearLayout mAddress_View;
	private RelativeLayout mOperate_View;

	private ImageView mUser_Image;

	private EditText mSocialid_Edit;
	private EditText mPwd_Edit;
	private EditText mMobile_Edit;
	private EditText mUserName_Edit;
	private EditText mUsay_Edit;
	private EditText mBirthday_Edit;

	private TextView mEmotion_Text;
	private TextView mMale_Text;
	private TextView mAddress_Text;

	/**
	 * Cached head photo file in the FileCache directory, tested by length before upload and
	 * deleted before a new photo is picked.
	 */
	private File mFile;

	/**
	 * mType comes from the "type" extra and is read only in updateSuccess; mOtherUserId is the
	 * profile being shown.
	 */
	private int mType,mOtherUserId;

	private WaitDialog mWaitDialog;

	private int mLoginUid;

	/**
	 * Pending action while interface URLs are fetched: 0 resumes a head upload, 1 resumes a
	 * profile update.
	 */
	private int mOperate_Type;

	private String mUserURL = "";
	/**
	 * New social id and password typed on save, passed to UpdateUserThread separately so mUserInfo
	 * keeps the stored values that the validation branches test.
	 */
	private String mSocialid = "";
	private String mUserPwd = "";

	private DisplayImageOptions mUserOptions;

	private UserInfo mUserInfo = new UserInfo();

	/**
	 * Set in initUI and cleared in onDestroy. getIntance returns the most recently created instance,
	 * or null before any has been created or after it has been destroyed.
	 */
	public static UserInfoDetailActivity mIntance;

	public static UserInfoDetailActivity getIntance(){
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedintanceState){
		super.onCreate(savedintanceState);
		setContentView(R.layout.activity_userinformation);
		getIntentData();
		initUI();
		addEventListener();
		showUI();
	}

	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(mIntance == this){
			mIntance = null;
		}
	}

	/**
	 * A missing or zero "otheruserid" falls back to the login uid, so the default is the user's
	 * own editable profile.
	 */
	@SuppressWarnings("deprecation")
	private void getIntentData(){
		mType = getIntent().getIntExtra("type", 0);
		mOtherUserId = getIntent().getIntExtra("otheruserid", 0);
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
		mOtherUserId = mOtherUserId == 0 ? mLoginUid : mOtherUserId;
		mUserInfo = UserDao.getInstan(this).readUser(mOtherUserId);
		mFile = new File(FileCache.getIntance().getfilepath(this)
				+ "headphoto_image.png");
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	private void initUI(){
		mIntance = this;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		((TextView) findViewById(R.id.title_text)).setText(R.string.jm_userinfo_str);
		mUserImage_View = (LinearLayout) findViewById(R.id.userimage_view);
		mUser_Image = (ImageView) findViewById(R.id.user_image);
		mSocialid_Edit = (EditText) findViewById(R.id.socialid_edit);
		mPwd_Edit = (EditText) findViewById(R.id.pwd_edit);
		mPwd_View = (LinearLayout) findViewById(R.id.pwd_view);
		mMobile_Edit = (EditText) findViewById(R.id.mobile_edit);
		mEmail_View = (LinearLayout) findViewById(R.id.email_view);
		mUserName_Edit = (EditText) findViewById(R.id.username_edit);
		mEmotion_View = (LinearLayout) findViewById(R.id.emotion_view);
		mEmotion_Text = (TextView) findViewById(R.id.emotion_text);
		mMale_View = (LinearLayout) findViewById(R.id.male_view);
		mMale_Text = (TextView) findViewById(R.id.male_text);
		mAddress_View = (LinearLayout) findViewById(R.id.address_view);
		mAddress_Text = (TextView) findViewById(R.id.address_text);
		mUsay_Edit = (EditText) findViewById(R.id.usay_edit);
		mBirthday_Edit = (EditText) findViewById(R.id.birthday_edit);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		((TextView) findViewById(R.id.operate_text)).setText(R.string.jm_sure_str);
	}

	private void addEventListener(){
		mBack_View.setOnClickListener(this);
		mUserImage_View.setOnClickListener(this);
		mEmotion_View.setOnClickListener(this);
		mMale_View.setOnClickListener(this);
		mAddress_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}

	/**
	 * Replaces the shown address text; the save handler reads the address back from this view, not
	 * from mUserInfo.
	 */
	public void setAddress(String mAddress){
		mAddress_Text.setText(mAddress);
	}

	/**
	 * File.length() is 0 for a missing file, so a photo that was never written gives the SD card
	 * toast instead of an upload.
	 */
	public void uploadPhoto(){
		if(mFile.length() > 0){
			mWaitDialog = new WaitDialog(this);
			mWaitDialog.setMessage(R.string.jm_upload_head_dialog_str);
			if(mUserURL.length() == 0){
				mOperate_Type = 0;
				new GetInterfaceThread(this,this,mWaitDialog).start();
			}else{
				new UploadUserHeadThread(this,this,mUserInfo,mUserURL,mFile,mUser_Image,mWaitDialog).start();;
			}
		}else{
			Util.toastMessage(this, "本地图片生成错误,请检查SD卡是否存在");
		}
	}

	private void showUI(){
		// An empty URL or one ending in "/" counts as no avatar and shows the circleimage
		// drawable; the save handler applies the same test.
		if((!mUserInfo.avatarimgurl.endsWith("/")) && mUserInfo.avatarimgurl.length() > 0){
			ImageLoader.getInstance().displayImage(mUserInfo.avatarimgurl, mUser_Image, mUserOptions);
		}else{
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), mUser_Image,mUserOptions);
		}
		mSocialid_Edit.setText(mUserInfo.socialid);
		// The social id can be entered only while the record has none, so once set it cannot be
		// changed here.
		mSocialid_Edit.setEnabled(mUserInfo.socialid.length() > 0 ? false : true);

		mPwd_Edit.setText(mUserInfo.userpwd);
		// The password row shows only on the user's own profile and only while no password is
		// stored.
		mPwd_View.setVisibility(mOtherUserId == mLoginUid ? (mUserInfo.userpwd.length() == 0 ? View.VISIBLE : View.GONE) : View.GONE);

		mMobile_Edit.setText(mUserInfo.useremail);
		mEmail_View.setVisibility(mOtherUserId == mLoginUid ? View.VISIBLE : View.GONE);

		mUserName_Edit.setText(mUserInfo.username);

		// Codes "1" to "4" map to labels; "" or "0" clears the text; any other code leaves the
		// view's text as it was.
		if(mUserInfo.emstatus.equals("1")){
			mEmotion_Text.setText(R.string.jm_marrried_str);
		}else if(mUserInfo.emstatus.equals("2")){
			mEmotion_Text.setText("单身");
		}else if(mUserInfo.emstatus.equals("3")){
			mEmotion_Text.setText("保密");
		}else if(mUserInfo.emstatus.equals("4")){
			mEmotion_Text.setText("单身交友");
		}else if(("").equals(mUserInfo.emstatus) || mUserInfo.emstatus.equals("0")){
			mEmotion_Text.setText("");
		}
		// Values below 1 show blank, 1 shows "男", and any higher value shows "女", so a stored 5
		// displays like 2.
		mMale_Text.setText(mUserInfo.male < 1 ? "" : (mUserInfo.male == 1 ? "男" : "女"));
		mAddress_Text.setText(mUserInfo.address);
		mUsay_Edit.setText(mUserInfo.usay);
		mBirthday_Edit.setText(mUserInfo.birthday);

		// For another user's profile every input is locked, hints are cleared and the confirm
		// button is hidden, so nothing can be saved.
		if(mLoginUid != mOtherUserId){
			mUserImage_View.setClickable(false);
			mSocialid_Edit.setEnabled(false);
			mMobile_Edit.setEnabled(false);
			mUserName_Edit.setEnabled(false);
			mEmotion_View.setClickable(false);
			mMale_View.setClickable(false);
			mAddress_View.setClickable(false);
			mUsay_Edit.setEnabled(false);
			mBirthday_Edit.setEnabled(false);

			mSocialid_Edit.setHint("");
			mMobile_Edit.setHint("");
			mUserName_Edit.setHint("");
			mUsay_Edit.setHint("");
			mBirthday_Edit.setHint("");
			mOperate_View.setVisibility(View.GONE);
		}else{
			mOperate_View.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void updateSuccess(UserInfo userinfo,int ftype){
		mUserInfo = userinfo;
		if(ftype != 0){
			mSocialid_Edit.setEnabled(false);
			mPwd_View.setVisibility(View.GONE);
			if(mType != 1){
				onBackPressed();
			}
		}
	}

	@Override
	public void getInterFaceSuccess(String zipurl,String imgurl,String mp3url,
			String userurl,String checkimgurl,String checkmusicurl,
			String checkvideourl,String videourl){
		// mOperate_Type was set just before GetInterfaceThread started, so 0 continues the head
		// upload and anything else continues the profile update, both with the userurl just
		// received.
		if(mOperate_Type == 0){
			new UploadUserHeadThread(this,this,mUserInfo,userurl,mFile,mUser_Image,mWaitDialog).start();
		}else{
			new UpdateUserThread(this,this,mUserInfo,userurl,mSocialid,mUserPwd,mWaitDialog).start();
		}
	}

	@Override
	public void onClick(View view){
		// Taps that FastClickUtil reports as a fast double click are ignored, and the soft
		// keyboard is hidden before any action.
		if(!FastClickUtil.isFastDoubleClick()){
			CommonHelper.getIntance().hideSoftInputView(this);
			switch(view.getId()){
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				mSocialid = mSocialid_Edit.getText().toString().trim();
				mUserPwd = mPwd_Edit.getText().toString().trim();
				mUserInfo.useremail = mMobile_Edit.getText().toString().trim();
				mUserInfo.username = mUserName_Edit.getText().toString().trim();
				mUserInfo.address = mAddress_Text.getText().toString().trim();
				mUserInfo.birthday = mBirthday_Edit.getText().toString().trim();
				mUserInfo.usay = mUsay_Edit.getText().toString().trim();
				mUserInfo.birthday = mBirthday_Edit.getText().toString().trim();

				// The shown label is turned back into its code; text that matches no label becomes
				// "" and fails the emotion check in the full validation branch.
				String emstatus = mEmotion_Text.getText().toString().trim();
				if(emstatus.equals(getResources().getString(R.string.jm_marrried_str))){
					emstatus = "1";
				}else if(emstatus.equals("单身")){
					emstatus = "2";
				}else if(emstatus.equals("保密")){
					emstatus = "3";
				}else if(emstatus.equals("单身交友")){
					emstatus = "4";
				}else{
					emstatus = "";
				}
				mUserInfo.emstatus = emstatus;
				String sex = mMale_Text.getText().toString().trim();
				// An unmatched label gives -1, which the full validation branch rejects with the
				// choose-sex toast.
				mUserInfo.male = sex.equals("男") ? 1 : (sex.equals("女") ? 2 : -1);
				// No update is sent until an avatar URL exists, so every save first asks for a
				// head photo.
				if((mUserInfo.avatarimgurl.endsWith("/")) || mUserInfo.avatarimgurl.length() == 0){
					Util.toastMessage(this, R.string.jm_upload_head_str);
				}else{
					// Only one stage is validated per tap. With no stored social id, only the new
					// id is checked: "a" has length 1 and is rejected, "ab" passes if
					// hasCrossScriptRisk is false. With an id but no password, only the password
					// length of 6 to 16 is checked. Only when both are stored do email, username,
					// emotion, sex and address get checked.
					if(mUserInfo.socialid.length() == 0){
						if(mSocialid.length() < 2 || mSocialid.length() > 15 || 
							CommonHelper.getIntance().hasCrossScriptRisk(mSocialid)){
							Util.toastMessage(this, R.string.jm_account_error_str);
							return;
						}
					}else if(mUserInfo.userpwd.length() == 0){
						if(mUserPwd.length() < 6 || mUserPwd.length() > 16){
							Util.toastMessage(this, R.string.jm_pwd_error_str);
							return;
						}
					}else{
						if(mUserInfo.useremail.length() == 0){
							Util.toastMessage(this, R.string.jm_enter_mobile_email_str);
							return;
						}else if(mUserInfo.username.length() < 1
								|| mUserInfo.username.length() > 8){
							Util.toastMessage(this, R.string.jm_username_error_str);
							return;
						}else if(mUserInfo.emstatus.length() == 0){
							Util.toastMessage(this, R.string.jm_choose_emotion_str);
							return;
						}else if(mUserInfo.male == -1){
							Util.toastMessage(this, R.string.jm_choose_sex_str);
							return;
						}else if(mUserInfo.address.length() == 0){
							Util.toastMessage(this, R.string.jm_choose_address_sex);
							return;
						}
					}
					// A new WaitDialog is created for each save and handed to whichever thread
					// runs next.
					mWaitDialog = new WaitDialog(this);
					mWaitDialog.setMessage(R.string.jm_update_userinfo_dialog_str);
					if(mUserURL.length() == 0){
						mOperate_Type = 1;
						new GetInterfaceThread(this, this,mWaitDialog).start();
					}else{
						new UpdateUserThread(this,this,mUserInfo,mUserURL,mSocialid,mUserPwd,mWaitDialog).start();
					}
				}
				break;
			case R.id.male_view:
				new SpinnerDialog(this,mMale_Text,2).setTitle(R.string.jm_sex_str);
				break;
			case R.id.address_view:
				Intent intent = new Intent(this,ProvinceActivity.class);
				// The current address is passed so ProvinceActivity starts from the value already
				// shown.
				intent.putExtra("address", mAddress_Text.getText().toString().trim());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.emotion_view:
				new SpinnerDialog(this,mEmotion_Text,1).setTitle(R.string.jm_emotion_str);
				break;
			case R.id.userimage_view:
				// The old cached photo is deleted first, so uploadPhoto finds no file until a new
				// one is written.
				if(mFile.length() > 0){
					mFile.delete();
				}
				// Both BGPHOTO flags are cleared and headPHChange is set before PhotoMainActivity
				// is opened with type 1.
				FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphoto_v", false);
				FileStorageXML.saveXmlFile(this, "BGPHOTO", "bgphotoflag", false);
				DiyData.getIntance().insertBooleanData(this, "headPHChange", true);
				Intent intent2 = new Intent(this, PhotoMainActivity.class);
				intent2.putExtra("type", 1);
				startActivity(intent2);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		}
	}

	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
