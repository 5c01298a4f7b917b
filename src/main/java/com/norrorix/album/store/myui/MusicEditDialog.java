/*
 * Collects a song title, an original singer and an optional cover singer in a modal form shown on
 * construction. The fields are prefilled from the saved music record when its name is non-empty,
 * otherwise from the constructor arguments. A cover toggle flips the stored boolean preference
 * "diy_isself", the in-memory flag, the toggle image and the visibility of the cover-singer row
 * together. Callers attach button listeners, read the trimmed field values and isReSinger from
 * them, and close the form with dismiss.
 */
package com.norrorix.album.store.myui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.MusicInfo;
import com.norrorix.album.store.db.MusicDao;
import com.norrorix.album.store.utils.DiyData;

public class MusicEditDialog {

    private Context context;
    private AlertDialog dialog;
    private TextView msgtitle;
    private Button cancelbtn;
    private Button okbtn;

    private EditText musicname_edittext;
    private EditText singername_edittext;
    private EditText resingername_edittext;

    private ImageView fcnamebtn;

    private LinearLayout isfcnamelayout, resingerLayout;

    private DiyData diyData;

    private MusicDao musicDao;
    /**
     * Set to the same value as the stored "diy_isself" preference on every toggle; isReSinger
     * returns it.
     */
    private boolean flag;//判断是否翻唱的变量

    /**
     * The context must be an Activity because the preference writes cast it; flags is replaced by
     * the saved record's value whenever a saved name exists.
     */
    public MusicEditDialog(Context context, String songname, String ycname, String fcname, boolean flags) {
        this.context = context;

        diyData = new DiyData();
        musicDao = MusicDao.getInstan(context);

        View view = LayoutInflater.from(context).inflate(R.layout.write_music_info_item, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.write_music_info_item);
        msgtitle = (TextView) window.findViewById(R.id.msgtitle);
        okbtn = (Button) window.findViewById(R.id.okbtn);
        cancelbtn = (Button) window.findViewById(R.id.cancelbtn);

        musicname_edittext = (EditText) window.findViewById(R.id.musicname_edittext);
        singername_edittext = (EditText) window.findViewById(R.id.singername_edittext);
        resingername_edittext = (EditText) window.findViewById(R.id.resinger_edittext);

        //先查询已保存的歌曲信息
        MusicInfo musicInfo = musicDao.getMusicInfo();
        // Any empty saved name selects the arguments for all three fields, even if the record's
        // other fields hold text; for example, a saved name of "" with a saved singer still shows
        // ycname.
        if (musicInfo.musicname.length() == 0) {
            //没有已保存的信息时，使用传入的歌名、原唱、翻唱
            musicname_edittext.setText(songname);
            // A name containing "<unknown>" is shown as empty so the user can type one; ycname
            // must be non-null because contains is called on it.
            singername_edittext.setText((ycname.contains("<unknown>")) ? "" : ycname);
            resingername_edittext.setText(fcname);
        } else {
            if (musicInfo.musicname.contains("<unknown>")) {
                musicname_edittext.setText("");
            } else {
                musicname_edittext.setText(musicInfo.musicname);
            }
            if (musicInfo.ycname.contains("<unknown>")) {
                singername_edittext.setText("");
            } else {
                singername_edittext.setText(musicInfo.ycname);
            }
            resingername_edittext.setText(musicInfo.resingername);

            // Any nonzero issingslef counts as a cover, so values of 1 or 2 both give true.
            flags = (musicInfo.issingslef == 0) ? false : true;
        }


        fcnamebtn = (ImageView) window.findViewById(R.id.musicbtn);
        isfcnamelayout = (LinearLayout) window.findViewById(R.id.isfcnamelayout);
        resingerLayout = (LinearLayout) window.findViewById(R.id.resingerlayout);
        //翻唱者输入栏默认隐藏，仅在翻唱时显示
        resingerLayout.setVisibility(View.GONE);

        fcnamebtn.setOnClickListener(new FcClickImpl());
        // The image and the row around it get separate listener instances, but both run the same
        // toggle.
        isfcnamelayout.setOnClickListener(new FcClickImpl());

        // Writing the preference here matters because the click handler reads the stored value,
        // not flag, so the first click starts from the state shown.
        if (flags) {
            fcnamebtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
            flag = true;
            diyData.insertBooleanData((Activity) context, "diy_isself", true);
            resingerLayout.setVisibility(View.VISIBLE);
        } else {
            fcnamebtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
            flag = false;
            diyData.insertBooleanData((Activity) context, "diy_isself", false);
            resingerLayout.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setTitle(String title) {
        msgtitle.setText(title);
        msgtitle.setTextSize(20);
        msgtitle.setTextColor(context.getResources().getColor(R.color.diytitle));
    }

    public void setPostButton(String name, View.OnClickListener listener) {
        okbtn.setText(name);
        okbtn.setOnClickListener(listener);
    }

    public void setNaveButton(String name, View.OnClickListener listener) {
        cancelbtn.setText(name);
        cancelbtn.setOnClickListener(listener);
    }


    public String getMusicName() {
        // Each getter trims surrounding whitespace, so a field holding only spaces returns an
        // empty string.
        return musicname_edittext.getText().toString().trim();
    }

    public String getSingerName() {
        return singername_edittext.getText().toString().trim();
    }

    public String getReSingerName() {
        return resingername_edittext.getText().toString().trim();
    }

    public boolean isReSinger() {
        return flag;
    }

    /**
     * Each click inverts the stored preference: a stored true switches to the normal image, sets
     * flag to false and hides the cover-singer row, and a stored false does the reverse.
     */
    class FcClickImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            boolean data = diyData.getBoolean((Activity) context, "diy_isself", false);
            if (data) {
                fcnamebtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_normal));
                flag = false;
                diyData.insertBooleanData((Activity) context, "diy_isself", false);
                resingerLayout.setVisibility(View.GONE);
            } else if (!data) {
                fcnamebtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_button_selected));
                flag = true;
                diyData.insertBooleanData((Activity) context, "diy_isself", true);
                resingerLayout.setVisibility(View.VISIBLE);
            }
        }

    }
}
