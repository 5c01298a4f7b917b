/*
 * Parses server JSON for works and their likes into bean objects. showJSON appends one Comic per
 * array element to a list the caller owns, building download, avatar, cover and recorder paths
 * from the base paths passed in. showParJSON builds and returns a new list of PraInfo entries,
 * each with avatar, name and uid.
 */
package com.norrorix.album.store.a.group;

import android.content.Context;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.PraInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品及点赞信息JSON解析
 * **/
public class CircleJSONNOComment {

	/***
	 * 对作品信息进行JSON解析
	 **/
	public static void showJSON(JSONArray resultArr,
			ArrayList<Comic> comicList, String recorderfullpath,
			String comicpath, String userimgpath, Context mContext) {
		// A JSONException on any element stops the loop, but elements parsed before it stay in
		// comicList, so the caller can receive a partial list.
		try {
			for (int i = 0; i < resultArr.length(); i++) {
				JSONObject jsonObject = resultArr.getJSONObject(i);
				Comic comic = new Comic();
				comic.addtime = jsonObject.getString("addtime");
				comic.title = jsonObject.getString("title");
				comic.sharecontent = jsonObject.getString("sharecontent");
				comic.taglabel = jsonObject.getString("taglabel");
				comic.hvflag = jsonObject.getInt("hvflag");//作品的横竖情况
				comic.toponlineurl = jsonObject.getString("toponlineurl");
				comic.toponlineurl_v = jsonObject.getString("toponlineurl_v");
				comic.datafile = jsonObject.getString("datafile");
				comic.comicdatafile = jsonObject.getString("comicdatafile");
				// Orientation flags 0 and 1 prefer toponlineurl and fall back to toponlineurl_v
				// when it is empty, while flag 2 prefers the reverse. For example, with comicpath
				// "c/", comicdatafile "d", datafile "f", an empty toponlineurl and a
				// toponlineurl_v of "v", flag 0 gives "c/d/f/v/". Any other flag value leaves
				// downloadurl unset here.
				if (comic.hvflag == 0) {
					if (comic.toponlineurl.length() != 0) {
						comic.downloadurl = comicpath + comic.comicdatafile + "/"
								+ comic.datafile + "/" + comic.toponlineurl + "/";
					} else {
						comic.downloadurl = comicpath + comic.comicdatafile + "/"
								+ comic.datafile + "/" + comic.toponlineurl_v + "/";
					}
				}
				if (comic.hvflag == 1) {
					if (comic.toponlineurl.length() != 0) {
						comic.downloadurl = comicpath + comic.comicdatafile + "/"
								+ comic.datafile + "/" + comic.toponlineurl + "/";
					} else {
						comic.downloadurl = comicpath + comic.comicdatafile + "/"
								+ comic.datafile + "/" + comic.toponlineurl_v + "/";
					}
				} else if (comic.hvflag == 2) {
					if (comic.toponlineurl_v.length() != 0) {
						comic.downloadurl = comicpath + comic.comicdatafile + "/"
								+ comic.datafile + "/" + comic.toponlineurl_v + "/";
					} else {
						comic.downloadurl = comicpath + comic.comicdatafile + "/"
								+ comic.datafile + "/" + comic.toponlineurl + "/";
					}
				}
				comic.uid = jsonObject.getInt("uid");
				comic.oldcpid = jsonObject.getInt("oldcpid");
				comic.indexno = jsonObject.getInt("indexno");
				comic.avatarimgurl = jsonObject.getString("avatarimgurl");
				comic.fullheadimg = userimgpath + comic.uid + "/"
						+ comic.avatarimgurl;
				// The cover path nests uid, oldcpid and indexno; uid 7, oldcpid 3 and indexno 2
				// give recorderfullpath + "7/3/2/comicimg_h.png".
				comic.fullcoverimg = recorderfullpath + comic.uid + "/"
						+ comic.oldcpid + "/" + comic.indexno
						+ "/comicimg_h.png";
				comic.chapterid = jsonObject.getInt("chapterid");
				comic.cid = jsonObject.getInt("cid");
				comic.fcname = jsonObject.getString("fcname");
				comic.ycname = jsonObject.getString("ycname");
				comic.songname = jsonObject.getString("songname");
				comic.username = jsonObject.getString("username");
				// Uses the same three segments as the cover path, but relative and without the
				// base path or file name.
				comic.recorderpath = "recorder/" + comic.uid + "/"
						+ comic.oldcpid + "/" + comic.indexno + "/";

				comicList.add(comic);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Never returns null: an empty array yields an empty list, and a failure partway through
	 * returns the entries parsed before it.
	 */
	public static ArrayList<PraInfo> showParJSON(JSONArray praarray){
		ArrayList<PraInfo> praList = new ArrayList<PraInfo>();
		try{
			if(praarray.length()!=0){
				for(int i=0;i<praarray.length();i++){
					JSONObject obj = praarray.getJSONObject(i);
					PraInfo praInfo = new PraInfo();
					praInfo.avatarimgurl = obj.getString("avatarimgurl");
					praInfo.fsusername = obj.getString("fsusername");
					praInfo.uid = obj.getInt("uid");
					praList.add(praInfo);
				}
				return praList;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return praList;
	}
}
