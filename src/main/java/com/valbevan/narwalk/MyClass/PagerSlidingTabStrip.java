/*
 * Gives the library's tab strip and its icon-provider interface a home in this package, and adds
 * no behaviour of its own.
 */
package com.valbevan.narwalk.MyClass;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's name for the tab strip of com.astuetz:pagerslidingtabstrip.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A pager adapter that gives each tab an icon, which the strip shows instead of the title.
     */
    public interface IconTabProvider extends com.astuetz.PagerSlidingTabStrip.IconTabProvider {
    }
}
