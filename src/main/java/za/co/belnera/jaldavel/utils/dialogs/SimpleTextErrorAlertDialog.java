/*
 * Keeps the message text in the fragment arguments and builds the alert from it under a fixed
 * error title, so the text survives the fragment being recreated. Unlike SimpleErrorAlertDialog,
 * the message is free text rather than a resource id.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import za.co.belnera.jaldavel.R;

/**
 * Shows a plain-text message under the error title with a single OK button. The message may be
 * null, which shows no message.
 */
public class SimpleTextErrorAlertDialog extends DialogFragment {

    /**
     * Needed so the framework can recreate the fragment; the content then comes from the
     * arguments, not the constructor.
     */
    public SimpleTextErrorAlertDialog() {
    }

    public static SimpleTextErrorAlertDialog newInstance(String message) {
        SimpleTextErrorAlertDialog frag = new SimpleTextErrorAlertDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.errorTitle)
                .setMessage(message)
                .setPositiveButton(R.string.errorOkButton,
                        new DialogInterface.OnClickListener() {
                            // Only closes the dialog; nothing is reported back.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                            }
                        }
                )
                .create();
    }
}
