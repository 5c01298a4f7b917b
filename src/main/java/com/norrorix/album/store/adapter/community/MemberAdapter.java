/*
 * Binds MemberInfo users to rows with an avatar, a name and a follow button whose icon and label
 * show the follow state, reusing rows through a ViewHolder. Taps on the avatar, name or row open
 * that user's page, guarded against fast double clicks. A tap on the follow button starts an
 * AddOrCancelConcernThread with this adapter as its ConcernCustomFilter. concernSuccess then flips
 * the member's fansstatus, updates the stored follow count for the logged-in user and redraws the
 * list.
 */
package com.norrorix.album.store.adapter.community;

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
import com.norrorix.album.store.bean.community.MemberInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.album.store.utils.customfilter.ConcernCustomFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class MemberAdapter extends BaseAdapter implements ConcernCustomFilter {

    private ArrayList<MemberInfo> mMemberList = new ArrayList<MemberInfo>();

    private Context mContext;

    private DisplayImageOptions mOptions;
    
    private int mLoginUid;

    public MemberAdapter(Context context, ArrayList<MemberInfo> memberList) {
        mContext = context;
        mMemberList = memberList;
        // Logged-in user id, read once under loginuid with 0 when absent; the row whose uid equals
        // it shows no follow button.
        mLoginUid = DiyData.getIntance().getIntegerData(context, "loginuid", 0);
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getCount() {
        return mMemberList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MemberInfo info = mMemberList.get(position);
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_userlist_item, null);
            vh.headImageView = (ImageView) convertView.findViewById(R.id.userImageView);
            vh.usernameTextView = (TextView) convertView.findViewById(R.id.usernameTextView);
            vh.operatImageView = (ImageView) convertView.findViewById(R.id.operateImageView);
            vh.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);
            vh.mOpens_View = (RelativeLayout) convertView.findViewById(R.id.opens_view);
            vh.mType_Text = (TextView) convertView.findViewById(R.id.type_text);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // fansstatus 0 shows the not-following icon and label; otherwise befanstatus picks
        // following (0) or mutual (any other value), and is read only in that case. The button
        // area is set visible each time because a recycled row may have hidden it for the
        // logged-in user's row.
        if (mLoginUid != info.uid) {
            vh.mOpens_View.setVisibility(View.VISIBLE);
            if (info.fansstatus == 0) {
                vh.operatImageView.setImageResource(R.mipmap.center_not_watch);
                vh.mType_Text.setText("关  注");
            } else {
                if (info.befanstatus == 0) {
                    vh.operatImageView.setImageResource(R.mipmap.center_watch);
                    vh.mType_Text.setText("已关注");
                } else {
                    vh.operatImageView.setImageResource(R.mipmap.xianghuconcern);
                    vh.mType_Text.setText("互  粉");
                }
            }
        } else {
            vh.mOpens_View.setVisibility(View.GONE);
        }

        // The avatar URL is kept in the view's tag so a recycled row showing the same user skips
        // the reload; empty URLs and those ending in / load the circleimage resource instead.
        if (!info.avatarimgurl.equals(vh.headImageView.getTag())) {
            vh.headImageView.setTag(info.avatarimgurl);
            if (info.avatarimgurl.endsWith("/") || info.avatarimgurl.length() <= 0) {
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), vh.headImageView, mOptions);

            } else {
                ImageLoader.getInstance().displayImage(info.avatarimgurl, vh.headImageView, mOptions);
            }
        }

        vh.usernameTextView.setText(info.username);

        // All three views share one handler type holding only the position; the member's uid is
        // read from the list at click time.
        vh.headImageView.setOnClickListener(new NormalClickImpl(position));
        vh.usernameTextView.setOnClickListener(new NormalClickImpl(position));
        vh.itemLayout.setOnClickListener(new NormalClickImpl(position));

        vh.operatImageView.setOnClickListener(new OperatOnclickImpl(position));

        return convertView;
    }

    private class NormalClickImpl implements View.OnClickListener {

        private int position;

        public NormalClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!FastClickUtil.isFastDoubleClick()) {
                CommonHelper.getIntance().intentToUserActivity(mContext, mMemberList.get(position).uid);
            }
        }

    }

    private class OperatOnclickImpl implements View.OnClickListener {
        private int position;

        public OperatOnclickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // fansstatus 0 means not yet following, so type 1 starts at once; any other value
            // means type 2, which builds a NormalDialog and starts the thread only from its
            // positive button. The cast needs mContext to be an Activity.
            final MemberInfo info = mMemberList.get(position);
            int type = 0;
            if (info.fansstatus == 0) {
                type = 1;
            } else {
                type = 2;
            }
            if (type == 1) {
                // The adapter is passed as the ConcernCustomFilter together with the position and
                // type, the same arguments concernSuccess takes.
                AddOrCancelConcernThread thread = new AddOrCancelConcernThread(mContext, MemberAdapter.this, position, type, info.uid);
                thread.start();
            } else {
                final NormalDialog normalDialog = new NormalDialog((Activity) mContext);
                normalDialog.setTitle(R.string.jm_prompt_tips_str);
                normalDialog.setMessage(R.string.jm_cancel_concern_message_preson_str);
                normalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        normalDialog.dismiss();
                        AddOrCancelConcernThread thread = new AddOrCancelConcernThread(mContext, MemberAdapter.this, position, 2, info.uid);
                        thread.start();
                    }
                });
                normalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        normalDialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void concernSuccess(int type, int position) {
        MemberInfo info = mMemberList.get(position);
        if (type == 1) {
            info.fansstatus = 1;
        } else {
            info.fansstatus = 0;
        }
        mMemberList.set(position, info);
        UserDao.getInstan(mContext).updateFollowCount(type, mLoginUid);

        notifyDataSetChanged();
    }

    public class ViewHolder {
        public ImageView headImageView;
        public TextView usernameTextView;
        public ImageView operatImageView;
        public RelativeLayout itemLayout;
        public RelativeLayout mOpens_View;
        public TextView mType_Text;
    }

}
