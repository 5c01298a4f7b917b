/*
 * Builds and drives the bottom editing toolbar of a Cocos-based picture editor. One shared
 * instance, created through getIntance with a layout, an activity and display metrics, inflates
 * layout_editpicture into the main layout. It fills the panels through CocosAddWidget and adds a
 * row of tabs whose listeners show one panel and hide the rest. The Cocos side reaches Java
 * through the static GetCocosMessages, which reads "types" and "message" from Cocos local storage
 * and posts a message to a Handler that performs the same switch. The flish methods clear and
 * refill single panels, and isFirst carries a counter into cartoon refills.
 */
package com.norrorix.album.store.myui.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.media.DiyImageCropActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.ImageInfo;
import com.norrorix.album.store.utils.diy.CocosAddWidget;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.lib.ResizeLayout;

public class  ControlPSActivity{

    /**
     * Shared instance; it stays null until the three-argument getIntance runs.
     */
    public static ControlPSActivity intance;
    /**
     * Counter passed to addCartoon. CartoonListener resets it to 1, and each flishCartoon raises
     * it by one before refilling.
     */
    private int isFirst = 1;
    private DisplayMetrics dm;
    private ResizeLayout mainLayout;

    private Activity activity;
    private RelativeLayout butomRelativeLayout;
    private LinearLayout operationLayout;
    private LinearLayout hscrolLayout;
    private LinearLayout textsetLayout;
    private LinearLayout emoiconLayout;
    private LinearLayout textcolorsetLayout;
    private LinearLayout cartoonLayout;
    private LinearLayout edgingLayout;
    private LinearLayout widgetLayout;
    private LinearLayout settextLayout;
    private LinearLayout editLayout;

