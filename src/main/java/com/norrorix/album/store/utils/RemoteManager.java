/*
 * Builds HTTP POST requests to a server and returns the response body as a string. Callers pass
 * positional string arguments whose first element is the target URL, and each value is bound to a
 * form field name by its position. One overload builds a multipart body with an optional file and
 * group text fields, and runs it on a short-lived client that it shuts down afterwards. The other
 * uses an integer request code to pick the field names, sends a UTF-8 url-encoded form on a client
 * obtained from HttpClientUtil, and aborts the request when done. Both report request failures by
 * printing the stack trace and returning null. In the form overload, argument errors hit before
 * its try block are thrown instead.
 */
package com.norrorix.album.store.utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import com.norrorix.album.store.utils.http.HttpClientUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * The int constants are request codes matched by the switch in the form overload. A code used as a
 * case must differ from every other, since duplicate case labels do not compile. A code with no
 * case sends an empty form to the URL.
 */
public class RemoteManager {
	// 首页大图
	public static final int HOME_COMICS = 0;
	// 首页广告图
	public static final int HOME_COMICS_AD = 1;
	// 首页更多收藏轮播图
	public static final int HOME_MORE = 2;
	// 今日推荐排行榜(一周)
	public static final int TOP_COMICS = 3;
	// 漫画详情
	public static final int DETAIL_BY_SERIALID = 4;
	// 他人的频道
	public static final int OTHER_USERINFOS = 5;
	// 应用更新
	public static final int APK_UPDATE = 6;
	// 我的信息
	public static final int MY_INFO = 7;
	// 他人的动作
	public static final int OTHERUSER_WORK = 8;
	// 我的关注/粉丝
	public static final int MY_CONCERN_Friend_Fensi = 9;
	// 搜索频道
	public static final int SEARCH = 10;
	// 漫画分类
	public static final int CATEGORYBIG = 11;
	// 二级分类
	public static final int CATEGORYSECOND = 12;
	// 排行
	public static final int MUSIC_RANK = 13;
	// 排行详细
	public static final int MUSIC_RANK_DETAIL = 14;
	// 评论列表
	public static final int COMMENT = 15;

	/**
	 * Sends aid, start_row and query_word from arg[1] to arg[3].
	 */
	public static final int USER_DETAIL_COMMENT_RECOM = 16;

	// 根据新id菜单comic详细
	public static final int DETAIL_BY_CHAPTERID = 17;

	/**
	 * Sends uid, fuid and type from arg[1] to arg[3], with domethod fixed to friends.
	 */
	public static final int NEW_FRIEND_GREEN_OR_NOGREEN = 18;

	/**
	 * Sends only aid from arg[1].
	 */
	public static final int MOBAN = 19;

	// 是否自动播放
	public static final int ISMUSIC = 20;

	/**
	 * Sends aid, start_row and login_uid from arg[1] to arg[3].
	 */
	public static final int HOME = 21;

	/**
	 * Sends aid, start_row and query_id from arg[1] to arg[3].
	 */
	public static final int MYDETAIL = 22;

	// 查找
	public static final int FIND = 23;

	/**
	 * Sends aid, start_row and login_uid from arg[1] to arg[3], the same fields as HOME.
	 */
	public static final int TONGCHENG = 24;

	// 更多的顶部
	public static final int MOREPERSON = 25;

	/**
	 * Sends aid, start_row and query_word from arg[1] to arg[3], with show_num fixed at 50.
	 */
	public static final int SEARCH_USERDETAIL = 26;

	// 回复comment
	public static final int DETAILCOMMENT = 27;

	// 赞
	public static final int ZANCOUNT = 28;

	// 添加或者取消赞
	public static final int ADDORCANCELPRA = 29;

	// 删除DIY
	public static final int DELETEDIY = 30;

