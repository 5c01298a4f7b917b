/*
 * Binds a list of Comic timelines to list rows and routes every tap on a row to a screen, a dialog
 * or a background request. getView fills each recycled row through a ViewHolder: a square cover as
 * wide as the screen, a date, a count, up to five liker avatars plus a "more" tile, and up to
 * three comments drawn as clickable spans. Row buttons open a PopupWindow kept in the shared pop
 * field. Its actions start activities, open the edit dialog or run AsyncTasks whose onPostExecute
 * shows a toast and may change comicList. The edit dialog keeps its choices in the "amendDialog"
 * XML store: listenerDialog writes them and updateTimeLine reads them back and encodes them.
 */
package com.norrorix.album.store.adapter.timeline;

import android.R.integer;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.HomeDiyInfoDetailActivity;
import com.norrorix.album.store.a.MainActivity;
import com.norrorix.album.store.a.OtherUserChapterIdActivity;
import com.norrorix.album.store.a.PraActivity;
import com.norrorix.album.store.a.timeline.AmendTimeLineActivity;
import com.norrorix.album.store.a.timeline.TimeLineSecondActivity;
import com.norrorix.album.store.a.timeline.TimeLineThirdActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConcernCircleCommentInfo;
import com.norrorix.album.store.bean.PraInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.cache.ClearSharedPreferences;
import com.norrorix.album.store.cache.ImageLoader;
import com.norrorix.album.store.cache.ImageLoaderNew;
import com.norrorix.album.store.db.PraDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.ShareDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.timeline.AmendTimelineDialog;
import com.norrorix.album.store.utils.BeforeCopyUtils;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.GetNormalInfo;
import com.norrorix.album.store.utils.RemoteManager;
import com.norrorix.album.store.utils.ShareUtils;
import com.norrorix.album.store.utils.time.TimeDisplayUtils;
import com.norrorix.album.store.utils.time.TimeRemoteManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is not copied: deletes and like toggles change the caller's ArrayList in place and then
 * call notifyDataSetChanged.
 */
public class TimelineAdapter extends BaseAdapter {

    /**
     * Kept as an Activity rather than a plain Context because the template action needs
     * startActivityForResult.
     */
    private Activity context;
    /**
     * Screen metrics, read once in the constructor; widthPixels sizes the square cover and density
     * turns dp values into pixels for the avatar tiles.
     */
    private DisplayMetrics dm;
    private ImageLoaderNew imageLoaderNew;
    private ArrayList<Comic> comicList;
    private ImageLoader headImageLoader;
    private ShareUtils shareUtils;
    private GetNormalInfo normalInfo;
    private WaitDialog dialog;
    /**
     * Fixed at 1 and 0 by the constructor and never changed; they are written into each new
     * PraInfo and passed to PraDao when a like is stored or removed.
     */
    private int ismvortime, islineorpoint;
    private UserDao userDao;
    private PraDao praDao;
    /**
     * Relation chosen in the edit dialog's spinner, held in memory until updateTimeLine saves it;
     * it stays 0 until the spinner reports a selection and keeps its last value across later
     * dialogs.
     */
    private int relation = 0;

    public TimelineAdapter(Activity context, ArrayList<Comic> comicList) {

        this.context = context;
        this.comicList = comicList;
        this.ismvortime = 1;
        this.islineorpoint = 0;
        // Read once here; a rotation after construction does not update these metrics.
        dm = context.getResources().getDisplayMetrics();// 获取屏幕像素
        imageLoaderNew = new ImageLoaderNew(context);
        headImageLoader = new ImageLoader(context);
        normalInfo = new GetNormalInfo();
        userDao = UserDao.getInstan(context);
        praDao = PraDao.getInstan(context);
        shareUtils = new ShareUtils(context, 1);
    }

    @Override
    public int getCount() {
        // The count follows the live list, so a removal made by DelTimeLineTask shows up after its
        // notifyDataSetChanged call.
        return comicList.size();
    }

