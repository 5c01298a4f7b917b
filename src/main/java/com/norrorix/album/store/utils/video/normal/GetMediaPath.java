/*
 * Builds a relative video path: segment index 8 of the input is appended once for each "videos"
 * segment, then "/0.mp4"; null input gives null.
 */
package com.norrorix.album.store.utils.video.normal;

public class GetMediaPath {
	
	public static StringBuffer getMediaPath(String path) {
		if (path == null) {
			return null;
		}
		String[] str = path.split("/");
		StringBuffer media_path = new StringBuffer("recorder/temp/videos/");
		for (int i = 0; i < str.length; i++) {
			if (str[i].equals("videos")) {
				media_path.append(str[8]);
			}
		}
		media_path.append("/0.mp4");
		return media_path;
	}
	
}
