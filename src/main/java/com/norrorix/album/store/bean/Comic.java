/*
 * Carries one work's metadata as public serializable fields: cover, share, template, song,
 * recording, author profile and file data. Each getter and setter pair reads or writes one public
 * field with no checks, so direct field access and the accessor have the same effect. The three
 * lists and the nested AdvertisementInfo are created with each object, so writing a Comic to an
 * ObjectOutputStream also writes them and everything they hold.
 */
package com.norrorix.album.store.bean;

import com.norrorix.album.store.bean.diy.FatherSoInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class Comic implements Serializable {
	
	
	/**
	 * Kept at 1, so streams written before fields were added still read. On such a read, field
	 * initializers are skipped: missing Strings and lists come back null, not empty.
	 */
	private static final long serialVersionUID = 1L;
	
    /**
     * String fields start as empty text and int fields at zero, so a new Comic reads zero for
     * every status flag until a caller assigns one.
     */
    public  String  title = "";
	public  int comictype;
	public  String sharecontent = "";
	public  String fullcoverimg = "";
	public  String smallfullcoverimg = "";
	public  int templateid;
	public  int markid;
	public  int indexno;
	public  int chapterid;
	public  int uid;
	public  String shareurl = "";
	public  int coverimgwidth;
	public  int coverimgheight;
	public  String addtime = "";
	public int cpublic;
	public  String taglabel = "";
	public  int supportcount; 
	public	int commentcount;
	public	 int lrceditstatus;
	public	 int fansstatus;
	public	 int concernstatus;
	public	 int supportstatus;
	public	 String songname = "";
	public	 String ycname = "";
	public	 String fcname = "";
	public	 String songfilename = "";
	public	 int hvflag;
	public	 int version;
	public	 String recorderpath = "";
	public	 String downloadurl = "";
	public	 String imagesroot = "";
	public	 int templateCategory;//模板类型，标识模板的临时分类
	public  int tplclass;//解锁模板状态： 0 -未付款   1 - 已付款
	public  int authorized;//授权状态： 0 -未授权    1 - 已授权	
	public  int price;
	public String  indexsofile = "";
	public  String sofile = "";
	public int videotime;
	public int width;
	public int height;
	public  int  soCount;//非0表示为高模可adaptive版
	public  int templateTimes;//模板可重复编辑的次数
	public String  templateTimesArrs = "";//对应templateTimes中的多个索引
	
	//导出的相关信息
	 public int fromType;
	 
	 //多版本数据
	 public  int scrollx;
	 public  int scrolly;
	 
	 
	 //对好友的信息
	 public String username = "";
	 public String  laddress = "";
	 public String avatarimgurl = "";
	 public int male;
	 
	 public int isobserver;
	 //偏好切换的标记
	 public int mSoType;
	 //间隔和正常的索引
	 public int  mViewIndex;
	 
	 public int isregular;
	/**
	 * Exposes the private constant so callers can read the stream version directly.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}


	/**
	 * Every accessor from here on has one shape. The getter returns the public field and the
	 * setter assigns it, with no range or null checks, so a write through either path is seen by
	 * both.
	 */
	public int getComictype() {
		return comictype;
	}


	public void setComictype(int comictype) {
		this.comictype = comictype;
	}


	public int getMarkid() {
		return markid;
	}


	public void setMarkid(int markid) {
		this.markid = markid;
	}


	public int getUid() {
		return uid;
	}


	public void setUid(int uid) {
		this.uid = uid;
	}


	public String getTitle() {
		return title;
	}


	/**
	 * Accepts null, after which getTitle returns null instead of the empty default; every String
	 * setter in this class behaves the same way.
	 */
	public void setTitle(String title) {
		this.title = title;
	}


	public String getSharecontent() {
		return sharecontent;
	}


	public void setSharecontent(String sharecontent) {
		this.sharecontent = sharecontent;
	}


	public String getFullcoverimg() {
		return fullcoverimg;
	}


	public void setFullcoverimg(String fullcoverimg) {
		this.fullcoverimg = fullcoverimg;
	}


	public String getSmallfullcoverimg() {
		return smallfullcoverimg;
	}


	public void setSmallfullcoverimg(String smallfullcoverimg) {
		this.smallfullcoverimg = smallfullcoverimg;
	}


	public int getTemplateid() {
		return templateid;
	}


	public void setTemplateid(int templateid) {
		this.templateid = templateid;
	}


	public int getIndexno() {
		return indexno;
	}


	public void setIndexno(int indexno) {
		this.indexno = indexno;
	}


	public int getChapterid() {
		return chapterid;
	}


	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}


	public String getShareurl() {
		return shareurl;
	}


	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}


	public int getCoverimgwidth() {
		return coverimgwidth;
	}


	public void setCoverimgwidth(int coverimgwidth) {
		this.coverimgwidth = coverimgwidth;
	}


	public int getCoverimgheight() {
		return coverimgheight;
	}


	public void setCoverimgheight(int coverimgheight) {
		this.coverimgheight = coverimgheight;
	}


	public String getAddtime() {
		return addtime;
	}


	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	
	public String getTaglabel() {
		return taglabel;
	}


	public void setTaglabel(String taglabel) {
		this.taglabel = taglabel;
	}


	public String getSongname() {
		return songname;
	}


	public void setSongname(String songname) {
		this.songname = songname;
	}


	public String getYcname() {
		return ycname;
	}


	public void setYcname(String ycname) {
		this.ycname = ycname;
	}


	public String getFcname() {
		return fcname;
	}


	public void setFcname(String fcname) {
		this.fcname = fcname;
	}


	public String getSongfilename() {
		return songfilename;
	}


	public void setSongfilename(String songfilename) {
		this.songfilename = songfilename;
	}


	public int getLrceditstatus() {
		return lrceditstatus;
	}


	public void setLrceditstatus(int lrceditstatus) {
		this.lrceditstatus = lrceditstatus;
	}


	public int getSupportcount() {
		return supportcount;
	}


	/**
	 * No bound is enforced, so negative or out-of-step counts are stored exactly as given.
	 */
	public void setSupportcount(int supportcount) {
		this.supportcount = supportcount;
	}


	public int getCommentcount() {
		return commentcount;
	}


	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}


	public int getCpublic() {
		return cpublic;
	}


	public void setCpublic(int cpublic) {
		this.cpublic = cpublic;
	}


	public int getFansstatus() {
		return fansstatus;
	}


	public void setFansstatus(int fansstatus) {
		this.fansstatus = fansstatus;
	}


	public int getConcernstatus() {
		return concernstatus;
	}


	public void setConcernstatus(int concernstatus) {
		this.concernstatus = concernstatus;
	}


	public int getSupportstatus() {
		return supportstatus;
	}


	public void setSupportstatus(int supportstatus) {
		this.supportstatus = supportstatus;
	}



	public int getHvflag() {
		return hvflag;
	}


	public void setHvflag(int hvflag) {
		this.hvflag = hvflag;
	}


	public int getVersion() {
		return version;
	}


	public void setVersion(int version) {
		this.version = version;
	}


	public String getRecorderpath() {
		return recorderpath;
	}


	public void setRecorderpath(String recorderpath) {
		this.recorderpath = recorderpath;
	}


	public String getDownloadurl() {
		return downloadurl;
	}


	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}


	public String getImagesroot() {
		return imagesroot;
	}


	public void setImagesroot(String imagesroot) {
		this.imagesroot = imagesroot;
	}


	public int getTplclass() {
		return tplclass;
	}


	public void setTplclass(int tplclass) {
		this.tplclass = tplclass;
	}


	public int getAuthorized() {
		return authorized;
	}


	public void setAuthorized(int authorized) {
		this.authorized = authorized;
	}


	public int getPrice() {
		return price;
	}


	public void setPrice(int price) {
		this.price = price;
	}


	public String getIndexsofile() {
		return indexsofile;
	}


	public void setIndexsofile(String indexsofile) {
		this.indexsofile = indexsofile;
	}


	public String getSofile() {
		return sofile;
	}


	public void setSofile(String sofile) {
		this.sofile = sofile;
	}


	public int getSoCount() {
		return soCount;
	}


	public void setSoCount(int soCount) {
		this.soCount = soCount;
	}


	public int getTemplateTimes() {
		return templateTimes;
	}


	public void setTemplateTimes(int templateTimes) {
		this.templateTimes = templateTimes;
	}


	public String getTemplateTimesArrs() {
		return templateTimesArrs;
	}


	/**
	 * templateTimes and templateTimesArrs are set independently; nothing here keeps the count and
	 * the index string in step.
	 */
	public void setTemplateTimesArrs(String templateTimesArrs) {
		this.templateTimesArrs = templateTimesArrs;
	}


	public int getTemplateCategory() {
		return templateCategory;
	}


	public void setTemplateCategory(int templateCategory) {
		this.templateCategory = templateCategory;
	}



	

	public int getVideotime() {
		return videotime;
	}


	public void setVideotime(int videotime) {
		this.videotime = videotime;
	}


	public int getWidth() {
		return width;
	}


	public void setWidth(int width) {
		this.width = width;
	}


	public int getHeight() {
		return height;
	}


	public void setHeight(int height) {
		this.height = height;
	}



	public int getScrollx() {
		return scrollx;
	}


	public void setScrollx(int scrollx) {
		this.scrollx = scrollx;
	}


	public int getScrolly() {
		return scrolly;
	}


	public void setScrolly(int scrolly) {
		this.scrolly = scrolly;
	}


	public int getmSoType() {
		return mSoType;
	}


	public void setmSoType(int mSoType) {
		this.mSoType = mSoType;
	}


	public int getmViewIndex() {
		return mViewIndex;
	}


	public void setmViewIndex(int mViewIndex) {
		this.mViewIndex = mViewIndex;
	}


	public String getUsername() {
		return username;
	}


	public void setUsername(String username) {
		this.username = username;
	}


	public String getLaddress() {
		return laddress;
	}


	public void setLaddress(String laddress) {
		this.laddress = laddress;
	}


	public String getAvatarimgurl() {
		return avatarimgurl;
	}


	public void setAvatarimgurl(String avatarimgurl) {
		this.avatarimgurl = avatarimgurl;
	}


	public int getMale() {
		return male;
	}


	public void setMale(int male) {
		this.male = male;
	}


	public int getIsobserver() {
		return isobserver;
	}


	public void setIsobserver(int isobserver) {
		this.isobserver = isobserver;
	}




	/**
	 * Returns the live list, not a copy, so adding to or clearing the result changes this Comic's
	 * own list.
	 */
	public ArrayList<ConcernCircleCommentInfo> getCommentList() {
		return commentList;
	}


	/**
	 * Stores the caller's list itself, so later changes by either side are shared. Passing null
	 * makes getCommentList return null.
	 */
	public void setCommentList(ArrayList<ConcernCircleCommentInfo> commentList) {
		this.commentList = commentList;
	}


	public ArrayList<PraInfo> getPraList() {
		return praList;
	}


	public void setPraList(ArrayList<PraInfo> praList) {
		this.praList = praList;
	}


	/**
	 * Follows the same sharing rule as the comment list: the returned and stored list is one
	 * object.
	 */
	public ArrayList<FatherSoInfo> getFatherList() {
		return fatherList;
	}


	public void setFatherList(ArrayList<FatherSoInfo> fatherList) {
		this.fatherList = fatherList;
	}


	/**
	 * Returns the AdvertisementInfo built with this Comic unless a setter has replaced it, so it
	 * is non-null on a freshly constructed object.
	 */
	public AdvertisementInfo getmAdvertisementInfo() {
		return mAdvertisementInfo;
	}


	/**
	 * Replaces the nested object by reference and accepts null.
	 */
	public void setmAdvertisementInfo(AdvertisementInfo mAdvertisementInfo) {
		this.mAdvertisementInfo = mAdvertisementInfo;
	}


	public String getPhotopath() {
		return photopath;
	}


	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public String getSecondpath() {
		return secondpath;
	}


	public void setSecondpath(String secondpath) {
		this.secondpath = secondpath;
	}


	public String getFilename() {
		return filename;
	}


	public void setFilename(String filename) {
		this.filename = filename;
	}


	public String getVediourl() {
		return vediourl;
	}


	public void setVediourl(String vediourl) {
		this.vediourl = vediourl;
	}


	public String getFilepath() {
		return filepath;
	}


	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}


	public long getVedioSize() {
		return vedioSize;
	}


	public void setVedioSize(long vedioSize) {
		this.vedioSize = vedioSize;
	}


	public long getCompleteSize() {
		return completeSize;
	}


	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}


	public int getProValue() {
		return proValue;
	}


	public void setProValue(int proValue) {
		this.proValue = proValue;
	}


	public int getIsregular() {
		return isregular;
	}


	public void setIsregular(int isregular) {
		this.isregular = isregular;
	}


	public int getFromType() {
		return fromType;
	}


	public void setFromType(int fromType) {
		this.fromType = fromType;
	}


	public int getmStatus() {
		return mStatus;
	}


	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}


	public int getTimelinecount() {
		return timelinecount;
	}


	public void setTimelinecount(int timelinecount) {
		this.timelinecount = timelinecount;
	}


	/**
	 * Created with each Comic, so these getters return non-null until a setter replaces them.
	 * Serializing a Comic also serializes every element, so each ConcernCircleCommentInfo, PraInfo and
	 * FatherSoInfo must be serializable or writeObject throws NotSerializableException.
	 */
	public ArrayList<ConcernCircleCommentInfo> commentList = new ArrayList<ConcernCircleCommentInfo>();
	 public ArrayList<PraInfo> praList = new ArrayList<PraInfo>();
	 public ArrayList<FatherSoInfo> fatherList = new ArrayList<FatherSoInfo>();
	 /**
	  * Declared after the accessors, yet like every field here it exists from construction. Source
	  * position only fixes the order in which initializers run.
	  */
	 public int timelinecount;
	 /**
	  * These are declared several to a line and have no getters or setters, so they are reached
	  * only as public fields. The Strings all start empty.
	  */
	 public String fullheadimg = "", column2 = "", datafile = "", comicdatafile = "", toponlineurl = "", toponlineurl_v = "", type = "";
	 /**
	  * These ints also have no accessors and start at zero.
	  */
	 public int cid, oldcpid, relative, sex, timepointcount, topcpid, tplhvflag, updateuid, ismvortime, islineorpoint;
	 /**
	  * A new AdvertisementInfo is created per Comic, so each object owns its advertisement data
	  * unless setmAdvertisementInfo shares one.
	  */
	 public AdvertisementInfo mAdvertisementInfo = new AdvertisementInfo();


	 public String photopath = "";
	 public String message = "";

	 public String secondpath = "";
	 public String filename = "";
	 public String vediourl = "";
	 public String filepath = "";
	 /**
	  * vedioSize and completeSize are longs, so values above 2,147,483,647 fit; proValue and
	  * mStatus stay ints.
	  */
	 public long vedioSize;
	 public long completeSize;
	 public int proValue;
	 public int mStatus;
	
}
