// Stand-in for the QQ SDK (com.tencent.tauth, com.tencent.connect), written from the app's calls; not the vendor's code.
package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's UiError: the code and message of a failed call.
 */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMsg: " + errorMessage + ", errorDetail: " + errorDetail;
    }
}
