/*
 * Shows a dialog for editing a DIY upload's title and introduction and for choosing who may see
 * it, and keeps those choices in SharedPreferences rather than in fields. The constructor shows
 * the dialog, finds its views, and fills them from stored values: the title and introduction
 * through DiyData, and the open/noopen choice and the three audience codes through the private
 * read and write helpers. The click handlers redraw the buttons and write the new codes straight
 * away, so reopening the dialog rebuilds the same state. Callers attach the confirm and cancel
 * actions afterwards, then read the text back through the getters.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.DiyData;

/**
 * DIY上传编辑dialog
 *
 */
public class UpdateDiyEditDialog {

	private AlertDialog dialog;
	private EditText diytitle;
	private TextView msgtitle;
	private Button okbtn, cancelbtn, openbtn, noopenbtn, friendbtn, concernbtn,fensibtn;
	private LinearLayout addtimelayout, layout, friendlayout, concernlayout, fensilayout,openlayout,noopenlayuout;
	private Context context;
	private EditText wishname;
	private DiyData diyData;
	/**
	 * Reassigned by every read and write helper to whichever preferences file it last touched, so
	 * it holds no state between calls.
	 */
	private SharedPreferences sp;

	
	/**
	 * The context must be an Activity, because the stored title and introduction are read with a
	 * cast to Activity, which throws ClassCastException otherwise.
	 */
	public UpdateDiyEditDialog(final Context context) {
		this.context = context;
		diyData = new DiyData();
		View stringview = LayoutInflater.from(context).inflate(R.layout.diyupload_dialog_item, null);
		dialog = new AlertDialog.Builder(context).setView(stringview).create();
		// show() runs before setContentView, so the layout set on the window replaces the view
		// given to the builder, and every findViewById below reads from that window content.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.diyupload_dialog_item);
		friendlayout = (LinearLayout) window.findViewById(R.id.friendlayout);
		concernlayout = (LinearLayout) window.findViewById(R.id.concernlayout);
		fensilayout = (LinearLayout) window.findViewById(R.id.fensilayout);
		noopenbtn = (Button) window.findViewById(R.id.noopenbtn);
		openbtn = (Button) window.findViewById(R.id.openbtn);
		openlayout = (LinearLayout) window.findViewById(R.id.openlayput);
		noopenlayuout = (LinearLayout) window.findViewById(R.id.noopenlayout);
		friendbtn = (Button) window.findViewById(R.id.radiobtfriend);
		concernbtn = (Button) window.findViewById(R.id.radiobtconcern);
		fensibtn = (Button) window.findViewById(R.id.radiobtfensi);

		// Codes 1, 2 and 3 pick the friend, concern and fensi toggles; each row and its button
		// share a listener, so tapping either one toggles the same stored value.
		friendlayout.setOnClickListener(new OnClickListenerImpl(1));
		friendbtn.setOnClickListener(new OnClickListenerImpl(1));
		concernlayout.setOnClickListener(new OnClickListenerImpl(2));
		concernbtn.setOnClickListener(new OnClickListenerImpl(2));
		fensilayout.setOnClickListener(new OnClickListenerImpl(3));
		fensibtn.setOnClickListener(new OnClickListenerImpl(3));
		
		diytitle= (EditText) window.findViewById(R.id.diytitle);
		// 隐藏截止日期
		addtimelayout = (LinearLayout) window.findViewById(R.id.addtimeLayout);
		addtimelayout.setVisibility(View.GONE);

		String diy_title = diyData.getStringData((Activity) context, "diy_title", "");
		diytitle.setText(diy_title);
		
		layout = (LinearLayout) window.findViewById(R.id.circlelayout);
		// A value that was never stored reads as 0, so the open button is selected by default.
		int isopens = getIsopen(context);
		if (isopens == 0) {
			openbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_selected));
			noopenbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_not_selected));
			// Choosing open clears all three audience codes, so the stored codes match the hidden
			// circle layout.
			writeFriend(context, 0);
			writeConcern(context, 0);
			writeFensi(context, 0);
			layout.setVisibility(View.GONE);
		} else if (isopens == 1) {
			noopenbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_selected));
			openbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_not_selected));
			layout.setVisibility(View.VISIBLE);
		}
		int friends = getFriend(context);
		int concerns = getConcern(context);
		int fensis=getFensi(context);
		// Traced: if isopen is 0, the codes were just set to 0 and the layout stays hidden; if it
		// is 1, the layout is already shown; only another stored value lets nonzero codes alone
		// reveal it.
		if (friends!=0||concerns!=0||fensis!=0) {
			layout.setVisibility(View.VISIBLE);
		}
	
		// Any nonzero code draws the button as selected, although the toggle below treats only its
		// own exact code as selected.
		if (friends!=0) {
			friendbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
		} else {
			friendbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
		}
		if (concerns!=0) {
			concernbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));

		} else {
			concernbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));

		}

		if (fensis!=0) {
			fensibtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
		} else {
			fensibtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
		}

		// The open button and its surrounding row run the same steps as the open branch of the
		// constructor.
		openbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_selected));
				noopenbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_not_selected));
				writeIsOpen(0, context);
				writeFriend(context, 0);
				writeConcern(context, 0);
				writeFensi(context, 0);
				layout.setVisibility(View.GONE);
			}
		});
		openlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_selected));
				noopenbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_not_selected));
				writeIsOpen(0, context);
				writeFriend(context, 0);
				writeConcern(context, 0);
				writeFensi(context, 0);
				layout.setVisibility(View.GONE);
			}
		});
		noopenbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The drawables and the stored audience codes are both reset here, so the screen
				// and the saved codes agree.
				noopenbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_selected));
				writeFriend(context, 0);
				writeConcern(context, 0);
				writeFensi(context, 0);
				openbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_not_selected));
				friendbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
				concernbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
				fensibtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
				layout.setVisibility(View.VISIBLE);
				writeIsOpen(1, context);
			}

		});
		// Same steps as the noopen button, so tapping the row or the button gives the same result.
		noopenlayuout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noopenbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_selected));
				writeFriend(context, 0);
				writeConcern(context, 0);
				writeFensi(context, 0);
				openbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_marquee_round_not_selected));
				friendbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
				concernbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
				fensibtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
				layout.setVisibility(View.VISIBLE);
				writeIsOpen(1, context);
			}
			
		});

		String diy_intro = diyData.getStringData((Activity) context, "diy_intro", "");
		wishname = (EditText) window.findViewById(R.id.introduction);
		wishname.setText(diy_intro);

		msgtitle =(TextView) window.findViewById(R.id.msgtitle);
		// The confirm and cancel buttons have no listeners until setPostButton and setNaveButton
		// are called.
		okbtn =(Button) window.findViewById(R.id.okbtn);
		cancelbtn =(Button) window.findViewById(R.id.cancelbtn);
		
		
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	/**
	 * The size and color are applied on every call, overriding whatever the layout sets for the
	 * title view.
	 */
	public void setTitle(String title) {
		msgtitle.setText(title);
		msgtitle.setTextSize(20);
		msgtitle.setTextColor(context.getResources().getColor(R.color.diytitle));
	}

	/**
	 * The listener replaces any earlier one, and tapping this button does not close the dialog
	 * unless the listener calls dismiss().
	 */
	public void setPostButton(String title, android.view.View.OnClickListener listener) {
		okbtn.setText(title);
		okbtn.setOnClickListener(listener);
	}

	public void setNaveButton(String title, android.view.View.OnClickListener listener) {
		cancelbtn.setText(title);
		cancelbtn.setOnClickListener(listener);
	}
	
	/**
	 * Leading and trailing spaces are trimmed, so a title of only spaces returns an empty string.
	 */
	public String getDiyTitle(){
		return diytitle.getText().toString().trim();
	}
	public String getwishName() {
		return wishname.getText().toString().trim();
	}

	/**
	 * commit() writes synchronously, so a getIsopen call made right after sees the new value.
	 */
	void writeIsOpen(int name,Context mContext) {
		sp =mContext.getSharedPreferences("isopen",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("isopen", name);
		editor.commit();
	}

	int getIsopen(Context mContext) {
		sp = mContext.getSharedPreferences("isopen",Context.MODE_PRIVATE);
		return sp.getInt("isopen", 0);
	}

	// 好友
	void writeFriend(Context mContext, int code) {
		// Each audience code is kept in its own preferences file, named the same as its key; 0
		// means not selected.
		sp = mContext.getSharedPreferences("friends",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("friends", code);
		editor.commit();
	}

	int getFriend(Context mContext) {
		sp = mContext.getSharedPreferences("friends",Context.MODE_PRIVATE);
		return sp.getInt("friends", 0);
	}

	// 关注
	int getConcern(Context mContext) {
		sp = mContext.getSharedPreferences("concern",Context.MODE_PRIVATE);
		return sp.getInt("concern", 0);
	}

	// 粉丝
	int getFensi(Context mContext) {
		sp = mContext.getSharedPreferences("fensi",Context.MODE_PRIVATE);
		return sp.getInt("fensi", 0);
	}

	void writeConcern(Context mContext, int code) {
		sp = mContext.getSharedPreferences("concern",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("concern", code);
		editor.commit();
	}

	void writeFensi(Context mContext, int code) {
		sp = mContext.getSharedPreferences("fensi",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("fensi", code);
		editor.commit();
	}

	/**
	 * Toggles one audience code, chosen by position, and redraws its button to match.
	 */
	class OnClickListenerImpl implements View.OnClickListener {
		private int position;

		public OnClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int friends = getFriend(context);
			int concerns = getConcern(context);
			int fs=getFensi(context);
			switch (position) {
			case 1:
				// Traced for friends: a stored 0 writes 2 and draws the button selected; the next
				// tap reads 2, writes 0 and draws it normal. Any other value, such as 5, counts as
				// unselected and becomes 2.
				if (friends==2) {
					friendbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
					writeFriend(context, 0);
				} else {
					friendbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
					writeFriend(context, 2);
				}
				
				break;
			case 2:
				// Concern uses 3 as its selected code and fensi uses 4, so each audience keeps a
				// distinct nonzero value.
				if (concerns==3) {
					concernbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
					writeConcern(context, 0);
				} else {
					concernbtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
					writeConcern(context, 3);
				}
				
				break;
			case 3:
				if (fs==4) {
					fensibtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
					writeFensi(context, 0);
				} else {
					fensibtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
					writeFensi(context, 4);
				}
			
				break;
			default:
				break;
			}
		}
	}
}
