/*
 * Callback with three hooks, each receiving an int position and a View.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import android.view.View;

public interface InterfaceActionChoose {
    public abstract void ActionDismess(int position,View v);
    public abstract void ActionShow(int position,View v);
    public abstract void ActionMid(int position,View v);
}