	// 更新
	public static final int UPDATE = 31;
	// 通过账号密码登陆
	public static final int USER_LOGIN = 32;
	// 新建一个DIY(添加想要)
	public static final int ADD_IDEAL = 33;
	// 新的赞
	public static final int NEW_PRA = 34;
	// 通过社交网站激活用户信息(注册)
	public static final int REGISTER_USER = 37;
	/**
	 * Sends loginuid from arg[1] with domethod fixed to getpushmsg. Its value 36 sits below
	 * REGISTER_USER's 37, so code values do not follow declaration order.
	 */
	public static final int PUSH = 36;
	/**
	 * Sends aid, login_uid and query_id from arg[1] to arg[3].
	 */
	public static final int ALL_NEW_MESSAGE_COUNT = 38;
	// 新建心爱
	public static final int CREATE_GROUP = 50;
	// 我的群聊
	public static final int MY_GROUP = 51;
	// 新建群聊
	public static final int CREATE_GROUP_NEW = 52;
	/**
	 * Sends type, groupid, loginuid and userid from arg[1] to arg[4], with domethod fixed to
	 * group.
	 */
	public static final int INVITED_FRIEND = 53;
	// 得到群聊信息
	public static final int GET_GROUP_DATA = 54;
	// 搜索关键词
	public static final int SEARCH_KEYWORLD = 55;
	// 得到最近联系人
	public static final int GET_RECENT_CONTACTS = 56;
	// 别人的DIY
	public static final int OTHERUSER_WORK2 = 57;
	/**
	 * Sends aid and query_id from arg[1] and arg[2].
	 */
	public static final int SEARCH_NUM = 58;
	// 解散群
	public static final int DISMISS_GROUP = 59;
	// 退出群
	public static final int QUITE_GROUP = 60;
	// 得到附近的群
	public static final int NEAR_GROUP = 61;
	// 同意或者拒绝进群
	public static final int GREEN_OR_NOGREEN_ENTER_GROUP = 62;

	/**
	 * Sends the same fields as GREEN_OR_NOGREEN_ENTER_GROUP in the same positions, except that
	 * arg[2] goes out as agree where that code sends accept.
	 */
	public static final int GREEN_OR_NOGREEN_ACCEPT_GROUP = 63;

	/**
	 * Sends type, action and msgid from arg[1] to arg[3], with domethod fixed to deletemsg.
	 */
	public static final int DELETE_NOTIFICATION = 64;
	// 粉团首页收到的消息数
	public static final int GREEN_NUMBER = 65;
	// 请求索引号接口
	public static final int GETINDEXNO = 66;
	// 一键关注
	public static final int CONCERN = 67;

	// 详情获取自己的赞
	public static final int DETAILPRA = 68;
	// 举报
	public static final int REPORT = 69;
	// 上传简介
	public static final int UPDATELRC = 70;
	// 填写邀请码
	public static final int MAKE_FRIEND = 71;
	// 获取邀请码和我的邀请码和成功邀请人数
	public static final int GET_INVITED_CODE = 72;
	// 获取是否可以微信导出(微信权限
	public static final int GET_OUTPUT = 73;
	// 微信申请权限
	public static final int APPLY_OUTPUT = 74;
	// 还有图片链接未上传接口(微信导出）
	public static final int ISHAS_IMAGE = 75;
	// QQ或者微信第三方绑定
	public static final int QQ_BIND_THIRD = 76;
	/**
	 * Sends domethod, loginuid and sinawbbindid from arg[1] to arg[3], mirroring QQ_BIND_THIRD
	 * with qqbindid.
	 */
	public static final int SINA_BIND_THIRD = 77;
	// 修改密码
	public static final int UPDATE_PASSWORD = 78;
	// qq登陆接口
	public static final int QQLOGIN = 79;
	// 新浪登陆接口
	public static final int SINALOGIN = 80;
	// qq重设密码
	public static final int RESETPWDQQ = 81;
	// 新浪重设密码
	public static final int RESETPWDSINA = 82;
	// 得到亲朋关系
	public static final int GET_RELATION = 83;
	// 合并时间轴
	public static final int MERGE_TIMELINE = 84;
	// 生成时间点
	public static final int ENDCREATE_TIMELINE = 85;
	// 生成时间轴时的TimePointPhoto
	public static final int GET_TIMEPOINT_PHOTO = 86;
	// 上传MD5对应的图片
	public static final int UPLOAD_MD5_PIC = 87;
	// 拉取我的时间轴列表
	public static final int MY_TIMELINE = 88;
	// 获取该时间点对应的图片是否还有未上传的MD5在服务器中没有
	public static final int TIME_ISHAS_IMAGE = 89;
	// 删除时间轴
	public static final int DEL_TIMELINE = 90;

	/**
	 * Sends domethod, loginuid and timelineid from arg[1] to arg[3].
	 */
	public static final int GET_SHARECODE = 91;
	// 删除时间点
	public static final int DEL_TIMEPOINT = 92;
	// 修改TimePoint的各种数据
	public static final int CH_EXPIRENCE = 93;
	// 创建时间轴
	public static final int TIMELINE_CREATE = 94;
	// 共享码
	public static final int GONGXIANGMA = 95;
	// 修改时间轴属性
	public static final int CH_TIMELINE = 110;
	// 修改时间点属性
	public static final int CH_ATTRIBUTE = 111;
	// 修改时间轴模板
	public static final int CH_TEMPLATE_TIMELINE = 112;
	// 修改时间点的模板
	public static final int CH_TEMPLATE_TIMEPOINT = 113;
	// 修改时间点音乐
	public static final int CH_TIMEPOINT_MUSIC = 114;
	// 获取连击信息
	public static final int GET_COMBO = 115;
	// 获取魔法币
	public static final int GET_MAGIC_COIN = 116;
	// 获取画 布信息
	public static final int GET_CARTOON = 117;

