/*
 * Builds a yes-or-no alert for deleting the account and, on confirmation, hands the deletion to
 * the host activity. It carries no arguments, so a recreated fragment rebuilds the same dialog.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.R;

/**
 * Confirms deletion of the user's own account. Only the positive button deletes, through the host
 * CarouselActivity.
 */
public class DeleteUserDialog extends DialogFragment {

    /**
     * The Bundle is empty; it is set so that getArguments returns a Bundle rather than null.
     */
    public static DeleteUserDialog newInstance() {
        DeleteUserDialog frag = new DeleteUserDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.deleteUserTitle)
                .setMessage(R.string.deleteUserQuestion)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dismiss();
                            }
                        }
                )
                .setPositiveButton(R.string.deleteUserButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The cast throws ClassCastException if the host is not a
                                // CarouselActivity; dismiss is queued, so getActivity still
                                // returns the host here.
                                dismiss();
                                ((CarouselActivity) getActivity()).deleteUser();
                            }
                        }
                )
                .create();
    }
}
