/*
 * Holds two stateless string helpers behind a lazily created, unsynchronised singleton. ToDBC
 * converts full-width characters to half-width, and chuliMusic builds a song caption from the song
 * name, original singer and cover singer.
 */
package com.norrorix.album.store.utils.diy;

public class HomeComicHelper {
    public static HomeComicHelper intance;

    public HomeComicHelper() {

    }

    public static HomeComicHelper getIntance() {
        if (null == intance) {
            intance = new HomeComicHelper();
        }
        return intance;
    }

    //全角转半角
    public String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space, 12288, becomes an ASCII space.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Full-width 65281 to 65374 shift down by 65248 to ASCII 33 to 126. For example, 65313
            // becomes 65.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    public String chuliMusic(String songname, String ycname, String fcname) {
        String msg = "";
        String text1 = ">原唱:";
        String text2 = ">翻唱:";
        // Null arguments throw here. An original singer containing "<unknown>" counts as absent.
        if (ycname.contains("<unknown>")) {
            ycname = "";
        }
        // An empty song name gives "", whatever the singers. With song "S", no original singer and
        // cover "F", the result is "S" + text2 + "F".
        if (songname.length() == 0) {
            msg = "";
        } else if (ycname.length() == 0 && fcname.length() != 0) {
            msg = songname + text2 + fcname;
        } else if (ycname.length() != 0 && fcname.length() == 0) {
            msg = songname + text1 + ycname;
        } else if (ycname.length() == 0 && fcname.length() == 0) {
            msg = songname;
        } else if (ycname.length() != 0 && fcname.length() != 0) {
            msg = songname + text1 + ycname + text2 + fcname;
        }
        return msg;
    }
}
