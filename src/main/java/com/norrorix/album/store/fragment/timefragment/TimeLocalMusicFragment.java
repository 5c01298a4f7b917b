/*
 * Lists local MP3 and WMA audio in a ListView and loads it off the main thread the first time the
 * fragment can show it. onCreateView inflates and caches the layout once, then lazyLoad starts
 * GetMusicThread only if the list is empty and no load is running. The thread builds the list from
 * the MediaStore audio table, then walks one fixed folder on external storage, and posts the
 * result to handler as message 1. The handler hides the loading animation, clears isLoading and
 * binds a new BMusicAdapter. musicList is shared by both threads: the worker appends to it, and
 * the handler then replaces it with the posted result.
 */
package com.norrorix.album.store.fragment.timefragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.timeline.TimeLineMusicRankAcitvity;
import com.norrorix.album.store.adapter.BMusicAdapter;
import com.norrorix.album.store.bean.BMusicInfo;
import com.norrorix.album.store.bean.Mp3Info;
import com.norrorix.album.store.view.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeLocalMusicFragment extends BaseFragment implements View.OnClickListener {
    private boolean isPrepared = false;
    /**
     * Set true in getData and reset only by the handler, so a second lazyLoad during a scan does
     * not start another thread.
     */
    private boolean isLoading = false;
    private ArrayList<BMusicInfo> musicList = new ArrayList<>();
    private View localView;
    private ListView listView;
    private BMusicAdapter adapter;
    private RelativeLayout load_view;
    private AnimationDrawable animationDrawable;
    private ImageView loadImage;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    load_view.setVisibility(View.GONE);
                    loadImage.setVisibility(View.GONE);
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    isLoading = false;
                    // msg.obj is the same list object that getMusicList appended to, so this
                    // assignment keeps the shared field pointing at the finished result.
                    ArrayList<BMusicInfo> result = (ArrayList<BMusicInfo>) msg.obj;
                    musicList = result;
                    showUI();
                    break;
            }
        }
    };

    /**
     * Builds a new adapter each time rather than updating the old one, so the ListView always
     * shows the latest musicList.
     */
    void showUI() {
        adapter = new BMusicAdapter(TimeLineMusicRankAcitvity.intance, musicList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void lazyLoad() {
        // isPrepared becomes true in onCreateView and isVisible comes from BaseFragment, so
        // nothing loads before the views exist and the fragment is visible.
        if (!isPrepared || !isVisible) {
            return;
        }
        // An empty list with no load running starts a scan. Otherwise the existing adapter is only
        // refreshed, so a filled list is not scanned again.
        if (musicList.size() == 0 && !isLoading) {
            getData();
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    void getData() {
        // Shows the loading overlay and starts its animation before the thread starts, and the
        // handler undoes both when the result arrives.
        load_view.setVisibility(View.VISIBLE);
        loadImage.setVisibility(View.VISIBLE);
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
        isLoading = true;
        GetMusicThread t = new GetMusicThread();
        t.start();
    }

    class GetMusicThread extends Thread {
        @Override
        public void run() {
            Message m = Message.obtain();
            m.what = 1;
            // The scan and file checks run here, off the main thread, and the result goes back to
            // the main thread only through the handler.
            m.obj = getMusicList(TimeLineMusicRankAcitvity.intance);
            handler.sendMessage(m);
            super.run();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the activity is missing or finishing and no view is cached yet, this returns null and
        // nothing is loaded.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (localView == null) {
                isPrepared = true;
                initUI();
                addEventListener();
                lazyLoad();
            } else {
                // The cached view may still sit in the parent from an earlier onCreateView, and
                // Android throws if a view with a parent is returned to be attached again.
                ViewGroup parent = (ViewGroup) localView.getParent();
                if (parent != null) {
                    parent.removeView(localView);
                }
            }
        }
        return localView;
    }

    void initUI() {
        // Inflated with a null parent because onCreateView returns the view and the fragment
        // manager attaches it.
        localView = TimeLineMusicRankAcitvity.intance.getLayoutInflater().inflate(R.layout.layout_localmusic_fragment, null);
        listView = (ListView) localView.findViewById(R.id.listview);
        listView.setDividerHeight(0);
        load_view = (RelativeLayout) localView.findViewById(R.id.load_view);
        loadImage = (ImageView) localView.findViewById(R.id.loadImage);
        // The cast needs the loadImage drawable in the layout to be an AnimationDrawable, or
        // initUI throws ClassCastException.
        animationDrawable = (AnimationDrawable) loadImage.getDrawable();
    }

    void addEventListener() {

    }

    List<BMusicInfo> getMusicList(Context context) {
        // The rows come back sorted by file path, and every column is requested because several
        // are read by name below.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Audio.Media.DATA);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String path = "";
                    String disName = "";
                    int bsecond = 0;
                    String musicauthor = "";
                    String musictitle = "";
                    try {
                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        disName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                        bsecond = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                        musicauthor = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        musictitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        if (path == null) {
                            path = "";
                        }
                        if (disName == null) {
                            disName = "";
                        }
                        if (musicauthor == null) {
                            musicauthor = "";
                        }
                        if (musictitle == null) {
                            musictitle = "";
                        }
                    } catch (IllegalArgumentException ex) {
                        bsecond = 0;
                        disName = "";
                        if (path == null) {
                            path = "";
                        }
                        if (disName == null) {
                            disName = "";
                        }
                        if (musicauthor == null) {
                            musicauthor = "";
                        }
                        if (musictitle == null) {
                            musictitle = "";
                        }
                    } finally {
                        if (path == null) {
                            path = "";
                        }
                        if (disName == null) {
                            disName = "";
                        }
                        if (musicauthor == null) {
                            musicauthor = "";
                        }
                        if (musictitle == null) {
                            musictitle = "";
                        }
                    }
                    if (path.length() != 0) {
                        File file = new File(path);
                        // Keeps a row only if the file still exists on disk and the display name
                        // contains ".mp3" or ".wma"; for example "song.mp3" passes and "song.ogg"
                        // does not.
                        if (file.exists() && (disName.contains(".mp3") || disName.contains(".wma"))) {
                            if (disName.length() != 0) {
                                // Files under this folder are skipped here and added only by the
                                // direct folder scan below, whatever mount prefix the MediaStore
                                // path has.
                                if (!path.contains("/9man/mcomics/musicfiles/")) {
                                    BMusicInfo info = new BMusicInfo();
                                    info.bmischoose = 0;
                                    if (musictitle.length() != 0) {
                                        info.bmname = musictitle;
                                    } else {
                                        info.bmname = disName;
                                    }
                                    info.bmpath = path;
                                    info.musicauthor = musicauthor;
                                    info.musictitle = musictitle;
                                    // MediaStore duration is in milliseconds and bsecond holds
                                    // whole seconds, so 215400 becomes 215.
                                    info.bsecond = bsecond / 1000;
                                    musicList.add(info);
                                }
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else {
            // With no cursor the list is replaced by an empty one, so the folder scan below still
            // runs and its entries are returned.
            musicList.clear();
            musicList = new ArrayList<BMusicInfo>();
        }
        File file = new File("/mnt/sdcard/9man/mcomics/musicfiles/");
        if (file.exists()) {
            simpleScanning(file, musicList);
        }
        return musicList;
    }

    //简单过滤
    public List<BMusicInfo> simpleScanning(File f, List<BMusicInfo> musicInfos) {
        // Matches names with exactly one dot: "track.mp3" gives name "track" and type "mp3", while
        // "a.b.mp3" and names with no dot do not match and are skipped.
        String sRule = "([^\\.]*)\\.([^\\.]*)";
        Pattern mPattern = Pattern.compile(sRule);
        // list() returns null when f is not a readable directory, and the list passed in is then
        // returned unchanged.
        String[] files = f.list();
        if (files != null) {
            for (String sName : files) {
                File file = new File(f, sName);
                if (file.isDirectory()) {
                    simpleScanning(file, musicInfos);
                } else {
                    Matcher m = mPattern.matcher(sName);
                    if (m.matches()) {
                        try {
                            String name = m.group(1);
                            String type = m.group(2);
                            // Uses contains, not equals, so any extension that includes "mp3"
                            // passes. Duration is not read from the file and is stored as 0.
                            if (type.contains("mp3")) {
                                Mp3Info mp3Info = Mp3Info.getMp3Info(f + "/"
                                        + sName);
                                String filePath = file.getAbsolutePath();
                                BMusicInfo musicInfo = new BMusicInfo();
                                musicInfo.bmischoose = 0;
                                musicInfo.bmpath = filePath;
                                musicInfo.bsecond = 0;
                                // An empty ID3 title falls back to the file name without its
                                // extension.
                                if (mp3Info.getTitle().toString().trim().length() == 0) {
                                    musicInfo.bmname = name;
                                } else {
                                    musicInfo.bmname = mp3Info.getTitle();
                                }
                                musicInfo.musicauthor = mp3Info.getArtistName();
                                musicInfo.musictitle = mp3Info.getTitle();
                                musicInfos.add(musicInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return musicInfos;
        }
        return musicInfos;
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled, so clicks passed to this listener do nothing.
        switch (v.getId()) {
        }
    }
}
