// Stand-in for baoyz SwipeMenuCreator: fills the menu that a swiped list row shows.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
