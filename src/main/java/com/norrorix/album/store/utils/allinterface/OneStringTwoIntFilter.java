package com.norrorix.album.store.utils.allinterface;

/**
 * @Description: 接收一个String和两个int参数的回调接口
 */

public interface OneStringTwoIntFilter {

    /**具体的内容**/
    void twoStringOneIntFilter(String first, int second, int third);

}
