package com.norrorix.album.store.utils.allinterface;

/**
 * @Description: 接收一个String参数的参数的接口
 */

public interface OneStringFilter {

    /**具体的内容**/
    public void oneStringFilter(String first);

}
