/*
 * Chooses which confirmations to show before a DIY work is packaged, then runs the packaging on a
 * background thread. dialogShow first checks for a sound file in the temp folder; without it, the
 * user must confirm uploading without music, and confirming leads to isjustone. Both paths then
 * count the entries in the style folder: exactly one asks for another confirmation, and any other
 * count starts packaging at once. Packaging reads a stored index, calls createSOso with the folder
 * paths and sends its Boolean result to the caller's handler with what 1001; cancelling a prompt
 * sends nothing.
 */
package com.norrorix.album.store.myui.diy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

import java.util.ArrayList;

public class UpLoadSureDialog {

    private Handler handler;
    /**
     * The activity hosts every prompt, supplies the folder paths and is passed to the packaging
     * and stored-value reads.
     */
    private Activity intance;
    private String mTEMP_FILE;
    private String mTEMP_STYLE_FILE;
    private String mTEMP_BG_FILE;
    private String mCOMIC_FILE;
    private String scenename;

    public UpLoadSureDialog(Handler handler, Activity intance, String scenename) {
        super();
        this.handler = handler;
        this.intance = intance;
        this.scenename = scenename;
        // The four paths are resolved once here and reused by every later call.
        mTEMP_FILE = ConstansInfo.getTEMP_FILE(intance);
        mTEMP_STYLE_FILE =ConstansInfo.getTEMP_STYLE_FILE(intance);
        mTEMP_BG_FILE = ConstansInfo.getTEMP_BG_FILE(intance);
        mCOMIC_FILE = ConstansInfo.getCOMIC_FILE(intance);
    }


