/*
 * Shows a horizontal strip of image thumbnails, loading each path or URL from the list with Glide.
 * During binding, each row's position is stored as its item view's tag. One shared click handler
 * reads that tag back and passes the view and position to whichever listener was registered.
 */
package com.norrorix.album.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.norrorix.album.store.R;

import java.util.ArrayList;

public class BottomViewAdapter extends RecyclerView.Adapter<BottomViewAdapter.Viewholder> implements View.OnClickListener  {

    /**
     * The constructor replaces this with the caller's list, so later changes to that list show up
     * after a notify call.
     */
    private ArrayList<String> list=new ArrayList<>();

    private OnRecyclerViewItemClickListener onItemClickListener = null;

    Context context;

    public BottomViewAdapter(ArrayList<String> list, Context context){
        this.context=context;
        this.list=list;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(Viewholder vh, int position) {
        // The position indexes the list directly, so it is always below getItemCount.
        Glide.with(context).load(list.get(position)).into(vh.img_bottom);
        vh.img_bottom.setAlpha(0.8f);

        // This swaps the image's layout params for RelativeLayout params, so the image view must
        // sit inside a RelativeLayout. The width wraps the loaded picture and the height fills the
        // row.
        setRelwH(vh.img_bottom);
        vh.img_delete.setVisibility(View.VISIBLE);
        // onClick casts this tag back to an int, so it has to be set on every bind; a recycled
        // view then reports the position it now shows.
        vh.itemView.setTag(position);
    }

    private void setRelwH(View rel){
        RelativeLayout.LayoutParams la=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rel.setLayoutParams(la);
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int position) {
        View view= LayoutInflater.from(context).inflate(R.layout.gv_bottom_item,null);
        // The adapter itself handles clicks for every row, so no per-row listener objects are
        // created.
        view.setOnClickListener(this);
        Viewholder vh=new Viewholder(view);
        return vh;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when no listener has been registered.
        if(onItemClickListener!=null){
            onItemClickListener.onItemClick(v,(int) v.getTag());
        }
    }

    public void setOnitemClickListener(OnRecyclerViewItemClickListener itemclickListener){
        onItemClickListener = itemclickListener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public class Viewholder extends RecyclerView.ViewHolder {

        ImageView img_bottom;
        ImageView img_delete;

        public Viewholder(View itemView) {
            super(itemView);
            img_bottom= (ImageView) itemView.findViewById(R.id.img_bottom_item);
            img_delete= (ImageView) itemView.findViewById(R.id.img_bottomdelete_item);
        }
    }
}
