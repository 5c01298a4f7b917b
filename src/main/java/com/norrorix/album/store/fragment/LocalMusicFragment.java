/*
 * Builds a list of local mp3/wma files the user can pick from. A background thread queries
 * MediaStore for audio files that exist on disk, then walks a music folder recursively, and posts
 * the result to a Handler that shows it through MusicAdapter. mIsScanning is set for the duration
 * of a scan so that lazyLoad won't start a second one and a saved state won't hold a partly filled
 * list. After the list is shown, users without an active VIP get a dialog from
 * LocalMusicDialogHelper, which receives the filter set through setFilter.
 */
package com.norrorix.album.store.fragment;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.MusicAdapter;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.bean.diy.Mp3Info;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.LocalMusicDialogHelper;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.ChooseOnlineMusicfilter;
import com.norrorix.album.store.view.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选择本地音乐
 */
public class LocalMusicFragment extends BaseFragment implements
		AbsListView.OnScrollListener {
	private ListView mListView;
	private View mView;
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private MusicAdapter mAdapter;
	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;
	private String mBACKGROUND_MUSIC, mMUSIC_FILE;
	private ChooseOnlineMusicfilter mFilter;
	private UserInfo userInfo;
	private int mScrollPos, mScrollTop;
	private boolean mIsPrepared;
	private boolean mIsLoad;
	/**
	 * True from the start of a scan until the Handler receives its result.
	 */
	private boolean mIsScanning;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
	 * scan result is handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Cleared even when the activity is gone, so a later lazyLoad can scan again.
				mIsScanning = false;
				if (getActivity() != null && !getActivity().isFinishing()) {
					mIsLoad = true;
					mLoad_View.setVisibility(View.GONE);
					mAnimationDrawable.stop();
					mMusicList = (ArrayList<MusicInfo>) msg.obj;
					showUI();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// While a scan is running, an empty list is saved instead of the one being filled.
		outState.putSerializable("mMusicList", mIsScanning ? new ArrayList<MusicInfo>() : mMusicList);
		outState.putBoolean("mIsPrepared", mIsPrepared);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns no view when there is no live activity.
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (mView == null) {
				initUI();
				if (savedInstanceState == null) {
					mIsPrepared = true;
					lazyLoad();
				} else {
					mIsLoad = savedInstanceState.getBoolean("mIsLoad");
					// The saved list is reused only if a scan had finished before the state was
					// saved.
					if (mIsLoad) {
						mMusicList = (ArrayList<MusicInfo>) savedInstanceState
								.getSerializable("mMusicList");
						mIsPrepared = savedInstanceState
								.getBoolean("mIsPrepared");
						mScrollPos = savedInstanceState.getInt("mScrollPos");
						mScrollTop = savedInstanceState.getInt("mScrollTop");
						showUI();
						mListView.setSelectionFromTop(mScrollPos, mScrollTop);
					} else {
						mIsPrepared = true;
						lazyLoad();
					}
				}
			} else {
				ViewGroup parent = (ViewGroup) mView.getParent();
				if (parent != null) {
					parent.removeView(mView);
				}
			}
			return mView;
		} else {
			return null;
		}
	}

	private void initUI() {
		// The user record for the logged-in uid; showUI uses it for the VIP check.
		userInfo = UserDao.getInstan(getActivity()).readUser(
				DiyData.getIntance().getIntegerData(getActivity(), "loginuid",
						0));
		mBACKGROUND_MUSIC = ConstansInfo.getBACKGROUND_MUSIC(getActivity());
		mMUSIC_FILE = ConstansInfo.getMUSIC_FILE(getActivity());
		mView = getActivity().getLayoutInflater().inflate(
				R.layout.layout_localmusic_fragment, null);
		mListView = (ListView) mView.findViewById(R.id.listView);
		mListView.setDividerHeight(0);
		mListView.setOnScrollListener(this);
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView
				.findViewById(R.id.loadImage)).getDrawable();
	}

	@Override
	protected void lazyLoad() {
		if (mIsPrepared && isVisible && !mIsScanning && getActivity() != null
				&& !getActivity().isFinishing()) {
			// A scan starts only when the list is empty; otherwise the existing adapter is
			// refreshed.
			if (mMusicList.size() == 0) {
				getData();
			} else {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void getData() {
		mLoad_View.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();
		mIsScanning = true;
		// The scan runs off this thread, and MyThread hands the result back as a what = 1 message.
		new MyThread().start();
	}

	private List<MusicInfo> getMusicList() {
		try {
			// Rows are ordered by file path (the DATA column).
			Cursor cursor = getActivity().getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
					MediaStore.Audio.Media.DATA);
			if (cursor != null) {
				try {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						String bmpath = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
						String lastname = bmpath.toLowerCase();
						// Skips files missing from disk and any path that contains the app's own
						// music folder segment.
						if (new File(bmpath).exists()
								&& !bmpath
										.contains("9man/mcomics/musicfiles/")) {
							// The suffix test is done on the lowercased path, so "/a/Song.MP3" is
							// accepted.
							if (lastname.endsWith("mp3")
									|| lastname.endsWith("wma")) {
								String ycname = cursor
										.getString(cursor
												.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
								String songname = cursor
										.getString(cursor
												.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
								MusicInfo musicInfo = new MusicInfo();
								musicInfo.bmpath = bmpath;
								musicInfo.ycname = ycname == null ? ""
										: ycname;
								musicInfo.songname = songname == null ? ""
										: songname;
								// Every entry gets the same secondpath: the background-music
								// directory plus "0.mp3".
								musicInfo.secondpath = mBACKGROUND_MUSIC
										+ "0.mp3";
								mMusicList.add(musicInfo);
							}
						}
						cursor.moveToNext();
					}
				}
				} finally {
					cursor.close();
				}
			}
			// Files in the music folder are appended after the MediaStore entries.
			File fileuri = new File(mMUSIC_FILE);
			if (fileuri.exists()) {
				simpleScanning(fileuri);
			}
		} catch (Exception e) {

		}
		// Any exception during the query or the scan is swallowed, so this returns whatever was
		// collected up to that point.
		return mMusicList;
	}

	/**
	 * Matches names with exactly one dot. "song.mp3" gives the name "song" and the type "mp3";
	 * "a.b.mp3" or a name with no dot does not match and is skipped.
	 */
	private Pattern mPattern = Pattern
			.compile("([^\\.]*)\\.([^\\.]*)");

	/**
	 * 递归版遍历--使用list记录遍历结果
	 * 
	 * @param folder
	 */
	public void simpleScanning(File folder) {
		File temp_file;
		String[] filenames = folder.list();
		// folder.list() returns null for a non-directory or on an I/O error, and nothing is added
		// then.
		if (filenames != null) {
			for (String name : filenames) {
				temp_file = new File(folder, name);
				if (temp_file.isDirectory()) {
					// Subdirectories are scanned recursively, with no depth limit.
					simpleScanning(temp_file);
				} else {
					String file_name = null;
					String file_type = null;
					Matcher matcher = mPattern.matcher(name);
					if (matcher.matches()) {
						file_name = matcher.group(1);
						file_type = matcher.group(2).toLowerCase();
					}
					if (file_type != null
							&& (file_type.endsWith("mp3") || file_type
									.endsWith("wma"))) {
						Mp3Info mp3Info = Mp3Info.getMp3Info(folder + "/"
								+ name);
						MusicInfo musicInfo = new MusicInfo();
						musicInfo.bmpath = temp_file.getAbsolutePath();
						musicInfo.ycname = mp3Info.getArtistName();
						// If the tag title is empty, the file name without its extension is used.
						musicInfo.songname = mp3Info.getTitle().toString()
								.length() == 0 ? file_name : mp3Info.getTitle();
						musicInfo.secondpath = mBACKGROUND_MUSIC + "0.mp3";
						mMusicList.add(musicInfo);
					}
				}
			}
		}
	}

	private void showUI() {
		// Expects an int "type" in the fragment arguments.
		mAdapter = new MusicAdapter(getActivity(), mMusicList, 0, getArguments().getInt("type"));
		mListView.setAdapter(mAdapter);
		// The dialog is shown when vipid is 0 or less, or when the VIP deadline has passed.
		if (userInfo.vipid <= 0 || Util.isVipOver(userInfo.vipdeadline)) {
			new LocalMusicDialogHelper().showBackDialog(getActivity(), mFilter);
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int state) {
		if (mMusicList.size() != 0) {
			View v = mListView.getChildAt(0);
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (state) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mScrollPos = mListView.getFirstVisiblePosition();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		}
	}

	private class MyThread extends Thread {
		@Override
		public void run() {
			Message message = Message.obtain();
			message.what = 1;
			// The whole scan runs here, on the background thread.
			message.obj = getMusicList();
			mHandler.sendMessage(message);
			super.run();
		}
	}

	/**
	 * Must be called before the list is shown for the VIP dialog in showUI to receive this filter.
	 */
	public void setFilter(ChooseOnlineMusicfilter mFilter) {
		this.mFilter = mFilter;
	}

	public void showdialog() {
		// Reads the user again, so VIP changes made since initUI are taken into account.
		userInfo = UserDao.getInstan(getActivity()).readUser(
				DiyData.getIntance().getIntegerData(getActivity(), "loginuid",
						0));
		if (userInfo.vipid <= 0 || Util.isVipOver(userInfo.vipdeadline)) {
			new LocalMusicDialogHelper().showBackDialog(getActivity(), mFilter);
		}
	}
}
