/*
 * A ViewPager whose paging can be limited to one horizontal direction or switched off. Both touch
 * entry points first ask isSwipeAllowed, which compares the finger's current x with the x saved on
 * ACTION_DOWN. A refused event is never passed to ViewPager, so no page drag starts or continues
 * from it. The allowed direction is state set from outside through setAllowedSwipeDirection and
 * starts as all.
 */
package hu.quavitec.dh4djii.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private MainActivity.SwipeDirection swipeDirection = MainActivity.SwipeDirection.all; // Touch direction.
    /**
     * Written only on ACTION_DOWN while the direction is left or right; under all or none it keeps
     * whatever value it last had.
     */
    private float touchStartX; // Start finger location on screen.

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Checks if the swipe is allowed in the direction specified in member swipeDirection. calls at
     * the beginning of the onTouchEvent and onInterceptTouchEvent methods.
     *
     * @param ev event received
     * @return True if swipe is allowed.
     */
    private boolean isSwipeAllowed(MotionEvent ev) {
        if (swipeDirection == MainActivity.SwipeDirection.all) return true;

        if (swipeDirection == MainActivity.SwipeDirection.none)
            return false; //disable any swipe

        //Direction is left or right
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = ev.getX();
            return true;
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Get difference in distance of before and current
            try {
                float currentX = ev.getX();
                // Example: down at x 100 and a move to 160 gives xDiff 60, which is refused under
                // right; a move to 40 gives -60, refused under left; an xDiff of 0 always passes.
                float xDiff = currentX - touchStartX;
                if (xDiff > 0 && swipeDirection == MainActivity.SwipeDirection.right) {
                    return false;
                }
                if (xDiff < 0 && swipeDirection == MainActivity.SwipeDirection.left) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;

    }


    // WebViews always report that they can scroll, so the pager leaves their gestures to them
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof WebView) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A refused event returns false before ViewPager sees it, so the pager neither takes the
        // gesture from its children nor moves the page.
        return (isSwipeAllowed(ev)) ? super.onInterceptTouchEvent(ev) : false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (isSwipeAllowed(ev)) ? super.onTouchEvent(ev) : false;
    }

    /**
     * Set the allowed swipe direction.
     *
     * @param direction the direction in which swiping is allowed
     */
    public void setAllowedSwipeDirection(MainActivity.SwipeDirection direction) {
        this.swipeDirection = direction;
    }

}
