/*
 * Shows a one-to-one chat with the user passed in the Intent. Stored history for the own uid and
 * otheruserid is loaded on a worker thread and shown once the handler receives message 10. Sent
 * text is built into a MessageInfo, saved through MsgDao, appended to msgList and handed to a
 * HeartPackHelper send thread using the server ip and port kept in DiyData. Access to msgList is
 * locked on the activity, because the loader thread replaces it while the click handler appends to
 * it.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.ChatMsgViewAdapter;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.db.MsgDao;
import com.norrorix.album.store.msg.HeartPackHelper;
import com.norrorix.album.store.msg.MessageHelper;
import com.norrorix.album.store.msg.SendSuccessHelper;
import com.norrorix.album.store.msg.ServiceHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.JMUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MsgActivity extends Activity implements View.OnClickListener {

    private RelativeLayout backView;
    public EditText editText;
    private Button editButton;
    private TextView title_text;

    public ListView listView;

    public ChatMsgViewAdapter adapter;

    /**
     * Assigned at the start of onCreate and used as the Context for DiyData, MsgDao and the other
     * helpers.
     */
    public static MsgActivity intance;

    /**
     * Swapped for the loaded list by GetThread; the adapter is built on whichever list is current
     * when message 10 arrives.
     */
    public ArrayList<MessageInfo> msgList = new ArrayList<MessageInfo>();

    /**
     * 客户端发送到服务器的消息
     */
    private String edittext = "";

    /**
     * Defaults to 0 when the extra is absent; it also serves as the notification id cancelled in
     * cleatNotification.
     */
    public int otheruserid = 0;

    public String otherusername = "";

    private String serverip;// IP地址

    private String serverport;// 端口号

    public String favatarimgurl, fullfavatarimgurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and views are looked up only later in initUI.
        setContentView(R.layout.activity_qq);
        super.onCreate(savedInstanceState);
        intance = this;
        // Must run before cleatNotification, which needs otheruserid, and before initUI, which
        // shows otherusername.
        getIntentData();
        cleatNotification();
        initUI();
        addEventListener();
        // adapter stays null until the load finishes, so a message sent earlier is stored and
        // listed without a list refresh.
        GetThread thread = new GetThread();
        thread.start();
    }

    void cleatNotification() {
        NotificationManager mNotificationManager = (NotificationManager) intance.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(otheruserid);
    }

    void getIntentData() {
        serverip = DiyData.getIntance().getStringData(intance, "serverip", "");
        // The port is kept as a string and defaults to "0".
        serverport = DiyData.getIntance().getStringData(intance, "serverport", "0");
        otheruserid = getIntent().getIntExtra("otheruserid", 0);
        otherusername = getIntent().getStringExtra("otherusername");
        // A null or empty name falls back to "用户".
        otherusername = otherusername != null && otherusername.length() != 0 ? otherusername : "用户";
        favatarimgurl = getIntent().getStringExtra("favatarimgurl");
        fullfavatarimgurl = getIntent().getStringExtra("fullfavatarimgurl");
    }

    void initUI() {
        editText = (EditText) findViewById(R.id.comment_edittext);
        editButton = (Button) findViewById(R.id.comment_button);
        listView = (ListView) findViewById(R.id.listview);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(otherusername + "");
    }

    void addEventListener() {
        backView.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        if (intance != null) {
            // The server address is read again on each resume and passed to
            // ServiceHelper.isServiceStart.
            String serverip = DiyData.getIntance().getStringData(intance, "serverip", "");
            String serverport = DiyData.getIntance().getStringData(intance, "serverport", "0");
            ServiceHelper.getIntance().isServiceStart(intance, serverip, serverport);
        }
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
            case R.id.comment_button:
                // 发送消息
                edittext = editText.getText().toString().trim();
                if (TextUtils.isEmpty(edittext)) {
                    Toast.makeText(this, "请输入聊天内容", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!JMUtils.checkNetworkState(intance)) {
                    Toast.makeText(this, "请检查您当前的网络", Toast.LENGTH_SHORT).show();
                    break;
                }
                editText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                MessageInfo messageInfo = MessageHelper.getIntance().getSendMessageInfo(intance, otheruserid, otherusername, favatarimgurl, fullfavatarimgurl, edittext, 0, 0);
                // Same lock as GetThread, so the database insert and list append do not interleave
                // with the list being replaced.
                synchronized (this) {
                    MsgDao.getInstan(intance).insertMsgInfo(messageInfo);
                    msgList.add(messageInfo);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Cleared only after the text is captured in messageInfo.
                editText.setText("");
                send(messageInfo);
                break;
        }
    }

    public void send(MessageInfo messageInfo) {
        HeartPackHelper.SendSmsThread thread = new HeartPackHelper.SendSmsThread(messageInfo, this, serverip, serverport);
        thread.start();
    }

    class GetThread extends Thread {
        @Override
        public void run() {
            // Runs on the worker thread, so the user id and database reads stay off the UI thread.
            int uid = GetNormalInfo.getIntance().getUserUid(intance);
            synchronized (MsgActivity.this) {
                msgList = MsgDao.getInstan(intance).getMsgByUidAndFuid(uid, otheruserid);
            }
            // Code 10 means "history loaded"; the handler then builds the adapter.
            handler.sendEmptyMessage(10);
            super.run();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                adapter = new ChatMsgViewAdapter(MsgActivity.this, msgList, listView);
                listView.setAdapter(adapter);
                // Scrolls to the newest message; an empty list gives -1.
                listView.setSelection(msgList.size() - 1);
            } else {
                // Any other message code goes to SendSuccessHelper together with this handler.
                SendSuccessHelper.getIntance(intance).sendSuccess(msg, handler);
            }
        }
    };
}
