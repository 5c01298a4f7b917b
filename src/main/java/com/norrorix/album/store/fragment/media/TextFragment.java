/*
 * Lists the editable text entries of the current template and lets the user blank all of them.
 * getData compares the stored "templateid" with the template returned by TemplateDao. When they
 * match, the entries come from SightDao. Otherwise, for a tplclass other than 0, a GetParentThread
 * is started with a wait dialog, and the outcome arrives through getTextEditSuccess or
 * getTextEditFail. Clearing runs on a worker thread and reports back through mHandler message 1,
 * which refreshes the list and closes the wait dialog.
 */
package com.norrorix.album.store.fragment.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.TextEditingAdapter;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.ChildSoInfo;
import com.norrorix.album.store.db.diy.SightDao;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.FastClickUtil;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.album.store.utils.diy.textedit.GetParentThread;

import java.util.ArrayList;

/**
 *编辑文字页面
 */
public class TextFragment extends Fragment implements OnClickListener,TextEditCustomFilter{
	
	/**
	 * Static handle set in initUI and cleared to null in onDestroy.
	 */
	public static TextFragment mIntance;
	public static TextFragment getIntance(){
		return mIntance;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mIntance = null;
	}

	public Comic mComic;
	/**快速移动条 **/
	private RecyclerView mRecycler_View;
	
	public ArrayList<ChildSoInfo> mTextList = new ArrayList<ChildSoInfo>();
	/**布局**/
	private View mView;
	/**文字编辑Adapter**/
	private TextEditingAdapter mAdapter;
	/**清空字段**/
	private TextView mClear_Text;
	/**模板id**/
	private int mTemplateId = -1;

	private LinearLayout mLayout;

	private ImageView mReload_Btn;

	private WaitDialog mWaitDialog;
	
	private void initUI(){
		mIntance = this;
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_textediting, null);
		((RelativeLayout)mView.findViewById(R.id.title_head)).setVisibility(View.GONE);
		((LinearLayout)mView.findViewById(R.id.bottom_view)).setVisibility(View.GONE);
		mRecycler_View=(RecyclerView)mView.findViewById(R.id.recycler_view);
		mClear_Text = (TextView) mView.findViewById(R.id.clear_text);
		mLayout = (LinearLayout) mView.findViewById(R.id.layout);
		mReload_Btn = (ImageView) mView.findViewById(R.id.reload_btn);
		addEventListener();
	}
	
	/**
	 * Hides the content and the reload button while entries are fetched; the list is emptied first
	 * so stale entries are not shown.
	 */
	private void getData(){
		mLayout.setVisibility(View.GONE);
		mReload_Btn.setVisibility(View.GONE);
		mTextList.clear();
		mTemplateId = DiyData.getIntance().getIntegerData(getActivity(),"templateid", -1);
		mComic = TemplateDao.getInstan(getActivity()).getTemplate();
		// Matching ids reuse the entries already stored in SightDao instead of starting a new
		// GetParentThread.
		if(mTemplateId != mComic.templateid){
			// A tplclass of 0 only shows a toast, and the layout stays hidden.
			if (mComic.tplclass == 0) {
				Util.toastMessage(getActivity(),"该模板不具有修改文字功能");
			} else {
				mWaitDialog = new WaitDialog(getActivity());
				mWaitDialog.setMessage(R.string.jm_get_words_dialog_str);
				mWaitDialog.setCancelable(false);
				new GetParentThread(getActivity(),this, ConstansInfo.getTEMP_FILE(getActivity()),
						mWaitDialog).start();
			}
		}else{
			mTextList = SightDao.getInstan(getActivity()).getChildLists();
			showUI();
		}
	}
	
	/**
	 * Guards against building the list after the activity has finished; each call creates a new
	 * adapter over the current mTextList.
	 */
	private void showUI() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			mLayout.setVisibility(View.VISIBLE);
			mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
			mAdapter = new TextEditingAdapter(getActivity(),mTextList);
			mRecycler_View.setAdapter(mAdapter);
		}
	}

	private void addEventListener() {
		mClear_Text.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns no view when the activity is missing or finishing.
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (mView == null) {
				initUI();
				if (savedInstanceState == null) {
					if (mTextList.size() == 0) {
						getData();
					}
				} else {
					// On recreation the entries are reloaded from SightDao rather than from the
					// saved bundle.
					mTextList = SightDao.getInstan(getActivity()).getChildLists();
					showUI();
				}
			} else {
				ViewGroup parent = (ViewGroup) mView.getParent();
				if (parent != null) {
					parent.removeView(mView);
				}
			}
			return mView;
		}
		return null;
	}
	
	@Override
	public void onClick(View v) {
		// Drops rapid repeated taps and hides the soft keyboard before acting.
		if (!FastClickUtil.isFastDoubleClick()) {
			CommonHelper.getIntance().hideSoftInputView(getActivity());
			switch (v.getId()) {
			case R.id.clear_text:
				clear();
				break;
			case R.id.reload_btn:
				getData();
				break;
			}
		}
	}
	
	/**
	 * 清空所有文字
	 */
	private void clear() {
		final NormalDialog dialog = new NormalDialog(getActivity());
		dialog.setTitle(R.string.jm_prompt_tips_str);
		dialog.setMessage(R.string.jm_clear_message_str);
		dialog.setPositiveButton(R.string.jm_sure_str,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mWaitDialog = new WaitDialog(
								getActivity());
						mWaitDialog
								.setMessage(R.string.jm_clear_words_dialog_str);
						mWaitDialog.setCancelable(false);
						// The worker thread clears the texts in SightDao, sets the "istextedit"
						// flag and blanks the in-memory entries before signalling the handler.
						new Thread() {
							public void run() {
								SightDao.getInstan(getActivity())
								.clearChildText();
								DiyData.getIntance().insertBooleanData(getActivity(),"istextedit", true);
								for (int i = 0; i < mTextList.size(); i++) {
									mTextList.get(i).childtext = "";
								}
								mHandler.sendEmptyMessage(1);
							}
						}.start();
					}
				});
		dialog.setNegativeButton(R.string.jm_canenter_str, new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Bound to the Looper of the thread that constructs the fragment; message 1 refreshes the
	 * adapter, closes the wait dialog and confirms the clear.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				if(mWaitDialog != null){
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				Util.toastMessage(getActivity(), "清空成功");
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void getTextEditSuccess(Comic comic) {
		// The comic argument is not used; entries are reread from SightDao.
		mTextList = SightDao.getInstan(getActivity()).getChildLists();
		showUI();
	}
	@Override
	public void getTextEditFail() {
		// Closes the wait dialog if one is open and offers the reload button, which calls getData
		// again.
		if(mWaitDialog != null){
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		mReload_Btn.setVisibility(View.VISIBLE);
	}

}
