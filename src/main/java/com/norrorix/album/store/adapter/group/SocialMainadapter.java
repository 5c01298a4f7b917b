/*
 * Shows one row per community theme, with the theme title, a more link that opens
 * MoreChapterActivity for that theme, and a nested ListView of its articles. The article data does
 * not come from the CommunityMainInfo list. It comes from the JSON object at the same index of the
 * array given to the constructor, whose datas array is parsed each time a row is bound. Each
 * article becomes a SocialCircleInfo with a shortened time, a cover image, a list of image and
 * text blocks and a short text preview. That list is then handed to a new SociallistAdapter.
 */
package com.norrorix.album.store.adapter.group;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.group.MoreChapterActivity;
import com.norrorix.album.store.adapter.SociallistAdapter;
import com.norrorix.album.store.bean.SocialCircleInfo;
import com.norrorix.album.store.bean.community.CommunityDetailInfo;
import com.norrorix.album.store.bean.community.CommunityMainInfo;
import com.norrorix.album.store.bean.group.MyReleaseInfo;
import com.norrorix.album.store.utils.community.CommunityJSONHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMainadapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<CommunityMainInfo> mCommunityMainInfoList = new ArrayList<>();
    /**
     * Holds the JSON objects passed in, one for each row.
     */
    private JSONObject[] jsonOb = new JSONObject[10];

    public SocialMainadapter(Context context, ArrayList<CommunityMainInfo> list, JSONObject[] jsonObjects) {
        mCommunityMainInfoList = list;
        mContext = context;

        // Copies the references into a new array, so later changes to the caller's array do not
        // reach the adapter, though the JSONObjects themselves are shared.
        jsonOb = new JSONObject[jsonObjects.length];
        for (int i = 0; i < jsonObjects.length; i++) {
            jsonOb[i] = jsonObjects[i];
        }
    }

    @Override
    public int getCount() {
        return mCommunityMainInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommunityMainInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.social_main_item, null);

            holder.text_category = (TextView) convertView.findViewById(R.id.text_socialcategory);
            holder.lv_category = (ListView) convertView.findViewById(R.id.list_mood);
            holder.text_more = (TextView) convertView.findViewById(R.id.mood_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The theme id and title are captured here for the more link's Intent extras.
        holder.text_more.setOnClickListener(new MoreClickListener(mCommunityMainInfoList.get(position).themeid,mCommunityMainInfoList.get(position).themetitle));
        holder.text_category.setText(mCommunityMainInfoList.get(position).themetitle);

        //加载每一个分类的JSON对象集合
        ArrayList<CommunityDetailInfo> list = new ArrayList<CommunityDetailInfo>();
        JSONArray jsonArray = null;
        try {
            // If datas is missing, the exception is printed and jsonArray stays null when passed
            // to the helper.
            jsonArray = jsonOb[position].getJSONArray("datas");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CommunityJSONHelper.getIntance().showCommunityDetailJsonArray(list, jsonArray);
        //创建列表项所需的item的集合
        ArrayList<SocialCircleInfo> mlist = new ArrayList<SocialCircleInfo>();
        for (int i = 0; i < list.size(); i++) {
            boolean isFirstText = true;     //第一段文字
            String firsttext = "";      //temp第一段文字
            SocialCircleInfo info = new SocialCircleInfo();
            CommunityDetailInfo mInfo = list.get(i);
            // 添加文章
            info.title = mInfo.articletitle;
            //删除发布时间的秒值
            info.addtime = mInfo.addtime.substring(0, mInfo.addtime.lastIndexOf(":"));
            info.uid = mInfo.userid;
            info.wholetextmessage = mInfo.articlecontent;
            info.username = mInfo.username;
            info.userimgurl = mInfo.avatarimgurl;
            //文章的分类
            info.classification = mCommunityMainInfoList.get(position).themetitle;
            // 添加图片
            try {
                // articleimages is a JSON array of blocks: image blocks carry image, width and
                // height, and text blocks carry text and align. A JSONException stops parsing for
                // this article but keeps the blocks added so far, and the article is still listed.
                final JSONArray jsonArray2 = new JSONArray(mInfo.articleimages);
                for (int k = 0; k < jsonArray2.length(); k++) {
                    JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
                    MyReleaseInfo myReleaseInfo = new MyReleaseInfo();
                    if (jsonObject2.getBoolean("isImage")) {
                        // An image whose name ends in _face becomes the article's cover and,
                        // through continue, is left out of imgList.
                        if (jsonObject2.getString("image").endsWith("_face")) {
                            //封面图片
                            info.coverimgurl = mInfo.imagesroot + jsonObject2.getString("image");
                            continue;
                        }
                        myReleaseInfo.imgname = jsonObject2.getString("image");
                        myReleaseInfo.imgpath = mInfo.imagesroot + myReleaseInfo.imgname;
                        myReleaseInfo.imgwidth = jsonObject2.getInt("width");
                        myReleaseInfo.imgheight = jsonObject2.getInt("height");
                        myReleaseInfo.viewtype = 0;

                    } else {
                        // Only the first text block is kept for the preview built below.
                        if (isFirstText) {
                            firsttext = jsonObject2.getString("text").toString();
                            isFirstText = false;
                        }

                        myReleaseInfo.text = jsonObject2.getString("text");
                        myReleaseInfo.viewtype = 1;
                        // Align values other than left, center or right leave the block's gravity
                        // as MyReleaseInfo sets it.
                        String align = jsonObject2.getString("align");
                        if (align.equals("left")) {
                            myReleaseInfo.gravity = Gravity.LEFT;
                        } else if (align.equals("center")) {
                            myReleaseInfo.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        } else if (align.equals("right")) {
                            myReleaseInfo.gravity = Gravity.RIGHT;
                        }
                    }
                    info.imgList.add(myReleaseInfo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            //将第一段文本存至文章的textmessage属性中
            String string;
            // Texts longer than 7 characters are cut to 7, then any whole <br> tags are removed,
            // or if there are none, the text is cut before the first <. For example, Hi<br>there
            // is cut to Hi<br>t and then becomes Hit. Shorter texts only lose their <br> tags, and
            // both branches append ...... even to an empty text.
            if (firsttext.length() > 7) {
                string = firsttext.substring(0, 7);
                if (string.contains("<br>")) {
                    String[] strarray = string.split("<br>");
                    string = "";
                    for (int k = 0; k < strarray.length; k++) {
                        string = string.concat(strarray[k]);
                    }
                } else if (string.contains("<")) {
                    string = string.substring(0, string.indexOf("<"));
                }
                info.textmessage = string + "......";
            } else {
                string = firsttext;
                if (string.contains("<br>")) {
                    String[] strarray = string.split("<br>");
                    string = "";
                    for (int k = 0; k < strarray.length; k++) {
                        string = string.concat(strarray[k]);
                    }
                }
                info.textmessage = string + "......";
            }
            info.commentnum = mInfo.articlereplynum;
            // Each article starts as not praised; the other counts come from the detail record.
            info.ispra = 0;
            info.chapterId = mInfo.articleid;
            info.pranum = mInfo.articlesupportnums;
            info.browsenum = mInfo.articleplaynums;
            info.replyfloorid = mInfo.replyfloorid;
            mlist.add(info);
        }

        // A new nested adapter is made on every bind, so the row's whole datas array is parsed
        // again each time the row is shown.
        holder.lv_category.setAdapter(new SociallistAdapter(mContext, mlist));
        return convertView;
    }

    class ViewHolder {
        TextView text_category;
        ListView lv_category;
        TextView text_more;
    }
    private class MoreClickListener implements View.OnClickListener{
        int themeid;
        String category;

        public MoreClickListener(int themeid, String category) {
            this.themeid = themeid;
            this.category=category;
        }

        @Override
        public void onClick(View v) {

            // MoreChapterActivity receives the theme id and title under the extras themeid and
            // category.
            Intent mintent = new Intent(mContext, MoreChapterActivity.class);
            mintent.putExtra("themeid", themeid);
            mintent.putExtra("category",category);
            mContext.startActivity(mintent);
        }

    }

}
