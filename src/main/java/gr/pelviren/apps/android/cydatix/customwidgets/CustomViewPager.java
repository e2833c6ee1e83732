/*
 * A ViewPager whose touch interception catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the superclass, printing them only when
 * GlobalConstants.LOGENABLE is set.
 */
package gr.pelviren.apps.android.cydatix.customwidgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

/**
 *      
 * A custom made <code>ViewPager</code>, implementation in order to handle <code>IllegalArgumentException</code>
 *
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context ctx, AttributeSet attrSet) {
        super(ctx, attrSet);
    }

    /**
     * Wrapped the onInterceptTouchEvent to avoid the
     * IllegalArgumentException crash.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Starts false so that when an exception is caught the event is reported as not
        // intercepted and goes on to the child views.
        boolean handled = false;
        try {
            handled = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            if (GlobalConstants.LOGENABLE) 
                e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e1) {
            if (GlobalConstants.LOGENABLE) 
                e1.printStackTrace();
        }
        return handled;
    }
}
