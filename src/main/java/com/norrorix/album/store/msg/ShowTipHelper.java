package com.norrorix.album.store.msg;

import android.content.Context;

import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.user.MyActivity;
import com.norrorix.album.store.db.InfoDao;
import com.norrorix.album.store.view.BadgeView;

/**
 * 主界面 未读 Title 消息红点
 * 
 */
public class ShowTipHelper {

	public static ShowTipHelper intance;

	public static ShowTipHelper getIntance() {
		if (intance == null) {
			intance = new ShowTipHelper();
		}
		return intance;
	}

	public void showTip(Context context) {
		int msgnews = InfoDao.getInstan(context).getMSgNew();
		if (MainActivity.getIntance() != null) {
			BadgeView tipview = (BadgeView) MainActivity.getIntance()
					.findViewById(199);
			if (tipview != null) {
				if (msgnews > 99) {
					tipview.setText("99");
				} else {
					tipview.setText(msgnews + "");
				}
				tipview.setBadgePosition(2);

				if (msgnews != 0) {
					tipview.show();
				} else {
					tipview.hide();
				}
			}
		}
		if (MyActivity.getIntance() != null) {
			BadgeView tipview = (BadgeView) MyActivity.getIntance()
					.findViewById(201);
			if (tipview != null) {
				if (msgnews > 99) {
					tipview.setText("99");
				} else {
					tipview.setText(msgnews + "");
				}
				tipview.setBadgePosition(6);

				if (msgnews != 0) {
					tipview.show();
				} else {
					tipview.hide();
				}
			}

		}
	}

}
