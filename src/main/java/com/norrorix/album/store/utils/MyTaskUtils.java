/*
 * Runs remote requests for flowers, comments and comic comments off the UI thread, then applies
 * the JSON reply on the UI thread with toasts and local writes. Each task picks RemoteDataManager
 * or TimeRemoteManager from its ismvortime field and forwards the execute params unchanged as
 * request arguments. Replies are judged by their "code" and "affected" integers; only success
 * updates PraDao, the caller's Handler or the Cocos2dx key-value store. Opening a comic first
 * writes its texts to that store (addX), then resets several SharedPreferences files and starts
 * the landscape or portrait display activity chosen by tplhvflag.
 */
package com.norrorix.album.store.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.PraInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.db.PraDao;
import com.norrorix.album.store.utils.fileutil.MD5Util;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.display.DisplayActivity;
import com.norrorix.album.store.display.DisplayPortraitActivity;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.time.TimeRemoteManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * Background tasks for comments, flowers and opening the display screen.
 */
public class MyTaskUtils {
	/**
	 * Fire-and-forget remote request.
	 *
	 */
	public static class MyTask extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected String doInBackground(String... params) {
			// Forwards params unchanged with request number 17 and returns the raw response
			// string.
			String result=new RemoteDataManager().getRemoteData(17, params);
			return result;
		}
		/**
		 * Only delegates to super, so the response is not read anywhere.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends a flower and records the sender locally on success.
	 *
	 */
	public static class FlowerAsyncTask extends AsyncTask<String, Integer, String>
	{
		private Activity activity;
		private Handler handler;
		private WaitDialog dialog;
		/**
		 * Flower count before this send; a success reports and stores supportcount+1.
		 */
		private int supportcount;
		/**
		 * These three values locate the record that PraDao updates and are copied into the new
		 * PraInfo.
		 */
		private int chapterid,ismvortime,islineorpoint;
		public FlowerAsyncTask(Activity activity,Handler handler,int supportcount,int chapterid,int ismvortime,int islineorpoint) {
			this.activity=activity;
			this.handler=handler;
			this.supportcount=supportcount;
			this.chapterid=chapterid;
			this.ismvortime=ismvortime;
			this.islineorpoint=islineorpoint;
		}
		@Override
		protected void onPreExecute() {
			// Created on the UI thread before doInBackground; onPostExecute dismisses it, so this
			// step must run first, which AsyncTask's call order guarantees.
			dialog=new WaitDialog(activity);
			dialog.setMessage("\u9001\u9c9c\u82b1\u4e2d...");
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String result;
			// An ismvortime of 0 selects RemoteDataManager's COMMENT_INFO request. Any other value
			// goes to TimeRemoteManager's TIMELINE_ADDORCANCEL_PRA request.
			if(ismvortime==0){
				result=new RemoteDataManager().getRemoteData(RemoteDataManager.COMMENT_INFO, params);
			}else{
				result=new TimeRemoteManager().getRemoteData(TimeRemoteManager.TIMELINE_ADDORCANCEL_PRA, params);
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// Dismissed before any branch, so the dialog closes on the null, failure and success
			// paths alike.
			dialog.dismiss();
			// A null response is treated as a network failure: a toast is shown and nothing local
			// changes.
			if(result==null){
				Toast.makeText(activity, "\u7f51\u7edc\u672a\u8fde\u63a5\u6216\u7f51\u7edc\u4fe1\u53f7\u5dee", Toast.LENGTH_SHORT).show();
				return;
			}else{
				try {
					JSONObject jsonObject=new JSONObject(result);
					// A reply with code 1 must also hold paths.userimgpath; a missing key throws
					// JSONException and lands in the catch below.
					if(jsonObject.getInt("code")==1){
						JSONObject pathsObject=jsonObject.getJSONObject("paths");
						String userimagepath=pathsObject.getString("userimgpath");
						// Only affected 1 counts as a new flower; any other value shows the
						// already-sent toast and changes nothing.
						if(jsonObject.getInt("affected")==1){
							UserInfo userInfo=UserDao.getInstan(activity).readUser(GetNormalInfo.getIntance().getUserUid(activity));
							PraInfo praInfo=new PraInfo();
							praInfo.uid=userInfo.uid;
							praInfo.avatarimgurl=userInfo.avatarimgurl;
							// The photo path joins base path, uid, a slash and the avatar file:
							// base "img/", uid 42 and avatar "a.png" give "img/42/a.png".
							praInfo.prafullheaduserphoto=userimagepath+praInfo.uid+"/"+praInfo.avatarimgurl;
							praInfo.fsusername=userInfo.username;
							praInfo.ismvortime=ismvortime;
							praInfo.islineorpoint=islineorpoint;
							// Status becomes 1 and the count becomes supportcount+1 (5 becomes 6),
							// matching what the handler receives below.
							PraDao.getInstan(activity).updatePraStatus(chapterid, ismvortime, islineorpoint, 1, supportcount+1);
							PraDao.getInstan(activity).insertPraByLocal(praInfo,chapterid);
							Toast.makeText(activity, "\u732e\u82b1\u6210\u529f", Toast.LENGTH_SHORT).show();
							// what=1 with the new count in arg1 is sent only on this success path.
							Message message=Message.obtain();
							message.what=1;
							message.arg1=supportcount+1;
							handler.sendMessage(message);
							
						}else{
							Toast.makeText(activity, "\u60a8\u5df2\u7ecf\u5bf9\u8be5MV\u732e\u8fc7\u82b1\u4e86", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(activity, "\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef,"+jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(activity, "\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
			
		}
	}
	
	/**
	 * Submits a comment and stores it for the display screen on success.
	 *
	 */
	public static class CommentAsyncTask extends AsyncTask<String, Integer, String> 
	{
		private Activity activity;
		/**
		 * Only written to local storage after success; the request contents come from the execute
		 * params.
		 */
		private String newComment;
		private WaitDialog dialog;
		private int ismvortime;
		public CommentAsyncTask(Activity activity,String newComment,int ismvortime) {
			this.activity=activity;
			this.newComment=newComment;
			this.ismvortime=ismvortime;
		}
		@Override
		protected void onPreExecute() {
			dialog=new WaitDialog(activity);
			dialog.setMessage("\u6b63\u5728\u63d0\u4ea4\u8bc4\u8bba\u4e2d...");
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String result;
			// Unlike FlowerAsyncTask, a non-zero ismvortime here selects TIMELINE_COMMENT_DISPLAY.
			if(ismvortime==0){
				result=new RemoteDataManager().getRemoteData(RemoteDataManager.COMMENT_INFO, params);
			}else{
				result=new TimeRemoteManager().getRemoteData(TimeRemoteManager.TIMELINE_COMMENT_DISPLAY, params);
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if(result==null)
			{
				Toast.makeText(activity, "\u7f51\u7edc\u672a\u8fde\u63a5\u6216\u7f51\u7edc\u4fe1\u53f7\u5dee", Toast.LENGTH_SHORT).show();
				return;
			}else{
				
				try{
					JSONObject jsonObject=new JSONObject(result);
					int code=jsonObject.getInt("code");
					// Code 0 means failure; any other code goes on to check affected.
					if(code==0){
						Toast.makeText(activity, "\u8bc4\u8bba\u5931\u8d25", Toast.LENGTH_SHORT).show();
					}else{
						// Only affected 1 shows success and stores the comment; other values show
						// nothing.
						if(jsonObject.getInt("affected")==1){
							Toast.makeText(activity, "\u8bc4\u8bba\u6210\u529f", Toast.LENGTH_SHORT).show();
							// The store is opened on table data of jsb.sqlite, written and closed
							// with destory; every write in this class follows this open, write,
							// close order.
							Cocos2dxLocalStorage.initByContent("jsb.sqlite", "data", activity.getApplicationContext());
							// Encoded as UTF-8 URL form, so "a b" is stored as "a+b".
							String newComments=URLEncoder.encode(newComment,"UTF-8");
							Cocos2dxLocalStorage.setItem("newComment", newComments);
							Cocos2dxLocalStorage.destory();
						}
					}
				}catch(Exception e){
					// Failures here are only logged, with no toast.
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * Loads the comments for a comic, then opens the display screen.
	 *
	 */
	public static class GetDisPlayCommentAsyncTask extends AsyncTask<String, Integer, String>
	{
		private Activity activity;
		private Comic comic;
		private WaitDialog dialog;
		private String islocal;
		
		/**
		 * The DiyData keys are written here, when the task is constructed, so they are set before
		 * execute is called; ismvortime 0 and islineorpoint 2 are fixed for this path.
		 */
		public GetDisPlayCommentAsyncTask(Activity activity,Comic comic,int type,String islocal) {
			this.activity=activity;
			this.comic=comic;
			this.islocal=islocal;
			
			DiyData.getIntance().insertIntegerData(activity, "ismvortime", 0);
			DiyData.getIntance().insertIntegerData(activity, "dislpaychapterid", comic.chapterid);
			DiyData.getIntance().insertIntegerData(activity, "islineorpoint", 2);
			DiyData.getIntance().insertIntegerData(activity, "chapteruid", comic.uid);
		}
		@Override
		protected void onPreExecute() {
			dialog=new WaitDialog(activity);
			dialog.setMessage("\u6570\u636e\u6b63\u5728\u52a0\u8f7d\u4e2d...");
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// Params are forwarded unchanged to the DISPLAY_COMMENT request.
			String result=new RemoteDataManager().getRemoteData(RemoteDataManager.DISPLAY_COMMENT, params);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// With no response the display still opens, and the stored "comments" value is not
			// rewritten here.
			if(result==null){
				IntentToDisPlayActivity(comic, islocal, activity);
			}else{
				try {
					// Parsing first means an invalid body throws before the store is touched; the
					// catch still opens the display screen.
					JSONObject jsonObject=new JSONObject(result);
					Cocos2dxLocalStorage.initByContent("jsb.sqlite", "data", activity.getApplicationContext());
					Cocos2dxLocalStorage.setItem("comments", jsonObject.toString());
					Cocos2dxLocalStorage.destory();
					MyTaskUtils.IntentToDisPlayActivity(comic, islocal, activity);
					
				} catch (Exception e) {
					MyTaskUtils.IntentToDisPlayActivity(comic, islocal, activity);
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
		}
		
	}
	
	
	/**
	 * Stores the comic's texts for the player and opens the display screen.
	 */
	static void IntentToDisPlayActivity(Comic comic,String islocal ,Activity activity){
		// addX runs first, so the comic's texts are already stored when the screen is started.
		addX(comic,activity);
		displayComicByPath(comic.downloadurl, comic.title, comic.fullcoverimg, comic.recorderpath, comic.chapterid, comic.title, activity,islocal,comic.uid,comic.tplhvflag);
	}
	
	
	/**
	 * Each SharedPreferences file here holds a single key of the same name; chapterIds, flag and
	 * playlastnum are cleared, chapterNames gets the new name, and three recorder flags are reset
	 * to false before the intent is built.
	 */
	public static   void displayComicByPath(String downloadurl,String chaptername,String chapterimage,String recorderpath,int chapterid,String title,Activity activity,String islocal,int userid,int tplhvflag){
		final SharedPreferences sp = activity.getSharedPreferences("chapterIds", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putString("chapterIds", "");
		// commit writes synchronously, so each value is saved before startActivity runs.
		editor.commit();
		SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecordercomplete", false);
		SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isrecorderok", false);
		SharedPreferenceUtil.getInstance().setBooleanValue(activity, "isfrompicedit", false);
		final SharedPreferences sps = activity.getSharedPreferences("chapterNames", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editors = sps.edit();
		editors.putString("chapterNames", chaptername);
		editors.commit();
		final SharedPreferences spss = activity.getSharedPreferences("flag", Context.MODE_PRIVATE);
		final SharedPreferences.Editor ed = spss.edit();
		ed.putString("flag", "");
		ed.commit();
		final SharedPreferences psp = activity.getSharedPreferences("playlastnum", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editorss = psp.edit();
		editorss.putString("playlastnum", "");
		editorss.commit();
		DiyData.getIntance().insertIntegerData(activity, "tplhvflag", tplhvflag);
		// indexno is the last "/" segment: "a/b/c" gives "c"; split drops trailing empty strings,
		// so "a/b/" gives "b", and an empty path gives "".
		String[] recorderpaths=recorderpath.split("/");
		String indexno = recorderpaths[recorderpaths.length-1];
		Intent intent = new Intent();
		intent.putExtra("onlinerecorderpath", recorderpath);
		intent.putExtra("chapterimage", chapterimage);
		intent.putExtra("downloadurl", downloadurl);
		// chapterid goes out as a String extra but userid as an int, so receivers must read each
		// with the matching type.
		intent.putExtra("chapterid", String.valueOf(chapterid));
		intent.putExtra("chaptername", chaptername);
		intent.putExtra("localrecorderpath", "");
		intent.putExtra("currecordid", "");
		intent.putExtra("replaceimagespath", recorderpath);
		intent.putExtra("indexno", indexno);
		intent.putExtra("flag", "");
		intent.putExtra("title", title);
		intent.putExtra("islocalplay", "0");
		intent.putExtra("userid", userid);
		// A tplhvflag of 0 opens DisplayActivity; any other value opens DisplayPortraitActivity.
		if(tplhvflag==0){
			intent.setClass(activity, DisplayActivity.class);
		}else{
			intent.setClass(activity, DisplayPortraitActivity.class);
		}
		activity.startActivity(intent);
		
	}
	
	
	/**
	 * songname, ycname and fcname map null to empty before encoding, while title and sharecontent
	 * are read as they are.
	 */
	static void addX(Comic comic,Activity activity){
        Cocos2dxLocalStorage.initByContent("jsb.sqlite", "data", activity);
        try{
            String diytitle = comic.title;
            // Non-empty texts are URL-encoded in UTF-8 ("My Song" becomes "My+Song") and empty
            // ones are stored as "".
            if(diytitle.length()!=0){
                diytitle = URLEncoder.encode(diytitle,"UTF-8");
            }else{
                diytitle="";
            }
            Cocos2dxLocalStorage.setItem("diytitle",diytitle);
            String intro2 = comic.sharecontent;
            if(intro2.length()!=0){
                intro2 = URLEncoder.encode(intro2,"UTF-8");
            }else{
                intro2="";
            }
            Cocos2dxLocalStorage.setItem("introduction",intro2);
            String songname = comic.songname == null ? "" : comic.songname;
            String ycname = comic.ycname == null ? "" : comic.ycname;
            String fcname = comic.fcname == null ? "" : comic.fcname;
            if(songname.length()!=0){
                songname = URLEncoder.encode(songname,"UTF-8");
            }else{
                songname="";
            }
            if(ycname.length()!=0){
                ycname = URLEncoder.encode(ycname,"UTF-8");
            }else{
                ycname="";
            }
            if(fcname.length()!=0){
                fcname = URLEncoder.encode(fcname,"UTF-8");
            }else{
                fcname="";
            }
            Cocos2dxLocalStorage.setItem("songname",songname);
            Cocos2dxLocalStorage.setItem("ycname",ycname);
            Cocos2dxLocalStorage.setItem("fcname",fcname);
        }catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Placed after the catch, so the store is closed on both the normal path and the
        // encoding-failure path.
        Cocos2dxLocalStorage.destory();
    }

}
