/*
 * Builds and shows an upload settings dialog whose controls start from stored values and write any
 * change back as soon as they are tapped. The title, introduction and time come from DiyData, and
 * so does the "diy_iftime" toggle. The comment on/off state and the three scope flags live in
 * separate SharedPreferences files named "isopen", "friends", "concern" and "fensi". A scope flag
 * holds 0 when it is off and its own code when it is on: 2 for friends, 3 for concern, 4 for
 * fensi. The caller attaches the button listeners and reads the edited text through the getters.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.myui.timeline.DateTimePickerDialog;
import com.norrorix.album.store.utils.DiyData;

public class DiyEditDialog {
	private Context context;
	private AlertDialog dialog;
	private Button openbtn;//评论打开
	private Button noopenbtn;
	
	private LinearLayout openlayout;//评论层
	private LinearLayout noopenlayuout;
	
	private Button friendbtn;//评论范围
	private Button concernbtn;
	private Button fensibtn;
	
	private LinearLayout layout;//定义评论范围层
	private LinearLayout friendlayout;//评论范围朋友，关注，粉丝
	private LinearLayout concernlayout;
	private LinearLayout fensilayout;
	
	private EditText wishname;
	private EditText diytitle;	
	private ImageView addtimeImageView;
	private LinearLayout addtimeLayout;	
	private EditText timeEditText;
	
	private TextView msgtitle;
	private Button okbtn;
	private Button cancelbtn;
    /**
     * Each read or write helper reassigns this to the preferences file it uses, so it only holds
     * the file from the last call.
     */
    private SharedPreferences sp;
    private DiyData diyData;
	public DiyEditDialog(Context context) {
		this.context = context;
		diyData=new DiyData();
		View view =LayoutInflater.from(context).inflate(R.layout.diyupload_dialog_item, null);
		dialog=new AlertDialog.Builder(context).setView(view).create();
		
		dialog.show();
		
		Window window=dialog.getWindow();
		window.setContentView(R.layout.diyupload_dialog_item);
		
		friendlayout=(LinearLayout) window.findViewById(R.id.friendlayout);
		concernlayout=(LinearLayout) window.findViewById(R.id.concernlayout);
		fensilayout=(LinearLayout) window.findViewById(R.id.fensilayout);
		
		noopenbtn=(Button) window.findViewById(R.id.noopenbtn);
		openbtn=(Button) window.findViewById(R.id.openbtn);
		
		openlayout=(LinearLayout) window.findViewById(R.id.openlayput);
		noopenlayuout=(LinearLayout) window.findViewById(R.id.noopenlayout);
		
		friendbtn=(Button) window.findViewById(R.id.radiobtfriend);
		concernbtn=(Button) window.findViewById(R.id.radiobtconcern);
		fensibtn=(Button) window.findViewById(R.id.radiobtfensi);
	
		
		friendlayout.setOnClickListener(new OnClickListenerImpl(1));
		concernlayout.setOnClickListener(new OnClickListenerImpl(2));
		fensilayout.setOnClickListener(new OnClickListenerImpl(3));
		
		diytitle=(EditText) window.findViewById(R.id.diytitle);
		// The context is cast to Activity here and for the date picker, so passing any other
		// Context throws ClassCastException.
		String titleString=diyData.getStringData((Activity)context, "diy_title", "");
		diytitle.setText(titleString);

		layout=(LinearLayout) window.findViewById(R.id.circlelayout);	


		addtimeLayout=(LinearLayout) window.findViewById(R.id.addtimeLayout);
		addtimeImageView=(ImageView) window.findViewById(R.id.addtimebtn);
		
		timeEditText=(EditText) window.findViewById(R.id.timeEditText);
		// TYPE_NULL keeps the soft keyboard away, and the time is entered only through the picker
		// opened on ACTION_UP. Returning false lets the EditText still handle the touch, so it
		// keeps its focus.
		timeEditText.setInputType(InputType.TYPE_NULL);
		timeEditText.setFocusable(true);
		timeEditText.setFocusableInTouchMode(true);
		timeEditText.requestFocus();
		timeEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					DateTimePickerDialog dateTimePickerDialog=new DateTimePickerDialog((Activity)context);
					dateTimePickerDialog.dateTimePicKDialog(timeEditText,1);
			    }
				return false;
			}
		});
		// When "diy_iftime" has never been stored it reads as false, so the time field starts
		// hidden.
		boolean isChecked = diyData.getBoolean(context, "diy_iftime", false);
		if(!isChecked){
			addtimeImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_not_selected));
			timeEditText.setVisibility(View.GONE);
		}else {
			timeEditText.setVisibility(View.VISIBLE);
			addtimeImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_selected));
		}
		String timedata=diyData.getStringData(context, "diy_time", "");
		timeEditText.setText(timedata);
	
		// When "isopen" has never been stored it reads as 0, so openbtn is drawn selected and the
		// scope layer is hidden. With 1, noopenbtn is selected and the layer is shown. Any other
		// value leaves both buttons and the layer as the layout draws them.
		int isopen=getIsopen(context);
		if(isopen==0){
			openbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_selected));
			noopenbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_not_selected));
			layout.setVisibility(View.GONE);//默认是关闭状态
        }else if(isopen==1){
			noopenbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_selected));
			openbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_not_selected));
			layout.setVisibility(View.VISIBLE);
		}
		
		int friendcount=getFriend(context);
		int concerncount=getConcern(context);
		int fensicount=getFensi(context);
		// Any non-zero scope flag forces the layer to show even when isopen is 0; for example,
		// isopen 0 with friends 2 still shows the layer.
		if(friendcount!=0||concerncount!=0||fensicount!=0){
			layout.setVisibility(View.VISIBLE);
		}
		
		if(friendcount!=0){
			friendbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
		}
		
		if(concerncount!=0){
			concernbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
		}
	
		if(fensicount!=0){
			fensibtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
		}
	
		
		// Choosing open stores isopen 0 and clears all three scope flags, so the next dialog
		// starts with no scope selected and the layer hidden.
		openlayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {	
				openbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_selected));
				noopenbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_not_selected));
				writeIsOpen(0,context);
				writeFriend(context,0);
				
				writeConcern(context, 0);
				writeFensi(context, 0);
				
				layout.setVisibility(View.GONE);
				
			}
		});
		
		// Stores isopen 1 and selects friends (code 2). Concern and fensi are drawn as normal
		// and their stored values are reset to 0.
		noopenlayuout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noopenbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_selected));
				openbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_not_selected));
				friendbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
				concernbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
				fensibtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));//默认设成好友
				layout.setVisibility(View.VISIBLE);
				writeIsOpen(1, context);
				writeFriend(context, 2);
				writeConcern(context, 0);
				writeFensi(context, 0);
			}
		});
		
		// Flips the stored flag and the field's visibility together, so the next dialog opens in
		// the state left here.
		addtimeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean flag=diyData.getBoolean(context, "diy_iftime", false);
				if(flag==true){
					DiyData.getIntance().insertBooleanData(context, "diy_iftime", false);
					timeEditText.setVisibility(View.GONE);
					addtimeImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_not_selected));
				}else {
					DiyData.getIntance().insertBooleanData(context, "diy_iftime", true);
					timeEditText.setVisibility(View.VISIBLE);
					addtimeImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_selected));
				}
			}
		});
		String intro=diyData.getStringData((Activity)context, "diy_intro", "");
		wishname=(EditText) window.findViewById(R.id.introduction);
		wishname.setText(intro);

		msgtitle=(TextView) window.findViewById(R.id.msgtitle);
		okbtn=(Button) window.findViewById(R.id.okbtn);
		cancelbtn=(Button) window.findViewById(R.id.cancelbtn);
	}
	public void dismiss() {
		dialog.dismiss();
	}
	public void setTitle(String text) {
		msgtitle.setText(text);
		msgtitle.setTextSize(20);
		msgtitle.setTextColor(context.getResources().getColor(R.color.diytitle));
	}
	public void setPostButton(String text, View.OnClickListener listener) {
		okbtn.setText(text);
		okbtn.setOnClickListener(listener);
	}
	public void setNaveButton(String text, View.OnClickListener listener) {
		cancelbtn.setText(text);
		cancelbtn.setOnClickListener(listener);
	}
	public String getDiyTitle() {
		return diytitle.getText().toString().trim();
	}
	public String getTime(){
		return timeEditText.getText().toString().trim();
	}
	public String getwishName() {
		return wishname.getText().toString().trim();
	}
	/**
	 * position 1, 2 and 3 map to friends, concern and fensi. Each tap toggles that flag between 0
	 * and its code. A stored value other than the code, such as friends 5, counts as off and
	 * becomes the code; any other position does nothing.
	 */
	class OnClickListenerImpl implements View.OnClickListener{
		private int position;
		public OnClickListenerImpl(int position) {
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			// All three flags are read on each tap, although each case uses only its own one.
			int friendcount=getFriend(context);
			int concerncount=getConcern(context);
			int fensicount=getFensi(context);
			switch (position) {
			case 1:
				if(friendcount==2){
					//表明当前为选择状态
					friendbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
					writeFriend(context, 0);
				}else {
					//当为零状态的时候
					friendbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
					writeFriend(context, 2);
				}
				break;
				case 2:		
				//表明当前为选择状态
					if(concerncount==3){
						concernbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
						writeConcern(context, 0);
				}else {
					concernbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
					writeConcern(context, 3);
				}
				break;
				case 3:
					if(fensicount==4){
						fensibtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
						writeFensi(context, 0);
					}else{
						fensibtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
						writeFensi(context, 4);
					}
				break;

			default:
				break;
			}
			
		}
	}
	//写操作
		void writeIsOpen(int name,Context context){
			sp=context.getSharedPreferences("isopen",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();
			editor.putInt("isopen", name);
			editor.commit();
		}
		//读操作
		int getIsopen(Context context){
			sp=context.getSharedPreferences("isopen",Context.MODE_PRIVATE);
			return sp.getInt("isopen", 0);
		}
		//设置朋友
		void writeFriend(Context context,int code){
			sp=context.getSharedPreferences("friends", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();
			editor.putInt("friends", code);
			editor.commit();
		}
		/**
		 * Returns 2 when friends is on and 0 when it is off or unset; getConcern and getFensi
		 * follow the same pattern with codes 3 and 4.
		 */
		int getFriend(Context context){
			sp=context.getSharedPreferences("friends", Context.MODE_PRIVATE);
			return sp.getInt("friends", 0);
		}
		int getConcern(Context context){
			sp=context.getSharedPreferences("concern", Context.MODE_PRIVATE);
			return sp.getInt("concern", 0);
		}
	
		int getFensi(Context context){
			sp=context.getSharedPreferences("fensi", Context.MODE_PRIVATE);
			
			return sp.getInt("fensi", 0);
		}
		void writeConcern(Context context,int code){
			sp=context.getSharedPreferences("concern", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();
			editor.putInt("concern", code);
			editor.commit();
		}

		void writeFensi(Context context,int code){
			sp=context.getSharedPreferences("fensi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();
			editor.putInt("fensi", code);
			editor.commit();
		}
}
