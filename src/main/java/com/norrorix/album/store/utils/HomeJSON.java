/*
 * Turns a JSON array of album records into Comic objects, filling each field from its key or, if
 * that key is absent or not convertible, with "" or 0, and builds download, cover, avatar and
 * recorder paths from the base paths passed in. Each record's nested comment and like arrays go
 * through showCommentJSON and showParJSON, which store every parsed entry through CommentDao and
 * PraDao. Each finished Comic replaces any HomeComicDao row with the same type, chapterid, markid,
 * ismvortime and islineorpoint and is then appended to the caller's list. The ismvortime and
 * islineorpoint flags decide the URL scheme and which nested array keys are read.
 */
package com.norrorix.album.store.utils;

import android.content.Context;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConcernCircleCommentInfo;
import com.norrorix.album.store.bean.PraInfo;
import com.norrorix.album.store.db.CommentDao;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.db.PraDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeJSON {
	/**
	 * Records are appended to comicList in array order. A JSONException from the loop, such as an
	 * element that is not an object, ends it silently, so earlier records stay both in comicList
	 * and in the database.
	 */
	public static void showJSON(JSONArray resultArr,
			ArrayList<Comic> comicList, String recorderfullpath, String comicpath,String userimgpath,
			final Context context, final int type, final int markid,final int ismvortime,final int islineorpoint) {
		try {
			for (int i = 0; i < resultArr.length(); i++) {
				JSONObject jsonObject = resultArr.getJSONObject(i);
				Comic comic = new Comic();
				try {
					comic.addtime = jsonObject.getString("addtime");
				} catch (Exception e) {
					comic.addtime = "";
				}
				
				try {
					comic.title = jsonObject.getString("title");
				} catch (Exception e) {
					comic.title = "";
				}
				
				try {
					comic.sharecontent = jsonObject.getString("sharecontent");
				} catch (Exception e) {
					comic.sharecontent = "";
				}
				
				try {
					comic.taglabel = jsonObject.getString("taglabel");
				} catch (Exception e) {
					comic.taglabel ="";
				}
				
				try {
					comic.hvflag = jsonObject.getInt("hvflag");
				} catch (Exception e) {
					comic.hvflag = 0;
				}
				
				try {
					comic.toponlineurl = jsonObject.getString("toponlineurl");
				} catch (Exception e) {
					comic.toponlineurl = "";
				}
				
				try {
					comic.toponlineurl_v = jsonObject.getString("toponlineurl_v");
				} catch (Exception e) {
					comic.toponlineurl_v = "";
				}

				try {
					comic.datafile = jsonObject.getString("datafile");
				} catch (Exception e) {
					comic.datafile = "";
				}
				
				try {
					comic.comicdatafile = jsonObject.getString("comicdatafile");
				} catch (Exception e) {
					comic.comicdatafile = "";
				}
				
				
				// With ismvortime 0 the URL is comicpath + comicdatafile/datafile/name/. hvflag 0
				// or 1 prefers toponlineurl and hvflag 2 prefers toponlineurl_v, each falling back
				// to the other when empty. For example, hvflag 0, toponlineurl "", toponlineurl_v
				// "v1", comicdatafile "c" and datafile "d" give comicpath + "c/d/v1/". Any other
				// hvflag leaves downloadurl unset.
				if(ismvortime == 0){
					if (comic.hvflag == 0) {
						if (comic.toponlineurl.length() != 0) {
							comic.downloadurl = comicpath + comic.comicdatafile
									+ "/" + comic.datafile + "/"
									+ comic.toponlineurl + "/";
						} else {
							comic.downloadurl = comicpath + comic.comicdatafile
									+ "/" + comic.datafile + "/"
									+ comic.toponlineurl_v + "/";
						}
					} else if (comic.hvflag == 1) {
						if (comic.toponlineurl.length() != 0) {
							comic.downloadurl = comicpath + comic.comicdatafile
									+ "/" + comic.datafile + "/"
									+ comic.toponlineurl + "/";
						} else {
							comic.downloadurl = comicpath + comic.comicdatafile
									+ "/" + comic.datafile + "/"
									+ comic.toponlineurl_v + "/";
						}
					} else if (comic.hvflag == 2) {
						if (comic.toponlineurl_v.length() != 0) {
							comic.downloadurl = comicpath + comic.comicdatafile
									+ "/" + comic.datafile + "/"
									+ comic.toponlineurl_v + "/";
						} else {
							comic.downloadurl = comicpath + comic.comicdatafile
									+ "/" + comic.datafile + "/"
									+ comic.toponlineurl + "/";
						}
					}
				}else{
					
					
					// In this branch the values read from toponlineurl and toponlineurl_v above
					// are overwritten by "path" and "path_v". The chosen one becomes downloadurl
					// as it stands, with no comicpath prefix.
					try {
						comic.toponlineurl = jsonObject.getString("path");
						
					} catch (Exception e) {
						comic.toponlineurl = "";
					}
					
					try {
						comic.toponlineurl_v = jsonObject.getString("path_v");
					} catch (Exception e) {
						comic.toponlineurl_v = "";
					}
					
					
					if (comic.toponlineurl.length() != 0) {
						comic.downloadurl = comic.toponlineurl;
					} else {
						comic.downloadurl = comic.toponlineurl_v;
					}
				}
				
				
				try {
					comic.cpublic = jsonObject.getInt("cpublic");
				} catch (Exception e) {
					comic.cpublic = 0;
				}
				
				try {
					comic.uid = jsonObject.getInt("uid");
				} catch (Exception e) {
					comic.uid = 0;
				}
				
				try {
					comic.oldcpid = jsonObject.getInt("oldcpid");
				} catch (Exception e) {
				comic.oldcpid = 0;
				}
				
				try {
					comic.indexno = jsonObject.getInt("indexno");
				} catch (Exception e) {
					comic.indexno = 0;
				}
				
				try {
					comic.avatarimgurl = jsonObject.getString("avatarimgurl");
				} catch (Exception e) {
					comic.avatarimgurl ="";
				}
				
				
				// The avatar path is userimgpath + uid + "/" + avatarimgurl, so uid 42 and "a.png"
				// give userimgpath + "42/a.png". A missing uid yields a "0/" folder.
				try {
					comic.fullheadimg = userimgpath + comic.uid + "/"
							+ comic.avatarimgurl;
				} catch (Exception e) {
					comic.fullheadimg = "";
				}
				
				// imgwebroot and imgname are only used to build cover paths when ismvortime is not
				// 0.
				String imgwebroot;
				try{
					imgwebroot = jsonObject.getString("imgwebroot");
				}catch(Exception e){
					imgwebroot = "";
				}
				String imgname;
				try{
					imgname = jsonObject.getString("imgname");
				}catch(Exception e){
					imgname = "";
				}
				
				try{
					comic.updateuid = jsonObject.getInt("updateuid");
				}catch(Exception e){
					comic.updateuid = 0;
				}
				
				
				// The string type is fixed at "0" for every record. The caller's int type is kept
				// separately in comictype.
				comic.type = "0";
				
				try{
					comic.shareurl = jsonObject.getString("shareurl");
				}catch(Exception e){
					comic.shareurl="";
				}
				
				
				
				// Example: uid 5, oldcpid 7 and indexno 2 give recorderfullpath +
				// "5/7/2/comicimg_bh.png" for the full cover and the same folder with
				// comicimg_h.png for the small one.
				if(ismvortime==0){
					// 封面
					comic.fullcoverimg = recorderfullpath + comic.uid + "/"
							+ comic.oldcpid + "/" + comic.indexno
							+ "/comicimg_bh.png";
					// 封面
					comic.smallfullcoverimg = recorderfullpath + comic.uid + "/"
							+ comic.oldcpid + "/" + comic.indexno
							+ "/comicimg_h.png";
				}else{
					// islineorpoint 0 keys the cover folder by updateuid and 1 by uid. Both covers
					// get the same path, and any other value leaves them unset.
					if(islineorpoint==0){
						comic.fullcoverimg = imgwebroot+"recorder/"+comic.updateuid+"/"+imgname;
						comic.smallfullcoverimg= imgwebroot+"recorder/"+comic.updateuid+"/"+imgname;
					}else if(islineorpoint==1){
						comic.fullcoverimg = imgwebroot+"recorder/"+comic.uid+"/"+imgname;
						comic.smallfullcoverimg= imgwebroot+"recorder/"+comic.uid+"/"+imgname;
					}
				}
				
				
				// chapterid must be read before the nested arrays are parsed, because it is passed
				// to both helpers and stored with each comment and like.
				try {
					comic.chapterid = jsonObject.getInt("chapterid");
				} catch (Exception e) {
					comic.chapterid = 0;
				}
				// 1 marks a priced album, which HomeComicAdapter sends to the hot-resource screens.
				comic.timelinecount = jsonObject.optInt("timelinecount");

				
				//评论和点赞
				
				String comments;
				String pras;
				// With ismvortime 0 the keys are datas1019 for comments and datas1018 for likes.
				// Otherwise islineorpoint 0 selects datas10000008/09 and any other value selects
				// datas10000006/07.
				if(ismvortime==0){
					comments = "datas1019";
					pras = "datas1018";
				}else{
					if(islineorpoint==0){
						comments = "datas10000008";
						pras = "datas10000009";
					}else{
						comments = "datas10000006";
						pras = "datas10000007";
					}
				}
				// A missing or non-array key gives an empty list. The helpers catch their own
				// errors, so a malformed entry yields a partial list rather than reaching this
				// catch.
				try {
					JSONArray commentarray = jsonObject
							.getJSONArray(comments);
					ArrayList<ConcernCircleCommentInfo> commentList = showCommentJSON(
							commentarray, comic.chapterid, type, markid,context,ismvortime,islineorpoint);
					comic.commentList = commentList;
				} catch (Exception e) {
					comic.commentList = new ArrayList<ConcernCircleCommentInfo>();
				}

				try {
					JSONArray praarray = jsonObject.getJSONArray(pras);
					ArrayList<PraInfo> praList = showParJSON(praarray,
							comic.chapterid, type, markid,userimgpath,context,ismvortime,islineorpoint);
					comic.praList = praList;
				} catch (Exception e) {
					comic.praList = new ArrayList<PraInfo>();
				}
				
				try {
					comic.cid = jsonObject.getInt("cid");
				} catch (Exception e) {
					comic.cid = 0;
				}
				
				try {
					comic.timepointcount = jsonObject.getInt("timepointcount");
					
				} catch (Exception e) {
					comic.timepointcount = 0;
				}
				
				try {
					comic.fcname = jsonObject.getString("fcname");
				} catch (Exception e) {
					comic.fcname="";
				}
				
				try {
					comic.ycname = jsonObject.getString("ycname");
				} catch (Exception e) {
					comic.ycname ="";
				}
				
				try {
					comic.songname = jsonObject.getString("songname");
					
				} catch (Exception e) {
					comic.songname = "";
				}
				
				try {
					comic.username = jsonObject.getString("username");
					
				} catch (Exception e) {
					comic.username ="";
				}
				
				// The relative recorder path uses the same uid/oldcpid/indexno folders as the
				// ismvortime 0 covers, but it is built for every record regardless of flags.
				try {
					comic.recorderpath = "recorder/" + comic.uid + "/"
							+ comic.oldcpid + "/" + comic.indexno + "/";
				} catch (Exception e) {
					comic.recorderpath = "";
				}
				
				try{
					comic.supportstatus = jsonObject.getInt("supportstatus");
				}catch(Exception e){
					comic.supportstatus = 0;
				}
				
				try{
					comic.commentcount = jsonObject.getInt("commentcount");
				}catch(Exception e){
					comic.commentcount = 0;
				}
				
				try{
					comic.supportcount = jsonObject.getInt("supportcount");
				}catch(Exception e){
					comic.supportcount = 0;
				}
				
				try{
					comic.fansstatus = jsonObject.getInt("fansstatus");
				}catch(Exception e){
					comic.fansstatus = 0;
				}
				
				
				try{
					comic.column2 = jsonObject.getString("column2");
				}catch(Exception e){
					comic.column2="";
				}
				
				try{
					comic.lrceditstatus = jsonObject.getInt("lrceditstatus");
				}catch(Exception e){
					comic.lrceditstatus = 0;
				}
				
				try{
					comic.topcpid = jsonObject.getInt("topcpid");
				}catch(Exception e){
					comic.topcpid = 0;
				}
				
				try{
					comic.songfilename = jsonObject.getString("songfilename");
				}catch(Exception e){
					comic.songfilename = "";
				}
				
				try{
					comic.relative = jsonObject.getInt("relative");
				}catch(Exception e){
					comic.relative = 0;
				}
				
				try{
					comic.sex = jsonObject.getInt("sex");
				}catch(Exception e){
					comic.sex = 0;
				}
				
				try{
					comic.tplhvflag = jsonObject.getInt("tplhvflag");
				}catch(Exception e){
					comic.tplhvflag = 0;
				}
				
				// The caller's type, markid and both flags are copied onto the Comic so the stored
				// row carries the same key used by the existence check below.
				comic.comictype = type;

				comic.markid = markid;
				comic.ismvortime = ismvortime;
				comic.islineorpoint = islineorpoint;
				
				//判断数据库是否有相同MV，有则先删除，再添加
				boolean flag = HomeComicDao.getInstan(context).isExistChapter(type, comic.chapterid, markid,ismvortime,islineorpoint);
				if(flag){
					HomeComicDao.getInstan(context).deleteSimpleComicInfo(type, comic.chapterid, markid,ismvortime,islineorpoint);
				}
				HomeComicDao.getInstan(context).insertComicInfo(comic);
				
				comicList.add(comic);
				
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Every element must have all seven keys. The first missing or non-integer value throws, and
	 * the catch returns the entries parsed so far, each already inserted. An empty array gives an
	 * empty list, and so does a null array, whose exception is caught.
	 */
	public static ArrayList<ConcernCircleCommentInfo> showCommentJSON(
			JSONArray commentarray, int chapterid, int type, int markid,Context context,int ismvortime,int islineorpoint) {
		JSONObject jsonObject;
		ArrayList<ConcernCircleCommentInfo> commentList = new ArrayList<ConcernCircleCommentInfo>();
		try {
			if (commentarray.length() != 0) {
				for (int j = 0; j < commentarray.length(); j++) {
					jsonObject = commentarray.getJSONObject(j);
					ConcernCircleCommentInfo commentInfo = new ConcernCircleCommentInfo();
					commentInfo.content = jsonObject.getString("content");
					commentInfo.uid = jsonObject.getInt("uid");
					commentInfo.addtime = jsonObject.getString("addtime");
					commentInfo.addip = jsonObject.getString("addip");
					commentInfo.fsusername = jsonObject.getString("fsusername");
					commentInfo.fstousername = jsonObject
							.getString("fstousername");
					commentInfo.fctouid = jsonObject.getInt("fctouid");
					commentInfo.ismvortime = ismvortime;
					commentInfo.islineorpoint = islineorpoint;
					
					// The comment row is keyed by the chapterid, type and markid passed in, not by
					// fields on commentInfo.
					CommentDao.getInstan(context).insertCommentInfoOnline(commentInfo, chapterid, type, markid);
					
					commentList.add(commentInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentList;
	}

	/**
	 * Same pattern as showCommentJSON: three required keys per element, and parsing stops at the
	 * first bad entry, returning only the likes before it.
	 */
	public static ArrayList<PraInfo> showParJSON(JSONArray praarray,int chapterid,
			int type, int markid,String userimgpath,Context context,int ismvortime,int islineorpoint) {
		JSONObject jsonObject;
		ArrayList<PraInfo> praList = new ArrayList<PraInfo>();
		try {
			if (praarray.length() != 0) {
				for (int j = 0; j < praarray.length(); j++) {
					jsonObject = praarray.getJSONObject(j);
					PraInfo praInfo = new PraInfo();
					praInfo.avatarimgurl = jsonObject.getString("avatarimgurl");
					praInfo.fsusername = jsonObject.getString("fsusername");
					praInfo.uid = jsonObject.getInt("uid");
					// Built like the album avatar: userimgpath + uid + "/" + avatarimgurl.
					praInfo.prafullheaduserphoto = userimgpath
							+ praInfo.uid + "/" + praInfo.avatarimgurl;
					praInfo.ismvortime = ismvortime;
					praInfo.islineorpoint = islineorpoint;
					// Unlike comments, the like carries chapterid itself, and only type and markid
					// go to the DAO call.
					praInfo.chapterid = chapterid;
					PraDao.getInstan(context).insertPraInfoByOnline(praInfo, type, markid);
					praList.add(praInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return praList;
	}

}