	static final String TAG = "RemoteDataManager";

	/**
	 * Sends a multipart POST with an optional file part "upfile" and group text fields. args[0] is
	 * the URL. args[1] to args[6] are loginuid, groupname, grouptaglabel, groupaddress,
	 * groupaddressname and groupdes. args[7] is groupid and is read only when flag is "2". A null
	 * file sends no file part; flag must be non-null, since equals() is called on it directly.
	 */
	public String getRemoteData(int methd, File file, String flag, String... args) {
		// The client and entity are declared outside the try so the finally block can release
		// them. They stay null if construction fails, and that tells the cleanup to skip them.
		HttpClient httpclient = null;
		HttpEntity entity = null;
		String json = null;

		try {
			httpclient = new DefaultHttpClient();
			// Only the connect timeout is set, at 60000 ms (60 seconds). Waiting for response data
			// uses the client's default.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			// An invalid URL in args[0] throws inside the try. It therefore ends in the catch and
			// a null return, like every other failure in this method.
			HttpPost httppost = new HttpPost(args[0]);
			MultipartEntity mpEntity = new MultipartEntity();
			// A null file and a path that does not exist both leave the upfile part out, so the
			// request still goes through with text fields only.
			if (file != null && file.exists()) {
				ContentBody upfile = new FileBody(file);
				mpEntity.addPart("upfile", upfile);
			}
			// Each value is URL-encoded and written back into args, so a caller that passed its
			// own array sees the encoded strings afterwards; for example "my group" becomes
			// "my+group". Encoding leaves only ASCII characters in the text parts. Fewer than
			// seven elements, or a null value, throws inside the try and yields null.
			args[1] = URLEncoder.encode(args[1]);
			mpEntity.addPart("loginuid", new StringBody(args[1]));
			args[2] = URLEncoder.encode(args[2]);
			mpEntity.addPart("groupname", new StringBody(args[2]));
			args[3] = URLEncoder.encode(args[3]);
			mpEntity.addPart("grouptaglabel", new StringBody(args[3]));
			// groupaddressname is added before groupaddress, although they come from indexes 5 and
			// 4, so the parts appear in that order in the body.
			args[5] = URLEncoder.encode(args[5]);
			mpEntity.addPart("groupaddressname", new StringBody(args[5]));
			args[4] = URLEncoder.encode(args[4]);
			mpEntity.addPart("groupaddress", new StringBody(args[4]));
			args[6] = URLEncoder.encode(args[6]);
			mpEntity.addPart("groupdes", new StringBody(args[6]));
			// With flag "2", args needs eight elements. Any other flag leaves args[7] unread, so
			// seven elements are enough.
			if (flag.equals("2")) {
				args[7] = URLEncoder.encode(args[7]);
				mpEntity.addPart("groupid", new StringBody(args[7]));
			}
			// flag itself goes out as the type part without URL encoding, unlike the other text
			// parts.
			mpEntity.addPart("type", new StringBody(flag));
			httppost.setEntity(mpEntity);
			// The response body is read whatever the status code, unlike the form overload, which
			// keeps only bodies of status 200.
			HttpResponse response = httpclient.execute(httppost);
			entity = response.getEntity();
			if (entity != null) {
				// UTF-8 is used only when the response declares no charset in its content type.
				json = EntityUtils.toString(entity, "utf-8");
			}

		} catch (Exception e) {
			// Every exception lands here, including index and null errors from args and flag. json
			// stays null, so the caller sees null.
			e.printStackTrace();
		} finally {
			// Cleanup runs whenever a client was created. consumeContent drains the response
			// stream if an entity is held, and the nested finally shuts down the client's
			// connection manager even when draining throws.
			if (httpclient != null) {
				try {
					if (entity != null) {
						entity.consumeContent();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}
		}
		// Null means the request failed or the response carried no entity. A non-200 status that
		// has a body still returns that body.
		return json;

	}

	/**
	 * post请求
	 */
	public String getRemoteData(int methId, String... arg) {
		// Stays null unless a status 200 response arrives, so null is the only failure signal
		// callers get.
		String resultString = null;
		// The request is built before the try, so a malformed URL in arg[0] throws to the caller
		// instead of returning null.
		HttpPost httpRequest = new HttpPost(arg[0]);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Each case maps fixed positions of arg to field names. arg must hold more elements than
		// the highest index its case reads. Otherwise ArrayIndexOutOfBoundsException escapes,
		// because the switch is outside the try. For example, HOME_COMICS with arg {url, "7", "0",
		// "20"} posts aid=7, start_row=0 and show_num=20.
		switch (methId) {

		case HOME_COMICS:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("show_num", arg[3]));

			break;

		// Sends the same three fields as HOME_COMICS plus query_word from arg[4], so arg needs
		// five elements.
		case HOME_COMICS_AD:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("show_num", arg[3]));

			params.add(new BasicNameValuePair("query_word", arg[4]));
			break;

		case HOME_MORE:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			break;

		case TOP_COMICS:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			break;

		case DETAIL_BY_SERIALID:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			break;

		// OTHER_USERINFOS, APK_UPDATE and MY_INFO build the same three fields as
		// DETAIL_BY_SERIALID. Only the URL in arg[0] tells these requests apart.
		case OTHER_USERINFOS:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			break;
		case APK_UPDATE:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			break;

		case MY_INFO:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			break;

		// Sends the same fields as the three codes above, plus login_uid from arg[4].
		case OTHERUSER_WORK:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			params.add(new BasicNameValuePair("login_uid", arg[4]));

			break;

		case MY_CONCERN_Friend_Fensi:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			params.add(new BasicNameValuePair("login_uid", arg[4]));
			break;

		case SEARCH:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_word", arg[3]));

			params.add(new BasicNameValuePair("login_uid", arg[4]));

			break;

		case CATEGORYBIG:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			break;
		case CATEGORYSECOND:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			break;

		// login_uid is read from arg[4] and arg[3] is skipped, so arg still needs five elements
		// even though only three values are sent.
		case MUSIC_RANK:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("login_uid", arg[4]));

			break;

		case MUSIC_RANK_DETAIL:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_word", arg[3]));
			params.add(new BasicNameValuePair("login_uid", arg[4]));

			break;
		// show_num is fixed at 30 here rather than taken from arg, so callers pass only aid,
		// start_row and query_id.
		case COMMENT:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			params.add(new BasicNameValuePair("show_num", "30"));

			break;

		case USER_DETAIL_COMMENT_RECOM:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_word", arg[3]));

			break;

		case DETAIL_BY_CHAPTERID:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			break;

		// Unlike the aid and start_row queries, this and the other action codes name the operation
		// in a domethod field, which here is fixed to friends.
		case NEW_FRIEND_GREEN_OR_NOGREEN:

			params.add(new BasicNameValuePair("uid", arg[1]));

			params.add(new BasicNameValuePair("fuid", arg[2]));

			params.add(new BasicNameValuePair("type", arg[3]));

			params.add(new BasicNameValuePair("domethod", "friends"));

			break;

		case MOBAN:
			params.add(new BasicNameValuePair("aid", arg[1]));
			break;

		case ISMUSIC:
			params.add(new BasicNameValuePair("uid", arg[1]));

			params.add(new BasicNameValuePair("upfiledestpath", arg[2]));

			break;

		case HOME:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("login_uid", arg[3]));
			break;

