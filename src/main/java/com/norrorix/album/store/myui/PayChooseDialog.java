/*
 * Offers two payment routes in a dialog; choosing one starts the matching recharge activity and
 * then closes the dialog. initUI looks up the views once the content is set. addEventListener must
 * follow initUI because it uses those views.
 */
package com.norrorix.album.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.vip.UnicomVipChargeActivity;
import com.norrorix.album.store.a.vip.VipRechargeActivity;
import com.norrorix.album.store.bean.ComboInfo;
import com.norrorix.album.store.utils.allinterface.TwoStringOneIntFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;

public class PayChooseDialog implements View.OnClickListener {

	/**
	 * The timestamp suffix makes the tag different for each instance, so dismiss cancels only
	 * requests registered under this dialog's tag.
	 */
	private final String mTAG = PayChooseDialog.class.getSimpleName()
			+ System.currentTimeMillis();
	private Context mContext;
	private AlertDialog mAlertDialog;
	private RelativeLayout rel_alipay;
	private RelativeLayout rel_unicom;
	private TwoStringOneIntFilter mFilter;
	private Window window;
	private ComboInfo info;

	public PayChooseDialog(Context context) {
		mContext = context;
		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.setCancelable(true);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.show();
		window = mAlertDialog.getWindow();
		window.setContentView(R.layout.paychoosedialog);
		initUI();
		addEventListener();
	}

	private void initUI() {
		rel_alipay = (RelativeLayout) window.findViewById(R.id.rl_alipay);
		rel_unicom = (RelativeLayout) window.findViewById(R.id.rl_unicom);
	}

	public void addEventListener() {
		rel_alipay.setOnClickListener(this);
		rel_unicom.setOnClickListener(this);
	}

	public void dismiss() {
		// Requests are cancelled before the dialog closes, on every dismiss path, including both
		// payment choices.
		OkHttpUtils.getInstance().cancelTag(mTAG);
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_alipay:
			// The activity is started before dismiss, so mContext must be able to start
			// activities.
			mContext.startActivity(new Intent(mContext,
					VipRechargeActivity.class));
			dismiss();
			break;
		case R.id.rl_unicom:
			mContext.startActivity(new Intent(mContext,
					UnicomVipChargeActivity.class));
			dismiss();
			break;
		default:
			break;
		}
	}
}
