/*
 * Sends the text of an edit field to the Cocos2d-x engine when clicked. The text is encoded for JS
 * and the soft keyboard is hidden. The what/text pair is then written to the engine's local
 * storage around a call to callCocos.
 */
package com.norrorix.album.store.utils.diy;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 * 输入文字确定监听器：把输入框的文字编码后以 what = "settext" 交给引擎
 */
public class InputTextListener implements View.OnClickListener {

	private EditText et;
	private Activity activity;

	public InputTextListener(EditText et, Activity activity) {
		this.et = et;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String text = StartDiyHighActivityUtils.getInstant()
				.encodeURLComponentForJs(et.getText().toString());
		CommonHelper.getIntance().hideSoftInputView(activity);
		// Storage is opened before the two writes and destroyed only after callCocos returns, so
		// both keys are in place for the whole call.
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		Cocos2dxLocalStorage.setItem("what", "settext");
		Cocos2dxLocalStorage.setItem("text", text);
		Cocos2dxHelper.callCocos();
		Cocos2dxLocalStorage.destory();
	}
}
