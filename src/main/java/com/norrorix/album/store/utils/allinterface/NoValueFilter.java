package com.norrorix.album.store.utils.allinterface;

/**
 * @Description: 没有接收参数的过滤器
 */

public interface NoValueFilter {

    /**具体的内容**/
    public void noValueFilter();

}
