/*
 * Shows a fixed-text description of a monthly subscription package, with its four numbered section
 * headings drawn in bold black. onCreate inflates the layout and calls initUI, which binds the
 * views, wires the back bar and then calls settext. settext takes the string built by getText,
 * finds each heading in it and lays colour and bold spans over that range before handing the
 * result to the text view.
 */
package com.norrorix.album.store.a.vip;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;

public class UnicomIntroductionActivity extends Activity {
	TextView tv_intro;
	RelativeLayout back_view;
	ImageView back_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unicomintro);
		initUI();
	}
	private void initUI()
	{
		tv_intro=(TextView)findViewById(R.id.text_intro);
		back_view=(RelativeLayout)findViewById(R.id.back_view);
		back_img=(ImageView)findViewById(R.id.back_icon);
		back_img.setImageResource(R.mipmap.arrow_white);
		settext();
		back_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// overridePendingTransition must follow finish so that closing this screen uses
				// the push-right animations instead of the default one.
				UnicomIntroductionActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
	
	void settext()
	{
		// Headings are located with indexOf, so each literal here must match exactly the one
		// getText appends; if one did not match, indexOf would return -1 and the span range built
		// from it would not cover that heading.
		String str=getText();
		String feeHeading="1.资费说明：";
		int s1=str.indexOf(feeHeading);
		// The span end is exclusive: a heading found at index 200 with its 7 characters gives the
		// range 200 to 207, which covers the trailing colon but not the newline after it.
		int f1=s1+feeHeading.length();

		String billingHeading="2.计费规则如下：";
		int s2=str.indexOf(billingHeading);
		int f2=s2+billingHeading.length();

		String scopeHeading="3.业务范围：";
		int s3=str.indexOf(scopeHeading);
		int f3=s3+scopeHeading.length();

		String noticeHeading="4.注意事项：";
		int s4=str.indexOf(noticeHeading);
		int f4=s4+noticeHeading.length();

		
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		// Each heading gets two separate spans, colour and bold, over the same range;
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
		builder.setSpan(new ForegroundColorSpan(Color.BLACK), s1, f1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), s1, f1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		builder.setSpan(new ForegroundColorSpan(Color.BLACK), s2, f2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), s2, f2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		builder.setSpan(new ForegroundColorSpan(Color.BLACK), s3, f3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), s3, f3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		builder.setSpan(new ForegroundColorSpan(Color.BLACK), s4, f4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), s4, f4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		tv_intro.setText(builder);
	}

	String getText()
	{
		// Builds an intro paragraph, then four sections, each with its heading on its own line and
		// items indented with full-width spaces, with a blank line between sections.
		StringBuffer str=new StringBuffer();
		str.append("魔音相册是国内领先的照片制作视频社交平台，为用户提供多样化的模版，用户选择照片后就可以自动生成视频："+" "
				+"视频可以导出或者直接分享给朋友、恋人、家人，成为时下相册视频用户钟爱的一款软件。"
				+"本业务是中国联通阅读运营中心联合“魔音相册”平台共同推出免流量及会员等各种增值业务服务。"
				+" "
				+"魔音相册用户可以在这个平台上上传照片生成相册视频、播放相册视频和导出相册视频等。“视讯娱乐包”业务即为中国联通为《魔音相册》APP提供的免流量播放照片视频和下载照片视频服务。"
				+"\n\n");
		String feeHeading="1.资费说明：";
		str.append(feeHeading+"\n");
		str.append("　　联通”视讯娱乐包”业务：15元/月。\n\n");
		String billingHeading="2.计费规则如下：";
		str.append(billingHeading+"\n");
		str.append("　　1)用户需在手机终端下载并安装《魔音相册》APP，订购”视讯娱乐包”业务后，系统将扣除包月费用15元/月，用户包月权益按自然月为用户提供服务；\n");
		str.append("　　2)包月费用通过话费进行扣取，非google pay或苹果 app store扣取。\n");
		str.append("　　3)订购用户月末如不退订，次月1日系统自动扣费扣除包月费用（每月自动续费）；\n");
		str.append("　　4)用户当月重复开通、退订，只收取1次包月费用； \n");
		str.append("　　5)用户当月成功退订，次月生效不再扣费；本月包月权益仍可使用至月末。\n");
		str.append("　　6)立即订购，即新用户订购此业务，立即扣费，如不退订，次月自动续费；\n\n");
		String scopeHeading="3.业务范围：";
		str.append(scopeHeading+"\n");
		str.append("　　  用户在《魔音相册》APP“我的”频道中“会员中心”主页开通”视讯娱乐包”业务，支付相关产品资费的包月费用后，上传照片、下载视频和播放视频的数据流量均不再收费。（上限6G）。如果用户进行换机、重新安装、清除数据或者恢复出厂设置等操作，系统无法识别开通状态的，需要用户进行重新激活。"+"\n\n");
		// The fourth heading is written as a literal rather than from a variable, so it has to
		// stay identical to noticeHeading in settext.
		str.append("4.注意事项：\n");
		str.append("　　1)本业务适用于联通2G/3G/4G用户,支持Android用户。\n");
		str.append("　　2)“视讯娱乐包”业务包含6G定向流量，超出部分按照用户所选套餐标准收取流量费。\n");
		str.append("　　3)在使用过程中，以下功能可能会导致产生极少的数据流量，不能享受流量包月服务，原因如下："
				+"   第三方链接，使用该功能所产生的数据流量不属于”视讯娱乐包”业务所包含的数据流量；\n");
		return str.toString();
	}
}
