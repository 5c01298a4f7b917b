/*
 * Converts each object in a chapter array into a Comic and fills in derived cover, share, recorder
 * and avatar addresses. The nested comment and like arrays are parsed through HomeJSON. Any cached
 * copy in HomeComicDao is then replaced, and the Comic is appended to the caller's list. A second
 * method turns app entries into AppInfo objects. Database writes happen on the calling thread, one
 * insert for each item.
 */
package com.norrorix.album.store.utils;

import android.content.Context;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.PraInfo;
import com.norrorix.album.store.bean.download.AppInfo;
import com.norrorix.album.store.db.HomeComicDao;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 解析新接口(JMApi)返回的作品列表 data:[chapter] 为Comic, 加入列表并存入本地缓存(t_home)。
 * chapter: chapterid, uid, title, sharecontent, addtime, templateid, indexno, hvflag, version, cpublic,
 * taglabel, songname, ycname, fcname, songfilename, lrceditstatus, supportcount, commentcount,
 * supportstatus, concernstatus, fansstatus, coverimgwidth, coverimgheight, coverimg, smallcoverimg,
 * fileprefix, shareprefix, downloadurl, imagesroot, laddress, timelinecount, datas1018(点赞), datas1019(评论),
 * user{username, fileprefix, avatarimgurl, male}
 */
public class Home2Json {

	private static Home2Json intance;

	public static Home2Json getIntance() {
		if (intance == null) {
			intance = new Home2Json();
		}
		return intance;
	}

	/** type为列表类型, markid为页面标识(0为临时数据) **/
	public void showJSON(Context context, JSONArray jsonArray, ArrayList<Comic> comicList, int type, int markid) {
		// Elements that are not objects are skipped. optInt and optString give 0 and an empty
		// string for missing fields, so partial records still become Comics.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			Comic comic = new Comic();
			comic.chapterid = obj.optInt("chapterid");
			comic.uid = obj.optInt("uid");
			comic.title = Util.bigToName(obj.optString("title"), "标题");
			comic.sharecontent = Util.bigToName(obj.optString("sharecontent"), "心得");
			comic.addtime = obj.optString("addtime");
			comic.templateid = obj.optInt("templateid");
			comic.indexno = obj.optInt("indexno");
			comic.hvflag = obj.optInt("hvflag");
			comic.version = obj.optInt("version");
			comic.cpublic = obj.optInt("cpublic");
			comic.taglabel = obj.optString("taglabel");
			comic.songname = obj.optString("songname");
			comic.ycname = obj.optString("ycname");
			comic.fcname = obj.optString("fcname");
			comic.songfilename = obj.optString("songfilename");
			comic.lrceditstatus = obj.optInt("lrceditstatus");
			comic.supportcount = obj.optInt("supportcount");
			comic.commentcount = obj.optInt("commentcount");
			comic.supportstatus = obj.optInt("supportstatus");
			comic.concernstatus = obj.optInt("concernstatus");
			comic.fansstatus = obj.optInt("fansstatus");
			comic.coverimgwidth = obj.optInt("coverimgwidth");
			comic.coverimgheight = obj.optInt("coverimgheight");
			comic.laddress = obj.optString("laddress");
			comic.timelinecount = obj.optInt("timelinecount");
			comic.downloadurl = obj.optString("downloadurl");
			comic.imagesroot = obj.optString("imagesroot");
			// 封面: fileprefix + uid/templateid/indexno/ + 文件名
			String coverDir = obj.optString("fileprefix") + comic.uid + File.separator + comic.templateid
					+ File.separator + comic.indexno + File.separator;
			// With fileprefix P, uid 7, templateid 3 and indexno 2, both cover addresses start
			// with P7/3/2/, since File.separator is "/" on Android.
			comic.fullcoverimg = coverDir + obj.optString("coverimg");
			comic.smallfullcoverimg = coverDir + obj.optString("smallcoverimg");
			comic.shareurl = obj.optString("shareprefix") + comic.chapterid;
			// recorderpath is a relative folder, recorder/uid/templateid/indexno/, built with a
			// literal "/".
			comic.recorderpath = "recorder/" + comic.uid + "/" + comic.templateid + "/" + comic.indexno + "/";
			JSONObject user = obj.optJSONObject("user");
			if (user != null) {
				comic.username = Util.bigToName(user.optString("username"), "用户");
				comic.male = user.optInt("male");
				String avatar = user.optString("avatarimgurl");
				// An empty avatar name stays empty rather than becoming a bare prefix path.
				// Otherwise it is the user's fileprefix, then the uid, a separator and the name.
				// fullheadimg then copies this value.
				comic.avatarimgurl = avatar.length() == 0 ? "" : user.optString("fileprefix") + comic.uid + File.separator + avatar;
			} else {
				// When there is no user object, only the name gets a default; male and the avatar
				// are not set here.
				comic.username = "用户";
			}
			comic.fullheadimg = comic.avatarimgurl;
			// 评论和点赞
			try {
				// If datas1019 is missing or is not an array, getJSONArray throws. The empty catch
				// then leaves commentList unset, and the item is still saved and listed.
				comic.commentList = HomeJSON.showCommentJSON(obj.getJSONArray("datas1019"), comic.chapterid, type, markid, context, 0, 0);
			} catch (Exception e) {
			}
			try {
				comic.praList = HomeJSON.showParJSON(obj.getJSONArray("datas1018"), comic.chapterid, type, markid, user != null ? user.optString("fileprefix") : "", context, 0, 0);
				for (PraInfo praInfo : comic.praList) {
					// Each like's avatarimgurl is replaced by prafullheaduserphoto, so code that
					// reads avatarimgurl sees that address from here on.
					praInfo.avatarimgurl = praInfo.prafullheaduserphoto;
				}
			} catch (Exception e) {
			}
			// type and markid are stored on the Comic before saving, so the cached row matches the
			// same list type and page mark used in the lookup below.
			comic.comictype = type;
			comic.markid = markid;
			// 本地已有相同作品时先删除再保存
			HomeComicDao dao = HomeComicDao.getInstan(context);
			// Removing the matching cached row before the insert leaves one copy of the chapter
			// for this type and mark. The 0 and 2 are passed through as given.
			if (dao.isExistChapter(type, comic.chapterid, markid, 0, 2)) {
				dao.deleteSimpleComicInfo(type, comic.chapterid, markid, 0, 2);
			}
			dao.insertComicInfo(comic);
			comicList.add(comic);
		}
	}

	/** 解析本地保存的推荐应用列表 datas:[{fd_id, fd_name, fd_packagename, fd_addcoin}] **/
	public void showAPKJson(Context context, JSONArray jsonArray, ArrayList<AppInfo> apps) {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			AppInfo appInfo = new AppInfo();
			// A missing fd_id reads as -1 rather than 0.
			appInfo.mAppId = obj.optInt("fd_id", -1);
			appInfo.mAppName = obj.optString("fd_name");
			appInfo.mPackgeName = obj.optString("fd_packagename");
			appInfo.mMBCount = obj.optInt("fd_addcoin");
			apps.add(appInfo);
		}
	}
}
