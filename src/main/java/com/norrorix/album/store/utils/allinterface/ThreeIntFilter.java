package com.norrorix.album.store.utils.allinterface;

/**
 * @Description: 接收三个int参数的过滤器
 */

public interface ThreeIntFilter {

    /**具体的内容**/
    public void threeIntFilter(int first, int second, int third);

}
