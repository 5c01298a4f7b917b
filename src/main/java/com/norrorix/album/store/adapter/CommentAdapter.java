/*
 * Lists one chapter's comments and drives the hosting activity's comment bar: its count label,
 * text field and send button, all looked up in the constructor. Tapping another user's comment
 * switches the bar into reply mode by rebinding the send button with that user's id and name.
 * Tapping one's own comment switches it back to plain comment mode. Sending starts a posting
 * thread that reports back through commentSuccess, which prepends the comment, raises the
 * chapter's count on screen and in the local database, and refreshes the list. Long-pressing one's
 * own comment asks for confirmation and then starts a deletion thread.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.CommentInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.commom.ChapterCommentDeleteThread;
import com.norrorix.album.store.utils.commom.CommentChapterThread;
import com.norrorix.album.store.utils.customfilter.CommentCustomFilter;
import com.norrorix.album.store.utils.customfilter.DeleteCommentCustomFilter;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter implements CommentCustomFilter {

    /**
     * The constructor replaces this with the caller's list, and commentSuccess inserts into that
     * same list.
     */
    private ArrayList<CommentInfo> mCommentList= new ArrayList<CommentInfo>();
    /**
     * Holds the chapter id used when posting and the comment count that commentSuccess increments.
     * The constructor argument replaces it.
     */
    private Comic mComic= new Comic();

    private Context mContext;
    /**
     * Read once at construction. Comparing it with each comment's uid decides whether the delete
     * dialog appears and whether a tap starts a reply.
     */
    private int mLoginUid;
    
    private DisplayImageOptions mUserOptions;

    public CommentAdapter(Context context,DeleteCommentCustomFilter customFilter,ArrayList<CommentInfo> commentList,Comic comic) {
        this.mContext = context;
        this.mCustomFilter =customFilter;
        this.mCommentList = commentList;
        this.mComic=comic;
        // These casts and lookups require the context to be an Activity whose layout already holds
        // the count label, input field and send button. The adapter therefore has to be built
        // after that layout is in place.
        mCommentCount_Text=(TextView)((Activity)context).findViewById(R.id.commentcount_text);
        mContent_Edit=(EditText)((Activity)context).findViewById(R.id.content_edit);
        mComment_Btn=(Button)((Activity)context).findViewById(R.id.comment_btn);
        // Until a row is tapped, the button posts a top-level comment, with an empty reply id and
        // an empty reply name.
        mComment_Btn.setOnClickListener(new ReplyOrCommentClickImpl("",""));
        // 0 is the fallback when no login id is stored.
        mLoginUid=DiyData.getIntance().getIntegerData(context,"loginuid", 0);
        mUserOptions=ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true,true,false,  ImageScaleType.IN_SAMPLE_INT,0);
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final CommentInfo info = mCommentList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_diy_comment_item, null);
            viewHolder.userImageView = (ImageView) convertView.findViewById(R.id.userImageView);
            viewHolder.usernameTextView = (TextView) convertView.findViewById(R.id.usernameTextView);
            viewHolder.addtimeTextView = (TextView) convertView.findViewById(R.id.addtimeTextView);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);
            convertView.setTag(viewHolder);
        } 
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.addtimeTextView.setText(RelativeDateFormat.chuliTime(info.addtime));
        // The content is trimmed only for display; the stored CommentInfo keeps the original text.
        viewHolder.contentTextView.setText(info.content.trim());
        // New listeners are created on each bind so that they capture the current position; a
        // recycled row then acts on the comment it now shows.
        viewHolder.itemLayout.setOnClickListener(new LayoutOnClickListenerImpl(position));
        viewHolder.itemLayout.setOnLongClickListener(new ItemOnLongClickListenerImpl(position));
        // The avatar uses the same tag check as the image loads elsewhere: the load is skipped
        // when the view already requested this URL. An empty URL, or one ending in a slash, shows
        // the default circle image.
        if(!info.avatarimgurl.equals(viewHolder.userImageView.getTag())){
			viewHolder.userImageView.setTag(info.avatarimgurl);
			if(info.avatarimgurl.endsWith("/")||info.avatarimgurl.length()==0){
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), viewHolder.userImageView, mUserOptions);
			}else {
				ImageLoader.getInstance().displayImage(info.avatarimgurl, viewHolder.userImageView, mUserOptions);
			}
		}
        viewHolder.userImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonHelper.getIntance().intentToUserActivity(mContext, info.uid);
			}
		});
        viewHolder.usernameTextView.setTextColor(mContext.getResources().getColor(R.color.color_normal_red));
        // A touid of 0 marks a plain comment; its line shows only the author's name, as a single
        // clickable span.
        if(info.touid==0){
        	SpannableString spanString = new SpannableString(info.username);  
            int start=0;
            int end=info.username.length();
            mClickSpan = getClickableSpan(info.uid);  
            spanString.setSpan(mClickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// start-->可点击部分的起始位置 ,end-->可点击部分的结束位置
            viewHolder.usernameTextView.setText(spanString);
            // LinkMovementMethod routes taps to the ClickableSpans; without it the names would not
            // respond.
            viewHolder.usernameTextView.setMovementMethod(LinkMovementMethod.getInstance());   
            viewHolder.usernameTextView.setHighlightColor(mContext.getResources().getColor(R.color.color_normal_red));
        }else{
        	// A reply line is the author name, a two-character separator, then the target name,
        	// with a separate span over each name. For example, names "ab" and "cd" give a
        	// six-character string: the first span covers 0 to 2 and opens uid, the second covers
        	// 4 to 6 and opens touid.
        	String textcontent=info.username+"回复"+info.tousername;
            SpannableString spanString = new SpannableString(textcontent);  
            for (int i = 0; i < 2; i++) {
            	int start;
            	int end;
                if (i == 0) {
                	start=0;
                    end=info.username.length();
                }else {
                	start=info.username.length()+2;//回复占两个字符
                	end=textcontent.length();
                }
                mClickSpan = getClickableSpan(i==0?info.uid:info.touid);  
                spanString.setSpan(mClickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// start-->可点击部分的起始位置 ,end-->可点击部分的结束位置
            }
            viewHolder.usernameTextView.setText(spanString);
            viewHolder.usernameTextView.setMovementMethod(LinkMovementMethod.getInstance());   
            viewHolder.usernameTextView.setHighlightColor(mContext.getResources().getColor(R.color.color_normal_red));
        }
        return convertView;
    }
    
    private ClickableSpan mClickSpan;
    
    /**
     * Each span captures its own uid, so one TextView can hold two spans that open different user
     * pages. A tap also sets a pressed-style background on the TextView. updateDrawState paints
     * the name red without an underline.
     */
    private ClickableSpan getClickableSpan(final int uid) {  
        return new ClickableSpan() {  

              @Override  
              public void onClick(View widget) {  
                  TextView tv = (TextView) widget;  
                  tv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.hometext_click_transparent_e3e3e3));  
                  CommonHelper.getIntance().intentToUserActivity(mContext, uid);
              }  

              @Override  
              public void updateDrawState(TextPaint ds) {
            	  ds.setColor(mContext.getResources().getColor(R.color.color_normal_red));
            	  ds.setUnderlineText(false);
              }  
        };  
    }
    
    /**
     * Each deletion thread receives this filter, along with the row position and the comment id.
     */
    private DeleteCommentCustomFilter mCustomFilter;

	@Override
	public void commentSuccess(CommentInfo info) {
		// The new comment goes to the top of the list. The hint and button label then return to
		// plain comment mode, and the field is cleared.
		mCommentList.add(0, info);
		mContent_Edit.setHint(R.string.jm_post_comment_str);
		mComment_Btn.setText(R.string.jm_comment_str);
		mContent_Edit.setText("");
		// The count is incremented on the Comic object, shown in the label, and saved to the local
		// database under the chapter id, so all three stay in step.
		mComic.commentcount+=1;
		mCommentCount_Text.setText("已有"+mComic.commentcount+"条评论");
		HomeComicDao.getInstan(mContext).updateCommentCount(mComic.chapterid, mComic.commentcount);
		notifyDataSetChanged();
	}
	
	 private class ItemOnLongClickListenerImpl implements View.OnLongClickListener {
		  private int position;
	        public ItemOnLongClickListenerImpl(int position) {
	            this.position =position;
			}
			@Override
			public boolean onLongClick(View v) {
				final CommentInfo info = mCommentList.get(position);
				// Only the logged-in user's own comments get the delete dialog; long-pressing
				// anyone else's comment opens nothing.
				if(info.uid==mLoginUid){
					final NormalDialog dialog = new NormalDialog((Activity)mContext);
					dialog.setTitle(R.string.jm_prompt_tips_str);
					dialog.setMessage(R.string.jm_delete_message_str);
					dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog closes before the background deletion starts. The
							// deletion thread receives the row position so its result can refer
							// back to this row.
							dialog.dismiss();
							new ChapterCommentDeleteThread(mContext, mCustomFilter,ItemOnLongClickListenerImpl.this.position,info.commentid).start();
						}
					});
					dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				return false;
			}
	    }
	    
	    private class LayoutOnClickListenerImpl implements View.OnClickListener {
	        private int position;
	        public LayoutOnClickListenerImpl(int position) {
	            this.position =position;
			}
			@Override
			public void onClick(View v) {
				String fuid;
				CommentInfo info = mCommentList.get(position);
				// Tapping one's own comment never starts a reply to oneself; it resets the bar to
				// plain comment mode with an empty reply id.
				if(mLoginUid==info.uid){
					mContent_Edit.setHint(R.string.jm_post_comment_str);
					mComment_Btn.setText(R.string.jm_comment_str);
					fuid="";
				}else{
					mContent_Edit.setHint("回复:"+info.username);
					mComment_Btn.setText(R.string.jm_reply_str);
					// Another user's id becomes the reply target, passed as a decimal string.
					fuid=info.uid+"";
				}
				mContent_Edit.requestFocus();
				CommonHelper.getIntance().showSoftInputView(mContent_Edit);
				// Rebinding the button replaces any earlier reply target, so the most recently
				// tapped row decides what the next send does.
				mComment_Btn.setOnClickListener(new ReplyOrCommentClickImpl(fuid, info.username));
	        }
	    }
	    
	    private class ReplyOrCommentClickImpl implements View.OnClickListener {
	    	private String fuid;
	    	private String fstousername;
	    	
	    	public ReplyOrCommentClickImpl(String fuid,String fstousername) {
	    		this.fuid=fuid;
	    		this.fstousername=fstousername;
	    	}
			
			@Override
			public void onClick(View v) {
				// A user who is not logged in is sent to the user info flow, and nothing is
				// posted.
				if (!UpdateUserInfoDialog.getIntance().checkIsLogin(mContext)) {
					UpdateUserInfoDialog.getIntance().takeToUpdateInfo(mContext);
					return;
				}
				CommonHelper.getIntance().hideSoftInputView((Activity)mContext);//--收起键盘
				String content=mContent_Edit.getText().toString();
				// An empty field shows a prompt and stops here. Otherwise the content is sent
				// exactly as typed, without trimming.
				if(content.length()==0){
					Util.toastMessage((Activity)mContext, R.string.jm_enter_comment_str);
					return;
				}
				// The adapter is passed as the CommentCustomFilter callback, which is how a
				// successful post reaches commentSuccess.
				new CommentChapterThread(mContext, CommentAdapter.this, mComic.chapterid, fuid, fstousername, content).start();
	        }
	    }
	    
		private TextView mCommentCount_Text;
	    private EditText mContent_Edit;
	    private Button mComment_Btn;
	    

    class ViewHolder {
        ImageView userImageView;
        TextView usernameTextView;
        TextView addtimeTextView;
        TextView contentTextView;
        RelativeLayout itemLayout;
    }
    
    
}
