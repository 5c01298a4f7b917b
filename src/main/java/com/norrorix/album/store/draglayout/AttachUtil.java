/*
 * Reports whether an AbsListView's first visible child starts at or below the list's top edge (top
 * >= 0), also returning true for a null list or one with no children.
 */
package com.norrorix.album.store.draglayout;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

public class AttachUtil {
    public static boolean isAdapterViewAttach(AbsListView adapterView, Context context) {
        boolean result;
        if (adapterView == null) {
            result = true;
        } else if (adapterView.getChildCount() <= 0) {
            result = true;
        } else {
            View firstChild = adapterView.getChildAt(0);
            result = firstChild.getTop() >= 0;
        }
        return result;
    }
}
