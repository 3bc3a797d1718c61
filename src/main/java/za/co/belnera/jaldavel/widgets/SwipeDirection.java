/*
 * ScrollControlledViewPager setting: all passes every swipe, none blocks all, and left or right
 * blocks finger moves that way.
 */
package za.co.belnera.jaldavel.widgets;

public enum  SwipeDirection {
    all, left, right, none;
}
