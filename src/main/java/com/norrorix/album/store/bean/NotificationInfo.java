/*
 * Serializable record of one notification. It holds int ids, action, status and type codes, sender
 * and target names with avatar image strings, a url and an md5 string, a title, a group name and
 * the content text.
 */
package com.norrorix.album.store.bean;

import java.io.Serializable;

public class NotificationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;

    public int uid;

    public String username;

    public String avatarimgurl;

    public String fullfavatarimgurl;

    public String addtime;

    public int action;

    public int isnew;

    public int status;

    public int type;

    public int groupid;

    public int touid;

    public String url;

    public String md5;

    public String cptitle;

    public int cpid;

    public String groupname;

    public String tousername;

    public String toavatarimgurl;

    public String fullavatarimgurl;

    public String content;

}
