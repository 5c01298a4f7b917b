/*
 * Sends a report about a community reply to the server as a tagged GET request and tells the user
 * the outcome by toast. The constructor stores the reply, the report text and the context, and
 * sets up a cancelable WaitDialog with this object as its cancel listener. report() builds and
 * fires the request. Cancelling the dialog dismisses it and cancels requests under TAG, and
 * onAfter dismisses it when the request ends.
 */
package com.norrorix.album.store.utils.community;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportThread implements DialogInterface.OnCancelListener{

  private CommunityCommentDetailInfo detailInfo;
  private Context mContext;

  /**
   * Static, so every instance shares one tag, fixed when the class loads; cancelling by it stops
   * pending reports from all instances at once.
   */
  public static final String TAG = ReportThread.class.getSimpleName()+System.currentTimeMillis();

  private WaitDialog waitDialog;
    private String themereportcontent;


    public ReportThread(Context context,CommunityCommentDetailInfo mdetailInfo,String reportcontent){
        this.detailInfo = mdetailInfo;
        this.themereportcontent = reportcontent;
    mContext = context;
    waitDialog = new WaitDialog(mContext);
    waitDialog.setMessage(R.string.jm_report_dialog_str);
    waitDialog.setCancelable(true);
    waitDialog.setOnCancelListener(this);
    }
  public void report(){
    // Ids are sent as strings; if no login uid is stored, the default of 0 is sent as "0".
    HashMap<String, String> mapParameters = new HashMap<String, String>();
    mapParameters.put("type","2046");
    mapParameters.put("themereplyid",""+detailInfo.replyid);
    mapParameters.put("themereportuid",""+DiyData.getIntance().getIntegerData(mContext, "loginuid", 0));
    mapParameters.put("themebereportuid", ""+detailInfo.replyuserid);
    mapParameters.put("themereportcontent", themereportcontent);
    OkHttpUtils.get().url(Util.GetRightUrl("jmcomicv2/v20/appclient/generalmanage.json", mContext)).tag(TAG).params(mapParameters).build().execute(new StringCallback() {
      @Override
      public void onAfter(){
        if(waitDialog != null){
          waitDialog.dismiss();
          waitDialog = null;
        }
      }
      @Override
      public void onError(Call call, Exception e) {
        // The toast shows only while the dialog reference is still set, so no error message
        // appears after onCancel has cleared it.
        if(waitDialog != null&&mContext!=null){
          Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
        }
      }

      @Override
      public void onResponse(String response) {
        try {
        if(mContext != null) {
            JSONObject jsonobject = new JSONObject(response);
            int code = jsonobject.getInt("code");
            // A code of 0 toasts the server's msg, and any other code toasts a fixed text. A
            // missing code or a non-JSON body throws JSONException, which is only printed, so the
            // user sees nothing.
            if (code == 0) {
                Util.toastMessage(mContext, jsonobject.getString("msg"));
            } else {
              Util.toastMessage(mContext, "举报成功");
            }
        }
        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    });
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Clearing the field also tells onAfter and onError that the dialog was cancelled.
    if(null != waitDialog){
      waitDialog.dismiss();
      waitDialog = null;
    }
    OkHttpUtils.getInstance().cancelTag(TAG);
  }
}
