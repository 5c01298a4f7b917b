/*
 * Binds a list of community entries into rows that show either posts or replies, depending on the
 * type given to the constructor (0 means posts). getView reuses rows through ViewHolder and fills
 * the avatar, name, sex icon, theme title, relative time, reply count and content. Reply rows get
 * clickable spans built by getClickableSpan. Row clicks go to the inner listener classes: open a
 * user page or theme page, or ask before deleting. A confirmed delete starts DeleteArtcileThread
 * with the row position and the shared customFilter.
 */
package com.norrorix.album.store.adapter.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.community.CommunityCommentDetailActivity;
import com.norrorix.album.store.a.community.CommunityDetailActivity;
import com.norrorix.album.store.bean.community.CommunityDetailInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.community.DeleteArtcileThread;
import com.norrorix.album.store.utils.community.EmojiHelper;
import com.norrorix.album.store.utils.customfilter.DeleteArtcileCustomFilter;
import com.norrorix.album.store.utils.date.RelativeDateFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * 帖子与应答集合的adapter
 */
public class ArtcileAndReplyAdapter extends BaseAdapter
{
	private Context context;
	private DisplayImageOptions options;
	/**
	 * Handed to each DeleteArtcileThread, together with the row position, so the delete result can
	 * be reported back.
	 */
	private DeleteArtcileCustomFilter customFilter;
	private int type;//type:0为帖子信息，否则为回复信息
	/**
	 * Read once in the constructor and compared with replyuserid to tell whether the logged-in
	 * user wrote a reply or received it.
	 */
	private int loginuid;
	
	//数据集合
	private ArrayList<CommunityDetailInfo> list=new ArrayList<CommunityDetailInfo>();
	
