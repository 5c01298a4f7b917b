/*
 * Callback interface with one no-argument method, exportSuccess, returning nothing.
 */
package com.norrorix.album.store.utils.customfilter;

public interface ExportCustomFilter {
    public void exportSuccess();
}
