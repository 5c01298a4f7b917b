package com.norrorix.album.store.utils.allinterface;

/**
 * @Description: 接收一个int参数的过滤器
 */

public interface OneIntFilter {

    /**具体的内容**/
    void oneIntFilter(int first);

}