	/**
	 * Keeps the caller's list object itself, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	public ArtcileAndReplyAdapter(Context context, DeleteArtcileCustomFilter customFilter, ArrayList<CommunityDetailInfo> list, int type)
	{
		this.context=context;
		this.customFilter=customFilter;
		this.list=list;
		this.type=type;

		// Falls back to 0 when no login id is stored.
		loginuid = DiyData.getIntance().getIntegerData(context, "loginuid", 0);

		options = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are just positions, so an id stops matching its entry once rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		ViewHolder holder;
		
		final CommunityDetailInfo info=list.get(position);
		
		if (view==null)
		{
			holder=new ViewHolder();
			
			// Inflated without a parent and tagged with its holder, so a recycled view skips the
			// findViewById lookups.
			view=LayoutInflater.from(context).inflate(R.layout.layout_mycommunity_fragment_item, null);
			holder.headImageView=(ImageView) view.findViewById(R.id.headImageView);
			holder.usernameTextView=(TextView) view.findViewById(R.id.usernameTextView);
			holder.maleImageView=(ImageView) view.findViewById(R.id.maleImageView);
			holder.contentTextView=(TextView) view.findViewById(R.id.contentTextView);
			holder.communitynameTextView=(TextView) view.findViewById(R.id.communitynameTextView);
			holder.timeTextView=(TextView) view.findViewById(R.id.timeTextView);
			holder.replycountTextView=(TextView) view.findViewById(R.id.replycountTextView);
			holder.deleteTextView=(TextView) view.findViewById(R.id.deleteTextView);
			
			view.setTag(holder);
		}else
		{
			holder=(ViewHolder) view.getTag();
		}
		
		holder.replycountTextView.setText("回复 "+info.articlereplynum);
		holder.timeTextView.setText(RelativeDateFormat.chuliTime(info.addtime));
		holder.communitynameTextView.setText(info.themetitle);
		// A new listener is set on every bind, so a recycled row never keeps the previous entry's
		// theme.
		holder.communitynameTextView.setOnClickListener(new ThemeOnClickImpl(info.themetitle,info.themeid));
		// Reset on every bind because an earlier entry may have hidden the icon in this recycled
		// row.
		holder.maleImageView.setVisibility(View.VISIBLE);
		if (type==0)//帖子消息
		{
			String username=info.username;
			String content=info.articlecontent;
			
			// The URL is kept as the image view's tag, so a recycled row that already shows this
			// avatar does not request it again.
			if (!info.avatarimgurl.equals(holder.headImageView.getTag()))
			{
				holder.headImageView.setTag(info.avatarimgurl);
				
				// An empty URL, or one ending in "/", has no file name, so the bundled circle
				// image is shown through the drawable scheme instead.
				if (info.avatarimgurl.endsWith("/") || info.avatarimgurl.length()<=0)
				{
					ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), holder.headImageView,options);
				}else
				{
					ImageLoader.getInstance().displayImage(info.avatarimgurl, holder.headImageView,options);				
				}
			}			
			holder.usernameTextView.setText(username);
			holder.usernameTextView.setOnClickListener(new NameOnClickImpl(info.userid));
			
			// 2 picks the fmales icon, 1 the males icon, and any other value hides the icon.
			if (info.usermale==2)
			{
				holder.maleImageView.setImageResource(R.mipmap.fmales);
			}else if (info.usermale==1)
			{
				holder.maleImageView.setImageResource(R.mipmap.males);
			}else
			{
				holder.maleImageView.setVisibility(View.GONE);
			}
			
			// EmojiHelper builds the styled text from the content and the at-mention ids and
			// names. LinkMovementMethod is needed so those spans receive taps.
			holder.contentTextView.setText(EmojiHelper.getIntance().comentHanlder(context, content, info.articleatuids, info.articleatunames,0));
			holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.contentTextView.setHighlightColor(context.getResources().getColor(R.color.clickcolor));
			holder.headImageView.setOnClickListener(new NameOnClickImpl(info.userid));
			// Type 1 tells the delete listener to use articleid.
			holder.deleteTextView.setOnClickListener(new deleteOnClickImpl(1, position));
		}else//回复消息
		{
			// In reply rows the name field shows the author, and the content names the other side.
			// When loginuid wrote the reply, the name shows "我" and the content names
			// replytousername. Otherwise the name shows replyusername and the content names "我".
			String replycontent="回复";
			String username;
			String content=info.replycontent;
			
			//判断是否是应答别人的，还是别人应答自己的
			if (info.replyuserid==loginuid)//是我应答别人的
			{
				//内容中显示被应答的用户名
				username=info.replytousername;		
				holder.usernameTextView.setText("我");
				holder.usernameTextView.setOnClickListener(new NameOnClickImpl(info.replyuserid));
				
				if (info.replytomale==2)
				{
					holder.maleImageView.setImageResource(R.mipmap.fmales);
				}else if (info.replytomale==1)
				{
					holder.maleImageView.setImageResource(R.mipmap.males);
				}else
				{
					holder.maleImageView.setVisibility(View.GONE);
				}
				
			}else//是别人应答我的
			{
				username="我";
				holder.usernameTextView.setText(info.replyusername);
				holder.usernameTextView.setOnClickListener(new NameOnClickImpl(info.replyuserid));
				
				if (info.replymale==2)
				{
					holder.maleImageView.setImageResource(R.mipmap.fmales);
				}else if (info.replymale==1)
				{
					holder.maleImageView.setImageResource(R.mipmap.males);
				}else
				{
					holder.maleImageView.setVisibility(View.GONE);
				}
			}
			
			if (!info.replyavatarimgurl.equals(holder.headImageView.getTag()))
			{
				holder.headImageView.setTag(info.replyavatarimgurl);
				
				if (info.replyavatarimgurl.endsWith("/") || info.replyavatarimgurl.length()<=0)
				{
					ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.circleimage)), holder.headImageView,options);
				}else
				{
					ImageLoader.getInstance().displayImage(info.replyavatarimgurl, holder.headImageView,options);				
				}
			}
			
			holder.headImageView.setOnClickListener(new  NameOnClickImpl(info.replyuserid));
			SpannableString sb=null;
				// A reply to oneself gets no "回复name:" prefix; the whole text becomes a single
				// span that opens the comment detail.
				if (info.replytouserid == info.replyuserid) {
				sb=new SpannableString(content);
			}else
			{
				// For example, username "小明" and content "你好" give "回复小明:你好", 7 characters long.
				content=replycontent+username+":"+content;
				sb=new SpannableString(content);
			}
			
			if(info.replytouserid != info.replyuserid)
			{
				// Pass 0 covers the name and pass 1 the body after the colon. In the "回复小明:你好"
				// example that is [2,4) and [5,7); the colon at index 4 stays plain.
				for (int i = 0; i < 2; i++)
				{
					int s = 0;
					int e = 0;
					if (i == 0) {
						s = replycontent.length();
						e = replycontent.length() + username.length();
					} else {
						s = replycontent.length() + 1 + username.length();
						e = content.length();
					}
					ClickableSpan cs = getClickableSpan(i, info);
					sb.setSpan(cs, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}else
			{
				ClickableSpan cs = getClickableSpan(1, info);
				sb.setSpan(cs, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.contentTextView.setText(sb);
			holder.contentTextView.setHighlightColor(context.getResources().getColor(R.color.clickcolor));
			// Type 2 tells the delete listener to use replyid.
			holder.deleteTextView.setOnClickListener(new deleteOnClickImpl(2, position));
		}

		return view;
	}	

	/**
	 * Asks for confirmation with a NormalDialog and, on confirm, starts the delete for a post
	 * (type 1) or a reply (type 2).
	 */
	private class deleteOnClickImpl implements OnClickListener
	{
		private int type,position;
		public deleteOnClickImpl(int type, int position)
		{
			this.type=type;
			this.position=position;
		}
		@Override
		public void onClick(View v)
		{
			// The entry is looked up when clicked, using the position captured at bind time.
			final CommunityDetailInfo info = list.get(position);
			final NormalDialog normalDialog=new NormalDialog((Activity) context);
			normalDialog.setTitle(R.string.jm_prompt_tips_str);
			normalDialog.setMessage(R.string.jm_delete_message_str);
			normalDialog.setPositiveButton(R.string.jm_sure_str, new OnClickListener() {
				@Override
				public void onClick(View v) {
					normalDialog.dismiss();
					int id;
					if(type == 1)
					{
						id = info.articleid;
					}else
					{
						id = info.replyid;

					}
					// The thread gets the position and the type, so customFilter can tell which
					// row and what kind of entry was removed.
					new DeleteArtcileThread(context, customFilter, position, id, type).start();
				}
			});
			normalDialog.setNegativeButton(R.string.jm_cancel_str, new OnClickListener() {
				@Override
				public void onClick(View v) {
					normalDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Builds the span for one part of a reply: 0 is the replied-to name, drawn black; 1 is the
	 * reply body, drawn in artcolor. Neither is underlined.
	 */
	private android.text.style.ClickableSpan getClickableSpan(final int i, final CommunityDetailInfo info)
	{
		android.text.style.ClickableSpan span=new android.text.style.ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				//需要手动取消选中状态
				TextView tv=(TextView) widget;
				// Clearing the background by hand removes the pressed look that the tap leaves on
				// the TextView.
				tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
				if (i==0)//点击应答的某个人
				{
					CommonHelper.getIntance().intentToUserActivity(context, info.replytouserid);
				}else//点击回复消息里面的消息
				{
					// The whole entry travels as the "detailInfo" extra. The cast below needs the
					// adapter's context to be an Activity.
					Intent intent=new Intent(context, CommunityCommentDetailActivity.class);
					intent.putExtra("detailInfo", info);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				if (i==1)
				{
					ds.setColor(context.getResources().getColor(R.color.artcolor));
				}else
				{
					ds.setColor(Color.BLACK);
				}

				ds.setUnderlineText(false);									
			}
		};

		return span;
	}

	/**
	 * Opens the user page for the id captured when the row was bound.
	 */
	class NameOnClickImpl implements android.view.View.OnClickListener
	{
		private int uid;
		public NameOnClickImpl(int uid)
		{
			this.uid=uid;
		}
		@Override
		public void onClick(View v) 
		{
			CommonHelper.getIntance().intentToUserActivity(context, uid);
		}
	}

	/**
	 * Opens CommunityDetailActivity for the theme captured at bind time, passing its title and id
	 * as extras.
	 */
	class ThemeOnClickImpl implements android.view.View.OnClickListener
	{
		private String themetitle;
		private int themeid;
		public ThemeOnClickImpl(String themetitle, int themeid) {
			this.themetitle = themetitle;
			this.themeid = themeid;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CommunityDetailActivity.class);
			intent.putExtra("themetitle", themetitle);
			intent.putExtra("themeid", themeid);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Caches the row's child views so they are found once per inflated view.
	 */
	static class ViewHolder
	{
		ImageView headImageView;
		TextView usernameTextView;
		ImageView maleImageView;
		TextView contentTextView;
		TextView communitynameTextView;
		TextView timeTextView;
		TextView replycountTextView;
		TextView deleteTextView;
	}
}
