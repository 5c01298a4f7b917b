/*
 * Shows a community post's detail as a list: the post body row (isarticle 1), then reply rows that
 * each nest their own sub-replies. The constructor takes the comment button and text box from the
 * hosting Activity, so the context must be that Activity. Clicks on a reply row, a sub-reply's
 * text, or the initial target in getData all write currentPosition. Sending a comment reads that
 * field, and replaySuccess uses it to choose where the new entry goes. The comment and load-more
 * threads call back through replaySuccess and getSuccess, which refresh the list.
 */
package com.norrorix.album.store.adapter.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.community.CommunityMainActivity;
import com.norrorix.album.store.a.community.CommunityPhotoScaleActivity;
import com.norrorix.album.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.album.store.bean.community.CommunityDetailInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.myui.ReportDialog;
import com.norrorix.album.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.community.CommunityCommentThread;
import com.norrorix.album.store.utils.community.EmojiHelper;
import com.norrorix.album.store.utils.community.GetMoreCommentThread;
import com.norrorix.album.store.utils.community.ReportThread;
import com.norrorix.album.store.utils.customfilter.MoreCommentCustomFilter;
import com.norrorix.album.store.utils.customfilter.ReplyCustomFilter;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * The adapter also acts as the click listener for the comment button and as the callback target
 * for posting and for loading more sub-replies.
 */
@SuppressLint("InflateParams")
public class CommunityCommentDetailAdapter extends BaseAdapter implements OnClickListener, ReplyCustomFilter, MoreCommentCustomFilter {
	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's list, so rows added by
	 * replaySuccess go into that same caller-owned list object.
	 */
	private ArrayList<CommunityCommentDetailInfo> list=new ArrayList<CommunityCommentDetailInfo>();
	private Button comment_btn;
	private DisplayMetrics dm;
	/**
	 * Width of each post image in pixels: screen width minus 20dp. For example, 1080px at density
	 * 3 gives 1080 - 60 = 1020.
	 */
	private int width;
	private EditText content_edit;
	/**
	 * Both view-type values must stay inside 0..getViewTypeCount()-1 for ListView recycling to
	 * work.
	 */
	private final int TYPE_F = 1;//帖子正文项
	private final int TYPE_O = 0;//回复项
	/**
	 * Overwritten for every span built in addCommentView, so it only holds the span made last.
	 */
	private ClickableSpan clickSpan;
	/**
	 * Index of the list row that the next comment targets; it stays 0 until a reply action or
	 * getData changes it.
	 */
	private int currentPosition=0;//当前处于那一项
	private CommunityDetailInfo detailInfo;
	private DisplayImageOptions coverOptions,userOptions;

	/**
	 * Casts the context to Activity to look up the comment button and edit box. getData must run
	 * after content_edit is assigned because it sets that box's hint.
	 */
	public CommunityCommentDetailAdapter(ArrayList<CommunityCommentDetailInfo> list,
			Context context,CommunityDetailInfo detailInfo) {
		this.list = list;
		this.context = context;
		this.detailInfo=detailInfo;
		userOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage,true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		coverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default,true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		dm =context.getResources().getDisplayMetrics();
		// Subtracts 20dp as pixels, truncated to an int, from the full screen width.
		width=dm.widthPixels-(int) (dm.density * 20);
		
		comment_btn = (Button) ((Activity)context).findViewById(R.id.comment_btn);
		content_edit = (EditText) ((Activity)context).findViewById(R.id.content_edit);
		comment_btn.setOnClickListener(this);
        getData();
	}

