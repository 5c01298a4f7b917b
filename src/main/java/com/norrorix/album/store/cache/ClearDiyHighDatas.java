package com.norrorix.album.store.cache;

import android.content.Context;

import com.norrorix.album.store.utils.fileutil.FileStorageXML;

public class ClearDiyHighDatas {

	/**
	 * 清除全部的数据
	 * @param mContext
	 */
	public void clean(Context mContext){
		// All keys below are in the "DiyMV" file except "backfrom"; nowscenename is reset to
		// "allscene", diy_sceneposition to -1, the rest to 0 or empty.
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "nowscenename", "allscene");
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "whichActivity", 0);
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "touchswidget", 0);
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "diy_download", "");
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "diy_indexsofile", "");
		// This key lives in "diyPic", not "DiyMV".
		FileStorageXML.saveXmlFile(mContext, "diyPic", "backfrom", 0);
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "diy_indexno", 0);
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "touchswidget", "");
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "diy_scenename", "");
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "diy_sceneposition", -1);
	}
}