    @Override
    public Object getItem(int position) {
        return comicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable: after a row is deleted, every later row's
        // id shifts down by one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final because the listeners built in addListener capture it and use it to find anchor
        // views when they are clicked.
        final ViewHolder vh;
        Comic comic = comicList.get(position);

        // A row is inflated and its views are looked up only once; recycled rows reuse the holder
        // kept in the view's tag, so every field below must be set again on each call.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_timeline_main, null);
            vh.timeline_name = (TextView) convertView.findViewById(R.id.timeline_name);
            vh.timeline_time = (TextView) convertView.findViewById(R.id.timeline_time);
            vh.timeline_num = (TextView) convertView.findViewById(R.id.timeline_num);
            vh.experience = (TextView) convertView.findViewById(R.id.experience);
            vh.pratext = (TextView) convertView.findViewById(R.id.pratext);
            vh.morecommenttext = (TextView) convertView.findViewById(R.id.morecommenttext);
            vh.addpralayout = (LinearLayout) convertView.findViewById(R.id.addpralayout);
            vh.addcommentlayout = (LinearLayout) convertView.findViewById(R.id.addcommentlayout);
            vh.sharelayout = (LinearLayout) convertView.findViewById(R.id.sharelayout);
            vh.morelayout = (LinearLayout) convertView.findViewById(R.id.morelayout);
            vh.pralayout = (LinearLayout) convertView.findViewById(R.id.pralayout);
            vh.commentlayout = (LinearLayout) convertView.findViewById(R.id.commentlayout);
            vh.comicImageLayout = (RelativeLayout) convertView.findViewById(R.id.comicImageLayout);
            vh.comicImage = (ImageView) convertView.findViewById(R.id.comicImage);
            vh.displayImage = (ImageView) convertView.findViewById(R.id.displayImage);
            vh.view = convertView.findViewById(R.id.view);
            vh.view2 = convertView.findViewById(R.id.view2);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // A null title shows as an empty string, but addtime and fullcoverimg are read with
        // length(), so both must be non-null.
        vh.timeline_name.setText(comic.title == null ? "" : comic.title);
        vh.timeline_num.setText(comic.timepointcount + "");
        // An empty addtime shows the fixed placeholder; any other value goes through ChuliData,
        // which falls back to the same placeholder when splitting fails.
        if (comic.addtime.length() == 0) {
            vh.timeline_time.setText("未知");
        } else {
            vh.timeline_time.setText(ChuliData(comic.addtime));
        }

        // New listeners are attached on each bind, so a recycled row never keeps the previous
        // row's position or comic.
        vh.comicImageLayout.setOnClickListener(new DisPlayOnClickImpl(position));
        vh.addpralayout.setOnClickListener(new CreateTimePoint(comic));

        // 时间轴中最后一个判断
        if (position == comicList.size() - 1) {
            vh.view.setVisibility(View.GONE);
            vh.view2.setVisibility(View.VISIBLE);
        } else {
            vh.view.setVisibility(View.VISIBLE);
            vh.view2.setVisibility(View.GONE);
        }

        // 设置封面图宽高
        RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
        vh.comicImage.setLayoutParams(fbtnLps);
        // The tag is reset to this row's URL on every bind, including when the URL is empty.
        vh.comicImage.setTag(comic.fullcoverimg);
        // An empty URL and a loader exception both end with the same default drawable, so the view
        // never keeps the previous row's cover.
        if (comic.fullcoverimg.length() != 0) {
            try {
                imageLoaderNew.DisplayImage(comic.fullcoverimg, vh.comicImage, false);
            } catch (Exception e) {
                vh.comicImage.setImageDrawable(context.getResources().getDrawable(R.drawable.jm_image_bg_default));
                e.printStackTrace();
            }
        } else {
            vh.comicImage.setImageDrawable(context.getResources().getDrawable(R.drawable.jm_image_bg_default));
        }
        // The experience text is hidden on every row regardless of the data.
        vh.experience.setVisibility(View.GONE);
        // 点赞部分
        if (comic.praList.size() == 0) {
            vh.pralayout.setVisibility(View.GONE);
        } else {
            vh.pralayout.setVisibility(View.VISIBLE);
            addPraView(vh.pralayout, comic);
        }
        // 评论部分
        if (comic.commentList.size() == 0) {
            vh.morecommenttext.setVisibility(View.GONE);
            vh.commentlayout.setVisibility(View.GONE);
        } else {

            vh.morecommenttext.setVisibility(View.VISIBLE);
            vh.commentlayout.setVisibility(View.VISIBLE);
            addCommentView(vh.commentlayout, comic, vh.morecommenttext);
        }

        addListener(vh, comic, position);

        return convertView;
    }

    /**
     * Binds the three row buttons and the comment link. addcommentlayout opens the edit popup
     * (from 0), sharelayout opens the share popup (from 1), morelayout asks before deleting, and
     * morecommenttext opens the detail screen.
     */
    void addListener(ViewHolder vh, Comic comic, int position) {
        vh.addcommentlayout.setOnClickListener(new CommentListener(vh, comic, position));
        vh.sharelayout.setOnClickListener(new ShareListener(vh, comic, position));
        vh.morelayout.setOnClickListener(new DelListener(comic, position));
        vh.morecommenttext.setOnClickListener(new OnClickImpl(comic));
    }

