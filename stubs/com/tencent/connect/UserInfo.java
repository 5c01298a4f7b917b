// Stand-in for the QQ SDK (com.tencent.tauth, com.tencent.connect), written from the app's calls; not the vendor's code.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ SDK's UserInfo API. No QQ session is ever signed in, so getUserInfo gives
 * the listener its error call.
 */
public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not signed in", null));
    }
}
