/*
 * Timer task that reads items from the Cocos2d-x local storage on each run and, when "spriteObj3"
 * holds a value, posts message 211 carrying that value, "img" and the from tag.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class MyTimerTask extends TimerTask {
    private Handler handler;
    private int from =0;//主要是判断是从哪里调用到的
    public MyTimerTask(int from, Handler mhandler){
        this.from =from;
        this.handler =mhandler;
    }
    @Override
    public void run() {
        // The storage is initialised on every run before it is read.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        String set1 =Cocos2dxLocalStorage.getItem("spriteObj3");
        String img=Cocos2dxLocalStorage.getItem("img");
        Map<String,String> map =new HashMap<String, String>();
        map.put("spriteObj3",set1);

        map.put("img",img);
        // from is stored as a string because the map holds only strings.
        map.put("from",""+from);
        // A null or empty value sends nothing for this run.
        if(set1 != null && set1.length() != 0) {
            Message message = new Message();
            message.what = 211;
            message.obj = map;
            handler.sendMessage(message);
        }
    }
}
