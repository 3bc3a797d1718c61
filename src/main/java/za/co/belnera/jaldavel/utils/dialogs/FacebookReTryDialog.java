/*
 * Stores a title resource id and message text in the arguments and reads them back when the dialog
 * is built. On retry it searches the host activity's fragments for the login fragment and starts
 * the sign-in again. Cancel only closes the dialog.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.fragments.FacebookLoginFragment;

/**
 * Shows a failed Facebook login's message and offers to try again. Retrying presses the login
 * button of the FacebookLoginFragment in the host activity's fragment manager.
 */
public class FacebookReTryDialog extends DialogFragment {

    /**
     * title must be a string resource id, since setTitle(int) resolves it; message is shown as the
     * given text.
     */
    public static FacebookReTryDialog newInstance(int title, String message) {
        FacebookReTryDialog frag = new FacebookReTryDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments, which are restored with the fragment, so a recreated dialog
        // shows the same title and message.
        int title = getArguments().getInt("title");
        String message = getArguments().getString("message");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dismiss();
                            }
                        }
                )
                .setPositiveButton(R.string.tryAgain,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                                // The login fragment is found by type, whatever tag it was added
                                // under.
                                for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                    if (fragment instanceof FacebookLoginFragment) {
                                        ((FacebookLoginFragment) fragment).clickFacebookButton();
                                        // Only the first matching fragment is clicked; if none is
                                        // found, retry does nothing beyond closing the dialog.
                                        break;
                                    }
                                }
                            }
                        }
                )
                .create();
    }
}
