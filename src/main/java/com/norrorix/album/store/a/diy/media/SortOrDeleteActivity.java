/*
 * Shows a drag-sortable grid of template images and passes the chosen order back through static
 * fields. The intent supplies a list of names, and decodeFile turns it into candidate model-image
 * URLs, numbering runs of equal neighbouring names. getData starts one AsyncTask per entry; each
 * task probes its URL and falls back to preurl plus the name. Once every task has posted, the grid
 * adapter is built, and tapping an item removes it. Saving fills the static list1 with a grid
 * position for each entry, which other classes read through getList and clear through clearList.
 */
package com.norrorix.album.store.a.diy.media;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.SortGVAdapter;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.view.dragGridView.DragGridView;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class SortOrDeleteActivity extends FragmentActivity implements
		View.OnClickListener {
	RelativeLayout rl_back, loadView;
	TextView text_save;
	DragGridView gv_sort;
	/**
	 * Static, so the values outlive this instance.
	 */
	static int loginUid, normal_type, type;
	/**
	 * list holds resolved URLs in task completion order and backs the grid; list3 copies it once
	 * all tasks finish; mlist3 marks removed entries with 1.
	 */
	ArrayList<String> list = new ArrayList<String>();
	ArrayList<String> mlist = new ArrayList<String>();
	ArrayList<String> mlist2 = new ArrayList<String>();
	ArrayList<Integer> mlist3 = new ArrayList<Integer>();
	SortGVAdapter adapter;
	String resultstr, preurl, imgname;
	private ArrayList<String> list3 = new ArrayList<String>();
	/**
	 * list1 holds, for each list3 index, the grid position it ended at or -1; list4 holds the
	 * positions already claimed.
	 */
	static ArrayList<Integer> list1 = new ArrayList<Integer>();
	static ArrayList<Integer> list4 = new ArrayList<Integer>();
	static boolean isFinished = false;
	static int listsize = 0;
	int doneCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sortordelete);
		initUi();
		decodeFile();
		getData();
		addEventlistener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initUi() {
		rl_back = (RelativeLayout) findViewById(R.id.back_view);
		text_save = (TextView) findViewById(R.id.text_save);
		gv_sort = (DragGridView) findViewById(R.id.gridview_sortOrdelete);
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Passes 45 dp and the screen height minus 235 dp, both converted to pixels.
		gv_sort.setContentHeight(45 * dm.density, dm.heightPixels - 235
				* dm.density);
		Intent intent = getIntent();
		loginUid = intent.getIntExtra("loginuid", 0);
		type = intent.getIntExtra("type", 0);
		normal_type = intent.getIntExtra("normal_type", 0);
		this.imgname = intent.getStringExtra("imgname");
		this.resultstr = intent.getStringExtra("resultstr");
		this.preurl = intent.getStringExtra("preurl");
		// decodeFile and getData both read this list, so the extra is expected to be present.
		this.mlist = (ArrayList<String>) intent.getSerializableExtra("bgfaceList");

	}

	private void addEventlistener() {
		rl_back.setOnClickListener(this);
		text_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.text_save:
			// Saving does nothing until every task has finished and the adapter exists.
			if (adapter == null) {
				break;
			}
			getListData();
			SpecialTemplateActivity.setIsSortBack(true);
			// getListData has just set this to true, so the result is sent and the screen closes.
			if (isFinished) {
				Intent intent = new Intent();
				intent.setFlags(2);
				setResult(2, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void decodeFile() {
		loadView.setVisibility(View.VISIBLE);
		// num starts at 1 and grows only when a name differs from the one before it, so names [a,
		// a, b, a] get suffixes 1, 1, 2, 3. One URL is added per name, which keeps mlist2 aligned
		// with mlist.
		if (mlist.size() > 0) {
			int num = 1;
			for (int i = 0; i < mlist.size(); i++) {
				if (i != 0) {
					if (mlist.get(i).equals(mlist.get(i - 1))) {
						String modelUrl = Util.GetRightUrl1(
								"jmcomicv2/moban/model/", this);
						String url = modelUrl + imgname + "-" + num + ".png";
						mlist2.add(url);
					} else {
						num++;
						String modelUrl = Util.GetRightUrl1(
								"jmcomicv2/moban/model/", this);
						String url = modelUrl + imgname + "-" + num + ".png";
						mlist2.add(url);
					}
				} else {
					String modelUrl = Util.GetRightUrl1("jmcomicv2/moban/model/",
							this);
					String url = modelUrl + imgname + "-" + num + ".png";
					mlist2.add(url);
				}
			}
		}

	}

	private void getListData() {
		// Appends one -1 slot for each original entry before the slots are filled.
		for (int i = 0; i < listsize; i++) {
			list1.add(-1);
		}
		ArrayList<String> list2 = new ArrayList<String>();
		list2.addAll(adapter.getList());
		list4.clear();
		// Each entry i that is not removed takes the first grid position k holding the same URL
		// that no earlier entry claimed. For example, list3 [x, y, x] with grid [x, x] after y was
		// removed gives [0, -1, 1].
		for (int i = 0; i < list3.size(); i++) {
			for (int k = 0; k < list2.size(); k++) {
				if (list2.get(k).equals(list3.get(i))) {
					if (mlist3.get(i) != 1) {
						if (list1.get(i) == -1 && !list4.contains(k)) {
							list1.set(i, k);
							list4.add(k);
						}
					}
				}
			}
		}
		isFinished = true;
	}

	public static ArrayList<Integer> getList() {
		return list1;
	}

	public static void clearList() {
		list1.clear();
	}

	private void getData() {
		if (!SortOrDeleteActivity.this.isFinishing()) {
			for (int i = 0; i < mlist.size(); i++) {
				// One -1 marker per entry is added before its task starts, so mlist3 indices match
				// mlist.
				mlist3.add(-1);
				// The task receives the entry index and uses it to look up mlist2 and mlist.
				new MyThread().execute(i);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	class MyThread extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			int num = params[0];
			String url = mlist2.get(num);
			String resultStr = null;
			HttpURLConnection conn = null;
			try {
				URL url1 = new URL(url);
				conn = (HttpURLConnection) url1.openConnection();
				// On HTTP 200 the model image is used; otherwise, and on an exception, preurl plus
				// the entry name.
				if (conn.getResponseCode() == 200) {
					resultStr = url;
				} else {
					resultStr = SortOrDeleteActivity.this.preurl.concat("/"+mlist.get(num));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				resultStr = SortOrDeleteActivity.this.preurl.concat("/"+mlist.get(num));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return resultStr;
		}
		@Override
		protected void onPostExecute(String result) {
			if(result != null && !result.equals("")) {
				SortOrDeleteActivity.this.list.add(result);
			}
			// The grid is built once every task has finished.
			doneCount++;
			if (doneCount == mlist.size()) {
				SortOrDeleteActivity.this.list3.addAll(SortOrDeleteActivity.this.list);
				loadView.setVisibility(View.GONE);
				// Tells getListData how many -1 slots to append.
				SortOrDeleteActivity.listsize = mlist.size();
				adapter = new SortGVAdapter(SortOrDeleteActivity.this.list, SortOrDeleteActivity.this, gv_sort);
				SortOrDeleteActivity.this.gv_sort.setAdapter(SortOrDeleteActivity.this.adapter);
				adapter.setOnItemclicklistener(new SortGVAdapter.OnAdapterItemClicklistener() {
					@Override
					public void onItemClicklistener(View view, int position) {
						// position indexes list, which backs the adapter; notifyDataSetChanged
						// below redraws the grid.
						String removed = SortOrDeleteActivity.this.list.remove(position);
						// Marks the matching original index as removed so getListData leaves its slot at -1.
						for (int i = 0; i < list3.size(); i++) {
							if (list3.get(i).equals(removed) && mlist3.get(i) != 1) {
								mlist3.set(i, 1);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
			super.onPostExecute(result);
		}
	}
}
