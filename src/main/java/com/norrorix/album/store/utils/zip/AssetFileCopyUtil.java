package com.norrorix.album.store.utils.zip;

import android.content.Context;
import android.content.res.AssetManager;

import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * assets中  需要copy文件的类
 */
public class AssetFileCopyUtil {

	/**
	 *  assets中  文件的拷贝
	 *
	 *  参数1 type 拷贝出来的文件是否需要进行删除，    2 需要     1 暂时不需要删除
	 *
	 */
	public void fileCopy(Context context, int type, int versionCode, String versionName) {
		String mZipName = "assets.zip";
		// The zip is written into this directory and unpacked there, so dirPath needs a trailing
		// separator for zip_path to land inside it.
		String dirPath = ConstansInfo.getCOMIC_FILE(context);
		String zip_path = dirPath + mZipName;
		AssetManager am = context.getResources().getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			DiyData.getIntance().insertStringData(context,"versionso","1");
			// 判断路径文件夹是否存在，不存在创建
			File dirFile = new File(dirPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			in = am.open(mZipName);
			File outFile = new File(zip_path);
			// Any earlier copy is removed so the asset is written fresh.
			if (outFile.exists()) {
				outFile.delete();
			}
			out = new FileOutputStream(outFile);
			byte[] buff = new byte[1024];
			int n = 0;
			while ((n = in.read(buff)) > 0) {
				out.write(buff, 0, n);
			}
			in.close();
			out.close();
			File file = new File(zip_path);
			// Versions are stored only when the copy produced bytes and the unpack succeeded. An
			// IOException earlier or a failed unpack skips them, so the next startup check copies
			// again.
			// Type 2 makes UnZipper delete the zip after a successful unpack.
			if (file.length() > 0 && new UnZipper().unZip(zip_path, dirPath, type)) {
				DiyData.getIntance().insertIntegerData(context,"versionCode",versionCode);
				DiyData.getIntance().insertStringData(context,"versionName",versionName);
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			PhotoFileCopyUtils.closeQuietly(in);
			PhotoFileCopyUtils.closeQuietly(out);
		}
	}

}
