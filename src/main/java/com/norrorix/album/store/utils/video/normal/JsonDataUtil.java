/*
 * Reads and rewrites a set of JSON scene files on external storage, each named by appending an
 * index and ".so" to one fixed path. The index-0 file holds the "datas" array of background
 * entries, the "hvflag" orientation flag and "sceneindex". Files for index 1 and up hold
 * "videodatas" arrays of media items, and reEdit also reads a "datas" array from them. Each method
 * builds a path, reads the whole text through FileHelper and parses it with org.json. It then
 * queries fields, or changes them and writes the whole object back over the same file. No state is
 * kept in memory, so the files are the shared state: what one call writes is what the next call
 * reads.
 */
package com.norrorix.album.store.utils.video.normal;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.ChildSoInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.FileHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataUtil {

    //临时文件存放路径
    private static final String finalPath = "/9man/mcomics/recorder/temp/s";

    //获取是否是横屏   hvflag 判断横竖屏(1 横屏  0竖屏)
    public static int gethvflag() {
        // The index 0 is concatenated as a number, so this names the scene-0 file; other methods
        // put a loop counter or page index in the same spot to reach the per-scene files.
        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径

        String result = FileHelper.getIntance().readFile(file);

        // An unreadable file or a missing "hvflag" key only prints the stack trace, so s stays 0
        // and the caller sees the 0 (portrait) value.
        int s = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            s = jsonObject.getInt("hvflag");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * 查询用户所有背景
     */
    public static ArrayList<ChildSoInfo> updatebg(Context context, ArrayList<ChildSoInfo> arrayList) {
        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        // CACHE_FILE is the prefix for album-picked backgrounds (bgflag 1), which are looked up
        // under its "bgphoto/" folder.
        String CACHE_FILE = ConstansInfo.getCACHE_FILE(context);
        JSONObject jsonObject;//数据字符串转换
        try {
            jsonObject = new JSONObject(result);
            JSONArray bitArray = jsonObject.getJSONArray("datas");

            // Entries in "datas" match arrayList by position, so datas index i can only replace
            // list element i; entries whose bgflag is neither 1 nor 2 leave that element
            // unchanged.
            for (int i = 0; i < bitArray.length(); i++) {
                ChildSoInfo childSoInfo = new ChildSoInfo();
                try {
                    //bgflag 判断背景来源(0 本地选中  1 相册选中  2 基本选中)
                    if (bitArray.getJSONObject(i).getInt("bgflag") == 1) {
                        childSoInfo.fullbgface = "file://" + CACHE_FILE + "bgphoto/" + bitArray.getJSONObject(i).getString("bgimg");
                        // Remove then add at the same index replaces the element in place. If
                        // arrayList is shorter than datas, remove throws before add, and the inner
                        // catch skips just that entry while the loop goes on.
                        arrayList.remove(i);
                        arrayList.add(i, childSoInfo);
                    } else if (bitArray.getJSONObject(i).getInt("bgflag") == 2) {
                        // Built-in backgrounds (bgflag 2) take their prefix from Util.GetRightUrl1
                        // for the given relative folder, followed by the stored bgimg name.
                        childSoInfo.fullbgface = Util.GetRightUrl1("jmcomicv2/moban/bgimg/", context) + bitArray.getJSONObject(i).getString("bgimg");//基本背景
                        arrayList.remove(i);
                        arrayList.add(i, childSoInfo);
                    }
                } catch (Exception e) {

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list returned is the caller's own list, changed in place, not a copy.
        return arrayList;
    }

    /**
     * 查询用户个人背景
     */
    public static ArrayList<ChildSoInfo> selectbgphoto() {
        // A new list is built here with one entry per "datas" element, each pointing at the fixed
        // remote model folder plus that element's "bgface".
        ArrayList<ChildSoInfo> arrayList = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换
        try {
            jsonObject = new JSONObject(result);
            JSONArray bitArray = jsonObject.getJSONArray("datas");
            // If an element lacks "bgface", getString throws, the loop stops at the outer catch,
            // and the entries built before it are still returned.
            for (int i = 0; i < bitArray.length(); i++) {
                ChildSoInfo childSoInfo = new ChildSoInfo();
                childSoInfo.fullbgface = "http://img.album-demo.example/jmcomicv2/moban/model/" + bitArray.getJSONObject(i).getString("bgface");
                arrayList.add(childSoInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * 清空字段 删除个人背景
     */
    public static void deletebg() {
        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换
        try {
            jsonObject = new JSONObject(result);
            JSONArray bitArray = jsonObject.getJSONArray("datas");
            for (int i = 0; i < bitArray.length(); i++) {
                try {
                    // Each entry is reset to bgflag 0, the local choice. A failure on one entry is
                    // swallowed so the others are still reset.
                    bitArray.getJSONObject(i).put("bgflag", 0);
                    // In org.json, putting a null value removes the key, so "bgimg" is dropped
                    // from the entry rather than stored as JSON null.
                    bitArray.getJSONObject(i).put("bgimg", null);
                } catch (Exception e) {

                }
            }
            // All resets are written in a single rewrite after the loop; if parsing fails before
            // this point, the file is left untouched.
            FileHelper.getIntance().write(jsonObject.toString(), file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改字段 修改背景    j 标识是第几张背景  flag 写入 bgflag
     * bgflag 判断背景来源(0 本地选中  1 相册选中  2 基本选中)
     * bgimg 本地背景图片名称
     */
    public static void addbgphoto(int j, int flag, String path) {

        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换
        try {
            jsonObject = new JSONObject(result);
            JSONArray bitArray = jsonObject.getJSONArray("datas");
            // j is a zero-based index into "datas". An index outside the array throws
            // JSONException before the write, so the file is not changed.
            bitArray.getJSONObject(j).put("bgflag", flag);
            bitArray.getJSONObject(j).put("bgimg", path);
            FileHelper.getIntance().write(jsonObject.toString(), file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 替换覆盖原有数组
     */
    public static void copyPip(int mdianIndex, int endIndex) {
        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换
        try {
            jsonObject = new JSONObject(result);
            JSONArray bitArray = jsonObject.getJSONArray("datas");
            JSONArray temp = new JSONArray();
            // The first mdianIndex-1 entries are copied aside, removed from the head, and then
            // appended. This rotates the array left: datas [A,B,C,D,E] with mdianIndex 3 gives
            // temp [A,B], then [C,D,E], then [C,D,E,A,B].
            for (int i = 0; i < mdianIndex - 1; i++) {
                temp.put(i, bitArray.get(i));//填充覆盖起始点
            }
            for (int i = 0; i < mdianIndex - 1; i++) {
                // Each call drops the current head, so calling it mdianIndex-1 times at index 0
                // removes exactly the prefix copied into temp. It changes bitArray in place, and
                // jsonObject still holds that same array, which is what gets written.
                delJsonArray(0, bitArray);
            }
            int a = 0;
            // c is read after the removals, so the saved prefix goes directly after the remaining
            // tail. With mdianIndex 1 or less, no loop runs and the file is rewritten unchanged.
            int c = bitArray.length();
            int e = c + temp.length();
            for (int f = c; f < e; f++) {
                bitArray.put(f, temp.get(a++));//重新填充数据
            }

            FileHelper.getIntance().write(jsonObject.toString(), file);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 修改字段 修改下标    sceneindex 下标值
     */
    public static void updateSceneIndex(int endIndex, int sceneindex) {

        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换
        try {
            jsonObject = new JSONObject(result);

            // The stored value is the larger of the two: endIndex 5 with sceneindex 3 stores 5,
            // and sceneindex 7 stores 7. A tie stores endIndex, which is the same number.
            if (sceneindex <= endIndex) {
                jsonObject.put("sceneindex", endIndex);
            } else {
                jsonObject.put("sceneindex", sceneindex);
            }
            FileHelper.getIntance().write(jsonObject.toString(), file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 检索画中画位置
     */
    public static int selectPIPWhere(int sumIndex) {

        // Scene files 1..sumIndex are checked in order, and the first whose first "videodatas"
        // item has videotype 1 is returned. Unreadable or differently shaped files are skipped,
        // and 0 means none matched, which cannot clash with a found index because the scan starts
        // at 1.
        for (int i = 1; i <= sumIndex; i++) {
            File file = new File(Environment.getExternalStorageDirectory() + finalPath + i + ".so");//文件全路径
            String result = FileHelper.getIntance().readFile(file);
            JSONObject jsonObject;//数据字符串转换
            try {
                jsonObject = new JSONObject(result);
                JSONArray bitArray = jsonObject.getJSONArray("videodatas");
                if (bitArray.getJSONObject(0).getInt("videotype") == 1) {
                    return i;
                }
            } catch (Exception e) {
                continue;
            }
        }
        return 0;
    }

    /**
     * 当前第几页获取
     */
    public static int selectIndex() {
        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换
        // currentIndex stays 0 when the file or its "sceneindex" key cannot be read, and the
        // failure is silent.
        int currentIndex = 0;
        try {
            jsonObject = new JSONObject(result);
            currentIndex = jsonObject.getInt("sceneindex");
        } catch (Exception e) {

        }
        return currentIndex;
    }

    /**
     * 音乐拖动检索
     *
     */
    public static boolean copyJson(int childIndex, int midIndex) {
        boolean flag = false;
        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换
        try {
            jsonObject = new JSONObject(result);
            JSONArray bitArray = jsonObject.getJSONArray("datas");
            JSONArray anewArray = new JSONArray();

            // i is 1-based while array indexes are 0-based. The result is one element longer: a
            // copy of the zero-based midIndex element is inserted right after position childIndex.
            // For [A,B,C,D] with childIndex 2 and midIndex 3, the result is [A,B,D,C,D], so the
            // source element also stays where it was.
            for (int i = 1; i <= bitArray.length(); i++) {
                if (i < childIndex) {
                    anewArray.put(i - 1, bitArray.get(i - 1));//替换
                }
                // If childIndex is greater than the array length, this branch never runs and the
                // array is copied without an insert.
                if (i == childIndex) {
                    anewArray.put(i - 1, bitArray.get(i - 1));//替换
                    anewArray.put(i, bitArray.get(midIndex));//替换
                }
                if (i > childIndex) {
                    anewArray.put(i, bitArray.get(i - 1));//替换
                }
            }
            // The new array replaces "datas" wholesale, so other keys of the scene-0 object are
            // kept as they were.
            jsonObject.put("datas", anewArray);
            FileHelper.getIntance().write(jsonObject.toString(), file);
            // flag turns true only after the write call returns. A parse or index failure leaves
            // it false, and the file is not rewritten.
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 页数删除检索
     *
     */
    public static boolean deleteJson(int childIndex) {
        boolean flag = false;
        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换
        try {
            jsonObject = new JSONObject(result);
            JSONArray bitArray = jsonObject.getJSONArray("datas");
            JSONArray anewArray = new JSONArray();

            // Removes the element at zero-based childIndex and shifts the later ones left:
            // [A,B,C,D] with childIndex 1 gives [A,C,D]. The last i is skipped because i+1 falls
            // off the end. A childIndex at or past the length copies the array unchanged.
            for (int i = 0; i < bitArray.length(); i++) {
                if (i < childIndex) {
                    anewArray.put(i, bitArray.get(i));//填充
                }
                if (i >= childIndex) {
                    if (i + 1 < bitArray.length())
                        anewArray.put(i, bitArray.get(i + 1));//替换
                }
            }
            jsonObject.put("datas", anewArray);
            FileHelper.getIntance().write(jsonObject.toString(), file);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Returns one "times" value per scene-0 "datas" entry, in order. Any missing or non-numeric
     * value, or an unreadable file, returns null instead of a partial array.
     */
    public static double[] getBGtime() {

        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;
        double[] times;
        try {
            jsonObject = new JSONObject(result);
            times = new double[jsonObject.getJSONArray("datas").length()];
            if (jsonObject.getJSONArray("datas") != null) {
                for (int i = 0; i < jsonObject.getJSONArray("datas").length(); i++) {
                    times[i] = jsonObject.getJSONArray("datas").getJSONObject(i).getDouble("times");
                }
            }
        } catch (Exception ex) {
            times = null;
        }
        return times;
    }

    /**
     * Returns the number of "datas" entries in scene 0 and logs it. An unreadable file, or one
     * without "datas", gives 0 without a log line.
     */
    public static int getBGSize() {

        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;
        int times = 0;
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject.getJSONArray("datas") != null) {
                Log.i("输出信息", "" + jsonObject.getJSONArray("datas").length());
                times = jsonObject.getJSONArray("datas").length();
            }
        } catch (Exception ex) {

        }
        return times;
    }

    /**
     * Maps each "datas" entry to a ChildSoInfo whose fullbgface is the Util.GetRightUrl prefix for
     * the comics model folder plus its "bgface". Unlike selectbgphoto, any failure returns null
     * instead of the entries built so far.
     */
    public static ArrayList<ChildSoInfo> getBGImg(Context mContext) {

        ArrayList<ChildSoInfo> VideoList = new ArrayList<ChildSoInfo>();

        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject.getJSONArray("datas") != null) {
                JSONArray jsObjects = jsonObject.getJSONArray("datas");
                for (int i = 0; i < jsObjects.length(); i++) {
                    ChildSoInfo childSoInfo = new ChildSoInfo();
                    JSONObject obj = jsObjects.getJSONObject(i);
                    childSoInfo.fullbgface = Util.GetRightUrl("jmcomicv2/comics/moban/model/", mContext) + obj.getString("bgface");
                    VideoList.add(childSoInfo);
                }
            }
        } catch (Exception e) {
            VideoList = null;
        }
        return VideoList;
    }

    /**
     * Returns the first sceneindex elements of allEffecInfo, in their order.
     */
    public static ArrayList<ChildSoInfo> selectIndex(Context context, ArrayList<ChildSoInfo> allEffecInfo) {

        ArrayList<ChildSoInfo> childSoInfos = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 0 + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换

        try {
            jsonObject = new JSONObject(result);
            if (jsonObject.get("sceneindex") != null) {
                // sceneindex is read again on each pass, from the parsed object. If it exceeds the
                // size of allEffecInfo, get throws, the catch prints it, and the elements added so
                // far are returned. A missing key makes get throw, which gives an empty list.
                for (int i = 0; i < jsonObject.getInt("sceneindex"); i++) {
                    childSoInfos.add(allEffecInfo.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return childSoInfos;
    }

    /**
     * 画中画检索
     */
    public static boolean selectPIPSize(Context context, int endindex, int currenindex) {
        boolean size = false;
        // Only the file for currenindex is read here.
        File file = new File(Environment.getExternalStorageDirectory() + finalPath + currenindex + ".so");//文件全路径
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换

        try {
            jsonObject = new JSONObject(result);
            JSONArray bitArray = jsonObject.getJSONArray("videodatas");
            // size ends true if any "videodatas" item has videotype 1: the else branch keeps it
            // false until a match, and break stops it from being reset afterwards. An empty array
            // or a failure gives false.
            for (int i = 0; i < bitArray.length(); i++) {
                if (bitArray.getJSONObject(i).getInt("videotype") == 1) {
                    size = true;
                    break;
                } else {
                    size = false;
                }
            }
        } catch (Exception e) {
            size = false;
        }
        return size;
    }

    /**
     * 画中画检索
     */
    public static int selectPIPSize(int endindex) {

        int size = 0;
        // Counts files 1..endindex whose first "videodatas" item has videotype 1. Unlike
        // selectPIPWhere, one unreadable file resets the count to 0 and ends the scan: a match in
        // file 1 followed by a missing file 2 returns 0.
        for (int i = 1; i <= endindex; i++) {
            File file = new File(Environment.getExternalStorageDirectory() + finalPath + i + ".so");//文件全路径
            String result = FileHelper.getIntance().readFile(file);
            JSONObject jsonObject;//数据字符串转换
            try {
                jsonObject = new JSONObject(result);
                JSONArray bitArray = jsonObject.getJSONArray("videodatas");

                if (bitArray.getJSONObject(0).getInt("videotype") == 1) {
                    size++;
                }
            } catch (Exception e) {
                size = 0;
                break;
            }
        }
        return size;
    }

    /**
     * 背景音乐时间抽检
     */
    public static double[] selectJson(Context context, int endIndex, int indexScene) {
        File file;
        // The scene file is indexScene itself only when it equals a non-zero endIndex, and
        // indexScene+1 otherwise. With endIndex 4, indexScene 4 reads s4 and indexScene 2 reads
        // s3; indexScene 0 with endIndex 0 reads s1.
        if (indexScene == endIndex && indexScene != 0) {
            file = new File(Environment.getExternalStorageDirectory() + finalPath + indexScene + ".so");//文件全路径
        } else {
            file = new File(Environment.getExternalStorageDirectory() + finalPath + (indexScene + 1) + ".so");//文件全路径
        }
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换
        double[] ds;
        double[] temp;
        try {
            jsonObject = new JSONObject(result);
            JSONArray bitArray = jsonObject.getJSONArray("videodatas");
            // The first endIndex "videodatas" items are checked. The first one with videotype 1
            // makes the result the scene-0 background times from getBGtime, which can itself be
            // null. With no match the result is endIndex zeros. If the array has fewer than
            // endIndex items and none matched earlier, getJSONObject throws and null is returned.
            if (bitArray.length() != 0) {
                ds = new double[endIndex];
                for (int i = 0; i < endIndex; i++) {
                    if (bitArray.getJSONObject(i).getInt("videotype") == 1) {
                        temp = getBGtime();
                        ds = temp;
                        return ds;
                    }
                }
                return ds;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 在指定位置添音乐
     */
    public static void addJson(Context context, String filename, int i) {
        // This overload always edits scene file 1, whatever i is.
        File file = new File(Environment.getExternalStorageDirectory() + finalPath + 1 + ".so");//文件全路径

        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换
        try {
            jsonObject = new JSONObject(result);
            JSONArray bitArray = null;
            try {
                bitArray = jsonObject.getJSONArray("videodatas");
            } catch (Exception e) {

            }
            // A missing "videodatas" becomes an empty array, but getJSONObject(0) on it throws.
            // The catch then prints the error and nothing is written.
            if (bitArray == null) {
                bitArray = new JSONArray();
            }
            // Only the first item's filename changes. Putting it back at 0 stores the same object
            // that was already changed in place.
            JSONObject spareJsonpbject = bitArray.getJSONObject(0);
            spareJsonpbject.put("filename", filename);
            bitArray.put(0, spareJsonpbject);

            jsonObject.put("videodatas", bitArray);

            FileHelper.getIntance().write(jsonObject.toString(), file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     *  删除jsonArray
     *
     */
    public static void delJsonArray(int _indext, JSONArray jSONArray)
            throws NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException {
        // A negative index returns at once, and an index at or past the size is ignored.
        if (_indext < 0)
            return;
        // Removal goes through the private "values" list of JSONArray, found by reflection, so the
        // array shrinks in place for every holder of the reference. If that field does not exist,
        // NoSuchFieldException reaches the caller.
        Field valuesField = JSONArray.class.getDeclaredField("values");
        valuesField.setAccessible(true);
        List<java.lang.Object> values = (List<java.lang.Object>) valuesField
                .get(jSONArray);

        if (_indext < values.size()) {
            values.remove(_indext);
        }
    }

    //当前页删除音乐
    public static void delJson(int currentIndex) {
        File file;
        // Pages 0 and 1 share scene file 1; any other page uses its own file.
        if (currentIndex == 0 || currentIndex == 1) {
            file = new File(Environment.getExternalStorageDirectory() + finalPath + 1 + ".so");//文件全路径
        } else {
            file = new File(Environment.getExternalStorageDirectory() + finalPath + currentIndex + ".so");//文件全路径
        }
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换
        try {
            jsonObject = new JSONObject(result);
            JSONArray bitArray = jsonObject.getJSONArray("videodatas");
            // For pages 0 and 1, the checks run in order and the first that matches removes one
            // item: page 0 looks for a videotype 0 (fill) item and page 1 for a videotype 2 (dub)
            // item among the leading positions. Probing a position that does not exist throws, and
            // nothing is written.
            if (currentIndex == 0 || currentIndex == 1) {
                if (currentIndex == 0 && bitArray.getJSONObject(0).getInt("videotype") == 0) {//删除填充音乐
                    delJsonArray(0, bitArray);
                } else if (currentIndex == 1 && bitArray.getJSONObject(0).getInt("videotype") == 2) {//删除配音音乐
                    delJsonArray(0, bitArray);
                } else if (currentIndex == 0 && bitArray.getJSONObject(1).getInt("videotype") == 0) {//删除填充
                    delJsonArray(1, bitArray);
                } else if (currentIndex == 1 && bitArray.getJSONObject(1).getInt("videotype") == 2) {//删除配音
                    delJsonArray(1, bitArray);
                } else if (currentIndex == 0 && bitArray.getJSONObject(1).getInt("videotype") == 0) {//删除填充
                    delJsonArray(1, bitArray);
                } else if (currentIndex == 1 && bitArray.getJSONObject(1).getInt("videotype") == 2) {//删除配音
                    delJsonArray(2, bitArray);
                } else if (currentIndex == 0 && bitArray.getJSONObject(2).getInt("videotype") == 0) {//删除填充
                    delJsonArray(2, bitArray);
                } else if (currentIndex == 1 && bitArray.getJSONObject(2).getInt("videotype") == 2) {//删除配音
                    delJsonArray(2, bitArray);
                }
            } else {
                // Other pages keep their first item and only blank its filename.
                bitArray.getJSONObject(0).put("filename", "");
            }
            FileHelper.getIntance().write(jsonObject.toString(), file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    //添加音乐
    public static void addJson(Context context, String filename, int size, int currentIndex) {
        File file;
        // Pages 0 and 1 share scene file 1 here too, matching delJson.
        if (currentIndex == 0 || currentIndex == 1) {
            file = new File(Environment.getExternalStorageDirectory() + finalPath + 1 + ".so");//文件全路径
        } else {
            file = new File(Environment.getExternalStorageDirectory() + finalPath + currentIndex + ".so");//文件全路径
        }
        String result = FileHelper.getIntance().readFile(file);
        JSONObject jsonObject;//数据字符串转换
        try {
            jsonObject = new JSONObject(result);
            JSONArray bitArray = null;
            try {
                bitArray = jsonObject.getJSONArray("videodatas");
            } catch (Exception e) {

            }
            if (bitArray == null) {
                bitArray = new JSONArray();
            }
            JSONObject spareJsonpbject = null;
            try {
                // Pages 0 and 1 first try to reuse an item at position 1, then 2, with the
                // matching videotype (0 for page 0, 2 for page 1), changing only its filename.
                if (currentIndex == 0 || currentIndex == 1) {
                    if (currentIndex == 0) {
                        if (bitArray.getJSONObject(1).getInt("videotype") == 0) {//填充
                            spareJsonpbject = bitArray.getJSONObject(1);
                            spareJsonpbject.put("filename", filename);
                            bitArray.put(1, spareJsonpbject);

                        } else if (bitArray.getJSONObject(2).getInt("videotype") == 0) {//填充
                            spareJsonpbject = bitArray.getJSONObject(2);
                            spareJsonpbject.put("filename", filename);
                            bitArray.put(2, spareJsonpbject);
                        }
                    }
                    if (currentIndex == 1) {
                        if (bitArray.getJSONObject(1).getInt("videotype") == 2) {
                            spareJsonpbject = bitArray.getJSONObject(1);
                            spareJsonpbject.put("filename", filename);
                            bitArray.put(1, spareJsonpbject);
                        } else if (bitArray.getJSONObject(2).getInt("videotype") == 2) {
                            spareJsonpbject = bitArray.getJSONObject(2);
                            spareJsonpbject.put("filename", filename);
                            bitArray.put(2, spareJsonpbject);
                        }
                    }
                    jsonObject.put("videodatas", bitArray);
                }
                if (bitArray.length() == 1) {
                    spareJsonpbject = bitArray.getJSONObject(4);
                }
            } catch (Exception e) {
                // Any lookup failure, such as position 1 or 2 being absent, leaves spareJsonpbject
                // null, so a new item is built below. The same happens when neither position has
                // the matching type.
                spareJsonpbject = null;
            }
            // Pages past 1 always reach this point, so they always get a new item. It carries
            // fixed layout fields and videotype 0 for page 0, or 2 for any other page.
            if (spareJsonpbject == null) {
                spareJsonpbject = new JSONObject();
                spareJsonpbject.put("type", 20);//类型
                spareJsonpbject.put("imagetext", 0);//是否是文本
                if (currentIndex == 0) {
                    spareJsonpbject.put("videotype", 0);//填充

                } else {
                    spareJsonpbject.put("videotype", 2);//配音

                }
                spareJsonpbject.put("filename", filename);
                spareJsonpbject.put("iscanreplace", 0);
                spareJsonpbject.put("x", 789);
                spareJsonpbject.put("y", 350);
                spareJsonpbject.put("index", 30);
                spareJsonpbject.put("actime", 1.0);
                spareJsonpbject.put("dytime", -1.0);
                spareJsonpbject.put("x2", 789);
                spareJsonpbject.put("y2", 350);
                spareJsonpbject.put("width", 444);
                spareJsonpbject.put("height", 444);
                spareJsonpbject.put("visible", 1);
                spareJsonpbject.put("ac", "");
                // With one or two items, the index chosen equals the current length, so each of
                // these branches adds the new item at the end, just like the final plain put.
                if (currentIndex == 0 && bitArray.length() == 1) {
                    bitArray.put(1, spareJsonpbject);
                } else if (currentIndex == 0 && bitArray.length() == 2) {
                    bitArray.put(2, spareJsonpbject);

                } else if (currentIndex == 1 && bitArray.length() == 1) {
                    bitArray.put(1, spareJsonpbject);

                } else if (currentIndex == 1 && bitArray.length() == 2) {
                    bitArray.put(2, spareJsonpbject);

                } else {
                    bitArray.put(spareJsonpbject);
                }
                jsonObject.put("videodatas", bitArray);
            }
            // This one write covers both reusing an item and adding a new one, since both changed
            // the array held by jsonObject.
            FileHelper.getIntance().write(jsonObject.toString(), file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int reEdit(String imgPaths, int pageCount) {
        int currentNum = 0, startIndex = 0;
        // The comma-separated paths are handed out in order to each "datas" item with iscanreplace
        // 1 across scene files 1..pageCount, wrapping to the first path when the list runs out.
        String[] mImgPaths = imgPaths.split(",");
        boolean flag = false;
        for (int i = 1; i <= pageCount; i++) {
            File file = new File(Environment.getExternalStorageDirectory() + finalPath + i + ".so");//文件全路径
            String result = FileHelper.getIntance().readFile(file);
            JSONObject jsonObject;//数据字符串转换
            try {
                jsonObject = new JSONObject(result);
                JSONArray bitArray = jsonObject.getJSONArray("datas");
                for (int j = 0; j < bitArray.length(); j++) {
                    JSONObject piping = bitArray.getJSONObject(j);
                    // An item without "iscanreplace" throws and aborts this page before its write,
                    // so that file stays as it was. Paths handed out on that page before the
                    // failure are still counted as used.
                    if (piping.getInt("iscanreplace") == 1) {
                        piping.put("imagepath", mImgPaths[currentNum++]);
                    }
                    // 图片用完后从头循环使用
                    if (currentNum == mImgPaths.length) {
                        currentNum = 0;
                        flag = true;
                    }
                    // startIndex records the first page on which the path list ran out. Three
                    // paths over pages with two replaceable items each give path0 and path1 on
                    // page 1 and path2 on page 2, so 2 is returned. If the list never runs out, 0
                    // is returned.
                    if (flag && startIndex == 0) {//直接获得起始画中画
                        startIndex = i;
                    }
                }
                // Each page is rewritten right after its own items are filled, so earlier pages
                // stay updated even if a later page fails.
                FileHelper.getIntance().write(jsonObject.toString(), file);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return startIndex;
    }
}
