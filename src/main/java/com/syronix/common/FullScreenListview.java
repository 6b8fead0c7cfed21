package com.syronix.common;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Resizes a ListView so that all of its items are shown at full height.
 */

public class FullScreenListview {

    /**
     * Heights are in pixels. Example: 3 items of 100 with divider 2 give 300 + 40 + 2*2 = 344.
     */
    public static void getListViewSize(ListView myListView) {
        android.widget.ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            // nothing to measure
            return;
        }
        // sum the measured heights of all items
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            android.view.View listItem = myListAdapter.getView(size, null, myListView);
            // Zero for both specs means unspecified, so each row reports its natural height
            // regardless of list width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // set the list height to fit all items and dividers
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // With an empty adapter the divider term is negative and subtracts one divider height.
        params.height = totalHeight+40 + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        // print height of adapter on log
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }

}
