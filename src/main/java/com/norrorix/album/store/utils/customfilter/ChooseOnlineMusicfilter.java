/*
 * Callback interface whose single method showonlinemusic receives one boolean flag.
 */
package com.norrorix.album.store.utils.customfilter;

public interface ChooseOnlineMusicfilter {
    public void showonlinemusic(boolean ischange);
}
