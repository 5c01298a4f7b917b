/*
 * Copies all bytes from one stream to another in 1 KB chunks until read returns -1; the caller
 * opens and closes both streams.
 */
package com.norrorix.album.store.cache;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/** 把输入流全部写入输出流, 不关闭流 **/
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			int count;
			while ((count = is.read(bytes, 0, buffer_size)) != -1) {
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failure is printed and rethrown unchecked, so the output may hold a partial copy.
			throw new RuntimeException(ex);
		}
	}
}
