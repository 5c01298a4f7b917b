/*
 * Turns an exception into its stack trace text and appends timestamped lines to exception.txt
 * under the external storage directory. The single instance is created eagerly. writeFile is
 * synchronized, so calls from several threads append one whole line at a time.
 */
package com.norrorix.album.store.utils.exception;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.os.Environment;

import com.norrorix.album.store.bean.ConstansInfo;

/**
 * 把异常信息追加到SD卡应用目录(/9man/mcomics/)下的exception.txt
 */
public class ExceptionOutPut {

	private static ExceptionOutPut mInstance = new ExceptionOutPut();

	public static ExceptionOutPut getInstance() {
		return mInstance;
	}

	/** 异常的堆栈文字 **/
	public String output(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public synchronized void writeFile(String message) {
		FileWriter writer = null;
		try {
			// true opens the file for append, so earlier entries are kept. The folder is not
			// created here, and an IOException is only printed.
			writer = new FileWriter(Environment.getExternalStorageDirectory().getPath() + ConstansInfo.COMIC_FILE2 + "exception.txt", true);
			// Each entry is one line of the form "yyyy-MM-dd HH:mm:ss message", ended with CRLF.
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message + "\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
