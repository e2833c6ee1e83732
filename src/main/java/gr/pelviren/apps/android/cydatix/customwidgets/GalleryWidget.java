/*
 * A Gallery that replaces fling handling: the fling speed sets the animation duration, and the
 * drag direction is sent as a left or right key press on the gallery. The last direction is kept
 * in a static field shared by all instances.
 */
package gr.pelviren.apps.android.cydatix.customwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 *    
 * A slider to display an album of images, implementation in order to get more smooth swiping
 * 
 */
public class GalleryWidget extends Gallery {

    public GalleryWidget(Context ctx, AttributeSet attrSet) {
        super(ctx, attrSet);
    }
    
    
    /**
     * Direction of the last fling, LEFT or RIGHT
     */
    public static String direction = null;
    
    /**
     * True when the end point lies right of the start point; a null event gives false.
     */
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2){
        return (e1 != null && e2 != null && e2.getX() > e1.getX()) ? true : false;
    }
    
    private boolean isScrollingRight(MotionEvent e1, MotionEvent e2){
        return (e1 != null && e2 != null && e2.getX() < e1.getX()) ? true : false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        float velMax = 2500f;
        float velMin = 1000f;

        float velX = Math.abs(velocityX);      
        // Speed is clamped to 1000..2500 and cut by 600, giving 400..1900; then duration is
        // floor(500000 / velX), so 3000 px/s gives 1900 and 263 ms, and 500 px/s gives 400 and
        // 1250 ms.
        velX = (velX > velMax ? velMax : (velX < velMin ? velMin : velX)) - 600f;

        int speedFactor = 500000;
        int duration = (int) Math.floor((1f / velX) * speedFactor);
        setAnimationDuration(duration);

        int kEvent = KeyEvent.KEYCODE_UNKNOWN;
        if(isScrollingLeft(e1, e2)){
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
            direction = "LEFT";
        } else if(isScrollingRight(e1, e2)){
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
            direction = "RIGHT";
        }  
        onKeyDown(kEvent, null);
        return true;
    }
    
    
}
