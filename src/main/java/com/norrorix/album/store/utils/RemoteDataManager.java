/*
 * Sends one form-encoded POST per call to the URL in spara[0], choosing form fields by request
 * code and filling them from the following spara entries. Every request also carries platform,
 * language and data-version fields. The body is returned as a string only for HTTP 200; any other
 * status or a caught encoding, protocol or IO error returns null. The HTTP client comes from
 * HttpClientUtil rather than being created per call.
 */
package com.norrorix.album.store.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.norrorix.album.store.utils.http.HttpClientUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RemoteDataManager {

	static final String TAG = "RemoteDataManager";

	/**
	 * Each code selects a case in getRemoteData; GET_CATEGORY, TAGs and DELETEDIY have no case, so
	 * they post only the common fields.
	 */
	public static final int HOME_COMICS = 0;
	public static final int SEARCH_COMICS = 1;
	public static final int SERIAL_COMICS = 4;
	public static final int SERIAL_DETAIL = 5;
	public static final int USER_REGISTER = 6;
	public static final int USER_LOGIN = 7;
	public static final int SYN_COLLECTION = 8;
	public static final int TOP_COMICS = 9;
	public static final int GET_CATEGORY = 10;
	public static final int CATEGORY_COMICS = 11;
	public static final int MORE_COMICS = 12;
	public static final int CHECK_VERSION = 13;
	public static final int RECORDER_INFO = 14;
	public static final int CARD_INFO = 15;
	public static final int SHARE_INFO = 16;
	public static final int SERIAL_NUM = 17;
	public static final int COMMENT_INFO = 18;
	public static final int COMMENT_LIST_INFO = 19;
	public static final int PHOTO_DELETE = 20;
	public static final int TAGs = 21;
	public static final int DISPLAY_COMMENT = 22;
	public static final int MOBAN = 23;
	public static final int DELETEDIY = 24;
	public static final int ADDORCANCELFRIEND = 25;

	/**
	 * spara is positional: index 0 is the URL and the rest follow the order read by the chosen
	 * case. Too few arguments throw ArrayIndexOutOfBoundsException before any request is sent,
	 * which is not caught here.
	 */
	public String getRemoteData(int ihttpcode, String... spara) {
		String strResult = null;
		HttpPost httpRequest = new HttpPost(spara[0]);
		List<NameValuePair> normalParams = new ArrayList<NameValuePair>();
		switch (ihttpcode) {
		// Sends a fixed num of 4 and reads no arguments beyond the URL.
		case HOME_COMICS:
			normalParams.add(new BasicNameValuePair("num", "4"));
			break;
		case SEARCH_COMICS:
			normalParams.add(new BasicNameValuePair("keyword", spara[1]));
			normalParams.add(new BasicNameValuePair("start_row", spara[2]));
			break;
		case SERIAL_COMICS:
			normalParams.add(new BasicNameValuePair("start_row", spara[1]));
			break;
		case SERIAL_DETAIL:
			normalParams.add(new BasicNameValuePair("comic_id", spara[1]));
			normalParams.add(new BasicNameValuePair("start_row", spara[2]));
			break;
		case USER_REGISTER:
			normalParams.add(new BasicNameValuePair("email", spara[1]));
			normalParams.add(new BasicNameValuePair("username", spara[2]));
			normalParams.add(new BasicNameValuePair("password", spara[3]));
			break;
		case USER_LOGIN:
			normalParams.add(new BasicNameValuePair("email", spara[1]));
			normalParams.add(new BasicNameValuePair("password", spara[2]));
			break;
		case SYN_COLLECTION:
			normalParams.add(new BasicNameValuePair("uid", spara[1]));
			normalParams.add(new BasicNameValuePair("collections", spara[2]));
			break;
			
		case TOP_COMICS:
			normalParams.add(new BasicNameValuePair("top_type", spara[1]));
			normalParams.add(new BasicNameValuePair("start_row", spara[2]));
			break;
		case CATEGORY_COMICS:
			normalParams.add(new BasicNameValuePair("cate_id", spara[1]));
			normalParams.add(new BasicNameValuePair("start_row", spara[2]));
			break;
		case MORE_COMICS:
			normalParams.add(new BasicNameValuePair("more_type", spara[1]));
			normalParams.add(new BasicNameValuePair("start_row", spara[2]));
			break;
		case CHECK_VERSION:
			normalParams.add(new BasicNameValuePair("version_code", spara[1]));
			normalParams.add(new BasicNameValuePair("version_name", spara[2]));
			normalParams.add(new BasicNameValuePair("type", spara[3]));
			break;
		case RECORDER_INFO:
			normalParams.add(new BasicNameValuePair("chapter_id", spara[1]));
			break;
		case CARD_INFO:
			normalParams.add(new BasicNameValuePair("comic_id", spara[1]));
			normalParams.add(new BasicNameValuePair("start_row", spara[2]));
			break;
		case SHARE_INFO:
			normalParams.add(new BasicNameValuePair("chapter_id", spara[1]));
			break;
		case SERIAL_NUM:
			normalParams.add(new BasicNameValuePair("chapter_id", spara[1]));
			break;
		// The argument layout depends on spara[1]: "3" reads four more and "2" three more, "4" two
		// more and "5" five more; any other value sends only type. For example, {url, "2", "nice",
		// "15", "7"} posts type=2, comic_comment=nice, comic_id=15, uid=7.
		case COMMENT_INFO:
			normalParams.add(new BasicNameValuePair("type", spara[1]));
			if (spara[1].equals("3")) {
				normalParams.add(new BasicNameValuePair("comic_score", spara[2]));
				normalParams.add(new BasicNameValuePair("comic_comment", spara[3]));
				normalParams.add(new BasicNameValuePair("comic_id", spara[4]));
				normalParams.add(new BasicNameValuePair("uid", spara[5]));
			} else if (spara[1].equals("2")) {
				normalParams.add(new BasicNameValuePair("comic_comment", spara[2]));
				normalParams.add(new BasicNameValuePair("comic_id", spara[3]));
				normalParams.add(new BasicNameValuePair("uid", spara[4]));

			} else if (spara[1].equals("4")) {
				normalParams.add(new BasicNameValuePair("chapter_id", spara[2]));
				normalParams.add(new BasicNameValuePair("uid", spara[3]));
			} else if (spara[1].equals("5")) {
				normalParams.add(new BasicNameValuePair("chapter_comment", spara[2]));
				normalParams.add(new BasicNameValuePair("chapter_id", spara[3]));
				normalParams.add(new BasicNameValuePair("uid", spara[4]));
				normalParams.add(new BasicNameValuePair("scenesid", spara[5]));
				normalParams.add(new BasicNameValuePair("offsetline", spara[6]));
			}
			break;
		case COMMENT_LIST_INFO:
			normalParams.add(new BasicNameValuePair("comic_id", spara[1]));
			normalParams.add(new BasicNameValuePair("start_row", spara[2]));
			break;
		case PHOTO_DELETE:
			normalParams.add(new BasicNameValuePair("optargs", spara[1]));
			break;
		case DISPLAY_COMMENT:
			normalParams.add(new BasicNameValuePair("chapter_id", spara[1]));
			normalParams.add(new BasicNameValuePair("start_row", spara[2]));
			break;
		case MOBAN:
			normalParams.add(new BasicNameValuePair("comic_id", spara[1]));
			normalParams.add(new BasicNameValuePair("start_row", spara[2]));
			normalParams.add(new BasicNameValuePair("top_type", spara[3]));
			break;
		case ADDORCANCELFRIEND:
			normalParams.add(new BasicNameValuePair("type", spara[1]));
			normalParams.add(new BasicNameValuePair("uid", spara[2]));
			normalParams.add(new BasicNameValuePair("fuid", spara[3]));
			normalParams.add(new BasicNameValuePair("domethod", spara[4]));
			break;
		}
		try {
			// Common fields are appended after the case-specific ones; the language is the default
			// locale's language code in lower case, such as "en".
			normalParams.add(new BasicNameValuePair("platform", "android"));
			normalParams.add(new BasicNameValuePair("language", Locale
					.getDefault().getLanguage().toLowerCase()));
			normalParams.add(new BasicNameValuePair("dataver", "v41"));
			HttpEntity httpEntity = new UrlEncodedFormEntity(normalParams,
					"utf-8");
			httpRequest.setEntity(httpEntity);
			HttpClient httpclient = HttpClientUtil.getHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// A non-200 status leaves strResult null, the same result as a failed request, so
			// callers cannot tell the two apart.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Aborting in finally ends the request on every path, including when an exception left
			// the response unread.
			if (!httpRequest.isAborted()) {
				httpRequest.abort();
			}
		}
		return strResult;
	}

}
