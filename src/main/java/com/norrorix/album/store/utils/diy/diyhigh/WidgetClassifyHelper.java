/*
 * Supplies the DIY editor with category lists and widget lists built from server JSON or from a
 * fixed local table. It also reads and edits JSON index files and folders on storage. The parsing
 * methods append to the list the caller passes and return that same list. They stop at the first
 * JSON error, keeping the entries already added. getInstent lazily creates one shared instance,
 * and the class holds no other state.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import android.content.Context;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diyhigh.WidgetClassifyInfo;
import com.norrorix.album.store.bean.diyhigh.WidgetInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetClassifyHelper {
	/**
	 * Shared instance created on the first getInstent call.
	 */
	public static WidgetClassifyHelper instent;
	public static WidgetClassifyHelper getInstent(){
		if(instent==null)
			instent =new WidgetClassifyHelper();
		return instent;
	}
	/**
	 * 根据定义的json 解析获取的数据 生成List<WidgetClassifyInfo>
	 * */
	public ArrayList<WidgetClassifyInfo> analysisWidgetClassifyJson(String message,ArrayList<WidgetClassifyInfo> mdata){
		// The favourites entry (maintype 3, type 0) is added before parsing, so it is present even
		// when message cannot be parsed.
		WidgetClassifyInfo mInfo1 =new WidgetClassifyInfo();
		mInfo1.miantype= 3;
		mInfo1.type= 0;
		mInfo1.name="收藏";
		mdata.add(mInfo1);
			try {
				// Expects {"data":[{"maintype","type","name"},...]}; an element lacking any of
				// these keys ends the loop with the earlier elements kept.
				JSONArray mArray = new JSONObject(message).getJSONArray("data");
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject jsb = mArray.getJSONObject(i);
					WidgetClassifyInfo mInfo =new WidgetClassifyInfo();
					mInfo.miantype= jsb.getInt("maintype");
					mInfo.type= jsb.getInt("type");
					mInfo.name=jsb.getString("name");
					mdata.add(mInfo);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}		
		return mdata;
	}
	/**
	 * 本地卡通数据分类、
	 * @return
	 */
	public ArrayList<WidgetClassifyInfo> locialCartoomData(){
		// Fixed categories, all with maintype 3; type values run 0 to 4 and then 8 to 12, so 5 to
		// 7 are not offered.
		ArrayList<WidgetClassifyInfo> datas = new ArrayList<WidgetClassifyInfo>();
		WidgetClassifyInfo info0 = new WidgetClassifyInfo();
		info0.miantype = 3;
		info0.name="收藏";
		info0.type=0;
		datas.add(info0);
		WidgetClassifyInfo info1 = new WidgetClassifyInfo();
		info1.miantype = 3;
		info1.name="节日";
		info1.type=1;
		datas.add(info1);
		WidgetClassifyInfo info2 = new WidgetClassifyInfo();
		info2.name="爱情";
		info2.type=2;
		info2.miantype = 3;
		datas.add(info2);
		WidgetClassifyInfo info3 = new WidgetClassifyInfo();
		info3.name="卡通";
		info3.type=3;
		info3.miantype = 3;
		datas.add(info3);
		WidgetClassifyInfo info4 = new WidgetClassifyInfo();
		info4.name="搞笑";
		info4.type=4;
		info4.miantype = 3;
		datas.add(info4);
		WidgetClassifyInfo info5 = new WidgetClassifyInfo();
		info5.name="装饰";
		info5.type=8;
		info5.miantype = 3;
		datas.add(info5);
		WidgetClassifyInfo info6 = new WidgetClassifyInfo();
		info6.name="心情";
		info6.type=9;
		info6.miantype = 3;
		datas.add(info6);
		WidgetClassifyInfo info7 = new WidgetClassifyInfo();
		info7.name="创意";
		info7.type=10;
		info7.miantype = 3;
		datas.add(info7);
		WidgetClassifyInfo info8 = new WidgetClassifyInfo();
		info8.name="表情";
		info8.type=11;
		info8.miantype = 3;
		datas.add(info8);
		WidgetClassifyInfo info9 = new WidgetClassifyInfo();
		info9.name="生日";
		info9.type=12;
		info9.miantype = 3;
		datas.add(info9);
		return datas;
	}
	/**
	 * 根据定义的json 解析获取的数据 生成List<Info>
	 * */
	public ArrayList<WidgetInfo> analysisWidgetJson(String json,int maintype,ArrayList<WidgetInfo> list,Context mContext){
			try {
				JSONArray mArray = new JSONObject(json).getJSONArray("data");
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject jsb = mArray.getJSONObject(i);
					WidgetInfo info = new WidgetInfo();
					// Every key read here is required: one missing key throws, and the remaining
					// elements are skipped.
					info.id = jsb.getInt("id");
					info.offsetx = jsb.getInt("offsetx");
					info.offsety = jsb.getInt("offsety");
					info.price = jsb.getInt("price");
					info.stype = jsb.getInt("stype");
					info.textheight = jsb.getInt("textheight");
					info.textwidth = jsb.getInt("textwidth");
					info.type = jsb.getInt("type");
					info.addtime = jsb.getString("addtime");
					info.faceimage = jsb.getString("faceimage");
					info.path = jsb.getString("path");
					
					try{
						info.preurl = jsb.getString("preurl");
					}catch(Exception e){
						// Only preurl is optional; without it the prefix comes from
						// Util.GetRightUrl for the template path.
						info.preurl = Util.GetRightUrl("jmcomicv2/comics/moban/", mContext);
					}
					
					// With maintype 3, preurl "P/", faceimage "f.png" and path "z.zip", imgpath is
					// "P/unit/mlabel/f.png" and zippath is "P/z.zip". Types 1 and 2 use preurl
					// plus path, and type 4 uses unit/elabel/. Any other maintype leaves both
					// paths unset.
					if (maintype == 3) {
						info.imgpath = info.preurl + "unit/mlabel/"+info.faceimage;
						info.zippath = info.preurl + info.path;

					} else if(maintype==2||maintype==1){
						info.imgpath = info.preurl +info.path;
											}else if(maintype==4){
						info.imgpath = info.preurl+"unit/elabel/"+info.faceimage;
						
					}
					list.add(info);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return list;
	}
	/**
	 * 得到本地卡通数据
	 * @return 卡通目录
	 */
	public ArrayList<String> getLocialCartoon(Context mContext){
		ArrayList<String> list = new ArrayList<String>();
		// Subfolders of unit/mlabel/ under the comic folder are kept only when isLocial accepts
		// their data.so file.
		String path = ConstansInfo.getCOMIC_FILE(mContext) + "unit/mlabel/";
		ArrayList<String> foldername = new ArrayList<String>();
		foldername = DiyHelper.getIntance().getlocialDir(path);
		for(int i = 0 ; i<foldername.size();i++){
			if(StartDiyHighActivityUtils.getInstant().isLocial(path+foldername.get(i)+"/data.so")){
				list.add(foldername.get(i));
			}
		}
		return list;
	}
	/**
	 * 得到本地创意小文件
	 * @param path 小贴纸的路径
	 * @return not blank 小贴纸路径  blank 获取错误
	 */
	public ArrayList<String> getLocialWidget(String path){
		ArrayList<String> list = new ArrayList<String>();
		String so = FileStorageSD.readSDcardFile(path);
		if(so!=""){
			try {
				// The file is read as {"datas":[...]}, and each element is returned as text
				// through getString.
				JSONArray mArray = new JSONObject(so).getJSONArray("datas");
				for (int i = 0; i < mArray.length(); i++) {
					list.add(mArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				}
		}
		return list;
	}
	/**
	 * 得到本地创意小动画
	 * @param message
	 * @return
	 */
	public String getLocialPath(String message){
		String path = "";
		try {
			path  = new JSONObject(message).getString("mypath");
		} catch (JSONException e) {
		}
		return path;
	}
	/**
	 * 删除一个创意小文件
	 * @param path 文件地址
	 * @param name 插件名称
	 * @return true 删除成功
	 */
	public boolean delWidget(String path,String name){
		// Becomes false only when a JSONException occurs while parsing or rebuilding the file.
		boolean result = true;
		String so = FileStorageSD.readSDcardFile(path);
		if(so!=""){
			try {
				/**首先读取原来文件转成jsonobject */
				JSONObject json =new JSONObject(so);
				JSONArray mArray = json.getJSONArray("datas");
				/**新建一个jsonarray来存储要删除之后的数据 */
				JSONArray newArray = new JSONArray();
				System.out.println("mArray.length = "+ mArray.length());
				int j = 0;
				for (int i = 0; i < mArray.length(); i++) {
					// Each element is parsed from its string form and compared by its mypath
					// value. Every match is removed, so for mypaths a, b, a and name a, only b
					// remains.
					JSONObject jsb = new JSONObject(mArray.getString(i));
					/**判断接下来数据，如果name不等于要删除的数据就添加到新数据中 */
					String mypath =jsb.getString("mypath");
					if(!mypath.equals(name)){
						// j keeps the new array dense, with no gaps where removed entries were.
						newArray.put(j, jsb);
						j++;
					}
				}
				json.put("datas", newArray);
				System.out.println("newArray.length = "+ json.getJSONArray("datas").length());
				/**将新的jsonobject转成string写入文件 */
				so = json.toString();
				// The whole file is overwritten with the filtered object; any other top-level keys
				// are kept.
				FileStorageSD.saveFileString(path, so);
			} catch (JSONException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}
	/**
	 * 得到本地 plist 文件
	 * @param PLIST_FILE 地址
	 * @return list<string> 定义好的数据
	 */
	public ArrayList<String> getLocialPlist(String PLIST_FILE){
		ArrayList<String> list = new ArrayList<String>();
		File f = new File(PLIST_FILE);
		// Creates the folder when it is missing; the null check below covers a listFiles failure.
		if (!f.exists())
			f.mkdirs();
		File[] filelist = f.listFiles();
		for(int i=0;filelist!=null&&i<filelist.length;i++){
			if(filelist[i].isFile()){
				// Keeps only regular files for which getFileName with the regex "\\." yields "so".
				// For each, it adds the value getFilePath returns for the absolute path.
				if(StartDiyHighActivityUtils.getInstant().getFileName(filelist[i].getName(), "\\.").equals("so")){
					String pic = StartDiyHighActivityUtils.getInstant().getFilePath(filelist[i].getAbsolutePath(), "\\.");
					
					list.add(pic);
				}
			}
		}
		return list;
	}

}
