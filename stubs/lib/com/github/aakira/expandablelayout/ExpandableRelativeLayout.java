// Stands in for AAkira's ExpandableLayout (com.github.aakira:expandable-layout, not served),
// whose method names the app calls obfuscated: a() collapses the layout at start, g() toggles it
// open and shut. Plain: collapsed is GONE, open is VISIBLE, without the height animation.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a() {
        setVisibility(GONE);
    }

    public void g() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
