/*
 * Lists reason strings in a RecyclerView where one can be selected and a second tap clears it.
 * mCurrentPosition holds the selected index, with -1 meaning none. Each tap reports the chosen
 * string, or null when cleared, to SelectCustomFilter, then rebinds every row so only the selected
 * one shows the selected icon.
 */
package com.norrorix.album.store.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;

import java.util.ArrayList;

/**
 * 导出原因适配器
 */
public class UserExportAdviceAdapter extends RecyclerView.Adapter<UserExportAdviceAdapter.MyViewHolder> {

    /** 上下文 **/
    private Context mContext;
    /** LayoutInflater **/
    private LayoutInflater mInflater;
    /** 数据列表 **/
    private ArrayList<String> mStringList = new ArrayList<>();
    /** 当前点击的位置 **/
    private int mCurrentPosition = -1;
    /** 选择接口 **/
    private SelectCustomFilter mCustomFilter;

    /**
     * The list is stored by reference, so a later change to the caller's list shows up after the
     * next notify.
     */
    public UserExportAdviceAdapter(Context context, SelectCustomFilter customFilter, ArrayList<String> list) {
        mContext = context;
        mCustomFilter = customFilter;
        mStringList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mStringList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_user_export_advice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        String ss = mStringList.get(position);
        // The icon is set in both branches because reused holders may still show the selected
        // image from another row.
        if(position==mCurrentPosition) {
            holder.mSelect_Img.setImageResource(R.mipmap.ic_user_export_circle_selected);
        }else{
            holder.mSelect_Img.setImageResource(R.mipmap.ic_user_export_circle_unselected);
        }
        holder.mReason_text.setText(ss);

        holder.mItem_View.setOnClickListener(new OnItemClickListenerImpl(ss,position));

    }

    private class OnItemClickListenerImpl implements View.OnClickListener {

        private String result;
        private int position;

        public OnItemClickListenerImpl(String result,int position) {
            this.result = result;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Example: tapping row 2 sets the index to 2 and reports its string, tapping row 2
            // again resets it to -1 and reports null, and tapping row 3 after that moves the
            // selection there.
            if(mCurrentPosition==position){  //再次点击，清除选择
                mCurrentPosition = -1;
                mCustomFilter.selectAdvice(null);
            }else{
                mCurrentPosition = position;
                mCustomFilter.selectAdvice(result);
            }
            // A full refresh is needed because the previously selected row must also be redrawn
            // with the unselected icon.
            notifyDataSetChanged();

        }
    }


    /**
     * ViewHolder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /** 布局 **/
        public LinearLayout mItem_View;
        /** 选择图标 **/
        public ImageView mSelect_Img;
        /** 原因名称 **/
        public TextView mReason_text;

        public MyViewHolder(View itemView) {
            super(itemView);

            mItem_View = (LinearLayout)itemView.findViewById(R.id.item_view);
            mSelect_Img = (ImageView)itemView.findViewById(R.id.select_img);
            // The reason text is looked up inside item_view, so it must be a child of that layout.
            mReason_text = (TextView)mItem_View.findViewById(R.id.reason_text);
        }
    }

    /**
     * 选择结果接口
     */
    public interface SelectCustomFilter {
        /**
         * @param result 选中的字符串
         */
        void selectAdvice(String result);
    }
}
