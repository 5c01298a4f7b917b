/*
 * Runs on its own thread to prepare the working copy of a scene's effect files. It copies the
 * style file or files and the sound selection file into the temp-temp folder and has createSOso
 * build the scene configuration. Only if that succeeds does it rewrite the image path of each
 * replaceable item in the copied files to a folder for its scene. The caller's handler gets -30000
 * when createSOso fails and 30001 with the scene name in every case, so 30001 always follows
 * -30000.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookAllTempFile extends Thread{
    private Handler handler;
    private String scenename;
    private String mTEMP_STYLE_FILE;
    private String mTEMP_TEMP_FILE;
    private String mTEMP_FILE;
    private String mTEMP_BG_FILE;
    private String mCOMIC_FILE;
    private Context context;

    public LookAllTempFile(Handler mHandler,Context context, String scenename){
        this.handler = mHandler;
        this.context =context;
        this.scenename = scenename;
        mTEMP_STYLE_FILE = ConstansInfo.getTEMP_STYLE_FILE(context);
        mTEMP_TEMP_FILE = ConstansInfo.getTEMP_TEMP_FILE(context);
        mTEMP_FILE = ConstansInfo.getTEMP_FILE(context);
        mTEMP_BG_FILE = ConstansInfo.getTEMP_BG_FILE(context);
        mCOMIC_FILE =ConstansInfo.getCOMIC_FILE(context);
    }
    @Override
    public void run() {
        // setNewPath works on the files copied by createTempFile, so it runs only after that
        // returns true.
        if(createTempFile()){
            setNewPath();
        }else{
            handler.sendEmptyMessage(-30000);
        }
        Message msg2 = new Message();
        msg2.obj = scenename;
        msg2.what = 30001;
        handler.sendMessage(msg2);
    }

    //创建特效文件的选中还原文件
    private boolean createTempFile() {
        //场景文件
        if("".equals(scenename)){
            // When the scene name is empty, the whole style directory is
            // copied. Otherwise only s<scenename>.so is copied, renamed s1.so.
            FileHelper.getIntance().copy(mTEMP_STYLE_FILE,mTEMP_TEMP_FILE);
        }else {
            // For example, scenename "2" copies s2.so to s1.so in the temp-temp folder.
            FileHelper.getIntance().copyFile(mTEMP_STYLE_FILE + "s" + scenename + ".so", mTEMP_TEMP_FILE + "s1.so");
        }
        FileHelper.getIntance().copyFile(mTEMP_FILE +"modifysoundarray.so",mTEMP_TEMP_FILE +"modifysoundarray.so");//音频选择文件
        //场景配置文件
        String indexsofile = FileStorageXML.readXmlFile(context,"DiyMV","diy_indexsofile","");
        // The return value of createSOso alone decides success, because the copy calls above
        // report nothing.
        return StartDiyHighActivityUtils.getInstant().createSOso(indexsofile,context,mTEMP_TEMP_FILE,scenename,mTEMP_FILE,mTEMP_BG_FILE,mTEMP_STYLE_FILE,mCOMIC_FILE);
    }

    /***
     * 以下所有的代码主要用于修改选中的特效的数据结构中的路径信息
     */
    private void setNewPath() {
        ArrayList<String> mlist = new ArrayList<String>();
        mlist = DiyHelper.getIntance().getlocialFileName(mTEMP_TEMP_FILE);

        for(int i = 0; i < mlist.size(); i++){
            String name = mlist.get(i);
            String scenetype = "";
            // s0.so is left as copied and is never rewritten.
            if(!name.equals("s0.so")){
                String s = FileStorageSD.readSDcardFile(mTEMP_TEMP_FILE + name);
                JSONObject jsb = null;
                try {
                    jsb = new JSONObject(s);
                    JSONArray jArray = jsb.getJSONArray("datas");
                    String containimagePath = "recorder/temp/images1/";
                    for (int j = 0; j < jArray.length(); j++) {
                        JSONObject object = jArray.getJSONObject(j);
                        //可替换图判断
                        int iscanreplace = 0;
                        String picpath = "";
                        try{
                            // A missing or non-integer iscanreplace counts as 0, and the item
                            // keeps its path.
                            iscanreplace = object.getInt("iscanreplace");
                        }catch (Exception e){
                            iscanreplace =0;
                        }
                        if(iscanreplace == 1){
                            try{
                                picpath = object.getString("imagepath");
                            }catch (Exception e){
                                //不存在imagepath时取空路径
                                picpath = "";
                            }
                            if(!picpath.equals("")){
                                if("".equals(scenename)){
                                    scenetype = getscenename(name);
                                    // The reference comparison holds because getscenename returns
                                    // its "" literal when it finds no scene letter; such items are
                                    // skipped and keep their path.
                                    if(scenetype == ""){
                                        continue;
                                    }
                                    // For example, file s3.so with imagepath p.png becomes
                                    // recorder/temp/images1/3/p.png; with scenename "2", every
                                    // file uses folder 2 instead.
                                    picpath = containimagePath + scenetype +"/"+ picpath;
                                }else{
                                    picpath = containimagePath + scenename +"/"+ picpath;
                                }
                                object.put("imagepath", picpath);
                            }
                        }
                    }
                    // The file is written back even when no path changed, and a parse failure
                    // leaves it untouched.
                    s = jsb.toString();
                    FileStorageSD.saveFileString(mTEMP_TEMP_FILE + name, s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private String getscenename(String name) {
        String scenename ="";
        // The dot is escaped because split takes a regular expression.
        String [] scene = name.split("\\.");
        if(scene.length != 0){
            name = scene[0];
            // Only a two-character stem gives a result: "s3.so" gives "3", while "s12.so" gives
            // "".
            if(name.length() == 2){
                scenename = String.valueOf(name.charAt(1));
            }
        }
        return scenename;
    }

}
