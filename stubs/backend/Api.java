/*
 * Stand-in for the album backend's operations (which can't be had). Answers are computed from
 * the request and the Store, in the JSON shapes the app's callers parse: {code, msg, data|datas,
 * paths}, code 0 meaning failure. Families, each a table of names -> handlers:
 *  - JMApi actions (.../JMApi/<Action>, from Util.GetRightUrl2 and com_norrorix_Server/JMApi/...),
 *    and the Unicom proxy's (InterFaces.UnicomURL, same path form; LegacyApi.unicom);
 *  - jmcomicv1-3 / v20 appclient data_infos.json (by aid), goperate.json (by domethod),
 *    generalmanage.json (by type), generalupload.json, apk/check_version.json, alipay*sign.jsp;
 *  - v1 user/comic/recorder operations of the older code;
 *  - the upload URLs that UploadApiAction_getApis hands out (AlbumServer/upload/<name>);
 *  - GET of any stored file (uploads, unpacked album zips, seed files).
 * Purchases stay unpaid: no coins, VIP or paid resource is ever granted here.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Api {

	public static final String API = "http://api.albumstore.example:8080/AlbumServer/JMApi/";
	public static final String UPLOAD = "http://api.albumstore.example:8080/AlbumServer/upload/";
	public static final String IMG = "http://img.albumstore.example/jmcomicv2/";
	public static final String USERIMG = IMG + "user/";
	public static final String SERVERIP = "127.0.0.1";
	/** The app's password hash: MD5 of this prefix and the password (oauth/UpdatePasswordActivity). */
	static final String SALT = "PASSWORD_SALT_PLACEHOLDER";
	/** Coins one export costs. */
	static final int EXPORT_COST = 20;

	private final Store st;

	public Api(Store st) {
		this.st = st;
		for (JsonObject im : st.all("image")) {
			st.files.put(Store.str(im, "path"), png(Store.str(im, "path").hashCode()));
		}
		// A template's sound effect (SoundEffectRead): half a second of a tone.
		for (JsonObject so : st.all("sound")) {
			st.files.put(Store.str(so, "path"), wav(Store.str(so, "path").hashCode()));
		}
		// A seed song's file (musicfiles/<songfilename>): the same generated tone.
		for (JsonObject au : st.all("audio")) {
			st.files.put("jmcomicv2/musicfiles/" + Store.str(au, "songfilename"), wav(Store.str(au, "songfilename").hashCode()));
		}
		st.files.put("app/comics/moban/update2.zip", zip("version.txt", st.files.get("jmcomicv2/comics/moban/version2.so")));
		// An animated sticker's package: <name>/data.so and its frame, the face image.
		for (JsonObject un : st.find("unit", "maintype", 3)) {
			String face = Store.str(un, "faceimage"), name = face.replaceAll("\\..*", ""), dir = "jmcomicv2/unit/mlabel/";
			st.files.put("jmcomicv2/" + Store.str(un, "path"), zip(name + "/data.so", st.files.get(dir + name + "/data.so"), name + "/" + face, st.files.get(dir + face)));
		}
	}

	/** Routes one request; returns a JsonObject answer, file bytes, or null (404). */
	public Object handle(BackendServer.Req r) throws Exception {
		String path = r.path;
		int j = path.indexOf("JMApi/");
		if (j >= 0) {
			return action(path.substring(j + 6).replace("?", ""), r);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.contains("AlbumServer/upload/")) {
			return upload(name, r);
		}
		if (path.contains("/v1/")) {
			JsonObject v1 = v1(name, r);
			if (v1 != null) {
				return v1;
			}
		}
		if (name.equals("data_infos.json")) {
			return dataInfos(r.s("aid"), r);
		} else if (name.equals("goperate.json")) {
			return goperate(r.s("domethod"), r);
		} else if (name.equals("generalmanage.json")) {
			return general(r.i("type"), r);
		} else if (name.equals("generalupload.json")) {
			return groupSave(r);
		} else if (name.equals("check_version.json")) {
			return version(r);
		} else if (name.equals("alipaysign.jsp") || name.equals("alipayhotsign.jsp") || name.equals("alipayvipsign.jsp")) {
			return sign(r);
		}
		if (path.equals("geocoder")) {
			return Geocoder.answer(st, r);
		}
		if (name.equals("SoundEffectRead")) {
			return st.files.get("jmcomicv2/effect/" + r.s("filename"));
		}
		byte[] f = st.files.get(path);
		if (f == null && path.startsWith("AlbumServer/")) {
			f = st.files.get(path.substring(12));
		} else if (f == null && path.startsWith("recorder/")) {// an album's files on :8890
			f = st.files.get("jmcomicv2/" + path);
		}
		return f;
	}

	// ---------------------------------------------------------------- JSON helpers

	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			j.add((String) kv[i], el(kv[i + 1]));
		}
		return j;
	}

	static JsonElement el(Object v) {
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		if (v instanceof List) {
			JsonArray a = new JsonArray();
			for (Object x : (List<?>) v) a.add(el(x));
			return a;
		}
		return new JsonPrimitive(v == null ? "" : String.valueOf(v));
	}

	static JsonObject ok(String msg) {
		return o("code", 1, "msg", msg);
	}

	static JsonObject fail(String msg) {
		return o("code", 0, "msg", msg, "msginfo", msg);
	}

	/** New-API list answer. */
	static JsonObject data(List<JsonObject> l) {
		return o("code", 1, "msg", "", "serverip", SERVERIP, "serverport", BackendServer.CHAT_PORT, "data", l);
	}

	/** Older list answer, with the URL prefixes its callers join to names. */
	static JsonObject datas(List<JsonObject> l) {
		return o("code", 1, "msg", "", "paths", paths(), "datas", l);
	}

	static JsonObject paths() {
		return o("userimgpath", USERIMG, "comicpath", IMG + "moban/", "recorderfullpath", IMG + "recorder/",
				"groupimagepath", IMG + "group/", "adpath", IMG + "ad/", "channelimgpath", IMG + "channel/",
				"downpath", IMG + "apk/", "serverip", SERVERIP, "serverport", BackendServer.CHAT_PORT);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hash(String pwd) {
		return md5(SALT + pwd);
	}

	/** Copies the request parameters named onto a record. */
	static void put(JsonObject rec, BackendServer.Req r, String... keys) {
		for (String k : keys) {
			if (r.p.containsKey(k)) {
				rec.addProperty(k, r.p.get(k));
			}
		}
	}

	static List<JsonObject> list(JsonObject... a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject x : a) {
			if (x != null) l.add(x);
		}
		return l;
	}

	static boolean contains(JsonObject r, String word, String... fields) {
		for (String f : fields) {
			if (Store.str(r, f).contains(word)) return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- views

	int loginuid(BackendServer.Req r) {
		return r.i("loginuid", "login_uid");
	}

	boolean follows(int a, int b) {
		return st.one("concern", "uid", a, "touid", b) != null;
	}

	/** A user as its callers read it, seen by viewer (the password hash only for the user itself). */
	JsonObject user(JsonObject u, int viewer) {
		JsonObject v = u.deepCopy();
		int uid = Store.num(u, "uid");
		if (viewer != uid) v.remove("userpwd");
		for (String k : new String[] { "userpwd", "socialid", "username", "avatarimgurl", "qqbindid", "wxbindid", "sinawbbindid",
				"birthday", "emstatus", "usay", "address", "useremail", "mobile" }) {
			if (!v.has(k) && !(k.equals("userpwd") && viewer != uid)) v.addProperty(k, "");
		}
		if (!v.has("male")) v.addProperty("male", 1);
		if (!v.has("wealth")) v.addProperty("wealth", 0);
		v.addProperty("fileprefix", USERIMG);
		v.addProperty("followscount", st.count("concern", "uid", uid));
		v.addProperty("fanscount", st.count("concern", "touid", uid));
		int albums = 0;
		for (JsonObject c : st.find("chapter", "uid", uid)) {
			if (visible(c, viewer)) albums++;
		}
		v.addProperty("chapterscount", albums);
		v.addProperty("chaptercount", albums);
		v.addProperty("friendscount", st.count("friend", "uid", uid, "status", 1) + st.count("friend", "fuid", uid, "status", 1));
		v.addProperty("timelinecount", st.count("timeline", "uid", uid));
		v.addProperty("concernstatus", follows(viewer, uid) ? 1 : 0);
		v.addProperty("fansstatus", follows(viewer, uid) ? (follows(uid, viewer) ? 2 : 1) : 0);
		v.addProperty("friendsstatus", friend(viewer, uid) ? 2 : st.one("friend", "uid", viewer, "fuid", uid) != null ? 1 : 0);
		v.addProperty("fullheadphotopath", avatar(u));
		v.addProperty("distance", 0);
		v.addProperty("faddressname", Store.str(u, "address"));
		return v;
	}

	static String avatar(JsonObject u) {
		String a = Store.str(u, "avatarimgurl");
		return a.startsWith("http") ? a : USERIMG + Store.num(u, "uid") + "/" + a;
	}

	boolean friend(int a, int b) {
		return st.one("friend", "uid", a, "fuid", b, "status", 1) != null || st.one("friend", "uid", b, "fuid", a, "status", 1) != null;
	}

	/** Short user row of the lists (likers, fans, follows, members, search). */
	JsonObject userRow(int uid, int viewer) {
		JsonObject u = st.byId("user", uid);
		if (u == null) return null;
		JsonObject v = user(u, viewer);
		v.remove("userpwd");
		v.addProperty("fuid", uid);
		v.addProperty("fusername", Store.str(u, "username"));
		v.addProperty("favatarimgurl", Store.str(u, "avatarimgurl"));
		v.addProperty("faddress", Store.str(u, "address"));
		v.addProperty("fsocialid", Store.str(u, "socialid"));
		v.addProperty("fusay", Store.str(u, "usay"));
		v.addProperty("fsusername", Store.str(u, "username"));
		v.addProperty("befanstatus", follows(uid, viewer) ? 1 : 0);
		return v;
	}

	List<JsonObject> userRows(List<Integer> uids, int viewer) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (int uid : uids) {
			JsonObject row = userRow(uid, viewer);
			if (row != null) l.add(row);
		}
		return l;
	}

	/** The v20 lists give the avatar as a full URL (prefix, uid, "/", name). */
	List<JsonObject> fullAvatars(List<JsonObject> rows) {
		for (JsonObject row : rows) {
			row.addProperty("avatarimgurl", avatar(st.byId("user", Store.num(row, "uid"))));
		}
		return rows;
	}

	static List<Integer> ints(List<JsonObject> l, String f) {
		List<Integer> out = new ArrayList<Integer>();
		for (JsonObject r : l) out.add(Store.num(r, f));
		return out;
	}

	static boolean isPublic(JsonObject c) {
		return Store.str(c, "cpublic").contains("0");
	}

	/** Whether viewer may see the album: a public one, or any of the viewer's own. */
	static boolean visible(JsonObject c, int viewer) {
		return isPublic(c) || Store.num(c, "uid") == viewer;
	}

	/** An album as the new (Home2Json) and old (HomeJSON) parsers read it, seen by viewer. */
	JsonObject chapter(JsonObject c, int viewer) {
		JsonObject v = c.deepCopy();
		int id = Store.num(c, "chapterid"), uid = Store.num(c, "uid");
		JsonObject u = st.byId("user", uid);
		String dir = IMG + "recorder/" + uid + "/" + Store.str(c, "templateid") + "/" + Store.str(c, "indexno") + "/";
		String cover = Store.str(c, "coverimg");
		for (String k : new String[] { "title", "sharecontent", "taglabel", "songname", "songfilename", "fcname", "ycname", "laddress",
				"datafile", "comicdatafile", "imgname", "addtime", "relative", "sex", "path", "path_v", "toponlineurl", "toponlineurl_v" }) {
			if (!v.has(k)) v.addProperty(k, "");
		}
		for (String k : new String[] { "templateid", "indexno", "hvflag", "tplhvflag", "cpublic", "coverimgwidth", "coverimgheight",
				"timelinecount", "timepointcount", "lrceditstatus", "version", "views" }) {
			if (!v.has(k)) v.addProperty(k, 0);
		}
		if (Store.num(c, "price") > 0) v.addProperty("timelinecount", 1);
		v.addProperty("cid", id);
		v.addProperty("oldcpid", Store.num(c, "templateid"));
		v.addProperty("topcpid", Store.num(c, "templateid"));
		v.addProperty("updateuid", uid);
		v.addProperty("username", Store.str(u, "username"));
		v.addProperty("avatarimgurl", Store.str(u, "avatarimgurl"));
		v.addProperty("fullheadimg", u == null ? "" : avatar(u));
		v.addProperty("male", u == null ? 1 : Store.num(u, "male"));
		v.add("user", o("username", Store.str(u, "username"), "fileprefix", USERIMG, "avatarimgurl", Store.str(u, "avatarimgurl"), "male", Store.num(v, "male")));
		v.addProperty("fileprefix", IMG + "recorder/");
		v.addProperty("imagesroot", dir);
		v.addProperty("recorderpath", dir);
		v.addProperty("downloadurl", dir);
		v.addProperty("fullcoverimg", cover.length() == 0 || cover.startsWith("http") ? cover : dir + cover);
		// The small cover is the cover picture itself; callers join its name to the album's folder.
		v.addProperty("smallcoverimg", cover);
		v.addProperty("smallfullcoverimg", cover);
		v.addProperty("supportcount", st.count("support", "chapterid", id));
		v.addProperty("supportstatus", st.one("support", "uid", viewer, "chapterid", id) != null ? 1 : 0);
		v.addProperty("supportstate", Store.num(v, "supportstatus"));
		v.addProperty("commentcount", st.count("comment", "chapterid", id));
		v.add("datas1019", el(LegacyApi.oldComments(st, "comment", "chapterid", id)));
		v.add("datas1018", el(LegacyApi.likers(this, st, "support", "chapterid", id, viewer)));
		v.addProperty("concernstatus", follows(viewer, uid) ? 1 : 0);
		v.addProperty("fansstatus", follows(viewer, uid) ? 1 : 0);
		v.addProperty("shareurl", "http://www.mvapp.example/s/?i=" + id + "," + uid + "," + Store.str(c, "indexno"));
		v.addProperty("shareprefix", "http://www.mvapp.example/s/?i=");
		return v;
	}

	/** Sorts, pages and shows a list of albums: the new answer ({data}) or the old one ({paths, datas}). */
	JsonObject chapters(BackendServer.Req r, List<JsonObject> l, String sort, boolean old) {
		int viewer = loginuid(r);
		List<JsonObject> vis = new ArrayList<JsonObject>();
		for (JsonObject c : l) {
			if (visible(c, viewer)) vis.add(c);
		}
		if (sort.equals("hot")) {
			for (JsonObject c : vis) {
				int id = Store.num(c, "chapterid");
				c.addProperty("hot", st.count("support", "chapterid", id) + st.count("comment", "chapterid", id) + Store.num(c, "views"));
			}
		}
		Store.sortDesc(vis, sort.equals("hot") || sort.equals("distance") ? sort : "chapterid");
		if (sort.equals("distance")) java.util.Collections.reverse(vis);
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : Store.page(vis, r.start(), r.num(20))) {
			out.add(chapter(c, viewer));
		}
		return old ? datas(out) : data(out);
	}

	/** Records (and returns, null when none) a notice that the chat relay sends the user at its next heartbeat (type 2 comment, 3 like, 5 group, 7 follow/friend). */
	JsonObject notice(int type, int action, int from, int to, int cpid, String content) {
		if (from == to || st.byId("user", to) == null) return null;
		JsonObject fu = st.byId("user", from), tu = st.byId("user", to), c = st.byId("chapter", cpid);
		return st.add("notice", o("action", action, "addtime", now(), "touid", to, "uid", from, "toavatarimgurl", Store.str(tu, "avatarimgurl"),
				"avatarimgurl", Store.str(fu, "avatarimgurl"), "type", type, "content", content, "cpid", cpid,
				"cptitle", Store.str(c, "title"), "groupid", 0, "tousername", Store.str(tu, "username"),
				"username", Store.str(fu, "username"), "url", "", "delivered", 0));
	}

	JsonObject loginAnswer(JsonObject u, String msg) {
		JsonObject a = data(list(user(u, Store.num(u, "uid"))));
		a.addProperty("msg", msg);
		return a;
	}

	/** The old login/register answer: the user's fields at the top level. */
	JsonObject oldUser(JsonObject u) {
		JsonObject a = user(u, Store.num(u, "uid"));
		a.addProperty("code", 1);
		a.addProperty("msg", "");
		a.add("paths", paths());
		return a;
	}

	JsonObject newUser(String... kv) {
		JsonObject u = o("username", "", "socialid", "", "userpwd", "", "avatarimgurl", "", "male", 1, "wealth", 0, "addtime", now());
		for (int i = 0; i + 1 < kv.length; i += 2) u.addProperty(kv[i], kv[i + 1]);
		return st.add("user", u);
	}

	// ---------------------------------------------------------------- JMApi actions

	JsonObject action(String a, BackendServer.Req r) throws Exception {
		int me = loginuid(r);
		JsonObject u = st.byId("user", me);
		int cid = r.i("chapterid");
		JsonObject c = st.byId("chapter", cid);
		String kw = r.s("keyword");
		switch (a) {
		// users
		case "UserQueryAction_getUserInfo": {
			JsonObject who = st.byId("user", r.i("uid"));
			return data(who == null ? new ArrayList<JsonObject>() : list(user(who, me)));
		}
		case "UserLoginAction_loginBySocialidAndUpwd": {
			String id = r.s("socialid");
			for (JsonObject x : st.all("user")) {
				if (id.length() > 0 && (id.equals(Store.str(x, "socialid")) || id.equals(Store.str(x, "mobile")) || id.equals(Store.str(x, "useremail")))
						&& Store.str(x, "userpwd").equalsIgnoreCase(hash(r.s("upwd")))) {
					return loginAnswer(x, "登录成功");
				}
			}
			return fail("账号或密码错误");
		}
		case "UserLoginAction_loginByQQBindId":
		case "UserLoginAction_loginByWxBindId":
		case "UserLoginAction_loginBySinaBindId":
		case "UserLoginAction_loginByDeviceEmail": {
			String key = a.endsWith("QQBindId") ? "qqbindid" : a.endsWith("WxBindId") ? "wxbindid" : a.endsWith("SinaBindId") ? "sinawbbindid" : "useremail";
			String id = r.s(key, "deviceemail");
			if (id.length() == 0) return fail("参数错误");
			JsonObject x = st.one("user", key, id);
			return loginAnswer(x != null ? x : newUser(key, id), "登录成功");
		}
		case "UserLoginAction_queryWxBindId": {
			JsonObject x = st.one("user", "wxbindid", r.s("wxbindid", "openid"));
			return data(x == null ? new ArrayList<JsonObject>() : list(user(x, Store.num(x, "uid"))));
		}
		case "UserRegisterAction_regBySocialidAndUpwd": {
			String sid = r.s("socialid");
			if (sid.length() == 0 || r.s("upwd").length() == 0) return fail("账号和密码不能为空");
			if (st.one("user", "socialid", sid) != null) return fail("该账号已被注册");
			return loginAnswer(newUser("socialid", sid, "username", r.s("username"), "userpwd", hash(r.s("upwd"))), "注册成功");
		}
		case "UserUpdateAction_updateUser":
			return updateUser(r);
		case "UserBindAction_bindQQ":
		case "UserBindAction_bindWx":
		case "UserBindAction_bindSina": {
			String key = a.endsWith("QQ") ? "qqbindid" : a.endsWith("Wx") ? "wxbindid" : "sinawbbindid";
			String id = r.s(key, "sinabindid");
			if (u == null || id.length() == 0) return fail("绑定失败");
			JsonObject other = st.one("user", key, id);
			if (other != null && other != u) return fail("该账号已绑定其他用户");
			u.addProperty(key, id);
			return loginAnswer(u, "绑定成功");
		}
		case "UserInviteAction_getInviteInfo":
			return u == null ? fail("用户不存在") : data(list(o("invitecode", inviteCode(me))));
		case "UserInviteAction_inviteSomeOne":
			return invite(me, r.s("invitecode"));
		// albums
		case "ChapterQueryAction_recommendChapters":
			return chapters(r, st.all("chapter"), "hot", false);
		case "ChapterQueryAction_sameCityChapters": {
			String city = Store.str(u, "address");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject x : st.all("chapter")) {
				JsonObject owner = st.byId("user", Store.num(x, "uid"));
				if (city.length() > 0 && city.equals(Store.str(owner, "address"))) l.add(x);
			}
			return chapters(r, l, "time", false);
		}
		case "ChapterQueryAction_nearByChapters":
			return nearBy(r);
		case "ChapterQueryAction_songChaptersByTime":
		case "ChapterQueryAction_songChaptersByHot":
			return chapters(r, st.find("chapter", "songname", kw), a.endsWith("Hot") ? "hot" : "time", false);
		case "ChapterQueryAction_searchChaptersByTime":
		case "ChapterQueryAction_searchChaptersByHot":
		case "ChapterQueryAction_tagChaptersByTime":
		case "ChapterQueryAction_tagChaptersByHot": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject x : st.all("chapter")) {
				if (kw.length() > 0 && (a.contains("tag") ? contains(x, kw, "taglabel")
						: contains(x, kw, "title", "sharecontent", "taglabel", "songname") || contains(st.byId("user", Store.num(x, "uid")), kw, "username"))) l.add(x);
			}
			return chapters(r, l, a.endsWith("Hot") ? "hot" : "time", false);
		}
		case "ChapterQueryAction_userChapters":
			return chapters(r, st.find("chapter", "uid", r.i("uid") > 0 ? r.i("uid") : me), "time", false);
		case "ChapterQueryAction_userDynamicChapters": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject x : st.all("chapter")) {
				if (Store.num(x, "uid") == me || follows(me, Store.num(x, "uid"))) l.add(x);
			}
			return chapters(r, l, "time", false);
		}
		case "ChapterQueryAction_getChapter":
			return data(c == null || !visible(c, me) ? new ArrayList<JsonObject>() : list(chapter(c, me)));
		case "ChapterDeleteAction_deleteChapter":
			if (c == null || Store.num(c, "uid") != me) return fail("只能删除自己的作品");
			st.remove("chapter", "chapterid", cid);
			st.remove("comment", "chapterid", cid);
			st.remove("support", "chapterid", cid);
			return ok("删除成功");
		case "ChapterUpdateAction_updateChapter":
			if (c == null || Store.num(c, "uid") != me) return fail("只能修改自己的作品");
			put(c, r, "title", "sharecontent", "cpublic");
			return ok("修改成功");
		// comments, likes, follows
		case "CommentQueryAction_getComments": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject x : Store.page(Store.sortDesc(st.find("comment", "chapterid", cid), "commentid"), r.start(), r.num(20))) {
				out.add(comment(x));
			}
			return data(out);
		}
		case "CommentAddAction_addComment": {
			if (u == null) return fail("请先登录");
			if (c == null) return fail("作品不存在");
			if (r.s("content").trim().length() == 0) return fail("评论内容不能为空");
			JsonObject x = st.add("comment", o("uid", me, "touid", r.i("touid"), "chapterid", cid, "content", r.s("content"), "addtime", now()));
			notice(2, 0, me, r.i("touid") > 0 ? r.i("touid") : Store.num(c, "uid"), cid, r.s("content"));
			JsonObject ans = data(list(comment(x)));
			ans.addProperty("msg", "评论成功");
			return ans;
		}
		case "CommentDeleteAction_deleteComment": {
			JsonObject x = st.byId("comment", r.i("commentid"));
			if (x == null) return fail("评论不存在");
			JsonObject xc = st.byId("chapter", Store.num(x, "chapterid"));
			if (Store.num(x, "uid") != me && Store.num(xc, "uid") != me) return fail("不能删除他人的评论");
			st.remove("comment", "commentid", r.i("commentid"));
			return ok("删除成功");
		}
		case "SupportAddAction_addSupport":
			if (u == null || c == null) return fail(u == null ? "请先登录" : "作品不存在");
			if (st.one("support", "uid", me, "chapterid", cid) != null) return fail("已经赞过了");
			st.add("support", o("uid", me, "chapterid", cid, "addtime", now()));
			notice(3, 0, me, Store.num(c, "uid"), cid, "赞了您的作品");
			return ok("点赞成功");
		case "SupportDeleteAction_deleteSupport":
			return st.remove("support", "uid", me, "chapterid", cid) > 0 ? ok("已取消赞") : fail("还没有赞过");
		case "SupportAddAction_addArticleSupport":
		case "SupportAddAction_cancelArticleSupport": {
			JsonObject art = st.byId("article", cid);
			if (u == null || art == null) return fail(u == null ? "请先登录" : "内容不存在");
			boolean has = st.one("articlesupport", "uid", me, "articleid", cid) != null;
			if (a.contains("add") == has) return fail(has ? "已经赞过了" : "还没有赞过");
			if (has) st.remove("articlesupport", "uid", me, "articleid", cid);
			else st.add("articlesupport", o("uid", me, "articleid", cid, "addtime", now()));
			return ok(has ? "已取消赞" : "点赞成功");
		}
		case "SupportAddAction_addArticlePlayNums": {
			JsonObject art = st.byId("article", cid);
			if (art == null) return fail("内容不存在");
			art.addProperty("articleplaynums", Store.num(art, "articleplaynums") + 1);
			return ok("");
		}
		case "SupportQueryAction_getSupports":
			return data(Store.page(userRows(ints(Store.sortDesc(st.find("support", "chapterid", cid), "id"), "uid"), me), r.start(), r.num(20)));
		case "UserConcernAction_addConcern":
		case "UserConcernAction_cancelConcern":
			return concern(me, r.i("touid"), a.endsWith("addConcern"));
		case "UserConcernAction_getFansList":
			return data(Store.page(userRows(ints(Store.sortDesc(st.find("concern", "touid", r.i("uid")), "id"), "uid"), me), r.start(), r.num(20)));
		case "UserConcernAction_getConcernsList":
			return data(Store.page(userRows(ints(Store.sortDesc(st.find("concern", "uid", r.i("uid")), "id"), "touid"), me), r.start(), r.num(20)));
		// catalogues
		case "ChannelQueryAction_getChannels": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject p : st.find("channel", "parent", 0)) {
				List<JsonObject> kids = new ArrayList<JsonObject>();
				for (JsonObject k : st.find("channel", "parent", Store.num(p, "id"))) {
					JsonObject v = k.deepCopy();
					String[] q = Store.str(k, "queryapi").split(";");
					v.addProperty("queryapi", q.length < 2 ? "" : API + q[0] + ";" + API + q[1]);
					v.addProperty("fileprefix", IMG + "channel/");
					kids.add(v);
				}
				JsonObject v = p.deepCopy();
				v.add("childchannel", el(kids));
				out.add(v);
			}
			return data(out);
		}
		case "SingerQueryAction_singersByHot":
		case "SingerQueryAction_singersByTime":
			return data(rows(Store.sortDesc(st.all("singer"), a.endsWith("Hot") ? "hot" : "id"), r, "fileprefix", IMG + "singer/"));
		case "AudioQueryAction_audiosOfSingerByHot":
		case "AudioQueryAction_audiosOfSingerByTime": {
			// A channel's title (the 歌曲 channel sends its own) asks for every song; a singer's name for that singer's songs.
			boolean all = st.one("channel", "chtitle", kw) != null;
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject x : st.all("audio")) {
				if (all || kw.equals(Store.str(x, "ycname")) || kw.equals(Store.str(x, "fcname"))) l.add(x);
			}
			return data(rows(Store.sortDesc(l, a.endsWith("Hot") ? "hot" : "id"), r, "fileprefix", IMG));
		}
		case "AudioQueryAction_searchAudios": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject x : st.all("audio")) {
				if (contains(x, kw, "songname", "ycname", "fcname")) l.add(x);
			}
			return data(rows(l, r, "fileprefix", IMG));
		}
		case "AudioQueryAction_audioOfFileName":
			return data(rows(st.find("audio", "songfilename", r.s("songfilename")), r, "fileprefix", IMG));
		case "AudioRootAction_getRoot":
			return data(list(o("musicroot", IMG + "musicfiles/")));
		case "AudioUploadAction_checkAudioLrcExist":
			return st.files.containsKey("jmcomicv2/musicfiles/" + r.s("songfilename"))
					? o("code", "1", "msg", "文件存在", "preurl", IMG + "musicfiles/") : fail("文件不存在");
		case "AudioUploadAction_uploadAudioLrc":
			return store(r, "jmcomicv2/musicfiles/" + r.s("songfilename"));
		case "TagQueryAction_getTags":
			return data(st.all("tag"));
		case "TemplateAction_getNormalTemplateDicts":
		case "TemplateAction_getVideoTemplateDicts":
		case "TemplateAction_getCompanyTemplateDicts":
			return data(rows(st.find("tpldict", "group", group(a)), r, "preurl", IMG + "moban/"));
		case "TemplateAction_getNormalTemplatesByType":
		case "TemplateAction_getVideoTemplatesByType":
		case "TemplateAction_getCompanyTemplatesByType":
			return templates(r, st.find("template", "group", group(a), "type", r.s("type")));
		case "TemplateAction_allTemplatesByTime": {
			// Only the HD screen asks: the templates whose files its editor reads (group "high"); that path checks no purchase, so only those the user owns.
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject t : st.find("template", "group", "high")) {
				if (owns(me, t)) l.add(t);
			}
			return templates(r, l);
		}
		case "TemplateAction_normalTemplatesByTime":
		case "TemplateAction_multiMediaTemplatesByTime":
			return templates(r, st.find("template", "group", a.contains("normal") ? "normal" : "company"));
		case "TemplateAction_templatesHvflagByTime":
			return templates(r, st.find("template", "hvflag", r.s("hvflag")));
		case "TemplateAction_buyTemplate": {
			JsonObject t = st.byId("template", r.i("templateid"));
			if (u == null || t == null) return fail(u == null ? "请先登录" : "模板不存在");
			if (owns(me, t)) return ok("已拥有该模板");
			if (Store.num(u, "wealth") < Store.num(t, "price")) return fail("魔币不足");
			u.addProperty("wealth", Store.num(u, "wealth") - Store.num(t, "price"));
			st.add("purchase", o("uid", me, "templateid", Store.num(t, "templateid"), "addtime", now()));
			return ok("购买成功");
		}
		case "TemplateAction_getTemplateIndexno": {
			int max = 0;
			for (JsonObject x : st.find("chapter", "uid", me, "templateid", r.s("templateid"))) max = Math.max(max, Store.num(x, "indexno"));
			return data(max == 0 ? new ArrayList<JsonObject>() : list(o("indexno", max)));
		}
		case "UnitQueryAction_getStickersOfType":
		case "UnitQueryAction_getTextBoxesOfType":
		case "UnitQueryAction_getAnimatesOfType":
		case "UnitQueryAction_getEffectsOfType":
			return data(rows(st.find("unit", "maintype", unitType(a), "type", r.s("type")), r, "preurl", IMG));
		case "UnitDictQueryAction_getStickerDicts":
		case "UnitDictQueryAction_getTextBoxDicts":
		case "UnitDictQueryAction_getAnimateDicts":
		case "UnitDictQueryAction_getEffectDicts":
			return data(st.find("unitdict", "maintype", unitType(a)));
		case "ChapterBkImgAction_getBkImgDicts":
			return data(st.all("bkimgdict"));
		case "ChapterBkImgAction_getBkImgsByType": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject x : st.find("bkimg", "type", r.s("type"))) {
				if (r.s("hvflag").length() == 0 || r.s("hvflag").equals(Store.str(x, "hvflag"))) l.add(x);
			}
			return data(rows(l, r, "imgurl", IMG + "moban/bgimg/"));
		}
		case "UploadApiAction_getApis": {
			String[] names = { "", "zip", "image", "music", "user", "", "checkimage", "checkmusic", "checkvideo", "video" };
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (int i = 1; i < names.length; i++) {
				if (names[i].length() > 0) l.add(o("interfaceid", i, "fd_interfaceurl", UPLOAD + names[i]));
			}
			return data(l);
		}
		// exports and coins
		case "ChapterExportQueryAction_queryChapterExportStatus": {
			JsonObject ex = st.one("export", "uid", me, "chapterid", cid);
			return data(list(o("exportreadystatus", ready(ex), "spendnum", EXPORT_COST,
					"wealth", Store.num(u, "wealth"), "chapterid", cid)));
		}
		case "ChapterExportApplyAction_applyExport":
		case "ChapterExportApplyAction_reApplyExport":
			return export(me, cid, a.endsWith("reApplyExport"));
		case "ChapterExportQueryAction_queryOwnUserExports":
		case "ChapterExportQueryAction_queryOtherUserExports":
		case "ChapterExportQueryAction_queryUserExports": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject ex : Store.sortDesc(st.all("export"), "id")) {
				if (a.contains("Other") == (Store.num(ex, "uid") != me) || a.endsWith("queryUserExports")) {
					JsonObject ch = st.byId("chapter", Store.num(ex, "chapterid"));
					JsonObject v = ch == null ? new JsonObject() : chapter(ch, me);
					for (java.util.Map.Entry<String, JsonElement> e : ex.entrySet()) v.add(e.getKey(), e.getValue());
					v.addProperty("exportprefix", IMG + "export/");
					l.add(v);
				}
			}
			return data(Store.page(l, r.start(), r.num(20)));
		}
		case "ExportAdviceAction_queryExportAdviceItem":
			return data(st.all("adviceitem"));
		case "ExportAdviceAction_insertExportAdvice":
			if (r.s("content", "name").length() == 0) return fail("请填写内容");
			st.add("advice", o("uid", r.i("uid"), "name", r.s("name"), "content", r.s("content"), "chapterid", cid, "addtime", now()));
			return ok("提交成功");
		case "ChapterViewAction_checkDownloadApk": {
			JsonObject app = st.byId("app", r.i("downloadapkid"));
			boolean claimed = st.one("appclaim", "uid", r.i("userid", "loginuid"), "fd_id", r.i("downloadapkid")) != null;
			return o("code", 1, "msg", "", "msgcode", app != null && !claimed ? 1 : 0);
		}
		case "ChapterViewAction_addDownloadApkCoin": {
			int who = r.i("userid", "loginuid");
			if (st.byId("app", r.i("downloadapkid")) == null) return fail("应用不存在");
			if (st.one("appclaim", "uid", who, "fd_id", r.i("downloadapkid")) != null) return fail("已经领取过了");
			st.add("appclaim", o("uid", who, "fd_id", r.i("downloadapkid"), "addtime", now()));
			return ok("已记录，本服务不发放魔币");
		}
		case "ChapterViewAction_hotResourceView":
			if (c != null) c.addProperty("views", Store.num(c, "views") + 1);
			return c == null ? fail("作品不存在") : ok("");
		case "ChapterViewAction_hotResourceCanPlay":
			// msgcode 1: the album is free (no price) or the user has a purchase of it; 0: the caller offers payment.
			if (u == null || c == null) return fail(u == null ? "请先登录" : "作品不存在");
			return o("code", 1, "msg", "", "msgcode", Store.num(c, "price") == 0 || st.one("purchase", "uid", me, "chapterid", cid) != null ? 1 : 0);
		case "UserCacheAction_invalidUserInfoCache":
			// No cache here: every answer reads the user's record afresh.
			return u == null ? fail("用户不存在") : ok("");
		case "UnicomOrderAction_sendOrderCode":
		case "UnicomOrderAction_order":
		case "UnicomOrderAction_sendUnsubscribeCode":
		case "UnicomOrderAction_unsubscribe":
		case "UnicomVipAction_openVip":
		case "UnicomVipAction_cancelVip":
			return LegacyApi.unicom(st, a, r, u);
		case "EarnCoinAction_ShareAppToWXTimeline":
		case "EarnCoinAction_ShareAppToQQZone":
		case "EarnCoinAction_ShareAlbumToWXTimeline":
		case "EarnCoinAction_ShareAlbumToQQZone":
		case "EarnCoinAction_ShareCommon":
			if (u == null) return fail("请先登录");
			st.add("taskdone", o("uid", me, "mid", r.s("eid", "mid").length() > 0 ? r.s("eid") : a, "day", now().substring(0, 10)));
			return ok("分享已记录");
		}
		return fail("unknown action " + a);
	}

	static String group(String action) {
		return action.contains("Video") ? "video" : action.contains("Company") ? "company" : "normal";
	}

	static int unitType(String action) {
		return action.contains("Sticker") ? 1 : action.contains("TextBox") ? 2 : action.contains("Animate") ? 3 : 4;
	}

	/** Pages a list and adds a fixed prefix field to each row. */
	static List<JsonObject> rows(List<JsonObject> l, BackendServer.Req r, String key, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject x : Store.page(l, r.start(), r.num(20))) {
			JsonObject v = x.deepCopy();
			if (!v.has(key)) v.addProperty(key, value);
			out.add(v);
		}
		return out;
	}

	boolean owns(int uid, JsonObject t) {
		return Store.num(t, "price") == 0 || st.one("purchase", "uid", uid, "templateid", Store.num(t, "templateid")) != null;
	}

	JsonObject templates(BackendServer.Req r, List<JsonObject> l) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : Store.page(Store.sortDesc(l, "templateid"), r.start(), r.num(20))) {
			JsonObject v = t.deepCopy();
			v.addProperty("authorized", owns(loginuid(r), t) ? 1 : 0);
			v.addProperty("usecount", st.count("chapter", "templateid", Store.num(t, "templateid")));
			int next = 0;// a new album's number: one past the highest the user's albums of this template hold, the seed's when none
			for (JsonObject x : st.find("chapter", "uid", loginuid(r), "templateid", Store.num(t, "templateid"))) next = Math.max(next, Store.num(x, "indexno") + 1);
			if (next > 0) v.addProperty("indexno", next);
			v.addProperty("fileprefix", IMG + "moban/");
			v.addProperty("preurl", IMG + "moban/");
			v.addProperty("downloadurl", IMG + "moban/" + Store.str(t, "comicdatafile") + "/");
			out.add(v);
		}
		return data(out);
	}

	JsonObject comment(JsonObject x) {
		JsonObject v = x.deepCopy();
		JsonObject from = st.byId("user", Store.num(x, "uid")), to = st.byId("user", Store.num(x, "touid"));
		v.addProperty("commentid", Store.str(x, "commentid"));
		v.add("user", o("username", Store.str(from, "username"), "fileprefix", USERIMG, "avatarimgurl", Store.str(from, "avatarimgurl")));
		v.add("touser", o("username", Store.str(to, "username")));
		return v;
	}

	JsonObject concern(int me, int to, boolean add) {
		if (st.byId("user", me) == null) return fail("请先登录");
		if (st.byId("user", to) == null) return fail("用户不存在");
		if (me == to) return fail("不能关注自己");
		if (add) {
			if (follows(me, to)) return fail("已经关注了");
			st.add("concern", o("uid", me, "touid", to, "addtime", now()));
			notice(7, 1, me, to, 0, "关注了您");
			return ok("关注成功");
		}
		return st.remove("concern", "uid", me, "touid", to) > 0 ? ok("已取消关注") : fail("还没有关注");
	}

	JsonObject nearBy(BackendServer.Req r) {
		double[] here = latLng(r.s("laddress", "address"));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject x : st.all("chapter")) {
			double[] there = latLng(Store.str(x, "laddress"));
			if (here != null && there != null) {
				x.addProperty("distance", (int) distance(here, there));
				l.add(x);
			}
		}
		return chapters(r, l, "distance", false);
	}

	static double[] latLng(String s) {
		try {
			String[] p = s.split(",");
			return new double[] { Double.parseDouble(p[0]), Double.parseDouble(p[1]) };
		} catch (Exception e) {
			return null;
		}
	}

	/** Metres between two "lat,lng" points. */
	static double distance(double[] a, double[] b) {
		double r = Math.PI / 180, dl = (b[0] - a[0]) * r, dg = (b[1] - a[1]) * r;
		double h = Math.sin(dl / 2) * Math.sin(dl / 2) + Math.cos(a[0] * r) * Math.cos(b[0] * r) * Math.sin(dg / 2) * Math.sin(dg / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	JsonObject updateUser(BackendServer.Req r) {
		JsonObject u = st.byId("user", r.i("uid", "userid", "loginuid"));
		if (u == null) return fail("用户不存在");
		String sid = r.s("socialid");
		if (sid.length() > 0 && !sid.equals(Store.str(u, "socialid"))) {
			if (Store.str(u, "socialid").length() > 0) return fail("账号不能修改");
			if (st.one("user", "socialid", sid) != null) return fail("该账号已被注册");
			u.addProperty("socialid", sid);
		}
		if (r.s("userpwd").length() > 0) u.addProperty("userpwd", hash(r.s("userpwd")));
		put(u, r, "username", "useremail", "emstatus", "address", "usay", "birthday", "male", "mobile");
		if (r.p.containsKey("useraddress")) u.addProperty("address", r.s("useraddress"));
		if (r.p.containsKey("usermale")) u.addProperty("male", r.s("usermale"));
		BackendServer.Part f = r.file();
		if (f != null) {
			String name = "head_" + st.files.size() + ".png";
			st.files.put("jmcomicv2/user/" + Store.num(u, "uid") + "/" + name, f.data);
			u.addProperty("avatarimgurl", name);
		}
		JsonObject ans = loginAnswer(u, "修改成功");
		ans.addProperty("avatarimgurl", Store.str(u, "avatarimgurl"));
		ans.addProperty("uid", Store.num(u, "uid"));
		ans.add("paths", paths());
		return ans;
	}

	/** Invite codes: six digits derived from the uid, then the uid (callers read the uid from position 6). */
	static String inviteCode(int uid) {
		return String.format("%06d", (uid * 7919L + 104729L) % 1000000) + uid;
	}

	JsonObject invite(int me, String code) {
		if (st.byId("user", me) == null) return fail("请先登录");
		int from;
		try {
			from = Integer.parseInt(code.substring(6));
		} catch (Exception e) {
			return fail("邀请码无效");
		}
		if (!code.equals(inviteCode(from)) || st.byId("user", from) == null) return fail("邀请码无效");
		if (from == me) return fail("不能邀请自己");
		if (st.one("invite", "touid", me) != null) return fail("已经填写过邀请码");
		st.add("invite", o("uid", from, "touid", me, "addtime", now()));
		return ok("邀请成功");
	}

	/**
	 * Export costs coins the user already has; nothing here grants coins. The server's video encoder can't be had: an
	 * applied export is done at once (backstagestatus 0 exporting, 1 done, else failed), its video a plain stand-in file.
	 */
	JsonObject export(int me, int cid, boolean again) {
		JsonObject u = st.byId("user", me), c = st.byId("chapter", cid);
		if (u == null || c == null) return fail(u == null ? "请先登录" : "作品不存在");
		JsonObject ex = st.one("export", "uid", me, "chapterid", cid);
		if (again) {
			if (ex == null || Store.num(ex, "backstagestatus") == 0) return fail("作品还没有导出");
			encode(ex);
			return ok("已重新申请导出");
		}
		if (ex != null) return fail("已经申请过导出");
		if (Store.num(u, "wealth") < EXPORT_COST) return fail("魔币不足");
		u.addProperty("wealth", Store.num(u, "wealth") - EXPORT_COST);
		encode(st.add("export", o("uid", me, "chapterid", cid, "addtime", now())));
		return ok("申请成功");
	}

	/** Makes the export done, with a served file that stands for the encoded MP4 and says so. */
	void encode(JsonObject ex) {
		String path = "jmcomicv2/export/" + Store.num(ex, "uid") + "_" + Store.num(ex, "chapterid") + ".mp4";
		byte[] video = ("Stand-in for the MP4 of album " + Store.num(ex, "chapterid") + ": this backend has no video encoder.\n")
				.getBytes(StandardCharsets.UTF_8);
		st.files.put(path, video);
		ex.addProperty("backstagestatus", 1);
		ex.addProperty("vediourl", "http://img.albumstore.example/" + path);
		ex.addProperty("vediosize", video.length);
	}

	/** An export's state as the export screens read it: 0 none, 1 processing, 2 ready, 3 failed. */
	static int ready(JsonObject ex) {
		int b = Store.num(ex, "backstagestatus");
		return ex == null ? 0 : b == 0 ? 1 : b == 1 ? 2 : 3;
	}

	// ---------------------------------------------------------------- uploads and files

	JsonObject store(BackendServer.Req r, String path) {
		BackendServer.Part f = r.file();
		if (f == null) return fail("没有上传文件");
		st.files.put(path, f.data);
		return o("code", 1, "msg", "上传成功", "fileurl", "http://img.albumstore.example/" + path);
	}

	JsonObject upload(String name, BackendServer.Req r) throws Exception {
		int uid = r.i("uid", "loginuid");
		if (name.equals("checkimage")) {
			return o("code", 1, "msg", "", "exist", st.files.containsKey("jmcomicv2/recorder/" + uid + "/" + r.s("imagefilename")) ? 1 : 0);
		} else if (name.equals("image")) {
			return store(r, "jmcomicv2/recorder/" + uid + "/" + r.s("imagefilename"));
		} else if (name.equals("checkmusic")) {
			return o("code", 1, "msg", "", "exist", st.files.containsKey("jmcomicv2/musicfiles/" + r.s("songfilename")) ? 1 : 0);
		} else if (name.equals("music")) {
			if (st.one("audio", "songfilename", r.s("songfilename")) == null) {
				JsonObject au = o("addtime", now(), "hot", 0);
				put(au, r, "songname", "ycname", "fcname", "songfilename");
				st.add("audio", au);
			}
			return store(r, "jmcomicv2/musicfiles/" + r.s("songfilename"));
		} else if (name.equals("checkvideo")) {
			return o("code", 1, "msg", "", "exist", st.files.containsKey("jmcomicv2/video/" + uid + "/" + r.s("videofilename")) ? 1 : 0);
		} else if (name.equals("video")) {
			return store(r, "jmcomicv2/video/" + uid + "/" + r.s("videofilename"));
		} else if (name.equals("user")) {
			return updateUser(r);
		} else if (name.equals("zip")) {
			return album(r, uid);
		}
		return null;
	}

	/** An album upload: keeps the zip, unpacks it beside itself and creates or updates the album. */
	JsonObject album(BackendServer.Req r, int uid) throws Exception {
		BackendServer.Part f = r.file();
		if (st.byId("user", uid) == null) return fail("请先登录");
		if (f == null) return fail("没有上传文件");
		String dir = "jmcomicv2/recorder/" + uid + "/" + r.i("chapterid") + "/" + r.i("indexno") + "/";
		st.files.put(dir + f.filename, f.data);
		String cover = "", images = "var updateImageArray = [];\r\nupdateImageArray[1] = new Array();\r\n";
		List<String> photos = new ArrayList<String>();
		Pattern named = Pattern.compile("recorder/" + uid + "/+([^/'\"\\\\]+)");// a photo that a scene file names
		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(f.data));
		for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
			if (!e.isDirectory()) {
				String n = e.getName().substring(e.getName().lastIndexOf('/') + 1);
				byte[] data = BackendServer.readAll(zin);
				st.files.put(dir + n, data);
				if (n.startsWith("comicimg")) cover = n;
				if (n.equals("modifyimagesarray_1000.so")) {
					photos = null;
				} else if (photos != null && n.endsWith(".so")) {
					for (Matcher m = named.matcher(new String(data, StandardCharsets.UTF_8).replace("\\/", "/")); m.find();) {
						if (!photos.contains(m.group(1))) photos.add(m.group(1));
					}
				}
			}
		}
		// Unless the zip brings it, the album's photo list (the photos its scene files name) as the DIY writes it (DiyHelper.writeimageSo);
		// an upload that names none (a new song or lyric) keeps the list the album has.
		for (int i = 0; photos != null && i < photos.size(); i++) {
			images += "updateImageArray[1][" + i + "] = new Object();\r\nupdateImageArray[1][" + i + "].imagepath ='recorder/" + uid + "/" + photos.get(i) + "';\r\n";
		}
		if (photos != null && photos.size() > 0) st.files.put(dir + "modifyimagesarray_1000.so", images.getBytes(StandardCharsets.UTF_8));
		JsonObject c = st.one("chapter", "uid", uid, "templateid", r.i("chapterid"), "indexno", r.i("indexno"));
		if (c == null) {
			c = st.add("chapter", o("uid", uid, "templateid", r.i("chapterid"), "indexno", r.i("indexno"), "addtime", now()));
		}
		put(c, r, "cpublic", "taglabel", "songname", "fcname", "ycname", "songfilename", "title", "sharecontent", "hasvideo");
		if (cover.length() > 0) c.addProperty("coverimg", cover);
		JsonObject ans = data(list(chapter(c, uid)));
		ans.addProperty("msg", "上传成功");
		return ans;
	}

	/** A small square PNG in a colour taken from seed, for the seeded pictures. */
	static byte[] png(int seed) {
		try {
			int w = 64;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < w; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write(seed >> 16);
					raw.write(seed >> 8);
					raw.write(((x / 8 + y / 8) % 2 == 0) ? seed : 255);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			byte[] buf = new byte[65536];
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			while (!d.finished()) z.write(buf, 0, d.deflate(buf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Half a second of a tone whose pitch comes from the seed, as a WAV file (8 kHz, 16-bit, mono). */
	static byte[] wav(int seed) {
		int n = 4000;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 2 * n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1));
		b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(2 * n);
		double hz = 300 + Math.abs(seed % 600);
		for (int i = 0; i < n; i++) {
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / 8000)));
		}
		return b.array();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** A zip of the entries given as name, content, name, content, ... */
	static byte[] zip(Object... entries) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(bo);
			for (int i = 0; i + 1 < entries.length; i += 2) {
				z.putNextEntry(new ZipEntry((String) entries[i]));
				z.write(entries[i + 1] == null ? new byte[0] : (byte[]) entries[i + 1]);
				z.closeEntry();
			}
			z.close();
			return bo.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- remaining families (LegacyApi)

	JsonObject v1(String name, BackendServer.Req r) throws Exception {
		return LegacyApi.v1(this, st, name, r);
	}

	JsonObject dataInfos(String aid, BackendServer.Req r) {
		return LegacyApi.dataInfos(this, st, aid, r);
	}

	Object goperate(String m, BackendServer.Req r) {
		return LegacyApi.goperate(this, st, m, r);
	}

	JsonObject general(int type, BackendServer.Req r) {
		return LegacyApi.general(this, st, type, r);
	}

	JsonObject groupSave(BackendServer.Req r) throws Exception {
		return LegacyApi.groupSave(this, st, r);
	}

	/** The newest version record; the size is that of the stored apk when there is one. */
	JsonObject version(BackendServer.Req r) {
		List<JsonObject> vs = Store.sortDesc(st.all("version"), "version_code");
		JsonObject v = vs.isEmpty() ? null : vs.get(0);
		boolean newer = v != null && Store.num(v, "version_code") > r.i("version_code");
		byte[] apk = st.files.get(Store.str(v, "apk_url").replaceAll("^https?://[^/]+/", ""));
		return o("code", 1, "msg", newer ? "" : "已是最新版本", "paths", paths(), "has_new_version", newer,
				"apk_url", Store.str(v, "apk_url"), "apk_msg", Store.str(v, "apk_msg"), "version_name", Store.str(v, "version_name"),
				"apk_size", apk != null ? apk.length : Store.num(v, "apk_size"), "datas", v == null ? new ArrayList<JsonObject>() : list(v));
	}

	/** Signs the order text; payment itself is the Alipay stand-in's, which answers unpaid. */
	JsonObject sign(BackendServer.Req r) {
		if (r.s("out_trade_no").length() == 0 || r.s("total_fee").length() == 0) return fail("订单参数不全");
		StringBuilder sb = new StringBuilder();
		for (String k : new String[] { "partner", "seller_id", "out_trade_no", "subject", "body", "total_fee", "notify_url" }) {
			sb.append(k).append('=').append(r.s(k)).append('&');
		}
		return o("code", 1, "msg", "", "msginfo", "", "sign", md5(sb.toString()));
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
