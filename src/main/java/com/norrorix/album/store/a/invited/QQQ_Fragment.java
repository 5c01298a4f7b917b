/*
 * Lets the user type an invitation code and, on pressing the button, sends an add-friend request
 * unless the code points back at the user's own uid. The click passes the trimmed text to
 * makeFriend, which filters it and starts MFAsynctask. That task calls RemoteManager off the main
 * thread, then shows a toast on the main thread based on the reply's "code" field.
 */
package com.norrorix.album.store.a.invited;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;

import org.json.JSONException;
import org.json.JSONObject;

public class QQQ_Fragment extends Fragment implements View.OnClickListener{
	private View view;
	private EditText inputCode;
	private Button OK_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.invited_friend_fragment_qqq,
				container, false);
		init();
		return view;
	}

	public void init() {
		// Called from onCreateView after inflation, because the lookups search the inflated view.
		inputCode = (EditText) view.findViewById(R.id.editText1);
		OK_btn = (Button) view.findViewById(R.id.button1);
		OK_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		String str = inputCode.getText().toString().trim();
		makeFriend(str);
	}

	public void makeFriend(String invitedCode) {
		if (invitedCode == null || invitedCode.equals("")) {
			return;
		}
		// Everything from index 6 onward is taken as the inviter's uid, so "ABCDEF123" gives
		// "123". A code of exactly six characters gives an empty string, and a shorter code also
		// yields an empty string.
		String fuid = invitedCode.length() >= 6 ? invitedCode.substring(6) : "";
		GetNormalInfo normalinfo = new GetNormalInfo();
		int uid = normalinfo.getUserUid(getActivity());
		String user = new StringBuilder(String.valueOf(uid)).toString().trim();
		// A code whose uid part equals the user's own uid is dropped with no message, so no
		// request is sent for it.
		if (!user.equals(fuid)) {
			MFAsynctask mTask = new MFAsynctask();
			// The parameters are positional for MAKE_FRIEND: URL, action name, own uid, then
			// the full code as typed.
			mTask.execute(new String[] {
					"http://www.album-app.example:8080/jmcomicv2/v2/appclient/goperate.json",
					"invitesomeone",
					new StringBuilder(String.valueOf(uid)).toString(),
					invitedCode });
		}
	}

	class MFAsynctask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = new RemoteManager().getRemoteData(RemoteManager.MAKE_FRIEND, params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject object = null;
			String code = null;
			try {
				object = new JSONObject(result);
				code = object.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Code "1" shows a fixed success toast and "0" shows the server's "msg". Any other
			// code, or a reply that fails to parse, shows nothing.
			if ("1".equals(code)) {
				Toast.makeText(getActivity(), "好友添加成功",Toast.LENGTH_LONG).show();
			} else if ("0".equals(code)) {
				try {
					String msg = object.getString("msg");
					Toast.makeText(getActivity(), msg,Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
}
