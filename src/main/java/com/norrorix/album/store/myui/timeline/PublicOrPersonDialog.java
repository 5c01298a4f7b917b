/*
 * Shows a visibility dialog with a public or person choice and, under person, fans and friends
 * checkboxes, all backed by values read and written through FileStorageXML. The constructor paints
 * the icons from the stored values, then installs four row click handlers. Each handler rereads
 * its stored value, saves the new one at once and updates the icons, so the store changes on each
 * click, before OK or Cancel is pressed. A timeisopen of 1 means person and 0 means public, and
 * ll_relation is visible only with person.
 */
package com.norrorix.album.store.myui.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

/**
 * 权限设置dialog
 * 
 * 
 */
public class PublicOrPersonDialog {

	private Activity activity;
	private Dialog dialog;
	
	/**
	 * Holds the fans and friends rows; shown only while timeisopen is 1.
	 */
	private LinearLayout ll_relation;
	private RelativeLayout rl_public1;
	private RelativeLayout rl_person1;
	private RelativeLayout rl_fans2;
	private RelativeLayout rl_friend1;
	private ImageView iv_public;
	private ImageView iv_person;
	private ImageView iv_fans;
	private ImageView iv_frend;
	
	
	private Button btn_ok; // 确定按钮
	private Button btn_cancel; // 取消按钮
	

	public PublicOrPersonDialog(Activity a) {
		activity = a;
		dialog = new Dialog(a);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.activity_timeline_publicorperson2);


		// 引用xml控件
		rl_public1 = (RelativeLayout) window.findViewById(R.id.rl_public1);
		rl_person1 = (RelativeLayout) window.findViewById(R.id.rl_person1);
		rl_fans2 = (RelativeLayout) window.findViewById(R.id.rl_fans2);
		rl_friend1 = (RelativeLayout) window.findViewById(R.id.rl_friend1);
		ll_relation = (LinearLayout) window.findViewById(R.id.ll_relation);
		iv_public = (ImageView) window.findViewById(R.id.iv_public);
		iv_person = (ImageView) window.findViewById(R.id.iv_person);
		iv_fans = (ImageView) window.findViewById(R.id.iv_fans);
		iv_frend = (ImageView) window.findViewById(R.id.iv_friend);
		btn_ok = (Button) window.findViewById(R.id.btn_ok);
		btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		

		// The selected icons follow the "timeisopen", "timefans" and "timefriends" values held when
		// the dialog opens.
		if (FileStorageXML.readXmlFile(activity, "timeisopen", "timeisopen", 0) == 1) {
			iv_public.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_rediobutton_cancel));
			iv_person.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_rediobutton_ok));
			ll_relation.setVisibility(View.VISIBLE);
			if (FileStorageXML.readXmlFile(activity, "timefans", "timefans", false)) {
				iv_fans.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_checkbox_checked2));
			}
			if (FileStorageXML.readXmlFile(activity, "timefriends", "timefriends", false)) {
				iv_frend.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_checkbox_checked2));
			}
		} else {
			// Only the public icon is set here; the person, fans and friends icons keep the
			// layout's images.
			iv_public.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_rediobutton_ok));
		}
		// The handlers read the store on each click rather than keeping state in fields, so the
		// icons follow the stored values.
		setCheckPub();
		setCheckPer();
		setCheckFans();
		setCheckFriend();

	}

	/**
	 * Call this once: the reference is cleared after dismissing, so a second call would find
	 * dialog null.
	 */
	public void dismiss() {
		dialog.dismiss();
		this.dialog = null;
	}

	/** 公开的权限 */
	private void setCheckPub() {
		rl_public1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when person is stored; tapping public while public is stored does
				// nothing, and a stored value other than 0 or 1 is ignored by both radio handlers.
				if (FileStorageXML.readXmlFile(activity, "timeisopen", "timeisopen", 0) == 1) {
					iv_public.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_rediobutton_ok));
					iv_person.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_rediobutton_cancel));
					ll_relation.setVisibility(View.GONE);
					FileStorageXML.saveXmlFile(activity, "timeisopen", "timeisopen", 0);
				}
			}

		});
	}

	private void setCheckPer() {
		rl_person1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only from 0: it stores 1 and shows the fans and friends row.
				int type = FileStorageXML.readXmlFile(activity, "timeisopen", "timeisopen", 0);
				if (type == 0) {
					ll_relation.setVisibility(View.VISIBLE);
					iv_public.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_rediobutton_cancel));
					iv_person.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_rediobutton_ok));
					FileStorageXML.saveXmlFile(activity, "timeisopen", "timeisopen", 1);
				}
			}

		});
	}

	// 粉丝可见
	private void setCheckFans() {
		rl_fans2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles: a stored true becomes false with the normal icon, and false becomes
				// true with the checked icon; the flag is kept even while public hides the row.
				boolean flag = FileStorageXML.readXmlFile(activity, "timefans", "timefans",false);
				if (flag) {
					FileStorageXML.saveXmlFile(activity, "timefans", "timefans",false);
					iv_fans.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_checkbox_normal2));
				} else {
					FileStorageXML.saveXmlFile(activity, "timefans", "timefans", true);
					iv_fans.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_checkbox_checked2));

				}
			}

		});
	}
	
	/**朋友可见*/
	private void setCheckFriend(){
		rl_friend1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle as setCheckFans, kept under "timefriends".
				boolean flag = FileStorageXML.readXmlFile(activity, "timefriends", "timefriends",false);
				if (flag) {
					FileStorageXML.saveXmlFile(activity, "timefriends", "timefriends",false);
					iv_frend.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_checkbox_normal2));
				} else {
					FileStorageXML.saveXmlFile(activity, "timefriends", "timefriends",true);
					iv_frend.setImageDrawable(activity.getResources().getDrawable(R.drawable.aaa_checkbox_checked2));

				}
			}

		});
	}

	/**
	 * OK and Cancel only run the caller's listeners; the choices were already saved by the row
	 * handlers.
	 */
	public void setOKBtn(View.OnClickListener listener) {
		btn_ok.setOnClickListener(listener);
	}

	public void setCancelBtn(View.OnClickListener listener) {
		btn_cancel.setOnClickListener(listener);
	}

}
