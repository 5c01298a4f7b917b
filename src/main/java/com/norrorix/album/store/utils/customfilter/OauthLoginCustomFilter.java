/*
 * Callback interface with one no-argument method, oauthLoginSuccess, returning nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface OauthLoginCustomFilter {
    public void oauthLoginSuccess();
}
