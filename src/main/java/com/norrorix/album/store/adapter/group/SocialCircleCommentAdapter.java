/*
 * Lists the floors of a post's comments, each with its nested replies drawn as clickable text, and
 * also handles the hosting Activity's send button. The constructor looks up comment_btn and
 * content_edit in that Activity, so the context must be an Activity whose layout holds both. A tap
 * on a floor or on a nested reply sets currentPosition and isReplyToUser. The send handler reads
 * both to choose between a top-level comment and a reply to that floor. The adapter passes itself
 * as the callback to CommunityCommentThread and GetMoreCommentThread. replaySuccess and getSuccess
 * then put the results into mList or the floor's reply list.
 */
package com.norrorix.album.store.adapter.group;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.SocialCircleInfo;
import com.norrorix.album.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.community.CommunityCommentThread;
import com.norrorix.album.store.utils.community.GetMoreCommentThread;
import com.norrorix.album.store.utils.customfilter.CommentSuccessFilter;
import com.norrorix.album.store.utils.customfilter.MoreCommentCustomFilter;
import com.norrorix.album.store.utils.customfilter.ReplyCustomFilter;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.norrorix.album.store.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SocialCircleCommentAdapter extends BaseAdapter implements View.OnClickListener,ReplyCustomFilter,MoreCommentCustomFilter{
	private Context mContext;   
	private ArrayList<CommunityCommentDetailInfo> mList;
	private SocialCircleInfo mInfo;
	/**
	 * Static, so the flag is shared across instances. ReplyTouser and the reply span set it and
	 * each send clears it; while it is false, a send posts as a top-level comment.
	 */
	private static boolean isReplyToUser = false;                  //是否是回复楼中楼的 
	private  Button comment_btn;
	private  EditText content_edit;
	
	private int currentPosition = 0;                       //当前点击的位置
	private ClickableSpan clickSpan;
	
	private CommentSuccessFilter mFilter;
	
	public SocialCircleCommentAdapter(ArrayList<CommunityCommentDetailInfo> list,Context context,SocialCircleInfo info,CommentSuccessFilter mfilter){
		mContext = context;
		mList = list;
		mInfo = info;
		mFilter = mfilter;
		//初始化底部布局
		comment_btn = (Button) ((Activity)context).findViewById(R.id.comment_btn);
		content_edit = (EditText)((Activity) context).findViewById(R.id.content_edit);
		comment_btn.setOnClickListener(this);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityCommentDetailInfo info = mList.get(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.socialcomment_item, null);
			holder.userhead = (CircleImageView) convertView.findViewById(R.id.userimg);
			holder.username = (TextView) convertView.findViewById(R.id.text_username);
			holder.addtime = (TextView) convertView.findViewById(R.id.text_time);
			holder.text_storey = (TextView) convertView.findViewById(R.id.text_storey);
			holder.text_content = (TextView) convertView.findViewById(R.id.text_item);
			holder.ll_reply = (LinearLayout) convertView.findViewById(R.id.rel_reply);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentlayout);
			holder.commentmoreTextView = (TextView) convertView.findViewById(R.id.commentmoreTextView);
			holder.loadImageView = (ImageView) convertView.findViewById(R.id.loadImage);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(info.replyavagarimgurl, holder.userhead);//加载用户头像
		holder.username.setText(info.replyusername);                                  //设置用户名称
		holder.addtime.setText(RelativeDateFormat.chuliTime(info.addtime));           //设置添加时间
		// The label uses replyfloorindex minus one: 2 shows "沙发" on the red background, and e.g. 5
		// shows "4楼" on the blue one.
		holder.text_storey.setText((info.replyfloorindex-1)==1?"沙发":(info.replyfloorindex-1)+"楼");
		if((info.replyfloorindex-1)==1){
			holder.text_storey.setBackgroundResource(R.drawable.btncircle_concern_red);
		}else{
			holder.text_storey.setBackgroundResource(R.drawable.btncircle_concern_blue);
		}
		holder.text_content.setText(info.replycontent);                               //设置内容
		
		// Rows flagged isarticle 1 hide the nested-reply area. Any other row rebuilds it and wires
		// the load-more control to this row's spinner image.
		if(info.isarticle!=1){
			addCommentView(holder.commentLayout,info,position,holder.commentmoreTextView);
			holder.commentmoreTextView.setOnClickListener(new LoadMoreOnClickImpl(position,holder.loadImageView));
		}else{
			holder.commentLayout.setVisibility(View.GONE);
			holder.commentmoreTextView.setVisibility(View.GONE);
		}
		holder.ll_reply.setOnClickListener(new ReplyTouser(position));
		holder.userhead.setOnClickListener(new NameOnClickImpl(position));
		return convertView;
	}

	/**
	 * Rebuilds one child view per nested reply. removeAllViews is needed because a recycled row
	 * still holds the children of its earlier position. A reply aimed at the floor's author reads
	 * "name:content", and any other reply also names the person replied to.
	 */
	void addCommentView(LinearLayout commentlayout,CommunityCommentDetailInfo info,int position,TextView addcommentTextView){
		ArrayList<CommunityCommentDetailInfo> foolerList = info.foolerList;
		if(foolerList.size()==0){
			addcommentTextView.setVisibility(View.GONE);
			commentlayout.setVisibility(View.GONE);
		}else{
			addcommentTextView.setVisibility(View.VISIBLE);
			commentlayout.setVisibility(View.VISIBLE);
			commentlayout.removeAllViews();
			for(int i=0;i<foolerList.size();i++){
				CommunityCommentDetailInfo detailInfo = foolerList.get(i);
				View view = LayoutInflater.from(mContext).inflate(R.layout.layout_community_comment_reply_child, null);
				TextView tv = (TextView) view.findViewById(R.id.commenttext);
				String string = "";
				if(info.replyuserid==detailInfo.replytouserid){
					string = detailInfo.replyusername+":"+detailInfo.replycontent;
				}else{
					string = detailInfo.replyusername+"回复"+detailInfo.replytousername+":"+detailInfo.replycontent;
				}
				SpannableString spannableString = new SpannableString(string);

				// Adds two spans. Span 0 covers the replier's name and opens their profile. Span 1
				// runs from one character past the name to the end and starts a reply to this
				// floor. For "Ann:hi", span 0 is [0,3) "Ann" and span 1 is [4,6) "hi".
				for(int j=0;j<2;j++){
					int start;int end;
					if(j==0){
						start = 0;
						end = detailInfo.replyusername.length();
					}else{
						start = detailInfo.replyusername.length()+1;
						end = string.length();
					}
					clickSpan = getClickableSpan(j,detailInfo,position);
					spannableString.setSpan(clickSpan,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				tv.setText(spannableString);
				// Without LinkMovementMethod the spans would draw but never get clicks.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setHighlightColor(mContext.getResources().getColor(R.color.clickcolor));
				commentlayout.addView(view);
			}
		}
	}
	private ClickableSpan getClickableSpan(final int i,final CommunityCommentDetailInfo info,final int position){
		return   new ClickableSpan() {  
			@Override  
			public void onClick(View widget) {  
				TextView tv = (TextView) widget;
				// The tapped TextView's background is reset to the transparent drawable.
				tv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
				if(i==0){
					CommonHelper.getIntance().intentToUserActivity(mContext,info.replyuserid);
				}else{
					// Prepares a reply to the floor at position, the same state that ReplyTouser
					// sets, with the hint naming the nested replier.
					content_edit.requestFocus();                                              //获取焦点
					currentPosition = position;
					isReplyToUser = true;
					content_edit.setHint("回复:"+info.replyusername);
					CommonHelper.getIntance().showSoftInputView(content_edit);
				}
			}  
			@Override
			public void updateDrawState(TextPaint ds) {  
				// Span 1 text is black and the name uses the commenttext color, with underlines
				// turned off for both.
				if(i==1){
					ds.setColor(Color.BLACK);   
				}else{
					ds.setColor(mContext.getResources().getColor(R.color.commenttext));   
				}
				ds.setUnderlineText(false); 
			}  
		};
	}
	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped. The keyboard is hidden before the login and content
		// checks run.
		if (FastClickUtil.isFastDoubleClick()) {
			return;
		}
		CommonHelper.getIntance().hideSoftInputView((Activity)mContext);
		switch(v.getId()){
			case R.id.comment_btn:
				String content = content_edit.getText().toString();
				if(!UpdateUserInfoDialog.getIntance().checkIsLogin(mContext)){
					UpdateUserInfoDialog.getIntance().takeToUpdateInfo(mContext);
					return;
				}
				// Only a length of zero is refused, so text made of spaces is still sent.
				if(content.length() == 0){
					Util.toastMessage((Activity) mContext, R.string.jm_enter_comment_str);
				}else{
					// For a top-level post, the thread reads an article-level entry with floor id 0
					// at currentPosition of a copy of mList, so no floor of mList is marked.
					ArrayList<CommunityCommentDetailInfo> list = mList;
					if(!isReplyToUser){     //回复正文
						CommunityCommentDetailInfo articleInfo = new CommunityCommentDetailInfo();
						articleInfo.replyfloorid = 0;
						articleInfo.isarticle = 1;
						// mList itself is not changed. On an empty list the article entry is
						// appended, which puts it at index 0.
						list = new ArrayList<CommunityCommentDetailInfo>(mList);
						if(list.isEmpty()){
							list.add(articleInfo);
						}else{
							list.set(currentPosition, articleInfo);
						}
					}
					// The thread gets the list, the target index, the chapter id and the text,
					// with this adapter as its callback.
					CommunityCommentThread thread = new CommunityCommentThread(mContext, SocialCircleCommentAdapter.this, content_edit, list, currentPosition, mInfo.chapterId, content);
					thread.comment();//发送评论
					// The flag is cleared once the send starts, before any result comes back, so
					// the next send is top-level unless a reply target is chosen again.
					isReplyToUser = false;
				}
				break;
		}
	}
	@Override
	public void replaySuccess(CommunityCommentDetailInfo detailInfo,int isarticle) {
		if(isarticle==1){
			mList.add(detailInfo);
			mFilter.commentsuccess();
		}else{
			mList.get(currentPosition).foolerList.add(detailInfo);
			notifyDataSetChanged();
		}
	}
	@Override
	public void getSuccess() {
		notifyDataSetChanged();
	}
	/**
	 * Views of one floor row, cached in the row's tag so recycled rows skip the lookups.
	 */
	class ViewHolder{
		CircleImageView userhead;      //用户头像
		TextView username;           	//用户名称
		TextView addtime;            	//时间
		TextView text_storey;        	//楼层
		TextView text_content; 			//内容
		LinearLayout ll_reply;        	//楼中楼布局
		public LinearLayout commentLayout;
		public  TextView commentmoreTextView;
		public  ImageView loadImageView;
	}
	//回复楼中楼
	class ReplyTouser implements View.OnClickListener{
		int position;
		public ReplyTouser(int Cposition){
			position = Cposition;
		}
		/**
		 * Marks this floor as the reply target and opens the keyboard. The hint names the floor
		 * author when isarticle is 0, and any other value shows the generic reply text.
		 */
		@Override
		public void onClick(View v){
			content_edit.requestFocus();                                              //获取焦点
			CommunityCommentDetailInfo info = mList.get(position);
			currentPosition = position;
			isReplyToUser = true;
			if(info.isarticle==0){
				content_edit.setHint("回复:"+info.replyusername);
			}else{
				content_edit.setHint(R.string.jm_replayfooler_str);
			}
			CommonHelper.getIntance().showSoftInputView(content_edit);
		}
	}
	/**
	 * The avatar tap opens the floor author's profile.
	 */
	class NameOnClickImpl implements  View.OnClickListener{

		private int position;
		
		public  NameOnClickImpl(int position){
			this.position=position;	
		}
		@Override
		public void onClick(View v) {
			CommunityCommentDetailInfo info = mList.get(position);
			CommonHelper.getIntance().intentToUserActivity(mContext,info.replyuserid);
		}
		
	}
	class LoadMoreOnClickImpl implements  View.OnClickListener{

		private int position;
		private ImageView loadImage;
		
		public  LoadMoreOnClickImpl(int position,ImageView loadImage){
			this.position=position;
			this.loadImage=loadImage;	
		}

		@Override
		public void onClick(View v) {
				// Passes the current reply count as the offset, together with the floor id and the
				// floor's own reply list.
				GetMoreCommentThread  thread=new GetMoreCommentThread(mContext,SocialCircleCommentAdapter.this,loadImage,mList.get(position).foolerList.size(),mList.get(position).replyfloorid,mList.get(position).foolerList);
				thread.getmoreComment();
		}
		
	}
	
}
