/*
 * Serializable row for a group list entry; strings start empty, while the counts, role type and
 * distance are ints left at Java's default 0 until set.
 */
package com.norrorix.album.store.bean.group;

import java.io.Serializable;

/**
 *我们圈发现首页列表显示信息
 */
public class GroupMainInfo implements Serializable{

    private static final long serialVersionUID = 1L;
    public String createtime ="";//     创建时间
    public String addressname ="";//    所在地
    public String taglabel ="";//      标签名字
    public String name ="";//          圈名字
    public String coverimg ="";//      圈封面图片
    public int memcount ;//            总人数
    public int newworkcount ;//        新作品
    public int roletype ;//            下面分别为-1.未加入   1-普通成员2：管理员3圈主 4未审核状态
    public int distance ;
}
