/*
 * Turns template items into ListView rows of editable text and image grids, and keeps text edits
 * and shown images for callers to read back. getData splits data into two lists that line up index
 * by index with data, textList and imgList, where the string "null" marks an item with no text or
 * no replaceable image. It also fills map from image path to crop type. getView works out from
 * those lists which images fall to each row, hands them to a new GvinLvAdapter, and records them
 * in list2 and, for paths containing "recorder/", in infolist. Text watchers write edits back into
 * textList and log the edited index in textPoList, while notifyDataSetChanged and dataChanged
 * rebuild all lists before the redraw.
 */
package com.norrorix.album.store.adapter.diy.media;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.TemplateDetialData;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.view.SceneGridView;
import com.yixia.weibo.sdk.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each row shows an editable text and/or a grid of images. Image-only items are collected and
 * shown in the grid of the next text row, or of the last row. Each row is bound from its position,
 * so a row shows the same grid however often and in whatever order getView is called.
 */
public class TemplateLvAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TemplateDetialData> data = new ArrayList<>();
    private String mDIY_SCALE, mRecorderPath,SofileImgpath;
    /**
     * Static, so every instance shares the value from the last constructed adapter; it is passed
     * to each GvinLvAdapter.
     */
    static int hvflag;
    // ListView的实例
    ListView lv;

    /**
     * Paths handed to grids so far; filled only as rows are bound and emptied by getData, so it
     * covers only rows drawn since the last rebuild.
     */
    ArrayList<String> list2 = new ArrayList<>();
    // 网格适配器实例
    GvinLvAdapter gvAdapter;

    /**
     * Set in the constructor, so getinstance returns the most recently constructed adapter, or
     * null before any exists.
     */
    private static TemplateLvAdapter mInstance;
    static boolean isFirst = true;
    static int position1;
    static int currentPo = 0;
    String newtext, oldtext;
    // 用于存储已经处理过的文字数据
    private ArrayList<String> textList = new ArrayList<>();
    // 用于存储已经处理过的图片数据
    private ArrayList<String> imgList = new ArrayList<>();

    /**
     * Image path to crop type, or -1 when the item's clipping is off; keyed by path, so items
     * sharing a path share one entry and the later item wins.
     */
    Map<String, Integer> map = new HashMap<String, Integer>();

    /**
     * Gains one PhotoInfo per recorder path each time a grid is bound; getData leaves it as it is,
     * so repeats build up until getPhotoList removes them.
     */
    private ArrayList<PhotoInfo> infolist = new ArrayList<>();

    String newimgname;
    static  boolean isrefreshed=false;
    /**
     * Indices of edited items, one entry per accepted change, so an index repeats once per
     * keystroke.
     */
    ArrayList<Integer> textPoList = new ArrayList<>();
    /**
     * Filled by getData with 0 to size-1, so getView maps each position to itself.
     */
    ArrayList<Integer> PoList = new ArrayList<>();

    public TemplateLvAdapter(Context context, ArrayList<TemplateDetialData> data, ListView lv, int v, String recorderpath,String path1)

    {
        this.context = context;
        mInstance = this;
        // Held by reference, so dataChanged writes into the caller's list.
        this.data = data;
        this.lv = lv;
        TemplateLvAdapter.hvflag = v;
        mDIY_SCALE = ConstansInfo.getDIY_SCALE(context);
        mRecorderPath = recorderpath;
        SofileImgpath=path1;
        getData();

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebuilds the derived lists before the redraw, so getView binds rows with lists that match
     * data.
     */
    @Override
    public void notifyDataSetChanged() {
        getData();
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the image path of item changePo, then redraws through the override, which rebuilds
     * imgList and map from the new path; newimgname is only logged by saveimg, and a changePo
     * outside data's range throws.
     */
    public void dataChanged(int changePo, String url,String imgname) {
        this.newimgname = imgname;
        this.data.get(changePo).setImagepath(url);
            notifyDataSetChanged();

    }

    private void getData() {
        // Clearing first makes each add(i, ...) below an append, so index i in textList and
        // imgList is item i in data; this also empties textPoList and list2, so edits and images
        // recorded before a rebuild are no longer reported.
        list2.clear();
        list.clear();
        map.clear();
        imgList.clear();
        textList.clear();
        textPoList.clear();
        PoList.clear();
        for (int i = 0; i < data.size(); i++) {
            PoList.add(i);
            int iscanreplace = data.get(i).getIscanreplace();
            int imagetext = data.get(i).getImagetext();
            int clipping = data.get(i).getClipping();
            // An item counts as text only when imagetext is 1; any other value stores the literal
            // "null", which every later check compares with equals.
            if (imagetext == 1) {
                textList.add(i, data.get(i).getText());
            } else {
                textList.add(i, "null");
            }
            // Only items with iscanreplace 1 give images, and their crop type comes from
            // getCliptype only when clipping is 1.
            if (iscanreplace == 1) {
                imgList.add(i, data.get(i).getImagepath());
                if (clipping == 1) {
                    map.put(data.get(i).getImagepath(), Integer.valueOf(data.get(i).getCliptype()));
                } else {
                    map.put(data.get(i).getImagepath(), -1);
                }
            } else {
                imgList.add(i, "null");
            }
        }
    }


    private ArrayList<String> list = new ArrayList<>();
    ArrayList<String> list1 = new ArrayList<>();

    /**
     * Binds the item of PoList at position. Any exception is logged and convertView is returned as
     * it stands. Example: [A img, B img, T text with img C] leaves rows 0 and 1 with hidden grids,
     * and row 2 shows the grid [A,B,C].
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A position past the rebuilt lists skips binding, and convertView is returned
            // unbound.
            if (position <= PoList.size() - 1) {
                int Position=PoList.get(position);
                // The pending images are those of the rows without text just above this one. Those
                // of the rows up to the last text row above it are shown by earlier grids already.
                ArrayList<String> shown = new ArrayList<>();
                list.clear();
                // Example for [A img, T1 text with B, C img, T2 text] binding row 3: i=0 adds A,
                // i=1 adds B and, being text, moves [A,B] into shown; i=2 adds C, so list ends as
                // [C] and row 3's grid shows only C.
                for (int i = 0; i < Position; i++) {
                    if (!imgList.get(i).equals("null")) {
                        list.add(imgList.get(i));
                    }
                    if (!textList.get(i).equals("null")) {
                        shown.addAll(list);
                        list.clear();
                    }
                }
                // shown must hold no repeats, because removeImg removes one item per match it
                // finds.
                shown = quchong(shown);
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.lvtemplate_item, null);
                    holder.gv = (SceneGridView) convertView.findViewById(R.id.gvinlistview);
                    holder.text_text = (EditText) convertView.findViewById(R.id.text_text);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // A recycled view may come from a row of another kind, so both views are reset
                // before the branches set what this row needs.
                holder.gv.setVisibility(View.GONE);
                holder.text_text.setVisibility(View.VISIBLE);
                if (!textList.get(Position).equals("null")) {
                    if (!imgList.get(Position).equals("null")) {
                        holder.gv.setVisibility(View.VISIBLE);
                        // The row's own image goes after the pending ones, the same order in which
                        // the loop above flushed earlier text rows.
                        list.add(imgList.get(Position));
                        // The pending paths that an earlier grid already showed are dropped, so
                        // each path appears in at most one grid.
                        list2 = quchong(list2);
                       ArrayList<String> list3 = removeImg(shown, list);
                        // A new grid adapter is built on every bind, each given the same map and
                        // paths from the constructor.
                        gvAdapter = new GvinLvAdapter(context, list3, holder.gv, hvflag, map, mRecorderPath,SofileImgpath);
                        holder.gv.setAdapter(gvAdapter);
                        // saveimg runs on every bind, so scrolling a row back into view adds its
                        // recorder images to infolist again.
                        for (int i = 0; i < list3.size(); i++) {
                            saveimg(list3.get(i));
                        }
                        list2.addAll(list3);
                        list.clear();
                        // The old watcher is detached before setText and the new one attached
                        // after, so filling the field is not taken as an edit and cannot write
                        // into another row's entry.
                        removeTextchange(holder.text_text);
                        holder.text_text.setText(textList.get(Position));
                        addTextchange(holder.text_text, Position);
                    } else {
                        // A text row without an image still closes the run of images above it, and
                        // shows that run when it is not empty.
                        if (list.size() > 0) {
                            holder.gv.setVisibility(View.VISIBLE);
                            list2 = quchong(list2);
                            ArrayList<String> list3 = removeImg(shown, list);
                            gvAdapter = new GvinLvAdapter(context, list3, holder.gv, hvflag, map, mRecorderPath,SofileImgpath);
                            holder.gv.setAdapter(gvAdapter);
                            for (int i = 0; i < list3.size(); i++) {
                                saveimg(list3.get(i));
                            }
                            list2.addAll(list3);
                            list.clear();
                        } else {
                            holder.gv.setVisibility(View.GONE);
                        }

                        removeTextchange(holder.text_text);
                        holder.text_text.setText(textList.get(Position));
                        addTextchange(holder.text_text, Position);
                    }
                } else {
                    holder.text_text.setVisibility(View.GONE);
                    if (!imgList.get(Position).equals("null")) {
                        list.add(imgList.get(Position));
                        // Only the last row shows pending images without a text row, so image
                        // items after the last text row land in its grid instead of nowhere.
                        if (Position== data.size() - 1) {
                            holder.gv.setVisibility(View.VISIBLE);
                            list2 = quchong(list2);
                            ArrayList<String> list3 = removeImg(shown, list);
                            gvAdapter = new GvinLvAdapter(context, list3, holder.gv, hvflag, map, mRecorderPath,SofileImgpath);
                            holder.gv.setAdapter(gvAdapter);
                            for (int i = 0; i < list3.size(); i++) {
                                saveimg(list3.get(i));
                            }
                            list2.addAll(list3);
                            list.clear();
                        } else {
                            holder.gv.setVisibility(View.GONE);
                        }
                    } else {
                        // A last row with neither text nor image still shows images left pending
                        // by the rows above it.
                        if (Position== data.size() - 1) {
                            if (list.size() > 0) {
                                holder.gv.setVisibility(View.VISIBLE);
                                list2 = quchong(list2);
                                ArrayList<String> list3 = removeImg(shown, list);
                                gvAdapter = new GvinLvAdapter(context, list3, holder.gv, hvflag, map, mRecorderPath,SofileImgpath);
                                holder.gv.setAdapter(gvAdapter);
                                for (int i = 0; i < list3.size(); i++) {
                                    saveimg(list3.get(i));
                                }
                                list2.addAll(list3);
                                list.clear();
                            } else {
                                holder.gv.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e("TemplateLvAdapter", "getView", e);
        }
        return convertView;
    }

    /**
     * Removes repeats in place, keeping first occurrences in order, and returns the same list, so
     * list2 = quchong(list2) keeps list2 the same object.
     */
    private ArrayList<String> quchong(ArrayList<String> list6) {
        Set set = new LinkedHashSet<String>();
        set.addAll(list6);
        list6.clear();
        list6.addAll(set);
        return list6;
    }

    /**
     * Returns a new list of list4's items not found in list1 and leaves both inputs unchanged;
     * each removal shifts later items of list5 left by one, hence index i - removeCount. Example:
     * list4 [A,B,C] and list1 [B]: i=1 removes list5[1] and removeCount becomes 1, so C is kept
     * and the result is [A,C].
     */
    private ArrayList<String> removeImg(ArrayList<String> list1, ArrayList<String> list4) {
        ArrayList<String> list5 = new ArrayList<>();
        list5.addAll(list4);
        int removeCount = 0;
        for (int i = 0; i < list4.size(); i++) {
            for (int k = 0; k < list1.size(); k++) {
                if (list4.get(i).equals(list1.get(k))) {
                    list5.remove(i - removeCount);
                    removeCount++;
                }
            }
        }
        return list5;
    }

    public static TemplateLvAdapter getinstance() {
        return mInstance;
    }

    /**
     * Dedupes list2 in place and returns that list itself, so later binds change what the caller
     * holds.
     */
    public ArrayList<String> getImgList() {
        return quchong(list2);
    }

    void saveimg(String imgurl) {
        Log.e("imgurl", imgurl);
        Log.e("new", "" + this.newimgname);
        // Only paths containing recorder/ become PhotoInfo entries, and the COMIC_FILE prefix is
        // added unless the path already contains it.
        if (imgurl.contains("recorder/")) {
            if (!imgurl.contains(ConstansInfo.getCOMIC_FILE(context))) {
                imgurl = ConstansInfo.getCOMIC_FILE(context) + imgurl;
            }
            PhotoInfo ph = new PhotoInfo();
            ph.mFileName = new File(imgurl).getName();
            Log.e("name", ph.mFileName);
            ph.mPhotoPath = imgurl;
            ph.mSecondPath = imgurl;
            infolist.add(ph);
        }
    }

    public ArrayList<PhotoInfo> getPhotoList() {
        // 按路径去重，保留第一次出现的项
        for (int i = 0; i < infolist.size(); i++) {
            for (int j = i + 1; j < infolist.size(); j++) {
                if (infolist.get(i).mPhotoPath.equals(infolist.get(j).mPhotoPath)) {
                    infolist.remove(j);
                    j--;
                }
            }
        }
        return infolist;
    }

    /**
     * Returns the live list: watcher edits show up in it, and getData replaces its contents.
     */
    public ArrayList<String> getTextList() {
        return textList;
    }

    /**
     * Returns textPoList, the indices edited since the last rebuild, not PoList.
     */
    public ArrayList<Integer> getPoList() {
        return textPoList;
    }

    /**
     * Stored as the row view's tag, while the EditText's own tag holds its watcher.
     */
    private class ViewHolder {
        SceneGridView gv;
        EditText text_text;
    }

    /**
     * oldtext and newtext are fields shared by every row's watcher. Each bind replaces the
     * EditText's previous watcher, which is kept in the EditText's tag.
     */
    private void removeTextchange(EditText text) {
        Object old = text.getTag();
        if (old instanceof TextWatcher) {
            text.removeTextChangedListener((TextWatcher) old);
        }
    }

    /**
     * position is captured on each bind, so a recycled EditText writes to the item it currently
     * shows; the watcher goes into the tag so the next bind can find and detach it.
     */
    private void addTextchange(final EditText text, final int position) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Copies the text before the change into the shared oldtext, which changeTextList
                // compares with the stored entry.
                oldtext = text.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                newtext = text.getText().toString();
                changeTextList(position);
            }
        };
        text.addTextChangedListener(watcher);
        text.setTag(watcher);
    }

    /**
     * Only the edited row's entry is replaced, so another item with identical text keeps its own.
     */
    private void changeTextList(int i) {
        // Example: row 2 holds "" and the user types "a": oldtext "" equals the entry, so it
        // becomes "a" and 2 is logged; typing "b" logs 2 again. If the entry no longer matches
        // oldtext, the change is not recorded.
        if (textList.get(i) != null) {
            if (textList.get(i).equals(oldtext)) {
                textList.set(i, newtext);
                textPoList.add(i);
            }
        }
    }
}
