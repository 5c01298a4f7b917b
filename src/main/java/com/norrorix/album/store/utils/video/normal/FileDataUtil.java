/*
 * Moves, swaps and copies numbered text files kept in one folder on external storage, and reads
 * any file as UTF-8 text. Each path-taking method puts the shared base path in front of its
 * argument and moves whole-file strings through FileHelper. copyPip uses copyFile to rotate a
 * numbered sequence.
 */
package com.norrorix.album.store.utils.video.normal;

import android.os.Environment;

import com.norrorix.album.store.utils.fileutil.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileDataUtil {

	/**
	 * Arguments are appended with no separator, so "1.so" resolves to the external storage root
	 * plus /9man/mcomics/recorder/temp/s1.so.
	 */
	private final static String finalPath = "/9man/mcomics/recorder/temp/s";
	/**
	 * 删除文件
	 */
	public static boolean deleteFile(String filePath){
		File file = new File(Environment.getExternalStorageDirectory()+finalPath+filePath);
		// Returns false without deleting when the path is missing or is a directory.
		if (file.isFile() && file.exists()) {
			return file.delete();
		}else{
			return false;
		}
	}
	
	/**
	 * 重命名文件
	 */
	public static boolean renameFile(String oldFilePath,String newFilePath){
		File file = new File(Environment.getExternalStorageDirectory()+finalPath+oldFilePath);
		return file.renameTo(new File(Environment.getExternalStorageDirectory()+finalPath+newFilePath));
	}
	
	/**
	 * 文件数据拷贝
	 */
	public static void copyFile(String filePath,String newFilePath){
		File oldfile = new File(Environment.getExternalStorageDirectory()+finalPath+filePath);
		String content = FileHelper.getIntance().readFile(oldfile);
		File newfile= new File(Environment.getExternalStorageDirectory()+finalPath+newFilePath);
		FileHelper.getIntance().write(content, newfile);
	}
	
	/**
	 * 文件数据拷贝
	 */
	public static void copyPip(int sum,int picSize){
		// Files 1..sum-1 are held in memory first because the next loop overwrites them; sum must
		// be at least 1 or creating the array throws.
		String[] fileString = new String[sum-1];
		int n = 1;
		for(int i = 1;i<sum;i++){
			File file = new File(Environment.getExternalStorageDirectory()+finalPath+i+".so");
			String content = FileHelper.getIntance().readFile(file);
			fileString[i-1] = content;
		}
		// Example sum=3, picSize=5: 3.so, 4.so and 5.so are copied to 1.so, 2.so and 3.so, leaving
		// n=4.
		for(int j = sum;j <= picSize;j++){
			copyFile(j+".so", n+".so");
			n++;
		}
		// The saved originals then fill 4.so and 5.so, so the sequence is rotated to start at the
		// old file numbered sum.
		for(int j = 0;j<fileString.length;j++){
			File file = new File(Environment.getExternalStorageDirectory()+finalPath+n+".so");
			FileHelper.getIntance().write(fileString[j].toString(), file);
			n++;
		}
	}
	
	/**
	 * 文件数据交换
	 */
	public static void copyPipFile(String beforefilePath,String afterfilePath){
		File beforefile = new File(Environment.getExternalStorageDirectory()+finalPath+beforefilePath);
		File afterfile= new File(Environment.getExternalStorageDirectory()+finalPath+afterfilePath);
		// Both contents are read before either write, which is what lets the two files swap.
		String beforefilestring = FileHelper.getIntance().readFile(beforefile);
		String afterfilestring = FileHelper.getIntance().readFile(afterfile);
		FileHelper.getIntance().write(beforefilestring, afterfile);
		FileHelper.getIntance().write(afterfilestring, beforefile);
	}
	
	/**
	 * 获取字符串
	 */
	public static String readFile(String path) {
		String str = "";
		FileInputStream inputstream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		try {
			inputstream = new FileInputStream(path);
			inputStreamReader = new InputStreamReader(inputstream, "utf-8");
			reader = new BufferedReader(inputStreamReader);

			String line = "";
			while ((line = reader.readLine()) != null) {
				// Each line gets "\r\n", so the original line endings become CRLF and non-empty
				// output always ends with one.
				str = str + line + "\r\n";
			}
		} catch (Exception e) {
			// Any failure, including a missing file, yields an empty string rather than partial
			// content.
			str = "";
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
				if (inputstream != null) {
					inputstream.close();
				}
			} catch (IOException e) {
				str = "";
			}
		}
		return str;
	}
	
}
