/*
 * Runs every submitted Runnable on one shared pool of five threads; further tasks wait in its
 * queue.
 */
package com.norrorix.album.store.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils
{
	private static ExecutorService mExecutor = Executors.newFixedThreadPool(5);

	public static void execute(Runnable runnable)
	{
		mExecutor.execute(runnable);
	}
}
