/*
 * Turns JSON arrays and objects from the community endpoints into bean objects for themes,
 * articles, replies, nested floor replies and members. Most methods take a list owned by the
 * caller and append one new bean per array element. Each field is read by key with the strict
 * org.json getters, so a missing or mistyped key raises JSONException. Some methods let that
 * exception reach the caller and others catch and print it; either way, beans added before the
 * failure stay in the list. The comment-detail methods use showArrayList to fill each comment's
 * nested reply list, and GetMoreCommentThread reuses it for paged loads through the shared
 * instance from getIntance.
 */
package com.norrorix.album.store.utils.community;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.album.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.album.store.bean.community.CommunityDetailInfo;
import com.norrorix.album.store.bean.community.CommunityDetailTopInfo;
import com.norrorix.album.store.bean.community.CommunityMainInfo;
import com.norrorix.album.store.bean.community.MemberInfo;
import com.norrorix.album.store.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityJSONHelper {
	
	/**
	 * Shared instance, created lazily by getIntance; being public, it can also be assigned
	 * directly.
	 */
	public static CommunityJSONHelper intance;
	
	/**
	 * Creates the helper on the first call and returns that same object on later calls.
	 */
	public static CommunityJSONHelper getIntance()
	{
		if(intance==null)
		{
			intance=new CommunityJSONHelper();
		}
		return intance;
	}
	
	/**
	 * Appends one theme summary per element, in array order. Exceptions are not caught here, so a
	 * bad element stops the loop and propagates to the caller, with the earlier elements already
	 * in myMainLists.
	 */
	public void showJsonArray(ArrayList<CommunityMainInfo> myMainLists,JSONArray jsonArray)throws Exception
	{
		for (int i = 0; i < jsonArray.length(); i++) {
	
						CommunityMainInfo mainInfo=new CommunityMainInfo();
						JSONObject reobj = jsonArray.getJSONObject(i);
						
						mainInfo.themecoverimg = reobj.getString("themecoverimg");
						mainInfo.themedescription = reobj.getString("themedescription");
						mainInfo.themetitle = reobj.getString("themetitle");
						mainInfo.themeid = reobj.getInt("themeid");
						mainInfo.themetodaynum = reobj.getInt("themetodaynum");
						
						myMainLists.add(mainInfo);
					}
	}
	
	/**
	 * Same append pattern for article entries. Any exception from the getters or from
	 * Util.bigToName is thrown to the caller after the earlier entries have been appended.
	 */
	public void showArticleJsonArray(ArrayList<CommunityDetailInfo> infoDetailLists,JSONArray jsonArray)throws Exception
	{
		for (int i = 0; i < jsonArray.length(); i++) {
	
			CommunityDetailInfo detailInfo=new CommunityDetailInfo();
			JSONObject replyobj = jsonArray.getJSONObject(i);
			
			detailInfo.articleimages=replyobj.getString("articleimages");
	    	// Usernames go through Util.bigToName with "用户" as the second argument, as every name
	    	// field in this class does.
	    	detailInfo.username=Util.bigToName(replyobj.getString("username"),"用户");
	    	detailInfo.addtime=replyobj.getString("addtime");
	    	detailInfo.usermale=replyobj.getInt("usermale");
	    	detailInfo.articleid=replyobj.getInt("articleid");
	    	detailInfo.articleplaynums=replyobj.getInt("articleplaynums");
	    	detailInfo.articlesupportnums=replyobj.getInt("articlesupportnums");
	    	detailInfo.imagesroot=replyobj.getString("imagesroot");
	    	detailInfo.articlereplynum=replyobj.getInt("articlereplynum");
	    	detailInfo.userid=replyobj.getInt("userid");
	    	detailInfo.avatarimgurl=replyobj.getString("avatarimgurl");
	    	detailInfo.articlecontent=replyobj.getString("articlecontent");
	    	detailInfo.articletitle=replyobj.getString("articletitle");
	    	detailInfo.themeid=replyobj.getInt("themeid");
	    	detailInfo.themetitle=replyobj.getString("themetitle");
	    	detailInfo.articleatuids=replyobj.getString("articleatuids");
	    	detailInfo.articleatunames=replyobj.getString("articleatunames");
	    	
	    	infoDetailLists.add(detailInfo);
						
		}
	}
	
	/**
	 * Parses reply records, each pairing the replying user with the user replied to. JSONException
	 * is caught and printed, so the method returns normally with only the entries parsed before
	 * the failing one.
	 */
	public void showReplayJsonArray(ArrayList<CommunityDetailInfo> myreplyLists,JSONArray jsonArray)
	{
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
		
							CommunityDetailInfo infoDetail=new CommunityDetailInfo();
							
							JSONObject replyobj = jsonArray.getJSONObject(i);
							
							infoDetail.replytouserid=replyobj.getInt("replytouserid");
							infoDetail.articleid=replyobj.getInt("articleid");
							infoDetail.replyuserid=replyobj.getInt("replyuserid");
							infoDetail.replytousername=Util.bigToName(replyobj.getString("replytousername"),"用户");
							infoDetail.replytomale=replyobj.getInt("replytomale");
							infoDetail.addtime=replyobj.getString("addtime");
							infoDetail.replyid=replyobj.getInt("replyid");
							infoDetail.replyfloorid=replyobj.getInt("replyfloorid");
							infoDetail.replymale=replyobj.getInt("replymale");
							infoDetail.articletitle=replyobj.getString("articletitle");
							infoDetail.themetitle=replyobj.getString("themetitle");
							infoDetail.themeid=replyobj.getInt("themeid");
							infoDetail.replytoavatarimgurl=replyobj.getString("replytoavatarimgurl");
							infoDetail.replycontent=replyobj.getString("replycontent");
							infoDetail.replyusername=Util.bigToName(replyobj.getString("replyusername"),"用户");
							infoDetail.replyavatarimgurl=replyobj.getString("replyavatarimgurl");
											
							// The bean is added only after all sixteen fields are read, so a
							// failing element is never half-added.
							myreplyLists.add(infoDetail);
						}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Always returns a new CommunityDetailTopInfo, filled only from the first element of "datas".
	 * If that array is empty, or "datas" is missing and the exception is caught, the object keeps
	 * whatever values a fresh CommunityDetailTopInfo has, so callers can't tell a failure from an
	 * empty result.
	 */
	public CommunityDetailTopInfo showDetailTopJson(JSONObject jsonObject)
	{
		CommunityDetailTopInfo topInfo = new CommunityDetailTopInfo();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("datas");
			if(jsonArray.length()>0)
			{
				JSONObject communityDeatilObj = jsonArray.getJSONObject(0);
				topInfo.themecoverimg = communityDeatilObj.getString("themecoverimg");
				topInfo.themememnum = communityDeatilObj.getInt("themememnum");
				topInfo.themearticlenum = communityDeatilObj.getInt("themearticlenum");
				topInfo.themedescription = communityDeatilObj .getString("themedescription");
				
				topInfo.themeregulation = communityDeatilObj.getString("themeregulation");
				topInfo.themetitle = communityDeatilObj.getString("themetitle");
				topInfo.concernstatus = communityDeatilObj.getInt("concernstatus");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return topInfo;
	}
	
	/**
	 * Parses a theme's article list, storing newflag, goodflag and hotflag as the raw ints. It
	 * stops at the first JSONException and keeps the entries already added.
	 */
	public void showCommunityDetailJsonArray(ArrayList<CommunityDetailInfo> showlists,JSONArray jsonArray)
	{
		
		try {
			for ( int i = 0; i < jsonArray.length(); i++) {
				
				CommunityDetailInfo detailInfo=new CommunityDetailInfo();
				
    			JSONObject bookobj = jsonArray.getJSONObject(i);
    			detailInfo.userid = bookobj.getInt("userid");
    			
    			detailInfo.articleplaynums = bookobj.getInt("articleplaynums");
    			detailInfo.articlesupportnums = bookobj.getInt("articlesupportnums");
    			detailInfo.articleimages = bookobj
    					.getString("articleimages");
    			detailInfo.username = Util.bigToName(bookobj.getString("username"),"用户");
    			detailInfo.addtime = bookobj.getString("addtime");
    			detailInfo.articleid = bookobj.getInt("articleid");
    			detailInfo.articlereplynum = bookobj.getInt("articlereplynum");
    			detailInfo.avatarimgurl = bookobj.getString("avatarimgurl");
    			detailInfo.articlecontent = bookobj.getString("articlecontent");
    			detailInfo.articletitle = bookobj.getString("articletitle");
    			detailInfo.newflag = bookobj.getInt("newflag");
    			detailInfo.goodflag = bookobj.getInt("goodflag");
    			detailInfo.hotflag = bookobj.getInt("hotflag");
    			detailInfo.imagesroot = bookobj.getString("imagesroot");
    			
    			showlists.add(detailInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Parses top-level comment floors, and for each one also reads its nested replies into
	 * foolerList. Besides parsing, this method can change the pull-to-refresh mode of the list
	 * view it is given.
	 */
	public void showCommunityCommentDetailJsonArray(ArrayList<CommunityCommentDetailInfo> showCommentdetailInfos,
			JSONObject jsonObject,JSONArray jsonArray,int istopordown,PullToRefreshListView mmyListViewsocial)
	{
		try {
		    for (int i = 0; i < jsonArray.length(); i++) {
		    	CommunityCommentDetailInfo communityCommentDetailInfo=new CommunityCommentDetailInfo();
		    	
				JSONObject replyobj = jsonArray.getJSONObject(i);
				
				communityCommentDetailInfo.replyuserid=replyobj.getInt("replyuserid");
				communityCommentDetailInfo.replyavagarimgurl=replyobj.getString("replyavatarimgurl");
				communityCommentDetailInfo.addtime=replyobj.getString("addtime");
				communityCommentDetailInfo.replycontent=replyobj.getString("replycontent");
				communityCommentDetailInfo.replyfloorid=replyobj.getInt("replyfloorid");
				communityCommentDetailInfo.replyimages=replyobj.getString("replyimages");
				communityCommentDetailInfo.replyusername=Util.bigToName(replyobj.getString("replyusername"),"用户");
				communityCommentDetailInfo.replyfloorindex=replyobj.getInt("replyfloorindex");
				communityCommentDetailInfo.imagesroot=replyobj.getString("imagesroot");
				communityCommentDetailInfo.replyatuids=replyobj.getString("replyatuids");
				communityCommentDetailInfo.replyatunames=replyobj.getString("replyatunames");
				
				
				// getJSONArray throws if the nested key is missing, which ends the whole outer
				// loop through the catch below.
				JSONArray replyArray=replyobj.getJSONArray("datas600732");
				communityCommentDetailInfo.foolerList=new ArrayList<CommunityCommentDetailInfo>();
				// showArrayList appends into the fresh list and returns that same object. Nested
				// parse errors are swallowed there, so the outer element is still added, but with
				// a partial nested list.
				communityCommentDetailInfo.foolerList=showArrayList(replyArray,communityCommentDetailInfo.foolerList);
				communityCommentDetailInfo.isarticle=replyobj.getInt("isarticle");
				communityCommentDetailInfo.replyid=replyobj.getInt("replyid");
				
				// An element with isarticle 1 turns the list view's pull-to-refresh off. Other
				// values leave the mode as it is, so once it is disabled it stays off for later
				// batches unless the caller resets it.
				if(communityCommentDetailInfo.isarticle==1)
				{
				    mmyListViewsocial.setMode(PullToRefreshBase.Mode.DISABLED);	
				}
				
				// With istopordown 0, each element is inserted at index 0 in turn, so the batch
				// ends up reversed in front of the existing items: array [A, B] into list [X]
				// gives [B, A, X]. Any other value appends in array order, giving [X, A, B].
				if (istopordown == 0) {
					showCommentdetailInfos.add(0, communityCommentDetailInfo);	
				}
				else {
					showCommentdetailInfos.add(communityCommentDetailInfo);
				}  	    
	    	}
		} catch (Exception e) {
			// This catches Exception, not just JSONException. So a null mmyListViewsocial met
			// while isarticle is 1 also ends the loop quietly, after the elements already
			// inserted.
			e.printStackTrace();
		}
	}
	
	/**
	 * Same parsing and the same istopordown ordering as showCommunityCommentDetailJsonArray, but
	 * no list view is involved, so isarticle is only stored.
	 */
	public void showSocialCommentDetailJsonArray(ArrayList<CommunityCommentDetailInfo> showCommentdetailInfos,
			JSONObject jsonObject,JSONArray jsonArray,int istopordown)
	{
		try {
		    for (int i = 0; i < jsonArray.length(); i++) {
		    	CommunityCommentDetailInfo communityCommentDetailInfo=new CommunityCommentDetailInfo();
		    	
				JSONObject replyobj = jsonArray.getJSONObject(i);
				
				communityCommentDetailInfo.replyuserid=replyobj.getInt("replyuserid");
				communityCommentDetailInfo.replyavagarimgurl=replyobj.getString("replyavatarimgurl");
				communityCommentDetailInfo.addtime=replyobj.getString("addtime");
				communityCommentDetailInfo.replycontent=replyobj.getString("replycontent");
				communityCommentDetailInfo.replyfloorid=replyobj.getInt("replyfloorid");
				communityCommentDetailInfo.replyimages=replyobj.getString("replyimages");
				communityCommentDetailInfo.replyusername=Util.bigToName(replyobj.getString("replyusername"),"用户");
				communityCommentDetailInfo.replyfloorindex=replyobj.getInt("replyfloorindex");
				communityCommentDetailInfo.imagesroot=replyobj.getString("imagesroot");
				communityCommentDetailInfo.replyatuids=replyobj.getString("replyatuids");
				communityCommentDetailInfo.replyatunames=replyobj.getString("replyatunames");

				
				JSONArray replyArray=replyobj.getJSONArray("datas600732");
				communityCommentDetailInfo.foolerList=new ArrayList<CommunityCommentDetailInfo>();
				communityCommentDetailInfo.foolerList=showArrayList(replyArray,communityCommentDetailInfo.foolerList);
				communityCommentDetailInfo.isarticle=replyobj.getInt("isarticle");
				communityCommentDetailInfo.replyid=replyobj.getInt("replyid");

				if (istopordown == 0) {
					showCommentdetailInfos.add(0, communityCommentDetailInfo);	
				}
				else {
					showCommentdetailInfos.add(communityCommentDetailInfo);
				}  	    
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Parses nested floor replies into replyInfos in array order and returns that same list, so
	 * callers may either assign the result or ignore it. An empty array returns the list
	 * unchanged. A JSONException stops the loop, and the list is still returned with the entries
	 * added before it.
	 */
	public ArrayList<CommunityCommentDetailInfo> showArrayList(JSONArray jsonArray,
			ArrayList<CommunityCommentDetailInfo> replyInfos)
	{
		try {
		    for (int i = 0; i < jsonArray.length(); i++) {
		    	CommunityCommentDetailInfo communityCommentDetailInfo=new CommunityCommentDetailInfo();
		    	
				JSONObject replyobj = jsonArray.getJSONObject(i);
				communityCommentDetailInfo.addtime=replyobj.getString("addtime");
				communityCommentDetailInfo.replyid=replyobj.getInt("replyid");
				communityCommentDetailInfo.replyuserid=replyobj.getInt("replyuserid");
				communityCommentDetailInfo.replyusername=Util.bigToName(replyobj.getString("replyusername"),"用户");
				communityCommentDetailInfo.replyfloorid=replyobj.getInt("replyfloorid");
				communityCommentDetailInfo.replytouserid=replyobj.getInt("replytouserid");
				communityCommentDetailInfo.replytousername=Util.bigToName(replyobj.getString("replytousername"),"用户");
				communityCommentDetailInfo.replycontent=replyobj.getString("replycontent");
				communityCommentDetailInfo.replyid=replyobj.getInt("replyid");
				
				
				replyInfos.add(communityCommentDetailInfo);
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return replyInfos;
	}
	
	/**
	 * Parses member entries, storing befanstatus and fansstatus as the raw ints. A JSONException
	 * stops the loop at the failing element.
	 */
	public void showMemberJsonArray(ArrayList<MemberInfo> memberInfos,JSONObject jsonObject,JSONArray jsonArray)
	{
		try {
		    for (int i = 0; i < jsonArray.length(); i++) {
		    	MemberInfo memberInfo=new MemberInfo();
		    	
				JSONObject memberobj = jsonArray.getJSONObject(i);
				memberInfo.uid=memberobj.getInt("uid");
				memberInfo.avatarimgurl=memberobj.getString("avatarimgurl");
				memberInfo.befanstatus = memberobj.getInt("befanstatus");
				memberInfo.fansstatus = memberobj.getInt("fansstatus");
				memberInfo.username=Util.bigToName(memberobj.getString("username"),"用户");
				
				
				memberInfos.add(memberInfo);
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
