package com.norrorix.album.store.utils.allinterface;

/**
 * @Description: 接收两个int参数的过滤器
 */

public interface TwoIntFilter {

    /**具体的内容**/
    void twoIntFilter(int first, int second);

}
