/*
 * Places a recorded video into a scene. mediaMessageInit clears the stored video for a scene
 * position and seat type. getOBJ turns a VideoInfo into a JSON widget description and also saves
 * it through FileStorageXML. getVideoThumbnail grabs a frame as a Bitmap, and getAddedVideo lists
 * the videotype values already in a scene's saved data file. getInstant hands out a lazily created
 * shared instance.
 */
package com.norrorix.album.store.utils.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.db.video.VideoDao;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoHighHelper {
    public static VideoHighHelper instant = null;

    public static VideoHighHelper getInstant() {
        if (instant == null) {
            instant = new VideoHighHelper();
        }
        return instant;
    }

    /**
     * When a row exists and its file name is non-empty, the temp file is deleted through
     * FileHelper and the database row removed; otherwise nothing happens.
     */
    public void mediaMessageInit(Context context, int sceneposition, int seattype) {
        VideoInfo mInfo = new VideoInfo();
        mInfo = VideoDao.getInstan(context).getVideoByScenePosition(sceneposition, seattype);
        if (mInfo != null) {
            if (!mInfo.mVideoFileName.equals("")) {
                FileHelper.getIntance().deleteTemp(mInfo.mVideoFileName);
                VideoDao.getInstan(context).deleteVideoByScenePostionAndSeatType(sceneposition, seattype);
            }
        }
    }

    public JSONObject getOBJ(Context mContext, VideoInfo mInfo, int location, int width, int height) {
        final String TEMP_VIDEO = "VIDEO";
        JSONObject obj = null;
        String videoMessage = "";

        Map<String, Object> map = new HashMap<>();

        String twidth, theight, videotemp, myvideo;
        videotemp = mInfo.mVideoFace;
        myvideo = mInfo.mVideoFileName;
        map = DiyHelper.getIntance().getDiskBitmapSingle(videotemp);
        // twidth and theight come from the cover image map only when both its heightmap and
        // widthtmap entries exist; otherwise the given width and height are used as strings.
        if (map.get("heightmap") != null && map.get("widthtmap") != null) {
            twidth = (String) map.get("widthtmap");
            theight = (String) map.get("heightmap");
        } else {
            twidth = String.valueOf(width);
            theight = String.valueOf(height);
        }
        try {
            obj = new JSONObject();
            obj.put("version", 2);
            obj.put("type", 20);
            obj.put("imagetext", 0);
            obj.put("videotype", location);
            // Both paths point into the same folder under recorder/temp/videos/, one at the clip
            // 0.mp4 and one at the image 1.png.
            obj.put("filename", getRelativePath(myvideo, "/0.mp4"));
            obj.put("mypath", getRelativePath(myvideo, "/1.png"));
            obj.put("iscanreplace", 0);
            obj.put("x", 320);
            obj.put("y", 430);
            obj.put("actime", 0);
            obj.put("dytime", -1);
            // Sizes under 480 wide are enlarged by half, and width alone decides whether height is
            // scaled: 250x334 becomes 375.0x501.0, while 640x480 stays unchanged.
            obj.put("width", width < 480 ? width * 1.5 : width);
            obj.put("height", width < 480 ? height * 1.5 : height);
            obj.put("twidth", twidth);
            obj.put("theight", theight);
            obj.put("visible", 1);
            obj.put("scale", 0.89);
            obj.put("myadd", 1);
            obj.put("myvisible", 1);
            obj.put("ac", "");
            videoMessage = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is kept under key newWidget in the VIDEO store; if a put failed, an empty
        // string is saved while the partly filled object is still returned.
        FileStorageXML.saveXmlFile(mContext, TEMP_VIDEO, "newWidget", videoMessage);
        return obj;
    }

    /**
     * 获取相对路径
     *
     * @param path   路径
     * @param suffix 文件后缀
     */
    public String getRelativePath(String path, String suffix) {
        // The piece that getFileName extracts from path with "/" as separator goes between the
        // fixed prefix and the suffix, so a piece "abc" with "/1.png" yields
        // "recorder/temp/videos/abc/1.png".
        String videorecordertemp = StartDiyHighActivityUtils.getInstant().getFileName(path, "/");
        return "recorder/temp/videos/" + videorecordertemp + suffix;
    }

    /*
     * 获取视频缩略图
     *
     */
    public Bitmap getVideoThumbnail(String videopath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // getFrameAtTime without a time picks a representative frame; any failure leaves
            // bitmap null.
            retriever.setDataSource(videopath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            // This catch must follow the IllegalArgumentException one, because that type is a
            // subclass of RuntimeException and the reverse order does not compile.
            ex.printStackTrace();
        } finally {
            try {
                // Runs in every case, so the retriever is released even after a failure.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /*
     * 获取已经添加的视频
     * */
    public ArrayList<Integer> getAddedVideo(String TEMP_STYLE_FILE, int scenename) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // The file name is the prefix, "s", the scene number and ".so", so scene 3 reads prefix +
        // "s3.so"; empty content yields an empty list.
        String so = FileStorageSD.readSDcardFile(TEMP_STYLE_FILE + "s" + scenename + ".so");
        if (!so.equals("")) {
            JSONObject object = null;
            try {
                object = new JSONObject(so);
                JSONArray mArray;
                try {
                    // A missing videodatas array means no videos, so the empty list is returned.
                    mArray = object.getJSONArray("videodatas");
                } catch (Exception e) {
                    return list;
                }
                for (int i = 0; i < mArray.length(); i++) {
                    JSONObject jsonObject = mArray.getJSONObject(i);
                    int videotype;
                    try {
                        // Entries without an integer videotype are skipped and duplicates are
                        // kept; malformed JSON returns whatever was collected before the error.
                        videotype = jsonObject.getInt("videotype");
                        list.add(videotype);
                    } catch (Exception e) {

                    }
                }
            } catch (JSONException e1) {
            }

        }
        return list;
    }
}
