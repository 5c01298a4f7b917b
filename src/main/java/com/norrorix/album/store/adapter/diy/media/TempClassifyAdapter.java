/*
 * Fills a template grid in which each cell shows a title and a preview loaded with Glide from a
 * URL built from the file prefix, data file and image name. Corner badges mark templates: one at
 * top-left when price is above zero, one at top-right when tplclass is above zero. Every getView
 * inflates a fresh view, so convertView is never reused.
 */
package com.norrorix.album.store.adapter.diy.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.SpecialTemplateInfo;
import com.norrorix.album.store.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class TempClassifyAdapter extends BaseAdapter {

    private List<SpecialTemplateInfo.DataBean> list = new ArrayList<>();
    private Context context;
    /**
     * Overwritten on each getView, so it holds the image of the most recently bound cell.
     */
    ImageView img;

    public TempClassifyAdapter(Context context, List<SpecialTemplateInfo.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.gv_classifyitem, null);
        img = (ImageView) view.findViewById(R.id.img_faceimg);
        TextView text = (TextView) view.findViewById(R.id.text_currentname);
        showData(position, img);
        text.setText(list.get(position).getTitle());
        String price = list.get(position).getPrice();
        // price and tplclass must be integer strings; a null, empty or decimal value such as "9.9"
        // makes parseInt throw NumberFormatException.
        int p = Integer.parseInt(price);
        if(p>0) {
            addBadgeViewleft(img, position);
        }

        String tpclass = list.get(position).getTplclass();
        int tp = Integer.parseInt(tpclass);
        if(tp>0){
            addBadgeViewright(img,position);
        }


        return view;
    }

    private void showData(int i, ImageView img) {
        String imgurl = list.get(i).getImgurl();
        // When imgurl is null nothing is loaded and the image keeps the size from its layout.
        if (imgurl != null) {
            // URL is prefix + data file + "/" + image name, e.g. "p/" + "d" + "/a.png" gives
            // "p/d/a.png".
            String previewUrl = list.get(i).getFileprefix()
                    .concat(list.get(i).getComicdatafile()
                            .concat("/" + imgurl));
            Glide.with(context).load(previewUrl).into(img);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            android.widget.LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Width is half the display width less 35, height two thirds of that: a 1080-pixel
            // display gives (1080 - 35) / 2 = 522 and 522 * 2 / 3 = 348.
            la.width = (width-35)/2;
            la.height = (la.width * 2)/3;
            img.setLayoutParams(la);
        }
    }

    private void addBadgeViewleft(View view, final int position){
        // Attaches the coin badge to the preview image at top-left, 25 by 25, with margins 5 and
        // 5, tagged with the cell position.
        BadgeView badge = new BadgeView(context, view);
        badge.setBackgroundResource(R.mipmap.a4_alipay_coin);
        badge.setgravityTOPLEFT();
        badge.setBadgeMargin(5, 5);
        badge.setWH(25,25);
        badge.toggle();
        badge.setTag(position);
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void addBadgeViewright(View view, final int position){
        // Same setup as the left badge but with the edit icon, top-right gravity and margins 20
        // and 5.
        BadgeView badge = new BadgeView(context, view);
        badge.setBackgroundResource(R.mipmap.diytext_edit);
        badge.setgravityTOPRIGHT();
        badge.setBadgeMargin(20, 5);
        badge.setWH(25,25);
        badge.toggle();
        badge.setTag(position);
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
