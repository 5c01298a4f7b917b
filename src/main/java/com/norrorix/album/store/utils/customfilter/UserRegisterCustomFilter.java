/*
 * Callback interface with one no-argument method, userRegisterSuccess, returning nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface UserRegisterCustomFilter {
    public void userRegisterSuccess();
}
