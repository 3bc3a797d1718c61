/*
 * Keeps both resource ids in the fragment arguments and reads them back in onCreateDialog, so the
 * dialog can be rebuilt after recreation. The OK button only closes it. Subclasses reuse
 * onCreateDialog by filling the same title and message keys.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import za.co.belnera.jaldavel.R;

/**
 * Shows a title and message, both string resources, with a single OK button.
 */
public class SimpleErrorAlertDialog extends DialogFragment {

    /**
     * The empty public constructor lets the framework recreate the fragment, after which the
     * arguments supply the content.
     */
    public SimpleErrorAlertDialog() {
    }

    public static SimpleErrorAlertDialog newInstance(int title, int message) {
        SimpleErrorAlertDialog frag = new SimpleErrorAlertDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both keys must hold string resource ids; a missing key reads as 0.
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.errorOkButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                            }
                        }
                )
                .create();
    }
}
