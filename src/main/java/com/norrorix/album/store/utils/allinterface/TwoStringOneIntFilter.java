package com.norrorix.album.store.utils.allinterface;

/**
 * @Description: 接收两个String和一个int参数的回调接口
 */

public interface TwoStringOneIntFilter {

    /**具体的内容**/
    void twoStringOneIntFilter(String first, String second, int third);

}
