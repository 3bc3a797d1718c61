/*
 * Explains why runtime permissions are needed and, once the user taps OK, starts the system
 * permission request. Title and message are string resource ids. The permission names and request
 * code pass through the arguments bundle unchanged to ActivityCompat.requestPermissions.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import za.co.belnera.jaldavel.R;

public class PermissionsExplanationDialog extends DialogFragment {

    public static PermissionsExplanationDialog newInstance(int title, int message, String[] permisions, int resultCode, boolean requestPermissions) {
        PermissionsExplanationDialog frag = new PermissionsExplanationDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putStringArray("permissions", permisions);
        args.putInt("resultCode", resultCode);
        args.putBoolean("requestPermissions", requestPermissions);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");
        final String[] permissions = getArguments().getStringArray("permissions");
        // Used as the request code, so the activity's onRequestPermissionsResult gets this same
        // value back and can tell which request answered.
        final int resultCode = getArguments().getInt("resultCode");
        boolean requestPermissions = getArguments().getBoolean("requestPermissions");

        // Only a positive button is set, so closing the dialog with back or an outside touch
        // leaves the permissions unrequested.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.errorOkButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                                ActivityCompat.requestPermissions(getActivity(), permissions, resultCode);
                            }
                        }
                )
                .create();
    }
}