    /**
     * If the post info carries a non-zero replyfloorid, targets the first row with the same floor
     * id and puts its author in the hint. If no row matches, currentPosition stays 0.
     */
    void getData(){
    	if(detailInfo.replyfloorid==0){//如果主回复Id为零的话就不做处理
    		
    	}else{
    		for (int i = 0; i < list.size(); i++) {
				if(list.get(i).replyfloorid==detailInfo.replyfloorid){
					currentPosition=i;
					content_edit.setHint("回复:"+list.get(i).replyusername);
					break;
				}
			}
    	}
    }
    
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts are used: post body and reply.
		return 2;
	}

	// 根据当前的position返回相应的Type
	public int getItemViewType(int position) {
		CommunityCommentDetailInfo detailInfo = list.get(position);
		// Any isarticle value other than 1 is treated as a reply row.
		return detailInfo.isarticle != 1 ? TYPE_O : TYPE_F;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityCommentDetailInfo info = list.get(position);
		ViewHolder vh = null;
		int type = getItemViewType(position);
		// A new view is inflated only when none is recycled. Because view types are separate, a
		// recycled view always has the holder fields for its own type.
		if (convertView == null) {
			vh = new ViewHolder();
			if (type == TYPE_F) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_bar_detail_top, null);
				vh.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
				vh.imageLayout = (LinearLayout) convertView.findViewById(R.id.imagelayout);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_bar_detail_otheritem, null);
				vh.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentlayout);
				vh.commentmoreTextView = (TextView) convertView.findViewById(R.id.commentmoreTextView);
				vh.loadImageView = (ImageView) convertView.findViewById(R.id.loadImage);
				vh.btundlineView = convertView.findViewById(R.id.btundlineView);
			}
			// These ids are looked up in both layouts, so every holder gets them whatever its
			// type.
			vh.undlineView = convertView.findViewById(R.id.undlineView);
			vh.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
			vh.headImageView = (ImageView) convertView.findViewById(R.id.headImageView);
			vh.usernameTextView = (TextView) convertView.findViewById(R.id.usernameTextView);
			vh.foolerTextView = (TextView) convertView.findViewById(R.id.foolerTextView);
			vh.maleImageView = (ImageView) convertView.findViewById(R.id.maleImageView);
			vh.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			vh.replyImageView = (ImageView) convertView.findViewById(R.id.replyImageView);
			vh.reportImageView = (ImageView) convertView.findViewById(R.id.reportImageView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The title and body come from the adapter's post info, not from the row. Only the
		// @-mention ids and names come from the row.
		if (info.isarticle == 1) {
			vh.titleTextView.setText(detailInfo.articletitle);
			vh.contentTextView.setText(EmojiHelper.getIntance().comentHanlder(context, detailInfo.articlecontent,
					info.replyatuids, info.replyatunames, 0));
			// LinkMovementMethod is needed so clickable spans in the body react to taps.
			vh.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			vh.contentTextView.setHighlightColor(context.getResources().getColor(R.color.clickcolor));
			addImageView(vh.imageLayout, info);
		} else {
			// The bottom divider is hidden when the whole list has only one or two rows.
			if (list.size() == 1 || list.size() == 2) {
				vh.btundlineView.setVisibility(View.GONE);
			} else {
				vh.btundlineView.setVisibility(View.VISIBLE);
			}
			// The sub-reply block is rebuilt on every bind because a recycled view may hold
			// another row's children.
			addCommentView(vh.commentLayout, info, position, vh.commentmoreTextView);
			vh.contentTextView.setText(info.replycontent);
			vh.commentmoreTextView.setOnClickListener( new LoadMoreOnClickImpl(position,vh.loadImageView));
		}
		vh.usernameTextView.setText(info.replyusername);
		vh.timeTextView.setText(RelativeDateFormat.chuliTime(info.addtime));
		// Gender icon: 1 shows the male icon, 2 the female icon, and any other value hides it.
		if (info.replyusermale == 1) {
			vh.maleImageView.setVisibility(View.VISIBLE);
			vh.maleImageView.setImageResource(R.mipmap.males);
		} else if (info.replyusermale == 2) {
			vh.maleImageView.setVisibility(View.VISIBLE);
			vh.maleImageView.setImageResource(R.mipmap.fmales);
		} else {
			vh.maleImageView.setVisibility(View.GONE);
		}
		
		if(info.replyavagarimgurl.length()==0){
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE
					.wrap(String.valueOf(R.mipmap.circleimage)), vh.headImageView, userOptions);
		}
		ImageLoader.getInstance().displayImage(info.replyavagarimgurl, vh.headImageView, userOptions);
		// Listeners are created fresh on each bind so they carry this row's position rather than
		// one left from a recycled view.
		vh.replyImageView.setOnClickListener(new ReplyOnclickImpl(position));
		vh.reportImageView.setOnClickListener(new ReportOnClickImpl(position));
		// Floor index 1 is labelled as the thread starter ("楼主"); any other index n shows as "n楼".
		vh.foolerTextView.setText(info.replyfloorindex == 1 ? "楼主" : info.replyfloorindex + "楼");
		vh.usernameTextView.setOnClickListener(new NameOnClickImpl(position));
		vh.headImageView.setOnClickListener(new NameOnClickImpl(position));
		return convertView;
	}
	
	/**
	 * Requests more sub-replies for one reply row. It passes the number of sub-replies already
	 * loaded, the row's floor id, and the row's sub-reply list. The thread then calls getSuccess
	 * to refresh.
	 */
	class LoadMoreOnClickImpl implements OnClickListener {
		private int position;
		private ImageView loadImage;

		public LoadMoreOnClickImpl(int position,ImageView loadImage) {
			this.position = position;
			this.loadImage =loadImage;
		}

		@Override
		public void onClick(View v) {
			new GetMoreCommentThread(context, CommunityCommentDetailAdapter.this, loadImage, list.get(position).foolerList.size(),
					list.get(position).replyfloorid, list.get(position).foolerList).getmoreComment();
		}
	}
	
	/**
	 * Rebuilds the post's image column from a comma-separated list of names, each appended to
	 * imagesroot. An empty replyimages leaves the layout as it was.
	 */
	public void addImageView(LinearLayout imageLayout, CommunityCommentDetailInfo info) {
		String replyimages = info.replyimages;
		if (replyimages.length() > 0) {
			imageLayout.removeAllViews();
			imageLayout.setVisibility(View.VISIBLE);
			final String[] replyimagess = replyimages.split(",");
			if (replyimages.length() > 0) {
				for (int i = 0; i < replyimagess.length; i++) {
					// Empty pieces from doubled or trailing commas are skipped. Because i still
					// counts them, "a,,b" shows two images whose click indexes are 0 and 2.
					if (replyimagess[i].length()==0) {
						continue;
					}
					String imagepath = info.imagesroot + replyimagess[i];
					ImageView imageView = new ImageView(context);
					imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.jm_image_bg_default));
					ImageLoader.getInstance().displayImage(imagepath, imageView, coverOptions,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									ImageView imageView = (ImageView) view;
									// While loading, the view is reserved as a width×width square
									// with a 7dp bottom margin.
									LayoutParams layoutParams = new LayoutParams(width, width);
									layoutParams.bottomMargin = (int) (7 * dm.density);
									imageView.setLayoutParams(layoutParams);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {// 失败

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {// 完成
									LayoutParams layoutParams = null;
									ImageView imageView = (ImageView) view;
									layoutParams = (LayoutParams) imageView.getLayoutParams();
									layoutParams.width = width;
									layoutParams.bottomMargin = (int) (7 * dm.density);
									// Keeps the bitmap's aspect ratio at the fixed width: an
									// 800×600 bitmap at width 1020 gets height 600*1020/800 = 765.
									layoutParams.height = bitmap.getHeight() * width / bitmap.getWidth();
									imageView.setLayoutParams(layoutParams);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {// 取消
								}
							});
					// The click passes the index into the full split array, with blanks kept, so
					// the viewer can start at the tapped image.
					imageView.setOnClickListener(new ImageViewClickImpl( i,replyimagess,info.imagesroot));
					imageLayout.addView(imageView);
				}
			}
		}
	}

	/**
	 * Opens the full-screen photo viewer with the tapped index, the image-name array and the root
	 * path as extras "position", "arrs" and "prepath".
	 */
	class ImageViewClickImpl implements OnClickListener {
		private int position;
		private String[] arrs;
		private String prepath;

		public ImageViewClickImpl(int position,String[] arrs,String prepath) {
			this.position = position;
			this.arrs=arrs;
			this.prepath=prepath;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CommunityPhotoScaleActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("arrs", arrs);
			intent.putExtra("prepath",prepath);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_bottom_top, 0);
		}
	}
	
	
	/**
	 * Shows a reply row's sub-replies as tappable text lines. When there are none, both the block
	 * and the "more" link are hidden.
	 */
	void addCommentView(LinearLayout commentlayout, CommunityCommentDetailInfo info, int position,
			TextView addcommentTextView) {
		ArrayList<CommunityCommentDetailInfo> foolerList = info.foolerList;
		if (foolerList.size() == 0) {
			addcommentTextView.setVisibility(View.GONE);
			commentlayout.setVisibility(View.GONE);
		} else {
			addcommentTextView.setVisibility(View.VISIBLE);
			commentlayout.setVisibility(View.VISIBLE);
			commentlayout.removeAllViews();
			for (int i = 0; i < foolerList.size(); i++) {
				// This local shadows the field of the same name; inside the loop it is the
				// sub-reply.
				final CommunityCommentDetailInfo detailInfo = foolerList.get(i);
				String comentinfo = "";
				String commenttext = "";
				View view = LayoutInflater.from(context).inflate(R.layout.layout_community_comment_reply_child, null);
				TextView tv = (TextView) view.findViewById(R.id.commenttext);
				// A sub-reply aimed at the row's own author reads "name:content". Otherwise it
				// reads "name回复target:content", where 回复 means "replied to".
				if (info.replyuserid == detailInfo.replytouserid) {
					commenttext = detailInfo.replyusername + ":" + detailInfo.replycontent;
					comentinfo = commenttext;
				} else {
					commenttext = detailInfo.replyusername + "回复" + detailInfo.replytousername + ":"
							+ detailInfo.replycontent;
					comentinfo = commenttext;
				}
				SpannableString spannableString = new SpannableString(comentinfo);
				// Two spans per line. Span 0 covers the author name, for example [0,3) of
				// "Ann:hi", and opens that user's page. Span 1 runs from one character after the
				// name to the end, [4,6) "hi", and starts a reply.
				for (int j = 0; j < 2; j++) {
					int l = 0;
					int h = 0;
					if (j == 0) {
						l = 0;
						h = detailInfo.replyusername.length();
					} else {
						l = (detailInfo.replyusername.length()+1);
						h = comentinfo.length();
					}
					clickSpan = getClickableSpan(j, detailInfo, position);
					spannableString.setSpan(clickSpan, l, h, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setText(spannableString);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setHighlightColor(context.getResources().getColor(R.color.clickcolor));
				commentlayout.addView(view);
			}
		}
	}

	/**
	 * i selects the span's role: 0 opens the sub-reply author's profile; 1 targets the enclosing
	 * reply row (position) for a new comment, naming the sub-reply's author in the hint.
	 */
	private ClickableSpan getClickableSpan(final int i, final CommunityCommentDetailInfo info, final int position) {
		return new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				TextView tv = (TextView) widget;
				// Clears the TextView background after a tap.
				tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
				if (i == 0) {
					CommonHelper.getIntance().intentToUserActivity(context, info.replyuserid);
				} else {
					content_edit.requestFocus();
					currentPosition = position;
					content_edit.setHint("回复:" + info.replyusername);
					CommonHelper.getIntance().showSoftInputView(content_edit);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// The reply text is drawn black and the author name in the comment colour.
				// Underlines are turned off for both.
				if (i == 1) {
					ds.setColor(Color.BLACK);
				} else {
					ds.setColor(context.getResources().getColor(R.color.commenttext));
				}
				ds.setUnderlineText(false);
			}
		};
	}
	
	/**
	 * Handles the send button: double taps are ignored and the keyboard is hidden. A user who is
	 * not logged in is sent to update their info, and empty text shows a toast. Otherwise the
	 * comment is posted for row currentPosition, with this adapter receiving replaySuccess.
	 */
	@Override
	public void onClick(View v) {
		if (FastClickUtil.isFastDoubleClick()) {
			return;
		}
		CommonHelper.getIntance().hideSoftInputView((Activity) context);
		switch (v.getId()) {
		case R.id.comment_btn:
			String content = content_edit.getText().toString();
			if (!UpdateUserInfoDialog.getIntance().checkIsLogin(context)) {
				UpdateUserInfoDialog.getIntance().takeToUpdateInfo(context);
			} else {
				if (content.length() == 0) {
					Util.toastMessage((Activity) context, R.string.jm_enter_comment_str);
				} else {
					new CommunityCommentThread(context, this, content_edit, list, currentPosition,
							detailInfo.articleid, content).comment();
				}
			}
			break;
		}
	}

	/**
	 * Opens the profile of the row's author; it is bound to both the name and the avatar.
	 */
	class NameOnClickImpl implements OnClickListener {
		private int position;

		public NameOnClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			CommunityCommentDetailInfo info = list.get(position);
			CommonHelper.getIntance().intentToUserActivity(context, info.replyuserid);
		}
	}

	
	/**
	 * Makes the tapped row the reply target and opens the keyboard. Reply rows (isarticle 0) show
	 * the author's name in the hint; any other value uses a fixed string resource.
	 */
	class ReplyOnclickImpl implements OnClickListener {
		private int position;

		public ReplyOnclickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			content_edit.requestFocus();
			CommunityCommentDetailInfo info = list.get(position);
			currentPosition = position;
			if (info.isarticle == 0) {
				content_edit.setHint("回复:" + info.replyusername);
			} else {
				content_edit.setHint(R.string.jm_replayfooler_str);
			}
			CommonHelper.getIntance().showSoftInputView(content_edit);
		}
	}

	/**
	 * Builds the report dialog for one row. The confirm button refuses an empty choice with a
	 * toast ("choose what to report first"); otherwise it dismisses the dialog and sends the
	 * report.
	 */
	class ReportOnClickImpl implements OnClickListener {
		private int position;

		public ReportOnClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			final ReportDialog reportDialog = new ReportDialog(context);
			reportDialog.setTitle(R.string.jm_report_str);
			reportDialog.setPositiveButton(R.string.jm_sure_str, new OnClickListener() {
				@Override
				public void onClick(View v) {
					String data = reportDialog.getEndData();
					if (data.length() == 0) {
						Util.toastMessage((Activity) context, "请先选择举报内容");
					} else {
						reportDialog.dismiss();
						new ReportThread(context, list.get(position), data).report();
						
					}
				}
			});
			reportDialog.setNegativeButton(R.string.jm_cancel_str, new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportDialog.dismiss();
				}
			});
		}
	}

	/**
	 * isarticle 1 appends a new top-level reply row. Anything else is added under the row at
	 * currentPosition, so that field must still point at the row that was targeted when the
	 * comment was sent.
	 */
	@Override
	public void replaySuccess(CommunityCommentDetailInfo detailInfo, int isarticle) {
		if (isarticle == 1) {
			list.add(detailInfo);
		} else {
			list.get(currentPosition).foolerList.add(detailInfo);
		}
		// Raises the participant count shown on the main community screen by one, but only while
		// that screen's instance exists.
		if(CommunityMainActivity.getIntance()!=null){//更新已参与人数
			CommunityMainActivity.getIntance().mPartakeNum=CommunityMainActivity.getIntance().mPartakeNum+1;
			CommunityMainActivity.getIntance().mJoinCount_Text.setText(CommunityMainActivity.getIntance().mPartakeNum+"");//参与人数
		}
		notifyDataSetChanged();
	}

	@Override
	public void getSuccess() {
		notifyDataSetChanged();
	}
	
	/**
	 * Holds one row's views. titleTextView and imageLayout are set only for post rows.
	 * commentLayout, commentmoreTextView, loadImageView and btundlineView are set only for reply
	 * rows.
	 */
	class ViewHolder {
		public TextView titleTextView;
		public TextView contentTextView;
		public View undlineView;
		public ImageView headImageView;
		public TextView usernameTextView;
		public TextView foolerTextView;
		public ImageView maleImageView;
		public TextView timeTextView;
		public LinearLayout imageLayout;
		public LinearLayout commentLayout;
		public TextView commentmoreTextView;
		public ImageView loadImageView;
		public ImageView replyImageView;
		public ImageView reportImageView;
		public View btundlineView;
	}
}
