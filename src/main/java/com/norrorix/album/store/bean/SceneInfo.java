/*
 * Serializable record of one scene. It holds an id, name and image, a choose flag, data file
 * names, online, recorder and download url strings, and the ints upuid, hvflag and tplhvflag, plus
 * an old name and id.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class SceneInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int sceneid;

	public String scenename;

	public String sceneimage;

	public int sceneischoose;

	public String datafile;

	public String comicdatafile;

	public String onlineurl_v;

	public String onlineurl;

	public String onlinerecorderpath;

	public String downloadurl;

	public String imgurl;
	
	public int upuid;
	
	public int hvflag;
	
	public int tplhvflag;
	
	public String oldcomicname;
	
	public int oldcpid;

}
