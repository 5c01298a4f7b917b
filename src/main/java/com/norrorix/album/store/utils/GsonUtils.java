/*
 * Serializes objects to JSON and parses JSON back into a given class, using one shared Gson
 * instance.
 */
package com.norrorix.album.store.utils;

import com.google.gson.Gson;

/**
 * 对象与JSON字符串互转
 */
public class GsonUtils {

	private static Gson mGson = new Gson();

	public static String toJson(Object object) {
		return mGson.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> classOfT) {
		return mGson.fromJson(json, classOfT);
	}
}