    /**
     * Clears the strip and adds min(likes, 5) avatar tiles plus one trailing "more" tile, so the
     * loop runs len + 1 times. For example, 8 likes give 5 avatars and 1 more tile; 2 likes give 3
     * tiles in all.
     */
    void addPraView(LinearLayout view, final Comic comic) {
        view.removeAllViews();

        ArrayList<PraInfo> praInfos = comic.praList;
        int len = 0;
        if (praInfos.size() > 5) {
            len = 5;
        } else {
            len = praInfos.size();
        }

        // The extra pass where i == len has no PraInfo; praInfo stays null and is only read in the
        // i < len branch.
        for (int i = 0; i < len + 1; i++) {

            PraInfo praInfo = null;
            if (i < len) {
                praInfo = praInfos.get(i);
            }

            View imageview = LayoutInflater.from(context).inflate(R.layout.hots_hometab_imageview, null);
            ImageView praImageView = (ImageView) imageview.findViewById(R.id.praimage);

            LinearLayout.LayoutParams btns = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each tile is 35 dp square and every tile after the first gets a 6 dp left margin; at
            // density 2.0 that is 70 px tiles with 12 px gaps.
            btns.width = (int) (35 * dm.density);
            btns.height = (int) (35 * dm.density);
            if (i != 0) {
                btns.leftMargin = (int) (6 * dm.density);
            }

            praImageView.setLayoutParams(btns);

            if (i < len) {
                // An empty avatarimgurl shows the default circle image; otherwise the full photo
                // URL built for that liker is loaded.
                if (praInfo.avatarimgurl.length() != 0) {
                    headImageLoader.DisplayHeadPhotoImage(praInfo.prafullheaduserphoto, context, praImageView); // 获得头像
                } else {
                    praImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.circleimage));
                }
                // Tapping an avatar opens that liker's page, or the user's own main screen if the
                // liker is the logged-in user.
                imageview.setOnClickListener(new PraImageOnclickImpl(praInfo.uid));
            } else if (i == len) {
                praImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.morepra_click));
                imageview.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, PraActivity.class);
                        intent.putExtra("ismvortime", comic.ismvortime);
                        intent.putExtra("islineorpoint", comic.islineorpoint);
                        intent.putExtra("title", comic.title);
                        intent.putExtra("chapterid", comic.chapterid + "");
                        context.startActivity(intent);
                    }
                });
            }

            view.addView(imageview);
        }
    }

    /**
     * Builds up to three comment lines. A reply (fctouid != 0) reads "sender回复target:content" with
     * three spans; a plain comment reads "sender:content" with two. Each span's click and colour
     * come from getClickableSpan.
     */
    void addCommentView(LinearLayout view, Comic comic, TextView moretext) {
        view.removeAllViews();
        ArrayList<ConcernCircleCommentInfo> commentInfos = comic.commentList;
        int len = 0;
        if (commentInfos.size() > 3) {
            len = 3;
        } else {
            len = commentInfos.size();
        }
        String text = "";

        for (int i = 0; i < len; i++) {

            ConcernCircleCommentInfo commentInfo = commentInfos.get(i);
            View textView = LayoutInflater.from(context).inflate(R.layout.hots_hometab_textview, null);
            TextView tv = (TextView) textView.findViewById(R.id.commenttext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);

            // Empty names are replaced before any offset is computed, so span offsets always match
            // the text actually shown.
            if (commentInfo.fctouid != 0) { // 回复2个人的
                String fsusername = commentInfo.fsusername;
                String fstousername = commentInfo.fstousername;

                if (commentInfo.fsusername.length() == 0) {
                    fsusername = "用户";
                }
                if (commentInfo.fstousername.length() == 0) {
                    fstousername = "用户";
                }

                // The reply marker is 2 characters and the colon is 1; the offsets below depend on
                // those exact lengths.
                text = fsusername + "回复" + fstousername + ":" + commentInfo.content;

                SpannableString spannableString = new SpannableString(text);
                for (int j = 0; j < 3; j++) {
                    int uid = 0;
                    // Spans 0 and 2 carry the commenter's uid and span 1 carries the reply
                    // target's uid; the content span opens the detail screen instead and does not
                    // use a uid.
                    if (j == 0 || j == 2) {
                        uid = commentInfo.uid;
                    } else if (j == 1) {
                        uid = commentInfo.fctouid;
                    }
                    clickSpan = getClickableSpan(2, uid, j, commentInfo, i, tv, comic);
                    int start = 0;
                    int end = 0;
                    // For sender "Ann", target "Bo" and content "hi", the text has length 10. Span
                    // 0 covers 0 to 3 ("Ann"). Span 1 covers 3+2 = 5 to 10-2-1 = 7 ("Bo"). Span 2
                    // covers 3+3+2 = 8 to 10 ("hi"), which skips the colon.
                    if (j == 0) {
                        start = 0;
                        end = fsusername.length();
                    } else if (j == 1) {
                        start = fsusername.length() + 2;
                        end = text.length() - commentInfo.content.length() - 1;
                    } else {
                        start = fsusername.length() + 3 + fstousername.length();
                        end = text.length();
                    }
                    spannableString.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tv.setText(spannableString);
                // LinkMovementMethod is required for ClickableSpan.onClick to fire; without it the
                // text is drawn but taps are ignored.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setHighlightColor(context.getResources().getColor(R.color.clickcolor));

            } else {
                String fsusername = commentInfo.fsusername;
                if (fsusername.length() == 0) {
                    fsusername = "用户";
                }
                text = fsusername  + ":" + commentInfo.content;
                SpannableString spannableString = new SpannableString(text);
                int start = 0;
                int end = 0;
                // For "Ann:hi", span 0 covers 0 to 3 (the name) and span 1 covers 4 to 6 (the
                // content); the colon at index 3 is left unclickable.
                for (int j = 0; j < 2; j++) {
                    if (j == 0) {
                        start = 0;
                        end = fsusername.length();
                    } else {
                        start = fsusername.length() + 1;
                        end = text.length();
                    }

                    // Each call returns a new span object, so reusing the clickSpan field for the
                    // next span does not change spans already set.
                    clickSpan = getClickableSpan(1, commentInfo.uid, j, commentInfo, i, tv, comic);
                    spannableString.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tv.setText(spannableString);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setHighlightColor(context.getResources().getColor(R.color.clickcolor));
            }

            view.addView(textView);
        }

        // The count shown is the comic's commentcount field, not the number of lines drawn, so it
        // can be larger than three.
        moretext.setVisibility(View.VISIBLE);
        moretext.setText("点击查看全部" + comic.commentcount + "条评论");
    }

    /**
     * Holds only the most recently created span; it is assigned and read straight away in
     * addCommentView.
     */
    private android.text.style.ClickableSpan clickSpan;

    /**
     * type 1 is a plain comment and type 2 a reply; currentposition is the span's index in the
     * line. The content span, (1,1) or (2,2), opens the detail screen; each name span opens that
     * user's page, or the user's own main screen when the uid matches the logged-in, non-zero uid.
     */
    private ClickableSpan getClickableSpan(final int type, final int otheruserid, final int currentposition,
            final ConcernCircleCommentInfo commentInfo, final int position, final TextView view, final Comic comic) {
        return new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                int uid = normalInfo.getUserUid(context);
                UserInfo userInfo = userDao.readUser(uid);
                TextView tv = (TextView) widget;
                // On any span tap, the whole TextView gets the comment background drawable, not
                // just the tapped span.
                tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.jm_normal_home_commenttext));
                if (type == 1 && currentposition == 1 || (type == 2 && currentposition == 2)) {
                    Intent intent = new Intent();
                    intent.setClass(context, HomeDiyInfoDetailActivity.class);
                    // The UserInfo passed here is the logged-in user's record, not the
                    // commenter's.
                    intent.putExtra("userInfo", userInfo);
                    intent.putExtra("comic", comic);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    int uids = normalInfo.getUserUid(context);
                    if (uids == otheruserid && uids != 0) {
                        // The "ismyself" flag is set before MainActivity is reached; CLEAR_TOP
                        // brings back an existing MainActivity instead of stacking a new one.
                        SharedPreferenceUtil.getInstance().setBooleanValue(context, "ismyself", true);
                        intent.setClass(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        intent.putExtra("otheruserid", otheruserid);
                        intent.setClass(context, OtherUserChapterIdActivity.class);
                    }

                    context.startActivity(intent);

                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Content spans are drawn black and name spans in the username colour; the
                // condition matches the one in onClick, so colour and action always agree.
                if (type == 1 && currentposition == 1 || (type == 2 && currentposition == 2)) {
                    ds.setColor(Color.BLACK);
                } else {
                    ds.setColor(context.getResources().getColor(R.color.commentusername));
                }
                // 设置文字的是否有下划线
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * 点击封面展示轨迹
     */
    class DisPlayOnClickImpl implements OnClickListener {

        private int position;

        public DisPlayOnClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            BeforeCopyUtils copyUtils = new BeforeCopyUtils(context, handler, dialog);
            boolean flag = copyUtils.initCopy(position, comicList.get(position).downloadurl);
            if (flag) {
                OnlineCurComic(position);
            }
        }
    }

    /**
     * Keeps only the part before the first space and splits it on hyphens, then joins three parts
     * with the year, month and day markers, e.g. "a-b-c rest" becomes "a年b月c日".
     */
    String ChuliData(String time) {
        String sb = "未知";
        String[] befordertimes = null;
        try {
            befordertimes = time.split(" ")[0].split("-");

        } catch (Exception e) {
            return sb;
        }
        sb = befordertimes[0] + "年" + befordertimes[1] + "月" + befordertimes[2] + "日";
        return sb;
    }

    /**
     * Replaced by every intoPopupWindow call; the MyOnClickListener cases dismiss whatever window
     * this field holds when they run.
     */
    private PopupWindow pop;
    private Button share_btn, content_btn, template_btn;

    /**
     * 弹出popup弹窗
     *
     * @param comic
     */
    public void intoPopupWindow(Comic comic, int position, int from) {
        // The window is rebuilt on each call, so its buttons always carry listeners for the comic
        // and position just passed in.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_normal_popuwindow, null);
        pop = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                false);
        // The non-null background, together with outside-touchable and focusable, lets taps
        // outside the window and the back key dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        share_btn = (Button) view.findViewById(R.id.popu_btn1);
        content_btn = (Button) view.findViewById(R.id.popu_btn2);
        template_btn = (Button) view.findViewById(R.id.popu_btn3);
        // from 1 is the share menu with two actions (3 share, 4 co-own); any other value is the
        // edit menu with three actions (5 record, 6 properties, 7 template). template_btn's
        // visibility is set only in the edit branch.
        if (from == 1) {

            share_btn.setText("分享");
            share_btn.setVisibility(View.VISIBLE);
            content_btn.setText("共同拥有");
            content_btn.setVisibility(View.VISIBLE);
            share_btn.setOnClickListener(new MyOnClickListener(3, comic, position));
            content_btn.setOnClickListener(new MyOnClickListener(4, comic, position));
        } else {
            share_btn.setText("记录");
            content_btn.setText("属性");
            template_btn.setText("模版");
            share_btn.setVisibility(View.VISIBLE);
            content_btn.setVisibility(View.VISIBLE);
            template_btn.setVisibility(View.VISIBLE);
            share_btn.setOnClickListener(new MyOnClickListener(5, comic, position));
            content_btn.setOnClickListener(new MyOnClickListener(6, comic, position));
            template_btn.setOnClickListener(new MyOnClickListener(7, comic, position));
        }

    }

    /**
     * Connects the edit dialog's controls to the "amendDialog" store. Each checkbox reads its
     * current value, writes the opposite and swaps its drawable to match. The public and person
     * radios write 0 or 1 and hide or show the relation row. Only the spinner writes to the
     * relation field instead of the store.
     */
    private void listenerDialog(final AmendTimelineDialog amend, final Comic comic) {
        // The previous session's flags are cleared; the values just seeded for this timeline stay
        // for the dialog to read.
        ClearSharedPreferences cPreferences = new ClearSharedPreferences();
        cPreferences.cleanTime(context);
        amend.setSex();
        amend.setpublic();
        amend.settltle();

        amend.setCheckBoxBoy(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The boy and girl keys are stored as booleans, defaulting to false, while fans
                // and friend below are ints compared with 1; each read must use the same type that
                // was written.
                if (FileStorageXML.readXmlFile(context, "amendDialog", "boy", false)) {
                    amend.setBoyBackground(context.getResources().getDrawable(R.drawable.aaa_checkbox_normal2));
                    FileStorageXML.saveXmlFile(context, "amendDialog", "boy", false);
                } else {
                    amend.setBoyBackground(context.getResources().getDrawable(R.drawable.aaa_checkbox_checked2));
                    FileStorageXML.saveXmlFile(context, "amendDialog", "boy", true);
                }
            }
        });

        amend.setCheckBoxGirl(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FileStorageXML.readXmlFile(context, "amendDialog", "girl", false)) {
                    amend.setGirlBackground(context.getResources().getDrawable(R.drawable.aaa_checkbox_normal2));
                    FileStorageXML.saveXmlFile(context, "amendDialog", "girl", false);
                } else {
                    amend.setGirlBackground(context.getResources().getDrawable(R.drawable.aaa_checkbox_checked2));
                    FileStorageXML.saveXmlFile(context, "amendDialog", "girl", true);
                }
            }
        });

        amend.setPublic(new OnClickListener() {

            @Override
            public void onClick(View v) {
                amend.setPersonBackground(context.getResources().getDrawable(R.drawable.aaa_rediobutton_cancel));
                amend.setPublicBackground(context.getResources().getDrawable(R.drawable.aaa_rediobutton_ok));

                // Choosing public hides the relation row, and updateTimeLine then ignores fans and
                // friend because public is 0.
                FileStorageXML.saveXmlFile(context, "amendDialog", "public", 0);

                amend.setRelationVisible(View.GONE);
            }
        });

        amend.setPerson(new OnClickListener() {

            @Override
            public void onClick(View v) {
                amend.setPersonBackground(context.getResources().getDrawable(R.drawable.aaa_rediobutton_ok));
                amend.setPublicBackground(context.getResources().getDrawable(R.drawable.aaa_rediobutton_cancel));

                FileStorageXML.saveXmlFile(context, "amendDialog", "public", 1);

                amend.setRelationVisible(View.VISIBLE);
            }
        });
        amend.setFans(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FileStorageXML.readXmlFile(context, "amendDialog", "fans", 0) == 1) {
                    amend.setFansBackground(context.getResources().getDrawable(R.drawable.aaa_checkbox_normal2));
                    FileStorageXML.saveXmlFile(context, "amendDialog", "fans", 0);
                } else {
                    amend.setFansBackground(context.getResources().getDrawable(R.drawable.aaa_checkbox_checked2));
                    FileStorageXML.saveXmlFile(context, "amendDialog", "fans", 1);
                }
            }
        });
        amend.setFriend(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FileStorageXML.readXmlFile(context, "amendDialog", "friend", 0) == 1) {
                    amend.setFriendBackground(context.getResources().getDrawable(R.drawable.aaa_checkbox_normal2));
                    FileStorageXML.saveXmlFile(context, "amendDialog", "friend", 0);
                } else {
                    amend.setFriendBackground(context.getResources().getDrawable(R.drawable.aaa_checkbox_checked2));
                    FileStorageXML.saveXmlFile(context, "amendDialog", "friend", 1);
                }
            }
        });
        amend.setSpinner(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's first entry maps to relation 1, so 0 can only mean no selection
                // has been reported yet.
                relation = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        amend.setPositiveButton("确定", new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: empty title, title longer than 12 characters, then at
                // least one sex. The title is saved before the sex check, so a failed sex check
                // still leaves the new title in the store.
                String name = amend.getName();
                if (name.length() == 0) {
                    Toast.makeText(context, "标题不能为空", Toast.LENGTH_LONG).show();
                } else if (name.length() > 12) {
                    Toast.makeText(context, "标题字数太长", Toast.LENGTH_LONG).show();
                } else {
                    FileStorageXML.saveXmlFile(context, "amendDialog", "name", name);
                    if (!(FileStorageXML.readXmlFile(context, "amendDialog", "boy", false) || FileStorageXML.readXmlFile(context, "amendDialog", "girl", false))) {
                        Toast.makeText(context, "请选择性别", Toast.LENGTH_LONG).show();
                    } else {
                        // updateTimeLine reads the store before the dialog is dismissed; it does
                        // not touch the dialog itself.
                        updateTimeLine(comic);
                        amend.dismiss();
                    }
                }
            }
        });

        amend.setNegitiveButton("取消", new OnClickListener() {

            @Override
            public void onClick(View v) {
                amend.dismiss();
            }
        });
    }

    /**
     * Collects the dialog state from the store, encodes it and posts it with operation code 201.
     * Parameter order after the URL: chapterid, uid, title, relation, sex, visibility, operation
     * code.
     */
    private void updateTimeLine(Comic comic) {
        // relation is saved and then read straight back, so the value sent is the in-memory field
        // as a string, e.g. 2 becomes "2".
        FileStorageXML.saveXmlFile(context, "amendDialog", "relation", relation);
        String timelinetitle = FileStorageXML.readXmlFile(context, "amendDialog", "name", "");
        String timelinerelative = FileStorageXML.readXmlFile(context, "amendDialog", "relation", 0) + "";
        boolean isboy = FileStorageXML.readXmlFile(context, "amendDialog", "boy", false);
        boolean isgirl = FileStorageXML.readXmlFile(context, "amendDialog", "girl", false);
        // Sex encoding: boy only 1, girl only 2, both 3. The -1 case, neither checked, cannot
        // arrive from the positive button; in that case the store's previous sex value is left
        // unchanged.
        int timelinesex = -1;
        if (isboy) {
            if (isgirl) {
                timelinesex = 3;
                FileStorageXML.saveXmlFile(context, "amendDialog", "sex", 3);
            } else {
                timelinesex = 1;
                FileStorageXML.saveXmlFile(context, "amendDialog", "sex", 1);
            }
        } else {
            if (isgirl) {
                timelinesex = 2;
                FileStorageXML.saveXmlFile(context, "amendDialog", "sex", 2);
            }
        }
        // Visibility encoding: public 0 gives 0. Otherwise the base is 1, with 2 appended for fans
        // and 3 for friends: both give 123, fans only 12, friends only 13, neither 1.
        int timelinepublic;
        if (FileStorageXML.readXmlFile(context, "amendDialog", "public", 0) == 0) {
            timelinepublic = 0;
        } else {
            if (FileStorageXML.readXmlFile(context, "amendDialog", "fans", 0) == 1) {
                if (FileStorageXML.readXmlFile(context, "amendDialog", "friend", 0) == 1) {
                    timelinepublic = 123;
                } else {
                    timelinepublic = 12;
                }
            } else {
                if (FileStorageXML.readXmlFile(context, "amendDialog", "friend", 0) == 1) {
                    timelinepublic = 13;
                } else {
                    timelinepublic = 1;
                }
            }
        }
        int uid = normalInfo.getUserUid(context);
        TimeLineUpDateTask mTask = new TimeLineUpDateTask();
        mTask.execute("http://www.app.example:8080/jmcomicv2/v3/appclient/generalmanage.json", comic.chapterid + "", uid + "", timelinetitle, timelinerelative, timelinesex + "", timelinepublic + "", "" + 201);

    }

    /**
     * 分享功能
     */
    public void showShre(String shareCode, Comic comic) {
        String shareurl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.album.store";
        shareUtils.shareResource("我制作了一个我们的轨迹，输入邀请码可以和我共同拥有这个轨迹！邀请码：" + shareCode + "，赶紧下载魔音MV拥有这个轨迹吧:", shareurl, "");

    }

    private final int AMEND = 0;
    private final int SHARE = 1;

    /**
     * The action numbers are the ones intoPopupWindow assigns: 3 and 4 on the share menu, 5 to 7
     * on the edit menu. Every case dismisses pop after acting.
     */
    class MyOnClickListener implements OnClickListener {

        int action;
        Comic comic;
        int position;

        public MyOnClickListener(int action, Comic comic, int position) {
            this.action = action;
            this.comic = comic;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (action) {
                case 3:// 分享
                    String shareURLx = comic.shareurl;
                    String imagePaths = comic.fullcoverimg;
                    String worknamex = comic.title;
                    String usernamex = comic.username;
                    // The dialog's caption is built from the owner's name and the title; the full
                    // cover URL is passed as the image.
                    ShareDialog shareDialogx = new ShareDialog(context, usernamex + "分享了一个" + worknamex + "的轨迹", shareURLx, usernamex, imagePaths, 1, worknamex, 1);
                    shareDialogx.setTitle("分享");
                    pop.dismiss();
                    break;
                case 4:// 共同拥有

                    // Only the timeline's owner, comic.uid equal to the logged-in uid, may request
                    // a share code; anyone else gets a permission toast and no request is sent.
                    int uid = normalInfo.getUserUid(context);
                    if (comic.uid == uid) {
                        int loginuid = normalInfo.getUserUid(context);
                        int timelineid = comic.chapterid;
                        GetContentNumberTask getTask = new TimelineAdapter.GetContentNumberTask(comic);
                        // Parameters after the URL are the operation name, the logged-in uid and
                        // the timeline id; GetContentNumberTask hands the returned code to
                        // showShre.
                        getTask.execute("http://www.app.example:8080/jmcomicv2/v2/appclient/goperate.json", "getsharecode", loginuid + "", timelineid + "");
                    } else {
                        Toast.makeText(context, "抱歉！操作权限不足！", Toast.LENGTH_LONG).show();
                    }
                    pop.dismiss();
                    break;
                case 5:
                    intent = new Intent(context, AmendTimeLineActivity.class);
                    intent.putExtra("chapterid", comic.chapterid);
                    intent.putExtra("timelinename", comic.title);
                    context.startActivity(intent);
                    pop.dismiss();
                    break;
                case 6:
                    AmendTimelineDialog amendTimelineDialog = new AmendTimelineDialog(context);
                    // A missing isfirst key reads as 0; the ++ below writes 1, so the seeding
                    // block runs only while the key is 0.
                    int isfirst = FileStorageXML.readXmlFile(context, "amendDialog", "isfirst", 0);

                    // Dialog state is seeded from a comic only while isfirst is 0. cleanTime in
                    // listenerDialog sets it back, so each opening starts from its own timeline.
                    if (isfirst == 0) {
                        FileStorageXML.saveXmlFile(context, "amendDialog", "name", comic.title);
                        FileStorageXML.saveXmlFile(context, "amendDialog", "relation", comic.relative);
                        FileStorageXML.saveXmlFile(context, "amendDialog", "sex", comic.sex);
                        FileStorageXML.saveXmlFile(context, "amendDialog", "public", 0);
                        FileStorageXML.saveXmlFile(context, "amendDialog", "isfirst", ++isfirst);
                    }
                    listenerDialog(amendTimelineDialog, comic);
                    pop.dismiss();
                    break;
                case 7:
                    Intent templateintent = new Intent(context, TimeLineSecondActivity.class);
                    templateintent.putExtra("chapterid", comic.chapterid);
                    templateintent.putExtra("from", 1);
                    // Request code 1 means the result goes to the hosting Activity's
                    // onActivityResult; this adapter never sees it.
                    context.startActivityForResult(templateintent, 1);
                    pop.dismiss();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Fetches a share code with RemoteManager request type 91. A null reply or a code of 0 gives a
     * failure toast; otherwise the "sharecode" string goes to showShre. A malformed reply is only
     * logged and shows nothing to the user.
     */
    class GetContentNumberTask extends AsyncTask<String, integer, String> {

        Comic comic;

        public GetContentNumberTask(Comic comic) {
            this.comic = comic;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = new RemoteManager().getRemoteData(91, params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(context, "网络链接失败,获取共享码失败", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                JSONObject jsb = new JSONObject(result);
                int code = jsb.getInt("code");
                if (code == 0) {
                    Toast.makeText(context, "服务器异常，获取共享码失败", Toast.LENGTH_LONG).show();
                } else {
                    String shareCode = jsb.getString("sharecode");// 获取邀请码
                    showShre(shareCode, comic);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Deletes a timeline remotely with request type 90. On success it removes the row at the
     * position captured when the delete button was bound, then refreshes the list.
     */
    class DelTimeLineTask extends AsyncTask<String, integer, String> {
        private int position;

        public DelTimeLineTask(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = new RemoteManager().getRemoteData(90, params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(context, "网络链接失败,轨迹删除失败", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsb = new JSONObject(result);
                int code = jsb.getInt("code");
                if (code == 0) {
                    Toast.makeText(context, "服务器异常，轨迹删除失败", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "轨迹删除成功", Toast.LENGTH_LONG).show();
                    // Removal is by index, so the captured position must still point at the same
                    // comic when the reply arrives.
                    comicList.remove(position);
                    notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Sends the edited timeline with RemoteManager request type 110. Only a toast reports the
     * outcome; comicList is not changed, so the row keeps its old title until the data is
     * reloaded.
     */
    class TimeLineUpDateTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            result = new RemoteManager().getRemoteData(110, params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsb = new JSONObject(result);
                int code = jsb.getInt("code");
                if (code == 0) {
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "更新成功", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

    }

    /**
     * 删除时间轴功能
     */
    class DelListener implements OnClickListener {

        Comic comic;
        private int position;

        public DelListener(Comic comic, int position) {
            this.comic = comic;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            final NormalDialog normalDialog = new NormalDialog(context);
            normalDialog.setTitle("删除轨迹");
            normalDialog.setMessage("是否删除" + comic.title + "轨迹？");
            normalDialog.setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int loginuid = normalInfo.getUserUid(context);
                    int timelineid = comic.chapterid;
                    // The position is the one this listener was bound with in getView, not looked
                    // up again at click time.
                    DelTimeLineTask delTimeLineTask = new TimelineAdapter.DelTimeLineTask(position);
                    delTimeLineTask.execute("http://www.app.example:8080/jmcomicv2/v3/appclient/generalmanage.json", loginuid + "", timelineid + "", "" + 202);
                    normalDialog.dismiss();
                }
            });
            normalDialog.setNegativeButton("取消", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();
                }
            });
        }

    }

    /**
     * 创建宝贝轨迹的创建时间点功能
     */

    class CreateTimePoint implements OnClickListener {

        private Comic comic;

        public CreateTimePoint(Comic comic) {
            this.comic = comic;
        }

        @Override
        public void onClick(View v) {
            // The clean runs first, so the ids written after it survive; the value left in the
            // store when the activity starts is the comic's chapterid.
            ClearSharedPreferences clear = new ClearSharedPreferences();
            clear.clean(context);
            FileStorageXML.saveXmlFile(context, "timelineid", "timelineid", "0");// 先设置为0，表示没有时间轴的id
            Intent intent = new Intent(context, TimeLineThirdActivity.class);
            FileStorageXML.saveXmlFile(context, "timelineid", "timelineid", comic.chapterid + "");// 设置为宝贝轨迹的时间轴id
            context.startActivity(intent);
        }
    }

    /***
     * 弹出轨迹编辑菜单
     */
    class CommentListener implements OnClickListener {
        Comic comic;
        int position;
        ViewHolder vh;

        public CommentListener(ViewHolder vh, Comic comic, int position) {
            this.comic = comic;
            this.position = position;
            this.vh = vh;
        }

        @Override
        public void onClick(View v) {
            // intoPopupWindow replaces pop first, so the isShowing check below tests the window
            // just built.
            intoPopupWindow(comic, position, 0);
            if (pop.isShowing()) {
                pop.dismiss();
            } else {
                int[] location = new int[2];
                vh.addcommentlayout.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
                // The content view is measured with UNSPECIFIED specs because a window that is not
                // shown yet has no layout; without this, getMeasuredHeight would be 0 and the
                // popup would cover the button.
                pop.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // The popup's top edge is the button's top minus the popup height, so it sits just
                // above the button; e.g. a button at y = 900 and a popup 240 px tall place it at y
                // = 660.
                pop.showAtLocation(vh.addcommentlayout, Gravity.NO_GRAVITY, location[0], location[1] - pop.getContentView().getMeasuredHeight());
            }
        }
    }

    /**
     * Same placement as CommentListener, but it builds the share menu (from 1) above the share
     * button.
     */
    class ShareListener implements OnClickListener {
        ViewHolder vh;

        Comic comic;
        int position;

        public ShareListener(ViewHolder vh, Comic comic, int position) {
            this.vh = vh;
            this.comic = comic;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            intoPopupWindow(comic, position, 1);
            if (pop.isShowing()) {
                pop.dismiss();
            } else {
                int[] location = new int[2];
                vh.sharelayout.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
                pop.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                pop.showAtLocation(vh.sharelayout, Gravity.NO_GRAVITY, location[0], location[1] - pop.getContentView().getMeasuredHeight());
            }
        }
    }

    /**
     * 点击查看评论全文
     */
    class OnClickImpl implements OnClickListener {

        private Comic comic;

        public OnClickImpl(Comic comic) {
            this.comic = comic;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("chapterid", comic.chapterid);
            intent.putExtra("ismvortime", comic.ismvortime);
            intent.putExtra("islineorpoint", comic.islineorpoint);
            intent.setClass(context, HomeDiyInfoDetailActivity.class);
            context.startActivity(intent);

        }

    }

    /**
     * 查看头像用户
     */
    class PraImageOnclickImpl implements OnClickListener {

        private int prauid;

        public PraImageOnclickImpl(int prauid) {
            this.prauid = prauid;
        }

        @Override
        public void onClick(View v) {
            int uid = normalInfo.getUserUid(context);
            Intent intent = new Intent();
            if (uid == prauid && uid != 0) { // 进入主Activity
                SharedPreferenceUtil.getInstance().setBooleanValue(context, "ismyself", true);
                intent.setClass(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            } else {
                intent.putExtra("otheruserid", prauid);
                intent.setClass(context, OtherUserChapterIdActivity.class);
            }

            context.startActivity(intent);
        }

    }

    /**
     * Holds the looked-up child views of one inflated row; it is stored in the row's tag and
     * reused whenever the row is recycled.
     */
    class ViewHolder { // 自定义控件集合
        TextView timeline_name;
        TextView timeline_time;
        TextView timeline_num;
        public ImageView comicImage;
        ImageView displayImage;
        TextView experience, pratext, morecommenttext;
        LinearLayout addpralayout, addcommentlayout, sharelayout, morelayout, pralayout, commentlayout;
        RelativeLayout comicImageLayout;
        View view, view2;
    }

    /**
     * Sends a like when supportstatus is 0 and an unlike otherwise (operation codes 400 and 401),
     * with uid and chapterid in that order.
     */
    class AddOrCancelOnClickImpl implements OnClickListener {

        private Comic comic;

        public AddOrCancelOnClickImpl(Comic comic) {
            this.comic = comic;
        }

        @Override
        public void onClick(View v) {
            AddOrCancelPraAsyncTask task = new AddOrCancelPraAsyncTask(comic);
            int uid = normalInfo.getUserUid(context);

            int supportstatus = comic.supportstatus;
            if (supportstatus == 0) {
                task.execute("http://www.app.example:8080/jmcomicv2/v3/appclient/generalmanage.json", uid + "", comic.chapterid + "", 400 + "");// 点赞
            } else {
                task.execute("http://www.app.example:8080/jmcomicv2/v3/appclient/generalmanage.json", uid + "", comic.chapterid + "", 401 + "");// 取消赞
            }
        }
    }

    /***
     * 点赞
     */

    class AddOrCancelPraAsyncTask extends AsyncTask<String, Integer, String> {

        private Comic comic;

        public AddOrCancelPraAsyncTask(Comic comic) {
            this.comic = comic;
        }

        @Override
        protected void onPreExecute() {
            int supportstatus = comic.supportstatus;
            // The wait dialog is kept in the shared dialog field, so onPostExecute dismisses the
            // one created here; its message follows the status at the time of the request.
            dialog = new WaitDialog(context);
            if (supportstatus == 0) {
                dialog.setMessage("正在提交赞中...");
            } else {
                dialog.setMessage("正在取消赞中...");
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            result = new TimeRemoteManager().getRemoteData(0, params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the reply is checked, so the wait dialog closes on every outcome.
            dialog.dismiss();
            String userimagepath = "";
            if (result == null) {
                Toast.makeText(context, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
            } else {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    // "code" is read before "paths", so a failure reply shows its msg, and a reply
                    // without "paths" is treated as a failure. The local toggle below runs only when
                    // both reads succeed and code is not 0.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(context, "服务器错误,错误信息为:" + msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject paths = jsonObject.getJSONObject("paths");
                    userimagepath = paths.getString("userimgpath");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The local toggle is chosen from the comic's status at reply time; liked becomes
                // unliked and the reverse. It relies on userDao returning a record for the
                // logged-in uid.
                int uid = normalInfo.getUserUid(context);
                UserInfo userInfo = userDao.readUser(uid);
                int supportstatus = comic.supportstatus;

                if (supportstatus != 0) { // 说明已经赞过，取消赞

                    comic.supportstatus = 0;
                    comic.supportcount--;

                    // 去掉
                    for (int i = 0; i < comic.praList.size(); i++) {
                        PraInfo praInfo = comic.praList.get(i);
                        if (praInfo.uid == userInfo.uid) {
                            comic.praList.remove(i);
                            break;
                        }
                    }

                    // The status row is updated before the user's local like record is deleted;
                    // both are keyed by chapterid.
                    praDao.updatePraStatus(comic.chapterid, ismvortime, islineorpoint, comic.supportstatus, comic.supportcount);
                    PraDao.getInstan(context).deletePraByChapterId(comic.chapterid, userInfo.uid);
                    Toast.makeText(context, "取消赞成功", Toast.LENGTH_SHORT).show();
                } else {
                    comic.supportstatus = 1;
                    comic.supportcount++;

                    // 这里是增加一个赞
                    PraInfo praInfo = new PraInfo();
                    praInfo.uid = userInfo.uid;
                    praInfo.avatarimgurl = userInfo.avatarimgurl;
                    // The full photo path is the server's image base, then the uid, a slash and
                    // the avatar file name; e.g. base "p/", uid 7 and "a.jpg" give "p/7/a.jpg".
                    praInfo.prafullheaduserphoto = userimagepath + praInfo.uid + "/" + praInfo.avatarimgurl;
                    praInfo.fsusername = userInfo.username;
                    praInfo.ismvortime = ismvortime;
                    praInfo.islineorpoint = islineorpoint;
                    // The new like is inserted at index 0, so the user's avatar shows first among
                    // the five that addPraView draws.
                    comic.praList.add(0, praInfo);
                    Toast.makeText(context, "提交赞成功", Toast.LENGTH_SHORT).show();
                    praDao.insertPraByLocal(praInfo, comic.chapterid);
                    praDao.updatePraStatus(comic.chapterid, ismvortime, islineorpoint, comic.supportstatus, comic.supportcount);

                }
                // Rebinding the rows makes addPraView redraw the avatar strip from the changed
                // praList.
                notifyDataSetChanged();

                super.onPostExecute(result);
            }
        }
    }

    /**
     * The message code handled by the handler below.
     */
    private final int COPYFLAG = -20;
    /**
     * Created when the adapter is constructed, so it is bound to that thread's looper; the adapter
     * must be built on the UI thread for its messages to reach the list.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COPYFLAG:

                    // msg.arg1 carries the row position, so it must still be a valid index into
                    // comicList.
                    OnlineCurComic(msg.arg1);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Looks up the comic at the position and passes it to TimeDisplayUtils together with the fixed
     * argument "0"; a position outside the list throws.
     */
    void OnlineCurComic(int position) {
        Comic comic = comicList.get(position);
        TimeDisplayUtils.getInstance(context).addX(comic, "0");
    }

}
