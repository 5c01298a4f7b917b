/*
 * Holds eight-digit request codes as static strings for the timeline, time-point and user-page
 * features; the class has no state or behaviour beyond these constants.
 */
package com.norrorix.album.store.utils.time;

public class TimeConstants {
    public static final String TIMELINE_CHAPTERDETAIL = "10000004"; // 章节详情
    public static final String TIMEPOINT_PRA = "10000007"; // 图钉点赞
    public static final String TIMELINE_GETCOMMENT = "10000008"; // 获取评论列表
    public static final String TIMELINE_PRA = "10000009"; // 赞
    public static final String TIMELINE_OTHERUSERBYNEW = "10000002";
    public static final String TIMELINE_OTHERUSER = "10000012"; // 其他人主页
}
