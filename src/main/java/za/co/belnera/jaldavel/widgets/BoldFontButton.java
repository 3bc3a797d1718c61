package za.co.belnera.jaldavel.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button in the app's bold font, which is the system default bold typeface.
 */
public class BoldFontButton extends AppCompatButton {

    public BoldFontButton(Context context) {
        super(context);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public BoldFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
