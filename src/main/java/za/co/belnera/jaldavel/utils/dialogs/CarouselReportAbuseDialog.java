/*
 * Holds a profile's user id and report id in the fragment arguments and reads them back into
 * fields in onCreate. It then builds a two-button alert around them. The arguments are restored
 * when the fragment is recreated, so the ids still reach callReportUser after a configuration
 * change.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.R;

/**
 * Asks whether to report a profile for abuse. Only the positive button reports, through
 * callReportUser, which subclasses route elsewhere.
 */
public class CarouselReportAbuseDialog extends DialogFragment {

    /**
     * Boxed Longs, but onCreate fills both from getLong, so after onCreate they are not null; a
     * missing key reads as 0.
     */
    protected Long userId;
    protected Long reportId;

    /**
     * putLong unboxes both ids, so a null for either throws NullPointerException.
     */
    public static CarouselReportAbuseDialog newInstance(Long userId, Long reportId) {
        CarouselReportAbuseDialog frag = new CarouselReportAbuseDialog();
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        args.putLong("reportId", reportId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getLong("userId");
        reportId = getArguments().getLong("reportId");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.reportAbuseTitle)
                .setMessage(R.string.reportAbuseQuestion)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; nothing is reported.
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dismiss();
                            }
                        }
                )
                .setPositiveButton(R.string.reportButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // dismiss commits its removal asynchronously, so the fragment is
                                // still attached and getActivity still returns the host when
                                // callReportUser runs next.
                                dismiss();
                                callReportUser();
                            }
                        }
                )
                .create();
    }

    /**
     * The host activity must be a CarouselActivity.
     */
    protected void callReportUser() {
        ((CarouselActivity) getActivity()).reportUser(userId, reportId);
    }
}
