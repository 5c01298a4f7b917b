/*
 * Helper whose one method always throws IllegalArgumentException with the given message.
 */
package com.norrorix.album.store.utils.okhttp.utils;

public class Exceptions {
	public static void illegalArgument(String msg) {
		throw new IllegalArgumentException(msg);
	}
}