    /**
     * What-codes for handler messages, one per panel; runTimerTask maps the stored types "2", "1",
     * "3", "4" and "5" to them in this order.
     */
    private final static int SET_TEXT = 1001;
    private final static int SET_TIEZHI = 1002;
    private final static int SET_CARTOON = 1003;
    private final static int SET_EDGE = 1004;
    private final static int SET_EDIT = 1005;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this object. Panel changes run there whatever thread calls runTimerTask.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each case shows the upline row, hides the widget panel, and leaves exactly one of
            // the other five panels visible; unlisted codes are ignored.
            switch (msg.what) {
                case SET_TEXT:
                    hscrolLayout.setVisibility(View.VISIBLE);
                    widgetLayout.setVisibility(View.GONE);
                    emoiconLayout.setVisibility(View.GONE);
                    cartoonLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                    edgingLayout.setVisibility(View.GONE);
                    textsetLayout.setVisibility(View.VISIBLE);
                    break;
                case SET_TIEZHI:
                    hscrolLayout.setVisibility(View.VISIBLE);
                    widgetLayout.setVisibility(View.GONE);
                    textsetLayout.setVisibility(View.GONE);
                    cartoonLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                    edgingLayout.setVisibility(View.GONE);
                    emoiconLayout.setVisibility(View.VISIBLE);
                    break;
                case SET_CARTOON:
                    hscrolLayout.setVisibility(View.VISIBLE);
                    widgetLayout.setVisibility(View.GONE);
                    textsetLayout.setVisibility(View.GONE);
                    emoiconLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                    edgingLayout.setVisibility(View.GONE);
                    cartoonLayout.setVisibility(View.VISIBLE);
                    break;
                // The edge and edit cases each hide the other; the first three cases hide both.
                case SET_EDGE:
                    hscrolLayout.setVisibility(View.VISIBLE);
                    widgetLayout.setVisibility(View.GONE);
                    textsetLayout.setVisibility(View.GONE);
                    emoiconLayout.setVisibility(View.GONE);
                    cartoonLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                    edgingLayout.setVisibility(View.VISIBLE);
                    break;
                case SET_EDIT:
                    hscrolLayout.setVisibility(View.VISIBLE);
                    widgetLayout.setVisibility(View.GONE);
                    textsetLayout.setVisibility(View.GONE);
                    emoiconLayout.setVisibility(View.GONE);
                    cartoonLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.VISIBLE);
                    edgingLayout.setVisibility(View.GONE);
                    break;
            }
        }

    };

    /**
     * Builds the whole toolbar at once, so mainLayout and activity must already be usable for view
     * changes.
     */
    public ControlPSActivity(ResizeLayout mainLayout, Activity activity, DisplayMetrics dm) {

        this.mainLayout = mainLayout;
        this.activity = activity;
        this.dm = dm;
        showControlView();

    }

    /**
     * The arguments matter only on the first call, when the toolbar is built; later calls return
     * the existing instance unchanged.
     */
    public static ControlPSActivity getIntance(ResizeLayout mainLayout, Activity activity, DisplayMetrics dm) {
        if (intance == null) {
            intance = new ControlPSActivity(mainLayout,activity,dm);
        }
        return intance;
    }

    /**
     * Returns null until the other overload has run, so GetCocosMessages depends on that order.
     */
    public static ControlPSActivity getIntance() {
        return intance;
    }

    public void showControlView() {
        // Inflated without a parent, so its layout params are set explicitly after it is added.
        butomRelativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_editpicture,
                null);
        mainLayout.addView(butomRelativeLayout);
        // Full width and 100 dp tall, pinned to the parent's bottom; at density 2.0 the height is
        // 200 px.
        LayoutParams hscrol_buttom = new LayoutParams(dm.widthPixels, (int) (100 * dm.density));
        hscrol_buttom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        butomRelativeLayout.setLayoutParams(hscrol_buttom);
        operationLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.downline);
        hscrolLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.upline);

        widgetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.widgetLayout);
        textcolorsetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.textcolorsetLayout);
        settextLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.settextLayout);
        textsetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.textsetLayout);
        emoiconLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.emoiconLayout);
        cartoonLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.cartoonLayout);
        edgingLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.edgingLayout);
        editLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.editLayout);
        // widgetLayout is the only panel left visible, so the text box widgets show by default.
        // The cartoon panel stays empty until its tab is tapped.
        textsetLayout.setVisibility(View.GONE);
        emoiconLayout.setVisibility(View.GONE);
        cartoonLayout.setVisibility(View.GONE);
        edgingLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);

        // Fills the widget, text colour and sticker panels once at build time; flishWidget and
        // flishEmotion repeat the first and third after clearing.
        CocosAddWidget.getIntance(activity).addWidget(widgetLayout, 10001);

        CocosAddWidget.getIntance(activity).addTextColor(textcolorsetLayout, settextLayout, "", 10002);

        CocosAddWidget.getIntance(activity).addEmoticon(emoiconLayout, 10001);

        addOperation();
    }

    public void addOperation() {
        // Each tab is a fifth of the screen width and 30 dp tall, for example 216 by 90 px on a
        // 1080 px wide screen at density 3.0.
        LinearLayout.LayoutParams fbtnLps = new LinearLayout.LayoutParams(dm.widthPixels / 5,
                (int) (30 * dm.density));

        TextView textSet0 = new TextView(activity);
        textSet0.setId(15);
        textSet0.setText("取消");
        textSet0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textSet0.setTextColor(Color.GREEN);
        textSet0.setLayoutParams(fbtnLps);
        textSet0.setGravity(Gravity.CENTER);


        // Tabs are added in this order: text box, sticker and cartoon, then border and edit only
        // when ConstansInfo.isNeedClip() is true. The row therefore holds three or five tabs.
        TextView textbox = new TextView(activity);
        textbox.setId(12);
        textbox.setText("文本框");
        textbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textbox.setTextColor(activity.getResources().getColor(R.color.color_normal_red));
        textbox.setLayoutParams(fbtnLps);
        textbox.setGravity(Gravity.CENTER);
        operationLayout.addView(textbox);
        textbox.setOnClickListener(new TextboxListener());
        TextView emoicon = new TextView(activity);
        emoicon.setId(13);
        emoicon.setText("贴纸");
        emoicon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        emoicon.setTextColor(activity.getResources().getColor(R.color.color_normal_red));
        emoicon.setLayoutParams(fbtnLps);
        emoicon.setGravity(Gravity.CENTER);
        operationLayout.addView(emoicon);
        emoicon.setOnClickListener(new EmocionListener());
        TextView textSet3 = new TextView(activity);
        textSet3.setId(14);
        textSet3.setText("动画");
        textSet3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textSet3.setTextColor(activity.getResources().getColor(R.color.color_normal_red));
        textSet3.setLayoutParams(fbtnLps);
        textSet3.setGravity(Gravity.CENTER);
        operationLayout.addView(textSet3);
        textSet3.setOnClickListener(new CartoonListener());
        if (ConstansInfo.isNeedClip()) {
            TextView textSet4 = new TextView(activity);
            textSet4.setId(15);
            textSet4.setText("边框");
            textSet4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textSet4.setTextColor(activity.getResources().getColor(R.color.color_normal_red));
            textSet4.setLayoutParams(fbtnLps);
            textSet4.setGravity(Gravity.CENTER);
            operationLayout.addView(textSet4);
            textSet4.setOnClickListener(new Edgelistener());

            TextView textSet5 = new TextView(activity);
            textSet5.setId(16);
            textSet5.setText("编辑");
            textSet5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textSet5.setTextColor(activity.getResources().getColor(R.color.color_normal_red));
            textSet5.setLayoutParams(fbtnLps);
            textSet5.setGravity(Gravity.CENTER);
            operationLayout.addView(textSet5);
            textSet5.setOnClickListener(new EditListener());
        }


    }


    /** Reads the panel type written by the Cocos side and switches the visible panel. */
    public void runTimerTask() {
        // A fresh Message is used per call, and only the matching branch sends it.
        Message msg = new Message();
        // Storage is opened, read for both keys and closed again on every call.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        String message = Cocos2dxLocalStorage.getItem("message");
        String types = Cocos2dxLocalStorage.getItem("types");
        Cocos2dxLocalStorage.destory();

        System.out.println("; types = " + types + "message = " + message);
        // Only type "2" attaches the message text as obj. A type outside "1" to "5" sends nothing
        // and leaves the panels as they are.
        if (types.equals("2")) {
            msg.what = SET_TEXT;
            msg.obj = message;
            handler.sendMessage(msg);
        } else if (types.equals("1")) {
            msg.what = SET_TIEZHI;
            handler.sendMessage(msg);
        } else if (types.equals("3")) {
            msg.what = SET_CARTOON;
            handler.sendMessage(msg);
        } else if (types.equals("4")) {
            msg.what = SET_EDGE;
            handler.sendMessage(msg);
        } else if (types.equals("5")) {
            msg.what = SET_EDIT;
            handler.sendMessage(msg);
        }
    }


    /**
     * Clears the cartoon panel and refills it with the counter raised by one; after a tab tap sets
     * it to 1, the first refill passes 2 and the next passes 3.
     */
    public void flishCartoon() {
        if (cartoonLayout != null && cartoonLayout.getChildCount() != 0) {
            cartoonLayout.removeAllViews();
        }
        isFirst++;
        CocosAddWidget.getIntance(activity).addCartoon(cartoonLayout, isFirst, 10001);

    }

    /**
     * Empties the widget panel and rebuilds it with the same call used at build time; panel
     * visibility is not changed.
     */
    public void flishWidget() {
        if (widgetLayout != null && widgetLayout.getChildCount() != 0) {
            widgetLayout.removeAllViews();
        }
        CocosAddWidget.getIntance(activity).addWidget(widgetLayout, 10001);


    }

    /**
     * Same as flishWidget, for the sticker panel.
     */
    public void flishEmotion() {
        if (emoiconLayout != null && emoiconLayout.getChildCount() != 0) {
            emoiconLayout.removeAllViews();
        }
        CocosAddWidget.getIntance(activity).addEmoticon(emoiconLayout, 10001);
    }

    /**
     * Static entry for the Cocos side; the shared instance must already exist.
     */
    public static void GetCocosMessages() {
        ControlPSActivity.getIntance().runTimerTask();
    }

    /**
     * Shows the text settings panel and hides the widget, sticker and cartoon panels, leaving the
     * border and edit panels as they were.
     */
    class TextSetListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            hscrolLayout.setVisibility(View.VISIBLE);
            widgetLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the text box widget panel and hides the text, sticker, cartoon, border and edit panels.
     */
    class TextboxListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            hscrolLayout.setVisibility(View.VISIBLE);
            textsetLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            edgingLayout.setVisibility(View.GONE);
            widgetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only the sticker panel, matching the SET_TIEZHI handler case.
     */
    class EmocionListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {

            hscrolLayout.setVisibility(View.VISIBLE);
            widgetLayout.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            edgingLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.VISIBLE);
        }
    }

    class CartoonListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Each tap rebuilds the cartoon panel with the counter reset to 1 and then shows that
            // panel alone.
            if (cartoonLayout != null && cartoonLayout.getChildCount() != 0) {
                cartoonLayout.removeAllViews();
            }
            isFirst = 1;
            CocosAddWidget.getIntance(activity).addCartoon(cartoonLayout, isFirst, 10001);

            hscrolLayout.setVisibility(View.VISIBLE);
            widgetLayout.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            edgingLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only the edit panel, then opens the crop screen for the current photo.
     */
    class EditListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            hscrolLayout.setVisibility(View.VISIBLE);
            widgetLayout.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            edgingLayout.setVisibility(View.GONE);
            // Reads the photo path and name from Cocos storage before the crop screen is launched.
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");
            String imgpath = Cocos2dxLocalStorage.getItem("photoPath");
            String imgname = Cocos2dxLocalStorage.getItem("photoMD5name");
            Cocos2dxLocalStorage.destory();
            // Keeps the directory part with its trailing slash, so "/sdcard/a/b.jpg" gives
            // "/sdcard/a/"; a path with no slash gives an empty string.
            int index = imgpath.lastIndexOf("/");
            String newpath = imgpath.substring(0, index + 1);
            ImageInfo info = new ImageInfo();
            info.mClipping = 0;
            // The back-from-crop flag is set before the crop activity starts, and the ImageInfo
            // passed along has mClipping 0.
            ConstansInfo.setBackFromCrop(true);
            Intent intent = new Intent(activity, DiyImageCropActivity.class);
            intent.putExtra("filepath", newpath);
            intent.putExtra("filename", imgname);
            intent.putExtra("imageinfo", info);
            activity.startActivity(intent);

        }
    }

    class Edgelistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }
}
