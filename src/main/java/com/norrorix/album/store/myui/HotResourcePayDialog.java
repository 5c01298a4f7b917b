/*
 * Lets the user buy a hot resource with one of two packages. Index 0 of the list is shown as a
 * per-use price and index 1 as a per-month price. Buy buttons close the dialog and report the
 * choice to the TwoIntFilter as (0,0) or (1,0), and close only dismisses. Dismissing also cancels
 * OkHttp requests tagged with this instance's tag.
 */
package com.norrorix.album.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ComboInfo;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.allinterface.TwoIntFilter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;

import java.util.ArrayList;

/**
 * 
 * 显示:下载热门素材弹出框
 * 
 * 
 */
public class HotResourcePayDialog implements View.OnClickListener {

	/**
	 * The tag is the class name followed by the creation time in milliseconds, which keeps the
	 * tags of instances created at different moments apart for cancelTag.
	 */
	private String mTAG = HotResourcePayDialog.class.getSimpleName() + System.currentTimeMillis();
	private Context mContext;

	private TwoIntFilter mFilter;
	private AlertDialog mAlertDialog;
	private Window window;
	private TextView mTitle_Text;
	private Button mBuy_Btn1;
	private Button mBuy_Btn2;
	private Button mClose_Btn;
	private TextView mMame_First;
	private TextView mMame_Second;
	/**
	 * The empty list is replaced by the constructor argument, which must not be null.
	 */
	private ArrayList<ComboInfo> mComBoList = new ArrayList<>();

	public HotResourcePayDialog(Context context,
                                TwoIntFilter filter, ArrayList<ComboInfo> comBoList) {
		this.mContext = context;
		this.mFilter = filter;
		this.mComBoList = comBoList;

		mAlertDialog = new AlertDialog.Builder(mContext).create();

		mAlertDialog.setCancelable(true);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.show();

		window = mAlertDialog.getWindow();
		window.setContentView(R.layout.layout_3_normal_dialog);

		initUI();
		addEventListener();
	}


	private void initUI() {
		mTitle_Text = (TextView) window.findViewById(R.id.title);
		mBuy_Btn1 = (Button) window.findViewById(R.id.buy_btn1);
		mBuy_Btn2 = (Button) window.findViewById(R.id.buy_btn2);
		mClose_Btn = (Button) window.findViewById(R.id.close_btn);

		mMame_First = (TextView) window.findViewById(R.id.name_first);
		mMame_Second = (TextView) window.findViewById(R.id.name_second);

		// The list needs at least two entries. A name "A" with spendmoney 3 shows as "A,3元/次".
		mMame_First.setText(mComBoList.get(0).name
				+ "," + mComBoList.get(0).spendmoney + "元/次");

		mMame_Second.setText(mComBoList.get(1).name
				+ "," + mComBoList.get(1).spendmoney + "元/月");

	}

	private void addEventListener() {
		mClose_Btn.setOnClickListener(this);
		mBuy_Btn1.setOnClickListener(this);
		mBuy_Btn2.setOnClickListener(this);
	}

	public void dismiss() {
		OkHttpUtils.getInstance().cancelTag(mTAG);
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	/**
	 * Valid only before dismiss, which sets the dialog field to null.
	 */
	public void setCanceledOnTouchOutside(boolean flag) {
		mAlertDialog.setCanceledOnTouchOutside(flag);
	}

	@Override
	public void onClick(View v) {
		if (!FastClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.close_btn:
					dismiss();
					break;
				case R.id.buy_btn1:
					// The dialog closes and its tagged requests are cancelled before the filter is
					// told which package was chosen.
					dismiss();
					mFilter.twoIntFilter(0,0);
					break;
				case R.id.buy_btn2:
					dismiss();
					mFilter.twoIntFilter(1,0);
					break;
			}
		}
	}

}
