/*
 * Lists users in rows, each with an avatar, a name and a follow toggle. When the type is 2, each
 * row also gets a location line with the distance. Tapping the toggle starts an
 * AddOrCancelConcernThread with this adapter as its ConcernCustomFilter; if the user is already
 * followed, a confirmation dialog comes first. concernSuccess writes the new fansstatus into the
 * row and refreshes the list, while tapping the name, avatar or row opens that user's page. The
 * logged-in user's own row has no follow control, and the context must be an Activity because both
 * the dialog and the toast cast it.
 */
package com.norrorix.album.store.adapter.group;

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
import com.norrorix.album.store.bean.FriendInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SocialMainShowAdapter extends BaseAdapter implements ConcernCustomFilter {

    private Context mContext;

    private ArrayList<FriendInfo> mFriendList = new ArrayList<FriendInfo>();

    /**
     * Only the value 2 changes rendering: it turns on the location and distance line.
     */
    private int mType;

    private DisplayImageOptions mUserOptions;

    /**
     * Read once from the DiyData key loginuid with default 0, and used to hide the follow control
     * on the user's own row.
     */
    private int mLoginUid;

    public SocialMainShowAdapter(Context context, ArrayList<FriendInfo> list, int type) {
        mContext = context;
        mType = type;
        mFriendList = list;

        mLoginUid = DiyData.getIntance().getIntegerData(context, "loginuid", 0);
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getCount() {
        return mFriendList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        FriendInfo friendInfo = mFriendList.get(position);

        // Rows are recycled through the ViewHolder stored as the view's tag, so each visibility
        // and text below is set in both branches to clear the previous row's state.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_userlist_item, null);

            holder.intanceLayout = (RelativeLayout) convertView.findViewById(R.id.intancelayout);
            holder.intanceTextView = (TextView) convertView.findViewById(R.id.intanceTextView);

            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);
            holder.userImageView = (ImageView) convertView.findViewById(R.id.userImageView);
            holder.usernameTextView = (TextView) convertView.findViewById(R.id.usernameTextView);
            holder.operatImageView = (ImageView) convertView.findViewById(R.id.operateImageView);
            holder.mOpens_View = (RelativeLayout) convertView.findViewById(R.id.opens_view);
            holder.mType_Text = (TextView) convertView.findViewById(R.id.type_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.usernameTextView.setText(friendInfo.username);

        if (friendInfo.uid == mLoginUid) {
            holder.mOpens_View.setVisibility(View.GONE);
        } else {
            holder.mOpens_View.setVisibility(View.VISIBLE);

            // fansstatus 0 means not followed; any other value shows the followed icon and label.
            holder.operatImageView.setBackgroundResource(friendInfo.fansstatus == 0 ? R.mipmap.center_not_watch : R.mipmap.center_watch);
            holder.mType_Text.setText(friendInfo.fansstatus == 0 ? "关  注" : "已关注");
        }

        // A recycled view already tagged with this URL keeps its image; otherwise the URL becomes
        // the tag and is loaded.
        if (!friendInfo.avatarimgurl.equals(holder.userImageView.getTag())) {
            holder.userImageView.setTag(friendInfo.avatarimgurl);
            // An empty URL or one ending in a slash is treated as having no avatar, so the default
            // circle drawable is shown through the drawable scheme.
            if (friendInfo.avatarimgurl.endsWith("/") || friendInfo.avatarimgurl.length() <= 0) {
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), holder.userImageView, mUserOptions);
            } else {
                ImageLoader.getInstance().displayImage(friendInfo.avatarimgurl, holder.userImageView, mUserOptions);
            }
        }

        // Listeners are rebuilt on each bind so they carry the row's current position.
        holder.operatImageView.setOnClickListener(new addConcernOrCancelOnclickImpl(position));
        holder.usernameTextView.setOnClickListener(new NiChengOnClickListenerImpl(position));
        holder.userImageView.setOnClickListener(new NiChengOnClickListenerImpl(position));
        holder.itemLayout.setOnClickListener(new NiChengOnClickListenerImpl(position));

        holder.intanceLayout.setVisibility(mType == 2 ? View.VISIBLE : View.GONE);

        if (mType == 2) {
            String distanceText;
            // Distances under 1000 are shown as they are with m appended. Larger ones are divided
            // by 1000 and formatted to at most one decimal, so 1534 becomes 1.534 and shows as
            // 1.5km.
            if (friendInfo.distance < 1000) {
                distanceText = friendInfo.distance + "m";
            } else {
                float kmText = friendInfo.distance / 1000f;
                DecimalFormat decimalFormat = new DecimalFormat("#.#");
                distanceText = decimalFormat.format(kmText) + "km";
            }

            String faddressname = friendInfo.faddressname;

            if (faddressname.length() > 0) {
                // Only the text before the first colon is kept, so Park:Gate becomes Park. A
                // string made only of colons splits into an empty array, which the length check
                // guards; in that case the name stays as it was.
                String[] splitStrings = faddressname.split(":");
                if (splitStrings.length > 0) {
                    faddressname = splitStrings[0];
                }
            }

            // An empty name shows the unknown-location text and leaves out the distance.
            holder.intanceTextView.setText(faddressname.length() == 0 ? "地理位置不详" : faddressname + " " + distanceText);
        }

        return convertView;
    }

    @Override
    public void concernSuccess(int fansStatus, int position) {
        FriendInfo friendInfo = mFriendList.get(position);
        friendInfo.fansstatus = fansStatus == 1 ? 2 : 0;
        mFriendList.set(position, friendInfo);
        notifyDataSetChanged();

        Util.toastMessage((Activity) mContext, fansStatus == 1 ? "添加关注成功" : "取消关注成功");
    }

    class addConcernOrCancelOnclickImpl implements View.OnClickListener {
        private int position;

        public addConcernOrCancelOnclickImpl(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Taps that FastClickUtil reports as a fast double click are ignored, so a quick
            // second tap does not start another request.
            if (!FastClickUtil.isFastDoubleClick()) {
                final FriendInfo friendInfo = mFriendList.get(position);
                // Already followed: unfollowing asks for confirmation first and then runs
                // operation 2 for this user's uid.
                if (friendInfo.fansstatus != 0) {
                    final NormalDialog dialog = new NormalDialog((Activity) mContext);
                    dialog.setTitle(R.string.jm_prompt_tips_str);
                    dialog.setMessage(R.string.jm_cancel_concern_message_preson_str);
                    dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            new AddOrCancelConcernThread(mContext, SocialMainShowAdapter.this, position, 2, friendInfo.uid).start();
                        }
                    });
                    dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Not followed: following starts at once with operation 1.
                    new AddOrCancelConcernThread(mContext, SocialMainShowAdapter.this, position, 1, friendInfo.uid).start();
                }
            }
        }
    }

    private class NiChengOnClickListenerImpl implements View.OnClickListener {

        private int position;

        public NiChengOnClickListenerImpl(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View view) {
            if (!FastClickUtil.isFastDoubleClick()) {
                CommonHelper.getIntance().intentToUserActivity(mContext, mFriendList.get(position).uid);
            }
        }

    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {

        public RelativeLayout intanceLayout;
        public TextView intanceTextView;

        public RelativeLayout itemLayout;
        public ImageView userImageView;
        public TextView usernameTextView;
        public ImageView operatImageView;
        public RelativeLayout mOpens_View;
        public TextView mType_Text;
    }
}
