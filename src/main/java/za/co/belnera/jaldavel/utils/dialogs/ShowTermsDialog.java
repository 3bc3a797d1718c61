/*
 * Builds an alert from fixed title and text resources whose only button closes it. There is no
 * cancel button, but the fragment is cancelable by default, so back still dismisses it.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import za.co.belnera.jaldavel.R;

/**
 * Shows the terms of use with a single OK button.
 */
public class ShowTermsDialog extends DialogFragment {

    /**
     * Nothing varies per instance, so the text comes only from resources.
     */
    public static ShowTermsDialog newInstance() {
        ShowTermsDialog frag = new ShowTermsDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.termsTitle)
                .setMessage(R.string.termsText)
                .setPositiveButton(R.string.errorOkButton,
                        new DialogInterface.OnClickListener() {
                            // Only closes the dialog; no result is reported to the host.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                            }
                        }
                )
                .create();
    }
}