		case MYDETAIL:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));
			break;

		case FIND:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			break;
		case TONGCHENG:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("login_uid", arg[3]));

			break;
		case MOREPERSON:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			break;
		case SEARCH_USERDETAIL:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_word", arg[3]));

			params.add(new BasicNameValuePair("show_num", "50"));
			break;

		case DETAILCOMMENT:

			params.add(new BasicNameValuePair("uid", arg[1]));

			params.add(new BasicNameValuePair("fuid", arg[2]));

			params.add(new BasicNameValuePair("type", arg[3]));

			params.add(new BasicNameValuePair("content", arg[4]));

			params.add(new BasicNameValuePair("cpid", arg[5]));

			params.add(new BasicNameValuePair("domethod", "comment"));

			break;
		// No start_row is sent. query_id comes from arg[2] and login_uid from arg[3], one position
		// earlier than in the list queries.
		case ZANCOUNT:

			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("query_id", arg[2]));

			params.add(new BasicNameValuePair("login_uid", arg[3]));

			break;
		case ADDORCANCELPRA:

			params.add(new BasicNameValuePair("uid", arg[1]));

			params.add(new BasicNameValuePair("type", arg[2]));

			params.add(new BasicNameValuePair("cpid", arg[3]));

			params.add(new BasicNameValuePair("domethod", "support"));

			break;
		// Sends a single optargs value from arg[1], so arg needs only two elements.
		case DELETEDIY:
			params.add(new BasicNameValuePair("optargs", arg[1]));

			break;

		// The field values come from arg[1] to arg[4], and domethod is fixed to updatechapter.
		case UPDATE:

			params.add(new BasicNameValuePair("title", arg[1]));

			params.add(new BasicNameValuePair("chapterid", arg[2]));

			params.add(new BasicNameValuePair("describe", arg[3]));

			params.add(new BasicNameValuePair("cpublic", arg[4]));

			params.add(new BasicNameValuePair("domethod", "updatechapter"));

			break;

		// domethod comes from the caller in arg[1], so this code carries whatever operation name
		// the caller supplies. The password goes out as an ordinary form field next to socialid.
		case USER_LOGIN:

			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("socialid", arg[2]));

			params.add(new BasicNameValuePair("password", arg[3]));

			break;
		case ADD_IDEAL:

			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("userid", arg[2]));

			params.add(new BasicNameValuePair("content", arg[3]));

			params.add(new BasicNameValuePair("contact", arg[4]));

			break;
		case NEW_PRA:

			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("login_uid", arg[3]));

			break;

		// domethod is fixed to getpushmsg, so arg needs only the URL and loginuid.
		case PUSH:
			params.add(new BasicNameValuePair("domethod", "getpushmsg"));

			params.add(new BasicNameValuePair("loginuid", arg[1]));
			break;

		// Sends the same domethod and socialid positions as USER_LOGIN, then username and userpwd
		// from arg[3] and arg[4].
		case REGISTER_USER:
			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("socialid", arg[2]));

			params.add(new BasicNameValuePair("username", arg[3]));

			params.add(new BasicNameValuePair("userpwd", arg[4]));
			break;

		case ALL_NEW_MESSAGE_COUNT:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("login_uid", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			break;
		// Sends the group fields of the multipart overload except groupdes and groupid, with no
		// file, adds domethod=group, and fixes type to 1.
		case CREATE_GROUP:
			params.add(new BasicNameValuePair("loginuid", arg[1]));

			params.add(new BasicNameValuePair("groupname", arg[2]));

			params.add(new BasicNameValuePair("grouptaglabel", arg[3]));

			params.add(new BasicNameValuePair("domethod", "group"));

			params.add(new BasicNameValuePair("groupaddress", arg[4]));

			params.add(new BasicNameValuePair("groupaddressname", arg[5]));

			params.add(new BasicNameValuePair("type", "1"));

			break;

		case MY_GROUP:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("login_uid", arg[2]));

			break;

		case INVITED_FRIEND:
			params.add(new BasicNameValuePair("domethod", "group"));

			params.add(new BasicNameValuePair("type", arg[1]));

			params.add(new BasicNameValuePair("groupid", arg[2]));

			params.add(new BasicNameValuePair("loginuid", arg[3]));

			params.add(new BasicNameValuePair("userid", arg[4]));
			break;

		case GET_GROUP_DATA:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("query_id", arg[2]));

			params.add(new BasicNameValuePair("login_uid", arg[3]));

			break;

		case SEARCH_KEYWORLD:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_word", arg[3]));
			break;

		case GET_RECENT_CONTACTS:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("login_uid", arg[2]));

			// show_num is set to 10000000 instead of being taken from arg, so one request asks for
			// that many entries without paging.
			params.add(new BasicNameValuePair("show_num", "10000000"));
			break;

		case OTHERUSER_WORK2:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			params.add(new BasicNameValuePair("login_uid", arg[4]));

			// Sends the same four fields as OTHERUSER_WORK, plus show_num fixed at 10000000.
			params.add(new BasicNameValuePair("show_num", "10000000"));
			break;

		case SEARCH_NUM:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("query_id", arg[2]));
			break;

		case DISMISS_GROUP:
			params.add(new BasicNameValuePair("type", arg[1]));

			params.add(new BasicNameValuePair("groupid", arg[2]));

			params.add(new BasicNameValuePair("loginuid", arg[3]));

			params.add(new BasicNameValuePair("domethod", "group"));

			break;
		// arg[3] is sent twice, as loginuid and as userid, so arg needs only four elements.
		case QUITE_GROUP:
			params.add(new BasicNameValuePair("type", arg[1]));

			params.add(new BasicNameValuePair("groupid", arg[2]));

			params.add(new BasicNameValuePair("loginuid", arg[3]));

			params.add(new BasicNameValuePair("domethod", "group"));

			params.add(new BasicNameValuePair("userid", arg[3]));
			break;

		// address and range are passed through as strings from arg[1] and arg[2], with no check on
		// their content.
		case NEAR_GROUP:
			params.add(new BasicNameValuePair("domethod", "groupnearby"));

			params.add(new BasicNameValuePair("address", arg[1]));

			params.add(new BasicNameValuePair("range", arg[2]));

			params.add(new BasicNameValuePair("loginuid", arg[3]));
			break;

		case GREEN_OR_NOGREEN_ENTER_GROUP:
			params.add(new BasicNameValuePair("domethod", "group"));

			params.add(new BasicNameValuePair("loginuid", arg[1]));

			params.add(new BasicNameValuePair("accept", arg[2]));

			params.add(new BasicNameValuePair("type", arg[3]));

			params.add(new BasicNameValuePair("groupid", arg[4]));

			params.add(new BasicNameValuePair("userid", arg[5]));

			break;

		case GREEN_OR_NOGREEN_ACCEPT_GROUP:
			params.add(new BasicNameValuePair("domethod", "group"));

			params.add(new BasicNameValuePair("loginuid", arg[1]));

			params.add(new BasicNameValuePair("agree", arg[2]));

			params.add(new BasicNameValuePair("type", arg[3]));

			params.add(new BasicNameValuePair("groupid", arg[4]));

			params.add(new BasicNameValuePair("userid", arg[5]));
			break;
		case DELETE_NOTIFICATION:
			params.add(new BasicNameValuePair("domethod", "deletemsg"));

			params.add(new BasicNameValuePair("type", arg[1]));

			params.add(new BasicNameValuePair("action", arg[2]));

			params.add(new BasicNameValuePair("msgid", arg[3]));
			break;

		case GREEN_NUMBER:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("login_uid", arg[2]));
			break;

		case GETINDEXNO:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("login_uid", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			break;

		case CONCERN:
			params.add(new BasicNameValuePair("domethod", "fans"));

			params.add(new BasicNameValuePair("type", arg[1]));

			params.add(new BasicNameValuePair("uid", arg[2]));

			params.add(new BasicNameValuePair("fuid", arg[3]));
			break;

		case DETAILPRA:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("start_row", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			params.add(new BasicNameValuePair("login_uid", arg[4]));

			break;
		case REPORT:

			params.add(new BasicNameValuePair("domethod", "report"));

			params.add(new BasicNameValuePair("ruid", arg[1]));

			params.add(new BasicNameValuePair("bruid", arg[2]));

			params.add(new BasicNameValuePair("brcid", arg[3]));

			params.add(new BasicNameValuePair("content", arg[4]));
			break;

		case UPDATELRC:
			params.add(new BasicNameValuePair("domethod", "editlrc"));

			params.add(new BasicNameValuePair("userid", arg[1]));

			params.add(new BasicNameValuePair("chapterid", arg[2]));

			params.add(new BasicNameValuePair("lrccontent", arg[3]));
			break;

		case MAKE_FRIEND:
			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("loginuid", arg[2]));

			params.add(new BasicNameValuePair("invitecode", arg[3]));
			break;

		case GET_INVITED_CODE:
			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("loginuid", arg[2]));
			break;
		case GET_OUTPUT:
			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("userid", arg[2]));

			params.add(new BasicNameValuePair("chapterid", arg[3]));

			break;
		case APPLY_OUTPUT:
			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("userid", arg[2]));

			params.add(new BasicNameValuePair("chapterid", arg[3]));

			break;
		// No domethod is sent; the server gets only uid and upimagefilename from arg[1] and
		// arg[2].
		case ISHAS_IMAGE:
			params.add(new BasicNameValuePair("uid", arg[1]));

			params.add(new BasicNameValuePair("upimagefilename", arg[2]));

			break;

		case QQ_BIND_THIRD:
			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("loginuid", arg[2]));

			params.add(new BasicNameValuePair("qqbindid", arg[3]));

			break;
		case SINA_BIND_THIRD:
			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("loginuid", arg[2]));

			params.add(new BasicNameValuePair("sinawbbindid", arg[3]));

			break;

		case UPDATE_PASSWORD:
			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("uid", arg[2]));

			params.add(new BasicNameValuePair("userpwd", arg[3]));
			break;

		case QQLOGIN:
			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("qqbindid", arg[2]));
			break;

		case SINALOGIN:
			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("sinawbbindid", arg[2]));
			break;

		case GET_RELATION:
			params.add(new BasicNameValuePair("aid", arg[1]));
			break;

		// Seven values are sent, with type from arg[7], so arg needs eight elements.
		case MERGE_TIMELINE:
			params.add(new BasicNameValuePair("loginuid", arg[1]));

			params.add(new BasicNameValuePair("timelinetitle", arg[2]));

			params.add(new BasicNameValuePair("timelinerelative", arg[3]));

			params.add(new BasicNameValuePair("timelinesex", arg[4]));

			params.add(new BasicNameValuePair("timelinetpl", arg[5]));

			params.add(new BasicNameValuePair("timelinecombineids", arg[6]));

			params.add(new BasicNameValuePair("type", arg[7]));

			break;

		// arg[1] to arg[17] fill seventeen fields in order, so arg needs eighteen elements.
		// Shifting any one position assigns every later value to the wrong field.
		case ENDCREATE_TIMELINE:
			params.add(new BasicNameValuePair("loginuid", arg[1]));

			params.add(new BasicNameValuePair("timelineid", arg[2]));

			params.add(new BasicNameValuePair("timepointtitle", arg[3]));

			params.add(new BasicNameValuePair("timepointsharecontent", arg[4]));

			params.add(new BasicNameValuePair("timepointtpl", arg[5]));

			params.add(new BasicNameValuePair("timepointpublic", arg[6]));

			params.add(new BasicNameValuePair("timepointhvflag", arg[7]));

			params.add(new BasicNameValuePair("timepointsingself", arg[8]));

			params.add(new BasicNameValuePair("timepointsongname", arg[9]));

			params.add(new BasicNameValuePair("timepointorgsinger", arg[10]));

			params.add(new BasicNameValuePair("timepointcpysinger", arg[11]));

			params.add(new BasicNameValuePair("timepointsongfilename", arg[12]));

			params.add(new BasicNameValuePair("timepointresimages", arg[13]));

			params.add(new BasicNameValuePair("timepointimgname", arg[14]));

			params.add(new BasicNameValuePair("timepointtaglabel", arg[15]));

			params.add(new BasicNameValuePair("timepointrefertime", arg[16]));

			params.add(new BasicNameValuePair("type", arg[17]));

			break;

		case GET_TIMEPOINT_PHOTO:
			params.add(new BasicNameValuePair("aid", arg[1]));

			params.add(new BasicNameValuePair("login_uid", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));
			break;

		case UPLOAD_MD5_PIC:
			params.add(new BasicNameValuePair("type", arg[1]));

			params.add(new BasicNameValuePair("loginuid", arg[2]));

			params.add(new BasicNameValuePair("timepointid", arg[3]));

			params.add(new BasicNameValuePair("timepointresimages", arg[4]));

			break;

		// Here login_uid comes first at arg[1] and aid second at arg[2], the reverse of the
		// aid-first order used by the other list queries.
		case MY_TIMELINE:
			params.add(new BasicNameValuePair("login_uid", arg[1]));

			params.add(new BasicNameValuePair("aid", arg[2]));

			params.add(new BasicNameValuePair("query_id", arg[3]));

			params.add(new BasicNameValuePair("start_row", arg[4]));

			params.add(new BasicNameValuePair("show_num", arg[5]));
			break;

		// The check takes loginuid, resfilename and type, in contrast to ISHAS_IMAGE's uid and
		// upimagefilename.
		case TIME_ISHAS_IMAGE:
			params.add(new BasicNameValuePair("loginuid", arg[1]));

			params.add(new BasicNameValuePair("resfilename", arg[2]));

			params.add(new BasicNameValuePair("type", arg[3]));

			break;

		case DEL_TIMELINE:
			params.add(new BasicNameValuePair("loginuid", arg[1]));

			params.add(new BasicNameValuePair("timelineid", arg[2]));

			params.add(new BasicNameValuePair("type", arg[3]));

			break;

		case GET_SHARECODE:
			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("loginuid", arg[2]));

			params.add(new BasicNameValuePair("timelineid", arg[3]));

			break;
		case DEL_TIMEPOINT:
			params.add(new BasicNameValuePair("loginuid", arg[1]));

			params.add(new BasicNameValuePair("timepointid", arg[2]));

			params.add(new BasicNameValuePair("type", arg[3]));

			break;
		// Sends a subset of ENDCREATE_TIMELINE's timepoint fields, keyed by timepointid instead of
		// timelineid, with type at arg[7].
		case CH_EXPIRENCE:
			params.add(new BasicNameValuePair("loginuid", arg[1]));

			params.add(new BasicNameValuePair("timepointid", arg[2]));

			params.add(new BasicNameValuePair("timepointtitle", arg[3]));

			params.add(new BasicNameValuePair("timepointsharecontent", arg[4]));

			params.add(new BasicNameValuePair("timepointtaglabel", arg[5]));

			params.add(new BasicNameValuePair("timepointrefertime", arg[6]));

			params.add(new BasicNameValuePair("type", arg[7]));

			break;
		// Sends the same first five timeline fields as MERGE_TIMELINE but no timelinecombineids,
		// so type moves up to arg[6].
		case TIMELINE_CREATE:
			params.add(new BasicNameValuePair("loginuid", arg[1]));

			params.add(new BasicNameValuePair("timelinetitle", arg[2]));

			params.add(new BasicNameValuePair("timelinerelative", arg[3]));

			params.add(new BasicNameValuePair("timelinesex", arg[4]));

			params.add(new BasicNameValuePair("timelinetpl", arg[5]));

			params.add(new BasicNameValuePair("type", arg[6]));

			break;

		case GONGXIANGMA:
			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("sharecode", arg[2]));

			params.add(new BasicNameValuePair("loginuid", arg[3]));

			break;

		// timelineid comes first at arg[1] and loginuid second, the reverse of DEL_TIMELINE's
		// order.
		case CH_TIMELINE:
			params.add(new BasicNameValuePair("timelineid", arg[1]));

			params.add(new BasicNameValuePair("loginuid", arg[2]));

			params.add(new BasicNameValuePair("timelinetitle", arg[3]));

			params.add(new BasicNameValuePair("timelinerelative", arg[4]));

			params.add(new BasicNameValuePair("timelinesex", arg[5]));

			params.add(new BasicNameValuePair("timelinepublic", arg[6]));

			params.add(new BasicNameValuePair("type", arg[7]));

			break;

		case CH_ATTRIBUTE:
			params.add(new BasicNameValuePair("timepointid", arg[1]));

			params.add(new BasicNameValuePair("loginuid", arg[2]));

			params.add(new BasicNameValuePair("timepointpublic", arg[3]));

			params.add(new BasicNameValuePair("type", arg[4]));

			break;

		case CH_TEMPLATE_TIMELINE:
			params.add(new BasicNameValuePair("timelineid", arg[1]));

			params.add(new BasicNameValuePair("loginuid", arg[2]));

			params.add(new BasicNameValuePair("timelinetpl", arg[3]));
			
			params.add(new BasicNameValuePair("type", arg[4]));
			break;
		case CH_TEMPLATE_TIMEPOINT:
			params.add(new BasicNameValuePair("timepointid", arg[1]));

			params.add(new BasicNameValuePair("loginuid", arg[2]));

			params.add(new BasicNameValuePair("timepointtpl", arg[3]));

			params.add(new BasicNameValuePair("type", arg[4]));

			break;
		// The music fields match those of ENDCREATE_TIMELINE but sit at arg[3] to arg[7], with
		// type at arg[8], so arg needs nine elements.
		case CH_TIMEPOINT_MUSIC:
			params.add(new BasicNameValuePair("loginuid", arg[1]));

			params.add(new BasicNameValuePair("timepointid", arg[2]));

			params.add(new BasicNameValuePair("timepointsingself", arg[3]));

			params.add(new BasicNameValuePair("timepointsongname", arg[4]));

			params.add(new BasicNameValuePair("timepointorgsinger", arg[5]));

			params.add(new BasicNameValuePair("timepointcpysinger", arg[6]));

			params.add(new BasicNameValuePair("timepointsongfilename", arg[7]));

			params.add(new BasicNameValuePair("type", arg[8]));

			break;

		// Sends only aid from arg[1].
		case GET_COMBO:
			params.add(new BasicNameValuePair("aid", arg[1]));
			break;

		case GET_MAGIC_COIN:
			params.add(new BasicNameValuePair("domethod", arg[1]));

			params.add(new BasicNameValuePair("loginuid", arg[2]));
			break;

		// query_num and query_id come from arg[3] and arg[4]; no other case sends query_num.
		case GET_CARTOON:
			params.add(new BasicNameValuePair("aid", arg[1]));
			params.add(new BasicNameValuePair("start_row", arg[2]));
			params.add(new BasicNameValuePair("query_num", arg[3]));
			params.add(new BasicNameValuePair("query_id", arg[4]));
			break;
		}

		try {
			// The form is encoded as application/x-www-form-urlencoded in UTF-8, so a value such
			// as "a b" goes out as a+b. The empty list of an unmatched code yields an empty body.
			HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			httpRequest.setEntity(entity);
			// The client comes from HttpClientUtil rather than being created here, so this method
			// does not shut it down and cleans up only its own request.
			HttpClient httpClient = HttpClientUtil.getHttpClient();

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any other status leaves resultString null and the body unread; the abort below ends
			// the request in that case too.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// With no charset argument, the body is decoded with the charset the response
				// declares, falling back to ISO-8859-1 when none is given.
				resultString = EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (UnsupportedEncodingException e) {
			// Each handler only prints the trace, so encoding, protocol and network failures all
			// return null.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// abort runs on every path, including after a successful read, so a non-200 response
			// whose body was never read is not left open. A request that is already aborted is
			// skipped.
			if (!httpRequest.isAborted()) {
				httpRequest.abort();
			}
		}
		// Null means either a caught failure or a non-200 status, and callers cannot tell the two
		// apart from the return value.
		return resultString;
	}

}