    //上传作品的时候提示
    public void dialogShow() {
        // Whether the work has music depends only on isLocial for modifysoundarray.so in the temp
        // folder.
        boolean isAudio = StartDiyHighActivityUtils.getInstant().isLocial(mTEMP_FILE + "modifysoundarray.so");
        if (!isAudio) {
            final NormalDialog normalDialog = new NormalDialog(intance);
            normalDialog.setTitle(R.string.jm_prompt_tips_str);
            normalDialog.setMessage("你当前的作品还没有添加音乐，点'音乐'可以添加音乐，是否确定上传？");
            normalDialog.setCanceledOnTouchOutside(false);
            normalDialog.setPositiveButton(R.string.jm_sure_str,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            normalDialog.dismiss();
                            // Confirming goes on to the page check in isjustone, so a work with no
                            // music and one page asks twice before packaging.
                            isjustone();
                        }
                    });
            normalDialog.setNegativeButton(R.string.jm_cancel_str,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            normalDialog.dismiss();
                        }
                    });
        } else {
            ArrayList<String> list = new ArrayList<String>();
            // A count of 1 asks for confirmation; 0, 2 or more go straight to packaging.
            list = DiyHelper.getIntance().getlocialFile(mTEMP_STYLE_FILE);
            if (list.size() == 1) {
                final NormalDialog normalDialog = new NormalDialog(intance);
                normalDialog.setMessage("你当前的作品只做了第一页，点“下一页”可以继续制作第2页，是否确定上传？");
                normalDialog.setTitle(R.string.jm_prompt_tips_str);
                normalDialog.setCanceledOnTouchOutside(false);
                normalDialog.setPositiveButton(R.string.jm_sure_str,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                normalDialog.dismiss();
                                // Packaging runs on a new thread, so the caller gets the result
                                // only through handler, on that handler's looper thread.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // Reads the stored index from DiyMV under diy_indexsofile,
                                        // passing "" as the fallback argument.
                                        String STORY_NUM = FileStorageXML.readXmlFile(
                                                intance, "DiyMV", "diy_indexsofile", "");
                                        // The style folder path is passed twice, as the third and
                                        // seventh arguments.
                                        Boolean isOk = StartDiyHighActivityUtils
                                                .getInstant().createSOso(STORY_NUM,
                                                        intance,
                                                        mTEMP_STYLE_FILE,
                                                        scenename,
                                                        mTEMP_FILE,
                                                        mTEMP_BG_FILE,
                                                        mTEMP_STYLE_FILE,
                                                        mCOMIC_FILE);
                                        // what 1001 marks the packaging result, and obj carries
                                        // the Boolean that createSOso returned.
                                        Message msg = new Message();
                                        msg.what = 1001;
                                        msg.obj = isOk;
                                        handler.sendMessage(msg);
                                    };
                                }.start();
                            }
                        });
                normalDialog.setNegativeButton(R.string.jm_cancel_str,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling only closes the prompt; no message reaches handler.
                                normalDialog.dismiss();
                            }
                        });
            } else {
                // With music present and not exactly one entry, packaging starts without any
                // prompt.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String STORY_NUM = FileStorageXML.readXmlFile(
                                intance, "DiyMV", "diy_indexsofile", "");
                        Boolean isOk = StartDiyHighActivityUtils.getInstant()
                                .createSOso(STORY_NUM, intance,
                                        mTEMP_STYLE_FILE, scenename,
                                        mTEMP_FILE, mTEMP_BG_FILE,
                                        mTEMP_STYLE_FILE, mCOMIC_FILE);
                        Message msg = new Message();
                        msg.what = 1001;
                        msg.obj = isOk;
                        handler.sendMessage(msg);
                    };
                }.start();
            }
        }
    }

    /**
     * Repeats the page check and packaging of dialogShow's music-present branch; it runs only
     * after the no-music prompt has been confirmed.
     */
    private void isjustone() {
        ArrayList<String> list = new ArrayList<String>();
        list = DiyHelper.getIntance().getlocialFile(mTEMP_STYLE_FILE);
        // For example, three entries skip this prompt, while one entry asks whether to upload a
        // single page.
        if (list.size() == 1) {
            final NormalDialog normalDialog = new NormalDialog(intance);
            normalDialog.setTitle(R.string.jm_prompt_tips_str);
            normalDialog.setMessage("你当前的作品只做了第一页，点“下一页”可以继续制作第2页，是否确定上传？");
            normalDialog.setCanceledOnTouchOutside(false);
            normalDialog.setPositiveButton(R.string.jm_sure_str,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            normalDialog.dismiss();
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    String STORY_NUM = FileStorageXML.readXmlFile(
                                            intance, "DiyMV", "diy_indexsofile", "");
                                    Boolean isOk = StartDiyHighActivityUtils
                                            .getInstant().createSOso(STORY_NUM,
                                                    intance,
                                                    mTEMP_STYLE_FILE,
                                                    scenename,
                                                    mTEMP_FILE,
                                                    mTEMP_BG_FILE,
                                                    mTEMP_STYLE_FILE,
                                                    mCOMIC_FILE);
                                    Message msg = new Message();
                                    msg.what = 1001;
                                    msg.obj = isOk;
                                    handler.sendMessage(msg);
                                };
                            }.start();
                        }
                    });
            normalDialog.setNegativeButton(R.string.jm_cancel_str,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling here ends the flow after both prompts, and the handler
                            // gets no message.
                            normalDialog.dismiss();
                        }
                    });
        } else {

            // With more or fewer than one entry, packaging starts at once and reports through
            // handler the same way.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String STORY_NUM = FileStorageXML.readXmlFile(
                            intance, "DiyMV", "diy_indexsofile", "");
                    Boolean isOk = StartDiyHighActivityUtils.getInstant()
                            .createSOso(STORY_NUM, intance,
                                    mTEMP_STYLE_FILE, scenename,
                                    mTEMP_FILE, mTEMP_BG_FILE,
                                    mTEMP_STYLE_FILE, mCOMIC_FILE);
                    Message msg = new Message();
                    msg.what = 1001;
                    msg.obj = isOk;
                    handler.sendMessage(msg);
                };
            }.start();

        }
    }
}
