/*
 * A ViewPager that passes touch events to its paging logic only when the chosen SwipeDirection
 * allows them. onTouchEvent and onInterceptTouchEvent both consult IsSwipeAllowed, which stores
 * the x of each ACTION_DOWN. For left or right, it then refuses moves whose offset from that x
 * points that way.
 */
package za.co.belnera.jaldavel.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollControlledViewPager extends ViewPager {

    private SwipeDirection direction = SwipeDirection.all;
    private float initialXValue;

    public ScrollControlledViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false drops the event, so the pager neither pages nor claims the gesture.
        return this.IsSwipeAllowed(event) ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.IsSwipeAllowed(event) ? super.onInterceptTouchEvent(event) : false;
    }

    private boolean IsSwipeAllowed(MotionEvent event){
        if (direction == SwipeDirection.all) return true;

        if (direction == SwipeDirection.none)
            return false; //disable all swipes

        if (event.getAction() == MotionEvent.ACTION_DOWN){
            initialXValue = event.getX();
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE){
            try{
                // Example with right: a down at x 100 and a move to 130 give a diff of 30, so the
                // move is refused, while a move to 70 passes.
                float diff = event.getX() - initialXValue;

                if (diff > 0 && direction == SwipeDirection.right){
                    //swiping to right
                    return false;
                } else if (diff < 0 && direction == SwipeDirection.left){
                    //swiping to left
                    return false;
                }

            } catch (Exception e){

            }
        }

        return true;

    }

    public void setAllowedSwipeDirection(SwipeDirection direction){
        this.direction = direction;
    }

}
