/*
 * Writes playback settings for the Cocos2d-x scene into its local storage, "jsb.sqlite" with table
 * "data". Each batch opens the store first and closes it after. setParams derives values from the
 * comic and a flag: flags 2 and 6 select local preview from "recorder/temp/" keyed by the comic's
 * indexno. Other flags point both image paths at the comic's recorder path for online play. Flag 6
 * also blanks the title and introduction and turns the play effect on.
 */
package com.norrorix.album.store.utils.display;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class DisplayParamsHelper {
    public static DisplayParamsHelper intance;

    public final static DisplayParamsHelper getIntance() {
        return intance == null ? new DisplayParamsHelper()
                : intance;
    }

    public void setParams(String PREPATH, String COMIC_FILE, Comic comic, int flag) {
        // init must come before any setItem, and destory ends the batch. Both methods keep this
        // pairing.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("prepath", PREPATH);
        Cocos2dxLocalStorage.setItem("islocalplay", "0");
        Cocos2dxLocalStorage.setItem("replaceimagespath", (flag == 2 || flag == 6) ? "recorder/temp/" : comic.recorderpath);
        Cocos2dxLocalStorage.setItem("currecordid", (flag == 2 || flag == 6) ? "" + comic.indexno : "");
        Cocos2dxLocalStorage.setItem("localpreview", (flag == 2 || flag == 6) ? "1" : "");
        Cocos2dxLocalStorage.setItem("onlinerecorderpath", (flag == 2 || flag == 6) ? ""
                : comic.recorderpath);
        Cocos2dxLocalStorage.setItem("sourcepath", "");
        Cocos2dxLocalStorage.setItem("downloadurl", comic.downloadurl);
        Cocos2dxLocalStorage.setItem("chapterid", String.valueOf(comic.chapterid));
        Cocos2dxLocalStorage.setItem("scenepath", COMIC_FILE);
        // Version 1 selects "9manold.o" with isscenediy "0"; any other version selects "9man.o"
        // with "2".
        Cocos2dxLocalStorage.setItem("isscenediy", comic.version == 1 ? "0" : "2");
        Cocos2dxLocalStorage.setItem("configfile", comic.version == 1 ? "9manold.o" : "9man.o");
        Cocos2dxLocalStorage.setItem("imagesroot", comic.imagesroot);

        // User-facing text is passed through encodeURLComponentForJs before storing, so the scene
        // script receives it encoded.
        Cocos2dxLocalStorage.setItem("diytitle", StartDiyHighActivityUtils
                .getInstant().encodeURLComponentForJs(flag == 6 ? "" : comic.title));
        Cocos2dxLocalStorage.setItem("introduction", StartDiyHighActivityUtils
                .getInstant().encodeURLComponentForJs(flag == 6 ? "" : comic.sharecontent));
        Cocos2dxLocalStorage.setItem("songname", StartDiyHighActivityUtils
                .getInstant().encodeURLComponentForJs(comic.songname));
        Cocos2dxLocalStorage.setItem("ycname", StartDiyHighActivityUtils
                .getInstant().encodeURLComponentForJs(comic.ycname));
        Cocos2dxLocalStorage.setItem("fcname", StartDiyHighActivityUtils
                .getInstant().encodeURLComponentForJs(comic.fcname));
        Cocos2dxLocalStorage.setItem("playeffect", flag == 6 ? "1" : "0");
        // The download effect is always reset to "0" here. setPlayEffectAndDownLoadEffect can
        // override both values afterwards.
        Cocos2dxLocalStorage.setItem("downloadeffect", "0");
        Cocos2dxLocalStorage.destory();
    }

    public void setPlayEffectAndDownLoadEffect(int playeffect, int downloadeffect) {
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        // Values are stored as decimal strings, so 1 becomes "1".
        Cocos2dxLocalStorage.setItem("playeffect", String.valueOf(playeffect));
        Cocos2dxLocalStorage.setItem("downloadeffect", String.valueOf(downloadeffect));
        Cocos2dxLocalStorage.destory();
    }

}
