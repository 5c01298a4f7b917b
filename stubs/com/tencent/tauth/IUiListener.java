// Stand-in for the QQ SDK (com.tencent.tauth, com.tencent.connect), written from the app's calls; not the vendor's code.
package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener: the result of a sign-in, share or API call.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
