/*
 * Offers a per-conversation action menu for one row of a message list. On construction it shows a
 * cancellable dialog whose send row and separators are hidden, leaving the delete row. Tapping
 * delete closes the menu and opens a NormalDialog confirmation. Confirming deletes all stored
 * messages for the entry's fuid through MsgDao, removes the row at the given position from the
 * list passed in, and tells the adapter to redraw.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.RMsgAdapter;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.db.MsgDao;

import java.util.List;

public class RMsgDialog implements View.OnClickListener {

    private Activity activity;

    private RMsgAdapter adapter;

    private AlertDialog dialog;
    private TextView title;

    private RelativeLayout sendLayout, deleteLayout;
    private View sendView;

    private MessageInfo messageInfo;
    private List<MessageInfo> msgList;

    /**
     * The list index of the row; removal goes by this index, so it must still point at messageInfo
     * when deletion is confirmed, or another row is removed or an IndexOutOfBoundsException is
     * thrown.
     */
    private int position;

    public RMsgDialog(Activity activity, int position, MessageInfo info, List<MessageInfo> list, RMsgAdapter adapter) {
        this.activity = activity;
        this.position = position;
        this.messageInfo = info;
        this.msgList = list;
        this.adapter = adapter;

        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.layout_msg_dialog_item);
        title = (TextView) window.findViewById(R.id.title);

        sendLayout = (RelativeLayout) window.findViewById(R.id.sendlayout);
        sendView = window.findViewById(R.id.sendview);
        // The send row, its view and the separators around it are hidden, so the delete row is the
        // only visible action.
        sendLayout.setVisibility(View.GONE);
        sendView.setVisibility(View.GONE);
        window.findViewById(R.id.send_view).setVisibility(View.GONE);
        window.findViewById(R.id.underline_view).setVisibility(View.GONE);
        window.findViewById(R.id.delete_view).setVisibility(View.GONE);
        deleteLayout = (RelativeLayout) window.findViewById(R.id.deletelayout);
        deleteLayout.setOnClickListener(this);

    }

    public void setTitle(String tt) {
        title.setText(tt);
        title.setTextColor(activity.getResources().getColor(R.color.diytitle));
        title.setTextSize(20);
    }


    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The menu closes before the confirmation opens, so only one dialog is visible at a time.
        if (null != dialog) {
            dialog.dismiss();
        }
        // Only the delete row has this listener, so the switch handles that single id.
        switch (view.getId()) {
            case R.id.deletelayout:
                final NormalDialog normalDialog = new NormalDialog(activity);
                normalDialog.setTitle("删除提示");
                normalDialog.setMessage("确定要删除与此人的聊天记录吗?");
                normalDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        normalDialog.dismiss();
                        // An empty list skips both the database delete and the removal, so
                        // confirming does nothing but close the prompt.
                        if (msgList.size() > 0) {
                            // Stored messages are removed before the row, so the list never drops
                            // a row whose messages are still in the database when this call
                            // succeeds.
                            MsgDao.getInstan(activity).deleteMsgByFuid(messageInfo.fuid);
                            if (msgList.size() > 0) {
                                msgList.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                normalDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        normalDialog.dismiss();
                    }
                });
                break;
        }
    }
}
