/*
 * Turns each object in a JSON array into a Comic and appends it to the given list. The avatar and
 * cover addresses are built from the passed path prefixes and the item's ids. Elements that are
 * not objects are skipped, and missing numeric fields read as 0 through optInt.
 */
package com.norrorix.album.store.utils;

import android.content.Context;

import com.norrorix.album.store.bean.Comic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 解析圈子(旧接口 datas)中的作品: 作者, 标题, 封面(recorderfullpath + uid/oldcpid/indexno/comicimg_bh.png)
 */
public class CircleJSON {

	public static void showJSON(JSONArray jsonArray, ArrayList<Comic> comicList, String recorderfullpath,
			String comicpath, String userimgpath, Context context) {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			Comic comic = new Comic();
			comic.chapterid = obj.optInt("chapterid");
			comic.uid = obj.optInt("uid");
			comic.oldcpid = obj.optInt("oldcpid");
			comic.indexno = obj.optInt("indexno");
			// An empty title or name, or the text "null", is replaced by the default label through
			// Util.bigToName.
			comic.title = Util.bigToName(obj.optString("title"), "标题");
			comic.username = Util.bigToName(obj.optString("username"), "用户");
			comic.avatarimgurl = obj.optString("avatarimgurl");
			comic.fullheadimg = userimgpath + comic.uid + "/" + comic.avatarimgurl;
			comic.fullcoverimg = recorderfullpath + comic.uid + "/" + comic.oldcpid + "/" + comic.indexno + "/comicimg_bh.png";
			comic.smallfullcoverimg = recorderfullpath + comic.uid + "/" + comic.oldcpid + "/" + comic.indexno + "/comicimg_h.png";
			comicList.add(comic);
		}
	}
}
