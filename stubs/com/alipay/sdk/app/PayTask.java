// Stand-in for the Alipay SDK (com.alipay.sdk), written from the app's calls; not the vendor's code.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask. Nothing is ever paid through it: every call answers as
 * when the user leaves the payment unfinished (resultStatus 6001), so no order becomes paid.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Returns the result string in the SDK's form: resultStatus={...};memo={...};result={...}.
     */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
