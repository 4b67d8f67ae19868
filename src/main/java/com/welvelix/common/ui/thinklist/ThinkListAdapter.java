/*
 * Holds the items in order and prepares each one when ThinkList asks for it. getItem binds the
 * item and shows a bottom divider on every item except the last. getItem(i) expects 0 <= i <
 * getCount().
 */
package com.welvelix.common.ui.thinklist;

import java.util.LinkedList;
import java.util.List;

public final class ThinkListAdapter {

    protected List<ThinkListItem> items;

    ThinkList parentList = null;
    private boolean showDividers = true;

    public ThinkListAdapter() {
        items = new LinkedList<>();
    }

    public ThinkListAdapter(List<ThinkListItem> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public ThinkListItem getItem(int position) {
        ThinkListItem thinkListItem = items.get(position);
        thinkListItem.onBind();

        // With three items, positions 0 and 1 get a divider and position 2 does not, because 2 is
        // not below size - 1 = 2.
        if (position < items.size() - 1 && showDividers) {
            thinkListItem.setDividerVisible(true);
        } else {
            thinkListItem.setDividerVisible(false);
        }

        return thinkListItem;
    }
}
