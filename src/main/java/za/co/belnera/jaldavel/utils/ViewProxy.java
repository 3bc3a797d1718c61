/*
 * Each method passes straight through to the View's own method of the same name.
 */
package za.co.belnera.jaldavel.utils;

import android.view.View;

public class ViewProxy {

    public static float getX(View view) {
        return view.getX();
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
