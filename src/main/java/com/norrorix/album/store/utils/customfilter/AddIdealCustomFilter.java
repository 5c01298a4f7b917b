/*
 * One-method callback interface; addIdealSuccess takes no arguments, returns nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface AddIdealCustomFilter {
    public void addIdealSuccess();
}
