/*
 * The outer class has no members of its own. All values live in the nested DataBean, one instance
 * per template, with private fields behind plain getters and setters. An unset field reads as ""
 * or 0, not null, unless a setter stored null.
 */
package com.norrorix.album.store.bean;

/**
 * 专题(合作)模板列表的数据, 每个模板为一个DataBean
 */
public class SpecialTemplateInfo {

	/**
	 * Static nested, so a DataBean can be created without an outer SpecialTemplateInfo instance.
	 */
	public static class DataBean {
		/**
		 * Every String field starts as "", so getters return "" until a setter runs.
		 */
		private String tplclass = "";
		private String hvflag = "";
		private String indexsofile = "";
		private String datafile = "";
		private String templateid = "";
		private String extendhvflag = "";
		private String usecount = "";
		private String version = "";
		private String addtime = "";
		private String title = "";
		private String price = "";
		private String comicdatafile = "";
		private String advanced = "";
		private String onlineurl = "";
		private String fileprefix = "";
		private String imgurl = "";
		/**
		 * indexno is the only int field and is 0 until set.
		 */
		private int indexno;
		private String authorized = "";

		public String getTplclass() {
			return tplclass;
		}

		/**
		 * Setters store the value as given; passing null replaces the "" default, and the matching
		 * getter then returns null.
		 */
		public void setTplclass(String tplclass) {
			this.tplclass = tplclass;
		}

		public String getHvflag() {
			return hvflag;
		}

		public void setHvflag(String hvflag) {
			this.hvflag = hvflag;
		}

		public String getIndexsofile() {
			return indexsofile;
		}

		public void setIndexsofile(String indexsofile) {
			this.indexsofile = indexsofile;
		}

		public void setDatafile(String datafile) {
			this.datafile = datafile;
		}

		public String getTemplateid() {
			return templateid;
		}

		public void setTemplateid(String templateid) {
			this.templateid = templateid;
		}

		public void setExtendhvflag(String extendhvflag) {
			this.extendhvflag = extendhvflag;
		}

		public void setUsecount(String usecount) {
			this.usecount = usecount;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getComicdatafile() {
			return comicdatafile;
		}

		public void setComicdatafile(String comicdatafile) {
			this.comicdatafile = comicdatafile;
		}

		public void setAdvanced(String advanced) {
			this.advanced = advanced;
		}

		public void setOnlineurl(String onlineurl) {
			this.onlineurl = onlineurl;
		}

		public String getFileprefix() {
			return fileprefix;
		}

		public void setFileprefix(String fileprefix) {
			this.fileprefix = fileprefix;
		}

		public String getImgurl() {
			return imgurl;
		}

		public void setImgurl(String imgurl) {
			this.imgurl = imgurl;
		}

		public int getIndexno() {
			return indexno;
		}

		public void setIndexno(int indexno) {
			this.indexno = indexno;
		}

		public String getAuthorized() {
			return authorized;
		}

		public void setAuthorized(String authorized) {
			this.authorized = authorized;
		}
	}
}
