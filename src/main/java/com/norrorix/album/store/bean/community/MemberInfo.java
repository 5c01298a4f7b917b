/*
 * Serializable member entry with id, gender, name, avatar, follow flags in both directions,
 * experience and social id.
 */
package com.norrorix.album.store.bean.community;

import java.io.Serializable;

public class MemberInfo  implements Serializable {

	private static final long serialVersionUID = 1L;
	public int    uid;
	public int    usermale;
	/**
	 * Starts as a fixed placeholder word rather than empty, unlike the other strings here, so a
	 * member whose name is never set still shows text.
	 */
	public String username                   = "用户";
	public String avatarimgurl               = "";
	public int    fansstatus;                        // 自己是否关注TA
	public int    befanstatus;                       // TA是否关注自己
	public int    userexperience;
	public String usersocialid				 = "";  //TA是否认证
}
