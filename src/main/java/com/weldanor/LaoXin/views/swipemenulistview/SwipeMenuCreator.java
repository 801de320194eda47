/*
 * Callback that is handed a SwipeMenu to populate.
 */
package com.weldanor.LaoXin.views.swipemenulistview;

public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);

}
