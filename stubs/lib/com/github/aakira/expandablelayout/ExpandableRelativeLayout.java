// Stands in for AAkira's ExpandableLayout (com.github.aakira:expandable-layout, not served):
// collapse() shuts the layout at start, toggle() opens and shuts it. Plain: collapsed is GONE,
// open is VISIBLE, without the height animation.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void collapse() {
        setVisibility(GONE);
    }

    public void toggle() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
