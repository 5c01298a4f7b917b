/*
 * Binds a list of users to rows showing avatar, name, address and a follow control, and handles
 * the follow actions for those rows. The constructor reads the logged-in uid and that user's
 * record once; getView compares each row's uid with it to hide the control on the user's own row,
 * and picks icon and label from concernstatus and mType. Tapping the control starts an
 * AddOrCancelConcernThread to follow (type 1) or goes through addDelteteDialog to unfollow (type
 * 2), and concernSuccess then updates the row, the stored counts and the database before
 * refreshing. Tapping the avatar, name or row opens that user's page.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter implements ConcernCustomFilter {

    private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();
    /**
     * The logged-in user's record; the constructor replaces it from UserDao, and concernSuccess
     * adjusts its followscount in memory.
     */
    private UserInfo mUserInfo = new UserInfo();
    private Context mContext;
    /**
     * Selects the label rules in getView: only 1, 2 and 3 are handled, and any other value leaves
     * the control's icon and label as the recycled row last had them.
     */
    private int mType;
    /**
     * When mOtherUserId equals mLoginUid, type 1 shows the mutual-follow icon and type 2 drops
     * rows the user unfollows.
     */
    private int mOtherUserId,mLoginUid;
    private ConcernCustomFilter mCustomFilter;
    private DisplayImageOptions mUserOptions;

    public UserListAdapter(Context context,ConcernCustomFilter customfilter,ArrayList<UserInfo> list,int type,int otheruid)
    {
        mContext = context;
        mCustomFilter = customfilter;
        mUserList = list;
        mType = type;
        mOtherUserId = otheruid;
        // 0 is used when no login uid is stored.
        mLoginUid = DiyData.getIntance().getIntegerData(context, "loginuid", 0);
        mUserInfo = UserDao.getInstan(context).readUser(mLoginUid);
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getCount() {
        return mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int watchIcon = R.mipmap.center_watch,notWatchIcon = R.mipmap.center_not_watch;
        UserInfo info = mUserList.get(position);
        ViewHolder vh;
        
        if (convertView == null) {
        	vh = new ViewHolder();
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_userlist_item, null);
        	vh.headImageview = (ImageView)convertView.findViewById(R.id.userImageView);
        	vh.usernameTextView = (TextView)convertView.findViewById(R.id.usernameTextView);
        	vh.address_text = (TextView)convertView.findViewById(R.id.address_text);
        	vh.operateImageView = (ImageView)convertView.findViewById(R.id.operateImageView);
        	vh.itemLayout = (RelativeLayout)convertView.findViewById(R.id.itemlayout);
        	vh.mOpens_View = (RelativeLayout)convertView.findViewById(R.id.opens_view);
        	vh.mType_Text = (TextView)convertView.findViewById(R.id.type_text);
        	convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Listeners are recreated on each bind with the current position and look the user up in
        // mUserList at click time, so that index must still exist when clicked.
        vh.headImageview.setOnClickListener(new NormalOnClickImpl(position));
        vh.usernameTextView.setOnClickListener(new NormalOnClickImpl(position));
        vh.itemLayout.setOnClickListener(new NormalOnClickImpl(position));

        // The view's tag remembers the last URL loaded, so rebinding a row to the same avatar
        // skips a reload; a new URL is stored before it loads.
        if (!info.avatarimgurl.equals(vh.headImageview.getTag())) {
        	vh.headImageview.setTag(info.avatarimgurl);
            // An empty URL or one ending in "/" falls back to the bundled circleimage drawable
            // through the drawable scheme.
            if (info.avatarimgurl.endsWith("/") || info.avatarimgurl.length() <= 0) {
                // No usable avatar url: show the default header resource
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), vh.headImageview,mUserOptions);
            } else {
                ImageLoader.getInstance().displayImage(info.avatarimgurl, vh.headImageview, mUserOptions);
            }
        }
        
        // The logged-in user's own row gets no follow control.
        if(mLoginUid != info.uid){
        	vh.mOpens_View.setVisibility(View.VISIBLE);
	        if (mType == 1){
	            // On the logged-in user's own list a followed user shows the xianghuconcern icon;
	            // on others' lists of type 1 the plain watch icon is used.
	            if (mOtherUserId == mLoginUid) {
	            	vh.operateImageView.setBackgroundResource(info.concernstatus == 1 ? R.mipmap.xianghuconcern : R.mipmap.center_not_watch);
	            	vh.mType_Text.setText(info.concernstatus == 1 ? "互  粉" : "关  注");
	            } else {
	            	vh.operateImageView.setBackgroundResource(info.concernstatus == 1 ? watchIcon : notWatchIcon);
	            	vh.mType_Text.setText(info.concernstatus == 1 ? "已关注" : "关  注");
	            }
	        }else if (mType == 2){
	        	vh.operateImageView.setBackgroundResource(info.concernstatus == 1 ? watchIcon : R.mipmap.center_not_watch);
	        	vh.mType_Text.setText(info.concernstatus == 1 ? "已关注" : "关  注");
	        }else if (mType == 3){
	            vh.operateImageView.setBackgroundResource(info.concernstatus == 1 ? watchIcon : R.mipmap.center_not_watch);
	            vh.mType_Text.setText(info.concernstatus == 1 ? "已关注" : "关  注");
	        }
        }else{
        	vh.mOpens_View.setVisibility(View.GONE);
        }

        vh.usernameTextView.setText(info.username);
        vh.address_text.setText(info.address);
        vh.mOpens_View.setOnClickListener(new OperOnClickImpl(position));

        return convertView;
    }

    /**
     * 点击头像, 进入另一个界面
     */
    class NormalOnClickImpl implements View.OnClickListener {
        private int position;

        public NormalOnClickImpl(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            CommonHelper.getIntance().intentToUserActivity(mContext, mUserList.get(position).uid);
        }
    }

    private class OperOnClickImpl implements View.OnClickListener {
        private int position;

        public OperOnClickImpl(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            UserInfo info = mUserList.get(position);
            // An existing follow goes through the confirmation dialog before cancelling; a missing
            // one is followed at once with action type 1.
            if (info.concernstatus == 1) {
                addDelteteDialog(position);
            } else {
                // This adapter is passed as the ConcernCustomFilter, the interface whose
                // concernSuccess method applies the outcome to the row.
                new AddOrCancelConcernThread(mContext, UserListAdapter.this, position, 1, info.uid).start();
            }
        }

    }

    void addDelteteDialog(final int position) {
        final NormalDialog dialog = new NormalDialog((Activity) mContext);
        dialog.setTitle(R.string.jm_prompt_tips_str);
        dialog.setMessage(R.string.jm_cancel_concern_message_preson_str);
        dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Type 2 is the cancel action; concernSuccess treats every type other than 1 as an
                // unfollow.
                new AddOrCancelConcernThread(mContext, UserListAdapter.this, position, 2, mUserList.get(position).uid).start();
            }
        });
        dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void concernSuccess(int type, int position) {
        // info is fetched before any removal, so the database updates below still target the user
        // whose status changed.
        UserInfo info = mUserList.get(position);
        if (type == 1) {
            info.concernstatus = 1;
            mUserInfo.followscount = mUserInfo.followscount + 1;
        } else {
            info.concernstatus = 0;
            mUserInfo.followscount = mUserInfo.followscount - 1;
            // On the user's own follow list the unfollowed user is removed, then the owner is
            // notified through mCustomFilter.concernSuccess with zeros for type and position.
            if (mType == 2 && mOtherUserId == mLoginUid) {// 自己页的关注列表，取消关注后去除item
                mUserList.remove(position);
                mCustomFilter.concernSuccess(0, 0);
            }
        }
        // The stored follow count is updated by action type for the logged-in uid, and the new
        // concern status is written for the affected uid.
        UserDao.getInstan(mContext).updateFollowCount(type, mLoginUid);
        HomeComicDao.getInstan(mContext).updateConcernStatus(info.uid, info.concernstatus);
        notifyDataSetChanged();
    }
    
    class ViewHolder {
    	public ImageView headImageview,operateImageView;
    	public TextView usernameTextView,address_text,mType_Text;
    	public RelativeLayout itemLayout,mOpens_View;
	}
}
