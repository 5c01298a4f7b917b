/*
 * Lists users found by a search, each row showing a name and an avatar, and lets the current user
 * invite one of them into the group given by groupID. Binding a row attaches one
 * CancelOnClickListenerImpl to the name, the photo and the whole row. A tap opens a confirmation
 * dialog. Confirming starts MyAsyncTask, which sends the group id, the current user's uid and the
 * friend's uid and reports the outcome in a toast.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;

import java.util.ArrayList;

public class SearchUserAdapter extends BaseAdapter {
    
    private ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
    
    private Activity activity;
    
    private ImageLoader imageLoader;
    
    private GetNormalInfo normalInfo;
    
    /**
     * The group that invitations target, sent unchanged with every request.
     */
    private String groupID;
    
    public SearchUserAdapter(ArrayList<FriendInfo> list, Activity activity, String groupID) {
        super();
        this.list = list;
        this.activity = activity;
        this.groupID = groupID;
        this.imageLoader = new ImageLoader(activity);
        this.normalInfo = new GetNormalInfo();
    }
    
    @Override
    public int getCount() {
        
        return this.list.size();
    }
    
    @Override
    public Object getItem(int position) {
        
        return this.list.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        FriendInfo friendInfo = this.list.get(position);
        CancelOnClickListenerImpl agreelistener = null;
        // Row views are inflated once and cached in a ViewHolder tag, so recycled rows reuse them.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.layout_new_fensi_item, null);
            vh.user_photo = (ImageView) convertView.findViewById(R.id.cover_imageView);
            vh.username = (TextView) convertView.findViewById(R.id.user_name_textView);
            vh.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The listener is rebuilt on each bind, so a recycled row invites the friend it now shows,
        // not an earlier one. Its message embeds that friend's name.
        agreelistener = new CancelOnClickListenerImpl(position, "邀请好友", "确定要邀请" + friendInfo.fusername + "进群吗?", friendInfo.fuid);
        vh.username.setOnClickListener(agreelistener);
        vh.user_photo.setOnClickListener(agreelistener);
        vh.item_layout.setOnClickListener(agreelistener);
        // An empty name shows the fallback text for "user".
        if (friendInfo.fusername.length() == 0) {
            vh.username.setText("用户");
        } else {
            vh.username.setText(friendInfo.fusername);
        }
        // The avatar is loaded from fullfavatarimgurl only when favatarimgurl is non-empty.
        // Otherwise the default head photo is set, which also replaces any image left from a
        // recycled row.
        if (friendInfo.favatarimgurl.length() != 0) {
            this.imageLoader.DisplayHeadPhotoImage(friendInfo.fullfavatarimgurl, this.activity, vh.user_photo);
        } else {
            vh.user_photo.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.normal_head_photo));
        }
        return convertView;
    }
    
    /**
     * Holds the dialog text and both uids for one row. uid is read from GetNormalInfo when the
     * listener is created, so it is read once per bind.
     */
    class CancelOnClickListenerImpl implements OnClickListener {
        
        private String message;
        
        private String title;
        
        int fuid;
        
        int uid;
        
        public CancelOnClickListenerImpl(int groupPosition, String title, String message, int fuid) {
            this.message = message;
            this.title = title;
            this.fuid = fuid;
            this.uid = Integer.valueOf(normalInfo.getUserUid(activity));
        }
        
        @Override
        public void onClick(View v) {
            // No dialog is shown once the activity is finishing.
            if (!activity.isFinishing()) {
                final NormalDialog dialog = new NormalDialog(activity);
                dialog.setTitle(this.title);
                dialog.setMessage(this.message);
                dialog.setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request params are the URL, "2", the group id, the inviter's uid and
                        // the invited user's uid, all as strings. The dialog closes right after
                        // the task starts, without waiting for the reply.
                        String URL = "http://www.album-service.example:8080/jmcomicv2/v2/appclient/goperate.json";
                        MyAsyncTask task = new MyAsyncTask();
                        task.execute(URL, "2", groupID + "", uid + "", fuid + "");
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }
    
    class ViewHolder {
        
        public RelativeLayout item_layout;
        
        public ImageView user_photo;
        
        public TextView username;
        
    }
    
    /**
     * Sends the invitation off the main thread through RemoteManager with the code 53.
     */
    class MyAsyncTask extends AsyncTask<String, Integer, String> {
        
        @Override
        protected String doInBackground(String... params) {
            String result = new RemoteManager().getRemoteData(53, params);
            return result;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // Only a null response counts as failure: any non-null body, whatever it contains,
            // shows the success toast.
            if (result == null) {
                Toast.makeText(activity, "邀请失败！请检查网络", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "邀请成功", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
        
    }
    
}
