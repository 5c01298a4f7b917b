/*
 * Plain holder for an export permission reply: user id, readiness and permission flags, cost,
 * export url, wealth, result code and chapter id.
 */
package com.norrorix.album.store.bean;

public class OutputInfo {
    public int uid;
    public int exportreadystate;// 0不允许有导出权限，自动跳转到充值 否则直接去请求面板导出命令；1允许有导出权限
    public int allow;// 1允许2不允许
    public int spendnum;
    public String exporturl;
    public int wealth;
    public int code;//1，用户不存在  2.用户登出  3.无作品id  4.点券不足 ，所有的都是0就是允许

    public int chapterid;

    /**
     * Lists all eight fields as name=value in declaration order.
     */
    @Override
    public String toString() {
        return "OutputInfo [uid=" + uid + ", exportreadystate=" + exportreadystate + ", allow=" + allow + ", spendnum=" + spendnum + ", exporturl=" + exporturl + ", wealth=" + wealth
                + ", code=" + code + ", chapterid=" + chapterid + "]";
    }

}
