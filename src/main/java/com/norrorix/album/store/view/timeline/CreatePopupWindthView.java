/*
 * Shows a two-entry popup over an Activity for starting a new timeline track or merging tracks.
 * initViews relabels and reveals only the two rows, and initEvents routes their clicks to onClick.
 * Create clears stored preferences and builds a TimeLineCreateDialog, which is kept in the static
 * field. It wires that dialog's controls to write each choice into the "creFirst" XML store, and
 * the confirm button later reads the store back to decide whether to open TimeLineSecondActivity.
 * Merge opens AergeTimeLineActivity directly.
 */
package com.norrorix.album.store.view.timeline;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.timeline.AergeTimeLineActivity;
import com.norrorix.album.store.a.timeline.TimeLineSecondActivity;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.myui.timeline.TimeLineCreateDialog;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.view.BasePopupWindow;

public class CreatePopupWindthView extends BasePopupWindow implements OnClickListener {

	private TextView create;
	private TextView merge;
	private Activity context;
	/**
	 * Public and static, and replaced on each create click; the confirm listener reads the name
	 * through this field, so it acts on the latest dialog.
	 */
	public static TimeLineCreateDialog timeLineCreateDialog;
	public CreatePopupWindthView(Activity context, int Width, int Heigh) {
		super(LayoutInflater.from(context).inflate(
				R.layout.hots_item_popupwindow, null), Width, Heigh);
		this.context = context;
	}

	@Override
    public void initViews() {
		create = (TextView) findViewById(R.id.report);
		merge = (TextView) findViewById(R.id.lrc);
		create.setText("新建轨迹");
		merge.setText("合并轨迹");
		// The layout is HomePopupWindow's too: its album actions, which nothing here listens on, stay hidden.
		ViewGroup rows = (ViewGroup) getContentView();
		// Compares direct children of the content root by identity, so both rows must be direct
		// children; if either sat deeper, its container would be hidden with it.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			row.setVisibility(row == create || row == merge ? View.VISIBLE : View.GONE);
		}
		setAnimationStyle(R.style.Popup_Animation_Alpha);
    }

	@Override
    public void initEvents() {
		create.setOnClickListener(this);
		merge.setOnClickListener(this);
    }

	@Override
    public void init() {

    }

	@Override
	public void onClick(View v) {
		// report is the create row and lrc the merge row; both branches dismiss the popup after
		// acting.
		switch (v.getId()) {
		case R.id.report:
			clearData();
			timeLineCreateDialog = new TimeLineCreateDialog(context);
			showCreateTimeLineFirstDialog();
			dismiss();
			break;
		case R.id.lrc:
			Intent intent = new Intent(context, AergeTimeLineActivity.class);
			context.startActivity(intent);
			dismiss();
			break;
		default:
			break;
		}
	}
	private void showCreateTimeLineFirstDialog(){
		timeLineCreateDialog.setSpinner(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores a 1-based index: picking the third entry, position 2, saves relation 3.
				FileStorageXML.saveXmlFile(context, "creFirst", "relation", position+1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		timeLineCreateDialog.setCheckBoxBoy(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				FileStorageXML.saveXmlFile(context, "creFirst", "boy", isChecked);
			}
		});
		timeLineCreateDialog.setCheckBoxGirl(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				FileStorageXML.saveXmlFile(context, "creFirst", "girl", isChecked);
			}
		});
		timeLineCreateDialog.setPositiveButton("null", 
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = timeLineCreateDialog.getName();
				// Accepts titles of 1 to 12 UTF-16 chars: a 12-character title passes, while 13
				// shows the too-long toast and nothing is saved.
				if (name.length() == 0) {
					Toast.makeText(context, "标题不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				if (name.length() > 12) {
					Toast.makeText(context, "标题字数太长", Toast.LENGTH_LONG).show();
					return;
				}
				FileStorageXML.saveXmlFile(context, "creFirst", "name", name);
				// Either gender flag saved by the checkboxes opens the same screen with from 0,
				// and boy is checked first. If neither is stored true, the title stays saved but
				// only the choose-gender toast shows.
				if(FileStorageXML.readXmlFile(context, "creFirst", "boy", false)){
					Intent intent = new Intent(context, TimeLineSecondActivity.class);
					intent.putExtra("from", 0);
					context.startActivity(intent);
				}else if(FileStorageXML.readXmlFile(context, "creFirst", "girl", false)){
					Intent intent = new Intent(context, TimeLineSecondActivity.class);
					intent.putExtra("from", 0);
					context.startActivity(intent);
				}else {
					Toast.makeText(context, "请选择性别", Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
	/**
	 * Runs both ClearSharedPreferences clears on the popup's Activity before a fresh dialog is
	 * made.
	 */
	void clearData(){
		ClearSharedPreferences clear = new ClearSharedPreferences();
		clear.clean(context);
		clear.cleanTime(context);
	}
}
