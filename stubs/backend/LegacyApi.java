/*
 * Stand-in for the album backend's older operation families (which can't be had), used by the
 * app's RemoteManager, RemoteDataManager, TimeRemoteManager, utils/http/RemoteManager and
 * AnsynHttpRequest, and by the v20 threads: data_infos.json by aid, goperate.json by domethod,
 * generalmanage.json by type, generalupload.json, v1/user|comic|recorder, and the Unicom
 * phone-bill actions. Answers are computed from the Store ({code, msg, paths, datas}; code 0 = failure).
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Api.dec;
import static backend.Api.fail;
import static backend.Api.list;
import static backend.Api.now;
import static backend.Api.o;
import static backend.Api.ok;
import static backend.Store.num;
import static backend.Store.str;

final class LegacyApi {

	private LegacyApi() {
	}

	static JsonObject datas(List<JsonObject> l) {
		return Api.datas(l);
	}

	static List<JsonObject> page(List<JsonObject> l, BackendServer.Req r, int def) {
		return Store.page(l, r.start(), r.num(def));
	}

	static List<JsonObject> copy(List<JsonObject> l) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject x : l) out.add(x.deepCopy());
		return out;
	}

	// ---------------------------------------------------------------- v1

	static JsonObject v1(Api api, Store st, String name, BackendServer.Req r) throws Exception {
		int uid = r.i("uid");
		if (name.equals("login.json")) {
			JsonObject u = st.one("user", "useremail", r.s("email"));
			if (u == null || !str(u, "userpwd").equalsIgnoreCase(Api.hash(r.s("password")))) return fail("账号或密码错误");
			return api.oldUser(u);
		} else if (name.equals("register.json")) {
			if (r.s("email").length() == 0 || r.s("password").length() == 0) return fail("参数错误");
			if (st.one("user", "useremail", r.s("email")) != null) return fail("该邮箱已注册");
			return api.oldUser(api.newUser("useremail", r.s("email"), "username", r.s("username"), "userpwd", Api.hash(r.s("password"))));
		} else if (name.equals("comments.json")) {
			return datas(page(oldComments(st, "comment", "chapterid", r.i("chapter_id")), r, 20));
		} else if (name.equals("chapter_views.json")) {
			JsonObject c = st.byId("chapter", r.i("chapter_id"));
			if (c == null) return fail("作品不存在");
			c.addProperty("views", num(c, "views") + 1);
			return ok("");
		} else if (name.equals("sys_tags.json")) {
			List<JsonObject> tags = new ArrayList<JsonObject>();
			for (JsonObject t : st.all("tag")) tags.add(o("tag_id", num(t, "id"), "tag_classname", str(t, "classname"), "tag_labelname", str(t, "labelname")));
			return o("code", 1, "msg", "", "tags", tags);
		} else if (name.equals("userimageexist.json")) {
			return o("code", 1, "msg", "", "exist", st.files.containsKey("jmcomicv2/recorder/" + uid + "/" + r.s("upimagefilename", "filename")) ? 1 : 0);
		} else if (name.equals("userimageupload.json")) {
			return api.store(r, "jmcomicv2/recorder/" + uid + "/" + r.s("upimagefilename", "filename"));
		} else if (name.equals("comfileexists.json")) {
			return o("code", 1, "msg", "", "fileexists", st.files.containsKey("jmcomicv2/musicfiles/" + r.s("upfiledestpath")));
		} else if (name.equals("comfileupload.json")) {
			return api.store(r, "jmcomicv2/musicfiles/" + r.s("upfiledestpath"));
		} else if (name.equals("useravatarimgupload.json")) {
			return api.updateUser(r);
		} else if (name.equals("usersoupload.json")) {
			if (st.byId("user", uid) == null) return fail("请先登录");
			String dir = "jmcomicv2/recorder/" + uid + "/" + r.i("chapterId") + "/" + r.i("indexno") + "/";
			JsonObject ans = api.store(r, dir + r.s("upfiledestpath"));
			JsonObject c = st.one("chapter", "uid", uid, "templateid", r.i("chapterId"), "indexno", r.i("indexno"));
			if (c == null) c = st.add("chapter", o("uid", uid, "templateid", r.i("chapterId"), "indexno", r.i("indexno"), "addtime", now(), "coverimg", "comicimg_h.png"));
			c.addProperty("title", r.s("upfiletitle"));
			c.addProperty("sharecontent", r.s("upfilesharemsg"));
			c.addProperty("taglabel", r.s("upfiletag"));
			Api.put(c, r, "cpublic", "songname", "ycname", "fcname", "songfilename", "hvflag");
			ans.add("paths", Api.paths());
			ans.addProperty("chapterid", num(c, "chapterid"));
			return ans;
		}
		return null;
	}

	static List<JsonObject> oldComments(Store st, String kind, String key, int id) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : Store.sortDesc(st.find(kind, key, id), Store.idKey(kind))) {
			JsonObject u = st.byId("user", num(c, "uid")), to = st.byId("user", num(c, "touid"));
			out.add(o("content", str(c, "content"), "uid", num(c, "uid"), "addtime", str(c, "addtime"), "fsuseravatarimgurl", str(u, "avatarimgurl"),
					"addip", "", "fsusername", str(u, "username"), "fstousername", str(to, "username"), "fctouid", num(c, "touid"),
					"commentid", num(c, Store.idKey(kind))));
		}
		return out;
	}

	/** The likers of an album or timeline, newest first, as user rows. */
	static List<JsonObject> likers(Api api, Store st, String kind, String key, int id, int me) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject s : Store.sortDesc(st.find(kind, key, id), "id")) {
			JsonObject row = api.userRow(num(s, "uid"), me);
			if (row != null) out.add(row);
		}
		return out;
	}

	// ---------------------------------------------------------------- data_infos.json by aid

	static JsonObject dataInfos(Api api, Store st, String aid, BackendServer.Req r) {
		int me = api.loginuid(r);
		String q = r.s("query_id");
		int qi = r.i("query_id");
		String word = r.s("query_word");
		switch (aid) {
		case "900009": case "900010": case "1003":
			return datas(rowsWith(st.find("ad", "aid", aid), "fileprefix", Api.IMG + "ad/"));
		case "900004": case "900005": case "900007":
			return datas(st.find("combo", "aid", aid));
		case "9993": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject t : st.all("task")) {
				JsonObject v = t.deepCopy();
				v.add("datas9992", Api.el(list(o("timescurcycle", st.count("taskdone", "uid", me, "mid", str(t, "mid"), "day", now().substring(0, 10))))));
				out.add(v);
			}
			return datas(out);
		}
		case "700001":
			return datas(page(api.fullAvatars(api.userRows(Api.ints(st.find("user", "hot", 1), "uid"), me)), r, 20));
		case "700002": {
			// fd_earncoin: the coins this user claimed for the app (ChapterViewAction_addDownloadApkCoin), 0 when not claimed.
			List<JsonObject> out = rowsWith(st.all("app"), "fd_avatarimgprefix", Api.IMG + "app/");
			for (JsonObject x : out) {
				x.addProperty("fd_earncoin", st.one("appclaim", "uid", me, "fd_id", num(x, "fd_id")) != null ? num(x, "fd_addcoin") : 0);
			}
			return datas(page(out, r, 20));
		}
		// community and circle
		case "401":
			return datas(list(o("articlenum", st.count("article", "userid", me), "partakenum", st.count("reply", "replyuserid", me),
					"concernnum", st.count("themeconcern", "uid", me))));
		case "600702": case "710002":
			return datas(page(themes(st, st.find("theme", "cat", aid.equals("600702") ? "community" : "circle"), me), r, 20));
		case "600710":
			return datas(themes(st, st.find("theme", "themeid", q), me));
		case "600711": case "600713": {
			List<JsonObject> l = st.find("article", "themeid", q);
			if (aid.equals("600713")) l = st.find("article", "themeid", q, "goodflag", 1);
			return datas(page(articles(api, st, Store.sortDesc(l, "articleid")), r, 20));
		}
		case "600721":
			return datas(page(articles(api, st, Store.sortDesc(st.find("article", "userid", me), "articleid")), r, 20));
		case "600722": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject x : Store.sortDesc(st.find("reply", "replyuserid", me), "replyid")) out.add(reply(st, x));
			return datas(page(out, r, 20));
		}
		case "600732": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject x : st.find("reply", "replyfloorid", q)) {
				if (num(x, "replyid") != qi) out.add(reply(st, x));
			}
			return datas(page(out, r, 20));
		}
		case "600738": case "600739":
			return floors(api, st, qi, aid.equals("600739"), r);
		case "600741":
			return datas(page(api.fullAvatars(api.userRows(Api.ints(st.find("themeconcern", "themeid", q), "uid"), me)), r, 20));
		case "600192": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject u : st.all("user")) {
				if (api.friend(qi, num(u, "uid")) || (api.follows(qi, num(u, "uid")) && api.follows(num(u, "uid"), qi))) {
					out.add(o("status", 1, "fuid", num(u, "uid"), "favatarimgurl", Api.avatar(u), "fusername", str(u, "username")));
				}
			}
			return datas(page(out, r, 20));
		}
		case "710001":
			return datas(list(api.follows(me, qi) ? o("uid", me, "touid", qi) : o("uid", 0, "touid", 0)));
		case "710003":
			return datas(list(st.one("articlesupport", "uid", me, "articleid", qi) != null ? o("fsuid", me, "fcpid", qi) : o("fsuid", 0, "fcpid", 0)));
		case "600641": case "600642": case "600643": case "600644": case "100016": case "100012": case "100017": case "100015":
			return people(api, st, aid, me, r);
		// groups
		case "600601": case "100501":
			return datas(page(groups(api, st, Api.ints(st.find("groupmember", "uid", me, "status", 1), "groupid"), null, aid.equals("600601"), me), r, 20));
		case "100507":
			return datas(list(o("count", st.count("group", "userid", me))));
		case "100505":
			return groupDetail(api, st, qi, me);
		case "100503": case "100504": {
			List<Integer> ids = new ArrayList<Integer>();
			for (JsonObject g : st.all("group")) {
				if (aid.equals("100503") ? word.length() > 0 && Api.contains(g, word, "name", "taglabel") : str(g, "groupid").equals(q)) ids.add(num(g, "groupid"));
			}
			return datas(page(groups(api, st, ids, null, false, me), r, 20));
		}
		case "100516": case "100517": case "100518": {
			Set<String> uids = new HashSet<String>();
			for (JsonObject m : st.find("groupmember", "groupid", q, "status", 1)) uids.add(str(m, "uid"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : st.all("chapter")) {
				if (uids.contains(str(c, "uid")) && (!aid.equals("100517") || api.follows(me, num(c, "uid")))) l.add(c);
			}
			return api.chapters(r, l, aid.equals("100518") ? "hot" : "time", true);
		}
		case "102906": {
			List<Integer> ids = new ArrayList<Integer>();
			for (JsonObject c : Store.sortDesc(new ArrayList<JsonObject>(st.all("chat")), "id")) {
				int other = num(c, "uid") == me ? num(c, "fuid") : num(c, "fuid") == me ? num(c, "uid") : 0;
				if (other > 0 && !ids.contains(other)) ids.add(other);
			}
			return datas(page(api.userRows(ids, me), r, 10));
		}
		// users and relations (older screens)
		case "1014": {
			JsonObject u = st.byId("user", qi);
			return datas(u == null ? new ArrayList<JsonObject>() : list(api.user(u, me)));
		}
		case "1024": case "1025": case "1026": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject u : st.all("user")) {
				int f = num(u, "uid");
				boolean in = aid.equals("1024") ? api.friend(qi, f) : aid.equals("1025") ? api.follows(qi, f) : api.follows(f, qi);
				if (in) {
					JsonObject self = st.byId("user", qi);
					out.add(o("status", aid.equals("1024") ? 2 : api.follows(qi, f) && api.follows(f, qi) ? 2 : 1, "uid", qi, "fuid", f,
							"avatarimgurl", str(self, "avatarimgurl"), "favatarimgurl", str(u, "avatarimgurl"), "username", str(self, "username"),
							"fusername", str(u, "username")));
				}
			}
			return datas(page(out, r, 20));
		}
		case "100013": {
			List<Integer> ids = new ArrayList<Integer>();
			for (JsonObject u : st.all("user")) {
				if (word.length() > 0 && Api.contains(u, word, "username", "socialid")) ids.add(num(u, "uid"));
			}
			return datas(page(api.userRows(ids, me), r, 50));
		}
		// albums (older screens)
		case "1008": case "10000004": {
			JsonObject c = st.byId("chapter", qi);
			return datas(c == null ? new ArrayList<JsonObject>() : list(api.chapter(c, me)));
		}
		case "1019": case "10000008":
			return datas(page(aid.equals("1019") ? oldComments(st, "comment", "chapterid", qi) : oldComments(st, "timelinecomment", "timelineid", qi), r, 20));
		case "1018": case "10000009":
			return datas(page(aid.equals("1018") ? likers(api, st, "support", "chapterid", qi, me) : likers(api, st, "timelinesupport", "timelineid", qi, me), r, 20));
		case "10181": {
			JsonObject c = st.byId("chapter", qi);
			return c == null ? fail("作品不存在") : datas(list(api.chapter(c, me)));
		}
		case "200011": case "200111":
			return api.chapters(r, st.all("chapter"), "hot", true);
		case "200012": case "10000011":
			return api.chapters(r, st.all("chapter"), "time", true);
		case "100701": case "100703": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : st.all("chapter")) {
				if (word.length() > 0 && Api.contains(c, word, "taglabel", "title")) l.add(c);
			}
			return api.chapters(r, l, aid.equals("100703") ? "hot" : "time", true);
		}
		case "101611":
			return api.chapters(r, st.find("chapter", "uid", qi), "time", true);
		case "200101": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject c : Store.sortDesc(st.find("chapter", "uid", me), "chapterid")) {
				out.add(o("indexno", num(c, "indexno"), "topcpid", num(c, "templateid"), "uid", me, "title", str(c, "title")));
			}
			return datas(page(out, r, 20));
		}
		case "102801":
			return datas(rowsWith(st.all("category"), "chimgurl", ""));
		case "1006":
			return api.version(r);
		case "101501": case "101502": case "10000091": case "10000092": case "10000093": case "10000094": {
			String held = aid.equals("101502") ? "101501" : aid.equals("10000092") ? "10000091" : aid.equals("10000094") ? "10000093" : aid;// each hot order: the same templates
			return datas(st.find("ttemplate", "aid", held));
		}
		case "1009": case "YOUR_APP_ID": {
			int max = 0;
			for (JsonObject c : st.find("chapter", "uid", me, "templateid", q)) max = Math.max(max, num(c, "indexno"));
			return datas(list(o("maxindexno", max)));
		}
		case "10000096":
			return datas(st.all("relation"));
		case "10000012": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject t : Store.sortDesc(st.find("timeline", "uid", qi > 0 ? qi : me), "timelineid")) out.add(timeline(api, st, t, me));
			return datas(page(out, r, 20));
		}
		case "10000013": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject p : Store.sortDesc(st.find("timepoint", "timelineid", q), "timepointid")) out.add(timepoint(api, st, p, me));
			return datas(page(out, r, 100));
		}
		case "10000021": {
			JsonObject p = st.byId("timepoint", qi);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (String f : str(p, "timepointresimages").split(",")) {
				if (f.trim().length() > 0) out.add(o("imgwebroot", Api.IMG, "filename", f.trim(), "userid", num(p, "uid")));
			}
			return datas(out);
		}
		case "103605": case "103606": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : st.all("audio")) {
				if (aid.equals("103605") || Api.contains(a, word, "songname", "ycname", "fcname")) l.add(a);
			}
			return datas(page(Store.sortDesc(l, aid.equals("103605") ? "hot" : "id"), r, 20));
		}
		case "200901": case "200902":
			return datas(page(rowsWith(st.find(aid.equals("200901") ? "cartoon" : "action"), "preurl", Api.IMG), r, 20));
		}
		List<JsonObject> byCategory = new ArrayList<JsonObject>();
		for (JsonObject cat : st.all("category")) {
			if (aid.equals(str(cat, "chlistaid")) || aid.equals(str(cat, "chaid"))) {
				for (JsonObject c : st.all("chapter")) {
					if (Api.contains(c, str(cat, "keyword"), "taglabel")) byCategory.add(c);
				}
				return api.chapters(r, byCategory, "time", true);
			}
		}
		return fail("unknown aid " + aid);
	}

	static List<JsonObject> rowsWith(List<JsonObject> l, String key, String value) {
		List<JsonObject> out = copy(l);
		for (JsonObject x : out) {
			if (!x.has(key)) x.addProperty(key, value);
		}
		return out;
	}

	static List<JsonObject> themes(Store st, List<JsonObject> l, int me) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		String today = now().substring(0, 10);
		for (JsonObject t : l) {
			JsonObject v = t.deepCopy();
			int n = 0;
			for (JsonObject a : st.find("article", "themeid", num(t, "themeid"))) {
				if (str(a, "addtime").startsWith(today)) n++;
			}
			v.addProperty("themetodaynum", n);
			v.addProperty("themememnum", st.count("themeconcern", "themeid", num(t, "themeid")));
			v.addProperty("themearticlenum", st.count("article", "themeid", num(t, "themeid")));
			v.addProperty("concernstatus", st.one("themeconcern", "uid", me, "themeid", num(t, "themeid")) != null ? 1 : 0);
			v.addProperty("themecoverimg", Api.IMG + "theme/" + str(t, "themecoverimg"));
			out.add(v);
		}
		return out;
	}

	static List<JsonObject> articles(Api api, Store st, List<JsonObject> l) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject a : l) {
			JsonObject v = a.deepCopy();
			JsonObject u = st.byId("user", num(a, "userid"));
			JsonObject t = st.byId("theme", num(a, "themeid"));
			int id = num(a, "articleid");
			v.addProperty("username", str(u, "username"));
			v.addProperty("avatarimgurl", u == null ? "" : Api.avatar(u));
			v.addProperty("usermale", num(u, "male"));
			v.addProperty("themetitle", str(t, "themetitle"));
			v.addProperty("articlesupportnums", st.count("articlesupport", "articleid", id));
			v.addProperty("articlereplynum", st.count("reply", "articleid", id));
			v.addProperty("imagesroot", Api.IMG + "recorder/" + num(a, "userid") + "/");
			v.addProperty("newflag", str(a, "addtime").startsWith(now().substring(0, 10)) ? 1 : 0);
			for (String k : new String[] { "articleplaynums", "goodflag", "hotflag" }) {
				if (!v.has(k)) v.addProperty(k, 0);
			}
			for (String k : new String[] { "articleimages", "articleatuids", "articleatunames" }) {
				if (!v.has(k)) v.addProperty(k, "");
			}
			out.add(v);
		}
		return out;
	}

	static JsonObject reply(Store st, JsonObject x) {
		JsonObject v = x.deepCopy();
		JsonObject u = st.byId("user", num(x, "replyuserid")), to = st.byId("user", num(x, "replytouserid"));
		JsonObject a = st.byId("article", num(x, "articleid"));
		JsonObject t = st.byId("theme", num(a, "themeid"));
		v.addProperty("replyusername", str(u, "username"));
		v.addProperty("replyavatarimgurl", u == null ? "" : Api.avatar(u));
		v.addProperty("replymale", num(u, "male"));
		v.addProperty("replytousername", str(to, "username"));
		v.addProperty("replytoavatarimgurl", to == null ? "" : Api.avatar(to));
		v.addProperty("replytomale", num(to, "male"));
		v.addProperty("articletitle", str(a, "articletitle"));
		v.addProperty("themeid", num(a, "themeid"));
		v.addProperty("themetitle", str(t, "themetitle"));
		v.addProperty("imagesroot", Api.IMG + "recorder/" + num(x, "replyuserid") + "/");
		v.addProperty("isarticle", 0);
		for (String k : new String[] { "replyimages", "replyatuids", "replyatunames" }) {
			if (!v.has(k)) v.addProperty(k, "");
		}
		return v;
	}

	/** Comment floors of an article: the article itself first (callers drop it), then each floor with its replies. */
	static JsonObject floors(Api api, Store st, int articleid, boolean up, BackendServer.Req r) {
		List<JsonObject> heads = new ArrayList<JsonObject>();
		for (JsonObject x : st.find("reply", "articleid", articleid)) {
			if (num(x, "replyid") == num(x, "replyfloorid")) heads.add(x);
		}
		Store.sortDesc(heads, "replyid");
		if (!up) java.util.Collections.reverse(heads);
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonObject a = st.byId("article", articleid);
		if (a != null && r.start() == 0) {
			JsonObject art = articles(api, st, list(a)).get(0);
			out.add(o("replyuserid", num(a, "userid"), "replyavatarimgurl", str(art, "avatarimgurl"), "addtime", str(a, "addtime"),
					"replycontent", str(a, "articlecontent"), "replyfloorid", 0, "replyimages", str(a, "articleimages"),
					"replyusername", str(art, "username"), "replyfloorindex", 1, "imagesroot", str(art, "imagesroot"),
					"replyatuids", str(a, "articleatuids"), "replyatunames", str(a, "articleatunames"), "isarticle", 1, "replyid", 0,
					"datas600732", Api.el(new ArrayList<JsonObject>())));
		}
		for (JsonObject h : Store.page(heads, Math.max(0, r.start() - (r.start() > 0 ? 1 : 0)), r.num(20))) {
			JsonObject v = reply(st, h);
			List<JsonObject> subs = new ArrayList<JsonObject>();
			for (JsonObject s : st.find("reply", "replyfloorid", num(h, "replyid"))) {
				if (num(s, "replyid") != num(h, "replyid")) subs.add(reply(st, s));
			}
			v.add("datas600732", Api.el(subs));
			out.add(v);
		}
		return datas(out);
	}

	static JsonObject people(Api api, Store st, String aid, int me, BackendServer.Req r) {
		JsonObject self = st.byId("user", me);
		// same city: the part of the address before ":" (the app stores the geocoder's "formatted_address:business")
		String city = str(self, "address").replaceAll(":.*", "");
		List<Integer> ids = new ArrayList<Integer>();
		for (JsonObject u : st.all("user")) {
			int uid = num(u, "uid");
			if (uid == me) continue;
			boolean in;
			if (aid.equals("100012") || aid.equals("600643")) in = city.length() > 0 && city.equals(str(u, "address").replaceAll(":.*", ""));
			else if (aid.equals("100015") || aid.equals("100016") || aid.equals("600642")) in = str(u, "emstatus").matches("[24]"); // 2 单身, 4 单身交友
			else in = true;
			if (in) ids.add(uid);
		}
		List<JsonObject> rows = aid.startsWith("6") ? api.fullAvatars(api.userRows(ids, me)) : api.userRows(ids, me);
		if (aid.equals("100017") || aid.equals("600644")) Store.sortDesc(rows, "chapterscount");
		return datas(page(rows, r, 10));
	}

	static List<JsonObject> groups(Api api, Store st, List<Integer> ids, double[] here, boolean full, int me) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int id : ids) {
			JsonObject g = st.byId("group", id);
			if (g == null) continue;
			JsonObject v = g.deepCopy();
			JsonObject m = st.one("groupmember", "groupid", id, "uid", me);
			int works = 0;
			for (JsonObject mm : st.find("groupmember", "groupid", id, "status", 1)) works += st.count("chapter", "uid", num(mm, "uid"));
			double[] there = Api.latLng(str(g, "address"));
			int dist = here == null || there == null ? 0 : (int) Api.distance(here, there);
			v.addProperty("memcount", st.count("groupmember", "groupid", id, "status", 1));
			v.addProperty("newworkcount", works);
			v.addProperty("roletype", m == null ? 0 : num(m, "roletype"));
			v.addProperty("distance", dist);
			v.addProperty("id", id);
			v.addProperty("coverimg", full ? Api.IMG + "group/" + id + "/" + str(g, "coverimg") : str(g, "coverimg"));
			for (String k : new String[] { "name", "coverimg", "taglabel", "address", "addressname", "description", "createtime" }) {
				v.addProperty("group" + k, str(v, k));
			}
			v.addProperty("groupdes", str(g, "description"));
			v.addProperty("jointime", str(g, "createtime"));
			out.add(v);
		}
		return out;
	}

	static JsonObject groupDetail(Api api, Store st, int id, int me) {
		List<JsonObject> gl = groups(api, st, java.util.Collections.singletonList(id), null, false, me);
		if (gl.isEmpty()) return fail("群组不存在");
		JsonObject g = gl.get(0);
		JsonObject owner = st.byId("user", num(g, "userid"));
		g.addProperty("username", str(owner, "username"));
		g.addProperty("avatarimgurl", str(owner, "avatarimgurl"));
		List<JsonObject> mem = new ArrayList<JsonObject>();
		List<JsonObject> works = new ArrayList<JsonObject>();
		for (JsonObject m : st.find("groupmember", "groupid", id, "status", 1)) {
			JsonObject u = st.byId("user", num(m, "uid"));
			if (u == null) continue;
			mem.add(o("uid", num(u, "uid"), "avatarimgurl", str(u, "avatarimgurl"), "emstatus", str(u, "emstatus"), "address", str(u, "address"),
					"username", str(u, "username"), "male", num(u, "male")));
			for (JsonObject c : st.find("chapter", "uid", num(u, "uid"))) {
				if (Api.isPublic(c)) works.add(api.chapter(c, me));
			}
		}
		g.add("datas100522", Api.el(mem));
		g.add("datas100511", Api.el(Store.sortDesc(works, "chapterid")));
		return datas(list(g));
	}

	static JsonObject timeline(Api api, Store st, JsonObject t, int me) {
		JsonObject v = t.deepCopy();
		int id = num(t, "timelineid");
		JsonObject u = st.byId("user", num(t, "uid"));
		v.addProperty("chapterid", id);
		v.addProperty("title", str(t, "timelinetitle"));
		v.addProperty("relative", str(t, "timelinerelative"));
		v.addProperty("sex", str(t, "timelinesex"));
		v.addProperty("cpublic", str(t, "timelinepublic").length() == 0 ? "0" : str(t, "timelinepublic"));
		v.addProperty("username", str(u, "username"));
		v.addProperty("avatarimgurl", str(u, "avatarimgurl"));
		v.addProperty("timepointcount", st.count("timepoint", "timelineid", id));
		v.addProperty("supportcount", st.count("timelinesupport", "timelineid", id));
		v.addProperty("supportstatus", st.one("timelinesupport", "uid", me, "timelineid", id) != null ? 1 : 0);
		v.addProperty("commentcount", st.count("timelinecomment", "timelineid", id));
		v.add("datas10000008", Api.el(oldComments(st, "timelinecomment", "timelineid", id)));
		v.add("datas10000009", Api.el(likers(api, st, "timelinesupport", "timelineid", id, me)));
		v.addProperty("shareurl", "http://www.mvshare.example/t/?i=" + id);
		for (JsonObject p : Store.sortDesc(st.find("timepoint", "timelineid", id), "timepointid")) {// the cover: the newest point that has an image
			if (str(p, "timepointimgname").length() > 0) {
				v.addProperty("imgwebroot", Api.IMG);
				v.addProperty("updateuid", num(p, "uid"));
				v.addProperty("imgname", str(p, "timepointimgname"));
				break;
			}
		}
		return v;
	}

	static JsonObject timepoint(Api api, Store st, JsonObject p, int me) {
		JsonObject v = p.deepCopy();
		v.addProperty("chapterid", num(p, "timepointid"));
		v.addProperty("title", str(p, "timepointtitle"));
		v.addProperty("sharecontent", str(p, "timepointsharecontent"));
		v.addProperty("imgname", str(p, "timepointimgname"));
		v.addProperty("imgwebroot", Api.IMG);
		return v;
	}

	// ---------------------------------------------------------------- goperate.json by domethod

	static Object goperate(Api api, Store st, String m, BackendServer.Req r) {
		// the v2 senders carry their text as its UTF-8 bytes, one byte per char: such a value is read as UTF-8; the /v20/ senders' text and others stay
		for (Map.Entry<String, String> e : r.p.entrySet()) {
			try {
				if (!r.path.contains("/v20/") && StandardCharsets.ISO_8859_1.newEncoder().canEncode(e.getValue())) e.setValue(StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(e.getValue().getBytes(StandardCharsets.ISO_8859_1))).toString());
			} catch (CharacterCodingException x) {
			}
		}
		int me = api.loginuid(r);
		int uid = r.i("uid"), fuid = r.i("fuid"), type = r.i("type");
		switch (m) {
		case "support": {
			if (st.byId("user", uid) == null) return fail("请先登录");
			JsonObject c = st.byId("chapter", r.i("cpid"));
			if (c == null) return fail("作品不存在");
			boolean has = st.one("support", "uid", uid, "chapterid", r.i("cpid")) != null;
			if (type == 1 && !has) {
				st.add("support", o("uid", uid, "chapterid", r.i("cpid"), "addtime", now()));
				api.notice(3, 0, uid, num(c, "uid"), r.i("cpid"), "赞了您的作品");
			} else if (type == 2 && has) {
				st.remove("support", "uid", uid, "chapterid", r.i("cpid"));
			} else {
				return fail(has ? "已经赞过了" : "还没有赞过");
			}
			return withPaths(ok(""));
		}
		case "comment": {
			JsonObject c = st.byId("chapter", r.i("cpid"));
			if (st.byId("user", uid) == null || c == null) return fail("评论失败");
			if (r.s("content").trim().length() == 0) return fail("评论内容不能为空");
			st.add("comment", o("uid", uid, "touid", fuid, "chapterid", r.i("cpid"), "content", r.s("content"), "addtime", now()));
			api.notice(2, 0, uid, fuid > 0 ? fuid : num(c, "uid"), r.i("cpid"), r.s("content"));
			return withPaths(ok("评论成功"));
		}
		case "fans":
			return withPaths(api.concern(uid, fuid, type == 1));
		case "friends": {
			if (st.byId("user", uid) == null || st.byId("user", fuid) == null || uid == fuid) return fail("操作失败");
			if (type == 2) {
				int n = st.remove("friend", "uid", uid, "fuid", fuid) + st.remove("friend", "uid", fuid, "fuid", uid);
				return n > 0 ? ok("已删除") : fail("还不是好友");
			}
			JsonObject theirs = st.one("friend", "uid", fuid, "fuid", uid);
			if (theirs != null) {
				theirs.addProperty("status", 1);
				return ok("已添加好友");
			}
			if (st.one("friend", "uid", uid, "fuid", fuid) != null) return fail("已经发送过请求");
			st.add("friend", o("uid", uid, "fuid", fuid, "status", 0, "addtime", now()));
			api.notice(7, 201, uid, fuid, 0, "请求加您为好友");
			return ok("已发送好友请求");
		}
		case "group":
			return group(api, st, r, me);
		case "groupnearby": {
			double[] here = Api.latLng(r.s("address"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject g : groups(api, st, Api.ints(st.all("group"), "groupid"), here, r.path.contains("v20"), me)) {
				if (here != null && Api.latLng(str(g, "address")) != null && num(g, "distance") <= Math.max(r.i("range"), 1)) l.add(g);
			}
			Store.sortDesc(l, "distance");
			java.util.Collections.reverse(l);
			return datas(page(l, r, 20));
		}
		case "user": case "upuseraddress": {
			if (m.equals("upuseraddress")) {
				JsonObject u = st.byId("user", me);
				if (u == null) return fail("用户不存在");
				// the geocoder found no city there (no fix, open sea): nothing is taken, and SearchManShow reads the empty answer as a failed fix
				if (r.s("adderssname").replaceAll(":.*", "").length() == 0) return new byte[0];
				u.addProperty("laddress", r.s("address"));
				if (r.s("adderssname").length() > 0) u.addProperty("address", r.s("adderssname"));
				return ok("");
			}
			return api.updateUser(r);
		}
		case "usernearby": case "usersearch": {
			double[] here = Api.latLng(r.s("address"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject u : st.all("user")) {
				int id = num(u, "uid");
				if (id == me) continue;
				if (m.equals("usersearch")) {
					if ((!r.s("male").matches("0?") && !r.s("male").equals(str(u, "male"))) || (!r.s("emstatus").matches("0?") && !r.s("emstatus").equals(str(u, "emstatus")))
							|| (r.s("keyword").length() > 0 && !Api.contains(u, r.s("keyword"), "username", "socialid"))) continue;
					rows.add(api.userRow(id, me));
				} else {
					double[] there = Api.latLng(str(u, "laddress"));
					if (here == null || there == null || Api.distance(here, there) > Math.max(r.i("range"), 1)) continue;
					JsonObject row = api.userRow(id, me);
					row.addProperty("distance", (int) Api.distance(here, there));
					rows.add(row);
				}
			}
			return datas(page(api.fullAvatars(rows), r, 10));
		}
		case "register": {
			String sid = r.s("socialid");
			if (sid.length() == 0 || r.s("userpwd").length() == 0) return fail("账号和密码不能为空");
			if (st.one("user", "socialid", sid) != null) return fail("该账号已被注册");
			return api.oldUser(api.newUser("socialid", sid, "username", r.s("username"), "userpwd", Api.hash(r.s("userpwd"))));
		}
		case "login": {
			JsonObject u = st.one("user", "socialid", r.s("socialid"));
			if (u == null || !str(u, "userpwd").equalsIgnoreCase(Api.hash(r.s("password", "userpwd")))) return fail("账号或密码错误");
			return api.oldUser(u);
		}
		case "loginbyqq": case "loginbysinawb": {
			String key = m.equals("loginbyqq") ? "qqbindid" : "sinawbbindid";
			if (r.s(key).length() == 0) return fail("参数错误");
			JsonObject u = st.one("user", key, r.s(key));
			return api.oldUser(u != null ? u : api.newUser(key, r.s(key)));
		}
		case "bindqq": case "bindsinawb": {
			String key = m.equals("bindqq") ? "qqbindid" : "sinawbbindid";
			JsonObject u = st.byId("user", me);
			JsonObject other = st.one("user", key, r.s(key));
			if (u == null || r.s(key).length() == 0 || (other != null && other != u)) return fail("绑定失败");
			u.addProperty(key, r.s(key));
			return ok("绑定成功");
		}
		case "resetpwdbyuid": {
			JsonObject u = st.byId("user", uid);
			if (u == null || r.s("userpwd").length() == 0) return fail("修改失败");
			u.addProperty("userpwd", Api.hash(r.s("userpwd")));
			return o("code", 1, "msg", "修改成功", "affected", 1);
		}
		case "editlrc": {
			JsonObject c = st.byId("chapter", r.i("chapterid"));
			if (c == null || num(c, "uid") != r.i("userid")) return fail("只能修改自己作品的歌词");
			String song = str(c, "songfilename");
			String name = song.split("\\.")[0] + ".lrc";
			st.files.put("jmcomicv2/musicfiles/" + name, r.s("lrccontent").getBytes(java.nio.charset.StandardCharsets.UTF_8));
			c.addProperty("lrcfilename", name);
			c.addProperty("lrceditstatus", 1);
			return ok("歌词已保存");
		}
		case "invitesomeone":
			return api.invite(me, r.s("invitecode"));
		case "sharesomething": {
			JsonObject t = st.one("timeline", "sharecode", r.s("sharecode"));
			if (t == null || st.byId("user", me) == null) return fail("共享码无效");
			if (st.one("timelineowner", "uid", me, "timelineid", num(t, "timelineid")) != null || num(t, "uid") == me) return fail("已经拥有该轨迹");
			st.add("timelineowner", o("uid", me, "timelineid", num(t, "timelineid")));
			return ok("已加入");
		}
		case "getsharecode": {
			JsonObject t = st.byId("timeline", r.i("timelineid"));
			if (t == null || num(t, "uid") != me) return fail("只有创建者可以共享");
			if (str(t, "sharecode").length() == 0) t.addProperty("sharecode", Api.md5("share-" + num(t, "timelineid")).substring(0, 8));
			return o("code", 1, "msg", "", "sharecode", str(t, "sharecode"));
		}
		case "getexportinfo": {
			int who = r.i("userid");
			JsonObject ex = st.one("export", "uid", who, "chapterid", r.i("chapterid"));
			JsonObject u = st.byId("user", who);
			if (u == null) return fail("请先登录");
			return o("code", 1, "msg", "", "uid", who, "chapterid", r.i("chapterid"), "exportreadystate", Api.ready(ex),
					"allow", 1, "spendnum", Api.EXPORT_COST, "exporturl", str(ex, "vediourl"), "wealth", num(u, "wealth"));
		}
		case "applyexport":
			return api.export(r.i("userid"), r.i("chapterid"), false);
		case "getwealth": {
			JsonObject u = st.byId("user", me);
			return u == null ? fail("用户不存在") : o("code", 1, "msg", "", "wealth", num(u, "wealth"));
		}
		case "advice":
			if (r.s("content").trim().length() == 0) return fail("请填写意见");
			st.add("advice", o("uid", r.i("userid"), "content", r.s("content"), "contact", r.s("contact"), "addtime", now()));
			return ok("感谢您的反馈");
		case "report":
			st.add("report", o("ruid", r.i("ruid"), "bruid", r.i("bruid"), "brcid", r.i("brcid"), "content", r.s("content"), "addtime", now()));
			return ok("举报成功");
		case "updatechapter": {
			JsonObject c = st.byId("chapter", r.i("chapterid"));
			if (c == null) return fail("作品不存在");
			c.addProperty("title", r.s("title"));
			c.addProperty("sharecontent", r.s("describe"));
			c.addProperty("cpublic", r.s("cpublic"));
			return ok("修改成功");
		}
		case "deletemsg":
			return st.remove("notice", "id", r.i("msgid")) > 0 ? ok("") : fail("消息不存在");
		case "getpushmsg": {
			List<JsonObject> l = st.find("notice", "touid", me, "delivered", 0);
			return datas(l);
		}
		}
		return fail("unknown domethod " + m);
	}

	static JsonObject withPaths(JsonObject a) {
		a.add("paths", o("userimgpath", Api.USERIMG));
		return a;
	}

	/** domethod=group: 2 invite, 3 apply, 5/6 answer an application/invitation, 7 dismiss, 8 quit or remove. */
	static JsonObject group(Api api, Store st, BackendServer.Req r, int me) {
		int gid = r.i("groupid"), target = r.i("userid");
		JsonObject g = st.byId("group", gid);
		if (g == null || st.byId("user", me) == null) return fail("群组不存在");
		boolean owner = num(g, "userid") == me;
		JsonObject mine = st.one("groupmember", "groupid", gid, "uid", me);
		switch (r.i("type")) {
		case 2:
			if (mine == null || num(mine, "status") != 1) return fail("只有成员可以邀请");
			if (st.one("groupmember", "groupid", gid, "uid", target) != null || st.byId("user", target) == null) return fail("对方已在群中");
			st.add("groupmember", o("groupid", gid, "uid", target, "roletype", 0, "status", 0, "by", "invite", "jointime", now()));
			groupNotice(api, g, 101, me, target, "邀请您加入");
			return ok("邀请已发送");
		case 3:
			// a pending invitation is not membership: the invited user may still apply
			if (mine != null && (num(mine, "status") == 1 || str(mine, "by").equals("apply"))) return fail("已经在群中");
			if (mine == null) st.add("groupmember", o("groupid", gid, "uid", me, "roletype", 0, "status", 0, "by", "apply", "jointime", now()));
			else mine.addProperty("by", "apply");
			groupNotice(api, g, 102, me, num(g, "userid"), "申请加入");
			return ok("申请已发送");
		case 5: case 6: {
			// 6: the invited user (me) answers; 5: the owner answers target's application
			JsonObject m = r.i("type") == 6 ? mine : owner ? st.one("groupmember", "groupid", gid, "uid", target) : null;
			if (m == null || num(m, "status") != 0) return fail("没有待处理的请求");
			if (r.s("accept", "agree").equals("1")) m.addProperty("status", 1);
			else st.all("groupmember").remove(m);
			return ok("");
		}
		case 7:
			if (!owner) return fail("只有群主可以解散");
			st.remove("group", "groupid", gid);
			st.remove("groupmember", "groupid", gid);
			return ok("已解散");
		case 8:
			if (target == me) {
				if (owner) return fail("群主不能退出");
				return st.remove("groupmember", "groupid", gid, "uid", me) > 0 ? ok("已退出") : fail("不在群中");
			}
			if (!owner) return fail("只有群主可以移除成员");
			return st.remove("groupmember", "groupid", gid, "uid", target) > 0 ? ok("已移除") : fail("不在群中");
		}
		return fail("unknown group type");
	}

	/** The group notice (type 5) that the older message screen shows with its buttons: 101 invites to, 102 applies for the group. */
	static void groupNotice(Api api, JsonObject g, int action, int from, int to, String content) {
		JsonObject n = api.notice(5, action, from, to, 0, content);
		if (n == null) return;
		n.addProperty("groupid", num(g, "groupid"));
		n.addProperty("groupname", str(g, "name"));
	}

	/** generalupload.json: create (type 1) or edit (type 2) a group; the text values come URL-encoded. */
	static JsonObject groupSave(Api api, Store st, BackendServer.Req r) throws Exception {
		int me = r.i("loginuid");
		if (st.byId("user", me) == null) return fail("请先登录");
		JsonObject g;
		if (r.i("type") == 2) {
			g = st.byId("group", r.i("groupid"));
			if (g == null || num(g, "userid") != me) return fail("只有群主可以修改");
		} else {
			if (st.count("group", "userid", me) >= 2) return fail("每人最多创建两个群");
			if (dec(r.s("groupname")).trim().length() == 0) return fail("群名称不能为空");
			g = st.add("group", o("userid", me, "createtime", now()));
			st.add("groupmember", o("groupid", num(g, "groupid"), "uid", me, "roletype", 2, "status", 1, "jointime", now()));
		}
		String[][] map = { { "groupname", "name" }, { "grouptaglabel", "taglabel" }, { "groupaddress", "address" },
				{ "groupaddressname", "addressname" }, { "groupdes", "description" } };
		for (String[] kv : map) {
			if (r.p.containsKey(kv[0])) g.addProperty(kv[1], dec(r.s(kv[0])));
		}
		BackendServer.Part f = r.file();
		if (f != null) {
			String name = "g" + num(g, "groupid") + "_" + st.files.size() + ".png";
			st.files.put("jmcomicv2/group/" + num(g, "groupid") + "/" + name, f.data);
			g.addProperty("coverimg", name);
		}
		return datas(list(o("groupid", num(g, "groupid"))));
	}

	// ---------------------------------------------------------------- generalmanage.json by type

	static JsonObject general(Api api, Store st, int type, BackendServer.Req r) {
		int me = r.i("loginuid", "userid", "themereportuid");
		JsonObject u = st.byId("user", me);
		if (u == null && type != 9997) return fail("请先登录");
		JsonObject line = st.byId("timeline", r.i("timelineid", "id"));
		JsonObject point = st.byId("timepoint", r.i("timepointid", "id"));
		boolean lineMine = line != null && num(line, "uid") == me;
		boolean pointMine = point != null && num(point, "uid") == me;
		switch (type) {
		case 100:
			return api.store(r, "jmcomicv2/recorder/" + me + "/" + r.s("resfilename"));
		case 101:
			return o("code", 1, "msg", "", "exist", st.files.containsKey("jmcomicv2/recorder/" + me + "/" + r.s("resfilename")) ? 1 : 0);
		case 200: {
			if (r.s("timelinetitle", "title").trim().length() == 0) return fail("标题不能为空");
			JsonObject t = st.add("timeline", o("uid", me, "timelinetitle", r.s("timelinetitle", "title"), "timelinerelative", r.s("timelinerelative", "relative"),
					"timelinesex", r.s("timelinesex", "sex"), "timelinetpl", r.s("timelinetpl", "tpl"), "timelinepublic", "0", "addtime", now()));
			return o("code", 1, "msg", "创建成功", "timelineid", num(t, "timelineid"));
		}
		case 201:
			if (!lineMine) return fail("只能修改自己的轨迹");
			for (String k : new String[] { "title", "relative", "sex", "public", "tpl" }) {
				if (r.p.containsKey(k) || r.p.containsKey("timeline" + k)) line.addProperty("timeline" + k, r.s(k, "timeline" + k));
			}
			return ok("修改成功");
		case 202:
			if (!lineMine) return fail("只能删除自己的轨迹");
			st.remove("timeline", "timelineid", num(line, "timelineid"));
			st.remove("timepoint", "timelineid", num(line, "timelineid"));
			return ok("删除成功");
		case 204: {
			JsonObject t = st.add("timeline", o("uid", me, "timelinetitle", r.s("timelinetitle"), "timelinerelative", r.s("timelinerelative"),
					"timelinesex", r.s("timelinesex"), "timelinetpl", r.s("timelinetpl"), "timelinepublic", "0", "addtime", now()));
			for (String id : r.s("timelinecombineids").split(",")) {
				JsonObject old = st.byId("timeline", id.trim());
				if (old == null || num(old, "uid") != me) continue;
				for (JsonObject p : st.find("timepoint", "timelineid", id.trim())) p.addProperty("timelineid", num(t, "timelineid"));
				st.remove("timeline", "timelineid", id.trim());
			}
			return o("code", 1, "msg", "合并成功", "timelineid", num(t, "timelineid"));
		}
		case 300: {
			if (!lineMine && st.one("timelineowner", "uid", me, "timelineid", r.i("timelineid")) == null) return fail("轨迹不存在");
			JsonObject p = o("uid", me, "addtime", now());
			for (String k : r.p.keySet()) {
				if (k.startsWith("timepoint") || k.equals("timelineid")) p.addProperty(k, r.p.get(k));
			}
			st.add("timepoint", p);
			return o("code", 1, "msg", "上传成功", "timepointid", num(p, "timepointid"), "shareurl", "http://www.mvshare.example/p/?i=" + num(p, "timepointid"),
					"imagename", r.s("timepointimgname"));
		}
		case 301:
		case 305:
			if (!pointMine) return fail("只能修改自己的时间点");
			for (String k : r.p.keySet()) {
				if (k.startsWith("timepoint") && !k.equals("timepointid")) point.addProperty(k, r.p.get(k));
			}
			return ok("修改成功");
		case 302:
			if (!pointMine) return fail("只能删除自己的时间点");
			st.remove("timepoint", "timepointid", num(point, "timepointid"));
			return ok("删除成功");
		case 400:
		case 401: {
			if (line == null) return fail("轨迹不存在");
			boolean has = st.one("timelinesupport", "uid", me, "timelineid", num(line, "timelineid")) != null;
			if ((type == 400) == has) return fail(has ? "已经赞过了" : "还没有赞过");
			if (has) st.remove("timelinesupport", "uid", me, "timelineid", num(line, "timelineid"));
			else st.add("timelinesupport", o("uid", me, "timelineid", num(line, "timelineid"), "addtime", now()));
			return withPaths(ok(""));
		}
		case 402:
			if (line == null || r.s("comcontent").trim().length() == 0) return fail("评论失败");
			st.add("timelinecomment", o("uid", me, "timelineid", num(line, "timelineid"), "content", r.s("comcontent"), "touid", r.i("comtouid"), "addtime", now()));
			return withPaths(ok("评论成功"));
		case 1021:
			return api.updateUser(r);
		case 2011: {
			JsonObject t = st.byId("theme", r.i("themeid"));
			if (t == null) return fail("主题不存在");
			if (r.s("themeartitle").trim().length() == 0 && r.s("themearcontent").trim().length() == 0) return fail("内容不能为空");
			st.add("article", o("themeid", r.i("themeid"), "userid", me, "articletitle", r.s("themeartitle"), "articlecontent", r.s("themearcontent"),
					"articleimages", r.s("themearimgs"), "articleatuids", r.s("themereplyatuids"), "articleatunames", r.s("themereplyatunames"),
					"addtime", now(), "goodflag", 0, "hotflag", 0, "articleplaynums", 0));
			return ok("发布成功");
		}
		case 2013: {
			JsonObject a = st.byId("article", r.i("themearid"));
			if (a == null || num(a, "userid") != me) return fail("只能删除自己的帖子");
			st.remove("article", "articleid", r.i("themearid"));
			st.remove("reply", "articleid", r.i("themearid"));
			return ok("删除成功");
		}
		case 2021: {
			JsonObject a = st.byId("article", r.i("themearid"));
			if (a == null) return fail("帖子不存在");
			if (r.s("themereplycontent").trim().length() == 0) return fail("回复内容不能为空");
			JsonObject floor = st.byId("reply", r.i("themereplyfloorid"));
			JsonObject x = st.add("reply", o("articleid", r.i("themearid"), "replyuserid", me, "replycontent", r.s("themereplycontent"),
					"replytouserid", floor == null ? num(a, "userid") : num(floor, "replyuserid"), "addtime", now()));
			int floorid = floor == null ? num(x, "replyid") : num(floor, "replyid");
			x.addProperty("replyfloorid", floorid);
			int index = 1;
			for (JsonObject h : st.find("reply", "articleid", r.i("themearid"))) {
				if (num(h, "replyid") == num(h, "replyfloorid")) index++;
			}
			if (floor == null) x.addProperty("replyfloorindex", index);
			return o("code", 1, "msg", "回复成功", "newid", num(x, "replyid"), "addtime", str(x, "addtime"), "replyfloorid", floorid,
					"replyfloorindex", floor == null ? index : num(floor, "replyfloorindex"));
		}
		case 2023: {
			JsonObject x = st.byId("reply", r.i("themereplyid"));
			if (x == null || num(x, "replyuserid") != me) return fail("只能删除自己的回复");
			st.remove("reply", "replyid", r.i("themereplyid"));
			if (num(x, "replyfloorid") == num(x, "replyid")) st.remove("reply", "replyfloorid", num(x, "replyid"));
			return ok("删除成功");
		}
		case 2041:
		case 2042: {
			if (st.byId("theme", r.i("themeid")) == null) return fail("主题不存在");
			boolean has = st.one("themeconcern", "uid", me, "themeid", r.i("themeid")) != null;
			if ((type == 2041) == has) return fail(has ? "已经关注了" : "还没有关注");
			if (has) st.remove("themeconcern", "uid", me, "themeid", r.i("themeid"));
			else st.add("themeconcern", o("uid", me, "themeid", r.i("themeid"), "addtime", now()));
			return ok(has ? "已取消关注" : "关注成功");
		}
		case 2046:
			if (r.s("themereportcontent").length() == 0) return fail("请选择举报原因");
			st.add("report", o("ruid", r.i("themereportuid"), "bruid", r.i("themebereportuid"), "replyid", r.i("themereplyid"),
					"content", r.s("themereportcontent"), "addtime", now()));
			return ok("举报成功");
		case 9997: {
			List<JsonObject> out = new ArrayList<JsonObject>();
			String kw = r.s("keywords");
			for (JsonObject a : st.all("audio")) {
				String song = str(a, "songfilename");
				byte[] lrc = st.files.get("jmcomicv2/musicfiles/" + (song.contains(".mp3") ? song.substring(0, song.indexOf(".mp3")) : song) + ".lrc");
				if (lrc != null && kw.length() > 0 && Api.contains(a, kw, "songname", "ycname")) {
					out.add(o("lrccontent", new String(lrc, java.nio.charset.StandardCharsets.UTF_8), "songname", str(a, "songname")));
				}
			}
			return datas(page(out, r, 20));
		}
		}
		return fail("unknown type " + type);
	}

	// ---------------------------------------------------------------- Unicom phone-bill package

	/**
	 * The Unicom proxy's actions ({code: String, "0000" = done, message}) and the account's record of
	 * them (UnicomVipAction_*, {code, msg}). SMS codes are four digits kept in the store (no SMS leaves
	 * this machine). Phone billing is not available here, so an order is never placed: "order" never
	 * answers "0000", no number is subscribed, and nothing grants VIP.
	 */
	static JsonObject unicom(Store st, String a, BackendServer.Req r, JsonObject u) {
		String mobile = r.s("mobile");
		boolean ordered = st.one("unicomorder", "mobile", mobile) != null;
		if (a.startsWith("UnicomVipAction_")) {
			if (u == null) return fail("请先登录");
			if (a.endsWith("openVip")) {
				if (!ordered) return fail("该号码没有订购记录");
				st.remove("unicomvip", "mobile", mobile);
				st.add("unicomvip", o("uid", num(u, "uid"), "mobile", mobile, "orderflag", 1, "ordertime", now()));
				return ok("已开通");
			}
			JsonObject v = st.one("unicomvip", "uid", num(u, "uid"), "mobile", mobile, "orderflag", 1);
			if (v == null) return fail("没有该号码的包月记录");
			v.addProperty("orderflag", 0);
			v.addProperty("canceltime", now());
			return ok("已退订");
		}
		if (!mobile.matches("1\\d{10}")) return o("code", "1001", "message", "手机号码格式不正确");
		String purpose = a.contains("Unsubscribe") || a.endsWith("unsubscribe") ? "unsubscribe" : "order";
		if (a.contains("send")) {
			if (purpose.equals("order") == ordered) return o("code", "1003", "message", ordered ? "该号码已订购" : "该号码没有订购");
			st.remove("smscode", "mobile", mobile, "purpose", purpose);
			st.add("smscode", o("mobile", mobile, "purpose", purpose, "code", String.format("%04d", new java.util.Random().nextInt(10000)), "addtime", now()));
			return o("code", "0000", "message", "验证码已生成");
		}
		if (r.s("code").length() == 0 || st.remove("smscode", "mobile", mobile, "purpose", purpose, "code", r.s("code")) == 0) {
			return o("code", "1002", "message", "验证码错误");
		}
		if (purpose.equals("order")) return o("code", "1004", "message", "话费支付不可用，订购失败");
		st.remove("unicomorder", "mobile", mobile);
		return o("code", "0000", "message", "退订成功");
	}
}
