/*
 * Shows a birth-date picker with a custom coloured title. The default selection is today's day and
 * month, 18 years back. A chosen date is passed through Utility.createDateOfBirth to the hosting
 * MainActivity, and cancelling asks MainActivity to close the app. Both callbacks cast
 * getActivity() to MainActivity, so any other host throws ClassCastException.
 */
package za.co.belnera.jaldavel.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import za.co.belnera.jaldavel.MainActivity;
import za.co.belnera.jaldavel.R;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR) - 18;
        // Calendar months are zero-based, matching what DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.datepicker, this, year, month, day);

        TextView tv = new TextView(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        // Padding is in raw pixels, while the text size below is in dp, which ignores the user's
        // font scale.
        tv.setPadding(15, 15, 15, 15);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tv.setText(R.string.birthdayTitle);
        tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tv.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ColorPrimary));
        dpd.setCustomTitle(tv);

        return dpd;
    }

    /**
     * The month arrives zero-based from the picker and is passed on unchanged.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        ((MainActivity)getActivity()).setBirthdate(Utility.createDateOfBirth(year, month, day));

    }

    /**
     * Cancelling means the app exits instead of going on without a birth date.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ((MainActivity)getActivity()).finishApp();
    }
}
