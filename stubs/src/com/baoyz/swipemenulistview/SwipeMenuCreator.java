// Stand-in for baoyz's SwipeMenuListView library, which no registry here serves: builds the menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
