package com.norrorix.album.store.msg;

import java.util.HashMap;

public class ThreadManager {
	
	private static ThreadManager instance=null;
	
	private HashMap<String, DLThread> tmap;

	private ThreadManager() {
		tmap=new HashMap<String, DLThread>();
	}

	public synchronized static ThreadManager getInstantce() {
		if (null == instance) {
			instance = new ThreadManager();
		}
		return instance;
	}

	public synchronized void removeThreadByKey(String url) {
		tmap.remove(url);
	}

	public synchronized void addThread(String url, DLThread dlthread) {
		tmap.put(url, dlthread);
	}
	
	public boolean isExist(String md5){
		return tmap.containsKey(md5);
	}
	
	public DLThread getThreadByKey(String md5){
		return tmap.get(md5);
	}
	
}
