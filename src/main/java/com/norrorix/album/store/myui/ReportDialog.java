/*
 * Shows a multi-select list of five report reasons. Tapping a row toggles its check image and adds
 * or removes that reason's token in mSB. The image's visibility is the selection state, so mSB and
 * the images must always change together. Callers read the result through getEndData and close the
 * dialog with dismiss.
 */
package com.norrorix.album.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;

public class ReportDialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Holds the selected tokens in tap order, for example "3,1," after tapping row 3 and then row
     * 1. Deselecting can leave spaces inside, which getEndData strips.
     */
    private StringBuffer mSB = new StringBuffer();
    /**
     * Each token ends with a comma so that tokens join into a list. replaceAll treats them as
     * regexes, which for these digit-and-comma strings match literally.
     */
    private String[] mArrs = {"1,", "2,", "3,", "4,", "5,"};
    private AlertDialog mAlertDialog;
    private TextView mTitle_Text;
    private LinearLayout mLayout1, mLayout2, mLayout3, mLayout4, mLayout5;
    private ImageView mImage1, mImage2, mImage3, mImage4, mImage5;
    private Button mSure_Btn, mCancel_Btn;

    public ReportDialog(Context context) {
        mContext = context;
        mSB = new StringBuffer();
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();

        Window mWindow = mAlertDialog.getWindow();
        mWindow.setContentView(R.layout.layout_report_dialog);

        mTitle_Text = (TextView) mWindow.findViewById(R.id.title);

        mLayout1 = (LinearLayout) mWindow.findViewById(R.id.layout1);
        mLayout2 = (LinearLayout) mWindow.findViewById(R.id.layout2);
        mLayout3 = (LinearLayout) mWindow.findViewById(R.id.layout3);
        mLayout4 = (LinearLayout) mWindow.findViewById(R.id.layout4);
        mLayout5 = (LinearLayout) mWindow.findViewById(R.id.layout5);

        mImage1 = (ImageView) mWindow.findViewById(R.id.image1);
        mImage2 = (ImageView) mWindow.findViewById(R.id.image2);
        mImage3 = (ImageView) mWindow.findViewById(R.id.image3);
        mImage4 = (ImageView) mWindow.findViewById(R.id.image4);
        mImage5 = (ImageView) mWindow.findViewById(R.id.image5);

        // All check images start hidden, which marks every reason as unselected.
        mImage1.setVisibility(View.INVISIBLE);
        mImage2.setVisibility(View.INVISIBLE);
        mImage3.setVisibility(View.INVISIBLE);
        mImage4.setVisibility(View.INVISIBLE);
        mImage5.setVisibility(View.INVISIBLE);

        mSure_Btn = (Button) mWindow.findViewById(R.id.okbtn);
        mCancel_Btn = (Button) mWindow.findViewById(R.id.cancelbtn);

        addEventListener();
    }

    private void addEventListener() {
        // Only the five rows get this listener; the confirm and cancel buttons get theirs from the
        // setters.
        mLayout1.setOnClickListener(this);
        mLayout2.setOnClickListener(this);
        mLayout3.setOnClickListener(this);
        mLayout4.setOnClickListener(this);
        mLayout5.setOnClickListener(this);
    }

    public void setTitle(int resid) {
        mTitle_Text.setText(resid);
        mTitle_Text.setTextColor(mContext.getResources().getColor(
                R.color.color_normal_red));
    }

    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    public void setPositiveButton(final int resid,
                                  final View.OnClickListener listener) {

        mSure_Btn.setText(resid);
        mSure_Btn.setOnClickListener(listener);
    }

    public void setNegativeButton(final int resid,
                                  final View.OnClickListener listener) {

        mCancel_Btn.setText(resid);
        mCancel_Btn.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout1:
                // Deselect path: the token is replaced by a space and the ends are trimmed. For
                // example, removing "2," from "1,2,3," gives "1, 3,", while removing "1," from
                // "1,2," gives " 2," and then "2,".
                if (mImage1.getVisibility() == View.VISIBLE) {
                    String sbs = mSB.toString().replaceAll(mArrs[0], " ");
                    // A fresh buffer is built because the replacement was done on a String copy,
                    // not on the buffer itself.
                    mSB = new StringBuffer();
                    mSB.append(sbs.toString().trim());
                    mImage1.setVisibility(View.INVISIBLE);
                } else {
                    // The select path appends at the end, so the order of tokens follows the order
                    // of taps.
                    mSB.append(mArrs[0]);
                    mImage1.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.layout2:
                // Rows two to five repeat the same toggle, each with its own token and image.
                if (mImage2.getVisibility() == View.VISIBLE) {
                    String sbs = mSB.toString().replaceAll(mArrs[1], " ");
                    mSB = new StringBuffer();
                    mSB.append(sbs.toString().trim());
                    mImage2.setVisibility(View.INVISIBLE);
                } else {
                    mSB.append(mArrs[1]);
                    mImage2.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.layout3:
                if (mImage3.getVisibility() == View.VISIBLE) {
                    String sbs = mSB.toString().replaceAll(mArrs[2], " ");
                    mSB = new StringBuffer();
                    mSB.append(sbs.toString().trim());
                    mImage3.setVisibility(View.INVISIBLE);
                } else {
                    mSB.append(mArrs[2]);
                    mImage3.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.layout4:
                if (mImage4.getVisibility() == View.VISIBLE) {
                    String sbs = mSB.toString().replaceAll(mArrs[3], " ");
                    mSB = new StringBuffer();
                    mSB.append(sbs.toString().trim());
                    mImage4.setVisibility(View.INVISIBLE);
                } else {
                    mSB.append(mArrs[3]);
                    mImage4.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.layout5:
                if (mImage5.getVisibility() == View.VISIBLE) {
                    String sbs = mSB.toString().replaceAll(mArrs[4], " ");
                    mSB = new StringBuffer();
                    mSB.append(sbs.toString().trim());
                    mImage5.setVisibility(View.INVISIBLE);
                } else {
                    mSB.append(mArrs[4]);
                    mImage5.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    public String getEndData() {
        // Removes every space left by deselection, so "1, 3," becomes "1,3,". With nothing
        // selected it returns an empty string, and a trailing comma is kept.
        return mSB.toString().trim().replaceAll(" ", "");
    }
}
